/*
 * Holds the figures of one indexing thread run: the constructor sets all five values and no setter
 * follows, so the object carries its numbers unchanged to the totals that read it. The time units
 * are not fixed here.
 */
package com.cymelia.docushare.index;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of one run of a full-text indexing thread; FulltextIndexStats
 * adds them to its totals. Each error message stands for one failed object.
 */
public class IndexingThreadStats implements Serializable {
    private int totalIndexedCount = 0;
    private int objectsCount = 0;
    private long indexingTime = 0;
    private long getDataTime = 0;
    private List<String> errorMessages = null;

    public IndexingThreadStats(int totalIndexedCount, int objectsCount, long indexingTime,
                               long getDataTime, List<String> errorMessages) {
        this.totalIndexedCount = totalIndexedCount;
        this.objectsCount = objectsCount;
        this.indexingTime = indexingTime;
        this.getDataTime = getDataTime;
        // A null list becomes a new empty ArrayList, so getErrorMessages never returns null and
        // callers can take its size directly. A non-null list is stored as given, not copied, so
        // later changes by the caller show up here.
        this.errorMessages = (errorMessages == null) ? new ArrayList<String>() : errorMessages;
    }

    public int getTotalIndexedCount() {
        return totalIndexedCount;
    }

    public int getObjectsCount() {
        return objectsCount;
    }

    public long getIndexingTime() {
        return indexingTime;
    }

    public long getGetDataTime() {
        return getDataTime;
    }

    /**
     * Returns the stored list itself, not a copy; adding to it changes these statistics.
     */
    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
