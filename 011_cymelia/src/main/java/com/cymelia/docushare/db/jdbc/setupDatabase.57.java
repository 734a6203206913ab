package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

/**
 * Database upgrade steps for versions 7708 through 7711, which create or clear
 * tables and rebuild the isDeleted table.
 */
public class setupDatabase
{
//
//	This Database Upgrade Commands section of this class exists just to run the database update commands needed to upgrade instances 
//	to this one code level
//	
	
	//
	//	Upgrade command for step 7708
	//		Rebuilds the isDeleted_table with a deleteJobID column and without a primary key
	//
	private static void upgradeTo7708( DatabaseJDBC db, int databaseType, int versionNumber,
									   PrintStream printStream )
			throws DatabaseException
	{
		if ( printStream == null )
			printStream = System.out;
		// Versions are compared numerically, so a database at any later level skips this step.
		// Steps rely on running in ascending order, each checking only its own number.
		if ( versionNumber >= 7708 )
		{
			printStream.println( "Upgrade: This database already was at the '7708' level" );
			return;
		}
		printStream.println( "Upgrade: About to upgrade the database to the '7708' level on " + new Date().toString() );
		printStream.println( "Upgrade: Adding the deleteJobID column to the isDeleted_table and removing the primary key." );
		// Existing indexes are dropped before the table is rebuilt under the same name.
		dropAllKnownIndexesForPG( db, printStream, versionNumber );
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			
			b = (JDBCPropertyBean) db.getConfig( "123" );
			Utils.setPropertyBean( b );		// do this now and keep it set
			Utils.setProviderName( b.getProviderName() );
			// Autocommit is on, so each DDL and DML statement commits by itself and no rollback
			// spans the rebuild.
			c.setAutoCommit( true );
			// getCloneMap is given the same open statement, so it runs on this connection with
			// autocommit already on.
			getCloneMap( s, b.getProviderName() );

			//
			//	The code for this one is a bit wordier than normal, because...
			//		I need to create a temp table, populate it, then rename the existing table, rename the the temp table,
			//		and finally drop the renamed table
			//
			//	Just in case this is a secondary run, go ahead and drop both tables that I plan to create
			//	The drops are wrapped in a try/catch/println in case no previous run of the command left these tables around
			try
			{
				// Both drops share one try, so if the temp table is absent the second drop is
				// never attempted. A leftover isDeleted_table_to_be_dropped from an earlier run
				// that failed after the first rename would then make that rename fail again.
				s.executeUpdate( "DROP TABLE isDeleted_table_temp" );
				s.executeUpdate( "DROP TABLE isDeleted_table_to_be_dropped" );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: assured that old temp isDeleted table was not left over from previous attempt" );
			}
			StringBuilder createStatement = new StringBuilder();
			// Oracle gets INTEGER and other providers get BIGINT for the handle and job id
			// columns.
			if ( b.getProviderName().equals( "Oracle" ) )
			{
				createStatement.append( "CREATE TABLE isDeleted_table_temp( handle_id    INTEGER NOT NULL, " );
				createStatement.append( "  directDelete NUMERIC(1), " );
				createStatement.append( "  deleteJobID  INTEGER ) " );
			}
			else
			{
				createStatement.append( "CREATE TABLE isDeleted_table_temp( handle_id    BIGINT NOT NULL, " );
				createStatement.append( "  directDelete NUMERIC(1), " );
				createStatement.append( "  deleteJobID  BIGINT ) " );
			}
			
			// Tablespace clauses are added only when configured and non-empty. Oracle takes a
			// single TABLESPACE clause, while DB2 may get separate data, index and long clauses.
			if ( b.getProviderName().equals( "Oracle" ) &&
				 b.getDataTablespace() != null &&
				 b.getDataTablespace().length() > 0 )
			{
				createStatement.append( " TABLESPACE " );
				createStatement.append( b.getDataTablespace() );
			}
			else if ( b.getProviderName().equals( "DB2" ) )
			{
				if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
					createStatement.append( " IN " + b.getDataTablespace() );
				if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
					createStatement.append( " INDEX IN " + b.getIndexTablespace() );
				if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
					createStatement.append( " LONG IN " + b.getLargeTablespace() );
			}
			printStream.println( "Upgrade: creating a temporary isDeleted table: " + createStatement.toString() );
			try
			{
				s.executeUpdate( createStatement.toString() );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to create the temporary isDeleted table using this command: " +
									 createStatement.toString() );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
											 "Upgrade: Failed to create the temporary isDeleted table because of this exception: " + 
											  sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			printStream.println( "Upgrade: successfully created the temporary isDeleted table.  Populating it." );
			// Duplicate handle_id rows are collapsed before copying, so the new table holds at
			// most one row per handle even though it no longer has a primary key.
			String dupeQuery = "SELECT handle_id, count (*) AS dupe FROM isDeleted_table GROUP BY handle_id " +
							   "HAVING count(*) > 1";
			ArrayList<String> fixBatches = new ArrayList<String>();
			rs = s.executeQuery( dupeQuery );
			while ( rs.next() )
			{
				//	Replace all rows of a duplicated handle with a single row
				long handle_id = rs.getLong( "handle_id" );
				fixBatches.add( "DELETE FROM isDeleted_table WHERE handle_id = " + handle_id );
				// The replacement row always sets directDelete to 1, whatever the duplicates held.
				// For example, rows (42,0) and (42,1) become the single row (42,1). The VALUES
				// list has two entries, so it matches a two-column isDeleted_table and must run
				// before the rename.
				fixBatches.add( "INSERT INTO isDeleted_table VALUES( " + handle_id + ", " + 1 + " )" );
			}
			rs.close();
			rs = null;
			// The batch is sent only when duplicates were found, because some drivers reject an
			// empty executeBatch.
			if ( fixBatches.size() > 0 )
			{
				printStream.println( "Upgrade: first suppressing duplicate rows." );
				for ( int i = 0; i < fixBatches.size(); i++ )
					s.addBatch( fixBatches.get( i ) );
				s.executeBatch();
				printStream.println( "Upgrade: finished suppressing duplicate rows." );
			}
			try
			{
				// deleteJobID is left out of the column list, so every copied row gets NULL there.
				s.executeUpdate( "INSERT INTO isDeleted_table_temp( handle_id, directDelete ) " + 
								 "SELECT handle_id, directDelete FROM isDeleted_table" );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to populate the temporary isDeleted table" );
				SQLException sqle2 = sqle.getNextException();
				if ( sqle2 != null )
					printStream.println( "++++ getNextException says this: " + sqle2.getClass().getName() + 
										" with this message: " + sqle2.getMessage() );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
											 "Upgrade: Failed to populate the temporary isDeleted table because of this exception: " + 
											  sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			printStream.println( "Upgrade: Successfully populated the temporary isDeleted table" );
			try
			{
				// The old table is renamed, not dropped, until the new one is in place, so a
				// failure between the two renames still leaves both tables holding the data. The
				// log messages tell the operator how to finish the swap by hand.
				renameDatabase( s, "isDeleted_table", "isDeleted_table_to_be_dropped", printStream, b.getProviderName() );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to rename isDeleted_table to isDeleted_table_to_be_dropped.  " +
									 "Leaving them both in place" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to " + 
									 "rename isDeleted_table to something else, then rename isDeleted_table_temp to isDeleted_table, " +
									 "then drop the something else table." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
											 "Upgrade: Failed to rename isDeleted_table to isDeleted_table_to_be_dropped " +
											 "because of this exception: " + 
											 sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			try
			{
				// This runs only after the first rename succeeded, so at this point the only table
				// holding the rebuilt rows is isDeleted_table_temp.
				renameDatabase( s, "isDeleted_table_temp", "isDeleted_table", printStream, b.getProviderName() );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to rename the new isDeleted_table_temp to isDeleted_table.  " + 
									 "Leaving them both in place.  " + 
									 "The table named isDeleted_table_temp is your good isDeleted_table" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to " + 
									 "rename isDeleted_table_temp to isDeleted_table, then drop isDeleted_table_to_be_dropped." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
											 "Upgrade: Failed to rename isDeleted_table_temp to isDeleted_table " +
											 "because of this exception: " + 
											 sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			try
			{
				// A failed drop still fails the whole step, and the version stays below 7708. A
				// rerun then drops the temp table but the first rename fails because
				// isDeleted_table_to_be_dropped still exists, so that table must be dropped by
				// hand.
				s.executeUpdate( "DROP TABLE isDeleted_table_to_be_dropped" );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to drop table isDeleted_table_to_be_dropped.  " + 
									 "It is not needed anymore" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
											 "Upgrade: Failed to drop table isDeleted_table_to_be_dropped " +
											 "because of this exception: " + 
											 sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			// The version row is written only after every table swap has succeeded, so a failure
			// anywhere above leaves the version below 7708 and the whole step runs again next
			// time.
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 7708 " +
						     "WHERE class_name = 'db version'" );
			printStream.println( "Upgrade: Completed step 7708" );
		}
		catch ( Exception d )
		{
			printStream.println( "Upgrade: Failed step 7708 because of this exception: " + d.getClass().getName() + 
								 " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 7708", d );
		}
	}
	
	//
	//	Upgrade command for step 7709
	//		Just adds the new CachedTempTableTable table
	//
	private static void upgradeTo7709( DatabaseJDBC db, int databaseType, int versionNumber,
									   PrintStream printStream )
			throws DatabaseException
	{
		if ( printStream == null )
			printStream = System.out;
		if ( versionNumber >= 7709 )
		{
			printStream.println( "Upgrade: This database already was at the '7709' level" );
			return;
		}
		printStream.println( "Upgrade: About to upgrade the database to the '7709' level on " + new Date().toString() );
		printStream.println( "Upgrade: Adding the cachedTempTableTable table (for high-speed indexing after the Edit Location " + 
							 "operation and others)." );
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			
			b = (JDBCPropertyBean) db.getConfig( "123" );
			Utils.setPropertyBean( b );		// do this now and keep it set
			Utils.setProviderName( b.getProviderName() );
			c.setAutoCommit( true );

			//
			//	Just in case this is a secondary run, go ahead and drop it
			//	This drop is wrapped in a try/catch/println in case no previous run of the command left this table around
			try
			{
				// The table is dropped first so a rerun after a partial earlier attempt can create
				// it again.
				s.executeUpdate( "DROP TABLE cachedTempTableTable" );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: assured that and old temp table was not left over from previous attempt" );
			}
			// A fresh connection and statement are taken after the drop attempt, so a statement
			// left unusable by a failed DROP is not reused for the CREATE.
			c = db.getRealConnection();
			c.setAutoCommit( true );
			s = c.createStatement();
			StringBuilder createStatement = new StringBuilder();
			createStatement.append( "CREATE TABLE cachedTempTableTable( tableName VARCHAR( 128 ) )" );
			if ( b.getProviderName().equals( "Oracle" ) &&
				 b.getDataTablespace() != null &&
				 b.getDataTablespace().length() > 0 )
			{
				createStatement.append( " TABLESPACE " );
				createStatement.append( b.getDataTablespace() );
			}
			else if ( b.getProviderName().equals( "DB2" ) )
			{
				if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
					createStatement.append( " IN " + b.getDataTablespace() );
				if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
					createStatement.append( " INDEX IN " + b.getIndexTablespace() );
				if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
					createStatement.append( " LONG IN " + b.getLargeTablespace() );
			}
			printStream.println( "Upgrade: creating the table: " + createStatement.toString() );
			try
			{
				s.executeUpdate( createStatement.toString() );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to create the table using this command: " +
									 createStatement.toString() );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
											 "Upgrade: Failed to create the table because of this exception: " + 
											  sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			printStream.println( "Upgrade: successfully created the table." );
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 7709 " +
						     "WHERE class_name = 'db version'" );
			printStream.println( "Upgrade: Completed step 7709" );
		}
		catch ( Exception d )
		{
			printStream.println( "Upgrade: Failed step 7709 because of this exception: " + d.getClass().getName() + 
								 " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 7709", d );
		}
	}
	
	
	//
	//	Upgrade command for Step 7710
	//
	private static void upgradeTo7710( DatabaseJDBC db, int databaseType, int versionNumber,
									   PrintStream printStream )
			throws DatabaseException
	{
		// The shared helper is given 7710 as the target level, both for the skip test and for the
		// version it records.
		doOracleDailyWeeklyUpgradeFix( db, databaseType, versionNumber, printStream, 7710 );
	}
	
