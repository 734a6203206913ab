/*
 * Starts an ADNotificationMonitor for a domain that does not exist. One second later it expects
 * the monitor thread to be in TIMED_WAITING, that is, pausing before its next attempt.
 */
package com.cymelia.docushare.directory.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The monitor waits before it tries again when its notification cannot be created. */
public class ADNotificationMonitorTest {

    @Test
    public void failedNotificationIsRetriedAfterAPause() throws Exception {
        ADNotificationMonitor monitor = new ADNotificationMonitor("nosuchdomain");
        monitor.setDaemon(true);
        monitor.start();
        try {
            Thread.sleep(1000);
            assertEquals(Thread.State.TIMED_WAITING, monitor.getState());
        } finally {
            monitor.close();
            monitor.interrupt();
            monitor.join(5000);
        }
    }
}
