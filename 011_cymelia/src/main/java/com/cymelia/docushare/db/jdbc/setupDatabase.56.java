package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.impl.util.DSLogger;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Schema upgrade steps; each step checks the stored version, skips when already at or past its
 * level, and finishes by writing its own number into the 'db version' row of NextID_table, so
 * steps must run in ascending order.
 */
public class setupDatabase
{

    // update for subscription service (base steps for subscription service)
    private static void upgradeTo7704(
        DatabaseJDBC db,
        int databaseType,
        int versionNumber,
        PrintStream ps
        )
        throws DatabaseException
    {
        if ( ps == null )
        {
            ps = System.out;
        }

        // The version is only written after every statement in the step succeeds, so a step that
        // fails part way is retried from the top on the next run.
        if ( versionNumber >= 7704 )
        {
            ps.println( "Upgrade: This database already was at the '7704' level" );
            return;
        }
        else
        {
            ps.println(
                "Upgrade: About to upgrade the database to the '7704' level on " +
                new Date().toString()
                );

            ps.println( "Upgrade: setting up tables for new subscription service " );

            Connection cReal = null;
            Connection cDbC = null;
            Statement s = null;
            ResultSet rs = null;
            PreparedStatement ps_update = null;
            JDBCPropertyBean b = null;
            try {

                // The property bean supplies the provider name and the per-table CREATE suffix
                // used by every branch below.
                b = (JDBCPropertyBean)db.getConfig( "123" );
                cReal = db.getRealConnection();
                // Autocommit is on for the whole of this step, so each statement is kept as it
                // runs and nothing is rolled back on failure; the DROP below is what lets a retry
                // start over.
                cReal.setAutoCommit( true );
                s = cReal.createStatement();

                /* Set up the provider's classID mapper before
                 * the create table statements */
                setupClassIDMapper( s, b.getProviderName() );

                // to clear out any previous work if the previous work had trouble
                try {
                    // A failed DROP is the normal case when the table does not exist yet, so the
                    // exception is reported and the step goes on.
                    s.executeUpdate( "DROP TABLE subscription_table" );
                }
                catch ( SQLException sqle )
                {
                    ps.println( "Upgrade: assured that old subscription table was not left over from previous attempt" );
                }

                ps.println( "Upgrade: creating subscription_table" );

                String providerName = b.getProviderName();
                String createString = null;

                // Oracle and MySQL get INTEGER ids and every other provider gets BIGINT; the same
                // split shows up in the later steps, so keep them in step when adding a provider.
                if ( providerName.equals( "Oracle" ) ||
                     providerName.equals( "MySQL" ) )
                {
                    createString = "CREATE TABLE subscription_table( subscription INTEGER, publisher INTEGER, immediateOnly NUMERIC(1), eventTypes INTEGER, addVersionOnly NUMERIC(1) )";
                } else {
                    createString = "CREATE TABLE subscription_table( subscription BIGINT, publisher BIGINT, immediateOnly NUMERIC(1), eventTypes BIGINT, addVersionOnly NUMERIC(1) )";
                }
                createString += b.getCreateTableSuffix( "subscription_table" );

                ps.println( "Upgrade: about to create table: " + createString );
                s.executeUpdate( createString );

                // Only link rows of type 6 whose destination is not deleted become subscriptions;
                // immediateOnly, eventTypes and addVersionOnly stay null until the per-row UPDATE
                // below fills them.
                String update = "INSERT INTO subscription_table( subscription, publisher ) SELECT destination_id, source_id FROM Link_table WHERE linkType = 6 AND destination_isDeleted = 0";
                ps.println( "Upgrade: populating subscription_table: " + update );
                s.executeUpdate( update );

                // send this class's log output to the upgrade output stream
                DSLogger logger =
                    (DSLogger)DSLogger.getInstance( setupDatabase.class.getName() );
                // The appender is added to a shared logger each time this runs, so running the
                // step again in one process adds another appender and log lines are repeated.
                logger.setLevel(
                    Level.INFO );

                PatternLayout layout = new PatternLayout(
                    "%d{dd MMM yyyy HH:mm:ss} [%t] %-5p %x - %m%n" );

                WriterAppender appender =
                    new WriterAppender( layout, ps );
                logger.addAppender( appender );

                // separate autocommit connection for the column mapping lookup
                cDbC = db.getRealConnection();
                cDbC.setAutoCommit( true );
                // A null result means the scope is kept as a row in DSProp_table; otherwise it is
                // a column of DSObject_table, and the branch inside the loop picks the query to
                // match.
                String scopeColumnName = getColumnMapping( cDbC, "Subscription", "subscription_scope" );
                boolean oneLevel = false;

                ps_update = cReal.prepareStatement(
                    "UPDATE subscription_table SET immediateOnly = ?, eventTypes = ?, addVersionOnly = ? WHERE subscription = ?" );

                final String [] containerLinks = new String[] {
                    "containment",
                    "bulletin",
                    "event",
                    "attachment",
                    "workspace"
                };

                final String [] internalLinks = new String[] {
                    "version",
                    "draftVersion",
                    "rendition",
                    "preferredVersion",
                    "preferredRendition",
                    "originalRendition",
                    "attachment",
                    "nativeMessage",
                    "messageThread",
                    "weblog",
                    "annotation",
                    "wikiPage",
                    "draftWeblog",
                    "attach"
                };

                // This result set stays open while other statements on cReal run inside the loop
                // and ps_update writes to the same table, so the driver has to allow more than one
                // open statement per connection.
                rs = s.executeQuery( "SELECT subscription, publisher FROM subscription_table" );
                while ( rs.next() )
                {
                    long sub_id = rs.getLong( "subscription" );
                    long pub_id = rs.getLong( "publisher" );
                    // Reset for each row so a subscription with no scope value is never left with
                    // the previous row's result.
                    oneLevel = false;

                    // get the events property values into a list
                    String subEventsQuery =
                        "SELECT stringVal FROM DSProp_table WHERE handle_id = " +
                        sub_id + " AND propName = '" +
                        "events" + "'";

                    ps.println(
                        "Upgrade: running this query to get the events values for the next subscription: " +
                        subEventsQuery
                        );

                    Statement innerS = null;
                    ResultSet innerRS = null;
                    ArrayList<String> subEventsArray = new ArrayList<String>();
                    try {
                        // A fresh statement per subscription; it is closed in the finally below,
                        // so the loop does not leak one per row.
                        innerS = cReal.createStatement();
                        innerRS = innerS.executeQuery( subEventsQuery );
                        while( innerRS.next() )
                        {
                            subEventsArray.add( innerRS.getString( 1 ) );
                        }
                        innerRS.close();
                        innerRS = null;

                        // get the scope property, set the scope oneLevel
                        if ( scopeColumnName == null )
                        {
                            String scopeQuery =
                                "SELECT stringVal FROM DSProp_table WHERE handle_id = " +
                                sub_id + " AND propName = '" +
                                "subscription_scope" + "'";

                            ps.println(
                                "Upgrade: running this query to get the scope value for the next subscription: " + scopeQuery
                                );

                            // Running a second query on innerS also closes the events result set,
                            // which was already closed above.
                            innerRS = innerS.executeQuery( scopeQuery );
                            if ( innerRS.next() )
                            {
                                // A null stringVal throws here and fails the whole step; a missing
                                // row leaves oneLevel false.
                                oneLevel = innerRS.getString( 1 ).equals( "oneLevel" );
                            }
                        } else {
                            String scopeQuery =
                                "SELECT " + scopeColumnName + " FROM DSObject_table WHERE handle_id = "
                                + sub_id;

                            ps.println(
                                "Upgrade: running this query to get the scope value for the next subscription: " + scopeQuery
                                );

                            innerRS = innerS.executeQuery( scopeQuery );
                            if ( innerRS.next() )
                            {
                                oneLevel = innerRS.getString( 1 ).equals( "oneLevel" );
                            }
                        }

                    }
                    finally {
                        // The statement is closed before its result set; both closes swallow
                        // errors, so the order does no harm.
                        if ( innerS != null )
                        {
                            try { innerS.close(); }
                            catch ( Exception ignored ) { }
                        }
                        if ( innerRS != null )
                        {
                            try { innerRS.close(); }
                            catch ( Exception ignored ) { }
                        }
                    }
                    String subEvents[] =
                        (String [])subEventsArray.toArray( new String[ subEventsArray.size() ] );

                    boolean hasAddVersion = false;
                    boolean hasAdd = false;
                    // Event names are matched without regard to case, and repeated entries have no
                    // effect beyond setting the flag once.
                    for ( int i = 0; i < subEvents.length; i++ )
                    {
                        if ( subEvents[ i ].equalsIgnoreCase( "addNewVersion" ) )
                        {
                            hasAddVersion = true;
                        } else if ( subEvents[ i ].equalsIgnoreCase( "add" ) )
                        {
                            hasAdd = true;
                        }
                    }
                    ps.println( "Processing (handle_id)" + sub_id + " on (handle_id)" + pub_id );
                    ps_update.setInt( 1, ( oneLevel ? 1 : 0 ) );
                    ps_update.setLong( 2, Utils.getEventMapping( subEvents ) );
                    // addVersionOnly is 1 only when "addNewVersion" is present and plain "add" is
                    // not; for example events {addNewVersion} give 1, while {add, addNewVersion}
                    // give 0.
                    ps_update.setInt( 3, ( ( hasAddVersion && !hasAdd ) ? 1 : 0 ) );
                    ps_update.setLong( 4, sub_id );
                    ps_update.executeUpdate();
                }

                // Written last, so the version only moves to 7704 after every subscription row has
                // been updated.
                s.executeUpdate( "UPDATE NextID_table SET next_handle = 7704 WHERE class_name = 'db version'" );
                ps.println( "Upgrade: Completed step 7704" );
            }
            catch ( Exception e )
            {
                ps.println(
                    "Upgrade: Failed step 7704 because of this exception: " +
                    e.getClass().getName() + " with this message: " + e.getMessage()
                    );

                e.printStackTrace();

                // Every failure, SQL or not, is wrapped in code 1510 with the cause kept, after
                // its class and message are printed to the upgrade stream.
                throw new DatabaseException(
                    1510,
                    "Upgrade: Failed step 7704",
                    e
                    );

            }
            finally {
                // The close order is result set, statement, prepared statement, then both
                // connections; each close swallows its own error so the others still run.
                if ( rs != null )
                {
                    try { rs.close(); }
                    catch ( Exception ignored ) { }
                }
                if ( s != null )
                {
                    try { s.close(); }
                    catch ( Exception ignored ) { }
                }
                if ( ps_update != null )
                {
                    try { ps_update.close(); }
                    catch( SQLException ignored ) { }
                }
                if ( cReal != null )
                {
                    try { cReal.close(); }
                    catch ( SQLException ignored ) { }
                }
                if ( cDbC != null )
                {
                    try { cDbC.close(); }
                    catch ( SQLException ignored ) { }
                }
            }
        }
    }

