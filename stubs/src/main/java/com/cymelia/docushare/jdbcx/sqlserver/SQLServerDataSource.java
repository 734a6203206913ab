/*
 * Stand-in for SQLServerDataSource of the bundled SQL Server driver's javax.sql data source, which is not
 * shipped with the drivers' wire-protocol layer;
 * this holds only the members the drivers and the resource adapter call.
 */
package com.cymelia.docushare.jdbcx.sqlserver;

import com.cymelia.docushare.jdbcx.db2base.BaseXADataSource;

/** The sqlserver data source: the common settings of BaseDataSource and the sqlserver driver's own. */
public class SQLServerDataSource extends BaseXADataSource {

    private boolean alwaysReportTriggerResults;
    public boolean getAlwaysReportTriggerResults() { return alwaysReportTriggerResults; }
    public void setAlwaysReportTriggerResults(boolean value) { alwaysReportTriggerResults = value; }

    private String authenticationMethod;
    public String getAuthenticationMethod() { return authenticationMethod; }
    public void setAuthenticationMethod(String value) { authenticationMethod = value; }

    private String codePageOverride;
    public String getCodePageOverride() { return codePageOverride; }
    public void setCodePageOverride(String value) { codePageOverride = value; }

    private int defaultScale;
    public int getDefaultScale() { return defaultScale; }
    public void setDefaultScale(int value) { defaultScale = value; }

    private String describeParameters;
    public String getDescribeParameters() { return describeParameters; }
    public void setDescribeParameters(String value) { describeParameters = value; }

    private boolean enableCancelTimeout;
    public boolean getEnableCancelTimeout() { return enableCancelTimeout; }
    public void setEnableCancelTimeout(boolean value) { enableCancelTimeout = value; }

    private String encryptionMethod;
    public String getEncryptionMethod() { return encryptionMethod; }
    public void setEncryptionMethod(String value) { encryptionMethod = value; }

    private String fetchTSWTZasTimestamp;
    public String getFetchTSWTZasTimestamp() { return fetchTSWTZasTimestamp; }
    public void setFetchTSWTZasTimestamp(String value) { fetchTSWTZasTimestamp = value; }

    private String fetchTWFSasTime;
    public String getFetchTWFSasTime() { return fetchTWFSasTime; }
    public void setFetchTWFSasTime(String value) { fetchTWFSasTime = value; }

    private String hostNameInCertificate;
    public String getHostNameInCertificate() { return hostNameInCertificate; }
    public void setHostNameInCertificate(String value) { hostNameInCertificate = value; }

    private int hostProcess;
    public int getHostProcess() { return hostProcess; }
    public void setHostProcess(int value) { hostProcess = value; }

    private int longDataCacheSize;
    public int getLongDataCacheSize() { return longDataCacheSize; }
    public void setLongDataCacheSize(int value) { longDataCacheSize = value; }

    private String netAddress;
    public String getNetAddress() { return netAddress; }
    public void setNetAddress(String value) { netAddress = value; }

    private int packetSize;
    public int getPacketSize() { return packetSize; }
    public void setPacketSize(int value) { packetSize = value; }

    private String programName;
    public String getProgramName() { return programName; }
    public void setProgramName(String value) { programName = value; }

    private String receiveStringParameterType;
    public String getReceiveStringParameterType() { return receiveStringParameterType; }
    public void setReceiveStringParameterType(String value) { receiveStringParameterType = value; }

    private String selectMethod;
    public String getSelectMethod() { return selectMethod; }
    public void setSelectMethod(String value) { selectMethod = value; }

    private boolean sendStringParametersAsUnicode;
    public boolean getSendStringParametersAsUnicode() { return sendStringParametersAsUnicode; }
    public void setSendStringParametersAsUnicode(boolean value) { sendStringParametersAsUnicode = value; }

    private boolean snapshotSerializable;
    public boolean getSnapshotSerializable() { return snapshotSerializable; }
    public void setSnapshotSerializable(boolean value) { snapshotSerializable = value; }

    private String transactionMode;
    public String getTransactionMode() { return transactionMode; }
    public void setTransactionMode(String value) { transactionMode = value; }

    private String truncateFractionalSeconds;
    public String getTruncateFractionalSeconds() { return truncateFractionalSeconds; }
    public void setTruncateFractionalSeconds(String value) { truncateFractionalSeconds = value; }

    private String trustStore;
    public String getTrustStore() { return trustStore; }
    public void setTrustStore(String value) { trustStore = value; }

    private String trustStorePassword;
    public String getTrustStorePassword() { return trustStorePassword; }
    public void setTrustStorePassword(String value) { trustStorePassword = value; }

    private boolean useServerSideUpdatableCursors;
    public boolean getUseServerSideUpdatableCursors() { return useServerSideUpdatableCursors; }
    public void setUseServerSideUpdatableCursors(boolean value) { useServerSideUpdatableCursors = value; }

    private boolean validateServerCertificate;
    public boolean getValidateServerCertificate() { return validateServerCertificate; }
    public void setValidateServerCertificate(boolean value) { validateServerCertificate = value; }

    private String WSID;
    public String getWSID() { return WSID; }
    public void setWSID(String value) { WSID = value; }

    private String XATransactionGroup;
    public String getXATransactionGroup() { return XATransactionGroup; }
    public void setXATransactionGroup(String value) { XATransactionGroup = value; }

    private String XMLDescribeType;
    public String getXMLDescribeType() { return XMLDescribeType; }
    public void setXMLDescribeType(String value) { XMLDescribeType = value; }
}
