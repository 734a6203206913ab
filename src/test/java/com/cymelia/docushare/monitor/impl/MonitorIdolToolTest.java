/*
 * Writes an IDOL cfg file with several sections into a temporary folder. It then checks that
 * MonitorIdolTool, given the folder above IDOL, reads the ACI, index and service ports from that
 * file.
 */
package com.cymelia.docushare.monitor.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The monitor reads the IDOL server's ports from its cfg file, whatever order the [Server] section
 * lists them in.
 */
public class MonitorIdolToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsThePortsOfTheServerSection() throws Exception {
        File root = folder.newFolder("IDOLServer");
        File cfg = new File(root, "IDOL/AutonomyIDOLServer.cfg");
        cfg.getParentFile().mkdirs();
        // IndexPort comes before Port, and the service port sits in its own [Service] section, so
        // the reader must go by key and section rather than by line order.
        Files.write(cfg.toPath(), ("[License]\nLicenseServerHost=localhost\n[Server]\nIndexPort=9001\nPort=9000\n"
            + "[Service]\nServicePort=9002\n").getBytes(StandardCharsets.UTF_8));

        MonitorIdolTool tool = new MonitorIdolTool(root.getPath());

        assertEquals(9000, tool.getIdolAciPort());
        assertEquals(9001, tool.getIdolIndexPort());
        assertEquals(9002, tool.getIdolServicePort());
    }
}
