package com.cymelia.docushare.monitor;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote control interface for services. Every call may fail with RemoteException in addition to
 * the listed service errors.
 */
public interface DSService extends Remote {

    /**
    * Starts the named service.
    * 
    * @param name        the name of the service to start
    * @param overrides   startup parameters specifying anything we want to
    *                    change from the default config
    * @return true if we performed the operation, false if we didn't
    * @exception MonitorException if the call failed
    * @exception RemoteException if the call failed
    */
    public boolean startService(String name, ServiceStatus overrides)
                    throws RemoteException, DSException, MonitorException; 
                            
    /**
    * Starts the named service with an incoming DSCredential.
    * 
    * @param name        the name of the service to start
    * @param overrides   startup parameters specifying anything we want to
    *                    change from the default config
    * @param credential representing valid authentication credentials that the 
    *                      service can use to get access to DocuShare
    * @return true if we performed the operation, false if we didn't
    * @exception MonitorException if the call failed
    * @exception RemoteException if the call failed
    */
    public boolean startService(String name, ServiceStatus overrides, DSCredential credential)
                    throws RemoteException, DSException, MonitorException;
    
    /**
    * Stops the named service.
    * 
    * @param name the name of the service to stop
    * @return true if it performed the operation, false if it didn't
    * @exception MonitorException if the call failed
    * @exception RemoteException if the call failed
    */
    public boolean stopService(String name)
                    throws RemoteException, DSException, MonitorException;
    
    /**
    * Kills the named service.
    * 
    * @param name the name of the service to kill
    * @exception MonitorException if the call failed
    * @exception RemoteException if the call failed
    */
    public void killService(String name)
                    throws RemoteException, DSException, MonitorException;
    
    /**
    * Pauses the named service.  This is only possible if the service 
    * is "canPause()".
    * 
    * @param name the name of the service to pause
    * @return true if it performed the operation, false if it didn't
    * @exception MonitorException if the call failed
    * @exception RemoteException if the call failed
    */
    public boolean pauseService(String name)
                    throws RemoteException, DSException, MonitorException;
    
    /**
    * Gets the state and info for a given service.
    * 
    * @param name the name of the service in question
    * @exception MonitorException if the call failed
    * @exception RemoteException if the call failed
    */
    public ServiceStatus statusService(String name)
                    throws RemoteException, DSException, MonitorException;
    
    /**
    * Can the service be "paused"?
    * 
    * @param name the name of the service in question
    * @exception MonitorException if the call failed
    * @exception RemoteException if the call failed
    */
    public boolean canPause(String name)
                    throws RemoteException, DSException, MonitorException;
    
    /**
    * Issue a changeState() to the given service.
    * 
    * @param name the name of the service in question
    * @param newState the state to issue
    * @return true if implemented or false if not
    * @exception MonitorException if the call failed
    * @exception RemoteException if the call failed
    */
    public boolean changeState(String name, ServiceStatus newState)
	    		  throws RemoteException, DSException, MonitorException;
    
    /**
     * Get DSCredential so a service can perform actions on behalf of its
     * clients.
     * 
     * @param serviceId character representation of the service in need of the credential
     * @param idToken DSHandle obtained by service on startup 
     * @return DSCredential of the client calling the service
     * @throws RemoteException 
     * @throws DSException 
     * @throws MonitorException 
     */
    public DSCredential getCredential(String serviceId, DSHandle idToken)
                    throws RemoteException, DSException, MonitorException;
    
    /**
     * Tell monitor a service has restarted, what its service id is
     * @param serviceId character representation of the service
     * @param idToken User or service idToken to authenticate with
     * @return boolean true if it was recognized, false if it wasn't
     * @throws RemoteException
     * @throws DSException
     * @throws MonitorException
     */
    public boolean serviceRestarted(String serviceId, String idToken)
                    throws RemoteException, DSException, MonitorException;
} // interface DSService
