package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

// Database upgrade steps for schema levels 7579 and 7580. Helpers used here:
//   private static int getHighestClassID(Statement s, String provider) throws DSException, SQLException
//   private static void setupLinkIDMapper(Statement s, String provider) throws DSException, SQLException
//   private static void setupClassIDMapper(Statement s, String provider) throws DSException, SQLException
//   private static String getColumnMapping(Connection c, String classname, String propname) throws DatabaseException
@SuppressWarnings("squid:UnusedPrivateMethod")
public class setupDatabase
{    


	/**
	 * Step the database to '7579'.
	 * <P>
	 * What we need to do is add the 'space' and 'homeSpace'
	 * properties to the 'Object' and 'User' classes and
	 * add a new 'Space' class. 
	 * <P>
	 * The 'Object_space' and 'Space_spaceName' columns are added to
	 * the DSObject_table table first if they don't exist yet.
	 * <P>
	 * <TABLE WIDTH='100%'>
	 * <TR><TH>Table</TH><TH>Task</TH></TR>
	 * <TR><TD>DSObject_table<TD>Add the space columns if they don't exist.</TR>
	 * <TR><TD>Class_Def_Table<TD>Add the 'Space' class</TR>
	 * </TABLE>
	 */	
	private static void upgradeTo7579(
		DatabaseJDBC db,
		int databaseType,
		int versionNumber,
		PrintStream printStream)
		throws DatabaseException
	{
		// A null stream falls back to standard output, so every later println can assume a stream.
		if (printStream == null)
			printStream = System.out;
		// The step runs only when the stored version is below 7579. Callers pass the current
		// level, and higher levels skip it.
		if (versionNumber >= 7579)
		{
			printStream.println(
				"Upgrade: This database already was at the '7579' level");
			return;
		}

		printStream.println(
			"Upgrade: About to upgrade the database to the '7579' level on "
				+ new Date().toString());
		printStream.println("Upgrade: add DSSpace class and space-related properties on Object and User");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean) db.getConfig("123");
			try
			{
				// Probing by query: if the SELECT throws for any reason, the columns are assumed
				// to be missing and the ALTERs run. This happens while auto-commit is still on, so
				// the columns are committed on their own and are not undone by the rollback below.
				try
				{
					printStream.println("Upgrade: looking for space column");
					// this is just to test, we throw away the result
					s.executeQuery( "SELECT Object_space FROM DSObject_table" );
					printStream.println("Upgrade: found a space column");
				}
				catch( Exception e )
				{
					printStream.println("Upgrade: Updating DSObject_table");
					// SQL Server and MSDE get NVARCHAR so names are stored as Unicode. Other
					// providers use VARCHAR. Both use the same 64 width.
					if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") ) {
						s.executeUpdate("ALTER TABLE DSObject_table ADD Object_space NVARCHAR( 64 )");
						s.executeUpdate("ALTER TABLE DSObject_table ADD Space_spaceName NVARCHAR( 64 )");
					}
					else {
						s.executeUpdate("ALTER TABLE DSObject_table ADD Object_space VARCHAR( 64 )");
						s.executeUpdate("ALTER TABLE DSObject_table ADD Space_spaceName VARCHAR( 64 )");
					}
					printStream.println("Upgrade: done adding columns 'Object_space' and 'Space_spaceName' to DSObject_table");
				}

				// The transaction starts only after the column DDL. If a later step fails, the
				// rollback keeps the new columns, and a rerun finds them through the probe and
				// skips the ALTERs.
				c.setAutoCommit(false);

				// Both mappers are set up before LinkIDMapper.fromLinkName is called below and
				// before the next class id is read.
				setupDatabase.setupClassIDMapper(s, b.getProviderName());
				setupDatabase.setupLinkIDMapper(s, b.getProviderName());

