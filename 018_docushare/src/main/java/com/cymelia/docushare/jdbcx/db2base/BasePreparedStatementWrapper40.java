/*
 * Completes the prepared statement wrapper with JDBC 4 members: setters for NClob, RowId and
 * SQLXML cast the statement to BasePreparedStatement40; unwrap and isWrapperFor go through
 * BaseWrapperImpl; close also tells the pooled connection's statement event listeners that the
 * driver statement closed.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.jdbc.db2base.BasePreparedStatement40;
import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

public class BasePreparedStatementWrapper40 extends BasePreparedStatementWrapper
{
    private static String footprint = "$Revision:   1.2.2.0  $";

    public void close() throws SQLException
    {
    	// The base close runs first, and the listener notification follows it.
    	super.close();
    	// Notify the pooled connection's statement event listeners that the statement was closed
        BasePooledConnection pooledConnection = connectionWrapper.pooledConnection;
        // A null pooled connection means no listeners are notified. Any pooled connection that is
        // not a BasePooledConnection40 is cast to BaseXAConnection40, and it is passed the driver
        // statement, not this wrapper.
        if (pooledConnection != null) {
        	if (pooledConnection instanceof BasePooledConnection40) {
        		((BasePooledConnection40)pooledConnection).statementEventListenerCommon.statementClosed(realPreparedStatement);
        	} else {
        		((BaseXAConnection40)pooledConnection).statementEventListenerCommon.statementClosed(realPreparedStatement);
        	}
        }
   }

   public boolean isWrapperFor(Class<?> iface)
   {
       return BaseWrapperImpl.isWrapperFor(iface, this);
   }

   public <T> T unwrap(Class<T> iface) throws SQLException
   {
       // BaseWrapperImpl returns null when it cannot unwrap; that null becomes an SQLException
       // naming the requested class.
       T obj = (T)BaseWrapperImpl.unwrap(iface, this);
		if (obj == null) {
					throw new SQLException("Cannot unwrap object to class "+iface.getCanonicalName());
		}
       return obj;
   }   
   
 

		
	/** New method for JDBC 4 */
	public void setNClob(int parameterIndex, NClob value) throws SQLException
	{
     		try {
	   			((BasePreparedStatement40)realPreparedStatement).setNClob(parameterIndex,value);
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}

    }

    /** New method for JDBC 4 */
    public void setRowId(int parameterIndex, RowId value) throws SQLException
	{
     		try {
	   			((BasePreparedStatement40)realPreparedStatement).setRowId(parameterIndex,value);
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
    }

    /** New method for JDBC 4 */
    public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException
	{
     		try {
	   			((BasePreparedStatement40)realPreparedStatement).setSQLXML(parameterIndex,value);
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}

	}
}
