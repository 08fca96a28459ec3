/*
 * Collects per-app traffic in the background by running a UsageCollectTask with an update source
 * and a state value. Triggers are an 8-second poll while the screen is on, an exact alarm at the
 * next hour, connectivity and tethering changes, explicit collect requests and device shutdown.
 * The alarm is routed through DataMonitorReceiver back into onStartCommand. The last network type,
 * hotspot state and shutdown flag live in instance fields. The poll handler and runnable are
 * static. Each finished task sends a local "com.gn.datamonitor.updated" broadcast.
 */
package com.gn.codebase.datamonitor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.format.TimeUtil;
import com.gn.codebase.datamonitor.format.TrafficStatsCollector;
import com.gn.codebase.datamonitor.receiver.DataMonitorReceiver;
import com.gn.codebase.util.DisplayUtils;

import java.lang.reflect.Method;

/**
 * Data usage collection service.
 * Collects usage information in background thread.
 */
public class DataMonitorService extends Service {
    /**
     * Resolved once when the class loads. Rows at the base usage URI are deleted after a detected
     * reboot and after a shutdown collection.
     */
    static final String dataUsageUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_DATA_USAGE");
    static final String baseUsageUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_BASE_USAGE");

    /**
     * Static, so pending polls outlive a service instance; onCreate and onDestroy both clear it.
     */
    private static Handler handler = new Handler();
    private static Runnable pollRunnable;
    /**
     * -1 means no known network. Only onNetworkChanged updates it, and it holds TYPE_WIFI or
     * TYPE_MOBILE otherwise.
     */
    private int networkType = -1;
    private ConnectivityManager connectivityManager;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    /**
     * 1 while the hotspot is on and 0 while it is off. It is passed as the state to every
     * startCollect call that uses the current state.
     */
    private int tetherState = 0;

