/*
 * Maps string keys to installed-file entries in a HashMap: put replaces any entry already under
 * the same key, and the class also offers lookup, a key test, a count and unordered iteration over
 * the entries.
 */
package com.cymelia.docushare.cli.impl;

import java.util.HashMap;
import java.util.Iterator;

public class DSInstalledFiles
{
  private HashMap<String, DSInstalledFile> _htInstalledFiles = new HashMap<String, DSInstalledFile>();
  
  public void put( String sKey, DSInstalledFile dsif )
  {
    _htInstalledFiles.put( sKey, dsif );
  }
  
  public DSInstalledFile get( String sKey )
  {
    return _htInstalledFiles.get( sKey );
  }
  
  public Iterator<DSInstalledFile> iterator()
  {
    return _htInstalledFiles.values().iterator();
  }
  
  public int size()
  {
    return _htInstalledFiles.size();
  }
  
  public boolean containsKey( String sKey )
  {
    return _htInstalledFiles.containsKey( sKey );
  }
}
