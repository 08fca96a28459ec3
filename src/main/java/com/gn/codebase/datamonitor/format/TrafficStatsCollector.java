/*
 * Turns cumulative per-uid network byte counters from /proc into hourly usage rows per package,
 * stored through two content providers, and reads those rows back for reports. Each collect pass
 * refreshes the network type and reads counters from the xt_qtaguid stats file, or from
 * /proc/uid_stat when the check at construction failed. It then saves each changed uid under its
 * package name. A base-usage row per package keeps the last-seen counters, so each save writes
 * only the growth since the previous pass into the row for the given hour. Tethered traffic is
 * read from interface totals through a two-step phase kept in an instance field, and the
 * singleton's cached records, phase and network types persist between passes.
 */
package com.gn.codebase.datamonitor.format;

import android.app.AlarmManager;
import android.app.usage.NetworkStats;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.datamonitor.DataMonitorResources;
import com.gn.codebase.datamonitor.stats.DailyUsage;
import com.gn.codebase.datamonitor.stats.TrafficStats;
import com.gn.codebase.datamonitor.stats.TrafficStatsPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Only getInstance is synchronized; collect, recordUsage, removePackage and the readers all change
 * the shared maps and fields without locking.
 */
public class TrafficStatsCollector {

	/**
	 * Context from the first getInstance call; it supplies the content resolver, the package
	 * manager and the label strings.
	 */
	private Context context;
	private ConnectivityManager connectivityManager;
	/**
	 * Last-seen counters per uid, kept across passes so each read can tell which uids grew.
	 * recordUsage sets packageName on these same objects, which is what removePackage later
	 * matches on.
	 */
	private HashMap<Integer, TrafficStats> uidRecords;
	/**
	 * Rebuilt by every read and returned as its result, so a caller must finish with the map
	 * before the next read clears it.
	 */
	private HashMap<Integer, TrafficStats> changedRecords;
	/**
	 * Synthetic entries whose fixed package names are the keys of their rows in both tables:
	 * androidUsage sums uids 0 and 1000, mediaServerUsage copies uid 1013 and tetheringUsage holds
	 * interface totals.
	 */
	private TrafficStats androidUsage;
	private TrafficStats mediaServerUsage;
	private TrafficStats tetheringUsage;
	/**
	 * -1 means no usable network; otherwise the value is ConnectivityManager.TYPE_MOBILE or
	 * TYPE_WIFI. previousNetType holds the value from before the latest refreshNetworkType.
	 */
	private int currentNetType = -1;
	private int previousNetType = -1;
	/**
	 * Tethering step. 0 means no baseline has been taken yet and 1 means a baseline is recorded;
	 * only saveTetheringUsage changes it.
	 */
	private int phase = 0;
	private ArrayList<NetworkStats.Bucket> buckets = new ArrayList<NetworkStats.Bucket>();
	/**
	 * Decided once in the constructor and never rechecked.
	 */
	private boolean qtaguidAvailable;

	/**
	 * Projection for app-data rows: an rx/tx pair for each of the four fg/bg and mobile/wifi
	 * combinations, plus the hour timestamp and the time-zone offset.
	 */
	private static final String[] appDataColumns = { "_id",
			"mobile_tx_fg", "mobile_rx_fg",
			"mobile_tx_bg", "mobile_rx_bg",
			"wifi_tx_fg", "wifi_rx_fg",
			"wifi_tx_bg", "wifi_rx_bg",
			"timestamp", "timezone_offset" };

	/**
	 * Projection for base rows. These names must stay exactly equal, spelling included, to the
	 * keys the save methods put into ContentValues and read through getColumnIndex.
	 */
	private static final String[] baseColumns = { "_id",
			"base_moblie_rx_fg", "base_mobile_tx_fg",
			"base_moblie_rx_bg", "base_mobile_tx_bg",
			"base_wifi_rx_fg", "base_wifi_tx_fg",
			"base_wifi_rx_bg", "base_wifi_tx_bg",
			"package_name", "uid" };

	/**
	 * Both URIs are resolved when the class is initialised, so ServiceLocator.instance and its
	 * database URI map must exist before this class is first touched.
	 */
	static final String appDataUri = ServiceLocator.instance.getDatabaseUri()
			.get("CONTENT_URI_KEY_APP_DATA_USAGE");
	static final String baseUsageUri = ServiceLocator.instance
			.getDatabaseUri().get(
					"CONTENT_URI_KEY_APP_BASE_USAGE");

	private static TrafficStatsCollector instance;

	/**
	 * Creates the three synthetic entries with labels from resources and runs the qtaguid check
	 * once, which fixes the read and save methods recordUsage uses for the life of the instance.
	 */
	private TrafficStatsCollector(Context context) {
		super();
		this.context = context;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		uidRecords = new HashMap<Integer, TrafficStats>();
		changedRecords = new HashMap<Integer, TrafficStats>();
		androidUsage = new TrafficStats();
		androidUsage.packageName = "android";
		androidUsage.label = context
				.getString(DataMonitorResources.StringRes.android_os);
		mediaServerUsage = new TrafficStats();
		mediaServerUsage.packageName = "media_server";
		mediaServerUsage.label = context
				.getString(DataMonitorResources.StringRes.media_server);
		tetheringUsage = new TrafficStats();
		tetheringUsage.packageName = "tethering";
		tetheringUsage.label = context
				.getString(DataMonitorResources.StringRes.wifi_tethering);
		qtaguidAvailable = hasQtaguidStats();
	}

	/**
	 * Reads the single line of the uid's tcp_rcv or tcp_snd file and parses it as a long. Any
	 * failure, such as a vanished uid folder or text that is not a number, yields 0.
	 */
	private long readTcpBytes(int uid, boolean download) {
		long result = 0;
		try {
			RandomAccessFile reader = new RandomAccessFile(
					"/proc/uid_stat/" + uid + (download ? "/tcp_rcv" : "/tcp_snd"), "r");
			String line = reader.readLine();
			reader.close();
			result = Long.parseLong(line);
		} catch (Exception ioex) {
			return 0;
		}
		return result;
	}

