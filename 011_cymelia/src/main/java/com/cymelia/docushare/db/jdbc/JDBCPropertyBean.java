package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Stores JDBC properties
 *  
 */
public class JDBCPropertyBean implements Serializable {
    static final long serialVersionUID = -8800357800318422150L;

    private Properties valueMap = new Properties();

    private Map<String, String> tableSuffixes = new HashMap<>();

    private Map<String, String> alterConstraintAdds = new HashMap<>();

    private Map<String, String> alterConstraintDrops = new HashMap<>();

    private Map<String, List> tableIndexes = new HashMap<>();

    private Map<String, String> indexCreates = new HashMap<>();

    private Map<String, String> indexDrops = new HashMap<>();

    private Map<String, String> indexSuffixes = new HashMap<>();

    private Map<String, String> conditionalIndexCreates = new HashMap<>();

    private Map<String, String> conditionalIndexDrops = new HashMap<>();

    private Map<String, List> conditionalTableIndexes = new HashMap<>();

    private Map<String, List> dralaTableIndexes = new HashMap<>();

    private Map<String, String> dralaIxCreates = new HashMap<>();

    private Map<String, String> dralaIxDrops = new HashMap<>();

    private Set<String> startupDatabaseCommands = new HashSet<>();

    private String xmlversion = null;

    /** the name of this file, set during <code>load()</code> */
    private String fileName = null;

    // constructor
    public JDBCPropertyBean() {
    }

    public Properties getValueMap() {
        return valueMap;
    }

