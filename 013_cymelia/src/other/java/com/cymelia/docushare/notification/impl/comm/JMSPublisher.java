package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.notification.NotificationException;

import java.util.Date;

import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.NamingException;

/**
 *   This is the TOPIC Publisher, with interface to emit the DSEventObj
 *     on the behalf of the Server;  Others can get access it
 *     by having a LISTENER from the matching topic.
 *
 *
 */
public class JMSPublisher
             implements ExceptionListener
{
  private DSEventListener    listener = null;
  private JMSQCommon         dsq = null;
  private TopicConnection   tc = null;
  private TopicSession      tsess = null;
  private Topic             topic = null;
  private TopicPublisher    tpubr = null;
  private String            _name = null;
  private int               _mode = DeliveryMode.NON_PERSISTENT;
  /**
   * Default time-to-live is 5*60*1000 = 300,000 ms. Only positive values replace it through
   * setTimeToLive.
   */
  private long              _ttl = 5 * 60 * 1000;   // time-to-live, default to 5 min (in millisec's)
  private int               _priority = Message.DEFAULT_PRIORITY;
  private int               rc;
  /**
   * Compared against dsq.getCommId() before each publish. A mismatch re-runs initialize against
   * the new shared connection.
   */
  private long               commId = 0;          // id of the JMSQCommon connection this publisher was set up with
  private String svcName;

  /**
   * Retry budget for emitEvent. It is passed through JMSUtil.retry on each failure and reset to 20
   * after any successful publish.
   */
  private int recnt = 20;   // counter for number of retries in re/trying for exception recovery

  /**
   *  Constructor.
   *  @param  lnr - DSEventListener;  the listener allowed to be bound to one Publisher (DONT START it in this class!)
   *  @param  name - String the pre-defined jndi name of the topic on JMS server
   *  @exception  NotificationException on JMS problems
   */
  public JMSPublisher(DSEventListener lnr, String name)
                     throws NotificationException
  {
    _name = name;
    if ( lnr == null ) {
      svcName = new String("JPubr("+Thread.currentThread().getName()+")."+name);
    } else {
      listener = lnr;
      // Assumes every non-null listener is a DSEventAdapter, because its ID goes into the service
      // name.
      svcName = new String("JPubr["+((DSEventAdapter) lnr).getID()+"]."+name);
    } // (lnr == null) //

    this.dsq = JMSQCommon.getQCommon();

    initialize();
  } // JMSPublisher() //

  public JMSPublisher(DSEventListener lnr)
                     throws NotificationException
  {
    this(lnr, NotifConstants.TNAME_DSCONFIG);
  } // JMSPublisher() //

  //-- Publisher initialization
  private void initialize()
                throws NotificationException
  {
    try {
      if ( JMSUtil.isLoggable(10001) )
        System.out.println(svcName + ".initialize() : starts.");

      if ( this.dsq == null )
        this.dsq = JMSQCommon.getQCommon();

      this.commId = dsq.getCommId();

      // A null name leaves topic null. In that case callers must use emitEvent(event, Topic) with
      // an explicit topic.
      if ( _name != null )
        topic = (Topic) JMSUtil.jndiLookup(_name);

      if ( JMSQCommon.tcf == null ) throw new NotificationException(2500, svcName + ".initListener() null JMS Connection Factory.");

      // Same retry rule as the connection step: up to _retry attempts with _interval seconds
      // between them, and an exception after the last one.
      int rcnt = dsq._retry;
      while ( rcnt > 0 ) {
          try {
            tc = JMSQCommon.tcf.createTopicConnection(NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
            break;

          } catch (NullPointerException ne) {
            rcnt--;

            try {
              Thread.currentThread().sleep(dsq._interval*1000L);
            } catch (InterruptedException ie) {
            }
            System.out.println(svcName + ".initialize(ne) : retry " + (dsq._retry - rcnt) + " out of " + dsq._retry + " times to reconnect.");

          } catch (JMSException je) {
            rcnt--;

            try {
              Thread.currentThread().sleep(dsq._interval*1000L);
            } catch (InterruptedException ie) {
            }
            System.out.println(svcName + ".initialize() : retry " + (dsq._retry - rcnt) + " out of " + dsq._retry + " times to reconnect.");
          }

          if ( rcnt <= 0 ) {
            System.out.println(svcName + ".initialize() : run out of retries to reconnect. throw JMS_ACCESS_PROBLEM exception.");
            throw new NotificationException(2500, svcName + ".initialize() run out of retries to reconnect.");
          }

      } // while (rcnt > 0) //

      // CLIENT_ACKNOWLEDGE only affects consumers. This session is used only to create messages
      // and publish them.
      tsess = tc.createTopicSession(false, Session.CLIENT_ACKNOWLEDGE);
      // The publisher has no fixed destination, so each publish call names its topic. This lets
      // one publisher serve both emitEvent overloads.
      tpubr = tsess.createPublisher(null);
      // The connection is never started, because a publish-only connection does not need start()
      // to send.
      tc.setExceptionListener(this);
      if ( JMSUtil.isLoggable(10001) )
        System.out.println(svcName + ".initialize() : done.");

    } catch (JMSException e) {
      System.out.println(svcName + ".initialize(je) : " + e.toString());
      throw new NotificationException(2500, "initialize(je): " + e.toString());
    } catch (NamingException e) {
      System.out.println(svcName + ".initialize(ne) : " + e.toString());
      throw new NotificationException(2501, "initialize(ne): JNDI Lookup failed, caught " + e.toString());
    } // catch //
  } // initialize() //

  /**
   *  exception listener implementation for JMS error on the topic connection.
   *  @see  javax.jms.ExceptionListener
   */
  public synchronized void onException(JMSException jmse) {
    try {
      System.out.println(svcName + ".onException() starts.");
      // stop() clears dsq, and initialize() fetches it again. If reconnection fails, the error is
      // dropped silently.
      stop();
      initialize();
    } catch (NotificationException ne) {
      return;
    }

    if ( JMSUtil.isLoggable(10001) )
      System.out.println(svcName + ".onException() reconnect caught " + jmse.toString());
  } // onException() //

  /**
   *  (1) setter for 'time-to-live' of message in milli second.
   *  @see  javax.jms.Message
   *  @param  long t - the positive amount of 'time-to-live'(positive value only) in milli second unit
   */
  public void setTimeToLive(long t) {
    // A zero or negative value is ignored and the current time-to-live stays.
    if ( t > 0 )
      _ttl = t;
  } // setTimeToLive() //

  /**
   *  (2) setter for the priority level for JMS publishing.
   *  @see  javax.jms.Message
   *  @param  p - int; the message priority [0-9]
   */
  public void setPriority(int p) {
    // JMS priorities run 0..9. A value outside that range leaves the priority unchanged.
    if ( p < 10 && p >= 0 )
      _priority = p;
  } // setPriority() //

  /**
   *  (3) setter for message delivery mode.
   *  @see  javax.jms.DeliveryMode
   *  @param  d - int; use only the javax.jms.DeliveryMode constants (PERSISTENT or NON_PERSISTENT)
   */
  public void setDeliveryMode(int d) {

    switch (d) {
      case DeliveryMode.PERSISTENT   :     _mode = d;
      case DeliveryMode.NON_PERSISTENT :   _mode = d;
                                          break;
      default :
        if ( JMSUtil.isLoggable(10001) )
          System.out.println(svcName + ".setDeliveryMode() : invalid deliveryMode = " + d);
    }
  } // setDeliveryMode //

  /**
   *  publish message to the bound JNDI/topic (name set in ctor, NotifConstants.TNAME_DSCONFIG as default).
   *  @param  event - DSEventObj
   *  @return  boolean; true if successful
   *  @exception  NotificationException on JMS problem
   */
  public boolean emitEvent(DSEventObj event)
                          throws NotificationException
  {
    return emitEvent(event, topic);
  } // emitEvent() //


  /**
   *  publish message to the given JNDI/topic.
   *  @param  event - DSEventObj
   *  @param  t - Topic to publish to
   *  @return  boolean; true if successful
   *  @exception  NotificationException on JMS problem
   */
  public synchronized boolean emitEvent(DSEventObj event, Topic t)
                          throws NotificationException
  {
    // Loops until a publish succeeds or JMSUtil.retry reports a negative count. When that happens,
    // the JMSException is wrapped and thrown.
    while ( true ) { //-- for recovery publishing
      try {
        if ( commId != this.dsq.getCommId() ) {
          try {
            if ( this.tc != null )
              this.tc.close();
          } catch (JMSException ce) {
          }
          initialize();
        }

        ObjectMessage msg = tsess.createObjectMessage();

        msg.setObject(event);
        tpubr.publish(t, msg, _mode, _priority, _ttl);
        if ( JMSUtil.isLoggable(10001) )
          System.out.println(_name + ".pubEvent() : etime=" + new Date(event.getTimestamp()).toString());

        recnt = 20;
        return true;

      } catch (JMSException e) {
        recnt = JMSUtil.retry(recnt);
        if ( recnt < 0 )
          throw new NotificationException(2500, _name + ".pubEvent() : " + e.toString());

        // Error code C4036 leads to a full reconnect. Any other JMS error leads to a 2-second
        // pause and the same publish on the existing session.
        if (e.toString().indexOf("C4036") != -1) {
          stop();
          initialize();

        } else {                                              // exception other than JMSC4036 //
          if (recnt == 20)
            System.out.println(_name + ".pubEvent() exceed max_size, pause 2 seconds then re-publish. caught " + e.toString());

          try {
            Thread.currentThread().sleep(2000L);
          } catch (InterruptedException ie) {
          } // thrown wait() //
        } // (e.toString().indexOf("C4036") != -1) //
      } // reconnect publisher on the exception JMSC4036 //

    } // while (true) //

  } // emitEvent() //

  public synchronized void stop() {

    try {
      // Resources are closed in reverse order of creation: publisher, then session, then the
      // topic connection, then the shared JMSQCommon.
      if ( this.tpubr != null )
        this.tpubr.close();

      if ( this.tsess != null )
        this.tsess.close();

      if ( this.tc != null )
        this.tc.close();

      if ( this.dsq != null )
        this.dsq.stop();

      // The fields are cleared only if every close succeeded. A JMSException leaves them set, and
      // the error is only logged.
      this.dsq = null;
      this.tc = null;
      this.tsess = null;
      this.topic = null;
      this.tpubr = null;
    } catch ( JMSException e ) {
      if ( JMSUtil.isLoggable(10001) )
        System.out.println(_name + ".shutdown(): stop previous thread." + e.toString());
    }
  } // stop() //

}   // public class JMSPublisher //
