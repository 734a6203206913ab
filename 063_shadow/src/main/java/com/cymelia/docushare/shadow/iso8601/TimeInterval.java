package com.cymelia.docushare.shadow.iso8601;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * Encapsulate a continuous interval of time, represented in a manner similar to
 * the ISO 8601 Part 2 interval specification with start and end time instants
 *
 */
public class TimeInterval implements Interval, Serializable {

    private static final long serialVersionUID = 20080514L;

    /**
     * Both bounds are epoch milliseconds; every constructor and setInterval keep end >= start, so
     * a zero-length interval is allowed.
     */
    private long iStartMillis = 0;

    private long iEndMillis = 0;

    /**
     * 
     * Constructs a interval by copying another interval object
     *
     * @param interval
     */
    public TimeInterval(final Interval interval) {
        // Copies only the two instants, so the new interval does not track later changes to the
        // source; a null source throws NullPointerException.
        this(interval.getStartMillis(), interval.getEndMillis());
    }

    /**
     * 
     * Constructs a interval from start and end millis instants
     *
     * @param start
     * @param end
     *
     * @throws IllegalArgumentException if the end is before the start
     */
    public TimeInterval(final long start, final long end) {
        checkInterval(start, end);
        iStartMillis = start;
        iEndMillis = end;
    }

    /**
     * 
     * Constructs a interval from from start, end or duration strings
     *
     * @param start
     * @param end
     * @param duration
     *
     * @throws  ParseException if the parameters cannot be parsed
     * @throws  IllegalArgumentException if none of start, end or duration
     *          is given
     */
    public TimeInterval(final String start, final String end,
                        final String duration) throws ParseException {
        // Which of the three strings are used is decided by toInterval(String, String, String);
        // empty strings count as absent.
        this(toInterval(start, end, duration));
    }
    
    /**
     * 
     * Constructs a interval from a slash separated start and end string or
     * start and duration string
     *
     * @param interval slash separated start and end or start and duration
     *
     * @throws ParseException if the interval cannot be parsed
     */
    public TimeInterval(final String interval) throws ParseException {
        // The string is split on "/", so "start/end", "start/duration" and "duration/end" forms
        // are all accepted.
        this(toInterval(interval));
    }

    /**
     * 
     * Constructs a interval from a start instant and a duration
     *
     * @param start
     * @param duration
     *
     */
    public TimeInterval(final long start, final Duration duration) {
        // End is start plus the duration, e.g. start 1000 and a 500 ms duration give 1000..1500; a
        // negative duration fails the check below.
        iStartMillis = start;
        iEndMillis = iStartMillis + duration.getMillis();
        checkInterval(iStartMillis, iEndMillis);
    }

    /**
     * 
     * Constructs a interval from a end instant and a duration
     *
     * @param end
     * @param duration
     *
     */
    public TimeInterval(final Duration duration, final long end) {
        // Start is end minus the duration, e.g. end 1500 and a 500 ms duration give 1000..1500.
        iEndMillis = end;
        iStartMillis = iEndMillis - duration.getMillis();
        checkInterval(iStartMillis, iEndMillis);
    }

    /**
     * {@inheritDoc}
     */
    public long getStartMillis() {
        return iStartMillis;
    }

    /**
     * {@inheritDoc}
     */
    public long getEndMillis() {
        return iEndMillis;
    }

    /**
     * The check runs before either field is assigned, so a rejected pair leaves the interval
     * unchanged.
     */
    public void setInterval(final long start, final long end) {
        checkInterval(start, end);
        iStartMillis = start;
        iEndMillis = end;
    }

    protected void checkInterval(final long start, final long end) {
        if (end < start) {
            throw new IllegalArgumentException("The end instant must be greater "
                +"or equal to the start");
        }
    }

    /**
     * {@inheritDoc}
     */
    public Date getStart() {
        return new Date(getStartMillis());
    }