				// The new class takes the next free id. For example, if the highest existing id is
				// 42, Space gets 43. Running this twice would read a different highest id and
				// insert a second Space row, so only the version check above guards against that.
				int spaceClassID = getHighestClassID( s, b.getProviderName() ) + 1;
				// The comma-joined link ids are put straight into a quoted SQL literal in the
				// Class_Def_Table insert.
				String sourceLinks = LinkIDMapper.fromLinkName("subscription") + "," + LinkIDMapper.fromLinkName("owner")
					+ "," + LinkIDMapper.fromLinkName("modifiedBy") + "," + LinkIDMapper.fromLinkName("membershipGroup");
				printStream.println("Upgrade: Adding DSSpace as class id " + spaceClassID);
				s.executeUpdate(
					"INSERT INTO Class_Def_Table VALUES( 'Space', " + 
					spaceClassID + ", 'Space', 'Space', 1, 1, 0, '" +
					sourceLinks + "', '', '', 0, '1,2,3,4,5,6' )");
				
				// insert a row into next ID table for the space class
				s.executeUpdate("INSERT INTO NextID_table VALUES( 'Space', 10 )");

				// set Object_space and Space_spaceName to empty values for all DSObjects
				s.executeUpdate(
					"UPDATE DSObject_table SET Object_space = '', Space_spaceName = ''");


				printStream.println("Upgrade: Adding property definitions");
				s.executeUpdate( "INSERT INTO Propdesc_table VALUES( " +
					"'spaceName', 10, 'Space', 1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0, 2000," +
					"'', '', '', '', 0,0,0,0, '' )");

				s.executeUpdate( "INSERT INTO Propdesc_table VALUES( " +
					"'spaceSettings', 21, 'Space', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, " +
					"  '', '', '', '', 1,0,0,0, '' )");

				s.executeUpdate( "INSERT INTO Propdesc_table VALUES( " +
					"'classNames',10, 'Space', 1, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 64," +
					"  '', '', '', '', 0,0,0,0, '' )");

				s.executeUpdate( "INSERT INTO Propdesc_table VALUES( " +
					"'space', 10, 'Object', 1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0, 64, " +
					" '', '', '', '', 0,0,0,0, '' )");

				s.executeUpdate( "INSERT INTO Propdesc_table VALUES( " +
					"'homeSpace', 10, 'User', 1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0, 64, " +
					" '', '', '', '', 0,0,0,0, '' )");

