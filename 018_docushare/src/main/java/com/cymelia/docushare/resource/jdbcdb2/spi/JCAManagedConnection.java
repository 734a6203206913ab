package com.cymelia.docushare.resource.jdbcdb2.spi;

import com.cymelia.docushare.db2util.UtilDebug;
import com.cymelia.docushare.resource.jdbc.spi.JCAManagedConnectionFactory;
import com.cymelia.docushare.resource.jdbcdb2.JCAClassUtility;
import com.cymelia.docushare.resource.jdbcdb2.JCAConnection;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * ManagedConnection implementation.  It represents the physical connection
 * to the database.
 *
 * @see javax.resource.spi.ManagedConnection
 * @see javax.sql.PooledConnection
 */
public class JCAManagedConnection implements ManagedConnection, ConnectionEventListener
{
    private static String footprint="$Revision:   3.5.2.0  $";
    /**
     * The PooledConnection for managing the physical Connection.
     */
    private PooledConnection physConnection;

    /**
     * The physical, cached handle to the physical Connection.
     */
    private Connection physConnectionHandle;


    /**
     * The local transaction instance for this ManagedConnection.  This can only
     * be here since a ManagedConnection is associated to only one physical
     * connection.  The local transaction represents the transaction associated
     * with the physical connection and is not really dependant on the passed
     * in ManagedConnectionFactory.
     */
    private JCALocalTransaction localTransaction;

    /**
     * The meta data for this ManagedConnection.  Just like the local
     * transaction, this field can only be here since a ManagedConnection is
     * associated to only one physical connection, and therefore one underlying
     * database.
     */
    private JCAManagedConnectionMetaData metaData;

    /**
     * The username for this ManagedConnection, possibly null.
     */
    private String username;

    /**
     * The password for this ManagedConnection, possibly null.
     */
    private String password;

    /**
     * The associated ManagedConnectionFactory instance that created this
     * ManagedConnection.
     */
    private JCAManagedConnectionFactoryCommon ownerFactory;

    /**
     * The connection handles that have been issued for this ManagedConnection.
     * Used for bookkeeping purposes incase this is closed but handles are
     * still out there.
     */
    private Vector  jcaConnections;

    /**
     * The list of ConnectionEventListeners listening for events.  If a
     * connection is closed or an error occurs, all listeners are notified.
     */
    private Vector  connectionEventListeners;

    /**
     * The LogWriter of the ManagedConnectionFactory passed into the constructor
     * of this instance.
     */
    protected JCALogger logger;

    /**
     * The exception factory for retrieving Exceptions.
     */
    private JCAExceptions exceptions;

    /**
     * Constructs a ManagedConnection which represents the physical
     * connection to the database.
     * <p>
     * The logic to determine if there is a pre-existing physical connection
     * does not occur.  A new ManagedConnection instance must be created for
     * all cases.
     *
     * @param  connection    - The physical connection, either XA or non-XA,
     *                         to the Database.
     * @param  username      - The username to authenticate against the database;
     *                         may be null.
     * @param  password      - The password to authenticate against the database;
     *                         may be null.
     * @param  ownerFactory  - A reference to the ManagedConnectionFactory
     *                         that created this object.
     * @param logger         - The LogWriter of the ManagedConnectionFactory
     *                         that created this.
     * @param exceptions     - The exception factory.
     */
    public JCAManagedConnection(PooledConnection connection, String username,
                                String password,
                                JCAManagedConnectionFactoryCommon ownerFactory,
                                JCALogger logger,
                                JCAExceptions exceptions)
    {
        // Only the connection, owner factory and exception factory are asserted; the logger is
        // used unguarded in every public method, so a null logger fails at the first logging
        // check.
        UtilDebug.ElleFen_assert("connection can not be null", connection != null);
        UtilDebug.ElleFen_assert("ownerFactory can not be null", ownerFactory != null);
        UtilDebug.ElleFen_assert("exceptions can not be null", exceptions != null);

        //Note: We just use the vendor copy of the PooledConnection.
        // If the PooledConnection is XA, then we just use the XAConnection
        // portion as well.
        this.physConnection = connection;
        this.username = username;
        this.password = password;
        this.ownerFactory = ownerFactory;
        this.logger = logger;
        this.exceptions = exceptions;

        // Handles and listeners start empty; the cached handle, local transaction and meta data
        // are all created lazily on first use and dropped again by cleanup.
        this.jcaConnections = new Vector();
        this.connectionEventListeners = new Vector();
        this.physConnectionHandle = null;
        this.localTransaction = null;
        this.metaData = null;

    }

