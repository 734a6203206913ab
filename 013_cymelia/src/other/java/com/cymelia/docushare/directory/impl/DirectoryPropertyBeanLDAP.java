/*
 * Holds LDAP provider settings as plain fields, each with one getter and one setter; nothing here
 * reads a configuration source, validates a value or derives one value from another. Every setter
 * overwrites its field and every getter returns it unchanged, so a value never set reads back as
 * null, 0 or false. The class is Serializable, which lets a DirectoryPropertyBean carry an
 * instance as its LDAP part; that holder sets its updated flag only when the whole instance is
 * replaced, not when a field here changes.
 */
package com.cymelia.docushare.directory.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Helper Class to Hold all LDAP property configuration information.
 *
 */
public class DirectoryPropertyBeanLDAP implements Serializable {
    /** 
     * Agent distinguished name.
     */
    private String _sAgentDn = null;

    /** 
     * Variable for configuration property AGENT_PASSWORD 
     */
    private String _sAgentPassword = null;

    /** 
     * Variable for configuration property AUTHORIZATION_LEVEL 
     */
    private String _sAuthLevel = null;

    /** 
     * Variable for configuration property GROUP_SEARCH_FILTER 
     */
    private String _sGroupSearchFilter = null;

    /** 
     * Variable for configuration property HOSTS 
     */
    private String _sHosts = null;

    /** 
     * Variable for configuration property RDN_ATTRIBUTE_NAME 
     */
    private String _sRdnKey = null;

    /** 
     * Variable for configuration property USER_ACCESS_FILTER 
     */
    private String _sUserAccessFilter = null;

    /** 
     * Variable for configuration property USER_PRIVACY_FILTER 
     */
    private String _sUserPrivacyFilter = null;

    /**
     * Namespace root.
     */
    private String _sNamespaceRoot = null;
    
    
    /**
     * Variable for configuration property ADMINISTRATION_AGENT
     */
    private int _iAgentType;

    
    /**
     * Variable for configuration property AUTHORIZATION_MODE.
     */
    private int _iAuthMode;
    
    /**
     * Variable for configuration property LDAP_DN_FORMAT
     */
    private int _iDnFormat;
    
    /**
     * Variable for configuration property LDAP_PORT
     */
    private int _iPort;
    
    /**
     * Variable for configuration property GROUP_SEARCH_SCOPE
     */
    private int _iScope;
    
    /**
     * Variable for configuration property LDAP_SSL_PORT
     */
    private int _iSslPort;
    
    /**
     * Variable for configuration property VERSION_NUMBER 
     */
    private int _iVersion;

    /** 
     * Variable for configuration property ENABLE_AGENT_AUTHENTICATION 
     */
    private boolean _bEnableAgentAuthentication = false;

    /** 
     * Variable for configuration property ENABLE_ANONYMOUS 
     */
    private boolean _bEnableAnonymous = false;

    /**
     * Variable for configuration property AUTO_CREATE_GROUP.
     */
    private boolean _bEnableAutoCreateGroup;
    
    /**
     * Variable for configuration property AUTO_CREATE_USER.
     */
    private boolean _bEnableAutoCreateUser;
    
    /**
     * Variable for configuration property AUTO_GROUP_MEMBERSHIP.
     */
    private boolean _bEnableAutoGroupMembership;
    
    /**
     * Variable for configuration property AUTO_REMOVE_GROUP.
     */
    private boolean _bEnableAutoRemoveGroup;
    
    /**
     * Variable for configuration property AUTO_REMOVE_USER.
     */
    private boolean _bEnableAutoRemoveUser;
    
    /** 
     * Variable for configuration property DEFINE_DYNAMIC_GROUPS 
     */
    private boolean _bEnableDynamicGroups;

    /** 
     * Variable for configuration property ENABLE_GROUP_SEARCH_FILTER 
     */
    private boolean _bEnableGroupSearchFilter;

    /**
     * Variable for configuration property ENABLE_GROUP_FULL_SYNCHRONIZATION
     */
    private boolean _bEnableGroupFullSynch;
    
