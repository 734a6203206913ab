package com.cymelia.docushare.scan.ftp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymelia.docushare.scan.ScanPropsBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The FTP scan service's server: scanners log in with their DocuShare account, make folders and
 * send scans, which are handed on to DocuShare.
 */
public class DSFtpServerTest {

    private File root;
    private DSFtpServer server;
    private int port;
    private String savedCollection;
    private boolean savedGlyphScan;

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("ftpscan").toFile();
        // Binding port 0 finds a free port. The probe is then closed so the FTP server can take
        // that port.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        // Written next to the root, not inside it, so the file is not part of the FTP area.
        File config = new File(root.getParentFile(), root.getName() + ".properties");
        FileWriter out = new FileWriter(config);
        // the one account of the FTP server, the one the scan connection logs every user in as
        out.write("port=" + port + "\naddress=127.0.0.1\nroot=" + root.getAbsolutePath().replace('\\', '/')
            + "\nuser.admin.password=silly\n");
        out.close();
        // ScanPropsBean is one shared instance, so the settings changed here are saved and put
        // back in stopServer.
        savedCollection = ScanPropsBean.getInstance().getCollectionHandle();
        // the plain scan path: the site's glyph scanning (the GlyphScan socket of the install home,
        // once the core server's tests point at it) is switched off for the FTP scans
        savedGlyphScan = ScanPropsBean.getInstance().getEnableGlyphScan();
        ScanPropsBean.getInstance().setEnableGlyphScan(false);
        server = new DSFtpServer(config, ScanPropsBean.getInstance());
        config.delete();
    }

    @After
    public void stopServer() {
        server.doStop();
        ScanPropsBean.getInstance().setCollectionHandle(savedCollection);
        ScanPropsBean.getInstance().setEnableGlyphScan(savedGlyphScan);
    }

    private FTPClient connect() throws Exception {
        FTPClient ftp = new FTPClient();
        // Timeouts make a server that does not answer fail the test instead of hanging it.
        ftp.setConnectTimeout(5000);
        ftp.setDefaultTimeout(10000);
        ftp.connect("127.0.0.1", port);
        return ftp;
    }

    /**
     * A user logs in with the DocuShare name and password (not the FTP account), makes nested
     * folders in one MKD, and a scan sent there is taken over for DocuShare: it does not stay in
     * the FTP area.
     */
    @Test
    public void scannerLogsInWithItsDocuShareAccountAndSendsAScan() throws Exception {
        ScanPropsBean.getInstance().setCollectionHandle("Collection-12");
        // Both tests set the collection handle before doGo.
        server.doGo();
        FTPClient ftp = connect();
        try {
            assertTrue(ftp.login("jdoe", "jdoe-secret"));
            // One MKD that makes both levels of folders.
            assertTrue(ftp.makeDirectory("job1/pages"));
            assertTrue(new File(root, "job1/pages").isDirectory());
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            assertTrue(ftp.storeFile("job1/pages/scan.pdf", new ByteArrayInputStream("%PDF-1.4 scan".getBytes("US-ASCII"))));
        } finally {
            ftp.disconnect();
        }
        File scan = new File(root, "job1/pages/scan.pdf");
        // The takeover happens after the upload, so the file is polled every 50 ms for up to 20
        // seconds.
        long end = System.currentTimeMillis() + 20000;
        while (scan.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse("the scan was not taken over", scan.exists());
    }

    /** Without a scan repository configured, scanners are turned away. */
    @Test
    public void scannerIsTurnedAwayWithoutAScanRepository() throws Exception {
        ScanPropsBean.getInstance().setCollectionHandle("");
        server.doGo();
        try {
            connect().disconnect();
            fail("the scanner was let in");
        } catch (FTPConnectionClosedException ex) {
            // 421 is the FTP reply for a service that is not available and closes the connection.
            assertTrue(ex.getMessage(), ex.getMessage().contains("421"));
        }
    }
}
