/*
 * Stand-in for SpySocketPrintWriter of the DB2 driver's spy layer (JDBC call logging), which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the spy wrappers call.
 */
package com.cymelia.docushare.jdbcspydb2;

import java.io.OutputStream;
import java.io.PrintWriter;

/** A log writer on a socket to a log server; each line is sent as it is written. */
public class SpySocketPrintWriter extends PrintWriter {

    public SpySocketPrintWriter(OutputStream out) {
        super(out, true);
    }
}
