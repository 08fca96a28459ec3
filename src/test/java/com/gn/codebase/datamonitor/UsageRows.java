package com.gn.codebase.datamonitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.gn.codebase.datamonitor.format.TrafficStatsCollector;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Test rows written through the data monitor's provider, the way the collector writes them. */
public final class UsageRows {
    public static final Uri APP_DATA = Uri.parse("content://com.gn.datamonitor.provider/app_data");
    public static final Uri BASE_DATA = Uri.parse("content://com.gn.datamonitor.provider/base_data");

    private UsageRows() {
    }

    /** One hour row: foreground mobile and Wi-Fi bytes, totals as the collector computes them. */
    public static void hour(String pkg, String name, long timestamp, long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
        ContentValues v = new ContentValues();
        v.put("mobile_rx_fg", mobileRx);
        v.put("mobile_tx_fg", mobileTx);
        v.put("wifi_rx_fg", wifiRx);
        v.put("wifi_tx_fg", wifiTx);
        insert(pkg, name, timestamp, v);
    }

    public static void insert(String pkg, String name, long timestamp, ContentValues v) {
        v.put("package_name", pkg);
        v.put("name", name);
        v.put("uid", 10001);
        v.put("timestamp", timestamp);
        v.put("timezone_offset", 0);
        long mobile = 0, wifi = 0;
        for (String k : v.keySet()) {
            if (k.startsWith("mobile_")) mobile += v.getAsLong(k);
            if (k.startsWith("wifi_")) wifi += v.getAsLong(k);
        }
        v.put("total_mobile", mobile);
        v.put("total_wifi", wifi);
        RuntimeEnvironment.getApplication().getContentResolver().insert(APP_DATA, v);
    }

    public static int count(Uri uri, String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The collector is a process-wide singleton; each test's application gets a fresh one. */
    public static void resetCollector() throws Exception {
        Field f = TrafficStatsCollector.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (list filters publish from their own thread). */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
