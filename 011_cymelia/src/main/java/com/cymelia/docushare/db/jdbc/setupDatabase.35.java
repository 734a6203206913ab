package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.util.ArrayList;

public class setupDatabase {

    // Adds Weblog.isModerated, WeblogEntry.isApproved and the draftWeblog link type,
    // and drops the weblog link from the legal source links of WeblogEntry.
    // Does nothing when versionNumber is already at 7074 or above.
    private static void upgradeTo7074( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {
        // Without a stream, progress and failure messages go to standard output.
        if (printStream == null)
            printStream = System.out;
        // Each step is guarded by the stored version, so a rerun after a completed step returns
        // here without touching the data.
        if (versionNumber>=7074) {
            printStream.println("Upgrade: This database already was at the '7074' level");
            return;
        } else {
            printStream.println("Upgrade: About to upgrade the database to the '7074' level on "+new java.util.Date().toString());
        }

        printStream.println("Upgrade: Adding Weblog.isModerated and WeblogEntry.isApproved properties, and draftWeblog link.");
        printStream.println("Upgrade: Removing weblog from legal sources for WeblogEntry.");
        printStream.println("Upgrade: De-threading WeblogEntry.");

        java.sql.Connection c = null;
        java.sql.Statement s = null;
        JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;
        try {
            c = ((DatabaseJDBC)db).getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) (((DatabaseJDBC)db).getConfig("123"));
            c.setAutoCommit(false);

            setupDatabase.setupLinkIDMapper(s, b.getProviderName());
            setupDatabase.setupClassIDMapper(s, b.getProviderName());
            // The new draftWeblog link type takes the next free link ID. If the highest existing
            // ID is 41, draftWeblog becomes 42. The link mapper is set up on the line above so
            // this lookup and fromLinkName below see the current link table.
            int draftWeblogLink = getHighestLinkID(s,b.getProviderName())+1;
            // Rows are chosen by originalName, but the updates are keyed by class_name, so a
            // renamed class is still updated under its current name.
            rs = s.executeQuery("SELECT class_name, originalName, sourceLinkTypes, destinationLinkTypes, containerLinkTypes FROM Class_Def_Table WHERE originalName IN ( 'Weblog', 'WeblogEntry' )");
            ArrayList updateStrings = new ArrayList();
            while (rs.next()) {
                String class_name = rs.getString("class_name");
                String originalClassName = rs.getString("originalName");
                String sourceLinkTypes = rs.getString("sourceLinkTypes");
                String destinationLinkTypes = rs.getString("destinationLinkTypes");
                String containerLinkTypes = rs.getString("containerLinkTypes");
                if (originalClassName.equals("Weblog")) {
                    // The new ID is appended to the stored comma list. For example, "3,7" becomes
                    // "3,7,42".
                    sourceLinkTypes = sourceLinkTypes+","+draftWeblogLink;
                    updateStrings.add("UPDATE Class_Def_Table SET sourceLinkTypes = '"+sourceLinkTypes+"' WHERE class_name = '"+class_name+"'");
                } else if (originalClassName.equals("WeblogEntry")) {
                    destinationLinkTypes = destinationLinkTypes+","+draftWeblogLink;
                    containerLinkTypes = containerLinkTypes+","+draftWeblogLink;
                    // This rebuilds the WeblogEntry source list without the weblog link. For
                    // example, "5,9,12" with weblog at 9 becomes "5,12". If weblog was the only
                    // entry, the list is written back as an empty string.
                    String [] sourceLinks = parseCommaString(sourceLinkTypes);
                    StringBuilder thisString = new StringBuilder("UPDATE Class_Def_Table SET sourceLinkTypes = '");
                    boolean didOne = false;
                    for (int i=0; i<sourceLinks.length; i++) {
                        // A non-numeric entry makes the Integer constructor throw
                        // NumberFormatException. The general Exception handler then rolls the step
                        // back.
                        if (new Integer(sourceLinks[i]).intValue() != LinkIDMapper.fromLinkName("weblog")) {
                            // didOne keeps a comma from being written before the first kept entry,
                            // which matters when the first listed ID is the one removed.
                            if (didOne)
                                thisString.append(",");
                            thisString.append(sourceLinks[i]);
                            didOne = true;
                        }
                    }
                    thisString.append("', destinationLinkTypes = '"+destinationLinkTypes);
                    thisString.append("', containerLinkTypes = '"+containerLinkTypes+"' WHERE class_name = '"+class_name+"'");
                    updateStrings.add(thisString.toString());
                }
            }
            // The same statement is used next for the batch, so the query results are finished and
            // released first.
            rs.close();
            rs = null;

            // Both new properties share the User_javascriptOn column. They belong to different
            // classes, so each object row holds only one of them.
            updateStrings.add("INSERT INTO PropColumnMap VALUES( 'Weblog', 'isModerated', 'User_javascriptOn' )");
            updateStrings.add("INSERT INTO PropColumnMap VALUES( 'WeblogEntry', 'isApproved', 'User_javascriptOn' )");
            updateStrings.add("INSERT INTO Linkdesc_table VALUES( 'draftWeblog',"+draftWeblogLink+", 1, 1, 0, 0, 1, '', 1, 1, 0, 0, 1, 0, 2, 4, 0 )");

            // SQLServer and MSDE get N-prefixed Unicode literals. Apart from that prefix, the two
            // branches hold the same rows, so any change has to be made in both.
            if (b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE")) {
                updateStrings.add("INSERT INTO Propdesc_table VALUES( 'isModerated',         3, 'Weblog',       1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   N'false', '', '', '', 0,0,0,0 )");
                updateStrings.add("INSERT INTO Propdesc_table VALUES( 'isApproved',          3, 'WeblogEntry',  1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   N'true', '', '', '', 0,0,0,0 )");

                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.isModerated', N'Moderated' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.isModerated.true', N'Yes' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.isModerated.false', N'No' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Weblog', 'Weblog.isModerated', N'Indicates whether this weblog is moderated.  Additions to a moderated weblog must be approved before they appear in the contents.' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.isApproved', N'Approved' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.isApproved.true', N'Yes' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.isApproved.false', N'No' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'WeblogEntry', 'WeblogEntry.isApproved', N'Indicates whether this weblog entry has been approved.  Additions to a moderated weblog must be approved.  In an unmoderated weblog, additions are automatically approved.' )");

                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'draftWeblog', N'draftWeblog' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'draftWeblog', N'Appears In' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'draftWeblog', N'Contains Pre-approved' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'draftWeblog', N'The weblog container for this object' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'draftWeblog', N'A pre-approved entry in a weblog' )");
                // These rewrite the help text of the existing weblog link so that it reads
                // alongside the new draftWeblog strings.
                updateStrings.add("UPDATE StringTable SET stringValue = N'The weblog container for this object' WHERE stringType = 'link source help' AND stringKey = 'weblog'");
                updateStrings.add("UPDATE StringTable SET stringValue = N'The entry in a weblog' WHERE stringType = 'link destination help' AND stringKey = 'weblog'");
            } else {
                updateStrings.add("INSERT INTO Propdesc_table VALUES( 'isModerated',         3, 'Weblog',       1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   'false', '', '', '', 0,0,0,0 )");
                updateStrings.add("INSERT INTO Propdesc_table VALUES( 'isApproved',          3, 'WeblogEntry',  1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   'true', '', '', '', 0,0,0,0 )");

                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.isModerated', 'Moderated' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.isModerated.true', 'Yes' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Weblog', 'Weblog.isModerated.false', 'No' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Weblog', 'Weblog.isModerated', 'Indicates whether this weblog is moderated.  Additions to a moderated weblog must be approved before they appear in the contents.' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.isApproved', 'Approved' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.isApproved.true', 'Yes' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.isApproved.false', 'No' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'WeblogEntry', 'WeblogEntry.isApproved', 'Indicates whether this weblog entry has been approved.  Additions to a moderated weblog must be approved.  In an unmoderated weblog, additions are automatically approved.' )");

                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'draftWeblog', 'draftWeblog' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'draftWeblog', 'Appears In' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'draftWeblog', 'Contains Pre-approved' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'draftWeblog', 'The weblog container for this object' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'draftWeblog', 'A pre-approved entry in a weblog' )");
                updateStrings.add("UPDATE StringTable SET stringValue = 'The weblog container for this object' WHERE stringType = 'link source help' AND stringKey = 'weblog'");
                updateStrings.add("UPDATE StringTable SET stringValue = 'The entry in a weblog' WHERE stringType = 'link destination help' AND stringKey = 'weblog'");
            }

