/*
 * Stand-in for DB2DataSource of the bundled DB2 driver's javax.sql data source, which is not
 * shipped with the drivers' wire-protocol layer;
 * this holds only the members the drivers and the resource adapter call.
 */
package com.cymelia.docushare.jdbcx.db2;

import com.cymelia.docushare.jdbcx.db2base.BaseXADataSource;

/** The db2 data source: the common settings of BaseDataSource and the db2 driver's own. */
public class DB2DataSource extends BaseXADataSource {

    private String addToCreateTable;
    public String getAddToCreateTable() { return addToCreateTable; }
    public void setAddToCreateTable(String value) { addToCreateTable = value; }

    private boolean allowImplicitResultSetCloseForXA;
    public boolean getAllowImplicitResultSetCloseForXA() { return allowImplicitResultSetCloseForXA; }
    public void setAllowImplicitResultSetCloseForXA(boolean value) { allowImplicitResultSetCloseForXA = value; }

    private String alternateID;
    public String getAlternateID() { return alternateID; }
    public void setAlternateID(String value) { alternateID = value; }

    private String authenticationMethod;
    public String getAuthenticationMethod() { return authenticationMethod; }
    public void setAuthenticationMethod(String value) { authenticationMethod = value; }

    private String catalogSchema;
    public String getCatalogSchema() { return catalogSchema; }
    public void setCatalogSchema(String value) { catalogSchema = value; }

    private String charSetFor65535;
    public String getCharSetFor65535() { return charSetFor65535; }
    public void setCharSetFor65535(String value) { charSetFor65535 = value; }

    private String codePageOverride;
    public String getCodePageOverride() { return codePageOverride; }
    public void setCodePageOverride(String value) { codePageOverride = value; }

    private String collectionId;
    public String getCollectionId() { return collectionId; }
    public void setCollectionId(String value) { collectionId = value; }

    private boolean createDefaultPackage;
    public boolean getCreateDefaultPackage() { return createDefaultPackage; }
    public void setCreateDefaultPackage(boolean value) { createDefaultPackage = value; }

    String currentFunctionPath;
    public String getCurrentFunctionPath() { return currentFunctionPath; }
    public void setCurrentFunctionPath(String value) { currentFunctionPath = value; }

    private String defaultQualifier;
    public String getDefaultQualifier() { return defaultQualifier; }
    public void setDefaultQualifier(String value) { defaultQualifier = value; }

    private boolean dropDefaultPackage;
    public boolean getDropDefaultPackage() { return dropDefaultPackage; }
    public void setDropDefaultPackage(boolean value) { dropDefaultPackage = value; }

    private int dynamicSections;
    public int getDynamicSections() { return dynamicSections; }
    public void setDynamicSections(int value) { dynamicSections = value; }

    private boolean enableCancelTimeout;
    public boolean getEnableCancelTimeout() { return enableCancelTimeout; }
    public void setEnableCancelTimeout(boolean value) { enableCancelTimeout = value; }

    private String encryptionMethod;
    public String getEncryptionMethod() { return encryptionMethod; }
    public void setEncryptionMethod(String value) { encryptionMethod = value; }

    private boolean forceFixRow;
    public boolean getForceFixRow() { return forceFixRow; }
    public void setForceFixRow(boolean value) { forceFixRow = value; }

    private boolean grantExecute;
    public boolean getGrantExecute() { return grantExecute; }
    public void setGrantExecute(boolean value) { grantExecute = value; }

    private String grantee;
    public String getGrantee() { return grantee; }
    public void setGrantee(String value) { grantee = value; }

    String hostNameInCertificate;
    public String getHostNameInCertificate() { return hostNameInCertificate; }
    public void setHostNameInCertificate(String value) { hostNameInCertificate = value; }

    private String isolationLevel;
    public String getIsolationLevel() { return isolationLevel; }
    public void setIsolationLevel(String value) { isolationLevel = value; }

    String keyPassword;
    public String getKeyPassword() { return keyPassword; }
    public void setKeyPassword(String value) { keyPassword = value; }

    String keyStore;
    public String getKeyStore() { return keyStore; }
    public void setKeyStore(String value) { keyStore = value; }

    String keyStorePassword;
    public String getKeyStorePassword() { return keyStorePassword; }
    public void setKeyStorePassword(String value) { keyStorePassword = value; }

    private String locationName;
    public String getLocationName() { return locationName; }
    public void setLocationName(String value) { locationName = value; }

    private String packageCollection;
    public String getPackageCollection() { return packageCollection; }
    public void setPackageCollection(String value) { packageCollection = value; }

    private String packageName;
    public String getPackageName() { return packageName; }
    public void setPackageName(String value) { packageName = value; }

    private String packageOwner;
    public String getPackageOwner() { return packageOwner; }
    public void setPackageOwner(String value) { packageOwner = value; }

    private boolean replacePackage;
    public boolean getReplacePackage() { return replacePackage; }
    public void setReplacePackage(boolean value) { replacePackage = value; }

    private String securityMechanism;
    public String getSecurityMechanism() { return securityMechanism; }
    public void setSecurityMechanism(String value) { securityMechanism = value; }

    private boolean sendStreamAsBlob;
    public boolean getSendStreamAsBlob() { return sendStreamAsBlob; }
    public void setSendStreamAsBlob(boolean value) { sendStreamAsBlob = value; }

    private boolean stripNewlines;
    public boolean getStripNewlines() { return stripNewlines; }
    public void setStripNewlines(boolean value) { stripNewlines = value; }

    String trustStore;
    public String getTrustStore() { return trustStore; }
    public void setTrustStore(String value) { trustStore = value; }

    String trustStorePassword;
    public String getTrustStorePassword() { return trustStorePassword; }
    public void setTrustStorePassword(String value) { trustStorePassword = value; }

    private boolean useCurrentSchema;
    public boolean getUseCurrentSchema() { return useCurrentSchema; }
    public void setUseCurrentSchema(boolean value) { useCurrentSchema = value; }

    boolean validateServerCertificate;
    public boolean getValidateServerCertificate() { return validateServerCertificate; }
    public void setValidateServerCertificate(boolean value) { validateServerCertificate = value; }

    private String versionName;
    public String getVersionName() { return versionName; }
    public void setVersionName(String value) { versionName = value; }

    private boolean withHoldCursors;
    public boolean getWithHoldCursors() { return withHoldCursors; }
    public void setWithHoldCursors(boolean value) { withHoldCursors = value; }

    private String XMLDescribeType;
    public String getXMLDescribeType() { return XMLDescribeType; }
    public void setXMLDescribeType(String value) { XMLDescribeType = value; }
}
