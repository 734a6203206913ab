package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Holds the database upgrade steps for the JDBC layer. The step shown moves a database to schema
 * version 7201.
 */
public class setupDatabase {

    /**
     * This method upgrades the specified, currently connected, database to schema 7201.
     * It rebuilds DSProp_table with a handle_id column, adds the CopyFinder properties
     * and their strings, and updates the stored access operation labels.
     * 
     * NOTE: The caller is responsible for closing all JDBC resources.  This method does nothing except 
     * use them.
     * 
     * @param db the JDBC implementation of the Database object
     * @param databaseType the type of database we're writing to
     * @param versionNumber the version number of the database we are upgrading from
     * @param printStream output goes here
     * @exception DatabaseException thrown if the database responded with an error or because some other 
     * problem was encountered
     */
    private static void upgradeTo7201( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream )
	throws DatabaseException
    {
        // make sure the output stream is OK
        if ( printStream == null )
        {
            // A null stream falls back to standard output, so every later println can run without
            // a null check.
            printStream = System.out;
        }

	// is the database already at this level?
	if ( versionNumber >= 7201 )
	{
	    printStream.println( "Upgrade: This database already was at the '7201' level" );
	    return;
	}

	// The start time is printed so that progress lines in the log can be tied to one attempt.
	printStream.println( "Upgrade: About to upgrade the database to the '7201' level on " +
                             new Date().toString() );
        printStream.println( "Upgrade: Add properties for CopyFinder feature" );
        printStream.println( "Upgrade: DSProp_table changes - handleID and propName" );

        printStream.println( "Upgrade: Prettifying some access op labels" );

        // These handles are never closed in this method. Closing them is left to the caller.
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        
        try
        {
            c = db.getRealConnection();
            s = c.createStatement();

            // The provider name and tablespace settings read from this bean decide which CREATE
            // TABLE text is built below.
            b = (JDBCPropertyBean) db.getConfig( "123" );

            // the table changes run outside of a transaction
            c.setAutoCommit( true );

            // make sure there is no old DSProp_table_temp left over from a failed, previous upgrade attempt 
            try
            {
                // Both drops share one try block. If the first DROP fails, for example because the
                // table does not exist, the second DROP is not attempted.
                s.executeUpdate( "DROP TABLE DSProp_table_temp" );
                s.executeUpdate( "DROP TABLE DSProp_to_be_dropped" );
            }
            catch ( SQLException sqle )
            {
                // A missing table raises SQLException here, so reaching this catch is the expected
                // case on a first run.
                printStream.println( "Upgrade: assured that old temp DSProp table was not left over from previous attempt" );
            }

            String createStatement = null;

            // get a 'create table' statement for the proper provider
            if ( b.getProviderName().equals( "Oracle" ) )
            {
                // is an alternate tablespace being used?
                if ( (b.getDataTablespace() != null) && 
                     (b.getDataTablespace().length() > 0) )
                {
                    // Oracle gets a TABLESPACE clause only when a non-empty data tablespace is
                    // configured. Its handle_id is INTEGER, while the other providers use BIGINT.
                    createStatement = "CREATE TABLE DSProp_table_temp(" +
                        " handle_class NUMERIC(6), handle_index INTEGER, handle_id INTEGER, " +
                        "isPrivate NUMERIC(1), user_handle_class NUMERIC(6), " +
                        "user_handle_index INTEGER, propName VARCHAR( 64 ), type NUMERIC(4), propdesc_ID NUMERIC(6), " +
                        "ordering INTEGER, intBoolVal INTEGER, textVal CLOB, floatVal FLOAT, " +
                        "dateVal DATE, stringVal VARCHAR( 4000 ) )" +
                        " TABLESPACE " + b.getDataTablespace();
                }
                else
                {
                    createStatement = "CREATE TABLE DSProp_table_temp( " +
                        "handle_class NUMERIC(6), handle_index INTEGER, handle_id INTEGER, " +
                        "isPrivate NUMERIC(1), user_handle_class NUMERIC(6), " +
                        "user_handle_index INTEGER, propName VARCHAR( 64 ), type NUMERIC(4), propdesc_ID NUMERIC(6), " +
                        "ordering INTEGER, intBoolVal INTEGER, textVal CLOB, floatVal FLOAT, " +
                        "dateVal DATE, stringVal VARCHAR( 4000 ) )";
                }
            }
            else if ( b.getProviderName().equals( "postgresql" ) )
            {                
                // PostgreSQL uses text and TIMESTAMP in place of CLOB and DATE. The other columns
                // match the other providers.
                createStatement =
                    "CREATE TABLE DSProp_table_temp( " +
                    "handle_class NUMERIC(6), handle_index INTEGER, handle_id BIGINT, " +
                    "isPrivate NUMERIC(1), user_handle_class NUMERIC(6), " +
                    "user_handle_index INTEGER, propName VARCHAR( 64 ), type NUMERIC(4), propdesc_ID NUMERIC(6), " +
                    "ordering INTEGER, intBoolVal INTEGER, textVal text, floatVal FLOAT, " +
                    "dateVal TIMESTAMP, stringVal VARCHAR( 4000 ) )";
            }
            else if ( b.getProviderName().equals( "DB2" ) )
            {                
                // is an alternate tablespace being used?
                String tablespace = "";
                String indexSpace = "";
                String largeTablespace = "";
                
                // Each tablespace clause is added only when its setting is non-null and non-empty.
                // An empty string adds nothing to the statement. For example, a data tablespace of
                // X with no index or long tablespace yields the suffix " IN X".
                if ( (b.getDataTablespace() != null) && 
                     (b.getDataTablespace().length() > 0) )
                {
                    tablespace = " IN " + b.getDataTablespace();
                }
                
                
                if ( (b.getIndexTablespace() != null) && 
                     (b.getIndexTablespace().length() > 0) )
                {
                    indexSpace = " INDEX IN " + b.getIndexTablespace();
                }                
                
                if ( (b.getLargeTablespace() != null) && 
                     (b.getLargeTablespace().length() > 0) )
                {
                    largeTablespace = " LONG IN " + b.getLargeTablespace();
                }                                
                    
                createStatement =
                    "CREATE TABLE DSProp_table_temp( " +
                    "handle_class NUMERIC(6), handle_index INTEGER, handle_id BIGINT, " +
                    "isPrivate NUMERIC(1), user_handle_class NUMERIC(6), " +
                    "user_handle_index INTEGER, propName VARCHAR( 64 ), type NUMERIC(4), propdesc_ID NUMERIC(6), " +
                    "ordering INTEGER, intBoolVal INTEGER, textVal CLOB, floatVal FLOAT, " +
                    "dateVal TIMESTAMP, stringVal VARCHAR( 4000 ) )"
                    + tablespace
                    + indexSpace
                    + largeTablespace;
            }
            else if ( ( b.getProviderName().equals( "SQLServer" ) ) ||
                      ( b.getProviderName().equals( "MSDE" ) ) )
            {
                // SQL Server and MSDE share one definition, using NVARCHAR, ntext and DATETIME.
                createStatement =
                    "CREATE TABLE DSProp_table_temp( " +
                    "handle_class NUMERIC(6), handle_index INTEGER, handle_id BIGINT, " +
                    "isPrivate NUMERIC(1), user_handle_class NUMERIC(6), " +
                    "user_handle_index INTEGER, propName NVARCHAR( 64 ), type NUMERIC(4), propdesc_ID NUMERIC(6), " +
                    "ordering INTEGER, intBoolVal INTEGER, textVal ntext, floatVal FLOAT, " +
                    "dateVal DATETIME, stringVal NVARCHAR( 4000 ) )";
            }
            else
            {
                // An unknown provider stops the upgrade after the leftover tables were dropped but
                // before any new table is created. DSProp_table is untouched.
                throw new DatabaseException( 1510, 
                                             "Upgrade: Unrecognized provider: " + b.getProviderName() );
            }

            // The full statement is printed so that a failed CREATE can be rerun by hand exactly
            // as issued.
            printStream.println( "Upgrade: creating a temporary DSProp table: " + createStatement );

            try
            {
                // A failure here leaves DSProp_table unchanged. Only the temp table may partly
                // exist.
                s.executeUpdate( createStatement );
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to create the temporary DSProp table using this command: " +
                                     createStatement );
                sqle.printStackTrace();

                // Every failure in this step reports code 1510 and carries the driver exception's
                // class and message.
                throw new DatabaseException( 1510, 
                                             "Upgrade: Failed to create the temporary DSProp table because " +
                                             "of this exception: " + sqle.getClass().getName() + " with this " +
                                             "message: " + sqle.getMessage() );
            }

            // handle_id is left out of both column lists, so every copied row gets that column's
            // default value. The remaining names must stay in the same order on both sides,
            // because INSERT ... SELECT matches columns by position, not by name.
            String copyDataStatement =
                "INSERT INTO DSProp_table_temp( handle_class,handle_index,isPrivate,user_handle_class," +
                "user_handle_index,propName,type,propdesc_ID,ordering,intBoolVal,textVal,floatVal,dateVal," +
                "stringVal ) SELECT handle_class,handle_index,isPrivate,user_handle_class,user_handle_index," +
                "propName,type,propdesc_ID,ordering,intBoolVal,textVal,floatVal,dateVal,stringVal FROM " +
                "DSProp_table";

            printStream.println( "Upgrade: populating the temporary DSProp table: " + copyDataStatement );

            try
            {
                // If the copy fails, DSProp_table is still the live table, and the next attempt
                // starts by dropping the temp table.
                s.executeUpdate( copyDataStatement );
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to copy to the temporary DSProp table using this command: " +
                                     copyDataStatement );
                sqle.printStackTrace();

                throw new DatabaseException( 1510, 
                                             "Upgrade: Failed to create the temporary DSProp table because " +
                                             "of this exception: " + sqle.getClass().getName() + " with this " +
                                             "message: " + sqle.getMessage() );
            }

