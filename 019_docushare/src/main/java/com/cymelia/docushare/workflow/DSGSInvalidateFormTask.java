/*
 * Declares a synchronous workflow task that acts on a single form object given by handle.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public interface DSGSInvalidateFormTask extends DSSynchronousTask {

  public static final String DSOBJECT_HANDLE = "DSObjectHandle";

  public void setDSObjectHandle( String handle ) throws DSException;

}
