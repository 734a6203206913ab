/*
 * Exposes Oracle connection settings on a JCA managed connection factory by forwarding each getter
 * and setter to the OracleDataSource held in the inherited nativeDataSource field. Each setter
 * traces its entry, the new value and its exit through the inherited logger, but only when a log
 * writer is attached, and password values are masked. implCompareProperties and implGetHashString
 * read the same 26 properties in the same order, so the two must be changed together. If one lists
 * a property the other lacks, factories that match can yield different hash strings, or factories
 * that differ can still match.
 */
package com.cymelia.docushare.resource.jdbc.spi;

import com.cymelia.docushare.jdbcx.oracle.OracleDataSource;
import com.cymelia.docushare.jdbcx.db2base.BaseDataSource;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAManagedConnectionFactoryCommon;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAUtil;

/**
 * Adds only Oracle-specific accessors and the two property hooks. Logging and the nativeDataSource
 * field come from JCAManagedConnectionFactoryCommon.
 */
public class OracleManagedConnectionFactory extends JCAManagedConnectionFactoryCommon
{

    /* Revision marker embedded in the class. */
    private static String footprint = "$Revision:   3.20.1.0  $" ;

    /**
     * The "Oracle" label and a new OracleDataSource go to the superclass. Every accessor below
     * casts nativeDataSource to OracleDataSource, so that field must keep holding an instance of
     * that type.
     */
    public OracleManagedConnectionFactory()
    {
        super("Oracle", new OracleDataSource());
    }


    /**
     * Getters return the data source's current value as it is. Unlike getNewPassword, they do not
     * check nativeDataSource for null before the cast and call.
     */
    public String getSysLoginRole()
    {
        return ((OracleDataSource) nativeDataSource).getSysLoginRole();
    }

