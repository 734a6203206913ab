package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.db.DatabaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class setupDatabase {
	
	/**
	 * Update the DocuShare database to support a new set of string labels.
	 * This method reads a SQL script file, finds every INSERT INTO script that inserts a string
	 * into the StringTable, gets its location and value, then for each string:
	 * 	If the string doesn't already exist in the db, add it.
	 * For strings identified as property names or property help, we replicate the
	 * inserts so the property labels appear for applicable cloneClass values.
	 * 
	 * @param fileName The name of the file to process.
	 * @param encoding The character encoding used to read the file.
	 * @param printStream If not null, the target of messages about what's to be done.
	 * @throws DatabaseException If the database can't be updated for any reason.
	 */
	public static void updateLabels(String fileName, String encoding, PrintStream printStream) throws DatabaseException {
		if (printStream == null)
			printStream = System.out;
		DatabaseJDBC db = null;
		JDBCPropertyBean b = null;
		Connection c = null;
		Statement st = null;
		ResultSet rs = null;
		int updateCount = 0;
		Map cloneMap = null;
		try {
			try {
				db = new DatabaseJDBC(true);
				db.startDrivers();
				b = (JDBCPropertyBean) db.getConfig("123");
				c = db.getRealConnection();
				c.setAutoCommit(false);
				st = c.createStatement();
				cloneMap = getCloneMap(st, b.getProviderName());
			} catch (Exception e) {
				printStream.println("Caught this Exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
				throw new DatabaseException(1512, "Can't load and init the Database", e);
			}
			try {
				ArrayList<String> deleteStrings = new ArrayList<String>();
				rs = st.executeQuery("SELECT locale, stringType, applicableClass, stringKey" + " FROM StringTable" + " WHERE stringType = '" + "property name" + "'" + " OR stringType = '"
						+ "property help" + "'");

				/*
				 * Any string table entries for property names or help where the applicable class doesn't match the first
				 * part of the string key is bogus. For example, the string key might be User.jobTitle with an applicable
				 * class of DocuShareObject. Delete these first.
				 */
				while (rs.next()) {
					String locale = rs.getString("locale");
					String stringType = rs.getString("stringType");
					String applicableClass = rs.getString("applicableClass");
					String stringKey = rs.getString("stringKey");
					// The key must contain a dot: with none, indexOf returns -1 and substring
					// throws, which aborts the whole label update. For "User.jobTitle" the key
					// class is "User".
					String stringKeyClass = stringKey.substring(0, stringKey.indexOf("."));

					if (!applicableClass.equals(stringKeyClass)) {
						deleteStrings.add("DELETE FROM StringTable WHERE locale = '" + locale + "' AND stringType = '" + stringType + "' AND applicableClass = '" + applicableClass + "' AND stringKey = '"
								+ stringKey + "'");
					}
				}
				rs.close();
				rs = null;
				// The mismatch deletes run after the result set is closed because they share one
				// Statement, and executing on it would close an open result set. They stay
				// uncommitted until the commit at the end, so a later insert failure rolls them
				// back too.
				for (int i = 0; i < deleteStrings.size(); i++) {
					String nextUpdate = deleteStrings.get(i);
					printStream.println("Next StringTable update: " + nextUpdate);
					st.executeUpdate(nextUpdate);
					updateCount++;
				}
			} catch (SQLException e) {
				// rs is nulled only after the query loop, so a non-null rs means the failure came
				// from the query and null means it came from one of the deletes.
				if (rs != null) {
					printStream.println("Error querying for label class mismatches because of this exception " + e.getClass().getName() + " with this message: " + e.getMessage());
				} else {
					printStream.println("Error deleting label class mismatches because of this exception " + e.getClass().getName() + " with this message: " + e.getMessage());
				}
				throw new DatabaseException(1510, "Failed to update the database", e);
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
					}
					rs = null;
				}
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(fileName));
			} catch (FileNotFoundException e) {
				printStream.println("Can't open the file " + fileName + " because of this exception: " + e.getMessage());
				throw new DatabaseException(1512, "Can't open the file " + fileName, e);
			}
			StringBuilder buf = new StringBuilder();

			try {
				stuffFileToBuffer(buf, encoding, fis);
			} catch (IOException e) {
				printStream.println("Caught this IOException: " + e.getClass().getName() + " with this message: " + e.getMessage());
				throw new DatabaseException(1512, "IO exception", e);
			}
			// The delimiters are returned as tokens so the text can be rebuilt exactly; the
			// per-call delimiter sets below also change the tokenizer's delimiters for every later
			// call.
			StringTokenizer tokenizer = new StringTokenizer(buf.toString(), " \t\n\r\f", true);
			int keywordCount = 0;

			while (tokenizer.hasMoreElements()) {
				String nextToken = null;
				/*
				 * Skip any whitespace between scripts, then read the script keyword: the first word, the whitespace
				 * after it and the following word (such as INSERT INTO). When the hasMoreElements() call returns
				 * false, we're at the end of the file.
				 */
				int tokenCount = 0;
				while (tokenizer.hasMoreElements()) {
					nextToken = tokenizer.nextToken(" \t\n\r\f");
					if (!(nextToken.equals(" ") || nextToken.equals("\t") || nextToken.equals("\n") || nextToken.equals("\r") || nextToken.equals("\f")))
						break;
				}
				// A file that ends in whitespace, or in a lone trailing word, stops here without
				// processing that last token.
				if (!tokenizer.hasMoreElements())
					break; // Get out of the outer loop when there's no more input
				StringBuilder keywordBuffer = new StringBuilder(nextToken);
				while (tokenizer.hasMoreElements()) {
					nextToken = tokenizer.nextToken(" \t\n\r\f");
					// The first whitespace token is kept, so the keyword is two words joined by
					// their separator, such as "INSERT INTO". It ends at the second whitespace
					// token after the first word.
					if (tokenCount > 1 && (nextToken.equals(" ") || nextToken.equals("\t") || nextToken.equals("\n") || nextToken.equals("\r") || nextToken.equals("\f")))
						break;
					keywordBuffer.append(nextToken);
					tokenCount++;
				}
				String keyword = keywordBuffer.toString();
				keywordCount++;

				/*
				 * OK, now we have the keyword. Next, we get the parameters of the script. This is a list beginning with
				 * a "(" and ending with a ");".
				 */
				StringBuilder nextOutputLine = new StringBuilder(keyword);
				nextOutputLine.append(nextToken);
				boolean gotParen = false;
				while (tokenizer.hasMoreElements()) {
					// Switching the delimiters to ")" and ";" reads the statement in chunks up to
					// each of them. The statement ends only at ")" followed directly by ";", so a
					// ")" or ";" inside a quoted value doesn't end it unless the two are adjacent.
					nextToken = tokenizer.nextToken(");");
					nextOutputLine.append(nextToken);
					if (gotParen && nextToken.equals(";"))
						break;
					gotParen = nextToken.equals(")");
				}
				String theLine = nextOutputLine.toString();
				/*
				 * Only INSERT INTO scripts on the StringTable are handled; everything else is skipped.
				 */
				int indexOfStringTable = theLine.toLowerCase().indexOf("stringtable", "INSERT INTO".length());
				if (keyword.equalsIgnoreCase("INSERT INTO") && indexOfStringTable != -1) {
					// Find all the parameters
					int nextQuoteIndex = theLine.indexOf("'", indexOfStringTable);
					int quoteAfterThat = theLine.indexOf("'", nextQuoteIndex + 1);
					String locale = theLine.substring(nextQuoteIndex + 1, quoteAfterThat);
					nextQuoteIndex = theLine.indexOf("'", quoteAfterThat + 1);
					quoteAfterThat = theLine.indexOf("'", nextQuoteIndex + 1);
					String stringType = theLine.substring(nextQuoteIndex + 1, quoteAfterThat);
					nextQuoteIndex = theLine.indexOf("'", quoteAfterThat + 1);
					quoteAfterThat = theLine.indexOf("'", nextQuoteIndex + 1);
					String applicableClass = theLine.substring(nextQuoteIndex + 1, quoteAfterThat);
					nextQuoteIndex = theLine.indexOf("'", quoteAfterThat + 1);
					quoteAfterThat = theLine.indexOf("'", nextQuoteIndex + 1);
					String stringKey = theLine.substring(nextQuoteIndex + 1, quoteAfterThat);
					nextQuoteIndex = theLine.indexOf("'", quoteAfterThat + 1);
					int closeParen = theLine.indexOf(");", nextQuoteIndex + 1);
					// The value is everything from the fifth quote up to ");", so it can hold
					// commas or doubled quotes. Trailing quotes and spaces are stripped, leaving
					// its content as written, still escaped.
					String stringValue = theLine.substring(nextQuoteIndex + 1, closeParen);
					while (stringValue.endsWith("'") || stringValue.endsWith(" ")) {
						stringValue = stringValue.substring(0, stringValue.length() - 1);
					}

					// Stripping the trailing ";" lets the statement be executed through JDBC,
					// which won't accept the terminator.
					while (theLine.endsWith(";")) {
						theLine = theLine.substring(0, theLine.length() - 1);
					}

					ArrayList<String> updateStrings = new ArrayList<String>();
					try {
						if (stringType.equals("property name") || stringType.equals("property help")) {
							/*
							 * For property names and help, we insert a record for each of the applicable classes if
							 * the string isn't already there.
							 */
							ArrayList cloneClasses = (ArrayList) cloneMap.get(applicableClass);
							for (int i = 0; i < cloneClasses.size(); i++) {
								String nextApplicableClass = (String) cloneClasses.get(i);

								// Replace the class part of the string key with the new applicable class so the key
								// matches the class it is replicated to.
								String propname = stringKey.indexOf(".") == -1 ? "" : stringKey.substring(stringKey.indexOf("."));
								String nextStringKey = nextApplicableClass + propname;
								rs = st.executeQuery("SELECT count(*) AS totalCount" + " FROM StringTable" + " WHERE locale = '" + locale + "'" + " AND stringType = '" + stringType + "'"
										+ " AND applicableClass = '" + nextApplicableClass + "'" + " AND stringKey = '" + nextStringKey + "'");
								// An empty result counts as present, so nothing is inserted when
								// the count row is missing.
								boolean missing = rs.next() && rs.getInt("totalCount") == 0;
								rs.close();
								rs = null;
								if (missing) {
									StringBuilder nextInsert = new StringBuilder("INSERT INTO StringTable VALUES ( " + "'");
									nextInsert.append(locale);
									nextInsert.append("', '");
									nextInsert.append(stringType);
									nextInsert.append("', '");
									nextInsert.append(nextApplicableClass);
									nextInsert.append("', '");
									nextInsert.append(nextStringKey);
									// On MSDE and SQLServer the value gets the N prefix so it is
									// stored as a Unicode literal.
									if (b.getProviderName().equals("MSDE") || b.getProviderName().equals("SQLServer")) {
										nextInsert.append("', N'");
									} else
										nextInsert.append("', '");
									nextInsert.append(stringValue);
									nextInsert.append("')");
									updateStrings.add(nextInsert.toString());
								}
							}
						} else {
							/*
							 * For non-property strings, we insert a record if the string isn't already there. When the
							 * applicable class is empty, match on locale, type and key only.
							 */
							if (applicableClass.length() > 0) {
								rs = st.executeQuery("SELECT count(*) AS totalCount" + " FROM StringTable" + " WHERE locale = '" + locale + "'" + " AND stringType = '" + stringType + "'"
										+ " AND applicableClass = '" + applicableClass + "'" + " AND stringKey = '" + stringKey + "'");
							} else {
								rs = st.executeQuery("SELECT count(*) AS totalCount" + " FROM StringTable" + " WHERE locale = '" + locale + "'" + " AND stringType = '" + stringType + "'"
										+ " AND stringKey = '" + stringKey + "'");
							}
							boolean missing = rs.next() && rs.getInt("totalCount") == 0;
							rs.close();
							rs = null;
							if (missing) {
								// The script's own statement is reused unchanged, so its value
								// keeps any N prefix the script wrote.
								updateStrings.add(theLine);
							}
						}
						// And finally, let's do the inserts.
						for (int i = 0; i < updateStrings.size(); i++) {
							String nextUpdate = updateStrings.get(i);
							printStream.println("Next StringTable update: " + nextUpdate);
							st.executeUpdate(nextUpdate);
							updateCount++;
						}
					} catch (SQLException e) {
						if (rs != null)
							printStream.println("Error on this line, doing query: " + theLine);
						else
							printStream.println("Error on this line, doing insert: " + theLine);
						try {
							// Rolling back undoes the class mismatch deletes and all inserts from
							// earlier statements, since everything runs in one transaction.
							c.rollback();
							c.setAutoCommit(true);
						} catch (SQLException se) {
						}
						throw new DatabaseException(1510, "Failed to update the database", e);
					} finally {
						if (rs != null) {
							try {
								rs.close();
							} catch (SQLException e) {
							}
						}
					}
				}
			}
			try {
				// Commit failures are swallowed, yet the update count is still printed as if the
				// changes were saved.
				c.commit();
				c.setAutoCommit(true);
			} catch (SQLException se) {
			}
			printStream.println("StringTable update count: " + updateCount);
		} finally {
			// The connection is closed here even on failure. Errors before the insert loop throw
			// without rolling back, leaving what happens to uncommitted deletes to the driver's
			// close behavior.
			if (st != null) {
				try {
					st.close();
				} catch (SQLException e) {
				}
			}
			if (c != null) {
				try {
					c.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Get the DocuShare version number by running the given SQL statement and reading the versionName field of the
	 * first row.
	 * 
	 * @param printStream If not null, the target of messages about what's to be done.
	 * @param sqlStatement SQL string to execute.
	 * @return the value of the versionName field.
	 * @throws DatabaseException If the database can't be read for any reason.
	 */
	public static String getVersion(String sqlStatement, PrintStream printStream) throws DatabaseException {
		if (printStream == null)
			printStream = System.out;
		DatabaseJDBC db = null;
		Connection c = null;
		Statement st = null;
		ResultSet rs = null;

		try {
			db = new DatabaseJDBC(true);
			db.startDrivers();
		} catch (Exception e) {
			throw new DatabaseException(1512, "Can't load and init the Database", e);
		}

		try {
			c = db.getRealConnection();
			st = c.createStatement();
			rs = st.executeQuery(sqlStatement);

			if (!rs.next())
				throw new DatabaseException(1502, "Failure to retriever the version with this sequence: " + sqlStatement);
			String version = rs.getString("versionName");
			return version;
		} catch (Exception e) {
			try {
				// If the connection was never obtained, c is null; the resulting exception is
				// swallowed and the 1510 exception is still thrown.
				c.rollback();
				c.setAutoCommit(true);
			} catch (Exception e1) {
			}
			throw new DatabaseException(1510, "Failed to execute this statement: " + sqlStatement, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
				if (c != null)
					c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Get the version of the database product from the JDBC connection metadata.
	 * 
	 * @param printStream If not null, the target of messages about what's to be done.
	 * @return the database product version.
	 * @throws DatabaseException If the database can't be read for any reason.
	 */
	public static String getVersion(PrintStream printStream) throws DatabaseException {
		if (printStream == null)
			printStream = System.out;
		DatabaseJDBC db = null;
		Connection c = null;

		try {
			db = new DatabaseJDBC(true);
			db.startDrivers();
		} catch (Exception e) {
			throw new DatabaseException(1512, "Can't load and init the Database", e);
		}

		try {
			c = db.getRealConnection();
			return c.getMetaData().getDatabaseProductVersion();
		} catch (Exception e) {
			throw new DatabaseException(1510, "Failed to execute the 'getDatabaseProductVersion' statement", e);
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Determine if the database exists. Assumes the user provided the proper user name, password and database name.
	 * 
	 * @param printStream If not null, where to send error messages.
	 * @return true if the database exists, false otherwise.
	 */
	public static boolean haveDatabase(PrintStream printStream) {
		if (printStream == null)
			printStream = System.out;

		DatabaseJDBC db = null;
		Connection c = null;
		String action = null;

		try {
			action = "construct the DatabaseJDBC object";
			db = new DatabaseJDBC(true);
			action = "start drivers";
			db.startDrivers();
			// Getting a connection fails if the database doesn't exist.
			action = "get real connection";
			c = db.getRealConnection();
			action = "close";
			c.close();

			return true;
		} catch (Exception e) {
			printStream.println("haveDatabase: got an exception doing " + action + ", this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Determine if the database is a DocuShare database. Assumes the user provided the proper user name, password and
	 * database name.
	 * 
	 * @param printStream If not null, where to send error messages.
	 * @return true if the database has DocuShare tables, false otherwise. Note: this returns false if the database can't
	 *         be found.
	 */
	public static boolean haveTables(PrintStream printStream) {
		if (printStream == null)
			printStream = System.out;
		DatabaseJDBC db = null;
		Connection c = null;
		Statement s = null;
		ResultSet rs = null;

		try {
			db = new DatabaseJDBC(true);
			db.startDrivers();
			c = db.getRealConnection();
		} catch (Exception e) {
			printStream.println("haveTables: Caught this exception starting drivers: " + e.getClass().getName() + " with this message: " + e.getMessage());
			return false;
		}

		try {
			s = c.createStatement();
			// Success of the query alone means the tables exist; the count itself isn't read.
			rs = s.executeQuery("select count(*) from DSObject_table");
			return true;
		} catch (Exception e) {
			printStream.println("haveTables: Caught this exception attempting to access tables: " + e.getClass().getName() + " with this message: " + e.getMessage());
			return false;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
				if (c != null)
					c.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * Delete the DocuShare tables from the database. Assumes the user provided the proper user name, password and
	 * database name.
	 * 
	 * @param printStream If not null, where to send error messages.
	 * @throws DatabaseException on errors dropping the tables.
	 */
	public static void dropTables(PrintStream printStream) throws DatabaseException {
		if (printStream == null)
			printStream = System.out;

		Statement st;
		DatabaseJDBC db = null;
		Connection c = null;
		JDBCPropertyBean b = null;

		try {
			db = new DatabaseJDBC(true);
			db.startDrivers();
			st = null;
		} catch (Exception e) {
			throw new DatabaseException(1512, "Can't load and init the Database", e);
		}

		try {
			c = db.getRealConnection();
			// Necessary to drop the tables. There's no rollback, but the connection is thrown away afterwards.
			c.setAutoCommit(true);

			st = c.createStatement();
			b = (JDBCPropertyBean) db.getConfig("123");

			// The indexes are dropped before the tables.
			dropAllKnownIndexesForPG(db, printStream, 0);
			// Drop the tables from both lists in sqlConstants.
			for (int i = 0; i < sqlConstants.upgradeForSureTables.length; i++) {
				try {
					st.executeUpdate("DROP TABLE " + sqlConstants.upgradeForSureTables[i]);
				} catch (SQLException sqle) {
					/*
					 * The connection can become unusable after a failed drop, so get a new one.
					 */
					try {
						try {
							st.close();
							c.close();
						} catch (SQLException sqle2) {
						}
						c = db.getRealConnection();
						st = c.createStatement();
					} catch (Exception sqle3) {
						printStream.println("Fatal error: can't get a new connection after an error dropping a basic table, this error: " + sqle3.getClass().getName() + " with this message: "
								+ sqle3.getMessage());
						throw new DatabaseException(1510, "Failed to update the database", sqle3);
					}

					printStream.println("Non-fatal failure: Failed to drop a basic table: " + sqlConstants.upgradeForSureTables[i] + sqle.getMessage());
				}
			}
			for (int i = 0; i < sqlConstants.newTables.length; i++) {
				try {
					st.executeUpdate("DROP TABLE " + sqlConstants.newTables[i]);
				} catch (SQLException sqle) {
					try {
						try {
							st.close();
							c.close();
						} catch (SQLException sqle2) {
						}
						c = db.getRealConnection();
						st = c.createStatement();
					} catch (SQLException sqle3) {
						printStream.println("Fatal error: can't get a new connection after an error dropping a non-basic table, this error: " + sqle3.getClass().getName() + " with this message: "
								+ sqle3.getMessage());
						throw new DatabaseException(1510, "Failed to update the database", sqle3);
					}

					printStream.println("Non-fatal failure: Failed to drop a non-basic table: '" + sqlConstants.newTables[i] + "', assuming the current version of this DocuShare doesn't yet support this table");
				}
			}
			// Full-text indexes are dropped after the tables, on the current, possibly replaced,
			// connection.
			if (canUseFullTextIndexes(b, c)) {
				dropSpecialFullTextIndexes(st, b.getProviderName(), printStream, 7060);
			}

			if ((b.getProviderName()).equals("Oracle")) {
				// Drop the sequences too.
				for (int i = 0; i < sqlConstants.newSequences.length; i++) {
					try {
						st.executeUpdate("DROP SEQUENCE " + sqlConstants.newSequences[i]);
					} catch (SQLException sqle) {
						printStream.println("Non-fatal failure: Failed to drop a non-basic sequence: '" + sqlConstants.newSequences[i] + "', assuming the current version of this DocuShare doesn't yet support this table");
					}
				}
			}

			/*
			 * Drop the Oracle-specific indexes if present, after the tables are dropped. The first failure skips the
			 * remaining drops.
			 */
			try {
				if ((b.getProviderName()).equals("Oracle")) {
					st.executeUpdate("DROP INDEX isRootElement_index");
					st.executeUpdate("DROP INDEX ACL_index_covered");
					st.executeUpdate("DROP INDEX Link_index");
					st.executeUpdate("DROP INDEX LookupUser_index");
					st.executeUpdate("DROP INDEX Link_breadcrumb_index");
					st.executeUpdate("DROP INDEX Pred_Index");
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DatabaseException(1510, "Failed to update the database", e);
		} finally {
			try {
				if (st != null)
					st.close();
				if (c != null)
					c.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * Set DocuShare admin password. This code reads the administrator's user name from the DSObject_table, encodes the
	 * password with it, stores it in the mapped password column (or in DSProp_table when there is none) and resets the
	 * failed login count.
	 * 
	 * @param adminPassword The desired password for the Administrator account.
	 * @param printStream If not null, the target of messages about what's to be done.
	 * @throws DatabaseException If the database can't be updated for any reason.
	 */
	public static void setAdminPassword(String adminPassword, PrintStream printStream) throws DatabaseException {
		if (printStream == null)
			printStream = System.out;
		Statement st;
		ResultSet rs;

		DatabaseJDBC db = null;
		Connection c = null;
		String providerName = "";

		try {
			db = new DatabaseJDBC(true);
			db.startDrivers();

			JDBCPropertyBean b = (JDBCPropertyBean) db.getConfig("123");
			providerName = b.getProviderName();
			st = null;
			rs = null;
		} catch (Exception e) {
			throw new DatabaseException(1512, "Can't load and init the Database", e);
		}

		try {
			c = db.getRealConnection();
			st = c.createStatement();
			rs = st.executeQuery("SELECT User_username FROM DSObject_table " + "WHERE " + "handle_class = 3 " + "AND " + "handle_index = 2");
			rs.next();

			String userName = rs.getString("User_username");

			// The username goes into the encoding, so a stored password only matches under that
			// same name.
			String encodedPassword = AuthenticationUtilities.encodePassword(userName, adminPassword);
			String pwColumn = getColumnMapping(c, "User", "password");
			String countColumn = getColumnMapping(c, "User", "failedLoginCount");
			StringBuilder dsobjStatement = null;

			// With no mapped column the value lives in DSProp_table, keyed by handle_id 20003 and
			// property name. Mapped columns are merged into one DSObject_table update.
			if (pwColumn == null) {
				String sqlStmt;
				if (providerName.equals("SQLServer") || providerName.equals("MSDE"))
					sqlStmt = "UPDATE DSProp_table SET stringVal = N'" + encodedPassword + "' WHERE handle_id = 20003 AND propName = '" + "password" + "'";
				else
					sqlStmt = "UPDATE DSProp_table SET stringVal = '" + encodedPassword + "' WHERE handle_id = 20003 AND propName = '" + "password" + "'";
				st.addBatch(sqlStmt);
			} else {
				dsobjStatement = new StringBuilder("UPDATE DSObject_table SET " + pwColumn + " = ");

				if (providerName.equals("SQLServer") || providerName.equals("MSDE"))
					dsobjStatement.append("N'" + encodedPassword + "'");
				else
					dsobjStatement.append("'" + encodedPassword + "'");
			}
			if (countColumn == null) {
				String sqlStmt = "UPDATE DSProp_table SET intBoolVal = 0 WHERE handle_id = 20003 AND propName = 'failedLoginCount'";
				st.addBatch(sqlStmt);
			} else {
				if (dsobjStatement == null)
					dsobjStatement = new StringBuilder("UPDATE DSObject_table SET " + countColumn + " = 0");
				else
					dsobjStatement.append(", " + countColumn + " = 0");
			}
			if (dsobjStatement != null) {
				// 20003 is the row every update in this method targets, both in DSObject_table and
				// DSProp_table.
				dsobjStatement.append(" WHERE handle_id = 20003");
				st.addBatch(dsobjStatement.toString());
			}
			// The batch runs in one transaction so the password and failed-login reset apply
			// together or not at all.
			c.setAutoCommit(false);
			st.executeBatch();
			c.commit();
			c.setAutoCommit(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DatabaseException(1510, "Failed to update the database", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
				if (c != null)
					c.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * Set DocuShare admin email info. This code updates the email of the administrator user, in the mapped email column
	 * of the DSObject_table or, when there is none, in the DSProp_table.
	 * 
	 * @param adminEmail The desired email address for the Administrator account.
	 * @param printStream If not null, the target of messages about what's to be done.
	 * @throws DatabaseException If the database can't be updated for any reason.
	 */
	public static void setAdminEmail(String adminEmail, PrintStream printStream) throws DatabaseException {
		if (printStream == null)
			printStream = System.out;
		Statement st;

		DatabaseJDBC db = null;
		Connection c = null;
		String providerName = "";

		try {
			db = new DatabaseJDBC(true);
			db.startDrivers();

			JDBCPropertyBean b = (JDBCPropertyBean) db.getConfig("123");
			providerName = b.getProviderName();
			st = null;
		} catch (Exception e) {
			throw new DatabaseException(1512, "Can't load and init the Database", e);
		}

		try {
			c = db.getRealConnection();
			st = c.createStatement();

			String columnName = getColumnMapping(c, "User", "email");
			StringBuilder update = null;

			if (columnName != null)
				update = new StringBuilder("UPDATE DSObject_table SET " + columnName + " = ");
			else
				update = new StringBuilder("UPDATE DSProp_table SET stringVal = ");
			if (providerName.equals("SQLServer") || providerName.equals("MSDE"))
				update.append("N'");
			else
				update.append("'");
			// Escape single quotes so the address stays inside the SQL string literal.
			update.append(adminEmail == null ? null : adminEmail.replace("'", "''"));
			update.append("' WHERE handle_id = 20003");
			if (columnName == null)
				update.append(" AND propName = 'email'");

			c.setAutoCommit(false);
			st.executeUpdate(update.toString());

			c.commit();
			c.setAutoCommit(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DatabaseException(1510, "Failed to update the database", e);
		} finally {
			try {
				if (st != null)
					st.close();
				if (c != null)
					c.close();
			} catch (SQLException sqle) {
			}
		}
	}
}
