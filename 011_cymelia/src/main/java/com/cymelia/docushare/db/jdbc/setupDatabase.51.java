package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class setupDatabase
{
	private static void upgradeTo7616 ( DatabaseJDBC jdbcdb,
		int databaseType, int versionNumber, PrintStream printStream )
		 throws DatabaseException
	{
		// A null stream falls back to standard output, so the progress messages are never lost.
		if ( printStream == null )
			printStream = System.out;

		// A database at version 7616 or later is left untouched, so running this step again is
		// harmless.
		if ( versionNumber >= 7616 )
		{
			printStream.println ( "Upgrade: This database already was at the '7616' level" );
			return;
		}
		printStream.println ( "Upgrade: About to upgrade the database to the '7616' level on " + ( new Date() ).toString() );
		Connection		realConn = null;
		PreparedStatement	ps = null;
		Statement			stmt = null;
		JDBCPropertyBean		bean = null;
		try
		{
			bean = (JDBCPropertyBean)jdbcdb.getConfig ( "123" );
			realConn = jdbcdb.getRealConnection();
			stmt = realConn.createStatement();
			printStream.println ( "Upgrade: changing the ce_table to use rendition ids rather than rendition indexes" );
			//	first drop any primary key constraint left over from the table renames; a failure here is tolerated
			if ( bean.getProviderName().equals ( "postgresql" ) ||
				 bean.getProviderName().equals ( "SQLServer" ) ||
				 bean.getProviderName().equals ( "MSDE" ) )
			{
				try
				{
					stmt.executeUpdate ( "ALTER TABLE ce_table DROP CONSTRAINT ce_table2_pk" );
					printStream.println ( "Upgrade: assured that old ce_table2_pk constraint is not left over from the table renames" );
				}
				catch ( SQLException sqle )
				{
					printStream.println ( "Upgrade: failed to drop the ce_table constraint for this reason (hope we can continue): " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
			}
			else if ( bean.getProviderName().equals ( "Oracle" ) ||
				 bean.getProviderName().equals ( "DB2" )  ||
				 bean.getProviderName().equals ( "MySQL" ) )
			{
				try
				{
					stmt.executeUpdate ( "ALTER TABLE ce_table DROP PRIMARY KEY" );
					printStream.println ( "Upgrade: assured primary key constraint is not left over from the table renames" );
				}
				catch ( SQLException sqle )
				{
					printStream.println ( "Upgrade: failed to drop the primary key constraint for this reason (hope we can continue): " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
			}

			// These drops clear tables left by an earlier interrupted run, because the CREATE and
			// the renames below need both names to be free. A failure here usually means the table
			// did not exist, so it is only logged.
			try
			{
				stmt.executeUpdate ( "DROP TABLE CE_table_temp" );
			}
			catch ( SQLException sqle )
			{
				printStream.println ( "Upgrade: assured that old temp CE table was not left over from previous attempt" );
			}
			try
			{
				stmt.executeUpdate ( "DROP TABLE CE_table_to_be_dropped" );
			}
			catch ( SQLException sqle )
			{
				printStream.println ( "Upgrade: assured that old to-be-dropped CE table was not left over from previous attempt" );
			}

			//	create the temp CE table.
			StringBuilder		ceTable = new StringBuilder();
			if ( bean.getProviderName().equals ( "Oracle" ) )
			{
				// A null or empty data tablespace leaves out the TABLESPACE clause, so Oracle uses
				// its default.
				if ( null == bean.getDataTablespace() ||
					 bean.getDataTablespace().length() <= 0 )
				{
					ceTable.append ( "CREATE TABLE CE_table_temp ( ce_key INTEGER NOT NULL, ce_order INTEGER NOT NULL, originalName VARCHAR( 512 ), contentRepoHandle VARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, ce_owner_index INTEGER, constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" );
				}
				else
				{
					ceTable.append ( "CREATE TABLE CE_table_temp ( ce_key INTEGER NOT NULL, ce_order INTEGER NOT NULL, originalName VARCHAR( 512 ), contentRepoHandle VARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, ce_owner_index INTEGER, constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) ) TABLESPACE " + bean.getDataTablespace() );
				}
			}
			else if ( bean.getProviderName().equals ( "postgresql" ) )
			{
				ceTable.append ( "CREATE TABLE CE_table_temp ( ce_key BIGINT NOT NULL, ce_order INTEGER NOT NULL, originalName VARCHAR( 512 ), contentRepoHandle VARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, ce_owner_index INTEGER, constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" );
			}
			else if ( bean.getProviderName().equals ( "DB2" ) )
			{
				// Each DB2 tablespace clause is added only when its setting is non-empty.
				// Otherwise it stays an empty string and drops out of the statement.
				String		dataSpace = "";
				String		indexSpace = "";
				String		longSpace = "";
				if ( null != bean.getDataTablespace() &&
					 bean.getDataTablespace().length() > 0 )
				{
					dataSpace = " IN " + bean.getDataTablespace();
				}
				if ( null != bean.getIndexTablespace() &&
					 bean.getIndexTablespace().length() > 0 )
				{
					indexSpace = " INDEX IN " + bean.getIndexTablespace();
				}
				if ( null != bean.getLargeTablespace() &&
					 bean.getLargeTablespace().length() > 0 )
				{
					longSpace = " LONG IN " + bean.getLargeTablespace();
				}
				ceTable.append ( "CREATE TABLE CE_table_temp ( ce_key BIGINT NOT NULL, ce_order INTEGER NOT NULL, originalName VARCHAR( 512 ), contentRepoHandle VARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, ce_owner_index INTEGER, Constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" + dataSpace + indexSpace + longSpace );
			}
			else if ( bean.getProviderName().equals ( "SQLServer" ) ||
					 bean.getProviderName().equals ( "MSDE" ) )
			{
				// On SQL Server, name and handle become NVARCHAR, but bucketID stays VARCHAR.
				ceTable.append ( "CREATE TABLE CE_table_temp ( ce_key BIGINT NOT NULL, ce_order INTEGER NOT NULL, originalName NVARCHAR( 512 ), contentRepoHandle NVARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, ce_owner_index INTEGER, constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" );
			}
			else if ( bean.getProviderName().equals ( "MySQL" ) )
			{
				ceTable.append ( "CREATE TABLE CE_table_temp ( ce_key BIGINT NOT NULL, ce_order INTEGER, originalName VARCHAR( 512 ), contentRepoHandle VARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, ce_owner_index INTEGER, constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" );
			}
			else
			{
				// Only the six provider names checked here are supported. Any other name stops the
				// upgrade before anything is created.
				throw new DatabaseException ( 1510, "Upgrade: Unrecognized provider: " + bean.getProviderName() );
			}

			printStream.println ( "Upgrade: creating a temporary CE table: " + ceTable.toString() );
			try
			{
				stmt.executeUpdate ( ceTable.toString () );
			}
			catch ( SQLException sqle )
			{
				printStream.println ( "Upgrade: Failed to create the temporary CE table using this command: " + ceTable.toString() );
				// Some drivers chain the underlying cause, so the next exception is printed as
				// well.
				SQLException		next = sqle.getNextException();
				if ( null != next )
					printStream.println ( "++++ getNextException says this: " + next.getClass().getName() + " with this message: " + next.getMessage() );
				sqle.printStackTrace();
				throw new DatabaseException ( 1510, "Upgrade: Failed to create the temporary CE table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			//	the new key is ( old key * 10000 ) + 6
			String			ceCommand = null;
			String			updateDB21 = null;
			String			updateDB22 = null;
			if ( bean.getProviderName().equals ( "SQLServer" ) ||
				 bean.getProviderName().equals ( "MSDE" ) )
			{
				// The key is converted to decimal(19,0) before it is multiplied, so the product is
				// not held to the width of the old key column. A key above 214748 would already
				// pass the 32-bit integer limit once it is scaled by 10000.
				ceCommand = "INSERT INTO CE_table_temp( ce_key, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID, ce_owner_index ) SELECT ( convert( decimal(19,0), ce_key ) * 10000 ) + 6, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID, ce_owner_index FROM CE_table";
			}
			else if ( bean.getProviderName().equals ( "DB2" ) )
			{
				ceCommand = "INSERT INTO CE_table_temp( ce_key, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID, ce_owner_index ) SELECT ce_key, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID, ce_owner_index FROM CE_table";
				// DB2 copies the keys unchanged first, then scales them with these two updates, in
				// this order. Adding 6 before multiplying would give k * 10000 + 60000 instead.
				updateDB21 = "UPDATE CE_table_temp SET ce_key = ce_key * 10000";
				updateDB22 = "UPDATE CE_table_temp SET ce_key = ce_key + 6";
			}
			else if ( bean.getProviderName().equals ( "Oracle" ) )
			{
				ceCommand = "INSERT INTO CE_table_temp( ce_key, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID, ce_owner_index ) SELECT ( ce_key * cast(10000 as integer) ) + 6, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID, ce_owner_index FROM CE_table";
			}
			else if ( bean.getProviderName().equals ( "postgresql" ) ||
					bean.getProviderName().equals ( "MySQL" ) )
			{
				// Casting the factor to bigint makes the multiplication run in 64 bits, which
				// matches the BIGINT ce_key of the temp table.
				ceCommand = "INSERT INTO CE_table_temp( ce_key, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID, ce_owner_index ) SELECT ( ce_key * cast(10000 as bigint) ) + 6, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID, ce_owner_index FROM CE_table";
			}
			printStream.println ( "Upgrade: successfully created the temporary CE table.  Populating it: " + ceCommand );
			try
			{
				stmt.executeUpdate ( ceCommand );
				//	DB2 copies the keys unchanged and then scales them with two separate updates
				if ( bean.getProviderName().equals ( "DB2" ) )
				{
					printStream.println ( "Upgrade: did the DB2 insert.  Now the update1: " + updateDB21 );
					stmt.executeUpdate ( updateDB21 );
					printStream.println ( "Upgrade: now the update2: " + updateDB22 );
					stmt.executeUpdate ( updateDB22 );
				}
			}
			catch ( SQLException sqle )
			{
				printStream.println ( "Upgrade: Failed to populate the temporary CE table using this command: " + ceCommand );
				SQLException		next = sqle.getNextException();
				if ( null != next )
					printStream.println ( "++++ getNextException says this: " + next.getClass().getName() + " with this message: " + next.getMessage() );
				sqle.printStackTrace();
				throw new DatabaseException ( 1510, "Upgrade: Failed to populate the temporary CE table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			printStream.println ( "Upgrade: Successfully populated the temporary CE table.  Renaming" );

			try
			{
				// The old table is renamed away before the temp table takes its name. If the
				// second rename fails, the data survives in both tables, and the messages tell the
				// operator which one is current.
				renameDatabase ( stmt, "CE_table", "CE_table_to_be_dropped", printStream, bean.getProviderName() );
			}
			catch ( SQLException sqle )
			{
				printStream.println ( "Upgrade: Failed to rename CE_table to CE_table_to_be_dropped.  Leaving them both in place" );
				printStream.println ( "Upgrade: To complete this step and restore consistency, it will be necessary to rename CE_table to something else, then rename CE_table_temp to CE_table, then drop the something else table." );
				sqle.printStackTrace();
				throw new DatabaseException ( 1510, "Upgrade: Failed to rename CE_table to CE_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			try
			{
				renameDatabase ( stmt, "CE_table_temp", "CE_table", printStream, bean.getProviderName() );
			}
			catch ( SQLException sqle )
			{
				printStream.println ( "Upgrade: Failed to rename the new CE_table_temp to CE_table.  Leaving them both in place.  The table named CE_table_temp is your good CE table" );
				printStream.println ( "Upgrade: To complete this step and restore consistency, it will be necessary to rename CE_table_temp to CE_table, then drop CE_table_to_be_dropped." );
				sqle.printStackTrace();
				throw new DatabaseException ( 1510, "Upgrade: Failed to rename CE_table_temp to CE_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			try
			{
				stmt.executeUpdate ( "DROP TABLE CE_table_to_be_dropped" );
			}
			catch ( SQLException sqle )
			{
				printStream.println ( "Upgrade: Failed to drop table CE_table_to_be_dropped.  It is not needed anymore" );
				sqle.printStackTrace();
				throw new DatabaseException ( 1510, "Upgrade: Failed to drop table CE_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			//	now, update the version number to 7616.
			stmt.executeUpdate ( "UPDATE NextID_table SET next_handle = 7616 WHERE class_name = 'db version'" );
		}
		catch ( Exception d )
		{
			printStream.println ( "Upgrade: Failed step " + 7616 + " because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException ( 1510, "Upgrade: Failed step 7616", d );
		}
		finally
		{
			if ( stmt != null )
			{
				try
				{
					stmt.close ();
				}
				catch ( SQLException sqle )
				{
				}
			}
			if ( realConn != null )
			{
				try
				{
					realConn.close ();
				}
				catch ( SQLException sqle )
				{
				}
			}
		}
		printStream.println ( "Upgrade: Completed step 7616" );
	}

}
