/*
 * Lets the user add or remove home-screen shortcuts to six tools by ticking check boxes. While the
 * fragment is resumed, onSharedPreferenceChanged maps a check box's key to a code from "1" to "6".
 * getShortcutInfo maps that code to a title, an activity class and an icon. createShortcutIntent
 * wraps these in the legacy launcher shortcut extras, and sendShortcutBroadcast adds the install
 * or uninstall action and broadcasts it. On Android M and later, unticking shows a toast instead
 * of broadcasting.
 */
package com.gn.droidoptimizer.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.widget.Toast;

import com.gn.clean.codebase.preference.PreferenceFragmentCompatDividers;
import com.gn.codebase.memorybooster.activity.MemoryDetailActivity;
import com.gn.codebase.trashcleaner.activity.TrashDetailActivity;
import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.activity.tool.AboutMyPhoneActivity;
import com.gn.droidoptimizer.activity.tool.AppManagerActivity;
import com.gn.droidoptimizer.activity.tool.DataMonitorActivity;
import com.gn.droidoptimizer.activity.tool.DroidFilesActivity;

import java.util.HashMap;

public class SettingsShortcutFragment extends PreferenceFragmentCompatDividers implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Returns null for an unknown code. sendShortcutBroadcast then skips null, so nothing is
     * broadcast. For example, code "3" gives an intent that opens AppManagerActivity with extra
     * "shortcut" true, named with the app-manager title and using its icon.
     */
    private Intent createShortcutIntent(String shortcutCode) {
        HashMap<String, Object> data = getShortcutInfo(shortcutCode);
        if(data == null)
            return null;
        else {
            // The map holds plain Objects, so these casts rely on getShortcutInfo storing a Class,
            // a String and an Integer under these keys.
            Intent shortcut = new Intent(getActivity().getApplicationContext(), (Class) data.get("class"));
            shortcut.setAction(Intent.ACTION_MAIN);
            shortcut.putExtra("shortcut", true);
            shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, (String) data.get("title"));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity(), (Integer) data.get("icon")));
            return shortcutIntent;
        }
    }
    /**
     * Sets the legacy launcher install or uninstall action and broadcasts through the application
     * context. It returns early on null, as happens for an unknown code.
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
    /**
     * Maps a string code from "1" to "6" to the launch target. Any other code gives null rather
     * than an empty map, which createShortcutIntent checks for. Codes must match those assigned in
     * onSharedPreferenceChanged.
     */
    private HashMap<String,Object> getShortcutInfo(String shortcutCode) {
        HashMap<String, Object> data = new HashMap<>();
        if(shortcutCode.equals("1")) {
            data.put("title", getString(R.string.app_name_memory_booster));
            data.put("class", MemoryDetailActivity.class);
            data.put("icon", R.drawable.ic_app_memory_booster);
        }
        else if(shortcutCode.equals("2")) {
            data.put("title", getString(R.string.app_name_trash_cleaner));
            data.put("class", TrashDetailActivity.class);
            data.put("icon", R.drawable.ic_app_trash_cleaner);
        }
        else if(shortcutCode.equals("3")) {
            data.put("title", getString(R.string.app_name_app_manager));
            data.put("class", AppManagerActivity.class);
            data.put("icon", R.drawable.ic_app_app_manager);
        }
        else if(shortcutCode.equals("4")) {
            data.put("title", getString(R.string.app_name_data_monitor));
            data.put("class", DataMonitorActivity.class);
            data.put("icon", R.drawable.ic_app_data_monitor);
        }
        else if(shortcutCode.equals("5")) {
            data.put("title", getString(R.string.app_name_droid_files));
            data.put("class", DroidFilesActivity.class);
            data.put("icon", R.drawable.ic_app_droid_files);
        }
        else if(shortcutCode.equals("6")) {
            data.put("title", getString(R.string.app_name_about_my_droid));
            data.put("class", AboutMyPhoneActivity.class);
            data.put("icon", R.drawable.ic_app_about_my_droid);
        }
        else
            data = null;
        return data;
    }

    public static SettingsShortcutFragment newInstance() {
        return new SettingsShortcutFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_shortcut, rootKey);
    }
    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits shortcut broadcasts to changes made
        // while this screen is showing.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // If findPreference finds no preference for the key, it returns null, the instanceof test
        // fails and nothing happens. Check boxes whose key is not in the list below return early.
        String shortcutCode = null;
        Preference shortcutPreference = findPreference(key);
        if(shortcutPreference instanceof CheckBoxPreference) {
            if (key.equals(getString(R.string.pref_key_memory_boost_shortcut))) {
                shortcutCode = "1";
            } else if (key.equals(getString(R.string.pref_key_trash_clean_shortcut))) {
                shortcutCode = "2";
            } else if (key.equals(getString(R.string.pref_key_app_manager_shortcut))) {
                shortcutCode = "3";
            } else if (key.equals(getString(R.string.pref_key_data_monitor_shortcut))) {
                shortcutCode = "4";
            } else if (key.equals(getString(R.string.pref_key_file_manager_shortcut))) {
                shortcutCode = "5";
            } else if (key.equals(getString(R.string.pref_key_about_droid_shortcut))) {
                shortcutCode = "6";
            }
            else
                return;
            // A checked box adds the shortcut for its code.
            if(((CheckBoxPreference)shortcutPreference).isChecked()) {
                Intent intent = createShortcutIntent(shortcutCode);
                sendShortcutBroadcast(intent,true);
            }
            else {
                // Launchers on Android M and later no longer remove shortcuts on request
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only a toast is shown; no uninstall broadcast is sent on these versions.
                    Toast.makeText(getContext(), R.string.shortcut_not_removed_in_M, Toast.LENGTH_SHORT).show();
                }
                else {
                    // Before M, unticking sends the uninstall action with the same extras used to
                    // install.
                    Intent intent = createShortcutIntent(shortcutCode);
                    sendShortcutBroadcast(intent, false);
                }
            }
        }
    }
}
