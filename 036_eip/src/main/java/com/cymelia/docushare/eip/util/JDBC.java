package com.cymelia.docushare.eip.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A connection to an outside database that feeds the menus and auto-fill profiles of the scan
 * buttons: lists its tables and columns and reads rows.  The database is named by its data
 * source type (see getDataSources), host, port and database name.  Table and column names come
 * from the EIP configuration; the values looked for are passed as statement parameters.
 */
public class JDBC {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/** Data source type: driver class, URL pattern ({0} host, {1} port, {2} database), default port. */
	private static final Map<String, String[]> DATA_SOURCES = new LinkedHashMap<String, String[]>();
	static {
		DATA_SOURCES.put("SQLServer", new String[] { "com.microsoft.sqlserver.jdbc.SQLServerDriver",
				"jdbc:sqlserver://{0}:{1};databaseName={2}", "1433" });
		DATA_SOURCES.put("Oracle", new String[] { "oracle.jdbc.OracleDriver",
				"jdbc:oracle:thin:@//{0}:{1}/{2}", "1521" });
		DATA_SOURCES.put("PostgreSQL", new String[] { "org.postgresql.Driver",
				"jdbc:postgresql://{0}:{1}/{2}", "5432" });
		DATA_SOURCES.put("MySQL", new String[] { "com.mysql.cj.jdbc.Driver",
				"jdbc:mysql://{0}:{1}/{2}", "3306" });
		DATA_SOURCES.put("DB2", new String[] { "com.ibm.db2.jcc.DB2Driver",
				"jdbc:db2://{0}:{1}/{2}", "50000" });
	}

	private final String dataSource;
	private final String host;
	private final String port;
	private final String dbname;
	private final String username;
	private final String password;
	private Connection connection = null;

	public JDBC(String dataSource, String host, String port, String dbname, String username, String password) {
		this.dataSource = dataSource;
		this.host = host;
		this.port = port;
		this.dbname = dbname;
		this.username = username;
		this.password = password;
	}

	/**
	 * The data source types whose JDBC driver is installed.
	 */
	public static String[] getDataSources() {
		List<String> available = new ArrayList<String>();
		for (Map.Entry<String, String[]> entry : DATA_SOURCES.entrySet()) {
			try {
				// Only drivers found on the class path are offered. A missing one is logged and
				// skipped.
				Class.forName(entry.getValue()[0]);
				available.add(entry.getKey());
			} catch (ClassNotFoundException e) {
				logger.debug("No JDBC driver for " + entry.getKey());
			}
		}
		return available.toArray(new String[available.size()]);
	}

	public void connect() throws Exception {
		String[] source = DATA_SOURCES.get(dataSource);
		if (source == null) {
			throw new EIPException("Unknown data source: " + dataSource);
		}
		// Loading the class lets drivers that register themselves on load become known to
		// DriverManager.
		Class.forName(source[0]);
		String url = source[1].replace("{0}", host)
				.replace("{1}", port == null || port.isEmpty() ? source[2] : port)
				.replace("{2}", dbname);
		// Only the URL and the user name are logged.
		logger.debug("Connecting to " + url + " as " + username);
		connection = DriverManager.getConnection(url, username, password);
	}

	public void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				logger.error("Closing the database connection: " + e.getMessage());
			}
			// Cleared even when close fails, so close can be called again and stays a no-op.
			connection = null;
		}
	}

	public String[] listTables() throws SQLException {
		List<String> tables = new ArrayList<String>();
		// The pattern "%" matches every name, and no catalog or schema is given, so tables and
		// views of every visible schema are listed. This needs connect to have run.
		ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[] { "TABLE", "VIEW" });
		try {
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME"));
			}
		} finally {
			rs.close();
		}
		return tables.toArray(new String[tables.size()]);
	}

	public String[] listColumns(String table) throws SQLException {
		DatabaseMetaData meta = connection.getMetaData();
		// The exact name is tried first, then the name in the case the database stores. An empty
		// list results when neither matches.
		List<String> columns = columns(meta, table);
		if (columns.isEmpty()) {
			// databases that keep unquoted names in upper or lower case
			columns = columns(meta, meta.storesUpperCaseIdentifiers() ? table.toUpperCase() : table.toLowerCase());
		}
		return columns.toArray(new String[columns.size()]);
	}

	private static List<String> columns(DatabaseMetaData meta, String table) throws SQLException {
		List<String> columns = new ArrayList<String>();
		ResultSet rs = meta.getColumns(null, null, table, "%");
		try {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME"));
			}
		} finally {
			rs.close();
		}
		return columns;
	}

	/**
	 * The rows of a table, each the values of the columns asked for, as text.
	 *
	 * @param columns the columns to read
	 * @param table the table
	 * @param where column = value pairs the rows must match; the values are statement parameters
	 * @param orderBy a column to order the rows by, or null
	 * @param condition a further SQL condition from the configuration, or empty
	 * @return the rows, or null when no row matches
	 */
	public String[][] query(String[] columns, String table, Map<String, String> where, String orderBy,
			String condition) throws SQLException {
		// JDBC returns a space when identifier quoting is unsupported; trimming turns it into no
		// quoting. For example, quote "\"" with columns NAME and CODE of table DEPT gives SELECT
		// "NAME", "CODE" FROM "DEPT".
		String quote = connection.getMetaData().getIdentifierQuoteString();
		if (quote == null || quote.trim().isEmpty()) {
			quote = "";
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.length; i++) {
			sql.append(i > 0 ? ", " : "").append(quote).append(columns[i]).append(quote);
		}
		sql.append(" FROM ").append(quote).append(table).append(quote);
		List<String> values = new ArrayList<String>();
		// Changes to " AND " after the first clause, so the condition joins correctly with or
		// without where pairs.
		String and = " WHERE ";
		if (where != null) {
			for (Map.Entry<String, String> entry : where.entrySet()) {
				sql.append(and).append(quote).append(entry.getKey()).append(quote).append(" = ?");
				values.add(entry.getValue());
				and = " AND ";
			}
		}
		if (condition != null && !condition.trim().isEmpty()) {
			// The parentheses keep an OR inside the condition from escaping the AND with the where
			// pairs.
			sql.append(and).append('(').append(condition).append(')');
		}
		if (orderBy != null && !orderBy.isEmpty()) {
			// Quoted like the other names, so this must be a single column name.
			sql.append(" ORDER BY ").append(quote).append(orderBy).append(quote);
		}
		logger.debug("Query: " + sql);

		List<String[]> rows = new ArrayList<String[]>();
		PreparedStatement statement = connection.prepareStatement(sql.toString());
		try {
			// Placeholders and values were added in the same loop, so their orders match.
			for (int i = 0; i < values.size(); i++) {
				statement.setString(i + 1, values.get(i));
			}
			ResultSet rs = statement.executeQuery();
			try {
				while (rs.next()) {
					String[] row = new String[columns.length];
					for (int i = 0; i < columns.length; i++) {
						String value = rs.getString(i + 1);
						// Null cells become empty strings and every value is trimmed.
						row[i] = value == null ? "" : value.trim();
					}
					rows.add(row);
				}
			} finally {
				rs.close();
			}
		} finally {
			statement.close();
		}
		// No match gives null, not an empty array, so callers must check for null.
		return rows.isEmpty() ? null : rows.toArray(new String[rows.size()][]);
	}
}
