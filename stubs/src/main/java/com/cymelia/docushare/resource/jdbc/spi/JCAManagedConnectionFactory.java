/*
 * Stand-in for JCAManagedConnectionFactory of the JCA resource adapter base of the bundled JDBC drivers. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.resource.jdbc.spi;

public abstract class JCAManagedConnectionFactory implements javax.resource.spi.ManagedConnectionFactory {
}
