package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSEditablePropertyMapping;
import com.cymelia.docushare.federated.DSMAdminSession;
import com.cymelia.docushare.federated.DSMSearchMonitor;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSPropertyMappings;
import com.cymelia.docushare.federated.DSSearchHitCounts;
import com.cymelia.docushare.federated.DSSiteConnectionInfoDS;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.federated.DSSiteType;
import com.cymelia.docushare.federated.DSUserIdentityItem;
import com.cymelia.docushare.federated.DSUserIdentityIterator;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSQuery;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Implementation of DSMSession.  Keeps a map of the remote sites 
  * for which we have open sessions. */
public class DSMSessionImpl implements DSMSession, DSMAdminSession {

  public DSMSessionImpl(DSSessionImpl localSession) throws DSException {
    this.localSession = localSession;
    sessionMap.put( localSession.getServer().getID(), localSession );
  }

  /** Reference to my local (original) session */
  private DSSessionImpl localSession;

  /** Open sessions, keyed by server ID */
  private Map sessionMap = new HashMap();

  /** This utility will get a server based on its ID. */
  private synchronized DSServer getCachedServer(DSServerID serverID) throws DSException {

    if (localSession.getServer().getID().equals(serverID)) {
      return localSession.getServer();
    } else {

      try {
        return DSServerImpl.getDSServer(((DSServerImpl)localSession.getServer()).getBServer().getRemoteServer( serverID ));
      } catch (RemoteException re) {
        throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
      }
    }
  }

  /** Returns the server with the given ID. */
  @Override
  public DSServer getServer(DSServerID id) throws DSException {
    if (id.equals(localSession.getServer().getID())) {
      return localSession.getServer();
    } else {
      return getCachedServer(id);
    }
  }

  /** Get an existing session on the remote server, or establish
    a new session if necessary. */
  @Override
  public DSSession getSession(DSServerID serverID) throws DSException {
    if ( serverID.equals(localSession.getServer().getID()) ) {
      return localSession;
    }

    /* Make sure the server is reachable before looking up a session. */
    getServer(serverID);
    
    // The lookup and the insertion happen under one lock, so concurrent callers share one session
    // per server instead of each opening its own.
    synchronized (sessionMap) {
      if ( sessionMap.get(serverID) == null ) {

        /* Must establish a new (best) session */
        DSSession mappedSession = ((DSSessionImpl)getLocalSession()).getBestSession(serverID, (DSServerImpl)getServer(serverID));
        sessionMap.put( serverID, mappedSession );
      }
      return (DSSession) sessionMap.get(serverID);      
    }
    
  }

  /** Close all remote sessions. */
  @Override
  public void close() throws DSException {
    // The local session is registered in sessionMap by the constructor but is never closed here.
    // It is only removed from the map, which leaves the local session open for its owner.
    synchronized (sessionMap) {
      Iterator iter = sessionMap.values().iterator();
      while ( iter.hasNext() ) {
        DSSession nextSession = (DSSession) iter.next();
        if ( nextSession != getLocalSession() ) {
          nextSession.close();
        }
      }
      sessionMap.clear();
    }
  }

  /** Return my local (original) session. */
  @Override
  public DSSession getLocalSession() throws DSException {
    return localSession;
  }

  /** Convenience method to return DSMAdminSession.
    * Throws exception if user is not an admin. */
  @Override
  public DSMAdminSession getAdminSession() throws DSException, DSAdminPrivilegeException {
    final DSSession s = getLocalSession();
    final DSLoginPrincipal lp
      = (DSLoginPrincipal) s.makeEmptyObject(s.getLoginPrincipalHandle());
    // The same isAdmin(63) test guards getMappableUsers under the admin policy.
    if ( !( lp.isAdmin(63) ) ) {
      throw new DSAdminPrivilegeException(6, "Not an admin.");
    }
    return this;
  }

