package com.gn.droidoptimizer.activity.tool;

import android.os.Bundle;

import com.gn.codebase.activity.ToolbarActivity;
import com.gn.codebase.appmanager.fragment.OverviewFragment;
import com.gn.droidoptimizer.R;

/**
 * App manager home: hosts OverviewFragment under the static toolbar. Opened from the home-screen
 * shortcut, where the "shortcut" extra hides the up arrow and the exit transition.
 */
public class AppManagerActivity extends ToolbarActivity {

    private boolean showHomeUp;

    @Override
    public void onBackPressed() {
        AppManagerActivity.this.finish();
        if( showHomeUp )
            overridePendingTransition(R.anim.scale_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHomeUp =  !getIntent().getBooleanExtra("shortcut",false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeUp);
        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, OverviewFragment.newInstance()).commit();
    }
}
