package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

public class setupDatabase {



	/**
	 * Rebuilds the index structure and the primary key of the DSObject_table.
	 * @param	printStream		The PrintStream to write status messages along the way.  May be null
	 */
	private static void upgradeTo6054( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {

		// Start with the printStream.
		if ( printStream == null ) {

			// Use system out
			printStream = System.out;
		}

		// Do any work that we should do.
		if ( versionNumber >= 6054 ) {

			// No need to do anything
			printStream.println( "Upgrade: This database already was at the '6054' level" );
			return;
		}

		// We have more work to do.
		printStream.println( "Upgrade: About to upgrade the database to the '6054' level on " + new Date().toString() );

		// Create a place to put some important objects.
		Connection  c = null;
		Statement   s = null;
		JDBCPropertyBean b = null;
		ResultSet  rs = null;

		try {

			// Grab the connection and all important info.
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig("123");
			String providerName = b.getProviderName();
			// Auto-commit is on, so each DDL statement here takes effect on its own. A failure
			// partway leaves the earlier steps applied and the version unchanged.
			c.setAutoCommit ( true );

			// Drop the indexes.
			printStream.println( "Upgrade: Dropping old indexes" );
			// Indexes are dropped before the primary key changes and rebuilt after them, so the
			// new key and indexes are created on the final column layout.
			setupDatabase.dropAllIndexes( s, b, printStream, versionNumber );


			// Remove the old primary key; on SQLServer make handle_id NOT NULL instead.
			if ( providerName.equals( "Oracle" ) ) {
				try {
				// Look up the primary key constraints and drop them.
				rs = s.executeQuery("SELECT constraint_name FROM USER_CONSTRAINTS " +
					"WHERE table_name = 'DSOBJECT_TABLE' " +
					"and constraint_type='P' ");
				// Every primary-key constraint found on DSOBJECT_TABLE is queued, so the batch
				// drops all of them whatever their names.
				while (rs.next()) {
					String constraintName = rs.getString(1);
					printStream.println("Dropping constraint: " + constraintName);
					s.addBatch( "Alter table DSObject_table drop constraint "
							+ constraintName);
				}
				rs.close();
				rs = null;

				// If the query found no constraints, the batch is empty.
				s.executeBatch();
				}
				catch (SQLException sqle) {
				    printStream.println( "Exception dropping constraint: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
					printStream.println( "continuing..." );
					}
			}
			else if ( providerName.equals( "SQLServer" ) ) {
				try {
				// On SQLServer, handle_id must be NOT NULL before it can be part of the new
				// primary key.
				s.executeUpdate( "ALTER TABLE DSObject_table alter column " +
					"handle_id BIGINT NOT NULL" );
				}
				catch (SQLException sqle) {
					printStream.println( "Upgrade: Modify handle_id to be NOT NULL" );
				}
			}
			else if ( providerName.equals( "Postgres" ) ) {
				try {
				printStream.println( "Dropping constraint: DSObject_table_pkey" );
				// If the first drop throws, the second is skipped, because both statements share
				// one try block.
				s.executeUpdate( "Alter table DSObject_table drop constraint DSObject_table_temp_pkey" );
				s.executeUpdate( "Alter table DSObject_table drop constraint DSObject_table_pkey" );
				}
				catch (SQLException sqle) {
        			printStream.println( "Exception dropping constraint: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
					printStream.println( "Might be because it's not there.  Continueing..." );
				}
			}

			// Add the new indexes
			printStream.println( "Upgrade: Adding new indexes" );
			// The target level 6054 is passed rather than versionNumber, so the new index set is
			// the one for this level.
			setupDatabase.addAllIndexes( s, b, printStream, 6054 );

			// Add the new primary key
			printStream.println("Upgrade: Adding Primary Key");
			// The new key is added after the indexes and before the version bump, so a failure
			// here leaves the version below 6054 and the step runs again.
			setupDatabase.addDSObjectConstraint(s, b, printStream, 6054);

			// Update the db version
			s.executeUpdate("UPDATE NextID_table SET next_handle = 6054 WHERE class_name = 'db version'");

			// We've made it
			printStream.println( "Upgrade: Completed step 6054" );

		} catch (Exception d) {

			// Problems
			printStream.println( "Upgrade: Failed step 6054 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			// Any failure, including a ClassCastException from the config cast, is wrapped with
			// code 1510 and the cause is kept.
			throw new DatabaseException( 1510, "Upgrade: Failed step 6054", d );

		} finally {

			// Try to cleanup by closing the statement.
			try {

				// Only if not null
				if ( rs != null ) {

					rs.close();
				}

				// Statement too
				if ( s != null ) {

					s.close();
				}

			} catch ( SQLException e ) {
			}
		}
	}

	/**
	 * Creates the jobTicket Link Description.
	 * @param	printStream		The PrintStream to write status messages along the way.  May be null
	 */
	private static void upgradeTo7054( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {

		// Start with the printStream.
		if ( printStream == null ) {

			// Use system out
			printStream = System.out;
		}

		// Do any work that we should do.
		if ( versionNumber >= 7054 ) {

			// No need to do anything
			printStream.println( "Upgrade: This database already was at the '7054' level" );
			return;
		}

		// We have more work to do.
		printStream.println( "Upgrade: About to upgrade the database to the '7054' level on " + new Date().toString() );

		// Print the message
		printStream.println( "Upgrade: Adding the jobTicket link." );

		// Create a place to put some important objects.
		Connection  c = null;
		Statement   s = null;
		JDBCPropertyBean b = null;
		ResultSet  rs = null;

		try {

			// Grab the connection and all important info.
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig("123");
			Utils.setPropertyBean( b );
			Utils.setProviderName( b.getProviderName() );
			// Auto-commit is off, so the link description insert, the Class_Def_Table update, the
			// string rows and the version bump are committed together by the commit below. If
			// anything throws first, none of them is committed by this method.
			c.setAutoCommit ( false );

			// Get the highest link ID in the db
			int topLink = setupDatabase.getHighestLinkID( s, b.getProviderName() );
			// The new link type takes the next free ID. For example, if the highest link ID is 22,
			// jobTicket gets 23.
			int jobTicketID = topLink + 1;
			String newSourceLinks = null;
			String newDestLinks = null;

			// Get the link types for the documents class
			rs = s.executeQuery( "SELECT sourceLinkTypes, destinationLinkTypes FROM Class_Def_Table WHERE class_name = 'Document'" );
			// Only the last matching row is kept. If no Document row exists, both new lists stay
			// null and are written into the UPDATE as the text 'null'.
			while ( rs.next() ) {

				// Grab the links
				String sourceLinkTypes = rs.getString( "sourceLinkTypes" );
				String destLinkTypes = rs.getString( "destinationLinkTypes" );

				// Fix them
				newSourceLinks = sourceLinkTypes + "," + jobTicketID;
				newDestLinks = destLinkTypes + "," + jobTicketID;
			}

			// Close the resultset
			rs.close();
			rs = null;

			// Now create a bunch of updates.
			ArrayList updateStrings = new ArrayList();

			// The first is to insert the new link type
			updateStrings.add( "INSERT INTO Linkdesc_table VALUES( 'jobTicket',         23, 1, 1, 0, 0, 1, '', 1, 15, 0, 1, 0, 0, 2, 4, 0 )" );

			// The second is to now update the Class_Def_Table
			updateStrings.add( "UPDATE Class_Def_Table SET sourceLinkTypes = '" + newSourceLinks +
				"', destinationLinkTypes = '" + newDestLinks + "' WHERE class_name = 'Document'" );

			// Then we need to handle the string table.  Careful on MSDE and SQLServer
			if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {

				// Add the strings with N
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'jobTicket', N'jobTicket' )" );
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'jobTicket', N'Job Ticket For' )" );
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'jobTicket', N'Job Tickets' )" );
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'jobTicket', N'The Document which holds a job ticket' )" );
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'jobTicket', N'The Document which is a job ticket for another Document' )" );

			} else {

				// Add them without it.
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'jobTicket', 'jobTicket' )" );
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'jobTicket', 'Job Ticket For' )" );
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'jobTicket', 'Job Tickets' )" );
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'jobTicket', 'The Document which holds a job ticket' )" );
				updateStrings.add( "INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'jobTicket', 'The Document which is a job ticket for another Document' )" );
			}

			// Execute the statements
			for ( int i = 0; i < updateStrings.size(); i++ ) {

				// Add 'em
				s.addBatch( (String)updateStrings.get(i) );
			}

			// Run the batch
			s.executeBatch();

			// Now update it's ID so that the next upgrade works correctly.
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 7054 WHERE class_name = 'db version'" );

			// Now, commit these changes.
			c.commit();
			// Auto-commit is switched back on only on success. The connection is closed in the
			// finally block either way.
			c.setAutoCommit( true );

			// We've made it
			printStream.println( "Upgrade: Completed step 7054" );

		} catch (Exception d) {

			// Problems
			printStream.println( "Upgrade: Failed step 7054 because of this exception: "
				+ d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510,
				"Upgrade: Failed step 7054", d );

		} finally {

			// Try to cleanup by closing the statement.
			if ( rs != null ) {

				// Only if not null
				try {
				rs.close();
				} catch ( SQLException sqle ) {}
			}

			// Statement too
			if ( s != null ) {
				try {
				s.close();
				} catch ( SQLException sqle ) {}
			}

			// Cleanup the connection
			if ( c != null ) {
				try {
				c.close();
				} catch ( SQLException sqle ) {}
			}
		}
	}

	/**
	 * Adds the alwaysWellFormedXML column to the Propdesc_table by rebuilding the table.
	 * @param	printStream		The PrintStream to write status messages along the way.  May be null
	 */
	private static void upgradeTo7055( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException {

		// Start with the printStream.
		if ( printStream == null ) {

			// Use system out
			printStream = System.out;
		}

		// Do any work that we should do.
		if ( versionNumber >= 7055 ) {

			// No need to do anything
			printStream.println( "Upgrade: This database already was at the '7055' level" );
			return;
		}

		// We have more work to do.
		printStream.println( "Upgrade: About to upgrade the database to the '7055' level on " + new Date().toString() );

		// Print the message
		printStream.println( "Upgrade: Adding the XML well-formedness column to the Propdesc_table" );

		// Create a place to put some important objects.
		Connection  c = null;
		Statement   s = null;
		JDBCPropertyBean b = null;
		ResultSet  rs = null;

		try {

			// Grab the connection and all important info.
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig("123");
			c.setAutoCommit ( true );


			// Delete the old temp table if it exists.  It may not but that's ok.
			try {
			    s.executeUpdate( "DROP TABLE Propdesc_table_temp" );
			    s.executeUpdate( "DROP TABLE Propdesc_to_be_dropped" );

			} catch ( SQLException sqle ) {

			    // Just write a message
			    printStream.println( "Upgrade: assured that old temp Propdesc table was not left over from previous attempt" );
			}


			// Build the statement that creates the new Propdesc table
			String createStatement = null;

			// Create the SQL String for this provider.
			if ( b.getProviderName().equals("Oracle")) {

				// Doing Oracle, need to see if there's a data tablespace.
				if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {

					// Use this only
					createStatement =
						"CREATE TABLE Propdesc_table_temp("
						+ " name       VARCHAR( 64 ),"
						+ "type       INTEGER,"
						+ "className  VARCHAR( 64 ),"
						+ "system     INTEGER,"
						+ "readOnly   INTEGER,"
						+ "multiValued INTEGER,"
						+ "required   INTEGER,"
						+ "searchable INTEGER,"
						+ "basic      INTEGER,"
						+ "visible    INTEGER,"
						+ "isExternal INTEGER,"
						+ "isExternalReadonly INTEGER,"
						+ "copyOnChangeClass INTEGER,"
						+ "useDefinedOrder INTEGER,"
						+ "maxSize    INTEGER,"
						+ "defaultValue CLOB,"
						+ "minValue   VARCHAR( 32 ),"
						+ "maxValue   VARCHAR( 32 ),"
						+ "possibleValues CLOB,"
						+ "alwaysWellFormedXML NUMERIC(1)"
						+ ") TABLESPACE " + b.getDataTablespace();

				} else {

					// No data tablespace.
					createStatement  =
					"CREATE TABLE Propdesc_table_temp("
						+ " name       VARCHAR( 64 ),"
						+ "type       INTEGER,"
						+ "className  VARCHAR( 64 ),"
						+ "system     INTEGER,"
						+ "readOnly   INTEGER,"
						+ "multiValued INTEGER,"
						+ "required   INTEGER,"
						+ "searchable INTEGER,"
						+ "basic      INTEGER,"
						+ "visible    INTEGER,"
						+ "isExternal INTEGER,"
						+ "isExternalReadonly INTEGER,"
						+ "copyOnChangeClass INTEGER,"
						+ "useDefinedOrder INTEGER,"
						+ "maxSize    INTEGER,"
						+ "defaultValue CLOB,"
						+ "minValue   VARCHAR( 32 ),"
						+ "maxValue   VARCHAR( 32 ),"
						+ "possibleValues CLOB,"
						+ "alwaysWellFormedXML NUMERIC(1)"
						+ ")";
				}

			} else if ( b.getProviderName().equals("postgresql")) {

				// Doing postgres, so columns with ARRAY of text will be 'text'
				createStatement =
					"CREATE TABLE Propdesc_table_temp("
					+ " name       VARCHAR( 64 ),"
					+ "type       INTEGER,"
					+ "className  VARCHAR( 64 ),"
					+ "system     INTEGER,"
					+ "readOnly   INTEGER,"
					+ "multiValued INTEGER,"
					+ "required   INTEGER,"
					+ "searchable INTEGER,"
					+ "basic      INTEGER,"
					+ "visible    INTEGER,"
					+ "isExternal INTEGER,"
					+ "isExternalReadonly INTEGER,"
					+ "copyOnChangeClass INTEGER,"
					+ "useDefinedOrder INTEGER,"
					+ "maxSize    INTEGER,"
					+ "defaultValue text,"
					+ "minValue   VARCHAR( 32 ),"
					+ "maxValue   VARCHAR( 32 ),"
					+ "possibleValues text,"
					+ "alwaysWellFormedXML NUMERIC(1)"
					+ ")";

			} else if ( b.getProviderName().equals( "DB2" ) ) {

				// Each clause stays empty unless its tablespace is configured and non-empty, so
				// the CREATE statement gets only the clauses that apply.
				String tablespace = "";
				String indexSpace = "";
				String largeTablespace = "";
				if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
					tablespace = " IN " + b.getDataTablespace();
				if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
					indexSpace = " INDEX IN " + b.getIndexTablespace();
				if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
					largeTablespace = " LONG IN " + b.getLargeTablespace();
				createStatement =
					"CREATE TABLE Propdesc_table_temp("
					+ " name       VARCHAR( 64 ),"
					+ "type       INTEGER,"
					+ "className  VARCHAR( 64 ),"
					+ "system     INTEGER,"
					+ "readOnly   INTEGER,"
					+ "multiValued INTEGER,"
					+ "required   INTEGER,"
					+ "searchable INTEGER,"
					+ "basic      INTEGER,"
					+ "visible    INTEGER,"
					+ "isExternal INTEGER,"
					+ "isExternalReadonly INTEGER,"
					+ "copyOnChangeClass INTEGER,"
					+ "useDefinedOrder INTEGER,"
					+ "maxSize    INTEGER,"
					+ "defaultValue CLOB,"
					+ "minValue   VARCHAR( 32 ),"
					+ "maxValue   VARCHAR( 32 ),"
					+ "possibleValues CLOB,"
					+ "alwaysWellFormedXML NUMERIC(1)"
					+ ")" + tablespace + indexSpace + largeTablespace;

			} else {

				// Any other provider, such as SQLServer: columns with ARRAY of text will be 'ntext'
				createStatement =
					"CREATE TABLE Propdesc_table_temp("
					+ " name       VARCHAR( 64 ),"
					+ "type       INTEGER,"
					+ "className  VARCHAR( 64 ),"
					+ "system     INTEGER,"
					+ "readOnly   INTEGER,"
					+ "multiValued INTEGER,"
					+ "required   INTEGER,"
					+ "searchable INTEGER,"
					+ "basic      INTEGER,"
					+ "visible    INTEGER,"
					+ "isExternal INTEGER,"
					+ "isExternalReadonly INTEGER,"
					+ "copyOnChangeClass INTEGER,"
					+ "useDefinedOrder INTEGER,"
					+ "maxSize    INTEGER,"
					+ "defaultValue ntext,"
					+ "minValue   VARCHAR( 32 ),"
					+ "maxValue   VARCHAR( 32 ),"
					+ "possibleValues ntext,"
					+ "alwaysWellFormedXML NUMERIC(1)"
					+ ")";
			}

			// Create this table
			printStream.println( "Upgrade: creating a temporary Propdesc table: " +
				createStatement );
			// Creating the table is fatal on failure, because the copy and the renames that follow
			// depend on it.
			try {
				s.executeUpdate( createStatement );

			} catch ( SQLException sqle ) {

				// Message
				printStream.println( "Upgrade: Failed to create the temporary "
					+ "Propdesc table using this command: " + createStatement );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
					"Upgrade: Failed to create the temporary Propdesc table "
					+ "because of this exception: " + sqle.getClass().getName() + " with "
					+ "this message: " + sqle.getMessage() );
			}

			// Copy the data to the new table
			String copyDataStatement;

			// Copy the existing columns; the new column starts at 0.
			copyDataStatement =
				"INSERT INTO Propdesc_table_temp( name, type, className, "
				+ "system, readOnly, multiValued, required, searchable, "
				+ "basic, visible, isExternal, isExternalReadonly, maxSize, defaultValue, "
				+ "minValue, maxValue, possibleValues, alwaysWellFormedXML ) "
				+ "SELECT name, type, className, system, readOnly, multiValued, required, "
				+ "searchable, basic, visible, isExternal, isExternalReadonly, maxSize, "
				+ "defaultValue, minValue, maxValue, possibleValues, 0 FROM "
				+ "Propdesc_table";

			printStream.println( "Upgrade: populating the temporary Propdesc table: " +
				copyDataStatement );
			// If the copy fails, the temp table is left in place. The DROP at the top of this
			// method removes it on the next attempt.
			try {
				s.executeUpdate( copyDataStatement );

			} catch ( SQLException sqle ) {

				// Message
				printStream.println( "Upgrade: Failed to copy to the temporary "
					+ "Propdesc table using this command: " + copyDataStatement );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
					"Upgrade: Failed to create the temporary Propdesc table "
					+ "because of this exception: " + sqle.getClass().getName() + " with "
					+ "this message: " + sqle.getMessage() );
			}

			// Now swap the tables
			printStream.println( "Upgrade: Successfully populated the temporary Propdesc table."
				+ "  Renaming" );
			try {

				// The old table is renamed aside first, not dropped, so that if the second rename
				// fails the original data still exists under Propdesc_table_to_be_dropped.
				setupDatabase.renameDatabase( s, "Propdesc_table", "Propdesc_table_to_be_dropped",
					printStream, b.getProviderName() );

			} catch ( SQLException sqle ) {

				// If this rename fails, nothing has moved yet, so the original table is still
				// live.
				printStream.println( "Upgrade: Failed to rename Propdesc_table to Propdesc_table_to_be_dropped.  "
					+ "Leaving them both in place" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
					"Upgrade: Failed to rename Propdesc_table to Propdesc_table_to_be_dropped "
					+ "because of this exception: " + sqle.getClass().getName() + " with "
					+ "this message: " + sqle.getMessage() );
			}

			// Rename the temp table to Propdesc_table
			try {

				// The temp table takes the live name only after the old one has moved away, since
				// two tables cannot share a name.
				setupDatabase.renameDatabase( s, "Propdesc_table_temp",
					"Propdesc_table", printStream, b.getProviderName() );

			} catch ( SQLException sqle ) {

				// If this rename fails, the original data sits under Propdesc_table_to_be_dropped,
				// as the message tells the operator.
				printStream.println( "Upgrade: Failed to rename the new Propdesc_table_temp to Propdesc_table.  "
					+ "Leaving them both in place.  The table named Propdesc_table_to_be_dropped is your good "
					+ "Propdesc table"  );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
					"Upgrade: Failed to rename Propdesc_table_temp to Propdesc_table "
					+ "because of this exception: " + sqle.getClass().getName() + " with "
					+ "this message: " + sqle.getMessage() );
			}

			// Drop this table
			printStream.println( "Upgrade: Successfully named the new DS 4.0 Propdesc_table "
				+ "table to 'Propdesc_table'.  Dropping Propdesc_table_to_be_dropped" );
			try {

				// The old table is dropped only after both renames succeed, so the data always
				// stays in at least one table until the swap is done.
				s.executeUpdate( "DROP TABLE Propdesc_table_to_be_dropped" );

			} catch ( SQLException sqle ) {

				// Message
				printStream.println( "Upgrade: Failed to drop table Propdesc_table_to_be_dropped.  "
					+ "It is not needed anymore" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
					"Upgrade: Failed to drop table Propdesc_table_to_be_dropped "
					+ "because of this exception: " + sqle.getClass().getName() + " with "
					+ "this message: " + sqle.getMessage() );
			}


			// Now update it's ID so that the next upgrade works correctly.
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 7055 WHERE class_name = 'db version'" );

			// We've made it
			printStream.println( "Upgrade: Completed step 7055" );

		} catch (SQLException d) {

			// Problems
			printStream.println( "Upgrade: Failed step 7055 because of this exception: "
				+ d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510,
				"Upgrade: Failed step 7055", d );

		} catch ( Exception e ) {

			// Problems
			printStream.println( "Upgrade: Failed step 7055 because of this exception: "
				+ e.getClass().getName() + " with this message: " + e.getMessage() );
			e.printStackTrace();
			// This method never closes the statement or the connection.
			throw new DatabaseException( 1510,
				"Upgrade: Failed step 7055", e );
		}
	}
}
