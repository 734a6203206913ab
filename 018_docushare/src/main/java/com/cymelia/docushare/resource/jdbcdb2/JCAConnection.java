package com.cymelia.docushare.resource.jdbcdb2;

import com.ellefen.jdbc.extensions.ExtEmbeddedConnection;
import com.cymelia.docushare.db2util.UtilDebug;
import com.cymelia.docushare.db2util.UtilResource;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseConnectionInternal;
import com.cymelia.docushare.jdbc.extensions.ExtConnection;
import com.cymelia.docushare.jdbc.extensions.ExtLogControl;
import com.cymelia.docushare.jdbc.extensions.ExtStatementPoolMonitor;
import com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper;
import com.cymelia.docushare.resource.jdbc.spi.JCAManagedConnectionFactory;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAExceptions;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCALogger;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAManagedConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

import javax.resource.ResourceException;
import javax.security.auth.Subject;

/**
 * Connection handle given out to callers by a JCA managed connection. Every call is forwarded to
 * the physical connection the managed connection owns. After close() or invalidate() both
 * references are null, so the handle reports itself closed and refuses further work.
 */
public abstract class JCAConnection
   implements Connection, ExtConnection, BaseConnectionInternal, ExtEmbeddedConnection, ExtLogControl {
	
	private static String footprint = "$Revision:   3.16.1.0  $";
	
    /**
     * Copied from the managed connection in setManagedConnection(); null once the handle is closed
     * or invalidated, or when the managed connection could not supply one.
     */
    protected java.sql.Connection physConnectionHdl; // the physical java.sql.Connection
    protected JCALogger logger;
    private JCAExceptions exceptions;             // source of the ResourceException messages
    /**
     * Cleared by close() and invalidate(); isClosed() treats a null owner as closed.
     */
    private JCAManagedConnection ownerManagedConnection;


    /**
     * No-argument form leaves every field null. init() must run before any method that touches
     * logger, exceptions or the owner, or those calls fail with NullPointerException.
     */
    public JCAConnection() {}


    public JCAConnection (JCAManagedConnection mc,
                          JCALogger logger, 
                          JCAExceptions exceptions) {
        init(mc, logger, exceptions);
    }


    /**
     * Package-private so a handle can be built empty and bound later. Binds the handle to its
     * owner, and that step also fetches the physical connection. The asserts only fire if
     * UtilDebug has them enabled, so a null owner may still reach setManagedConnection().
     */
    void init(JCAManagedConnection mc, 
              JCALogger logger, 
              JCAExceptions exceptions){
        UtilDebug.ElleFen_assert("ownerManagedConnection must not be null", mc != null);
        UtilDebug.ElleFen_assert("exceptions must not be null", exceptions != null);
        setManagedConnection(mc);
        this.logger = logger;
        this.exceptions = exceptions;
    }


    /**
     * retrieves a BaseConnectionHandle handle
     * @return BaseConnection
     */
    public BaseConnection getBaseConnection() throws SQLException {
        // Any other physical connection type gives null instead of an exception, so callers must
        // check the result.
        if (physConnectionHdl instanceof BaseConnectionInternal) {
            return ((BaseConnectionInternal) physConnectionHdl).getBaseConnection();
        }
        return null;
    }


    /**
     * Notifies the owning managed connection that this handle is closed
     * by calling its connectionHandleClosed() method.
     */
    public synchronized void close() throws SQLException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("Connection.close()");
        }
        // Closing twice is a no-op: the second call finds the handle already closed and skips the
        // notification.
        if ( !isClosed() )
        {
            try {
                // The owner is told first and the references are dropped only if that succeeds. On
                // failure the handle stays open and still bound, so the error can be reported to
                // the owner.
                ownerManagedConnection.connectionHandleClosed( this );
                ownerManagedConnection = null;
                physConnectionHdl = null;
            }
            catch ( ResourceException re ) {
                SQLException se = new SQLException( re.getMessage() );
                // Listeners are told of the failure before the caller sees it. The original
                // ResourceException is reduced to its message text in the SQLException.
                ownerManagedConnection.fireConnectionErrorOccurred( re );
                throw se; /*** relay the exception ***/
            }
        }
        if (logger.getLogWriter() != null) {
            logger.printExit("Connection.close");
        }

    }

    /**
     * Always fails with message 4313/0. Aborting through this handle is not supported here.
     */
    public void abortConnection() throws SQLException {
        ResourceException re = exceptions.getException(4313, 0);
        throw new SQLException(re.getMessage());
    }


    /**
     * returns the current state of this connection.
     * @return boolean True if the physical connection is closed, false otherwise.
     */
    public synchronized boolean isClosed() throws SQLException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("Connection.isClosed()");
        }
        boolean state= false;
        try {
            // Short-circuit order matters: the null checks must come first so the physical
            // isClosed() is never called on a released handle.
            if (ownerManagedConnection == null || physConnectionHdl == null || physConnectionHdl.isClosed()) {
                state=true;
            }
        }
        catch (SQLException sqe) {
            // The owner is known to be non-null here, because a null owner would have
            // short-circuited before any call that can throw.
            ownerManagedConnection.fireConnectionErrorOccurred(new ResourceException(sqe.getMessage()));
            throw sqe; /*** relay the exception ***/
        }
        if (logger.getLogWriter() != null) {
            logger.printExit("Connection.isClosed", String.valueOf(state));
        }
        return(state);
    }


    /**
     * Associates this wrapper with the given managed connection and takes over its physical connection handle.
     * @param ownerManagedConnection The managed connection that owns this wrapper.
     */
    public synchronized void setManagedConnection(JCAManagedConnection ownerManagedConnection){
        try{
            this.ownerManagedConnection = ownerManagedConnection;
            physConnectionHdl = ownerManagedConnection.getPhysicalConnectionHandle();
        }
        catch (ResourceException re){
            physConnectionHdl = null;
        }
    }


    /**
     * Returns the managed connection associated with this Connection instance
     * @return ManagedConnection The managed connection that owns this wrapper.
     */
    public JCAManagedConnection getManagedConnection(){
        return ownerManagedConnection;
    }

    /**
     * Detaches the handle without telling the owner, unlike close(). Afterwards the handle reads
     * as closed and every checked call fails with 4309.
     */
    public synchronized void invalidate() {
        ownerManagedConnection = null;
        physConnectionHdl = null;
    }

    /***************************************************************/
    /* all low-level methods from here on forward                  */
    /***************************************************************/

    public synchronized Statement createStatement() throws SQLException{
        validateClosed();
        return( physConnectionHdl.createStatement() );
    }


    public synchronized PreparedStatement prepareStatement(String sql) throws SQLException{
        validateClosed();
        return( physConnectionHdl.prepareStatement(sql) );
    }


    public synchronized CallableStatement prepareCall(String sql) throws SQLException{
        validateClosed();
        return( physConnectionHdl.prepareCall(sql) );
    }


    public synchronized String nativeSQL(String sql) throws SQLException{
        validateClosed();
        return( physConnectionHdl.nativeSQL(sql) );
    }


    public synchronized void setAutoCommit(boolean autoCommit) throws SQLException{
        validateClosed();
        physConnectionHdl.setAutoCommit(autoCommit);
    }


    public synchronized boolean getAutoCommit() throws SQLException{
        validateClosed();
        return(physConnectionHdl.getAutoCommit());
    }

    /**
     * Not synchronized and not checked for closed. On a closed or non-ExtLogControl handle this
     * silently does nothing.
     */
    public void setEnableLogging(boolean flag) {
        if (physConnectionHdl instanceof ExtLogControl)
            ((ExtLogControl)physConnectionHdl).setEnableLogging(flag);
    }


    /**
     * Gives false when the physical connection is null or cannot report logging, so this cannot
     * tell logging-off from unsupported.
     */
    public boolean getEnableLogging() {
        if (physConnectionHdl instanceof ExtLogControl)
            return ((ExtLogControl)physConnectionHdl).getEnableLogging();
        return false;
    }


    public synchronized void commit() throws SQLException{
        validateClosed();
        physConnectionHdl.commit();
    }


    public synchronized void rollback() throws SQLException{
        validateClosed();
        physConnectionHdl.rollback();
    }


    public synchronized DatabaseMetaData getMetaData() throws SQLException{
        validateClosed();
        return( physConnectionHdl.getMetaData() );
    }


    public synchronized void setReadOnly(boolean readOnly) throws SQLException{
        validateClosed();
        physConnectionHdl.setReadOnly(readOnly);
    }


    public synchronized boolean isReadOnly() throws SQLException{
        validateClosed();
        return( physConnectionHdl.isReadOnly() );
    }


    public synchronized void setCatalog(String catalog) throws SQLException{
        validateClosed();
        physConnectionHdl.setCatalog(catalog);
    }


    public synchronized String getCatalog() throws SQLException{
        validateClosed();
        return( physConnectionHdl.getCatalog() );
    }


    public synchronized void setTransactionIsolation(int level) throws SQLException{
        validateClosed();
        physConnectionHdl.setTransactionIsolation(level);
    }


    public synchronized Savepoint setSavepoint() throws SQLException{
        validateClosed();
        return physConnectionHdl.setSavepoint();
    }


    public synchronized Savepoint setSavepoint(String name) throws SQLException{
        validateClosed();
        return physConnectionHdl.setSavepoint(name);
    }


    public synchronized void rollback(Savepoint savepoint) throws SQLException{
        validateClosed();
        physConnectionHdl.rollback(savepoint);
    }


    public synchronized void releaseSavepoint(Savepoint savepoint) throws SQLException{
        validateClosed();
        physConnectionHdl.releaseSavepoint(savepoint);
    }
    

    public synchronized void setHoldability(int holdability) throws SQLException {
        validateClosed();
        physConnectionHdl.setHoldability(holdability);
    }


    public synchronized int getHoldability() throws SQLException {
        validateClosed();
        return physConnectionHdl.getHoldability();
    }


    public synchronized int getTransactionIsolation() throws SQLException{
        validateClosed();
        return( physConnectionHdl.getTransactionIsolation() );
    }


    public synchronized SQLWarning getWarnings() throws SQLException{
        validateClosed();
        return( physConnectionHdl.getWarnings() );
    }


    public synchronized void clearWarnings() throws SQLException{
        validateClosed();
        physConnectionHdl.clearWarnings();
    }


    public synchronized Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException{
        validateClosed();
        return( physConnectionHdl.createStatement(resultSetType, resultSetConcurrency) );
    }

    
    public synchronized Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    							throws SQLException {
        validateClosed();
        return physConnectionHdl.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    

    public synchronized PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
    							throws SQLException{
        validateClosed();
        return( physConnectionHdl.prepareStatement(sql, resultSetType, resultSetConcurrency) );
    }


    public synchronized PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
    															int resultSetHoldability) throws SQLException{
        validateClosed();
        return( physConnectionHdl.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability) );
    }

    
    public synchronized PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        validateClosed();
        return physConnectionHdl.prepareStatement(sql, autoGeneratedKeys);    	
    }


    public synchronized PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        validateClosed();
        return physConnectionHdl.prepareStatement(sql, columnIndexes);    	
    }


    public synchronized PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        validateClosed();
        return physConnectionHdl.prepareStatement(sql, columnNames);    	
    }


    public synchronized CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
    							throws SQLException{
        validateClosed();
        return( physConnectionHdl.prepareCall(sql, resultSetType, resultSetConcurrency) );
    }
    
    public synchronized CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
    															int resultSetHoldability) throws SQLException {
        validateClosed();
        return physConnectionHdl.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    
    public synchronized Map getTypeMap() throws SQLException{
        validateClosed();
        return( physConnectionHdl.getTypeMap() );
    }


    public synchronized void setTypeMap(Map map) throws SQLException{
        validateClosed();
        physConnectionHdl.setTypeMap(map);
    }
    
    
    /**
     * Not checked for closed. A closed handle has a null owner, so this fails with
     * NullPointerException.
     */
    public synchronized String getResourceAdaptorName() {
        String resourceAdaptorName = " Resource Adaptor";
        JCAManagedConnectionFactory factory = ownerManagedConnection.getOwnerFactory();
        return factory.getResourceAdaptorName() + resourceAdaptorName;
    }


    public synchronized String getResourceAdaptorVersion() {
        // Fallback build id when JCA.properties cannot be read or lacks "buildid". Any failure is
        // ignored, giving for example "3.0.0000"; a buildid of 1234 gives "3.0.1234".
        String release = "0000";
        try {
            release = new UtilResource(ownerManagedConnection.getClass(), "JCA.properties")
                                      .getAsProperties().getProperty("buildid", release);
        } catch (Exception ex) {}
        return ("3.0." + release);
    }


    /**
     * Unlocks the underlying embedded connection with the given password.
     * @param password String 
     * @return boolean the result reported by the underlying connection
     * @throws java.sql.SQLException if the underlying connection is not an embedded connection
     */    
    public synchronized boolean unlock(String password) throws SQLException {
        if ((physConnectionHdl != null) && (physConnectionHdl instanceof ExtEmbeddedConnection)) {
            return ((ExtEmbeddedConnection)physConnectionHdl).unlock(password);
        }
        else {
            ResourceException re = exceptions.getException(4313, 2);
            throw new SQLException(re.getMessage());
        }
    }

    
    /**
     * Every caller throws the same message, 4309/0, when the handle is closed.
     */
    private void validateClosed() throws SQLException{
        if(isClosed()){
            ResourceException re = exceptions.getException(4309, 0);
            throw new SQLException( re.getMessage() );
        }
    }


    /**
     * Sets the name of the client application associated with this connection.
     *
     * @param value            the client application name
     * @exception SQLException if this connection is closed or the underlying connection fails
     */
    public synchronized void setClientApplicationName(String value) throws SQLException {
        validateClosed();
        ((ExtConnection)physConnectionHdl).setClientApplicationName(value);
    }

    public synchronized String getClientApplicationName() throws SQLException {
        validateClosed();
        return((ExtConnection)physConnectionHdl).getClientApplicationName();
    }

    public synchronized void setApplicationName(String value) throws SQLException {
        validateClosed();
        ((ExtConnection)physConnectionHdl).setApplicationName(value);
    }


    public synchronized String getApplicationName() throws SQLException {
        validateClosed();
        return((ExtConnection)physConnectionHdl).getApplicationName();
    }


    public synchronized void setClientHostName(String value) throws SQLException {
        validateClosed();
        ((ExtConnection)physConnectionHdl).setClientHostName(value);
    }


    public synchronized String getClientHostName() throws SQLException {
        validateClosed();
        return((ExtConnection)physConnectionHdl).getClientHostName();
    }


    public synchronized void setClientUser(String value) throws SQLException {
        validateClosed();
        ((ExtConnection)physConnectionHdl).setClientUser(value);
    }


    public synchronized String getClientUser() throws SQLException {
        validateClosed();
        return((ExtConnection)physConnectionHdl).getClientUser();
    }


    public synchronized void setClientAccountingInfo(String value) throws SQLException {
        validateClosed();
        ((ExtConnection)physConnectionHdl).setClientAccountingInfo(value);
    }


    public synchronized String getClientAccountingInfo() throws SQLException  {
        validateClosed();
        return((ExtConnection)physConnectionHdl).getClientAccountingInfo();
    }


    public synchronized void setAccountingInfo(String value) throws SQLException {
        validateClosed();
        ((ExtConnection)physConnectionHdl).setAccountingInfo(value);
    }


    public synchronized String getAccountingInfo() throws SQLException {
        validateClosed();
        return((ExtConnection)physConnectionHdl).getAccountingInfo();
    }

    public synchronized void setClientProgramID(String value) throws SQLException {
        validateClosed();
        ((ExtConnection)physConnectionHdl).setClientProgramID(value);
    }


    public synchronized String getClientProgramID() throws SQLException {
        validateClosed();
        return((ExtConnection)physConnectionHdl).getClientProgramID();
    }


    public synchronized void setProgramID(String value) throws SQLException {
        validateClosed();
        ((ExtConnection)physConnectionHdl).setProgramID(value);
    }


    public synchronized String getProgramID() throws SQLException {
        validateClosed();
        return((ExtConnection)physConnectionHdl).getProgramID();
    }

	/**
 	 * Returns the current user of the underlying connection.
	 *
 	 * @return the current user
 	 * @throws SQLException
 	 */
	public synchronized String getCurrentUser() throws SQLException {
        validateClosed();
    	return ((ExtConnection)physConnectionHdl).getCurrentUser();
	}

	/**
 	 * Sets the current user of the underlying connection.
 	 *
 	 * @param user current user to be set
 	 * @throws SQLException
 	 */
	public synchronized void setCurrentUser(String user) throws SQLException {
        validateClosed();
    	((ExtConnection)physConnectionHdl).setCurrentUser(user);
	}

	/**
 	 * Sets the current user of the underlying connection.
 	 *
 	 * @param user current user to be set
 	 * @param connProps connection properties passed to the underlying connection
 	 * @throws SQLException
 	 */
	public synchronized  void setCurrentUser(String user, java.util.Properties connProps) throws SQLException {
        validateClosed();
    	((ExtConnection)physConnectionHdl).setCurrentUser(user, connProps);
	}

	/**
 	 * Sets the current user of the underlying connection.
 	 *
 	 * @param subject subject containing the user to be set
 	 * @throws SQLException
 	 */
	public synchronized void setCurrentUser(javax.security.auth.Subject subject) throws SQLException {
        validateClosed();
    	((ExtConnection)physConnectionHdl).setCurrentUser(subject);
	}

	/**
 	 * Sets the current user of the underlying connection.
 	 *
 	 * @param subject subject containing the user to be set
 	 * @param connProps connection properties passed to the underlying connection
 	 * @throws SQLException
 	 */
	public synchronized void setCurrentUser(javax.security.auth.Subject subject, java.util.Properties connProps) throws SQLException {
        validateClosed();
    	((ExtConnection)physConnectionHdl).setCurrentUser(subject, connProps);
	}

	/**
	 * Resets back the user to the connecting user that was used to establish the connection. That is 
	 * effectively the opposite of calling setCurrentUser.
	 * @throws SQLException
	 */
	public synchronized void resetUser() throws SQLException {
        validateClosed();
   		((ExtConnection)physConnectionHdl).resetUser();
	}

	/**
 	 * Returns the current value of the supportsReauthentication flag of a connection.
 	 *
 	 * @return the current value of the supportsReauthentication flag
 	 * @throws SQLException
 	 */
	public synchronized boolean supportsReauthentication() throws SQLException {
        validateClosed();
    	return ((ExtConnection)physConnectionHdl).supportsReauthentication();
	}

	/**
	 * Neither synchronized nor checked for closed. A released handle fails with
	 * NullPointerException.
	 */
	public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException {
		return ((ExtConnection)physConnectionHdl).getStatementPoolMonitor();
	}
	

	/*
	 * DB2Connector Extensions Start
	 */
    /**
     * Returns a clientinfo properties object.
     * 
     * @return  a clientinfo properties object
     * @throws  java.sql.SQLException
     */
    public synchronized Properties getClientInfo() throws SQLException {
        validateClosed();
        if (physConnectionHdl instanceof com.cymelia.docushare.jdbc.db2base.BaseConnection)
            return ((com.cymelia.docushare.jdbc.db2base.BaseConnection)physConnectionHdl).getClientInfo();
        else
            return ((com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper)physConnectionHdl).getClientInfo();

    }


    /**
     * Gets the value of the specified client info property.
     * 
     * @param   name is the name of the client info property to get the value for
     * @return  the value of the specified client info property
     * @throws  java.sql.SQLException if an error occurs from getClientInfo()
     */
    public synchronized String getClientInfo(String name) throws SQLException {
        validateClosed();
        if (physConnectionHdl instanceof com.cymelia.docushare.jdbc.db2base.BaseConnection)
            return ((com.cymelia.docushare.jdbc.db2base.BaseConnection)physConnectionHdl).getClientInfo(name);
        else
            return ((com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper)physConnectionHdl).getClientInfo(name);
    }


    /**
     * Sets clientinfo properties for a Connection.
     *
     * @param   properties  a clientinfo properties object
     * @throws  java.sql.SQLException if any property is not valid or a database error occurs
     * @see     java.sql.Connection#setClientInfo(Properties)
     */
    public synchronized void setClientInfo(Properties properties) throws SQLClientInfoException {
        try {
            validateClosed();
        } catch (SQLException e) {
            throw new SQLClientInfoException(null, e);
        }
        if (physConnectionHdl instanceof com.cymelia.docushare.jdbc.db2base.BaseConnection)
            ((com.cymelia.docushare.jdbc.db2base.BaseConnection)physConnectionHdl).setClientInfo(properties);
        else
            ((com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper)physConnectionHdl).setClientInfo(properties);
    }


    /**
     * Sets the value of a particular client info property.
     * 
     * @param name  the name of the client info property to set
     * @param value the client info property value
     * @throws  java.sql.SQLException if the value is not a valid value (e.g. it is too long)
     * @see     java.sql.Connection#setClientInfo(String, String)
     */
    public synchronized void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            validateClosed();
        } catch (SQLException e) {
            throw new SQLClientInfoException(null, e);
        }
        if (physConnectionHdl instanceof com.cymelia.docushare.jdbc.db2base.BaseConnection)
            ((com.cymelia.docushare.jdbc.db2base.BaseConnection)physConnectionHdl).setClientInfo(name, value);
        else
            ((com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper)physConnectionHdl).setClientInfo(name, value);
    }

	/*
	 * DB2Connector Extensions End
	 */
    
	/*
	 * JDBC4.0 Methods Start
	 */    
    /**
     * Returns true if the connection has not been closed and is still valid,
     * as reported by the underlying connection.
     *
     * @param timeout                      The time in seconds to wait for the database operation 
     *                                     used to validate the connection to complete. 
     * @return boolean                      true if the connection is valid, false otherwise
     * @throws java.sql.SQLException        if the underlying connection reports an error
     */
     public synchronized boolean isValid(int timeout) throws SQLException {
         if (logger.getLogWriter() != null) {
            logger.printEnter("Connection.isValid(int timeout)");
         }
         boolean state = false;
         try {
             // A released handle is reported as invalid rather than throwing, unlike the delegated
             // calls.
             if (ownerManagedConnection == null || physConnectionHdl == null)
                 state = false;
             else {
                 if (physConnectionHdl instanceof com.cymelia.docushare.jdbc.db2base.BaseConnection)
                     state= ((com.cymelia.docushare.jdbc.db2base.BaseConnection)physConnectionHdl).isValid(timeout);
                 
                 else
                     state= ((com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper)physConnectionHdl).isValid(timeout);
             }
         }
         catch (SQLException sqe) {
             // Only reached when the owner is non-null, because a null owner takes the branch
             // above.
             ownerManagedConnection.fireConnectionErrorOccurred(new ResourceException(sqe.getMessage()));
             throw sqe; // relay the exception 
            }
        if (logger.getLogWriter() != null) {
           logger.printExit("Connection.isValid", String.valueOf(state));
        }
        return(state);
     }
     
     /*
      * DB2Types Methods
      */
	
      /**
       * Construct an Array object using the given type description and array of elements.
       * 
       * @param typeName      the SQL name of the type the elements of the array map to
       * @param elements      the elements that populate the returned object
       * @return              an object representing an array of objects.
       * @throws              java.sql.SQLException for any SQL errors encountered during processing.
      */
      public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
          if (physConnectionHdl instanceof com.cymelia.docushare.jdbc.db2base.BaseConnection)
              return ((com.cymelia.docushare.jdbc.db2base.BaseConnection)physConnectionHdl).createArrayOf(typeName, elements);
          else
              return ((com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper)physConnectionHdl).createArrayOf(typeName, elements);
      }
      
      
      /**
       * Constructs a Blob object.
       * @return                a Blob object
       * @throws                java.sql.SQLException for any sql processing errors
       */
      public Blob createBlob() throws SQLException {
          if (physConnectionHdl instanceof com.cymelia.docushare.jdbc.db2base.BaseConnection)
              return ((com.cymelia.docushare.jdbc.db2base.BaseConnection)physConnectionHdl).createBlob();
          else
              return ((com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper)physConnectionHdl).createBlob();
      }
      
      /**
       * Constructs a Clob object.
       * @return                a Clob object
       * @throws                java.sql.SQLException for any sql processing errors
       */
      public Clob createClob() throws SQLException {
          if (physConnectionHdl instanceof com.cymelia.docushare.jdbc.db2base.BaseConnection)
              return ((com.cymelia.docushare.jdbc.db2base.BaseConnection)physConnectionHdl).createClob();
          else
              return ((com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper)physConnectionHdl).createClob();
      }
      
      /**
       * Constructs an Struct object.
       * @return                a Struct object
       * @throws                java.sql.SQLException for any sql processing errors
       */
      public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
          if (physConnectionHdl instanceof com.cymelia.docushare.jdbc.db2base.BaseConnection)
              return ((com.cymelia.docushare.jdbc.db2base.BaseConnection)physConnectionHdl).createStruct(typeName, attributes);
          else
              return ((com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper)physConnectionHdl).createStruct(typeName, attributes);
      }
      /*
       * JDBC4.0 Methods End
       */

    // The JDBC 4.1 methods of the interface, passed on to the physical connection. abort does
    // nothing on a closed handle; otherwise it also reports the connection as failed to its owner.
    public void abort(java.util.concurrent.Executor p1) throws SQLException {
        JCAManagedConnection mc = ownerManagedConnection;
        java.sql.Connection conn = physConnectionHdl;
        if (mc == null || conn == null) {
            return;
        }
        conn.abort(p1);
        mc.fireConnectionErrorOccurred(new ResourceException("Connection aborted"));
    }
    public int getNetworkTimeout() throws SQLException { return physConnectionHdl.getNetworkTimeout(); }
    public String getSchema() throws SQLException { return physConnectionHdl.getSchema(); }
    public void setNetworkTimeout(java.util.concurrent.Executor p1, int p2) throws SQLException { physConnectionHdl.setNetworkTimeout(p1, p2); }
    public void setSchema(String p1) throws SQLException { physConnectionHdl.setSchema(p1); }
}
