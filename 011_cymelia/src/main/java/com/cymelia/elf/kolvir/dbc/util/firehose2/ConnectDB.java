/*
 * Holds a JDBC driver class name, URL and credentials, and opens or closes connections through
 * DriverManager. The field values are defaults that the no-argument constructor keeps. The two
 * other constructors pick the driver from a case-insensitive provider name, then either take a
 * ready URL or build one from server, port, instance and database parts.
 */
package com.cymelia.elf.kolvir.dbc.util.firehose2;

import java.sql.Connection;
import java.sql.DriverManager;

public class ConnectDB{
	
	private String dbDriverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	private String dbURL  = "jdbc:sqlserver://dbhost.example:1433;databaseName=test";
	private String dbUsername = "sa";
	private String dbPassword = "CHANGE_ME";
	private String providerName = "SQLServer";
	
	
	public ConnectDB() {
	}
	
	/**
	 * An unrecognized provider leaves the SQL Server driver default in place while still using the
	 * given URL, and providerName is not changed here.
	 */
	public ConnectDB( String dbProviderName, String url,
					String username, String password ) {
		if(dbProviderName.equalsIgnoreCase("SQLServer")) {
			dbDriverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		} else if(dbProviderName.equalsIgnoreCase("Oracle")) {
			dbDriverName = "oracle.jdbc.driver.OracleDriver";
		} else if(dbProviderName.equalsIgnoreCase("Postgres")) {
			dbDriverName = "org.postgresql.Driver";
		}	
		dbURL = url;
		dbUsername = username;
		dbPassword = password;
	}
	
	public ConnectDB( String dbProviderName, String dbServer, String instanceName, int portNum, String dbName,
					String username, String password ) {
		// build the appropriate URL depending on database provider
		
		if(dbProviderName.equalsIgnoreCase("SQLServer")) {
			dbDriverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			// jdbc:sqlserver://server:1434\instance;databaseName=db
			if (instanceName == null) {
				dbURL = "jdbc:sqlserver://"+dbServer+":"+portNum+";databaseName="+dbName;
			} else {
				dbURL = "jdbc:sqlserver://"+dbServer+"\\"+instanceName+":"+portNum+";databaseName="+dbName;
			}
		} else if(dbProviderName.equalsIgnoreCase("Oracle")) {
			dbDriverName = "oracle.jdbc.OracleDriver";
			// jdbc:oracle:thin:@localhost:1531:xe
			dbURL = "jdbc:oracle:thin:@"+dbServer+":"+portNum+":"+instanceName;
		} else if(dbProviderName.equalsIgnoreCase("Postgres")) {
			dbDriverName = "org.postgresql.Driver";
			// jdbc:postgresql://localhost:5432/db
			dbURL = "jdbc:postgresql://"+dbServer+":"+portNum+"/"+dbName;
		}
		
		providerName = dbProviderName;
		dbUsername = username;
		dbPassword = password;
	}
	
	/**
	 * Loads the driver class by name before asking DriverManager for a connection. Any failure is
	 * printed and null is returned, so callers must check for null.
	 */
	public Connection getConnection()
	{
		Connection conn = null;	
		try {
			Class.forName(dbDriverName);
			conn = DriverManager.getConnection(dbURL, dbUsername, dbPassword);
		} 
		
		catch (Exception e) {
			System.out.println("Exception getting connection: " + e.getClass().getName()+" with this message: "+e.getMessage());
			e.printStackTrace();
		}
		return conn;
	}
	
	/**
	 * Close errors, including a null connection, are printed rather than thrown.
	 */
	public void disconnectDB(Connection conn)
	{
		try
		{
			conn.close();
		}
		catch(Exception e) {
			System.out.println("Got this exception on testOracle: " + e.getClass().getName()+" with this message: "+e.getMessage());
			e.printStackTrace();
		}
	}
}