    /** 
     * Variable for configuration property ENABLE_GROUPS 
     */
    private boolean _bEnableGroups;

    /**
     * Variable for configuration property ENABLE_LOGIN_SYNCHRONIZATION
     */
    private boolean _bEnableLoginSynch;
    
    /**
     * Variable for configuration property ENABLE_SSL
     */
    private boolean _bEnableSsl;

    /** 
     * Variable for configuration property ENABLE_USER_ACCESS_FILTER 
     */
    private boolean _bEnableUserAccessFilter;

    /** 
     * Variable for configuration property ENABLE_USER_PRIVACY_FILTER 
     */
    private boolean _bEnableUserPrivacyFilter;
    
    /**
     * Variable for configuration property COMMUNAX_ENABLE_WRITEBACK.
     */
    private boolean _bEnableWriteback;
    
    /** 
     * Hashtable table for user attribute mappings 
     */
    private Hashtable _hGlobalPropertyMapUsers = null;

    /** 
     * Hashtable table for group attribute mappings 
     */
    private Hashtable _hGlobalPropertyMapGroups = null;
    
    /**
     * User property definitions.
     */
    private ArrayList _alObjectDataUser = null;
    
    /**
     * Group property definitions.
     */
    private ArrayList _alObjectDataGroup = null;

    /**
     * Constructor
     *
     */
    public DirectoryPropertyBeanLDAP() {
    }
    
    /**
     * Simple GET/SET methods
     */

    public String getAgentDn()
    {
        // Returns null until setAgentDn is called, because the field starts as null.
        return _sAgentDn;
    }

    public void setAgentDn(String sAgentDn)
    {
        _sAgentDn = sAgentDn;
    }

    public String getAgentPassword()
    {
        // The password is a plain String field that is not transient, so it is part of this
        // object's serialized form.
        return _sAgentPassword;
    }

    public void setAgentPassword(String sAgentPassword)
    {
        // Replaces any earlier value; passing null clears it.
        _sAgentPassword = sAgentPassword;
    }

    public String getAuthLevel()
    {
        // The authorization level is held as text, while the authorization mode is a separate int
        // field read by getAuthMode.
        return _sAuthLevel;
    }

    public void setAuthLevel(String sAuthLevel)
    {
        _sAuthLevel = sAuthLevel;
    }

    public String getGroupSearchFilter()
    {
        return _sGroupSearchFilter;
    }

    public void setGroupSearchFilter(String sGroupSearchFilter)
    {
        // The filter text and the on/off flag set by setEnableGroupSearchFilter are separate
        // fields; setting one leaves the other as it was.
        _sGroupSearchFilter = sGroupSearchFilter;
    }

    public String getHosts()
    {
        // All hosts are held in one String; nothing here splits it into separate host names.
        return _sHosts;
    }

    public void setHosts(String sHosts)
    {
        _sHosts = sHosts;
    }

    public String getNamespaceRoot() {
        return _sNamespaceRoot;
    }

    public void setNamespaceRoot(String sNamespaceRoot) {
        // Stored as given, with no check that the value is a well-formed name.
        _sNamespaceRoot = sNamespaceRoot;
    }

    public String getRdnKey()
    {
        return _sRdnKey;
    }

    public void setRdnKey(String sRdnKey)
    {
        _sRdnKey = sRdnKey;
    }

    public String getUserAccessFilter()
    {
        return _sUserAccessFilter;
    }

    public void setUserAccessFilter(String sUserAccessFilter)
    {
        // As with the group filter, this text and the flag from setEnableUserAccessFilter are
        // independent fields.
        _sUserAccessFilter = sUserAccessFilter;
    }

    public String getUserPrivacyFilter()
    {
        return _sUserPrivacyFilter;
    }

    public void setUserPrivacyFilter(String sUserPrivacyFilter)
    {
        // Independent of setEnableUserPrivacyFilter; a filter can be stored while its flag stays
        // false.
        _sUserPrivacyFilter = sUserPrivacyFilter;
    }
    
