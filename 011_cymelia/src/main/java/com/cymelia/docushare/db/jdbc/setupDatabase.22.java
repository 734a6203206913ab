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
import java.util.Map;

public class setupDatabase
{
  private static void upgradeTo6052 ( DatabaseJDBC db,
                                     int databaseType,
                                     int currentVersion,
                                     PrintStream printStream )
       throws DatabaseException
    {
        if ( printStream == null )  printStream = System.out;
        // This is a version guard. A database already at 6052 or above is left untouched, so
        // calling the method a second time does nothing.
        if ( currentVersion >= 6052 )
        {
            printStream.println( "Upgrade: This database already was at the '6052' level" );
            return;
        }

		// Known indexes are dropped before the table rebuild begins. The call is made even when
		// the database provider is not PostgreSQL.
		dropAllKnownIndexesForPG( db, printStream, currentVersion );

        printStream.println( "Upgrade: About to upgrade the database to the '6052' level on " + new Date().toString() );
        printStream.println( "Upgrade: Adding User properties language, characterCode, noSubscriptionNotifyFor, noEmailAgentNotifyFor, and alternateEmail, Collection property emailAlias, and Subscription properties workflow_name and workflow_data." );
        printStream.println( "Upgrade: Changing User.notification_action to menu, making Subscription scope default single level." );

        Connection c = null;
        Statement s = null;
        JDBCPropertyBean b = null;
        ResultSet rs = null;

        try
        {
            c = db.getRealConnection();
            s = c.createStatement();
            // The config is read as a JDBCPropertyBean. Its provider name drives every SQL dialect
            // choice below, and its tablespace settings are used only for Oracle and DB2.
            b = (JDBCPropertyBean) db.getConfig( "123" );
            // Autocommit stays on during the table rebuild so that each DDL statement takes effect
            // immediately. A transaction is used only later, for the metadata rows.
            c.setAutoCommit( true );

            // The clone map gives the list of class names in each family. The Collection and
            // Subscription lists are read from it below, and neither lookup is checked for null
            // before its size is used.
            Map cloneMap = getCloneMap ( s, b.getProviderName() );

            rs = s.executeQuery( "SELECT class_name, class_id FROM Class_Def_Table" );
            while ( rs.next() )
            {
                String class_name = rs.getString( "class_name" );
                int class_id = rs.getInt( "class_id" );
                // The mapping from class name to id is registered here so that later code in this
                // method can turn a class name into its handle_class number.
                ClassIDMapper.addClassMapping( class_name, class_id );
            }
            rs.close();
            rs = null;


            // This removes any tables left behind by an earlier failed attempt. Both drops share
            // one try block, so if the first drop fails, the second drop is not attempted and only
            // the message is printed.
            try
            {
                s.executeUpdate( "DROP TABLE DSObject_table_temp" );
                s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: assured that old temp DSObject table was not left over from previous attempt" );
            }

            //
            // First, build the statement that creates the new DSObject table
            //

            StringBuilder createStatement = new StringBuilder();
            createStatement.append( "CREATE TABLE DSObject_table_temp ( " );
            createStatement.append( "handle_class NUMERIC(6) NOT NULL, " );
            createStatement.append( "handle_index INTEGER NOT NULL, " );
            // On Oracle and DB2, handle_id is declared as INTEGER. Every other provider gets
            // BIGINT.
            if ( b.getProviderName().equals( "Oracle" ) || b.getProviderName().equals( "DB2" ) )
                createStatement.append( "handle_id INTEGER NOT NULL, " );
            else
		        createStatement.append( "handle_id BIGINT NOT NULL, " );
            createStatement.append( "Object_isDeleted NUMERIC(1), " );
            createStatement.append( "Object_isSystemObj NUMERIC(1), " );

            // Iterate over each single-valued property
            rs = s.executeQuery( "SELECT propColumnMap.className, propColumnMap.columnName, propColumnMap.propDescName, PropDesc_table.type, PropDesc_table.maxSize FROM propColumnMap, PropDesc_table WHERE propDesc_table.className = propColumnMap.className AND propDesc_table.name = propColumnMap.propDescName AND propDesc_table.multiValued = 0" );
            HashSet columnNames = new HashSet();
            HashMap columnMap = new HashMap();
            while ( rs.next() )
            {
                String className = rs.getString( "className" );
                String columnName = rs.getString( "columnName" );
                String propName = rs.getString( "propDescName" );
                int type = rs.getInt( "type" );
                int maxSize = rs.getInt( "maxSize" );
                // The map records every single-valued property by the key "className.propName",
                // for example "User.language". getUniqueColumnName consults this map when it
                // chooses names for the new columns.
                columnMap.put ( className + "." + propName, columnName );
                // A column name is written into the new table only the first time it is seen,
                // compared case-insensitively, because several classes can map properties onto the
                // same physical column. The notification_action column is left out here because
                // the Subscription loop below adds it again as a text column.
                if ( columnNames.add( columnName.toLowerCase() ) && !(propName.equals( "notification_action" ) ) )
                {
                    createStatement.append( columnName );
                    createStatement.append( " " );
                    createStatement.append( DbConnectionJDBC.typeMapper ( type, maxSize, 0, 0, b.getProviderName() ) );
                    createStatement.append( ", " );
                }
            }
            rs.close();
            rs = null;

            // Phase 1 complete. Now, we will add support for EmailAlias and Workflow
            // Reiterate over the Collection and Subscription class (families)
            
            
            ArrayList collectionClasses = ( ArrayList ) cloneMap.get ( "Collection" );
            ArrayList subscriptionClasses = ( ArrayList ) cloneMap.get ( "Subscription" );
            ArrayList propColumnMapUpdates = new ArrayList();
            ArrayList stringTableUpdates = new ArrayList();
            ArrayList propDescTableUpdates = new ArrayList();
            for ( int i=0; i < collectionClasses.size(); i++ ) 
            {
                String className = ( String ) collectionClasses.get(i); 
                // Each Collection class gets its own emailAlias column with room for 128
                // characters. SQL Server and MSDE use NVARCHAR so that Unicode text can be stored.
                String columnName = Utils.getUniqueColumnName ( columnMap, className, "emailAlias", null );
                String typeName;
                if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) )
                    typeName = "NVARCHAR";
                else
                    typeName = "VARCHAR";
                createStatement.append( columnName + " " + typeName + "( 128 ), " );  
                // The metadata statements are only queued at this point. They run later inside the
                // transaction, after the new table has been built and filled.
                propColumnMapUpdates.add ( "INSERT INTO PropColumnMap VALUES ( '" + className + "', 'emailAlias', '" + columnName + "' )" ); 
                propDescTableUpdates.add ( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES ( 'emailAlias',     10, '" + className + "',   1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 128, '', '', '', '' )" );              
                if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) )
                {
                    // On SQL Server and MSDE, string literals carry the N prefix so they are
                    // stored as Unicode. Any doubled quote inside a literal stands for a single
                    // apostrophe in SQL.
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".emailAlias', N'Email Alias' )" ); 
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".emailAlias', N'A unique name that can be used as the recipient of an email message.  The name must follow your email application''s conventions; for example, no spaces between words.' )" );
                }
                else
                {
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".emailAlias', 'Email Alias' )" ); 
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".emailAlias', 'A unique name that can be used as the recipient of an email message.  The name must follow your email application''s conventions; for example, no spaces between words.' )" );
                }
            }
            
            HashMap notification_action_props = new HashMap();
            for ( int i=0; i < subscriptionClasses.size(); i++ )
            {
                String className = ( String ) subscriptionClasses.get(i);
                String typeName;
                if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) )
                    typeName = "NVARCHAR";
                else
                    typeName = "VARCHAR";
                // Each Subscription class receives workflow_name as text of up to 256 characters,
                // notification_action as text of up to 32 characters, and workflow_data as a
                // long-text column.
                String columnName = Utils.getUniqueColumnName ( columnMap, className, "workflow_name", null );
                createStatement.append( columnName + " " + typeName + "( 256 ), " );
                propColumnMapUpdates.add ( "INSERT INTO PropColumnMap VALUES ( '" + className + "', 'workflow_name', '" + columnName + "' )" ); 
                // The old notification_action values are read here and ported separately
                columnName = Utils.getUniqueColumnName ( columnMap, className, "notification_action", null );
                createStatement.append( columnName + " " + typeName + "( 32 ), " );
                // For each Subscription class, this queues a query that reads the old
                // notification_action value of every row of that class from the old table. Values
                // are read by class id, so the class mappings loaded near the top must already be
                // in place when this line runs.
                notification_action_props.put ( columnName, "SELECT handle_id, " + columnName + " FROM DSObject_table" + " WHERE handle_class = " + ClassIDMapper.fromClassName( className ) );
                // For long data, Oracle and DB2 use CLOB, SQL Server and MSDE use ntext, and
                // postgresql uses text. For any other provider, typeName keeps the VARCHAR or
                // NVARCHAR value set earlier, and no size is given for it.
                if ( b.getProviderName().equals ( "Oracle" ) || b.getProviderName().equals ( "DB2" ) )
                    typeName = "CLOB";
                else if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) )
                    typeName = "ntext";
                else if ( b.getProviderName().equals ( "postgresql" ) )
                    typeName = "text";
                columnName = Utils.getUniqueColumnName ( columnMap, className, "workflow_data", null );
                createStatement.append( columnName + " " + typeName + ", " );   // long data
                propColumnMapUpdates.add ( "INSERT INTO PropColumnMap VALUES( '" + className + "', 'workflow_data', '" + columnName + "' )" ); 
                propDescTableUpdates.add( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES ( 'workflow_name',      10, '" + className + "', 1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 256, '', '', '', '' )" );              
                propDescTableUpdates.add( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES ( 'workflow_data',      11, '" + className + "', 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0,   '', '', '', '' )" );

                if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) )
                {
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".workflow_name', N'Workflow Name' )" ); 
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".workflow_name', N'A unique name that identifies the workflow to be run.' )" );
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".workflow_data', N'Workflow Data' )" ); 
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".workflow_data', N'Instance data to be used by the workflow when it is initiated by this subscription.' )" );
                    stringTableUpdates.add ( "UPDATE StringTable set stringValue = N'Specifies whether the action to be taken when the subscribed event occurs should be send email, run a script, or launch a workflow.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = '" + className + "' AND stringKey = '" + className + ".notification_action'" );
                    // The old true and false menu label keys are renamed to the new email and
                    // script choice keys. A new key is then added for the workflow choice.
                    stringTableUpdates.add ( "UPDATE StringTable set stringKey = '" + className + ".notification_action.email' WHERE locale = 'en' AND applicableClass = '" + className + "' AND stringKey = '" + className + ".notification_action.true'" );
                    stringTableUpdates.add ( "UPDATE StringTable set stringKey = '" + className + ".notification_action.script' WHERE locale = 'en' AND applicableClass = '" + className + "' AND stringKey = '" + className + ".notification_action.false'" );
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".notification_action.workflow', N'Launch Workflow' )" );
                    // notification_action is switched to the menu type, with email, script and
                    // workflow as its choices and email as its default. The subscription scope
                    // default is changed to oneLevel.
                    propDescTableUpdates.add( "UPDATE Propdesc_table SET type = 20, possibleValues = N'email,script,workflow', defaultValue = N'email', maxSize = 0 WHERE name = 'notification_action' AND className = '" + className + "'" );
                    propDescTableUpdates.add( "UPDATE Propdesc_table SET defaultValue = N'oneLevel' WHERE name = 'subscription_scope' AND className = '" + className + "'" );
                    propDescTableUpdates.add( "UPDATE StringTable SET stringValue = N'The DocuShare events to which to subscribe. When a subscribed event occurs, DocuShare sends an email message, runs a script, or launches a workflow, depending on the choice selected in the notification_action property.' WHERE locale = 'en' AND stringType = 'property help' AND stringKey = '" + className + ".events'" );
                }
                else
                {
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".workflow_name', 'Workflow Name' )" ); 
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".workflow_name', 'A unique name that identifies the workflow to be run.' )" );
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".workflow_data', 'Workflow Data' )" ); 
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className + ".workflow_data', 'Instance data to be used by the workflow when it is initiated by this subscription.' )" );
                    stringTableUpdates.add ( "UPDATE StringTable set stringValue = 'Specifies whether the action to be taken when the subscribed event occurs should be send email, run a script, or launch a workflow.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = '" + className + "' AND stringKey = '" + className + ".notification_action'" );
                    stringTableUpdates.add ( "UPDATE StringTable set stringKey = '" + className + ".notification_action.email' WHERE locale = 'en' AND applicableClass = '" + className + "' AND stringKey = '" + className + ".notification_action.true'" );
                    stringTableUpdates.add ( "UPDATE StringTable set stringKey = '" + className + ".notification_action.script' WHERE locale = 'en' AND applicableClass = '" + className + "' AND stringKey = '" + className + ".notification_action.false'" );
                    stringTableUpdates.add ( "INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".notification_action.workflow', 'Launch Workflow' )" );
                    propDescTableUpdates.add( "UPDATE Propdesc_table SET type = 20, possibleValues = 'email,script,workflow', defaultValue = 'email', maxSize = 0 WHERE name = 'notification_action' AND className = '" + className + "'" );
                    propDescTableUpdates.add( "UPDATE Propdesc_table SET defaultValue = 'oneLevel' WHERE name = 'subscription_scope' AND className = '" + className + "'" );
                    propDescTableUpdates.add( "UPDATE StringTable SET stringValue = 'The DocuShare events to which to subscribe. When a subscribed event occurs, DocuShare sends an email message, runs a script, or launches a workflow, depending on the choice selected in the notification_action property.' WHERE locale = 'en' AND stringType = 'property help' AND stringKey = '" + className + ".events'" );
                }
            }
                    
            
            // User class extensions
            
            String typeName;
            if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) )
                typeName = "NVARCHAR";
            else
                typeName = "VARCHAR";
            // The new User columns, language and characterCode, are each created as text of up to
            // 32 characters. The other new User properties are multi-valued, so no DSObject column
            // is created for them.
            String columnName = Utils.getUniqueColumnName ( columnMap, "User", "language", null );
            createStatement.append( columnName + " " + typeName + "( 32 ), " );
            propColumnMapUpdates.add ( "INSERT INTO PropColumnMap VALUES( 'User', 'language', '" + columnName + "' )" );
            columnName = Utils.getUniqueColumnName ( columnMap, "User", "characterCode", null );
            createStatement.append( columnName + " " + typeName + "( 32 ), " );  
            propColumnMapUpdates.add ( "INSERT INTO PropColumnMap VALUES( 'User', 'characterCode', '" + columnName + "' )" );


            // The SQL Server and MSDE table is created without a primary key clause. For every
            // other provider, the key is declared on (handle_class, handle_index).
            if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) )
            	createStatement.append( " ) " );	
			else
	            createStatement.append( " PRIMARY KEY ( handle_class, handle_index ) )" );

            // Tablespace clauses are appended only when the matching setting is present and not
            // empty. Oracle uses only the data tablespace, while DB2 can take data, index and
            // long-data tablespaces.
            if ( b.getProviderName().equals ( "Oracle" ) && b.getDataTablespace() != null && b.getDataTablespace().length()>0 )
            {
                createStatement.append( " TABLESPACE " );
                createStatement.append( b.getDataTablespace() );
            }
            else if ( b.getProviderName().equals ( "DB2" ) )
            {
                if ( b.getDataTablespace() != null && b.getDataTablespace().length()>0 )
                    createStatement.append( " IN " + b.getDataTablespace() );
                if ( b.getIndexTablespace() != null && b.getIndexTablespace().length()>0 )
                    createStatement.append( " INDEX IN " + b.getIndexTablespace() );
                if ( b.getLargeTablespace() != null && b.getLargeTablespace().length()>0 )
                    createStatement.append( " LONG IN " + b.getLargeTablespace() );
            }


            printStream.println( "Upgrade: creating a temporary DSObject table: "+createStatement.toString() );
            try
            {
                // If the table cannot be created, the method stops before any data is copied or
                // any metadata is changed.
                s.executeUpdate( createStatement.toString() );
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to create the temporary DSObject table using this command: "+createStatement.toString() );
                sqle.printStackTrace();
                throw new DatabaseException ( 1510,
                                    "Upgrade: Failed to create the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            printStream.println( "Upgrade: successfully created the temporary DSObject table.  Adding a temporary index." );
            // The temporary index is created before the table is filled.
            String indexStatement = "CREATE INDEX DSObject_temp1 ON DSObject_table_temp( handle_id )";
            try
            {
                s.executeUpdate( indexStatement );
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to add the temporary index: "+indexStatement );
                sqle.printStackTrace();
                throw new DatabaseException ( 1510,
                                    "Upgrade: Failed to create the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }

            // The insert and select column lists are built from the same set in the same order, so
            // each copied value lands in its matching column.
            StringBuilder insertClause = new StringBuilder ( "INSERT INTO DSObject_table_temp( handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj, " );
            StringBuilder selectClause = new StringBuilder ( "SELECT handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj, " );
            int count = 0;
            for ( Iterator iter = columnNames.iterator(); iter.hasNext(); ) 
            {
                String colName = ( String ) iter.next();
                count++;
                // Columns that hold notification_action values are not copied by the bulk INSERT
                // ... SELECT. Their new string values are written afterwards by the justNotifies
                // updates instead.
                if ( notification_action_props.containsKey ( colName ) )
                    continue;
                insertClause.append ( colName );
                selectClause.append ( colName );
                // The count is compared against the size of the whole set, so only the final
                // element of the iteration goes without a trailing comma.
                if ( count < columnNames.size() )               // no comma after the last column
                {
                    insertClause.append ( "," );
                    selectClause.append ( "," );
                }
            }
            insertClause.append ( " ) " );
            selectClause.append ( " FROM DSObject_table " );
            printStream.println( "Upgrade: successfully created the temporary DSObject table.  Populating it: "+ 
                insertClause.toString() + selectClause.toString() );

            // The rewrite statements are collected before the bulk copy but run only after it.
            // Each one is an UPDATE against the temp table, so it has no effect until the copied
            // rows exist there.
            ArrayList justNotifies = new ArrayList();			// collected now, run after the table is populated
            for ( Iterator iter = notification_action_props.keySet().iterator(); iter.hasNext(); )
            {
                try
                {
                    String colName = ( String ) iter.next();
                    String query = ( String ) notification_action_props.get ( colName );
                    // If any of these reads fails, the upgrade is aborted before the bulk copy is
                    // run.
                    rs = s.executeQuery ( query );
                    while ( rs.next() )
                    {
                        long handle_id = rs.getLong( "handle_id" );
                        int oldValue = rs.getInt ( colName );
                        String newValue;
                        // This maps the old numeric value onto the new menu values. Zero becomes
                        // "script" and any other value becomes "email". For example, a stored 1
                        // becomes 'email'.
                        if ( oldValue == 0 )								// 0 (false) means script, otherwise email
                            newValue = "script";
                        else
                            newValue = "email";
                        // Each row is matched on handle_id alone. The temp table was given an
                        // index on handle_id just above, so that these per-row updates do not each
                        // scan the whole table.
                        String update = "UPDATE DSObject_table_temp SET " + colName + " = '" + newValue + "' WHERE handle_id = " + handle_id;
                        justNotifies.add ( update );
                        printStream.println( "Upgrade: Populating addition: " + update );
                    }
                    rs.close();
                    rs = null;
                }
                catch ( SQLException sqle )
                {
                    printStream.println( "Upgrade: Failed to generate the notification_action updates" );
                    sqle.printStackTrace();
                    throw new DatabaseException ( 1510,
                                        "Upgrade: Failed to generate the notification_action updates because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
            }

            try
            {
                // This is a single INSERT ... SELECT from the old table. The old table is not
                // changed by it.
                s.executeUpdate( insertClause.toString() + selectClause.toString() );
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to populate the temporary DSObject table using this command: "+insertClause.toString() + selectClause.toString() );
                sqle.printStackTrace();
                throw new DatabaseException ( 1510,
                                    "Upgrade: Failed to populate the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            printStream.println ( "Upgrade: Successfully copied old values" );
            
            // The statement currently being run is held outside the loop so that the failure
            // message can show exactly which update failed.
            String updateNotify = "";
            try
            {
                for ( int i=0; i < justNotifies.size(); i++ )
                {
                    updateNotify = ( String ) justNotifies.get ( i );
                    s.executeUpdate ( updateNotify );
                }
            }
            catch ( SQLException sqle ) 
            {
                printStream.println( "Upgrade: Failed to add notification_action updates in the temporary DSObject table using this command: "+updateNotify );
                sqle.printStackTrace();
                throw new DatabaseException ( 1510,
                                    "Upgrade: Failed to add notification_action updates in the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
                
            //
            // Now we do the prop desc table updates in a transaction
            //
            printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Waiting to rename until after the other table updates" );
            // Everything from here up to the commit runs as one transaction. If any metadata
            // insert or update fails, the whole set is rolled back together. The DSObject temp
            // table and its contents were created earlier under autocommit and are not part of
            // this transaction.
            c.setAutoCommit( false );
            int i = 0;
            try 
            {
                for ( ; i < propDescTableUpdates.size(); i++ )
                    s.executeUpdate( ( String ) propDescTableUpdates.get ( i ) );
                if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) )
                {
                    // The User property definitions are inserted directly rather than queued, but
                    // they still run inside the open transaction.
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'language',           10, 'User',         1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 32,  '', '', '', '' )" );
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'characterCode',      10, 'User',         1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 32,  '', '', '', '' )" );
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'noSubscriptionNotifyFor',20, 'User',     1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, '', '', '', N'anyChange,add,addNewVersion,remove,changeProps,changeACL,changeOwner,changeLocation,lockCheckout,unlock' )" );
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'noEmailAgentNotifyFor',  20, 'User',     1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, '', '', '', N'uploadSuccess,uploadFailure,forwarded' )" );
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'alternateEmail',     10, 'User',         1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 256, '', '', '', '' )" );
                }
                else
                {
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'language',           10, 'User',         1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 32,  '', '', '', '' )" );
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'characterCode',      10, 'User',         1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 32,  '', '', '', '' )" );
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'noSubscriptionNotifyFor',20, 'User',     1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, '', '', '', 'anyChange,add,addNewVersion,remove,changeProps,changeACL,changeOwner,changeLocation,lockCheckout,unlock' )" );
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'noEmailAgentNotifyFor',  20, 'User',     1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, '', '', '', 'uploadSuccess,uploadFailure,forwarded' )" );
                    s.executeUpdate( "INSERT INTO Propdesc_table (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'alternateEmail',     10, 'User',         1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 256, '', '', '', '' )" );
                }
                
                // Property column mappings are inserted only after the property definitions have
                // been written, and string-table rows follow after that.
                for ( int i1=0; i1 < propColumnMapUpdates.size(); i1++ ) 
                    s.executeUpdate ( ( String ) propColumnMapUpdates.get(i1) );

                for ( int i1=0; i1 < stringTableUpdates.size(); i1++ ) 
                    s.executeUpdate ( ( String ) stringTableUpdates.get(i1) );
                
                if ( b.getProviderName().equals ( "SQLServer" ) || b.getProviderName().equals ( "MSDE" ) )
                {
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.language', N'Language' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.language', N'The user''s preferred display language.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.characterCode', N'Character Code' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.characterCode', N'The user''s preferred display character encoding.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor', N'Supress Subscription Messages' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.anyChange', N'Any Change' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.add', N'Something added' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.addNewVersion', N'New Document Version added' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.remove', N'Something deleted' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.changeProps', N'Properties edited' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.changeACL', N'Permissions edited' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.changeOwner', N'Change in ownership' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.changeLocation', N'Location edited' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.lockCheckout', N'Document locked or checked out' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.unlock', N'Document unlocked' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.noSubscriptionNotifyFor', N'The DocuShare subscription events for which email notification to this user should be suppressed.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noEmailAgentNotifyFor', N'Supress Email Agent Messages' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noEmailAgentNotifyFor.uploadSuccess', N'Upload success' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noEmailAgentNotifyFor.uploadFailure', N'Upload failure' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noEmailAgentNotifyFor.forwarded', N'Forwarded' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.noEmailAgentNotifyFor', N'The DocuShare Email Agent events for which email notification to this user should be suppressed.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.alternateEmail', N'Alternate Email Addresses' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.alternateEmail', N'Additional email addresses for this user. Separate email addresses with a comma.' )" ); 
                }    
                else
                {
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.language', 'Language' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.language', 'The user''s preferred display language.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.characterCode', 'Character Code' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.characterCode', 'The user''s preferred display character encoding.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor', 'Supress Subscription Messages' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.anyChange', 'Any Change' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.add', 'Something added' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.addNewVersion', 'New Document Version added' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.remove', 'Something deleted' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.changeProps', 'Properties edited' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.changeACL', 'Permissions edited' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.changeOwner', 'Change in ownership' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.changeLocation', 'Location edited' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.lockCheckout', 'Document locked or checked out' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noSubscriptionNotifyFor.unlock', 'Document unlocked' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.noSubscriptionNotifyFor', 'The DocuShare subscription events for which email notification to this user should be suppressed.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noEmailAgentNotifyFor', 'Supress Email Agent Messages' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noEmailAgentNotifyFor.uploadSuccess', 'Upload success' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noEmailAgentNotifyFor.uploadFailure', 'Upload failure' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.noEmailAgentNotifyFor.forwarded', 'Forwarded' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.noEmailAgentNotifyFor', 'The DocuShare Email Agent events for which email notification to this user should be suppressed.' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.alternateEmail', 'Alternate Email Addresses' )" );
                    s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.alternateEmail', 'Additional email addresses for this user. Separate email addresses with a comma.' )" );
                }
            }
            catch ( SQLException sqle ) 
            {			
                sqle.printStackTrace();
                // The rollback undoes every metadata change made since autocommit was turned off.
                // Any error raised by the rollback itself is ignored, so that the original failure
                // is the one reported.
                try
                {
                    c.rollback();
                    c.setAutoCommit( true );
                }
                catch ( SQLException x )
                {
                }
                throw new DatabaseException ( 1510,
                                    "Upgrade: Failed to update propdescs, prop map, or strings because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            // The database version is set to 6052 inside the same transaction as the metadata
            // changes. This means the version only advances if those changes commit.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 6052 WHERE class_name = 'db version'" );
            c.commit();
            c.setAutoCommit(true);
            c.setAutoCommit(true);

            printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Renaming" );
            try
            {
                // The tables are renamed only after the metadata commit succeeds. Until both
                // renames finish, the old table remains available under some name, and the log
                // messages describe how to finish the swap by hand if either rename fails.
                renameDatabase( s, "DSObject_table", "DSObject_table_to_be_dropped", printStream, b.getProviderName() );
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped.  Leaving them both in place" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename DSObject_table to something else, then rename DSObject_table_temp to DSObject_table, then drop the something else table." );
                sqle.printStackTrace();
                throw new DatabaseException ( 1510,
                                    "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
                
            try
            {
                // This second rename can only run once the first has freed the name
                // DSObject_table.
                renameDatabase( s, "DSObject_table_temp", "DSObject_table", printStream, b.getProviderName() );
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to rename the new DSObject_table_temp to DSObject_table.  Leaving them both in place.  The table named DSObject_table_temp is your good DSObject table" );
                printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary to rename DSObject_table_temp to DSObject_table, then drop DSObject_table_to_be_dropped." );
                sqle.printStackTrace();
                throw new DatabaseException ( 1510,
                                    "Upgrade: Failed to rename DSObject_table_temp to DSObject_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
            
                
            try
            {
                // Once this drop runs, the only copy of the old rows is gone. A failure here is
                // still raised as an error, even though the new table is already in place.
                s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
            }
            catch ( SQLException sqle )
            {
                printStream.println( "Upgrade: Failed to drop table DSObject_table_to_be_dropped.  It is not needed anymore" );
                sqle.printStackTrace();
                throw new DatabaseException ( 1510,
                                    "Upgrade: Failed to drop table DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            }
                
            printStream.println( "Upgrade: Completed step 6052" );
            return;

        }
        catch ( Exception d )
        {
            printStream.println( "Upgrade: Failed step 6052 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
            d.printStackTrace();
            throw new DatabaseException ( 1510, "Upgrade: Failed step 6052", d );
        }
    }
}
