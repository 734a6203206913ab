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
import javax.jms.TransactionRolledBackException;
import javax.naming.NamingException;

/**
 * <p>JMS Receiver Class</p>
 * <p>Description: synchronous receiver of a JMS Queue:
 * - Create a QueueConnection, retrying on failure
 * - Create a session and a receiver
 * - Revert to create new resources after a fault
 */
public class JMSQReceiver implements ExceptionListener {

  /**
   * Shared communication state from JMSQCommon. close() stops it and drops it, and initListener()
   * fetches it again.
   */
  private JMSQCommon	dsq		= null;
  private	QueueConnection qCon	= null;		// connection
  private QueueSession	qSess	= null;		// session
  private Queue			queue	= null;		// destination
  private    QueueReceiver qRcver=null;	// receiver

  private String	qName		= null;	// QName
  /**
   * Snapshot of dsq.getCommId() taken when the resources were built. receive() rebuilds everything
   * when the current id differs.
   */
  private long		commId		= 0l;	// dsq.commId
  private String	svcName		= null;	// JRcvr[DoProcId.QName]

  /**
   * Last message taken by receive(), which acknowledge() acts on. A timed-out receive leaves it
   * null, so acknowledging afterwards does nothing.
   */
  private   ObjectMessage msg	= null;	// the actual message object of the Q

  /**
   * Receiving modes. BULK receives several messages in a transacted
   * session, SINGLETON receives single messages with client acknowledge.
   */
  public static final boolean BULK	    = true;		// use batch ACTIVE queue
  public static final boolean SINGLETON	= false;	// always ACTIVE singleton msg
  public static final boolean TRANSACTION	  = true;	// singleton message in a transaction
  public static final boolean NOT_TRANSACTION=false;	// singleton message w/o transaction

  private boolean	_bulk		= false;	// control bulk of singleton msgs
  private boolean	_transaction= true;		// default in transaction mode

  /**
   * JMSQReceiver constructor
   * @param lnr DSEventListener
   * @throws NotificationException
   */
  public JMSQReceiver(DSEventListener lnr) throws NotificationException {
    // Defaults to queue QNAME_IDX in singleton mode, which also means no transaction.
    this(lnr, NotifConstants.QNAME_IDX, false);
  }

  /**
   * JMSQReceiver constructor
   * @param lnr DSEventListener
   * @param qname String
   * @throws NotificationException
   */
  public JMSQReceiver(DSEventListener lnr, String qname)
      throws NotificationException {
    this(lnr, qname, false);
  }
  /**
   * JMSQReceiver constructor
   * @param lnr DSEventListener
   * @param qname String
   * @param bulk boolean
   * @throws NotificationException
   */
  public JMSQReceiver(DSEventListener lnr, String qname, boolean bulk)
      throws NotificationException {
    // bulk != true will force singleton
    _bulk = bulk;

	// otherwise default is onTransactionMode
    if (_bulk) {
      // The transaction flag follows the bulk flag: bulk gets a transacted session, singleton gets
      // client acknowledge.
      _transaction = true;
    } else {
      _transaction = false;
    }
    qName   = qname;
    dsq = JMSQCommon.getQCommon();
    // lnr must be a DSEventAdapter, or this throws ClassCastException. The name has the form
    // JRcvr[<listener id>.<queue name>] and only tags log lines.
    svcName = new String("JRcvr["+((DSEventAdapter)lnr).getID()+
                         "."+qName+"]");
    initListener();
  }

  /**
   * To implement the ExceptionListener interface, JMSQReceiver
   * should re-acquire Qconnection and re-instantiate qRcver.
   * @param jmse JMSException
   */
  public void onException( JMSException jmse ) {
    try {
      System.out.println(svcName+".onException() : starts");
      // A failure here is only logged, not passed on, so the receiver may be left without
      // resources.
      resetListener();
    }
	catch( NotificationException e ) {
      System.out.println("onException(jmse.e) failed to recoonect, caught "+
                         e.toString());
      return ;
    }

    if ( JMSUtil.isLoggable( 10001))
      System.out.println(svcName+
                         ".onException() re-register Qreceiver"+jmse.toString());
  }

  /**
   * reset MessageListner
   */
  private void resetListener() throws NotificationException {
    // close() also nulls dsq, so initListener() starts from a fresh JMSQCommon and a new commId
    // snapshot.
    close();
    initListener();
  }

