/*
 * Robolectric tests for the privacy screens and the saved Wi-Fi screen. For the call log, an
 * in-memory provider is registered under the call log authority, so the automatic page reads and
 * deletes rows the test seeded. Each test sets up its state first: provider rows, clipboard text,
 * permissions, installed packages or shadow Wi-Fi networks. It then builds the activity, runs the
 * main looper until the list settles, and clicks rows or buttons. Finally it checks the provider,
 * the clipboard, started intents, the Wi-Fi manager or the latest toast.
 */
package com.gn.codebase.trashcleaner;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gn.codebase.trashcleaner.activity.SavedWifiActivity;
import com.gn.droidoptimizer.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.gn.codebase.trashcleaner.TrashTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh Robolectric application, so providers, packages and Wi-Fi networks from
 * one test do not carry over to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /** The call log Android keeps, as a table in memory. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Set once in onCreate; every other method reads this one table, so no query may run
         * before the provider is created.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts with an
            // empty calls table.
            db = SQLiteDatabase.create(null);
            // The type column holds the platform's call type constants; the screen groups and
            // deletes rows by this value.
            db.execSQL("create table calls (_id integer primary key, number text, type integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored and there is no grouping, so any call log query reads the calls
            // table with the caller's selection and sort order.
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri; SQLiteDatabase.insert returns -1 when the
            // insert fails, and that value would be appended as well.
            return Uri.withAppendedPath(uri, "" + db.insert("calls", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns the number of rows removed, so a delete by call type reports how many
            // entries it cleared.
            return db.delete("calls", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change no row and report zero.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Sorting by type makes the result order fixed. After missed calls (3) are removed from the
     * seeded rows, the remaining types 2 and 1 come back as [1, 2], which is incoming then
     * outgoing.
     */
    private static List<Integer> callTypes() {
        List<Integer> types = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"type"}, null, null, "type")) {
            while (c.moveToNext()) types.add(c.getInt(0));
        }
        return types;
    }

    /**
     * The activity's first fragment hosts the pages as child fragments; in these tests index 0 is
     * the automatic list and index 1 is the manual list.
     */
    private static Fragment page(PrivacyActivity activity, int index) {
        Fragment privacy = activity.getSupportFragmentManager().getFragments().get(0);
        return privacy.getChildFragmentManager().getFragments().get(index);
    }

    @Test
    public void automaticListCountsTheCallsAndCleansOnlyTheCheckedKinds() throws Exception {
        // Registering the provider under CallLog.AUTHORITY makes the content resolver route
        // CallLog.Calls.CONTENT_URI to it.
        ProviderInfo info = new ProviderInfo();
        info.authority = CallLog.AUTHORITY;
        Robolectric.buildContentProvider(CallLogProvider.class).create(info);
        // Seeds two missed calls, one outgoing and one incoming, so the missed row should read the
        // plural count of 2 and the other rows the singular count of 1.
        int[] types = {CallLog.Calls.MISSED_TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.INCOMING_TYPE};
        for (int type : types) {
            ContentValues row = new ContentValues();
            row.put("number", "555");
            row.put("type", type);
            app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        }
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // This text should appear in the list and be gone after cleaning.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "secret pin"));
        // The permission is granted before the activity is built, so the screen can read the call
        // log when it first loads.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALL_LOG);

        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        final RecyclerView list = page(activity, 0).getView().findViewById(android.R.id.list);
        final String missed = activity.getString(R.string.call_missed);
        final String entries = activity.getString(R.string.entries), entry = activity.getString(R.string.entry);
        // The counts load in the background; waiting for a singular "1" row means the adapter is
        // set and the outgoing or incoming count has arrived.
        waitUntil(() -> list.getAdapter() != null && shown(list).contains("1" + entry));
        List<String> shown = texts(row(list, missed));
        assertTrue(shown.toString(), shown.contains("2" + entries));
        assertTrue(shown(list).contains("secret pin"));

        // Browser history and the clipboard start checked; the missed calls are added.
        row(list, missed).performClick();
        // The floating button on the automatic page cleans every checked kind.
        page(activity, 0).getView().findViewById(R.id.fab).performClick();
        // Wait for both effects: the two missed rows are deleted, leaving 2 of the 4, and the
        // missed row has refreshed to the singular "0" text.
        waitUntil(() -> callTypes().size() == 2 && texts(row(list, missed)).contains("0" + entry));
        assertEquals(Arrays.asList(CallLog.Calls.INCOMING_TYPE, CallLog.Calls.OUTGOING_TYPE), callTypes());
        // Cleaning the clipboard replaces the clip with empty text rather than leaving the old
        // one.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void manualListShowsTheInstalledAppsAndOpensTheirHistory() throws Exception {
        // Two installed packages each produce one row on the manual page, as the count of 2 below
        // checks.
        installApp("com.android.dialer", "Phone");
        installApp("com.android.chrome", "Chrome");
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        RecyclerView list = page(activity, 1).getView().findViewById(android.R.id.list);
        String chrome = activity.getString(R.string.history_chrome);
        assertEquals(2, list.getAdapter().getItemCount());
        // row throws an AssertionError when no row shows the text, so this line alone checks that
        // the call log history row is present.
        row(list, activity.getString(R.string.history_call_log));

        // Tapping the browser row should start a view intent that is bound to that browser package
        // and opens its history web address.
        row(list, chrome).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("com.android.chrome", opened.getPackage());
        assertEquals("https://history.google.com", opened.getDataString());
    }

    @Test
    public void savedNetworkIsRemovedAfterTheConfirmAndTheConnectedOneLeads() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Keeps the network id of Home so the test can later confirm that configuration is gone.
        int home = addNetwork(wifi, "Home");
        addNetwork(wifi, "Cafe");
        WifiInfo connected = ShadowWifiInfo.newInstance();
        // The platform reports SSIDs wrapped in double quotes, so the connected SSID is given in
        // that form to match the saved "Cafe" entry.
        shadowOf(connected).setSSID("\"Cafe\"");
        shadowOf(wifi).setConnectionInfo(connected);

        SavedWifiActivity activity = Robolectric.buildActivity(SavedWifiActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // Checks that Home is listed, even though it was added first and is not the connected
        // network.
        row(list, "Home");
        // The connected network is placed first in the list and drawn in bold, ahead of the
        // network added before it.
        assertEquals("Cafe", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_primary_wifi)).getText().toString());
        assertEquals(Typeface.BOLD, ((TextView) list.getChildAt(0).findViewById(R.id.list_item_primary_wifi)).getTypeface().getStyle());

        // The row's button opens a confirm dialog; the network is removed only after the positive
        // button is pressed.
        row(list, "Home").findViewById(R.id.list_item_wifi_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The removal reaches the Wi-Fi manager, which forgets Home's id, and the adapter, which
        // drops its row.
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals(null, shadowOf(wifi).getWifiConfiguration(home));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void savedNetworksNeedWifiOn() {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        SavedWifiActivity activity = Robolectric.buildActivity(SavedWifiActivity.class).setup().get();
        assertEquals(activity.getString(R.string.wifi_is_off), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds a WPA-PSK network and returns its network id, which WifiManager.addNetwork sets to -1
     * when the add fails.
     */
    private static int addNetwork(WifiManager wifi, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID enclosed in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return wifi.addNetwork(config);
    }
}
