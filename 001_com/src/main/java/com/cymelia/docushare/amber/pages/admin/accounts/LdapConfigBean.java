/*
 * Keeps an editable copy of the LDAP directory settings for the account admin pages. The
 * no-argument initialize fetches a DirectoryPropertyBean from an IConfigurable under a fixed key
 * and takes its LDAP part. The reset methods then copy those values into plain fields, which pages
 * read and change through getters and setters. The persist methods copy the fields back into the
 * LDAP bean, store the directory bean through the configurable and reload, so the fields match
 * what was saved. Several getters call initialize first when dirBean or ldap is null. The class
 * also builds markup fragments that list the mapped user and group properties with localized
 * labels.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBeanLDAP;
import com.cymelia.docushare.directory.impl.DirectoryUtilsLDAP;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class is used to hold all LDAP-related configuration
 * parameters.
 *
 */
public class LdapConfigBean  {

    /**
     * private members for the logger and configuration and directory beans.
     */
    private DSLogger mLogger = null;
    /**
     * Where directory config is read from and written to. The no-argument initialize fetches it by
     * the name "directory" only when it is still null, so one passed to initialize(logger, config)
     * is kept.
     */
    private IConfigurable configurable = null;   
    /**
     * Loaded again on every no-argument initialize call; persist puts ldap back into it before
     * storing it.
     */
    private DirectoryPropertyBean dirBean = null;     
    /**
     * The LDAP part of dirBean; reset methods read from it and persist methods write to it. Both
     * stay null until initialize succeeds, which is what the lazy getters test.
     */
    private DirectoryPropertyBeanLDAP ldap = null;

    /**
     * Working copy of the settings, filled by the reset methods; changes stay here until a persist
     * method copies them into ldap.
     */
    private String hosts = null;
    private int    port;
    private int    agentType;
    private int    authMode;
    private boolean isSecureConnection;
    private int    sslPort;
    private String nameSpaceRoot = null;
    private int    searchScope;
    private int    serverType;
    private String rdnKey = null;
    private String agentDn = null;
    private String agentPwd = null;
    private String authLevel = null;

    /**
     * Each filter has a flag and its filter text; both are loaded and persisted together.
     */
    private boolean isUserAccessFilter;
    private String userAccessFilter = null;

    private boolean isMembershipFilter;
    private String userMembershipFilter = null;

    private boolean isGroupAccessFilter;
    private String groupAccessFilter = null;

    private boolean isUserPrivacyFilter;
    private String userPrivacyFilter = null;

    private boolean isAutoCreateUser;
    private boolean isAutoRemoveUser;
    private boolean isAutoMembershipGroup;
    private boolean isAutoCreateGroup;
    private boolean isAutoRemoveGroup;
    /**
     * The auto-sync values are loaded by resetStdAndAdv and resetAdv, and persistLdapDataAdv
     * copies them back.
     */
    private boolean isAutoSync;
    private int autoSyncDayInterval;
    private int autoSyncHour;
    private int autoSyncMinute;
    private boolean isDynamicGroups;
    private boolean isGroups;
    private boolean isLoginSynch;
    private boolean isWriteBack;

    // never persisted in ldap
    private int    testMode = 0;
    /**
     * Starts as an empty string rather than null, so getName and getPassword return "" until
     * something is set.
     */
    private String name = new String("");
    private String password = new String("");
    // LDAP object class and member attribute names, loaded from the object data
    private String userClass = new String("");
    /**
     * The static pair is filled from the group row whose type is "static", and the dynamic pair
     * from the "dynamic" row.
     */
    private String staticGroupClass = new String("");
    private String staticGroupMember = new String("");
    private String dynamicGroupClass = new String("");
    private String dynamicGroupMember = new String("");

    /**
     * LDAP global property tables for mapping users and groups.
     * These values are
     * stored in the DirectoryPropertyBean as Hashtables of String arrays.
     */
    private Hashtable propTableUsers = null;
    /**
     * Kept apart from the other settings: only initialize(logger, config) and updatePropertyTables
     * replace the two tables, and the reset methods leave them as they are.
     */
    private Hashtable propTableGroups = null;

    
    /**
     * Scope defines; see com.cymelia.docushare.directory.impl.DirectoryPropertyBeanLDAP
     */
    public final static int SCOPE_BASE = 0;
    public final static int SCOPE_ONELEVEL = 1;
    public final static int SCOPE_SUBTREE   = 2;
    /**
     * Server type defines; see com.cymelia.docushare.directory.impl.DirectoryPropertyBeanLDAP
     */
    public final static int TYPE_ACTIVEDIRECTORY = 0;
    public final static int TYPE_SUNONE_IPLANET = 1;
    /**
     * Agent type defines; see com.cymelia.docushare.directory.impl.DirectoryPropertyBeanLDAP
     */
    public final static int AGENT_ANONYMOUS = 0;
    public final static int AGENT_PRINCIPAL = 1;
    /**
     * Auth mode defines; see com.cymelia.docushare.directory.impl.DirectoryPropertyBeanLDAP
     */
    public final static int AUTH_MODE_USER = 0;
    public final static int AUTH_MODE_AGENT = 1;
    /**
     * Mode defines for internal test connection.
     */
    public final static int TEST_ANONYMOUS = 0;
    public final static int TEST_AGENT = 1;
    public final static int TEST_USER = 2;
    /**
     * These values represent the sizes of the object data lists for these types.
     */
    public final static int LIST_SIZE_USER = 1;
    public final static int LIST_SIZE_GROUP = 3;
    /**
     * These values represent the array indices of the various object data types.
     */
    public final static int INDEX_OBJECT_DATA_OBJECTCLASS = 0;  // applies to user and groups
    /**
     * A group row is [objectClass, groupType, memberAttr], for example {"group", "static",
     * "member"}. A user row uses only index 0.
     */
    public final static int INDEX_OBJECT_DATA_GROUPTYPE = 1;
    public final static int INDEX_OBJECT_DATA_MEMBER_ATTR = 2;  // applies to groups only
    /**
     * mapped property data indices
     */
    public final static int PROPERTY_MAP_COLUMNS = 3;
    public final static int INDEX_PROPERTY_MAP_LDAP_ATTR = 0;
    public final static int INDEX_PROPERTY_MAP_READONLY = 1;
    public final static int INDEX_PROPERTY_MAP_TYPE = 2;
    /**
     * Group types in static data
     */
    public final static String GROUP_TYPE_STATIC = "static";
    public final static String GROUP_TYPE_DYNAMIC = "dynamic";
    /**
     * SunONE and iPlanet default values
     */
    public final static String STATIC_GROUP_OBJ_CLASS_SUN = "groupOfUniqueNames";
    public final static String STATIC_GROUP_MEMBER_CLASS_SUN = "uniquemember";
    public final static String DYNAMIC_GROUP_OBJ_CLASS_SUN = "groupOfUrls";
    public final static String DYNAMIC_GROUP_MEMBER_CLASS_SUN = "memberurl";
    public final static String USER_OBJ_CLASS_SUN = "person";
    public final static String USERNAME_MAPPING_SUN = "uid";
    public final static String RDNKEY_SUN = "uid";
    /**
     * ActiveDirectory default values
     */
    public final static String STATIC_GROUP_OBJ_CLASS_AD = "group";
    public final static String STATIC_GROUP_MEMBER_CLASS_AD = "member";
    public final static String USER_OBJ_CLASS_AD = "user";
    public final static String USERNAME_MAPPING_AD = "sAMAccountName";
    public final static String RDNKEY_AD = "cn";
    public final static String docushare = "DocuShare";

