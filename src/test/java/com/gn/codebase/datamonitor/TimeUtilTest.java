/*
 * Checks TimeUtil's period ranges, chart slot fields, hour marks and period labels against
 * java.util.Calendar values computed in the same pinned zone and locale. Each test runs with the
 * default time zone set to UTC and the locale set to US, and both are restored afterwards, so
 * midnight boundaries and month names stay fixed. The period type codes 0 to 3 act as hour, day,
 * week and month, as the span lengths the assertions expect show.
 */
package com.gn.codebase.datamonitor;

import android.content.Context;

import com.gn.codebase.datamonitor.format.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
    /**
     * Both are in milliseconds; DAY is 86,400,000 and is used for the length and alignment checks
     * below.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // These defaults are process-wide and Calendar.getInstance reads them, so TimeUtil and the
        // at helper both see UTC and US until tearDown puts the saved values back.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Returns a Calendar in the pinned default zone and locale, set to t, for reading the fields
     * of a range's bounds.
     */
    private static Calendar at(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return c;
    }

    @Test
    public void rangesCoverTheirWholePeriodAndFollowOneAnother() {
        long now = System.currentTimeMillis();
        for (int type = 0; type <= 3; type++) {
            TimeUtil.Period current = TimeUtil.createRange(0, type);
            // Both bounds are inclusive, so the current period of every type must contain now.
            assertTrue(current.start <= now && now <= current.end);
            // Checks offsets 0, -1 and -2, each against the period one step earlier.
            for (int offset = 0; offset > -3; offset--) {
                // Each period ends on the millisecond before the next one starts.
                assertEquals(TimeUtil.createRange(offset, type).start - 1, TimeUtil.createRange(offset - 1, type).end);
            }
        }
        // The end is the period's last millisecond, so an hour spans HOUR - 1 between its bounds.
        assertEquals(HOUR - 1, TimeUtil.createRange(-5, 0).end - TimeUtil.createRange(-5, 0).start);
        assertEquals(DAY - 1, TimeUtil.createRange(-5, 1).end - TimeUtil.createRange(-5, 1).start);
        // A day begins at midnight, which in UTC is a whole multiple of DAY since the epoch.
        assertEquals(0, TimeUtil.createRange(-5, 1).start % DAY);
        TimeUtil.Period week = TimeUtil.createRange(-1, 2);
        assertEquals(7 * DAY - 1, week.end - week.start);
        assertEquals(Calendar.getInstance().getFirstDayOfWeek(), at(week.start).get(Calendar.DAY_OF_WEEK));
        TimeUtil.Period month = TimeUtil.createRange(-1, 3);
        assertEquals(1, at(month.start).get(Calendar.DAY_OF_MONTH));
        // The month's end falls on its last day, e.g. 29 for February 2024.
        assertEquals(at(month.start).getActualMaximum(Calendar.DAY_OF_MONTH), at(month.end).get(Calendar.DAY_OF_MONTH));
        // Unknown types are left empty.
        assertEquals(0, TimeUtil.createRange(0, 7).start);
    }

    @Test
    public void calendarFieldsAreTheChartsSlots() {
        // Tuesday 5 March 2024, 14:30 UTC.
        long t = 1709649000000L;
        // Slots are zero-based: hour of day 14 for type 1, Tuesday gives 2 for type 2, and day 5
        // of the month gives 4 for type 3. Type 0 has no slot and reads 0.
        assertEquals(14, TimeUtil.getCalendarField(t, 1));
        assertEquals(2, TimeUtil.getCalendarField(t, 2));
        assertEquals(4, TimeUtil.getCalendarField(t, 3));
        assertEquals(0, TimeUtil.getCalendarField(t, 0));
        // Today's start is midnight, so its hour slot is 0.
        assertEquals(0, TimeUtil.getCalendarField(TimeUtil.createRange(0, 1).start, 1));
    }

    @Test
    public void hourMarksAreWholeHoursAhead() {
        long now = System.currentTimeMillis();
        long current = TimeUtil.getCurrentHour();
        // The current hour is now floored to a whole hour.
        assertEquals(0, current % HOUR);
        assertTrue(current <= now && now - current < HOUR);
        long next = TimeUtil.getNextHour();
        assertEquals(0, next % HOUR);
        // The next mark must be about a minute away or more, so at 14:59:30 it is 16:00 rather
        // than 15:00. That is why up to two hours past the current mark is allowed.
        assertTrue(next - now >= 60000 - 1000 && next - current <= 2 * HOUR);
        long rounded = TimeUtil.roundToNearestHour();
        // Rounding may move to the next hour only once now is at least 55 minutes past the current
        // one.
        assertTrue(rounded == current || (rounded == current + HOUR && now - current >= 55 * 60000));
        assertEquals(at(now).getActualMaximum(Calendar.DAY_OF_MONTH), TimeUtil.getDaysInCurrentMonth());
    }

    @Test
    public void labelsNameTodayYesterdayWeeksAndMonths() {
        // The Robolectric application context supplies the label string resources.
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("Today", TimeUtil.createRange(0, 1).getLabel(c));
        assertEquals("Yesterday", TimeUtil.createRange(-1, 1).getLabel(c));
        assertTrue(TimeUtil.createRange(0, 0).getLabel(c).startsWith("Today "));
        TimeUtil.Period old = TimeUtil.createRange(-3, 1);
        // Days older than yesterday read as the day of month and then the short month name, e.g. 3
        // Mar.
        assertEquals(at(old.start).get(Calendar.DAY_OF_MONTH) + " "
                + at(old.start).getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US), old.getLabel(c));
        TimeUtil.Period week = TimeUtil.createRange(0, 2);
        // A week reads as start day and month, a dash, end day and month, then a four-digit year
        // taken from the end.
        assertTrue(week.getLabel(c).matches("\\d+ \\w+ - \\d+ \\w+ \\d{4}"));
        assertEquals(at(week.end).get(Calendar.YEAR), Integer.parseInt(week.getLabel(c).substring(week.getLabel(c).length() - 4)));
        TimeUtil.Period month = TimeUtil.createRange(0, 3);
        assertEquals(at(month.start).getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " "
                + at(month.start).get(Calendar.YEAR), month.getLabel(c));
        // A type outside 0 to 3 gets an empty label.
        assertEquals("", TimeUtil.createRange(0, 5).getLabel(c));
    }
}
