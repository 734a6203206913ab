/*
 * Adds the JDBC 4.0 connection methods on top of SpyConnection, using its inherited spyLogger and
 * realConnection fields. The factory methods follow the same pattern as the other spy wrappers:
 * they log the call, bracket the delegate call with enter/leave, and convert any Throwable through
 * spyLogger.sqlException. Both setClientInfo overloads narrow the SQLException raised by the
 * superclass to SQLClientInfoException. Wrapper queries are delegated to BaseWrapperImpl with this
 * object as the wrapper.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;

import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Properties;

/**
 *   This is a wrapped SQL <code>Connection</code> interface
 *   for the DB2 jdbc driver provided by IBM.
 *
 */

public class SpyConnection40 extends SpyConnection {
    private static String footprint = "$Revision:   1.3.2.0  $";

    /**
     *
     * @param properties
     * @throws SQLClientInfoException
     *
     */
    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException 
    {
        try {
            super.setClientInfo(properties);
        } catch(java.sql.SQLException e) {
            // A bare SQLClientInfoException is thrown in place of the caught one, so the original
            // message and cause are not passed on.
            throw new SQLClientInfoException();
        }
    }

    /**
     *
     * @param name
     * @param value
     * @throws SQLClientInfoException
     *
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        try {
            super.setClientInfo(name, value);
        } catch(java.sql.SQLException e) {
            throw new SQLClientInfoException();
        }
    }


     @Override
     public NClob createNClob() throws SQLException {
          spyLogger.println("\n" + this + ".createNClob()");
          spyLogger.enter();
          NClob l = null;
          
          try    {
              // The NClob comes straight from the real connection and is returned without a spy
              // wrapper.
              l = realConnection.createNClob();

          }
          catch (Throwable e) {
              spyLogger.leave();
              throw spyLogger.sqlException(e);
          }
          spyLogger.leave();
          spyLogger.println("OK (" + l + ")");
          return l;
      }

   
   @Override
   public SQLXML createSQLXML() throws SQLException {
                spyLogger.println("\n" + this + ".createSQLXML()");
                spyLogger.enter();
                SQLXML l = null;
                try    {
                    // The SQLXML object is likewise returned unwrapped; only its toString appears
                    // in the log.
                    l = realConnection.createSQLXML();
      
                }
                catch (Throwable e) {
                    spyLogger.leave();
                    throw spyLogger.sqlException(e);
                }
                spyLogger.leave();
                spyLogger.println("OK (" + l + ")");
                return l;
           }


   @Override
   public boolean isWrapperFor(Class<?> iface) {
       return BaseWrapperImpl.isWrapperFor(iface, this);
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      // The cast is unchecked. A null result from BaseWrapperImpl is turned into an SQLException
      // naming the requested interface.
      T ret = (T) BaseWrapperImpl.unwrap(iface, this);
      if(ret == null) {
         throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
      }
      return ret;
   }
}
