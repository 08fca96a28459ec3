/*
 * Runs hibernation: each package from the hibernate-list provider that is not stopped or in the
 * foreground gets its system app details screen opened under a full-screen overlay, and a local
 * broadcast advances to the next. With the auto-hibernate preference on, screen-off schedules
 * runHibernateCheck three minutes later through both the shared handler and an exact wake-up
 * alarm; whichever fires first cancels the other and starts HibernateAutoBlackActivity if apps
 * remain. Bound clients reach the instance through HibernateBinder and call startHibernate, which
 * owns the overlay, result receiver and queue until dismissOverlay tears them down.
 */
package com.gn.codebase.memorybooster.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.gn.clean.codebase.util.ForegroundAppDetector;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.AppResources;
import com.gn.codebase.memorybooster.activity.HibernateAutoBlackActivity;
import com.gn.codebase.memorybooster.util.PermissionDialogs;
import com.gn.codebase.memorybooster.view.HibernateProgressView;
import com.gn.codebase.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Set;

public class HibernateService extends Service implements HibernateProgressView.OnHibernateCancelledListener {

    /**
     * Static, so it is shared by every instance; onDestroy removes only this service's two
     * runnables, while CleanResultReceiver can clear every pending post on it.
     */
    private static final Handler handler = new Handler();

    /**
     * Notified from dismissOverlay each time a run ends, whether the queue finished, the user
     * cancelled, cleaning was unsupported or the user left settings.
     */
    public interface HibernateCallback {

        void onFinished();
    }

