package com.cymelia.docushare.testing;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.monitor.impl.MonitorServerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.beltelio.docushare.amber.AmberCredentialMgr;

/**
 * The core server as the README starts it, once for all the tests of a JVM: the monitor in a JVM
 * of its own, in a fresh copy of the install home (target/dshome, from src/main/home) on a fresh
 * PostgreSQL database (dscore_test, or the system property dscore.test.database), runs
 * BackendServerImpl and starts its services, the servlet container and its web applications. The
 * schema is made first with setupDatabase -r config/postgresql.sql, and the container is laid out in
 * the home, as the README's install does. The monitor and the processes it started are stopped when
 * the JVM ends. Clients in this JVM use the install home too, as the program's clients do.
 */
public final class CoreServer {

    /**
     * Absolute, so the path stays valid as a system property and for child processes that work in
     * HOME.
     */
    public static final File HOME = new File("target/dshome").getAbsoluteFile();

    /** The Tomcat of the install, as the pom names it. */
    private static final String TOMCAT = "org/apache/tomcat/tomcat/9.0.98/tomcat-9.0.98.zip";

    /** The JVM options of the server and of its clients. */
    public static final List<String> OPTIONS = Arrays.asList("-Djava.rmi.server.ignoreStubClasses=true",
        "-Djava.security.policy=" + new File(HOME, "config/java.policy"),
        "-Dcom.cymelia.docushare.install=" + HOME);

    private static Process monitor;
    /**
     * A StringBuffer, because the pump thread appends while start() polls and reads it.
     */
    private static final StringBuffer output = new StringBuffer();

    private CoreServer() {
    }

