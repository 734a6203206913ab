/*
 * Creates a database through TestDatabase and builds the install's schema in it with
 * setupDatabase, run as a separate process. It then removes one index so that resetIndexes has to
 * build it again. The install's JDBCPropertyBean.xml is replaced by one naming a single index on
 * DSObject_table with its create and drop statements. Both processes share the same JVM options,
 * and tearDown drops the database.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.testing.TestDatabase;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The index reset tool (resetIndexes) on an install's database while no server runs: it drops and
 * builds again the indexes that the install's JDBC settings name.
 */
public class ResetIndexesTest {

    private TestDatabase db;
    private List<String> jvm;

    @Before
    public void setUp() throws Exception {
        db = new TestDatabase();
        // The XML names the provider and, for each table and index, the SQL that creates and drops
        // it. This is the one index the test expects resetIndexes to build.
        Files.write(new File(db.home, "config/JDBCPropertyBean.xml").toPath(), ("<tables dbprovider=\"postgresql\"><table name=\"DSObject_table\">"
            + "<index name=\"dsobject_title_ix\"><create>CREATE INDEX dsobject_title_ix ON DSObject_table (Object_title)</create>"
            + "<drop>DROP INDEX dsobject_title_ix</drop></index></table></tables>").getBytes(StandardCharsets.UTF_8));
        int port;
        // Port 0 lets the system pick a free port. The socket is closed at once so the child
        // process can take that port for its RMI setting.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        jvm = Arrays.asList("-Djava.security.policy=" + new File("src/main/home/config/java.policy").getAbsolutePath(),
            "-Dcom.cymelia.docushare.rmi.port=" + port, "-Dcom.cymelia.docushare.install=" + db.home);
        // -r with the shipped PostgreSQL script builds the schema, and it must exit 0 before the
        // index is dropped.
        JavaRun.Result schema = JavaRun.run(db.home, null, jvm, setupDatabase.class.getName(), "-r",
            new File("src/main/home/config/postgresql.sql").getAbsolutePath());
        assertEquals(schema.output, 0, schema.exitCode);
        try (Connection c = db.connect(); Statement s = c.createStatement()) {
            // IF EXISTS covers both cases, whether or not the script created the index, so the
            // test always starts without it.
            s.execute("DROP INDEX IF EXISTS dsobject_title_ix");
        }
    }

    @After
    public void tearDown() throws Exception {
        db.drop();
    }

    @Test
    public void buildsTheConfiguredIndexes() throws Exception {
        JavaRun.Result r = JavaRun.run(db.home, null, jvm, resetIndexes.class.getName());
        assertTrue(r.output, r.output.contains("Done."));
        try (Connection c = db.connect(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT indexname FROM pg_indexes WHERE tablename = 'dsobject_table'")) {
            // At least one index must exist on the table, and the first row returned must be the
            // configured one.
            assertTrue(r.output, rs.next());
            assertEquals("dsobject_title_ix", rs.getString(1));
        }
    }
}
