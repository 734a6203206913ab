/*
 * Describes one directory entry: its name, location, installed location and type, two flags for
 * subdirectories and stats, and a set of excluded keys. All values are plain mutable fields. The
 * exclusion map is created on the first putExclude, so an entry with no exclusions keeps a null
 * map and isExcluded answers false for every key.
 */
package com.cymelia.docushare.cli.impl;

import java.util.HashMap;

public class DSInstalledDir {

    private String _sName = null;
    private String _sLocation = null;
    private String _sInstalledLocation = null;
    private String _sType = null;
    private boolean _bSubDirs = false;
    /**
     * Stats default to on and subdirectories default to off, so a newly built entry reports
     * getStats() true and getSubDirs() false.
     */
    private boolean _bStats = true;
    private HashMap<String, String> _hExcludes = null;

    public void setStats( boolean bVar )
    {
        _bStats = bVar;
    }
    public boolean getStats( )
    {
        return _bStats;
    }


    public void setName( String sVar )
    {
        _sName = sVar;
    }
    public String getName( )
    {
        return _sName;
    }

    public void setLocation( String sVar )
    {
        _sLocation = sVar;
    }
    public String getLocation( )
    {
        return _sLocation;
    }


    public void setType( String sVar )
    {
        _sType = sVar;
    }
    public String getType( )
    {
        return _sType;
    }

    public void setInstalledLocation( String sVar )
    {
        _sInstalledLocation = sVar;
    }
    public String getInstalledLocation( )
    {
        return _sInstalledLocation;
    }

    public void setSubDirs( boolean bVar )
    {
        _bSubDirs = bVar;
    }
    public boolean getSubDirs( )
    {
        return _bSubDirs;
    }

    public void putExclude( String sKey, String sValue )
    {
        if( _hExcludes == null )
        {
            _hExcludes = new HashMap<String, String>();
        }
        _hExcludes.put( sKey, sValue );
    }
    /**
     * Only the key is checked, and the value stored by putExclude is never read, so
     * putExclude("a", null) still makes isExcluded("a") true.
     */
    public boolean isExcluded( String sType )
    {
        if( _hExcludes == null )
        {
            return false;
        }
        return _hExcludes.containsKey( sType );
    }
}
