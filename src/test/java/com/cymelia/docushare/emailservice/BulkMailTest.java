package com.cymelia.docushare.emailservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Test;

/**
 * Splitting the recipients of a mail into batches for an outgoing server whose bulkMailLimit is 0
 * (everyone in one mail) and which adds its defaultTo address when a mail has no To recipient.
 */
public class BulkMailTest {

    /**
     * The config is set through a static call, so it is reset after each test to keep this server
     * from leaking into later tests.
     */
    @After
    public void forgetConfig() throws Exception {
        EmailServiceConfig.setConfig(null);
    }

    @Test
    public void aLimitOfZeroSendsACcOnlyMailInOneBatch() throws Exception {
        EmailServiceConfig.setConfig(new SAXBuilder().build(new StringReader("<EmailServiceConfig>"
                + "<OutgoingMailServer serverAlias='out'><defaultTo>desk@example.com</defaultTo>"
                + "<bulkMailLimit>0</bulkMailLimit></OutgoingMailServer></EmailServiceConfig>")));
        ArrayList<String> cc = new ArrayList<String>(List.of("a@example.com", "b@example.com"));

        // There are no To or Bcc recipients, so the mail is Cc-only.
        BulkMail mail = new BulkMail(new ArrayList<String>(), cc, new ArrayList<String>(), "out");

        // With a limit of 0, one batch carries both Cc addresses in their original order, and no
        // second batch follows.
        assertTrue(mail.hasMore());
        assertEquals(cc, mail.getCc());
        assertFalse(mail.hasMore());
    }
}
