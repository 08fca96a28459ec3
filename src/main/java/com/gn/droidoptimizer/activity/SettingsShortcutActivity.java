package com.gn.droidoptimizer.activity;

import android.support.v4.app.Fragment;

import com.gn.droidoptimizer.fragment.SettingsShortcutFragment;

/**
 * Hosts SettingsShortcutFragment: the home-screen shortcuts, in the settings' theme.
 */
public class SettingsShortcutActivity extends SettingsActivity {

    @Override
    protected Fragment createFragment() {
        return SettingsShortcutFragment.newInstance();
    }
}