    public void setValueMap(Properties valueMapIn) {
        valueMap = valueMapIn;
    }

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
        if (valueMap.getProperty("dataTablespace") == null)
            return "";
        else
            return valueMap.getProperty("dataTablespace");
    }

    public void setDataTablespace(String dataTablespaceString) {
        valueMap.setProperty("dataTablespace", dataTablespaceString);
    }

    public String getLargeTablespace() {
        if (valueMap.getProperty("largeTablespace") == null)
            return "";
        else
            return valueMap.getProperty("largeTablespace");
    }

    public void setLargeTablespace(String largeTablespaceString) {
        valueMap.setProperty("largeTablespace", largeTablespaceString);
    }

    public String getIndexTablespace() {
        if (valueMap.getProperty("indexTablespace") == null)
            return "";
        else
            return valueMap.getProperty("indexTablespace");
    }

    public void setIndexTablespace(String indexTablespaceString) {
        valueMap.setProperty("indexTablespace", indexTablespaceString);
    }

    public String getTempTablespace() {
        if (valueMap.getProperty("tempTablespace") == null)
            return "";
        else
            return valueMap.getProperty("tempTablespace");
    }

    public void setTempTablespace(String tempTablespaceString) {
        valueMap.setProperty("tempTablespace", tempTablespaceString);
    }

    public String getStorageEngine() {
        if (valueMap.getProperty("storageEngine") == null)
            return "InnoDB";
        else
            return valueMap.getProperty("storageEngine");
    }

    public void setStorageEngine(String storageEngineString) {
        valueMap.setProperty("storageEngine", storageEngineString);
    }

    public String getPassword() {
        String rawValue = valueMap.getProperty("password");
        try {
            encodeUtility encoder = new encodeUtility();
            return encoder.decodeThis(rawValue);
        } catch (DSException e) {
            // No decoding possible; return the stored value as is
            return rawValue;
        }
    }

    public void setPassword(String passwordString) {
        try {
            encodeUtility encoder = new encodeUtility();
            valueMap.setProperty("password", encoder.encodeThis(passwordString));
        } catch (DSException e) {
            // There was no available encoder
            // so just store the password plaintext.
            valueMap.setProperty("password", passwordString);
        }
    }

    public int getWaitMS() {
        if (valueMap.getProperty("waitMS") == null)
            return 120000; // default wait milliseconds
        else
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
            return 500; // default sleep time of 500 ms
        else
            return Integer.parseInt(valueMap.getProperty("sleepTime").trim());
    }

    public void setSleepTime(int sleepTimeint) {
        valueMap.setProperty("sleepTime", Integer.toString(sleepTimeint));
    }

    public String getLogLevel() {
        if (valueMap.getProperty("logLevel") == null)
            return "info"; // default jdbc logging level
        else
            return valueMap.getProperty("logLevel");
    }

    public void setLogLevel(String logLevelString) {
        valueMap.setProperty("logLevel", logLevelString);
    }

    // **************************************
    // Efficiency parameters

    /**
     * @return int value of the link chunk size, 500 if not configured.
     */
    public int getLinkChunkSize() {
        if (valueMap.getProperty("linkChunkSize") == null)
            return 500; // default
        else
            return Integer.parseInt(valueMap.getProperty("linkChunkSize").trim());
    }

    public void setLinkChunkSize(int chunkSize) {
        valueMap.setProperty("linkChunkSize", Integer.toString(chunkSize));
    }

    public int getLinkChunkSizeDefault(int iType) {
        if (iType == 1)
            return 500;
        else if (iType == 2)
            return 500;
        else if (iType == 3)
            return 500;
        else
            return 100;
    }

    /**
     * @return The bulk load chunk size value
     */
    public int getBulkLoadChunkSize() {
        if (valueMap.getProperty("bulkLoadChunkSize") == null)
            return 200; // default
        else
            return Integer.parseInt(valueMap.getProperty("bulkLoadChunkSize").trim());
    }

    public void setBulkLoadChunkSize(int chunkSize) {
        valueMap.setProperty("bulkLoadChunkSize", Integer.toString(chunkSize));
    }

    /**
     * @return The search result chunk size value
     */
    public int getSearchResultChunkSize() {
        if (valueMap.getProperty("searchResultChunkSize") == null)
            return 100; // default
        else
            return Integer.parseInt(valueMap.getProperty("searchResultChunkSize").trim());
    }

    public void setSearchResultChunkSize(int chunkSize) {
        valueMap.setProperty("searchResultChunkSize", Integer.toString(chunkSize));
    }

    public int getSearchResultChunkSizeDefault(int iType) {
        if (iType == 1)
            return 25;
        else if (iType == 2)
            return 25;
        else if (iType == 3)
            return 500;
        else
            return 100;
    }

    /**
     * @return The size of each group to be used when adding handles to instance
     *         collections.
     */
    public int getInstancesChunkSize() {
        if (valueMap.getProperty("instancesChunkSize") == null)
            return 5000; // default
        else
            return Integer.parseInt(valueMap.getProperty("instancesChunkSize").trim());
    }

    public void setInstancesChunkSize(int instancesChunkSize) {
        valueMap.setProperty("instancesChunkSize", Integer.toString(instancesChunkSize));
    }

    /**
     * @return The size of each group to be used when adding handles to terms
     *         collections.
     */
    public int getTermsChunkSize() {
        if (valueMap.getProperty("termsChunkSize") == null)
            return 100; // default
        else
            return Integer.parseInt(valueMap.getProperty("termsChunkSize").trim());
    }

    public void setTermsChunkSize(int termsChunkSize) {
        valueMap.setProperty("termsChunkSize", Integer.toString(termsChunkSize));
    }

    /**
     * @return The size of each group to be used when adding handles to acl
     *         collections.
     */
    public int getACLChunkSize() {
        if (valueMap.getProperty("aclChunkSize") == null)
            return 5000; // default
        else
            return Integer.parseInt(valueMap.getProperty("aclChunkSize").trim());
    }

    public void setACLChunkSize(int aclChunkSize) {
        valueMap.setProperty("aclChunkSize", Integer.toString(aclChunkSize));
    }

    public int getModifyACLForJobRetrieveChunkSize() {
        if (valueMap.getProperty("modifyACLForJobRetrieveChunkSize") == null)
            return 1000; // default
        else
            return Integer.parseInt(valueMap.getProperty("modifyACLForJobRetrieveChunkSize").trim());
    }

    public void setModifyACLForJobRetrieveChunkSize(int modifyACLForJobRetrieveChunkSize) {
        valueMap.setProperty("modifyACLForJobRetrieveChunkSize",
                Integer.toString(modifyACLForJobRetrieveChunkSize));
    }

    public int getModifyACLForJobTransactionChunkSize() {
        if (valueMap.getProperty("modifyACLForJobTransactionChunkSize") == null)
            return 1000; // default
        else
            return Integer.parseInt(valueMap.getProperty("modifyACLForJobTransactionChunkSize").trim());
    }

    public void setModifyACLForJobTransactionChunkSize(int modifyACLForJobTransactionChunkSize) {
        valueMap.setProperty("modifyACLForJobTransactionChunkSize",
                Integer.toString(modifyACLForJobTransactionChunkSize));
    }

    public int getReplaceOwnerTransactionChunkSize() {
        if (valueMap.getProperty("replaceOwnerTransactionChunkSize") == null)
            return 1000; // default
        else
            return Integer.parseInt(valueMap.getProperty("replaceOwnerTransactionChunkSize").trim());
    }

    public void setReplaceOwnerTransactionChunkSize(int replaceOwnerTransactionChunkSize) {
        valueMap.setProperty("replaceOwnerTransactionChunkSize", Integer
                .toString(replaceOwnerTransactionChunkSize));
    }

    public int getReplaceOwnerRetrieveChunkSize() {
        if (valueMap.getProperty("replaceOwnerRetrieveChunkSize") == null)
            return 1000; // default
        else
            return Integer.parseInt(valueMap.getProperty("replaceOwnerRetrieveChunkSize").trim());
    }

    public void setReplaceOwnerRetrieveChunkSize(int replaceOwnerRetrieveChunkSize) {
        valueMap.setProperty("replaceOwnerRetrieveChunkSize", Integer
                .toString(replaceOwnerRetrieveChunkSize));
    }

    public int getDeleteObjectsTransactionChunkSize() {
        if (valueMap.getProperty("deleteObjectsTransactionChunkSize") == null)
            return 1000; // default
        else
            return Integer.parseInt(valueMap.getProperty("deleteObjectsTransactionChunkSize").trim());
    }

    public void setDeleteObjectsTransactionChunkSize(int deleteObjectsTransactionChunkSize) {
        valueMap.setProperty("deleteObjectsTransactionChunkSize", Integer
                .toString(deleteObjectsTransactionChunkSize));
    }

    public int getDeleteObjectsRetrieveChunkSize() {
        if (valueMap.getProperty("deleteObjectsRetrieveChunkSize") == null)
            return 1000; // default
        else
            return Integer.parseInt(valueMap.getProperty("deleteObjectsRetrieveChunkSize").trim());
    }

    public void setDeleteObjectsRetrieveChunkSize(int deleteObjectsRetrieveChunkSize) {
        valueMap.setProperty("deleteObjectsRetrieveChunkSize", Integer
                .toString(deleteObjectsRetrieveChunkSize));
    }

    public int getTreeCachedTransactionChunkSize() {
        if (valueMap.getProperty("treeCachedTransactionChunkSize") == null)
            return 1000; // default
        else
            return Integer.parseInt(valueMap.getProperty("treeCachedTransactionChunkSize").trim());
    }

    public void setTreeCachedTransactionChunkSize(int treeCachedTransactionChunkSize) {
        valueMap.setProperty("treeCachedTransactionChunkSize", Integer
                .toString(treeCachedTransactionChunkSize));
    }

    public int getTreeCachedRetrieveChunkSize() {
        if (valueMap.getProperty("treeCachedRetrieveChunkSize") == null)
            return 1000; // default
        else
            return Integer.parseInt(valueMap.getProperty("treeCachedRetrieveChunkSize").trim());
    }

    public void setTreeCachedRetrieveChunkSize(int treeCachedRetrieveChunkSize) {
        valueMap.setProperty("treeCachedRetrieveChunkSize", Integer
                .toString(treeCachedRetrieveChunkSize));
    }

    /**
     * @return The size of each group to be used in getPrincipalsWithPermission
     */
    public int getPrincipalsWithPermissionChunkSize() {
        if (valueMap.getProperty("getPrincipalsWithPermissionChunkSize") == null) {
            return 20; // default group size of 20 principals if no
            // property is set in the configuration.
        } else
            return Integer.parseInt(valueMap.getProperty("getPrincipalsWithPermissionChunkSize")
                    .trim());
    }

    public void setPrincipalsWithPermissionChunkSize(int getPrincipalsWithPermissionChunkSize) {
        valueMap.setProperty("getPrincipalsWithPermissionChunkSize", Integer
                .toString(getPrincipalsWithPermissionChunkSize));
    }

    /**
     * @return The batch size value
     */
    public int getBatchSize() {
        if (valueMap.getProperty("batchSize") == null)
            return 500; // default
        else
            return Integer.parseInt(valueMap.getProperty("batchSize").trim());
    }

    public void setBatchSize(int batchSize) {
        valueMap.setProperty("batchSize", Integer.toString(batchSize));
    }

    public int getDeleteUserTransactionBatchSize() {
        if (valueMap.getProperty("deleteUserTransactionBatchSize") == null)
            return 200; // default
        else
            return Integer.parseInt(valueMap.getProperty("deleteUserTransactionBatchSize").trim());
    }

    public void setDeleteUserTransactionBatchSize(int deleteUserTransactionBatchSize) {
        valueMap.setProperty("deleteUserTransactionBatchSize", Integer
                .toString(deleteUserTransactionBatchSize));
    }

    /**
     * @return boolean true if wanting traces on Connection pings.
     */
    public boolean getConnectionPingTrace() {
        if (valueMap.getProperty("connectionPingTrace") == null)
            return false;
        else
            return (new Boolean(valueMap.getProperty("connectionPingTrace"))).booleanValue();
    }

    public void setConnectionPingTrace(boolean connectionPingTraceBool) {
        valueMap.setProperty("connectionPingTrace", new Boolean(connectionPingTraceBool).toString());
    }

    /**
     * @return boolean true if wanting to disable Connection pings. Default is
     *         true.
     */
    public boolean getConnectionPingDisable() {
        if (valueMap.getProperty("connectionPingDisable") == null)
            return true;
        else
            return (new Boolean(valueMap.getProperty("connectionPingDisable")))
                    .booleanValue();
    }

    public void setConnectionPingDisable(boolean connectionPingDisableBool) {
        valueMap.setProperty("connectionPingDisable", new Boolean(connectionPingDisableBool)
                .toString());
    }

    /**
     * @return boolean true if SQL Server pings are enabled.
     */
    public boolean getSQLServerPingEnable() {
        if (valueMap.getProperty("SQLServerPingEnable") == null)
            return false;
        else
            return (new Boolean(valueMap.getProperty("SQLServerPingEnable"))).booleanValue();
    }

    public void setSQLServerPingEnable(boolean SQLServerPingEnable) {
        valueMap.setProperty("SQLServerPingEnable", new Boolean(SQLServerPingEnable).toString());
    }

    /**
     * @return Whether or not use of non-normalized fields is enabled. Default
     *         is true
     */
    public boolean getUseNonNormalizedFields() {
        if (valueMap.getProperty("useNonNormalizedFields") == null)
            return true;
        else
            return (new Boolean(valueMap.getProperty("useNonNormalizedFields"))).booleanValue();
    }

    /**
     * @param useNonNormalizedFields
     *            boolean true if ok to use non-normalized fields
     */
    public void setUseNonNormalizedFields(boolean useNonNormalizedFields) {
        valueMap.setProperty("useNonNormalizedFields", new Boolean(useNonNormalizedFields)
                .toString());
    }

    /**
     * @return the handle list threshold, 15 if not configured.
     */
    public int getHandleListThreshold() {
        if (valueMap.getProperty("handleListThreshold") == null)
            return 15; // default
        else
            return Integer.parseInt(valueMap.getProperty("handleListThreshold").trim());
    }

    /**
     * Set the handleListThreshold property
     * 
     * @param handleListThreshold
     */
    public void setHandleListThreshold(int handleListThreshold) {
        valueMap.setProperty("handleListThreshold", Integer.toString(handleListThreshold));
    }

    /*
     * Connection pool management parameters
     */

    /**
     * @return boolean indicating if connection pool management should be
     *         enabled.
     */
    public boolean getEnablePoolManagement() {
        if (valueMap.getProperty("enablePoolManagement") == null)
            return true;
        else
            return (new Boolean(valueMap.getProperty("enablePoolManagement")))
                    .booleanValue();
    }

    /**
     * @param enablePoolManagement
     *            boolean indicates if connection pool management should be
     *            enabled
     */
    public void setEnablePoolManagement(boolean enablePoolManagement) {
        valueMap.setProperty("enablePoolManagement", new Boolean(enablePoolManagement).toString());
    }

    /**
     * @return int minimum size to which the pool can be adjusted down.
     */
    public int getMinPoolSize() {
        if (valueMap.getProperty("minPoolSize") == null)
            return 3; // default
        else
            return Integer.parseInt(valueMap.getProperty("minPoolSize").trim());
    }

    /**
     * @param minPoolSize
     *            int specifying minimum size to which the pool can be adjusted
     *            down.
     */
    public void setMinPoolSize(int minPoolSize) {
        valueMap.setProperty("minPoolSize", Integer.toString(minPoolSize));
    }

    /**
     * @return frequency in seconds at which pool management thread tracks usage.
     */
    public int getPoolCheckFrequency() {
        if (valueMap.getProperty("poolCheckFrequency") == null)
            return 300; // default
        else
            return Integer.parseInt(valueMap.getProperty("poolCheckFrequency").trim());
    }

    /**
     * @param poolCheckFrequency
     *            int frequency in seconds at which pool management thread
     *            tracks usage.
     */
    public void setPoolCheckFrequency(int poolCheckFrequency) {
        valueMap.setProperty("poolCheckFrequency", Integer.toString(poolCheckFrequency));
    }

    /**
     * @return int number of seconds after which to deactivate a connection
     *         that has been inactive.
     */
    public int getDeactivateInactiveAfter() {
        if (valueMap.getProperty("deactivateInactiveAfter") == null)
            return 900; // default
        else
            return Integer.parseInt(valueMap.getProperty("deactivateInactiveAfter").trim());
    }

    /**
     * @param deactivateInactiveAfter
     *            int number of seconds after which to deactivate a connection
     *            that has been inactive.
     */
    public void setDeactivateInactiveAfter(int deactivateInactiveAfter) {
        valueMap.setProperty("deactivateInactiveAfter", Integer.toString(deactivateInactiveAfter));
    }

    /**
     * @return int size of each step of an ACL job
     */
    public int getAclJobStepSize() {
        if (valueMap.getProperty("aclJobStepSize") == null)
            return 500; // default
        else {
            return Integer.parseInt(valueMap.getProperty("aclJobStepSize").trim());
        }
    }

    /**
     * @param aclJobStepSize
     *            int size of each step of an ACL job
     */
    public void setAclJobStepSize(int aclJobStepSize) {
        valueMap.setProperty("aclJobStepSize", Integer.toString(aclJobStepSize));
    }

    /**
     * @return int size of each step of a delete job
     */
    public int getDeleteJobStepSize() {
        if (valueMap.getProperty("deleteJobStepSize") == null)
            return 1; // default
        else {
            return Integer.parseInt(valueMap.getProperty("deleteJobStepSize").trim());
        }
    }

    /**
     * @param deleteJobStepSize
     *            int size of each step of a delete job
     */
    public void setDeleteJobStepSize(int deleteJobStepSize) {
        valueMap.setProperty("deleteJobStepSize", Integer.toString(deleteJobStepSize));
    }

    /**
     * @return The user and group access tracking limit.
     */
    public int getConfiguredAccessTrackingLimit() {
        if (valueMap.getProperty("configuredAccessTrackingLimit") == null)
            return 10000; // default
        else {
            return Integer.parseInt(valueMap.getProperty("configuredAccessTrackingLimit").trim());
        }
    }

    /**
     * @param configuredAccessTrackingLimit
     *            int access tracking limit.
     */
    public void setConfiguredAccessTrackingLimit(int configuredAccessTrackingLimit) {
        valueMap.setProperty("configuredAccessTrackingLimit", Integer
                .toString(configuredAccessTrackingLimit));
    }

    /**
     * @return The user and group common acl limit, 250000 if not configured.
     */
    public int getChangeUserCommonAclLimit() {
        if (valueMap.getProperty("changeUserCommonAclLimit") == null)
            return 250000; // default
        else {
            return Integer.parseInt(valueMap.getProperty("changeUserCommonAclLimit").trim());
        }
    }

    /**
     * @param changeUserCommonAclLimit
     *            int common acl limit.
     */
    public void setChangeUserCommonAclLimit(int changeUserCommonAclLimit) {
        valueMap
                .setProperty("changeUserCommonAclLimit", Integer.toString(changeUserCommonAclLimit));
    }

    /**
     * @return The SQL Hints to apply to searches
     */
    public String getSqlHints() {
        if (valueMap.getProperty("sqlHints") == null)
            return ""; // default
        else
            return valueMap.getProperty("sqlHints");
    }

    public void setSqlHints(String sqlHints) {
        valueMap.setProperty("sqlHints", sqlHints);
    }

    /**
     * @return Any SQL Hint following the supplied string, up to and including
     *         the closing comment marker
     */
    public String sqlHint(String key) {
        if (this.getProviderName().equals("DB2"))
            return "";
        String sqlHintValue = this.getSqlHints();
        int index = sqlHintValue.indexOf(key);
        if (index == -1) {
            return "";
        }
        int startPos = index + key.length();
        int endPos = sqlHintValue.indexOf("*/", startPos);
        if ((startPos > sqlHintValue.length()) || (endPos == -1)) {
            return "";
        }
        return sqlHintValue.substring(startPos, endPos + 2);
    }

    /**
     * @return The database property.
     */
    public String getDatabase() {
        return valueMap.getProperty("database");
    }

    /**
     * @param database
     *            String database property.
     */
    public void setDatabase(String database) {
        valueMap.setProperty("database", database);
    }

    /**
     * @return int kind of metadata storage can be used.
     */
    public int getPropStorageType() {
        if (valueMap.getProperty("propStorageType") == null)
            return 1; // default
        else
            return Integer.parseInt(valueMap.getProperty("propStorageType").trim());
    }

    public void setPropStorageType(int propStorageType) {
        valueMap.setProperty("propStorageType", Integer.toString(propStorageType));
    }

    /**
     * @return boolean indicating if membership threshold should be enabled.
     */
    public boolean getEnableMembershipThreshold() {
        if (valueMap.getProperty("enableMembershipThreshold") == null)
            return false;
        else
            return (new Boolean(valueMap.getProperty("enableMembershipThreshold")))
                    .booleanValue();
    }

    /**
     * @param enableMembershipThreshold
     *            boolean indicates if membership threshold should be enabled
     */
    public void setEnableMembershipThreshold(boolean enableMembershipThreshold) {
        valueMap.setProperty("enableMembershipThreshold", new Boolean(enableMembershipThreshold)
                .toString());
    }

    /**
     * @return int specifying the membership threshold, 100 if not configured.
     */
    public int getMembershipThreshold() {
        if (valueMap.getProperty("membershipThreshold") == null)
            return 100; // default
        else
            return Integer.parseInt(valueMap.getProperty("membershipThreshold").trim());
    }

    /**
     * @param membershipThreshold
     *            int membership threshold
     */
    public void setMembershipThreshold(int membershipThreshold) {
        valueMap.setProperty("membershipThreshold", Integer.toString(membershipThreshold));
    }

    /**
     * @return boolean true if handleID should be used for keying data in the
     *         PostgreSQL definition. Default is true.
     */
    public boolean postgresUseHandleID() {
        if (valueMap.getProperty("postgresUseHandleID") == null)
            return true;
        else
            return (new Boolean(valueMap.getProperty("postgresUseHandleID"))).booleanValue();
    }

    /**
     * @param pgUseHandleID
     *            boolean true if handleID should be used for keying data in the
     *            PostgreSQL definition.
     */
    public void setPostgresUseHandleID(boolean pgUseHandleID) {
        valueMap.setProperty("postgresUseHandleID", new Boolean(pgUseHandleID).toString());
    }

    /**
     * @return boolean true if you want to skip top trash discovery. Default is
     *         false.
     */
    public boolean skipTopTrashDiscovery() {
        if (valueMap.getProperty("skipTopTrashDiscovery") == null)
            return false;
        else
            return (new Boolean(valueMap.getProperty("skipTopTrashDiscovery"))).booleanValue();
    }

    /**
     * @return boolean true if XDB rowid is enabled
     */

    public boolean enableXDBRowid() {
        if (valueMap.getProperty("enableXDBRowid") == null)
            return false;
        else
            return (new Boolean(valueMap.getProperty("enableXDBRowid"))).booleanValue();
    }

    /**
     * @return the version of the XML file, or an empty string if not set
     */
    public String getXMLVersion() {
        if (xmlversion == null)
            return "";
        else
            return xmlversion;
    }

    /**
     * @param xmlversionString
     *            the version of the XML file
     */
    public void setXMLVersion(String xmlversionString) {
        xmlversion = xmlversionString;
    }

    /**
     * @return the list of SITEPREF entries
     */
    public String[] getStartupDatabaseCommands() {
        return startupDatabaseCommands.toArray(new String[startupDatabaseCommands
                .size()]);
    }

    /**
     * @param databaseCommand
     *            command to add to the list
     */
    public void addStartupDatabaseCommand(String databaseCommand) {
        startupDatabaseCommands.add(databaseCommand);
    }

    // **************************************
    // Storage suffix methods
    /**
     * @param tablename
     *            the name of the table we want the partition suffix for
     * @return the partition suffix, or an empty string
     */
    public String getPartitionSuffix(String tablename) {
        String suffix = tableSuffixes.get(tablename.toLowerCase());
        if (suffix == null)
            return "";
        else
            return suffix;
    }

    /**
     * @param tablename
     *            the name of the table we want the create suffix for
     * @return the create suffix; if none is set, the tablespace clauses for
     *         Oracle and DB2
     */
    public String getCreateTableSuffix(String tablename) {
        String suffix = tableSuffixes.get(tablename.toLowerCase());
        if (suffix == null) {
            suffix = "";
        }
        if (suffix.length() == 0) {
            if (getProviderName().equalsIgnoreCase("Oracle")) {
                if (getDataTablespace() != null && getDataTablespace().length() > 0) {
                    suffix = " TABLESPACE " + getDataTablespace();
                }
            } else if (getProviderName().equalsIgnoreCase("DB2")) {
                if (getDataTablespace() != null && getDataTablespace().length() > 0) {
                    suffix = " IN " + getDataTablespace();
                }
                if (getIndexTablespace() != null && getIndexTablespace().length() > 0) {
                    suffix = suffix + " INDEX IN " + getIndexTablespace();
                }
                if (getLargeTablespace() != null && getLargeTablespace().length() > 0) {
                    suffix = suffix + " LONG IN " + getLargeTablespace();
                }
            }
        }
        return suffix;
    }

    /**
     * @param tablename
     *            the name of the table to create a partition suffix for
     * @param suffix
     *            the suffix to use
     */
    public void setPartitionSuffix(String tablename, String suffix) {
        tableSuffixes.put(tablename.toLowerCase(), suffix);
    }

    /**
     * @param tablename
     *            the name of the table we want the add constraint for
     * @return the add constraint text, or null if none
     */
    public String getAlterAddConstraint(String tablename) {
        String constraint = alterConstraintAdds.get(tablename.toLowerCase());
        if (constraint == null || constraint.length() <= 0) {
            return null;
        }
        return constraint;
    }

    /**
     * @param tablename
     *            the name of the table to set the add constraint for
     * @param suffix
     *            the constraint text to use
     */
    public void setAlterAddConstraint(String tablename, String suffix) {
        alterConstraintAdds.put(tablename.toLowerCase(), suffix);
    }

    /**
     * @param tablename
     *            the name of the table we want the drop constraint for
     * @return the drop constraint text, or null if none
     */
    public String getAlterDropConstraint(String tablename) {
        String constraint = alterConstraintDrops.get(tablename.toLowerCase());
        if (constraint == null || constraint.length() <= 0) {
            return null;
        }
        return constraint;
    }

    /**
     * @param tablename
     *            the name of the table to set the drop constraint for
     * @param suffix
     *            the constraint text to use
     */
    public void setAlterDropConstraint(String tablename, String suffix) {
        alterConstraintDrops.put(tablename.toLowerCase(), suffix);
    }

    // **************************************
    // Index methods
    /**
     * @return the set of all standard index names
     */
    public String[] getIndexNames() {
        return indexCreates.keySet().toArray(new String[indexCreates.size()]);
    }

    /**
     * @param tablename
     *            the name of the table to get index names for
     * @return the set of all standard index names for a table
     */
    public String[] getIndexNames(String tablename) {
        ArrayList thisTableIndexes = (ArrayList) tableIndexes.get(tablename.toLowerCase());
        return thisTableIndexes != null ? (String[]) thisTableIndexes
                .toArray(new String[thisTableIndexes.size()]) : new String[0];
    }

    /**
     * @param indexName
     *            the index to look up
     * @return the text for the CREATE INDEX, or null
     */
    public String getCreateIndexTextByName(String indexName) {
        String ix = indexName.toLowerCase();
        String create = indexCreates.get(ix);
        if (create == null) {
            create = dralaIxCreates.get(ix);
        }
        if (create == null) {
            create = conditionalIndexCreates.get(ix);
        }
        return create;
    }

    /**
     * @return the list of statements for creating all standard indexes that are
     *         currently enabled
     */
    public String[] getCreateIndexText() {
        String[] indexNames = getIndexNames();
        String[] creates = new String[indexNames.length];
        for (int i = 0; i < indexNames.length; i++) {
            creates[i] = indexCreates.get(indexNames[i]) + " "
                    + getCreateIndexSuffix(indexNames[i]);
        }
        return creates;
    }

    /**
     * @return the list of statements for creating all conditional indexes
     */
    public String[] getConditionalCreateIndexText() {
        String[] indexNames = conditionalIndexCreates.keySet().toArray(
                new String[conditionalIndexCreates.size()]);
        String[] creates = new String[indexNames.length];
        for (int i = 0; i < indexNames.length; i++) {
            creates[i] = conditionalIndexCreates.get(indexNames[i]) + " "
                    + getCreateIndexSuffix(indexNames[i]);
        }
        return creates;
    }

    /**
     * @param tablename
     *            the name of the table to look up
     * @return whether this is a Drala Table
     */
    private boolean isDralaTable(String tablename) {
        return dralaTableIndexes.containsKey(tablename.toLowerCase());
    }

    /**
     * @param tablename
     *            the name of the table to get index names for
     * @return the list of statements for creating indexes for this table
     */
    public String[] getCreateIndexTextForTable(String tablename) {
        String[] indexNames;
        Map creates;
        if (isDralaTable(tablename)) {
            indexNames = getDralaIndexNames(tablename.toLowerCase());
            creates = dralaIxCreates;
        } else {
            indexNames = getIndexNames(tablename.toLowerCase());
            creates = indexCreates;
        }

        String[] createText = new String[indexNames.length];
        for (int i = 0; i < indexNames.length; i++) {
            String createPlain = (String) creates.get(indexNames[i]);
            String suffix = getCreateIndexSuffix(indexNames[i]);

            if (suffix.length() == 0
                    && getProviderName().equalsIgnoreCase("Oracle")
                    && getIndexTablespace() != null
                    && getIndexTablespace().length() > 0
                    && !createPlain.endsWith("ctxsys.context")) {

                suffix = " TABLESPACE " + getIndexTablespace();
            }

            createText[i] = createPlain + " " + suffix;
        }
        return createText;
    }

    /**
     * @param indexName
     *            the index to look up
     * @return the text for the DROP INDEX, or null
     */
    public String getDropIndexTextByName(String indexName) {
        String ix = indexName.toLowerCase();
        String drop = indexDrops.get(ix);
        if (drop == null) {
            drop = dralaIxDrops.get(ix);
        }
        if (drop == null) {
            drop = conditionalIndexDrops.get(ix);
        }
        return drop;
    }

    /**
     * @return the list of statements for dropping all standard indexes that are
     *         currently enabled
     */
    public String[] getDropIndexText() {
        return indexDrops.values().toArray(new String[indexDrops.size()]);
    }

    /**
     * @return the list of statements for dropping all conditional indexes
     */
    public String[] getConditionalDropIndexText() {
        return conditionalIndexDrops.values().toArray(
                new String[conditionalIndexDrops.size()]);
    }

    /**
     * @param tablename
     *            the name of the table to get index names for
     * @return the list of statements for dropping indexes for this table
     */
    public String[] getDropIndexTextForTable(String tablename) {
        String[] indexNames;
        Map drops;
        if (isDralaTable(tablename)) {
            indexNames = getDralaIndexNames(tablename.toLowerCase());
            drops = dralaIxDrops;
        } else {
            indexNames = getIndexNames(tablename.toLowerCase());
            drops = indexDrops;
        }

        String[] dropText = new String[indexNames.length];
        for (int i = 0; i < indexNames.length; i++) {
            dropText[i] = (String) drops.get(indexNames[i]);
        }
        return dropText;
    }

    /**
     * @param tablename
     *            the name of the table the index belongs to
     * @param indexname
     *            the name of the index
     * @param createIndexText
     *            create index statement
     * @param dropIndexText
     *            drop index statement
     */
    public void addIndex(String tablename, String indexname, String createIndexText,
            String dropIndexText) {

        String ix = indexname.toLowerCase();

        indexCreates.put(ix, createIndexText);
        indexDrops.put(ix, dropIndexText);

        List<String> indexesForTable = (ArrayList) tableIndexes.get(tablename.toLowerCase());
        if (indexesForTable != null) {
            /* Make sure this index isn't already in the list */
            if (!indexesForTable.contains(ix)) {
                indexesForTable.add(ix);
            }
        } else {
            indexesForTable = new ArrayList<>();
            indexesForTable.add(ix);
            tableIndexes.put(tablename.toLowerCase(), indexesForTable);
        }
    }

    /**
     * @param tablename
     *            the name of the table the index belongs to
     * @param indexname
     *            the name of the index to be dropped
     */
    public void dropIndex(String tablename, String indexname) {

        String ix = indexname.toLowerCase();

        indexCreates.remove(ix);
        indexDrops.remove(ix);
        indexSuffixes.remove(ix);

        List<String> indexesForTable = (ArrayList) tableIndexes.get(tablename.toLowerCase());
        if (indexesForTable != null) {
            indexesForTable.remove(ix);
        }
    }

    /**
     * @return the list of statements for creating all DRALA indexes
     */
    public String[] getDralaCreateIndexText() {
        String[] indexNames = getDralaIndexNames();
        String[] creates = new String[indexNames.length];
        for (int i = 0; i < indexNames.length; i++) {
            creates[i] = dralaIxCreates.get(indexNames[i]) + " "
                    + getCreateIndexSuffix(indexNames[i]);
        }
        return creates;
    }

    /**
     * @return the set of all DRALA index names
     */
    public String[] getDralaIndexNames() {
        return dralaIxCreates.keySet().toArray(new String[dralaIxCreates.size()]);
    }

    /**
     * @param tablename
     *            the Drala table to get indexes for
     * @return the set of all DRALA index names for this table
     */
    public String[] getDralaIndexNames(String tablename) {
        ArrayList thisTableIndexes = (ArrayList) dralaTableIndexes.get(tablename.toLowerCase());
        return thisTableIndexes != null ? (String[]) thisTableIndexes
                .toArray(new String[thisTableIndexes.size()]) : new String[0];
    }

    /**
     * @return the list of statements for dropping all DRALA indexes
     */
    public String[] getDralaDropIndexText() {
        return dralaIxDrops.values().toArray(new String[dralaIxDrops.size()]);
    }

    /**
     * @param tablename
     *            the name of the Drala table the index belongs to
     * @param indexname
     *            the name of the index
     * @param createIndexText
     *            create index statement
     * @param dropIndexText
     *            drop index statement
     */
    public void addDralaIndex(String tablename, String indexname, String createIndexText,
            String dropIndexText) {

        String ix = indexname.toLowerCase();

        dralaIxCreates.put(ix, createIndexText);
        dralaIxDrops.put(ix, dropIndexText);

        List<String> indexesForTable = (ArrayList) dralaTableIndexes.get(tablename.toLowerCase());
        if (indexesForTable != null) {
            /* Make sure this index isn't already in the list */
            if (!indexesForTable.contains(ix)) {
                indexesForTable.add(ix);
            }
        } else {
            indexesForTable = new ArrayList<>();
            indexesForTable.add(ix);
            dralaTableIndexes.put(tablename.toLowerCase(), indexesForTable);
        }
    }

    /**
     * @param tablename
     *            the name of the Drala table the index belongs to
     * @param indexname
     *            the name of the index to be dropped
     */
    public void dropDralaIndex(String tablename, String indexname) {

        String ix = indexname.toLowerCase();

        dralaIxCreates.remove(ix);
        dralaIxDrops.remove(ix);
        indexSuffixes.remove(ix);

        List<String> indexesForTable = (ArrayList) dralaTableIndexes.get(tablename.toLowerCase());
        if (indexesForTable != null) {
            indexesForTable.remove(ix);
        }
    }

    /**
     * @param indexname
     *            the index we want the create suffix for
     * @return the suffix used for CREATE INDEX, or an empty string
     */
    public String getCreateIndexSuffix(String indexname) {
        String suffix = indexSuffixes.get(indexname.toLowerCase());
        if (suffix == null)
            return "";
        else
            return suffix;
    }

    /**
     * @param indexname
     *            the name of the index to create a create suffix for
     * @param suffix
     *            the suffix to use
     */
    public void setCreateIndexSuffix(String indexname, String suffix) {
        indexSuffixes.put(indexname.toLowerCase(), suffix);
    }

    public String[] getConditionalIndexNames(String tablename) {
        ArrayList thisTableIndexes = (ArrayList) conditionalTableIndexes.get(tablename
                .toLowerCase());
        return thisTableIndexes != null ? (String[]) thisTableIndexes
                .toArray(new String[thisTableIndexes.size()]) : new String[0];
    }

    /**
     * @param tablename
     *            the name of the table the index belongs to
     * @param indexname
     *            the name of the conditional index
     * @param createIndexText
     *            create index statement
     * @param dropIndexText
     *            drop index statement
     */
    public void addConditionalIndex(String tablename, String indexname, String createIndexText,
            String dropIndexText) {

        String ix = indexname.toLowerCase();

        conditionalIndexCreates.put(ix, createIndexText);
        conditionalIndexDrops.put(ix, dropIndexText);

        List<String> indexesForTable = (ArrayList) conditionalTableIndexes.get(tablename.toLowerCase());
        if (indexesForTable != null) {
            /* Make sure this index isn't already in the list */
            if (!indexesForTable.contains(ix)) {
                indexesForTable.add(ix);
            }
        } else {
            indexesForTable = new ArrayList<>();
            indexesForTable.add(ix);
            conditionalTableIndexes.put(tablename.toLowerCase(), indexesForTable);
        }
    }

    /**
     * @param tablename
     *            the name of the table the index belongs to
     * @param indexname
     *            the name of the index to be dropped
     */
    public void dropConditionalIndex(String tablename, String indexname) {

        String ix = indexname.toLowerCase();

        conditionalIndexCreates.remove(ix);
        conditionalIndexDrops.remove(ix);
        indexSuffixes.remove(ix);

        List<String> indexesForTable = (ArrayList) conditionalTableIndexes.get(tablename.toLowerCase());
        if (indexesForTable != null) {
            indexesForTable.remove(ix);
        }
    }

    /**
     * Moves a conditional index into the standard indexes of its table.
     * 
     * @param tableName
     *            the name of the table
     * @param indexName
     *            the name of the index
     * @return was the index enabled properly
     */
    public boolean enableConditionalIndex(String tableName, String indexName) {
        tableName = tableName.toLowerCase();
        indexName = indexName.toLowerCase();

        String index = conditionalIndexCreates.get(indexName);
        String drop = conditionalIndexDrops.get(indexName);
        String suffix = indexSuffixes.get(indexName);

        if (index == null || drop == null) {
            return false;
        }

        indexCreates.put(indexName, index);
        conditionalIndexCreates.remove(indexName);

        indexDrops.put(indexName, drop);
        conditionalIndexDrops.remove(indexName);

        if (suffix != null) {
            indexSuffixes.put(indexName, suffix);
        }

        tableIndexes.computeIfAbsent(tableName, k -> new ArrayList<String>()).add(indexName);
        conditionalTableIndexes.get(tableName).remove(indexName);

        return true;
    }

    /**
     * @return a List of table names represented
     */
    public List<String> getTableNames() {
        HashSet<String> tables = new HashSet<>(tableSuffixes.keySet());
        tables.addAll(alterConstraintAdds.keySet());
        tables.addAll(alterConstraintDrops.keySet());
        tables.addAll(tableIndexes.keySet());
        tables.addAll(dralaTableIndexes.keySet());
        tables.addAll(conditionalTableIndexes.keySet());
        return new ArrayList<>(tables);
    }

    // **************************************

    /**
     * Stores this configuration
     * 
     * @param fileName
     *            name of the file to use
     */
    public void store(String fileName) throws IOException, FileNotFoundException {
        try (FileOutputStream os = new FileOutputStream(new File(fileName))) {
            valueMap.store(os, "JDBC Properties - DO NOT EDIT");
        }
        packXML(fileName);
    }

    /**
     * Stores this configuration
     * 
     */
    public void store() throws IOException, FileNotFoundException {
        store(fileName);
    }

    /**
     * Saves additional arrays/hashmap settings to an XML file
     * 
     * @param fileName
     *            name of file to save. Its extension for JDBC properties file
     *            (.properties) is replaced by .xml
     */
    public void packXML(String fileName) throws IOException, FileNotFoundException {
        Element root = new Element("tables").setAttribute("dbprovider", getProviderName());
        Document document = new Document(root);
        String version = this.getXMLVersion();
        if (version != null && version.length() > 0)
            root.setAttribute("xmlversion", this.getXMLVersion());

        // startup database commands
        for (String sitePrefCommand : this.getStartupDatabaseCommands()) {
            root.addContent(new Element("sitepref").addContent(sitePrefCommand));
        }

        // each table configuration
        List<String> tables = getTableNames();
        Iterator iter = tables.iterator();
        while (iter.hasNext()) {
            String tableName = (String) iter.next();

            // pack table config
            Element tableElement = new Element("table");
            root.addContent(tableElement);
            tableElement.setAttribute("name", tableName);
            tableElement.addContent(new Element("createSuffix").addContent(tableSuffixes
                    .get(tableName)));
            tableElement.addContent(new Element("alterAddConstraint")
                    .addContent(alterConstraintAdds.get(tableName)));
            tableElement.addContent(new Element("alterDropConstraint")
                    .addContent(alterConstraintDrops.get(tableName)));

            List indexes = null;
            if (dralaTableIndexes.containsKey(tableName)) {
                tableElement.setAttribute("drala", "true");
                indexes = dralaTableIndexes.get(tableName);
            } else {
                tableElement.setAttribute("drala", "false");
                indexes = tableIndexes.get(tableName);
            }

            // pack each index creation and drop
            if (indexes != null) {
                Iterator indexIter = indexes.iterator();
                while (indexIter.hasNext()) {
                    String indexName = (String) indexIter.next();

                    String add = null;
                    String suffix = null;
                    String drop = null;
                    if (dralaTableIndexes.containsKey(tableName)) {
                        add = dralaIxCreates.get(indexName);
                        suffix = getCreateIndexSuffix(indexName);
                        drop = dralaIxDrops.get(indexName);
                    } else {
                        add = indexCreates.get(indexName);
                        suffix = getCreateIndexSuffix(indexName);
                        drop = indexDrops.get(indexName);
                    }

                    // only put in index if all the elements for it
                    // are there
                    if (add != null && drop != null) {
                        Element indexElement = new Element("index");
                        tableElement.addContent(indexElement);
                        indexElement.setAttribute("name", indexName);
                        indexElement.addContent(new Element("create").addContent(add));
                        indexElement.addContent(new Element("createSuffix").addContent(suffix));
                        indexElement.addContent(new Element("drop").addContent(drop));
                    }
                }
            }

            List conditionalIndexes = conditionalTableIndexes.get(tableName);
            if (conditionalIndexes == null) {
                continue;
            }

            // pack each conditionalIndex creation and drop
            Iterator conditionalIndexIter = conditionalIndexes.iterator();
            while (conditionalIndexIter.hasNext()) {
                String conditionalIndexName = (String) conditionalIndexIter.next();

                String add = conditionalIndexCreates.get(conditionalIndexName);
                String suffix = indexSuffixes.get(conditionalIndexName);
                String drop = conditionalIndexDrops.get(conditionalIndexName);

                // only put in index if all the elements for it
                // are there
                if (add != null && drop != null) {
                    Element conditionalIndexElement = new Element("conditionalIndex");
                    tableElement.addContent(conditionalIndexElement);
                    conditionalIndexElement.setAttribute("name", conditionalIndexName);
                    conditionalIndexElement.addContent(new Element("create").addContent(add));
                    conditionalIndexElement.addContent(new Element("createSuffix").addContent(suffix));
                    conditionalIndexElement.addContent(new Element("drop").addContent(drop));
                }
            }
        }

        // convert the document to a string
        String stringDocument = JDOMUtil.jdomToString(document);

        // write to file
        FileOutputStream xos = new FileOutputStream(new File(fileName.replace(".properties", ".xml")));
        xos.write(stringDocument.getBytes());
        xos.close();
    }

    /**
     * Loads this configuration
     * 
     * @param fileName
     *            name of file to load. Its extension is replaced by .xml for
     *            loading the xml file.
     */
    public void load(String fileName) throws IOException, FileNotFoundException {
        load(fileName, false);
    }

    /**
     * Loads this configuration
     * 
     * @param fileName
     *            name of file to load. Its extension is replaced by .xml for
     *            loading the xml file.
     * @param okIfNoXMLFile -
     *            if true, no exception if no XML file is present
     */
    public void load(String fileName, boolean okIfNoXMLFile) throws IOException,
            FileNotFoundException {
        this.fileName = fileName;

        FileInputStream is = new FileInputStream(new File(fileName));
        valueMap.load(is);
        is.close();

        try {
            FileInputStream xis = new FileInputStream(new File(fileName.replace(".properties", ".xml")));
            unpackXML(xis);
            xis.close();
        } catch (FileNotFoundException e) {
            if (!okIfNoXMLFile) {
                throw e;
            }
        }
    }

    /**
     * Parse the xml file and store each table and its indexes into the
     * different maps
     * 
     * @param is
     *            stream of the xml file to read
     */
    private void unpackXML(FileInputStream is) throws IOException {
        try {
            Document document = JDOMUtil.jdomParse(is);
            String provider = document.getRootElement().getAttribute("dbprovider").getValue();
            if (!provider.equalsIgnoreCase(getProviderName())) {
                throw new IOException("Incorrect xml file, bad provider: " + provider + "; expected "
                        + getProviderName());
            }

            String version = (document.getRootElement().getAttribute("xmlversion") == null ? ""
                    : document.getRootElement().getAttribute("xmlversion").getValue());
            if (version.length() > 0) {
                this.setXMLVersion(version);
            }

            // sitepref commands
            Iterator iter = document.getRootElement().getChildren("sitepref").iterator();
            while (iter.hasNext()) {
                Element nextElement = (Element) iter.next();

                if (nextElement.getName().equals("sitepref")) {
                    // gets the actual value
                    String preSubstitutedString = nextElement.getValue();
                    startupDatabaseCommands.add(preSubstitutedString);
                }
            }

            // each table configuration and its indexes
            Iterator iter1 = document.getRootElement().getChildren("table").iterator();
            while (iter1.hasNext()) {
                Element nextElement = (Element) iter1.next();

                if (nextElement.getName().equals("table")) {
                    String tablename = nextElement.getAttribute("name").getValue().toLowerCase();
                    boolean isDrala = (nextElement.getAttribute("drala") == null ? false
                            : ((new Boolean(nextElement.getAttribute("drala").getValue())).booleanValue()));

                    Element createSufElement = nextElement.getChild("createSuffix");
                    if (createSufElement != null) {
                        /* a missing suffix is permissible */
                        tableSuffixes.put(tablename, createSufElement.getValue());
                    }

                    Element alterAddElement = nextElement.getChild("alterAddConstraint");
                    if (alterAddElement != null) {
                        /* a missing suffix is permissible */
                        alterConstraintAdds.put(tablename, alterAddElement.getValue());
                    }
                    Element alterDropElement = nextElement.getChild("alterDropConstraint");
                    if (alterDropElement != null) {
                        /* a missing suffix is permissible */
                        alterConstraintDrops.put(tablename, alterDropElement.getValue());
                    }

                    List indexes = nextElement.getChildren("index");
                    if (indexes != null) {
                        // all indexes for this table
                        List<String> thisTableIndexes = new ArrayList<>();

                        Iterator indexIter = indexes.iterator();
                        while (indexIter.hasNext()) {
                            Element nextIndex = (Element) indexIter.next();

                            if (nextIndex.getAttribute("name") != null && nextIndex.getChild("create") != null
                                    && nextIndex.getChild("drop") != null) {
                                String indexname = nextIndex.getAttribute("name").getValue()
                                        .toLowerCase();
                                String create = nextIndex.getChild("create").getValue();
                                String drop = nextIndex.getChild("drop").getValue();

                                // don't put in any index that has an
                                // empty create or drop clause
                                if (create != null && create.length() != 0 && drop != null
                                        && drop.length() != 0) {

                                    if (isDrala) {
                                        if (dralaIxCreates.containsKey(indexname)) {
                                            throw new IOException("duplicate Drala index "
                                                    + indexname);
                                        }

                                        dralaIxCreates.put(indexname, create);
                                        dralaIxDrops.put(indexname, drop);
                                    } else {
                                        if (indexCreates.containsKey(indexname)) {
                                            throw new IOException("duplicate index " + indexname);
                                        }

                                        indexCreates.put(indexname, create);
                                        indexDrops.put(indexname, drop);
                                    }
                                    thisTableIndexes.add(indexname);

                                    if (nextIndex.getChild("createSuffix") != null) {
                                        indexSuffixes.put(indexname, nextIndex.getChild(
                                                "createSuffix").getValue());
                                    }
                                }
                            } else {
                                throw new IOException("Bad XML for index on table " + tablename);
                            }
                        }
                        if (isDrala) {
                            dralaTableIndexes.put(tablename, thisTableIndexes);
                        } else {
                            tableIndexes.put(tablename, thisTableIndexes);
                        }
                    }
                    indexes = nextElement.getChildren("conditionalIndex");
                    if (indexes != null) {
                        // all conditionalIndexes for this table
                        List<String> thisTableConditionalIndexes = new ArrayList<>();

                        Iterator indexIter = indexes.iterator();
                        while (indexIter.hasNext()) {
                            Element nextIndex = (Element) indexIter.next();

                            if (nextIndex.getAttribute("name") != null && nextIndex.getChild("create") != null
                                    && nextIndex.getChild("drop") != null) {

                                String indexname = nextIndex.getAttribute("name").getValue()
                                        .toLowerCase();
                                String create = nextIndex.getChild("create").getValue();
                                String drop = nextIndex.getChild("drop").getValue();

                                // don't put in any conditionalIndex that has an
                                // empty create or drop clause
                                if (create != null && create.length() != 0 && drop != null
                                        && drop.length() != 0) {
                                    if (conditionalIndexCreates.containsKey(indexname)) {
                                        throw new IOException("duplicate conditional index "
                                                + indexname);
                                    }

                                    conditionalIndexCreates.put(indexname, create);
                                    conditionalIndexDrops.put(indexname, drop);

                                    thisTableConditionalIndexes.add(indexname);

                                    if (nextIndex.getChild("createSuffix") != null) {
                                        indexSuffixes.put(indexname, nextIndex.getChild(
                                                "createSuffix").getValue());
                                    }
                                }
                            } else {
                                throw new IOException("Bad XML for conditional index on table "
                                        + tablename);
                            }
                        }
                        conditionalTableIndexes.put(tablename, thisTableConditionalIndexes);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Bad XML file, got this exception: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
        }
    }

    /**
     * @param is
     *            stream of the xml file to read
     * @return the dbprovider attribute of the root element, or null on error
     */
    public String getXMLProvider(FileInputStream is) throws IOException {
        try {
            Document document = JDOMUtil.jdomParse(is);
            String provider = document.getRootElement().getAttribute("dbprovider").getValue();
            return provider;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param args
     *            program configuration arguments
     */
    public static void main(String[] args) {
        JDBCPropertyBean b = new JDBCPropertyBean();

        try {
            b
                    .load("C:\\SVNTREE\\branches\\SWAN_3\\DocuShare3\\dist\\config\\JDBCPropertyBean.properties");
            String[] commands = b.getStartupDatabaseCommands();
            System.out.println("Got this many startup commands: " + commands.length);
            for (String command : commands) {
                System.out.println("Next startup command: " + command);
            }
            System.out.println("pool check frequence was " + b.getPoolCheckFrequency());
            b.setPoolCheckFrequency(b.getPoolCheckFrequency() + 1);
            b
                    .store("C:\\SVNTREE\\branches\\SWAN_3\\DocuShare3\\dist\\config\\JDBCPropertyBean.properties");

            b = new JDBCPropertyBean();
            b
                    .load("C:\\SVNTREE\\branches\\SWAN_3\\DocuShare3\\dist\\config\\JDBCPropertyBean.properties");
            commands = b.getStartupDatabaseCommands();
            System.out.println("Got this many startup commands: " + commands.length);
            for (String command : commands) {
                System.out.println("Next startup command: " + command);
            }
            System.out.println("pool check frequence is " + b.getPoolCheckFrequency());
        } catch (java.io.FileNotFoundException e) {
            System.out.println("Couldn't find file");
        } catch (java.io.IOException e) {
            System.out.println("Got an IOException");
            e.printStackTrace();
        }
    }
}