	/**
	 * Reads interface totals for tethering. Returns null when the file is absent or reading fails.
	 * When the file exists but holds no matching interface line, it returns the freshly created
	 * object with nothing assigned.
	 */
	private TrafficStats readIfaceStats(int wifiTagCode) {
		TrafficStats stats = null;
		File file = new File("/proc/net/xt_qtaguid/iface_stat_all");
		if (file.exists()) {
			try {
				FileReader reader = new FileReader(file);
				BufferedReader buffer = new BufferedReader(reader);
				stats = new TrafficStats();
				String line = null;
				String line1 = null;
				String line2 = null;
				// Only the last swlan line and the last wlan line survive the loop. A name
				// starting with "swlan" never starts with "wlan", so the two never overwrite each
				// other.
				while ((line = buffer.readLine()) != null) {
					String[] list = line.split("\\s+");
					String iface = list[0];
					if (iface.startsWith("swlan")) {
						line1 = line;
					} else if (iface.startsWith("wlan")) {
						line2 = line;
					}
				}
				// An swlan line takes precedence, and its received total is fields 2 plus 6 and
				// its sent total fields 4 plus 8. A lone wlan line uses only fields 6 and 8.
				if (line1 != null) {
					String[] list = line1.split("\\s+");
					long rcv = Long.parseLong(list[2]);
					rcv += Long.parseLong(list[6]);
					long snd = Long.parseLong(list[4]);
					snd += Long.parseLong(list[8]);
					// The tag codes are the values collect passes in: 1 is
					// ConnectivityManager.TYPE_WIFI and fills the background slots, and 0 is
					// TYPE_MOBILE and fills the wifi slots. These are the slots
					// saveBackgroundUsage reads for each type. Any other code, such as -1, assigns
					// nothing.
					if (wifiTagCode == 1) {
						if (rcv > stats.backgroundRxBytes
								|| snd > stats.backgroundTxBytes) {
							stats.backgroundRxBytes = rcv;
							stats.backgroundTxBytes = snd;
						}
					} else {
						if (wifiTagCode == 0) {
							if (rcv > stats.wifiRxBytes
									|| snd > stats.wifiTxBytes) {
								stats.wifiRxBytes = rcv;
								stats.wifiTxBytes = snd;
							}
						}
					}
				} else if (line2 != null) {
					String[] list = line2.split("\\s+");
					long rcv = Long.parseLong(list[6]);
					long snd = Long.parseLong(list[8]);
					if (wifiTagCode == 0) {
						if (rcv > stats.wifiRxBytes || snd > stats.wifiTxBytes) {
							stats.wifiRxBytes = rcv;
							stats.wifiTxBytes = snd;
						}
					}
				}
				reader.close();
				buffer.close();
			} catch (IOException ioex) {
				return null;
			}
		}
		return stats;
	}

	/**
	 * Lazy process-wide instance. A context passed after the first call is ignored.
	 */
	public static synchronized TrafficStatsCollector getInstance(Context context) {
		if (instance == null) {
			instance = new TrafficStatsCollector(context);
		}
		return instance;
	}

