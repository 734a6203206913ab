package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * Call statistics kept per command name for the connection usage report.
 * highest and lowest hold the four longest and shortest running times.
 */
public class DbCallStats implements Serializable
{
    public int numberOfCalls;
    public long totalTimeRunningMS;
    public long totalTimeSleepingMS;
    /**
     * Both arrays start null; whoever fills the record must create them.
     */
    public long[] highest;
    public long[] lowest;
}
