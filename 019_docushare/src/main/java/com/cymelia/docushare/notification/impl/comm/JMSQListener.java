/*
 * Receives event objects asynchronously from a named JMS queue and hands each one to a callback.
 * The constructor builds a connection, a client-acknowledge session and a receiver with this
 * object as message listener, then starts the connection. onMessage calls notifyEvent on the event
 * queue and doProcess on other queues. It acknowledges each delivered message in its finally
 * block, whatever the outcome. A broker exception runs stop() and then initListener() again.
 * flush() switches to discarding messages, and isDoneYet() reports when the queue has been quiet
 * long enough.
 */
package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.notification.NotifServiceListener;
import com.cymelia.docushare.notification.NotificationException;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

/**
 * JMSListner asynchronously retrieve event from the queue and pass it to DSEventListener. The DSEventListener is specified
 * during the construction. The result of listener.doProcess() is logged.
 */
public class JMSQListener implements MessageListener, ExceptionListener {
  
  private DSEventListener listener = null; // allows to pass the event w/o regarding its id
  /**
   * The first two constructors set listener, the third sets listener2; onMessage uses listener2
   * only when listener is null.
   */
  private DSListener listener2 = null;
  private JMSQCommon dsq = null;
  private QueueConnection qCon = null;
  private QueueSession qSess = null;
  private Queue queue = null;
  private QueueReceiver qRcver = null;
  private String _name = null;
  private long commId = 0;
  private String svcName;
  private String selector = null;
  /**
   * While flushQ is set, onMessage drops each message and stores its arrival time in flushTime.
   */
  private boolean flushQ = false;
  private long flushTime = 0L;
  
  /**
   * Breadcrumb trail appended at each step of onMessage and printed when an exception is caught,
   * showing how far processing got.
   */
  private String /* debug */ StackTrace = "";
  
  
  /**
   * listen on the default Notification Service queue
   */
  public JMSQListener(DSEventListener lnr) throws NotificationException {
    this(lnr, NotifConstants.QNAME_SVC);
  }
  
  public JMSQListener(DSEventListener lnr, String name) throws NotificationException {
    super();
    
    this._name = name;
    dsq = JMSQCommon.getQCommon();
    
    listener = lnr;
    if (lnr instanceof DSEventAdapter) {
      svcName = new String("JEL[" + ((DSEventAdapter) lnr).getID() + "]." + _name);
    } else {
      svcName = new String("JEL[timeEvent]." + _name);
    }
    
    if (name.equalsIgnoreCase(NotifConstants.QNAME_SVC)) {
      // The cast needs lnr to be a DSEventAdapter, even though the branch above allows other
      // types; on the service queue a listener of another type fails here with ClassCastException.
      selector = new String("listenerID = " + ((DSEventAdapter) lnr).getID());
    }
    
    initListener();
  }
  
  public JMSQListener(DSListener lnr, String name, String slctr) throws NotificationException {
    super();
    this._name = name;
    dsq = JMSQCommon.getQCommon();
    
    this.listener2 = lnr;
    if (lnr instanceof DSEventAdapter) {
      svcName = new String("JEL[" + ((DSEventAdapter) lnr).getID() + "]." + _name);
    } else {
      svcName = new String("JEL[timeEvent]." + _name);
    }
    
    if (name.equalsIgnoreCase(NotifConstants.QNAME_SVC) && slctr != null) {
      // This selector uses the hash code of the given string rather than a listener ID.
      selector = new String("listenerID = " + slctr.hashCode());
    }
    
    initListener();
  }
  
  public void onException(JMSException jmse) {
    try {
      System.out.println(svcName + ".onException() starts.");
      // stop() nulls dsq, so initListener fetches JMSQCommon again; on failure the error is logged
      // and the listener is left without a receiver.
      resetListener();
    } catch (NotificationException ne) {
      System.out.println(svcName + ".onException() caught " + ne.toString());
      return;
    }
    System.out.println(svcName + ".onException() reconnect message listener." + jmse.toString());
  }
  
