package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;

import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 *   This is a wrapped SQL <code>DatabaseMetaData</code> interface
 *   for the database spy driver.
 *
 */


public class SpyDatabaseMetaData40 extends SpyDatabaseMetaData {
    /**
     * Revision marker string; nothing in this class reads it.
     */
    private static String footprint = "$Revision:   1.2.2.0  $";


    /**
     * 
     * Retrieves this database's ROWID life time.
     *
     * @return the status of this database's ROWID life time
     * @throws java.sql.SQLException - if a database access error occurs
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        spyLogger.println("\n" + this + ".getRowIdLifetime()");
        spyLogger.enter();
        RowIdLifetime r = null;
        try    {
            // A Throwable thrown here is rethrown as the SQLException the logger builds, after
            // leave is called.
            r = realDatabaseMetaData.getRowIdLifetime();
        }
        catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + r + ")");
        return r;
    }

    
	@Override
	public boolean isWrapperFor(Class<?> iface)
    {
        return(BaseWrapperImpl.isWrapperFor(iface, this));
    }


	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
    {
       // A null result from the helper means the object cannot be unwrapped to iface, and an
       // SQLException is thrown.
       T ret = (T) BaseWrapperImpl.unwrap(iface, this);
       if(ret == null)
       {
          throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
       }
       return ret;
    }
}
