/*
 * Registers the falcon action building as a FailureActionManager, so failure actions get the same
 * group handling as other actions.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.FailureActionManager;

public class FailureActionManagerImpl extends FalconActionManagerImpl implements FailureActionManager
{
  @Inject
  public FailureActionManagerImpl()
  {
  }

}
