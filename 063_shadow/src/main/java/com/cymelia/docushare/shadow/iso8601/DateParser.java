package com.cymelia.docushare.shadow.iso8601;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static helpers for reading and writing ISO 8601 text and for moving Calendar fields. The class
 * is abstract, so it cannot be instantiated.
 */
public abstract class DateParser {

    /** Static final sequences of characters used in the formatIsoDate(date, timeZoneID, schemaType) routine.  These are
     * schema format attribute constants.
     */
    public static final String XSD_DATE_TIME = "xsd:dateTime";

    public static final String XSD_DATE = "xsd:date";

    public static final String XSD_TIME = "xsd:time";

    public static final String XSD_G_YEAR_MONTH = "xsd:gYearMonth";

    public static final String XSD_G_YEAR = "xsd:gYear";

    public static final String XSD_G_MONTH_DAY = "xsd:gMonthDay";

    public static final String XSD_G_DAY = "xsd:gDay";

    public static final String XSD_G_MONTH = "xsd:gMonth";

    /**
     * Parses into a UTC calendar. The calendar is never created in the JVM default zone.
     */
    private static Calendar getCalendar(String isodate) throws ParseException {
        return getCalendar(isodate, null);
    }

    /**
     * Both overloads use UTC when tz is null. Otherwise the fields are set in tz before any offset
     * in the text is applied.
     */
    private static Calendar getCalendar(String isodate, TimeZone tz) throws ParseException {
        // CCYY-MM-DDThh:mm:ss.ssZ  where 'CC' is the century and 'YY' is the year
        String regx = "(\\d{4}(?!\\d{2}))(?:-?(\\d{2})(?:-?(\\d{2})(?:Z)?(?:[T ](\\d\\d)(?::?(\\d\\d)(?::?(\\d\\d)(?:\\.(\\d+))?)?)?(?:Z|(?:([-+])(\\d\\d)(?::?(\\d\\d))?)?)?)?)?)?";
        int year = 0;
        int month = 1;
        int day = 1;
        int hour = 0;
        int minute = 0;
        int second = 0;
        int millisec = 0;
        Calendar calendar = tz == null ? getCalendarNowUTC() : getCalendarNow(tz.getID());
        // Clearing drops the current time, so every field the text leaves out starts from the
        // calendar's cleared default rather than now.
        calendar.clear();

        try {
            // The pattern is compiled again on every call.
            Pattern pattern = Pattern.compile(regx);
            Matcher matcher = pattern.matcher(isodate);

            // The whole string must match. Trailing text of any kind makes it a ParseException at
            // offset 0.
            if (!matcher.matches()) {
                throw new ParseException("Invalid ISO 8601 date format", 0);
            }

            if (matcher.group(1) != null && matcher.group(1).length() > 0) {
                year = Integer.parseInt(matcher.group(1));
            }
            if (matcher.group(2) != null && matcher.group(2).length() > 0) {
                month = Integer.parseInt(matcher.group(2));
            }
            if (matcher.group(3) != null && matcher.group(3).length() > 0) {
                day = Integer.parseInt(matcher.group(3));
            }
            if (matcher.group(4) != null && matcher.group(4).length() > 0) {
                hour = Integer.parseInt(matcher.group(4));
            }
            if (matcher.group(5) != null && matcher.group(5).length() > 0) {
                minute = Integer.parseInt(matcher.group(5));
            }
            if (matcher.group(6) != null && matcher.group(6).length() > 0) {
                second = Integer.parseInt(matcher.group(6));
            }

            // Calendar months are zero-based, so a parsed "03" becomes 2.
            calendar.set(year, month - 1, day, hour, minute, second);

            if (matcher.group(7) != null && matcher.group(7).length() > 0) {
                millisec = Integer.parseInt((matcher.group(7) + "00").substring(0, 3));
                calendar.set(Calendar.MILLISECOND, millisec);
            }
            // A '+' offset is subtracted and a '-' offset is added, which moves the wall time to
            // the instant in the calendar's zone. Example: "T10:00+02:00" ends up as 08:00.
            if (matcher.group(8) != null && matcher.group(8).length() > 0) {
                int tzhour = Integer.parseInt(matcher.group(9));
                int tzmin = matcher.group(10) != null ? Integer.parseInt(matcher.group(10)) : 0;
                if (matcher.group(8).equals("+")) {
                    calendar.add(Calendar.HOUR, -tzhour);
                    calendar.add(Calendar.MINUTE, -tzmin);
                } else {
                    calendar.add(Calendar.HOUR, tzhour);
                    calendar.add(Calendar.MINUTE, tzmin);
                }
            }
            return calendar;
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("[" + ex.getMessage() + "] is not an integer");
        } catch (PatternSyntaxException px) {
            throw new ParseException(px.getMessage(), 0);
        }
    }