    /**
     * Initialization for page load: get ready to interact with the configurable.
     * @param logger
     * @param config
     * @exception Exception
     */
    public void initialize(DSLogger logger, IConfigurable config)  throws Exception  {

	// save the passed parameter info for possible future use...
	mLogger = logger;
	// Both are stored before resetStdAndAdv runs, so the no-argument initialize it calls reuses
	// them and only builds its own when a null was passed in.
	configurable = config;

        if (mLogger!=null && mLogger.isDebugEnabled()) {
	    mLogger.debug("<<<LdapConfigBean...Ready to Initialize");
        }

        // Loads dirBean and ldap, then copies every standard and advanced setting and the
        // object-class data into the fields.
        resetStdAndAdv();
        // The property tables are taken only after resetStdAndAdv has loaded ldap; without that
        // call ldap would still be null here.
        setPropertyTableUsers (ldap.getGlobalPropertyMapUsers());		
        setPropertyTableGroups (ldap.getGlobalPropertyMapGroups());		
    }

    /**
     * Late initialization: recreates the logger and configurable if missing
     * and reloads the directory config.
     * @exception Exception
     */
    public void initialize()  throws Exception  {
	// Fallback logger for when the bean is used without initialize(logger, config) having run
	// first.
	if(mLogger == null)
	{   
	    mLogger = DSLogger.getInstance("com.cymelia.docushare.amber.pages.admin.accounts");
	    if (mLogger != null && mLogger.isDebugEnabled()) {
		mLogger.debug ("LdapConfigBean reinitialized logger");
	    }
	}

	if(configurable == null) {
	    configurable = ConfigLocatorFactory.getIConfigurable ("directory");
	    if (mLogger != null && mLogger.isDebugEnabled()) {
		mLogger.debug ("LdapConfigBean reinitialized IConfigurable");
	    }
	}
	if (mLogger!=null && mLogger.isDebugEnabled()) {
	    mLogger.debug ("<<<LdapConfigBean...Initializing...");
	}

	// Fetched again on every call, so any change made on the previous ldap object and not
	// persisted is dropped. The fields of this bean are not touched here.
	dirBean = (DirectoryPropertyBean)configurable.getConfig("123");
	if(dirBean==null) {
	    // The exception message is a key such as "error.null.directoryConfig" rather than text.
	    throw new Exception("error.null.directoryConfig");
	}
	ldap = dirBean.getPropertyBeanLdap();
	if(ldap==null) {
	    throw new Exception("error.null.directoryConfig");
	}

	// These four checks ensure later reads of the maps and object data find no null. For example,
	// setObjectDataUser would throw on a null user list anyway.
	if(ldap.getGlobalPropertyMapUsers()==null) {
	    throw new Exception("error.null.GlobalPropertyMapUsers");
	}
	if(ldap.getGlobalPropertyMapGroups()==null) {
	    throw new Exception("error.null.GlobalPropertyMapGroups");
	}
	if(ldap.getObjectDataUser()==null) {
	    throw new Exception("error.null.ObjectDataUser");
	}
	if(ldap.getObjectDataGroup()==null) {
	    throw new Exception("error.null.ObjectDataGroup");
	}
    }



    /**
     * Reloads the config and replaces both tables with the stored maps; the persist methods call
     * it after saving.
     */
    private void updatePropertyTables()  throws Exception  {
    	initialize();
        setPropertyTableUsers (ldap.getGlobalPropertyMapUsers());		
        setPropertyTableGroups (ldap.getGlobalPropertyMapGroups());		
    }



    /**
     * Relies on the caller having already run initialize so that ldap is loaded.
     */
    private void updateObjectData()  throws Exception  {
        setObjectDataUser (ldap.getObjectDataUser());
        setObjectDataGroup (ldap.getObjectDataGroup());
    }



    /**
     * The refresh after a combined persist; it reloads every standard and advanced field from the
     * stored config.
     */
    private void updateStdAndAdv()  throws Exception  {
        resetStdAndAdv();
    }



    /**
     * Discards any unsaved edits to the connection, filter, sync and object-class fields by
     * reloading them. The property tables are left unchanged.
     */
    public void resetStdAndAdv()  throws Exception  {
    	initialize();

        setHosts(ldap.getHosts());
        setPort(ldap.getPort());
        setIsSecureConnection(ldap.getEnableSsl());
        setSslPort(ldap.getSslPort());
        setNameSpaceRoot(ldap.getNamespaceRoot());
        setSearchScope(ldap.getSearchScope());
        setServerType(ldap.getServerType());
        setRdnKey(ldap.getRdnKey());
        setAgentType(ldap.getAgentType());
        setAgentDn(ldap.getAgentDn());
        setAgentPwd(ldap.getAgentPassword());
        setAuthMode(ldap.getAuthMode());
        setIsUserAccessFilter(ldap.getEnableUserAccessFilter());
        setUserAccessFilter(ldap.getUserAccessFilter());
        setIsUserPrivacyFilter(ldap.getEnableUserPrivacyFilter());
        setUserPrivacyFilter(ldap.getUserPrivacyFilter());
        setIsMembershipFilter(ldap.getEnableMembershipFilter());
        setUserMembershipFilter(ldap.getUserMembershipFilter());
        setIsLoginSynch(ldap.getEnableLoginSynch());
        setIsAutoCreateUser(ldap.getEnableAutoCreateUser());
        setIsAutoRemoveUser(ldap.getEnableAutoRemoveUser());
        setIsGroups(ldap.getEnableGroups());
        setIsAutoCreateGroup(ldap.getEnableAutoCreateGroup());
        setIsGroupAccessFilter(ldap.getEnableGroupSearchFilter());
        setGroupAccessFilter(ldap.getGroupSearchFilter());
        setIsAutoRemoveGroup(ldap.getEnableAutoRemoveGroup());
        setIsAutoSync(ldap.getEnableAutoSync());
        setAutoSyncDayInterval(ldap.getAutoSyncDayInterval());
        setAutoSyncHour(ldap.getAutoSyncHour());
        setAutoSyncMinute(ldap.getAutoSyncMinute());
        setIsDynamicGroups(ldap.getEnableDynamicGroups());
        setIsWriteBack(ldap.getEnableWriteback());
        updateObjectData();
    }



