/*
 * Shows one stored feed item as styled HTML in a WebView and lets the user toggle it as a
 * favourite. onCreate reads the row id, group name and thumbnail flag from the intent, picks a
 * layout, and wires up the favourite button and the WebView. It then starts a DetailLoadRunnable
 * with this activity on a new thread. loadFeed reads the row through the content resolver and
 * stores the page built by buildHtmlContent in htmlContent. That field, together with favourite,
 * imageUrl and feedGroup, is package-visible state for the helper listeners. Favourite writes and
 * the newest-favourite query go through asynchronous handlers whose listeners receive this
 * activity.
 */
package com.gn.codebase.droidnews.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Anims;
import unnamed.Colors;
import com.gn.codebase.core.ServiceLocator;
import unnamed.FeedHttpClient;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.FeedQueryHandler;
import unnamed.TimeFormatter;
import unnamed.UpdateHandler;

public class FeedDetailNativeActivity extends BaseDetailActivity {
    /**
     * Full HTML page built by loadFeed; it stays null when the row is missing or has no
     * full_description.
     */
    String htmlContent;
    ImageView backdrop;
    WebView webView;
    FloatingActionButton favouriteButton;
    /**
     * Tint read from the layout before onCreate overrides it; loadFeed reapplies it to favourites.
     */
    ColorStateList defaultTint;
    ColorStateList favouriteTint;
    /**
     * Favourite flag of the shown row; onBackPressed turns it into RESULT_OK or RESULT_CANCELED.
     */
    boolean favourite;
    String imageUrl;
    /**
     * Row id from EXTRA_KEY_DB_ID, or -1 when the extra is absent; loadFeed and updateFavourite
     * append it to the feed URI.
     */
    int dbId;
    private String groupName;
    private String feedGroup;
    private boolean hasThumb;

    /**
     * Asynchronously queries the newest favourite row: favourite=1, ordered by timestamp
     * descending with LIMIT 1 appended to the sort clause. At most one row with _id, link and
     * image reaches DetailQueryListener, under token 1 and cookie favourite.
     */
    final void loadLatestFeed() {
        String[] columns = new String[] { "_id", "link", "image" };
        String[] selArgs = new String[] { "1" };
        new FeedQueryHandler(this, new DetailQueryListener(this))
                .startQuery(1, "favourite", Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_FEED")),
                        columns, "favourite=?", selArgs, "timestamp DESC LIMIT 1");
    }

