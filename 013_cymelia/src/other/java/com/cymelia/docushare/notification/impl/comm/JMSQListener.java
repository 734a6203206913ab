/*
 * Receives object messages from a named JMS queue and hands each DSEventObj to a DSEventListener
 * or a DSListener. Events whose handler returns false or throws are forwarded to the error queue.
 * Construction builds a display name and optional selector, then initListener opens the JMS
 * objects and starts delivery. onException, and emitError when the communication id has changed,
 * tear everything down with stop and rebuild it through initListener. flush switches to
 * drop-and-acknowledge mode, and isDoneYet reports once no message has arrived for more than ten
 * seconds.
 */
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
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.NamingException;

public class JMSQListener implements MessageListener, ExceptionListener {
	/**
	 * Exactly one of listener or dsListener is set, depending on the constructor; onMessage picks
	 * the handler by testing listener for null.
	 */
	private DSEventListener listener = null;
	private DSListener dsListener = null;
	private JMSQCommon dsq = null;
	private QueueConnection qCon = null;
	private QueueSession qSess = null;
	private Queue queue = null;
	private Queue errQueue = null;
	private QueueReceiver qRcver = null;
	private QueueSender errSender = null;

	private String  _name = null;
	/**
	 * Communication id captured at each initListener; emitError compares it with the current one
	 * to decide whether to rebuild.
	 */
	private long commId = 0;
	private String svcName = null;
	/**
	 * Set only for the service queue; used in log lines and copied into error events as
	 * listenerID.
	 */
	private String selector = null;
	private boolean flushQ = false;
	/**
	 * Time of the last message dropped while flushing; read by isDoneYet.
	 */
	private long flushTime = 0;
	/**
	 * Breadcrumb trail of onMessage steps, printed when a send or acknowledge fails.
	 */
	private String StackTrace = "";

	public JMSQListener(DSEventListener lnr) throws NotificationException {
		this(lnr, NotifConstants.QNAME_SVC);
	}

	public JMSQListener(DSEventListener lnr, String name) throws NotificationException {
		_name = name;
		dsq = JMSQCommon.getQCommon();
		listener = lnr;
		if(lnr instanceof DSEventAdapter) {
		    svcName = new String("JEL["+((DSEventAdapter) lnr).getID()+"]."+_name);
		} else {
		    svcName = new String("JEL[timeEvent]."+_name);
		}
		// When name is the service queue, lnr must be a DSEventAdapter because this cast is
		// unconditional.
		if(name.equalsIgnoreCase(NotifConstants.QNAME_SVC)) {
		   selector = new String("listenerID = "+((DSEventAdapter) lnr).getID());
		}
		initListener();
	}

	public JMSQListener(DSListener lnr, String name, String slctr) throws NotificationException {
		_name = name;
		dsq = JMSQCommon.getQCommon();
		dsListener = lnr;
		if(lnr instanceof DSEventAdapter) {
		    svcName = new String("JEL["+((DSEventAdapter) lnr).getID()+"]."+_name);
		} else {
		    svcName = new String("JEL[timeEvent]."+_name);
		}
		if(name.equalsIgnoreCase(NotifConstants.QNAME_SVC) && (slctr != null)) {
		   // The selector uses the hash of slctr; a null slctr leaves selector null.
		   selector = new String("listenerID = "+slctr.hashCode());
		}
		initListener();
	}

	/**
	 * The onException method is called by JMS when JMS detects a problem with the connection
	 * to the JMS service provider.
	 *
	 * This method stops the listener and reinitializes the connection, session and receiver.
	 */
	public void onException(JMSException jmse) {
		try {
		    System.out.println(svcName+".onException() starts.");
		    resetListener();
		} catch (NotificationException ne) {
		    System.out.println(svcName+".onException() caught "+ne.toString());
		    // Returning here skips the reconnect message, so it is logged only after a successful
		    // rebuild.
		    return;
		}
		System.out.println(svcName+".onException() reconnect message listener."+jmse.toString());
	}//onException

	private void resetListener() throws NotificationException {
		// stop nulls dsq, so initListener fetches the shared JMSQCommon again.
		stop();
		initListener();
	}//resetListener


