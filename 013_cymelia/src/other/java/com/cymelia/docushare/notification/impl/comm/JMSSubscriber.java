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
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;

/**
 *
 * <p>Description: asynchronous subscriber of a JMS Topic:
 * - Create a TopicConnection, retrying on failure
 * - Create a session and a subscriber
 * - Revert to create new resources after a fault
 *
 * Subscriber reacts to all the messages, notifies its own listener of a new event,
 * and let its listener to decide what things to do on the event. In this way, Subscriber
 * acts as the simplest plug-n-play mechanism to relay messages to an application.
 */
public class JMSSubscriber implements MessageListener, ExceptionListener {

  /**
   * Only this listener is set by the constructors. onMessage() turns to listener2 when this one is
   * null.
   */
  private DSEventListener	listener	= null;	// the real listener

  /**
   * use either of the listeners.
   * When listener is not null, listener2 will be null, vice versa
   */
  private DSListener	listener2	= null;	// the real listener2


  /**
   * stop() nulls this, and initListener() fetches it again.
   */
  private JMSQCommon	dsq			= null;

  private	TopicConnection tc		= null;	// connection
  private TopicSession	tsess		= null;	// session
  private Topic			topic		= null;	// destination
  private TopicSubscriber tsubr		= null;	// subscriber

  private String name		= null;	// topic name
  private long	commId		= 0l;	// dsq.commId
  /**
   * svcName = JSubr[ListenerId].TopicName
   */
  private String svcName	= null;

  // traces the call steps of onMessage()
  private String   StackTrace= "";

  /**
   * JMSSubscriber contstructor for DSEventListener on TNAME_DSCONFIG
   * @param lnr DSEventListener
   * @throws NotificationException
   */
  public JMSSubscriber( DSEventListener lnr) throws NotificationException {
    this( lnr, NotifConstants.TNAME_DSCONFIG);
  }

  /**
   * JMSSubscriber contstructor for listening on notification events
   * @param lnr DSEventListener
   * @param tname String Topic name
   * @throws NotificationException
   */
  public JMSSubscriber( DSEventListener lnr, String tname)
      throws NotificationException {
    name	= tname;
    listener= lnr;

    dsq = JMSQCommon.getQCommon();
    // lnr must be a DSEventAdapter. The name has the form JSubr[<listener id>].<topic name>.
    svcName = new String("JSubr["+ ((DSEventAdapter) lnr).getID()+
                         "]."+name);
    initListener();
  }

  /**
   * To implement the ExceptionListener interface, JMSSubscriber
   * should re-acquire the connection and re-instantiate the subscriber.
   * @param jmse JMSException
   */
  public void onException( JMSException jmse ) {
    topic= null;

    try {
      System.out.println(svcName+".onException() starts.");
      // stop() closes everything and drops dsq, so resetListener() rebuilds the topic, connection,
      // session and subscriber from scratch.
      stop();
      resetListener();
    }
    catch( Exception e) {
      e.printStackTrace();
      System.out.println(
          "onException(jmse.e) failed to reconnect, caught "+
          e.toString());
      // The failure is only logged, and the subscriber stays without a connection.
      return ;
    }
    if ( JMSUtil.isLoggable( 10001))
      System.out.println("onException() re-register message listener."+
                           jmse.toString());
  }

  /**
   * reset MessageListener
   * @throws NotificationException
   */
  private void resetListener() throws NotificationException {
    initListener();
  }

