/*
 * Counts and deletes call-log entries by call type, and counts or resets contact usage data, each
 * through a single ContentResolver call. The type filters use the CallLog codes 1 for incoming, 2
 * for outgoing and 3 for missed calls. A SecurityException, raised when call-log permission is
 * missing, makes a count return 0 and a delete do nothing. Contact usage is reset through
 * per-contact columns before API 18 and through DataUsageFeedback from then on.
 */
package com.gn.codebase.trashcleaner.provider2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;

public class CallCleaner {

    private static String[] callColumns = {"number", "name", "date"};
    private static String[] callDetailColumns = {"_id", "date", "type","duration"};
    private static String[] typeColumns = {"type"};
    private static String[] contactColumns = {"contact_id", "display_name", "data1"};

    public static int countMissedCalls(Context context) {
        int count = 0;
        try {
            // Only the row count is used, so a single type column is requested, and a null cursor
            // counts as 0.
            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, typeColumns, "type=3", null, null);
            if (cursor == null) {
                count = 0;
            } else {
                count = cursor.getCount();
                cursor.close();
            }
        }catch (SecurityException e){
            count=0;
        }
        return count;
    }


    public static int countReceivedCalls(Context context) {
        int count = 0;
        try {
            // Works like countMissedCalls but filters on type 1, incoming calls.
            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,typeColumns,"type=1",null,null);
            if(cursor==null){
                count=0;
            }else{
                 count=cursor.getCount();
                cursor.close();
            }
        }catch (SecurityException e){
             count=0;
        }
         return count;
    }



    public static int countDialedCalls(Context context) {
        int count = 0;
        try {
            // Works like countMissedCalls but filters on type 2, outgoing calls.
            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,typeColumns,"type=2",null,null);
            if(cursor==null){
                count=0;
            }else{
                count=cursor.getCount();
                cursor.close();
            }
        }catch (SecurityException e){
            count=0;
        }
        return count;
    }

    public static int countFrequentContacts(Context context) {
        int contactFrequency=0;

        Cursor cursor=null;
        try{
            // CONTENT_STREQUENT_URI returns starred and frequently contacted contacts. The
            // selection asks for STARRED=0, and the loop checks that column again on every row, so
            // only unstarred, frequent contacts are counted whatever rows come back.
            cursor =	context.getContentResolver().query(ContactsContract.Contacts.CONTENT_STREQUENT_URI,
                    null, ContactsContract.Contacts.STARRED + "=0", null, null);

            if(cursor!=null){
                int starredColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.STARRED);
                while (cursor.moveToNext()){
                    if (cursor.getInt(starredColumnIndex) == 0) {
                        contactFrequency++;
                    }
                }
            }

        }catch (Exception e)
        {
            // the count gathered so far is returned
        }finally{
            if (cursor != null)
                cursor.close();
        }
        return contactFrequency;
    }


    public static void deleteMissedCalls(Context context){
        try {

            // Deletes every call-log row of type 3, missed calls, in one call, and rows of other
            // types are kept.
            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "type=3", null);
        }catch (SecurityException e){

        }
    }


    public static void deleteReceivedCalls(Context context){
        try {

            // Same as deleteMissedCalls, but for type 1, incoming calls.
            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "type=1", null);
        }catch (SecurityException e){

        }
    }

    public static void deleteDialedCalls(Context context)
    {

        try {

            // Same as deleteMissedCalls, but for type 2, outgoing calls.
            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "type=2", null);
        }catch (SecurityException e){

        }
    }

    public static void resetContactUsage(Context context) {

        try {
            // below API 18 the usage counters are reset on the contacts themselves
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.TIMES_CONTACTED, 0);
                values.put(ContactsContract.Contacts.LAST_TIME_CONTACTED, 0);
                // Only contacts with LAST_TIME_CONTACTED above 0 are updated, and both usage
                // counters are set to 0. Contacts never contacted are left untouched.
                context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts.LAST_TIME_CONTACTED + " > 0", null);
            }else{
                // From API 18 the usage statistics are removed through the data-usage feedback URI
                // instead of per-contact columns.
                context.getContentResolver().delete(ContactsContract.DataUsageFeedback.DELETE_USAGE_URI,null,null);
            }
        }catch (Exception e){

        }
    }
}
