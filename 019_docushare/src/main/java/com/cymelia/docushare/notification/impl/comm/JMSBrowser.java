package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.notification.NotificationException;

import java.util.Enumeration;
import java.util.Vector;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

/**
 * Use this class to examine DSEventObj contents
 * <p>
 * This a common queue browser.
 *
 * <p>
 * Every QueueBrowser is created from a Session.
 * The browser is closed after each look through the defined queue.
 *
 */
public class JMSBrowser implements ExceptionListener
{
    // Common Q Environment
    private JMSQCommon  dsq = null;
    private QueueConnection qCon  = null; /* JMS Queue Connection.    */
    private QueueSession qSess    = null; /* JMS Queue Session.       */
    private Queue queue = null;
 
    private String   _name = null;      /* queue name               */

    /**
     * Snapshot of the shared JMSQCommon id taken at connect time. browse() reconnects when the
     * shared id no longer matches, for example after any instance in the JVM called stop().
     */
    private long     commId = 0;        /* QCommon id               */

    private String   svcName;

    /**
     * set up a default browser
     * @throws NotificationException
     */
    public JMSBrowser()
      throws NotificationException
    {
      // QNAME_IDX is also the name that browse(String) recognizes, so that call reuses the queue
      // looked up here instead of doing a new JNDI lookup.
      this(NotifConstants.QNAME_IDX);
    }

    /**
     * set up a browser connected to a specified queue
     * @throws NotificationException
     */
    public JMSBrowser(String qname) throws NotificationException
    {
      _name = qname;
      // Builds a new JMSQCommon. If no master exists yet, this one becomes master and sets the
      // shared id that commId copies later.
      dsq = JMSQCommon.getQCommon();
      svcName = new String("JBsr["+_name+"]");

      initListener();
    }

    /**
     * Listen to the exceptions that connection encounters
     * and reconnect the browser.
     *
     * Implements JMS ExceptionListener Interface
     */
    public void onException(JMSException jmse)
    {
      try
      {
        System.out.println(svcName+".onException() starts.");

	// Closing first releases the shared factories, so the following initListener looks them up
	// again. If reconnecting fails, the browser is left closed and the original exception is not
	// logged.
	resetListener();
      } catch (NotificationException ne) {
        System.out.println(svcName+".onException() reconnect failed, caught "+ne.toString());
        return;
      }  
      if (JMSUtil.isLoggable(10001))
        System.out.println(svcName+".onException() reconnect caught "+jmse.toString()); 
    }

    /**
     * Close all connections and init listener all over again
     */
    private void resetListener()
      throws NotificationException
    {
      close();      /** close all the connections on error */
      initListener();
    }
 
