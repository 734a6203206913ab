/*
 * Links DocuShare accounts of external domains to an LDAP directory: users log in by binding with
 * their entry's DN, and users and groups are created, updated, deactivated and given memberships
 * to match the LDAP entries. Methods that change accounts first open, once, a long-lived
 * administrator backend session held in _besBackendSession. LDAP is reached through connect, which
 * caches one DirContext per domain in _mContexts, built from the domain's own server settings or
 * the global configuration. Per-user synchronization leads into group-membership synchronization,
 * and synchronizeAll drives both for a whole domain. run, as the scheduled task, loops over the
 * LDAP domains and then closes the connections and the session.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.impl.ConfigChangeEvent;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.BackendSessionImpl;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The directory server of the LDAP provider: authenticates the users of an external domain against
 * the LDAP server and brings the DocuShare users and groups of the domain in line with the LDAP
 * entries. As a TimerTask it is the job of the scheduled automatic synchronization.
 * <p>
 * A user's remote_DN holds the user's DN below the domain's namespace, without the RDN key of the
 * first RDN ("jdoe,ou=Sales" for "cn=jdoe,ou=Sales,dc=example,dc=com"); a group's remote_DN holds
 * the group's full DN. The LDAP connection of each domain uses the domain's own server settings
 * (ldap_server of the domain table) where it has them, else the global LDAP configuration.
 */
public class DirectoryServerLDAPImpl extends TimerTask implements DirectoryServer, ConfigChangeListener {

    /** Time limit in milliseconds for connecting to, and waiting on, the LDAP server. */
    public static long ldapConnectionTimeOut = Long.getLong("com.cymelia.docushare.ldap.timeout", 60000L).longValue();

    /** Listener event types of synchronizeUserForListener. */
    private static final int LISTENER_EVENT_DELETE = 0;

    private static final String[] GROUP_PROPS = { "title", "description", "remote_DN", "domain" };
    /**
     * Link name of group membership: a group's destinations over it are its members, and a user's
     * sources over it are the groups the user is in.
     */
    private static final String[] LINK_MEMBERSHIP = { "membership" };

    private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");

    /**
     * Replaced by configChanged with the configuration current then; settings are read from it at
     * each use.
     */
    private DirectoryConfigLDAP _dcLdap;
    private DirectoryUtilsLDAP _duLdap;
    private BackendSessionImpl _besBackendSession = null;
    /**
     * One open LDAP connection per domain name; connect fills it, dropConnection removes a
     * domain's entry after a naming error, and closeConnections empties it.
     */
    private final Map<String, DirContext> _mContexts = new HashMap<String, DirContext>();
    /**
     * When true, connectionEnvironment never asks for the ssl protocol, and ldapUrls passes the
     * flag on to the URL builder.
     */
    private boolean _bDisableEncryption = false;

    public DirectoryServerLDAPImpl() throws DirectoryException {
        // Registering lets configChanged replace _dcLdap; an invalid license just leaves the flag
        // false, while any other backend error aborts construction with code 1713.
        _dcLdap = DirectoryConfigLDAP.getConfig();
        _duLdap = new DirectoryUtilsLDAP();
        _dcLdap.addConfigChangeListener(this);
        try {
            _bDisableEncryption = BackendServerImpl.getInstance().isLicensed(81L);
        } catch (DSInvalidLicenseException e) {
            _bDisableEncryption = false;
        } catch (DSException e) {
            throw new DirectoryException(1713, e);
        }
    }

    /**
     * The username without the qualifications an LDAP value may carry: a "DOMAIN\" prefix, an
     * "@realm" suffix, or an RDN key ("cn=jdoe").
     */
    public static String getPureUsername(String sUsername) {
        if (sUsername == null) {
            return null;
        }
        String s = sUsername.trim();
        int i = s.lastIndexOf('\\');
        if (i >= 0) {
            s = s.substring(i + 1);
        }
        i = s.indexOf('@');
        // An '@' at index 0 is kept, so "@jdoe" stays as it is.
        if (i > 0) {
            s = s.substring(0, i);
        }
        i = s.indexOf('=');
        // An RDN key is dropped only from a single RDN: "cn=jdoe" gives "jdoe", but
        // "cn=jdoe,ou=Sales" contains a comma and is returned whole.
        if (i > 0 && s.indexOf(',') < 0) {
            s = s.substring(i + 1);
        }
        return s.trim();
    }

    /*------------------------------------------------------------*
     *  DirectoryServer
     *------------------------------------------------------------*/

