/*
 * Writes a DeviceConfig whose one device holds buttons 4 and 5, resets that device by its host
 * name, and then calls init again on the same file so the check reads what resetDevice saved.
 */
package com.cymelia.docushare.eip.util;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Resetting a device in the device configuration drops all the buttons registered on it.
 */
public class DeviceConfigParserTest {

    private File dir;

    /**
     * Removes the temporary folder after each test, even when the test fails.
     */
    @After
    public void tearDown() {
        JavaRun.delete(dir);
    }

    @Test
    public void resetDropsEveryButtonOfTheDevice() throws Exception {
        dir = Files.createTempDirectory("eipdevices").toFile();
        File f = new File(dir, "DeviceConfig.xml");
        Files.write(f.toPath(), ("<DeviceConfig><device deviceId=\"1\"><name>Lobby</name><host>mfp-lobby</host>"
            + "<buttons><buttonId>4</buttonId><buttonId>5</buttonId></buttons></device></DeviceConfig>")
            .getBytes(StandardCharsets.UTF_8));
        DeviceConfigParser.init(f.getPath());
        DeviceConfigParser.resetDevice("mfp-lobby");
        DeviceConfigParser.init(f.getPath());
        assertTrue(DeviceConfigParser.getButtonIds("1").toString(), DeviceConfigParser.getButtonIds("1").isEmpty());
    }
}
