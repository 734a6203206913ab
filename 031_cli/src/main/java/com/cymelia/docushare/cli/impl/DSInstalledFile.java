/*
 * Holds the attributes recorded for one installed file as strings and flags set through setters,
 * plus a processed marker, and clone gives an independent copy of the recorded attributes.
 */
package com.cymelia.docushare.cli.impl;

public class DSInstalledFile
{
  private String _sName = null;
  private String _sLocation = null;
  private String _sInstallDir = null;
  private boolean _bDocushare = false;
  private String _sSize = null;
  private String _sChecksum = null;
  /**
   * Starts true, unlike the other two flags, which start false, so a new instance reports
   * getStats() as true until setStats(false) is called.
   */
  private boolean _bStats = true;
  private String _sVersion = null;
  private String _sBuild = null;
  private String _sDate = null;
  /**
   * clone does not copy this flag, so every copy starts with processed false whatever this
   * instance holds.
   */
  private boolean _bProcessed = false;
  
  public void setProcessed( boolean bProcessed )
  {
    _bProcessed = bProcessed;
  }
  
  public boolean getProcessed()
  {
    return _bProcessed;
  }
  
  public void setVersion( String sVersion )
  {
    _sVersion = sVersion;
  }
  
  public String getVersion()
  {
    return _sVersion;
  }
  
  public void setBuild( String sBuild )
  {
    _sBuild = sBuild;
  }
  
  public String getBuild()
  {
    return _sBuild;
  }
  
  public void setDate( String sDate )
  {
    _sDate = sDate;
  }
  
  public String getDate()
  {
    return _sDate;
  }
  
  public void setStats( boolean bStats )
  {
    _bStats = bStats;
  }
  
  public boolean getStats()
  {
    return _bStats;
  }
  
  public void setName( String sName )
  {
    _sName = sName;
  }
  
  public String getName()
  {
    return _sName;
  }
  
  public void setLocation( String sLocation )
  {
    _sLocation = sLocation;
  }
  
  public String getLocation()
  {
    return _sLocation;
  }

  public void setInstallDir( String sInstallDir )
  {
    _sInstallDir = sInstallDir;
  }
  
  public String getInstallDir()
  {
    return _sInstallDir;
  }
  
  public void setSize( String sSize )
  {
    _sSize = sSize;
  }
  
  public String getSize()
  {
    return _sSize;
  }
  
  public void setChecksum( String sChecksum )
  {
    _sChecksum = sChecksum;
  }
  
  public String getChecksum()
  {
    return _sChecksum;
  }
  
  public void setDocushare( boolean bDocushare )
  {
    _bDocushare = bDocushare;
  }
  
  public boolean getDocushare()
  {
    return _bDocushare;
  }
  
  /**
   * Builds a new instance field by field through the setters rather than using Object.clone, so
   * the class needs no Cloneable and no CloneNotSupportedException can arise. The String fields
   * are shared by reference, which is harmless because Strings are immutable. A field added to the
   * class must also be copied here, or the copy keeps that field's default.
   */
  public DSInstalledFile clone()
  {
    DSInstalledFile dsif = new DSInstalledFile();
    
    dsif.setChecksum( getChecksum() );
    dsif.setDocushare( getDocushare() );
    dsif.setInstallDir( getInstallDir() );
    dsif.setLocation( getLocation() );
    dsif.setName( getName() );
    dsif.setSize( getSize() );
    dsif.setStats( getStats() );
    dsif.setVersion( getVersion() );
    dsif.setBuild( getBuild() );
    dsif.setDate( getDate() );

    return dsif;
  }
}
