package com.cymelia.docushare.notification.impl;

import com.sun.messaging.QueueConnectionFactory;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxyImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.BackendFederationListener;
import com.cymelia.docushare.notification.NotifServiceListener;
import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.impl.comm.JMSBrowser;
import com.cymelia.docushare.notification.impl.comm.JMSQListener;
import com.cymelia.docushare.notification.impl.comm.JMSQReceiver;
import com.cymelia.docushare.notification.impl.comm.JMSUtil;
import com.cymelia.docushare.notification.impl.comm.NQListener;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Queue;

public class DSNamedEventManager{

	private DSSession session = null;
	private BackendSession bsession = null;
	private static boolean logEnabled = System.getProperty("com.cymelia.docushare.jmslogprint") != null;

	private JMSQReceiver jmsER = null;
	private JMSQListener jmsEL = null;
	private JMSBrowser jmsBR = null;
	
	private String _qname = NotifConstants.QNAME_IDX;
	private int _id = 0;
	private boolean _bulk = false;
	
	/**
	 * Listener ids are the hash codes of these names and line up by index with qNames; the
	 * trailing 0 ends the search and marks an unknown id.
	 */
	private int[] lnrIDs = {  "subscriptionsvc".hashCode(), 
			  							  "vindexingsvc".hashCode(),
			  								"contextSearch".hashCode(),
			  								0
									};
	private String[] qNames = { NotifConstants.QNAME_SUBS, 
															NotifConstants.QNAME_IDX,
															NotifConstants.QNAME_CONTEXTSEARCH,
															"UNDEFINED" // default
	 												};
	// session-based constructor
	public DSNamedEventManager(DSSession sess) {
		session = sess;
		bsession =((DSSessionImpl)sess).getBackendSession();
		try {			
			// Configuration loads once per process; a failure is only printed, so the object is
			// still built.
			if (!NotifConstants.initialized){//initialize NotifC
				initNotificationConfig();
			}	
		} catch (DSException de) {
			if (JMSUtil.isLoggable(10000))
				de.printStackTrace();
			System.out.println("dsem.constructor(): failed to initNotificationConfig");
		}
	} 
	//===========================================
	// used by federation listener	
	//===========================================
	private int _fedId = 0; // server ID
	private BackendServer _modSvr = null;
	public boolean isActive(){
		if (federationJMSListener != null)
			return federationJMSListener.isActive();
		return false;
	}
	
	public DSNamedEventManager(BackendServer _mod, DSListener lnr, Object[] qobjs)throws Exception{
			_modSvr = _mod;

			BackendFederationListener fedLsnr = (BackendFederationListener)lnr;
	    // These return values are discarded; the calls only check that the listener is a
	    // BackendFederationListener with those methods.
	    fedLsnr.getServerID();
	    fedLsnr.getModeratorServerID();
			if (JMSUtil.isLoggable(10001))
				System.out.println("dsem.const() create NQListener.");

			// qobjs must hold a QueueConnectionFactory at index 0 and a Queue at index 1.
			federationJMSListener = new NQListener(
	    			(BackendFederationListener)lnr,
	    			(QueueConnectionFactory)qobjs[0],
	    			(Queue)qobjs[1]);
	    if (JMSUtil.isLoggable(10001))
	    	System.out.println("dsem.addEventListener(),got q="+((Queue)qobjs[1]).getQueueName());
	}//dsnem cst()

	
//======================================================
	private NQListener federationJMSListener = null;
	private Map jmsQMap = new HashMap();	
	
	private void initNotificationConfig() throws DSException{
		try {
			String notifConfigRMIName = bsession.getServer().getConfigLocation("Notification");
        
			IConfigurable notifConfiguable = (IConfigurable) Naming.lookup(notifConfigRMIName);
			// The config bean is fetched through an RMI lookup of the location the backend server
			// reports.
			NotificationPropertyBean _notifPBean = (NotificationPropertyBean) notifConfiguable.getConfig("123");
			try{
				NotifConstants.setConstants(_notifPBean);
				System.out.println("dsem.initNotificationConfig() call NC.setConstants().");
			}catch(Exception ee){
				if (logEnabled){
					ee.printStackTrace();	
					System.out.println("dsem.initNotificationConfig() failed to setConstants(). skip for now. ");
				}
			}
			return;
		}catch (Exception e) {//lookup
      e.printStackTrace();
      throw new DSException(DSException.INIT_FAILED, "dsem.initNotificationConfig() caught "+e.toString());
    }
	}//initNotificationInfo
	
