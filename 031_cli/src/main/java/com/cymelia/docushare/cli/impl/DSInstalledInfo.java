/*
 * Bundles the directory, file and configuration collections for one installation behind setters
 * and getters, and each field starts null, so a getter returns null until its matching setter has
 * run.
 */
package com.cymelia.docushare.cli.impl;

public class DSInstalledInfo
{
  private DSInstalledDirs _dsiDirs = null;
  private DSInstalledFiles _dsiFiles = null;
  private DSInstalledConfig _dsiConfig = null;
  
  public void setDSInstalledDirs( DSInstalledDirs dsiDirs )
  {
    _dsiDirs = dsiDirs;
  }
  
  public DSInstalledDirs getDSInstalledDirs()
  {
    return _dsiDirs;
  }
  
  public void setDSInstalledFiles( DSInstalledFiles dsiFiles )
  {
    _dsiFiles = dsiFiles;
  }
  
  public DSInstalledFiles getDSInstalledFiles()
  {
    return _dsiFiles;
  }
  
  public void setDSInstalledConfig( DSInstalledConfig dsiConfig )
  {
    _dsiConfig = dsiConfig;
  }
  
  public DSInstalledConfig getDSInstalledConfig()
  {
    return _dsiConfig;
  }
}
