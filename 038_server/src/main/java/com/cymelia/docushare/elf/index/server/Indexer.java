package com.cymelia.docushare.elf.index.server;

import java.util.Properties;

/**
 * This class defines a common set of methods to interact with indexer
 * implementations.
 *  
 */
public interface Indexer {

    /**
     * Initialize the indexer and underlying index.
     * 
     * @param param
     *            Initialization parameter
     */
    public void init(Object param) throws Exception;

    /**
     * Submit a JobData object for indexing.
     * 
     * @return true if the job is accepted, false otherwise
     */
    public boolean submit(JobData job, Object param) throws Exception;

    /**
     * Indicates if the indexer can index the object represented by the handle
     * immediately.
     * 
     * @return true if it can be indexed by the indexer immediately, false
     *         otherwise
     */
    public boolean canIndex(String handle, Object param) throws Exception;

    /**
     * Closes the indexer.
     */
    public void close(Object param);

    /**
     * Reset the index in the indexer.
     */
    public void resetIndex(Object param) throws Exception;

    /**
     * Creates a new index in the indexer.
     */
    public void createIndex(Object param) throws Exception;

    /**
     * Deletes the index of the indexer.
     */
    public void deleteIndex(Object param) throws Exception;

    /**
     * Optimizes the index.
     */
    public void optimizeIndex(Object param) throws Exception;

    /**
     * Generic interface to provide access to the indexer's extended
     * capabilities.
     */
    public Object execute(String command, Object obj, Object params)
            throws Exception;

    /**
     * Every method takes an opaque param whose meaning depends on the implementation.
     */
    public boolean updateConfig(Object param) throws Exception;
    
    public void refreshConfigData(Object param) throws Exception;

    public IndexServerConfig getConfig(Object param) throws Exception;

    public void setConfig(Properties props, Object param) throws Exception;
    
    /**
     * Count kept by the implementation, not by the JobData objects.
     */
    public long getTotalIndexedCount();
    
}
