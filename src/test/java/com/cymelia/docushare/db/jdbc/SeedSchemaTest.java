package com.cymelia.docushare.db.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.impl.DSSchema;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The schema of the README's install (setupDatabase -r config/postgresql.sql) as the running server
 * and its clients use it.
 */
public class SeedSchemaTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The web UI's single sign-on records the login on the account (ServletUtils); a failed write
     * would drop the session to guest.
     */
    @Test
    public void loginTimeIsRecordedOnTheAccount() throws Exception {
        DSSession session = CoreServer.adminSession();
        DSHandle admin = new DSHandle("User-2");
        // Cut to whole seconds, for example 1700000000123 ms to 1700000000000, so the check does
        // not depend on the column keeping milliseconds.
        Date login = new Date(System.currentTimeMillis() / 1000 * 1000);
        ((DSSessionSpecial) session).updatePropertyInternal(admin, "last_login", login);
        DSUser user = (DSUser) session.getObject(admin, new DSSelectSet(new String[] {"last_login"}));
        assertEquals(login.getTime(), user.getLastLogin().getTime());
    }

    /**
     * Each single-valued property of a class has its column (PropColumnMap): the server reads and
     * writes those in DSObject_table, the multi-valued ones in DSProp_table.
     */
    @Test
    public void everySingleValuedPropertyHasAColumn() throws Exception {
        CoreServer.start();
        Properties jdbc = new Properties();
        // The test connects with the server's own JDBC settings, so it reads the database that the
        // server uses.
        try (FileInputStream in = new FileInputStream(new File(CoreServer.HOME, "config/JDBCPropertyBean.properties"))) {
            jdbc.load(in);
        }
        try (Connection c = DriverManager.getConnection(jdbc.getProperty("url"), jdbc.getProperty("user"), jdbc.getProperty("password"))) {
            Set<String> columns = new HashSet<String>();
            // Metadata lookup matches the stored name exactly, and PostgreSQL keeps unquoted table
            // names in lower case.
            try (ResultSet rs = c.getMetaData().getColumns(null, null, "dsobject_table", null)) {
                while (rs.next()) {
                    // Both sides are lower-cased, since PropColumnMap may spell a column in
                    // another case.
                    columns.add(rs.getString("COLUMN_NAME").toLowerCase());
                }
            }
            // The LEFT JOIN keeps properties with no map row. Their column comes back null and
            // fails with the class and property named in the message.
            try (ResultSet rs = c.createStatement().executeQuery("SELECT p.className, p.name, m.columnName FROM Propdesc_table p"
                + " LEFT JOIN PropColumnMap m ON m.className = p.className AND m.propDescName = p.name WHERE p.multiValued = 0")) {
                while (rs.next()) {
                    String column = rs.getString(3);
                    assertTrue(rs.getString(1) + "." + rs.getString(2) + " -> " + column,
                        column != null && columns.contains(column.toLowerCase()));
                }
            }
        }
    }

    /**
     * The lifecycle manager's start puts its policy listing on the home root as a URL object,
     * as DSUtils.createLCMRootURL does; the site, running expired, refuses the new object.
     */
    @Test
    public void lifecycleManagerRootUrlIsRefusedByTheLicence() throws Exception {
        DSSession session = CoreServer.adminSession();
        // No URL object may exist yet, or a refusal could not be told apart from an object made
        // earlier.
        assertFalse(session.instances("URL", new DSSelectSet(new String[] {"isRoot"})).hasNext());
        DSProperties url = session.getDSClass("URL").createPrototype();
        url.setPropValue("title", "Lifecycle Manager");
        url.setPropValue("url", "/docushare/LifecycleManager/PolicyListing.jsp");
        DSAclEntry[] acl = {new DSAclEntry(session.getLoginPrincipalHandle(), 127),
            new DSAclEntry(session.getServer().all_but_readonly_users_handle(), 108)};
        try {
            session.createObject(url, "containment", null,
                (DSLoginPrincipal) session.getObject(session.getLoginPrincipalHandle(), new DSSelectSet()), acl);
            // Getting here means the licence let the object be created.
            fail("a URL was created on an expired site");
        } catch (DSLicenseException e) {
            // the licence refuses it
        }
    }

    /** The command-line tool reads back the schema file it wrote (clonedFrom of the base classes). */
    @Test
    public void exportedSchemaImportsBack() throws Exception {
        CoreServer.start();
        File bin = new File(CoreServer.HOME, "bin");
        // The tool runs with bin as its directory, which a fresh home may lack.
        bin.mkdirs();
        File schema = new File(folder.getRoot(), "schema.xml");
        JavaRun.Result export = JavaRun.run(bin, null, CoreServer.OPTIONS, DSSchema.class.getName(), "dsschema", "export", schema.getPath());
        assertEquals(export.output, 0, export.exitCode);
        // The file written by the export is imported again.
        JavaRun.Result in = JavaRun.run(bin, null, CoreServer.OPTIONS, DSSchema.class.getName(), "dsschema", "import", schema.getPath());
        assertEquals(in.output, 0, in.exitCode);
        // The output is checked as well as the exit code.
        assertFalse(in.output, in.output.contains("Import schema exception"));
        assertTrue(in.output, in.output.contains("Completed normally"));
    }
}
