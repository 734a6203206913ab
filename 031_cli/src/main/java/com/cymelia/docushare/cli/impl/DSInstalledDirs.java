/*
 * Keeps installed-directory entries in a HashMap under string keys for storing, lookup, counting
 * and iteration, where iteration and getKeys follow HashMap order, not insertion order.
 */
package com.cymelia.docushare.cli.impl;

import java.util.HashMap;
import java.util.Iterator;

public class DSInstalledDirs
{
  private HashMap<String, DSInstalledDir> _htInstalledDirs = new HashMap<String, DSInstalledDir>();
  
  public void put( String sKey, DSInstalledDir dsid )
  {
    _htInstalledDirs.put( sKey, dsid );
  }
  
  public DSInstalledDir get( String sKey )
  {
    return _htInstalledDirs.get( sKey );
  }
  
  public Iterator<DSInstalledDir> iterator()
  {
    return _htInstalledDirs.values().iterator();
  }
  
  public int size()
  {
    return _htInstalledDirs.size();
  }
  
  public Object[] getKeys()
  {
    return _htInstalledDirs.keySet().toArray();
  }
}
