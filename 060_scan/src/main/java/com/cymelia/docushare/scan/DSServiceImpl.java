package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * An implementation of BasicMonitorableService that provides implements
 * functionality necessary only to be started, stopped and status'd.
 * This class also implements IConfigurable to provide access to ScanProperties.
 */
public class DSServiceImpl extends UnicastRemoteObject
                           implements DSService, IConfigurable {
                     
  private String state = "Unknown";
  private String mode = "ReadWrite";
  private StopGo sg = null;
  private String serviceName;
  
  private ScanPropsBean spb = ScanPropsBean.getInstance();
  
  private boolean bScanWithWatcher = false;
  /**
   * Constructor binds this object to Docushare Service Registry with
   * the given serviceName.
   */
  public DSServiceImpl(StopGo sg, String serviceName) 
                         throws RemoteException, MalformedURLException, Exception {
    this.sg = sg;
    // Only a WatcherApp controller turns on watcher mode, which getConfig and setConfig consult.
    if(this.sg instanceof WatcherApp)
      bScanWithWatcher = true;
      
    System.out.println("DSServiceImpl(), bScanWithWatcher="+bScanWithWatcher);
		this.serviceName = serviceName;
		int type = 1;
		System.out.println("Binding the scan's DSServiceImpl under this name: >" + serviceName + "< >" + type + "<");
		// The same object is exported twice under serviceName: type 1 for service control, and
		// type 2 below for configuration lookup.
		DSConnect.export(serviceName, type, this);
  	
  	
  	// lets also export a different IConfigurable name to the service registry
  	type = 2;
  	System.out.println("Binding the scan's IConfigurable under this name: >" + serviceName + "< >" + type + "<");
 		DSConnect.export(serviceName, type, this);
  }

  /**
   * Carries scan.watcher.sleepminute over from the previous directory's scan.properties, reading
   * it as minutes and storing milliseconds. Any failure is only logged, and true is still
   * returned.
   */
  public boolean updateConfig (String sPassword, ServiceStatus ssServiceState, 
                               String sPreviousConfigDir)
        throws RemoteException, MonitorException, DSException {
    System.out.println("scan updateConfig() called");
    try{
      String oldConfigFileName = sPreviousConfigDir + File.separator + "scan.properties";
      Properties oldValueMap = new Properties();
      File oldConfigFile = new File(oldConfigFileName);
      FileInputStream oldIS = new FileInputStream(oldConfigFile);
      oldValueMap.load(oldIS);

      String oldSleep = oldValueMap.getProperty("scan.watcher.sleepminute","1");
      int oldSleepInt = 1;
      try{
        oldSleepInt = Integer.parseInt(oldSleep);
      }catch(Exception e){
        oldSleepInt = 1;
      }
      int newSleepMS = 15000;  //0.25 of 1 minute
      // Values below 1000 are read as minutes, so 5 becomes 300000 ms. A missing or unparseable
      // value becomes 1, giving 60000 ms. A value of 1000 or more keeps 15000.
      if(oldSleepInt < 1000){
        newSleepMS = oldSleepInt * 60 * 1000;
      }
      spb.setWatcherSleepminute(newSleepMS);
      spb.store();
      System.out.println("scan updateConfig() reset setWatcherSleepminute properties from "+oldSleepInt+" to "+newSleepMS);
    }catch(Exception exp){
      exp.printStackTrace();
      System.out.println("scan updateConfig() **ERROR** "+exp.toString());
    }
    System.out.println("scan updateConfig() return");
    return true;
  } 
  
  /**
   * Start the scan server and change state to "Running".
   */
  public boolean startService(String sPassword, ServiceStatus ssStartState) 
          throws RemoteException, DSException, MonitorException { 
       // This overload does nothing and reports false. Only the credential overload below starts
       // the scan.
       return false;
       }

  public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential) 
          throws RemoteException, DSException, MonitorException { 
    try{
                // doGo runs first. If it throws, state, mode and the saved credential stay
                // unchanged, yet true is still returned.
                sg.doGo();
                state = "Running";
                mode = ssStartState.getServiceSystemState();
                sg.saveCred(dsCredential);
    } catch(Exception e){
        e.printStackTrace();
    }  	  	
    System.out.println("scan startService done");
    return true;
  }
  
  /**
   * Stop the scan server and change state to "Not Running".
   */
  public boolean stopService(String sPassword) 
          throws RemoteException, DSException, MonitorException {
    System.out.println("scan stopService called");
    try{
      sg.doStop();
      state = "Not Running";
    	// Cleanup runs on its own thread, so stopService returns without waiting for it.
    	ScanCleanup sc = new ScanCleanup();
    	Thread tSC = new Thread(sc);
    	tSC.start();
  	} catch(Exception e){
        e.printStackTrace();
	}
        return true;
  }
  
  public void killService(String sPassword) 
          throws RemoteException, DSException, MonitorException {
    System.out.println("scan killService called=");
    // Unlike stopService, no cleanup thread is started, and exceptions from doStop reach the
    // caller.
    sg.doStop();
    state = "Not Running";
  }
  
  /**
   * Not implemented yet.
   */
  public boolean pauseService(String sPassword) 
          throws RemoteException, DSException, MonitorException {
       return false;  }
  
  /**
   * Return the DSServiceStatus with the current state and mode of the scan.
   */
  public ServiceStatus statusService(String sPassword) 
          throws RemoteException, DSException, MonitorException {
       // State reads "Unknown" until the service is first started or stopped.
       return new ServiceStatus(serviceName, state, mode);
       }
  
  /**
   * Not implemented yet.
   */
  public boolean canPause(String sPassword) 
          throws RemoteException, DSException, MonitorException {
       return false;
       }
  
  /**
   * Changes mode of scan service.
   */
  public boolean changeState(String sPassword, ServiceStatus ssNewState) 
          throws RemoteException, DSException, MonitorException {
    System.out.println("scan changeState called="+ this);
    mode = ssNewState.getServiceSystemState();
    return true;
  }
  /**
   * Get scan's DSCredential
   */
	public DSCredential getCredential(String sPassword)
														throws RemoteException, DSException, MonitorException
	{

		throw new DSException(DSException.NOT_IMPLEMENTED, "Not implemented");
	}
	
  public boolean serviceRestarted(String sPassword, String sServiceName) 
        throws RemoteException, DSException, MonitorException {
    return true;
  }


  public boolean isScanWithWatcher() {
    return bScanWithWatcher;
  }
  /**
   * Allow scan properties to be viewed in DS Admin Console
   *
   * If you override this method, remember to set your service's
   * configuration dir under which this bean's property file be loaded.
   */
	public Object getConfig( Object credential ) throws Exception {
      // The flag is copied into the bean on every call, so the returned bean reflects the current
      // watcher mode.
      spb.setScanWithWatcher(bScanWithWatcher);
      return spb;
	}

  /**
   * Allow scan properties to be modified in DS Admin Console
   *
   * If you override this method, remember to set your service's
   * configuration dir under which this bean's property file will
   * be stored.
   */
	public void setConfig( Object data, Object credential ) throws Exception {
    ScanPropsBean bean = (ScanPropsBean)data;
    // In watcher mode, checkConfig runs only when the log level is unchanged. Without a watcher,
    // it always runs.
    if(!bScanWithWatcher || spb.getWatcherLoglevel().equalsIgnoreCase(bean.getWatcherLoglevel()))
	    sg.checkConfig((ScanPropsBean)data);
    // The incoming bean replaces spb before storing. A store failure is only logged, and
    // refreshApp still receives the new bean.
    spb = bean;
    try {
      spb.store();
    }
    catch(Exception e) {
      System.err.println("setConfig(), error when storing ScanPropsBean.");
      e.printStackTrace();
    }
    sg.refreshApp(bean);
	}

  public boolean testConfig(Object configData, Object credential) throws Exception {
    // If credential is not valid then throw Exception
    if( !"123".equals(credential) ) {
      throw new Exception("Invalid credential");
    }
    return true;
  }

  public boolean canTestConfig(Object credential) throws Exception {
    // If credential is not valid then throw Exception
    if( !"123".equals(credential) )
      throw new Exception("Invalid credential");
    return false;
  }

}