    /**
     * Reloads only the advanced subset and the object data; host, port, SSL, namespace, scope,
     * server type and agent fields keep their current values.
     */
    public void resetAdv()  throws Exception  {
    	initialize();
        setAuthMode(ldap.getAuthMode());
        setIsUserAccessFilter(ldap.getEnableUserAccessFilter());
        setUserAccessFilter(ldap.getUserAccessFilter());
        setIsUserPrivacyFilter(ldap.getEnableUserPrivacyFilter());
        setUserPrivacyFilter(ldap.getUserPrivacyFilter());
        setIsMembershipFilter(ldap.getEnableMembershipFilter());
        setUserMembershipFilter(ldap.getUserMembershipFilter());
        setIsLoginSynch(ldap.getEnableLoginSynch());
        setIsAutoCreateUser(ldap.getEnableAutoCreateUser());
        setIsAutoRemoveUser(ldap.getEnableAutoRemoveUser());
        setIsGroups(ldap.getEnableGroups());
        setIsAutoCreateGroup(ldap.getEnableAutoCreateGroup());
        setIsGroupAccessFilter(ldap.getEnableGroupSearchFilter());
        setGroupAccessFilter(ldap.getGroupSearchFilter());
        setIsAutoRemoveGroup(ldap.getEnableAutoRemoveGroup());
        setIsAutoSync(ldap.getEnableAutoSync());
        setAutoSyncDayInterval(ldap.getAutoSyncDayInterval());
        setAutoSyncHour(ldap.getAutoSyncHour());
        setAutoSyncMinute(ldap.getAutoSyncMinute());
        setIsDynamicGroups(ldap.getEnableDynamicGroups());
        setIsWriteBack(ldap.getEnableWriteback());
        updateObjectData();
    }



    /**
     * Reloads only the connection and agent settings; the object-class fields and advanced
     * settings keep their current values.
     */
    public void resetStd()  throws Exception  {
    	initialize();
        setHosts(ldap.getHosts());
        setPort(ldap.getPort());
        setIsSecureConnection(ldap.getEnableSsl());
        setSslPort(ldap.getSslPort());
        setNameSpaceRoot(ldap.getNamespaceRoot());
        setSearchScope(ldap.getSearchScope());
        setServerType(ldap.getServerType());
        setRdnKey(ldap.getRdnKey());
        setAgentType(ldap.getAgentType());
        setAgentDn(ldap.getAgentDn());
        setAgentPwd(ldap.getAgentPassword());
    }




    /**
     * hosts
     * The getter and setter reload the config if it has not been loaded yet.
     */
    public String getHosts()  throws Exception  {
        // initialize only loads dirBean and ldap and does not fill hosts. The result is still null
        // until a reset method or the setter has run.
        if(dirBean==null || ldap==null) {
            initialize();
        }
        return hosts;
    }
    public void setHosts(String theHosts)  throws Exception  {
        // The load happens before the assignment, so a later reset still reads from a config that
        // is already loaded.
        if(dirBean==null || ldap==null) {
            initialize();
        }
        this.hosts = theHosts;
    }


    /**
     * Server Type
     * @return int
     */
    public int getServerType() {
        return serverType;
    }
    /**
     * Holds one of the TYPE_* values; it is stored as given, with no range check.
     */
    public void setServerType(int theServerType) {
        this.serverType = theServerType;
    }


    
    /**
     * Port
     * @return int
     */
    public int getPort() {
        return port;
    }
    public void setPort(int thePort) {
        this.port = thePort;
    }

    
    /**
     * Agent Type
     * @return int
     */
    public int getAgentType() {
        return agentType;
    }
    /**
     * Holds one of the AGENT_* values; it is not checked.
     */
    public void setAgentType(int theAgentType) {
        this.agentType = theAgentType;
    }

    
    /**
     * AuthMode
     * @return int
     * @exception Exception
     */
    public int getAuthMode()  throws Exception  {
    	// Same lazy load as getHosts; authMode itself is filled only by resetStdAndAdv, resetAdv
    	// or the setter.
    	if (dirBean==null || ldap==null) {
            initialize();
        }
        return authMode;
    }
    public void setAuthMode(int theAuthMode)  throws Exception  {
    	// The value is expected to be AUTH_MODE_USER or AUTH_MODE_AGENT; it is not checked.
    	if (dirBean==null || ldap==null) {
            initialize();
        }
        this.authMode = theAuthMode;
    }

    
    /**
     * Membership Filter Validator
     * @param filter
     * @return boolean
     */
    public boolean membershipFilterValidator(String filter) {
        // Keeps no state; it passes the filter straight to DirectoryUtilsLDAP.
        return DirectoryUtilsLDAP.membershipFilterValidator(filter);
    }

    
    /**
     * Secure Connection
     * @return boolean
     */
    public boolean getIsSecureConnection() {
        return isSecureConnection;
    }
    public void setIsSecureConnection(boolean theIsSecureConnection) {
        this.isSecureConnection = theIsSecureConnection;
    }


    
    /**
     * Secure Port
     * @return int
     */
    public int getSslPort() {
        return sslPort;
    }
    public void setSslPort(int theSslPort) {
        this.sslPort = theSslPort;
    }


    
    /**
     * NameSpaceRoot
     * @return String
     */
    public String getNameSpaceRoot() {
        return nameSpaceRoot;
    }
    public void setNameSpaceRoot(String theNameSpaceRoot) {
        this.nameSpaceRoot = theNameSpaceRoot;
    }


