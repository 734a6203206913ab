package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.server.encodeUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * Represents the JDBC connection information.
 * 
 * Reads and writes this information from and to a file
 */

public class JDBCPropertyBean implements Serializable {

    static final long serialVersionUID = -8800357800318422150L;

    private Properties valueMap;

    public JDBCPropertyBean() {
        valueMap = new Properties();
    }

    // getters and setters
    public String getProviderName() {
        return valueMap.getProperty("providerName");
    }

    public void setProviderName(String providerNameString) {
        valueMap.setProperty("providerName", providerNameString);
    }

    public String getDriver() {
        return valueMap.getProperty("driver");
    }

    public void setDriver(String driverString) {
        valueMap.setProperty("driver", driverString);
    }

    public String getUser() {
        return valueMap.getProperty("user");
    }

    public void setUser(String userString) {
        valueMap.setProperty("user", userString);
    }

    public String getUrl() {
        return valueMap.getProperty("url");
    }

    public void setUrl(String urlString) {
        valueMap.setProperty("url", urlString);
    }

    public String getDataTablespace() {
        return valueMap.getProperty("dataTablespace");
    }

    public void setDataTablespace(String dataTablespaceString) {
        valueMap.setProperty("dataTablespace", dataTablespaceString);
    }

    public String getIndexTablespace() {
        return valueMap.getProperty("indexTablespace");
    }

    public void setIndexTablespace(String indexTablespaceString) {
        valueMap.setProperty("indexTablespace", indexTablespaceString);
    }

    public String getPassword() {
        // the password is stored encoded
        String rawValue = (String) valueMap.getProperty("password");
        try {
            encodeUtility encoder = new encodeUtility();
            return encoder.decodeThis(rawValue);
        } catch (DSException e) {
            // allows plain text passwords to work.
            return rawValue;
        }
    }

    public void setPassword(String passwordString) {

        try {
            encodeUtility encoder = new encodeUtility();
            valueMap.setProperty("password", encoder.encodeThis(passwordString));
        } catch (DSException e) {
            valueMap.setProperty("password", passwordString);
        }
    }

    public int getWaitMS() {
        if (valueMap.getProperty("waitMS") == null)
            return 120000;
        return Integer.parseInt(valueMap.getProperty("waitMS").trim());
    }

    public void setWaitMS(int waitMSint) {
        valueMap.setProperty("waitMS", Integer.toString(waitMSint));
    }

    public int getPoolSize() {
        return Integer.parseInt(valueMap.getProperty("poolSize").trim());
    }

    public void setPoolSize(int poolSizeint) {
        valueMap.setProperty("poolSize", Integer.toString(poolSizeint));
    }

    public int getSleepTime() {
        if (valueMap.getProperty("sleepTime") == null)
            return 500;
        return Integer.parseInt(valueMap.getProperty("sleepTime").trim());
    }

    public void setSleepTime(int sleepTimeint) {
        valueMap.setProperty("sleepTime", Integer.toString(sleepTimeint));
    }

    public String getLogLevel() {
        if (valueMap.getProperty("logLevel") == null)
            return "info";
        return valueMap.getProperty("logLevel");
    }

    public void setLogLevel(String logLevelString) {
        valueMap.setProperty("logLevel", logLevelString);
    }

    public int getLinkChunkSize() {
        if (valueMap.getProperty("linkChunkSize") == null)
            return 500;
        return Integer.parseInt(valueMap.getProperty("linkChunkSize").trim());
    }

    public void setLinkChunkSize(int chunkSize) {
        valueMap.setProperty("linkChunkSize", Integer.toString(chunkSize));
    }

    public int getBulkLoadChunkSize() {
        if (valueMap.getProperty("bulkLoadChunkSize") == null)
            return 200;
        return Integer.parseInt(valueMap.getProperty("bulkLoadChunkSize").trim());
    }

    public void setBulkLoadChunkSize(int chunkSize) {
        valueMap.setProperty("bulkLoadChunkSize", Integer.toString(chunkSize));
    }

    public int getSearchResultChunkSize() {
        if (valueMap.getProperty("searchResultChunkSize") == null)
            return 100;
        return Integer.parseInt(valueMap.getProperty("searchResultChunkSize").trim());
    }

