package com.cymelia.docushare.scan.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.scan.ScanPropsBean;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.testing.MonitoredService;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.junit.Test;

/**
 * The FTP scan daemon (FtpScanApp) started as the monitor starts it, against the running core
 * server. While the server runs with its licence expired it takes no writes, so saving the scan
 * settings cannot make the scan repository, and the daemon turns scanners away.
 */
public class FtpScanAppTest {

    @Test
    public void withoutAScanRepositoryTheDaemonTurnsScannersAway() throws Exception {
        CoreServer.start();
        // the scan services find their log folder by the web server's log, which the monitor writes
        File log = new File(CoreServer.HOME, "logs/tomcat.stdOut");
        log.getParentFile().mkdirs();
        log.createNewFile();
        File root = Files.createTempDirectory("ftpscan").toFile();
        File config = new File(root.getParentFile(), root.getName() + ".properties");
        // A free port found by binding port 0, then released for the daemon to take.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        FileWriter out = new FileWriter(config);
        // Slashes instead of backslashes, because properties text reads a backslash as an escape.
        out.write("port=" + port + "\naddress=127.0.0.1\nroot=" + root.getAbsolutePath().replace('\\', '/')
            + "\nuser.admin.password=silly\n");
        out.close();
        // Closing the service at the end of the try stops the daemon, even when an assertion
        // fails.
        try (MonitoredService ftpscan = MonitoredService.start("ftpscan", true, FtpScanApp.class, config.getPath())) {
            assertTrue(ftpscan.output(), ftpscan.started());
            // The daemon's settings, reached through the running daemon itself.
            IConfigurable settings = (IConfigurable) DSConnect.connect("ftpscan", 2);
            try {
                // Saves the settings as they were read; the save is expected to throw.
                settings.setConfig(settings.getConfig("123"), "123");
                fail("the scan settings were saved");
            } catch (Exception e) {
                // making the repository was refused, so the check finds no collection to use
                assertTrue(e.toString(), e.toString().contains("NOT a correct Collection handle"));
                // The refused save leaves the collection handle empty.
                assertEquals("", ((ScanPropsBean) settings.getConfig("123")).getCollectionHandle());
            }

            FTPClient ftp = new FTPClient();
            ftp.setConnectTimeout(5000);
            ftp.setDefaultTimeout(10000);
            try {
                ftp.connect("127.0.0.1", port);
                fail("the scanner was let in");
            } catch (FTPConnectionClosedException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("421"));
            }
        } finally {
            config.delete();
            // Removes the FTP root and everything in it, even when the test fails.
            JavaRun.delete(root);
        }
    }
}
