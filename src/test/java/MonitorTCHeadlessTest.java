/*
 * Runs MonitorTCHeadless.main on a Monitor.xml inside a temporary install home. The first test
 * builds the file through MonitorConfig, adds a tomcat server whose start parameters set headless
 * to false, and expects only that flag to flip while the DSServer entry the saved configuration
 * already holds keeps its parameters. The second writes a minimal file by hand and expects it
 * unchanged byte for byte. tearDown deletes whichever home the test created.
 */
import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.monitor.impl.ControledServer;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.monitor.impl.ServerCommands;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The patch that makes the monitor start Tomcat headless, run on the Monitor.xml that the
 * monitor's configuration writes.
 */
public class MonitorTCHeadlessTest {

    /**
     * Temporary install home, created inside each test and deleted in tearDown.
     */
    private File home;

    @After
    public void tearDown() {
        JavaRun.delete(home);
    }

    @Test
    public void setsTheHeadlessFlagOfTheTomcatServerOnly() throws Exception {
        home = Files.createTempDirectory("tcheadless").toFile();
        String file = new File(home, "config/Monitor.xml").getPath();
        // The configuration from initConfig already holds a DSServer entry, which is read below as
        // the control value.
        MonitorConfig mc = MonitorConfig.initConfig(file);
        ControledServer tomcat = new ControledServer();
        tomcat.setServerName("tomcat");
        tomcat.setServerType(ControledServer.JAVA_SERVER);
        ServerCommands sc = new ServerCommands();
        sc.setPlatform(ControledServer.PLATFORM_ALL);
        sc.setStartClass("org.apache.catalina.startup.Bootstrap");
        // The headless flag sits between other options, so the expected result shows it rewritten
        // in place with -Xmx512m and -Dx=1 untouched.
        sc.setStartJVMParams("-Xmx512m -Djava.awt.headless=false -Dx=1");
        tomcat.addServerCommand(sc);
        mc.addServer(tomcat);
        mc.save();
        // Captured after saving, so the later comparison shows that the patch left the non-tomcat
        // server alone.
        String dsServerParams = mc.getServer("DSServer").getServerCommand().getStartJVMParams();

        // The arguments are INFO, the install home and the name of the configuration file.
        MonitorTCHeadless.main(new String[] { "INFO", home.getPath(), "Monitor.xml" });

        // The path goes through config/.. so that it differs as a string from the path given to
        // initConfig while naming the same file.
        MonitorConfig patched = MonitorConfig.getConfig(new File(home, "config/../config/Monitor.xml").getPath());
        assertEquals("-Xmx512m -Djava.awt.headless=true -Dx=1",
            patched.getServer("tomcat").getServerCommand().getStartJVMParams());
        assertEquals(dsServerParams, patched.getServer("DSServer").getServerCommand().getStartJVMParams());
    }

    @Test
    public void keepsTheConfigWhoseParamsItCannotRewrite() throws Exception {
        home = Files.createTempDirectory("tcheadless").toFile();
        File config = new File(home, "config/Monitor.xml");
        config.getParentFile().mkdirs();
        // A hand-written file whose tomcat start parameters hold no headless option; its exact
        // text is kept for the byte comparison below.
        String xml = "<Monitor>\n<Server>\n<Name>tomcat</Name>\n<StartJVMParams>-Xmx512m\n</StartJVMParams>\n</Server>\n</Monitor>\n";
        Files.write(config.toPath(), xml.getBytes("UTF-8"));

        MonitorTCHeadless.main(new String[] { "INFO", home.getPath(), "Monitor.xml" });

        // Comparing the full text also catches a rewrite that would only reformat the XML.
        assertEquals(xml, new String(Files.readAllBytes(config.toPath()), "UTF-8"));
    }
}
