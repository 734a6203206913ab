/*
 * setUp lays out a stopped install in a temporary directory. It has a log4j config copied from the
 * source tree and a ContentStore.properties that points at home/documents with 64 directories. It
 * also has two file handles, File-75 and File-11, both under bucket b011. DSBucket runs in its own
 * JVM with the security policy, a free RMI port and the install location. buckets() reads the
 * count back from the properties file.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The bucket tool (dsbucket) on an install whose server is stopped: it sets the content store's
 * bucket count and moves each file handle into the bucket of its number; a count the store does
 * not support changes nothing.
 */
public class DSBucketTest {

    private File home;
    private List<String> jvm;

    @Before
    public void setUp() throws Exception {
        home = Files.createTempDirectory("dsbucket").toFile();
        File config = new File(home, "config");
        config.mkdirs();
        new File(home, "logs").mkdirs();
        Files.copy(new File("src/main/home/config/log4j.config").toPath(), new File(config, "log4j.config").toPath());
        // Forward slashes keep the root path intact when Properties reads the file on any
        // platform.
        Files.write(new File(config, "ContentStore.properties").toPath(), ("ContentStoreRoot=" + new File(home, "documents").getPath().replace("\\", "/")
            + "\nNumberOfDirectories=64\n").getBytes(StandardCharsets.UTF_8));
        // Both handles start in b011. After a move to 128 buckets, File-75 belongs in b075 while
        // File-11 is already where it belongs.
        new File(home, "documents/b011/File-75").mkdirs();
        new File(home, "documents/b011/File-11").mkdirs();
        // Opening and closing a socket on port 0 gives a port that had nothing listening, which
        // matches a stopped server.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        jvm = Arrays.asList("-Djava.security.policy=" + new File("src/main/home/config/java.policy").getAbsolutePath(),
            "-Dcom.cymelia.docushare.rmi.port=" + port, "-Dcom.cymelia.docushare.install=" + home);
    }

    @After
    public void tearDown() {
        JavaRun.delete(home);
    }

    private String buckets() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, "config/ContentStore.properties"))) {
            p.load(in);
        }
        return p.getProperty("NumberOfDirectories");
    }

    @Test
    public void setsTheCountAndMovesTheFileHandles() throws Exception {
        // The refusal message lists the accepted counts, and buckets() still reads 64 afterwards.
        JavaRun.Result wrong = JavaRun.run(home, null, jvm, DSBucket.class.getName(), "dsbucket", "-q", "-count", "100");
        assertTrue(wrong.output, wrong.output.contains("only support 64 or 128 or 512"));
        assertEquals("64", buckets());

        JavaRun.Result r = JavaRun.run(home, null, jvm, DSBucket.class.getName(), "dsbucket", "-q", "-count", "128");
        assertEquals(r.output, 0, r.exitCode);
        assertEquals("128", buckets());
        // The tool keeps the previous properties file beside the new one with a .bak suffix.
        assertTrue(new File(home, "config/ContentStore.properties.bak").isFile());
        // File-75 moved from b011 to b075; File-11 stays in b011.
        assertTrue(r.output, new File(home, "documents/b075/File-75").isDirectory());
        assertTrue(new File(home, "documents/b011/File-11").isDirectory());
    }
}
