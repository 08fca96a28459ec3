/*
 * Runs before and after each news test to give every test a fresh server, group setup and
 * provider. It also supplies the helpers the tests share. await is the one way tests move time
 * forward, and column, insertItem and texts read or seed state through the provider and the view
 * tree.
 */
package com.gn.codebase.droidnews;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.droidnews.service.FeedService;
import com.gn.droidoptimizer.model.DroidNewsContentProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.FeedSources;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Serves the news part's feeds and pages from a local MockWebServer, points the groups at it
 * ("Tech" serves a two-item feed, "Gone" answers 404), registers the provider, and runs what the
 * screens start: FeedService requests run as a service would, while the main looper turns.
 */
public abstract class NewsTestBase {
    /**
     * The authority matches the one the provider is registered under in startServer.
     */
    protected static final Uri FEED = Uri.parse("content://com.gn.droidnews.provider/feed_info");

    protected MockWebServer server;
    protected Application app;
    protected String techUrl;
    protected String goneUrl;
    /**
     * Created on first use and reused for every intent a test starts, so one FeedService handles a
     * whole test.
     */
    private ServiceController<FeedService> service;
    /**
     * Incremented before each startCommand, so the ids run 1, 2, 3 and so on within a test.
     */
    private int startId;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        // /tech.xml returns the feed with an RSS content type. Any /article path returns a page
        // whose article sits beside a nav menu and carries a lazy image. Every other path,
        // /gone.xml included, gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/tech.xml")) {
                    return new MockResponse().setBody(techFeed()).setHeader("Content-Type", "application/rss+xml; charset=UTF-8");
                }
                if (path.startsWith("/article")) {
                    return new MockResponse().setBody("<html><body><nav>Site menu</nav><article><p>Full text of "
                            + path + "</p><img src=\"\" data-original=\"/img/lazy.png\"></article></body></html>");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The URLs are built after start, so they carry the server's port.
        techUrl = url("/tech.xml");
        goneUrl = url("/gone.xml");
        FeedSources.init(new String[] { techUrl, goneUrl }, new String[] { "Tech", "Gone" }, "Favourites");
        // Registers the provider under the authority that FEED uses.
        Robolectric.setupContentProvider(DroidNewsContentProvider.class, "com.gn.droidnews.provider");
    }

    @After
    public void stopServer() throws Exception {
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // Fetches the screens started may still hold a connection; the server gives up on
            // them after a few seconds.
        }
    }

    /**
     * Gives an absolute URL on this test's server for the given path.
     */
    protected String url(String path) {
        return server.url(path).toString();
    }

    /**
     * The older item comes first, with a CDATA description, and the newer one second, with an
     * escaped HTML description. Their pubDates are one day apart.
     */
    protected String techFeed() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Tech</title>"
                + "<item><title>Older story</title><link>" + url("/article2") + "</link>"
                + "<description><![CDATA[<p>Second story</p>]]></description>"
                + "<pubDate>Mon, 01 Jan 2024 10:00:00 +0000</pubDate></item>"
                + "<item><title>Newest story</title><link>" + url("/article1") + "</link>"
                + "<description>&lt;p&gt;First story&lt;/p&gt;</description>"
                + "<pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate></item>"
                + "</channel></rss>";
    }

    /**
     * Turns the main looper and runs the services the app starts until the condition holds.
     */
    protected void await(Callable<Boolean> condition) throws Exception {
        // Polls for at most 10 seconds before failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The clock moves too, so layout passes and posted delays run.
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Screens start services from the main thread, so queued intents are run after each
            // looper turn.
            runStartedServices();
            if (condition.call()) {
                return;
            }
            // The sleep gives background HTTP threads time to make progress between checks.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected void runStartedServices() {
        Intent intent;
        // Runs every queued intent; getNextStartedService removes each one, so the loop ends when
        // the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(FeedService.class).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    protected long insertItem(String group, String title, String link, long timestamp, int favourite, String fullDescription) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("link", link);
        cv.put("feed_group", group);
        cv.put("timestamp", timestamp);
        cv.put("favourite", favourite);
        cv.put("full_description", fullDescription);
        // insert returns a URI whose last path segment is the new row's id.
        return Long.parseLong(app.getContentResolver().insert(FEED, cv).getLastPathSegment());
    }

    /**
     * Returns one column as strings in timestamp DESC order. A null selection means all rows, and
     * null cells come back as null entries.
     */
    protected List<String> column(String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(FEED, new String[] { column }, selection, args, "timestamp DESC");
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /**
     * Walks the tree depth-first in child order and collects the text of every TextView that is
     * shown.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
