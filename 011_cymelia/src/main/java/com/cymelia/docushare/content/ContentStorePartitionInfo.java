package com.cymelia.docushare.content;

import java.io.Serializable;

/**
 *  Information about a specific physical partition managed by the Storage Manager
 */
public class ContentStorePartitionInfo
        implements Serializable
{

    private String partitionGUID = null;
    private String partitionPath = null;
    private long usableSpace;
    private long totalSpace;
    /**
     * The raw number here is read together with repoLimitUnits; the class itself does no
     * conversion.
     */
    private long repoLimit;
    private String repoLimitUnits = null;
    private boolean partitionIsAccessible = false;
    private boolean upgradeFinished = false;
    private int nextUpgradeBucket = 0;

    /**
     * Plain holder of one partition's space figures, limit and upgrade progress. Values are stored
     * as given and never checked.
     */
    public ContentStorePartitionInfo (String partitionGUID, String partitionPath,
                                      long usableSpace, long totalSpace, long repoLimit, String repoLimitUnits,
                                      boolean partitionIsAccessible, boolean upgradeFinished, int nextUpgradeBucket)
    {
        this.partitionGUID = partitionGUID;
        this.partitionPath = partitionPath;
        this.usableSpace = usableSpace;
        this.totalSpace = totalSpace;
        this.repoLimit = repoLimit;
        this.repoLimitUnits = repoLimitUnits;
        this.partitionIsAccessible = partitionIsAccessible;
        this.upgradeFinished = upgradeFinished;
        this.nextUpgradeBucket = nextUpgradeBucket;
    }

    // Get the GUID that identifies this partition.

    public String getPartitionGUID ()
    {
        return this.partitionGUID;
    }

    // Get the structured path to this repository
    public String getPartitionPath()
    {
        return this.partitionPath;
    }

    // Get the usable bytes free in this repository.
    public long getUsableSpace()
    {
        return this.usableSpace;
    }

    // Get the total bytes installed in this repository
    public long getTotalSpace()
    {
        return this.totalSpace;
    }

    // Get the configured limit as a raw number, which should be evaluated
    // according to the configured units.
    public long getConfiguredLimit()
    {
        return this.repoLimit;
    }

    // Get the units appropriate for the value given by getConfiguredLimit() above
    public String getConfiguredLimitUnits()
    {
        return this.repoLimitUnits;
    }

    // Get the flag that tracks whether background upgrade has finished for this partition
    public boolean getUpgradeFinished()
    {
        return this.upgradeFinished;
    }

    // Get the next bucket in this partition that the background upgrade (optimize) process
    // needs to work on
    public int getNextUpgradeBucket()
    {
        return this.nextUpgradeBucket;
    }

    // Get the percent full of the partition (from 0.0 to 100.0)
    public float getPercentFull()
    {
        // Worked number: usable 25 and total 100 give (100 - 25) / 100 * 100 = 75.0. A total of 0
        // gives NaN, since float division does not throw.
        Float usable = new Float(getUsableSpace());
        Float total = new Float(getTotalSpace());
        float percentFull = ((total - usable) / total) * 100.0f;
        return percentFull;
    }

    // Tell whether this partition is accessible
    public boolean isPartitionAccessible()
    {
        return this.partitionIsAccessible;
    }

}
