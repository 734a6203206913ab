package com.cymelia.docushare.db;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSClassCount;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.content.ContentStoreAddReport;
import com.cymelia.docushare.event.DSDeferredEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSSubscribedBatch;
import com.cymelia.docushare.federated.DSEditablePropertyMapping;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import com.cymelia.docushare.impl.client.DSClassLabelsImpl;
import com.cymelia.docushare.impl.client.DSEditablePropertyMappingImpl;
import com.cymelia.docushare.impl.server.BackendEventBatchMaker;
import com.cymelia.docushare.jobservice.DSChangeOwnerJobState;
import com.cymelia.docushare.jobservice.DSDeleteObjectsJobState;
import com.cymelia.docushare.jobservice.DSExpungeObjectsJobState;
import com.cymelia.docushare.jobservice.DSModifyACLJobState;
import com.cymelia.docushare.jobservice.DSReplaceAclJobState;
import com.cymelia.docushare.jobservice.DSRestoreObjectsJobState;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSMixinPropset;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSIndexRecoveryData;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.xdb.DSXDBQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Interface for optimized database layer classes (Oracle, SQLServer, ...).
 */

public interface DbConnection {

    // database types of connection objects
    public final static String ORACLE = "Oracle";
    public final static String SQLSERVER = "SQLServer";
    public final static String MSDE = "MSDE";
    public final static String POSTGRESQL = "postgresql";
    public final static String DB2 = "DB2";
    public final static String MYSQL = "MySQL";

    public void beginTransaction() throws DatabaseException;

    public void commit() throws DatabaseException;

    public void rollback() throws DatabaseException;

    public double databaseLimitExceeded() throws DatabaseException;

    public void setThreshold(int percentUsed);

    public boolean pingConnection(boolean logError);

