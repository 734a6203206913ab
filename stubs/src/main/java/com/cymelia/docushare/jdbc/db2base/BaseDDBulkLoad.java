/*
 * Stand-in for BaseDDBulkLoad of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

public class BaseDDBulkLoad implements com.cymelia.docushare.jdbc.extensions.DDBulkLoad {
}
