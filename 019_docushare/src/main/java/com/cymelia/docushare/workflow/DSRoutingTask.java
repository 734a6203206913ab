/*
 * Unlike the synchronous tasks here, this task extends DefaultDSAsynchronousTask. It holds a type
 * string, a boolean condition and a recipient given as a DSHandle object rather than a String.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

public abstract interface DSRoutingTask
  extends DefaultDSAsynchronousTask
{
  public static final String TYPE_REVIEW = "Review";
  /**
   * The value is "Approval", not "Approve", so compare against the constant and never against text
   * built from its name.
   */
  public static final String TYPE_APPROVE = "Approval";
  public static final String TYPE_INFORMATION = "Information";
  public static final String TYPE_ACKNOWLEDGE = "Acknowledge";
  
  public abstract void setType(String type)
    throws DSException;
  
  public abstract String getType()
    throws DSException;
  
  public abstract void setCondition(boolean condition)
    throws DSException;
  
  public abstract boolean getCondition()
    throws DSException;
  
  public abstract void setRecipient(DSHandle recipient)
    throws DSException;
  
  public abstract DSHandle getRecipient()
    throws DSException;
}
