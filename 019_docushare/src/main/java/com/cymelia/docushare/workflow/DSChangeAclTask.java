/*
 * Declares a synchronous workflow task that changes the ACL of an object. It is set up with the
 * object's handle, an ACL change string and a container rule. The constants give attribute names
 * and the three container rule values.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public interface DSChangeAclTask extends DSSynchronousTask {

  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  
  public static final String AclChanges = "AclChanges";
  public static final String ContainerRule = "ContainerRule";
  
  public static final String ContainerRuleSelf = "self";
  public static final String ContainerRuleUnique = "unique";
  public static final String ContainerRuleAll = "all";
  
  public void setDSObjectHandle( String handle ) throws DSException;

  public void setAclChanges( String aclChanges ) throws DSException;
  
  public void setContainerRule( String containerRule ) throws DSException;

}
