/*
 * Extends DSAsynchronousTask with one setter that takes an object handle and four getters that
 * return configuration as strings, each of which may throw DSException.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public interface DSAutoCreateFoldersTask extends DSAsynchronousTask {

    /**
     * These key strings differ from the constant names in spelling and case, so look them up
     * through the constants rather than retyping the text.
     */
    public static final String DSOBJECT_HANDLE = "docHandle";
    public static final String DESTINATION_COLL_HANDLE = "DestinationCollectionHandle";
    public static final String HIERARCHY_OF_COLLECTIONS = "HierarchyOfCollections";
    public static final String COLLECTION_CLASS = "collectionClassToCreateToMoveTheObjectsTo";
    public static final String OWNER_OF_ALL_COLLS = "ownerOfAllCollections";

    public void setDSObjectHandle(String pDSObject) throws DSException;

    public String getDSDestinationCollectionHandle() throws DSException;

    public String getHierarchyOfCollections() throws DSException;

    public String getDSCollectionClass() throws DSException;

    public String getOwnerOfAllCollections() throws DSException;

}
