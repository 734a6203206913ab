package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.object.DSGroup;
import java.util.ArrayList;
import java.util.Map;

/**
 * Session-side backend for link queries and link changes. Each method checks the server mode
 * first, borrows a pooled connection and always releases it in a finally block. Any events are
 * raised only after that release. Changes to "membership" links end with
 * server.resetMemberships().
 */
public class BackendSessionImpl
  extends AbstractBackendImpl
  implements BackendSession
{
  private final BackendServerImpl server;
  private DSHandle loginPrincipalHandle;
  

  private Runtime myRuntime;


  /**
   * ------------ Relationship methods ------------
   */

  /**
   * getDestinations
   * <p/>
   * Given the handle of the source of some links and the link types, return an iterator
   * to the handles of the destinations of the links. These are essentially transitive
   * links, since the caller can specify the number of levels to traverse.
   *
   * @param linkTypes an array of the link type names
   * @param source    the handle from which the links emanate
   * @param depth     how many levels of linked nodes to traverse.
   * @return a DbResultIterator over the destination objects
   */
  public DbResultIterator getDestinations(String[] linkTypes, DSHandle source,
                                          int depth, DSSelectSet selectList)
    throws DSException, DSAuthorizationException
  {
    long begin = 0;
    
    // begin stays 0 when tracing is off; endTrace is called only under the same check, so that 0
    // is never used as a start time.
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.getDestinations "+source);
    }

    if (!server.readModeNeeded()) {
      throw new DSBadStateException(
                                    24, "Operation failed because system is not in read or read-write mode");
    }

    if (linkTypes == null || source == null) throw new IllegalArgumentException();
    DbConnection connection = null;
    DbResultIterator returnThis = null;
    // Assigned inside the try so the class list is still available after the connection is
    // released below.
    DbClass[] classes = null;

    try {
      connection = server.getConnection("getDestinations");
      connection.setThreshold(server.getCommonConfig(
                                                     "123").getPropsThreshold());
      classes = server.getDSClasses(connection);
      // The caller's membership is resolved on this same connection and passed in, so the query
      // only returns links this principal may see.
      returnThis = connection.getLinkDestinations(source, linkTypes, depth, selectList,
                                                  server.getMembership(connection, loginPrincipalHandle));

    } finally {
      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getDestinations", begin);
      }
    }
