/*
 * Runs each diagnostic tool as its own Java process from a bin folder under the running server's
 * home, with the server's JVM options, and matches the report it prints. Unlike the sub-commands,
 * these mains take no command name ahead of their arguments, so run passes only the tool's own
 * arguments.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * The diagnostic tools against the running server, each in its own JVM as an administrator runs
 * them: the event queues' capacities (diagevent blocking), the governor's report (diaggovernor),
 * the deferred content-index list (dscontent) and the server's memory (dsserverMem).
 */
public class DiagEventTest {

    private File bin;

    @Before
    public void setUp() throws Exception {
        CoreServer.start();
        bin = new File(CoreServer.HOME, "bin");
        bin.mkdirs();
    }

    private JavaRun.Result run(Class<?> tool, String... args) throws Exception {
        return JavaRun.run(bin, null, CoreServer.OPTIONS, tool.getName(), args);
    }

    @Test
    public void blockingListsTheServersQueues() throws Exception {
        // For each subscription queue the blocking report gives the number of handles held and the
        // event limit, then a total over all queues.
        JavaRun.Result blocking = run(DiagEvent.class, "blocking");
        assertEquals(blocking.output, 0, blocking.exitCode);
        assertTrue(blocking.output, blocking.output.matches(
            "(?s).*Queue Subscription\\.\\d+ is holding this many handles: \\d+, is limited to a maximum of \\d+ events.*"));
        assertTrue(blocking.output, blocking.output.contains("total count of held handles:"));
    }

    @Test
    public void governorReportsItsCommandsAndSessions() throws Exception {
        // With no arguments the governor prints its whole report. The pattern fixes the order of
        // its sections: waiting commands, then running commands, then active user sessions.
        JavaRun.Result report = run(DiagGovernor.class);
        assertEquals(report.output, 0, report.exitCode);
        assertTrue(report.output, report.output.matches(
            "(?s)Blocked Command Report: \\s*Waiting Commands: .*Running Commands: .*Active UI User Sessions:.*"));
    }

    @Test
    public void contentToolCountsAndListsTheDeferredContentIndexEvents() throws Exception {
        // The whole output must be the count line and then Done., with count 0 because the site
        // has no deferred content-index events.
        JavaRun.Result count = run(DSContentTool.class, "count");
        assertTrue(count.output, count.output.matches("(?s)\\s*count = 0\\s+Done\\.\\s*"));

        JavaRun.Result list = run(DSContentTool.class, "list");
        // An empty list prints nothing but Done., and any exception text fails the check.
        assertFalse(list.output, list.output.contains("Exception"));
        assertTrue(list.output, list.output.trim().equals("Done."));
    }

    @Test
    public void memoryReportAndGarbageCollection() throws Exception {
        JavaRun.Result report = run(dsserverMem.class);
        assertEquals(report.output, 0, report.exitCode);
        // The report labels four memory figures, each followed by spaces and a number.
        assertTrue(report.output, report.output.matches("(?s).*maxMemory: +\\d+\\s+totalMemory: +\\d+\\s+freeMemory: +\\d+\\s+mem in use: +\\d+.*"));
        // -gc requests a garbage collection, and only a clean exit is checked.
        JavaRun.Result gc = run(dsserverMem.class, "-gc");
        assertEquals(gc.output, 0, gc.exitCode);
    }
}
