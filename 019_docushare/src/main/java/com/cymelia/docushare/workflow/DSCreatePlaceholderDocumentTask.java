package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

import java.io.Serializable;

public interface DSCreatePlaceholderDocumentTask extends DSSynchronousTask {
  
  /**
   * Attribute used in the script to contain the handle of the parent of the 
   * placeholder that will be created. It is set by the parent of the script. 
   */
  public static final String PARENT_COLLECTION_HANDLE = "ParentCollectionHandle"; 

  /**
   * Attribute name where the handle of the newly created placeholder will be set by 
   * the task when it is done.
   */
  public static final String CREATED_DOCUMENT_HANDLE = "CreatedDocumentHandle";
  
  /**
   * Attribute used to set the title value of the document. If this value is null 
   * then the user name should be put in. 
   */
  public static final String DOCUMENT_TITLE = "title";
 
  /**
   * Attribute used to store the names of the attributes that have had values set
   * with setProperty(). This allows them to be cleared if the task is executed
   * again.
   */
  public static final String ATTRIBUTE_NAMES = "AttributeNames";	  
	  
  /**
   * Stored under PARENT_COLLECTION_HANDLE.
   */
  public void setParentCollectionHandle( String handle ) throws DSException;
	
  /**
   * A null title means the user name is used, as described for DOCUMENT_TITLE.
   */
  public void setDocumentTitle( String title ) throws DSException;

  /**
   * Each name set here is recorded in ATTRIBUTE_NAMES so that a later run can clear it.
   */
  public void setProperty(String name, Serializable value) throws DSException;
	
  /**
   * Available only after the task has run and set CREATED_DOCUMENT_HANDLE.
   */
  public String getCreatedDocumentHandle() throws DSException;

}