    /** Starts the server unless it runs; returns what the monitor printed so far. */
    public static synchronized String start() throws Exception {
        // This check runs inside the synchronized start, so concurrent callers start one monitor
        // only.
        if (monitor != null && monitor.isAlive()) {
            // other tests may have pointed the install home elsewhere meanwhile (ShadowPlatform)
            System.setProperty("com.cymelia.docushare.install", HOME.getPath());
            return output.toString();
        }
        // The database has just been recreated by prepare, so this first check normally finds no
        // schema.
        File jdbc = prepare();
        if (!hasSchema(jdbc)) {
            // setupDatabase runs in a JVM of its own. Its exit code is not checked; success is
            // judged by the schema row alone.
            JavaRun.Result setup = JavaRun.run(HOME, null, OPTIONS, setupDatabase.class.getName(),
                "-r", new File(HOME, "config/postgresql.sql").getPath());
            if (!hasSchema(jdbc)) {
                // The setup's output becomes the failure message.
                throw new AssertionError(setup.output);
            }
        }
        // The monitor is not waited on here; it runs until the shutdown hook ends it.
        ProcessBuilder pb = new ProcessBuilder(JavaRun.command(OPTIONS, MonitorServerImpl.class.getName()));
        pb.directory(HOME);
        pb.redirectErrorStream(true);
        // Cleared before the new monitor starts, so the readiness check cannot match text from an
        // earlier run.
        output.setLength(0);
        monitor = pb.start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(monitor.getInputStream(), StandardCharsets.UTF_8));
        // Drains the merged output. Without a reader the monitor could block on a full pipe.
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
        // A daemon, so a read that never finishes does not keep the JVM alive.
        pump.setDaemon(true);
        pump.start();
        // The hook captures this process. A later restart assigns monitor anew and registers its
        // own hook.
        final Process started = monitor;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    // Descendants are ended first. Once the monitor is gone, the processes it
                    // started are no longer found among its descendants.
                    started.descendants().forEach(ProcessHandle::destroyForcibly);
                    started.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // the JVM ends anyway
                }
            }
        });
        // Allows up to 240 seconds (240000 ms) for the ready line. The loop also ends early if the
        // monitor exits.
        long end = System.currentTimeMillis() + 240000;
        while (output.indexOf("The monitor is up and running") < 0 && monitor.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        // Checked again because the loop also ends on a timeout or when the monitor exits; the
        // output so far is the message.
        if (output.indexOf("The monitor is up and running") < 0) {
            throw new AssertionError(output.toString());
        }
        // Set only once the monitor is up, so clients in this JVM resolve the install home as the
        // server does.
        System.setProperty("java.rmi.server.ignoreStubClasses", "true");
        System.setProperty("com.cymelia.docushare.install", HOME.getPath());
        return output.toString();
    }

    /** The running server, reached as a client reaches it, through the RMI registry. */
    public static DSServer server() throws Exception {
        start();
        // 1099 is the default RMI registry port.
        return DSFactory.createServer("localhost", 1099);
    }

    /**
     * A session of the admin account, opened as the program's tools open theirs: with the
     * credential that the server's DSService hands out for the service password.
     */
    public static DSSession adminSession() throws Exception {
        DSServer server = server();
        // The same service password as MonitoredService.SERVICE_PASSWORD; change both together.
        return server.createSession(((DSService) DSConnect.connect("DSServer", 1)).getCredential("123"));
    }

    /**
     * The admin's login in the web UI, the value of its AmberUser cookie: the same credential,
     * registered with the web UI as its AmberCredentialMgr offers.
     */
    public static String adminWebLogin() throws Exception {
        start();
        DSCredential credential = ((DSService) DSConnect.connect("DSServer", 1)).getCredential("123");
        // The returned string is the cookie value that the web UI's credential manager issues for
        // this credential.
        return ((AmberCredentialMgr) DSConnect.connect("amber.servlet.api", 0))
            .registerCredential(credential, null, null, null, false);
    }

    /** A fresh copy of the install home with its own settings file, on a fresh database. */
    private static File prepare() throws Exception {
        // The system property lets separate runs use different databases on one PostgreSQL server.
        String database = System.getProperty("dscore.test.database", "dscore_test");
        // The home has to be gone first, because Files.copy refuses a target that already exists.
        JavaRun.delete(HOME);
        copy(new File("src/main/home").toPath(), HOME.toPath());
        new File(HOME, "documents").mkdirs();
        layOutTomcat();
        File jdbc = new File(HOME, "config/JDBCPropertyBean.properties");
        // (?m) makes ^ and $ match at every line. For example, a url ending in "/dscore" becomes
        // "/dscore_test", and "database=dscore" becomes "database=dscore_test".
        String settings = new String(Files.readAllBytes(jdbc.toPath()), StandardCharsets.UTF_8)
            .replaceAll("(?m)/dscore$", "/" + database).replaceAll("(?m)^database=.*$", "database=" + database);
        Files.write(jdbc.toPath(), settings.getBytes(StandardCharsets.UTF_8));
        // Connects to the maintenance database as user postgres, so the local server must accept
        // that login.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
             Statement s = c.createStatement()) {
            // WITH (FORCE) ends sessions still attached to the old database and needs PostgreSQL
            // 13 or later. The name is pasted into the SQL, so it must be a plain identifier.
            s.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
            s.execute("CREATE DATABASE " + database);
        }
        return jdbc;
    }

    /**
     * The container in home/tomcat, from the Tomcat zip of the local Maven repository (found beside
     * JUnit's jar) without its web applications and keeping the shipped settings; the classic web
     * application in its webapps/docushare, with the program's classes and the jars of the class path.
     */
    private static void layOutTomcat() throws Exception {
        Path tomcat = new File(HOME, "tomcat").toPath();
        // In a Maven repository the jar sits at group/artifact/version/jar. For
        // repo/junit/junit/4.x/junit.jar, four getParent calls give repo.
        Path junit = Paths.get(org.junit.Test.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(junit.getParent().getParent().getParent().getParent()
                .resolve(TOMCAT).toFile()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                // Drops the zip's top folder, so "top/conf/server.xml" becomes "conf/server.xml".
                String name = e.getName().substring(e.getName().indexOf('/') + 1);
                Path to = tomcat.resolve(name);
                // Files already in the home (the shipped settings) are kept, and Tomcat's own web
                // applications are left out.
                if (name.startsWith("webapps/") || Files.exists(to)) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(to);
                } else {
                    Files.createDirectories(to.getParent());
                    // Copies the current entry only; the zip stream itself stays open for the next
                    // entry.
                    Files.copy(zip, to);
                }
            }
        }
        Path webapp = tomcat.resolve("webapps/docushare");
        copy(Paths.get("src/main/webapp"), webapp);
        copy(Paths.get("target/classes"), webapp.resolve("WEB-INF/classes"));
        Path lib = Files.createDirectories(webapp.resolve("WEB-INF/lib"));
        // Class-path jars are copied by file name alone, so two jars with the same name make
        // Files.copy fail.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.endsWith(".jar")) {
                Files.copy(Paths.get(entry), lib.resolve(Paths.get(entry).getFileName()));
            }
        }
    }

    private static void copy(Path from, Path to) throws java.io.IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // walk yields each folder before its contents, and copying a folder creates an empty
            // folder, so the parents exist before the files arrive.
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, to.resolve(from.relativize(f).toString()));
            }
        }
    }

    /** Whether the database of the install home holds the schema, by its db version row. */
    private static boolean hasSchema(File jdbc) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(jdbc)) {
            p.load(in);
        }
        // Any SQL error, such as a missing database or table, counts as no schema.
        try (Connection c = DriverManager.getConnection(p.getProperty("url"), p.getProperty("user"), p.getProperty("password"));
             PreparedStatement ps = c.prepareStatement("SELECT next_handle FROM NextID_table WHERE class_name = ?")) {
            // The schema counts as present only when NextID_table has the "db version" row.
            ps.setString(1, "db version");
            return ps.executeQuery().next();
        } catch (java.sql.SQLException e) {
            return false;
        }
    }
}