    /**
     * Authenticates the user by binding to the LDAP server with the DN of the user's entry.
     * The arguments are taken in the order the authentication server passes them: domain,
     * username, password.
     */
    public boolean authenticate(String sDomain, String sUsername, String sPassword) throws DirectoryException {
        if (sDomain == null || sUsername == null) {
            throw new DirectoryException(8, "Illegal argument values");
        }
        // An empty password would make a simple bind anonymous, which always succeeds.
        if (sPassword == null || sPassword.length() == 0) {
            return false;
        }
        // The entry is found first over the agent connection, so the bind uses the entry's full DN
        // rather than the typed name; a user without an entry is an error, not a refusal.
        SearchResult entry = findUserEntry(sDomain, sUsername.trim());
        if (entry == null) {
            throw new DirectoryException(504, "User does not exist");
        }
        // The bind uses a new context holding the user's credentials, never the cached agent
        // connection, and that context is closed at once.
        Hashtable<String, Object> env = connectionEnvironment(sDomain);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, entry.getNameInNamespace());
        env.put(Context.SECURITY_CREDENTIALS, sPassword);
        NamingException last = null;
        // Each server URL is tried in turn: a refused bind returns false without asking further
        // servers, a communication failure moves on, and any other naming error aborts with code
        // 509.
        for (String url : ldapUrls(sDomain)) {
            env.put(Context.PROVIDER_URL, url);
            try {
                new InitialDirContext(env).close();
                return true;
            } catch (AuthenticationException e) {
                _dscLog.debug("authenticate: bind refused for " + sUsername + " in " + sDomain);
                return false;
            } catch (CommunicationException e) {
                last = e;
            } catch (NamingException e) {
                throw new DirectoryException(509, "Unable to authenticate user account", e);
            }
        }
        // Reached only when every URL failed to communicate; the last failure becomes the cause,
        // and it is null when there was no URL at all.
        throw new DirectoryException(3, "No LDAP server reached", last);
    }

    /** Synchronizes the DocuShare account of the user named by sFilter with its LDAP entry. */
    public void synchronize(String sDomain, String sFilter) throws DirectoryException {
        // The filter argument is taken as the username, without force.
        synchronize(sDomain, sFilter, false);
    }

    /**
     * Synchronizes the user at login. The option "skipLastSyncCheck" asks for the synchronization
     * whatever the time of the last one; this server keeps no per-user time of the last
     * synchronization, so every call synchronizes.
     */
    public void synchronize(String sDomain, String sUsername, String sOption) throws DirectoryException {
        // The option string is not read; a login always gets an unforced synchronization.
        synchronize(sDomain, sUsername, false);
    }

    /** Synchronizes the DocuShare user with the given handle, at its login. */
    public void synchronize(String sDomain, DSHandle dshUser) throws DirectoryException {
        String sUsername;
        openSession();
        try {
            // An unknown handle yields a null username, which the unforced synchronize below
            // rejects with code 8.
            DbResultItem item = _besBackendSession.getObject(dshUser, new DSSelectSet(new String[] { "username" }));
            sUsername = (item == null) ? null : (String) item.getProperties().get("username");
        } catch (DSException e) {
            throw new DirectoryException(2, e);
        }
        synchronize(sDomain, sUsername, false);
    }

    /** Synchronizes the DocuShare accounts of the named users. */
    public void synchronize(String sDomain, String[] saUsernames) throws DirectoryException {
        if (saUsernames == null) {
            return;
        }
        // Null entries are skipped; one failing user throws and stops the remaining ones.
        for (int i = 0; i < saUsernames.length; i++) {
            if (saUsernames[i] != null) {
                synchronize(sDomain, saUsernames[i].trim(), false);
            }
        }
    }

    /**
     * Synchronizes one user: the user's mapped properties and remote_DN are taken from the LDAP
     * entry, a missing DocuShare user is created when automatic user creation is on, and with
     * groups enabled the user's group memberships follow the LDAP groups. A user whose entry is
     * gone is deactivated when automatic removal is on or the call is forced. Without force an
     * inactive DocuShare user is left as it is.
     */
    public void synchronize(String sDomain, String sUsername, boolean bForce) throws DirectoryException {
        if (sDomain == null || sUsername == null) {
            throw new DirectoryException(8, "Illegal argument values");
        }
        sUsername = sUsername.trim();
        openSession();
        try {
            // The LDAP entry is fetched before the DocuShare lookup; a search error propagates and
            // nothing in DocuShare changes.
            SearchResult entry = findUserEntry(sDomain, sUsername);
            DSHandle dshUser = _besBackendSession.lookupUser(sDomain, sUsername);
            // Without an LDAP entry an existing account is only deactivated, never deleted, and
            // only when forced or when automatic removal is on; with no DocuShare user either,
            // nothing happens.
            if (entry == null) {
                if (dshUser != null && (bForce || _dcLdap.getEnableAutoRemoveUser())) {
                    _dscLog.info("synchronize: no LDAP entry for " + sUsername + " in " + sDomain + ", deactivating");
                    _besBackendSession.updatePropertyInternal(dshUser, "isActive", Boolean.FALSE);
                }
                return;
            }
            // A user created here gets its properties at creation, so the update branch is
            // skipped; when creation is off or fails, group memberships are not touched either.
            if (dshUser == null) {
                if (!_dcLdap.getEnableAutoCreateUser()) {
                    return;
                }
                if (!createUser(sDomain, sUsername, entry)) {
                    return;
                }
            } else {
                if (!bForce && !isActive(dshUser)) {
                    return;
                }
                // Besides the mapped attributes the map carries remote_DN and domain, so both are
                // rewritten on every update; username is removed so an LDAP value never renames
                // the account.
                Map<String, Object> props = entryToDsProperties("User", sDomain, entry, false);
                props.remove("username");
                for (Map.Entry<String, Object> p : props.entrySet()) {
                    _besBackendSession.updatePropertyInternal(dshUser, p.getKey(), p.getValue());
                }
            }
            // Memberships follow only when the user was found, created or updated above; each
            // early return skips them.
            if (_dcLdap.getEnableGroups()) {
                synchronizeGroupsByUser(sDomain, sUsername);
            }
        } catch (DirectoryException e) {
            // A DirectoryException is passed on as it is; other backend and RMI errors are wrapped
            // with code 2.
            throw e;
        } catch (DSException e) {
            throw new DirectoryException(2, e);
        } catch (RemoteException e) {
            throw new DirectoryException(2, e);
        }
    }

    /**
     * Synchronizes a whole external domain: every DocuShare user and group of the domain, the LDAP
     * users and groups that have no DocuShare account yet when automatic creation is on, and the
     * domain's last synchronization time.
     */
    public void synchronizeAll(String sDomain) throws DirectoryException {
        if (sDomain == null) {
            throw new DirectoryException(8, "Illegal argument values");
        }
        openSession();
        Set<String> synced = new HashSet<String>();
        try {
            // All usernames are read out before any synchronization, so the result iterator is not
            // walked while accounts change.
            DbResultIterator users = _besBackendSession.instances("User", new DSSelectSet(new String[] { "username" }),
                                                                  4, "domain", sDomain);
            List<String> names = new ArrayList<String>();
            while (users.hasNext()) {
                String name = (String) users.next().getProperties().get("username");
                if (name != null) {
                    names.add(name);
                }
            }
            for (String name : names) {
                try {
                    // Errors are logged per user and the loop goes on, so one bad account does not
                    // stop the domain.
                    synchronize(sDomain, name, false);
                } catch (DirectoryException e) {
                    _dscLog.error("synchronizeAll: user " + name + " of " + sDomain + ": " + e.getMessage());
                }
                // Names are remembered in lower case even after a failure, so the LDAP pass below
                // neither repeats nor retries them; DocuShare "JDoe" and LDAP "jdoe" count as one
                // user.
                synced.add(name.toLowerCase());
            }
            // Only with automatic creation on are LDAP users without a DocuShare account
            // synchronized, which creates them.
            if (_dcLdap.getEnableAutoCreateUser()) {
                ArrayList<HashMap<String, Object>> ldapUsers =
                    getExternalObjectsInDomain("User", sDomain, new String[] { "username" }, null, 0);
                for (HashMap<String, Object> u : ldapUsers) {
                    String name = (String) u.get("username");
                    if (name != null && name.length() > 0 && !synced.contains(name.toLowerCase())) {
                        try {
                            synchronize(sDomain, name, false);
                        } catch (DirectoryException e) {
                            _dscLog.error("synchronizeAll: new user " + name + " of " + sDomain + ": " + e.getMessage());
                        }
                    }
                }
            }
            if (_dcLdap.getEnableGroups()) {
                Set<String> groupDns = new HashSet<String>();
                // The group list starts from the remote_DN of each DocuShare group of the domain;
                // LDAP groups without a DocuShare group join it only when automatic group creation
                // is on.
                DbResultIterator groups = _besBackendSession.instances("Group", new DSSelectSet(new String[] { "remote_DN" }),
                                                                       4, "domain", sDomain);
                List<String> dns = new ArrayList<String>();
                while (groups.hasNext()) {
                    String dn = (String) groups.next().getProperties().get("remote_DN");
                    if (dn != null && dn.length() > 0) {
                        dns.add(dn);
                    }
                }
                if (_dcLdap.getEnableAutoCreateGroup()) {
                    ArrayList<HashMap<String, Object>> ldapGroups =
                        getExternalObjectsInDomain("Group", sDomain, new String[] { "remote_DN" }, null, 0);
                    for (HashMap<String, Object> g : ldapGroups) {
                        String dn = (String) g.get("remote_DN");
                        if (dn != null && lookupGroup(new RdnSequence(dn)) == null) {
                            dns.add(dn);
                        }
                    }
                }
                for (String dn : dns) {
                    // groupDns drops DNs that repeat up to case, so a DN both stored and found in
                    // LDAP is synchronized once.
                    if (groupDns.add(dn.toLowerCase())) {
                        try {
                            // Members are created according to the user creation setting, and the
                            // missing group itself according to the group creation setting.
                            synchronizeGroup(new RdnSequence(dn), _dcLdap.getEnableAutoCreateUser(),
                                             _dcLdap.getEnableAutoCreateGroup());
                        } catch (DirectoryException e) {
                            _dscLog.error("synchronizeAll: group " + dn + ": " + e.getMessage());
                        }
                    }
                }
            }
        } catch (DirectoryException e) {
            throw e;
        } catch (DSException e) {
            throw new DirectoryException(2, e);
        }
        // The last synchronization time is saved only when no DirectoryException escaped above;
        // errors logged per user or group do not prevent it.
        DomainTableImpl dt = new DomainTableImpl();
        try {
            dt.setAndSaveLastSyncTimeStamp(sDomain);
        } finally {
            dt.close();
        }
    }

    /** Synchronizes the DocuShare user for a change the domain's listener reported. */
    public void synchronizeUserForListener(String sDomain, String sUsername, int iEventType) throws DirectoryException {
        if (iEventType == LISTENER_EVENT_DELETE) {
            // The entry is gone from LDAP: the account is deactivated like a forced synchronization does.
            synchronize(sDomain, sUsername, true);
        } else {
            // Every other event type gets an unforced synchronization, which leaves inactive
            // accounts as they are.
            synchronize(sDomain, sUsername, false);
        }
    }

    /** Synchronizes every domain that has a listener, to catch up with the changes made while none ran. */
    public void synchronizeListenerDomainAtStartUp() throws DirectoryException {
        DomainTableImpl dt = new DomainTableImpl();
        String[] domains;
        try {
            domains = dt.listDomainsExternal();
        } finally {
            dt.close();
        }
        for (int i = 0; i < domains.length; i++) {
            // Each listener flag is read through its own short-lived table, closed in finally even
            // when the read fails.
            DomainTableImpl t = new DomainTableImpl();
            boolean listened;
            try {
                listened = t.isEnableListener(domains[i]);
            } finally {
                t.close();
            }
            // A domain is synchronized only when its listener is on and it is an LDAP domain; a
            // failure is logged and the next domain follows.
            if (listened && _duLdap.isLDAP(domains[i])) {
                try {
                    synchronizeAll(domains[i]);
                } catch (DirectoryException e) {
                    _dscLog.error("synchronizeListenerDomainAtStartUp: " + domains[i] + ": " + e.getMessage());
                }
            }
        }
    }

    /** True when the DocuShare server runs in read-write mode, so that accounts can be changed. */
    public boolean checkServerState() {
        try {
            BackendServerImpl server = BackendServerImpl.getInstance();
            // Any exception while asking the backend counts as not ready, so run skips its work
            // instead of failing.
            return server != null && server.admin_handle != null && server.readWriteModeNeeded();
        } catch (Exception e) {
            return false;
        }
    }

    /** The automatic synchronization: synchronizes every external LDAP domain. */
    public void run() {
        if (!checkServerState()) {
            _dscLog.warn("Automatic LDAP synchronization skipped: the server is not in read-write mode");
            return;
        }
        try {
            DomainTableImpl dt = new DomainTableImpl();
            String[] domains;
            try {
                domains = dt.listDomainsExternal();
            } finally {
                dt.close();
            }
            for (int i = 0; i < domains.length; i++) {
                // Each LDAP domain is synchronized on its own; a failing domain is logged and the
                // others go on.
                if (_duLdap.isLDAP(domains[i])) {
                    try {
                        synchronizeAll(domains[i]);
                        _dscLog.info("Automatic LDAP synchronization of " + domains[i] + " done");
                    } catch (DirectoryException e) {
                        _dscLog.error("Automatic LDAP synchronization of " + domains[i] + " failed: " + e.getMessage());
                    }
                }
            }
        } catch (DirectoryException e) {
            _dscLog.error("Automatic LDAP synchronization failed: " + e.getMessage());
        } finally {
            // Connections and the session are closed after every run, so each run starts fresh;
            // later calls reopen them lazily through openSession and connect.
            closeConnections();
            closeSession();
        }
    }

    public void close() {
        closeConnections();
        closeSession();
        // Unregistering means a closed instance no longer reacts to configuration changes.
        DirectoryConfigLDAP.removeConfigChangeListener(this);
    }

    public void configChanged(ConfigChangeEvent cceEvent) {
        // On a failed reload the old configuration stays, but the cached connections are dropped
        // either way so the next connect uses the current settings; the backend session is kept.
        if (DirectoryConfigLDAP.CONFIG_TYPE_LDAP.equals(cceEvent.getConfigType())) {
            try {
                _dcLdap = DirectoryConfigLDAP.getConfig();
            } catch (DirectoryException e) {
                _dscLog.error("configChanged: " + e.getMessage());
            }
            closeConnections();
        }
    }

    /*------------------------------------------------------------*
     *  Users
     *------------------------------------------------------------*/

    /** Whether DocuShare users are linked to their LDAP entries by RDN value rather than by username. */
    public boolean isBoundUsername() {
        // Example: username mapped to "uid" with RDN key "cn" gives true; with no username mapping
        // the username attribute falls back to the RDN attribute and the result is false.
        return !getUsernameAttribute().equalsIgnoreCase(getRdnAttribute());
    }

    /** Stores in the DocuShare user's remote_DN where the user's LDAP entry now is. */
    public void updateRDN(String sDomain, String sUsername) throws DirectoryException {
        if (sDomain == null || sUsername == null) {
            return;
        }
        openSession();
        // Nothing changes when the user has no LDAP entry or no DocuShare account; only remote_DN
        // is written.
        SearchResult entry = findUserEntry(sDomain, sUsername.trim());
        if (entry == null) {
            return;
        }
        try {
            DSHandle dshUser = _besBackendSession.lookupUser(sDomain, sUsername.trim());
            if (dshUser != null) {
                _besBackendSession.updatePropertyInternal(dshUser, "remote_DN", userRemoteDn(sDomain, entry.getNameInNamespace()));
            }
        } catch (DSException e) {
            throw new DirectoryException(2, e);
        } catch (RemoteException e) {
            throw new DirectoryException(2, e);
        }
    }

    /** True when the domain's LDAP server has the user (by username) or the group (by DN). */
    public boolean existsLdapEntry(String sClassname, String sDomain, String sName) throws DirectoryException {
        if (sName == null) {
            return false;
        }
        // A group name is taken as a DN and read directly, so only a missing entry answers false;
        // a user is searched by the username attribute.
        if ("Group".equals(sClassname)) {
            return readEntry(sDomain, sName) != null;
        }
        return findUserEntry(sDomain, sName.trim()) != null;
    }

    /**
     * Creates the DocuShare user (from the user's entry, by username) or group (by DN) of the
     * LDAP principal; false when the principal is not in LDAP or could not be created.
     */
    public boolean _createExternalDsPrincipal(String sClassname, String sDomain, String sName) throws DirectoryException {
        if (sDomain == null || sName == null) {
            throw new DirectoryException(8, "Illegal argument values");
        }
        openSession();
        try {
            if ("Group".equals(sClassname)) {
                RdnSequence rs = new RdnSequence(sName);
                // An existing DocuShare group with that remote_DN makes the call answer false
                // instead of creating a second one.
                if (lookupGroup(rs) != null) {
                    return false;
                }
                Attributes attrs = readEntry(sDomain, rs.toString());
                if (attrs == null) {
                    return false;
                }
                // With bForCreate the map carries the domain, and the title falls back to the
                // value of the group's first RDN when the entry maps none.
                Map<String, Object> props = attributesToDsProperties("Group", sDomain, rs.toString(), attrs, true);
                if (props.get("title") == null) {
                    props.put("title", rs.getRdnValue());
                }
                _besBackendSession.createGroup(new DbProperties("Group", props), null);
                return true;
            }
            SearchResult entry = findUserEntry(sDomain, sName.trim());
            // The user's entry must be found first; createUser then reports its own failures as
            // false.
            return entry != null && createUser(sDomain, sName.trim(), entry);
        } catch (DirectoryException e) {
            throw e;
        } catch (DSException e) {
            // Backend errors while creating are logged and answered with false, so callers such as
            // memberHandle just skip the principal.
            _dscLog.error("_createExternalDsPrincipal: " + sClassname + " " + sName + ": " + e.getMessage());
            return false;
        }
    }

    private boolean createUser(String sDomain, String sUsername, SearchResult entry) throws DirectoryException {
        Map<String, Object> props = entryToDsProperties("User", sDomain, entry, true);
        // username and domain go to createUser as separate arguments, so they leave the property
        // map.
        props.remove("username");
        props.remove("domain");
        // The password of an LDAP user is checked by the LDAP server; the stored one is random
        // so that it matches nothing.
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        StringBuffer password = new StringBuffer();
        for (int i = 0; i < random.length; i++) {
            // Each byte becomes exactly two hex digits: OR-ing 0x100 adds a leading digit that
            // substring(1) drops, e.g. byte 0x0a gives "10a" and then "0a"; 16 bytes give 32
            // characters.
            password.append(Integer.toHexString((random[i] & 0xff) | 0x100).substring(1));
        }
        try {
            _besBackendSession.createUser(new DbProperties("User", props), sDomain, sUsername, password.toString());
            return true;
        } catch (DSException e) {
            // A failed creation is logged and returned as false, which makes synchronize stop
            // before group memberships.
            _dscLog.error("createUser: " + sUsername + " in " + sDomain + ": " + e.getMessage());
            return false;
        }
    }

    private boolean isActive(DSHandle dshUser) throws DSException {
        DbResultItem item = _besBackendSession.getObject(dshUser, new DSSelectSet(new String[] { "isActive" }));
        Object active = (item == null) ? null : item.getProperties().get("isActive");
        // A missing or non-Boolean isActive counts as active, so only an explicit false makes the
        // user inactive.
        return !(active instanceof Boolean) || ((Boolean) active).booleanValue();
    }

    /*------------------------------------------------------------*
     *  Groups
     *------------------------------------------------------------*/

    /** The DocuShare group whose remote_DN is the given DN, or null. */
    public DSHandle lookupGroup(RdnSequence rsGroupDn) throws DirectoryException {
        if (rsGroupDn == null || rsGroupDn.isEmpty()) {
            return null;
        }
        openSession();
        try {
            // First pass: the backend query on the exact remote_DN string, with each hit still
            // checked by RdnSequence.equals before it is taken.
            DbResultIterator groups = _besBackendSession.instances("Group", new DSSelectSet(new String[] { "remote_DN" }),
                                                                   4, "remote_DN", rsGroupDn.toString());
            while (groups.hasNext()) {
                DbResultItem item = groups.next();
                if (rsGroupDn.equals(item.getProperties().get("remote_DN"))) {
                    return item.getHandle();
                }
            }
            // The stored DN may differ in case or spacing from the one asked for.
            String domain = _duLdap.getDomain(rsGroupDn.getSuffix());
            // Second pass over every group of the domain named by the DN's suffix; an empty domain
            // name skips it and the answer is null.
            if (domain.length() > 0) {
                groups = _besBackendSession.instances("Group", new DSSelectSet(new String[] { "remote_DN" }),
                                                      4, "domain", domain);
                while (groups.hasNext()) {
                    DbResultItem item = groups.next();
                    if (rsGroupDn.equals(item.getProperties().get("remote_DN"))) {
                        return item.getHandle();
                    }
                }
            }
            return null;
        } catch (DSException e) {
            throw new DirectoryException(2, e);
        }
    }

    public void synchronizeGroups(RdnSequence[] rsaGroupDns, boolean bAutoMemberCreation) throws DirectoryException {
        if (rsaGroupDns == null) {
            return;
        }
        for (int i = 0; i < rsaGroupDns.length; i++) {
            // Missing DocuShare groups are never created on this path.
            synchronizeGroup(rsaGroupDns[i], bAutoMemberCreation, false);
        }
    }

    public void synchronizeGroup(RdnSequence rsGroupDn, boolean bAutoMemberCreation) throws DirectoryException {
        synchronizeGroup(rsGroupDn, bAutoMemberCreation, false);
    }

    /**
     * Synchronizes the DocuShare group of an LDAP group: its title and description, and its
     * members from the group's member attribute (users of LDAP domains, created when
     * bAutoMemberCreation is set, and groups that DocuShare has). Members from internal domains
     * stay. A group missing in DocuShare is created when bCreateGroup is set; a group gone from
     * LDAP loses its LDAP members.
     */
    public void synchronizeGroup(RdnSequence rsGroupDn, boolean bAutoMemberCreation, boolean bCreateGroup)
        throws DirectoryException {
        if (rsGroupDn == null || rsGroupDn.isEmpty()) {
            return;
        }
        openSession();
        // The domain comes from the DN's suffix; an empty name means no domain matched, and then a
        // missing group is not created.
        String sDomain = _duLdap.getDomain(rsGroupDn.getSuffix());
        try {
            DSHandle dshGroup = lookupGroup(rsGroupDn);
            // The entry is read for an existing group too, because a null result is what strips
            // the group of its LDAP members below.
            Attributes attrs = readEntry(sDomain, rsGroupDn.toString());
            if (dshGroup == null) {
                if (attrs == null || !bCreateGroup || sDomain.length() == 0
                    || !_createExternalDsPrincipal("Group", sDomain, rsGroupDn.toString())) {
                    return;
                }
                // The handle is looked up again because the creation call only reports success.
                dshGroup = lookupGroup(rsGroupDn);
                if (dshGroup == null) {
                    return;
                }
            }

            List<DSHandle> members = new ArrayList<DSHandle>();
            DbResultIterator current = _besBackendSession.getDestinations(LINK_MEMBERSHIP, dshGroup, 1,
                                                                          new DSSelectSet(new String[] { "domain" }));
            while (current.hasNext()) {
                DbResultItem item = current.next();
                String domain = (String) item.getProperties().get("domain");
                // Current members without a domain or from non-LDAP domains are kept; members of
                // LDAP domains are dropped here and come back only if the member attribute lists
                // them.
                if (domain == null || !_duLdap.isLDAP(domain)) {
                    members.add(item.getHandle());
                }
            }

            if (attrs != null) {
                Map<String, Object> props = attributesToDsProperties("Group", sDomain, rsGroupDn.toString(), attrs, false);
                for (Map.Entry<String, Object> p : props.entrySet()) {
                    // domain is not rewritten, so the group stays in the domain it was created in.
                    if (!"domain".equals(p.getKey())) {
                        _besBackendSession.updatePropertyInternal(dshGroup, p.getKey(), p.getValue());
                    }
                }
                for (String memberDn : memberDns(attrs)) {
                    DSHandle member = memberHandle(new RdnSequence(memberDn), bAutoMemberCreation);
                    // The group never becomes its own member, and a member listed twice, or
                    // already kept, is added once.
                    if (member != null && !member.equals(dshGroup) && !members.contains(member)) {
                        members.add(member);
                    }
                }
            }
            // The whole membership set is replaced in one call, which also removes LDAP members
            // the entry no longer lists.
            _besBackendSession.replaceDestinations(dshGroup, "membership", members.toArray(new DSHandle[members.size()]));
        } catch (DirectoryException e) {
            throw e;
        } catch (DSException e) {
            throw new DirectoryException(2, e);
        } catch (RemoteException e) {
            throw new DirectoryException(2, e);
        } catch (NamingException e) {
            throw new DirectoryException(2, e);
        }
    }

    /**
     * Brings the DocuShare group memberships of the user in line with the LDAP groups that list the
     * user: the user joins the DocuShare groups of those (created when automatic group creation is
     * on) and leaves the DocuShare groups of other LDAP groups.
     */
    public void synchronizeGroupsByUser(String sDomain, String sUsername) throws DirectoryException {
        openSession();
        // A user without an LDAP entry is still processed: with no LDAP groups found, it leaves
        // every LDAP-backed group.
        SearchResult entry = findUserEntry(sDomain, sUsername.trim());
        try {
            DSHandle dshUser = _besBackendSession.lookupUser(sDomain, sUsername.trim());
            if (dshUser == null) {
                return;
            }
            Set<DSHandle> ldapGroups = new HashSet<DSHandle>();
            if (entry != null) {
                // The user's DN is escaped before it goes into the group filter, so characters
                // such as '(' or '*' in a DN cannot change the filter.
                String filter = _duLdap.setGroupSearchFilter(escapeFilterValue(entry.getNameInNamespace()), true, false, null);
                // Groups are searched from the configured namespace root, else from the user's
                // domain namespace, over the whole subtree.
                String base = _dcLdap.getNamespaceRoot();
                if (base == null || base.length() == 0) {
                    RdnSequence ns = _duLdap.getNamespace(sDomain);
                    base = (ns == null) ? "" : ns.toString();
                }
                // Only objectClass is requested because only each result's DN is used.
                for (SearchResult group : search(sDomain, base, filter, SearchControls.SUBTREE_SCOPE, new String[] { "objectClass" }, 0)) {
                    RdnSequence rs = new RdnSequence(group.getNameInNamespace());
                    DSHandle dshGroup = lookupGroup(rs);
                    // A group missing in DocuShare is created only with automatic group creation
                    // on and a domain known for its DN; otherwise the user does not join it.
                    if (dshGroup == null && _dcLdap.getEnableAutoCreateGroup()) {
                        String groupDomain = _duLdap.getDomain(rs.getSuffix());
                        if (groupDomain.length() > 0 && _createExternalDsPrincipal("Group", groupDomain, rs.toString())) {
                            dshGroup = lookupGroup(rs);
                        }
                    }
                    if (dshGroup != null) {
                        ldapGroups.add(dshGroup);
                    }
                }
            }
            Set<DSHandle> joined = new HashSet<DSHandle>();
            DbResultIterator sources = _besBackendSession.getSources(LINK_MEMBERSHIP, dshUser, false,
                                                                     new DSSelectSet(new String[] { "remote_DN", "domain" }));
            List<DSHandle> leave = new ArrayList<DSHandle>();
            while (sources.hasNext()) {
                DbResultItem item = sources.next();
                joined.add(item.getHandle());
                String dn = (String) item.getProperties().get("remote_DN");
                String domain = (String) item.getProperties().get("domain");
                // Only groups with a remote_DN in an LDAP domain are left, and only when the
                // search no longer lists them; other groups keep the user.
                if (dn != null && dn.length() > 0 && domain != null && _duLdap.isLDAP(domain)
                    && !ldapGroups.contains(item.getHandle())) {
                    leave.add(item.getHandle());
                }
            }
            DSHandle[] user = new DSHandle[] { dshUser };
            for (DSHandle group : leave) {
                _besBackendSession.removeDestinations(group, "membership", user);
            }
            // Joins only groups the user is not yet in, so repeated runs make no duplicate links.
            for (DSHandle group : ldapGroups) {
                if (!joined.contains(group)) {
                    _besBackendSession.addDestinations(group, "membership", user);
                }
            }
        } catch (DirectoryException e) {
            throw e;
        } catch (DSException e) {
            throw new DirectoryException(2, e);
        } catch (RemoteException e) {
            throw new DirectoryException(2, e);
        }
    }

    private List<String> memberDns(Attributes attrs) throws NamingException {
        Set<String> memberAttrs = new HashSet<String>();
        for (String[] row : _dcLdap.getObjectDataGroup()) {
            // The third column of each group object data row names a member attribute; with none
            // configured, "uniquemember" is used.
            if (row.length > 2 && row[2] != null && row[2].length() > 0) {
                memberAttrs.add(row[2]);
            }
        }
        if (memberAttrs.isEmpty()) {
            memberAttrs.add("uniquemember");
        }
        List<String> dns = new ArrayList<String>();
        // Values of every member attribute are collected one after another, duplicates included;
        // synchronizeGroup drops the repeats.
        for (String name : memberAttrs) {
            Attribute a = attrs.get(name);
            if (a != null) {
                for (NamingEnumeration<?> e = a.getAll(); e.hasMore();) {
                    dns.add(e.next().toString());
                }
            }
        }
        return dns;
    }

    /** The DocuShare principal of a member DN: a user of an LDAP domain, or a group. */
    private DSHandle memberHandle(RdnSequence rsMember, boolean bAutoMemberCreation) throws DSException {
        String domain = _duLdap.getDomain(rsMember.getSuffix());
        // A DN whose suffix belongs to no domain gives an empty name, and the member is skipped.
        if (domain.length() == 0) {
            return null;
        }
        // Each member costs one LDAP read, and a member whose entry no longer exists is skipped.
        Attributes attrs = readEntry(domain, rsMember.toString());
        if (attrs == null) {
            return null;
        }
        // An entry with the configured user object class is a user, found by its pure username in
        // its own domain; any other entry is looked up as a DocuShare group and never created.
        if (hasObjectClass(attrs, _dcLdap.getUserObjectClass())) {
            String username;
            try {
                username = getPureUsername(firstValue(attrs, getUsernameAttribute()));
            } catch (NamingException e) {
                throw new DirectoryException(2, e);
            }
            if (username == null || username.length() == 0) {
                return null;
            }
            DSHandle user = _besBackendSession.lookupUser(domain, username);
            if (user == null && bAutoMemberCreation && _createExternalDsPrincipal("User", domain, username)) {
                user = _besBackendSession.lookupUser(domain, username);
            }
            return user;
        }
        return lookupGroup(rsMember);
    }

    /*------------------------------------------------------------*
     *  Listings
     *------------------------------------------------------------*/

    /**
     * The LDAP users or groups of the domain, each as a map of the requested DocuShare properties
     * (String values; "remote_DN" and "domain" included when asked for). sFilter narrows the search
     * ("attr=value" or "&(a=1)(b=2)"); lSizeLimit 0 is no limit.
     */
    public ArrayList<HashMap<String, Object>> getExternalObjectsInDomain(String sClassname, String sDomain, String[] saProperties,
                                                                         String sFilter, long lSizeLimit)
        throws DirectoryException {
        if (sDomain == null) {
            throw new DirectoryException(8, "Illegal argument values");
        }
        boolean isUser = !"Group".equals(sClassname);
        String filter = isUser ? _duLdap.setUserSearchFilter(null)
                               : _duLdap.setGroupSearchFilter(null, true, _dcLdap.getEnableDynamicGroups(), null);
        if (sFilter != null && sFilter.trim().length() > 0) {
            String f = sFilter.trim();
            // Example: with sFilter "mail=a*" the filter becomes "(&" + the class filter +
            // "(mail=a*))"; a filter already starting with "(" is inserted unchanged.
            filter = "(&" + filter + (f.startsWith("(") ? f : "(" + f + ")") + ")";
        }
        RdnSequence ns = _duLdap.getNamespace(sDomain);
        String base = (ns == null) ? "" : ns.toString();
        // Without requested properties the standard user or group info keys are used.
        if (saProperties == null) {
            saProperties = isUser ? com.cymelia.docushare.directory.DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
                                  : com.cymelia.docushare.directory.DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS;
        }
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        // lSizeLimit caps the LDAP result count; when the server stops at the limit, the results
        // received up to then are returned.
        for (SearchResult sr : search(sDomain, base, filter, _duLdap.getDomainSearchScope(sDomain), null, lSizeLimit)) {
            Map<String, String> values = attributesToStrings(isUser ? "User" : "Group", sDomain, sr.getNameInNamespace(),
                                                             sr.getAttributes());
            HashMap<String, Object> row = new HashMap<String, Object>();
            for (int i = 0; i < saProperties.length; i++) {
                String v = values.get(saProperties[i]);
                // A requested property the entry does not map comes back as "" rather than being
                // left out.
                row.put(saProperties[i], (v == null) ? "" : v);
            }
            if (isUser) {
                // For users the username is always set from the entry, requested or not, and is
                // null when the entry lacks the username attribute.
                row.put("username", values.get("username"));
            }
            row.put("domain", sDomain);
            result.add(row);
        }
        return result;
    }

    /**
     * The DocuShare users or groups of the domain, each as a map of the requested properties as
     * strings, with "domain" and, for users, "username" always present. saNames keeps only the
     * named users (by username, or groups by title); saFilterKeys ("prop=value", "*" as wildcard)
     * keep those whose properties match all keys. lSizeLimit 0 is no limit.
     */
    public ArrayList<HashMap<String, Object>> getInternalObjectsInDomain(String sClassname, String sDomain, String[] saProperties,
                                                                         boolean bIsUser, String[] saNames,
                                                                         String[] saFilterKeys, long lSizeLimit)
        throws DirectoryException {
        if (sDomain == null) {
            throw new DirectoryException(8, "Illegal argument values");
        }
        openSession();
        // bIsUser picks the name property (username or title), while sClassname alone picks the
        // backend class.
        String nameProp = bIsUser ? "username" : "title";
        Set<String> select = new HashSet<String>();
        if (saProperties != null) {
            for (int i = 0; i < saProperties.length; i++) {
                select.add(saProperties[i]);
            }
        }
        // The name property, domain and each filter key's property are always selected, so a row
        // can hold more keys than were requested.
        select.add(nameProp);
        select.add("domain");
        String[][] filters = parseFilterKeys(saFilterKeys);
        for (int i = 0; i < filters.length; i++) {
            select.add(filters[i][0]);
        }
        Set<String> names = null;
        if (saNames != null) {
            names = new HashSet<String>();
            for (int i = 0; i < saNames.length; i++) {
                if (saNames[i] != null) {
                    // Names compare trimmed and case-insensitively; an empty array keeps no
                    // object, while null keeps every one.
                    names.add(saNames[i].trim().toLowerCase());
                }
            }
        }
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        try {
            DbResultIterator it = _besBackendSession.instances(sClassname, new DSSelectSet(select), 4, "domain", sDomain);
            // The limit counts rows that passed the name and key filters, not objects read from
            // the backend.
            while (it.hasNext() && (lSizeLimit <= 0 || result.size() < lSizeLimit)) {
                Map<?, ?> props = it.next().getProperties();
                Object name = props.get(nameProp);
                if (names != null && (name == null || !names.contains(name.toString().toLowerCase()))) {
                    continue;
                }
                if (!matches(props, filters)) {
                    continue;
                }
                HashMap<String, Object> row = new HashMap<String, Object>();
                for (String p : select) {
                    Object v = props.get(p);
                    // Every value is returned as a string, with "" for a missing one.
                    row.put(p, (v == null) ? "" : v.toString());
                }
                result.add(row);
            }
        } catch (DSException e) {
            throw new DirectoryException(2, e);
        }
        return result;
    }

    private static String[][] parseFilterKeys(String[] saFilterKeys) {
        if (saFilterKeys == null) {
            return new String[0][];
        }
        List<String[]> list = new ArrayList<String[]>();
        for (int i = 0; i < saFilterKeys.length; i++) {
            String key = saFilterKeys[i];
            int eq = (key == null) ? -1 : key.indexOf('=');
            // Keys without '=' or with nothing before it are dropped; "mail = a*" gives the pair
            // "mail" and "a*".
            if (eq > 0) {
                list.add(new String[] { key.substring(0, eq).trim(), key.substring(eq + 1).trim() });
            }
        }
        return list.toArray(new String[list.size()][]);
    }

    /** Whether the properties match every filter key; a "*" in a key's value matches any text. */
    private static boolean matches(Map<?, ?> props, String[][] filters) {
        for (int i = 0; i < filters.length; i++) {
            Object v = props.get(filters[i][0]);
            // Example: value "a*b" splits into "a" and "b", joined by ".*" between quoted parts;
            // split with -1 keeps a trailing empty part, so "a*" still ends in ".*".
            String[] parts = filters[i][1].split("\\*", -1);
            StringBuffer regex = new StringBuffer();
            for (int j = 0; j < parts.length; j++) {
                if (j > 0) {
                    regex.append(".*");
                }
                // Each part is unescaped before quoting, so "\2a" in a key matches a literal '*';
                // both sides are lower-cased, making the match case-insensitive.
                regex.append(Pattern.quote(unescapeFilterValue(parts[j]).toLowerCase()));
            }
            // The whole value must match, and a property the object lacks fails the key.
            if (v == null || !v.toString().toLowerCase().matches(regex.toString())) {
                return false;
            }
        }
        return true;
    }

    /** The LDAP attribute that the configuration maps the DocuShare property to, or "". */
    public String getLdapGlobalAttrId(String sClassname, String sDsPropName) {
        Hashtable<String, String[]> map = "Group".equals(sClassname) ? _dcLdap.getGlobalPropertyMapGroups()
                                                                     : _dcLdap.getGlobalPropertyMapUsers();
        String[] row = (map == null) ? null : map.get(sDsPropName);
        // The first column of the mapping row is the LDAP attribute; a missing row or attribute
        // gives "".
        return (row == null || row[0] == null) ? "" : row[0].trim();
    }

    /*------------------------------------------------------------*
     *  Mapping of entries to properties
     *------------------------------------------------------------*/

    private Map<String, Object> entryToDsProperties(String sClassname, String sDomain, SearchResult entry, boolean bForCreate)
        throws DirectoryException {
        return attributesToDsProperties(sClassname, sDomain, entry.getNameInNamespace(), entry.getAttributes(), bForCreate);
    }

    /** The mapped DocuShare properties of an entry, converted to their property types. */
    private Map<String, Object> attributesToDsProperties(String sClassname, String sDomain, String sDn, Attributes attrs,
                                                         boolean bForCreate)
        throws DirectoryException {
        Map<String, String> values = attributesToStrings(sClassname, sDomain, sDn, attrs);
        Map<String, Object> props = new HashMap<String, Object>();
        for (Map.Entry<String, String> v : values.entrySet()) {
            String prop = v.getKey();
            // These three stay strings, while other values go through the type conversion of their
            // property.
            if ("remote_DN".equals(prop) || "domain".equals(prop) || "username".equals(prop)) {
                props.put(prop, v.getValue());
            } else if (v.getValue() != null) {
                props.put(prop, _duLdap.convertStringToObject(sClassname, v.getValue(), prop));
            }
        }
        if (bForCreate && "Group".equals(sClassname)) {
            props.put("domain", sDomain);
        }
        return props;
    }

    /** The mapped properties of an entry as strings, with remote_DN, domain and, for users, username. */
    private Map<String, String> attributesToStrings(String sClassname, String sDomain, String sDn, Attributes attrs)
        throws DirectoryException {
        boolean isUser = !"Group".equals(sClassname);
        Hashtable<String, String[]> map = isUser ? _dcLdap.getGlobalPropertyMapUsers() : _dcLdap.getGlobalPropertyMapGroups();
        Map<String, String> values = new HashMap<String, String>();
        try {
            // Only the first value of each mapped attribute is kept, and unmapped or absent
            // attributes add nothing.
            for (Map.Entry<String, String[]> row : map.entrySet()) {
                String attr = row.getValue()[0];
                if (attr != null && attr.trim().length() > 0) {
                    String v = firstValue(attrs, attr.trim());
                    if (v != null) {
                        values.put(row.getKey(), v);
                    }
                }
            }
            if (isUser) {
                // The username is the username attribute passed through getPureUsername, and null
                // when the entry lacks that attribute.
                values.put("username", getPureUsername(firstValue(attrs, getUsernameAttribute())));
                values.put("remote_DN", userRemoteDn(sDomain, sDn));
            } else {
                values.put("remote_DN", sDn);
                if (values.get("title") == null) {
                    // A group without a mapped title is named after the value of its first RDN.
                    values.put("title", new RdnSequence(sDn).getRdnValue());
                }
            }
        } catch (NamingException e) {
            throw new DirectoryException(2, e);
        }
        // domain is put last, so a mapping row named "domain" cannot override it.
        values.put("domain", sDomain);
        return values;
    }

    /** A user's remote_DN: the DN below the domain's namespace, without the RDN key of the first RDN. */
    private String userRemoteDn(String sDomain, String sDn) {
        RdnSequence rs = new RdnSequence(sDn);
        RdnSequence ns = _duLdap.getNamespace(sDomain);
        // Example: "cn=jdoe,ou=Sales,dc=example,dc=com" under namespace "dc=example,dc=com"
        // becomes "cn=jdoe,ou=Sales" and then "jdoe,ou=Sales"; a DN not below the namespace, or
        // equal to it, is kept whole before the key is dropped.
        String relative = (ns != null && !ns.isEmpty() && rs.endsWith(ns.toString()) && rs.length() > ns.length())
                          ? rs.removeSuffix(ns.toString()) : sDn;
        return new RdnSequence(relative).getFullRdnValue();
    }

    private String getRdnAttribute() {
        String key = _dcLdap.getRdnKey();
        key = (key == null) ? "" : key.trim();
        // A key configured as "uid=" gives "uid", and an empty or missing key gives "cn".
        if (key.endsWith("=")) {
            key = key.substring(0, key.length() - 1).trim();
        }
        return (key.length() == 0) ? "cn" : key;
    }

    private String getUsernameAttribute() {
        String attr = getLdapGlobalAttrId("User", "username");
        // Without a username mapping the RDN attribute names the user.
        return (attr.length() == 0) ? getRdnAttribute() : attr;
    }

    private static String firstValue(Attributes attrs, String sName) throws NamingException {
        Attribute a = attrs.get(sName);
        // An absent or empty attribute yields null; of a multi-valued attribute only the first
        // value is returned.
        if (a == null || a.size() == 0) {
            return null;
        }
        Object v = a.get();
        return (v == null) ? null : v.toString();
    }

    private static boolean hasObjectClass(Attributes attrs, String sObjectClass) throws DirectoryException {
        try {
            Attribute a = attrs.get("objectClass");
            if (a != null) {
                for (NamingEnumeration<?> e = a.getAll(); e.hasMore();) {
                    // Object classes are compared without regard to case.
                    if (e.next().toString().equalsIgnoreCase(sObjectClass)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (NamingException e) {
            throw new DirectoryException(2, e);
        }
    }

    /** Escapes an assertion value of an LDAP filter (RFC 4515). */
    private static String escapeFilterValue(String sValue) {
        StringBuffer sb = new StringBuffer(sValue.length());
        for (int i = 0; i < sValue.length(); i++) {
            char c = sValue.charAt(i);
            // Example: "a*(b)" becomes "a\2a\28b\29".
            switch (c) {
            case '\\': sb.append("\\5c"); break;
            case '*':  sb.append("\\2a"); break;
            case '(':  sb.append("\\28"); break;
            case ')':  sb.append("\\29"); break;
            case '\0': sb.append("\\00"); break;
            default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Undoes escapeFilterValue for the values that filter keys carry. */
    private static String unescapeFilterValue(String sValue) {
        // "\5c" is undone last, so an escaped backslash followed by "2a" stays "\2a" instead of
        // turning into '*'; "\3c" and "\3e" are undone as well though escapeFilterValue never
        // produces them.
        return sValue.replace("\\2a", "*").replace("\\28", "(").replace("\\29", ")").replace("\\3c", "<")
                     .replace("\\3e", ">").replace("\\00", "\0").replace("\\5c", "\\");
    }

    /*------------------------------------------------------------*
     *  LDAP access
     *------------------------------------------------------------*/

    /** The user's entry in the domain (searched by the username attribute), or null. */
    private SearchResult findUserEntry(String sDomain, String sUsername) throws DirectoryException {
        RdnSequence ns = _duLdap.getNamespace(sDomain);
        String base = (ns == null) ? "" : ns.toString();
        // The escaped username is ANDed with the configured user filter.
        String filter = "(&" + _duLdap.setUserSearchFilter(null) + "(" + getUsernameAttribute() + "="
                        + escapeFilterValue(sUsername) + "))";
        // At most two results are asked for, enough to tell one match from several without reading
        // them all.
        List<SearchResult> found = search(sDomain, base, filter, _duLdap.getDomainSearchScope(sDomain), null, 2);
        if (found.isEmpty()) {
            return null;
        }
        if (found.size() > 1) {
            // With several matches, the first one in server order is used.
            _dscLog.warn("findUserEntry: more than one LDAP entry for " + sUsername + " in " + sDomain + ", using the first");
        }
        return found.get(0);
    }

    /** The attributes of the entry with the given DN, or null when there is none. */
    private Attributes readEntry(String sDomain, String sDn) throws DirectoryException {
        DirContext ctx = connect(sDomain);
        try {
            // A missing DN gives null; any other naming error drops the domain's cached connection
            // so the next call reconnects, and raises code 2.
            return ctx.getAttributes(sDn);
        } catch (NameNotFoundException e) {
            return null;
        } catch (NamingException e) {
            dropConnection(sDomain);
            throw new DirectoryException(2, e);
        }
    }

    private List<SearchResult> search(String sDomain, String sBase, String sFilter, int iScope, String[] saAttributes,
                                      long lSizeLimit) throws DirectoryException {
        DirContext ctx = connect(sDomain);
        SearchControls controls = new SearchControls();
        controls.setSearchScope(iScope);
        // A negative limit is sent as 0, which JNDI treats as no limit.
        controls.setCountLimit(lSizeLimit < 0 ? 0 : lSizeLimit);
        // The connection timeout doubles as the search time limit in milliseconds, capped to the
        // int range.
        controls.setTimeLimit((int) Math.min(Integer.MAX_VALUE, ldapConnectionTimeOut));
        controls.setReturningAttributes(saAttributes);
        List<SearchResult> results = new ArrayList<SearchResult>();
        try {
            NamingEnumeration<SearchResult> e = ctx.search(sBase, sFilter, controls);
            try {
                while (e.hasMore()) {
                    results.add(e.next());
                }
            } catch (SizeLimitExceededException limit) {
                // the results up to the limit are kept
            } finally {
                // The enumeration is closed even when reading stopped at the size limit.
                e.close();
            }
        } catch (NameNotFoundException e) {
            // A search base that does not exist gives an empty list, not an error.
            _dscLog.debug("search: no entry " + sBase);
        } catch (NamingException e) {
            // Other errors drop the cached connection so that the next call builds a new one.
            dropConnection(sDomain);
            throw new DirectoryException(2, e);
        }
        return results;
    }

    /** The open connection of the domain, made with the domain's settings (agent or anonymous). */
    private synchronized DirContext connect(String sDomain) throws DirectoryException {
        // Synchronized so concurrent callers share one connection per domain instead of each
        // building its own.
        DirContext ctx = _mContexts.get(sDomain);
        if (ctx != null) {
            return ctx;
        }
        Hashtable<String, Object> env = connectionEnvironment(sDomain);
        NamingException last = null;
        String[] urls = ldapUrls(sDomain);
        for (int i = 0; i < urls.length; i++) {
            env.put(Context.PROVIDER_URL, urls[i]);
            try {
                ctx = new DSInitialDirContext(env);
                _mContexts.put(sDomain, ctx);
                return ctx;
            } catch (AuthenticationException e) {
                // A refused agent bind ends the attempt at once with code 1 instead of trying
                // further URLs.
                throw new DirectoryException(1, "LDAP agent authentication failed", e);
            } catch (NamingException e) {
                // Any other failure moves on to the next URL; the last one becomes the cause of
                // code 3.
                last = e;
            }
        }
        throw new DirectoryException(3, "No LDAP server reached for domain " + sDomain, last);
    }

    private synchronized void dropConnection(String sDomain) {
        DirContext ctx = _mContexts.remove(sDomain);
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException e) {
                // the connection is gone either way
            }
        }
    }

    private synchronized void closeConnections() {
        // Iterates over a copy of the keys because dropConnection removes entries from the map.
        for (Iterator<String> it = new ArrayList<String>(_mContexts.keySet()).iterator(); it.hasNext();) {
            dropConnection(it.next());
        }
    }

    /** The domain's own LDAP server settings (the domain table's ldap_server), or null. */
    private HashMap<?, ?> domainServerConfig(String sDomain) {
        DomainTableImpl dt = null;
        try {
            dt = new DomainTableImpl();
            String xml = dt.getLdapServer(sDomain);
            HashMap<?, ?> hm = (xml == null || xml.length() == 0) ? null : DirectoryUtilsLDAP.parseLdapServer(xml);
            // An empty or unparsable ldap_server value, or any error, gives null, and the domain
            // then uses the global configuration.
            return (hm == null || hm.isEmpty()) ? null : hm;
        } catch (Exception e) {
            return null;
        } finally {
            if (dt != null) {
                dt.close();
            }
        }
    }

    private static String setting(HashMap<?, ?> hm, String sKey) {
        Object v = (hm == null) ? null : hm.get(sKey);
        return (v == null) ? "" : v.toString().trim();
    }

    private boolean sslFor(HashMap<?, ?> hm) {
        if (hm == null) {
            // Without domain settings the global SSL switch applies; with them, only an "ssl"
            // value of "true" or "yes" in any case turns SSL on, so domain settings without it
            // mean no SSL.
            return _dcLdap.getEnableSsl();
        }
        String ssl = setting(hm, "ssl").toLowerCase();
        return ssl.equals("true") || ssl.equals("yes");
    }

    private String[] ldapUrls(String sDomain) {
        HashMap<?, ?> hm = domainServerConfig(sDomain);
        boolean ssl = sslFor(hm);
        if (hm == null) {
            return _duLdap.getLdapUrls(ssl, _bDisableEncryption);
        }
        // The port starts from the global SSL or plain port and is replaced by the domain's port
        // when that parses as a number; hosts likewise fall back to the global hosts.
        int port = ssl ? _dcLdap.getSslPort() : _dcLdap.getPort();
        try {
            if (setting(hm, "port").length() > 0) {
                port = Integer.parseInt(setting(hm, "port"));
            }
        } catch (NumberFormatException e) {
            // the configured port stays
        }
        String hosts = setting(hm, "hosts").length() > 0 ? setting(hm, "hosts") : _dcLdap.getHosts();
        return _duLdap.getLdapUrls(ssl, _bDisableEncryption, port, hosts);
    }

    private Hashtable<String, Object> connectionEnvironment(String sDomain) {
        HashMap<?, ?> hm = domainServerConfig(sDomain);
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // Connect and read timeouts of the JNDI LDAP provider, given as millisecond strings.
        env.put("com.sun.jndi.ldap.connect.timeout", Long.toString(ldapConnectionTimeOut));
        env.put("com.sun.jndi.ldap.read.timeout", Long.toString(ldapConnectionTimeOut));
        // SSL is requested only when enabled for the domain and not turned off by the license
        // flag.
        if (sslFor(hm) && !_bDisableEncryption) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        }
        String agentDn = _dcLdap.getAgentDn();
        String agentPassword = _dcLdap.getAgentPassword();
        int agentType = _dcLdap.getAgentType();
        // A domain's own agent DN or password forces agent binding, type 1, even when the global
        // configuration binds anonymously.
        if (setting(hm, "agentdn").length() > 0) {
            agentDn = setting(hm, "agentdn");
            agentType = 1;
        }
        if (setting(hm, "agentpassword").length() > 0) {
            agentPassword = setting(hm, "agentpassword");
            agentType = 1;
        }
        // Binding as agent needs type 1 and a non-empty DN, else the connection is anonymous; an
        // empty auth level means simple authentication, and a null password is sent as "".
        if (agentType == 1 && agentDn != null && agentDn.length() > 0) {
            String level = _dcLdap.getAuthLevel();
            env.put(Context.SECURITY_AUTHENTICATION, (level == null || level.length() == 0) ? "simple" : level);
            env.put(Context.SECURITY_PRINCIPAL, agentDn);
            env.put(Context.SECURITY_CREDENTIALS, (agentPassword == null) ? "" : agentPassword);
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        }
        return env;
    }

    /*------------------------------------------------------------*
     *  DocuShare session
     *------------------------------------------------------------*/

    /** Opens, once, a session of the DocuShare administrator, through which accounts are changed. */
    private void openSession() throws DirectoryException {
        // The session is created once and reused by every call until closeSession; a null session
        // from the backend is also reported with code 1717.
        if (_besBackendSession != null) {
            return;
        }
        try {
            BackendServerImpl server = BackendServerImpl.getInstance();
            BackendCredential credential = server.createCredential(server.admin_handle);
            _besBackendSession = (BackendSessionImpl) server.createSession(credential, "DSServer-Long-Lived").getBSession();
        } catch (DSException e) {
            throw new DirectoryException(1717, e);
        }
        if (_besBackendSession == null) {
            throw new DirectoryException(1717, "No DocuShare session");
        }
    }

    private void closeSession() {
        if (_besBackendSession != null) {
            try {
                _besBackendSession.close();
            } catch (DSException e) {
                _dscLog.error("closeSession: " + e.getMessage());
            }
            // The field is cleared even when closing failed, so the next openSession builds a new
            // session.
            _besBackendSession = null;
        }
    }
}