    /**
     * Parse an ISO 8601 date into a Calendar in UTC.
     * @param isodate
     * @return
     * @throws IllegalArgumentException
     */
    public static Calendar toCalendar(String isodate) throws IllegalArgumentException, ParseException {
        // Result is in UTC. An offset in the text is already folded into the fields.
        return getCalendar(isodate, null);
    }

    /**
     * A null tz means UTC, not the JVM default zone.
     */
    public static Calendar toCalendar(String isodate, TimeZone tz) throws IllegalArgumentException, ParseException {
        return getCalendar(isodate, tz);
    }

    /**
     * This method should not be used in new code
     * It is very important to note that this method returns a Date with a timezone, use toCalendar to work with time
     * zones
     * @param isodate
     * @return
     * @throws IllegalArgumentException
     */
    @Deprecated
    public static Date toDate(String isodate) throws IllegalArgumentException, ParseException {
        // Goes through the UTC parse, so the returned instant is the same as toLong.
        Calendar calendar = getCalendar(isodate);
        return calendar.getTime();
    }

    /**
     * This method works in the same manner as toCalendar, but returns the time in milliseconds.
     * @param isodate
     * @return
     * @throws IllegalArgumentException
     */
    public static long toLong(String isodate) throws IllegalArgumentException, ParseException {
        // Epoch milliseconds of the UTC parse.
        Calendar calendar = getCalendar(isodate);
        return calendar.getTimeInMillis();
    }

    public static String getIsoDate(Date date) {
        return getIsoDate(date.getTime());
    }

