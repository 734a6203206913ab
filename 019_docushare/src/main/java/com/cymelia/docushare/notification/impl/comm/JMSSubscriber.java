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
 *	Subscribes to a JMS topic and hands each incoming event to the listener,
 *	via notifyEvent(event) or doProcess(event).
 */

public class JMSSubscriber implements MessageListener, ExceptionListener
{
	private 	DSEventListener listener = null;
	private 	DSListener listener2 = null;

	private 	JMSQCommon 	dsq = null; 

	private 	TopicConnection 	tc = null;
	private 	TopicSession		tsess = null;
	private 	Topic 	topic = null;
	private 	TopicSubscriber	tsubr = null;

	private  String 		name = null;
	private long 		commId = 0;

	private String 		svcName;
	private String 		StackTrace = "";

	/**
	 *	Use default topic: TNAME_DSCONFIG.
	 */
 	public JMSSubscriber(DSEventListener lnr)
		throws NotificationException
	{
		this(lnr, NotifConstants.TNAME_DSCONFIG);
	}

	public JMSSubscriber(DSEventListener lnr, String tname)
		throws NotificationException
	{
		name = tname;
		listener = lnr;
		dsq = JMSQCommon.getQCommon();
		// lnr must be a DSEventAdapter, or construction fails with a ClassCastException. svcName
		// is the prefix of every log line.
		svcName = new String("JSubr[" + ((DSEventAdapter)lnr).getID() + "]." + name);
		initListener();
	}

    /**
     * Called on connection loss. It tears everything down, then rebuilds the subscription once. If
     * rebuilding throws, the subscriber stays stopped and nothing here tries again.
     */
    public void onException(JMSException jmse)
    {
		topic = null;
		try {
			System.out.println(svcName + ".onException() starts.");
			stop();
			resetListener();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("onException(jmse.e) failed to reconnect, caught " + e.toString());
			return;
		}
		if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
			System.out.println("onException() re-register message listener." + jmse.toString());
    }