    /**
     * Synchronously queries the single row at the feed URI plus /dbId and copies its fields into
     * activity state. With no row, or a null full_description, nothing is set, and the cursor is
     * closed afterwards in both cases.
     */
    private void loadFeed(int dbId) {
        String[] columns = new String[] { "_id", "feed_group", "full_description", "image", "timestamp", "favourite" };
        String uri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_FEED");
        Cursor cursor = getContentResolver().query(Uri.parse(uri + "/" + dbId), columns, null, null, null);
        if (cursor.moveToFirst()) {
            String htmlBody = cursor.getString(cursor.getColumnIndex("full_description"));
            if (null != htmlBody) {
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                feedGroup = cursor.getString(cursor.getColumnIndex("feed_group"));
                imageUrl = cursor.getString(cursor.getColumnIndex("image"));
                favourite = cursor.getInt(cursor.getColumnIndex("favourite")) != 0;
                // Favourites get the tint captured from the layout, while other items keep
                // favouriteTint from onCreate. The button is changed on the UI thread.
                if (favourite)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            favouriteButton.setBackgroundTintList(defaultTint);
                        }
                    });
                htmlContent = buildHtmlContent(htmlBody, timestamp);
            }
        }
        cursor.close();
    }

    // Gives the helper classes of this package access to the private loader.
    static void doLoadFeed(FeedDetailNativeActivity activity, int dbId) {
        activity.loadFeed(dbId);
    }

    /**
     * Writes favourite as 1 or 0 to the row for dbId through an asynchronous UpdateHandler, with
     * token 0 and no cookie. DetailUpdateListener gets the outcome, and the in-memory flag is not
     * changed here.
     */
    private void updateFavourite(boolean favourite) {
        ContentValues cv = new ContentValues();
        cv.put("favourite", favourite ? 1 : 0);
        new UpdateHandler(this, new DetailUpdateListener(this))
                .startUpdate(0, null, Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_FEED") + "/" + dbId), cv, null, null);
    }

    // Gives the helper classes of this package access to the private updater.
    static void doUpdateFavourite(FeedDetailNativeActivity activity, boolean favourite) {
        activity.updateFavourite(favourite);
    }

    /**
     * Rewrites the raw HTML string, not the parsed tree. Each loop parses body to find elements,
     * then edits body with replaceFirst on the first textual match of an attribute, so that widths
     * become 100% to fit the screen.
     */
    public String buildHtmlContent(String body, long dateSeconds) {
        for (Element e : Jsoup.parse(body).select("img")) {
            // An image with an empty src takes its data-original URL, which is written into the
            // first src="" in the body.
            if (e.attr("src").equals("")) {
                if (!e.attr("data-original").equals(""))
                    body = body.replaceFirst("src=\"\"", "src=\"" + e.attr("data-original") + "\"");
            }
            String w = e.attr("width");
            // Example: width="600" height="400" becomes width="100%" with the height removed, so
            // the height follows the scaled width.
            if (!TextUtils.isEmpty(w)) {
                body = body.replaceFirst("width=\"" + w + "\"", "width=\"100%\"");
                String h = e.attr("height");
                if (!TextUtils.isEmpty(h)) {
                    body = body.replaceFirst("height=\"" + h + "\"", "");
                }
            } else {
                // With only height="300", that attribute is replaced by width="auto"; with neither
                // attribute, width="100%" is inserted before the src attribute.
                String h = e.attr("height");
                if (!TextUtils.isEmpty(h)) {
                    body = body.replaceFirst("height=\"" + h + "\"", "width=\"auto\"");
                } else {
                    String replace = "src=\"" + e.attr("src") + "\"";
                    // Pattern.quote and Matcher.quoteReplacement make URLs containing characters
                    // such as ? or $ match and insert literally; the other replaceFirst calls
                    // treat the attribute value as a regex.
                    body = body.replaceFirst(Pattern.quote(replace), Matcher.quoteReplacement("width=\"100%\" " + replace));
                }
            }
        }

        // Iframes get the same width and height rewrite as images, but nothing is inserted when
        // both attributes are absent.
        for (Element e : Jsoup.parse(body).select("iframe")) {
            String w = e.attr("width");
            if (!TextUtils.isEmpty(w)) {
                body = body.replaceFirst("width=\"" + w + "\"", "width=\"100%\"");
                String h = e.attr("height");
                if (null != h && !h.equals(""))
                    body = body.replaceFirst("height=\"" + h + "\"", "");
            } else {
                String h = e.attr("height");
                if (!TextUtils.isEmpty(h)) {
                    body = body.replaceFirst("height=\"" + h + "\"", "width=\"auto\"");
                }
            }
        }

        // Cleaning runs after the rewrites. It keeps the relaxed tag set, plus img data-original
        // and iframes with an http or https src, and drops other tags, attributes and scripts from
        // the body.
        body = Jsoup.clean(body, Whitelist.relaxed()
                .addAttributes("img", "data-original")
                .addTags("iframe")
                .addAttributes("iframe", "src", "width", "height", "frameborder", "allowfullscreen")
                .addProtocols("iframe", "src", "http", "https"));
        // The inherited title is stripped of all markup before it goes into the heading.
        String heading = title != null ? Jsoup.clean(title, Whitelist.none()) : null;

        // A zero timestamp leaves the date line empty.
        String displayDate = dateSeconds != 0 ? TimeFormatter.format(this, dateSeconds) : "";
        // Wraps the body in a page with a fixed viewport, grey sans-serif styling, the heading and
        // the date.
        return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" + "<head>" + "<meta name=\"viewport\" content=\"width=device-width; "
                + "initial-scale=1; maximum-scale=1; minimum-scale=1;\" /><style type=\"text/css\">\n" + "@font-face {font-family: sans-serif-light;}\n"
                + "body {color:#606060; background-color: #FCFCFC; font-family: sans-serif-light; font-size: medium;}"
                + "</style></head>" + "<h1><font color=\"#212121\">" + heading + "</font></h1><font color=\"#A0A0A0\">" + displayDate + "</font>"
                + "<body><br/><br/>" + body + "</body>";
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK when the item is a favourite at exit.
        setResult(favourite ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        // On Lollipop and later the shared-element return transition plays; older versions finish
        // with a slide animation instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            supportFinishAfterTransition();
        else {
            finish();
            overridePendingTransition(Anims.slide_left_in, Anims.slide_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras missing from the intent fall back to false, -1 and null.
        hasThumb = getIntent().getBooleanExtra("EXTRA_KEY_HAS_THUMB", false);
        dbId = getIntent().getIntExtra("EXTRA_KEY_DB_ID", -1);
        groupName = getIntent().getStringExtra("EXTRA_KEY_DB_GROUP_NAME");

        // Only the thumbnail layout has a collapsing toolbar showing the group name, and only
        // there are shared-element enter and return listeners attached.
        if (hasThumb) {
            setContentView(Layouts.activity_feed_detail);
            CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(Ids.collapsing_toolbar);
            collapsingToolbar.setTitle(groupName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getSharedElementEnterTransition().addListener(new DetailEnterTransitionListener(this));
                getWindow().getSharedElementReturnTransition().addListener(new DetailReturnTransitionListener(this));
            }
        } else {
            setContentView(Layouts.activity_feed_detail_no_thumb);
        }

        final Toolbar toolbar = (Toolbar) findViewById(Ids.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        backdrop = (ImageView) findViewById(Ids.backdrop);

        favouriteButton = (FloatingActionButton) findViewById(Ids.favourite);
        // The layout's tint must be read before it is overwritten, because loadFeed later restores
        // it for favourites.
        defaultTint = favouriteButton.getBackgroundTintList();

        favouriteTint = new ColorStateList(new int[][] { new int[0] }, new int[] { ContextCompat.getColor(this, Colors.favourite_default_bg) });
        favouriteButton.setBackgroundTintList(favouriteTint);
        favouriteButton.setOnClickListener(new DetailFavouriteClickListener(this));

        webView = (WebView) findViewById(Ids.web);
        webView.setWebViewClient(new DetailWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        // A scale of 0 lets the WebView choose its default initial zoom.
        webView.setInitialScale(0);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Starts DetailLoadRunnable on a new thread only after all views and listeners are set up.
        new Thread(new DetailLoadRunnable(this)).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before it is destroyed; then the shared HTTP
        // client cancels requests tied to this activity.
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
        // The toolbar's up arrow behaves like Back, so it sets the same result and transition.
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