  private void resetListener() throws NotificationException {
    stop();
    initListener();
  }
  
  private void initListener() throws NotificationException {
    try {
      if (JMSUtil.isLoggable(10001)) {
        System.out.println(svcName + ".initListener() starts.");
      }
      if (dsq == null)
        dsq = JMSQCommon.getQCommon();
      commId = dsq.getCommId();
      
      if (JMSUtil.isLoggable(10000)) System.out.println(svcName + ".initListener() call jndilookup.");
      
      if (JMSQCommon.qcf == null)
        throw new NotificationException(2500, svcName + ".initListener() null JMS Connection Factory.");
      
      // Bounded retry: up to dsq._retry connection attempts, each failure followed by a pause of
      // dsq._interval seconds, then error 2500.
      for (int rcnt = dsq._retry; rcnt > 0; ) {
        try {
          qCon = JMSQCommon.qcf.createQueueConnection(NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
          break;
        } catch (NullPointerException ne) {
          rcnt--;
          try {
            Thread.currentThread().sleep(1000L * dsq._interval);
          } catch (InterruptedException ie) {
          }
          System.out.println(svcName + ".initListener(ne) : retry " + (dsq._retry - rcnt) + " out of " + dsq._retry + " times to reconnect.");
        } catch (JMSException je) {
          try {
            Thread.currentThread().sleep(1000L * dsq._interval);
          } catch (InterruptedException ie) {
          }
          rcnt--;
          System.out.println(svcName + ".initListener() : retry " + (dsq._retry - rcnt) + " out of " + dsq._retry + " times to reconnect.");
        }
        if (rcnt <= 0) {
          System.out.println(svcName + ".initListener() : run out of retries to reconnect. throw JMS_ACCESS_PROBLEM exception.");
          throw new NotificationException(2500, svcName + ".initListener() run out of retries to reconnect.");
        }
      }
      
      qSess = qCon.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
      // A reconnect ends any flush in progress.
      flushQ = false;
      StackTrace = "";
      queue = (Queue) JMSUtil.jndiLookup(_name);
      qCon.setExceptionListener(this);
      
      qRcver = qSess.createReceiver(queue);
      // The message listener is attached before qCon.start(), since delivery only begins once the
      // connection is started.
      qRcver.setMessageListener(this);
      qCon.start();
      if (JMSUtil.isLoggable(10000)) System.out.println(svcName + ".initListener() done.");
    } catch (JMSException e) {
      e.printStackTrace();
      System.out.println(svcName + ".initListener(je) caught " + e.toString());
      throw new NotificationException(2500, svcName + ".initListener(je): " + e.toString());
    } catch (NamingException e) {
      System.out.println(svcName + " : JNDI lookup failed, caught " + e.toString());
      throw new NotificationException(2501, svcName + ".initListener(ne): JNDI lookup failed, caught " + e.toString());
    }
  }
  
  
  public void onMessage(Message m) {
    if (JMSUtil.isLoggable(10001)) {
      System.out.println(svcName + ".onMessage() : starts. ");
    }
    
    try {
      // Flushed messages are not processed, but the return still runs the finally block, so they
      // are acknowledged and removed from the queue.
      if (flushQ) {
        if (JMSUtil.isLoggable(10000)) System.out.println(svcName + ".onMessage() : flush message - " + m.getJMSMessageID());
        flushTime = System.currentTimeMillis();
        return;
      }
      StackTrace = "onMessage-> ";
      ObjectMessage msg = (ObjectMessage) m;
      Object event = msg.getObject();
      if (event instanceof DSEventObj) {
        if (JMSUtil.isLoggable(10000)) {
          System.out.println("\n" + svcName + ".onMessage() : " +
              (selector == null ? "" : (",selctr=>" + selector + "<")) + ",jMsgId=" + msg.getJMSMessageID() + "\n\tevent=" + ((DSEventObj) event).toString());
        }
        // this is emitService, so call back its listener.
        if (_name.equals(NotifConstants.QNAME_EVT)) {
          StackTrace += "qListner.notifyEvent()> ";
          
          if (JMSUtil.isLoggable(10000)) {
            System.out.println("onMessage().notifyEvent: type=" + DSEventObj.parseType(((DSEventObj) event).getType()));
          }
          listener.notifyEvent((DSEventObj) event);
        } else {
          StackTrace += "qListner.doProcess(" + listener + ")> ";
          // Notification Servie request here
          if (listener == null) {
            if (!listener2.doProcess((DSEventObj) event)) {
              if (JMSUtil.isLoggable(10000)) {
                System.out.println(svcName + ".onMessage(++ERROR++): failed on listener2,  event=" + event.toString());
              }
            }
          } else {
            // On a non-event queue the listener must implement NotifServiceListener; a false
            // result is only logged, and the message is still acknowledged.
            if (!((NotifServiceListener) listener).doProcess((DSEventObj) event)) {
              if (JMSUtil.isLoggable(10001)) {
                System.out.println(svcName + ".onMessage(++ERROR++): failed,  event=" + event.toString());
              }
            }
          }
        }
      }
      else {
        if (JMSUtil.isLoggable(10001)) {
          System.out.println(svcName + " : Invalid event : " + event.getClass().getName());
        }
      }
    } catch (JMSException je) {
      StackTrace += "onJMSException> ";
      System.out.println("onMessage(je)  stacks--\n\t" + StackTrace + ", " + je.toString());
    } catch (Exception e) {
      // Other failures, including a ClassCastException from a message that is not an
      // ObjectMessage, are logged. The event is read again only so that a failure there gets
      // reported.
      System.out.println(svcName + ".onMessage(e)  stacks--\n\t" + StackTrace + ", " + e.toString());
      try {
        ObjectMessage errM = (ObjectMessage) m;
        StackTrace += "errM.getObject()> ";
        DSEventObj event = (DSEventObj) errM.getObject();
      } catch (Exception ne) {
        System.out.println(svcName + ".onMessage(ne)  stacks--\n\t" + StackTrace + "\n\tException while emitError()= " + ne.toString());
      }
    } finally {
      try {
        StackTrace += "acknowledge()> ";
        // In CLIENT_ACKNOWLEDGE mode this acknowledges every message the session has consumed so
        // far, so processed, failed and flushed messages alike are not redelivered.
        m.acknowledge();
      } catch (JMSException jmse) {
        if (JMSUtil.isLoggable(10000)) {
        System.out.println(svcName + ".acknowledge(jmse) : stacks--> " + StackTrace + ", JMSException - " + jmse.toString());
      }
      }
    }
  }
  
  public void flush() {
    // flushTime is not reset here, so until a new message arrives, isDoneYet measures from the
    // last message flushed earlier, or from 0.
    flushQ = true;
  }
  
  public boolean isDoneYet(long t) {
    if (flushQ) {
      // True once more than 10 seconds have passed since the last discarded message: with
      // flushTime 50,000 and t 60,001, 10,001 > 10,000 gives true; at t 60,000 it is false.
      return ((t - flushTime) > 10000L);
    }
    return false;
  }
  
  public void stop() {
    // Closes receiver, session and connection in that order. A JMSException from any close skips
    // the rest, including the field resets, and is logged only when JMSUtil.isLoggable(10001)
    // holds.
    try {
      if (qRcver != null) 
        qRcver.close();
      if (qSess != null) 
        qSess.close();
      if (qCon != null) 
        qCon.close();
      if (dsq != null) 
        dsq.stop();
      
      StackTrace = "";
      
      dsq = null;
      qSess = null;
      queue = null;
      qCon = null;
      qRcver = null;
      flushQ = false;
      
      if (JMSUtil.isLoggable(10001))
        System.out.println("qLsnr.stop(): stop");
    } catch (JMSException e) {
      if (JMSUtil.isLoggable(10001)) 
        System.out.println("stop(): stop previous thread." + ((e.toString())));
    }
  }
  
}
