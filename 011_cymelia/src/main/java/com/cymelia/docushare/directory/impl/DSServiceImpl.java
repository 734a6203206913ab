/*
 * Exposes the directory subsystem as an RMI remote service driven by a monitor. Each operation
 * except serviceRestarted, pauseService and getCredential first checks the password and throws
 * MonitorException on failure, then acts on the static DirectoryService. Starting also launches an
 * auto-sync service and a listener service, held in static fields so every instance shares them.
 * When a domain has its listener enabled, it also schedules a one-shot delayed startup
 * synchronization. Stopping or killing tears these down and records a sync timestamp.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Timer;
import java.util.TimerTask;

public class DSServiceImpl 
  extends UnicastRemoteObject
  implements DSService {

	private static DSLogger 	_dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");
	private static DirectoryAutoSyncService dass = null;
	private static DirectoryListenerService dls = null;
	private static Timer StartupSyncTimer = null;
	/**
	 * 60*100 is 6000 ms, or six seconds, used both as the initial delay and as the pause between
	 * server-state retries.
	 */
	private static long   StartupWaitTime = 60*100;
	static final int maxStartupSyncRetry = 10;

public DSServiceImpl() throws RemoteException {
  }

  
  /**
   * Returns true without checking the password or changing any state.
   */
  public boolean serviceRestarted(String sPassword, String sServiceName) {
	return true;
  }
  
  public boolean startService(String sPassword, ServiceStatus ssStartState)
    throws RemoteException, MonitorException, DSException {
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.startService: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }

    boolean bStarted = false;
    String sMode = "ReadWrite";

    // The returned value is this start result only; the auto-sync and listener setup below do not
    // change it.
    bStarted = DirectoryService.start();
    
    // Without a start state the mode stays ReadWrite.
    if (ssStartState != null) {
      sMode = ssStartState.getServiceSystemState();
    }
    
    DirectoryService.setMode(sMode);
    // Created only when absent, so a repeated start reuses the running services; stop and kill
    // reset these to null so the next start creates fresh ones.
    if (dass == null) {
    	dass = new DirectoryAutoSyncService();
    	dass.startService();
    }
    
    if (dls == null ) {
    	dls = new DirectoryListenerService();
    	dls.startService();
    }

    DomainTable dt = new DomainTableImpl();
    if (dt.hasEnableListener()) {
    	StartupSyncTimer = new Timer();
    	StartupSyncTask sst = new StartupSyncTask();
    	StartupSyncTimer.schedule(sst, StartupWaitTime);
    }
    
    return bStarted;
  }

  /**
   * Waits for the LDAP server, then runs the listener-domain startup sync once. With 10 retries of
   * 6000 ms, the run that begins at about 6 s may wait up to 60 s more before the final state
   * check.
   */
  class StartupSyncTask extends TimerTask {
	  public void run() {
		  DirectoryServerLDAPImpl dsli = null;
		  try {
			  dsli = new DirectoryServerLDAPImpl();
			  int retryCount = 0;
			  while (!dsli.checkServerState() && retryCount < maxStartupSyncRetry) {
					retryCount++;
					Thread.sleep(StartupWaitTime);
			  }
			  if (dsli.checkServerState()) {
				  dsli.synchronizeListenerDomainAtStartUp();
			  }
		  } catch (Exception e) {
			  _dscLog.error("StartupSyncTask.run: met exception: " + e.getMessage());
		  } finally {
			  // The LDAP object is closed and the timer cancelled whether the sync ran, was
			  // skipped or failed, so the timer thread ends after this single run.
			  if (dsli != null) {
				  dsli.close();
				  dsli = null;
			  }
			  if (StartupSyncTimer != null) 
				  StartupSyncTimer.cancel();
		  }

	  }
  }
  
  public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential)
    throws RemoteException, MonitorException, DSException {
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.startService: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    // The credential is set before the delegated start runs; the delegate checks the password
    // again.
    DirectoryService.setCredential(dsCredential);
    return startService(sPassword, ssStartState);
  }

  public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir)
    throws RemoteException, MonitorException, DSException {
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.updateConfig: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }

    // Both updates are attempted even if the first throws; the value returned is that of the LDAP
    // update, or false if it throws.
    boolean result = false;
    try {
      DirectoryConfigCommon configCommon = DirectoryConfigCommon.getConfig(); 
      result = configCommon.updateConfig(sPreviousConfigDir);
    }catch(DirectoryException ex1) {
      _dscLog.error("DSServiceImpl.updateConfig: update DirectoryConfigCommon failed!");
      result = false;
    }
    
    try {
      DirectoryConfigLDAP configLDAP =  DirectoryConfigLDAP.getConfig();
      result = configLDAP.updateConfig(sPreviousConfigDir);
    }catch(DirectoryException ex2) {
      _dscLog.error("DSServiceImpl.updateConfig: update DirectoryConfigLDAP failed!");
      result = false;
    }
    return result;
  }

  public boolean stopService(String sPassword)
  throws RemoteException, MonitorException, DSException {
	boolean bStopped = false;
	if (!AuthenticationUtilities.validateCredential(sPassword)) {
		_dscLog.warn("DSServiceImpl.stopService: Invalid access attempted");
		throw new MonitorException("Invalid access");
	}
	// Shutdown order is the directory service, then the auto-sync task, then the listener, then
	// the sync timestamp.
	bStopped = DirectoryService.stop();
	if (dass != null) {
		dass.stopService();
		_dscLog.info("LDAP auto synchronization Task Cancelled due to directory service stop.");
		dass = null;
	}
	if (dls != null) {
		dls.stopService();
		_dscLog.info("LDAP listener is stopped due to directory service stop.");
		dls = null;
	}
	updateTimeStamp();
	return bStopped;
}

  /**
   * Saves the last sync timestamp only when some domain has its listener enabled. Any failure is
   * logged, not thrown, so stop and kill still complete.
   */
  private void updateTimeStamp() {
	try {
		DomainTable dt = new DomainTableImpl();
		if (dt.hasEnableListener()) {
			dt.setAndSaveLastSyncTimeStamp();
		}
	  } catch (Exception e) {
		_dscLog.error("DSServiceImpl.updateTimeStamp met exception " + e.getMessage());
	  }
}


  /**
   * Same teardown as stopService, but it returns nothing and ignores the stop result.
   */
  public void killService(String sPassword)
  throws RemoteException, MonitorException, DSException {
	if (!AuthenticationUtilities.validateCredential(sPassword)) {
		_dscLog.warn("DSServiceImpl.killService: Invalid access attempted");
		throw new MonitorException("Invalid access");
	}
	DirectoryService.stop();
	if (dass != null) {
		dass.stopService();
		_dscLog.debug("LDAP auto synchronization Task Cancelled due to directory service is killed.");
		dass = null;
	}
	if (dls != null) {
		dls.stopService();
		_dscLog.debug("LDAP auto synchronization Task Cancelled due to directory service is killed.");
		dls = null;
	}
	updateTimeStamp();
  }

  public boolean pauseService(String sPassword)
    throws RemoteException, MonitorException, DSException {
    throw new MonitorException("Not Implemented");
  }

  public ServiceStatus statusService(String sPassword)
    throws RemoteException, MonitorException, DSException {
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.statusService: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }

    String sServerName = DirectoryService.getName();
    String sServerStatus = DirectoryService.getState();
    String sServerMode = DirectoryService.getMode();
    ServiceStatus ssStatus = new ServiceStatus(sServerName, sServerStatus, sServerMode);
    // If the local host can't be resolved, the status is returned without a host name and address.
    try {
      InetAddress ia = InetAddress.getLocalHost();
      ssStatus.setServiceHostName(ia.getHostName());
      ssStatus.setServiceHostAddress(ia.getHostAddress());
    } catch (UnknownHostException uhe) {}
    return ssStatus;
  }

  public boolean canPause(String sPassword)
    throws RemoteException, MonitorException, DSException {
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.canPause: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }
    return false;
  }

  public boolean changeState(String sPassword, ServiceStatus ssNewState)
    throws RemoteException, MonitorException, DSException {
    if (!AuthenticationUtilities.validateCredential(sPassword)) {
      _dscLog.warn("DSServiceImpl.changeState: Invalid access attempted");
      throw new MonitorException("Invalid access");
    }

    boolean bModeChanged = false;
    String sMode = null;
    // A null state returns false without touching the mode.
    if (ssNewState == null) {
      return false;
    }
    sMode = ssNewState.getServiceSystemState();
    bModeChanged = DirectoryService.setMode(sMode);
    return bModeChanged;
  }

  /**
   * Always throws DSException, whatever the password.
   */
  public DSCredential getCredential(String sPassword)
    throws RemoteException, MonitorException, DSException {
    throw new DSException("Internal error - DSService.getCredential in content directory services subsystem should never be called");
  }
  
}