    public void setSearchResultChunkSize(int chunkSize) {
        valueMap.setProperty("searchResultChunkSize", Integer.toString(chunkSize));
    }

    public int getInstancesChunkSize() {
        if (valueMap.getProperty("instancesChunkSize") == null)
            return 5000;
        return Integer.parseInt(valueMap.getProperty("instancesChunkSize").trim());
    }

    public void setInstancesChunkSize(int instancesChunkSize) {
        valueMap.setProperty("instancesChunkSize", Integer.toString(instancesChunkSize));
    }

    public int getTermsChunkSize() {
        if (valueMap.getProperty("termsChunkSize") == null)
            return 100;
        return Integer.parseInt(valueMap.getProperty("termsChunkSize").trim());
    }

    public void setTermsChunkSize(int termsChunkSize) {
        valueMap.setProperty("termsChunkSize", Integer.toString(termsChunkSize));
    }

    public int getACLChunkSize() {
        if (valueMap.getProperty("aclChunkSize") == null)
            return 5000;
        return Integer.parseInt(valueMap.getProperty("aclChunkSize").trim());
    }

    public void setACLChunkSize(int aclChunkSize) {
        valueMap.setProperty("aclChunkSize", Integer.toString(aclChunkSize));
    }

    public int getBatchSize() {
        if (valueMap.getProperty("batchSize") == null)
            return 500;
        return Integer.parseInt(valueMap.getProperty("batchSize").trim());
    }

    public void setBatchSize(int batchSize) {
        valueMap.setProperty("batchSize", Integer.toString(batchSize));
    }

    public boolean getConnectionPingTrace() {
        if (valueMap.getProperty("connectionPingTrace") == null)
            return false;
        return new Boolean(valueMap.getProperty("connectionPingTrace")).booleanValue();
    }

    public void setConnectionPingTrace(boolean connectionPingTraceBool) {
        valueMap.setProperty("connectionPingTrace", new Boolean(connectionPingTraceBool).toString());
    }

    public boolean getConnectionPingDisable() {
        if (valueMap.getProperty("connectionPingDisable") == null)
            return true;
        return new Boolean(valueMap.getProperty("connectionPingDisable")).booleanValue();
    }

    public void setConnectionPingDisable(boolean connectionPingDisableBool) {
        valueMap.setProperty("connectionPingDisable", new Boolean(connectionPingDisableBool).toString());
    }

    public boolean getSQLServerPingEnable() {
        if (valueMap.getProperty("SQLServerPingEnable") == null)
            return false;
        return new Boolean(valueMap.getProperty("SQLServerPingEnable")).booleanValue();
    }

    public void setSQLServerPingEnable(boolean SQLServerPingEnable) {
        valueMap.setProperty("SQLServerPingEnable", new Boolean(SQLServerPingEnable).toString());
    }

    public boolean getUseNonNormalizedFields() {
        if (valueMap.getProperty("useNonNormalizedFields") == null)
            return true;
        return new Boolean(valueMap.getProperty("useNonNormalizedFields")).booleanValue();
    }

    public void setUseNonNormalizedFields(boolean useNonNormalizedFields) {
        valueMap.setProperty("useNonNormalizedFields", new Boolean(useNonNormalizedFields).toString());
    }

    /**
     * this property tells the db layer when to abandon using handle IN lists. Defaults to 15.
     * 
     */
    public int getHandleListThreshold() {
        if (valueMap.getProperty("handleListThreshold") == null)
            return 15;
        return Integer.parseInt(valueMap.getProperty("handleListThreshold").trim());
    }

    public void setHandleListThreshold(int handleListThreshold) {
        valueMap.setProperty("handleListThreshold", Integer.toString(handleListThreshold));
    }

    /**
     * By default, the pool for the connection managers will be managed. This property turns that management on or
     * off.
     * 
     */
    public boolean getEnablePoolManagement() {
        if (valueMap.getProperty("enablePoolManagement") == null)
            return true;
        return new Boolean(valueMap.getProperty("enablePoolManagement")).booleanValue();
    }

    public void setEnablePoolManagement(boolean enablePoolManagement) {
        valueMap.setProperty("enablePoolManagement", new Boolean(enablePoolManagement).toString());
    }