    /**
     * Search Scope
     * @return int
     */
    public int getSearchScope() {
        return searchScope;
    }
    /**
     * Expected to be SCOPE_BASE, SCOPE_ONELEVEL or SCOPE_SUBTREE (0 to 2); any int is accepted.
     */
    public void setSearchScope (int theSearchScope) {
        this.searchScope = theSearchScope;
    }


    
    /**
     * Rdn Key
     * @return String
     */
    public String getRdnKey() {
        return rdnKey;
    }
    public void setRdnKey (String theRdnKey) {
        this.rdnKey = theRdnKey;
    }


    
    /**
     * Agent DN
     * @return String
     */
    public String getAgentDn() {
        return agentDn;
    }
    public void setAgentDn (String theAgentDn) {
        this.agentDn = theAgentDn;
    }


    
    /**
     * Agent Password
     * @return String
     */
    public String getAgentPwd() {
        return agentPwd;
    }
    /**
     * persistLdapDataStdAndAdv copies this value into ldap with setAgentPassword.
     */
    public void setAgentPwd(String theAgentPwd) {
        this.agentPwd = theAgentPwd;
    }


    
    /**
     * Access Filter
     * @return boolean
     */
    public boolean getIsUserAccessFilter() {
        return isUserAccessFilter;
    }
    public void setIsUserAccessFilter(boolean theIsUserAccessFilter) {
        this.isUserAccessFilter = theIsUserAccessFilter;
    }


    
    /**
     * User Access Filter
     * @return String
     */
    public String getUserAccessFilter() {
        return userAccessFilter;
    }
    public void setUserAccessFilter(String theUserAccessFilter) {
        this.userAccessFilter = theUserAccessFilter;
    }


    
    /**
     * Membership Filter
     * @return boolean
     */
    public boolean getIsMembershipFilter() {
        return isMembershipFilter;
    }
    public void setIsMembershipFilter(boolean theIsMembershipFilter) {
        this.isMembershipFilter = theIsMembershipFilter;
    }


    
    /**
     * Membership Filter
     * @return String
     */
    public String getUserMembershipFilter() {
        return userMembershipFilter;
    }
    public void setUserMembershipFilter (String theUserMembershipFilter) {
        this.userMembershipFilter = theUserMembershipFilter;
    }


    
    /**
     * AutoSync
     * @return boolean
     */
    public boolean getIsAutoSync() {
        return isAutoSync;
    }
    public void setIsAutoSync (boolean theIsAutoSync) {
        this.isAutoSync = theIsAutoSync;
    }

    
    /**
     * AutoSync Day Interval
     * @return int
     */
    public int getAutoSyncDayInterval() {
        return autoSyncDayInterval;
    }
    /**
     * The day interval, hour and minute are stored without range checks; only persistLdapDataAdv
     * writes them back.
     */
    public void setAutoSyncDayInterval (int theAutoSyncDayInterval) {
        this.autoSyncDayInterval = theAutoSyncDayInterval;
    }

    
    /**
     * AutoSync Hour
     * @return int
     */
    public int getAutoSyncHour() {
        return autoSyncHour;
    }
    public void setAutoSyncHour (int theAutoSyncHour) {
        this.autoSyncHour = theAutoSyncHour;
    }

    
    /**
     * AutoSync Minute
     * @return int
     */
    public int getAutoSyncMinute() {
        return autoSyncMinute;
    }
    public void setAutoSyncMinute (int theAutoSyncMinute) {
        this.autoSyncMinute = theAutoSyncMinute;
    }

    
    /**
     * Group Access Filter
     * @return boolean
     */
    public boolean getIsGroupAccessFilter() {
        return isGroupAccessFilter;
    }
    public void setIsGroupAccessFilter(boolean theIsGroupAccessFilter) {
        this.isGroupAccessFilter = theIsGroupAccessFilter;
    }


    
    /**
     * Group Access Filter
     * @return String
     */
    public String getGroupAccessFilter() {
        return groupAccessFilter;
    }
    public void setGroupAccessFilter(String theGroupAccessFilter) {
        this.groupAccessFilter = theGroupAccessFilter;
    }


    
    /**
     * User Privacy Filter
     * @return boolean
     */
    public boolean getIsUserPrivacyFilter() {
        return isUserPrivacyFilter;
    }
    public void setIsUserPrivacyFilter(boolean theIsUserPrivacyFilter) {
        this.isUserPrivacyFilter = theIsUserPrivacyFilter;
    }


    
    /**
     * User Privacy Filter
     * @return String
     */
    public String getUserPrivacyFilter() {
        return userPrivacyFilter;
    }
    public void setUserPrivacyFilter(String theUserPrivacyFilter) {
        this.userPrivacyFilter = theUserPrivacyFilter;
    }

    
    /**
     * Dynamic Groups
     * @return boolean
     */
    public boolean getIsDynamicGroups() {
        return isDynamicGroups;
    }
    public void setIsDynamicGroups(boolean theIsDynamicGroups) {
        this.isDynamicGroups = theIsDynamicGroups;
    }

    
    /**
     * getIsGroups
     * @return boolean
     */
    public boolean getIsGroups() {
        return isGroups;
    }
    public void setIsGroups(boolean theIsGroups) {
        this.isGroups = theIsGroups;
    }

    
    /**
     * Login Synchronize
     * @return boolean
     */
    public boolean getIsLoginSynch() {
        return isLoginSynch;
    }
    public void setIsLoginSynch(boolean theIsLoginSynch) {
        this.isLoginSynch = theIsLoginSynch;
    }
 
    
    /**
     * Auto Create User
     * @return boolean
     */
    public boolean getIsAutoCreateUser() {
        return isAutoCreateUser;
    }
    public void setIsAutoCreateUser(boolean theIsAutoCreateUser) {
        this.isAutoCreateUser = theIsAutoCreateUser;
    }
    
    /**
     * Auto Remove User
     * @return boolean
     */
    public boolean getIsAutoRemoveUser() {
        return isAutoRemoveUser;
    }
    public void setIsAutoRemoveUser(boolean theIsAutoRemoveUser) {
        this.isAutoRemoveUser = theIsAutoRemoveUser;
    }


    /**
     * Auto Membership Group
     * @return boolean
     */
    public boolean getIsAutoMembershipGroup() {
        return isAutoMembershipGroup;
    }
    public void setIsAutoMembershipGroup(boolean theIsAutoMembershipGroup) {
        this.isAutoMembershipGroup = theIsAutoMembershipGroup;
    }


    /**
     * Auto Create Group
     * @return boolean
     */
    public boolean getIsAutoCreateGroup() {
        return isAutoCreateGroup;
    }
    public void setIsAutoCreateGroup(boolean theIsAutoCreateGroup) {
        this.isAutoCreateGroup = theIsAutoCreateGroup;
    }

    /**
     * Auto Remove
     * @return boolean
     */
    public boolean getIsAutoRemoveGroup() {
        return isAutoRemoveGroup;
    }
    public void setIsAutoRemoveGroup(boolean theIsAutoRemoveGroup) {
        this.isAutoRemoveGroup = theIsAutoRemoveGroup;
    }


    /**
     * Write Back
     * @return boolean
     */
    public boolean getIsWriteBack() {
        return isWriteBack;
    }
    public void setIsWriteBack(boolean theIsWriteBack) {
        this.isWriteBack = theIsWriteBack;
    }
	

    /**
     * For the test-connection function
     * @return int
     */
    public int getTestMode() {
        return testMode;
    }
    /**
     * Expected to be one of TEST_ANONYMOUS, TEST_AGENT or TEST_USER. It starts at 0, which is
     * TEST_ANONYMOUS.
     */
    public void setTestMode(int theTestMode) {
        this.testMode = theTestMode;
    }
    
    /**
     * Directory User Name
     * @return String
     */
    public String getName() {
        return name;
    }
    public void setName(String theName) {
        this.name = theName;
    }

    /**
     * Directory User Password
     * @return String
     */
    public String getPassword() {
        return password;
    }
    public void setPassword(String thePassword) {
        this.password = thePassword;
    }

    /**
     * UserClass
     * @return String
     */
    public String getUserClass() {
        return userClass;
    }
    public void setUserClass(String theUserClass) {
        this.userClass = theUserClass;
    }


