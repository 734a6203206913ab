/*
 * Declares a synchronous workflow task built around a form document. It takes an object handle, a
 * parent collection, a title, arbitrary properties and a supplied document string. Afterwards it
 * reports the handle of the document it created through getCreatedDocumentHandle().
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

import java.io.Serializable;

public interface DSGSGetFormTask extends DSSynchronousTask {

  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  
  public static final String PARENT_COLLECTION_HANDLE = "ParentCollectionHandle";
  
  public static final String DOCUMENT_TITLE = "title";
 
  public static final String ATTRIBUTE_NAMES = "AttributeNames";

  /**
   * The stored attribute name, "FormDocumentDefinition", differs from the constant name, so
   * lookups must use this constant and not "SuppliedDocument".
   */
  public static final String SUPPLIED_DOCUMENT = "FormDocumentDefinition";
  
  public static final String CREATED_DOCUMENT_HANDLE = "CreatedDocumentHandle";

  public void setDSObjectHandle( String handle ) throws DSException;
  
  public void setParentCollectionHandle( String handle ) throws DSException;

  public void setDocumentTitle( String title ) throws DSException;

  public void setProperty(String name, Serializable value) throws DSException;

  public void setSuppliedDocument( String document ) throws DSException;
  
  public String getCreatedDocumentHandle() throws DSException;

}
