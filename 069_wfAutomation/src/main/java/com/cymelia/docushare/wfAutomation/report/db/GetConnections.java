/*
 * Supplies JDBC connections and the database type from DocuShare's DatabaseJDBC configuration.
 * DBManager calls getDataBaseConnection once per query and closes the connection it receives.
 */
package com.cymelia.docushare.wfAutomation.report.db;

import com.cymelia.docushare.db.jdbc.DatabaseJDBC;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.wfAutomation.logs.WFAutomationLog;

import java.sql.Connection;

/**
 * Generic connection class to connect the application to DB based on the
 * configuration in JDBCPropertyBean
 * 
 * 
 */
public class GetConnections {
	
	public static Connection getDBConnection(Connection connection) {
		DatabaseJDBC dbJdbc = null;
		try {
			// A new DatabaseJDBC is created and its drivers started on every call. On failure the
			// stack trace is printed and the argument is returned unchanged; through
			// getDataBaseConnection that value is null.
			dbJdbc = new DatabaseJDBC(true);
			dbJdbc.startDrivers();
			connection = dbJdbc.getRealConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connection;
	}

	public static Connection getDataBaseConnection() {

		return getDBConnection(null);
	}
	
	/**
	 * Get Database Type Using JDBC Property Bean
	 * 
	 * @return the database type
	 */
	public static String getDBType() {

		// Defaults to sqlserver. That default is kept when the provider name matches none of the
		// exact, case-sensitive names below, or when reading the config throws.
		String dataBaseType = "sqlserver";
		DatabaseJDBC dbJdbc = null;
		JDBCPropertyBean jdbcProperty = null;
		try {
			dbJdbc = new DatabaseJDBC(true);
			jdbcProperty = (JDBCPropertyBean) dbJdbc.getConfig("123");
			if (jdbcProperty.getProviderName().equals("SQLServer")
					|| jdbcProperty.getProviderName().equals("MSDE")) {
				dataBaseType = "sqlserver";
			} else if (jdbcProperty.getProviderName().equals("Oracle")) {
				dataBaseType = "oracle";
			} else if (jdbcProperty.getProviderName().equals("postgresql")) {
				dataBaseType = "postgres";
			} else if (jdbcProperty.getProviderName().equals("DB2")) {
				dataBaseType = "db2";
			}
		} catch (Exception e) {
			WFAutomationLog.logger.error("Exception in getDBType() in GetConnections.java "
							, e);
		}
		return dataBaseType;
	}
}