    /**
     * Static Group Class
     * @return String
     */
    public String getStaticGroupClass() {
        return staticGroupClass;
    }
    public void setStaticGroupClass(String theStaticGroupClass) {
        this.staticGroupClass = theStaticGroupClass;
    }


    /**
     * Static Group Member Class
     * @return String
     */
    public String getStaticGroupMember() {
        return staticGroupMember;
    }
    public void setStaticGroupMember(String theStaticGroupMember) {
        this.staticGroupMember = theStaticGroupMember;
    }


    /**
     * Dynamic Group Class
     * @return String
     */
    public String getDynamicGroupClass() {
        return dynamicGroupClass;
    }
    public void setDynamicGroupClass(String theDynamicGroupClass) {
        this.dynamicGroupClass = theDynamicGroupClass;
    }


    /**
     * Dynamic Group Member Class
     * @return String
     */
    public String getDynamicGroupMember() {
        return dynamicGroupMember;
    }
    public void setDynamicGroupMember(String theDynamicGroupMember) {
        this.dynamicGroupMember = theDynamicGroupMember;
    }


    /**
     * Mapped user properties
     * @return String
     */ 
    public String getUserExternalProperty(DSSession dSSession, Locale clientLocale) 
	throws Exception {

	StringBuffer buf = new StringBuffer();
	// May trigger initialize, but the table comes only from what initialize(logger, config) or
	// updatePropertyTables stored.
	Hashtable propTable = getPropertyTableUsers();
	String key = null;
	String label = null;
	// A Hashtable gives no defined key order, so the MappedProp elements appear in hash order
	// rather than a fixed order.
	Iterator i = propTable.keySet().iterator();
	DSClass dsClass = null;
	boolean isUsernameMapped = false;

	// If the User class can't be obtained, every label falls back to the raw property key instead
	// of failing the page.
	try {
	    dsClass = dSSession.getDSClass("User");
	}
	catch (Exception e) {
	    dsClass = null;
	}

	while (i.hasNext()) {
	    key = (String) i.next();
	    buf.append("<MappedProp value=\"");
	    buf.append(key);
	    // Records whether the map already contains username, so it is not added a second time
	    // below.
	    if (key!= null && key.equals("username")) {
		isUsernameMapped = true;
	    }
	    buf.append("\" label=\"");

	    label = key;
	    if (dsClass != null) {
		try {
		    // Labels are looked up as "User." plus the key; if that lookup throws, the key itself
		    // is used.
		    label = dsClass.getPropLabel("User." + key, clientLocale);
		}
		catch (Exception e) {
		    label = key;
		}
	    }

	    // The label goes through MessageDB.parseEntity, while the key is appended unchanged.
	    buf.append(MessageDB.parseEntity(label));
	    buf.append("\"></MappedProp>");
	}

	// Makes sure username is always offered. A map of {email} gives email and then username; a map
	// of {email, username} gives both once, in hash order.
	if (!isUsernameMapped) {
	    buf.append("<MappedProp value=\"");
	    buf.append("username");
	    buf.append("\" label=\"");

	    // This label comes from the "Username" message, not from the User class label lookup used
	    // in the loop.
	    String message = MessageDB.get("Username", clientLocale);
	    buf.append(MessageDB.parseEntity(message));

	    buf.append("\"></MappedProp>");
	}
	
	return buf.toString();
    }


    /**
     * User external name properties.
     * @return String
     */ 
    public String getUserExternalNameProperty(DSSession dSSession, Locale clientLocale) 
	throws Exception {

	StringBuffer buf = new StringBuffer();
	// Reads only the user property keys; the mapped LDAP attribute values are not used here.
	Hashtable propTable = getPropertyTableUsers();
	String key = null;
	String label = null;
	Iterator i = propTable.keySet().iterator();
	DSClass dsClass = null;

	try {
	    dsClass = dSSession.getDSClass("User");
	}
	catch (Exception e) {
	    dsClass = null;
	}

	while (i.hasNext()) {

	    key = (String) i.next();
	    // Only first_name and last_name pass. Hashtable keys are never null, so equals is safe to
	    // call on them.
	    if (!((key.equals("last_name")) || (key.equals("first_name")))) {
		continue;
	    }

	    buf.append("<NameProp value=\"");
	    buf.append(key);
	    buf.append("\" label=\"");

	    label = key;
	    if (dsClass != null) {
		try {
		    label = dsClass.getPropLabel("User." + key, clientLocale);
		}
		catch (Exception e) {
		    label = key;
		}
	    }

	    buf.append(MessageDB.parseEntity(label));
	    buf.append("\"></NameProp>");
	}

	// Username is always appended last, whether or not it is mapped. For example, {first_name,
	// last_name, email} gives the two name entries in hash order, then username.
	buf.append("<NameProp value=\"");
	buf.append("username");
	buf.append("\" label=\"");

	key = "username";
	label = key;
	if (dsClass != null) {
	    try {
		// Uses the same "User." lookup as the loop, with the key as the fallback when it fails.
		label = dsClass.getPropLabel("User." + key, clientLocale);
	    }
	    catch (Exception e) {
		label = key;
	    }
	}

	buf.append(MessageDB.parseEntity(label));
	buf.append("\"></NameProp>");

	return buf.toString();
    }



    /**
     * Group external name property.
     * @return String
     */ 
    public String getGroupExternalNameProperty(DSSession dSSession, Locale clientLocale) 
	throws Exception {

	StringBuffer buf = new StringBuffer();
	Hashtable propTable = getPropertyTableGroups();
	String key = null;
	String label = null;
	// Uses the group table, so its keys are group property names.
	Iterator i = propTable.keySet().iterator();
	DSClass dsClass = null;

	try {
	    dsClass = dSSession.getDSClass("Group");
	}
	catch (Exception e) {
	    dsClass = null;
	}

	while (i.hasNext()) {
	    key = (String) i.next();
	    // Only title is listed; every other group property is skipped.
	    if (!(key.equals("title"))) {
		continue;
	    }

	    buf.append("<NameProp value=\"");
	    buf.append(key);
	    buf.append("\" label=\"");

	    label = key;
	    if (dsClass != null) {
		try {
		    // Group labels are looked up under "Object." rather than "Group.".
		    label = dsClass.getPropLabel("Object." + key, clientLocale);
		}
		catch (Exception e) {
		    label = key;
		}
	    }

	    buf.append(MessageDB.parseEntity(label));
	    buf.append("\"></NameProp>");
	    // Stops after the single title entry, since a Hashtable key appears only once.
	    break;
	}

	// When title is not mapped, a "none" entry with the noPropertiesBound message is emitted, so
	// the caller always receives at least one element.
	if (buf.length() == 0) {
	    // generate a value to fill out array...
	    buf.append("<NameProp value=\"");
	    buf.append("none");
	    buf.append("\" label=\"");
	    String message = MessageDB.get("noPropertiesBound", clientLocale);
	    buf.append(MessageDB.parseEntity(message));
	    buf.append("\"></NameProp>");
	}

	return buf.toString();
    }


