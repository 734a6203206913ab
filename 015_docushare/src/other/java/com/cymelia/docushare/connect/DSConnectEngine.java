package com.cymelia.docushare.connect;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runnable that keeps trying to reach the monitor and export every registered service that is not
 * yet marked sent. It loops until stopMe is called, sleeping _iLoopSleep milliseconds between
 * passes.
 */
public class DSConnectEngine implements Runnable {

	//*****************************************************************************************************************	
	private int  _iLoopSleep = 1000;		// 1 second
    private boolean _bThreadActive = true;
	//*****************************************************************************************************************	
	private static DSLogger _dslLogger = DSLogger.getInstance(DSConnectEngine.class);
	/**
	 * Set by addService and by any pass that still finds an unsent service. Passes skip the export
	 * walk while it is false.
	 */
	private boolean _bSomeNotSent = false;
	//*****************************************************************************************************************	
	private DSConnectServices _dscs = null;
    private MonitorServiceControl _mscMonitor = null;
	
	//*****************************************************************************************************************
	// methods
	//*****************************************************************************************************************	
	// constructors
	//*****************************************************************************************************************
	DSConnectEngine(){
        // The debug property picks DEBUG or INFO. The trackrmi property below can only raise the
        // level to DEBUG, never lower it.
        String sTest = System.getProperty("com.cymelia.docushare.install.debug");
        if ( sTest != null ){
        	if ( sTest.equalsIgnoreCase("true")){
        		_dslLogger.setLevel(DSLevel.DEBUG);
        	} else {
        		_dslLogger.setLevel(DSLevel.INFO);
      		}
        } else {
        	_dslLogger.setLevel(DSLevel.INFO);
        }
        sTest = System.getProperty("com.cymelia.docushare.trackrmi");
        if ( sTest != null ){
        	if ( sTest.equalsIgnoreCase("true")){
        		_dslLogger.setLevel(DSLevel.DEBUG);
        	}
         }
	}
	//*****************************************************************************************************************
	DSConnectEngine(int iLoopSleep){
        // This constructor does not touch the logger level, unlike the no-argument one.
        _iLoopSleep = iLoopSleep;
	}

	//*****************************************************************************************************************
	// getters & setters
	//*****************************************************************************************************************
    public void setLoopSleep(int iLoopSleep){
        _iLoopSleep = iLoopSleep;
    }
	//*****************************************************************************************************************
    public int getLoopSleep(){
        return _iLoopSleep;
    }
	//*****************************************************************************************************************
	
	//*****************************************************************************************************************
	// public methods
	//*****************************************************************************************************************
	// add a service to the hash table - it is assumed that there are no duplicates
    	public void addService(DSConnectRW service){
        	// The table is created on the first add, so removeService before any add throws.
        	if ( _dscs == null ){
    	        _dscs = new DSConnectServices();
        	}
        	_dscs.addService(service);
        	// Wakes the run loop so the new service gets exported on the next pass.
        	_bSomeNotSent = true;		// there's something to do
    	}

	// remove a service from the hash table - throws an exception if no service was ever added
    	public void removeService(DSConnectRW service) throws DSException{
        	if ( _dscs == null ){
        	    // the dscs object is null - something is very wrong
        	    throw new DSException(29, "RMI Handle hash table null");
        	}
		_dscs.removeService(service);
    	}

