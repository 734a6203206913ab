/*
 * Gives typed access to a map of subscription statistics. Each accessor reads one key and casts
 * its value, falling back to false, 0, an empty array or null when the key is missing. Averages
 * are worked out here from a stored total and a count. The scheduled accessors build their key
 * from the period prefix, so "daily" with "BatchesReceived" reads the key dailyBatchesReceived. A
 * value of the wrong type fails with a ClassCastException when its accessor is called, not when
 * the object is made.
 */
package com.cymelia.docushare.subscription;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * The subscription service's statistics, read from the map it builds (see
 * SubscriptionSvc.getSubscriptionStats): counters, flags, times in milliseconds, and the
 * statistics of the daily and weekly scheduled runs, whose keys start with "daily" or "weekly".
 */
public class DSSubscriptionStats implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The map is kept as it is given, so later changes to it show through every accessor.
     */
    private final Map<String, Object> stats;

    public DSSubscriptionStats(Map<String, Object> stats) {
        this.stats = stats;
    }

    /**
     * A missing flag reads as false; a flag that is present must be a Boolean.
     */
    private boolean flag(String key) {
        Object value = stats.get(key);
        return value != null && ((Boolean) value).booleanValue();
    }

    /**
     * Any Number type is accepted and narrowed to an int; a missing count reads as 0.
     */
    private int count(String key) {
        Object value = stats.get(key);
        return (value == null) ? 0 : ((Number) value).intValue();
    }

    private long time(String key) {
        Object value = stats.get(key);
        return (value == null) ? 0L : ((Number) value).longValue();
    }

    /**
     * Times in milliseconds; a missing total reads as 0, so an average over it is 0 as well.
     */
    private long[] times(String key) {
        Object value = stats.get(key);
        if (value == null) {
            return new long[0];
        }
        // The value must be a Long[] and not a long[]; a null element reads as 0, and a missing
        // key gives an empty array.
        Long[] boxed = (Long[]) value;
        long[] result = new long[boxed.length];
        for (int i = 0; i < boxed.length; i++) {
            result[i] = (boxed[i] == null) ? 0L : boxed[i].longValue();
        }
        return result;
    }

    /**
     * Integer division rounds down, so a total of 1000 over 3 batches gives 333; a count of 0
     * gives 0 rather than a division by zero.
     */
    private static long average(long total, int count) {
        return (count == 0) ? 0L : total / count;
    }

    /**
     * Each of these reads one Boolean key of the same name.
     */
    public boolean isActive() { return flag("isActive"); }
    public boolean configChangeSinceStart() { return flag("configChangeSinceStart"); }
    public boolean listenerConfigChangeSinceStart() { return flag("listenerConfigChangeSinceStart"); }
    public boolean processingEvents() { return flag("processingEvents"); }
    public boolean queueActive() { return flag("queueActive"); }
    public boolean runLoopRunning() { return flag("runLoopRunning"); }

    /**
     * These three return null when the key is absent; no default is made up for them.
     */
    public Throwable lastException() { return (Throwable) stats.get("lastException"); }
    public Date lastExceptionTime() { return (Date) stats.get("lastExceptionTime"); }
    public Date lastEventLookup() { return (Date) stats.get("lastEventLookup"); }

    /**
     * Each of these reads one numeric key of the same name, 0 when it is absent.
     */
    public int batchesReceived() { return count("batchesReceived"); }
    public int batchesCommitted() { return count("batchesCommitted"); }
    public int emailImmediateSubsInitiated() { return count("emailImmediateSubsInitiated"); }
    public int emailImmediateSubsFinished() { return count("emailImmediateSubsFinished"); }
    public int scriptSubsInitiated() { return count("scriptSubsInitiated"); }
    public int scriptSubsFinished() { return count("scriptSubsFinished"); }
    public int contentRuleSubsInitiated() { return count("contentRuleSubsInitiated"); }
    public int contentRuleSubsFinished() { return count("contentRuleSubsFinished"); }
    public int contentRuleSubsDisabled() { return count("contentRuleSubsDisabled"); }
    public int dailySubsForwarded() { return count("dailySubsForwarded"); }
    public int weeklySubsForwarded() { return count("weeklySubsForwarded"); }
    public int emailJobsQueued() { return count("emailJobsQueued"); }
    public int emailsBegunProcessing() { return count("emailsBegunProcessing"); }
    public int emailsSent() { return count("emailsSent"); }
    public int sendFailures() { return count("sendFailures"); }

    /** The average wait, in milliseconds, from an event batch's arrival to its processing. */
    public long processingStartDelayAverage() { return average(time("totalGapTime"), batchesReceived()); }
    /**
     * The max and min arrays come back in the order they were stored.
     */
    public long[] processingStartDelayMax() { return times("maxGapTimes"); }
    public long[] processingStartDelayMin() { return times("minGapTimes"); }

    /**
     * Averaged over the batches received, just as the start delay is.
     */
    public long eventBatchProcessingAverage() { return average(time("totalProcessingTime"), batchesReceived()); }
    public long[] eventBatchProcessingMax() { return times("maxProcessingTimes"); }
    public long[] eventBatchProcessingMin() { return times("minProcessingTimes"); }

    /**
     * Each of these two is averaged over its own finished count, so subscriptions that have
     * started but not finished do not lower the average.
     */
    public long contentRuleProcessingAverage() { return average(time("totalCRTime"), contentRuleSubsFinished()); }
    public long scriptProcessingAverage() { return average(time("totalScriptTime"), scriptSubsFinished()); }

    /** @param period "daily" or "weekly" */
    public boolean scheduledTaskRunning(String period) { return flag(period + "Running"); }
    /**
     * Null when the map holds no date for that period; a period other than daily or weekly finds
     * no keys, so it reads as false, 0, null or empty.
     */
    public Date scheduledLastRan(String period) { return (Date) stats.get(period + "LastRan"); }
    public int scheduledBatchesReceived(String period) { return count(period + "BatchesReceived"); }
    public int scheduledBatchesCommitted(String period) { return count(period + "BatchesCommitted"); }
    public int scheduledContentRulesInitiated(String period) { return count(period + "ContentRulesInitiated"); }
    public int scheduledContentRulesFinished(String period) { return count(period + "ContentRulesFinished"); }
    public int scheduledEmailSubsInitiated(String period) { return count(period + "EmailSubsInitiated"); }
    public int scheduledEmailSubsFinished(String period) { return count(period + "EmailSubsFinished"); }
    public long scheduledEventBatchProcessingAverage(String period) {
        // The same rounding as the other averages, over that period's batches received.
        return average(time(period + "TotalProcessingTime"), scheduledBatchesReceived(period));
    }
    public long[] scheduledEventBatchProcessingMax(String period) { return times(period + "MaxProcessingTimes"); }
    public long[] scheduledEventBatchProcessingMin(String period) { return times(period + "MinProcessingTimes"); }
}
