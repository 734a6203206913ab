/*
 * Writes a temporary properties file that turns the e-mail action off, points the config system
 * property at it, and then reads the action's HTTP return code and message after a send attempt.
 * The teardown clears the property, deletes the file and reloads PrintEmailConfigImpl, so these
 * settings do not reach later tests.
 */
package com.cymelia.docushare.printemail.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;

/**
 * The e-mail action reads its settings before each use: turned off there, it sends nothing and
 * answers that the feature is off.
 */
public class EmailActionImplTest {

    private static final String CONFIG_KEY = "com.cymelia.docushare.printemail.config";

    private File config;

    @After
    public void dropConfig() {
        System.clearProperty(CONFIG_KEY);
        if (config != null) {
            config.delete();
        }
        // The reload comes after the property is cleared, so the settings are read again without
        // the temporary file.
        PrintEmailConfigImpl.reload();
    }

    @Test
    public void emailTurnedOffInTheSettingsIsRefused() throws Exception {
        config = File.createTempFile("PrintEmail", ".properties");
        FileWriter out = new FileWriter(config);
        out.write("EnableEmailAction=false\nEmailSMTPHost=127.0.0.1\n");
        out.close();
        System.setProperty(CONFIG_KEY, config.getAbsolutePath());

        EmailActionImpl action = new EmailActionImpl();
        action.doEmailAction(null, null, null, null, "someone@example.com", "", "", Boolean.FALSE,
            Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, "Report", "See the report.", "link", null);
        // The refusal is 503, with the message key featureTurnOff in square brackets.
        assertEquals(503, action.getHTTPRetCode());
        assertEquals("[printEmail.EmailActionImpl.featureTurnOff]", action.getHTTPRetMessage());
    }
}
