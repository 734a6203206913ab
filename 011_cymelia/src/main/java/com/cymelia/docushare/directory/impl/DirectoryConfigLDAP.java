/*
 * Keeps one shared LDAP configuration in the static _cConfig: getConfig(file) loads it through
 * DirectoryConfigLDAPInfo.load and fromInfo, initConfig builds it from Active Directory defaults
 * and writes it, and getConfig() returns whichever was installed last. fromInfo turns the loaded
 * text into typed fields, and write turns the fields back into text and Properties rows for
 * DirectoryConfigLDAPInfo. Callers change settings through the setters and then call save, which
 * writes the file and then calls each registered ConfigChangeListener in turn.
 * setGlobalPropertyMapUsers also adds mapped properties the User class lacks to the database
 * schema.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.BackendSessionImpl;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.authentication.impl.ConfigChangeEvent;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The configuration of the LDAP directory (DirectoryConfigLDAP.xml): the server and how to reach
 * it, the agent the service binds as, the search filters, the synchronization settings, the
 * mapping of DocuShare properties to LDAP attributes and the object classes of users and groups.
 *
 * There is one configuration, shared by every caller; DirectoryConfigLDAPInfo reads and writes
 * the file. A property map row is a String[3]: the LDAP attribute, whether it is read-only, and
 * the property type. A user object data row is a String[1] (the object class); a group row is a
 * String[3]: the object class, "static" or "dynamic", and the member attribute.
 */
public class DirectoryConfigLDAP {

    /**
     * Logger for the warning and info messages of updateConfig, schemaUpdateChecking and
     * setGlobalPropertyMapUsers.
     */
    private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");

    /** The config type of the change events sent when the configuration is saved. */
    public static final String CONFIG_TYPE_LDAP = "ldap";

    /** Server types: Active Directory, or another LDAP server. */
    public static final int SERVER_TYPE_ACTIVE_DIRECTORY = 0;
    /**
     * serverType is compared only with SERVER_TYPE_LDAP in this class, in schemaUpdateChecking, so
     * any other value gets the Active Directory defaults there.
     */
    public static final int SERVER_TYPE_LDAP = 1;

    /**
     * Set only by the two static factories and read by getConfig(), all three synchronized on the
     * class. Loading or initializing again replaces the instance, and callers still holding the
     * earlier one keep using its values.
     */
    private static DirectoryConfigLDAP _cConfig = null;
    /**
     * Static, so every instance shares one listener list even though adding goes through an
     * instance method.
     */
    private static Vector<ConfigChangeListener> _vConfigChangeListeners = new Vector<ConfigChangeListener>();

    /**
     * The path given to the factories; save and updateConfig write back to it.
     */
    private String _sXMLConfigFile;

    /**
     * A string setting absent from the file becomes "" in fromInfo rather than its initializer, so
     * rdnKey's initial "cn=" is kept by initConfig but a loaded file without an RDN key gives "".
     */
    private String agentDn = "";
    private String agentPassword = "";
    private String authLevel = "simple";
    private String groupSearchFilter = "";
    private String hosts = "";
    private String namespaceRoot = "";
    private String rdnKey = "cn=";
    private String userAccessFilter = "";
    private String userPrivacyFilter = "";
    private String userMembershipFilter = "";
    /**
     * Integer settings keep their current value when the file's text is absent, blank or not a
     * number (see toInt), so these initializers, such as port 389 and sslPort 636, act as the
     * defaults of a fresh load.
     */
    private int agentType = 0;
    private int authMode = 0;
    private int dnFormat = 0;
    private int port = 389;
    private int searchScope = 2;
    private int serverType = SERVER_TYPE_ACTIVE_DIRECTORY;
    private int sslPort = 636;
    private int version = 3;
    private int autoSyncDayInterval = 1;
    private int autoSyncHour = 0;
    private int autoSyncMinute = 0;
    /**
     * A flag is true only when its text reads "true" in any case; absent or other text makes it
     * false, whatever it held before.
     */
    private boolean enableAutoCreateGroup = false;
    private boolean enableAutoCreateUser = false;
    private boolean enableAutoRemoveGroup = false;
    private boolean enableAutoRemoveUser = false;
    private boolean enableAutoSync = false;
    private boolean enableDynamicGroups = false;
    private boolean enableGroupSearchFilter = false;
    private boolean enableGroups = false;
    private boolean enableLoginSynch = false;
    private boolean enableSsl = false;
    private boolean enableUserAccessFilter = false;
    private boolean enableUserPrivacyFilter = false;
    private boolean enableMembershipFilter = false;
    private boolean enableWriteback = false;
    /**
     * Keyed by DocuShare property name, each value the String[3] row described above; as a
     * Hashtable it cannot store a null key or row.
     */
    private Hashtable<String, String[]> globalPropertyMapUsers = new Hashtable<String, String[]>();
    private Hashtable<String, String[]> globalPropertyMapGroups = new Hashtable<String, String[]>();
    /**
     * Ordered lists; write keeps the order by storing the rows under index keys 0, 1, 2 and so on
     * in dataToInfo.
     */
    private ArrayList<String[]> objectDataUser = new ArrayList<String[]>();
    private ArrayList<String[]> objectDataGroup = new ArrayList<String[]>();

