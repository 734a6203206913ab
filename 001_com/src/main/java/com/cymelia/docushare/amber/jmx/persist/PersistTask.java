package com.cymelia.docushare.amber.jmx.persist;

import java.util.HashMap;

/**
 * The PersistTask interface defines a contract for storing and loading
 * persistent data from a file repository to a data object.
 */
public interface PersistTask {

    /**
     * The store method writes out the persistent data from the harness
     * administration console to a file repository.
     *
     * @param  options - a Map of configuration options to save to a file
     * @throws Exception may be thrown from classes implementing this interface
     */
    public void store( HashMap options ) throws Exception;

    /**
     * The load method reads the persistent data from a file repository
     * to the harness administration console.
     *
     * @param  options - a Map of configuration options to load into memory
     * @throws Exception may be thrown from classes implementing this interface
     */
    public void load( HashMap options ) throws Exception;

}
