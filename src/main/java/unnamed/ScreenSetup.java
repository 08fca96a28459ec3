package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Done when a screen opens: the notification that led to it (by id) is cleared.
 */
public class ScreenSetup {
    public static void apply(Activity activity, int notificationId) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }
}
