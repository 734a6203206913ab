/*
 * Stand-in for BaseLongData of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.IOException;

/** Long data read in pieces: how much of it can be read without blocking. */
public interface BaseLongData {

    int available() throws IOException;
}