    /**
     * Get an isodate in UTC.
     * This format is also known as "RFC 3339" , "W3C Date Format", "OMG date" and "ISO8601 date/time"
     * 
     * @param millis
     */
    public static String getIsoDate(long millis) {
        // Fields are always read in UTC, which is why the literal 'Z' suffix holds.
        Calendar calendar = getCalendarUTC(millis);
        Formatter f = new Formatter();
        // HOUR_OF_DAY gives 0-23. %04d pads years below 1000, for example 987 becomes "0987".
        f.format("%04d-%02d-%02dT%02d:%02d:%02dZ",
                // yyyy-mm-dd 24h
                calendar.get(Calendar.YEAR), // 'Z' indicates UTC
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar
                        .get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        return f.toString();
    }

    /**
     * Get an isodate for humans with a timezone setting.
     * 
     * @param calendar
     */
    public static String getLocalIsoDate(Calendar calendar) {
        // The formatter runs in the JVM default zone, so the offset printed is that zone's, not
        // the calendar's.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String nowAsISO = df.format(calendar.getTime());
        // The 'Z' pattern yields +hhmm. Putting a colon before the last two characters gives
        // +hh:mm, so "+0530" becomes "+05:30".
        int length = nowAsISO.length();
        StringBuilder ret = new StringBuilder(nowAsISO.substring(0, length - 2)).append(":").append(
                nowAsISO.substring(length - 2, length));
        return ret.toString();
    }

    public static String getIsoDate(Date date, String timeZoneID) {
        return getIsoDate(date.getTime(), timeZoneID);
    }

    /**
     * Format a Date for a given XSD schema attribute type.
     * 
     * @param date
     * @param timeZoneID
     * @param schemaType
     *            An XSD schema attribute type as defined in the static constants of DateParser. Format date according
     *            to the XSD schema attribute type.
     * @return
     * @throws IllegalArgumentException if the schemaType is not recognized.
     */
    public static String formatIsoDate(Date date, String timeZoneID, String schemaType) {
        // A dateTime request returns here, through getIsoDate.
        if (schemaType.equals(XSD_DATE_TIME)) {
            return getIsoDate(date, timeZoneID);
        }
        Calendar c = getCalendar(date.getTime(), timeZoneID);
        Formatter f = new Formatter();
        String tz_p = "+";
        // The zone offset in milliseconds at this instant, so daylight saving time is included.
        int tzi = c.getTimeZone().getOffset(c.getTimeInMillis());
        // The sign is kept separately so the hour and minute parts are computed from a positive
        // value.
        if (tzi < 0) {
            tzi = -tzi;
            tz_p = "-";
        }
        // Example: -18000000 ms becomes tz_p "-", then 18000 s, then 300 min, giving tz_h 5 and
        // tz_m 0.
        int tzs = tzi / 1000;
        int tzx = tzs / 60;
        int tz_h = tzx / 60;
        int tz_m = tzx % 60;
        if (schemaType.equals(XSD_DATE_TIME)) {
            f.format("%04d-%02d-%02dT%02d:%02d:%02d%s%d:%d",
                    // yyyy-mm-dd 24h
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR),
                    c.get(Calendar.MINUTE), c.get(Calendar.SECOND), tzs, tz_h, tz_m);
        } else if (schemaType.equals(XSD_DATE)) {
            f.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } else if (schemaType.equals(XSD_TIME)) {
            f.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        } else if (schemaType.equals(XSD_G_YEAR_MONTH)) {
            f.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        } else if (schemaType.equals(XSD_G_YEAR)) {
            f.format("%04d", c.get(Calendar.YEAR));
        } else if (schemaType.equals(XSD_G_MONTH_DAY)) {
            f.format("-%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } else if (schemaType.equals(XSD_G_DAY)) {
            f.format("--%02d", c.get(Calendar.DAY_OF_MONTH));
        } else if (schemaType.equals(XSD_G_MONTH)) {
            f.format("-%02d-", c.get(Calendar.MONTH) + 1);
        } else {
            // Any string that is not one of the XSD_* constants is rejected. A null schemaType
            // throws NullPointerException at the first equals.
            throw new IllegalArgumentException("formatIsoDate: Unrecognized schemaType " + schemaType);
        }
        return f.toString();
    }

    /**
     * Get an isodate from the fields of the calendar in the given time zone.
     * This format is also known as "RFC 3339" , "W3C Date Format", "OMG date" and "ISO8601 date/time"
     * 
     * @param millis
     * @param timeZoneID
     */
    public static String getIsoDate(long millis, String timeZoneID) {
        // Fields are read in the given zone, and a null ID means the JVM default zone.
        Calendar calendar = getCalendar(millis, timeZoneID);
        Formatter f = new Formatter();
        f.format("%04d-%02d-%02dT%02d:%02d:%02d",
                // yyyy-mm-dd 24h
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar
                        .get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        int offsetMin = calendar.getTimeZone().getOffset(millis) / 60000;
        if (offsetMin == 0) {
            f.format("Z");
        } else {
            f.format("%s%02d:%02d", offsetMin < 0 ? "-" : "+", Math.abs(offsetMin) / 60, Math.abs(offsetMin) % 60);
        }
        return f.toString();
    }

    /**
     * Get a short isodate (yyyy-mm-dd) in UTC.
     * 
     * @param date
     */
    public static String getShortDate(Date date) {
        return getShortDate(date.getTime());
    }

    public static String getShortDate(long millis) {
        // Always UTC, so the day can differ from the local calendar day near midnight.
        Calendar calendar = getCalendarUTC(millis);
        Formatter f = new Formatter();
        f.format("%04d-%02d-%02d",
                // yyyy-mm-dd
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return f.toString();
    }

    /**
     * Get the WeekDay number for a weekday name in the default locale.
     * Returns -1 if the day is null or not a known weekday name.
     * 
     * @return
     */
    public static int getFirstWeekDay(String day) {

        if (null != day) {
            // The weekday array is indexed by Calendar.DAY_OF_WEEK, so a match returns
            // SUNDAY..SATURDAY as 1..7. The name must match exactly in the default locale.
            ArrayList<String> weekdays = new ArrayList<String>(Arrays.asList(DateFormatSymbols.getInstance()
                    .getWeekdays()));
            return weekdays.indexOf(day);
        }
        return -1;
    }

    public static boolean isFirstDayOfWeek(Calendar calendar) {
        // Depends on the calendar's locale, because getFirstDayOfWeek differs by locale.
        return calendar.getFirstDayOfWeek() == getDayNumberOfWeek(calendar);
    }

    public static boolean isFirstDayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DATE) == 1;
    }

    public static boolean isFirstMonthOfYear(Calendar calendar) {
        // Months are zero-based, so January is 0.
        return calendar.get(Calendar.MONTH) == 0;
    }

    /***********************************************
     * 
     * Temporal Time routines
     * 
     ***********************************************/
    public static Calendar getCalendarUTC(long timeInMillis) {
        // Start from a UTC calendar so the given instant is viewed in UTC.
        Calendar calendar = getCalendarNowUTC();
        calendar.clear();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public static Calendar getCalendar(long timeInMillis, String timeZoneID) {
        Calendar calendar = getCalendarNow(timeZoneID);
        calendar.clear();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public static Calendar getCalendar(long timeInMillis, String timeZoneID, Locale locale) {
        Calendar calendar = getCalendarNow(timeZoneID, locale);
        calendar.clear();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * The current time in UTC.
     * 
     */
    public static Calendar getCalendarNowUTC() {
        return getCalendarNow("UTC");
    }

    /**
     * Get a Calendar with the current time in the default time zone and locale.
     */
    public static Calendar getCalendarNow() {
        return Calendar.getInstance();
    }

    public static Calendar getCalendarNow(String timeZoneID) {
        // An unknown ID falls back to GMT in TimeZone.getTimeZone. A null ID uses the default
        // zone.
        Calendar calendar = Calendar.getInstance(getTimeZone(timeZoneID));
        return calendar;
    }

    public static Calendar getCalendarNow(String timeZoneID, Locale locale) {
        Calendar calendar = Calendar.getInstance(getTimeZone(timeZoneID), locale);
        return calendar;
    }

    /**
     * Get the java.util.TimeZone for a given timezone ID. Returns the default TimeZone if the ID is null.
     * 
     * @param timeZoneID
     *            The TimeZone IDs are short names such as PST, CTT, or AST.
     * @return java.util.TimeZone
     */
    public static TimeZone getTimeZone(String timeZoneID) {
        TimeZone timeZone = null;
        if (timeZoneID == null) {
            timeZone = TimeZone.getDefault();
        } else {
            timeZone = TimeZone.getTimeZone(timeZoneID);
        }
        return timeZone;
    }

    /**
     * Get the start of the day in the specified timezone.
     * 
     * @param timeZoneID
     *            If null then the default timezone is used.
     * @return Calendar with start of today's date.
     */
    public static Calendar startOfToday(String timeZoneID) {
        Calendar calendar = getCalendarNow(timeZoneID);
        // Milliseconds are left at their current value, so the result is not an exact day
        // boundary.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * Gets the latest time (defined as 23:59:59) for today.
     * 
     * @param timeZoneID
     *            If null then the default timezone is used.
     * @return Calendar that calendar adjusted to the end of the date.
     */
    public static Calendar endOfToday(String timeZoneID) {
        Calendar calendar = getCalendarNow(timeZoneID);
        // Milliseconds are left as they are, so the result lies between 23:59:59.000 and
        // 23:59:59.999.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar;
    }

    /**
     * Get the WeekDay.
     * Week day is the Calendar.DAY_OF_WEEK value for the day.
     * 
     * @return
     */
    public static int getDayNumberOfWeek(Calendar calendar) {

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Get the week of the month.
     * @param calendar
     * @return The number assigned to the week having the day in it.
     */
    public static int getWeekOfMonth(Calendar calendar) {
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * Get the month of the year.
     * @param calendar
     * @return the number of the month of the year for the calendar passed in.
     */
    public static int getMonthOfYear(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static long getFirstDayOfWeek(Calendar calendar) {

        // Mutates the caller's calendar and moves it within the current week. The time of day is
        // kept.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        return calendar.getTimeInMillis();
    }

    public static long getFirstDayOfMonth(Calendar calendar) {

        // Mutates the caller's calendar. The time of day is kept.
        calendar.set(Calendar.DATE, 1);

        return calendar.getTimeInMillis();
    }

    /**
     * Get the first day of the year.
     * @param calendar
     * @return
     */
    public static long getFirstDayOfYear(Calendar calendar) {

        // Mutates the caller's calendar. The time of day is kept.
        calendar.set(Calendar.DAY_OF_YEAR, 1);

        return calendar.getTimeInMillis();
    }

    /**
     * @param calendar
     * @return
     */
    public static Calendar getPreviousMonth(Calendar calendar) {
        // add carries into the year, so January becomes December of the previous year. The
        // calendar passed in is the one modified and returned.
        calendar.add(Calendar.MONTH, -1);
        return calendar;
    }

    /**
     * @param calendar
     * @return
     */
    public static Calendar subtractOneSecond(Calendar calendar) {
        // add carries into the minute, so ss=00 becomes 59 of the previous minute. Mutates
        // the argument.
        calendar.add(Calendar.SECOND, -1);
        return calendar;
    }

    /**
     * @param calendar
     * @return
     */
    public static String getDayOfTheWeekLabel(Calendar calendar, Locale locale) {

        DateFormatSymbols dfs = DateFormatSymbols.getInstance(locale);
        String[] weekdays = dfs.getWeekdays();
        int day = DateParser.getDayNumberOfWeek(calendar); // the weekday array is indexed by Calendar.DAY_OF_WEEK
        return weekdays[day];
    }

    public static String getMonthLabel(Calendar calendar, Locale locale) {
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(locale);
        String[] months = dfs.getMonths();
        int month = calendar.get(Calendar.MONTH);
        // MONTH is zero-based and so indexes getMonths() directly.
        return months[month];
    }

}