    private UsageCollectTask currentTask;
    /**
     * Once ACTION_SHUTDOWN arrives, every later start command is ignored.
     */
    private boolean shuttingDown;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Screen on runs one collection at once and restarts the 8-second loop, because run
            // reposts itself. Screen off removes every pending callback, which stops the loop.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                pollRunnable.run();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        shuttingDown = false;
        // Drops any poll left by an earlier instance, since the handler is static.
        handler.removeCallbacksAndMessages(null);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, iFilter);

        if (isWifiApEnabled())
            tetherState = 1;

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Reposts itself every 8000 ms until the callbacks are removed.
        pollRunnable = new Runnable() {
            public void run() {
                startCollect(2, tetherState);
                DataMonitorService.handler.postDelayed(pollRunnable, 8000L);
            }
        };

        // If the screen is off here, polling starts only on the next screen-on broadcast. The
        // KEY_FIRST_RUN flag is cleared before collecting, so source 0 runs once across onCreate
        // and onStartCommand.
        if (DisplayUtils.isScreenOn(this)) {
            if (ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_FIRST_RUN", true)) {
                ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_FIRST_RUN", false);
                startCollect(0, tetherState);
            } else
                startCollect(2, tetherState);

            handler.postDelayed(pollRunnable, 8000L);
        }

        // The alarm targets the receiver with the timer action. The receiver forwards it to
        // onStartCommand, which reschedules it, forming an hourly chain.
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, DataMonitorReceiver.class).setAction("com.gn.datamonitor.timer"), 0);
        scheduleTimer();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cancelTimer();
        unregisterReceiver(screenReceiver);

        alarmManager.cancel(alarmIntent);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (shuttingDown)
            return START_STICKY;

        // The first-run check comes before the action dispatch, so the intent that triggers the
        // first run is otherwise not handled.
        if (ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_FIRST_RUN", true)) {
            ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_FIRST_RUN", false);
            startCollect(0, tetherState);
        } else if (intent != null) {
            String action = intent.getAction();

            if (action == null)
                return START_STICKY;

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onNetworkChanged();
                updateHotspotState();
            } else if (action.equals("android.net.conn.TETHER_STATE_CHANGED")) {
                updateHotspotState();
            } else if (action.equals("com.gn.datamonitor.uninstall")) {
                String appPackage = intent.getStringExtra("com.gn.datamonitor.extra.package");
                removeAppData(appPackage);
            } else {
                // -1 marks an unrecognised action, and no collection runs for it.
                int updateSource = -1;

                if (action.equals("com.gn.datamonitor.timer")) {
                    // AlarmManager set and setExact are one-shot, so each timer firing schedules
                    // the next hour.
                    scheduleTimer();
                    updateSource = 1;
                } else if (action.equals("com.gn.datamonitor.collect"))
                    updateSource = 2;
                else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                    shuttingDown = true;
                    updateSource = 5;
                }

                if (updateSource != -1)
                    startCollect(updateSource, tetherState);
            }

        }

        return START_STICKY;
    }

    /**
     * Each call starts a new AsyncTask, and currentTask always refers to the latest one.
     */
    private void startCollect(int updateSource, int tetherState) {
        currentTask = new UsageCollectTask();
        currentTask.execute(updateSource, tetherState);
    }

    /**
     * Runs on a plain thread, and no update broadcast follows.
     */
    private void removeAppData(final String packageName) {
        Thread collectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                TrafficStatsCollector.getInstance(getApplicationContext()).removePackage(packageName);
            }
        });

        collectThread.start();
    }

    /**
     * Traced for a switch from mobile to Wi-Fi with qtaguid available: networkType is TYPE_MOBILE,
     * Wi-Fi is connecting, a (3,3) task runs, and networkType becomes TYPE_WIFI. A disconnected
     * network, or a type other than Wi-Fi or mobile, leaves networkType unchanged.
     */
    private void onNetworkChanged() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // On losing the connection or switching type, the previous network is collected once with
        // source 3 and state 3. This only happens when qtaguid is available.
        if (info == null) {
            if (networkType != -1 && TrafficStatsCollector.getInstance(getApplicationContext()).isQtaguidAvailable()) {
                currentTask = new UsageCollectTask();
                currentTask.execute(3, 3);
            }

            networkType = -1;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                if (info.isConnectedOrConnecting()) {
                    if (networkType != -1 && networkType != ConnectivityManager.TYPE_WIFI && TrafficStatsCollector.getInstance(getApplicationContext()).isQtaguidAvailable()) {
                        currentTask = new UsageCollectTask();
                        currentTask.execute(3, 3);
                    }

                    networkType = ConnectivityManager.TYPE_WIFI;
                }
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (info.isConnectedOrConnecting()) {
                    if (networkType != -1 && networkType != ConnectivityManager.TYPE_MOBILE && TrafficStatsCollector.getInstance(getApplicationContext()).isQtaguidAvailable()) {
                        currentTask = new UsageCollectTask();
                        currentTask.execute(3, 3);
                    }

                    networkType = ConnectivityManager.TYPE_MOBILE;
                }
            }
        }
    }

    // Collects once whenever the hotspot is switched on or off
    private void updateHotspotState() {
        // Collects only on a transition: off to on runs (4,2) and on to off runs (4,0). Repeated
        // reports of the same state do nothing.
        if (isWifiApEnabled()) {
            if (tetherState == 0)
                startCollect(4, 2);

            tetherState = 1;
        } else {
            if (tetherState == 1)
                startCollect(4, 0);

            tetherState = 0;
        }
    }

    private void scheduleTimer() {
        // Before KitKat, set fires at the exact time. From KitKat on, set may be batched, so
        // setExact is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            alarmManager.set(AlarmManager.RTC_WAKEUP, TimeUtil.getNextHour(), alarmIntent);
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, TimeUtil.getNextHour(), alarmIntent);
    }

    private void cancelTimer() {
        alarmManager.cancel(alarmIntent);
    }

    private boolean isWifiApEnabled() {
        // WifiManager.isWifiApEnabled() is hidden, so it is called by reflection
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Stays false when the reflective call fails for any reason.
        boolean isAPEnabled = false;

        try {
            Method method2 = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method2.setAccessible(true);
            isAPEnabled = (Boolean) method2.invoke(wifiManager);
        } catch (Throwable ignored) {
        }

        return isAPEnabled;
    }

    private class UsageCollectTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            // The parameters arrive as (source, state), in the order startCollect and
            // onNetworkChanged pass them.
            int updateSource = params[0];
            int state = params[1];

            //Use elapsed time as check
            //because phone maybe shutdown
            //but if elapsed time is small than saved elapsed time
            //we know it has restarted right after shutdown
            long phoneElapsedTime = ServiceLocator.instance.getPreferenceStore().getLong("KEY_PHONE_ELAPSE_TIME", 0);
            // The saved value is replaced before the comparison. Example: 5,000,000 ms saved and
            // 60,000 ms now shows a reboot since the last task, so base usage rows are deleted
            // before collecting.
            ServiceLocator.instance.getPreferenceStore().putLong("KEY_PHONE_ELAPSE_TIME", SystemClock.elapsedRealtime());

            if (SystemClock.elapsedRealtime() < phoneElapsedTime) {
                getContentResolver().delete(Uri.parse(baseUsageUri), null, null);
            }

            TrafficStatsCollector.getInstance(getApplicationContext()).collect(updateSource, state);

            // A shutdown collection also clears the base rows after it has collected.
            if (updateSource == 5)
                getContentResolver().delete(Uri.parse(baseUsageUri), null, null);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the collection, telling local listeners to reload.
            notifyUpdated();
        }

        private void notifyUpdated() {
            LocalBroadcastManager.getInstance(DataMonitorService.this).sendBroadcast(new Intent("com.gn.datamonitor.updated"));
        }
    }
}
