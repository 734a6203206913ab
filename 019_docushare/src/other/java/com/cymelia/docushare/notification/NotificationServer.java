package com.cymelia.docushare.notification;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.DSEventListener;

/**
 * A NotificationServer object represents the DocuShare Notification Server
 * connection.
 */
public interface NotificationServer
{
  /**
   * Adds a DSEventListener.  If types is 0 then the types
   * supported are the types implemented in the DSEventListener.
   */
  void addEventListener (DSEventListener el, int types)
    throws NotificationException;

  /**
   * This method should only be used when the listener is a proxy
   * and that proxy is in another JVM.
   *
   * This method will add a handle to the listener that is added.
   * Using this handle the listener can be removed from the server.
   *
   */
  Object[] addPersistentListener (DSListener listener)
    throws NotificationException;

  /**
   * This method must be used with the listener's handle that was returned
   * by the separate call addPersistentListener(DSListener).
   *
   */
  void removePersistentListener (DSListener listener)
    throws DSException;

  /**
   * Removes the persistent listener identified by the given ServerID.
   *
   */
  void removePersistentListener (DSServerID repoServerId)
    throws DSException;
  
  /**
   * Removes a DSEventListener.  This does not check
   * that the event listener is already in the list.
   * If the listener isn't in the list nothing happens.
   */
  void removeEventListener (DSEventListener el)
    throws NotificationException;

  /**
   * Returns a copy of the internal array of DSEventListener.
   * This is so the caller doesn't modify the internal
   * list.
   */
  DSEventListener [] getEventListeners ()
    throws NotificationException;

  /**
   * Force an event to be processed by the application. If the event is of a
   * different type than expected or is for an application not registered,
   * the operation will fail.
   */
  void emitEvent (DSEventObj event)
    throws NotificationException;

}
