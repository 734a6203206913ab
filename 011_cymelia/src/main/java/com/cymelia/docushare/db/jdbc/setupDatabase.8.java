package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class setupDatabase {

    /*
     * Moves the database to version 2048: creates the access table for the
     * database's provider and records the new version number.
     */
    private static void upgradeTo2048(DatabaseJDBC db, int databaseType,
            int versionNumber, PrintStream printStream) 
        throws DatabaseException {

        if (printStream == null) 
            printStream = System.out;
            
        // Any database at 2048 or above is left unchanged, so repeated runs do nothing.
        if (versionNumber >= 2048) {
            printStream.println("Upgrade: This database already was at "
                                + "the '2048' level");
            return;
        }
        
        printStream.println("Upgrade: About to upgrade the database to "
                           +"the '2048' level on " + new Date().toString());

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null; 
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) db.getConfig("123");         
            // Auto-commit is on, so each statement commits by itself; the drop, create and version
            // update are not one transaction.
            c.setAutoCommit(true);
	    printStream.println("Upgrade: Creating access table");
            try {
                // The drop runs first so a table left by an earlier failed attempt does not make
                // the CREATE fail; if no table exists the SQLException is expected and only
                // logged.
                s.executeUpdate("DROP TABLE accessTable");
            } catch(SQLException sqle) {
                printStream.println("Upgrade: assured that any unneeded "
			 + "'accessTable' was not left over from previous attempt");
            }
            // Provider names are compared case-sensitively: "Oracle" and "postgresql" must match
            // exactly, and any other name gets the DATETIME/TEXT column types.
            if (b.getProviderName().equals("Oracle")) {
                // A null or empty tablespace means the table is created in the default tablespace.
                if (b.getDataTablespace() != null && b.getDataTablespace().length() > 0)
                    s.executeUpdate("CREATE TABLE accessTable( handle_id INTEGER, "
                                    + "user_id INTEGER, op NUMERIC(4), opDate DATE, commentText CLOB ) TABLESPACE " 
                                    + b.getDataTablespace());
                else 
                    s.executeUpdate("CREATE TABLE accessTable( handle_id INTEGER, "
                                    + "user_id INTEGER, op NUMERIC(4), opDate DATE, commentText CLOB )");
            } else if (b.getProviderName().equals("postgresql")) {
                s.executeUpdate("CREATE TABLE accessTable( handle_id BIGINT, "
                                + "user_id BIGINT, op NUMERIC(4), opDate TIMESTAMP, commentText TEXT )");
            } else {
				s.executeUpdate("CREATE TABLE accessTable( handle_id BIGINT, "
                                + "user_id BIGINT, op NUMERIC(4), opDate DATETIME, commentText TEXT )");
            }
            // The version is recorded only after the table is created, so a failure leaves the
            // stored version below 2048 and the step runs again next time.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 2048 "
                            +  "WHERE class_name = 'db version'");
            printStream.println("Upgrade: Completed step 2048");            
        } catch (SQLException d) {
            printStream.println("Upgrade: Failed step 2048 because of this "
                                + "exception: " + d.getClass().getName() 
                                + " with this message: " + d.getMessage());
            d.printStackTrace();
            // Both SQL and other failures are wrapped with the same code 1510, keeping the cause.
            throw new DatabaseException(1510, 
                                        "Upgrade: Failed step 2048",d);
        } catch (Exception e) {
            printStream.println("Upgrade: Failed step 2048 because of this "
                                + "exception: " + e.getClass().getName() 
                                + " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510, 
                                        "Upgrade: Failed step 2048",e);
        } 
    }
	 
}
