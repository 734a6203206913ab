/*
 * A synchronous task taking an object handle, a version document handle and revision comments, all
 * as Strings.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSVersionDocumentTask
  extends DSSynchronousTask
{
  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  public static final String VERSION_DOCUMENT_HANDLE = "VersionDocumentHandle";
  /**
   * This value is lower case with an underscore, unlike the mixed-case keys above, so match it
   * exactly.
   */
  public static final String REVISION_COMMENTS = "revision_comments";
  
  public abstract void setDSObjectHandle(String handle)
    throws DSException;
  
  public abstract void setVersionDocumentHandle(String versionDocumentHandle)
    throws DSException;
  
  public abstract void setRevisionComments(String comments)
    throws DSException;
}
