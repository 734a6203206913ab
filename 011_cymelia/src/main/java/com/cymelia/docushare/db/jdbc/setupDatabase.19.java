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
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase {

	private static void upgradeTo5044
		( DatabaseJDBC db,
		  int connectionType,
		  int startDbVersion,
		  PrintStream printStream )
		throws DatabaseException
	{
		// first, check if the database needs this step, and do nothing if not.
		if( printStream == null ) {
			printStream = System.out;
		}
		
		// Each upgrade step checks the starting version on its own, so the caller can invoke every
		// step in order and the ones already applied do nothing.
		if( startDbVersion >= 5044 ) {
			printStream.println( "Upgrade: This database already was at the '5044' level" );
			return;
		}
		
		// This runs before the version is known to need work only in the sense that it is skipped
		// when already at 5044; the indexes are dropped ahead of the table swap.
		dropAllKnownIndexesForPG( db, printStream,startDbVersion);
		// the database needs this change.  Figure out the database type so we can add 'bucketID' and 'size' columns in the right place.
		printStream.println( "Upgrade: About to upgrade the database to the '5044' level on " + new Date().toString() );
		
		printStream.println( "Upgrade: Adding bucketID and size columns to CE_table" );

		
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;

		try {
			c = db.getRealConnection();
			s = c.createStatement();

			b = (JDBCPropertyBean) db.getConfig( "123" );


			// Autocommit is on, so each DDL and DML statement below commits on its own. A failure
			// part way through leaves earlier statements in effect; this is why the leftover-table
			// cleanup below exists.
			c.setAutoCommit(true);
			
			// Create the new CE table, adding the new columns
	
			// In case some state is left over from a previous aborted install attempt, try to drop a temp CE table
			try {
				// This cleans up after an earlier aborted run. CE_table_to_be_dropped is dropped
				// only if the temp table existed. If a failed drop of CE_table_to_be_dropped was
				// the only leftover, that table is left in place and the rename below fails.
				s.executeUpdate( "DROP TABLE CE_table_temp" );
				// if this succeeds, then perhaps we left a temporary CE table laying around.
				try {
					// also drop the old table left from a previous attempt.
					s.executeUpdate( "DROP TABLE CE_table_to_be_dropped" );
				}
				catch( SQLException sqle ) {
					printStream.println( "Upgrade: assured that old temp CE table was not left over from previous attempt" );
				}
			}
			catch( SQLException sqle1 ) {
				printStream.println( "Upgrade: assured that old temp CE table was not left over from previous attempt" );
			}
			
			// create the table
			StringBuilder createStatement = new StringBuilder();

			// Oracle and PostgreSQL get VARCHAR text columns; other providers get NVARCHAR.
			// bucketID is VARCHAR for every provider.
			if ( b.getProviderName().equals("Oracle") ||
			     b.getProviderName().equals("postgresql") ) {
				// Create Statement for oracle and postgress
				createStatement.append( "CREATE TABLE CE_table_temp ( ce_key                  INTEGER, ");
				createStatement.append( "                        ce_order                INTEGER," );
				createStatement.append( "                        originalName            VARCHAR( 512 )," );
				createStatement.append( "                        contentRepoHandle       VARCHAR( 128 )," );
				createStatement.append( "\t\t\t\t\t\tbucketID\t\t\t\tVARCHAR( 128 )," );
				createStatement.append( "\t\t\t\t\t\tcontent_size            INTEGER," );
				createStatement.append( "\t\t\t\t\t\tPRIMARY KEY ( ce_key, ce_order ) )" );
			}
			else {
				// Create StateMent for Sql-Server and others.
				createStatement.append( "CREATE TABLE CE_table_temp ( ce_key                  INTEGER, ");
				createStatement.append( "                        ce_order                INTEGER," );
				createStatement.append( "                        originalName            NVARCHAR( 512 )," );
				createStatement.append( "                        contentRepoHandle       NVARCHAR( 128 )," );
				createStatement.append( "\t\t\t\t\t\tbucketID\t\t\t\tVARCHAR( 128 )," );
				createStatement.append( "\t\t\t\t\t\tcontent_size            INTEGER," );
				createStatement.append( "\t\t\t\t\t\tPRIMARY KEY ( ce_key, ce_order ) )  " );
			}
			
			// Only Oracle puts the table in the configured data tablespace, and only when one is
			// set and not empty.
			if( b.getProviderName().equals( "Oracle" )
				&& (b.getDataTablespace() != null )
				&& ( b.getDataTablespace().length() > 0 ) ) {
				createStatement.append( " TABLESPACE " );
				createStatement.append( b.getDataTablespace() );
			}

			printStream.println( "Upgrade: creating a temporary CE table: " + createStatement.toString() );
			try {
				s.executeUpdate( createStatement.toString() );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to create the temporary CE table using this command: " + createStatement.toString() );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary CE table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// Populate it using the existing records.
			String insertClause = "INSERT INTO CE_table_temp( ce_key, ce_order, originalName, contentRepoHandle ) SELECT ce_key, ce_order, originalName, contentRepoHandle FROM CE_table";
			printStream.println( "Upgrade: successfully created the temporary CE table.  Populating it: " + insertClause );
			try {
				s.executeUpdate( insertClause );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to populate the temporary CE table using this command: " + insertClause );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to populate the temporary CE table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			printStream.println( "Upgrade: Successfully populated the temporary CE table.  Renaming" );
			// rename the old CE table as 'to be dropped'.
			try {
				// The swap is done by rename, not in place: old out, new in, old dropped. After
				// each failure the printed instructions describe the state left behind.
				renameDatabase( s, "CE_table", "CE_table_to_be_dropped", printStream,b.getProviderName() );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to rename CE_table to CE_table_to_be_dropped.  Leaving them both in place" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to" +
									 " rename CE_table to something else, then rename CE_table_temp to CE_table, then drop the something else table." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename CE_table to CE_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// rename the new table as the good CE table.
			try {
				renameDatabase( s, "CE_table_temp", "CE_table", printStream,b.getProviderName() );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to rename the new CE_table_temp to CE_table.  Leaving them both in place.  The table named CE_table_temp is your good CE table" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary" +
									 " to rename CE_table_temp to CE_table, then drop CE_table_to_be_dropped." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename CE_table_temp to CE_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// drop the old table
			try {
				s.executeUpdate( "DROP TABLE CE_table_to_be_dropped" );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to drop table CE_table_to_be_dropped.  It is not needed anymore" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to drop table CE_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// The table has been updated; update the next_handle in the NextID table.
			
			s.executeUpdate("UPDATE NextID_table "
							+ "SET next_handle = 5044 "
							+ "WHERE class_name = 'db version'" );
			

			printStream.println( "Upgrade: Completed step 5044" );
					
		} catch(Exception d) {
			printStream.println( "Upgrade: Failed step 5044 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 5044", d );	
		}
	}


	private static void upgradeTo5045
		( DatabaseJDBC db,
		  int connectionType,
		  int startDbVersion,
		  PrintStream printStream )
		throws DatabaseException
	{
		// first, check if the database needs this step, and do nothing if not.
		if( printStream == null ) {
			printStream = System.out;
		}
		
		if( startDbVersion >= 5045 ) {
			printStream.println( "Upgrade: This database already was at the '5045' level" );
			return;
		}
		dropAllKnownIndexesForPG( db, printStream,startDbVersion);
		printStream.println( "Upgrade: About to upgrade the database to the '5045' level on " + new Date().toString() );
		
		printStream.println( "Upgrade: Adding property canDeclareIfContributor and checking for old null-date constant." );

		
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;

		try {
			c = db.getRealConnection();
			s = c.createStatement();

			b = (JDBCPropertyBean) db.getConfig( "123" );
			

			c.setAutoCommit(true);
			
			// Create the new DSObject table, adding the new columns
	
			// In case some state is left over from a previous aborted install attempt, try to drop a temp DSObject table
			try {
				s.executeUpdate( "DROP TABLE DSObject_table_temp" );
				// if this succeeds, then perhaps we left a temporary DSObject table laying around.
				try {
					// also drop the old table left from a previous attempt.
					s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
				}
				catch( SQLException sqle ) {
					printStream.println( "Upgrade: assured that old temp DSObject table was not left over from previous attempt" );
				}
			}
			catch( SQLException sqle1 ) {
				printStream.println( "Upgrade: assured that old temp DSObject table was not left over from previous attempt" );
			}

			// create the table
			StringBuilder createStatement = new StringBuilder();
			createStatement.append( "CREATE TABLE DSObject_table_temp ( " );
			createStatement.append( "handle_class NUMERIC(6) NOT NULL, " );
			createStatement.append( "handle_index INTEGER NOT NULL, " );

			// handle_id is INTEGER on Oracle and BIGINT elsewhere.
			if( b.getProviderName().equals( "Oracle" ) ) {
				createStatement.append( "handle_id INTEGER NOT NULL, " );
			}
			else {
				createStatement.append( "handle_id BIGINT NOT NULL, " );
			}
			
			createStatement.append( "Object_isDeleted NUMERIC(1), " );
			
			createStatement.append( "Object_isSystemObj NUMERIC(1), " );


			// find all the current columns so we can create them all
			rs = s.executeQuery(
				"SELECT propColumnMap.columnName, propColumnMap.propDescName, PropDesc_table.type, PropDesc_table.maxSize" +
				" FROM propColumnMap, PropDesc_table" +
				" WHERE propDesc_table.className = propColumnMap.className" +
				" AND propDesc_table.name = propColumnMap.propDescName" +
				" AND propDesc_table.multiValued = 0" );
			// The set is keyed by lower-cased names so a column mapped by several properties is
			// created once. Names that differ only in case count as one. The raw name from the
			// first row goes into CREATE, but the INSERT/SELECT below uses the lower-cased form.
			HashSet columnNames = new HashSet();
			while (rs.next()) {
				String columnNameFound = rs.getString("columnName");
				// The property name is read and discarded; only the column name, type and maxSize
				// shape the new column.
				rs.getString("propDescName");
				int type = rs.getInt("type");
				int maxSize = rs.getInt("maxSize");
				// A HashSet has no defined order, but insertClause and selectClause are built from
				// the same iteration, so the two column lists always line up with each other.
				if( columnNames.add( columnNameFound.toLowerCase() ) )  { // if not redundant name
					createStatement.append ( columnNameFound );
					createStatement.append( " " );
					createStatement.append(DbConnectionJDBC.typeMapper( type, maxSize, 0, 0, b.getProviderName() ));
					createStatement.append(", ");
				}
			}
			rs.close();
			rs = null;
			// The new column comes last and carries no trailing comma. This also closes the list
			// that each mapped column leaves open with ", ".
			createStatement.append( "User_canDeclareIfContributor NUMERIC(1) ) " );

			if( b.getProviderName().equals( "Oracle" )
				&& (b.getDataTablespace() != null )
				&& ( b.getDataTablespace().length() > 0 ) ) {
				createStatement.append( " TABLESPACE " );
				createStatement.append( b.getDataTablespace() );
			}

			printStream.println( "Upgrade: creating a temporary DSObject table: " + createStatement.toString() );
			try {
				s.executeUpdate( createStatement.toString() );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to create the temporary DSObject table using this command: " + createStatement.toString() );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// Populate it using the existing records.
			StringBuilder insertClause = new StringBuilder( "INSERT INTO DSObject_table_temp( " +
													"handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj, ");
			StringBuilder selectClause = new StringBuilder( "SELECT handle_class, handle_index, handle_id, " +
					"Object_isDeleted, Object_isSystemObj, " );
			int as_count = 0;
			// The comma goes between items only; as_count stops it after the last name. If no
			// columns are mapped, the lists end in a trailing ", " from the fixed columns and the
			// INSERT fails.
			for( Iterator iter = columnNames.iterator(); iter.hasNext();){
				String col_name = (String)iter.next();
				insertClause.append( col_name );
				selectClause.append( col_name );
				as_count++;
				if( as_count < columnNames.size() ) {
					insertClause.append( "," );
					selectClause.append( "," );
				}
			}
			insertClause.append( " ) " );
			selectClause.append( " FROM DSObject_table " );

			printStream.println( "Upgrade: successfully created the temporary DSObject table.  Populating it: " + insertClause.toString() + selectClause.toString() );
			try {
				s.executeUpdate( insertClause.toString() + selectClause.toString() );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to populate the temporary DSObject table using this command: " + insertClause.toString() + selectClause.toString() );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to populate the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			printStream.println( "Upgrade: setting default value for the new property to false." );
			
			// Every copied row starts with canDeclareIfContributor set to 0, which matches the
			// 'false' default registered in Propdesc_table below.
			s.executeUpdate( 
							 "UPDATE DSObject_table_temp SET User_canDeclareIfContributor = 0" );
			printStream.println( "Upgrade: done setting default value" );

			
			printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Waiting to rename until after the other table updates" );
			
			// Autocommit is switched off only here, so the property registration rows and the
			// version bump either all commit together or roll back together at the catch below.
			c.setAutoCommit(false);

			// register the new property: column map, property descriptor and display strings
			try {
				s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'canDeclareIfContributor', 'User_canDeclareIfContributor' )" );
				
				
				// SQLServer and MSDE get N-prefixed literals so the strings go in as Unicode;
				// other providers get plain literals.
				if( (b.getProviderName().equals( "SQLServer" ) ) ||
					(b.getProviderName().equals( "MSDE" ) ) ) {
					s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) " +
									 "VALUES( 'canDeclareIfContributor', 3, 'User',        1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   N'false', '', '', '' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.canDeclareIfContributor', N'Can Declare if Contributor' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.canDeclareIfContributor.true', N'Yes' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.canDeclareIfContributor.false', N'No' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.canDeclareIfContributor', N'If the user is a records management Contributor, indicates whether the user can declare objects as records.' )" );
				}
				else{
					s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) " +
									 "VALUES( 'canDeclareIfContributor', 3, 'User',        1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   'false', '', '', '' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.canDeclareIfContributor', 'Can Declare if Contributor' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.canDeclareIfContributor.true', 'Yes' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.canDeclareIfContributor.false', 'No' )" );
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.canDeclareIfContributor', 'If the user is a records management Contributor, indicates whether the user can declare objects as records.' )" );
				}
			}
			catch( SQLException sqle ) {
				sqle.printStackTrace();
				// Rolling back undoes only the registration rows. The temp table was created under
				// autocommit and stays.
				try {
					c.rollback();		
					c.setAutoCommit(true);
				}
				catch( SQLException x ) { }
				throw new DatabaseException( 1510, "Upgrade: Failed to update propdescs, prop map, or strings because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			
			// The version row is committed with the property rows, before the table swap. If a
			// rename or drop below then fails, a rerun sees 5045 and returns early, and only the
			// manual steps printed in the catch blocks can finish the swap.
			s.executeUpdate("UPDATE NextID_table "
					+ "SET next_handle = 5045 "
					+ "WHERE class_name = 'db version'" );
			// The catch blocks below do not roll back, so autocommit must be back on before the
			// renames and drops run.
			c.commit();
			c.setAutoCommit(true);
			
			
			
			c.setAutoCommit(true);


			printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Renaming" );
			// rename the old DSObject table as 'to be dropped'.
			try {
				renameDatabase( s, "DSObject_table", "DSObject_table_to_be_dropped", printStream,b.getProviderName() );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped.  Leaving them both in place" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to" +
									 " rename DSObject_table to something else, then rename DSObject_table_temp to DSObject_table, then drop the something else table." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// rename the new table as the good DSObject table.
			try {
				renameDatabase( s, "DSObject_table_temp", "DSObject_table", printStream,b.getProviderName() );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to rename the new DSObject_table_temp to DSObject_table.  Leaving them both in place.  The table named DSObject_table_temp is your good DSObject table" );
				printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary" +
									 " to rename DSObject_table_temp to DSObject_table, then drop DSObject_table_to_be_dropped." );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename DSObject_table_temp to DSObject_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// drop the old table
			try {
				s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
			}
			catch( SQLException sqle ) {
				printStream.println( "Upgrade: Failed to drop table DSObject_table_to_be_dropped.  It is not needed anymore" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to drop table DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// ok, now we can try to mop up the null-date constants.
			
			String getDateColumnNames = "SELECT PropColumnMap.columnName FROM PropColumnMap, Propdesc_table " + 
										"WHERE PropColumnMap.propDescName = Propdesc_table.name " +
										"  AND Propdesc_table.type = 4 ";

			// Calendar.getInstance() keeps the current milliseconds, and set(y, m, d, h, min, s)
			// does not clear them. Both bounds therefore carry the same leftover fraction, which
			// makes the range [Y3K, Y3KJan4) three days wide, 1 to 4 January 3000.
			Calendar cal = Calendar.getInstance();
			// Month 0 is January in Calendar, so this is 1 January 3000 at midnight.
			cal.set( 3000, 0, 1, 0, 0, 0 );
			String Y3K = Utils.prepDateValue( cal.getTime(), b.getProviderName() );
			
			cal.set( 3000, 0, 4, 0, 0, 0 );
			String Y3KJan4 = Utils.prepDateValue( cal.getTime(), b.getProviderName() );
			
			ArrayList dateColumnNames = new ArrayList();
			
			try {
				rs = s.executeQuery( getDateColumnNames );
				while( rs.next() ) {
					String dateColumnName = rs.getString( "columnName" );
					dateColumnNames.add( dateColumnName );
				}
				rs.close();
				rs = null;

				// The session date format is set before the date updates so the literals from
				// Utils.prepDateValue are read as month-day-year. Oracle gets no SET command here.
				if( b.getProviderName().equals( "postgresql" ) ){
					s.executeUpdate("SET DateStyle TO 'US'");	
				}
				else if( ! b.getProviderName().equals( "Oracle" ) ) {
					s.executeUpdate("SET DATEFORMAT mdy");
				}
				
				// Values in [Y3K, Y3KJan4) are treated as the old null-date constant and set to
				// SQL NULL, one column at a time.
				for( int i = 0; i < dateColumnNames.size(); i++ ) {
					String columnName = (String)dateColumnNames.get( i );
					
					StringBuilder query = new StringBuilder(); // this query will upgrade fields that look like they have the null date assigned to them.
					
					query.append( "UPDATE DSObject_table SET ");
					query.append( columnName );
					query.append( " = null WHERE ");
					query.append( columnName );
					
					query.append( " >= " + Y3K );
					query.append( " AND " + columnName + " < " + Y3KJan4 );
					
					printStream.println( "Upgrader: about to upgrade with the following date sequence: " + query.toString() );

					int updates = s.executeUpdate( query.toString() );
					if( updates > 0 ) {
						printStream.println( "Upgrader: updated " + updates + " null date value(s) in column " + columnName );
					}
				}// next column
				printStream.println( "Upgrader: done upgrading null date values" );
			}
			catch( Exception e5 ) {
				printStream.println( "Upgrader: Warning: Failed to upgrade null date fields " );
				printStream.println( "Upgrader: reason for failure was this exception: " + e5.getClass().getName() + " with this message: " + e5.getMessage() );
			}

			printStream.println( "Upgrade: Completed step 5045" );
					
		} catch(Exception d) {
			printStream.println( "Upgrade: Failed step 5045 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 5045", d );	
		}
	}

}
