package com.cymelia.elf.kolvir.dbc;

import java.io.Serializable;

/**
 * Basic stat keeping class for command-based usage tracking. 
 *
 */
public class DbCCallStats implements Serializable
{
    /**
     * Per-command totals; highest and lowest are durations paired with timestamps in epoch
     * milliseconds.
     */
    public long numberOfCalls;
    public long totalTimeRunningMS;
    public long totalTimeSleepingMS;
    public long highest;
    public long highestTime;
    public long lowest;
    public long lowestTime;
}
