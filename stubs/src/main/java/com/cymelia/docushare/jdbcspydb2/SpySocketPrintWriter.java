/*
 * Stand-in for SpySocketPrintWriter of the DB2 driver's spy (JDBC call logging) layer. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbcspydb2;

public class SpySocketPrintWriter extends java.io.PrintWriter {
}
