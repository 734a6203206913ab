/*
 * Creates and tracks JMS queue receivers for named event listeners on behalf of one DSSession, and
 * fetches the notification config over RMI when it is not yet initialized. addEventReceiver maps a
 * listener id to a queue name through two parallel arrays and builds a JMSQReceiver2 through
 * createReceiver. It stores the receiver in _actRcvrs under a time-based session id, then
 * registers a proxy listener with the backend session. commit, rollback and receive look the
 * receiver up by that id. close(sId) commits it and pushes it onto _poolRcvrs, and the next
 * createReceiver closes one pooled receiver. close() commits and closes every active receiver,
 * then closes the pooled ones and the browser.
 */
package com.cymelia.docushare.notification.impl;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxyImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.notification.NotifServiceListener;
import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.impl.comm.JMSBrowser;
import com.cymelia.docushare.notification.impl.comm.JMSQReceiver2;
import com.cymelia.docushare.notification.impl.comm.JMSUtil;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.jms.JMSException;

/*
 * The interaction with the named JMS queues is contained here.
 */
public class DSNamedEventManager2 {
	
	private DSSession session = null;
	private BackendSession bsession = null;
	private JMSBrowser jmsBR = null;
	/**
	 * Starts as the index queue name; only createBrowser replaces it, and commit and rollback use
	 * it only in their log text.
	 */
	private String _qname = NotifConstants.QNAME_IDX;
	private int _id = 0;
	private boolean _bulk = false;

	// listener ids and the named queues they map to; 0 ends the list
	private int[] lnrIDs = { "subscriptionsvc".hashCode(), "vindexingsvc".hashCode(),
			"contextSearch".hashCode(), 0 };
	/**
	 * Entry i is the queue for lnrIDs[i]. "UNDEFINED" sits at the 0 sentinel, and addEventReceiver
	 * never returns it, because it throws on reaching the sentinel before comparing ids.
	 */
	private String[] qNames = { NotifConstants.QNAME_SUBS,
			NotifConstants.QNAME_IDX, NotifConstants.QNAME_CONTEXTSEARCH,
			"UNDEFINED" };
	
	private static DSLogger _dscLog = NotificationServerImpl.getLogger();
	private boolean _printLog = false;

	/**
	 * The session must be a DSSessionImpl, or the cast throws ClassCastException. A config failure
	 * is only printed, and the manager is still built.
	 */
	public DSNamedEventManager2(DSSession sess) {
		session = sess;
		bsession = ((DSSessionImpl) sess).getBackendSession();
		try {
			// Skips the RMI lookup when NotifConstants is already initialized.
			if (!NotifConstants.initialized){
				initNotificationConfig();
			}
		} catch (DSException dexp) {
			if (JMSUtil.isLoggable(10000)) {
				dexp.printStackTrace();
				System.out
				.println("dsem2.constructor(): failed to initNotificationConfig");
			}
		}
	}

