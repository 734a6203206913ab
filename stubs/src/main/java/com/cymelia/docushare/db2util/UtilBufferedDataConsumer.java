/*
 * Stand-in for UtilBufferedDataConsumer of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** A data consumer that collects bytes in a buffer growing by the given increment. */
public interface UtilBufferedDataConsumer extends UtilDataConsumer {

    void setBufferIncrementSize(int size);
}