  /**
   * initListner
   * @throws NotificationException
   */
  private void initListener() throws NotificationException {
    try {
       if ( JMSUtil.isLoggable( 10000)) {
        System.out.println(
          svcName+".initListener() start "+
          ((_bulk)?"BULK":"SINGLETON")+"-"+
          ((_transaction)?"TRANSACTION":"NOT_TRANSACTION")+" receiver");
      }
      if ( dsq == null)
          dsq = JMSQCommon.getQCommon();
      commId = dsq.getCommId();

      if ( JMSUtil.isLoggable( 10000))
        System.out.println(svcName+".initListener() getQueueConnection.");
      if ( dsq.qcf == null)
        throw new NotificationException( 2500,
                                         svcName+".initListener() null JMS Connection Factory.");

      // Each failed attempt sleeps dsq._interval seconds, and after dsq._retry failures
      // NotificationException 2500 is thrown. Example: _retry 3 and _interval 5 give three
      // attempts and three 5 s pauses, about 15 s before giving up.
      int rcnt = dsq._retry;
      while ( rcnt > 0) {
        try {
          qCon = dsq.qcf.createQueueConnection( NotifConstants.MQ_ADMIN,NotifConstants.MQ_PASSWD);
          break;	// connection made without JMSException
        }
        catch( NullPointerException ne) {
          rcnt--;
          try {
            Thread.currentThread().sleep(1000l * dsq._interval);//retry interval
          }
          catch ( InterruptedException ie) {
          }
          System.out.println(svcName+".initListener(ne) : retry "+
            (dsq._retry - rcnt) + " out of " + dsq._retry +" times to reconnect.");
        }

        catch( JMSException je)	{
          rcnt--;
          try {
            Thread.currentThread().sleep(1000l * dsq._interval);//retry interval
          }
          catch ( InterruptedException ie) {
          }
          System.out.println(svcName+".initListener() : retry "+
            (dsq._retry - rcnt) + " out of " + dsq._retry +" times to reconnect.");
          // continue to loop
        }
        // Reached only after a failed attempt, because a successful connection breaks out first.
        if ( rcnt <= 0) {
          System.out.println(svcName+".initListener() : run out of retries to reconnect. throw JMS_ACCESS_PROBLEM exception.");
          throw new NotificationException( 2500,svcName+".initListener() run out of retries to reconnect.");
        }
      } // end of while

      // bulk mode uses a transacted session, otherwise client acknowledge
      if ( _bulk && _transaction) {
        // For a transacted session the acknowledge mode argument is ignored, and messages are
        // settled by commit() or rollback().
        qSess = qCon.createQueueSession(true, 0);
      }
      else	{
        qSess = qCon.createQueueSession(false,
                                        QueueSession.CLIENT_ACKNOWLEDGE);
      }

      queue	= (Queue) JMSUtil.jndiLookup( qName);

      // Registered before start() so a later connection fault reaches onException(), which
      // rebuilds everything.
      qCon.setExceptionListener( this);

      qRcver = qSess.createReceiver(queue);
      // No message reaches receive() until the connection is started.
      qCon.start();

      if ( JMSUtil.isLoggable( 10000))
        System.out.println(svcName+".initListener() done.");
    }
    catch( JMSException e) {
      e.printStackTrace();
      System.out.println(svcName+".initListener(je) caught "+e.toString());
      throw new NotificationException( 2500,svcName+".initListener(je): "+e.getMessage());
    }
    catch( NamingException e) {
      e.printStackTrace();
      System.out.println(svcName+" : JNDI lookup failed, caught "+e.toString());
      throw new NotificationException( 2501,svcName+".initListener(ne): JNDI lookup failed , caught "+e.getMessage());
    }
  } // end of initListener()