    public int getAgentType() {
        // Returns 0 when never set, because int fields default to 0.
        return _iAgentType;
    }
    
    public void setAgentType(int iAgentType) {
        _iAgentType = iAgentType;
    }

    /**
     * Also 0 until set; no named constants for the allowed modes exist in this class.
     */
    public int getAuthMode()
    {
        return _iAuthMode;
    }

    public void setAuthMode(int iAuthMode)
    {
        _iAuthMode = iAuthMode;
    }

    public int getDnFormat()
    {
        return _iDnFormat;
    }

    /**
     * Any int is accepted; the meaning of each format number is not defined here.
     */
    public void setDnFormat(int iDnFormat)
    {
        _iDnFormat = iDnFormat;
    }
    
    public int getPort() {
        return _iPort;
    }
    
    public void setPort(int iPort) {
        // Stores any int as given; no range check on the port number happens here.
        _iPort = iPort;
    }
    
    /**
     * Reads the field _iScope, so the accessor name and the field name differ.
     */
    public int getSearchScope()
    {
        return _iScope;
    }

    public void setSearchScope(int iScope)
    {
        _iScope = iScope;
    }
    
    public int getSslPort() {
        return _iSslPort;
    }
    
    public void setSslPort(int iSslPort) {
        // The SSL port is a separate field from the plain port, and neither setter changes the
        // other or the SSL flag.
        _iSslPort = iSslPort;
    }
    
    public int getVersion()
    {
        return _iVersion;
    }
    
    public void setVersion(int iVersion)
    {
        _iVersion = iVersion;
    }

    /**
     * Boolean accessors here use a get prefix rather than is; every flag is false until its setter
     * is called.
     */
    public boolean getEnableAgentAuthentication()
    {
       return _bEnableAgentAuthentication;
    }

    public void setEnableAgentAuthentication(boolean bEnableAgentAuthentication) {
        _bEnableAgentAuthentication = bEnableAgentAuthentication;
    }

    public boolean getEnableAnonymous()
    {
        return _bEnableAnonymous;
    }

    public void setEnableAnonymous(boolean bEnableAnonymous)
    {
        _bEnableAnonymous = bEnableAnonymous;
    }

    /**
     * Each auto-create and auto-remove flag is its own field; enabling one does not change the
     * others.
     */
    public boolean getEnableAutoCreateGroup() {
        return _bEnableAutoCreateGroup;
    }
    
    public void setEnableAutoCreateGroup(boolean bEnableAutoCreateGroup) {
        _bEnableAutoCreateGroup = bEnableAutoCreateGroup;
    }
    
    public boolean getEnableAutoCreateUser() {
        return _bEnableAutoCreateUser;
    }
    
    public void setEnableAutoCreateUser(boolean bEnableAutoCreateUser) {
        _bEnableAutoCreateUser = bEnableAutoCreateUser;
    }
    
    public boolean getEnableAutoGroupMembership() {
        return _bEnableAutoGroupMembership;
    }
    
    /**
     * Independent of the group flag from setEnableGroups; both can be set in any combination.
     */
    public void setEnableAutoGroupMembership(boolean bEnableAutoGroupMembership) {
        _bEnableAutoGroupMembership = bEnableAutoGroupMembership;
    }
    
    public boolean getEnableAutoRemoveGroup() {
        return _bEnableAutoRemoveGroup;
    }
    
    public void setEnableAutoRemoveGroup(boolean bEnableAutoRemoveGroup) {
        _bEnableAutoRemoveGroup = bEnableAutoRemoveGroup;
    }
    
    public boolean getEnableAutoRemoveUser() {
        return _bEnableAutoRemoveUser;
    }
    
    public void setEnableAutoRemoveUser(boolean bEnableAutoRemoveUser) {
        _bEnableAutoRemoveUser = bEnableAutoRemoveUser;
    }
    
    public boolean getEnableDynamicGroups()
    {
        return _bEnableDynamicGroups;
    }

