/*
 * Exercises the news rules directly, without screens. FeedLoader parses RSS into rows, dropping
 * duplicate, linkless and already-stored items and choosing an image for each. The content
 * provider passes LIMIT and OFFSET through the sort order and addresses single rows by numeric id.
 * FeedHttpClient cancels requests by group tag or by the context they were started from. Each test
 * reads the results through the provider via NewsTestBase.column.
 */
package com.gn.codebase.droidnews;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import unnamed.FeedHttpClient;
import unnamed.FeedItem;
import unnamed.FeedLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest extends NewsTestBase {

    @Test
    public void feedItemsTakeTheirImageFromEnclosureMediaOrDescriptionAndKnownLinksAreSkipped() {
        // A link that is already stored, marked favourite, which the feed below repeats.
        insertItem(techUrl, "Known", "http://news.test/known", 5L, 1, null);
        // The items cover, in order: an enclosure image with a relative URL, a media:content
        // image, an image in the description with an empty src and a data-original, no image at
        // all, a repeated link, a missing link, and the link already stored.
        String xml = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + "<item><title>A</title><link>http://news.test/a</link><enclosure url=\"/img/a.jpg\" type=\"image/jpeg\"/>"
                + "<pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate></item>"
                + "<item><title>B</title><link>http://news.test/b</link><media:content url=\"http://img.test/b.jpg\"/></item>"
                + "<item><title>C</title><link>http://news.test/c</link>"
                + "<description><![CDATA[<img src=\"\" data-original=\"http://img.test/c.jpg\">]]></description></item>"
                + "<item><title>D</title><link>http://news.test/d</link><description>no picture</description></item>"
                + "<item><title>A again</title><link>http://news.test/a</link></item>"
                + "<item><title>No link</title></item>"
                + "<item><title>Known</title><link>http://news.test/known</link></item>"
                + "</channel></rss>";
        // Taken in seconds, so it can be compared with the timestamp given to the undated item.
        long before = System.currentTimeMillis() / 1000L;
        List<FeedItem> added = new FeedLoader(app).saveFeedList(techUrl, xml);

        List<String> titles = new ArrayList<>();
        for (FeedItem item : added) {
            titles.add(item.getTitle());
        }
        // Only the four new items with a unique link come back, in feed order. "A again", "No
        // link" and "Known" are dropped.
        assertEquals(Arrays.asList("A", "B", "C", "D"), titles);
        // The relative enclosure path resolves against the group URL's host, not against the
        // item's link on news.test.
        assertEquals(url("/img/a.jpg"), added.get(0).getImage());
        assertEquals("http://img.test/b.jpg", added.get(1).getImage());
        // The data-original value is used because the src is empty.
        assertEquals("http://img.test/c.jpg", added.get(2).getImage());
        assertNull(added.get(3).getImage());
        // The pubDate is parsed to epoch seconds.
        assertEquals(1704189600L, added.get(0).getTimestamp());
        assertTrue("an undated item counts as new now", added.get(1).getTimestamp() >= before);

        assertEquals(Arrays.asList("http://news.test/a"), column("link", "title=?", "A"));
        // The known row keeps favourite 1, so the repeated item did not overwrite it.
        assertEquals(Collections.singletonList("1"), column("favourite", "link=?", "http://news.test/known"));
        // Five rows: the four new items plus the one inserted first.
        assertEquals(5, column("_id", "feed_group=?", techUrl).size());
        // Full descriptions stay null until each item's page is fetched.
        assertEquals(Arrays.asList(null, null, null, null, null), column("full_description", "feed_group=?", techUrl));

        // A page that is not a feed is no result, and stores nothing.
        assertNull(new FeedLoader(app).saveFeedList(techUrl, "<html><body><p>Not found</p></body></html>"));
        assertEquals(5, column("_id", null).size());
        assertNull("content for an unknown link is not stored", new FeedLoader(app).saveFeedContent("http://news.test/x", "<p>x</p>"));
    }

    @Test
    public void providerPassesLimitAndOffsetThroughAndAddressesOneRowById() {
        for (int i = 1; i <= 5; i++) {
            // Items 1 to 5 get timestamps 1 to 5, and i % 2 makes items 1, 3 and 5 favourites.
            insertItem(techUrl, "Item " + i, "http://news.test/" + i, i, i % 2, null);
        }
        // DESC orders 5, 4, 3, 2, 1. OFFSET 2 skips 5 and 4, and LIMIT 2 keeps 3 and 2.
        Cursor page = app.getContentResolver().query(FEED, new String[] { "title" }, "feed_group=?",
                new String[] { techUrl }, "timestamp DESC LIMIT 2 OFFSET 2");
        List<String> titles = new ArrayList<>();
        while (page.moveToNext()) {
            titles.add(page.getString(0));
        }
        page.close();
        assertEquals(Arrays.asList("Item 3", "Item 2"), titles);

        long id = Long.parseLong(column("_id", "title=?", "Item 4").get(0));
        Uri row = Uri.withAppendedPath(FEED, String.valueOf(id));
        // On a row URI the id and the selection both apply. Item 4 has favourite 4 % 2 = 0, so it
        // matches here and not in the next query.
        Cursor one = app.getContentResolver().query(row, new String[] { "title" }, "favourite=?", new String[] { "0" }, null);
        assertTrue(one.moveToFirst());
        assertEquals("Item 4", one.getString(0));
        one.close();
        Cursor none = app.getContentResolver().query(row, new String[] { "title" }, "favourite=?", new String[] { "1" }, null);
        assertEquals(0, none.getCount());
        none.close();

        ContentValues cv = new ContentValues();
        cv.put("favourite", 1);
        // An update through the row URI changes exactly that one row.
        assertEquals(1, app.getContentResolver().update(row, cv, null, null));
        // The favourites are now 5, 4, 3 and 1, in timestamp DESC order.
        assertEquals(Arrays.asList("Item 5", "Item 4", "Item 3", "Item 1"), column("title", "favourite=?", "1"));

        try {
            // A path segment that is not a number makes the provider throw
            // IllegalArgumentException.
            app.getContentResolver().query(Uri.withAppendedPath(FEED, "x"), null, null, null, null);
            fail("a non-numeric row is no URI of the provider");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cancelledRequestsReportNothingWhileOthersDo() throws Exception {
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // Paths starting with /slow get their body 300 ms late, which leaves time to
                // cancel them.
                return new MockResponse().setBody("body of " + request.getPath())
                        .setBodyDelay(request.getPath().startsWith("/slow") ? 300 : 0, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        });
        // Synchronized because callbacks may arrive from HTTP threads while the test thread reads.
        final List<String> reported = Collections.synchronizedList(new ArrayList<String>());
        FeedHttpClient.Callback callback = new FeedHttpClient.Callback() {
            @Override
            public void onResponse(String url, String body) {
                reported.add(body);
            }

            @Override
            public void onFailure(String url) {
                reported.add("failed " + url);
            }
        };
        FeedHttpClient client = new FeedHttpClient();
        client.loadFeedContent("group-a", url("/slow-a"), callback);
        client.loadFeedList(app, url("/slow-b"), callback);
        client.loadFeedContent("group-c", url("/c"), callback);
        // Cancelling the group-a tag drops only the slow-a content fetch.
        client.cancel("group-a");
        // A list fetch is the group's, not the screen's: a screen's cancel leaves it.
        client.cancelRequests(app);
        // Sleeping longer than the 300 ms body delay means any request left uncancelled has had
        // time to report.
        Thread.sleep(600);
        await(() -> reported.size() >= 2);
        // Exactly two reports: /c and /slow-b. The cancelled fetch reported neither a body nor a
        // failure.
        assertEquals(2, reported.size());
        assertTrue(reported.containsAll(Arrays.asList("body of /c", "body of /slow-b")));

        client.loadFeedContent("group-d", url("/slow-d"), callback);
        // cancelAll drops the pending slow-d fetch.
        client.cancelAll();
        Thread.sleep(600);
        // The main looper is idled in case callbacks are posted to it; the count must still be
        // two.
        org.robolectric.Shadows.shadowOf(app.getMainLooper()).idle();
        assertEquals(2, reported.size());
    }
}
