package com.cymelia.docushare.wfa;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Writes the properties of a DocuShare object to a row of an external
 * database table, for the database update workflow task.
 * <p>
 * The properties map pairs DocuShare properties with table columns:
 * <code>property=column</code> entries separated by ',' or ';'
 * (':' may stand for '='). The operation is insert, update or delete; update
 * and delete find the row by the key column, whose value is the one of the
 * property mapped to it, or the object handle when none is. The driver names
 * the database kind (sqlserver, postgresql, oracle, db2, mysql) or is a JDBC
 * driver class whose name says it. Failures are appended to the error log
 * file and the method returns false.
 */
public class WFADBUpdateCR {

	private WFADBUpdateCR() {
	}

	/**
	 * Returns true only when the statement changed at least one row. No exception leaves this
	 * method.
	 */
	public static boolean updateDatabase(String dbDriver, String dbHost, String dbPort, String dbName,
			String dbUsername, String dbPassword, DSObject doc, String propertiesMap, String dbOperation,
			String tableName, String dbKeyColumn, String errorLogPath) {
		try {
			// Names are checked before any SQL is built or any connection is made, so a bad table
			// or key name fails early and is logged.
			checkName(tableName);
			checkName(dbKeyColumn);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			// Either ',' or ';' separates entries. For example, "title=doc_title;owner:doc_owner"
			// gives two columns, in the order written.
			StringTokenizer pairs = new StringTokenizer(propertiesMap, ",;");
			while (pairs.hasMoreTokens()) {
				String pair = pairs.nextToken().trim();
				if (pair.length() == 0) {
					continue;
				}
				// '=' wins over ':' when both appear. For example, "a:b=c" maps the property "a:b"
				// to the column "c".
				int sep = pair.indexOf('=') >= 0 ? pair.indexOf('=') : pair.indexOf(':');
				if (sep < 0) {
					throw new DSException(DSException.INVALID_DATA, "Property map entry without a column: " + pair);
				}
				String property = pair.substring(0, sep).trim();
				String column = pair.substring(sep + 1).trim();
				checkName(column);
				// A column named twice keeps its first position but takes the later value.
				row.put(column, sqlValue(doc.get(property)));
			}
			// The key column must match a mapped column with the same case. Otherwise the object
			// handle is the key value.
			Object key = row.containsKey(dbKeyColumn) ? row.get(dbKeyColumn) : doc.getHandle().toString();

			List<Object> values = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder();
			// The operation is trimmed and lower-cased, so " Update " is accepted.
			String op = dbOperation.trim().toLowerCase();
			if (op.equals("insert")) {
				StringBuilder marks = new StringBuilder();
				sql.append("INSERT INTO ").append(tableName).append(" (");
				for (Map.Entry<String, Object> e : row.entrySet()) {
					if (!values.isEmpty()) {
						sql.append(", ");
						marks.append(", ");
					}
					sql.append(e.getKey());
					marks.append('?');
					values.add(e.getValue());
				}
				sql.append(") VALUES (").append(marks).append(')');
			} else if (op.equals("update")) {
				sql.append("UPDATE ").append(tableName).append(" SET ");
				for (Map.Entry<String, Object> e : row.entrySet()) {
					// The key column is left out of SET and used only in WHERE.
					if (e.getKey().equalsIgnoreCase(dbKeyColumn)) {
						continue;
					}
					if (!values.isEmpty()) {
						sql.append(", ");
					}
					sql.append(e.getKey()).append(" = ?");
					values.add(e.getValue());
				}
				sql.append(" WHERE ").append(dbKeyColumn).append(" = ?");
				values.add(key);
			} else if (op.equals("delete")) {
				sql.append("DELETE FROM ").append(tableName).append(" WHERE ").append(dbKeyColumn).append(" = ?");
				values.add(key);
			} else {
				throw new DSException(DSException.INVALID_DATA, "Unknown database operation: " + dbOperation);
			}

			// The connection is opened only after the SQL is built, so an unknown operation never
			// connects.
			Connection con = DriverManager.getConnection(jdbcURL(dbDriver, dbHost, dbPort, dbName), dbUsername, dbPassword);
			try {
				PreparedStatement ps = con.prepareStatement(sql.toString());
				try {
					for (int i = 0; i < values.size(); i++) {
						// JDBC parameter indexes start at 1.
						ps.setObject(i + 1, values.get(i));
					}
					int count = ps.executeUpdate();
					// A statement that changes no row, such as an update or delete with no
					// matching key, counts as a failure.
					if (count == 0) {
						logError(errorLogPath, "No row of " + tableName + " was changed for " + doc.getHandle()
								+ " (" + dbOperation + ")", null);
						return false;
					}
					return true;
				} finally {
					ps.close();
				}
			} finally {
				con.close();
			}
		} catch (Exception e) {
			// Every failure ends here, including a bad map entry, an unknown driver or a missing
			// driver class. It is logged and false is returned.
			logError(errorLogPath, "Database " + dbOperation + " on " + tableName + " failed", e);
			return false;
		}
	}

	/** Builds the connection address from the database kind the driver names. */
	private static String jdbcURL(String dbDriver, String host, String port, String name)
			throws DSException, ClassNotFoundException {
		String driver = dbDriver.trim();
		// A name with a dot after its first character is taken as a driver class and loaded. A
		// plain kind such as "mysql" is not loaded here.
		if (driver.indexOf('.') > 0) {
			Class.forName(driver);
		}
		String kind = driver.toLowerCase();
		if (kind.contains("sqlserver")) {
			return "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + name;
		} else if (kind.contains("postgres")) {
			return "jdbc:postgresql://" + host + ":" + port + "/" + name;
		} else if (kind.contains("oracle")) {
			// In this host:port:name form, the name is the Oracle SID.
			return "jdbc:oracle:thin:@" + host + ":" + port + ":" + name;
		} else if (kind.contains("db2")) {
			return "jdbc:db2://" + host + ":" + port + "/" + name;
		} else if (kind.contains("mysql")) {
			return "jdbc:mysql://" + host + ":" + port + "/" + name;
		}
		throw new DSException(DSException.INVALID_DATA, "Unknown database driver: " + dbDriver);
	}

	/**
	 * Numbers, booleans, strings and null go through unchanged.
	 */
	private static Object sqlValue(Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
			return value;
		}
		if (value instanceof Date) {
			// A Date becomes a java.sql.Timestamp so that the time of day is kept.
			return new Timestamp(((Date) value).getTime());
		}
		// Any other type is sent as its toString text.
		return value.toString();
	}

	/** Table and column names go into the SQL text, so only plain names pass. */
	private static void checkName(String name) throws DSException {
		// One optional dot allows a schema prefix. For example, "dbo.orders" passes, but "a.b.c",
		// "1col" and "x y" fail.
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) {
			throw new DSException(DSException.INVALID_DATA, "Not a table or column name: " + name);
		}
	}

	private static void logError(String errorLogPath, String message, Exception e) {
		try {
			// The file is opened in append mode and closed after each message.
			PrintWriter out = new PrintWriter(new FileWriter(errorLogPath, true));
			try {
				out.println(new Date() + " " + message + (e == null ? "" : ": " + e));
			} finally {
				out.close();
			}
		} catch (IOException ioe) {
			// When the log file cannot be written, the message goes to standard output instead.
			System.out.println("WFADBUpdateCR: " + message + (e == null ? "" : ": " + e)
					+ " (cannot write " + errorLogPath + ": " + ioe.getMessage() + ")");
		}
	}
}
