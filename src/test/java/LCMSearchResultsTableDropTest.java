/*
 * Runs the drop patch against a fresh TestDatabase holding a dsLCM_Search_Results table, then
 * confirms that the patch exited with 0, printed its message and left no table of that name. setUp
 * and tearDown give the test its own database and drop it afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.testing.TestDatabase;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The patch that drops the lifecycle manager's search-result table, run on an install's database. */
public class LCMSearchResultsTableDropTest {

    private TestDatabase db;

    @Before
    public void setUp() throws Exception {
        db = new TestDatabase();
    }

    @After
    public void tearDown() throws Exception {
        db.drop();
    }

    @Test
    public void dropsTheTableOfTheInstallsDatabase() throws Exception {
        try (Connection c = db.connect(); Statement s = c.createStatement()) {
            // Just enough columns for a table of that name to exist; the patch only has to remove
            // it.
            s.execute("CREATE TABLE dsLCM_Search_Results (policy_id integer, handle varchar(64))");
        }

        // The install home is given twice: as DOCUSHARE_HOME in the environment and as the install
        // system property.
        JavaRun.Result r = JavaRun.run(db.home, Collections.singletonMap("DOCUSHARE_HOME", db.home.getPath()),
            Collections.singletonList("-Dcom.cymelia.docushare.install=" + db.home), "LCMSearchResultsTableDrop");

        assertEquals(r.output, 0, r.exitCode);
        // The expected text is matched exactly as the patch prints it.
        assertTrue(r.output, r.output.contains("Table droped"));
        try (Connection c = db.connect()) {
            // The lookup uses the lower-cased name the database stores for an unquoted identifier;
            // an empty result means the table is gone.
            assertFalse(c.getMetaData().getTables(null, null, "dslcm_search_results", null).next());
        }
    }
}
