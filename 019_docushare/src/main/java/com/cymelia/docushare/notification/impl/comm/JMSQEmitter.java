/*
 * Sends event objects as JMS object messages over a queue connection built from the JMSQCommon
 * factory. The constructor looks up the target queue by JNDI and opens a connection, a
 * non-transacted client-acknowledge session and a sender with no fixed destination, so every send
 * names its queue. Failed sends retry with counters and pauses, then raise NotificationException.
 * The emitter is the connection's exception listener, so a broker-reported failure runs stop() and
 * then initEmitter() again. After stop() the session and sender are null until initEmitter
 * succeeds.
 */
package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.notification.NotificationException;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

public class JMSQEmitter implements ExceptionListener {
  
  private DSEventListener listener = null;
  /**
   * Every emitter instance shares this object as the lock for the error handling in
   * emitEvent(DSEventObj, Queue), so only one emitter at a time classifies a failure, pauses and
   * counts down there.
   */
  static Integer dd = new Integer(1);
  
  private JMSQCommon dsq = null;
  private QueueConnection qCon = null;
  private QueueSession qSess = null;
  private Queue queue = null;
  private QueueSender qSender = null;
  private String qName = null;
  private int rc;
  private long commId = 0;
  private String svcName;
  
  private String stackTrace = "";
  /**
   * Retry budget for JMSExceptions during a send. As an instance field it carries over between
   * calls and is reset to 20 only after a successful send.
   */
  private int recnt = 20;
  
  public JMSQEmitter(DSEventListener lnr, String qn) throws NotificationException {
    super();
    qName = qn;
    if (lnr == null) {
      svcName = new String("JEmtr(NULL).");
    } else {
      listener = lnr;
      // The cast assumes any non-null listener is a DSEventAdapter; the ID only labels log output.
      svcName = new String("JEmtr[" + ((DSEventAdapter) lnr).getID() + "].");
    }
    
    // initEmitter reads the retry count, retry interval and comm ID from this object, and would
    // also fetch it itself if it were null.
    dsq = JMSQCommon.getQCommon();
    initEmitter();
  }
  
