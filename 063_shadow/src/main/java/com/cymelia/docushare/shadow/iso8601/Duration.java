package com.cymelia.docushare.shadow.iso8601;

import java.text.ParseException;
import java.util.Calendar;

/**
 * The <code>Duration</code> interface defines the ISO 8601 duration
 */
public interface Duration extends Comparable<Duration> {

    /**
     * The sign of the duration.
     */
    int getSign();

    /**
     * Each component is kept as given and is not normalised into larger units.
     */
    double getYears();

    double getMonths();

    double getWeeks();

    double getDays();

    double getHours();

    double getMinutes();

    double getSeconds();

    /**
     * The fields expressed as a UTC calendar. Comparison and equality rely on it.
     */
    Calendar getCalendar();

    /**
     * The duration as a scalar value in milli seconds
     * @return long
     */
    long getMillis();

    @Override
    int compareTo(Duration duration);

    boolean isLongerThan(Duration duration);

    boolean isShorterThan(Duration duration);

    @Override
    boolean equals(Object duration);

    @Override
    int hashCode();

    /**
     * Whether the text this duration was built from matched the ISO 8601 duration pattern.
     */
    boolean matches() throws ParseException;

    boolean isoDatePatternContainsDay();

    boolean isoDatePatternContainsWeek();

    boolean isoDatePatternContainsMonth();

    boolean isoDatePatternContainsYear();

    /**
     * @return the ISO 8601 duration string
     */
    @Override
    String toString();
}