  /**
   * receives up to cnt messages from the Queue, waiting up to 5 seconds
   * for each. The returned array ends with null when the Queue runs empty.
   *
   * @return DSEventObj[] of the next msgs in the Queue.
   * @exception NotificationException: a terminal or transient events
   * 				         threaten the caller thread.
   */
  private DSEventObj[] receive( int cnt, boolean trans)
      throws NotificationException {

    // adjust receiving mode
    if ( _transaction != trans) {
      // Switching into transaction mode also forces bulk, since only bulk plus transaction gives a
      // transacted session. Switching out leaves _bulk set but still yields a client-acknowledge
      // session.
      _transaction = trans;
      if ( trans) {
        _bulk= true;
      }
      resetListener();
    }
	// check dsq._commId
    if ( commId != dsq.getCommId())
		   resetListener();

    if( qRcver== null) {
       System.out.println(svcName+".receive(cnt) Receiver not exists.");
       throw new NotificationException( 2500,"Receiver of "+qName+" is not accessible.");
    }

    // Slots that are never filled stay null. Example: cnt 10 with 3 waiting messages gives three
    // events, then null from index 3 on.
    DSEventObj[]	evts = new DSEventObj[cnt];
    int	retry	= 10;	// retry times to get a single msg

    for ( int i = 0; i < cnt; i++) {
     	try {
        // receive(5000) returns null after 5 s without a message. getObject() on that null throws
        // NullPointerException, which ends the batch.
        msg = (ObjectMessage) qRcver.receive( 5000);  // timeout 5 sec.
        evts[i]= (DSEventObj) msg.getObject();
	    }
      catch( java.lang.NullPointerException ne) {
        // i times event has been pulled and all are good
        // no more event to deliver
		evts[i] = null;
		return evts;
      }
    	catch( javax.jms.JMSException e) {
        // The budget of 10 is shared by the whole batch, not per message. The stack trace prints
        // only on the first failure, and the 11th failure throws.
        if ( retry-- == 10) {
          e.printStackTrace();
          System.out.println(svcName+".receive(cnt) caught "+e.toString());
        }
        if ( retry < 0) {
          throw new NotificationException( 2500,"failed to receive. caught "+e.toString());
        }
        System.out.println(svcName+".receive(cnt) retry "+(10-retry)+
          "'th time to receive.");
        // Repeats the same slot so a failed read leaves no gap.
        i--;
      }
    }
    return evts;
  }

  /**
   * receive up to cnt msgs in a transaction.
   * @return DSEventObj[] next msgs in the Queue;
   * @throws NotificationException
   */
  public DSEventObj[] receive( int cnt) throws NotificationException {
    return receive( cnt, TRANSACTION);
  }

  /**
   * receive a single msg w/o transaction.
   * @return DSEventObj next msg in the Queue; null if none arrived;
   * @throws NotificationException
   */
  public DSEventObj receive() throws NotificationException {
    // Element 0 is null when no message arrived within 5 s.
    return receive( 1, NOT_TRANSACTION)[0];
  }

  /**
   * acknowledges the last received message
   * @throws JMSException
   */
  public void acknowledge() throws JMSException {
    try {
      // In client-acknowledge mode this acknowledges every message the session has consumed so
      // far, not just this one.
      if ( msg != null)  msg.acknowledge();
    }
    catch( javax.jms.IllegalStateException re) {
      System.out.println(svcName+
                         ".commit() **WARNING** acknowledge a closed session. simply exit." );
    }
    catch( javax.jms.JMSException je) {
      System.out.println(svcName+
                         ".commit() interal error while acknowledge.");
      throw je;
    }
  }

  /**
   * @throws JMSException
   */
  public void rollback() throws JMSException {
    try {
      if ( qSess != null)  qSess.rollback();
    }
    catch( javax.jms.IllegalStateException re) {
      System.out.println(svcName+
          ".commit() **WARNING** NOT A TRANSACTED SESSION. simply exit." );
    }
    catch( javax.jms.JMSException je) {
      System.out.println(svcName+
                         ".commit() failed while rollback.");
      throw je;
    }
  }


  /**
   * Commit if JMSQReceiver in transacted mode, use acknowledge if not.
   */
  public void commit() throws JMSException {
    try {
      if ( qSess != null) { qSess.commit(); }
    }
	catch( javax.jms.IllegalStateException re) {
      // A non-transacted session rejects commit with IllegalStateException, so singleton mode
      // falls through to acknowledge().
      System.out.println(svcName+
          ".commit() **WARNING** NOT A TRANSACTED SESSION. use acknowledge instead.");
      acknowledge();
    }
    catch( TransactionRolledBackException re) {
      System.out.println(svcName+
                         ".commit() **WARNING** abandon commit due to rollback being called.");
    }
    catch( javax.jms.JMSException je) {
      System.out.println(svcName+
                         ".commit() failed, rollback the transaction.");
      // Any other commit failure becomes a rollback, and the original exception is not rethrown.
      rollback();
    }
  }

  /**
   * Causes JMS messages to be shutdown.
   */
  public void close() {
    try {
      // Closed from the receiver outward. The fields are nulled only if every close succeeds.
      if ( qRcver != null)  qRcver.close();
      if ( qSess != null) 	qSess.close();
      if ( qCon != null) 	qCon.close();
      if ( dsq != null) 	dsq.stop();

      dsq	= null;
      qSess	= null;
      qCon	= null;
      queue	= null;
      qRcver= null;
    }
    catch( JMSException e) {
      if ( JMSUtil.isLoggable( 10000))
        System.out.println("stop(): stop previous thread."+e.toString());
    }
  }
}
