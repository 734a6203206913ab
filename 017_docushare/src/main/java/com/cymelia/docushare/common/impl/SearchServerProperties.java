/*
 * Writes the K2 admin, search and index server aliases and host:port specs into
 * config/SearchServerConfig.xml under the directory named by the com.cymelia.docushare.install
 * system property. The constructor computes these values into static fields. update() loads the
 * file with Properties.load, overwrites the six keys and stores the file back, so any other keys
 * in it are kept. The file is read and written in Java properties format.
 */
package com.cymelia.docushare.common.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class SearchServerProperties {

  private static String _sK2AdminAlias = null;
  private static String _sK2AdminPort = null;
  private static String _sK2SearchServerAlias = null;
  private static String _sK2SearchServerSpec = null;
  private static String _sK2IndexServerAlias = null;
  private static String _sK2IndexServerSpec = null;
  private static boolean _bDebug = false;

  private static Properties props = null;
  private static String configname = null;

  private static final String LOCALHOST = "localhost";

  public static final String K2_ADMIN_ALIAS = "k2AdminAlias";
  public static final String K2_ADMIN_PORT  = "k2AdminPort";
  public static final String K2_INDEXSERVER_ALIAS = "k2IndexServerAlias";
  public static final String K2_INDEXSERVER_SPEC = "k2IndexServerSpec";
  public static final String K2_SEARCHSERVER_ALIAS = "k2SearchServerAlias";
  public static final String K2_SEARCHSERVER_SPEC = "k2SearchServerSpec";
  
  public SearchServerProperties(String sHostname, String sK2AdminPort, String sK2SearchServerAlias, String sK2SearchPort, String sK2IndexServerAlias, String sK2IndexPort) {
    _sK2AdminAlias = LOCALHOST;
    _sK2AdminPort = sK2AdminPort;
    _sK2SearchServerAlias = sK2SearchServerAlias;
    // Both specs always use localhost, e.g. search port 9922 gives "localhost:9922".
    _sK2SearchServerSpec = _sK2AdminAlias + ":" + sK2SearchPort;
    _sK2IndexServerAlias = sK2IndexServerAlias;
    _sK2IndexServerSpec = _sK2AdminAlias + ":" + sK2IndexPort;
    
    props = new Properties();

    String dshome = System.getProperty("com.cymelia.docushare.install");
    configname = dshome + File.separator + "config" + File.separator + "SearchServerConfig.xml";
}

  public boolean update() {

    // Only "true", ignoring case, turns debug on; when the property is unset, the previous flag is
    // kept.
    String sDebug = System.getProperty ("com.cymelia.docushare.install.debug");
    if (sDebug != null) {
      _bDebug =  new Boolean(sDebug).booleanValue();
    }
  
    return parseFile();
  }

  private boolean loadConfigFile() {
    boolean bResult = false;
    try {
      FileInputStream fin = new FileInputStream(configname);
      props.load(fin);
      bResult = true;
    } catch (Exception e) {
      System.out.println("SearchServerProperties.loadConfigFile: caught Exception: " + e.getMessage());
    }
    return bResult;
  }

  private boolean saveConfigFile() {
    boolean bResult = false;
    try {
      FileOutputStream os = new FileOutputStream(new File(configname));
      try {
        // The stream is closed in finally even when store fails, and the failure is still reported
        // as false.
        props.store(os, "");
      } finally {
        os.close();
      }
      bResult = true;
    } catch (Exception e) {
      System.out.println("SearchServerProperties.saveConfigFile: caught Exception: " + e.getMessage());
    }
    return bResult;
  }

  private boolean parseFile() {

    // If the file cannot be loaded, nothing is written and update returns false.
    boolean bResult = loadConfigFile();

    if (bResult) {
      props.setProperty(K2_ADMIN_ALIAS, _sK2AdminAlias);
      props.setProperty(K2_ADMIN_PORT, _sK2AdminPort);
      props.setProperty(K2_INDEXSERVER_ALIAS, _sK2IndexServerAlias);
      props.setProperty(K2_INDEXSERVER_SPEC, _sK2IndexServerSpec);
      props.setProperty(K2_SEARCHSERVER_ALIAS, _sK2SearchServerAlias);
      props.setProperty(K2_SEARCHSERVER_SPEC, _sK2SearchServerSpec);
      
      bResult = saveConfigFile();
    }
    return bResult;
  }
}
