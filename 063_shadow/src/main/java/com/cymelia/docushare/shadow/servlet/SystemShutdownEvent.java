/*
 * Declares the system-shutdown user event, giving its event name and a label localized from the
 * systemShutdown key of the shadow/events messages file.
 */
package com.cymelia.docushare.shadow.servlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.events.UserEventsManager;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;

public class SystemShutdownEvent extends BaseKVServiceEvents implements UserEventsManager
{
  /**
   * Held as a Provider, so MessageFileUtil is looked up on each getLabel call instead of at
   * construction.
   */
  private final Provider<MessageFileUtil> messageFileUtil;

  @Inject
  public SystemShutdownEvent(Provider<MessageFileUtil> messageFileUtil)
  {
    this.messageFileUtil = messageFileUtil;
  }

  @Override protected String getEventName()
  {
    return "com.cymelia.xcm.shadow.systemShutdown";
  }

  @Override protected String getLabel()
  {
    return messageFileUtil.get().getXMLMessage("shadow/events",
      "messages.xml", "systemShutdown");
  }
}
