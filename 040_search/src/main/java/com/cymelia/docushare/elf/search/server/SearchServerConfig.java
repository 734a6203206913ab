/*
 * Abstract configuration contract that names its keys as string constants. It reads and writes
 * values in three scopes through three get/set pairs: plain, server and searcher. Boolean flags
 * are read through isEnabled, with or without a fallback value.
 */
package com.cymelia.docushare.elf.search.server;

import java.util.Properties;

public abstract class SearchServerConfig {

    /**
     * Several of these key strings are the same as the literals used by SearchServerProperties
     * accessors, for example "logLevel", "verbose", "timing" and "searchLimit".
     */
    public static final String LOG_LEVEL       = "logLevel";
    public static final String VERBOSE         = "verbose";
    public static final String TIMEOUT         = "timeout";
    public static final String TIMING          = "timing";
    public static final String UPGRADED        = "upgraded";
    public static final String MAX_SEARCH_TIME = "maxSearchTime";
    public static final String SEARCH_LIMIT    = "searchLimit";
	public static final String STRICT_CLASS_MATCH = "strictClassMatch";
	public static final String STRICT_MATCH = "strictMatch";
	
	abstract public void init(Object handle) throws Exception ;	
	abstract public Properties getProperties();
	abstract public void setProperties(Properties props) throws Exception ;	
	abstract public String getProperty(String key);
	abstract public void setProperty(String key, String value) throws Exception ;
	abstract public String getServerProperty(String key);
	abstract public void setServerProperty(String key, String value) throws Exception ;	
	abstract public String getSearcherProperty(String key);
	abstract public void setSearcherProperty(String key, String value) throws Exception ;	
	/**
	 * The result is a boolean reporting the outcome of applying the request string.
	 */
	abstract public boolean updateConfig(String request) throws Exception; 
	abstract public boolean hasProperty(String key);
	abstract public boolean isEnabled(String key);
	/**
	 * The second argument is the value implementations can return when the key is absent.
	 */
	abstract public boolean isEnabled(String key, boolean defaultVal);
	abstract public boolean isVerbose();
}
