/*
 * Stand-in for BaseConnectionInternal of the JDBC base layer of the bundled Oracle driver. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.oraclebase;

public interface BaseConnectionInternal {
}
