/*
 * Covers the news reader's article screens and favourites list on items inserted through the base
 * class's insertItem, whose fifth argument is the stored favourite flag and sixth the stored
 * article HTML, null meaning not yet fetched. Tests open FeedListActivity for a group url, or
 * "favourite" for the favourites view, and follow a row's click to the recorded intent, which they
 * use to build FeedDetailNativeActivity or FeedDetailWebActivity themselves. Checks read the HTML
 * given to the WebView, the favourite column of stored rows, and the result code each detail
 * screen sets on back, which the list uses to drop rows left unfavourited.
 */
package com.gn.codebase.droidnews;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.webkit.WebView;

import com.gn.codebase.adapter.CursorAdapterBase;
import com.gn.codebase.droidnews.activity.FeedDetailNativeActivity;
import com.gn.codebase.droidnews.activity.FeedDetailWebActivity;
import com.gn.codebase.droidnews.activity.FeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends NewsTestBase {

    /**
     * The group url extra picks which items the list shows; "favourite" selects the favourites
     * view.
     */
    private FeedListActivity open(String groupUrl) {
        Intent intent = new Intent(app, FeedListActivity.class).putExtra("EXTRA_KEY_GROUP_URL", groupUrl);
        return Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
    }

    private static String id(String link) {
        return link.substring(link.lastIndexOf('/'));
    }

    @Test
    public void itemOpensItsFetchedContentAndFavouritingPutsItOnTheFavourites() throws Exception {
        // With null content the list has to fetch the article page before the row can open
        // natively.
        final long id = insertItem(techUrl, "Newest story", url("/article1"), 1704189600L, 0, null);
        FeedListActivity activity = open(techUrl);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_list);
        // The list asks for the item's page; once stored, the row opens the stored article.
        await(() -> {
            Cursor shown = ((CursorAdapterBase) list.getAdapter()).getCursor();
            // Polls the cursor itself, since the row count stays 1 while full_description is being
            // filled in.
            return shown != null && shown.moveToFirst() && shown.getString(shown.getColumnIndex("full_description")) != null;
        });
        // Advances the main looper by 100 ms so delayed tasks after the store run before the row
        // is clicked.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDetailNativeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("EXTRA_KEY_HAS_THUMB", false));

        ActivityController<FeedDetailNativeActivity> detail = Robolectric.buildActivity(FeedDetailNativeActivity.class, open).setup();
        final WebView web = (WebView) detail.get().findViewById(R.id.web);
        // The HTML is built after start-up, so the test waits for the WebView's last
        // loadDataWithBaseURL call.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals(url("/article1"), page.baseUrl);
        // The title is wrapped in an h1 with a fixed text colour ahead of the fetched text.
        assertTrue(page.data.contains("<h1><font color=\"#212121\">Newest story</font></h1>"));
        assertTrue(page.data.contains("Full text of /article1"));
        // The lazy image is shown from its data-original address.
        assertTrue(page.data.contains("src=\"" + url("/img/lazy.png") + "\""));

        FloatingActionButton favourite = (FloatingActionButton) detail.get().findViewById(R.id.favourite);
        favourite.performClick();
        // The row's stored flag, looked up by _id, turns to "1".
        await(() -> column("favourite", "_id=?", String.valueOf(id)).equals(Collections.singletonList("1")));
        detail.get().onBackPressed();
        // Leaving a favourited article reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());

        FeedListActivity favourites = open("favourite");
        // The favourites view takes the title Favourites instead of a feed's name.
        assertEquals("Favourites", favourites.getTitle().toString());
        final RecyclerView favouriteList = (RecyclerView) favourites.findViewById(R.id.feed_list);
        await(() -> favouriteList.getAdapter().getItemCount() == 1);
        assertTrue(texts(favouriteList).contains("Newest story"));
    }

    @Test
    public void aStoredFavouriteOpensWithItsTintAndAnUnsizedImageWithAQueryFitsThePage() throws Exception {
        // The query part has parentheses and a plus; the check below expects the address back
        // unchanged, with width="100%" added before src for an image without a size.
        String image = url("/img/photo.png?w=(1)+2");
        long id = insertItem(techUrl, "Saved story", url("/article7"), 10L, 1, "<p>Saved</p><img src=\"" + image + "\">");
        // EXTRA_KEY_DB_ID is passed as an int, so the long row id is narrowed.
        Intent intent = new Intent(app, FeedDetailNativeActivity.class).putExtra("EXTRA_KEY_DB_ID", (int) id)
                .putExtra("EXTRA_KEY_URL", url("/article7")).putExtra("EXTRA_KEY_TITLE", "Saved story");
        ActivityController<FeedDetailNativeActivity> detail = Robolectric.buildActivity(FeedDetailNativeActivity.class, intent).setup();
        final WebView web = (WebView) detail.get().findViewById(R.id.web);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("width=\"100%\" src=\"" + image + "\""));
        FloatingActionButton favourite = (FloatingActionButton) detail.get().findViewById(R.id.favourite);
        // A favourite keeps the layout's tint, not the grey of an item not yet kept.
        assertNotEquals(app.getResources().getColor(R.color.favourite_default_bg), favourite.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void webArticleShowsThePageAndStoresTheFavourite() throws Exception {
        long id = insertItem(techUrl, "Plain story", url("/article5"), 10L, 1, null);
        Intent intent = new Intent(app, FeedDetailWebActivity.class).putExtra("EXTRA_KEY_DB_ID", (int) id)
                .putExtra("EXTRA_KEY_URL", url("/article5")).putExtra("EXTRA_KEY_TITLE", "Plain story");
        FeedDetailWebActivity detail = Robolectric.buildActivity(FeedDetailWebActivity.class, intent).setup().get();
        // The web variant loads the article link itself rather than stored HTML.
        assertEquals(url("/article5"), shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());

        // The stored flag (1) wins over the intent's default; a click clears it.
        detail.findViewById(R.id.favourite).performClick();
        await(() -> column("favourite", "_id=?", String.valueOf(id)).equals(Collections.singletonList("0")));
        detail.onBackPressed();
        // Leaving unfavourited reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    @Test
    public void favouritesPageByTenAndLeaveOnSwipeOrUnfavouriteInTheArticle() throws Exception {
        // Twelve favourites with times 101 to 112 and one non-favourite at 999; only the
        // favourites show, newest first.
        for (int i = 1; i <= 12; i++) {
            insertItem(techUrl, "Fav " + i, url("/article" + i), 100L + i, 1, "<p>Kept " + i + "</p>");
        }
        insertItem(techUrl, "Not a favourite", url("/article99"), 999L, 0, "<p>x</p>");
        FeedListActivity activity = open("favourite");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_list);
        // The first page holds ten rows, and Fav 12, the newest, is on it.
        await(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(texts(list).contains("Fav 12"));
        assertFalse(texts(list).contains("Not a favourite"));
        // Scrolling far past the end loads the next page, bringing the total to 12.
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 12);

        // A swipe unfavourites the row.
        list.scrollToPosition(0);
        shadowOf(app.getMainLooper()).idle();
        ItemTouchHelper.Callback swipe = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                // The swipe callback is read from ItemTouchHelper's private mCallback so the swipe
                // can be fired without a touch gesture.
                swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        shadowOf(app.getMainLooper()).idle();
        // Row 0 was Fav 12; the swipe removes it from the list and clears its stored flag.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(Collections.singletonList("0"), column("favourite", "link=?", url("/article12")));

        // An article left unfavourited (a result other than OK) drops its row too.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDetailNativeActivity.class.getName(), detail.getComponent().getClassName());
        // With Fav 12 gone, Fav 11 heads the list.
        assertEquals("Fav 11", detail.getStringExtra("EXTRA_KEY_TITLE"));
        shadowOf(activity).receiveResult(detail, Activity.RESULT_CANCELED, null);
        shadowOf(app.getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(texts(list).contains("Fav 11"));
        // Only the returned row goes: Fav 10, still shown, keeps its stored flag of 1.
        assertEquals(Arrays.asList("1"), column("favourite", "link=?", url("/article10")));
    }
}
