package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The one schedule of the background feed updates: an inexact hourly alarm that sends
 * FeedUpdateNotifier its broadcast. start and stop build the same PendingIntent, so stop cancels
 * what start (or FeedUpdateNotifier.schedule) set, and a second start replaces the first.
 */
public class AutoFeedScheduler {
    private final Context context;
    private final AlarmManager alarmManager;

    public AutoFeedScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void start() {
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent());
    }

    public void stop() {
        alarmManager.cancel(pendingIntent());
    }

    private PendingIntent pendingIntent() {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, FeedUpdateNotifier.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
