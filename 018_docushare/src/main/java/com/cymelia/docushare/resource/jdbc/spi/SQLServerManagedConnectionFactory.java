/*
 * Exposes the settings of a SQLServerDataSource as bean-style properties of a JCA managed
 * connection factory built on JCAManagedConnectionFactoryCommon. The constructor hands the
 * superclass the label "SQLServer" and a new data source. Every getter and setter then casts the
 * inherited nativeDataSource field to SQLServerDataSource and forwards to it, so the data source
 * is where all property values live. Setters wrap that call in optional enter/exit tracing.
 * implCompareProperties and implGetHashString let the superclass match factories by comparing, or
 * concatenating, one fixed list of these properties.
 */
package com.cymelia.docushare.resource.jdbc.spi;

import com.cymelia.docushare.jdbcx.sqlserver.SQLServerDataSource;
import com.cymelia.docushare.jdbcx.db2base.BaseDataSource;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAManagedConnectionFactoryCommon;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAUtil;

/**
 * The class holds no instance fields of its own. Every property value is reached through
 * nativeDataSource, so a cast failure would follow at once if that field ever held a type other
 * than SQLServerDataSource.
 */
public final class SQLServerManagedConnectionFactory extends JCAManagedConnectionFactoryCommon {

    /** Constants **/
    private static String footprint = "$Revision:   3.16.1.2  $";


    /** Constructors **/

    public SQLServerManagedConnectionFactory() {
        // Each factory gets its own new SQLServerDataSource, so settings made through one
        // factory's setters never reach another factory's data source.
        super("SQLServer",new SQLServerDataSource());
    }  // end SQLServerManagedConnectionFactory


	/** Get the property values **/

    public Boolean getAlwaysReportTriggerResults() {
        // Boolean.valueOf turns the data source's result into the wrapper type that
        // setAlwaysReportTriggerResults accepts, so the getter and setter share one property type.
        return Boolean.valueOf(((SQLServerDataSource)nativeDataSource).getAlwaysReportTriggerResults());
    } // end of getAlwaysReportTriggerResults


    public String getAuthenticationMethod() {
        // String properties are returned exactly as the data source holds them; no copy, trimming
        // or default is applied here.
        return((SQLServerDataSource)nativeDataSource).getAuthenticationMethod();
    } // end of getAuthenticationMethod


    public String getCodePageOverride() {
        return((SQLServerDataSource)nativeDataSource).getCodePageOverride();
    } // end of getCodePageOverride


    public Boolean getEnableCancelTimeout() {
        // Like every Boolean getter in this class, this never returns null, since Boolean.valueOf
        // always yields Boolean.TRUE or Boolean.FALSE.
        return Boolean.valueOf(((SQLServerDataSource)nativeDataSource).getEnableCancelTimeout());
    } // end of getEnableCancelTimeout


    public Integer getHostProcess() {
        // Integer.valueOf may hand back a cached instance for small values such as 0, so callers
        // comparing two results should use equals rather than ==.
        return Integer.valueOf(((SQLServerDataSource)nativeDataSource).getHostProcess());
    } // end of getHostProcess


    public String getNetAddress() {
        return((SQLServerDataSource)nativeDataSource).getNetAddress();
    } // end of getNetAddress


    public Integer getPacketSize() {
        // Returns whatever the data source currently holds; neither this getter nor setPacketSize
        // applies a range check here.
        return Integer.valueOf(((SQLServerDataSource)nativeDataSource).getPacketSize());
    } // end of getPacketSize

    public Integer getLongDataCacheSize() {
        // LongDataCacheSize can be read and written here, but it is not among the properties that
        // implCompareProperties checks or that implGetHashString appends.
        return Integer.valueOf(((SQLServerDataSource)nativeDataSource).getLongDataCacheSize());
    } // end of getLongDataCacheSize


    public String getProgramName() {
        return((SQLServerDataSource)nativeDataSource).getProgramName();
    } // end of getProgramName


    public String getReceiveStringParameterType() {
        return((SQLServerDataSource)nativeDataSource).getReceiveStringParameterType();
    } // end of getReceiveStringParameterType


    public String getSelectMethod() {
        return((SQLServerDataSource)nativeDataSource).getSelectMethod();
    } // end of getSelectMethod


