/*
 * Writes a Monitor.xml for a single java server into a temporary install and runs
 * MonitorServerImpl in its own JVM with the install's security policy. It reads the monitor's
 * merged output until the monitor reports that it gave the server up. The test then counts the
 * server's runs in its stdOut log. It also checks in the stdError log that the monitor passed its
 * RMI port to the server.
 */
package com.cymelia.docushare.monitor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.cli.impl.DiagTool;
import com.cymelia.docushare.testing.JavaRun;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The monitor as it is started: its own JVM with the install's security policy, reading the
 * Monitor.xml of a temporary install, on an RMI port of its own.  It launches a small java server
 * (DiagTool, which prints a line and ends) with that port, logs the server's output to
 * logs/NAME.stdOut, restarts it as often as RestartNumber allows and then gives it up.
 */
public class MonitorServerImplTest {

    private File home;
    private Process monitor;

    @Before
    public void setUp() throws Exception {
        home = Files.createTempDirectory("monitor").toFile();
        new File(home, "config").mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        if (monitor != null) {
            monitor.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
        JavaRun.delete(home);
    }

    @Test
    public void launchesTheServerAndRestartsItUpToTheLimit() throws Exception {
        // Binding port 0 picks a free port; the socket is closed again so that the monitor can
        // bind it.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // RestartNumber 2 gives one start plus two restarts, which are the three runs counted
        // below; -XshowSettings:properties makes the child JVM print its system properties to
        // standard error.
        String config = "<Monitor>\n"
            + "  <RMIServer>localhost</RMIServer>\n"
            + "  <RMIPortNumber>" + port + "</RMIPortNumber>\n"
            + "  <SystemRestart>true</SystemRestart>\n"
            + "  <RestartNumber>2</RestartNumber>\n"
            + "  <RetryNumber>1</RetryNumber>\n"
            + "  <StartSequence><Server>child</Server></StartSequence>\n"
            + "  <Server>\n"
            + "    <Name>child</Name>\n"
            + "    <Type>java</Type>\n"
            + "    <MonitorStart>true</MonitorStart>\n"
            + "    <CanRestart>true</CanRestart>\n"
            + "    <Commands>\n"
            + "      <Platform>all</Platform>\n"
            + "      <StartClass>" + DiagTool.class.getName() + "</StartClass>\n"
            + "      <StartJVMParams>-XshowSettings:properties</StartJVMParams>\n"
            + "    </Commands>\n"
            + "  </Server>\n"
            + "</Monitor>\n";
        File monitorXml = new File(home, "config/Monitor.xml");
        Files.write(monitorXml.toPath(), config.getBytes(StandardCharsets.UTF_8));

        String policy = new File("src/main/home/config/java.policy").getAbsolutePath();
        ProcessBuilder pb = new ProcessBuilder(JavaRun.command(
            Arrays.asList("-Djava.security.policy=" + policy, "-Dcom.cymelia.docushare.install=" + home),
            MonitorServerImpl.class.getName(), "config", monitorXml.getPath()));
        pb.directory(home);
        pb.redirectErrorStream(true);
        monitor = pb.start();

        StringBuilder output = new StringBuilder();
        boolean up = false;
        boolean givenUp = false;
        BufferedReader reader = new BufferedReader(new InputStreamReader(monitor.getInputStream(), StandardCharsets.UTF_8));
        long end = System.currentTimeMillis() + 60000;
        // The loop ends at the give-up line, at the end of the output or after 60 s; readLine
        // blocks, so the deadline is checked only between lines.
        for (String line; !givenUp && System.currentTimeMillis() < end && (line = reader.readLine()) != null;) {
            output.append(line).append('\n');
            // |= keeps up true once the line has been seen.
            up |= line.contains("The monitor is up and running");
            givenUp = line.contains("child is not restarted");
        }
        assertTrue(output.toString(), up && givenUp);

        String log = new String(Files.readAllBytes(new File(home, "logs/child.stdOut").toPath()), StandardCharsets.UTF_8);
        // A limit of -1 keeps trailing empty pieces, so the count equals the number of times the
        // phrase occurs: a log holding the phrase three times, the last at the very end, splits
        // into four pieces, giving 3.
        int runs = log.split("NO LONGER SUPPORTED", -1).length - 1;
        assertEquals(log, 3, runs);
        String settings = new String(Files.readAllBytes(new File(home, "logs/child.stdError").toPath()), StandardCharsets.UTF_8);
        // The port given in Monitor.xml reaches the child as a system property.
        assertTrue(settings, settings.contains("com.cymelia.docushare.rmi.port = " + port));
    }
}
