/*
 * Wraps a single DocuShare event receiver on the named context-search queue and feeds EventQMgr
 * one event at a time. The first call to getEventReceiver creates the queue with a fixed set of
 * event type codes and attaches the receiver. Later calls return the same instance no matter which
 * session they pass. Events are taken with receive and must be acknowledged with commit, either
 * one by one or as an array. clearQ drains the queue by committing whatever arrives.
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventReceiver;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.util.DSLogger;

public class EventReceiver
  implements DSListener
{
  /**
   * The single shared instance. The static session and receiver below belong to it.
   */
  private static EventReceiver ercvr = null;
  
  private static DSSession session = null;
  private static DSEventReceiver rcvr = null;
  
  private static DSLogger _logger = DSLogger.getInstance("com.cymelia.docushare.NXIndexService");
  
  private EventReceiver(DSSession session)
    throws DSException
  {
    EventReceiver.session = session;
    init();
  }
  
  /**
   * The session argument is used only on the first call. Later callers get the instance bound to
   * the first session.
   */
  public static EventReceiver getEventReceiver(DSSession session)
    throws DSException
  {
    if (ercvr == null) {
      ercvr = new EventReceiver(session);
    }
    return ercvr;
  }
  
  public DSEventObj getNext()
    throws DSException
  {
    return receive();
  }
  
  /**
   * Each event is committed as soon as it is received, so pending events are discarded without
   * being processed. count also counts the final empty receive.
   */
  public void clearQ()
    throws DSException
  {
    if (_logger.isDebugEnabled()) {
      _logger.debug("clearQ called...");
    }
    int count = 0;
    DSEventObj event = receive();
    count++;
    if (_logger.isDebugEnabled()) {
      _logger.debug("clearQ: event(" + count + ") = " + event);
    }
    while (event != null)
    {
      if (_logger.isDebugEnabled()) {
        _logger.debug("clearQ: calling commit...");
      }
      commit(event);
      event = receive();
      count++;
      if (_logger.isDebugEnabled()) {
        _logger.debug("clearQ: event(" + count + ") = " + event);
      }
    }
    if (_logger.isDebugEnabled()) {
      _logger.debug("clearQ: done.");
    }
  }
  
  /**
   * Asks for at most one event. Callers treat a null return as meaning nothing is pending now.
   */
  private DSEventObj receive()
    throws DSException
  {
    try
    {
      DSEventObj[] events = rcvr.receiveEvents(1, 0L);
      if (events == null) {
        return null;
      }
      if (events.length == 0) {
        return null;
      }
      return events[0];
    }
    catch (Exception e)
    {
      _logger.error("receive error: " + e.getMessage());
      throw new DSException(DSException.CAUGHT_EXCEPTION, "receive error: " + e.getMessage());
    }
  }
  
  /**
   * Returns null for a non-positive count without contacting the receiver.
   */
  public DSEventObj[] receive(int count)
    throws DSException
  {
    if (count <= 0) {
      return null;
    }
    try
    {
      DSEventObj[] events = rcvr.receiveEvents(count, 0L);
      return events;
    }
    catch (Exception e)
    {
      _logger.error("receive error: " + e.getMessage());
      throw new DSException(DSException.CAUGHT_EXCEPTION, "receive error: " + e.getMessage());
    }
  }
  
  public void commit(DSEventObj event)
    throws DSException
  {
    try
    {
      rcvr.commitEvent(event);
    }
    catch (Exception e)
    {
      _logger.error("commit error: " + e.getMessage());
      throw new DSException(DSException.CAUGHT_EXCEPTION, "commit error: " + e.getMessage());
    }
  }
  
  public void commit(DSEventObj[] events)
    throws DSException
  {
    try
    {
      rcvr.commitEvent(events);
    }
    catch (Exception e)
    {
      _logger.error("commit error: " + e.getMessage());
      throw new DSException(DSException.CAUGHT_EXCEPTION, "commit error: " + e.getMessage());
    }
  }
  
  /**
   * Creates the named queue for the listed event type codes and then attaches a receiver to it. A
   * failure in either step is rethrown as a DSException.
   */
  private void init()
    throws DSException
  {
    if (_logger.isDebugEnabled()) {
      _logger.debug("EventReceiver.init called...");
    }
    int[] types = { 4096, 4, 128, 32, 64, 256, 2048, 32768, 512, 1024, 16, 524288 };
    try
    {
      session.createNamedEventQueue(NotifConstants.QNAME_CONTEXTSEARCH, types);
      
      rcvr = session.addEventReceiver(NotifConstants.QNAME_CONTEXTSEARCH);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      _logger.error("EventReceiver.init: Exception caught: " + e.getMessage());
      throw new DSException(DSException.CAUGHT_EXCEPTION, "EventReceiver.init: Exception caught: " + e.getMessage());
    }
  }
  
  /**
   * Closes the receiver and the session, ignoring errors from either, and clears both static
   * references.
   */
  public void close()
  {
    if (rcvr != null)
    {
      try
      {
        rcvr.close();
      }
      catch (Exception e) {}
      rcvr = null;
    }
    if (session != null)
    {
      try
      {
        session.close();
      }
      catch (Exception e) {}
      session = null;
    }
  }
  
  /**
   * Listener callback that accepts every event without doing any work. Events reach EventQMgr only
   * through getNext.
   */
  public boolean doProcess(DSEventObj event)
    throws Exception
  {
    if (_logger.isDebugEnabled()) {
      _logger.debug("doProcess called...returning true");
    }
    return true;
  }
}
