/*
 * Properties subclass that gives fixed string keys named getter and setter pairs. Values are
 * stored and returned as raw strings, with no parsing or checking. For example,
 * setsearchPort("80") stores the text "80", not a number.
 */
package com.cymelia.docushare.elf.search.server;

import java.util.Properties;

public class SearchServerProperties extends Properties {
	
	private static final String PROPERTIES = "properties";
	
	public SearchServerProperties() {
		super();
	}
	
	/**
	 * The given Properties become defaults rather than being copied. getProperty falls back to
	 * them when a key is absent here, later changes to them stay visible, and setters here only
	 * shadow their values.
	 */
	public SearchServerProperties(final Properties props) {
		super(props);
	}
	
	/**
	 * The result is null when neither this object nor its defaults hold the key.
	 */
	public String getLogLevel() {
		return getProperty("logLevel");
	}
	
	public void setLogLevel(final String level) {
		// setProperty stores through Hashtable.put, so a null level throws NullPointerException.
		setProperty("logLevel", level);
	}
	
	public String getname() {
		return getProperty("name");
	}
	
	public void setname(final String name) {
		setProperty("name", name);
	}
	
	public String getclassname() {
		return getProperty("classname");
	}
	
	public void setclassname(final String classname) {
		setProperty("classname", classname);
	}
	
	public String getinstalldir() {
		return getProperty("installdir");
	}
	
	public void setinstalldir(final String installdir) {
		setProperty("installdir", installdir);
	}
	
	public String getsearchHost() {
		return getProperty("searchHost");
	}
	public void setsearchHost(final String hostname) {
		setProperty("searchHost", hostname);
	}
	
	public String getsearchPort() {
		return getProperty("searchPort");
	}
	
	public void setsearchPort(final String port) {
		setProperty("searchPort", port);
	}
	
	public String getDefaultLanguageType() {
		return getProperty("DefaultLanguageType");
	}
	
	public void setDefaultLanguageType(final String lang) {
		setProperty("DefaultLanguageType", lang);
	}
	
	public String getDefaultEncoding() {
		return getProperty("DefaultEncoding");
	}
	
	public void setDefaultEncoding(final String encoding) {
		setProperty("DefaultEncoding", encoding);
	}
	
	/**
	 * Returns the stored text, such as "true", unconverted, so callers parse the flag themselves.
	 */
	public String getverbose() {
		return getProperty("verbose");
	}
	
	public void setverbose(final String bool) {
		setProperty("verbose", bool);
	}
	
	/**
	 * The limit is kept as text and is never checked as a number here.
	 */
	public String getsearchLimit() {
		return getProperty("searchLimit");
	}
	
	public void setsearchLimit(final String searchLimit) {
		setProperty("searchLimit", searchLimit);
	}
	
	public String gettiming() {
		return getProperty("timing");
	}
	
	public void settiming(final String bool) {
		setProperty("timing", bool);
	}
	
	public String gettokenization() {
		return getProperty("tokenization");
	}
	
	public void settokenization(final String tok) {
		setProperty("tokenization", tok);
	}
}
