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
import java.util.Map;

public class setupDatabase {

	/**
	 * Brings the database to version 3042: rebuilds DSObject_table with the
	 * two new MailMessage columns and registers the matching properties.
	 */
	private static void upgradeTo3042(DatabaseJDBC db, int databaseType,
			int versionNumber, PrintStream printStream)
			throws DatabaseException {

		if (printStream == null) {
			// no-op, stream is just used to show what it is doing
			printStream = System.out;
		}

		if (versionNumber >= 3042) {
			printStream
					.println("Upgrade: This database already was at the '3042' level");
			return;
		}

		// drop any indexes that we can no longer know about
		dropAllKnownIndexesForPG(db, printStream, versionNumber);

		printStream
				.println("Upgrade: About to upgrade the database to the '3042' level on "
						+ new Date().toString());
		printStream.println("Upgrade: Adding new MailMessage properties");

		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			b = ((JDBCPropertyBean) db.getConfig("123"));

			// Autocommit stays on through the cleanup, create and populate steps, so each of those
			// statements takes effect on its own.
			c.setAutoCommit(true);

			// cleanup in case a previous upgrade attempt failed
			try {
				// If the first drop fails because DSObject_table_temp is absent, the second drop
				// is skipped too; a leftover DSObject_table_to_be_dropped then makes the later
				// rename fail.
				s.executeUpdate("DROP TABLE DSObject_table_temp");
				s.executeUpdate("DROP TABLE DSObject_table_to_be_dropped");
			} catch (SQLException sqle) {
				printStream
						.println("Upgrade: assured that old temp DSObject table was not left over "
								+ "from previous attempt");
			}

			/*
			 * Postgres 7.2.2 can leave a phantom primary key index named
			 * 'dsobject_table_temp_pkey' behind; drop it so that the temporary
			 * table can be created again.
			 */
			try {

				// Provider names are compared case-sensitively with equals, so the values must
				// match the exact strings used here, such as "postgresql", "Oracle", "SQLServer"
				// and "MSDE".
				if (b.getProviderName().equals("postgresql")) {
					// only do this under Postgres
					s.executeUpdate("drop index dsobject_table_temp_pkey");
				}
			} catch (SQLException sqle) {
				printStream
						.println("Upgrade: Got around the buggy Postgres "
								+ "7.2.2 phantom primary key bug");
			}

			/*
			 * Logic: create a temporary table DSObject_table_temp, copy the old
			 * DSObject columns plus the computed handle_id into it, then rename
			 * the old DSObject_table away, rename the temporary table to
			 * 'DSObject_table' and drop the old one.
			 */

			/*
			 * 1. create new define SQL for the DSObject_table_temp
			 */

			StringBuilder createStatement = new StringBuilder();

			createStatement.append("CREATE TABLE DSObject_table_temp ( ");
			// add the primary key columns
			createStatement.append("handle_class NUMERIC(6) NOT NULL, ");
			createStatement.append("handle_index INTEGER NOT NULL, ");
			// Under Oracle INTEGER is a NUMBER type that can hold the combined handle_id value;
			// other providers need BIGINT for it.
			if (b.getProviderName().equals("Oracle")) {
				createStatement.append("handle_id INTEGER NOT NULL, ");
			} else {
				createStatement.append("handle_id BIGINT NOT NULL, ");
			}

			createStatement.append("Object_isDeleted NUMERIC(1), ");
			createStatement.append("Object_isSystemObj NUMERIC(1), ");

			// take the columns available to this table and add them to the
			// create statement
			rs = s
					.executeQuery("SELECT propColumnMap.columnName, propColumnMap.propDescName, "
							+ "PropDesc_table.type, PropDesc_table.maxSize "
							+ "FROM propColumnMap, PropDesc_table "
							+ "WHERE propDesc_table.className = propColumnMap.className AND "
							+ "propDesc_table.name = propColumnMap.propDescName AND "
							+ "propDesc_table.multiValued = 0");

			// We derive the columns available to this table by doing the above
			// SQL
			// and looking at the property descriptions. The result set from
			// this
			// query is not necessarily unique - multiple classes can share the
			// same
			// property descriptor. Therefore, we track the names of all those
			// that have
			// been added to this DSObject_table in order to assure that we do
			// not
			// add the same one twice.
			HashSet columnNames = new HashSet();

			// Now we collect all the information that we need from each
			// property.
			// The columnName is used to construct the name of the column, while
			// its
			// type is used to construct the appropriate SQL datatype.
			while (rs.next()) {
				String columnName = rs.getString("columnName");
				rs.getString("propDescName");
				int type = rs.getInt("type");
				int maxSize = rs.getInt("maxSize");
				// The query can return the same column once per class that shares a property
				// descriptor; only the first occurrence is added to the CREATE TABLE, compared
				// case-insensitively.
				if (columnNames.add(columnName.toLowerCase())) {
					createStatement.append(columnName);
					createStatement.append(" ");
					createStatement.append(DbConnectionJDBC.typeMapper(type,
							maxSize, 0, 0, b.getProviderName()));
					createStatement.append(", ");

				}
			}

			// Cleanup the ResultSet not needed anymore
			rs.close();
			rs = null;

			// Now add two columns named Mail_originally_encrypted and
			// Mail_originally_signed
			// that will be used by the MailMessage object
			createStatement.append("Mail_originally_signed NUMERIC(1),");
			createStatement.append("Mail_originally_encrypted NUMERIC(1),");

			// put the primary key on, except under SQL Server and MSDE
			if (b.getProviderName().equals("SQLServer")
					|| b.getProviderName().equals("MSDE")) {
				// SQL Server and MSDE get no primary key on the temporary table.
				createStatement.append(" ) ");
			} else {
				createStatement.append(" PRIMARY KEY ( handle_class, handle_index ) )");
			}
			// Oracle: place the table in the data tablespace
			if (b.getProviderName().equals("Oracle")
					&& (b.getDataTablespace() != null)
					&& (b.getDataTablespace().length() > 0)) {
				// The tablespace clause must come after the closing parenthesis of the column
				// list.
				createStatement.append(" TABLESPACE " + b.getDataTablespace());
			}

			/*
			 * 2. execute the create in a try
			 */
			printStream
					.println("Upgrade: creating a temporary DSObject table: "
							+ createStatement.toString());

			// Failure to create the temporary table aborts the whole upgrade before DSObject_table
			// is touched.
			try {
				s.executeUpdate(createStatement.toString());
			} catch (SQLException sqle) {
				printStream
						.println("Upgrade: Failed to create the temporary DSObject table using this command: "
								+ createStatement.toString());
				sqle.printStackTrace();
				throw new DatabaseException(1510,

				"Upgrade: Failed to create the temporary DSObject table because "
						+ "of this exception: " + sqle.getClass().getName()
						+ " with this message: " + sqle.getMessage());

			}

			/*
			 * 3. build the insert and select statements that populate the temp
			 * table
			 */

			// build the basic insert statement
			StringBuilder insertClause = new StringBuilder(
					"INSERT INTO DSObject_table_temp( handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj, ");

			// build the basic select statement; handle_id is computed from
			// handle_index and handle_class
			StringBuilder selectClause = null;
			// handle_id packs handle_index and handle_class into one number as handle_index *
			// 10000 + handle_class; for example index 57 of class 12 gives 570012. The cast widens
			// the multiplication first, so large indexes do not overflow a 32-bit integer before
			// the sum is stored.
			if (b.getProviderName().equals("Oracle")) {
				selectClause = new StringBuilder(
						"SELECT handle_class, handle_index, ( handle_index * cast(10000 as integer) ) + handle_class, Object_isDeleted, Object_isSystemObj, ");
			} else if (b.getProviderName().equals("SQLServer")
					|| b.getProviderName().equals("MSDE")) {
				selectClause = new StringBuilder(
						"SELECT handle_class, handle_index, ( convert( decimal(19,0), handle_index ) * 10000 ) + handle_class, Object_isDeleted, Object_isSystemObj, ");
			} else {
				selectClause = new StringBuilder(
						"SELECT handle_class, handle_index, ( handle_index * cast(10000 as bigint) ) + handle_class, Object_isDeleted, Object_isSystemObj, ");
			}
			// now take the columns available to this table and add them to the
			// insert and select clauses
			int count = 0;
			// The column list is read from the same HashSet in both the insert and select clauses,
			// so the two lists stay in matching order; the names are lowercased, which relies on
			// the database treating unquoted identifiers case-insensitively.
			Iterator iter = columnNames.iterator();
			while (iter.hasNext()) {
				String columnName = (String) iter.next();
				insertClause.append(columnName);

				selectClause.append(columnName);

				// As long as we are not at the end of the column names, keep
				// appending the appropriate delimiter
				count++;
				// The delimiter goes only between names, so an empty column set leaves a trailing
				// ", " from the fixed part of each clause and the statement fails.
				if (count < columnNames.size()) {
					insertClause.append(",");
					selectClause.append(",");
				}
			}
			insertClause.append(" ) ");

			selectClause.append(" FROM DSObject_table ");

			printStream
					.println("Upgrade: successfully created the temporary DSObject table.  Populating it: "
							+ insertClause.toString() + selectClause.toString());
			// The INSERT ... SELECT runs under autocommit, so a failure here leaves an empty
			// DSObject_table_temp; the cleanup at the start of the next attempt drops it.
			try {
				s.executeUpdate(insertClause.toString()
						+ selectClause.toString());
			} catch (SQLException sqle) {
				printStream
						.println("Upgrade: Failed to populate the temporary DSObject table using this command: "
								+ insertClause.toString()
								+ selectClause.toString());
				sqle.printStackTrace();
				throw new DatabaseException(1510,

				"Upgrade: Failed to populate the temporary DSObject table because "
								+ "of this exception: "
								+ sqle.getClass().getName()
								+ " with this "
								+ "message: " + sqle.getMessage());

			}

			Map cloneMap = getCloneMap(s, b.getProviderName());

			// the remaining steps run in one transaction
			try {
				// Autocommit was on for the DDL above, so the temporary table already exists and
				// is filled before this point; a rollback here undoes only the statements that
				// follow, and on databases where DDL commits implicitly the renames and drops are
				// not undone either.
				c.setAutoCommit(false);

				// Every class registered under MailMessage in the clone map gets its own pair of
				// property rows; if the map has no MailMessage entry this line yields null and the
				// loop fails with a NullPointerException, which the outer catch turns into a
				// DatabaseException.
				ArrayList mailClasses = (ArrayList) cloneMap.get("MailMessage");

				// add the two new MailMessage properties, one for original
				// signed
				// and another for original encrypted
				for (int i = 0; i < mailClasses.size(); i++) {
					String mailClassName = (String) mailClasses.get(i);

					// Class names are concatenated into the SQL text unescaped, so a name
					// containing a quote breaks these statements.
					s.executeUpdate("INSERT INTO PropColumnMap VALUES( '"
							+ mailClassName
							+ "', 'originally_signed', 'Mail_originally_signed' )");
					s
							.executeUpdate("INSERT INTO PropColumnMap VALUES( '"
									+ mailClassName
									+ "', 'originally_encrypted', 'Mail_originally_encrypted' )");
					s
							.executeUpdate("INSERT INTO PropDesc_table"
									+ "(name,type,className,system,"
									+ "readOnly,multiValued,required,"
									+ "searchable,basic,visible,isExternal,"
									+ "isExternalReadonly,copyOnChangeClass,"
									+ "useDefinedOrder,maxSize,defaultValue,"
									+ "minValue,maxValue,possibleValues) VALUES( '"
									+ "originally_signed"
									+ "',   "
									+ "3"
									+ ", '"
									+ mailClassName
									+ "',   1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0, '"
									+ "', '"
									+ "', '"
									+ "', '"
									+ "' )");
					s
							.executeUpdate("INSERT INTO PropDesc_table"
									+ "(name,type,className,system,"
									+ "readOnly,multiValued,required,"
									+ "searchable,basic,visible,isExternal,"
									+ "isExternalReadonly,copyOnChangeClass,"
									+ "useDefinedOrder,maxSize,defaultValue,"
									+ "minValue,maxValue,possibleValues) VALUES( '"
									+ "originally_encrypted"
									+ "',"
									+ "3"
									+ ", '"
									+ mailClassName
									+ "',   1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0, '"
									+ "', '"
									+ "', '"
									+ "', '"
									+ "' )");

					// string table entries for help and text for the two new
					// MailMessage properties we just added

					if (b.getProviderName().equals("SQLServer")
							|| b.getProviderName().equals("MSDE")) {
						// SQL Server and MSDE get N'' literals so the text is stored as Unicode.
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_signed', N'Originally Signed' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_signed', N'Email address from which this object was made was originally signed' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_encrypted', N'Originally Encrypted' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_encrypted', N'Email address from which this object was made was originally encrypted' )");

						// add the "yes" and "no" strings for these new
						// properties
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_signed.true', N'Yes' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_signed.false', N'No' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_encrypted.true', N'Yes' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_encrypted.false', N'No' )");
					} else {
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_signed', 'Originally Signed' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_signed', 'Email address from which this object was made was originally signed' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_encrypted', 'Originally Encrypted' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_encrypted', 'Email address from which this object was made was originally encrypted' )");

						// add the "yes" and "no" strings for these new
						// properties
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_signed.true', 'Yes' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_signed.false', 'No' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property name', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_encrypted.true', 'Yes' )");
						s.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'property help', '"
								+ mailClassName + "', '" + mailClassName
								+ ".originally_encrypted.false', 'No' )");
					}
				}

				// now record the new version number
				s.executeUpdate("UPDATE NextID_table SET next_handle = 3042 WHERE class_name = 'db version'");

				printStream.println("Upgrade: Completed step 3042");

				printStream
						.println("Upgrade: Successfully populated the temporary DSObject table.  Renaming");

				// now rename the DSObject_table to be something else and
				// 'DSObject_table_temp' to be 'DSObject_table' and drop
				// 'DSObject_table_to_be_dropped'
				try {
					// The original table is moved aside before the new one takes its name; if the
					// second rename fails, both tables are still present under their temporary
					// names.
					renameDatabase(s, "DSObject_table",
							"DSObject_table_to_be_dropped", printStream, b
									.getProviderName());
				} catch (SQLException sqle) {
					printStream
							.println("Upgrade: Failed to rename DSObject_table to "
									+ "DSObject_table_to_be_dropped.  Leaving them both in place");
					sqle.printStackTrace();
					throw new DatabaseException(1510,

					"Upgrade: Failed to rename DSObject_table to "
							+ "DSObject_table_to_be_dropped because of this "
							+ "exception: " + sqle.getClass().getName()
							+ " with this message: " + sqle.getMessage());
				}

				try {
					renameDatabase(s, "DSObject_table_temp", "DSObject_table",
							printStream, b.getProviderName());
				} catch (SQLException sqle) {
					printStream
							.println("Upgrade: Failed to rename the new DSObject_table_temp "
									+ "to DSObject_table.  Leaving them both in place.  The "
									+ "table named Link_table_to_be_dropped is your good DS "
									+ "3.x link table");
					sqle.printStackTrace();
					throw new DatabaseException(1510,

					"Upgrade: Failed to rename DSObject_table_temp to "
							+ "DSObject_table because of this exception: "
							+ sqle.getClass().getName() + " with this "
							+ "message: " + sqle.getMessage());
				}

				printStream
						.println("Upgrade: Successfully named the new DS 4.0 DSObject table to "
								+ "'DSObject_table'.  Dropping DSObject_table_to_be_dropped");

				printStream
						.println("Upgrade: Dropping DSObject_table_to_be_dropped");
				printStream
						.println("Upgrade: Successfully named the new DS 4.0 DSObject table to "
								+ "'DSObject_table'.  Dropping DSObject_table_to_be_dropped");

				printStream
						.println("Upgrade: restoring any needed indexes to the DSObject_table "
								+ "(may not be necessary)");

				String[] aSql = sqlConstants.createDSObjectIndexSQL(b
						.getProviderName(), versionNumber);

				// Index creation failures are only logged, because the indexes may already exist
				// on the renamed table.
				for (int i = 0; i < aSql.length; i++) {
					try {
						printStream.println("About to add this index: "
								+ aSql[i]);
						s.executeUpdate(aSql[i]);
					} catch (SQLException sqle) {
						printStream
								.println("Update: caught this exception trying to add an "
										+ "index that may already be present: "
										+ sqle.getClass().getName()
										+ " with this message: "
										+ sqle.getMessage());
					}
				}

				printStream
						.println("Upgrade: done restoring any needed indexes.  Dropping "
								+ "DSObject_table_to_be_dropped");

				// Unlike the index steps, a failure to drop the old table aborts the upgrade with
				// an exception.
				try {
					s.executeUpdate("DROP TABLE DSObject_table_to_be_dropped");
				} catch (SQLException sqle) {
					printStream
							.println("Upgrade: Failed to drop table DSObject_table_to_be_dropped."
									+ "  It is not needed anymore");
					sqle.printStackTrace();
					throw new DatabaseException(1510,

					"Upgrade: Failed to drop table DSObject_table_to_be_dropped "
							+ "because of this "
							+ "exception: "
							+ sqle.getClass().getName()
							+ " "
							+ "with this message: " + sqle.getMessage());
				}

				// Postgres: explicitly drop the previous indexes on
				// DSObject_table
				if (b.getProviderName().equals("postgresql")) {
					printStream
							.println("Upgrade: Explicitly dropping previous indexes on DSObject_table");
					String[] dropSql = sqlConstants.dropDSObjectIndexSQL(b
							.getProviderName(), versionNumber);
					for (int i = 0; i < dropSql.length; i++) {
						try {
							printStream.println("About to drop this index: "
									+ dropSql[i]);

							s.executeUpdate(dropSql[i]);

						} catch (SQLException sqle) {
							printStream
									.println("Update: caught this exception trying "
											+ "to drop an index: "
											+ sqle.getClass().getName()
											+ " with this message: "
											+ sqle.getMessage());
						}
					}
				}

				printStream
						.println("Upgrade: restoring any needed indexes to the DSObject_table");

				// recreate the ACL user/group index
				String[] aSql2 = { "CREATE INDEX ACL_user_group_index on acl_table(user_group_index, user_group_class)" };

				// Under Oracle the index tablespace is appended only when it is configured and not
				// empty.
				for (int i = 0; i < aSql2.length; i++) {
					try {
						printStream.println("About to add 2 this index: "
								+ aSql2[i]);
						if (b.getProviderName().equals("Oracle")
								&& (b.getIndexTablespace() != null)
								&& (b.getIndexTablespace().length() > 0)) {
							s.executeUpdate(aSql2[i] + " TABLESPACE "
									+ b.getIndexTablespace());
						} else {
							s.executeUpdate(aSql2[i]);
						}

					} catch (SQLException sqle) {
						printStream
								.println("Update: caught this exception 2 trying "
										+ "to add an index: "
										+ sqle.getClass().getName()
										+ " with this "
										+ "message: "
										+ sqle.getMessage());
					}
				}
				// Autocommit is restored after commit because the connection is reused by later
				// steps.
				c.commit();
				c.setAutoCommit(true);
			} catch (SQLException sqle) {
				try {
					// A failure during rollback is only logged; the original exception is still
					// thrown below.
					c.rollback();
					c.setAutoCommit(true);
				} catch (SQLException e) {
					printStream
							.println("Failed to roll back step 3042 because of exception");
				}
				printStream.println("Upgrade: Failed step 3042 because of "
						+ "this exception: " + sqle.getClass().getName()
						+ " with this message: " + sqle.getMessage());
				sqle.printStackTrace();
				throw new DatabaseException(1510, "Upgrade: Failed step 3042",
						sqle);
			}

		} catch (Exception d) {
			printStream.println("Upgrade: Failed step 3042 because of "
					+ "this exception: " + d.getClass().getName()
					+ " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510, "Upgrade: Failed step 3042", d);
		}
	}

	/**
	 * This method executes a step (3043) needed to bring the database version
	 * to 3043. Specifically, the default value for the User object's
	 * routing_choice is set to "email".
	 * 
	 * @param db
	 *            The database to work on.
	 * @param printStream
	 *            A print stream to store the progress
	 * @param versionNumber
	 *            the current version number
	 * @exception DatabaseException
	 *                thrown if an unrecoverable error prevented setting up the
	 *                database.
	 */
	private static void upgradeTo3043(DatabaseJDBC db, int databaseType,
			int versionNumber, PrintStream printStream)
			throws DatabaseException {

		if (printStream == null) {
			// no-op, stream is just used to show what it is doing
			printStream = System.out;
		}

		// Running the step again is harmless: a database already at 3043 or later is left
		// unchanged.
		if (versionNumber >= 3043) {
			printStream
					.println("Upgrade: This database already was at the '3043' level");
			return;
		}
		printStream
				.println("Upgrade: About to upgrade the database to the '3043' level on "
						+ new Date().toString());

		printStream.println("Upgrade: Changing default on User.routing_choice to 'email'");

		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			b = ((JDBCPropertyBean) db.getConfig("123"));
			// explicitly turn off autocommit so that we assure auto rollback if
			// the upgrade
			// fails
			c.setAutoCommit(false);

			// now update the default
			if (b.getProviderName().equals("SQLServer")
					|| b.getProviderName().equals("MSDE")) {

				// now add the new value for the default
				s.executeUpdate("UPDATE Propdesc_table SET defaultValue = N'email' WHERE name = 'routing_choice' AND className = 'User'");

			} else {

				// now add the new value for the default
				s.executeUpdate("UPDATE Propdesc_table SET defaultValue = 'email' WHERE name = 'routing_choice' AND className = 'User'");

			}

			// now update the version number for record keeping
			s.executeUpdate("UPDATE NextID_table SET next_handle = 3043 WHERE class_name = 'db version'");

			// it all worked, so commit it all
			c.commit();
			c.setAutoCommit(true);

		} catch (SQLException d) {
			try {
				// If getRealConnection failed, c is still null; that case is not a SQLException
				// and goes to the catch below, so the rollback here never sees a null connection.
				c.rollback();
				c.setAutoCommit(true);
			} catch (SQLException sqle) {
				printStream
						.println("Failed to roll back step 3043 because of exception");
			}
			printStream.println("Upgrade: Failed step 3043 because of "
					+ "this exception: " + d.getClass().getName()
					+ " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510, "Upgrade: Failed step 3043", d);
		} catch (Exception d) {
			printStream.println("Upgrade: Failed step 3043 because of "
					+ "this exception: " + d.getClass().getName()
					+ " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510, "Upgrade: Failed step 3043", d);
		}
	}

}
