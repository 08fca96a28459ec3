/*
 * Hosts one feed group's list. The group URL from the intent selects the title and either the
 * favourites fragment or a list fragment for that URL. The activity is registered with the shared
 * activity tracker only between onResume and onPause.
 */
package com.gn.codebase.droidnews.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.droidnews.fragment.FeedFavouriteFragment;
import com.gn.codebase.droidnews.fragment.FeedListFragment;

import unnamed.Anims;
import unnamed.FeedSources;
import com.gn.codebase.core.ServiceLocator;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.ScreenSetup;

public class FeedListActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Back pops fragments while the back stack has entries, and only then finishes with a
        // scale and pull-down animation.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.onBackPressed();
        else {
            finish();
            overridePendingTransition(Anims.scale_in, Anims.pull_down_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activity_container_with_static_tb);
        final Toolbar toolbar = (Toolbar) findViewById(Ids.toolbar);
        setSupportActionBar(toolbar);
        setTitle(FeedSources.GROUP_NAMES.get(getIntent().getStringExtra("EXTRA_KEY_GROUP_URL")));

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra("EXTRA_KEY_GROUP_URL");
            getSupportFragmentManager().beginTransaction()
                    .add(Ids.container, url.equals("favourite") ? FeedFavouriteFragment.newInstance() : FeedListFragment.newInstance(getIntent().getStringExtra("EXTRA_KEY_GROUP_URL"))).commit();
        }
        ScreenSetup.apply(this, 1005);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause mirrors registering after super.onResume, so the
        // tracker holds this activity only while it is resumed.
        ServiceLocator.instance.getActivityTracker().unregister(FeedListActivity.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceLocator.instance.getActivityTracker().register(FeedListActivity.this);
    }
}
