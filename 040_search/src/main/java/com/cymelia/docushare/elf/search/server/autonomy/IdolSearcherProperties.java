package com.cymelia.docushare.elf.search.server.autonomy;

import java.util.Properties;

/**
 * Typed accessors over plain string properties; values are stored and returned as strings,
 * including numbers and booleans.
 */
public class IdolSearcherProperties extends Properties {
public IdolSearcherProperties() {
	super();
}
/**
 * The given properties act as defaults: they are visible through getProperty but are not entries
 * of this object, so they are not copied into it.
 */
public IdolSearcherProperties(Properties props) {
	super(props);
}
/**
 * get - logLevel
 */
public String getlogLevel() {
	return getProperty("logLevel");
}
/**
 * set - logLevel
 */
public void setlogLevel(String name) {
	setProperty("logLevel",name);
}
/**
 * get - verbose
 */
public String getverbose() {
	return getProperty("verbose");
}
/**
 * set - verbose
 */
public void setverbose(String bool) {
	setProperty("verbose", bool);
}
/**
 * time search calls
 */
public String gettiming() {
	return getProperty("timing");
}
/**
 * set - timing
 */
public void settiming(String bool) {
	setProperty("timing", bool);
}
/**
 * number of results to return from a search
 */
public String getsearchLimit() {
	return getProperty("searchLimit");
}
/**
 * set - searchLimit
 */
public void setsearchLimit(String level) {
	setProperty("searchLimit",level);
}
/**
 * get - name
 */
public String getname() {
	return getProperty("name");
}
/**
 * set - name
 */
public void setname(String name) {
	setProperty("name",name);
}
/**
 * get - classname
 */
public String getclassname() {
	return getProperty("classname");
}
/**
 * set - classname
 */
public void setclassname(String classname) {
	setProperty("classname",classname);
}
/**
 * get - installdir
 */
public String getinstalldir() {
	return getProperty("installdir");
}
/**
 * set - installdir
 */
public void setinstalldir(String installdir) {
	setProperty("installdir",installdir);
}
/**
 * get - searchHost
 */
public String getsearchHost() {
	return getProperty("searchHost");
}
/**
 * set - searchHost
 */
public void setsearchHost(String hostname) {
	setProperty("searchHost",hostname);
}
/**
 * get - searchPort
 */
public String getsearchPort() {
	return getProperty("searchPort");
}
/**
 * set - searchPort
 */
public void setsearchPort(String port) {
	setProperty("searchPort",port);
}
/**
 * get - DefaultLanguageType
 */
public String getDefaultLanguageType() {
	return getProperty("DefaultLanguageType");
}
/**
 * set - DefaultLanguageType
 */
public void setDefaultLanguageType(String lang) {
	setProperty("DefaultLanguageType",lang);
}
/**
 * get - DefaultEncoding
 */
public String getDefaultEncoding() {
	return getProperty("DefaultEncoding");
}
/**
 * set - DefaultEncoding
 */
public void setDefaultEncoding(String encoding) {
	setProperty("DefaultEncoding",encoding);
}
/**
 * get - tokenization
 */
public String gettokenization() {
	return getProperty("tokenization");
}
/**
 * set - tokenization
 */
public void settokenization(String tok) {
	setProperty("tokenization",tok);
}

}
