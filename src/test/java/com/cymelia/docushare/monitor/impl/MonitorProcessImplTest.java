/*
 * Builds a throwaway install with the shipped Monitor.xml and starts MonitorProcessImpl in its own
 * JVM from the install's bin folder, with a one-second delay and a 1KB log size. It waits for the
 * log to roll over, then checks the rolled file's content and size. The tear-down kills the
 * process before the folder is deleted.
 */
package com.cymelia.docushare.monitor.impl;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The process reporter as it is started from the install's bin folder: it reads the install's
 * Monitor.xml and writes a report every delay seconds to ../logs/MonitorProcessImpl.log, which
 * rolls over at the logsize given on the command line.
 */
public class MonitorProcessImplTest {

    private File home;
    private Process reporter;

    @After
    public void tearDown() throws Exception {
        if (reporter != null) {
            // Waiting for the forced exit keeps the folder from still being in use when it is
            // deleted.
            reporter.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
        JavaRun.delete(home);
    }

    @Test
    public void writesItsReportsToARollingLog() throws Exception {
        home = Files.createTempDirectory("reporter").toFile();
        new File(home, "config").mkdirs();
        new File(home, "bin").mkdirs();
        new File(home, "logs").mkdirs();
        Files.copy(new File("src/main/home/config/Monitor.xml").toPath(), new File(home, "config/Monitor.xml").toPath(),
            StandardCopyOption.REPLACE_EXISTING);

        // The install property points the reporter at the temporary home; the arguments after the
        // class name come as name and value pairs.
        ProcessBuilder pb = new ProcessBuilder(JavaRun.command(
            Collections.singletonList("-Dcom.cymelia.docushare.install=" + home),
            MonitorProcessImpl.class.getName(), "delay", "1", "logsize", "1KB", "logcount", "2"));
        // Run from bin, the reporter's ../logs resolves to home/logs.
        pb.directory(new File(home, "bin"));
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(home, "reporter.out"));
        reporter = pb.start();

        File log = new File(home, "logs/MonitorProcessImpl.log");
        File rolled = new File(home, "logs/MonitorProcessImpl.log.1");
        // Polls every 200 ms, for up to 30 s, until the first rolled file appears.
        for (long end = System.currentTimeMillis() + 30000; !rolled.isFile() && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        String out = new String(Files.readAllBytes(new File(home, "reporter.out").toPath()), StandardCharsets.UTF_8);
        assertTrue(out, rolled.isFile() && log.isFile());
        String report = new String(Files.readAllBytes(rolled.toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("DocuShare process report") && report.contains("End of this report"));
        // The rolled file may hold up to 2048 bytes, twice the 1KB logsize given on the command
        // line.
        assertTrue(report, rolled.length() <= 2048);
        assertTrue(!new File(home, "logs/MonitorProcessImpl.log.3").exists());
    }
}
