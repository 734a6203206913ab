/*
 * Holds a flat set of directory settings as a serializable JavaBean: strings such as hosts,
 * filters and the agent DN, numeric modes and ports, auto-sync timing, feature switches, and
 * separate user and group property maps and object data lists. Every accessor reads or writes one
 * field directly, with no check, conversion or copy. The bean therefore keeps whatever values a
 * caller assigns.
 */
package com.cymelia.docushare.directory.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * No serialVersionUID is declared, so Java computes the stream identifier from the class
 * structure. Every field, including the agent password, is written out with the bean.
 * Serialization succeeds only if the contents of the maps and lists are serializable too.
 */
public class DirectoryPropertyBeanLDAP implements Serializable
{

    /**
     * String settings start as null, so each getter returns null until its setter has been called.
     */
    private String  _sAgentDn              = null;
    private String  _sAgentPassword        = null;
    private String  _sAuthLevel            = null;
    private String  _sGroupSearchFilter    = null;
    private String  _sHosts                = null;
    private String  _sNamespaceRoot        = null;
    private String  _sRdnKey               = null;
    private String  _sUserAccessFilter     = null;
    private String  _sUserPrivacyFilter    = null;
    private String _sUserMembershipFilter = null;

    /**
     * The int settings have no initializer and start at 0. A port, mode or version of 0 therefore
     * looks the same as one that was never set.
     */
    private int     _iAgentType;
    private int     _iAuthMode;
    private int     _iDnFormat;
    private int     _iPort;
    private int     _iScope;
    private int     _iServerType;
    private int     _iSslPort;
    private int     _iVersion;
    private int     _iAutoSyncDayInterval;
    private int     _iAutoSyncHour;
    private int     _iAutoSyncMinute;

    /**
     * Only these two switches are set explicitly. The others rely on Java's default, which is also
     * false.
     */
    private boolean _bEnableAgentAuthentication = false;
    private boolean _bEnableAnonymous           = false;
    private boolean _bEnableAutoCreateGroup;
    private boolean _bEnableAutoCreateUser;
    private boolean _bEnableAutoGroupMembership;
    private boolean _bEnableAutoRemoveGroup;
    private boolean _bEnableAutoSync;
    private boolean _bEnableAutoRemoveUser;
    private boolean _bEnableDynamicGroups;
    private boolean _bEnableGroupSearchFilter;
    private boolean _bEnableGroupFullSynch;
    private boolean _bEnableGroups;
    private boolean _bEnableLoginSynch;
    private boolean _bEnableSsl;
    private boolean _bEnableUserAccessFilter;
    private boolean _bEnableUserPrivacyFilter;
    private boolean _bEnableMembershipFilter;
    private boolean _bEnableWriteback;

    /**
     * Raw Hashtable and ArrayList types, so key and element types are not checked. The getters
     * return the stored reference itself, so changing a returned table or list changes the bean.
     */
    private Hashtable   _hGlobalPropertyMapUsers;
    private Hashtable   _hGlobalPropertyMapGroups;

    private ArrayList   _alObjectDataUser;
    private ArrayList   _alObjectDataGroup;

    /**
     * Assigns the null that the collection fields already hold. A new bean returns null, 0 or
     * false from every getter.
     */
    public
    DirectoryPropertyBeanLDAP()
    {
        this._hGlobalPropertyMapUsers   = null;
        this._hGlobalPropertyMapGroups  = null;
        this._alObjectDataUser          = null;
        this._alObjectDataGroup         = null;
    }

    public String getAgentDn()
    {
        return _sAgentDn;
    }
    public void setAgentDn(String sAgentDn)
    {
        this._sAgentDn = sAgentDn;
    }

    public String getAgentPassword()
    {
        return _sAgentPassword;
    }
    public void setAgentPassword(String sAgentPassword)
    {
        // The password is stored as the given String and comes back unchanged from
        // getAgentPassword.
        this._sAgentPassword = sAgentPassword;
    }

    public String getAuthLevel()
    {
        return _sAuthLevel;
    }
    public void setAuthLevel(String sAuthLevel)
    {
        this._sAuthLevel = sAuthLevel;
    }

    public String getGroupSearchFilter()
    {
        return _sGroupSearchFilter;
    }
    public void setGroupSearchFilter(String sGroupSearchFilter)
    {
        this._sGroupSearchFilter = sGroupSearchFilter;
    }

    public String getHosts()
    {
        return _sHosts;
    }
    public void setHosts(String sHosts)
    {
        // Hosts is kept as one string; this bean does not split or validate it.
        this._sHosts = sHosts;
    }

    public String getNamespaceRoot()
    {
        return _sNamespaceRoot;
    }
    public void setNamespaceRoot(String sNamespaceRoot)
    {
        this._sNamespaceRoot = sNamespaceRoot;
    }

