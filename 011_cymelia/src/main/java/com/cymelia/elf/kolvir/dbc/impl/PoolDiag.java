package com.cymelia.elf.kolvir.dbc.impl;

import java.rmi.Remote;

/**
 * provide an interface for remote diag
 */
public interface PoolDiag extends Remote {
    /**
     * get free and in-use pool information
     * @return pool size counts
     * @exception java.lang.Exception thrown if there is a problem
     */
    int[] getPoolSizes() throws java.lang.Exception ;

    /**
     * get an array of pool objects
     * @return the pool objects
     * @exception java.lang.Exception thrown if there is a problem
     */
    PoolObject[] getPoolObjects() throws java.lang.Exception ;
}
