package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase {

	/**
	 * Moves instance property definitions into Propdesc_table so that each gets its own
	 * propdesc_ID, then rebuilds DSProp_table with a propdesc_ID column. It runs only when
	 * versionNumber is below 7059, and it writes 7059 as the db version only after every table
	 * swap has succeeded.
	 */
	private static void upgradeTo7059( DatabaseJDBC db,
									   int databaseType,
									   int versionNumber,
									   PrintStream printStream )
		throws DatabaseException
	{
		// A null stream sends all progress messages to standard output.
		if ( printStream == null )
		{
			printStream = System.out;
		}
		
		////////////////////////////////////////////////////////////////////////////
		//
		// upgrade to 7059
		// Add propdesc table IDs in the Propdesc_table
		// Add a Propdesc table ID to each instance property in DSProp_table
		//
		// get rid of all instance property definitions and make a PropertyDesc
		// entry with its own ID for each instance property
		//
		////////////////////////////////////////////////////////////////////////////
		if ( versionNumber < 7059 )
		{
			printStream.println( "Upgrade: About to upgrade the database to the '7059' level on " + new Date().toString() );
			printStream.println( "Upgrade: Putting property descriptions for instance properties into the propdesc table." );
			
			//
			// Variable Definitions
			Connection c = null;
			Statement s = null;
			JDBCPropertyBean b = null;
			ResultSet rs = null;
			try
			{
				//
				// Initialize variables
				c = db.getRealConnection();
				s = c.createStatement();
				b = (JDBCPropertyBean) db.getConfig( "123" );
				// With auto-commit on, every statement commits on its own. A failure partway
				// through leaves the earlier steps applied, which is why step 0 clears out
				// leftover tables first.
				c.setAutoCommit( true );
				
				//
				// 0. make sure there are no other tables that will get in our way
				try 
				{
					// These drops usually fail because the tables do not exist. The failure is
					// expected and only logged, which lets the upgrade run again after an
					// interrupted attempt.
					s.executeUpdate( "DROP TABLE Propdesc_table_temp" );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: assured that old Propdesc_table_temp table was not left over from previous attempt" );
				}
				try 
				{
					s.executeUpdate( "DROP TABLE Propdesc_to_be_dropped" );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: assured that old Propdesc_to_be_dropped table was not left over from previous attempt" );
				}
				try 
				{
					s.executeUpdate( "DROP TABLE DSProp_table_temp" );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: assured that old DSProp_table_temp table was not left over from previous attempt" );
				}
				try 
				{
					s.executeUpdate( "DROP TABLE DSProp_to_be_dropped" );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: assured that old DSProp_to_be_dropped table was not left over from previous attempt" );
				}
				
				
				//
				// set up class ID mapper for DSProp_table later usage
				setupClassIDMapper( s, b.getProviderName() );
				
				//
				// 1. Create a temperary Propdesc table with the new property ID field
				String createStatement = null;
				
				// Provider names are compared exactly and case-sensitively. Any name other than
				// "Oracle", "postgresql" or "DB2" falls through to the ntext/DATETIME variant.
				if ( b.getProviderName().equals( "Oracle" ) )
				{
					// The TABLESPACE clause is added only for a non-null, non-empty data
					// tablespace; otherwise the database default is used.
					if ( (b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0) )
					{
						createStatement = "CREATE TABLE Propdesc_table_temp( " +
										  "name       VARCHAR( 64 )," +
										  "type       INTEGER," +
										  "className  VARCHAR( 64 )," +
										  "system     INTEGER," +
										  "readOnly   INTEGER," +
										  "multiValued INTEGER," +
										  "required   INTEGER," +
										  "searchable INTEGER," +
										  "basic      INTEGER," +
										  "visible    INTEGER," +
										  "isExternal INTEGER," +
										  "isExternalReadonly INTEGER," +
										  "copyOnChangeClass INTEGER," +
										  "useDefinedOrder INTEGER," +
										  "maxSize    INTEGER," +
										  "defaultValue CLOB," +
										  "minValue   VARCHAR( 32 )," +
										  "maxValue   VARCHAR( 32 )," +
										  "possibleValues CLOB," +
										  "alwaysWellFormedXML NUMERIC(1), " +
								          "propdesc_ID NUMERIC(6)," +
										  "isInstanceProperty INTEGER," +
										  "propdesc_ID_refCount NUMERIC(6)" +
										  ") TABLESPACE " + b.getDataTablespace();
					}
					else
					{
						createStatement = "CREATE TABLE Propdesc_table_temp( " +
										  "name       VARCHAR( 64 )," +
										  "type       INTEGER," +
										  "className  VARCHAR( 64 )," +
										  "system     INTEGER," +
										  "readOnly   INTEGER," +
										  "multiValued INTEGER," +
										  "required   INTEGER," +
										  "searchable INTEGER," +
										  "basic      INTEGER," +
										  "visible    INTEGER," +
										  "isExternal INTEGER," +
										  "isExternalReadonly INTEGER," +
										  "copyOnChangeClass INTEGER," +
										  "useDefinedOrder INTEGER," +
										  "maxSize    INTEGER," +
										  "defaultValue CLOB," +
										  "minValue   VARCHAR( 32 )," +
										  "maxValue   VARCHAR( 32 )," +
										  "possibleValues CLOB," +
										  "alwaysWellFormedXML NUMERIC(1), " +
								          "propdesc_ID NUMERIC(6)," +
										  "isInstanceProperty INTEGER," +
										  "propdesc_ID_refCount NUMERIC(6)" +
										  ")";
					}
				}
				else if ( b.getProviderName().equals( "postgresql" ) )
				{
					createStatement = "CREATE TABLE Propdesc_table_temp( " +
										  "name       VARCHAR( 64 )," +
										  "type       INTEGER," +
										  "className  VARCHAR( 64 )," +
										  "system     INTEGER," +
										  "readOnly   INTEGER," +
										  "multiValued INTEGER," +
										  "required   INTEGER," +
										  "searchable INTEGER," +
										  "basic      INTEGER," +
										  "visible    INTEGER," +
										  "isExternal INTEGER," +
										  "isExternalReadonly INTEGER," +
										  "copyOnChangeClass INTEGER," +
										  "useDefinedOrder INTEGER," +
										  "maxSize    INTEGER," +
										  "defaultValue text," +
										  "minValue   VARCHAR( 32 )," +
										  "maxValue   VARCHAR( 32 )," +
										  "possibleValues text," +
										  "alwaysWellFormedXML NUMERIC(1), " +
								          "propdesc_ID NUMERIC(6)," +
										  "isInstanceProperty INTEGER," +
										  "propdesc_ID_refCount NUMERIC(6)" +
										  ")";
				}
				else if( b.getProviderName().equals( "DB2" ) )
				{
					// Each DB2 clause stays empty unless its tablespace is configured, so the
					// appended suffix can be anything from nothing to " IN a INDEX IN b LONG IN
					// c".
					String tablespace = "";
					String indexSpace = "";
					String largeTablespace = "";
					if ( (b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0) )
					{
						tablespace = " IN " + b.getDataTablespace();
					}
					if ( (b.getIndexTablespace() != null) && (b.getIndexTablespace().length() > 0) )
					{
						indexSpace = " INDEX IN " + b.getIndexTablespace();
					}
					if ( (b.getLargeTablespace() != null) && (b.getLargeTablespace().length() > 0) )
					{
						largeTablespace = " LONG IN " + b.getLargeTablespace();
					}
					
					createStatement = "CREATE TABLE Propdesc_table_temp( " +
										  "name       VARCHAR( 64 )," +
										  "type       INTEGER," +
										  "className  VARCHAR( 64 )," +
										  "system     INTEGER," +
										  "readOnly   INTEGER," +
										  "multiValued INTEGER," +
										  "required   INTEGER," +
										  "searchable INTEGER," +
										  "basic      INTEGER," +
										  "visible    INTEGER," +
										  "isExternal INTEGER," +
										  "isExternalReadonly INTEGER," +
										  "copyOnChangeClass INTEGER," +
										  "useDefinedOrder INTEGER," +
										  "maxSize    INTEGER," +
										  "defaultValue CLOB," +
										  "minValue   VARCHAR( 32 )," +
										  "maxValue   VARCHAR( 32 )," +
										  "possibleValues CLOB," +
										  "alwaysWellFormedXML NUMERIC(1), " +
								          "propdesc_ID NUMERIC(6)," +
										  "isInstanceProperty INTEGER," +
										  "propdesc_ID_refCount NUMERIC(6)" +
										  ")" +
										  tablespace + indexSpace + largeTablespace;
				}
				else
				{
					createStatement = "CREATE TABLE Propdesc_table_temp( " +
										  "name       VARCHAR( 64 )," +
										  "type       INTEGER," +
										  "className  VARCHAR( 64 )," +
										  "system     INTEGER," +
										  "readOnly   INTEGER," +
										  "multiValued INTEGER," +
										  "required   INTEGER," +
										  "searchable INTEGER," +
										  "basic      INTEGER," +
										  "visible    INTEGER," +
										  "isExternal INTEGER," +
										  "isExternalReadonly INTEGER," +
										  "copyOnChangeClass INTEGER," +
										  "useDefinedOrder INTEGER," +
										  "maxSize    INTEGER," +
										  "defaultValue ntext," +
										  "minValue   VARCHAR( 32 )," +
										  "maxValue   VARCHAR( 32 )," +
										  "possibleValues ntext," +
										  "alwaysWellFormedXML NUMERIC(1), " +
								          "propdesc_ID NUMERIC(6)," +
										  "isInstanceProperty INTEGER," +
										  "propdesc_ID_refCount NUMERIC(6)" +
										  ")";
				}
				
				printStream.println( "Upgrade: creating a temporary Propdesc table: " + createStatement );
				try
				{
					s.executeUpdate( createStatement );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to create the temporary Propdesc table using this command: " + createStatement );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to create the temporary Propdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
				
				//
				// 2. populate the temperary Propdesc table
				String copyDataStatement = "INSERT INTO Propdesc_table_temp( name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, maxSize, defaultValue, minValue, maxValue, possibleValues, alwaysWellFormedXML, propdesc_ID, isInstanceProperty, propdesc_ID_refCount ) " +
									"SELECT name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, maxSize, defaultValue, minValue, maxValue, possibleValues, alwaysWellFormedXML, 0, 0, 0 " +
									"FROM Propdesc_table";
				
				printStream.println( "Upgrade: populating the temporary Propdesc table: " + copyDataStatement );
				try
				{
					s.executeUpdate( copyDataStatement );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to copy to the temporary Propdesc table using this command: " + copyDataStatement );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to create the temporary Propdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
				
				//
				// 3. create temperary DSProp table
				printStream.println( "Upgrade: making a temporary DSProp table" );
				
				if ( b.getProviderName().equals( "Oracle" ) )
				{
					if ( (b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0) )
					{
						createStatement = "CREATE TABLE DSProp_table_temp( " +
										  "handle_class NUMERIC(6), " +
										  "handle_index INTEGER, " +
										  "isPrivate NUMERIC(1), " +
										  "user_handle_class NUMERIC(6), " +
										  "user_handle_index INTEGER, " +
										  "propName VARCHAR( 32 ), " +
										  "type NUMERIC(4), " +
										  "propdesc_ID NUMERIC(6)," +
										  "ordering INTEGER, " +
										  "intBoolVal INTEGER, " +
										  "textVal CLOB, " +
										  "floatVal FLOAT, " +
										  "dateVal DATE, " +
										  "stringVal VARCHAR( 4000 ) " +
										  ") TABLESPACE " + b.getDataTablespace();
					}
					else
					{
						createStatement = "CREATE TABLE DSProp_table_temp( " +
										  "handle_class NUMERIC(6), " +
										  "handle_index INTEGER, " +
										  "isPrivate NUMERIC(1), " +
										  "user_handle_class NUMERIC(6), " +
										  "user_handle_index INTEGER, " +
										  "propName VARCHAR( 32 ), " +
										  "type NUMERIC(4), " +
										  "propdesc_ID NUMERIC(6)," +
										  "ordering INTEGER, " +
										  "intBoolVal INTEGER, " +
										  "textVal CLOB, " +
										  "floatVal FLOAT, " +
										  "dateVal DATE, " +
										  "stringVal VARCHAR( 4000 ) )";
					}
				}
				else if ( b.getProviderName().equals( "postgresql" ) )
				{
					createStatement = "CREATE TABLE DSProp_table_temp( " +
									  "handle_class NUMERIC(6), " +
									  "handle_index INTEGER, " +
									  "isPrivate NUMERIC(1), " +
									  "user_handle_class NUMERIC(6), " +
									  "user_handle_index INTEGER, " +
									  "propName VARCHAR( 32 ), " +
									  "type NUMERIC(4), " +
								      "propdesc_ID NUMERIC(6)," +
									  "ordering INTEGER, " +
									  "intBoolVal INTEGER, " +
									  "textVal text, " +
									  "floatVal FLOAT, " +
									  "dateVal TIMESTAMP, " +
									  "stringVal VARCHAR( 4000 ) " +
									  ")";
				}
				else if( b.getProviderName().equals( "DB2" ) )
				{
					String tablespace = "";
					String indexSpace = "";
					String largeTablespace = "";
					if ( (b.getDataTablespace() != null) && (b.getDataTablespace().length() > 0) )
					{
						tablespace = " IN " + b.getDataTablespace();
					}
					if ( (b.getIndexTablespace() != null) && (b.getIndexTablespace().length() > 0) )
					{
						indexSpace = " INDEX IN " + b.getIndexTablespace();
					}
					if ( (b.getLargeTablespace() != null) && (b.getLargeTablespace().length() > 0) )
					{
						largeTablespace = " LONG IN " + b.getLargeTablespace();
					}
					createStatement = "CREATE TABLE DSProp_table_temp( " +
									  "handle_class NUMERIC(6), " +
									  "handle_index INTEGER, " +
									  "isPrivate NUMERIC(1), " +
									  "user_handle_class NUMERIC(6), " +
									  "user_handle_index INTEGER, " +
									  "propName VARCHAR( 32 ), " +
									  "type NUMERIC(4), " +
									  "propdesc_ID NUMERIC(6)," +
									  "ordering INTEGER, " +
									  "intBoolVal INTEGER, " +
									  "textVal CLOB, " +
									  "floatVal FLOAT, " +
									  "dateVal TIMESTAMP, " +
									  "stringVal VARCHAR( 4000 )" +
									  ")" + 
									  tablespace + indexSpace + largeTablespace;
				}
				else
				{
					createStatement = "CREATE TABLE DSProp_table_temp( " +
									  "handle_class NUMERIC(6), " +
									  "handle_index INTEGER, " +
									  "isPrivate NUMERIC(1), " +
									  "user_handle_class NUMERIC(6), " +
									  "user_handle_index INTEGER, " +
									  "propName VARCHAR( 32 ), " +
									  "type NUMERIC(4), " +
									  "propdesc_ID NUMERIC(6)," +
									  "ordering INTEGER, " +
									  "intBoolVal INTEGER, " +
									  "textVal ntext, " +
									  "floatVal FLOAT, " +
									  "dateVal DATETIME, " +
									  "stringVal NVARCHAR( 4000 ) " +
									  ")";
				}
				
				try
				{
					s.executeUpdate( createStatement );
					// The indexes are created on the temporary table, so they carry over when it
					// is renamed to DSProp_table.
					s.executeUpdate( "CREATE INDEX DSProp_temp1 ON DSProp_table_temp( handle_class, handle_index, user_handle_class, user_handle_index, isPrivate )" );
					s.executeUpdate( "CREATE INDEX DSProp_temp2 ON DSProp_table_temp( propName, type, isPrivate )" );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to create the temporary DSProp table using this command: " + createStatement );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to create the temporary DSProp table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
			
				//
				// 3 1/2: populate the temperary DSProp table with zeros for all
				// propdesc_IDs
				copyDataStatement = "INSERT INTO DSProp_table_temp( handle_class, handle_index, isPrivate, user_handle_class, user_handle_index, propName, type, propdesc_ID, ordering, intBoolVal, textVal, floatVal, dateVal, stringVal ) " +
									"SELECT handle_class, handle_index, isPrivate, user_handle_class, user_handle_index, propName, type, 0, ordering, intBoolVal, textVal, floatVal, dateVal, stringVal " +
									"FROM DSProp_table";
				
				printStream.println( "Upgrade: populating the temporary DSProp table: " + copyDataStatement );
				try
				{
					s.executeUpdate( copyDataStatement );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to copy to the temporary DSProp table using this command: " + copyDataStatement );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to create the temporary DSProp table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
			
				//
				// 4. get unique ID for propdesc ID
				printStream.println( "Upgrade: Setting up the propdesc unique ID." );
				rs = null;
				// This starts as a sentinel value so that a missing NextID_table row can be
				// detected below.
				int highestPropdescID = -1;
				try
				{
					rs = s.executeQuery( "SELECT next_handle FROM NextID_table WHERE class_name = 'propdesc ID'" );
					if  ( rs.next() )
					{
						highestPropdescID = rs.getInt( 1 );
					}
					rs.close();
					rs = null;
					// The value -1 means NextID_table had no 'propdesc ID' row. A starting row of
					// 0 is inserted here so that the UPDATE written after the new definitions have
					// a row to change.
					if ( highestPropdescID == -1 )
					{
						highestPropdescID = 0;
						s.executeUpdate( "INSERT INTO NextID_table VALUES( 'propdesc ID', 0 )" );
					}
				}
				catch( Exception e )
				{
					printStream.println( "Got this exception setting up the propdesc unique ID: " + e.getClass().getName() + " with this message: " + e.getMessage() );
					e.printStackTrace();
					throw new DatabaseException( 1540, e );
				}
				finally
				{
					try
					{
						if ( rs != null )
						{
							rs.close();
						}
					}
					catch( SQLException sqlException )
					{
						// a failure to close in the finally block is ignored
					}
				}

				//
				// 5. scan each instance property so we can create an instance property
				// definition
				printStream.println( "Upgrade: contriving property descriptions for instance properties..."
					+ "  This may take a long time" );
				Connection c2 = null;
				Statement s2 = null;
				HashMap propDescs = new HashMap();
				HashMap propDescRefCount = new HashMap();
				try
				{
					// re-initialize variables
					c2 = db.getRealConnection();
					s2 = c.createStatement();
					
					//
					// Get all builtin class property definitions so we can eliminate
					// those in the DSProp_table
					HashMap classToPropNames = new HashMap();
					// This collects each class's declared property names so that built-in
					// properties can be told apart from instance properties during the scan.
					rs = s2.executeQuery(
						"SELECT name, className FROM PropDesc_table" );
					while( rs.next() )
					{
						String name = rs.getString( "name" );
						String className = rs.getString( "className" );
						
						HashSet propNames = (HashSet) classToPropNames.get( className );
						if( propNames == null )
						{
							propNames = new HashSet();
							propNames.add( name );
							classToPropNames.put( className, propNames );
						}
						else
						{
							propNames.add( name );
						}
					}
					rs.close();
				
					String getInstancePropsQuery =
						"SELECT DISTINCT handle_class, handle_index, user_handle_class, user_handle_index, isPrivate, propName, type, ordering " +
						"FROM DSProp_table ORDER BY handle_class, handle_index";
					printStream.println( "Update: about to get all instance property definitions for each handle: " + getInstancePropsQuery );
					rs = s2.executeQuery( getInstancePropsQuery );
					DSHandle currentHandle = null;
					HashMap instancePropFactories = new HashMap();
					while ( rs.next() )
					{
						int handle_class = rs.getInt( "handle_class" );
						int handle_index = rs.getInt( "handle_index" );
						int user_handle_class = rs.getInt( "user_handle_class" );
						int user_handle_index = rs.getInt( "user_handle_index" );
						// Only the value 1 counts as private; every other stored value means
						// public.
						boolean isPrivate = rs.getInt( "isPrivate" ) == 1;
						String propName = rs.getString( "propName" );
						int type = rs.getInt( "type" );
						int ordering = rs.getInt( "ordering" );
						
						DSHandle handle =
							new DSHandle(
								ClassIDMapper.toClassName( handle_class ),
								handle_index );
						// The first row seeds currentHandle so that it does not count as a handle
						// change.
						if( currentHandle == null )
						{
							currentHandle = handle;
						}
						
						// This handle-change test relies on the ORDER BY handle_class,
						// handle_index in the query. Sorting keeps all rows of one handle
						// together, so its collected factories can be flushed once, when the next
						// handle begins.
						if( !currentHandle.equals( handle ) )
						{
							if ( instancePropFactories.size() != 0 )
							{
								//
								// 6. create the property definitions for the instance
								// properties collected for this handle
								highestPropdescID = processPropsForHandle7059(
									currentHandle,
									instancePropFactories,
									propDescs,
									propDescRefCount, 
									highestPropdescID,
									s,
									printStream );
								// Each handle starts with a fresh map, so a propName seen on an
								// earlier handle does not make this one multi-valued.
								currentHandle = handle;
								instancePropFactories = new HashMap();
							}
							else
							{
								currentHandle = handle;
								instancePropFactories = new HashMap();
							}
						}
						
						// make sure this is not a built in property, && could have been stored as both builtin and instance
						boolean isBuiltin = false;
						// A property is treated as built in, and skipped, when its handle's class
						// or the "Object" class already declares that name. This check applies
						// only when the handle's class has an entry in classToPropNames.
						if( ( classToPropNames.containsKey( handle.getClassName() ) ) &&
							( (((HashSet) classToPropNames.get( handle.getClassName() ) ).contains( propName )) ||
							  (((HashSet) classToPropNames.get( "Object" ) ).contains( propName ))
							)
						  )
						{
							isBuiltin = true;
						}
						
						if ( !isBuiltin )
						{
							// A second row with the same propName for the same handle makes the
							// property multi-valued. DISTINCT includes ordering, so each separate
							// value of a repeated property arrives as its own row.
							DSPropertyFactory factory = (DSPropertyFactory) instancePropFactories.get( propName );
							if ( factory == null )
							{
								factory = new DSPropertyFactory( propName, handle.getClassName(), type );
								factory.setIsInstanceProperty( true );
								factory.setIsPrivate( isPrivate );
								if ( type == 10 )
								{
									// Type 10 values get a string size of 4000, the same width as
									// the stringVal VARCHAR( 4000 ) column.
									factory.setStringSize( 4000 );
								}
								instancePropFactories.put( propName, factory );
							}
							else
							{
								factory.setIsMultiValued( true );
							}
						}
					}
					
					//
					// get last one from loop
					if ( instancePropFactories.size() != 0 )
					{
						highestPropdescID = processPropsForHandle7059(
							currentHandle,
							instancePropFactories,
							propDescs,
							propDescRefCount, 
							highestPropdescID,
							s,
							printStream );
					}
					
					s2.close();
					c2.close();
				}
				catch( Exception e )
				{
					printStream.println( "Upgrade: Failed to do the big part.  Leaving all tables and rolling changes back." );
					e.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to rename Propdesc_table to Propdesc_table_to_be_dropped because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
				}
				
				
				//
				// 6. add new property definitions to the Propdesc_table_temp
				printStream.println( "Upgrade: adding " + propDescs.size() + " new instance property definitions to the Propdesc_table_temp table." );
				// Each new definition is inserted with the reference count stored under the same
				// ID key.
				Iterator newPropDescIter = propDescs.keySet().iterator();
				while( newPropDescIter.hasNext() )
				{
					Integer nextPropDescID = (Integer) newPropDescIter.next();
					DSPropDesc nextPropDesc = (DSPropDesc) propDescs.get( nextPropDescID );
					Integer refCount = (Integer) propDescRefCount.get( nextPropDescID );
					
					String insertString = makePropDescInsertString(
						nextPropDesc,
						nextPropDesc.getDeclaredClassName(),
						nextPropDescID,
						refCount,
						b.getProviderName() );
					
					printStream.println( "Upgrade: next propdesc insert: " + insertString );
					
					s.executeUpdate( insertString );
				}
				printStream.println( "Upgrade: Successfully populated the " + propDescs.size() + " entries to the temporary Propdesc table." );
				
				//
				// update the highestPropdescID value in the maintenance table
				String propdescIDUpdateString = 
					"UPDATE NextID_table SET next_handle = " + Integer.toString( highestPropdescID ) +
					" WHERE class_name = 'propdesc ID'";
				printStream.println( "Upgrade: Updating the highest propdescID: " + propdescIDUpdateString );
				s.executeUpdate( propdescIDUpdateString );

				//
				// rename Propdesc_table to Propdesc_table_to_be_dropped
				try
				{
					// The old table is renamed out of the way before the temporary table takes its
					// name, so the target name is free at each rename.
					renameDatabase( s, "Propdesc_table", "Propdesc_table_to_be_dropped", printStream, b.getProviderName() );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to rename Propdesc_table to Propdesc_table_to_be_dropped.  Leaving them both in place" );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to rename Propdesc_table to Propdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
				
				//
				// 7. rename Propdesc_table_temp to Propdesc_table
				try
				{
					renameDatabase( s, "Propdesc_table_temp", "Propdesc_table", printStream, b.getProviderName() );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to rename the new Propdesc_table_temp to Propdesc_table.  Leaving them both in place.  The table named Link_table_to_be_dropped is your good DS 3.x link table" );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to rename Propdesc_table_temp to Propdesc_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
				
				//
				// drop the old Propdesc table
				printStream.println( "Upgrade: Successfully named the new DS 4.0 Propdesc_table table to 'Propdesc_table'.  Dropping Propdesc_table_to_be_dropped" );
				try
				{
					// The old table is dropped only after the new Propdesc_table is in place under
					// its final name.
					s.executeUpdate( "DROP TABLE Propdesc_table_to_be_dropped" );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to drop table Propdesc_table_to_be_dropped.  It is not needed anymore" );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to drop table Propdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
				
				//
				// 8. rename DSProp_table to DSProp_table_to_be_dropped
				printStream.println( "Upgrade: Successfully populated the temporary DSProp_table table.  Renaming" );
				try
				{
					// The same rename-aside, rename-in, then drop order is repeated for
					// DSProp_table.
					renameDatabase( s, "DSProp_table", "DSProp_table_to_be_dropped", printStream, b.getProviderName() );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to rename DSProp_table to DSProp_table_to_be_dropped.  Leaving them both in place" );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to rename DSProp_table to DSProp_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
				
				//
				// 9. rename DSProp_table_temp to DSProp_table
				try
				{
					renameDatabase( s, "DSProp_table_temp", "DSProp_table", printStream, b.getProviderName() );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to rename the new DSProp_table_temp to DSProp_table.  Leaving them both in place.  The table named DSProp_table_to_be_dropped is your good table" );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to rename DSProp_table_temp to DSProp_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
				
				//
				// drop the old DSProp table
				printStream.println( "Upgrade: Successfully named the DSProp_table table to 'DSProp_table'.  Dropping DSProp_table_to_be_dropped" );
				try
				{
					s.executeUpdate( "DROP TABLE DSProp_table_to_be_dropped" );
				}
				catch( SQLException sqle )
				{
					printStream.println( "Upgrade: Failed to drop table DSProp_table_to_be_dropped.  It is not needed anymore" );
					sqle.printStackTrace();
					throw new DatabaseException( 
						1510,
						"Upgrade: Failed to drop table DSProp_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
				}
				
				//
				// 10. update the version in the database
				s.executeUpdate( "UPDATE NextID_table SET next_handle = 7059 WHERE class_name = 'db version'" );
				printStream.println( "Upgrade: Completed step 7059" );
			}
			//
			// these are generic exception handlers - passed up the line
			catch( SQLException d )
			{
				printStream.println( "Upgrade: Failed step 7059 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
				d.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed step 7059", d );
			}
			catch( Exception e )
			{
				printStream.println( "Upgrade: Failed step 7059 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
				e.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed step 7059", e );
			}
		}
		else
		{
			printStream.println( "Upgrade: This database already was at the '7059' level" );
		}
	}

}
