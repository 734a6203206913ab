package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class setupDatabase {

	/**
	 * Rebuilds Linkdesc_table with an extra "internal" column by copy and rename instead of
	 * altering it in place. Returns at once when versionNumber is already 7700 or higher, so
	 * running it again is harmless.
	 */
	private static void upgradeTo7700(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
		if ( printStream == null )
			printStream = System.out;
			
			if ( versionNumber >= 7700 ) {
				printStream.println("Upgrade: This database already was at the '7700' level");
				return;
			}
			printStream.println("Upgrade: About to upgrade the database to the '7700' level on "+(new Date()).toString());
			printStream.println("Upgrade: Adding the internal attribute to linkdescs.");
			Connection c = null;
			Statement s = null;
			JDBCPropertyBean b = null;
			try {
				
				b = ( JDBCPropertyBean ) db.getConfig("123");
				c = db.getRealConnection();
				s = c.createStatement();
				// Auto-commit is on, so every statement commits alone; a failure part way leaves
				// the earlier tables created, filled or renamed, as the messages below describe.
				c.setAutoCommit(true);
				try {
					// Both drops run in one try, so if the first table is absent the second drop
					// never runs; a leftover Linkdesc_table_to_be_dropped then makes the first
					// rename below fail.
					s.executeUpdate("DROP TABLE Linkdesc_table_temp");
					s.executeUpdate("DROP TABLE Linkdesc_table_to_be_dropped");
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: assured that old temp Linkdesc table was not left over from previous attempt");
				}
				StringBuilder createStatement = new StringBuilder("CREATE TABLE Linkdesc_table_temp( name VARCHAR( 64 ), link_id INTEGER, system INTEGER, readOnly INTEGER, requiredBySource INTEGER, multiSources INTEGER, multiDestinations INTEGER, indexablePropNames VARCHAR( 64 ), autoDeleteDestinations INTEGER, autoInheritPermissions INTEGER, addToSourceACL INTEGER, cascadeTraverse INTEGER, export INTEGER, setsModified INTEGER, sourcePermissions INTEGER, destinationPermissions INTEGER, accessDestPermissions INTEGER, includeInRecord INTEGER, enabledUserLevels VARCHAR( 64 ), internal INTEGER )");
				// The provider supplies the table suffix, keyed by the name of the table being
				// replaced, so the copy is created with the same storage options as the original.
				createStatement.append( b.getCreateTableSuffix("Linkdesc_table") );
				printStream.println("Upgrade: creating a temporary Linkdesc table: "+createStatement.toString() );

				try {
					s.executeUpdate(createStatement.toString());
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to create the temporary Linkdesc table using this command: "+createStatement.toString() );
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to create the temporary Linkdesc table because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}

				// Copies every existing row with internal fixed at 0; the column list must stay in
				// step with the CREATE above, or the INSERT fails and the old table is left
				// untouched.
				String insertClause = "INSERT INTO Linkdesc_table_temp( name, link_id, system,readOnly, requiredBySource, multiSources, multiDestinations, indexablePropNames, autoDeleteDestinations, autoInheritPermissions, addToSourceACL, cascadeTraverse, export, setsModified, sourcePermissions, destinationPermissions, accessDestPermissions, includeInRecord, enabledUserLevels, internal ) SELECT name, link_id, system,readOnly, requiredBySource, multiSources, multiDestinations, indexablePropNames, autoDeleteDestinations, autoInheritPermissions, addToSourceACL, cascadeTraverse, export, setsModified, sourcePermissions, destinationPermissions, accessDestPermissions, includeInRecord, enabledUserLevels, 0 FROM Linkdesc_table";
				printStream.println("Upgrade: successfully created the temporary Linkdesc table.  Populating it: "+insertClause);

				try {
					s.executeUpdate( insertClause );
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to populate the temporary Linkdesc table using this command: "+insertClause );
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to populate the temporary Linkdesc table because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}

				printStream.println("Upgrade: Successfully copied existing content to the temporary Linkdesc table.  Adding new items.");
				// Only rows whose name is in this fixed list become internal; every other copied
				// row keeps the 0 set by the SELECT above, so a new link type needing the flag
				// must be added here.
				s.executeUpdate("UPDATE Linkdesc_table_temp SET internal = 1 WHERE name IN ( 'version','draftVersion','rendition','preferredVersion','preferredRendition','originalRendition','attachment','nativeMessage','messageThread','jobTicket','weblog','annotation','wikiPage','draftWeblog','attach' )");
				printStream.println("Upgrade: Successfully created the new copy.");

				// From here on the swap is not atomic: the old table is renamed aside before the
				// new copy takes its name, so a failure between the two renames leaves no table
				// named Linkdesc_table.
				try {
					renameDatabase( s, "Linkdesc_table", "Linkdesc_table_to_be_dropped", printStream, b.getProviderName() );
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to rename Linkdesc_table to Linkdesc_table_to_be_dropped.  Leaving them both in place" );
					printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to rename Linkdesc_table to something else, then rename Linkdesc_table_temp to Linkdesc_table, then drop the something else table.");
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to rename Linkdesc_table to Linkdesc_table_to_be_dropped because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}

				try {
					renameDatabase( s, "Linkdesc_table_temp", "Linkdesc_table", printStream, b.getProviderName() );
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to rename the new Linkdesc_table_temp to Linkdesc_table.  Leaving them both in place.  The table named Linkdesc_table_temp is your good Linkdesc table" );
					printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to rename Linkdesc_table_temp to Linkdesc_table, then drop Linkdesc_table_to_be_dropped.");
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to rename Linkdesc_table_temp to Linkdesc_table because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}
				
				try {
					s.executeUpdate("DROP TABLE Linkdesc_table_to_be_dropped");
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to drop table Linkdesc_table_to_be_dropped.  It is not needed anymore" );
					printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to rename Linkdesc_table to something else, then rename Linkdesc_table_temp to Linkdesc_table, then drop the something else table.");
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to drop table Linkdesc_table_to_be_dropped because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}

				// The version row is written only after the swap and drop succeed, so a failed run
				// leaves the stored version below 7700 and the next run repeats the whole step.
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7700 WHERE class_name = 'db version'");
				printStream.println("Upgrade: Completed step 7700");
			} catch ( Exception d ) {
				printStream.println("Upgrade: Failed step 7700 because of this exception: "+d.getClass().getName()+" with this message: "+d.getMessage() );
				d.printStackTrace();
				throw new DatabaseException(1510, "Upgrade: Failed step 7700", d);
			} finally {
				if (s != null)
					try {
						s.close();
					} catch (SQLException sqle) {
					}
				if (c != null)
					try {
						c.close();
					} catch (SQLException sqle) {
					}
			}
	}

	/**
	 * Rebuilds backgroundJob_table with a new stateDetail column, by the same copy, rename and
	 * drop swap as step 7700. Returns at once when versionNumber is already 7701 or higher.
	 */
	private static void upgradeTo7701(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
		if ( printStream == null )
			printStream = System.out;
			
			if ( versionNumber >= 7701 ) {
				printStream.println("Upgrade: This database already was at the '7701' level");
				return;
			}
			
			// Indexes are dropped before the table swap; this runs before the version check's log
			// line and outside the try, so its failure is not wrapped as a step 7701 failure.
			dropAllKnownIndexesForPG( db, printStream, versionNumber );
			printStream.println("Upgrade: About to upgrade the database to the '7701' level on "+(new Date()).toString());
			printStream.println("Upgrade: Add the 'stateDetail' column to the backgroundJob_table, to accomodate the restartable modifyACL feature");
			Connection c = null;
			Statement s = null;
			JDBCPropertyBean b = null;
			ResultSet rs = null;
			try {
				c = db.getRealConnection();
				s = c.createStatement();
				b = ( JDBCPropertyBean ) db.getConfig("123");
				c.setAutoCommit(true);
				try {
					s.executeUpdate("DROP TABLE backgroundJob_table_temp");
					s.executeUpdate("DROP TABLE bgJob_table_to_be_dropped");
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: assured that old temp backgroundJob_table was not left over from previous attempt");
				}

				String createTableQuery = null;
				// Provider names are compared exactly and with case, so any name not matched here,
				// including a different spelling, gets the fallback column types.
				if ( b.getProviderName().equals("postgresql") ) {
					createTableQuery = "CREATE TABLE backgroundJob_table_temp( JobID BIGINT,JobParameters text,createTime TIMESTAMP,stateTime TIMESTAMP,lastException text,state INTEGER,stateDetail INTEGER,jobType INTEGER,description text,userHandle BIGINT )";
				} else if ( b.getProviderName().equals("Oracle") ) {
					createTableQuery = "CREATE TABLE backgroundJob_table_temp( JobID INTEGER,JobParameters CLOB, createTime DATE, stateTime DATE, lastException CLOB, state INTEGER, stateDetail INTEGER, jobType INTEGER, description CLOB, userHandle INTEGER )";
				} else if ( b.getProviderName().equals("MySQL") ) {
					createTableQuery = "CREATE TABLE backgroundJob_table_temp( JobID BIGINT, JobParameters LONGTEXT, createTime DATETIME, stateTime DATETIME, lastException LONGTEXT, state INTEGER, stateDetail INTEGER, jobType INTEGER, description LONGTEXT, userHandle BIGINT )";
				} else if ( b.getProviderName().equals("DB2") ) {
					createTableQuery = "CREATE TABLE backgroundJob_table_temp( JobID BIGINT, JobParameters CLOB, createTime TIMESTAMP, stateTime TIMESTAMP, lastException CLOB, state INTEGER, stateDetail INTEGER, jobType INTEGER, description CLOB, userHandle BIGINT )";
				} else {
					// fall back to assuming MS
					createTableQuery = "CREATE TABLE backgroundJob_table_temp( JobID BIGINT, JobParameters ntext, createTime DATETIME, stateTime DATETIME, lastException ntext, state INTEGER, stateDetail INTEGER, jobType INTEGER, description ntext, userHandle BIGINT )";
				}

				createTableQuery += b.getCreateTableSuffix("backgroundJob_table");
				printStream.println("Upgrade: creating a temporary backgroundJob table: "+createTableQuery );

				try {
					s.executeUpdate(createTableQuery);
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to create the temporary backgroundJob table using this command: "+createTableQuery );
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to create the temporary backgroundJob table because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}

				// Existing jobs get stateDetail -1 in the copy; every other column is carried over
				// unchanged.
				String insertClause = "INSERT INTO backgroundJob_table_temp( JobID, JobParameters, createTime, stateTime, lastException, state, stateDetail, jobType, description, userHandle ) SELECT JobID, JobParameters, createTime, stateTime, lastException, state, -1, jobType, description, userHandle FROM backgroundJob_table";
				printStream.println("Upgrade: successfully created the temporary backgroundJob table.  Populating it: "+insertClause);

				try {
					s.executeUpdate( insertClause );
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to populate the temporary backgroundJob table using this command: "+insertClause );
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to populate the temporary backgroundJob table because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}
				printStream.println("Upgrade: Successfully populated the temporary backgroundJob table.  Renaming");

				// As in step 7700, after the first rename there is no backgroundJob_table until
				// the second rename succeeds.
				try {
					renameDatabase( s, "backgroundJob_table", "bgJob_table_to_be_dropped", printStream, b.getProviderName() );
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to rename backgroundJob_table to bgJob_table_to_be_dropped.  Leaving them both in place" );
					printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to rename backgroundJob_table to something else, then rename backgroundJob_table_temp to backgroundJob_table, then drop the something else table.");
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to rename backgroundJob_table to bgJob_table_to_be_dropped because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}

				try {
					renameDatabase( s, "backgroundJob_table_temp", "backgroundJob_table", printStream, b.getProviderName() );
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to rename the new backgroundJob_table_temp to backgroundJob_table.  Leaving them both in place.  The table named backgroundJob_table_temp is your good backgroundJob_table table" );
					printStream.println("Upgrade: To complete this step and restore consistency, it will be necessary to rename backgroundJob_table_temp to backgroundJob_table, then drop bgJob_table_to_be_dropped.");
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to rename backgroundJob_table_temp to backgroundJob_table because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}
				
				try {
					s.executeUpdate("DROP TABLE bgJob_table_to_be_dropped");
				} catch ( SQLException sqle ) {
					printStream.println("Upgrade: Failed to drop table bgJob_table_to_be_dropped.  It is not needed anymore" );
					sqle.printStackTrace();
					throw new DatabaseException(1510, "Upgrade: Failed to drop table bgJob_table_to_be_dropped because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
				}

				// Recorded last, so an interrupted run is retried from the start on the next
				// upgrade.
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7701 WHERE class_name = 'db version'");

				printStream.println("Upgrade: Completed step 7701");
			} catch ( Exception d ) {
				printStream.println("Upgrade: Failed step 7701 because of this exception: "+d.getClass().getName()+" with this message: "+d.getMessage() );
				d.printStackTrace();
				throw new DatabaseException(1510, "Upgrade: Failed step 7701", d);
			} finally {
				if (s != null)
					try {
						s.close();
					} catch (SQLException sqle) {
					}
				if (c != null)
					try {
						c.close();
					} catch (SQLException sqle) {
					}
			}

	}
	
	private static void upgradeTo7702(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
	}

	/**
	 * Builds the membership of the admin user from a fixed set of built-in principals, each mapped
	 * to itself, with the last argument to getMembership passed as null.
	 */
	private static DbMembership makeDbMembershipForAdmin(DbConnection c) throws DatabaseException {
		Map<DSHandle, DSHandle> principals = new HashMap<DSHandle, DSHandle>();

		principals.put(DSUser.guest_handle, DSUser.guest_handle);
		principals.put(DSUser.admin_handle, DSUser.admin_handle);
		principals.put(DSGroup.site_admin_handle, DSGroup.site_admin_handle);
		principals.put(DSGroup.content_admin_handle,
				DSGroup.content_admin_handle);
		principals.put(DSGroup.account_admin_handle,
				DSGroup.account_admin_handle);
		principals.put(DSGroup.all_users_handle, DSGroup.all_users_handle);
		principals.put(DSGroup.registered_users_handle,
				DSGroup.registered_users_handle);
		principals.put(DSGroup.minimum_users_handle, DSGroup.minimum_users_handle);
		principals.put(DSGroup.all_but_readonly_users_handle,
				DSGroup.all_but_readonly_users_handle);
		return c.getMembership( DSUser.admin_handle, principals, null );
	}
	
	private static void upgradeTo7703(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
	}
}
