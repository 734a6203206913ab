package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class setupDatabase
{
	/**
	 * Upgrade step to level 2058. It creates and fills Linkdesc_table, then records 2058 in
	 * NextID_table. It returns at once when versionNumber is already 2058 or higher, so calling it
	 * again on an upgraded database does nothing.
	 */
	private static void upgradeTo2058( DatabaseJDBC db, int databaseType, 
		int versionNumber, PrintStream printStream )
	throws DatabaseException
	{
		// A null stream falls back to System.out, so callers may pass null for console output.
		if ( printStream == null )
			printStream = System.out;
	
		if ( versionNumber >= 2058 )
		{
			printStream.println( "Upgrade: This database already was at the '2058' level" );
			return;
		}

		printStream.println( "Upgrade: About to upgrade the database to the '2058' level on " + ( new Date() ).toString() );

		printStream.println( "Upgrade: Adding the link desc table" );

		Connection			c = null;
		Statement			s = null;
		JDBCPropertyBean	b = null;
		ResultSet			rs = null;

		try
		{
			c = db.getRealConnection();

			s = c.createStatement();

			// The "123" config is cast to JDBCPropertyBean. Its provider name and tablespaces
			// choose the DDL variant below.
			b = (JDBCPropertyBean)db.getConfig( "123" );

			// first try to drop the old version
			try
			{ s.executeUpdate( "DROP TABLE Linkdesc_table" ); }
			catch ( SQLException sqle )
			{ printStream.println( "Upgrade: assured that old Linkdesc table was not left over from previous attempt" ); }

			printStream.println( "Upgrade: creating the link desc table" );

			// Only Oracle with a non-empty data tablespace gets a TABLESPACE clause. Every other
			// case, including Oracle with a null or empty tablespace, uses the plain form.
			if ( 
				b.getProviderName().equals( "Oracle" ) &&
				b.getDataTablespace() != null &&
				b.getDataTablespace().length() > 0
				)
				s.executeUpdate
				(
					"CREATE TABLE Linkdesc_table" +
					"( name\tVARCHAR( 64 )" +
					", link_id INTEGER" +
					", system\tINTEGER" +
					", readOnly INTEGER" +
					", requiredBySource INTEGER" +
					", multiSources INTEGER" +
					", multiDestinations INTEGER" +
					", indexablePropNames VARCHAR( 64 )" +
					", autoDeleteDestinations INTEGER" +
					", autoInheritPermissions INTEGER" +
					", addToSourceACL INTEGER" +
					", cascadeTraverse\tINTEGER" +
					",export INTEGER" +
					", setsModified INTEGER" +
					", sourcePermissions\tINTEGER" +
					", destinationPermissions\tINTEGER" +
					" ) TABLESPACE " + b.getDataTablespace()
				);
			else 
				s.executeUpdate
					(
						"CREATE TABLE Linkdesc_table" +
						"( name\tVARCHAR( 64 )" +
						", link_id INTEGER" +
						", system\tINTEGER" +
						", readOnly INTEGER" +
						", requiredBySource INTEGER" +
						", multiSources INTEGER" +
						", multiDestinations INTEGER" +
						", indexablePropNames VARCHAR( 64 )" +
						", autoDeleteDestinations INTEGER" +
						", autoInheritPermissions INTEGER" +
						", addToSourceACL INTEGER" +
						", cascadeTraverse\tINTEGER" +
						",export INTEGER" +
						", setsModified INTEGER" +
						", sourcePermissions\tINTEGER" +
						", destinationPermissions\tINTEGER" +
						" )"
					);

			printStream.println( "Upgrade: created the link desc table.  Now populating" );

			// Autocommit is switched off only after the CREATE TABLE. The table creation is
			// therefore already committed, and a rollback undoes only the inserts and the version
			// update. A retry then finds the table in place, which is why the old one is dropped
			// first.
			c.setAutoCommit( false );
			
			// Each VALUES list gives the 16 columns in CREATE TABLE order. For 'containment', name
			// is 'containment', link_id is 1, system is 1 and indexablePropNames is ''. The last
			// two values, 2 and 4, go to sourcePermissions and destinationPermissions.
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'containment',       1, 1, 0, 0, 1, 1, '', 1, 0, 0, 1, 1, 0, 2, 4 )" );

			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'draftContainment',  2, 1, 0, 0, 0, 1, '', 1, 0, 0, 0, 1, 0, 2, 4 )" );
	
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'bulletin',          3, 1, 0, 0, 1, 1, '', 1, 0, 0, 1, 1, 0, 2, 4 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'event',             4, 1, 0, 0, 1, 1, '', 1, 0, 0, 1, 1, 0, 2, 4 )" );
	
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'membership',        5, 1, 0, 0, 1, 1, '', 0, 0, 0, 0, 1, 1, 2, 4 )" );
	
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'subscription',      6, 1, 0, 0, 0, 1, '', 1, 1, 0, 1, 0, 0, 4, 2 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'subscriber',        7, 1, 0, 0, 1, 1, '', 0, 0, 12, 0, 0, 1, 4, 2 )" );
	
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'version',           8, 1, 1, 0, 0, 1, '', 1, 1, 0, 1, 1, 1, 2, 2 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'draftVersion',      9, 1, 0, 0, 0, 1, '', 1, 1, 0, 0, 1, 0, 2, 2 )" );
	
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'rendition',         10, 1, 0, 0, 0, 1, '', 1, 1, 0, 1, 1, 0, 2, 2 )" );
	
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'owner',             11, 1, 0, 1, 1, 0, 'username', 0, 0, 15, 0, 1, 1, 1, 4 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'modifiedBy',        12, 1, 1, 0, 1, 0, 'username', 0, 0, 0, 0, 1, 0, 2, 4 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'lockedBy',          13, 1, 1, 0, 1, 0, 'username', 0, 0, 0, 0, 0, 0, 2, 4 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'preferredVersion',  14, 1, 0, 1, 0, 0, '', 0, 0, 0, 0, 1, 1, 2, 2 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'preferredRendition',15, 1, 0, 1, 0, 0, '', 0, 0, 0, 0, 1, 0, 2, 2 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'originalRendition', 16, 1, 1, 1, 0, 0, '', 0, 0, 0, 0, 1, 0, 2, 2 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'attachment',        17, 1, 1, 0, 0, 1, '', 1, 1, 0, 1, 1, 1, 2, 4 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'nativeMessage',     18, 1, 1, 0, 0, 0, '', 1, 1, 0, 1, 1, 1, 2, 4 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'messageThread',     19, 1, 0, 0, 0, 1, '', 0, 0, 0, 0, 1, 0, 4, 4 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'favorite',          20, 1, 0, 0, 1, 1, '', 0, 0, 0, 0, 0, 0, 4, 4 )" );
			s.executeUpdate( "INSERT INTO Linkdesc_table VALUES( 'associatedCollection',21, 1, 0, 0, 1, 0, '', 0, 0, 0, 0, 0, 0, 4, 4 )" );
	
			// now update the version number
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 2058 WHERE class_name = 'db version'" );

			printStream.println( "Upgrade: Completed step 2058" );
			
			// The inserts and the version update commit together. The database never shows level
			// 2058 with a partly filled link table.
			c.commit();
			c.setAutoCommit(true);
		}
		catch ( SQLException d )
		{
			try
			{
				c.rollback();
				c.setAutoCommit(true);
			}
			catch ( SQLException sqle )
			{ printStream.println( "Failed to roll back step 2058 because of exception" ); }

			printStream.println( "Upgrade: Failed step 2058 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			// Every failure in these steps is reported as DatabaseException code 1510, with the
			// cause attached.
			throw new DatabaseException( 1510, "Upgrade: Failed step 2058", d );
		}
		catch ( Exception e )
		{
			try
			{
				c.rollback();
				c.setAutoCommit(true);
			}
			catch ( SQLException sqle )
			{ printStream.println( "Failed to roll back step 2058 because of exception" ); }

			printStream.println( "Upgrade: Failed step 2058 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
			e.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 2058", e );
		}
	}
	/**
	 * Upgrade step to level 2059. It adds the indexes that sqlConstants gives for the provider at
	 * level 2059. It is skipped when versionNumber is already 2059 or higher.
	 */
	private static void upgradeTo2059( DatabaseJDBC db, int databaseType, 
		int versionNumber, PrintStream printStream )
	throws DatabaseException
	{
		if ( printStream == null )
			printStream = System.out;
	
		if ( versionNumber >= 2059 )
		{
			printStream.println( "Upgrade: This database already was at the '2059' level" );
			return;
		}

		printStream.println( "Upgrade: About to upgrade the database to the '2059' level on " + ( new Date() ).toString() );

		printStream.println( "Upgrade: Doing indexes.  THIS SHOULD TAKE A VERY LONG TIME" );

		Connection			c = null;
		Statement			s = null;
		JDBCPropertyBean	b = null;
		ResultSet			rs = null;

		try
		{
			c = db.getRealConnection();

			s = c.createStatement();

			b = (JDBCPropertyBean)db.getConfig( "123" );

			// Autocommit is on, so each index is committed as soon as it is created. There is no
			// transaction to roll back if a later statement fails.
			c.setAutoCommit( true );

			// An empty array means no indexes are created, and the step still records level 2059.
			String	createIndexes[] = sqlConstants.createIndexSQL( b.getProviderName(), 2059 );
			printStream.println( "Upgrade: About to add " + createIndexes.length+ " indexes.  Patience..." );
			
			for ( int ci = 0; ci < createIndexes.length; ci++ )
			{
				printStream.println( ( ci + 1 ) + ".) About to add this index: " + createIndexes[ ci ] );
				
				try
				{
					// On Oracle with a non-empty index tablespace, " TABLESPACE <name>" is
					// appended to each index statement as it stands.
					if ( 
						b.getProviderName().equals( "Oracle" ) &&
						b.getIndexTablespace() != null &&
						b.getIndexTablespace().length() > 0
					)
						s.executeUpdate( createIndexes[ ci ] + " TABLESPACE " + b.getIndexTablespace() );
					else 
						s.executeUpdate( createIndexes[ ci ] );
				}
				catch ( SQLException sqle )
				{
					// A failed index is only logged, and the loop goes on. The version is still
					// set to 2059 even if some or all indexes failed.
					printStream.println( "Upgrade: Failed to create this index: " + createIndexes[ ci ] );
					printStream.println( "Upgrade: Failed because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
					printStream.println( "Upgrade: This effort will continue.  You should contact your DBA about this missing index." );
				}
			}
			
			// now update the version number
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 2059 WHERE class_name = 'db version'" );

			printStream.println( "Upgrade: Completed step 2059" );
		}
		catch ( SQLException d )
		{
			// no rollback here
			printStream.println( "Upgrade: Failed step 2059 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 2059", d );
		}
		catch ( Exception e )
		{
			printStream.println( "Upgrade: Failed step 2059 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
			e.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 2059", e );
		}
	}
	/**
	 * Upgrade step to level 2060. It creates the empty InstanceStringTable with provider-specific
	 * DDL, then records 2060 in NextID_table.
	 */
	private static void upgradeTo2060( DatabaseJDBC db, int databaseType, 
		int versionNumber, PrintStream printStream )
	throws DatabaseException
	{
		if ( printStream == null )
			printStream = System.out;
	
		if ( versionNumber >= 2060 )
		{
			printStream.println( "Upgrade: This database already was at the '2060' level" );
			return;
		}

		printStream.println( "Upgrade: About to upgrade the database to the '2060' level on " + ( new Date() ).toString() );

		Connection			c = null;
		Statement			s = null;
		JDBCPropertyBean	b = null;
		ResultSet			rs = null;

		try
		{
			c = db.getRealConnection();

			s = c.createStatement();

			b = (JDBCPropertyBean)db.getConfig( "123" );

			// The table creation and the version update share one transaction. Whether the CREATE
			// can actually be rolled back depends on the database.
			c.setAutoCommit( false );

			printStream.println( "Upgrade: Creating the InstanceStringTable" );

			// Provider names are compared exactly and are case-sensitive: "Oracle", "SQLServer",
			// "MSDE", "postgresql".
			if ( b.getProviderName().equals( "Oracle" ) )
			{
				if (
					b.getDataTablespace() != null &&
					b.getDataTablespace().length() > 0 )
					s.executeUpdate
					(
						"CREATE TABLE InstanceStringTable" +
						" ( locale   VARCHAR( 64 )" +
						",stringType       VARCHAR( 32 )" +
						", handle_id\t\tINTEGER" +
						",isPrivate        INTEGER" +
						", user_handle_id\tINTEGER" +
						",\tstringKey        VARCHAR( 64 )" +
						",stringValue      VARCHAR( 3850 )" +
						") TABLESPACE " + b.getDataTablespace()
					);
				else // no data table space specified
					s.executeUpdate
					(
						"CREATE TABLE InstanceStringTable" +
						" ( locale   VARCHAR( 64 )" +
						",stringType       VARCHAR( 32 )" +
						", handle_id\t\tINTEGER" +
						",isPrivate        INTEGER" +
						", user_handle_id\tINTEGER" +
						",\tstringKey        VARCHAR( 64 )" +
						",stringValue      VARCHAR( 3850 )" +
						")"
					);
			}
			else if
			( 
				b.getProviderName().equals( "SQLServer" ) ||
				b.getProviderName().equals( "MSDE" )
			)
				s.executeUpdate
				(
					"CREATE TABLE InstanceStringTable" +
					" ( locale   VARCHAR( 64 )" +
					",stringType       VARCHAR( 32 )" +
					",handle_id\t\tBIGINT" +
					", isPrivate        INTEGER" +
					",  user_handle_id\tBIGINT" +
					",\tstringKey        VARCHAR( 64 )" +
					",stringValue      NVARCHAR( 3850 ))"
				);
			else if
				(
					b.getProviderName().equals( "postgresql" )
				)
			{
				s.executeUpdate
				(
					"CREATE TABLE InstanceStringTable" +
					" ( locale   VARCHAR( 64 )" +
					", stringType       VARCHAR( 32 )" +
					", handle_id\t\tBIGINT" +
					", isPrivate        INTEGER" +
					",  user_handle_id\tBIGINT" +
					",\tstringKey        VARCHAR( 64 )" +
					", stringValue      VARCHAR( 3850 ) )"
				);
			}

			// now update the version number
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 2060 WHERE class_name = 'db version'" );

			// The commit comes before the completion message, so "Completed" is printed only after
			// the change is committed.
			c.commit();
			c.setAutoCommit( true );

			printStream.println( "Upgrade: Completed step 2060" );
		}
		catch ( SQLException d )
		{
			try
			{
				c.rollback();
				c.setAutoCommit( true );
			}
			catch ( SQLException sqle )
			{ printStream.println( "Failed to roll back step 2060 because of exception" ); }

			printStream.println( "Upgrade: Failed step 2060 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 2060", d );
		}
		catch ( Exception e )
		{
			printStream.println( "Upgrade: Failed step 2060 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
			e.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 2060", e );
		}
	}

	/**
	 * Upgrade step to level 2061. It rebuilds Class_def_table through a temporary copy that adds
	 * the clonedFrom and canBeRecord columns, then records 2061.
	 */
	private static void upgradeTo2061( DatabaseJDBC db, int databaseType, 
		int versionNumber, PrintStream printStream )
	throws DatabaseException
	{
		if ( printStream == null )
			printStream = System.out;
	
		if ( versionNumber >= 2061 )
		{
			printStream.println( "Upgrade: This database already was at the '2061' level" );
			return;
		}

		// on PostgreSQL, drop the known indexes before going on
		dropAllKnownIndexesForPG( db, printStream, versionNumber);

		// The index drop above runs before this message and before the version check has any
		// further effect. It happens only when the level is below 2061.
		printStream.println( "Upgrade: About to upgrade the database to the '2061' level on " + ( new Date() ).toString() );

		printStream.println( "Upgrade: Completing the final new entries in the class definition table" );
 
		Connection			c = null;
		Statement			s = null;
		JDBCPropertyBean	b = null;
		ResultSet			rs = null;

		try
		{
			c = db.getRealConnection();

			s = c.createStatement();

			b = (JDBCPropertyBean)db.getConfig( "123" );

			// With autocommit on, each statement commits on its own. The version update comes
			// last, so a failure leaves the level below 2061 and the step runs again next time.
			c.setAutoCommit( true );

			// first try to drop the temp table
			try
			{ 
				// Both drops share one try block. If the first DROP fails, the second is never
				// attempted.
				s.executeUpdate( "DROP TABLE Class_def_table_temp" ); 
				s.executeUpdate( "DROP TABLE Class_def_table_to_be_dropped" ); 
			}
			catch ( SQLException sqle )
				{ 
					printStream.println("Upgrade: assured that old temp Class_def table was"+
						" not left over from previous attempt" );
				}

			// standard create temporary table statement
			final StringBuilder createStatement = new StringBuilder(
				"CREATE TABLE Class_Def_Table_temp" +
				"( class_name VARCHAR( 64 )" +
				", class_id INTEGER" +
				", originalName VARCHAR( 64 )" +
				", clonedFrom VARCHAR( 64 )" +
				", instantiable INTEGER" +
				", system INTEGER" +
				", cloneable INTEGER" +
				", sourceLinkTypes VARCHAR( 2048 )" +
				",destinationLinkTypes VARCHAR( 2048 )" +
				",containerLinkTypes VARCHAR( 2048 )" + 
				",canBeRecord INTEGER" +
				" )" );

			// see if we have a tablespace to add
			if ( 
					b.getProviderName().equals( "Oracle" ) &&
					b.getDataTablespace() != null &&
					b.getDataTablespace().length() > 0
			)
				createStatement.append( " TABLESPACE " ).append( b.getDataTablespace() );

			printStream.println( "Upgrade: creating a temporary Class_Def table: " + 
				createStatement );

			try
			{
					s.executeUpdate( createStatement.toString() ); 
			}
			catch ( SQLException sqle )
			{ 
				printStream.println( "Upgrade: Failed to create the temporary Class_Def table" + 
					" using this command: " + createStatement );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed" +
					" to create the temporary Class_Def table because of this exception: " + 
					sqle.getClass().getName() + " with this message: " + sqle.getMessage() );

			}

			// populate the table
			final String copyDataStatement = "INSERT INTO Class_Def_Table_temp" +
				"( class_name" + ", class_id" + ", originalName" +
				", instantiable"+ ", system" + ", cloneable" + 
				", sourceLinkTypes" + ", destinationLinkTypes" +
				", containerLinkTypes" + " )" +
				" SELECT class_name, class_id, originalName, instantiable, system, cloneable" +
				", sourceLinkTypes, destinationLinkTypes, containerLinkTypes" +
				" FROM Class_def_table";
			printStream.println( "Upgrade: populating the temporary class def table: " + 
				copyDataStatement );
	
			try
			{
				s.executeUpdate( copyDataStatement ); 
			}
			catch ( SQLException sqle )
			{ 
				printStream.println( "Upgrade: Failed to copy to the temporary Class_Def" +
					" table using this command: " + copyDataStatement );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed" +
					" to create the temporary Class_Def table because of this exception: " + 
					sqle.getClass().getName() + " with this message: " + sqle.getMessage() );

			}

			// populate the clonedFrom column from originalName
			final String updateStatement = "UPDATE Class_def_table_temp SET clonedFrom = originalName";

			printStream.println( "Upgrade: populating the clonedFrom property: " + updateStatement );
	
			try
			{
				s.executeUpdate(updateStatement); 
			}
			catch ( SQLException sqle )
			{ 
				printStream.println( "Upgrade: Failed to copy to the temporary Class_Def table" +
					" using this command: " + updateStatement );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed" +
					" to create the temporary Class_Def table because of this exception: " + 
					sqle.getClass().getName() + " with this message: " + sqle.getMessage() );

			}

			// now switch: rename the old table aside, name the new one, then drop the old
			printStream.println( "Upgrade: Successfully populated the temporary" +
				" Class_def_table." +
				"  Renaming" );

			try
			{
				// The order matters: move the live table aside first, then give the copy the live
				// name, and only then drop the old table. Class_def_table is missing only between
				// the two renames.
				renameDatabase( s, "Class_def_table", "Class_def_table_to_be_dropped", printStream, b.getProviderName() );
			}
			catch ( SQLException sqle )
			{ printStream.println( "Upgrade: Failed to rename Class_def_table to Class_def_table_to_be_dropped.  Leaving them both in place" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename Class_def_table to Class_def_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// If this rename fails, the original data remains in Class_def_table_to_be_dropped and
			// the copy in Class_def_table_temp.
			try
			{
				renameDatabase( s, "Class_def_table_temp", "Class_def_table", printStream, b.getProviderName() );
			}
			catch ( SQLException sqle )
			{ printStream.println( "Upgrade: Failed to rename the new Class_def_table_temp to Class_def_table.  Leaving them both in place.  The table named Link_table_to_be_dropped is your good DS 3.x link table" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename Class_def_table_temp to Class_def_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			printStream.println( "Upgrade: Successfully named the new DS 4.0 Class_def table to " + 
																"'Class_def_table'." +	"  Dropping Class_def_table_to_be_dropped" );
	
			// A failed drop here is thrown as an error. The version update below is then skipped,
			// even though the new table is already in place.
			try
			{ s.executeUpdate( "DROP TABLE Class_def_table_to_be_dropped" ); }
			catch ( SQLException sqle )
			{ printStream.println( "Upgrade: Failed to drop table Class_def_table_to_be_dropped.  It is not needed anymore" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to drop table Class_def_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// now update the version number
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 2061 WHERE class_name = 'db version'" );

			printStream.println( "Upgrade: Completed step 2061" );
		}
		catch ( SQLException d )
		{
			// no rollback here
			printStream.println( "Upgrade: Failed step 2061 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 2061", d );
		}
		catch ( Exception e )
		{
			printStream.println( "Upgrade: Failed step 2061 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
			e.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 2061", e );
		}
	}
}