            // OK, we did that round, now let's rename DSProp_table and get this new one in there
            printStream.println( "Upgrade: Successfully populated the temporary DSProp table." );

            // rename the old DSProp_table, out of the way
            try
            {
                // The old table is renamed out of the way before the new one takes its name.
                // Between the two renames, no table is named DSProp_table.
                renameDatabase( s, "DSProp_table", "DSProp_table_to_be_dropped", printStream, b.getProviderName() );                
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to rename DSProp_table to DSProp_table_to_be_dropped.  " +
                                     "Leaving them both in place" );
                sqle.printStackTrace();

                throw new DatabaseException( 1510, 
                                             "Upgrade: Failed to rename DSProp_table to " +
                                             "DSProp_table_to_be_dropped because " +
                                             "of this exception: " + sqle.getClass().getName() + " with this " +
                                             "message: " + sqle.getMessage() );
            }

            
            
            // rename the temp, new DSProp_table
            try
            {
                // If this rename fails, the original data stays under DSProp_table_to_be_dropped
                // and the copy stays under DSProp_table_temp. Nothing is dropped on this path.
                renameDatabase( s, "DSProp_table_temp", "DSProp_table", printStream, b.getProviderName() );                
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to rename the new DSProp_table_temp to " +
                                     "DSProp_table." +
                                     "  Leaving them both in place.  The table named " +
                                     "DSProp_table_to_be_dropped is your good " +
                                     "DSProp table" );
                sqle.printStackTrace();

                throw new DatabaseException( 1510, 
                                             "Upgrade: Failed to rename DSProp_table_temp to " +
                                             "DSProp_table because of this exception: " + sqle.getClass().getName() + " with this " +
                                             "message: " + sqle.getMessage() );
            }            

            printStream.println( "Upgrade: Successfully named the new DSProp_table table to 'DSProp_table'.  " +
                                 "Dropping DSProp_table_to_be_dropped" );
            
            // drop the old DSProp_table
            try
            { 
                // At this point the rebuilt table is already live under DSProp_table. A failure
                // here still aborts the step before the version is stamped. The next run then
                // repeats the whole rebuild, starting from the new DSProp_table.
                s.executeUpdate( "DROP TABLE DSProp_table_to_be_dropped" );                
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to drop table DSProp_table_to_be_dropped.  " +
                                     "It is not needed anymore" );
                sqle.printStackTrace();

                throw new DatabaseException( 1510, 
                                             "Upgrade: Failed to drop table DSProp_table_to_be_dropped because " +
                                             "of this exception: " + sqle.getClass().getName() + " with this " +
                                             "message: " + sqle.getMessage() );
            }            
                        
            // add the CopyFinder properties and the new labels in one transaction
            try
            {
                // Autocommit was on for all the table work above, so each of those DDL steps is
                // already permanent. The rollback below covers only the inserts and updates from
                // this point on.
                c.setAutoCommit( false );               

                // Propdesc_table is inserted into without a column list, so these values must
                // match the table's column order and count exactly.
                s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'cfSpecialWords', " +
                                 "    11, 'Document', " +
                                 "    1, 0, 0, 0, " +
                                 "1, 0, 0, 0, " +
                                 "0, 1, 1, 0, " +
                                 "  '', '', '', '', 0,0,0,0,'' )" );               
                s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'cfCopyID', " +
                                 "          11, 'Document', " +
                                 "    1, 0, 0, 0, " +
                                 "1, 0, 0, 0, " +
                                 "0, 1, 1, 0, " +
                                 "  '', '', '', '', 0,0,0,0,'' )" );

                // SQL Server and MSDE need Unicode string literals
                if ( b.getProviderName().equals( "SQLServer" ) ||
                     b.getProviderName().equals( "MSDE" ) )
                {  
                    // SQL Server and MSDE get N'...' literals so the text is stored as Unicode in
                    // the NVARCHAR and ntext style columns. The other providers use plain literals
                    // with the same text.
                    s.executeUpdate( "INSERT INTO StringTable VALUES " +
                                     "( 'en', 'property name', 'Document', 'Document.cfSpecialWords', N'CopyFinder Special " +
                                     "Words' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES " +
                                     "( 'en', 'property help', 'Document', 'Document.cfSpecialWords', " +
                                     "N'Words used by the CopyFinder application duplicate detection.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES " +
                                     "( 'en', 'property name', 'Document', 'Document.cfCopyID', N'CopyFinder Copy ID' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES " +
                                     "( 'en', 'property help', 'Document', 'Document.cfCopyID', " +
                                     "N'Unique ID used by the CopyFinder application.' )" );
                                        
                    // Each UPDATE touches only rows matching the locale 'en', the type 'accessOp
                    // label', the class '__OpLabels' and the given key. A key with no matching row
                    // updates zero rows, and that is not treated as an error.
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Property Changed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '1'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Collection Content Viewed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '2'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Owner Changed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '3'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Object Deleted' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '6'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Object Expunged' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '7'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Document Locked' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '8'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Document Version Added' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '9'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Object Created' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '10'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Object Added to Container' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '11'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Object Removed from Container' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '12'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Permissions Changed by Modify' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '14'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Permissions Changed by Replace' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '15'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Permissions Changed by Link Change' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '16'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Permissions Changed by Change Owner' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '17'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Permissions Changed by Merge User' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '18'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Permissions Changed by Declare Record' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '19'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Permissions Changed by Undeclare Record' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '20'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'WikiPage History Added' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '21'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Object Published' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '22'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Document Exported' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '23'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Member Added to Group' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '24'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Member Removed from Group' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '25'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'History Tracking Option Changed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '26'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Container Had Object Added' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '27'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Container Had Object Removed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '28'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Email Sent' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '501'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Workflow Started' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '502'" );
                }
                else
                {
                    // These inserts must carry the same keys and English text as the Unicode
                    // branch above, so that every provider ends with the same strings.
                    s.executeUpdate( "INSERT INTO StringTable VALUES " +
                                     "( 'en', 'property name', 'Document', 'Document.cfSpecialWords', 'CopyFinder Special Words' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES " +
                                     "( 'en', 'property help', 'Document', 'Document.cfSpecialWords', " +
                                     "'Words used by the CopyFinder application duplicate detection.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES " +
                                     "( 'en', 'property name', 'Document', 'Document.cfCopyID', 'CopyFinder Copy ID' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES " +
                                     "( 'en', 'property help', 'Document', 'Document.cfCopyID', " +
                                     "'Unique ID used by the CopyFinder application.' )" );

                    // The keys updated here must stay the same set as in the Unicode branch, for
                    // example '1' through '28' with gaps, plus '501' and '502'.
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Property Changed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '1'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Collection Content Viewed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '2'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Owner Changed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '3'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Object Deleted' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '6'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Object Expunged' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '7'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Document Locked' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '8'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Document Version Added' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '9'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Object Created' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '10'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Object Added to Container' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '11'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Object Removed from Container' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '12'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Permissions Changed by Modify' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '14'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Permissions Changed by Replace' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '15'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Permissions Changed by Link Change' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '16'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Permissions Changed by Change Owner' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '17'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Permissions Changed by Merge User' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '18'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Permissions Changed by Declare Record' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '19'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Permissions Changed by Undeclare Record' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '20'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'WikiPage History Added' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '21'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Object Published' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '22'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Document Exported' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '23'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Member Added to Group' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '24'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Member Removed from Group' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '25'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'History Tracking Option Changed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '26'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Container Had Object Added' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '27'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Container Had Object Removed' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '28'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Email Sent' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '501'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Workflow Started' " +
                                     "WHERE locale = 'en' AND stringType = 'accessOp label' AND " +
                                     "applicableClass = '__OpLabels' AND stringKey = '502'" );
                }

                // The version stamp is the last statement in the transaction. It commits only
                // together with the property rows and the strings, and a rollback leaves the
                // stored version below 7201.
                s.executeUpdate( "UPDATE NextID_table SET next_handle = 7201 WHERE class_name = 'db version'" );

                // now move this step into production
                c.commit();
                // Autocommit is turned back on only after a successful commit. On failure, the
                // connection is left with autocommit off.
                c.setAutoCommit( true );
            }
            catch ( Exception ex )
            {
                // if anything has gone wrong at all, roll back
                try
                {
                    // A failure during rollback is ignored so that the exception that caused the
                    // rollback is the one passed on.
                    c.rollback();
                }
                catch ( SQLException xxx )
                {
                    // do nothing
                }

                // pass along the exception
                throw ex;
            }

	    // Reached only after the transaction commits, so this line means the version is now 7201.
	    printStream.println( "Upgrade: Completed step 7201" );
	}
        
        catch ( SQLException d )
        {
	    printStream.println( "Upgrade: Failed step 7201 because of this exception: " + 
                                 d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            // SQL errors that get past the inner handlers are wrapped with code 1510 and the
            // original exception as the cause.
            throw new DatabaseException(1510, "Upgrade: Failed step 7201", d);
        }
        catch ( Exception e )
        {
	    printStream.println( "Upgrade: Failed step 7201 because of this exception: " + 
                                 e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            // Any other exception, including a rethrown one, is also reported as code 1510 with
            // its cause attached.
            throw new DatabaseException(1510, "Upgrade: Failed step 7201", e);
        }
    }
    
}
