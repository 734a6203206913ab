/*
 * Stand-in for OracleDataSource of the bundled Oracle driver's javax.sql data source, which is not
 * shipped with the drivers' wire-protocol layer;
 * this holds only the members the drivers and the resource adapter call.
 */
package com.cymelia.docushare.jdbcx.oracle;

import com.cymelia.docushare.jdbcx.db2base.BaseXADataSource;

/** The oracle data source: the common settings of BaseDataSource and the oracle driver's own. */
public class OracleDataSource extends BaseXADataSource {

    private String authenticationMethod;
    public String getAuthenticationMethod() { return authenticationMethod; }
    public void setAuthenticationMethod(String value) { authenticationMethod = value; }

    private String codePageOverride;
    public String getCodePageOverride() { return codePageOverride; }
    public void setCodePageOverride(String value) { codePageOverride = value; }

    private String commitBehavior;
    public String getCommitBehavior() { return commitBehavior; }
    public void setCommitBehavior(String value) { commitBehavior = value; }

    private boolean enableCancelTimeout;
    public boolean getEnableCancelTimeout() { return enableCancelTimeout; }
    public void setEnableCancelTimeout(boolean value) { enableCancelTimeout = value; }

    private boolean enableServerResultCache;
    public boolean getEnableServerResultCache() { return enableServerResultCache; }
    public void setEnableServerResultCache(boolean value) { enableServerResultCache = value; }

    private String encryptionMethod;
    public String getEncryptionMethod() { return encryptionMethod; }
    public void setEncryptionMethod(String value) { encryptionMethod = value; }

    private String fetchTSWTZasTimestamp;
    public String getFetchTSWTZasTimestamp() { return fetchTSWTZasTimestamp; }
    public void setFetchTSWTZasTimestamp(String value) { fetchTSWTZasTimestamp = value; }

    private String hostNameInCertificate;
    public String getHostNameInCertificate() { return hostNameInCertificate; }
    public void setHostNameInCertificate(String value) { hostNameInCertificate = value; }

    private int initialColumnBufferSize;
    public int getInitialColumnBufferSize() { return initialColumnBufferSize; }
    public void setInitialColumnBufferSize(int value) { initialColumnBufferSize = value; }

    private String keyPassword;
    public String getKeyPassword() { return keyPassword; }
    public void setKeyPassword(String value) { keyPassword = value; }

    private String keyStore;
    public String getKeyStore() { return keyStore; }
    public void setKeyStore(String value) { keyStore = value; }

    private String keyStorePassword;
    public String getKeyStorePassword() { return keyStorePassword; }
    public void setKeyStorePassword(String value) { keyStorePassword = value; }

    private String newPassword;
    public String getNewPassword() { return newPassword; }
    public void setNewPassword(String value) { newPassword = value; }

    private int SDUSize;
    public int getSDUSize() { return SDUSize; }
    public void setSDUSize(int value) { SDUSize = value; }

    private String SID;
    public String getSID() { return SID; }
    public void setSID(String value) { SID = value; }

    private String sendFloatParametersAsString;
    public String getSendFloatParametersAsString() { return sendFloatParametersAsString; }
    public void setSendFloatParametersAsString(String value) { sendFloatParametersAsString = value; }

    private String serverType;
    public String getServerType() { return serverType; }
    public void setServerType(String value) { serverType = value; }

    private String serviceName;
    public String getServiceName() { return serviceName; }
    public void setServiceName(String value) { serviceName = value; }

    private boolean stringParamsMustMatchCharColumns;
    public boolean getStringParamsMustMatchCharColumns() { return stringParamsMustMatchCharColumns; }
    public void setStringParamsMustMatchCharColumns(boolean value) { stringParamsMustMatchCharColumns = value; }

    private String supportLinks;
    public String getSupportLinks() { return supportLinks; }
    public void setSupportLinks(String value) { supportLinks = value; }

    private String sysLoginRole;
    public String getSysLoginRole() { return sysLoginRole; }
    public void setSysLoginRole(String value) { sysLoginRole = value; }

    private String TNSNamesFile;
    public String getTNSNamesFile() { return TNSNamesFile; }
    public void setTNSNamesFile(String value) { TNSNamesFile = value; }

    private String TNSServerName;
    public String getTNSServerName() { return TNSServerName; }
    public void setTNSServerName(String value) { TNSServerName = value; }

    private String trustStore;
    public String getTrustStore() { return trustStore; }
    public void setTrustStore(String value) { trustStore = value; }

    private String trustStorePassword;
    public String getTrustStorePassword() { return trustStorePassword; }
    public void setTrustStorePassword(String value) { trustStorePassword = value; }

    private boolean validateServerCertificate;
    public boolean getValidateServerCertificate() { return validateServerCertificate; }
    public void setValidateServerCertificate(boolean value) { validateServerCertificate = value; }

    private int wireProtocolMode;
    public int getWireProtocolMode() { return wireProtocolMode; }
    public void setWireProtocolMode(int value) { wireProtocolMode = value; }

    private String refCursorSupport;
    public String getrefCursorSupport() { return refCursorSupport; }
    public void setrefCursorSupport(String value) { refCursorSupport = value; }
}
