/*
 * Implements all four DSTaskCallback methods as empty bodies, so a subclass overrides only the
 * stages it needs and the rest do nothing.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public class DSTaskCallbackAdapter
  implements DSTaskCallback
{
  public void initialize(DSTask task)
    throws DSException
  {}
  
  public void perform(DSTask task)
    throws DSException
  {}
  
  public void exception(DSTask task)
    throws DSException
  {}
  
  public void done(DSTask task)
    throws DSException
  {}
}
