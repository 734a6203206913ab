/*
 * Lets a service monitor start, stop, kill, query and change the mode of the directory service
 * over RMI. Every operation except serviceRestarted, pauseService and getCredential first
 * validates the password and throws MonitorException when it fails. Starting brings up the
 * directory service plus one auto-sync service and one listener service held in static fields.
 * When a domain has its listener enabled, it also schedules a one-shot timer task that waits for
 * the LDAP server and then synchronizes those domains. Stopping or killing shuts both helper
 * services down, clears the fields and saves a last-sync timestamp for listener-enabled domains.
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

/**
 * DSServiceImpl implements the DSService interface.
 */
public class DSServiceImpl
extends UnicastRemoteObject
implements DSService
{
	private static DSLogger		_dscLog = (DSLogger)DSLogger.getInstance( "com.cymelia.docushare.directory" );
	private static DirectoryAutoSyncService dass = null ;
	private static DirectoryListenerService dls = null ;
	/**
	 * Holds the startup sync timer. Each startService that finds a listener-enabled domain
	 * replaces it, and the task cancels it when it finishes.
	 */
	private static Timer StartupSyncTimer = null ;
	/**
	 * Serves both as the delay before the startup sync task first runs and as the pause between
	 * server-state retries.
	 */
	private static long StartupWaitTime = 6*1000 ;  //	6 seconds to wait for service runs up 
	
	public DSServiceImpl() throws RemoteException {
	
	}

	/**
	 * Accepts any caller and always reports true; neither argument is checked.
	 */
	public boolean serviceRestarted(String sPassword, String sServiceName) {
		return true;
	}
	
	public boolean startService(String sPassword, ServiceStatus ssStartState)
																	throws RemoteException, MonitorException, DSException {
		if(!AuthenticationUtilities.validateCredential(sPassword)){
			_dscLog.warn("DSServiceImpl.startService: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}

		boolean bStarted = false;
		// ReadWrite is the mode used when no start state is passed.
		String sMode = "ReadWrite";
		
		// The return value of DirectoryService.start is what this method returns, whatever happens
		// with the helper services started afterwards.
		bStarted = DirectoryService.start();
		if (ssStartState != null) {
			sMode = ssStartState.getServiceSystemState();
		}
		
		DirectoryService.setMode (sMode);
		
    // The sync and listener services are static and created once per JVM, so a second startService
    // call reuses the running instances instead of starting duplicates. stopService and
    // killService reset the fields to null, so a later start creates them again.
    if(dass==null) {
      dass = new DirectoryAutoSyncService() ;
      dass.startService() ;
    }

    if(dls == null) {
      dls = new DirectoryListenerService() ;
      dls.startService() ;
    }

		DomainTable dt = new DomainTableImpl() ;
		//	for listener enabled domain, synchronize the domains on startup
		if(dt.hasEnableListener()) {
			// Each qualifying start creates a new Timer and overwrites the static field.
			StartupSyncTimer = new Timer() ;
			StartupSyncTask sst = new StartupSyncTask() ;
			// The task runs once, StartupWaitTime (6000 ms) after scheduling.
			StartupSyncTimer.schedule(sst, StartupWaitTime) ;
		}
		
		return bStarted;
	}
	
  //	TimerTask to start synchonize listener enabled domains on startup
	//	wait for LDAP agent to run up and check its status, if the status is down, 
	//	have a certain times of retry to wait for its coming up.
	final static int maxStartupSyncRetry = 10 ;
  /**
   * The task is an inner class and reaches the static timer field so it can cancel its own timer.
   */
  class StartupSyncTask extends TimerTask {
  	public void run() {
  	  DirectoryServerLDAPImpl dsli = null ;
  	  try {
	  	  dsli = new DirectoryServerLDAPImpl() ;
	  	  int retryCount = 0 ;
	  	  // In the worst case the loop checks the server 11 times, with 10 sleeps of 6000 ms (60
	  	  // s) between checks, before it breaks.
	  	  while(!dsli.checkServerState()) {
	  	  	if(retryCount<maxStartupSyncRetry) {
	  	  		retryCount++ ;
	  	  		Thread.sleep(StartupWaitTime) ;
	  	  	}else
	  	  		break ;
	  	  }
  	  	// The state is checked again instead of reusing the loop's result, so a server still down
  	  	// after all retries gets no sync.
  	  	if(dsli.checkServerState())
    	  	dsli.synchronizeListenerDomainAtStartUp() ;
  	  }catch(Exception e) {
  	  	_dscLog.error("StartupSyncTask.run: met exception: "+e.getMessage()) ;
  	  }finally {
  	  	// The LDAP server object is closed whether the sync ran, failed or was skipped.
  	  	if(dsli!=null) {
  	  		dsli.close() ;
  	  		dsli = null ;
  	  	}
  	    // This reads the static field at that moment, so it cancels whichever timer is current,
  	    // which may be one from a later start.
  	    if(StartupSyncTimer!=null)
			      StartupSyncTimer.cancel() ;  
			}
  	} 
  }
  
	/**
	 * The credential is stored before delegating to the two-argument startService, which validates
	 * the password a second time.
	 */
	public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential)
																	throws RemoteException, MonitorException, DSException {
		if(!AuthenticationUtilities.validateCredential(sPassword)){
			_dscLog.warn("DSServiceImpl.startService: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}

		DirectoryService.setCredential(dsCredential);
		return startService(sPassword, ssStartState);

	}
	
	public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir) 
																	throws RemoteException, MonitorException, DSException {
		if(!AuthenticationUtilities.validateCredential(sPassword)){
			_dscLog.warn("DSServiceImpl.updateConfig: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}

		// Both updates are attempted even if the first fails. The result reflects only the LDAP
		// update; for example, a failed common update followed by an LDAP update returning true
		// yields true.
		boolean result = false;
		try {
			DirectoryConfigCommon configCommon = DirectoryConfigCommon.getConfig();
			result = configCommon.updateConfig(sPreviousConfigDir);
		} catch (DirectoryException ex1) {
			_dscLog.error("DSServiceImpl.updateConfig: update DirectoryConfigCommon failed!");
			result = false;
		}
		
		try {
			DirectoryConfigLDAP configLDAP = DirectoryConfigLDAP.getConfig();
			result = configLDAP.updateConfig(sPreviousConfigDir);
		} catch (DirectoryException ex2) {
			_dscLog.error("DSServiceImpl.updateConfig: update DirectoryConfigLDAP failed!");
			result = false;
		}
		
		return result;
	}

	public boolean stopService(String sPassword)
																	throws RemoteException, MonitorException, DSException {
		boolean bStopped = false;
		
		if(!AuthenticationUtilities.validateCredential(sPassword)){
			_dscLog.warn("DSServiceImpl.stopService: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}

    // The result of DirectoryService.stop is returned; the helper services are stopped after it
    // regardless of what it reported.
    bStopped = DirectoryService.stop();
		if(dass != null) {
		  dass.stopService() ;
		  _dscLog.info("LDAP auto synchronization Task Cancelled due to directory service stop."); 
		  // Clearing the field lets the next startService create a fresh helper instance.
		  dass = null;
		}

		if(dls != null) {
			//	This will stop the listener thread
			dls.stopService() ;
			_dscLog.info("LDAP listener is stopped due to directory service stop.") ;
			dls = null;
		}
		// The timestamp is saved after the helpers stop; failures here are only logged and do not
		// change the return value.
		updateTimeStamp() ;
		return bStopped;
	}

	//	update timestamp on stop and kill service
	private void updateTimeStamp() {
		try {
			// A new DomainTableImpl is built each time to read the current domains. Any exception
			// is caught and logged.
			DomainTable dt = (DomainTable)new DomainTableImpl() ;
			if(dt.hasEnableListener())
				dt.setAndSaveLastSyncTimeStamp() ;
		}catch(Exception e) {
			_dscLog.error("DSServiceImpl.updateTimeStamp met exception "+e.getMessage()) ;
		}
	}
	
	public void killService(String sPassword)
																	throws RemoteException, MonitorException, DSException {
		if(!AuthenticationUtilities.validateCredential(sPassword)){
			_dscLog.warn("DSServiceImpl.killService: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}

    // This is the same teardown as stopService, but the stop result is discarded and nothing is
    // returned.
    DirectoryService.stop();
    if(dass!=null) {
    	dass.stopService() ;
    	_dscLog.debug("LDAP auto synchronization Task Cancelled due to directory service is killed.");
    	dass = null;
    }
    
    if(dls!=null) {
    	//	This will stop the listener thread
    	dls.stopService() ;
    	_dscLog.debug("LDAP auto synchronization Task Cancelled due to directory service is killed.");
    	dls = null;
    }
    updateTimeStamp() ;
	}
	
	public boolean pauseService(String sPassword)
																	throws RemoteException, MonitorException, DSException {
		// Throws for every caller, before any password check; canPause reports false to match.
		throw new MonitorException("Not Implemented");
	}
	
	public ServiceStatus statusService(String sPassword) throws RemoteException, MonitorException, DSException {
		if(!AuthenticationUtilities.validateCredential(sPassword)){
			_dscLog.warn("DSServiceImpl.statusService: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}

		String sServerName = DirectoryService.getName();
		String sServerStatus = DirectoryService.getState();
		String sServerMode = DirectoryService.getMode();
		
		// The host name and address are added only when the local host resolves; otherwise the
		// status is returned without them.
		ServiceStatus ssStatus = new ServiceStatus(sServerName, sServerStatus, sServerMode); 
		
		try {
			InetAddress ia = InetAddress.getLocalHost();
			ssStatus.setServiceHostName(ia.getHostName());
			ssStatus.setServiceHostAddress(ia.getHostAddress());
		} catch (UnknownHostException e) {
		}
		
		return ssStatus;
		
	}
	
	public boolean canPause(String sPassword)
		throws RemoteException, MonitorException, DSException {
		if(!AuthenticationUtilities.validateCredential(sPassword)){
			_dscLog.warn("DSServiceImpl.canPause: Invalid access attempted");
				throw new MonitorException("Invalid access");
		}
		
		return false;
	}
	
	public boolean changeState(String sPassword, ServiceStatus ssNewState)
		throws RemoteException, MonitorException, DSException {
		if(!AuthenticationUtilities.validateCredential(sPassword)){
			_dscLog.warn("DSServiceImpl.changeState: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}
		
		boolean bModeChanged = false;
		String sMode = null;
		
		// A null new state leaves the mode unchanged and returns false.
		if (ssNewState == null) {
			return false;
		} else {
			sMode = ssNewState.getServiceSystemState();
		}
		
		// The result comes straight from DirectoryService.setMode.
		bModeChanged = DirectoryService.setMode (sMode);
		
		return bModeChanged;
		
	}

	public DSCredential getCredential(String sPassword) throws RemoteException, MonitorException, DSException {
		// Always throws, so this subsystem never hands out credentials through this interface.
		throw new DSException("Internal error - DSService.getCredential in content directory services subsystem should never be called");
  }

}
