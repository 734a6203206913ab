/*
 * Stand-in for TTIDataPacket of the bundled Oracle driver's Net8/TTC wire protocol. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

public abstract class TTIDataPacket {
}
