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
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TransactionRolledBackException;
import javax.naming.NamingException;

/**
 * JMSQ's Dynamic Message Listener class
 * The id of the service is part of svcName to distinguish which service
 * reports a message.
 * bulk- reads up to cnt msgs.  If TRANSACTION, rolls back or commits all msgs together.
 */
public class JMSQReceiver implements ExceptionListener {

  private JMSQCommon dsq = null;
  private QueueConnection qCon = null;
  private QueueSession qSess = null;
  private Queue queue = null;
  private QueueReceiver qRcver = null;
  private String qName = null;
  private long commId = 0;
  private String svcName;
  private ObjectMessage msg = null;
  public static final boolean BULK = true;
  public static final boolean SINGLETON = false;
  public static final boolean TRANSACTION = true;
  public static final boolean NOT_TRANSACTION = false;
  private boolean _bulk = SINGLETON;
  private boolean _transaction = TRANSACTION;

  /**
   * Constructor
   *
   * @param lnr a listener which can receive (DSEventAdapter) events
   * @exception NotificationException thrown when failed to init the listener.
   */
  public JMSQReceiver(DSEventListener lnr)
    throws NotificationException
  {
    this(lnr, "");
  }

  /**
   * Constructor
   *
   * @param lnr a listener which can receive (DSEventAdapter) events
   * @param qname the name of Queue to listen to
   * @exception NotificationException thrown when failed to init the listener.
   */
  public JMSQReceiver(DSEventListener lnr, String qname)
    throws NotificationException
  {
    this(lnr, qname, SINGLETON);
  }

  /**
   * Constructor for given bulk mode
   *
   * @param lnr a listener which can receive (DSEventAdapter) events
   * @param qname the name of Queue to listen to
   * @param bulk BULK for a transacted bulk receiver, SINGLETON otherwise
   * @exception NotificationException thrown when failed to init the listener.
   */
  public JMSQReceiver(DSEventListener lnr, String qname, boolean bulk)
    throws NotificationException
  {
    _bulk = bulk;
    // Bulk and transaction always go together here. A BULK receiver gets a transacted session, and
    // a SINGLETON receiver gets a client-acknowledge one.
    if (_bulk) { _transaction = TRANSACTION; }
    else { _transaction = NOT_TRANSACTION; }

    // lnr must be a DSEventAdapter. Its ID is matched against the hashCode of each known service
    // name, and each service is pinned to one queue. A mismatched qname is logged and replaced
    // rather than rejected.
    int id = ((DSEventAdapter)lnr).getID();
    if (id == "vindexingsvc".hashCode()) {
      if (!NotifConstants.QNAME_IDX.equals(qname)) {
        System.out.println(svcName + ".constructor(idx) : ***WARN**" +
                           " Different qname according to service id, qname="+
                           qname);
        qname = NotifConstants.QNAME_IDX;
      }
    } else if (id == "contextSearch".hashCode()) {
      if (!NotifConstants.QNAME_CONTEXTSEARCH.equals(qname)) {
        System.out.println(svcName + ".constructor(contextsearch) : ***WARN**" +
                           " Different qname according to service id, qname="+
                           qname);
        qname = NotifConstants.QNAME_CONTEXTSEARCH;
      }
    } else if (id == "subscriptionsvc".hashCode()) {
      if (!NotifConstants.QNAME_SUBS.equals(qname)) {
        System.out.println(svcName + ".constructor(subscription) : ***WARN**" +
                           " Different qname according to service id, qname="+
                           qname);
        qname = NotifConstants.QNAME_SUBS;
      }
    } else {
      // Any other ID fails with code 1 before any JMS resource is created.
      System.out.println(svcName + ".constructor(UNKNOWN) : ***ERROR**" +
                         " Not Implement service, id="+id);
      throw new NotificationException(1,
                                      svcName+".constructor(UNKNOWN) ***ERROR**"+
                                      " Not Implement service, id="+id);
    }

    qName = qname;
    dsq = JMSQCommon.getQCommon();
    svcName = new String("JRcvr["+
                         ((DSEventAdapter)lnr).getID()+"."+qName+"]");
    this.initListener();
  }