    /**
     * Called by the garbage collector to clean up resources before
     * recycling this object.  This closes the remaining vendor connection.
     *
     * @throws Throwable
     */
    protected void finalize() throws Throwable {
        // Calls commonDestroy alone, without commonCleanup, so outstanding handles are not
        // invalidated here; if destroy already ran, physConnection is null and this does nothing.
        commonDestroy();
    }

    //-------------------------------------------------------------------------
    // Implementation of the ManagedConnection interface.
    //-------------------------------------------------------------------------

    /**
     * Returns the Connection for this ManagedConnection.  This instance
     * wraps the physical connection created by the underlying PooledConnection
     * for the JCAManagedConnection instance.
     *
     * @param  subject       - The Subject authenticating the connection; could
     *                         be null if the JCAConnectionRequestInfo is
     *                         passed in.
     * @param  connectInfo   - If the subject is null, certain information about
     *                         the connection must be submitted to get a connection.
     * @return               - An handle to the connection, the JCAConnection
     *                         instance.
     *
     * @throws ResourceException - if the ManagedConnection was already abandoned
     *                         or if the passed in credentials do not match the
     *                         ones used to create this ManagedConnection.
     */
    public synchronized Object getConnection(Subject subject,
                                             ConnectionRequestInfo connectInfo)
               throws ResourceException {
        // Every public method checks the log writer first, so that no trace strings are built when
        // logging is off.
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.getConnection(" +
                "Subject subject, ConnectionRequestInfo connectInfo)");
            logger.println("subject = " + subject);
            logger.println("connectInfo = " + connectInfo);
        }

        JCAConnection jcaConnection;

        // Checked before matching credentials, so a destroyed instance always reports that it is
        // closed rather than a credential mismatch.
        validatePhysicalConnection();

        //regardless if subject is null or not, compare the credentials
        // of the passed in info to this instance
        if (!ownerFactory.matchAuthenticationInfo(this, subject, connectInfo) ) {
            // Any credential mismatch, including a null subject with no matching request info,
            // refuses the handle rather than re-authenticating this physical connection.
            throw exceptions.getException(4305, 2);
        }

        // Each call issues a fresh handle; several handles can be open over the same physical
        // connection at once.
        jcaConnection = JCAClassUtility.getConnection(this, logger, exceptions);

