/*
 * Tests app hibernation end to end. It covers the hibernate list screen, its add screen, the run
 * that opens each listed app's Settings details page, and BoostService, which clicks through
 * Settings windows by accessibility. setUp builds HibernateService and binds it for the screens,
 * then connects BoostService, so both are live before any activity starts. Settings windows are
 * SettingsWindow objects whose events go straight to onAccessibilityEvent; clicks on their nodes
 * are read back to see which button the service pressed. A run's outcome is observed through local
 * broadcasts that recordLocal records.
 */
package com.gn.codebase.memorybooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.gn.clean.codebase.service.BoostService;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.activity.HibernateAutoActivity;
import com.gn.codebase.memorybooster.activity.HibernateAutoBlackActivity;
import com.gn.codebase.memorybooster.adapter.HibernateAdapter;
import com.gn.codebase.memorybooster.adapter.HibernateHeaderAdapter;
import com.gn.codebase.memorybooster.receiver.ReceiverAdmin;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.droidoptimizer.activity.HibernateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.gn.codebase.memorybooster.MemoryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HibernateTest {

    /**
     * Its onBind result is registered for bindService, so every screen that binds HibernateService
     * reaches this same instance. Tests read its overlayView field by reflection.
     */
    private HibernateService hibernateService;
    private BoostService boostService;

    @Before
    public void setUp() {
        // The services are created only after the support state is reset and the Settings app is
        // installed.
        reset();
        enableBoostService();
        installSettingsApp();
        hibernateService = Robolectric.buildService(HibernateService.class).create().get();
        // Routes any bindService call for HibernateService to the binder of the instance built
        // above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), HibernateService.class), hibernateService.onBind(null));
        boostService = Robolectric.setupService(BoostService.class);
        // Connecting comes last. The no-Settings test shows that this connect step is where the
        // Settings app's details page is looked for.
        boostService.onServiceConnected();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text of the given view id from each laid-out child in order, so only rows that are
     * attached are counted.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return result;
    }

    private HibernateActivity openHibernateList(int rows) throws Exception {
        final HibernateActivity activity = Robolectric.buildActivity(HibernateActivity.class).setup().get();
        // Waits until exactly the expected number of rows is laid out.
        waitFor(() -> ((RecyclerView) activity.findViewById(android.R.id.list)).getChildCount() == rows);
        return activity;
    }

    /** The Settings app's app page, then its confirmation dialog, then the page again. */
    private void forceStopThroughSettings() {
        // Simulates three Settings windows in turn: the app page, whose Force stop button is
        // clicked; the confirmation dialog, whose OK is clicked; and the page again.
        SettingsWindow page = new SettingsWindow("com.android.settings.SubSettings");
        AccessibilityNodeInfo forceStop = page.add("Force stop", "com.android.settings:id/force_stop_button", "android.widget.Button");
        boostService.onAccessibilityEvent(page.event());
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), page.clicks(forceStop));

        SettingsWindow dialog = new SettingsWindow("android.app.AlertDialog");
        AccessibilityNodeInfo ok = dialog.add("OK", "android:id/button1", "android.widget.Button");
        boostService.onAccessibilityEvent(dialog.event());
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), dialog.clicks(ok));

        SettingsWindow stopped = new SettingsWindow("com.android.settings.SubSettings");
        AccessibilityNodeInfo again = stopped.add("Force stop", "com.android.settings:id/force_stop_button", "android.widget.Button");
        boostService.onAccessibilityEvent(stopped.event());
        // The returning page's button is left alone, because this app's stop has already finished.
        assertEquals(Collections.emptyList(), stopped.clicks(again));
        // Idling lets the run move on to the next listed app.
        idle();
    }

    private static String detailsPackage(Intent intent) {
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // Checks that the intent is a details page and returns the package taken from its package:
        // URI.
        return intent.getData().getSchemeSpecificPart();
    }

    @Test
    public void listShowsTheAppsInTheirGroupsAndRemoveDeletesTheSelected() throws Exception {
        // Notes is a plain app, Radio carries the stopped flag, and Maps gets a foreground running
        // service. Four packages are listed, and "gone" is not installed.
        installPackage("com.example.notes", "Notes", 0);
        installPackage("com.example.radio", "Radio", ApplicationInfo.FLAG_STOPPED);
        installPackage("com.example.maps", "Maps", 0);
        ActivityManager.RunningServiceInfo foreground = runningService("com.example.maps", 21);
        foreground.foreground = true;
        setRunningServices(foreground);
        for (String p : Arrays.asList("notes", "radio", "maps", "gone")) {
            insert("CONTENT_URI_KEY_HIBERNATE_LIST", "package", "com.example." + p);
        }

        HibernateActivity activity = openHibernateList(3);
        // The first open shows the explanation dialog and turns its preference off. Other tests
        // turn it off beforehand to skip the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_HIBERNATION_EXPLAIN", true));
        RecyclerView list = activity.findViewById(android.R.id.list);
        // To hibernate, then running in the foreground, then already stopped; the uninstalled one is dropped.
        assertEquals(Arrays.asList("Notes", "Maps", "Radio"), texts(list, R.id.list_item_primary_hibernate));
        // The uninstalled package's row is deleted from the table, not only hidden.
        assertEquals(Arrays.asList("com.example.maps", "com.example.notes", "com.example.radio"), packages("CONTENT_URI_KEY_HIBERNATE_LIST"));
        HibernateAdapter adapter = (HibernateAdapter) list.getAdapter();
        // Notes is in the to-hibernate group, so apps are pending.
        assertTrue(adapter.hasPendingApps());
        // A separate header adapter over the same apps gives header ids 0, 1 and 2 to the three
        // groups, in the list's order.
        HibernateHeaderAdapter headers = new HibernateHeaderAdapter(activity, adapter.getApps());
        List<String> headerTexts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder holder = headers.createHeaderViewHolder(list);
            headers.bindHeaderView(holder, i);
            headerTexts.add(headers.getHeaderId(i) + " " + ((TextView) holder.itemView.findViewById(R.id.list_header)).getText());
        }
        assertEquals(Arrays.asList("0 To hibernate", "1 Running in the foreground", "2 Hibernated"), headerTexts);

        // A long click enters selection mode, which makes the remove bar visible.
        list.getChildAt(0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.remove).getParent()).getVisibility());
        // After the long click and this click on the first row, remove deletes Notes alone.
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.remove).performClick();
        idle();
        assertEquals(Arrays.asList("com.example.maps", "com.example.radio"), packages("CONTENT_URI_KEY_HIBERNATE_LIST"));
        assertEquals(Arrays.asList("Maps", "Radio"), texts(list, R.id.list_item_primary_hibernate));
        // Rows are left, so the selection mode stays.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.remove).getParent()).getVisibility());

        // Selecting all and removing empties the table. The bar is then hidden and the hint is
        // shown.
        activity.findViewById(R.id.select_all).performClick();
        activity.findViewById(R.id.remove).performClick();
        idle();
        assertEquals(Collections.emptyList(), packages("CONTENT_URI_KEY_HIBERNATE_LIST"));
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.remove).getParent()).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void addInsertsTheChosenCandidate() throws Exception {
        // Turning the explanation preference off beforehand skips the dialog.
        ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_HIBERNATION_EXPLAIN", false);
        // Of five candidates only Music and Notes are offered. Listed is already on the hibernate
        // list, and both the services package and the app_type 1 row are left out.
        insert("CONTENT_URI_KEY_APP", "package", "com.example.music", "app_name", "Music", "app_type", 0);
        insert("CONTENT_URI_KEY_APP", "package", "com.example.notes", "app_name", "Notes", "app_type", 0);
        insert("CONTENT_URI_KEY_APP", "package", "com.example.listed", "app_name", "Listed", "app_type", 0);
        insert("CONTENT_URI_KEY_APP", "package", "com.google.android.gms", "app_name", "Services", "app_type", 0);
        insert("CONTENT_URI_KEY_APP", "package", "com.example.system", "app_name", "System", "app_type", 1);
        insert("CONTENT_URI_KEY_HIBERNATE_LIST", "package", "com.example.listed");
        installPackage("com.example.listed", "Listed", 0);
        ActivityManager.RunningServiceInfo music = runningService("com.example.music", 31);
        // The service has been running 65 seconds, so its secondary line shows a running time with
        // digits.
        music.activeSince = SystemClock.elapsedRealtime() - 65000;
        setRunningServices(music);
        // Notes receives push messages.
        ComponentName push = new ComponentName("com.example.notes", "com.example.notes.Push");
        // A receiver filtering on the C2DM RECEIVE action is what marks Notes as a GCM app.
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(push);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(push, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));

        HibernateActivity activity = openHibernateList(1);
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        final RecyclerView[] list = new RecyclerView[1];
        // The list view is looked up again on each pass because the add screen brings its own
        // list. The one-element array lets the lambda hand that view back to the test.
        waitFor(() -> {
            list[0] = activity.findViewById(android.R.id.list);
            return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() == 2
                    && activity.findViewById(R.id.add_button) != null;
        });
        // The running user app first, with its running time; then the idle one with its GCM flag.
        assertEquals(Arrays.asList("Music", "Notes"), texts(list[0], R.id.list_item_primary_app));
        List<String> secondary = texts(list[0], R.id.list_item_secondary_app);
        assertTrue(secondary.get(0), secondary.get(0).matches(".*\\d.*") && !secondary.get(0).contains("GCM"));
        assertEquals("GCM", secondary.get(1));

        // Clicking Notes and then add appends it to the hibernate list beside Listed.
        list[0].getChildAt(1).performClick();
        activity.findViewById(R.id.add_button).performClick();
        idle();
        assertEquals(Arrays.asList("com.example.listed", "com.example.notes"), packages("CONTENT_URI_KEY_HIBERNATE_LIST"));
    }

    @Test
    public void hibernateNowWalksEveryListedAppThroughTheSettingsApp() throws Exception {
        ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_HIBERNATION_EXPLAIN", false);
        installPackage("com.example.alpha", "Alpha", 0);
        installPackage("com.example.beta", "Beta", 0);
        insert("CONTENT_URI_KEY_HIBERNATE_LIST", "package", "com.example.alpha");
        insert("CONTENT_URI_KEY_HIBERNATE_LIST", "package", "com.example.beta");
        HibernateActivity activity = openHibernateList(2);
        ShadowActivity shadow = shadowOf(activity);
        // Records the three outcome broadcasts a run can send.
        final List<Intent> results = recordLocal("ACTION_CLEANED_FINISHED", "ACTION_CLEAN_NOT_SUPPORTED", "ACTION_CLEAN_LEAVE_SETTINGS");

        // The fab starts the run. The first listed app's details page opens for result while the
        // overlay shows progress.
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertEquals("com.example.alpha", detailsPackage(shadow.getNextStartedActivityForResult().intent));
        View overlay = ReflectionHelpers.getField(hibernateService, "overlayView");
        assertEquals("Hibernating Alpha", ((TextView) overlay.findViewById(R.id.deep_clean_progress)).getText().toString());
        forceStopThroughSettings();
        // Finishing Alpha's stop opens Beta's details page next.
        assertEquals("com.example.beta", detailsPackage(shadow.getNextStartedActivityForResult().intent));
        forceStopThroughSettings();

        // One result is recorded per app, and the second one is CLEANED_FINISHED.
        assertEquals(2, results.size());
        assertEquals("ACTION_CLEANED_FINISHED", results.get(1).getAction());
        // No third details page opens once the list is done.
        assertNull(shadow.getNextStartedActivityForResult());
        // The overlay is removed within 400 ms of the run ending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(ReflectionHelpers.getField(hibernateService, "overlayView"));
    }

    @Test
    public void boostServiceChoosesTheButtonByWindowAndReportsOtherOutcomes() {
        List<Intent> results = recordLocal("ACTION_CLEANED_FINISHED", "ACTION_CLEAN_NOT_SUPPORTED", "ACTION_CLEAN_LEAVE_SETTINGS");
        // The type extra picks the job. This test uses 2 for stopping an app and, at its end, 1
        // for the storage job.
        Intent type2 = new Intent("ACTION_ACCESSIBILITY_TYPE").putExtra("EXTRA_ACCESSIBILITY_TYPE", 2);

        // Newer Settings pages: the button is only known by the right_button id.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(type2);
        // Each job starts with this broadcast, and idle delivers it before the window events
        // arrive.
        idle();
        SettingsWindow page = new SettingsWindow("com.android.settings.SubSettings");
        AccessibilityNodeInfo right = page.add("Stop", "com.android.settings:id/right_button", "android.widget.Button");
        boostService.onAccessibilityEvent(page.event());
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), page.clicks(right));
        // A click alone reports nothing; the job is still running.
        assertEquals(0, results.size());

        // A dialog without an OK button ends the job.
        SettingsWindow dialog = new SettingsWindow("android.support.v7.app.AlertDialog");
        dialog.add("Cancel", "android:id/button2", "android.widget.Button");
        boostService.onAccessibilityEvent(dialog.event());
        idle();
        // The dialog ends the job with CLEANED_FINISHED.
        assertEquals("ACTION_CLEANED_FINISHED", results.get(0).getAction());

        // A found label that is no button is not clicked.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(type2);
        idle();
        SettingsWindow odd = new SettingsWindow("com.android.settings.SubSettings");
        AccessibilityNodeInfo text = odd.add("Force stop", "com.android.settings:id/force_stop_button", "android.widget.TextView");
        boostService.onAccessibilityEvent(odd.event());
        idle();
        assertEquals(Collections.emptyList(), odd.clicks(text));
        // Even though nothing was clicked, the job still ends with a second result.
        assertEquals(2, results.size());

        // Another app's window while a job runs: the user left the Settings app.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(type2);
        idle();
        android.view.accessibility.AccessibilityEvent elsewhere = new SettingsWindow("com.example.Main").event();
        // An event from another package while a job runs counts as leaving Settings.
        elsewhere.setPackageName("com.example.launcher");
        boostService.onAccessibilityEvent(elsewhere);
        idle();
        assertEquals("ACTION_CLEAN_LEAVE_SETTINGS", results.get(2).getAction());

        // Without the Settings labels the storage job (type 1) has no fallback: nothing clicked.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("ACTION_ACCESSIBILITY_TYPE").putExtra("EXTRA_ACCESSIBILITY_TYPE", 1));
        idle();
        SettingsWindow storage = new SettingsWindow("com.android.settings.SubSettings");
        AccessibilityNodeInfo entry = storage.add("Storage", "com.android.settings:id/storage", "android.widget.TextView");
        boostService.onAccessibilityEvent(storage.event());
        idle();
        assertEquals(Collections.emptyList(), storage.clicks(entry));
        // The storage job still ends, and its result is the fourth one recorded.
        assertEquals("ACTION_CLEANED_FINISHED", results.get(3).getAction());
    }

    @Test
    public void withoutASettingsAppHibernationIsNotSupported() {
        // A separate service connects only after the Settings details activity has lost its intent
        // filter. Its next job therefore reports that it is not supported.
        BoostService lone = Robolectric.setupService(BoostService.class);
        shadowOf(app().getPackageManager()).clearIntentFilterForActivity(
                new ComponentName(SETTINGS, SETTINGS + ".applications.InstalledAppDetails"));
        lone.onServiceConnected();
        List<Intent> results = recordLocal("ACTION_CLEAN_NOT_SUPPORTED");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("ACTION_ACCESSIBILITY_TYPE").putExtra("EXTRA_ACCESSIBILITY_TYPE", 2));
        idle();
        lone.onAccessibilityEvent(new SettingsWindow("com.android.settings.SubSettings").event());
        idle();
        assertEquals(1, results.size());
    }

    @Test
    public void autoHibernateRunsThreeMinutesAfterScreenOffAndLocksTheScreen() {
        // Auto hibernate is on, the admin receiver is active so the screen can be locked, and the
        // screen reports itself as off.
        ServiceLocator.instance.getPreferenceStore().putBoolean(app().getString(R.string.pref_key_auto_hibernate), true);
        installPackage("com.example.alpha", "Alpha", 0);
        insert("CONTENT_URI_KEY_HIBERNATE_LIST", "package", "com.example.alpha");
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app(), ReceiverAdmin.class));
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);

        // Screen off schedules an RTC_WAKEUP alarm carrying the com.gn.Hibernate action.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals("com.gn.Hibernate", shadowOf(alarm.operation).getSavedIntent().getAction());

        // Three minutes of looper time fire the alarm. The black screen starts and no alarm is
        // left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Intent black = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HibernateAutoBlackActivity.class.getName(), black.getComponent().getClassName());
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        Activity activity = Robolectric.buildActivity(HibernateAutoBlackActivity.class, black).setup().get();
        // Its window flags turned the screen on.
        shadowOf(power).setIsInteractive(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the screen comes on, the black screen opens Alpha's details page.
        assertEquals("com.example.alpha", detailsPackage(shadowOf(activity).getNextStartedActivityForResult().intent));

        Intent done = new Intent("ACTION_CLEANED_FINISHED");
        // CLEANED_FINISHED finishes the black screen, clears autoHibernateEnabled and locks the
        // keyguard.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(done);
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(HibernateService.autoHibernateEnabled);
        assertTrue(((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void hibernateShortcutStartsTheRunOrAsksForTheAccessibilityService() {
        installPackage("com.example.alpha", "Alpha", 0);
        insert("CONTENT_URI_KEY_HIBERNATE_LIST", "package", "com.example.alpha");
        // The shortcut extra and the task flags make up the launcher shortcut's intent.
        Intent shortcut = new Intent(app(), HibernateAutoActivity.class).setAction(Intent.ACTION_MAIN)
                .putExtra("shortcut", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Activity activity = Robolectric.buildActivity(HibernateAutoActivity.class, shortcut).setup().get();
        idle();
        // With accessibility on, the shortcut goes straight to the first listed app's details
        // page.
        assertEquals("com.example.alpha", detailsPackage(shadowOf(activity).getNextStartedActivityForResult().intent));

        // With accessibility turned off, the next launch finishes during create and shows a toast
        // that asks for the service.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        Activity refused = Robolectric.buildActivity(HibernateAutoActivity.class, shortcut).create().get();
        assertTrue(refused.isFinishing());
        assertEquals(app().getString(R.string.hibernate_accessibility_hibernate_auto), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoHibernateScreensClosedBeforeTheServiceConnectsCloseCleanly() {
        // This test has no asserts; it passes as long as closing either screen before the service
        // connects throws nothing.
        Robolectric.buildActivity(HibernateAutoActivity.class).create().destroy();
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Robolectric.buildActivity(HibernateAutoBlackActivity.class).create().destroy();
    }

    @Test
    public void screenOffEndsTheRunAndItsOverlayGoesThoughTheScreenComesStraightBack() throws Exception {
        ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_HIBERNATION_EXPLAIN", false);
        installPackage("com.example.alpha", "Alpha", 0);
        insert("CONTENT_URI_KEY_HIBERNATE_LIST", "package", "com.example.alpha");
        // Starts a run, then turns the screen off and on again at once. The overlay must still be
        // gone 400 ms later.
        openHibernateList(1).findViewById(R.id.fab).performClick();
        idle();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(ReflectionHelpers.getField(hibernateService, "overlayView"));
    }
}
