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
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.NamingException;

/**
 * Use this class for delivering a DSEventObj through
 * a configured Publisher that posts events onto a Topic
 *
 * <pre>
 * - step 1 : get instance of JMSPublisher at pre-configured setting
 *            ie. TimeTolive
 *                Delivery Mode
 *                Priority
 * - step 2 : create an Object Message and insert
 *            DSEventObj into the message body
 * - step 3 : publish Object Message and active settings to a
 *            Topic
 * </pre>
 *
 */
public class JMSPublisher implements ExceptionListener
{
    private DSEventListener listener = null;

    // Common Q Environment
    private JMSQCommon  dsq = null;

    // JMS Servers environments
    private TopicConnection  tc     = null; /* JMS Server Connection    */
    private TopicSession     tsess  = null; /* JMS Server Session       */
    private Topic            topic  = null; /* JMS Server Topic         */
    private TopicPublisher   tpubr  = null; /* Pusher to publish events */

    private String   _name = null;      /* topic name          */

    // Configurable from JMSPublisher
    private int      _mode = DeliveryMode.NON_PERSISTENT;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private long     _ttl  = 5 * 60 * 1000;
    /**
     * 4 is the JMS default priority; setPriority accepts only 0 to 9.
     */
    private int      _priority = 4;
    private int      rc;
    private long     commId=0;

    private String   svcName;
    /**
     * Retry budget for emitEvent, passed through JMSUtil.retry on each failure and reset to 20
     * after every successful publish.
     */
    private int      recnt = 20;

    /**
     * Creates an instance of a JMSPublisher and connect to a default topic
     */
    public JMSPublisher(DSEventListener lnr) throws NotificationException
    {
       this(lnr, NotifConstants.TNAME_DSCONFIG);
    }

    /**
     * Creates an instance of a JMSPublisher and connect to a specific topic name
     */
    public JMSPublisher(DSEventListener lnr, String name) throws NotificationException
    {
      _name = name;
      if (lnr == null) 
	svcName = new String("JPubr("+Thread.currentThread().getName()+")."+name);
      else {
	listener = lnr;
	// A non-null listener must be a DSEventAdapter, or this cast throws ClassCastException.
	svcName = new String("JPubr["+((DSEventAdapter)lnr).getID()+"]."+name);
      }

      dsq = JMSQCommon.getQCommon();
      initialize();
    }

