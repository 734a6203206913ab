/*
 * Lets the monitor control the web UI by forwarding start, stop and mode changes to the owning
 * AmberDSService, which holds all state. rmiSetup must run first: it polls until the monitor
 * answers, exports this object under a name that may carry an instance suffix, and starts a daemon
 * DSMonitorStatus thread. Pause is not supported, and only the credential form of startService
 * starts anything.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * The DSService of the web UI: the monitor starts, stops and asks the state of the web UI
 * through it. It is exported under the DSService name of "DSWebServlet" once the monitor is
 * reached (rmiSetup), and a DSMonitorStatus thread then watches the monitor.
 */
public class DSServiceImpl extends UnicastRemoteObject implements DSService
{
    /**
     * Used as the base export name, as the service type whose count the monitor reports, and as
     * the name in the status.
     */
    private static final String SERVICE_NAME = "DSWebServlet";

    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    private final AmberDSService service;

    public DSServiceImpl(AmberDSService service) throws RemoteException
    {
        super();
        this.service = service;
    }

    /**
     * Waits for the monitor, exports this service for it and starts watching it. Called again
     * when the monitor was lost.
     */
    public void rmiSetup() throws RemoteException, DSException
    {
        // Retries once a second for as long as the monitor is unreachable; every failure is logged
        // at debug level only.
        MonitorServiceControl monitor = null;
        while (monitor == null) {
            try {
                monitor = (MonitorServiceControl) DSConnect.connect("monitor", ServiceLocator.OPS);
            } catch (RemoteException e) {
                mLogger.debug("DSServiceImpl: monitor not reachable, retrying");
            } catch (NotBoundException e) {
                mLogger.debug("DSServiceImpl: monitor not bound, retrying");
            } catch (Exception e) {
                mLogger.debug("DSServiceImpl: monitor lookup failed (" + e.getMessage() + "), retrying");
            }
            if (monitor == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends setup without exporting or watching.
                    return;
                }
            }
        }
        String name = DSConnect.lookup(SERVICE_NAME, ServiceLocator.DSSERVICE);
        try {
            // Example: a count of 3 turns the base name into name + ".3"; a count of 1 or less
            // keeps the plain name.
            int instance = monitor.requestServiceTypeCount("123", SERVICE_NAME);
            if (instance > 1) {
                name = name + "." + instance;
            }
        } catch (MonitorException e) {
            // Without a count the plain name is used.
            mLogger.debug("DSServiceImpl: no instance count from the monitor: " + e.getMessage());
        }
        // Export comes before the watcher starts; as a daemon, the watcher does not keep the JVM
        // alive.
        DSConnect.export(name, this);
        mLogger.info("DSServiceImpl: bound the web UI service as " + name);
        Thread watcher = new Thread(new DSMonitorStatus(monitor, this), "DSMonitorStatus");
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * Without a credential no admin session can be opened, so this form reports failure and
     * changes nothing.
     */
    public boolean startService(String sPassword, ServiceStatus status) throws RemoteException, DSException, MonitorException
    {
        // the web UI needs the credential of its admin session to start
        return false;
    }

    public boolean startService(String sPassword, ServiceStatus status, DSCredential credential)
        throws RemoteException, DSException, MonitorException
    {
        // A failed start throws, and AmberDSService puts its previous state back.
        service.start(status, credential);
        return true;
    }

    public boolean updateConfig(String sPassword, ServiceStatus status, String sPreviousConfigDir)
        throws RemoteException, DSException, MonitorException
    {
        // Only fetches the configuration; the status and the previous directory are ignored.
        ConfigManager.getInstance().getDSConfig();
        return true;
    }

    public boolean stopService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        // Stop and kill behave the same: both close the admin session and mark the service "Not
        // Running".
        service.stop();
        return true;
    }

    public void killService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        service.stop();
    }

    public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        return false;
    }

    public ServiceStatus statusService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        // The state may read "Booting" while the server has not been found.
        return new ServiceStatus(SERVICE_NAME, service.getState(), service.getMode());
    }

    public boolean canPause(String sPassword) throws RemoteException, DSException, MonitorException
    {
        return false;
    }

    public boolean changeState(String sPassword, ServiceStatus status) throws RemoteException, DSException, MonitorException
    {
        // Only the mode changes; the running state stays as it is.
        service.setMode(status.getServiceSystemState());
        return true;
    }

    /**
     * The credential of the admin session of the web UI.
     */
    public DSCredential getCredential(String sPassword) throws RemoteException, DSException, MonitorException
    {
        // Before a successful start, or after a stop, no admin session exists.
        if (service.getAdminSession() == null) {
            throw new DSException(20, "Not ready yet");
        }
        return service.getAdminSession().getCredential();
    }

    public boolean serviceRestarted(String sPassword, String sServiceName) throws RemoteException, DSException, MonitorException
    {
        // Accepts the notice and does nothing further.
        return true;
    }
}
