package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Sets up or upgrades the database.
 */
public class setupDatabase {

	private static void upgradeTo7623(DatabaseJDBC db, int dbmssType, int currentVersion, PrintStream out) throws DatabaseException {
		// A null stream falls back to System.out, so every message below has somewhere to go.
		if (null == out)
			out = System.out;
		// Levels at or above 7623 return without opening a connection, so calling this on a
		// current database only logs a line.
		if (currentVersion >= 7623) {
			out.println("Upgrade: This database already was at the '7623' level");
			return;
		}
		out.println("Upgrade: About to upgrade the database to the '7623' level on " + (new Date()).toString());
		out.println("Upgrade: Making Space class and membershipGroup link editable by exactly imageManager, DocuShare, and CPX user levels.");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try {
			b = (JDBCPropertyBean) db.getConfig("123");
			c = db.getRealConnection();
			s = c.createStatement();
			// The mapper is set up on this statement before any changes.
			setupClassIDMapper(s, b.getProviderName());
			// Autocommit is off only for the three updates. The version row changes in the same
			// commit as the two permission edits, so a failure leaves both the data and the level
			// unchanged.
			c.setAutoCommit(false);
			try {
				s.executeUpdate("UPDATE Class_Def_Table SET enabledUserLevels = '4,5,6' WHERE originalName = 'Space'");
				s.executeUpdate("UPDATE Linkdesc_table SET enabledUserLevels = '4,5,6' WHERE name = 'membershipGroup'");
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7623 WHERE class_name = 'db version'");
				c.commit();
				c.setAutoCommit(true);
			} catch (SQLException sqle) {
				c.rollback();
				c.setAutoCommit(true);
				// This exception is caught by the outer catch below. It is logged again there and
				// rethrown wrapped as the cause of a second DatabaseException, both with code
				// 1510.
				throw new DatabaseException(1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}

			out.println("Upgrade: Completed step 7623");
		} catch (Exception d) {
			out.println("Upgrade: Failed step 7623 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			// Every failure, including a failed connection or config lookup, reaches the caller as
			// DatabaseException 1510 after being printed to out.
			throw new DatabaseException(1510, "Upgrade: Failed step 7623", d);
		} finally {
			// Close errors are ignored so that cleanup never hides the exception being thrown.
			if (null != rs)
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			if (null != s)
				try {
					s.close();
				} catch (SQLException sqle) {
				}
			if (null != c)
				try {
					c.close();
				} catch (SQLException sqle) {
				}
		}
	} // upgradeTo7623

	// adds the archive labels to StringTable unless they are already there
	private static void upgradeArchiveLabelsNoVersionChange(DatabaseJDBC db, int dbmssType, int currentVersion, PrintStream out) throws DatabaseException {
		if (null == out)
			out = System.out;
		// Runs for databases at 7623 or below, so it can follow upgradeTo7623 in the same pass. It
		// does not write a version number, which leaves later steps to decide the level.
		if (currentVersion > 7623) {
			return; // have already been done
		}
		out.println("Upgrade: About to add archive labels on " + (new Date()).toString());
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try {
			b = (JDBCPropertyBean) db.getConfig("123");
			c = db.getRealConnection();
			s = c.createStatement();
			setupClassIDMapper(s, b.getProviderName());
			// find out whether the labels already exist
			rs = s.executeQuery("SELECT count(*) AS totalCount FROM StringTable WHERE stringKey = 'Object.archivedAncestors'");
			int total = 0;
			while (rs.next()) {
				total = rs.getInt("totalCount");
			}
			c.setAutoCommit(false);
			try {
				// All six rows are inserted or none are: a zero count inserts the full set, and
				// any nonzero count, even a partial one, skips them all.
				if (0 == total) {
					// SQLServer and MSDE get N'...' national-character literals; every other
					// provider gets plain literals with the same text. Keep both branches in step
					// when changing a label.
					if (b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE")) {
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.archivedAncestors', N'Archived Ancestors' )");
						// The doubled quote in object''s is the SQL escape for one apostrophe
						// inside a literal.
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.archivedAncestors', N'Internal property used to archive an object''s scope' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.archivedParents', N'Archived Parents' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.archivedParents', N'Internal property used to archive an object''s scope' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.archivedDate', N'Archived Date' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.archivedDate', N'Date on which an object was archived' )");
					} else {
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.archivedAncestors', 'Archived Ancestors' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.archivedAncestors', 'Internal property used to archive an object''s scope' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.archivedParents', 'Archived Parents' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.archivedParents', 'Internal property used to archive an object''s scope' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Object', 'Object.archivedDate', 'Archived Date' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Object', 'Object.archivedDate', 'Date on which an object was archived' )");
					}
				}
				// Commit runs even when nothing was inserted, which ends the transaction before
				// autocommit is restored.
				c.commit();
				c.setAutoCommit(true);
			} catch (SQLException sqle) {
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(1510, "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}

			out.println("Upgrade: Completed add archive labels");
		} catch (Exception d) {
			out.println("Upgrade: Failed add archive labels because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			// The inner DatabaseException is rewrapped here as the cause, so callers see the "add
			// archive labels" message.
			throw new DatabaseException(1510, "Upgrade: Failed add archive labels", d);
		} finally {
			if (null != rs)
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			if (null != s)
				try {
					s.close();
				} catch (SQLException sqle) {
				}
			if (null != c)
				try {
					c.close();
				} catch (SQLException sqle) {
				}
		}
	} // upgradeArchiveLabelsNoVersionChange()

	// upgrading to level 7624, add attachmentsOnly to email, signed by
	private static void upgradeTo7624(DatabaseJDBC db, int dbmssType, int currentVersion, PrintStream out) throws DatabaseException {
		// A null stream falls back to System.out.
		if (null == out)
			out = System.out;
		out.println("Upgrade: About to upgrade the database to 7624 level");
		out.println("Upgrade: Adding properties Collection/Workspace.attachmentsOnly, MailMessage.signed_by");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		boolean exist = false;
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean) db.getConfig("123");
			// Autocommit is turned off before the clone map is read, so every statement below,
			// reads included, runs in one transaction.
			c.setAutoCommit(false);
			Map cloneMap = getCloneMap(s, b.getProviderName());
			// Only Collection is checked. The result decides the branch for the Workspace and
			// MailMessage clones too, so the step assumes all three were added together.
			rs = s.executeQuery("SELECT count(*) FROM Propdesc_table WHERE ClassName = 'Collection' AND name = 'attachmentsOnly'");
			if (rs.next()) {
				int line = rs.getInt(1);
				if (line > 0) exist = true;
			}
			// cloneMap is expected to map a base class name to an ArrayList of class names for
			// that class and its clones. Each listed name gets its own Propdesc_table row and
			// StringTable labels.
			ArrayList classes = (ArrayList) cloneMap.get("Collection");
			for (int i = 0; i < classes.size(); i++) {
				String className = (String) classes.get(i);
				// On a rerun the property rows are kept and only the English labels are deleted.
				// The inserts below then put them back, so labels are replaced and not duplicated.
				if (exist) {
					s.execute("DELETE FROM StringTable WHERE locale = 'en' AND stringKey = '" + className + ".attachmentsOnly'");
					s.execute("DELETE FROM StringTable WHERE locale = 'en' AND stringKey = '" + className + ".attachmentsOnly.true'");
					s.execute("DELETE FROM StringTable WHERE locale = 'en' AND stringKey = '" + className + ".attachmentsOnly.false'");
				} else s.executeUpdate("INSERT INTO Propdesc_table VALUES( 'attachmentsOnly',  3, '" + className + "',         0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0,   'false', '', '', '', 0,0,0,0, '', 0)");
				if (b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE")) {
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly', N'Attachments Only')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className
										+ ".attachmentsOnly', N'For email messages that include attachments, uploads each attachment as a separate document. The email message is not added to DocuShare.')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly.true', N'True')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly.false', N'False')");
				} else {
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly', 'Attachments Only')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className
										+ ".attachmentsOnly', 'For email messages that include attachments, uploads each attachment as a separate document. The email message is not added to DocuShare.')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly.true', 'True')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly.false', 'False')");
				}
			}
			// This empties the list held in cloneMap, which is not read again in this method.
			classes.clear();
			classes = (ArrayList) cloneMap.get("Workspace");
			for (int i = 0; i < classes.size(); i++) {
				String className = (String) classes.get(i);
				if (exist) {
					s.execute("DELETE FROM StringTable WHERE locale = 'en' AND stringKey = '" + className + ".attachmentsOnly'");
					s.execute("DELETE FROM StringTable WHERE locale = 'en' AND stringKey = '" + className + ".attachmentsOnly.true'");
					s.execute("DELETE FROM StringTable WHERE locale = 'en' AND stringKey = '" + className + ".attachmentsOnly.false'");
				} else s.executeUpdate("INSERT INTO Propdesc_table VALUES( 'attachmentsOnly',  3, '" + className + "',         0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0,   'false', '', '', '', 0,0,0,0, '', 0)");
				if (b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE")) {
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly', N'Attachments Only')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className
										+ ".attachmentsOnly', N'For email messages that include attachments, uploads each attachment as a separate document. The email message is not added to DocuShare.')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly.true', N'True')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly.false', N'False')");
				} else {
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly', 'Attachments Only')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className + "', '" + className
										+ ".attachmentsOnly', 'For email messages that include attachments, uploads each attachment as a separate document. The email message is not added to DocuShare.')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly.true', 'True')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".attachmentsOnly.false', 'False')");
				}
			}
			classes.clear();
			classes = (ArrayList) cloneMap.get("MailMessage");
			for (int i = 0; i < classes.size(); i++) {
				String className = (String) classes.get(i);
				if (exist) {
					s.execute("DELETE FROM StringTable WHERE locale = 'en' AND stringKey = '" + className + ".signed_by'");
				} else s.executeUpdate("INSERT INTO Propdesc_table VALUES( 'signed_by',        10, '" + className + "',        0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 256,   '', '', '', '', 0,0,0,0, '', 0)");
				if (b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE")) {
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".signed_by', N'Signed By')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className
										+ "', '" + className + ".signed_by', N'The email address designated in the digital certificate which was used to sign the original email.')");
				} else {
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '" + className + "', '" + className + ".signed_by', 'Signed By')");
					s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '" + className
										+ "', '" + className + ".signed_by', 'The email address designated in the digital certificate which was used to sign the original email.')");
				}
			}

			// The version row is written in the same transaction as every property and label
			// change. A failure anywhere leaves the level at its old value, so the whole step can
			// run again.
			s.executeUpdate("UPDATE NextID_table SET next_handle = 7624 WHERE class_name = 'db version'");
			c.commit();
			c.setAutoCommit(true);
			out.println("Upgrade: Successfully updated to level 7624.");
		} catch (SQLException sqle) {
			// Autocommit is restored after rollback because the connection is closed in finally. A
			// rollback failure is only logged, and the original exception is still thrown.
			try {
				c.rollback();
				c.setAutoCommit(true);
			} catch (SQLException sqle2) {
				out.println("Failed to roll back step 7624 because of exception");
			}
			out.println("Upgrade: failed to do level 7624 updates because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			throw new DatabaseException(1510, "Upgrade: failed to do level 7624 updates because of this exception: " + sqle.getClass().getName()
								+ " with this message: " + sqle.getMessage());
		} catch (Exception e) {
			try {
				c.rollback();
				c.setAutoCommit(true);
			} catch (SQLException sqle) {
				out.println("Failed to roll back step 7624 because of exception");
			}
			out.println("Upgrade: failed to do level 7624 updates because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
			throw new DatabaseException(1510, "Upgrade: failed to do level 7624 updates because of this exception: " + e.getClass().getName()
								+ " with this message: " + e.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
				if (c != null) c.close();
			} catch (SQLException e) {
			}
		}
	} // upgradeTo7624

	// 7625 resets the content owner in CE_table on postgres so repository usage works
	private static void upgradeTo7625(DatabaseJDBC db, int dbmssType, int currentVersion, PrintStream out) throws DatabaseException {
		// A null stream falls back to System.out.
		if (null == out)
			out = System.out;
		out.println("Upgrade: About to upgrade the database to 7625 level");
		out.println("Upgrade: Repeating an upgrade step to get the correct owner into the CE_table for Repo Usage to work");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		boolean exist = false;
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean) db.getConfig("123");
			// The postgres update and the version bump commit together, so a failed update leaves
			// the level below 7625.
			c.setAutoCommit(false);
			// The owner reset runs only when the provider name is exactly "postgresql". Other
			// providers only have their version bumped to 7625.
			if (b.getProviderName().equals("postgresql")) {
				// LIMIT 1 takes one destination from the links of type 11 on each row. A CE_table
				// row with no such link gets NULL, because the subquery returns no row.
				String updateClause = "UPDATE CE_table SET ce_owner_index = ( SELECT Link_table.destination_index FROM Link_table WHERE link_table.source_id = CE_table.ce_key AND Link_table.LinkType = 11 LIMIT 1 )";
				out.println("Upgrade: Since this is postgres, doing this upgrade: " + updateClause);
				s.executeUpdate(updateClause);
			}
			s.executeUpdate("UPDATE NextID_table SET next_handle = 7625 WHERE class_name = 'db version'");
			c.commit();
			c.setAutoCommit(true);
			out.println("Upgrade: Successfully updated to level 7625.");
		} catch (SQLException sqle) {
			try {
				c.rollback();
				c.setAutoCommit(true);
			} catch (SQLException sqle2) {
				out.println("Failed to roll back step 7625 because of exception");
			}
			out.println("Upgrade: failed to do level 7625 updates because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			// Drivers can chain further SQLExceptions behind the first one. Only the next one is
			// printed here and left out of the thrown message.
			SQLException sqle2 = sqle.getNextException();
			if (null != sqle2) {
				out.println("++++ getNextException says this: " + sqle2.getClass().getName() + " with this message: " + sqle2.getMessage());
			}
			throw new DatabaseException(1510, "Upgrade: failed to do level 7625 updates because of this exception: " + sqle.getClass().getName()
								+ " with this message: " + sqle.getMessage());
		} catch (Exception e) {
			try {
				c.rollback();
				c.setAutoCommit(true);
			} catch (SQLException sqle) {
				out.println("Failed to roll back step 7625 because of exception");
			}
			out.println("Upgrade: failed to do level 7625 updates because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
			throw new DatabaseException(1510, "Upgrade: failed to do level 7625 updates because of this exception: " + e.getClass().getName()
								+ " with this message: " + e.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
				if (c != null) c.close();
			} catch (SQLException e) {
			}
		}
	} // upgradeTo7625

} // class setupDatabase