    /**
     * Private, so instances come only from getConfig(String) and initConfig.
     */
    private DirectoryConfigLDAP(String sXMLConfigFile) {
        _sXMLConfigFile = sXMLConfigFile;
    }

    /** Loads the configuration from the file and makes it the configuration. */
    public static synchronized DirectoryConfigLDAP getConfig(String sXMLConfigFile) throws DirectoryException {
        // A missing file is refused before anything is parsed, and _cConfig is left as it was.
        if (!new File(sXMLConfigFile).exists()) {
            throw new DirectoryException(1884, "config file not found: " + sXMLConfigFile);
        }
        DirectoryConfigLDAP config = new DirectoryConfigLDAP(sXMLConfigFile);
        // _cConfig is set only after fromInfo completes, so an exception from load leaves the
        // previous configuration in place.
        config.fromInfo(DirectoryConfigLDAPInfo.load(sXMLConfigFile));
        _cConfig = config;
        return _cConfig;
    }

    /** The configuration loaded last. */
    public static synchronized DirectoryConfigLDAP getConfig() throws DirectoryException {
        if (_cConfig == null) {
            // Neither factory has installed a configuration yet, so there is nothing to return.
            throw new DirectoryException(1881, "internal config object null");
        }
        return _cConfig;
    }

    /** Makes a configuration of defaults (for Active Directory) and writes it to the file. */
    public static synchronized DirectoryConfigLDAP initConfig(String sXMLConfigFile) throws DirectoryException {
        DirectoryConfigLDAP config = new DirectoryConfigLDAP(sXMLConfigFile);
        // Defaults are set and written before the instance is installed; if the write throws,
        // _cConfig stays as before.
        config.setDefaultMappings();
        config.write(sXMLConfigFile);
        _cConfig = config;
        return _cConfig;
    }

    /**
     * Builds a property map row: attribute, read-only flag and type, all as text.
     */
    private static String[] row(String attribute, String readonly, String type) {
        return new String[] { attribute, readonly, type };
    }

    private void setDefaultMappings() {
        // Active Directory attribute names with every mapping read-only; the third cell is the
        // property type code kept as text.
        globalPropertyMapUsers.put("username", row("sAMAccountName", "true", "10"));
        globalPropertyMapUsers.put("first_name", row("givenName", "true", "10"));
        globalPropertyMapUsers.put("last_name", row("sn", "true", "10"));
        globalPropertyMapUsers.put("email", row("mail", "true", "14"));
        globalPropertyMapUsers.put("phone", row("telephoneNumber", "true", "10"));
        globalPropertyMapGroups.put("title", row("cn", "true", "10"));
        globalPropertyMapGroups.put("description", row("description", "true", "11"));
        objectDataUser.add(new String[] { "user" });
        objectDataGroup.add(new String[] { "group", "static", "member" });
    }

    /**
     * Example: toInt(" 636 ", 389) gives 636, while toInt(null, 389), toInt("  ", 389) and
     * toInt("x1", 389) all give 389; a number past int range also fails to parse and gives the
     * default.
     */
    private static int toInt(String text, int byDefault) {
        try {
            return (text == null || text.trim().length() == 0) ? byDefault : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return byDefault;
        }
    }

