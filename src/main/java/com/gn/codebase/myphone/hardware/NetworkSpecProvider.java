package com.gn.codebase.myphone.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.gn.codebase.myphone.AppResources.StringResources;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two name/value rows for the active network: its type and its connection state. With no active
 * network, the type is unknown and the state disconnected. While resumed, the rows are rebuilt
 * every 2 seconds and posted to the handler as message 0.
 */
public class NetworkSpecProvider extends PausableSpecProvider {

    private Context context;
    private Handler handler;
    private ArrayList<HashMap<String, String>> rows;

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (rows != null && handler != null) {
                refreshRows();
                // The same rows list is sent every time and is refilled on the next pass.
                handler.obtainMessage(0, rows).sendToTarget();
                handler.postDelayed(this, 2000);
            }
        }
    };

    public NetworkSpecProvider(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        rows = new ArrayList<HashMap<String, String>>();
    }

    /**
     * The platform's names of the connection types. Any other type shows the unknown label.
     */
    private String typeLabel(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_WIMAX:
                return "WIMAX";
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "BLUETOOTH";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_VPN:
                return "VPN";
            default:
                return context.getString(StringResources.info_unknown);
        }
    }

    /**
     * The four connection states share the labels of RadioInfo's data connection row.
     */
    private String stateLabel(NetworkInfo.State state) {
        switch (state) {
            case CONNECTED:
                return context.getString(StringResources.radio_data_connected);
            case CONNECTING:
                return context.getString(StringResources.radio_data_connecting);
            case DISCONNECTED:
                return context.getString(StringResources.radio_data_disconnected);
            case SUSPENDED:
                return context.getString(StringResources.radio_data_suspended);
            default:
                return context.getString(StringResources.info_unknown);
        }
    }

    private void refreshRows() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        String[] names = new String[] {
                context.getString(StringResources.radio_network),
                context.getString(StringResources.radio_data_connection)
        };
        String[] values = new String[] {
                info == null ? context.getString(StringResources.info_unknown) : typeLabel(info.getType()),
                info == null ? context.getString(StringResources.radio_data_disconnected) : stateLabel(info.getState())
        };

        rows.clear();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("name", names[i]);
            row.put("value", values[i]);
            rows.add(row);
        }
    }

    @Override
    public ArrayList<HashMap<String, String>> getSpecs(Context context) {
        return rows;
    }

    @Override
    public void resume() {
        handler.post(refreshTask);
    }

    @Override
    public void pause() {
        // Removes every pending callback and message on this handler, not only refreshTask.
        handler.removeCallbacksAndMessages(null);
    }
}