    /**
     * this property sets the lower bounds on the connection pool size.
     * 
     */
    public int getMinPoolSize() {
        if (valueMap.getProperty("minPoolSize") == null)
            return 3;
        return Integer.parseInt(valueMap.getProperty("minPoolSize").trim());
    }

    public void setMinPoolSize(int minPoolSize) {
        valueMap.setProperty("minPoolSize", Integer.toString(minPoolSize));
    }

    /**
     * How often the connection pool checks its size.
     * 
     */
    public int getPoolCheckFrequency() {
        if (valueMap.getProperty("poolCheckFrequency") == null)
            return 300;
        return Integer.parseInt(valueMap.getProperty("poolCheckFrequency").trim());
    }

    public void setPoolCheckFrequency(int poolCheckFrequency) {
        valueMap.setProperty("poolCheckFrequency", Integer.toString(poolCheckFrequency));
    }

    /**
     * If a pooled connection has not been used in this number of seconds, it is closed.
     * 
     */
    public int getDeactivateInactiveAfter() {
        if (valueMap.getProperty("deactivateInactiveAfter") == null)
            return 900;
        return Integer.parseInt(valueMap.getProperty("deactivateInactiveAfter").trim());
    }

    public void setDeactivateInactiveAfter(int deactivateInactiveAfter) {
        valueMap.setProperty("deactivateInactiveAfter", Integer.toString(deactivateInactiveAfter));
    }

    /**
     * This property allows sys-admin to set database-specific optimization hints.
     * 
     */
    public String getSqlHints() {
        if (valueMap.getProperty("sqlHints") == null)
            return "";
        return valueMap.getProperty("sqlHints");
    }

    public void setSqlHints(String sqlHints) {
        valueMap.setProperty("sqlHints", sqlHints);
    }

    public String sqlHint(String key) {
        String sqlHintValue = getSqlHints();
        int index = sqlHintValue.indexOf(key);
        if (index == -1)
            return "";
        int startPos = index + key.length();
        int endPos = sqlHintValue.indexOf("*/", startPos);
        if (startPos <= sqlHintValue.length() && endPos != -1)
            return sqlHintValue.substring(startPos, endPos + 2);
        return "";
    }

    public String getDatabase() {
        return valueMap.getProperty("database");
    }

    public void setDatabase(String database) {
        valueMap.setProperty("database", database);
    }

    /**
     * FOR DEBUGGING POSTGRESQL ONLY.
     * 
     * Controls the use of the normal Handle ID system when using postgresql. Defaults to false.
     * 
     */
    public boolean postgresUseHandleID() {
        if (valueMap.getProperty("postgresUseHandleID") == null)
            return false;
        return new Boolean(valueMap.getProperty("postgresUseHandleID")).booleanValue();
    }

    /**
     * Writes out the properties to a file
     */
    public void store(String fileName) throws java.io.IOException, FileNotFoundException {
        try (FileOutputStream os = new FileOutputStream(new java.io.File(fileName))) {
            valueMap.store(os, "JDBC Properties - DO NOT EDIT");
        }
    }

    /**
     * Reads in properties from a file.
     */
    public void load(String fileName) throws java.io.IOException, FileNotFoundException {
        try (FileInputStream is = new FileInputStream(new java.io.File(fileName))) {
            valueMap.load(is);
        }
    }

    /**
     * Here for testing the object creation.
     */

    public static void main(String[] args) {

        JDBCPropertyBean b = new JDBCPropertyBean();
        try {
            b.load("C:\\temp\\Oracle.properties");
            System.out.println("Here's the provider name: " + b.getProviderName());

            b.setProviderName("Bozo");

            System.out.println("Here's waitMS: " + b.getWaitMS());

            b.setWaitMS(123);
            System.out.println("Here's NEW waitMS: " + b.getWaitMS());

            b.setPoolSize(321);
            b.setSleepTime(555);

            b.store("C:\\temp\\junk.properties");

        } catch (java.io.FileNotFoundException e) {
            System.out.println("Couldn't find file");
        } catch (java.io.IOException e) {
            System.out.println("Got an IOException");
        }
    }

}
