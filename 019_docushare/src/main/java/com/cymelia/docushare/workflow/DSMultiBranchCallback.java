/*
 * A single-method hook that is handed a DSTask to evaluate and may throw DSException.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSMultiBranchCallback
{
  public abstract void evaluate(DSTask task)
    throws DSException;
}
