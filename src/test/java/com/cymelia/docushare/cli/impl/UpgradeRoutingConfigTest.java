/*
 * Checks that the routing upgrade tool merges old/routing.properties into new/routing.properties.
 * The tool runs in its own JVM with the temporary directory as its working directory and takes no
 * arguments. The test writes both files, runs the tool, then compares the new file line by line
 * and checks that nothing else appears in the new folder.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/**
 * The upgrade helper run in the upgrade folder: the settings of the old routing.properties are
 * kept in the new one, whose other lines, comments and order stay.
 */
public class UpgradeRoutingConfigTest {

    private File dir;

    @After
    public void tearDown() {
        JavaRun.delete(dir);
    }

    @Test
    public void keepsTheOldSettingsInTheNewFile() throws Exception {
        // The directory is held in a field so that tearDown can delete it even when an assertion
        // fails.
        dir = Files.createTempDirectory("routing").toFile();
        new File(dir, "old").mkdirs();
        new File(dir, "new").mkdirs();
        // In the old file, smtp.host has a value to carry over, "#retries=9" is commented out so
        // it must not count as a setting, and "removed" has no key in the new file.
        Files.write(new File(dir, "old/routing.properties").toPath(),
            Arrays.asList("# old", "smtp.host = mail.example.com", "#retries=9", "removed=1"), StandardCharsets.UTF_8);
        Files.write(new File(dir, "new/routing.properties").toPath(),
            Arrays.asList("# routing", "smtp.host=localhost", "retries=3", "", "added=yes"), StandardCharsets.UTF_8);

        JavaRun.Result r = JavaRun.run(dir, null, Collections.<String>emptyList(), UpgradeRoutingConfig.class.getName());

        // Only smtp.host takes the old value, exactly as the old line wrote it. Retries stays 3
        // because the old line is a comment, removed is not added, and the blank line and order
        // are kept.
        assertEquals(r.output, Arrays.asList("# routing", "smtp.host = mail.example.com", "retries=3", "", "added=yes"),
            Files.readAllLines(new File(dir, "new/routing.properties").toPath(), StandardCharsets.UTF_8));
        // No backup or temporary file may be left beside the new file.
        assertEquals(Arrays.asList("routing.properties"), Arrays.asList(new File(dir, "new").list()));
    }
}