				s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Object', 'space', 'Object_space' )");
				s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'Space', 'spaceName', 'Space_spaceName' )");
				// User.homeSpace maps to the same Space_spaceName column that Space.spaceName
				// uses, so both properties share that storage column in DSObject_table.
				s.executeUpdate( "INSERT INTO PropColumnMap VALUES( 'User', 'homeSpace', 'Space_spaceName' )");

				printStream.println("Upgrade: Adding strings");
				// The N'' prefix marks Unicode literals for the NVARCHAR providers. The text must
				// stay the same in both branches.
				if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") ) {
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'class name', 'Space', 'Space', N'Space' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'Space', 'Space', N'Spaces' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Space', 'Space.spaceName', N'Space Name' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Space', 'Space.spaceName', N'The name of the space. Since the space name can appear in URLs, it should contain only characters which are valid in a URL.' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Space', 'Space.spaceSettings', N'Space Settings' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Space', 'Space.spaceSettings', N'An XML document containing settings defined for the space.' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Space', 'Space.classNames', N'Class Names' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Space', 'Space.classNames', N'The object classes from which objects may be created in this space.' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.space', N'Space' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.space', N'The space in which this object exists.' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.homeSpace', N'Home Space' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.homeSpace', N'The space initially selected for a user after login.' )");
				}
				else {
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'class name', 'Space', 'Space', 'Space' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'class name plural', 'Space', 'Space', 'Spaces' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Space', 'Space.spaceName', 'Space Name' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Space', 'Space.spaceName', 'The name of the space. Since the space name can appear in URLs, it should contain only characters which are valid in a URL.' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Space', 'Space.spaceSettings', 'Space Settings' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Space', 'Space.spaceSettings', 'An XML document containing settings defined for the space.' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Space', 'Space.classNames', 'Class Names' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Space', 'Space.classNames', 'The object classes from which objects may be created in this space.' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.space', 'Space' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.space', 'The space in which this object exists.' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.homeSpace', 'Home Space' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.homeSpace', 'The space initially selected for a user after login.' )");
				}

				// The version row is updated inside the same transaction as the schema changes.
				// They commit together, and a failure leaves the stored version below 7579 so the
				// step runs again.
				s.executeUpdate( 
					"UPDATE NextID_table SET next_handle = 7579 " + 
					"WHERE class_name = 'db version'");

				// Auto-commit is turned back on after the commit because the connection is closed
				// in the finally block.
				c.commit();
				c.setAutoCommit(true);
				printStream.println(
					"Upgrade: Completed step 7579");
			}
			catch (SQLException sqle)
			{
				// Rollback undoes everything since setAutoCommit(false), but not the ALTER TABLE
				// statements above. The exception is then rethrown as a DatabaseException with
				// code 1510.
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(1510,
					"Upgrade: Failed to update because of this exception: "
						+ sqle.getClass().getName()
						+ " with this message: "
						+ sqle.getMessage());
			}
		}
		catch (SQLException d)
		{
			// SQLExceptions raised outside the inner try, such as from getRealConnection or
			// createStatement, are logged here before being wrapped.
			printStream.println(
				"Upgrade: Failed step 7579 because of this exception: "
					+ d.getClass().getName()
					+ " with this message: "
					+ d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510,
				"Upgrade: Failed step 7579",
				d);
		}
		catch (Exception e)
		{
			printStream.println(
				"Upgrade: Failed step 7579 because of this exception: "
					+ e.getClass().getName()
					+ " with this message: "
					+ e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(1510,
				"Upgrade: Failed step 7579",
				e);
		}
		finally
		{
			/*
			* Clean up JDBC stuff
			*/
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException d)
				{
				}
			}
			// Each close is attempted separately, and its own failure is ignored, so one failed
			// close does not prevent the next.
			if (s != null)
			{
				try
				{
					s.close();
				}
				catch (SQLException d)
				{
				}
			}
			if (c != null)
			{
				try
				{
					c.close();
				}
				catch (SQLException d)
				{
				}
			}
		}
		return;
	}



	/**
	 * Step the database to '7580'.
	 * <P>
	 * What we need to do is add the 'useRichTextEdit'
	 * property to the 'User' class, make the 'spaceName' property
	 * of the 'Space' class read-only and make the 'associatedCollection'
	 * link multi-destination.
	 */
	private static void upgradeTo7580(
		DatabaseJDBC db,
		int databaseType,
		int versionNumber,
		PrintStream printStream)
		throws DatabaseException
	{
		if (printStream == null)
			printStream = System.out;
		// The step runs only below 7580. It expects the 7579 step to have created Space.spaceName.
		if (versionNumber >= 7580)
		{
			printStream.println(
				"Upgrade: This database already was at the '7580' level");
			return;
		}

		printStream.println("Upgrade: About to upgrade the database to the '7580' level on " + new Date().toString());
		printStream.println("Upgrade: Add useRichTextEdit property on user.");
		printStream.println("Upgrade: Set Space.spaceName property to readonly, and associatedCollection link to multi-destination."); 
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean) db.getConfig("123");
			try
			{
				// Every change in this step, including the version row, is in one transaction.
				// There is no DDL here.
				c.setAutoCommit(false);

				// set the 'spaceName' property on the Space object to be read-only.
				s.executeUpdate( "UPDATE Propdesc_table SET readonly = 1 WHERE name = 'spaceName' AND className = 'Space'" );

				// make the 'associatedCollection' link multi-destination
				s.executeUpdate( "UPDATE Linkdesc_table SET multiDestinations = 1 WHERE name = 'associatedCollection'" );

				// Insert the definition of the 'useRichTextEdit' property
				s.executeUpdate( "INSERT INTO Propdesc_table VALUES( 'useRichTextEdit', 3, 'User', 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0," +
					"'true', '', '', '', 0,0,0,0, '' )" );

				// see if we have a proper column we can map to.
				String columnName;
				// The column that Calendar.default_scale maps to is reused to store
				// useRichTextEdit. A null result means no such mapping exists, and the value is
				// then kept as rows in DSProp_table.
				columnName = getColumnMapping( c, "Calendar", "default_scale");

				// The column mapping is registered only when a column was found. The branch
				// further down must follow the same null test so storage and mapping agree.
				if ( columnName != null )
					s.executeUpdate("INSERT INTO PropColumnMap VALUES( 'User', 'useRichTextEdit', '" + columnName + "' )");

				// Insert the string data for the new property
				if ( b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE") ) {
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.useRichTextEdit', N'Text Composition Format' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.useRichTextEdit.true', N'Rich Text' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.useRichTextEdit.false', N'Plain Text' )");
					// The doubled quote in user''s is SQL escaping for one apostrophe inside the
					// literal.
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.useRichTextEdit', N'Indicates the user''s preference for rich text or plain text editing for text input, for example in Wiki or Weblog entries or the description property.' )");
				}
				else {
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.useRichTextEdit', 'Text Composition Format' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.useRichTextEdit.true', 'Rich Text' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property name', 'User', 'User.useRichTextEdit.false', 'Plain Text' )");
					s.executeUpdate( "INSERT INTO StringTable VALUES ( 'en', 'property help', 'User', 'User.useRichTextEdit', 'Indicates the user''s preference for rich text or plain text editing for text input, for example in Wiki or Weblog entries or the description property.' )");
				}

				// For rows that are users, set the value of the useRichTextEdit property to 'true' (to turn on for every user)
				if ( columnName != null )
				{
					// Storing 1 in the shared column represents true for the boolean property.
					s.executeUpdate("UPDATE DSObject_table SET " + columnName + " = 1 WHERE handle_class = 3");
				}
				else
				{
					// This adds one DSProp_table row per matching DSObject_table row, copying its
					// handle and setting intBoolVal to 1. Running it again would add duplicate
					// rows, so only the version check prevents that.
					String update = " INSERT INTO DSProp_table" +
					" ( handle_class, handle_index, handle_id, isPrivate, propName, type, propdesc_ID, ordering, intBoolVal )" +
					"  SELECT handle_class, handle_index, handle_id, 0, 'useRichTextEdit', 3, 0, 0, 1" +
					" FROM DSObject_table WHERE handle_class = 3";
					printStream.println("Upgrade: updating the props table to set the default value for all users for 'useRichTextEdit': " + update);
					s.executeUpdate( update );
				}


				// Bumping the version last, inside the transaction, means a failed run leaves the
				// level at 7579 and is retried in full.
				s.executeUpdate( "UPDATE NextID_table SET next_handle = 7580 " +  "WHERE class_name = 'db version'");

				c.commit();
				c.setAutoCommit(true);
				printStream.println("Upgrade: Completed step 7580");
				
			}
			catch (SQLException sqle)
			{
				// Rollback discards every change made in this step, and auto-commit is restored
				// before the connection is closed.
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(1510,
						"Upgrade: Failed to update because of this exception: "
								+ sqle.getClass().getName()
								+ " with this message: "
								+ sqle.getMessage());
			}
		}
		catch (SQLException d)
		{
			printStream.println(
					"Upgrade: Failed step 7580 because of this exception: "
							+ d.getClass().getName()
							+ " with this message: "
							+ d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510,
					"Upgrade: Failed step 7580",
					d);
		}
		catch (Exception e)
		{
			printStream.println(
					"Upgrade: Failed step 7580 because of this exception: "
							+ e.getClass().getName()
							+ " with this message: "
							+ e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(1510,
					"Upgrade: Failed step 7580",
					e);
		}
		finally
		{
			/*
			 * Clean up JDBC stuff
			 */
			if (s != null)
			{
				try
				{
					s.close();
				}
				catch (SQLException d)
				{
				}
			}
			if (c != null)
			{
				try
				{
					c.close();
				}
				catch (SQLException d)
				{
				}
			}
		}
		return;
	}

		
}
