package com.cymelia.docushare.impl.server;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.monitor.impl.MonitorServerImpl;
import com.cymelia.docushare.testing.JavaRun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The core server started as the README starts it: the monitor in a JVM of its own, in the install
 * home that .ci/run prepares (target/dshome, on a fresh PostgreSQL database), runs BackendServerImpl
 * and starts its services. The schema is made first with setupDatabase -r config/postgresql.sql
 * when the database has none. A client in another JVM then reaches the server through DSFactory
 * and reads, as guest, the title of the All Users group from the database.
 */
public class BackendServerImplTest {

    private static final File HOME = new File("target/dshome").getAbsoluteFile();

    private Process monitor;

    @After
    public void tearDown() throws Exception {
        if (monitor != null) {
            monitor.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void startsOnPostgreSQLAndAnswersAClient() throws Exception {
        File jdbc = new File(HOME, "config/JDBCPropertyBean.properties");
        assertTrue("the install home and the database are prepared by .ci/run: " + HOME, jdbc.isFile());
        List<String> options = Arrays.asList("-Djava.rmi.server.ignoreStubClasses=true",
            "-Djava.security.policy=" + new File(HOME, "config/java.policy"),
            "-Dcom.cymelia.docushare.install=" + HOME);

        if (!hasSchema(jdbc)) {
            JavaRun.Result setup = JavaRun.run(HOME, null, options, setupDatabase.class.getName(),
                "-r", new File(HOME, "config/postgresql.sql").getPath());
            assertTrue(setup.output, hasSchema(jdbc));
        }

        ProcessBuilder pb = new ProcessBuilder(JavaRun.command(options, MonitorServerImpl.class.getName()));
        pb.directory(HOME);
        pb.redirectErrorStream(true);
        monitor = pb.start();
        final StringBuffer output = new StringBuffer();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(monitor.getInputStream(), StandardCharsets.UTF_8));
        Thread pump = new Thread() {
            @Override
            public void run() {
                try {
                    for (String line; (line = reader.readLine()) != null;) {
                        output.append(line).append('\n');
                    }
                } catch (java.io.IOException e) {
                    // the stream ends with the process
                }
            }
        };
        pump.setDaemon(true);
        pump.start();
        long end = System.currentTimeMillis() + 90000;
        while (output.indexOf("The monitor is up and running") < 0 && monitor.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(output.toString(), output.indexOf("The server is up and running") >= 0
            && output.indexOf("The monitor is up and running") >= 0);

        JavaRun.Result client = JavaRun.run(HOME, null, options.subList(0, 1), Client.class.getName());
        assertTrue(client.output, client.output.contains("All Users") && client.output.contains("licence valid: false"));
    }

    /** Whether the database of the install home holds the schema, by its db version row. */
    private static boolean hasSchema(File jdbc) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(jdbc)) {
            p.load(in);
        }
        try (Connection c = DriverManager.getConnection(p.getProperty("url"), p.getProperty("user"), p.getProperty("password"));
             PreparedStatement ps = c.prepareStatement("SELECT next_handle FROM NextID_table WHERE class_name = ?")) {
            ps.setString(1, "db version");
            return ps.executeQuery().next();
        } catch (java.sql.SQLException e) {
            return false;
        }
    }

    /** The client: connects through the RMI registry and reads an object of the database as guest. */
    public static class Client {
        public static void main(String[] args) throws Exception {
            DSServer server = DSFactory.createServer("localhost", 1099);
            DSSession session = server.createSession();
            System.out.println("licence valid: " + server.isLicenseValid());
            System.out.println("title: " + session.getObject(server.all_users_handle()).getTitle());
            System.exit(0);
        }
    }
}