	//
	//	Common utility method for upgrade steps.  Just need to add the isDaily column to the forwardedSubsTable and set the
	//		values in all the rows appropriately for the Oracle providerName
	//
	private static void doOracleDailyWeeklyUpgradeFix( DatabaseJDBC db, int databaseType, int versionNumber,
									   				   PrintStream printStream, int dbVersion )
			throws DatabaseException
	{
		if ( printStream == null )
			printStream = System.out;
		if ( versionNumber >= dbVersion )
		{
			printStream.println( "Upgrade: This database already was at the '" + dbVersion + "' level" );
			return;
		}
		printStream.println( "Upgrade: About to upgrade the database to the '" + dbVersion + "' level on " + new Date().toString() );
		printStream.println( "Upgrade: update the forwardedSubsTable for Oracle only, to add the isDaily column" );
		Connection c = null;
		Statement s = null;
		ResultSet rs = null;
		JDBCPropertyBean b = null;
		try
		{
			b = (JDBCPropertyBean) db.getConfig( "123" );
			c = db.getRealConnection();
			c.setAutoCommit( true );
			s = c.createStatement();
			
			//	Only done for Oracle here
			if ( b.getProviderName().equals( "Oracle" ) )
			{
				//
				//	See if the column exists.  If so, do not re-add it.
				//
				boolean haveColumn = false;
				try
				{
					// The probe query succeeds only if the table and the column both exist. Any
					// exception, including a missing table, is taken as a missing column, and the
					// ALTER that follows will then fail if the table itself is absent.
					String query = "SELECT isdaily FROM forwardedSubsTable";
					printStream.println( "Upgrade: about to run this query to see if we have an 'isdaily' column in " +
										 "'forwardedSubsTable': " + query );
					rs = s.executeQuery( query );
					printStream.println( "Upgrade: We survived the query, so we must have the table and the column" );
					haveColumn = true;
				}
				catch ( Exception e2 )
				{
					haveColumn = false;
				}
				finally
				{
					if ( rs != null )
						try { rs.close(); } catch( SQLException sqle ) {}
					rs = null;
				}
				if ( !haveColumn )
				{
					// The ALTER runs only when the probe failed, so rerunning this step does not
					// try to add the column twice.
					String query = "ALTER TABLE forwardedSubsTable ADD ( isDaily NUMERIC( 1 ) )";
					printStream.println( "Upgrade: about to run this to add the column to the forwardedEvent table: " + query );
					s.executeUpdate( query );
				}
				
				try
				{
					rs = s.executeQuery( "SELECT columnName " +
										  "FROM PropColumnMap " +
										  "WHERE className = 'Subscription' AND propDescName = 'period'" );
					 String columnName = null;
					 // Only the first mapping row is used. With no row, the period values are read
					 // from DSProp_table's name/value rows instead of a mapped DSObject_table
					 // column.
					 if ( rs.next() )
						 columnName = rs.getString( "columnName" );
	
					 if ( columnName != null )
					 {
						String queryDaily =
							" UPDATE forwardedSubsTable SET isDaily = 1 " +
							" WHERE subscription_id IN " +
							"   ( SELECT fs.subscription_id " +
							"     FROM forwardedSubsTable fs, DSObject_table d " +
							"     WHERE fs.subscription_id = d.handle_id " +
							"       AND d." + columnName + " = 'Daily'" +
							"   )";
						// The weekly query sets isDaily to 1, the same value the daily query sets,
						// so daily and weekly subscriptions end up marked alike.
						String queryWeekly =
							" UPDATE forwardedSubsTable SET isDaily = 1 " +
							" WHERE subscription_id IN " +
							"   ( SELECT fs.subscription_id " +
							"     FROM forwardedSubsTable fs, DSObject_table d " +
							"     WHERE fs.subscription_id = d.handle_id " +
							"       AND d." + columnName + " = 'Weekly'" +
							"   )";
						
						printStream.println( "Upgrade: about to run this to set the values in the daily column: " + queryDaily );
						s.executeUpdate( queryDaily );
						printStream.println( "Upgrade: about to run this to set the values in the weekly column: " + queryWeekly );
						s.executeUpdate( queryWeekly );
					 }
					 else
					 {
						String queryDaily =
							" UPDATE forwardedSubsTable SET isDaily = 1 " +
							" WHERE subscription_id IN " +
							"   ( SELECT fs.subscription_id " +
							"     FROM forwardedSubsTable fs, DSProp_table d " +
							"     WHERE fs.subscription_id = d.handle_id " +
							"       AND d.propName = 'period' " +
							"       AND d.stringVal = 'Daily'" +
							"   )";
						String queryWeekly =
							" UPDATE forwardedSubsTable SET isDaily = 1 " +
							" WHERE subscription_id IN " +
							"   ( SELECT fs.subscription_id " +
							"     FROM forwardedSubsTable fs, DSProp_table d " +
							"     WHERE fs.subscription_id = d.handle_id " +
							"       AND d.propName = 'period' " +
							"       AND d.stringVal = 'Weekly'" +
							"   )";
						printStream.println( "Upgrade: about to run this to set the values in the daily column: " + queryDaily );
						s.executeUpdate( queryDaily );
						printStream.println( "Upgrade: about to run this to set the values in the weekly column: " + queryWeekly );
						s.executeUpdate( queryWeekly );
						
					 }
				}
				finally
				{
					if ( rs != null )
						try { rs.close(); } catch( SQLException sqle ) {}
				}
			}
			// The helper writes whichever dbVersion it was given, so it can be reused for any
			// later step number.
			s.executeUpdate( "UPDATE NextID_table SET next_handle = " + dbVersion + " " +
						     "WHERE class_name = 'db version'" );
			printStream.println( "Upgrade: Completed step " + dbVersion );
		}
		catch ( Exception e2 )
		{
			printStream.println( "Upgrade: Failed step " + dbVersion + " because of this exception: " + e2.getClass().getName() + 
								 " with this message: " + e2.getMessage() );
			e2.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step " + dbVersion, e2 );
		}
		finally
		{
			if ( rs != null )
				try { rs.close(); } catch( Exception e2 ) {}
			if ( s != null )
				try { s.close(); } catch( Exception e2 ) {}
			if ( c != null )
				try { c.close(); } catch( SQLException sqle ) {}
		}
	}
	
