/*
 * Drives the feed list screen against the local feed server that NewsTestBase starts. Each test
 * opens FeedListActivity for a group URL, then pulls to refresh or scrolls, and checks both the
 * RecyclerView and the provider rows read back through column. A refresh only queues a FeedService
 * intent, and that intent runs when await turns the looper and calls runStartedServices. For that
 * reason every check that follows a pull waits in await instead of asserting at once.
 */
package com.gn.codebase.droidnews;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.gn.codebase.droidnews.activity.FeedListActivity;
import com.gn.codebase.droidnews.service.FeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest extends NewsTestBase {

    /**
     * The group URL travels under the same literal extra key the home screen puts on its tile
     * intent. setup() takes the activity through create, start and resume, so its views exist
     * before the test looks them up.
     */
    private FeedListActivity open(String groupUrl) {
        Intent intent = new Intent(app, FeedListActivity.class).putExtra("EXTRA_KEY_GROUP_URL", groupUrl);
        return Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
    }

    // Pulls the list down as a user would: the layout's refresh listener runs.
    private static SwipeRefreshLayout pull(FeedListActivity activity) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_view);
        refresh.setRefreshing(true);
        // The listener field is read by reflection because the layout has no getter for it.
        // setRefreshing(true) first leaves the spinner in the state a real pull would, so later
        // isRefreshing checks show that the screen itself turned it off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    @Test
    public void refreshStoresTheGroupsFeedAndShowsItNewestFirst() throws Exception {
        FeedListActivity activity = open(techUrl);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_list);
        SwipeRefreshLayout refresh = pull(activity);

        // peekNextStartedService leaves the intent in the queue, so await can still hand it to
        // FeedService afterwards.
        Intent request = shadowOf(app).peekNextStartedService();
        assertEquals(techUrl, request.getStringExtra(FeedService.GROUP_URL_KEY));
        assertEquals(FeedService.FEED_LIST_TYPE, request.getStringExtra(FeedService.TYPE_KEY));

        // Two adapter items means the fetched feed was stored and read back. The spinner is
        // checked only after that point.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(refresh.isRefreshing());
        // column sorts by timestamp DESC, so the newest item comes first even though the feed
        // lists it second.
        assertEquals(Arrays.asList("Newest story", "Older story"), column("title", "feed_group=?", techUrl));
        assertEquals(Arrays.asList(url("/article1"), url("/article2")), column("link", "feed_group=?", techUrl));
        // Timestamps are stored as seconds. The two values are 86400 apart, one day, just as the
        // two pubDates are.
        assertEquals(Arrays.asList("1704189600", "1704103200"), column("timestamp", "feed_group=?", techUrl));
        assertEquals(Arrays.asList("0", "0"), column("favourite", "feed_group=?", techUrl));
        // Both descriptions show as plain words, although one arrived as CDATA and the other as
        // escaped HTML.
        assertTrue(texts(list).containsAll(Arrays.asList("Newest story", "First story", "Older story", "Second story")));

        // Each item's page is fetched in turn: its article (not the page around it) is stored,
        // and an item without an image takes the article's (a lazy one here).
        await(() -> !column("full_description", "full_description IS NOT NULL").isEmpty()
                && column("full_description", "full_description IS NOT NULL").size() == 2);
        // Each link is stored once, so index 0 is that link's only row.
        String article = column("full_description", "link=?", url("/article1")).get(0);
        assertTrue(article.contains("Full text of /article1"));
        assertFalse(article.contains("Site menu"));
        assertEquals(url("/img/lazy.png"), column("image", "link=?", url("/article1")).get(0));

        // A second refresh stores nothing twice.
        pull(activity);
        await(() -> !refresh.isRefreshing());
        // A null selection counts every row, so two rows show that the refetch of the same two
        // links added no duplicates.
        assertEquals(2, column("_id", null).size());
    }

    @Test
    public void failedFetchShowsTheNoFeedMessage() throws Exception {
        // The server answers 404 for goneUrl, so this fetch fails.
        FeedListActivity activity = open(goneUrl);
        final SwipeRefreshLayout refresh = pull(activity);
        await(() -> texts(activity.getWindow().getDecorView()).contains("No news to show"));
        assertFalse(refresh.isRefreshing());
        assertTrue(column("_id", null).isEmpty());
    }

    @Test
    public void listShowsTenAPageAndMoreOnScroll() throws Exception {
        // Fifteen stories get timestamps 1001 to 1015, so Story 15 is the newest. One row in
        // another group checks that the list filters by group.
        for (int i = 1; i <= 15; i++) {
            insertItem(techUrl, "Story " + i, url("/article" + i), 1000L + i, 0, "<p>stored</p>");
        }
        insertItem(goneUrl, "Other group", url("/other"), 5000L, 0, "<p>stored</p>");
        FeedListActivity activity = open(techUrl);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_list);
        // The first page holds ten rows, the newest ten, which is why Story 15 is among them.
        await(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(texts(list).contains("Story 15"));

        // Scrolling far past the end asks for the next page, which holds the remaining five rows.
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 15);
        list.scrollBy(0, 100000);
        // No await here, because the expected outcome is that nothing changes: a further scroll
        // finds no more rows.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(15, list.getAdapter().getItemCount());
    }
}
