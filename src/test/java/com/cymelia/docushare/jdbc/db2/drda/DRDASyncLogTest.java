/*
 * Checks that a DRDASyncLog keeps the connection it was built with, even after a second log is
 * built for another connection.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import static org.junit.Assert.assertSame;

import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;

import org.junit.Test;

/**
 * Sync log data of one XA connection.
 */
public class DRDASyncLogTest {

    @Test
    public void eachLogKeepsItsOwnConnection() {
        DB2ImplConnection first = new DB2ImplConnection();
        DB2ImplConnection second = new DB2ImplConnection();
        DRDASyncLog firstLog = new DRDASyncLog(first);
        // Built only to show that making a later log does not change the first.
        new DRDASyncLog(second);
        assertSame(first, firstLog.implCon);
    }
}