	/**
	 * Records one uid's four rx/tx pairs. It first compares them with, then replaces, the
	 * package's base row, and then writes the growth into the app-data row for the timestamp's
	 * hour. Phase 0 with no base row only stores the baseline. Any other phase counts the whole
	 * counters, because the base locals stay 0.
	 */
	private void saveAppUsage(int uid, TrafficStats usage, long timestamp, int phase) {
		boolean usageChanged = false;
		long prevRxFg = 0, prevTxFg = 0, prevRxBg = 0, prevTxBg = 0, prevRxWifi = 0, prevTxWifi = 0, prevRxBgWifi = 0, prevTxBgWifi = 0;
		long baseRxFg = 0, baseTxFg = 0, baseRxBg = 0, baseTxBg = 0, baseRxWifi = 0, baseTxWifi = 0, baseRxBgWifi = 0, baseTxBgWifi = 0;
		// The base row is looked up by package name rather than uid, so a package keeps one base
		// row even if its uid changes.
		Cursor cursor = context.getContentResolver().query(Uri.parse(baseUsageUri),
				baseColumns, "package_name=?", new String[] { usage.packageName }, null);
		if (cursor == null || cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("package_name", usage.packageName);
			// Slot mapping used throughout: mobile pair to the mobile fg columns, wifi pair to
			// mobile bg, roaming pair to wifi fg, background pair to wifi bg. getUsageList reads
			// them back with the same mapping.
			values.put("base_moblie_rx_fg", usage.mobileRxBytes);
			values.put("base_mobile_tx_fg", usage.mobileTxBytes);
			values.put("base_moblie_rx_bg", usage.wifiRxBytes);
			values.put("base_mobile_tx_bg", usage.wifiTxBytes);
			values.put("base_wifi_rx_fg", usage.roamingRxBytes);
			values.put("base_wifi_tx_fg", usage.roamingTxBytes);
			values.put("base_wifi_rx_bg", usage.backgroundRxBytes);
			values.put("base_wifi_tx_bg", usage.backgroundTxBytes);
			values.put("uid", uid);
			context.getContentResolver().insert(
					Uri.parse(baseUsageUri), values);
			if (phase == 0) {
				if (cursor != null) cursor.close();
				return;
			} else {
				usageChanged = true;
			}
		} else if (cursor != null) {
			cursor.moveToFirst();
			baseRxFg = cursor.getLong(cursor.getColumnIndex("base_moblie_rx_fg"));
			baseTxFg = cursor.getLong(cursor.getColumnIndex("base_mobile_tx_fg"));
			baseRxBg = cursor.getLong(cursor.getColumnIndex("base_moblie_rx_bg"));
			baseTxBg = cursor.getLong(cursor.getColumnIndex("base_mobile_tx_bg"));
			baseRxWifi = cursor.getLong(cursor.getColumnIndex("base_wifi_rx_fg"));
			baseTxWifi = cursor.getLong(cursor.getColumnIndex("base_wifi_tx_fg"));
			baseRxBgWifi = cursor.getLong(cursor.getColumnIndex("base_wifi_rx_bg"));
			baseTxBgWifi = cursor.getLong(cursor.getColumnIndex("base_wifi_tx_bg"));
			// A counter that only dropped does not mark a change; at least one slot has to grow
			// past its base.
			if (baseRxFg < usage.mobileRxBytes || baseTxFg < usage.mobileTxBytes
					|| baseRxBg < usage.wifiRxBytes || baseTxBg < usage.wifiTxBytes
					|| baseRxWifi < usage.roamingRxBytes || baseTxWifi < usage.roamingTxBytes
					|| baseRxBgWifi < usage.backgroundRxBytes
					|| baseTxBgWifi < usage.backgroundTxBytes) {
				usageChanged = true;
			}
			// A uid that differs from the stored one also rewrites the base with the current
			// counters, even when nothing grew. Deltas are still written only when usageChanged is
			// true.
			if (usageChanged || cursor.getInt(cursor.getColumnIndex("uid")) != uid) {
				ContentValues values = new ContentValues();
				values.put("base_moblie_rx_fg", usage.mobileRxBytes);
				values.put("base_mobile_tx_fg", usage.mobileTxBytes);
				values.put("base_moblie_rx_bg", usage.wifiRxBytes);
				values.put("base_mobile_tx_bg", usage.wifiTxBytes);
				values.put("base_wifi_rx_fg", usage.roamingRxBytes);
				values.put("base_wifi_tx_fg", usage.roamingTxBytes);
				values.put("base_wifi_rx_bg", usage.backgroundRxBytes);
				values.put("base_wifi_tx_bg", usage.backgroundTxBytes);
				values.put("uid", uid);
				context.getContentResolver().update(
						Uri.parse(baseUsageUri + "/"
								+ cursor.getInt(cursor.getColumnIndex("_id"))),
						values, null, null);
			}
		}
		// The base locals were read before the update above, so the deltas below measure growth
		// against the previous reading rather than the one just stored.
		if (cursor != null) cursor.close();
		// Fetches the newest app-data row for this package at or before the timestamp. The LIMIT
		// clause rides in the sort-order argument.
		cursor = context.getContentResolver().query(
				Uri.parse(appDataUri), appDataColumns,
				"timestamp<=? AND package_name=?",
				new String[] { timestamp + "", usage.packageName },
				"timestamp DESC LIMIT 1");
		ContentValues values = new ContentValues();
		// No earlier row exists, so a new hour row is inserted, but only when some counter grew.
		if (cursor == null || cursor.getCount() == 0) {
			if (usageChanged) {
				values.put("package_name", usage.packageName);
				values.put("name", usage.label);
				values.put("timestamp", timestamp);
				values.put("uid", uid);
				values.put("timezone_offset", TimeZone.getDefault()
						.getRawOffset());

				// Each slot is counter minus base, clamped at zero. For example, base 1000 and
				// counter 1500 give 500, and a counter of 800 gives -200, which becomes 0.
				long bytes = usage.mobileRxBytes - baseRxFg;
				if (bytes < 0) bytes = 0;
				prevRxFg = bytes;

				bytes = usage.mobileTxBytes - baseTxFg;
				if (bytes < 0) bytes = 0;
				prevTxFg = bytes;

				bytes = usage.wifiRxBytes - baseRxBg;
				if (bytes < 0) bytes = 0;
				prevRxBg = bytes;

				bytes = usage.wifiTxBytes - baseTxBg;
				if (bytes < 0) bytes = 0;
				prevTxBg = bytes;

				bytes = usage.roamingRxBytes - baseRxWifi;
				if (bytes < 0) bytes = 0;
				prevRxWifi = bytes;

				bytes = usage.roamingTxBytes - baseTxWifi;
				if (bytes < 0) bytes = 0;
				prevTxWifi = bytes;

				bytes = usage.backgroundRxBytes - baseRxBgWifi;
				if (bytes < 0) bytes = 0;
				prevRxBgWifi = bytes;

				bytes = usage.backgroundTxBytes - baseTxBgWifi;
				if (bytes < 0) bytes = 0;
				prevTxBgWifi = bytes;

				putAllUsage(values, prevRxFg, prevTxFg, prevRxBg, prevTxBg, prevRxWifi,
						prevTxWifi, prevRxBgWifi, prevTxBgWifi);
				context.getContentResolver().insert(Uri.parse(appDataUri),
						values);
			}
		} else {
			cursor.moveToFirst();
			if (usageChanged) {
				long t = cursor.getLong(cursor.getColumnIndex("timestamp"));
				// A row for the same hour gets each delta added to its stored value. For example,
				// stored 200 with base 1000 and counter 1500 becomes 700. The sum, not the delta,
				// is what gets clamped.
				if (t == timestamp) {
					prevRxFg = cursor.getLong(cursor.getColumnIndex("mobile_rx_fg"));
					prevTxFg = cursor.getLong(cursor.getColumnIndex("mobile_tx_fg"));
					prevRxBg = cursor.getLong(cursor.getColumnIndex("mobile_rx_bg"));
					prevTxBg = cursor.getLong(cursor.getColumnIndex("mobile_tx_bg"));
					prevRxWifi = cursor.getLong(cursor.getColumnIndex("wifi_rx_fg"));
					prevTxWifi = cursor.getLong(cursor.getColumnIndex("wifi_tx_fg"));
					prevRxBgWifi = cursor.getLong(cursor.getColumnIndex("wifi_rx_bg"));
					prevTxBgWifi = cursor.getLong(cursor.getColumnIndex("wifi_tx_bg"));

					long bytes = prevRxFg + (usage.mobileRxBytes - baseRxFg);
					if (bytes < 0) bytes = 0;
					prevRxFg = bytes;

					bytes = prevTxFg + (usage.mobileTxBytes - baseTxFg);
					if (bytes < 0) bytes = 0;
					prevTxFg = bytes;

					bytes = prevRxBg + (usage.wifiRxBytes - baseRxBg);
					if (bytes < 0) bytes = 0;
					prevRxBg = bytes;

					bytes = prevTxBg + (usage.wifiTxBytes - baseTxBg);
					if (bytes < 0) bytes = 0;
					prevTxBg = bytes;

					bytes = prevRxWifi + (usage.roamingRxBytes - baseRxWifi);
					if (bytes < 0) bytes = 0;
					prevRxWifi = bytes;

					bytes = prevTxWifi + (usage.roamingTxBytes - baseTxWifi);
					if (bytes < 0) bytes = 0;
					prevTxWifi = bytes;

					bytes = prevRxBgWifi + (usage.backgroundRxBytes - baseRxBgWifi);
					if (bytes < 0) bytes = 0;
					prevRxBgWifi = bytes;

					bytes = prevTxBgWifi + (usage.backgroundTxBytes - baseTxBgWifi);
					if (bytes < 0) bytes = 0;
					prevTxBgWifi = bytes;

					putAllUsage(values, prevRxFg, prevTxFg, prevRxBg, prevTxBg,
							prevRxWifi, prevTxWifi, prevRxBgWifi, prevTxBgWifi);
					context.getContentResolver().update(
							Uri.parse(appDataUri + "/"
									+ cursor.getInt(cursor.getColumnIndex("_id"))),
							values, null, null);
				} else if (t < timestamp) {
					long bytes = usage.mobileRxBytes - baseRxFg;
					if (bytes < 0) bytes = 0;
					prevRxFg = bytes;

					bytes = usage.mobileTxBytes - baseTxFg;
					if (bytes < 0) bytes = 0;
					prevTxFg = bytes;

					bytes = usage.wifiRxBytes - baseRxBg;
					if (bytes < 0) bytes = 0;
					prevRxBg = bytes;

					bytes = usage.wifiTxBytes - baseTxBg;
					if (bytes < 0) bytes = 0;
					prevTxBg = bytes;

					bytes = usage.roamingRxBytes - baseRxWifi;
					if (bytes < 0) bytes = 0;
					prevRxWifi = bytes;

					bytes = usage.roamingTxBytes - baseTxWifi;
					if (bytes < 0) bytes = 0;
					prevTxWifi = bytes;

					bytes = usage.backgroundRxBytes - baseRxBgWifi;
					if (bytes < 0) bytes = 0;
					prevRxBgWifi = bytes;

					bytes = usage.backgroundTxBytes - baseTxBgWifi;
					if (bytes < 0) bytes = 0;
					prevTxBgWifi = bytes;

					putAllUsage(values, prevRxFg, prevTxFg, prevRxBg, prevTxBg, prevRxWifi,
							prevTxWifi, prevRxBgWifi, prevTxBgWifi);
					values.put("package_name", usage.packageName);
					values.put("name", usage.label);
					values.put("uid", uid);
					values.put("timestamp", timestamp);
					values.put("timezone_offset", TimeZone.getDefault()
							.getRawOffset());
					context.getContentResolver().insert(
							Uri.parse(appDataUri), values);
				}
			}
		}
		if (cursor != null) cursor.close();
	}

