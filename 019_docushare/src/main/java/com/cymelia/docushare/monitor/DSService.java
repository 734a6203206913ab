/*
 * Declares the remote operations, called over Java RMI, for starting, stopping, pausing, killing
 * and querying services by name, and for changing state or fetching credentials. ServiceStatus
 * values cross the wire by serialization, so callers receive copies rather than server-side
 * objects. Every method can fail with RemoteException for transport problems as well as with
 * DSException or MonitorException.
 */
package com.cymelia.docushare.monitor;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DSService extends Remote
{
  public boolean startService (String sServiceName, ServiceStatus sServiceStatus)			throws RemoteException, DSException, MonitorException;
	/**
	 * Overload that also passes a DSCredential along with the service status.
	 */
	public boolean startService (String sServiceName, ServiceStatus sServiceStatus, DSCredential dsc)	throws RemoteException, DSException, MonitorException;
	public boolean updateConfig (String sServiceName, ServiceStatus _ssStatus, String _sStatusFile) throws RemoteException, DSException, MonitorException;
	public boolean stopService (String sServiceName)											throws RemoteException, DSException, MonitorException;
  /**
   * Unlike stopService, returns nothing, so failure is reported only through an exception.
   */
  public void killService (String sServiceName)													throws RemoteException, DSException, MonitorException;
	public boolean pauseService (String sServiceName)											throws RemoteException, DSException, MonitorException;
	public ServiceStatus statusService (String sServiceName) 											throws RemoteException, DSException, MonitorException;
	public boolean canPause (String sServiceName) 												throws RemoteException, DSException, MonitorException;
	public boolean changeState (String sState, ServiceStatus serviceStatus)						throws RemoteException, DSException, MonitorException;
	public DSCredential getCredential(String sUsername)											throws RemoteException, DSException, MonitorException;
	public boolean serviceRestarted(String sServiceName, String _sStatFile) 					throws RemoteException, DSException, MonitorException;
}
