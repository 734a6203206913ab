package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The subscription service's tools against the running server, each in its own JVM: the state
 * changer turns the site's subscriptions off and on again, and the statistics tool reads the
 * service's counters, which show it inactive while the licence is expired.
 */
public class SubscriptionStatsTest {

    private File bin;
    private DSSession admin;

    @Before
    public void setUp() throws Exception {
        CoreServer.start();
        bin = new File(CoreServer.HOME, "bin");
        bin.mkdirs();
        admin = CoreServer.adminSession();
    }

    @After
    public void tearDown() throws Exception {
        // The server is shared. The setting is put back even if a test stopped after pausing.
        admin.setServerProperty("enableSubscriptions", Boolean.TRUE);
        admin.close();
    }

    private JavaRun.Result run(Class<?> tool, String... args) throws Exception {
        return JavaRun.run(bin, null, CoreServer.OPTIONS, tool.getName(), args);
    }

    /** The site's setting as the server holds it, read by dsgetprop. */
    private String enableSubscriptions() throws Exception {
        return run(DSGetProp.class, "dsgetprop", "server", "enableSubscriptions").output;
    }

    @Test
    public void pauseAndEnableSwitchTheSitesSubscriptions() throws Exception {
        JavaRun.Result pause = run(ChangeSubscriptionSvcState.class, "pause");
        assertTrue(pause.output, pause.output.contains("Subscription service state is now disabled"));
        // Reads the setting back through a separate tool, so the server is shown to have stored
        // it, not just the tool's message.
        assertTrue(pause.output, enableSubscriptions().matches("(?s).*enableSubscriptions\\s+false.*"));

        JavaRun.Result enable = run(ChangeSubscriptionSvcState.class, "enable");
        assertTrue(enable.output, enable.output.contains("Subscription service state is now enabled"));
        assertTrue(enable.output, enableSubscriptions().matches("(?s).*enableSubscriptions\\s+true.*"));
    }

    @Test
    public void statisticsShowTheUnlicensedServiceInactive() throws Exception {
        JavaRun.Result stats = run(SubscriptionStats.class);
        // The tool exits 0 even though the service is inactive.
        assertEquals(stats.output, 0, stats.exitCode);
        // Only the active flag has a fixed value. The counters just have to be printed as numbers.
        assertTrue(stats.output, stats.output.matches("(?s).*Is Active \\(enabled and licensed\\):\\s+false.*"
            + "Batches received:\\s+\\d+.*Processing delay avg: \\d+.*"));
    }
}
