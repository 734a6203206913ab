package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;

import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase {

    /**
     * Adds two snapshot-isolation startup commands to the stored JDBC config. Each call adds them
     * again, and any failure is rethrown as code 1510.
     */
    private static void addDBStartupCommands23107(PrintStream printStream) throws DatabaseException {
        if ( printStream == null ) {
            printStream = System.out;
        }
        printStream.println( "addDBStartupCommands23107: About to add db startup commands to the xml file" );
        try {
            // load the JDBC config bean from the install's config directory, add the commands and store it back
            JDBCPropertyBean b = new JDBCPropertyBean();
            // If the install property is unset, the path begins with "null" and the load fails
            // into the catch below.
            String dshome = System.getProperty( "com.cymelia.docushare.install" );
            String beanFile = dshome + File.separator + "config" + File.separator + "JDBCPropertyBean.properties";
            System.out.println( "addDBStartupCommands23107: about to load config bean from " + beanFile );
            b.load( beanFile );
            b.addStartupDatabaseCommand( "ALTER DATABASE +database+ SET ALLOW_SNAPSHOT_ISOLATION ON" );
            b.addStartupDatabaseCommand( "ALTER DATABASE +database+ SET READ_COMMITTED_SNAPSHOT ON WITH ROLLBACK IMMEDIATE" );
            b.store( beanFile );
            System.out.println( "addDBStartupCommands23107: finished updating config to " + beanFile );
        } catch ( Exception d ) {
            printStream.println( "Upgrade: Failed addDBStartupCommands23107 because of this exception: " +
                                 d.getClass().getName() + " with this message: " +
                                 d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed addDBStartupCommands23107", d );
        }
    }

/**
 * Turns the site into an archive site. It marks every non-user, non-group object deleted and
 * rebuilds DSObject_table with an added Object_archivedDate column. It also registers the archive
 * properties and rebuilds the indexes. Any failure surfaces as DatabaseException 1510, or 1512 if
 * the database cannot be started.
 */
public static void setupArchive(PrintStream printStream) throws DatabaseException {
		if ( printStream == null ) {
			printStream = System.out;
		}
		DatabaseJDBC db = null;
		int dbVersion = 0;
		try{
			// Drivers must start before any connection or config lookup. Failure here is reported
			// as code 1512 rather than 1510.
			db = new DatabaseJDBC(true);
			db.startDrivers();
		}catch(Exception e){
			throw new DatabaseException(1512,
										"Can't load and init the Database", e);
		}
		
        printStream.println( "setupArchive: About to modify the database for archiving" );
            	
    	// drop indexes since we are going to muck with a lot of the tables, make sure that upgrade indexes
		// are dropped as well since we are going to rename tables during the makeOver
		dropAllKnownIndexesForPG( db, printStream, 2061 );
    	
    	// establish the db connection, get some metadata, check for any non system users and groups
    	Connection c = null;
        Statement s = null;
		JDBCPropertyBean b = null;
        ResultSet rs = null;
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig( "123" );
            try {
                // dbVersion stays 0 when no 'db version' row exists. It is later passed as both
                // version arguments to resetIndexes.
                rs = s.executeQuery( "select next_handle from NextID_table where class_name = 'db version'" );
                if ( rs.next() ) {
                    dbVersion = rs.getInt( "next_handle" );
                }
            } catch ( SQLException sqle ) {
                printStream.println( "setupArchive: Failed to get db version because of this error: " + 
                                     sqle.getClass().getName() + " with this message: " +
                                     sqle.getMessage() );
                throw new DatabaseException( 1510,
                                             "setupArchive: Failed to get db version because of this error: " + 
                                             sqle.getClass().getName() + " with this message: " +
                                             sqle.getMessage() );
            } finally {
                if ( rs != null ) {
                    try {
                        rs.close();
                    } catch ( SQLException sqle ) {
                        System.out.println( "Got this getting db version: " + 
                                            sqle.getClass().getName() + ", " + sqle.getMessage() );
                    }
                }
                rs = null;
            }
            try {
                // Rows with handle_class 3 or 4 that are not system objects count as extra users
                // and groups. Any such row stops the archive setup before anything is modified.
                rs = s.executeQuery( "SELECT count(*) AS PrincipalCount FROM DSObject_table WHERE ( handle_class = 3 OR handle_class = 4 ) AND Object_isSystemObj <> 1" );
                // count(*) always returns one row, so next() is not checked here.
                rs.next();
                if ( rs.getInt( "PrincipalCount" ) > 0 ) {
                    // This DatabaseException is not an SQLException, so it passes to the outer
                    // catch and is wrapped again with code 1510.
                    throw new DatabaseException( 1510,
                                                 "This site has additional users and groups other than the standard built-in ones.  It cannot be used as an archive site" );
                }
            } catch ( SQLException sqle ) {
                printStream.println( "setupArchive: Failed to count non-system users and group because of this error: " + 
                                     sqle.getClass().getName() + " with this message: " +
                                     sqle.getMessage() );
                throw new DatabaseException( 1510,
                                             "setupArchive: Failed to count non-system users and group because of this error: " + 
                                             sqle.getClass().getName() + " with this message: " +
                                             sqle.getMessage() );
            } finally {
                if ( rs != null ) {
                    try {
                        rs.close();
                    } catch ( SQLException sqle ) {
                        System.out.println( "Got this closing up: " + 
                                            sqle.getClass().getName() + ", " + sqle.getMessage() );
                    }
                }
                rs = null;
            }
            
            // set non user and group objects to deleted in the first place
            c.setAutoCommit( false );
            try {
                // All non-user, non-group rows are flagged deleted in one batch and commit. On
                // failure, the batch is rolled back and autocommit is restored before rethrowing.
                s.addBatch("UPDATE DSObject_table SET Object_isDeleted = 1 WHERE handle_class <> 3 and handle_class <> 4");
                s.addBatch("UPDATE Link_table SET source_isDeleted = 1 WHERE source_class <> 3 and source_class <> 4");
                s.addBatch("UPDATE Link_table SET destination_isDeleted = 1 WHERE destination_class <> 3 and destination_class <> 4");
                s.addBatch("UPDATE ACL_table SET Object_isDeleted = 1 WHERE handle_class <> 3 and handle_class <> 4");
                s.executeBatch();
                c.commit();
                c.setAutoCommit( true );
             } catch ( SQLException sqle ) {
                c.rollback();
                c.setAutoCommit( true );
                printStream.println( "setupArchive: Failed to delete non-system non users and group objects because of this error: " + 
                                     sqle.getClass().getName() + " with this message: " +
                                     sqle.getMessage() );
                throw new DatabaseException( 1510,
                                             "setupArchive: Failed to delete non-system non users and group objects because of this error: " + 
                                             sqle.getClass().getName() + " with this message: " +
                                             sqle.getMessage() );
            }
            c.setAutoCommit( true );
            
            // make sure temp tables don't exist from a previous failed attempt
            try {
                s.executeUpdate( "DROP TABLE DSObject_table_temp" );
                s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
            } catch ( SQLException sqle ) {
                printStream.println( "setupArchive: assured that old temp DSObject table was not left over from previous attempt" );
            }
            
            // start building create table statement
            StringBuilder createStatement = new StringBuilder();
            createStatement.append( "CREATE TABLE DSObject_table_temp ( " );
            createStatement.append( "handle_class NUMERIC(6) NOT NULL, " );
            createStatement.append( "handle_index INTEGER NOT NULL, " );
            // handle_id must be wide enough for handle_index * 10000 + handle_class. Oracle uses
            // INTEGER, and the others use BIGINT.
            if ( b.getProviderName().equals( "Oracle" ) ) {
                createStatement.append( "handle_id INTEGER NOT NULL, " );
            } else {
                createStatement.append( "handle_id BIGINT NOT NULL, " );
            }
            createStatement.append( "Object_isDeleted NUMERIC(1), " );
            createStatement.append( "Object_isSystemObj NUMERIC(1), " );

            // loop through the single valued attributes and add each column name once
            // (compared case-insensitively) to the temporary table
            rs = s.executeQuery( "SELECT propColumnMap.columnName, propColumnMap.propDescName, PropDesc_table.type, PropDesc_table.maxSize FROM propColumnMap, PropDesc_table WHERE propDesc_table.className = propColumnMap.className AND propDesc_table.name = propColumnMap.propDescName AND propDesc_table.multiValued = 0" );
            HashSet columnNames = new HashSet();
            while ( rs.next() ) {
                String columnName = rs.getString( "columnName" );
                // The value is read and discarded. Only columnName, type and maxSize shape the
                // table.
                rs.getString( "propDescName" );
                int type = rs.getInt( "type" );
                int maxSize = rs.getInt( "maxSize" );
                // Only the first spelling of a column name, compared in lower case, is added.
                // Duplicate mappings from several classes to one column therefore yield one
                // column, and a later mapping's type and size are ignored.
                if ( columnNames.add( columnName.toLowerCase() ) ) {
                    createStatement.append( columnName );
                    createStatement.append( " " );
                    createStatement.append( DbConnectionJDBC.typeMapper( type, maxSize, 0, 0, b.getProviderName() ) );
                    createStatement.append( ", " );
                }
            }
            rs.close();
            rs = null;
            
            // now add the Object_archivedDate column using the appropriate sql type
            if ( b.getProviderName().equals( "SQLServer" ) || 
                 b.getProviderName().equals( "MSDE" ) || 
                 b.getProviderName().equals( "MySQL" )) {
				createStatement.append( "Object_archivedDate DATETIME," );
            } else if ( b.getProviderName().equals( "postgresql" ) ) {
				createStatement.append( "Object_archivedDate TIMESTAMP," );
            } else if ( b.getProviderName().equals( "Oracle" ) ) {
				createStatement.append( "Object_archivedDate DATE," );
            } else {
				// An unrecognised provider name aborts here, before any table is created. The
				// delete flags set above are already committed at this point.
				throw new DatabaseException( 1510,
											 "Unknown db provider: " + b.getProviderName() );
            }

            // only providers other than SQLServer and MSDE get a primary key here
            if ( b.getProviderName().equals( "SQLServer" ) ||
                 b.getProviderName().equals( "MSDE" ) ) {
				createStatement.append( " ) " );
            } else {
				createStatement.append( " PRIMARY KEY ( handle_class, handle_index ) )" );
            }
            // The provider-specific suffix for DSObject_table is reused, so the temp table gets
            // the same storage options as the table it replaces.
            createStatement.append( b.getCreateTableSuffix( "DSObject_table" ) );
            // For MySQL, only InnoDB is accepted. Any other engine aborts with code 1508 before
            // the table is created.
            if ( b.getProviderName().equals( "MySQL" ) ) {
				String engine = b.getStorageEngine();
				if ( engine.equalsIgnoreCase( "InnoDB" ) ) {
					createStatement.append( " ENGINE = " + engine );
                } else {
					throw new DatabaseException( 1508,
												 "Unsupported storage engine: " + engine );
                }
            }
            printStream.println( "setupArchive: creating a temporary DSObject table: " + createStatement.toString() );
            try {
                s.executeUpdate( createStatement.toString() );
            } catch ( SQLException sqle ) {
                printStream.println( "setupArchive: Failed to create the temporary DSObject table using this command: " +
                                     createStatement.toString() );
                sqle.printStackTrace();
                throw new DatabaseException( 1510,
                                             "setupArchive: Failed to create the temporary DSObject table because of this exception: " + 
                                             sqle.getClass().getName() + " with this message: " +
                                             sqle.getMessage() );
            }
            
            // now create the insert sql statement clause
            StringBuilder insertClause =
                new StringBuilder( "INSERT INTO DSObject_table_temp( " +
                                   "handle_class, handle_index, handle_id, " +
                                   "Object_isDeleted, Object_isSystemObj, " );
            
            // the select sql statement clause will vary for each DB provider
            StringBuilder selectClause = null;
            if ( b.getProviderName().equals( "Oracle" ) ) {
                // Oracle gets an integer cast here because handle_id was created as INTEGER for
                // Oracle above.
                selectClause =
                    new StringBuilder( "SELECT handle_class, handle_index, " +
                                       "( handle_index * cast(10000 as integer) ) + handle_class, " +
                                       "Object_isDeleted, Object_isSystemObj, " );
            } else if ( b.getProviderName().equals( "SQLServer" ) || 
                        b.getProviderName().equals( "MSDE" ) ) {
                // The index is converted to decimal(19,0) before multiplying by 10000, so the
                // product is not computed in the narrower integer type of handle_index.
                selectClause =
                    new StringBuilder( "SELECT handle_class, handle_index, " +
                                       "( convert( decimal(19,0), handle_index ) * 10000 ) + handle_class, " +
                                       "Object_isDeleted, Object_isSystemObj, " );
            } else {
                // The other providers cast the multiplier to bigint, which matches the BIGINT
                // handle_id column created for them.
                selectClause =
                    new StringBuilder( "SELECT handle_class, handle_index, " +
                                       "( handle_index * cast(10000 as bigint) ) + handle_class, " +
                                       "Object_isDeleted, Object_isSystemObj, " );
            }
            
            // now add in the per attribute columns to both of the above clauses
            int count = 0;
            // insertClause and selectClause are built from the same pass over columnNames, so the
            // target and source columns line up by position. The count + 1 check leaves no comma
            // after the last column. If columnNames is empty, both lists end right after
            // Object_isSystemObj followed by a trailing ", ".
            for ( Iterator iter = columnNames.iterator(); iter.hasNext(); ++count ) {
                String columnName = (String)iter.next();
                insertClause.append( columnName );
                selectClause.append( columnName );
                if ( count + 1 < columnNames.size() ) {
                    insertClause.append( "," );
                    selectClause.append( "," );
                }
            }
            insertClause.append( " ) " );
            selectClause.append( " FROM DSObject_table " );
            
            // execute the insert statement
            printStream.println( "setupArchive: successfully created the temporary DSObject table.  Populating it: " +
                                 insertClause.toString() + selectClause.toString() );
            try {
                // Each row is copied with handle_id computed as handle_index * 10000 +
                // handle_class; for example, index 57 and class 3 give 570003. Object_archivedDate
                // is not in the column list, so it stays null on every copied row.
                s.executeUpdate( insertClause.toString() + selectClause.toString() );
            } catch ( SQLException sqle ) {
                printStream.println( "setupArchive: Failed to populate the temporary DSObject table using this command: " +
                                     insertClause.toString() + selectClause.toString() );
                sqle.printStackTrace();
                throw new DatabaseException( 1510,
                                             "setupArchive: Failed to populate the temporary DSObject table because of this exception: " + 
                                             sqle.getClass().getName() + " with this message: " +
                                             sqle.getMessage() );
            }

            try {
                c.setAutoCommit( false );
                // These property rows are written before the renames in the same non-autocommit
                // block, so an SQLException up to the commit rolls them back. Each rename and drop
                // failure is rethrown as DatabaseException, which the outer catch handles without
                // calling rollback.
                s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'archivedAncestors',  10, 'Object',       1, 0, 1, 0, 1, 1, 0, 0, 0, 1, 1, 1024,'', '', '', '', 0,0,0,0, '',0 )" );
                s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'archivedParents',    10, 'Object',       1, 0, 1, 0, 1, 1, 0, 0, 0, 1, 1, 1024,'', '', '', '', 0,0,0,0, '',0 )" );
                s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'archivedDate',        4, 'Object',       1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0,   '', '', '', '', 0,0,0,0, '',0 )" );
                s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Object', 'archivedDate', 'Object_archivedDate' )" );
                printStream.println( "setupArchive: Successfully populated the temporary DSObject table.  Renaming" );
                try {
                    // The order matters. The live table is moved aside first, then the temp table
                    // takes its name, and only then is the old one dropped. If the second rename
                    // fails, both tables remain so the data can still be recovered.
                    renameDatabase( s, "DSObject_table", "DSObject_table_to_be_dropped", printStream, b.getProviderName() );
                } catch ( SQLException sqle ) {
                    printStream.println( "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped.  Leaving them both in place" );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510,
                                                 "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped because of this exception: " + 
                                                 sqle.getClass().getName() + " with this message: " +
                                                 sqle.getMessage() );
                }
                try {
                    renameDatabase( s, "DSObject_table_temp", "DSObject_table", printStream, b.getProviderName() );
                } catch ( SQLException sqle ) {
                    printStream.println( "Upgrade: Failed to rename the new DSObject_table_temp to DSObject_table.  Leaving them both in place.  The table named Link_table_to_be_dropped is your good DS 3.x link table" );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510,
                                                 "Upgrade: Failed to rename DSObject_table_temp to DSObject_table because of this exception: " + 
                                                 sqle.getClass().getName() + " with this message: " +
                                                 sqle.getMessage() );
                }
                printStream.println( "setupArchive: Successfully named the new DS DSObject table to 'DSObject_table'.  Dropping DSObject_table_to_be_dropped" );
                try {
                    s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
                } catch ( SQLException sqle ) {
                    printStream.println( "Upgrade: Failed to drop table DSObject_table_to_be_dropped.  It is not needed anymore" );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510,
                                                 "setupArchive: Failed to drop table DSObject_table_to_be_dropped because of this exception: " + 
                                                 sqle.getClass().getName() + " with this message: " +
                                                 sqle.getMessage() );
                }
                c.commit();
                c.setAutoCommit( true );
            } catch ( SQLException sqle ) {
                try {
                    c.rollback();
                    c.setAutoCommit( true );
				}catch(SQLException e){
					printStream.println( "Failed to roll back setupArchive because of exception" );
				}
                printStream.println( "setupArchive: Failed setupArchive because of this exception: " + 
									 sqle.getClass().getName() + " with this message: " +
									 sqle.getMessage() );
                sqle.printStackTrace();
				throw new DatabaseException( 1510,
											 "Upgrade: Failed setupArchive", sqle );
			}

			// rebuild all the indexes that we dropped
			setupDatabase.resetIndexes( db, null, printStream, dbVersion, dbVersion );
		} catch(Exception d){
			printStream.println( "Upgrade: Failed setupArchive because of this exception: " + 
								 d.getClass().getName() + " with this message: " +
								 d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510,
										 "Upgrade: Failed setupArchive", d );
		}
    }
    
    /**
     * Creates each index text from the config. An index that fails, for example because it already
     * exists, is reported and skipped, so a partial run can be repeated.
     */
    public static void setupDralaIndexes(PrintStream printStream) throws DatabaseException {
        if ( printStream == null ) {
            printStream = System.out;
        }
        DatabaseJDBC db = null;
        int dbVersion = 0;
        try {
            db = new DatabaseJDBC(true);
            db.startDrivers();
        } catch ( Exception e ) {
            throw new DatabaseException( 1512,
                                         "Can't load and init the Database", e );
        }
        
        printStream.println( "setupDralaIndexes: About to create the drala indexes.  ERROR MESSAGES MAY NOT NECESSARILY DENOTE FAILURES.  The indexes could already be present..." );
        
        Connection c = null;
        Statement s = null;

        // get some metadata
        JDBCPropertyBean b = null;

        // execute all the create index statements; a failing one is reported and skipped
        // since the index may already exist
        ResultSet rs = null;
        try {
            // The config is read before the connection is opened. If reading it fails, the finally
            // block finds s and c still null and closes nothing.
            b = (JDBCPropertyBean)db.getConfig( "123" );

            c = db.getRealConnection();
            s = c.createStatement();
            String[] dralaIndexes = b.getDralaCreateIndexText();
            // Each statement has its own try, so one SQLException does not stop the remaining
            // indexes.
            for ( int i = 0; i < dralaIndexes.length; i++ ) {
                try {
                    printStream.println( "setupDralaIndexes: About to do this index: " + dralaIndexes[i] );
                    s.executeUpdate( dralaIndexes[i] );
                    printStream.println( "setupDralaIndexes: did the above index" );
                } catch ( SQLException e ) {
                    printStream.println( "setupDralaIndexes: failed to do the above index for this reason: " +
                                         e.getClass().getName() + " with this message: " + e.getMessage() );
                    printStream.println( "setupDralaIndexes: continuing with the next index, if there is one" );
                }
            }
            printStream.println( "setupDralaIndexes: Completed creating the drala indexes" );
        }catch(Exception d){
            printStream.println( "Upgrade: Failed setupDralaIndexes because of this exception: " + 
								 d.getClass().getName() + " with this message: " +
								 d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510,
										 "Upgrade: Failed setupDralaIndexes", d );
		} finally {
            if ( s != null ) {
                try {
                    s.close();
                } catch ( SQLException sqle ) { 
                }
            }
            if ( c != null ) {
                try {
                    c.close();
                } catch ( SQLException sqle ) {
                }
            }
        }
    }
}
