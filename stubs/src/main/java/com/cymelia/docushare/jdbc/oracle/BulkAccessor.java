/*
 * Stand-in for BulkAccessor of the bundled Oracle driver's implementation layer, which speaks the Net8/TTC
 * wire protocol. That protocol is not shipped, so the driver refuses to connect; this holds only
 * the members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;

/** The current value of one column of a bulk load, converted to the direct path stream's format. */
public final class BulkAccessor {

    private BulkAccessor() {
    }

    public boolean isNull() throws UtilException { throw UtilException.notShipped(); }
    /** Stores the converted value in the buffer at the offset; the number of bytes stored. */
    public int convertAndStoreValue(byte[] buffer, int offset) throws UtilException { throw UtilException.notShipped(); }
    public int convertAndWriteValue(UtilPagedTempBuffer buffer, int offset) throws UtilException { throw UtilException.notShipped(); }
}
