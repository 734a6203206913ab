/*
 * Sets up a PostgreSQL test database and its home, writes two update jars into a temporary folder,
 * and runs the UpdateWizardExample main in a separate JVM from that folder. The test then checks
 * the console output, the update log and the table that the second update's SQL script created.
 * The first jar requires an update that is not installed, so it fails on its own, while the second
 * applies its script. setUp creates the database and the folder, and tearDown drops the database
 * and deletes the folder.
 */
package com.cymelia.docushare.installer.is.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.testing.TestDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The update installer's wizard beans run as the installer host runs them, in console mode, from a
 * folder holding an update jar whose SQL script needs the install's database: the checks pass on
 * the install's home, the update is applied and the summary names the home's update log.
 */
public class UpdateWizardExampleTest {

    private TestDatabase db;
    private File dir;

    @Before
    public void setUp() throws Exception {
        db = new TestDatabase();
        dir = Files.createTempDirectory("updates").toFile();
    }

    @After
    public void tearDown() throws Exception {
        db.drop();
        JavaRun.delete(dir);
    }

    @Test
    public void appliesAnUpdateToTheHome() throws Exception {
        // Files.copy fails if the target already exists, so these files must not be in the new
        // home yet.
        for (String name : new String[] { "DSCommon.properties", "amber.properties" }) {
            Files.copy(new File("src/main/home/config", name).toPath(), new File(db.home, "config/" + name).toPath());
        }
        new File(db.home, "amber").mkdir();
        // Builds the schema from the PostgreSQL script in its own JVM, and passes the run's output
        // as the assertion message if the exit code is not zero.
        JavaRun.Result schema = JavaRun.run(db.home, null, Arrays.asList("-Dcom.cymelia.docushare.install=" + db.home),
            setupDatabase.class.getName(), "-r", new File("src/main/home/config/postgresql.sql").getAbsolutePath());
        assertEquals(schema.output, 0, schema.exitCode);
        // an update before it whose requirements are not met fails on its own
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, "update0.jar")))) {
            out.putNextEntry(new JarEntry("manifest/patchControl.properties"));
            // requires names Update_99, which this home does not have, so this update reports
            // Failure.
            out.write(("version=06.05.01\ndisplay=Update 0\nlicense=no\nengine=1.6\ntype=ds_patch\nworksWith=06.05.01\n"
                + "requires=Update_99\ndsVersion=ALL\n").getBytes(StandardCharsets.UTF_8));
        }
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, "update1.jar")))) {
            out.putNextEntry(new JarEntry("manifest/patchControl.properties"));
            // +SQL+ is set to "sql", so the cmd line's script path resolves to sql/update1.sql,
            // the entry written next, and runs it for PostgreSQL.
            out.write(("version=06.05.01\ndisplay=Update 1\nlicense=no\nengine=1.6\ntype=ds_patch\nworksWith=06.05.01\n"
                + "variables=+SQL+\n+SQL+=sql\ndsVersion=ALL\ncmd=sql:ALL:PostgreSQL:+SQL+/update1.sql\n").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry("sql/update1.sql"));
            out.write("CREATE TABLE update1_table ( note varchar(64) );\n".getBytes(StandardCharsets.UTF_8));
        }

        // java.io.tmpdir points at the updates folder, so temporary files the wizard makes land in
        // the folder that tearDown deletes.
        JavaRun.Result r = JavaRun.run(dir, null, Arrays.asList("-Djava.io.tmpdir=" + dir), UpdateWizardExample.class.getName(),
            db.home.getPath());
        assertEquals(r.output, 0, r.exitCode);
        assertTrue(r.output, r.output.contains("database PostgreSQL " + db.name + ", version 06.05.01"));
        assertTrue(r.output, r.output.contains("installed in the following location:\n\n     " + db.home));
        assertTrue(r.output, r.output.contains("[patch] Success"));
        assertTrue(r.output, r.output.contains("Update 0 &nbsp;&nbsp;&nbsp;&nbsp; Failure"));
        assertTrue(r.output, r.output.contains("Update 1 &nbsp;&nbsp;&nbsp;&nbsp; Success"));
        assertTrue(r.output, r.output.contains("installation summary:\n\n     Success"));
        assertTrue(r.output, r.output.contains("log " + new File(db.home, "dsupdate.log")));
        assertTrue(new File(db.home, "dsupdate.log").isFile());
        // PostgreSQL stores unquoted names in lower case, so the metadata lookup uses the
        // lower-case table name.
        try (Connection c = db.connect(); ResultSet rs = c.getMetaData().getTables(null, null, "update1_table", null)) {
            assertTrue(r.output, rs.next());
        }
    }
}