    /**
     * Boolean.valueOf ignores case, so " TRUE " gives true after trimming, while "yes" or "1" give
     * false.
     */
    private static boolean toBoolean(String text) {
        return text != null && Boolean.valueOf(text.trim()).booleanValue();
    }

    private static String text(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Overwrites every field from the loaded info; used on fresh instances and by updateConfig on
     * the live one, where strings and flags the old file lacks are reset to "" and false while
     * integers keep their present values.
     */
    private void fromInfo(DirectoryConfigLDAPInfo info) {
        agentDn = text(info.getAgentDNText());
        agentPassword = text(info.getAgentPasswordText());
        authLevel = text(info.getAuthLevelText());
        groupSearchFilter = text(info.getGroupSearchFilterText());
        hosts = text(info.getHostsText());
        namespaceRoot = text(info.getNamespaceRootText());
        rdnKey = text(info.getRdnKeyText());
        userAccessFilter = text(info.getUserAccessFilterText());
        userPrivacyFilter = text(info.getUserPrivacyFilterText());
        userMembershipFilter = text(info.getUserMembershipFilterText());
        agentType = toInt(info.getAgentTypeText(), agentType);
        authMode = toInt(info.getAuthModeText(), authMode);
        dnFormat = toInt(info.getDnFormatText(), dnFormat);
        port = toInt(info.getPortText(), port);
        searchScope = toInt(info.getSearchScopeText(), searchScope);
        serverType = toInt(info.getServerTypeText(), serverType);
        sslPort = toInt(info.getSslPortText(), sslPort);
        version = toInt(info.getVersionText(), version);
        autoSyncDayInterval = toInt(info.getAutoSyncDayIntervalText(), autoSyncDayInterval);
        autoSyncHour = toInt(info.getAutoSyncHourText(), autoSyncHour);
        autoSyncMinute = toInt(info.getAutoSyncMinuteText(), autoSyncMinute);
        enableAutoCreateGroup = toBoolean(info.getEnableAutoCreateGroupText());
        enableAutoCreateUser = toBoolean(info.getEnableAutoCreateUserText());
        enableAutoRemoveGroup = toBoolean(info.getEnableAutoRemoveGroupText());
        enableAutoRemoveUser = toBoolean(info.getEnableAutoRemoveUserText());
        enableAutoSync = toBoolean(info.getEnableAutoSyncText());
        enableDynamicGroups = toBoolean(info.getEnableDynamicGroupsText());
        enableGroupSearchFilter = toBoolean(info.getEnableGroupSearchFilterText());
        enableGroups = toBoolean(info.getEnableGroupsText());
        enableLoginSynch = toBoolean(info.getEnableLoginSynchText());
        enableSsl = toBoolean(info.getEnableSSLText());
        enableUserAccessFilter = toBoolean(info.getEnableUserAccessFilterText());
        enableUserPrivacyFilter = toBoolean(info.getEnableUserPrivacyFilterText());
        enableMembershipFilter = toBoolean(info.getEnableMembershipFilterText());
        enableWriteback = toBoolean(info.getEnableWritebackText());
        // The maps and lists are replaced whole, so rows held before but absent from the file are
        // dropped.
        globalPropertyMapUsers = mapFromInfo(info.getGlobalPropertyMapUsers());
        globalPropertyMapGroups = mapFromInfo(info.getGlobalPropertyMapGroups());
        objectDataUser = dataFromInfo(info.getObjectDataUser(), false);
        objectDataGroup = dataFromInfo(info.getObjectDataGroup(), true);
    }

    /**
     * Each key must be a String and each value a Properties, or the casts throw
     * ClassCastException. A row lacking its attribute gets "", lacking read-only gets "true",
     * lacking type gets "10"; entries with a null key or null Properties are skipped.
     */
    private static Hashtable<String, String[]> mapFromInfo(HashMap<?, ?> rows) {
        Hashtable<String, String[]> map = new Hashtable<String, String[]>();
        if (rows != null) {
            for (Map.Entry<?, ?> row : rows.entrySet()) {
                Properties p = (Properties) row.getValue();
                if (row.getKey() != null && p != null) {
                    map.put((String) row.getKey(), row(p.getProperty(DirectoryConfigLDAPInfo.LDAPATTRIBUTE, ""),
                                                       p.getProperty(DirectoryConfigLDAPInfo.READONLY, "true"),
                                                       p.getProperty(DirectoryConfigLDAPInfo.TYPE, "10")));
                }
            }
        }
        return map;
    }

    /**
     * Rows are fetched by Integer keys 0 to size()-1, so a map keyed {0, 2} yields row 0 only: key
     * 1 is absent and skipped, and key 2 lies beyond size() 2 and is not read. Group rows lacking
     * a type get "static" and lacking a member attribute get "".
     */
    private static ArrayList<String[]> dataFromInfo(HashMap<?, ?> rows, boolean isGroup) {
        ArrayList<String[]> data = new ArrayList<String[]>();
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                Properties p = (Properties) rows.get(Integer.valueOf(i));
                if (p == null) {
                    continue;
                }
                String objectClass = p.getProperty(DirectoryConfigLDAPInfo.OBJECTCLASS, "");
                data.add(isGroup ? new String[] { objectClass, p.getProperty(DirectoryConfigLDAPInfo.GROUPTYPE, "static"),
                                                  p.getProperty(DirectoryConfigLDAPInfo.MEMBERATTRIBUTE, "") }
                                 : new String[] { objectClass });
            }
        }
        return data;
    }

    /**
     * Stores the key twice, as the map key and as the DSPROPERTY entry. Null or absent cells are
     * left out, so reading back applies mapFromInfo's defaults; a row {"mail", null} comes back as
     * {"mail", "true", "10"}.
     */
    private static HashMap<String, Properties> mapToInfo(Map<String, String[]> map) {
        HashMap<String, Properties> rows = new HashMap<String, Properties>();
        for (Map.Entry<String, String[]> entry : map.entrySet()) {
            Properties p = new Properties();
            p.setProperty(DirectoryConfigLDAPInfo.DSPROPERTY, entry.getKey());
            String[] row = entry.getValue();
            if (row.length > 0 && row[0] != null) {
                p.setProperty(DirectoryConfigLDAPInfo.LDAPATTRIBUTE, row[0]);
            }
            if (row.length > 1 && row[1] != null) {
                p.setProperty(DirectoryConfigLDAPInfo.READONLY, row[1]);
            }
            if (row.length > 2 && row[2] != null) {
                p.setProperty(DirectoryConfigLDAPInfo.TYPE, row[2]);
            }
            rows.put(entry.getKey(), p);
        }
        return rows;
    }

    /**
     * The first cell of each row must be non-null, since Properties.setProperty throws
     * NullPointerException on a null value. A group row shorter than three cells writes only its
     * object class, which reads back as {class, "static", ""}.
     */
    private static HashMap<Integer, Properties> dataToInfo(ArrayList<String[]> data, boolean isGroup) {
        HashMap<Integer, Properties> rows = new HashMap<Integer, Properties>();
        for (int i = 0; i < data.size(); i++) {
            String[] row = data.get(i);
            Properties p = new Properties();
            p.setProperty(DirectoryConfigLDAPInfo.OBJECTCLASS, row[0]);
            if (isGroup && row.length > 2) {
                p.setProperty(DirectoryConfigLDAPInfo.GROUPTYPE, row[1]);
                p.setProperty(DirectoryConfigLDAPInfo.MEMBERATTRIBUTE, row[2]);
            }
            rows.put(Integer.valueOf(i), p);
        }
        return rows;
    }

    /** Writes the configuration through DirectoryConfigLDAPInfo. */
    private void write(String sXMLConfigFile) throws DirectoryException {
        // Fills a fresh info object field by field, mirroring fromInfo: integers and flags become
        // their decimal and "true"/"false" text.
        DirectoryConfigLDAPInfo info = new DirectoryConfigLDAPInfo();
        info.setAgentDNText(agentDn);
        info.setAgentPasswordText(agentPassword);
        info.setAuthLevelText(authLevel);
        info.setGroupSearchFilterText(groupSearchFilter);
        info.setHostsText(hosts);
        info.setNamespaceRootText(namespaceRoot);
        info.setRdnKeyText(rdnKey);
        info.setUserAccessFilterText(userAccessFilter);
        info.setUserPrivacyFilterText(userPrivacyFilter);
        info.setUserMembershipFilterText(userMembershipFilter);
        info.setAgentTypeText(Integer.toString(agentType));
        info.setAuthModeText(Integer.toString(authMode));
        info.setDnFormatText(Integer.toString(dnFormat));
        info.setPortText(Integer.toString(port));
        info.setSearchScopeText(Integer.toString(searchScope));
        info.setServerTypeText(Integer.toString(serverType));
        info.setSslPortText(Integer.toString(sslPort));
        info.setVersionText(Integer.toString(version));
        info.setAutoSyncDayIntervalText(Integer.toString(autoSyncDayInterval));
        info.setAutoSyncHourText(Integer.toString(autoSyncHour));
        info.setAutoSyncMinuteText(Integer.toString(autoSyncMinute));
        info.setEnableAutoCreateGroupText(Boolean.toString(enableAutoCreateGroup));
        info.setEnableAutoCreateUserText(Boolean.toString(enableAutoCreateUser));
        info.setEnableAutoRemoveGroupText(Boolean.toString(enableAutoRemoveGroup));
        info.setEnableAutoRemoveUserText(Boolean.toString(enableAutoRemoveUser));
        info.setEnableAutoSyncText(Boolean.toString(enableAutoSync));
        info.setEnableDynamicGroupsText(Boolean.toString(enableDynamicGroups));
        info.setEnableGroupSearchFilterText(Boolean.toString(enableGroupSearchFilter));
        info.setEnableGroupsText(Boolean.toString(enableGroups));
        info.setEnableLoginSynchText(Boolean.toString(enableLoginSynch));
        info.setEnableSSLText(Boolean.toString(enableSsl));
        info.setEnableUserAccessFilterText(Boolean.toString(enableUserAccessFilter));
        info.setEnableUserPrivacyFilterText(Boolean.toString(enableUserPrivacyFilter));
        info.setEnableMembershipFilterText(Boolean.toString(enableMembershipFilter));
        info.setEnableWritebackText(Boolean.toString(enableWriteback));
        info.setGlobalPropertyMapUsers(mapToInfo(globalPropertyMapUsers));
        info.setGlobalPropertyMapGroups(mapToInfo(globalPropertyMapGroups));
        info.setObjectDataUser(dataToInfo(objectDataUser, false));
        info.setObjectDataGroup(dataToInfo(objectDataGroup, true));
        DirectoryConfigLDAPInfo.save(sXMLConfigFile);
    }

    /** Writes the configuration back to its file and tells the listeners. */
    public boolean save() throws DirectoryException {
        // A null path stops the save before anything is written or any listener is called.
        if (_sXMLConfigFile == null) {
            throw new DirectoryException(1884, "config file pointed to null");
        }
        write(_sXMLConfigFile);
        // Listeners run after the file is written, so a listener that throws makes save fail with
        // the new settings already on disk, and listeners after it are not called.
        notifyListeners();
        return true;
    }

    /**
     * Takes over the settings of the configuration kept in the previous version's config
     * directory, when there is one, and writes them to this configuration's file.
     */
    public boolean updateConfig(String sPreviousConfigDir) throws DirectoryException {
        // The current file name is preferred; the .bak copy is looked at only when it is absent.
        File previous = new File(sPreviousConfigDir, "DirectoryConfigLDAP.xml");
        if (!previous.exists()) {
            previous = new File(sPreviousConfigDir, "DirectoryConfigLDAP.xml.bak");
        }
        if (!previous.exists()) {
            _dscLog.warn("DirectoryConfigLDAP.updateConfig: no previous config in " + sPreviousConfigDir
                         + "; the current config is kept.");
            // Finding nothing counts as success: the warning is logged and true returned with the
            // current settings untouched.
            return true;
        }
        // Unlike save, this writes without calling the change listeners; every path that returns
        // gives true, and load or write failures surface as DirectoryException.
        fromInfo(DirectoryConfigLDAPInfo.load(previous.getPath()));
        write(_sXMLConfigFile);
        return true;
    }

    /**
     * Brings a configuration written by an older version up to date: settings it lacks (the
     * object classes, the username mapping) get their defaults, and the file is written again.
     */
    public void schemaUpdateChecking() throws DirectoryException {
        // Each gap is filled by server type: with SERVER_TYPE_LDAP the user class is "person", the
        // group row {"groupOfUniqueNames", "static", "uniquemember"} and username maps to "uid";
        // with any other type they are "user", {"group", "static", "member"} and "sAMAccountName".
        // Existing entries are never replaced.
        boolean changed = false;
        if (objectDataUser.isEmpty()) {
            objectDataUser.add(new String[] { serverType == SERVER_TYPE_LDAP ? "person" : "user" });
            changed = true;
        }
        if (objectDataGroup.isEmpty()) {
            objectDataGroup.add(serverType == SERVER_TYPE_LDAP ? new String[] { "groupOfUniqueNames", "static", "uniquemember" }
                                                               : new String[] { "group", "static", "member" });
            changed = true;
        }
        if (!globalPropertyMapUsers.containsKey("username")) {
            globalPropertyMapUsers.put("username", row(serverType == SERVER_TYPE_LDAP ? "uid" : "sAMAccountName", "true", "10"));
            changed = true;
        }
        // Only a changed configuration with a known file is saved, and save also notifies the
        // listeners.
        if (changed && _sXMLConfigFile != null) {
            _dscLog.info("DirectoryConfigLDAP.schemaUpdateChecking: completed the LDAP config with defaults");
            save();
        }
    }

    /**
     * Duplicates are judged by equals, so one listener is called once per save however often it is
     * added.
     */
    public void addConfigChangeListener(ConfigChangeListener l) {
        if (!_vConfigChangeListeners.contains(l)) {
            _vConfigChangeListeners.addElement(l);
        }
    }

    public static void removeConfigChangeListener(ConfigChangeListener l) {
        _vConfigChangeListeners.removeElement(l);
    }

    /**
     * The listeners are copied under the Vector's lock and called outside it, so a listener may
     * add or remove listeners while being notified without changing this round.
     */
    private void notifyListeners() throws DirectoryException {
        ConfigChangeEvent event = new ConfigChangeEvent(this, CONFIG_TYPE_LDAP);
        Vector<ConfigChangeListener> listeners;
        synchronized (_vConfigChangeListeners) {
            listeners = new Vector<ConfigChangeListener>(_vConfigChangeListeners);
        }
        for (ConfigChangeListener listener : listeners) {
            listener.configChanged(event);
        }
    }

    /** The object class of the first user object data row. */
    public String getUserObjectClass() {
        // With no rows it falls back to "user"; otherwise only the first row's class counts.
        return objectDataUser.isEmpty() ? "user" : objectDataUser.get(0)[0];
    }

    /** The object class of the first static group object data row. */
    public String getStaticGroupObjectClass() {
        // Returns the first row whose type cell is "static"; rows {"groupOfURLs", "dynamic",
        // "memberURL"} then {"groupOfNames", "static", "member"} give "groupOfNames", and with no
        // static row the result is "group".
        for (String[] row : objectDataGroup) {
            if (row.length > 1 && "static".equals(row[1])) {
                return row[0];
            }
        }
        return "group";
    }

    /**
     * Plain accessors that change only memory; nothing reaches the file or the listeners until
     * save is called. No value is checked, so a setter can store a null string that write later
     * passes on unchanged.
     */
    public String getAgentDn() { return agentDn; }
    public void setAgentDn(String agentDn) { this.agentDn = agentDn; }
    public String getAgentPassword() { return agentPassword; }
    public void setAgentPassword(String agentPassword) { this.agentPassword = agentPassword; }
    public String getAuthLevel() { return authLevel; }
    public void setAuthLevel(String authLevel) { this.authLevel = authLevel; }
    public String getGroupSearchFilter() { return groupSearchFilter; }
    public void setGroupSearchFilter(String groupSearchFilter) { this.groupSearchFilter = groupSearchFilter; }
    public String getHosts() { return hosts; }
    public void setHosts(String hosts) { this.hosts = hosts; }
    public String getNamespaceRoot() { return namespaceRoot; }
    public void setNamespaceRoot(String namespaceRoot) { this.namespaceRoot = namespaceRoot; }
    public String getRdnKey() { return rdnKey; }
    public void setRdnKey(String rdnKey) { this.rdnKey = rdnKey; }
    public String getUserAccessFilter() { return userAccessFilter; }
    public void setUserAccessFilter(String userAccessFilter) { this.userAccessFilter = userAccessFilter; }
    public String getUserPrivacyFilter() { return userPrivacyFilter; }
    public void setUserPrivacyFilter(String userPrivacyFilter) { this.userPrivacyFilter = userPrivacyFilter; }
    public String getUserMembershipFilter() { return userMembershipFilter; }
    public void setUserMembershipFilter(String userMembershipFilter) { this.userMembershipFilter = userMembershipFilter; }
    public int getAgentType() { return agentType; }
    public void setAgentType(int agentType) { this.agentType = agentType; }
    public int getAuthMode() { return authMode; }
    public void setAuthMode(int authMode) { this.authMode = authMode; }
    public int getDnFormat() { return dnFormat; }
    public void setDnFormat(int dnFormat) { this.dnFormat = dnFormat; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int getSearchScope() { return searchScope; }
    public void setSearchScope(int searchScope) { this.searchScope = searchScope; }
    public int getServerType() { return serverType; }
    public void setServerType(int serverType) { this.serverType = serverType; }
    public int getSslPort() { return sslPort; }
    public void setSslPort(int sslPort) { this.sslPort = sslPort; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public int getAutoSyncDayInterval() { return autoSyncDayInterval; }
    public void setAutoSyncDayInterval(int autoSyncDayInterval) { this.autoSyncDayInterval = autoSyncDayInterval; }
    public int getAutoSyncHour() { return autoSyncHour; }
    public void setAutoSyncHour(int autoSyncHour) { this.autoSyncHour = autoSyncHour; }
    public int getAutoSyncMinute() { return autoSyncMinute; }
    public void setAutoSyncMinute(int autoSyncMinute) { this.autoSyncMinute = autoSyncMinute; }
    public boolean getEnableAutoCreateGroup() { return enableAutoCreateGroup; }
    public void setEnableAutoCreateGroup(boolean enable) { this.enableAutoCreateGroup = enable; }
    public boolean getEnableAutoCreateUser() { return enableAutoCreateUser; }
    public void setEnableAutoCreateUser(boolean enable) { this.enableAutoCreateUser = enable; }
    public boolean getEnableAutoRemoveGroup() { return enableAutoRemoveGroup; }
    public void setEnableAutoRemoveGroup(boolean enable) { this.enableAutoRemoveGroup = enable; }
    public boolean getEnableAutoRemoveUser() { return enableAutoRemoveUser; }
    public void setEnableAutoRemoveUser(boolean enable) { this.enableAutoRemoveUser = enable; }
    public boolean getEnableAutoSync() { return enableAutoSync; }
    public void setEnableAutoSync(boolean enable) { this.enableAutoSync = enable; }
    public boolean getEnableDynamicGroups() { return enableDynamicGroups; }
    public void setEnableDynamicGroups(boolean enable) { this.enableDynamicGroups = enable; }
    public boolean getEnableGroupSearchFilter() { return enableGroupSearchFilter; }
    public void setEnableGroupSearchFilter(boolean enable) { this.enableGroupSearchFilter = enable; }
    public boolean getEnableGroups() { return enableGroups; }
    public void setEnableGroups(boolean enable) { this.enableGroups = enable; }
    public boolean getEnableLoginSynch() { return enableLoginSynch; }
    public void setEnableLoginSynch(boolean enable) { this.enableLoginSynch = enable; }
    public boolean getEnableSsl() { return enableSsl; }
    public void setEnableSsl(boolean enable) { this.enableSsl = enable; }
    public boolean getEnableUserAccessFilter() { return enableUserAccessFilter; }
    public void setEnableUserAccessFilter(boolean enable) { this.enableUserAccessFilter = enable; }
    public boolean getEnableUserPrivacyFilter() { return enableUserPrivacyFilter; }
    public void setEnableUserPrivacyFilter(boolean enable) { this.enableUserPrivacyFilter = enable; }
    public boolean getEnableMembershipFilter() { return enableMembershipFilter; }
    public void setEnableMembershipFilter(boolean enable) { this.enableMembershipFilter = enable; }
    public boolean getEnableWriteback() { return enableWriteback; }
    public void setEnableWriteback(boolean enable) { this.enableWriteback = enable; }

    /**
     * Returns the live table, so changes made through it reach the next save but skip the schema
     * update that setGlobalPropertyMapUsers performs.
     */
    public Hashtable<String, String[]> getGlobalPropertyMapUsers() { return globalPropertyMapUsers; }
    /**
     * Sets the mapping of user properties to LDAP attributes. The DocuShare properties it names
     * that the User class lacks are added to the class (as properties of the mapped type), so that
     * synchronization has somewhere to put their values.
     */
    public void setGlobalPropertyMapUsers(Map<String, String[]> map) throws DSException {
        // The field is replaced before the schema work, so if that work throws the new map stays
        // in memory anyway; the file is not written here. Only the table is copied: the String[]
        // rows are shared with the caller's map.
        globalPropertyMapUsers = new Hashtable<String, String[]>(map);
        BackendServerImpl server = BackendServerImpl.getInstance();
        DbClass userClass = server.getDSClass("User");
        List<DSPropDesc> add = new ArrayList<DSPropDesc>();
        for (Map.Entry<String, String[]> row : globalPropertyMapUsers.entrySet()) {
            String name = row.getKey();
            // username, domain and remote_DN count as declared without looking; any other name is
            // declared only when a User propDesc has exactly that name.
            boolean declared = "username".equals(name) || "domain".equals(name) || "remote_DN".equals(name);
            for (int i = 0; !declared && i < userClass.propDescs.length; i++) {
                declared = userClass.propDescs[i].getName().equals(name);
            }
            if (!declared) {
                // The type comes from the third cell; a short row, unparsable text or a type
                // DSPropTypes rejects falls back to STRING, so a row with type "x" gives STRING.
                int type = toInt(row.getValue().length > 2 ? row.getValue()[2] : null, DSPropTypes.STRING);
                add.add(new DSPropertyFactory(name, "User", DSPropTypes.isValidType(type) ? type : DSPropTypes.STRING).getPropDesc());
            }
        }
        // With nothing to add, no session is opened.
        if (add.isEmpty()) {
            return;
        }
        _dscLog.info("DirectoryConfigLDAP.setGlobalPropertyMapUsers: adding " + add.size() + " mapped properties to the User class");
        // The schema change runs in an admin session that the finally block closes even when
        // modifySchema throws; all the added properties go to the User class in one change
        // element.
        BackendSessionImpl session = (BackendSessionImpl) server.createSession(
            server.createCredential(server.admin_handle), "DSServer-Long-Lived").getBSession();
        try {
            session.modifySchema(new DbConnection.SchemaChangeElement[] {
                new DbConnection.SchemaChangeElement("User", new DSPropDesc[0], add.toArray(new DSPropDesc[add.size()]), new String[0]) });
        } finally {
            session.close();
        }
    }
    /**
     * Group mappings and object data are copied in and handed out live, like the user map, and
     * cause no schema change.
     */
    public Hashtable<String, String[]> getGlobalPropertyMapGroups() { return globalPropertyMapGroups; }
    public void setGlobalPropertyMapGroups(Map<String, String[]> map) { globalPropertyMapGroups = new Hashtable<String, String[]>(map); }
    public ArrayList<String[]> getObjectDataUser() { return objectDataUser; }
    public void setObjectDataUser(ArrayList<String[]> data) { objectDataUser = new ArrayList<String[]>(data); }
    public ArrayList<String[]> getObjectDataGroup() { return objectDataGroup; }
    public void setObjectDataGroup(ArrayList<String[]> data) { objectDataGroup = new ArrayList<String[]>(data); }
}
