/*
 * Checks that saving notification settings with no selected properties empties the
 * notificationColumns line of LifecycleManager.properties and leaves the next line intact. The
 * install and config system properties are pointed at a temporary folder holding a message bundle
 * and the properties file, and both are restored after each test so later tests see the JVM's
 * values.
 */
package com.cymelia.docushare.lifecyclemanager.util;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving the notification settings rewrites LifecycleManager.properties: the other lines of the
 * file stay as they were.
 */
public class ProjectUtilsTest {

    private static final String INSTALL_KEY = "com.cymelia.docushare.install";
    private static final String CONFIG_KEY = "com.cymelia.docushare.lifecyclemanager.config";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Read when the test instance is made, before the test changes them, so restore can put them
     * back.
     */
    private final String install = System.getProperty(INSTALL_KEY);
    private final String config = System.getProperty(CONFIG_KEY);

    @After
    public void restore() {
        if (install == null) {
            System.clearProperty(INSTALL_KEY);
        } else {
            System.setProperty(INSTALL_KEY, install);
        }
        if (config == null) {
            System.clearProperty(CONFIG_KEY);
        } else {
            System.setProperty(CONFIG_KEY, config);
        }
    }

    /**
     * Parent folders are made first because the nested paths below do not exist yet.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void savingNoPropertyKeepsTheNextLine() throws Exception {
        // Set only when absent, so an install home already configured is kept.
        if (install == null) {
            System.setProperty(INSTALL_KEY, home.getRoot().getPath());
        }
        write(new File(home.getRoot(), "amber/messages/lifecycleMessages_en.properties"),
            "lifeCycleManager.selected_prop_updated=Saved\n");
        File props = new File(home.getRoot(), "config/LifecycleManager.properties");
        write(props, "notificationColumns=title::owner\nnotificationDays=7\n");
        System.setProperty(CONFIG_KEY, props.getPath());

        ThirdPartyMessageDB messages = new ThirdPartyMessageDB("lifecycleMessages", Locale.ENGLISH);
        // An empty array means no notification properties are selected.
        ProjectUtils.actionToSaveNotificationPropsInConfigFile(messages, Locale.ENGLISH, new String[0]);

        List<String> lines = Files.readAllLines(props.toPath());
        assertEquals(2, lines.size());
        // The columns value becomes empty while notificationDays stays as written.
        assertEquals("notificationColumns=", lines.get(0));
        assertEquals("notificationDays=7", lines.get(1));
    }
}
