package com.cymelia.docushare.db;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
* An interface which declares methods supporting
* database operations.
*/
public interface DbConnection
{
// Some constants used as parameters or return value
// from methods in this interface

    public static final int BRAND_NEW = 0;
    /**
     * These three values are the allowed values of the recreate argument of createObject.
     */
    public static final int RECREATE = 1;
    public static final int RECREATE_DELETED = 2;
// Delete state values.
    public static final int DELETED = 1;
    /**
     * DELETED, NOT_DELETED and ANY_DELETE_STATE select by delete state, with -1 meaning either
     * state.
     */
    public static final int NOT_DELETED = 0;
    public static final int ANY_DELETE_STATE = -1;
// System object values.
    public static final int SYSTEM_OBJ = 1;
    /**
     * SYSTEM_OBJ, NOT_SYSTEM_OBJ and ANY_OBJ are filters in the same style, with -1 matching both
     * kinds.
     */
    public static final int NOT_SYSTEM_OBJ = 0;
    public static final int ANY_OBJ = -1;
// Validate handle state values.
    public static final int BAD_HANDLE = -1;
    /**
     * Result codes for handle validation; only OK (1) means success, and BAD_HANDLE (-1) and
     * ACCESS_DENIED (0) sort below it.
     */
    public static final int ACCESS_DENIED = 0;
    public static final int OK = 1;
    public static final int WRONG_DELETE_STATE = 2;
    public static final int ILLEGAL_ON_SYSTEM_OBJ = 3;
    public static final int IS_RECORD = 4;
    // result returned if some objects in the list are deleted and some are not
    public static final int MIXED_DELETE_STATES = 5;
    // result returned if a list of objects violates more than one rule
    public static final int MULTIPLE_STATE_ERRORS = 6;

// Transaction control methods.

    void beginTransaction() throws DatabaseException;

    /**
     * commit and rollback end the transaction opened by beginTransaction.
     */
    void commit() throws DatabaseException;

    void rollback() throws DatabaseException;

    /**
     * Checks whether any database limits have been exceeded.
     */
    boolean databaseLimitExceeded() throws DatabaseException;