	/**
	 * Puts one rx/tx pair into the fg columns of the type held in previousNetType, since that was
	 * the active type before this pass refreshed it. TYPE_MOBILE goes to the mobile columns;
	 * anything else, including -1, goes to the wifi columns. Only the chosen total is set.
	 */
	private void putMobileUsage(ContentValues values, long rx, long tx) {
		if (previousNetType == ConnectivityManager.TYPE_MOBILE) {
			values.put("mobile_rx_fg", rx);
			values.put("mobile_tx_fg", tx);
			values.put("total_mobile", rx + tx);
		} else {
			values.put("wifi_rx_fg", rx);
			values.put("wifi_tx_fg", tx);
			values.put("total_wifi", rx + tx);
		}
	}

	/**
	 * Fills all eight counter columns and both totals. For example, mobile values 10, 20, 30 and
	 * 40 give total_mobile 100, and total_wifi is summed the same way from the four wifi values.
	 */
	private void putAllUsage(ContentValues values, long mRxFg,
			long mTxFg, long mRxBg, long mTxBg, long wRxFg, long wTxFg,
			long wRxBg, long wTxBg) {
		values.put("mobile_rx_fg", mRxFg);
		values.put("mobile_tx_fg", mTxFg);
		values.put("mobile_rx_bg", mRxBg);
		values.put("mobile_tx_bg", mTxBg);
		values.put("total_mobile", mRxFg + mTxFg + mRxBg
				+ mTxBg);

		values.put("wifi_rx_fg", wRxFg);
		values.put("wifi_tx_fg", wTxFg);
		values.put("wifi_rx_bg", wRxBg);
		values.put("wifi_tx_bg", wTxBg);
		values.put("total_wifi", wRxFg + wTxFg + wRxBg
				+ wTxBg);
	}

	/**
	 * Records tethering traffic for the fixed tethering package using only the bg columns of both
	 * tables. curType picks which pair is current. preType lets a type switch reset the other base
	 * pair. phase 2 stops after the base row.
	 */
	private void saveBackgroundUsage(Context context, TrafficStats usage,
			long timestamp, int curType, int preType, int phase) {
		boolean usageChanged = false;
		long baseRxBg = 0, baseTxBg = 0, baseRxBgWifi = 0, baseTxBgWifi = 0;
		Cursor cursor = context.getContentResolver().query(Uri.parse(baseUsageUri),
				baseColumns, "package_name=?", new String[] { usage.packageName }, null);
		// On first sighting the fg bases are 0 and only the current type's bg pair is set; the
		// other pair is left to the provider's default. The method always returns here, so nothing
		// is counted.
		if (cursor == null || cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("package_name", usage.packageName);
			values.put("base_moblie_rx_fg", 0);
			values.put("base_mobile_tx_fg", 0);
			if (curType == ConnectivityManager.TYPE_MOBILE) {
				values.put("base_moblie_rx_bg", usage.wifiRxBytes);
				values.put("base_mobile_tx_bg", usage.wifiTxBytes);
			}
			values.put("base_wifi_rx_fg", 0);
			values.put("base_wifi_tx_fg", 0);
			if (curType == ConnectivityManager.TYPE_WIFI) {
				values.put("base_wifi_rx_bg", usage.backgroundRxBytes);
				values.put("base_wifi_tx_bg", usage.backgroundTxBytes);
			}
			// Fixed uid value stored on every tethering row in both tables.
			values.put("uid", 825453);
			context.getContentResolver().insert(
					Uri.parse(baseUsageUri), values);
			if (cursor != null) cursor.close();
			return;
		} else if (cursor != null) {
			cursor.moveToFirst();
			baseRxBg = cursor.getLong(cursor.getColumnIndex("base_moblie_rx_bg"));
			baseTxBg = cursor.getLong(cursor.getColumnIndex("base_mobile_tx_bg"));
			baseRxBgWifi = cursor.getLong(cursor.getColumnIndex("base_wifi_rx_bg"));
			baseTxBgWifi = cursor.getLong(cursor.getColumnIndex("base_wifi_tx_bg"));

			// The growth test covers both bg pairs whatever the current type. The base row is only
			// rewritten when something grew.
			if (baseRxBg < usage.wifiRxBytes || baseTxBg < usage.wifiTxBytes
					|| baseRxBgWifi < usage.backgroundRxBytes
					|| baseTxBgWifi < usage.backgroundTxBytes) {
				usageChanged = true;
				ContentValues values = new ContentValues();
				// When the type switched, both base pairs get the same reading of the current
				// type. For example, switching to mobile from wifi writes usage.wifiRxBytes into
				// the mobile and the wifi bg bases.
				if (curType == ConnectivityManager.TYPE_MOBILE) {
					values.put("base_moblie_rx_bg", usage.wifiRxBytes);
					values.put("base_mobile_tx_bg", usage.wifiTxBytes);
					if (preType == ConnectivityManager.TYPE_WIFI) {
						values.put("base_wifi_rx_bg", usage.wifiRxBytes);
						values.put("base_wifi_tx_bg", usage.wifiTxBytes);
					}
				}
				if (curType == ConnectivityManager.TYPE_WIFI) {
					values.put("base_wifi_rx_bg", usage.backgroundRxBytes);
					values.put("base_wifi_tx_bg", usage.backgroundTxBytes);
					if (preType == ConnectivityManager.TYPE_MOBILE) {
						values.put("base_moblie_rx_bg", usage.backgroundRxBytes);
						values.put("base_mobile_tx_bg", usage.backgroundTxBytes);
					}
				}
				context.getContentResolver().update(
						Uri.parse(baseUsageUri + "/"
								+ cursor.getInt(cursor.getColumnIndex("_id"))),
						values, null, null);
			}
		}
		if (cursor != null) cursor.close();
		// phase 2 means baseline only: the base row is updated, and no app-data row is touched.
		if (phase == 2) return;
		cursor = context.getContentResolver().query(Uri.parse(appDataUri),
				appDataColumns, "timestamp<=? AND package_name=?", new String[] {
						timestamp + "", usage.packageName },
				"timestamp DESC LIMIT 1");
		ContentValues values = new ContentValues();
		if (cursor == null || cursor.getCount() == 0) {
			if (usageChanged) {
				values.put("package_name", usage.packageName);
				values.put("name", usage.label);
				values.put("timestamp", timestamp);
				values.put("timezone_offset", TimeZone.getDefault()
						.getRawOffset());
				values.put("uid", 825453);

				long prevRxBg = 0, prevTxBg = 0, prevRxBgWifi = 0, prevTxBgWifi = 0;
				// Only the current type's bg pair gets a delta, clamped at zero; the fg columns
				// and the other pair are written as 0. A curType of -1 leaves every value at 0.
				if (curType == ConnectivityManager.TYPE_MOBILE) {
					prevRxBg = Math.max(0, usage.wifiRxBytes - baseRxBg);
					prevTxBg = Math.max(0, usage.wifiTxBytes - baseTxBg);
				} else if (curType == ConnectivityManager.TYPE_WIFI) {
					prevRxBgWifi = Math.max(0, usage.backgroundRxBytes - baseRxBgWifi);
					prevTxBgWifi = Math.max(0, usage.backgroundTxBytes - baseTxBgWifi);
				}
				putAllUsage(values, 0, 0, prevRxBg, prevTxBg, 0, 0,
						prevRxBgWifi, prevTxBgWifi);
				context.getContentResolver().insert(Uri.parse(appDataUri),
						values);
			}
		} else {
			cursor.moveToFirst();
			if (usageChanged) {
				long t = cursor.getLong(cursor.getColumnIndex("timestamp"));
				// For a same-hour merge, the other type's stored pair is written back unchanged,
				// so only the current pair grows.
				if (t == timestamp) {
					long prevRxBg = 0, prevTxBg = 0, prevRxBgWifi = 0, prevTxBgWifi = 0;
					prevRxBg = cursor.getLong(cursor.getColumnIndex("mobile_rx_bg"));
					prevTxBg = cursor.getLong(cursor.getColumnIndex("mobile_tx_bg"));
					prevRxBgWifi = cursor.getLong(cursor.getColumnIndex("wifi_rx_bg"));
					prevTxBgWifi = cursor.getLong(cursor.getColumnIndex("wifi_tx_bg"));
					if (curType == ConnectivityManager.TYPE_MOBILE) {
						prevRxBg = prevRxBg + Math.max(0, usage.wifiRxBytes - baseRxBg);
						prevTxBg = prevTxBg + Math.max(0, usage.wifiTxBytes - baseTxBg);
					} else if (curType == ConnectivityManager.TYPE_WIFI) {
						prevRxBgWifi = prevRxBgWifi + Math.max(0, usage.backgroundRxBytes - baseRxBgWifi);
						prevTxBgWifi = prevTxBgWifi + Math.max(0, usage.backgroundTxBytes - baseTxBgWifi);
					}
					putAllUsage(values, 0, 0, prevRxBg, prevTxBg, 0, 0,
							prevRxBgWifi, prevTxBgWifi);
					context.getContentResolver().update(
							Uri.parse(appDataUri + "/"
									+ cursor.getInt(cursor.getColumnIndex("_id"))),
							values, null, null);
				} else if (t < timestamp) {
					long prevRxBg = 0, prevTxBg = 0, prevRxBgWifi = 0, prevTxBgWifi = 0;
					if (curType == ConnectivityManager.TYPE_MOBILE) {
						prevRxBg = Math.max(0, usage.wifiRxBytes - baseRxBg);
						prevTxBg = Math.max(0, usage.wifiTxBytes - baseTxBg);
					} else if (curType == ConnectivityManager.TYPE_WIFI) {
						prevRxBgWifi = Math.max(0, usage.backgroundRxBytes - baseRxBgWifi);
						prevTxBgWifi = Math.max(0, usage.backgroundTxBytes - baseTxBgWifi);
					}
					putAllUsage(values, 0, 0, prevRxBg, prevTxBg, 0, 0,
							prevRxBgWifi, prevTxBgWifi);
					values.put("package_name", usage.packageName);
					values.put("name", usage.label);
					values.put("uid", 825453);
					values.put("timestamp", timestamp);
					values.put("timezone_offset", TimeZone.getDefault()
							.getRawOffset());
					context.getContentResolver().insert(
							Uri.parse(appDataUri), values);
				}
			}
		}
		if (cursor != null) cursor.close();
	}

