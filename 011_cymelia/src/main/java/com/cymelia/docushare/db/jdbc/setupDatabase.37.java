package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.SQLException;

/**
 * Static helpers that set up and upgrade the database.
 */
public class setupDatabase
{
	/**
	 * Drops and recreates nxxml with nodeid NOT NULL on PostgreSQL and DB2 only; any rows in nxxml
	 * are lost, because nothing is copied across. Other providers skip straight to recording the
	 * version. A versionNumber of 7173 or above returns without touching the database.
	 */
	private static void upgradeTo7173( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream outputWriter )
		throws DatabaseException
	{
	    // A null writer is allowed; all progress and error text then goes to standard output.
	    if( outputWriter == null ) {
	        // Use standard output
	        outputWriter = System.out;
    	}
		
	    // The version check comes before any connection is opened, so an up-to-date database is
	    // never touched.
	    if( versionNumber >= 7173 ) {
	        outputWriter.println( "Upgrade: This database already was at the '7173' level" );
            return;
		}
		
        outputWriter.println( "Upgrade: About to upgrade the database to the '7173' level on " + new java.util.Date().toString() );
		
		java.sql.Connection c = null;
		java.sql.Statement s = null;
        JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;
        
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			
            // The config is cast to JDBCPropertyBean without a check, so a different type fails
            // here with ClassCastException. That is caught below and reported as a
            // DatabaseException with code 1510.
            b = (JDBCPropertyBean) db.getConfig( "123" );
            
			// Recreate the nxxml table with a NOT NULL nodeid on postgresql and DB2.
			if(  b.getProviderName().equals( "postgresql" ) ||
			   b.getProviderName().equals( "DB2" ) ) {
    			outputWriter.println( "Upgrade: Adding NOT NULL constraint for nxxml table." );
                outputWriter.println( "Upgrade: About to drop nxxml table..." );
                
				// Drop the current nxxml table.
    			try {
    				// A failed drop, for example when the table does not exist, is only logged, so
    				// the create below still runs.
    				s.executeUpdate( "DROP TABLE nxxml" );
				} catch ( SQLException sqle ) {
					// Ignore if this throws an error
					outputWriter.println( "Upgrade: dropping old nxxml table..." );
				}
				
                outputWriter.println( "Upgrade: Done dropping nxxml table." );

	            // Stays null for any provider that reaches this block without matching either
	            // branch. In that case the catch below would itself throw a NullPointerException
	            // when it builds its message.
	            java.lang.StringBuilder createStatement = null;
	            try {
    				// Create the new nxxml table with NOT NULL constraint.
    				if( b.getProviderName().equals( "postgresql" ) ) {
    					createStatement = new StringBuilder
    								( "CREATE TABLE nxxml ( "
    								+ "nodeid BIGINT NOT NULL, "
    								+ "handle_class NUMERIC(6), "
    								+ "handle_index INTEGER, "
    								+ "nodetype CHAR(1), "
    								+ "nodename VARCHAR(500), "
    								+ "nodedata TEXT, "
    								+ "parent VARCHAR(18), "
    								+ "parent_nodeid BIGINT, "
    								+ "context VARCHAR(18), "
    								+ "context_nodeid BIGINT )" );
    	             	outputWriter.println( "Upgrade: About to create the nxxml table using this: " + createStatement.toString() );
        				s.executeUpdate( createStatement.toString() );
    	            	outputWriter.println( "Upgrade: Successfully created the nxxml table" );
    				}
    				else if( b.getProviderName().equals( "DB2" ) ) {
    					createStatement = new StringBuilder
    								( "CREATE TABLE nxxml ( "
    	    						+ "nodeid BIGINT NOT NULL, "
    								+ "handle_class NUMERIC(6), "
    								+ "handle_index INTEGER, "
    								+ "nodetype CHAR(1), "
    								+ "nodename VARCHAR(500), "
    								+ "nodedata CLOB, "
    								+ "parent VARCHAR(18), "
    								+ "parent_nodeid BIGINT, "
    								+ "context VARCHAR(18), "
    								+ "context_nodeid BIGINT )" );
    		    					            		    	            	
    					// Append IN, INDEX IN and LONG IN clauses
    					if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
    						// These clauses are appended after the closing parenthesis, where DB2
    						// expects them; each one is added only for a non-empty configured
    						// tablespace.
    						createStatement.append( " IN " + b.getDataTablespace() );
    					}
    					if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 ) {
    						createStatement.append( " INDEX IN " + b.getIndexTablespace() );
    					}
    					if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 ) 
    						createStatement.append( " LONG IN " + b.getLargeTablespace() );
    					
    	              	outputWriter.println( "Upgrade: About to create the nxxml table using this: " + createStatement.toString() );
        				s.executeUpdate( createStatement.toString() );
    	            	outputWriter.println( "Upgrade: Successfully created the nxxml table" );
    				}
				
    			} catch( java.sql.SQLException sqle ) {
                    // Turns the SQLException into a DatabaseException carrying code 1510; the
                    // outer catch (Exception) then wraps it again under the same code.
                    outputWriter.println( "Upgrade: Failed table create using this command: " + createStatement.toString() );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510, 
                    	"Upgrade: Failed table create because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
            }
            
			// Record the new database version
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 7173 WHERE class_name = 'db version'" );
	        outputWriter.println( "Upgrade: Completed step 7173" );
		} catch( java.sql.SQLException d ) {
			outputWriter.println( "Upgrade: Failed step 7173 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step 7173", d );
        } catch( Exception e ) {
            outputWriter.println( "Upgrade: Failed step 7173 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7173", e );
        } finally {
			// rs is never assigned in this method, so this close never runs; statement and
			// connection are closed in that order.
			if( rs != null ) {
				try { rs.close(); } catch( java.sql.SQLException sqle ) {}
			}
			if( s != null ) {
				try { s.close(); } catch( java.sql.SQLException sqle ) {}
			}
			if( c != null ) {
				try { c.close(); } catch( java.sql.SQLException sqle ) {}
			}
		}
	} // upgradeTo7173
    
    /**
     * Renames the old Propdesc_table aside, copies its rows into a freshly created table that adds
     * xmlIndexableValuePath, then drops the old one, and adds English tracking-operation labels 23
     * to 29 to StringTable. The steps run under autocommit, so each finished step stays in place
     * if a later one fails; the messages at each failure say which table holds the good data.
     * Re-running it after a partial failure can fail on the StringTable inserts, since nothing
     * checks whether those rows already exist.
     */
    private static void upgradeTo7200( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream outputWriter )
    	throws DatabaseException
    {
        if( outputWriter == null ) {
            // Use standard output
            outputWriter = System.out;
        }
        
        // Callers can run each step in sequence; any database already at 7200 or above is left
        // unchanged.
        if( versionNumber >= 7200 ) {
            outputWriter.println( "Upgrade: This database already was at the '7200' level" );
            return;
        }
        
        outputWriter.println( "Upgrade: About to upgrade the database to the '7200' level, which puts 'indexable value' xpath expressions into builtin XML data types, on " + new java.util.Date().toString() );

        java.sql.Connection c = null;
        java.sql.Statement s = null;
        JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;
        
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            
            b = (JDBCPropertyBean) db.getConfig( "123" );

            // Autocommit makes each DDL and DML statement below permanent on its own; there is no
            // rollback of earlier steps when a later one throws.
            c.setAutoCommit( true );
            
            // Both drops share one try, so if the first table is missing the second drop is
            // skipped. The name dropped second is not the one the renames below create
            // (Propdesc_table_to_be_dropped).
            try {
                s.executeUpdate( "DROP TABLE Propdesc_table_temp" );
                s.executeUpdate( "DROP TABLE Propdesc_to_be_dropped" );
            } catch ( java.sql.SQLException sqle ) {
                // Ignore if these tables don't exist
                outputWriter.println( "Upgrade: assured that old temp Propdesc table was not left over from previous attempt" );
            }
            
            java.lang.String createStatement = null;
            
            // Only the provider name picks the DDL variant. Any name other than Oracle, postgresql
            // or DB2 falls through to the SQL Server/MSDE form with ntext columns.
            if( b.getProviderName().equals( "Oracle" ) ) {
                // Oracle adds a TABLESPACE clause only when a non-empty data tablespace is
                // configured; otherwise the database default is used.
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
                    createStatement = "CREATE TABLE Propdesc_table_temp( " + 
                        "name       VARCHAR( 64 ), " +
                        "type       INTEGER, " +
                        "className  VARCHAR( 64 ), " +
                        "system     INTEGER, " +
                        "readOnly   INTEGER, " +
                        "multiValued INTEGER, " +
                        "required   INTEGER, " +
                        "searchable INTEGER, " +
                        "basic      INTEGER, " +
                        "visible    INTEGER, " +
                        "isExternal INTEGER, " +
                        "isExternalReadonly INTEGER, " +
                        "copyOnChangeClass INTEGER, " +
                        "useDefinedOrder INTEGER, " +
                        "maxSize    INTEGER, " +
                        "defaultValue CLOB, " +
                        "minValue   VARCHAR( 32 ), " +
                        "maxValue   VARCHAR( 32 ), " +
                        "possibleValues CLOB, " +
                        "alwaysWellFormedXML NUMERIC(1), " +
                        "propdesc_ID NUMERIC(6), " +
                        "isInstanceProperty INTEGER, " +
                        "propdesc_ID_refCount NUMERIC(6),  " + 
                        "xmlIndexableValuePath CLOB " +
                        ") TABLESPACE " + b.getDataTablespace();
                } else {
                    createStatement = "CREATE TABLE Propdesc_table_temp( " + 
                        "name       VARCHAR( 64 ), " +
                        "type       INTEGER, " +
                        "className  VARCHAR( 64 ), " +
                        "system     INTEGER, " +
                        "readOnly   INTEGER, " +
                        "multiValued INTEGER, " +
                        "required   INTEGER, " +
                        "searchable INTEGER, " +
                        "basic      INTEGER, " +
                        "visible    INTEGER, " +
                        "isExternal INTEGER, " +
                        "isExternalReadonly INTEGER, " +
                        "copyOnChangeClass INTEGER, " +                        
                        "useDefinedOrder INTEGER, " +
                        "maxSize    INTEGER, " +
                        "defaultValue CLOB, " +
                        "minValue   VARCHAR( 32 ), " +
                        "maxValue   VARCHAR( 32 ), " +
                        "possibleValues CLOB, " +
                        "alwaysWellFormedXML NUMERIC(1), " +
                        "propdesc_ID NUMERIC(6), " +
                        "isInstanceProperty INTEGER, " +
                        "propdesc_ID_refCount NUMERIC(6),  " +
                        "xmlIndexableValuePath CLOB " +
                        ")";
                }
            } else if( b.getProviderName().equals( "postgresql" ) ) {
                createStatement = "CREATE TABLE Propdesc_table_temp( " + 
                    "name       VARCHAR( 64 ), " +
                    "type       INTEGER, " +
                    "className  VARCHAR( 64 ), " +
                    "system     INTEGER, " +
                    "readOnly   INTEGER, " +
                    "multiValued INTEGER, " +
                    "required   INTEGER, " +
                    "searchable INTEGER, " +
                    "basic      INTEGER," + 
                    "visible    INTEGER, " +
                    "isExternal INTEGER, " +
                    "isExternalReadonly INTEGER, " +
                    "copyOnChangeClass INTEGER, " +  
                    "useDefinedOrder INTEGER, " +
                    "maxSize    INTEGER, " +
                    "defaultValue text, " +
                    "minValue   VARCHAR( 32 )," +
                    "maxValue   VARCHAR( 32 )," +
                    "possibleValues text," +
                    "alwaysWellFormedXML NUMERIC(1)," +
                    "propdesc_ID NUMERIC(6)," +
                    "isInstanceProperty INTEGER," +
                    "propdesc_ID_refCount NUMERIC(6)," +
                    "xmlIndexableValuePath text" +
                    ")";
            } else if( b.getProviderName().equals( "DB2" ) ) {
                // Each clause is empty unless its tablespace is configured and non-empty, so with
                // none set the statement ends just after the closing parenthesis.
                String tablespace = "";
                String indexSpace = "";
                String largeTablespace = "";

                // Append IN, INDEX IN and LONG IN clauses
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
                    tablespace = " IN " + b.getDataTablespace();
                }
                if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 ) {
                    indexSpace = " INDEX IN " + b.getIndexTablespace();
                }
                if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 ) {
                    largeTablespace = " LONG IN " + b.getLargeTablespace();
                }

                createStatement = "CREATE TABLE Propdesc_table_temp( " + 
                    "name       VARCHAR( 64 ),"+
                    "type       INTEGER,"+
                    "className  VARCHAR( 64 ),"+
                    "system     INTEGER,"+
                    "readOnly   INTEGER,"+
                    "multiValued INTEGER,"+
                    "required   INTEGER,"+
                    "searchable INTEGER,"+
                    "basic      INTEGER,"+
                    "visible    INTEGER,"+
                    "isExternal INTEGER,"+
                    "isExternalReadonly INTEGER,"+
                    "copyOnChangeClass INTEGER,"+
                    "useDefinedOrder INTEGER,"+
                    "maxSize    INTEGER,"+
                    "defaultValue CLOB,"+
                    "minValue   VARCHAR( 32 ),"+
                    "maxValue   VARCHAR( 32 ),"+
                    "possibleValues CLOB,"+
                    "alwaysWellFormedXML NUMERIC(1),"+
                    "propdesc_ID NUMERIC(6),"+
                    "isInstanceProperty INTEGER,"+
                    "propdesc_ID_refCount NUMERIC(6)," +
                    "xmlIndexableValuePath CLOB" +
                    ")" + tablespace + indexSpace + largeTablespace;
            } else {
                // Default case is MS SQL Server/MSDE
                createStatement = "CREATE TABLE Propdesc_table_temp( " + 
                    "name       VARCHAR( 64 ), " +
                    "type       INTEGER, " +
                    "className  VARCHAR( 64 ), " +
                    "system     INTEGER, " +
                    "readOnly   INTEGER, " +
                    "multiValued INTEGER, " +
                    "required   INTEGER, " +
                    "searchable INTEGER, " +
                    "basic      INTEGER, " +
                    "visible    INTEGER, " +
                    "isExternal INTEGER,"+
                    "isExternalReadonly INTEGER, " +
                    "copyOnChangeClass INTEGER, " +
                    "useDefinedOrder INTEGER, " +
                    "maxSize    INTEGER, " +
                    "defaultValue ntext," +
                    "minValue   VARCHAR( 32 ), " +
                    "maxValue   VARCHAR( 32 ), " +
                    "possibleValues ntext," +
                    "alwaysWellFormedXML NUMERIC(1)," +
                    "propdesc_ID NUMERIC(6), " +
                    "isInstanceProperty INTEGER," +
                    "propdesc_ID_refCount NUMERIC(6),"+
                    "xmlIndexableValuePath text" +
                    ")";
            }

            // The full DDL is logged before it runs, so a failed create can be reproduced by hand
            // from the output.
            outputWriter.println( "Upgrade: creating a temporary Propdesc table: " + createStatement );
            try {
                s.executeUpdate( createStatement );
            } catch( java.sql.SQLException sqle ) {
                outputWriter.println( "Upgrade: Failed to create the temporary Propdesc table using this command: " + createStatement );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, 
                    "Upgrade: Failed to create the temporary Propdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            
            // The column lists must match one to one by position. copyOnChangeClass and
            // useDefinedOrder appear in neither list, so those columns come out NULL in the new
            // table. xmlIndexableValuePath is filled with an empty string literal for every copied
            // row; a column added to the create statements above needs a matching entry in both
            // lists or it too stays NULL.
            java.lang.String copyDataStatement = "INSERT INTO Propdesc_table_temp( " +
                "name, type, className, system, readOnly, multiValued, required, " +
                "searchable, basic, visible, isExternal, isExternalReadonly, " +
                "maxSize, defaultValue, minValue, maxValue, possibleValues, " +
                "alwaysWellFormedXML, propdesc_ID, isInstanceProperty, " +
                "propdesc_ID_refCount, xmlIndexableValuePath " +
                ") SELECT " +
                "name, type, className, system, readOnly, multiValued, required, " +
                "searchable, basic, visible, isExternal, isExternalReadonly, " +
                "maxSize, defaultValue, minValue, maxValue, possibleValues, " +
                "alwaysWellFormedXML, propdesc_ID, isInstanceProperty, " +
                "propdesc_ID_refCount, '' " +
                "FROM Propdesc_table";
            
            outputWriter.println( "Upgrade: populating the temporary Propdesc table: " + copyDataStatement );
            try {
                s.executeUpdate( copyDataStatement );
            } catch( java.sql.SQLException sqle ) {
                outputWriter.println( "Upgrade: Failed to copy to the temporary Propdesc table using this command: " + copyDataStatement );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, 
                    "Upgrade: Failed to create the temporary Propdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // Copied the Propdesc table so now we have two copies.  Rename Propdesc to Propdesc_table_to_be_dropped
            outputWriter.println( "Upgrade: Successfully populated the temporary Propdesc table.  Renaming" );
            try {
                // Order matters here: the old table is moved out of the way first so its name is
                // free for the new one. If this rename fails, both Propdesc_table and
                // Propdesc_table_temp still exist and Propdesc_table is untouched.
                renameDatabase( s, "Propdesc_table", "Propdesc_table_to_be_dropped", outputWriter, b.getProviderName() );
            } catch( java.sql.SQLException sqle ) {
                outputWriter.println( "Upgrade: Failed to rename Propdesc_table to Propdesc_table_to_be_dropped.  Leaving them both in place" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, 
                    "Upgrade: Failed to rename Propdesc_table to Propdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // We renamed the older Propdesc_table to Propdesc_table_to_be_dropped.
            // Now rename the newer Propdesc_table_temp to Propdesc_table
            try {
                // If this second rename fails, no table is named Propdesc_table any more; the data
                // lives on in Propdesc_table_to_be_dropped, as the message tells the operator.
                renameDatabase( s, "Propdesc_table_temp", "Propdesc_table", outputWriter, b.getProviderName() );
            } catch( java.sql.SQLException sqle ) {
                outputWriter.println( "Upgrade: Failed to rename the new Propdesc_table_temp to " +
                    "Propdesc_table.  Leaving them both in place.  The table named " + 
                    "Propdesc_table_to_be_dropped is your good Propdesc table" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, 
                    "Upgrade: Failed to rename Propdesc_table_temp to Propdesc_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            outputWriter.println( "Upgrade: Successfully named the new DS 4.0 Propdesc_table table to 'Propdesc_table'.  Dropping Propdesc_table_to_be_dropped" );
            
            // Drop the old Propdesc table
            try {
                // Reached only after both renames succeed, so the dropped table is the superseded
                // copy.
                s.executeUpdate( "DROP TABLE Propdesc_table_to_be_dropped" );
            } catch( java.sql.SQLException sqle ) {
                outputWriter.println( "Upgrade: Failed to drop table Propdesc_table_to_be_dropped.  It is not needed anymore" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, 
                    "Upgrade: Failed to drop table Propdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // SQL Server and MSDE get N'...' literals so the text is stored as Unicode; all other
            // providers, including Oracle, DB2 and PostgreSQL, use plain string literals.
            if(  b.getProviderName().equals( "SQLServer" ) ||
                   b.getProviderName().equals( "MSDE" ) ) {
            // change the labels of the Wiki and Weblog xmlFields properties
                s.executeUpdate( "UPDATE StringTable SET stringValue = N'Wiki Page' " + 
                                 "WHERE locale = 'en' AND stringType = 'property name' AND " + 
                                 "applicableClass = 'WikiPage' AND stringKey = 'WikiPage.xmlFields'" );
    
                s.executeUpdate( "UPDATE StringTable SET stringValue = N'Weblog Entry' " + 
                                 "WHERE locale = 'en' AND stringType = 'property name' AND " + 
                                 "applicableClass = 'WeblogEntry' AND stringKey = 'WeblogEntry.xmlFields'" );	
    
                // tracking: add the new ops:
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '23', N'Export Document' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '23', N'The tracking operation performed when a Document is exported.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '24', N'Add to Group' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '24', N'The tracking operation performed when a principal is added to a Group.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '25', N'Remove from Group' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '25', N'The tracking operation performed when a principal is removed from a Group.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '26', N'Tracking Configuration change' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '26', N'The tracking operation performed when a the site configuration was changed to enable or disable tracking operations.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '27', N'Contents Added to Container' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '27', N'The tracking operation performed when a objects are added to a container, such as a Document added to a Collection.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '28', N'Contents Removed from Container' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '28', N'The tracking operation performed when a objects are removed from a container, such as a Document being removed from a Collection.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '29', N'Custom Event' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '29', N'The tracking operation performed when an application program performs a custom action.' )" );
            } else {
            // change the labels of the Wiki and Weblog xmlFields properties
                s.executeUpdate( "UPDATE StringTable SET stringValue = 'Wiki Page' " + 
                                 "WHERE locale = 'en' AND stringType = 'property name' AND " + 
                                 "applicableClass = 'WikiPage' AND stringKey = 'WikiPage.xmlFields'" );
    
                s.executeUpdate( "UPDATE StringTable SET stringValue = 'Weblog Entry' " + 
                                 "WHERE locale = 'en' AND stringType = 'property name' AND " + 
                                 "applicableClass = 'WeblogEntry' AND stringKey = 'WeblogEntry.xmlFields'" );	
    
                // tracking: add the new ops:
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '23', 'Export Document' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '23', 'The tracking operation performed when a Document is exported.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '24', 'Add to Group' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '24', 'The tracking operation performed when a principal is added to a Group.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '25', 'Remove from Group' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '25', 'The tracking operation performed when a principal is removed from a Group.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '26', 'Tracking Configuration change' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '26', 'The tracking operation performed when a the site configuration was changed to enable or disable tracking operations.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '27', 'Contents Added to Container' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '27', 'The tracking operation performed when a objects are added to a container, such as a Document added to a Collection.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '28', 'Contents Removed from Container' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '28', 'The tracking operation performed when a objects are removed from a container, such as a Document being removed from a Collection.' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '29', 'Custom Event' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '29', 'The tracking operation performed when an application program performs a custom action.' )" );
            }
            
            // Record the new database version
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7200 WHERE class_name = 'db version'" );
            outputWriter.println( "Upgrade: Completed step 7200" );
        } catch( java.sql.SQLException d ) {
            outputWriter.println( "Upgrade: Failed step 7200 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7200", d );
        } catch( Exception e ) {
            outputWriter.println( "Upgrade: Failed step 7200 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7200", e );
        } finally {
            if( s != null ) {
                try { s.close(); } catch( java.sql.SQLException sqle ) {}
            }
            if( c != null ) {
                try { c.close(); } catch( java.sql.SQLException sqle ) {}
            }
        }
    } // upgradeTo7200    
}
