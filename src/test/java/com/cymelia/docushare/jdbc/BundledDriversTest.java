package com.cymelia.docushare.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymelia.docushare.db.jdbc.DbUtilityJDBC;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

/**
 * The bundled SQL Server, Oracle and DB2 drivers as the database layer loads them by provider:
 * each registers for its own URLs only and refuses a connection cleanly (SQL state 08001), since
 * the database servers they speak to are not part of this build.
 */
public class BundledDriversTest {

    @Test
    public void loadRegisterAndRefuseTheConnection() throws Exception {
        String[][] drivers = {
            { "SQLServer", "com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver", "jdbc:docushare:sqlserver://127.0.0.1:1433;DatabaseName=ds" },
            { "Oracle", "com.cymelia.docushare.jdbc.oracle.OracleDriver", "jdbc:docushare:oracle://127.0.0.1:1521;SID=ds" },
            { "DB2", "com.cymelia.docushare.jdbc.db2.DB2Driver", "jdbc:docushare:db2://127.0.0.1:50000;DatabaseName=ds" },
        };
        for (String[] d : drivers) {
            try {
                // Each connect must fail, since no database server answers at these addresses. A
                // connection fails the test.
                DbUtilityJDBC.getConnection(d[0], d[1], d[2], "ds", "ds", "secret");
                fail(d[0] + " connected");
            } catch (SQLException e) {
                // 08001 is the SQL state for a connection that could not be made. Any other state
                // fails the test.
                assertEquals(d[0], "08001", e.getSQLState());
            }
            // Each URL maps to the bundled driver named for it, so the three never take each
            // other's URLs.
            assertEquals(d[1], DriverManager.getDriver(d[2]).getClass().getName());
            // The PostgreSQL URL still goes to the PostgreSQL driver, not to a bundled one.
            assertTrue(DriverManager.getDriver("jdbc:postgresql://127.0.0.1:5432/x").getClass().getName().startsWith("org.postgresql"));
        }
    }
}
