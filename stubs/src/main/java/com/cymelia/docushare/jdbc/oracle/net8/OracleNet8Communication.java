/*
 * Stand-in for OracleNet8Communication of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilTransliterator;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;

import java.net.Socket;

/** The Net8 session with the server: its socket, packet size, character sets and exceptions. */
public final class OracleNet8Communication {

    public Socket socket;
    public int m_maxPacketSize;
    public UtilTransliterator transliterator;
    public UtilTransliterator transliteratorForNationalCharset;
    public BaseExceptions exceptions;

    private OracleNet8Communication() {
    }
}