        //mark this connection handle as open
        jcaConnections.add(new WeakReference(jcaConnection));

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.getConnection", jcaConnection);
        }

        return jcaConnection;
    }

    /**
     * Destroys this ManagedConnection -- closes the underlying connection.
     *
     * @throws ResourceException - if unable to close the connection.
     */
    public synchronized void destroy() throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.destroy()");
        }

        // Cleanup comes first so that the issued handles are invalidated and the cached Connection
        // is closed before the PooledConnection under them is closed.
        commonCleanup();
        commonDestroy();

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.destroy");
        }
    }

    /**
     * Cleans up all the connection handles issued for this ManagedConnection.
     *
     * @throws ResourceException - if unable to close the connection.
     */
    public synchronized void cleanup() throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.cleanup()");
        }

        // Unlike destroy, the PooledConnection stays open, so this instance can be handed out
        // again afterwards.
        commonCleanup();

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.cleanup");
        }
    }

    /**
     * Associates a JCAConnection to this ManagedConnection.  This is a way
     * to associate a connection handle with a different ManagedConnection.
     *
     * @param  connectionHandle  - The connection handle that needs to
     *                             be associated with me.
     * @throws ResourceException - if cannot associate this handle to me.
     */
    public synchronized void associateConnection(Object connectionHandle)
                throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.associateConnection(Object connectionHandle)");
            logger.println("connectionHandle = " + connectionHandle);
        }

        validatePhysicalConnection();

        // Handles of any other type are refused; the handle is not removed from the jcaConnections
        // list of the instance it came from.
        if (!(connectionHandle instanceof JCAConnection)) {
            throw exceptions.getException(4306, 2);
        }

        ((JCAConnection)connectionHandle).setManagedConnection(this);

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.associateConnection");
        }
    }

    /**
     * Adds a ConnectionEventListener to this instance.  If an event occurs
     * here, then I am to invoke connectionClosed, connectionErrorOccured, or
     * the local transaction notifications.
     *
     * @param listener - The listener to notify.
     */
    public synchronized void addConnectionEventListener(javax.resource.spi.ConnectionEventListener listener) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.addConnectionEventListener(" +
                    "ConnectionEventListener listener)");
            logger.println("listener = " + listener);
        }

        // Duplicates are not filtered, so a listener added twice is notified twice and needs two
        // removals.
        connectionEventListeners.add(listener);

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.addConnectionEventListener");
        }

        //add ourselves to the vendor's listeners so that its events can be
        // passed on to our listeners.
        this.physConnection.addConnectionEventListener(this);
    }

    /**
     * Removes a ConnectionEventListener from this instance.
     *
     * @param listener - The listener to remove.
     */
    public synchronized void removeConnectionEventListener(javax.resource.spi.ConnectionEventListener listener) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.removeConnectionEventListener(" +
                    "ConnectionEventListener listener)");
            logger.println("listener = " + listener);
        }

        connectionEventListeners.remove(listener);

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.removeConnectionEventListener");
        }
    }

    /**
     * Returns the javax.transaction.xa.XAResource instance to the
     * TransactionManager.  Throws an exception if this JDBC
     * connector is not XA capable.
     *<P>
     * Currently, this instance uses the vendor's provide XAResource
     * instance associated this physical connection.
     *
     * @return   - The vendor instance of the XAResource.
     *
     * @throws ResourceException    - If unable to retrieve the XAResource, probably
     *                              due to a SQLException thrown in the getXAResource
     *                              method call, or if this JDBC connection is non-XA.
     */
    public synchronized XAResource getXAResource() throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.getXAResource()");
        }

        validatePhysicalConnection();

        // Only an XA-capable PooledConnection can supply an XAResource; a plain one is refused.
        if (!(physConnection instanceof XAConnection)) {
            throw exceptions.getException(4312, 0);
        }

        XAResource xaResource;
        try {
            xaResource = ((XAConnection) physConnection).getXAResource();
        } catch (SQLException e) {
            throw exceptions.getException(e, 1);
        }

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.getXAResource", xaResource);
        }

        return (xaResource);
    }

    /**
     * Returns the javax.resource.spi.LocalTransaction instance to the
     * AS.
     *<P>
     * The LocalTransaction is associated to the underlying physical connection.
     *
     * @return   - The LocalTransaction instance.
     *
     * @throws ResourceException - If the physical connection is already closed.
     */
    public synchronized LocalTransaction getLocalTransaction() throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.getLocalTransaction()");
        }

        validatePhysicalConnection();

        //lazy instantiate the transaction
        if (localTransaction == null) {
            // Created once and reused until commonCleanup sets it to null; the next call after a
            // cleanup builds a new one.
            localTransaction = new JCALocalTransaction(this);
        }

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.getLocalTransaction", localTransaction);
        }

        return (localTransaction);
    }

    /**
     * Returns an instance of the JCAManagedConnectionMetaData class encapsulating
     * the information about the underlying DBMS.  These include:<br>
     * <ul>
     * <li>Database product name
     * <li>Database product version
     * <li>Maximum number of connections
     * <li>User name
     * </ul>
     *
     * @return - An instance of the JCAManagedConnectionMetaData.
     *
     * @throws ResourceException - if validation fails or if the physical
     *                           connection handle could not be obtained.
     */
    public synchronized ManagedConnectionMetaData getMetaData()  throws ResourceException {

        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.getMetaData()");
        }

        validatePhysicalConnection();

        if (metaData == null) {
            // Built on the cached physical handle, so it shares that handle's lifetime and is
            // discarded with it in commonCleanup.
            metaData = new JCAManagedConnectionMetaData(getPhysicalConnectionHandle(),
                                                        logger, exceptions);
        }

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.getMetaData", metaData);
        }

        return (metaData);
    }

    /**
     * Sets the PrintWriter instance used for logging.  Any previously defined
     * logging instance is cleaned up to avoid resource leaks.
     *
     * @param logWriter - The PrintWriter that this ManagedConnection is to refer
     *                    to for logging purposes.  If null, no logging occurs.
     *
     * @throws ResourceException - This is required by the interface, but I will
     *                             not throw this.
     */
    public synchronized void setLogWriter(PrintWriter logWriter)
                throws ResourceException {
        // The old logger is cleaned up before the new one replaces it; a null logWriter still
        // yields a logger object, one that simply reports no writer.
        if (logger != null) {
            if (logger.getLogWriter() != null) {
                logger.printEnter("ManagedConnection.setLogWriter(PrintWriter logWriter)");
                logger.println("logWriter = " + logWriter);
            }
            //cleanup the other resources as well
            logger.cleanup();
        }
        logger = new JCALogger(logWriter);
        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnection.setLogWriter");
        }
    }

    /**
     * Gets the PrintWriter instance that this instance uses to log
     * information.
     *
     * @return logWriter - The PrintWriter that this ManagedConnection is to refer
     *                    to for logging purposes.  If null, no logging occurs.
     *
     * @throws ResourceException - This is required by the interface, but I will
     *                             not throw this.
     */
    public synchronized PrintWriter getLogWriter() throws ResourceException {
        PrintWriter logWriter = logger.getLogWriter();
        if (logWriter != null) {
            logger.printEnter("ManagedConnection.getLogWriter()");
            logger.printExit("ManagedConnection.getLogWriter", logWriter);
        }
        return logWriter;
    }

    //-------------------------------------------------------------------------
    // Non-JDBC Interface methods
    //-------------------------------------------------------------------------

    /**
     * Processing that should occur (traditionally called by a JCAConnection
     * instance) when a connection handle is closed.  Removes the handle from
     * the issued handles and notifies the registered listeners.
     *
     * @throws ResourceException from validatePhysicalConnection()
     * @param connectionHandle - The one connection handle that has just been
     *                           closed.
     */
    public synchronized void connectionHandleClosed(JCAConnection connectionHandle)
                        throws ResourceException {

        // Throws after destroy, so a handle closed late gets an exception and no closed event is
        // sent.
        validatePhysicalConnection();
        //handles are held through weak references
        for (int i = 0; i < jcaConnections.size(); i++) {
            // Compared by identity; a handle the collector has already reclaimed reads as null and
            // never matches, so stale entries stay until the next cleanup.
            if (((WeakReference) jcaConnections.get(i)).get() == connectionHandle) {
                jcaConnections.remove(i);
                break;
            }
        }
        fireConnectionClosed(connectionHandle);
    }

    /**
     * Returns the parent ManagedConnectionFactory instance that created
     * this ManagedConnection.
     *
     * @return   - The parent, non-null instance.
     */
    public synchronized JCAManagedConnectionFactory getOwnerFactory() {
        return ownerFactory;
    }


    /**
     * Returns the username of this ManagedConnection.
     * @return   - The username that this instance sent to the vendor; may be null.
     */
    public synchronized String getUsername() {
        return this.username;
    }

    /**
     * Returns the password of this ManagedConnection.
     * @return   - The password that this instance sent to the vendor; may be null.
     */
    public synchronized String getPassword() {
        return this.password;
    }

    /**
     * Returns the handle to the physical connection represented by this
     * instance as a Connection instance.
     *
     * @return   - The physConnectionHandle.
     * @throws ResourceException - if unable to fetch the connection for any reason.
     */
    public synchronized Connection getPhysicalConnectionHandle() throws ResourceException{

        //getConnection returns a new connection handle each time, so one
        // handle is cached here.

        if (physConnectionHandle == null) {
            try {
                // The PooledConnection returns a new logical Connection on each call, so one
                // handle is cached for meta data and for other callers.
                physConnectionHandle = physConnection.getConnection();
            } catch (SQLException e) {
                throw exceptions.getException(e, 1);
            }
        }

        return physConnectionHandle;
    }

    //-------------------------------------------------------------------------
    // Internal Helper methods
    //-------------------------------------------------------------------------

    /**
     * Getter method for the exception factory.
     *
     * @return The exception factory for this vendor's JDBC connector.
     */
    synchronized JCAExceptions getExceptions() {
        return this.exceptions;
    }

    /**
     * Getter method for the instance of the logger used for debugging.
     *
     * @return - the logger of this instance.
     */
    synchronized JCALogger getLogger() {
        return logger;
    }

    /**
     * Notifies the event listeners that a connection handle has been closed.
     */
    synchronized void fireConnectionClosed(JCAConnection connectionHandle) {
            // Size is read once before the loop, so a listener added or removed during
            // notification is not reflected in this pass.
            int size = connectionEventListeners.size();
            javax.resource.spi.ConnectionEventListener listener = null;
            ConnectionEvent connectionEvent = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
            connectionEvent.setConnectionHandle(connectionHandle);

            for (int i=0; i < size; i++) {
                listener = (javax.resource.spi.ConnectionEventListener) connectionEventListeners.get(i);
                listener.connectionClosed(connectionEvent);
            }
    }

    /**
     * Notifies local transaction event listeners that a local transaction
     * has already been started.
     *
     */
    synchronized void fireLocalTransactionStarted() {
        int size = connectionEventListeners.size();
        javax.resource.spi.ConnectionEventListener listener = null;
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_STARTED);

        for (int i=0; i < size; i++) {
            listener = (javax.resource.spi.ConnectionEventListener) connectionEventListeners.get(i);
            listener.localTransactionStarted(event);
        }
    }

    /**
     * Notifies local transaction event listeners that a local transaction
     * has been committed.
     *
     */
    synchronized void fireLocalTransactionCommitted() {
        int size = connectionEventListeners.size();
        javax.resource.spi.ConnectionEventListener listener = null;
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);

        for (int i=0; i < size; i++) {
            listener = (javax.resource.spi.ConnectionEventListener) connectionEventListeners.get(i);
            listener.localTransactionCommitted(event);
        }
    }

    /**
     * Notifies local transaction event listeners that a local transaction
     * has been rolled back.
     *
     */
    synchronized void fireLocalTransactionRolledBack() {
        int size = connectionEventListeners.size();
        javax.resource.spi.ConnectionEventListener listener = null;
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);

        for (int i=0; i < size; i++) {
            listener = (javax.resource.spi.ConnectionEventListener) connectionEventListeners.get(i);
            listener.localTransactionRolledback(event);
        }
    }

    /**
     * Notifies all listeners that an error has occurred.
     * @param e  - the cause of the event.
     */
    public synchronized void fireConnectionErrorOccurred(ResourceException e) {
        int size = connectionEventListeners.size();
        javax.resource.spi.ConnectionEventListener listener = null;
        ConnectionEvent connectionEvent = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED, e);

        for (int i=0; i < size; i++) {
            listener = (javax.resource.spi.ConnectionEventListener) connectionEventListeners.get(i);
            listener.connectionErrorOccurred(connectionEvent);
        }
    }

    /**
     * Called by most public methods of this class to ensure that the underlying
     * PooledConnection has not been closed.  This occurs when destroy has been
     * called.  This does not validate the connection handle.
     *
     * @throws ResourceException - If the physConnection is null.
     */
    private void validatePhysicalConnection() throws ResourceException {
        // A null physConnection is the only sign of a destroyed instance; commonDestroy sets it to
        // null only after close succeeds.
        if (physConnection == null) {
            throw exceptions.getException(4304, 2);
        }
    }

    /**
     * This helper method is responsible for cleaning up the resources above
     * this physical connection.  It invalidates the associated JCAConnection
     * instances, closes the cached physical connection handle and drops the
     * local transaction and meta data.
     *
     * @throws ResourceException - If the Connection handle could not be closed.
     */
    private void commonCleanup() throws ResourceException {

        // If closing the handle throws, the fields below are not reset, and the handles were
        // already invalidated and removed.
        try {

            cleanupJCAConnections();

            if (physConnectionHandle != null) {
                physConnectionHandle.close();
            }

            physConnectionHandle = null;
            localTransaction = null;
            metaData = null;

        } catch (SQLException e) {
            throw exceptions.getException(e, 1);
        }


    }

    /**
     * This helper method deals with the destruction of this instance.  It
     * closes the underlying PooledConnection object.
     * <p>
     * Note: The finalize method also calls this if the AS does not really
     * call destroy.
     * @throws ResourceException - If the PooledConnection could not be closed.
     */
    private void commonDestroy() throws ResourceException {

        if (physConnection != null ) {
            try{
                physConnection.close();
                // Reset only after a successful close, so a failed close leaves the field set and
                // a later destroy or finalize tries again.
                physConnection = null;
            } catch (SQLException e) {
                throw exceptions.getException(e, 1);
            }
        }
    }

    /**
     * This helper method does the grunt work of invalidating the outstanding
     * JCAConnections held by this ManagedConnection for the higher
     * level methods cleanup and destroy.
     * <p>
     * It does not perform a cleanup on the physical connection handle.
     */
    private void cleanupJCAConnections() {
        // Entries whose handles were already collected are skipped; the whole list is cleared
        // afterwards regardless.
        int size = jcaConnections.size();

        for (int i=0; i < size; i++) {
            JCAConnection jcaConnection = (JCAConnection) ((WeakReference) jcaConnections.get(i)).get();
            if (jcaConnection != null) {
                jcaConnection.invalidate();
            }
        }
        jcaConnections.removeAllElements();
    }

    //-------------------------------------------------------------------------
    // Implementation of the ConnectionEventListener interface required
    // by PooledConnection.  Vendor events are captured and equivalent events
    // are generated for the AS listeners.
    //-------------------------------------------------------------------------

    /**
     * Invoked by the PooledConnection when a handle is closed.  Ignored.
     *
     * @param ignored - ignored argument.
     */
    public void connectionClosed(javax.sql.ConnectionEvent ignored) {
    }

    /**
     * Invoked by the PooledConnection when a SQLException is thrown by the
     * vendor.  Wraps the SQLException as the cause of a ResourceException and
     * notifies the listeners.
     * @param e  - the event containing the cause.
     */
    public void connectionErrorOccurred(javax.sql.ConnectionEvent e) {
        //Generate an appropriate event and notify the listeners.
        SQLException sqlEx = e.getSQLException();
        // Not synchronized itself, but fireConnectionErrorOccurred locks this instance, so vendor
        // error events wait for any call already in progress.
        ResourceException resourceException =
                new ResourceException("Connection Error occured.  See cause for details");
        resourceException.initCause(sqlEx);
        fireConnectionErrorOccurred(resourceException);
    }
}
