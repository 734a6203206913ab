package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.authentication.AuthenticationService;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * This class controls the DocuShare authentication service access through the Monitor service. 
 */
public class DSServiceImpl
    extends java.rmi.server.UnicastRemoteObject
    implements com.cymelia.docushare.monitor.DSService {
  ////////////////////////////////////////////////////////
  //
  // variables
  //
  ////////////////////////////////////////////////////////
  /** The debug logger for this class */
  private static Logger _dscLog =
      com.cymelia.docushare.impl.util.DSLogger.getInstance("com.cymelia.docushare.authentication");

  ////////////////////////////////////////////////////////
  //
  // DSService Interface methods
  //
  ////////////////////////////////////////////////////////
  /**
   * The constructor method
   */
  public DSServiceImpl() throws java.rmi.RemoteException {
    // call the parent class
  }

  /**
   * Allow the authentication service to verify that it can start the service then restarted
   * @param sPassword valid password for the service
   * @param sServiceName the name of the service being restarted
   * @return <code>true</code> if the service can be started
   */
  public boolean serviceRestarted(String sPassword, String sServiceName) {
    // Returns true for any arguments; neither the password nor the service name is read, so a
    // restart is never refused here.
    return true;
  }

  /**
   * Allow the authentication service to be started
   * @param sPassword valid password for the service
   * @param ssStartState starting state for the service
   * @return <code>true</code> if the service is started.
   * @throws MonitorException for service related problems.
   * @throws DSException for errors related to DocuShare.
   */
  public boolean startService(String sPassword, ServiceStatus ssStartState) throws
      java.rmi.RemoteException, MonitorException, DSException {
    // check out the access
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      // Every entry point that checks the password does so before any service call, so a rejected
      // caller changes nothing and gets a MonitorException.
      _dscLog.warn("DSServiceImpl.startService: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    // set the return
    boolean bStarted = false;
    // set the return; and mode
    String sMode = "ReadWrite";
    // start the service
    bStarted = AuthenticationService.start();
    // set the mode
    if (ssStartState != null) {
      // A non-null start state overrides the "ReadWrite" default with its system state, which is
      // passed to setMode unchecked.
      sMode = ssStartState.getServiceSystemState();
    }
    // The mode is set even when start() returned false. With no start state it falls back to
    // "ReadWrite". The result of setMode is ignored; only the start result is returned.
    AuthenticationService.setMode(sMode);
    return bStarted;
  }

  /**
   * Allow the authentication service to be started
   * @param sPassword valid password for the service
   * @param ssStartState starting state for the service
   * @param dsCredential valid credential for DocuShare
   * @return <code>true</code> if the service is started.
   * @throws MonitorException for service related problems.
   * @throws DSException for errors related to DocuShare.
   * @throws RemoteException for remote problems
   * 
   * @see AuthenticationService#setCredential(com.cymelia.docushare.DSCredential)
   */
  public boolean startService(String sPassword, ServiceStatus ssStartState,
                              com.cymelia.docushare.DSCredential dsCredential) throws
      java.rmi.RemoteException, MonitorException, DSException {
    // check out the access
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      // The password is checked before setCredential, so a rejected caller leaves the stored
      // credential unchanged. The delegated startService below repeats the check.
      _dscLog.warn("DSServiceImpl.startService: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    // set the DocuShare credential
    AuthenticationService.setCredential(dsCredential);
    // Call the version of startService w/o the credential                                      
    // return the request
    return startService(sPassword, ssStartState);
  }

  /**
   * Allow the authentication service to update it's configuration
   * @param sPassword valid password for the service
   * @param ssServiceState state of the service when the update occurs 
   * @param sPreviousConfigDir the directory where the previous config files are stored
   * @return <code>true</code> if the service configuration is updated.
   * @throws MonitorException for service related problems.
   * @throws DSException for errors related to DocuShare.
   * @throws RemoteException for remote problems
   */
  public boolean updateConfig(String sPassword, ServiceStatus ssServiceState,
                              String sPreviousConfigDir) throws
      java.rmi.RemoteException, MonitorException, DSException {
    // check out the access
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.updateConfig: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    // update the authentication service
    AuthenticationConfigCommon config =
        AuthenticationConfigCommon.getConfig();
    // The result comes from the shared config object's update for the given previous config
    // directory; this class adds no handling around it.
    return config.updateConfig(sPreviousConfigDir);
  }

  /**
   * Allow the authentication service to be stopped
   * @param sPassword valid password for the service
   * @return <code>true</code> if the service is stopped
   * @throws MonitorException for service related problems.
   * @throws DSException for errors related to DocuShare.
   * @throws RemoteException for remote problems
   */
  public boolean stopService(String sPassword) throws java.rmi.RemoteException,
      MonitorException, DSException {
    // set the return
    boolean bStopped = false;
    // check out the access
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.stopService: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    // stop the service
    bStopped = AuthenticationService.stop();
    // Reports the result of stop() as is. killService makes the same stop call but discards the
    // result.
    return bStopped;
  }

  /**
   * Allow the authentication service to be killed. 
   * @param sPassword valid password for the service
   */
  public void killService(String sPassword) throws java.rmi.RemoteException, MonitorException,
      DSException {
    // check out the access
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.killService: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    // stop the DocuShare authentication service
    AuthenticationService.stop();
  }

  /**
   * Allow the authentication service to be paused
   * @param sPassword valid password for the service
   * @return never returns normally; pausing is not implemented
   * @throws MonitorException always, since pausing is not implemented.
   * @throws DSException for errors related to DocuShare.
   * @throws RemoteException for remote problems
   */
  public boolean pauseService(String sPassword) throws java.rmi.RemoteException,
      MonitorException, DSException {
    // This throws before any password check, so every caller gets the same "Not Implemented"
    // error. It matches canPause, which reports false.
    throw new MonitorException("Not Implemented");
  }

  /**
   * Allow the authentication service to send its status
   * @param sPassword valid password for the service
   * @return <code>ServiceStatus</code> object.
   * @throws MonitorException for service related problems.
   * @throws DSException for errors related to DocuShare.
   * @throws RemoteException for remote problems
   */
  public com.cymelia.docushare.monitor.ServiceStatus statusService(String sPassword) throws
      java.rmi.RemoteException, MonitorException, DSException {
    // check out the access
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.statusService: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    // get the name of the service
    String sServerName = AuthenticationService.getName();
    // get the status of the service
    String sServerStatus = AuthenticationService.getState();
    // get the default service mode
    String sServerMode = AuthenticationService.getMode();
    // create the data object
    ServiceStatus ssStatus = new ServiceStatus(sServerName, sServerStatus,
                                               sServerMode);
    // set the host name and host address
    try {
      // A failed local host lookup is swallowed, leaving the host name and address unset on the
      // returned status.
      InetAddress ia = InetAddress.getLocalHost();
      ssStatus.setServiceHostName(ia.getHostName());
      ssStatus.setServiceHostAddress(ia.getHostAddress());
    } catch (UnknownHostException uhe) {
      // do nothing
    }
    // The status is returned whether or not the host lookup succeeded, so callers must allow for a
    // missing host name and address.
    return ssStatus;
  }

  /**
   * Check whether the authentication service can be paused.
   * @param sPassword valid password for the service
   * @return <code>false</code>, the service cannot be paused
   * @throws MonitorException for service related problems.
   * @throws DSException for errors related to DocuShare.
   * @throws RemoteException for remote problems
   */
  public boolean canPause(String sPassword) throws java.rmi.RemoteException,
      MonitorException, DSException {
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.canPause: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    // Always false once the password is accepted; pauseService always throws.
    return false;
  }

  /**
   * Allow the DocuShare authentication service to be setup to accept various states. 
   * @param sPassword valid password for the service
   * @param ssNewState new state for the service
   * @return <code>true</code> if the service supports the new state
   * @throws MonitorException for service related problems.
   * @throws DSException for errors related to DocuShare.
   * @throws RemoteException for remote problems
   */
  public boolean changeState(String sPassword, ServiceStatus ssNewState) throws
      java.rmi.RemoteException, MonitorException, DSException {
    // check out the access
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.changeState: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    boolean bModeChanged = false;
    String sMode = null;
    // A null state gives false only after the password check passes, so a bad password still
    // throws even when the state is null.
    if (ssNewState == null) {
      return false;
    }
    // get the new state
    sMode = ssNewState.getServiceSystemState();
    // set the mode for the authentication service
    bModeChanged = AuthenticationService.setMode(sMode);
    // The caller learns whether the mode was accepted only from setMode's result; this method adds
    // no check of its own.
    return bModeChanged;
  }

  /**
   * Get the credential for the service; not supported by the authentication service
   * @param sPassword valid password for the service
   * @return never returns normally
   * @throws RemoteException for remote problems
   * @throws MonitorException for service related problems.
   * @throws DSException always, since this call is not supported.
   */
  public com.cymelia.docushare.DSCredential getCredential(String sPassword) throws
      java.rmi.RemoteException, MonitorException, DSException {
    // Always throws, before and regardless of the password, so callers of this service must never
    // rely on getCredential.
    throw new DSException(
        "Internal error - DSService.getCredential in authentication " +
        "subsystem should never be called");
  }

} // end of DSServiceImpl