//					check if the source is a collection and if this is a container-type link
    if (isTypeOf(source.getClassName(), "Collection")) {

      // Set when any class lists any of the requested link types among its container link types.
      // The break only leaves the innermost loop, but once the flag is true the outer loops cannot
      // clear it, so the result is the same.
      boolean isContainmentTypeLink = false;
      for (int i = 0; i < classes.length; i++) {
        if (classes[i].containerLinkTypes != null) {
          for (int j = 0; j < classes[i].containerLinkTypes.length; j++) {
            for (int k = 0; k < linkTypes.length; k++) {
              if (classes[i].containerLinkTypes[j].equals(linkTypes[k])) {
                isContainmentTypeLink = true;
                break;
              }
            }
          }
        }
      }
      // Access data is recorded only for a Collection source followed through a containment-type
      // link. Plain links or non-collection sources record nothing.
      if (isContainmentTypeLink) {
        DSHandle[] hdls = new DSHandle[1];
        hdls[0] = source;
        server.addAccessData(hdls, 2,
                             "", loginPrincipalHandle);
      }

    }

    // The iterator was obtained before the connection went back to the pool.
    return returnThis;
  }

  /**
   * getDestinationsLinkPairs
   * <p/>
   * Retrieve handles of destinations of a link along with the handle of the source
   *
   * @param handles      used as leaves in the traversal
   * @param linkTypes    the link types traversed
   * @param levels       the number of levels to traverse
   * @param classFilters types of objects to return
   * @param select       properties to select for destination
   * @return an iterator of DbResultItem over the sources and their destinations
   */
  public DbResultIterator getDestinationsLinkPairs(DSHandle[] handles, String[] linkTypes,
    int levels, String[] classFilters, DSSelectSet select)
    throws DSException, DSAuthorizationException
  {
    long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.getDestinationsLinkPairs");
    }
    
    if (!server.readModeNeeded()) {
      throw new DSBadStateException(
        24, "Operation failed because system is not in read or read-write mode");
    }

    DbConnection connection = null;
    try {
      connection = server.getConnection("getDestinationsLinkPairs");
      connection.setThreshold(server.getCommonConfig(
        "123").getPropsThreshold());
      // The finally block runs before this value reaches the caller, so the connection is released
      // while the returned iterator is still in use.
      return connection
        .getLinkDestinationsLinkPairs(handles, linkTypes, levels, classFilters, select,
                                      server.getMembership(connection, loginPrincipalHandle));
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getDestinationsLinkPairs", begin);
      }

    }
  }

  /**
   * getDestinationCounts
   * <p/>
   * Bulk method returning, for the supplied source handles, a map of
   * destination counts for the given link types.
   */
  public Map getDestinationCounts(DSHandle[] onHandle, String[] linkTypes)
    throws DSException
  {
        long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.getDestinationCounts");
    }
    
    if (!server.readModeNeeded()) {
      throw new DSBadStateException(
        24, "Operation failed because system is not in read or read-write mode");
    }

    DbConnection connection = null;
    try {
      connection = server.getConnection("getDestinationCounts");
      connection.setThreshold(server.getCommonConfig(
        "123").getPropsThreshold());
      // The map comes from the connection; this method adds only the mode check, threshold and
      // tracing.
      return connection.getDestinationCounts(onHandle, linkTypes);
    } finally {
      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getDestinationCounts", begin);
      }
    }
  }

  /**
   * addLink
   * <p/>
   * Add a link to the database.
   */
  public void addLink(String linkType, DSHandle source, DSHandle destination)
    throws DSException, DSAuthorizationException
  {
       long begin = 0;
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.addLink "+linkType);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }


    // Null arguments are rejected before a connection is taken, so nothing needs releasing on this
    // path.
    if (linkType == null || source == null || destination == null) {
      throw new IllegalArgumentException();
    }

    // don't allow adds on builtin group memberships

    if (linkType.equals("membership") &&
        (source.equals(DSGroup.all_users_handle)
           || source.equals(DSGroup.registered_users_handle))) {
      // Adding members to the built-in all-users or registered-users groups is refused here,
      // before any database work.
      throw new IllegalArgumentException("system bult-in link");
    }

    DbConnection connection = null;
    DSHandle[] aclAffectedObjects = null;
    try {

      connection = server.getConnection("addLink");

      // The returned handles are the objects whose ACLs changed because of the new link. They
      // drive doACLEvents after the connection is released.
      aclAffectedObjects = connection.addLinkDestinations(source, new DSHandle[]{destination},
                                                          linkType,
                                                          server.getMembership(connection, loginPrincipalHandle));
    } catch (DSException e1) {
      // Rethrown unchanged; the catch exists only so the finally block still runs.
      throw e1;
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.addLink", begin);
      }
    }

    // raise addLink event
    emitLinkEvent(2048, new String[]{linkType}, new DSHandle[]{source},
      new DSHandle[]{destination}, 0);

    // and raise ACL event on aclAffectedObjects
    doACLEvents(aclAffectedObjects);

    // Reset after the events so that later getMembership calls see the new group membership.
    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
  }

  /**
   * removeLink
   * <p/>
   * remove a single link from link db table.
   */
  public void removeLink(String linkType,DSHandle source, DSHandle destination)
    throws DSException, DSAuthorizationException
  {
       long begin = 0;
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.removeLink "+linkType);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        24, "Operation failed because system is not in read or read-write mode");
    }

    if (linkType == null || source == null || destination == null) {
      throw new IllegalArgumentException();
    }
    DbConnection connection = null;
    try {
      connection = server.getConnection("removeLink");
      connection.removeLinkDestinations(source, new DSHandle[]{destination}, linkType,
                                        server.getMembership(connection, loginPrincipalHandle));

    } catch (DSException e2) {
      throw e2;
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.removeLink", begin);
      }
    }

    // Finished the transaction

    emitLinkEvent(2048, new String[]{linkType}, new DSHandle[]{source},
      new DSHandle[]{destination}, 1);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
  }

  /**
   * addSources
   * <p/>
   * adds multiple sources to  add  rows in the link table.
   */
  public void addSources(DSHandle destination, String linkType, DSHandle[] sources)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
       long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.addSources "+destination);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] aclAffectedObjects = null;
    try {
      connection = server.getConnection("addSources");
      aclAffectedObjects = connection.addLinkSources(destination, sources, linkType,
                                                     server.getMembership(connection, loginPrincipalHandle));

    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.addSources", begin);
      }
    }

    // Finished the transaction

    //========================================================================
    // Raise event
    //========================================================================
    String[] linkTypes = new String[sources.length];
    DSHandle[] destinations = new DSHandle[sources.length];

    // The event arrays run parallel to sources. Entry i pairs sources[i] with the one shared
    // destination and link type.
    for (int i = 0; i < sources.length; i++) {
      linkTypes[i] = linkType;
      destinations[i] = destination;
    }
    emitLinkEvent(2048, linkTypes, sources, destinations,
      3);

    // and raise ACL event on aclAffectedObjects
    doACLEvents(aclAffectedObjects);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
    if (server.logger.isTraceEnabled()){
		// Trace-only output of JVM memory after the membership reset.
		server.logger.trace("BackendSessionImpl.addSources after resetMemberships: Free memory is "+myRuntime.freeMemory()+" out of "+myRuntime.totalMemory());
	}
	
  }

  /**
   * removeSources
   * <p/>
   * this method  removes rows from the link table for a given destination and link type
   */
  public void removeSources(DSHandle destination, String linkType, DSHandle[] sources)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
			long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.removeSources "+destination);
    }
    
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] removedSources = new DSHandle[0];
    try {
      connection = server.getConnection("removeSources");
      DbLinkDesc linkDesc = server.getLinkDesc(linkType);

      // The permission required on the destination comes from the link descriptor. It is checked
      // before any row is read or removed, and failing it throws an authorization exception.
      int permissions = linkDesc.getDestinationPermissions();
      if (!connection.checkPermissions(destination,
                                       server.getMembership(connection, loginPrincipalHandle), permissions)) {
        throw new DSAuthorizationException(5,
                                           "insufficient permissions on link");
      }

      // When sources is null, every source of this link type is looked up first so the events can
      // name them. null is still what gets passed to removeLinkSources.
      if (sources != null) {
        removedSources = sources;
      } else {
        // Find sources because we need to raise events.
        DbResultIterator iter = connection.
          getLinkSources(destination, new String[]{linkType}, false, DSSelectSet.NO_PROPERTIES,
                         server.getMembership(connection, loginPrincipalHandle));

        // Sized from the iterator and filled by calling next() once per element.
        removedSources = new DSHandle[iter.size()];
        for (int i = 0; i < iter.size(); i++) {
          removedSources[i] = iter.next().getHandle();
        }
      }

      // The removal runs in an explicit transaction. A DSException rolls it back before
      // rethrowing, so events are never raised for a failed removal.
      connection.beginTransaction();
      connection.removeLinkSources(destination, sources, linkType,
                                   server.getMembership(connection, loginPrincipalHandle));
      connection.commit();
    } catch (DSException e1) {
      connection.rollback();
      throw e1;
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.begin", begin);
      }
    }

    //========================================================================
    // Raise events.
    //========================================================================
    String[] linkTypes = new String[removedSources.length];
    DSHandle[] destinations = new DSHandle[removedSources.length];

    // One event entry per removed source, all pointing at the same destination.
    for (int i = 0; i < removedSources.length; i++) {
      linkTypes[i] = linkType;
      destinations[i] = destination;
    }
    emitLinkEvent(2048, linkTypes, removedSources, destinations,
      4);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
    
     if (server.logger.isTraceEnabled()){
		server.logger.trace("BackendSessionImpl.removeSources after resetMemberships: Free memory is "+myRuntime.freeMemory()+" out of "+myRuntime.totalMemory());
	}

  }

  /**
   * replaceOwner
   * <p/>
   * This method is meant for CollectionImpl.move. it does the following tasks.
   * - set a new object's owner
   * - reorients those links whose owner is the object.
   * - removes other links in linkTypes from source to all destinations
   * - if only same owner, does not reorient links whose owner is some other object.
   */
  public void replaceOwner(DSHandle newObject, DSHandle parentCollection, String[] linkTypes,
                           boolean sameOwnerOnly)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
      long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.replaceOwner "+newObject);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] changedObjects = new DSHandle[0];
    try {
      connection = server.getConnection("replaceOwner");
      // Returns the objects whose owner link changed. Every event and access update below runs
      // only over this array.
      changedObjects = connection.
        replaceOwner(newObject, parentCollection, linkTypes, sameOwnerOnly,
                     server.getMembership(connection, loginPrincipalHandle));
    } catch (DSException e) {
      throw e;
    } finally {

      if (connection != null) server.releaseConnection(connection);
    }

    if (server.logger.isTraceEnabled()) {
      endTrace("BackendSessionImpl.replaceOwner", begin);
    }
    // For each changed object, the object-event info is built with the logged-in principal, and
    // the link event uses parentCollection as the destination.
    DSEventObjectInfo[] info  = new DSEventObjectInfo[changedObjects.length];
    DSHandle[] dests = new DSHandle[changedObjects.length];
	for (int j = 0; j < changedObjects.length; j++) {
		info[j] = new DSEventObjectInfo(changedObjects[j], null, null, loginPrincipalHandle);
		dests[j] = parentCollection;
	}
