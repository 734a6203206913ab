/*
 * Receives DSEventObj events from a JMS queue chosen by the listener's service id, always through
 * a transacted session, so a batch taken by receive(int) is later kept by commit() or returned to
 * the queue by rollback(). The constructor maps the id to a queue name and then calls
 * initListener, which builds the connection with retries, the session and the receiver, and
 * registers this object as the connection's exception listener. Both onException and receive
 * rebuild everything through resetListener (close, then initListener): the first when the JMS
 * connection reports an error, the second when the shared JMSQCommon's comm id no longer matches
 * the one saved at connect time.
 */
package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.notification.NotificationException;

import java.util.Vector;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TransactionRolledBackException;
import javax.naming.NamingException;

/**
 * JMSQ's Dynamic Message Listener class
 */
public class JMSQReceiver2 implements ExceptionListener {

  /**
   * Shared queue helper from JMSQCommon.getQCommon(); it supplies the connection factory qcf, the
   * retry count and interval, and the comm id. close() sets it to null and initListener fetches it
   * again.
   */
  private JMSQCommon dsq = null;
  private QueueConnection qCon = null;
  private QueueSession qSess = null;
  private Queue queue = null;
  private QueueReceiver qRcver = null;
  private String qName = null;
  /**
   * Comm id copied from dsq when the listener was built; receive compares it with the current
   * value to decide whether to reconnect first.
   */
  private long commId = 0;
  private String svcName;
  /**
   * Most recently received message, overwritten on every receiveNoWait call in receive.
   */
  private ObjectMessage msg = null;
  /**
   * Set by enablePrint; when true, extra timing and exit messages are printed.
   */
  private boolean _printLog = false;
  public static final boolean BULK = true;
  public static final boolean TRANSACTION = true;
  private boolean _bulk = BULK;
  private boolean _transaction = TRANSACTION;

  /**
   * Constructor
   *
   * @param lnr a listener which can receive (DSEventAdapter) events
   * @param qname the name of Queue to listen to
   * @exception NotificationException thrown when failed to init the listener.
   */
  public JMSQReceiver2(DSEventListener lnr, String qname)
    throws NotificationException
  {

    // lnr must be a DSEventAdapter or this cast throws ClassCastException. The id is compared with
    // the hashCode of fixed service names, and a match forces the queue name to that service's
    // constant. For example, an id equal to "dsarchive".hashCode() with qname "x" prints a warning
    // and listens on QNAME_DSARCHIVE instead.
    int id = ((DSEventAdapter)lnr).getID();
    if (id == "vindexingsvc".hashCode()) {
      if (!NotifConstants.QNAME_IDX.equals(qname)) {
        System.out.println(svcName + "2.constructor(idx) : ***WARN**" +
                           " Different qname according to service id, qname="+
                           qname);
        qname = NotifConstants.QNAME_IDX;
      }
    } else if (id == "contextSearch".hashCode()) {
      if (!NotifConstants.QNAME_CONTEXTSEARCH.equals(qname)) {
        System.out.println(svcName + "2.constructor(contextsearch) : ***WARN**" +
                           " Different qname according to service id, qname="+
                           qname);
        qname = NotifConstants.QNAME_CONTEXTSEARCH;
      }
    } else if (id == "dsarchive".hashCode()) {
      if (!NotifConstants.QNAME_DSARCHIVE.equals(qname)) {
        System.out.println(svcName + "2.constructor(archive) : ***WARN**" +
                           " Different qname according to service id, qname="+
                           qname);
        qname = NotifConstants.QNAME_DSARCHIVE;
      }
    } else if (id == "subscriptionsvc".hashCode()) {
      if (!NotifConstants.QNAME_SUBS.equals(qname)) {
        System.out.println(svcName + "2.constructor(subscription) : ***WARN**" +
                           " Different qname according to service id, qname="+
                           qname);
        qname = NotifConstants.QNAME_SUBS;
      }
    } else {
      // Any other id ends construction with NotificationException code 1 before any JMS resource
      // is created.
      System.out.println(svcName + ".constructor(UNKNOWN) : ***ERROR**" +
                         " Not Implement service, id="+id);
      throw new NotificationException(1,
                                      svcName+
                                      "2.constructor(UNKNOWN) ***ERROR**"+
                                      " Not Implement service, id="+id);
    }

    qName = qname;
    dsq = JMSQCommon.getQCommon();
    // svcName, shaped like "JRcvr[<id>2.<queue>]", prefixes the log lines; it is set before
    // initListener so that method's messages carry it.
    svcName = new String("JRcvr["+
                         ((DSEventAdapter)lnr).getID()+"2."+qName+"]");
    this.initListener();
    if (_printLog)
      System.out.println("+AR13861+ jre2.constructor(): exit!!");
  }

