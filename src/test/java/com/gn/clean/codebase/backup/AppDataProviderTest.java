/*
 * Checks each URI form the provider serves and the ones it refuses. A URI is BASE plus a table
 * name, or plus "/" and a row _id. Covered are insert, query and delete on all four tables, table
 * and row updates on app_info and app_usage, all-or-nothing bulk inserts, and the
 * IllegalArgumentException for a URI an operation does not take. row builds a minimal row holding
 * only a package, and packages lists the package column of the matching rows, sorted by package.
 */
package com.gn.clean.codebase.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * DroidAppContentProvider as the app reaches it: through a ContentResolver and the manifest's
 * authority.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataProviderTest {
    /**
     * Append a table name for the table URI, or table/_id for one row.
     */
    private static final String BASE = "content://com.gn.appmanager.provider/";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Each test gets a new Robolectric application, so every table starts empty.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues row(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        return values;
    }

    private List<String> packages(String table, String selection, String[] args) {
        List<String> result = new ArrayList<>();
        // Projecting _id then package makes index 1 the package, and sorting by package fixes the
        // list order.
        Cursor cursor = resolver.query(Uri.parse(BASE + table), new String[] {"_id", "package"}, selection, args, "package");
        while (cursor.moveToNext()) {
            result.add(cursor.getString(1));
        }
        cursor.close();
        return result;
    }

    @Test
    public void everyTableTakesInsertQueryAndDelete() {
        for (String table : new String[] {"app_info", "app_usage", "white_list", "hibernate_list"}) {
            Uri first = resolver.insert(Uri.parse(BASE + table), row("com.example.a"));
            resolver.insert(Uri.parse(BASE + table), row("com.example.b"));
            // Insert returns the table URI plus the new row's _id; each table starts empty, so its
            // first row gets 1.
            assertEquals(BASE + table + "/1", first.toString());
            assertEquals(table, 2, packages(table, null, null).size());

            assertEquals(table, 1, resolver.delete(Uri.parse(BASE + table), "package=?", new String[] {"com.example.b"}));
            // A row URI deletes by its _id, and an extra selection narrows it further.
            assertEquals(table, 0, resolver.delete(first, "package=?", new String[] {"com.example.other"}));
            // Without the extra selection the row URI matches its own row, so exactly one row is
            // deleted.
            assertEquals(table, 1, resolver.delete(first, null, null));
            assertTrue(table, packages(table, null, null).isEmpty());
        }
    }

    @Test
    public void appTablesUpdateByTableOrRowAndKeepTheirColumns() {
        ContentValues app = row("com.example.app");
        app.put("app_name", "Example");
        app.put("app_type", 0);
        app.put("ver_name", "1.0");
        app.put("ver_code", 1);
        app.put("app_size", -1);
        app.put("install_time", 10L);
        app.put("last_update_time", 20L);
        app.put("install_location", 1);
        Uri appRow = resolver.insert(Uri.parse(BASE + "app_info"), app);

        ContentValues update = new ContentValues();
        update.put("ver_code", 2);
        // A row URI with no selection updates just that row.
        assertEquals(1, resolver.update(appRow, update, null, null));
        // The same values object now also carries app_size; the table URI with a package selection
        // again changes one row.
        update.put("app_size", 4096L);
        assertEquals(1, resolver.update(Uri.parse(BASE + "app_info"), update, "package=?", new String[] {"com.example.app"}));

        Cursor cursor = resolver.query(Uri.parse(BASE + "app_info"), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(2, cursor.getInt(cursor.getColumnIndex("ver_code")));
        assertEquals(4096L, cursor.getLong(cursor.getColumnIndex("app_size")));
        // Columns left out of both updates keep their inserted values.
        assertEquals("Example", cursor.getString(cursor.getColumnIndex("app_name")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("install_location")));
        cursor.close();

        // A new usage row starts as not measured; the memory booster's "memory != 0" leaves it out.
        ContentValues usage = row("com.example.app");
        usage.put("retain", true);
        Uri usageRow = resolver.insert(Uri.parse(BASE + "app_usage"), usage);
        assertTrue(packages("app_usage", "memory != 0", null).isEmpty());
        ContentValues measured = new ContentValues();
        measured.put("memory", 1024L);
        measured.put("pid", 42);
        measured.put("cpu_usage", 1.5f);
        // SQLite stores the boolean true as 1, so the selection retain=? with "1" still matches
        // and one row is updated.
        assertEquals(1, resolver.update(usageRow, measured, "retain=?", new String[] {"1"}));
        // The projection order makes index 1 pid and index 2 cpu_usage.
        cursor = resolver.query(Uri.parse(BASE + "app_usage"), new String[] {"memory", "pid", "cpu_usage"}, "memory != 0", null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(42, cursor.getInt(1));
        assertEquals(1.5f, cursor.getFloat(2), 0.001f);
        cursor.close();
    }

    @Test
    public void bulkInsertStoresAllRowsOrNone() {
        ContentValues[] rows = {row("com.example.a"), row("com.example.b")};
        assertEquals(2, resolver.bulkInsert(Uri.parse(BASE + "hibernate_list"), rows));
        assertEquals(2, packages("hibernate_list", null, null).size());

        ContentValues broken = row("com.example.d");
        // An unknown column makes the second insert of the batch throw SQLiteException.
        broken.put("no_such_column", 1);
        try {
            resolver.bulkInsert(Uri.parse(BASE + "app_usage"), new ContentValues[] {row("com.example.c"), broken});
            fail();
        } catch (SQLiteException expected) {
        }
        // The first row of the failed batch is gone as well, so a bulk insert stores all rows or
        // none.
        assertTrue(packages("app_usage", null, null).isEmpty());
    }

    @Test
    public void refusesTheCodesATableDoesNotServe() {
        // Each entry is "operation path"; "nothing" is a table name the provider does not know and
        // a "/1" suffix makes a row URI.
        String[] refused = {
                "insert app_info/1", "insert nothing", "query app_info/1", "query hibernate_list/1",
                "update white_list", "update hibernate_list/1", "bulk white_list", "bulk app_info/1", "delete nothing"};
        for (String call : refused) {
            // "query hibernate_list/1" splits into the operation "query" and the path
            // "hibernate_list/1".
            String[] parts = call.split(" ");
            Uri uri = Uri.parse(BASE + parts[1]);
            try {
                switch (parts[0]) {
                    case "insert": resolver.insert(uri, row("x")); break;
                    case "query": resolver.query(uri, null, null, null, null); break;
                    case "update": resolver.update(uri, row("x"), null, null); break;
                    case "bulk": resolver.bulkInsert(uri, new ContentValues[] {row("x")}); break;
                    // The default branch serves "delete", the only operation word left in the
                    // list.
                    default: resolver.delete(uri, null, null);
                }
                // Reached only if the call did not throw; the message names the call that was
                // accepted.
                fail(call);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
