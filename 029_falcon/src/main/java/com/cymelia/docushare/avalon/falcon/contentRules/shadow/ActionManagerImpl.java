/*
 * Exposes the falcon action building, including its group element, as an EventActionManager.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.EventActionManager;

public class ActionManagerImpl extends FalconActionManagerImpl implements EventActionManager
{
  @Inject
  public ActionManagerImpl()
  {
  }

}
