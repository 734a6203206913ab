/*
 * Wraps a driver PooledConnection so that calls on it are written to a SpyLoggerForDataSource
 * before being passed on. It is built either through the two-argument constructor or the
 * no-argument one followed by init, and no other method may run before init has set the wrapped
 * object and the logger. getConnection returns a logging wrapper around the real Connection. When
 * logCEL is set, listener registration puts SpyConnectionEventListener wrappers in place of the
 * caller's listeners and tracks them in a shared table. The extension methods forward only when
 * the wrapped object implements a matching interface, and otherwise fail with SQLException.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.ellefen.jdbc.extensions.ExtEmbeddedConnection;
import com.ellefen.jdbc.extensions.SlExtensionInterface;
import com.cymelia.docushare.jdbc.extensions.ExtPooledConnection;
import com.cymelia.docushare.jdbcx.db2base.BasePooledConnection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

public class SpyPooledConnection 
    implements PooledConnection, 
    ExtEmbeddedConnection,
    SlExtensionInterface,
    com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection, 
    com.merant.SlExtensionInterface,
    ExtPooledConnection {

    private static String footprint = "$Revision:   1.3.1.0  $";

    /**
     * The driver object each call is forwarded to; null until init runs.
     */
    protected PooledConnection realPooledConnection;
    
    protected SpyLoggerForDataSource spyLogger;
    /**
     * Maps each caller's ConnectionEventListener to the SpyConnectionEventListener registered in
     * its place, so that removal can hand the driver that same wrapper. It is created only when
     * logCEL was set at init, and it is read only under that flag.
     */
    protected Hashtable hash;
    
    /**
     * This is used for debugging purposes to quickly tell which
     * PooledConnection is doing what.
     */
    private int id;

    /**
     * A counter used for generating the identifiers to go in field
     * <code>id</code>.
     */
    private static int Id = 0;

    /**
     * Leaves all fields unset, so init must be called before any other method, since they all
     * dereference spyLogger or realPooledConnection.
     */
    public SpyPooledConnection() {
    }

    public SpyPooledConnection(
	PooledConnection realPooledConnection,
	SpyLoggerForDataSource spyLogger) {
	init(realPooledConnection, spyLogger);
    }
    
    public void init(
	PooledConnection realPooledConnection, 
	SpyLoggerForDataSource spyLogger) {
	this.realPooledConnection = realPooledConnection;
	this.spyLogger = spyLogger;
	if (spyLogger.logCEL) {
	    hash = new Hashtable();
	}
	// Pre-increment makes the numbering start at 1: the first instance prints as
	// PooledConnection[1], the second as PooledConnection[2].
	id = ++Id;
    }

    
    /**
     * Trivial wrapper.
     */
    public final Connection getConnection() throws SQLException {

	spyLogger.println("\n" + this + ".getConnection()");
	
	Connection realConnection;
	
	try {
	    realConnection = realPooledConnection.getConnection();
	} catch (Throwable e) {
	    // Any failure from the driver, checked or not, is turned into the SQLException that
	    // sqlException returns, so callers see only SQLException.
	    throw spyLogger.sqlException(e);
	}
	
	// Callers get the logging wrapper and never the driver's Connection, so later calls on it are
	// logged too.
	Connection result =
	    SpyClassUtility.classCreator.
	    createConnection(
		realConnection, 
		spyLogger);
	
	spyLogger.println("OK" + " (" + result + ")");
	
	return result;
    }	
    
    public String getCurrentUser() throws SQLException {
      // The cast throws ClassCastException when the wrapped object is not a BasePooledConnection,
      // and nothing is logged here.
      return ((BasePooledConnection)realPooledConnection).getCurrentUser();
    }

    public void setCurrentUser(String userName) throws SQLException {
      ((BasePooledConnection)realPooledConnection).setCurrentUser(userName);
    }
    
    /**
     * Trivial wrapper.
     */
    public final void close() throws SQLException {

	spyLogger.println("\n" + this + ".close()");
	
	try {
	    realPooledConnection.close();
	} catch (Throwable e) {
	    throw spyLogger.sqlException(e);
	}
	
	spyLogger.println("OK");
	
	//
	// The connection is closed, so the log is closed as well.
	//
	PrintWriter temp = spyLogger.getLog();
	// The log writer is closed only after the driver close succeeds; if that close throws, the
	// method exits above and the writer stays open.
	if (temp != null) {
	    temp.close();
	}
    }

    public void addConnectionEventListener(
	ConnectionEventListener connectionEventListener) {

	spyLogger.println(
	    "\n" + this +
	    ".addConnectionEventListener(ConnectionEventListener connectionEventListener)");
	
	if (spyLogger.logCEL) {
	
	    //
	    // Reuse the SpyConnectionEventListener already created
	    // for this listener, if there is one.
	    //
	    SpyConnectionEventListener temp = 
		(SpyConnectionEventListener) hash.get(connectionEventListener);
	    // Under logCEL the Hashtable lookup above throws NullPointerException for a null listener.
	    // Adding the same listener twice reuses one wrapper and passes it to the driver both
	    // times.
	    if (temp == null) {
		temp = 
		    new SpyConnectionEventListener(
			connectionEventListener,
			this,
			spyLogger);
		hash.put(connectionEventListener, temp);
	    }

	    spyLogger.println("connectionEventListener = " + temp + 
			      " = " + connectionEventListener);
	
	    // The driver sees only the wrapper, so its events reach the caller's listener through
	    // SpyConnectionEventListener.
	    realPooledConnection.addConnectionEventListener(temp);

	} else {
	    realPooledConnection.addConnectionEventListener(connectionEventListener);
	}
	spyLogger.println("OK");
    }

    public void removeConnectionEventListener(
	ConnectionEventListener connectionEventListener) {
	
	spyLogger.println(
	    "\n" + this +
	    ".removeConnectionEventListener(ConnectionEventListener connectionEventListener)");

	if (spyLogger.logCEL) {

	    SpyConnectionEventListener temp = 
		(SpyConnectionEventListener) hash.get(connectionEventListener);

	    // With no recorded wrapper, the raw listener is passed to the driver as it is. Example: a
	    // listener added twice has one table entry, so the first remove drops that entry and the
	    // second remove takes this path.
	    if (temp == null) {
		spyLogger.println("connectionEventListener = (not registered) " + 
				  connectionEventListener);
		
		realPooledConnection.removeConnectionEventListener(connectionEventListener);
		spyLogger.println("OK");
		return;
	    }

	    spyLogger.println("connectionEventListener = " + temp);
	    
	    realPooledConnection.removeConnectionEventListener(temp);
	    // The entry is dropped after the driver removal, so a later add builds a fresh wrapper.
	    hash.remove(connectionEventListener);

	} else {
	    realPooledConnection.removeConnectionEventListener(connectionEventListener);
	}
	 
	spyLogger.println("OK");
    }
    
    public boolean unlock(String authorizations)
	throws SQLException {
	
	boolean returnVal = false;

	// The two ExtEmbeddedConnection interfaces are tried in order and the first one the wrapped
	// object implements is used; if it implements neither, the call fails with SQLException.
	if (realPooledConnection instanceof ExtEmbeddedConnection) {
	    returnVal = ((ExtEmbeddedConnection) realPooledConnection).unlock(authorizations);
	} else if (realPooledConnection instanceof com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection) {
	    returnVal =  ((com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection) realPooledConnection).unlock(authorizations);
	} else {
	    throw new SQLException("This method cannot be called on this driver");
	}

	return returnVal;
    }

    public void setApplicationId(String appId)
	throws SQLException {
	
	if (realPooledConnection instanceof SlExtensionInterface) {
	    ((SlExtensionInterface) realPooledConnection).setApplicationId(appId);
	} else if (realPooledConnection instanceof com.merant.SlExtensionInterface) {
	    ((com.merant.SlExtensionInterface) realPooledConnection).setApplicationId(appId);
	} else {
	    throw new SQLException("This method cannot be called on this driver");
	}

    }

    public void setOemId(String oemId)
	throws SQLException {
	
	// Unlike setApplicationId, only one SlExtensionInterface variant is checked here, so a wrapped
	// object implementing only the other one gets SQLException.
	if (realPooledConnection instanceof com.merant.SlExtensionInterface) {
	    ((com.merant.SlExtensionInterface) realPooledConnection).setOemId(oemId);
	} else {
	    throw new SQLException("This method cannot be called on this driver");
	}

    }

    /**
     * This is only used for debugging purposes.  It is to be used to
     * figure out which PooledConnection object is doing what.
     */
    public String toString() {
	return "PooledConnection[" + id + "]";
    }
    

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public void addStatementEventListener(javax.sql.StatementEventListener p1) { realPooledConnection.addStatementEventListener(p1); }
    /**
     * These pass straight through without logging; SpyPooledConnection40 overrides both to log
     * them.
     */
    public void removeStatementEventListener(javax.sql.StatementEventListener p1) { realPooledConnection.removeStatementEventListener(p1); }
}
