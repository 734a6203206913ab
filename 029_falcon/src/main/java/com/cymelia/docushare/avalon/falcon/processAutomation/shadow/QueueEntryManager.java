/*
 * Contract for configuration managers that describe a queue entry object as XML and report the
 * class type they serve, which QueueEntryResource matches on.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Element;

public interface QueueEntryManager extends ConfigManager {

  public abstract Element toElement(String handle);

  public abstract String getClassType();

}
