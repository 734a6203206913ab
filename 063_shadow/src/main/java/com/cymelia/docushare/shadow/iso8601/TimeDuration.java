package com.cymelia.docushare.shadow.iso8601;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A structured ISO 8601 time duration of the form PnYnMnDTnHnMnS or PnW,
 * with an optional leading minus sign.
 * 
 * @see TimeInterval
 * @see Interval
 * 
 */
public class TimeDuration implements Duration, Serializable, Comparable<Duration> {

    /** zero duration */
    public static final TimeDuration ZERO = new TimeDuration(0);

    /** Number of milliseconds in a second */
    public static final long MILLIS_IN_SECOND = 1000L;

    /** Number of milliseconds in a minute */
    public static final long MILLIS_IN_MINUTE = 60000L;

    /** Number of milliseconds in an hour */
    public static final long MILLIS_IN_HOUR = 3600000L;

    /** Number of milliseconds in an day */
    public static final long MILLIS_IN_DAY = 86400000L;

    /** Number of milliseconds in a week */
    public static final long MILLIS_IN_WEEK = 604800000L;

    /** Number of milliseconds in a month */
    public static final long MILLIS_IN_MONTH = 2592000000L;

    /** Number of milliseconds in a year */
    public static final long MILLIS_IN_YEAR = 31536000000L;

    /** Serialization serial version uid */
    private static final long serialVersionUID = 20080514L;

    /**
     * -1 for a parsed leading '-'. Otherwise 1, or 0 from the millisecond constructor for zero or
     * negative input.
     */
    private int sign;

    private double years;

    private double months;

    private double weeks;

    private double days;

    private double hours;

    private double minutes;

    private double seconds;

    private boolean isoDateMatches = false;

