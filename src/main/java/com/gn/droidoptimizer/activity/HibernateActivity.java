/*
 * Sets the theme saved in preferences before the activity builds its views, adds the apps fragment
 * only on a fresh start, and sends both the Back key and the toolbar's up arrow through the same
 * onBackPressed.
 */
package com.gn.droidoptimizer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.fragment.HibernateAppsFragment;
import com.gn.droidoptimizer.R;

/**
 * Hosts HibernateAppsFragment under a fixed toolbar; the dashboard's right gauge opens it. Back
 * first leaves the list's selection mode, then pops the add-apps screen, then closes.
 */
public class HibernateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the views are
        // inflated with the manifest's theme instead.
        setTheme(ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.MemoryBoosterAppTheme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_static_tb);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was set as the action bar on
        // the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A restored instance already has its fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, HibernateAppsFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // instanceof is false for null, so an empty container goes straight to the default Back
        // handling.
        if (fragment instanceof HibernateAppsFragment && ((HibernateAppsFragment) fragment).isSelectionMode()) {
            ((HibernateAppsFragment) fragment).exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like Back, so in selection mode it leaves the mode
            // rather than the screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
