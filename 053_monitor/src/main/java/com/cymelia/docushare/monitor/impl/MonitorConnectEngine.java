/*
 * Runs a secondary monitor's background loop that registers local service handles with a primary
 * monitor over RMI and resolves remote handles through it. Every field is static, so all callers
 * share one service store, one primary connection, one config and one run flag. Callers add
 * services with addService. The loop in run reconnects when the primary handle is null, exports
 * each service not yet marked sent, and then sleeps. connect and removeServiceAddresses use the
 * same primary handle, and a RemoteException on it clears the handle so a later pass or call looks
 * the primary up again.
 */
package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnectRW;
import com.cymelia.docushare.connect.DSConnectServices;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;

import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MonitorConnectEngine implements Runnable {
	// sleep timer in between checks
	private static int _iLoopSleep = 1000;	
	/**
	 * Checked once per pass by run; stopMe sets it false and nothing in this class sets it back to
	 * true, so a later run call returns at once.
	 */
	private static boolean _bThreadActive = true;
	// logging
	private static Logger _dslLogger = Logger.getLogger(MonitorConnectEngine.class);
	// check if any need to be sent
	private static Boolean _bSomeNotSent = new Boolean(false);
	// the storage object for local services
	private static DSConnectServices _dscs = null;
	// the connection to the primary monitor
	private static MonitorServiceControl _mscPrimary = null;
	// monitor configuration
	private static MonitorConfig _mcConfig = null;
	// contral the storage so we always use the same one for the engine
	private static MonitorConnectEngine _mceEngine = null;

	// returns the single engine, creating it on first use
	public static MonitorConnectEngine getMonitorEngine(MonitorConfig mcConfig) throws MonitorException {
		// Only the first call's config takes effect; later calls return the existing engine and
		// ignore the argument, and on first use the constructor's checks can throw
		// MonitorException.
		if(_mceEngine == null) {
			_mceEngine = new MonitorConnectEngine(mcConfig, 1000);
		}
		return _mceEngine;
	}			

	// returns the single engine, creating it on first use with the given sleep time
	public static MonitorConnectEngine getMonitorEngine(MonitorConfig mcConfig, int iLoogSleep) throws MonitorException {
		// As the one-argument form, but the sleep time is used only on first creation: if an
		// engine already exists with 1000 ms, a call passing 500 leaves it at 1000.
		if(_mceEngine == null) {
			_mceEngine = new MonitorConnectEngine(mcConfig, iLoogSleep);
		}
		return _mceEngine;
	}

	// set the debug for the object
	private void setDebug() {
		// A null config or a false debug flag both give INFO, and only a config with debug on
		// gives DEBUG; the level is set on the static logger shared by this class.
		if(_mcConfig != null) {
			if(_mcConfig.getDebug() == true) {
				_dslLogger.setLevel(Level.DEBUG);
			} else {
				_dslLogger.setLevel(Level.INFO);
			}
		} else {
			_dslLogger.setLevel(Level.INFO);
		}
	}			
	
	// private constuctor ensure secondary only
	private MonitorConnectEngine(MonitorConfig mcConfig, int iLoopSleep) throws MonitorException {
		if(mcConfig == null) {
			throw new MonitorException("need config for this engine to function");
		}

		// Only monitor type 1 is accepted, the same type connectToPrimary requires before it will
		// look up the primary.
		if(mcConfig.monitorType() != 1) {
			throw new MonitorException("This engine only for secondary monitor");
		}

		// Static field, so creating the engine replaces the sleep time used by run.
		_iLoopSleep = iLoopSleep;
		_mcConfig = mcConfig; // set before setDebug, which reads it
		setDebug();
	}

	// ------------------------------
	// set the loop for checking
	// all done in milliseconds
	public void setLoopSleep(int iLoopSleep) 
	{
		// Read by run before each sleep, so a change applies from the next pause; the value goes
		// straight to Thread.sleep, whose exception for a negative value mySleep swallows, leaving
		// no pause.
		_iLoopSleep = iLoopSleep;
	}

	// ------------------------------
	// return the sleep time
	public int getLoopSleep() 
	{
		return _iLoopSleep;
	}

	// ------------------------------
	// add a service to the internal data
	public synchronized void addService(DSConnectRW service) 
	{
		// The store is created on the first add; run reads it only once the not-sent flag has been
		// set here, so it exists by then.
		if (_dscs == null) {
			_dscs = new DSConnectServices();
		}
		_dscs.addService(service);
		// Tells the next run pass to scan for unsent services, including this one.
		_bSomeNotSent = true;
	}
	
	// ----------------------------
	// remove a service from the internal data
	public void removeService(DSConnectRW service) throws DSException
	{
		// Removing before any add throws because the store does not exist yet; removal touches
		// only the local store and does not tell the primary.
		if (_dscs == null) {
			throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM, "RMI Handle hash table null");
		}
		
		_dscs.removeService(service);
	}

	// -------------------------------
	// do the removal from the monitor
	public void 
		removeServiceAddresses(String sService, String sServiceName) 
			throws MonitorException, RemoteException
	{
		// Does not try to reconnect, unlike connect; a RemoteException from the primary reaches
		// the caller and leaves the handle as it is.
		if(_mscPrimary == null) {
			throw new MonitorException("Not connected to primary monitor");
		} else {
			_mscPrimary.removeServiceAddresses(sService, sServiceName);
		}
	} // removeServiceAddresses

	// ----------------------------
	// this is our loop to check the internals for new entries
	@Override
	public void run() 
	{
		_dslLogger.debug("MonitorConnectEngine.run: start");
		_dslLogger.debug("MonitorConnectEngine.run: start the while loop");
		while(_bThreadActive) {
			_dslLogger.debug("MonitorConnectEngine.run: start of the while loop");
			// see if we have a monitor when we need it
			_dslLogger.debug("MonitorConnectEngine.run: need to connect to the monitor?");
			// connectToPrimary leaves the handle null on failure, and the export work below is
			// skipped until a later pass connects.
			if(_mscPrimary == null) {
				try {
					connectToPrimary();
					_dslLogger.debug("MonitorConnectEngine.run: connected to the monitor");
				} catch(Exception e) {
					_dslLogger.error("MonitorConnectEngine.run: caught Exception trying to connect to the monitor " + e.getMessage());
				}
			}

			// monitor work
			synchronized(_bSomeNotSent) {
				// Work is done only when something may be unsent and the primary is reachable;
				// otherwise the flag is left as it is and the check repeats next pass.
				if(_bSomeNotSent == true && _mscPrimary != null) {
					_dslLogger.debug("MonitorConnectEngine.run: some not sent and connect to the monitor so let's check");
					// Cleared first and set again for each unsent service met below. Example: one
					// new service exported in this pass leaves the flag true, the next pass finds
					// it sent and leaves the flag false.
					_bSomeNotSent = false;
					// Non-null here because the flag only becomes true in addService, which
					// creates the store.
					Hashtable<String, Vector<DSConnectRW>> table = _dscs.getServices();
					Enumeration<String> eKeys = table.keys();
					while (eKeys.hasMoreElements()) {
						String sKey = eKeys.nextElement();
						Vector<DSConnectRW> vServices = table.get(sKey);
						Enumeration<DSConnectRW> eServices = vServices.elements();
						while (eServices.hasMoreElements()) {
							DSConnectRW service = eServices.nextElement();
							_dslLogger.debug("MonitorConnectEngine.run: checking >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");
							if(service.getSent() == false) {
								_dslLogger.info("MonitorConnectEngine.run: need to inform the monitor for >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");
								_bSomeNotSent = true;
								try{
									// A RemoteException for an earlier service in this same pass
									// nulls the handle, so later services land here and are logged
									// as MonitorException rather than calling a null handle.
									if(_mscPrimary == null) {
										throw new MonitorException("Not connected to primary monitor");
									}
									int iCount = 0;
									// Type 1 services only get extra logging, and their count
									// stays 0.
									if(service.getServerType() == 1) {
										_dslLogger.info("MonitorConnectEngine.run: need template for >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");
										_dslLogger.debug("MonitorConnectEngine.run: _mscPrimary >" + _mscPrimary + "<");								
									}
									// Only a service named monitor with type 0 asks the primary
									// for a count, which decides the name suffix below.
									if(service.getServerName().equals("monitor") && service.getServerType() == 0) {
										_dslLogger.info("MonitorConnectEngine.run: need template for >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");
										_dslLogger.debug("MonitorConnectEngine.run: _mscPrimary >" + _mscPrimary + "<");
										iCount = _mscPrimary.requestServiceTypeCount("123", service.getServerName());
										_dslLogger.debug("MonitorConnectEngine.run: requested a ControlServer object and got >" + iCount + "<");
									}
									
									String sServiceName = service.getServerName();
									// Counts of 0 and 1 keep the plain name; a count of 3 exports
									// monitor as monitor.3.
									if(iCount > 1) {
										sServiceName = sServiceName +	"." + Integer.toString(iCount);
									}
									_dslLogger.debug("MonitorConnectEngine.run: export >" + sServiceName + "< >" + service.getServerType() + "< >" + service.getServerHandle() + "<");
									_mscPrimary.exportService(sServiceName, service.getServerType(), service.getServerHandle());
									_dslLogger.debug("MonitorConnectEngine.run: exported >" + sServiceName + "< >" + ServiceLocator.type(service.getServerType()) + "<");
									// Marked only after exportService returns, so any failure
									// leaves the service unsent and a later pass retries it.
									service.setSent(true);
								} catch(DSException de) {
									_dslLogger.error("MonitorConnectEngine.run: caught DSException trying to export interface to the monitor");
									if(de == null) {
										_dslLogger.error("MonitorConnectEngine.run: de == null");
									} else {
										_dslLogger.error("MonitorConnectEngine.run: " + de.getMessage());
										de.printStackTrace(System.out);
									}
								} catch(MonitorException me) {
									_dslLogger.error("MonitorConnectEngine.run: caught MonitorException trying to export interface to the monitor");
									if(me == null) {
										_dslLogger.error("MonitorConnectEngine.run: me == null");
									} else {
										_dslLogger.error("MonitorConnectEngine.run: " + me.getMessage());
										me.printStackTrace(System.out);
									}
								} catch(RemoteException re) {
									_dslLogger.error("MonitorConnectEngine.run: caught RemoteException trying to export interface to the monitor");
									// Dropping the handle makes the top of the loop reconnect on
									// the next pass.
									_mscPrimary = null;
									if(re == null) {
										_dslLogger.error("MonitorConnectEngine.run: re == null");
									} else {
										_dslLogger.error("MonitorConnectEngine.run: " + re.getMessage());
										re.printStackTrace(System.out);
									}
								}
								
							} else {
								_dslLogger.info("MonitorConnectEngine.run: >" + service.getServerName() + "< >" + service.getServerType() + "< has been sent");
							}
						// for each server
						} 
					// for each name
					} 
					_dslLogger.debug("MonitorConnectEngine.run: end of while loop - time to sleep\t");
				} else {
					_dslLogger.debug("MonitorConnectEngine.run: _bSomeNotSent false so skip the check");
				}
				// some not sent
			}
			_dslLogger.debug("MonitorConnectEngine.run: sleeping\t");
			// mySleep ignores an interrupt, so only stopMe ends the loop.
			mySleep(_iLoopSleep);
			_dslLogger.debug("MonitorConnectEngine.run: reloop");
		}
		// loop ends when stopMe is called
		_dslLogger.info("MonitorConnectEngine.run: end of line");
	} // run

	public void stopMe() {
		_dslLogger.info("MonitorConnectEngine.stopMe: start");
		// The loop sees this only at its next check, so run may finish its current pass and one
		// sleep first.
		_bThreadActive = false;
		_dslLogger.info("MonitorConnectEngine.stopMe: end of line");
	}	

	private static void mySleep(int iTime) 
	{
		// Any exception, including InterruptedException, is ignored and the caller continues
		// early.
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {};
	}

	// -----------------------------
	// this takes in the name of the service and type and returns the Remote handle
	public synchronized Remote connect(String sName, int iType) throws RemoteException, NotBoundException, DSException {
		System.out.println("MonitorConnectEngine.connect: start");
		System.out.println("MonitorConnectEngine.connect: >" + sName + "< >" + ServiceLocator.type(iType) + "<");

		try { // system errors

			// One reconnect attempt per call; if it fails, the MonitorException below reaches the
			// outer catch and becomes a DSException with that message.
			if(_mscPrimary == null) {
				connectToPrimary();
			}
			
			if(_mscPrimary == null) {
				throw new MonitorException("Unable to connect to primary");
			}
			
			if(_mscPrimary == null) {
				throw new RemoteException("MonitorConnectEngine.connect: not connect to the monitor yet so unable to resolve handles");
			} else { // we have a monitor connection so try and connect
				try {
					System.out.println("MonitorConnectEngine.connect: we had a connection to the monitor so lets try it!");
					// A null handle is treated as a remote failure: the RemoteException thrown for
					// it is caught by the next catch, which also drops the primary handle.
					Remote r = _mscPrimary.connectService(sName, iType);
					System.out.println("MonitorConnectEngine.connect: got handle >" + r + "< >" + sName + "< >" + ServiceLocator.type(iType) + "<");
					if(r == null) {
						throw new RemoteException("MonitorConnectEngine.connect: unable to connect to >" + 
																			sName + "< >" + 
																			ServiceLocator.type(iType) +	"< in a timely mannor");
					} else {
						System.out.println("MonitorConnectEngine.connect: got handle >" + r + "< >" + sName + "< >" + ServiceLocator.type(iType) + "<");
						return r;
					}
				} catch(RemoteException re) {
					System.out.println("MonitorConnectEngine.connect: caught RemoteException " + re.getMessage());
					// Clearing the handle makes the next connect call or run pass look up the
					// primary again; the caller gets a new RemoteException naming the service, not
					// the original message.
					_mscPrimary = null;
					throw new RemoteException("MonitorConnectEngine.connect: (RemoteException)unable to connect to >" + 
																		sName + "< >" + 
																		ServiceLocator.type(iType) +	"< in a timely mannor");
				} catch(MonitorException me) {
					System.out.println("MonitorConnectEngine.connect: caught MonitorException " + me.getMessage());
					throw new RemoteException("MonitorConnectEngine.connect: (MonitorException) unable to connect to >" + 
																		sName + "< >" + 
																		ServiceLocator.type(iType) +	"< in a timely mannor");
				}
			} // we have a connection to the monitor
		} catch (RemoteException re) { // local system errors
			// RemoteExceptions pass through unchanged, and any other exception becomes a
			// DSException carrying only its message.
			throw re; 
		// all others
		} catch (Exception e) {
			throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM, e.getMessage());
		} 
	}

	// ------------------------------
	// return the primary monitor
	public MonitorServiceControl getPrimary() {
		// Null before a successful lookup or after a failure has cleared it.
		return _mscPrimary;
	}

	// ----------------------------
	// connect to the primary monitor
	private void connectToPrimary() {
		try {
			// True for every engine the constructor allows, since it rejects other types.
			if(_mcConfig.monitorType() == 1) {
				_dslLogger.info("MonitorConnectEngine.connectToPrimary: secondary monitor - need to contact the primary monitor");				
				_dslLogger.info("MonitorConnectEngine.connectToPrimary: primary monitor >" + 
								_mcConfig.getPrimaryRMIHost() + ":" + _mcConfig.getPrimaryRMIPort() + "<");
				
				// For host h and port p the name is //h:p/monitor. followed by ServiceLocator's
				// text for type 0.
				String sBindName = "//" + 
					_mcConfig.getPrimaryRMIHost() + 
					":" + _mcConfig.getPrimaryRMIPort() + "/" + 
					"monitor" + "." + ServiceLocator.type(0);
				_dslLogger.info("MonitorConnectEngine.connectToPrimary: primary monitor bind >" + 
								sBindName + "<");
				_mscPrimary = (MonitorServiceControl)Naming.lookup(sBindName);
				_dslLogger.info("MonitorConnectEngine.connectToPrimary: connected to the primary monitor");				
			}
		} catch (Exception e) { // not found works as well here
			_dslLogger.info("MonitorConnectEngine.connectToPrimary: did not connect to the primary monitor - will try later");
			_dslLogger.info("MonitorConnectEngine.connectToPrimary: " + e.getMessage());
			// Lookup failures, unbound names and a failed cast all end here; the handle stays null
			// and later callers retry.
			_mscPrimary = null;
		}
	} // connectToPrimary
	
}
