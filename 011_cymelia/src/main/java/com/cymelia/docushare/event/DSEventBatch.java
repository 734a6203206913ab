/*
 * Pairs an array of event objects with one trigger command in a Serializable holder; both are
 * stored and returned exactly as given, without copying.
 */
package com.cymelia.docushare.event;

import java.io.Serializable;

public class DSEventBatch implements Serializable {
  private DSEventObj[] events;
  private DSEventTriggerCommand triggerCommand;
  
  public DSEventBatch(DSEventTriggerCommand triggerCommand,DSEventObj[] events) {
    this.triggerCommand = triggerCommand;
    this.events = events;
  }
 
   public DSEventTriggerCommand getTriggerCommand() {
    return triggerCommand;
  }
 
  public DSEventObj[] getEvents() {
    return events;
  }
}
