/*
 * setUp builds a temporary install with a tomcat/conf/server.xml and a Monitor.xml. Monitor.xml
 * holds one Java server named tomcat, whose start command uses +TCH+ and -Dinstance=1. That server
 * is placed after DSServer in the start sequence and before it in the stop sequence. The test then
 * runs DSTomcatTool and ConfigDriver in separate JVMs through JavaRun, with the install location
 * passed as a system property, and reads the files they leave behind.
 */
package com.cymelia.docushare.cli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.monitor.impl.ControledServer;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.monitor.impl.ServerCommands;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Tomcat tool (dstomcat) on an install with its default Tomcat: create copies the instance
 * and enters the copies in the monitor's configuration; the setup front end's status mode reads
 * the Tomcats back.
 */
public class DSTomcatToolTest {

    private File home;
    private List<String> jvm;

    @Before
    public void setUp() throws Exception {
        home = Files.createTempDirectory("dstomcat").toFile();
        // Each run finds the install through this system property, which points it at the
        // temporary home.
        jvm = Collections.singletonList("-Dcom.cymelia.docushare.install=" + home);
        File conf = new File(home, "tomcat/conf");
        conf.mkdirs();
        // Shutdown port 8005, an HTTP connector on 8080 and an AJP connector on 8009. The tomcat2
        // copy is made from this file.
        Files.write(new File(conf, "server.xml").toPath(), ("<Server port=\"8005\"><Service name=\"Tomcat-Standalone\">"
            + "<Connector className=\"org.apache.catalina.connector.http.HttpConnector\" port=\"8080\"/>"
            + "<Connector className=\"org.apache.ajp.tomcat4.Ajp13Connector\" port=\"8009\"/>"
            + "</Service></Server>").getBytes(StandardCharsets.UTF_8));
        // No file exists at this path yet; save() at the end of setUp writes it.
        MonitorConfig mc = MonitorConfig.initConfig(new File(home, "config/Monitor.xml").getPath());
        ControledServer tomcat = new ControledServer();
        tomcat.setServerName("tomcat");
        tomcat.setServerType(ControledServer.JAVA_SERVER);
        ServerCommands sc = new ServerCommands();
        sc.setPlatform(ControledServer.PLATFORM_ALL);
        sc.setStartClass("org.apache.catalina.startup.Bootstrap");
        // The create run is expected to turn +TCH+ into +TCH+2 and instance=1 into instance=2 in
        // the copy's entry.
        sc.setStartDir("+TCH+");
        sc.setStartClassPath("+TCH+/bin/bootstrap.jar");
        sc.setStartJVMParams("-Dinstance=1 -Dcatalina.base=+TCH+");
        tomcat.addServerCommand(sc);
        mc.addServer(tomcat);
        // With these sequences, the copy is expected to start after tomcat and stop before it.
        mc.setStartSequence(new String[] { "DSServer", "tomcat" });
        mc.setStopSequence(new String[] { "tomcat", "DSServer" });
        mc.save();
    }

    @After
    public void tearDown() {
        JavaRun.delete(home);
    }

    @Test
    public void createsACopyAndEntersItInTheMonitor() throws Exception {
        JavaRun.Result r = JavaRun.run(home, null, jvm, DSTomcatTool.class.getName(), "create", "2");
        assertTrue(r.output, r.output.contains("Tomcat creation result is true"));
        assertTrue(new File(home, "tomcat2/conf/server.xml").isFile());
        assertTrue(new File(home, "tomcat2/temp").isDirectory());

        String monitor = new String(Files.readAllBytes(new File(home, "config/Monitor.xml").toPath()), StandardCharsets.UTF_8)
            .replaceAll(">\\s+<", "><");
        assertTrue(monitor, monitor.contains("<Start>dstomcat2</Start><StartDir>+TCH+2</StartDir>"));
        assertTrue(monitor, monitor.contains("<StartJVMParams>-Dinstance=2 -Dcatalina.base=+TCH+2</StartJVMParams>"));
        assertTrue(monitor, monitor.contains("<StartSequence><Server>DSServer</Server><Server>tomcat</Server><Server>tomcat2</Server></StartSequence>"));
        assertTrue(monitor, monitor.contains("<StopSequence><Server>tomcat2</Server><Server>tomcat</Server><Server>DSServer</Server></StopSequence>"));

        // A second create, for instance 3, reports false and leaves no tomcat3 directory behind.
        JavaRun.Result again = JavaRun.run(home, null, jvm, DSTomcatTool.class.getName(), "create", "3");
        assertTrue(again.output, again.output.contains("Tomcat creation result is false"));
        assertFalse(new File(home, "tomcat3").exists());

        // ConfigDriver's status mode reads the Tomcats back from the same install that create just
        // changed.
        JavaRun.Result status = JavaRun.run(home, null, jvm, ConfigDriver.class.getName(), "status", home.getPath());
        assertTrue(status.output, status.output.contains("For tomcat at tomcat2"));
        assertTrue(status.output, status.output.contains("Tomcat Bridge port  on "));
    }
}
