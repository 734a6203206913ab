package com.cymelia.docushare.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The finder started by the monitor from its entry in Monitor.xml, whose copy-finder engine is set
 * up from the install's copyFinder folder, and "dsfind findfile" asking it for the documents that
 * copy a file: the engine takes the file's keywords and the finder looks for documents that share
 * them; as the server runs expired no document can have been stored, so none matches.
 */
public class FinderCommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findfileAsksTheFinderWhoseEngineStarted() throws Exception {
        // The core server must be running before the monitor can be reached.
        CoreServer.start();
        MonitorServiceControl monitor = (MonitorServiceControl) DSConnect.connect("monitor", 0);
        // startService returns true only if the finder started, and the test stops there
        // otherwise.
        assertTrue(monitor.startService("123", "finder"));
        // The finder is stopped in the finally block, so later tests start it fresh.
        try {
            File text = folder.newFile("report.txt");
            // The text has enough distinctive words for the engine to extract keywords from.
            Files.write(text.toPath(), ("Quarterly inspection of the hydroelectric turbine: the blades show erosion "
                + "near the hub and the wicket gate bushings are to be replaced.\n").getBytes(StandardCharsets.UTF_8));

            // The command runs in its own JVM against the same install home and options as the
            // server. Its output doubles as the failure message.
            JavaRun.Result find = JavaRun.run(CoreServer.HOME, null, CoreServer.OPTIONS, FinderCommand.class.getName(),
                "findfile", text.getPath());
            assertEquals(find.output, 0, find.exitCode);
            assertTrue(find.output, find.output.contains("No matching document in Document"));

            // The log is read after findfile returns, so it also holds the lines written while the
            // finder answered the request.
            String log = new String(Files.readAllBytes(new File(CoreServer.HOME, "logs/finder.log").toPath()),
                StandardCharsets.UTF_8);
            assertTrue(log, log.contains("Init DocushareFinder"));
            assertFalse(log, log.contains("finder.init"));
            assertFalse(log, log.contains("getMatchedDocuments"));
        } finally {
            monitor.stopService("123", "finder");
        }
    }
}