    /**
     * User external properties, excluding 'username', 'last_name', and 'first_name'
     * @return String
     */ 
    public String getUserExternalPropsExcludeName(DSSession dSSession, Locale clientLocale) 
	throws Exception {

	StringBuffer buf = new StringBuffer();
	DSClass dsClass = null;

	try {
	    dsClass = dSSession.getDSClass("User");
	}
	catch (Exception e) {
	    dsClass = null;
	}

	// May trigger initialize, but the table is whatever was last stored by initialize(logger,
	// config) or updatePropertyTables.
	Hashtable propTable = getPropertyTableUsers();
	Iterator i = propTable.keySet().iterator();
	String key = null;
	String label = null;
	String row[] = null;

	while (i.hasNext()) {
	    key = (String) i.next();
	    // The three name properties are skipped because getUserExternalNameProperty lists them.
	    if (!((key.equals("username")) 
		  || (key.equals("last_name")) 
		  || (key.equals("first_name")))) 
		{
		    // row holds the LDAP attribute, read-only flag and type, in the order of the
		    // INDEX_PROPERTY_MAP constants.
		    row = (String[]) propTable.get(key);
		    buf.append("<Prop value=\"");
		    buf.append(key);
		    buf.append("\" label=\"");

		    // Starting value is the mapped LDAP attribute name. It is used when the User class is
		    // missing or both label lookups fail.
		    label = row[0];
		    if (dsClass != null) {
			try {
			    // Tries "User." plus the key first, then "Object." plus the key, then falls back
			    // to the LDAP attribute.
			    label = dsClass.getPropLabel("User." + key, clientLocale);
			}
			catch (Exception e) {
			    try {
				label = dsClass.getPropLabel("Object." + key, clientLocale);
			    }
			    catch (Exception e1) {
				label = row[0];
			    }
			}
		    }

		    buf.append(MessageDB.parseEntity(label));
		    buf.append("\"></Prop>");
		}
	}
	
	// An empty result gets a single "none" entry with the noPropertiesBound message in its place.
	if (buf.length() == 0) {
	    // generate a value to fill out array...
	    buf.append("<Prop value=\"");
	    buf.append("none");
	    buf.append("\" label=\"");
	    String message = MessageDB.get("noPropertiesBound", clientLocale);
	    buf.append(MessageDB.parseEntity(message));
	    buf.append("\"></Prop>");
	}
	else {
	    // A non-empty list also ends with a "none" entry whose label is a non-breaking space. For
	    // example, {username, email, phone} gives email and phone in hash order, then the blank
	    // none.
	    buf.append("<Prop value=\"");
	    buf.append("none");
	    buf.append("\" label=\"&#160;\"></Prop>");
	}

	return buf.toString();
    }


    /**
     * Group external properties, excluding 'title'.
     * @return String
     */ 
    public String getGroupExternalPropsExcludeName(DSSession dSSession, Locale clientLocale) 
	throws Exception {

	StringBuffer buf = new StringBuffer();
	DSClass dsClass = null;

	try {
	    // If the Group class can't be obtained, labels fall back to the mapped LDAP attribute
	    // name.
	    dsClass = dSSession.getDSClass("Group");
	}
	catch (Exception e) {
	    dsClass = null;
	}

	Hashtable propTable = getPropertyTableGroups();
	Iterator i = propTable.keySet().iterator();
	String key = null;
	String label = null;
	String row[] = null;

	while (i.hasNext()) {
	    key = (String) i.next();
	    // Only title is excluded; it is the one listed by getGroupExternalNameProperty.
	    if (!((key.equals("title")))) 
		{
		    row = (String[]) propTable.get(key);
		    buf.append("<Prop value=\"");
		    buf.append(key);
		    buf.append("\" label=\"");

		    label = row[0];
		    if (dsClass != null) {
			try {
			    // Tries "Group." plus the key, then "Object." plus the key, then row[0], the
			    // mapped LDAP attribute.
			    label = dsClass.getPropLabel("Group." + key, clientLocale);
			}
			catch (Exception e) {
			    try {
				label = dsClass.getPropLabel("Object." + key, clientLocale);
			    }
			    catch (Exception e1) {
				label = row[0];
			    }
			}
		    }

		    buf.append(MessageDB.parseEntity(label));
		    buf.append("\"></Prop>");
		}
	}
	
	// As with the user list, an empty result gets the noPropertiesBound entry, and a non-empty one
	// ends with a blank "none" entry.
	if (buf.length() == 0) {
	    // generate a value to fill out array...
	    buf.append("<Prop value=\"");
	    buf.append("none");
	    buf.append("\" label=\"");
	    String message = MessageDB.get("noPropertiesBound", clientLocale);
	    buf.append(MessageDB.parseEntity(message));
	    buf.append("\"></Prop>");
	}
	else {
	    buf.append("<Prop value=\"");
	    buf.append("none");
	    buf.append("\" label=\"&#160;\"></Prop>");
	}

	return buf.toString();
    }


    /**
     * PropertyTableUsers
     * @param table
     * @return void
     */ 
    public void setPropertyTableUsers(Hashtable table) {
	// Keeps the given reference; the table is not copied here.
	propTableUsers = table;
    }
    public Hashtable getPropertyTableUsers()  throws Exception  {
	// The lazy load only sets up dirBean and ldap, so this can still return null if no table has
	// been stored yet.
	if (dirBean==null || ldap==null) {
	    initialize();
	}
	return propTableUsers;
    }


    /**
     * PropertyTableGroups
     * @param table
     * @return void
     */ 
    public void setPropertyTableGroups(Hashtable table) {
	propTableGroups = table;
    }
    public Hashtable getPropertyTableGroups()  throws Exception  {
	if (dirBean==null || ldap==null) {
	    initialize();
	}
	return propTableGroups;
    }


    /**
     * User object data is valid?
     * @param List -- of object data for users.  This data structure
     * is a list of String arrays, with each array containing a
     * single user element:
     * <ul>
     * <li>String objectClass [constants above, e.g., USER_OBJ_CLASS_SUN]</li>
     * </ul>
     * @return void
     */
    public void setObjectDataUser (ArrayList user) throws Exception {
        // Only the first row is read. A null list throws, an empty list or a zero-length first row
        // leaves userClass unchanged, and an element that is not a String[] fails the cast.
        String[] data;

        // Bounds, integrity checks...
        if (user == null) {
            throw new Exception("error.null.ObjectDataUser");
        }

        if (user.size()>0) {

	    data = (String[])user.get(0);

            if (data.length >= 1) {
                setUserClass (data[INDEX_OBJECT_DATA_OBJECTCLASS]);
                if (mLogger!=null && mLogger.isDebugEnabled()) {
                    mLogger.debug("Set User Object Class = "
					  + data[INDEX_OBJECT_DATA_OBJECTCLASS]);
                }
            }
        }
    }
    public ArrayList getObjectDataUser()  throws Exception  {
        if (dirBean==null || ldap==null) {
            initialize();
        }
        // Builds a new one-row list on each call, so changes made to the returned list do not
        // affect userClass.
        String[] data = new String[LIST_SIZE_USER];
        data[INDEX_OBJECT_DATA_OBJECTCLASS] = getUserClass();
        ArrayList user = new ArrayList();
        user.add(data);
        if (mLogger!=null && mLogger.isDebugEnabled()) {
            mLogger.debug("Get User Object Class = "+ data[INDEX_OBJECT_DATA_OBJECTCLASS]);
        }
        return user;
    }



