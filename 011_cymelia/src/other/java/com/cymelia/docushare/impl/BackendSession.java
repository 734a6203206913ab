/*
 * Declares, as a Java RMI remote interface, the operations a client runs against one server
 * session: login, labels, object reads and writes, creation, links, ACLs, deletion, search,
 * events, licensing, conversion, records and federation. Every method declares RemoteException, so
 * any call can fail in transport as well as through DSException and its subtypes. Several long
 * operations come in three forms: an immediate call, a ...Background call that returns a
 * DSBackgroundJobID, and a ...Job call, most of which take a job-state object. Some results feed
 * later calls: DbCachedTreeData for further chunks and cleanup, an int id for paging and closing
 * search iterators, and a content id string across the firewall content calls.
 */
package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSClassCount;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSConversionException;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSMimeDetail;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSXMLIndexStatus;
import com.cymelia.docushare.content.ContentStoreStats;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.db.DbCachedTreeData;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbConnectionUsageItem;
import com.cymelia.docushare.db.DbConnectionUsageReport;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbQueueInfo;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.db.DbSearchResultSet;
import com.cymelia.docushare.db.DbXDBResultIterator;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeferredEventInfo;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.event.DSReceiverStatus;
import com.cymelia.docushare.event.DSSubscribedBatch;
import com.cymelia.docushare.federated.DSEditablePropertyMapping;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import com.cymelia.docushare.impl.client.DSClassLabelsImpl;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.impl.server.DSDocumentCreateTimes;
import com.cymelia.docushare.index.IndexStats;
import com.cymelia.docushare.jobservice.DSChangeOwnerJobState;
import com.cymelia.docushare.jobservice.DSDeleteObjectsJobState;
import com.cymelia.docushare.jobservice.DSExpungeObjectsJobState;
import com.cymelia.docushare.jobservice.DSModifyACLJobState;
import com.cymelia.docushare.jobservice.DSReplaceAclJobState;
import com.cymelia.docushare.jobservice.DSRestoreObjectsJobState;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.query.DSIndexRecoveryData;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.recordsmgmt.ACLAdvice;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObject;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObjectIterator;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyIterator;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.xdb.DSXDBQuery;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Extending Remote makes this a Java RMI remote interface, which is why each method declares
 * RemoteException; implementations also inherit whatever Backend declares. Arguments and results
 * that cross the wire must be Serializable or exported remote objects, so any new parameter type
 * added here has to meet that rule too.
 */
public interface BackendSession extends Backend, Remote {
   /**
    * Returns the BackendServer for this session. Under RMI the caller receives a stub if that
    * object is exported, or a serialized copy otherwise, so changing the returned object locally
    * need not affect the server.
    */
   BackendServer getServer() throws DSException, RemoteException;

   /**
    * Takes no arguments and returns a plain flag, so a caller can test the session before issuing
    * further calls rather than waiting for one to fail.
    */
   boolean isClosed() throws DSException, RemoteException;

   /**
    * Returns nothing; any failure while closing is reported only through DSException or
    * RemoteException.
    */
   void close() throws DSException, RemoteException;

   /**
    * The login principal comes back as a DSHandle, the same handle type that the permission, ACL
    * and ownership calls below take as their principal argument.
    */
   DSHandle getLoginPrincipalHandle() throws DSException, RemoteException;

   String getLoginPrincipalUserLevel() throws DSException, RemoteException;

   /**
    * The id is a long.
    */
   long getSessionID() throws DSException, RemoteException;

   /**
    * The no-argument form covers the session's own login, and the overload on the next line names
    * a principal by DSHandle.
    */
   DSCredential getCredential() throws DSException, RemoteException;

   DSCredential getCredential(DSHandle principal) throws DSException, RemoteException;

   String getDomain() throws DSException, RemoteException;

   /**
    * Unlike changeLoginPrincipal, this takes a username, password and domain and declares
    * DSAuthenticationException and DSInvalidLicenseException, so rejected credentials and license
    * limits reach the caller as separate checked exceptions. It returns a SessionInfoBean, the
    * same type getBestSession returns.
    */
   SessionInfoBean changeLogin(String username, String password, String domain) throws DSException, DSAuthenticationException, DSInvalidLicenseException, RemoteException;

   /**
    * Switches the session to a principal given by handle, with no password, and declares neither
    * authentication nor license exceptions.
    */
   void changeLoginPrincipal(DSHandle principal, String domain) throws DSException, RemoteException;

   Locale getLocale() throws DSException, RemoteException;

   /**
    * Unlike most setters in this interface, this one returns a value; callers that need the locale
    * in force afterwards should read that value rather than assume the argument was stored as
    * given.
    */
   Locale setLocale(Locale locale) throws DSException, RemoteException;

   /**
    * Takes a long, matching the other millisecond-suffixed timeout parameters in this interface.
    */
   void setStartupTimeoutMS(long timeoutMS) throws DSException, RemoteException;

   /**
    * The mode is a bare int; the getter declares only DSException, while the setter below also
    * declares DSAdminPrivilegeException.
    */
   int getSystemMode() throws DSException, RemoteException;

   void setSystemMode(int mode) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * The parameter is typed Serializable so that RMI can marshal any value the caller supplies.
    */
   void setContentRuleClientData(Serializable clientData) throws DSException, RemoteException;

   /**
    * Takes a batch of DbConnection.SchemaChangeElement values in one call and returns a
    * DSModifySchemaReport. Besides the admin-privilege check it also declares
    * DSInvalidLicenseException.
    */
   DSModifySchemaReport modifySchema(DbConnection.SchemaChangeElement[] changes) throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;

   /**
    * Returns nothing; progress is read through rebuildSearchIndexStatus on the next declaration,
    * which declares the same admin-privilege exception.
    */
   void rebuildSearchIndex() throws DSException, DSAdminPrivilegeException, RemoteException;

   DSReindexAllStatus rebuildSearchIndexStatus() throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * Each recovery entry is added with a handle, an operation string, a reason string and a Date.
    * The calls that follow read the entries as DSIndexRecoveryData, remove them by handle list,
    * clear them all, or test one handle.
    */
   void indexRecoveryAdd(DSHandle handle, String operation, String reason, Date date) throws DSException, RemoteException;

   List<DSIndexRecoveryData> indexRecoveryGet() throws DSException, RemoteException;

   void indexRecoveryRemove(List<DSHandle> handles) throws DSException, RemoteException;

   /**
    * Takes no arguments, unlike indexRecoveryRemove, which removes only the listed handles.
    */
   void indexRecoveryRemoveAll() throws DSException, RemoteException;

   boolean indexRecoveryContainsHandle(DSHandle handle) throws DSException, RemoteException;

   /**
    * Takes an explicit handle array plus an int mode, with rebuildXMLStatus as the matching status
    * read; both declare DSAdminPrivilegeException.
    */
   void rebuildXMLIndex(DSHandle[] handles, int mode) throws DSException, DSAdminPrivilegeException, RemoteException;

   DSXMLIndexStatus rebuildXMLStatus() throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * The label setters below are each keyed by a name and a Locale, and each declares
    * DSAdminPrivilegeException. They set one string per class, property or link type in a given
    * locale.
    */
   void setClassLabel(String className, Locale locale, String label) throws DSException, DSAdminPrivilegeException, RemoteException;

