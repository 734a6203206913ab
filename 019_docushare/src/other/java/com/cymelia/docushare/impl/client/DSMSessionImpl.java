/*
 * Coordinates sessions across a federation of servers around one local session, and also serves as
 * its own admin view. Sessions for remote servers are created lazily by getSession and kept in a
 * map keyed by server ID; the map starts with the local session and is emptied by close. Most
 * federation operations go to the local session's bsession, with RemoteException wrapped as
 * DSException code 28. Cross-server queries run through DSBackgroundMonitorImpl, and user mapping
 * stores or removes entries on both the local and the remote side.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSMAdminSession;
import com.cymelia.docushare.federated.DSMSearchMonitor;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSSearchHitCounts;
import com.cymelia.docushare.federated.DSUserIdentityItem;
import com.cymelia.docushare.federated.DSUserIdentityIterator;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSQuery;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DSMSessionImpl implements DSMSession, DSMAdminSession 
{
  /**
   * The session every operation starts from; close never closes it, and it is returned directly
   * for its own server ID.
   */
  private DSSessionImpl localSession;
  /**
   * Maps DSServerID to DSSession; access is guarded by synchronizing on the map itself, not on
   * this object.
   */
  private Map sessionMap = new HashMap();
  public DSMSessionImpl(DSSessionImpl localSession) throws DSException {
    this.localSession = localSession;
    // Seeding the map with the local session means close iterates over it too, which is why close
    // skips it by identity.
    sessionMap.put(localSession.getServer().getID(), localSession);
  }
  
   /**
    * Returns the local server when the ID matches; otherwise it asks the local server's
    * remote-server lookup for the ID and wraps the result with DSServerImpl.getDSServer, so each
    * call for a remote ID repeats that lookup.
    */
   private synchronized DSServer getCachedServer(DSServerID serverID) throws DSException
  {
    if (localSession.getServer().getID().equals(serverID)) {
      return localSession.getServer();
    } else {
      try {
        return DSServerImpl.getDSServer(((DSServerImpl)localSession.getServer()).getBServer().getRemoteServer(serverID));
      } catch (RemoteException re) {
        // A failed remote call is reported as DSException code 28, the same code this class uses
        // throughout for remote failures.
        throw new DSException(28, re);
      }
    }
  }
  public DSServer getServer(DSServerID id) 
  throws DSException {
    // Checks for the local ID itself before delegating, so the local case never reaches the
    // synchronized method.
    if (id.equals(localSession.getServer().getID())) {
      return localSession.getServer();
    } else {
      return getCachedServer(id);
    }
  }
  
  public DSSession getSession(DSServerID serverID) throws DSException 
  {
  	if (serverID.equals(localSession.getServer().getID()))
  		return localSession;
  	
  	// This lookup runs before the lock, so an unreachable server raises DSException before the map
  	// is touched and no entry is left for it.
  	getServer(serverID);
  	DSSession session;
  	synchronized (sessionMap) {
  		// Only the first request for a server creates a session through getBestSession; the check
  		// and insert share one lock, so later callers on any thread get that same instance.
  		if (sessionMap.get(serverID) == null) {
  			DSSession mappedSession = ((DSSessionImpl)getLocalSession()).getBestSession(serverID, (DSServerImpl)getServer(serverID));
  			sessionMap.put(serverID, mappedSession);
  		}
  		session = (DSSession)sessionMap.get(serverID);
  	}
  	return session;
  }

  public void close() throws DSException 
  {
  	synchronized (sessionMap) {
  		Iterator iter = sessionMap.values().iterator();
  		while (iter.hasNext()) {
  			DSSession nextSession = (DSSession)iter.next();
  			// Every mapped session except the local one is closed, so the local session stays
  			// usable; after clear the map no longer holds it, but getSession still returns it
  			// through its early ID check.
  			if (nextSession != getLocalSession())
  				nextSession.close();
  		}
  		sessionMap.clear();
  	}
  }

  public DSSession getLocalSession() 
  throws DSException
  {
    return localSession;
  }
  
  /**
   * Get a session that can be used for admin access.
   * @return A session that can be used for admin access.
   * @throws DSException
   * @throws DSAdminPrivilegeException
   */
  public DSMAdminSession getAdminSession() 
  throws DSException, DSAdminPrivilegeException 
  {
    DSSession s = getLocalSession();
    DSLoginPrincipal lp = (DSLoginPrincipal)s.makeEmptyObject(s.getLoginPrincipalHandle());
    // The caller must pass the login principal's isAdmin check or DSAdminPrivilegeException code 6
    // is thrown; on success this same object is returned as the admin view, so no new state is
    // created.
    if (!lp.isAdmin(63)) {
      throw new DSAdminPrivilegeException(6, "Not an admin.");
    }
    return this;
  }

  /**
   * Returns the members of the local server's federation, narrowed by the given filter.
   * @throws DSException
   */
  public DSServerID[] getFederationMembers(int filter, boolean includeLocal) 
  throws DSException
  {
    // Filter values: 0 returns every member; 1 keeps those whose server lookup succeeds; 2 keeps
    // reachable ones where the login principal has a mapped handle; 3 adds to those the reachable
    // unmapped ones that are local or have site access "guest". Any other value throws DSException
    // code 9, but only after the reachability and mapping steps have run.
    try {
      DSServerID[] allIDs = 
        ((DSSessionImpl)getLocalSession()).bsession.getFederationMembers();
    
      if (!includeLocal) {
        DSServerID myID = getLocalSession().getServer().getID();
      
        // The non-local IDs are copied into a full-size array, then trimmed to the count kept.
        DSServerID[] temp = new DSServerID[allIDs.length];
        // Example: members [L, B, C] with L local give temp [B, C, null] and next 2, so the
        // trimmed result is [B, C].
        int next = 0;
        for (int i = 0; i < allIDs.length; i++) {
          if (!allIDs[i].equals(myID)) {
            temp[next++] = allIDs[i];
          }
        }
        allIDs = new DSServerID[next];
        System.arraycopy(temp, 0, allIDs, 0, next);
      }
      
      if (filter == 0) return allIDs;
    
      Set accessible = new HashSet();
      for (int i = 0; i < allIDs.length; i++) {
        DSServer dsserver = null;
        try {
          // Any exception from the lookup is swallowed, and that member simply counts as
          // unreachable.
          dsserver = getCachedServer(allIDs[i]);
        } catch (Exception e) {}
        if (dsserver != null) {
          accessible.add(allIDs[i]);
        }
      }
    
      if (filter == 1) {
        // The result comes from a HashSet, so its order does not follow the federation's member
        // order.
        return (DSServerID[])accessible.toArray(new DSServerID[accessible.size()]);
      }

      // Remove the mapped ones from the accessible set while collecting them.
      ArrayList haveAccess = new ArrayList();
      DSHandle[] mappedHandles = getMappedHandles(getLocalSession().getLoginPrincipalHandle());
      // A server with several mapped handles is added only once, because it leaves accessible
      // after its first match; afterwards accessible holds only reachable servers with no mapping.
      for (int i = 0; i < mappedHandles.length; i++) {
        DSServerID thisOne = mappedHandles[i].getServerID();
        if (accessible.contains(thisOne)) {
          haveAccess.add(thisOne);
          accessible.remove(thisOne);  
        }
      }
      if (filter == 2) {
        return (DSServerID[])haveAccess.toArray(new DSServerID[haveAccess.size()]);
      }
    
      if (filter == 3) {
        // Mapped servers come first, in mapped-handle order, then the extra ones in set order. The
        // local server qualifies here even when unmapped if includeLocal was true, since
        // getCachedServer returns it without a remote call. The "guest" test is an exact,
        // case-sensitive match.
        for (Iterator iter = accessible.iterator(); iter.hasNext(); ) {
          DSServerID thisOne = (DSServerID)iter.next();
          if (thisOne.equals(getLocalSession().getServer().getID()) ||
              getServer(thisOne).getSiteAccess().equals("guest")) {
            haveAccess.add(thisOne);
          }
        }
        return (DSServerID[])haveAccess.toArray(new DSServerID[haveAccess.size()]);
      }
    
      throw new DSException(9, "Unrecognized filter state: "+filter);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Get serverID of the moderator for the local federation.
   *
   * @return ServerID of the moderator for the local federation.
   * @throws DSException
   */
  public DSServerID getModeratorID() throws DSException
  {
    return ((DSServerImpl)localSession.getServer()).getModeratorID();
  }

  /**
   * Returns true if the given server is the moderator for the local federation.
   */
  public boolean isModerator(DSServerID serverID) throws DSException
  {
    DSServer theServer = getServer(serverID);
    return ((DSServerImpl)theServer).isModerator();
  }
  
  public DSMSearchMonitor searchBackground(DSQuery q) throws DSException 
  {
    // Starts the query in the background with the query's own limit and returns the monitor at
    // once; the caller polls it for progress and per-server results.
    DSBackgroundMonitorImpl m = new DSBackgroundMonitorImpl(q, 1, q.getLimit(), this);
    m.start();
    return m;
  }
  
  public DSSearchHitCounts searchHitCounts(DSQuery q) throws DSException
  {
    // Set the select set to NO_PROPERTIES
    DSSelectSet originalSelectSet = q.getSelectSet();
    // The select set is swapped for NO_PROPERTIES so that only counts are needed from each server;
    // the original is put back both before a rethrow and before the normal return.
    q.setSelectSet(DSSelectSet.NO_PROPERTIES);
    
    // Launch asynchronous query
    DSBackgroundMonitorImpl monitor = new DSBackgroundMonitorImpl(q, 1, 1, this);
    monitor.start();
    
    // Wait for completion
    while (true){
    // Polls every 50 ms until the monitor is no longer in progress; an interrupt only cuts the
    // current sleep short, and polling continues.
    if(monitor.inProgress()){
    	 try{
    		 Thread.currentThread().sleep(50);
        }catch(InterruptedException e){
        	
        }
    }else{
    	break;
    }}

    // Handle Exceptions
    if (monitor.getExceptionCount() != 0){
      // Only the first recorded exception is rethrown, so a failure on any one server fails the
      // whole count call.
      q.setSelectSet(originalSelectSet);
      //throw the first exception at the user.
      throw monitor.getExceptions()[0];
    }
    // Get total counts for the appropriate servers
    DSFederationScope federationScope = q.getFederationScope();
    HashMap hitCounts = new HashMap();

    // With no scope, or an empty server list, only the local server's total is recorded; otherwise
    // each scoped server gets an entry, e.g. scope [A, B] gives keys A and B mapped to their
    // iterators' total counts.
    if(federationScope == null || federationScope.getServerIDs() == null || federationScope.getServerIDs().length == 0){
	    // Null set in the query implies search the local server
        DSServerID localServerID = getLocalSession().getServer().getID(); 
	    hitCounts.put(localServerID, new Integer(monitor.searchIterator(localServerID).getTotalCount()));
    }else{
        DSServerID[] ids = federationScope.getServerIDs();
	    for(int i = 0; i < ids.length; i++){
    	    hitCounts.put(ids[i], new Integer(monitor.searchIterator(ids[i]).getTotalCount()));
        }
    }

    // Replace the original select set
    q.setSelectSet(originalSelectSet);
    
    HashMap exceptionMap = new HashMap();
    // Exceptions are gathered for every server the monitor knows about, keyed by server ID, and
    // returned alongside the hit counts.
    DSServerID[] ids = monitor.getServerIDs();
    for(int i = 0; i < ids.length; i++){
      if(monitor.getException(ids[i]) != null)
        exceptionMap.put(ids[i], monitor.getException(ids[i]));
    }
    return new DSSearchHitCountsImpl(hitCounts, exceptionMap);
  }

  /**
   * Create a new federation with the local server as moderator.
   */
  public void createFederation()
  throws DSException, DSAdminPrivilegeException
  {
    try {
      ((DSSessionImpl)getLocalSession()).bsession.createFederation();
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }
  
  /**
   * Deletes the federation with the local server as moderator.
   */
  public void deleteFederation()
  throws DSException, DSAdminPrivilegeException
  {
    try {
      ((DSSessionImpl)getLocalSession()).bsession.deleteFederation();
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }
  
  public DSHandle[] getMappedHandles(DSHandle localHandle) throws DSException {
    return ((DSSessionImpl)getLocalSession()).getMappedHandles(localHandle);
  }
  
  public void mapTo(DSServerID id, String domain, String username, String password) throws DSException {
    DSServer dsserver = getServer(id);
    
    // Logging into the remote server with these credentials checks them and yields the remote
    // login principal's handle; each side then stores a mapping to the other side's principal.
    DSSession remoteSession = dsserver.createSession(domain, username, password);
    // Ensure id mapping exists for both sides if the username mapping does.
    ((DSSessionImpl)remoteSession).storeUserMapping(getLocalSession().getLoginPrincipalHandle());
    ((DSSessionImpl)getLocalSession()).storeUserMapping(remoteSession.getLoginPrincipalHandle());
  }
  
  public void unmapFrom(DSHandle remoteHandle) 
  throws DSException {
    // getSession may create and cache a session for the remote server if none exists yet.
    DSSession remoteSession = getSession(remoteHandle.getServerID());

    // Ensure both directions are unmapped
    ((DSSessionImpl)remoteSession).removeUserMapping(getLocalSession().getLoginPrincipalHandle());
    ((DSSessionImpl)getLocalSession()).removeUserMapping(remoteHandle);
  }  
  
  public void mapUserTo(DSHandle localUserHandle, DSHandle remoteUserHandle, DSServerID id) 
  throws DSException, DSAdminPrivilegeException
  {
    ((DSSessionImpl)getLocalSession()).mapUserTo(localUserHandle, remoteUserHandle, id);
  }
  public void unmapUserFrom(DSHandle localUserHandle, DSHandle remoteUserHandle, DSServerID id) 
  throws DSException, DSAdminPrivilegeException
  {
    ((DSSessionImpl)getLocalSession()).unmapUserFrom(localUserHandle, remoteUserHandle, id);    
  }
  
  public DSUserIdentityIterator getMappableUsers(DSServerID remoteServerID) throws DSException {
    // The null property filter is passed on to the local session as is.
    return getMappableUsers(remoteServerID, null);
  }
  public DSUserIdentityIterator getMappableUsers(DSServerID remoteServerID, Map propertyFilter) throws DSException {
    // Policy strings are compared ignoring case: "guest" allows everyone, "user" rejects a guest
    // login, "admin" requires the isAdmin check, and any other value applies no check; each
    // rejection throws DSException code 1126 naming the server.
    String federationAccessPolicy = getServer(remoteServerID).getFederatedRegistryAccess();
    if (!federationAccessPolicy.equalsIgnoreCase("guest")) {
      if (federationAccessPolicy.equalsIgnoreCase("user")) {
        DSSession s = getLocalSession();
        DSLoginPrincipal lp = (DSLoginPrincipal)s.makeEmptyObject(s.getLoginPrincipalHandle());
        if (lp.isGuestUser()) {
          throw new DSException(1126, 
            "Guest cannot access mappable users on this site because the federation access policy limits access to logged in users: " 
            + remoteServerID.toString());
        }
      } else if (federationAccessPolicy.equalsIgnoreCase("admin")) {
        DSSession s = getLocalSession();
        DSLoginPrincipal lp = (DSLoginPrincipal)s.makeEmptyObject(s.getLoginPrincipalHandle());
        if (!lp.isAdmin(63)) {
          throw new DSException(1126, 
                "Non-admin users cannot access mappable users on this site because the federation access policy limits access to admins: " 
                + remoteServerID.toString());
        }
      }
    }
    return ((DSSessionImpl)getLocalSession()).getMappableUsers(remoteServerID, propertyFilter);
  }
  public DSUserIdentityItem getAdminContact(DSServerID id) 
  throws DSException, DSAdminPrivilegeException { 
    return ((DSSessionImpl)getLocalSession()).getAdminContact(id);
  }

  public void enableJoinFederation(DSServerID thisServerID, String passcode)
      throws DSException, DSAdminPrivilegeException {
	    try {
	        ((DSSessionImpl)getLocalSession()).bsession.enableJoinFederation(thisServerID, passcode);
	    } catch (RemoteException e) {
	      throw new DSException(28, e);
	    }
  }
  public DSServerID[] getApplicants()
      throws DSException, DSAdminPrivilegeException {

	    try {
	    	// Returns the applicant list from bsession unchanged.
	    	return ((DSSessionImpl)getLocalSession()).bsession.getApplicants();
	    } catch (RemoteException e) {
	      throw new DSException(28, e);
	    }
	  }
  public void removeApplicant(DSServerID Id) 
   throws DSException, DSAdminPrivilegeException {

    try {
          ((DSSessionImpl)getLocalSession()).bsession.removeApplicant(Id);
      } catch (RemoteException e) {
        throw new DSException(28, e);
      }
 }
  
  /**
   * This call goes through the local server object rather than bsession, so this method has no
   * RemoteException wrapping of its own.
   */
  public void joinFederation(DSServerID moderatorID, String passcode) 
  throws DSException, DSAdminPrivilegeException
  {
    ((DSServerImpl)getLocalSession().getServer()).joinFederation(moderatorID, passcode);
  }
  
  public void leaveFederation() 
  throws DSException, DSAdminPrivilegeException
  {
    try {
      ((DSSessionImpl)getLocalSession()).bsession.leaveFederation();
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void removeFederationMember(DSServerID Id) 
  throws DSException, DSAdminPrivilegeException
  {
    try {
      ((DSSessionImpl)getLocalSession()).bsession.removeFederationMember(Id);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

}
