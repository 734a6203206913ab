package com.cymelia.docushare.archive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.archive.DSArchiveOperations;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.testing.MonitoredService;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The archive service started as the monitor starts it, against the running server: it starts
 * with DSServer's credential and serves its operations under "dsarchive", but this site is not
 * licensed as an archive client, so archiving is refused. Once stopped it no longer reports
 * "Running".
 */
public class DSArchiveServiceTest {

    @Test
    public void startsRefusesToArchiveWithoutTheClientLicenceAndStops() throws Exception {
        // The try-with-resources closes the service at the end, also when an assertion fails.
        try (MonitoredService archive = MonitoredService.start("dsarchive", true, DSArchiveService.class)) {
            assertTrue(archive.output(), archive.started());
            // Connects by the name the service registers under.
            DSArchiveOperations ops = (DSArchiveOperations) DSConnect.connect("dsarchive", 0);

            assertEquals(new HashSet<String>(Arrays.asList("Document", "MailMessage")),
                new HashSet<String>(Arrays.asList(ops.getTopLevelArchiveClassnames())));
            try {
                // This site has no archive client licence, so the call must throw
                // DSLicenseException.
                ops.archiveNow(new DSHandle("Group-2"), new DSHandle("User-2"));
                // Reached only if the call returned without the licence exception.
                fail("archived without a licence");
            } catch (DSLicenseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("not licensed as an archive client"));
            }

            assertTrue(archive.service().stopService("123"));
            // After a stop, any state but Running is accepted.
            assertNotEquals("Running", archive.service().statusService("123").getServiceState());
        }
    }
}
