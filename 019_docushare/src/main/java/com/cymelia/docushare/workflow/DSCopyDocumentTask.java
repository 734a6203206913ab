/*
 * Declares a synchronous workflow task that copies an object, given by handle, into a collection
 * that is also given by handle.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public interface DSCopyDocumentTask extends DSSynchronousTask {

  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  
  public static final String COLLECTION_HANDLE = "CollectionHandle";
	  
  public void setDSObjectHandle( String handle ) throws DSException;

  public void setCollectionHandle( String handle ) throws DSException;

}
