/*
 * Adds logging wrappers for the JDBC 4.0 PreparedStatement setters, plus unwrap support, on top of
 * SpyPreparedStatement, whose realPreparedStatement and spyLogger fields it uses. Each setter logs
 * its name and arguments, brackets the driver call with enter and leave, and turns any failure
 * into the SQLException that sqlException returns.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

public class SpyPreparedStatement40
    extends SpyPreparedStatement {

    private static String footprint = "$Revision:   1.1.2.0  $";

    public void setNClob(int parameterIndex, NClob clob)
	throws SQLException {
        
	spyLogger.println(
	    "\n" + this + 
	    ".setNClob(int parameterIndex, NClob value)");
	
	spyLogger.println("parameterIndex = " + parameterIndex); 
	// The argument is logged through string concatenation, so a null value shows as null and the
	// driver decides how to handle it.
	spyLogger.println("value = " + clob); 
	
	spyLogger.enter();
	
	try { 
	    realPreparedStatement.setNClob(parameterIndex, clob);
	} catch (Throwable e) { 
	    // leave runs before the exception is thrown, so each enter is matched by a leave on the
	    // failure path too.
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	
	spyLogger.leave();
	
	spyLogger.println("OK");
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        spyLogger.println(
	    "\n" + this + 
	    ".setRowId(int parameterIndex, RowId x)");
	
	spyLogger.println("parameterIndex = " + parameterIndex); 
	spyLogger.println("x = " + x); 
	
	spyLogger.enter();
	
	try { 
	    realPreparedStatement.setRowId(parameterIndex, x);
	} catch (Throwable e) { 
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	
	spyLogger.leave();
	
	spyLogger.println("OK");
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) 
	throws SQLException { 
        spyLogger.println(
	    "\n" + this + 
	    ".setSQLXML(int parameterIndex, SQLXML xmlObject)");
	
	spyLogger.println("parameterIndex = " + parameterIndex); 
	spyLogger.println("xmlObject = " + xmlObject); 
	
	spyLogger.enter();
	
	try { 
	    realPreparedStatement.setSQLXML(parameterIndex, xmlObject);
	} catch (Throwable e) { 
	    spyLogger.leave();
	    throw spyLogger.sqlException(e);
	}
	
	spyLogger.leave();
	
	spyLogger.println("OK");
    }
    
    public boolean isWrapperFor(Class<?> iface) {
	return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
	Object obj = BaseWrapperImpl.unwrap(iface, this);
	// A null from BaseWrapperImpl.unwrap means this object cannot be unwrapped to iface, and it is
	// reported as SQLException.
	if (obj == null) {
	    throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
	}
	return (T) obj;
    }

}
