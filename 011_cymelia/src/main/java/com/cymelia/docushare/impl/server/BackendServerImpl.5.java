package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.rmautoclassify.AutoClassifyService;
import com.cymelia.docushare.subscription.impl.SubscriptionSvc;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * Implementation of the <strong>Backend Server</strong>.
 */
public class BackendServerImpl extends AbstractBackendImpl
  implements BackendServer, IConfigurable, DSService, DSListener {

  AutoClassifyService autoClassifyService;

  SubscriptionSvc subscriptionService;

  public final DSServerID serverID;

  /** handle of the admin user (has all permissions) */
  public DSHandle admin_handle = null;

  /** handle of the guest user  */
  public DSHandle guest_handle = null;

  /** handle of the Site Administrator group  */
  public DSHandle site_admin_handle = null;

  /** handle of the Content Administrator group  */
  public DSHandle content_admin_handle = null;

  /** handle of the Account Administrator group  */
  public DSHandle account_admin_handle = null;

  /** handle of the All Users group  */
  public DSHandle all_users_handle = null;

  /** handle of the Registered Users group  */
  public DSHandle registered_users_handle = null;

  /** handle of the Minimum User level group  */
  public DSHandle minimum_users_handle = null;

  /** handle of the All But Read Only Users group  */
  public DSHandle all_but_readonly_users_handle = null;

  /** set of backend session objects */
  private final static WeakHashSet<BackendSession> sessionSet = new WeakHashSet<BackendSession>();

  /**
   * Caches DbMemberships based on a DSHandle.
   */
  private Map<DSHandle, DbMembership> memberships = Collections.synchronizedMap( new HashMap<DSHandle, DbMembership>() );

  /**
   * Caches domain information based on a user DSHandle.
   */
  private HashMap<DSHandle, String> userDomainMap = new HashMap<DSHandle, String>();

  /**
   * Caches user level information based on a user DSHandle.
   */
  private HashMap<DSHandle, String> userLevelMap = new HashMap<DSHandle, String>();

  /**
   * Caches multiple domain information based on a domain name.
   */
  private Map<String, Map<DSHandle, DSHandle>> domainPrincipals = new HashMap<String, Map<DSHandle, DSHandle>>();

  /**
   * Caches user isActive information based on a user DSHandle.
   */
  private HashMap<DSHandle, Boolean> userIsActiveMap = new HashMap<DSHandle, Boolean>();

  /**
   * LongLived guest logins tracking support.
   */
  private List<LongLivedLogin> longLivedLogins = null;

  /**
   * ShortLived guest logins tracking support.
   */
  private List<ShortLivedLogin> shortLivedLogins = null;

  /**
   * Synchronizes the lists within the guest tracking support.
   */
  private static Boolean listSynchronizer = new Boolean(true);

  /**
   * Used to track the maximum number of logins for the guest user.
   */
  private int guestLimit = 5;

  /**
   * Used to track number of times client has exceeded guestLimit.
   */
  private int guestLimitExceeded = 0;

  /**
   * Caches a count of the number of ALive user instances for each user level.
   */
  private Map<String, Integer> userLevelInstanceCounts = new HashMap<String, Integer>();

  /**
   * Synchronizes the lists within the user instance count structure.
   */
  private Boolean userInstanceCountSynchronizer = new Boolean(true);

  /*****
   * BEGIN SESSION MANAGEMENT METHODS
   *****/

  protected ReleaseSessionThread releaseSessionThread = null;

  private DSCommonPropsBean commonPropsBean = new DSCommonPropsBean();

  public Logger logger = null;

  private static boolean systemHasQuotas = false;

  private static boolean systemHasClassifications = false;

  private static boolean systemHasAutoRoutingIDs = false;

  /**
   * Called by the BackendSession when it has logged out.
   *
   * @param backendSession Session to be released.
   */
  void releaseSession(BackendSession backendSession) throws DSException {
      if ( logger.isTraceEnabled() )
        logger.trace("releaseSession");
    
      // remove it now
      sessionSet.remove(backendSession);

      try {
          // flush any resources associated with this session
          removeAppSession(backendSession.getSessionID());
        
          // Check for guest user.
          DSHandle user = backendSession.getLoginPrincipalHandle();
          // Only guest logins are tracked in the long-lived list. The list is changed under the
          // shared static listSynchronizer so it stays consistent with other users of that lock.
          if (user.equals(guest_handle)) {
              synchronized (listSynchronizer) {
                  removeExistingLongLivedLogin(user, backendSession.getSessionID());
              }
          }

          // hand the session to the release thread for deferred cleanup
          releaseSessionThread.releaseThisSession(backendSession);
      }
      catch (Exception e) {
          // Cleanup failures are logged and swallowed, so callers such as dropGuestSessions go on
          // releasing the remaining sessions.
          logger.info("BackendServerImpl.releaseSession: got this possibly routine exception cleaning up a session: " + e.getClass().getName() +
                      " with this message: " + e.getMessage());
          e.printStackTrace();
      }
  }

  /**
   * Determines the number of connections a guest user can establish.
   */
  private boolean canAddLogin() {
    // Fast path: room remains without pruning. With guestLimit 5 and 1 long plus 3 short logins, 5
    // > 4 returns true at once.
    if (guestLimit > (longLivedLogins.size() + shortLivedLogins.size()))
      return true;

    // Long-lived logins are never pruned here, so if they alone fill the limit, removing expired
    // short-lived entries cannot free a slot.
    if (guestLimit <= longLivedLogins.size())
      return false;

    if (logger.isDebugEnabled())
      logger.debug("Cleaning up shortLivedLogins list.");

    // Expired short-lived logins count against the limit until this pass removes them. With
    // guestLimit 5, 2 long and 3 short logins of which one has expired, the count drops to 4 and
    // the check below returns true.
    Iterator<ShortLivedLogin> iter = shortLivedLogins.iterator();
    while (iter.hasNext()) {
      ShortLivedLogin ll = iter.next();
      if (ll.isExpired()) iter.remove();
    }

    if (logger.isDebugEnabled())
      logger.debug("After cleanup size is " + shortLivedLogins.size());

    return (guestLimit > (longLivedLogins.size() + shortLivedLogins.size()));
  }

  /**
   * Determines if the user has already established a connection.
   */
  private int getExistingShortLivedLogin(BackendCredential credential) {
    // A login matches when its stored credential hash equals this credential's hashCode. The
    // method returns that entry's index, or -1 when none matches.
    for (int i = 0; i < shortLivedLogins.size(); i++) {
      ShortLivedLogin ll = (ShortLivedLogin) shortLivedLogins.get(i);
      if (ll.getCredentialHash() == credential.hashCode())
        return i;
    }
    return -1;
  }

  /**
   * Removes previous short lived connections for this user.
   */
  private void removeExistingShortLivedLogin(DSHandle userHandle, long sessionID) {
    if (logger.isDebugEnabled())
      logger.debug("removeExistingShortLivedLogin for " + sessionID);

    // Only the first entry with this session id is removed. userHandle does not take part in the
    // match.
    Iterator<ShortLivedLogin> iter = shortLivedLogins.iterator();
    while (iter.hasNext()) {
      ShortLivedLogin ll = iter.next();
      if (ll.getSessionID() == sessionID) {
        iter.remove();
        break;
      }
    }
  }

  /**
   * Removes previous long lived connections for this user.
   */
  private void removeExistingLongLivedLogin(DSHandle userHandle, long sessionID) {
    if (logger.isDebugEnabled())
      logger.debug("removeExistingLongLivedLogin for " + sessionID);

    Iterator<LongLivedLogin> iter = longLivedLogins.iterator();
    while (iter.hasNext()) {
      LongLivedLogin ll = iter.next();
      if (ll.getSessionID() == sessionID) {
        iter.remove();
        break;
      }
    }
  }

  /**
   * This logs only the limit and the two list sizes, without the entries.
   */
  public void showLoginStats() {
    logger.info("Guest login limit: " + guestLimit);
    logger.info("Current SHORTLived sessions(" + shortLivedLogins.size() +
                "):");
    logger.info("Current LONGLived sessions (" + longLivedLogins.size() +
                "):");
  }

  @Override
  public int getActiveGuestCount() throws DSException {
    int shorts = 0;
    Iterator<ShortLivedLogin> iter = shortLivedLogins.iterator();
    while (iter.hasNext()) {
      ShortLivedLogin ll = iter.next();
      // Expired short-lived entries that have not yet been pruned are skipped, so this count can
      // be lower than the list sizes used in canAddLogin.
      if (!ll.isExpired()) shorts++;
    }
    return (longLivedLogins.size() + shorts);
  }

  @Override
  public int getGuestLimitExceededCount() throws DSException {
    return guestLimitExceeded;
  }

  /**
   * Drops sessions that are no longer allowed after a change of site access.
   *
   * @param oldSiteAccess The previous site access setting.
   * @param newSiteAccess The new site access setting.
   */
  private void validateExistingSessions(String oldSiteAccess, String newSiteAccess) throws DSException {
    // Nothing is dropped when the setting is unchanged or becomes "guest". Leaving "guest" drops
    // guest sessions. Switching to "admin" from any other value drops non-admin sessions.
    if (!oldSiteAccess.equals(newSiteAccess) && !newSiteAccess.equals("guest")) {
      if (oldSiteAccess.equals("guest")) {
        dropGuestSessions();
      }
      else if (newSiteAccess.equals("admin")) {
        dropNonAdminSessions();
      }
      return;
    }
  }

  /**
   * Releases all sessions logged in as the guest user.
   */
  private void dropGuestSessions() throws DSException {
    List<BackendSession> guestSessions = new ArrayList<BackendSession>();
    // Sessions are collected first and released afterwards because releaseSession removes each one
    // from sessionSet. Removing them during this iteration would change the set while it is being
    // walked.
    for (BackendSession session : sessionSet) {
      DSHandle login = null;
      try {
        login = session.getLoginPrincipalHandle();
      }
      catch (RemoteException e) {
        throw new DSException(28, e);
      }
      if (login.equals(guest_handle))
        guestSessions.add(session);
    }
    for (int i = 0; i < guestSessions.size(); i++) {
      BackendSession session = guestSessions.get(i);
      releaseSession(session);
    }
  }

  /**
   * Releases all sessions whose login principal is not an administrator.
   */
  private void dropNonAdminSessions() throws DSException {
    List<BackendSession> nonAdminSessions = new ArrayList<BackendSession>();
    // As in dropGuestSessions, sessions are collected before release so sessionSet is not changed
    // during the loop. One RemoteException stops the scan and releases nothing.
    for (BackendSession session : sessionSet) {
      DbMembership membership = null;
      try {
        membership = getMembership(session.getLoginPrincipalHandle());
      }
      catch (RemoteException e) {
        throw new DSException(28, e);
      }
      if (!membership.isAnyAdmin())
        nonAdminSessions.add(session);
    }
    for (int i = 0; i < nonAdminSessions.size(); i++) {
      BackendSession session = nonAdminSessions.get(i);
      releaseSession(session);
    }
  }

  /*****
   * END SESSION MANAGEMENT METHODS
   *****/

  /**
   * Returns the membership for the given user handle
   *
   * @param handle A user DSHandle.
   * @return the membership for the given user handle
   * @exception DSException Thrown for general exceptions.
   */
  public DbMembership getMembership(DSHandle handle) throws DSException {
    DbMembership membership = getMembershipNoLookup(handle);

    if (membership == null) {
      DbConnection connection = null;
      try {
        connection = getConnection("getMembership");
        membership = getMembership(connection, handle);

        // Cached domain and level values are applied on top of the loaded membership. For a
        // non-User handle only the domain is applied.
        String domain = userDomainMap.get(handle);
        if (domain != null)
          membership.setDomain(domain);

        if (handle.getClassName().equals("User")) {
          String userLevel = userLevelMap.get(handle);
          if (userLevel != null)
            membership.setUserLevel(userLevel);
        }
      }
      finally {
        if (connection != null)
          releaseConnection(connection);
      }

      // This stores the same membership again under the handle. The inner getMembership call has
      // already cached it.
      synchronized (memberships) {
        memberships.put(handle, membership);
      }
    }
    return membership;
  }

  /**
   * Returns the membership for the given user handle (no exceptions).
   *
   * @param handle A user DSHandle.
   * @return a DbMembership for the user DSHandle, no exceptions
   */
  private DbMembership getMembershipNoLookup(DSHandle handle) {
    DbMembership membership;
    synchronized (memberships) {
      membership = (DbMembership) memberships.get(handle);
    }
    return membership;
  }

  /**
   * Returns the membership for the given user handle
   *
   * @param connection  An active connection to a datbase
   * @param handle A user DSHandle.
   * @return the membership for the given user handle
   * @exception DSException Thrown for general exceptions.
   */
public DbMembership getMembership(DbConnection connection, DSHandle handle)
      throws DSException {

    DbMembership membership = getMembershipNoLookup(handle);
      
    if (membership == null) {
      String domainName = userDomainMap.get(handle);
      String userLevel = null;
      boolean isUser = handle.getClassName().equals("User");
      if (isUser) {
          userLevel = userLevelMap.get(handle);
      }
     
      // A lookup is needed when the domain is not cached, or when a user other than admin has no
      // cached level. The admin user's level is never looked up. The properties are loaded with
      // the admin membership, which this method fetches for itself first and caches under
      // admin_handle.
      if (domainName == null || (isUser && (userLevel == null && !handle.equals(admin_handle)))) {
        // we need to get the domain from the database
        // we will have to spend another query of the db to find out the user level or domain
        // don't look for user level of the admin

          DbResultItem resultItem = connection.loadProperties(handle, new DSSelectSet(new String[]{"domain", "userLevel"}), getMembership(connection, admin_handle));
        if (domainName == null)
          domainName = (String) resultItem.getProperties().get("domain");
        // Every membership needs a domain, and getDomainPrincipalsMap below needs a non-null name.
        if (domainName == null)
          throw new DSException("Internal error in BackendServerImpl.getMembership.  Could not find a domain for user " + handle);
        if (isUser && userLevel == null)
          userLevel = (String) resultItem.getProperties().get("userLevel");
      }

      // The domain's principal map lets the connection resolve the admin, guest and group handles
      // for the user's own domain.
      membership = connection.getMembership(handle, getDomainPrincipalsMap(domainName), userLevel);

      membership.setDomain(domainName);
      if (isUser)
        membership.setUserLevel(userLevel);
      // also save the membership in DBConnection in the same form as
      // we get the membership upon login.
      connection.replaceCachedMembership(handle, membership.getMembership());

      synchronized (memberships) {
        memberships.put(handle, membership);
      }

    }
    return membership;
  }

  /**
   * Returns the fully loadeded membership for the given user handle
   *
   * @param handle A user DSHandle.
   * @return the fully loadeded membership for the given user handle
   * @exception DSException Thrown for general exceptions.
   */
public DbMembership getMembershipLoaded(DSHandle handle) throws DSException {
    DbMembership membership = getMembershipNoLookup(handle);
    // A cached membership that is not fully loaded is rebuilt. The isRMContributor call is made
    // here with the connection open so the membership can load through it before it is cached.
    if (membership == null || !membership.isLoaded()) {
      DbConnection connection = null;
      try {
        connection = getConnection("getMembershipWithEverything");
        membership = getMembership(connection, handle);
        membership.isRMContributor(connection);
      }
      finally {
        if (connection != null) {
          releaseConnection(connection);
        }
      }

      synchronized (memberships) {
        memberships.put(handle, membership);
      }
    }
    return membership;
  }

  /**
   * Returns the membership for the given user handle
   *
   * @param connection  An active connection to a datbase
   * @param handle A user DSHandle.
   * @param domain A domain name.
   * @return the membership for the given user handle
   * @exception DSException Thrown for general exceptions.
   */
  public DbMembership getMembershipForUserGroupCreate(DbConnection connection, DSHandle handle, String domain)
    throws DSException {
    // Unlike getMembership, the result is not cached, since it is computed for a domain that may
    // differ from the handle's own.
    return connection.getMembershipForAlternateDomain(handle, domain, getDomainPrincipalsMap(domain));
  }

  /**
   * Retrieves domain object handles in a given named domain.
   *
   * @param domain A domain name.
   * @return An map containing domain object handles.
   * @exception DSException Thrown for general exceptions.
   */
  public Map<DSHandle, DSHandle> getDomainPrincipalsMap(String domain)
    throws DSException {
    Map<DSHandle, DSHandle> principals = (Map<DSHandle, DSHandle>)domainPrincipals.get(domain);
    // The system domain maps each global handle to itself and is rebuilt on every call. Only other
    // domains are stored in domainPrincipals, and only after all nine lookups succeed.
    if (principals == null) {
      principals = new HashMap<DSHandle, DSHandle>();

      // domain check, is this the system domain?
      if (domain.equals(getSystemDomain())) {
        // use the global values
        principals.put(guest_handle, guest_handle);
        principals.put(admin_handle, admin_handle);
        principals.put(site_admin_handle, site_admin_handle);
        principals.put(content_admin_handle, content_admin_handle);
        principals.put(account_admin_handle, account_admin_handle);
        principals.put(all_users_handle, all_users_handle);
        principals.put(registered_users_handle, registered_users_handle);
        principals.put(minimum_users_handle, minimum_users_handle);
        principals.put(all_but_readonly_users_handle, all_but_readonly_users_handle);
      }
      else {
        // retrieve values from domainProps
        String h = null;
        // For other domains each global handle is the key to that domain's own principal, built
        // from the id string in the common properties. A missing property surfaces as
        // NullPointerException and a malformed one as IllegalArgumentException. Both become
        // DSException 9.
        try {
          h = commonPropsBean.getGuestUser(domain);
          principals.put(guest_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getAdminUser(domain);
          principals.put(admin_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getDomainAdmins(domain);
          principals.put(site_admin_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getContentAdmins(domain);
          principals.put(content_admin_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getAccountAdmins(domain);
          principals.put(account_admin_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getAllUsers(domain);
          principals.put(all_users_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getRegisteredUsers(domain);
          principals.put(registered_users_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getMinimumUsers(domain);
          principals.put(minimum_users_handle, new DSHandle(h, serverID));

          h = commonPropsBean.getAllButReadonlyUsers(domain);
          principals.put(all_but_readonly_users_handle, new DSHandle(h, serverID));

          domainPrincipals.put(domain, principals);
        }
        catch (NullPointerException e) {
          throw new DSException(9, "Invalid domain principal", e);
        }
        catch (IllegalArgumentException e) {
          throw new DSException(9, "Bad domain name: " + domain, e);
        }
      }
    }

    return principals;
  }

  /**
   * Update the domain cache with new info
   *
   * @param domain A domain name.
   * @param principals An map of new domain admin object handles.
   */
  public void updateDomainPrincipals(String domain, Map<DSHandle, DSHandle> principals) {
    // A null map evicts the domain, so the next getDomainPrincipalsMap call rebuilds it from the
    // common properties.
    if (principals!=null) {
      domainPrincipals.put(domain, principals);
    }
    else {
      domainPrincipals.remove(domain);
    }
  }

  /**
   * Resets the membership cache.
   */
  public void resetMemberships() {
    // Group changes can affect quota lookups, so those caches are reset together with the full
    // membership reset. The per-handle overload below does not touch them.
    memberships.clear();
    groupsChangedResetQuotaCaches();
  }

  /**
   * Removes selected membership cache entries.
   *
   * @param  handles  A list of handles.
   */
  public void resetMemberships(DSHandle[] handles) {
      // Only the given handles are evicted. Quota caches and the connection-side cache are left as
      // they are.
      for (int i = 0; i < handles.length; i++) {
          memberships.remove(handles[i]);
      }
  }

  /**
   * Clears the memberships cached on a db connection; failures are ignored.
   */
  private void clearDbMembershipCache() {
      DbConnection connection = null;
      try {
          connection = getConnection("clearDbMembershipCache");
          // Any failure is ignored, and the connection is still released in the finally block when
          // one was obtained.
          connection.clearCachedMemberships();
      }
      catch (Exception e) {
      }
      finally {
          if (connection != null) {
              try {
                  releaseConnection(connection);
              }
              catch (DSException ignore) {}
          }
      }
  }

  /**
   * Resets membership caches.
   *
   * @param  forTheseUsers  A list of users.
   * @param  newUserLevel  New user level.
   */
  public void resetUserLevels(DSHandle[] forTheseUsers, String newUserLevel) {
    // maintain the mapping of user handles to user levels
    for (int i = 0; i < forTheseUsers.length; i++) {
      // The level is recorded even for users with no cached membership. That way a later
      // getMembership picks it up from userLevelMap.
      userLevelMap.put(forTheseUsers[i], newUserLevel);

      if (logger.isTraceEnabled()) logger.trace("BackendServerImpl.resetUserLevels: resetting user " + forTheseUsers[i] + " to level " + newUserLevel);

      // get any memberships that we might already have around for this handle...
      DbMembership membership = getMembershipNoLookup(forTheseUsers[i]);

      if (membership != null) {
        // someone already has this cached, so update it in place
        if (logger.isTraceEnabled()) logger.trace("BackendServerImpl.resetUserLevels: reset cached membership");
        // An existing cached membership is changed in place, so every holder of that object sees
        // the new level at once.
        membership.setUserLevel(newUserLevel);
      }
    }

    // always map the guest user to anonymous
    userLevelMap.put(guest_handle, "anonymous");
  }

  /**
   * Returns the user level of a user.
   *
   * @param  forThisUser  A user handle.
   * @return A userLevel.
   */
  public String getUserLevel(DSHandle forThisUser) {
    return (String) userLevelMap.get(forThisUser);
  }

  /**
   * Sets the user level of a user.
   *
   * @param  forThisUser  A user handle.
   * @param  level  a userLevel.
   */
  public void setUserLevel(DSHandle forThisUser, String level) {
    userLevelMap.put(forThisUser, level);
    // Unlike resetUserLevels, the cached membership is evicted, so the next lookup rebuilds it
    // with the new level.
    memberships.remove(forThisUser);
  }

  /**
   * Resets a user instance.
   *
   * @param  forThisUser  A user handle.
   * @param newValue New value to set the user.
   */
  public void resetUserIsActive(DSHandle forThisUser, boolean newValue) {
    userIsActiveMap.put(forThisUser, new Boolean(newValue));
  }

  /**
   * Returns the current number of ALive user instances for this user level.
   *
   * @param userLevel A userLevel.
   * @return The current number of ALive user instances in userLevel, or -1 if not set.
   */
  public int getUserCount(String userLevel) {
    synchronized (userInstanceCountSynchronizer) {
      // Returning -1 lets callers tell "never counted" apart from a real count of 0.
      if (userLevelInstanceCounts.containsKey(userLevel))
        return ((Integer)userLevelInstanceCounts.get(userLevel)).intValue();
      else
        return -1;
    }
  }

  /**
   * Updates the current number of ALive user instances for this user level.
   *
   * @param userLevel A userLevel.
   * @param count The new value for user level count for a user level.
   */
  public void setUserCount(String userLevel, int count) {
    synchronized (userInstanceCountSynchronizer) {
      userLevelInstanceCounts.put(userLevel, new Integer(count));
    }
  }

  /**
   * Resets the user count cache.  Populate must happen again with
   * setUserCount subsequently.
   */
    public void clearUserCount() {
	synchronized (userInstanceCountSynchronizer) {
	    // A fresh map replaces the old one under the lock. Every level then reads -1 until
	    // setUserCount fills it again.
	    userLevelInstanceCounts = new HashMap<String, Integer>();
	}
    }

  /**
    * @return True if the repository has classifications.
    */
  private boolean lookupClassifications() throws DSException {
    boolean ret = false;
    DbConnection connection = null;
    try {
      connection = getConnection("lookupClassifications");
      // Any failure is swallowed and reported as false, meaning no classifications. The connection
      // is still released.
      ret = connection.lookupClassifications();
    }
    catch (Exception e) {
    }
    finally {
      if (connection != null)
        releaseConnection(connection);
    }
    return ret;
  }

  /**
   * Determines whether or not we care about classifications.
   *
   * @return Returns true if we care about classifications.
   */
  public boolean careAboutClassifications() {
      return systemHasClassifications;
  }

  /**
   * Sets whether we care about classifications in any system-wide cached fashion.
   *
   * @param connection  A valid db connection to use for sql.
   */
  public void setHaveClassifications(DbConnection connection)
      throws DSException {

    // The flag is static and only ever set to true here. The database marker and the auto-classify
    // reset therefore run only the first time per process.
    if (!careAboutClassifications()) {
      systemHasClassifications = true;
      connection.setCareAbout("classifications");
      if (autoClassifyService != null) {
	logger.info("Resetting have classifications...");
	autoClassifyService.resetHaveClassifications();
      }
    }
  }
  
  /**
   * @return True if the repository has autoRoutingIDs
   */
  private boolean lookupAutoRouting()
      throws DSException {

    DbConnection connection = null;

    boolean ret = false;
    try {
      connection = getConnection("lookupAutoRouting");
      // Failures read as false, meaning no auto-routing IDs.
      ret = connection.lookupAutoRouting();
    }
    catch (Exception e) {
    }
    finally {
      if (connection != null)
        releaseConnection(connection);
    }
    return ret;
  }

  /**
   * @return True if we care about autoRoutingIDs.
   */
  public boolean careAboutAutoRouting() {
    return systemHasAutoRoutingIDs;
  }

  /**
   * Sets whether we care about autoRoutingIDs in any system-wide cached fashion.
   *
   * @param connection  A valid db connection to use for sql.
   */
  public void setHaveAutoRouting(DbConnection connection)
      throws DSException {

    // Like setHaveClassifications, this is a one-way, process-wide switch. Later calls do nothing.
    if (!careAboutAutoRouting()) {
      systemHasAutoRoutingIDs = true;
      connection.setCareAbout("routing");
      if (autoClassifyService != null) {
      	logger.info("Resetting autoRouting...");
      	autoClassifyService.resetHaveAutoRouting();
      }
    }
  }
  
  /**
   * Returns the value of the feature flag that controls subscription related
   * events.
   *
   * @return Returns a bitmask of subscription queue events, or 0 on failure.
   */
  public int getSubscriptionEvents() throws DSException {
    DbConnection conn = null;
    try {
      conn = getConnection("getSubscriptionEvents");
      // Any exception is swallowed, and the caller gets 0, the empty event mask.
      return conn.getSubscriptionEvents();
    }
    catch (Exception e) {

    }
    finally {
      if (conn != null)
        releaseConnection(conn);
    }
    return 0;
  }


  /**
   * Sets the value of the feature flag that controls subscription related
   * events.  Failures are logged.
   *
   * @param newMask The new subscription event mask.
   */
  public void updateSubscriptionEvents(int newMask) {
    try {
      // Failures are only logged. The caller cannot tell whether the mask was applied.
      subscriptionService.updateSubscriptionEvents(newMask);
    }
    catch (DSException e) {
	logger.info("WARNING: could not set subscription event mask " + newMask + " because of this exception: " + e.getClass().getName() +
                    " with this message: " + e.getMessage());
    }
  }

  /**
   * Will set fileStore configurationMode to optimized or not on
   * the repositories passed.
   *
   * @param repoHandles List of repository handles.
   * @param optimized Mode set to optimized or not.
   */
  public void setContentFileStoreOptimized(List<String> repoHandles, boolean optimized)
      throws DSException {
    DbConnection conn = null;
    try {
      conn = getConnection("setContentFileStoreOptimized");
      // The connection is released even when the update throws.
      conn.setContentFileStoreOptimized(repoHandles, optimized);
    }
    finally {
      if (conn != null)
        releaseConnection(conn);
    }
  }

  /**
   * @return True if the repository has quotas defined.
   */
  private boolean lookupQuotas() throws DSException {
    boolean ret = false;
    DbConnection connection = null;
    try {
      connection = getConnection("lookupQuotas");
      // Failures read as false, meaning no quotas.
      ret = connection.lookupQuotas();
    }
    catch (Exception e) {
    }
    finally {
      if (connection != null)
        releaseConnection(connection);
    }
    return ret;
  }

  /**
   * Marks the system as having quotas and records this in the database.
   */
  public void setHasQuotas() throws DSException {
    // The static flag is set before the database write. If the write throws, the flag stays true
    // for this process anyway.
    systemHasQuotas = true;
    DbConnection connection = null;
    try {
      connection = getConnection("setHasQuotas");
      connection.setCareAbout("quotas");
    }
    finally {
      if (connection != null)
        releaseConnection(connection);
    }
  }

  /**
    * Determines whether quotas need to be checked.
    *
    * @return Returns true if quotas were found, are licensed or a maximum
    * document size is configured.
    */
  private boolean careAboutQuotas() throws DSException {
    // Quotas must be checked if any were found, any quota license is present, or either maximum
    // document size is set. A size of -1 means no limit.
    boolean res = (systemHasQuotas) ||
                  (isLicensed(DSLicenseCodes.USE_CPX_QUOTAS)) ||
                  (isLicensed(DSLicenseCodes.USE_DOCUSHARE_QUOTAS)) ||
                  (isLicensed(DSLicenseCodes.USE_SITE_QUOTA)) ||
		  (commonPropsBean.getMaxCPXDocumentByteCount() != -1) ||
                  (commonPropsBean.getMaxDocuShareDocumentByteCount() != -1);
     return res;
  }

  /**
    * Similar to careAboutQuotas, but ignores licensing and size limits.
    */
  private boolean careAboutNonLicensedQuotas() {
      // Only the flag set by setHasQuotas or found in the database counts here. Licenses and size
      // limits are ignored.
      return systemHasQuotas;
  }


  /**
   * Calling this will determine whether we think the user in question
   * has room in their quota domain for whatever they may be trying to do.
   */
  public boolean canUserAddContent(DSHandle userHandle, String userLevel, boolean addingDocument) throws DSException {
      DbConnection connection = null;
      try {
          connection = getConnection("canUserAddContent");
          // The connection is released even when the check throws.
          return canUserAddContent(userHandle, userLevel, addingDocument, connection);
      }
      finally {
          if (connection != null)
              releaseConnection(connection);
      }
  }

}
