/*
 * Stand-in for SnoopSocket of the DB2 driver's socket snooping (wire trace) layer. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbcsnoopdb2;

public class SnoopSocket extends java.net.Socket {
}
