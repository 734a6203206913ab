package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import org.junit.Before;
import org.junit.Test;

/**
 * The storage-upgrade schedule tool against the content store of the running server: a changed
 * end minute is stored by the server and read back by the next run; the old value is put back.
 */
public class SetStorageUpgradeConfigTest {

    @Before
    public void setUp() throws Exception {
        CoreServer.start();
    }

    private JavaRun.Result run(String... args) throws Exception {
        return JavaRun.run(CoreServer.HOME, null, CoreServer.OPTIONS, setStorageUpgradeConfig.class.getName(), args);
    }

    @Test
    public void storesTheScheduleInTheContentStoresConfig() throws Exception {
        JavaRun.Result before = run();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("End Minute:\\s+(\\d+)").matcher(before.output);
        assertTrue(before.output, m.find());
        String old = m.group(1);
        // The new value differs from the stored one whichever it was.
        String changed = "0".equals(old) ? "17" : "0";
        try {
            JavaRun.Result set = run("-endminute", changed);
            assertTrue(set.output, set.output.contains("Updating config..."));

            JavaRun.Result after = run();
            // The value must close the output, so a longer number that starts with it does not
            // match.
            assertTrue(after.output, after.output.matches("(?s).*End Minute:\\s+" + changed + "\\s*"));
        } finally {
            // Restores the server's schedule, which other tests share, even after a failure.
            run("-endminute", old);
        }
    }
}