  public JMSQEmitter(DSEventListener lnr) throws NotificationException {
    this(lnr, NotifConstants.QNAME_EVT);
  }
  
  
  /**
   * JMSException handler. If the broker reports a problem with the connection, then
   * attempt to recreate the connection (stop() then initEmitter())
   */
  public void onException(JMSException jmse) {
    try {
      System.out.println(svcName + ".onException() :***ERROR onException***");
      // stop() closes the old objects and nulls dsq, so initEmitter fetches JMSQCommon afresh and
      // builds a new connection, session and sender; if that fails the error is only logged and
      // the emitter is left without a working session.
      stop();
      initEmitter();
    } catch (NotificationException ne) {
      System.out.println(svcName + ".onException() reconnect failed " + ne.toString() + ", caused by " + jmse.toString());
      return;
    }
    if (JMSUtil.isLoggable(10001)) {
      System.out.println(svcName + ".onException() reconnect caught " + jmse.toString());
    }
  }
  
  
  private void initEmitter() throws NotificationException {
    try {
      if (JMSUtil.isLoggable(10001)) {
        System.out.println(svcName + ".initEmitter() : starts");
      }
      if (dsq == null)
        dsq = JMSQCommon.getQCommon();
      commId = dsq.getCommId();
      // With a null name the queue stays null, and only emitEvent(DSEventObj, Queue), which passes
      // its own destination, supplies one.
      if (qName != null)
        queue = (Queue) JMSUtil.jndiLookup(qName);
      if (JMSQCommon.qcf == null)
        throw new NotificationException(2500, svcName + ".initListener() null JMS Connection Factory.");
      
      // Tries to connect up to dsq._retry times, sleeping dsq._interval seconds after each
      // NullPointerException or JMSException; with _retry 3 and _interval 5, three failures take
      // about 15 seconds and end in error 2500.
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
          System.out.println(svcName + ".initEmitter(ne) : retry " + (dsq._retry - rcnt) + " out of " + dsq._retry + " times to reconnect.");
        } catch (JMSException je) {
          try {
            Thread.currentThread().sleep(1000L * dsq._interval);
          } catch (InterruptedException ie) {
          }
          rcnt--;
          System.out.println(svcName + ".initEmitter() : retry " + (dsq._retry - rcnt) + " out of " + dsq._retry + " times to reconnect.");
        }
        if (rcnt <= 0) {
          System.out.println(svcName + ".initEmitter() : run out of retries to reconnect. throw JMS_ACCESS_PROBLEM exception.");
          throw new NotificationException(2500, svcName + ".initEmitter() run out of retries to reconnect.");
        }
      }
      qSess = qCon.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
      // A null destination makes this an unidentified sender, so each send passes the queue
      // explicitly.
      qSender = qSess.createSender(null);
      // Registered last, so the reconnect path in onException is armed only once the connection,
      // session and sender all exist.
      qCon.setExceptionListener(this);
    } catch (JMSException e) {
      e.printStackTrace();
      System.out.println(svcName + ".initEmitter() : " + e.toString());
      throw new NotificationException(2500, "initEmitter(): " + e.toString());
    } catch (NamingException e) {
      System.out.println(svcName + ".initEmitter() : " + e.toString());
      throw new NotificationException(2501, svcName + ".initEmitter(): JNDI Lookup failed " + e.toString());
    }
  }
  
  /** emit Event object to this emitter's queue; the selection ID is only logged */
  
  public boolean emitEvent(DSEventObj event) throws NotificationException {
    int selId = 0;
    //:TBD: how Notification Service queue identified
    if (!qName.equalsIgnoreCase(NotifConstants.QNAME_EVT)) {
      selId = ((DSEventAdapter) listener).getID();
    } else {
      if (JMSUtil.isLoggable(10001)) {
        System.out.println(svcName + ".initEmitter() : ********invalid emitEvent. ");
      }
    }
    return emitEvent(event, selId);
  }
  
  public boolean emitEvent(DSEventObj event, int selId) throws NotificationException {
    // loopcnt counts non-JMS failures for this call only, each followed by a 20 second pause;
    // starting at 20 it throws on the 22nd consecutive failure, after 21 pauses, about 7 minutes.
    int loopcnt = 20;
    while (true) {
      try {
        ObjectMessage msg = qSess.createObjectMessage();
        msg.setObject(event);
        stackTrace = "emitEvent.send(q=" + qName + ")> ";
        if (JMSUtil.isLoggable(10000)) {
          System.out.println("emitEvent()@jmsQEmitter to q=" + qName + ", evt=" + DSEventObj.parseType(event.getType()));
        }
        qSender.send(queue, msg);
        
        if (JMSUtil.isLoggable(10000)) {
          System.out.println(svcName + ".emitEvent(" + qName + ") : selId=" + selId + ",etime=" + event.getTimestamp());
        }
        stackTrace = "";
        recnt = 20;
        break;
      } catch (JMSException e) {
        // Counting from 20, each JMSException decrements recnt, so the 22nd consecutive one (recnt
        // now -1) throws. recnt is not reset on that throw, so a later call throws on its first
        // JMSException unless a send succeeds first.
        if (recnt < 0) {
          throw new NotificationException(2500, svcName + ".emitEvent().selid : " + e.toString());
        } else {
          String tmp = e.toString();
          // The provider error code is found by searching the exception text, and a match at
          // position 0 does not count. Warnings print only for the first two failures, at recnt 20
          // and 19.
          if (tmp.indexOf("C4000") > 0) {
            if (recnt > 18) {
              if (JMSUtil.isLoggable(10000))
              System.out.println(svcName + ".emitEvent(" + qName + ")***WARN**  .write packet failed, retry..." + tmp);
            }
          } else if (tmp.indexOf("C4036") > 0) {
            if (recnt > 18) {
              System.out.println(svcName + ".emitEvent(" + qName + ") ***WARN** imq server is full, pause 2 seconds then retry " + (20 - recnt) + " out of 20 times.");
            }
            if (recnt > 18) {
              System.out.println(svcName + ".emitEvent(" + qName + ") caught \n\t" + e.toString());
            }
            try {
              // Only the broker-full case pauses, 2 seconds per try; other JMSExceptions are
              // retried at once.
              Thread.currentThread().sleep(2000L);
            } catch (InterruptedException re) {
            }
            
          } else {
            if (recnt == 20) {
              e.printStackTrace();
            }
            if (JMSUtil.isLoggable(10000)) {
              if (recnt > 18)
                System.out.println(svcName + ".emitEvent(" + qName + ") ***WARN** retry to the limit : caught " + e.toString());
            }
          }
          recnt--;
        }
      } catch (Exception e) {
        if (loopcnt < 0) {
          throw new NotificationException(2500, svcName + ".emitEvent(ex).q111 : " + e.toString());
        } else {
          if (loopcnt == 20) {
            if (JMSUtil.isLoggable(10000)) {
              System.out.println(svcName + ".emitEvent(" + qName + ").q111 : caught " + e.toString());
            }
            e.printStackTrace();
          }
          if (JMSUtil.isLoggable(10000)) System.out.println(svcName + ".emitEvent(" + qName + ").q1222 retry" + (20 - loopcnt) + " : caught " + e.toString());
          doSleep(20000L);
          loopcnt--;
        }
      }
    }
    return true;
  }
  
  
  private void doSleep(long t) {
    // An interrupt ends the pause early and is swallowed, and the caller's retry loop carries on.
    try {
      Thread.currentThread().sleep(t);
    } catch (InterruptedException e) {
      return;
    }
  }
  
  /** emit Event object to the specified queue */
  public boolean emitEvent(DSEventObj event, Queue q) throws NotificationException {
    
    int loopcnt = 20;
    while (true) {
      try {
        ObjectMessage msg = qSess.createObjectMessage();
        msg.setObject(event);
        stackTrace = "emitEvent.send(q=" + q.getQueueName() + ")> ";
        
        qSender.send(q, msg);
        if (JMSUtil.isLoggable(10000))
          System.out.println(svcName + ".emitEvent(" + q.getQueueName() + ") : etime=" + event.getTimestamp());
        stackTrace = "";
        recnt = 20;
        break;
      } catch (JMSException e) {
        recnt = JMSUtil.retry(recnt);
        String tmp = e.toString();
        // The 2 second pause below happens while this lock is held, so other emitters reaching
        // this handler wait for it.
        synchronized (dd) {
          if (recnt < 0) {
            throw new NotificationException(2500, svcName + ".emitEvent().q211 : " + e.toString());
          } else if (tmp.indexOf("C4000") > 0) {
            if (recnt > 18) {
              if (JMSUtil.isLoggable(10000))
                System.out.println(svcName + ".emitEvent(" + qName + ")222 ***WARN** write packet failed, retry..." + tmp);
            }
          } else if (tmp.indexOf("C4036") > 0) {
            if (recnt > 18) {
              System.out.println(svcName + ".emitEvent(" + qName + ")200 ***WARN** imq server is full, pause 2 seconds then retry " + (20 - recnt) + " out of 20 times.");
            }
            if (recnt > 18) {
              System.out.println(svcName + ".emitEvent(" + qName + ")200 caught \n\t" + e.toString());
            }
            try {
              Thread.currentThread().sleep(2000L);
            } catch (InterruptedException ie) {
            }
          }
          else {
            if (recnt == 20) {
              e.printStackTrace();
            }
            if (JMSUtil.isLoggable(10000)) {
              if (recnt > 18) {
                System.out.println(svcName + ".emitEvent(" + qName + ").q233 ***WARN** retry to the limit: caught " + e.toString());
              }
            }
          }
          recnt--;
        }
      } catch (Exception e) {
        if (loopcnt < 0) {
          throw new NotificationException(2500, svcName + ".emitEvent(ex).q : " + e.toString());
        } else {
          if (loopcnt == 20) {
            System.out.println(svcName + ".emitEvent(" + qName + ").q244 : caught " + e.toString());
            e.printStackTrace();
          }
          doSleep(20000L);
          if (JMSUtil.isLoggable(10000)) {
            System.out.println(svcName + ".emitEvent(" + qName + ").q255 retry" + (20 - loopcnt) + " : caught " + e.toString());
          }
          loopcnt--;
        }
      }
    }
    return true;
  }
  
  /**
   * stop this session.
   */
  public void stop() {
    try {
      // Closes sender, session and connection in that order. If one close throws, the remaining
      // closes, dsq.stop() and the field resets are skipped, and the exception is only logged.
      if (qSender != null)
        qSender.close();
      if (qSess != null)
        qSess.close();
      if (qCon != null)
        qCon.close();
      // Also calls stop() on the JMSQCommon this emitter obtained.
      if (dsq != null)
        dsq.stop();
      dsq = null;
      qCon = null;
      qSess = null;
      queue = null;
      qSender = null;
    } catch (JMSException e) {
      if (JMSUtil.isLoggable(10000)) {
        System.out.println(svcName + ".stop previous thread." + e.getMessage());
      }
    }
  }
  
}