            // Existing weblogs start unmoderated (0) and existing entries start approved (1). This
            // matches the 'false' and 'true' defaults given in Propdesc_table for these
            // properties.
            updateStrings.add("UPDATE DSObject_table SET User_javascriptOn = 0 WHERE handle_class = "+ClassIDMapper.fromClassName("Weblog"));
            updateStrings.add("UPDATE DSObject_table SET User_javascriptOn = 1 WHERE handle_class = "+ClassIDMapper.fromClassName("WeblogEntry"));
            // Statements run in list order, so the Class_Def_Table updates run before the inserts
            // and the column defaults.
            for (int i=0; i<updateStrings.size(); i++) {
                String nextUpdate = (String) updateStrings.get(i);
                printStream.println("Upgrade: adding this batch: "+nextUpdate);
                s.addBatch(nextUpdate);
            }
            s.executeBatch();
            printStream.println("Upgrade: Successfully executed the batch.");
            // The version is raised in the same transaction as the batch, so it only advances if
            // every statement commits. A failure leaves the old version, and the step runs again
            // next time.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 7074 WHERE class_name = 'db version'");
            c.commit();
            // Auto-commit is restored before the connection is closed in the finally block.
            c.setAutoCommit(true);
            printStream.println("Upgrade: Completed step 7074");

        } catch (java.sql.SQLException d) {
            try {
                // The rollback undoes both the batch and the version change, so the schema and the
                // stored version stay in agreement.
                c.rollback();
            } catch (java.sql.SQLException xxx) {}
            printStream.println("Upgrade: Failed step 7074 because of this exception: "+d.getClass().getName()+" with this message: "+d.getMessage());
            d.printStackTrace();
            // Both handlers wrap the cause in the same error code 1510, so callers see one failure
            // type per step.
            throw new DatabaseException(1510, "Upgrade: Failed step 7074", d);
        } catch (Exception e) {
            try {
                c.rollback();
            } catch (java.sql.SQLException xxx) {}
            printStream.println("Upgrade: Failed step 7074 because of this exception: "+e.getClass().getName()+" with this message: "+e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7074", e);
        } finally {
            // The statement and connection are closed on every path, success or failure.
            if (s != null ){
                try{
                    s.close();
                } catch( java.sql.SQLException sqle ){
                }
            }
            if (c != null ){
                try{
                    c.close();
                } catch( java.sql.SQLException sqle ){
                }
            }
        }
    }

    // Adds the label and help strings for the publish access operation.
    // Does nothing when versionNumber is already at 7075 or above.
    private static void upgradeTo7075( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {
        if (printStream == null)
            printStream = System.out;
        if (versionNumber>=7075) {
            printStream.println("Upgrade: This database already was at the '7075' level");
            return;
        } else {
            printStream.println("Upgrade: About to upgrade the database to the '7075' level on "+new java.util.Date().toString());
        }


        printStream.println("Upgrade: Adding label and help strings for the publish acessOp.");

        java.sql.Connection c = null;
        java.sql.Statement s = null;
        JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;
        try {
            c = ((DatabaseJDBC)db).getRealConnection();
            s = c.createStatement();
            // In this step the provider name is only used to pick between Unicode and plain
            // literals.
            b = (JDBCPropertyBean) (((DatabaseJDBC)db).getConfig("123"));
            c.setAutoCommit(false);

            if (b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE")) {
                // Both rows are keyed by '22' under '__OpLabels', and the label and help text have
                // to share that key. The SQLServer/MSDE branch differs from the other branch only
                // by the N prefix.
                s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '22', N'Publish' )");
                s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '22', N'The tracking operation performed when a draft is published or and object added to a moderated container is approved.' )");
            } else {
                s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '22', 'Publish' )");
                s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '22', 'The tracking operation performed when a draft is published or and object added to a moderated container is approved.' )");
            }

            printStream.println("Upgrade: Successfully executed the batch.");
            // The version bump commits together with the string inserts, so a failed insert leaves
            // the database at its old level.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 7075 WHERE class_name = 'db version'");
            c.commit();
            c.setAutoCommit(true);
            printStream.println("Upgrade: Completed step 7075");

        } catch (java.sql.SQLException d) {
            try {
                c.rollback();
            } catch (java.sql.SQLException xxx) {}
            printStream.println("Upgrade: Failed step 7075 because of this exception: "+d.getClass().getName()+" with this message: "+d.getMessage());
            d.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7075", d);
        } catch (Exception e) {
            try {
                c.rollback();
            } catch (java.sql.SQLException xxx) {}
            printStream.println("Upgrade: Failed step 7075 because of this exception: "+e.getClass().getName()+" with this message: "+e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7075", e);
        } finally {
            if (s != null ){
                try{
                    s.close();
                } catch( java.sql.SQLException sqle ){
                }
            }
            if (c != null ){
                try{
                    c.close();
                } catch( java.sql.SQLException sqle ){
                }
            }
        }
    }

    // Replaces WeblogEntry.isApproved with WeblogEntry.approval_state, carrying the old
    // approval flag over into the new state column.
    // Does nothing when versionNumber is already at 7076 or above.
    private static void upgradeTo7076( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {
        if (printStream == null)
            printStream = System.out;
        if (versionNumber>=7076) {
            printStream.println("Upgrade: This database already was at the '7076' level");
            return;
        } else {
            printStream.println("Upgrade: About to upgrade the database to the '7076' level on "+new java.util.Date().toString());
        }

        printStream.println("Upgrade: Adding WeblogEntry.approval_state and removing WeblogEntry.isApproved.");

        java.sql.Connection c = null;
        java.sql.Statement s = null;
        JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;
        try {
            c = ((DatabaseJDBC)db).getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) (((DatabaseJDBC)db).getConfig("123"));
            c.setAutoCommit(false);

            // The class mapper has to be set up before fromClassName is used in the DSObject_table
            // updates below.
            setupDatabase.setupClassIDMapper(s, b.getProviderName());
            ArrayList updateStrings = new ArrayList();
            // approval_state is stored in User_routing_choice. The old isApproved value stays in
            // User_javascriptOn, because only its mapping and descriptors are deleted here. The
            // data update below depends on that value still being there.
            updateStrings.add("INSERT INTO PropColumnMap VALUES( 'WeblogEntry', 'approval_state', 'User_routing_choice' )");
            updateStrings.add("DELETE FROM PropColumnMap WHERE className = 'WeblogEntry' AND propDescName = 'isApproved'");
            updateStrings.add("DELETE FROM Propdesc_table WHERE name = 'isApproved' AND className = 'WeblogEntry'");
            updateStrings.add("DELETE FROM StringTable WHERE applicableClass = 'WeblogEntry' AND stringKey = 'WeblogEntry.isApproved'");
            updateStrings.add("DELETE FROM StringTable WHERE applicableClass = 'WeblogEntry' AND stringKey = 'WeblogEntry.isApproved.true'");
            updateStrings.add("DELETE FROM StringTable WHERE applicableClass = 'WeblogEntry' AND stringKey = 'WeblogEntry.isApproved.false'");

            if (b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE")) {
                // approval_state is created with 'approved' as its default and preApproved,
                // rejected, resubmitted and approved as its allowed values. The DSObject_table
                // updates below only write values from that list.
                updateStrings.add("INSERT INTO Propdesc_table VALUES( 'approval_state',     20, 'WeblogEntry',  1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   N'approved', '', '', N'preApproved,rejected,resubmitted,approved', 0,0,0,0 )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state', N'Approval Status' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.preApproved', N'Not Yet Approved' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.rejected', N'Rejected' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.resubmitted', N'Resubmitted' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.approved', N'Approved' )");
                // Doubled single quotes are the SQL escape for a quote inside the literal, so the
                // stored text reads 'Approved' with single quotes.
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'WeblogEntry', 'WeblogEntry.approval_state', N'Indicates the approval status of this weblog entry.  Additions to an unmoderated weblog are automatically ''Approved''.  Additions to a moderated weblog must be approved by a weblog moderator.  The entry starts as ''Not Yet Approved'', may be ''Rejected'', and may subsequently be ''Resubmitted'' for approval again.  When approved, its status becomes ''Approved''.' )");
            } else {
                updateStrings.add("INSERT INTO Propdesc_table VALUES( 'approval_state',     20, 'WeblogEntry',  1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   'approved', '', '', 'preApproved,rejected,resubmitted,approved', 0,0,0,0 )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state', 'Approval Status' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.preApproved', 'Not Yet Approved' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.rejected', 'Rejected' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.resubmitted', 'Resubmitted' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'WeblogEntry', 'WeblogEntry.approval_state.approved', 'Approved' )");
                updateStrings.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'WeblogEntry', 'WeblogEntry.approval_state', 'Indicates the approval status of this weblog entry.  Additions to an unmoderated weblog are automatically ''Approved''.  Additions to a moderated weblog must be approved by a weblog moderator.  The entry starts as ''Not Yet Approved'', may be ''Rejected'', and may subsequently be ''Resubmitted'' for approval again.  When approved, its status becomes ''Approved''.' )");
            }

            // Order matters here. Every entry is first set to approved, and then entries whose old
            // isApproved flag was 0 are switched to preApproved. Swapping the two lines would
            // leave every entry approved.
            updateStrings.add("UPDATE DSObject_table SET User_routing_choice = 'approved' WHERE handle_class = "+ClassIDMapper.fromClassName("WeblogEntry"));
            // This relies on User_javascriptOn holding the isApproved flag written in step 7074.
            // An entry with flag 1 stays approved.
            updateStrings.add("UPDATE DSObject_table SET User_routing_choice = 'preApproved' WHERE handle_class = "+ClassIDMapper.fromClassName("WeblogEntry")+" AND User_javascriptOn = 0");

            for (int i=0; i<updateStrings.size(); i++) {
                String nextUpdate = (String) updateStrings.get(i);
                s.addBatch(nextUpdate);
            }
            s.executeBatch();
            printStream.println("Upgrade: Successfully executed the batch.");
            // As in the earlier steps, the version only advances if the whole batch commits. A
            // failure rolls back the deletes as well, so isApproved is not lost partway through.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 7076 WHERE class_name = 'db version'");
            c.commit();
            c.setAutoCommit(true);
            printStream.println("Upgrade: Completed step 7076");

        } catch (java.sql.SQLException d) {
            try {
                c.rollback();
            } catch (java.sql.SQLException xxx) {}
            printStream.println("Upgrade: Failed step 7076 because of this exception: "+d.getClass().getName()+" with this message: "+d.getMessage());
            d.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7076", d);
        } catch (Exception e) {
            try {
                c.rollback();
            } catch (java.sql.SQLException xxx) {}
            printStream.println("Upgrade: Failed step 7076 because of this exception: "+e.getClass().getName()+" with this message: "+e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510, "Upgrade: Failed step 7076", e);
        } finally {
            if (s != null ){
                try{
                    s.close();
                } catch( java.sql.SQLException sqle ){
                }
            }
            if (c != null ){
                try{
                    c.close();
                } catch( java.sql.SQLException sqle ){
                }
            }
        }
    }

}
