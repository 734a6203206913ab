package com.cymelia.docushare.elf.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The idolsetup command line, run from the bin folder of an install home as the scripts run it:
 * it carries out the commands of its setup file on the search engine under IDOLServer, here
 * moving the engine's ACI port in its configuration and asking the engine, now on that port,
 * for its status. The engine is a small in-process stand-in answering ACI over HTTP.
 */
public class IdolSetupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer idol;
    /**
     * The server's handler threads add to the list while the test thread reads it, hence a
     * thread-safe list.
     */
    private final List<String> actions = new CopyOnWriteArrayList<String>();

    @Before
    public void startEngine() throws Exception {
        idol = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        idol.createContext("/", ex -> {
            actions.add(ex.getRequestURI().toString());
            byte[] reply = ("<autnresponse><action>GETSTATUS</action><response>SUCCESS</response>"
                    + "<responsedata><product>IDOL stand-in</product><version>1</version><aciport>"
                    + idol.getAddress().getPort() + "</aciport><serviceport>0</serviceport>"
                    + "<documents>3</documents></responsedata></autnresponse>").getBytes(StandardCharsets.UTF_8);
            // The exact byte length is declared, so the client reads the whole reply without
            // chunking.
            ex.sendResponseHeaders(200, reply.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply);
            os.close();
        });
        idol.start();
    }

    @After
    public void stopEngine() {
        idol.stop(0);
    }

    @Test
    public void runsTheCommandsOfItsSetupFile() throws Exception {
        File home = folder.getRoot();
        File bin = new File(home, "bin");
        bin.mkdirs();
        new File(home, "config").mkdirs();
        Files.copy(Paths.get("src/main/home/config/log4j.config"), new File(home, "config/log4j.config").toPath());
        File cfg = new File(home, "IDOLServer/IDOL/AutonomyIDOLServer.cfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), "[Server]\nPort=1\nIndexPort=2\n[Service]\nServicePort=3\n".getBytes(StandardCharsets.UTF_8));
        int port = idol.getAddress().getPort();
        Files.write(new File(home, "config/idolsetup.txt").toPath(),
                ("// move the engine, then ask it\nsetconfig idol Server.Port " + port + "\ngetstatus idol\n")
                        .getBytes(StandardCharsets.UTF_8));

        JavaRun.Result run = JavaRun.run(bin, null, Collections.singletonList(
                "-Dcom.cymelia.docushare.install=" + home), IdolSetup.class.getName(), "idolsetup.txt");

        assertEquals(run.output, 0, run.exitCode);
        assertTrue(new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8).contains("Port=" + port + "\n"));
        assertEquals(1, actions.size());
        // The URI is lower-cased before the check, so the action's letter case does not matter.
        assertTrue(actions.toString(), actions.get(0).toLowerCase().startsWith("/action=getstatus"));
        assertTrue(run.output, run.output.contains("server: IDOL stand-in"));
        assertTrue(run.output, run.output.contains("documents: 3"));
    }
}
