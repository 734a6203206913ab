/*
 * Points log4j.appender.R.File in the install's config/log4j.config at logs/log4j.log under the
 * install directory. update builds the path, and parseSetupEnv loads the file, sets that key and
 * stores it back.
 */
package com.cymelia.docushare.common.impl;

import java.io.File;

/*****
 *
 * This object will update the following:
 *   $DOCUSHARE_HOME/config/log4j.config
 *
 *****/


public class log4j
{
  private static boolean _bDebug = false;
  /**
   * If this property is unset, the concatenation puts the text null at the start of both paths.
   */
  private static String _sHome = System.getProperty("com.cymelia.docushare.install");
  private final static String _sConfigFile = "log4j.config";

  public log4j()
  {
  }
  
  
  public boolean update()
  {
    String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;      
    String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
    
    if (sDebug != null)
      _bDebug = new Boolean(sDebug).booleanValue();

    return parseSetupEnv(sFile);
  }


  private boolean parseSetupEnv(String sFile)
  {
    try {
      PropertyFileWrapper pfw = new PropertyFileWrapper();
      pfw.load(sFile);
      pfw.setValue("log4j.appender.R.File", _sHome + File.separator + "logs" + File.separator + "log4j.log");
      pfw.store(sFile);
    } catch (Exception e) {
      // Any failure during load, set or store gives false.
      return false;
    }
    return true;
  }
  

}
