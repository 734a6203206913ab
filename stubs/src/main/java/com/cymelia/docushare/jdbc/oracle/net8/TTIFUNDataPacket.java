/*
 * Stand-in for TTIFUNDataPacket of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

/** A TTC function call (TTC message code 3 or 17): the function code the server runs. */
public abstract class TTIFUNDataPacket extends TTIDataPacket {

    public int FUNCode;
}
