package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

/**
 * Each upgradeToNNNN step moves the schema to one level and then records that level in the
 * NextID_table row whose class_name is 'db version'. A step returns at once when versionNumber
 * already meets its level, so running the whole chain again is harmless. Steps run in ascending
 * order, and each one assumes the earlier ones have been applied.
 */
public class setupDatabase
{

    /**
     * Adds rm_instance_table and fills it from the 'rm_instance_handle' rows of DSProp_table.
     * Whether the table exists is learned only from whether the count query throws. A SQLException
     * from prepare or execute sends control to the outer catch, which creates the table.
     */
    private static void upgradeTo7803( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream os ) throws DatabaseException
    {
        if( os == null )
        {
            os = System.out;
        }

        if( versionNumber >= 7803 )
        {
            os.println( "Upgrade: This database already was at the '7803' level" );
            return;
        }
        os.println( "Upgrade: About to upgrade the database to the '7803' level on " + new java.util.Date().toString() );
        os.println( "Upgrade: Adding the rm_instance_table table, for RM" );
        Connection c = null;
        PreparedStatement ps = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        try
        {
            b = (JDBCPropertyBean)db.getConfig( "123" );
            c = db.getRealConnection();
            s = c.createStatement();
            String selectStatement;
            try
            {
                selectStatement = "select count(*) from rm_instance_table";
                ps = c.prepareStatement( selectStatement );
                rs = ps.executeQuery();
                // This stays 0 if reading the count fails, so an unreadable count is handled the
                // same as an empty table and the copy is attempted.
                int rowNumber = 0;
                try
                {
                    while( rs.next() )
                    {
                        rowNumber = rs.getInt( 1 );
                    }
                }
                catch( SQLException sqle )
                {
                    os.println( "Upgrade: table rm_instance_table is empty" );
                }

                try
                {
                    c.setAutoCommit( false );
                    // When the table already holds rows, the copy is skipped so that rerunning the
                    // step does not duplicate them. The version is still bumped.
                    if( rowNumber > 0 )
                    {
                        os.println( "Upgrade: table rm_instance_table already exists with data populated" );
                    }
                    else
                    {
                        String populateit = "INSERT INTO rm_instance_table( handle_id, rm_instance_handle ) SELECT handle_id, stringVal FROM DSProp_table WHERE propName = 'rm_instance_handle'";
                        os.println( "Upgrade: populate the data into new table: " + populateit );
                        s.executeUpdate( populateit );
                    }
                    
                    // The bump is in the same transaction as the copy, so the version reaches 7803
                    // only if the copy commits.
                    String bump = "UPDATE NextID_table SET next_handle = 7803 WHERE class_name = 'db version'";
                    s.executeUpdate( bump );
                    c.commit();
                    c.setAutoCommit( true );
                    os.println( "Upgrade: Completed step 7803" );
                    // Returning here still runs the finally block. It also skips the completion
                    // message at the end of the method, so that message prints only once on this
                    // path.
                    return;
                }
                catch( SQLException sqle )
                {
                    c.rollback();
                    os.println( "Upgrade: Failed to populate the data to table rm_instance_table" );
                    sqle.printStackTrace();
                    // This DatabaseException is not a SQLException, so the sibling catch below
                    // does not handle it. The outermost catch wraps it again as "Failed step
                    // 7803".
                    throw new DatabaseException( 1510, "Upgrade: Failed to populate the data because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
            }
            catch( SQLException sqle )
            {
                // here we will attempt to create the rm_instance_table and populate the data
                // we don't know whether table exists or has data without catching an exception
                
                os.println( "Upgrade: rm_instance_table table does not exist, will create a new one and populate the data" );
                os.println( sqle.getMessage() );
                os.println( "Upgrade: adding the rm_instance_table" );
                String createStatement = null;
                // Oracle uses VARCHAR2 with CHAR length semantics, so the column holds 256
                // characters rather than 256 bytes. The other providers use BIGINT for handle_id
                // and plain VARCHAR.
                if ( b.getProviderName().equals( "Oracle" ) )
                {
                    createStatement = "CREATE TABLE rm_instance_table( handle_id INTEGER, rm_instance_handle VARCHAR2( 256 CHAR) )";
                }
                // postgres / DB2 / MS SQL (SQL Server or MSDE) / MySQL
                else if ( b.getProviderName().equals( "postgresql" ) ||
                          b.getProviderName().equals( "DB2" ) ||
                          b.getProviderName().equals( "SQLServer" ) ||
                          b.getProviderName().equals( "MSDE" ) ||
                          b.getProviderName().equals( "MySQL" ) )
                {
                    createStatement = "CREATE TABLE rm_instance_table( handle_id BIGINT, rm_instance_handle VARCHAR( 256 ) )";
                }
                else
                {
                    // This throw happens before anything is created. The outer catch wraps it, so
                    // an unknown provider fails the step with nothing changed.
                    throw new DatabaseException( 1510, "Upgrade: Unrecognized provider: " + b.getProviderName() );
                }
                
                // create this table and a couple of indexes, then populate the data
                try
                {
                    // The create, both indexes, the copy and the version bump are grouped under
                    // one commit. The rollback below undoes whatever the provider left
                    // uncommitted.
                    c.setAutoCommit( false );
                    os.println( "Upgrade: creating the rm_instance_table table: " + createStatement );
                    s.execute( createStatement );

                    os.println( "Upgrade: creating INDEX rm_instance_handle_id: " + "CREATE INDEX rm_instance_handle_id ON rm_instance_table( handle_id )" );
                    s.execute( "CREATE INDEX rm_instance_handle_id ON rm_instance_table( handle_id )" );

                    os.println( "Upgrade: creating CREATE INDEX rm_instance_handle_rm_handle: " + "CREATE INDEX rm_instance_handle_rm_handle ON rm_instance_table( rm_instance_handle )" );
                    s.execute( "CREATE INDEX rm_instance_handle_rm_handle ON rm_instance_table( rm_instance_handle )" );

                    String populateit = "INSERT INTO rm_instance_table( handle_id, rm_instance_handle ) SELECT handle_id, stringVal FROM DSProp_table WHERE propName = 'rm_instance_handle'";
                    os.println( "Upgrade: populate the data into new table: " + populateit );
                    s.executeUpdate( populateit );
                    
                    String bump = "UPDATE NextID_table SET next_handle = 7803 WHERE class_name = 'db version'";
                    s.executeUpdate( bump );
                    c.commit();
                    c.setAutoCommit( true );
                }
                catch( SQLException sqle1 )
                {
                    c.rollback();
                    os.println( "Upgrade: Failed to create the rm_instance_table and populate the data" );
                    sqle1.printStackTrace();
                    throw new DatabaseException( 1510, "Upgrade: Failed to create the rm_instance_table and populate the data because of this exception: " + sqle1.getClass().getName() + " with this message: " + sqle1.getMessage() );
                }
            }            
        }
        catch( Exception d )
        {
            os.println( "Upgrade: Failed step 7803 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );

            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7803, d );
        }
        finally
        {
            try
            {
                if ( rs != null )
                {
                    rs.close();
                }
                if ( ps != null )
                {
                    ps.close();
                    ps = null;
                }
            }
            catch( SQLException sqle ) { /* ignore */ }
            
            if( s != null )
            {
                try
                {
                    s.close();
                }
                catch( SQLException sqle ) { /* ignore */ }
            }
            if( c != null )
            {
                try
                {
                    c.close();
                }
                catch( SQLException sqle ) { /* ignore */ }
            }
        }
        // Reached only on the path that creates the table, because the existing-table path has
        // already returned.
        os.println( "Upgrade: Completed step 7803" );
    }
    /**
     * Adds the isContentIndexable column to Class_Def_Table. A failing SELECT of that column, for
     * any reason, is taken to mean the column is missing.
     */
    private static void upgradeTo7804( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream os ) throws DatabaseException
    {
        if( os == null )
        {
            os = System.out;
        }

        if( versionNumber >= 7804 )
        {
            os.println( "Upgrade: This database already was at the '7804' level" );
            return;
        }
        os.println( "Upgrade: About to upgrade the database to the '7804' level on " + new java.util.Date().toString() );
        os.println( "Upgrade: add database column to class_def_table for 'isContentIndexable' feature, allowing sites to turn off content indexing on a per-class basis" );
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        try
        {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig( "123" );
            String update;
            try
            {
                try
                {
                    // does this column exist?
                    os.println( "Upgrade: looking for isContentIndexable column" );
                    String query = "SELECT isContentIndexable FROM Class_Def_Table";
                    s.executeQuery( query );
                    os.println( "Upgrade: found a isContentIndexable column" );
                }
                catch( Exception e )
                {
                    // A provider that is not listed below leaves update empty. Executing it then
                    // fails, and the step throws without bumping the version.
                    update = "";
                    
                    if ( b.getProviderName().equals( "SQLServer" ) ||
                         b.getProviderName().equals( "MSDE" ) ||
                         b.getProviderName().equals( "DB2" ) )
                    {
                        update = "ALTER TABLE Class_Def_Table ADD isContentIndexable INTEGER";
                    }
                    else if ( b.getProviderName().equals( "Oracle" ) )
                    {
                        update = "ALTER TABLE Class_Def_Table ADD ( isContentIndexable INTEGER )";
                    }
                    else if ( b.getProviderName().equals( "postgresql" ) ||
                              b.getProviderName().equals( "MySQL" ) )
                    {
                        update = "ALTER TABLE Class_Def_Table ADD COLUMN isContentIndexable INTEGER";
                    }
                    
                    // add the column
                    os.println( "Upgrade: Updating class_def_table by running this: " + update );
                    s.executeUpdate( update );
                    os.println( "Upgrade: done running this query: " + update );

                    // turn it on for ALL rows
                    update = "UPDATE Class_Def_Table SET isContentIndexable = 1";
                    os.println( "Upgrade: Setting all documents to be content indexable: " + update );
                    s.executeUpdate( update );
                    os.println( "Upgrade: done running this query: " + update );
                }
                // Now the grand finale, to update the DB version number
                update = "UPDATE NextID_table SET next_handle = 7804 WHERE class_name = 'db version'";
                s.executeUpdate( update );
                os.println( "Upgrade: Completed step 7804" );
            }
            catch( SQLException sqle )
            {
                // The outer catch(Exception) wraps this again, so callers see "Failed step 7804"
                // with this exception as its cause.
                throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
        }
        catch( SQLException d )
        {
            os.println( "Upgrade: Failed step 7804 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7804, d );
        }
        catch ( Exception e )
        {
            os.println( "Upgrade: Failed step 7804 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();

            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7804, e );
        } finally
        {
            if ( rs != null )
            {
                try { rs.close(); }
                catch( SQLException sqle ) { /* ignore */ }
            }
            if ( s != null )
            {
                try { s.close(); }
                catch( SQLException sqle ) { /* ignore */ }
            }
            if ( c != null )
            {
                try { c.close(); }
                catch( SQLException sqle ) { /* ignore */ }
            }
        }
    }

    /**
     * Adds the optimized_directory flag to CE_table. The SELECT probe works the same way as in
     * step 7804: any failure is taken to mean the column is absent.
     */
    private static void upgradeTo7805( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream os ) throws DatabaseException
    {
        if( os == null )
        {
            os = System.out;
        }

        if( versionNumber >= 7805 )
        {
            os.println( "Upgrade: This database already was at the '7805' level" );
            return;
        }
        os.println( "Upgrade: About to upgrade the database to the '7805' level on " + new java.util.Date().toString() );
        os.println( "Upgrade: add database column to the CE_table, to indicate which content elements are sitting under a squished (optimized) directory" );
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        try
        {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig( "123" );
            String update;
            try
            {
                try
                {
                    // does this column exist?
                    os.println( "Upgrade: looking for optimized_directory column" );
                    String query = "SELECT optimized_directory FROM CE_table";
                    s.executeQuery( query );
                    os.println( "Upgrade: found a optimized_directory column" );
                }
                catch( Exception e )
                {
                    update = "";
                    
                    if ( b.getProviderName().equals( "SQLServer" ) ||
                         b.getProviderName().equals( "MSDE" ) ||
                         b.getProviderName().equals( "DB2" ) )
                    {
                        // NUMERIC(1) holds the flag as 0 or 1. Only the ALTER syntax differs
                        // between providers.
                        update = "ALTER TABLE CE_table ADD optimized_directory NUMERIC(1)";
                    }
                    else if ( b.getProviderName().equals( "Oracle" ) )
                    {
                        update = "ALTER TABLE CE_table ADD ( optimized_directory NUMERIC(1) )";
                    }
                    else if ( b.getProviderName().equals( "postgresql" ) ||
                              b.getProviderName().equals( "MySQL" ) )
                    {
                        update = "ALTER TABLE CE_table ADD COLUMN optimized_directory NUMERIC(1)";
                    }
                    
                    // add the column
                    os.println( "Upgrade: Updating CE_table by running this: " + update );
                    s.executeUpdate( update );
                    os.println( "Upgrade: done running this query: " + update );

                    // lastly, turn the bools to 0
                    String populateit = "UPDATE CE_TABLE SET optimized_directory = 0";
                    os.println( "Upgrade: done running this query: " + populateit );
                    s.executeUpdate( populateit );
                    os.println( "Upgrade: done running this query: " + populateit );
                }
                // Now the grand finale, to update the DB version number
                update = "UPDATE NextID_table SET next_handle = 7805 WHERE class_name = 'db version'";
                s.executeUpdate( update );
                os.println( "Upgrade: Completed step 7805" );
            }
            catch( SQLException sqle )
            {
                throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
        }
        catch( SQLException d )
        {
            os.println( "Upgrade: Failed step 7805 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();

            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7805, d );
        }
        catch ( Exception e )
        {
            os.println( "Upgrade: Failed step 7805 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );

            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7805, e );
        } finally
        {
            if ( rs != null )
            {
                try { rs.close(); }
                catch( SQLException sqle ) { /* ignore */ }
            }
            if ( s != null )
            {
                try { s.close(); }
                catch( SQLException sqle ) { /* ignore */ }
            }
            if ( c != null )
            {
                try { c.close(); }
                catch( SQLException sqle ) { /* ignore */ }
            }
        }
    }    

    /**
     * Creates CE_guid_Mapping when a SELECT from it fails. The same CREATE text is used for every
     * provider, so no provider check is needed here.
     */
    private static void upgradeTo7806( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream os ) throws DatabaseException
    {
        if( os == null )
        {
            os = System.out;
        }

        if( versionNumber >= 7806 )
        {
            os.println( "Upgrade: This database already was at the '7806' level" );
            return;
        }
        os.println( "Upgrade: About to upgrade the database to the '7806' level on " + new java.util.Date().toString() );
        os.println( "Upgrade: adding the database table 'CE_guid_Mapping' to support content store partitioning" );
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        try
        {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig( "123" );
            String update = null;
            try
            {
                try
                {
                    // does this table exist?
                    os.println( "Upgrade: looking for the CE_guid_Mapping table" );
                    String query = "SELECT * FROM CE_guid_Mapping";
                    s.executeQuery( query );
                    os.println( "Upgrade: found the CE_guid_Mapping table" );
                }
                catch( Exception e )
                {
                    update = "CREATE TABLE CE_guid_Mapping( repoID INTEGER, guid VARCHAR( 128 ))";
                    // create the table
                    os.println( "Upgrade: Creating the table by running this: " + update );
                    s.executeUpdate( update );
                    os.println( "Upgrade: done running this query: " + update );
                }
                
                // Now the grand finale, to update the DB version number
                update = "UPDATE NextID_table SET next_handle = 7806 WHERE class_name = 'db version'";
                s.executeUpdate( update );
                os.println( "Upgrade: Completed step 7806" );
            }
            catch( SQLException sqle )
            {
                throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
        }
        catch( SQLException d )
        {
            os.println( "Upgrade: Failed step 7806 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();

            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7806, d );
        }
        catch ( Exception e )
        {
            os.println( "Upgrade: Failed step 7806 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );

            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7806, e );
        } finally
        {
            if ( rs != null )
            {
                try { rs.close(); }
                catch( SQLException sqle ) { /* ignore */ }
            }
            if ( s != null )
            {
                try { s.close(); }
                catch( SQLException sqle ) { /* ignore */ }
            }
            if ( c != null )
            {
                try { c.close(); }
                catch( SQLException sqle ) { /* ignore */ }
            }
        }
    }

    /**
     * Makes sure handle 10003 has a password value of two spaces. The value is written to wherever
     * getColumnMapping says User.password lives.
     */
    private static void upgradeTo7807( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream os ) throws DatabaseException
    {
        if( os == null )
        {
            os = System.out;
        }

        if( versionNumber >= 7807 )
        {
            os.println( "Upgrade: This database already was at the '7807' level" );
            return;
        }
        os.println( "Upgrade: About to upgrade the database to the '7807' level on " + new java.util.Date().toString() );
        os.println( "Upgrade: Storing a placeholding in the DSProp_table for guest's password, to assure that the property value is legal" );
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        try
        {
            c = db.getRealConnection();
            s = c.createStatement();
            b = (JDBCPropertyBean)db.getConfig( "123" );
            String update; 
            try
            {
                String query;
                // A null result means the password is not mapped to a column, so it is kept as a
                // DSProp_table property row. Otherwise it is a column of DSObject_table.
                String column = getColumnMapping( c, "User", "password" );
                if ( column == null )
                {
                    query = "SELECT count(*) FROM DSProp_table WHERE handle_id = 10003 AND propName = 'password'";
                    os.println( "Running this query to see if we've got a value already: " + query );
                    rs = s.executeQuery( query );
                    // count(*) always returns exactly one row, so next() is not checked.
                    rs.next();
                    // An existing row is left untouched, so a real password is never overwritten
                    // on that path. The column path below always overwrites.
                    if ( rs.getInt( 1 ) > 0 )
                    {
                        os.println("We've already got a value");
                        update = null;
                    }
                    else if ( !b.getProviderName().equals( "SQLServer" ) &&
                         !b.getProviderName().equals( "MSDE" ) )
                    {
                        update = "INSERT INTO DSProp_table( handle_class, handle_index, handle_id, isPrivate, propName,   type, propdesc_ID, ordering, stringVal ) VALUES( 3,            1,            10003,     0,         'password', 13,   0,           0,        '" + "  " + "' )";
                    }
                    // SqlServer and MSDE may store extended unicode chars
                    else
                    {
                        // The N prefix makes the literal a national-character string for SQL
                        // Server and MSDE. The row is otherwise identical to the one above.
                        update = "INSERT INTO DSProp_table( handle_class, handle_index, handle_id, isPrivate, propName,   type, propdesc_ID, ordering, stringVal ) VALUES( 3,            1,            10003,     0,         'password', 13,   0,           0,        N'" + "  " + "' )";
                    }
                }
                else
                {
                    update = "UPDATE DSObject_table SET " + column + " = " + "'  '" + " WHERE handle_id = 10003";
                }
                // update is null only when a property row already exists. In that case only the
                // version bump runs.
                if ( update != null )
                {
                    os.println( "Running this update to set a fake password: " + update );
                    s.executeUpdate( update );
                    os.println( "Done running this update to set a fake password: " + update );
                }

                // Now the grand finale, to update the DB version number
                update = "UPDATE NextID_table SET next_handle = 7807 WHERE class_name = 'db version'";
                s.executeUpdate( update );
                os.println( "Upgrade: Completed step 7807" );
            }
            catch( SQLException sqle )
            {
                throw new DatabaseException( 1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
        }
        catch( SQLException d )
        {
            os.println( "Upgrade: Failed step 7807 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();

            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7807, d );
        }
        catch ( Exception e )
        {
            os.println( "Upgrade: Failed step 7807 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );

            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7807, e );
        } finally
        {
            if ( rs != null ) { try { rs.close(); } catch( SQLException sqle ) { /* ignore */ } }
            if ( s != null ) { try { s.close(); } catch( SQLException sqle ) { /* ignore */ } }
            if ( c != null ) { try { c.close(); } catch( SQLException sqle ) { /* ignore */ } }
        }
    }

    /**
     * Queues the statements that redefine the DSObj_handle_id index in
     * finalIndexUpdates; they are applied at the end of the upgrade.
     */
    private static void upgradeTo7808( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream os, List<String> finalIndexUpdates ) throws DatabaseException
    {
        if( os == null )
        {
            os = System.out;
        }

        if( versionNumber >= 7808 )
        {
            os.println( "Upgrade: This database already was at the '7808' level" );
            return;
        }
        os.println( "Upgrade: About to upgrade the database to the '7808' level on " + new java.util.Date().toString() );
        os.println( "Upgrade: Adding index changes for index DSObj_handle_id." );
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        try
        {
            b = (JDBCPropertyBean)db.getConfig( "123" );
            c = db.getRealConnection();
            s = c.createStatement();

            // Explicitly set autocommit.
            c.setAutoCommit( true );
            
            String dropText = null;  // correct SQL to drop existing indexes
            String addText = null;   // correct SQL to add new indexes.
            
            // On Oracle the primary-key constraint is dropped first and re-added last. The
            // resulting order is: drop constraint, drop index, create index, add constraint.
            if ( b.getProviderName().equals( "Oracle" ) )
            {
                // drop the primary key constraint before dropping the index
                String dropConstraint = "ALTER TABLE DSObject_table DROP CONSTRAINT DSobject_PK";
                os.println("Upgrader: about to add a drop constraint first: " + dropConstraint);
                finalIndexUpdates.add(dropConstraint);
            }
            // SQL Server and MSDE put the extra columns in INCLUDE instead of the key. The other
            // providers list all five columns as key columns.
            if ( b.getProviderName().equals( "SQLServer" ) ||
                 b.getProviderName().equals( "MSDE" ) )
            {
                dropText = "DROP INDEX DSObject_table.DSObj_handle_id";
                addText = "CREATE INDEX DSObj_handle_id ON DSObject_table(handle_id,Object_isDeleted)INCLUDE( handle_class,handle_index,Object_title)";

            }
            else if ( b.getProviderName().equals( "Oracle" ) ||
                    b.getProviderName().equals( "postgresql" ) )
            {
                dropText = "DROP INDEX DSObj_handle_id";
                addText = "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted, handle_class, handle_index, Object_title )";
            }             
            else if ( b.getProviderName().equals( "DB2" ) )
            {
                dropText = "DROP INDEX DSObj_handle_id";
                addText = "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted, handle_class, handle_index, Object_title )";
            }
            else if ( b.getProviderName().equals( "MySQL" ))
            {
                // MySQL's DROP INDEX syntax names the table as well as the index.
                dropText = "DROP INDEX DSObj_handle_id ON DSObject_table";
                addText = "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted, handle_class, handle_index, Object_title )";
            }

            // add these to the list we use at the end of upgrade
            os.println("Upgrade: about to add this drop: " + dropText);
            // For a provider that is not listed above, dropText and addText are still null and are
            // queued as null entries.
            finalIndexUpdates.add(dropText);
            os.println("Upgrade: about to add this index create: " + addText);
            finalIndexUpdates.add(addText);

            
            // Now we need to replace the constraint we dropped.
            
            if ( b.getProviderName().equals( "Oracle" ) ){
                // This re-creates the same DSobject_PK on handle_id that was dropped at the start
                // of the queue, so the key ends unchanged once the queue has run.
                String replaceConstraint = "ALTER TABLE DSObject_table ADD CONSTRAINT DSobject_PK PRIMARY KEY(handle_id)";
                os.println("Upgrade: about to add replace constraint: " + replaceConstraint);
                finalIndexUpdates.add(replaceConstraint);
            }

            
            
            // tell them stage is done
            os.println( "Upgrade: finished definition change for DSObject_table.DSObj_handle_id.  Will be applied at end of upgrade." );

            // Now the grand finale, to update the DB version number
            String update = "UPDATE NextID_table SET next_handle = 7808 WHERE class_name = 'db version'";
            s.executeUpdate( update );
            
        }
        catch ( Exception d )
        {
            os.println( "Upgrade: Failed step 7808 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );

            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + 7808, d );
        } finally
        {
            if ( s != null ) { try { s.close(); } catch( SQLException sqle ) { /* ignore */ } }
            if ( c != null ) { try { c.close(); } catch( SQLException sqle ) { /* ignore */ } }
        }
        os.println( "Upgrade: Completed step 7808" );
    }
}