    /**
     * Group object data is valid?
     * @param List -- of object data for groups.  This data structure
     * is a list of String arrays, with each array containing the group
     * elements:
     * <ul>
     * <li>String objectClass [constants above, e.g., USER_OBJ_CLASS_SUN]</li>
     * <li>String groupType [GROUP_TYPE_STATIC or GROUP_TYPE_DYNAMIC]</li>
     * <li>String memberClass</li>
     * </ul>
     * @return void
     */

    public void setObjectDataGroup (ArrayList group) throws Exception {

        // Every row is examined. If two rows have the same type, the later one overwrites the
        // earlier. For example, [{"group", "static", "member"}] sets only the static pair and
        // leaves the dynamic pair unchanged.
        String[] data;

        // Bounds, integrity checks...
        if (group == null) {
            throw new Exception("error.null.ObjectDataGroup");
        }
        if (mLogger!=null && mLogger.isDebugEnabled()) {
            mLogger.debug("Number of LDAP group object classes = " + group.size());
        }

        for (int i=0; i < group.size(); i++) {
            data = (String[])group.get(i);

            // Rows with fewer than three entries are skipped, so the member attribute index is
            // always in bounds.
            if (data.length >= LIST_SIZE_GROUP) {

                if (mLogger!=null && mLogger.isDebugEnabled()) {
                    mLogger.debug("Item # " + i +":  Group class type = "
				  + data[INDEX_OBJECT_DATA_GROUPTYPE]);
                }
                if (data[INDEX_OBJECT_DATA_GROUPTYPE].equals(GROUP_TYPE_STATIC)) {
                    setStaticGroupClass(data[INDEX_OBJECT_DATA_OBJECTCLASS]);
                    setStaticGroupMember(data[INDEX_OBJECT_DATA_MEMBER_ATTR]);
                    if (mLogger!=null && mLogger.isDebugEnabled()) {
                        mLogger.debug("Set Static Group Object Class = "
				      +data[INDEX_OBJECT_DATA_OBJECTCLASS]);
                        mLogger.debug("Set Static Group Object Member Class = "
				      +data[INDEX_OBJECT_DATA_MEMBER_ATTR]);
                    }
                }
                else if (data[INDEX_OBJECT_DATA_GROUPTYPE].equals(GROUP_TYPE_DYNAMIC)) {
                    setDynamicGroupClass(data[INDEX_OBJECT_DATA_OBJECTCLASS]);
                    setDynamicGroupMember(data[INDEX_OBJECT_DATA_MEMBER_ATTR]);
                    if (mLogger!=null && mLogger.isDebugEnabled()) {
                        mLogger.debug("Set Dynamic Group Object Class = "
				      + data[INDEX_OBJECT_DATA_OBJECTCLASS]);
                        mLogger.debug("Set Dynamic Group Object Member Class = "
				      + data[INDEX_OBJECT_DATA_MEMBER_ATTR]);
                    }
                }
            }
        }
    }

    public ArrayList getObjectDataGroup()  throws Exception  {
        if (dirBean==null || ldap==null) {
            initialize();
        }
        // static always in element 0, dynamic always in element 1...
        ArrayList group = new ArrayList();

        // Always returns two rows, static first and dynamic second, each three entries long, so
        // setObjectDataGroup can read them back without loss.
        String[] data = new String[LIST_SIZE_GROUP];
        data[INDEX_OBJECT_DATA_OBJECTCLASS] = getStaticGroupClass();
        data[INDEX_OBJECT_DATA_GROUPTYPE] = GROUP_TYPE_STATIC;
        data[INDEX_OBJECT_DATA_MEMBER_ATTR] = getStaticGroupMember();

        if (mLogger!=null && mLogger.isDebugEnabled()) {
            mLogger.debug("Get Static Group Object Class = "+data[INDEX_OBJECT_DATA_OBJECTCLASS]);
            mLogger.debug("Get Static Group Object Member Class = "+data[INDEX_OBJECT_DATA_MEMBER_ATTR]);
        }
        group.add(data);

        // A new array is used so the static row already added is not overwritten.
        data = new String[LIST_SIZE_GROUP];
        data[INDEX_OBJECT_DATA_OBJECTCLASS] = getDynamicGroupClass();
        data[INDEX_OBJECT_DATA_GROUPTYPE] = GROUP_TYPE_DYNAMIC;
        data[INDEX_OBJECT_DATA_MEMBER_ATTR] = getDynamicGroupMember();
        if (mLogger!=null && mLogger.isDebugEnabled()) {
            mLogger.debug("Get Dynamic Group Object Class = "+data[INDEX_OBJECT_DATA_OBJECTCLASS]);
            mLogger.debug("Get Dynamic Group Object Member Class = "+data[INDEX_OBJECT_DATA_MEMBER_ATTR]);
        }
        group.add(data);

        return group;
    }



    /**
     * Persists the users property table
     * @throws Exception
     */  
    public void persistPropTableUsers()  throws Exception  {
        // Expects the bean to be initialized already, since ldap is read directly. The table is
        // written into ldap before persist saves dirBean.
        ldap.setGlobalPropertyMapUsers (getPropertyTableUsers());
        // Logging only. Each row is indexed 0 to 2, so every row must have at least
        // PROPERTY_MAP_COLUMNS entries.
        if(mLogger!=null && mLogger.isInfoEnabled()) {
            Hashtable table = getPropertyTableUsers();
            String key;
            String[] props;
            for(Iterator i = table.keySet().iterator();i.hasNext();)
            {
                key = (String)i.next();
                props = (String[])table.get(key);
                mLogger.info("User prop="+key
                    +", attr="+props[PROPERTY_MAP_COLUMNS-3]
                    +", ro="+props[PROPERTY_MAP_COLUMNS-2]
                    +", type="+props[PROPERTY_MAP_COLUMNS-1]+".");
            }
        }
        // Saves first, then reloads the tables so they reflect the stored config.
        persist();
        updatePropertyTables();
    }