    /**
     * Packages still to visit, consumed from the front by launchNextSettings and filled only by
     * startHibernate.
     */
    private ArrayList<String> pendingPackages;
    /**
     * Set by runHibernateCheck when the foreground preference is on; startHibernate removes it
     * from the queue in mode 2.
     */
    private String foregroundPackage;
    private View overlayView;
    /**
     * True after the user cancels the progress view; the next finished broadcast then ends the run
     * instead of opening another package.
     */
    private boolean waitingForClean;
    /**
     * Activity that launched the settings screens, kept so dismissOverlay can finish request 7
     * through it.
     */
    private Activity activity;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private HibernateCallback callback;
    /**
     * Cleared when a black-overlay run empties its queue, so later screen-off events schedule
     * nothing until a screen-on event re-enables it while the preference is on; onCreate resets
     * it.
     */
    public static boolean autoHibernateEnabled = true;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Screen-on cancels a pending automatic run, both the handler post and the backup
                // alarm.
                handler.removeCallbacks(hibernateRunnable);
                alarmManager.cancel(alarmIntent);
                // Automatic runs are re-armed for the next screen-off only while the preference is
                // still on.
                if (ServiceLocator.instance.getPreferenceStore().getBoolean(getString(AppResources.string.pref_key_auto_hibernate), false)) {
                    autoHibernateEnabled = true;
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen-off ends any run in progress before deciding whether to schedule a new
                // one.
                if (overlayView != null) {
                    dismissOverlay();
                }

                if (ServiceLocator.instance.getPreferenceStore().getBoolean(getString(AppResources.string.pref_key_auto_hibernate), false) && autoHibernateEnabled) {
                    // 3 * 60 * 1000 = 180,000 ms; scheduleAlarm sets its backup 18 s later than
                    // this post.
                    handler.postDelayed(hibernateRunnable, 3 * 60 * 1000);
                    scheduleAlarm();
                }
            }
        }
    };

    private Runnable hibernateRunnable = new Runnable() {
        @Override
        public void run() {
            runHibernateCheck();
        }
    };

    private Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            dismissOverlay();
        }
    };

    private void scheduleAlarm() {
        // The alarm fires 180,000 + 18,000 = 198,000 ms of wall-clock time ahead. Handler delays
        // count uptime, which stops in deep sleep, so this RTC_WAKEUP alarm wakes the device if
        // the post has not run; from KitKat set() may be deferred, hence setExact.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3 * 60 * 1000 + 18 * 1000, alarmIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3 * 60 * 1000 + 18 * 1000, alarmIntent);
        }
    }

    /**
     * Both the handler post and the alarm land here, so it first cancels the other. Nothing
     * happens if the screen is back on or the permission check fails; otherwise the activity
     * starts only when at least one package remains after removing the foreground one.
     */
    private void runHibernateCheck() {
        handler.removeCallbacks(hibernateRunnable);
        alarmManager.cancel(alarmIntent);
        if (!DisplayUtils.isScreenOn(this)) {
            // Cleared first so a value from an earlier run does not reach startHibernate when the
            // permission check fails.
            foregroundPackage = null;
            if (PermissionDialogs.checkBoostPermission(this, false)) {
                ArrayList<String> apps = getHibernatableApps(this);
                foregroundPackage = getForegroundPackage();
                if (foregroundPackage != null) {
                    apps.remove(foregroundPackage);
                }

                if (apps.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), HibernateAutoBlackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reads the package column of every row; returns an empty list when the cursor is null or has
     * no rows.
     */
    private ArrayList<String> getHibernatableApps(Context context) {
        ArrayList<String> appsToHibernate = new ArrayList<>();
        String[] projection = new String[]{"_id", "package"};
        Cursor cursor = context.getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HIBERNATE_LIST")), projection, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            Set<String> foregrounds = PermissionDialogs.getForegroundPackages(context);
            while (!cursor.isAfterLast()) {
                String packageName = cursor.getString(cursor.getColumnIndex("package"));

                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo appInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
                    // Keeps only packages not already in the stopped state and not listed as
                    // foreground by PermissionDialogs.
                    if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) != ApplicationInfo.FLAG_STOPPED
                            && (foregrounds.size() == 0 || !foregrounds.contains(appInfo.packageName))) {
                        appsToHibernate.add(appInfo.packageName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // The package is no longer installed, so its row is deleted from the list
                    // instead of being returned.
                    context.getContentResolver().delete(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HIBERNATE_LIST")), "package=?", new String[]{packageName});
                }

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return appsToHibernate;
    }

    /**
     * Returns null unless the foreground preference is set, in which case runHibernateCheck
     * excludes nothing.
     */
    private String getForegroundPackage() {
        return ServiceLocator.instance.getPreferenceStore().getBoolean(getString(AppResources.string.pref_key_auto_hibernate_foreground), false)
                ? ForegroundAppDetector.getForegroundPackage(this) : null;
    }

    /**
     * Pops the head of the queue, broadcasts type 2 with whether it is the last, and opens that
     * package's details screen with request code 7, the code dismissOverlay finishes. If launching
     * throws, it broadcasts type -1 and recurses on the next package. Returns false only when the
     * queue is empty on entry. Example: with [a, b], the first call opens a, the next opens b with
     * the last-one flag set, and a third returns false.
     */
    private boolean launchNextSettings() {
        boolean success = true;
        if (pendingPackages.size() > 0) {
            String packageName = pendingPackages.get(0);
            pendingPackages.remove(0);
            Intent intent = new Intent("ACTION_ACCESSIBILITY_TYPE");
            intent.putExtra("EXTRA_ACCESSIBILITY_TYPE", 2);
            intent.putExtra("EXTRA_IS_LAST_ONE", pendingPackages.size() == 0);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            try {
                Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + packageName));
                // No history keeps each details screen off the back stack once left, and no
                // animation avoids a transition behind the overlay.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivityForResult(intent2, 7);
                activity.overridePendingTransition(0, 0);
                if (overlayView instanceof HibernateProgressView) {
                    ((HibernateProgressView) overlayView).showPackage(packageName);
                }
            } catch (Exception e) {
                Intent intent3 = new Intent("ACTION_ACCESSIBILITY_TYPE");
                intent3.putExtra("EXTRA_ACCESSIBILITY_TYPE", -1);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent3);
                success = launchNextSettings();
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Ends a run: cancels the pending timeout, finishes the settings screen, notifies the callback
     * and clears run state. The overlay itself is removed 400 ms later on the handler, after the
     * settings screen has been asked to finish.
     */
    private void dismissOverlay() {
        handler.removeCallbacks(cancelRunnable);
        if (activity != null) {
            activity.finishActivity(7);
        }

        if (callback != null) {
            callback.onFinished();
        }

        waitingForClean = false;
        activity = null;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayView != null) {
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                    try {
                        // IllegalArgumentException means the view is no longer attached; the field
                        // is cleared either way.
                        wm.removeView(overlayView);
                    } catch (IllegalArgumentException e) {
                        // View has already been removed
                    } finally {
                        overlayView = null;
                    }
                }
            }
        }, 400);

        try {
            // Unregistration errors are ignored and the field is nulled regardless, so
            // cleanReceiver is null after every dismissal.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanReceiver);
        } catch (Exception e) {
           // Receiver is not registered.
        } finally {
            cleanReceiver = null;
        }
    }

    /**
     * Reached when the user cancels the progress view: broadcasts type 3 and gives the run 3 s to
     * report a finished clean before cancelRunnable dismisses the overlay anyway.
     */
    private void startWaitingForClean() {
        waitingForClean = true;
        Intent intent = new Intent("ACTION_ACCESSIBILITY_TYPE");
        intent.putExtra("EXTRA_ACCESSIBILITY_TYPE", 3);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        handler.postDelayed(cancelRunnable, 3000);
    }

    private void showUnsupportedDialog() {
        // The theme comes from the preference store, falling back to the app's memory booster
        // alert dialog style.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ServiceLocator.instance.getPreferenceStore()
                .getInt("KEY_DIALOG_THEME", AppResources.style.AppCompatAlertDialogMemoryBoosterStyle));
        builder.setTitle(AppResources.string.hibernate_automation_fail_dialog_title)
                .setMessage(AppResources.string.hibernate_automation_fail_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Hibernation not supported");
                        intent.putExtra(Intent.EXTRA_TEXT, "Model: " + Build.MODEL + "\n\nOS: " + Build.VERSION.RELEASE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Starts the email composer only when some app can handle it, so no
                        // ActivityNotFoundException is thrown.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        // A service has no activity window to attach to, so the dialog is given its own window
        // type in order to be shown.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialog.show();
    }

    @Override
    public void onCancel() {
        startWaitingForClean();
    }

    /**
     * Stores the client notified from dismissOverlay, replacing any earlier callback.
     */
    public void setCallback(HibernateCallback callback) {
        this.callback = callback;
    }

    /**
     * Fills the queue and, if it is non-empty, registers CleanResultReceiver, replaces any overlay
     * with a new one (a plain black view in mode 2, otherwise a HibernateProgressView built from x
     * and y) and opens the first package. Returns false, with the overlay torn down, when nothing
     * is queued or no package could be opened.
     */
    public boolean startHibernate(Activity activity, int mode, int x, int y) {
        waitingForClean = false;
        pendingPackages = getHibernatableApps(this);
        // mode 2 runs behind a plain black overlay and skips the foreground app
        if (mode == 2 && foregroundPackage != null) {
            pendingPackages.remove(foregroundPackage);
        }

        boolean success;
        if (pendingPackages.size() == 0) {
            success = false;
        } else {
            this.activity = activity;
            cleanReceiver = new CleanResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_CLEANED_FINISHED");
            filter.addAction("ACTION_CLEAN_NOT_SUPPORTED");
            filter.addAction("ACTION_CLEAN_LEAVE_SETTINGS");
            LocalBroadcastManager.getInstance(this).registerReceiver(cleanReceiver, filter);
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            // A leftover overlay from an earlier run is detached first, so two overlays are not
            // attached at once.
            if (overlayView != null) {
                try {
                    wm.removeView(overlayView);
                } catch (IllegalArgumentException e) {
                    // View already removed from window manager.
                } finally {
                    overlayView = null;
                }
            }

            if (mode == 2) {
                overlayView = new View(this);
                overlayView.setBackgroundColor(Color.BLACK);
            } else {
                overlayView = new HibernateProgressView(this, x, y);
                ((HibernateProgressView) overlayView).setOnHibernateCancelledListener(this);
            }

            int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    : WindowManager.LayoutParams.TYPE_TOAST;
            // Not focusable, so key input goes to the window beneath, and laid out across the full
            // screen including the status bar area.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);

            if (mode != 2) {
                params.windowAnimations = android.R.style.Animation_Translucent;
            }
            wm.addView(overlayView, params);

            // If not even the first package can be opened, the overlay and receiver are torn down
            // at once.
            success = launchNextSettings();
            if (!success) {
                dismissOverlay();
            }
        }

        return success;
    }

    /**
     * Non-null only between startHibernate and dismissOverlay or onDestroy.
     */
    private BroadcastReceiver cleanReceiver;

    /**
     * Drives the queue from local broadcasts: a finished clean opens the next package, or ends the
     * run once the user has cancelled or the queue is empty; an unsupported report ends the run,
     * with an explanatory dialog only in progress-view mode; leaving settings ends the run.
     */
    class CleanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_CLEANED_FINISHED".equals(intent.getAction())) {
                if (waitingForClean) {
                    // Clears every pending post on the shared handler, including the 3 s timeout
                    // and any scheduled hibernate check.
                    handler.removeCallbacksAndMessages(null);
                    dismissOverlay();
                } else {
                    boolean success = launchNextSettings();
                    if (!success) {
                        // In black-overlay mode, emptying the queue turns off automatic scheduling
                        // until the next screen-on.
                        if (!(overlayView instanceof HibernateProgressView)) {
                            autoHibernateEnabled = false;
                        }

                        dismissOverlay();
                    }
                }
            } else if ("ACTION_CLEAN_NOT_SUPPORTED".equals(intent.getAction())) {
                if (overlayView != null && overlayView instanceof HibernateProgressView) {
                    showUnsupportedDialog();
                }

                dismissOverlay();
            } else if ("ACTION_CLEAN_LEAVE_SETTINGS".equals(intent.getAction())) {
                dismissOverlay();
            }
        }
    }

    private final IBinder binder = new HibernateBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Gives bound clients this instance so they can call setCallback and startHibernate.
     */
    public class HibernateBinder extends Binder {

        @NonNull
        public HibernateService getService() {
            return HibernateService.this;
        }
    }

    @Override
    public void onCreate() {
        autoHibernateEnabled = true;
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getService(this, 0, new Intent(this, HibernateService.class).setAction("com.gn.Hibernate"), PendingIntent.FLAG_UPDATE_CURRENT);
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenIntentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the alarm's action triggers a check; a START_STICKY restart may deliver a null
        // intent, which is ignored.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.gn.Hibernate")) {
            runHibernateCheck();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(hibernateRunnable);
        handler.removeCallbacks(cancelRunnable);
        if (cleanReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanReceiver);
            cleanReceiver = null;
        }

        if (overlayView != null) {
            try {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
            } catch (IllegalArgumentException e) {
                // View already removed from window manager.
            } finally {
                overlayView = null;
            }
        }

        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            alarmIntent.cancel();
            alarmIntent = null;
        }

        this.unregisterReceiver(screenReceiver);
    }
}
