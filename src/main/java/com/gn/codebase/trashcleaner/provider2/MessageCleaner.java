package com.gn.codebase.trashcleaner.provider2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class MessageCleaner {

    private static String[] idColumns = {"_id"};


    public static void deleteSmsFolder(Context context, int smsFolderId){
        final Cursor cursor = querySmsFolder(context, smsFolderId);
        while (cursor.moveToNext()) {
            final String id = cursor.getString(0);
            String uriName = "content://sms/" + id;
            context.getContentResolver().delete(Uri.parse(uriName), null, null);
        }
        cursor.close();
    }


    public static void deleteMmsFolder(Context context, int mmsFolderId)
    {
        final Cursor cursor = queryMmsFolder(context, mmsFolderId);
        while (cursor.moveToNext()) {
            final String id = cursor.getString(0);
            String uriName = "content://mms/" + id;
            context.getContentResolver().delete(Uri.parse(uriName), null, null);
        }
        cursor.close();
    }


    private static Cursor querySmsFolder(Context context, int smsFolderId) {

        String uriName = "";
        switch (smsFolderId) {

            case 0:
                uriName = "content://sms/sent";
                break;
            case 1:
                uriName = "content://sms/inbox";
                break;
            case 2:
                uriName = "content://sms/draft";
                break;
            case 3:
                uriName = "content://sms/failed";
                break;

        }
        final Uri uri = Uri.parse(uriName);
        // Only _id is requested because deletion needs nothing else, and it is column 0 in the
        // callers.
        return context.getContentResolver().query(uri, idColumns, null, null, null);
    }

    private static Cursor queryMmsFolder(Context context, int mmsFolderId) {

        String uriName = "";
        switch (mmsFolderId) {

            case 0:
                uriName = "content://mms/sent";
                break;
            case 1:
                uriName = "content://mms/inbox";
                break;
            case 2:
                uriName = "content://mms/drafts";
                break;

        }
        final Uri uri = Uri.parse(uriName);
        return context.getContentResolver().query(uri, idColumns, null, null, null);
    }
}
