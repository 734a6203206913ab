package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.property.DSPropDesc;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Batch helpers that rewrite the DocuShare schema directly over JDBC while DocuShare itself is
 * stopped. All state is static, so the methods assume a single caller at a time.
 */
public class setupDatabase {

    /**
     *  The list of long propnames (e.g., Document.linkCount) that we want to move
     *  to strongly-typed columns in the DSProp table.
     */
    private static ArrayList longPropsToMove = new ArrayList();


    /**
     * A main used to move table columns into the DSProp_table.  This is basically a batch job.
     *
     * <p>Note: this application cannot be run while Docushare is up and running.
     */
    public static void moveToPropsTable( String[] propsToMove, PrintStream outputPrintStream ) throws DatabaseException {

        if( outputPrintStream == null ) {
            outputPrintStream = System.out; 
        }

        if( ( propsToMove == null ) || ( propsToMove.length == 0 ) ){
            adviseOnMoveToPropsTable( outputPrintStream );
            return;
        }
        // before running the rest of the method, make sure that DocuShare is stopped,
        // because this app assumes that it is down.
        try {
            // Creating a server client is used as a liveness probe. Success means DocuShare
            // answered, so the method must stop. Any exception, of any kind, is taken to mean the
            // server is down.
            DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
            ServiceLocator sl =
                ConfigLocatorFactory.createServiceLocator(System.getProperties()); 

            String serverUrl = sl.getAddress( "DSServer", 0 );
            factorySPI.createServer(serverUrl);
            // if create server didn't throw an exception, then this program cannot be run
            outputPrintStream.println( "moveToPropsTable: Error: DocuShare is currently running.  This app cannot run at the same time.  Please stop DocuShare and retry." );
            return;
        }
        catch( Exception e ) {
            outputPrintStream.println( "moveToPropsTable: Verified that DocuShare is not running." );
            // this is the expected condition
        }

        // make sure none of these properties are really in one of a few properties that are hardwired into the code.
        for( int i = 0; i < propsToMove.length; i++ ) {
            // Properties named in propsUsedInQueries are referenced directly by DocuShare queries,
            // so moving one is refused before the database is touched.
            for( int j = 0; j < DbConnectionJDBC.propsUsedInQueries.length; j++ ) {
                if( propsToMove[i].equals( DbConnectionJDBC.propsUsedInQueries[j] ) ) {
                    outputPrintStream.println( "moveToPropsTable: Error: this property: " + propsToMove[i] + " cannot be moved because it is built into certain DocuShare functionality" );
                    return;
                }
            }
        }

        DatabaseJDBC db = null;
        Connection c;
        Statement s;
        JDBCPropertyBean b;
        ResultSet rs;

        try {
            // Opens the database layer and loads drivers. Any failure here is wrapped as error
            // 1512, and nothing has been changed yet.
            db = new DatabaseJDBC(true);
            db.startDrivers();
            c = null;
            s = null;
            b = null;
            rs = null;
        }
        catch (Exception e1) {
            throw new DatabaseException(1512, "Can't load and init the Database", e1);
        }

        try {
            // JDBCPropertyBean supplies the provider name, table suffix and storage engine, which
            // decide the SQL dialect used in every step below.
            b = (JDBCPropertyBean) db.getConfig("123");
            c = db.getRealConnection();
            s = c.createStatement();

            // ClassIDMapper has to be ready before the INSERT statements call fromClassName to
            // turn class names into handle_class values.
            setupClassIDMapper( s, b.getProviderName() );
            
            // populate the 'columns to be dumped' datastructure
            String query = "SELECT Propdesc_table.className, Propdesc_table.name, "
                    + "Propdesc_table.type, Propdesc_table.maxSize, PropColumnMap.columnName "
                    + "FROM Propdesc_table, PropColumnMap WHERE "
                    + "Propdesc_table.className = PropColumnMap.className AND "
                    + "Propdesc_table.name = PropColumnMap.propDescName ";

            outputPrintStream.println("moveToPropsTable: here's the query to get types and columns: " + query );
            rs = s.executeQuery(query);
            HashMap columnMap = new HashMap();
            HashMap typeMap = new HashMap();
            HashMap typeToColumn = new HashMap();
            HashMap columnUsageCount = new HashMap();
            HashMap columnSizes = new HashMap();
            // One row per property stored in a DSObject_table column. Properties already in
            // DSProp_table have no PropColumnMap row and so never show up here.
            while( rs.next() ) {
                String className = rs.getString( "className" );
                String propName = rs.getString( "name" );
                int type = rs.getInt( "type" );
                int maxSize = rs.getInt( "maxSize" );
                String columnName = rs.getString( "columnName" );
                String longPropName = className + "." + propName;
                columnMap.put( longPropName, columnName );
                typeMap.put( longPropName, new Integer( type ) );
                // When several properties share a column, the last row read decides its type. The
                // rebuilt table assumes that shared columns all carry the same type.
                typeToColumn.put( columnName, new Integer( type ) );
                // A column shared by several properties must hold the widest one. Sizes 64, 255
                // and 128 give 255, which typeMapper later uses for the rebuilt column.
                int oldMaxSize = ( columnSizes.get( columnName ) == null ) ? 0 : ((Integer)columnSizes.get( columnName )).intValue();
                if( maxSize > oldMaxSize ) {
                    columnSizes.put( columnName, new Integer( maxSize ) );
                }
                Integer propCountUsingThisColumn = (Integer)columnUsageCount.get( columnName );

                if( propCountUsingThisColumn == null ) {

                    columnUsageCount.put( columnName, new Integer( 1 ) );
                }
                else {
                    columnUsageCount.put( columnName, new Integer( propCountUsingThisColumn.intValue() + 1 ) );
                }
            }
            rs.close(); rs = null;
            outputPrintStream.println( "moveToPropsTable: the database currently has " + columnMap.size() + " properties, spread across " + columnUsageCount.size() + " columns" );
            // make sure that each of the provided properties to move are actually in the database
            boolean badOnesFound = false;
            // Every bad name is reported before quitting, so the user sees them all at once.
            // Nothing has been written yet.
            for( int i = 0; i < propsToMove.length; i++ ) {
                if( columnMap.get ( propsToMove[i] ) == null ) {
                    badOnesFound = true;
                    outputPrintStream.println( "moveToPropsTable: Error: this property: " + propsToMove[i] + " is not a legal LONG property name (e.g., classname.propertyName) in this database" );
                }
            }
            if( badOnesFound ) {
                outputPrintStream.println( "moveToPropsTable: quitting because bad properties were supplied on the command line to this app.  Either these are illegal property names, names of properties that don't exist in this instance of DocuShare, or the names represent legal DocuShare properties that are not stored in the main table, but are already in the secondary table." );
                return;
            }
            long startTime = System.currentTimeMillis();

            // copy the data over to the new strongly-typed table
            c.setAutoCommit( false );
            try { 
                String insertStatement;
                int type;
                for( int i = 0; i < propsToMove.length; i++ ) {
                    insertStatement = "INSERT INTO DSProp_table( " +
    		    		"handle_class, " +
    		    		"handle_index, " +
    		    		"handle_id, " +
    		    		"isPrivate, " +
    		    		"propName, " +
    		    		"type, " +
    		    		"propdesc_ID, " +
    		    		"ordering, ";
                    type = ((Integer)typeMap.get( propsToMove[i] )).intValue();
                    // The column filled in DSProp_table depends on the property type code. For an
                    // unlisted type nothing is appended, so the column list ends in "ordering, "
                    // and the statement fails. That failure rolls back the whole copy.
                    switch ( type ) {
                    case 10: // STRING_PROP
                    case 12: // URL_PROP
                    case 13: // EMAIL_PROP
                    case 14: // LANG_PROP
                    case 15: // HTMLTAG_PROP
                    case 16: // CTYPE_PROP
                    case 20: // FILENAME_PROP
                        insertStatement += "stringVal";
                        break;
                    case 11: // STRING_LONG_PROP
                    case 21: // PASSWORD_PROP
                        insertStatement += "textVal";
                        break;
                    case 1:  // INT_PROP
                    case 3:  // BOOL_PROP
                        insertStatement += "intBoolVal";
                        break;
                    case 4:  // DATE_PROP
                        insertStatement += "dateVal";
                        break;
                    case 2:  // FLOAT_PROP
                        insertStatement += "floatVal";
                        break;
                    default:
                        // do nothing, most likely someone passed in an unsupported type to move
                    }
                    insertStatement += " ) SELECT " +
    		    		"handle_class, " +
    		    		"handle_index, " +
    		    		"handle_id, " +
    		    		"0, " +
    		    		"'" + DSPropDesc.getShortName( propsToMove[i] ) + "', " +
    		    		Integer.toString( type ) + ", " +
    		    		"0, " +
    		    		"0, " + // this is wrong for vector props, but it is the best approximation to the right thing
    		    		(String)columnMap.get( propsToMove[i] ) +
    		            " FROM DSObject_table" +
    		            " WHERE handle_class = " +
                        ClassIDMapper.fromClassName( DSPropDesc.getClassNameFromPropName( propsToMove[i] ) ) +
    		    		" AND " +
    		            (String)columnMap.get( propsToMove[i] ) +
    		    		" IS NOT NULL";
                    outputPrintStream.println( "moveToPropsTable: here's the next insert statement to move data: " + insertStatement );

                    s.executeUpdate( insertStatement );
                }
                c.commit();
                c.setAutoCommit( true );
            }
            catch( SQLException sqle ) {
                // Rollback is best effort. Its own failure is ignored so the original SQLException
                // is what gets reported.
                try {
                    c.rollback();
                }
                catch( Exception e ) {
                    // do nothing
                }

                outputPrintStream.println( "Failed to move properties into props table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                sqle.printStackTrace();
                throw new DatabaseException( 1510,
                    "Upgrade: Failed to move properties into props table", sqle);
            }
            outputPrintStream.println( "moveToPropsTable: total time to move the data: " + ( System.currentTimeMillis() - startTime ) );

            // assuming that was o.k., now dump the methoded-upon columns
            HashSet loserColumns = new HashSet();

            for( int i = 0; i < propsToMove.length; i++ ) {
                String columnName = ((String)columnMap.get( propsToMove[i] ));
                // Each moved property frees one use of its column. A column is dropped only when
                // its count reaches zero. For example, a column shared by three properties, two of
                // them moved, ends at 1 and is kept.
                Integer propCountUsingThisColumn = new Integer( ((Integer)columnUsageCount.get( columnName )).intValue() - 1 );
                columnUsageCount.put( columnName, propCountUsingThisColumn );
                if( propCountUsingThisColumn.intValue() == 0 ) {
                    loserColumns.add( columnName );
                }
            }
            // Processing continues even when nothing is to be dropped, so PropColumnMap is still
            // updated, and on DB2 the table is still rebuilt.
            if( loserColumns.size() == 0 ) {
                outputPrintStream.println( "moveToPropsTable: operation complete without removing any DSObject table columns.  It is likely that the columns whose data was copied are used by multiple properties" );
            }

            boolean didOne;

            startTime = System.currentTimeMillis();

            outputPrintStream.println( "moveToPropsTable: The DSObject table will now be rebuilt, without these columns: " );

            Iterator iter = loserColumns.iterator();
            while( iter.hasNext() ) {
                outputPrintStream.println( "  " + iter.next() );
            }

            boolean madeTempTable = false;
            // On DB2 the table is rebuilt rather than altered. A new table holds only the columns
            // still in use, is filled from the old table, and is swapped in by rename after
            // PropColumnMap is updated.
            if( b.getProviderName().equals( "DB2" ) ) {
                // remove any table that has serendipitously been left around by a previous attempt at running this method
                try {
                    // A DSObject_table_temp left behind by an earlier run would make CREATE TABLE
                    // fail. A missing table only throws here, and that is ignored.
                    s.executeUpdate( "DROP TABLE DSObject_table_temp" );
                    outputPrintStream.println( "moveToPropsTable: assured (2) that old temp DSObject table was not left over from previous attempt" );
                }
                catch( SQLException sqle ) {
                    // nothing to do here, this is only a prophylactic
                    // do, however, reset some stateful things
                    c = db.getRealConnection();
                    c.setAutoCommit( true );
                    s = c.createStatement();
                    outputPrintStream.println( "moveToPropsTable: assured that old temp DSObject table was not left over from previous attempt" );
                }
                try {
                    s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
                    outputPrintStream.println( "moveToPropsTable: assured (2) that old to-be-dropped DSObject table was not left over from previous attempt" );
                }
                catch( SQLException sqle ) {
                    // nothing to do here, this is only a prophylactic
                    // do, however, reset some stateful things
                    c = db.getRealConnection();
                    c.setAutoCommit( true );
                    s = c.createStatement();
                    outputPrintStream.println( "moveToPropsTable: assured that old to-be-dropped DSObject table was not left over from previous attempt" );
                }
                // in this case, we need to create a brand-new table, and fill it with info
	            StringBuilder createStatement = new StringBuilder();

	            createStatement.append( "CREATE TABLE DSObject_table_temp ( " );
		        createStatement.append( "handle_class NUMERIC(6) NOT NULL, " );
		        createStatement.append( "handle_index INTEGER NOT NULL, " );
                // Inside the DB2-only branch the provider is never Oracle, so handle_id is always
                // BIGINT here. The same holds for the MySQL check further down.
                if( b.getProviderName().equals( "Oracle" ) ) {
		            createStatement.append( "handle_id INTEGER NOT NULL, " );
                }
                else {
		            createStatement.append( "handle_id BIGINT NOT NULL, " );
                }
		        createStatement.append( "Object_isDeleted NUMERIC(1), " );
		        createStatement.append( "Object_isSystemObj NUMERIC(1), " );

                didOne = false;
                // Only columns still used by at least one property are recreated. Columns whose
                // count dropped to zero are left out, which removes them.
                iter = columnUsageCount.keySet().iterator();
                while( iter.hasNext() ) {
                    String columnName = (String)iter.next();
                    Integer usageCountRemaining = (Integer)columnUsageCount.get( columnName );
                    if( usageCountRemaining.intValue() > 0 ) {
                        int maxSize = ( columnSizes.get( columnName ) == null ) ? 0 : ((Integer)columnSizes.get( columnName )).intValue();
                        int type = ((Integer)typeToColumn.get( columnName )).intValue();
                        if( didOne ) {
                            createStatement.append( ", " );
                        }
                        createStatement.append( columnName ).append( " " ).
                            append( DbConnectionJDBC.typeMapper( type, maxSize, 0, 0, b.getProviderName() ) );
                        didOne = true;
                    }
                }
                // The provider's table suffix for DSObject_table is applied to the temp table, so
                // that after the rename it keeps the original table's storage options.
                createStatement.append( " ) " + b.getCreateTableSuffix( "DSObject_table" ) );
                if( b.getProviderName().equals( "MySQL" ) ) {
                    String engine = b.getStorageEngine();
                    // Only InnoDB is accepted for MySQL. Any other engine aborts before the temp
                    // table is created.
                    if (!engine.equalsIgnoreCase("InnoDB")) {
                        throw new DatabaseException( 1508,
                            "Unsupported storage engine: " + engine);
                    }
                    createStatement.append(" ENGINE = " + engine);
                }

                outputPrintStream.println( "moveToPropsTable: creating a temporary DSObject table: " + createStatement.toString() );
                try {
                    s.executeUpdate( createStatement.toString() );
                    // Only a successful create allows the rename and drop steps at the end.
                    madeTempTable = true;
                }
                catch( SQLException sqle ) {
                    outputPrintStream.println( "moveToPropsTable: Failed to create the temporary DSObject table using this command: " + createStatement.toString() );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510,
                                                 "moveToPropsTable: Failed to create the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
                StringBuilder insertClause = new StringBuilder( "INSERT INTO DSObject_table_temp( " );
                StringBuilder selectClause = new StringBuilder( "SELECT " );

                insertClause.append( "handle_class, " );
                selectClause.append( "handle_class, " );
                insertClause.append( "handle_index, " );
                selectClause.append( "handle_index, " );
                insertClause.append( "handle_id, " );
                selectClause.append( "handle_id, " );
                insertClause.append( "Object_isDeleted, " );
                selectClause.append( "Object_isDeleted, " );
                insertClause.append( "Object_isSystemObj, " );
                selectClause.append( "Object_isSystemObj, " );

                didOne = false;
                // Same filter and same iteration as in the CREATE statement. The INSERT and SELECT
                // lists match each other column for column.
                iter = columnUsageCount.keySet().iterator();
                while( iter.hasNext() ) {
                    String columnName = (String)iter.next();
                    Integer usageCountRemaining = (Integer)columnUsageCount.get( columnName );
                    if( usageCountRemaining.intValue() == 0 ) {
                        continue;
                    }
                    if( didOne ) {
                        insertClause.append( "," );
                        selectClause.append( "," );
                    }
                    insertClause.append( columnName );
                    selectClause.append( columnName );
                    didOne = true;
                }
                insertClause.append( " ) " );
                selectClause.append( " FROM DSObject_table " );
                outputPrintStream.println( "moveToPropsTable: successfully created the temporary DSObject table.  Populating it: " + insertClause.toString() + selectClause.toString() );
                try {
                    s.executeUpdate( insertClause.toString() + selectClause.toString() );
                }
                catch( SQLException sqle ) {
                    outputPrintStream.println( "moveToPropsTable: Failed to populate the temporary DSObject table using this command: " + insertClause.toString() + selectClause.toString() );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510,
                                                 "moveToPropsTable: Failed to populate the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
                // The rename is held back until PropColumnMap no longer lists the moved
                // properties, so the mapping and the live table change together as closely as
                // possible.
                outputPrintStream.println( "moveToPropsTable: Successfully populated the temporary DSObject table.  Waiting to rename until after the other table updates" );
            }
            else {
	            StringBuilder alterStatement;
                if( b.getProviderName().equals( "Oracle" ) ) {
	                // The DROP syntax differs by provider. Oracle takes a parenthesised list,
	                // SQLServer and MSDE a comma list after one DROP COLUMN, and postgresql and
	                // MySQL repeat DROP COLUMN for each column.
	                alterStatement = new StringBuilder( "ALTER TABLE DSObject_table DROP ( " );
                }
                else {
	                alterStatement = new StringBuilder( "ALTER TABLE DSObject_table DROP COLUMN " );
                }
                didOne = false;

                // If loserColumns is empty, the statement stays "ALTER TABLE DSObject_table DROP
                // COLUMN " with no column. It then fails and throws, even though the data copy was
                // already committed.
                for( iter = loserColumns.iterator(); iter.hasNext(); ) {
                    String columnName = (String)iter.next();
                    if( b.getProviderName().equals( "Oracle" ) || b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                        if( didOne ) {
                            alterStatement.append( ", " );
                        }
                        alterStatement.append( columnName );
                    }
                    else if( b.getProviderName().equals( "postgresql" ) || b.getProviderName().equals( "MySQL" ) ) {
                        if( didOne ) {
                            alterStatement.append( ", DROP COLUMN " );
                        }
                        alterStatement.append( columnName );
                    }
                    else {
                        outputPrintStream.println( "moveToPropsTable: invalid provider name: " + b.getProviderName() );
                    }
                    didOne = true;
                }
                if( b.getProviderName().equals( "Oracle" ) ) {
                    alterStatement.append( " )" );
                }

                try {
                    s.executeUpdate( alterStatement.toString() );
                    outputPrintStream.println( "moveToPropsTable: successfully dropped columns from the DSObject table" );
                }
                catch( SQLException sqle ) {
                    outputPrintStream.println( "Failed to drop columns because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510,
                                                 "Upgrade: Failed to drop columns", sqle);
                }
            }
            // This removes every moved property from the column map, including those whose shared
            // column was kept. From then on the properties are read from DSProp_table only.
            StringBuilder loserUpdate = new StringBuilder( "DELETE FROM PropColumnMap WHERE ( " );
            didOne = false;

            // Names are spliced straight into the SQL text. They were checked above against the
            // existing names in PropColumnMap.
            for( int i = 0; i < propsToMove.length; i++ ) {
                if( didOne ) {
                    loserUpdate.append( " OR " );
                }
                loserUpdate.append( "( className = '" );
                loserUpdate.append( DSPropDesc.getClassNameFromPropName( propsToMove[i] ) );
                loserUpdate.append( "' AND propDescName = '" );
                loserUpdate.append( DSPropDesc.getShortName( propsToMove[i] ) ).append( "' )" );
                didOne = true;
            }
            loserUpdate.append( ")" );
            outputPrintStream.println( "moveToPropsTable: running this query to dump columns: " + loserUpdate.toString() );

            s.executeUpdate( loserUpdate.toString() );

            if( madeTempTable ) {
                try {
                    // Three-step swap: old table out of the way, temp table into place, old table
                    // dropped. Each failure message tells the operator which manual renames finish
                    // the job.
                    renameDatabase(s, "DSObject_table", "DSObject_table_to_be_dropped", outputPrintStream, b.getProviderName() );
                }
                catch( SQLException sqle ) {
                    outputPrintStream.println( "moveToPropsTable: Failed to rename DSObject_table to DSObject_table_to_be_dropped.  Leaving them both in place" );
                    outputPrintStream.println( "moveToPropsTable: To complete this step and restore consistency, it will be necessary to rename DSObject_table to something else, then rename DSObject_table_temp to DSObject_table, then drop the something else table." );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510,
                                                 "moveToPropsTable: Failed to rename DSObject_table to DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
                try {
                    renameDatabase(s, "DSObject_table_temp", "DSObject_table", outputPrintStream, b.getProviderName() );
                }
                catch( SQLException sqle ) {
                    outputPrintStream.println( "moveToPropsTable: Failed to rename the new DSObject_table_temp to DSObject_table.  Leaving them both in place.  The table named DSObject_table_temp is your good DSObject table" );
                    outputPrintStream.println( "moveToPropsTable: To complete this step and restore consistency, it will be necessary to rename DSObject_table_temp to DSObject_table, then drop DSObject_table_to_be_dropped." );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510,
                                                 "moveToPropsTable: Failed to rename DSObject_table_temp to DSObject_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }

                try {
                    s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
                }
                catch( SQLException sqle ) {
                    outputPrintStream.println( "moveToPropsTable: Failed to drop table DSObject_table_to_be_dropped.  It is not needed anymore" );
                    sqle.printStackTrace();
                    throw new DatabaseException( 1510,
                                                 "moveToPropsTable: Failed to drop table DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
            }

            outputPrintStream.println( "moveToPropsTable: total time to remove the columns from the 'main' table: " + ( System.currentTimeMillis() - startTime ) );
        }
        catch( Exception d ) {
            outputPrintStream.println( "Failed to move properties because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException(1510,
                "Upgrade: Failed to move properties", d);
        }
        finally {
            if (rs != null) {
                try { rs.close(); } catch (SQLException sqle) { }
            }
            if (s != null) {
                try { s.close(); } catch (SQLException sqle) { }
            }
            if (c != null) {
                try { c.close(); } catch (SQLException sqle) { }
            }
        }
    }

    
    /**
     * Adds source and destination deleted flags to Link_table, copies them from
     * DSObject_table.Object_isDeleted, then sets the stored database version to 5035. On success
     * both connections are closed here. On failure it returns false and leaves them open.
     */
    private static boolean putDeletedBitIntoLinkTable( Connection c, Connection c2, JDBCPropertyBean b, PrintStream outputPrintStream ) throws DatabaseException
    {
        long start = System.currentTimeMillis();

        if( outputPrintStream == null ) {
            outputPrintStream = System.out; 
        }

        Statement s = null;
        Statement s2 = null;
        ResultSet rs = null;

        try {
            s = c.createStatement();
            // Both statements come from c. c2 is only closed.
            s2 = c.createStatement();

            outputPrintStream.println( "About to add 2 'isDeleted' columns to the link table" );
            s2.executeUpdate( "ALTER TABLE Link_table ADD sourceIsDeleted INTEGER" );
            s2.executeUpdate( "ALTER TABLE Link_table ADD destinationIsDeleted INTEGER" );
            outputPrintStream.println( "Done adding 2 'isDeleted' columns to the link table" );
            int batchCount = 0;
            int totalDone = 0;
            outputPrintStream.println( "Reading Link data.  This could take a while." );

            // The flags start at 0 for every link. Only links whose endpoint is a deleted object
            // are then set to 1.
            s2.executeUpdate( "UPDATE Link_table SET sourceIsDeleted = 0" );
            s2.executeUpdate( "UPDATE Link_table SET destinationIsDeleted = 0" );
            s2.executeUpdate( "UPDATE Link_table SET sourceIsDeleted = 1 WHERE source_id IN( SELECT handle_id FROM DSObject_table WHERE Object_isDeleted = 1 )" );
            s2.executeUpdate( "UPDATE Link_table SET destinationIsDeleted = 1 WHERE destination_id IN( SELECT handle_id FROM DSObject_table WHERE Object_isDeleted = 1 )" );

            // The version is stored as the next_handle of the 'db version' row in NextID_table.
            s2.executeUpdate( "UPDATE NextID_table SET next_handle = 5035 WHERE class_name = 'db version'" );

            outputPrintStream.println( "Set database version to 5035." );
            outputPrintStream.println( "Done putting the isDeleted bits into the link table" );

            s.close();
            s2.close();
            c.close();
            c2.close();
            return true;
        }
        catch( Exception e ) {
            outputPrintStream.println( "Upgrade: Failed to update the 2 isDeleted bits in the link table.  Got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            return false;
        }
    }

    static private HashMap classIDMap = new HashMap();
    /**
     * Fills classIDMap from Class_Def_Table. Rows are added to whatever the map already holds, and
     * a class read again overwrites its earlier id.
     */
    static private void setupClassIDMap( Statement s ) throws DatabaseException {
        String class_name;
        int class_id;
        boolean instantiable;
        ResultSet rs = null;
        try {
            rs = s.executeQuery("SELECT class_name, class_id, instantiable FROM Class_Def_Table");
            while (rs.next()) {
                instantiable = rs.getBoolean("instantiable");
                if( ! instantiable ) {
                    // Non-instantiable classes get no entry, so looking one up in classIDMap
                    // returns null.
                    continue; // only instantiable classes are mapped
                }
                class_name = rs.getString("class_name");
                class_id = rs.getInt("class_id");
                classIDMap.put( class_name, new Integer( class_id ) );
            }
        } catch(SQLException e) {
            System.out.println("Loading classes, caught exception " + e.getClass().getName() + 
                               " with message: " + e.getMessage());
            throw new DatabaseException(1501, "Reading classes from class table: ", e);
        }
        finally {
            try {
            if(rs != null) {
                rs.close();
            }
            }
            catch( SQLException sqle ) { }
        }
    }


    private static String addIDChunkSize = "1000";
}
