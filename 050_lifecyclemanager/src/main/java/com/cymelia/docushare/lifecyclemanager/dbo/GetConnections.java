/*
 * Opens a JDBC connection through DatabaseJDBC and maps the configured provider name to a short
 * lowercase database-type key.
 */
package com.cymelia.docushare.lifecyclemanager.dbo;

import com.cymelia.docushare.db.jdbc.DatabaseJDBC;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

import java.sql.Connection;

public class GetConnections
{   

    /**
     * If creating, starting or connecting fails, the con argument is returned unchanged. The
     * exception is only printed, never rethrown.
     */
    public static Connection getDBConnection(Connection con)
    {
	DatabaseJDBC db = null;
	try
	{
	    db = new DatabaseJDBC(true);
	    db.startDrivers();
	    con = db.getRealConnection();
	}
	catch (Exception ex)
	{ 
	    ex.printStackTrace();
	}
	return con;
    }

    /**
     * Passes null, so a failed connection attempt yields null.
     */
    public static Connection getDataBaseConnection() 
    {
	Connection con = null;
	con = getDBConnection(con);
	return con;
    }
    
    public static String getDBType()
    {
	 DatabaseJDBC db = null;
	 // This default is kept when the provider name matches none of the cases below, or when
	 // reading the config throws, including on a null provider name.
	 String dbType = "sqlserver";
	 try
	 {
	     db = new DatabaseJDBC(true);
	     JDBCPropertyBean b = (JDBCPropertyBean)db.getConfig("123");
	 // Matching is exact and case-sensitive: for example, "PostgreSQL" would fall through to
	 // sqlserver.
	 if(b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE"))
	     dbType = "sqlserver";
	     else if (b.getProviderName().equals("Oracle"))
	     	dbType = "oracle";
	     else if (b.getProviderName().equals("postgresql"))
	     	dbType = "postgres";
	     else if (b.getProviderName().equals("DB2"))
		dbType = "db2";
	 }
	 catch (Exception ex)
		{
		    LifecycleManagerLogs.logger.error("Exception in getDBType() in GetConnections.java ",ex);
		}

	 return dbType;
    }
    
}