	/**
	 * initListener connect to the JMS provider.
	 * Once we have made an active connection, we can create a JMS QueueSession, a QueueSender
	 * for the error queue and a QueueReceiver.
	 * @exception NotificationException always throw in the event of JMSException or NamingException
	 */
	private void initListener() throws NotificationException {

		try {


			if(JMSUtil.isLoggable(10001))
				System.out.println(svcName+".initListener() starts.");

			if(dsq == null)
				dsq = JMSQCommon.getQCommon();
			commId = dsq.getCommId();

			/********************************************************
			 * Queue look up via JNDI.
			 */
			if(JMSUtil.isLoggable(10000))
				System.out.println(svcName+".initListener() call jndilookup.");

			// The error queue is looked up first, so a JNDI failure raises 2501 before any
			// connection is opened.
			errQueue = (Queue) JMSUtil.jndiLookup(NotifConstants.QNAME_ERR);

			if(JMSQCommon.qcf == null) {
				throw (new NotificationException(2500,
					svcName+".initListener() null JMS Connection Factory."));
			}

			// retry creating the connection a limited number of times.

			int rcnt = dsq._retry;
			while (rcnt > 0) {
				try {
					qCon = JMSQCommon.qcf.createQueueConnection(NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
					break;
				} catch (NullPointerException ne) {
					rcnt--;
					try {
						Thread.sleep(dsq._interval * 1000L);
					} catch (InterruptedException ie) {}// don't need to do anything ...
					System.out.println(svcName+".initListener(ne) : retry "+
						(dsq._retry - rcnt)+" out of "+dsq._retry+" times to reconnect.");
				} catch (JMSException je) {
					try {
						Thread.sleep(dsq._interval * 1000L);
					} catch (InterruptedException ie) {}// don't need to do anything ...
					rcnt--;
					System.out.println(svcName+".initListener() : retry "+
						(dsq._retry - rcnt)+" out of "+dsq._retry+" times to reconnect.");
				}
				if (rcnt <= 0) {
					System.out.println(svcName+".initListener() : run out of retries to reconnect. throw JMS_ACCESS_PROBLEM exception.");
					throw (new NotificationException(2500,
						svcName+".initListener() run out of retries to reconnect."));
				}
			}
			// Non-transacted, client-acknowledge session; onMessage acknowledges in its finally
			// block.
			qSess = qCon.createQueueSession(false, QueueSession.CLIENT_ACKNOWLEDGE);

			// A rebuild always leaves flush mode.
			flushQ = false;
			StackTrace = "";

			//creating a receiver on the listener's queue
			queue = (Queue)JMSUtil.jndiLookup(_name);
			errSender = qSess.createSender(errQueue);

			// Routes connection failures to onException, which rebuilds the listener.
			qCon.setExceptionListener(this);

			qRcver = qSess.createReceiver(queue);
			qRcver.setMessageListener(this);


			// Starting last means no message is delivered before the receiver and the error sender
			// exist.
			qCon.start();

			if(JMSUtil.isLoggable(10000))
				System.out.println(svcName+".initListener() done.");

		} catch (JMSException e) {
			e.printStackTrace();
			System.out.println(svcName+".initListener(je) caught "+e.toString());
			throw (new NotificationException(2500,
				svcName+".initListener(je): "+e.toString()));
		} catch (NamingException e) {
			System.out.println(svcName+" : JNDI lookup failed, caught "+e.toString());
			throw (new NotificationException(2501,
				svcName+".initListener(ne): JNDI lookup failed, caught "+e.toString()));
		}
	}//initListener



	/**
	 * This method calls Notify Listener.
	 * When it gets an error, forward the message to Error Queue.
	 */
	public void onMessage(Message message) {

		if(JMSUtil.isLoggable(10001))
			System.out.println(svcName+".onMessage() : starts. ");

		try {
			// In flush mode the message is dropped, but the finally block still acknowledges it,
			// and flushTime records this arrival.
			if (flushQ) {
				if(JMSUtil.isLoggable(10000))
					System.out.println(svcName+".onMessage() : flush message - "+
						message.getJMSMessageID());
				flushTime = System.currentTimeMillis();
				return;
			}
			StackTrace = "onMessage-> ";
			ObjectMessage msg = (ObjectMessage) message;

			Object event = msg.getObject();
			if(event instanceof DSEventObj) {
			    if(JMSUtil.isLoggable(10000))
			        System.out.println("\n"+svcName+".onMessage() : "+(selector==null? "":",selctr=>"+selector+"<")+
					",jMsgId="+msg.getJMSMessageID()+"\n\tevent="+((DSEventObj) event).toString());
			    // Events from the event queue go to notifyEvent with no failure check; other
			    // queues use doProcess, where false sends the event to the error queue.
			    if(_name.equals(NotifConstants.QNAME_EVT)) {
			  	StackTrace += "qListner.notifyEvent()> ";
				listener.notifyEvent((DSEventObj) event);
			    } else {
			    	StackTrace += "qListner.doProcess("+listener+")> ";
				if(listener == null) {
				    if(!dsListener.doProcess((DSEventObj) event)) {
				        if(JMSUtil.isLoggable(10000))
				            System.out.println(svcName+
					    ".onMessage(): failed on listener2, forward to errorQ, "+
					    " event="+event.toString());
				        emitError((DSEventObj) event);
				    }
				} else if(!((NotifServiceListener) listener).doProcess((DSEventObj) event)) {
				        if(JMSUtil.isLoggable(10001))
				            System.out.println(svcName+
						".onMessage(): failed, forward to errorQ,  event="+event.toString());
				        emitError((DSEventObj) event);
				   }
			    }
			} else {
			    if(JMSUtil.isLoggable(10001))
			    	System.out.println(svcName+" : Invalid event : "+event.getClass().getName());
			}

		} catch (JMSException je) {
		    StackTrace += "onJMSException> ";
		    System.out.println("onMessage(je)  stacks--\n\t"+StackTrace+", "+je.toString());
		} catch (Exception e) {
		    // Any other failure, including a non-object message or a handler exception, re-reads
		    // the event, stores the error text under the QNAME_ERR key and forwards it. A failure
		    // here is only logged.
		    try {
		    	ObjectMessage errM = (ObjectMessage) message;
		    	StackTrace += "errM.getObject()> ";
		    	DSEventObj event = (DSEventObj) errM.getObject();
			event.setValue(NotifConstants.QNAME_ERR,
				svcName+".doProcess() exception="+e.toString());
			emitError((DSEventObj) event);
		    } catch (Exception ne) {
			System.out.println(svcName+
				".onMessage(ne)  stacks--\n\t"+StackTrace+"\n\tException while emitError()= "+
				ne.toString());
		    }
		} finally {
		    try {
		    	StackTrace += "acknowledge()> ";
			// Acknowledging in finally removes the message whether it was processed, dropped or
			// failed, so it is not redelivered. In client-acknowledge mode this also acknowledges
			// earlier messages of the session.
			message.acknowledge();
	            } catch (JMSException jmse) {
			if(JMSUtil.isLoggable(10000))
			    System.out.println(svcName+".acknowledge(jmse) : stacks--> "+
				StackTrace+", JMSException - "+jmse.toString());
		    }
		}
	}//onMessage


	/**
	 * After this call, incoming messages are acknowledged without being processed.
	 */
	public void flush() {
		flushQ = true;
	}//flush

	public boolean isDoneYet(long t) {
		// With flushTime 1000 and t 12000, 11000 > 10000 gives true. If nothing arrived since
		// flush, flushTime keeps its earlier value (0 at first), so the result is usually true at
		// once.
		if(flushQ)
			return ((t - flushTime) > 10000);
		return false;
	}//isDoneYet


	/**
	 * This method places the event object in the error queue.
	 * @param event The notification event object.  This object will be placed into the error queue.
	 */
	public void emitError(DSEventObj event) throws NotificationException {
		try {
			ObjectMessage msg = qSess.createObjectMessage();

			// Tags the event with its source queue and selector so the error queue keeps its
			// origin.
			event.setValue("queue", _name);
			if(selector != null)
			    event.setValue("listenerID", selector);

			msg.setObject(event);

			StackTrace += "send()> ";
			errSender.send(msg);

			if(JMSUtil.isLoggable(10001))
				System.out.println(svcName+".emitError(): stacks-->\n"
				+StackTrace+"\n\tmsgId="+msg.getJMSMessageID()
				+", event="+event.toString());
  		} catch (JMSException e) {
			// Rebuilds only when the shared communication id changed since initListener; the
			// exception is thrown either way.
			if(commId != dsq.getCommId())
				resetListener();
			throw (new NotificationException(2500,
				svcName+".emitError() : caught  "+e.toString()));
		}
	}//emitError



	/**
	 * This method stops the listener. This function will close the QueueSender, the QueueReceiver,
	 * the associated Session and the QueueConnection.
	 */
	public void stop() {

		// Closes run sender, receiver, session, connection. A JMSException from any of them skips
		// the remaining closes and the field resets below.
		try {
			if(errSender != null)
				errSender.close();
			if(qRcver != null)
				qRcver.close();
			if(qSess != null)
				qSess.close();
			if(qCon != null)
				qCon.close();

			if(dsq != null)
				dsq.stop();

			StackTrace = "";
			// Clearing the fields lets initListener rebuild from scratch and keeps emitError from
			// using closed objects.
			dsq = null;
			qSess = null;
			queue = null;
			qCon = null;
			qRcver = null;
			errQueue = null;
			errSender = null;
			flushQ = false;

			if(JMSUtil.isLoggable(10001))
				System.out.println("qLsnr.stop(): stop");
		} catch (JMSException e) {
			if(JMSUtil.isLoggable(10001))
				System.out.println("stop(): stop previous thread."+e.toString());
		}
	}//stop



}//JMSQListener
