/*
 * Adds the JDBC 4.0 setters for NClob, RowId and SQLXML values, plus the wrapper queries, to the
 * pooled prepared statement wrapper, forwarding each setter as its parent does.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

public class BasePreparedStatementPoolable40 extends BasePreparedStatementPoolable { 

	private static String footprint = "$Revision:   1.2.2.0  $";

	/**
	 * Casts the wrapped statement to BasePreparedStatement40, so it must be that type: a
	 * ClassCastException is not caught. A null reference passes the cast and still ends in
	 * closedException.
	 */
	public void setNClob(int parameterIndex, NClob x) throws SQLException { 
		try {
		  ((BasePreparedStatement40)realPreparedStatement).setNClob(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException { 
		try {
			(((BasePreparedStatement40)realPreparedStatement)).setRowId(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException { 
		try {
			(((BasePreparedStatement40)realPreparedStatement)).setSQLXML(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public boolean isWrapperFor(Class<?> iface) { 
		return BaseWrapperImpl.isWrapperFor(iface,this);
	}

	/**
	 * Throws an SQLException naming the requested class when BaseWrapperImpl.unwrap returns null;
	 * otherwise it casts the result unchecked to T.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { 
		Object x = BaseWrapperImpl.unwrap(iface,this);
		if (x == null)
			throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
		return (T) x;
	}

}
