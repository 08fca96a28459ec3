/*
 * Builds SettingsActivity and SettingsShortcutActivity under Robolectric and clicks their
 * preferences one by one. Each click is checked by its side effects: services started or stopped,
 * alarms armed, dialogs and toasts shown, shortcut broadcasts and the activity's result. open()
 * returns the PreferenceFragmentCompat in the content view, and pref() finds a preference by its
 * string-resource key. performClick toggles a two-state preference only if its change listener
 * accepts the new value, so a box that stays as it was shows a refused change. The service readers
 * take intents off Robolectric's records, so each read sees only what came after the previous one.
 */
package com.gn.droidoptimizer.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.widget.TextView;

import com.gn.clean.codebase.service.BoostService;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.memorybooster.activity.HibernateAutoActivity;
import com.gn.codebase.memorybooster.activity.MemoryDetailActivity;
import com.gn.codebase.memorybooster.receiver.ReceiverAdmin;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.codebase.memorybooster.service.MemoryBoosterService;
import com.gn.codebase.trashcleaner.activity.TrashDetailActivity;
import com.gn.codebase.trashcleaner.receiver.ReceiverTrashCleanRemind;
import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.activity.SettingsActivity;
import com.gn.droidoptimizer.activity.SettingsShortcutActivity;
import com.gn.droidoptimizer.activity.tool.AboutMyPhoneActivity;
import com.gn.droidoptimizer.activity.tool.AppManagerActivity;
import com.gn.droidoptimizer.activity.tool.DataMonitorActivity;
import com.gn.droidoptimizer.activity.tool.DroidFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen and the home-screen shortcut screen, each started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Used for resources and system services, and as the shadow that records services and
     * broadcasts.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Setup plus an idle lets the fragment transaction commit; the cast means type must be
     * SettingsActivity or a subclass, and the fragment is looked up in android.R.id.content.
     */
    private static <T extends Activity> PreferenceFragmentCompat open(Class<T> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(getMainLooper()).idle();
        return (PreferenceFragmentCompat) ((SettingsActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The key is resolved from its string resource; the cast is unchecked, so a wrong type fails
     * with ClassCastException where the caller assigns it, and an unknown key gives null.
     */
    private static <T extends Preference> T pref(PreferenceFragmentCompat fragment, int key) {
        @SuppressWarnings("unchecked") T preference = (T) fragment.findPreference(app().getString(key));
        return preference;
    }

    /**
     * Takes the next stopped-service intent off the record, or null when none was stopped since
     * the last read.
     */
    private static String stopped() {
        Intent intent = shadowOf(app()).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Takes the next started-service intent off the record, or null when none was started since
     * the last read.
     */
    private static String started() {
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * True if any scheduled alarm's PendingIntent targets the class; only presence is checked, not
     * time or repeat.
     */
    private static boolean alarmFor(Class<?> target) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(target.getName())) return true;
        }
        return false;
    }

    @Test
    public void autoHibernateStartsHibernateOnlyWithTheBoostPermission() {
        PreferenceFragmentCompat settings = open(SettingsActivity.class);
        TwoStatePreference hibernate = pref(settings, R.string.pref_key_auto_hibernate);

        // No accessibility service yet: the switch falls back, the service stops, a dialog explains.
        hibernate.performClick();
        assertFalse(hibernate.isChecked());
        assertEquals(HibernateService.class.getName(), stopped());
        assertNotNull(ShadowDialog.getLatestDialog());

        // Accessibility is marked enabled, with BoostService's flattened component name listed
        // among the enabled services.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), BoostService.class).flattenToString());
        // The device admin receiver is made active as well; with both set the same click is
        // accepted.
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app(), ReceiverAdmin.class));
        hibernate.performClick();
        assertTrue(hibernate.isChecked());
        assertEquals(HibernateService.class.getName(), started());
        // Turning it off stops the service again.
        hibernate.performClick();
        assertEquals(HibernateService.class.getName(), stopped());

        // Spare-the-front-app needs usage access.
        TwoStatePreference foreground = pref(settings, R.string.pref_key_auto_hibernate_foreground);
        // Before any app-op mode is set, the tick is accepted.
        foreground.performClick();
        assertTrue(foreground.isChecked());
        foreground.performClick();
        // Setting the usage-stats op to MODE_IGNORED for this app's uid and package takes usage
        // access away.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_IGNORED);
        foreground.performClick();
        // Without access the tick is refused and the box stays off.
        assertFalse(foreground.isChecked());
    }

    @Test
    public void theSwitchesStartAndStopWhatTheyName() {
        PreferenceFragmentCompat settings = open(SettingsActivity.class);

        TwoStatePreference dataMonitor = pref(settings, R.string.pref_data_monitor_enabled);
        // Each of these switches starts on, so the first click turns it off and the second turns
        // it back on.
        dataMonitor.performClick();
        assertEquals(DataMonitorService.class.getName(), stopped());
        dataMonitor.performClick();
        assertEquals(DataMonitorService.class.getName(), started());

        TwoStatePreference highMemory = pref(settings, R.string.pref_key_high_memory_remind);
        highMemory.performClick();
        // Off cancels the memory reminder alarm; on arms it again.
        assertFalse(alarmFor(MemoryBoosterService.class));
        highMemory.performClick();
        assertTrue(alarmFor(MemoryBoosterService.class));

        TwoStatePreference trash = pref(settings, R.string.pref_key_trash_clean_remind);
        trash.performClick();
        // The trash reminder works the same way, through an alarm aimed at
        // ReceiverTrashCleanRemind.
        assertFalse(alarmFor(ReceiverTrashCleanRemind.class));
        trash.performClick();
        assertTrue(alarmFor(ReceiverTrashCleanRemind.class));

        // The hibernate shortcut goes to the launcher.
        CheckBoxPreference icon = pref(settings, R.string.pref_key_hibernate_icon);
        icon.performClick();
        // The newest broadcast is last in the recorded list, so it is the one this click sent.
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(HibernateAutoActivity.class.getName(), target.getComponent().getClassName());
        // The target carries shortcut=true, the same extra AppManagerActivityTest uses for a
        // launcher start.
        assertTrue(target.getBooleanExtra("shortcut", false));
    }

    @Test
    public void aNewLanguageReturnsOkTheAboutDialogAndTheShortcutScreenOpen() {
        PreferenceFragmentCompat settings = open(SettingsActivity.class);
        // The fragment's host activity, whose finishing and result are checked below.
        Activity activity = settings.getActivity();

        pref(settings, R.string.pref_key_about).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The about preference opens a dialog; the whole message text is compared.
        assertEquals("Version: 1.2.3\n\nDeveloper: Sample Studio", message.getText().toString());

        pref(settings, R.string.pref_key_shortcut).performClick();
        // The shortcut preference opens the shortcut settings screen.
        assertEquals(SettingsShortcutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Picking an entry, as the list dialog does: the same one only stores it.
        ListPreference language = pref(settings, R.string.pref_key_language);
        // callChangeListener returns whether the listener accepts the value, and setValue runs
        // only then, as the list dialog does.
        if (language.callChangeListener("default")) language.setValue("default");
        assertFalse(activity.isFinishing());
        // A different language is accepted and finishes settings with RESULT_OK, which
        // MainScreenTest shows restarting the app through LaunchActivity.
        if (language.callChangeListener("en")) language.setValue("en");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void eachShortcutCheckboxSendsItsScreenToTheLauncher() {
        PreferenceFragmentCompat shortcuts = open(SettingsShortcutActivity.class);
        // keys and screens are parallel arrays: checkbox i must install a shortcut to screens[i].
        int[] keys = {R.string.pref_key_memory_boost_shortcut, R.string.pref_key_trash_clean_shortcut,
                R.string.pref_key_app_manager_shortcut, R.string.pref_key_data_monitor_shortcut,
                R.string.pref_key_file_manager_shortcut, R.string.pref_key_about_droid_shortcut};
        Class<?>[] screens = {MemoryDetailActivity.class, TrashDetailActivity.class, AppManagerActivity.class,
                DataMonitorActivity.class, DroidFilesActivity.class, AboutMyPhoneActivity.class};
        for (int i = 0; i < keys.length; i++) {
            CheckBoxPreference box = pref(shortcuts, keys[i]);
            box.performClick();
            List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
            Intent install = broadcasts.get(broadcasts.size() - 1);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            // The shortcut's label is the checkbox title.
            assertEquals(box.getTitle().toString(), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(screens[i].getName(), target.getComponent().getClassName());
            assertTrue(target.getBooleanExtra("shortcut", false));
        }

        // From API 23 on the launcher removes nothing on request: a toast says so.
        int sent = shadowOf(app()).getBroadcastIntents().size();
        // Clicking the first checkbox again unticks it.
        CheckBoxPreference memory = pref(shortcuts, keys[0]);
        memory.performClick();
        // The broadcast count is unchanged, so no removal was sent, and only the toast reports it.
        assertEquals(sent, shadowOf(app()).getBroadcastIntents().size());
        assertEquals(app().getString(R.string.shortcut_not_removed_in_M), ShadowToast.getTextOfLatestToast());
    }
}