	/**
	 * Variant of saveAppUsage for /proc/uid_stat readings, which fill only the roaming pair. That
	 * pair is compared against the wifi fg base, and the delta is written through putMobileUsage
	 * into the columns chosen by previousNetType.
	 */
	private void saveWifiUsage(int uid, TrafficStats usage, long timestamp, int phase) {
		boolean usageChanged = false;
		Cursor cursor = context.getContentResolver().query(Uri.parse(baseUsageUri),
				baseColumns, "package_name=?", new String[] { usage.packageName }, null);
		long prevRxFg = 0, prevTxFg = 0;
		long baseRx = 0, baseTx = 0;
		// The baseline stores only the roaming pair and the uid. Phase 0 stops here, as in
		// saveAppUsage.
		if (cursor == null || cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("package_name", usage.packageName);
			values.put("base_wifi_rx_fg", usage.roamingRxBytes);
			values.put("base_wifi_tx_fg", usage.roamingTxBytes);
			values.put("uid", uid);
			context.getContentResolver().insert(
					Uri.parse(baseUsageUri), values);
			if (phase == 0) {
				if (cursor != null) cursor.close();
				return;
			}
			usageChanged = true;
		} else if (cursor != null) {
			cursor.moveToFirst();
			baseRx = cursor.getLong(cursor.getColumnIndex("base_wifi_rx_fg"));
			baseTx = cursor.getLong(cursor.getColumnIndex("base_wifi_tx_fg"));

			if (baseRx < usage.roamingRxBytes
					|| baseTx < usage.roamingTxBytes)
				usageChanged = true;

			if (usageChanged || cursor.getInt(cursor.getColumnIndex("uid")) != uid) {
				ContentValues values = new ContentValues();
				values.put("base_wifi_rx_fg", usage.roamingRxBytes);
				values.put("base_wifi_tx_fg", usage.roamingTxBytes);
				values.put("uid", uid);
				context.getContentResolver().update(
						Uri.parse(baseUsageUri + "/"
								+ cursor.getInt(cursor.getColumnIndex("_id"))),
						values, null, null);
			}
		}
		if (cursor != null) cursor.close();
		cursor = context.getContentResolver().query(Uri.parse(appDataUri),
				appDataColumns,
				"timestamp<=? AND package_name=?",
				new String[] { timestamp + "", usage.packageName },
				"timestamp DESC LIMIT 1");
		ContentValues values = new ContentValues();
		if (cursor == null || cursor.getCount() == 0) {
			if (usageChanged) {
				values.put("package_name", usage.packageName);
				values.put("name", usage.label);
				values.put("timestamp", timestamp);
				values.put("uid", uid);
				values.put("timezone_offset", TimeZone.getDefault()
						.getRawOffset());

				// Counter minus base, clamped at zero per direction. For example, base 4000 and
				// counter 4600 give 600 received bytes.
				prevRxFg = usage.roamingRxBytes - baseRx;
				if (prevRxFg < 0) prevRxFg = 0;
				prevTxFg = usage.roamingTxBytes - baseTx;
				if (prevTxFg < 0) prevTxFg = 0;
				putMobileUsage(values, prevRxFg, prevTxFg);
				context.getContentResolver().insert(Uri.parse(appDataUri),
						values);
			}
		} else {
			cursor.moveToFirst();
			if (usageChanged) {
				long t = cursor.getLong(cursor.getColumnIndex("timestamp"));
				// The stored pair read back is the one putMobileUsage will write, both chosen by
				// previousNetType, so the merge adds to the same columns it replaces.
				if (t == timestamp) {
					if (previousNetType == ConnectivityManager.TYPE_MOBILE) {
						prevRxFg = cursor.getLong(cursor.getColumnIndex("mobile_rx_fg"));
						prevTxFg = cursor.getLong(cursor.getColumnIndex("mobile_tx_fg"));
					} else {
						prevRxFg = cursor.getLong(cursor.getColumnIndex("wifi_rx_fg"));
						prevTxFg = cursor.getLong(cursor.getColumnIndex("wifi_tx_fg"));
					}
					prevRxFg = prevRxFg + (usage.roamingRxBytes - baseRx);
					if (prevRxFg < 0) prevRxFg = 0;
					prevTxFg = prevTxFg + (usage.roamingTxBytes - baseTx);
					if (prevTxFg < 0) prevTxFg = 0;
					putMobileUsage(values, prevRxFg, prevTxFg);
					context.getContentResolver().update(
							Uri.parse(appDataUri + "/"
									+ cursor.getInt(cursor.getColumnIndex("_id"))),
							values, null, null);
				} else if (t < timestamp) {
					prevRxFg = usage.roamingRxBytes - baseRx;
					if (prevRxFg < 0) prevRxFg = 0;
					prevTxFg = usage.roamingTxBytes - baseTx;
					if (prevTxFg < 0) prevTxFg = 0;
					putMobileUsage(values, prevRxFg, prevTxFg);
					values.put("package_name", usage.packageName);
					values.put("name", usage.label);
					values.put("uid", uid);
					values.put("timestamp", timestamp);
					values.put("timezone_offset", TimeZone.getDefault()
							.getRawOffset());
					context.getContentResolver().insert(
							Uri.parse(appDataUri), values);
				}
			}
		}
		if (cursor != null) cursor.close();
	}

