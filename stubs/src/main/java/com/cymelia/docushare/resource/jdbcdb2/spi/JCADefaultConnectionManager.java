/*
 * Stand-in for JCADefaultConnectionManager of the JCA resource adapter of the bundled JDBC drivers. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.resource.jdbcdb2.spi;

public class JCADefaultConnectionManager implements javax.resource.spi.ConnectionManager {
}
