/*
 * Holds five string values about an installation: a version, a platform and three separate file
 * lists. Each is a plain mutable field that starts as null, each setter overwrites its field, and
 * each getter returns it unchanged, with no validation, no derived values and no link between the
 * fields.
 */
package com.cymelia.docushare.cli.impl;

public class DSInstalledConfig {

    private String _sVersion = null;
    private String _sFiles = null;
    private String _sDocuShareFiles = null;
    private String _sPlatform = null;
    private String _sLoadedFiles = null;

    public void setVersion( String sVar )
    {
        _sVersion = sVar;
    }
    public String getVersion( )
    {
        return _sVersion;
    }

    public void setFiles( String sVar )
    {
        _sFiles = sVar;
    }
    public String getFiles( )
    {
        return _sFiles;
    }

    public void setLoadedFiles( String sVar )
    {
        _sLoadedFiles = sVar;
    }
    public String getLoadedFiles( )
    {
        return _sLoadedFiles;
    }

    public void setPlatform( String sVar )
    {
        _sPlatform = sVar;
    }
    public String getPlatform( )
    {
        return _sPlatform;
    }

    public void setDocuShareFiles( String sVar )
    {
        _sDocuShareFiles = sVar;
    }
    public String getDocuShareFiles( )
    {
        return _sDocuShareFiles;
    }

}