  /**
   * onException() - listener to listen EXCEPTIONs of JMS connection.
   * it reconnects to the MsgQSvr when it receives exceptions due to
   * conn break between msgQSvr.
   * @param jmse JMS exception
   */
  public void onException(javax.jms.JMSException jmse) {
    try {
      System.out.println(svcName + "2.onException() : starts");
      // A failed reconnect is only logged here. close() has already set the receiver to null, so a
      // later receive throws "not accessible" unless a new receiver was created.
      this.resetListener();
    } catch (NotificationException e) {
      System.out.println("onException(jmse.e) failed to recoonect, caught "+
                         e.toString());
      return;
    }
    if (JMSUtil.isLoggable(10001)) {
      System.out.println(svcName+".onException() re-register Qreceiver"+ jmse.toString());
    }
  }

  /**
   * Closes the current receiver and connects again.
   */
  private void resetListener()
    throws NotificationException
  {
    // Closing first releases the old receiver, session and connection and sets dsq to null, so
    // initListener starts from a fresh JMSQCommon and a new comm id.
    this.close();
    this.initListener();
  }

  public void enablePrint(boolean b) {
    _printLog = b;
  }

  /**
   * Connects to the queue, retrying the connection up to dsq._retry times.
   */
  private void initListener()
    throws NotificationException
  {
    try {
      if (JMSUtil.isLoggable(10000))
        System.out.println(svcName +
                           "2.initListener(+AR13861+) start "+
                           "BULK-TRANSACTION receiver");

      // dsq is null after close(), so it is fetched again before reading the comm id.
      if (dsq == null) dsq = JMSQCommon.getQCommon();
      commId = dsq.getCommId();
      if (JMSUtil.isLoggable(10000))
        System.out.println(svcName+"2.initListener() getQueueConnection.");
      
      // Without a connection factory there is nothing to retry, so this fails at once with code
      // 2500.
      if (dsq.qcf == null) {
        throw new NotificationException(2500,
                                        svcName+
                                        ".initListener() null JMS Connection Factory.");
      }
      // Each failed connect, whether a JMSException or a NullPointerException from the factory,
      // uses one retry, sleeps _interval * 100 ms and logs. With _retry 3 and _interval 5 there
      // are at most three attempts, with a 500 ms pause after each failure including the last,
      // then NotificationException 2500.
      int rcnt = dsq._retry;
      while (rcnt > 0) {
        try {
          qCon = dsq.qcf.createQueueConnection(NotifConstants.MQ_ADMIN,
                                               NotifConstants.MQ_PASSWD);
          break;
        } catch (java.lang.NullPointerException ne) {
          rcnt--;
          // An interrupt during the pause is ignored and the retry goes on.
          try { Thread.currentThread().sleep( dsq._interval * 100L );}
          catch (InterruptedException ie) {}
          System.out.println(svcName+"2.initListener(ne) : retry "+
                             (dsq._retry - rcnt)+ " out of "+ dsq._retry +
                             " times to reconnect.");
        } catch (JMSException je) {
          rcnt--;
          try { Thread.currentThread().sleep( dsq._interval * 100L );}
          catch (InterruptedException ie) {}
          System.out.println(svcName+"2.initListener() : retry "+
                             (dsq._retry - rcnt)+ " out of "+ dsq._retry +
                             " times to reconnect.");
        }
        if (rcnt <= 0) {
          System.out.println(svcName+
                             "2.initListener() : run out of retries to"+
                             " reconnect. throw JMS_ACCESS_PROBLEM exception.");
          throw new NotificationException(2500,
                                          svcName +
                                          ".initListener() run out"+
                                          " of retries to reconnect.");
        }
      }

      // The queue is looked up in JNDI by name; a NamingException becomes NotificationException
      // code 2501.
      queue = (Queue)JMSUtil.jndiLookup(qName);
      // Errors on the broker connection are delivered to onException, which reconnects.
      qCon.setExceptionListener(this);
      
      // always a transacted session: received messages are committed or
      // rolled back together
      qSess = qCon.createQueueSession(true, Session.SESSION_TRANSACTED);

      qRcver = qSess.createReceiver(queue);
      // Until the connection is started, receiveNoWait delivers no messages, so start() must come
      // after the receiver is set up.
      qCon.start();
      
      if(JMSUtil.isLoggable(10000))
        System.out.println(svcName + ".initListener() done.");
    } catch (javax.jms.JMSException e) {
      e.printStackTrace();
      System.out.println(svcName + "2.initListener(je) caught "
                         + e.toString());
      throw new NotificationException( 2500,
                                       svcName+".initListener(je): "+
                                       e.getMessage());
    } catch (NamingException e) {
      e.printStackTrace();
      System.out.println(svcName + " : JNDI lookup failed, caught "+
                         e.toString());
      throw new NotificationException( 2501,
                                       svcName + ".initListener(ne): JNDI"+
                                       " lookup failed , caught "+
                                       e.getMessage());
    }
    if (_printLog)
      System.out.println("+AR13861+ jre2.initListener(): exit!!");
  }
  
