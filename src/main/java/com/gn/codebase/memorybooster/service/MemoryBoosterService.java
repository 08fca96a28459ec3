/*
 * Starts memory monitoring and cleaning, then uses a memory update broadcast to decide whether to
 * post a high-memory notification before stopping itself. A CPU receiver is registered alongside
 * when the start intent asks for it, which it does by default. On destruction the receivers are
 * unregistered and, on KitKat or later, ServiceScheduler is asked to schedule again.
 */
package com.gn.codebase.memorybooster.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.clean.codebase.service.CleanService;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.AppResources;
import com.gn.codebase.memorybooster.activity.MemoryDetailActivity;
import com.gn.codebase.memorybooster.tasks.CpuMonitor;
import com.gn.codebase.memorybooster.tasks.MemoryCleaner;
import com.gn.codebase.memorybooster.tasks.MemoryMonitor;
import com.gn.codebase.memorybooster.tasks.ServiceScheduler;

public class MemoryBoosterService extends CleanService {

    /**
     * Read from each start intent; decides whether cpuReceiver is registered and so whether
     * onDestroy must unregister it.
     */
    private boolean needCpu;
    private MemoryCleaner memoryManager;
    private CpuMonitor cpuMonitor;
    private MemoryMonitor memoryMonitor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(memoryReceiver);
        if (needCpu) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cpuReceiver);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            new ServiceScheduler(this).schedule();
        }

        super.onDestroy();
    }

    /**
     * The reminder is checked only if its preference is on (default on) and more than 12 hours of
     * elapsed realtime have passed since the stored clean timestamp. Every update that gets past
     * the zero-total check ends with stopSelf.
     */
    private BroadcastReceiver memoryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ServiceLocator.instance.getPreferenceStore().getBoolean(getString(AppResources.string.pref_key_high_memory_remind), true)) {
                long lastCleanTimestamp = ServiceLocator.instance.getPreferenceStore().getLong("KEY_CLEAN_SLEEP_TIMESTAMP", 0L);
                // 24 * 3600 * 1000 / 2 = 43,200,000 ms, that is 12 hours.
                if (SystemClock.elapsedRealtime() - lastCleanTimestamp > 24 * 3600 * 1000 / 2) {
                    long used = intent.getLongExtra("mem_used", 0L);
                    long total = intent.getLongExtra("mem_total", 0L);
                    // A zero total would divide by zero below; this returns before stopSelf, so
                    // the service waits for a later update.
                    if (total == 0) {
                        return;
                    }
                    String highMemoryValue = ServiceLocator.instance.getPreferenceStore()
                            .getString(getString(AppResources.string.pref_key_high_memory_value), "2");
                    // Preference value "1" gives 90%, "2" (the default) gives 85%, anything else
                    // 80%.
                    int threshold = 80;
                    if (highMemoryValue.equals("1")) {
                        threshold = 90;
                    } else if (highMemoryValue.equals("2")) {
                        threshold = 85;
                    }

                    // Integer division truncates before the cast: used 3,430 of total 4,000 gives
                    // 343,000 / 4,000 = 85, which is not above the default 85, so no notification
                    // is posted.
                    if ((float)(used * 100 / total) > threshold) {
                        showHighMemoryNotification();
                    }
                }
            }

            stopSelf();
        }
    };

    private BroadcastReceiver cpuReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("cpu_usage", 0);
            intent.getIntExtra("cpu_temperature", 24);
        }
    };

    /**
     * Builds an auto-cancelling status notification whose tap opens MemoryDetailActivity with its
     * parent stack; the fixed id 1000 makes a new alert replace the previous one.
     */
    private void showHighMemoryNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(AppResources.drawable.ic_notification_high_memory)
                .setContentTitle(getString(AppResources.string.notification_high_memory_title))
                .setContentText(getString(AppResources.string.notification_high_memory_text))
                .setTicker(getString(AppResources.string.notification_high_memory_title))
                .setOngoing(false)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_STATUS);

        Intent resultIntent = new Intent(this, MemoryDetailActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        TaskStackBuilder.create(this).addNextIntentWithParentStack(resultIntent);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent resultPendingIntent = TaskStackBuilder.create(this)
            .addNextIntentWithParentStack(resultIntent)
            .getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1000, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // Defaults to true when the extra is absent; with a null intent the previous value
            // stays.
            needCpu = intent.getBooleanExtra("EXTRA_NEED_CPU", true);
            if (needCpu) {
                cpuMonitor = CpuMonitor.getInstance(getApplicationContext());
            }
        }

        memoryManager = MemoryCleaner.getInstance(getApplicationContext());
        memoryMonitor = MemoryMonitor.getInstance(getApplicationContext());

        LocalBroadcastManager.getInstance(this).registerReceiver(memoryReceiver, new IntentFilter("com.gn.memory.totalupdate"));
        if (needCpu) {
            LocalBroadcastManager.getInstance(this).registerReceiver(cpuReceiver, new IntentFilter("com.gn.cpuupdate"));
        }

        memoryMonitor.start();
        memoryManager.startCleaning();
        return START_NOT_STICKY;
    }
}