	 /** add named listener.
	   * Known ids get a JMS queue listener and are registered with the backend session;
	   * unknown ids are routed to the DSSession.
		 */
	public void addEventListener(DSListener l, int id, int types)
  	throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
  {
  	NotifServiceListener serviceListener = null;
  	_id = id;
  	if (!NotifConstants.initialized){
  		initNotificationConfig();
  	}
  	
  	String qn = "";
		for (int i=0; i<lnrIDs.length; i++) {
			// Reaching the 0 entry means no known id matched; the caller's listener is passed
			// to the session.
			if (lnrIDs[i] == 0){
				//default: pass to SessImpl, notif will assign a serviceListener
				if (JMSUtil.isLoggable(10001))
					System.out.println("dsem.addEventListener() : unsupported named listener, Id="
						+id+", route to DSSession.");
				session.addEventListener(l,types);
				return;
			}
			// Ids that do not match move on to the next entry, so the order of lnrIDs decides
			// which queue a duplicate hash would map to.
			if (id != lnrIDs[i])
				continue;
    	
			qn = qNames[i];
    	serviceListener = new NotifServiceListener(session.getLoginPrincipalHandle(), 
    			types, id, l);
    	jmsEL = new JMSQListener(serviceListener, qNames[i]);	
			if (JMSUtil.isLoggable(10001))
				System.out.println("dsem.addEventListener("+qn+"),type=0x"+Integer.toHexString(types));

			jmsQMap.put(l, jmsEL);
			break;
		}
		if (JMSUtil.isLoggable(10000))
			prtString();
		
		try {//RMI
			// Registration with the backend happens after the queue listener is created, so a
			// failure here leaves jmsEL and the map entry in place.
			bsession.addEventListener(new DSClientEventListenerProxyImpl(serviceListener, id), types, qn); // REGISTER listener
			if (JMSUtil.isLoggable(10000))
				System.out.println("dsem.addEventListener() : after bsess.addEventListener().");
		} catch (RemoteException re) {
			throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM, 
					"dsem.addEventListener("+qn+") caught " + re.toString());
		}
		if (JMSUtil.isLoggable(10000))
				System.out.println("dsem.addEventListener("+qn+"."+id+") done.....");
		return;	
	}//addEventListener


	/* for idx, create browser for client to browse q state or deep copies of messages.
	 * user is responsible to close.
	 */
	public void createBrowser (String qname)
	throws NotificationException, DSException{
		// Only one browser is kept; creating a new one closes the previous one first.
		if (jmsBR != null)
			jmsBR.close();
		_qname = qname;
		if (JMSUtil.isLoggable(10000))
			System.out.println("dsem.createBrowser(idx) : create browser for "+qname);
		jmsBR = new JMSBrowser(qname);
	}
	
	
	/**
	 *  add named receiver, persist-consume-ack pattern.
	 *  client must call "acknowledge()" for consumed msgs 
	 *  client must call "close()" to disconnect QConnection
	 *  unknown ids are rejected with a DSException.
	 */
	  public void addEventReceiver(DSListener l, int id, int types)
    			throws  DSException, DSAdminPrivilegeException, DSInvalidLicenseException
  {
    NotifServiceListener serviceListener = new NotifServiceListener(
    				session.getLoginPrincipalHandle(), types, id, l);

    String qn = "";
    try {
    	// Unlike addEventListener, an unknown id throws here instead of routing to the session.
    	for (int i=0; i<lnrIDs.length;i++) {
				if (lnrIDs[i] == 0){
					if (JMSUtil.isLoggable(10001))
						System.out.println("dsem.addEventReceiver() : unsupported named receiver, Id="
							+id+", route to DSSession.");
					
					throw new DSException(DSException.NOT_IMPLEMENTED, 
															"dsem.addEventReceiver() unsupported named receiver.");
				}	
				if (id != lnrIDs[i])
					continue;
    		
				qn = qNames[i];
    		jmsER = new JMSQReceiver(serviceListener, qNames[i]); // consume
	      if (JMSUtil.isLoggable(10001))
	      	System.out.println("dsem.addEventReceiver() : q="
	      		+qNames[i]+",type=0x"+Integer.toHexString(types));

	      jmsQMap.put(l, jmsER);
	      break;
   		}//for
  	}catch(Exception je) {
	    throw new DSException(DSException.JMS_ACCESS_PROBLEM,
	    		"dsem.addEventReceiver("+qn+") caught " + je.toString());
	  }

		if (JMSUtil.isLoggable(10000))
			prtString();

		// Stores the listener again; for a known id this repeats the put made inside the loop.
		jmsQMap.put(l, jmsER);
	  try {
	    bsession.addEventListener(new DSClientEventListenerProxyImpl(serviceListener, id), types, qn);
			if (JMSUtil.isLoggable(10000))
				System.out.println("dsem.addEventListener("+qn+") : done.");
	  } catch (RemoteException re) {
	    throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,
	    		"dsem.addEventReceiver("+qn+") caught " + re.toString());
	  }
	  return;	
  } // addEventReceiver

