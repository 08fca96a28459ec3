/*
 * A news screen built on BaseNewsActivity that returns null for both ad keys and adds a menu
 * toggle for automatic feed notifications. The toggle flips the "KEY_FEED_NEED_NOTIFICATION"
 * preference, updates the menu item, starts or stops AutoFeedScheduler to match, and confirms the
 * change with a snackbar.
 */
package com.gn.droidoptimizer.activity.tool;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;

import com.gn.codebase.droidnews.activity.BaseNewsActivity;
import com.gn.droidoptimizer.R;

import com.gn.codebase.core.ServiceLocator;
import unnamed.AutoFeedScheduler;

public class DroidNewsActivity extends BaseNewsActivity {

    @Override
    protected String getAdUnitKey() {
        return null;
    }

    @Override
    protected String getLastShownKey() {
        return null;
    }

    /**
     * False when the activity is launched with the boolean extra "shortcut" set to true; it
     * controls both the up arrow and the closing transition.
     */
    private boolean showHomeUp;

    @Override
    public void onBackPressed() {
        DroidNewsActivity.this.finish();
        // The slide-out transition plays only when the activity was not opened from a shortcut.
        if( showHomeUp )
            overridePendingTransition(R.anim.scale_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHomeUp =  !getIntent().getBooleanExtra("shortcut",false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeUp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mobiles_news_main, menu);
        // The preference defaults to true, so the toggle shows as enabled until first switched
        // off; item 0 of the inflated menu is taken to be the toggle.
        boolean enabled = ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_FEED_NEED_NOTIFICATION", true);
        MenuItem feedNotificationItem = menu.getItem(0);
        feedNotificationItem.setIcon(enabled ? R.drawable.ic_menu_notification_enable : R.drawable.ic_menu_notification_disable);
        feedNotificationItem.setTitle(enabled ? R.string.menu_notification_enabled : R.string.menu_notification_disabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if( id == android.R.id.home ){
            onBackPressed();
        }else {
            if( id == R.id.menu_feed_notification ){
                // had_enabled holds the old value, and icon, title, scheduler and snackbar all
                // follow its negation: when it is true, notifications turn off, the scheduler
                // stops and the disable message shows.
                boolean had_enabled = ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_FEED_NEED_NOTIFICATION", true);
                ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_FEED_NEED_NOTIFICATION",!had_enabled);
                item.setIcon(!had_enabled ? R.drawable.ic_menu_notification_enable : R.drawable.ic_menu_notification_disable);
                item.setTitle(!had_enabled ? R.string.menu_notification_enabled : R.string.menu_notification_disabled);
                AutoFeedScheduler autoFeedHelper = new AutoFeedScheduler(DroidNewsActivity.this.getApplicationContext());
                if( !had_enabled ) {
                    autoFeedHelper.start();
                }else{
                    autoFeedHelper.stop();
                }
                Snackbar.make(findViewById(R.id.container)
                        ,had_enabled?R.string.snackbar_auto_feed_disable:R.string.snackbar_auto_feed_enabled
                        , Snackbar.LENGTH_SHORT).show();
            }
            // Every id except home, the toggle included, is also passed to the base class, and the
            // base class's result is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
