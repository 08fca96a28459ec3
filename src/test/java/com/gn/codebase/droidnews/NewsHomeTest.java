/*
 * Tests the news home screen, DroidNewsActivity, against the feeds served by NewsTestBase. Opening
 * the home fetches every group and fills the tile grid; a tile click then starts FeedListActivity
 * for that group. The menu toggle turns on or off both the preference and the alarm that starts
 * FeedUpdateNotifier. A notifier run that finds new items posts a notification, unless that
 * group's list is in front. Fetches only take effect once await runs the queued service intents.
 */
package com.gn.codebase.droidnews;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidnews.activity.DisclaimerActivity;
import com.gn.codebase.droidnews.activity.FeedListActivity;
import com.gn.droidoptimizer.activity.tool.DroidNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.FeedGroup;
import unnamed.FeedGroupAdapter;
import unnamed.FeedUpdateNotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsHomeTest extends NewsTestBase {

    /**
     * Searches the adapter's groups by display name in a linear pass and returns null when no
     * group has that name.
     */
    private static FeedGroup group(RecyclerView grid, String name) {
        for (FeedGroup group : ((FeedGroupAdapter) grid.getAdapter()).getGroups()) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    @Test
    public void homeFetchesAndListsTheGroupsAndATileOpensItsList() throws Exception {
        DroidNewsActivity activity = Robolectric.buildActivity(DroidNewsActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);

        // The first show fetches every group; the Tech tile then previews its newest item.
        await(() -> grid.getAdapter() != null && url("/article1").equals(group(grid, "Tech").getPreview().getLink()));
        List<String> names = new ArrayList<>();
        for (FeedGroup group : ((FeedGroupAdapter) grid.getAdapter()).getGroups()) {
            names.add(group.getName());
        }
        // Three groups: the two passed to FeedSources.init, plus the favourites group named there.
        assertEquals(3, names.size());
        assertTrue(names.containsAll(java.util.Arrays.asList("Tech", "Gone", "Favourites")));
        // Gone's fetch gets a 404 and Favourites has no rows, so neither tile has a preview link.
        assertNull(group(grid, "Gone").getPreview().getLink());
        assertNull(group(grid, "Favourites").getPreview().getLink());

        int position = ((FeedGroupAdapter) grid.getAdapter()).getGroups().indexOf(group(grid, "Tech"));
        // Clicks the real item view at the Tech group's adapter position, so the grid's own click
        // handling builds the intent.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(techUrl, next.getStringExtra("EXTRA_KEY_GROUP_URL"));

        // The list takes its title from the group.
        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, next).setup().get();
        assertEquals("Tech", list.getTitle().toString());
    }

    @Test
    public void toggleCancelsAndSetsTheScheduleAndAFetchWithNewItemsNotifies() throws Exception {
        DroidNewsActivity activity = Robolectric.buildActivity(DroidNewsActivity.class).setup().get();
        // Idling lets the home queue its fetch intents.
        shadowOf(app.getMainLooper()).idle();
        // The home's own fetches are dropped here, so the scheduled fetch finds the items new.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals("the home schedules the updates while the setting is on", 1, alarms.getScheduledAlarms().size());

        // The first click turns the setting off. That cancels the alarm and shows a message.
        shadowOf(activity).clickMenuItem(R.id.menu_feed_notification);
        shadowOf(app.getMainLooper()).idle();
        assertFalse(ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_FEED_NEED_NOTIFICATION", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Background updates off"));

        // A second click turns the setting back on and schedules exactly one alarm again.
        shadowOf(activity).clickMenuItem(R.id.menu_feed_notification);
        shadowOf(app.getMainLooper()).idle();
        assertTrue(ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_FEED_NEED_NOTIFICATION", false));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The alarm's PendingIntent targets FeedUpdateNotifier. Calling onReceive with its saved
        // intent stands in for the alarm firing.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(FeedUpdateNotifier.class.getName(), fired.getComponent().getClassName());
        new FeedUpdateNotifier().onReceive(app, fired);

        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Both Tech items are new to the empty table, so the fetch posts a notification under id
        // 1005.
        await(() -> notifications.getNotification(1005) != null);
        assertEquals(2, column("_id", "feed_group=?", techUrl).size());
        // The notification's content intent opens the Tech group's list.
        Intent open = shadowOf(notifications.getNotification(1005).contentIntent).getSavedIntent();
        assertEquals(techUrl, open.getStringExtra("EXTRA_KEY_GROUP_URL"));

        // Opening the list clears the notification; while it is in front, news does not notify.
        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, open).setup().get();
        // Building that list activity cancelled the notification.
        assertNull(notifications.getNotification(1005));
        insertItem(techUrl, "Old", url("/article9"), 1L, 0, "x");
        // This dispatcher replaces the base one for every path. It serves the Tech feed with
        // /article3 in place of /article1, so the next fetch meets exactly one unknown link.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new okhttp3.mockwebserver.MockResponse().setBody(techFeed().replace("/article1", "/article3"));
            }
        });
        new FeedUpdateNotifier().onReceive(app, fired);
        // The new row is stored, yet no notification appears, because the Tech list is in front.
        await(() -> column("_id", "link=?", url("/article3")).size() == 1);
        assertNull(notifications.getNotification(1005));
        assertNotNull(list);
    }

    @Test
    public void disclaimerOpensFromTheMenu() {
        DroidNewsActivity activity = Robolectric.buildActivity(DroidNewsActivity.class).setup().get();
        // The menu item starts DisclaimerActivity, and its title is checked once it is built.
        shadowOf(activity).clickMenuItem(R.id.menu_disclaimer);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, next).setup().get();
        assertEquals("Disclaimer", disclaimer.getTitle().toString());
    }
}
