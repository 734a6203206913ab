/*
 * Declares the contract for an indexer's configuration object. The string constants give the
 * property keys, split into a server-level group and an indexer-level group. The abstract methods
 * read, write and list those properties, either as a whole Properties set or one key at a time.
 * Server and indexer values have separate getters and setters, and both setters carry an upgrade
 * flag whose handling is left to subclasses. Implementations also answer boolean checks on flags,
 * bad handles and verbosity, and expose mimetype and class-type collections.
 */
package com.cymelia.docushare.elf.index.server;

import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

/**
 * Represents a config object for an indexer implementation.
 *  
 */
public abstract class IndexServerConfig {

    // Index server properties
    public static final String LOG_LEVEL = "logLevel";
    /**
     * These key strings match the literals used by the IndexServerProperties accessors; for
     * example, getchunkSize reads "chunkSize". Changing a value here without changing it there
     * would split one setting into two separate keys.
     */
    public static final String CHUNK_SIZE = "chunkSize";
    public static final String INDEX_ALL_VERSIONS = "indexAllVersions";
    public static final String VERBOSE = "verbose";

    // indexer properties
    public static final String TIMEOUT = "timeout";
    public static final String BAD_INDEX_HANDLES = "badIndexHandles";
    public static final String MAX_INDEX_RETRY = "maxIndexRetry";
    /**
     * This is distinct from CHUNK_SIZE: its key is "jobChunkSize", so the two chunk settings are
     * stored and read independently.
     */
    public static final String JOBQ_CHUNKSIZE = "jobChunkSize";
    public static final String TIMING = "timing";
    public static final String NUM_INDEX_THREADS = "numberOfIndexingThreads";
    public static final String NUM_DATA_THREADS = "numberOfDataThreads";
    public static final String JOB_LATENCY = "jobLatency";
    public static final String ENABLE_CONTENT_INDEXING = "enableContentIndexing";
    public static final String INDEX_MENU_LABELS = "indexMenuLabels";
    public static final String UPGRADED = "upgraded";
    public static final String MAX_SEARCH_TIME = "maxSearchTime";
    public static final String GENERATE_SUMMARY = "generateSummary";
    public static final String SUMMARY_DELAYS = "summaryDelays";
    public static final String MAX_SUMMARY_LENGTH = "maxSummaryLength";
    public static final String EVENT_WAIT = "eventWait";
    // Timeout for data retrieval.
    public static final String DATA_TIMEOUT = "dataTimeout";
    // Maximum number of consecutive failed jobs.
    public static final String CONSEC_FAILED_JOBS_LIMIT = "consecutiveFailedJobsLimit";
    public static final String CONTENTINDEX_MAXFILESIZE = "contentIndexMaxFileSize";
    public static final String INDEXINGQ_THRESHOLD = "indexingQThreshold";
    public static final String CHANGE_WAIT = "changeWait";

	public static final String PORT = "port";
    

    public abstract void init(Object obj) throws Exception;

    public abstract Properties getProperties() throws Exception;

    public abstract void setProperties(Properties props) throws Exception;

    public abstract String getProperty(String name) throws Exception;

    public abstract void setProperty(String name, String value) throws Exception;

    public abstract String getServerProperty(String name) throws Exception;

    public abstract void setServerProperty(String name, String value,
            boolean upgrade) throws Exception;

    public abstract String getIndexerProperty(String name) throws Exception;

    public abstract void setIndexerProperty(String name, String value,
            boolean upgrade) throws Exception;

    public abstract boolean updateConfig(String name) throws Exception;

    public abstract boolean updateConfig2(String name) throws Exception;

    public abstract boolean hasProperty(String name);

    public abstract boolean isEnabled(String name);
    
    /**
     * This overload of isEnabled takes an extra boolean, and how a key with no value is resolved
     * is up to the subclass.
     */
    public abstract boolean isEnabled(String name, boolean nullReturnValue);

    public abstract boolean isVerbose();

    public abstract boolean isBadHandle(String handle);

    public abstract void printProperties();

    public abstract Map getMimetypes();

    // Class type sets used by the indexing config
    public abstract HashSet getExcludedClassTypes();

    /**
     * Both sets are returned as raw HashSet, so element types are unchecked and callers must cast.
     */
    public abstract HashSet getMetadataOnlyClassTypes();

}
