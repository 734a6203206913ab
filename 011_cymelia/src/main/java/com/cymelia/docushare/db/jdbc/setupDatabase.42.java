package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class setupDatabase{
		
	/**
	 * Sets null isDeleted, isSystemObj and isRecord flags to 0 and records version 7308. The steps
	 * and the version bump are committed as one transaction, so a failure rolls back all of them
	 * and leaves the version unchanged.
	 */
	private static void upgradeTo7308(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream)
		throws DatabaseException
	{
		// A null stream falls back to System.out, so every later println can be used without a
		// null check.
		if (printStream == null) { printStream = System.out; }
		// Each step is skipped when the database is already at or past its level, so calling the
		// upgrade steps again is harmless.
		if (versionNumber >= 7308) { printStream.println("Upgrade: This database already was at the '7308' level"); return; }
		
		printStream.println("Upgrade: About to upgrade the database to the '7308' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: Cleaning up any null isDeleted or isSystem");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			b = (JDBCPropertyBean)db.getConfig("123");
			c = db.getRealConnection();
			s = c.createStatement();
			
			// Autocommit is turned off so that the data changes and the version bump commit or
			// roll back together.
			c.setAutoCommit(false);
			try
			{
				int removes = 0;
				removes = s.executeUpdate("UPDATE DSObject_table SET Object_isDeleted = 0 WHERE Object_isDeleted IS NULL");
				printStream.println("Upgrade: Reset " + removes + " null deleted values");
				removes = s.executeUpdate("UPDATE DSObject_table SET Object_isSystemObj = 0 WHERE Object_isSystemObj IS NULL");
				printStream.println("Upgrade: Reset " + removes + " null system values");
				removes = s.executeUpdate("UPDATE DSObject_table SET Object_isRecord = 0 WHERE Object_isRecord IS NULL");
				printStream.println("Upgrade: Reset " + removes + " null isRecord values");
				
				// The version bump stays inside the transaction, so the next run sees 7308 only if
				// the flag resets were committed.
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7308 WHERE class_name = 'db version'");
				c.commit();
				c.setAutoCommit(true);
				printStream.println("Upgrade: Completed step 7308");	
			}
			catch (SQLException sqle)
			{
				// On failure the rollback undoes every update in this step. Autocommit is then
				// turned back on before the connection is closed in the finally block.
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
		}
		catch (Exception d)
		{
			// This outer catch also receives the DatabaseException thrown by the inner catch, so
			// the exception is wrapped again and logged with the step number.
			printStream.println("Upgrade: Failed step 7308 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(
					   1510,
					   "Upgrade: Failed step 7308",
					   d);
		}
		finally
		{
		   // Close failures are ignored here so that the exception from the upgrade itself is the
		   // one that reaches the caller.
		   if (rs != null) { try { rs.close(); } catch (SQLException sqle){} }
           if (s != null) { try { s.close(); } catch (SQLException sqle){} }
           if (c != null) { try { c.close(); } catch (SQLException sqle){} }
		}

	}
	
	/**
	 * Makes User.isActive searchable and records version 7309 in one transaction.
	 */
	private static void upgradeTo7309(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream)
		throws DatabaseException
	{
		if (printStream == null) { printStream = System.out; }
		if (versionNumber >= 7309) { printStream.println("Upgrade: This database already was at the '7309' level"); return; }
		
		printStream.println("Upgrade: About to upgrade the database to the '7309' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: making the property User.isActive searchable for the new Web UI features.");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			b = (JDBCPropertyBean)db.getConfig("123");
			c = db.getRealConnection();
			s = c.createStatement();
			
			c.setAutoCommit(false);
			try
			{
				s.executeUpdate("UPDATE propdesc_table SET searchable = 1 WHERE name = 'isActive' AND className = 'User'");
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7309 WHERE class_name = 'db version'");
				c.commit();
				c.setAutoCommit(true);
				printStream.println("Upgrade: Completed step 7309");	
			}
			catch (SQLException sqle)
			{
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
		}
		catch (Exception d)
		{
			printStream.println("Upgrade: Failed step 7309 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(
					   1510,
					   "Upgrade: Failed step 7309",
					   d);
		}
		finally
		{
		   if (rs != null) { try { rs.close(); } catch (SQLException sqle){} }
           if (s != null) { try { s.close(); } catch (SQLException sqle){} }
           if (c != null) { try { c.close(); } catch (SQLException sqle){} }
		}

	}
	
	/**
	 * Marks Subscription.workflow_name and Subscription.rulesEnabled as basic properties and
	 * records version 7310 in one transaction.
	 */
	private static void upgradeTo7310(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream)
		throws DatabaseException
	{
		if (printStream == null) { printStream = System.out; }
		if (versionNumber >= 7310) { printStream.println("Upgrade: This database already was at the '7310' level"); return; }
		
		printStream.println("Upgrade: About to upgrade the database to the '7310' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: making the property Subscription.workflow_name and Subscription.rulesEnabled into 'basic' properties for painting them in a search result.");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			b = (JDBCPropertyBean)db.getConfig("123");
			c = db.getRealConnection();
			s = c.createStatement();
			
			c.setAutoCommit(false);
			try
			{
				s.executeUpdate("UPDATE propdesc_table SET basic = 1 WHERE name = 'workflow_name' AND className = 'Subscription'");
				s.executeUpdate("UPDATE propdesc_table SET basic = 1 WHERE name = 'rulesEnabled' AND className = 'Subscription'");
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7310 WHERE class_name = 'db version'");
				c.commit();
				c.setAutoCommit(true);
				printStream.println("Upgrade: Completed step 7310");	
			}
			catch (SQLException sqle)
			{
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
		}
		catch (Exception d)
		{
			printStream.println("Upgrade: Failed step 7310 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(
					   1510,
					   "Upgrade: Failed step 7310",
					   d);
		}
		finally
		{
		   if (rs != null) { try { rs.close(); } catch (SQLException sqle){} }
           if (s != null) { try { s.close(); } catch (SQLException sqle){} }
           if (c != null) { try { c.close(); } catch (SQLException sqle){} }
		}
	}
	
	/**
	 * Gives the Version and Rendition classes and links the same user levels, enables the
	 * subscription link for levels 4 to 6, and records version 7311, all in one transaction.
	 */
	private static void upgradeTo7311(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream)
		throws DatabaseException
	{
		if (printStream == null) { printStream = System.out; }
		if (versionNumber >= 7311) { printStream.println("Upgrade: This database already was at the '7311' level"); return; }
		
		printStream.println("Upgrade: About to upgrade the database to the '7311' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: Making version and rendition class and link user level enablements match document.  Added missing enablement on subscription link.");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			b = (JDBCPropertyBean)db.getConfig("123");
			c = db.getRealConnection();
			s = c.createStatement();
			
			c.setAutoCommit(false);
			try
			{
				s.executeUpdate("UPDATE Class_Def_Table SET enabledUserLevels = '3,4,5,6' WHERE class_name IN ( 'Version', 'Rendition' )");
				s.executeUpdate("UPDATE Linkdesc_table SET enabledUserLevels = '3,4,5,6' WHERE name IN ( 'version', 'rendition' )");
				s.executeUpdate("UPDATE Linkdesc_table SET enabledUserLevels = '4,5,6' WHERE name = 'subscription'");
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7311 WHERE class_name = 'db version'");
				c.commit();
				c.setAutoCommit(true);
				printStream.println("Upgrade: Completed step 7311");	
			}
			catch (SQLException sqle)
			{
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
		}
		catch (Exception d)
		{
			printStream.println("Upgrade: Failed step 7311 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(
					   1510,
					   "Upgrade: Failed step 7311",
					   d);
		}
		finally
		{
		   if (rs != null) { try { rs.close(); } catch (SQLException sqle){} }
           if (s != null) { try { s.close(); } catch (SQLException sqle){} }
           if (c != null) { try { c.close(); } catch (SQLException sqle){} }
		}

	}
	
	/**
	 * Rebuilds DSObject_table through a temporary copy so that the content_type and rendition_type
	 * columns can be widened to 512, then updates PropDesc_table and records version 7400.
	 */
	private static void upgradeTo7400(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream)
		throws DatabaseException
	{
		if (printStream == null) { printStream = System.out; }
		if (versionNumber >= 7400) { printStream.println("Upgrade: This database already was at the '7400' level"); return; }
		// Indexes are dropped only when the upgrade will actually run, because the early return
		// above skips it for databases already at this level.
		dropAllKnownIndexesForPG(db, printStream, versionNumber);
		printStream.println("Upgrade: About to upgrade the database to the '7400' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: making the document content_type and rendition rendition_type property columns wider, for Office 2007 mime types.");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			
			b = (JDBCPropertyBean)db.getConfig("123");

			// The clone map is read on the same statement before any result set is open on it,
			// because a second query on one Statement closes the first result set.
			Map cloneMap = getCloneMap(s, b.getProviderName());
			// Holds the class names treated as Document clones; their content_type columns are the
			// ones widened below.
			ArrayList docClones = (ArrayList)cloneMap.get("Document");
			// Table DDL runs in autocommit mode, so each CREATE, INSERT, rename and DROP takes
			// effect on its own and cannot be rolled back as a group.
			c.setAutoCommit(true);
			try
			{
				// Both leftover tables are dropped before starting so that the CREATE and renames
				// below do not collide with names left by an earlier run of this step.
				s.executeUpdate("DROP TABLE DSObject_table_temp");
				// if it's there, drop it too - a remainder of a failed attempt
				s.executeUpdate("DROP TABLE DSObject_table_to_be_dropped");
			}
			catch (SQLException sqle)
			{
				// this is expected if this is the first time it is applied
				printStream.println("Upgrade: assured that old temp DSObject table was not left over from previous attempt");
			}
			
			StringBuilder createStatement = new StringBuilder();
			createStatement.append("CREATE TABLE DSObject_table_temp ( ");
			
			// The three handle columns and the two flag columns are written first and end with a
			// separator, so the first property column below needs no leading comma.
			createStatement.append("handle_class NUMERIC(6) NOT NULL, ");
	        createStatement.append("handle_index INTEGER NOT NULL, ");
	    	// On Oracle the handle_id column is declared INTEGER; every other provider gets
	    	// BIGINT.
	    	if (b.getProviderName().equals("Oracle"))
	        {
	        	createStatement.append("handle_id INTEGER NOT NULL, ");
	    	}
	    	else
	    	{
	    		createStatement.append("handle_id BIGINT NOT NULL, ");
	    	}

	    	createStatement.append("Object_isDeleted NUMERIC(1), ");
	    	createStatement.append("Object_isSystemObj NUMERIC(1), ");
			     
			// Only single-valued properties that are not instance properties are selected; these
			// are the properties that map to columns of DSObject_table.
			String getSingleValueProperties = "SELECT propColumnMap.columnName, propColumnMap.className as theClassName, propColumnMap.propDescName, PropDesc_table.type, PropDesc_table.maxSize FROM propColumnMap, PropDesc_table WHERE propDesc_table.className = propColumnMap.className AND propDesc_table.name = propColumnMap.propDescName AND propDesc_table.multiValued = 0 AND isInstanceProperty = 0";
			
			rs = s.executeQuery(getSingleValueProperties);
			HashSet columnNames = new HashSet();			
		    
			boolean didOne = false;
			while(rs.next())
			{
				String className = rs.getString("theClassName");
				String columnName = rs.getString("columnName");
				String propName = rs.getString("propDescName");
				int type = rs.getInt("type");
				int maxSize = rs.getInt("maxSize");
				
				// Several classes can map to the same column, so each column is created once,
				// keyed by its lower-cased name; the first row seen for a column decides its type
				// and size.
				boolean newColumn = columnNames.add(columnName.toLowerCase());
				if (newColumn)
				{
					// didOne tracks whether a property column has already been written, so commas
					// go only between property columns.
					if (didOne) { createStatement.append(", "); }
					createStatement.append(columnName);
					createStatement.append(" ");
					// The widening applies to content_type on any Document clone and to
					// rendition_type on Rendition only, for example a 255-wide column becomes 512.
					// Every other column keeps the maxSize stored in PropDesc_table.
					if ( (docClones.contains(className) && propName.equals("content_type")) || 
						(className.equals("Rendition") && propName.equals("rendition_type")) )
					{
						maxSize = 512;
					}
					createStatement.append(DbConnectionJDBC.typeMapper(type, maxSize, 0, 0, b.getProviderName()));
					didOne = true;
				}
			}
			// The tablespace clauses below are appended after the closing parenthesis, because
			// they belong to the CREATE TABLE statement and not to any column.
			createStatement.append(")");
			
			rs.close(); rs = null;
			// On Oracle only a data tablespace is added. DB2 can take separate data, index and
			// long tablespaces, and each one is added only when it is set and not empty.
			if (b.getProviderName ().equals ("Oracle") &&
	            b.getDataTablespace () != null &&
	            b.getDataTablespace ().length () > 0)
	            createStatement.append (" TABLESPACE " + b.getDataTablespace ());
		      else if(b.getProviderName ().equals ("DB2"))
		      {
		    	  if(b.getDataTablespace ()!=null && b.getDataTablespace ().length ()>0)
		    		  createStatement.append (" IN "+ b.getDataTablespace ());
		    	  if(b.getIndexTablespace ()!=null && b.getIndexTablespace ().length ()>0)
		    		  createStatement.append (" INDEX IN "+ b.getIndexTablespace ());
		    	  if(b.getLargeTablespace ()!=null && b.getLargeTablespace ().length ()>0)
		    		  createStatement.append (" LONG IN "+ b.getLargeTablespace ());
		      }
		      
			
			printStream.println( "Upgrade: creating a temporary DSObject table: " + createStatement.toString());
			try
			{
				s.executeUpdate(createStatement.toString());
			}
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: Failed to create the temporary DSObject table using this command: " + createStatement.toString());
				sqle.printStackTrace();
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to create the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
			// The INSERT and SELECT column lists are built by the same loop, so both lists name
			// the same columns in the same order. The copy therefore depends on that shared order,
			// not on any order the HashSet might have.
			StringBuilder insertClause = new StringBuilder("INSERT INTO DSObject_table_temp( ");
			insertClause.append("handle_class, ");
			insertClause.append("handle_index, ");
			insertClause.append("handle_id, ");			
			insertClause.append("Object_isDeleted, ");
	    	insertClause.append("Object_isSystemObj, ");

			StringBuilder selectClause = new StringBuilder("SELECT ");
			selectClause.append("handle_class, ");
			selectClause.append("handle_index, ");
			selectClause.append("handle_id, ");			
			selectClause.append("Object_isDeleted, ");
	    	selectClause.append("Object_isSystemObj, ");
			
			int count = 0;
			// The names are lower-cased, which matches the existing columns only because unquoted
			// SQL identifiers are not case-sensitive.
			Iterator iter = columnNames.iterator();
			while (iter.hasNext())
			{
				String columnName = (String)iter.next();
				insertClause.append(columnName);
				selectClause.append(columnName);
				
				count++;
				// A comma goes after every column except the last. With three columns, count
				// reaches 1 and 2 and gets commas, and no comma follows the third.
				if (count < columnNames.size()) { insertClause.append(","); selectClause.append(","); }
			}
			insertClause.append(" ) ");
			selectClause.append(" FROM DSObject_table ");
			printStream.println("Upgrade: successfully created the temporary DSObject table.  Populating it: " + insertClause.toString() + selectClause.toString() );
			try
			{
				s.executeUpdate(insertClause.toString() + selectClause.toString());
			}
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: Failed to populate the temporary DSObject table using this command: " + insertClause.toString() + selectClause.toString());
				sqle.printStackTrace();
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to populate the temporary DSObject table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
			printStream.println("Upgrade: Successfully populated the temporary DSObject table.");
			c.setAutoCommit(true);
			
			printStream.println("Upgrade: Successfully populated the temporary DSObject table.  Renaming");
			try
			{
				// The old table is renamed away before the new one takes its name. If the second
				// rename fails, both tables stay in place and DSObject_table_temp holds the copied
				// data.
				renameDatabase(s, "DSObject_table", "DSObject_table_to_be_dropped", printStream, b.getProviderName());
			}
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped.");
				sqle.printStackTrace();
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());

			}
			try
			{
				renameDatabase(s, "DSObject_table_temp", "DSObject_table", printStream, b.getProviderName());
			}
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: Failed to rename the new DSObject_table_temp to DSObject_table.  Leaving them both in place.  The table named DSObject_table_temp is your good DSObject table");
				sqle.printStackTrace();
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to rename DSObject_table_temp to DSObject_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}

			try
			{
				// The old table is dropped only after both renames have succeeded, so its data is
				// still there if a rename fails.
				s.executeUpdate("DROP TABLE DSObject_table_to_be_dropped");
			}
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: Failed to drop table DSObject_table_to_be_dropped.  It is not needed anymore");
				sqle.printStackTrace();
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to drop table DSObject_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());

			}
			// The PropDesc_table size changes and the version bump are committed together, so the
			// recorded version moves to 7400 only together with the new maxSize values.
			c.setAutoCommit(false);
			try
			{
				String cmd = "UPDATE Propdesc_table SET maxSize = 512 WHERE className = 'Rendition' AND name = 'rendition_type'";
				printStream.println("Upgrade: about to upgrade the rendition_type entry: " + cmd);
				s.executeUpdate(cmd);
				for (int i=0; i<docClones.size(); i++)
				{
					// Each Document clone gets its own content_type update, so the stored maxSize
					// matches the widened column created above.
					cmd = "UPDATE Propdesc_table SET maxSize = 512 WHERE className = '" + docClones.get(i) + "' AND name = 'content_type'";
					printStream.println("Upgrade: about to upgrade the content_type entry: " + cmd);
					s.executeUpdate(cmd);
				}
				
			}
			catch (SQLException sqle)
			{
				sqle.printStackTrace();
				try
				{
					c.rollback();
					c.setAutoCommit(true);
				}
				catch (SQLException x) { }
				throw new DatabaseException(
				   1510,
				   "Upgrade: Failed to update propdescs, prop map, or strings because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
			// The version row is updated last, inside the same transaction as the maxSize changes.
			s.executeUpdate("UPDATE NextID_table SET next_handle = 7400 WHERE class_name = 'db version'");
			c.commit();
			c.setAutoCommit(true);
			printStream.println("Upgrade: Completed step 7400");	

		}
		catch (Exception d)
		{
			printStream.println("Upgrade: Failed step 7400 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(
					   1510,
					   "Upgrade: Failed step 7400",
					   d);
		}
	}
	
	/**
	 * Sets the user levels of the lockedBy link to 3, 5 and 6 and records version 7401 in one
	 * transaction.
	 */
	private static void upgradeTo7401(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream)
		throws DatabaseException
	{
		if (printStream == null) { printStream = System.out; }
		if (versionNumber >= 7401) { printStream.println("Upgrade: This database already was at the '7401' level"); return; }
		
		printStream.println("Upgrade: About to upgrade the database to the '7401' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: Removing the link user level enablement for ImageManager users for the LOCK_CONTENT feature.");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			b = (JDBCPropertyBean)db.getConfig("123");
			c = db.getRealConnection();
			s = c.createStatement();
			
			c.setAutoCommit(false);
			try
			{	
				s.executeUpdate("update linkDesc_table set enabledUserLevels = '3,5,6' where name = 'lockedBy'");
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7401 WHERE class_name = 'db version'");
				c.commit();
				c.setAutoCommit(true);
				printStream.println("Upgrade: Completed step 7401");	
			}
			catch (SQLException sqle)
			{
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
		}
		catch (Exception d)
		{
			printStream.println("Upgrade: Failed step 7401 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(
					   1510,
					   "Upgrade: Failed step 7401",
					   d);
		}
		finally
		{
		   if (rs != null) { try { rs.close(); } catch (SQLException sqle){} }
           if (s != null) { try { s.close(); } catch (SQLException sqle){} }
           if (c != null) { try { c.close(); } catch (SQLException sqle){} }
		}

	}
	
	/**
	 * Enables the SavedQuery class for user levels 3 to 6 and records version 7402 in one
	 * transaction.
	 */
	private static void upgradeTo7402(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream)
		throws DatabaseException
	{
		if (printStream == null) { printStream = System.out; }
		if (versionNumber >= 7402) { printStream.println("Upgrade: This database already was at the '7402' level"); return; }
		
		printStream.println("Upgrade: About to upgrade the database to the '7402' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: Adding class user level enablement for ImageManager for the SavedQuery class.");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			b = (JDBCPropertyBean)db.getConfig("123");
			c = db.getRealConnection();
			s = c.createStatement();
			
			c.setAutoCommit(false);
			try
			{
				s.executeUpdate("update class_def_table set enabledUserLevels = '3,4,5,6' where class_name = 'SavedQuery'");
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7402 WHERE class_name = 'db version'");
				c.commit();
				c.setAutoCommit(true);
				printStream.println("Upgrade: Completed step 7402");	
			}
			catch (SQLException sqle)
			{
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(
						   1510,
						   "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
		}
		catch (Exception d)
		{
			printStream.println("Upgrade: Failed step 7402 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(
					   1510,
					   "Upgrade: Failed step 7402",
					   d);
		}
		finally
		{
		   if (rs != null) { try { rs.close(); } catch (SQLException sqle){} }
           if (s != null) { try { s.close(); } catch (SQLException sqle){} }
           if (c != null) { try { c.close(); } catch (SQLException sqle){} }
		}

	}
	
}
