package com.cymelia.docushare.resource.jdbcdb2.spi;

import com.cymelia.docushare.db2util.UtilDebug;
import com.cymelia.docushare.jdbcx.db2base.BaseDataSource;
import com.cymelia.docushare.jdbcx.db2base.BaseXADataSource;
import com.cymelia.docushare.resource.jdbc.spi.JCAManagedConnectionFactory;
import com.cymelia.docushare.resource.jdbcdb2.JCAClassUtility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.sql.PooledConnection;

public abstract class JCAManagedConnectionFactoryCommon
    extends JCAManagedConnectionFactory {

    private static String footprint = "$Revision:   1.8.2.0  $";
    /**
     * Every connection property of the factory is read from and written to this data source. Its
     * settings decide equals and hashCode.
     */
    protected BaseDataSource   nativeDataSource;
    /**
     * Transient and rebuilt in readObject, so it is never serialized with the factory.
     */
    protected transient JCAExceptions exceptions;
    /**
     * Transient and rebuilt in readObject from spyAttributes.
     */
    protected transient JCALogger logger;
    /**
     * Kept so that the logger can be recreated after deserialization.
     */
    protected String spyAttributes;
    /**
     * Serialized so that readObject can rebuild the exceptions helper under the same name.
     */
    protected String connectorName;

    public JCAManagedConnectionFactoryCommon (String connectorName, 
					      BaseDataSource dataSource) {
	
	// The data source must not be null, because the getters and setters delegate to it.
	UtilDebug.ElleFen_assert("dataSource argument can not be null", dataSource != null);
       	// JCAExceptions is keyed by connector name, so the errors this factory raises carry that
       	// name.
       	this.exceptions = new JCAExceptions (connectorName);
       	this.nativeDataSource=dataSource;
	this.connectorName = connectorName;
	// Starts with a logger that has no writer, so tracing is off until setLogWriter or
	// setSpyAttributes supplies one.
	logger=new JCALogger();
    }

    /**
     * createConnectionFactory calls commonCreateConnectionFactory method
     * to create an instance of ConnectionFactory.
     */ 
    public Object createConnectionFactory (ConnectionManager connectionMgr) 
    throws ResourceException {
        //log trace
        if (logger.getLogWriter() != null) {
            logger.println (
                "ManagedConnectionFactory.createConnectionFactroy(ConnectionManager connectionMgr)");
            logger.println ("connectionMgr = " + connectionMgr);
        }
        // A null connectionMgr is allowed and leads to the default connection manager.
        return commonCreateConnectionFactory(connectionMgr); 
    }

    /**
     * createConnectionFactory calls commonCreateConnectionFactory method 
     * (null as connection manager) to create an instance of ConnectionFactory.
     */                                                        
    public Object createConnectionFactory () throws ResourceException {
        //log trace
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.createConnectionFactory()");
        }
        Object o = null;
        // Equivalent to passing a null manager, so connections are handled by a
        // JCADefaultConnectionManager.
        o = commonCreateConnectionFactory(null);
        //log trace
        if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.createConnectionFactory", o);
        } 
        return o;
    }

    /**
     * createManagedConnection first of all validates the datasource, 
     * then takes the user name and password from the Subject or the 
     * ConnectionRequestInfo and creates an instance of XAConnection 
     * (for XADataSource) or PooledConnection (for DataSource) object.
     */ 
    public ManagedConnection createManagedConnection (Subject subject, 
				ConnectionRequestInfo connectionInfo) 
    throws ResourceException {
        //log trace
        if (logger.getLogWriter() != null) {
            logger.printEnter ("ManagedConnectionFactory.createManagedConnection(" +
                        "Subject subject, ConnectionRequestInfo connectionInfo)");
            logger.println ("subject = " + subject);
            logger.println ("connectionInfo = " + connectionInfo);
        }
        // Throws before any credential handling if no native data source is set.
        validateNativeDataSource ();
        ManagedConnection connection = null;
	
	// contains pooled connection for difference types of data source.
        PooledConnection physiConn = null;
        String username = null;
        String password = null;
	
	// user name and password is extracted from ConnectionRequestInfo or Subject
        if (subject == null) {
            if (connectionInfo != null && 
		 (connectionInfo instanceof JCAConnectionRequestInfo) ) {
                username = ((JCAConnectionRequestInfo)connectionInfo).getUsername (); 
                password = ((JCAConnectionRequestInfo)connectionInfo).getPassword ();
            }
        }
        else {
            // With a Subject, the credentials come from the PasswordCredential that JCAUtil
            // selects for this factory. The Subject takes precedence over any
            // ConnectionRequestInfo passed alongside it.
            PasswordCredential pc = JCAUtil.getPasswordCredential (subject, this);
            username = pc.getUserName();
            password = new String (pc.getPassword());
            // An empty user name in the credential means "use the data source's own user and
            // password". Both are nulled so the no-argument getXAConnection/getPooledConnection
            // path below is taken. matchAuthenticationInfo applies the same rule so that such
            // connections can be matched later.
            if (username.length() == 0){
                username = null;
                password = null;
            }
        }

	try {
            // For an XA data source an XAConnection is tried first. If that throws SQLException, a
            // plain PooledConnection is requested from the same data source with the same
            // credentials. A connection made this way cannot take part in XA transactions, but the
            // caller still gets a ManagedConnection.
            if (nativeDataSource instanceof BaseXADataSource) {
                try {
		    // get XAConnection if data source is a BaseXADataSource
                    if (username == null) {
                        physiConn = ((BaseXADataSource)nativeDataSource).getXAConnection ();	
                    }
                    else {
                        physiConn = ((BaseXADataSource)nativeDataSource).getXAConnection (
                                                    username, password);
                    } 
                }
                catch (SQLException sqle) {
                    //fall back to a PooledConnection if the XAConnection
                    //cannot be obtained
                    if (username == null) {
                        physiConn = nativeDataSource.getPooledConnection ();
                    }
                    else {
                        physiConn = nativeDataSource.getPooledConnection (username, password);
                    }
                }
            } 
            else {
            // get PooledConnection if data source is not a BaseXADataSource
                if (username == null) {
                    physiConn = nativeDataSource.getPooledConnection ();
                }
                else {
                    physiConn = nativeDataSource.getPooledConnection (username, password);
                }
            }
	    // get the ManagedConnection object from PooledConnection object
            connection = new JCAManagedConnection (
                            physiConn, username, password, 
                            this, logger, exceptions);		
	    	
        }
        catch (SQLException sqle) { 
            if (physiConn != null) {
                try {physiConn.close ();}
                catch (SQLException ignorable) {}
            }
            // The SQLException is wrapped in a ResourceException through JCAExceptions using code
            // 1, so callers of the connector see only ResourceException.
            throw exceptions.getException (sqle, 1); 
        }
        //log trace
        if (logger.getLogWriter() != null){
            logger.printExit ("ManagedConnectionFactory.createManagedConnection", 
				connection);
        } 
        return connection;
    }

    /**
     * matchManagedConnections first of all validates the datasource and 
     * then checks if any JCAManagedConnection object which is previously 
     * created from an equal JCAManagedConnectionFactory already exists in
     * the given set and which has the same user name and password as the 
     * given ones. If such object exists then it is returned, null otherwise.
     */
    public ManagedConnection matchManagedConnections (Set connections, Subject subject, 
                                           ConnectionRequestInfo connectionInfo)
    throws ResourceException {
	//log trace
	if (logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.matchManagedConnections(Set " +
                            "managedConnections, Subject subject, ConnectionRequestInfo connectionInfo)");
            logger.println ("managedConnections = " + connections);
            logger.println ("   Number of managedConnections in set = " + 
		connections.size ());
            logger.println ("subject = " + subject);
            logger.println ("connectionInfo = " + connectionInfo);
	}
        // Matching requires a native data source, like creation does. Without one a
        // ResourceException is thrown instead of returning null.
        validateNativeDataSource ();
	
        JCAManagedConnection currentCM = null;	// current ManagedConnection object in Set
        JCAManagedConnection gotCM = null;	// ManagedConnection object for return

        // An empty set, or one holding no JCAManagedConnection, falls through to return null. This
        // tells the connection manager to create a new connection.
        Iterator mcItr = connections.iterator();
        while (mcItr.hasNext ()) {
            ManagedConnection mc = (ManagedConnection)mcItr.next ();
            // only JCAManagedConnection is checked in the set 
            if (mc instanceof JCAManagedConnection) {
                currentCM = (JCAManagedConnection)mc;
                // Ownership is tested with equals, not identity. A connection created by another
                // factory with equal data source properties (see equals) also counts as owned and
                // may be returned.
                if (currentCM.getOwnerFactory().equals(this)) {
                    // The first connection in the set's iteration order whose owner and
                    // credentials both match is returned. The set's order therefore decides which
                    // of several candidates is reused.
                    if (matchAuthenticationInfo (currentCM, subject, connectionInfo)) {
                        gotCM = currentCM;
                        //log trace
                        if (logger.getLogWriter() != null){
                            logger.printExit ("ManagedConnectionFactory.matchManagedConnections", gotCM);
                        }
                        return gotCM;
                    } 
                }
            }
        }
        //log trace
        if (logger.getLogWriter() != null){
            logger.printExit ("ManagedConnectionFactory.matchManagedConnections", null);
        }
        return null;
    }

    /**
     * setLogWriter sets the PrintWriter object of ManagedConnectionFactory
     * and of the native datasource.
     */
    public void setLogWriter (PrintWriter logWriter) throws ResourceException {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setLogWriter(PrintWriter logWriter)");
            logger.println ("logWriter = " + logWriter);
            logger.cleanup ();
	}
        logger = new JCALogger(logWriter);
        try {
            if (nativeDataSource != null) {
                // The same writer is handed to the native data source. A failure there is raised
                // as a ResourceException with code 4302, after the factory's own logger has
                // already been replaced.
                nativeDataSource.setLogWriter (logWriter);
	    }
	}
	catch (SQLException sqle) {
            throw exceptions.getException (sqle, 4302, 0); 
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setLogWriter");
	}
    }

    /**
     * getLogWriter returns the PrintWriter object of ManagedConnectionFactory.
     */
    public PrintWriter getLogWriter () throws ResourceException {
	// When tracing is on, the call itself is traced before the writer is returned.
	PrintWriter logWriter = logger.getLogWriter ();
	//log trace
	if (logWriter != null) {
            logger.printEnter ("ManagedConnectionFactory.getLogWriter()");
            logger.println ("Return Value = " + logWriter);
            logger.printExit ("ManagedConnectionFactory.getLogWriter");
	}
        return (logWriter);
    }

    /**
     * Returns the JNDI reference of the native datasource, or null if it
     * cannot be obtained.
     */
    Reference getDataSourceReference() {
	Reference r = null;
	try{
		// A NamingException is swallowed, and callers must handle a null reference.
		r=nativeDataSource.getReference();
	} 
	catch (NamingException e){
		r=null;
	}
	return r;
    }

    /**
     * Two factories are equal when both have a native data source and every compared property
     * agrees, checked first by the subclass hook and then by compareProperties. If either side
     * lacks a data source, the result is false.
     */
    public boolean equals (Object o) {
	// check type 
	if (o == null || o instanceof JCAManagedConnectionFactoryCommon == false)
	    return false;
	
	BaseDataSource nds = this.nativeDataSource;
	BaseDataSource o_nds = ((JCAManagedConnectionFactoryCommon)o).nativeDataSource;

	// both data sources have to be initialised
	if (nds == null || o_nds == null)
	    return false;

	// implementation specific
	if (implCompareProperties (nds, o_nds) == false)
	    return false;
	
	// common for any implementation
	if (compareProperties (nds, o_nds) == false)
	    return false;
	return true;
    }

    /**
     * With no native data source the identity hash is used. This is consistent with equals, which
     * never reports such a factory equal to another.
     */
    public int hashCode () {
        if (nativeDataSource == null)
            return super.hashCode ();            
        else            
            return (getHashString () + implGetHashString ()).hashCode (); 
    }
   
    /**
     * Compares the properties shared by all implementations one by one and stops at the first
     * difference. String properties go through JCAUtil.isEqual and primitive values through !=.
     */
    protected boolean compareProperties (BaseDataSource o1, BaseDataSource o2) {
	if (JCAUtil.isEqual (o1.getDatabaseName(), o2.getDatabaseName()) == false)
	    return false;
	if (JCAUtil.isEqual (o1.getServerName(), o2.getServerName()) == false)
	    return false;
	if (o1.getPortNumber() != o2.getPortNumber())
	    return false;
	if (JCAUtil.isEqual (o1.getUser(), o2.getUser()) == false)
	    return false;
	if (JCAUtil.isEqual (o1.getPassword (), o2.getPassword ()) == false)
	    return false;
	if (JCAUtil.isEqual (o1.getDataSourceName(), o2.getDataSourceName()) == false)
	    return false;
	if (JCAUtil.isEqual (o1.getDescription(), o2.getDescription()) == false)
	    return false;
	if (o1.getLoginTimeout() != o2.getLoginTimeout())
	    return false;
	if (o1.getBatchPerformanceWorkaround() != 
	    o2.getBatchPerformanceWorkaround())
	    return false;
	if (o1.getInitialPoolSize() != o2.getInitialPoolSize())
	    return false;
	if (o1.getMaxIdleTime() != o2.getMaxIdleTime())
	    return false;
	if (o1.getMaxPoolSize() != o2.getMaxPoolSize())
	    return false;
	if (o1.getMaxStatements() != o2.getMaxStatements())
	    return false;
	if (o1.getMinPoolSize() != o2.getMinPoolSize())
	    return false;
	if (o1.getPropertyCycle() != o2.getPropertyCycle())
	    return false;
	if (JCAUtil.isEqual (o1.getRoleName(), o2.getRoleName()) == false)
	    return false;
	if (JCAUtil.isEqual (o1.getSpyAttributes(), o2.getSpyAttributes ()) == false)
	    return false;
	if (o1.getInsensitiveResultSetBufferSize() != 
	    o2.getInsensitiveResultSetBufferSize())
	    return false;
	if (o1.getJavaDoubleToString() != o2.getJavaDoubleToString())
	    return false;
	if (o1.getJDBCBehavior() != o2.getJDBCBehavior())
	    return false;
	if (JCAUtil.isEqual (o1.getInitializationString(),
			     o2.getInitializationString()) == false)
	    return false;
	if (JCAUtil.isEqual (o1.getLoadLibraryPath(),
			     o2.getLoadLibraryPath()) == false)
	    return false;
	if (o1.getWorkarounds() != o2.getWorkarounds())
	    return false;
	if (o1.getConvertNull() != o2.getConvertNull())
	    return false;
	if (o1.getQueryTimeout() != o2.getQueryTimeout())
	    return false;
	if (o1.getCatalogOptions() != o2.getCatalogOptions())
	    return false;
	if (o1.getCatalogIncludesSynonyms() !=
	    o2.getCatalogIncludesSynonyms())
	    return false;
	if (JCAUtil.isEqual (o1.getFailoverMode(), o2.getFailoverMode()) == false)
	    return false;
	if (JCAUtil.isEqual (o1.getFailoverGranularity(), 
			     o2.getFailoverGranularity()) == false)
	    return false;
	if (o1.getFailoverPreconnect() != o2.getFailoverPreconnect())
	    return false;
	return true;
    }

    /**
     * Appends each property in a fixed order with no separator. A null String is appended as the
     * text "null", so null and "null" give the same string. The order must stay fixed, because the
     * result feeds hashCode.
     */
    protected String getHashString () {
	StringBuffer sb = new StringBuffer ();
	sb.append (nativeDataSource.getDatabaseName());
	sb.append (nativeDataSource.getServerName());
	sb.append (nativeDataSource.getPortNumber());
	sb.append (nativeDataSource.getUser());
	sb.append (nativeDataSource.getPassword ());
	sb.append (nativeDataSource.getDataSourceName());
	sb.append (nativeDataSource.getDescription());
	sb.append (nativeDataSource.getLoginTimeout());
	sb.append (nativeDataSource.getBatchPerformanceWorkaround());
	sb.append (nativeDataSource.getInitialPoolSize());
	sb.append (nativeDataSource.getMaxIdleTime());
	sb.append (nativeDataSource.getMaxPoolSize());
	sb.append (nativeDataSource.getMaxStatements());
	sb.append (nativeDataSource.getMinPoolSize());
	sb.append (nativeDataSource.getPropertyCycle());
	sb.append (nativeDataSource.getRoleName());
	sb.append (nativeDataSource.getSpyAttributes());
	sb.append (nativeDataSource.getInsensitiveResultSetBufferSize());
	sb.append (nativeDataSource.getJavaDoubleToString());
	sb.append (nativeDataSource.getJDBCBehavior());
	sb.append (nativeDataSource.getInitializationString());
	sb.append (nativeDataSource.getLoadLibraryPath());
	sb.append (nativeDataSource.getConvertNull());
	sb.append (nativeDataSource.getQueryTimeout());
	sb.append (nativeDataSource.getCatalogOptions());
	sb.append (nativeDataSource.getCatalogIncludesSynonyms());
	sb.append (nativeDataSource.getFailoverMode());
	sb.append (nativeDataSource.getFailoverGranularity());
	sb.append (nativeDataSource.getFailoverPreconnect());
	sb.append (nativeDataSource.getApplicationName());
	sb.append (nativeDataSource.getClientUser());
	sb.append (nativeDataSource.getClientHostName());
	sb.append (nativeDataSource.getAccountingInfo());
	sb.append (nativeDataSource.getProgramID());
	return sb.toString ();
    }

    /**
     * Subclasses compare their own extra data source properties here, and implGetHashString must
     * cover the same properties so that equal factories hash alike.
     */
    protected abstract boolean implCompareProperties (BaseDataSource o1, BaseDataSource o2); 
    protected abstract String implGetHashString ();


    /**
    * Get the database name of the native data source.<br>
    *
    * @return database name, or null if there is no native data source
    */
    public final String getDatabaseName() {
        if (nativeDataSource == null) {
            return null;
        } else {
            return (nativeDataSource.getDatabaseName());
        }
    }


    /**
    * Set the database name of the native data source.
    * <br>
    * @param str database name
    */
    public final void setDatabaseName (String str) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setDatabaseName(String str)");
            logger.println ("str = " + str);
	}

	// This guard, repeated in the string setters, does nothing when there is no native data source
	// or when the value is "". Null is still passed on to the data source.
	if (isValidNativeDataSource () == true && isEmptyString (str) == false) {
            nativeDataSource.setDatabaseName (str);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setDatabaseName");
	}
    }

    /**
    * Get the logical name of the data source.<br>
    *
    * @return data source name
    * @see #setDataSourceName
    */
    public final String getDataSourceName () {
        if (nativeDataSource == null) {
            return null;
        } else {
            return (nativeDataSource.getDataSourceName());
        }
    }

    /**
    * Set the logical name of the data source.<br>
    *
    * @param str data source name
    * @see #getDataSourceName
    */
    public final void setDataSourceName (String str) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setDataSourceName(String str)");
            logger.println ("str = " + str);
	}

	if (isValidNativeDataSource () == true && isEmptyString (str) == false) {
            nativeDataSource.setDataSourceName (str);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setDataSourceName");
	}
    }

    /**
    * Get the user-supplied description of the <b>data source</b>.
    *
    * @return description of the <b>data source</b>
    * @see #setDescription
    */
    public final String getDescription () {
        if (nativeDataSource == null) {
            return null;
        } else {
            return (nativeDataSource.getDescription());
        }
    }


    /**
    * Set the description of the <b>data source</b>.
    *
    * @param str description of the <b>data source</b>
    */
    public final void setDescription (String str) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setDescription(String str)");
            logger.println ("str = " + str);
	}

	if (isValidNativeDataSource () == true && isEmptyString (str) == false) {
            nativeDataSource.setDescription (str);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setDescription");
	}
    }

    /**
    * Get the user-supplied Extended Options specification.<br>
    * <br>
    *
    * @return extended options specification
    * @see #setExtendedOptions
    */
    public final String getExtendedOptions () {
        if (nativeDataSource == null) {
            return null;
        } else {
            return (nativeDataSource.getExtendedOptions());
        }
    }


    /**
    * Set the Extended Options. <br>
    * <br>
    *
    * @param str Extended Options parameters
    * @see #getExtendedOptions
    */
    public final void setExtendedOptions (String str) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setExtendedOptions(String str)");
            logger.println ("str = " + str);
	}

	if (isValidNativeDataSource () == true && isEmptyString (str) == false) {
            nativeDataSource.setExtendedOptions (str);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setExtendedOptions");
	}
    }

    /**
    * Get the user's password that gets sent to authenticate the user's identity
    * with the database server.<br>
    *
    * @return user's password
    * @see #setPassword
    */
    public final String getPassword () {
        if (nativeDataSource == null) {
            return null;
        } else {
            return (nativeDataSource.getPassword());
        }
    }


    /**
    * Set the user's password that gets sent to authenticate the user's identity
    * with the database server.
    * <br>
    *
    * @param str user's password
    * @see #getPassword
    */
    public final void setPassword (String str) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setPassword(String str)");
            // The password itself is never written to the trace. Only "****" is written, or null
            // when no password is given.
            logger.println ("str = " + (str == null ? null : "****"));
	}

	if (isValidNativeDataSource () == true && isEmptyString(str) == false) {
            nativeDataSource.setPassword (str);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit("ManagedConnectionFactory.setPassword");
	}
    }

    /**
    * Get the port of the server on which the database resides.<br>
    * <br>
    *
    * @return port number as a <b>String</b>
    * @see #setPortNumber
    */
    public final String getPortNumber() {
        // With no native data source the port is reported as "-1" rather than null. This differs
        // from the string getters, which return null.
        if (nativeDataSource == null) {
            return ("-1");
        } else {
            return (String.valueOf (nativeDataSource.getPortNumber ()));
        }
    }

    /**
    * Set the port of the server on which the database resides.<br>
    * <br>
    *
    * @param str port number as a <b>String</b>
    * @see #getPortNumber
    */
    public final void setPortNumber(String str) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.println ("ManagedConnectionFactory.setPortNumber(String str)");
            logger.println ("str = " + str);
	}

	if (isValidNativeDataSource() == true && isEmptyString(str) == false) {
            // The port is parsed as a decimal int. A non-numeric string throws
            // NumberFormatException to the caller, and the data source is left unchanged.
            nativeDataSource.setPortNumber (Integer.parseInt (str));
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setPortNumber");
	}
    }

    /**
    * Get the authorization identifier to be used when connecting to the database.
    * <br>
    *
    * @return authorization identifier
    * @see #setRoleName
    */
    public final String getRoleName() {
        if (nativeDataSource == null) {
            return null;
        } else {
            return (nativeDataSource.getRoleName ());
        }
    }

    /**
    * Set the authorization identifier to be used when connecting to the database.
    * <br>
    *
    * @param str authorization identifier
    * @see #getRoleName
    */
    public final void setRoleName(String str){
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setRoleName(String str)");
            logger.println ("str = " + str);
	}

	if (isValidNativeDataSource() == true && isEmptyString(str) == false) {
            nativeDataSource.setRoleName (str);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setRoleName");
	}
    }

    /**
    * Get the host name of the server on which the database resides.<br>
    * <br>
    *
    * @return server name
    * @see #setServerName
    */
    public final String getServerName() {
        if (nativeDataSource == null) {
            return null;
        } else {
            return (nativeDataSource.getServerName());
        }
    }


    /**
    * Set the host name of the server on which the database resides.<br>
    * <br>
    *
    * @param str server name
    * @see #getServerName
    */
    public final void setServerName(String str) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setServerName(String str)");
            logger.println ("str = " + str);
	}

	if (isValidNativeDataSource() == true && isEmptyString(str) == false) {
            nativeDataSource.setServerName (str);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setServerName");
	}
    }

    /**
    * Get the user's identifier that gets sent to authenticate the user's identity with the database server.<br>
    *
    * @return database username
    * @see #setUser
    * @see #setUserName
    */
    public final String getUser () {
        if (nativeDataSource == null) {
            return null;
        } else {
            return (nativeDataSource.getUser ());
        }
    }

    /**
     * Alias of getUser, so both property names reach the same data source field.
     */
    public final String getUserName () {
        return getUser ();
    }

    /**
    * Set the user's identifier that gets sent to authenticate the user's identity with the database server.<br>
    *
    * @param str database username
    * @see #getUser
    * @see #getUserName
    */
    public final void setUser (String str) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setUser(String str)");
            logger.println ("str = " + str);
	}

	if (isValidNativeDataSource () == true && isEmptyString(str) == false) {
            nativeDataSource.setUser (str);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setUser");
	}
    }

    /**
     * Alias of setUser, with the same empty-string and null handling.
     */
    public final void setUserName (String str) {
        setUser (str);
    }

    /**
    * Gets the list of alternate servers of the native data source.
    *
    * @return the list of alternate servers
    */
    public String getAlternateServers() {
        if (nativeDataSource == null) {
            return null;
        } else {
            return (nativeDataSource.getAlternateServers());
        }
    }

    /**
    * Sets the list of alternate servers of the native data source.
    *
    * @param alternateServers the list of alternate servers
    */
    public void setAlternateServers(String alternateServers) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setAlternateServers(String alternateServers)");
            logger.println ("alternateServers = " + alternateServers);
	}

	if (isValidNativeDataSource() == true && isEmptyString(alternateServers) == false) {
            nativeDataSource.setAlternateServers (alternateServers);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setAlternateServers");
	}
    }

    /**
    * Get the batch performance workaround setting of the native data source.<br>
    * <br>
    *
    * @return <i>batchPerformaceWorkaround</i>
    * @see #setBatchPerformanceWorkaround
    */
    public final Boolean getBatchPerformanceWorkaround() {
        if (nativeDataSource == null) {
            // Without a data source the Boolean getters report false rather than null.
            return new Boolean (false);
        } else {
            return new Boolean (nativeDataSource.getBatchPerformanceWorkaround ());
        }
    }


    /**
    * Set the batch performance workaround setting of the native data source.
    *
    * @param b <i>batchPerformaceWorkaround</i>
    * @see #getBatchPerformanceWorkaround
    */
    public final void setBatchPerformanceWorkaround(Boolean b){
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setBatchPerformanceWorkaround(boolean b)");
            logger.println ("b = " + b);
	}
	// The Boolean and Integer setters ignore a null argument, so an unset boxed property leaves
	// the data source's current value in place.
	if(isValidNativeDataSource() == true && b != null){
            nativeDataSource.setBatchPerformanceWorkaround(b);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setBatchPerformanceWorkaround");
	}
    }

    /**
    * Indicates whether connections should be balanced among the alternate servers.<br>
    * <br>
    *
    * @return <i>loadBalancing</i>
    * @see #setLoadBalancing
    */
    public final Boolean getLoadBalancing() {
        if (nativeDataSource == null) {
            return new Boolean (false);
        } else {
            return new Boolean (nativeDataSource.getLoadBalancing ());
        }
    }

    /**
    * Sets whether connections should be balanced among the alternate servers.
    *
    * @param b <i>loadBalancing</i>
    * @see #getLoadBalancing
    */
    public final void setLoadBalancing (Boolean b) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setLoadBalancing(boolean b)");
            logger.println("b = " + b);
	}
	if (isValidNativeDataSource () == true && b != null) {
            nativeDataSource.setLoadBalancing (b);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setLoadBalancing");
	}
    }

    /**
    * Get the JavaDoubleToString setting of the native data source.
    *
    * @return <i>javaDoubleToString</i>
    * @see #setJavaDoubleToString
    */
    public final Boolean getJavaDoubleToString() {
        if (nativeDataSource == null) {
            return new Boolean (false);
        } else {
            return new Boolean (nativeDataSource.getJavaDoubleToString ());
        }
    }

    /**
    * Set the JavaDoubleToString setting of the native data source.
    *
    * @param b <i>javaDoubleToString</i>
    * @see #getJavaDoubleToString
    */
    public final void setJavaDoubleToString(Boolean b) {
	//log trace
	if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setJavaDoubleToString(boolean b)");
            logger.println("b = " + b);
	}
	if (isValidNativeDataSource() == true && b != null) {
            nativeDataSource.setJavaDoubleToString (b);
	}
	//log trace
	if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnectionFactory.setJavaDoubleToString");
	}
    }

    /**
    * Specifies how Java applications behave with respect to JDBC.<br> 
    * <br>
    *
    * @return JDBC <i>behavior type</i>, 1 if there is no native data source
    * @see #setJDBCBehavior
    */
    public final Integer getJDBCBehavior() {
        if (nativeDataSource == null) {
            // Without a data source the behavior is reported as 1, not -1 as the other Integer
            // getters use.
            return new Integer(1);
        } else {
            return new Integer(nativeDataSource.getJDBCBehavior());
        }
    }

    /**
    * Specifies how Java applications behave with respect to JDBC.
    *
    * @param i JDBC <i>behavior type</i>
    * @see #getJDBCBehavior
    */
    public final void setJDBCBehavior(Integer i){
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter("ManagedConnectionFactory.setJDBCBehavior(int i)");
            logger.println("i = " + i);
	}
	if(isValidNativeDataSource() == true && i != null){
            nativeDataSource.setJDBCBehavior(i);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setJDBCBehavior");
	}
    }

    /**
    * Gets the maximum number of seconds to wait for a response to a connection attempt.<br> 
    *
    * @return <i>loginTimeout</i>
    * @see #setLoginTimeout
    */
    public final Integer getLoginTimeout() {
        if(nativeDataSource == null) {
            // Without a data source the numeric getters report -1 so that callers never receive
            // null.
            return new Integer(-1);
        } else {
            return new Integer(nativeDataSource.getLoginTimeout());
        }
    }

    /**
    * Set the maximum number of seconds to wait for a response to a connection attempt.<br>
    *
    * @param i <i>loginTimeout</i>
    * @see #getLoginTimeout
    */
    public final void setLoginTimeout (Integer i) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setLoginTimeout(int i)");
            logger.println ("i = " + i);
	}
	if (isValidNativeDataSource () == true && i != null) {
            nativeDataSource.setLoginTimeout (i);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setLoginTimeout");
	}
    }

    /**
    * Get the <b>SpyAttributes</b> used to configure the logger.<br>
    * <br>
    *
    * @return String containing the currently set <b>SpyAttributes</b>
    * @see #setSpyAttributes
    */
    public final String getSpyAttributes() {
        return spyAttributes;
    }


    /**
    * Set the <b>SpyAttributes</b> and recreate the logger from them.<br>
    * <br>
    *
    * @param s string containing <b>SpyAttributes</b>
    * @see #getSpyAttributes
    */
    public final void setSpyAttributes (String s) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setSpyAttributes(String s)");
            logger.println("s = " + s);
            // The current logger is cleaned up before the new spy attributes are stored.
            // createLogger then builds a fresh logger from them, replacing any writer set through
            // setLogWriter.
            logger.cleanup ();
	}
	// The attributes are kept only on this factory; getSpyAttributes returns this field, not the
	// data source's value. They must be stored before createLogger runs, because it reads them.
	this.spyAttributes = s;
	createLogger ();
    }

    /**
    * Set the maximum number of statements of the native data source.<br>
    * <br>
    *
    * @param i maximum number of statements in the pool
    * @see #getMaxStatements
    */
    public void setMaxStatements (Integer i) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setMaxStatements(int i)");
            logger.println("i = " + i);
	}
	if (isValidNativeDataSource () == true && i != null) {
            nativeDataSource.setMaxStatements (i);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setMaxStatements");
	}
    }

    /**
    * Retrieve the maximum number of statements of the native data source.<br>
    * <br>
    *
    * @return maximum number of statements allowed in the pool
    * @see #setMaxStatements
    */
    public Integer getMaxStatements () {
        if (nativeDataSource == null) {
            return new Integer (-1);
        } else {
            return new Integer (nativeDataSource.getMaxStatements ());
        }
    }

    /**
    * Set the initial number of PooledConnections of the native data source.<br>
    * <br>
    *
    * @param x initial pool size
    * @see #getInitialPoolSize
    */
    public void setInitialPoolSize (Integer x) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setInitialPoolSize(int i)");
            logger.println ("i = " + x);
	}
	if (isValidNativeDataSource () == true && x != null) {
            nativeDataSource.setInitialPoolSize (x);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setInitialPoolSize");
	}
    }

    /**
    * Retrieve the initial number of PooledConnection objects.<br>
    * <br>
    *
    * @return initial pool size
    * @see #setInitialPoolSize
    */
    public Integer getInitialPoolSize () {
        if (nativeDataSource == null) {
            return new Integer (-1);
        } else {
            return new Integer (nativeDataSource.getInitialPoolSize ());
        }
    }

    /*
    * Lower limit on the number of PooledConnection objects that can be
    * preserved in the pool.
    *
    * @param x minimum pool size
    * @see getMinPoolSize
    */
    public void setMinPoolSize (Integer x) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setMinPoolSize(int i)");
            logger.println ("i = " + x);
	}
	if (isValidNativeDataSource () == true && x != null) {
            nativeDataSource.setMinPoolSize (x);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setMinPoolSize");
	}
    }

    /*
    * Retrieve the lower limit on the number of PooledConnection objects that
    * can be preserved in the pool.
    *
    * @return minimum pool size
    * @see setMinPoolSize
    */
    public Integer getMinPoolSize () {
        if (nativeDataSource == null) {
            return new Integer (-1);
        }
        else {
            return new Integer (nativeDataSource.getMinPoolSize ());
        }
    }

    /**
    * Set the maximum number of PooledConnections of the native data source.
    *
    * @param x maximum pool size
    * @see getMaxPoolSize
    */
    public void setMaxPoolSize (Integer x) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setMaxPoolSize(Integer i)");
            logger.println ("i = " + x);
	}
	if (isValidNativeDataSource () == true && x != null) {
            nativeDataSource.setMaxPoolSize (x);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setMaxPoolSize");
	}
    }

    /**
    * Retrieve the maximum number of PooledConnections of the native data source.
    *
    * @return maximum pool size
    * @see setMaxPoolSize
    */
    public Integer getMaxPoolSize ()
    {
        if (nativeDataSource == null) {
            return new Integer (-1);
        }
        else {
            return new Integer (nativeDataSource.getMaxPoolSize ());
        }
    }
    
    /**
    * Set the maximum number of cached prepared statements or callable statements for a pooled connection.<br>
    * <br>
    * @param x the maximum number of cached prepared statements or calable statements.
    * @see getMaxPooledStatements
    */
    public void setMaxPooledStatements (Integer x) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setMaxPooledStatements(Integer i)");
            logger.println ("i = " + x);
	}
	if (isValidNativeDataSource () == true && x != null) {
            nativeDataSource.setMaxPooledStatements (x);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setMaxPooledStatements");
	}
    }
    
    /**
    * Get the maximum number of cached prepared statements or callable statements for a pooled connection.<br>
    * <br>
    *  @return Integer the maximum number of cached prepared statements or callable statements.
    */
    public Integer getMaxPooledStatements () {
        if (nativeDataSource == null) {
            return new Integer (-1);
        }
        else {
            return new Integer (nativeDataSource.getMaxPooledStatements ());
        }
    }
    /**
    * Set the maximum idle time of a PooledConnection of the native data source.
    *
    * @param x maximum idle time for each pooled connecion
    * @see getMaxIdleTime
    */
    public void setMaxIdleTime (Integer x) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setMaxIdleTime(int i)");
            logger.println ("i = " + x);
	}
	if (isValidNativeDataSource () == true && x != null) {
            nativeDataSource.setMaxIdleTime (x);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setMaxIdleTime");
	}
    }

    /**
    * Retrieve the maximum idle time of a PooledConnection of the native data source.
    *
    * @return maximum idle time for each pooled connecion
    * @see setMaxIdleTime
    */
    public Integer getMaxIdleTime() {
        if (nativeDataSource == null) {
            return new Integer (-1);
        } else {
            return new Integer (nativeDataSource.getMaxIdleTime ());
        }
    }

    /**
    * Set the maintenance thread pause period of the native data source.<br>
    * <br>
    *
    * @param x <i>cycle</i>
    * @see getPropertyCycle
    */
    public void setPropertyCycle (Integer x) {
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printEnter ("ManagedConnectionFactory.setPropertyCycle(int i)");
            logger.println ("i = " + x);
	}
	if (isValidNativeDataSource () == true && x != null) {
            nativeDataSource.setPropertyCycle (x);
	}
	//log trace
	if (logger.getLogWriter () != null) {
            logger.printExit ("ManagedConnectionFactory.setPropertyCycle");
	}
    }

    /**
    * The maintenance thread pause period of the native data source.<br>
    * <br>
    *
    * @return <i>cycle</i>
    * @see setPropertyCycle
    */
    public Integer getPropertyCycle () {
        if (nativeDataSource == null) {
            return new Integer (-1);
        } else {
            return new Integer (nativeDataSource.getPropertyCycle ());
        }
    }

    public String getResourceAdaptorName() {
        // Returns the connector name given at construction, the same name the exceptions helper
        // uses.
        return (connectorName);
    }

    /**
    * Get the catalog options of the native data source.
    * @return the catalog options
    */

    public Integer getCatalogOptions() {
        // Reads the data source directly, so it requires a native data source to be set.
        return new Integer(nativeDataSource.getCatalogOptions());
    }

    /**
    * Set the catalog options of the native data source.
    *
    * @param p the catalog options
    */
    public void setCatalogOptions(Integer p) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setCatalogOptions(Integer catalogOptions)");
            logger.println ("catalogOptions = " + p);
	}
        // Writes through to the data source with no null check on either the data source or the
        // argument.
        nativeDataSource.setCatalogOptions(p);
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setCatalogOptions");
	}
    }

    /*
    * Specify whether synonyms are included in the catalog.
    */
    public Boolean getCatalogIncludesSynonyms() {
        // Reads the data source directly, so it requires a native data source to be set.
        return new Boolean(nativeDataSource.getCatalogIncludesSynonyms());
    }

	/*
	Specify whether synonyms are included in the catalog.
	@param b Set to true for synonyms to be included in the catalog;
		null is ignored.
	*/
    public void setCatalogIncludesSynonyms(Boolean b) {
        // A null argument returns before any trace output, so ignored calls leave no entry in the
        // log.
        if (b == null) return;
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setCatalogIncludesSynonyms(Boolean b)");
			logger.println ("b = " + b);
		}
        nativeDataSource.setCatalogIncludesSynonyms(b);
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setCatalogIncludesSynonyms");
		}
    }

    /**
    * Set the number of times to retry the connection operation if the server
    * is unavailable.<br>
    *
    * @param p the number of times to retry the connection operation
    * @see getConnectionRetryCount
    */
    public void setConnectionRetryCount(Integer p) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setConnectionRetryCount(int i)");
            logger.println ("i = " + p);
	}
	if(isValidNativeDataSource() == true && p != null){
            nativeDataSource.setConnectionRetryCount(p);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setConnectionRetryCount");
	}
    }

    /**
    * Get the number of times to retry the connection operation if the server
    * is unavailable.<br>
    *
    * @return the number of times to retry the connection operation
    * @see setConnectionRetryCount
    */
    public Integer getConnectionRetryCount() {
        if(nativeDataSource == null) {
            return new Integer(-1);
        } else {
            return new Integer(nativeDataSource.getConnectionRetryCount());
        }
    }

    /**
    * Set the number of seconds to wait before retrying the connection operation.<br>
    *
    * @param p the number of seconds to wait before retrying the operation
    * @see getConnectionRetryDelay
    */
    public void setConnectionRetryDelay(Integer p) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setConnectionRetryDelay(int i)");
            logger.println ("i = " + p);
	}
	if(isValidNativeDataSource() == true && p != null){
            nativeDataSource.setConnectionRetryDelay(p);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setConnectionRetryDelay");
	}
    }

    /**
    * Get the number of seconds to wait before retrying the connection operation.
    *
    * @return the number of seconds to wait before retrying the connection operation
    * @see setConnectionRetryDelay
    */
    public Integer getConnectionRetryDelay() {
        if(nativeDataSource == null) {
            return new Integer(-1);
        } else {
            return new Integer(nativeDataSource.getConnectionRetryDelay());
        }
    }

    /**
    * Get the result set metadata options of the native data source.<br> 
    *
    * @return the result set metadata options, -1 if there is no native data source
    */

    public final Integer getResultsetMetaDataOptions() {
        if (nativeDataSource == null) {
            return new Integer(-1);
        } else {
            return new Integer(nativeDataSource.getResultsetMetaDataOptions());
        }
    }

    /**
    * Set the result set metadata options of the native data source.<br> 
    *
    * @param p the result set metadata options
    */

    public final void setResultsetMetaDataOptions(Integer p) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setResultsetMetaDataOptions(int i)");
            logger.println ("i = " + p);
	}
	if(isValidNativeDataSource() == true && p != null){
            nativeDataSource.setResultsetMetaDataOptions(p);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setResultsetMetaDataOptions");
	}
    }

    /**
    * Set the buffer size for insensitive result sets.<br>
    *
    * @param p the buffer size
    * @see getInsensitiveResultSetBufferSize
    */
    public void setInsensitiveResultSetBufferSize(Integer p) {
	//log trace
	if(logger.getLogWriter() != null){
            logger.printEnter ("ManagedConnectionFactory.setInsensitiveResultSetBufferSize(int i)");
            logger.println ("i = " + p);
	}
	if(isValidNativeDataSource() == true && p != null){
            nativeDataSource.setInsensitiveResultSetBufferSize(p);
	}
	//log trace
	if(logger.getLogWriter() != null){
            logger.printExit("ManagedConnectionFactory.setInsensitiveResultSetBufferSize");
	}
    }

    /**
    * Get the buffer size for insensitive result sets.  
    *
    * @return the buffer size, -1 if there is no native data source
    * @see setInsensitiveResultSetBufferSize
    */
    public Integer getInsensitiveResultSetBufferSize() {
        if(nativeDataSource == null) {
            return new Integer(-1);
        } else {
            return new Integer(nativeDataSource.getInsensitiveResultSetBufferSize());
        }
    }

	/**
	* Gets the initialization string to be used when connecting to the database.
	*
	* @return a initialization string
	* @see #setInitializationString
	*/
	public final String getInitializationString() {
		if(nativeDataSource == null) {
			return null;
		}else{
			return nativeDataSource.getInitializationString();
		}
	}

	/**
	* Sets the initialization string to be used when connecting to the database.
	* <br>
	* <br>
	*
	* @param str initialization string
	* @see #getInitializationString
	*/
	public final void setInitializationString(String str){

		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setInitializationString(String str)");
			logger.println ("str = " + str);
		}

		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setInitializationString(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setInitializationString");
		}
	}

	/**
	* Get the library load path of the native data source. 
	*
	* @return LoadLibraryPath
	* @see #setLoadLibraryPath
	*/
	public final String getLoadLibraryPath() {
		if(nativeDataSource == null) {
			return null;
		}else{
			return nativeDataSource.getLoadLibraryPath();
		}
	}

	/**
	* Set the library load path of the native data source. 
	*
	* @param str LoadLibraryPath
	* @see #getLoadLibraryPath
	*/
	public final void setLoadLibraryPath(String str){

		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setLoadLibraryPath(String str)");
			logger.println ("str = " + str);
		}

		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setLoadLibraryPath(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setLoadLibraryPath");
		}
	}
	/**
	* Get the import statement pool setting of the native data source.<br>
	*
	* @return ImportStatementPool
	* @see #setImportStatementPool
	*/
	public final String getImportStatementPool() {
		if(nativeDataSource == null) {
			return null;
		}else{
			return nativeDataSource.getImportStatementPool();
		}
	}

	/**
	* Set the import statement pool setting of the native data source.<br>
	*
	* @param str ImportStatementPool
	* @see #getImportStatementPool
	*/
	public final void setImportStatementPool(String str){

		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setImportStatementPool(String str)");
			logger.println ("str = " + str);
		}

		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setImportStatementPool(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setImportStatementPool");
		}
	}
	
	/**
	* Gets the workarounds to turn on.<br>
	*
	* @return integer workarounds flag; 0 if there is no native data source.
	* @see #setWorkarounds
	*/
	public final Integer getWorkarounds(){

		if(nativeDataSource == null) {
			// Without a data source the workarounds are reported as 0, not -1.
			return new Integer(0);
		}else{	
			return new Integer(nativeDataSource.getWorkarounds());
		}
	}

	/**
	* Turns on the specified workarounds.<br>
	* <br>
	*
	* @param workaroundsArg integer workarounds flag
	*/
	public final void setWorkarounds(Integer workaroundsArg){
		
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setWorkarounds(Integer i)");
			// Logs the unboxed value, so this trace line needs a non-null argument.
			logger.println("workaroundsArg = " + workaroundsArg.intValue ());
		}
		
		// The argument is passed on without the null check that the other Integer setters apply.
		if(isValidNativeDataSource() == true){
			nativeDataSource.setWorkarounds(workaroundsArg);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setWorkarounds");
		}
	}
	
	public void setQueryTimeout(Integer i) {
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setQueryTimeout(int i)");
			logger.println ("i = " + i);
		}
		if(isValidNativeDataSource() == true && i != null){
        	nativeDataSource.setQueryTimeout(i);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setQueryTimeout");
		}
    }
    
    public Integer getQueryTimeout() {
        if(nativeDataSource == null) {
            return new Integer(-1);
        }
        else {
            return new Integer(nativeDataSource.getQueryTimeout());
        }
    }
   
    public Integer getConvertNull() {
        if(nativeDataSource == null) {
            return new Integer(-1);
    	}
        else {
            return new Integer(nativeDataSource.getConvertNull());
        }
    }

    public void setConvertNull(Integer i) {
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setConvertNull(int i)");
			logger.println ("i = " + i);
		}
		if(isValidNativeDataSource() == true && i != null){
        	nativeDataSource.setConvertNull(i);
		}
	//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setConvertNull");
		}
    }


	/**
	* Get the failover mode of the native data source.<p>
	*
	* @return the failover mode
	* @see #setFailoverMode
	*/
	public final String getFailoverMode() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getFailoverMode());
		}
	}


	/**
	* Set the failover mode of the native data source.<p>
	*
	* @param str the failover mode
	* @see #getFailoverMode 
	*/
	public final void setFailoverMode(String str) {
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setFailoverMode(String str)");
			logger.println ("str = " + str);
		}
		if (isValidNativeDataSource() == true && isEmptyString(str) == false) {
			nativeDataSource.setFailoverMode(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setFailoverMode");
		}
	}

	/**
	* Get the failover granularity of the native data source.<p>
	*
	* @return the failover granularity
	* @see #setFailoverGranularity
	*/
	public final String getFailoverGranularity() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getFailoverGranularity());
		}
	}


	/**
	* Set the failover granularity of the native data source.<p>
	*
	* @param str the failover granularity
	* @see #getFailoverGranularity 
	*/
	public final void setFailoverGranularity(String str) {
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setFailoverGranularity(String str)");
			logger.println ("str = " + str);
		}
		if (isValidNativeDataSource() == true && isEmptyString(str) == false) {
			nativeDataSource.setFailoverGranularity(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setFailoverGranularity");
		}
	}
	
	public final Boolean getFailoverPreconnect() {

		if(nativeDataSource == null) {
			// Without a data source failover preconnect is reported as false.
			return new Boolean(false);
		}else{	
			return new Boolean(nativeDataSource.getFailoverPreconnect());
		}
	}
	public final void setFailoverPreconnect (Boolean b){
		
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setFailoverPreconnect(boolean b)");
			logger.println("b = " + b);
		}
		if(isValidNativeDataSource() == true && b != null){
			nativeDataSource.setFailoverPreconnect(b);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setFailoverPreconnect");
		}
	}	
    
	/**
	* Get the Application name of this client connection.
	*
	* @return the Application name that the data source is to use when establishing connection.
	* @see #setClientAppName
	*/
	public final String getClientAppName() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getClientAppName());	
		}
	}
    
	/**
	* Set the Application name of this client connection.<p>
	*
	* @param clientAppName The Application name which the data source is to use when establishing connection.<br>
	* <br>
	*
	* @see #getClientAppName 
	*/
	public final void setClientAppName(String clientAppName){
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setClientAppName(String str)");
			logger.println ("str = " + clientAppName);
		}
		if(isValidNativeDataSource() == true && isEmptyString(clientAppName) == false){
			nativeDataSource.setClientAppName(clientAppName);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setClientAppName");
		}
	}

	/**
	* Get the client's user ID.<p>
	*
	* @return str the ID which data source is to use when establishing connection.
	* @see #setClientUser
	*/
	public final String getClientUser() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getClientUser());	
		}
	}
    
	/**
	* Set the client's user ID.<p>
	*
	* @param str the ID which data source is to use when establishing connection.<br>
	* <br>
	*
	* @see #getClientUser 
	*/
	public final void setClientUser(String str){
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setClientUser(String str)");
			logger.println ("str = " + str);
		}
		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setClientUser(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setClientUser");
		}
	}

	/**
	* Get the client's host name.<p>
	*
	* @return str the host name which data source is to use when establishing connection.
	* @see #setClientHostName
	*/
	public final String getClientHostName() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getClientHostName());	
		}
	}
    
	/**
	* Set the client's host name.<p>
	*
	* @param str the host name which data source is to use when establishing connection.<br>
	* <br>
	*
	* @see #getClientHostName 
	*/
	public final void setClientHostName(String str){
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setClientHostName(String str)");
			logger.println ("str = " + str);
		}
		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setClientHostName(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setClientHostName");
		}
	}

	/**
	* Get the client's accountng information.<p>
	*
	* @return str the accounting information which data source is to use when establishing connection.
	* @see #setClientAcctInfo
	* @see #getAccountingInfo
	*/
	public final String getClientAcctInfo() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getClientAcctInfo());	
		}
	}
    
	/**
	* Set the client's accountng information.<p>
	*
	* @param str the accounting information which data source is to use when establishing connection.<br>
	* <br>
	*
	* @see #getClientAcctInfo 
	* @see #setAccountingInfo 
	*/
	public final void setClientAcctInfo(String str){
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setClientAcctInfo(String str)");
			logger.println ("str = " + str);
		}
		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setClientAcctInfo(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setClientAcctInfo");
		}
	}

	/**
	* Get the client's accountng information.<p>
	*
	* @return str the accounting information which data source is to use when establishing connection.
	* @see #setAccountingInfo
	* @see #getClientAcctInfo
	*/
	public final String getAccountingInfo() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getAccountingInfo());	
		}
	}
    
	/**
	* Set the client's accountng information.<p>
	*
	* @param str the accounting information which data source is to use when establishing connection.<br>
	* <br>
	*
	* @see #getAccountingInfo 
	* @see #setClientAcctInfo 
	*/
	public final void setAccountingInfo(String str){
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setAccountingInfo(String str)");
			logger.println ("str = " + str);
		}
		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setAccountingInfo(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setAccountingInfo");
		}
	}	

	/**
	* Get the application name.<p>
	*
	* @return str the application name of the native data source.
	* @see #setApplicationName
	*/
	public final String getApplicationName() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getApplicationName());	
		}
	}
    
	/**
	* Set the application name.<p>
	*
	* @param str the application name of the native data source.<br>
	* <br>
	*
	* @see #getApplicationName 
	* @see #setClientAppName 
	*/
	public final void setApplicationName(String str){
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setApplicationName(String str)");
			logger.println ("str = " + str);
		}
		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setApplicationName(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setApplicationName");
		}
	}

	/**
	* Get the program ID.<p>
	*
	* @return str the program ID of the native data source.
	* @see #setProgramID
	*/
	public final String getProgramID() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getProgramID());	
		}
	}
    
	/**
	* Set the program ID.<p>
	*
	* @param str the program ID of the native data source.<br>
	* <br>
	*
	* @see #getProgramID 
	*/
	public final void setProgramID(String str){
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setProgramID(String str)");
			logger.println ("str = " + str);
		}
		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setProgramID(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setProgramID");
		}
	}

	/**
	* Get the client's program ID.<p>
	*
	* @return str the client's program ID which data source is to use when establishing connection.
	* @see #setClientProgramID
	* @see #getProgramID
	*/
	public final String getClientProgramID() {
		if (nativeDataSource == null) {
			return null;
		} else {
			return(nativeDataSource.getClientProgramID());	
		}
	}
    
	/**
	* Set the client's program ID.<p>
	*
	* @param str the client's program ID which data source is to use when establishing connection.<br>
	* <br>
	*
	* @see #getClientProgramID
	* @see #setProgramID
	*/
	public final void setClientProgramID(String str){
		//log trace
		if(logger.getLogWriter() != null){
			logger.printEnter ("ManagedConnectionFactory.setClientProgramID(String str)");
			logger.println ("str = " + str);
		}
		if(isValidNativeDataSource() == true && isEmptyString(str) == false){
			nativeDataSource.setClientProgramID(str);
		}
		//log trace
		if(logger.getLogWriter() != null){
			logger.printExit("ManagedConnectionFactory.setClientProgramID");
		}
	}

	/**
		checks whether the password and username are equal in the given
		ConnectionRequestInfo or Subject with those of the underlying 
		JCAManagedConnection
	*/
	boolean matchAuthenticationInfo (JCAManagedConnection mc, Subject subject, 
                                ConnectionRequestInfo connectionInfo) 
    throws ResourceException {
		// Both sides start as null, so a caller with no credentials matches exactly those
		// connections that were created without explicit credentials.
		String username = null;
		String password = null;
		
		String mc_username = null;
		String mc_password = null;

		PasswordCredential pc = null;
		
		if (mc != null) {
			mc_username = mc.getUsername ();
			mc_password = mc.getPassword ();
		}

		// read ids from passed parameters
		if (subject != null) {
			pc = JCAUtil.getPasswordCredential (subject, this);
			// Unlike createManagedConnection, a missing PasswordCredential is tolerated here. The
			// caller is then treated as having no credentials.
			if (pc != null) {
				username = pc.getUserName();
				password = new String (pc.getPassword());
			}
			// An empty user name is normalised to null user and password, as in
			// createManagedConnection. This lets a connection created through that path match a
			// later request with the same empty credential.
			if (username != null && username.length() == 0) {
				username = null;
				password = null;
			}
		} 
		else if (connectionInfo != null && 
			connectionInfo instanceof JCAConnectionRequestInfo) {
			username = ((JCAConnectionRequestInfo)connectionInfo).getUsername ();
			password = ((JCAConnectionRequestInfo)connectionInfo).getPassword ();
		}
		
		// finaly compare
		if (JCAUtil.isEqual (username, mc_username) && 
			JCAUtil.isEqual (password, mc_password))
			return true;
		else return false;
	}

    /**
     * Shared by both createConnectionFactory overloads. A null manager gets a default
     * JCADefaultConnectionManager, which is the non-managed case where no application server
     * supplies one.
     */
    private Object commonCreateConnectionFactory(ConnectionManager connectionMgr) 
    throws ResourceException{
        //make sure there is a valid native datasource
        validateNativeDataSource ();
        // create a default connection manager
        if (connectionMgr == null) {
            connectionMgr = new JCADefaultConnectionManager (exceptions);
        }
        return JCAClassUtility.createConnectionFactoryCommon (
                    connectionMgr, this, logger, exceptions);
    }

    private void validateNativeDataSource () throws ResourceException {
        if (nativeDataSource == null) {
            // A missing native data source is reported as a ResourceException built from codes
            // 4303 and 2.
            throw exceptions.getException (4303, 2); 
        }
    }
    /**
     * Setters use this boolean check to skip quietly, while the connection paths use
     * validateNativeDataSource to throw.
     */
    private boolean isValidNativeDataSource () {
        if (nativeDataSource == null) {
            return false;
        }
        return true;    
    }
    /**
     * Only the empty string counts as empty. A null argument returns false, so the setters that
     * use this check forward null to the native data source, while "" leaves the current value
     * unchanged.
     */
    private boolean isEmptyString (String str) {
        if (str != null && str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Exposes the same JCAExceptions instance that this factory passes to its connections and
     * connection factories.
     */
    public JCAExceptions getExceptions () {
        return exceptions;
    }
    
    /**
     * Replaces the current logger with one built from spyAttributes and points the native data
     * source at the same writer. The data source and this factory then trace to one place. If no
     * native data source is set, only the factory's logger changes.
     */
    private void createLogger () {
        logger = new JCALogger (spyAttributes);
        if (isValidNativeDataSource ()) {
            try {
                nativeDataSource.setLogWriter (logger.getLogWriter ());
            }
            catch (SQLException sqle) {
                if (logger.getLogWriter () != null) {
                    logger.println ("Error Setting log writer of underlying DataSource");
                }
            }
        }
    }
    
    /**
     * Rebuilds the two transient fields after deserialization. defaultReadObject must run first,
     * because createLogger reads the restored spyAttributes and JCAExceptions needs the restored
     * connectorName. Without this step a deserialized factory would hold a null logger, and every
     * method that checks logger.getLogWriter() would fail at once.
     */
    private void readObject (ObjectInputStream ois) 
    throws IOException, ClassNotFoundException {
        ois.defaultReadObject ();
        // The logger is rebuilt from spyAttributes, not from any PrintWriter set earlier through
        // setLogWriter. After deserialization, tracing follows the spy attributes alone.
        createLogger ();
        exceptions = new JCAExceptions (connectorName);
    }
}
