package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;

import org.junit.Test;

/**
 * The re-index tool against the running server and its index server, in its own JVM: the seeded
 * users and groups, changed since 2020, reach the index server as handles it takes.
 */
public class ReindexChangesSinceTest {

    @Test
    public void reindexesTheObjectsChangedSinceTheDate() throws Exception {
        CoreServer.start();
        File bin = new File(CoreServer.HOME, "bin");
        bin.mkdirs();
        // Date and time go as separate arguments.
        JavaRun.Result r = JavaRun.run(bin, null, CoreServer.OPTIONS, reindexChangesSince.class.getName(),
            "01/01/2020", "00:00:00");
        // [1-9] rules out a run that indexed nothing but still printed the total.
        assertTrue(r.output, r.output.matches("(?s).*Indexed [1-9][0-9]* objects altogether.*"));
    }
}