    public TimeDuration(int sign, double years, double months, double weeks, double days, double hours, double minutes,
            double seconds) {
        this.sign = sign;
        this.years = years;
        this.months = months;
        this.weeks = weeks;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Splits greedily from years down to seconds. Example: 90061000 ms gives 1 day, 1 hour, 1
     * minute and 1 second. Any remainder below a second is dropped. Negative input gives negative
     * fields with sign 0.
     */
    public TimeDuration(long duration) {
        sign = duration > 0 ? 1 : 0;
        long millis = duration;
        // A year here is 365 days and a month is 30 days, matching MILLIS_IN_YEAR and
        // MILLIS_IN_MONTH.
        years = (int) (millis / (365 * MILLIS_IN_DAY));
        millis = millis - (long) (years * 365 * MILLIS_IN_DAY);
        months = (int) (millis / (30 * MILLIS_IN_DAY));
        millis = millis - (long) (months * 30 * MILLIS_IN_DAY);
        weeks = (int) (millis / (7 * MILLIS_IN_DAY));
        millis = millis - (long) (weeks * 7 * MILLIS_IN_DAY);
        days = (int) (millis / MILLIS_IN_DAY);
        millis = millis - (long) (days * MILLIS_IN_DAY);
        hours = (int) (millis / MILLIS_IN_HOUR);
        millis = millis - (long) (hours * MILLIS_IN_HOUR);
        minutes = (int) (millis / MILLIS_IN_MINUTE);
        millis = millis - (long) (minutes * MILLIS_IN_MINUTE);
        seconds = (int) (millis / MILLIS_IN_SECOND);
        millis = millis - (long) (seconds * MILLIS_IN_SECOND);

    }

    public TimeDuration(Calendar calendar) {
        setCalendar(calendar);

    }

    /**
     * Create a new {@code Duration} from an ISO8601 duration pattern.
     * 
     * @param isodate 
     * 			a time pattern in ISO 8601 format. 
     * @throws ParseException if the pattern is not in ISO8601 format.
     */
    public TimeDuration(String isodate) throws ParseException {
        sign = 1;
        years = 0.0;
        months = 0.0;
        weeks = 0.0;
        days = 0.0;
        hours = 0.0;
        minutes = 0.0;
        seconds = 0.0;
        // PnYnMnDTnHnMnS
        String regx = "(-)?(?:P)(?:(\\d+)(?:Y))?(?:(\\d+)([MW]))?(?:(\\d+)(?:D))?(?:(?:T)(?:(\\d+)(?:H))?(?:(\\d+)(?:M))?(?:(\\d+)(?:S))?)?";
        try {
            Pattern pattern = Pattern.compile(regx);
            Matcher matcher = pattern.matcher(isodate);
            isoDateMatches = matcher.matches();
            if (!isoDateMatches) {
                throw new ParseException("Invalid ISO 8601 duration format", 0);

            }

            if (matcher.group(1) != null && matcher.group(1).equals("-")) {
                sign = -1;
            }
            if (matcher.group(2) != null && matcher.group(2).length() > 0) {
                years = Double.parseDouble(matcher.group(2));
            }

            // Group 4 holds the unit letter: an 'M' puts the number into months, anything else
            // into weeks.
            if ((matcher.group(4) == null) || (!matcher.group(4).equals("M"))) {

                if ((matcher.group(3) != null) && (matcher.group(3).length() > 0)) {
                    weeks = Double.parseDouble(matcher.group(3));
                }
            } else {

                if ((matcher.group(3) != null) && (matcher.group(3).length() > 0)) {
                    months = Double.parseDouble(matcher.group(3));
                }
            }
            if (matcher.group(5) != null && matcher.group(5).length() > 0) {
                days = Double.parseDouble(matcher.group(5));
            }
            if (matcher.group(6) != null && matcher.group(6).length() > 0) {
                hours = Double.parseDouble(matcher.group(6));
            }
            if (matcher.group(7) != null && matcher.group(7).length() > 0) {
                minutes = Double.parseDouble(matcher.group(7));
            }
            if (matcher.group(8) != null && matcher.group(8).length() > 0) {
                seconds = Double.parseDouble(matcher.group(8));
            }
        } catch (NumberFormatException ex) {
            // A number too large for a double is still reported as a ParseException.
            throw new ParseException(ex.getMessage(), 0);
        } catch (PatternSyntaxException px) {
            throw new ParseException(px.getMessage(), 0);
        }
    }

    @Override
    public boolean matches() throws ParseException {
        return isoDateMatches;
    }

    /**
     * Create a new {@code Duration} with a duration determined by the 
     * difference between the two millis provided. 
     * 
     * @param start the time interval start in UTC milliseconds
     * @param end   the time interval end in UTC milliseconds this may be
     *              before of after start.
     */
    public TimeDuration(long start, long end) {
        long iMillis = end - start;
        // If end is before start, the fields come out negative.
        setDuration(new TimeDuration(iMillis));
    }

    /**
     * Copy construction; the argument must be a Duration.
     * 
     * @param duration 
     * @see #setDuration(Duration)
     */
    public TimeDuration(Object duration) {
        // Throws ClassCastException if the argument is not a Duration.
        setDuration((Duration) duration);
    }

    /**
     * Get the duration as milliseconds
     * using 30-day months and 365-day years
     * @return long
     */
    @Override
    public long getMillis() {
        // Sign is not applied. Uses 30-day months and 365-day years, so P1M is 2592000000 ms.
        long millis = (long) (years * MILLIS_IN_YEAR + months * MILLIS_IN_MONTH + weeks * MILLIS_IN_WEEK + days
                * MILLIS_IN_DAY + hours * (60 * MILLIS_IN_MINUTE) + minutes * MILLIS_IN_MINUTE + seconds * 1000);
        return millis;
    }

    /**
     * Set the duration from millis
     */
    public void setMillis(long duration) {
        setDuration(new TimeDuration(duration));

    }

    public TimeInterval toIntervalFrom(long start) {
        return new TimeInterval(start, this);
    }

    public TimeInterval toIntervalTo(long end) {
        return new TimeInterval(this, end);
    }

    /**
     * Return the comparison of the calendars of both durations.
     */
    @Override
    public int compareTo(Duration obj) {
        // Compares the calendars built from the fields, not the millisecond totals.
        Duration thisDuration = this;
        Duration otherDuration = obj;
        Calendar thisCal = thisDuration.getCalendar();
        Calendar otherCal = otherDuration.getCalendar();
        return thisCal.compareTo(otherCal);
    }

    @Override
    public boolean isLongerThan(Duration duration) {
        // A null argument is treated as zero length.
        if (duration == null)
            duration = ZERO;
        return compareTo(duration) > 0;
    }

    @Override
    public boolean isShorterThan(Duration duration) {
        if (duration == null)
            duration = ZERO;
        return compareTo(duration) < 0;
    }

    @Override
    public boolean equals(Object duration) {
        // Fast path...
        if (this == duration)
            return true;
        if (!(duration instanceof Duration))
            return false;
        // Equal when the calendar views match, even if the fields are split differently.
        Calendar other = ((Duration) duration).getCalendar();
        return getCalendar().equals(other);
    }

    @Override
    public int hashCode() {
        // Standard fold of a long into an int, done on the calendar time that equals compares.
        long len = getCalendar().getTimeInMillis();
        return (int) (len ^ (len >>> 32));
    }

    /**
     * Get the ISO8601 'like' duration pattern.
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (sign == -1) {
            buffer.append("-");
        }
        buffer.append("P");
        if (years > 0) {
            // Whole values print without a decimal part, so 2.0 prints as "2".
            if (years == (int) years) {
                buffer.append((int) years);
            } else {
                buffer.append(years);
            }
            buffer.append("Y");
        }
        // Months take precedence, and weeks are written only when months is zero.
        if (months > 0){
        	if (months==(int) months){
        		buffer.append((int) months);
        	}
        	else{
        		buffer.append(months);
        	}
        	buffer.append("M");
        }
        else{
        	if (weeks > 0){
        		if (weeks==(int) weeks){
        			buffer.append((int)weeks);
        		}
        		else{
        			buffer.append(weeks);
        		}
        		buffer.append("W");
        	}
        }
        if (days > 0) {
            if (days == (int) days) {
                buffer.append((int) days);
            } else {
                buffer.append(days);
            }
            buffer.append("D");
        }
        // 'T' is written whenever a time part is present.
        if (hours > 0 || minutes > 0 || seconds > 0)
            buffer.append("T");
        if (hours > 0) {
            if (hours == (int) hours) {
                buffer.append((int) hours);
            } else {
                buffer.append(hours);
            }
            buffer.append("H");
        }
        if (minutes > 0) {
            if (minutes == (int) minutes) {
                buffer.append((int) minutes);
            } else {
                buffer.append(minutes);
            }
            buffer.append("M");
        }
        if (seconds > 0) {
            // Whole values print without a decimal part, so 5.0 prints as "5".
            if (seconds == (int) seconds) {
                buffer.append((int) seconds);
            } else {
                buffer.append(seconds);
            }
            buffer.append("S");
        }

        return buffer.toString();
    }

    /**
     * Set this duration from the given duration.
     * @param duration  provides the reference for the mutation.
     */
    public void setDuration(Duration duration) {
        // Copies every component, including the sign.
        sign = duration.getSign();
        years = duration.getYears();
        months = duration.getMonths();
        weeks = duration.getWeeks();
        days = duration.getDays();
        hours = duration.getHours();
        minutes = duration.getMinutes();
        seconds = duration.getSeconds();
    }

    /**
     * Delegates to the set of a GregorianCalendar.
     * @see #setCalendar(Calendar)
     */
    @Override
    public Calendar getCalendar() {
        // Weeks are folded into the day-of-month field, 7 days per week.
        int totalDays = (int) days + ((int) weeks * 7);

        // Months are stored one-based and Calendar needs zero-based. The lenient Gregorian
        // calendar rolls values past their range over into the next field.
        Calendar cal = new GregorianCalendar((int) years, (int) (months - 1), totalDays,
                (int) hours, (int) minutes, (int) seconds);

        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.getTime(); // forces computation of the time from the fields
        return cal;
    }

    public void setCalendar(Calendar calendar) {
        sign = 1;
        years = calendar.get(Calendar.YEAR);
        // Stored one-based to match the months - 1 in getCalendar.
        months = calendar.get(Calendar.MONTH) + 1;
        weeks = 0.0;
        // Weeks are reset, and the whole day of month becomes days.
        days = calendar.get(Calendar.DATE);
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);
    }

    /**
     * Does the duration contain an indication of days?
     */
    @Override
    public boolean isoDatePatternContainsDay() {
        return days > 0;
    }

    @Override
    public boolean isoDatePatternContainsWeek() {
        return weeks > 0;
    }

    /**
     * Does the duration contain an indication of months?
     */
    @Override
    public boolean isoDatePatternContainsMonth() {
        return months > 0;
    }

    @Override
    public boolean isoDatePatternContainsYear() {
        return years > 0;
    }

    @Override
    public int getSign() {
        return sign;
    }

    @Override
    public double getYears() {
        return years;
    }

    @Override
    public double getMonths() {
        return months;
    }

    @Override
    public double getWeeks() {
        return weeks;
    }

    @Override
    public double getDays() {
        return days;
    }

    @Override
    public double getHours() {
        return hours;
    }

    @Override
    public double getMinutes() {
        return minutes;
    }

    @Override
    public double getSeconds() {
        return seconds;
    }

}
