/*
 * Stand-in for BaseDataSource of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.jdbc.db2base.BaseClassUtility;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * The data source of a bundled driver (the subclass in com.cymelia.docushare.jdbcx.NAME belongs to
 * the driver that answers jdbc:docushare:NAME: URLs). Its settings are bean properties; a connection
 * is asked of that driver with the URL and properties they make up.
 */
public class BaseDataSource implements DataSource, ConnectionPoolDataSource, Referenceable, Serializable {

    private transient PrintWriter logWriter;
    private int loginTimeout;
    private String spyAttributes;

    public String getSpyAttributes() { return spyAttributes; }
    public void setSpyAttributes(String value) { spyAttributes = value; }

    private String accountingInfo;
    public String getAccountingInfo() { return accountingInfo; }
    public void setAccountingInfo(String value) { accountingInfo = value; }

    private String alternateServers;
    public String getAlternateServers() { return alternateServers; }
    public void setAlternateServers(String value) { alternateServers = value; }

    private String applicationName;
    public String getApplicationName() { return applicationName; }
    public void setApplicationName(String value) { applicationName = value; }

    private boolean batchPerformanceWorkaround;
    public boolean getBatchPerformanceWorkaround() { return batchPerformanceWorkaround; }
    public void setBatchPerformanceWorkaround(boolean value) { batchPerformanceWorkaround = value; }

    private boolean catalogIncludesSynonyms;
    public boolean getCatalogIncludesSynonyms() { return catalogIncludesSynonyms; }
    public void setCatalogIncludesSynonyms(boolean value) { catalogIncludesSynonyms = value; }

    private int catalogOptions;
    public int getCatalogOptions() { return catalogOptions; }
    public void setCatalogOptions(int value) { catalogOptions = value; }

    private String clientAcctInfo;
    public String getClientAcctInfo() { return clientAcctInfo; }
    public void setClientAcctInfo(String value) { clientAcctInfo = value; }

    private String clientAppName;
    public String getClientAppName() { return clientAppName; }
    public void setClientAppName(String value) { clientAppName = value; }

    private String clientHostName;
    public String getClientHostName() { return clientHostName; }
    public void setClientHostName(String value) { clientHostName = value; }

    private String clientProgramID;
    public String getClientProgramID() { return clientProgramID; }
    public void setClientProgramID(String value) { clientProgramID = value; }

    private String clientUser;
    public String getClientUser() { return clientUser; }
    public void setClientUser(String value) { clientUser = value; }

    private int connectionRetryCount;
    public int getConnectionRetryCount() { return connectionRetryCount; }
    public void setConnectionRetryCount(int value) { connectionRetryCount = value; }

    private int connectionRetryDelay;
    public int getConnectionRetryDelay() { return connectionRetryDelay; }
    public void setConnectionRetryDelay(int value) { connectionRetryDelay = value; }

    private int convertNull;
    public int getConvertNull() { return convertNull; }
    public void setConvertNull(int value) { convertNull = value; }

    private String dataSourceName;
    public String getDataSourceName() { return dataSourceName; }
    public void setDataSourceName(String value) { dataSourceName = value; }

    private String databaseName;
    public String getDatabaseName() { return databaseName; }
    public void setDatabaseName(String value) { databaseName = value; }

    private String description;
    public String getDescription() { return description; }
    public void setDescription(String value) { description = value; }

    private String extendedOptions;
    public String getExtendedOptions() { return extendedOptions; }
    public void setExtendedOptions(String value) { extendedOptions = value; }

    private String failoverGranularity;
    public String getFailoverGranularity() { return failoverGranularity; }
    public void setFailoverGranularity(String value) { failoverGranularity = value; }

    private String failoverMode;
    public String getFailoverMode() { return failoverMode; }
    public void setFailoverMode(String value) { failoverMode = value; }

    private boolean failoverPreconnect;
    public boolean getFailoverPreconnect() { return failoverPreconnect; }
    public void setFailoverPreconnect(boolean value) { failoverPreconnect = value; }

    private String importStatementPool;
    public String getImportStatementPool() { return importStatementPool; }
    public void setImportStatementPool(String value) { importStatementPool = value; }

    private int initialPoolSize;
    public int getInitialPoolSize() { return initialPoolSize; }
    public void setInitialPoolSize(int value) { initialPoolSize = value; }

    private String initializationString;
    public String getInitializationString() { return initializationString; }
    public void setInitializationString(String value) { initializationString = value; }

    private int insensitiveResultSetBufferSize;
    public int getInsensitiveResultSetBufferSize() { return insensitiveResultSetBufferSize; }
    public void setInsensitiveResultSetBufferSize(int value) { insensitiveResultSetBufferSize = value; }

    private int JDBCBehavior;
    public int getJDBCBehavior() { return JDBCBehavior; }
    public void setJDBCBehavior(int value) { JDBCBehavior = value; }

    private boolean javaDoubleToString;
    public boolean getJavaDoubleToString() { return javaDoubleToString; }
    public void setJavaDoubleToString(boolean value) { javaDoubleToString = value; }

    private boolean loadBalancing;
    public boolean getLoadBalancing() { return loadBalancing; }
    public void setLoadBalancing(boolean value) { loadBalancing = value; }

