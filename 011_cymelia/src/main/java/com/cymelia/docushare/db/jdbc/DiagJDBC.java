package com.cymelia.docushare.db.jdbc;

import java.rmi.Remote;

/**
 * Remote diagnostics of the JDBC database service's connection pool.
 */
public interface DiagJDBC extends Remote {

    /** A copy of each connection of the pool: whether it is in use, by whom and since when. */
    public PoolObject[] getPoolObjects() throws Exception;

    /** The pool's counts: connections in use, connections in the pool, callers waiting. */
    public int[] getPoolSizes() throws Exception;
}
