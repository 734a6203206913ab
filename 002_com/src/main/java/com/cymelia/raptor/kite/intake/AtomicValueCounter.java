package com.cymelia.raptor.kite.intake;

import java.util.concurrent.atomic.AtomicReference;

/** Simple thread-safe counter that accumulates a value and a count **/
public class AtomicValueCounter {

    /**
     * PerfCounter - A simple struct that provides a value and a count
     */
    private static class PerfCounter {
        private final long value;
        private final long count;

        public PerfCounter(long value, long count) {
            this.value=value;
            this.count=count;
        }

        public long getValue() { return value; }

        public long getCount() { return count; }

        public double getAverage() {
            // An empty counter averages 0.0 instead of dividing by zero.
            if(count==0) return 0.0;
            return ((double) value/count);
        }
    }

    private final AtomicReference<PerfCounter> perfCounter =
            new AtomicReference<PerfCounter>(new PerfCounter(0,0));

    /** Add the value, adjust the count **/
    public void addValue(long value) {
        // Lock-free update: rebuild from the snapshot and retry while another thread swapped the
        // reference first.
        PerfCounter oldv;
        PerfCounter newv;
        do {
            oldv=perfCounter.get();
            // The sums are plain long additions and wrap on overflow.
            newv = new PerfCounter(oldv.getValue()+value,
                    oldv.getCount()+1);
        } while(!perfCounter.compareAndSet(oldv, newv));
    }

    /** Fetch the accumulated value **/
    public long getValue() { return perfCounter.get().getValue(); }

    /** Fetch the count of the accumulated transactions **/
    public long getCount() { return perfCounter.get().getCount(); }

    /** Fetch the average **/
    public double getAverage() { return perfCounter.get().getAverage(); }
}
