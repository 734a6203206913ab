/*
 * Holds one snapshot of content store activity: fetch and save counts, bytes moved, time spent
 * saving, per-partition details and storage upgrade flags. All values are set once in the
 * constructor and only read afterwards. Two getters derive averages from the counters and guard
 * against a zero divisor.
 */
package com.cymelia.docushare.content;

import java.io.Serializable;

/**
 *  Content store statistics data bean
 */
public class ContentStoreStats
        implements Serializable
{

    private long numberOfContentFetches = 0;
    private long totalBytesFetched = 0;
    private long numberOfContentSaves = 0;
    private long numberOfBytesSaved = 0;
    private long totalTimeSpentSavingBytesMS = 0;
    /**
     * The list given to the constructor is kept by reference and returned as is by
     * getPartitionInfo().
     */
    private java.util.List<ContentStorePartitionInfo> partitionInfo = null;
    private String currentPartitionGUID = null;
    private boolean enableStorageUpgrade = false;
    private boolean storageUpgradeFinished = false;

    public ContentStoreStats (long numberOfContentFetches,
                              long totalBytesFetched,
                              long numberOfContentSaves,
                              long numberOfBytesSaved,
                              long totalTimeSpentSavingBytesMS,
                              java.util.List<ContentStorePartitionInfo> partitionInfo,
                              String currentPartitionGUID,
                              boolean enableStorageUpgrade,
                              boolean storageUpgradeFinished)
    {
        this.numberOfContentFetches = numberOfContentFetches;
        this.totalBytesFetched = totalBytesFetched;
        this.numberOfContentSaves = numberOfContentSaves;
        this.numberOfBytesSaved = numberOfBytesSaved;
        this.totalTimeSpentSavingBytesMS = totalTimeSpentSavingBytesMS;
        this.partitionInfo = partitionInfo;
        this.currentPartitionGUID = currentPartitionGUID;
        this.enableStorageUpgrade = enableStorageUpgrade;
        this.storageUpgradeFinished = storageUpgradeFinished;
    }

    public long getNumberOfContentFetches ()
    {
        return numberOfContentFetches;
    }

    public long getTotalBytesFetched ()
    {
        return totalBytesFetched;
    }

    public long getAverageFetchedContentSize ()
    {
        // With no fetches recorded, the average is reported as 0 rather than dividing by zero.
        if (numberOfContentFetches == 0)
        {
            return 0;
        }
        // Integer division truncates, so 1000 bytes over 3 fetches gives 333.
        return (totalBytesFetched / numberOfContentFetches);
    }

    public long getNumberOfContentSaves()
    {
        return numberOfContentSaves;
    }

    public long getNumberOfBytesSaved()
    {
        return numberOfBytesSaved;
    }

    public long getTotalTimeSpentSavingBytesMS()
    {
        return totalTimeSpentSavingBytesMS;
    }

    public float getAverageBytesPerSecondToStore()
    {
        // A zero save time returns 0, so the division below never divides by zero.
        if (totalTimeSpentSavingBytesMS == 0)
        {
            return 0;
        }
        // Milliseconds are converted to seconds first, so 5000 bytes saved in 2000 ms gives 5000 /
        // 2.0 = 2500 bytes per second.
        return (new Float(numberOfBytesSaved)/(new Float(totalTimeSpentSavingBytesMS)/1000f));
    }

    public java.util.List<ContentStorePartitionInfo> getPartitionInfo()
    {
        return partitionInfo;
    }

    public String getCurrentParititionGUID()
    {
        return currentPartitionGUID;
    }

    public boolean getEnableStorageUpgrade()
    {
        return enableStorageUpgrade;
    }

    public boolean getStorageUpgradeFinished()
    {
        return storageUpgradeFinished;
    }
}
