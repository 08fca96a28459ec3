/*
 * Lists the Wi-Fi networks saved on the device when Wi-Fi is on, and shows a toast instead when it
 * is off. A background task reads the configured networks from WifiManager and strips the quotes
 * from each SSID. The network matching the current connection moves to the top, marked checked.
 * The list is then handed to SavedWifiAdapter on the main thread.
 */
package com.gn.codebase.trashcleaner.activity;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.adapter.SavedWifiAdapter;

import java.util.ArrayList;
import java.util.List;

public class SavedWifiActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    private SavedWifiAdapter wifiAdapter;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.TrashCleanerAppTheme);
        setTheme(theme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(android.R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(this));

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        // With Wi-Fi off no task runs and no adapter is set, so the list stays empty.
        if (wifiManager.isWifiEnabled()) {
            new AsyncTask<String, Void, ArrayList<SavedWifiAdapter.SavedWifiItem>>() {
                @Override
                protected ArrayList<SavedWifiAdapter.SavedWifiItem> doInBackground(String[] params) {
                    return buildItems(params);
                }

                @Override
                protected void onPostExecute(ArrayList<SavedWifiAdapter.SavedWifiItem> items) {
                    showItems(items);
                }

                // Called with no arguments; everything is read from wifiManager.
                protected ArrayList<SavedWifiAdapter.SavedWifiItem> buildItems(String... params) {
                    ArrayList<SavedWifiAdapter.SavedWifiItem> items = new ArrayList<>();
                    List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
                    // A null result from getConfiguredNetworks leaves the list empty.
                    if (wifiConfigurationList != null) {
                        SavedWifiAdapter.SavedWifiItem item;
                        String currentSsid;
                        for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                            // Quotes are removed from both the saved SSID and the connected one,
                            // so a saved "\"Home\"" matches a connection reported as "\"Home\"".
                            item = new SavedWifiAdapter.SavedWifiItem(wifiConfiguration.SSID.replace("\"", ""), wifiConfiguration.allowedKeyManagement, wifiConfiguration.networkId);
                            // Connection info is read again for every network; if several saved
                            // entries match, each one in turn is inserted at index 0, so the last
                            // match ends up first.
                            currentSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                            // The currently connected network is listed first
                            if (currentSsid.equals(item.getSsid())) {
                                item.setChecked();
                                items.add(0, item);
                            } else {
                                items.add(item);
                            }
                        }
                    }
                    return items;
                }

                protected void showItems(ArrayList<SavedWifiAdapter.SavedWifiItem> items) {
                    wifiAdapter = new SavedWifiAdapter(SavedWifiActivity.this, items);
                    recyclerView.setAdapter(wifiAdapter);
                }
            }.execute();
        } else {
            Toast.makeText(this, R.string.wifi_is_off, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