	/**
	 * Two-step tethering recorder. In phase 0, a state of 1 or 2 stores a baseline and moves to
	 * phase 1. In phase 1, each call saves the growth, and any state other than 1 ends it by
	 * returning to phase 0. tetheringUsage is reset before each read.
	 */
	public void saveTetheringUsage(long timestamp, int state) {
		tetheringUsage.reset();
		if (phase == 0) {
			if (state == 2 || state == 1) {
				// The baseline uses the current type and is saved with phase 2, so
				// saveBackgroundUsage only writes the base row.
				tetheringUsage.copyFrom(readIfaceStats(currentNetType));
				if (tetheringUsage.hasTraffic())
					saveBackgroundUsage(context, tetheringUsage, timestamp,
							currentNetType, currentNetType, 2);
				phase = 1;
			}
		} else if (phase == 1) {
			// The reading uses the previous type, and that type is passed as curType with the
			// current type as preType. The state is passed as the phase, so a state of 2 updates
			// only the base row while also returning this machine to phase 0.
			tetheringUsage.copyFrom(readIfaceStats(previousNetType));
			if (state != 1) phase = 0;
			if (tetheringUsage.hasTraffic())
				saveBackgroundUsage(context, tetheringUsage, timestamp,
						previousNetType, currentNetType, state);
		}
	}

