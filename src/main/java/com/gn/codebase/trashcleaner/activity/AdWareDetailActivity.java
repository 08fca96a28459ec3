/*
 * Shows details of one installed app flagged for ad networks and lets the user uninstall it.
 * onCreate reads the package id and stops early with a toast if that package is not installed.
 * Otherwise it binds the views and calls loadAppDetails, which fills a list of label/value rows
 * and starts a background thread that fetches the package size and hands it to the adapter on the
 * UI thread. The uninstall button opens the system delete screen for a result, and
 * onActivityResult finishes with RESULT_OK once the package is gone. Back and the toolbar home
 * button share one exit path.
 */
package com.gn.codebase.trashcleaner.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gn.clean.codebase.appinfo.AppIconCache;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.adapter.AdWareDetailAdapter;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.TimeUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class AdWareDetailActivity extends AppCompatActivity
{
    private RecyclerView recyclerView;

    private FloatingActionButton uninstallFab;

    private ImageView appIcon;

    private TextView appTitle;
    /**
     * Package name from the launching intent, read in onCreate. Every package lookup, the
     * uninstall URI and the size query use it.
     */
    private String packageId;
    /**
     * Ad network names passed in by the caller. loadAppDetails joins them, one per line, into the
     * last detail row.
     */
    private ArrayList<String> adwareNetworks;

    /**
     * Fills the header and the detail list synchronously, then fetches the package size on a
     * background thread. A NameNotFoundException or RuntimeException while building the rows
     * closes the activity before that thread starts.
     */
    private void loadAppDetails()
    {
        AppIconCache.getInstance(getApplicationContext()).displayIcon(packageId, appIcon);

        try
        {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageId, 0);
            PackageInfo pInfo = pm.getPackageInfo(packageId, 0);

            String installLocation = "";

            // System apps, and apps whose manifest installLocation is 1 or unspecified, are
            // reported as phone storage. Otherwise the external-storage flag selects SD storage,
            // and anything left falls back to phone storage.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 1 || pInfo.installLocation == 1 || pInfo.installLocation == PackageInfo.INSTALL_LOCATION_UNSPECIFIED)
            {
                installLocation = getString(R.string.app_detail_phone_storage);
            }
            else if (pInfo.installLocation == 1 || ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE))
            {
                installLocation = getString(R.string.app_detail_sd_storage);
            }
            else
            {
                installLocation = getString(R.string.app_detail_phone_storage);
            }

            appTitle.setText(info.loadLabel(pm).toString());

            // Joins the networks one per line, so [A, B] gives "A\nB". An empty list throws
            // IndexOutOfBoundsException and a null list throws NullPointerException; both are
            // caught below and close the screen.
            String networks = adwareNetworks.get(0);
            for (int i=1;i<adwareNetworks.size(); i++)
            {
                networks += "\n" + adwareNetworks.get(i);
            }

            // Row labels. Each index must match the same index in value, so adding a row means
            // adding to both arrays.
            String[] set = new String[]{
                    getString(R.string.app_detail_package_name),
                    getString(R.string.app_detail_version_code),
                    getString(R.string.app_detail_version_name),
                    getString(R.string.app_detail_size),
                    getString(R.string.app_detail_install_time),
                    getString(R.string.app_detail_install_location),
                    getString(R.string.app_detail_install_path),
                    getString(R.string.app_detail_adware_network),

            };
            // The size entry starts empty here. The background size lookup below supplies the
            // value later through the adapter.
            String[] value = new String[]{ packageId, pInfo.versionCode+"", pInfo.versionName, "", TimeUtils.formatInstallTime(this, pInfo.firstInstallTime), installLocation, pInfo.applicationInfo.publicSourceDir, networks};

            ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

            for (int i=0; i<set.length; i++)
            {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("name", set[i]);
                item.put("value", value[i]);
                itemList.add(item);
            }

            if (itemList.size() > 0)
            {
                recyclerView.setAdapter(new AdWareDetailAdapter(this, itemList));
            }
            else
            {
                finish();
            }
        }
        catch(PackageManager.NameNotFoundException | RuntimeException rex)
        {
            finish();
            return;
        }

        // getPackageSizeInfo is a hidden PackageManager method, so it is found by reflection. If
        // it is missing or the call throws, no size is ever set.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    Method getPackageSizeInfo = getPackageManager().getClass().getMethod("getPackageSizeInfo",new Class[] { String.class, IPackageStatsObserver.class });
                    getPackageSizeInfo.invoke(getPackageManager(), packageId, new IPackageStatsObserver.Stub()
                    {
                        @Override
                        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded)
                        {
                            // The stats callback can arrive on a binder thread, so the adapter
                            // update is posted back to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    AdWareDetailAdapter adapter = ((AdWareDetailAdapter)recyclerView.getAdapter());

                                    long size = pStats.codeSize;

                                    // A zero code size falls back to the length of the app's APK
                                    // file at publicSourceDir. If the package has disappeared by
                                    // then, the size stays 0.
                                    if (size == 0)
                                    {
                                        try
                                        {
                                            ApplicationInfo info = getPackageManager().getApplicationInfo(packageId, 0);
                                            File f = new File(info.publicSourceDir);
                                            size = f.length();
                                        }
                                        catch(PackageManager.NameNotFoundException nex)
                                        {
                                            nex.printStackTrace();
                                        }

                                    }

                                    // Formats the byte count with one decimal place and passes the
                                    // string to the adapter's setValue.
                                    adapter.setValue(FileSizeFormatter.formatSizeOneDecimal(size));
                                }
                            });
                        }
                    });

                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }).start();
    }

    /**
     * Runs when the system uninstall screen returns. The outcome depends on a package lookup, not
     * on requestCode or resultCode. If the package is no longer found, the activity reports
     * RESULT_OK to its caller and closes; if it still exists, the screen stays open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            PackageManager pm = getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(packageId, 0);
        }
        catch (PackageManager.NameNotFoundException nex)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // From Lollipop on, supportFinishAfterTransition lets a shared-element return transition
        // play. Older versions finish and slide out manually; overridePendingTransition must
        // follow finish to apply to this exit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        }
        else
        {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        packageId = getIntent().getStringExtra("EXTRA_KEY_PACKAGE_ID");

        // The package is checked before any layout work. A stale entry therefore shows a toast and
        // finishes without inflating views.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(packageId, 0);
        }
        catch (PackageManager.NameNotFoundException nex)
        {
            Toast.makeText(this, R.string.app_is_not_installed, Toast.LENGTH_SHORT).show();
            finish();

            return;
        }

        adwareNetworks = getIntent().getStringArrayListExtra("EXTRA_KEY_ADWARE");

        setContentView(R.layout.activity_adware_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // These views must be bound before loadAppDetails runs at the end of onCreate, because it
        // writes to appIcon, appTitle and recyclerView.
        appIcon = findViewById(R.id.app_icon);
        appTitle = findViewById(R.id.app_title);
        recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        uninstallFab = findViewById(R.id.uninstall_fab);
        uninstallFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // A package: URI with ACTION_DELETE opens the system uninstall prompt. Request
                    // code 0 routes the outcome to onActivityResult.
                    Uri packageUri = Uri.parse("package:"+packageId);

                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_DELETE, packageUri);
                    startActivityForResult(uninstallIntent, 0);

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        });

        loadAppDetails();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isProcessed = false;

        switch (item.getItemId())
        {
            // The toolbar up arrow behaves exactly like the back button.
            case android.R.id.home:
            {
                onBackPressed();
                isProcessed = true;
                break;
            }
            default:
            {
                isProcessed = super.onOptionsItemSelected(item);
                break;
            }
        }

        return isProcessed;
    }

}
