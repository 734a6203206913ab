package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.impl.DSMainConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Singleton Class.
 *
 * The getConfig method always returns a valid config object and creates it on
 * request.
 *
 * Use loadConfig, setXxx and saveConfig methods to manipulate a configuration.
 *
 */
public class Log4jConfig extends Properties {

  static private Log4jConfig jconf = null;
  public static String configname = null;

  public static final String MAXFILESIZE = "log4j.appender.R.MaxFileSize"; 
  public static final String MAXBACKUPINDEX = "log4j.appender.R.MaxBackupIndex"; 

  public Log4jConfig() throws Exception {
    configname = DSMainConstants.DOCUSHARE_DIR + File.separator + 
      "config" + File.separator + "log4j.config";
    loadConfig();
  }

  public static Log4jConfig getConfig() throws Exception {
    if (jconf == null) {
      jconf = new Log4jConfig();
    }
    return jconf;
  }

  public String getMaxFileSize() {
    return getProperty(MAXFILESIZE);
  }

  public int getMaxBackupIndex() {
    String mbui = getProperty(MAXBACKUPINDEX);
    int x = 0;
    if (mbui != null && mbui.length() != 0) {
      try { 
        x = Integer.parseInt(mbui);
      } catch (Exception ie) { }
    }
    return x;
  }

  public void setMaxFileSize(String sizestr) {
    setProperty(MAXFILESIZE, sizestr);
  }

  public void setMaxBackupIndex(int ix) {
    setProperty(MAXBACKUPINDEX, Integer.toString(ix));
  }

  public void saveConfig() throws Exception {
    FileOutputStream os = null;
    try {
      os = new FileOutputStream(new File(configname));
      store(os, "DocuShare internal generated - DO NOT EDIT");
      os.close();
    } catch (Exception e) {
      System.out.println("Log4jConfig.saveConfig: Caught Exception: " + 
        e.getMessage());
      try {
        if (os != null) {
          os.close();
        }
      } catch (Exception ie) { }
      throw e;
    }
  }

  public void loadConfig() throws Exception {
    FileInputStream in = new FileInputStream(configname);
    load(in);
    in.close();
  }

}
