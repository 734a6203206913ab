package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.server.BackendFederationListener;
import com.cymelia.docushare.notification.NotificationException;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

public class NQListener implements MessageListener, ExceptionListener
{
	private DSListener 	listener = null;
	private boolean		_active = false;
	/**
	 * Static and shared by every instance. The first non-null factory passed in is kept and later
	 * ones are ignored.
	 */
	private static QueueConnectionFactory 		qcf = null;
	private QueueConnection			qCon = null;
	private QueueSession			qSess = null;
	private QueueReceiver			qRcver = null; 
	private Queue					queue = null;

	private String        _name = null;
	private boolean 	flushQ = false;
	private long		flushTime = 0;

 	/**
 	 * Read per instance from system properties, defaulting to 30 attempts 5 s apart, so a failed
 	 * connect can block about 150 s. A non-numeric value throws NumberFormatException when the
 	 * object is built.
 	 */
 	int _retry = Integer.parseInt(System.getProperty("com.cymelia.docushare.jmsretrycount", "30"));
    int _interval = Integer.parseInt(System.getProperty("com.cymelia.docushare.jmsretryinterval", "5"));

	public NQListener(DSListener lnr, QueueConnectionFactory _qcf, Queue que)
		throws NotificationException
	{
		if ( qcf == null )
			qcf = _qcf;
		if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
			System.out.println("nqLnr.const   qcf=" + qcf.toString());
		queue = que;
		try {
			// If the name can't be read, _name stays null; it is only used in log output.
			_name = que.getQueueName();
		} catch (JMSException jexp ) {
			System.out.println("nqLnr.getQueueName() caught " + jexp.toString());
		}
		if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
			System.out.println("nqLnr.const, que=" + _name);

		listener = lnr;
		initListener();
	}

	public DSListener getListener() 
	{
		return listener;
	}
	public boolean isActive() 
	{
		return _active;
	}
	/**
	 * On connection loss, closes and rebuilds the receiver. If that fails, _active stays false
	 * from stop() and no further reconnect is attempted here.
	 */
	public void onException(JMSException jmse)
	{
		try {
			System.out.println("nqLnr.onException() starts.");
			resetListener();
		} catch (NotificationException ne) {
			System.out.println("nqLnr.onException() caught " + ne.toString());
			return;
		}
		if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
			System.out.println("nqLnr.onException() reconnect message listener." + jmse.toString());
	}
	private void resetListener()
		throws NotificationException
	{
		stop(); // close the previous session
		initListener();
	}
	private void initListener()
		throws NotificationException
	{
		try {
			if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
				System.out.println("nqLnr.initListener() starts.");

			if ( qcf == null )
				throw new NotificationException(2500, 
					"initListener() got null JMS Connection Factory.");

			int rcnt = _retry;
			// A NullPointerException or a JMSException from the factory counts as one failed
			// attempt. Interrupts during the sleep are ignored.
			while ( rcnt > 0 ) {
				try {
					qCon = qcf.createQueueConnection( NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
					break;
				} catch ( NullPointerException ne ) {
						rcnt--;
						try { Thread.currentThread(); Thread.sleep((long)_interval * 1000); }
							catch (InterruptedException ie) { } 
						if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
							System.out.println("nqLnr.initListener(ne) : retry " +
								(_retry - rcnt) 
								+ " out of " + _retry + " times to reconnect.");
				} catch ( JMSException je ) {
						try { Thread.currentThread(); Thread.sleep((long)_interval * 1000); }
							catch (InterruptedException ie) { } 
						rcnt--;
						if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
							if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
								System.out.println("initListener() : retry " +
									(_retry - rcnt) 
									+ " out of " + _retry + " times to reconnect.");
				}
				// Throwing after the last attempt keeps the session setup below from running
				// without a connection.
				if ( rcnt <= 0 ) {
					System.out.println("nqLnr.initListener() : run out of retries to reconnect. " 
						+ "throw JMS_ACCESS_PROBLEM exception.");
					throw new NotificationException(2500, 
						"nqLnr.initListener() run out of retries to reconnect.");
				}
			}
			if ( JMSUtil.isLoggable(JMSUtil.DEBUG) && JMSUtil.isLoggable(JMSUtil.TRACE) )
				System.out.println("initListener() : connect to jms server!");
			// Client acknowledge, so onMessage acknowledges every message itself.
			qSess = qCon.createQueueSession(false,  QueueSession.CLIENT_ACKNOWLEDGE);
			// Clears the flush mode set by stop() or flush(), so a rebuilt receiver processes
			// messages again.
			flushQ = false;
			// Both listeners are set before qCon.start(), so delivery and disconnect handling
			// begin together.
			qCon.setExceptionListener(this);	// for disconnection
			qRcver = qSess.createReceiver(queue);
			qRcver.setMessageListener(this);
			qCon.start();
			// Set only after start succeeds; stop() clears it first.
			_active = true;
			if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
				System.out.println("nqLnr.initListener() done.");
		}
		catch (JMSException e) {
			if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
				e.printStackTrace();
			System.out.println("nqLnr.initListener(je) caught " + e.toString());
			throw new NotificationException(2500, 
					"nqLnr.initListener(je): " + e.toString());
		}
	}

	public void onMessage(Message m) 
	{
		if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
			System.out.println("nqLnr.onMessage() : starts. ");
		try {
			// In flush mode, messages are only acknowledged and discarded. flushTime holds when
			// the last one was dropped.
			if ( flushQ ) {
				if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
					System.out.println("nqLnr.onMessage() : flush message - " + m.getJMSMessageID());
				flushTime = System.currentTimeMillis();
			} else {
				ObjectMessage   msg;
				Object		event;

				msg = (ObjectMessage) m;
				event = msg.getObject();
				if ( event instanceof DSEventObj ) {
					if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
						System.out.println("\nnqLnr.onMessage() : jMsgId=" + msg.getJMSMessageID() 
							+"\n\tevent=" + ((DSEventObj)event).toString());
					((BackendFederationListener)listener).doProcess((DSEventObj)event);
				} else {
					if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
						System.out.println("nqLnr.onMessage() : Invalid event : " + event.getClass().getName());
				}
			}
		} catch (JMSException jexp) {
			System.out.println("onMessage(jexp) caught " + jexp.toString());

		} catch (Exception exp) {
			if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
				exp.printStackTrace();
			if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
				System.out.println("nqLnr.onMessage() caught " + exp.toString());
		} finally {
			// Every message is acknowledged, processed or not, so none is redelivered.
			try {
				m.acknowledge();
			}  catch ( JMSException jmse ) {
				if ( JMSUtil.isLoggable(JMSUtil.DEBUG) )
					System.out.println("nqLnr.acknowledge(jmse) : caught " + jmse.toString());
			}
		}
	}

	/**
	 * Stays in effect until initListener runs again.
	 */
	public void flush()
	{
		flushQ = true;
	}

	/**
	 * A JMSException from any close skips the remaining closes, the null resets and setting
	 * flushQ. _active is already false by then.
	 */
	public void stop() 
	{
		try {
			_active = false;
			if ( qRcver != null )
				qRcver.close();
			if ( qSess != null )
				qSess.close();	
			if ( qCon != null )
				qCon.close();
			qRcver = null;
			qSess = null;
			qCon = null;
			flushQ = true;

			if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
				System.out.println("nqLnr.stop(): stop");

		} catch (javax.jms.JMSException e ) {
			if ( JMSUtil.isLoggable(JMSUtil.TRACE) )
				System.out.println("nqLnr.stop(): stop previous thread." + e.toString());
		}
	}
}
