/*
 * Adds logging of statement-event listener registration and JDBC 4.0 wrapper lookup on top of
 * SpyPooledConnection. It has only the default constructor, so init must be called before use.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;

import java.sql.SQLException;

import javax.sql.StatementEventListener;

public class SpyPooledConnection40
    extends SpyPooledConnection {

    private static String footprint = "$Revision:   1.2.2.0  $";
    
    public void addStatementEventListener(StatementEventListener listener) {
	spyLogger.println(
	    "\n" + this + 
	    ".addStatementEventListener(StatementEventListener listener)");
	
	// Statement listeners are passed to the driver unwrapped and are not tracked in the listener
	// table.
	realPooledConnection.addStatementEventListener(listener);
	
	spyLogger.println("OK");
    }
    
    public void removeStatementEventListener(StatementEventListener listener) {
	spyLogger.println(
	    "\n" + this + 
	    ".removeStatementEventListener(StatementEventListener listener)");
	
	realPooledConnection.removeStatementEventListener(listener);
	
	spyLogger.println("OK");
    }

    public boolean isWrapperFor(Class<?> iface) {
	return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
	Object obj = BaseWrapperImpl.unwrap(iface, this);
	// A null from BaseWrapperImpl.unwrap means no match, and it is reported as SQLException naming
	// the requested interface.
	if (obj == null) {
	    throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
	}
	return (T) obj;
    }
}
