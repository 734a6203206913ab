package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase {

    /**
     * Upgrade <tt>DSObject</tt> for RM.
     * Adds RM columns: three User properties (isRMContributorEnabled, isRMCoordinatorEnabled,
     * isRMAdminEnabled) and one Object property (readyForDeclare), and removes isRMEnabled.
     * <p>
     * The DSObject table is rebuilt: a temporary table with the existing single-valued columns
     * plus the new ones is created and populated from DSObject_table, the property descriptions,
     * column map and string table are updated, then the tables are swapped by renaming and the
     * old table is dropped.
     */
    @SuppressWarnings("unchecked")
	private static void upgradeTo5043(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
        // A null stream falls back to System.out, so all progress messages below can be printed
        // unconditionally.
        if ( printStream == null ) printStream = System.out;
        if ( versionNumber >= 5043 ) {
            printStream.println( "Upgrade: This database already was at the '5043' level" );
            return;
        }

    	// Known indexes are dropped before the version check output and before any table work.
    	dropAllKnownIndexesForPG( db, printStream, versionNumber );
    	
        printStream.println( "Upgrade: About to upgrade the database to the '5043' level on " + new Date().toString() );
        printStream.println( "Upgrade: Adding properties readyToDeclare and 3 isRMxxxEnableds and removing isRMEnabled." );
        printStream.println( "Upgrade: Resetting rm_instance_handle searchable to true." );
        
        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;
        
        try {
	        c = db.getRealConnection();
	        s = c.createStatement();
	        b = (JDBCPropertyBean) db.getConfig( "123" );
	        c.setAutoCommit( true );
	        
	        //try to drop temp tables, in case they were left from a previous attempted update
	        try {
	        	// Both drops share one try block. If the first DROP fails because the temp table
	        	// is missing, the second DROP is never attempted, so a leftover
	        	// DSObject_table_to_be_dropped survives into the rename step.
	        	s.executeUpdate( "DROP TABLE DSObject_table_temp" );
	        	s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
	        } catch ( SQLException sqle ) {
	        	//ignore
	        	printStream.println( "Upgrade: assured that old temp DSObject table was not left over from previous attempt" );
	        }
	        
	        //begin by creating a table just like DSObject, but with the new columns
	        StringBuilder createStatement = new StringBuilder();
	        createStatement.append( "CREATE TABLE DSObject_table_temp ( " );
            createStatement.append( "handle_class NUMERIC(6) NOT NULL, " );
            createStatement.append( "handle_index INTEGER NOT NULL, " );
            // On Oracle, handle_id is declared INTEGER; other providers use BIGINT. The provider
            // name is compared exactly, including case.
            if ( b.getProviderName().equals("Oracle") ) {
            	createStatement.append( "handle_id INTEGER NOT NULL, " );
            } else {
            	createStatement.append( "handle_id BIGINT NOT NULL, ");
            }
            createStatement.append( "Object_isDeleted NUMERIC(1), " );
            createStatement.append( "Object_isSystemObj NUMERIC(1), " ); 
            
            //find the mapped single-valued columns, leaving out isRMEnabled
            rs = s.executeQuery( 
            		"SELECT propColumnMap.columnName, propColumnMap.propDescName, PropDesc_table.type, PropDesc_table.maxSize " +
            		"FROM propColumnMap, PropDesc_table " +
            		"WHERE propDesc_table.className = propColumnMap.className " +
            		"AND propDesc_table.name = propColumnMap.propDescName " +
            		"AND propDesc_table.multiValued = 0 " +
            		"AND PropDesc_table.name != 'isRMEnabled'");
            HashSet columnNames = new HashSet();
            while ( rs.next() ) {
            	String columnName = rs.getString( "columnName" );
            	rs.getString( "propDescName" );
            	int    propType   = rs.getInt(    "type" );
            	int    maxSize    = rs.getInt(    "maxSize" );
            	// Column names are compared lowercased, so two mappings that differ only in case
            	// (or the same column mapped for several classes) produce one column. A repeated
            	// name would make CREATE TABLE fail with a duplicate column.
            	if ( ! columnNames.add( columnName.toLowerCase() ) ) {
            		continue;
            	}
	    		createStatement.append( columnName );
	    		createStatement.append( " ");
                // The SQL type is derived from the property type and maxSize through typeMapper,
                // so each copied column keeps the type the provider maps it to.
                createStatement.append( DbConnectionJDBC.typeMapper(propType, maxSize, 0, 0, b.getProviderName()) );
	    		createStatement.append( ", ");
            }
            rs.close();
            rs = null;

            // The four new columns are appended after the copied ones. The last one closes the
            // column list, so the optional tablespace clause must follow it.
            createStatement.append( "Object_readyForDeclare NUMERIC(1)," );
            createStatement.append( "User_isRMContributorEnabled NUMERIC(1)," );
            createStatement.append( "User_isRMCoordinatorEnabled NUMERIC(1)," );
            createStatement.append( "User_isRMAdminEnabled NUMERIC(1) ) " );

            // The TABLESPACE clause is added only for Oracle, and only when a non-empty data
            // tablespace is configured. Otherwise the provider default is used.
            if ( b.getProviderName().equals("Oracle") && b.getDataTablespace() != null && b.getDataTablespace().length() > 0 ) {
        		createStatement.append( " TABLESPACE ");
        		createStatement.append( b.getDataTablespace() );
            }
            
            printStream.println( "Upgrade: creating a temporary DSObject table: " + createStatement.toString() );
            try {
            	s.executeUpdate( createStatement.toString() );
            } catch ( SQLException sqle ) {
            	printStream.println( "Upgrade: Failed to create the temporary DSObject table using this command: " + createStatement.toString() );
            	sqle.printStackTrace();
            	throw new DatabaseException(
            			1510,
            			"Upgrade: Failed to create the temporary DSObject table because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
            }
            
            //if that succeeded, then copy the old data to the new table.
            StringBuilder insertClause = new StringBuilder( "INSERT INTO DSObject_table_temp( " );
            insertClause.append( "handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj, " );

            StringBuilder selectClause = new StringBuilder( "SELECT " );
            selectClause.append( "handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj, " );
            // The INSERT list and the SELECT list are built from the same iteration of the same
            // set, so their column orders match even though HashSet order is unspecified. Building
            // them from two separate iterations would risk copying values into the wrong columns.
            int count = 0;
            Iterator iter = columnNames.iterator();
            while ( iter.hasNext() ) {
            	String columnName = (String) iter.next();
            	insertClause.append( columnName );
            	selectClause.append( columnName );
            	count++;
            	// A comma goes after every name except the last. Example: with 3 names, commas
            	// follow counts 1 and 2 but not 3. If columnNames is empty, the clause ends with a
            	// trailing comma after Object_isSystemObj and the INSERT fails.
            	if ( count < columnNames.size() ) {
            		insertClause.append( ",");
            		selectClause.append( ",");
            	}
            }
        	insertClause.append( " ) ");
        	selectClause.append( " FROM DSObject_table " );
            printStream.println( "Upgrade: successfully created the temporary DSObject table.  Populating it: " + insertClause.toString() + selectClause.toString() );
            try {
            	s.executeUpdate(insertClause.toString() + selectClause.toString());
            } catch ( SQLException sqle ) {
            	printStream.println( "Upgrade: Failed to populate the temporary DSObject table using this command: " + insertClause.toString() + selectClause.toString() );
            	sqle.printStackTrace();
            	throw new DatabaseException(
            			1510,
            			"Upgrade: Failed to populate the temporary DSObject table because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
            }

            //set default values for the new properties
            printStream.println( "Upgrade: setting default values for the new properties, all false." );
            // Every row gets readyForDeclare = 0. Only rows with handle_class = 3 get the three
            // User flags set, so other rows keep NULL in those columns.
            s.executeUpdate( "UPDATE DSObject_table_temp SET Object_readyForDeclare = 0" );
            s.executeUpdate( "UPDATE DSObject_table_temp SET User_isRMContributorEnabled = 0, User_isRMCoordinatorEnabled = 0, User_isRMAdminEnabled = 0 WHERE handle_class = 3" );
            printStream.println( "Upgrade: done setting default values" );
            
            //if that succeeded, finalize all the other updates before renaming
            printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Waiting to rename until after the other table updates" );

            // Autocommit is off only for the metadata changes below, so the PropDesc, column map,
            // string table and version updates commit or roll back together. The temp table
            // creation and copy above already ran under autocommit and are not undone by this
            // rollback.
            c.setAutoCommit( false );
	        try {
	 
		    //update PropDescTable
	            s.executeUpdate(  "UPDATE Propdesc_table SET searchable = 1 WHERE name = 'rm_instance_handle' " );
                s.executeUpdate(  "DELETE FROM Propdesc_table WHERE name = 'isRMEnabled'" );
                
                
		    //update PropColumnMap
	            s.executeUpdate( "DELETE FROM PropColumnMap WHERE propDescName = 'isRMEnabled'" );
                s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Object', 'readyForDeclare', 'Object_readyForDeclare' )" );
                s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'isRMContributorEnabled', 'User_isRMContributorEnabled' )" );
                s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'isRMCoordinatorEnabled', 'User_isRMCoordinatorEnabled' )" );
                s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'isRMAdminEnabled', 'User_isRMAdminEnabled' )" );

		    //update StringTable and insert the new propdescs
                s.executeUpdate( "DELETE FROM StringTable WHERE stringKey = 'User.isRMEnabled'" );
                // SQL Server and MSDE get N'...' literals for the text values, and all other
                // providers get plain literals. The rows inserted are otherwise identical, so
                // changes to one branch must be mirrored in the other.
                if ( !b.getProviderName().equals( "SQLServer" ) && !b.getProviderName().equals( "MSDE" ) ) {
	                // The column list is given explicitly, so the VALUES order must follow it. For
	                // readyForDeclare, searchable and visible are 1, while the three User
	                // properties have both set to 0.
	                s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'readyForDeclare',     3, 'Object',        1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0,   'false', '', '', '' )" );
	                s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'isRMContributorEnabled',3, 'User',        1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   'false', '', '', '' )" );
	                s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'isRMCoordinatorEnabled',3, 'User',        1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   'false', '', '', '' )" );
	                s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'isRMAdminEnabled',    3, 'User',          1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   'false', '', '', '' )" );
	
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.readyForDeclare', 'Ready for Declare' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.readyForDeclare.true', 'Yes' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.readyForDeclare.false', 'No' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.readyForDeclare', 'Indicates that the object has at least one complete classification and can be declared as a record. This is an indication that a user has finished classification, but it does not guarantee that all required for declare is complete.' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMContributorEnabled', 'Records Management Contributor' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMContributorEnabled.true', 'Yes' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMContributorEnabled.false', 'No' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.isRMContributorEnabled', 'Indicates whether the user is a records management Contributor. Contributors can classify objects, designate the objects that are ready to be declared as records, and create personal presets.' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMCoordinatorEnabled', 'Records Management Coordinator' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMCoordinatorEnabled.true', 'Yes' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMCoordinatorEnabled.false', 'No' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.isRMCoordinatorEnabled', 'Indicates whether the user is a records management Coordinator. Coordinators can classify objects, declare objects as records, add successor records, create personal, group, and collection presets, assign user roles, and access the IRM system' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMAdminEnabled', 'Records Management Administrator' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMAdminEnabled.true', 'Yes' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMAdminEnabled.false', 'No' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.isRMAdminEnabled', 'Indicates whether the user is a records management Administrator. Administrators can access the IRM system. In addition, Administrators can do any action allowed to RM Contributors or RM Coordinators.' )" );
                } else {
	                s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'readyForDeclare',     3, 'Object',        1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0,   N'false', '', '', '' )" );
	                s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'isRMContributorEnabled',3, 'User',        1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   N'false', '', '', '' )" );
	                s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'isRMCoordinatorEnabled',3, 'User',        1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   N'false', '', '', '' )" );
	                s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'isRMAdminEnabled',    3, 'User',          1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   N'false', '', '', '' )" );
	
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.readyForDeclare', N'Ready for Declare' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.readyForDeclare.true', N'Yes' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.readyForDeclare.false', N'No' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.readyForDeclare', N'Indicates that the object has at least one complete classification and can be declared as a record. This is an indication that a user has finished classification, but it does not guarantee that all required for declare is complete.' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMContributorEnabled', N'Records Management Contributor' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMContributorEnabled.true', N'Yes' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMContributorEnabled.false', N'No' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.isRMContributorEnabled', N'Indicates whether the user is a records management Contributor. Contributors can classify objects, designate the objects that are ready to be declared as records, and create personal presets.' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMCoordinatorEnabled', N'Records Management Coordinator' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMCoordinatorEnabled.true', N'Yes' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMCoordinatorEnabled.false', N'No' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.isRMCoordinatorEnabled', N'Indicates whether the user is a records management Coordinator. Coordinators can classify objects, declare objects as records, add successor records, create personal, group, and collection presets, assign user roles, and access the IRM system' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMAdminEnabled', N'Records Management Administrator' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMAdminEnabled.true', N'Yes' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.isRMAdminEnabled.false', N'No' )" );
	                s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.isRMAdminEnabled', N'Indicates whether the user is a records management Administrator. Administrators can access the IRM system. In addition, Administrators can do any action allowed to RM Contributors or RM Coordinators.' )" );
                }
	            
	        } catch ( SQLException sqle ) {
	        	sqle.printStackTrace();
	        	try {
	        		c.rollback(); 
	        		c.setAutoCommit( true );
	        	} catch ( SQLException x ) {
	        		//ignore
	        	}
            	throw new DatabaseException(
            			1510,
            			"Upgrade: Failed to update propdescs, prop map, or strings because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
	        }

		    //update NextID_table
	        s.executeUpdate( "UPDATE NextID_table SET next_handle = 5043 WHERE class_name = 'db version'" );
	        
	        // The commit happens before the renames. If a rename fails after this point, the
	        // metadata and the db version already say 5043 while DSObject_table still has the old
	        // layout, and the printed instructions describe the manual steps to finish the swap.
	        c.commit();
	        c.setAutoCommit( true );
	        c.setAutoCommit( true );
            printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Renaming" );
            
	        //rename the tables
	        try {
		        // The old table is moved aside before the new one takes its name. Doing it in the
		        // other order would collide with the existing DSObject_table. A failure here
		        // leaves both tables under their original names and the temp table intact.
		        renameDatabase( s, "DSObject_table", "DSObject_table_to_be_dropped", printStream, b.getProviderName() );
	        } catch ( SQLException sqle ) {
	        	printStream.println( "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped.  Leaving them both in place" );
	        	printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename DSObject_table to something else, then rename DSObject_table_temp to DSObject_table, then drop the something else table." );
	        	sqle.printStackTrace();
            	throw new DatabaseException(
            			1510,
            			"Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
	        }
            try {
                // If this rename fails, the live data sits in DSObject_table_temp and no table is
                // named DSObject_table until it is renamed by hand.
                renameDatabase( s, "DSObject_table_temp", "DSObject_table", printStream, b.getProviderName() );
	        } catch ( SQLException sqle ) {
	        	printStream.println( "Upgrade: Failed to rename the new DSObject_table_temp to DSObject_table.  Leaving them both in place.  The table named DSObject_table_temp is your good DSObject table" );
	        	printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename DSObject_table_temp to DSObject_table, then drop DSObject_table_to_be_dropped." );
	        	sqle.printStackTrace();
            	throw new DatabaseException(
            			1510,
            			"Upgrade: Failed to rename DSObject_table_temp to DSObject_table because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
	        }

            //drop the old table
	        try {
	        	// Failing to drop the old table still raises an exception, even though the swap
	        	// has already completed and the upgrade is otherwise done.
	        	s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
	        } catch ( SQLException sqle ) {
	        	printStream.println( "Upgrade: Failed to drop table DSObject_table_to_be_dropped.  It is not needed anymore" );
	        	sqle.printStackTrace();
            	throw new DatabaseException(
            			1510,
            			"Upgrade: Failed to drop table DSObject_table_to_be_dropped because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
	        }
	        
            printStream.println( "Upgrade: Completed step 5043" );
        } catch ( Exception d ) {
        	printStream.println( "Upgrade: Failed step 5043 because of this exception: "+d.getClass().getName()+" with this message: "+d.getMessage() );
        	d.printStackTrace();
        	throw new DatabaseException( 1510, "Upgrade: Failed step 5043", d );
        }
    }
}
