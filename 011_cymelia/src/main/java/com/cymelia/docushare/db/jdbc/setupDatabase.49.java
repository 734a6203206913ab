package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Database setup, including upgrades from one version to another.
 */
public class setupDatabase
{
    /**
     * Upgrades to schema level 7590. Each upgradeTo step checks the stored level first, so calling
     * a step on a database at or past its level only logs and returns.
     */
    private static void upgradeTo7590( DatabaseJDBC db, int productMajorVersion, int dbSchemaVersionNum, PrintStream log) throws DatabaseException
    {
        // A null log falls back to standard output, so callers may pass null.
        if ( log == null )
            log = System.out;
        final int targetVersion = 7590;
        // The level check makes reruns harmless: a database already at 7590 or above is left
        // untouched.
        if ( dbSchemaVersionNum >= targetVersion )
        {
            log.println("Upgrade: This database already was at the '" + targetVersion + "' level" );
            return; // already at the desired level or greater
        }

        log.println("Upgrade: About to upgrade the database to the '" + targetVersion + "' level on " + (new Date()).toString() );
        log.println("Upgrade: Change default value of User.homeSpace to new no-space constant and correct any errant users.  Double check Object.space as well.");
        Connection conn = null;
        Statement st = null;
        JDBCPropertyBean config = null;
        ResultSet rs = null;
        try
        {
            conn = db.getRealConnection();
            st = conn.createStatement();
            // The provider name from this config decides which SQL dialect the later steps use.
            config = (JDBCPropertyBean)db.getConfig( "123" );
            // The class ID mapper must be set up before ClassIDMapper.fromClassName is used in the
            // User update below.
            setupClassIDMapper( st, config.getProviderName() );

            // Start a transaction
            conn.setAutoCommit( false );

            // All four updates, including the version bump, commit together or roll back together.
            // A failure therefore leaves the stored level below 7590, and the whole step runs
            // again next time.
            try
            {
                // The no-space default is a single blank, not an empty string. The User rows below
                // are normalised to the same single blank.
                String sql = "UPDATE Propdesc_table SET defaultValue = ' ' WHERE name = 'homeSpace' AND className = 'User'";
                st.executeUpdate( sql );
                sql = "UPDATE Propdesc_table SET defaultValue = ' ' WHERE name = 'space' AND className = 'Object'";
                st.executeUpdate( sql );
                // Empty and NULL space names count as the same errant state. Both are rewritten to
                // the single-blank value so every User row ends up consistent.
                sql = "UPDATE DSObject_table SET Space_spaceName = ' ' WHERE handle_class = " + ClassIDMapper.fromClassName( "User" ) + " AND ( Space_spaceName = '' OR Space_spaceName IS NULL )";
                st.executeUpdate( sql );
                // The schema level is stored as next_handle in the 'db version' row of
                // NextID_table. Writing it last marks the step as done only after the data
                // changes.
                sql = "UPDATE NextID_table SET next_handle = " + targetVersion + " WHERE class_name = 'db version'" ;
                st.executeUpdate( sql );

                conn.commit();
                // Auto-commit is switched back on so the connection is not left in manual-commit
                // mode when it is closed.
                conn.setAutoCommit(true);
            }
            catch( SQLException sqle )
            {
                // The rollback undoes any of the four updates that already ran. The
                // DatabaseException thrown next is caught by the outer handler, logged, and
                // wrapped again.
                conn.rollback();
                conn.setAutoCommit(true);
                throw new DatabaseException(1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            log.println("Upgrade: Completed step " + targetVersion );


        }
        catch( Exception e )
        {
            // Every failure, including the DatabaseException from the rollback path, reaches the
            // caller as a DatabaseException with code 1510.
            log.println("Upgrade: Failed step " + targetVersion + " because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + targetVersion, e );
        }
        finally
        {
            // Close errors are swallowed so they cannot hide the exception that is already on its
            // way to the caller.
            if ( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( SQLException e )
                {
                }
            }
            if ( st != null )
            {
                try
                {
                    st.close();
                }
                catch( SQLException e )
                {
                }
            }
            if ( conn != null )
            {
                try
                {
                    conn.close();
                }
                catch( SQLException e )
                {
                }
            }
        }
    }

    /**
     * Upgrades to level 7591 by creating forwardedEventTable in the dialect of the configured
     * provider.
     */
    private static void upgradeTo7591( DatabaseJDBC db, int productMajorVersion, int dbSchemaVersionNum, PrintStream log) throws DatabaseException
    {
        if ( log == null )
            log = System.out;
        final int targetVersion = 7591;
        if ( dbSchemaVersionNum >= targetVersion )
        {
            log.println("Upgrade: This database already was at the '" + targetVersion + "' level" );
            return; // already at the desired level or greater
        }

        log.println("Upgrade: About to upgrade the database to the '" + targetVersion + "' level on " + (new Date()).toString() );
        log.println("Upgrade: Adding the event table for daily and weekly subscription support.");
        Connection conn = null;
        Statement st = null;
        JDBCPropertyBean config = null;
        ResultSet rs = null;
        try
        {
            config = (JDBCPropertyBean)db.getConfig( "123" );

            conn = db.getRealConnection();
            st = conn.createStatement();

            // Auto-commit is on, so the CREATE TABLE takes effect at once. The version bump is a
            // separate statement that runs only after the create succeeds.
            conn.setAutoCommit(true);

            try
            {
                StringBuilder sql = new StringBuilder();
                // Provider names are matched exactly and are case-sensitive. Any name not listed
                // falls to the final else and throws before any SQL runs.
                if( config.getProviderName().equals("Oracle") ) // Oracle
                {
                    // Each dialect gets its own large-text type for eventObj: CLOB on Oracle and
                    // DB2, TEXT on SQL Server, MSDE and postgresql, and LONGTEXT on MySQL.
                    sql.append( " CREATE TABLE forwardedEventTable ( queueName VARCHAR( 128 ), eventObj CLOB, eventOrder integer, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
                    String tableSpace = config.getDataTablespace();
                    // The tablespace clause is added only when a non-empty name is configured.
                    // With null or empty, the table goes to the provider's default tablespace.
                    if ( tableSpace != null && tableSpace.length() > 0 ) //if user has defined the table space
                        sql.append( " TABLESPACE " + tableSpace );
                }
                else if( config.getProviderName().equals("DB2") ) // DB2
                {
                    sql.append( " CREATE TABLE forwardedEventTable ( queueName VARCHAR( 128 ), eventObj CLOB, eventOrder BIGINT, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
                    String tableSpace = config.getDataTablespace();
                    // DB2 takes the data, index and long tablespaces as separate clauses. They are
                    // appended in the order IN, INDEX IN, LONG IN, and each one is optional.
                    if ( tableSpace != null && tableSpace.length() > 0 ) //if user has defined the table space
                        sql.append( " IN " + tableSpace );
                    tableSpace = config.getIndexTablespace();
                    if ( tableSpace != null && tableSpace.length() > 0 ) //if user has defined the table space
                        sql.append( " INDEX IN " + tableSpace );
                    tableSpace = config.getLargeTablespace();
                    if ( tableSpace != null && tableSpace.length() > 0 ) //if user has defined the table space
                        sql.append( " LONG IN " + tableSpace );
                }
                // SQL Server and MSDE and postgresql
                else if( ( config.getProviderName().equals("SQLServer") ) || ( config.getProviderName().equals("MSDE") ) || ( config.getProviderName().equals( "postgresql" ) ) ) 
                {  
                    sql.append( "CREATE TABLE forwardedEventTable ( queueName VARCHAR( 128 ), eventObj TEXT, eventOrder bigint, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
                }
                else if( config.getProviderName().equals("MySQL") )  // MySQL
                {
                    sql.append( "CREATE TABLE forwardedEventTable ( queueName VARCHAR( 128 ), eventObj LONGTEXT, eventOrder bigint, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
                }
                else
                    throw new DatabaseException( 1510, "Upgrade: Unrecognized provider: " + config.getProviderName() );

                String stringCommand = null;
                try
                {
                    // The command text is kept in stringCommand so the failure message can show
                    // the exact statement that was attempted.
                    stringCommand = sql.toString();
                    log.println("Upgrade: creating additional event table: " + stringCommand );

                    st.executeUpdate( stringCommand );
                }
                catch( SQLException sqle )
                {
                    log.println("Upgrade: Failed to create new table forwardedEventTable using this command: " + stringCommand );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Failed to create new table forwardedEventTable using this command: " + stringCommand + " because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                // The version bump comes after the table exists, so a failed create leaves the
                // stored level unchanged.
                String sql2 = "UPDATE NextID_table SET next_handle = " + targetVersion + " WHERE class_name = 'db version'" ;
                st.executeUpdate( sql2 );

                log.println("Upgrade: Completed step " + targetVersion );
            }
            catch( SQLException sqle )
            {
                throw new DatabaseException(1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
        }
        catch( Exception e )
        {
            log.println("Upgrade: Failed step " + targetVersion + " because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + targetVersion, e );
        }
        finally
        {
            if ( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( SQLException e )
                {
                }
            }
            if ( st != null )
            {
                try
                {
                    st.close();
                }
                catch( SQLException e )
                {
                }
            }
            if ( conn != null )
            {
                try
                {
                    conn.close();
                }
                catch( SQLException e )
                {
                }
            }
        }
    }

    /**
     * Upgrades to level 7592. This step changes no schema; it only records the new level.
     */
    private static void upgradeTo7592( DatabaseJDBC db, int productMajorVersion, int dbSchemaVersionNum, PrintStream log) throws DatabaseException
    {
        if ( log == null )
            log = System.out;
        final int targetVersion = 7592;
        if ( dbSchemaVersionNum >= targetVersion )
        {
            log.println("Upgrade: This database already was at the '" + targetVersion + "' level" );
            return; // already at the desired level or greater
        }

        log.println("Upgrade: About to upgrade the database to the '" + targetVersion + "' level on " + (new Date()).toString() );
        Connection conn = null;
        Statement st = null;
        try
        {
            conn = db.getRealConnection();
            st = conn.createStatement();

            conn.setAutoCommit(true);

            String sql2 = "UPDATE NextID_table SET next_handle = " + targetVersion + " WHERE class_name = 'db version'" ;
            st.executeUpdate( sql2 );

            log.println("Upgrade: Completed step " + targetVersion );
        }
        catch( Exception e )
        {
            log.println("Upgrade: Failed step " + targetVersion + " because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + targetVersion, e );
        }
        finally
        {
            if ( st != null )
            {
                try
                {
                    st.close();
                }
                catch( SQLException e )
                {
                }
            }
            if ( conn != null )
            {
                try
                {
                    conn.close();
                }
                catch( SQLException e )
                {
                }
            }
        }
    }

    // Copies accessTable, eventTable and forwardedEventTable into new tables with NTEXT columns and swaps them into place
    private static void upgradeTo7593( DatabaseJDBC db, int productMajorVersion, int dbSchemaVersionNum, PrintStream log) throws DatabaseException
    {
        if ( log == null )
            log = System.out;

        final int targetVersion = 7593;
        if ( dbSchemaVersionNum >= targetVersion )
        {
            log.println("Upgrade: This database already was at the '" + targetVersion + "' level" );
            return; // already at the desired level or greater
        }

        log.println("Upgrade: About to upgrade the database to the '" + targetVersion + "' level on " + (new Date()).toString() );
        log.println( "Upgrade: Changing text column to ntext in accessTable, eventTable, and forwardedEventTable.");
        Connection conn = null;
        Statement st = null;
        JDBCPropertyBean config = null;
        ResultSet rs = null;
        try
        {
            config = (JDBCPropertyBean)db.getConfig( "123" );

            conn = db.getRealConnection();
            st = conn.createStatement();

            conn.setAutoCommit(true);

            // The provider check covers just the table copying and renaming. The version update
            // below runs for every provider.
            if ( (config.getProviderName().equals("SQLServer") ) || ( config.getProviderName().equals("MSDE") ) ) // SQL Server and MSDE only
            {
                String stepName = "the access table";
                log.println("Upgrade: about to upgrade " + stepName + ".  This may take awhile if there is a lot of access data...");

                // Make sure that the temp table doesn't exist...
                try
                {
                    // The DROP is expected to fail when no earlier attempt left a temp table, so
                    // the exception is the normal case here. If the temp table did exist, the
                    // leftover accessTable_to_be_dropped is dropped too. If that one is missing,
                    // the resulting exception is caught the same way.
                    st.executeUpdate( "DROP TABLE accessTable_temp" );
                    // if I got here, then the temp table somehow existed; also drop the old leftover table
                    st.executeUpdate( "DROP TABLE accessTable_to_be_dropped" );
                }
                catch (SQLException sqle)
                {
                    log.println("Upgrade: assured that old temp access table was not left over from previous attempt");
                    // do nothing, its the success case, we *want* an exception
                }

                // Make a temporary copy of the accessTable
                StringBuilder sql = new StringBuilder( "CREATE TABLE accessTable_temp( handle_id BIGINT, user_id BIGINT, op NUMERIC(4), opDate  DATETIME, commentText NTEXT, changeData  NTEXT )" );
                log.println("Upgrade: creating a temporary access table: " + sql.toString() );
                try
                {
                    st.executeUpdate( sql.toString() );
                }
                catch( SQLException sqle )
                {
                    log.println("Upgrade: Failed to create the temporary access table using this command: " + sql.toString() );
                    sqle .printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to create the temporary access table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                // This copies every row of accessTable. On large access data it can take a long
                // time, and it runs in auto-commit mode.
                String sql2 = "INSERT INTO accessTable_temp( handle_id, user_id, op, opDate, commentText, changeData ) SELECT handle_id, user_id, op, opDate, commentText, changeData FROM accessTable";
                log.println("Upgrade: successfully created the temporary access table.  Populating it: " + sql2 );
                try
                {
                    st.executeUpdate( sql2 );
                }
                catch( SQLException sqle )
                {
                    log.println("Upgrade: Failed to populate the temporary access table using this command: " + sql2 );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to populate the temporary access table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
                log.println("Upgrade: Successfully created the new copy.  We'll move it into place later." );

                // Make sure that the temp event table doesn't exist...
                try
                {
                    // The same leftover-cleanup pattern as for the access table: an exception here
                    // means there was nothing to clean up.
                    st.executeUpdate( "DROP TABLE eventTable_temp" );
                    // if I got here, then the temp table somehow existed; also drop the old leftover table
                    st.executeUpdate( "DROP TABLE eventTable_to_be_dropped" );
                }
                catch (SQLException sqle)
                {
                    log.println("Upgrade: assured that old temp event table was not left over from previous attempt");
                    // do nothing, its the success case, we *want* an exception
                }

                // Make a temporary copy of the eventTable
                sql = new StringBuilder( "CREATE TABLE eventTable_temp( queueName VARCHAR( 128 ), eventObj NTEXT, eventOrder bigint, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
                log.println("Upgrade: creating a temporary event table: " + sql.toString() );
                try
                {
                    st.executeUpdate( sql.toString() );
                }
                catch( SQLException sqle )
                {
                    log.println("Upgrade: Failed to create the temporary event table using this command: " + sql.toString() );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to create the temporary event table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                // The column list must match eventTable. eventObj moves into an NTEXT column.
                sql2 = "INSERT INTO eventTable_temp( queueName, eventObj, eventOrder, batchID, seqNo ) SELECT queueName, eventObj, eventOrder, batchID, seqNo FROM eventTable";
                log.println("Upgrade: successfully created the temporary event table.  Populating it: " + sql2 );
                try
                {
                    st.executeUpdate( sql2 );
                }
                catch( SQLException sqle )
                {
                    log.println("Upgrade: Failed to populate the temporary event table using this command: " + sql2 );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to populate the temporary event table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
                log.println("Upgrade: Successfully created the new copy.  We'll move it into place later." );

                // Make sure that the temp forwardedEvent table doesn't exist...
                try
                {
                    // The forwardedEvent temp and drop names follow their own naming, different
                    // from the other two tables. The drop and rename calls below must use exactly
                    // these names.
                    st.executeUpdate( "DROP TABLE forwardedEvent_temp" );
                    // if I got here, then the temp table somehow existed; also drop the old leftover table
                    st.executeUpdate( "DROP TABLE forwardedEv_drop_me" );
                }
                catch (SQLException sqle)
                {
                    log.println("Upgrade: assured that old temp forwardedEvent table was not left over from previous attempt");
                    // do nothing, its the success case, we *want* an exception
                }

                // Make a temporary copy of the forwardedEventTable
                sql = new StringBuilder( "CREATE TABLE forwardedEvent_temp( queueName VARCHAR( 128 ), eventObj NTEXT, eventOrder bigint, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );
                log.println("Upgrade: creating a temporary forwardedEvent table: " + sql.toString() );
                try
                {
                    st.executeUpdate( sql.toString() );
                }
                catch( SQLException sqle )
                {
                    log.println("Upgrade: Failed to create the temporary forwardedEvent table using this command: " + sql.toString() );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to create the temporary forwarded table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                // All three copies are complete before any rename starts. A failure up to this
                // point leaves the original tables untouched and in use.
                sql2 = "INSERT INTO forwardedEvent_temp( queueName, eventObj, eventOrder, batchID, seqNo ) SELECT queueName, eventObj, eventOrder, batchID, seqNo FROM forwardedEventTable";
                log.println("Upgrade: successfully created the temporary forwardedEvent table.  Populating it: " + sql2 );
                try
                {
                    st.executeUpdate( sql2 );
                }
                catch( SQLException sqle )
                {
                    log.println("Upgrade: Failed to populate the temporary forwardedEvent table using this command: " + sql2 );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to populate the temporary forwardedEvent table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
                log.println("Upgrade: Successfully created the new copy." );


                // now rename things to put the new accessTable into place
                try
                {
                    // renameDatabase receives the provider name, so the rename syntax can follow
                    // the dialect.
                    renameDatabase( st, "accessTable", "accessTable_to_be_dropped", log, config.getProviderName() );
                }
                catch( SQLException sqle )
                {
                    // At this point no rename has happened, so all three originals are still live
                    // and all three temp copies still exist.
                    log.println( "Upgrade: Failed to rename accessTable to accessTable_to_be_dropped.  Leaving them both in place" );
                    log.println( "Upgrade: To complete this step and restore consistency, it will be necessary to perform the following 3 steps:" );
                    log.println( "Upgrade: 1. rename accessTable to something else, then rename accessTable_temp to accessTable, then drop the something else table." );
                    log.println( "Upgrade: 2. rename eventTable to something else, then rename eventTable_temp to eventTable, then drop the something else table." );
                    log.println( "Upgrade: 3. rename forwardedEventTable to something else, then rename forwardedEvent_temp to forwardedEventTable, then drop the something else table." );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to rename accessTable to accessTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                try
                {
                    renameDatabase( st, "accessTable_temp", "accessTable", log, config.getProviderName() );
                }
                catch( SQLException sqle )
                {
                    // Here the original has already been moved aside. accessTable_temp holds the
                    // good data but is not yet under the expected name.
                    log.println( "Upgrade: Failed to rename the new accessTable_temp to accessTable.  Leaving them both in place.  The table named accessTable_temp is your good accessTable table" );
                    log.println( "Upgrade: To complete this step and restore consistency, it will be necessary to perform the following 3 steps:" );
                    log.println( "Upgrade: 1. rename accessTable_temp to accessTable, then drop the accessTable_to_be_dropped table." );
                    log.println( "Upgrade: 2. rename eventTable to something else, then rename eventTable_temp to eventTable, then drop the something else table." );
                    log.println( "Upgrade: 3. rename forwardedEventTable to something else, then rename forwardedEvent_temp to forwardedEventTable, then drop the something else table." );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to rename accessTable_temp to accessTable because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }


                try
                {
                    // The drop happens only after the copy is in place under the original name, so
                    // losing the old table here cannot lose data.
                    st.executeUpdate( "DROP TABLE accessTable_to_be_dropped" );
                    log.println( "Successfully dropped table accessTable_to_be_dropped" );
                }
                catch( SQLException sqle )
                {
                    log.println( "Upgrade: Failed to drop table accessTable_to_be_dropped.  It is not needed anymore" );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to drop table accessTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }



                // The access table swap is finished, so the recovery instructions from here on
                // list only the two remaining tables.
                try
                {
                    renameDatabase( st, "eventTable", "eventTable_to_be_dropped", log, config.getProviderName() );
                }
                catch( SQLException sqle )
                {
                    log.println( "Upgrade: Failed to rename eventTable to eventTable_to_be_dropped.  Leaving them both in place" );
                    log.println( "Upgrade: To complete this step and restore consistency, it will be necessary to perform the following 2 steps:" );
                    log.println( "Upgrade: 1. rename eventTable to something else, then rename eventTable_temp to eventTable, then drop the something else table." );
                    log.println( "Upgrade: 2. rename forwardedEventTable to something else, then rename forwardedEvent_temp to forwardedEventTable, then drop the something else table." );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to rename eventTable to eventTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                try
                {
                    renameDatabase( st, "eventTable_temp", "eventTable", log, config.getProviderName() );
                }
                catch( SQLException sqle )
                {
                    log.println( "Upgrade: Failed to rename the new eventTable_temp to eventTable.  Leaving them both in place.  The table named eventTable_temp is your good eventTable table" );
                    log.println( "Upgrade: To complete this step and restore consistency, it will be necessary to perform the following 2 steps:" );
                    log.println( "Upgrade: 1. rename eventTable_temp to eventTable, then drop the eventTable_to_be_dropped table." );
                    log.println( "Upgrade: 2. rename forwardedEventTable to something else, then rename forwardedEvent_temp to forwardedEventTable, then drop the something else table." );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to rename eventTable_temp to accessTable_temp because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                try
                {
                    st.executeUpdate( "DROP TABLE eventTable_to_be_dropped" );
                    log.println( "Successfully dropped table eventTable_to_be_dropped" );

                }
                catch( SQLException sqle )
                {
                    log.println( "Upgrade: Failed to drop table eventTable_to_be_dropped.  It is not needed anymore" );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to drop table eventTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }


                try
                {
                    // This is the last swap. Its failure messages describe only
                    // forwardedEventTable.
                    renameDatabase( st, "forwardedEventTable", "forwardedEv_drop_me", log, config.getProviderName() );
                }
                catch( SQLException sqle )
                {
                    log.println( "Upgrade: Failed to rename forwardedEventTable to forwardedEv_drop_me.  Leaving them both in place" );
                    log.println( "Upgrade: To complete this step and restore consistency, it will be necessary to perform the following step:" );
                    log.println( "Upgrade:. rename forwardedEventTable to something else, then rename forwardedEvent_temp to forwardedEventTable, then drop the something else table." );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to rename eventTable to eventTable_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                try
                {
                    renameDatabase( st, "forwardedEvent_temp", "forwardedEventTable", log, config.getProviderName() );
                }
                catch( SQLException sqle )
                {
                    log.println( "Upgrade: Failed to rename the new forwardedEvent_temp to forwardedEventTable.  Leaving them both in place.  The table named forwardedEvent_temp is your good forwardedEventTable" );
                    log.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename forwardedEvent_temp to forwardedEventTable, then drop forwardedEv_drop_me." );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to rename forwardedEvent_temp to forwardedEventTable because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                try
                {
                    // This final drop failing still fails the step, so the stored level stays
                    // below 7593. A rerun then copies all three tables again.
                    st.executeUpdate( "DROP TABLE forwardedEv_drop_me" );
                }
                catch( SQLException sqle )
                {
                    log.println( "Upgrade: Failed to drop table forwardedEv_drop_me.  It is not needed anymore" );
                    sqle.printStackTrace();
                    throw new DatabaseException(1510, "Upgrade: Failed to drop table forwardedEv_drop_me because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
            }

            // For SQL Server and MSDE this line runs only after all three swaps and drops succeed.
            // A rerun after a partial failure begins again with the leftover-table cleanup.
            String sql2 = "UPDATE NextID_table SET next_handle = " + targetVersion + " WHERE class_name = 'db version'" ;
            st.executeUpdate( sql2 );

            log.println("Upgrade: Completed step " + targetVersion );
        }
        catch( Exception e )
        {
            log.println("Upgrade: Failed step " + targetVersion + " because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + targetVersion, e );
        }
        finally
        {
            if ( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( SQLException e )
                {
                }
            }
            // Close errors are ignored so the original failure, if there is one, is the exception
            // the caller sees.
            if ( st != null )
            {
                try
                {
                    st.close();
                }
                catch( SQLException e )
                {
                }
            }
            if ( conn != null )
            {
                try
                {
                    conn.close();
                }
                catch( SQLException e )
                {
                }
            }
        }
    }
    
}
