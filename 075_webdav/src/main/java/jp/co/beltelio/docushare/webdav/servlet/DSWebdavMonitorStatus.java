/*
 * Meant to run on its own thread. The sleep comes before each ping, so the first ping happens one
 * interval after the thread starts. A false answer keeps the loop going; only RemoteException or
 * MonitorException end it.
 */
package jp.co.beltelio.docushare.webdav.servlet;

import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;

import java.rmi.RemoteException;

/**
 * Pings the monitor every three minutes; once the monitor can no longer be reached, it asks the
 * servlet to bind to the monitor again (rmiSetup) and ends.
 */
public class DSWebdavMonitorStatus implements Runnable
{
    private static final long PING_INTERVAL = 180000;

    private static DSLogger _dscLog = (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "DSWebdavMonitorStatus.";

    private final MonitorServiceControl _mscMonitor;
    private final DSWebdavServlet _servlet;

    public DSWebdavMonitorStatus(MonitorServiceControl mscMonitor, DSWebdavServlet servlet)
    {
        _mscMonitor = mscMonitor;
        _servlet = servlet;
    }

    public void run()
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "run: ";
        boolean bMonitorReachable = true;
        while (bMonitorReachable)
        {
            try
            {
                Thread.sleep(PING_INTERVAL);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the thread without rebinding, so interrupting is how to stop
                // it for good.
                return;
            }
            try
            {
                if (!_mscMonitor.pingMonitor("123"))
                {
                    // Logged at debug level only; the monitor still answered, so pinging
                    // continues.
                    _dscLog.debug(LOG_HEADER + "monitor ping failed, continuing to ping");
                }
            }
            catch (RemoteException e)
            {
                bMonitorReachable = false;
            }
            catch (MonitorException e)
            {
                bMonitorReachable = false;
            }
        }
        _dscLog.info(LOG_HEADER + "monitor lost, binding to it again");
        try
        {
            // Makes a single attempt: any failure is logged and the thread still ends.
            _servlet.rmiSetup();
        }
        catch (Exception e)
        {
            _dscLog.error(LOG_HEADER + "cannot bind to the monitor again: " + e.getMessage());
        }
    }
}