    public String getRdnKey()
    {
        return _sRdnKey;
    }
    public void setRdnKey(String sRdnKey)
    {
        this._sRdnKey = sRdnKey;
    }

    public String getUserAccessFilter()
    {
        return _sUserAccessFilter;
    }
    public void setUserAccessFilter(String sUserAccessFilter)
    {
        this._sUserAccessFilter = sUserAccessFilter;
    }

    public String getUserPrivacyFilter()
    {
        return _sUserPrivacyFilter;
    }
    public void setUserPrivacyFilter(String sUserPrivacyFilter)
    {
        this._sUserPrivacyFilter = sUserPrivacyFilter;
    }

    public String getUserMembershipFilter()
    {
        return _sUserMembershipFilter;
    }
    public void setUserMembershipFilter(String sUserMembershipFilter)
    {
        this._sUserMembershipFilter = sUserMembershipFilter;
    }

    public int getAgentType()
    {
        return _iAgentType;
    }
    public void setAgentType(int iAgentType)
    {
        this._iAgentType = iAgentType;
    }

    public int getAuthMode()
    {
        return _iAuthMode;
    }
    public void setAuthMode(int iAuthMode)
    {
        this._iAuthMode = iAuthMode;
    }

    public int getDnFormat()
    {
        return _iDnFormat;
    }
    public void setDnFormat(int iDnFormat)
    {
        this._iDnFormat = iDnFormat;
    }

    public int getPort()
    {
        return _iPort;
    }
    public void setPort(int iPort)
    {
        this._iPort = iPort;
    }

    /**
     * The bean property is named searchScope although the field is _iScope, so access by property
     * name must use searchScope.
     */
    public int getSearchScope()
    {
        return _iScope;
    }
    public void setSearchScope(int iScope)
    {
        this._iScope = iScope;
    }

    public int getServerType()
    {
        return _iServerType;
    }
    public void setServerType(int iServerType)
    {
        this._iServerType = iServerType;
    }

    public int getSslPort()
    {
        return _iSslPort;
    }
    public void setSslPort(int iSslPort)
    {
        // Nothing here links the SSL port to the enableSsl switch or checks either port's range;
        // any int is kept, including negative values.
        this. _iSslPort = iSslPort;
    }

    public int getVersion()
    {
        return _iVersion;
    }
    public void setVersion(int iVersion)
    {
        this._iVersion = iVersion;
    }

    public int getAutoSyncDayInterval()
    {
        return _iAutoSyncDayInterval;
    }
    public void setAutoSyncDayInterval(int iAutoSyncDayInterval)
    {
        // Day interval, hour and minute are stored separately with no range check, so an hour of
        // 25 or a minute of -1 is kept as given.
        this._iAutoSyncDayInterval = iAutoSyncDayInterval;
    }

    public int getAutoSyncHour()
    {
        return _iAutoSyncHour;
    }
    public void setAutoSyncHour(int iAutoSyncHour)
    {
        this._iAutoSyncHour = iAutoSyncHour;
    }

    public int getAutoSyncMinute()
    {
        return _iAutoSyncMinute;
    }
    public void setAutoSyncMinute(int iAutoSyncMinute)
    {
        this._iAutoSyncMinute = iAutoSyncMinute;
    }

    /**
     * Boolean getters use the get prefix rather than is, which JavaBeans introspection also
     * accepts. The property name is therefore enableAgentAuthentication.
     */
    public boolean getEnableAgentAuthentication()
    {
        return _bEnableAgentAuthentication;
    }
    public void setEnableAgentAuthentication(boolean bEnableAgentAuthentication)
    {
        this._bEnableAgentAuthentication = bEnableAgentAuthentication;
    }

    public boolean getEnableAnonymous()
    {
        return _bEnableAnonymous;
    }
    public void setEnableAnonymous(boolean bEnableAnonymous)
    {
        this._bEnableAnonymous = bEnableAnonymous;
    }

    public boolean getEnableAutoCreateGroup()
    {
        return _bEnableAutoCreateGroup;
    }
    public void setEnableAutoCreateGroup(boolean bEnableAutoCreateGroup)
    {
        this._bEnableAutoCreateGroup = bEnableAutoCreateGroup;
    }

    public boolean getEnableAutoCreateUser()
    {
        return _bEnableAutoCreateUser;
    }
    public void setEnableAutoCreateUser(boolean bEnableAutoCreateUser)
    {
        this._bEnableAutoCreateUser = bEnableAutoCreateUser;
    }

    public boolean getEnableAutoGroupMembership()
    {
        return _bEnableAutoGroupMembership;
    }
    public void setEnableAutoGroupMembership(boolean bEnableAutoGroupMembership)
    {
        this._bEnableAutoGroupMembership = bEnableAutoGroupMembership;
    }

