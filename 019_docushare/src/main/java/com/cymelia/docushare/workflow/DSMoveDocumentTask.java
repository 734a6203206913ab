/*
 * A synchronous task configured by a String object handle, one or more collection handles and a
 * parent handle to remove.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSMoveDocumentTask
  extends DSSynchronousTask
{
  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  public static final String COLLECTION_HANDLES = "CollectionHandles";
  public static final String PARENT_HANDLE_TO_REMOVE = "ParentHandleToRemove";
  
  public abstract void setDSObjectHandle(String handle)
    throws DSException;
  
  /**
   * This is an add, not a set, in line with the plural COLLECTION_HANDLES key. The parent to
   * remove is a single set value.
   */
  public abstract void addCollectionHandle(String collectionHandle)
    throws DSException;
  
  public abstract void setParentHandleToRemove(String parentHandle)
    throws DSException;
}
