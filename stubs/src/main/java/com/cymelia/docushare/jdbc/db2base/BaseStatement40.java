/*
 * Stand-in for BaseStatement40 of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** A statement of a JDBC 4.0 connection. */
public class BaseStatement40 extends BaseStatement {
}