//	emit events
	emitObjectEvent(8, info, new String[]{});
//    and raise ACL event on changedObjects
    doACLEvents(changedObjects);
	
	 // The owner link event is raised after the object and ACL events, then access data is
	 // recorded for the same objects.
	 emitLinkEvent(2048, new String[]{"owner"}, changedObjects, 
	 			dests, 2);
//	update access
		server.addAccessData(changedObjects, 3, "", loginPrincipalHandle);
	if (server.logger.isTraceEnabled()) 	server.logger.trace("BackendSessionImpl.replaceOwner after events");
  }

  /**
   * addDestinations
   * <p/>
   * lets you add multiple destinations of a single link type to a single source.
   */
  public void addDestinations(DSHandle source, String linkType, DSHandle[] destinations)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
			long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.addDestinations "+source);
    } 

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    try {
      connection = server.getConnection("addDestinations");
      connection.addLinkDestinations(source, destinations, linkType,
                                     server.getMembership(connection, loginPrincipalHandle));
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.addDestinations", begin);
      }
    }

    //========================================================================
    // Raise events.
    //========================================================================
    String[] linkTypes = new String[destinations.length];
    DSHandle[] sources = new DSHandle[destinations.length];

    for (int i = 0; i < sources.length; i++) {
      linkTypes[i] = linkType;
      sources[i] = source;
    }
    emitLinkEvent(2048, linkTypes, sources, destinations,
      0);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
  }

  /**
   * removeDestinations
   * <p/>
   * remove multiple link destinations.
   */
  public void removeDestinations(DSHandle source, String linkType, DSHandle[] destinations)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
		long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.removeDestinations "+source);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] removedDests = new DSHandle[0];
    try {
      connection = server.getConnection("removeDestinations");

      // Membership is resolved once and reused for both the lookup and the removal.
      DbMembership caller = server.getMembership(connection, loginPrincipalHandle);

      // As in removeSources, a null destinations array means all destinations of this type. They
      // are found first, one level deep, so the events can list them.
      if (destinations != null) {
        removedDests = destinations;
      } else {
        // Find destinations because we need to raise events.
        DbResultIterator iter = connection.
          getLinkDestinations(source, new String[]{linkType}, 1, DSSelectSet.NO_PROPERTIES,
                              caller);

        removedDests = new DSHandle[iter.size()];
        for (int i = 0; i < iter.size(); i++) {
          removedDests[i] = iter.next().getHandle();
        }
      }

      // The original argument, possibly null, is passed here; removedDests is used only for
      // events.
      connection.removeLinkDestinations(source, destinations, linkType, caller);
    } catch (DSException e2) {
      throw e2;
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.removeDestinations", begin);
      }
    }

    // done transaction

    //========================================================================
    // Finally the event.
    //========================================================================
    String[] linkTypes = new String[removedDests.length];
    DSHandle[] sources = new DSHandle[removedDests.length];

    for (int i = 0; i < sources.length; i++) {
      linkTypes[i] = linkType;
      sources[i] = source;
    }
    emitLinkEvent(2048, linkTypes, sources, removedDests,
      1);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
    
     if (server.logger.isTraceEnabled()){
		server.logger.trace("BackendSessionImpl.removeDestinations after resetMemberships: Free memory is "+myRuntime.freeMemory()+" out of "+myRuntime.totalMemory());
	}
  }

  /**
   * replaceDestinations
   * <p/>
   * This method supports multiple destinations of the same link
   * to be changed.
   *
   * @param source           Handle of source node with the link
   * @param linkType         name of the link types which spans these records
   * @param newDestinations  handles of the destinations that will replace the existing ones
   */
  public void replaceDestinations(DSHandle source, String linkType, DSHandle[] newDestinations)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
 			long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.replaceDestinations "+source);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] aclAffectedObjects = null;
    try {
      connection = server.getConnection("replaceDestinations for "
        +
        "replaceLinkDestinations");

      // Records are guarded only when the licensed feature is present and the link is a preferred
      // version or rendition link. Any other link type skips the property load.
      if ( DSLicense.getLicense().isLicensed(34L) &&
        (linkType.equals("preferredVersion") || linkType.equals("preferredRendition"))) {
        DbResultItem ob = connection.loadProperties(source,
                                                    new DSSelectSet(new String[]{"isRecord"}),
                                                    server.getMembership(connection, loginPrincipalHandle));

        // If it is a record, throw an exception; otherwise continue.
        if (ob.getProperties().get("isRecord") != null) {

          // Only a stored isRecord of TRUE blocks the change. A missing or false value lets the
          // replacement go ahead.
          if ((Boolean)ob.getProperties().get("isRecord") == Boolean.TRUE) {
            throw new DSException(
              1533,
              "Cannot change the preferred version or preferred rendition links of a Record");
          }
        }
      }
      // Returns the objects whose ACLs were affected. They are used for the ACL events raised
      // after all database work.
      aclAffectedObjects = connection.replaceLinkDestinations(source, newDestinations,
                                                              linkType, server.getMembership(
          connection, loginPrincipalHandle));
    } catch (DSException e) {
      throw e;
    } finally {

      if (connection != null) server.releaseConnection(connection);
    }

    // Update the preferred version props in a separate transaction from the link replacement

    if (linkType.equals("preferredVersion") || linkType.equals("preferredRendition")) {
      // A second connection and its own transaction. By now the link replacement has finished, so
      // a failure here rolls back only the property update, not the new links.
      try {
        connection = server.getConnection("replaceDestinations for "
          +
          "updateCopiedDocumentProps");
        connection.beginTransaction();

        // Only the first new destination is copied into the source's properties.
        updateCopiedDocumentProps(connection, source, newDestinations[0], linkType);

        connection.commit();
      } catch (DSException e2) {
        connection.rollback();
        throw e2;
      } finally {

        if (connection != null) server.releaseConnection(connection);
      }

    }

    // Tracing ends after both database steps. The events below are not included in the traced
    // time.
    if (server.logger.isTraceEnabled()) {
      endTrace("BackendSessionImpl.replaceDestinations", begin);
    }

    // Finally raise the event after the transaction has finished.
    String[] linkTypes = new String[newDestinations.length];
    DSHandle[] sources = new DSHandle[newDestinations.length];

    for (int i = 0; i < sources.length; i++) {
      linkTypes[i] = linkType;
      sources[i] = source;
    }

    // Owner changes raise an object event, ACL events, a link event and an access-data update.
    // Other link types raise ACL events only, and only when some objects were affected.
    if (linkType.equals("owner")) {
      DSEventObjectInfo info = new DSEventObjectInfo(source, null, null,loginPrincipalHandle);
      emitObjectEvent(8,  new DSEventObjectInfo[] {info}, new String[]{});

    // and raise ACL event on aclAffectedObjects
      doACLEvents(aclAffectedObjects);

	  emitLinkEvent(2048, linkTypes, sources, newDestinations,
	                   2);

	    server.addAccessData(new DSHandle[] {source}, 3,"", loginPrincipalHandle);
    }
    else {
    // and raise ACL event on aclAffectedObjects
    	if (aclAffectedObjects.length > 0) doACLEvents(aclAffectedObjects);
    }
    // Reset last so cached memberships reflect the replaced membership links.
    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
    
			if (server.logger.isTraceEnabled()) server.logger.trace("BackendSessionImpl.replaceDestinations after resetMemberships");

  }

  /**
   * getGroups
   * <p/>
   * Returns the groups the given principal belongs to.
   */
  public DbResultIterator getGroups(DSHandle principal, DSSelectSet select)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
			long begin = 0;
			
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.getGroups "+principal);
    }

    // The principal's memberships come from the server, not from a connection. Entries whose class
    // is not a Group type are filtered out below.
    DSHandle[] members = server.getMembership(principal).getMembership();

