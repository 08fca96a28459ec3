/*
 * Formats install timestamps and durations into localized strings taken from string resources.
 */
package com.gn.codebase.util;

import android.content.Context;

import com.gn.codebase.SearchResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	private static final SimpleDateFormat INSTALL_TIME_FORMAT =
			new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

	/**
	 * timestamp is in milliseconds since the epoch; a new formatter is built per call, using the
	 * resource pattern and the default locale.
	 */
	public static String formatInstallTime(Context context, long timestamp) {
		SimpleDateFormat dateFormat =
				new SimpleDateFormat(context.getString(SearchResources.SearchStrings.time_format_install_time));
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * Splits seconds into hours, minutes and seconds. For example, 3725 gives 1 h, leaving 125,
	 * then 2 min and 5 s, shown with the hours string. An input of 125 uses the minutes string
	 * with 2 and 5, and 0 or negative input falls through to the seconds string.
	 */
	public static String formatDuration(Context context, long seconds) {
		StringBuilder str = new StringBuilder();

		long hours = 0;
		long mins = 0;
		if (seconds >= 60L * 60L) {
			hours = seconds / (60L * 60L);
			seconds -= (hours * 60L * 60L);
		}
		if (seconds >= 60L) {
			mins = seconds / (60L);
			seconds -= (mins * 60L);
		}
		if (hours > 0L) {
			str.append(context.getString(SearchResources.SearchStrings.battery_history_hours,
					hours, mins, seconds));
		} else if (mins > 0L) {
			str.append(context.getString(SearchResources.SearchStrings.battery_history_minutes,
					mins, seconds));
		} else {
			str.append(context.getString(SearchResources.SearchStrings.battery_history_seconds,
					seconds));
		}

		return str.toString();
	}
}
