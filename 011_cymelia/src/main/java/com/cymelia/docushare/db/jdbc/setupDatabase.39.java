package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/*
 * Schema upgrade steps for database versions 7202, 7300 and 7301, which add
 * CopyFinder properties, the ingester recovery table and the repository ID column.
 */
public class setupDatabase 
    {

    private static void upgradeTo7202( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException
	{
		// Each upgrade step is guarded by its own target version, so steps run in ascending order
		// and any step can be run again on a database already at or past its level. Doing so only
		// prints a message.
		final int newVersion = 7202;
        // A null stream falls back to standard output, so callers may pass null and still get the
        // progress and failure messages.
        if ( printStream == null ) printStream = System.out;

		if ( versionNumber >= newVersion )
			{
			printStream.println( "Upgrade: This database already was at the '" + newVersion + "' level" );
			return;
			}

		printStream.println( "Upgrade: About to upgrade the database to the '" + newVersion + "' level on " + (new Date()).toString() );
        printStream.println( "Upgrade: Change definition of properties for CopyFinder feature" );
        printStream.println( "Upgrade: Populate DSProp_table handle id" );
		printStream.println( "Upgrade: Add an access op and twiddle access op labels and help some more" );

		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
			{
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig( "123" );

			// Autocommit is off so the property deletes, the per-class inserts, the data
			// conversion and the version bump commit together. If any statement fails, nothing is
			// committed and the version stays below 7202, so the step runs again next time.
			c.setAutoCommit( false );

            // The old descriptors and their labels are deleted before new ones are inserted for
            // each class. This keeps the inserts below from creating duplicate rows when the step
            // is retried after a failure.
            s.executeUpdate( "DELETE FROM Propdesc_table WHERE name IN ( 'cfSpecialWords', 'cfCopyID' )" );
            s.executeUpdate( "DELETE FROM StringTable WHERE stringKey IN ( 'Document.cfSpecialWords', 'Document.cfCopyID' )" );

            // The class ID mapper is set up before the clone map is read, because both use the
            // same statement and provider name and the loop below depends on the map's result.
            setupClassIDMapper( s, b.getProviderName() );

            Map cloneMap = getCloneMap( s, b.getProviderName() );

            // Every class listed under "Document" in the clone map gets its own copy of the two
            // properties and their labels. If "Document" has no entry, the cast value is null and
            // the step fails with an exception, which rolls back the work.
            ArrayList documentClasses = (ArrayList)cloneMap.get( "Document" );
            for ( int i = 0; i < documentClasses.size(); i++ )
                {
                String className = (String)documentClasses.get( i );

                // Class names are joined straight into the SQL text, so a name containing a quote
                // would break the statement. The 2000 and 256 values are the two properties' size
                // settings in the column order of this positional insert; if the table's columns
                // change, these values must be kept in the same order.
                s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'cfSpecialWords',     10, '" + className + "',     1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 2000,'', '', '', '', 0,0,0,0,'' )" );
                s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'cfCopyID',           10, '" + className + "',     1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 256, '', '', '', '', 0,0,0,0,'' )" );

                // SQL Server and MSDE receive the N'' prefix so the label text is stored as
                // Unicode. Every other provider gets plain string literals carrying the same text.
                if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) )
                    {
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".cfSpecialWords', N'CopyFinder Special Words' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".cfSpecialWords', N'Words used by the CopyFinder application duplicate detection.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".cfCopyID', N'CopyFinder Copy ID' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".cfCopyID', N'Unique ID used by the CopyFinder application.' )" );
                    }
                else
                    {
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".cfSpecialWords', 'CopyFinder Special Words' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".cfSpecialWords', 'Words used by the CopyFinder application duplicate detection.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".cfCopyID', 'CopyFinder Copy ID' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".cfCopyID', 'Unique ID used by the CopyFinder application.' )" );
                    }

                printStream.println( "Upgrade: Updated " + className );
                } // end for each class

            // Existing property values move from textVal to stringVal and are retyped to 10, which
            // matches the type given to the new descriptors above. Moving the value and setting
            // textVal to null happen in one UPDATE, so the old value is copied before it is
            // cleared.
            s.executeUpdate( "UPDATE DSProp_table SET type = 10, stringVal = textVal, textVal = null WHERE propName = 'cfSpecialWords'" );
            s.executeUpdate( "UPDATE DSProp_table SET type = 10, stringVal = textVal, textVal = null WHERE propName = 'cfCopyID'" );

            // handle_id is built as handle_index times 10000 plus handle_class. For example, index
            // 42 and class 7 give 420007. This only stays unique while handle_class is below
            // 10000. Oracle casts to integer and the other providers cast to bigint, so a large
            // index does not overflow a 32-bit product.
            if ( b.getProviderName().equals( "Oracle" ) )   s.executeUpdate( "UPDATE DSProp_table SET handle_id = ( handle_index * cast(10000 as integer)) + handle_class" );
            else                                            s.executeUpdate( "UPDATE DSProp_table SET handle_id = ( handle_index * cast(10000 as bigint)) + handle_class" );

            if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) )
                {
                // Op 503 is inserted and then updated with the same text just below. The insert
                // creates the row on a fresh database, and the update leaves matching text if the
                // row was already there. The UPDATEs on keys 0, 11, 12, 27 and 28 only reword
                // labels that already exist and change no rows if those rows are missing.
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '503', N'Content Rule Triggered' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '503', N'The tracking operation performed when when a content rule is triggered.' )" );

                s.executeUpdate( "UPDATE StringTable SET stringValue = N'Content Accessed' WHERE locale = 'en' AND stringType = 'accessOp label' AND applicableClass = '__OpLabels' AND stringKey = '0'" );

                s.executeUpdate( "UPDATE StringTable SET stringValue = N'The tracking operation performed when an object is added to a container, for example a Document which was added to a Collection during a copy or move.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '11'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = N'The tracking operation performed when an object is removed from a container, for example a Document which was removed from a Collection as part of a move.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '12'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = N'The tracking operation performed when a container has an object added, such as a Collection having a Document added to it.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '27'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = N'The tracking operation performed when a container has an object removed, such as a Collection having a Document removed from it.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '28'" );

                s.executeUpdate( "UPDATE StringTable SET stringValue = N'Content Rule Triggered' WHERE locale = 'en' AND stringType = 'accessOp label' AND applicableClass = '__OpLabels' AND stringKey = '503'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = N'The tracking operation performed when when a content rule is triggered.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '503'" );
                }
            else
                {
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '503', 'Content Rule Triggered' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '503', 'The tracking operation performed when when a content rule is triggered.' )" );

                s.executeUpdate( "UPDATE StringTable SET stringValue = 'Content Accessed' WHERE locale = 'en' AND stringType = 'accessOp label' AND applicableClass = '__OpLabels' AND stringKey = '0'" );

                s.executeUpdate( "UPDATE StringTable SET stringValue = 'The tracking operation performed when an object is added to a container, for example a Document which was added to a Collection during a copy or move.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '11'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = 'The tracking operation performed when an object is removed from a container, for example a Document which was removed from a Collection as part of a move.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '12'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = 'The tracking operation performed when a container has an object added, such as a Collection having a Document added to it.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '27'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = 'The tracking operation performed when a container has an object removed, such as a Collection having a Document removed from it.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '28'" );

                s.executeUpdate( "UPDATE StringTable SET stringValue = 'Content Rule Triggered' WHERE locale = 'en' AND stringType = 'accessOp label' AND applicableClass = '__OpLabels' AND stringKey = '503'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = 'The tracking operation performed when when a content rule is triggered.' WHERE locale = 'en' AND stringType = 'accessOp help' AND applicableClass = '__OpLabels' AND stringKey = '503'" );
                }

            // The stored version is raised inside the same transaction as the schema and data
            // changes, so it can only read 7202 if all of them were committed.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = " + newVersion + " WHERE class_name = 'db version'" );

            // Autocommit is turned back on after the commit, so later steps that share this
            // connection start in the mode they expect.
            c.commit();
            c.setAutoCommit( true );

            printStream.println( "Upgrade: Completed step " + newVersion );
			} // end try
		catch ( SQLException d )
			{
			// Every failure is logged, printed with its stack trace and rethrown as
			// DatabaseException 1510, so the caller stops the upgrade chain at this step.
			printStream.println( "Upgrade: Failed step " + newVersion + " because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step " + newVersion, d );
			}
        catch ( Exception e )
            {
            printStream.println( "Upgrade: Failed step " + newVersion + " because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + newVersion, e );
            }
		}



    private static void upgradeTo7300( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException
	{
		final int newVersion = 7300;
        if ( printStream == null ) printStream = System.out;

		if ( versionNumber >= newVersion )
			{
			printStream.println( "Upgrade: This database already was at the '" + newVersion + "' level" );
			return;
			}

		printStream.println( "Upgrade: About to upgrade the database to the '" + newVersion + "' level on " + (new Date()).toString() );
        printStream.println( "Upgrade: Putting in the ingester recovery table" );

		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
			{
			// This step does not turn autocommit off. Whether the CREATE TABLE and the version
			// update are committed separately depends on the state the connection is in when it
			// arrives here.
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig( "123" );
            String createStatement = null;

			// Only the Oracle and DB2 branches honour the configured tablespaces. The postgresql,
			// SQLServer and MSDE branches create the table in the default location.
			if ( b.getProviderName().equals( "Oracle" ) )
                {
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                    createStatement = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ) ) TABLESPACE " + b.getDataTablespace();
                else
                    createStatement = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ) )";
                }
			else if ( b.getProviderName().equals( "postgresql" ) )
                {
                createStatement = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ) )";
                }
			else if ( b.getProviderName().equals( "DB2" ) )
                {
                String tablespace = "";
                String indexSpace = "";
                String largeTablespace = "";

                // Each DB2 clause is added only when its setting is neither null nor empty, so an
                // unset tablespace falls back to the database default instead of producing a bare
                // "IN".
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )       tablespace = " IN " + b.getDataTablespace();
                if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )            indexSpace = " INDEX IN " + b.getIndexTablespace();
                if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )            largeTablespace = " LONG IN " + b.getLargeTablespace();

                createStatement = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ) )" + tablespace + indexSpace + largeTablespace;
                }
			else if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) )
                {
                createStatement = "CREATE TABLE Ingester_Recovery( name VARCHAR( 1024 ), batchID VARCHAR( 1024 ), uniqueID VARCHAR( 1024 ) )";
                }
			else throw new DatabaseException( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );

            s.executeUpdate( createStatement );

            s.executeUpdate( "UPDATE NextID_table SET next_handle = " + newVersion + " WHERE class_name = 'db version'" );

            c.commit();
            c.setAutoCommit( true );

            c.commit();
            c.setAutoCommit( true );

            printStream.println( "Upgrade: Completed step " + newVersion );
			} // end try
		catch ( SQLException d )
			{
			printStream.println( "Upgrade: Failed step " + newVersion + " because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step " + newVersion, d );
			}
        catch ( Exception e )
            {
            printStream.println( "Upgrade: Failed step " + newVersion + " because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + newVersion, e );
            }
		}


    private static void upgradeTo7301( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws DatabaseException
	{
		final int newVersion = 7301;
        if ( printStream == null ) printStream = System.out;

		if ( versionNumber >= newVersion )
			{
			printStream.println( "Upgrade: This database already was at the '" + newVersion + "' level" );
			return;
			}

        // The PostgreSQL index cleanup runs before the CE table is rebuilt. It receives the old
        // version number, so it runs only when this step is actually going to be applied.
        dropAllKnownIndexesForPG(db, printStream, versionNumber);

		printStream.println( "Upgrade: About to upgrade the database to the '" + newVersion + "' level on " + (new Date()).toString() );
        printStream.println( "Upgrade: Adding repoID column to the CE_table" );

		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
			{
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig( "123" );

            // remove tables left over from an earlier attempt at this step
            c.setAutoCommit( true );
            // Both drops share one try block. If CE_table_temp does not exist, the first drop
            // throws and the second drop is never attempted, so a leftover CE_table_to_be_dropped
            // survives, and the rename below can then fail.
            try    {
                   s.executeUpdate( "DROP TABLE CE_table_temp" );
                   s.executeUpdate( "DROP TABLE CE_table_to_be_dropped" );
                   }
            catch ( SQLException sqle ) { printStream.println( "Upgrade: assured that old temp CE table was not left over from previous attempt" ); }

            StringBuilder createStatement = new StringBuilder();

			if ( b.getProviderName().equals( "Oracle" ) )
                {
                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                    {createStatement.append( "CREATE TABLE CE_table_temp ( ce_key INTEGER, ce_order INTEGER, originalName VARCHAR( 512 ), contentRepoHandle VARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) ) TABLESPACE " + b.getDataTablespace() );}
                else
                    {createStatement.append( "CREATE TABLE CE_table_temp ( ce_key INTEGER, ce_order INTEGER, originalName VARCHAR( 512 ), contentRepoHandle VARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" );}
                }
			else if ( b.getProviderName().equals( "postgresql" ) )
                {createStatement.append( "CREATE TABLE CE_table_temp ( ce_key INTEGER, ce_order INTEGER, originalName VARCHAR( 512 ), contentRepoHandle VARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" );}
			else if ( b.getProviderName().equals( "DB2" ) )
                {
                String tablespace = "";
                String indexSpace = "";
                String largeTablespace = "";

                if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )       tablespace = " IN " + b.getDataTablespace();
                if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )            indexSpace = " INDEX IN " + b.getIndexTablespace();
                if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )            largeTablespace = " LONG IN " + b.getLargeTablespace();

                // DB2 requires the primary key columns to be declared NOT NULL. The other
                // providers' statements omit NOT NULL here.
                createStatement.append( "CREATE TABLE CE_table_temp ( ce_key INTEGER NOT NULL, ce_order INTEGER NOT NULL, originalName VARCHAR( 512 ), contentRepoHandle VARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, Constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" + tablespace + indexSpace + largeTablespace );
                }
			else if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) )
                {createStatement.append( "CREATE TABLE CE_table_temp ( ce_key INTEGER,  ce_order INTEGER, originalName NVARCHAR( 512 ), contentRepoHandle NVARCHAR( 128 ), bucketID VARCHAR( 128 ), content_size INTEGER, repoID INTEGER, constraint CE_table2_PK PRIMARY KEY ( ce_key, ce_order ) )" );}
			else throw new DatabaseException( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );

            printStream.println( "Upgrade: creating a temporary CE table: " + createStatement.toString() );
            try {
                 s.executeUpdate( createStatement.toString() );
                 }
            catch ( SQLException sqle )
                 {printStream.println( "Upgrade: Failed to create the temporary CE table using this command: " + createStatement.toString() );
                  sqle.printStackTrace();
                  throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary CE table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ); }

            // The new table is filled by copying every existing row, with repoID set to 0. After
            // the swap, rows that existed before this step therefore all carry repo ID 0.
            String insertClause = "INSERT INTO CE_table_temp( ce_key, ce_order, originalName, contentRepoHandle, bucketID, content_size, repoID ) SELECT ce_key, ce_order, originalName, contentRepoHandle, bucketID, content_size, 0 FROM CE_table";
            printStream.println( "Upgrade: successfully created the temporary CE table.  Populating it: " + insertClause );
            try {
                 s.executeUpdate( insertClause );
                 }
            catch ( SQLException sqle )
                 {printStream.println( "Upgrade: Failed to populate the temporary CE table using this command: " + insertClause );
                  sqle.printStackTrace();
                  throw new DatabaseException( 1510, "Upgrade: Failed to populate the temporary CE table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ); }

            printStream.println( "Upgrade: Successfully populated the temporary CE table.  Renaming" );

            // rename CE to something else first
            try {
                // The order matters. The old table is renamed first, the copy takes the name
                // CE_table second, and the old table is dropped last. At each point of failure one
                // complete copy of the data still exists, and the messages below name which table
                // holds it.
                renameDatabase( s, "CE_table", "CE_table_to_be_dropped", printStream, b.getProviderName() );
                }
            catch( SQLException sqle )
                {
                printStream.println( "Upgrade: Failed to rename CE_table to CE_table_to_be_dropped.  Leaving them both in place" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename CE_table to something else, then rename CE_table_temp to CE_table, then drop the something else table." );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to rename CE_table to CE_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ); 
               }

            // rename CE_table_temp to CE_table
            try {
                renameDatabase( s, "CE_table_temp", "CE_table", printStream, b.getProviderName() );
                }
            catch( SQLException sqle )
                {
                printStream.println( "Upgrade: Failed to rename the new CE_table_temp to CE_table.  Leaving them both in place.  The table named CE_table_temp is your good CE table" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename CE_table_temp to CE_table, then drop CE_table_to_be_dropped." );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to rename CE_table_temp to CE_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() ); 
                }

            // drop CE_table_to_be_dropped
            try {
                // By the time this drop runs, the swap has already succeeded. Even so, a failure
                // here still throws, and the version below is never raised.
                s.executeUpdate( "DROP TABLE CE_table_to_be_dropped" );
                }
            catch( SQLException sqle )
                {
                printStream.println( "Upgrade: Failed to drop table CE_table_to_be_dropped.  It is not needed anymore" );
                sqle.printStackTrace();
                throw new DatabaseException( 1510, "Upgrade: Failed to drop table CE_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
               }

            // The version is raised only after the rename and drop have succeeded. Any earlier
            // failure leaves the version below 7301, so a retry starts again with the
            // leftover-table cleanup.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = " + newVersion + " WHERE class_name = 'db version'" );

            printStream.println( "Upgrade: Completed step " + newVersion );
			} // end try
		catch ( Exception d )
			{
			printStream.println( "Upgrade: Failed step " + newVersion + " because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();
			throw new DatabaseException( 1510, "Upgrade: Failed step " + newVersion, d );
			}
		}

    }
