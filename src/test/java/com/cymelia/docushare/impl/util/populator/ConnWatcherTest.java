package com.cymelia.docushare.impl.util.populator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import org.junit.Test;

/**
 * The connection-pool watcher (connWatcher) run in the install home against the running core
 * server: it reaches the database's diagnostic interface and draws one sample of the pool, one
 * mark for each of the five connections the install's JDBC settings ask for.
 */
public class ConnWatcherTest {

    @Test
    public void samplesThePoolOfTheRunningServer() throws Exception {
        CoreServer.start();
        // It runs in the install home so it reads the install's JDBC settings. The flags are
        // passed exactly as given.
        JavaRun.Result r = JavaRun.run(CoreServer.HOME, null, CoreServer.OPTIONS, connWatcher.class.getName(),
            "-r", "0", "-s", "100");
        assertEquals(r.output, 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Successfully made Diag connection"));
        // Exactly five marks follow the bar, one per pool connection, each one of . C S ! * + #,
        // and the output ends with Done.
        assertTrue(r.output, r.output.matches("(?s).*\\| [.CS!*+#]{5}\\n.*Done\\..*"));
    }
}