// Keep only the memberships whose class is a Group

    ArrayList realMemberArrayList = new ArrayList();
    for (int i = 0; i < members.length; i++) {
      if (isTypeOf(members[i].getClassName(), "Group")) {
        realMemberArrayList.add(members[i]);
      }
    }
    DSHandle[] realMembers = new DSHandle[realMemberArrayList.size()];
    // The array passed in is already the right size, so toArray fills it and returns it.
    realMembers = (DSHandle[])realMemberArrayList.toArray(realMembers);

    DbConnection connection = null;
    try {
      connection = server.getConnection("getGroups");
      connection.setThreshold(server.getCommonConfig("123").
                                getPropsThreshold());
      // Properties are loaded with the logged-in user's membership, so groups hidden from that
      // user are filtered by the connection.
      return connection.loadProperties(realMembers, select,
                                       server.getMembership(connection, loginPrincipalHandle));
    } finally {
      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getGroups", begin);
      }
    }
  }

  /**
   * linkSourceInstances - get all of source instances for a link type
   * (that this user can see)
   */
  public DbResultIterator linkSourceInstances(String linkType, DSSelectSet selectList)
    throws DSException, java.rmi.RemoteException
  {
			long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.linkSourceInstances "+linkType);
    }
    
    if (!server.readModeNeeded()) {
      throw new DSBadStateException(
        24, "Operation failed because system is not in read or read-write mode");
    }

    DbConnection connection = null;
    try {
      connection = server.getConnection("linkSourceInstances");
      // Only sources visible to the caller's membership are returned.
      return connection.linkSourceInstances(linkType, selectList,
                                            server.getMembership(connection, loginPrincipalHandle));
    } finally {
      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.linkSourceInstances", begin);
      }
    }
  }

}
