/*
 * Declares how callers get and return database connections and how they report on them.
 * getConnection, by user name alone or with a server object ID, has releaseConnection as its
 * partner, which returns a usage item. getUnpooledConnection has releaseUnpooledConnection as its
 * partner. The other methods count requests, build usage reports, record server statistics, set
 * the server ID or permission mode, and shut down.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServerID;

public abstract interface Database
{
    
    /**
     * Returns the database connection representing the passed in short user name.
     *
     * @param shortUserName short user name
     * @return user's connection
     */
    public abstract DbConnection getConnection(String shortUserName)
        throws DatabaseException, DSBadStateException,
               DSInvalidLicenseException;
    
    /**
     * An overload of the single-argument form that also takes a server object ID, with the same
     * checked exceptions.
     */
    public abstract DbConnection getConnection(String shortUserName,
                                               long serverObjectID)
        throws DatabaseException, DSBadStateException,
               DSInvalidLicenseException;
    
    public abstract DbConnectionUsageItem releaseConnection(DbConnection dbConn)
        throws DatabaseException, DSBadStateException;
    
    public abstract long getConnectionRequestCount();
    
    public abstract DbConnectionUsageReport getConnectionUsageReport()
        throws DatabaseException;
    
    public abstract DbConnection getUnpooledConnection()
        throws DatabaseException, DSBadStateException,
               DSInvalidLicenseException;
    
    public abstract void releaseUnpooledConnection(DbConnection dbConn)
        throws DatabaseException, DSBadStateException;
    
    /**
     * Unlike most methods here, it declares no checked exceptions.
     */
    public abstract DbConnectionUsageItem updateServerStats(String serverType,
                                                            long connectTimeSecs,
                                                            long messageCount);
    public abstract boolean shutdown(boolean paramBoolean);
    
    public abstract void setServerID(DSServerID serverID);
    
    public abstract void setPermissionBitMode(boolean legacyMode);
}
