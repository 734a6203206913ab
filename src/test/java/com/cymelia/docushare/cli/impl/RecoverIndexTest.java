package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * The index recovery tool against the running server, in its own JVM: it reports the recovery
 * list and the objects whose summary update failed, both empty on a new site.
 */
public class RecoverIndexTest {

    private File bin;

    @Before
    public void setUp() throws Exception {
        CoreServer.start();
        bin = new File(CoreServer.HOME, "bin");
        // The tool runs with bin as its working directory, which a new home may lack.
        bin.mkdirs();
    }

    private JavaRun.Result run(String... args) throws Exception {
        return JavaRun.run(bin, null, CoreServer.OPTIONS, recoverIndex.class.getName(), args);
    }

    @Test
    public void reportsTheRecoveryListAndTheFailedSummaries() throws Exception {
        JavaRun.Result count = run("-report", "-q");
        // On a new site the recovery count between "started" and "done" is 0. (?s) lets the
        // pattern span the output's lines.
        assertTrue(count.output, count.output.matches("(?s)recoverIndex -report -q : started\\.\\s+0\\s+recoverIndex: done\\..*"));

        JavaRun.Result failed = run("-listFailedSummary");
        assertTrue(failed.output, failed.output.contains("0 record found."));
    }
}
