/*
 * Each test gets a fresh TestDatabase, a free RMI port and JVM options naming the shipped
 * java.policy and the database's home, then loads the shipped schema with setupDatabase -r before
 * any tool runs. Every tool then runs in its own JVM through JavaRun, and its result is judged by
 * exit code, by output text and by count queries on the catalog and the tool tables. The tool's
 * output is the message of each assertion, so a failure shows what the tool printed. tearDown
 * drops the database after each test.
 */
package com.cymelia.docushare.db.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.testing.TestDatabase;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The core database's maintenance tools, each run as its main in a JVM of its own on an install's
 * database made by setupDatabase -r from the shipped schema, while no server runs: the upgrade,
 * the archive setup and the report of documents that can be simplified.
 */
public class DatabaseToolsTest {

    private TestDatabase db;
    private List<String> jvm;

    @Before
    public void setUp() throws Exception {
        db = new TestDatabase();
        int port;
        // ServerSocket(0) lets the system pick a free port, and the socket closes at once so that
        // the child JVM can bind that port for RMI.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        jvm = Arrays.asList("-Djava.security.policy=" + new File("src/main/home/config/java.policy").getAbsolutePath(),
            "-Dcom.cymelia.docushare.rmi.port=" + port, "-Dcom.cymelia.docushare.install=" + db.home);
        // Every test depends on this schema load, so a non-zero exit fails setUp and reports the
        // tool's output.
        JavaRun.Result schema = run(setupDatabase.class.getName(), "-r", new File("src/main/home/config/postgresql.sql").getAbsolutePath());
        assertEquals(schema.output, 0, schema.exitCode);
    }

    @After
    public void tearDown() throws Exception {
        db.drop();
    }

    /**
     * Every tool starts in db.home with the same JVM options, so all runs in one test share the
     * install and its RMI port.
     */
    private JavaRun.Result run(String mainClass, String... args) throws Exception {
        return JavaRun.run(db.home, null, jvm, mainClass, args);
    }

    /**
     * Reads the first column of the first row, so the SQL must have exactly one placeholder and
     * return at least one row; a count(*) query always does.
     */
    private int count(String sql, String value) throws Exception {
        try (Connection c = db.connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    @Test
    public void upgradeOfTheShippedSchemaKeepsItsVersionAndBuildsTheIndexes() throws Exception {
        JavaRun.Result r = run(setupDatabase.class.getName());
        assertTrue(r.output, r.output.contains("Successful upgrade complete"));
        // The db version row must still carry the next_handle value the shipped schema loads,
        // proving the upgrade left the version alone.
        assertEquals(r.output, 1, count("SELECT count(*) FROM NextID_table WHERE class_name = ? AND next_handle = 7812", "db version"));
        assertEquals(r.output, 1, count("SELECT count(*) FROM pg_indexes WHERE indexname = ?", "link_source"));
        assertEquals(r.output, 1, count("SELECT count(*) FROM pg_constraint WHERE conname = ?", "dsobject_pk"));
        assertFalse(r.output, r.output.contains("DSObject_table null"));
    }

    @Test
    public void archiveSetupAddsTheArchiveDateAndItsProperties() throws Exception {
        JavaRun.Result r = run(setupDatabase.class.getName(), "-a");
        assertTrue(r.output, r.output.contains("Successfully named the new DS DSObject table"));
        // PostgreSQL keeps unquoted names in lower case, so the catalog is searched for
        // dsobject_table and object_archiveddate.
        assertEquals(r.output, 1, count("SELECT count(*) FROM information_schema.columns WHERE table_name = 'dsobject_table' AND column_name = ?", "object_archiveddate"));
        assertEquals(r.output, 1, count("SELECT count(*) FROM PropColumnMap WHERE propDescName = ?", "archivedDate"));
        // Three Object properties whose names start with archived are expected after the archive
        // setup.
        assertEquals(r.output, 3, count("SELECT count(*) FROM Propdesc_table WHERE className = 'Object' AND name LIKE ?", "archived%"));
    }

    /** The report leaves its work tables behind; the next run clears them first. */
    @Test
    public void simplifyDocumentsReportsAgainOverItsOwnWorkTables() throws Exception {
        // The second pass runs over the work tables the first pass left behind.
        for (int i = 0; i < 2; i++) {
            JavaRun.Result r = run(simplifyDocuments.class.getName(), "-report");
            assertEquals(r.output, 0, r.exitCode);
            assertTrue(r.output, r.output.contains("this will remove 0 Versions"));
        }
    }
}