/**   
	 * <p><code>removeEventListener</code> removes the specified listener
	 * and stops its JMS queue listener.
	 * @param l the specified <i>DSListener</i>
	 * @see #addEventListener
	 */
	public void removeEventListener(DSListener l) 
		throws DSException,DSAdminPrivilegeException,DSInvalidLicenseException
	{
		Object lnr = jmsQMap.remove(l);
		if (lnr == null &&  JMSUtil.isLoggable(20000))
			System.out.println("dsem.removeEventListener() listener not found.");

		if (lnr instanceof JMSQListener ){
				// Only the most recent listener is kept in jmsEL; it is cleared only when it is the
				// one removed.
				((JMSQListener)lnr).stop();
				if (jmsEL == lnr)
					jmsEL=null;
				if (JMSUtil.isLoggable(10000))
					System.out.println("dsem.removeEventListener() remove listener.");
		}
		else if (JMSUtil.isLoggable(40000))
				System.out.println("dsem.removeEventListener() not a valid listener.");
		//end of JMSQListener
		if (JMSUtil.isLoggable(10000))
			prtString();
	} // removeEventListener
	
	public void stopPersistentListener( DSListener l) 
		throws DSException,DSAdminPrivilegeException,DSInvalidLicenseException {
		if (JMSUtil.isLoggable(10001))
			System.out.println("dsem.stopPersistentListener() federationJMSListener.stop().");
		if (federationJMSListener != null)
			federationJMSListener.stop();
	}
	
	public void removePersistentListener(DSListener l)throws Exception {
		if (JMSUtil.isLoggable(10000))
			System.out.println("dsem.removePersistentListener() stop jms callback.");

		if (federationJMSListener == null){
			if (JMSUtil.isLoggable(10001))
				System.out.println("dsem.removePersistentListener() listener not found.");
			return;
		} else
			federationJMSListener.stop(); 

		federationJMSListener = null;
	}//removePersistentListener

	/**   
	 * <p><code>removeEventReceiver</code> removes the specified receiver.
	 * Pending msgs are committed (bulk) or acknowledged, then the receiver is closed.
	 * @param l the specified <i>DSListener</i>
	 * @see #addEventReceiver
	 */
	public void removeEventReceiver(DSListener l) 
				throws DSException,DSAdminPrivilegeException,DSInvalidLicenseException
	{
		Object lnr = jmsQMap.remove(l);
		try{
			if (lnr == null && JMSUtil.isLoggable(20000))
				System.out.println("dsem.removeEventListener() listener not found.");

			if (lnr instanceof JMSQReceiver ){
					// Pending messages are finished before closing: committed in bulk mode,
					// acknowledged otherwise.
					if (_bulk)
						((JMSQReceiver)lnr).commit();
					else
						((JMSQReceiver)lnr).acknowledge();
					((JMSQReceiver)lnr).close();
					if (jmsER == lnr)
						jmsER=null;
					if (JMSUtil.isLoggable(10000))
						System.out.println("dsem.removeEventReceiver() remove receiver.");
			}
			else if (JMSUtil.isLoggable(40000))
					System.out.println("dsem.removeEventReceiver() not a valid receiver.");
			//end of JMSQListener
			if (JMSUtil.isLoggable(10000))
				prtString();
		} catch(javax.jms.JMSException je) {
			throw new DSException(DSException.JMS_ACCESS_PROBLEM, "dsem.removeEventReceiver() caught " + je.toString());
		}
		return;
	} // removeEventReceiver

/** receive persisted msg from JMSQueue.
 * user is responsible to close.
 */	
