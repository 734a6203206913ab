/*
 * Stand-in for SpyBulkLoad of the Oracle driver's spy (JDBC call logging) layer. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbcspyoracle;

public class SpyBulkLoad implements com.cymelia.docushare.jdbc.extensions.DDBulkLoad {
}