   void setClassLabelPlural(String className, Locale locale, String label) throws DSException, DSAdminPrivilegeException, RemoteException;

   void setPropLabel(String propName, Locale locale, String label) throws DSException, DSAdminPrivilegeException, RemoteException;

   void setPropHelp(String propName, Locale locale, String help) throws DSException, DSAdminPrivilegeException, RemoteException;

   void setLinkTypeLabel(String linkType, Locale locale, String label) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * The boolean source picks which end of the link type the label applies to, so one link type
    * can carry two link labels per locale; setLinkHelp on the next declaration uses the same flag.
    */
   void setLinkLabel(String linkType, boolean source, Locale locale, String label) throws DSException, DSAdminPrivilegeException, RemoteException;

   void setLinkHelp(String linkType, boolean source, Locale locale, String help) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * Returns the label languages as plain strings, while the setters above take Locale objects.
    */
   String[] getLabelLanguages() throws DSException, RemoteException;

   /**
    * Bulk form of the class label setters above, taking a single DSClassLabelsImpl value.
    */
   void setClassLabels(DSClassLabelsImpl classLabels) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * The root calls are all keyed by a rootType string: test one handle, count, iterate with a
    * DSSelectSet, and add or remove a root by handle, with the changes needing admin privilege.
    */
   boolean isRootObject(DSHandle handle, String rootType) throws DSException, RemoteException;

   int getRootObjectCount(String rootType) throws DSException, RemoteException;

   DbResultIterator rootObjects(String rootType, DSSelectSet selectSet) throws DSException, RemoteException;

   void addRoot(DSHandle handle) throws DSException, DSAdminPrivilegeException, RemoteException;

   void removeRoot(DSHandle handle) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * The no-argument count and the overload taking a class name and link types line up with the
    * two orphanObjects forms below.
    */
   int getOrphanObjectCount() throws DSException, RemoteException;

   int getOrphanObjectCount(String className, String[] linkTypes) throws DSException, RemoteException;

   DbResultIterator orphanObjects(DSSelectSet selectSet) throws DSException, RemoteException;

   DbResultIterator orphanObjects(String className, String[] linkTypes, DSSelectSet selectSet) throws DSException, RemoteException;

   /**
    * A third orphan listing with the same DSSelectSet-only signature as the first, but under a
    * separate name.
    */
   DbResultIterator orphanObjectsUsingSearch(DSSelectSet selectSet) throws DSException, RemoteException;

   boolean containsObject(DSHandle handle) throws DSException, RemoteException;

