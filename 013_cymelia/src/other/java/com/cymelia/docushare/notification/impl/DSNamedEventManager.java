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
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.notification.NotifServiceListener;
import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.impl.comm.JMSBrowser;
import com.cymelia.docushare.notification.impl.comm.JMSQListener;
import com.cymelia.docushare.notification.impl.comm.JMSQReceiver;
import com.cymelia.docushare.notification.impl.comm.JMSUtil;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

public class DSNamedEventManager {
	
  private DSSession session = null;
  private BackendSession bsession = null;

  /**
   * Read once when the class loads; setting the property later has no effect.
   */
  private static boolean logEnabled = (System.getProperty("com.cymelia.docushare.jmslogprint")!=null);

  private JMSQReceiver jmsER = null;
  private JMSQListener jmsEL = null;
  private JMSBrowser jmsBR = null;
  /**
   * Queue name, listener id and bulk flag hold whatever the most recent call set; one manager
   * keeps one of each JMS helper.
   */
  private String _qname = NotifConstants.QNAME_IDX;
  private int _id = 0;
  private boolean _bulk = false;

  // listener ids and their queue names; a 0 id ends the table
  private int[]  lnrIDs = {
  		"subscriptionsvc".hashCode(), "vindexingsvc".hashCode(), "dsarchive".hashCode(), "contextSearch".hashCode(), 0};
  /**
   * Matches lnrIDs by position; the trailing 0 id ends the search and sends unknown ids to the
   * plain session.
   */
  private String[] qNames = {
  		NotifConstants.QNAME_SUBS, NotifConstants.QNAME_IDX, NotifConstants.QNAME_DSARCHIVE, NotifConstants.QNAME_CONTEXTSEARCH, ""};


  /**
   * Constructor
   * 
   * @param sess an open <code>DSSession</code> object.
   */
  public DSNamedEventManager(DSSession sess) {
		session = sess;
		// Only a DSSessionImpl works here; any other DSSession fails the cast.
		bsession = ((DSSessionImpl)sess).getBackendSession();

		try {
			// The shared constants load once per JVM; if loading fails the manager is still built
			// and tries again in addEventListener().
			if (!NotifConstants.initialized)
				initNotificationConfig(); 
		} catch (DSException de) {
			System.out.println("dsem.constructor(): failed to initNotificationConfig");
		}

  }
	
	private Map jmsQMap = new HashMap();