public DSEventObj receive()
		throws NotificationException 
{
		// Assumes the receiver returns at least one element; an empty array throws
		// ArrayIndexOutOfBoundsException.
		DSEventObj[] evts = receive(1); // by default, one msg at a time.
		return evts[0];
}// receive()

/** acknowledge the receive msg after procession is complete.
 */	
public void acknowledge ()
		throws DSException {
	try {
		// In bulk mode acknowledging means committing the whole batch.
		if (_bulk)
			commit();
		else if (jmsER != null)
				jmsER.acknowledge();
	} catch (javax.jms.JMSException je) {
		throw new DSException(DSException.JMS_ACCESS_PROBLEM, "dsem.acknowledge() caught " +je.toString());
	}
		
} // acknowledge()

/** 
 * commit() the receive msgs after procession is complete.
 */	
public void commit ()
		throws DSException {
	try {
		if (jmsER != null)
			jmsER.commit();
	} catch (javax.jms.JMSException je) {
		throw new DSException(DSException.JMS_ACCESS_PROBLEM, "dsem.commit() caught " +je.toString());
	}
		
} // commit()

/**
 * rollback the receiver's msgs; failures are only logged.
 */
public void rollback () 
throws DSException{
	try{
		if (jmsER != null)
			jmsER.rollback();
	}catch(JMSException je){
		if (JMSUtil.isLoggable(40000))
			System.out.println("dsem.rollback() caught "+je.toString());
	}
}

/** 
 *  receive persisted msg from JMSQueue. cnt= receiving cnt msgs.
 *  user is responsible to close.
 */	
public DSEventObj[] receive(int cnt)
		throws NotificationException 
{
			
	if (jmsER == null)
		throw new NotificationException(2, 
				"dsem.receive() ERROR - null jms receiver.");
	return jmsER.receive(cnt);
}// receive(... )

/** 
 *  browse the queue of the current browser for preview.
 *  user is responsible to close.
 */	
public DSEventObj[] browse()
		throws NotificationException 
{
			
	if (jmsBR == null)
		throw new NotificationException(2, 
				"dsem.browse() ERROR - null jms browser.");
	return jmsBR.browse();
}// browse

/** 
 *  browse the given queue for preview with a temporary browser.
 */	
public DSEventObj[] browse(String qn)
		throws NotificationException 
{	
	// The temporary browser is closed right after browsing and does not replace jmsBR.
	JMSBrowser br = new JMSBrowser(qn);		
	if (br == null)
		throw new NotificationException(2, 
				"dsem.browse(qn) ERROR - null jms browser.");
	DSEventObj[] evts = br.browse(qn);
	br.close();
	return evts;
}// browse


private void prtString(){
	String out = "DSNamedEventManager."+_id+" - ";
	if (jmsEL !=null)
		out += "jmsEL not null,";
	else
		out += "queueListener IS null,";
		
	if (jmsER !=null)
		out += "jmsER not null,";
	else
		out += "queueReceiver IS null,";
	if (jmsBR !=null)
		out += "jmsBR not null,";
	else
		out += "queuBrowser IS null,";
	
	System.out.println(out);
}


/** 
 *  close - close all listener, receiver, browser.
 */	
public void close(){
	// Every mapped listener and receiver is closed on its own, so a failure in one does not
	// skip the rest.
	try{
		if (jmsBR != null)
			jmsBR.close();
		if (federationJMSListener != null)
			federationJMSListener.stop();
	}catch(Exception e){
		if (JMSUtil.isLoggable(10000))
			System.out.println("close(): caught "+e.toString());
	}
	Set lnrs = new HashSet(jmsQMap.values());
	if (jmsEL != null) lnrs.add(jmsEL);
	if (jmsER != null) lnrs.add(jmsER);
	for (Iterator it = lnrs.iterator(); it.hasNext(); ){
		Object lnr = it.next();
		try{
			if (lnr instanceof JMSQListener)
				((JMSQListener)lnr).stop();
			else if (lnr instanceof JMSQReceiver){
				// Outstanding received messages are committed before the receiver closes.
				((JMSQReceiver)lnr).commit();
				((JMSQReceiver)lnr).close();
			}
		}catch(Exception je){
			if (JMSUtil.isLoggable(10000))
				System.out.println("close(): caught "+je.toString());
		}
	}
	jmsER = null;
	jmsEL = null;
	jmsBR = null;
	jmsQMap.clear();
	federationJMSListener = null;
	
	if (session != null)
		session = null;
	if (_modSvr != null)
		_modSvr = null;
}

} // NamedEventManager
