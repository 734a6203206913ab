/*
 * Points the install property at a temporary home whose config/amber.properties sets
 * logging_level=WARN. It then expects a fresh DSXCMAPIPropertyManager to report DSPriority.WARN on
 * its first getLogLevel call. Whether or not the assertion passes, the earlier property value is
 * put back (or cleared if there was none) and the temporary files are deleted.
 */
package com.cymelia.docushare.xcmapi;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.impl.util.DSPriority;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The XCM API's logging level comes from logging_level of the install's config/amber.properties,
 * from the first call on.
 */
public class DSXCMAPIPropertyManagerTest {

    private static final String INSTALL_KEY = "com.cymelia.docushare.install";

    @Test
    public void firstCallTakesTheConfiguredLevel() throws Exception {
        // Saved before it is changed so the finally block can restore it for later tests in the
        // same JVM.
        String install = System.getProperty(INSTALL_KEY);
        Path home = Files.createTempDirectory("xcmapihome");
        Path config = Files.createDirectories(home.resolve("config"));
        Path amber = Files.write(config.resolve("amber.properties"), "logging_level=WARN\n".getBytes("UTF-8"));
        try {
            System.setProperty(INSTALL_KEY, home.toString());
            assertEquals(DSPriority.WARN, new DSXCMAPIPropertyManager().getLogLevel());
        } finally {
            if (install == null) {
                System.clearProperty(INSTALL_KEY);
            } else {
                System.setProperty(INSTALL_KEY, install);
            }
            // Deletion goes file first, then config, then home, since Files.delete refuses a
            // directory that is not empty.
            Files.delete(amber);
            Files.delete(config);
            Files.delete(home);
        }
    }
}