    public void setEnableDynamicGroups(boolean bEnableDynamicGroups)
    {
        _bEnableDynamicGroups = bEnableDynamicGroups;
    }

    /**
     * Returns only the flag; the filter text itself comes from getGroupSearchFilter.
     */
    public boolean getEnableGroupSearchFilter()
    {
        return _bEnableGroupSearchFilter;
    }

    public void setEnableGroupSearchFilter(boolean bEnableGroupSearchFilter)
    {
        _bEnableGroupSearchFilter = bEnableGroupSearchFilter;
    }

    public boolean getEnableGroupFullSynch() {
        return _bEnableGroupFullSynch;
    }
       
    /**
     * Full synchronization and login synchronization are separate flags, set through separate
     * methods.
     */
    public void setEnableGroupFullSynch(boolean bEnableGroupFullSynch) {
        _bEnableGroupFullSynch = bEnableGroupFullSynch;
    }
    
    public boolean getEnableGroups()
    {
       return _bEnableGroups;
    }

    public void setEnableGroups(boolean bEnableGroups)
    {
        _bEnableGroups = bEnableGroups;
    }

    public boolean getEnableLoginSynch() {
        return _bEnableLoginSynch;
    }
       
    public void setEnableLoginSynch(boolean bEnableLoginSynch) {
        _bEnableLoginSynch = bEnableLoginSynch;
    }
    
    public boolean getEnableSsl(){
        return _bEnableSsl;
    }
    
    /**
     * Only the flag is stored; setting it does not copy or change either port field.
     */
    public void setEnableSsl(boolean bEnableSsl){
        _bEnableSsl = bEnableSsl;
    }
    
    public boolean getEnableUserAccessFilter()
    {
        return _bEnableUserAccessFilter;
    }

    public void setEnableUserAccessFilter(boolean bEnableUserAccessFilter)
    {
        _bEnableUserAccessFilter = bEnableUserAccessFilter;
    }

    public boolean getEnableUserPrivacyFilter()
    {
        return _bEnableUserPrivacyFilter;
    }

    public void setEnableUserPrivacyFilter(boolean bEnableUserPrivacyFilter)
    {
        _bEnableUserPrivacyFilter = bEnableUserPrivacyFilter;
    }
    
    public boolean getEnableWriteback(){
        return _bEnableWriteback;
    }
    
    public void setEnableWriteback(boolean bEnableWriteback){
        _bEnableWriteback = bEnableWriteback;
    }
    
    /**
     * Returns the same Hashtable that was passed to the setter, not a copy, so changes made
     * through either reference show through both.
     */
    public Hashtable getGlobalPropertyMapUsers()
    {
        return _hGlobalPropertyMapUsers;
    }

    /**
     * Stores the reference; null is accepted and is what the getter returns until a table is set.
     */
    public void setGlobalPropertyMapUsers(Hashtable hGlobalPropertyMapUsers)
    {
       _hGlobalPropertyMapUsers = hGlobalPropertyMapUsers;
    }

    /**
     * Shares the group mapping table by reference, like the user table.
     */
    public Hashtable getGlobalPropertyMapGroups()
    {
        return _hGlobalPropertyMapGroups;
    }

    public void setGlobalPropertyMapGroups(Hashtable hGlobalPropertyMapGroups)
    {
        _hGlobalPropertyMapGroups = hGlobalPropertyMapGroups;
    }
    
    /**
     * Like the maps, the ArrayList is shared by reference with whichever caller set it.
     */
    public ArrayList getObjectDataUser() {
        return _alObjectDataUser;
    }
    
    public void setObjectDataUser(ArrayList alObjectDataUser) {
        _alObjectDataUser = alObjectDataUser;
    }
    
    public ArrayList getObjectDataGroup() {
        return _alObjectDataGroup;
    }
    
    /**
     * The user and group lists are independent references, so the same list object may be set for
     * both.
     */
    public void setObjectDataGroup(ArrayList alObjectDataGroup) {
        _alObjectDataGroup = alObjectDataGroup;
    }
}
