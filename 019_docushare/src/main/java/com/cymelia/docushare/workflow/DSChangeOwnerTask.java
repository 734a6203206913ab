/*
 * Declares a synchronous workflow task that changes the owner of an object. It is set up with a
 * handle, a new owner and a container rule. Its constants mirror those of DSChangeAclTask.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public interface DSChangeOwnerTask extends DSSynchronousTask {

  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  
  public static final String Owner = "Owner";
  public static final String ContainerRule = "ContainerRule";
  
  public static final String ContainerRuleSelf = "self";
  public static final String ContainerRuleUnique = "unique";
  public static final String ContainerRuleAll = "all";
  
  public void setDSObjectHandle( String handle ) throws DSException;

  public void setNewOwner( String newOwner ) throws DSException;
  
  public void setContainerRule( String containerRule ) throws DSException;

}