    // object creation
    public DSAclEntry[] createObject(DSHandle targetHandle, DbProperties props,
            DSHandle containerHandle, DSAclEntry[] aclEntries, DSHandle ownerHandle, String userLog, 
            DSHandle locale, String label, int dateRangeDelta, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;
    
    public List<DSAclEntry[]> createObjects(List<DSHandle> targetHandles, 
                        List<DbProperties> propertiesList, List<DSHandle> containerHandles, 
                        List<DSAclEntry[]> aclEntriesList, List<DSHandle> ownerHandles, 
                        List<String> userLogs, List<DSHandle> localeHandles, List<String> labels,
                        int dateRangeDelta, DbMembership membership) throws DatabaseException, 
                                                        DSException, DSAuthorizationException;

    // create reserved handles
    public DSHandle allocateHandle(String className) throws DatabaseException;

    // bulk allocate new handles
    public Map<String, DSHandle> allocateHandles(List<String> classNames) throws DatabaseException;

    // allocate new propDesc id for each PropertyInfo, assigns id and new boolean 
    public void allocatePropDescID(DbInstancePropertyInfo pInfo) throws DatabaseException;

    // decrement usecount of prop descs, pre-allocated, in overall list
    public void decrementPropDescRefCount(Map overallList) throws DatabaseException;

    // create reserved handle
    public void reserveHandle(DSHandle handle) throws DatabaseException;

    // get the objects that should be deleted when an object is deleted
    public DbResultIterator getDeleteContainees(DSHandle containerHandle,
            DSSelectSet selectSet, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // get the count of the objects that should be deleted when an object is
    // deleted
    public int[] deleteContaineesCount(DSHandle containerHandle, DbMembership membership) throws DatabaseException,
            DSException, DSAuthorizationException;

    /**
     * Deletes the specified objects.
     */

    public DSDeleteObjectsJobState deleteObjects(DSHandle handles[],
            DbSelectSetFH selectSetFH, DSSelectSet deleteSelectSet, boolean notifyEvents,
            DSDeleteObjectsJobState jobState, boolean checkAccess, boolean force, 
            DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    public DSExpungeObjectsJobState expungeObjects(DSHandle handles[],
            DbSelectSetFH selectSetFH, DSSelectSet expungeSelectSet, boolean notifyEvents,
            boolean checkAccess, DSExpungeObjectsJobState jobState, boolean force,
            boolean force2, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // reassignOwnedObjectsJob
    public void reassignOwnedObjectsJob(DSHandle sourceOwner,
            DSHandle targetOwner, DbConnection TargetConnection,
            DbEventAnnouncer eventAnnouncer,
            BackendEventBatchMaker eventbatchMaker, Set<String> linkTypes,
            boolean isExport, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // delete Topmost owned objects
    public void deleteOwnedObjectsJob(DSHandle sourceOwner, DSSelectSet selectSet,
            DbConnection TargetConnection, DbEventAnnouncer eventAnnouncer,
            BackendEventBatchMaker eventbatchMaker, Set<String> linkTypes,
            boolean isExport, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // get deleted objects as result iterator
    public DbResultIterator deletedObjects(DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException;

    public DbResultIterator getDeletedObjectsDeleteList(DSSelectSet selectSet,
            String[] classNames, String[] linkTypes, String userLevel,
            DbResultIterator junkHandles, int NUM_OBJECTS_RAND, DbMembership membership)
            throws DatabaseException;

    // get deleted link destinations
    public DbResultIterator getLinkDestinationsDeleted(DSHandle targetHandle,
            String[] linkTypes, DSSelectSet selectSet, DbMembership membership) throws DatabaseException,
            DSAuthorizationException, DSException;

    // get counts of deleted links to each handle given
    public Map getDestinationCountsDeleted(DSHandle[] sourceHandles,
            String[] linkTypes) throws DatabaseException, DSException;

    // get deleted link sources
    public DbResultIterator getLinkSourcesDeleted(DSHandle targetHandle,
            String[] linkTypes, DSSelectSet selectSet, DbMembership membership) throws DatabaseException,
            DSAuthorizationException;

    public DbResultIterator getLinkDestinationsLinkPairsDeleted(
            DSHandle[] sourceHandles, String[] linkTypes,
            int userLevelForQuery, int displayLimit,
            String[] destinationClassNames, DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    public DbResultIterator getLinkSourcesLinkPairsDeleted(
            DSHandle[] destinationHandles, String[] linkTypes,
            boolean allowMulti, int displayLimit, String[] sourceClassNames, DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    public DbResultIterator getDestinationsSorted(DSHandle srcHandle,
            String[] linkTypes, Date startDate, Date endDate, String whereClause, String substitutions,
            int shortRange, int longRange, DSSortSpec[] key, DSSelectSet selectSet, DbMembership membership)
            throws DSException, DSAuthorizationException;

    public DSHandle[] getDestinationsPaged(DSHandle sourceHandle, String[] linkTypes,
                int startPosition, int numResults, DSSortSpec[] sortSpecs, String[] propertyNames, DbMembership membership) 
                throws DSException, DSAuthorizationException;

    public HashSet getDestinationExistence(DSHandle sourceHandle,
            String[] destLinkTypes, String name, Object[] values, DbMembership membership) throws DSException;

    public int getSortedDestinationCount(DSHandle sourceHandle,
            String[] linkTypes, Date startDate, Date endDate,
            DSSortSpec[] sortSpecs, DbMembership membership) throws DSException;

    public DSHandle[] getSourcesPaged(DSHandle destinationHandle,
            String[] linkTypes, int startIndex, int numResults, DSSortSpec[] sortSpecs,
            DbMembership membership) throws DSException, DSAuthorizationException;

    // get tree of links without any DSHandle objects
    public DbCachedTreeData getDestinationTreeCached(
            DSHandle[] startingHandles, String[] linkTypes, String extraClause) throws DatabaseException;

    public DbCachedTreeData getDestinationTreeCachedNextChunk(
            DbCachedTreeData cachedData) throws DatabaseException;

    public void cleanupCachedTree(DbCachedTreeData cachedData)
            throws DatabaseException;

    public int getDeletedObjectCount() throws DatabaseException;

    public boolean isDeleted(DSHandle targetHandle, DbMembership membership) throws DatabaseException,
            DSException, DSAuthorizationException;

    public DSRestoreObjectsJobState restoreObjects(DSHandle[] handlesToRestore,
            DSRestoreObjectsJobState jobState, boolean notifyEvents, boolean checkPermission, 
            DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    public int getInstanceCount(String className, boolean includeSubClasses,
            boolean includeDeleted, DbMembership membership) throws DatabaseException;

    public int getInstanceCount(String userLevel, String domain)
            throws DatabaseException;

    public DSClassCount[] getInstanceCountsALL() throws DatabaseException;

    public int getUserLevelCount(String userLevel, boolean selectActive, DbMembership membership)
            throws DatabaseException;

    public DbInstancesIterator instances(
            String className, String userLevel, DSSelectSet propertyNames, int whereField, int maxResults,
            long domainHandle, DbMembership membership) throws DatabaseException;

    public DbInstancesIterator instances(String className, String domainName,
            DSSelectSet propertyNames, int whereField, String whereClause,
            Object[] whereValues, int maxResults, long userLevel, DbMembership membership)
            throws DatabaseException;

    public DbInstancesIterator instancesALL(String className,
            String domainName, DSSelectSet propertyNames, int whereField,
            String whereClause, Object[] whereValues, DbMembership membership)
            throws DatabaseException;

    public DbInstancesIterator instancesALL(String className,
            String domainName, DSSelectSet propertyNames, int whereField,
            String whereClause, Object[] whereValues, int maxResults, DbMembership membership)
            throws DatabaseException;

    // get class counts within a domain
    public DSClassCount[] getDomainClassCounts(String domain)
            throws DatabaseException;

    // get orphan objects
    public DbResultIterator orphanObjects(DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException, DSException;

    // get orphan objects
    public DbResultIterator orphanObjects(String className,
            String[] destLinkTypes, DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException;

    // get orphan object count
    public int getOrphanObjectCount(DbMembership membership) throws DatabaseException, DSException;

    // get orphan object count
    public int getOrphanObjectCount(String className, String[] destLinkTypes, DbMembership membership)
            throws DatabaseException;

    // get root objects
    public DbResultIterator rootObjects(String domain, DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException;

    // get root object count
    public int getRootObjectCount(String domain, DbMembership membership) throws DatabaseException;

    // is this a root object?
    public boolean isRootObject(DSHandle handle, String domain, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    // add a root object
    public void addRootObject(DSHandle obj, DbMembership membership) throws DatabaseException, DSException;

    // remove a root object
    public void removeRootObject(DSHandle obj, DbMembership membership) throws DatabaseException,
            DSException;

    // get a map of handle -> aclEntries[]
    public Map getBulkAclEntries(DSHandle[] handles, DbMembership membership) throws DatabaseException,
            DSException;

    // load information about one (relatively small) property
    public DbResultItem loadProperties(DSHandle handle, DSSelectSet selection, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    // load information (via an Iterator)
    public DbResultIterator loadProperties(DSHandle[] handles,
            DSSelectSet selection, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // load information (via an Iterator, but checks permissions)
    public DbResultIterator loadPropertiesReadableObjects(
            DSHandle[] handles, DSSelectSet selection, DbMembership membership) throws DatabaseException,
            DSException, DSAuthorizationException;

    // load properties, filtered
    public DbOrderedResultIterator loadPropertiesFiltered(ArrayList handleFilterList,
            DSSelectSet selection, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // load properties of deleted objects
    public DbResultItem loadPropertiesDeleted(DSHandle handle,
            DSSelectSet selection, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // save back any properties
    public DSPropDesc[] saveProperties(DSHandle handle, Map propInfo,
            DbInstancePropertyInfo[] deleteProperties, String[] extraInfo, DbMembership membership, boolean notifyEvents,
            boolean checkAccess) throws DSException, DatabaseException,
            DSAuthorizationException;

    // store recordID for handle
    public void storeRecordID(DSHandle handle, String recordID)
            throws DatabaseException, DSException;

    // delete recordID from index table
    public void deleteRecordID(String recordID) throws DatabaseException,
            DSException;

    // save back any properties
    public DSPropDesc[] saveProperties(DSHandle handle, Map propInfo,
            DbMembership membership, boolean notifyEvents, boolean checkAccess) throws DSException,
            DatabaseException, DSAuthorizationException;

    // look up specified user - used for display purposes
    public DSHandle lookupUser(String name, String userDomain)
            throws DatabaseException;

    // look up principal by remote DN
    public DSHandle lookupPrincipalRemoteDN(String remoteDN, String userDomain)
            throws DatabaseException;

    // look up specified user for login checks
    public DbResultItem lookupUserForLoginCheck(String name, String userDomain)
            throws DatabaseException;

    // look up all users with specified name
    public DSHandle[] lookupUsers(String name, String userDomain)
            throws DatabaseException;

    // get user's owned objects
    public DbOwnedContentItem ownedContent(DSHandle userHandle, boolean includeRecords,
            boolean includeSystemObjects, boolean includeDeletedObjects) throws DatabaseException;

    // get user's owned objects
    public DbResultIterator ownedContent(String userName,
            boolean ignoreDeleted, boolean ignoreRecords,
            boolean ignoreSystemObjects, DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException;

    public long getTotalOwnedContentCount() throws DatabaseException;

    // gets a list of unique values for the given class and property
    public ArrayList getUniqueValues(String className, String propertyName,
            int maxItems, boolean caseInsensitive, DbMembership membership) throws DatabaseException;

    // change user information
    public ChangeUserEventInfo changeUser(DSHandle targetHandle, DSHandle newUser, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    // find objects corresponding to links and see if the users are resolved
    public DbResultIterator resolvedObjects(String userName, String[] linkTypes,
           String domain, DSSelectSet selection, DbMembership membership)
            throws DatabaseException;

    // allocate nextVersionN numbers
    public int allocateNextVersionNumbers(DSHandle hndl, int numbers, DbMembership membership)
        throws DatabaseException, DSAuthorizationException;

    // reserve a specific version number
    public boolean reserveVersionNumber(DSHandle hndl, int versionNumber, DbMembership membership)
        throws DatabaseException,DSAuthorizationException;

    // get ACL entries for an object
    public DSAclEntry[] getAclEntries(DSHandle targetHandle, DbMembership membership) 
            throws DatabaseException, DSException, DSAuthorizationException;
    
    // replace ACL entries for an object
    public DSReplaceAclJobState replaceAclEntries(DSHandle targetHandle,
            DSAclEntry[] aclEntries, boolean notifyEvents, boolean checkAccess,
            DbMembership membership, boolean includeChildren, boolean force,
            DSReplaceAclJobState jobState, boolean isExport) throws DatabaseException, DSException,  
            DSAuthorizationException;

    // check arguments for ACL modifies
    public void aclOpParameterCheck(DSHandle targetHandle, DSAclEntry[] identToAdd,
            DSAclEntry[] identToRemove, DSHandle[] permOpps) throws DatabaseException,
            DSException, DSAuthorizationException;

    // modify ACL entries for an object
    public DSHandle[] modifyAclEntries(DSHandle targetHandle,
            DSAclEntry[] identToAdd, DSAclEntry[] identToRemove,
            DSHandle[] permOpps, boolean notifyEvents, boolean checkAccess, boolean includeChildren,
            DbMembership membership ) throws DatabaseException, DSException,
            DSAuthorizationException;

    // modify ACL entries for an object as part of a job
    public DSModifyACLJobState modifyAclEntriesForJob2(DSHandle targetHandle,
            DSAclEntry[] identToAdd, DSAclEntry[] identToRemove,
            DSHandle[] permOpps, boolean notifyEvents, boolean checkAccess, 
            boolean includeChildren, DSModifyACLJobState jobState, boolean isCheckin,
            DbMembership membership) throws DatabaseException, DSException,DSAuthorizationException;

    public DSHandle[] modifyAclEntriesForJob(DSHandle targetHandle,
            DSAclEntry[] identToAdd, DSAclEntry[] identToRemove,
            DSHandle[] permOpps, boolean notifyEvents, boolean checkAccess, 
            boolean includeChildren, DbMembership membership) throws DatabaseException, DSException,DSAuthorizationException;

    // remove ACL entries for an object
    public DSHandle[] removeAclEntries(DSHandle targetHandle, DSHandle[] targetUsers, 
            boolean notifyEvents, boolean checkAccess, DbMembership membership)
            throws DatabaseException, DSException, 
            DSAuthorizationException;

    public DSBackgroundJobID[] getBackgroundJobIDs(boolean includeFinished, DSHandle userHandle) 
            throws DatabaseException;

    public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID jobID) 
            throws DatabaseException;

    public int destroyBackgroundJob(DSBackgroundJobID jobID, DSHandle userHandle) 
            throws DatabaseException;

    public DSBackgroundJobID addNewJob(int serviceID, DbMembership ownerHandle, String jobName,
            String parentName) throws DatabaseException;

    public void setJobState(DSBackgroundJobID jobID, int newState, Throwable error) 
            throws DatabaseException;

    public int getJobStateDetail(DSBackgroundJobID jobID) throws DatabaseException;

    public void setJobStateDetail(DSBackgroundJobID jobID, int state) 
            throws DatabaseException;

    public void cleanupJobTempTable() throws DatabaseException;

    public DbResultIterator getLinkDestinations(DSHandle src, String[] lt,
            int maxCount, DSSelectSet selectSet, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    public DbResultIterator getLinkDestinationsLinkPairs(
            DSHandle[] sourceHandles, String[] linkTypes, int userLevelForQuery,
            String[] destinationClassNames, DSSelectSet selectSet, DbMembership membership) 
            throws DatabaseException, DSException, DSAuthorizationException;

    public int getLinkDestinationCount(DSHandle src, String lt, int userLevelForQuery, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    public int getLinkDestinationCount(DSHandle src, String[] lt,
            String[] destinationClassNames, DbMembership membership) throws DatabaseException, DSException, DSAuthorizationException;

    // get counts of links to each handle given
    public Map getDestinationCounts(DSHandle[] sourceHandles, String[] linkTypes)
            throws DatabaseException, DSException;

    // get destinations linked to source, and not contained by source
    public DbResultIterator getLinkDestinationsLinkedOutsideTree(
            DSHandle src, String linkType, int maxCount, DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    // add given items as link destinations from the source
    public DSHandle[] addLinkDestinations(DSHandle src,
            DSHandle[] destinations, String linkType, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // add given items as link destinations from the source, but NO
    // authentication check
    public void addLinkDestinationsNoCheck(DSHandle src,
            DSHandle[] destinations, String linkType) throws DatabaseException;

    // remove listed objects as link destinations from the source
    public void removeLinkDestinations(DSHandle src, DSHandle[] destinations,
            String linkType, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // remove listed objects as link destinations from the source, but NO
    // authentication check
    public void removeLinkDestinationsNoCheck(DSHandle src,
            DSHandle[] destinations, String linkType, DbMembership membership) throws DatabaseException,
            DSException;

    // replace destinations
    public ACLChangeReport replaceLinkDestinations(DSHandle src,
            DSHandle[] destinations, String linkType, boolean notifyEvents, boolean checkAccess, 
            DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // replace destinations, no permission tests
    public void replaceLinkDestinationsNoCheck(DSHandle src,
            DSHandle[] destinations, String linkType, DbMembership membership, boolean isClone) throws DatabaseException,
            DSException;
    
    // get link sources
    public DbResultIterator getLinkSources(DSHandle dest, String[] linkTypes,
            boolean includeDeleted, DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    // get link sources having class
    public DbResultIterator getLinkSources(DSHandle dest, String[] linkTypes,
            boolean includeDeleted, DSSelectSet selectSet, DbMembership membership, String className)
            throws DatabaseException, DSException, DSAuthorizationException;

    public DbResultIterator getLinkSourcesLinkPairs(
            DSHandle[] destinationHandles, String[] linkTypes,
            boolean allowMulti, String[] sourceClassNames, DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    public DbResultIterator getAncestorLinkSources(DSHandle h,
            String linkType, DSSelectSet selectSet, DbMembership membership) throws DatabaseException,
            DSAuthorizationException;

    public int getLinkSourceCount(DSHandle dest, String linkType,
            boolean includeDeleted, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // add given items as link sources to the destination
    public DSHandle[] addLinkSources(DSHandle dest, DSHandle[] sources,
            String linkType, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // remove given items as link sources to the destination
    public void removeLinkSources(DSHandle dest, DSHandle[] sources,
            String linkType, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // replace owner for objects in a job environment
    public DSChangeOwnerJobState replaceOwner(DSHandle src, DSHandle newOwner,
            String linkType, String linkTypeToIncludeList[],
            boolean notifyEvents, boolean checkPermission, 
            DSChangeOwnerJobState jobState, boolean checkOwnerChangePerm,
            boolean isExport, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    // replace source(s)
    public ACLChangeReport replaceLinkSources(DSHandle[] sources, DSHandle dest,
            String linkType, DbMembership membership) throws DatabaseException, DSException,
            DSAuthorizationException;

    // replace source(s), with a check on old source handles
    public ACLChangeReport replaceLinkSources(DSHandle dest,
            DSHandle[] oldSources, DSHandle[] newSources, String linkType,
            DbMembership membership) throws DatabaseException, DSException, DSAuthorizationException;

    // check whether given objects are linked
    public boolean isLinked(DSHandle src, DSHandle dest, String linkType, DbMembership membership)
            throws DatabaseException, DSException, DSAuthorizationException;

    // return those target handles that are destinations from the given handle
    public List<DSHandle> isDestinationFrom(Set<DSHandle> targetHandles, String[] linkTypes, 
            int levels, DSHandle metaHandle, DbMembership membership) throws DatabaseException, DSException;

    // getRendition() to get doc rendition handle for a document object
    public DSHandle getDocRendition(DSHandle docHandle, DbMembership membership) throws DatabaseException,
            DSException, DSAuthorizationException;

    public DbResultIterator linkSourceInstances(String link,
            DSSelectSet selectSet, DbMembership membership) throws DatabaseException, DSException;

    public DbResultIterator linkDestinationInstances(String link,
            DSSelectSet selectSet, DbMembership membership) throws DatabaseException, DSException;

    public DbResultIterator getOwnedObjects(DSHandle objHandle, DSSelectSet selectSet, DbMembership membership)
            throws DatabaseException, DSException;

    // move objects to the target space
    public void changeSpace(DSHandle[] handleList, String targetSpace, 
            DSHandle parentHandle, String linkType, HashSet<String> queuesTouched,
            DbEventAnnouncer eventAnnouncer, BackendEventBatchMaker eventBatchMaker, 
            DbMembership membership) throws DatabaseException, DSException;

    // filter a (base) search result that was only done against the indices of
    // the handles
    public DSHandle[] filterSearchResult(DSHandle[] handles, DSQuery query, long[] indices, DbMembership membership)
            throws DatabaseException, DSException;

    // tuple info for blobs
    public void addContentElementInfo(DSHandle h,
            DbContentElementInfo[] dbContentElementInfos,
            ContentStoreAddReport[] reports) throws DatabaseException;

    public DbContentElementInfo[] getContentElementInfo(DSHandle h) throws DatabaseException;

    public Map getContentElementInfoBulk(DSHandle[] handles) throws DatabaseException;

    public void removeContentElementInfo(DSHandle[] h) throws DatabaseException;

    // versionify content
    public void versionifyContent(DSHandle currentHandle, DSHandle newHandle)
            throws DatabaseException;

    // mark file stores as optimized
    public void setContentFileStoreOptimized(List<String> fileStoreNames,
            boolean optimized) throws DatabaseException;

    // get user memberships of handle and domainName as used for ACL control
    public DbMembership getMembership(DSHandle user, Map cachedGroups, String userDomain)
            throws DatabaseException;

    // get user group memberships of handle and domainName? Specified domain
    // will be used for group lookups
    public DbMembership getMembershipForAlternateDomain(DSHandle user, String domainName,
            Map userDomainGroups) throws DatabaseException;

    // replace or add the user group membership
    public void replaceCachedMembership(DSHandle user, DSHandle[] groups)
            throws DatabaseException;

    // clear cached user group membership
    public void clearCachedMemberships() throws DatabaseException;

    // recreate modify data: modifiedDate and modifierHandle
    public void recreateModifyData(DSHandle handle, Date modifiedDate, DSHandle modifier)
            throws DatabaseException;

    // validate handle(s)
    public void validateHandles(DSHandle[] handles, int mode) throws DatabaseException;

    // return handle(s) for given recordID
    public DSHandle[] getHandlesFromRecordID(String recordID)
            throws DatabaseException;

    // true if client has records
    public boolean hasRecords() throws DatabaseException;

    // remember that client has records
    public void setHasRecords();

    // remember that client needLookup of some property values
    public void setCareAbout(String set) throws DatabaseException;

    // true if client has specified spaces
    public boolean hasSpaces() throws DatabaseException;

    // remember that client has spaces
    public void setHasSpaces() throws DatabaseException;

    // true if client has specified quotas
    public boolean lookupQuotas() throws DatabaseException;

    // true if client has specified classifications
    public boolean lookupClassifications() throws DatabaseException;

    // true if client has specified routing
    public boolean lookupAutoRouting() throws DatabaseException;

    // get the subscription events
    public int getSubscriptionEvents() throws DatabaseException;

    // store repodID to repoGUID mapping
    public void storeRepoGuidMapping(int repodID, String repoGUID)
            throws DatabaseException;

    // Return true if the given user owns any objects that are linked with 
    // the given linkNames
    public boolean userOwnsAny(DSHandle target, String[] linkNames) throws DatabaseException;

    // get the database class object used by the backend to perform
    // the bulk of its class related work
    public DbClass getClass(String fullName) throws DatabaseException;

    // return the instance propdescs for this object
    public DSPropDesc[] getInstancePropDescs(DSHandle handle, DSHandle srcHandle, boolean includeSystemProps, 
            DbMembership membership)
            throws DSException, DatabaseException, DSAuthorizationException;

    // return an array containing the users who we need to do
    // getInstancePropsDescs on for this object
    public DSHandle[] getPrivateInstancePropUsers(DSHandle handle, DbMembership membership)
            throws DSAuthorizationException, DSException;

    // also return propdescs for an array of objects and a single class
    // essentially a bulk version of getInstancePropsDescs
    public Map getInstancePropDescs(DSHandle[] handles, DSHandle class_handle, DbMembership membership)
            throws DSException, DatabaseException;
    
    // load all classes from schema
    public DbClass[] loadClasses() throws DatabaseException;
    
    // load linkNames
    public Map getLinks() throws DatabaseException;

    // load all link descriptions
    public DbLinkDesc[] loadLinkDescs() throws DatabaseException;

    // return helper for class information
    public DbSimpleDocClassHelper getSimpleDocClassHelper() throws DatabaseException;

    // get class labels
    public DbClassLabels getLabels(String className, Locale locale)
            throws DatabaseException, DSException;

    // set class label
    public void setClassLabel(String className, String label, Locale locale,DbMembership membership)
            throws DatabaseException, DSAuthorizationException; 

    // set class plural label
    public void setClassLabelPlural(String className, String plural,
            Locale locale, DbMembership membership) throws DatabaseException, DSAuthorizationException;

    // get a map of link-type -> DbLinkTypeLabels
    public Map getLinkLabels(Locale locale) throws DatabaseException, 
            DSException;

    // set type label
    public void setLinkTypeLabel(String linkType, String label, Locale locale,
            DbMembership membership) throws DatabaseException, DSAuthorizationException;

    // set link source label
    public void setLinkSourceLabel(String linkType, String label,
            Locale locale, DbMembership membership) throws DatabaseException, DSAuthorizationException;

    // set link source help
    public void setLinkSourceHelp(String linkType, String help, Locale locale,
            DbMembership membership) throws DatabaseException, DSAuthorizationException;

    // set link destination label
    public void setLinkDestinationLabel(String linkType, String label,
            Locale locale, DbMembership membership) throws DatabaseException, DSAuthorizationException;

    // set link destination help
    public void setLinkDestinationHelp(String linkType, String help,
            Locale locale, DbMembership membership) throws DatabaseException, DSAuthorizationException;

    // set prop desc label
    public void setPropDescLabel(String propName, String label, Locale locale,
            DbMembership membership) throws DatabaseException, DSAuthorizationException;

    // set prop desc help
    public void setPropDescHelp(String propName, String help, Locale locale,
            DbMembership membership) throws DatabaseException, DSAuthorizationException;

    // get language tags for labels
    public String[] getLabelLanguages() throws DSException;
    
    // set class labels
    public void setClassLabels(DSClassLabelsImpl classLabels, DbMembership membership) 
            throws DatabaseException;
    
    // modify schema
    public DSModifySchemaReport modifySchema(SchemaChangeElement[] schemaChangeStatements, 
            DbMembership membership, boolean allowUpdatableTypes) throws DatabaseException, DSException, DSAuthorizationException, 
            DSBadStateException;

    public void resetIndexes() throws DatabaseException;

    // get date of last schema change (drops, adds)
    public Date getLastSchemaChangeTime() throws DatabaseException;

    // get date of last label change
    public Date getLastLabelChangeTime() throws DatabaseException;

    // set the defaultUserLevel for this repo
    public void setDefaultUserLevel(String userLevel, DbMembership membership)
            throws DatabaseException;

    // set isSystemObject bit on objects
    public void setIsSystemObject(DSHandle[] handles, boolean systemObject, DbMembership membership) 
            throws DatabaseException;

    // true if isSystemObject bit on object is 1
    public boolean isSystemObject(DSHandle handle, DbMembership membership) 
            throws DatabaseException;

    // add the specified tracker data to the database
    public void addAccessData(TrackerAccessData[] data) 
            throws DatabaseException;

    // return an array of handles sorted by frequency of access
    public DSHandle[] sortByAccess(DSHandle[] handles, int numberOfDays, DbMembership accessChecker)
            throws DatabaseException;

    // return an array of the data that matches given criteria
    public DSAccessItemImpl[] getAccessDataWithin(DSHandle[] handles,
            DSHandle[] users, int[] operations, Date startDate, Date endDate,
            int numberOfDays, boolean listByUser, String[] additionalValuesToSelect, DbMembership accessChecker) throws DatabaseException,
            DSException;

    // return the count of the data that matches given criteria
    public int getAccessCountWithin(DSHandle[] handles, DSHandle[] users,
            int[] operations, Date startDate, Date endDate, DbMembership accessChecker) 
            throws DatabaseException;

    // remove entries before the given date
    public void trimAccessBefore(Date date) throws DatabaseException;

    // Internationalization for getOpLabels() in Resources
    public Map getOpLabels(Locale locale) throws DatabaseException;

    // check user has specified permissions for specified handle
    public boolean checkPermissions(DSHandle handle, DbMembership membership, int permissions)
            throws DatabaseException;

    /**
     * This is the bulk form of the single-handle check. It yields one boolean for the whole array
     * rather than per handle.
     */
    public boolean checkPermissions(DSHandle[] handle, DbMembership membership, int permissions)
            throws DatabaseException;

    /**
     * check whether a principal has the given access on an object
     *
     * @param hndl handle for target obj.
     * @param membership target user or group
     * @param operation permission
     * @param queryAclType filter for the acl result
     * @param queryDeleteState delete state to check for
     * @return an integer (OK, ACCESS_DENIED, WRONG_DELETE_STATE, ILLEGAL_ON_SYSTEM_OBJ)
     */
    public int hasAccess(DSHandle hndl, DbMembership membership, int operation,
            int queryAclType, int queryDeleteState) throws DatabaseException;

    /**
     * This returns principals holding the given permission. The groups and domains lists are
     * separate inputs.
     */
    public List<DSHandle> getPrincipalsWithPermission(List<DSHandle> groups, List<DbMembership> domains, int permission) throws DatabaseException;

    // update the user licensing information
    public void setUserLicenseEnable(long licenseType, int sysError,
            DSHandle[] usersWithChanges, boolean isAdmin,
            DbMembership membership) throws DatabaseException;

    // update the user level enable information
    public ArrayList<DSHandle> setUserLevelIsActive(String[] userLevels, boolean isActive, 
            DbMembership membership) throws DatabaseException;

    // set the AllowSocialComputing flag
    public void setAllowSocialComputing(boolean allow) throws DatabaseException;
    
    // get all federation members and their domains
    public String[] getFederationMembers() throws DatabaseException;
    
    public DSSiteInfo[] getAllFederationMembers() throws DatabaseException;

    
    // get moderator for federation
    public DSServerID getModeratorID() throws DatabaseException;
    
    // get mapped handles for a given local user or remote user
    public DSHandle[] getMappedHandles(DSHandle userHandle, DSHandle serverIDHandle)
            throws DatabaseException;

    // store a mapping between a local user handle and remote user handle
    public void storeUserMapping(DSHandle localUserHandle, DSHandle serverID)
            throws DatabaseException;

    // remove a federated user mapping between a local user handle and remote user handle
    public void removeUserMapping(DSHandle localUserHandle, DSHandle serverIDHandle, DSServerID serverID)
            throws DatabaseException;
     
    // for a given local server, get a list of mappable users given a list of possible remote user
    public Map getMappableUsers(DSServerID serverID, Map remoteUserMap) 
            throws DatabaseException;
    
    // get a list of users with remote mapping for a given local user
    public List<DSHandle> getRemoteUserMappingList(DSHandle handle)
            throws DSException;
    
    // add remote siteID to database & dependent federation structures
    public void addSite(DSServerID siteID, DSServerID parentID) 
            throws DatabaseException;

    // add foreign member name & url & constraints to database 
    public void addForeignMemberSite(DSSiteInfo siteInfo) throws DatabaseException;
 
    // remove foreign member name & url & constraints from database 
    public void removeForeignMemberSite(String serverName) throws DatabaseException;
 
    // add applicant to database & dependent federation structures
    public void addApplicant(DSServerID serverID, DSServerID applicantID, String domain) 
            throws DatabaseException;

    // get array of applicants to a repo
    public DSServerID[] getApplicants(DSServerID serverID)
            throws DatabaseException;
    
    // remove remote siteID from database & dependent federation structures
    public void removeSite(DSServerID siteID, DSServerID child) 
            throws DatabaseException;

    // remove applicant from database & dependent federation structures
    public boolean removeApplicant(DSServerID serverID, DSServerID applicantID, String domain) 
            throws DatabaseException;

    // return a mappings object for a remote server
    public DSEditablePropertyMappingImpl getPropertyMappings(String hostName) 
            throws DatabaseException;

    // store a mappings object for a remote server
    public void setPropertyMappings(DSEditablePropertyMapping mappings, String hostName) 
            throws DatabaseException;
    
    // ------------------------------------------------
    // ---------- metaDB extensions to DbConnection ---
    // ------------------------------------------------
    // returns true if the MetaDB is detected as installed
    public boolean searchXDBInstalled() throws DatabaseException;

    // use XDBQuery to search the MetaDB
    public DbXDBResultIterator searchXDB(DSXDBQuery query, DbMembership membership)
            throws DatabaseException;

    // store data as XDBnodes into metadb's xdbnode table
    public int insertXDBNodeData(DSHandle valueHandle, char nodeType,
            String nodeName, String nodeValue, long localBase, long parentID)
            throws DatabaseException;
    
    // Update the database
    public void updateXDBDatabaseIndex()
            throws DatabaseException;
    
    // insert the scope to XDBHandleScope table
    public void insertXDBScope(DSHandle valueHandle, DSHandle scopeHandle)
            throws DatabaseException;
    
    // remove all entries for a handle from the XDBHandleScope table
    public void removeXDBHandleData(DSHandle value)
            throws DatabaseException;
    
    // ------------------------------------------------
    // ---------- end metaDB extensions to DbConnection -
    // ------------------------------------------------

    // begin an ingester batch
    public void beginIngesterBatch(String batchName, String ingesterName, String[] recordIDList) throws DatabaseException;
    
    // commit an ingester uniqueID in a batch
    public void commitIngesterUniqueID(String batchName, String ingesterName, String recordID) throws DatabaseException;
    
    // commit an ingester batch
    public void commitIngesterBatch(String batchName, String ingesterName) throws DatabaseException;
    
    // get uncommitted ingester batch names
    public String[] getUncommitedIngesterBatchIDs(String ingesterName) throws DatabaseException;
    
    // get uncommitted records ids for an ingester batch
    public String[] getUncommitedIngesterUniqueIDs(String batchName, String ingesterName) 
            throws DatabaseException;
    
    public int getIngesterListerBatchReferenceCount(String recordID, String ingesterName) 
            throws DatabaseException;
    
    public void indexRecoveryAdd(DSHandle handle, String indexName, String propertyName, Date timeStamp) throws DatabaseException;
    public List<DSIndexRecoveryData> indexRecoveryGet() throws DatabaseException;
    public void indexRecoveryRemove(List<DSHandle> handles) throws DatabaseException;
    public void indexRecoveryRemoveAll() throws DatabaseException;
    public boolean indexRecoveryContainsHandle(DSHandle handle) throws DatabaseException;

    // ---------------------------------------
    // -------- Event Queues -----------------
    // ---------------------------------------

    // general methods
    public ArrayList<DbQueueInfo> getQueueInfo() throws DatabaseException;
    public ArrayList<DSEventObj> getQueuedEvents(String queueName) throws DatabaseException;


    // named queues (discrete queue)
    public void createNewQueue(String queueName, int eventMask) throws DatabaseException;
    public void changeEventMask(String queueName, int eventMask) throws DatabaseException;
    public void destroyNamedQueue(String queueName) throws DatabaseException;
    public void removeEvents(ArrayList<DbEventObjEnvelope> eventsConsumed, boolean recoverLeakedEvents) throws DatabaseException;
    public int removeLeakedEvents() throws DatabaseException;
    public void persistEvents(BackendEventBatchMaker batchMaker, Set<String> distributeQueuesToNotify, boolean startDispatcher) throws DatabaseException;


    // Federated queue forwarding and receiving
    public void persistForwardedEvents(String forwardQueueName, DSEventObj[] forwardEvents, boolean disableRemove) throws DatabaseException;
    public DSEventObj[] receiveForwardedEvents(String forwardQueueName, int WATERMARK) throws DatabaseException;
    public void commitForwardedEvents(String forwardQueueName, String[] processed, int[] failed) throws DatabaseException;
    public void commitForwardedBatches(String forwardQueueName, String[] processed, boolean disableRemove) throws DatabaseException;
    public void persistForwardedBatches(String receiveQueueName, List<DSSubscribedBatch> subscriptionBatches,boolean isOnline, boolean forceSend) throws DatabaseException;
    public List<DSSubscribedBatch> receiveSubscribedBatches(String forwardQueueName, int numberToReceive, boolean disableRemove) throws DatabaseException;
    public int getForwardedEventCount(String queueName, boolean offline) throws DatabaseException;
    public List<DSDeferredEventInfo> receiveDeferredEventInfo(String[] queueNames, int numberPerJob, boolean disableRemove) throws DatabaseException; 
    public void deferEvent(String forwardingQueue, DSHandle handle) throws DatabaseException;
    public boolean deferredPeek(String[] forwardQueueNames, DSHandle objHandle, long minutesDelay, boolean checksByQueue) throws DatabaseException;
    public void commitDeferredEvent(List<DSDeferredEventInfo> eventsProcessed) throws DatabaseException;
    public void resetNextDeferredEvent() throws DatabaseException;

    public List<String> getDetailList() throws DSException;
    public int getDetailCount(List<String> userDetails) throws DSException;
    public void deleteEventsByDetail(List<String> detailsToDelete) throws DSException;
    public void deleteEventsByHandle(List<DSHandle> handlesToDelete) throws DSException;
    public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(List<String> details, long msDelay, int nDetails) throws DSException;
    public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(long msDelay, int nDetails) throws DSException;
    public long getLastCommittedSequenceNumber() throws DSException;
    public long getLastWrittenSequenceNumber() throws DSException;
    // -----------------------------------------
    // -------- end Event Queues ---------------
    // -----------------------------------------



    // fetch subscriptions that are applicable
    public DbResultIterator getApplicableSubscriptions(List<DSHandle> handles,
            DSHandle userHandle, List<DSHandle> classes, int numSubsToFetch, 
            DSSelectSet selectionssetSet, DbMembership membership) throws DatabaseException, DSException;

    //
    // Utility Classes for Local Database Connection
    //

    class ChangeUserLinkInfo implements java.io.Serializable {
        /**
         * Handle and type are stored as given, and null is accepted.
         */
        public DSHandle sourceHandle; // a source handle
        public String linkType; // the linktype that connects it to the target
    
        /**
         * The link type records which link joins sourceHandle to the changed user.
         */
        public ChangeUserLinkInfo(DSHandle hndl, String type) {
            sourceHandle = hndl;
            linkType = type;
        }
    }

    /**
     * This is returned by changeUser and pairs the affected links with the handles whose ACLs
     * changed.
     */
    class ChangeUserEventInfo implements java.io.Serializable {
        public ChangeUserLinkInfo[] linkInfo; // list of links
        public DSHandle[] aclChanged; // handles whose acl's changed

        /**
         * Both arrays are stored by reference and may be null.
         */
        public ChangeUserEventInfo(ChangeUserLinkInfo[] links,
                DSHandle[] handlesChanged) {
            linkInfo = links;
            aclChanged = handlesChanged;
        }
    }

    /**
     * Handles and ACL entries returned by link add/replace operations. Both arrays are non-null
     * after either constructor.
     */
    class ACLChangeReport {
        /**
         * The null initializers are overwritten by every constructor. After construction neither
         * field is null.
         */
        public DSHandle[] handles = null;
        public DSAclEntry[] changes = null;

        public ACLChangeReport() {
            // An empty report has zero-length arrays rather than nulls. This matches the
            // two-argument constructor's normalisation.
            handles = new DSHandle[0];
            changes = new DSAclEntry[0];
        }

        public ACLChangeReport(DSHandle[] sources, DSAclEntry[] aclEntries) {
            // Null arguments become empty arrays, so readers can always iterate handles and
            // changes without null checks. A non-null array is kept by reference, not copied.
            handles = ((sources != null) ? sources : new DSHandle[0]);
            changes = ((aclEntries != null) ? aclEntries : new DSAclEntry[0]);
        }
    }

    /**
     * This pairs an ACL change report with the set of handles whose links changed.
     */
    class LinkACLChangeReport {
        /**
         * The no-argument constructor replaces these nulls with empty containers.
         */
        public ACLChangeReport aclChangeReport = null;
        public Set<DSHandle> linkChangedHandles = null;

        public LinkACLChangeReport() {
            aclChangeReport = new ACLChangeReport();
            // This uses a raw HashSet assigned to a Set of DSHandle, which compiles with an
            // unchecked warning. Only DSHandle values should be added.
            linkChangedHandles = new HashSet();
        }

        /**
         * Unlike ACLChangeReport, this stores both arguments as given, so either field can be null
         * when built this way. The no-argument constructor is the one that guarantees non-null
         * members.
         */
        public LinkACLChangeReport(ACLChangeReport acl, Set<DSHandle> changedHandles) {
            aclChangeReport = acl;
            linkChangedHandles = changedHandles;
        }
    }

    /**
     * This describes one schema change. changeType selects which of the public fields carry
     * meaning, and the others keep defaults.
     */
    class SchemaChangeElement implements Serializable {
        /**
         * These values identify which constructor built the element and therefore which fields
         * carry meaning. They run from 1 to 8, and 0 (the int default) is never assigned by any
         * constructor.
         */
        public static final int CREATE_CLASS = 1;
        public static final int REMOVE_CLASS = 2;
        public static final int EDIT_CLASS = 3;
        public static final int EDIT_CLASS_PROPDESCS = 4;
        public static final int CREATE_LINK = 5;
        public static final int REMOVE_LINK = 6;
        public static final int EDIT_LINK = 7;
        public static final int PROP_STORE = 8;

        // stuff always used
        public int changeType;
        /**
         * newClass is set only for CREATE_CLASS.
         */
        public DbClass newClass;
        public String className;
        /**
         * instantiable is meaningful only for EDIT_CLASS. Other change types leave it false.
         */
        public boolean instantiable;
        public String[] sourceLinkTypes;
        public String[] destinationLinkTypes;
        public String[] containerLinkTypes;

        // additional info required for pre-vanilla LiM
        public boolean careAboutCloneable;
        /**
         * These care flags are read only for EDIT_CLASS elements.
         */
        public boolean careAboutDisplaySequence;
        public boolean careAboutIsContentIndexable;
    
        /**
         * This dereferences _class immediately, so a null class throws NullPointerException and no
         * element is built.
         */
        public SchemaChangeElement(DbClass _class) {
            newClass = _class;
            // className is copied from the class at construction and does not follow later renames
            // of newClass.
            className = _class.name;
            changeType = CREATE_CLASS;
        }

        /**
         * Only className and changeType are set. Every other field keeps its Java default or its
         * field initializer.
         */
        public SchemaChangeElement(String _className) {
            className = _className;
            changeType = REMOVE_CLASS;
        }

        /**
         * This sets instantiable and the three link-type arrays as given, and null arrays are
         * stored as null. The careAbout flags are cleared so the unsupplied options are ignored
         * downstream.
         */
        public SchemaChangeElement(String className, // XXX modifies defaults
                boolean instantiable, String[] sourceLinkTypes,
                String[] destinationLinkTypes, String[] containerLinkTypes) {
            this.className = className;
            this.instantiable = instantiable;
            this.sourceLinkTypes = sourceLinkTypes;
            this.destinationLinkTypes = destinationLinkTypes;
            this.containerLinkTypes = containerLinkTypes;
            // These flags are false because this constructor takes no cloneable, display-sequence
            // or indexable arguments. cloneable and isContentIndexable then keep their field
            // defaults (false and true), which must not be read as requested values.
            this.careAboutCloneable = false;
            this.careAboutDisplaySequence = false;
            this.careAboutIsContentIndexable = false;
            changeType = EDIT_CLASS;
        }

        // additional info required for post-vanilla LiM
        public boolean cloneable = false; // default false
        /**
         * A null value here, with removeDisplaySequence false, means no display-sequence change is
         * requested.
         */
        public DSDisplaySequence[] displaySequence = null; // default null
        /**
         * When true, the display sequence is cleared. The full constructor forbids pairing this
         * with a non-null displaySequence.
         */
        public boolean removeDisplaySequence = false;
        /**
         * canBeRecord is set only by the full EDIT_CLASS constructor.
         */
        public boolean canBeRecord = false; // default false
        /**
         * This is the only option that defaults to true, so an element that never sets it still
         * asks for indexable content.
         */
        public boolean isContentIndexable = true; // default true

        public SchemaChangeElement(String className, // XXX modifies defaults
                boolean instantiable, String[] sourceLinkTypes,
                String[] destinationLinkTypes, String[] containerLinkTypes,
                boolean _cloneable, 
                DSDisplaySequence[] _DSDisplaySequence,
                boolean removeDisplaySequence, boolean canBeRecord,
                boolean isContentIndexable) {

            // Supplying a display sequence and asking for its removal at once is rejected before
            // any field is set, so a half-built element never escapes. Either one alone is
            // accepted, and both null/false means "leave the display sequence as is".
            if (_DSDisplaySequence != null && removeDisplaySequence == true) {
                throw new IllegalArgumentException("Cannot supply a valid displaySequence parameter AND set removeDisplaySequence to true");
            }
            this.className = className;
            this.instantiable = instantiable;
            this.sourceLinkTypes = sourceLinkTypes;
            this.destinationLinkTypes = destinationLinkTypes;
            this.containerLinkTypes = containerLinkTypes;
            this.cloneable = _cloneable;
            this.displaySequence = _DSDisplaySequence;
            this.removeDisplaySequence = removeDisplaySequence;
            this.canBeRecord = canBeRecord;
            this.isContentIndexable = isContentIndexable;
            // The three careAbout flags are set to true only here. The shorter EDIT_CLASS
            // constructor clears them, so whoever consumes the element must check them before
            // trusting cloneable, displaySequence or isContentIndexable.
            this.careAboutCloneable = true;
            this.careAboutDisplaySequence = true;
            this.careAboutIsContentIndexable = true;
            changeType = EDIT_CLASS;
        }

        /**
         * These three arrays are set only for EDIT_CLASS_PROPDESCS.
         */
        public DSPropDesc[] modify;
        public DSPropDesc[] add;
        public String[] remove;

        /**
         * modify, add and remove are stored as passed, and any of them may be null. changeType
         * EDIT_CLASS_PROPDESCS tells the consumer to read these three instead of the class-level
         * fields.
         */
        public SchemaChangeElement(String className, DSPropDesc[] modify,
                DSPropDesc[] add, String[] remove) {
            this.className = className;
            this.modify = modify;
            this.add = add;
            this.remove = remove;
            changeType = EDIT_CLASS_PROPDESCS;
        }

        // begin additions for PRE-vanilla LiM:
        // an LinkDesc containing all my members
        public DbLinkDesc newLinkDesc;

        /**
         * This dereferences _link for its linkType, so a null link desc throws
         * NullPointerException. className stays null for link changes.
         */
        public SchemaChangeElement(DbLinkDesc _link) {
            newLinkDesc = _link;
            // linkType is copied from the desc, in the same way as className for classes.
            linkType = _link.linkType;
            changeType = CREATE_LINK;
        }

        /**
         * linkType is set by the CREATE_LINK, REMOVE_LINK and EDIT_LINK constructors.
         */
        public String linkType;

        /**
         * The int argument's value is not stored. Only its presence selects REMOVE_LINK instead of
         * the single-String constructor, which builds a REMOVE_CLASS element.
         */
        public SchemaChangeElement(String linkType, // XXX modifies defaults
                int ONLYtoMakeUniqueSignature) {
            this.linkType = linkType;
            changeType = REMOVE_LINK;
        }

        // end additions for PRE-vanilla LiM

        // begin additions for POST-vanilla LiM:
        public boolean readOnly;
        /**
         * These link attributes are meaningful only when changeType is EDIT_LINK.
         */
        public boolean multiSources;
        public boolean multiDestinations;
        public String[] indexablePropNames;
        public boolean autoDeleteDestinations;
        public int autoInheritPermissions;
        public boolean export;
        public boolean setsModified;
        public int sourcePermissions;
        public int destinationPermissions;
        public int accessDestPermissions;
        public boolean includeInRecord;

        /**
         * This sets the full link definition for EDIT_LINK. The three permission ints and
         * autoInheritPermissions are stored without range checks.
         */
        public SchemaChangeElement(String linkType, boolean readOnly,// XXX modifies defaults
                boolean multiSources, boolean multiDestinations,
                String[] indexablePropNames, boolean autoDeleteDestinations,
                int autoInheritPermissions, boolean export,
                boolean setsModified, int sourcePermissions,
                int destinationPermissions, int accessDestPermissions,
                boolean includeInRecord) {
            this.linkType = linkType;
            this.readOnly = readOnly;
            this.multiSources = multiSources;
            this.multiDestinations = multiDestinations;
            this.indexablePropNames = indexablePropNames;
            this.autoDeleteDestinations = autoDeleteDestinations;
            this.autoInheritPermissions = autoInheritPermissions;
            this.export = export;
            this.setsModified = setsModified;
            this.sourcePermissions = sourcePermissions;
            this.destinationPermissions = destinationPermissions;
            this.accessDestPermissions = accessDestPermissions;
            this.includeInRecord = includeInRecord;
            changeType = EDIT_LINK;
        }
    // end additions for POST-vanilla LiM

        // admin change of user levels

        public String[] enabledUserLevels;
        
        // start support for Hybrid kind
        public int propStorageType;
    
        /**
         * Only propStorageType and changeType are set. className and linkType stay null for
         * PROP_STORE elements.
         */
        public SchemaChangeElement(int storageType) {
            propStorageType = storageType;
            changeType = PROP_STORE;
        }

    }
    /**
     * One access-tracking entry, as stored by addAccessData.
     */
    class TrackerAccessData {
        public DSHandle[] handle;
        public int operation;
        public String commentText;
        public String changeData;
        public DSHandle userHandle;
        public Date date;

        public TrackerAccessData(DSHandle[] handle, int operation,
                String text, String change, DSHandle userHandle,
                Date dateToUse) {
            // The handle array is kept by reference, so changing it afterwards changes this
            // record.
            this.handle = handle;
            this.operation = operation;
            // Null comment and change text become empty strings, so stored rows never hold null
            // text.
            this.commentText = ((text != null) ? text : "");
            this.changeData = ((change != null) ? change : "");
            this.userHandle = userHandle;
            // A null date is replaced by the time of construction, not the time the data is later
            // written by addAccessData.
            this.date = ((dateToUse != null) ? dateToUse : new Date());
        }
    }

    // ---------------------------------------------
    // Constants used for DbConnection implementors
    // ---------------------------------------------

    public static final int BRAND_NEW = 0;
    /**
     * Creation modes. They share the values 0 to 2 with other constant groups in this interface
     * and are not interchangeable with them.
     */
    public static final int RECREATE = 1;
    public static final int RECREATE_DELETED = 2;

    /**
     * Delete-state filter values. ANY_DELETE_STATE (-1) matches both states. These overlap
     * numerically with other constant groups (DELETED equals RECREATE and OK), so they must only
     * be compared within their own group.
     */
    public static final int DELETED = 1;
    public static final int NOT_DELETED = 0;
    public static final int ANY_DELETE_STATE = -1;

    /**
     * Keys passed to setCareAbout. Each names one feature set that the has/lookup methods report
     * on.
     */
    public static final String CARE_ABOUT_RECORDS = "records";
    public static final String CARE_ABOUT_SPACES = "spaces";
    public static final String CARE_ABOUT_QUOTAS = "quotas";
    public static final String CARE_ABOUT_CLASSIFICATIONS = "classifications";
    public static final String CARE_ABOUT_ROUTING = "routing";
    public static final String CARE_ABOUT_SUBSCRIPTIONS = "subscriptions";

    /**
     * Filter values for the system-object bit. ANY_OBJ (-1) matches both states.
     */
    public static final int SYSTEM_OBJ = 1;
    public static final int NOT_SYSTEM_OBJ = 0;
    public static final int ANY_OBJ = -1;

    // Access check result codes:
    // target handle is null
    public static final int BAD_HANDLE = -1;
    // access denied
    public static final int ACCESS_DENIED = 0;
    // ok, can proceed
    public static final int OK = 1;
    // handles with wrong delete states
    public static final int WRONG_DELETE_STATE = 2;
    // handles that are system objects
    public static final int ILLEGAL_ON_SYSTEM_OBJ = 3;
    // handles that are records
    public static final int IS_RECORD = 4;
    // handles that we couldn't mix delete states for
    public static final int MIXED_DELETE_STATES = 5;
    // handles that had more than one modifyAcl error
    public static final int MULTIPLE_STATE_ERRORS = 6;

    // give the object the class of the prototype: the new handle takes the old object's place
    public void changeObjectClass(DSHandle newHandle, DSHandle oldHandle, DbProperties prototype,
            DbMembership membership) throws DSException;

    // version number of the database schema
    public long getSchemaVersion() throws DSException;

    // the mixin property sets of the schema, by name
    public Map<String, DSMixinPropset> getMixins() throws DSException;
}
