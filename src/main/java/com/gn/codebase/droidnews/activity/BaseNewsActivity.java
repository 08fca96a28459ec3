package com.gn.codebase.droidnews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.gn.codebase.activity.InterstitialActivity;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.fragment.FeedGroupFragment;
import com.gn.codebase.droidnews.service.FeedService;

import unnamed.FeedSources;
import unnamed.Ids;
import unnamed.Layouts;

/**
 * The news home: hosts FeedGroupFragment under the layout's toolbar. When the home first shows,
 * every group's feed is fetched once. The disclaimer item of the menu opens DisclaimerActivity.
 */
public abstract class BaseNewsActivity extends InterstitialActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_container_with_static_tb);
        setSupportActionBar((Toolbar) findViewById(Ids.toolbar));

        // After recreation the fragment manager restores the fragment and the fetch is not
        // repeated.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(Ids.container, FeedGroupFragment.newInstance()).commit();
            for (String groupUrl : FeedSources.GROUP_URLS) {
                Intent intent = new Intent(this, FeedService.class);
                intent.putExtra(FeedService.GROUP_URL_KEY, groupUrl);
                intent.putExtra(FeedService.TYPE_KEY, FeedService.FEED_LIST_TYPE);
                startService(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_disclaimer) {
            startActivity(new Intent(this, DisclaimerActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
