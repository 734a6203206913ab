package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;

/**
 * Information about an event queue.
 * 
 * @see com.cymelia.docushare.event.DSEvent
 * @see com.cymelia.docushare.event.DSEventQueue
 * @see com.cymelia.docushare.event.DSEventBroker
 * @see com.cymelia.docushare.event.DSEventFactory
 */
public interface DSEventInfo {
  /**
   * Describes an event queue by name, event types and event count; each accessor may throw
   * DSException.
   */
  public String getQueueName() throws DSException;
  public int[]  getTypes() throws DSException;
  public int getNumberOfEvents() throws DSException;
}
