/*
 * Builds a small install holding two version files and an update pack jar with a control manifest
 * and one file. It then drives PatchEngineImpl through checking, patching and updating the config
 * files. The engine helper writes the installed version into DSCommon.properties before
 * constructing the engine, so each test picks the version the pack is checked against. The pack
 * works with 06.05.00 and raises it to 06.05.01: one test installs it and the other is refused.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The update engine on an update pack jar: it checks the pack against the installed version,
 * extracts the pack's files into the install and records the new version; a pack for another
 * version is refused.
 */
public class PatchEngineImplTest {

    /**
     * Name of the control manifest entry inside the jar, also passed to the engine so it reads
     * that same entry.
     */
    private static final String MANIFEST = "manifest/patchControl.properties";

    private File dir;
    private File home;
    private File jar;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("patchengine").toFile();
        home = new File(dir, "home");
        new File(home, "config").mkdirs();
        new File(dir, "tmp").mkdirs();
        // amber.properties carries a second version key, which updateConfigFiles must raise as
        // well.
        Files.write(new File(home, "config/amber.properties").toPath(), "amber_version=06.05.00\n".getBytes(StandardCharsets.UTF_8));
        jar = new File(dir, "update1.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry(MANIFEST));
            // cmd extracts files/update.properties to +DSH+/+CFG+/update.properties. variables
            // declares +CFG+, the next line sets it to config, and the install test shows +DSH+
            // resolving to the install home, which gives home/config/update.properties.
            out.write(("version=06.05.01\ndisplay=Update 1\nlicense=yes\nengine=1.6\ntype=ds_patch\n"
                + "worksWith=06.05.00\npatchVersionString=06.05.01\nvariables=+CFG+\n+CFG+=config\n"
                + "dsVersion=ALL\ncmd=extract:ALL:ALL:files/update.properties:+DSH+/+CFG+/update.properties\n")
                .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry("files/update.properties"));
            out.write("new.setting=on\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    @After
    public void tearDown() {
        JavaRun.delete(dir);
    }

    private PatchEngineImpl engine(String installedVersion) throws Exception {
        Files.write(new File(home, "config/DSCommon.properties").toPath(),
            ("version=" + installedVersion + "\n").getBytes(StandardCharsets.UTF_8));
        // Arguments, in order: the pack jar, the manifest entry name, the install home and a
        // scratch folder.
        return new PatchEngineImpl(jar.getPath(), MANIFEST, home.getPath(), new File(dir, "tmp").getPath());
    }

    private Properties config(String name) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, "config/" + name))) {
            p.load(in);
        }
        return p;
    }

    @Test
    public void installsAPackForTheInstalledVersion() throws Exception {
        // Calls run in this order: isValid, canPatch, performPatch with the installed version,
        // then updateConfigFiles, and each must succeed.
        PatchEngineImpl pe = engine("06.05.00");
        assertTrue(pe.isValid());
        assertEquals("Update 1", pe.getDisplay());
        assertTrue(pe.canPatch());
        assertTrue(pe.performPatch("06.05.00"));
        assertTrue(pe.updateConfigFiles());

        // Afterwards the extracted file sits in config and both version keys read 06.05.01.
        assertEquals("on", config("update.properties").getProperty("new.setting"));
        assertEquals("06.05.01", config("DSCommon.properties").getProperty("version"));
        assertEquals("06.05.01", config("amber.properties").getProperty("amber_version"));
    }

    @Test
    public void refusesAPackForAnotherVersion() throws Exception {
        // 06.00.00 is not the pack's worksWith value of 06.05.00, so canPatch and performPatch
        // both return false and nothing is extracted.
        PatchEngineImpl pe = engine("06.00.00");
        assertFalse(pe.canPatch());
        assertFalse(pe.performPatch("06.00.00"));
        assertFalse(new File(home, "config/update.properties").exists());
    }
}
