/*
 * Stand-in for BaseImplXAResource of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/** The XA resource of a connection; the driver's subclass carries the transaction protocol. */
public abstract class BaseImplXAResource implements XAResource {

    /** Whether both resources manage the same database, so one can finish the other's branches. */
    public boolean isSameRM(XAResource other) throws XAException {
        return other == this;
    }
}