    private String loadLibraryPath;
    public String getLoadLibraryPath() { return loadLibraryPath; }
    public void setLoadLibraryPath(String value) { loadLibraryPath = value; }

    private int maxIdleTime;
    public int getMaxIdleTime() { return maxIdleTime; }
    public void setMaxIdleTime(int value) { maxIdleTime = value; }

    private int maxPoolSize;
    public int getMaxPoolSize() { return maxPoolSize; }
    public void setMaxPoolSize(int value) { maxPoolSize = value; }

    private int maxPooledStatements;
    public int getMaxPooledStatements() { return maxPooledStatements; }
    public void setMaxPooledStatements(int value) { maxPooledStatements = value; }

    private int maxStatements;
    public int getMaxStatements() { return maxStatements; }
    public void setMaxStatements(int value) { maxStatements = value; }

    private int minPoolSize;
    public int getMinPoolSize() { return minPoolSize; }
    public void setMinPoolSize(int value) { minPoolSize = value; }

    private String password;
    public String getPassword() { return password; }
    public void setPassword(String value) { password = value; }

    private int portNumber;
    public int getPortNumber() { return portNumber; }
    public void setPortNumber(int value) { portNumber = value; }

    private String programID;
    public String getProgramID() { return programID; }
    public void setProgramID(String value) { programID = value; }

    private int propertyCycle;
    public int getPropertyCycle() { return propertyCycle; }
    public void setPropertyCycle(int value) { propertyCycle = value; }

    private int queryTimeout;
    public int getQueryTimeout() { return queryTimeout; }
    public void setQueryTimeout(int value) { queryTimeout = value; }

    private int resultsetMetaDataOptions;
    public int getResultsetMetaDataOptions() { return resultsetMetaDataOptions; }
    public void setResultsetMetaDataOptions(int value) { resultsetMetaDataOptions = value; }

    private String roleName;
    public String getRoleName() { return roleName; }
    public void setRoleName(String value) { roleName = value; }

    private String serverName;
    public String getServerName() { return serverName; }
    public void setServerName(String value) { serverName = value; }

    private String user;
    public String getUser() { return user; }
    public void setUser(String value) { user = value; }

    private int workarounds;
    public int getWorkarounds() { return workarounds; }
    public void setWorkarounds(int value) { workarounds = value; }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        logWriter = out;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The data source does not log through java.util.logging");
    }

    /** The driver's name: the last part of the data source's package, e.g. db2. */
    private String driverName() {
        String pk = getClass().getName();
        pk = pk.substring(0, pk.lastIndexOf('.'));
        return pk.substring(pk.lastIndexOf('.') + 1);
    }

    /** The set properties of the subclass and this class (those with a getter and a setter), by bean name. */
    private Properties settings() {
        Properties p = new Properties();
        for (Method get : getClass().getMethods()) {
            String n = get.getName();
            if (!n.startsWith("get") || get.getParameterCount() != 0 || n.equals("getClass")
                    || n.equals("getLogWriter") || n.equals("getReference")) {
                continue;
            }
            try {
                getClass().getMethod("set" + n.substring(3), get.getReturnType());
                Object v = get.invoke(this);
                if (v != null && !(v instanceof Boolean && !((Boolean) v)) && !(v instanceof Integer && ((Integer) v) == 0)) {
                    String name = n.substring(3);
                    if (name.length() < 2 || !Character.isUpperCase(name.charAt(1))) {
                        name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
                    }
                    p.setProperty(name, String.valueOf(v));
                }
            } catch (ReflectiveOperationException e) {
                // not a bean property
            }
        }
        return p;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(getUser(), getPassword());
    }

    /** A connection from the driver, at jdbc:docushare:NAME://serverName:portNumber with the other settings as properties. */
    public Connection getConnection(String user, String password) throws SQLException {
        Properties p = settings();
        if (user != null) {
            p.setProperty("user", user);
        }
        if (password != null) {
            p.setProperty("password", password);
        }
        String url = "jdbc:docushare:" + driverName() + "://" + getServerName() + (getPortNumber() > 0 ? ":" + getPortNumber() : "");
        // The driver of the data source (OracleDataSource: jdbc.oracle.OracleDriver) registers itself when loaded.
        String vendor = getClass().getSimpleName().replace("DataSource", "");
        try {
            Class.forName("com.cymelia.docushare.jdbc." + driverName() + "." + vendor + "Driver");
        } catch (ClassNotFoundException e) {
            // no driver class of that name: DriverManager reports that no driver takes the URL
        }
        return DriverManager.getConnection(url, p);
    }

    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(getUser(), getPassword());
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        Connection c = getConnection(user, password);
        if (!(c instanceof BaseConnection)) {
            c.close();
            throw new SQLException("The connection is not one of the bundled driver's", "08001");
        }
        return BaseClassUtility.classCreator.createPooledConnection((BaseConnection) c);
    }

    /** A JNDI reference holding the set properties, resolved by the data source's factory class. */
    public Reference getReference() throws NamingException {
        Reference ref = new Reference(getClass().getName(), getClass().getName() + "Factory", null);
        Properties p = settings();
        for (String name : p.stringPropertyNames()) {
            ref.add(new StringRefAddr(name, p.getProperty(name)));
        }
        return ref;
    }

    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object o = BaseWrapperImpl.unwrap(iface, this);
        if (o == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        return iface.cast(o);
    }
}
