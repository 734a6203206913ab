/*
 * Stand-in for UtilPagedTempBuffer of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** A temporary buffer for long data; the sizes the drivers pass are the memory they grant it. */
public class UtilPagedTempBuffer extends UtilTempBuffer {

    public UtilPagedTempBuffer() {
        this(4096);
    }

    public UtilPagedTempBuffer(int memorySize) {
        super(memorySize);
    }

    public UtilPagedTempBuffer(int pageCount, int pageSize) {
        super(pageCount * pageSize);
    }
}