    // add tables for daily and weekly subscriptions
    private static void upgradeTo7705( DatabaseJDBC db,
                                       int databaseType,
                                       int versionNumber,
                                       PrintStream ps )
        throws DatabaseException
    {
        if ( ps == null )
        {
            ps = System.out;
        }

        if ( versionNumber >= 7705 )
        {
            ps.println( "Upgrade: This database already was at the '7705' level" );
            return;
        }
        else {
            ps.println(
                "Upgrade: About to upgrade the database to the '7705' level on " + new Date().toString()
                );
            ps.println( "Upgrade: update the forwardedEventTable, add forwardedSubsTable" );

            Connection c = null;
            Statement s = null;
            ResultSet rs = null;
            JDBCPropertyBean b = null;

            try {
                b = (JDBCPropertyBean)db.getConfig( "123" );
                c = db.getRealConnection();
                // The DROP runs with autocommit on, so it is kept even if the transaction below is
                // rolled back.
                c.setAutoCommit( true );
                s = c.createStatement();

                // to clear out any previous work if the previous work had trouble
                try {
                    s.executeUpdate( "DROP TABLE forwardedSubsTable" );
                }
                catch ( SQLException sqle )
                {
                    ps.println( "Upgrade: assured that old forwardedSubsTable was not left over from previous attempt" );
                }

                try {
                    // From here on the DELETE, column add, CREATE and version write share one
                    // transaction; note that on many databases DDL commits on its own, so a
                    // rollback may not undo the ALTER or CREATE.
                    c.setAutoCommit( false );
                    // first clear out forwardedEventTable; pending daily and weekly events are lost
                    String query = null;
                    try {
                        int howMany = 0;
                        // count over a constant literal counts every row; the DELETE runs only
                        // when there is at least one row, and those queued daily and weekly events
                        // are lost for good.
                        rs = s.executeQuery( "SELECT count( 'queueName' ) AS howMany FROM forwardedEventTable" );
                        if ( rs.next() )
                        {
                            howMany = rs.getInt( "howMany" );
                        }
                        if ( howMany > 0 )
                        {
                            ps.println( "Upgrade: WARNING - found " + howMany + " events for not-yet-due daily or weekly subscriptions.  These will be lost." );
                            s.executeUpdate( "DELETE FROM forwardedEventTable" );
                        }
                    }
                    catch ( SQLException sqle )
                    {
                        ps.println( "Upgrade: Failed to clear the forwardedEventTable because of this exception: " +
                                    sqle.getClass().getName() +
                                    " with this message: " +
                                    sqle.getMessage() );
                        throw new DatabaseException(
                            1510,
                            "Upgrade: Failed to clear the forwardedEventTable because of this exception: " +
                            sqle.getClass().getName() +
                            " with this message: " + sqle.getMessage()
                            );
                    }

                    //now check to see if isDaily column is already in forwardedEventTable
                    boolean haveColumn = false;
                    try {
                        // DB2 skips the metadata lookup and probes the column with a query
                        // instead.
                        if ( !b.getProviderName().equals( "DB2" ) )
                        {
                            DatabaseMetaData md = c.getMetaData();
                            String tableName = null;

                            if ( b.getProviderName().equals( "Oracle" ) )
                            {
                                // On Oracle the table list is limited to the configured user's
                                // schema; other providers search every schema.
                                rs = md.getTables( null, b.getUser(), null, null );
                            } else {
                                rs = md.getTables( null, null, null, null );
                            }
                            // Names are compared without case because databases store table names
                            // in different cases; if no row matches, tableName ends as the last
                            // table listed, not as forwardedEventTable.
                            while ( rs.next() )
                            {
                                tableName = rs.getString( "TABLE_NAME" );
                                if ( tableName.equalsIgnoreCase( "forwardedEventTable" ) )
                                {
                                    break;
                                }
                            }

                            rs.close();

                            if ( b.getProviderName().equals( "Oracle" ) )
                            {
                                rs = md.getColumns( c.getCatalog(), b.getUser(), tableName, null );
                            } else {
                                rs = md.getColumns( c.getCatalog(), null, tableName, null );
                            }
                            while ( rs.next() )
                            {
                                if ( rs.getString( "COLUMN_NAME" ).toLowerCase().equalsIgnoreCase( "isdaily" ) )
                                {
                                    haveColumn = true;
                                    break;
                                }
                            }
                        } else {
                            // for DB2 the column is probed with a query instead of the metadata
                            try {
                                // A failing query is taken to mean the column is missing; an empty
                                // table also leaves haveColumn false, in which case the ALTER
                                // below is attempted anyway.
                                rs = s.executeQuery( "SELECT isdaily FROM forwardedEventTable" );
                                if ( rs.next() )
                                {
                                    haveColumn = true;
                                }

                            } catch ( Exception getcolumnsexception ) {
                                haveColumn = false;
                            }
                        }
                    }
                    catch ( SQLException sqle )
                    {
                        ps.println( "Upgrade: Failed to find out if we already have the column we want." );
                        throw new DatabaseException(
                            1510,
                            "Upgrade: Failed to find out if we already have the column we want because of this exception: " +
                            sqle.getClass().getName() + " with this message: " + sqle.getMessage()
                            );
                    }
                    finally {
                        if ( rs != null )
                        {
                            try { rs.close(); }
                            catch ( SQLException ignored ) { }
                        }
                    }

                    if ( !haveColumn )
                    {
                        // The ALTER syntax differs per provider; a provider not named here leaves
                        // query null.
                        if ( b.getProviderName().equals( "SQLServer" ) ||
                            b.getProviderName().equals( "MSDE" ) ||
                            b.getProviderName().equals( "DB2" ) )
                        {
                            query = "ALTER TABLE forwardedEventTable ADD isDaily NUMERIC( 1 )";
                        } else if ( b.getProviderName().equals( "postgresql" ) ||
                                   b.getProviderName().equals( "MySQL" ) )
                        {
                            query = "ALTER TABLE forwardedEventTable ADD COLUMN isDaily NUMERIC( 1 )";
                        } else if ( b.getProviderName().equals( "Oracle" ) )
                        {
                            query = "ALTER TABLE forwardedEventTable ADD ( isDaily NUMERIC( 1 ) )";
                        }
                        ps.println(
                            "Upgrade: about to run this to add the column to the forwardedEvent table: " + query
                            );
                        s.executeUpdate( query );
                    }
                    ps.println( "Upgrade: creating forwardedSubsTable" );
                    StringBuilder createStatement = new StringBuilder();
                    // The Oracle table has no isDaily column, while every other provider's does.
                    if ( b.getProviderName().equals( "Oracle" ) )
                    {
                        createStatement.append(
                            "CREATE TABLE forwardedSubsTable ( queueName  VARCHAR2( 128 CHAR ), batchID VARCHAR2( 128 CHAR ), subscription_id INTEGER )"
                            );
                    } else if ( b.getProviderName().equals( "SQLServer" ) ||
                               b.getProviderName().equals( "MSDE" ) )
                    {
                        createStatement.append(
                            "CREATE TABLE forwardedSubsTable ( queueName  VARCHAR( 128 ), batchID VARCHAR( 128 ), subscription_id BIGINT, isDaily NUMERIC( 1 ) )"
                            );
                    } else if ( b.getProviderName().equals( "postgresql" ) )
                    {
                        createStatement.append(
                            "CREATE TABLE forwardedSubsTable ( queueName  VARCHAR( 128 ), batchID VARCHAR( 128 ), subscription_id BIGINT, isDaily NUMERIC( 1 ) )"
                            );
                    } else {
                        createStatement.append(
                            "CREATE TABLE forwardedSubsTable ( queueName  VARCHAR( 128 ), batchID VARCHAR( 128 ), subscription_id INTEGER, isDaily NUMERIC( 1 ) )"
                            );
                    }

                    createStatement.append( b.getCreateTableSuffix( "forwardedSubsTable" ) );

                    s.executeUpdate( createStatement.toString() );
                    s.executeUpdate( "UPDATE NextID_table SET next_handle = 7705 WHERE class_name = 'db version'" );

                    // The version reaches 7705 only when this commit succeeds; on a SQLException
                    // the catch rolls back, puts autocommit back on and rethrows to the outer
                    // handler.
                    c.commit();
                    c.setAutoCommit( true );

                } catch ( SQLException sqle )
                {
                    try {
                        c.rollback();
                        c.setAutoCommit( true );
                    }
                    catch ( SQLException e )
                    {
                        ps.println( "Failed to roll back because of exception" );
                    }
                    // The rollback error, if any, is only printed; the original SQLException is
                    // the one passed on.
                    throw sqle;
                }
                ps.println( "Upgrade: Completed step 7705" );
            } catch ( Exception e )
            {
                ps.println(
                    "Upgrade: Failed step 7705 because of this exception: " +
                    e.getClass().getName() + " with this message: " + e.getMessage()
                    );

                e.printStackTrace();

                throw new DatabaseException(
                    1510,
                    "Upgrade: Failed step 7705",
                    e
                    );
            }
            finally {
                if ( rs != null )
                {
                    try { rs.close(); }
                    catch ( Exception ignored ) { }
                }
                if ( s != null )
                {
                    try { s.close(); }
                    catch ( Exception ignored ) { }
                }
                if ( c != null )
                {
                    try { c.close(); }
                    catch ( SQLException ignored ) { }
                }
            }
        }
    }

