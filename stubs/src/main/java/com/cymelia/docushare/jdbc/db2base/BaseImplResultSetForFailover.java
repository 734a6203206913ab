/*
 * Stand-in for BaseImplResultSetForFailover of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.util.LinkedList;

/** Keeps a checksum of each row of another result set, so the rows can be checked after a failover re-execution. */
public class BaseImplResultSetForFailover extends BaseImplResultSetService {

    public LinkedList checksumList = new LinkedList();
    public long checksumPerRow;
}
