/*
 * Declares the remote calls, made over Java RMI, by which a monitor is started, stopped,
 * restarted, killed, continued or pinged, and asked for system state, checkpoints or service
 * counts. Most calls take a state string alongside their target, and SystemState results reach the
 * caller by serialization.
 */
package com.cymelia.docushare.monitor;

import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An interface describing the methods that MonitorServiceControl will provide for
 * the services it is helping to monitor.
 */
public interface MonitorServiceControl extends Remote {

	public boolean startService (String sServiceName,String sState) throws RemoteException, MonitorException;
	
	public boolean stopService (String sServiceName,String sState) throws RemoteException, MonitorException;

	public boolean stopMonitor (String sState) throws RemoteException, MonitorException;

	public boolean restartMonitor (String sState) throws RemoteException, MonitorException;

	public void killMonitor (String sState)	throws RemoteException, MonitorException;
	
	public boolean changeState (String serviceName, SystemState newState) throws RemoteException, MonitorException;

	public SystemState statusSystem(String sState) throws RemoteException, MonitorException;

	public boolean continueMonitor(String sState) throws RemoteException, MonitorException;

	public boolean checkPoint (String service, String state) throws RemoteException, MonitorException;

	/**
	 * The only method here that can throw DSException in addition to remote and monitor failures.
	 */
	public int requestServiceTypeCount (String requestor, String serviceType) throws RemoteException, DSException, MonitorException;

	public boolean pingMonitor (String hostName) throws RemoteException, MonitorException;


}
