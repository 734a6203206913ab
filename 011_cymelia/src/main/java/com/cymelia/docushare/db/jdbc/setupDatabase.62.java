package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class setupDatabase
{

	/**
	 * Add constraints on the table.
	 *
	 * @param s  The database statement for running the constraint updates.
	 */
    private static void addDSObjectConstraint(
        Statement s,
        JDBCPropertyBean p,
        PrintStream printStream,
        int atDbVersion)
    {
        // only added at version 6054 or later
        if (atDbVersion < 6054) {
            return;
        }
        String constraint = null;
        // At 7613 or later the constraint text is built from the property bean; earlier versions
        // use the provider-specific text from sqlConstants, which may return null to mean no
        // constraint is needed.
        if (atDbVersion < 7613) {
            constraint = sqlConstants.addDSObjectConstraint(p.getProviderName());
        } else {
            constraint = "ALTER TABLE DSObject_table " + p.getAlterAddConstraint("dsobject_table");
        }
        if (constraint == null) {
            // no need for this...
            return;
        }
        printStream.println("About to add this constraint: '" + constraint + "'");
        try {
            s.executeUpdate(constraint);
            printStream.println("Upgrader: added constraint '" + constraint + "'");
        } catch (SQLException sqle) {
            // Not fatal: report it and carry on without the constraint.
            printStream.println(
                "Upgrader: warning: Failed to add this constraint, but proceeding anyway: '"
                    + constraint
                    + "'"
                    + ", because of this exception: "
                    + sqle.getClass().getName()
                    + " with this message: "
                    + sqle.getMessage());
        }
        return;
    }

	/**
	 * Drop the constraint on the DSObject table.
	 *
	 * @param s The database statement.
	 */
    private static void dropDSObjectConstraint(
        Statement s,
        JDBCPropertyBean p,
        PrintStream printStream,
        int startDbVersion)
    {
        // only dropped if the starting version was after 6054
        if (startDbVersion <= 6054) {
            return;
        }
        String constraint = null;
        // Which constraint text is dropped depends on the starting version, not the target
        // version, so the statement matches what was created at that older version.
        if (startDbVersion < 7613) {
            constraint = sqlConstants.dropDSObjectConstraint(p.getProviderName());
        } else {
            constraint =
                "ALTER TABLE DSObject_table " + p.getAlterDropConstraint("dsobject_table");
        }
        if (constraint == null) {
            // no need for this...
            return;
        }
        printStream.println("Upgrader: About to drop constraint '" + constraint + "'");
        printStream.println("Upgrader: NOTE: 'does not exist' errors are ok, not a problem");
        try {
            s.executeUpdate(constraint);
            printStream.println("Upgrader: dropped constraint '" + constraint + "'");
        } catch (SQLException sqle) {
            // not fatal, because we wanted it gone anyway.
            printStream.println(
                "Upgrader: warning: Failed to drop this constraint, but proceeding anyway: '"
                    + constraint
                    + "'");
            printStream.println(
                "Upgrader: this was the exception (OK TO IGNORE IF something like 'does not exist'): "
                    + sqle.getClass().getName()
                    + " with this message: "
                    + sqle.getMessage());
        }
        return;
    }

	/**
	 * Create the special full text indexes, from version 7075 on, for SQLServer and MSDE only.
	 * Failures are reported and skipped.
	 */
    private static void addSpecialFullTextIndexes(
        Statement s,
        String providerName,
        PrintStream printStream,
        int atDbVersion)
    {
        if (atDbVersion < 7075) {
            return;
        }
        // The null check comes before the provider check, so providerName must be non-null here or
        // the equals calls below would throw.
        String indexText[] = sqlConstants.createSpecialFullTextIndexes(providerName);
        if (indexText == null) {
            return;
        }
        // only relevant in MSSQL.
        if (!providerName.equals("SQLServer") && !providerName.equals("MSDE")) {
            return;
        }
        printStream.println("Upgrader: About to create " + indexText.length + " special full text indexes.");
        for (int i = 0; i < indexText.length; i++) {
            try {
                s.executeUpdate(indexText[i]);
                printStream.println("Upgrader: added index '" + indexText[i] + "'");
            } catch (SQLException sqle) {
                printStream.println(
                    "Upgrader: warning: Failed to create this index, but proceeding anyway: '"
                        + indexText[i]
                        + "'");
            }
        }
    }

	/**
	 * Drop the special full text indexes, when starting from version 7060 or later,
	 * for SQLServer and MSDE only. Failures are reported and skipped.
	 */
    private static void dropSpecialFullTextIndexes(
        Statement s,
        String providerName,
        PrintStream printStream,
        int startDbVersion)
    {
        // Dropping starts at 7060 while adding starts at 7075, so starting versions from 7060 to
        // 7074 drop indexes that this class would not add at those versions.
        if (startDbVersion < 7060) {
            return;
        }
        String dropText[] = sqlConstants.dropSpecialFullTextIndexes(providerName);
        if (dropText == null) {
            return;
        }
        // only relevant in MSSQL.
        if (!providerName.equals("SQLServer") && !providerName.equals("MSDE")) {
            return;
        }
        printStream.println("Upgrader: About to drop " + dropText.length + " special full text indexes.");
        printStream.println("Upgrader: NOTE: 'index does not exist' errors are ok, not a problem");
        for (int i = 0; i < dropText.length; i++) {
            try {
                s.executeUpdate(dropText[i]);
                printStream.println("Upgrader: dropped index '" + dropText[i] + "'");
            } catch (SQLException sqle) {
                printStream.println(
                    "Upgrader: warning: Failed to drop this index, but proceeding anyway: '"
                        + dropText[i]
                        + "'");
                printStream.println(
                    "Upgrader: this was the exception (OK TO IGNORE IF something like 'index does not exist'): "
                        + sqle.getClass().getName()
                        + " with this message: "
                        + sqle.getMessage());
            }
        }
    }

	/**
	 * Create all indexes.
	 *
	 * @param s The database statement.
	 */
    private static void addAllIndexes(
        Statement s,
        JDBCPropertyBean p,
        PrintStream printStream,
        int atDbVersion)
    {
        String indexes[] = null;
        // Below version 7613 the index SQL comes from sqlConstants keyed by provider and version;
        // from 7613 on it comes from the property bean, so the cutover version must match the one
        // used by dropAllIndexes.
        if (atDbVersion < 7613) {
            indexes = sqlConstants.createIndexSQL(p.getProviderName(), atDbVersion);
        } else {
            indexes = p.getCreateIndexText();
        }
        String appendThis = "";
        // The TABLESPACE suffix applies only to Oracle and only when the index tablespace is
        // non-null and non-empty; for example tablespace "IDX" turns "CREATE INDEX a ON t(x)" into
        // "CREATE INDEX a ON t(x) TABLESPACE IDX".
        if (p.getProviderName().equals("Oracle")
            && p.getIndexTablespace() != null
            && p.getIndexTablespace().length() > 0) {
            appendThis = " TABLESPACE " + p.getIndexTablespace();
        }
        printStream.println("Upgrade: About to add " + indexes.length + " indexes.  Patience...");
        for (int j = 0; j < indexes.length; j++) {
            String addThis = indexes[j];
            // Statements ending in "ctxsys.context" get no tablespace clause appended; every other
            // statement gets the Oracle TABLESPACE suffix when one is configured, otherwise
            // nothing, since appendThis stays empty.
            if (!addThis.endsWith("ctxsys.context")) {
                addThis += appendThis;
            }
            try {
                printStream.println((j + 1) + ".) About to add this index: '" + addThis + "'");
                s.executeUpdate(addThis);
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to create this index: " + addThis);
                printStream.println(
                    "Upgrade: Failed because of this exception: "
                        + sqle.getClass().getName()
                        + " with this message: "
                        + sqle.getMessage());
                printStream.println(
                    "Upgrade: Continuing with indexes.  You should contact your DBA about this missing index.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void addConditionalIndexes(
        Statement s,
        JDBCPropertyBean p,
        PrintStream printStream,
        int atDbVersion)
    {
        String indexes[] = null;
        // Conditional index text always comes from the property bean, whatever the version;
        // atDbVersion is not used in this method.
        indexes = p.getConditionalCreateIndexText();
        String appendThis = "";
        if (p.getProviderName().equals("Oracle")
            && p.getIndexTablespace() != null
            && p.getIndexTablespace().length() > 0) {
            appendThis = " TABLESPACE " + p.getIndexTablespace();
        }
        printStream.println(
            "Upgrade: About to add " + indexes.length + " conditional indexes.  Patience...");
        for (int j = 0; j < indexes.length; j++) {
            String addThis = indexes[j];
            if (!addThis.endsWith("ctxsys.context")) {
                addThis += appendThis;
            }
            try {
                printStream.println((j + 1) + ".) About to add this index: '" + addThis + "'");
                s.executeUpdate(addThis);
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to create this index: " + addThis);
                printStream.println(
                    "Upgrade: Failed because of this exception: "
                        + sqle.getClass().getName()
                        + " with this message: "
                        + sqle.getMessage());
                printStream.println(
                    "Upgrade: Continuing with indexes.  You should contact your DBA about this missing index.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void addDralaIndexes(
        Statement s,
        JDBCPropertyBean p,
        PrintStream printStream,
        int atDbVersion)
    {
        String indexes[] = null;
        // Drala index text always comes from the property bean, whatever the version; atDbVersion
        // is not used in this method.
        indexes = p.getDralaCreateIndexText();
        String appendThis = "";
        if (p.getProviderName().equals("Oracle")
            && p.getIndexTablespace() != null
            && p.getIndexTablespace().length() > 0) {
            appendThis = " TABLESPACE " + p.getIndexTablespace();
        }
        printStream.println("Upgrade: About to add " + indexes.length + " drala indexes.  Patience...");
        for (int j = 0; j < indexes.length; j++) {
            String addThis = indexes[j];
            if (!addThis.endsWith("ctxsys.context")) {
                addThis += appendThis;
            }
            try {
                printStream.println((j + 1) + ".) About to add this index: '" + addThis + "'");
                s.executeUpdate(addThis);
            } catch (SQLException sqle) {
                printStream.println("Upgrade: Failed to create this index: " + addThis);
                printStream.println(
                    "Upgrade: Failed because of this exception: "
                        + sqle.getClass().getName()
                        + " with this message: "
                        + sqle.getMessage());
                printStream.println(
                    "Upgrade: Continuing with indexes.  You should contact your DBA about this missing index.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
	* Re-adds indexes for the version to the DSObject table.
	*
	* @param s The database statement.
	 */
    private static void addJustDSObject_tableIndexes(
        Statement s,
        String providerName,
        PrintStream printStream,
        int atDbVersion)
    {
        printStream.println("Upgrader: about to re-add indexes");
        // re-add these indexes
        String indexes[] = sqlConstants.createDSObjectIndexSQL(providerName, atDbVersion);
        for (int j = 0; j < indexes.length; j++) {
            try {
                printStream.println("Upgrade: About to add this index '" + indexes[j] + "'");
                s.executeUpdate(indexes[j]);
            } catch (Exception e) {
                printStream.println(
                    "Upgrader: warning: Failed to add this new index, but proceeding anyway: '"
                        + indexes[j]
                        + "'");
                printStream.println(
                    "Upgrader: reason for failure was this exception: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
            }
        }
        printStream.println("Upgrade: Re-added indexes.");
    }

	/**
	 * Drops the pre-4.0 indexes.
	 *
	 * @param s The database statement.
	 */
    private static void dropAll31Indexes(Statement s, String providerName, PrintStream printStream)
    {
        printStream.println("Upgrader: about to drop pre-4.0 indexes");
        printStream.println("Upgrader: NOTE: 'index does not exist' errors are ok, not a problem");
        String indexes[];
        // SQLServer needs to prefix indexes with tablename.
        if (providerName.equals("SQLServer") || providerName.equals("MSDE")) {
            indexes =
                new String[] {
                     "DROP INDEX DSObject_table.LookupUser_index",
                     "DROP INDEX DSObject_table.isRootElement_index",
                     "DROP INDEX ACL_table.ACL_index_covered",
                     "DROP INDEX ACL_table.ACL_user_group_index",
                     "DROP INDEX Link_table.Link_index",
                     "DROP INDEX Link_table.Link_breadcrumb_index",
                     "DROP INDEX Link_table.Linktype_index",
                     "DROP INDEX DSObject_table.Webdav_index" };
        } else {
            // This list has one more entry than the SQLServer list: Stats_index is dropped only
            // for providers other than SQLServer and MSDE.
            indexes =
                new String[] {
                     "DROP INDEX LookupUser_index",
                     "DROP INDEX isRootElement_index",
                     "DROP INDEX ACL_index_covered",
                     "DROP INDEX ACL_user_group_index",
                     "DROP INDEX Link_index",
                     "DROP INDEX Link_breadcrumb_index",
                     "DROP INDEX Linktype_index",
                     "DROP INDEX Stats_index",
                     "DROP INDEX Webdav_index" };
        }
        // now let's drop those indexes.
        for (int j = 0; j < indexes.length; j++) {
            try {
                s.executeUpdate(indexes[j]);
                printStream.println("Upgrader: dropped index '" + indexes[j] + "'");
            } catch (Exception e) {
                // not fatal; report it and keep going.
                printStream.println(
                    "Upgrader: warning: Failed to drop this index, but proceeding anyway: '" + indexes[j] + "'");
                printStream.println(
                    "Upgrader: this was the exception (may not really be a problem): "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
            }
        }
        printStream.println("Upgrade: Dropped indexes.");
    }

	/**
	 * Drop all indexes on the tables.
	 *
	 * @param s The database statement.
	 * @param p Database properties of the database.
	 */
    private static void dropAllIndexes(
        Statement s,
        JDBCPropertyBean p,
        PrintStream printStream,
        int startDbVersion)
    {
        printStream.println("Upgrader: about to drop existing indexes");
        printStream.println("Upgrader: NOTE: 'index does not exist' errors are ok, not a problem");
        String indexes[] = null;
        // The same 7613 cutover as in addAllIndexes decides whether the drop list comes from
        // sqlConstants or from the property bean, based on the version being upgraded from.
        if (startDbVersion < 7613) {
            indexes = sqlConstants.dropIndexSQL(p.getProviderName(), startDbVersion);
        } else {
            indexes = p.getDropIndexText();
        }
        for (int j = 0; j < indexes.length; j++) {
            try {
                s.executeUpdate(indexes[j]);
                printStream.println("Upgrader: dropped index '" + indexes[j] + "'");
            } catch (Exception e) {
                // not fatal; report it and keep going.
                printStream.println(
                    "Upgrader: warning: Failed to drop this index, but proceeding anyway: '" + indexes[j] + "'");
                printStream.println(
                    "Upgrader: this was the exception (OK TO IGNORE IF something like 'index does not exist'): "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
            }
        }
        printStream.println("Upgrade: Dropped indexes.");
    }

    private static void dropConditionalIndexes(
        Statement s,
        JDBCPropertyBean p,
        PrintStream printStream,
        int startDbVersion)
    {
        printStream.println("Upgrader: about to drop existing conditional indexes");
        printStream.println("Upgrader: NOTE: 'index does not exist' errors are ok, not a problem");
        // Conditional drops always come from the property bean, whatever the starting version.
        String indexes[] = p.getConditionalDropIndexText();
        for (int j = 0; j < indexes.length; j++) {
            try {
                printStream
                    .println("Upgrader: about to drop index '" + indexes[j] + "'");
                s.executeUpdate(indexes[j]);
                printStream.println("Upgrader: dropped index '" + indexes[j] + "'");
            } catch (Exception e) {
                // not fatal; report it and keep going.
                printStream.println(
                    "Upgrader: warning: Failed to drop this index, but proceeding anyway: '" + indexes[j] + "'");
                printStream.println(
                    "Upgrader: this was the exception (OK TO IGNORE IF something like 'index does not exist'): "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
            }
        }
        printStream.println("Upgrade: Dropped indexes.");
    }

    private static void dropDralaIndexes(
        Statement s,
        JDBCPropertyBean p,
        PrintStream printStream,
        int startDbVersion)
    {
        printStream.println("Upgrader: about to drop existing drala indexes");
        printStream.println("Upgrader: NOTE: 'index does not exist' errors are ok, not a problem");
        // Drala drops always come from the property bean, whatever the starting version.
        String indexes[] = p.getDralaDropIndexText();
        for (int j = 0; j < indexes.length; j++) {
            try {
                printStream
                    .println("Upgrader: about to drop index '" + indexes[j] + "'");
                s.executeUpdate(indexes[j]);
                printStream.println("Upgrader: dropped index '" + indexes[j] + "'");
            } catch (Exception e) {
                // not fatal; report it and keep going.
                printStream.println(
                    "Upgrader: warning: Failed to drop this index, but proceeding anyway: '" + indexes[j] + "'");
                printStream.println(
                    "Upgrader: this was the exception (OK TO IGNORE IF something like 'index does not exist'): "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
            }
        }
        printStream.println("Upgrade: Dropped indexes.");
    }

	/**
	 * Drop all indexes on the DSObject table.
	 *
	 * @param s The database statement.
	 * @param p Database properties of the database.
	 */
    private static void dropJustDSObject_tableIndexes(
        Statement s,
        JDBCPropertyBean p,
        PrintStream printStream,
        int startDbVersion)
    {
        printStream.println("Upgrader: about to drop existing DSObject table indexes");
        printStream.println("'index does not exist' errors are ok, not a problem");
        String indexes[] = null;
        // Below 7613 the DSObject index drops come from sqlConstants; from then on the property
        // bean gives the drops for "DSObject_table" only.
        if (startDbVersion < 7613) {
            indexes = sqlConstants.dropDSObjectIndexSQL(p.getProviderName(), startDbVersion);
        } else {
            indexes = p.getDropIndexTextForTable("DSObject_table");
        }
        for (int j = 0; j < indexes.length; j++) {
            try {
                s.executeUpdate(indexes[j]);
                printStream.println("Upgrader: dropped index '" + indexes[j] + "'");
            } catch (Exception e) {
                // not fatal; report it and keep going.
                printStream.println(
                    "Upgrader: warning: Failed to drop this index, but proceeding anyway: '" + indexes[j] + "'");
                printStream.println(
                    "Upgrader: this was the exception (may not really be a problem): "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
            }
        }
        printStream.println("Upgrade: Dropped indexes.");
    }

/**
    * For PostgreSQL only: drops all known indexes, then tries to drop a set of
    * primary key constraints on DSObject_table. Every failure is reported and ignored.
    * Writes to System.out when no print stream is given.
    */
    private static void dropAllKnownIndexesForPG(
        DatabaseJDBC db,
        PrintStream printStream,
        int startDbVersion)
    {
        // A null print stream falls back to System.out so every message below still has somewhere
        // to go.
        if (printStream == null) {
            printStream = System.out;
        }
        JDBCPropertyBean p = null;
        try {
            // The configuration is fetched under the key "123"; any failure here, including a
            // non-JBCPropertyBean result or a null provider name, is reported and the whole method
            // returns without touching the database.
            p = (JDBCPropertyBean) db.getConfig("123");
            if (p.getProviderName().equals("postgresql") == false) {
                // Don't do this for other providers.
                return;
            }
        } catch (Exception e) {
            printStream.println(
                "Caught this exception trying to find out what the provider is.  I'm in real trouble: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            return;
        }

        Connection c = null;
        Statement s = null;
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            // Auto-commit is switched on so each DROP below takes effect by itself; a failed
            // statement then does not undo the drops that already succeeded.
            c.setAutoCommit(true);
            // Indexes are dropped before the primary key constraints; each constraint drop below
            // is tried separately, so a missing constraint does not stop the next one from being
            // tried.
            dropAllIndexes(s, p, printStream, startDbVersion);
            try {
                // The log text says DROP INDEX but the statement run is ALTER TABLE ... DROP
                // CONSTRAINT; a failure is expected when the constraint is absent and is reported
                // as not an error.
                s.executeUpdate("ALTER TABLE DSObject_table DROP CONSTRAINT DSObject_table_pkey");
            } catch (Exception e) {
                printStream.println(
                    "Failed to do this: 'DROP INDEX DSObject_table_pkey' because of this exception: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage()
                        + ". THIS IS NOT AN ERROR.");
            }
            try {
                s.executeUpdate("ALTER TABLE DSObject_table DROP CONSTRAINT DSObject_table_temp_pkey");
            } catch (Exception e) {
                printStream.println(
                    "Failed to do this: 'DROP INDEX DSObject_table_temp_pkey' because of this exception: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage()
                        + ". THIS IS NOT AN ERROR.");
            }
            try {
                s.executeUpdate("ALTER TABLE DSObject_table DROP CONSTRAINT CE_table_pkey");
            } catch (Exception e) {
                printStream.println(
                    "Failed to do this: 'DROP INDEX CE_table_pkey' because of this exception: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage()
                        + ". THIS IS NOT AN ERROR.");
            }
            try {
                s.executeUpdate("ALTER TABLE DSObject_table DROP CONSTRAINT CE_table_temp_pkey");
            } catch (Exception e) {
                printStream.println(
                    "Failed to do this: 'DROP INDEX CE_table_temp_pkey' because of this exception: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage()
                        + ". THIS IS NOT AN ERROR.");
            }
            try {
                s.executeUpdate("ALTER TABLE DSObject_table DROP CONSTRAINT isDeleted_table_pkey");
            } catch (Exception e) {
                printStream.println(
                    "Failed to do this: 'DROP INDEX isDeleted_table_pkey' because of this exception: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage()
                        + ". THIS IS NOT AN ERROR.");
            }
            try {
                s.executeUpdate("ALTER TABLE DSObject_table DROP CONSTRAINT isDeleted_table_temp_pkey");
            } catch (Exception e) {
                printStream.println(
                    "Failed to do this: 'DROP INDEX isDeleted_table_temp_pkey' because of this exception: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage()
                        + ". THIS IS NOT AN ERROR.");
            }
        } catch (Exception e) {
            // not fatal; the failure is only reported.
            printStream.println(
                "Failed to drop the postgres buggy indexes because of this exception: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage()
                    + ". THIS IS NOT AN ERROR.");
        }
    }

    // Lists the names of the NORMAL indexes on the given table.
    // Only Oracle is queried; other providers get an empty list.
    private static List<String> getNonStandardIndexes(
        Statement s,
        String providerName,
        String tableName,
        PrintStream printStream)
    {
        ArrayList<String> list = new ArrayList<>();
        ResultSet rs = null;
        try {
            // Only Oracle is queried; every other provider returns an empty list, not null.
            if (providerName.equals("Oracle")) {
                // Only indexes of NORMAL type are listed.
                String query = "SELECT index_name, table_owner, tablespace_name FROM user_indexes WHERE table_name = '"
                    + tableName.toUpperCase()
                    + "' AND index_type = 'NORMAL'";
                printStream.println(
                    "Upgrade: running this query to check for non-standard indexes: " + query);
                rs = s.executeQuery(query);
                while (rs.next()) {
                    String index_name = rs.getString("index_name");
                    String table_owner = rs.getString("table_owner");
                    String tablespace_name = rs.getString("tablespace_name");
                    // Only the index name is kept in the list; the owner and tablespace are only
                    // printed.
                    list.add(index_name);
                    printStream.println(
                        "Upgrade: Found non-standard index "
                            + index_name
                            + " on "
                            + tableName
                            + " owned by "
                            + table_owner
                            + " in tablespace "
                            + tablespace_name);
                }
            }
        } catch (SQLException sqle) {
            printStream.println(
                "Upgrade: Failed to get non-standard indexes because of this exception: "
                    + sqle.getClass().getName()
                    + " with this message: "
                    + sqle.getMessage());
        } finally {
            // The result set is closed whether or not the query succeeded; a failure to close is
            // ignored.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqle) {
                    // Forget about this exception - the results are what matter...
                }
            }
        }
        return list;
    }

    // Runs each of the queued index updates in finalIndexUpdates; failures are reported and skipped.
    private static void resetChangedIndexes(
        DatabaseJDBC db,
        PrintStream printStream,
        List<String> finalIndexUpdates)
        throws DatabaseException
    {
        // An empty list returns before any connection is opened; a null list would throw here.
        if (finalIndexUpdates.size() == 0) {
            return;
        }
        Connection c = null;
        Statement s = null;
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            printStream.println("Upgrade: about to apply queued changes to existing indexes");
            printStream.println("Upgrader: NOTE: 'does not exist' errors are ok, not a problem");
            // Updates run in list order, each on its own so one failure does not stop the rest.
            for (String nextUpdate : finalIndexUpdates) {
                try {
                    printStream.println("Upgrade: about to run this: " + nextUpdate);
                    s.executeUpdate(nextUpdate);
                } catch (SQLException sqle) {
                    printStream.println(
                        "Upgrade: Failed to make this change because of this exception: "
                            + sqle.getClass().getName()
                            + " with this message: "
                            + sqle.getMessage());
                    printStream.println("Never mind, just keep going.");
                }
            }
            printStream.println("Upgrade: done applying index changes");
        } catch (Exception e) {
            printStream.println(
                "Upgrade: failed resetIndexes with this exception: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            // Swallowed so that the upgrade goes on.
        } finally {
            // The statement is closed before the connection; if closing the statement throws, the
            // connection close is skipped.
            try {
                if (s != null) {
                    s.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (SQLException sqle) {
                // nothing more to do if closing fails
            }
        }
        return;
    }
}