    /**
     * Persists the groups property table
     * @throws Exception
     */  
    public void persistPropTableGroups()  throws Exception  {
        // Same order as persistPropTableUsers: set the map, log it, save, then reload the tables.
        ldap.setGlobalPropertyMapGroups (getPropertyTableGroups());
     	if(mLogger!=null && mLogger.isInfoEnabled()) {
            Hashtable table = getPropertyTableGroups();
    	    String key;
            String[] props;
            for(Iterator i = table.keySet().iterator();i.hasNext();)
            {
                key = (String)i.next();
                props = (String[])table.get(key);
                mLogger.info("Group prop="+key
                    +", attr="+props[PROPERTY_MAP_COLUMNS-3]
                    +", ro="+props[PROPERTY_MAP_COLUMNS-2]
                    +", type="+props[PROPERTY_MAP_COLUMNS-1]+".");
            }
        }
        persist();
        updatePropertyTables();

    }



    /**
     * Persists the Standard and Advanced LDAP presets
     * @param serverTypeChanged -- true if the server type
     * has changed since the page loaded, false otherwise.
     * @throws Exception
     */  
    public void persistLdapDataStdAndAdv(boolean serverTypeChanged) throws Exception {
        // Copies the connection, filter and group settings from the fields into ldap. Like the
        // other persist methods, it needs ldap to be loaded already.
        ldap.setHosts(getHosts());
        ldap.setPort(getPort());
        ldap.setEnableSsl(getIsSecureConnection());
        ldap.setSslPort(getSslPort());
        ldap.setNamespaceRoot(getNameSpaceRoot());
        ldap.setSearchScope(getSearchScope());
        ldap.setServerType(getServerType());
        ldap.setRdnKey(getRdnKey());
        ldap.setAgentType(getAgentType());
        ldap.setAgentDn(getAgentDn());
        ldap.setAgentPassword(getAgentPwd());
        ldap.setAuthMode(getAuthMode());
        ldap.setEnableUserAccessFilter(getIsUserAccessFilter());
        ldap.setUserAccessFilter(getUserAccessFilter());
        ldap.setEnableUserPrivacyFilter(getIsUserPrivacyFilter());
        ldap.setUserPrivacyFilter(getUserPrivacyFilter());
        ldap.setEnableMembershipFilter(getIsMembershipFilter());
        ldap.setUserMembershipFilter(getUserMembershipFilter());
        ldap.setEnableLoginSynch(getIsLoginSynch());
        ldap.setEnableAutoCreateUser(getIsAutoCreateUser());
        ldap.setEnableAutoRemoveUser(getIsAutoRemoveUser());
        ldap.setEnableGroups(getIsGroups());
        ldap.setEnableAutoCreateGroup(getIsAutoCreateGroup());
        ldap.setEnableGroupSearchFilter(getIsGroupAccessFilter());
        ldap.setGroupSearchFilter(getGroupAccessFilter());
        ldap.setEnableAutoRemoveGroup(getIsAutoRemoveGroup());
        ldap.setEnableDynamicGroups(getIsDynamicGroups());
        ldap.setEnableWriteback(getIsWriteBack());

        // hide dirty data...
        ldap.setObjectDataUser (getObjectDataUser());
        // The object data is rebuilt from the class fields, as two fixed group rows and one user
        // row, before saving.
        ldap.setObjectDataGroup (getObjectDataGroup());
	// if the type changed, also force set of name properties
	if (serverTypeChanged) {
	    // When the server type changed, the property tables are saved in the same persist and then
	    // reloaded.
	    ldap.setGlobalPropertyMapUsers (getPropertyTableUsers());
	    ldap.setGlobalPropertyMapGroups (getPropertyTableGroups());
	    persist();
	    updatePropertyTables();
       	}
	else {
    	    // Saves without touching the stored property maps.
    	    persist();
       	}
	// Note: this call to updateStdAndAdv MUST occur after the potential persistPropTables
	// call above (if server type changed); else, we get a wipe of
	// property data from the re-init of the config data in updateStdAndAdv.
	// as a general rule, one should refresh the bean config data after a persist call.
	updateStdAndAdv();
    }



    /**
     * Persists the Advanced LDAP presets
     * @throws Exception
     */  
    public void persistLdapDataAdv()  throws Exception  {
        // Writes only the advanced settings; the connection values already in ldap stay as they
        // were loaded.
        ldap.setAuthMode(getAuthMode());
        ldap.setEnableUserAccessFilter(getIsUserAccessFilter());
        ldap.setUserAccessFilter(getUserAccessFilter());
        ldap.setEnableUserPrivacyFilter(getIsUserPrivacyFilter());
        ldap.setUserPrivacyFilter(getUserPrivacyFilter());
        ldap.setEnableMembershipFilter(getIsMembershipFilter());
        ldap.setUserMembershipFilter(getUserMembershipFilter());
        ldap.setEnableLoginSynch(getIsLoginSynch());
        ldap.setEnableAutoCreateUser(getIsAutoCreateUser());
        ldap.setEnableAutoRemoveUser(getIsAutoRemoveUser());
        ldap.setEnableGroups(getIsGroups());
        ldap.setEnableAutoCreateGroup(getIsAutoCreateGroup());
        ldap.setEnableGroupSearchFilter(getIsGroupAccessFilter());
        ldap.setGroupSearchFilter(getGroupAccessFilter());
        ldap.setEnableAutoRemoveGroup(getIsAutoRemoveGroup());
        ldap.setEnableAutoSync(getIsAutoSync());
        ldap.setAutoSyncDayInterval(getAutoSyncDayInterval());
        ldap.setAutoSyncHour(getAutoSyncHour());
        ldap.setAutoSyncMinute(getAutoSyncMinute());
        ldap.setEnableDynamicGroups(getIsDynamicGroups());
        ldap.setEnableWriteback(getIsWriteBack());

        // hide dirty data
        ldap.setObjectDataUser (getObjectDataUser());
        ldap.setObjectDataGroup (getObjectDataGroup());
        // After saving, the advanced fields and object data are reloaded from the stored config.
        persist();
        // as a general rule, one should refresh the bean config data after a persist call.
    	resetAdv();
    }



    /**
     * Persists the LDAP config data in a common method.
     * @throws Exception
     */  
    private void persist()  throws Exception  {

    	// The fields have already been copied into ldap by the caller; this only attaches ldap to
    	// dirBean and saves it.
    	dirBean.setPropertyBeanLdap(ldap);
	if(mLogger!=null && mLogger.isInfoEnabled()) {
            mLogger.info("Request to persist LDAP directory service config data...");
	}
    	// Uses the same fixed key that initialize reads from. If setConfig throws, the caller's
    	// reload step after persist does not run and the fields keep the edited values.
    	configurable.setConfig(dirBean, "123");
	if(mLogger!=null && mLogger.isInfoEnabled()) {
            // won't actually get here if config reported any problems (incomplete or
            // invalid or whatever)
            mLogger.info("...Calling set IConfigurable");
	}
    }

} // end of class
