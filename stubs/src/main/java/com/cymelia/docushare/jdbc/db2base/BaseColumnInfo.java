/*
 * Stand-in for BaseColumnInfo of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** The description of a result set column as the JDBC 4.0 result sets read it (its JDBC type among others). */
public class BaseColumnInfo extends BaseColumn {
}
