/*
 * Writes an emailService.properties with only an SMTP host and port into a temporary install's
 * config folder. It then points the install property there and checks that
 * SMTPSenderUtil.getSession still returns a session when no timeout settings are given.
 */
package com.cymelia.docushare.emailService;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SMTPSenderUtilTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void settingsWithoutTimeoutsGiveASession() throws Exception {
        Properties smtp = new Properties();
        smtp.setProperty("smtp_host", "localhost");
        smtp.setProperty("smtp_port", "25");
        // try-with-resources closes the file, so it is complete on disk before getSession reads
        // it.
        try (FileOutputStream out = new FileOutputStream(new File(home.newFolder("config"), "emailService.properties"))) {
            smtp.store(out, null);
        }
        // Keeps the earlier install property so the finally block can restore it.
        String install = System.getProperty("com.cymelia.docushare.install");
        System.setProperty("com.cymelia.docushare.install", home.getRoot().getPath());
        try {
            assertNotNull(SMTPSenderUtil.getSession());
        } finally {
            // Clears the property when it was unset before, or puts back its earlier value, so
            // other tests see the JVM as it was.
            if (install == null) {
                System.clearProperty("com.cymelia.docushare.install");
            } else {
                System.setProperty("com.cymelia.docushare.install", install);
            }
        }
    }
}
