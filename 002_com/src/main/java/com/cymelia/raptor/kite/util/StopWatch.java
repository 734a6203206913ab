package com.cymelia.raptor.kite.util;

import java.util.concurrent.TimeUnit;

/**
 * An utility class to measure time
 *
 */
public class StopWatch {

    /**
     * Create a StopWatch. Time is now
     * @return a newly created StopWatch
     */
    public static StopWatch start() {
        return new StopWatch();
    }

    /**
     * Start time
     */
    private long start;

    /**
     * Constructor. Set the time to now
     */
    private StopWatch() {
        // Delegates to reset() so both share one clock source.
        this.reset();
    }

    /**
     * internal constructor
     * @param start time
     */
    private StopWatch(final long start) {
        this.start = start;
    }

    /**
     * Reset the StopWatch to current time
     * @return itself
     */
    public StopWatch reset() {
        start = System.currentTimeMillis();
        return this;
    }

    /**
     * Return the start time, in milliseconds
     * @return start time
     */
    public long getStartTime() {
        return start;
    }

    /**
     * Return the time elapsed since the start, in millis
     * @return time elapsed
     */
    public long time() {
        final long end = System.currentTimeMillis();
        // Wall-clock based, so a system clock change between start and now can make this negative
        // or too large.
        return end - start;
    }

    /**
     * Return the elapsed time expressed in the given unit since start
     * @param unit given unit
     * @return number of units
     */
    public long time(final TimeUnit  unit) {
        // Converts from millis, truncating toward zero: 1999 ms in SECONDS gives 1.
        return unit.convert(time(), TimeUnit.MILLISECONDS);
    }

    /**
     * Create a StopWatch with a given start time
     * @param start time in milliseconds
     * @return a newly created StopWatch
     */
    public static StopWatch valueOf(final long start) {
        // The value is taken as is, e.g. a prior getStartTime(), letting a timing span objects.
        return new StopWatch(start);
    }
}