	//
	//	Upgrade command for step 7711
	//		clears the contents of the eventTable and eventObjectTable tables for all supported DB platforms
	//
	private static void upgradeTo7711( DatabaseJDBC db, int databaseType, int versionNumber,
									   PrintStream printStream )
			throws DatabaseException
	{
		if ( printStream == null )
			printStream = System.out;
		if ( versionNumber >= 7711 )
		{
			printStream.println( "Upgrade: This database already was at the '7711' level" );
			return;
		}
		printStream.println( "Upgrade: About to upgrade the database to the '7711' level on " + new Date().toString() );
		printStream.println( "Upgrade: Clearing the event tables." );
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			
			b = (JDBCPropertyBean) db.getConfig( "123" );
			Utils.setPropertyBean( b );		// do this now and keep it set
			Utils.setProviderName( b.getProviderName() );
			c.setAutoCommit( true );

			// The two event tables are emptied with separate statements under autocommit. If the
			// second delete fails, eventTable stays empty and the version is not advanced, so a
			// rerun deletes from both again.
			String clearStatement = "DELETE FROM eventTable";
			printStream.println( "Upgrade: about to run this statement: " + clearStatement );
			try
			{
				s.executeUpdate( clearStatement );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to clear the table using this command: " +
									 clearStatement );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
											 "Upgrade: Failed to clear the table because of this exception: " + 
											  sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			String clearStatement2 = "DELETE FROM eventObjectTable";
			printStream.println( "Upgrade: about to run this statement: " + clearStatement2 );
			try
			{
				s.executeUpdate( clearStatement2 );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to clear the table using this command: " +
									 clearStatement2 );
				sqle.printStackTrace();
				throw new DatabaseException( 1510,
											 "Upgrade: Failed to clear the table because of this exception: " + 
											  sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			// The version is recorded only after both tables have been cleared.
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 7711 " +
						     "WHERE class_name = 'db version'" );
			printStream.println( "Upgrade: Completed step 7711" );
		}
		catch ( Exception d )
		{
			printStream.println( "Upgrade: Failed step 7711 because of this exception: " + d.getClass().getName() + 
								 " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 7711", d );
		}
	}
}
