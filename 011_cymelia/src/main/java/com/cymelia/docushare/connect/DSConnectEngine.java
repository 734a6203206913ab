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
 * The class <strong><tt>DSConnectEngine</tt></strong> holds the thread responsible to
 * export services to the monitor.
 */

public class DSConnectEngine implements Runnable {

    private int _iLoopSleep = 1000;

    private boolean _bThreadActive = true;

    /** DSLogger instance handle (static since only one per class needed) */
    private static DSLogger _dslLogger = DSLogger.getInstance(DSConnectEngine.class);

    /** flag set when a service has been added but not sent */
    private boolean _bSomeNotSent = false;

    /** reference to the DSConnectServices object for easy access */
    private DSConnectServices _dscs = null;

    /** reference to the monitor service control object */
    private MonitorServiceControl _mscMonitor = null;

    /**
     * The constructor for DSConnectEngine.
     */
    DSConnectEngine() {

 	// enable debug output if user defined option
 	String sTest = System.getProperty("com.cymelia.docushare.install.debug");
 	// Only a value of "true", ignoring case, enables DEBUG; anything else leaves the logger at
 	// INFO.
 	if (sTest == null) {
 	    _dslLogger.setLevel(DSLevel.INFO);
 	} else if (sTest.equalsIgnoreCase("true")) {
 	    _dslLogger.setLevel(DSLevel.DEBUG);
	} else {
	    _dslLogger.setLevel(DSLevel.INFO);
	}
    }

    /**
     * DSConnectEngine constructor that can take the loop sleep as a parameter. <p>
     * @param iLoopSleep The time to sleep between performing checks.
     */
    DSConnectEngine(int iLoopSleep) {
	// This constructor skips the logging-level setup done by the no-argument one.
	_iLoopSleep = iLoopSleep;
    }

    /**
     * Sets the loop sleep time.<p>
     * @param iLoopSleep The time to sleep between performing checks.
     */
    public void setLoopSleep(int iLoopSleep) {
	_iLoopSleep = iLoopSleep;
    }

    /**
     * Gets the number of mills to sleep between retries.<p>
     * @return The sleep time in milliseconds.
     */
    public int getLoopSleep() {
        return _iLoopSleep;
    }

    /**
     * Adds a service to the engine queue. <p>
     * @param service All the service info.
     */
    public void addService(DSConnectRW service) {
	
	// The service table is created lazily on the first add.
	if (_dscs == null) {
	    // no hashtable yet so create one
	    _dscs = new DSConnectServices();
	}
	_dscs.addService(service);

	// set this flag to true becasue a service has been added and not sent yet
	_bSomeNotSent = true;
    }

    /**
     * Remove a specific RMI handle that you know about. <p>
     * @param service All the service info.
     */
    public void removeService(DSConnectRW service) throws DSException {
	
	// Removing before any add is treated as an error, not as a no-op.
	if (_dscs == null) {
	    throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM, "RMI Handle hash table null");
	}

	_dscs.removeService(service);
    }


    /**
     * Main loop: exports services not yet sent to the monitor until stopped.
     */
    public void run() {

	_dslLogger.debug("DSConnectEngine.run: start");

	// loop forever ....
	_dslLogger.debug("DSConnectEngine.run: start the while loop");
 	// The loop ends only after stopMe clears the flag, and then at the latest after one more sleep
 	// interval.
 	while (_bThreadActive) {
	    _dslLogger.debug("DSConnectEngine.run: start of the while loop");

	    _dslLogger.debug("DSConnectEngine.run: need to connect to the monitor?");
	    // need to connect to the monitor server?
 	    if (_mscMonitor == null) {
 		// try to make a connection to the monitor service
	 	try {
	 	    // establish connection
	 	    monitorConnect();
		    
	 	    _dslLogger.debug("DSConnectEngine.run: connected to the monitor");
		    
	 	} catch (Exception e) {
	 	    _dslLogger.error("DSConnectEngine.run: caught Exception trying to connect to the monitor " + e.getMessage());
 		}
 	    }

	    // if some not sent and have a connection to the monitor server, let's deal wit it.
	    if (_bSomeNotSent && (_mscMonitor != null)) {

		_dslLogger.debug("DSConnectEngine.run: some not sent and connect to the monitor so let's check");

		// we have a connection and some services have been added ---> send them.
		_bSomeNotSent = false;

		// let's get a list of the services
		Hashtable<String,Vector<DSConnectRW>> table = _dscs.getServices();
		for (Enumeration<String> eKeys = table.keys(); eKeys.hasMoreElements();) {
		    
		    String sKey = eKeys.nextElement();
		    Vector<DSConnectRW> vServices = table.get(sKey);
		    for (Enumeration<DSConnectRW> eServices = vServices.elements(); eServices.hasMoreElements();) {

			DSConnectRW service = eServices.nextElement();
			_dslLogger.debug("DSConnectEngine.run: checking >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");

			if (!service.getSent()) {
			    // not been sent so check it now

			    _dslLogger.debug("DSConnectEngine.run: need to inform the monitor for >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");

			    // set the flag tp true since we need to send some stuff
			    _bSomeNotSent = true;

			    // connection lost on an earlier export; retry on the next loop
			    if (_mscMonitor == null) {
				continue;
			    }

			    // attempt to send it to the monitor
 			    try {
				_mscMonitor.exportService(service.getServerName(),
							  service.getServerType(),
							  service.getServerHandle());

				_dslLogger.info("DSConnectEngine.run: need to inform the monitor for >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");

				// set the flag in the service record to true since it just got sent
				service.setSent(true);
						
			    } catch (MonitorException me) {
				_dslLogger.error("DSConnectEngine.run: caught MonitorException trying to export interface to the monitor");
				// need to null this out so it will connect again
				_mscMonitor = null;
				    
			    } catch (RemoteException re) {
				_dslLogger.error("DSConnectEngine.run: caught RemoteException trying to export interface to the monitor");
				// need to null this out so it will connect again
				_mscMonitor = null;
			    }

			} else {

			    _dslLogger.debug("DSConnectEngine.run: >" + service.getServerName() + "< >" + service.getServerType() + "< has been sent");

			}
		    }
		}
		_dslLogger.debug("DSConnectEngine.run: end of while loop - time to sleep\t");

	    } else {
		// we haven't added any services since the last check or we don't have a connection to the monitor
		_dslLogger.debug("DSConnectEngine.run: _bSomeNotSent false so skip the check");

	    }
	    _dslLogger.debug("DSConnectEngine.run: sleeping\t");
	    mySleep(_iLoopSleep);
	    _dslLogger.debug("DSConnectEngine.run: reloop");
	    
	}
	_dslLogger.debug("DSConnectEngine.run: end of line");
    }


    /**
     *  Stop the main thread for the class.
     */
    public void stopMe() {

	_dslLogger.info("DSConnectEngine.stopMe: start");

	_bThreadActive = false;

	_dslLogger.info("DSConnectEngine.stopMe: end of line");
    }

    /**
     * Sleeps for the time specified.
     * @param iTime The waiting time.
     */
    private static void mySleep(int iTime) {
        // Interruptions are swallowed, so an interrupt only shortens the current sleep and does
        // not stop the loop.
        try{ Thread.sleep(iTime); } catch(Exception e) {}
    }

    /**
     * Connects to the monitor service.
     */
    private void monitorConnect() throws Exception {

	// The monitor is reached as the OPS type of the service named "monitor".
	_mscMonitor = (MonitorServiceControl)DSConnect.connect("monitor", ServiceLocator.OPS);
    }

}
