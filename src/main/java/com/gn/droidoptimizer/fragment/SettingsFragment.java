/*
 * Shows the app's settings screen from an XML resource and links its switches to app behaviour:
 * starting or stopping the hibernate and data-monitor services, scheduling or cancelling
 * reminders, and adding or removing a hibernate launcher shortcut. Click listeners set in
 * onCreatePreferences handle taps that need a permission check first. onSharedPreferenceChanged
 * reacts to stored values, but only between onResume and onPause, while the fragment is registered
 * as a listener. onResume also rechecks permissions and switches off options whose permission is
 * no longer granted.
 */
package com.gn.droidoptimizer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.DialogPreferenceFix;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import com.gn.clean.codebase.util.PermissionUtils;
import com.gn.clean.codebase.preference.PreferenceFragmentCompatDividers;
import com.gn.clean.codebase.preference.SwitchPreferenceCompat;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.memorybooster.activity.HibernateAutoActivity;
import com.gn.codebase.memorybooster.util.PermissionDialogs;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.codebase.memorybooster.tasks.ServiceScheduler;
import com.gn.codebase.trashcleaner.scan.CleanReminderScheduler;
import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.activity.SettingsShortcutActivity;

public class SettingsFragment extends PreferenceFragmentCompatDividers implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Sets the legacy launcher action on a shortcut intent and broadcasts it through the
     * application context. Install and uninstall send the same extras and differ only in this
     * action. A null intent is ignored.
     */
    private void sendShortcutBroadcast(Intent intent, boolean install) {
        if(intent == null) {
            return;
        }
        String action;
        if(install)
            action = "com.android.launcher.action.INSTALL_SHORTCUT";
        else
            action = "com.android.launcher.action.UNINSTALL_SHORTCUT";
        intent.setAction(action);
        getActivity().getApplicationContext().sendBroadcast(intent);
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }
    /**
     * Builds the extras the launcher shortcut broadcast expects: the intent to launch, a name and
     * an icon. The inner intent opens HibernateAutoActivity with extra "shortcut" set to true.
     * NEW_TASK is needed because the launcher starts it from outside any task of this app. A
     * fresh, identical intent is built for both install and uninstall so the launcher receives the
     * same contents each time.
     */
    private Intent createHibernateShortcut() {
        Intent hibernate = new Intent(getActivity().getApplicationContext(), HibernateAutoActivity.class);
        hibernate.setAction(Intent.ACTION_MAIN);
        hibernate.putExtra("shortcut", true);
        hibernate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        hibernate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, hibernate);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Hibernate");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.ic_app_cleaner_master_hibernate));
        return shortcutIntent;
    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);

        // When the user picks a language, getValue() still returns the old value, because the
        // listener runs before the new value is stored. Only a real change sets RESULT_OK and
        // closes the screen, so the calling activity learns that the language changed. Picking the
        // current entry does nothing. Returning true lets the new value be saved.
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.pref_key_language));
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!listPreference.getValue().equals(newValue)) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().onBackPressed();
                }

                return true;
            }
        });

        // A null check is used because the XML may leave this entry out. Tapping it opens the
        // shortcut settings screen with a slide animation.
        Preference shortcutPreference = findPreference(getString(R.string.pref_key_shortcut));
        if(shortcutPreference != null)
            shortcutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                            R.anim.slide_right_in, R.anim.slide_left_out);
                    ActivityCompat.startActivity(getActivity(), new Intent(getActivity(), SettingsShortcutActivity.class), options.toBundle());
                    return true;
                }
            });

        // By the time the click listener runs, the switch has already toggled, so isChecked()
        // gives the new state.
        SwitchPreferenceCompat hibernatePreference = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_auto_hibernate));
        if(hibernatePreference != null)
            hibernatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Turning the switch on without the boost permission reverts it to off. The
                    // service start or stop below then follows that final state, so the service
                    // never runs with the switch off.
                    if (((SwitchPreferenceCompat)preference).isChecked())
                        if(!PermissionDialogs.checkBoostPermission(getContext(),true))
                            ((SwitchPreferenceCompat)preference).setChecked(false);

                    if(((SwitchPreferenceCompat)preference).isChecked())
                        getActivity().startService(new Intent(getActivity(),HibernateService.class));
                    else
                        getActivity().stopService(new Intent(getActivity(),HibernateService.class));

                    return true;
                }
            });

        SwitchPreferenceCompat foregroundPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_auto_hibernate_foreground));
        if(foregroundPreference != null)
            foregroundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Usage access is checked only on Lollipop and later. If access is missing,
                    // the switch goes back to off. Turning it off needs no check.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        if (((SwitchPreferenceCompat)preference).isChecked())
                            if(!PermissionUtils.hasUsageAccess(getContext(),true,R.string.permission_usage_access_foreground_app_explanation,
                                    R.style.AppCompatAlertDialogMemoryBoosterStyle,false)) {
                                ((SwitchPreferenceCompat)preference).setChecked(false);
                            }
                    return true;
                }
            });
        // The about dialog text is built from the build-version and developer labels plus fixed
        // text.
        DialogPreferenceFix aboutPreference = (DialogPreferenceFix) findPreference(getString(R.string.pref_key_about));
        aboutPreference.setDialogMessage(getString(R.string.build_version) + "1.2.3\n\n" +
                getString(R.string.developer) + "Sample Studio");
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause() pairs with the registration in onResume. Changes
        // made while the fragment is paused do not start services or schedules from here.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // A permission may have been revoked while the user was away. Unlike onCreatePreferences,
        // this code expects the preference to exist and does not check for null. A lost permission
        // turns the switch off and stops the service.
        SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_auto_hibernate));
        if(switchPreferenceCompat.isChecked())
            if(!PermissionDialogs.checkBoostPermission(getContext(),false)) {
                switchPreferenceCompat.setChecked(false);
                getActivity().stopService(new Intent(getActivity(),HibernateService.class));
            }

        // The foreground switch is rechecked on Lollipop and later with the same usage-access test
        // as its click listener. If access is missing, it is unchecked, but no service is stopped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchPreferenceCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_auto_hibernate_foreground));
            if (switchPreferenceCompat.isChecked())
                if (!PermissionUtils.hasUsageAccess(getContext(),false,R.string.permission_usage_access_foreground_app_explanation,R.style.AppCompatAlertDialogMemoryBoosterStyle,false))
                    switchPreferenceCompat.setChecked(false);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Sends each stored change to the matching action by key. Each branch casts the preference
        // to the type that key's XML entry must use. Keys that match no branch are ignored.
        Preference preference = findPreference(key);
        if(key.equals(getString(R.string.pref_key_high_memory_remind))) {
            if(((SwitchPreferenceCompat)preference).isChecked())
                new ServiceScheduler(getActivity()).schedule();
            else
                new ServiceScheduler(getActivity()).cancelSchedule();
        }
        else if(key.equals(getString(R.string.pref_key_trash_clean_remind))) {
            if(((SwitchPreferenceCompat)preference).isChecked())
                new CleanReminderScheduler(getActivity()).scheduleCleanRemind();
            else
                new CleanReminderScheduler(getActivity()).cancelCleanRemind();
        }
        else if(key.equals(getString(R.string.pref_key_trash_clean_time_value))) {
            // Changing the reminder time always reschedules, whether or not the trash reminder is
            // on.
            new CleanReminderScheduler(getActivity()).rescheduleCleanRemind();
        }
        else if(key.equals(getString(R.string.pref_key_insufficient_storage_remind))) {
            if(((SwitchPreferenceCompat)preference).isChecked())
                new CleanReminderScheduler(getActivity()).scheduleStorageRemind();
            else
                new CleanReminderScheduler(getActivity()).cancelStorageRemind();
        }
        else if(key.equals(getString(R.string.pref_data_monitor_enabled))) {
            // The same explicit intent serves both start and stop, following the switch's new
            // state.
            Intent dataMonitorService = new Intent(getActivity(), DataMonitorService.class);
            if(((SwitchPreferenceCompat)preference).isChecked())
                getActivity().startService(dataMonitorService);
            else
                getActivity().stopService(dataMonitorService);
        }
        else if(key.equals(getString(R.string.pref_key_hibernate_icon))) {
            // Checking adds the hibernate shortcut. Unchecking sends the uninstall action with an
            // identical freshly built intent.
            if(((CheckBoxPreference)preference).isChecked())
                sendShortcutBroadcast(createHibernateShortcut(), true);
            else
                sendShortcutBroadcast(createHibernateShortcut(), false);
        }
    }
}
