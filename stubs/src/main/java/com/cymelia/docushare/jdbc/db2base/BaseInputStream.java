/*
 * Stand-in for BaseInputStream of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** The driver's base type of the input streams it hands out for long data. */
public abstract class BaseInputStream extends java.io.InputStream {
}