    /**
     * Sets up the connection to JMS Services, the TopicSession
     * and the TopicPublisher
     *
     * @exception NotificationException when an error is encountered.
     */
    private void initialize() throws NotificationException
    {
      try
      {
        if (JMSUtil.isLoggable(10001))
          System.out.println(svcName+".initialize() : starts.");

         if (this.dsq == null) this.dsq = JMSQCommon.getQCommon();
	 commId = this.dsq.getCommId();

         // With a null name no topic is looked up, so events must then be sent with
         // emitEvent(event, t).
         if (_name != null)
         {
	    topic = (Topic)JMSUtil.jndiLookup(_name);
         }
	 
	 // Create Connection, Session, and now Publisher

	 // Retry connection to JMS-server 
         if (JMSQCommon.tcf == null)
          throw new NotificationException(2500,
                                        svcName+".initListener() null JMS Connection Factory.");

	 int rcnt = this.dsq._retry;
	 // Same rule as the browser: _retry attempts, _interval seconds apart (defaults 30 and 5, up
	 // to 150 seconds), then code 2500. A NullPointerException from the factory counts as a failed
	 // attempt.
	 while (rcnt > 0) 
         {
	    try
            {
               tc = JMSQCommon.tcf.createTopicConnection(NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
               break;
	    }
            catch (NullPointerException ne)
            {
	       rcnt--;
	       try { 
                 Thread.sleep(this.dsq._interval*1000L); 
               } 
               catch (InterruptedException ie) {}
               System.out.println(svcName+".initialize(ne) : retry "
          	  + (this.dsq._retry-rcnt) + " out of "  + this.dsq._retry + " times to reconnect.");
	    }
            catch (JMSException je)
            {
	       rcnt--;
	       try { 
                 Thread.sleep(this.dsq._interval*1000L); 
               } 
               catch (InterruptedException ie) {}
               System.out.println(svcName+".initialize() : retry "
              	  + (this.dsq._retry-rcnt) + " out of "  + this.dsq._retry + " times to reconnect.");
	    }

            if (rcnt <= 0) // out of retries
            {
	      System.out.println(svcName+".initialize() : run out of retries to reconnect. throw JMS_ACCESS_PROBLEM exception.");
              throw new NotificationException(2500,
						svcName+".initialize() run out of retries to reconnect.");
            }
          }
           
	  // Client acknowledgement only governs consumed messages, and this session only publishes.
	  // The connection is never started, since sending does not need it.
	  tsess  = tc.createTopicSession(false, Session.CLIENT_ACKNOWLEDGE);
	  // no default topic: the topic is given on each publish
	  tpubr  = tsess.createPublisher(null);
          
          // Registered on each new connection, so its failures call onException, which rebuilds
          // the publisher, session and connection.
          tc.setExceptionListener(this);

         if (JMSUtil.isLoggable(10001))
          System.out.println(svcName+".initialize() : done.");
      }
      catch (JMSException e)
      {
 	  System.out.println(svcName+".initialize(je) : "+e.toString());
          throw new NotificationException(2500, "initialize(je): "+e.toString()); 
      }
      catch (NamingException e)
      {
	  System.out.println(svcName+".initialize(ne) : "+e.toString());
          throw new NotificationException(2501, "initialize(ne): JNDI Lookup failed, caught "+e.toString()); 
      }
    }

    /**
     * Listen to the exceptions that connection encounters
     * and reconnect the publisher.
     *
     * Implements JMS ExceptionListener Interface
     */
    public synchronized void onException(JMSException jmse)
    {
      try
      {
        System.out.println(svcName+".onException() starts.");

        // Runs under the same lock as emitEvent, so a publish never sees half-rebuilt fields. If
        // initialize fails, the publisher stays stopped and the exception is dropped.
        stop();
        initialize();
      } catch (NotificationException ne) {
        return;
      }
      if (JMSUtil.isLoggable(10001))
        System.out.println(svcName+".onException() reconnect caught "+jmse.toString()); 
    }

    /**
     * set time to live
     * <p>
     * If TimeToLive is greater than 0, it is used as the 
     * age of the message since put; otherwise the current value is kept.
     * The default duration is 5 mins.
     *
     * @param t <class>long</class> time to live in milliseconds
     */
    public void setTimeToLive(long t)
    {
	if (t > 0) this._ttl = t;
    }

    /**
     * set the priority of a message
     * <p>
     * Only values from 0 to 9 are accepted.
     * 
     * @param p <class>int</class> priority
     */
    public void setPriority(int p)
    {
        if (p < 10 && p >= 0) this._priority = p;
    }

    /** 
     * set delivery mode
     *
     * <p>
     * define a JMS delivery mode - DeliveryMode.PERSISTENT OR
     *				    DeliveryMode.NON_PERSISTENT
     * 
     * @param d <class>int<class>  
     */
    public void setDeliveryMode(int d)
    {
       switch(d) {
         case DeliveryMode.NON_PERSISTENT:
                _mode = d;
         case DeliveryMode.PERSISTENT:
                _mode = d;
         default:
      }
      if (JMSUtil.isLoggable(10001))
	System.out.println(svcName+".setDeliveryMode() : invalid deliveryMode = "+d);
    }

    /**
     * Publish an event to Topic
     *
     * @param event <class>DSEventObj</class> object to be delivered
     *
     * @exception NotificationException when error occurs.
     */
    public boolean emitEvent(DSEventObj event) throws NotificationException
    {
       return this.emitEvent(event, topic);
       
    }

    /**
     * Publish an event to Topic
     *
     * @param event <class>DSEventObj</class> object to be delivered
     *
     * @return <class>boolean</class> true for success
     *
     * @exception NotificationException when error occurs.
     */
    public synchronized boolean emitEvent(DSEventObj event, Topic t) throws NotificationException
    {
      // looping for retries
      while (true)
      try
      {
	// The shared id changes when any instance stops JMSQCommon or a new master starts. Closing the
	// connection also closes its session and publisher before initialize recreates them.
	if (this.commId != dsq.getCommId()) {
	  try { if (tc != null) tc.close(); }
	  catch (JMSException ce) {}
	  initialize();
	}

	ObjectMessage msg = tsess.createObjectMessage();
	msg.setObject(event);
	// Mode, priority and time to live are passed on each publish, so setter changes apply from the
	// next event.
	tpubr.publish(t, msg, _mode, _priority, _ttl);
        if (JMSUtil.isLoggable(10001))
          System.out.println(_name+".pubEvent() : etime="+new Date(event.getTimestamp()).toString());
        recnt = 20; // reset count --
        return true;
      }
      catch (JMSException e)
      {  
          // The same event is retried until JMSUtil.retry drives the budget below zero; then code
          // 2500 is thrown.
          recnt = JMSUtil.retry(recnt);
          if (recnt < 0) 
              throw new NotificationException(2500,
					_name+".pubEvent() : "+e.toString());

          // An exception whose text contains this code causes a full reconnect and an immediate
          // retry, without the pause below.
          int erc = e.toString().indexOf("C4036");
	  if (erc != -1) {
              // reconnect and publish again
              stop();
              initialize(); 
              continue;
          }

	  if (recnt == 20) 
	      System.out.println(_name+".pubEvent() exceed max_size, pause 2 seconds then re-publish. caught "+e.toString());

          // Other failures wait 2 seconds before publishing the same message again.
          try { Thread.sleep(2000); } 
          catch (InterruptedException ie) {}
       }
    }

    /**
     * Shut down a JMSPublisher
     */
    public synchronized void stop()
    {
      try
      {
        // Closed from publisher down to connection. dsq.stop() clears the shared factories and id
        // for every instance in the JVM. A close that throws skips the rest and leaves the fields
        // set.
        if (tpubr != null) tpubr.close();
        if (tsess != null) tsess.close();
        if (tc != null) tc.close();
        if (dsq != null) dsq.stop();
   
        dsq = null;
        tc = null;
        tsess = null;
        topic = null;
        tpubr = null;
      } catch (JMSException e) {
        if (JMSUtil.isLoggable(10001))
          System.out.println(_name+".shutdown(): stop previous thread." + e.toString());
      }
    }
}
