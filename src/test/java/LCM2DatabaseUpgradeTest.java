/*
 * Checks the lifecycle-manager schema upgrade from start to finish: each test builds a
 * dsLifecycleManager table in its own TestDatabase, runs the upgrade through runUpgrade, then
 * inspects the printed output and the resulting schema. setUp and tearDown give every test a fresh
 * database and drop it afterwards, so tables created here never carry over between tests. The
 * first test starts from the old column layout with two data rows, and the second starts from an
 * already upgraded layout, expecting the upgrade to report it as current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.testing.TestDatabase;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The lifecycle manager 2.0 database upgrade on an install's PostgreSQL database, with no server
 * running: it adds the new columns, widens the property columns and moves each policy's recipient
 * into the user or group column.
 */
public class LCM2DatabaseUpgradeTest {

    /**
     * Created fresh before each test and dropped after it; its home is also the install directory
     * handed to the upgrade.
     */
    private TestDatabase db;

    @Before
    public void setUp() throws Exception {
        db = new TestDatabase();
    }

    @After
    public void tearDown() throws Exception {
        db.drop();
    }

    /** Runs the upgrade in quiet mode on the test database's install, on a free RMI port. */
    private JavaRun.Result runUpgrade() throws Exception {
        int port;
        // Binding port 0 makes the operating system choose a free port; the socket is closed again
        // so the upgrade can use that number as its RMI port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The security policy path is taken from src/main/home/config and made absolute against
        // the current working directory; "upgrade" and "quiet" are the arguments for the upgrade
        // class.
        return JavaRun.run(db.home, null, Arrays.asList(
            "-Djava.security.policy=" + new File("src/main/home/config/java.policy").getAbsolutePath(),
            "-Dcom.cymelia.docushare.rmi.port=" + port, "-Dcom.cymelia.docushare.install=" + db.home),
            "LCM2DatabaseUpgrade", "upgrade", "quiet");
    }

    @Test
    public void upgradesTheSchemaAndMovesTheRecipients() throws Exception {
        try (Connection c = db.connect(); Statement s = c.createStatement()) {
            // The old layout: user_group_handle holds a single recipient of either kind, and both
            // property-name columns are only 16 characters wide.
            s.execute("CREATE TABLE dsLifecycleManager (policy_title varchar(100), user_group_handle varchar(100),"
                + " periodicity varchar(20), event_alert_both varchar(10), notification_property_name varchar(16),"
                + " event_property_name varchar(16), additional_criteria varchar(100), description varchar(100))");
            // One recipient of each kind; the doubled quote stores the title O'Neil, so the test
            // also covers a row whose value contains a quote.
            s.execute("INSERT INTO dsLifecycleManager (policy_title, user_group_handle) VALUES ('Keep', 'User-12'), ('O''Neil', 'Group-3')");
        }

        JavaRun.Result r = runUpgrade();

        // The process output is the failure message, so a non-zero exit shows what the upgrade
        // printed.
        assertEquals(r.output, 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Update Schema Completed!"));
        try (Connection c = db.connect(); Statement s = c.createStatement()) {
            // Ordering by title puts Keep before O'Neil, which fixes which row each of the two
            // assertions reads.
            try (ResultSet rs = s.executeQuery("SELECT policy_title, user_handles, group_handles FROM dsLifecycleManager ORDER BY policy_title")) {
                rs.next();
                // A User- handle is expected in user_handles with group_handles left null; the
                // next row expects the reverse for a Group- handle.
                assertEquals("Keep|User-12|null", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
                rs.next();
                assertEquals("O'Neil|null|Group-3", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
            }
            // The metadata lookup uses the lower-cased table name, as the database stores an
            // unquoted identifier; the column must have grown from 16 to 32 characters.
            try (ResultSet rs = c.getMetaData().getColumns(null, null, "dslifecyclemanager", "notification_property_name")) {
                rs.next();
                assertEquals(32, rs.getInt("COLUMN_SIZE"));
            }
            // Only the existence of additional_criteria5 is checked, as a sign that the numbered
            // criteria columns were added.
            try (ResultSet rs = c.getMetaData().getColumns(null, null, "dslifecyclemanager", "additional_criteria5")) {
                assertTrue(rs.next());
            }
        }
        // The upgrade is expected to leave its log under the install home's logs folder.
        assertTrue(new File(db.home, "logs/LCM2DatabaseUpgrade.log").isFile());
    }

    @Test
    public void findsAnUpgradedSchemaUpToDate() throws Exception {
        try (Connection c = db.connect(); Statement s = c.createStatement()) {
            // This layout already has the 32-character column, next_run_date and a numbered
            // criteria column, which the test expects the upgrade to recognise as upgraded.
            s.execute("CREATE TABLE dsLifecycleManager (policy_title varchar(100), notification_property_name varchar(32),"
                + " next_run_date timestamp, additional_criteria1 varchar(500))");
        }

        JavaRun.Result r = runUpgrade();

        // Only the message is asserted here, not the exit code.
        assertTrue(r.output, r.output.contains("database schema is latest already."));
    }
}
