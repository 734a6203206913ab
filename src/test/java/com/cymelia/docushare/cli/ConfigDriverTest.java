/*
 * Runs ConfigDriver in a separate JVM through JavaRun. Each test gets a fresh temporary install
 * home, described by a config.properties file that names the home, a postgresql database type and
 * a host. Each test checks the exit code, the printed output and the files left under home/config.
 * tearDown removes the home after every test.
 */
package com.cymelia.docushare.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/**
 * The setup front end's JDBC XML tool (ConfigDriver jdbc FILE): it puts the JDBC settings of the
 * configured database type in place as config/JDBCPropertyBean.xml, and never overwrites one; its
 * bit set tool, JDBC XML delete tool, password test and the report of an install's settings.
 */
public class ConfigDriverTest {

    /**
     * Set by properties() or by the test itself; tearDown deletes whatever it points to.
     */
    private File home;

    @After
    public void tearDown() {
        JavaRun.delete(home);
    }

    private File properties() throws Exception {
        // Makes a new temporary directory and replaces home on every call, so a test calls this
        // only once.
        home = Files.createTempDirectory("configdriver").toFile();
        new File(home, "config").mkdirs();
        File properties = new File(home, "config.properties");
        // Backslashes become forward slashes because a properties file treats a backslash as an
        // escape, so a Windows path would lose its separators.
        Files.write(properties.toPath(), ("com.cymelia.docushare.config.home=" + home.getPath().replace("\\", "/") + "\n"
            + "com.cymelia.docushare.config.database.type=postgresql\n"
            + "com.cymelia.docushare.host.name=localhost\n").getBytes(StandardCharsets.UTF_8));
        return properties;
    }

    private JavaRun.Result run(String... args) throws Exception {
        return JavaRun.run(home, null, Collections.<String>emptyList(), ConfigDriver.class.getName(), args);
    }

    @Test
    public void movesTheDatabaseJdbcFileInPlaceOnce() throws Exception {
        File properties = properties();
        File config = new File(home, "config");
        File postgres = new File(config, "JDBCPropertyBean_postgresql.xml");
        // The file name carries the postgresql type that config.properties sets.
        Files.write(postgres.toPath(), "<tables dbprovider=\"postgresql\"/>".getBytes(StandardCharsets.UTF_8));

        JavaRun.Result r = run("jdbc", properties.getPath());

        assertEquals(r.output, 0, r.exitCode);
        File jdbc = new File(config, "JDBCPropertyBean.xml");
        assertTrue(r.output, jdbc.isFile());
        // The source is gone after the first run, so it was moved rather than copied.
        assertFalse(postgres.exists());

        // A new source with different content lets the second run show that the existing target
        // keeps its first content.
        Files.write(postgres.toPath(), "<tables dbprovider=\"other\"/>".getBytes(StandardCharsets.UTF_8));
        r = run("jdbc", properties.getPath());
        assertTrue(r.output, r.output.contains("not overwrite"));
        assertEquals("<tables dbprovider=\"postgresql\"/>", new String(Files.readAllBytes(jdbc.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void setsThePermissionModeDeletesTheJdbcFileAndTestsPasswords() throws Exception {
        File properties = properties();
        File common = new File(home, "config/DSCommon.properties");
        Files.write(common.toPath(), "threePermissionMode=false\nsiteName=Site\n".getBytes(StandardCharsets.UTF_8));
        // Afterwards threePermissionMode must read true while the unrelated siteName line survives
        // the rewrite.
        JavaRun.Result bits = run("bits", "3", "config", properties.getPath());
        assertEquals(bits.output, 0, bits.exitCode);
        String text = new String(Files.readAllBytes(common.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("threePermissionMode=true") && text.contains("siteName=Site"));

        File jdbc = new File(home, "config/JDBCPropertyBean.xml");
        Files.write(jdbc.toPath(), "<tables/>".getBytes(StandardCharsets.UTF_8));
        JavaRun.Result nojdbc = run("nojdbc", properties.getPath());
        assertTrue(nojdbc.output, nojdbc.output.contains("JDBC XML File delete worked"));
        assertFalse(jdbc.exists());

        // The two passwords differ only in the case of their first letter, and only the one with
        // an uppercase letter is reported strong.
        assertTrue(run("password", "Secret12").output.contains("password strong >true<"));
        assertTrue(run("password", "secret12").output.contains("password strong >false<"));
    }

    @Test
    public void gathersTheInstallsSettings() throws Exception {
        home = Files.createTempDirectory("configdriver").toFile();
        File config = new File(home, "config");
        config.mkdirs();
        // Copies the shipped default config files by a relative path, so the run depends on the
        // working directory being the project root.
        for (String name : new String[] { "ContentStore.properties", "DSCommon.properties", "JDBCPropertyBean.properties",
            "JDBCPropertyBean.xml", "ServicesConfig.xml", "log4j.config" }) {
            Files.copy(new File("src/main/home/config", name).toPath(), new File(config, name).toPath());
        }
        JavaRun.Result r = run("testgather", home.getPath());
        // The type comes from the copied defaults, and the password is printed masked as
        // asterisks.
        assertTrue(r.output, r.output.contains("Database Type = >postgresql<") && r.output.contains("Database Password = >********<"));
        assertTrue(r.output, r.output.contains("RMI port = >1099<"));
    }
}
