/*
 * Counts and clears browser history and saved searches through the browser content provider.
 * Counting queries the bookmarks and searches URIs and adds the two results. Either part becomes 0
 * when its query fails. Clearing calls the static clearHistory and clearSearches methods of
 * android.provider.Browser through reflection with the app's ContentResolver.
 */
package com.gn.codebase.trashcleaner.provider2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BrowserCleaner {

    private static String[] bookmarkColumns = {"bookmark"};


    private static String[] searchColumns = {"search"};

    public static int countBrowserItems(Context context) {
        // Each part returns 0 on failure, so one unavailable table does not stop the other from
        // being counted.
        return countBookmarks(context) + countSearches(context);

    }

    public static void clearBrowserHistory(Context context) {

        try {
            Method hMethod = null;
            Method hMethod2 = null;
            Class bClass;
            // android.provider.Browser is looked up by reflection
            bClass = Class.forName("android.provider.Browser");
            // Both methods are looked up before either is invoked, so if clearSearches is missing,
            // history is not cleared either, and the error is only printed.
            hMethod = bClass.getDeclaredMethod("clearHistory", ContentResolver.class);
            hMethod.setAccessible(true);
            hMethod2 = bClass.getDeclaredMethod("clearSearches", ContentResolver.class);
            hMethod2.setAccessible(true);
            hMethod.invoke(null, context.getContentResolver());
            hMethod2.invoke(null, context.getContentResolver());

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    private static int countBookmarks(Context context) {
        int count = 0;
        try {
            Uri parse = Uri.parse("content://browser/bookmarks");
            // Counts rows with bookmark=0, which are history entries rather than saved bookmarks.
            // Any exception leaves the count at 0.
            Cursor cursor = context.getContentResolver().query(parse, bookmarkColumns, "bookmark=0", null, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {

        }
        return count;
    }

    private static int countSearches(Context context) {
        int count = 0;
        try {
            Uri parse = Uri.parse("content://browser/searches");
            // A null cursor, an empty result or a failing query all give 0.
            Cursor cursor = context.getContentResolver().query(parse, searchColumns, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    count = cursor.getCount();
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

}
