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
 *   This is a Utility class help to browse the exact requested queue.
 *   (a) If this class is created with use of the empty-arg. constructor,
 *       it'll bind to the indexing queue on the Docushare MQ Server.
 *   (b) One can indicate the queue one is interested to browse.
 *
 *  @param  - String name :  the queue name that one is interested in.
 */

public class JMSBrowser
             implements ExceptionListener
{
  private JMSQCommon    dsq  = null;
  private QueueConnection qCon = null;
  private QueueSession  qSess  = null;
  private Queue queue = null;
  private String        _name = null;
  /**
   * Compared against dsq.getCommId() in browse(). A mismatch means the shared connection was
   * replaced, so this browser rebuilds itself.
   */
  private long         commId = 0; // id of the JMSQCommon connection this browser was set up with //

  private String svcName;


  /**
   *  default no-argument constructor will establish listener on the Indexing Queue by default.
   */
  public JMSBrowser() throws NotificationException {
    this(NotifConstants.QNAME_IDX);
  } // JMSBrowser() //

  /**
   *  one-argument constructor.
   *  @param  qname - String;  the queue name to browse.
   *  @exception   NotificationException.
   */
  public JMSBrowser(String qname)
                   throws NotificationException
  {
    _name = qname;
    // The JMSQCommon instance is shared. The constructor connects immediately and throws
    // NotificationException if the connection cannot be made.
    dsq = JMSQCommon.getQCommon();
    svcName = new String("JBsr["+_name+"]");

    initListener();
  } // JMSBrowser() //

  public void onException(JMSException jmse) {
    try {
      System.out.println(svcName + ".onException() starts.");
      // Rebuilds the connection when JMS reports an error. If the rebuild fails, the failure is
      // logged and the next browse tries again.
      resetListener();
    } catch (NotificationException ne) {
      System.out.println(svcName + ".onException() reconnect failed, caught " + ne.toString());
      return;
    }
    if ( JMSUtil.isLoggable(10001) )
      System.out.println(svcName + ".onException() reconnect caught " + jmse.toString());
  } // onException() //

  private void resetListener()
                  throws NotificationException
  {
    // close() also stops the shared JMSQCommon and clears dsq. initListener then fetches dsq again
    // through getQCommon.
    close();
    initListener();
  } // resetListener() //

  private void initListener()
                 throws NotificationException
  {

    try {
      if ( JMSUtil.isLoggable(10001) )
        System.out.println(svcName + ".initListener() starts..");

      if ( dsq == null )
        dsq = JMSQCommon.getQCommon();

      commId = dsq.getCommId();

      if ( JMSUtil.isLoggable(10001) )
        System.out.println(svcName + ".initListener() getQueueConnection.");

      if ( JMSQCommon.qcf == null ) throw new NotificationException(2500, svcName + ".initListener() null JMS Connection Factory.");

      // Tries up to _retry times, sleeping _interval seconds after each failure. An NPE raised
      // while connecting is treated as a transient failure, like a JMSException.
      int rcnt = dsq._retry;
      while ( rcnt > 0 ) {
          try {
            qCon = JMSQCommon.qcf.createQueueConnection(NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
            break;

          } catch (NullPointerException ne) {
            rcnt--;

            try {
              Thread.currentThread().sleep(dsq._interval*1000L);
            } catch (InterruptedException ie) {
            }
            System.out.println(svcName + ".initListener(ne) : retry " + (dsq._retry - rcnt) + " out of " + dsq._retry + " times to reconnect.");

          } catch (JMSException je) {
            rcnt--;

            try {
              Thread.currentThread().sleep(dsq._interval*1000L);
            } catch (InterruptedException ie) {
            }
            System.out.println(svcName + ".initListener(je) : retry " + (dsq._retry - rcnt) + " out of " + dsq._retry + " times to reconnect.");
          }

          // Gives up once the count reaches zero. If _retry is 0 or less, the loop never runs, and
          // this path is only reached when a retry fails.
          if ( rcnt <= 0 ) {
            System.out.println(svcName + ".initListener() : run out of retries to reconnect. throw JMS_ACCESS_PROBLEM exception.");
            throw new NotificationException(2500, svcName + ".initListener() run out of retries to reconnect.");
          }

      } // while (rcnt > 0) //

      qSess = qCon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      queue = (Queue) JMSUtil.jndiLookup(_name);
      if ( JMSUtil.isLoggable(10001) )
        System.out.println(svcName + ".initListener() done.");
      // The listener is registered only after the session and queue are ready, so a reset always
      // finds a complete setup to tear down.
      qCon.setExceptionListener(this);
      qCon.start(); //  Message Delivery begins! //
    } catch (JMSException e) {
      e.printStackTrace();
      System.out.println(svcName + ".initListener(je) - " + e.toString());
      throw new NotificationException(2500, svcName + ".initListener(je) - " + e.toString());
    } catch (NamingException e) {
      System.out.println(svcName + " : JNDI lookup failed, caught " + e.toString());
      throw new NotificationException(2501, svcName + ".initListener(): JNDI lookup failed,  caught " + e.toString());
    }
  } // initListener() //

  private DSEventObj[]
  browse (Queue q)
         throws NotificationException
  {
    try {
      // The connection is rebuilt when it has been closed or the shared JMSQCommon has
      // reconnected since this browser was set up; a null queue then means this browser's own.
      if (this.qSess == null || this.commId != this.dsq.getCommId())
        resetListener();
      if (q == null) q = this.queue;

      QueueBrowser qbr = qSess.createBrowser(q);
      Enumeration enumeration = qbr.getEnumeration();
      Vector v = new Vector();

      while ( enumeration.hasMoreElements() ) {
        // Every message on the queue must be an ObjectMessage holding a DSEventObj. Any other type
        // fails with ClassCastException or ArrayStoreException.
        ObjectMessage msg = (ObjectMessage) enumeration.nextElement();
        v.addElement(msg.getObject());
      }
      // Browsing does not consume messages. The result is a snapshot, and an empty queue yields an
      // empty array, never null.
      qbr.close();

      return (DSEventObj[]) v.toArray(new DSEventObj[0]);

     } catch (JMSException e) {
       System.out.println(svcName + ".browse() caught " + e.toString());
       throw new NotificationException(2500, svcName + ".browse() caught " + e.getMessage());
     }
  } // browse() //

  /**
   *  queue browser.
   *  @return  array of DSEventObj currently on the pre-bound queue.
   *           (if the default qname is indexing queue;  for EMITs use
   *            the other method to fetch.)
   *  @exception  NotificationException  on JMS Problem;  invalid qname.
   */
  public DSEventObj[]
  browse ()
     throws NotificationException
  {
    return browse(queue);
  } // browse() //

  /**
   *  queue browser.
   *  @param  qn - String;  the desired JNDI_name fort the queue of interest.
   *  @return  array of DSEventObj currently on the pre-bound queue.
   *  @exception  NotificationException  on JMS Problem;  invalid qname.
   */
  public DSEventObj[]
  browse (String qn)
     throws NotificationException
  {
    Queue tmpQ = null;

    // The bound indexing queue is reused. Any other name is looked up through JNDI on each call.
    if ( qn.equals(NotifConstants.QNAME_IDX) )
      tmpQ = queue;
    else {
      try {
        tmpQ = (Queue) JMSUtil.jndiLookup(qn);
      } catch (NamingException ne) {
        System.out.println(svcName + ".browse() : JNDI lookup problem, caught " + ne.toString());
        throw new NotificationException(2501, svcName + ".browse(): JNDI lookup problem, caught " + ne.toString());
      }
    }

    return browse(tmpQ);
  } // browse() //

  public void
  close () {

    try {
      if ( this.qSess != null )
        this.qSess.close();

      if ( this.qCon != null )
        this.qCon.close();

      // Closing also stops the shared JMSQCommon, which can affect other users of that instance.
      if ( this.dsq != null )
        this.dsq.stop();

      this.dsq = null;
      this.qCon = null;
      this.qSess = null;
      this.queue = null;
      if ( JMSUtil.isLoggable(10001) )
          System.out.println("jmsbrowser.close(): close");
    } catch ( JMSException e ) {
      if ( JMSUtil.isLoggable(10001) )
        System.out.println(new StringBuffer().append(svcName).append(".close(): stop previous thread. caught ").append(e.toString()).toString());
    }
  } // close() //

} // public class JMSBrowser //
