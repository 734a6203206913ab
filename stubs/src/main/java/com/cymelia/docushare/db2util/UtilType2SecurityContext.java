/*
 * Stand-in for UtilType2SecurityContext of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/**
 * Windows integrated (type 2) authentication goes through the vendor's native library, which is not
 * shipped; creating the context reports that library as unavailable.
 */
public class UtilType2SecurityContext extends UtilSecurityContext {

    public UtilType2SecurityContext(String libraryPath, int sendFlags, String losslessReplacement) throws UtilException {
        super(null);
        throw new UtilException(UtilLocalMessages.TYPE2_DLL_UNAVAILABLE, libraryPath);
    }

    public byte[] getSecurityToken(byte[] serverToken) throws UtilException {
        throw new UtilException(UtilLocalMessages.TYPE2_AUTHENTICATION_FAILED);
    }

    public void cleanup() throws UtilException {
    }
}