	/**
	 * Maps each session id (Long) to its active JMSQReceiver2; a receiver stays here until one of
	 * the close methods.
	 */
	private Map _actRcvrs = new HashMap();
	/**
	 * Receivers released by close(sId), already committed; createReceiver closes one of them on
	 * each call.
	 */
	private Stack _poolRcvrs = new Stack();
	
	
	/*
	 * initNotificationConfig() - fetches the notification config over RMI
	 * and applies it through NC.setConstants().
	 */
	private void initNotificationConfig() throws DSException{
		try {			
			// The server supplies the RMI name of the "Notification" config object, which
			// Naming.lookup resolves.
			String notifConfigRMIName = bsession.getServer().getConfigLocation(
					"Notification");
			IConfigurable notifConfiguable = (IConfigurable) Naming
					.lookup(notifConfigRMIName);
			NotificationPropertyBean _notifPBean = (NotificationPropertyBean) notifConfiguable
				.getConfig("123");
			try {
				// Failures from here on, including a null log level reaching equalsIgnoreCase, are
				// swallowed. Only a failed lookup or fetch becomes INIT_FAILED.
				NotifConstants.setConstants(_notifPBean);
				if (_notifPBean.getLogLevel().equalsIgnoreCase("debug"))
		    		_printLog = true;
		    	else
		    		_printLog = false ;
				enablePrint(_printLog);

				System.out.println("dsem2.initNotificationConfig() call NC.setConstants()."+(_printLog?"T":"F"));
			} catch (Exception ee) {
				if (JMSUtil.isLoggable(10000)){
					ee.printStackTrace();
					System.out
						.println("dsem2.initNotificationConfig() failed to setConstants(). skip for now. ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSException(
					DSException.INIT_FAILED,
					"dsem2.initNotificationConfig() caught " + e.toString());
		} // end of catch
	} // end of initNotificationConfig()


	/**
	 * Closes the previous browser before replacing it, so only one browser is held at a time.
	 */
	public void createBrowser(String qname) throws NotificationException, DSException {
		if (jmsBR != null )
			jmsBR.close();
		_qname = qname;
		if (JMSUtil.isLoggable(10000))
			System.out.println("dsem2.createBrowser(idx) : create browser for " + qname);
		jmsBR = new JMSBrowser(qname);
	} // createBrowser()


	public void enablePrint(boolean b) {
		_printLog = b;
	}

	/*
	 * createReceiver(NotifServiceListener lnr, String qn):
	 * closes a pooled receiver when one is available (it is still bound to
	 * its old queue and listener), creates a new one, and registers it under
	 * a new session id.
	 * Returns { session id (Long), receiver }.
	 */
	public Object[] createReceiver(NotifServiceListener lnr, String qn)
			throws Exception {
		if (_printLog)
			System.out.println("+AR13861+ dsem2.createReceiver(): qn=" + qn);
		Object[] rtn = new Object[2];
		// The session id is the creation time in milliseconds. Because put replaces an existing
		// key, ids stay distinct only while no two receivers are created in the same millisecond.
		rtn[0] = new Long(System.currentTimeMillis());
		// Pooled receivers are closed, not reused, and at most one is popped per call.
		if (!_poolRcvrs.empty()) {
			((JMSQReceiver2)_poolRcvrs.pop()).close();
		}
		rtn[1] = new JMSQReceiver2(lnr, qn);
		((JMSQReceiver2)rtn[1]).enablePrint(_printLog);
		if (_printLog)
			System.out.println("createReceiver(+AR13861+) create jre2 sId="
				+ ((Long) rtn[0]).longValue());
		_actRcvrs.put(rtn[0], rtn[1]);
		return rtn;
	} // createReceiver()

	
	/*
	 * Returns the session id of the new receiver.
	 */
	public Long addEventReceiver(DSListener l, int id, int types) throws DSException,
			DSAdminPrivilegeException, DSInvalidLicenseException {
		// Wraps the caller's listener with the login principal, the event type mask and the id;
		// the same wrapper backs both the local receiver and the backend registration.
		NotifServiceListener serviceListener = new NotifServiceListener(
				session.getLoginPrincipalHandle(), types, id, l);
		String qn = "";
		Object[] rcvr = null;
		System.out.println("+AR13861+ dsem2.addEventReceiver(): type=0x"
				+ Integer.toHexString(types));
		
		try {
			// Linear search of lnrIDs. For example, id == "vindexingsvc".hashCode() matches at i=1
			// and selects QNAME_IDX. An unknown id, or 0, reaches the sentinel and throws.
			int i = 0;
			while (i < lnrIDs.length) {
				if (lnrIDs[i] == 0) {
					if (JMSUtil.isLoggable(10001))
						System.out
								.println("dsem2.addEventReceiver() : unsupported named receiver, Id="
										+ id + ", route to DSSession.");
					throw new DSException(DSException.NOT_IMPLEMENTED,
							"dsem2.addEventReceiver() unsupported named receiver.");
				}
				if (id == lnrIDs[i]) {
					qn = qNames[i];	
					// Switches on logging for the whole manager, and keeps it on, before
					// createReceiver, so the new receiver inherits it.
					if(qn.equals(NotifConstants.QNAME_IDX) || qn.equals(NotifConstants.QNAME_CONTEXTSEARCH)){
						_printLog = true;
					}
					rcvr = createReceiver(serviceListener, qn);
					if (_printLog)
						System.out.println("dsem2.addEventReceiver(sId="
								+ ((Long)rcvr[0]).longValue()
								+ "): q=" + qNames[i]
								+ ",type=0x" + Integer.toHexString(types));
					break;
				}
				i++;
			}
		} catch (Exception je) {
			if (JMSUtil.isLoggable(10000))
				je.printStackTrace(); 
			throw new DSException(
					DSException.JMS_ACCESS_PROBLEM,
					"dsem2.addEventReceiver(" + qn + ") caught "	+ je.toString());
		} // end of catch
		// rcvr is non-null here, since the loop either breaks after createReceiver or throws.
		if (_printLog)
			System.out
					.println("+AR13861+ dsem2.addEventReceiver(): qname="
							+ qn + ",sid=" + ((Long)rcvr[0]).longValue());
		/* invoke RPC to register lnr */
		try {
			// Registers with the backend under the same queue name, so the server routes these
			// event types to the queue the local receiver reads.
			bsession.addEventListener(new DSClientEventListenerProxyImpl(serviceListener, id), types, qn);
			if (_printLog)
				System.out.println("dsem2.addEventReceiver(" + qn
					+ ") +AR13861+ done addEventReceiver. sId="
					+ ((Long)rcvr[0]).longValue());
		} catch (RemoteException re) {
			throw new DSException(
					DSException.REMOTE_INTERFACE_PROBLEM,
					"dsem2.addEventReceiver(" + qn + ") caught " + re.toString());
		}
		return  (Long) rcvr[0];
	}


	public void removeEventReceiver(Long sId) throws DSException, DSAdminPrivilegeException,
			DSInvalidLicenseException {
		if (_printLog)
			System.out.println("+AR13861+ dsem2.removeEventReceiver(): sid="
					+ sId.longValue());
		// close(sId) takes the receiver out of _actRcvrs and pools it
		JMSQReceiver2 jer2 = (JMSQReceiver2) _actRcvrs.get(sId);
		// An unknown id is only logged, unlike in commit, rollback and receive, which throw
		// INTERNAL_ERROR.
		if (jer2 == null) {
			if (JMSUtil.isLoggable(10000))
				System.out.println("dsem2.removeEventReceiver() not found sID="
						+ sId.longValue());
		} else {
			close(sId);
			if (_printLog)
				System.out
						.println("dsem2.removeEventReceiver() remove receiver.sId="
								+ sId.longValue());
		}
	} // removeEventReceiver()

	
	/*
	 * commit() & rollback()
	 * 
	 * Each receiver keeps a JMSQRcvr2 in _actRcvrs for it. When a sess needs
	 * to commit or rollback, it uses the reference of the existing jre2 obj
	 * and issues the request on it.
	 */
	public void commit(Long sId) throws DSException {
		if (_printLog)
			System.out.println("+AR13861+ dsem2.commit(): sid=" + sId.longValue());
		try {
			JMSQReceiver2 jer2 = (JMSQReceiver2) _actRcvrs.get(sId);
			if (jer2 == null) {
					// A DSException is not a JMSException, so it passes the catch below unchanged.
					throw new DSException(DSException.INTERNAL_ERROR,
							"dsem2.commit() invalid Session ID=" +  sId.longValue());
			} 
			// Refreshes the receiver's log flag each call, because _printLog can change after the
			// receiver was built.
			jer2.enablePrint(_printLog);
			jer2.commit();
			if (_printLog)
				System.out.println("dsem2.commit() +AR13861+ commit " + _qname
						+ ", sID=" + sId.longValue());
		} catch (JMSException jexp) {
			throw new DSException(
					DSException.JMS_ACCESS_PROBLEM,
					"dsem2.commit(" + sId.longValue()
							+ ") caught " + jexp.toString());
		} // end catch
	} // commit()

	
	/* rollback an event... */
	public void rollback(Long sId) throws DSException {
		if (_printLog)
			System.out.println("+AR13861+ dsem2.rollback(): sid=" + sId.longValue());
		try {
			// Unlike commit, a JMSException here is swallowed and printed only when logging is on;
			// an unknown id still throws.
			JMSQReceiver2 jer2 = (JMSQReceiver2) _actRcvrs.get(sId);
			if (jer2 == null) {
				throw new DSException(DSException.INTERNAL_ERROR,
						"dsem2.rollback() invalid Session ID=" +  sId.longValue());
			}
			jer2.enablePrint(_printLog);
			jer2.rollback();
			if (_printLog)
				System.out.println("dsem2.rollback() +AR13861+ rollback " + _qname
						+ ", sID=" + sId.longValue());
		} catch (JMSException je) {
			if (_printLog)
				System.out
						.println("dsem2.rollback(" + sId.longValue()
								+ ") caught " + je.toString());
		}
	} // rollback()

	
	/*
	 * receive events from JMS queue  
	 */
	public DSEventObj[] receive(int cnt, Long sId) throws DSException {
		if (_printLog) {
		}
		// cnt goes straight to the receiver, and any DSException it throws is not wrapped here.
		JMSQReceiver2 jer2 = (JMSQReceiver2) _actRcvrs.get(sId);
		if (jer2 == null) {
			throw new DSException(DSException.INTERNAL_ERROR,
					"dsem2.receive() invalid Session ID=" +  sId.longValue());
		}
		jer2.enablePrint(_printLog);
		return jer2.receive(cnt);
	} // end of receive()

	
	/*
	 * - Browse for a JMS queue.
	 */
	public DSEventObj[] browse(String qn) throws DSException {
		// Uses a short-lived browser of its own, independent of jmsBR and _qname.
		JMSBrowser br = new JMSBrowser(qn);
		if (br== null) {
			throw new DSException(DSException.INTERNAL_ERROR,
					"dsem2.browse(qn) ERROR - null jms browser.");
		}
		DSEventObj[] evts = br.browse(qn);
		br.close();
		return evts;
	} //

	
	/*
	 * Commits the receiver of the session and returns it to the pool.
	 */
	public void close(Long sId) {
		if (_printLog)
			System.out.println("+AR13861+ dsem2.close(): sid=" + sId.longValue());
		try {
			// Removing first makes the id invalid at once. An unknown id is turned into an
			// exception and, like commit errors, only logged at level 40000.
			JMSQReceiver2 jer2 = (JMSQReceiver2)_actRcvrs.remove(sId);
			if (jer2 == null) {
					throw new DSException(DSException.INTERNAL_ERROR,
							"dsem2.close() invalid Session ID=" +  sId.longValue());
			}
			jer2.enablePrint(_printLog);
			jer2.commit();
			// Only a receiver that committed without error reaches the pool.
			_poolRcvrs.push(jer2);
		} catch (Exception je) {
			if (JMSUtil.isLoggable(40000))
				System.out.println("dsem2.close(" + sId.longValue() + ") caught "
						+ je.toString());
		}
	} // close()
	

	public void close() {
		if (_printLog)
			System.out.println("+AR13861+ dsem2.close(): all!");
		try {
			if (jmsBR != null) {
				jmsBR.close() ;
			}
			
			if (!_actRcvrs.isEmpty()) {
				// Each active receiver is committed before closing, so the last received events
				// are acknowledged. A JMSException from any receiver skips the remaining receivers
				// and the pool and goes to the catch.
				for (Iterator its = _actRcvrs.entrySet().iterator(); its.hasNext();) {
					Map.Entry ent =  (Map.Entry) its.next();
					JMSQReceiver2 jer2 = (JMSQReceiver2) ent.getValue();
					jer2.enablePrint(_printLog);
					jer2.commit();
					jer2.close();
					if (_printLog)
						System.out.println("dsem2.close(" + ((Long) ent.getKey()).longValue()
								+ ") from _actRcvrs.");
				}
				
				if (_printLog) {
					System.out.println("dsem2.close() done with _actRcvrs.");
				}
			}
			
			while (!_poolRcvrs.empty()) {
				JMSQReceiver2 jer2 = (JMSQReceiver2)_poolRcvrs.pop();
				jer2.close() ;
			}
			if (_printLog)
				System.out.println("dsem2.close() done with _poolRcvrs.");
		} catch (JMSException je) {
			if (JMSUtil.isLoggable(10000))
				System.out.println("close(): caught " + je.toString());
		} // end of catch
		// Runs after the try whatever happened inside, so the browser and session references are
		// dropped even when closing failed.
		jmsBR = null;
		if (session != null) {
			session = null;
		}
	} // close()


		
} // DSNamedEventManager2
