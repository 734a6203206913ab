package com.cymelia.raptor.kite.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;

import org.apache.log4j.Logger;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    private static ThreadGroup rootThreadGroup = null;

    /**
     * Log all threads in the system at INFO level
     */
    public static void logAllThreadsInfos() {
        for (final ThreadInfo info : getAllThreadInfos()) {
            if(info!= null) {
                logger.info(info.toString());
            }
        }
    }

    /**
     * Get the root thread group also called System group
     * @return the root thread group
     */
    public static ThreadGroup getRootThreadGroup() {
        // Cached after the first walk; the check and assignment are not synchronized, so two
        // threads may both walk, reaching the same group.
        if (rootThreadGroup != null) {
            return rootThreadGroup;
        }
        ThreadGroup rootGroup = Thread.currentThread() .getThreadGroup();
        ThreadGroup parentGroup;
        // The top group is the one whose getParent() returns null; every thread descends from it.
        while ((parentGroup = rootGroup.getParent()) != null) {
            rootGroup = parentGroup;
        }
        rootThreadGroup = rootGroup;
        return rootThreadGroup;
    }

    /**
     * Return all live threads in the system
     * @return all live threads in the system
     */
    public static Thread[] getAllThreads() {
        final ThreadGroup  root = getRootThreadGroup();
        Thread[] threads = new Thread[root.activeCount()];
        // enumerate silently drops threads that do not fit, so a full array may mean truncation;
        // doubling retries until a slot is left. The result can hold trailing nulls.
        while (root.enumerate( threads, true ) == threads.length ) {
            threads = new Thread[threads.length*2];
        }
        return threads;
    }

    /**
     * Return snapshots of all the threads in the system
     * @return array of ThreadInfo
     */
    public static ThreadInfo[] getAllThreadInfos() {
        final ThreadMXBean thbean = ManagementFactory.getThreadMXBean();
        final long[] ids = thbean.getAllThreadIds();
        ThreadInfo[] infos;
        // Lock and synchronizer details are asked for only when the JVM supports both, since
        // requesting unsupported ones throws.
        if (thbean.isObjectMonitorUsageSupported() && thbean.isSynchronizerUsageSupported()) {
            infos = thbean.getThreadInfo(ids, true, true);
        } else {
            infos = thbean.getThreadInfo(ids);
        }
        // Threads that died after getAllThreadIds() yield null entries; those are dropped here.
        final ThreadInfo[] notNulls = new ThreadInfo[infos.length];
        int nNotNulls = 0;
        for (final ThreadInfo info : infos) {
            if(info != null) {
                notNulls[nNotNulls++] = info;
            }
        }
        if(nNotNulls == infos.length) {
            return infos; // no null, we can bet that's the most frequent case
        }
        // E.g. 10 ids with 2 dead threads return a 8-element array.
        return Arrays.copyOf(notNulls, nNotNulls);
    }

    /**
     * Logs under the content intake service's category, not this class's.
     */
    private static final Logger logger = Logger.getLogger( "com.cymelia.raptor.kite.service.ContentIntakeService" );
}
