/*
 * Stand-in for UtilType4SecurityContext of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** Kerberos (type 4) authentication belongs to the drivers' login protocol, which is not shipped. */
public class UtilType4SecurityContext extends UtilSecurityContext {

    public UtilType4SecurityContext(String servicePrincipalName) throws UtilException {
        super(servicePrincipalName);
    }

    public byte[] getSecurityToken(byte[] serverToken) throws UtilException {
        throw new UtilException(UtilLocalMessages.TYPE4_AUTHENTICATION_FAILED, servicePrincipalName);
    }

    public void cleanup() throws UtilException {
    }
}
