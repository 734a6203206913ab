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
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.xdb.DSXDBQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * This interface defines methods for direct access to the repository.  Only registered
 * components may use this interface, and the repository must have been properly 'registered'
 * by the registered component in order to access the repository.
 */

public interface DbConnection {

    /**
     * Database brand names; POSTGRESQL is lower case unlike the others, so comparisons must match
     * the exact string.
     */
    public static final String ORACLE = "Oracle";
    public static final String SQLSERVER = "SQLServer";
    public static final String MSDE = "MSDE";
    public static final String POSTGRESQL = "postgresql";
    public static final String DB2 = "DB2";

    /**
     * Creation modes; BRAND_NEW, RECREATE and RECREATE_DELETED share their numeric values with the
     * delete-state and result codes below, so an int alone does not show which set it belongs to.
     */
    public static final int BRAND_NEW = 0;
    public static final int RECREATE = 1;
    public static final int RECREATE_DELETED = 2;

    /**
     * Delete-state filters; ANY_DELETE_STATE is -1 so it cannot clash with the two concrete
     * states.
     */
    public static final int DELETED = 1;
    public static final int NOT_DELETED = 0;
    public static final int ANY_DELETE_STATE = -1;

    /**
     * System-object filters, following the same 1/0/-1 pattern as the delete-state constants.
     */
    public static final int SYSTEM_OBJ = 1;
    public static final int NOT_SYSTEM_OBJ = 0;
    public static final int ANY_OBJ = -1;

    /**
     * Result codes for per-object checks; BAD_HANDLE is negative and ACCESS_DENIED is zero, so
     * only values of OK (1) or above mean the handle was found and accessible.
     */
    public static final int BAD_HANDLE = -1;
    public static final int ACCESS_DENIED = 0;
    public static final int OK = 1;
    public static final int WRONG_DELETE_STATE = 2;
    public static final int ILLEGAL_ON_SYSTEM_OBJ = 3;
    public static final int IS_RECORD = 4;
    public static final int MIXED_DELETE_STATES = 5;
    public static final int MULTIPLE_STATE_ERRORS = 6;

    /**
     * Represents data for tracker table entries.
     */
    public class TrackerAccessData {
        /**
         * The handle array and user handle are stored as given, without copying or null checks;
         * later changes to the caller's array show through here.
         */
        public TrackerAccessData(DSHandle[] mainHdl,int op,String comt, String changeData,DSHandle usrHdl){
            handle=mainHdl;
            operation=op;
            // A null comment or change text is stored as an empty string so the tracker row never
            // holds null in these columns.
            commentText = comt == null ? "" : comt;
            this.changeData = changeData == null ? "" : changeData;

            userHandle=usrHdl;
            // The timestamp is taken when the record is built, not when addAccessData writes it,
            // so queued entries keep their original access time.
            date=new Date();
        }
        public Date date;
        public DSHandle [] handle;
        public int operation;
        public String commentText;
        public String changeData;
        public DSHandle userHandle;
    }

    /**
     * Represents changes of the object links to the changeUser handle
     */
    public class ChangeUserLinkInfo implements Serializable {
        /**
         * Serializable so change-user results can be passed between processes; sourceHandle and
         * linkType are stored as given.
         */
        public ChangeUserLinkInfo(DSHandle sourceHandle, String linkType) {
            this.sourceHandle = sourceHandle;
            this.linkType = linkType;
        }
        public DSHandle sourceHandle;
        public String linkType;
    }
    /**
     * Represents the handles changed and the links applied.
     */
    public class ChangeUserEventInfo implements Serializable {
        /**
         * Both arrays are stored as given and may be null if the caller passes null.
         */
        public ChangeUserEventInfo(ChangeUserLinkInfo[] linkInfo, DSHandle[] aclHndl) {
            this.linkInfo = linkInfo;
            this.aclChanged = aclHndl;
        }
        public ChangeUserLinkInfo[] linkInfo;
        public DSHandle[] aclChanged;
    }

    /**
     * An exception will be thrown if the threshold is exceeded.
     */
    public void setThreshold(int threshold);
    /**
     * Starts transaction
     */
    public void beginTransaction() throws DatabaseException;
    /**
     * Commit and rollback end the transaction opened by beginTransaction.
     */
    public void commit() throws DatabaseException;
    public void rollback() throws DatabaseException;
    /**
     * Reports whether the database has passed a size or count limit.
     */
    public boolean databaseLimitExceeded() throws DatabaseException;

