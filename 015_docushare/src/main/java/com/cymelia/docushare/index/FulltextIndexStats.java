/*
 * Collects indexing statistics across worker threads. Each call to updateStats adds one
 * IndexingThreadStats report into the shared atomic totals and files the report under its thread
 * name. Averages are derived from those totals on demand. The pool sizes and the active-thread
 * count are plain fields set from outside.
 */
package com.cymelia.docushare.index;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FulltextIndexStats implements Serializable {
    private AtomicInteger totalGetObjectsCount = null;
    private AtomicInteger totalIndexedCount = null;
    private AtomicLong totalGetDataTime = null;
    private AtomicLong totalIndexingTime = null;
    private AtomicInteger totalFailedObjects = null;
    private int maxPoolSize = 0;
    private int threadPoolSize = 0;
    private int numActiveThreads = 0;
    
    /**
     * Holds only the latest report per thread name; a second report under the same name replaces
     * the map entry, while its numbers are still added on top of the totals.
     */
    ConcurrentHashMap<String, IndexingThreadStats> threadStats = null ;

    public FulltextIndexStats(int maxPoolSize, int threadPoolSize) {
        totalGetObjectsCount = new AtomicInteger();
        totalIndexedCount = new AtomicInteger();
        totalIndexingTime = new AtomicLong();
        totalGetDataTime = new AtomicLong();
        totalFailedObjects = new AtomicInteger();
        this.maxPoolSize = maxPoolSize;
        this.threadPoolSize = threadPoolSize;
        threadStats = new ConcurrentHashMap<String, IndexingThreadStats>();
    }

    public int getTotalIndexedCount() {
      return totalIndexedCount.get();
    }

    public int getTotalGetObjectsCount() {
        return totalGetObjectsCount.get();
    }

    public long getTotalGetDataTime() {
        return totalGetDataTime.get();
    }
    
    public long getTotalIndexingTime() {
        return totalIndexingTime.get();
    }

    public int getTotalFailedObjects() {
        return totalFailedObjects.get();
    }
    
    public long getAvgGetDataTime() {
        // Integer division with a zero guard: 1000 time units over 3 objects gives 333, and with
        // no objects the average is 0 instead of a division error.
        return ((totalGetObjectsCount.get() == 0) ? 0 : totalGetDataTime.get()/totalGetObjectsCount.get());
    }

    public long getAvgIndexingtime() {
        return ((totalIndexedCount.get() == 0) ? 0 : totalIndexingTime.get()/totalIndexedCount.get());
    }
    
    /**
     * Unlike the totals, these fields are plain ints with no atomic or synchronized access.
     */
    public void setNumActiveThreads(int num) {
        this.numActiveThreads = num;
    }

    public int getNumActiveThreads() {
        return this.numActiveThreads;
    }
    
    public void setThreadPoolSize(int num) {
        this.threadPoolSize = num;
    }

    public int getThreadPoolSize() {
        return this.threadPoolSize;
    }
    
    public void setMaxPoolSize(int num) {
        this.maxPoolSize = num;
    }

    public int getMaxPoolSize() {
        return this.maxPoolSize;
    }
    
    public ConcurrentHashMap<String, IndexingThreadStats> getThreadStats() {
        return this.threadStats;
    }

    /**
     * Update the stats for this run
     */

    public void updateStats(String threadName, IndexingThreadStats stats) {
        // Each counter is increased separately, so every report adds to all five totals no matter
        // which thread name it carries.
        this.totalIndexedCount.addAndGet(stats.getTotalIndexedCount());
        this.totalGetObjectsCount.addAndGet(stats.getObjectsCount());
        this.totalIndexingTime.addAndGet(stats.getIndexingTime());
        this.totalGetDataTime.addAndGet(stats.getGetDataTime());
        // Failures are counted as the number of entries in the report's error-message list.
        this.totalFailedObjects.addAndGet(stats.getErrorMessages().size());
        this.threadStats.put(threadName, stats);
    }    
}
