/*
 * Stand-in for BaseImplXAResource of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/** The transaction protocol of an XA connection, which the driver's subclass speaks to the server. */
public abstract class BaseImplXAResource {

    protected abstract void open() throws SQLException;

    protected abstract void start(Xid xid, int flags) throws XAException;

    protected abstract void end(Xid xid, int flags) throws XAException;

    protected abstract int prepare(Xid xid) throws XAException;

    protected abstract void commit(Xid xid, boolean onePhase) throws XAException;

    protected abstract void rollback(Xid xid) throws XAException;

    protected abstract Xid[] recover(int flags) throws XAException;

    protected abstract void forget(Xid xid) throws XAException;

    protected abstract int getTransactionTimeout() throws XAException;

    protected abstract boolean setTransactionTimeout(int seconds) throws XAException;

    /** Identifies the resource manager, so two resources on the same one are seen as one. */
    protected abstract String getRmIdentification() throws XAException;
}
