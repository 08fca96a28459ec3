/*
 * Hosts WhiteListFragment in a container under a static toolbar, themed from the stored theme id.
 * Unlike NoCleanActivity, it keeps default back handling and the system exit transition.
 */
package com.gn.codebase.memorybooster.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.R;
import com.gn.codebase.memorybooster.fragment.WhiteListFragment;

public class WhiteListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the stored theme applies to the inflated layout.
        setTheme(ServiceLocator.instance
                .getPreferenceStore()
                .getInt(
                        "KEY_MAIN_THEME",
                        R.style.MemoryBoosterAppTheme
                )
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_static_tb);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Adding only on a fresh start avoids a duplicate fragment when the fragment manager
        // restores the old one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, WhiteListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This class does not override onBackPressed, so up gets the default back
                // behavior.
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
