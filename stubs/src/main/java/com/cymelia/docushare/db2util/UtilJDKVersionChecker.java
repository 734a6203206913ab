/*
 * Stand-in for UtilJDKVersionChecker of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

public final class UtilJDKVersionChecker {

    private UtilJDKVersionChecker() {
    }

    /** The running Java version as major.minor, e.g. 1.5 for 1.5.0 and 17.0 for 17. */
    public static float getJVMVersion() {
        String v = System.getProperty("java.specification.version", "1.0");
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return 1.0f;
        }
    }
}