    /**
     * Creates a generic object (no instance properties), establishes the
     * owner connection and defines the unique name of the new object as
     * well as creating an instance of the DSObjectClass class which makes
     * it an 'instance' of the named object type referred to by 'objectClass'.
     */
    public DSAclEntry[] createObject(DSHandle ownerHandle, DbProperties initialProperties, DSHandle linkSource, DSAclEntry[] initialACL, DSHandle instanceOf,String name, DSHandle handle, String contentID, int markDeleted,DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Change the class of an object.
     */
    public void changeObjectClass(DSHandle objectHandle, DSHandle newClassHdl, DbProperties dstod, DbMembership cred) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Creates a repository handle
     */
    public DSHandle allocateHandle(String contentID) throws DatabaseException;
    /**
     * Assigns a propDescID for a repository propDesc obtained from a server
     * thread that is attempting to create (or clone) a propDesc for a class
     * that is being created.
     */
    public void allocatePropDescID(DbInstancePropertyInfo propertydesc) throws DatabaseException;
    /**
     * Decrements PropDesc references created for the class that is being
     * created.  This might occur in the face of createClass failures.
     */
    public void decrementPropDescRefCount(Map childMap) throws DatabaseException;
    /**
     * Reserve an existing handle (ownerless and linkless).
     */
    public void reserveHandle(DSHandle reserveHdl) throws DatabaseException;
    /**
     * Delete multiple objects from the repository.  Note that the object is not
     * really removed from the repository until it is expunged from the system
     * using 'ds_expunge'.  The ds_delete method marks the object to be
     * excluded from any method other than ds_expunge, which is used to
     * actually exterminate it.
     *
     * ds_delete requires the caller to have permission to delete the object.
     *
     */
    public DbResultIterator[] deleteObjects(DSHandle[] objects, DbSelectSetFH fillHoles, DSSelectSet selectSet, boolean deleteContainees, DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Expunge objects from the repository.  Note that the object is not really
     * removed from the repository when ds_delete is executed.  The objects
     * removed to be excluded from any method other than ds_delete, which is
     * used to get rid of it.
     *
     * ds_expunge requires the caller to have permission to delete the object.
     *
     */
    public DbRawExpungeData expungeObjects(DSHandle[] objects, DbSelectSetFH fillHoles, DSSelectSet selectSet, boolean expungeContainees, boolean ignoreOwner, DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Reassigns ownership for all content owned by one user to
     * to another.
     */
    public void reassignOwnedObjectsJob(DSHandle fromOwnerHandle, DSHandle toOwnerHandle, DbConnection tid,DbEventAnnouncer eri, DbMembership movie) throws DatabaseException,DSException,DSAuthorizationException;
    /**
     * Deletes objects owned by a user.
     */
    public void deleteOwnedObjectsJob(DSHandle fromOwnerHandle, DSSelectSet selectSet, DbConnection tid,DbEventAnnouncer eri, DbMembership movie) throws DatabaseException,DSException,DSAuthorizationException;
    /**
     * Get the handles which are contained by the supplied handle and in deleted state.
     */
    public DbResultIterator getDeleteContainees(DSHandle container, DSSelectSet selectSet, DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Obtains a count of the objects that would be expunged with a given handle (its containees).
     */
    public int[] deleteContaineesCount(DSHandle container, DbMembership creds) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Finds all the deleted objects
     */
    public DbResultIterator deletedObjects(DSSelectSet selectSet, DbMembership movie) throws DatabaseException;
    /**
     * Gets all the deleted objects in a depth-bottom-up sorted order.
     */
    public DbResultIterator getDeletedObjectsDeleteList(DSSelectSet selectSet, String[] linkTypes, DbMembership movie) throws DatabaseException;
    /**
     * Gets the destinations of a source object.
     */
    public DbResultIterator getLinkDestinationsDeleted(DSHandle source,  String[] linkTypes, DSSelectSet selectSet, DbMembership movie) throws DatabaseException, DSAuthorizationException, DSException;
    /**
     * Gets the destination counts for a list of source handles by linkType
     */
    public Map getDestinationCountsDeleted(DSHandle[] source, String[] linkTypes) throws DatabaseException, DSException;
    /**
     * Gets the sources of a destination object.
     */
    public DbResultIterator getLinkSourcesDeleted(DSHandle destination, String[] linkTypes, DSSelectSet selectSet, DbMembership movie) throws DatabaseException, DSAuthorizationException;
    /**
     * Get the pair link objects for all deleted source to destination links from the given content object matching the
     * given link types.
     */
    public DbResultIterator getLinkDestinationsLinkPairsDeleted(DSHandle[] sources,String[] srcOutboundLinkTypes,  int resultCount,  int start,  String[] pairInboundLinkTypes, DSSelectSet selectSet, DbMembership membership) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Get the pair link objects for all deleted source to destination links to the given content object matching the
     * given link types.
     */
    public DbResultIterator getLinkSourcesLinkPairsDeleted(DSHandle[] destinations, String[] destInboundLinkTypes,  boolean deepSearch,  int startIndex,  String[] pairLinkTypes, DSSelectSet selectSet, DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Get the destinations of a source object with paging support.
     * This method supports both private and public items.
     */
    public DbResultIterator getDestinationsSorted(DSHandle source,String[] linkTypes,Date earliestDate,Date latestDate,String afterText, int resultCount, int startIndex, DSSortSpec[] sort, DSSelectSet selectSet, DbMembership crede) throws DSException, DSAuthorizationException;
    /**
     * Get the destinations of a source object with paging support.
     * This method supports both private and public items.
     */
    public DSHandle[] getDestinationsPaged(DSHandle source,String[] linkTypes,  int resultCount,  int startIndex,  DSSortSpec[] sort,  String[] linkProjection, DbMembership nage) throws DSException, DSAuthorizationException;
    /**
     * Gets the destinations that are in a given list
     */
    public HashSet getDestinationExistence(DSHandle source,  String[] linkTypes,  String tmpTableName,  Object[] linkTypeUpdates, DbMembership cred) throws DSException;
    /**
     * Get the number of destinations of a source object matching search criteria.
     */
    public int getSortedDestinationCount(DSHandle source, String[] linkTypes, Date earliestDate, Date latestDate, DSSortSpec[] sort, DbMembership credential) throws DSException;
    /**
     * Returns the total number of deleted objects in the repository.
     */
    public int getDeletedObjectCount() throws DatabaseException;

    /**
     * Check if object is deleted
     */
    public boolean isDeleted(DSHandle objHdl, DbMembership credentials) throws DatabaseException, DSException, DSAuthorizationException;

    /**
     * Restore the given objects.
     */
    public DSHandle[] restoreObjects( DSHandle[] restoreObjHdls, DbMembership tid) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Getting a count of instances for a given objectClass
     */
    public int getInstanceCount(String objectClass, boolean trueClass, boolean includeDeleted, DbMembership creds) throws DatabaseException;
    /**
     * Get instance counts for all classes.
     */
    public DSClassCount[] getInstanceCountsALL() throws DatabaseException;
    /**
     * Retrieves count of users belonging to given userLevel.  If
     * condition is true - only checks active users.
     */
    public int getUserLevelCount(String userLevel, boolean active, DbMembership creds) throws DatabaseException;
    /**
     * Retrieves instances of given class.  (All subclasses will also
     * be included in the result).
     */
    public DbInstancesIterator instances(String attributeNames, DSSelectSet selectSet, int offset, int limit, long time,DbMembership movie) throws DatabaseException;
    /**
     * Retrieves instances of a given class based on a WHERE condition.
     */
    public DbInstancesIterator instances(String className,DSSelectSet selectSet, int offset, String condition, Object[] params, int limit, long timeout,DbMembership movie) throws DatabaseException;
    /**
     * Retrieves ALL instances of the given class based on a WHERE condition.
     */
    public DbInstancesIterator instancesALL(String className,DSSelectSet selectSet, int offset,String condition,Object[] params,DbMembership movie) throws DatabaseException;
    /**
     * Get domain class counts.
     */
    public DSClassCount[] getDomainClassCounts( String domain) throws DatabaseException;
    /**
     * Retrieve handles for orphaned objects (all classes)
     */
    public DbResultIterator orphanObjects(DSSelectSet selectSet, DbMembership tid) throws DatabaseException, DSException;
    /**
     * Retrieve handles for orphaned objects (given class)
     */
    public DbResultIterator orphanObjects(String targetClass, String[] linkTypes, DSSelectSet selectSet, DbMembership tid) throws DatabaseException;
    /**
     * Get orphan object count
     */
    public int getOrphanObjectCount(DbMembership cred) throws DatabaseException, DSException;
    /**
     * Get orphan object count for specified objectClass
     */
    public int getOrphanObjectCount(String objectClass, String[] lnkDesc, DbMembership creds) throws DatabaseException;
    /**
     * Get the handles for the root objects.
     */
    public DbResultIterator rootObjects(DSSelectSet selectSet, DbMembership tid) throws DatabaseException;
    /**
     * Get the root object count.
     */
    public int getRootObjectCount(DbMembership tid) throws DatabaseException;
    /**
     * Check if an object is a root object
     */
    public boolean isRootObject(DSHandle objHdl, DbMembership tid) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Promote an object to the root, must be root or system call.
     */
    public void addRootObject (DSHandle handle, DbMembership movie) throws DatabaseException, DSException;
    /**
     * Demote a root object
     */
    public void removeRootObject(DSHandle handle, DbMembership movie) throws DatabaseException, DSException;
    /**
     * Get the access control list of multiple objects in a single call.
     */
    public Map getBulkAclEntries(DSHandle[] handles, DbMembership movie) throws DatabaseException, DSException;
    /**
     * Gets properties of an object
     */
    public DbResultItem loadProperties(DSHandle handle, DSSelectSet selectSet, DbMembership movie) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Loading properties for multiple objects.
     */
    public DbResultIterator loadProperties(DSHandle[] handles, DSSelectSet selectSet, DbMembership tid) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Loading properties for multiple readable objects.
     */
    public DbResultIterator loadPropertiesReadableObjects(DSHandle[] handles, DSSelectSet selectSet, DbMembership credentials) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * This is a modified loadProperties
     */
    public DbOrderedResultIterator loadPropertiesFiltered(ArrayList handles, DSSelectSet selectSet, DbMembership movie) throws DatabaseException,DSException, DSAuthorizationException;
    /**
      * Gets properties of a deleted object
      */
    public DbResultItem loadPropertiesDeleted(DSHandle handle, DSSelectSet selectSet, DbMembership movie) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Sets properties
     */
    public DSPropDesc[] saveProperties(DSHandle handle, Map props, DbInstancePropertyInfo[] newProps, String[] dstodProps, DbMembership movie, boolean isMovie, boolean checkPaths) throws DSException, DatabaseException, DSAuthorizationException;
    /**
     * Shorter overload; checkForPath and loadSecurity control path checks and security loading for
     * the save.
     */
    public DSPropDesc[] saveProperties(DSHandle docHdl,Map instanceProps,DbMembership movie,boolean checkForPath,boolean loadSecurity) throws DSException, DatabaseException, DSAuthorizationException;
    /**
     * Lookup the handle for the attribute with the given login name and domain
     */
    public DSHandle lookupUser(String LoginName, String  Domain) throws DatabaseException;
    /**
     * This method is like to lookupUser but only for the use of login validation code
     */
    public DbResultItem lookupUserForLoginCheck(String userLoginName, String userDomain) throws DatabaseException;
    /**
     * Retrieve the DSUser instance with the specified name for any user or a member of the specified group.
     */
    public DSHandle[] lookupUsers(String loginName, String domain) throws DatabaseException;
    /**
     * This method will be used for federation
     */
    public DSHandle lookupPrincipalRemoteDN(String remoteDN, String loginDomain) throws DatabaseException;
    /**
     * Retrieves all items owned by a handles that are not deleted .
    */
    public DbOwnedContentItem ownedContent(DSHandle owner) throws DatabaseException;
    /**
     * Retrieves all items owned by a handles, filtered by an optional class name.
     */
    public DbResultIterator ownedContent(String optionalFilterClassName,DSSelectSet selectSet, DbMembership movie) throws DatabaseException;
    /**
     * Gets a unique set of values for the named attribute on instances
     * of objectClass
     * The maxCount attribute if <> 0 will limit the result
     */
    public ArrayList getUniqueValues(String attrName, String objectClass,int maxCount,boolean throwQueryTooBig,DbMembership movie) throws DatabaseException;
    /**
     * Changes the owner and the creator of the items
     */
    public ChangeUserEventInfo changeUser(DSHandle tmpUser,DSHandle oldUser, DbMembership movie) throws DatabaseException,DSException,DSAuthorizationException;
    /**
     * Gets all the objects resolved through the given link and link types,
     * and returns an iterable result
     */
    public DbResultIterator resolvedObjects(String linkName,String[] linkTypes, DSSelectSet selectSet, DbMembership movie) throws DatabaseException;
    /**
     * Allocates a group of version numbers.
     */
    public int allocateNextVersionNumbers(DSHandle docHandle, int count, DbMembership movie) throws DatabaseException, DSAuthorizationException;
    /**
     * Reserves a specific version number.  Returns true if successful,
     * false if not.
     */
    public boolean reserveVersionNumber(DSHandle docHandle, int vers, DbMembership movie) throws DatabaseException, DSAuthorizationException;
    /**
     * Return ACL for an the object referenced by the handle
     */
    public DSAclEntry[] getAclEntries(DSHandle handle, DbMembership movie) throws DatabaseException,DSException,DSAuthorizationException;
    /**
     * Replace the ACL as specified by given handle.  The caller should
     * have write permissions on the ACL as well as on the object in
     * order to succeed.
     */
    public DSHandle[] replaceAclEntries( DSHandle handle, DSAclEntry[] acl, boolean bDescend, boolean bIgnoreContentACLs, DbMembership movie, boolean async) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Calls replaceAclEntries on the handles but does
     * no ACL checks and doesn't distribute zombie and privateContent to orphen links
     */
    public DSHandle[] replaceAclEntriesForJob(DSHandle handle, DSAclEntry[] aclToBeReplaced, boolean cascade, boolean writeOwnerSet, DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * A preparser method in order to call for te remaining opereations
     */
    public void aclOpParameterCheck(DSHandle targetHandle, DSAclEntry[] acls, DSAclEntry[] remAcls, DSHandle[] users) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Given a source handle modifies the Access Control List applied
     * to the object, given a list of users to add and a list of
     * users to remove.
     */
    public DSHandle[] modifyAclEntries(DSHandle handle, DSAclEntry[] acl, DSAclEntry[] remacl, DSHandle[] remAll, boolean bDescend, boolean bIgnoreContentACLs, DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Ues modifyAclEntries but no permission check and no distribution of zombie and private content
     */
    public DSHandle[] modifyAclEntriesForJob(DSHandle handle, DSAclEntry[] acl, DSAclEntry[] remacl, DSHandle[] remAll, boolean bDescend, boolean bIgnoreContentACLs, DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;

    /**
     * Removes the ACL entries of the given users.
     */
    public DSHandle[] removeAclEntries(DSHandle handle,DSHandle[] remAll,boolean bDescend, boolean bIgnoreContentACLs, DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Get Background job IDs.
     */
    public DSBackgroundJobID[] getBackgroundJobIDs(boolean completed, DSHandle onlyOwnersJobs) throws DatabaseException;
    /**
     * Get background job information.
     */
    public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID jobID) throws DatabaseException;
    /**
     * Destroy a background job.
     */
    public int destroyBackgroundJob(DSBackgroundJobID jobID, DSHandle ownerHdl) throws DatabaseException;
    /**
     * Adds a new background job.
     */
    public DSBackgroundJobID addNewJob (int labelID, DbMembership movie, String stateURI, String message) throws DatabaseException;
    /**
     * Sets the state of a background job.
     */
    public void setJobState(DSBackgroundJobID jobID, int state, Throwable t) throws DatabaseException;
    /**
     * Returns the result set that holds all stores objects
     */
    public DbResultIterator getLinkDestinations(DSHandle sourceToUse, String[] linkToUse, int recType, DSSelectSet selectSet, DbMembership movie) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Get pair link objects for all source to destination links from the given content object matching the
     * given link types.
     */
    public DbResultIterator getLinkDestinationsLinkPairs(DSHandle[] srcHandles,  String[] linkTypes,  int resultCount,  String[] pairLinkTypes, DSSelectSet selectSet,DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Counting the link destinations
     */
    public int getLinkDestinationCount(DSHandle source,String linkName,int numOfLinks, DbMembership creds) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Counts the immediate destination links
     */
    public int getLinkDestinationCount(DSHandle handle, String[] linkNames, String[] objClass, DbMembership crets) throws DatabaseException, DSException, DSAuthorizationException ;
    /**
      * Returns a map of source handle keys to total Integers of destinations.
      */
    public Map getDestinationCounts(DSHandle[] handle, String[] objClass) throws DatabaseException, DSException;
    /**
     * Get the destinations of a source object, in this case, these are the
     * links pointing to objects that may not be in the container documents.
     */
    public DbResultIterator getLinkDestinationsLinkedOutsideTree(DSHandle srcHdl, String linkName,int numOfLinks, DSSelectSet selectSet,DbMembership cred) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Adds a link
     */
    public DbConnection.ACLChangeReport addLinkDestinations(DSHandle sourceHdl,DSHandle[] destHdls,String linkType,DbMembership movie) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Adds link for job
     */
    public void addLinkDestinationsNoCheck(DSHandle sourceHdl,DSHandle[] destHdls,String linkType) throws DatabaseException;
    /**
     * Removes a link
     */
     public void removeLinkDestinations(DSHandle sourceHdl,DSHandle[] destHdls,String linkName,DbMembership movie) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Removes a link without security
     */
     public void removeLinkDestinationsNoCheck(DSHandle sourceHdl,DSHandle[] destHdls,String linkName,DbMembership movie) throws DatabaseException,DSException;
     /**
      * Make the given multiple destination links the only ones linking the source to the destinations
      */
    public DbConnection.ACLChangeReport replaceLinkDestinations(DSHandle sourceHdl,DSHandle[] dstHdls,String linkName,DbMembership movie) throws DatabaseException,DSException,DSAuthorizationException;
    /**
     * This is the new replaceLinkDestinations without recourding the
     * new links
     */
    public void replaceLinkDestinationsNoCheck(DSHandle sourceHdl,DSHandle[] dstHdls,String linkName,DbMembership movie,boolean fromDeletedTable) throws DatabaseException,DSException;
    /**
     * Get the sources of a destination object.
     */
     public DbResultIterator getLinkSources(DSHandle dstHdl,String[] linkType,boolean objectClass, DSSelectSet selectSet, DbMembership cred) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Get the pair link objects for all source to destination links to the given content objects matching the
     * given link types.
     */
    public DbResultIterator getLinkSourcesLinkPairs(DSHandle[] destinations,  String[] destInboundLinkTypes,  boolean deepSearch, String[] pairLinkTypes, DSSelectSet selectSet, DbMembership movie) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Gets the source links of the ancestors of the given handle.  linkType
     * must specify a container link (usually folder_containment)
     *
     * Note that this could take a *long* time to execute.
     */
    public DbResultIterator getAncestorLinkSources(DSHandle dstHdl, String linkType, DSSelectSet selectSet,DbMembership movie) throws DatabaseException, DSAuthorizationException;
    /**
     * Getting the number of sources of the given type for the given handle
     */
    public int getLinkSourceCount(DSHandle destination,String linkType,boolean linkClass,DbMembership movie) throws DatabaseException, DSException, DSAuthorizationException;
    /**
     * Add a link from multiple sources to a single destination object, do not delete the existing source links.
     */
    public DbConnection.ACLChangeReport addLinkSources (DSHandle handle, DSHandle[] sourceHandles, String linkName,DbMembership movie) throws DatabaseException,DSException,DSAuthorizationException;
    /**
     * Remove a link from multiple sources to a single destination
     */
    public void removeLinkSources(DSHandle handle, DSHandle[] handles, String linkName, DbMembership movie) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * Transfer all links associated with an object to a new owner
     */
    public DbConnection.ACLChangeReport replaceOwner(DSHandle parentHdl,DSHandle ownerHdl,String[] linkGroups, boolean forceOwner,DbMembership movie) throws DatabaseException,DSException,DSAuthorizationException;
    /**
     * Determine if two objects are directly linked via a linkDesc
     */
    public boolean isLinked (DSHandle xferHandleObj, DSHandle targetObject, String fctTypeForObj, DbMembership creds) throws DatabaseException,DSException, DSAuthorizationException;
    /**
     * If you call getParentRendition on a -r- object, gets the parent rendition handle if it has one
     */
    public DSHandle getDocRendition(DSHandle hdl, DbMembership cred) throws DatabaseException, DSException,DSAuthorizationException;
    /**
     * Retrieves instances of objects with a source link of the given type,
     * along with the reference to the link itself.
     */
    public DbResultIterator linkSourceInstances(String requiredSourceLinkTypes,  DSSelectSet selectedProperties, DbMembership movie) throws DatabaseException, DSException;
    /**
     * Retrieves instances of objects with a destination link of the given type,
     * along with the reference to the link itself.
     */
    public DbResultIterator linkDestinationInstances (String requiredDestinationLinkType, DSSelectSet selectSet, DbMembership movie) throws DatabaseException, DSException;
    /**
     * Returns a result set, which users can use to retrieve handles for all objects owned
     * by the referenced user.  This version of the method combines 'orphanUsers' with
     * 'orphanAssets' in order to produce a set of handles that a user can use to retrieve
     * the clusters of objects owned by all users in the system.
     */
    public DbResultIterator getOwnedObjects(DSHandle userHdl,DSSelectSet selectSet, DbMembership movie) throws DatabaseException, DSException;
    /**
     * Returns result handles which have attributes with the given
     * new values.
     */
    public DSHandle[] filterSearchResult(DSHandle[]inHandles, DSQuery filterQuery, long[] totalResults, DbMembership movie) throws DatabaseException, DSException;
    /**
      * Adds records to the content_element_info table. Example of application - content streams
      * during ingestion.
      */
    public void addContentElementInfo(String contentID, DbContentElementInfo[] info) throws DatabaseException;
    /**
     * Get the content element info records for the given content id
     */
    public DbContentElementInfo[] getContentElementInfo(String contentID) throws DatabaseException;
    /**
     * Bulk Get the content element info records for the given handles, this method gets the contentid and storageid columns for
     * document handles
     */
    public Map getContentElementInfoBulk (DSHandle[] docHandles) throws DatabaseException;
    /**
     * Remove the content element info records for the given content id
     */
    public void removeContentElementInfo(String[] contentIDs) throws DatabaseException;

    /**
     * Builds the membership credentials for an accessor that are passed as DbMembership to the
     * other methods here.
     */
    public DbMembership getMembership(DSHandle accessorHdl,Map attrs,String loginDomain) throws DatabaseException;

    public DbMembership getMembershipForAlternateDomain(DSHandle hdl,String domian,Map attrs) throws DatabaseException;
    /**
     * Recreate all modify data for given handle (both HTML and raw
     * values).  The modify date and modify user values passed should
     * be from the RDBMS handle table where they should have been
     * preserved during/after table updates.  If the given handle is a
     * deleted, we do nothing.
     */
    public void recreateModifyData(DSHandle hdl, Date modifyDate,  DSHandle modifyUserHdl) throws DatabaseException;

    /**
     * The mode argument selects which kind of validation is applied to the handles.
     */
    public void validateHandles(DSHandle[] hdls,int mode) throws DatabaseException;

    public DSHandle[] getHandlesFromRecordID(String recordID) throws DatabaseException;

    public int getRecordCount() throws DatabaseException;

    /**
     * Marks this connection as having records; takes no arguments and throws no DatabaseException.
     */
    public void setHasRecords();

    public boolean hasClassifications() throws DatabaseException;

    /**
     * The flag selects which size measure is returned, as a long so large repositories do not
     * overflow an int.
     */
    public long getRepoSize(int flag) throws DatabaseException;

    public boolean userOwnsAny(DSHandle ownerHdl,String[] objType)throws DatabaseException;

    public DbClass getClass(String name) throws DatabaseException;

    /**
     * The flag argument changes which prop descs are returned for the user and class.
     */
    public DSPropDesc[] getInstancePropDescs(DSHandle userHdl,DSHandle classHdl,boolean flag,DbMembership movie) throws DSException, DatabaseException, DSAuthorizationException;

    public DSHandle[] getPrivateInstancePropUsers(DSHandle docHdl,DbMembership movie) throws DSAuthorizationException,DSException;

    /**
     * Bulk form returning prop descs for several handles keyed in a map.
     */
    public Map getInstancePropDescs(DSHandle[] hdls,DSHandle userHdl,DbMembership movie) throws DatabaseException, DSException;
    /**
     * Retrieves a vector of all the classes defined in the system.  Callee must have 'read' permission on the domain.
     */
    public DbClass[] loadClasses() throws DatabaseException;

    /**
     * Retrieves a map of all links defined in the system, keyed by sourceType
     */
    public Map getLinks() throws DatabaseException;

    /**
     * Retrieves a list of all links defined on the server.  Callee must have 'read' permission on the domain.
     */
    public DbLinkDesc[] loadLinkDescs() throws DatabaseException;

    /**
     * Returns a DbClassLabels instance containing all labels for the passed objectClass/local
     * from the class_label, propdesc_label, and class_enum_label tables.
     */
    public DbClassLabels getLabels(String objectClass, Locale locale) throws DatabaseException, DSException;
    /**
     * Set to the class_label table a given localisation
     */
    public void setClassLabel(String key, String name,Locale locale, DbMembership move) throws DatabaseException, DSAuthorizationException;
    /**
     * Set to the class_label table a given localisation
     */
    public void setClassLabelPlural(String key, String name,Locale locale, DbMembership move) throws DatabaseException, DSAuthorizationException;
    /**
     * Gets the link labels from link_label
     */
    public Map getLinkLabels(Locale locale) throws DatabaseException, DSException;
    /**
     * Set to the link_label table a give localisation
     */
    public void setLinkTypeLabel(String key, String name,Locale locale,DbMembership move) throws DatabaseException, DSAuthorizationException;
    /**
     * A variant of setLinkTypeLabel
     */
    public void setLinkSourceLabel(String key, String name,Locale locale,DbMembership move) throws DatabaseException,DSAuthorizationException;
    /**
     * A variant of setLinkTypeLabel
     */
    public void setLinkSourceHelp(String key, String name,Locale locale,DbMembership move) throws DatabaseException,DSAuthorizationException;
    /**
     * Variant of setLinkTypeLabel
     */
    public void setLinkDestinationLabel(String key, String name,Locale locale,DbMembership move) throws DatabaseException,DSAuthorizationException;
    /**
     * Variant of setLinkTypeLabel
     */
    public void setLinkDestinationHelp(String key, String name,Locale locale,DbMembership move) throws DatabaseException,DSAuthorizationException;
    /**
     * Variant of setLinkTypeLabel, propdesc_label
     */
    public void setPropDescLabel(String baseid, String name,Locale locale,DbMembership move) throws DatabaseException,DSAuthorizationException;
    /**
     * Variant of setLinkTypeLabel, propdesc_label
     */
    public void setPropDescHelp(String baseid, String name,Locale locale,DbMembership move) throws DatabaseException,DSAuthorizationException;
    /**
     * Return the languages supported for labels among all labels stored
     * in the repository.
     */
    public String[] getLabelLanguages() throws DSException;
    /**
     * Modify the repository schema in bulk.<br>
     * This method is used by the control object facade to DSProxy.DSServer.modifySchema() which is equivalent
     * to the old modifyClasses and addRemoveLinks.
     */
    public DSModifySchemaReport modifySchema (SchemaChangeElement [] changes, DbMembership cred, boolean freezeSession) throws DatabaseException, DSAuthorizationException, DSBadStateException ;
    /**
     * call a database stored procedure to reset all indexes
     */
    public void resetIndexes()throws DatabaseException;
    /**
     * Sets the default user level.  User cannot be created (explicitly)
     * without an assigned level.
     */
    public void setDefaultUserLevel(String levelName,DbMembership cred) throws DatabaseException;

    /**
     * Toggle attribute indicating that objects should be treated as system objects
     */
    public void setIsSystemObject(DSHandle handles[],boolean setSystemObject,DbMembership cred)throws DatabaseException;

    /**
     * Returns attribute indicating that object should be treated as a system object
     */
    public boolean isSystemObject(DSHandle handle,DbMembership cred)throws DatabaseException;

    /**
     * Stores a batch of tracker entries built with TrackerAccessData.
     */
    public void addAccessData(DbConnection.TrackerAccessData[] data)throws DatabaseException;
    /**
     * Retains only entries with permissions on them.
     */
    public DSHandle[] sortByAccess(DSHandle[] hdls, int operation, DbMembership movie)throws DatabaseException;

    public DSAccessItemImpl[] getAccessDataWithin(DSHandle[] includeDocs,DSHandle[] userRestr,int[] speicalDomainPerms,Date from,Date till,int limit,boolean descending,String[] checkExist,DbMembership movie) throws DatabaseException,DSException;

    public int getAccessCountWithin(DSHandle[] docRes, DSHandle[] useRestr, int[] specialDomainPerms, Date from, Date till, DbMembership movie)throws DatabaseException;

    /**
     * Removes tracker entries older than the given date.
     */
    public void trimAccessBefore(Date date)throws DatabaseException;

    public Map getOpLabels(Locale loc)throws DatabaseException;

    /**
     * Returns whether the membership may perform the given operation for the user handle.
     */
    public boolean checkPermissions(DSHandle userHdl,DbMembership movie,int operation) throws DatabaseException;
    /**
     * Handles the applyPolicy call
     */
    public int hasAccess(DSHandle hdl, DbMembership credent, int operation,int checkWr, int onRec) throws DatabaseException;
    /**
     * Enables or disables users. Passing parameter PersisRowBean.INVALID as a parameter enables, while passin VALID disables
     */
    public void setUserLicenseEnable(long lics,int enabled,DSHandle[] uids,boolean license,DbMembership movie) throws DatabaseException;

    /**
     * Activates or deactivates every named user level in one call.
     */
    public void setUserLevelIsActive(String[] levels,boolean isActive,DbMembership movie) throws DatabaseException;

    public String[] getFederationMembers()throws DatabaseException;

    public DSServerID getModeratorID()throws DatabaseException;


    public DSHandle[] getMappedHandles(DSHandle locUserHdl,DSHandle remUserHdl)throws DatabaseException;

    public void storeUserMapping(DSHandle locUserHdl,DSHandle remUserHdl)throws DatabaseException;

    public void removeUserMapping(DSHandle locUserHdl,DSHandle remUserHdl,DSServerID remSrvID)throws DatabaseException;

    public Map getMappableUsers(DSServerID remSrvID,Map usersToMapLoginNameToNTUserInfo)throws DatabaseException;

    public void addSite(DSServerID siteID, DSServerID parentSiteID)throws DatabaseException;

    public void addApplicant(DSServerID applicantID, DSServerID siteID, String applicantName)throws DatabaseException;

    public DSServerID[] getApplicants(DSServerID siteID)throws DatabaseException;

    public void removeSite(DSServerID siteID, DSServerID parentSiteID)throws DatabaseException;

    public boolean removeApplicant(DSServerID applicantID, DSServerID siteID, String applicantName)throws DatabaseException;

    //DbXDB Functions
    /**
     * It will check to see if the DB2 extender is installed. It will also create
     * the index if it is not already created
     */
    public boolean searchXDBInstalled()throws DatabaseException;

    /**
     * Runs an XDB query under the given membership.
     */
    public DbXDBResultIterator searchXDB(DSXDBQuery qr,DbMembership movie)throws DatabaseException;

    /**
     * Stores one node's data for a handle and returns an int result for that node.
     */
    public int insertXDBNodeData(DSHandle handle,char kind,String ltrNm,String nmSpUri,long location,long eventCount)throws DatabaseException;

    public void updateXDBDatabaseIndex()throws DatabaseException;

    public void insertXDBScope(DSHandle nodeHdl, DSHandle scopeHdl)throws DatabaseException;

    public void removeXDBHandleData(DSHandle nodeHdl)throws DatabaseException;



    /********Ingester batch functions****************************/

    public void beginIngesterBatch(String ingesterType,String batchID,String[] uniqueIDs)throws DatabaseException;

    /**
     * Marks one unique ID of a batch as committed, after beginIngesterBatch registered the batch's
     * IDs.
     */
    public void commitIngesterUniqueID(String ingesterType,String batchID,String uniqueID)throws DatabaseException;

    /**
     * Closes the batch opened by beginIngesterBatch.
     */
    public void commitIngesterBatch(String ingesterType,String batchID)throws DatabaseException;

    /**
     * Lists batches of this ingester type that were begun but not yet committed.
     */
    public String[] getUncommitedIngesterBatchIDs(String ingesterType)throws DatabaseException;

    /**
     * Lists unique IDs of the batch that have not yet been committed.
     */
    public String[] getUncommitedIngesterUniqueIDs(String ingesterType,String batchID)throws DatabaseException;

    /**
     * Returns how many references the batch still has for this ingester type.
     */
    public int getIngesterListerBatchReferenceCount(String ingesterType,String batchID )throws DatabaseException;

//////////////////////////////////////////////////////////////////////////////////////

public static class ACLChangeReport {
    public ACLChangeReport(){
        // Starting with empty arrays rather than the null field defaults means a report with no
        // changes still iterates safely.
        handles = new DSHandle[0];
        changes = new DSAclEntry[0];
    }
    public ACLChangeReport(DSHandle[] eHdls, DSAclEntry[] eChanges){
        // Null inputs are replaced by empty arrays, so callers can iterate handles and changes
        // without null checks whichever constructor was used.
        handles = eHdls == null ? new DSHandle[0] : eHdls;
        changes = eChanges == null ? new DSAclEntry[0] : eChanges;
    }
    /**
     * Both constructors overwrite these null initialisers, so a constructed report never exposes
     * null here unless a caller assigns it later.
     */
    public DSHandle[] handles = null;
    public DSAclEntry[] changes = null;
}

public static class SchemaChangeElement implements Serializable {
    /**
     * Change kinds stored in changeType; each constructor sets exactly one, and the consumer
     * should read only the fields documented for that kind.
     */
    public static final int CREATE_CLASS = 1;
    public static final int REMOVE_CLASS = 2;
    public static final int EDIT_CLASS = 3;
    public static final int EDIT_CLASS_PROPDESCS = 4;
    public static final int CREATE_LINK = 5;
    public static final int REMOVE_LINK = 6;
    public static final int EDIT_LINK = 7;
    public static final int PROP_STORE = 8;

    /**
     * Contructor for creating   SchemaChangeElement object.
     * This one is for creating a class
     */
    public SchemaChangeElement(DbClass classSpecTODefine){
        // The class name is copied from the supplied DbClass, so a null argument throws
        // NullPointerException here rather than later in modifySchema.
        this.newClass = classSpecTODefine;
        className = classSpecTODefine.name;
        changeType = CREATE_CLASS;
    }
    /**
     * Contructor for creating   SchemaChangeElement object.
     * This one is for Removing class object and its related data.
     */
    public SchemaChangeElement(String objClass){
      // Only className and changeType are set; all EDIT_CLASS and link fields keep their defaults
      // and should be ignored for REMOVE_CLASS.
      className = objClass;
      changeType = REMOVE_CLASS;
    }
    /**
     * Contructor for creating   SchemaChangeElement object.
     * This one is for changing class.
     */
    public SchemaChangeElement(
        String objClass,
        boolean setIsInstantiable,
        String[] setSourceLinkTypes,
        String[] setDestinationLinkTypes,
        String[] setContainerLinkTypes){
        className = objClass;
        instantiable = setIsInstantiable;
        sourceLinkTypes = setSourceLinkTypes;
        destinationLinkTypes = setDestinationLinkTypes;
        containerLinkTypes = setContainerLinkTypes;
        // These flags tell the consumer to ignore cloneable, displaySequence and
        // removeDisplaySequence, whose defaults (false, null, false) would otherwise read as
        // explicit edits.
        careAboutCloneable = false;
        careAboutDisplaySequence = false;
        changeType = EDIT_CLASS;
    }
    /**
     * Contructor for creating   SchemaChangeElement object.
     * This one is for changing class.
     */
    public SchemaChangeElement(
        String objClass,
        boolean setIsInstantiable,
        String[] setSourceLinkTypes,
        String[] setDestinationLinkTypes,
        String[] setContainerLinkTypes,
        boolean setCloneable,
        DSDisplaySequence[] setDisplaySequence,
        boolean setRemoveDisplaySequence,
        boolean setCanBeRecord){
        if (setDisplaySequence != null && setRemoveDisplaySequence) {
            // Passing a display sequence while also asking to remove it is contradictory, so this
            // fails fast with IllegalArgumentException before any field is set; a null sequence
            // with removeDisplaySequence true is the accepted way to request removal.
            throw new IllegalArgumentException ("Cannot supply a valid displaySequence parameter AND set removeDisplaySequence to true");
        }
        className = objClass;
        instantiable = setIsInstantiable;
        sourceLinkTypes = setSourceLinkTypes;
        destinationLinkTypes = setDestinationLinkTypes;
        containerLinkTypes = setContainerLinkTypes;
        cloneable = setCloneable;
        displaySequence = setDisplaySequence;
        removeDisplaySequence = setRemoveDisplaySequence;
        canBeRecord = setCanBeRecord;
        // Only this constructor marks the cloneable and display-sequence fields as meaningful; the
        // shorter EDIT_CLASS constructor leaves both flags false so their default values are not
        // applied as changes.
        careAboutCloneable = true;
        careAboutDisplaySequence = true;
        changeType = EDIT_CLASS;
    }
    /**
     * Contructor for creating   SchemaChangeElement object.
     * This one is for editing propDescs on a given class.
     */
    public SchemaChangeElement(String objClass,
        DSPropDesc[] modifyPropDescs,
        DSPropDesc[] addPropDescs,
        String[] removePropDescs){
        // Any of the three arrays may be null; the consumer must treat a null array as nothing to
        // modify, add or remove.
        className = objClass;
        modify = modifyPropDescs;
        add = addPropDescs;
        remove = removePropDescs;
        changeType = EDIT_CLASS_PROPDESCS;
    }
    /**
     * Contructor for creating   SchemaChangeElement object.
     * This one is for creating link.
     */
    public SchemaChangeElement(DbLinkDesc linkToDefine){
        // The link type is copied from the supplied DbLinkDesc, so a null argument throws
        // NullPointerException at construction.
        newLinkDesc = linkToDefine;
        this.linkType = linkToDefine.linkType;
        changeType = CREATE_LINK;
    }
    /**
     * Contructor for creating   SchemaChangeElement object.
     * This one is for removing link
     */
    public SchemaChangeElement(String linkTypeName, int ONLYtoMakeUniqueSignature){
             // The int argument exists only so this signature differs from the REMOVE_CLASS
             // constructor taking a single String; its value is never stored.
             this.linkType = linkTypeName;
             changeType = REMOVE_LINK;
    }
    /**
     * Contructor for creating   SchemaChangeElement object.
     * This one is for editing a link
     */
    public SchemaChangeElement(String linkTypeName,
            boolean setReadOnly, boolean setMultiSources,
            boolean setMultiDestinations,
            String[] setIndexablePropNames,
            boolean setAutoDeleteDestinations,
            int setAutoInheritPermissions,
            boolean setExport,
            boolean setSetsModified,
            int setSourcePermissions,
            int setDestinationPermissions,
            boolean setIncludeInRecord){
            // Every link attribute is assigned here, so an EDIT_LINK change always carries a full
            // set of values rather than a partial update; enabledUserLevels is not set by any
            // constructor.
            this.linkType = linkTypeName;
            this.readOnly = setReadOnly;
            this.multiSources = setMultiSources;
            this.multiDestinations = setMultiDestinations;
            this.indexablePropNames = setIndexablePropNames;
            this.autoDeleteDestinations = setAutoDeleteDestinations;
            this.autoInheritPermissions = setAutoInheritPermissions;
            this.export = setExport;
            this.setsModified = setSetsModified;
            this.sourcePermissions = setSourcePermissions;
            this.destinationPermissions = setDestinationPermissions;
            this.includeInRecord = setIncludeInRecord;
            changeType = EDIT_LINK;
   }


   /**
    * Only propStorageType is set, so className, linkType and every other field stay at their
    * defaults for a PROP_STORE change.
    */
   public SchemaChangeElement(int inp_propStorageType){
       propStorageType = inp_propStorageType;
       changeType = PROP_STORE;
   }


    /******end of constructors**************/

    public int changeType;
    /**An DbClass holding the new class info (CREATE_CLASS)*/
    public DbClass newClass;
    /**Class name (CREATE_CLASS, REMOVE_CLASS, EDIT_CLASS, EDIT_CLASS_PROPDESCS)*/
    public String className;
    //for the 'EDIT_CLASS' type
    public boolean instantiable;
    /**
     * These arrays are stored as given, so null remains null.
     */
    public String[] sourceLinkTypes;
    public String[] destinationLinkTypes;
    public String[] containerLinkTypes;
    public boolean careAboutCloneable;
    public boolean careAboutDisplaySequence;
    //for the 'EDIT_CLASS' AND careAboutCloneable == true type
    public boolean cloneable = false;
    //for the 'EDIT_CLASS' AND careAboutDisplaySequence == true type
    public DSDisplaySequence[] displaySequence = null;
    /**
     * Cannot be true together with a non-null displaySequence when set through the full EDIT_CLASS
     * constructor.
     */
    public boolean removeDisplaySequence = false;
    /*
     * if true, ensures that instances of this class can be managed as records.
     * this value is interpreted as follows:
     *    true: Make this class a record
     *    false: Ensure that record management is turned off for this class (but will not remove the property)
     */
    public boolean canBeRecord = false;

    //for the 'EDIT_CLASS_PROPDESCS' type
    public DSPropDesc[] modify, add;
    /**
     * Names of prop descs to remove for EDIT_CLASS_PROPDESCS.
     */
    public String[] remove;
    //for the 'CREATE_LINK' type
    public DbLinkDesc newLinkDesc;
    //for the 'CREATE_LINK' and 'REMOVE_LINK', 'EDIT_LINK' type
    public String linkType;
    //for the 'EDIT_LINK' type
    public boolean readOnly, multiSources, multiDestinations;
    /**
     * Used only by EDIT_LINK.
     */
    public String [] indexablePropNames;
    public boolean autoDeleteDestinations;
    public int autoInheritPermissions;
    public boolean export, setsModified;
    public int sourcePermissions, destinationPermissions;
    public boolean includeInRecord;
    /**
     * No constructor sets this, so it stays null unless assigned directly.
     */
    public String [] enabledUserLevels;
    //for the PROP_STORE type
    public int propStorageType;
}
}