   /**
    * Reads one object and loads the properties named by the DSSelectSet; DSAuthorizationException
    * is declared because the caller may lack access to that handle.
    */
   DbResultItem getObject(DSHandle handle, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Adds includeDeleted to the two-argument form above so that deleted objects can also be read.
    */
   DbResultItem getObject(DSHandle handle, DSSelectSet selectSet, boolean includeDeleted) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getObjects(DSHandle[] handles, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Overloads the read above with a DSCompoundSelectSet in place of a DSSelectSet; the next
    * declaration does the same for many handles.
    */
   DbResultItem getObject(DSHandle handle, DSCompoundSelectSet selectSet, boolean includeDeleted) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getObjects(DSHandle[] handles, DSCompoundSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Returns a raw Map, so key and value types are not checked at compile time and callers must
    * cast; loadProperties and the other Map-typed calls in this interface share that.
    */
   Map getAclEntries(DSHandle[] handles) throws DSException, DSAuthorizationException, RemoteException;

   Map loadProperties(DSHandle handle, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The two-argument save takes only the property map; the longer overload below also passes
    * instance property info, names to remove and a long modifiedTime.
    */
   void saveProperties(DSHandle handle, Map properties) throws DSException, DSAuthorizationException, RemoteException;

   void saveProperties(DSHandle handle, Map properties, DbInstancePropertyInfo[] instanceProps, String[] removedProps, long modifiedTime) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Same parameters as the long saveProperties form, minus modifiedTime.
    */
   void saveClassificationProperties(DSHandle handle, Map properties, DbInstancePropertyInfo[] instanceProps, String[] removedProps) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Counts instances of a class name, with flags for subclasses and deleted instances;
    * getInstanceCountsALL on the next declaration returns DSClassCount entries instead of a single
    * int.
    */
   int getInstanceCount(String className, boolean includeSubclasses, boolean includeDeleted) throws DSException, RemoteException;

   DSClassCount[] getInstanceCountsALL() throws DSException, RemoteException;

   /**
    * Filters the count with a where-clause string whose arguments are passed separately as an
    * Object array.
    */
   int getInstanceCount(String className, String whereClause, Object[] whereArgs) throws DSException, RemoteException;

   int getUserLevelCount(String userLevel, boolean activeOnly) throws DSException, RemoteException;

   /**
    * Pages through instances with startIndex and maxCount, bounded by a long timeout; the overload
    * below adds the same whereClause and whereArgs pair that getInstanceCount takes.
    */
   DbInstancesIterator instances(String className, String domain, DSSelectSet selectSet, int startIndex, int maxCount, long timeoutMS) throws DSException, RemoteException;

   DbInstancesIterator instances(String className, String domain, DSSelectSet selectSet, int startIndex, String whereClause, Object[] whereArgs, int maxCount, long timeoutMS) throws DSException, RemoteException;

   /**
    * A lookup form of instances that filters on a single property name and value and has no paging
    * start or timeout.
    */
   DbInstancesIterator instances(String className, DSSelectSet selectSet, int maxCount, String propName, Object propValue) throws DSException, RemoteException;

   DSClassCount[] getDomainClassCounts() throws DSException, RemoteException;

   /**
    * Takes an owner handle next to the object handle, so the property descriptors returned can
    * differ by owner.
    */
   DSPropDesc[] getInstancePropDescs(DSHandle handle, DSHandle owner) throws DSException, RemoteException;

   DSHandle[] getPrivateInstancePropUsers(DSHandle handle) throws DSAuthorizationException, DSException, RemoteException;

   boolean isSpaceEmpty(DSHandle space) throws DSException, RemoteException;

   /**
    * Generic creation: properties, class name, parent, owner and ACL entries, returning the new
    * handle. The typed create calls below narrow this pattern for groups, users, documents,
    * versions, renditions and workspaces.
    */
   DSHandle createObject(DbProperties properties, String className, DSHandle parent, DSHandle owner, DSAclEntry[] aclEntries) throws DSException, DSAuthorizationException, RemoteException;

   DSHandle createGroup(DbProperties properties, DSHandle parent) throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException;

   /**
    * The only create call that takes a username, password and domain, and it declares
    * DSAuthenticationException as well as the license exception.
    */
   DSHandle createUser(DbProperties properties, String username, String password, String domain) throws DSException, DSAuthorizationException, DSAuthenticationException, DSInvalidLicenseException, RemoteException;

   /**
    * Creates a document with separate property sets for the document, its version and its
    * rendition, plus the content elements and two class names, in one remote call.
    */
   DSHandle createDocument(DbProperties documentProps, DbProperties versionProps, DbProperties renditionProps, DSContentElement[] content, String className, String versionClassName, DSHandle parent, DSHandle owner, DSAclEntry[] aclEntries) throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException;

   /**
    * Declares only RemoteException, so it reports no DSException.
    */
   DSDocumentCreateTimes getDSDocumentCreateTimes() throws RemoteException;

   /**
    * Declares DSLockException, unlike createDocument, so adding a version to a locked document is
    * reported as a distinct checked exception.
    */
   DSHandle createVersion(DbProperties versionProps, DbProperties renditionProps, DSContentElement[] content, String className, DSHandle document, DSAclEntry[] aclEntries) throws DSException, DSAuthorizationException, DSLockException, DSInvalidLicenseException, RemoteException;

   DSHandle createRendition(DbProperties properties, DSContentElement[] content, DSHandle version) throws DSException, DSAuthorizationException, DSLockException, DSInvalidLicenseException, RemoteException;

   DSHandle createWorkspace(DbProperties properties, String className, DSHandle parent, DSHandle owner, DSHandle template, DSAclEntry[] aclEntries) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Takes an atomic flag and an array of DSCreateCommandDesc and returns a
    * DSCompoundCreateReport, the same shape as compoundCreateObject below, with a leading class
    * name added.
    */
   DSCompoundCreateReport createSpace(String className, boolean atomic, DSCreateCommandDesc[] commands) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Each recreate call takes an existing handle first and returns a DSHandle. For example,
    * recreateObject is createObject plus the leading handle, while the document, version and
    * rendition recreates take a DSDocumentPrincipalsBundle in place of owner and ACL arguments.
    */
   DSHandle recreateObject(DSHandle handle, DbProperties properties, String className, DSHandle parent, DSHandle owner, DSAclEntry[] aclEntries) throws DSException, DSAuthorizationException, RemoteException;

   DSHandle recreateGroup(DSHandle handle, DbProperties properties, DSHandle parent, DSAclEntry[] aclEntries) throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException;

   DSHandle recreateUser(DSHandle handle, DbProperties properties) throws DSException, DSAuthenticationException, DSAuthorizationException, DSInvalidLicenseException, RemoteException;

   /**
    * Takes all three handles, for document, version and rendition, with matching property sets, so
    * the whole chain is rebuilt in one call.
    */
   DSHandle recreateDocument(DSHandle document, DSHandle version, DSHandle rendition, DbProperties documentProps, DbProperties versionProps, DbProperties renditionProps, DSContentElement[] content, String className, DSHandle parent, DSDocumentPrincipalsBundle principals) throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException;

   DSHandle recreateVersion(DSHandle version, DSHandle rendition, DSHandle document, DbProperties versionProps, DbProperties renditionProps, DSContentElement[] content, String className, DSDocumentPrincipalsBundle principals) throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException;

   DSHandle recreateRendition(DSHandle rendition, DSHandle version, DbProperties properties, DSContentElement[] content, DSDocumentPrincipalsBundle principals) throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException;

   DSHandle recreateWorkspace(DSHandle handle, DbProperties properties, String className, DSHandle parent, DSHandle owner, DSHandle template, DSAclEntry[] aclEntries) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The boolean atomic flag is passed with the command array; results come back in the report
    * rather than as a single handle.
    */
   DSCompoundCreateReport compoundCreateObject(boolean atomic, DSCreateCommandDesc[] commands) throws DSException, RemoteException;

   /**
    * Starts a three-step upload: this returns a content id string, pushFirewallContent sends
    * slices of a byte buffer under that id, and finishFirewallContent turns the id and a file name
    * into a DSContentElement.
    */
   String prepareFirewallContent() throws DSException, RemoteException;

   /**
    * Only the range buffer[offset, offset + length) is meant to be sent, so callers can reuse a
    * larger buffer; RMI still serializes the whole array object.
    */
   void pushFirewallContent(String contentId, byte[] buffer, int offset, int length) throws DSException, RemoteException;

   DSContentElement finishFirewallContent(String contentId, String fileName) throws DSException, RemoteException;

   void setBlockingTimeout(long timeout) throws DSException, RemoteException;

   /**
    * The getter declares only RemoteException, while the setter above can also fail with
    * DSException.
    */
   long getBlockingTimeout() throws RemoteException;

   /**
    * Sets modification data directly from a Date and a modifying principal's handle.
    */
   void recreateModifyData(DSHandle handle, Date modifiedDate, DSHandle modifiedBy) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Takes a set of handles, the ACL entries to apply, and a destination handle in one call; it
    * also declares the license exception.
    */
   void publish(DSHandle[] handles, DSAclEntry[] aclEntries, DSHandle destination) throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException;

   void approveWeblogEntry(DSHandle entry, DSAclEntry[] aclEntries) throws DSException, DSAuthorizationException, RemoteException;

   void setApprovalState(DSHandle handle, String state) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The domain principals are passed as a raw Map, with unsetDomainPrincipals on the next
    * declaration clearing them by domain name alone.
    */
   void setDomainPrincipals(Map principals, String domain) throws DSException, DSAuthorizationException, RemoteException;

   void unsetDomainPrincipals(String domain) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Returns a new handle rather than the one passed in.
    */
   DSHandle versionify(DSHandle handle, DSHandle parent) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * lock takes an explicit lockOwner handle, so the owner need not be the login principal. unlock
    * returns a boolean rather than void.
    */
   void lock(DSHandle handle, DSHandle lockOwner) throws DSException, DSAuthorizationException, RemoteException;

   boolean unlock(DSHandle handle) throws DSException, DSAuthorizationException, RemoteException;

   int getContentElementCount(DSHandle handle) throws DSException, DSAuthorizationException, RemoteException;

   DSContentElement[] getContentElements(DSHandle handle) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The boolean includeStreams overload gives callers a choice the one-argument form does not;
    * the ForDoc pair below repeats the same two shapes.
    */
   DSContentElement[] getContentElements(DSHandle handle, boolean includeStreams) throws DSException, DSAuthorizationException, RemoteException;

   DSContentElement[] getContentElementsForDoc(DSHandle handle) throws DSException, DSAuthorizationException, RemoteException;

   DSContentElement[] getContentElementsForDoc(DSHandle handle, boolean includeStreams) throws DSException, DSAuthorizationException, RemoteException;

   String[] getPreferredFileNames(DSHandle handle) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Asks for a rendition by MIME type and converter name and declares DSConversionException. The
    * seven-argument overload adds a create flag with the properties and class name to use for a
    * new rendition.
    */
   DbResultItem getRendition(DSHandle handle, String mimeType, String converterName, DSSelectSet selectSet) throws DSException, DSAuthorizationException, DSConversionException, RemoteException;

   DbResultItem getRendition(DSHandle handle, String mimeType, String converterName, DSSelectSet selectSet, boolean create, DbProperties properties, String className) throws DSException, DSAuthorizationException, DSConversionException, RemoteException;

   void setPreferredRendition(DSHandle version, DSHandle rendition) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Writes one named property with an untyped Object value.
    */
   void updatePropertyInternal(DSHandle handle, String propName, Object value) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getDeleteContainees(DSHandle handle, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Returns an int array rather than a single count.
    */
   int[] deleteContaineesCount(DSHandle handle) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Immediate delete: takes handles, a DSSelectSet and a recursive flag, and returns a
    * DbDeleteReport. The Background form drops the select set, adds a job name and returns a
    * DSBackgroundJobID; the Job form takes the select set plus a DSDeleteObjectsJobState.
    */
   DbDeleteReport deleteObjects(DSHandle[] handles, DSSelectSet selectSet, boolean recursive) throws DSException, DSAuthorizationException, RemoteException;

   DSBackgroundJobID deleteObjectsBackground(DSHandle[] handles, boolean recursive, String jobName) throws DSException, DSAuthorizationException, RemoteException;

   DbDeleteReport deleteObjectsJob(DSHandle[] handles, DSSelectSet selectSet, boolean recursive, DSDeleteObjectsJobState jobState) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The user-deletion pairs have a Background call returning a job id and a Job call that takes
    * no job-state object, unlike deleteObjectsJob.
    */
   DSBackgroundJobID deleteUserAndObjectsBackground(DSHandle user, String jobName) throws DSException, DSAuthorizationException, RemoteException;

   void deleteUserAndObjectsJob(DSHandle user) throws DSException, DSAuthorizationException, RemoteException;

   DSBackgroundJobID deleteUserAndReassignObjectsBackground(DSHandle user, DSHandle newOwner, String jobName) throws DSException, DSAuthorizationException, RemoteException;

   void deleteUserAndReassignObjectsJob(DSHandle user, DSHandle newOwner) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Expunge follows the same three-form pattern as delete, returning DbDeleteReport, with
    * DSExpungeObjectsJobState for the Job form.
    */
   DbDeleteReport expungeObjects(DSHandle[] handles, DSSelectSet selectSet, boolean recursive) throws DSException, DSAuthorizationException, RemoteException;

   DSBackgroundJobID expungeObjectsBackground(DSHandle[] handles, boolean recursive, String jobName) throws DSException, DSAuthorizationException, RemoteException;

   DbDeleteReport expungeObjectsJob(DSHandle[] handles, DSSelectSet selectSet, boolean recursive, DSExpungeObjectsJobState jobState) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Restore returns an int from both the immediate and Job forms, not a report; the Job form
    * takes DSRestoreObjectsJobState.
    */
   int restoreObjects(DSHandle[] handles) throws DSException, DSAuthorizationException, RemoteException;

   DSBackgroundJobID restoreObjectsBackground(DSHandle[] handles, String jobName) throws DSException, DSAuthorizationException, RemoteException;

   int restoreObjectsJob(DSHandle[] handles, DSRestoreObjectsJobState jobState) throws DSException, DSAuthorizationException, RemoteException;

   boolean isDeletedObject(DSHandle handle) throws DSException, RemoteException;

   int getDeletedObjectCount() throws DSException, RemoteException;

   DbResultIterator deletedObjects(DSSelectSet selectSet) throws DSException, RemoteException;

   DbResultItem getDeletedObject(DSHandle handle, DSSelectSet selectSet) throws DSException, RemoteException;

   /**
    * The sortProp string orders the list, and the overload on the next declaration adds a maxCount
    * cap.
    */
   DbResultIterator getDeletedObjectsDeleteList(DSSelectSet selectSet, String[] classNames, String sortProp) throws DSException, RemoteException;

   DbResultIterator getDeletedObjectsDeleteList(DSSelectSet selectSet, String[] classNames, String sortProp, int maxCount) throws DSException, RemoteException;

   DbResultIterator getLinkDestinationsDeleted(DSHandle source, String[] linkTypes, DSSelectSet selectSet) throws DSException, RemoteException;

   Map getDestinationCountsDeleted(DSHandle[] sources, String[] linkTypes) throws DSException, RemoteException;

   DbResultIterator getLinkSourcesDeleted(DSHandle destination, String[] linkTypes, DSSelectSet selectSet) throws DSException, RemoteException;

   /**
    * The deleted-link-pair queries take an includeDeleted flag even though their names already
    * mark them as deleted-object forms. The destinations form uses an int depth, while the sources
    * form uses a recursive boolean.
    */
   DbResultIterator getDestinationsLinkPairsDeleted(DSHandle[] sources, String[] linkTypes, int depth, boolean includeDeleted, String[] classNames, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getSourcesLinkPairsDeleted(DSHandle[] destinations, String[] linkTypes, boolean recursive, boolean includeDeleted, String[] classNames, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Returns a DbCachedTreeData that the caller hands back to getDestinationTreeCachedNextChunk
    * for more of the tree and finally to cleanupCachedTree.
    */
   DbCachedTreeData getDestinationTreeCached(DSHandle[] roots, String[] linkTypes, String className) throws DSException, DSAuthorizationException, RemoteException;

   DbCachedTreeData getDestinationTreeCachedNextChunk(DbCachedTreeData treeData) throws DSException, RemoteException;

   void cleanupCachedTree(DbCachedTreeData treeData) throws DSException, RemoteException;

   /**
    * checkPermissions returns a yes/no answer for an int permissions value, and getPermissions on
    * the next declaration returns an int for the same handle and principal pair.
    */
   boolean checkPermissions(DSHandle handle, DSHandle principal, int permissions) throws DSException, RemoteException;

   int getPermissions(DSHandle handle, DSHandle principal) throws DSException, RemoteException;

   DSAclEntry[] getAclEntries(DSHandle handle) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The ACL write calls share recursive and inherit flags. Replace, modify and remove each have
    * an immediate form, and replace and modify also have Background and Job forms.
    */
   void replaceAclEntries(DSHandle handle, DSAclEntry[] aclEntries, boolean recursive, boolean inherit) throws DSException, DSAuthorizationException, RemoteException;

   DSBackgroundJobID replaceAclEntriesBackground(DSHandle handle, DSAclEntry[] aclEntries, boolean recursive, boolean inherit, String jobName) throws DSException, DSAuthorizationException, RemoteException;

   void replaceAclEntriesJob(DSHandle handle, DSAclEntry[] aclEntries, boolean recursive, boolean inherit, DSReplaceAclJobState jobState) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Adds, modifies and removes in one call, with principals to remove given as handles rather
    * than ACL entries.
    */
   void modifyAclEntries(DSHandle handle, DSAclEntry[] addEntries, DSAclEntry[] modifyEntries, DSHandle[] removePrincipals, boolean recursive, boolean inherit) throws DSException, DSAuthorizationException, RemoteException;

   DSBackgroundJobID modifyAclEntriesBackground(DSHandle handle, DSAclEntry[] addEntries, DSAclEntry[] modifyEntries, DSHandle[] removePrincipals, boolean recursive, boolean inherit, String jobName) throws DSException, DSAuthorizationException, RemoteException;

   void modifyAclEntriesJob(DSHandle handle, DSAclEntry[] addEntries, DSAclEntry[] modifyEntries, DSHandle[] removePrincipals, boolean recursive, boolean inherit) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Same parameters as modifyAclEntriesJob plus a DSModifyACLJobState, the only difference
    * between the two Job forms.
    */
   void modifyAclEntriesJob2(DSHandle handle, DSAclEntry[] addEntries, DSAclEntry[] modifyEntries, DSHandle[] removePrincipals, boolean recursive, boolean inherit, DSModifyACLJobState jobState) throws DSException, DSAuthorizationException, RemoteException;

   void removeAclEntries(DSHandle handle, DSHandle[] principals, boolean recursive, boolean inherit) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The admin check takes an int adminType next to the principal.
    */
   boolean isAdmin(DSHandle principal, int adminType) throws DSException, RemoteException;

   /**
    * Takes a list of principals, a list of objects and an int permissions value, and returns a
    * list of principal handles.
    */
   List<DSHandle> getPrincipalsWithPermission(List<DSHandle> principals, List<DSHandle> objects, int permissions) throws DSException, RemoteException;

   int getBackgroundJobCount() throws DSException, RemoteException;

   DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID jobId) throws DSException, RemoteException;

   /**
    * allUsers and user are both passed, so the query can cover every user's jobs or just the one
    * named.
    */
   DSBackgroundJobID[] getBackgroundJobIDs(boolean allUsers, DSHandle user) throws DSException, RemoteException;

   /**
    * Both destroy calls take a DSBackgroundJobID, as returned by the ...Background methods above;
    * they differ only by name.
    */
   void destroyBackgroundJob(DSBackgroundJobID jobId) throws DSException, RemoteException;

   void destroyUserBackgroundJob(DSBackgroundJobID jobId) throws DSException, RemoteException;

   /**
    * changeLocalUsername declares DSAuthenticationException and takes a password with the new
    * name, while changeLocalPassword below does not declare it.
    */
   void changeLocalUsername(DSHandle user, String username, String password) throws DSException, DSAuthenticationException, DSAuthorizationException, RemoteException;

   void changeLocalPassword(DSHandle user, String password) throws DSException, DSAuthorizationException, RemoteException;

   void changeUser(DSHandle oldUser, DSHandle newUser) throws DSException, DSAdminPrivilegeException, RemoteException;

   void changeUserDistinguishedName(DSHandle user, String distinguishedName, String username, String domain) throws DSException, DSAuthenticationException, DSAuthorizationException, RemoteException;

   void changeGroupDomain(DSHandle group, String domain) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The handle overload returns a single DbOwnedContentItem, while the domain overload below
    * returns an iterator and takes a DSSelectSet.
    */
   DbOwnedContentItem ownedContent(DSHandle owner, boolean includeDeleted, boolean includeVersions, boolean includeRenditions) throws DSException, RemoteException;

   DbResultIterator ownedContent(String domain, boolean includeDeleted, boolean includeVersions, boolean includeRenditions, DSSelectSet selectSet) throws DSException, RemoteException;

   /**
    * Both quota reads return long, while setQuota takes an int quota.
    */
   long getEffectiveDocCountQuota(DSHandle user) throws DSException, RemoteException;

   long getEffectiveContentSizeMBQuota(DSHandle user) throws DSException, RemoteException;

   /**
    * Returns a raw ArrayList of values for one class property, limited by maxCount with an
    * optional sort.
    */
   ArrayList getUniqueValues(String className, String propName, int maxCount, boolean sorted) throws DSException, RemoteException;

   void addDomainForArchiving401(String domain) throws DSException, RemoteException;

   void updateLastWhatsNew(DSHandle user, Date date) throws DSException, RemoteException;

   /**
    * Both password-policy setters take a user array and declare DSAdminPrivilegeException.
    */
   void setChangePasswordAtLogin(DSHandle[] users, boolean change) throws DSException, DSAdminPrivilegeException, RemoteException;

   void setPasswordExpiration(DSHandle[] users, Date expiration) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * Parses a query from an XML string into a DSQuery, the type every search overload below takes.
    */
   DSQuery parseQueryXML(String queryXML) throws DSException, DSInvalidLicenseException, RemoteException;

   /**
    * The two-argument search returns a DbSearchResultSet capped by maxResults; the other overloads
    * page by startIndex and count and return a DbResultIterator.
    */
   DbSearchResultSet search(DSQuery query, int maxResults) throws DSException, DSInvalidLicenseException, RemoteException;

   DbResultIterator search(DSQuery query, int startIndex, int count) throws DSException, DSInvalidLicenseException, RemoteException;

   DbResultIterator search(DSQuery query, DSCompoundSelectSet selectSet, int startIndex, int count) throws DSException, DSInvalidLicenseException, RemoteException;

   DbResultIterator searchArchive(DSQuery query, DSCompoundSelectSet selectSet, int startIndex, int count) throws DSException, DSInvalidLicenseException, RemoteException;

   /**
    * Reopens search results by int iterator id, with a paged overload; closeSearchIterator takes
    * the same id and declares only RemoteException.
    */
   DbResultIterator searchIterator(int iteratorId) throws DSException, RemoteException;

   DbResultIterator searchIterator(int iteratorId, int startIndex, int count) throws DSException, RemoteException;

   void closeSearchIterator(int iteratorId) throws RemoteException;

   /**
    * Takes the query as well as the handle.
    */
   DSContentElement getHighlightedStream(DSQuery query, DSHandle handle) throws DSException, RemoteException;

   DbXDBResultIterator searchXDB(DSXDBQuery query) throws DSException, DSInvalidLicenseException, RemoteException;

   /**
    * Returns a flag for whether searchXDB is available, letting callers check before running an
    * XDB query.
    */
   boolean searchXDBInstalled() throws DSException, RemoteException;

   /**
    * contentOnly is a boxed Boolean, so callers may pass null as well as true or false.
    */
   void reIndexHandles(DSHandle[] handles, Boolean contentOnly) throws DSException, RemoteException;

   IndexStats getIndexStats() throws DSException, RemoteException;

   ContentStoreStats getContentStoreStats() throws DSException, RemoteException;

   String getContentStoreSizes() throws DSException, RemoteException;

   /**
    * Registers a listener proxy with a queue name, optionally with an int event mask; the add and
    * remove calls declare admin-privilege and license exceptions.
    */
   void addEventListener(DSClientEventListenerProxy listener, int eventMask, String queueName) throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;

   void addEventListener(DSClientEventListenerProxy listener, String queueName) throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;

   void removeEventListener(DSClientEventListenerProxy listener) throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;

   /**
    * createNamedEventQueue takes an int capacity and returns a boolean.
    */
   boolean createNamedEventQueue(String queueName, int capacity) throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;

   void destroyNamedEventQueue(String queueName) throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException, RemoteException;

   /**
    * Receiver calls are keyed by queue name: add a receiver, take events with a max count, mode
    * and timeout, commit them, and close the receiver.
    */
   void addEventReceiver(String queueName, boolean persistent) throws DSException, RemoteException;

   int getQueuedEventCount(String queueName) throws DSException, RemoteException;

   DSEventObj[] receiveEvents(String queueName, int maxEvents, int mode, long timeoutMS) throws RemoteException, DSException;

   /**
    * eventIds and sequenceNumbers are passed as two separate arrays in the same call; removeEvents
    * and commitForwardedEvents use the same pair.
    */
   void commitEvent(String queueName, String[] eventIds, int[] sequenceNumbers) throws DSException, RemoteException;

   /**
    * Reads batches from a long startSequence, bounded by maxBatches and a timeout.
    */
   DSEventBatch[] getBatches(String queueName, int maxBatches, long startSequence, long timeoutMS) throws DSException, RemoteException;

   void closeEventReceiver(String queueName) throws DSException, RemoteException;

   ArrayList<DbQueueInfo> getQueueInfo() throws DSException, RemoteException;

   ArrayList<DSEventObj> getQueuedEvents(String queueName) throws DSException, RemoteException;

   DSReceiverStatus getReceiverStatus(String queueName) throws DSException, RemoteException;

   void removeEvents(String queueName, String[] eventIds, int[] sequenceNumbers) throws DSException, RemoteException;

   DSEventRemainingCapacity[] getEventRemainingCapacity() throws DSException, RemoteException;

   /**
    * Takes a count and returns an int.
    */
   int dropEvents(String queueName, int count) throws DSException, RemoteException;

   /**
    * The forwarding calls pair up: forwardEvent with receiveForwardedEvents and
    * commitForwardedEvents, and forwardSubscribedBatches with receiveSubscribedBatches and
    * commitForwardedBatches. The batch forms and getForwardedEventCount carry an urgent flag.
    */
   void forwardEvent(String queueName, DSEventObj event) throws DSException, RemoteException;

   void forwardSubscribedBatches(String queueName, List<DSSubscribedBatch> batches, boolean urgent) throws DSException, RemoteException;

   DSEventObj[] receiveForwardedEvents(String queueName, int maxEvents) throws DSException, RemoteException;

   List<DSSubscribedBatch> receiveSubscribedBatches(String queueName, int maxBatches, boolean urgent) throws DSException, RemoteException;

   void commitForwardedEvents(String queueName, String[] eventIds, int[] sequenceNumbers) throws DSException, RemoteException;

   void commitForwardedBatches(String queueName, String[] batchIds, boolean urgent) throws DSException, RemoteException;

   int getForwardedEventCount(String queueName, boolean urgent) throws DSException, RemoteException;

   /**
    * Deferred events are read as DSDeferredEventInfo lists filtered by detail strings and
    * committed as a list. deferredPeek takes a remove flag, so one call can both look and remove.
    */
   List<DSDeferredEventInfo> receiveDeferredEventInfo(String[] details, int maxCount, long timeoutMS) throws DSException, RemoteException;

   void deferEvent(String detail, DSHandle handle) throws DSException, RemoteException;

   boolean deferredPeek(String[] details, DSHandle handle, long timeoutMS, boolean remove) throws DSException, RemoteException;

   void commitDeferredEvent(List<DSDeferredEventInfo> events) throws DSException, RemoteException;

   void resetNextDeferredEvent() throws DSException, RemoteException;

   void emitCustomEvent(DSCustomEvent event) throws DSException, RemoteException;

   void configChanged(String configName) throws DSException, DSAdminPrivilegeException, RemoteException;

   void classificationChanged(DSHandle classification) throws DSException, DSAdminPrivilegeException, RemoteException;

   DbResultIterator getApplicableSubscriptions(List<DSHandle> objects, DSHandle principal, List<DSHandle> subscribers, int eventType, DSSelectSet selectSet) throws DSException, DSAdminPrivilegeException, RemoteException;

   List<String> getDetailList() throws DSException, RemoteException;

   int getDetailCount(List<String> details) throws DSException, RemoteException;

   void deleteEventsByDetail(List<String> details) throws DSException, RemoteException;

   void deleteEventsByHandle(List<DSHandle> handles) throws DSException, RemoteException;

   /**
    * Returns handles grouped under long keys, starting from startSequence and limited by maxCount;
    * the overload below drops the detail filter.
    */
   Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(List<String> details, long startSequence, int maxCount) throws DSException, RemoteException;

   Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(long startSequence, int maxCount) throws DSException, RemoteException;

   /**
    * The two sequence-number reads are separate calls, so a caller can compare the last written
    * and last committed values.
    */
   long getLastCommittedSequenceNumber() throws DSException, RemoteException;

   long getLastWrittenSequenceNumber() throws DSException, RemoteException;

   /**
    * Resolves an object from a path string through the given link types and class name.
    */
   DbResultItem getResolvedObject(String path, String[] linkTypes, String className, DSSelectSet selectSet) throws DSException, RemoteException;

   boolean isSourceTo(String linkType, DSHandle source, DSHandle destination) throws DSException, DSAuthorizationException, RemoteException;

   boolean isDestinationFrom(String linkType, DSHandle destination, DSHandle source) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The set-based overload returns a list of handles rather than a single boolean, and bounds the
    * search by depth.
    */
   List<DSHandle> isDestinationFrom(Set<DSHandle> destinations, String[] linkTypes, int depth, DSHandle source) throws DSException, RemoteException;

   /**
    * getSourceCount uses a recursive flag, while getDestinationCount uses an int depth or a
    * class-name filter.
    */
   int getSourceCount(String linkType, DSHandle destination, boolean recursive) throws DSException, DSAuthorizationException, RemoteException;

   int getDestinationCount(String linkType, DSHandle source, int depth) throws DSException, DSAuthorizationException, RemoteException;

   int getDestinationCount(String[] linkTypes, DSHandle source, String[] classNames) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getSources(String[] linkTypes, DSHandle destination, boolean recursive, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getSourcesLinkPairs(DSHandle[] destinations, String[] linkTypes, boolean recursive, String[] classNames, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getAncestorSources(DSHandle destination, String linkType, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getDestinations(String[] linkTypes, DSHandle source, int depth, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getDestinationsLinkPairs(DSHandle[] sources, String[] linkTypes, int depth, String[] classNames, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The sorted destination query filters by a Date range on a named date property and pages with
    * startIndex and count. getSortedDestinationCount takes the same source, link types and date
    * bounds.
    */
   DbResultIterator getDestinationsSorted(DSHandle source, String[] linkTypes, Date fromDate, Date toDate, String dateProp, String className, int startIndex, int count, DSSortSpec[] sortSpecs, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * A paged form that takes a DSCompoundSelectSet and class names instead of a date range.
    */
   DbResultIterator getDestinationsPaged(DSHandle source, String[] linkTypes, int startIndex, int count, DSSortSpec[] sortSpecs, String[] classNames, DSCompoundSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Returns a raw HashSet after testing which of the given property values exist among the
    * destinations.
    */
   HashSet getDestinationExistence(DSHandle source, String[] linkTypes, String propName, Object[] values) throws DSException, RemoteException;

   int getSortedDestinationCount(DSHandle source, String[] linkTypes, Date fromDate, Date toDate, DSSortSpec[] sortSpecs) throws DSException, RemoteException;

   Map getDestinationCounts(DSHandle[] sources, String[] linkTypes) throws DSException, RemoteException;

   /**
    * addLink and removeLink handle one source and destination per call; the addSources,
    * addDestinations and replace calls below take arrays.
    */
   void addLink(String linkType, DSHandle source, DSHandle destination) throws DSException, DSAuthorizationException, RemoteException;

   void removeLink(String linkType, DSHandle source, DSHandle destination) throws DSException, DSAuthorizationException, RemoteException;

   void addSources(DSHandle destination, String linkType, DSHandle[] sources) throws DSException, DSAuthorizationException, RemoteException;

   void removeSources(DSHandle destination, String linkType, DSHandle[] sources) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * Replacing an owner has an immediate form, a Background form that returns a job id, and a Job
    * form that takes DSChangeOwnerJobState.
    */
   void replaceOwner(DSHandle oldOwner, DSHandle newOwner, String[] classNames, boolean includeDeleted) throws DSException, DSAuthorizationException, RemoteException;

   DSBackgroundJobID replaceOwnerBackground(DSHandle oldOwner, DSHandle newOwner, String[] classNames, boolean includeDeleted, String jobName) throws DSException, DSAuthorizationException, RemoteException;

   void replaceOwnerJob(DSHandle oldOwner, DSHandle newOwner, String[] classNames, boolean includeDeleted, DSChangeOwnerJobState jobState) throws DSException, DSAuthorizationException, RemoteException;

   void addDestinations(DSHandle source, String linkType, DSHandle[] destinations) throws DSException, DSAuthorizationException, RemoteException;

   void removeDestinations(DSHandle source, String linkType, DSHandle[] destinations) throws DSException, DSAuthorizationException, RemoteException;

   void replaceDestinations(DSHandle source, String linkType, DSHandle[] destinations) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getGroups(DSHandle principal, DSSelectSet selectSet) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator linkSourceInstances(String linkType, DSSelectSet selectSet) throws DSException, RemoteException;

   DbResultIterator linkDestinationInstances(String linkType, DSSelectSet selectSet) throws DSException, RemoteException;

   /**
    * Two replaceSources overloads: one moves many destinations to a single new source, and the
    * other swaps old sources for new ones on one destination.
    */
   void replaceSources(DSHandle[] destinations, DSHandle newSource, String linkType) throws DSException, DSAuthorizationException, RemoteException;

   void replaceSources(DSHandle destination, DSHandle[] oldSources, DSHandle[] newSources, String linkType) throws DSException, DSAuthorizationException, RemoteException;

   DbResultIterator getOwnedObjects(DSHandle owner, DSSelectSet selectSet) throws DSException, RemoteException;

   DSHandle lookupUser(String username, String domain) throws DSException, RemoteException;

   /**
    * Returns an array, while lookupUser above returns one handle for the same arguments.
    */
   DSHandle[] lookupUsers(String username, String domain) throws DSException, RemoteException;

   void synchronize(String domain, String options) throws DSException, RemoteException;

   String getLicenseKey() throws DSException, RemoteException;

   /**
    * Returns a String rather than void.
    */
   String setLicenseKey(String licenseKey) throws DSException, RemoteException;

   /**
    * License features are passed as long values; getEnabledLimit returns an int limit for the same
    * feature value.
    */
   boolean isEnabled(long feature) throws DSException, RemoteException;

   int getEnabledLimit(long feature) throws DSException, RemoteException;

   /**
    * Checks a license key passed in, not the installed one, and returns a string array.
    */
   String[] checkSufficientSeats(String licenseKey) throws DSException, RemoteException;

   String mimeType(DSContentElement content) throws DSException, RemoteException;

   /**
    * The detect flag selects between the two mimeType forms.
    */
   String mimeType(DSContentElement content, boolean detect) throws DSException, RemoteException;

   /**
    * The converter queries are string-based: test a source and destination MIME type pair with a
    * converter name, list converter names, or list destination types, plain or as DSMimeDetail.
    */
   boolean canConvert(String sourceMimeType, String destMimeType, String converterName) throws DSException, RemoteException;

   String[] getConverterNames(String mimeType) throws DSException, RemoteException;

   String[] getDestinationMimeTypes(String mimeType) throws DSException, RemoteException;

   DSMimeDetail[] getDestinationMimeDetails(String mimeType) throws DSException, RemoteException;

   /**
    * Converts an array of content elements as described by one ConversionRequest and returns an
    * array.
    */
   DSContentElement[] convert(DSContentElement[] content, ConversionRequest request) throws DSException, RemoteException;

   DSHandle[] sortByAccess(DSHandle[] handles, int accessType) throws DSException, RemoteException;

   /**
    * Reads access data filtered by objects, principals, access types and a Date range, with
    * maxCount, descending order and class names. getAccessCountWithin takes the same filters
    * without the last three.
    */
   DSAccessItemImpl[] getAccessDataWithin(DSHandle[] objects, DSHandle[] principals, int[] accessTypes, Date fromDate, Date toDate, int maxCount, boolean descending, String[] classNames) throws DSException, RemoteException;

   int getAccessCountWithin(DSHandle[] objects, DSHandle[] principals, int[] accessTypes, Date fromDate, Date toDate) throws DSException, RemoteException;

   void addAccessEntry(int accessType, DSHandle handle, DSPropSet properties, String detail) throws DSException, RemoteException;

   /**
    * Removes access entries before a given Date and declares DSAdminPrivilegeException.
    */
   void trimAccessBefore(Date date) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * Takes both a licenseFeature and a licenseMask as long values, plus a user array and an enable
    * flag.
    */
   void setUserLicenseEnable(long licenseFeature, long licenseMask, DSHandle[] users, boolean enable) throws DSException, DSInvalidLicenseException, DSAdminPrivilegeException, RemoteException;

   void setUserContributorDeclareEnable(DSHandle[] users, boolean enable) throws DSException, DSInvalidLicenseException, DSAdminPrivilegeException, RemoteException;

   void setUserLevel(DSHandle[] users, String userLevel) throws DSException, DSInvalidLicenseException, DSAdminPrivilegeException, RemoteException;

   void setIsActive(DSHandle[] users, boolean active) throws DSException, DSInvalidLicenseException, DSAdminPrivilegeException, RemoteException;

   void setQuota(DSHandle[] users, String quotaName, int quota) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * Records-management calls take DSRMComponentID and DSRMRecordType values. getTaxonomy walks a
    * component to a depth with flags for folders, records and declarable-only entries, filtered by
    * record types.
    */
   DSRMETaxonomyIterator getTaxonomy(DSRMComponentID component, int depth, boolean includeFolders, boolean includeRecords, boolean declarableOnly, DSRMRecordType[] recordTypes) throws DSException, RemoteException;

   String getComponentLabel(DSRMComponentID component) throws DSException, RemoteException;

   String getComponentName(DSRMComponentID component) throws DSException, RemoteException;

   String getRecordTypeLabel(DSRMRecordType recordType) throws DSException, RemoteException;

   DSRMRecordType[] getLegalRecordTypes(DSRMComponentID component) throws DSException, RemoteException;

   DSRMRecordType[] getRecordTypes() throws DSException, RemoteException;

   DSPropDesc[] getPropDescsDeclare(DSRMComponentID component, DSRMRecordType recordType, boolean requiredOnly, boolean editableOnly) throws DSException, RemoteException;

   DSPropDesc[] getPropDescs(DSRMRecordType recordType) throws DSException, RemoteException;

   Map getPropertyMapping(String className, DSRMRecordType recordType) throws DSException, RemoteException;

   /**
    * Declares a record from a handle, component, record type and a raw property Map, with lock and
    * includeAllVersions flags, and returns a String.
    */
   String declareRecord(DSHandle handle, DSRMComponentID component, DSRMRecordType recordType, Map properties, boolean lock, boolean includeAllVersions) throws DSException, RemoteException;

   DSRMERecordType getRMERecordType(DSRMRecordType recordType) throws DSException, RemoteException;

   String makeRecordName(DSHandle handle) throws DSException, RemoteException;

   /**
    * These calls refer to records by String ids rather than DSHandle values.
    */
   void setSuccessor(String recordId, String successorId) throws DSException, RemoteException;

   void setRelatedRecords(String[] recordIds) throws DSException, RemoteException;

   /**
    * getPathFromID and getIDFromPath convert between the two string forms in opposite directions.
    */
   String getPathFromID(String id) throws DSException, RemoteException;

   String getIDFromPath(String path) throws DSException, RemoteException;

   DSRMERecordObjectIterator getSuccessorChain(String recordId) throws DSException, RemoteException;

   DSRMERecordObject getRMObject(String id) throws DSException, RemoteException;

   DSRMERecordObjectIterator getRMObjects(String[] ids) throws DSException, RemoteException;

   int getRequiredPropDescsCount(DSRMRecordType recordType) throws DSException, RemoteException;

   String[] getEditablePropertyNames(String className) throws DSException, RemoteException;

   void setEditablePropertyNames(String className, String[] propNames) throws DSException, RemoteException;

   void submitRecordPropertyChange(DSHandle handle, Map properties) throws DSException, RemoteException;

   /**
    * Takes a single string and returns an array of handles.
    */
   DSHandle[] getHandlesFromRMInstanceHandle(String rmInstanceHandle) throws DSException, RemoteException;

   /**
    * Takes a source space name as a string and a destination as both a handle and a space name.
    */
   void changeSpace(DSHandle[] handles, String sourceSpace, DSHandle destination, String destinationSpace) throws DSException, RemoteException;

   boolean hasClassifications() throws DSException, RemoteException;

   /**
    * destroyRecord returns a boolean while undeclareRecord returns void; both take a reason string
    * and an ACLAdvice.
    */
   boolean destroyRecord(String recordId, String reason, ACLAdvice aclAdvice) throws DSException, DSAuthorizationException, RemoteException;

   void undeclareRecord(String recordId, String reason, ACLAdvice aclAdvice) throws DSException, DSAuthorizationException, RemoteException;

   void recordPropertyChange(String recordId, DSHandle handle, Map properties) throws DSException, DSAuthorizationException, RemoteException;

   void replaceRecordACLEntries(String recordId, DSHandle handle, ACLAdvice aclAdvice) throws DSException, DSAuthorizationException, RemoteException;

   /**
    * The boolean enables or disables connection usage items, which the two calls below read as
    * items or as a report.
    */
   void enableConnectionUsageItems(boolean enable) throws DSException, RemoteException;

   DbConnectionUsageItem[] getConnectionUsageItems() throws DSException, RemoteException;

   DbConnectionUsageReport getConnectionUsageReport() throws DSException, RemoteException;

   /**
    * Declares only RemoteException.
    */
   void setTraceInfo(String traceInfo) throws RemoteException;

   String getContentWorkingDir() throws DSException, RemoteException;

   DbResultIterator getFileCabinetRoots(DSSelectSet selectSet) throws DSException, RemoteException;

   /**
    * Looks up a principal by distinguished name and domain.
    */
   DSHandle lookupPrincipalRemoteDN(String distinguishedName, String domain) throws DSException, RemoteException;

   boolean isFederated() throws DSException, RemoteException;

   DSServerID[] getFederationMembers() throws DSException, RemoteException;

   /**
    * The federation calls identify other servers by DSServerID. User mapping, applicant handling,
    * federation creation, deletion, leaving and member removal declare DSAdminPrivilegeException.
    */
   DSHandle[] getMappedHandles(DSHandle principal) throws DSException, RemoteException;

   void storeUserMapping(DSHandle user) throws DSException, RemoteException;

   void removeUserMapping(DSHandle user) throws DSException, RemoteException;

   void mapUserTo(DSHandle localUser, DSHandle remoteUser, DSServerID serverId) throws DSException, DSAdminPrivilegeException, RemoteException;

   void unmapUserFrom(DSHandle localUser, DSHandle remoteUser, DSServerID serverId) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * Both calls return raw Maps, and getMappableUsers also takes its criteria as a raw Map.
    */
   Map getMappableUsers(DSServerID serverId, Map criteria) throws DSException, RemoteException;

   Map getAdminContact(DSServerID serverId) throws DSException, RemoteException;

   void createFederation() throws DSException, DSAdminPrivilegeException, RemoteException;

   void deleteFederation() throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * Takes a DSServerID with a join key string.
    */
   void enableJoinFederation(DSServerID serverId, String joinKey) throws DSException, DSAdminPrivilegeException, RemoteException;

   DSServerID[] getApplicants() throws DSException, DSAdminPrivilegeException, RemoteException;

   void removeApplicant(DSServerID serverId) throws DSException, DSAdminPrivilegeException, RemoteException;

   void leaveFederation() throws DSException, DSAdminPrivilegeException, RemoteException;

   void removeFederationMember(DSServerID serverId) throws DSException, DSAdminPrivilegeException, RemoteException;

   /**
    * Property mappings are set and read per class name using DSEditablePropertyMapping.
    */
   void setPropertyMappings(DSEditablePropertyMapping mapping, String className) throws DSException, RemoteException;

   DSEditablePropertyMapping getEditablePropertyMappings(String className) throws DSException, RemoteException;

   DSSiteInfo[] getAllFederationMembers() throws DSException, RemoteException;

   /**
    * Returns a SessionInfoBean for a DSServerID, the same type changeLogin returns.
    */
   SessionInfoBean getBestSession(DSServerID serverId) throws DSException, RemoteException;

   /**
    * Takes a target name, which getExportTargetNames lists, and returns an int.
    */
   int exportContent(DSHandle[] handles, String targetName, boolean recursive) throws DSException, RemoteException;

   String[] getExportTargetNames() throws DSException, RemoteException;

   /**
    * Declares only RemoteException.
    */
   void logThis(String category, String message) throws RemoteException;

   /**
    * Takes a double fraction and a duration in milliseconds; wasteTime on the next declaration
    * takes only the duration.
    */
   void eatMemory(double fraction, long durationMS) throws DSException, RemoteException;

   void wasteTime(long durationMS) throws DSException, RemoteException;

   /**
    * Takes an event count, a DSEventTriggerCommand, a batch size and a list of handles.
    */
   void emitFakeEventBatch(int eventCount, DSEventTriggerCommand command, int batchSize, List<DSHandle> handles) throws DSException, RemoteException;
}
