/*
 * Shows a feed item's link in a WebView with JavaScript disabled and lets the user toggle it as a
 * favourite. onCreate reads the row id, group name and favourite flag from the intent and sets up
 * the favourite button. It then reads the stored favourite flag synchronously before loading the
 * inherited url. Favourite writes and the newest-favourite query run through asynchronous handlers
 * whose listeners receive this activity.
 */
package com.gn.codebase.droidnews.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import unnamed.Anims;
import unnamed.Colors;
import com.gn.codebase.core.ServiceLocator;
import unnamed.FeedHttpClient;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.FeedQueryHandler;
import unnamed.UpdateHandler;

public class FeedDetailWebActivity extends BaseDetailActivity {
    FloatingActionButton favouriteButton;
    ColorStateList defaultTint;
    ColorStateList favouriteTint;
    boolean favourite;
    private WebView webView;
    private int dbId;

    /**
     * Asynchronously fetches at most one row, the newest by timestamp with favourite=1, and
     * returns _id, link and image to WebQueryListener under token 1.
     */
    final void loadLatestFeed() {
        String[] columns = new String[] { "_id", "link", "image" };
        String[] selArgs = new String[] { "1" };
        new FeedQueryHandler(this, new WebQueryListener(this))
                .startQuery(1, "favourite", Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_FEED")),
                        columns, "favourite=?", selArgs, "timestamp DESC LIMIT 1");
    }

    /**
     * Runs on the calling thread and, when the row exists, replaces the intent's favourite flag.
     * Favourites get back the layout tint, while other items keep favouriteTint. It needs
     * favouriteButton and defaultTint, so onCreate calls it only after setting them.
     */
    private void loadFavouriteState(int dbId) {
        String[] columns = new String[] { "_id", "favourite" };
        String uri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_FEED");
        Cursor cursor = getContentResolver().query(Uri.parse(uri + "/" + dbId), columns, null, null, null);
        if (cursor.moveToFirst()) {
            favourite = cursor.getInt(cursor.getColumnIndex("favourite")) != 0;
            if (favourite)
                favouriteButton.setBackgroundTintList(defaultTint);
        }
        cursor.close();
    }

    /**
     * Stores 1 or 0 for the row at dbId asynchronously; WebUpdateListener handles the result, and
     * favourite itself is not changed here.
     */
    private void updateFavourite(boolean favourite) {
        ContentValues cv = new ContentValues();
        cv.put("favourite", favourite ? 1 : 0);
        new UpdateHandler(this, new WebUpdateListener(this))
                .startUpdate(0, null, Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_FEED") + "/" + dbId), cv, null, null);
    }

    // Gives the helper classes of this package access to the private updater.
    static void doUpdateFavourite(FeedDetailWebActivity activity, boolean favourite) {
        activity.updateFavourite(favourite);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history. The screen is left only when no earlier page
        // remains, returning RESULT_OK for a favourite.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(favourite ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(Anims.slide_left_in, Anims.slide_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activity_feed_web);
        final Toolbar toolbar = (Toolbar) findViewById(Ids.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("EXTRA_KEY_DB_GROUP_NAME"));

        // A missing id becomes -1 and a missing favourite extra becomes false; loadFavouriteState
        // may then overwrite the flag from the database.
        dbId = getIntent().getIntExtra("EXTRA_KEY_DB_ID", -1);
        favourite = getIntent().getBooleanExtra("EXTRA_IS_FAVOURITE", false);
        
        favouriteButton = (FloatingActionButton) findViewById(Ids.favourite);
        defaultTint = favouriteButton.getBackgroundTintList();
        favouriteTint = new ColorStateList(new int[][] { new int[0] }, new int[] { getResources().getColor(Colors.favourite_default_bg) });
        favouriteButton.setBackgroundTintList(favouriteTint);
        favouriteButton.setOnClickListener(new WebFavouriteClickListener(this));

        loadFavouriteState(dbId);

        webView = (WebView) findViewById(Ids.web);
        webView.setWebViewClient(new WebPageClient(this));
        // Pages load with JavaScript turned off.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.setInitialScale(0);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before it is destroyed, and pending HTTP requests
        // for this activity are cancelled.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        ((FeedHttpClient) ServiceLocator.instance.getService("HTTP_CLIENT")).cancelRequests(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        // Up in the toolbar takes the same path as Back, including WebView history.
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
