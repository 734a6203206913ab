package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class setupDatabase {

    /**
     * Class-wide state read by the upgrade. Every call in the same JVM shares these values.
     */
    private static String siteType = null;
    private static String userLevelDefault = null;

	

	/**
	 * Upgrades the schema to level 7302. The upgrade adds an enabledUserLevels column to
	 * Class_Def_Table and Linkdesc_table by rebuilding each table as a temporary copy. It adds a
	 * userLevel property with its strings, sets levels on existing users, adds a group, and then
	 * swaps the temporary tables in. siteType must be set before this is called. If
	 * userLevelDefault is null, it is derived from siteType.
	 */
	private static void upgradeTo7302( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException
	{
		// A null stream means log to standard output.
		if ( printStream == null ) printStream = System.out;
		// This is the only guard against a repeated upgrade. Any database whose version number is
		// already 7302 or higher is left untouched.
		if ( versionNumber >= 7302 ) 
		{
			printStream.println( "Upgrade: This database already was at the '7302' level" );
			return;
		}
		
		printStream.println( "Upgrade: About to upgrade the database to the '7302' level on " + (new Date()).toString() );
		
		// This is the required work for step 7302
		printStream.println( "Upgrade: Adding User Levels" );

		// Without a site type, neither the default user level nor the levels for existing users
		// can be chosen. The upgrade stops before touching the database.
		if ( siteType == null )
		{
			printStream.println( "Upgrade: *** Site type value was never set" );
			throw new DatabaseException( 8, "Site type value was never set." );
		}
		else
			printStream.println( "Upgrade: got this for site type: " + siteType );
		// The default is derived only when it has not already been set, so a value set earlier
		// takes precedence over the site-type mapping.
		if ( userLevelDefault == null )
		{
			initDefaultUserLevelFromSiteType( printStream );
		}
		printStream.println( "Upgrade: got this for User Level default value: " + userLevelDefault );

		// This runs before any connection is taken here and outside the try block, so a failure in
		// it propagates without the step-7302 wrapping.
		dropAllKnownIndexesForPG( db, printStream, versionNumber );
		
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		
		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			// The configuration is looked up by this exact key and cast to JDBCPropertyBean. Its
			// provider name selects the SQL dialect used throughout.
			b = (JDBCPropertyBean)db.getConfig( "123" );
			
			// auto-commit stays on while the temporary tables are built
			c.setAutoCommit( true );

			
			// Drop temps if they exist
			try
			{
				// Both drops share one try block. If the first DROP fails, the second is not
				// attempted, and any failure here is reported as "nothing left over" rather than
				// treated as an error.
				s.executeUpdate( "DROP TABLE Class_Def_Table_temp" );
				s.executeUpdate( "DROP TABLE Class_Def_Table_to_be_dropped" );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: assured that old temp Class_Def table was not left over from previous attempt" );
			}
			
			
			// Need to create a temporary version of the basic Class_Def table
			StringBuilder createStatement = new StringBuilder();		
			// Provider names are compared with equals, so they must match exactly, including case,
			// for example "postgresql" in lower case.
			if ( b.getProviderName().equals( "Oracle" ) )
			{
				// An empty tablespace name is treated the same as none, and the table is then
				// created in the default tablespace.
				if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
				{
					createStatement.append( "CREATE TABLE Class_Def_Table_temp "
											+ "( class_name  VARCHAR( 64 ), "
											+ "class_id INTEGER, "
											+ "originalName VARCHAR( 64 ), "
											+ "clonedFrom VARCHAR( 64 ), "
											+ "instantiable INTEGER, "
											+ "system INTEGER, "
											+ "cloneable INTEGER, "
											+ "sourceLinkTypes VARCHAR( 2048 ), "
											+ "destinationLinkTypes VARCHAR( 2048 ), "
											+ "containerLinkTypes VARCHAR( 2048 ), "
											+ "canBeRecord INTEGER, "
											+ "enabledUserLevels VARCHAR( 64 ) ) "
											+ "TABLESPACE " + b.getDataTablespace() );
				}
				else
				{
					createStatement.append( "CREATE TABLE Class_Def_Table_temp "
											+ "( class_name  VARCHAR( 64 ), "
											+ "class_id INTEGER, "
											+ "originalName VARCHAR( 64 ), "
											+ "clonedFrom VARCHAR( 64 ), "
											+ "instantiable INTEGER, "
											+ "system INTEGER, "
											+ "cloneable INTEGER, "
											+ "sourceLinkTypes VARCHAR( 2048 ), "
											+ "destinationLinkTypes VARCHAR( 2048 ), "
											+ "containerLinkTypes VARCHAR( 2048 ), "
											+ "canBeRecord INTEGER, "
											+ "enabledUserLevels VARCHAR( 64 ) )" );
				}
			}
			else if ( b.getProviderName().equals( "DB2" ) )
			{
				String tablespace = "";
				String indexSpace = "";
				String largeTablespace = "";
				// Each DB2 storage clause is added only when its tablespace is configured. With
				// none configured, the statement is the same as the generic form.
				if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
				{
					tablespace = " IN " + b.getDataTablespace();
				}
	
				if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
				{
					indexSpace = " INDEX IN " + b.getIndexTablespace();
				}
	
				if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
				{
					largeTablespace = " LONG IN " + b.getLargeTablespace();
				}
				createStatement.append( "CREATE TABLE Class_Def_Table_temp "
										+ "( class_name  VARCHAR( 64 ), "
										+ "class_id INTEGER, "
										+ "originalName VARCHAR( 64 ), "
										+ "clonedFrom VARCHAR( 64 ), "
										+ "instantiable INTEGER, "
										+ "system INTEGER, "
										+ "cloneable INTEGER, "
										+ "sourceLinkTypes VARCHAR( 2048 ), "
										+ "destinationLinkTypes VARCHAR( 2048 ), "
										+ "containerLinkTypes VARCHAR( 2048 ), "
										+ "canBeRecord INTEGER, "
										+ "enabledUserLevels VARCHAR( 64 ) )"
										+ tablespace
										+ indexSpace
										+ largeTablespace );
			}
			else if ( b.getProviderName().equals( "SQLServer" ) ||
				      b.getProviderName().equals( "MSDE" ) || b.getProviderName().equals( "postgresql" ) )
			{
				// These providers share one plain CREATE TABLE with no storage clause.
				createStatement.append( "CREATE TABLE Class_Def_Table_temp "
										+ "( class_name  VARCHAR( 64 ), "
										+ "class_id INTEGER, "
										+ "originalName VARCHAR( 64 ), "
										+ "clonedFrom VARCHAR( 64 ), "
										+ "instantiable INTEGER, "
										+ "system INTEGER, "
										+ "cloneable INTEGER, "
										+ "sourceLinkTypes VARCHAR( 2048 ), "
										+ "destinationLinkTypes VARCHAR( 2048 ), "
										+ "containerLinkTypes VARCHAR( 2048 ), "
										+ "canBeRecord INTEGER, "
										+ "enabledUserLevels VARCHAR( 64 ) )" );
			}
			else
			{
				// An unknown provider aborts before any temporary table is created. The drops
				// above have already run by then.
				throw new DatabaseException( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );
			}
			printStream.println( "Upgrade: creating a temporary Class_Def table: " + createStatement.toString()  );
			try
			{
				// The temporary table must not already exist. The drops above are what make a
				// retry possible after an earlier failed attempt.
				s.executeUpdate( createStatement.toString() );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to create the temporary Class_Def table using this command: " + createStatement.toString() );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary Class_Def table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
						
			
			// Copy the existing rows into the temporary Class_Def table
			String insertClause = 
			"INSERT INTO Class_Def_table_temp( class_name, "
			+ "class_id, "
			+ "originalName, "
			+ "clonedFrom, "
			+ "instantiable, "
			+ "system, "
			+ "cloneable, "
			+ "sourceLinkTypes, "
			+ "destinationLinkTypes, "
			+ "containerLinkTypes, "
			+ "canBeRecord, "
			+ "enabledUserLevels"
			+ " ) "
			+ "SELECT class_name, "
			+ "class_id, "
			+ "originalName, "
			+ "clonedFrom, "
			+ "instantiable, "
			+ "system, "
			+ "cloneable, "
			+ "sourceLinkTypes, "
			+ "destinationLinkTypes, "
			+ "containerLinkTypes, "
			+ "canBeRecord, "
			+ "'' "  
			+ "FROM Class_def_table";
			
			printStream.println( "Upgrade: successfully created the temporary Class_Def table.  Populating it: " + insertClause );
			try
			{
				// The whole copy is a single INSERT ... SELECT, so the temporary table receives
				// every existing row in one statement.
				s.executeUpdate( insertClause );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to populate the temporary Class_Def table using this command: " + insertClause );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to populate the temporary Class_Def table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			printStream.println( "Upgrade: Successfully copied existing content to the temporary Class_Def table.  Adding new items." );

			// These fixed assignments run before the per-clone updates below. A class that is also
			// listed in the clone map ends up with the clone-map value, because the later UPDATE
			// wins. Rows matched by neither keep the empty value copied in above.
			s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '1,4,5,6' WHERE originalName = 'User'" );
			s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '4,5,6' WHERE originalName = 'Group'" );
			s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '5,6' WHERE originalName = 'Version'" );
			s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '5,6' WHERE originalName = 'Rendition'" );
			s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '4,5,6' WHERE originalName = 'Subscription'" );
			
			// The class id mapper is set up before the clone map is read, on the same statement.
			setupClassIDMapper( s, b.getProviderName() );
			Map cloneMap = getCloneMap( s, b.getProviderName() );
			
			// Each key looked up in the clone map must map to a list. A missing key gives null,
			// and the size() call then throws; the outer catch reports that as a failed step.
			ArrayList collectionClasses = (ArrayList)cloneMap.get( "Collection" );
			for ( int i = 0; i < collectionClasses.size(); i++ )
			{
				String className = (String)collectionClasses.get( i );
				// Every class cloned from Collection, as listed in the clone map, gets these
				// levels.
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '2,3,4,5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList documentClasses = (ArrayList)cloneMap.get( "Document" );
			for ( int i = 0; i < documentClasses.size(); i++ )
			{
				String className = (String)documentClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '3,4,5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	 
			ArrayList calendarClasses = (ArrayList)cloneMap.get( "Calendar" );
			for ( int i = 0; i < calendarClasses.size(); i++ )
			{
				String className = (String)calendarClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '3,5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList eventClasses = (ArrayList)cloneMap.get( "Event" );
			for ( int i = 0; i < eventClasses.size(); i++ )
			{
				String className = (String)eventClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '3,5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList savedQueryClasses = (ArrayList)cloneMap.get( "SavedQuery" );
			for ( int i = 0; i < savedQueryClasses.size(); i++ )
			{
				String className = (String)savedQueryClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '3,5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList bbClasses = (ArrayList)cloneMap.get( "BulletinBoard" );
			for ( int i = 0; i < bbClasses.size(); i++ )
			{
				String className = (String)bbClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList bulletinClasses = (ArrayList)cloneMap.get( "Bulletin" );
			for ( int i = 0; i < bulletinClasses.size(); i++ )
			{
				String className = (String)bulletinClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList urlClasses = (ArrayList)cloneMap.get( "URL" );
			for ( int i = 0; i < urlClasses.size(); i++ )
			{
				String className = (String)urlClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '3,5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList mailMessageClasses = (ArrayList)cloneMap.get( "MailMessage" );
			for ( int i = 0; i < mailMessageClasses.size(); i++ )
			{
				String className = (String)mailMessageClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList workspaceClasses = (ArrayList)cloneMap.get( "Workspace" );
			for ( int i = 0; i < workspaceClasses.size(); i++ )
			{
				String className = (String)workspaceClasses.get( i );
				// Workspace clones are limited to a single level.
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList weblogClasses = (ArrayList)cloneMap.get( "Weblog" );
			for ( int i = 0; i < weblogClasses.size(); i++ )
			{
				String className = (String)weblogClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '3,5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList weblogEntryClasses = (ArrayList)cloneMap.get( "WeblogEntry" );
			for ( int i = 0; i < weblogEntryClasses.size(); i++ )
			{
				String className = (String)weblogEntryClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '3,5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList wikiClasses = (ArrayList)cloneMap.get( "Wiki" );
			for ( int i = 0; i < wikiClasses.size(); i++ )
			{
				String className = (String)wikiClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}
	
			ArrayList wikiPageClasses = (ArrayList)cloneMap.get( "WikiPage" );
			for ( int i = 0; i < wikiPageClasses.size(); i++ )
			{
				String className = (String)wikiPageClasses.get( i );
				s.executeUpdate( "UPDATE Class_Def_Table_temp SET enabledUserLevels = '3,5,6' WHERE originalName = '" + className + "'" );
				printStream.println( "Upgrade: Updated " + className );
			}

			printStream.println( "Upgrade: Successfully populated the temporary Class_Def table.  Will rename later." );

			// link descriptions
			
			// Drop temp if it exists
			try
			{
				// As with Class_Def, the second drop is skipped if the first one fails.
				s.executeUpdate( "DROP TABLE Linkdesc_table_temp" );
				s.executeUpdate( "DROP TABLE Linkdesc_table_to_be_dropped" );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: assured that old temp Linkdesc table was not left over from previous attempt" );
			}			

			// Need to create a temporary version of the basic Linkdesc table
			createStatement = new StringBuilder();		
			// The same provider rules as for the Class_Def temporary table apply here. Only the
			// column list differs.
			if ( b.getProviderName().equals( "Oracle" ) )
			{
				if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
				{
					createStatement.append( "CREATE TABLE Linkdesc_table_temp( "
													+ "name VARCHAR( 64 ), "
													+ "link_id INTEGER, "
													+ "system INTEGER, "
													+ "readOnly INTEGER, "
													+ "requiredBySource INTEGER, "
													+ "multiSources INTEGER, "
													+ "multiDestinations INTEGER, "
													+ "indexablePropNames VARCHAR( 64 ), "
													+ "autoDeleteDestinations INTEGER, "
													+ "autoInheritPermissions INTEGER, "
													+ "addToSourceACL INTEGER, "
													+ "cascadeTraverse INTEGER, "
													+ "export INTEGER, "
													+ "setsModified INTEGER, "
													+ "sourcePermissions INTEGER, "
													+ "destinationPermissions INTEGER, "
													+ "includeInRecord INTEGER, "
													+ "enabledUserLevels VARCHAR( 64 ) ) "
											+ "TABLESPACE " + b.getDataTablespace() );
				}
				else
				{
					createStatement.append( "CREATE TABLE Linkdesc_table_temp( "
													+ "name VARCHAR( 64 ), "
													+ "link_id INTEGER, "
													+ "system INTEGER, "
													+ "readOnly INTEGER, "
													+ "requiredBySource INTEGER, "
													+ "multiSources INTEGER, "
													+ "multiDestinations INTEGER, "
													+ "indexablePropNames VARCHAR( 64 ), "
													+ "autoDeleteDestinations INTEGER, "
													+ "autoInheritPermissions INTEGER, "
													+ "addToSourceACL INTEGER, "
													+ "cascadeTraverse INTEGER, "
													+ "export INTEGER, "
													+ "setsModified INTEGER, "
													+ "sourcePermissions INTEGER, "
													+ "destinationPermissions INTEGER, "
													+ "includeInRecord INTEGER, "
													+ "enabledUserLevels VARCHAR( 64 ) )" );
				}
			}
			else if ( b.getProviderName().equals( "DB2" ) )
			{
				String tablespace = "";
				String indexSpace = "";
				String largeTablespace = "";
				if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
				{
					tablespace = " IN " + b.getDataTablespace();
				}
	
				if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
				{
					indexSpace = " INDEX IN " + b.getIndexTablespace();
				}
	
				if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
				{
					largeTablespace = " LONG IN " + b.getLargeTablespace();
				}
				createStatement.append( "CREATE TABLE Linkdesc_table_temp( "
												+ "name VARCHAR( 64 ), "
												+ "link_id INTEGER, "
												+ "system INTEGER, "
												+ "readOnly INTEGER, "
												+ "requiredBySource INTEGER, "
												+ "multiSources INTEGER, "
												+ "multiDestinations INTEGER, "
												+ "indexablePropNames VARCHAR( 64 ), "
												+ "autoDeleteDestinations INTEGER, "
												+ "autoInheritPermissions INTEGER, "
												+ "addToSourceACL INTEGER, "
												+ "cascadeTraverse INTEGER, "
												+ "export INTEGER, "
												+ "setsModified INTEGER, "
												+ "sourcePermissions INTEGER, "
												+ "destinationPermissions INTEGER, "
												+ "includeInRecord INTEGER, "
												+ "enabledUserLevels VARCHAR( 64 ) )"
											+ tablespace
										    + indexSpace
										    + largeTablespace );
			}
			else if ( b.getProviderName().equals( "SQLServer" ) ||
				      b.getProviderName().equals( "MSDE" ) || b.getProviderName().equals( "postgresql" ) )
			{
				createStatement.append( "CREATE TABLE Linkdesc_table_temp( "
												+ "name VARCHAR( 64 ), "
												+ "link_id INTEGER, "
												+ "system INTEGER, "
												+ "readOnly INTEGER, "
												+ "requiredBySource INTEGER, "
												+ "multiSources INTEGER, "
												+ "multiDestinations INTEGER, "
												+ "indexablePropNames VARCHAR( 64 ), "
												+ "autoDeleteDestinations INTEGER, "
												+ "autoInheritPermissions INTEGER, "
												+ "addToSourceACL INTEGER, "
												+ "cascadeTraverse INTEGER, "
												+ "export INTEGER, "
												+ "setsModified INTEGER, "
												+ "sourcePermissions INTEGER, "
												+ "destinationPermissions INTEGER, "
												+ "includeInRecord INTEGER, "
												+ "enabledUserLevels VARCHAR( 64 ) )" );
			}
			else
			{
				throw new DatabaseException( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );
			}
			printStream.println( "Upgrade: creating a temporary Linkdesc table: " + createStatement.toString()  );
			try
			{
				// A failure here is rethrown, and the outer catch wraps it again. The Class_Def
				// temporary table is already built and stays in place until the next attempt drops
				// it.
				s.executeUpdate( createStatement.toString() );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to create the temporary Linkdesc table using this command: " + createStatement.toString() );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary Linkdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			
			
			// now copy data from old table to new temporary table
			insertClause = 
			"INSERT INTO Linkdesc_table_temp( name, "
			+ "link_id, "
			+ "system,"
			+ "readOnly, "
			+ "requiredBySource, "
			+ "multiSources, "
			+ "multiDestinations, "
			+ "indexablePropNames, "
			+ "autoDeleteDestinations, "
			+ "autoInheritPermissions, "
			+ "addToSourceACL, "
			+ "cascadeTraverse, "
			+ "export, "
			+ "setsModified, "
			+ "sourcePermissions, "
			+ "destinationPermissions, "
			+ "includeInRecord, "
			+ "enabledUserLevels"
			+ " ) "
			+ "SELECT name, "
			+ "link_id, "
			+ "system,"
			+ "readOnly, "
			+ "requiredBySource, "
			+ "multiSources, "
			+ "multiDestinations, "
			+ "indexablePropNames, "
			+ "autoDeleteDestinations, "
			+ "autoInheritPermissions, "
			+ "addToSourceACL, "
			+ "cascadeTraverse, "
			+ "export, "
			+ "setsModified, "
			+ "sourcePermissions, "
			+ "destinationPermissions, "
			+ "includeInRecord, "
			+ "''"
			+ " FROM Linkdesc_table";
			
			printStream.println( "Upgrade: successfully created the temporary Linkdesc table.  Populating it: " + insertClause );
			try
			{
				// Link names must match the UPDATE statements below exactly, since those
				// statements compare with = on the name column.
				s.executeUpdate( insertClause );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to populate the temporary Linkdesc table using this command: " + insertClause );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to populate the temporary Linkdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			printStream.println( "Upgrade: Successfully copied existing content to the temporary Linkdesc table.  Adding new items." );

			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '2,3,4,5,6' WHERE name = 'containment'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'draftContainment'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'bulletin'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '3,5,6' WHERE name = 'event'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '4,5,6' WHERE name = 'membership'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'subscription'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'subscriber'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'version'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'draftVersion'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'rendition'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '4,5,6' WHERE name = 'owner'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '2,3,4,5,6' WHERE name = 'modifiedBy'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '3,4,5,6' WHERE name = 'lockedBy'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'preferredVersion'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'preferredRendition'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'originalRendition'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'attachment'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'nativeMessage'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'messageThread'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '2,3,4,5,6' WHERE name = 'favorite'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '2,3,4,5,6' WHERE name = 'associatedCollection'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'recordSuccessor'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'jobTicket'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '6' WHERE name = 'workspace'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '6' WHERE name = 'membershipGroup'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '3,5,6' WHERE name = 'weblog'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '3,5,6' WHERE name = 'annotation'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '5,6' WHERE name = 'wikiPage'" );
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '3,5,6' WHERE name = 'draftWeblog'" );

			// any link not listed above gets the default levels
			s.executeUpdate( "UPDATE Linkdesc_table_temp SET enabledUserLevels = '2,3,4,5,6' WHERE enabledUserLevels = ''" );
			
			printStream.println( "Upgrade: Successfully updated linkdescs." );

			// From here on, auto-commit is off, so the mapping, property, string, user and group
			// changes either all land at the commit below or are rolled back together. The
			// temporary tables built above were created and filled under auto-commit. They stay in
			// place after a rollback, and the next attempt drops them at the start.
			c.setAutoCommit( false );

			try
			{
				// Map the userLevel property onto the Collection_emailAlias column
				s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'userLevel', 'Collection_emailAlias' )" );
				// Add the new user userLevel Propdesc
				if ( b.getProviderName().equals( "SQLServer" ) ||
						      b.getProviderName().equals( "MSDE" ) )
				{
					// SQL Server and MSDE get N-prefixed literals, so the text is passed as
					// national (Unicode) character data. Every other provider gets plain literals
					// with the same values.
					s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'userLevel', 20, 'User', 1, 1, 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, N'" + userLevelDefault + "', '', '', N'anonymous,minimum,dsLimited,imageManager,dsFull,cpx', 0,0,0,0, '')" );
				}
				else
				{
					// userLevelDefault was filled in before the transaction began, so it is not
					// null at this point.
					s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'userLevel', 20, 'User', 1, 1, 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, '" + userLevelDefault + "', '', '', 'anonymous,minimum,dsLimited,imageManager,dsFull,cpx', 0,0,0,0, '')" );
				}
		
				printStream.println( "Upgrade: Successfully updated propdescs and mapping." );

				// add new strings
				if ( b.getProviderName().equals( "SQLServer" ) ||
						      b.getProviderName().equals( "MSDE" ) )
				{
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel', N'User Level' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.anonymous', N'Anonymous User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.minimum', N'Minimum User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.dsLimited', N'DocuShare Limited User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.dsFull', N'DocuShare Full User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.imageManager', N'Image Manager User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.cpx', N'CPX User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.userLevel', N'The level of user, for example, Anonymous, Minimum, DocuShare Limited, Image Manager, DocuShare Full, or CPX.' )" );

					// These UPDATEs change only rows that already exist. If a key is absent, zero
					// rows are affected and no error is raised.
					s.executeUpdate( "UPDATE StringTable SET stringValue = N'Enabled' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'Subscription' AND stringKey = 'Subscription.rulesEnabled'" );
					s.executeUpdate( "UPDATE StringTable SET stringValue = N'Yes' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'Subscription' AND stringKey = 'Subscription.rulesEnabled.true'" );
					s.executeUpdate( "UPDATE StringTable SET stringValue = N'No' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'Subscription' AND stringKey = 'Subscription.rulesEnabled.false'" );
					s.executeUpdate( "UPDATE StringTable SET stringValue = N'Indicates whether this content rule or notification is enabled to run.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = 'Subscription' AND stringKey = 'Subscription.rulesEnabled'" );
				}
				else
				{
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel', 'User Level' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.anonymous', 'Anonymous User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.minimum', 'Minimum User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.dsLimited', 'DocuShare Limited User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.dsFull', 'DocuShare Full User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.imageManager', 'Image Manager User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.userLevel.cpx', 'CPX User' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.userLevel', 'The level of user, for example, Anonymous, Minimum, DocuShare Limited, Image Manager, DocuShare Full, or CPX.' )" );

					s.executeUpdate( "UPDATE StringTable SET stringValue = 'Enabled' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'Subscription' AND stringKey = 'Subscription.rulesEnabled'" );
					s.executeUpdate( "UPDATE StringTable SET stringValue = 'Yes' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'Subscription' AND stringKey = 'Subscription.rulesEnabled.true'" );
					s.executeUpdate( "UPDATE StringTable SET stringValue = 'No' WHERE locale = 'en' AND stringType = 'property name' AND applicableClass = 'Subscription' AND stringKey = 'Subscription.rulesEnabled.false'" );
					s.executeUpdate( "UPDATE StringTable SET stringValue = 'Indicates whether this content rule or notification is enabled to run.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = 'Subscription' AND stringKey = 'Subscription.rulesEnabled'" );
				}
				printStream.println( "Upgrade: Successfully updated strings." );
				
				// give existing users a level matching the site type; an Image Manager site is not expected to upgrade
				if ( siteType.equals( "CPX" ) ) 
				{
					if ( b.getProviderName().equals( "SQLServer" ) ||
							      b.getProviderName().equals( "MSDE" ) )
					{
						// The first statement gives every row matched by handle_class its new
						// level. The second then overrides one single row by handle_id, so the
						// order of the two statements matters.
						s.executeUpdate( "UPDATE DSObject_table SET Collection_emailAlias = N'cpx' WHERE handle_class = 3" );
						s.executeUpdate( "UPDATE DSObject_table SET Collection_emailAlias = N'anonymous' WHERE handle_id = 10003" );
					}
					else
					{
						s.executeUpdate( "UPDATE DSObject_table SET Collection_emailAlias = 'cpx' WHERE handle_class = 3" );
						s.executeUpdate( "UPDATE DSObject_table SET Collection_emailAlias = 'anonymous' WHERE handle_id = 10003" );
					}
				}
				else if ( siteType.equals( "DocuShare" ) )
				{
					if ( b.getProviderName().equals( "SQLServer" ) ||
							      b.getProviderName().equals( "MSDE" ) )
					{
						s.executeUpdate( "UPDATE DSObject_table SET Collection_emailAlias = N'dsFull' WHERE handle_class = 3" );
						s.executeUpdate( "UPDATE DSObject_table SET Collection_emailAlias = N'anonymous' WHERE handle_id = 10003" );
					}
					else
					{
						s.executeUpdate( "UPDATE DSObject_table SET Collection_emailAlias = 'dsFull' WHERE handle_class = 3" );
						s.executeUpdate( "UPDATE DSObject_table SET Collection_emailAlias = 'anonymous' WHERE handle_id = 10003" );
					}
				}
				else if ( siteType.equals( "ImageManager" ) )
				{
					printStream.println( "Upgrade: INTERNAL ERROR - We are not expecting an upgrade case for Image Manager here, only new install." );
					// Image Manager sites are only expected on a new install. Throwing here sends
					// control to the DatabaseException handler, which rolls back the transaction.
					throw new DatabaseException( 1510, "Upgrade: INTERNAL ERROR - We are not expecting an upgrade case for Image Manager here, only new install." );
				}
				printStream.println( "Upgrade: Successfully updated existing users." );
				
				// Add the group for minimum user level
				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, so the month argument of 0 is the first month.
				// Fields not set here keep the values they had from getInstance().
				cal.set( 2007, 0, 29, 8, 10, 0 );
				// The date literal is formatted per provider, and the result is spliced unquoted
				// into the INSERT below.
				String dateValue = Utils.prepDateValue( cal.getTime(), b.getProviderName() );

				s.executeUpdate( "INSERT INTO DSObject_table( handle_class,"
													+ "handle_index,"
													+ " handle_id,"
													+ "Object_create_date,"
													+ "Object_modified_date,"
													+ "Object_Locale,"
													+ "Object_title,"
													+ "Object_isSystemObj,"
													+ "Object_isDeleted,"
													+ "Object_isRecord,"
													+ "domain_name ) VALUES(4,6, 60004," + dateValue + "," + dateValue + ",'en','Minimum Users',1,0,0,'DocuShare' )" );

				// This link row and the ACL rows that follow begin with the same three handle
				// values (4, 6, 60004) as the group object inserted above. They must stay in step
				// with that object.
				s.executeUpdate( "INSERT INTO Link_table VALUES( 4, 6, 60004, 0, 11, 3, 2, 20003, 0 )" );
		
				s.executeUpdate( "INSERT INTO ACL_table VALUES ( 4,6,60004,0,  3,2, 1,1,1,1,0 )" );
				s.executeUpdate( "INSERT INTO ACL_table VALUES ( 4,6,60004,0,  4,2, 1,1,1,1,0 )" );
				s.executeUpdate( "INSERT INTO ACL_table VALUES ( 4,6,60004,0,  4,3, 1,1,1,1,0 )" );
				s.executeUpdate( "INSERT INTO ACL_table VALUES ( 4,6,60004,0,  4,4, 1,1,0,0,0 )" );

				printStream.println( "Upgrade: Successfully added minimum group." );
			}
			catch ( SQLException sqle )
			{
				// A failure while rolling back is ignored on purpose, so that the original SQL
				// error is the one reported. Auto-commit is switched back on so the connection
				// returns to its earlier mode.
				sqle.printStackTrace();
				try 
				{
					c.rollback();
					c.setAutoCommit( true );
				}
				catch ( SQLException x )
				{
				}
				throw new DatabaseException( 1510, "Upgrade: Failed to update dsobjects, or propdescs because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			catch ( DatabaseException e )
			{
				try 
				{
					c.rollback();
					c.setAutoCommit( true );
				}
				catch ( SQLException x )
				{
				}
				throw new DatabaseException( 1510, "Upgrade: Failed to update dsobjects, or propdescs because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
			}
			printStream.println( "Upgrade: Successfully added property and new group.  Now rename the tables." );

	
			// set db version
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 7302 WHERE class_name = 'db version'" );
			
			// This commits the transaction started when auto-commit was turned off, including the
			// version number.
			c.commit();
			c.setAutoCommit( true );


			// Now tie up the rest by renaming tables
			c.setAutoCommit( true );
			
			try
			{
				// The swap runs in a fixed order: the live table is renamed aside, the temporary
				// table takes its name, and then the old one is dropped. The Class_Def pair is
				// finished before Linkdesc starts. Each failure message lists the manual steps
				// still left for both tables at that point, so the order of these blocks and the
				// wording of those messages must move together.
				renameDatabase( s, "Class_Def_Table", "Class_Def_Table_to_be_dropped", printStream, b.getProviderName() );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to rename Class_Def_Table to Class_Def_Table_to_be_dropped.  Leaving them both in place" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename Class_Def_Table to something else, then rename Class_Def_Table_temp to Class_Def_Table, then drop the something else table." );
				printStream.println( "Upgrade: In addition, it will be necessary to rename Linkdesc_table to something else, then rename Linkdesc_table_temp to Linkdesc_table, then drop the something else table." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename Class_Def_Table to Class_Def_Table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			try
			{
				// If this rename fails, Class_Def_Table_temp holds the upgraded data and
				// Class_Def_Table no longer exists under its old name.
				renameDatabase( s, "Class_Def_Table_temp", "Class_Def_Table", printStream, b.getProviderName() );
			}
			catch ( SQLException sqle )
			{

				printStream.println( "Upgrade: Failed to rename the new Class_Def_Table_temp to Class_Def_Table.  Leaving them both in place.  The table named Class_Def_Table_temp is your good Class_Def table" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename Class_Def_Table_temp to Class_Def_Table, then drop Class_Def_Table_to_be_dropped." );
				printStream.println( "Upgrade: In addition, it will be necessary to rename Linkdesc_table to something else, then rename Linkdesc_table_temp to Linkdesc_table, then drop the something else table." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename Class_Def_Table_temp to Class_Def_Table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			try
			{
				// By this point the upgraded table is already live. A failed drop leaves only the
				// spare copy behind, but it still aborts before the Linkdesc swap.
				s.executeUpdate( "DROP TABLE Class_Def_Table_to_be_dropped" );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to drop table Class_Def_Table_to_be_dropped.  It is not needed anymore" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename Linkdesc_table to something else, then rename Linkdesc_table_temp to Linkdesc_table, then drop the something else table." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to drop table Class_Def_Table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			try
			{
				renameDatabase( s, "Linkdesc_table", "Linkdesc_table_to_be_dropped", printStream, b.getProviderName() );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to rename Linkdesc_table to Linkdesc_table_to_be_dropped.  Leaving them both in place" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename Linkdesc_table to something else, then rename Linkdesc_table_temp to Linkdesc_table, then drop the something else table." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename Linkdesc_table to Linkdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			try	
			{
				// If this rename fails, Linkdesc_table_temp holds the upgraded data.
				renameDatabase( s, "Linkdesc_table_temp", "Linkdesc_table", printStream, b.getProviderName() );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to rename the new Linkdesc_table_temp to Linkdesc_table.  Leaving them both in place.  The table named Linkdesc_table_temp is your good Linkdesc table" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename Linkdesc_table_temp to Linkdesc_table, then drop Linkdesc_table_to_be_dropped." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename Linkdesc_table_temp to Linkdesc_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			try
			{
				// This is the last step. Once it succeeds, both tables are upgraded and only their
				// final names remain.
				s.executeUpdate( "DROP TABLE Linkdesc_table_to_be_dropped" );
			}
			catch ( SQLException sqle )
			{
				printStream.println( "Upgrade: Failed to drop table Linkdesc_table_to_be_dropped.  It is not needed anymore" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to drop table Linkdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			
			printStream.println( "Upgrade: Completed step 7302" );
			return;
		
		}
		catch ( Exception d )
		{
			// Everything thrown inside the try block is wrapped here under code 1510. That
			// includes DatabaseExceptions already built above, so their messages appear nested
			// inside this one.
			printStream.println( "Upgrade: Failed step 7302 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 7302", d );
		}
	}
    }