    public void setSysLoginRole(
        String sysLoginRole)
		{
			// The log writer is checked before and again after the data source call. If
			// setSysLoginRole throws, the exit trace is never written and the exception reaches
			// the caller.
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.SysLoginRole(String sysLoginRole)" );
				// The role is written to the log in clear text. Only the password-style setters
				// mask their argument.
				logger.println( "sysLoginRole = " + sysLoginRole );
			}   
			((OracleDataSource) nativeDataSource).setSysLoginRole(sysLoginRole);

			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.SysLoginRole" );
		}

    public String getCommitBehavior()
    {
        return ((OracleDataSource) nativeDataSource).getCommitBehavior();
    }

    /**
     * Follows the same trace-set-trace pattern, with no check or conversion of the value. Whatever
     * the string holds goes straight to the data source.
     */
    public void setCommitBehavior(
        String commitBehavior)
		{
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.CommitBehavior(String commitBehavior)" );
				logger.println( "commitBehavior = " + commitBehavior );
			}
			((OracleDataSource) nativeDataSource).setCommitBehavior(commitBehavior);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.CommitBehavior" );
		}

    public String getEncryptionMethod()
    {
        return ((OracleDataSource) nativeDataSource).getEncryptionMethod();
    }

    /**
     * The value is passed on unchanged. This setting is also part of the property comparison and
     * the hash string below.
     */
    public void setEncryptionMethod(
        String encryptionMethod)
		{
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.EncryptionMethod(String encryptionMethod)" );
				logger.println( "encryptionMethod = " + encryptionMethod );
			}
			((OracleDataSource) nativeDataSource).setEncryptionMethod(encryptionMethod);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.EncryptionMethod" );
		}

    /**
     * This getter alone guards against a null nativeDataSource and returns null in that case. The
     * other getters, and setNewPassword itself, would throw NullPointerException.
     */
    public final String getNewPassword()
    {
        if(nativeDataSource == null)
	   return null;
	else
	  return ((OracleDataSource) nativeDataSource).getNewPassword();
    }

    public final void setNewPassword(
        String str)
	{
	    if ( logger.getLogWriter() != null )
		{
		    logger.printEnter( "ManagedConnectionFactory.setNewPassword(String str)" );
		    // Non-null values print as eight asterisks, so the log shows only whether a value was
		    // given. For example, "secret" logs "str = ********", while null logs "str = null".
		    logger.println( "str = " + (str == null ? null : "********") );
		}
	    ((OracleDataSource) nativeDataSource).setNewPassword(str);
	    if ( logger.getLogWriter() != null )
		logger.printExit( "ManagedConnectionFactory.setNewPassword" );
	}

    public String getKeyPassword()
    {
        return ((OracleDataSource) nativeDataSource).getKeyPassword();
    }

    /**
     * Masked the same way as setNewPassword. The raw value still goes to the data source and later
     * into the hash string.
     */
    public void setKeyPassword(
        String keyPassword)
		{
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.KeyPassword(String keyPassword)" );
				// A null argument logs as "keyPassword = null"; any non-null value, even an empty
				// string, logs as asterisks.
				logger.println( "keyPassword = " + (keyPassword == null ? null : "********") );
			}
			((OracleDataSource) nativeDataSource).setKeyPassword(keyPassword);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.KeyPassword" );
		}

    public String getKeyStore()
    {
        return ((OracleDataSource) nativeDataSource).getKeyStore();
    }

    /**
     * The key store value is logged unmasked, while its password setter below masks its own value.
     */
    public void setKeyStore(
        String keyStore)
		{
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.KeyStore(String keyStore)" );
				logger.println( "keyStore = " + keyStore );
			}
			((OracleDataSource) nativeDataSource).setKeyStore(keyStore);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.KeyStore" );
		}

    public String getKeyStorePassword()
    {
        return ((OracleDataSource) nativeDataSource).getKeyStorePassword();
    }

    /**
     * The password is masked in the trace but sent to the data source as given.
     */
    public void setKeyStorePassword(
        String keyStorePassword)
		{
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.KeyStorePassword(String keyStorePassword)" );
				logger.println( "keyStorePassword = " + (keyStorePassword == null ? null : "********") );
			}
			((OracleDataSource) nativeDataSource).setKeyStorePassword(keyStorePassword);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.KeyStorePassword" );
		}

    public String getTrustStore()
    {
        return ((OracleDataSource) nativeDataSource).getTrustStore();
    }

    /**
     * Logged in clear text, like the key store path.
     */
    public void setTrustStore(
        String trustStore)
		{
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.TrustStore(String trustStore)" );
				logger.println( "trustStore = " + trustStore );
			}
			((OracleDataSource) nativeDataSource).setTrustStore(trustStore);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.TrustStore" );
		}

    public String getTrustStorePassword()
    {
        return ((OracleDataSource) nativeDataSource).getTrustStorePassword();
    }

    /**
     * Same masking rule: null logs "null", anything else logs "********".
     */
    public void setTrustStorePassword(
        String trustStorePassword)
		{
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.TrustStorePassword(String trustStorePassword)" );
				logger.println( "trustStorePassword = " + (trustStorePassword == null ? null : "********") );
			}
			((OracleDataSource) nativeDataSource).setTrustStorePassword(trustStorePassword);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.TrustStorePassword" );
		}

    /**
     * Each call returns a new Boolean object, so callers must compare results with equals, not ==.
     */
    public Boolean getValidateServerCertificate()
    {
        return new Boolean(((OracleDataSource) nativeDataSource).getValidateServerCertificate());
    }

    public void setValidateServerCertificate(
        Boolean b)
	{
	    // A null argument returns at once, before any trace or data source call, so the previous
	    // setting stays. For example, setValidateServerCertificate(null) after
	    // setValidateServerCertificate(TRUE) leaves the setting true.
	    if(b == null)
	    {
		return;
	    }
	    if ( logger.getLogWriter() != null )
	    {
		logger.printEnter( "ManagedConnectionFactory.setValidateServerCertificate(Boolean b)" );
		logger.println( "b = " + b );
	    }
	    ((OracleDataSource) nativeDataSource).setValidateServerCertificate(b);

	    if ( logger.getLogWriter() != null )
		logger.printExit( "ManagedConnectionFactory.setValidateServerCertificate" );
	}

    public String getHostNameInCertificate()
    {
        return ((OracleDataSource) nativeDataSource).getHostNameInCertificate();
    }

    /**
     * No null guard here, unlike the Boolean setters, so null reaches the data source's setter.
     */
    public void setHostNameInCertificate(
        String hostNameInCertificate)
	{
	    if ( logger.getLogWriter() != null )
	    {
		logger.printEnter( "ManagedConnectionFactory.setHostNameInCertificate(String hostNameInCertificate)" );
		logger.println( "hostNameInCertificate = " + hostNameInCertificate );
	    }
	    ((OracleDataSource) nativeDataSource).setHostNameInCertificate(hostNameInCertificate);

	    if ( logger.getLogWriter() != null )
		logger.printExit( "ManagedConnectionFactory.setHostNameInCertificate" );
	}

    public String getSendFloatParametersAsString()
    {
        return ((OracleDataSource) nativeDataSource).getSendFloatParametersAsString();
    }

    /**
     * The string is forwarded unchanged. It is one of the properties compared and hashed below.
     */
    public void setSendFloatParametersAsString(
        String sendFloatParametersAsString)
	{
	    if ( logger.getLogWriter() != null )
	    {
		logger.printEnter( "ManagedConnectionFactory.setsendFloatParametersAsString(String sendFloatParametersAsString)" );
		logger.println( "sendFloatParametersAsString = " + sendFloatParametersAsString );
	    }
	    ((OracleDataSource) nativeDataSource).setSendFloatParametersAsString(sendFloatParametersAsString);
	    if ( logger.getLogWriter() != null )
		logger.printExit( "ManagedConnectionFactory.setSendFloatParametersAsString" );
	}

    public String getAuthenticationMethod()
    {
        return ((OracleDataSource) nativeDataSource).getAuthenticationMethod();
    }


    /**
     * Like the other String setters, this has no check on the value and no null guard.
     */
    public void setAuthenticationMethod(
        String authenticationMethod)
    {
	    if ( logger.getLogWriter() != null )
	    {
		logger.printEnter( "ManagedConnectionFactory.setAuthenticationMethod(String authenticationMethod)" );
		logger.println( "authenticationMethod = " + authenticationMethod );
	    }
	    ((OracleDataSource) nativeDataSource).setAuthenticationMethod(authenticationMethod);
	    if ( logger.getLogWriter() != null )
		logger.printExit( "ManagedConnectionFactory.setAuthenticationMethod" );
    }

    public String getTNSNamesFile()
    {
        return ((OracleDataSource) nativeDataSource).getTNSNamesFile();
    }

    /**
     * Forwards the value as given. This file is one of the compared and hashed properties.
     */
    public void setTNSNamesFile(
        String tnsNamesFile)
    {
		if ( logger.getLogWriter() != null )
		{
			logger.printEnter( "ManagedConnectionFactory.setTNSNamesFile(String tnsNamesFile)" );
			logger.println( "tnsNamesFile = " + tnsNamesFile );
		}
		((OracleDataSource) nativeDataSource).setTNSNamesFile(tnsNamesFile);
		if ( logger.getLogWriter() != null )
			logger.printExit( "ManagedConnectionFactory.setTNSNamesFile" );
    }

    public String getSupportLinks()
    {
        return ((OracleDataSource) nativeDataSource).getSupportLinks();
    }

    /**
     * The exit trace uses the label "ManagedConnectionFactory.supportLinks", which differs from
     * the enter label. Log searches must use both labels.
     */
    public void setSupportLinks(
        String supportLinks)
    {
		if ( logger.getLogWriter() != null )
		{
			logger.printEnter( "ManagedConnectionFactory.setSupportLinks(String supportLinks)" );
			logger.println( "supportLinks = " + supportLinks );
		}
		((OracleDataSource) nativeDataSource).setSupportLinks(supportLinks);
		if ( logger.getLogWriter() != null )
			logger.printExit( "ManagedConnectionFactory.supportLinks" );
    }

    public String getServiceName()
    {
        return ((OracleDataSource) nativeDataSource).getServiceName();
    }

    /**
     * serviceName is not one of the properties compared or hashed below. Changing it alone leaves
     * both results the same.
     */
    public void setServiceName(
        String serviceName)
		{
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.setServiceName(String serviceName)" );
				logger.println( "serviceName = " + serviceName );
			}
			((OracleDataSource) nativeDataSource).setServiceName(serviceName);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.setServiceName" );
		}

    public String getCodePageOverride()
    {
        return ((OracleDataSource) nativeDataSource).getCodePageOverride();
    }

    /**
     * Forwarded as given. Compared and hashed below.
     */
    public void setCodePageOverride(
        String codePageOverride)
    {
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.setCodePageOverride(String codePageOverride)" );
				logger.println( "codePageOverride = " + codePageOverride );
			}
			((OracleDataSource) nativeDataSource).setCodePageOverride(codePageOverride);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.setCodePageOverride" );
    }

    public String getServerType()
    {
        return ((OracleDataSource) nativeDataSource).getServerType();
    }

    public void setServerType(
        String serverType)
    {
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.setServerType(String serverType)" );
				logger.println( "serverType = " + serverType );
			}
			((OracleDataSource) nativeDataSource).setServerType(serverType);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.setServerType" );
    }

    /**
     * Returns a new Integer on each call, so two results from equal settings are different
     * objects.
     */
    public Integer getWireProtocolMode()
    {
        return new Integer(((OracleDataSource) nativeDataSource).getWireProtocolMode());
    }

    /**
     * The Integer passes through without a null check, unlike setEnableCancelTimeout and the other
     * Boolean setters.
     */
    public void setWireProtocolMode(
        Integer wireProtocolMode)
    {
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.setWireProtocolMode(Integer wireProtocolMode)" );
				logger.println( "wireProtocolMode = " + wireProtocolMode );
			}
			((OracleDataSource) nativeDataSource).setWireProtocolMode(wireProtocolMode);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.setWireProtocolMode" );
    }

    public String getTNSServerName()
    {
        return ((OracleDataSource) nativeDataSource).getTNSServerName();
    }

    public void setTNSServerName(
        String tnsServerName)
    {
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.setTNSServerName(String tnsServerName)" );
				logger.println( "tnsServerName = " + tnsServerName );
			}
			((OracleDataSource) nativeDataSource).setTNSServerName(tnsServerName);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.setTNSServerName" );
    }

    public String getSID()
    {
        return ((OracleDataSource) nativeDataSource).getSID();
    }

    /**
     * The SID is the first property checked in implCompareProperties and the first appended in
     * implGetHashString.
     */
    public void setSID(
        String sid)
    {
			if ( logger.getLogWriter() != null )
			{
				logger.printEnter( "ManagedConnectionFactory.setSID(String sid)" );
				logger.println( "sid = " + sid );
			}
			((OracleDataSource) nativeDataSource).setSID(sid);
			if ( logger.getLogWriter() != null )
				logger.printExit( "ManagedConnectionFactory.setSID" );
    }

    public String getFetchTSWTZasTimestamp()
	{
		return ((OracleDataSource) nativeDataSource).getFetchTSWTZasTimestamp();
	}

    /**
     * The argument is logged under the fetchTSWTZasTimestamp label, whatever the parameter name.
     */
    public void setFetchTSWTZasTimestamp(String sid)
	{
		if ( logger.getLogWriter() != null )
		{
			logger.printEnter( "ManagedConnectionFactory.setFetchTSWTZasTimestamp(String sid)" );
			logger.println( "fetchTSWTZasTimestamp = " + sid );
		}
		((OracleDataSource) nativeDataSource).setFetchTSWTZasTimestamp(sid);
		if ( logger.getLogWriter() != null )
			logger.printExit( "ManagedConnectionFactory.setFetchTSWTZasTimestamp" );
	}


    /**
     * Wraps the data source's value in a new Boolean each time.
     */
    public Boolean getEnableCancelTimeout()
	{
		return new Boolean(((OracleDataSource) nativeDataSource).getEnableCancelTimeout());
	}
	
    public Integer getInitialColumnBufferSize()
	{
	    return new Integer(((OracleDataSource) nativeDataSource).getInitialColumnBufferSize());
	}

    /**
     * No null guard, so a null Integer reaches the data source setter. initialColumnBufferSize is
     * neither compared nor hashed below.
     */
    public void setInitialColumnBufferSize(Integer b)
	{
	    if (logger.getLogWriter() != null)
		{
		    logger.printEnter("ManagedConnectionFactory.setInitialColumnBufferSize(Integer initialColumnBufferSize)");
		    logger.println("initialColumnBufferSize = " + b);
		}
	    ((OracleDataSource) nativeDataSource).setInitialColumnBufferSize(b);
	    if (logger.getLogWriter() != null)
		logger.printExit("ManagedConnectionFactory.setInitialColumnBufferSize");
	}

    /**
     * A null argument is ignored without a trace. enableCancelTimeout is not part of the
     * comparison or hash below.
     */
    public void setEnableCancelTimeout(Boolean b)
	{
		if(b == null)
			return;

		if ( logger.getLogWriter() != null )
		{
			logger.printEnter( "ManagedConnectionFactory.setEnableCancelTimeout(Boolean b)" );
			logger.println( "b = " + b );
		}
		((OracleDataSource) nativeDataSource).setEnableCancelTimeout(b);

		if ( logger.getLogWriter() != null )
			logger.printExit( "ManagedConnectionFactory.setEnableCancelTimeout" );
	}

    public Boolean getEnableServerResultCache()
	{
		return new Boolean(((OracleDataSource) nativeDataSource).getEnableServerResultCache());
	}
	
    /**
     * A null argument leaves the current value in place. This flag is both compared and hashed.
     */
    public void setEnableServerResultCache(Boolean b)
	{
		if(b == null)
			return;

		if ( logger.getLogWriter() != null )
		{
			logger.printEnter( "ManagedConnectionFactory.setEnableServerResultCache(Boolean b)" );
			logger.println( "b = " + b );
		}
		((OracleDataSource) nativeDataSource).setEnableServerResultCache(b);

		if ( logger.getLogWriter() != null )
			logger.printExit( "ManagedConnectionFactory.setEnableServerResultCache" );
	}

	public Boolean getStringParamsMustMatchCharColumns() {
	    return new Boolean(((OracleDataSource) nativeDataSource).getStringParamsMustMatchCharColumns());
	}

    /**
     * Null returns early. This flag is not part of the comparison or hash below.
     */
    public void setStringParamsMustMatchCharColumns(Boolean b) 
	{
	    if(b == null)
		return;

		if ( logger.getLogWriter() != null )
		{
			logger.printEnter( "ManagedConnectionFactory.setStringParamsMustMatchCharColumns(Boolean b)" );
			logger.println( "b = " + b );
		}
		((OracleDataSource) nativeDataSource).setStringParamsMustMatchCharColumns(b);

		if ( logger.getLogWriter() != null )
			logger.printExit( "ManagedConnectionFactory.setStringParamsMustMatchCharColumns" );
	}

	public Integer getSDUSize() {
	    return new Integer(((OracleDataSource) nativeDataSource).getSDUSize());
	}

    /**
     * No null guard. The SDU size is compared and hashed below.
     */
    public void setSDUSize(Integer SDUSize) {
		if ( logger.getLogWriter() != null )
		{
			logger.printEnter( "ManagedConnectionFactory.setSDUSize(Integer SDUSize)" );
			logger.println( "SDUSize = " + SDUSize );
		}
		((OracleDataSource) nativeDataSource).setSDUSize(SDUSize);
		if ( logger.getLogWriter() != null )
			logger.printExit( "ManagedConnectionFactory.setSDUSize" );
    }

    public String getrefCursorSupport()
	{
		return ((OracleDataSource) nativeDataSource).getrefCursorSupport();
	}

    /**
     * The argument is logged under the refCursorSupport label. The value is compared and hashed.
     */
    public void setrefCursorSupport(String sid)
	{
		if ( logger.getLogWriter() != null )
		{
			logger.printEnter( "ManagedConnectionFactory.setrefCursorSupport(String sid)" );
			logger.println( "refCursorSupport = " + sid );
		}
		((OracleDataSource) nativeDataSource).setrefCursorSupport(sid);
		if ( logger.getLogWriter() != null )
			logger.printExit( "ManagedConnectionFactory.setrefCursorSupport" );
	}

    /**
     * Returns true only when both arguments are OracleDataSource and all 26 listed properties
     * match. Any other pair returns false, even two identical data sources of another type.
     * serviceName, enableCancelTimeout, initialColumnBufferSize and
     * stringParamsMustMatchCharColumns do not affect the result.
     */
    protected boolean implCompareProperties(
		BaseDataSource ds1, BaseDataSource ds2)
	{
	    if( ds1 instanceof OracleDataSource && ds2 instanceof OracleDataSource )
        {
            OracleDataSource o1 = (OracleDataSource)ds1;
            OracleDataSource o2 = (OracleDataSource)ds2;
		
            // Returns false at the first mismatch. The order of checks changes only how many
            // getters run, not the result.
            if(!JCAUtil.isEqual(o1.getSID(), o2.getSID())) return false;
            if(!JCAUtil.isEqual(o1.getCodePageOverride(), o2.getCodePageOverride())) return false;
            if(!JCAUtil.isEqual(o1.getAlternateServers(), o2.getAlternateServers())) return false;
            if(!JCAUtil.isEqual(o1.getAuthenticationMethod(),o2.getAuthenticationMethod())) return false;
            if(!JCAUtil.isEqual(o1.getFetchTSWTZasTimestamp(),o2.getFetchTSWTZasTimestamp())) return false;
            if(!JCAUtil.isEqual(o1.getrefCursorSupport(),o2.getrefCursorSupport())) return false;
            if(!JCAUtil.isEqual(o1.getSendFloatParametersAsString(), o2.getSendFloatParametersAsString())) return false;
            if(!JCAUtil.isEqual(o1.getServerType(), o2.getServerType())) return false;
            if(!JCAUtil.isEqual(o1.getServerName(), o2.getServerName())) return false;
            if(!JCAUtil.isEqual(o1.getTNSNamesFile(), o2.getTNSNamesFile())) return false;
            if(!JCAUtil.isEqual(o1.getTNSServerName(), o2.getTNSServerName())) return false;
            if(!JCAUtil.isEqual(o1.getSupportLinks(), o2.getSupportLinks())) return false;
            // Wire protocol mode, validate server certificate, SDU size and server result cache
            // are compared with != directly, not through JCAUtil.isEqual like the rest.
            if(o1.getWireProtocolMode() != o2.getWireProtocolMode()) return false;
            if(!JCAUtil.isEqual(o1.getEncryptionMethod(), o2.getEncryptionMethod())) return false;
            if(!JCAUtil.isEqual(o1.getKeyPassword(), o2.getKeyPassword())) return false;
            if(!JCAUtil.isEqual(o1.getKeyStore(), o2.getKeyStore())) return false;
            if(!JCAUtil.isEqual(o1.getKeyStorePassword(), o2.getKeyStorePassword())) return false;
            if(!JCAUtil.isEqual(o1.getTrustStore(), o2.getTrustStore())) return false;
            if(!JCAUtil.isEqual(o1.getTrustStorePassword(), o2.getTrustStorePassword())) return false;
            if(o1.getValidateServerCertificate() != o2.getValidateServerCertificate()) return false;
            if(!JCAUtil.isEqual(o1.getHostNameInCertificate(), o2.getHostNameInCertificate())) return false;
            if(o1.getSDUSize() != o2.getSDUSize()) return false;
            if(o1.getEnableServerResultCache() != o2.getEnableServerResultCache()) return false;
		if(!JCAUtil.isEqual(o1.getSysLoginRole(), o2.getSysLoginRole())) return false;
		if(!JCAUtil.isEqual(o1.getCommitBehavior(), o2.getCommitBehavior())) return false;
		if(!JCAUtil.isEqual(o1.getNewPassword(), o2.getNewPassword())) return false;
		return true;
        }

        return false;
    }

    /**
     * Appends the same 26 properties, in the same order as implCompareProperties, with no
     * separators. A StringBuffer writes a null value as "null". For example, SID "ORCL" followed
     * by a null code page override starts the string as "ORCLnull".
     */
    protected String implGetHashString()
    {
        StringBuffer sb = new StringBuffer();
        if( nativeDataSource instanceof OracleDataSource )
        {
            OracleDataSource ni = (OracleDataSource)nativeDataSource;
            sb.append(ni.getSID());
            sb.append(ni.getCodePageOverride());
            sb.append(ni.getAlternateServers());
            sb.append(ni.getAuthenticationMethod());
            sb.append(ni.getFetchTSWTZasTimestamp());
            sb.append(ni.getrefCursorSupport());
            sb.append(ni.getSendFloatParametersAsString());
            sb.append(ni.getServerType());
            sb.append(ni.getServerName());
            sb.append(ni.getTNSNamesFile());
            sb.append(ni.getTNSServerName());
            sb.append(ni.getSupportLinks());
            sb.append(ni.getWireProtocolMode());
            sb.append(ni.getEncryptionMethod());
            sb.append(ni.getKeyPassword());
            sb.append(ni.getKeyStore());
            sb.append(ni.getKeyStorePassword());
            sb.append(ni.getTrustStore());
            sb.append(ni.getTrustStorePassword());
            sb.append(ni.getValidateServerCertificate());
            sb.append(ni.getHostNameInCertificate());
            sb.append(ni.getSDUSize());
            sb.append(ni.getEnableServerResultCache());
		sb.append(ni.getSysLoginRole());
		sb.append(ni.getCommitBehavior());
		sb.append(ni.getNewPassword());

            return sb.toString();
        }

        // An empty string is returned when nativeDataSource is not an OracleDataSource.
        return "";
    }

}
