/*
 * Extends java.util.Properties with get and set pairs for a fixed set of search settings, such as
 * log level, searcher class name, install directory, host, port, language, encoding and
 * tokenization. SearchServerConfig.getServerProperties builds one over the server table and adds
 * the searcher and language entries to it.
 */
package com.cymelia.docushare.search.server;

import java.util.Properties;

public class SearchServerIdolProperties extends Properties
{

 public SearchServerIdolProperties()
 {
   super();
 }

 /**
  * The given table is held as the defaults, so getters fall back to it and see its later changes,
  * while setters write only to this object.
  */
 public SearchServerIdolProperties(Properties def)
 {
   super(def);
 }

   
 /**
  * Each getter returns null when the key is set neither here nor in the defaults.
  */
 public String getlogLevel()
 {
  return(getProperty("logLevel"));
 }
 public void setlogLevel(String val)
 {
  setProperty("logLevel",val);
 }
 public String getname()
 {
  return(getProperty("name"));
 }
 public void setname(String val)
 {
  setProperty("name",val);
 }
 public String getclassname()
 {
  return(getProperty("classname"));
 }
 public void setclassname(String val)
 {
  setProperty("classname",val);
 }
 public String getinstalldir()
 {
  return(getProperty("installdir"));
 }
 public void setinstalldir(String val)
 {
  setProperty("installdir",val);
 }
 public String getsearchHost()
 {
  return(getProperty("searchHost"));
 }
 public void setsearchHost(String val)
 {
  setProperty("searchHost",val);
 }
 public String getsearchPort()
 {
  return(getProperty("searchPort"));
 }
 public void setsearchPort(String val)
 {
  setProperty("searchPort",val);
 }
 public String getDefaultLanguageType()
 {
  return(getProperty("DefaultLanguageType"));
 }
 public void setDefaultLanguageType(String val)
 {
  setProperty("DefaultLanguageType",val);
 }
 public String getDefaultEncoding()
 {
  return(getProperty("DefaultEncoding"));
 }
 public void setDefaultEncoding(String val)
 {
  setProperty("DefaultEncoding",val);
 }
 public String getverbose()
 {
  return(getProperty("verbose"));
 }
 public void setverbose(String val)
 {
  setProperty("verbose",val);
 }
 public String gettiming()
 {
  return(getProperty("timing"));
 }
 public void settiming(String val)
 {
  setProperty("timing",val);
 }
 public String gettokenization()
 {
  return(getProperty("tokenization"));
 }
 public void settokenization(String val)
 {
  setProperty("tokenization",val);
 }

}
