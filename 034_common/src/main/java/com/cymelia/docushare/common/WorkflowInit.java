/*
 * Declares a single no-argument init step that reports its outcome as a boolean.
 */
package com.cymelia.docushare.common;

public interface WorkflowInit {
  
  public boolean init();
  
}