    public boolean getEnableAutoRemoveGroup()
    {
        return _bEnableAutoRemoveGroup;
    }
    public void setEnableAutoRemoveGroup(boolean bEnableAutoRemoveGroup)
    {
        this._bEnableAutoRemoveGroup = bEnableAutoRemoveGroup;
    }

     public boolean getEnableAutoSync()
    {
        return _bEnableAutoSync;
    }
    public void setEnableAutoSync(boolean bEnableAutoSync)
    {
        this._bEnableAutoSync = bEnableAutoSync;
    }

    public boolean getEnableAutoRemoveUser()
    {
        return _bEnableAutoRemoveUser;
    }
    public void setEnableAutoRemoveUser(boolean bEnableAutoRemoveUser)
    {
        this._bEnableAutoRemoveUser = bEnableAutoRemoveUser;
    }

    public boolean getEnableDynamicGroups()
    {
        return _bEnableDynamicGroups;
    }
    public void setEnableDynamicGroups(boolean bEnableDynamicGroups)
    {
        this._bEnableDynamicGroups = bEnableDynamicGroups;
    }

    public boolean getEnableGroupSearchFilter()
    {
        return _bEnableGroupSearchFilter;
    }
    public void setEnableGroupSearchFilter(boolean bEnableGroupSearchFilter)
    {
        this._bEnableGroupSearchFilter = bEnableGroupSearchFilter;
    }

    public boolean getEnableGroupFullSynch()
    {
        return _bEnableGroupFullSynch;
    }
    public void setEnableGroupFullSynch(boolean bEnableGroupFullSynch)
    {
        this._bEnableGroupFullSynch = bEnableGroupFullSynch;
    }

    public boolean getEnableGroups()
    {
        return _bEnableGroups;
    }
    public void setEnableGroups(boolean bEnableGroups)
    {
        this._bEnableGroups = bEnableGroups;
    }

    public boolean getEnableLoginSynch()
    {
        return _bEnableLoginSynch;
    }
    public void setEnableLoginSynch(boolean bEnableLoginSynch)
    {
        this._bEnableLoginSynch = bEnableLoginSynch;
    }

    public boolean getEnableSsl()
    {
        return _bEnableSsl;
    }
    public void setEnableSsl(boolean bEnableSsl)
    {
        this._bEnableSsl = bEnableSsl;
    }

    public boolean getEnableUserAccessFilter()
    {
        return _bEnableUserAccessFilter;
    }
    public void setEnableUserAccessFilter(boolean bEnableUserAccessFilter)
    {
        this._bEnableUserAccessFilter = bEnableUserAccessFilter;
    }

    public boolean getEnableUserPrivacyFilter()
    {
        return _bEnableUserPrivacyFilter;
    }
    public void setEnableUserPrivacyFilter(boolean bEnableUserPrivacyFilter)
    {
        this._bEnableUserPrivacyFilter = bEnableUserPrivacyFilter;
    }

    /**
     * This switch and the string set through setUserMembershipFilter are separate fields. Turning
     * the switch on does not require a filter string to be present.
     */
    public boolean getEnableMembershipFilter()
    {
        return _bEnableMembershipFilter;
    }
    public void setEnableMembershipFilter(boolean bEnableMembershipFilter)
    {
        this._bEnableMembershipFilter = bEnableMembershipFilter;
    }

    public boolean getEnableWriteback()
    {
        return _bEnableWriteback;
    }
    public void setEnableWriteback(boolean bEnableWriteback)
    {
        this._bEnableWriteback = bEnableWriteback;
    }

    /**
     * The user and group maps are independent references. Setting one leaves the other untouched,
     * and passing null restores the constructor's state.
     */
    public Hashtable getGlobalPropertyMapUsers()
    {
        return _hGlobalPropertyMapUsers;
    }
    public void setGlobalPropertyMapUsers(Hashtable hGlobalPropertyMapUsers)
    {
        this._hGlobalPropertyMapUsers = hGlobalPropertyMapUsers;
    }

    public Hashtable getGlobalPropertyMapGroups()
    {
        return _hGlobalPropertyMapGroups;
    }
    public void setGlobalPropertyMapGroups(Hashtable hGlobalPropertyMapGroups)
    {
        this._hGlobalPropertyMapGroups = hGlobalPropertyMapGroups;
    }

    /**
     * Returns null until a list has been set, so callers that iterate it need a null check.
     */
    public ArrayList getObjectDataUser()
    {
        return _alObjectDataUser;
    }
    public void setObjectDataUser(ArrayList alObjectDataUser)
    {
        this._alObjectDataUser = alObjectDataUser;
    }

     public ArrayList getObjectDataGroup()
    {
        return _alObjectDataGroup;
    }
    public void setObjectDataGroup(ArrayList alObjectDataGroup)
    {
        this._alObjectDataGroup = alObjectDataGroup;
    }
}