    	// the loop run by the engine's thread
	@Override
	public void run() {
		_dslLogger.debug("DSConnectEngine.run: start");
		_dslLogger.debug("DSConnectEngine.run: start the while loop");
		while ( _bThreadActive ){
			_dslLogger.debug("DSConnectEngine.run: start of the while loop");
			// plan - on each pass
			//		- if we can't connect to the monitor then don't even try to register our services
			//		- keep trying to connect to the monitor
			// if some were not sent and we're connected to the monitor
			//		- if the service has not been sent then try to send it
			//		- keep track whether or not it was sent
			//		- if all was sent then this set flag to false
			//		- if any was not sent set flag to true
			//		This is so that once everything is sent we don't go through this whole rigmarole
			//		again
			// continue running until told to stop
			_dslLogger.debug("DSConnectEngine.run: need to connect to the monitor?");
	            	// A null handle means either never connected or dropped after a failed export.
	            	// Each pass retries the connect.
	            	if ( _mscMonitor == null ){
	        	        try {
        		            monitorConnect();
        		            _dslLogger.debug("DSConnectEngine.run: connected to the monitor");
				} catch (Exception e){
					// The "not connect to the monitor yet" case is expected while the monitor
					// starts, so it is logged only at debug. A null message is logged as an error.
					if ( e.getMessage() != null && e.getMessage().contains("not connect to the monitor yet") ){
						_dslLogger.debug("DSConnectEngine.run: not connect to the monitor yet");
					} else {
						_dslLogger.error("DSConnectEngine.run: caught Exception trying to connect to the monitor " + e.getMessage());
					}
        	        	}
        		}
			// _bSomeNotSent stays false until a service has been added
			if ( _bSomeNotSent && _mscMonitor != null ){
				_dslLogger.debug("DSConnectEngine.run: some not sent and connect to the monitor so let's check");
				// Cleared first and set again for any unsent service found. After a fully sent
				// pass the walk stops until another add.
				_bSomeNotSent = false;
				Hashtable<String,Vector<DSConnectRW>> table = _dscs.getServices();
				Vector<DSConnectRW> vServices;
				DSConnectRW service;
				for ( Enumeration<String> eKeys = table.keys(); eKeys.hasMoreElements(); ){
					String sKey = eKeys.nextElement();
					vServices = table.get(sKey);
					for ( Enumeration<DSConnectRW> eServices = vServices.elements(); eServices.hasMoreElements();){
						service = eServices.nextElement();
						_dslLogger.debug("DSConnectEngine.run: checking >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");
						if ( ! service.getSent() ){
							// the service has not been sent to the monitor yet so let's try it
							_dslLogger.debug("DSConnectEngine.run: need to inform the monitor for >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");
							// Set before the export attempt, so a failure leaves the flag true and
							// the service is retried on the next pass.
							_bSomeNotSent = true;
							if ( _mscMonitor == null ){
								continue;
							}
							try{
								_mscMonitor.exportService(service.getServerName(), service.getServerType(), service.getServerHandle());
								_dslLogger.info("DSConnectEngine.run: need to inform the monitor for >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");
								// Marked only after exportService returns without throwing.
								service.setSent(true);
							} catch (MonitorException me){
								_dslLogger.error("DSConnectEngine.run: caught MonitorException trying to export interface to the monitor");
								_dslLogger.error("DSConnectEngine.run: caught MonitorException " + me.getMessage());
								// Dropping the handle forces a reconnect on the next pass. Later
								// services in this pass are skipped until then.
								_mscMonitor = null;
								// hokey - we'll loop back around to connect to the monitor
							} catch (RemoteException re){
								_dslLogger.error("DSConnectEngine.run: caught RemoteException trying to export interface to the monitor");
								_dslLogger.error("DSConnectEngine.run: caught RemoteException " + re.getMessage());
								_mscMonitor = null;
								// hokey - we'll loop back around to connect to the monitor
							}
						} else {
							// the service has been sent to the monitor and is there
							_dslLogger.debug("DSConnectEngine.run: >" + service.getServerName() + "< >" + service.getServerType() + "< has been sent");
						}
					}
				}
				_dslLogger.debug("DSConnectEngine.run: end of while loop - time to sleep	");
			} else {
				_dslLogger.debug("DSConnectEngine.run: _bSomeNotSent false so skip the check");
			}
			_dslLogger.debug("DSConnectEngine.run: sleeping	");
			// The sleep happens on every pass, including after a failed connect, so retries come
			// at most once per _iLoopSleep milliseconds.
			mySleep(_iLoopSleep);
			_dslLogger.debug("DSConnectEngine.run: reloop");
		}
		_dslLogger.debug("DSConnectEngine.run: end of line");
	}

	//*****************************************************************************************************************
	// stop the thread from looping - we're done
	public void stopMe(){
        _dslLogger.info("DSConnectEngine.stopMe: start");
        // Only ends the loop after the current pass and its sleep finish. It does not interrupt
        // the thread.
        _bThreadActive = false;
       _dslLogger.info("DSConnectEngine.stopMe: end of line");
	}
	
	//*****************************************************************************************************************
	// private methods
	//*****************************************************************************************************************
    	private static void mySleep(int iTime) {
        // Interruptions are swallowed, so an interrupt only shortens one sleep and does not end
        // the loop.
        try {
            Thread.sleep(iTime);
        } catch (Exception e){
            // eat it
        }
    	}

	private void monitorConnect() throws Exception {
        	// The result is cast to MonitorServiceControl. Any failure leaves _mscMonitor null.
        	_mscMonitor = (MonitorServiceControl)DSConnect.connect("monitor", 0);
	}
}
