/*
 * Takes the monitor's remote calls and hands each one to a static member of DSWebdavServlet. The
 * only state held here is the servlet given to the constructor. The credential and the mode live
 * in DSWebdavServlet, so a start that carries a credential prepares for later starts without one.
 * No method reads the password argument. pauseService and canPause both return false.
 */
package jp.co.beltelio.docushare.webdav.servlet;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import jp.co.beltelio.docushare.webdav.DSWebdavException;

/**
 * The DSService of the WebDAV servlet: the monitor starts, stops and asks the state of the
 * WebDAV service through it (exported by DSWebdavServlet.rmiSetup).
 */
public class DSServiceImpl extends UnicastRemoteObject implements DSService
{
    private static final long serialVersionUID = 1L;

    /**
     * Used only by killService, to log a stop that failed.
     */
    private static DSLogger _dscLog = (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "DSServiceImpl.";

    /**
     * Passed to DSWebdavServlet.start and stop, which are static and take the servlet instance as
     * an argument.
     */
    private final DSWebdavServlet _servlet;

    public DSServiceImpl(DSWebdavServlet servlet) throws RemoteException
    {
        // The UnicastRemoteObject constructor exports this object for RMI; an export failure
        // surfaces as the RemoteException.
        super();
        _servlet = servlet;
    }

    /**
     * Starts the service with the credential saved by an earlier start.
     */
    public boolean startService(String sPassword, ServiceStatus ssStatus)
        throws RemoteException, DSException, MonitorException
    {
        if (DSWebdavServlet.getCredential() == null)
        {
            // the admin session of the service needs a credential
            return false;
        }
        return start(ssStatus);
    }

    public boolean startService(String sPassword, ServiceStatus ssStatus, DSCredential dsCredential)
        throws RemoteException, DSException, MonitorException
    {
        // Whatever is passed is stored before starting, null included, so a later startService
        // without a credential finds it through getCredential.
        DSWebdavServlet.setCredential(dsCredential);
        return start(ssStatus);
    }

    private boolean start(ServiceStatus ssStatus) throws DSWebdavException
    {
        // The mode is applied before start, so the service starts in the monitor's state; a null
        // status or state keeps the current mode.
        if (ssStatus != null && ssStatus.getServiceSystemState() != null)
        {
            DSWebdavServlet.setMode(ssStatus.getServiceSystemState());
        }
        return DSWebdavServlet.start(_servlet);
    }

    /**
     * Reads the WebDAV settings again.
     */
    public boolean updateConfig(String sPassword, ServiceStatus ssStatus, String sPreviousConfigDir)
        throws RemoteException, DSException, MonitorException
    {
        // The returned config is dropped and the arguments are unused; true is reported whenever
        // getConfig returns without throwing.
        DSWebdavConfig.getConfig();
        return true;
    }

    public boolean stopService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        return DSWebdavServlet.stop(_servlet);
    }

    public void killService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "killService: ";
        // A DSWebdavException from stop is only logged, so killService ends normally on it; other
        // exceptions still propagate.
        try
        {
            DSWebdavServlet.stop(_servlet);
        }
        catch (DSWebdavException e)
        {
            _dscLog.error(LOG_HEADER + "stop failed: " + e.getMessage());
        }
    }

    public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        // Pausing is not supported, matching canPause.
        return false;
    }

    public ServiceStatus statusService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        return DSWebdavServlet.getStatus();
    }

    public boolean canPause(String sPassword) throws RemoteException, DSException, MonitorException
    {
        return false;
    }

    public boolean changeState(String sPassword, ServiceStatus ssStatus)
        throws RemoteException, DSException, MonitorException
    {
        // Only the mode changes here; unlike start, the service is not started, and setMode's
        // result is returned.
        return DSWebdavServlet.setMode(ssStatus.getServiceSystemState());
    }

    public DSCredential getCredential(String sPassword) throws RemoteException, DSException, MonitorException
    {
        DSCredential credential = DSWebdavServlet.getCredential();
        // The credential stays null until a startService overload that takes a credential has
        // stored one; callers then get DSException code 20 rather than a null.
        if (credential == null)
        {
            throw new DSException(20, "Not ready yet");
        }
        return credential;
    }

    public boolean serviceRestarted(String sPassword, String sServiceName)
        throws RemoteException, DSException, MonitorException
    {
        // Acknowledges the restart without acting on it.
        return true;
    }
}