    /**
     * initiate browser and lookup the definition of queue for browsing 
     *
     * @exception NotificationException  when JMSException occurs
     */
    private void initListener() throws NotificationException
    {
      try
      {
        if (JMSUtil.isLoggable(10001))
          System.out.println(svcName+".initListener() starts..");

        if (this.dsq == null) this.dsq = JMSQCommon.getQCommon();
	// Taken before connecting, so a change of the shared id during setup shows up as stale on the
	// next browse.
	this.commId = this.dsq.getCommId();

        if (JMSUtil.isLoggable(10001))
          System.out.println(svcName+".initListener() getQueueConnection.");

        if (JMSQCommon.qcf == null)
          throw new NotificationException(2500, 
					svcName+".initListener() null JMS Connection Factory."); 

	// Retry to connect to JMS-server        
	int rcnt = this.dsq._retry;
        // Each failed attempt sleeps _interval seconds. With the defaults of 30 retries and 5
        // seconds, that is up to 150 seconds before giving up with code 2500.
        while (rcnt > 0) 
        {
           try 
           {
	      qCon = JMSQCommon.qcf.createQueueConnection(NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
              break;
           }
           catch (NullPointerException ne)
           {
              // A NullPointerException from the factory counts as a failed attempt, just like a
              // JMSException. An interrupted sleep is ignored and the attempt still counts.
              rcnt--;
              try { 
                 Thread.sleep(this.dsq._interval*1000L); 
              } 
              catch (InterruptedException ie) {}
              System.out.println(svcName+".initListener(ne) : retry "
              	+ (this.dsq._retry-rcnt) + " out of "  + this.dsq._retry + " times to reconnect.");
           }
           catch (JMSException je)
           {
	      rcnt--;
              try { 
                 Thread.sleep(this.dsq._interval*1000L); 
              } 
              catch (InterruptedException ie) {}
              System.out.println(svcName+".initListener(je) : retry "
              	+ (this.dsq._retry-rcnt) + " out of "  + this.dsq._retry + " times to reconnect.");
           }

           if (rcnt <= 0) // out of retries
           {
	     System.out.println(svcName+".initListener() : run out of retries to reconnect. throw JMS_ACCESS_PROBLEM exception.");
             throw new NotificationException(2500,
						svcName+".initListener() run out of retries to reconnect.");
           }
        }

	qSess = qCon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

	// Get a Queue instance for verification of queue name
	queue =  (Queue)JMSUtil.jndiLookup(_name);

      if (JMSUtil.isLoggable(10001))
        System.out.println(svcName+".initListener() done.");

	// Registered on every new connection, so failures of the current connection call onException,
	// which rebuilds the whole browser.
	qCon.setExceptionListener(this);
	qCon.start();
      } catch (JMSException e) {
        e.printStackTrace();
	System.out.println(svcName+".initListener(je) - " + e.toString());
	throw new NotificationException(2500, 
					svcName+".initListener(je) - "+e.toString());
      } catch (NamingException e) {
       System.out.println(svcName+" : JNDI lookup failed, caught "+e.toString());
       throw new NotificationException(2501, 
					svcName+".initListener(): JNDI lookup failed,  caught "+e.toString());
      }
    }

    /**
     * Browse through items in a queue
     * <p>
     * Collects the objects of all messages currently in the queue
     * without consuming them.
     *
     * @param q <class>Queue</class> queue to be browsed
     * @return <class>DSEventObj[]</class> list of DSEventObject
     */                                                           
    private DSEventObj[] browse(Queue q) throws NotificationException
    {   
      try
      {
	// qSess is null after close(). A changed shared id means the factories were released or
	// replaced. In both cases the connection is rebuilt before browsing.
	if (qSess == null || this.commId != dsq.getCommId()) resetListener();
	// A null queue selects the default queue, read after any reset above.
	if (q == null) q = queue;

	QueueBrowser  qbr = qSess.createBrowser(q);
	Enumeration   eEnum = qbr.getEnumeration();
	Vector        v  = new Vector();
	while (eEnum.hasMoreElements())
        {
	   // Every message must be an ObjectMessage holding a DSEventObj. Anything else raises
	   // ClassCastException here or ArrayStoreException in toArray, and neither is caught. An
	   // empty queue yields an empty array.
	   ObjectMessage msg = (ObjectMessage)eEnum.nextElement();
	   v.addElement(msg.getObject());
	}
	qbr.close();
	return (DSEventObj[])v.toArray(new DSEventObj[0]);
      } catch (JMSException e) {
	System.out.println(svcName+".browse() caught "+e.toString());
        throw new NotificationException(2500, svcName+".browse() caught "+e.getMessage());
      }
    }

    /**                                                                                                                                              
     * Browse through items in a given queue                                                                                              
     *                                                                                                                                              
     * @return <class>DSEventObj[]</class> list of DSEventObject                                                                             
     */                                                           
    public DSEventObj[] browse() throws NotificationException
    {   
      return browse(queue);
    }


    /**                                                                                                                                              
     * Browse through items in a specified queue                                                                                              
     *                                                                                                                                              
     * @param qn name of queue to be browsed                                                                                      
     * @return <class>DSEventObj[]</class> list of DSEventObject                                                                             
     */                                                           
    public DSEventObj[] browse(String qn) throws NotificationException
    {   
      Queue tmpQ = null;
      // qn must not be null. The default name reuses the queue already looked up; any other name
      // costs a JNDI lookup on every call.
      if (qn.equals(NotifConstants.QNAME_IDX)) tmpQ = queue;
      else try {
	      tmpQ = (Queue)JMSUtil.jndiLookup(qn);
      } catch (NamingException ne) {
	System.out.println(svcName+".browse() : JNDI lookup problem, caught "+ne.toString());
        throw new NotificationException(2501, svcName+".browse(): JNDI lookup problem, caught "+ne.toString());
      }
      return browse(tmpQ);
    }

    /**
     * close connections to JMS Provider
     * <p>
     * This method closes the QueueSession and stops the common
     * JMS environment in order to free resources in JVM
     */
    public void close()
    {
       try
       {
        // The session is closed before its connection. dsq.stop() clears the shared factories and
        // id for the whole JVM, so every other browser and publisher reconnects on its next use.
        // If a close throws, the remaining steps are skipped and the fields keep their values.
        if (qSess != null) qSess.close();
        if (qCon != null) qCon.close();
        if (dsq != null) dsq.stop();

	dsq = null;
        qCon = null;
        qSess = null;
        queue = null;

        if (JMSUtil.isLoggable(10001))
          System.out.println("jmsbrowser.close(): close");
       } catch (JMSException e) {
        if (JMSUtil.isLoggable(10001))
          System.out.println(svcName+".close(): stop previous thread. caught " + e.toString());
       }
    }
}
