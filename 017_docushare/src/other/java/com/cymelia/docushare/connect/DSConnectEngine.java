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
 * Class that checks the list of connections to the monitor. This is used
 * when the monitor is not up and running when the connections are initially
 * setup.
 * 
 * This class should be internal only.
 * 
 */
public class DSConnectEngine implements Runnable {

    /**
     * Milliseconds passed straight to Thread.sleep; a negative value makes sleep throw, which
     * mySleep swallows, so the loop would spin without pausing.
     */
    private int _iLoopSleep = 1000;
    /**
     * Read in the run loop and written by stopMe from another thread; the field is not volatile,
     * so the loop is not guaranteed to see the change promptly.
     */
    private boolean _bThreadActive = true;
    private static DSLogger _dslLogger = (DSLogger) DSLogger
            .getInstance(DSConnectEngine.class);
    /**
     * Set by addService so the next pass tries to send. The run loop clears it before scanning and
     * sets it again for every service still unsent, so unsent services are retried on the next
     * pass.
     */
    private boolean _bSomeNotSent = false;
    private DSConnectServices _dscs = null;
    private MonitorServiceControl _mscMonitor = null;

    /**
     * Create a DSConnectEngine object.
     * 
     */
    DSConnectEngine() {
        // Any value other than "true" (ignoring case), including a missing property, leaves the
        // shared static logger at INFO. Because the logger is static, this also changes the level
        // seen by every other instance.
        String sTest = System.getProperty("com.cymelia.docushare.install.debug");
        if (sTest == null) {
            _dslLogger.setLevel(DSLevel.INFO);
        } else {
            if (sTest.equalsIgnoreCase("true")) {
                _dslLogger.setLevel(DSLevel.DEBUG);
            } else {
                _dslLogger.setLevel(DSLevel.INFO);
            }
        }
    } // DSConnectEngine()

    /**
     * Create a DSConnectEngine with the Sleep time between looks at the monitor
     * connections.
     * 
     * @param iLoopSleep
     *            Sleep time between looks.
     */
    DSConnectEngine(int iLoopSleep) {
        // This constructor does not apply the debug-property level logic of the no-argument
        // constructor, so the logger keeps whatever level it already had.
        _iLoopSleep = iLoopSleep;
    } // DSConnectEngine(int)

    /**
     * Set the sleep time between looks at the monitor connections.
     * 
     * @param iLoopSleep
     *            Sleep time between looks.
     * 
     * @see #getLoopSleep getLoopSleep
     */
    public void setLoopSleep(int iLoopSleep) {
        _iLoopSleep = iLoopSleep;
    } // setLoopSleep

    /**
     * Get the sleep time between looks at the monitor connections.
     * 
     * @return The loop sleep time.
     * @see #setLoopSleep setLoopSleep
     */
    public int getLoopSleep() {
        return _iLoopSleep;
    }

    /**
     * Add a connection to the list of connections to the monitor that should
     * exist.
     * 
     * @param service
     *            Object representing the connection to the monitor.
     */
    public void addService(DSConnectRW service) {
        // The service table is created lazily on the first add; removeService depends on this and
        // throws until something has been added.
        if (_dscs == null) {
            _dscs = new DSConnectServices();
        }
        _dscs.addService(service);
        _bSomeNotSent = true;
    } // addService

    /**
     * Remove a connection from the list of connections to the monitor.
     * 
     * @param service
     *            Object representing the connection to the monitor.
     * @throws DSException
     *             if no service has been added yet.
     */
    public void removeService(DSConnectRW service) throws DSException {
        if (_dscs == null) {
            // Error code 29 is raised when nothing has been added yet, so removal before any add
            // always fails.
            throw new DSException(29, "RMI Handle hash table null");
        }
        _dscs.removeService(service);
    } // removeService

