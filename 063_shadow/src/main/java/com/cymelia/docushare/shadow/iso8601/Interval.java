package com.cymelia.docushare.shadow.iso8601;

import java.util.Date;

/**
 * 
 * abstract base interface Interval
 * A TimeInterval is immutable.
 * 
 */
public interface Interval {

    /**
     * Get the starting milliseconds in UTC for this TimeInterval. 
     * @return long
     */
    long getStartMillis();

    /**
     * Get the start milliseconds in UTC as a Date for this TimeInterval. 
     * @return Date
     */
    Date getStart();

    /**
     * Get the ending milliseconds in UTC for this TimeInterval. 
     * @return long
     */
    long getEndMillis();

    /**
     * Get the ending milliseconds in UTC relative to this start.
     * @return Date
     */
    Date getEnd();

    /**
     * Does the TimeInterval contain the given instant.
     */
    boolean contains(long millisUTC);

    /**
     * Is the other TimeInterval contained by (or equivalent to) this TimeInterval.
     */
    boolean contains(Interval interval);

    /**
     * Same as contains, using the current time.
     */
    boolean containsNow();

    /**
     * Does this TimeInterval overlap another TimeInterval.
     */
    boolean overlaps(Interval interval);

    /**
     * Whether this interval lies entirely after the other one.
     */
    boolean isAfter(Interval interval);

    boolean isAfter(long time);

    /**
     * Same as isAfter, using the current time.
     */
    boolean isAfterNow();

    /**
     * Whether this interval lies entirely before the other one.
     */
    boolean isBefore(Interval interval);

    /**
     * Does this TimeInterval fall before the given time.
     * @param time  the instant in UTC milliseconds
     */
    boolean isBefore(long time);

    /**
     * Same as isBefore, using the current time.
     */
    boolean isBeforeNow();

    /**
     * Equality check.
     * 
     */
    @Override
    boolean equals(Object then);

    /**
     * Get a hash code for the interval.
     */
    @Override
    int hashCode();

    /**
     * Output the interval in ISO8601 format.
     * 
     */
    @Override
    String toString();

    /**
     * Return the number of full days elapsed from the start of this TimeInterval
     * to the given time.
     * @return int time capacity in days 
     */
    int daysFromStart(long relativeTime);
}
