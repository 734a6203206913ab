package com.cymelia.docushare.lifecyclemanager.scheduletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.lifecyclemanager.dbo.DBManager;
import com.cymelia.docushare.lifecyclemanager.service.ServiceForLCM;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.MonitoredService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The lifecycle manager service started as the monitor starts it, against the running server: it
 * sets up its tables, then stops at its policy listing, which it puts on the home root under the
 * web UI's context path, as no web UI runs here (and the site, running expired, takes no new
 * object). Behind that, the policy job its scheduler launches runs against the server with the
 * service's credential, over the site's alerts (none), and ends successfully.
 */
public class TestPolicyJobTest {

    @Test
    public void policyJobRunsAgainstTheServer() throws Exception {
        try {
            // Start must fail at the policy listing. close runs only if start returned.
            MonitoredService.start("LifecycleManager", true, ServiceForLCM.class).close();
            fail("the lifecycle manager started without the web UI");
        } catch (MonitorException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("URL on root is not created successfully"));
        }

        // The tables are set up before that failure, so they exist even though start failed.
        assertTrue(DBManager.getInstance().isTableExist("dsLifecycleManager"));
        assertTrue(DBManager.getInstance().isTableExist("dsLCM_Search_Results"));

        // the date formats of the web UI's messages, which the job's alert window is read with
        File messages = new File(CoreServer.HOME, "amber/messages/messages_en.properties");
        // written for this test only, and taken away after it, as the other tests find the home
        boolean written = !messages.exists();
        // The file is written only if absent, so an existing one is never changed or deleted.
        if (written) {
            messages.getParentFile().mkdirs();
            // ISO-8859-1 is the encoding properties files are read in.
            Files.write(messages.toPath(), "date_time_long3=MM/dd/yyyy hh:mm a\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        // the job's classes keep the message and date settings they first load (MessageDB,
        // DateUtils), as in the service's own JVM: they get a class loader of their own, apart from
        // what the other tests of this JVM loaded
        try {
            // The finally removes the file even when the job fails.
            IsolatedWebApp.run(Run.class);
        } finally {
            if (written) {
                messages.delete();
            }
        }
    }

    /** The job run with the service's credential, as its scheduler runs it. */
    public static final class Run implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            // The credential comes from the running server's service interface, as the scheduler
            // gets it.
            DSCredential credential = ((DSService) DSConnect.connect("DSServer", 1)).getCredential("123");
            TestPolicyJob job = new TestPolicyJob(credential, DSFactory.createServer("localhost", 1099));
            job.run();
            assertEquals(PolicyJobStatus.SUCCESSFUL, job.getStatus());
            // The end time is never before the start time. A fast run can end at the same time it
            // started.
            assertTrue(job.getEndTime() >= job.getStartTime());
            return null;
        }
    }
}