    public Boolean getSendStringParametersAsUnicode() {
        return Boolean.valueOf(((SQLServerDataSource)nativeDataSource).getSendStringParametersAsUnicode());
    } // end of getSendStringParametersAsUnicode


    public Boolean getSnapshotSerializable() {
        return Boolean.valueOf(((SQLServerDataSource)nativeDataSource).getSnapshotSerializable());
    } // end of getSnapshotSerializable


    public String getTransactionMode() {
        return((SQLServerDataSource)nativeDataSource).getTransactionMode();
    } // end of getTransactionMode


    public String getDescribeParameters() {
        return((SQLServerDataSource)nativeDataSource).getDescribeParameters();
    } // end of getDescribeParameters


    public Boolean getUseServerSideUpdatableCursors() {
        return Boolean.valueOf(((SQLServerDataSource)nativeDataSource).getUseServerSideUpdatableCursors());
    } // end of getUseServerSideUpdatableCursors


    public String getWSID() {
        return((SQLServerDataSource)nativeDataSource).getWSID();
    } // end of getWSID


    public String getXATransactionGroup() {
        return((SQLServerDataSource)nativeDataSource).getXATransactionGroup();
    } // end of getXATransactionGroup


    public String getEncryptionMethod() {
        return((SQLServerDataSource)nativeDataSource).getEncryptionMethod();
    } // end of getEncryptionMethod


    public String getTrustStore() {
        // Passed through unchanged; setTrustStore likewise stores the value without any check in
        // this class.
        return((SQLServerDataSource)nativeDataSource).getTrustStore();
    } // end of getTrustStore


    public String getTrustStorePassword() {
        return((SQLServerDataSource)nativeDataSource).getTrustStorePassword();
    } // end of getTrustStorePassword


    public Boolean getValidateServerCertificate() {
        // Never null, even though setValidateServerCertificate ignores a null argument; a caller
        // that sets null and reads back sees the previous value.
        return Boolean.valueOf(((SQLServerDataSource)nativeDataSource).getValidateServerCertificate());
    } // end of getValidateServerCertificate


	public String getHostNameInCertificate() {
		return((SQLServerDataSource)nativeDataSource).getHostNameInCertificate();
	} // end of getHostNameInCertificate


    public String getXMLDescribeType() {
        return((SQLServerDataSource)nativeDataSource).getXMLDescribeType();
    } // end of getXMLDescribeType


    public Integer getDefaultScale() {
        return Integer.valueOf(((SQLServerDataSource)nativeDataSource).getDefaultScale());
    } // end of getDefaultScale


    public String getFetchTSWTZasTimestamp() {
        // This getter and the two after it return Strings even though their names read like flags,
        // and their setters take Strings to match.
        return ((SQLServerDataSource) nativeDataSource).getFetchTSWTZasTimestamp();
    } // end of getFetchTSWTZasTimestamp


    public String getFetchTWFSasTime() {
        return ((SQLServerDataSource) nativeDataSource).getFetchTWFSasTime();
    } // end of getFetchTWFSasTime


    public String getTruncateFractionalSeconds() {
        return ((SQLServerDataSource) nativeDataSource).getTruncateFractionalSeconds();
    } // end of getTruncateFractionalSeconds


	/** Set the property values **/