  /**
   * initialize message listener
   * @throws NotificationException
   */
  private void initListener() throws NotificationException {

    try {
       if ( JMSUtil.isLoggable( 10001))
         System.out.println(svcName+".initListener() starts.");
      if ( dsq == null)
          dsq = JMSQCommon.getQCommon();
      commId = dsq.getCommId();

      if ( JMSUtil.isLoggable( 10000))
        System.out.println(svcName+".initListener() calls jndiLookup.");
      // make sure this Topic has been set up in this system
      topic = (Topic) JMSUtil.jndiLookup( name);
      // The topic was looked up before this check, so a missing topic fails with 2501 before any
      // connection attempt.
      if ( dsq.tcf == null)
        throw new NotificationException( 2500,
                                         svcName+".initListener() null JMS Connection Factory.");

      // Up to dsq._retry attempts, dsq._interval seconds apart, then NotificationException 2500.
      int rcnt = dsq._retry;
      while ( rcnt > 0) {
        try {
          tc = dsq.tcf.createTopicConnection(
              NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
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
        if ( rcnt <= 0) {
          System.out.println(svcName+".initListener() : run out of retries to reconnect. throw JMS_ACCESS_PROBLEM exception.");
          throw new NotificationException( 2500,svcName+".initListener() run out of retries to reconnect.");
        }
      } // end of while

      // Non-transacted with client acknowledge, so onMessage() acknowledges each message itself.
      tsess	= tc.createTopicSession( false, TopicSession.CLIENT_ACKNOWLEDGE);

      StackTrace = "";
      tsubr	= tsess.createSubscriber( topic);
      // The handler and exception listener are set before start(), which begins delivery.
      tsubr.setMessageListener( this);
      tc.setExceptionListener( this);

      tc.start();
    }
    catch( NamingException ne) {
      System.out.println(svcName+" : JNDI lookup failed, caught "+ne.toString());
      throw new NotificationException( 2501,svcName+".initListener() JNDI lookup failed, caught "+ne.toString());
    }
    catch( JMSException e) {
      e.printStackTrace();
      System.out.println(svcName+".initListener(je) - "+e.toString());
      throw new NotificationException( 2500,svcName+".initListener(je): caught "+e.toString());
    }
  } // end of initListener()

  /**
   * @param m the received message
   */
  public void onMessage( Message m ) {
    try {// the message is always acknowledged to prevent endless redelivery
      StackTrace = "onMessage-> ";
      // A message that is not an ObjectMessage fails this cast. The general handler logs it at
      // ERROR level, and the finally block still acknowledges it.
      ObjectMessage msg = (ObjectMessage) m;
      Object event = msg.getObject();
      if ( event instanceof DSEventObj) {

        if ( JMSUtil.isLoggable( 10000))
          System.out.println(svcName+
                             ".onMessage() : jMsgId="+msg.getJMSMessageID()+
                             "\n\tevent="+((DSEventObj)event).toString());
        // when listening on DSEventObj notices, invoke listener directly
        if ( name.equals(NotifConstants.QNAME_EVT)) {
          // On the QNAME_EVT topic events go to notifyEvent(). On any other topic they go to
          // doProcess(), which needs listener to be a NotifServiceListener.
          StackTrace += "qSubrr.notifyEvent()> ";
          listener.notifyEvent( (DSEventObj) event);
        }
        else  {
          StackTrace += "qSubrr.doProcess("+listener+")> ";
          if ( listener == null) {
            if ( ! listener2.doProcess( (DSEventObj) event)) {
              if ( JMSUtil.isLoggable( 10001))
                System.out.println(svcName+
                                   ".onMessage(): *****failed on listener2, forward to errorQ, "+
								                   " event="+event.toString());
            }
          }
          else if ( ! ((NotifServiceListener)listener).doProcess( (DSEventObj) event)) {
            // A false result from doProcess() is only logged, and the message is still
            // acknowledged.
            if ( JMSUtil.isLoggable( 10001))
              System.out.println("onMessage(): *****failed, forward to errorQ, "+
								                 " event="+event.toString());
          }
        }
      }
	    else {
		    // Payloads of any other type are only logged and then acknowledged.
		    if ( JMSUtil.isLoggable( 10001))
        System.out.println(svcName+
                           " : Invalid event : "+event.getClass().getName());
      }
    }
    catch( javax.jms.JMSException je) {
      StackTrace += "onJMSException> ";
      System.out.println("onMessage(je) "+" stacks--\n\t"+StackTrace+
                         ", "+je.toString());
    }
    catch( Exception e) {
      if ( JMSUtil.isLoggable( 40000))
        System.out.println("onMessage(e) "+" stacks--\n\t"+StackTrace+
                           ", caught "+e.toString());
    }
    finally {
      try {
        StackTrace += "acknowledge()> ";
        // Runs whether processing succeeded, failed or threw. In client-acknowledge mode it also
        // covers earlier messages of this session.
        m.acknowledge();
      }
      catch( javax.jms.JMSException jmse) {
        if ( JMSUtil.isLoggable( 10000))
          System.out.println("m.acknowledge(jmse) : stacks--> "+StackTrace+
                             ", caught "+jmse.toString());
      }
    }
  }


  /**
   * causes JMS Message listener to stop receiving
   */
  public void stop() {
    try {
      // Closing the connection also closes its sessions and subscribers, so the closes that follow
      // act on closed objects, which JMS permits.
      if( tc != null)	tc.close();
      if( tsubr != null)	tsubr.close();
      if( tsess != null)	tsess.close();
      if( dsq != null)	dsq.stop();

      StackTrace	= "";
      dsq	= null;
      tc	= null;
      tsess	= null;
      topic	= null;
      tsubr	= null;

      if ( JMSUtil.isLoggable( 10001))
        System.out.println("qSubr.stop(): stop");
    }
    catch( JMSException e) {
      if ( JMSUtil.isLoggable( 10000))
        System.out.println("stop(): stop previous thread."+e.toString());
    }
  }
}