  /**
   * onException() - listener to listen EXCEPTIONs of JMS connection.
   * it reconnects to the MsgQSvr when it receives exceptions due to
   * conn break between msgQSvr.
   * @param jmse JMS exception
   */
  public void onException(javax.jms.JMSException jmse) {
    try {
      System.out.println(svcName + ".onException() : starts");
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
    this.close();
    this.initListener();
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
                           ".initListener() start "+
                           ((_bulk)? "BULK": "SINGLETON") +
                           "-"+
                           ((_transaction)? "TRANSACTION" : "NOT_TRANSACTION") +
                           " receiver");

      if (dsq == null) dsq = JMSQCommon.getQCommon();
      // The ID is recorded so that receive can detect a replaced common connection.
      commId = dsq.getCommId();
      if(JMSUtil.isLoggable(10000))
        System.out.println(svcName+".initListener() getQueueConnection.");
      
      if (dsq.qcf == null) {
        throw new NotificationException(2500,
                              svcName+".initListener() null JMS Connection Factory.");
      }
      // Each failed attempt sleeps _interval seconds before the next. For example, _retry=3 and
      // _interval=5 gives at most 3 attempts and 15 s of sleeping before code 2500 is thrown.
      int rcnt = dsq._retry;
      while (rcnt > 0) {
        try {
          qCon = dsq.qcf.createQueueConnection(NotifConstants.MQ_ADMIN,
                                               NotifConstants.MQ_PASSWD);
          break;
        } catch (java.lang.NullPointerException ne) {
          rcnt--;
          // An interrupt only cuts the wait short and does not stop the retries.
          try { Thread.currentThread().sleep( dsq._interval * 1000L );}
          catch (InterruptedException ie) {}
          System.out.println(svcName+".initListener(ne) : retry "+
                             (dsq._retry - rcnt)+ " out of "+ dsq._retry +
                             " times to reconnect.");
        } catch (JMSException je) {
          rcnt--;
          try { Thread.currentThread().sleep( dsq._interval * 1000L );}
          catch (InterruptedException ie) {}
          System.out.println(svcName+".initListener() : retry "+
                             (dsq._retry - rcnt)+ " out of "+ dsq._retry +
                             " times to reconnect.");
        }
        if (rcnt <= 0) {
          System.out.println(svcName+".initListener() : run out of retries to"+
                             " reconnect. throw JMS_ACCESS_PROBLEM exception.");
          throw new NotificationException(2500,
                                          svcName + ".initListener() run out"+
                                          " of retries to reconnect.");
        }
      }
      // A transacted session commits or rolls back the whole batch. CLIENT_ACKNOWLEDGE instead
      // needs acknowledge(), which in JMS covers every message the session has consumed so far.
      if (_bulk && _transaction) {
        qSess = qCon.createQueueSession(true, Session.SESSION_TRANSACTED);
      } else {
        qSess = qCon.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
      }
      queue = (Queue)JMSUtil.jndiLookup(qName);
      
      // With this listener, a broken broker connection calls onException, which closes and
      // rebuilds the connection, session and receiver.
      qCon.setExceptionListener(this);

      qRcver = qSess.createReceiver(queue);
      // Delivery begins only after start, once the receiver exists.
      qCon.start();
      
      if(JMSUtil.isLoggable(10000))
        System.out.println(svcName + ".initListener() done.");
    } catch (javax.jms.JMSException e) {
      e.printStackTrace();
      System.out.println(svcName + ".initListener(je) caught "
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
  }
  
  private DSEventObj[] receive(int cnt, boolean trans)
    throws NotificationException
  {
    // Switching between receive() and receive(cnt) rebuilds the session in the other mode. Asking
    // for a transaction also forces bulk.
    if (_transaction != trans) {
      _transaction = trans;
      if (trans) _bulk = BULK;
      this.resetListener();
    }
    // If the common connection ID changed since initListener, the session belongs to an old
    // connection and is rebuilt.
    if (commId != dsq.getCommId()) this.resetListener();
    if (qRcver == null) {
      System.out.println(svcName+".receive(cnt) Receiver not exists.");
      throw new NotificationException(2500,
                                      "Receiver of "+qName+" is not accessible.");
    }
    
    // The array always has cnt slots. When the queue runs dry, the rest stay null, so callers must
    // stop at the first null. A cnt of 0 gives an empty array.
    DSEventObj evts[] = new DSEventObj[cnt];
    // This retry budget covers the whole call, not each message. The first failure prints the
    // stack trace, ten failures are retried, and the eleventh throws code 2500.
    int retry = 10;
    for (int i=0; i<cnt; i++) {
      try {
        msg = (ObjectMessage)qRcver.receiveNoWait();
        // see specification for return value
        if (msg == null) {
          evts[i] = null;
          break;
        }
        // The last message is kept in msg because acknowledge() acknowledges through it.
        evts[i] = (DSEventObj)msg.getObject();
        if (JMSUtil.isLoggable(10000)) {
          System.out.println(svcName + " +IMQ_TURNAROUND+ receive an event took "+
                             (System.currentTimeMillis() - (evts[i]).getTimestamp())+" msec");
        }
      } catch (java.lang.NullPointerException ne) {
        //java.lang.NullPointerException occurs, when msg.getObject()
        evts[i] = null;
        break;
      } catch (javax.jms.JMSException e) {
        if (retry-- == 10) {
          e.printStackTrace();
          System.out.println(svcName+".receive(cnt) caught "+e.toString());
        }
        if (retry < 0) {
          throw new NotificationException(2500,
                                          "failed to receive. caught "+e.toString());
        } else {
          System.out.println(svcName+".receive(cnt) retry "+
                             (10-retry)+ "'th time to receive.");
          // Stepping i back makes the retry refill the same slot.
          i--;
          continue;
        }
      }
    }
    return evts;
  }

  /**
   * This form is always transacted and must be followed by commit() or rollback().
   */
  public DSEventObj[] receive(int cnt)
    throws NotificationException 
  { return this.receive(cnt, TRANSACTION); }

  /**
   * receive - receive the next message.
   * If this dynamic message receiver is owned by a transacted, the receive
   * should be called with commit() or rollback().
   * It does not wait; null is returned when no message is available.
   * @return DSEventobj the next message produced for the Message receiver.
   * @exception NotificationException if the receiver is not accessible
   */
  public DSEventObj receive()
    throws NotificationException 
  { return this.receive(1, NOT_TRANSACTION)[0]; }

  /**
   * acknowledge - this method acknowledges the messages delivered in an
   * open non-transacted session.
   * @exception JMSException throws if broker encounters an internal error
   */
  public void acknowledge()
    throws JMSException
  {
    try {
      // With nothing received yet this does nothing. Otherwise it acknowledges everything consumed
      // in the session up to this message.
      if (msg != null) msg.acknowledge();
    } catch (IllegalStateException re) {
      System.out.println(svcName + ".commit() **WARNING** acknowledge a closed session. simply exit.");
    } catch (javax.jms.JMSException je ) {
      System.out.println(svcName + ".commit() interal error while" +
                         " acknowledge.");
      throw je;
    }
  }

  /**
   * rollback - Rollback a transaction that is being done.
   * @exception JMSException exception from MsgQ system
   */
  public void rollback()
    throws JMSException
  {
    try {
      if (qSess != null) qSess.rollback();
    } catch (IllegalStateException re) {
      System.out.println(svcName + ".commit() **WARNING** NOT A TRANSACTED SESSION. simply exit.");
    } catch (javax.jms.JMSException je ) {
      System.out.println(svcName + ".commit() failed while rollback.");
      throw je;
    }
  }

  /**
   * commit - commit the message. If this message is not in a transaction,
   * simply acknowledge.In failure, rollback().
   * @exception JMSException exception from MsgQ system
   */
  public void commit()
      throws JMSException
  {
      try {
          if (qSess != null) {
              // The mode of the current session decides whether to commit or acknowledge.
              if (this._transaction) qSess.commit();
              else this.acknowledge();
          }
      } catch (IllegalStateException re) {
          System.out.println(svcName + ".commit() **WARNING** NOT A TRANSACTED SESSION. use acknowledge instead.");
          this.acknowledge();
      } catch (TransactionRolledBackException re) {
          // the transaction was rolled back instead of committed
          System.out.println(svcName + ".commit() **WARNING** abandon commit due to rollback being called.");
      } catch (javax.jms.JMSException je ) {
          System.out.println(svcName + ".commit() failed, rollback the transaction.");
          // On a commit failure the batch is rolled back so the broker redelivers it. Only a
          // rollback failure reaches the caller.
          this.rollback();
      }
  }


  /*
   * close - closes the receiver and session and stops the common queue access.
   */
  public void close() {
    try {
      if (qRcver != null) qRcver.close();
      if (qSess != null) qSess.close();
      if (qCon != null) qCon.close();
      if (dsq != null) dsq.stop();
      // The common access is dropped so that the next initListener fetches it again through
      // getQCommon.
      dsq = null;
      qSess = null;
      qCon = null;
      queue = null;
      qRcver = null;
    } catch (javax.jms.JMSException e) {
      if (JMSUtil.isLoggable(10000))
        System.out.println("stop(): stop previous thread." +
                           e.toString());
    }
  }
}
