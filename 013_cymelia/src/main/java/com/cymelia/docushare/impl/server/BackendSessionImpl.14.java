package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSModifySchemaDetails;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.recordsmgmt.DeclarationInfo;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BackendSessionImpl
extends AbstractBackendImpl
implements BackendSession
{

  private final BackendServerImpl server;
  private DSHandle loginPrincipalHandle;
  private Locale locale;
  private Runtime myRuntime;

  public void declareRecord(DSHandle dsObjectHandle, DSRMComponentID
        rmComponentID,
                            DSRMRecordType recordType,
                            Map rmDeclarePropertyValues,
                            DSHandle predecessorHandle) throws DSException {
    // The RME record type is resolved first, so the mode and license checks inside
    // getRMERecordType also run before this method's own checks. It may return null when the type
    // is unknown to the component.
    DSRMERecordType rmeRecordType = getRMERecordType(rmComponentID.toString(),
        recordType);
    // Zero means no trace start was taken; endTrace is only called under the same isTraceEnabled
    // check.
    long beginTime = 0;
    if (server.logger.isTraceEnabled()) {
      beginTime = beginTrace("BackendSessionImpl.declareRecord " +
                             dsObjectHandle);
    }
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(24,
           "Operation failed because system is not in read-write or admin mode");
    }
    if (!DSLicense.getLicense().isLicensed(34L)) {
      throw new DSInvalidLicenseException(34,
                  "This DocuShare server instance is not licensed for " +
                  "Records Management.");
    }
    DbConnection connection = null;
    DeclarationInfo declareInfo = null;
    try {
      connection = server.getConnection("declareRecord");
      // First make sure the current user has sufficient access to the object.
      if (!connection.checkPermissions(dsObjectHandle,
                                       server.getMembership(connection,
          loginPrincipalHandle),
                                       1)){
        throw new DSAuthorizationException(5,
                               "Insufficient access to declare " +
                               dsObjectHandle);
      }
      //Now call the RME to actually declare the record handle.
      declareInfo = getRMESession().declareRecord(dsObjectHandle,
          rmComponentID.toString(),
                                                  rmeRecordType,
                                                  rmDeclarePropertyValues);
      //Compute the new ACL and add it to the DS repository.
      HashMap aclEntries = new HashMap();
      // Each role's handles are merged into one map keyed by principal, so a principal named in
      // several roles ends up with a single ACL entry. Search is 8, read 4, write 2 and manage 1.
      addPermissionToMap(aclEntries, declareInfo.getSearcherHandles(),
                         8);
      addPermissionToMap(aclEntries, declareInfo.getReaderHandles(),
                         4);
      addPermissionToMap(aclEntries, declareInfo.getWriterHandles(),
                         2);
      addPermissionToMap(aclEntries, declareInfo.getManagerHandles(),
                         1);
      // Sized from the map after all four roles are merged, so the array holds exactly one entry
      // per distinct principal.
      DSAclEntry[] aclArray = (DSAclEntry[])aclEntries.values().toArray(
          new DSAclEntry[aclEntries.size()]);
      // The new ACL is written before the record properties are saved, so the object's access
      // reflects the RME roles by the time it is marked as a record.
      connection.replaceAclEntries(dsObjectHandle, aclArray,
                                   true,
                                   true,
                                   server.getMembership(connection,
          loginPrincipalHandle));
      // Now we can finally save the new rm_instance_handle value.
      DbResultItem obj = connection.
          loadProperties(dsObjectHandle,
                         new DSSelectSet("rm_instance_handle"),
                         server.getMembership(connection,
          loginPrincipalHandle));
      // A null result means no object was loaded for the handle, and nothing below can run without
      // its properties.
      if (obj == null)
        throw new DSException(3, "No such handle");
      // The instance handle joins component ID, record type and the record ID from the RME with
      // dots; for example, component "c1", type "t2" and record ID "42" give "c1.t2.42".
      String newRMInstanceHandle = rmComponentID.toString() + "." +
                                   recordType.toString() + "." +
                                   declareInfo.getRecordID();
      Map propValues = obj.getProperties();
      String[] rmInstanceHandles = (String[])propValues.get(
          "rm_instance_handle");
      // A null value means the object holds no instance handle yet, so a one-element array is
      // stored rather than appended to.
      if (rmInstanceHandles == null) {
        propValues.put("rm_instance_handle",
                       new String[] {newRMInstanceHandle});
      }
      else {
        // Grow the multi-valued property by one slot, keeping existing instance handles in order
        // and appending the new one last; for example, two stored values become three, with the
        // new handle at index 2.
        String[] finalRmInstanceHandles = new
            String[rmInstanceHandles.length + 1];
        for (int i = 0; i < rmInstanceHandles.length; i++) {
          finalRmInstanceHandles[i] = rmInstanceHandles[i];
        }
        finalRmInstanceHandles[rmInstanceHandles.length] = newRMInstanceHandle;
        propValues.put("rm_instance_handle",
                       finalRmInstanceHandles);
      }
      propValues.put( "isRecord", new Boolean(true));
      // Link the predecessor to this object through "recordSuccessor" only when a predecessor was
      // given; a null predecessor declares a standalone record.
      if(predecessorHandle != null )
        connection.addLinkDestinations(predecessorHandle, new DSHandle[]{
                                        dsObjectHandle },
                                       "recordSuccessor",
                                       server.
                                       getMembership(connection,
                                                     loginPrincipalHandle));

      // Only the property save runs inside this explicit transaction; the ACL replacement and
      // predecessor link above are issued before it begins.
      connection.beginTransaction();
      connection.saveProperties(dsObjectHandle, propValues,
                                server.getMembership(connection,
                                                     loginPrincipalHandle),
                                true);
      connection.commit();
    }
    catch (RemoteException r) {
      server.logger.error("BackendSessionImpl.getTaxonomy: caught Exception " +
                          r.getClass().getName() + " with message: " +
                          r.getMessage());
      throw new DSException(28, r);
    }
    catch (DSException e) {
      // The connection can still be null if getConnection itself threw, so rollback is only
      // attempted when one was obtained.
      if (connection != null) {
        connection.rollback();
      }
      server.logger.error("BackendSessionImpl.declareRecord: caught " +
                          "DSException " +
                          e.getClass().getName() + " with message: " +
                          e.getMessage());
      throw e;
    }
    finally {
      // The connection goes back to the server on every path, success or failure, and so does the
      // trace end.
      if (connection != null) {
        server.releaseConnection(connection);
      }
      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.declareRecord", beginTime);
      }
    }
  }

  public void registerRMPrincipal(DSHandle principalHandle, Map properties)
      throws DSException {
    long beginTime = 0;
    if (server.logger.isTraceEnabled()) {
      beginTime = beginTrace(
          "BackendSessionImpl.registerRMPrincipal ");
    }
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(24,
           "Operation failed because system is not in read-write or admin mode");
    }
    if (!DSLicense.getLicense().isLicensed(34L)) {
      throw new DSInvalidLicenseException(34,
                  "This DocuShare server instance is not licensed for " +
                  "Records Management.");
    }
    try {
      getRMESession().registerRMPrincipal(principalHandle,properties);
    }
    catch (RemoteException r) {
      server.logger.error(
          "BackendSessionImpl.registerRMPrincipal: caught Exception " +
          r.getClass().getName() + " with message: " +
          r.getMessage());
      throw new DSException(28, r);
    }
    catch (DSException e) {
      server.logger.error(
          "BackendSessionImpl.registerRMPrincipal: caught " +
          "DSException " +
          e.getClass().getName() + " with message: " +
          e.getMessage());
      throw e;
    }
    finally {
      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.registerRMPrincipal", beginTime);
      }
    }
  }

  public void unregisterRMPrincipal(DSHandle principalHandle)
      throws DSException {
    long beginTime = 0;
    if (server.logger.isTraceEnabled()) {
      beginTime = beginTrace(
          "BackendSessionImpl.registerRMPrincipal ");
    }
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(24,
           "Operation failed because system is not in read-write or admin mode");
    }
    if (!DSLicense.getLicense().isLicensed(34L)) {
      throw new DSInvalidLicenseException(34,
                  "This DocuShare server instance is not licensed for " +
                  "Records Management.");
    }
    try {
      throw new DSException("Not implemented");
    }
    catch (DSException e) {
      server.logger.error(
          "BackendSessionImpl.registerRMPrincipal: caught " +
          "DSException " +
          e.getClass().getName() + " with message: " +
          e.getMessage());
      throw e;
    }
    finally {
      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.registerRMPrincipal", beginTime);
      }
    }
  }

  public DSRMERecordType getRMERecordType(String rmComponentID,
                                          DSRMRecordType recordType) throws
      DSException {
    long beginTime = 0;
    if (server.logger.isTraceEnabled()) {
      beginTime = beginTrace(
          "BackendSessionImpl.getRMERecordType ");
    }
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(24,
           "Operation failed because system is not in read-write or admin mode");
    }
    if (!DSLicense.getLicense().isLicensed(34L)) {
      throw new DSInvalidLicenseException(34,
                  "This DocuShare server instance is not licensed for " +
                  "Records Management.");
    }
    try {
      DSRMERecordType[] rmeRecordTypes = getRMESession().
          getRMLegalRecordTypes(rmComponentID);
      // A null array from the RME is treated like an empty one, and the method returns null when
      // no type's ID matches the record type's string form.
      if( rmeRecordTypes != null)
        for(int i =0 ; i < rmeRecordTypes.length;i++){
          if(rmeRecordTypes[i].getID().equals(recordType.toString()))
            return rmeRecordTypes[i];
        }
      return null;
    }
    catch (RemoteException r) {
      server.logger.error(
          "BackendSessionImpl.getRMERecordType: caught Exception " +
          r.getClass().getName() + " with message: " +
          r.getMessage());
      throw new DSException(28, r);
    }
    catch (DSException e) {
      server.logger.error(
          "BackendSessionImpl.getRMERecordType: caught " +
          "DSException " +
          e.getClass().getName() + " with message: " +
          e.getMessage());
      throw e;
    }
    finally {
      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getRMERecordType", beginTime);
      }
    }
  }

  private boolean isTypeOf(String className, String originalName) throws
      DSException {
    // A class name missing from the server's class table counts as not matching, rather than as an
    // error.
    DbClass dbclass = (DbClass) BackendServerImpl.classes.get(className);
    if (dbclass == null) {
      return false;
    }
    // Matching uses the class's original name, so a class derived from User or Group passes the
    // same check as the base class.
    return dbclass.originalName.equals(originalName);
  }

  private boolean assureACLPermission(DSAclEntry[] acl, DbMembership caller,
                                      int permissions) {
    // Access is granted when any entry names either the caller or one of the caller's groups and
    // shares at least one bit with the required permissions; any single bit is enough, not all of
    // them.
    for (int i = 0; i < acl.length; i++) {
      if (caller.getPrincipalHandle().equals(acl[i].principal) &&
          (acl[i].permissions & permissions) != 0) {
        return true;
      }
      DSHandle[] members = caller.getMembership();
      for (int j = 0; j < members.length; j++) {
        if (members[j].equals(acl[i].principal) &&
            (acl[i].permissions & permissions) != 0) {
          return true;
        }
      }
    }
    return false;
  }

  private DSHandle[] makeHandleArray(DSAclEntry[] entries,
                                     DSHandle owner) throws DSException {
    // Capacity is the entry count plus one slot for the owner; either part counts as zero when it
    // is null.
    ArrayList handles = new ArrayList((entries != null ? entries.length : 0) +
                                      (owner != null ? 1 : 0));
    if (entries != null) {
      DSHandle h;
      for (int i = 0; i < entries.length; i++) {
        h = entries[i].principal;
        // Every principal, and the owner, must be a User or Group class; the first one that is
        // neither aborts with code 9.
        String classname = h.getClassName();
        if (!isTypeOf(classname, "User") &&
            !isTypeOf(classname, "Group")) {
          throw new DSException(9,
                                "Not a User or Group");
        }
        // Duplicate principals and an owner already in the entries are collapsed, so each handle
        // is validated once.
        if (!handles.contains(h)) {
          handles.add(h);
        }
      }
    }
    if (owner != null) {
      if (!isTypeOf(owner.getClassName(), "User") &&
          !isTypeOf(owner.getClassName(), "Group")) {
        throw new DSException(9,
                              "Not a User or Group");
      }
      if (!handles.contains(owner)) {
        handles.add(owner);
      }
    }
    return (DSHandle[])handles.toArray(new DSHandle[handles.size()]);
  }

  /** ACL checks for createObject - the caller needs the link type's source
   *  permissions on the parent.
   * @param linkType A string that identifies the link between the parent
   * object and the newly created object for which the inherited permissions
   * are checked and/or inherited.
   * @param entries An array of DSAclEntry objects to accompany a DSCreateObj.
   * @param source The DSHandle of the source (parent) object that is the
   * contextual object for the creation of the current object. In other words,
   * the object on which a createObject() is done.
   * @param owner A DSHandle of the user who is to be the owner of the
   * newly created object.
   * @param inheritOK Whether the parent's ACL may be inherited when no
   * entries are given.
   * @param connection A DbConnection object for connecting to the db.
   * @param caller The DbMembership object representing the current user.
   * @throws DSException
   * @throws DSAuthorizationException NO_ACCESS
   * @return DSAclEntry[] - the given entries, the entries inherited from the
   * parent, or a full-access entry for the caller.
   */
  DSAclEntry[] assureCreateObjectACL(String linkType, DSAclEntry[] entries,
                                     DSHandle source, DSHandle owner,
                                     boolean inheritOK,
                                     DbConnection connection, DbMembership caller) throws
      DSException, DSAuthorizationException {
    // An owner equal to the caller needs no separate validation, so it is dropped from the set of
    // handles to check.
    DSHandle alternateOwner = owner;
    if (owner != null && owner.equals(caller.getPrincipalHandle())) {
      alternateOwner = null;
    }
    // Parent permissions are checked only when a parent and link type are given and inheritance is
    // allowed; otherwise the entries are used or defaulted without any check on the parent.
    if (source != null && linkType != null && inheritOK) {
      DbLinkDesc parentLinkDesc = server.getLinkDesc(linkType);
      int permissions = parentLinkDesc.getSourcePermissions();
      if (entries != null) {
        // they specified their own ACLs; check the required access on the
        // parent
        if (connection.hasAccess(source, caller, permissions, 0, -1) !=
            1) {
          server.logger.error("Permission failure on source = " + source +
                              " and the permission is " + permissions +
                              " and the user principal is " +
                              caller.getPrincipalHandle());
          throw new DSAuthorizationException(5,
              "createObject, checking parent");
        }
        connection.validateHandles(makeHandleArray(entries, alternateOwner),
                                   0);
      }
      else {
        // they didn't specify their own ACLs; they must have the specified
        // permission on the parent to get the child to inherit those
        // permissions
        entries = connection.getAclEntries(source, getAdminMembership(connection));
        if (!assureACLPermission(entries, caller, permissions)) {
          throw new DSAuthorizationException(5,
              "createObject, checking parent");
        }
        if (alternateOwner != null) {
          connection.validateHandles(new DSHandle[] {alternateOwner},
                                     0);
        }
      }
    }
    else {
      if (entries == null) {
        // they didn't specify any ACLs; give them full access to the child
        entries = new DSAclEntry[] {
            new DSAclEntry(caller.getPrincipalHandle(), 0x0F)};
        if (alternateOwner != null) {
          connection.validateHandles(new DSHandle[] {alternateOwner},
                                     0);
        }
      }
      else {
        connection.validateHandles(makeHandleArray(entries, alternateOwner),
                                   0);
      }
    }
    return entries;
  }

  /**
   * Membership of the built-in admin user, used for reads that must not depend on the caller's
   * rights.
   */
  private DbMembership getAdminMembership(DbConnection connection) throws
      DSException {
    return server.getMembership(connection, DSUser.admin_handle);
  }

  /**
   * Returns the start time in milliseconds, which is passed to endTrace to log the elapsed time.
   */
  private long beginTrace(String idString) {
    server.logger.trace(idString + " (begin): Free memory: " +
                        myRuntime.freeMemory() + " of " +
                        myRuntime.totalMemory() +
                        ", For {{" + Thread.currentThread().getName() + "}}");
    return System.currentTimeMillis();
  }

  private void endTrace(String idString, long startTime) {
    server.logger.trace(idString + " (end): Free memory: " +
                        myRuntime.freeMemory() + " of " +
                        myRuntime.totalMemory() +
                        ", Elapsed: " +
                        (System.currentTimeMillis() - startTime) +
                        ", For {{" + Thread.currentThread().getName() + "}}");
  }

  /**
   * A utility method to emit an ACL Event for an array of objects.
   *
   * @param affectedObjects DSHandle[]
   * @throws DSException
   */
  private void doACLEvents(DSHandle[] affectedObjects) throws DSException {
    if (affectedObjects != null && affectedObjects.length > 0) {
      DSEventObjectInfo[] aclInfo = new DSEventObjectInfo[affectedObjects.
          length];
      for (int i = 0; i < affectedObjects.length; i++)
        aclInfo[i] = new DSEventObjectInfo(affectedObjects[i],
                                           null, null, loginPrincipalHandle);
      // Always true here because of the outer check; event type 16 is emitted and access data is
      // recorded for the same objects.
      if (affectedObjects.length > 0) {
        emitObjectEvent(16, aclInfo, new
                        String[0]);
        server.addAccessData(affectedObjects, 4, "", loginPrincipalHandle);
      }
    }
  }

  private void emitObjectEvent(int type, DSEventObjectInfo[] info,
                               String[] propertyNames) throws
      DSException {
    // Each event carries the server ID, the login principal and the session locale, so listeners
    // can tell which session caused it.
    DSEventObj event = new DSObjectEvent(server.getID(), type, info,
                                         loginPrincipalHandle, locale,
                                         propertyNames);
    /**@todo what if this fails? */
    server.notificationServer.emitEvent(event);
  }

  private void emitDeleteEvent(int type, DSDeletedObjectEventInfo[] info)
      throws DSException {
    DSEventObj event = new DSDeleteEvent(server.getID(), type,
                                         loginPrincipalHandle,
                                         info, locale);
    /**@todo what if this fails? */
    server.notificationServer.emitEvent(event);
  }

  private void emitLinkEvent(int type, String linkTypes[], DSHandle source[],
                             DSHandle destination[], int changeType) throws
      DSException {
    DSEventObj event = new DSLinkEvent(server.getID(), type, linkTypes,
                                       source,
                                       destination, loginPrincipalHandle,
                                       locale, changeType);
    /**@todo what if this fails? */
    server.notificationServer.emitEvent(event);
  }

  private void emitDocumentEvent(int type, DSHandle document)
      throws DSException {
    DSEventObj event = new DSDocumentEvent(server.getID(), type, document,
                                           loginPrincipalHandle, locale);
    /**@todo what if this fails? */
    server.notificationServer.emitEvent(event);
  }

  private void emitClassesChangedEvent(DSSchemaChangeList changes,
                                       String oldIndexNames[],
                                       boolean isChangeToFullText,
                                       Map oldClassLabels,
                                       DSModifySchemaDetails schemaDetails[]) throws
      DSException {
    // Throw a modify class event
    DSEventObj event = new DSClassEvent(server.getID(), 4096,
                                        changes, oldIndexNames,
                                        isChangeToFullText,
                                        oldClassLabels,
                                        loginPrincipalHandle,
                                        schemaDetails);
    /** @todo Bug Need to handle exceptions */

    server.notificationServer.emitEvent(event);

  }

  private void emitClassLabelChangedEvent() throws DSException {
    DSEventObj event = new
        DSClassEvent(server.getID(), 8192,
                     loginPrincipalHandle);
    server.notificationServer.emitEvent(event);
  }

  private void emitConfigChangedEvent(String schemaName) throws
      DSException {
    DSEventObj event = new
        DSConfigEvent(server.getID(), 32768,
                      loginPrincipalHandle, schemaName);
    /** @todo Bug Need to handle exceptions */

    server.notificationServer.emitEvent(event);
  }

  private void emitClassChangedEvent(DSHandle parentHandle, String className,
                                     DSHandle classHandle) throws
      DSException {
    DSClassChangeEvent event = new
        DSClassChangeEvent(server.getID(), 524288,
                           loginPrincipalHandle, parentHandle, className,
                           classHandle);
    /** @todo Bug Need to handle exceptions */
    server.notificationServer.emitEvent(event);

  }

  private void emitClassificationChangedEvent(DSHandle documentHandle) throws
      DSException {

    // Only the document handle is set on the event info; the other fields, including the
    // principal, stay null, and the session principal is passed on the event itself.
    DSEventObj event = new
        DSObjectEvent(server.getID(), 1048576,
                      new DSEventObjectInfo(documentHandle,
                                            null,
                                            null,
                                            null),
                      loginPrincipalHandle,
                      locale, null);
    server.notificationServer.emitEvent(event);
  }
}