    /**
     * {@inheritDoc}
     */
    public Date getEnd() {
        return new Date(getEndMillis());
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(final long millisInstant) {
        // Half-open: the start instant is inside, the end instant is not, so a zero-length
        // interval contains nothing.
        final long thisStart = getStartMillis();
        final long thisEnd = getEndMillis();
        return (millisInstant >= thisStart && millisInstant < thisEnd);
    }

    /**
     * {@inheritDoc}
     */
    public boolean containsNow() {
        return contains(System.currentTimeMillis());
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean contains(final Interval interval) {
        // A null argument is treated as the current instant.
        if (interval == null) {
            return containsNow();
        }
        
        final long otherStart = interval.getStartMillis();
        final long otherEnd = interval.getEndMillis();
        final long thisStart = getStartMillis();
        final long thisEnd = getEndMillis();
        
        // The other interval must start inside this one, so an empty interval sitting exactly at
        // this end is not contained.
        return (thisStart <= otherStart && otherStart < thisEnd 
                && otherEnd <= thisEnd);
    }

    /**
     * {@inheritDoc}
     */
    public boolean overlaps(final Interval interval) {
        final long thisStart = getStartMillis();
        final long thisEnd = getEndMillis();

        long end;
        
        // With a null argument, now must lie strictly inside; now equal to the start does not
        // count, unlike containsNow.
        if (interval == null) {
            end = System.currentTimeMillis();
            return thisStart < end && end < thisEnd;
        }
            
        final long otherStart = interval.getStartMillis();
        end = interval.getEndMillis();

        // Intervals that only touch, one ending where the other starts, do not overlap.
        return thisStart < end && otherStart < thisEnd;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBefore(final long millisInstant) {
        // The end is exclusive, so an interval ending exactly at the instant is before it.
        return getEndMillis() <= millisInstant;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBeforeNow() {
        return isBefore(System.currentTimeMillis()); 
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isBefore(final Interval interval) {
        if (interval == null) {
            return isBeforeNow();
        }
        return isBefore(interval.getStartMillis());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAfter(final long millisInstant) {
        // Strictly after: an interval starting exactly at the instant is not after it.
        return getStartMillis() > millisInstant;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAfterNow() {
        return isAfter(System.currentTimeMillis());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAfter(final Interval interval) {
        long endMillis;
        if (interval == null) {
            endMillis = System.currentTimeMillis();
        } else {
            endMillis = interval.getEndMillis();
        }
        // Touching counts as after here: starting exactly at the other end returns true.
        return getStartMillis() >= endMillis;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object interval) {
        if (this == interval) {
            return true;
        }
        // Any Interval implementation with the same two instants compares equal, not only
        // TimeInterval.
        if (!(interval instanceof Interval)) {
            return false;
        }
        final Interval other = ((Interval) interval);
        return getStartMillis() == other.getStartMillis()
            && getEndMillis() == other.getEndMillis();
    }

    /**
     * 
     * Convert string representations of an interval to an Interval object
     *
     * @param start
     * @param end
     * @param duration
     *
     * @return
     *
     * @throws ParseException
     */
    public static Interval toInterval(final String start, final String end,
                               final String duration) throws ParseException {

        long lStart = 0;
        long lEnd = 0;
        Duration dur = null;
        Interval result;

        // Start plus end wins over start plus duration; with start but no end, the duration string
        // must parse.
        if (start != null && start.length() > 0) {
            lStart = DateParser.toLong(start);
            if (end != null && end.length() > 0) {
                lEnd = DateParser.toLong(end);
                result = new TimeInterval(lStart, lEnd);
            } else {
                dur = new TimeDuration(duration);
                result = new TimeInterval(lStart, dur);
            }
        } else if (end != null && end.length() > 0) {
            lEnd = DateParser.toLong(end);
            if (duration != null && duration.length() > 0) {
                dur = new TimeDuration(duration); 
                result = new TimeInterval(dur, lEnd);
            } else {
                // End alone gives an interval from epoch 0 to that end, since lStart stays 0.
                result = new TimeInterval(lStart, lEnd);
            }
        } else if (duration != null && duration.length() > 0) {
            // Duration alone is measured forward from the current time.
            lStart = System.currentTimeMillis();
            dur = new TimeDuration(duration); 
            result = new TimeInterval(lStart, dur);
        } else {
            throw new IllegalArgumentException("One of start, end, or duration "
                + "is required");
        }

        return result;
    }
    
    /**
     * 
     * Convert string representations of an interval to an Interval object
     *
     * @param interval
     *
     * @return
     *
     * @throws ParseException
     */
    public static Interval toInterval(final String interval) 
        throws ParseException {
        // Needs a "/" in the input; without it param[1] throws ArrayIndexOutOfBoundsException.
        final String[] param = interval.split("/");
        long start = 0;
        long end = 0;
        Duration duration = null;
        
        try {
            start = DateParser.toLong(param[0]);
            end = DateParser.toLong(param[1]);
            return new TimeInterval(start, end);
        } catch (ParseException pe) {
            try {
                // start > 0 means the first part parsed as a date, so the second part must be the
                // duration; otherwise the first part is taken as the duration and the end as a
                // date.
                if (start > 0) {
                    duration = new TimeDuration(param[1]); 
                    return new TimeInterval(start, duration);
                } else {
                    duration = new TimeDuration(param[0]); 
                    // The date parse of param[1] never ran above, so the end is parsed here.
                    end = DateParser.toLong(param[1]);
                    return new TimeInterval(duration, end);
                } 
            } catch (ParseException pn) {
                // reported below
            }
        }
        // Reached only when the duration, or the end read after it, also failed to parse.
        throw new ParseException("Unparseable interval: " + interval, 0);
    }
    
    /**
     * Returns one ISO date for the interval string: the later of the two instants, or the instant
     * derived from start or end and a duration.
     */
    public static String toISODate(final String interval) 
        throws ParseException {
        final String[] param = interval.split("/");
        long start = 0;
        long end = 0;
        long calculated;
        Duration duration = null;
        
        try {
            start = DateParser.toLong(param[0]); 
            // A single value with no "/" is accepted here, unlike toInterval.
            if (param.length > 1) {
                end = DateParser.toLong(param[1]);
            }
            return (end > start) ? DateParser.getIsoDate(end) : 
                DateParser.getIsoDate(start);
        } catch (ParseException pe) {
            try {
                if (start > 0) {
                    duration = new TimeDuration(param[1]); 
                    calculated = start + duration.getMillis();
                    return DateParser.getIsoDate(calculated);
                } else {
                    // A leading duration is paired with an end date and counted back, e.g.
                    // "PT1H/<end>" yields end minus one hour.
                    end = DateParser.toLong(param[1]);
                    duration = new TimeDuration(param[0]); 
                    calculated = end - duration.getMillis();
                    return DateParser.getIsoDate(calculated);
                } 
            } catch (ParseException pn) {
                // fall back to the instants parsed so far
            }
        } 
            
        return (start > 0) ? DateParser.getIsoDate(start) : 
            DateParser.getIsoDate(end);
    }
    
    /**
     * {@inheritDoc} 
     */
    public int hashCode() {
        final long start = getStartMillis();
        final long end = getEndMillis();
        int result = 97;
        // Folds each long into an int with the usual high-word xor, matching equals, which
        // compares only the two instants.
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        return result;
    }

    /**
     * {@inheritDoc} 
     */
    public String toString() {
        return DateParser.getIsoDate(iStartMillis) + "/" 
               + DateParser.getIsoDate(iEndMillis);
    }
    
    /**
     * {@inheritDoc} 
     */
    public int daysFromStart(final long date) {
        // Days are counted in UTC by day of year, so only dates within the same calendar year as
        // the start give a true day distance.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(getStartMillis());
        int sd = calendar.get(Calendar.DAY_OF_YEAR);
        
        calendar.setTimeInMillis(date);
        int cd = calendar.get(Calendar.DAY_OF_YEAR);
        return cd - sd;
    }
}
