package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase
{

    /**
     * Brings the database to level 7717 by creating seven "skip" tables, each with an index on
     * skip_id and one on pass. It is a no-op when versionNumber is already 7717 or higher. Any
     * failure is rethrown as DatabaseException 1510 after printing the stack trace. A null
     * printStream falls back to System.out.
     */
    private static void upgradeTo7717( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
        throws DatabaseException
    {
        if ( printStream == null ) {
            printStream = System.out;
        }
        if ( versionNumber >= 7717 ) {
            printStream.println( "Upgrade: This database already was at the '7717' level" );
            return;
        } else {
            printStream.println( "Upgrade: About to upgrade the database to the '7717' level on " + (new Date()).toString() );
        }

        // add the temp "skip" tables and their indexes
        printStream.println( "Upgrade: Adding temp 'skip' tables and their indexes." );
        
        Connection c = null;
        Statement s = null;

            JDBCPropertyBean b = null;
            try {
            b = (JDBCPropertyBean) db.getConfig( "123" );



            {
                c = db.getRealConnection();
                s = c.createStatement();




                String[] tableNames = 
                {
                    "deleteObjectSkipDataBG",
                    "expungeObjectSkipDataBG",
                    "replaceACLSkipDataBG",
                    "deleteObjectSkipData",
                    "expungeObjectSkipData",
                    "replaceACLSkipData",
                    "modifyACLSkipData"
                };

                // Each table is dropped before it is created, so a run that died halfway can
                // simply be started again. On that rerun the tables it already made are removed
                // instead of making CREATE fail.
                for (String tableName : tableNames)
                {
                    try
                    {
                        //hedge against prior unsuccessful attempts at upgrading
                        s.executeUpdate("DROP TABLE " + tableName);
                    }
                    catch(SQLException sqle)
                    {
                        // If this table didn't already exist, there is nothing left over to remove.
                        printStream.println("Upgrade: assured that old table " + tableName + " was not left over from previous attempt");
                    }
                    
                    // The statement and connection are replaced after each DROP attempt. The
                    // CREATE then runs on a fresh connection rather than one that a failed DROP
                    // may have left in an error state.
                    s.close();
                    c.close();

                    c = db.getRealConnection();
                    s = c.createStatement();
                    
                    String createTempTableQuery = null;
                    // The provider name must match exactly, case included. For example,
                    // "postgresql" is lower case while "SQLServer" is mixed case.
                    if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ||
                            b.getProviderName().equals("DB2") || b.getProviderName().equals( "postgresql" ) || b.getProviderName().equals( "MySQL" ) ) {
                        createTempTableQuery = "CREATE TABLE " + tableName + "( skip_id BIGINT NOT NULL, pass INTEGER )";
                    } else if ( b.getProviderName().equals( "Oracle" ) ) {
                        // On Oracle, INTEGER is NUMBER(38), which is wide enough for the same ids
                        // that BIGINT holds elsewhere.
                        createTempTableQuery =  "CREATE TABLE " +  tableName + "( skip_id INTEGER NOT NULL, pass INTEGER )";
                    }

                    printStream.println( "About to create this table: " + createTempTableQuery );
                    s.executeUpdate( createTempTableQuery );
                    printStream.println( "Created this table: " + createTempTableQuery );

                    // Index names are built from the table name. For "replaceACLSkipData" they
                    // come out as replaceACLSkipData1_idx and replaceACLSkipData2_idx.
                    String [] indexes = {
                        "CREATE INDEX " + tableName + "1_idx ON " + tableName + "( skip_id )",
                        "CREATE INDEX " + tableName + "2_idx ON " + tableName + "( pass )" };
                    for ( String index : indexes )
                    {
                        printStream.println( "About to create this index: " + index );
                        s.executeUpdate( index );
                        printStream.println( "Created this index: " + index );
                    }
                }
                // The version is written only after every table and index exists. If anything
                // fails first, the recorded level stays below 7717 and this step runs again next
                // time.
                s.executeUpdate( "UPDATE NextID_table SET next_handle = 7717 WHERE class_name = 'db version'" ); 
            }
         }
         catch ( Exception d )
         {
            printStream.println( "Upgrade: Failed step 7717 because of this exception: "  + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7717", d );

        } finally {
            // These closes in finally are the only cleanup on the error path. Close failures are
            // ignored so that they cannot hide the original exception.
            if ( s != null ) {
                try {
                    s.close();
                } catch ( SQLException sqle ) {}
            }
            if ( c != null ) {
                try {
                    c.close();
                } catch ( SQLException sqle ) {}
            }
        } // finally

        printStream.println( "Upgrade: Completed step 7717" );
    }



    /**
     * Brings the database to level 7718 by overwriting lastException on every BackgroundJob_table
     * row whose state is 3 with one placeholder exception. It skips itself at 7718 or above.
     */
    private static void upgradeTo7718( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
        throws DatabaseException
    {
        if ( printStream == null ) {
            printStream = System.out;
        }
        if ( versionNumber >= 7718 ) {
            printStream.println( "Upgrade: This database already was at the '7718' level" );
            return;
        } else {
            printStream.println( "Upgrade: About to upgrade the database to the '7718' level on " + (new Date()).toString() );
        }

        // replace the exceptions saved for failed background jobs with a placeholder exception
        // serialized under the current java version.
        printStream.println( "Upgrade: Removing saved failed background job stack traces serialized under the old java version" );
        
        Connection c = null;
        Statement s = null;

            JDBCPropertyBean b = null;
            try {
            b = (JDBCPropertyBean) db.getConfig( "123" );



                c = db.getRealConnection();
                s = c.createStatement();
                // With autocommit on, the placeholder update and the version bump each commit
                // separately. Running the step again only rewrites the same placeholder.
                c.setAutoCommit( true );

                // The new value is serialized by the running code, so the stored exceptions can be
                // read back by this version.
                String newValue = DbConnectionJDBC.getSerializedException( new Exception( "Exception lost at upgrade" ));

                s.executeUpdate( "UPDATE BackgroundJob_table SET lastException = '" + newValue + "' WHERE state = 3" );
                s.executeUpdate( "UPDATE NextID_table SET next_handle = 7718 WHERE class_name = 'db version'" );

         }
         catch ( Exception d )
         {
            printStream.println( "Upgrade: Failed step 7718 because of this exception: "  + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 7718", d );

        } finally {
            if ( s != null ) {
                try {
                    s.close();
                } catch ( SQLException sqle ) {}
            }
            if ( c != null ) {
                try {
                    c.close();
                } catch ( SQLException sqle ) {}
            }
        } // finally

        printStream.println( "Upgrade: Completed step 7718" );
    }


        /**
         * Brings the database to level 7800 by adding bigDecimalVal NUMERIC(26,7) to DSProp_table
         * if it is not already there. That gives 19 digits before the decimal point and 7 after.
         */
        private static void upgradeTo7800( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
            throws DatabaseException
        {
            if ( printStream == null ) {
                printStream = System.out;
            }
            if ( versionNumber >= 7800 ) {
                printStream.println( "Upgrade: This database already was at the '7800' level" );
                return;
            } else {
                printStream.println( "Upgrade: About to upgrade the database to the '7800' level on " + (new Date()).toString() );
            }

            printStream.println( "Upgrade: add database column to DSProp_table for " +
                        "new data types 'BigDecimal' and 'Long Integer'" );
        
            Connection c = null;
            Statement s = null;

            JDBCPropertyBean b = null; ResultSet rs = null;
            try {
                c = db.getRealConnection();
                s = c.createStatement();

                b = (JDBCPropertyBean) db.getConfig( "123" );

                // The outer catch here turns an SQLException into DatabaseException 1510 without a
                // cause. So SQL failures from the ALTER or the version bump never reach the
                // SQLException handler further down.
                try {
                    try {
                        printStream.println( "Upgrade: looking for bigDecimalVal column" );
                                String query = "SELECT bigDecimalVal FROM DSProp_table";
                        // Any exception from this probe is taken to mean the column is missing.
                        // That makes the step repeatable after a partial earlier run.
                        s.executeQuery( query );
                        printStream.println( "Upgrade: found a bigDecimalVal column" );
                    } catch ( Exception e ) {
                                
                        String update = "";
                        // The ADD COLUMN syntax differs by provider: SQL Server and MSDE use a
                        // bare ADD, Oracle puts the column in parentheses, and the others use ADD
                        // COLUMN.
                        if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                            update = "ALTER TABLE DSProp_table ADD bigDecimalVal NUMERIC( 26, 7 )";
                        } else if ( b.getProviderName().equals( "Oracle" ) ) {
                            update = "ALTER TABLE DSProp_table ADD ( bigDecimalVal NUMERIC( 26, 7 ) )";
                        } else if ( b.getProviderName().equals( "postgresql" ) ||
                                        b.getProviderName().equals( "DB2" ) ||
                                        b.getProviderName().equals( "MySQL" ) ) {
                            update = "ALTER TABLE DSProp_table ADD COLUMN bigDecimalVal NUMERIC( 26, 7 )";
                        }
                        printStream.println( "Upgrade: Updating DSProp_table by running this: " + update );
                        s.executeUpdate( update );
                        printStream.println( "Upgrade: done running this query: " + update );
                    }

                    // This runs whether the column was found or just added, so a database that
                    // already had the column is still moved to 7800.
                    s.executeUpdate( "UPDATE NextID_table SET next_handle = 7800 WHERE class_name = 'db version'" );

                    printStream.println( "Upgrade: Completed step 7800" );
                } catch ( SQLException sqle ) {
                    throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

            } catch ( SQLException d ) {
                printStream.println( "Upgrade: Failed step 7800 because of this exception: " +
                                d.getClass().getName() + " with this message: " + d.getMessage() );
                d.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed step 7800" , d );

            } catch ( Exception e ) {
                printStream.println( "Upgrade: Failed step 7800 because of this exception: " +
                                e.getClass().getName() + " with this message: " + e.getMessage() );
                e.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed step 7800" , e );
            } finally {
                if ( rs != null ) {
                    try {
                        rs.close();
                    } catch ( SQLException sqle ) {}
                }
                if ( s != null ) {
                    try {
                        s.close();
                    } catch ( SQLException sqle ) {}
                }
                if ( c != null ) {
                    try {
                        c.close();
                    } catch ( SQLException sqle ) {}
                }
            } // finally
        }



        /**
         * Brings the database to level 7801 by widening every storage place of the "size" property
         * to a 19-digit integer, or 38 digits on Oracle. This covers Document clones, Rendition
         * and CE_table.content_size. A NUMERIC(19,0) column holds any Java long, whose largest
         * value 9,223,372,036,854,775,807 has 19 digits.
         */
        private static void upgradeTo7801( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
            throws DatabaseException
        {
            if ( printStream == null ) {
                printStream = System.out;
            }
            if ( versionNumber >= 7801 ) {
                printStream.println( "Upgrade: This database already was at the '7801' level" );
                return;
            } else {
                printStream.println( "Upgrade: About to upgrade the database to the '7801' level on " + (new Date()).toString() );
            }

            printStream.println( "Upgrade: changing the data type for " +
                        "the size property on Document and Rendition to be long integer (plus CE_table)" );
        
            Connection c = null;
            Statement s = null;

            JDBCPropertyBean b = null; ResultSet rs = null;
            try {
                c = db.getRealConnection();
                s = c.createStatement();

                b = (JDBCPropertyBean) db.getConfig( "123" );


                try {
                    // first collect the Document clones and their class ids
                    HashMap<String, Integer> classNameToClassID = new HashMap<String, Integer>();
                    
                    String query = "SELECT class_name, class_id FROM class_def_table WHERE originalName = 'Document'";
                    printStream.println( "Upgrade: getting the clones of doc, to see where their 'size' properties are stored: " + query );
                    rs = s.executeQuery( query );
                    
                    // class_def_table keys are class names, so each clone appears once, with its
                    // class id.
                    while ( rs.next() ) {
                        classNameToClassID.put( rs.getString("class_name"), new Integer(rs.getInt("class_id")) );
                    }

                    // Rendition (class id 6) has a size property too
                    classNameToClassID.put( "Rendition", new Integer( 6 ) );

                    // The query results are fully read and closed before getColumnMapping runs on
                    // the same connection. s is set to null so that finally does not close it a
                    // second time.
                    rs.close();
                    rs = null;
                    s.close();
                    s = null; 

                        
                        
                    ArrayList<String> dsObjectTableOnes = new ArrayList<String>();
                    ArrayList<String> dsPropTableOnes = new ArrayList<String>();


                    HashMap<String, String> propColumnMap = new HashMap<String, String>();
                    Iterator iter = classNameToClassID.keySet().iterator();
                    while ( iter.hasNext() ) {
                        String className = (String) iter.next();
                        // A non-null column means the size is kept in its own DSObject_table
                        // column. Null means it is kept as a row in DSProp_table.
                        String column = getColumnMapping( c, className, "size");
                        if ( column != null ) {
                            dsObjectTableOnes.add( className );
                            propColumnMap.put( className, column );
                        } else {
                            dsPropTableOnes.add( className );
                        }
                    }

                    s = c.createStatement();

                    HashSet<String> didThisOne = new HashSet<String>();
                    iter = dsObjectTableOnes.iterator();
                    while ( iter.hasNext() ) {
                        String nextClassName = (String) iter.next();
                        String columnName = propColumnMap.get( nextClassName );
                        // Several classes can map to the same DSObject_table column, so each
                        // column is altered only once.
                        if ( didThisOne.contains( columnName ) ) {
                            continue;
                        }
                        didThisOne.add( columnName );
                        printStream.println( "Upgrade (DSObject_table): doing class " + nextClassName );
                        String update = null;
                        
                        if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                            update = "ALTER TABLE DSObject_table ALTER COLUMN " + columnName + " NUMERIC( 19, 0 )";
                            printStream.println( "About to change the DSObject_table: " + update );
                            s.executeUpdate( update );

                        } else if ( b.getProviderName().equals( "Oracle" ) ) {
                            update = "ALTER TABLE DSObject_table MODIFY " + columnName + " NUMERIC( 38, 0 )";
                            printStream.println( "About to change the DSObject_table: " + update );
                            s.executeUpdate( update );

                        } else if ( b.getProviderName().equals( "postgresql" ) ) {
                            update = "ALTER TABLE DSObject_table ALTER " + columnName + " TYPE NUMERIC( 19, 0 )";
                            printStream.println( "About to change the DSObject_table: " + update );
                            s.executeUpdate( update );

                        } else if ( b.getProviderName().equals( "DB2" ) ) {
                            String db2Reorg = null;
                            update = "ALTER TABLE DSObject_table ALTER COLUMN " + columnName +
                                      " SET DATA TYPE NUMERIC( 19, 0 )";
                            db2Reorg = "CALL SYSPROC.ADMIN_CMD('REORG TABLE DSObject_table')";
                                       
                            printStream.println( "About to change the DSObject_table: " + update );
                            s.executeUpdate( update );
                            printStream.println( "Completing the change on the DSObject_table: " + db2Reorg );
                            s.executeUpdate( db2Reorg );
                        }
                    }

                    iter = dsPropTableOnes.iterator();
                    while ( iter.hasNext() ) {
                        String nextClassName = (String) iter.next();

                        printStream.println( "Upgrade (DSProp_table): doing class " + nextClassName );
                        // Moves the value from intBoolVal into bigDecimalVal and retypes the row
                        // as 23. handle_class is the class id collected above, 6 for Rendition.
                        String update = "UPDATE DSProp_table SET bigDecimalVal = intBoolVal, type = 23 " +
                                        "WHERE propName = 'size' " +
                                        "AND handle_class = " +
                                        classNameToClassID.get(nextClassName);
                        printStream.println( "About to change the DSProp_table: " + update );
                        s.executeUpdate( update );
                    }


                    // Now let's fixup the PropDesc_table

                    String u1 = "UPDATE propdesc_table SET type = 23 " +
                                    "WHERE name = 'size' " +
                                    "AND className IN " +
                                    "( SELECT class_name " +
                                    "FROM class_def_table " +
                                    "WHERE originalName = 'Document' )";
                    // The property definitions are updated to type 23 as well, so they agree with
                    // the retyped DSProp_table rows. This covers the Document clones and the
                    // Rendition definitions.
                    String u2 = "UPDATE propdesc_table SET type = 23 " +
                                    "WHERE name = 'size' " +
                                    "AND className IN " +
                                    "( SELECT class_name " +
                                    "FROM class_def_table " +
                                    "WHERE originalName = 'Rendition' )";
                    printStream.println( "Upgrade (property definitions): doing prop types: "+u1 );
                    s.executeUpdate( u1 );

                    printStream.println( "Upgrade (property definitions): doing prop types: "+u2 );
                    s.executeUpdate( u2 );

                    // widen content_size in CE_table, dropping the CE_table_owner index first
                    if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                        // The CE_table_owner index is dropped before the ALTER, since an index on
                        // the column can block the type change. A missing index is ignored so that
                        // a rerun still gets past this point.
                        try {
                            s.executeUpdate( "DROP INDEX ce_table.CE_table_owner" );
                        } catch ( Exception e ) {
                            // the index may not exist
                        }
                        String update = "ALTER TABLE CE_table ALTER COLUMN content_size NUMERIC( 19, 0 )";
                        printStream.println( "About to change the ce_table: " + update );
                        s.executeUpdate( update );

                    } else if ( b.getProviderName().equals( "Oracle" ) ) {
                        try {
                            s.executeUpdate( "DROP INDEX CE_table_owner" );
                        } catch ( Exception e ) {
                            // the index may not exist
                        }
                        String update = "ALTER TABLE CE_table MODIFY content_size NUMERIC( 38, 0 )";
                        printStream.println( "About to change the ce_table: " + update );
                        s.executeUpdate( update );

                    } else if ( b.getProviderName().equals( "postgresql" ) ) {
                        try {
                            s.executeUpdate( "DROP INDEX CE_table_owner" );
                        } catch ( Exception e ) {
                            // the index may not exist
                        }
                        String update = "ALTER TABLE CE_table ALTER content_size TYPE NUMERIC( 19, 0 )";
                        printStream.println( "About to change the ce_table: " + update );
                        s.executeUpdate( update );

                    } else if ( b.getProviderName().equals( "DB2" ) ) {
                        try {
                            s.executeUpdate( "DROP INDEX CE_table_owner" );
                        } catch ( Exception e ) {
                            // the index may not exist
                        }
                        String update = "ALTER TABLE CE_table ALTER COLUMN content_size SET DATA TYPE NUMERIC( 19, 0 )";
                        printStream.println( "About to change the ce_table: " + update );
                        String db2Reorg = "CALL SYSPROC.ADMIN_CMD('REORG TABLE CE_table')";

                        s.executeUpdate( update );
                        printStream.println( "Completing the change the ce_table: " + db2Reorg );
                        s.executeUpdate( db2Reorg );
                    }


                    // The version bump comes last, so a failure anywhere above leaves the level
                    // below 7801 and the step is retried.
                    s.executeUpdate( "UPDATE NextID_table SET next_handle = 7801 WHERE class_name = 'db version'" );

                    printStream.println( "Upgrade: Completed step 7801" );
                } catch ( SQLException sqle ) {
                    throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }


            } catch ( SQLException d ) {
                printStream.println( "Upgrade: Failed step 7801 because of this exception: " +
                                d.getClass().getName() + " with this message: " + d.getMessage() );
                d.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed step 7801" , d );

            } catch ( Exception e ) {
                printStream.println( "Upgrade: Failed step 7801 because of this exception: " +
                                e.getClass().getName() + " with this message: " + e.getMessage() );
                e.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed step 7801" , e );
            } finally {
                if ( rs != null ) {
                    try {
                        rs.close();
                    } catch ( SQLException sqle ) {}
                }
                if ( s != null ) {
                    try {
                        s.close();
                    } catch ( SQLException sqle ) {}
                }
                if ( c != null ) {
                    try {
                        c.close();
                    } catch ( SQLException sqle ) {}
                }
            } // finally
        }



        /**
         * Brings the database to level 7802 by adding batchID VARCHAR(128) to cachedTempTableTable
         * if it is not already there. The comment in the log message says this column supports
         * restartable Edit Location index event processing.
         */
        private static void upgradeTo7802( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
            throws DatabaseException
        {
            if ( printStream == null ) {
                printStream = System.out;
            }
            if ( versionNumber >= 7802 ) {
                printStream.println( "Upgrade: This database already was at the '7802' level" );
                return;
            } else {
                printStream.println( "Upgrade: About to upgrade the database to the '7802' level on " + (new Date()).toString() );
            }

            printStream.println( "Upgrade: add database column to cachedTempTableTable to hold batchID, " +
                        "for restartable Edit Location index event processing" );
        
            Connection c = null;
            Statement s = null;

            JDBCPropertyBean b = null; ResultSet rs = null;
            try {
                c = db.getRealConnection();
                s = c.createStatement();

                b = (JDBCPropertyBean) db.getConfig( "123" );

                try {
                    try {
                        printStream.println( "Upgrade: looking for batchID column" );
                                String query = "SELECT batchID FROM cachedTempTableTable";
                        // As in step 7800, any exception from this probe is read as the column
                        // being absent, and the ALTER is then attempted.
                        s.executeQuery( query );
                        printStream.println( "Upgrade: found a batchID column" );
                    } catch ( Exception e ) {
                                
                        String update = "";
                        if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                            update = "ALTER TABLE cachedTempTableTable ADD batchID VARCHAR( 128 )";
                        } else if ( b.getProviderName().equals( "Oracle" ) ) {
                            update = "ALTER TABLE cachedTempTableTable ADD ( batchID VARCHAR( 128 ) )";
                        } else if ( b.getProviderName().equals( "postgresql" ) ||
                                        b.getProviderName().equals( "DB2" ) ||
                                        b.getProviderName().equals( "MySQL" ) ) {
                            update = "ALTER TABLE cachedTempTableTable ADD COLUMN batchID VARCHAR( 128 )";
                        }
                        printStream.println( "Upgrade: Updating cachedTempTableTable by running this: " + update );
                        s.executeUpdate( update );
                        printStream.println( "Upgrade: done running this query: " + update );
                    }

                    // This runs whether the column already existed or was just added, so reaching
                    // this line always moves the level to 7802.
                    s.executeUpdate( "UPDATE NextID_table SET next_handle = 7802 WHERE class_name = 'db version'" );

                    printStream.println( "Upgrade: Completed step 7802" );
                } catch ( SQLException sqle ) {
                    throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }


            } catch ( SQLException d ) {
                printStream.println( "Upgrade: Failed step 7802 because of this exception: " +
                                d.getClass().getName() + " with this message: " + d.getMessage() );
                d.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed step 7802" , d );

            } catch ( Exception e ) {
                printStream.println( "Upgrade: Failed step 7802 because of this exception: " +
                                e.getClass().getName() + " with this message: " + e.getMessage() );
                e.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed step 7802" , e );
            } finally {
                if ( rs != null ) {
                    try {
                        rs.close();
                    } catch ( SQLException sqle ) {}
                }
                if ( s != null ) {
                    try {
                        s.close();
                    } catch ( SQLException sqle ) {}
                }
                if ( c != null ) {
                    try {
                        c.close();
                    } catch ( SQLException sqle ) {}
                }
            } // finally
        } // 7802




} // class setupDatabase
