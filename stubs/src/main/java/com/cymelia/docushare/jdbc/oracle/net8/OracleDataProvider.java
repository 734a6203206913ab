/*
 * Stand-in for OracleDataProvider of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;

/** Reads the values of TTC packets from the Net8 stream; every read needs the session, so each refuses. */
public final class OracleDataProvider {

    private OracleDataProvider() {
    }

    public UtilTransliterator getTransliterator() throws UtilException { throw UtilException.notShipped(); }
    public byte readByte() throws UtilException { throw UtilException.notShipped(); }
    public short readB2() throws UtilException { throw UtilException.notShipped(); }
    public int readB4() throws UtilException { throw UtilException.notShipped(); }
    public long readSB4() throws UtilException { throw UtilException.notShipped(); }
    public int readInt16Little() throws UtilException { throw UtilException.notShipped(); }
    public int readInt32Little() throws UtilException { throw UtilException.notShipped(); }
    public void readBytes(byte[] buffer, int offset, int length) throws UtilException { throw UtilException.notShipped(); }
    public byte[] readCLR(int length) throws UtilException { throw UtilException.notShipped(); }
    public void readCLRInBuf(byte[] buffer, int offset, int length) throws UtilException { throw UtilException.notShipped(); }
    public String readString(int length) throws UtilException { throw UtilException.notShipped(); }
    public void skipBytes(int length) throws UtilException { throw UtilException.notShipped(); }
    public void skipSB4() throws UtilException { throw UtilException.notShipped(); }
    public void skipVCS() throws UtilException { throw UtilException.notShipped(); }
}
