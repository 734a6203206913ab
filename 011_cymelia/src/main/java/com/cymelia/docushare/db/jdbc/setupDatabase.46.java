package com.cymelia.docushare.db.jdbc;

public class setupDatabase {

    private static boolean threeBitMode = false;

    // These methods upgrade the structure of the database from an old
    // version to a newer one.

    // If a step fails, the tables may be left in an inconsistent state.
    // The messages printed by these methods describe that state and the
    // manual work needed to recover.

    /**
     * This method upgrades the database structure to the 7581 level.
     * It adds the accessDestPermissions link rule, rebuilds the ACL table
     * with the new permission columns and marks the "spaceName" property
     * of the Space class as readonly.
     *
     * If this method is called when the database is already at the 7581
     * level, then it is a no-op.
     *
     * @param   db
     *          the database to upgrade
     * @param   databaseType
     *          The type of the database.
     * @param   versionNumber
     *          the current version level of the database.
     * @param   printStream
     *          the stream to which messages will be printed.
     *          This will be System.out if this argument is null.
     *
     * @exception   DatabaseException
     *              if the upgrade of the database cannot be completed.
     */
    private static void upgradeTo7581 (
        DatabaseJDBC db,
        int databaseType,
        int versionNumber,
        java.io.PrintStream printStream)
        throws com.cymelia.docushare.db.DatabaseException {
        // A null stream falls back to System.out, so every later println can assume a non-null
        // stream.
        if (printStream == null)
            printStream = System.out;

        // This guard makes a repeated call harmless. A database already at or above 7581 is left
        // untouched, and the method returns without opening a statement.
        if (versionNumber >= 7581) {
            printStream.println ("Upgrade: This database already was at the '7581' level");
            return;
        }

        printStream.println ("Upgrade: About to upgrade the database to the '7581' level on "
                             + new java.util.Date().toString());

        printStream.println ("Upgrade: Add 3 new permissions.");
        printStream.println ("Upgrade: Adding link rule accessDestPermissions for new permissions.");
        printStream.println ("Upgrade: Setting Object.space property to readonly.");

        java.sql.Connection c = null;
        java.sql.Statement s = null;
        JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;

        try {
            c = db.getRealConnection();
            s  = c.createStatement();

            // Get server properties.
            b = (JDBCPropertyBean) db.getConfig ("123");

            // ////////////////////////////////////////////
            // Set auto-commit to true.  We're going to do
            // database object manipulation.
            c.setAutoCommit (true);
            // ////////////////////////////////////////////

            // ////////////////////////////////////////////////////////////
            // Make sure that if this method is called twice, the first
            // time being a failure, things won't get too messed up.
            // ////////////////////////////////////////////////////////////

            // ////////////////////////////////////////////////////////////
            // The Linkdesc table changes.
            // ////////////////////////////////////////////////////////////

            printStream.println ("Upgrade: Making link changes.");

            // Drop a possibly existing temporary Linkdesc table and a
            // possibly existing Linkdesc table to be dropped.
            // Failure is ignored since the tables may not exist.
            try
            {
                // Clearing both leftover names lets a run that failed halfway be started again.
                // Without this, the CREATE below would fail because the table already exists.
                s.executeUpdate ("DROP TABLE Linkdesc_table_temp");
                s.executeUpdate ("DROP TABLE Linkdesc_table_to_be_dropped");
            }
            catch (java.sql.SQLException sqle)
            {
                // A failed drop is treated as "nothing was left over" and is not an error.
                printStream.println ("Upgrade: assured that old temp Linkdesc table was not left over from previous attempt");
            }

                java.lang.StringBuilder createStatement = new java.lang.StringBuilder();

                // The provider name is matched exactly, including case. Only Oracle, DB2,
                // SQLServer, MSDE, postgresql and MySQL are handled. Any other value throws before
                // the temporary Linkdesc table is created.
                if (b.getProviderName().equals("Oracle"))
                {
                    // A null or empty data tablespace means the table is created without a
                    // TABLESPACE clause, in the database's default location.
                    if ((b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0))
                        createStatement.append (
"CREATE TABLE Linkdesc_table_temp( "
 + "name VARCHAR( " + 64 + " ), "                         // name,
 + "link_id INTEGER, "                                    // link_id,
 + "system INTEGER, "                                      // system,
 + "readOnly INTEGER, "                                    // readOnly,
 + "requiredBySource INTEGER, "                            // requiredBySource,
 + "multiSources INTEGER, "                                // multiSources,
 + "multiDestinations INTEGER, "                           // multiDestinations,
 + "indexablePropNames VARCHAR( " + 64 + " ), "            // indexablePropNames,
 + "autoDeleteDestinations INTEGER, "                      // autoDeleteDestinations,
 + "autoInheritPermissions INTEGER, "                      // autoInheritPermissions,
 + "addToSourceACL INTEGER, "                              // addToSourceACL,
 + "cascadeTraverse INTEGER, "                             // cascadeTraverse,
 + "export INTEGER, "                                      // export,
 + "setsModified INTEGER, "                                // setsModified,
 + "sourcePermissions INTEGER, "                           // sourcePermissions,
 + "destinationPermissions INTEGER, "                      // destinationPermissions,
 + "accessDestPermissions INTEGER, "                       // accessDestPermissions,
 + "includeInRecord INTEGER, "                             // includeInRecord,
 + "enabledUserLevels VARCHAR( " + 64 + " ) ) "
 + "TABLESPACE " + b.getDataTablespace());
                    else
                        createStatement.append (
"CREATE TABLE Linkdesc_table_temp( "
 + "name VARCHAR( " + 64 + " ), "                         // name,
 + "link_id INTEGER, "                                    // link_id,
 + "system INTEGER, "                                      // system,
 + "readOnly INTEGER, "                                    // readOnly,
 + "requiredBySource INTEGER, "                            // requiredBySource,
 + "multiSources INTEGER, "                                // multiSources,
 + "multiDestinations INTEGER, "                           // multiDestinations,
 + "indexablePropNames VARCHAR( " + 64 + " ), "            // indexablePropNames,
 + "autoDeleteDestinations INTEGER, "                      // autoDeleteDestinations,
 + "autoInheritPermissions INTEGER, "                      // autoInheritPermissions,
 + "addToSourceACL INTEGER, "                              // addToSourceACL,
 + "cascadeTraverse INTEGER, "                             // cascadeTraverse,
 + "export INTEGER, "                                      // export,
 + "setsModified INTEGER, "                                // setsModified,
 + "sourcePermissions INTEGER, "                           // sourcePermissions,
 + "destinationPermissions INTEGER, "                      // destinationPermissions,
 + "accessDestPermissions INTEGER, "                       // accessDestPermissions,
 + "includeInRecord INTEGER, "                             // includeInRecord,
 + "enabledUserLevels VARCHAR( " + 64 + " ) )");
                }
                else if (b.getProviderName().equals ("DB2"))
                {
                    java.lang.String tablespace = "";
                    java.lang.String indexSpace = "";
                    java.lang.String largeTablespace = "";

                    // Each DB2 storage clause is added only when its setting is non-null and
                    // non-empty. For example, a data tablespace alone gives "... ) IN <name>",
                    // with no INDEX IN or LONG IN part.
                    if ((b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0))
                        tablespace = " IN " + b.getDataTablespace();
                    if ((b.getIndexTablespace() != null) && (b.getIndexTablespace().length() > 0))
                        indexSpace = " INDEX IN " + b.getIndexTablespace();
                    if ((b.getLargeTablespace() != null) && (b.getLargeTablespace().length() > 0))
                        largeTablespace = " LONG IN " + b.getLargeTablespace();

                    // The column list must match the INSERT below column for column.
                    // accessDestPermissions is the new column; all the others are carried over
                    // from Linkdesc_table.
                    createStatement.append (
"CREATE TABLE Linkdesc_table_temp( "
 + "name VARCHAR( " + 64 + " ), "                         // name,
 + "link_id INTEGER, "                                    // link_id,
 + "system INTEGER, "                                      // system,
 + "readOnly INTEGER, "                                    // readOnly,
 + "requiredBySource INTEGER, "                            // requiredBySource,
 + "multiSources INTEGER, "                                // multiSources,
 + "multiDestinations INTEGER, "                           // multiDestinations,
 + "indexablePropNames VARCHAR( " + 64 + " ), "            // indexablePropNames,
 + "autoDeleteDestinations INTEGER, "                      // autoDeleteDestinations,
 + "autoInheritPermissions INTEGER, "                      // autoInheritPermissions,
 + "addToSourceACL INTEGER, "                              // addToSourceACL,
 + "cascadeTraverse INTEGER, "                             // cascadeTraverse,
 + "export INTEGER, "                                      // export,
 + "setsModified INTEGER, "                                // setsModified,
 + "sourcePermissions INTEGER, "                           // sourcePermissions,
 + "destinationPermissions INTEGER, "                      // destinationPermissions,
 + "accessDestPermissions INTEGER, "                       // accessDestPermissions,
 + "includeInRecord INTEGER, "                             // includeInRecord,
 + "enabledUserLevels VARCHAR( " + 64 + " ) )"
 + tablespace
 + indexSpace
 + largeTablespace);
                }
                else if (b.getProviderName().equals ("SQLServer") || b.getProviderName().equals ("MSDE") || b.getProviderName().equals ("postgresql") || b.getProviderName().equals("MySQL"))
                {
                    createStatement.append (
"CREATE TABLE Linkdesc_table_temp( "
 + "name VARCHAR( " + 64 + " ), "                         // name,
 + "link_id INTEGER, "                                    // link_id,
 + "system INTEGER, "                                      // system,
 + "readOnly INTEGER, "                                    // readOnly,
 + "requiredBySource INTEGER, "                            // requiredBySource,
 + "multiSources INTEGER, "                                // multiSources,
 + "multiDestinations INTEGER, "                           // multiDestinations,
 + "indexablePropNames VARCHAR( " + 64 + " ), "            // indexablePropNames,
 + "autoDeleteDestinations INTEGER, "                      // autoDeleteDestinations,
 + "autoInheritPermissions INTEGER, "                      // autoInheritPermissions,
 + "addToSourceACL INTEGER, "                              // addToSourceACL,
 + "cascadeTraverse INTEGER, "                             // cascadeTraverse,
 + "export INTEGER, "                                      // export,
 + "setsModified INTEGER, "                                // setsModified,
 + "sourcePermissions INTEGER, "                           // sourcePermissions,
 + "destinationPermissions INTEGER, "                      // destinationPermissions,
 + "accessDestPermissions INTEGER, "                       // accessDestPermissions,
 + "includeInRecord INTEGER, "                             // includeInRecord,
 + "enabledUserLevels VARCHAR( " + 64 + " ) )");
                }
                else {
                    // This is reached before any table has been created. The leftover drops at the
                    // start have already run, so no partial state is added.
                    throw new com.cymelia.docushare.db.DatabaseException (
                        1510,
                        "Upgrade: Unrecognized provider: " + b.getProviderName());
                }

                printStream.println ("Upgrade: creating a temporary Linkdesc table: "
                                     + createStatement.toString());

                try
                {
                    // If the CREATE fails, nothing has been copied yet and the original
                    // Linkdesc_table is untouched.
                    s.executeUpdate (createStatement.toString());
                }
                catch (java.sql.SQLException sqle)
                {
                    printStream.println ("Upgrade: Failed to create the temporary Linkdesc table using this command: "
                                     + createStatement.toString());
                    sqle.printStackTrace();
                    throw new com.cymelia.docushare.db.DatabaseException (
                        1510,
                        "Upgrade: Failed to create the temporary Linkdesc table because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());

                }

                // Copy the existing links, giving every one accessDestPermissions = 4.
                java.lang.String insertClause =
"INSERT INTO Linkdesc_table_temp( "
 + "name, "            // name,
 + "link_id, "         // link_id,
 + "system,"           // system,
 + "readOnly, "         // readOnly,
 + "requiredBySource, " // requiredBySource,
 + "multiSources, "     // multiSources,
 + "multiDestinations, "// multiDestinations,
 + "indexablePropNames, "// indexablePropNames,
 + "autoDeleteDestinations, " // autoDeleteDestinations,
 + "autoInheritPermissions, "  // autoInheritPermissions,
 + "addToSourceACL, "          // addToSourceACL,
 + "cascadeTraverse, "         // cascadeTraverse,
 + "export, "                  // export,
 + "setsModified, "            // setsModified,
 + "sourcePermissions, "       // sourcePermissions,
 + "destinationPermissions, "  // destinationPermissions,
 + "accessDestPermissions, "   // accessDestPermissions,
 + "includeInRecord, "         // includeInRecord,
 + "enabledUserLevels ) "

 + "SELECT name, "
 + "link_id, "         // link_id,
 + "system,"           // system,
 + "readOnly, "         // readOnly,
 + "requiredBySource, " // requiredBySource,
 + "multiSources, "     // multiSources,
 + "multiDestinations, "// multiDestinations,
 + "indexablePropNames, "// indexablePropNames,
 + "autoDeleteDestinations, " // autoDeleteDestinations,
 + "autoInheritPermissions, "  // autoInheritPermissions,
 + "addToSourceACL, "          // addToSourceACL,
 + "cascadeTraverse, "         // cascadeTraverse,
 + "export, "                  // export,
 + "setsModified, "            // setsModified,
 + "sourcePermissions, "       // sourcePermissions,
 + "destinationPermissions, "  // destinationPermissions,
 + "4, "                // accessDestPermissions,
 + "includeInRecord, "         // includeInRecord,
 + "enabledUserLevels "

 + "FROM Linkdesc_table";

                printStream.println ("Upgrade: successfully created the temporary Linkdesc table.  Populating it: "
                                     + insertClause);

                try
                {
                    // If the copy fails, the empty temporary table remains. The next attempt drops
                    // it before recreating it.
                    s.executeUpdate (insertClause);
                }
                catch (java.sql.SQLException sqle)
                {
                    printStream.println ("Upgrade: Failed to populate the temporary Linkdesc table using this command: "
                                     + insertClause);
                    sqle.printStackTrace();
                    throw new com.cymelia.docushare.db.DatabaseException (
                        1510,
                        "Upgrade: Failed to populate the temporary Linkdesc table because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());

                }

                printStream.println ("Upgrade: Successfully copied existing content to the temporary Linkdesc table.  Adding new items.");

                // Fiddle the specific items' applicable link operations.
                s.executeUpdate(
                    "UPDATE Linkdesc_table_temp "
                    + "SET accessDestPermissions = 32 "
                    + "WHERE name IN ( "
                    + "'containment',"
                    + "'draftContainment',"
                    + "'bulletin',"
                    + "'event',"
                    + "'version',"
                    + "'draftVersion',"
                    + "'rendition',"
                    + "'preferredVersion',"
                    + "'preferredRendition',"
                    + "'originalRendition',"
                    + "'attachment',"
                    + "'nativeMessage',"
                    + "'workspace',"
                    + "'weblog',"
                    + "'wikiPage',"
                    + "'draftWeblog' "
                    + ")");

                printStream.println ("Upgrade: Successfully created the new copy.  We'll move it into place later.");

            // ////////////////////////////////////////////////////////////
            // The ACL table changes.
            // ////////////////////////////////////////////////////////////

            printStream.println ("Upgrade: Making permission changes.  This may take awhile...");

            // Drop a possibly existing temporary ACL table and a
            // possibly existing ACL table to be dropped.
            try {
                s.executeUpdate ("DROP TABLE ACL_table_temp");
                s.executeUpdate ("DROP TABLE ACL_table_to_be_dropped");
            }
            catch (java.sql.SQLException sqle) {
                printStream.println ("Upgrade: assured that old temp ACL table was not left over from previous attempt");
            }

                // The builder is replaced rather than reused, so the Linkdesc statement text does
                // not carry over into the ACL statement.
                createStatement = new java.lang.StringBuilder();

                // The provider checks repeat those used for Linkdesc. An unknown provider fails
                // here only if it somehow passed the first check, so this branch is not expected
                // to fire after the Linkdesc branch succeeded.
                if (b.getProviderName().equals("Oracle"))
                {
                    if ((b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0))
                        createStatement.append (
"CREATE TABLE ACL_table_temp ( "
 + "handle_class NUMERIC(6) NOT NULL,"
 + "handle_index INTEGER NOT NULL,"
 + "handle_id INTEGER NOT NULL,"
 + "Object_isDeleted NUMERIC(1) NOT NULL,"
 + "user_group_class NUMERIC(6) NOT NULL,"
 + "user_group_index INTEGER NOT NULL,"
 + "searcher INTEGER NOT NULL,"
 + "reader INTEGER NOT NULL,"
 + "writer INTEGER NOT NULL,"
 + "manager INTEGER NOT NULL,"
 + "writeLinked INTEGER NOT NULL,"
 + "readLinked INTEGER NOT NULL,"
 + "readHistory INTEGER NOT NULL ) "
 + "TABLESPACE " + b.getDataTablespace());
                    else
                        createStatement.append (
"CREATE TABLE ACL_table_temp ( "
 + "handle_class NUMERIC(6) NOT NULL,"
 + "handle_index INTEGER NOT NULL,"
 + "handle_id INTEGER NOT NULL,"
 + "Object_isDeleted NUMERIC(1) NOT NULL,"
 + "user_group_class NUMERIC(6) NOT NULL,"
 + "user_group_index INTEGER NOT NULL,"
 + "searcher INTEGER NOT NULL,"
 + "reader INTEGER NOT NULL,"
 + "writer INTEGER NOT NULL,"
 + "manager INTEGER NOT NULL,"
 + "writeLinked INTEGER NOT NULL,"
 + "readLinked INTEGER NOT NULL,"
 + "readHistory INTEGER NOT NULL )");
                }
                else if (b.getProviderName().equals ("DB2"))
                {
                    java.lang.String tablespace = "";
                    java.lang.String indexSpace = "";
                    java.lang.String largeTablespace = "";

                    if ((b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0))
                        tablespace = " IN " + b.getDataTablespace();
                    if ((b.getIndexTablespace() != null) && (b.getIndexTablespace().length() > 0))
                        indexSpace = " INDEX IN " + b.getIndexTablespace();
                    if ((b.getLargeTablespace() != null) && (b.getLargeTablespace().length() > 0))
                        largeTablespace = " LONG IN " + b.getLargeTablespace();

                    // On DB2 and the other non-Oracle providers, handle_id is created as BIGINT.
                    // The Oracle branches create it as INTEGER.
                    createStatement.append (
"CREATE TABLE ACL_table_temp ( "
 + "handle_class NUMERIC(6) NOT NULL,"
 + "handle_index INTEGER NOT NULL,"
 + "handle_id BIGINT NOT NULL,"
 + "Object_isDeleted NUMERIC(1) NOT NULL,"
 + "user_group_class NUMERIC(6) NOT NULL,"
 + "user_group_index INTEGER NOT NULL,"
 + "searcher INTEGER NOT NULL,"
 + "reader INTEGER NOT NULL,"
 + "writer INTEGER NOT NULL,"
 + "manager INTEGER NOT NULL,"
 + "writeLinked INTEGER NOT NULL,"
 + "readLinked INTEGER NOT NULL,"
 + "readHistory INTEGER NOT NULL )"
 + tablespace
 + indexSpace
 + largeTablespace);
                }
                else if (b.getProviderName().equals ("SQLServer") || b.getProviderName().equals ("MSDE") || b.getProviderName().equals ("postgresql") || b.getProviderName().equals("MySQL"))
                {
                    createStatement.append (
"CREATE TABLE ACL_table_temp ( "
 + "handle_class NUMERIC(6) NOT NULL,"
 + "handle_index INTEGER NOT NULL,"
 + "handle_id BIGINT NOT NULL,"
 + "Object_isDeleted NUMERIC(1) NOT NULL,"
 + "user_group_class NUMERIC(6) NOT NULL,"
 + "user_group_index INTEGER NOT NULL,"
 + "searcher INTEGER NOT NULL,"
 + "reader INTEGER NOT NULL,"
 + "writer INTEGER NOT NULL,"
 + "manager INTEGER NOT NULL,"
 + "writeLinked INTEGER NOT NULL,"
 + "readLinked INTEGER NOT NULL,"
 + "readHistory INTEGER NOT NULL )");
                }
                else {
                    // If this throws, the Linkdesc temporary table already exists. The drops at
                    // the start of the next run remove it.
                    throw new com.cymelia.docushare.db.DatabaseException (
                        1510,
                        "Upgrade: Unrecognized provider: " + b.getProviderName());
                }

                printStream.println ("Upgrade: creating a temporary ACL table: "
                                     + createStatement.toString());

                try
                {
                    s.executeUpdate (createStatement.toString());
                }
                catch (java.sql.SQLException sqle)
                {
                    printStream.println ("Upgrade: Failed to create the temporary ACL table using this command: "
                                     + createStatement.toString());
                    sqle.printStackTrace();
                    throw new com.cymelia.docushare.db.DatabaseException (
                        1510,
                        "Upgrade: Failed to create the temporary ACL table because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());

                }

                // The new permissions are seeded from the existing ones:
                // writeLinked from writer, readLinked and readHistory from reader.
                insertClause =
"INSERT INTO ACL_table_temp( "
 + "handle_class,"
 + "handle_index,"
 + "handle_id,"
 + "Object_isDeleted,"
 + "user_group_class,"
 + "user_group_index,"
 + "searcher,"
 + "reader,"
 + "writer,"
 + "manager,"
 + "writeLinked,"
 + "readLinked,"
 + "readHistory ) "

 + "SELECT "
 + "handle_class,"
 + "handle_index,"
 + "handle_id,"
 + "Object_isDeleted,"
 + "user_group_class,"
 + "user_group_index,"
 + "searcher,"
 + "reader,"
 + "writer,"
 + "manager,"
 + "writer,"
 + "reader,"
 + "reader "

 + "FROM ACL_table";

                printStream.println ("Upgrade: successfully created the temporary ACL table.  Populating it (to three-bit mode): "
                                     + insertClause);

                try
                {
                    // This copies every ACL row and may take a long time on large databases. On
                    // failure the partially filled temporary table is left for the next run to
                    // drop.
                    s.executeUpdate (insertClause);
                }
                catch (java.sql.SQLException sqle)
                {
                    printStream.println ("Upgrade: Failed to populate the temporary ACL table using this command: "
                                     + insertClause);
                    sqle.printStackTrace();
                    throw new com.cymelia.docushare.db.DatabaseException (
                        1510,
                        "Upgrade: Failed to populate the temporary ACL table because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());
                }

                printStream.println ("Upgrade: Successfully copied existing content to the temporary ACL table.  Adding new items.");

                // Unless in three-bit mode, remove readHistory access for
                // Guest and Group-6.
                printStream.println ("Upgrade: Given this setting for 'threeBitMode': " + threeBitMode + ", we're going to address permissions");
                // With threeBitMode false, readHistory is cleared for the two principal pairs
                // (3,1) and (4,6). Every other row keeps the reader value copied above. When it is
                // true, readHistory mirrors reader for all rows.
                if (!threeBitMode)
                {
                    java.lang.String updateStringForSevenBit =
                        "UPDATE ACL_table_temp SET readHistory = 0 where " +
                        "( user_group_class = 3 and user_group_index = 1 ) OR ( user_group_class = 4 and user_group_index = 6 )";

                    printStream.println ("Upgrade: fixing up tables to remove readHistory access for Guest and Group-6: " + updateStringForSevenBit);

                    // This targets only the temporary copy, so the live ACL table is unaffected
                    // until the swap below.
                    s.executeUpdate (updateStringForSevenBit);
                }
                else
                    printStream.println ("Upgrade: Didn't do the 'history' change to ACL for mode");

                printStream.println ("Upgrade: Successfully created the new copy of the ACL table.");

                // Only the Propdesc update runs inside this transaction. The CREATE, INSERT and
                // UPDATE work on the temporary tables ran earlier in auto-commit mode, so a
                // rollback here does not undo it. The temporary tables are left in place for the
                // drops at the start of the next attempt.
                try
                {
                    // Begin transaction.
                    c.setAutoCommit (false);

                    // Mark the "space" Object property as readonly.
                    s.executeUpdate("UPDATE Propdesc_table SET readonly = 1 WHERE name = 'spaceName' AND className = 'Space'");

                    printStream.println ("Upgrade: Successfully updated Object.space property.");

                    // Make the update permanent.
                    c.commit();

                    // End transaction.
                    c.setAutoCommit (true);
                }
                catch (java.sql.SQLException sqle)
                {
                    // Undo the operation.
                    c.rollback();

                    // End transaction.
                    c.setAutoCommit (true);

                    // Throw the exception.
                    throw new com.cymelia.docushare.db.DatabaseException (
                    1510,
                        "Upgrade: Failed to update because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());
                }

            // ////////////////////////////////////////////////////////////
            // Finished making changes.  Make the changes live.
            // ////////////////////////////////////////////////////////////

            // Rename each original table out of the way, rename the new
            // copy into its place, then drop the original.
            try {
                // The swap is done one table at a time. Linkdesc is renamed away, its new copy is
                // renamed in and the old one is dropped before ACL is touched. Each failure
                // message below describes the state the tables are in at that point, so keep the
                // messages in step with this order if the order changes.
                renameDatabase (s, "Linkdesc_table", "Linkdesc_table_to_be_dropped", printStream, b.getProviderName());
            }
            catch (java.sql.SQLException sqle) {
                printStream.println ("Upgrade: Failed to rename Linkdesc_table to Linkdesc_table_to_be_dropped.  Leaving them both in place");
                printStream.println ("Upgrade: To complete this step and restore consistency, it will be necessary to rename Linkdesc_table to something else, then rename Linkdesc_table_temp to Linkdesc_table, then drop the something else table.");
                printStream.println ("Upgrade: In addition, it will be necessary to rename ACL_table to something else, then rename ACL_table_temp to ACL_table, then drop the something else table.");
                sqle.printStackTrace();
                throw new com.cymelia.docushare.db.DatabaseException (
                    1510,
                        "Upgrade: Failed to rename Linkdesc_table to Linkdesc_table_to_be_dropped because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());

            }

            try {
                // At this point the original Linkdesc data exists only as
                // Linkdesc_table_to_be_dropped. If this rename fails, no table is named
                // Linkdesc_table until it is fixed by hand.
                renameDatabase (s, "Linkdesc_table_temp", "Linkdesc_table", printStream, b.getProviderName());
            }
            catch (java.sql.SQLException sqle) {
                printStream.println ("Upgrade: Failed to rename the new Linkdesc_table_temp to Linkdesc_table.  Leaving them both in place.  The table named Linkdesc_table_temp is your good Linkdesc table");
                printStream.println ("Upgrade: To complete this step and restore consistency, it will be necessary to rename Linkdesc_table_temp to Linkdesc_table, then drop Linkdesc_table_to_be_dropped.");
                printStream.println ("Upgrade: In addition, it will be necessary to rename ACL_table to something else, then rename ACL_table_temp to ACL_table, then drop the something else table.");
                sqle.printStackTrace();
                throw new com.cymelia.docushare.db.DatabaseException (
                    1510,
                        "Upgrade: Failed to rename Linkdesc_table_temp to Linkdesc_table because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());

            }

            try {
                // The old table is dropped only after the new copy holds the live name, so the
                // original data is never lost before its replacement is in place.
                s.executeUpdate ("DROP TABLE Linkdesc_table_to_be_dropped");
            }
            catch (java.sql.SQLException sqle) {
                printStream.println ("Upgrade: Failed to drop table Linkdesc_table_to_be_dropped.  It is not needed anymore");
                printStream.println ("Upgrade: To complete this step and restore consistency, it will be necessary to rename Linkdesc_table to something else, then rename Linkdesc_table_temp to Linkdesc_table, then drop the something else table.");
                sqle.printStackTrace();
                throw new com.cymelia.docushare.db.DatabaseException (
                    1510,
                        "Upgrade: Failed to drop table Linkdesc_table_to_be_dropped because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());

            }

            try {
                // The ACL swap follows the same rename-away, rename-in, drop sequence as Linkdesc.
                // If it fails, Linkdesc is already at the new structure while ACL is not.
                renameDatabase (s, "ACL_table", "ACL_table_to_be_dropped", printStream, b.getProviderName());
            }
            catch (java.sql.SQLException sqle) {
                printStream.println ("Upgrade: Failed to rename ACL_table to ACL_table_to_be_dropped.  Leaving them both in place");
                printStream.println ("Upgrade: To complete this step and restore consistency, it will be necessary to rename ACL_table to something else, then rename ACL_table_temp to ACL_table, then drop the something else table.");
                sqle.printStackTrace();
                throw new com.cymelia.docushare.db.DatabaseException (
                    1510,
                        "Upgrade: Failed to rename ACL_table to ACL_table_to_be_dropped because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());

            }

            try {
                // As with Linkdesc, between the two renames no table carries the live ACL name.
                renameDatabase (s, "ACL_table_temp", "ACL_table", printStream, b.getProviderName());
            }
            catch (java.sql.SQLException sqle) {
                printStream.println ("Upgrade: Failed to rename the new ACL_table_temp to ACL_table.  Leaving them both in place.  The table named ACL_table_temp is your good ACL_table");
                printStream.println ("Upgrade: To complete this step and restore consistency, it will be necessary to rename ACL_table_temp to ACL_table, then drop ACL_table_to_be_dropped.");
                sqle.printStackTrace();
                throw new com.cymelia.docushare.db.DatabaseException (
                    1510,
                        "Upgrade: Failed to rename ACL_table_temp to ACL_table because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());

            }

            try {
                s.executeUpdate ("DROP TABLE ACL_table_to_be_dropped");
            }
            catch (java.sql.SQLException sqle) {
                // By now both tables are at the new structure. A failure here still aborts the
                // step, so the version row below is not updated.
                printStream.println ("Upgrade: Failed to drop table ACL_table_to_be_dropped.  It is not needed anymore");
                sqle.printStackTrace();
                throw new com.cymelia.docushare.db.DatabaseException (
                    1510,
                        "Upgrade: Failed to drop table ACL_table_to_be_dropped because of this exception: "
                          + sqle.getClass().getName()
                          + " with this message: "
                          + sqle.getMessage());

            }

            // The version row is written only after both table swaps and drops have succeeded, and
            // outside any transaction. If any earlier step throws, the stored version stays below
            // 7581, so the next run repeats the whole step from the start.
            s.executeUpdate("UPDATE NextID_table SET next_handle = 7581 WHERE class_name = 'db version'");

            printStream.println ("Upgrade: Completed step 7581");
        }
        catch (java.sql.SQLException d) {
            // Both catch blocks wrap whatever was thrown into a DatabaseException with code 1510,
            // keeping the original as its cause. Callers see only one exception type.
            printStream.println ("Upgrade: Failed step 7581 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
            d.printStackTrace();
            throw new com.cymelia.docushare.db.DatabaseException (
                1510,
                "Upgrade: Failed step 7581", d );
        }
        catch (Exception e) {
            printStream.println ("Upgrade: Failed step 7581 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
             e.printStackTrace();
            throw new com.cymelia.docushare.db.DatabaseException (
                1510,
                "Upgrade: Failed step 7581", e );
        }

    }

    /**
     * This method upgrades the database structure to the 7582 level.
     * It changes autoInheritPermissions for the document links.
     *
     * If this method is called when the database is already at the 7582
     * level, then it is a no-op.
     *
     * @param   db
     *          the database to upgrade
     * @param   databaseType
     *          The type of the database.
     * @param   versionNumber
     *          the current version level of the database.
     * @param   printStream
     *          the stream to which messages will be printed.
     *          This will be System.out if this argument is null.
     *
     * @exception   DatabaseException
     *              if the upgrade of the database cannot be completed.
     */
    private static void upgradeTo7582 (
        DatabaseJDBC db,
        int databaseType,
        int versionNumber,
        java.io.PrintStream printStream)
        throws com.cymelia.docushare.db.DatabaseException {
        if (printStream == null)
            printStream = System.out;

        // This guard makes a repeated call harmless. Any version at or above 7582 returns before
        // the database is touched.
        if (versionNumber >= 7582) {
            printStream.println ("Upgrade: This database already was at the '7582' level");
            return;
        }

        printStream.println ("Upgrade: About to upgrade the database to the '7582' level on "
                             + new java.util.Date().toString());


        printStream.println ("Upgrade: Modifying the autoInheritPermissions for document links");

        java.sql.Connection c = null;
        java.sql.Statement s = null;
        JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;

        try {
            c = db.getRealConnection();
            s  = c.createStatement();

            // Get server properties.
            b = (JDBCPropertyBean) db.getConfig ("123");

            // The link updates and the version bump share one transaction. Either both are
            // committed or both are rolled back, so the stored version never claims 7582 without
            // the new autoInheritPermissions values.
            try {
                // Begin transaction.
                c.setAutoCommit (false);

                // The two name groups receive different values, 49 and 48. A link name in neither
                // list keeps its current value.
                s.executeUpdate(
                    "UPDATE Linkdesc_table "
                    + "SET autoInheritPermissions = 49 "
                    + "WHERE name IN ( "
                    + "'version', "
                    + "'draftVersion', "
                    + "'rendition' "
                    + ")");
                s.executeUpdate(
                    "UPDATE Linkdesc_table "
                    + "SET autoInheritPermissions = 48 "
                    + "WHERE name IN ( "
                    + "'preferredVersion', "
                    + "'preferredRendition', "
                    + "'originalRendition' "
                    + ")");
                printStream.println("Upgrade: Successfully updated link definitions.");

                // Update the version number to 7582.
                s.executeUpdate("UPDATE NextID_table SET next_handle = 7582 WHERE class_name = 'db version'");

                // Make the update permanent.
                c.commit();

                // End transaction.
                c.setAutoCommit (true);
            }
            catch (java.sql.SQLException sqle)
            {
                // Undo the operation.
                c.rollback();

                // End transaction.
                c.setAutoCommit (true);

                // Throw the exception.
                throw new com.cymelia.docushare.db.DatabaseException (
                1510,
                    "Upgrade: Failed to update because of this exception: "
                      + sqle.getClass().getName()
                      + " with this message: "
                      + sqle.getMessage());
            }

            // We're done.
            printStream.println ("Upgrade: Completed step 7582");

        } // parent try
        catch (java.sql.SQLException d) {
            printStream.println ("Upgrade: Failed step 7582 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
            d.printStackTrace();
            throw new com.cymelia.docushare.db.DatabaseException (
                1510,
                "Upgrade: Failed step 7582", d);
        }
        catch (Exception e) {
            printStream.println ("Upgrade: Failed step 7582 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new com.cymelia.docushare.db.DatabaseException (
                1510,
                "Upgrade: Failed step 7582", e);
        }
    }
}
