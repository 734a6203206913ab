package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * The permission workflow callback task is a synchronous task that sets the
 * security of a target collection or document to that of the parent
 * collection.
 * 
 */
public interface DSInheritPermissionsTask extends DSSynchronousTask
{
    /**
     * Do not set this attribute directly using the setAttribute() call. Use
     * the setDSObjectHandle() interface instead.
     */
    public static final String DSOBJECT_HANDLE = "DSObjectHandle";
    /**
     * Do not set this attribute directly using the setAttribute() call. Use
     * the setCollectionHandle() interface instead.
     */
    public static final String COLLECTION_HANDLE = "CollectionHandle";

    /**
     * This method sets the handle of the target object (document or
     * collection) whose permissions you want changed.
     * 
     */
    public void setDSObjectHandle(final String dsObjectHandle)
        throws DSException;

    /**
     * This method sets the handle of the parent collection.
     * 
     */
    public void setCollectionHandle(final String collectionHandle)
        throws DSException;
}