    // delegates to the Oracle daily/weekly upgrade fix for step 7706
    private static void upgradeTo7706( DatabaseJDBC db,
                                       int databaseType,
                                       int versionNumber,
                                       PrintStream ps )
        throws DatabaseException
    {
        // Step 7706 is passed to the shared helper, which does its own version check and output.
        doOracleDailyWeeklyUpgradeFix( db, databaseType, versionNumber, ps, 7706 );
    }

    // create the deferredEventTable
    private static void upgradeTo7707( DatabaseJDBC db,
                                       int databaseType,
                                       int versionNumber,
                                       PrintStream ps )
        throws DatabaseException
    {
        if ( ps == null )
        {
            ps = System.out;
        }

        if ( versionNumber >= 7707 )
        {
            ps.println( "Upgrade: This database already was at the '7707' level" );
            return;
        }
        else {
            ps.println(
                "Upgrade: About to upgrade the database to the '7707' level on " + new Date().toString()
                );
            ps.println( "Upgrade: create the deferredEventTable" );

            Connection c = null;
            Statement s = null;
            ResultSet rs = null;
            JDBCPropertyBean b = null;

            try {
                b = (JDBCPropertyBean)db.getConfig( "123" );
                c = db.getRealConnection();
                c.setAutoCommit( true );
                s = c.createStatement();

                // to clear out any previous work if the previous work had trouble
                try {
                    // The DROP runs before autocommit is turned off, so it is kept even if the
                    // create below is rolled back.
                    s.executeUpdate( "DROP TABLE deferredEventTable" );
                }
                catch ( SQLException sqle )
                {
                    ps.println( "Upgrade: assured that old deferredEventTable was not left over from previous attempt" );
                }

                try {
                    c.setAutoCommit( false );
                    ps.println( "Upgrade: creating deferredEventTable" );
                    StringBuilder createStatement = new StringBuilder();
                    if ( b.getProviderName().equals( "Oracle" ) )
                    {
                        // The primary key on (detail, handle_id) rejects a second event with the
                        // same detail for the same handle; Oracle uses INTEGER ids, every other
                        // provider BIGINT.
                        createStatement.append(
                            "CREATE TABLE deferredEventTable( detail VARCHAR( 800 ) NOT NULL, handle_id INTEGER NOT NULL, sequenceNumber INTEGER, PRIMARY KEY( detail, handle_id ) )"
                            );
                    } else {
                        createStatement.append(
                            "CREATE TABLE deferredEventTable( detail VARCHAR( 800 ) NOT NULL, handle_id BIGINT NOT NULL, sequenceNumber BIGINT, PRIMARY KEY( detail, handle_id ) )"
                            );
                    }
                    // The suffix is looked up under the forwardedSubsTable name, not
                    // deferredEventTable, so both tables get the same suffix.
                    createStatement.append( b.getCreateTableSuffix( "forwardedSubsTable" ) );
                    s.executeUpdate( createStatement.toString() );
                    // The version row is written in the same transaction as the CREATE, so a
                    // failed commit leaves the stored version below 7707 and the step runs again
                    // next time.
                    s.executeUpdate( "UPDATE NextID_table SET next_handle = 7707 WHERE class_name = 'db version'" );
                    c.commit();
                    c.setAutoCommit( true );
                } catch ( SQLException sqle )
                {
                    try {
                        c.rollback();
                        c.setAutoCommit( true );
                    }
                    catch ( SQLException e )
                    {
                        ps.println( "Failed to roll back because of exception" );
                    }
                    throw sqle;
                }
                ps.println( "Upgrade: Completed step 7707" );
            } catch ( Exception e )
            {
                ps.println(
                    "Upgrade: Failed step 7707 because of this exception: " +
                    e.getClass().getName() + " with this message: " + e.getMessage()
                    );

                e.printStackTrace();

                throw new DatabaseException(
                    1510,
                    "Upgrade: Failed step 7707",
                    e
                    );
            }
            finally {
                if ( rs != null )
                {
                    try { rs.close(); }
                    catch ( Exception ignored ) { }
                }
                if ( s != null )
                {
                    try { s.close(); }
                    catch ( Exception ignored ) { }
                }
                if ( c != null )
                {
                    try { c.close(); }
                    catch ( SQLException ignored ) { }
                }
            }
        }
    }
}