	/**
	 * Shifts the current type into previousNetType and reads the active network. A null network
	 * gives -1. A network that is neither wifi nor mobile, or that is not connected or connecting,
	 * leaves currentNetType at its old value, so both fields can then be equal.
	 */
	private void refreshNetworkType() {
		previousNetType = currentNetType;
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			currentNetType = -1;
		} else {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				if (info.isConnectedOrConnecting()) currentNetType = ConnectivityManager.TYPE_WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (info.isConnectedOrConnecting()) currentNetType = ConnectivityManager.TYPE_MOBILE;
			}
		}
	}

	/**
	 * Returns true only when the stats file exists, its line after the header has more than seven
	 * whitespace-separated fields, and the fourth field is "0". A missing file, a lone header or a
	 * read error gives false.
	 */
	private boolean hasQtaguidStats() {
		File file = new File("/proc/net/xt_qtaguid/stats");
		if (file.exists()) {
			try {
				FileReader reader = new FileReader(file);
				BufferedReader buffer = new BufferedReader(reader);
				String line = null;
				line = buffer.readLine();
				line = buffer.readLine();
				reader.close();
				buffer.close();

				if (line != null) {
					String[] details = line.split("\\s+");

					if (details != null && details.length > 7) {
						String contentOnTagStats = details[3];
						if (contentOnTagStats.equals("0")) return true;
					}
				}
			} catch (IOException ioex) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Fallback reader over /proc/uid_stat. It returns the shared changedRecords map, or null when
	 * the directory is missing or empty.
	 */
	private HashMap<Integer, TrafficStats> readUidStats() {
		File file = new File("/proc/uid_stat/");
		HashMap<Integer, TrafficStats> records = null;
		if (file.exists()) {
			String[] names = file.list();
			if (names != null && names.length > 0) {
				// Caps the cache: above 50 uids the whole cache is dropped and rebuilt from this
				// and later reads.
				if (uidRecords.size() > 50) uidRecords.clear();
				changedRecords.clear();
				for (String name : names) {
					int uid = Integer.parseInt(name);
					// Skips system uids below 10000 except 0, 1000 and 1013. For example, 1001 is
					// skipped and 10057 is kept.
					if (uid < 10000 && uid != 0 && uid != 1000 && uid != 1013) continue;
					long rcv = readTcpBytes(uid, true);
					long snd = readTcpBytes(uid, false);
					TrafficStats st = uidRecords.get(uid);
					if (st == null) {
						st = new TrafficStats();
						uidRecords.put(uid, st);
					}
					// For a changed uid, the TCP totals go into the roaming pair, the only pair
					// saveWifiUsage reads, and the other six slots are set to -1.
					if (rcv > st.backgroundRxBytes || snd > st.backgroundTxBytes) {
						st.roamingRxBytes = rcv;
						st.roamingTxBytes = snd;
						st.backgroundRxBytes = -1;
						st.backgroundTxBytes = -1;
						st.mobileRxBytes = -1;
						st.mobileTxBytes = -1;
						st.wifiRxBytes = -1;
						st.wifiTxBytes = -1;
						changedRecords.put(uid, st);
					}
				}
				records = changedRecords;
			}
		}
		return records;
	}

	/**
	 * Primary reader over the qtaguid stats file. It keeps one cached TrafficStats per uid and
	 * returns the shared changedRecords map holding the uids whose slots grew. It returns null
	 * when the file is empty or cannot be read.
	 */
	private HashMap<Integer, TrafficStats> readQtaguidStats() {
		File file = new File("/proc/net/xt_qtaguid/stats");
		try {
			FileReader reader = new FileReader(file);
			BufferedReader buffer = new BufferedReader(reader);
			String line = null;
			// Discards the header line. A file with no lines at all gives null before the caches
			// are touched.
			line = buffer.readLine();
			if (line == null) return null;
			if (uidRecords.size() > 50) uidRecords.clear();
			changedRecords.clear();
			while ((line = buffer.readLine()) != null) {
				String[] list = line.split("\\s+");
				// The first row with fewer than eight fields ends parsing, and any rows after it
				// are ignored.
				if (list.length < 8) break;
				String tag = "0x0";
				// Only rows tagged 0x0 are used; rows with other tags are skipped.
				if (list[2].equals(tag)) {
					int uid = Integer.parseInt(list[3]);
					if (uid < 10000 && uid != 0 && uid != 1000 && uid != 1013) continue;	// not an app
					String iface = list[1];
					// Interfaces starting with wlan, rmnet or eth are counted; every other
					// interface, the named ones included, is skipped by the continue below.
					if (iface.startsWith("wlan") || iface.startsWith("rmnet") || iface.startsWith("eth")) { // network
					} else { // system
						if (iface.equals("lo")) { // local loopback
						} else if (iface.equals("ifb0") || iface.equals("ifb1")) { // traffic shaping
						} else if (iface.equals("p2p0")) {
						} else if (iface.equals("sit0")) { // 6in4 tunnel
						} else if (iface.equals("ip6tnl0")) {
						}
						continue;
					}
					TrafficStats st = uidRecords.get(uid);
					if (st == null) {
						st = new TrafficStats();
						uidRecords.put(uid, st);
					}
					// Fields used: 1 is the interface, 3 the uid, 4 the set, 5 the received bytes
					// and 7 the sent bytes. Each matching row replaces the slot rather than adding
					// to it, so the last row for a uid and slot wins.
					long rcv = Long.parseLong(list[5]);
					long snd = Long.parseLong(list[7]);
					String cat = list[4];
					// wlan or eth1 rows count as wifi, and other accepted rows as mobile. For
					// example, "wlan0 0x0 10123" with set 1, received 5000 and sent 3000 sets
					// roamingRx 5000 and roamingTx 3000 if either grew. Set 0 fills background or
					// wifi, and set 1 fills roaming or mobile.
					if (iface.startsWith("wlan") || iface.startsWith("eth1")) { // wifi
						if (cat.equals("0")) {
							// Uids 0 and 1000 always count as changed. recordUsage sums both into
							// androidUsage after resetting it, so the sum gets both uids every
							// pass.
							if (uid == 0 || uid == 1000 || rcv > st.backgroundRxBytes
									|| snd > st.backgroundTxBytes) {
								st.backgroundRxBytes = rcv;
								st.backgroundTxBytes = snd;
								changedRecords.put(uid, st);
							}
						} else if (cat.equals("1")) {
							if (uid == 0 || uid == 1000 || rcv > st.roamingRxBytes
									|| snd > st.roamingTxBytes) {
								st.roamingRxBytes = rcv;
								st.roamingTxBytes = snd;
								changedRecords.put(uid, st);
							}
						}
					} else {
						if (cat.equals("0")) {
							if (uid == 0 || uid == 1000 || rcv > st.wifiRxBytes
									|| snd > st.wifiTxBytes) {
								st.wifiRxBytes = rcv;
								st.wifiTxBytes = snd;
								changedRecords.put(uid, st);
							}
						} else if (cat.equals("1")) {
							if (uid == 0 || uid == 1000 || rcv > st.mobileRxBytes
									|| snd > st.mobileTxBytes) {
								st.mobileRxBytes = rcv;
								st.mobileTxBytes = snd;
								changedRecords.put(uid, st);
							}
						}
					}
				}
			}
			reader.close();
			buffer.close();
			return changedRecords;
		} catch (IOException ioex) {
			return null;
		}
	}

	/**
	 * phase 1 stamps the pass with the nearest hour minus one hour. Other phases use the current
	 * hour. The network type must be refreshed before recording, because putMobileUsage and the
	 * tethering step read both type fields.
	 */
	public void collect(int phase, int secondaryPhase) {
		long timestamp;
		if (phase == 1) {
			timestamp = TimeUtil.roundToNearestHour() - AlarmManager.INTERVAL_HOUR;
		} else {
			timestamp = TimeUtil.getCurrentHour();
		}
		refreshNetworkType();
		recordUsage(timestamp, phase);
		saveTetheringUsage(timestamp, secondaryPhase);
	}

	/**
	 * Reads the changed uids and saves each under the package resolved for it. Uids 0 and 1000,
	 * and uid 1013, also feed the synthetic entries, which are saved after the loop. The save
	 * method matches the reader: saveAppUsage for qtaguid and saveWifiUsage otherwise.
	 */
	public void recordUsage(long timestamp, int phase) {
		HashMap<Integer, TrafficStats> result = null;
		if (qtaguidAvailable) {
			result = readQtaguidStats();
		} else {
			result = readUidStats();
		}
		// Nothing changed, so the synthetic entries are neither reset nor saved on this pass.
		if (result == null || result.size() == 0) return;
		androidUsage.reset();
		mediaServerUsage.reset();
		for (HashMap.Entry<Integer, TrafficStats> us : result.entrySet()) {
			int id = us.getKey();
			TrafficStats usage = us.getValue();
			if (id == 0 || id == 1000) {
				androidUsage.addFrom(usage);
				continue;
			}
			// Uid 1013 is copied into the media-server entry but has no continue, so it also goes
			// through the package lookup below.
			if (id == 1013) mediaServerUsage.copyFrom(usage);
			String[] packageNames = context.getPackageManager().getPackagesForUid(id);
			if (packageNames != null) {
				List<String> names = Arrays.asList(packageNames);
				String name = null;
				// When several packages share a uid, the media provider is chosen first, then the
				// Google Play services package, and otherwise the first package listed.
				if (names.size() > 1) {
					if (names.contains("com.android.providers.media"))
						name = "com.android.providers.media";
					else if (names.contains("com.google.android.gms"))
						name = "com.google.android.gms";
					else
						name = names.get(0);
				} else {
					name = names.get(0);
				}
				try {
					ApplicationInfo info = context.getPackageManager()
							.getApplicationInfo(name, 0);
					// Naming the cached object here is what lets removePackage find it later. A
					// package the manager cannot resolve is skipped.
					usage.packageName = info.packageName;
					usage.label = info.loadLabel(context.getPackageManager()).toString();
					if (qtaguidAvailable) {
						saveAppUsage(id, usage, timestamp, phase);
					} else {
						saveWifiUsage(id, usage, timestamp, phase);
					}
				} catch (PackageManager.NameNotFoundException nex) {
					continue;
				}
			}
		}
		if (androidUsage.hasTraffic()) {
			// save now
			if (qtaguidAvailable) {
				saveAppUsage(1000, androidUsage, timestamp, phase);
			} else {
				saveWifiUsage(1000, androidUsage, timestamp, phase);
			}
		}
		if (mediaServerUsage.hasTraffic()) {
			// save now
			if (qtaguidAvailable) {
				saveAppUsage(1013, mediaServerUsage, timestamp, phase);
			} else {
				saveWifiUsage(1013, mediaServerUsage, timestamp, phase);
			}
		}
	}

	/**
	 * Deletes the package's base row; its app-data rows stay. Then it drops the first cached uid
	 * whose object carries that package name.
	 */
	public void removePackage(String packageName) {
		context.getContentResolver().delete(Uri.parse(ServiceLocator.instance.getDatabaseUri()
						.get("CONTENT_URI_KEY_APP_BASE_USAGE")),
				"package_name=?", new String[] { packageName });
		// The loop breaks right after the removal, so the entry-set iterator is never advanced
		// over a modified map.
		for (HashMap.Entry<Integer, TrafficStats> us : uidRecords.entrySet()) {
			TrafficStats usage = us.getValue();
			if (usage.packageName != null && usage.packageName.equals(packageName)) {
				uidRecords.remove(us.getKey());
				break;
			}
		}
	}

	public boolean isQtaguidAvailable() {
		return qtaguidAvailable;
	}

	/**
	 * The result is cached in preferences, where -1 means not yet computed. It falls back to the
	 * oldest app-data timestamp, or to the current hour when there are no rows. It is then raised
	 * to the start of the same range that deleteOldRecords uses as its cutoff.
	 */
	public long getFirstRecordTime() {
		long t = ServiceLocator.instance.getPreferenceStore().getLong(
				"KEY_FIRST_RECORD_TIME", -1L);
		if (t == -1) {
			Cursor cursor = context.getContentResolver().query(Uri.parse(appDataUri), appDataColumns,
					null, null, "timestamp ASC LIMIT 1");
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) cursor.close();
				t = TimeUtil.getCurrentHour();
			} else {
				cursor.moveToFirst();
				t = cursor.getLong(cursor
						.getColumnIndex("timestamp"));
			}
			if (cursor != null) cursor.close();
			ServiceLocator.instance.getPreferenceStore().putLong(
					"KEY_FIRST_RECORD_TIME", t);
		}
		TimeUtil.Period monthRange = TimeUtil.createRange(-6, 3);
		if (t <= monthRange.start) t = monthRange.start;
		return t;
	}

	/**
	 * Returns per-package totals for the range that TimeUtil builds from the two arguments, or
	 * null when no rows fall in it.
	 */
	public ArrayList<TrafficStats> getUsageList(int phase, int query) {
		TimeUtil.Period range = TimeUtil.createRange(phase, query);
		SimpleDateFormat datef = new SimpleDateFormat(
				"EEE, d MMM yyyy, hh:mm aaa", Locale.ENGLISH);
		Date startTime = new Date(range.start);
		Date endTime = new Date(range.end);
		String selection;
		String[] selectionArgs = null;
		String orderBy = null;
		selection = "timestamp>=? AND timestamp<?";
		selectionArgs = new String[] { range.start + "", range.end + "" };
		// Only query 0 sorts, by total_mobile descending. Other queries keep the provider's order,
		// and the list follows the first appearance of each package.
		if (query == 0) orderBy = "total_mobile DESC";
		String[] projection = new String[] { "_id",
				"package_name", "name", "uid",
				"mobile_tx_fg", "mobile_rx_fg",
				"mobile_tx_bg", "mobile_rx_bg",
				"total_mobile",
				"wifi_tx_fg", "wifi_rx_fg",
				"wifi_tx_bg", "wifi_rx_bg",
				"total_wifi", "timestamp",
				"timezone_offset" };

		Cursor cursor = context.getContentResolver().query(
				Uri.parse(ServiceLocator.instance.getDatabaseUri().get(
								"CONTENT_URI_KEY_APP_DATA_USAGE")),
				projection, selection, selectionArgs, orderBy);
		ArrayList<TrafficStats> result = null;
		if (cursor != null && cursor.getCount() != 0) {
			result = new ArrayList<TrafficStats>();
			HashMap<String, TrafficStats> items = new HashMap<String, TrafficStats>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String packageName = cursor
						.getString(cursor.getColumnIndex("package_name"));
				// Rows are grouped by package name. Label, uid, timestamp and offset come from the
				// first row seen for the package, and later rows only add their counters.
				TrafficStats stats = items.get(packageName);
				if (stats == null) {
					stats = TrafficStatsPool
							.obtain();
					stats.label = cursor.getString(cursor
							.getColumnIndex("name"));
					stats.packageName = packageName;
					stats.sourceType = cursor.getInt(cursor
							.getColumnIndex("uid"));
					stats.timestamp = cursor.getLong(cursor
							.getColumnIndex("timestamp"));
					stats.timeZoneOffset = cursor.getLong(cursor
							.getColumnIndex("timezone_offset"));
					result.add(stats);
					items.put(packageName, stats);
				}
				// The columns map back into the same TrafficStats slots that saveAppUsage wrote
				// them from, so mobile bg lands in the wifi fields and wifi fg in the roaming
				// fields.
				stats.mobileRxBytes += cursor.getLong(cursor
						.getColumnIndex("mobile_rx_fg"));
				stats.mobileTxBytes += cursor.getLong(cursor
						.getColumnIndex("mobile_tx_fg"));
				stats.wifiRxBytes += cursor.getLong(cursor
						.getColumnIndex("mobile_rx_bg"));
				stats.wifiTxBytes += cursor.getLong(cursor
						.getColumnIndex("mobile_tx_bg"));
				stats.roamingRxBytes += cursor.getLong(cursor
						.getColumnIndex("wifi_rx_fg"));
				stats.roamingTxBytes += cursor.getLong(cursor
						.getColumnIndex("wifi_tx_fg"));
				stats.backgroundRxBytes += cursor.getLong(cursor
						.getColumnIndex("wifi_rx_bg"));
				stats.backgroundTxBytes += cursor.getLong(cursor
						.getColumnIndex("wifi_tx_bg"));
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * Sums total_mobile and total_wifi for the range. The key is each row's exact timestamp, so
	 * every distinct stored hour gets its own entry. Returns null when no rows match.
	 */
	public HashMap<Long, DailyUsage> getDailyUsage(int phase, int query) {
		TimeUtil.Period range = TimeUtil.createRange(phase, query);
		SimpleDateFormat datef = new SimpleDateFormat(
				"EEE, d MMM yyyy, hh:mm aaa", Locale.ENGLISH);
		Date startTime = new Date(range.start);
		Date endTime = new Date(range.end);
		String selection;
		String[] selectionArgs = null;
		String orderBy = null;
		selection = "timestamp>=? AND timestamp<?";
		selectionArgs = new String[] { range.start + "", range.end + "" };
		String[] projection = new String[] { "_id",
				"total_mobile", "total_wifi",
				"timestamp", "timezone_offset" };

		Cursor cursor = context.getContentResolver().query(
				Uri.parse(ServiceLocator.instance.getDatabaseUri().get(
								"CONTENT_URI_KEY_APP_DATA_USAGE")),
				projection, selection, selectionArgs, orderBy);
		HashMap<Long, DailyUsage> result = null;
		if (cursor != null && cursor.getCount() != 0) {
			result = new HashMap<Long, DailyUsage>();

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Long time = cursor.getLong(cursor
						.getColumnIndex("timestamp"));
				DailyUsage usage = result.get(time);
				if (usage == null) {
					usage = TrafficStatsPool.obtain();
					usage.timestamp = cursor.getLong(cursor
							.getColumnIndex("timestamp"));
					usage.timeZoneOffset = cursor
							.getLong(cursor
									.getColumnIndex("timezone_offset"));
					result.put(time, usage);
				}
				usage.mobileTotal += cursor.getLong(cursor
						.getColumnIndex("total_mobile"));
				usage.wifiTotal += cursor.getLong(cursor
						.getColumnIndex("total_wifi"));
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * Deletes app-data rows older than the start of the range also used by getFirstRecordTime.
	 * Base rows are untouched.
	 */
	public void deleteOldRecords() {
		long stamp = TimeUtil.createRange(-6, 3).start;
		context.getContentResolver().delete(Uri.parse(appDataUri),
				"timestamp<?", new String[] { stamp + "" });
	}

}
