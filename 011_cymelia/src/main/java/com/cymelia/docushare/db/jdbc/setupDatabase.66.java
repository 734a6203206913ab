package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class setupDatabase 
{

    // Classes that have ID columns.
    private static HashMap classIDMap = new HashMap(); // Hash of classname=classID

    /**
     * Kept as a string because it is spliced directly into TOP, ROWNUM and LIMIT clauses and into
     * log text.
     */
    private static String addIDChunkSize = "1000";

    /**
     * Fills idCol, and idCol2 when indexCol2 is not null, for every row of table whose idCol is
     * still NULL. It works one class at a time, in chunks of addIDChunkSize rows, committing on c2
     * after each chunk. Columns, table and class values are joined straight into the SQL text. Any
     * failure rolls back c2, logs the last query, and is rethrown as DatabaseException 1510.
     */
    private static void addIDs( 
                               String table, Statement s, Connection c2, String classCol, String indexCol, String idCol, String classCol2, String indexCol2, String idCol2,
                               JDBCPropertyBean b, PrintStream pstream )
    throws DatabaseException
    {
        long indexShift = 10000;	    // Index shift used for handle IDs.
        Statement s2 = null;    // Second statement, used for the batched update statements; the first is used for the selects.
        ResultSet rs = null;

        boolean twoIDs = indexCol2 != null;	// Use both ID sets.
        int rows = 0;
        StringBuilder query = null;
        try
        {
            s2 = c2.createStatement();
            Iterator iter = classIDMap.entrySet().iterator();
            while ( iter.hasNext() )
            {
                Map.Entry entry = (Map.Entry) iter.next();
                // Each class is handled separately because the select filters on the class column.
                // A class not in classIDMap never gets its IDs filled in. If the map is empty,
                // nothing is updated at all.
                int classID = (int) ( (Integer)entry.getValue() ).intValue();
                String classname = (String) entry.getKey();
                rows = 0;
                pstream.println( "Adding " + table + " handle ids for " + classname );

                while ( true ) // Do while there are still rows to do
                {

                    if ( b.getProviderName().equals( "MSDE" ) || b.getProviderName().equals( "SQLServer" ) )
                    {
                        // SQL Server and MSDE cap the chunk with TOP. Oracle uses ROWNUM and
                        // postgresql uses LIMIT below. Any other provider gets no cap, so all the
                        // class's NULL rows come back in one pass.
                        query = new StringBuilder( "SELECT TOP " + addIDChunkSize + " " + indexCol );
                    }
                    else
                    {
                        query = new StringBuilder( "SELECT " + indexCol );
                    }
                    if ( twoIDs )
                    {
                        query.append( ", " + indexCol2 + ", " + classCol2 );
                    }
                    query.append( " FROM " + table + " WHERE " + classCol + " = " + classID );
                    query.append( " AND " + idCol + " IS NULL " );
                    if ( b.getProviderName().equals( "Oracle" ) )
                    {
                        // ROWNUM < 1000 returns at most 999 rows, one fewer than the other
                        // providers, so the progress message overstates the Oracle chunk by one.
                        query.append( " AND ROWNUM < " + addIDChunkSize );
                    }
                    else if ( b.getProviderName().equals( "postgresql" ) )
                    {
                        query.append( " LIMIT " + addIDChunkSize );
                    }

                    // The select runs on the first connection's statement, while the updates are
                    // batched on c2. This lets the result set stay open while the batch is being
                    // built.
                    rs = s.executeQuery( query.toString() );
                    int rowsThisPass = 0; // This pass, not this class.
                    while ( rs.next() )
                    {
                        long bigClassID = classID;
                        long index = rs.getInt( indexCol );
                        // Packs the pair into one number: index times 10000 plus class, e.g. index
                        // 42 and class 7 give 420007. This keeps pairs distinct only while the
                        // class is below 10000.
                        long bigint = ( index * indexShift ) + bigClassID;

                        long class2 = 0;
                        long index2 = 0;
                        long bigint2 = 0;
                        if ( twoIDs )
                        {
                            index2 = rs.getInt( indexCol2 );
                            class2 = rs.getInt( classCol2 );
                            // The second ID uses the class read from the row, not the loop's
                            // classID, because the second column pair can refer to an object of
                            // any class.
                            bigint2 = ( index2 * indexShift ) + class2;
                        }
                        StringBuilder update = new StringBuilder( "UPDATE " + table );
                        if ( twoIDs )
                        {
                            update.append( " SET " + idCol + " = " + bigint + ", " + idCol2 + " = " + bigint2 );
                            update.append( " WHERE " + indexCol + " = " + index + " AND " + classCol + " = " + classID + " AND "
                                           + indexCol2 + " = " + index2 + " AND " + classCol2 + " = " + class2 );
                        }
                        else
                        {
                            update.append( " SET " + idCol + " = " + bigint + " WHERE " + indexCol + " = " + index + " AND " + classCol
                                           + " = " + classID );
                        }
                        s2.addBatch( update.toString() );
                        rows++;
                        rowsThisPass++;
                    }
                    rs.close();
                    rs = null;

                    // The loop ends only when a select returns no rows whose ID column is still
                    // NULL. The batch for each pass must therefore be run and committed before the
                    // next select, or the same rows would come back again.
                    if ( rowsThisPass == 0 )
                    {
                        pstream.println( "Finished " + table + " handle ids for " + classname + ", " + rows + " rows" );
                        break;
                    }

                    // Auto-commit is turned off so that each chunk's batch commits as one unit,
                    // and a failure can roll back only the chunk in progress.
                    c2.setAutoCommit( false );
                    s2.executeBatch();
                    c2.commit();
                    pstream.println( "   Did next " + addIDChunkSize + " handle_ids of class " + classname + " for a total of " + rows + " for this class so far" );
                }
            } // while more classes
        }
        catch ( Exception e )
        {
            // Cleanup is best effort here: errors while closing or rolling back are swallowed, so
            // that the original exception is the one reported.
            try
            {
                if ( rs != null )
                    rs.close();
                // s2 is closed here and again in finally. The second close is also guarded and its
                // errors are ignored.
                if ( s2 != null )
                    s2.close();
                c2.rollback();
            }
            catch ( SQLException sqle )
            {
            }
            pstream.println( "Upgrade: Failed update on " + table + " after " + rows + " rows.  Got this exception: " + e.getClass().getName()
                             + " with this message: " + e.getMessage() + ", using this query: " + query );
            throw new DatabaseException( 1510, "Failed update on " + table, e );
        }
        finally
        {
            try
            {
                if ( s2 != null )
                    s2.close();
            }
            catch ( SQLException sqle )
            {
            }
        }
    }

    /**
     * Adds the handle ID columns, then fills every row of each table with one set-based UPDATE per
     * column, and stamps the database version as 5033. If a column already exists, the failed
     * ALTER is logged and the method carries on. Any later failure returns false instead of
     * throwing.
     */
    public static boolean addHandleIDsShort( Connection c, Connection c2, JDBCPropertyBean b, PrintStream pstream ) {

        long indexShift = 10000;	    // Index shift used for handle IDs.
        Statement s = null;		// To add the columns.
        pstream.println( "addHandleIDsShort: starting..." );
        try {
            s = c.createStatement();
            String dataType; // The right integer data type
            // On Oracle the columns and the cast use integer, while everything else uses bigint.
            // The packed value is index times 10000, so it needs a wide type.
            if (b.getProviderName().equals( "Oracle" ))
                dataType = "integer";
            else
                dataType = "bigint";
        
            // Each ALTER sits in its own try block so that an earlier run that already added the
            // column does not stop the rest of the upgrade.
            try {
                pstream.println( "Adding column for DSObject_table handle id" );
                s.executeUpdate( "ALTER TABLE DSObject_table ADD handle_id " + dataType );
            }
            catch ( Exception e2 ) {
                pstream.println( "Got this exception adding column handle_id: " + e2.getClass().getName() + " with this message: " + e2.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            pstream.println( "addHandleIDsShort: added column to DSObject_table" );

            try {
                pstream.println( "Adding columns for Link_table handle ids" );
                s.addBatch( "ALTER TABLE Link_table ADD source_id " + dataType );
                s.addBatch( "ALTER TABLE Link_table ADD destination_id " + dataType );
                s.executeBatch();
            }
            catch ( Exception e3 ) {
                pstream.println( "Got this exception adding Link_table handle ids: " + e3.getClass().getName() + " with this message: " + e3.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            pstream.println( "addHandleIDsShort: added columns to link table" );

            // The batch reuses s. The Link_table batch has already run, so only the two ACL
            // statements are pending here. If that earlier batch failed, though, its statements
            // may still be queued, depending on the driver.
            try {
                pstream.println( "Adding columns for ACL_table handle ids" );
                s.addBatch( "ALTER TABLE ACL_table ADD handle_id " + dataType );
                s.addBatch( "ALTER TABLE ACL_table ADD user_group_id " + dataType );
                s.executeBatch();
            }
            catch ( Exception e4 ) {
                pstream.println( "Got this exception adding ACL_table handle ids: " + e4.getClass().getName() + " with this message: " + e4.getMessage() );
                pstream.println( "Continuing anyway." );
            }

            // The multiplier is cast before the multiply so the database computes in the wide
            // type. For example, handle_index 300000 gives 3,000,000,000 plus the class, which
            // would not fit in a 32-bit int.
            if (b.getProviderName().equals( "Oracle" ))
                s.executeUpdate( "UPDATE DSObject_table SET handle_id = ( handle_index * cast(" + indexShift + " as integer) ) + handle_class" );
            else
                s.executeUpdate( "UPDATE DSObject_table SET handle_id = ( handle_index * cast(" + indexShift + " as bigint) ) + handle_class" );
            pstream.println("  Put handle IDs into DSObject_table ");
            
            if (b.getProviderName().equals( "Oracle" ))
                s.executeUpdate( "UPDATE Link_table SET source_id = ( source_index * cast(" + indexShift + " as integer) ) + source_class" );
            else
                s.executeUpdate( "UPDATE Link_table SET source_id = ( source_index * cast(" + indexShift + " as bigint) ) + source_class" );
            pstream.println("  Put handle IDs into Link_table, source ");

            if (b.getProviderName().equals( "Oracle" ))
                s.executeUpdate( "UPDATE Link_table SET destination_id = ( destination_index * cast(" + indexShift + " as integer) ) + destination_class" );
            else
                s.executeUpdate( "UPDATE Link_table SET destination_id = ( destination_index * cast(" + indexShift + " as bigint) ) + destination_class" );
            pstream.println("  Put handle IDs into Link_table, destination");

            if (b.getProviderName().equals( "Oracle" ))
                s.executeUpdate( "UPDATE ACL_table SET handle_id = ( handle_index * cast(" + indexShift + " as integer) ) + handle_class" );
            else
                s.executeUpdate( "UPDATE ACL_table SET handle_id = ( handle_index * cast(" + indexShift + " as bigint) ) + handle_class" );
            pstream.println("  Put handle IDs into ACL_table, target");

            if (b.getProviderName().equals( "Oracle" ))
                s.executeUpdate( "UPDATE ACL_table SET user_group_id = ( user_group_index * cast(" + indexShift + " as integer) ) + user_group_class" );
            else
                s.executeUpdate( "UPDATE ACL_table SET user_group_id = ( user_group_index * cast(" + indexShift + " as bigint) ) + user_group_class" );
            pstream.println("  Put handle IDs into ACL_table, principal");

            // The version stamp is written only after every fill has succeeded. An exception in
            // any step returns false before reaching it.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 5033 WHERE class_name = 'db version'" );
            pstream.println( "Set database version to 5033." );
        }
        catch ( Exception e ) {
            System.out.println( "Bailing with this: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if ( s != null )
                    s.close();
            }
            catch ( SQLException sqle ) {
                System.out.println( "Got this closing up: " + sqle.getClass().getName() + ", " + sqle.getMessage() );
            }
        }
        return true;
    }

    /**
     * Adds the handle ID columns and fills them in one pass over DSObject_table,
     * one batch of updates per object.
     */
    public static boolean addHandleIDsOnePass( Connection c, Connection c2, JDBCPropertyBean b, PrintStream pstream ) {

        long indexShift = 10000;	    // Index shift used for handle IDs.
        Statement s = null;		// To add the columns.
        Statement s2 = null;            // To update the table for each row
        ResultSet rs = null;

        pstream.println( "addHandleIDsOnePass: starting..." );
        try {
            s = c.createStatement();
            s2 = c.createStatement();
            String dataType; // The right integer data type
            if (b.getProviderName().equals( "Oracle" ))
                dataType = "integer";
            else
                dataType = "bigint";
        
            try {
                pstream.println( "Adding column for DSObject_table handle id" );
                s.executeUpdate( "ALTER TABLE DSObject_table ADD handle_id " + dataType );
            }
            catch ( Exception e2 ) {
                pstream.println( "Got this exception adding column handle_id: " + e2.getClass().getName() + " with this message: " + e2.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            pstream.println( "addHandleIDsOnePass: added column to DSObject_table" );

            try {
                pstream.println( "Adding columns for Link_table handle ids" );
                s.addBatch( "ALTER TABLE Link_table ADD source_id " + dataType );
                s.addBatch( "ALTER TABLE Link_table ADD destination_id " + dataType );
                s.executeBatch();
            }
            catch ( Exception e3 ) {
                pstream.println( "Got this exception adding Link_table handle ids: " + e3.getClass().getName() + " with this message: " + e3.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            pstream.println( "addHandleIDsOnePass: added columns to link table" );

            try {
                pstream.println( "Adding columns for ACL_table handle ids" );
                s.addBatch( "ALTER TABLE ACL_table ADD handle_id " + dataType );
                s.addBatch( "ALTER TABLE ACL_table ADD user_group_id " + dataType );
                s.executeBatch();
            }
            catch ( Exception e4 ) {
                pstream.println( "Got this exception adding ACL_table handle ids: " + e4.getClass().getName() + " with this message: " + e4.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            pstream.println( "addHandleIDsOnePass: added columns to ACL table" );

            rs = s.executeQuery("SELECT handle_class, handle_index FROM DSObject_table");
            pstream.println( "addHandleIDsOnePass: back from executeQuery" );
            int handleCount = 0;
            while (rs.next()) { // objects
                pstream.println( "  Did handle " + Integer.toString(++handleCount) );
                int handle_class = rs.getInt("handle_class");
                int handle_index = rs.getInt("handle_index");
                // The multiply happens in long because indexShift is long, so a large int index
                // cannot overflow here. For example, index 5 and class 12 give 50012.
                long handle_id = ( handle_index * indexShift ) + handle_class; 

                // Fill in the columns that are keyed off of the object
                // handle_class/handle_index values.
                String handle_class_string = Integer.toString(handle_class);
                String handle_index_string = Integer.toString(handle_index);
                String handle_id_string = Long.toString(handle_id);

                s2.addBatch(
                            "UPDATE DSObject_table SET handle_id = " + handle_id_string + " WHERE handle_class = " + handle_class_string
                            + " AND handle_index = " + handle_index_string );
                s2.addBatch(
                            "UPDATE Link_table SET source_id = " + handle_id_string + " WHERE source_class = " + handle_class_string
                            + " AND source_index = " + handle_index_string );
                s2.addBatch(
                            "UPDATE Link_table SET destination_id = " + handle_id_string + " WHERE destination_class = " + handle_class_string
                            + " AND destination_index = " + handle_index_string );
                s2.addBatch(
                            "UPDATE ACL_table SET handle_id = " + handle_id_string + " WHERE handle_class = " + handle_class_string
                            + " AND handle_index = " + handle_index_string );
                s2.addBatch(
                            "UPDATE ACL_table SET user_group_id = " + handle_id_string + " WHERE user_group_class = " + handle_class_string
                            + " AND user_group_index = " + handle_index_string );
                // The batch runs once per object, so every object costs a round trip. Link and ACL
                // rows whose class and index match no object row are never updated.
                s2.executeBatch();
            }
            // The version is set only after the loop has walked the whole table without an
            // exception.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 5033 WHERE class_name = 'db version'" );
            pstream.println( "Set database version to 5033." );
        }
        catch ( Exception e ) {
            System.out.println( "Bailing with this: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if ( rs != null )
                    rs.close();
                if ( s != null )
                    s.close();
                if ( s2 != null )
                    s2.close();
            }
            catch ( SQLException sqle ) {
                System.out.println( "Got this closing up: " + sqle.getClass().getName() + ", " + sqle.getMessage() );
            }
        }
        return true;
    }

    /**
     * Adds the handle ID columns and prepares the update statements, then walks
     * DSObject_table once without running the prepared updates.
     */
    public static boolean addHandleIDsOnePassPS( Connection c, Connection c2, JDBCPropertyBean b, PrintStream pstream ) {

        long indexShift = 10000;	    // Index shift used for handle IDs.
        Statement s = null;		// To add the columns.
        ResultSet rs = null;

        pstream.println( "addHandleIDsOnePass: starting..." );
        try {
            s = c.createStatement();
            String dataType; // The right integer data type
            if (b.getProviderName().equals( "Oracle" ))
                dataType = "integer";
            else
                dataType = "bigint";
        
            try {
                pstream.println( "Adding column for DSObject_table handle id" );
                s.executeUpdate( "ALTER TABLE DSObject_table ADD handle_id " + dataType );
            }
            catch ( Exception e2 ) {
                pstream.println( "Got this exception adding column handle_id: " + e2.getClass().getName() + " with this message: " + e2.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            pstream.println( "addHandleIDsOnePass: added column to DSObject_table" );

            try {
                pstream.println( "Adding columns for Link_table handle ids" );
                s.addBatch( "ALTER TABLE Link_table ADD source_id " + dataType );
                s.addBatch( "ALTER TABLE Link_table ADD destination_id " + dataType );
                s.executeBatch();
            }
            catch ( Exception e3 ) {
                pstream.println( "Got this exception adding Link_table handle ids: " + e3.getClass().getName() + " with this message: " + e3.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            pstream.println( "addHandleIDsOnePass: added columns to link table" );

            try {
                pstream.println( "Adding columns for ACL_table handle ids" );
                s.addBatch( "ALTER TABLE ACL_table ADD handle_id " + dataType );
                s.addBatch( "ALTER TABLE ACL_table ADD user_group_id " + dataType );
                s.executeBatch();
            }
            catch ( Exception e4 ) {
                pstream.println( "Got this exception adding ACL_table handle ids: " + e4.getClass().getName() + " with this message: " + e4.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            pstream.println( "addHandleIDsOnePass: added columns to ACL table" );

            PreparedStatement psDSObject
                = c2.prepareStatement(
                                      "UPDATE DSObject_table SET handle_id = ? WHERE handle_class = ?"
                                      + " AND handle_index = ?" );
            PreparedStatement psLinkSource
                = c2.prepareStatement(
                                      "UPDATE Link_table SET source_id = ? WHERE source_class = ?"
                                      + " AND source_index = ?" );
            PreparedStatement psLinkDestination
                = c2.prepareStatement(
                                      "UPDATE Link_table SET destination_id = ? WHERE destination_class = ?"
                                      + " AND destination_index = ?" );
            PreparedStatement psACLHandle
                = c2.prepareStatement(
                                      "UPDATE ACL_table SET handle_id = ? WHERE handle_class = ?"
                                      + " AND handle_index = ?" );
            PreparedStatement psACLPrincipal
                = c2.prepareStatement(
                                      "UPDATE ACL_table SET user_group_id = ? WHERE user_group_class = ?"
                                      + " AND user_group_index = ?" );
            pstream.println( "addHandleIDsOnePass: prepared statements" );

            rs = s.executeQuery("SELECT handle_class, handle_index FROM DSObject_table");
            pstream.println( "addHandleIDsOnePass: back from executeQuery" );
            while (rs.next()) { // objects
                pstream.println( "  next handle" );
                int handle_class = rs.getInt("handle_class");
                int handle_index = rs.getInt("handle_index");
                long handle_id = ( handle_index * indexShift ) + handle_class; 
            }
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 5033 WHERE class_name = 'db version'" );
            pstream.println( "Set database version to 5033." );
            pstream.println( "addHandleIDsOnePass: all done" );

            // These closes run only on the success path. After an exception, the prepared
            // statements are left to the connection.
            psDSObject.close();
            psLinkSource.close();
            psLinkDestination.close();
            psACLHandle.close();
            psACLPrincipal.close();
        }
        catch ( Exception e ) {
            System.out.println( "Bailing with this: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if ( rs != null )
                    rs.close();
                if ( s != null )
                    s.close();
            }
            catch ( SQLException sqle ) {
                System.out.println( "Got this closing up: " + sqle.getClass().getName() + ", " + sqle.getMessage() );
            }
        }
        return true;
    }

    /**
     * This is the chunked variant. It adds each table's columns and fills them through addIDs
     * before moving to the next table, so a failure stops the whole run before the version stamp.
     */
    public static boolean addHandleIDs( Connection c, Connection c2, JDBCPropertyBean b, PrintStream pstream ) {
        Statement s = null;		// To add the columns.

        ResultSet rs = null;
        try {
            s = c.createStatement();
            String dataType; // The right integer data type
            if (b.getProviderName().equals( "Oracle" ))
                dataType = "integer";
            else
                dataType = "bigint";
        
            try {
                pstream.println( "Adding column for DSObject_table handle id" );
                // This ALTER goes through executeQuery rather than executeUpdate, unlike the other
                // methods. A driver that rejects a statement returning no result set will land in
                // the catch block, which logs the error and continues.
                s.executeQuery( "ALTER TABLE DSObject_table ADD handle_id " + dataType );
            }
            catch ( Exception e2 ) {
                pstream.println( "Got this exception adding column handle_id: " + e2.getClass().getName() + " with this message: " + e2.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            // The null second column set makes addIDs fill only handle_id for DSObject_table.
            addIDs( "DSObject_table", s, c2, "handle_class", "handle_index", "handle_id", null, null, null, b, pstream );

            try {
                pstream.println( "Adding columns for Link_table handle ids" );
                s.addBatch( "ALTER TABLE Link_table ADD source_id " + dataType );
                s.addBatch( "ALTER TABLE Link_table ADD destination_id " + dataType );
                s.executeBatch();
            }
            catch ( Exception e3 ) {
                pstream.println( "Got this exception adding Link_table handle ids: " + e3.getClass().getName() + " with this message: " + e3.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            // Link_table rows carry both a source and a destination, so both ID pairs are filled
            // in the same update.
            addIDs( "Link_table", s, c2, "source_class", "source_index", "source_id", "destination_class", "destination_index", "destination_id", b, pstream );

            try {
                pstream.println( "Adding columns for ACL_table handle ids" );
                s.addBatch( "ALTER TABLE ACL_table ADD handle_id " + dataType );
                s.addBatch( "ALTER TABLE ACL_table ADD user_group_id " + dataType );
                s.executeBatch();
            }
            catch ( Exception e4 ) {
                pstream.println( "Got this exception adding ACL_table handle ids: " + e4.getClass().getName() + " with this message: " + e4.getMessage() );
                pstream.println( "Continuing anyway." );
            }
            addIDs( "ACL_table", s, c2, "handle_class", "handle_index", "handle_id", "user_group_class", "user_group_index", "user_group_id", b,
                    pstream );

            s.executeUpdate( "UPDATE NextID_table SET next_handle = 5033 WHERE class_name = 'db version'" );
            pstream.println( "Set database version to 5033." );
        }
        catch ( Exception e ) {
            System.out.println( "Bailing with this: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if ( s != null )
                    s.close();
            }
            catch ( SQLException sqle ) {
                System.out.println( "Got this closing up: " + sqle.getClass().getName() + ", " + sqle.getMessage() );
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------
    private static void usage() {
        System.out.println( "Usage: <bat/shell filename> [-h] [-l <logfile>] [-r <sql file>] [-i <localized strings>] [-e <localization encoding>] -s <site type> -u <default userLevel> [-b] [-3] [-index] [-f]" );
        System.out.println( "       -h (this message)" );
        System.out.println( "       -l Log file, with path, for output.  Default is stdout." );
        System.out.println( "       -r SQL file, with path, to parse and run." );
        System.out.println( "       -i SQL file, with path, to parse and merge just the missing StringTable entries." );
        System.out.println( "       -e the encoding of the '-i' file, such as 'UTF-32'" );
        System.out.println( "       -a convert the database for this site to be a database suitable only for an archive server" );
        System.out.println( "       -x enable the XDB Searching feature for a SQL Server site that is at level '7060' or better and has the Full-Text features installed on it" );
        System.out.println( "       -n sets the database level to 5048 for a very, very small number of internal developers.  Don't use this!" );
        System.out.println( "       -t toVersion, example '04.00.01.U2', supported {04.00.01.U1, 04.00.01.U2, 04.00.02, <the latest version>}, default '<the latest version>'" );
        System.out.println( "       -s site type, one of {CPX | DocuShare | ImageManager } (spelling counts)" );
        System.out.println( "       -u default userLevel value, one of {minimum | imageManager | dsFull | cpx} (spelling counts)" );
        System.out.println( "       -b initialize site type (requires -s and -u values also)" );
        System.out.println( "       -3 initialize the site for 3-bit permission mode - MUST BE BEFORE ANY CONTENT ADD" );
        System.out.println( "       -indexes drop and re-add database indexes." );
        System.out.println( "       -dralaIndexes drop and re-add database indexes." );
        System.out.println( "       -f add startup db commands to the JDBCPropertyBean" );
        System.out.println( "       -user_history fix up user history access so only admins and the user herself can read a user's Activity History (AR 26578)" );
        System.out.println();
        System.exit( 0 );
    }

    /**
     * These static fields hold the command-line choices that usage() describes. They are shared by
     * the whole class.
     */
    private static PrintStream pstream = null;
    private static String runfilename = null;
    private static boolean doCreateTables = false;
    private static boolean doSetupArchive = false;
    private static String encoding = null;
    private static boolean do5048Normalization = false;
    private static boolean doEnableXDBSearching = false;
    private static String toVersion = "<the latest version>";
    private static boolean doMoveToPropsTable = false;
    private static ArrayList longPropsToMove = new ArrayList();
    private static boolean doDropTable = false;
    private static boolean doSiteUserLevelsInit = false;
    private static boolean do3bitInit = false;

    private static boolean doActivityHistoryFixup = false;

    private static boolean doIndexes = false;
    private static boolean doDralaIndexes = false;

    private static boolean doAddStartupCmds = false;
}
