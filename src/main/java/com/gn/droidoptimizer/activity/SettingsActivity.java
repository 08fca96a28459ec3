/*
 * Shows the settings page in the theme ThemeHelper picks, with an up arrow that acts as back;
 * subclasses swap the page by overriding createFragment, which onCreate calls only on a fresh
 * start.
 */
package com.gn.droidoptimizer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.gn.droidoptimizer.fragment.SettingsFragment;
import com.gn.droidoptimizer.theme.ThemeHelper;

/**
 * Hosts SettingsFragment. The main screen starts it for a result: RESULT_OK (a new language)
 * restarts the app.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window and action bar are built in this theme.
        setTheme(ThemeHelper.getSettingsTheme(this));
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the page; replacing it again would swap
        // the restored page and its state for a new one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, createFragment()).commit();
    }

    /**
     * Subclass hook: SettingsShortcutActivity returns its own fragment here.
     */
    protected Fragment createFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
