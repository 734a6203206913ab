package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.UpgradeDataValue;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Holds the stepwise database upgrades. Each step returns at once if the stored version is already
 * at or past its target, and writes the new version to NextID_table only after its own changes
 * have run, so a step that fails can be run again.
 */
public class setupDatabase
{

    /**
     * Upgrades to 7077. This step changes WeblogEntry approval_state from preApproved to
     * toBeApproved, and marks num_repeat and add_as_draft as basic on every Event, Document and
     * Collection class found in the clone map. All the statements run in one batch inside one
     * transaction.
     */
    private static void upgradeTo7077(DatabaseJDBC db, int databaseType, int versionNumber,
                                         PrintStream printStream)
        throws DatabaseException
    {

        if(printStream == null) {
            printStream = System.out;
        }

        // The version check comes before any connection is opened, so calling this on a database
        // that is already upgraded touches nothing.
        if(versionNumber >= 7077) {
            printStream.println("Upgrade: This database already was at the '7077' level");
            return;
        }

        printStream.println("Upgrade: About to upgrade the database to the '7077' level on " +
                            (new Date()).toString());
        printStream.println("Upgrade: Changing WeblogEntry.approval_state.preApproved to toBeApproved.");

        printStream.println("Upgrade: Setting basic on for Event.num_repeat, Document.add_as_draft, and Collection.add_as_draft.");

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {

            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig("123");
            // Autocommit is turned off before any update is queued. The batch and the version bump
            // then commit together, or roll back together in the catch blocks.
            c.setAutoCommit(false);
            // The ClassIDMapper must be set up before getCloneMap and before
            // ClassIDMapper.fromClassName is used below.
            setupClassIDMapper(s, b.getProviderName());
            Map cloneMap = getCloneMap(s, b.getProviderName());

            /*
             *  In this step, we have to do the following:
             *
             *      Drop the approval_state property from Propdesc_table where className = 'WeblogEntry'
             *      Drop WeblogEntry.approval_state.preApproved from StringTable
             *      For each class which is an Event object:
             *          Make the Propdesc.num_repeat property basic
             *      For each class which is a Document or Collection object:
             *          Make the Propdesc.add_as_draft property basic
             *      Insert the approval_state into the Propdesc_table and its label into the StringTable
             *      For each WeblogEntry object, look for approval_state = preApproved, and
             *      replace that with approval_state = toBeApproved
             *
             */

            ArrayList updateStrings = new ArrayList();

            // The old approval_state row and its preApproved label are deleted first. The inserts
            // queued later can then add them back without leaving a duplicate.
            updateStrings.add("DELETE FROM Propdesc_table WHERE name = 'approval_state' AND className = 'WeblogEntry'");
            updateStrings.add("DELETE FROM StringTable WHERE applicableClass = 'WeblogEntry' AND stringKey = 'WeblogEntry.approval_state.preApproved'");

            ArrayList eventClasses = (ArrayList)cloneMap.get("Event");
            ArrayList docClasses = (ArrayList)cloneMap.get("Document");
            ArrayList collectionClasses = (ArrayList)cloneMap.get("Collection");

            String className = null;
            // Class names are pasted straight into the SQL text. The same basic = 1 update is
            // queued once for every clone class name.
            for(int i=0; i < eventClasses.size(); i++) {
                className = (String)eventClasses.get(i);
                updateStrings.add("UPDATE Propdesc_table SET basic = 1 WHERE name = 'num_repeat' AND className = '" + className + "'");
            }

            for(int i=0; i < docClasses.size(); i++) {
                className = (String)docClasses.get(i);
                updateStrings.add("UPDATE Propdesc_table SET basic = 1 WHERE name = 'add_as_draft' AND className = '" + className + "'");
            }
            for(int i=0; i < collectionClasses.size(); i++) {
                className = (String)collectionClasses.get(i);
                updateStrings.add("UPDATE Propdesc_table SET basic = 1 WHERE name = 'add_as_draft' AND className = '" + className + "'");
            }

            // SQL Server and MSDE get N'...' literals so the values are stored as Unicode. The two
            // branches must otherwise insert the same column values, in the same order as the
            // Propdesc_table columns.
            if ( (b.getProviderName().equals("SQLServer")) || (b.getProviderName().equals("MSDE")) ) {

                updateStrings.add("INSERT INTO Propdesc_table VALUES( 'approval_state',     20, 'WeblogEntry',  1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   N'approved', '', '', N'toBeApproved,rejected,resubmitted,approved', 0,0,0,0 )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.preApproved', N'Not Yet Approved' )");

            }
            else {

                /*
                 *  On the other providers, the strings are all
                 *  in single quotes.
                 *
                 */

                updateStrings.add("INSERT INTO Propdesc_table VALUES( 'approval_state',     20, 'WeblogEntry',  1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   'approved', '', '', 'toBeApproved,rejected,resubmitted,approved', 0,0,0,0 )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.preApproved', 'Not Yet Approved' )");

            }

            /*
             *  Replace stored 'preApproved' values with 'toBeApproved' on WeblogEntry objects.
             */
            updateStrings.add("UPDATE DSObject_table SET User_routing_choice = 'toBeApproved' WHERE handle_class = " + ClassIDMapper.fromClassName("WeblogEntry") + " AND User_routing_choice = 'preApproved'");

            String nextUpdate = null;

            for(int i=0; i < updateStrings.size(); i++) {

                nextUpdate = (String)updateStrings.get(i);
                s.addBatch(nextUpdate);
            }

            // The batch runs in the order the statements were added, so the deletes come before
            // the inserts that replace them.
            s.executeBatch();
            printStream.println("Upgrade: Successfully executed the batch.");

            // The version number is written after the batch but before the commit. If the batch
            // fails, the version stays where it was and the step runs again on the next upgrade.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 7077 WHERE class_name = 'db version'");
            c.commit();
            // Autocommit is turned back on only after a successful commit. On failure the
            // connection is closed in finally instead.
            c.setAutoCommit(true);

            printStream.println("Upgrade: Completed step 7077");
        }
        catch(SQLException d) {
            // If the rollback itself fails, it is ignored so that the original exception is the
            // one reported and wrapped.
            try {
                c.rollback();
            }
            catch(SQLException xxx)
            {
                // nothing to do except display the SQLException which caused this
            }
            printStream.println("Upgrade: Failed step 7077 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
            d.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7077", d);
        }
        catch(Exception e) {
            try {
                c.rollback();
            }
            catch(SQLException xxx)
            {
                // nothing to do except display the SQLException which caused this
            }
            printStream.println("Upgrade: Failed step 7077 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7077", e);
        }
        finally {
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException sqle) {
                    }
                }
                if(c != null) {
                    try {
                        c.close();
                    } catch(SQLException sqle) {
                    }
                }
        }
    }

    /**
     * Upgrades to 7170. On postgresql and DB2 this drops and recreates the nxscope and nxxml
     * tables. On SQL Server and MSDE it adds the parent and context columns to nxxml. Other
     * providers only get the version bump. Autocommit is never changed here and no rollback is
     * attempted, so any DDL that has already run stays in place if a later statement fails.
     */
    private static void upgradeTo7170(DatabaseJDBC db, int databaseType, int versionNumber,
                                         PrintStream printStream)
        throws DatabaseException
    {

        if(printStream == null) {
            printStream = System.out;
        }

        if(versionNumber >= 7170) {
            printStream.println("Upgrade: This database already was at the '7170' level");
            return;
        }

        printStream.println("Upgrade: About to upgrade the database to the '7170' level on " +
                            (new Date()).toString());
        printStream.println("Upgrade: Adding indexes for the accessTable.");
        printStream.println("Upgrade: Making the nxscope and nxxml tables have consistent definition for all providers.");

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {

            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig("123");

            if ((b.getProviderName().equals("postgresql")) || (b.getProviderName().equals("DB2"))) {

                printStream.println("Upgrade: Adding nxscope and nxxml tables.");

                // A failed DROP is taken to mean the table was not there. The failure is only
                // logged, so the CREATE below always starts from no table.
                try {
                    s.executeUpdate("DROP TABLE nxscope");
                }
                catch(SQLException sqle) {
                    printStream.println("Upgrade: made sure that there wasn't an nxscope table...");
                }

                try {
                    s.executeUpdate("DROP TABLE nxxml");
                }
                catch(SQLException sqle) {
                    printStream.println("Upgrade: made sure that there wasn't an nxxml table...");
                }

                StringBuilder createStatement = null;

                try {

                    if (b.getProviderName().equals("postgresql")) {

                        // On postgresql, nxxml.nodedata is TEXT. On DB2 the same column is CLOB.
                        // The other columns match between the two providers.
                        createStatement = new StringBuilder("CREATE TABLE nxscope ( handle_class NUMERIC(6), handle_index INTEGER, scope_class NUMERIC(6), scope_index INTEGER )");
                        printStream.println("Upgrade: About to create the nxscope table using this: " + createStatement.toString());
                        s.executeUpdate(createStatement.toString());
                        printStream.println("Upgrade: Successfully created the nxscope table");

                        createStatement = new StringBuilder("CREATE TABLE nxxml ( nodeid BIGINT, handle_class NUMERIC(6), handle_index INTEGER, nodetype CHAR(1), nodename VARCHAR(500), nodedata TEXT, parent VARCHAR(18), parent_nodeid BIGINT, context VARCHAR(18), context_nodeid BIGINT )");
                        printStream.println("Upgrade: About to create the nxxml table using this: " + createStatement.toString());
                        s.executeUpdate(createStatement.toString());
                        printStream.println("Upgrade: Successfully created the nxxml table");

                    }
                    else if (b.getProviderName().equals("DB2")) {

                        createStatement = new StringBuilder("CREATE TABLE nxscope ( handle_class NUMERIC(6), handle_index INTEGER, scope_class NUMERIC(6), scope_index INTEGER )");
                        // Each tablespace clause is added only when its setting is non-null and
                        // non-empty. For example, with only a data tablespace "TS1" set, the
                        // statement ends with " IN TS1".
                        if ( (b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0) ) {
                            createStatement.append(" IN " + b.getDataTablespace());
                        }
                        if ( (b.getIndexTablespace() != null) && (b.getIndexTablespace().length() > 0) ) {
                            createStatement.append(" INDEX IN " + b.getIndexTablespace());
                        }
                        if ( (b.getLargeTablespace() != null) && (b.getLargeTablespace().length() > 0) ) {
                            createStatement.append(" LONG IN " + b.getLargeTablespace());
                        }
                        printStream.println("Upgrade: About to create the nxscope table using this: " + createStatement.toString());
                        s.executeUpdate(createStatement.toString());
                        printStream.println("Upgrade: Successfully created the nxscope table");

                        createStatement = new StringBuilder("CREATE TABLE nxxml ( nodeid BIGINT, handle_class NUMERIC(6), handle_index INTEGER, nodetype CHAR(1), nodename VARCHAR(500), nodedata CLOB, parent VARCHAR(18), parent_nodeid BIGINT, context VARCHAR(18), context_nodeid BIGINT )");
                        if ( (b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0) ) {
                            createStatement.append(" IN " + b.getDataTablespace());
                        }
                        if ( (b.getIndexTablespace() != null) && (b.getIndexTablespace().length() > 0) ) {
                            createStatement.append(" INDEX IN " + b.getIndexTablespace());
                        }
                        if ( (b.getLargeTablespace() != null) && (b.getLargeTablespace().length() > 0) ) {
                            createStatement.append(" LONG IN " + b.getLargeTablespace());
                        }
                        printStream.println("Upgrade: About to create the nxxml table using this: " + createStatement.toString());
                        s.executeUpdate(createStatement.toString());
                        printStream.println("Upgrade: Successfully created the nxxml table");

                    }
                }
                catch(SQLException sqle) {
                    // createStatement is assigned before each executeUpdate, so here it holds the
                    // command that failed.
                    printStream.println("Upgrade: Failed table create using this command: " +
                                        (createStatement.toString()));
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed table create because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
                }

            }
            else if ( (b.getProviderName().equals("SQLServer")) || (b.getProviderName().equals("MSDE")) ) {

                /*
                 *  Add the parent and context columns to nxxml; nxscope is left as it is.
                 */
                String addCols = "ALTER TABLE nxxml ADD parent NVARCHAR(18), context NVARCHAR(18)";
                printStream.println("Upgrade: Adding the parent and context columns to the nxxml table using this: " + addCols);
                try {
                    s.executeUpdate(addCols);
                }
                catch(SQLException sqle) {
                    printStream.println("Upgrade: Failed to add columns to the nxxml table using this command: " +
                                        addCols);
                    throw new DatabaseException(1510, "Upgrade: Failed to create the temporary nxxml table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
                }

                printStream.println("Upgrade: Successfully added the parent and context columns to the nxxml table.");

            }

            // The version is bumped last. Any failure above throws first, so the stored version
            // stays below 7170.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 7170 WHERE class_name = 'db version'");

            printStream.println("Upgrade: Completed step 7170");

        }
        catch(SQLException d) {
            printStream.println("Upgrade: Failed step 7170 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
            d.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7170", d);
        }
        catch(Exception e) {
            printStream.println("Upgrade: Failed step 7170 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7170", e);
        }
        finally {
                if(rs != null) {
                    try {
                        rs.close();
                    } catch(SQLException sqle) {
                    }
                }
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException sqle) {
                    }
                }
                if(c != null) {
                    try {
                        c.close();
                    } catch(SQLException sqle) {
                    }
                }
        }
    }

    /*
     *  Throws DatabaseException if one of the update steps fails.
     */
    private static void upgradeTo7171(DatabaseJDBC db, int databaseType, int versionNumber,
                                         PrintStream printStream)
        throws DatabaseException
    {

        if(printStream == null) {
            printStream = System.out;
        }

        if(versionNumber >= 7171) {
            printStream.println("Upgrade: This database already was at the '7171' level");
            return;
        }

        printStream.println("Upgrade: About to upgrade the database to the '7171' level on " +
                            (new Date()).toString());
        printStream.println("Upgrade: Upgrading the xmlTemplates property on Wiki and Weblog objects.");

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {

            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig("123");

            // Set up the ClassIDMapper so class names and class IDs can be mapped.
            setupClassIDMapper(s, b.getProviderName());

            // Now that we have a ClassIDMapper, it is safe to call this.
            Map cloneMap = getCloneMap(s, b.getProviderName());

            // UpgradeDataValue does the per-value conversion from 7170 to 7171. This method only
            // decides which rows to write back.
            UpgradeDataValue valueUpgrader = new UpgradeDataValue(printStream);

            ArrayList weblogClasses = (ArrayList)cloneMap.get("Weblog");
            ArrayList wikiClasses = (ArrayList)cloneMap.get("Wiki");

            String className = null, oldValue = null, newValue = null;
            long h_index;
            DSHandle h;

            // PreparedStatement to use to update each record.
            ps = c.prepareStatement("UPDATE DSObject_table set User_routingIDs = ? WHERE handle_class = ? AND handle_index = ?");

            // For each class which is a Weblog object:
            for(int i=0; i < weblogClasses.size(); i++) {
                className = (String)weblogClasses.get(i);
                // The result of this call is not kept. The same lookup is done again where the ID
                // is needed.
                ClassIDMapper.fromClassName(className);
                printStream.println("Upgrade: Updating property values for " + className);
                rs = s.executeQuery("SELECT handle_index, User_routingIDs FROM DSObject_table WHERE handle_class = " + ClassIDMapper.fromClassName(className));
                while (rs.next()) {
                    h_index = rs.getLong("handle_index");
                    h = new DSHandle(className, h_index);
                    // readClobValue is given the provider name because the CLOB column is read
                    // differently depending on the provider.
                    oldValue = readClobValue(rs, "User_routingIDs", b.getProviderName());
                    printStream.println("Upgrade: upgrading xmlTemplates property for " + h);
                    newValue = (String)valueUpgrader.upgradeValue(className, "xmlTemplates", oldValue, 7170, 7171);
                    // This is a reference comparison. A row is queued only when the upgrader
                    // returns a different object, so a returned value that is equal but not the
                    // same object is still written.
                    if (newValue != oldValue) {
                        printStream.println("Upgrade: Adding batch for " + h);
                        ps.setString(1, newValue);
                        ps.setInt(2, ClassIDMapper.fromClassName(className));
                        ps.setLong(3, h_index);
                        ps.addBatch();
                    }
                    else {
                        printStream.println("Upgrade: no upgrade needed for xmlTemplates " +
                                            "property for " + h);
                    }
                } // end of Weblog result set
                // The result set is closed before the next class runs its query on the same
                // Statement. rs is set to null so finally does not close it again.
                rs.close();
                rs = null;
                printStream.println("Upgrade: Upgraded property values for " + className);
            }

            // For each class which is a Wiki object:
            for(int i=0; i < wikiClasses.size(); i++) {
                className = (String)wikiClasses.get(i);
                ClassIDMapper.fromClassName(className);
                printStream.println("Upgrade: Updating property values for " + className);
                rs = s.executeQuery("SELECT handle_index, User_routingIDs FROM DSObject_table WHERE handle_class = " + ClassIDMapper.fromClassName(className));
                while (rs.next()) {
                    h_index = rs.getLong("handle_index");
                    h = new DSHandle(className, h_index);
                    oldValue = readClobValue(rs, "User_routingIDs", b.getProviderName());
                    printStream.println("Upgrade: upgrading xmlTemplates property for " + h);
                    newValue = (String)valueUpgrader.upgradeValue(className, "xmlTemplates", oldValue, 7170, 7171);
                    if (newValue != oldValue) {
                        printStream.println("Upgrade: Adding batch for " + h);
                        ps.setString(1, newValue);
                        ps.setInt(2, ClassIDMapper.fromClassName(className));
                        ps.setLong(3, h_index);
                        ps.addBatch();
                    }
                    else {
                        printStream.println("Upgrade: no upgrade needed for xmlTemplates " +
                                            "property for " + h);
                    }
                } // end of Wiki result set
                rs.close();
                rs = null;
                printStream.println("Upgrade: Upgraded property values for " + className);
            }

            try {

                // Autocommit is turned off only here. The reads above run outside the transaction,
                // and only the batch and version update are committed together.
                c.setAutoCommit(false);
                ps.executeBatch();
                printStream.println("Upgrade: Successfully executed the batch.");
                s.executeUpdate("UPDATE NextID_table SET next_handle = 7171 WHERE class_name = 'db version'");
                c.commit();
                c.setAutoCommit(true);

            }
            catch(SQLException d) {
                try {
                    c.rollback();
                }
                catch(SQLException xxx) {
                    // nothing special to do - we are in deep trouble
                    // since we couldn't commit the data, but now we can't
                    // rollback the data.
                }
                // The exception is rethrown after the rollback. The outer catch then rolls back
                // again, which has no further effect, and wraps it in a DatabaseException.
                throw d;
            }
            catch(Exception e) {
                try {
                    c.rollback();
                }
                catch(SQLException xxx) {
                    // nothing special to do - we are in deep trouble
                    // since we couldn't commit the data, but now we can't
                    // rollback the data.
                }
                throw e;
            }

            printStream.println("Upgrade: Completed step 7171");
        }
        catch(Exception e) {
            // This also runs for failures during the read phase, before autocommit was turned off.
            // A rollback failure there is ignored.
            try {
                c.rollback();
            }
            catch(SQLException xxx) {
                // nothing special to do - we are in deep trouble
                // since we couldn't commit the data, but now we can't
                // rollback the data.
            }
            printStream.println("Upgrade: Failed step 7171 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7171", e);
        }
        finally {
                // The PreparedStatement is closed before the Statement and the Connection it came
                // from.
                if(ps != null) {
                    try {
                        ps.close();
                    } catch(SQLException sqle) {
                    }
                }
                if(rs != null) {
                    try {
                        rs.close();
                    } catch(SQLException sqle) {
                    }
                }
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException sqle) {
                    }
                }
                if(c != null) {
                    try {
                        c.close();
                    } catch(SQLException sqle) {
                    }
                }
        }
    }

    /*
     *  Throws DatabaseException if one of the update steps fails.
     */
    private static void upgradeTo7172(DatabaseJDBC db, int databaseType, int versionNumber,
                                         PrintStream printStream)
        throws DatabaseException
    {

        if(printStream == null) {
            printStream = System.out;
        }

        if(versionNumber >= 7172) {
            printStream.println("Upgrade: This database already was at the '7172' level");
            return;
        }

        printStream.println("Upgrade: About to upgrade the database to the '7172' level on " +
                            (new Date()).toString());
        printStream.println("Upgrade: Adding labels for non-visible property User.layoutDefaults " +
                            "and menu choice WeblogEntry.approval_state.toBeApproved.");
        printStream.println("Upgrade: Adding title index for the DSObject table.");

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try {

            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig("123");
            c.setAutoCommit(false);
            setupClassIDMapper(s, b.getProviderName());
            Map cloneMap = getCloneMap(s, b.getProviderName());

            ArrayList updateStrings = new ArrayList();

            // Replace the label string for approval_state.
            ArrayList blogEntryClasses = (ArrayList)cloneMap.get("WeblogEntry");
            String className = null, nextUpdate = null;
            for(int i=0; i < blogEntryClasses.size(); i++) {
                className = (String)blogEntryClasses.get(i);
                // The delete and the insert are queued together for each class, so the insert
                // never adds a second label next to an old one.
                updateStrings.add("DELETE FROM StringTable WHERE applicableClass = '" + className +
                                  "' AND stringKey = '" + className + ".approval_state.preApproved'");
                // SQL Server and MSDE use N'...' literals for Unicode text. Other providers use
                // plain quotes with the same value.
                if ( (b.getProviderName().equals("SQLServer")) || (b.getProviderName().equals("MSDE")) ) {
                    updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', '" +
                                      className + "', '" + className +
                                      ".approval_state.toBeApproved', N'Not Yet Approved' )");
                }
                else {
                    updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', '" +
                                      className + "', '" + className +
                                      ".approval_state.toBeApproved', 'Not Yet Approved' )");
                }
            }

            // On other providers no layoutDefaults labels are added in this step.
            if ( (b.getProviderName().equals("SQLServer")) || (b.getProviderName().equals("MSDE")) ) {

                // Replace name / help strings for layoutDefaults.
                updateStrings.add("DELETE FROM StringTable WHERE applicableClass = 'User' AND stringKey = 'User.layout'");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.layoutDefaults', N'Layout Defaults' )");
                // The doubled quote in user''s is the SQL escape for a single apostrophe inside a
                // literal.
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.layoutDefaults', N'The user''s choices for display layout defaults, in XML format' )");

            }

            for(int i=0; i < updateStrings.size(); i++) {
                nextUpdate = (String)updateStrings.get(i);
                // Each statement is logged before it is queued, so the log shows the whole batch
                // if executeBatch fails.
                printStream.println("Upgrade: adding this batch: " + nextUpdate);
                s.addBatch(nextUpdate);
            }

            s.executeBatch();
            printStream.println("Upgrade: Successfully executed the batch.");
            // The version is updated after the batch and committed with it. A failure leaves the
            // stored version below 7172 and rolls back the label changes.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 7172 WHERE class_name = 'db version'");
            c.commit();
            c.setAutoCommit(true);

            printStream.println("Upgrade: Completed step 7172");
        }
        catch(SQLException d) {
            try {
                c.rollback();
            }
            catch(SQLException xxx)
            {
                // nothing to do except display the SQLException which caused this
            }
            printStream.println("Upgrade: Failed step 7172 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
            d.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7172", d);
        }
        catch(Exception e) {
            try {
                c.rollback();
            }
            catch(SQLException xxx)
            {
                // nothing to do except display the SQLException which caused this
            }
            printStream.println("Upgrade: Failed step 7172 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7172", e);
        }
        finally {
                if(rs != null) {
                    try {
                        rs.close();
                    } catch(SQLException sqle) {
                    }
                }
                if(s != null) {
                    try {
                        s.close();
                    } catch(SQLException sqle) {
                    }
                }
                if(c != null) {
                    try {
                        c.close();
                    } catch(SQLException sqle) {
                    }
                }
        }
    }
}