	/* information for the notification (JMS) configuration setup
	 */
	private void initNotificationConfig() throws DSException {
		NotificationPropertyBean _notifPBean;
		try {
			String notifConfigRMIName = bsession.getServer().getConfigLocation("Notification");
		
			IConfigurable notifConfiguable
				= (IConfigurable) Naming.lookup(notifConfigRMIName);
		
			// The key "123" is passed to the remote configuration as it stands.
			_notifPBean = (NotificationPropertyBean) notifConfiguable.getConfig("123");

			try {
				// A failure to apply the constants is logged only when JMS logging is on, and
				// initialization still counts as done.
				NotifConstants.setConstants(_notifPBean);
				System.out.println("dsem.initNotificationConfig() call NC.setConstants().");
			} catch (Exception ee) {
				if (logEnabled) {
					ee.printStackTrace();
					System.out.println("dsem.initNotificationConfig() failed to setConstants(). skip for now. ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Lookup or remote failures become DSException code 21.
			throw new DSException(21,
			  "initNotificationConfig() XXXX : "+e.toString());
		}
	}
	
  /**
   * Add a <code>DSListener</code> object that will begin synchronously receiving
   * events.
   *
   * @param l the event listener object.
   * @param id id of listener
   * @param types what types of events to receive.
   * @exception DSException if a general error occurs.
   * @exception DSAdminPrivilegeException if the principle is not an administrator.
   * @exception DSInvalidLicenseException if the designated eventManager is not
   * supported by the site's license agreement.
   */
  public void addEventListener(DSListener l, int id, int types)
    throws DSException, DSAdminPrivilegeException,
						 DSInvalidLicenseException {
  	NotifServiceListener serviceListener = null;

  	// Recorded before the id is checked, so prtString() shows it even for ids that get routed
  	// elsewhere.
  	_id = id;
    
	if (! NotifConstants.initialized)
			initNotificationConfig(); 

	String qn = "";
	int i=0;
	for (; i<lnrIDs.length; i++) {
		// Reached the 0 terminator without a match: the listener is registered straight on the
		// session, no JMS queue is made, and it is not tracked for removeEventListener().
		if (lnrIDs[i] == 0) {
			if (JMSUtil.isLoggable(10001))
				System.out.println("dsem.addEventListener() : unsupported named listener, Id="+id+", route to DSSession.");			session.addEventListener(l, types);
			return;
		}
		if (id == lnrIDs[i]) {
			qn = qNames[i];
			serviceListener
				= new NotifServiceListener(session.getLoginPrincipal().getHandle(), 
						types, id, l);
			// Replaces any earlier queue listener in jmsEL without stopping it; jmsQMap keeps the
			// older entry by its own key.
			jmsEL = new JMSQListener(serviceListener, qNames[i]);
			if (JMSUtil.isLoggable(10001)) 
				System.out.println("dsem.addEventListener(subs) : q="+qNames[i]+",type=0x"+Integer.toHexString(types));
			jmsQMap.put (l, jmsEL);
			break;
		}
	}

	if (JMSUtil.isLoggable(10000))
		prtString();

	try {
		// register the wrapping listener with the backend session
		bsession.addEventListener((DSListener)serviceListener, types);
		if (JMSUtil.isLoggable(10000))
				System.out.println("dsem.addEventListener() : after bsess.addEventListener().");	
			
	} catch (RemoteException re) {
		// RemoteException becomes DSException code 29 after the JMS listener has already been
		// created and mapped.
		throw new DSException(29,
			"dsem.addEventListener("+qn+") caught "+re.toString());
	}

	if (JMSUtil.isLoggable(10000))
		System.out.println("dsem.addEventListener("+qn+"."+id+") done.....");
  }

  /**
   * create a queue browser for a named queue
   * @param qname the queue name
   *
   */
  public void createBrowser(String qname) throws NotificationException, DSException {
  	// Only one browser is kept; a new one closes the previous one first.
  	if (jmsBR != null) {
  		jmsBR.close();
  	}
  	_qname = qname;
	if (JMSUtil.isLoggable(10000))	
		System.out.println("dsem.createBrowser(idx) : create browser for "+qname);
	jmsBR = new JMSBrowser(qname);
  }

  /**
   * Receives JMS message synchronously in a session transaction. 
   * Don't commit transaction until events are event processed in the session.
   * and committed explicitly before notifySession() closing
   * @param l the event listener object.
   * @param id, id of listener
   * @param types what types of events to receive.
   * @exception DSException if a general error occurs.
   * @exception DSAdminPrivilegeException if the principle is not an administrator.
   * @exception DSInvalidLicenseException if the designated eventManager is not
   * supported by the site's license agreement.
   *
   */
  public void addEventReceiver(DSListener l, int id, int types) 
        throws DSException, DSAdminPrivilegeException,
						 DSInvalidLicenseException {
  	NotifServiceListener serviceListener = null;

	// Only the vindexingsvc id is accepted as a receiver, always on the QNAME_IDX queue.
	if (id != "vindexingsvc".hashCode()) {
		if (JMSUtil.isLoggable(20000))
				System.out.println("dsem.addEventReceiver(idx) : unsupported named receiver, Id="+id);
		throw new DSException(1, 
							  "dsem.addEventReceiver() NOT IMPLEMENTED for named eceiver.");
	}

	serviceListener
		= new NotifServiceListener(session.getLoginPrincipal().getHandle(), types, id, l);
	jmsER = new JMSQReceiver(serviceListener, NotifConstants.QNAME_IDX);
	// Bulk mode makes acknowledge() commit the transaction instead of acknowledging messages.
	_bulk = true;

	if (JMSUtil.isLoggable(10000))
		prtString();

	// Mapped before backend registration, so if that fails the receiver stays in the map and in
	// jmsER.
	jmsQMap.put (l, jmsER);

	try {
		bsession.addEventListener((DSListener)serviceListener, types);
		if (JMSUtil.isLoggable(10000))
				System.out.println("dsem.addEventListener(subs) : after bsess.addEventListener().");
	} catch (RemoteException re) {
		throw new DSException(29,
			"dsem.addEventReceiver(idx) caught "+re.toString());
	}
  }

  /**
   * Deregister and stop a <code>DSListener</code> object that was
   * receiving events asynchronously.
   *
   * @param l the event listener object.
   * @exception DSException if a general error occurs.
   * @exception DSAdminPrivilegeException if the principle is not an administrator.
   * @exception DSInvalidLicenseException if the designated eventManager is not
   * supported by the site's license agreement.
   */
  public void removeEventListener(DSListener l)
        throws DSException, DSAdminPrivilegeException,
        			           DSInvalidLicenseException {
  	// Removed from the map first, so a second call for the same listener finds nothing.
  	Object lnr = jmsQMap.remove(l);
  	if (lnr == null && JMSUtil.isLoggable(20000))
	  	System.out.println("dsem.removeEventListener() listener not found.");
  	// Only queue listeners are stopped here; receivers belong to removeEventReceiver().
  	if (lnr instanceof JMSQListener) {
  		((JMSQListener)lnr).stop();
  		if (jmsEL == lnr)
  			jmsEL = null;
	  	if ( JMSUtil.isLoggable(10000))
		  	System.out.println("dsem.removeEventListener() remove listener.");
  	} else {
	  	if (JMSUtil.isLoggable(40000))
  			System.out.println("dsem.removeEventListener() not a valid listener.");
	}
  	
	if ( JMSUtil.isLoggable(10000))
		prtString();
  }

  /**
   * Deregister and destroy a <code>DSListener</code> object
   *
   * @param l the event listener object.
   * @exception DSException if a general error occurs.
   * @exception DSAdminPrivilegeException if the principle is not an administrator.
   * @exception DSInvalidLicenseException if the designated eventManager is not
   * supported by the site's license agreement.
   */
  public void removeEventReceiver(DSListener l)
        throws DSException, DSAdminPrivilegeException,
        			           DSInvalidLicenseException {
 	try {
	  	Object lnr = jmsQMap.remove(l);
	  	if (lnr == null && JMSUtil.isLoggable(20000)) 
		  	System.out.println("dsem.removeEventListener() listener not found.");
	  	if (lnr instanceof JMSQReceiver) {
	  		// A bulk receiver commits its transaction before closing, otherwise it
	  		// acknowledges; either way the pending messages are settled.
	  		if (_bulk) {
	  	// TODO - need to look at when we should commit/let the exception fall through
	  			((JMSQReceiver)lnr).commit();
	  		} else ((JMSQReceiver)lnr).acknowledge();
	  		((JMSQReceiver)lnr).close();
	  		if (jmsER == lnr)
	  			jmsER = null;
	  		if ( JMSUtil.isLoggable(10000))
	  			System.out.println("dsem.removeEventReceiver() remove receiver.");
	  	} else {
		  	if (JMSUtil.isLoggable(40000))
	  			System.out.println("dsem.removeEventReceiver() not a valid receiver.");
	  	}

		if ( JMSUtil.isLoggable(10000))
			prtString();
	} catch (JMSException je) {
		throw new DSException(2500,
			  "dsem.removeEventReceiver() caught "+je.toString());
	}
  }

  /**
   * Receives one JMS DSEventObj message event synchronously. 
   * 
   * @return DSEventObj a single event.
   */
  public DSEventObj receive() throws NotificationException {

		// Takes the first of a batch of one, so it relies on receive(1) returning at least one
		// element.
		return (DSEventObj) receive(1)[0];
  }

  /**
   * Acknowledge all messages delivered by this session. 
   */
  public void acknowledge() throws DSException {
	try {
		// In bulk mode this commits the receiver's transaction instead of acknowledging.
		if (_bulk) {
			commit();
		} else if (jmsER != null) {
			jmsER.acknowledge();
		}
	} catch (JMSException je) {
		throw new DSException(2500,
			"dsem.acknowledge() caught "+je.toString());
	} 
  }

  /**
   * Commit session before close
   *
   */
  public void commit() throws DSException {
  
	try {
		if (jmsER != null) {
			jmsER.commit();
		}
	} catch (JMSException je) {
		throw new DSException(2500,
			"dsem.commit() caught "+je.toString());
	} 
  }

  /**
   * Rollback a DSEM session in case of processing error
   */
  public void rollback() throws DSException {
	try {
		if (jmsER != null) {
			jmsER.rollback();
		} 
	} catch (JMSException je) {
		// Rollback errors are logged only and never thrown, so callers can't tell whether the
		// rollback happened.
		if (JMSUtil.isLoggable(40000))
			System.out.println("dsem.rollback() caught "+je.toString());
	} 
  }

  /**
   * Receives JMS message synchronously in a session transaction. 
   * Don't commit transaction until events are event processed in the session.
   * and committed explicitly before notifySession() closing
   * 
   * @param cnt the number of messages to get from the output queue.
   * @return DSEventObj[] the received events.
   */
  public DSEventObj[] receive(int cnt) throws NotificationException {

		if (jmsER == null) 
			throw new NotificationException(2,
					"dsem.receive() ERROR - null jms receiver.");
		return jmsER.receive(cnt);
  }

 /**
   * Browse the queue and return message set. 
   * 
   * @return DSEventObj[] the event objects.
   * No commit/acknowlege necessary in JMS browser.
   *
   */
  public DSEventObj[] browse() throws NotificationException {

		if (jmsBR == null) 
			throw new NotificationException(2,
					"dsem.browse() ERROR - null jms browser.");
		return jmsBR.browse();
  }
   
  /**
   * Browse a specific named queue and return message set. 
   * 
   * @return DSEventObj[] the event objects.
   *
   */
  public DSEventObj[] browse(String qn) throws NotificationException {
  		JMSBrowser br;
		// A newly created object is never null, so this check never throws; the browser opened
		// here is closed before returning.
		if ((br = new JMSBrowser(qn)) == null) 
			throw new NotificationException(2,
					"dsem.browse(qn) ERROR - null jms browser.");
		DSEventObj[] evts = br.browse(qn);
		br.close();
		return evts;
  }
  
  private void prtString () {
	String out = "DSNamedEventManager."+_id+" - ";
	if (jmsEL != null)
		out += "jmsEL not null,";
	else
		out += "queueListener IS null,";
	if (jmsER != null)
		out += "jmsER not null,";
	else
		out += "queueReceiver IS null,";
	if (jmsBR != null)
		out += "jmsBR not null,";
	else
		out += "queuBrowser IS null,";
	System.out.println (out);
  }
  
  /**
   * close all JMS resources from within the manager.
   */
  public void close() {
	// Each resource is closed on its own, so a failure in one does not skip the rest; all
	// references below are cleared afterwards.
	try {
		if (jmsBR != null) jmsBR.close();
	} catch (Exception e) {
		if (JMSUtil.isLoggable(10000))
			System.out.println("close(): caught "+e.toString());
	}
	Set lnrs = new HashSet(jmsQMap.values());
	if (jmsEL != null) lnrs.add(jmsEL);
	if (jmsER != null) lnrs.add(jmsER);
	for (Iterator it = lnrs.iterator(); it.hasNext(); ) {
		Object lnr = it.next();
		try {
			if (lnr instanceof JMSQListener) {
				((JMSQListener)lnr).stop();
			} else if (lnr instanceof JMSQReceiver) {
				// The receiver commits before closing, so consumed messages are not redelivered.
				((JMSQReceiver)lnr).commit();
				((JMSQReceiver)lnr).close();
			}
		} catch (Exception je) {
			if (JMSUtil.isLoggable(10000))
				System.out.println("close(): caught "+je.toString());
		}
	}
	jmsER = null;
	jmsEL = null;
	jmsBR = null;
	jmsQMap.clear();
	if (session != null) {
		session = null;
	}
  }
}
