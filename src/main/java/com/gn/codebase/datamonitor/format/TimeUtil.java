/*
 * Builds the time windows and labels the data monitor uses for hours, days, weeks and months, with
 * period types 0 to 3 shared by createRange and Period. createRange turns an offset from now into
 * a Period with millisecond start and end bounds. Period.getLabel renders that window with
 * DateFormat and names today and yesterday for hour and day periods. The remaining static helpers
 * round the current time to hour boundaries, read zero-based calendar fields and give the length
 * of the current month, all in the default time zone.
 */
package com.gn.codebase.datamonitor.format;

import android.content.Context;
import android.text.format.DateFormat;

import com.gn.codebase.datamonitor.DataMonitorResources;

import java.util.Calendar;

public class TimeUtil {
    /**
     * The format methods of android.text.format.DateFormat are static, so this instance only
     * serves as a way to call them.
     */
    private static DateFormat DATE_FORMAT = new DateFormat();

    // type 0: hour, 1: day, 2: week, 3: month
    public static class Period {
        /**
         * Inclusive bounds in epoch milliseconds; both stay 0 when createRange gets an unknown
         * type.
         */
        public long start, end;
        private int type;

        public Period(int type) {
            this.type = type;
        }

        public String getLabel(Context context) {
            if (type == 0) {
                int days = daysBetween(this.start);
                if(days==0){
                    // The localized word is wrapped in single quotes so the formatter prints it
                    // literally, and any quote inside it is doubled, which is the format's escape.
                    // The result is that word followed by an hour such as 3 PM.
                    return DATE_FORMAT.format("'"+context.getString(DataMonitorResources.StringRes.date_today).replace("'", "''")+"' h a",start).toString();
                }else if(days ==1){
                    return DATE_FORMAT.format("'"+context.getString(DataMonitorResources.StringRes.date_yesterday).replace("'", "''")+"' h a",start).toString();
                }else {
                    // Older hours show the date, in the form 5 Mar 03 PM.
                    return DATE_FORMAT.format("d MMM hh a",start).toString();
                }
            } else if (type == 1) {
                int days = daysBetween(this.start);
                if(days==0){
                    return context.getString(DataMonitorResources.StringRes.date_today);
                }else if(days ==1){
                    return context.getString(DataMonitorResources.StringRes.date_yesterday);
                }else {
                    return DATE_FORMAT.format("d MMM",start).toString();
                }
            } else if (type == 2) {
                // Weeks show both ends, with the year only on the end date.
                String startDate = DATE_FORMAT.format("d MMM", this.start).toString();
                return startDate + " - " + DATE_FORMAT.format("d MMM yyyy", this.end).toString();
            } else if(type == 3){
                return DATE_FORMAT.format("MMM yyyy", this.start).toString();
            }else {
                return "";
            }
        }
    }

    /**
     * Unit 1 gives the hour from 0 to 23, unit 2 the weekday with Sunday as 0, and unit 3 the day
     * of the month counted from 0; any other unit returns 0.
     */
    public static int getCalendarField(long timeInMills, int unit) {
        int field = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMills);
        if (unit == 1) {
            field = calendar.get(Calendar.HOUR_OF_DAY);
        } else if (unit == 2) {
            field = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        } else if (unit == 3) {
            field = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        }
        return field;
    }

    /**
     * Rounds up only in the last five minutes of an hour: 10:57 gives 11:00, while 10:30 gives
     * 10:00.
     */
    public static long roundToNearestHour() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (minute >= 55) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * amount is an offset from now in units of the type, so 0 is the current hour, day, week or
     * month and -1 is the one before. The Calendar fields are set before each bound is read.
     */
    public static Period createRange(int amount, int type) {
        Calendar calendar = Calendar.getInstance();
        Period period = new Period(type);
        if (type == 0) {
            // Start is the top of the shifted hour, and end is its last millisecond.
            calendar.add(Calendar.HOUR, amount);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            period.start = calendar.getTimeInMillis();
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            period.end = calendar.getTimeInMillis();
        } else if (type == 1) {
            calendar.add(Calendar.DAY_OF_YEAR, amount);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            period.start = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            period.end = calendar.getTimeInMillis();
        } else if (type == 2){
            calendar.add(Calendar.WEEK_OF_YEAR, amount);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The move to the first day of the week comes after the week shift, so the window is
            // the locale's week that contains the shifted day. End is that first day plus six
            // days, at 23:59:59.999.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            period.start = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            period.end = calendar.getTimeInMillis();
        }else if (type == 3){
            calendar.add(Calendar.MONTH, amount);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Using the actual first and last day means a February window ends on the 28th or
            // 29th.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            period.start = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            period.end = calendar.getTimeInMillis();
        }
        return period;
    }

    /**
     * Converts both instants to local day numbers by adding the zone offset and dividing by
     * 86400000. Two times on the same local calendar day give 0 even when they are hours apart,
     * and 11 PM yesterday compared with now gives 1.
     */
    private static int daysBetween(long mills){
        int days1, days2;
        Calendar calendar = Calendar.getInstance();
        days1 = (int) ((calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / 86400000L);
        calendar.setTimeInMillis(mills);
        days2 = (int) ((mills + calendar.getTimeZone().getOffset(mills)) / 86400000L);
        return days1 -days2;
    }

    /**
     * Truncates now to the start of the hour, the bound that roundToNearestHour moves up only from
     * minute 55.
     */
    public static long getCurrentHour(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTimeInMillis();
    }

    public static long getNextHour(){
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);
        // At minute 59 the result skips an hour: 10:59 gives 12:00, whereas 10:20 gives 11:00.
        if(minute>=59) {
            calendar.add(Calendar.HOUR_OF_DAY, 2);
        }else{
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Gives the number of days in the current month, for example 30 in April.
     */
    public static int getDaysInCurrentMonth(){
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
