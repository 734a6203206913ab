/*
 * Stand-in for JCAManagedConnectionFactory of the JCA resource adapter base of the bundled JDBC drivers,
 * which is not shipped with the drivers' wire-protocol layer; this holds only the members the adapter calls.
 */
package com.cymelia.docushare.resource.jdbc.spi;

import javax.resource.spi.ManagedConnectionFactory;

/** The managed connection factory of a bundled driver's resource adapter (DB2, Oracle or SQLServer). */
public abstract class JCAManagedConnectionFactory implements ManagedConnectionFactory {

    /** The name of the database the adapter is for, from its class: DB2ManagedConnectionFactory gives DB2. */
    public String getResourceAdaptorName() {
        return getClass().getSimpleName().replace("ManagedConnectionFactory", "");
    }
}
