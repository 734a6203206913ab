/*
 * A synchronous task taking two String handles, one for the object and one for a single
 * collection. Each handle has a matching key constant.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSRemoveFromCollectionTask
  extends DSSynchronousTask
{
  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  public static final String COLLECTION_HANDLE = "CollectionHandle";
  
  public abstract void setDSObjectHandle(String handle)
    throws DSException;
  
  public abstract void setCollectionHandle(String collectionHandle)
    throws DSException;
}
