package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Formats an item's time (seconds since the epoch) as date and time in the user's locale.
 */
public class TimeFormatter {
    public static String format(Context context, long seconds) {
        return DateUtils.formatDateTime(context, seconds * 1000L,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
