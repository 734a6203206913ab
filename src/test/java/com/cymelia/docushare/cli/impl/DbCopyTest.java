/*
 * Copies one table between two fresh PostgreSQL databases on the local server with DbCopy, then
 * reads the target back. setUp creates both databases and fills the source table with three rows,
 * one of them with a NULL title. The test writes the properties file DbCopy reads, runs doCopy and
 * then cleanup, and checks the status and the copied rows. tearDown closes the copier's two
 * connections, removes its log file and drops both databases.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The database copy tool between two PostgreSQL databases of this machine: it creates the table in
 * the target, copies the rows and compares both sides.
 */
public class DbCopyTest {

    /**
     * Both databases live on the same local server; only the database name appended to this base
     * differs.
     */
    private static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";

    /**
     * The nanoTime suffixes give each run its own database names, so a database left behind by an
     * earlier run does not clash.
     */
    private final String source = "dbcopy_src_" + System.nanoTime();
    private final String target = "dbcopy_dst_" + System.nanoTime();
    private File dir;
    private DbCopy copy;

    private static Connection connect(String database) throws Exception {
        return DriverManager.getConnection(SERVER + database, "postgres", "");
    }

    @Before
    public void setUp() throws Exception {
        // CREATE DATABASE is issued from the postgres maintenance database, since the new
        // databases do not exist yet.
        try (Connection c = connect("postgres"); Statement s = c.createStatement()) {
            s.execute("CREATE DATABASE " + source);
            s.execute("CREATE DATABASE " + target);
        }
        // Row 3 has a NULL title to show that nulls arrive in the target as nulls.
        try (Connection c = connect(source); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE DSObject_table (handle_id integer PRIMARY KEY, title varchar(64))");
            s.execute("INSERT INTO DSObject_table VALUES (1, 'Report'), (2, 'Memo'), (3, NULL)");
        }
        dir = Files.createTempDirectory("dbcopy").toFile();
    }

    @After
    public void tearDown() throws Exception {
        // copy is set only once the test has built it. Its connections are closed first because
        // PostgreSQL will not drop a database that still has open sessions.
        if (copy != null) {
            copy.srcCon.close();
            copy.dstCon.close();
            // The log name is built from migrationOption and each side's provider and database
            // name, as a relative path resolved against the working directory.
            new File(copy.migrationOption + "_postgresql_" + source + "__postgresql_" + target + ".log").delete();
        }
        JavaRun.delete(dir);
        // IF EXISTS keeps teardown working when setUp failed before creating a database.
        try (Connection c = connect("postgres"); Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + source);
            s.execute("DROP DATABASE IF EXISTS " + target);
        }
    }

    @Test
    public void createsCopiesAndComparesTheTables() throws Exception {
        // The table list names the single table to copy.
        File tables = new File(dir, "tables.txt");
        Files.write(tables.toPath(), "DSObject_table\n".getBytes(StandardCharsets.UTF_8));
        // Each side needs a provider, a driver class, a JDBC URL, a database name and a user.
        // configFile points at the table list and configDir at the temporary folder.
        Properties p = new Properties();
        p.setProperty("sourceProvider", "postgresql");
        p.setProperty("sourceDriver", "org.postgresql.Driver");
        p.setProperty("sourceUrl", SERVER + source);
        p.setProperty("sourceDatabase", source);
        p.setProperty("sourceUser", "postgres");
        p.setProperty("targetProvider", "postgresql");
        p.setProperty("targetDriver", "org.postgresql.Driver");
        p.setProperty("targetUrl", SERVER + target);
        p.setProperty("targetDatabase", target);
        p.setProperty("targetUser", "postgres");
        p.setProperty("configFile", tables.getPath());
        p.setProperty("configDir", dir.getPath());
        File input = new File(dir, "input.properties");
        try (FileOutputStream out = new FileOutputStream(input)) {
            p.store(out, null);
        }

        // The constructor takes the path of the properties file. doCopy then creates and fills the
        // target table, and after cleanup dbcopyStatus holds the result.
        copy = new DbCopy(input.getPath());
        copy.doCopy();
        copy.cleanup();

        assertEquals("Successful", copy.dbcopyStatus);
        try (Connection c = connect(target); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT handle_id, title FROM DSObject_table ORDER BY handle_id")) {
            StringBuilder rows = new StringBuilder();
            while (rs.next()) {
                // StringBuilder.append of a null String writes "null", so row 3 yields "3=null;"
                // and the whole text reads "1=Report;2=Memo;3=null;".
                rows.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
            }
            assertEquals("1=Report;2=Memo;3=null;", rows.toString());
        }
    }
}
