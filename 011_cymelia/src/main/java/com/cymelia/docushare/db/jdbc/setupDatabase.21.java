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

/**
 * Support class for setting up and upgrading the JDBC database tables.
 */
public class setupDatabase
{
    /**
     * upgradeTo5049 - clean-up and rearrange some old stuff.
     *
     * @param db  database to upgrade
     * @param targetFlag  unused; the target database type
     * @param curVersion  current DB version
     * @param stream  stream to report to
     * @exception DatabaseException if the upgrade fails
     */
    static private void upgradeTo5049( DatabaseJDBC db, int targetFlag, int curVersion, PrintStream stream )
        throws DatabaseException
    {
        // A null stream falls back to System.out, so every progress message below has somewhere to
        // go.
        if ( stream == null ) stream = System.out;
        // Each step is idempotent by version. A database already at or past this level is left
        // untouched and reported as such.
        if ( curVersion >= 5049 ) {
            stream.println( "Upgrade: This database already was at the \'5049\' level" );
            return;
        } else {
            stream.println( "Upgrade: About to upgrade the database to the \'5049\' level on " + (new Date()).toString() );
        }
            stream.println( "Upgrade: nulling out any leftover old-null-date constant.");
            stream.println( "Upgrade: making passwordExpiration not visible and not searchable.");
            stream.println( "Upgrade: shortening verbose labels on RM role properties.");
        Connection c  = null;
        Statement  s  = null;
        JDBCPropertyBean b = null;
        ResultSet  rs = null;
        try {
            c  = db.getRealConnection();
            s  = c.createStatement();
            b  = (JDBCPropertyBean) db.getConfig( "123" );

            // Set autocommit off for this transaction so that if anything fails
            // the whole upgrade can be rolled back.
            c.setAutoCommit( false );

            // Selects the physical column name of every property whose descriptor has type 4.
            // Those are the date columns in DSObject_table that may hold the old constant. No rows
            // means the reset loop below does nothing.
            String getDateColumnNames = "SELECT PropColumnMap.columnName FROM PropColumnMap, Propdesc_table"+
                " WHERE PropColumnMap.propDescName = Propdesc_table.name"+
                "   AND Propdesc_table.type = 4 ";

            // date literals for the old year-3000 null-date constant
            ArrayList dateColumnNames = new ArrayList();
            Calendar cal = Calendar.getInstance();
            // Calendar.set leaves the millisecond field at its value from getInstance(), so this
            // instant is Jan 1 3000 00:00:00 plus the current milliseconds, in the JVM's default
            // time zone. The range test below still catches the old constant as long as the stored
            // value falls inside the three-day window.
            cal.set( 3000, 0, 1, 0, 0, 0 );
            // The literal is formatted for the provider named in the config, so it must be built
            // after the config bean is fetched and used only with that same provider's SQL.
            String Y3K = Utils.prepDateValue( cal.getTime(), b.getProviderName() );
            // The window is [Jan 1 3000, Jan 4 3000): any value from 0:00 on the first up to, but
            // not including, the fourth counts as the old null date. The width absorbs time-zone
            // and rounding shifts in how the constant was stored.
            cal.set( 3000, 0, 4, 0, 0, 0 );             // upper bound of the range treated as the old null date
            String Y3KJan4 = Utils.prepDateValue( cal.getTime(), b.getProviderName() );

            // The date clean-up sits in its own try block so that a failure here is only reported
            // as a warning. The later steps still run and can still commit, so the date columns
            // may stay unchanged while the version still moves to 5049.
            try {
                rs = s.executeQuery( getDateColumnNames );
                while (rs.next()) {
                    String dateColumnName = rs.getString( "columnName" );
                    dateColumnNames.add( dateColumnName );
                }
                // The result set is closed and nulled before more statements run on the same
                // Statement. Running a new statement closes the open result set anyway, and the
                // null keeps the finally block from closing it a second time.
                rs.close();  rs = null;

                // Use month/day/year order for the date literals
                if ( b.getProviderName().equals( "postgresql" ) ) {
                    // The date literals built above are assumed to be in month/day/year order.
                    // This session setting makes PostgreSQL read them that way. Oracle gets no
                    // statement, and every other provider gets the SQL Server style SET
                    // DATEFORMAT.
                    s.executeUpdate( "SET DateStyle TO 'US'" );

                } else if ( !b.getProviderName().equals( "Oracle" ) ) {
                    // This branch is taken by any provider that is neither postgresql nor Oracle,
                    // DB2 included, so the statement has to be accepted by whatever database is
                    // configured there.
                    s.executeUpdate( "SET DATEFORMAT mdy" );
                }

                // reset the columns
                for ( int i = 0; i < dateColumnNames.size(); ++i ) {
                    String columnName = (String)dateColumnNames.get(i);
                    // turn the null Y3K constants in these columns into SQL NULLs
                    StringBuilder query = new StringBuilder();
                    query.append( "UPDATE DSObject_table SET " );
                    query.append( columnName );
                    query.append( " = null WHERE " );
                    query.append( columnName );
                    // The column name comes straight from PropColumnMap and is pasted into the SQL
                    // unquoted. It has to be a valid identifier in DSObject_table.
                    query.append( " >= " + Y3K );
                    query.append( " AND " + columnName + " < " + Y3KJan4 );
                    s.executeUpdate( query.toString() );
                }
            } catch (Exception e5) {
                stream.println( "Upgrader: Warning: Failed to upgrade the date fields " );
                stream.println( "Upgrader: reason for failure was this exception: " +e5.getClass().getName() +
                                " with this message: " + e5.getMessage() );
            }

            // Hide the passwordExpiration field
            try {
                // These updates share one catch with the label changes. If any of them throws
                // SQLException, the transaction is rolled back and autocommit is restored before
                // the DatabaseException is thrown.
                s.executeUpdate( "UPDATE propDesc_table SET visible = 0, searchable = 0 WHERE name = 'passwordExpiration'" );
                // String changes
                if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                    // The SQLServer and MSDE branches use N'...' literals so the values are sent
                    // as Unicode strings. The other providers use plain literals with the same
                    // text.
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'RM Contributor' WHERE stringType = 'property name' AND stringKey = 'User.isRMContributorEnabled'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'RM Coordinator' WHERE stringType = 'property name' AND stringKey = 'User.isRMCoordinatorEnabled'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'RM Administrator' WHERE stringType = 'property name' AND stringKey = 'User.isRMAdminEnabled'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'Contributor Declare' WHERE stringType = 'property name' AND stringKey = 'User.canDeclareIfContributor'" );
                } else {
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'RM Contributor' WHERE stringType = 'property name' AND stringKey = 'User.isRMContributorEnabled'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'RM Coordinator' WHERE stringType = 'property name' AND stringKey = 'User.isRMCoordinatorEnabled'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'RM Administrator' WHERE stringType = 'property name' AND stringKey = 'User.isRMAdminEnabled'" );
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'Contributor Declare' WHERE stringType = 'property name' AND stringKey = 'User.canDeclareIfContributor'" );
                }
            } catch ( SQLException sqle ) {
                sqle.printStackTrace();
                // A failed rollback is ignored on purpose, so that the DatabaseException below
                // still reports the original SQLException.
                try { c.rollback();  c.setAutoCommit( true ); } catch ( SQLException x ) { /*disregard failure to rollback */ };
                throw new DatabaseException( 1510,
                                             "Upgrade: Failed to update StringTable because of this exception: " +
                                             sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // update the version number
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 5049 WHERE class_name = 'db version'" );

            // complete the upgrade transaction
            c.commit();
            // Autocommit is restored before the connection is closed in finally, so the connection
            // goes back in its usual mode.
            c.setAutoCommit( true );

            stream.println( "Upgrade: Completed step 5049" );

        } catch ( Exception d ) {
            // Any other failure, including one from the version update or the commit, reaches this
            // point without an explicit rollback. The uncommitted work is left to whatever the
            // driver does when the connection closes.
            stream.println( "Upgrade: Failed step 5049 because of this exception: " +d.getClass().getName() + 
                            " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 5049", d );
        } finally {
            if ( rs != null )
                try { rs.close(); } catch ( SQLException sqle ) { }
            if ( s != null )
                try { s.close(); } catch ( SQLException sqle ) { }
            if ( c != null )
                try { c.close(); } catch ( SQLException sqle ) { }
        }
    }

    /**
     * Add the Group.external_recipients property.  Modify the help text for
     * abstract and record successor.
     */
    static private void upgradeTo5050( DatabaseJDBC db, int targetFlag, int curVersion, PrintStream stream )
        throws DatabaseException
    {
        if ( stream == null ) stream = System.out;
        if ( curVersion >= 5050 ) {
            stream.println( "Upgrade: This database already was at the \'5050\' level" );
            return;
        } else {
            stream.println( "Upgrade: About to upgrade the database to the \'5050\' level on " + (new Date()).toString() );
        }
        
        stream.println( "Upgrade: New help text for abstract." );
        stream.println( "Upgrade: Revising the link labels and help for recordSuccessor." );
        stream.println( "Upgrade: Adding Group.external_recipients." );

        // get connection/statements/config
        Connection c  = null;
        Statement  s  = null;
        JDBCPropertyBean b = null;
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) db.getConfig( "123" );

            // set autocommit off for this transaction so that if anything fails
            // the whole upgrade can be rolled back
            c.setAutoCommit( false );
            
            // The map is built on the same statement and transaction. It is keyed by base class
            // name, and each value is a list of that class plus its clones.
            Map cloneMap = getCloneMap( s, b.getProviderName() );

            // new property
            s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'external_recipients',10, 'Group', "+
                             "        1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 2000, '', '', '', '' )" );