    /**
     * Start the check logic.
     */
    public void run() {

        _dslLogger.debug("DSConnectEngine.run: start");

        _dslLogger.debug("DSConnectEngine.run: start the while loop");
        while (_bThreadActive) {

            _dslLogger.debug("DSConnectEngine.run: start of the while loop");

            _dslLogger
                    .debug("DSConnectEngine.run: need to connect to the monitor?");

            if (_mscMonitor == null) {
                try {
                    monitorConnect();
                    _dslLogger
                            .debug("DSConnectEngine.run: connected to the monitor");
                } catch (Exception e) {
                    // getMessage() can be null, and then the failure is logged as an error. The
                    // text match decides whether a failure is
                    // logged as debug, for the expected "not up yet" case, or as an error.
                    if (e.getMessage() != null
                            && e.getMessage().contains("not connect to the monitor yet")) {
                        _dslLogger
                                .debug("DSConnectEngine.run: not connect to the monitor yet");
                    } else {
                        _dslLogger
                                .error("DSConnectEngine.run: caught Exception trying to connect to the "
                                        + "monitor " + e.getMessage());
                    }
                }
            }

            // Both parts are needed: with no monitor nothing can be exported, so the flag is kept
            // for a later pass. _dscs is non-null here only because setting _bSomeNotSent implies
            // addService was called.
            if (_bSomeNotSent && _mscMonitor != null) {
                _dslLogger
                        .debug("DSConnectEngine.run: some not sent and "
                                + "connect to the monitor so let's check");
                // Cleared before the scan so that only services which still fail to send raise it
                // again.
                _bSomeNotSent = false;

                Hashtable<String, Vector<DSConnectRW>> table = _dscs
                        .getServices();
                Enumeration<String> eKeys = table.keys();
                while (eKeys.hasMoreElements()) {
                    String sKey = eKeys.nextElement();
                    Vector<DSConnectRW> vServices = table.get(sKey);
                    Enumeration<DSConnectRW> eServices = vServices.elements();
                    while (eServices.hasMoreElements() && _mscMonitor != null) {
                        DSConnectRW service = eServices.nextElement();
                        _dslLogger
                                .debug("DSConnectEngine.run: checking >"
                                        + service.getServerName()
                                        + "< >"
                                        + ServiceLocator.type(service
                                                .getServerType()) + "<");
                        if (!service.getSent()) {
                            _dslLogger
                                    .debug("DSConnectEngine.run: need to inform the "
                                            + "monitor for >"
                                            + service.getServerName()
                                            + "< >"
                                            + ServiceLocator.type(service
                                                    .getServerType()) + "<");
                            _bSomeNotSent = true;
                            try {

                                // Exports on the shared Hashtable vectors while addService or
                                // removeService may change them. The Enumeration from a Vector or
                                // Hashtable does not fail fast, so concurrent changes can skip or
                                // repeat entries.
                                _mscMonitor
                                        .exportService(
                                                service.getServerName(),
                                                service.getServerType(),
                                                service.getServerHandle());
                                _dslLogger
                                        .info("DSConnectEngine.run: need to inform the monitor "
                                                + "for >"
                                                + service.getServerName()
                                                + "< >"
                                                + ServiceLocator.type(service
                                                        .getServerType()) + "<");

                                // Marked sent only after exportService returns; on failure it
                                // stays unsent and is retried on a later pass.
                                service.setSent(true);

                            } catch (MonitorException me) {
                                _dslLogger
                                        .error("DSConnectEngine.run: caught MonitorException trying to "
                                                + "export interface to the monitor");
                                // Dropping the handle forces monitorConnect on the next pass. The
                                // scan of the remaining services stops for this pass; they stay
                                // unsent and are retried on a later pass.
                                _mscMonitor = null;
                            } catch (RemoteException re) {
                                _dslLogger
                                        .error("DSConnectEngine.run: caught RemoteException trying "
                                                + "to export interface to the monitor");
                                _mscMonitor = null;
                            }
                        } else {
                            _dslLogger.debug("DSConnectEngine.run: >"
                                    + service.getServerName() + "< >"
                                    + service.getServerType()
                                    + "< has been sent");
                        }
                    }
                }
                _dslLogger
                        .debug("DSConnectEngine.run: end of while loop - time to sleep\t");
            } else {
                _dslLogger
                        .debug("DSConnectEngine.run: _bSomeNotSent false so skip the check");
            }

            _dslLogger.debug("DSConnectEngine.run: sleeping\t");
            // Sleeps on every pass, even when there is nothing to send, so the thread polls at the
            // loop interval until stopMe is called.
            mySleep(_iLoopSleep);
            _dslLogger.debug("DSConnectEngine.run: reloop");

        }

        _dslLogger.debug("DSConnectEngine.run: end of line");

    } // run()

    /**
     * Stop the check logic.
     */
    public void stopMe() {

        _dslLogger.info("DSConnectEngine.stopMe: start");
        // The loop stops only after the current pass and its sleep finish, so run can take up to
        // one full interval to return.
        _bThreadActive = false;
        _dslLogger.info("DSConnectEngine.stopMe: end of line");
    } // stopMe

    /**
     * Thread.sleep surrounded with try/catch logic.
     * 
     * @param iTime
     *            The time for the sleep.
     */
    private static void mySleep(int iTime) {
        try {
            // An interrupt is swallowed and the thread's interrupt status is cleared, so
            // interruption does not stop run; only stopMe does.
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    } // mySleep()

    /**
     * Method to connect to the monitor if it has not be done yet. This method
     * sets the class variable _mscMonitor if successful.
     * 
     */
    private void monitorConnect() throws Exception {
        // The name "monitor" and the 0 are passed as given; on failure the exception leaves
        // _mscMonitor unchanged, and run decides how to log it.
        _mscMonitor = (MonitorServiceControl) DSConnect.connect("monitor", 0);
    } // monitorConnect()

} // class DSConnectEngine
