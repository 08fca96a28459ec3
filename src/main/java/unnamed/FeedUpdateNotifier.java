package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.activity.FeedListActivity;

import java.util.ArrayList;

/**
 * The background feed update. schedule() sets the periodic alarm (AutoFeedScheduler); each alarm
 * brings the broadcast here, which fetches every group and stores its new items. A group with new
 * items is told of in notification 1005, which opens that group's list, unless a feed list is on
 * screen already (the activity tracker holds it while it is resumed).
 */
public class FeedUpdateNotifier extends BroadcastReceiver {
    private Context context;

    public FeedUpdateNotifier() {
    }

    public FeedUpdateNotifier(Context context) {
        this.context = context;
    }

    public void schedule() {
        new AutoFeedScheduler(context).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final FeedLoader feedLoader = new FeedLoader(appContext);
        FeedHttpClient httpClient = (FeedHttpClient) ServiceLocator.instance.getService("HTTP_CLIENT");
        for (final String groupUrl : FeedSources.GROUP_URLS) {
            httpClient.loadFeedList(appContext, groupUrl, new FeedHttpClient.Callback() {
                @Override
                public void onResponse(String url, String body) {
                    ArrayList<FeedItem> added = feedLoader.saveFeedList(groupUrl, body);
                    if (added != null && !added.isEmpty() && ServiceLocator.instance.getActivityTracker().isEmpty()) {
                        notifyNewItems(appContext, groupUrl, added.size());
                    }
                }

                @Override
                public void onFailure(String url) {
                }
            });
        }
    }

    private static void notifyNewItems(Context context, String groupUrl, int count) {
        Intent intent = new Intent(context, FeedListActivity.class);
        intent.putExtra("EXTRA_KEY_GROUP_URL", groupUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_menu_notification_enable)
                .setContentTitle(FeedSources.GROUP_NAMES.get(groupUrl))
                .setContentText(context.getResources().getQuantityString(R.plurals.news_notification_new_items, count, count))
                .setContentIntent(PendingIntent.getActivity(context, 1005, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One id for every group: the newest news replaces the last; the feed list clears it.
        manager.notify(1005, builder.build());
    }
}