  /**
   * Polls up to cnt messages without waiting and stops at the first null, which means the queue
   * had nothing ready. For example, cnt 5 with two messages waiting returns an array of length 2.
   * The result is null, not an empty array, when nothing was read. A negative cnt makes the Vector
   * constructor throw IllegalArgumentException. Received messages stay in the open transaction
   * until commit or rollback.
   */
  public DSEventObj[] receive(int cnt)
    throws NotificationException 
  {
    // A changed comm id means the shared queue access was restarted, so the connection is rebuilt
    // before reading.
    if (commId != dsq.getCommId()) this.resetListener();
    if (qRcver == null) {
      System.out.println(
        svcName+"2.receive(cnt) Receiver not exists.");
      throw new NotificationException(
        2500,
        "Receiver of "+qName+" is not accessible.");
    }
    
    if (_printLog) ;
    Vector evts = new Vector(cnt);
    DSEventObj eo = null;
    int i = 0;
    for (i=0; i<cnt; i++) {
      try {
        // A message that is not an ObjectMessage throws ClassCastException, which this loop does
        // not catch.
        msg = (ObjectMessage)qRcver.receiveNoWait();

        // see specification for return value
        if (msg == null) break;

        //java.lang.NullPointerException occurs, when msg.getObject()
        // returns null.
        eo = (DSEventObj)msg.getObject();
        // A null payload is still added as a null entry. eo is dereferenced only in the timing log
        // below, and the NullPointerException catch just ends the loop.
        evts.add(eo);

        if (_printLog) {
          System.out.println(svcName + 
                             " receive2 event took "+
                             (System.currentTimeMillis() - eo.getTimestamp())+
                             " msec");
        }
      } catch (java.lang.NullPointerException ne) {
        break;
      } catch (javax.jms.JMSException e) {
        if (_printLog) {
          e.printStackTrace();
          System.out.println(svcName+"2.receive(cnt) caught "+e.toString());
        }
        // Unlike a connection failure, a receive error is not retried. Messages already read in
        // this call remain in the uncommitted transaction, and the caller should roll back.
        throw new NotificationException(2500,
                                        "failed to receive2. caught "+
                                        e.toString());
      }
    }
    if (_printLog) ;
    // Converts the collected events to an array sized to the number actually read.
    return (evts.isEmpty()) ? null : (DSEventObj[])evts.toArray(new DSEventObj[0]);
  }

  /**
   * rollback - Rollback a transaction that is being done.
   * @exception JMSException exception from MsgQ system
   */
  public void rollback()
    throws JMSException
  {
    try {
      // Returns every message received since the last commit to the queue for redelivery. After
      // close() the session is null and this does nothing.
      if (qSess != null) qSess.rollback();
    } catch (IllegalStateException re) {
      System.out.println(svcName + "2.rollback() **WARNING** NOT A TRANSACTED SESSION. simply exit.");
    } catch (javax.jms.JMSException je ) {
      System.out.println(svcName + "2.rollback() failed while rollback.");
      throw je;
    }
    if (_printLog)
      System.out.println("+AR13861+ jre2.rollback(): exit!!");
  }

  /**
   * commit - commit the transaction. In failure, rollback().
   * @exception JMSException exception from MsgQ system
   */
  public void commit()
    throws JMSException
  {
    try {
      // Commits every message received since the last commit or rollback.
      // TransactionRolledBackException is a subclass of JMSException, so its catch must come
      // before the general one.
      if (qSess != null) qSess.commit();
    } catch (IllegalStateException re) {
      System.out.println(
        svcName + "2.commit() **WARNING**" +
        " NOT A TRANSACTED SESSION. use acknowledge instead.");
    } catch (TransactionRolledBackException re) {
      // the transaction was rolled back instead of committed
      System.out.println(svcName + 
                         "2.commit() **WARNING**" +
                         " abandon commit due to rollback being called.");
    } catch (javax.jms.JMSException je ) {
      System.out.println(svcName + "2.commit() failed, rollback the transaction.");
      // Any other commit failure falls back to rollback, which may itself throw to the caller.
      this.rollback();
    }
    if (_printLog)
      System.out.println("+AR13861+ jre2.commit(): exit!!");
  }


  /*
   * close - closes the receiver and session and stops the common queue access.
   */
  public void close() {
    try {
      // Closes in order receiver, session, connection, then stops dsq. If any close throws, the
      // later steps and the nulling of the fields are skipped, and the error is logged only when
      // logging level 10000 is enabled.
      if (qRcver != null) qRcver.close();
      if (qSess != null) qSess.close();
      if (qCon != null) qCon.close();
      if (dsq != null) dsq.stop();
      // With these fields null, commit and rollback do nothing until initListener runs again.
      dsq = null;
      qSess = null;
      qCon = null;
      queue = null;
      qRcver = null;
    } catch (javax.jms.JMSException e) {
      if (JMSUtil.isLoggable(10000))
        System.out.println("close2(): stop previous thread." +
                           e.toString());
    }
    if (_printLog)
      System.out.println("+AR13861+ jre2.close(): exit!!");
  }
}
