/*
 * Stand-in for BaseClassUtility of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** Picks the factory of the driver's JDBC objects: on a Java VM with JDBC 4 (all that run this code), the JDBC 4.0 one. */
public final class BaseClassUtility {

    public static final BaseClassCreator classCreator = new BaseClassCreatorForJDBC40();

    private BaseClassUtility() {
    }

    /**
     * Whether connection options that the J2EE compatibility test suite forbids (withholdcursors,
     * sendStreamAsBlob, batchPerformanceWorkaround) are offered; this build keeps to the suite.
     */
    public static boolean exposeCtsIncompatibleOptions() {
        return false;
    }
}