    private void resetListener()
		throws NotificationException
	{
		initListener();
	}
	private void initListener()
		throws NotificationException
	{
		try {
			if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
				System.out.println(svcName + ".initListener() starts.");

			// stop() drops dsq, so a reconnect fetches it again here.
			if ( dsq == null )
				dsq = JMSQCommon.getQCommon();

			commId = dsq.getCommId();

			if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
				System.out.println(svcName + ".initListener() calls jndiLookup.");
			topic = (Topic) JMSUtil.jndiLookup(name);

			if ( dsq.tcf == null) {
				throw new NotificationException(2500, svcName 
						+ ".initListener() null JMS Connection Factory.");
			} 

			// topic connection factory is obtained from dsq instead!
			int rcnt = dsq._retry;
			// Up to dsq._retry connection attempts, sleeping dsq._interval seconds after each
			// failure. For example, 3 retries at 5 s block about 15 s before giving up. A
			// NullPointerException from the factory counts as a failed attempt, and interrupts
			// during the sleep are ignored.
			while ( rcnt > 0 ) {
				try {
					tc = dsq.tcf.createTopicConnection( NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
					break;
				} catch ( NullPointerException ne ) {
						rcnt--;
						try { Thread.currentThread(); Thread.sleep((long)dsq._interval * 1000); }
							catch (InterruptedException ie) { } 
						System.out.println(svcName + ".initListener(ne) : retry " +
								((dsq._retry - rcnt)) 
								+ " out of " + dsq._retry + " times to reconnect.");
				} catch ( JMSException je ) {
						rcnt--;
						try { Thread.currentThread(); Thread.sleep((long)dsq._interval * 1000); }
							catch (InterruptedException ie) { } 
						System.out.println(svcName + ".initListener() : retry " +
								((dsq._retry - rcnt )) 
								+ " out of " + dsq._retry + " times to reconnect.");
				}
				// After the last failed attempt this throws, so the code below never runs without
				// a connection.
				if ( rcnt <= 0 ) {
					System.out.println(svcName + ".initListener() : run out of retries to reconnect. " 
						+ "throw JMS_ACCESS_PROBLEM exception.");
					throw new NotificationException(2500, svcName 
						+ ".initListener() run out of retries to reconnect.");
				}
			}

			// Non-transacted with client acknowledge, so onMessage acknowledges each message
			// itself.
			tsess = tc.createTopicSession(false,  TopicSession.CLIENT_ACKNOWLEDGE);

			StackTrace="";
			// The message and exception listeners are registered before tc.start(). No message
			// arrives before onMessage is wired, and any later disconnect reaches onException.
			tsubr = tsess.createSubscriber(topic);
			tsubr.setMessageListener(this);
			tc.setExceptionListener(this);	// for disconnection
			tc.start();
		}
		catch (NamingException ne) {
			System.out.println(svcName + " : JNDI lookup failed, caught " + ne.toString());
			throw new NotificationException(2501, svcName 
						+ ".initListener() JNDI lookup failed, caught " + ne.toString());
		}
		catch (JMSException e) {
			e.printStackTrace();
			System.out.println(svcName + ".initListener(je) - " + e.toString());
			throw new NotificationException(2500, svcName 
						+ ".initListener(je): caught " + e.toString());
		}
	}

	public void onMessage(Message m) 
	{
		try {
			ObjectMessage   msg;
			Object		event;

			// StackTrace records the steps reached, so a failure log shows how far the message
			// got.
			StackTrace = "onMessage-> ";
			msg = (ObjectMessage) m;
			event = msg.getObject();
			if ( event instanceof DSEventObj ) {
				if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
					System.out.println(svcName + ".onMessage() : jMsgId=" + msg.getJMSMessageID() 
						+"\n\tevent=" + ((DSEventObj)event).toString());

				// Only the QNAME_EVT name goes to notifyEvent; every other topic name goes to
				// doProcess.
				if (name.equals(NotifConstants.QNAME_EVT) ) {
					StackTrace = StackTrace + "qSubrr.notifyEvent()> ";
					listener.notifyEvent((DSEventObj)event);
				} else {
					StackTrace = StackTrace + "qSubrr.doProcess(" + listener + ")> ";
					if ( listener == null ) { // listener2 
						if ( !listener2.doProcess((DSEventObj)event) )
							if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
								System.out.println(svcName + ".onMessage(): *****failed on listener2, forward to errorQ, "
		                        	+ " event=" + event.toString() );
					} else {
						// listener must also be a NotifServiceListener here. A ClassCastException
						// is caught below and the message is still acknowledged.
						if ( !((NotifServiceListener)listener).doProcess((DSEventObj)event) )
							if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
								System.out.println("onMessage(): *****failed, forward to errorQ, "
		                        	+ " event=" + event.toString() );
					}
				}
			} else {
				if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
					System.out.println(svcName + " : Invalid event : " + event.getClass().getName());
			}
		} catch (JMSException je){
			StackTrace = StackTrace + "onJMSException> ";
			System.out.println("onMessage(je)  stacks--\n\t" + StackTrace + ", " + je.toString());

		} catch (Exception e) {
			if ( JMSUtil.isLoggable(JMSUtil.ERROR) ) 
				System.out.println("onMessage(e)  stacks--\n\t" + StackTrace 
					+ ", caught " + e.toString());
		} finally {
			// Acknowledge runs whatever happened above. A message that failed, was not an
			// ObjectMessage or held no DSEventObj is not redelivered. Under client acknowledge
			// this also acknowledges earlier messages of the session.
			try {
				StackTrace = StackTrace + "acknowledge()> ";
				m.acknowledge();
			}  catch ( JMSException jmse ) {
				if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
					System.out.println("m.acknowledge(jmse) : stacks--> " + StackTrace 
						+ ", caught " + jmse.toString());
			}
		}
	}

	/**
	 * Closes in the order subscriber, session, connection. A JMSException from any close skips the
	 * remaining closes and the field resets.
	 */
	public void stop() 
	{
		try {
			if ( tsubr != null )
				tsubr.close();	
			if ( tsess != null )
				tsess.close();	
			if ( tc != null )
				tc.close();

			if ( dsq != null )
				dsq.stop();

			StackTrace = "";
			dsq = null;
			tc = null;
			tsess = null;
			topic = null;
			tsubr = null;
			if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
				System.out.println("qSubr.stop(): stop");

		} catch (javax.jms.JMSException e ) {
			if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
				System.out.println("stop(): stop previous thread." + e.toString());
		}
	}
}