  /** This implementation is fairly expensive because of the calls to 
    * getServer().  This method loops through the remote sites to determine
    * whether they are reachable and have been mapped. */
  @Override
  public DSServerID[] getFederationMembers(int filter, boolean includeLocal) throws DSException {

    try {
      /* Start with ALL sites */
      DSServerID[] allIDs
          = ((DSSessionImpl)getLocalSession()).bsession.getFederationMembers();

      /* Encapsulate the "no members" case */
      if (allIDs == null || allIDs.length == 0) {
        return new DSServerID[0];
      }

      /* Filter out the local server if necessary. */
      if (!includeLocal) {
        DSServerID myID = getLocalSession().getServer().getID();
        // The non-local IDs are copied into a full-size array, then trimmed to the count kept.
        DSServerID[] temp = new DSServerID[allIDs.length];
        int next = 0;
        for (int i=0; i<allIDs.length; i++) {
          if (!(allIDs[i].equals(myID))) {
            temp[next++] = allIDs[i];
          }
        }
        allIDs = new DSServerID[next];
        System.arraycopy(temp, 0, allIDs, 0, next);
      }

      /* no filtering necessary if they want all sites */
      if (filter == 0) {
        return allIDs;
      }

      /* make a set containing all the sites from which we
         allow access by the current user */
      Set accessible = new HashSet();

      /* a site is accessible if we can obtain its server */
      for (int i=0; i<allIDs.length; i++) {
        DSServer dsserver = null;

        // Any failure to reach a site only leaves it out of the result, so a single unreachable
        // member does not fail the whole call.
        try {
          dsserver = getCachedServer(allIDs[i]);
        } catch (Exception e) {
          // ignore the exception
        }

        if (dsserver != null) {
          accessible.add(allIDs[i]);
        }
      }

      /* If we want all accessible sites, we can return now. */
      if (filter == 1) {
        // The result comes from a HashSet, so its order does not follow the order of allIDs.
        return (DSServerID[]) accessible.toArray( new DSServerID[accessible.size()] );
      }


      /* everything else requires some level of mapping */
      ArrayList haveAccess = new ArrayList();

      /* search all the mapped handles for remote sites, removing
         mapped sites from the accessible list. */
      DSHandle [] mappedHandles = getMappedHandles( getLocalSession().getLoginPrincipalHandle() );
      for (int i=0; i<mappedHandles.length; i++) {
        DSServerID thisOne = mappedHandles[i].getServerID();
        if ( accessible.contains(thisOne) ) {
          haveAccess.add(thisOne);
          // Mapped sites are taken out of accessible, so filter 3 checks guest access only on the
          // sites that are left.
          accessible.remove(thisOne);
        }
      }

      /* Now, we only need to test the accessible sites for 
         those that allow guest access */
      if (filter == 2) {
        return (DSServerID[]) haveAccess.toArray( new DSServerID[haveAccess.size()] );
      } else if (filter == 3) {
        for (Iterator iter = accessible.iterator(); iter.hasNext(); ) {
          DSServerID thisOne = (DSServerID) iter.next();
          if (thisOne.equals( getLocalSession().getServer().getID() ) ||
              (getServer(thisOne).getSiteAccess().equals("guest"))) {
            haveAccess.add(thisOne);
          }
        }
        return (DSServerID[]) haveAccess.toArray( new DSServerID[haveAccess.size()] );
      } else {
        throw new DSException(DSException.ILLEGAL_VALUE, "Unrecognized filter state: "+filter);
      }
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  /** Returns the server ID strings of all federation members. */
  @Override
  public List<String> getFederationServers () throws DSException {
    ArrayList<String> serverIDStrings = new ArrayList<String>();

    DSSiteInfo[] allMembers = getAllFederationMembers();
    for (int i = 0; i < allMembers.length; i++) {
      serverIDStrings.add(allMembers[i].getServerIDString());
    }
    return serverIDStrings;
  }

  @Override
  public DSServerID getModeratorID() throws DSException {
    return ((DSServerImpl)localSession.getServer()).getModeratorID();
  }

  @Override
  public boolean isModerator(DSServerID serverID) throws DSException {
    DSServer theServer = getServer(serverID);
    return ((DSServerImpl)theServer).isModerator();
  }

  @Override
  public DSMSearchMonitor searchBackground(DSQuery q) throws DSException {
    DSBackgroundMonitorImpl m = new DSBackgroundMonitorImpl(q, 1, q.getLimit(), this);
    m.start();
    return m;
  }

  @Override
  public DSSearchHitCounts searchHitCounts(DSQuery q) throws DSException {    

    DSSelectSet originalSelectSet = q.getSelectSet();

    // Only counts are wanted, so the search runs without properties. The caller's select set is
    // put back on both the success path and the exception path.
    q.setSelectSet( DSSelectSet.NO_PROPERTIES );
    DSBackgroundMonitorImpl monitor = new DSBackgroundMonitorImpl(q, 1, q.getLimit(), this);
    monitor.start();
    // This polls every 50 ms until the background search ends. An InterruptedException is
    // swallowed, so an interrupt neither stops the wait nor stays set on the thread.
    while (monitor.inProgress()) {
      try {Thread.currentThread().sleep(50);} catch (InterruptedException e) {}
    }

    /* rethrow the first exception if we had one. */
    if (monitor.getExceptionCount() != 0) {
      q.setSelectSet(originalSelectSet);	
      // Only the first exception is thrown. Per-site exceptions are reported in the result only
      // when the search as a whole recorded none.
      throw monitor.getExceptions()[0];
    }

    DSFederationScope federationScope = q.getFederationScope();
    HashMap hitCounts = new HashMap();

    /* if the scope is null, we must check the local site */
    if (federationScope == null || 
        federationScope.getServerIDs() == null ||
        federationScope.getServerIDs().length == 0) {
      DSServerID localServerID = getLocalSession().getServer().getID();
      // With no explicit scope, only the local site is counted.
      hitCounts.put( localServerID, new Integer(monitor.searchIterator(localServerID).getTotalCount()) );
    } else {
      DSServerID [] ids = federationScope.getServerIDs();
      for (int i=0; i<ids.length; i++) {
        // A site in the scope that has no iterator counts as 0 hits instead of failing.
        if (monitor.searchIterator(ids[i]) != null) {
          hitCounts.put( ids[i], new Integer(monitor.searchIterator(ids[i]).getTotalCount()) );
        } else {
          hitCounts.put( ids[i], new Integer(0) );
        }
      }
    }

    q.setSelectSet(originalSelectSet);

    HashMap exceptionMap = new HashMap();
    DSServerID [] ids = monitor.getServerIDs();
    for (int i=0; i<ids.length; i++) {
      if (monitor.getException(ids[i]) != null) {
        exceptionMap.put( ids[i], monitor.getException(ids[i]));
      }
    }

    return new DSSearchHitCountsImpl( hitCounts, exceptionMap );
  }

  /** Initialize this site as a federation. */
  @Override
  public void createFederation() throws DSException, DSAdminPrivilegeException {
    try {
      ((DSSessionImpl)getLocalSession()).bsession.createFederation();
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  /** Delete this site as a federation. */
  @Override
  public void deleteFederation() throws DSException, DSAdminPrivilegeException {
    try {
      ((DSSessionImpl)getLocalSession()).bsession.deleteFederation();
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  /** Return a list of handles that are mapped to the
    * supplied handle.  The "supplied" handle must be
    * a local handle. */
  @Override
  public DSHandle[] getMappedHandles (DSHandle localHandle) throws DSException {		
    return ((DSSessionImpl)getLocalSession()).getMappedHandles(localHandle);
  }

  /** Map the logged in user to the specified user of the specified site. */
  @Override
  public void mapTo (DSServerID id, String domain, String username, String password) throws DSException {		

    /* this may take a while */
    DSServer dsserver = getServer(id);

    /* will throw exception if login fails */
    DSSession remoteSession = dsserver.createSession(domain, username, password);

    /* establish the mapping */
    ((DSSessionImpl)remoteSession).storeUserMapping(getLocalSession().getLoginPrincipalHandle());
    ((DSSessionImpl)getLocalSession()).storeUserMapping(remoteSession.getLoginPrincipalHandle());
  }

  /** Removes the mapping to the specified user. */
  @Override
  public void unmapFrom(DSHandle remoteHandle) throws DSException {
    // getSession opens a remote session if none is cached, so unmapping needs the remote site to
    // be reachable.
    DSSession remoteSession = getSession( remoteHandle.getServerID() );
    ((DSSessionImpl)remoteSession).removeUserMapping(getLocalSession().getLoginPrincipalHandle());
    ((DSSessionImpl)getLocalSession()).removeUserMapping(remoteHandle);
  }

  /** Maps the specified local user to the specified remote 
    * user on the specified site. */
  @Override
  public void mapUserTo (DSHandle localUserHandle, DSHandle remoteUserHandle, DSServerID id) 
      throws DSException, DSAdminPrivilegeException {

    ((DSSessionImpl)getLocalSession()).mapUserTo(localUserHandle, remoteUserHandle, id);
  }

  /** Removes the mapping between the specified local user and 
    * the specified remote user. */
  @Override
  public void unmapUserFrom (DSHandle localUserHandle, DSHandle remoteUserHandle, DSServerID id) 
      throws DSException, DSAdminPrivilegeException {

    ((DSSessionImpl)getLocalSession()).unmapUserFrom(localUserHandle, remoteUserHandle, id);
  }

  /** Returns the users that can be mapped for the specified remote site. */
  @Override
  public DSUserIdentityIterator getMappableUsers(DSServerID remoteServerID) throws DSException {
    return getMappableUsers(remoteServerID, null);
  }

  @Override
  public DSUserIdentityIterator getMappableUsers(DSServerID remoteServerID, Map propertyFilter) throws DSException {

    String federationAccessPolicy = getServer(remoteServerID).getFederatedRegistryAccess();

    // guest policy allows anyone. user policy blocks guests. admin policy requires isAdmin(63).
    // Any other policy value falls through without a check.
    if (!federationAccessPolicy.equalsIgnoreCase("guest")) {
      if (federationAccessPolicy.equalsIgnoreCase("user")) {
        final DSSession s = getLocalSession();
        final DSLoginPrincipal lp = (DSLoginPrincipal) s.makeEmptyObject(s.getLoginPrincipalHandle());
        if (lp.isGuestUser()) {
          throw new DSException( DSException.FEDERATION_ACCESS_POLICY_VIOLATION,
                                 "Guest cannot access mappable users on this site " +
                                 "because the federation access policy limits access to logged in users: " +
                                 remoteServerID.toString() );
        }
      } else if (federationAccessPolicy.equalsIgnoreCase("admin")) {
        final DSSession s = getLocalSession();
        final DSLoginPrincipal lp = (DSLoginPrincipal) s.makeEmptyObject(s.getLoginPrincipalHandle());
        if ( !(lp.isAdmin(63)) ) {
          throw new DSException( DSException.FEDERATION_ACCESS_POLICY_VIOLATION,
                                 "Non-admin users cannot access mappable users on this site " +
                                 "because the federation access policy limits access to admins: " +
                                 remoteServerID.toString());
        }
      }
    }

    return ((DSSessionImpl)getLocalSession()).getMappableUsers(remoteServerID, propertyFilter);
  }

  @Override
  public DSUserIdentityItem getAdminContact(DSServerID id) throws DSException, DSAdminPrivilegeException {

    return ((DSSessionImpl)getLocalSession()).getAdminContact(id);
  }

  @Override
  public void enableJoinFederation(DSServerID id, String passcode) throws DSException, DSAdminPrivilegeException {
    try {
      ((DSSessionImpl)getLocalSession()).bsession.enableJoinFederation(id, passcode);
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  @Override
  public DSServerID[] getApplicants() throws DSException, DSAdminPrivilegeException {
    try {
      return ((DSSessionImpl)getLocalSession()).bsession.getApplicants();
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  @Override
  public void removeApplicant(DSServerID id) throws DSException, DSAdminPrivilegeException {
    try {
      ((DSSessionImpl)getLocalSession()).bsession.removeApplicant(id);
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  /** Join the federation moderated by the specified server. */
  @Override
  public void joinFederation(DSServerID moderatorID, String passcode) throws DSException, DSAdminPrivilegeException {
    ((DSServerImpl)getLocalSession().getServer()).joinFederation(moderatorID, passcode);
  }

  /** Manually add a site as a member (part) of the federation.  
    * This is useful for adding a member that does not correctly 
    * advertise its own membership in the federation. */
  @Override
  public void addForeignMemberSite(DSSiteInfo siteInfo) throws DSException, DSAdminPrivilegeException {

    /* check if it's already there */
    DSSiteInfo[] allMembers = getAllFederationMembers();
    for (int i = 0; i < allMembers.length; i++ ) {
      // The duplicate check compares ID strings, so the same site cannot be added twice through
      // this path.
      if ( allMembers[i].getServerIDString().equals(siteInfo.getServerIDString()) ) {
        throw new DSException(DSException.ALREADY_FEDERATED, siteInfo.getServerIDString());
      }
    }

    /* now add the site */
    ((DSServerImpl)getLocalSession().getServer()).addForeignMemberSite(siteInfo);
  }

  /** Manually remove a site as a member (part) of the federation.  
    * This is useful for removing a member that does not correctly 
    * advertise its own membership in the federation. */
  @Override
  public void removeForeignMemberSite(String serverIDString) throws DSException, DSAdminPrivilegeException {
    ((DSServerImpl)getLocalSession().getServer()).removeForeignMemberSite(serverIDString);
  }

  /** Leave the current federation. */
  @Override
  public void leaveFederation()
      throws DSException, DSAdminPrivilegeException {

    try {
      ((DSSessionImpl)getLocalSession()).bsession.leaveFederation();
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  /** Remove a federation member from the current set of membership 
    * servers. */
  @Override
  public void removeFederationMember(DSServerID id)
      throws DSException, DSAdminPrivilegeException {

    try {
      ((DSSessionImpl)getLocalSession()).bsession.removeFederationMember(id);
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  @Override
  public void setPropertyMappings(DSEditablePropertyMapping mappings, String serverIDString) throws DSException {
    try {
      ((DSSessionImpl)getLocalSession()).bsession.setPropertyMappings(mappings, serverIDString);
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  @Override
  public DSEditablePropertyMapping getEditablePropertyMappings(String serverIDString) throws DSException {
    try {
      return ((DSSessionImpl)getLocalSession()).bsession.getEditablePropertyMappings(serverIDString);
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  @Override
  public DSEditablePropertyMapping makeEditablePropertyMap() throws DSException {
    return new DSEditablePropertyMappingImpl();
  }

  @Override
  public DSPropertyMappings getPropertyMappings(String serverIDString) throws DSException {
    try {

      /* If we have no mappings available, and if the remote site is a DocuShare site, 
         generate default mappings automatically. */
      if (getLocalSession().getServer().getID().toString().equals(serverIDString)) {
        return new DSLocalPropertyMappingImpl();
      }

      DSPropertyMappings mappings = ((DSSessionImpl)getLocalSession()).bsession.getEditablePropertyMappings(serverIDString);

      // Default mappings are generated only when no local class of type 1 has a remote
      // counterpart. The mappings are then read again so the stored result is returned.
      if (!haveMappings( mappings )) {
        if (makeDefaultMapping( serverIDString, mappings )) {
          mappings = ((DSSessionImpl)getLocalSession()).bsession.getEditablePropertyMappings(serverIDString);
        }
      }
      return mappings;
    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  private boolean haveMappings(DSPropertyMappings mappings) throws DSException {
    boolean haveValidMappings = false;
    DSClass [] localClasses = getLocalSession().getDSClasses( 1 );

    for (int i=0; i<localClasses.length; i++) {
      if (mappings.getRemoteClassName( localClasses[i].getName() ) != null) {
        haveValidMappings = true;
        break;
      }
    }

    return haveValidMappings;
  }

  private boolean makeDefaultMapping(String serverIDString, DSPropertyMappings mappings) throws DSException {
    DSSiteInfo siteInfo = getSiteInfo(serverIDString);
    /* We only support DS to DS mappings. */
    if (siteInfo.getSiteType() != DSSiteType.DocuShare) {
      return false;
    }

    // This cast assumes the object from getEditablePropertyMappings is editable. The new entries
    // are added to whatever mappings already exist.
    DSEditablePropertyMapping editableMapping = (DSEditablePropertyMapping) mappings;
    DSSession remoteSession = getSession(((DSSiteConnectionInfoDS)siteInfo.getConnectionInfo()).getServerID());
    DSClass [] remoteClasses = remoteSession.getDSClasses( 1 );
    DSClass [] localClasses = getLocalSession().getDSClasses( 1 );

    /* For each class that we have, see if the remote site has that class. */
    for (int i=0; i<localClasses.length; i++) {
      for (int j=0; j<remoteClasses.length; j++) {
        if (localClasses[i].getName().equals(remoteClasses[j].getName())) {
          /* cool, common class */
          DSPropDesc [] localPropDescs = localClasses[i].getPropDescs();
          DSPropDesc [] remotePropDescs = remoteClasses[j].getPropDescs();

          /* Now, each property we have must also be on the remote site
             with the same name, type, and multi-valuedness. */
          for (int m=0; m<localPropDescs.length; m++) {
            for (int n=0; n<remotePropDescs.length; n++) {
              // A property is mapped only when its name, its type and whether it is multi-valued
              // all match. Same-named properties that differ in type are left unmapped.
              if (localPropDescs[m].getName().equals(remotePropDescs[n].getName()) && 
                  localPropDescs[m].getType() == remotePropDescs[n].getType() &&
                  localPropDescs[m].isMultiValued() == remotePropDescs[n].isMultiValued()) {
                editableMapping.addMapping(localClasses[i].getName(), localPropDescs[m].getName(),
                                           remoteClasses[j].getName(), remotePropDescs[n].getName());
              }
            }
          }
        }
      }
    }

    /* Must reset the mappings on the current session */
    setPropertyMappings(editableMapping, serverIDString);
    return true;
  }

  @Override
  public DSPropDesc[] getCommonMappedProperties(String [] serverIDStrings) throws DSException {
    ArrayList<DSPropDesc> finalList = new ArrayList<DSPropDesc>();
    DSClass [] localClasses = getLocalSession().getDSClasses( 1 );
    HashMap<String, DSPropertyMappings> allMappings = new HashMap<String, DSPropertyMappings>();

    /* First, fill the allMappings hash map with a cached version of the 
       mappings.  This will speed up subsequent calls. */
    for (int i = 0; i < serverIDStrings.length; i++) {

      // A missing mapping for any listed site makes the whole call fail, instead of giving an
      // empty intersection.
      DSPropertyMappings mappings = getPropertyMappings(serverIDStrings[i]);
      if (mappings == null) {
        throw new DSException(DSException.SITE_NOT_AVAILABLE, serverIDStrings[i]);
      }
      allMappings.put( serverIDStrings[i], mappings );
    }

    /* Each class in the local site can object if we can't map either 
       the class or the property to its counterpart on any one
       of the serverIDStrings. */
    for (int i = 0; i < localClasses.length; i++) {
      boolean classInAllSites = true;

      /* check all the sites for the presence of the current class */
      for (int j = 0; j < serverIDStrings.length; j++) {
        DSPropertyMappings mapping = allMappings.get(serverIDStrings[j]);
        if ( mapping.getRemoteClassName(localClasses[i].getName()) == null) {
          classInAllSites = false;
          break;
        }
      }

      // A property is kept only if its class and the property itself both map on every listed
      // site. An empty serverIDStrings therefore returns every property of every local class.
      if (classInAllSites) {
        /* only check properties if the class is in all the sites */
        DSPropDesc [] propDescs = localClasses[i].getPropDescs();

        for (int j = 0; j < propDescs.length; j++) {
          boolean propertyInAllSites = true;
          for (int k = 0; k < serverIDStrings.length; k++) {
            DSPropertyMappings mapping = allMappings.get(serverIDStrings[k]);
            if (mapping.getRemotePropertyName(localClasses[i].getName(), propDescs[j].getName()) == null) {
              propertyInAllSites = false;
              break;
            }			
          }

          if (propertyInAllSites) {
            finalList.add(propDescs[j]);
          }
        }
      }

    }

    return finalList.toArray( new DSPropDesc[finalList.size()] );

  }

  /** Returns the site info for all members of the local federation,
    * filling in the friendly name where it is missing. */
  @Override
  public DSSiteInfo[] getAllFederationMembers() throws DSException {
    try {
      DSSiteInfo[] allMembersNoFriendlyName
          = ((DSSessionImpl)getLocalSession()).bsession.getAllFederationMembers();
      DSSiteInfo[] allMembers = new DSSiteInfo[ allMembersNoFriendlyName.length ];

      for ( int i=0; i<allMembersNoFriendlyName.length; i++ ) {
        // MOSS entries are passed through unchanged, because their connection info is not cast to
        // DSSiteConnectionInfoDS.
        if ( allMembersNoFriendlyName[i].getSiteType().equals(DSSiteType.MOSS) ) {
          allMembers[i] = allMembersNoFriendlyName[i];
        } else if ( allMembersNoFriendlyName[i].getFriendlyName() == null ) {
          DSServerID serverID
              = ((DSSiteConnectionInfoDS)allMembersNoFriendlyName[i].getConnectionInfo()).getServerID();

          DSServer dsserver = null;
          try {
            dsserver = getServer(serverID);
          } catch (DSException dse) {
            /* no need to report this error.  it may just be that the server is 
               not currently reachable.  it becomes the caller's issue. */
          }

          // If the server cannot be reached, the entry keeps its null friendly name, so callers
          // must allow for null.
          if (dsserver != null) {
            allMembers[i]
                = new DSSiteInfo( allMembersNoFriendlyName[i].getSiteType(),
                                  dsserver.getSiteName(),
                                  allMembersNoFriendlyName[i].getServerIDString(),
                                  allMembersNoFriendlyName[i].getConnectionInfo() );
          } else {
            allMembers[i] = allMembersNoFriendlyName[i];
          }
        } else {
          allMembers[i] = allMembersNoFriendlyName[i];
        }
      }

      return allMembers;

    } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
  }

  /** Returns the site info corresponding to the specified 
    * serverID, or null if there is no such site; */
  @Override
  public DSSiteInfo getSiteInfo(String serverIDString) throws DSException {
    DSSiteInfo[] siteInfo = getAllFederationMembers();
    if (siteInfo == null) {
      return null;
    }

    for ( int i=0; i<siteInfo.length; i++ ) {
      if ( siteInfo[i].getServerIDString().equals( serverIDString ) ) {
        return siteInfo[i];
      }
    }
    
    return null;
  }

  /** Returns the set of supported site types: DocuShare and MOSS. */
  @Override
  public DSSiteType[] getSiteTypes() {
    return new DSSiteType[] { DSSiteType.DocuShare, DSSiteType.MOSS };
  }

  /** Adds the copy of an object and its linked objects to the create list,
    * dispatching on the object's type. */
  private DSHandleProxy copyObjectTree(DSObject copyThis, 
                                       DSCompoundCreateList createList, 
                                       DSHandleProxy toHere, 
                                       String withThisLinkType,
                                       DSPropertyMappings mappings,
                                       DSSession toSession,
                                       HashMap<DSHandle, DSHandleProxy> alreadyVisited) throws DSException {

    if (copyThis.isTypeOf("Document")) {
      return copyDocumentTree( (DSDocument)copyThis, createList, toHere, withThisLinkType, mappings, toSession, alreadyVisited );
    } else if (copyThis.isTypeOf("User")) {
      return copyUserTree( (DSUser)copyThis, createList, toHere, withThisLinkType, mappings, toSession, alreadyVisited );
    } else if (copyThis.isTypeOf("Group")) {
      return copyGroupTree( (DSGroup)copyThis, createList, toHere, withThisLinkType, mappings, toSession, alreadyVisited );
    } else if (copyThis.isTypeOf("Workspace")) {
      return copyWorkspace( (DSWorkspace)copyThis, createList, toHere, withThisLinkType, mappings, toSession, alreadyVisited );
    } else {
      return copyGenericObjectTree(copyThis, createList, toHere, withThisLinkType, mappings, toSession, alreadyVisited);
    }
  }

  private String [] getExportableLinkTypes(DSSession dssession, DSClass theClass, String[] excludes) throws DSException {
    ArrayList<String> exportableLinkTypes = new ArrayList<String>();
    String [] sourceFor = theClass.getSourceLinkTypes();

    /* Follow all link types that (a) have the exported flag set, and (b) are not in the excludes list. */
    for (int i = 0; i < sourceFor.length; i++) {
      boolean excludeThis = false;
      for (int j = 0; j < excludes.length; j++) {
        if (excludes[j].equals(sourceFor[i])) {
          excludeThis = true;
          break;
        }
      }
      // A link type is followed only if its description is marked exported and it is not in
      // excludes. dontExportThese is applied afterwards by getCopyLinkTypes.
      if ((dssession.getLinkDesc(sourceFor[i]).isExported()) && !excludeThis) {
        exportableLinkTypes.add(sourceFor[i]);
      }
    }

    return exportableLinkTypes.toArray(new String[exportableLinkTypes.size()]);
  }

  /** Converts all property names into local names. */
  private DSProperties localifyPropertyNames(DSProperties proto, DSPropertyMappings mappings, DSSession toSession) throws DSException {
    String localClassName = mappings.getLocalClassName( proto.getDSClassName() );
    // An object whose class has no local mapping stops the whole copy, because nothing is created
    // until compoundCreateObject runs.
    if (localClassName == null) {
      throw new DSException( "Cannot copy object.  Have no mapping for class " + proto.getDSClassName() );
    }

    DSProperties returnProto = toSession.getDSClass( localClassName ).createPrototype();
    String [] propNames = proto.getPropNames();
    for (int i = 0; i < propNames.length; i++) {
      String mappedName = mappings.getLocalPropertyName( proto.getDSClassName(), propNames[i] );
      // Properties that have no local name are dropped silently.
      if (mappedName != null) {
        returnProto.setPropValue( mappedName, proto.getPropValue( propNames[i] ));		
      }
    }
    return returnProto;
  }

  private DSHandleProxy copyGenericObjectTree(DSObject theObject, DSCompoundCreateList createList, 
                                              DSHandleProxy toHere, String withThisLinkType,
                                              DSPropertyMappings mappings,
                                              DSSession toSession,
                                              HashMap<DSHandle, DSHandleProxy> alreadyVisited) throws DSException {

    DSProperties proto = localifyPropertyNames(theObject.toProperties(true), mappings, toSession);

    /* keep track of the object we copied from */
    proto.setPropValue("copiedFrom", theObject.getHandle().toLongString());

    DSHandleProxy copiedObject
        = createList.addCreateObject(proto, withThisLinkType, toHere, null, null);

    /* keep track of where we've been */
    alreadyVisited.put( theObject.getHandle(), copiedObject );

    /* We do not follow "owner" and "modifiedBy" links. */
    String [] exportableLinkTypes
        = getCopyLinkTypes( getExportableLinkTypes(theObject.getSession(), theObject.getDSClass(), new String[] { "owner", "modifiedBy" }) );

    DSLinkIterator destIter
        = theObject.getSession().getDestinationsLinkPairs( new DSHandle[] { theObject.getHandle() }, exportableLinkTypes, 
                                                           1, null, DSSelectSet.ALL_PROPERTIES );
    while ( destIter.hasNext() ) {
      DSLinkItem nextItem = destIter.nextObject();
      DSObject nextObject = nextItem.getLinkedObject();

      // alreadyVisited is the cycle guard for the whole tree. An object that was reached before
      // gets a link to its existing proxy instead of a second copy, so shared and circular links
      // are kept without endless recursion.
      if ( alreadyVisited.containsKey( nextObject.getHandle() ) ) {
        createList.addAddDestinations( copiedObject, nextItem.getlinkType(), new DSHandleProxy[] { alreadyVisited.get( nextObject.getHandle() ) } );
      } else {
        copyObjectTree( nextItem.getLinkedObject(), createList, copiedObject, nextItem.getlinkType(), mappings, toSession, alreadyVisited );
      }
    }

    return copiedObject;
  }

  private DSHandleProxy copyUserTree(DSUser userObject, 
                                     DSCompoundCreateList createList, 
                                     DSHandleProxy toHere, 
                                     String withThisLinkType,
                                     DSPropertyMappings mappings,
                                     DSSession toSession,
                                     HashMap<DSHandle, DSHandleProxy> alreadyVisited) throws DSException {
    // The copy for this type returns null, so the caller receives a null proxy for it.
    return null;
  }

  private DSHandleProxy copyGroupTree(DSGroup groupObject, 
                                      DSCompoundCreateList createList, 
                                      DSHandleProxy toHere, 
                                      String withThisLinkType,
                                      DSPropertyMappings mappings,
                                      DSSession toSession,
                                      HashMap<DSHandle, DSHandleProxy> alreadyVisited) throws DSException {
    return null;
  }

  private String [] getCopyLinkTypes(String [] linkTypes) throws DSException {
    // A null or empty array is returned unchanged.
    if (linkTypes == null || linkTypes.length == 0) {
      return linkTypes;
    }

    ArrayList<String> returnThese = new ArrayList<String>();

    for (int i = 0; i < linkTypes.length; i++) {
      /* Don't allow the following link types */
      if (!( dontExportThese.contains(linkTypes[i]) )) {
        returnThese.add(linkTypes[i]);
      }
    }

    return returnThese.toArray(new String[returnThese.size()]);
  }

  private DSHandleProxy copyWorkspace(DSWorkspace theObject, 
                                      DSCompoundCreateList createList, 
                                      DSHandleProxy toHere, 
                                      String withThisLinkType,
                                      DSPropertyMappings mappings,
                                      DSSession toSession,
                                      HashMap<DSHandle, DSHandleProxy> alreadyVisited) throws DSException {

    /* must create the properties of the workspace itself */
    DSProperties proto = localifyPropertyNames(theObject.toProperties(true), mappings, toSession);

    /* keep track of the object we copied from */
    proto.setPropValue( "copiedFrom", theObject.getHandle().toLongString() );

    /* In addition to creating the workspace, we must create the membership group.
       We do this first - before inserting the workspace into the list. */
    DSGroup originalMembershipGroup = theObject.getMembershipGroup(DSSelectSet.ALL_PROPERTIES);

    DSProperties groupProto = localifyPropertyNames(originalMembershipGroup.toProperties(), mappings, toSession);
    groupProto.setPropValue( "copiedFrom", originalMembershipGroup.getHandle().toLongString() );

    DSHandleProxy wsGroupProxy = createList.addCreateGroup(groupProto, null);
    // The membership group is registered before the workspace's own links are walked. When the
    // same group turns up later as a link destination, it is skipped or linked, not created a
    // second time.
    alreadyVisited.put( originalMembershipGroup.getHandle(), wsGroupProxy );

    /* Must copy membership list from the existing group */
    DSObjectIterator groupIter = originalMembershipGroup.getMembers( DSSelectSet.NO_PROPERTIES );
    while ( groupIter.hasNext() ) {
      // For a local source the member handles can be used directly. For a remote source only
      // members that have a mapped handle on the target site are added, and unmapped members are
      // dropped with no error.
      if ( theObject.getHandle().getServerID() != null && 
           theObject.getHandle().getServerID().equals(toSession.getServer().getID()) ) {
        // we're copying from a local site
        createList.addAddDestinations(wsGroupProxy,
                                      "membership", 
                                      new DSHandleProxy[] { createList.makeHandleProxy( groupIter.nextObject().getHandle() ) });
      } else {
        // we're copying from a remote site.  we only support this
        // if we can get a local mapping. 
        DSHandle [] handles = theObject.getSession().getMSession().getMappedHandles( groupIter.nextObject().getHandle() );
        for (int i = 0; i < handles.length; i++) {
          if ( handles[i].getServerID() != null && 
               handles[i].getServerID().equals(toSession.getServer().getID()) ) {
            createList.addAddDestinations(wsGroupProxy,
                                          "membership",
                                          new DSHandleProxy[] { createList.makeHandleProxy( handles[i] ) });
          }
        }
      }

    }

    DSHandleProxy copiedObject
        = createList.addCreateWorkspace(proto, withThisLinkType, toHere, wsGroupProxy, null, null);

    /* keep track of where we've been */
    alreadyVisited.put( theObject.getHandle(), copiedObject );

    /* Get all objects parented by the workspace except "owner" and "modifiedBy" links */
    String [] exportableLinkTypes
        = getCopyLinkTypes( getExportableLinkTypes(theObject.getSession(), theObject.getDSClass(), new String[] { "owner", "modifiedBy" }) );

    DSLinkIterator destIter
        = theObject.getSession().getDestinationsLinkPairs( new DSHandle[] { theObject.getHandle() }, exportableLinkTypes, 1, null, DSSelectSet.ALL_PROPERTIES );
    while ( destIter.hasNext() ) {
      DSLinkItem nextItem = destIter.nextObject();
      DSObject nextObject = nextItem.getLinkedObject();

      /* The workspace group is a link destination as well, but it was already copied above. */
      if ( originalMembershipGroup.getHandle().equals( nextObject.getHandle() ) ) {
        continue;
      }

      if ( alreadyVisited.containsKey( nextObject.getHandle() ) ) {
        createList.addAddDestinations( copiedObject, nextItem.getlinkType(), new DSHandleProxy[] { alreadyVisited.get( nextObject.getHandle() ) } );
      } else {
        copyObjectTree( nextItem.getLinkedObject(), createList, copiedObject, nextItem.getlinkType(), mappings, toSession, alreadyVisited );
      }

    }

    return copiedObject;
  }

  private DSHandleProxy copyDocumentTree(DSDocument doc, 
                                         DSCompoundCreateList createList, 
                                         DSHandleProxy toHere, 
                                         String withThisLinkType,
                                         DSPropertyMappings mappings,
                                         DSSession toSession,
                                         HashMap<DSHandle, DSHandleProxy> alreadyVisited) throws DSException {

    DSObjectIterator versionIter = doc.getVersions(DSSelectSet.ALL_PROPERTIES);

    /* Order the versions on version number. */
    ArrayList<DSVersion> orderedVersionList = new ArrayList<DSVersion>();
    HashSet<DSVersion> skipThese = new HashSet<DSVersion>();
    // 9999999 is a sentinel above any real version number. Each pass picks the lowest number not
    // yet taken, so n versions cost n+1 passes over the iterator (n*n reads in all). With versions
    // 3, 1 and 2 the passes yield 1, then 2, then 3, then none.
    int nextLowestVersionNumber = 9999999;

    while (true) {

      DSVersion nextLowest = null;
      while (versionIter.hasNext()) {
        DSVersion nextVersion = (DSVersion) versionIter.nextObject();
        // Versions are compared by reference in skipThese, so the same DSVersion objects must come
        // back after reset(). Two versions with equal numbers are both kept, in iteration order.
        if ( (nextVersion.getVersionNumber() < nextLowestVersionNumber) && 
             (!(skipThese.contains(nextVersion)))) {
          nextLowest = nextVersion;
          nextLowestVersionNumber = nextVersion.getVersionNumber();
        }
      }

      if (nextLowest == null) {
        break;
      } else {
        skipThese.add(nextLowest);
        orderedVersionList.add(nextLowest);
        versionIter.reset();
        nextLowestVersionNumber = 9999999;
      }
    }

    /* Version list is ordered from beginning to end.
       Create the document based on the first
       version and create the rest based on successive
       versions. */
    DSVersion oldestVersion = orderedVersionList.get(0);
    DSRendition primaryRendition = oldestVersion.getPreferredRendition(DSSelectSet.ALL_PROPERTIES);
 
    /* Create the initial document, version, and rendition all in one 
       step. */
    DSProperties docProto = localifyPropertyNames(doc.toProperties(true), mappings, toSession);
    DSProperties versionProto = localifyPropertyNames(oldestVersion.toProperties(true), mappings, toSession);
    DSProperties renditionProto = localifyPropertyNames(primaryRendition.toProperties(true), mappings, toSession);

    docProto.setPropValue( "copiedFrom", doc.getHandle().toLongString() );
    versionProto.setPropValue( "copiedFrom", oldestVersion.getHandle().toLongString() );
    renditionProto.setPropValue( "copiedFrom", primaryRendition.getHandle().toLongString() );
 
    DSHandleProxy [] mainDocProxyHandle
        = createList.addCreateDocument( docProto, versionProto, renditionProto, primaryRendition.getContentElements(), null, 
                                        withThisLinkType, toHere, null, null );

    alreadyVisited.put( doc.getHandle(), mainDocProxyHandle[0] );

    /* to figure out which version is the preferred version */
    DSHandle preferredVersionHandle = doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES).getHandle();
    // At first this points at the version created with the document, index 1 of the returned
    // proxies. It is moved only if a later version turns out to be the preferred one.
    DSHandleProxy preferredVersionProxy = mainDocProxyHandle[1];

    /* Version 1 and rendition 1 have been added already. */
    for (int i = 1; i < orderedVersionList.size(); i++) {

      /* Add the next version before adding renditions */
      DSVersion nextVersion = orderedVersionList.get(i);
      DSProperties nextVersionProto = localifyPropertyNames(nextVersion.toProperties(true), mappings, toSession);
      nextVersionProto.setPropValue( "copiedFrom", nextVersion.getHandle().toLongString() );
      
      ArrayList<DSRendition> allRenditions = new ArrayList<DSRendition>();
      DSObjectIterator renditionIter = nextVersion.getRenditions(DSSelectSet.ALL_PROPERTIES);

      while (renditionIter.hasNext()) {
        DSRendition r = (DSRendition) renditionIter.nextObject();
        allRenditions.add(r);
      }

      DSRendition preferredRendition = nextVersion.getPreferredRendition(DSSelectSet.ALL_PROPERTIES);
      DSProperties prefRenditionProto = localifyPropertyNames(preferredRendition.toProperties(true), mappings, toSession);
      prefRenditionProto.setPropValue( "copiedFrom", preferredRendition.getHandle().toLongString() );

      DSHandleProxy [] addedVersionProxyHandle
          = createList.addAddVersion(mainDocProxyHandle[0], nextVersionProto, prefRenditionProto, preferredRendition.getContentElements(), null);

      alreadyVisited.put( nextVersion.getHandle(), addedVersionProxyHandle[0] );
      DSHandleProxy baseVersion = addedVersionProxyHandle[0];

      /* the iterator was consumed above; start over for the remaining renditions */
      renditionIter.reset();
      while (renditionIter.hasNext()) {
        DSRendition nextRendition = (DSRendition) renditionIter.nextObject();

        /* No need to add the preferred rendition.  addAddVersion above
           has done that for us. */
        if ( nextRendition.getHandle().equals(preferredRendition.getHandle()) ) {
          continue;
        }

        DSProperties nextRenditionProto = localifyPropertyNames(nextRendition.toProperties(true), mappings, toSession);
        nextRenditionProto.setPropValue( "copiedFrom", nextRendition.getHandle().toLongString() );

        DSHandleProxy renditionProxy
            = createList.addAddRendition(baseVersion, nextRenditionProto, nextRendition.getContentElements());
        alreadyVisited.put( nextRendition.getHandle(), renditionProxy );
      }

      if ( preferredVersionHandle.equals( nextVersion.getHandle() ) ) {
        preferredVersionProxy = baseVersion;
      }

    }

    /* must make sure we have the correct preferred version */
    if ( !(preferredVersionProxy.equals(mainDocProxyHandle[1])) ) {
      // Replacing the destination, rather than adding one, keeps a single preferredVersion link.
      createList.addReplaceDestinations( mainDocProxyHandle[0], "preferredVersion", new DSHandleProxy[] { preferredVersionProxy } );
    }

    /* Get all exportable links parented by the document after the 
     * base document creation. Exclude the version, owner, modifiedBy,
     * lockedBy and preferredVersion link types. */
    String [] exportableLinkTypes
        = getCopyLinkTypes( getExportableLinkTypes(doc.getSession(), doc.getDSClass(), 
                                                   new String[] { "version", "owner", "modifiedBy", "lockedBy", "preferredVersion" }) );

    DSLinkIterator destIter
        = doc.getSession().getDestinationsLinkPairs( new DSHandle[] { doc.getHandle() }, exportableLinkTypes, 1, null, DSSelectSet.ALL_PROPERTIES );
    while ( destIter.hasNext() ) {
      DSLinkItem nextItem = destIter.nextObject();
      DSObject nextObject = nextItem.getLinkedObject();

      if ( alreadyVisited.containsKey( nextObject.getHandle() ) ) {
        createList.addAddDestinations( mainDocProxyHandle[0], nextItem.getlinkType(), new DSHandleProxy[] { alreadyVisited.get( nextObject.getHandle() ) } );
      } else {
        copyObjectTree( nextItem.getLinkedObject(), createList, mainDocProxyHandle[0], nextItem.getlinkType(), mappings, toSession, alreadyVisited );
      }
    }

    return mainDocProxyHandle[0];
  }

  private static HashSet<String> dontExportThese = new HashSet<String>();
  static {
    dontExportThese.add("draftContainment");
    dontExportThese.add("draftVersion");
    dontExportThese.add("draftWeblog");
  }

  private String getPrimaryContainerLinkType(DSSession dssession, String className) throws DSException {

    // These link types are never used as the primary container link type
    String [] badLinkTypes = new String [] { "draftWeblog", "draftContainment", "nativeMessage" };
    // MailMessage targets always give null, and copyTree rejects them.
    String [] badClasses = { "MailMessage" };

    // Don't copy mail messages.
    for (int i = 0; i < badClasses.length; i++) {
      if ( badClasses[i].equals( className ) ) {
        return null;
      }
    }

    // Otherwise, find the appropriate link type.
    String [] linkTypes = dssession.getDSClass( className ).getContainerSourceFor();

    if (linkTypes.length == 0) {
      return null;
    }

    // A single container link type is returned even if it is on the bad list. The bad list applies
    // only when there is a choice between several.
    if (linkTypes.length == 1) {
      return linkTypes[0];
    }

    for (int i = 0; i < linkTypes.length; i++) {
      boolean itsBad = false;

      for (int j = 0; j < badLinkTypes.length; j++) {
        if ( badLinkTypes[j].equals( linkTypes[i] ) ) {
          itsBad = true;
          break;
        }
      }

      if (!itsBad) {
        return linkTypes[i];
      }
    }

    return null;
  }

  /** Copies the object tree at fromHandle into the local container at toHandle. */
  @Override
  public DSHandle copyTree(final DSHandle fromHandle, final DSHandle toHandle) throws DSException {

    // must copy to a local handle
    if (toHandle.getServerID() != null && 
        !(toHandle.getServerID().toString().equals(getLocalSession().getServer().getID().toString()))) {
      throw new DSException("Can only perform copyTree to local site.  This handle indicates you want to copy to a remote site: " + toHandle.toLongString());
    }

    DSSession fromSession = (fromHandle.getServerID() == null) ? getLocalSession() : getSession( fromHandle.getServerID() );
    DSSession toSession = getLocalSession();

    // must get mapping from the site that holds the source object
    DSPropertyMappings mappings
        = getPropertyMappings( fromSession.getServer().getID().toString() );

    // Create the compound createlist
    DSCompoundCreateList createList = toSession.makeCompoundCreateList(true);
    DSObject fromObject
        = fromSession.getObject( fromHandle, DSSelectSet.NO_PROPERTIES );
    DSHandleProxy toProxy = createList.makeHandleProxy( toHandle );

    // must be able to find a "first" link between the source and destination objects
    String primaryLinkType = getPrimaryContainerLinkType(toSession, toHandle.getClassName());

    if (primaryLinkType == null) {
      throw new DSException(DSException.CANT_FEDERATED_COPY_TO_THIS_CLASS, "Cannot copy to objects of class " + toHandle.getClassName());
    }

    // make a hash map to store proxies
    final HashMap<DSHandle, DSHandleProxy> alreadyVisited = new HashMap<DSHandle, DSHandleProxy>();

    /* do not copy from the from object */
    alreadyVisited.put( fromHandle, null );

    DSHandleProxy newObject
        = copyObjectTree(fromObject, createList, toProxy, primaryLinkType, mappings, toSession, alreadyVisited);
 
    // Nothing is created on the server until this single call. Every add* call above only records
    // steps in createList, and the proxies take on real handles through the report.
    DSCompoundCreateReport report = toSession.compoundCreateObject(createList);
    return report.getCreatedObject(newObject);
  }
}
