/*
 * Stand-in for UtilDebug of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

public final class UtilDebug {

    private UtilDebug() {
    }

    /** Fails with an AssertionError naming the message when the condition does not hold. */
    public static void ElleFen_assert(String message, boolean condition) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
