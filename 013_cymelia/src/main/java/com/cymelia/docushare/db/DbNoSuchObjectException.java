/*
 * Signals that a looked-up object does not exist, passing an error code and a message to
 * DatabaseException; forms without an explicit code pass 0, and the handle forms build the message
 * from the handle.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

public class DbNoSuchObjectException extends DatabaseException
{
    public DbNoSuchObjectException(DSHandle handle) {
	// StringBuffer.append(Object) uses String.valueOf, so a null handle gives "No such object:
	// null".
	super(0, new StringBuffer().append("No such object: ")

				       .append(handle).toString());
    }
    
    public DbNoSuchObjectException(int errorCode, DSHandle handle) {
	super(errorCode, new StringBuffer().append("No such object: ")

				       .append(handle).toString());
    }
    
    public DbNoSuchObjectException(String message) {
	super(0, message);
    }
    
    public DbNoSuchObjectException(int errorCode, String message) {
	super(errorCode, message);
    }
    
    public DbNoSuchObjectException(String message, Throwable cause) {
	super(0, message, cause);
    }
    
    public DbNoSuchObjectException(int errorCode, String message, Throwable cause) {
	super(errorCode, message, cause);
    }
    
    public DbNoSuchObjectException(Throwable cause) {
	super(0, cause);
    }
    
    public DbNoSuchObjectException(int errorCode, Throwable cause) {
	super(errorCode, cause);
    }
}
