package com.cymelia.docushare.amber.util;

import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** An application name that was never registered has no labels. */
public class ApplicationMessageDBTest {

    private static final String INSTALL_KEY = "com.cymelia.docushare.install";

    /** The message database reads the install home when its class is loaded. */
    private final String install = System.getProperty(INSTALL_KEY);

    @After
    public void restore() {
        if (install == null) {
            System.clearProperty(INSTALL_KEY);
        }
    }

    @Test
    public void unregisteredApplicationHasNoLabels() throws Exception {
        if (install == null) {
            System.setProperty(INSTALL_KEY, System.getProperty("java.io.tmpdir"));
        }
        ApplicationMessageDB db = ApplicationMessageDB.getInstance();
        assertNull(db.getLabelsXML("NeverRegistered", Locale.US));
        assertNull(db.getLabels("NeverRegistered", Locale.US).getDocument());
    }
}
