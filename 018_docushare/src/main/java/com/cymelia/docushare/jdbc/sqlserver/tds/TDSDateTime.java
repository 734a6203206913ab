/*
 * Converts a timestamp into the two-integer datetime form, a day count and the time of day in
 * 300ths of a second. Also rejects timestamps outside the range the form can hold.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseTimestamp;
import com.cymelia.docushare.db2util.UtilDateAndTimeFunctions;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class TDSDateTime
{
    private static String footprint = "$Revision:   3.10.3.0  $";
    /**
     * 300 ticks per second: 300 × 60 = 18000 per minute, × 60 = 1080000 per hour, × 24 = 25920000
     * per day.
     */
    private static final int NUM_300TH_SECONDS_IN_ONE_MINUTE = 18000;
    private static final int NUM_300TH_SECONDS_IN_ONE_HOUR = 1080000;
    private static final int NUM_300TH_SECONDS_IN_ONE_DAY = 25920000;
    private static int BASEYEAR = 1753;
    private static int MAXYEAR = 9999;
    private static int BASEBIAS = 53690;
    /**
     * Built with GregorianCalendar in the default time zone with zero-based months, so 11 is
     * December. The upper limit adds 998 ms to the last second of MAXYEAR, and the lower limit
     * takes 1 ms off the first instant of BASEYEAR.
     */
    private static Calendar LARGEST_DATETIME_TIMESTAMP = new GregorianCalendar(9999, 11, 31, 23, 59, 59);
    private static long LARGEST_DATETIME_IN_MILLIS = TDSDateTime.LARGEST_DATETIME_TIMESTAMP.getTime().getTime() + 998L;
    private static Calendar SMALLEST_DATETIME_TIMESTAMP = new GregorianCalendar(1753, 0, 1, 0, 0, 0);
    private static long SMALLEST_DATETIME_IN_MILLIS = TDSDateTime.SMALLEST_DATETIME_TIMESTAMP.getTime().getTime() - 1L;
    
    /**
     * A null timestamp is accepted. Otherwise, error 7012 is thrown with the timestamp's text when
     * its milliseconds fall outside the two limits; both limits themselves pass.
     */
    public static void validateTimestamp(final BaseExceptions exceptions, final BaseTimestamp timestamp) throws SQLException {
        if (timestamp == null) {
            return;
        }
        if (timestamp.getMillis() > TDSDateTime.LARGEST_DATETIME_IN_MILLIS || timestamp.getMillis() < TDSDateTime.SMALLEST_DATETIME_IN_MILLIS) {
            throw exceptions.getException(7012, new String[] { timestamp.toString() });
        }
    }
    
    /**
     * Returns {days, ticks}. Days count whole years, leap days, days before the month and the day
     * of month from BASEYEAR, then shift down by BASEBIAS + 1, so dates near BASEYEAR come out
     * negative.
     */
    public static int[] toDaysFraction(final BaseTimestamp timestamp) {
        final int year = timestamp.getYear();
        final int month = timestamp.getMonth() + 1;
        final int year_offset = year - TDSDateTime.BASEYEAR;
        int days = year_offset * 365 + UtilDateAndTimeFunctions.leapCount(year_offset) + UtilDateAndTimeFunctions.JulianDays[month] + timestamp.getDate();
        // For months after February in a leap year, one extra day is counted for February 29.
        if (month > 2 && UtilDateAndTimeFunctions.isLeapYear(year_offset + TDSDateTime.BASEYEAR)) {
            ++days;
        }
        days = days - TDSDateTime.BASEBIAS - 1;
        // Nanoseconds round half up to the nearest tick. For 12:30:15.5, 12960000 + 540000 + 4500
        // + 150 = 13504650. For 23:59:59.999, 25919700 + 300 = 25920000, which the check below
        // turns into the next day with tick 0.
        int time300thSeconds = timestamp.getHours() * 1080000 + timestamp.getMinutes() * 18000 + timestamp.getSeconds() * 300 + (int)((timestamp.getNanos() * 300L + 500000000L) / 1000000000L);
        // rounding up to a full day carries over into the next day
        if (time300thSeconds == 25920000) {
            ++days;
            time300thSeconds = 0;
        }
        return new int[] { days, time300thSeconds };
    }
}
