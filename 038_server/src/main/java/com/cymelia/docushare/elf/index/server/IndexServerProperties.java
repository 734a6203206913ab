/*
 * Holds indexing-server settings as a Properties table, with a named getter and setter for each
 * fixed key that simply read or write that key as a string. No value is parsed or checked, so
 * numbers and flags such as chunk size or thread counts come back exactly as stored. Absent keys
 * give null unless a defaults table supplies them. Most keys match constants in IndexServerConfig;
 * name, classname, installdir, language and tokenization have no such constant.
 */
package com.cymelia.docushare.elf.index.server;

import java.util.Properties;

/**
 * This class is an extension of Properties to hold specifically property values
 * intended for indexing server. It also provides a number of convenience methods
 * for get() and put() operations.
 * 
 */
public class IndexServerProperties extends Properties {
	// The name of the properties document
	private static final String PROPERTIES = "properties";

	// No-arg constructor. Properties initialized to empty.
	public IndexServerProperties() {
		// With no defaults, any getter for an unset key returns null.
		super();
	}
	// Constructor where another Properties class is used as the defaults.
	public IndexServerProperties(Properties defaults) {
		// Lookups of keys not set here fall through to the defaults table. Every setter writes
		// only to this table, so the defaults object is never changed through it.
		super(defaults);
	}
	
	public String getLogLevel() {
		return getProperty("logLevel");
	}
	/**
	 * Same as getLogLevel().
	 */
	public String getlogLevel() {
		return this.getLogLevel();
	}
	
	public void setLogLevel(String logLevel) {
		// Properties.setProperty rejects a null value with a NullPointerException, so none of
		// these setters can be used to clear a key.
		setProperty("logLevel", logLevel);
	}
	/**
	 * @deprecated see setLogLevel(String).
	 */
	@Deprecated
	public void setlogLevel(String logLevel) {
		setLogLevel(logLevel);
	}
	
	public String getchunkSize() {
		return getProperty("chunkSize");
	}
	public void setchunkSize(String chunkSize) {
		setProperty("chunkSize", chunkSize);
	}

	public String getenableContentIndexing() {
		return getProperty("enableContentIndexing");
	}

	public void setenableContentIndexing(String isEnabled) {
		// Any string is accepted and nothing here turns it into true or false, so readers must
		// interpret the text themselves.
		setProperty("enableContentIndexing", isEnabled);
	}
	public String getgenerateSummary() {
		return getProperty("generateSummary");
	}

	public void setgenerateSummary(String isEnabled) {
		setProperty("generateSummary", isEnabled);
	}
	public String getnumberOfDataThreads() {
		return getProperty("numberOfDataThreads");
	}

	public void setnumberOfDataThreads(String num) {
		setProperty("numberOfDataThreads", num);
	}
	public String getnumberOfIndexingThreads() {
		return getProperty("numberOfIndexingThreads");
	}

	public void setnumberOfIndexingThreads(String num) {
		setProperty("numberOfIndexingThreads", num);
	}
	public String gettimeout() {
		return getProperty("timeout");
	}

	public void settimeout(String timeout) {
		setProperty("timeout", timeout);
	}
	public String getbadIndexHandles() {
		return getProperty("badIndexHandles");
	}

	public void setbadIndexHandles(String handles) {
		setProperty("badIndexHandles", handles);
	}
	public String getindexingQThreshold() {
		return getProperty("indexingQThreshold");
	}

	/**
	 * The value is stored as given, with no range or number check.
	 */
	public void setindexingQThreshold(String percent) {
		setProperty("indexingQThreshold", percent);
	}
	public String getmaxIndexRetry() {
		return getProperty("maxIndexRetry");
	}

	public void setmaxIndexRetry(String num) {
		setProperty("maxIndexRetry", num);
	}
	public String getcontentIndexMaxFileSize() {
		return getProperty("contentIndexMaxFileSize");
	}

	/**
	 * The size is passed as a string, and nothing parses it until a caller reads it back.
	 */
	public void setcontentIndexMaxFileSize(String sizeBytes) {
		setProperty("contentIndexMaxFileSize", sizeBytes);
	}
	public String getverbose() {
		return getProperty("verbose");
	}

	public void setverbose(String isOn) {
		setProperty("verbose", isOn);
	}
	public String gettiming() {
		return getProperty("timing");
	}

	public void settiming(String isOn) {
		setProperty("timing", isOn);
	}
	public String getname() {
		return getProperty("name");
	}

	public void setname(String name) {
		setProperty("name", name);
	}
	public String getclassname() {
		return getProperty("classname");
	}

	public void setclassname(String classname) {
		setProperty("classname", classname);
	}
	public String getinstalldir() {
		return getProperty("installdir");
	}

	public void setinstalldir(String path) {
		setProperty("installdir", path);
	}
	public String getLanguage() {
		return getProperty("language");
	}

	public void setLanguage(String language) {
		setProperty("language", language);
	}
	public String gettokenization() {
		return getProperty("tokenization");
	}

	public void settokenization(String tokenization) {
		setProperty("tokenization", tokenization);
	}
	

}
