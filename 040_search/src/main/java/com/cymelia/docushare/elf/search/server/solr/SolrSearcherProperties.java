package com.cymelia.docushare.elf.search.server.solr;

import java.util.Properties;

/**
 * SolrSearcherProperties is a helper class to deal with the
 * properties used by the SolrSearcher.
 */
public class SolrSearcherProperties extends Properties {
   
    ////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Default constructor.
     */
    public SolrSearcherProperties() {
    }
    
    /**
     * Constructor.
     *
     * @param props Properties to copy.
     */
    public SolrSearcherProperties(Properties props) {
        // Passing props to the superclass makes it the defaults table rather than copying its
        // entries. Lookups fall back to props while they miss here, later changes to props stay
        // visible, and setters here never write into props.
        super(props);
    }
    
    ////////////////////////////////////////////////////////////////////////
    // PROPERTIES METHODS
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Retrieves the SolrSearcher di's log level.
     *
     * @return String identifying the SolrSearcher di's log level.
     */
    public String getlogLevel() {
        // Returns null when neither this table nor the defaults hold a String under "logLevel".
        // The same null result applies to every getter in this class.
        return getProperty("logLevel");
    }
    
    /**
     * Sets the SolrSearcher di's log level.
     *
     * @param level String identifying the SolrSearcher di's log level.
     */
    public void setlogLevel(final String level) {
        // Every setter here passes its value straight to setProperty, so any of them throws
        // NullPointerException on a null argument.
        setProperty("logLevel", level);
    }
    
    /**
     * Retrieves the SolrSearcher di's verbose indicator.
     *
     * @return Boolean string whether tracing is verbose or not.
     */
    public String getverbose() {
        // The value is a boolean held as text and is not interpreted here. The caller decides what
        // counts as true.
        return getProperty("verbose");
    }

    /**
     * Sets the SolrSearcher di's verbose indicator.
     *
     * @param bool Boolean string whether tracing is verbose or not.
     */
    public void setverbose(final String bool) {
        setProperty("verbose", bool);
    }
    
    /**
     * Retrieves the SolrSearcher di's timing indicator.
     *
     * @return Boolean string whether to time during time or not.
     */
    public String gettiming() {
        return getProperty("timing");
    }

    /**
     * Sets the SolrSearcher di's timing indicator.
     *
     * @param bool Boolean string whether to time during time or not.
     */
    public void settiming(final String bool) {
        setProperty("timing", bool);
    }
    
    /**
     * Retrieves the SolrSearcher di's name.
     *
     * @return Name of the SolrSearcher di.
     */
    public String getName() {
        return getProperty("name");
    }

    /**
     * Sets the SolrSearcher di's name.
     *
     * @param name Name of the SolrSearcher di.
     */
    public void setName(final String name) {
        setProperty("name", name);
    }
    
    /**
     * Retrieves the SolrSearcher di's classname.
     *
     * @return Classname of the SolrSearcher di.
     */
    public String getClassname() {
        return getProperty("classname");
    }

    /**
     * Sets the SolrSearcher di's classname.
     *
     * @param classname Classname of the SolrSearcher di.
     */
    public void setClassname(final String classname) {
        setProperty("classname", classname);
    }
    
	/**
     * Retrieves count of the SolrCore shards in the collection.
     *
     * @return Count of the SolrCore shards in the collection.
     */
    public String getShardsCount() {
        // The count is returned as a string, not a number. Nothing here ties it to how many
        // indexed host, port or dataDir keys are actually set.
        return getProperty("shardsCount");
    }

    /**
     * Sets count of the SolrCore shards in the collection.
     *
     * @param count Count of the SolrCore shards in the collection.
     */
    public void setShardsCount(final String count) {
        setProperty("shardsCount", count);
    }
	
	/**
     * Retrieves the first SolrCore host.
     *
     * @return Hostname of the first SolrCore.
     */
    public String getHost0() {
        return getProperty("host0");
    }

    /**
     * Sets the first SolrCore host.
     *
     * @param hostname Hostname of the first SolrCore.
     */
    public void setHost0(final String hostname) {
        setProperty("host0", hostname);
    }
	
	/**
     * Retrieves the port of the first SolrCore.
     *
     * @return Port of the first SolrCore.
     */
    public String getPort0() {
        return getProperty("port0");
    }

    /**
     * Sets the port of the first SolrCore.
     *
     * @param port Port of the first SolrCore.
     */
    public void setPort0(final String port) {
        setProperty("port0", port);
    }
	
    
    /**
     * Retrieves the data directory of the first SolrCore.
     *
     * @return Data directory of the first SolrCore.
     */
    public String getDataDir0() {
        return getProperty("dataDir0");
    }

    /**
     * Sets the data directory of the first SolrCore.
     *
     * @param dir Data directory of the first SolrCore.
     */
    public void setDataDir0(final String dir) {
        setProperty("dataDir0", dir);
    }
	
	/**
     * Retrieves the host of one of the SolrCores.
	 * @param id index of the SolrCore in the shard
     *
     * @return Hostname of the one of the SolrCores.
     */
    public String getHost(int id) {
        // "host"+id builds the same key as getHost0 when id is 0, so both reach one entry. A
        // negative id gives a key such as "host-1". No range check is made against the shard
        // count.
        return getProperty("host"+id);
    }

    /**
     * Sets the host of one of the SolrCores.
	 * @param id index of the SolrCore in the shard
     * @param hostname Hostname of the one of the SolrCores.
     */
    public void setHost(int id, final String hostname) {
        // Setting id 0 overwrites the value that getHost0 returns. A null hostname throws
        // NullPointerException, because Properties is a Hashtable and rejects null values.
        setProperty("host"+id, hostname);
    }
	
	/**
     * Retrieves the port of one of the SolrCores.
	 * @param id index of the SolrCore in the shard
     *
     * @return Port of the one of the SolrCores.
     */
    public String getPort(int id) {
        // The port is kept as the raw string and is never parsed here, so a non-numeric value only
        // fails where a caller converts it.
        return getProperty("port"+id);
    }

    /**
     * Sets the port of one of the SolrCores.
	 * @param id index of the SolrCore in the shard
     * @param port Port of the one of the SolrCores.
     */
    public void setPort(int id, final String port) {
        // Shares the "port0" key with setPort0 when id is 0.
        setProperty("port"+id, port);
    }
	

    /**
     * Retrieves the data directory of one of the SolrCores.
	 * @param id index of the SolrCore in the shard
     *
     * @return Data directory path of the one of the SolrCores.
     */
    public String getDataDir(int id) {
        // The data directory key is built the same way as the host key, so id 0 matches
        // getDataDir0.
        return getProperty("dataDir"+id);
    }

    /**
     * Sets the data directory of one of the SolrCores.
	 * @param id index of the SolrCore in the shard
     * @param dir Data directory path of the one of the SolrCores.
     */
    public void setDataDir(int id, final String dir) {
        // Shares the "dataDir0" key with setDataDir0 when id is 0.
        setProperty("dataDir"+id, dir);
    }

	
	
    /**
     * Retrieves the language of the text.
	 * Example "de", "en" etc.
     *
     * @return the language of the text.
     */
    public String getLanguage() {
        return getProperty("language");
    }

    /**
     * Sets the language of the text.
	 * Example "de", "en" etc.
     *
     * @param lang the language of the text.
     */
    public void setLanguage(final String lang) {
        setProperty("language", lang);
    }

    
}