    public void setAlwaysReportTriggerResults(Boolean alwaysReportTriggerResults) {
        // The log writer is tested before any message is built, so the string concatenation for
        // the trace costs nothing while tracing is off.
        if (logger.getLogWriter()!=null) {
            logger.printEnter(
                "ManagedConnectionFactory.setAlwaysReportTriggerResults(Boolean alwaysReportTriggerResults)");
            // The raw argument is logged; a null Boolean prints as the text null through string
            // concatenation.
            logger.println("alwaysReportTriggerResults = "+ alwaysReportTriggerResults);
        }
        ((SQLServerDataSource)nativeDataSource).setAlwaysReportTriggerResults(alwaysReportTriggerResults);
        // Tested again after the data source call instead of reusing the first result. If the data
        // source call throws, no exit line is written, since there is no finally block.
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setAlwaysReportTriggerResults");
        }
    } // end of setAlwaysReportTriggerResults


    /**
     * String setters forward the value unchanged, including null. This class does no validation,
     * so how the data source treats an unexpected value decides the outcome.
     */
    public void setAuthenticationMethod(String authenticationMethod) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setAuthenticationMethod(String authenticationMethod)");
            logger.println("authenticationMethod = "+ authenticationMethod);
        }
        ((SQLServerDataSource)nativeDataSource).setAuthenticationMethod(authenticationMethod);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setAuthenticationMethod");
        }
    } // end of setAuthenticationMethod


    public void setCodePageOverride(String codePageOverride) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setCodePageOverride(String codePageOverride)");
            logger.println("codePageOverride = "+ codePageOverride);
        }
        ((SQLServerDataSource)nativeDataSource).setCodePageOverride(codePageOverride);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setCodePageOverride");
        }
    } // end of setCodePageOverride


    public void setEnableCancelTimeout(Boolean enableCancelTimeout) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setEnableCancelTimeout(Boolean enableCancelTimeout)");
            logger.println("enableCancelTimeout = "+ enableCancelTimeout);
        }
        ((SQLServerDataSource)nativeDataSource).setEnableCancelTimeout(enableCancelTimeout);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setEnableCancelTimeout");
        }
    } // end of setEnableCancelTimeout


    /**
     * The Integer is passed straight through. If the data source's setter takes an int, Java
     * unboxes it and a null argument throws NullPointerException, a case
     * setValidateServerCertificate handles with its own explicit null check.
     */
    public void setHostProcess(Integer hostProcess) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setHostProcess(Integer hostProcess)");
            logger.println("hostProcess = "+ hostProcess);
        }
        ((SQLServerDataSource)nativeDataSource).setHostProcess(hostProcess);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setHostProcess");
        }
    } // end of setHostProcess



    public void setNetAddress(String netAddress) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setNetAddress(String netAddress)");
            logger.println("netAddress = "+ netAddress);
        }
        ((SQLServerDataSource)nativeDataSource).setNetAddress(netAddress);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setNetAddress");
        }
    } // end of setNetAddress


    public void setPacketSize(Integer packetSize) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setPacketSize(Integer packetSize)");
            logger.println("packetSize = "+ packetSize);
        }
        ((SQLServerDataSource)nativeDataSource).setPacketSize(packetSize);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setPacketSize");
        }
    } // end of setPacketSize


    public void setLongDataCacheSize(Integer longDataCacheSize) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setLongDataCacheSize(Integer longDataCacheSize)");
            logger.println("longDataCacheSize = "+ longDataCacheSize);
        }
        ((SQLServerDataSource)nativeDataSource).setLongDataCacheSize(longDataCacheSize);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setLongDataCacheSize");
        }
    } // end of setLongDataCacheSize


    public void setProgramName(String programName) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setProgramName(String programName)");
            logger.println("programName = "+ programName);
        }
        ((SQLServerDataSource)nativeDataSource).setProgramName(programName);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setProgramName");
        }
    } // end of setProgramName


    public void setReceiveStringParameterType(String receiveStringParameterType) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter(
                "ManagedConnectionFactory.setReceiveStringParameterType(String receiveStringParameterType)");
            logger.println("receiveStringParameterType = "+ receiveStringParameterType);
        }
        ((SQLServerDataSource)nativeDataSource).setReceiveStringParameterType(receiveStringParameterType);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setReceiveStringParameterType");
        }
    } // end of setReceiveStringParameterType


    public void setSelectMethod(String selectMethod) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setSelectMethod(String selectMethod)");
            logger.println("selectMethod = "+ selectMethod);
        }
        ((SQLServerDataSource)nativeDataSource).setSelectMethod(selectMethod);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setSelectMethod");
        }
    } // end of setSelectMethod


    /**
     * The trace text names ManagedConnectionFactory rather than this class, the same prefix every
     * setter here uses, so this class's trace lines are found by that prefix.
     */
    public void setSendStringParametersAsUnicode(Boolean sendStringParametersAsUnicode) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter(
                "ManagedConnectionFactory.setSendStringParametersAsUnicode(Boolean sendStringParametersAsUnicode)");
            logger.println("sendStringParametersAsUnicode = "+ sendStringParametersAsUnicode);
        }
        ((SQLServerDataSource)nativeDataSource).setSendStringParametersAsUnicode(sendStringParametersAsUnicode);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setSendStringParametersAsUnicode");
        }
    } // end of setSendStringParametersAsUnicode


    public void setSnapshotSerializable(Boolean snapshotSerializable) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setSnapshotSerializable(Boolean snapshotSerializable)");
            logger.println("snapshotSerializable = "+ snapshotSerializable);
        }
        ((SQLServerDataSource)nativeDataSource).setSnapshotSerializable(snapshotSerializable);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setSnapshotSerializable");
        }
    } // end of setSnapshotSerializable


    public void setTransactionMode(String transactionMode) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setTransactionMode(String transactionMode)");
            logger.println("transactionMode = "+ transactionMode);
        }
        ((SQLServerDataSource)nativeDataSource).setTransactionMode(transactionMode);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setTransactionMode");
        }
    } // end of setTransactionMode


    public void setDescribeParameters(String describeParameters) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setDescribeParameters(String describeParameters)");
            logger.println("describeParameters = "+ describeParameters);
        }
        ((SQLServerDataSource)nativeDataSource).setDescribeParameters(describeParameters);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setDescribeParameters");
        }
    } // end of setDescribeParameters


    public void setUseServerSideUpdatableCursors(Boolean useServerSideUpdatableCursors) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter(
                "ManagedConnectionFactory.setUseServerSideUpdatableCursors(Boolean useServerSideUpdatableCursors)");
            logger.println("useServerSideUpdatableCursors = "+ useServerSideUpdatableCursors);
        }
        ((SQLServerDataSource)nativeDataSource).setUseServerSideUpdatableCursors(useServerSideUpdatableCursors);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setUseServerSideUpdatableCursors");
        }
    } // end of setUseServerSideUpdatableCursors


    public void setWSID(String WSID) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setWSID(String WSID)");
            logger.println("WSID = "+ WSID);
        }
        ((SQLServerDataSource)nativeDataSource).setWSID(WSID);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setWSID");
        }
    } // end of setWSID


    public void setXATransactionGroup(String XATransactionGroup) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setXATransactionGroup(String XATransactionGroup)");
            logger.println("XATransactionGroup = "+ XATransactionGroup);
        }
        ((SQLServerDataSource)nativeDataSource).setXATransactionGroup(XATransactionGroup);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setXATransactionGroup");
        }
    } // end of setXATransactionGroup


    /**
     * Only the data source's stored setting changes. This class keeps no connections, so nothing
     * here updates connections made before the call.
     */
    public void setEncryptionMethod(String encryptionMethod) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setEncryptionMethod(String encryptionMethod)");
            logger.println("encryptionMethod = "+ encryptionMethod);
        }
        ((SQLServerDataSource)nativeDataSource).setEncryptionMethod(encryptionMethod);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setEncryptionMethod");
        }
    } // end of setEncryptionMethod


    public void setTrustStore(String trustStore) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setTrustStore(String trustStore)");
            logger.println("trustStore = "+ trustStore);
        }
        ((SQLServerDataSource)nativeDataSource).setTrustStore(trustStore);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setTrustStore");
        }
    } // end of setTrustStore


    /**
     * A null password is logged as null and any other value as the same fixed mask, so the trace
     * shows whether a password was set but not its content or length.
     */
    public void setTrustStorePassword(String trustStorePassword) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setTrustStorePassword(String trustStorePassword)");
            // the password itself is never written to the log
            logger.println("trustStorePassword = "+ (trustStorePassword == null ? null : "********"));
        }
        ((SQLServerDataSource)nativeDataSource).setTrustStorePassword(trustStorePassword);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setTrustStorePassword");
        }
    } // end of setTrustStorePassword


    public void setValidateServerCertificate(Boolean b) {
        // A null argument returns before anything is logged or forwarded, leaving the data
        // source's setting unchanged. Without this check, b.booleanValue() below would throw
        // NullPointerException.
        if (b==null) {
            return;
		}
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setValidateServerCertificate(Boolean b)");
            logger.println("b = " + b);
        }
        ((SQLServerDataSource)nativeDataSource).setValidateServerCertificate(b.booleanValue());
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setValidateServerCertificate");
        }
    } // end of setValidateServerCertificate


    public void setHostNameInCertificate(String hostNameInCertificate) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setHostNameInCertificate(String hostNameInCertificate)");
            logger.println("hostNameInCertificate = "+ hostNameInCertificate);
        }
        ((SQLServerDataSource)nativeDataSource).setHostNameInCertificate(hostNameInCertificate);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setHostNameInCertificate");
        }
    } // end of setHostNameInCertificate


    public void setXMLDescribeType(String XMLDescribeType) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setXMLDescribeType(String XMLDescribeType)");
            logger.println("XMLDescribeType = "+ XMLDescribeType);
        }
        ((SQLServerDataSource)nativeDataSource).setXMLDescribeType(XMLDescribeType);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setXMLDescribeType");
        }
    } // end of setXMLDescribeType


    public void setDefaultScale(Integer defaultScale) {
        if (logger.getLogWriter()!=null) {
            logger.printEnter("ManagedConnectionFactory.setDefaultScale(Integer defaultScale)");
            logger.println("defaultScale = "+ defaultScale);
        }
        ((SQLServerDataSource)nativeDataSource).setDefaultScale(defaultScale);
        if (logger.getLogWriter()!=null) {
            logger.printExit("ManagedConnectionFactory.setDefaultScale");
        }
    } // end of setDefaultScale


    public void setFetchTSWTZasTimestamp(String fetchTSWTZasTimestamp) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setFetchTSWTZasTimestamp(String fetchTSWTZasTimestamp)");
            logger.println("fetchTSWTZasTimestamp = " + fetchTSWTZasTimestamp);
        }
        ((SQLServerDataSource)nativeDataSource).setFetchTSWTZasTimestamp(fetchTSWTZasTimestamp);
        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnectionFactory.setFetchTSWTZasTimestamp");
        }
    } // end of setFetchTSWTZasTimestamp


    public void setFetchTWFSasTime(String fetchTWFSasTime) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setFetchTWFSasTime(String fetchTWFSasTime)");
            logger.println("fetchTWFSasTime = " + fetchTWFSasTime);
        }
        ((SQLServerDataSource)nativeDataSource).setFetchTWFSasTime(fetchTWFSasTime);
        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnectionFactory.setFetchTWFSasTime");
        }
    } // end of setFetchTWFSasTime


    /**
     * Last of the forwarded setters. For a new property to take part in factory matching, it needs
     * a getter, a setter, a check in implCompareProperties and an append in implGetHashString.
     */
    public void setTruncateFractionalSeconds(String truncateFractionalSeconds) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setTruncateFractionalSeconds(String truncateFractionalSeconds)");
            logger.println("truncateFractionalSeconds = " + truncateFractionalSeconds);
        }
        ((SQLServerDataSource)nativeDataSource).setTruncateFractionalSeconds(truncateFractionalSeconds);
        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnectionFactory.setTruncateFractionalSeconds");
        }
    } // end of setTruncateFractionalSeconds


    // Compare this mcf's properties with another mcf.
    //
    // Return true only if all of the properties are equal otherwise return
    // false.
    protected boolean implCompareProperties(BaseDataSource mcf1,BaseDataSource mcf2) {
        // If either argument is not a SQLServerDataSource, the whole block is skipped and the
        // method returns true. For example, comparing a SQLServerDataSource with some other
        // BaseDataSource yields true.
        if (mcf1 instanceof SQLServerDataSource && mcf2 instanceof SQLServerDataSource) {
            SQLServerDataSource ss1 = (SQLServerDataSource)mcf1;
            SQLServerDataSource ss2 = (SQLServerDataSource)mcf2;

            // Flag and numeric properties are compared with != on whatever the data source getters
            // return, while String properties go through JCAUtil.isEqual.
            if (ss1.getAlwaysReportTriggerResults() != ss2.getAlwaysReportTriggerResults()) {
				return false;
			}
            // Checks run in a fixed order, and the first difference returns false at once, so the
            // getters after a mismatch are not called.
            if (!JCAUtil.isEqual(ss1.getAuthenticationMethod(), ss2.getAuthenticationMethod())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getCodePageOverride(), ss2.getCodePageOverride())) {
				return false;
			}
            if (ss1.getEnableCancelTimeout() != ss2.getEnableCancelTimeout()) {
				return false;
			}
            if (ss1.getHostProcess() != ss2.getHostProcess()) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getNetAddress(), ss2.getNetAddress())) {
				return false;
			}
            if (ss1.getPacketSize() != ss2.getPacketSize()) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getProgramName(), ss2.getProgramName())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getReceiveStringParameterType(), ss2.getReceiveStringParameterType())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getSelectMethod(), ss2.getSelectMethod())) {
				return false;
			}
            if (ss1.getSendStringParametersAsUnicode() != ss2.getSendStringParametersAsUnicode()) {
				return false;
			}
            if (ss1.getSnapshotSerializable() != ss2.getSnapshotSerializable()) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getTransactionMode(), ss2.getTransactionMode())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getDescribeParameters(), ss2.getDescribeParameters())) {
				return false;
			}
            if (ss1.getUseServerSideUpdatableCursors() != ss2.getUseServerSideUpdatableCursors()) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getWSID(), ss2.getWSID())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getXATransactionGroup(), ss2.getXATransactionGroup())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getEncryptionMethod(), ss2.getEncryptionMethod())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getTrustStore(), ss2.getTrustStore())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getTrustStorePassword(), ss2.getTrustStorePassword())) {
				return false;
			}
            if (ss1.getValidateServerCertificate() != ss2.getValidateServerCertificate()) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getHostNameInCertificate(), ss2.getHostNameInCertificate())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getXMLDescribeType(), ss2.getXMLDescribeType())) {
				return false;
			}
            if (ss1.getDefaultScale() != ss2.getDefaultScale()) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getFetchTSWTZasTimestamp(), ss2.getFetchTSWTZasTimestamp())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getFetchTWFSasTime(), ss2.getFetchTWFSasTime())) {
				return false;
			}
            if (!JCAUtil.isEqual(ss1.getTruncateFractionalSeconds(), ss2.getTruncateFractionalSeconds())) {
				return false;
			}
        }
        // Reached either when all 27 checks pass or when the type test above failed.
        return true;
	} // end of implCompareProperties


    // Combine this mcf's properties into a single string.
    protected String implGetHashString() {
        // If nativeDataSource holds anything other than a SQLServerDataSource, the result is an
        // empty string instead of a cast failure.
        if (nativeDataSource instanceof SQLServerDataSource) {
            SQLServerDataSource ds = (SQLServerDataSource)nativeDataSource;
            StringBuffer sb = new StringBuffer();

            // Appends the same 27 properties, in the same order, that implCompareProperties
            // checks, with no separator between them. For example, a true flag followed by a null
            // String adds the text truenull.
            sb.append(ds.getAlwaysReportTriggerResults());
            sb.append(ds.getAuthenticationMethod());
            sb.append(ds.getCodePageOverride());
            sb.append(ds.getEnableCancelTimeout());
            sb.append(ds.getHostProcess());
            sb.append(ds.getNetAddress());
            sb.append(ds.getPacketSize());
            sb.append(ds.getProgramName());
            sb.append(ds.getReceiveStringParameterType());
            sb.append(ds.getSelectMethod());
            sb.append(ds.getSendStringParametersAsUnicode());
            sb.append(ds.getSnapshotSerializable());
            sb.append(ds.getTransactionMode());
            sb.append(ds.getDescribeParameters());
            sb.append(ds.getUseServerSideUpdatableCursors());
            sb.append(ds.getWSID());
            sb.append(ds.getXATransactionGroup());
            sb.append(ds.getEncryptionMethod());
            sb.append(ds.getTrustStore());
            sb.append(ds.getTrustStorePassword());
            sb.append(ds.getValidateServerCertificate());
            sb.append(ds.getHostNameInCertificate());
            sb.append(ds.getXMLDescribeType());
            sb.append(ds.getDefaultScale());
            sb.append(ds.getFetchTSWTZasTimestamp());
            sb.append(ds.getFetchTWFSasTime());
            sb.append(ds.getTruncateFractionalSeconds());

            // Rebuilt from the data source on every call, so the result changes as soon as a
            // setter changes any of the listed properties.
            return sb.toString();
        }
        return "";
    } // end of implGetHashString

} // end of SQLServerManagedConnectionFactory
