/*
 * Calls TestRegisteredDevices.isDeviceRegistered on three files in one temporary folder. Two
 * devices, only one of which has button ids, give true; a lone device with an empty buttons
 * element gives false; an unclosed document must throw EIPException.
 */
package com.cymelia.docushare.eip.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The check the uninstaller makes on the device configuration: registered when some device has a
 * button, and a broken file is an error rather than a "no".
 */
public class TestRegisteredDevicesTest {

    private File dir;

    @After
    public void tearDown() {
        JavaRun.delete(dir);
    }

    private String write(String xml) throws Exception {
        // createTempFile gives each call its own name in dir, so the three files do not overwrite
        // one another.
        File f = File.createTempFile("DeviceConfig", ".xml", dir);
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    public void findsDevicesWithButtons() throws Exception {
        dir = Files.createTempDirectory("eipdevices").toFile();
        assertTrue(TestRegisteredDevices.isDeviceRegistered(write(
            "<devices><device><ip>10.0.0.1</ip><buttons/></device>"
            + "<device><ip>10.0.0.2</ip><buttons><buttonId>4</buttonId><buttonId>5</buttonId></buttons></device></devices>")));
        assertFalse(TestRegisteredDevices.isDeviceRegistered(write(
            "<devices><device><ip>10.0.0.1</ip><buttons/></device></devices>")));
        try {
            TestRegisteredDevices.isDeviceRegistered(write("<devices><device>"));
            // isDeviceRegistered returned without throwing, so the test fails here on purpose.
            throw new AssertionError("a broken configuration passed");
        } catch (EIPException e) {
            // refused
        }
    }
}
