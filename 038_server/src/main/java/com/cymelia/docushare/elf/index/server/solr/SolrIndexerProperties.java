/*
 * Keeps the indexer's settings as plain strings in a java.util.Properties table, with one getter
 * and setter pair per setting that reads or writes a fixed key. Host and port entries are numbered
 * keys such as "host0" and "port1", so several servers can be listed side by side. Nothing is
 * parsed or checked here; callers turn the strings into numbers or flags, and a missing key comes
 * back as null.
 */
package com.cymelia.docushare.elf.index.server.solr;

import java.util.Properties;

public class SolrIndexerProperties extends Properties {

	public SolrIndexerProperties() {}

	/**
	 * Keys not set on this object are looked up in def by getProperty, so a table of defaults can
	 * sit under values set later.
	 */
	public SolrIndexerProperties(Properties def) {
		super(def);
	}
	
	/**
	 * Accessor names keep the key's own spelling after "get" or "set", so the key a method touches
	 * can be read off its name.
	 */
	public String getlogLevel(){
		return getProperty("logLevel");
	}
	public void setlogLevel(String s){
		setProperty("logLevel", s);
	}
	
	/**
	 * Stored and returned as text; a value such as "500" must be converted by the caller.
	 */
	public String getchunkSize(){
		return getProperty("chunkSize");
	}
	public void setchunkSize(String s){
		setProperty("chunkSize", s);
	}
	
	public String getenableContentIndexing(){
		return getProperty("enableContentIndexing");
	}
	public void setenableContentIndexing(String s){
		setProperty("enableContentIndexing", s);
	}
	
	public String getgenerateSummary(){
		return getProperty("generateSummary");
	}
	public void setgenerateSummary(String s){
		setProperty("generateSummary", s);
	}
	
	public String getnumberOfDataThreads(){
		return getProperty("numberOfDataThreads");
	}
	public void setnumberOfDataThreads(String s){
		setProperty("numberOfDataThreads", s);
	}
	
	public String getnumberOfIndexingThreads(){
		return getProperty("numberOfIndexingThreads");
	}
	public void setnumberOfIndexingThreads(String s){
		setProperty("numberOfIndexingThreads", s);
	}

	public String gettimeout(){
		return getProperty("timeout");
	}
	public void settimeout(String s){
		setProperty("timeout", s);
	}
	
	public String getbadIndexHandles(){
		return getProperty("badIndexHandles");
	}
	public void setbadIndexHandles(String s){
		setProperty("badIndexHandles", s);
	}
	
	public String getindexingQThreshold(){
		return getProperty("indexingQThreshold");
	}
	public void setindexingQThreshold(String s){
		setProperty("indexingQThreshold", s);
	}
	
	public String getcontentIndexMaxFileSize(){
		return getProperty("contentIndexMaxFileSize");
	}
	public void setcontentIndexMaxFileSize(String s){
		setProperty("contentIndexMaxFileSize", s);
	}
	
	public String getverbose(){
		return getProperty("verbose");
	}
	public void setverbose(String s){
		setProperty("verbose", s);
	}
	
	public String gettiming(){
		return getProperty("timing");
	}
	public void settiming(String s){
		setProperty("timing", s);
	}

	public String getname(){
		return getProperty("name");
	}
	public void setname(String s){
		setProperty("name", s);
	}
	
	public String getclassname(){
		return getProperty("classname");
	}
	public void setclassname(String s){
		setProperty("classname", s);
	}

	public String getShardsCount(){
		return getProperty("shardsCount");
	}
	public void setShardsCount(String s){
		setProperty("shardsCount", s);
	}

	/**
	 * Reads the same key as getHost(0), so both forms see the same value.
	 */
	public String getHost0(){
		return getProperty("host0");
	}
	public void setHost0(String s){
		setProperty("host0", s);
	}
	
	/**
	 * Builds the key by joining "host" and count, so getHost(2) reads "host2"; a negative count
	 * gives a key such as "host-1".
	 */
	public String getHost(int count){
		return getProperty("host"+count);
	}
	public void setHost(int count, String s){
		setProperty("host"+count, s);
	}
	
	public String getPort0(){
		return getProperty("port0");
	}
	public void setPort0(String s){
		setProperty("port0", s);
	}
	
	/**
	 * Joins "port" and count the same way as getHost, so host N and port N are meant to be read as
	 * a pair.
	 */
	public String getPort(int count){
		return getProperty("port"+count);
	}
	public void setPort(int count, String s){
		setProperty("port"+count, s);
	}
	
	public String getLanguage(){
		return getProperty("language");
	}
	public void setLanguage(String s){
		setProperty("language", s);
	}
	//for cv threads
	public String getMaxCvThreads(){
		return getProperty("maxCvThreads");
	}
	public void setMaxCvThreads(String s){
		setProperty("maxCvThreads", s);
	}
	
	//for ix threads
	public String getMaxIxThreads(){
		return getProperty("maxIxThreads");
	}
	public void setMaxIxThreads(String s){
		setProperty("maxIxThreads", s);
	}
}