    /**
     * setThreshold takes an int threshold.
     */
    void setThreshold(int nthreshold);

// Object creation and destruction

// Theory of operation:  GC removal tends to be a two step process, first marking
// objects as deleted and then actually deleting them when not referenced more. 
// The first phase is accomplished using the 'deleteObjects' method while the
// latter is accomplished using the 'expungeObjects' method.  When objects
// are marked for deletion, their rules still apply.  When they are expunged,
// the system acls are overridden but permissions are still checked on objects
// related to the deleted objects (e.g permission to remove links).
// We also have the 'restoreObjects' method which will allow an object
// to be changed from deleted to non-deleted status.
// Creates a new object in the store, using the supplied diamond of
// inheritance, permissions, property bundle, and also metadata in
// the form of an ACL and superclass object diamond.
// Throws an exception if the object creation was not successful, though
// it is undetermined what state the store is left in at that point.
// Additionally, the user may not have permission to create such an
// object, or to set such permissions.  Both of these will result in
// a DSAuthorizationException.
    // This object will not be a system object.
    void createObject( DSHandle userHandle, DbProperties inheritance,
		DSHandle instanceHandle, DSAclEntry[] acl,
		DSHandle containerHandle,
		String name, int recreate, DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

    // This object will not be a system object.
    void changeObjectClass( DSHandle userHandle,
		DSHandle instanceHandle,
		DbProperties inheritance,
		DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException; 

    // Get a new handle for an object.
    // This new handle is assigned, but the object is not created.
    DSHandle allocateHandle( String objectClass )
		throws DatabaseException;

    /**
     * Reserve handle. This will throw DBException (handle exists) if we hit a
     * conflict.
     **/
    void reserveHandle( DSHandle handle )
	throws DatabaseException;

    // Throws an exception if any of the objects do not exist, though in this
    // circumstance, it is undetermined what state the store is left in
    // because we determine the full set of objects while physically modifying the
    // objects.
    // Additionally, the user may not have permission to delete such an
    // object, which will result in a DSAuthorizationException.
    
    /**
     * Deletes a set of objects.
     *
     * Returns an array of iterators.
     */
    DbResultIterator[] deleteObjects( DSHandle[] objects,
                            DbSelectSetFH exclude,
                            DSSelectSet selectProps,
                            boolean getDeleted,
                            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

    /**
     * expungeObjects has the same arguments as deleteObjects; it is the second phase that removes
     * objects already marked deleted.
     */
    DbResultIterator[] expungeObjects( DSHandle[] objects,
                            DbSelectSetFH exclude,
                            DSSelectSet selectProps,
                            boolean getDeleted,
                            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;


    /**
     * Get a list of containees to delete.
     **/
    DbResultIterator getDeleteContainees( DSHandle handle, 
                            DSSelectSet props,
                            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

    /**
     * Count containees to delete.
     **/
    int[] deleteContaineesCount( DSHandle fromdoc, DbMembership membership )
		throws DatabaseException, DSException,
		DSAuthorizationException;

    /**
     * Returns a list of objects that have been "deleted" subject to membership
     * by the current user.  ie. those objects that would be purged by a later call
     * to expunge, subject to normal ACL authorizations.
     */
    DbResultIterator deletedObjects( DSSelectSet selectProps,
                            DbMembership membership )
	throws DatabaseException;

    DbResultIterator getLinkDestinationsDeleted( DSHandle handle,
                            String[] linkTypes,
                            DSSelectSet selectProps,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException,
		DSException;

    Map getDestinationCountsDeleted( DSHandle[] handles, String[] linkTypes )
		throws DatabaseException, DSException;

    DbResultIterator getLinkSourcesDeleted( DSHandle handle,
                            String[] linkTypes,
                            DSSelectSet selectProps,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    DbResultIterator getLinkDestinationsLinkPairsDeleted( DSHandle[] sourceHandles,
						String[] linkTypes,
						int deleteSetting,
						int maxRows,
						String[] linkPropNames,
						DSSelectSet destObjectProps,
                        DbMembership membership )
	throws DatabaseException, DSException, DSAuthorizationException;

    DbResultIterator getLinkSourcesLinkPairsDeleted( DSHandle[] destinationHandles,
						String[] linkTypes,
						boolean recursive,
						int maxRows,
						String[] linkPropNames,
						DSSelectSet sourceObjectProps,
                        DbMembership membership )
	throws DatabaseException, DSException, DSAuthorizationException;

    int getDeletedObjectCount()
		throws DatabaseException;

    boolean isDeleted( DSHandle objectHandle,
                        DbMembership membership)
        throws DatabaseException, DSException,
        DSAuthorizationException;


    // Throws an exception if any of the objects do not exist, though in this
    // circumstance, it is undetermined what state the store is left in
    // because we determine the full set of objects while physically modifying the
    // objects.
    // Additionally, the user may not have permission to restore such an
    // object, which will result in a DSAuthorizationException.
    DSHandle[] restoreObjects( DSHandle[] objects,
                            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

    /**
     * When onlyDeleted is true, only instances marked deleted are counted.
     */
    int getInstanceCount( String className,
                            boolean includeSubclasses,
                            boolean onlyDeleted,
                            DbMembership membership )
	throws DatabaseException;

    // Method to make the object manager behave as a quack-style iterator across
    // all instances of a type.  Be sure to close this one when done...
    DbInstancesIterator instances( String typeName,
                            DSSelectSet selectProps,
                            int getDeleted,
                            int maxResultCount,
                            long resultStamp,
                            DbMembership membership )
	throws DatabaseException;

    // Method to make the object manager behave as a quack-style iterator across
    // some instances of a type, with a range query against a particular string property.
    // Be sure to close this one when done...
    DbInstancesIterator instances( String typeName,
                            DSSelectSet selectProps,
                            int getDeleted,
                            String propertyName,
                            Object propertyRangeStartValue,
                            int maxResultCount,
                            long resultStamp,
                            DbMembership membership )
	throws DatabaseException;

    // Method to make the object manager behave as a quack-style iterator across
    // some instances of a type, with a range query against a particular string property.
    // Be sure to close this one when done...
    DbInstancesIterator instancesALL( String typeName,
                            DSSelectSet selectSet,
                            int getDeleted,
                            String propertyName,
                            Object propertyRangeStartValue,
                            DbMembership membership )
	throws DatabaseException;

    // Method to make the object manager behave as a quack-style iterator across
    // orphan objects.  Be sure to close this one when done...
    DbResultIterator orphanObjects( DSSelectSet selectProps,
                            DbMembership membership )
	throws DatabaseException, DSException;

    DbResultIterator orphanObjects( String typeName,
                            String[] linkTypes,
                            DSSelectSet selectProps,
                            DbMembership membership )
	throws DatabaseException;

    int getOrphanObjectCount( DbMembership membership )
		throws DatabaseException, DSException;

    int getOrphanObjectCount( String typeName,
                            String[] linkTypes,
                            DbMembership membership )
		throws DatabaseException;

    // Method to make the object manager behave as a quack-style iterator across
    // all root objects.  Be sure to close this one when done...
    DbResultIterator rootObjects( DSSelectSet selectProps,
                            DbMembership membership )
	throws DatabaseException;

    int getRootObjectCount( DbMembership membership )
		throws DatabaseException;

    boolean isRootObject( DSHandle objectHandle,
                        DbMembership membership)
	throws DatabaseException, DSException,
		DSAuthorizationException;

    void addRootObject( DSHandle rootHandle, DbMembership membership )
		throws DatabaseException, DSException;

    void removeRootObject( DSHandle rootHandle, DbMembership membership )
		throws DatabaseException, DSException;

// Property operations - all sets and gets require permission to perform the operation

    Map getBulkAclEntries( DSHandle[] handles, DbMembership membership )
		throws DatabaseException, DSException;

    DbResultItem loadProperties( DSHandle objectHandle,
                            DSSelectSet getset,
                            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

    // may throw DSAuthorization for the first non-readable object
    DbResultIterator loadProperties( 
				            DSHandle[] objectHandles,
                            DSSelectSet getset,
                            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

    // does not throw Authorization for non-readable objects
    DbResultIterator loadPropertiesReadableObjects( 
				            DSHandle[] objectHandles,
                            DSSelectSet getset,
                            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

    /**
     * This takes a raw ArrayList of handles and returns an ordered iterator, unlike the
     * array-based loadProperties forms.
     */
    DbOrderedResultIterator loadPropertiesFiltered( ArrayList objectHandles,
                            DSSelectSet getset,
                            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

    /**
     * Unlike loadProperties, this reads an object that is marked deleted.
     */
    DbResultItem loadPropertiesDeleted( DSHandle objectHandle,
                            DSSelectSet getset,
                            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

    /**
     * Presumably, removedPropNames removes private properties for
     * all users on that object.
     **/
    void saveProperties( DSHandle objectHandle,
                            Map propertyBundle,
                            DbInstancePropertyInfo[] allPropInfo,
                            String[] removedPropNames,
                            DbMembership membership,
                            boolean isName )
	throws DSException, DatabaseException, DSAuthorizationException;

    /**
     * A shorter form of saveProperties that takes no private property info and no removal list.
     */
    void saveProperties( DSHandle objectHandle,
                            Map propertyBundle,
                            DbMembership membership,
                            boolean isName )
	throws DSException, DatabaseException, DSAuthorizationException;

// User lookup and change.

    DSHandle lookupUser( String userName, String userDomain )
	throws DatabaseException;

    DbOwnedContentItem ownedContent( DSHandle userHandle)
	throws DatabaseException;

    DbResultIterator ownedContent( String ownedObjectType,
                            DSSelectSet getset,
                            DbMembership membership )
	throws DatabaseException;

    /**
     * Changes user handle for a user (or theoretically, any
     * handle).
     **/
    ChangeUserEventInfo changeUser( DSHandle userHandle, DSHandle toUserHandle,
				            DbMembership membership )
	throws DatabaseException, DSException,
	DSAuthorizationException;

// Iterators

    DbResultIterator resolvedObjects( String className,
                            String[] linkTypes,
                            DSSelectSet props,
                            DbMembership membership )
	throws DatabaseException;

// Handle/version number maintenance methods.
// Next version number calculation and data persistence in transactional.
// If a transaction is aborted, numbers may be wasted (which is acceptable
// behavior - I don't think that recycling of large numbers is important).

    int allocateNextVersionNumbers( DSHandle objectHandle,
							                        int scheme,
							                        DbMembership membership )
		throws DatabaseException, DSAuthorizationException;

    // I don't think that we will use this method, but there could be
    // scenarios under which it is useful and it is simple to implement
    // it here.
    boolean reserveVersionNumber( DSHandle objectHandle,
							            int versionNumber,
							            DbMembership membership )
		throws DatabaseException, DSAuthorizationException;

    // To save memory and avoid copying, it might be better to use
    // a Iterator here.  It is also an easy extension for applications
    // to implement for themselves if they want.
    DSAclEntry[] getAclEntries( DSHandle objectHandle,
						            DbMembership membership )
		throws DatabaseException, DSException,
		DSAuthorizationException;

    /**
     * replaceAclEntries replaces the whole ACL, modifyAclEntries sets and deletes given entries,
     * and removeAclEntries drops entries by user handle; each returns a DSHandle array.
     */
    DSHandle[] replaceAclEntries( DSHandle objectHandle,
							                          DSAclEntry[] entries,
							                          boolean notName,
							                          boolean useEntities,
							                          DbMembership membership )
		throws DatabaseException, DSException,
		DSAuthorizationException;

    DSHandle[] modifyAclEntries( DSHandle objectHandle,
							                         DSAclEntry[] setEntries,
							                         DSAclEntry[] delEntries,
							                         boolean notName,
							                         boolean useEntities,
							                         DbMembership membership )
		throws DatabaseException, DSException,
		DSAuthorizationException;

    DSHandle[] removeAclEntries( DSHandle objectHandle,
							                         DSHandle[] userHandles,
							                         boolean notName,
							                         boolean useEntities,
							                         DbMembership membership )
		throws DatabaseException, DSException,
		DSAuthorizationException;

// Link-management methods.

// Gets a list of objects linked FROM this object.
    DbResultIterator getLinkDestinations( DSHandle sourceHandle,
						            String[] linkTypes,
						            int maxResultCnt,
						            DSSelectSet props,
						            DbMembership membership )
		throws DatabaseException, DSException,
		       DSAuthorizationException;

    DbResultIterator getLinkDestinationsLinkPairs( DSHandle[] sourceHandles,
						            String[] linkTypes,
						            int maxResultCnt,
						            String[] linkPropNames,
						            DSSelectSet props,
						            DbMembership membership )
		throws DatabaseException, DSException,
		       DSAuthorizationException;

    int getLinkDestinationCount( DSHandle objectHandle,
				            String linkType,
				            int deleteSetting,
				            DbMembership membership )
		throws DatabaseException, DSException,
		       DSAuthorizationException;

    Map getDestinationCounts( DSHandle[] objectHandle,
				String[] linkType )
		throws DatabaseException, DSException;

    DbResultIterator getLinkDestinationsLinkedOutsideTree( DSHandle objectHandle,
						            String relationshipType,
						            int maxResultCount,
						            DSSelectSet props,
						            DbMembership membership )
		throws DatabaseException, DSException,
		       DSAuthorizationException;

    DSHandle[] addLinkDestinations( DSHandle sourceHandle,
						            DSHandle[] destinationHandles,
						            String relationshipType,
						            DbMembership membership )
		throws DatabaseException, DSException, DSAuthorizationException;

    /**
     * The NoCheck link variants take no membership or no authorization failure and so skip
     * permission checks; use them only where access was checked already.
     */
    void addLinkDestinationsNoCheck( DSHandle sourceHandle,
						            DSHandle[] destinationHandles,
						            String relationshipType )
		throws DatabaseException;

    void removeLinkDestinations( DSHandle sourceHandle,
						        DSHandle[] destinationHandles,
						        String relationshipType,
                                DbMembership membership )
		throws DatabaseException, DSException, DSAuthorizationException;

    void removeLinkDestinationsNoCheck( DSHandle sourceHandle,
						        DSHandle[] destinationHandles,
						        String relationshipType,
                                DbMembership membership )
		throws DatabaseException, DSException;

    DSHandle[] replaceLinkDestinations( DSHandle sourceHandle,
							            DSHandle[] destinationHandles,
							            String relationshipType,
							            DbMembership membership )
		throws DatabaseException, DSException, DSAuthorizationException;

    void replaceLinkDestinationsNoCheck( DSHandle sourceHandle,
							            DSHandle[] destinationHandles,
							            String relationshipType,
							            DbMembership membership )
		throws DatabaseException, DSException;

// Returns a list that contains the sources of linkType to this object.
// The list is a list of DSHandles or DSResultItems depending on
// getset.
    DbResultIterator getLinkSources( DSHandle destinationHandle,
				    String[] linkTypes,
				    boolean includeTypes,
						            DSSelectSet getset,
						            DbMembership membership )
		throws DatabaseException, DSException,
		       DSAuthorizationException;

    DbResultIterator getLinkSourcesLinkPairs( DSHandle[] destHandles,
						            String[] linkTypes,
						            boolean includeDescendants,
						            String[] linkPropNames,
						            DSSelectSet srcSelectSet,
						            DbMembership membership )
		throws DatabaseException, DSException,
		       DSAuthorizationException;

    DbResultIterator getAncestorLinkSources( DSHandle destinationHandle,
				    String linkType,
						            DSSelectSet getset,
						            DbMembership membership )
		throws DatabaseException, DSAuthorizationException;

    int getLinkSourceCount( DSHandle objectHandle,
                            String linkType,
                            boolean includeDeleted,
                            DbMembership membership )
        throws DatabaseException, DSException,
               DSAuthorizationException;

    // Returns the handles that were added successfully.
    DSHandle[] addLinkSources( DSHandle destinationHandle,
				    DSHandle[] sourceHandles,
				    String linkType,
				    DbMembership membership )
        throws DatabaseException, DSException,
               DSAuthorizationException;

    void removeLinkSources( DSHandle destinationHandle,
				    DSHandle[] sourceHandles,
				    String linkType,
				    DbMembership membership )
        throws DatabaseException, DSException,
               DSAuthorizationException;

    DSHandle[] replaceOwner( DSHandle newOwnerHandle, DSHandle ownerHandle,
                             String[] contentType, boolean removePermissions,
                             DbMembership membership )
        throws DatabaseException, DSException,
               DSAuthorizationException;

    boolean isLinked( DSHandle srcHandle, DSHandle destHandle,
                      String linkType, DbMembership membership )
        throws DatabaseException, DSException,
               DSAuthorizationException;


    /**
     * Returns the rendition document for a contained object.
     */
    DSHandle getDocRendition( DSHandle containedObjectHandle, DbMembership membership )
	throws DatabaseException, DSException, DSAuthorizationException;

// Meta information methods.  These return meta information
// available for an object.

    // Used for changing links.
    DbResultIterator linkSourceInstances( String linkType,
						            DSSelectSet getset,
						            DbMembership membership)
		throws DatabaseException, DSException;

    // Used for changing links.
    DbResultIterator linkDestinationInstances( String linkType,
						            DSSelectSet getset,
						            DbMembership membership)
		throws DatabaseException, DSException;

    // Gets all of the instances owned by an individual.
    DbResultIterator getOwnedObjects(DSHandle userHandle,
						            DSSelectSet getset,
						            DbMembership membership)
		throws DatabaseException, DSException;

    // Takes the input handles and returns those that have a
    // non-negative score.
	// param scores array of scores.  Input must be as long as handles.
   DSHandle[] filterSearchResult( DSHandle[] handles, DSQuery query,
	   long[] scores, DbMembership membership )
		throws DatabaseException, DSException;

    /**
     * Adds multiple content element info objects.
     * Multiple entries are keyed on the containerHandle String.
     */
    void addContentElementInfo( String containerHandle,
						            DbContentElementInfo[] elementInfo)
		throws DatabaseException;

    /**
     * Gets multiple content element objects.
     * Multiple entries are keyed on the containerHandle String.
     */
    DbContentElementInfo[] getContentElementInfo( String containerHandle )
		throws DatabaseException;

    /**
     * Removes one or more content element objects.
     * Multiple entries are keyed on the containerHandle String.
     */
    void removeContentElementInfo( String[] containerHandles )
		throws DatabaseException;

    // Used to get user membership info.
    DbMembership getMembership( DSHandle userHandle )
		throws DatabaseException;

    // Restore create and modify data for undelete only
    void recreateModifyData( DSHandle objectHandle,
						            java.util.Date date,
						            DSHandle userHandle )
		throws DatabaseException;

    // Method used by the session factory to quickly validate a handle and 
    // the user stamped into the handle after a getObject call.
    void validateHandles( DSHandle[] objectHandles, int deleteState )
	throws DatabaseException;

// The following methods are used for schema maintenance.  These are
// made available for the modification of the default schema, and
// shouldn't be directly available to applications.

// Class methods.

    DbClass getClass( String className )
		throws DatabaseException;

    DSPropDesc[] getInstancePropDescs( DSHandle objectHandle,
						            DSHandle context,
						            boolean showPrivate,
						            DbMembership m)
		throws DSException, DatabaseException,
		DSAuthorizationException;

    // Gets the users that have private properties on this instance.
    DSHandle[] getPrivateInstancePropUsers( DSHandle objectHandle,
                                            DbMembership membership)
		throws DSAuthorizationException, DSException;

    DbClass[] loadClasses( )
		throws DatabaseException;

    Map getLinks( )
		throws DatabaseException;

    DbLinkDesc[] loadLinkDescs( )
		throws DatabaseException;

// UI methods

    DbClassLabels getLabels( String className, Locale locale )
		throws DatabaseException, DSException;

    void setClassLabel( String className,
                            String label,
                            Locale locale,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    void setClassLabelPlural( String className,
                            String pluralLabel,
                            Locale locale,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    Map getLinkLabels( Locale locale )
		throws DatabaseException, DSException;

    void setLinkTypeLabel( String linkType,
                            String label,
                            Locale locale,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    void setLinkSourceLabel( String linkType,
                            String sourceLabel,
                            Locale locale,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    void setLinkSourceHelp( String linkType,
                            String sourceHelp,
                            Locale locale,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    void setLinkDestinationLabel( String linkType,
                            String destinationLabel,
                            Locale locale,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    void setLinkDestinationHelp( String linkType,
                            String destinationHelp,
                            Locale locale,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    void setPropDescLabel( String className,
                            String label,
                            Locale locale,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    void setPropDescHelp( String className,
                            String help,
                            Locale locale,
                            DbMembership membership )
	throws DatabaseException, DSAuthorizationException;

    String[] getLabelLanguages( )
		throws DSException;

// Methods that affect large parts of the schema.

    // Throws DSAuthorizationException if not administrator.
    DSModifySchemaReport modifySchema( SchemaChangeElement[] schemaChanges,
                            DbMembership membership,
                            boolean forceIndex )
	throws DatabaseException, DSAuthorizationException,
		DSBadStateException;

    // This will remove any unrecognized indices.
    void resetIndexes( )
		throws DatabaseException;

// Methods supporting the access tracker

    void addAccessData( TrackerAccessData[] accessData )
		throws DatabaseException;

    DSHandle[] sortByAccess( DSHandle[] handles, int sortOrder, 
	DbMembership membership)
		throws DatabaseException;

    DSAccessItemImpl[] getAccessDataWithin( DSHandle[] objectHandles,
                            DSHandle[] userHandles,
                            int[] opCodes,
                            java.util.Date startDate,
                            java.util.Date stopDate,
                            int maxResultCnt,
                            DbMembership membership)
		throws DatabaseException, DSException;

    int getAccessCountWithin( DSHandle[] objectHandles,
                            DSHandle[] userHandles,
                            int[] opCodes,
                            java.util.Date start, java.util.Date stop,
                            DbMembership membership)
		throws DatabaseException;

    void trimAccessBefore( java.util.Date stop )
		throws DatabaseException;

    boolean checkPermissions( DSHandle objHandle,
				DbMembership membership, int permission )
	throws DatabaseException;

    int hasAccess( DSHandle fromobj,
                      DbMembership userMembership,
                      int flags,
                      int permission_flags,
                      int desiredPermission)
		throws DatabaseException;

    void setUserLicenseEnable( long licenseId,
                            int licenseType,
                            DSHandle[] users,
                            boolean enable,
                            DbMembership membership)
		throws DatabaseException;

//
// Helper classes and methods
//

    class ChangeUserLinkInfo implements Serializable
    {
        public DSHandle sourceHandle;
        public String linkType;

	public ChangeUserLinkInfo( DSHandle sourceHandle, String linkType )
	{
	    this.sourceHandle = sourceHandle;
	    this.linkType = linkType;
	}
    }

    class ChangeUserEventInfo implements Serializable
    {
        public ChangeUserLinkInfo[] linkInfo;
        public DSHandle[] aclChanged;

	public ChangeUserEventInfo( ChangeUserLinkInfo[] linkInfo, DSHandle[] aclChanged )
	{
	    this.linkInfo = linkInfo;
	    this.aclChanged = aclChanged;
	}
    }

    /**
     * One pending schema edit; changeType is set by the constructor used, and only the fields that
     * constructor assigns carry meaning for that kind of change.
     */
    class SchemaChangeElement implements Serializable
    {
        public static final int CREATE_CLASS = 1;
        public static final int REMOVE_CLASS = 2;
        public static final int EDIT_CLASS = 3;
        public static final int EDIT_CLASS_PROPDESCS = 4;
        public static final int CREATE_LINK = 5;
        public static final int REMOVE_LINK = 6;
        public static final int EDIT_LINK = 7;

        public int changeType;
        public DbClass newClass;
        public DbLinkDesc newLinkDesc;
        public String className;
        public String linkType;
        public boolean instantiable;
        public boolean cloneable;
        public DSDisplaySequence[] displaySequence;
        public boolean removeDisplaySequence;
        public boolean canBeRecord;
        public String[] sourceLinkTypes;
            public boolean readOnly;
            public boolean multiSources;
            public boolean multiDestinations;
            public String[] indexablePropNames;
        public String[] destinationLinkTypes;
        public String[] containerLinkTypes;
            public boolean autoDeleteDestinations;
            public int autoInheritPermissions;
            public boolean export;
            public boolean setsModified;
            public int sourcePermissions;
            public int destinationPermissions;
            public boolean includeInRecord;
        public DSPropDesc[] modify;
        public DSPropDesc[] add;
        public String[] remove;
        public boolean careAboutCloneable;
        public boolean careAboutDisplaySequence;

/**
 * The class name is read from newclass, so a null DbClass fails with a NullPointerException here.
 */
public SchemaChangeElement(DbClass newclass)
{ this.newClass = newclass; this.className = newclass.name;
  this.changeType = CREATE_CLASS; }

public SchemaChangeElement(String classname)
{ this.className = classname; this.changeType = REMOVE_CLASS; }

public SchemaChangeElement(String classname,
                            boolean instantiable,
                            String[] sourcelinktypes,
                            String[] destlinktypes,
                            String[] containerlinktypes)
{ this.className = classname; this.instantiable = instantiable;
  this.sourceLinkTypes = sourcelinktypes;
  this.destinationLinkTypes = destlinktypes;
  this.containerLinkTypes = containerlinktypes;
  // This shorter edit form leaves cloneable and displaySequence at their defaults, and the false
  // care flags mark them as not supplied so they are not to be applied.
  this.careAboutCloneable = false;
  this.careAboutDisplaySequence = false;
  this.changeType = EDIT_CLASS; }

public SchemaChangeElement(String classname,
                            boolean instantiable,
                            String[] sourcelinktypes,
                            String[] destlinktypes,
                            String[] containerlinktypes,
                            boolean cloneable,
                            DSDisplaySequence[] displaySequence,
							boolean removeDisplaySequence,
                            boolean canBeRecord)
{ 
	// Passing a display sequence together with removeDisplaySequence is contradictory, so it is
	// rejected here before any field is assigned and no half-built element can escape.
	if (displaySequence != null && removeDisplaySequence) {
		throw new IllegalArgumentException("Cannot supply a valid displaySequence parameter AND set removeDisplaySequence to true");
	}
  this.className = classname; this.instantiable = instantiable;
  this.sourceLinkTypes = sourcelinktypes;
  this.destinationLinkTypes = destlinktypes;
  this.containerLinkTypes = containerlinktypes;
  this.cloneable = cloneable;
  this.displaySequence = displaySequence;
  this.removeDisplaySequence = removeDisplaySequence;
  this.canBeRecord = canBeRecord;
  // Both care flags are set true only by this constructor, so a consumer can tell that cloneable
  // and the display sequence fields were given on purpose rather than left at their defaults.
  this.careAboutCloneable = true;
  this.careAboutDisplaySequence = true;
  this.changeType = EDIT_CLASS; }

public SchemaChangeElement(String classname,
                            DSPropDesc[] modify,
                            DSPropDesc[] add,
                            String[] remove)
{ this.className = classname; this.modify = modify;
  this.add = add; this.remove = remove;
  this.changeType = EDIT_CLASS_PROPDESCS; }

/**
 * The link type is read from newLink, so a null descriptor fails with a NullPointerException here.
 */
public SchemaChangeElement(DbLinkDesc newLink)
{ this.newLinkDesc = newLink; this.linkType = newLink.linkType;
  this.changeType = CREATE_LINK; }

/**
 * The int argument is never read; it exists only so this signature differs from the one-String
 * remove-class constructor, giving a linkType-based removal.
 */
public SchemaChangeElement(String linkType, int ONLYtoMakeUniqueSignature)
{ this.linkType = linkType;
  this.changeType = REMOVE_LINK; }

public SchemaChangeElement(String linkType,
                            boolean readonly,
                            boolean multiSources,
                            boolean multiDestinations,
                            String[] indexablePropNames,
                            boolean autoDeleteDestinations,
                            int autoInheritPermissions,
                            boolean export,
                            boolean setsModified,
                            int sourcePermissions,
                            int destinationPermissions,
                            boolean includeInRecord)
{ this.linkType = linkType;
  this.readOnly = readonly;
  this.multiSources = multiSources;
  this.multiDestinations = multiDestinations;
  this.indexablePropNames = indexablePropNames;
  this.autoDeleteDestinations = autoDeleteDestinations;
  this.autoInheritPermissions = autoInheritPermissions;
  this.export = export;
  this.setsModified = setsModified;
  this.sourcePermissions = sourcePermissions;
  this.destinationPermissions = destinationPermissions;
  this.includeInRecord = includeInRecord;
  this.changeType = EDIT_LINK; }
    }

    class TrackerAccessData
    {
        public DSHandle[] handle;
        public int operation;
        public String commentText;
        public DSHandle userHandle;
        public java.util.Date date;

	/**
	 * handle is an array, so one access record can cover several objects with the same operation,
	 * comment and user.
	 */
	public TrackerAccessData( DSHandle[] handle, int operation,
		String commentText, DSHandle userHandle )
	{
	    this.handle = handle;
	    this.operation = operation;

	    this.commentText = commentText;
	    this.userHandle = userHandle;
	    // The date is taken when this record is built, not when it is later stored through
	    // addAccessData.
	    date = new java.util.Date();
	}
    }

}