            // label and help for external recipients
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.external_recipients', 'External Recipients' )" );
            // These two inserts run for every provider, and the branches below insert the same
            // StringTable keys again. Whether the second insert succeeds depends on the table's
            // constraints; a duplicate-key error would fail the whole step through the outer
            // catch.
            s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Group', 'Group.external_recipients', "+
                             "'The email addresses for people who are not registered users on the DocuShare server.  When the Group is used by the DocuShare Email agent, "+
                             "these email addresses are included along with those of group members.' )" );
            // Help text for Version.abstract and the recordSuccessor link labels is updated only
            // for the 'en' locale. Other locales keep their old text.
            if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                s.executeUpdate( "UPDATE StringTable SET stringValue = N'A summary of the version content, generated and added immediately after the version is indexed for search.  "+
                                 "The abstract is available only for versions whose content type supports text capture and analysis.' "+
                                 "WHERE locale = 'en' AND stringType = 'property help' AND stringKey = 'Version.abstract'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = N'The object which will be the record predecessor to the destination object in the IRM when the successor relationship is established at the IRM.' "+
                                 "WHERE locale = 'en' AND stringType = 'link source help' AND stringKey = 'recordSuccessor'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = N'The object which will be a record successor to the source object in the IRM when the successor relationship is established at the IRM.' "+
                                 "WHERE locale = 'en' AND stringType = 'link destination help' AND stringKey = 'recordSuccessor'" );
                // This repeats the insert above with the key written as an N'...' literal.
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', N'Group.external_recipients', 'External Recipients' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Group', N'Group.external_recipients', "+
                                 "'The email addresses for people who are not registered users on the DocuShare server.  When the Group is used by the DocuShare Email agent, "+
                                 "these email addresses are included along with those of group members.' )" );
            } else {
                s.executeUpdate( "UPDATE StringTable SET stringValue = 'A summary of the version content, generated and added immediately after the version is indexed for search.  "+
                                 "The abstract is available only for versions whose content type supports text capture and analysis.' "+
                                 "WHERE locale = 'en' AND stringType = 'property help' AND stringKey = 'Version.abstract'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = 'The object which will be the record predecessor to the destination object in the IRM when the successor relationship is established at the IRM.' "+
                                 "WHERE locale = 'en' AND stringType = 'link source help' AND stringKey = 'recordSuccessor'" );
                s.executeUpdate( "UPDATE StringTable SET stringValue = 'The object which will be a record successor to the source object in the IRM when the successor relationship is established at the IRM.' "+
                                 "WHERE locale = 'en' AND stringType = 'link destination help' AND stringKey = 'recordSuccessor'" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Group', 'Group.external_recipients', 'External Recipients' )" );
                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Group', 'Group.external_recipients', "+
                                 "'The email addresses for people who are not registered users on the DocuShare server.  When the Group is used by the DocuShare Email agent, "+
                                 "these email addresses are included along with those of group members.' )" );
            }

            // help text for the abstract property of Document and its clones
            ArrayList docClasses = (ArrayList) cloneMap.get( "Document" );
            // If the map has no "Document" entry, docClasses is null and this line throws. That
            // aborts the step without committing.
            for ( int i = 0; i < docClasses.size(); ++i ) {
                String className = (String) docClasses.get( i );
                if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                    s.executeUpdate( "UPDATE StringTable SET stringValue = N'A summary of the document content, generated and added immediately after "+
                                     "the document is indexed for search.  The abstract is available only for documents whose content type supports text capture and analysis.' "+
                                     "WHERE locale = 'en' AND stringType = 'property help' AND stringKey = '"+className+".abstract'" );
                } else {
                    // The class name is concatenated into the key, so Document becomes
                    // 'Document.abstract', and each clone gets the same document-specific help
                    // text.
                    s.executeUpdate( "UPDATE StringTable SET stringValue = 'A summary of the document content, generated and added immediately after "+
                                     "the document is indexed for search.  The abstract is available only for documents whose content type supports text capture and analysis.' "+
                                     "WHERE locale = 'en' AND stringType = 'property help' AND stringKey = '"+className+".abstract'" );
                }
            }

            // update the version number
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 5050 WHERE class_name = 'db version'" );

            // complete the upgrade transaction
            c.commit();
            c.setAutoCommit( true );

            stream.println( "Upgrade: Completed step 5050" );

        } catch ( Exception d ) {
            stream.println( "Upgrade: Failed step 5050 because of this exception: " +d.getClass().getName() + 
                            " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 5050", d );
        } finally {
            if ( s != null )
                try { s.close(); } catch ( SQLException sqle ) { }
            if ( c != null )
                try { c.close(); } catch ( SQLException sqle ) { }
        }
    }

    /**
     * Discover the document and mail message class clones and set their
     * canBeRecord flag.
     */
    static private void upgradeTo5051( DatabaseJDBC db, int targetFlag, int curVersion, PrintStream stream )
        throws DatabaseException
    {
        if ( stream == null ) stream = System.out;
        if ( curVersion >= 5051 ) {
            stream.println( "Upgrade: This database already was at the \'5051\' level" );
            return;
        } else {
            stream.println( "Upgrade: About to upgrade the database to the \'5051\' level on " + (new Date()).toString() );
        }
        
        // The canBeRecord flag is set on every class the clone map returns for Document and
        // MailMessage.
        stream.println( "Upgrade: Setting the \'canBeRecord\' class-level attribute for all Document and Mail Message clones." );

        // get connection/statements/config
        Connection c  = null;
        Statement  s  = null;
        JDBCPropertyBean b = null;
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) db.getConfig( "123" );

            // set autocommit off for this transaction so that if anything fails
            // the whole upgrade can be rolled back
            c.setAutoCommit( false );

            Map cloneMap = getCloneMap( s, b.getProviderName() );

            ArrayList docClasses = (ArrayList) cloneMap.get( "Document" );
            // Both Document and its clones are marked canBeRecord = 1. The same is done for
            // MailMessage below. A missing map entry makes the list null, which aborts the step.
            for ( int i = 0; i < docClasses.size(); ++i ) {
                String className = (String) docClasses.get( i );
                // Setting the flag again on a class that already has it changes nothing, so
                // re-running this loop is harmless.
                s.executeUpdate( "UPDATE class_def_table SET canBeRecord = 1 WHERE class_name = '"+className+"'" );
                stream.println( "   Upgrade: upgraded doc or doc clone class " + className );
            }
            ArrayList mmClasses = (ArrayList) cloneMap.get( "MailMessage" );
            for ( int i = 0; i < mmClasses.size(); ++i ) {
                String className = (String) mmClasses.get( i );
                s.executeUpdate( "UPDATE class_def_table SET canBeRecord = 1 WHERE class_name = '"+className+"'" );
                stream.println( "   Upgrade: upgraded mail message or mail message clone class " + className );
            }
            
            // update the version number
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 5051 WHERE class_name = 'db version'" );

            // complete the upgrade transaction
            c.commit();
            c.setAutoCommit( true );

            stream.println( "Upgrade: Completed step 5051" );

        } catch ( Exception d ) {
            stream.println( "Upgrade: Failed step 5051 because of this exception: " +d.getClass().getName() + 
                            " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 5051", d );
        } finally {
            if ( s != null )
                try { s.close(); } catch ( SQLException sqle ) { }
            if ( c != null )
                try { c.close(); } catch ( SQLException sqle ) { }
        }
    }

    /**
     * Create the Federated DocuShare tables and the site index generator entry.
     */
    static private void upgradeTo6051( DatabaseJDBC db, int targetFlag, int curVersion, PrintStream stream )
        throws DatabaseException
    {
        if ( stream == null ) stream = System.out;
        if ( curVersion >= 6051 ) {
            stream.println( "Upgrade: This database already was at the \'6051\' level" );
            return;
        } else {
            stream.println( "Upgrade: About to upgrade the database to the \'6051\' level on " + (new Date()).toString() );
        }
        
        // On SQL Server, Oracle and DB2 the CREATE TABLE statements may commit implicitly on some
        // databases, so a failure later in this step may not undo the tables.
        stream.println( "Upgrade: New Federated DocuShare tables: cameFromTable, siteIndexTable, and federationApplicants." );
        stream.println( "Upgrade: New entry in nextID table to generate site indices." );

        // get connection/statements/config
        Connection c  = null;
        Statement  s  = null;
        JDBCPropertyBean b = null;
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean) db.getConfig( "123" );

            // set autocommit off for this transaction so that if anything fails
            // the whole upgrade can be rolled back
            c.setAutoCommit( false );

            // The column types differ by provider: BIGINT or INTEGER for handles, DATETIME, DATE
            // or TIMESTAMP for times, and NVARCHAR on SQL Server. The serverIndex and
            // moderatorIndex columns are NUMERIC(6) everywhere, which allows up to 999999.
            if ( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                // SQL Server
                s.executeUpdate( "CREATE TABLE cameFromTable ( "+
                                 "localHandleID  BIGINT NOT NULL, "+
                                 "remoteHandleID BIGINT NOT NULL, "+
                                 "serverIndex NUMERIC(6) NOT NULL, "+
                                 "lastRefresh DATETIME " +
                                 ")" );
                s.executeUpdate( "CREATE TABLE siteIndexTable ( "+
                                 "serverIDString NVARCHAR( 2000 ),"+
                                 "serverIndex    NUMERIC(6) NOT NULL,"+
                                 "moderatorIndex NUMERIC(6) NOT NULL"+
                                 ")" );
                s.executeUpdate( "CREATE TABLE federationApplicants ( "+
                                 "serverIDString  NVARCHAR( 2000 ) NOT NULL,"+
                                 "moderatorIndex  NUMERIC(6) NOT NULL,"+
                                 "passcode        NVARCHAR( 32 ) NOT NULL,"+
                                 "applicationTime DATETIME "+ 
                                 ")" );
            } else if ( b.getProviderName().equals( "Oracle" ) ) {
                // Oracle
                s.executeUpdate( "CREATE TABLE cameFromTable ( "+
                                 "localHandleID  INTEGER NOT NULL,"+
                                 "remoteHandleID INTEGER NOT NULL,"+
                                 "serverIndex    NUMERIC(6) NOT NULL,"+
                                 "lastRefresh    DATE" +
                                 ")" );
                s.executeUpdate( "CREATE TABLE siteIndexTable ( "+
                                 "serverIDString VARCHAR( 2000 ),"+
                                 "serverIndex    NUMERIC(6) NOT NULL,"+
                                 "moderatorIndex NUMERIC(6) NOT NULL"+
                                 ")" );
                s.executeUpdate( "CREATE TABLE federationApplicants ( "+
                                 "serverIDString  VARCHAR( 2000 ) NOT NULL,"+
                                 "moderatorIndex  NUMERIC(6) NOT NULL,"+
                                 "passcode        VARCHAR( 32 ) NOT NULL,"+
                                 "applicationTime DATE"+ 
                                 ")" );
            } else if ( b.getProviderName().equals( "postgresql" ) ) {
                // Postgre
                s.executeUpdate( "CREATE TABLE cameFromTable ( "+
                                 "localHandleID  BIGINT NOT NULL,"+
                                 "remoteHandleID BIGINT NOT NULL,"+
                                 "serverIndex    NUMERIC(6) NOT NULL,"+
                                 "lastRefresh    TIMESTAMP"+
                                 ")" );
                // Only the PostgreSQL branch declares siteIndexTable.serverIDString NOT NULL.
                s.executeUpdate( "CREATE TABLE siteIndexTable ( "+
                                 "serverIDString VARCHAR( 2000 ) NOT NULL,"+
                                 "serverIndex    NUMERIC(6) NOT NULL,"+
                                 "moderatorIndex NUMERIC(6) NOT NULL)" );
                s.executeUpdate( "CREATE TABLE federationApplicants ( "+
                                 "serverIDString  VARCHAR( 2000 ) NOT NULL, "+
                                 "moderatorIndex  NUMERIC(6) NOT NULL, "+
                                 "passcode        VARCHAR( 32 ) NOT NULL,"+
                                 "applicationTime TIMESTAMP"+
                                 ")" );
            } else if ( b.getProviderName().equals( "DB2" ) ) {
                // DB2
                s.executeUpdate( "CREATE TABLE cameFromTable ( "+
                                 "localHandleID  INTEGER NOT NULL,"+
                                 "remoteHandleID INTEGER NOT NULL,"+
                                 "serverIndex    NUMERIC(6) NOT NULL,"+
                                 "lastRefresh    TIMESTAMP"+
                                 ") IN "+b.getDataTablespace() );
                // On DB2 every new table is placed in the configured data tablespace.
                s.executeUpdate( "CREATE TABLE siteIndexTable ( "+
                                 "serverIDString VARCHAR( 2000 ),"+
                                 "serverIndex    NUMERIC(6) NOT NULL," +
                                 "moderatorIndex NUMERIC(6) NOT NULL"+
                                 ")IN "+b.getDataTablespace() );
                s.executeUpdate( "CREATE TABLE federationApplicants ( "+
                                 "serverIDString  VARCHAR( 2000 ) NOT NULL,"+
                                 "moderatorIndex  NUMERIC(6) NOT NULL,"+
                                 "passcode        VARCHAR( 32 ) NOT NULL,"+
                                 "applicationTime TIMESTAMP"+
                                 ")IN "+b.getDataTablespace() );
            }

            // add the initial nextID for the site index generator
            s.executeUpdate( "INSERT INTO NextID_table VALUES( 'site index', 0 )" );
            
            // update the version number
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 6051 WHERE class_name = 'db version'" );

            // complete the upgrade transaction
            c.commit();
            c.setAutoCommit( true );

            stream.println( "Upgrade: Completed step 6051" );
 
        } catch ( Exception d ) {
            stream.println( "Upgrade: Failed step 6051 because of this exception: " +d.getClass().getName() + 
                            " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step 6051", d );
        } finally {
            if ( s != null )
                try { s.close(); } catch ( SQLException sqle ) { }
            if ( c != null )
                try { c.close(); } catch ( SQLException sqle ) { }
        }
    }
    
}
