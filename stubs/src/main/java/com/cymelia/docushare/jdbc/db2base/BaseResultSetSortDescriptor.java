/*
 * Stand-in for BaseResultSetSortDescriptor of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** The sort order a metadata result set needs; set satisfied when the server already returns rows in that order. */
public class BaseResultSetSortDescriptor {

    private boolean satisfied;

    public void setSatisfied() {
        satisfied = true;
    }

    public boolean getSatisfied() {
        return satisfied;
    }
}
