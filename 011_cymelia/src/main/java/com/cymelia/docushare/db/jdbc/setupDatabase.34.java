package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase
{	
	
	/**
	 * Removes the annotation link type from the legal sources of every class whose originalName is
	 * Weblog, and sets the annotation link's sourcePermissions to 4. It does nothing if
	 * versionNumber is already 7072 or higher, so running it twice is harmless.
	 */
	private static void upgradeTo7072(DatabaseJDBC db, int databaseType, int versionNumber,
									  PrintStream printStream) throws DatabaseException
	{
		// Catch the case where output is generated with no printStream specified
		if (printStream == null) 
		{
			printStream = System.out;
		}
		
		if ( versionNumber >= 7072)
		{
			printStream.println( "Upgrade: This database already was at the '7072' level");
			return;
		}

		printStream.println( "Upgrade: About to upgrade the database to the '7072' level on " + (new Date().toString()));
		printStream.println( "Upgrade: Removing annotation from legal sources for Weblog.");
		printStream.println( "Upgrade: Changing sourcePermission link rule on to read.");
		
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		
		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig( "123");

			// Autocommit is off so the class updates, the link update and the version bump commit
			// together. Any failure rolls back all of them.
			c.setAutoCommit( false);

			// Set up the mapper because LinkIDMapper.fromLinkName is used in the next block of code
			setupLinkIDMapper(s, b.getProviderName());
		
			rs = s.executeQuery("SELECT class_name, sourceLinkTypes FROM Class_Def_Table WHERE originalName = 'Weblog'" );

			// Get the batch of update strings
			ArrayList<String> updateStrings = new ArrayList<String>();
			
			while( rs.next())
			{
				String class_name = rs.getString( "class_name");
				String[] sourceLinks = parseCommaString(rs.getString("sourceLinkTypes"));
				
				StringBuilder thisString = new StringBuilder();
				thisString.append("UPDATE Class_Def_Table SET sourceLinkTypes = '");
				boolean didOne = false;
				for (int i = 0; i < sourceLinks.length; i++) 
				{
					// Each entry must be numeric. A non-numeric entry throws
					// NumberFormatException, which the generic handler catches before rolling
					// back. If every entry is the annotation id, the column is set to an empty
					// string.
					if (new Integer(sourceLinks[i]).intValue() != LinkIDMapper.fromLinkName("annotation")) 
					{
						if ( didOne)
						{
							thisString.append(",");
						}
						thisString.append(sourceLinks[i]);
						didOne = true;
					}
				}
				thisString.append("' WHERE class_name = '" + class_name + "'");
				updateStrings.add( thisString.toString());
			}
			rs.close();
			rs = null;

			// This goes after the per-class updates, in the same batch.
			updateStrings.add("UPDATE Linkdesc_table SET sourcePermissions = 4 WHERE name = 'annotation'");

			for (int i = 0; i < updateStrings.size(); i++) 
			{
				String nextUpdate = updateStrings.get( i);
				printStream.println( "Upgrade: adding this batch: " + nextUpdate);
				s.addBatch( nextUpdate);
			}
			
			// execute batch and increment system version
			s.executeBatch();
			printStream.println( "Upgrade: Successfully executed the batch.");
			
			// The version is bumped only after the batch succeeds and before the commit. A failure
			// here also rolls back the batch, so the whole step is retried on the next run.
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 7072 WHERE class_name = 'db version'");
			
			c.commit();
			c.setAutoCommit( true);
			
			printStream.println( "Upgrade: Completed step 7072");
		} 
		catch (SQLException d)
		{
			try
			{
				c.rollback();
			}
			catch (SQLException xxx)
			{
			}
			
			printStream.println("Upgrade: Failed step 7072 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510, "Upgrade: Failed step 7072", d);
		}
		catch (Exception e) 
		{
			try
			{
				c.rollback();
			}
			catch (SQLException xxx)
			{
				// We don't really care if this throws another exception
			}

			printStream.println("Upgrade: Failed step 7072 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
			e.printStackTrace();
			
			throw new DatabaseException(1510, "Upgrade: Failed step 7072", e);
		}
		finally
		{
			if (s != null)
			{
				try { s.close(); } catch (SQLException sqle) {}
			}
			if (c != null)
			{
				try { c.close(); } catch (SQLException sqle) {}
			}
		}
	}

	/**
	 * Adds the routing_template_id property by rebuilding DSObject_table with the new column.
	 */
	private static void upgradeTo7073(DatabaseJDBC db, int databaseType, int versionNumber,
			  PrintStream printStream) throws DatabaseException
	{
	
		// Catch the case where output is generated with no printStream specified
		if (printStream == null) 
		{
			printStream = System.out;
		}
	
		if ( versionNumber >= 7073)
		{
			printStream.println( "Upgrade: This database already was at the '7073' level");
			return;
		}

		// Drop the known indexes before the table is rebuilt
		dropAllKnownIndexesForPG(db, printStream, versionNumber);
	
		printStream.println( "Upgrade: About to upgrade the database to the '7073' level on " + (new Date().toString()));
		printStream.println( "Upgrade: Adding the routing_template_id property .");
	
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
	
		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig( "123");
			c.setAutoCommit( true);
			
			try
			{
				// Just in case a previous attempt failed, drop the old temp table
				s.executeUpdate("DROP TABLE DSObject_table_temp");
				// just in case previous attempt failed
				s.executeUpdate("DROP TABLE DSObject_table_to_be_dropped");
			}
			catch (SQLException sqle)
			{
				// The tables just aren't there
				printStream.println( "Upgrade: assured that old temp DSObject table was not left over from previous attempt");
			}

			// Construct the new table's SQL
			StringBuilder createStatement = new StringBuilder();
			createStatement.append( "" +
					"CREATE TABLE DSObject_table_temp ( " +
					"handle_class NUMERIC(6) NOT NULL, " +
					"handle_index INTEGER NOT NULL, ");
			// Oracle gets INTEGER for handle_id and every other provider gets BIGINT.
			if ( b.getProviderName().equals( "Oracle") )
			{
				createStatement.append( "handle_id INTEGER NOT NULL, ");
			}
			else
			{
				createStatement.append( "handle_id BIGINT NOT NULL, ");
			}
			createStatement.append( "Object_isDeleted NUMERIC(1), " +
					"Object_isSystemObj NUMERIC(1), ");

			// Generate the list of single-value columns
			rs = s.executeQuery( "SELECT propColumnMap.columnName, propColumnMap.propDescName, PropDesc_table.type, PropDesc_table.maxSize " +
					"FROM propColumnMap, PropDesc_table " +
					"WHERE propDesc_table.className = propColumnMap.className " +
					"AND propDesc_table.name = propColumnMap.propDescName " +
					"AND propDesc_table.multiValued = 0 " +
					"AND isInstanceProperty = 0");
			// Duplicates are detected case-insensitively. The spelling from the first row is the
			// one written into the DDL.
			HashSet<String> columnNames = new HashSet<String>();
			while (rs.next())
			{
				String columnName = rs.getString("columnName");
				rs.getString("propDescName");
				int type = rs.getInt("type");
				int maxSize = rs.getInt("maxSize");
				// Avoid adding the same column twice
				if ( columnNames.add(columnName.toLowerCase()) )
				{
					createStatement.append( columnName + " " + DbConnectionJDBC.typeMapper(type, maxSize, 0, 0, b.getProviderName()) + ", ");
				}
			}
			rs.close();
			rs = null;

			// As we add more propdescs, add the appropriate columns to this list here:
			createStatement.append( "Object_routing_template_id INTEGER )");

			// The tablespace clauses are added only for Oracle and DB2, and only when the
			// configured value is non-empty.
			if ( b.getProviderName().equals( "Oracle"))
			{
				if (b.getDataTablespace() != null && b.getDataTablespace().length() > 0)
				{
					createStatement.append( " TABLESPACE ");
					createStatement.append( b.getDataTablespace());
				}
			}
			else if ( b.getProviderName().equals( "DB2"))
			{
				if (b.getDataTablespace() != null && b.getDataTablespace().length() > 0)
				{
					createStatement.append( " IN " + b.getDataTablespace());
				}
				if (b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0)
				{
					createStatement.append( " INDEX IN " + b.getIndexTablespace());
				}
				if (b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0)
				{
					createStatement.append( " LONG IN " + b.getLargeTablespace());
				}
			}

			printStream.println( "Upgrade: creating a temporary DSObject table: " + createStatement.toString());
			try
			{
				s.executeUpdate( createStatement.toString());
			}
			catch (SQLException sqle)
			{
				printStream.println( "Upgrade: Failed to create the temporary DSObject table using this command: " + createStatement.toString());
				sqle.printStackTrace();
				throw new DatabaseException(1510, "Upgrade: Failed to create the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
			
			// Insert everything from the original table into the new temp table
			StringBuilder insertClause = new StringBuilder("INSERT INTO DSObject_table_temp( " +
					"handle_class, " +
					"handle_index, " +
					"handle_id, " +
					"Object_isDeleted, " +
					"Object_isSystemObj, ");
			StringBuilder selectClause = new StringBuilder("SELECT " +
					"handle_class, " +
					"handle_index, " +
					"handle_id, " +
					"Object_isDeleted, " +
					"Object_isSystemObj, ");
			int count = 0;
			// The INSERT and SELECT column lists are built from the same set in a single pass.
			// That keeps their order identical, so each value lands in its matching column.
			for (Iterator iter = columnNames.iterator(); iter.hasNext();)
			{
				String columnName = (String) iter.next();
				insertClause.append(columnName);
				selectClause.append(columnName);
				count++;
				// A comma is written after every column except the last. With three columns the
				// result is a,b,c.
				if (count < columnNames.size())
				{
					insertClause.append(",");
					selectClause.append(",");
				}
			}
			insertClause.append(" ) ");
			selectClause.append(" FROM DSObject_table ");
			printStream.println( "Upgrade: successfully created the temporary DSObject table.  Populating it: " + insertClause.toString() + selectClause.toString());
			try
			{
				s.executeUpdate( insertClause.toString() + selectClause.toString());
			}
			catch (SQLException sqle)
			{
				printStream.println( "Upgrade: Failed to populate the temporary DSObject table using this command: " + insertClause.toString() + selectClause.toString());
				sqle.printStackTrace();
				throw new DatabaseException(1510, "Upgrade: Failed to populate the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
			
			printStream.println( "Upgrade: Successfully populated the temporary DSObject table.");
			
			c.setAutoCommit(true);
			printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Renaming");
			
			// Rename the original table
			try
			{
				renameDatabase(s, "DSObject_table", "DSObject_table_to_be_dropped", printStream, b.getProviderName());
			}
			catch (SQLException sqle)
			{
				printStream.println( "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped.  Leaving them both in place");
				sqle.printStackTrace();
				throw new DatabaseException(1510, "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());				
			}

			// Rename the temp table
			try
			{
				renameDatabase(s, "DSObject_table_temp", "DSObject_table", printStream, b.getProviderName());
			}
			catch (SQLException sqle)
			{
				printStream.println( "Upgrade: Failed to rename the new DSObject_table_temp to DSObject_table.  Leaving them both in place.  The table named DSObject_table_temp is your good DSObject table");
				sqle.printStackTrace();
				throw new DatabaseException(1510, "Upgrade: Failed to rename DSObject_table_temp to DSObject_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());				
			}

			// Drop the original table
			try
			{
				// This runs only after both renames succeed. The copied rows already live in the
				// new DSObject_table.
				s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped");
			}
			catch (SQLException sqle)
			{
				printStream.println( "Upgrade: Failed to drop table DSObject_table_to_be_dropped.  It is not needed anymore");
				sqle.printStackTrace();
				throw new DatabaseException(1510, "Upgrade: Failed to drop table DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());				
			}
			
			// Add the new propdesc to the propdesc table of Object, the new column to the column map table of Object
			// and finally update the db version
			// These must be done last, to make this all atomic
			c.setAutoCommit(false);
			try
			{
				s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'routing_template_id', 1, 'Object',       1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,'', '', '', '', 0,0,0,0 )");
				s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Object', 'routing_template_id', 'Object_routing_template_id' )");
				
				// The N prefix marks the literals as national-character strings for SQL Server and
				// MSDE.
				if (b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE"))
				{
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.routing_template_id', N'Routing Template ID' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.routing_template_id', N'The internal ID of the template that will be run when documents are added to this object' )");
				}
				else
				{
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.routing_template_id', 'Routing Template ID' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.routing_template_id', 'The internal ID of the template that will be run when documents are added to this object' )");
				}

				// This is the last statement before the commit, so it is written only when every
				// metadata insert has succeeded.
				s.executeUpdate( "UPDATE NextID_table SET next_handle = 7073 WHERE class_name = 'db version'");
			}
			catch (SQLException sqle)
			{
				sqle.printStackTrace();
				// No reason why these shouldn't succeed.  Regardless, rollback
				try
				{
					c.rollback();
					c.setAutoCommit(true);
				}
				catch (SQLException x)
				{
				}
				throw new DatabaseException(1510, "Upgrade: Failed to update propdescs, prop map, or strings because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
			c.commit();
			c.setAutoCommit(true);
			printStream.println( "Upgrade: Completed step 7073");
			
		}
		catch (Exception d)
		{
			printStream.println("Upgrade: Failed step 7073 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510, "Upgrade: Failed step 7073", d);
		}
	}

   
}
