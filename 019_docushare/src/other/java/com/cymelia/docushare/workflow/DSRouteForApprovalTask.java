/*
 * A synchronous task taking an int template ID and document handles as Strings, added one at a
 * time per the plural DOCUMENT_HANDLES key.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSRouteForApprovalTask
  extends DSSynchronousTask
{
  public static final String DOCUMENT_HANDLES = "DocumentHandles";
  public static final String TEMPLATE_ID = "TemplateID";
  
  public abstract void setTemplateID(int templateId)
    throws DSException;
  
  public abstract void addDocument(String documentHandle)
    throws DSException;
}
