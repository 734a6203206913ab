package com.cymelia.docushare.monitor;

import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface for the Monitor-to-Service control.
 *
 */
public interface MonitorServiceControl extends Remote {

    /**
     * Starts the specified service.
     * @param   sHostName	The local host name this Monitor is running on.
     * @param   sServiceName The name of the ServiceStatus to be started.
     * @return  true to continue execution
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean startService(String sHostName, String sServiceName)
            throws RemoteException, MonitorException;

    /**
     * Starts the specified service on a secondary server.
     * @param   sHostName	The local host name this Monitor is running on.
     * @param   sServiceName The name of the ServiceStatus to be started.
     * @return  true to continue execution
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean startServiceOnSecondary(String sHostName, String sServiceName)
            throws RemoteException, MonitorException;

    /**
     * Stops the specified service.
     * @param   sHostName	The local host name this Monitor is running on.
     * @param   sServiceName The name of the ServiceStatus to be stopped.
     * @return  true to continue execution
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean stopService(String sHostName, String sServiceName)
            throws RemoteException, MonitorException;

    /**
     * Stops the specified service on a secondary server.
     * @param   sHostName	The local host name this Monitor is running on.
     * @param   sServiceName The name of the ServiceStatus to be stopped.
     * @return  true to continue execution
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean stopServiceOnSecondary(String sHostName, String sServiceName)
            throws RemoteException, MonitorException;

    /**
     * Restart remote service.
     * @param	sHostName	The local host name this Monitor is running on.
     * @param	sServiceName The name of the ServiceStatus to be restarted
     * @return  false to stop execution
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean restartService(String sHostName, String sServiceName)
            throws RemoteException, MonitorException;

    /**
     * Stop remote monitor.
     * @param	sHostName	The local host name this Monitor is running on.
     * @return  false to stop execution
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean stopMonitor(String sHostName)
            throws RemoteException, MonitorException;

    /**
     * Restart remote monitor.
     * @param	sHostName	The local host name this Monitor is running on.
     * @return  false to stop execution
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean restartMonitor(String sHostName)
            throws RemoteException, MonitorException;

    /**
     * Kill remote monitor.
     * @param	sHostName	The local host name this Monitor is running on.
     * @throws RemoteException
     * @throws MonitorException
     */
    void killMonitor(String sHostName)
            throws RemoteException, MonitorException;

    /**
     * Change state of monitored system.
     * @param	sHostName	The local host name this Monitor is running on.
     * @param   newState	the new SystemState object
     * @return	true if new state different from current state
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean changeState(String sHostName, SystemState newState)
            throws RemoteException, MonitorException;

    /**
     * Request the current service status of the system.
     * @param	sHostName	The local host name this Monitor is running on.
     * @return	The system status information.
     * @throws RemoteException
     * @throws MonitorException
     */
    SystemState statusSystem(String sHostName)
            throws RemoteException, MonitorException;

    /**
     * Request the current service status of the system.
     * @param	sHostName	The local host name this Monitor is running on.
     * @return	The system status information.
     * @throws RemoteException
     * @throws MonitorException
     */
    SystemState statusSystem(String sHostName, boolean bDetailed)
            throws RemoteException, MonitorException;

    /**
     * Allows restarting a stopped Monitor in the control loop.
     * @param	sHostName	The local host name this Monitor is running on.
     * @return  false to stop execution
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean continueMonitor(String sHostName)
            throws RemoteException, MonitorException;

    /**
     * Report a checkpoint to the Monitor.
     * @param	sHostName	The local host name this Monitor is running on.
     * @param   checkPointName to report checkpoint
     * @return  true
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean checkPoint(String sHostName, String checkPointName)
            throws RemoteException, MonitorException;

    /**
     * Get a request count for the specified service type
     * @param   sHostName	The local host name this Monitor is running on.
     * @param   sType	type of services
     * @return  count of active service of type
     * @throws RemoteException
     * @throws DSException
     * @throws MonitorException
     */
    int requestServiceTypeCount(String sHostName, String sType)
            throws RemoteException, DSException, MonitorException;

    /**
     * Make sure RMI connection to monitor still intact
     * @param   sHostName	The local host name this Monitor is running on.
     * @return  true
     * @throws RemoteException
     * @throws MonitorException
     */
    boolean pingMonitor(String sHostName)
            throws RemoteException, MonitorException;

    /**
     * Export the MonitorService.
     * @param sBindName - Name in the JNDI registry
     * @param iPort - where MonitorClient made connection
     */
    boolean exportService(String sBindName, int iPort, Remote remote)
            throws RemoteException, MonitorException;

    /**
     * Connect to the given Service.
     * @param sRemoteHostName - Name of remote host
     * @param iPort - where MonitorClient made connection
     */
    Remote connectService(String sRemoteHostName, int iPort)
            throws RemoteException, MonitorException;

    /**
     * Remove addresses from the given Service.
     * @param sServiceName - Name of the service
     * @param sServiceType - Type of service
     */
    void removeServiceAddresses(String sServiceName, String sServiceType)
            throws RemoteException, MonitorException;
}
