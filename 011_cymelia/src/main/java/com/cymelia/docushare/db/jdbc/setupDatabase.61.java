package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class setupDatabase {

    /*
     * Upgrade to 7,809.
     */
	private static void upgradeTo7809( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException 
    {
        if ( printStream == null ) {
            printStream = System.out;
        }
        
        if ( versionNumber >= 7809 ) {
            printStream.println( "Upgrade: This database already was at the '7809' level" );
            return;
        }
        
        printStream.println( "Upgrade: About to upgrade the database to the '7809' level on " + new Date().toString() );
        printStream.println( "Upgrade: setting the Rendition.rendition_type property to be a 'basic' property." );
        
		Connection c = null;
        Statement s = null;
		JDBCPropertyBean b = null;
		
        try {
            // The result is not read in this step; the cast only requires the "123" config to be a
            // JDBCPropertyBean.
            b = (JDBCPropertyBean) db.getConfig( "123" );
            c = db.getRealConnection();
			s = c.createStatement();
			// Manual commit keeps the property change and the version stamp in one transaction, so
			// a failed step leaves the recorded version unchanged and the step runs again next
			// time.
			c.setAutoCommit( false );

            s.executeUpdate( "UPDATE propdesc_table SET basic = 1 WHERE name = 'rendition_type'" );
            // The database version is kept in NextID_table as the next_handle of the 'db version'
            // row; later steps and resetIndexes read it from there.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7809 WHERE class_name = 'db version'" );

            
            c.commit();
        } catch ( Exception d ) {
            // c is still null if getRealConnection failed; the resulting exception is swallowed
            // here so the original failure is the one reported.
            try{ c.rollback(); } catch (Exception e) {};
            printStream.println( "Upgrade: Failed step 7809 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7809", d );
        } finally {
        	if ( s != null ) {
        		try{ s.close(); } catch ( SQLException sqle ){};
        	}
        	if ( c != null ) {
        		try{ c.close(); } catch ( SQLException sqle ) {};
        	}
        }

        printStream.println( "Upgrade: Completed step 7809" );
	}  
    
    
    /*
     * Upgrade to 7,810.
     */
	private static void upgradeTo7810( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException 
    {
        if ( printStream == null ) {
            printStream = System.out;
        }
        
        if ( versionNumber >= 7810 ) {
            printStream.println( "Upgrade: This database already was at the '7810' level" );
            return;
        }
        
        printStream.println( "Upgrade: About to upgrade the database to the '7810' level on " + new Date().toString() );
        printStream.println( "Upgrade: setting the size column in the ce_table." );
        
		Connection c = null;
        Statement s = null;
		JDBCPropertyBean b = null;
		
        try {
            b = (JDBCPropertyBean) db.getConfig( "123" );
            c = db.getRealConnection();
			s = c.createStatement();
			c.setAutoCommit( false );

            /*
             * Set ce_table.content_size to be content_size of its associated
             * DSObject_table row.
             */
            String query = null;
            // This is a correlated subquery. A CE_table row with no DSObject_table row whose
            // handle_id equals its ce_key gets null. Only rows that are still null are touched, so
            // running the step again does not overwrite sizes already set.
            query = "UPDATE CE_table SET content_size = ( "
                        + "SELECT DSObject_table.content_size "
                        +   "FROM DSObject_table "
                        +  "WHERE ce_table.ce_key = DSObject_table.handle_id "
                        + ") "
                        + "WHERE ce_table.content_size is null";
            
            printStream.println( "Upgrade: running this query to set the size in the ce_table: " + query );
            s.executeUpdate( query );
            // This runs in the same transaction as the size update, so the stamp only sticks if
            // the sizes were written.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7810 WHERE class_name = 'db version'" );
            
            c.commit();
        } catch ( Exception d ) {
            try{ c.rollback(); } catch (Exception e) {};
            printStream.println( "Upgrade: Failed step 7810 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7810", d );
        } finally {
        	if ( s != null ) {
        		try{ s.close(); } catch ( SQLException sqle ){};
        	}
        	if ( c != null ) {
        		try{ c.close(); } catch ( SQLException sqle ) {};
        	}
        }

        printStream.println( "Upgrade: Completed step 7810" );
	}  
    

    /*
     * Upgrade to 7,811.
     */
	private static void upgradeTo7811( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException 
    {
        if ( printStream == null ) {
            printStream = System.out;
        }
        
        if ( versionNumber >= 7811 ) {
            printStream.println( "Upgrade: This database already was at the '7811' level" );
            return;
        }
        
        printStream.println( "Upgrade: About to upgrade the database to the '7811' level on " + new Date().toString() );
        printStream.println( "Upgrade: Changing the data type of String and other column to be defined in character counts for Oracle sites only (needed for upgrades from pre-6.3 sites)" );
        
		Connection c = null;
        Statement s = null;
        ResultSet rs = null;
		JDBCPropertyBean b = null;
		
        try {
            b = (JDBCPropertyBean) db.getConfig( "123" );
            c = db.getRealConnection();
			s = c.createStatement();
			// Auto-commit stays on for the index drops and the column query. Manual commit is
			// switched on only around the ALTER loop.
			c.setAutoCommit( true );

            // Only Oracle sites get the column changes. Every other provider goes straight to the
            // version stamp, so the step still counts as done there.
            if ( b.getProviderName().equals( "Oracle" ) ) {
                /*
                 * Drop the indexes on DSObject_table.
                 */
                printStream.println( "Upgrade: About to drop indexes on DSObject_table." );
                // The indexes are dropped before any column is altered and are not re-created in
                // this method.
                dropJustDSObject_tableIndexes( s, b, printStream, versionNumber );
                
                // Warn just in case there are non-standard indexes on DSObject_table
                List<String> rogueIndexes = getNonStandardIndexes( s, b.getProviderName(), "DSObject_table", printStream );
                // Non-standard indexes only trigger a warning; they are not dropped, and an ALTER
                // below may fail because of them.
                if ( rogueIndexes.size() > 0 ) {
                    printStream.println( "Upgrade: WARNING Found one or more non-standard indexes on DSObject_table.  You may need to remove these if they prevent completion of this upgrade step." );
                }
                
                /*
                 * Get list of all columns that need to change type.
                 */
                ArrayList<String> stringColumnNames = new ArrayList<>();
                ArrayList<Integer> stringColumnSizes = new ArrayList<>();
                ArrayList<Integer> stringColumnTypes = new ArrayList<>();
                // Only properties whose type is in this list are altered. Each mapped column is
                // paired with its declared maxSize and type, and these drive the new column
                // definition.
                String query = "SELECT map.columnName, pd.maxSize, pd.type FROM PropColumnMap map, Propdesc_table pd WHERE map.className = pd.className AND map.propDescName = pd.name AND pd.type IN ( 10, 12, 13, 15, 14, 16 )";
                printStream.println( "Running this query to determine the string columns on this site: " + query );
                rs = s.executeQuery( query );
                while ( rs.next() ) {
                    stringColumnNames.add( rs.getString( 1 ) );
                    stringColumnSizes.add( new Integer( rs.getInt( 2 ) ) );
                    stringColumnTypes.add( new Integer( rs.getInt( 3 ) ) );
                }
                // The result set is closed before the ALTER loop reuses the same Statement,
                // because running a new statement on it would close this result anyway.
                rs.close();
                rs = null;
                
                /*
                 * Now, process each column...
                 */
                try {
                    c.setAutoCommit( false );
                    for ( int i = 0; i < stringColumnNames.size(); i++ ) {
                        String stringColumnName = (String)(stringColumnNames.get( i ));
                        int stringColumnSize = ((Integer)(stringColumnSizes.get( i ))).intValue();
                        int stringColumnType = ((Integer)(stringColumnTypes.get( i ))).intValue();
                        // The new definition comes from typeMapper, using the property's type and
                        // maxSize. For example, a column mapped from a property with maxSize 256
                        // gets whatever definition typeMapper returns for that type and size on
                        // Oracle.
                        String alterCommand = "ALTER TABLE DSObject_table MODIFY " + stringColumnName + " "
                            + DbConnectionJDBC.typeMapper( stringColumnType, stringColumnSize, 0, 0, b.getProviderName() );
                        printStream.println( "   Altering this column: " + alterCommand );
                        s.executeUpdate( alterCommand );
                    }
                    c.commit();
                    c.setAutoCommit( true );
                } catch ( Exception copyFailure ) {
                    // Auto-commit is turned back on even after a failure, so the connection is
                    // returned to the state the rest of this method expects.
                    try{ c.rollback(); } catch (Exception e) {};
                    c.setAutoCommit( true );
                    printStream.println( "Upgrade: Problem modifying string columns because of this exception: " + copyFailure.getClass().getName() + " with this message: " + copyFailure.getMessage() );
                    copyFailure.printStackTrace();
                    throw new DatabaseException( 1510, "Upgrade: Failed step 7811", copyFailure );
                }
            }

            printStream.println( "Complete.  Updating database version to 7811" );
            // This runs in auto-commit mode after the column changes have been committed, so a
            // failure here leaves the columns altered while the recorded version stays below 7811.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7811 WHERE class_name = 'db version'" );
        } catch ( Exception d ) {
            printStream.println( "Upgrade: Failed step 7811 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7811", d );
        } finally {
            if ( rs != null ) {
                try{ rs.close(); } catch ( SQLException sqle ) {};
            }
        	if ( s != null ) {
        		try{ s.close(); } catch ( SQLException sqle ){};
        	}
        	if ( c != null ) {
        		try{ c.close(); } catch ( SQLException sqle ) {};
        	}
        }

        printStream.println( "Upgrade: Completed step 7811" );
	}  
    

    /*
     * Upgrade to 7,812.
     */
	private static void upgradeTo7812( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream,
                                       List<String> finalIndexUpdates ) throws DatabaseException 
    {
        if ( printStream == null ) {
            printStream = System.out;
        }
        
        if ( versionNumber >= 7812 ) {
            printStream.println( "Upgrade: This database already was at the '7812' level" );
            return;
        }
        
        printStream.println( "Upgrade: About to upgrade the database to the '7812' level on " + new Date().toString() );
        printStream.println( "Upgrade: Adding new index eventObjectTable_refcount_idx" );
        
		Connection c = null;
        Statement s = null;
		JDBCPropertyBean b = null;
		
        try {
            b = (JDBCPropertyBean) db.getConfig( "123" );
            c = db.getRealConnection();
			s = c.createStatement();
			// This step changes no schema itself. Only the version stamp below is written now, in
			// auto-commit mode.
			c.setAutoCommit( true );

            /*
             * Queue the index drop and create; they are applied at the end
             * of the upgrade.
             */
            String dropText = null;
            String addText = null;
            
            // SQL Server and MSDE need the owning table in the DROP INDEX name, written as
            // table.index. The other listed providers take the bare index name.
            if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                addText = "CREATE INDEX eventObjectTable_refcount_idx ON eventObjectTable( refCount )";
                dropText = "DROP INDEX eventObjectTable.eventObjectTable_refcount_idx";
            } else if ( b.getProviderName().equals( "Oracle" ) 
                 || b.getProviderName().equals( "postgresql" )
                 || b.getProviderName().equals( "DB2" ) 
                 || b.getProviderName().equals( "MySQL") ) 
            {
                addText = "CREATE INDEX eventObjectTable_refcount_idx ON eventObjectTable( refCount )";
                dropText = "DROP INDEX eventObjectTable_refcount_idx";
            }

            printStream.println( "Upgrade: about to add this drop: " + dropText );
            // The drop is queued ahead of the create, so when the caller applies the list in
            // order, an existing index of the same name is removed first. For a provider not
            // listed above, both texts stay null and are still appended.
            finalIndexUpdates.add( dropText );
            printStream.println( "Upgrade: about to add this index create: " + addText ); 
            finalIndexUpdates.add( addText );
            printStream.println( "Upgrade: finished adding new index definition.  Will be applied at end of upgrade." );
            // The version is stamped before the queued index statements are run by the caller.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7812 WHERE class_name = 'db version'" );
        } catch ( Exception d ) {
            printStream.println( "Upgrade: Failed step 7812 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7812", d );
        } finally {
        	if ( s != null ) {
        		try{ s.close(); } catch ( SQLException sqle ){};
        	}
        	if ( c != null ) {
        		try{ c.close(); } catch ( SQLException sqle ) {};
        	}
        }

        printStream.println( "Upgrade: Completed step 7812" );
	}  
    /**
     * Get the mapped database column for a given class and field name.
     */
    private static String getColumnMapping( Connection c, String classname, String propname ) throws DatabaseException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String column = null;
        try {
            ps = c.prepareStatement( "SELECT columnName FROM PropColumnMap " +
                "WHERE className = ? AND propDescName = ?" );
            ps.setString( 1, classname );
            ps.setString( 2, propname );
            rs = ps.executeQuery();
            if ( rs.next() ) {
                column = rs.getString( "columnName" );
            }
            return( column );
        } catch ( Exception e ) {
            throw new DatabaseException( 1510, "Failed to get column mapping", e );
        } finally {
            if ( rs != null ) {
                try{ rs.close(); rs = null; } catch ( SQLException sqle ){};
            }
            if ( ps != null ) {
                try{ ps.close(); ps = null; } catch ( SQLException sqle ){};
            }
        }
	}
    

    /*
     * Deal with the fact that Oracle and some other drivers have a problem
     * accessing modest-sized values through the CHAR, VARCHAR, and TEXT types.
     * You need to access these as CLOBs.
     */
    private static String readClobValue( ResultSet rs, String propName, 
                                         String providerName ) throws DatabaseException 
    {
		String value = null;
        
		try {
			// Only Oracle and DB2 are read through the Clob API. Every other provider uses
			// getString.
			if ( providerName.equals( "Oracle" ) || providerName.equals( "DB2" ) ) {
                Clob blobVal = rs.getClob( propName );
                
                /* Oracle !! JDBC driver requires java char array */
                char buf[] = new char[0];
                // A null or zero-length Clob leaves value as null, not an empty string.
                if ((blobVal != null) && ( blobVal.length() > 0L )) {
                    // The buffer is sized from the Clob's reported length cast to int, and the
                    // text is read with a single read call.
                    buf = new char[ (int)blobVal.length() ];
                    Reader reader = blobVal.getCharacterStream();
                    if (reader != null) {
                        reader.read( buf );
                        reader.close();
                        value = new String( buf );
                    }
                }                    
            } else {
                //everyone else can just get the value direct.
                value = rs.getString( propName );
            }
		} catch ( Exception failure )  {
            failure.printStackTrace();
            throw new DatabaseException( 1502, "Upgrade: Couldn't read value for " + propName, failure );
		}
        
        return( value );
	}


    /*
     * Enable SQL Server full-text searching of the nxxml table.
     */
	public static void enableXDBSearching( PrintStream printStream ) {
        if ( printStream == null ) {
            printStream = System.out;
        }
        
        printStream.println( "About to enable the SQL Server full-text indexing features, "
                             + "if they are installed and accessible." );
        
        DatabaseJDBC db = null;
        try {
            db = new DatabaseJDBC( true );
            db.startDrivers();
        } catch (Exception e) {
            printStream.println( "Can't load and init the Database.  Quitting with no changes." );
            return;
        }
        
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        
        try {
            /*
             * Get basic info.
             */
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) db.getConfig( "123" );
        
            /*
             * If not SQL Server, don't do anything.
             */
            if ( !b.getProviderName().equals( "SQLServer" ) && !(b.getProviderName().equals( "MSDE" )) ) {
                // Only SQL Server and MSDE take part; every other provider returns with no
                // changes.
                printStream.println( "This isn't SQL Server.  I'm done." );
                return;
            }
            

            /*
             * Ask if SQL Server has the full-text feature installed.  If not,
             * don't do anything.
             */
            Connection sserverC = null;
            Statement sserverS = null;
            ResultSet sserverRS = null;
            try {
                boolean shouldDoXDBStuff = false;
                // The probe uses its own connection, so closing it in the finally below leaves c
                // and s open for the steps that follow.
                sserverC = db.getRealConnection();
                sserverS = sserverC.createStatement();
                sserverRS = sserverS.executeQuery( "SELECT fulltextserviceproperty('IsFulltextInstalled')" );
                if ( sserverRS.next() ) {
                    // Only a result of exactly 1 counts as installed. If no row comes back, the
                    // flag stays false and the method quits.
                    shouldDoXDBStuff = sserverRS.getInt( 1 ) == 1;
                    printStream.println( "Is SQL Server's full-text subsystem installed?: " + shouldDoXDBStuff );
                }
                
                /*
                 * Now, if SQL Server says full-text indexes aren't installed, we
                 * don't do anything else.
                 */
                if ( !shouldDoXDBStuff ) {
                    printStream.println( "Though this is SQL Server, the 'Full-Text extensions' are not installed to this site.  Quitting now, without making any changes" );
                    return;
                }
            } catch ( SQLException sqle ) {
                // If the probe itself throws, the method does not quit. It carries on and tries
                // the full-text steps anyway.
                printStream.println( "Got this exception asking SQL Server about 'IsFulltextInstalled'.  Assuming it's not, and continuing...: "
                                     + sqle.getClass().getName() + " with this message: " 
                                     + sqle.getMessage() );
            } finally {
                try {
                    if ( sserverRS != null ) {
                        sserverRS.close();
                    }
                    if ( sserverS != null ) {
                        sserverS.close();
                    }
                    if ( sserverC != null ) {
                        sserverC.close();
                    }
                } catch ( SQLException x ) {
                }
			}
            
            /*
             * Now, do the necessary steps.
             * nxxml is the name of the table we'll search.
             * nxxml_pk is the primary key ( named nxxml_pk ) for that table.
             * NXDBCatalog is the catalog name.
             * nodename and nodedata are the table columns we'll search.
             */
            CallableStatement cs = null;
            // Each stored-procedure call sits in its own try/finally so that its statement is
            // closed. An exception still propagates to the outer catch and skips every later step.
            // The order matters: enable the database, create the catalog, register the table with
            // its key, add the columns, activate the table, then start a full population.
            try {
                printStream.println( "Doing 'sp_fulltext_database 'enable'" );
                cs = c.prepareCall("sp_fulltext_database 'enable'");
                cs.execute();
            } finally {
                try {
                    if ( cs != null ) {
                        cs.close();
                    }
                } catch (Exception closeFailure) {
                }
            }
            try {
                printStream.println( "Doing 'sp_fulltext_catalog 'NXDBCatalog', 'create'" );
                cs = c.prepareCall("sp_fulltext_catalog 'NXDBCatalog', 'create'");
                cs.execute();
            } finally {
                try {
                    if ( cs != null ) {
                        cs.close();
                    }
                } catch (Exception closeFailure) {
                }
            }
            try {
                printStream.println( "Doing 'sp_fulltext_table 'nxxml', 'create', 'NXDBCatalog', 'nxxml_pk''" );
                cs = c.prepareCall("sp_fulltext_table 'nxxml', 'create', 'NXDBCatalog', 'nxxml_pk'");
                cs.execute();
            } finally {
                try {
                    if ( cs != null ) {
                        cs.close();
                    }
                } catch (Exception closeFailure) {
                }
            }
            try {
                printStream.println( "Doing 'sp_fulltext_column 'nxxml', 'nodename', 'add''" );
                cs = c.prepareCall("sp_fulltext_column 'nxxml', 'nodename', 'add'");
                cs.execute();
            } finally {
                try {
                    if ( cs != null ) {
                        cs.close();
                    }
                } catch (Exception closeFailure) {
                }
            }
            try {
                printStream.println( "Doing 'sp_fulltext_column 'nxxml', 'nodedata', 'add''" );
                cs = c.prepareCall("sp_fulltext_column 'nxxml', 'nodedata', 'add'");
                cs.execute();
            } finally {
                try {
                    if ( cs != null ) {
                        cs.close();
                    }
                } catch (Exception closeFailure) {
                }
            }
            try {
                printStream.println( "Doing 'sp_fulltext_table 'nxxml', 'activate''" );
                cs = c.prepareCall("sp_fulltext_table 'nxxml', 'activate'");
                cs.execute();
            } finally {
                try {
                    if ( cs != null ) {
                        cs.close();
                    }
                } catch (Exception closeFailure) {
                }
            }
            try {
                printStream.println( "Doing 'sp_fulltext_catalog 'NXDBCatalog', 'start_full''" );
                cs = c.prepareCall("sp_fulltext_catalog 'NXDBCatalog', 'start_full'");
                cs.execute();
            } finally {
                try {
                    if ( cs != null ) {
                        cs.close();
                    }
                } catch (Exception closeFailure) {
                }
            }
                    
            printStream.println( "SQL Server basic steps complete." );
        } catch ( SQLException d ) {
            printStream.println( "Failed enableXDBSearching because of this exception: "
                                + d.getClass().getName() 
                                + " with this message: " + d.getMessage() );
            d.printStackTrace();
        } catch ( Exception e ) {
            printStream.println( "Failed enableXDBSearching because of this exception: "
                                + e.getClass().getName() 
                                + " with this message: " + e.getMessage() );
            e.printStackTrace();
        } 
    }
    
    
    /*
     * Full-text indexes are never used; always returns false.
     */
    private static boolean canUseFullTextIndexes( JDBCPropertyBean b, Connection c ) {
        // Because this is always false, the full-text drop and add calls in resetIndexes never
        // run.
        return false;
    }


    /**
     * Reset all indexes on the current database to match the evolution
     * of the DSOBject table over time.
     */
    public static void resetIndexes( PrintStream printStream ) throws DatabaseException {
        // The public entry point opens its own database, reads the stored version, and resets
        // indexes for that same version.
        if(printStream == null)
            printStream = System.out;
        
        DatabaseJDBC db = null;
        Statement s = null;
        Connection c = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        int dbVersion = 0;
        
        try {
            db = new DatabaseJDBC( true );
            db.startDrivers();
        } catch (Exception e) {
            throw new DatabaseException( 1512, "Can't load and init the Database", e );
        }
        
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) db.getConfig( "123" );

            /*
             * Obtain current db version so we know where to start.
             */
            try{
                // If the 'db version' row is missing, dbVersion stays 0, which selects the branch
                // for versions below 2061.
                rs = s.executeQuery( "select next_handle from NextID_table where class_name = 'db version'" );
                if ( rs.next() ) {
                    dbVersion = rs.getInt( "next_handle");
                }
            } catch( SQLException sqle ) {
                printStream.println( "Upgrade: Failed to get db version because of this error: " 
                                     + sqle.getClass().getName() 
                                     + " with this message: " 
                                     + sqle.getMessage() );
                // simply throw any exception errors back up the stack
                throw new DatabaseException( 
                        1510, "Upgrade: Failed to get db version because of this error: " 
                                                                 + sqle.getClass().getName() 
                                                                 + " with this message: " 
                                                                 + sqle.getMessage() );
            } finally {
                if( rs != null ) {
                    try {
                        rs.close();
                    } catch( SQLException sqle ) {
                        System.out.println( "Got this getting db version: " 
                                            + sqle.getClass().getName() + ", " 
                                            + sqle.getMessage() );
                    }	
                }
                rs=null;
            }
            
            // A null Statement makes the worker open and close its own connection. Start and
            // target are the same version, so no move is reported.
            resetIndexes( db, null, printStream, dbVersion, dbVersion );
        } catch ( Exception d ) {
            printStream.println( "Upgrade: Failed resetIndexes because of this exception: " 
                                 + d.getClass().getName() 
                                 + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed resetIndexes", d );
        }
    }
    
    
    /*
     * Reset all indexes on the current database to match the evolution
     * of the DSOBject table over time.
     */
    private static void resetIndexes( DatabaseJDBC db, Statement s, PrintStream printStream, 
                                      int startDbVersion, int atDbVersion ) throws DatabaseException {
        JDBCPropertyBean b = null;
        Statement myS = null;
        Connection c = null;
        
        try {
            // When a Statement is passed in, it is used and then also closed in the finally below,
            // so the caller must not use it afterwards.
            if ( s == null ) {
                c = db.getRealConnection();
                myS = c.createStatement();
            } else {
                myS = s;
            }
            b = (JDBCPropertyBean) db.getConfig( "123" );
            
            /*
             * Get started!
             */
            printStream.println( "Beginning resetIndexes on " + new Date().toString() );
            if ( startDbVersion != atDbVersion ) {
                printStream.println( "  Moving from " + startDbVersion + "  to " + atDbVersion );
            }
            
            /*
             * Drop and re-add indexes.
             */
            if ( startDbVersion < 2061 ) {
                dropAll31Indexes( myS, b.getProviderName(), printStream );
                addAllIndexes( myS, b, printStream, atDbVersion );
            } else if ( startDbVersion < 6054 ) {
                dropAllIndexes( myS, b, printStream, startDbVersion );
                addAllIndexes( myS, b, printStream, atDbVersion );
            } else {
                boolean doFullTextIndexes = false;
                // A second connection is opened only for the full-text check and is closed right
                // away.
                Connection c2 = db.getRealConnection();
                doFullTextIndexes = canUseFullTextIndexes( b, c2 );
                try{ c2.close(); } catch ( SQLException sqle ) {};
                
                // The DSObject constraint is dropped before the indexes and added back only after
                // they are re-created, mirroring the drop order.
                dropDSObjectConstraint( myS, b, printStream, startDbVersion );
                dropAllIndexes( myS, b, printStream, startDbVersion );
                dropConditionalIndexes( myS, b, printStream, startDbVersion );
                dropDralaIndexes( myS, b, printStream, startDbVersion );
                if ( doFullTextIndexes ) {
                    dropSpecialFullTextIndexes( myS, b.getProviderName(), printStream, startDbVersion );
                }
                
                addAllIndexes( myS, b, printStream, atDbVersion );
                addDralaIndexes( myS, b, printStream, atDbVersion );
                addDSObjectConstraint( myS, b, printStream, atDbVersion );
                if ( doFullTextIndexes ) {
                    addSpecialFullTextIndexes( myS, b.getProviderName(), printStream, atDbVersion );
                }
            }
        } catch ( Exception e ) {
            printStream.println( "Upgrader: failed resetIndexes with this exception: " 
                                 + e.getClass().getName() 
                                 + " with this message: " + e.getMessage() );
        } finally {
            try {
                if ( myS != null ) {
                    myS.close();
                }
                if ( c != null ) {
                    c.close();
                }
            } catch ( SQLException sqle ) {
            }
        }
    }
}
