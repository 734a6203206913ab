package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;

/**
 * Each upgradeTo step moves the schema up one level and writes that level into the 'db version'
 * row of NextID_table, so the steps must run in ascending order.
 */
public class setupDatabase {

	/*** upgrade to version 4041 - correct default values in PropertyDesc, changes to some types and changes to RenditionLink setsModified values ***/

	private static void upgradeTo4041(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream os) throws DatabaseException {
		// A null stream sends progress messages to standard output.
		if (os == null) os = System.out;
		// A database already at or past the target level is left untouched, so calling a step
		// again only logs and returns.
		if (versionNumber >= 4041) {
			os.println("Upgrade: This database already was at the '4041' level");
			return;
		}
		os.println("Upgrade: About to upgrade the database to the '4041' level on " + (new java.util.Date().toString()));
		os.println("Upgrade: Updating default value for domain, size of MailMessage headers, and some rendition links link rules.");
		java.sql.Connection c = null;
		java.sql.Statement s = null;
		JDBCPropertyBean b = null;
		java.sql.ResultSet rs = null;
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean) db.getConfig("123");

			// turn off autocommit
			c.setAutoCommit(false);

			// Any SQL failure here rolls back every update of this step before reporting, so none
			// of them is kept on its own.
			try {
				s.executeUpdate("UPDATE Propdesc_table SET defaultValue = '' WHERE name = 'domain' AND ( classname = 'User' OR classname = 'Group' )");
				s.executeUpdate("UPDATE Propdesc_table SET maxSize = 512 WHERE name = 'headers' AND classname = 'MailMessage'");
				// Both rendition link names are updated in one statement, so they always get the
				// same setsModified value.
				s.executeUpdate("update linkDesc_table SET setsModified = 1 WHERE name = 'preferredRendition' OR name = 'originalRendition'");
			} catch (java.sql.SQLException sqle) {
				sqle.printStackTrace();
				// Errors during rollback or the autocommit reset are ignored, so the caller sees
				// the original SQL failure rather than a cleanup error.
				try {
					c.rollback();
					c.setAutoCommit(true);
				}
				catch (java.sql.SQLException x) {
					// ignore it
				}
				throw new DatabaseException(1510, "Upgrade: Failed to remove the default value for the domain property because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}

			// modify the next handle
			s.executeUpdate("UPDATE NextID_table SET next_handle = 4041 WHERE class_name = 'db version'");

			// update done, commit it
			c.commit();
			// Autocommit is switched back on because the connection comes from getRealConnection
			// and later users may expect it on.
			c.setAutoCommit(true);

			os.println("Upgrade: Completed step 4041");
			return;
		} catch (java.lang.Exception d) {
			os.println("Upgrade: Failed step 4041 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510, "Upgrade: Failed step 4041", d);
		}
	}

	/*** upgrade to version 4042 - make rm_instance_handle read-only in PropertyDesc ***/

	private static void upgradeTo4042(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream os) throws DatabaseException {
		if (os == null) os = System.out;
		if (versionNumber >= 4042) {
			os.println("Upgrade: This database already was at the '4042' level");
			return;
		}
		os.println("Upgrade: About to upgrade the database to the '4042' level on " + (new java.util.Date().toString()));
		os.println("Upgrade: Resetting rm_instance_handle readonly to true.");
		java.sql.Connection c = null;
		java.sql.Statement s = null;
		JDBCPropertyBean b = null;
		java.sql.ResultSet rs = null;
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean) db.getConfig("123");

			// turn off autocommit
			c.setAutoCommit(false);

			try {
				// This matches the name in every class, not just one.
				s.executeUpdate("UPDATE Propdesc_table SET readOnly = 1 WHERE name = 'rm_instance_handle' ");

			} catch (java.sql.SQLException sqle) {
				sqle.printStackTrace();
				try {
					c.rollback();
					c.setAutoCommit(true);
				}
				catch (java.sql.SQLException x) {
					// ignore it
				}
				throw new DatabaseException(1510, "Upgrade: Failed to reset the readOnly value for rm_instance_handle because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}

			// modify the next handle
			s.executeUpdate("UPDATE NextID_table SET next_handle = 4042 WHERE class_name = 'db version'");

			// update done, commit it
			c.commit();
			c.setAutoCommit(true);

			os.println("Upgrade: Completed step 4042");
			return;
		} catch (java.lang.Exception d) {
			os.println("Upgrade: Failed step 4042 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510, "Upgrade: Failed step 4042", d);
		}
	}

	/*** upgrade to version 4043 - make default_scale a basic property in PropertyDesc ***/

	private static void upgradeTo4043(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream os) throws DatabaseException {
		if (os == null) os = System.out;
		if (versionNumber >= 4043) {
			os.println("Upgrade: This database already was at the '4043' level");
			return;
		}
		os.println("Upgrade: About to upgrade the database to the '4043' level on " + (new java.util.Date().toString()));
		os.println("Upgrade: Changing the default_scale property to be basic.");
		java.sql.Connection c = null;
		java.sql.Statement s = null;
		JDBCPropertyBean b = null;
		java.sql.ResultSet rs = null;
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean) db.getConfig("123");

			// turn off autocommit
			c.setAutoCommit(false);

			try {
				// This matches the name in every class, not just one.
				s.executeUpdate("UPDATE Propdesc_table SET basic = 1 WHERE name = 'default_scale' ");

			} catch (java.sql.SQLException sqle) {
				sqle.printStackTrace();
				try {
					c.rollback();
					c.setAutoCommit(true);
				}
				catch (java.sql.SQLException x) {
					// ignore it
				}
				throw new DatabaseException(1510, "Upgrade: Failed to reset the readOnly value for rm_instance_handle because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}

			// modify the next handle
			s.executeUpdate("UPDATE NextID_table SET next_handle = 4043 WHERE class_name = 'db version'");

			// update done, commit it
			c.commit();
			c.setAutoCommit(true);

			os.println("Upgrade: Completed step 4043");
			return;
		} catch (java.lang.Exception d) {
			os.println("Upgrade: Failed step 4043 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510, "Upgrade: Failed step 4043", d);
		}
	}
}
