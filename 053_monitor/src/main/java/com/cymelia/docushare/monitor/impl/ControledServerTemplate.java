package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.monitor.MonitorException;

/**
 * Server description template class.
 */
public class ControledServerTemplate {

  /** Name of the server out of the server_controler.xml file.  Used to 
   *  identify the server */
  private String _sServerName = null;
  /** Length of time to wait before retrying a connection.  In milliseconds.*/
  private int _iDelayAfter = 0;
  /** Time to sleep before establishing a connection.  In milliseconds.*/
  private int _iDelayBefore = 0;
  /** Time to sleep after starting a server.  This wait must be done when 
   *  server is starting before the attempt to connect. */
  private int _iStartWait = 0;
  /** Flag to indicate if we need to restart a server when it died.  True
   *  indicates that it was restarted. */
  private boolean _bCanRestart = false;
  /** Maximum number of times to retry to connect to this servicer */
  private int _iRMIRetryMax = 0;
  /** Used to indicate is we can reload the configuration files on a running
   *  server process.  It is prefered to shutdown and restart the process
   *  instead. */
  private boolean _bCanReload = false;
  /** If the copy of the server_controler.xml in memory does not have this
   *  server and the file version does then we will update the file.
   *  To update the file the memory copy of the server_controler.xml file needs
   *  to be updated. */
  private boolean _bMustExist = false;
  /** Should this server be controled as part of the MonitorServerImpl.  This 
   *  take general precidence over both MonitorStart and MonitorStop. */
  private boolean _bMonitorControl = false;
  /** Should this server be controled for start as part of the 
    * MonitorServerImpl. */
  private boolean _bMonitorStart = false;
  /** Should this server be controled for stop as part of the MonitorServerImpl. */
  private boolean _bMonitorStop = false;
  /** Should this server be status control, is it available, or not.  This flag
   * is for total control of servers, if it is not set then it is ignored. */
  private boolean _bMonitorStatus = false;
  /** Needs the java.security.policy behavior. */
  private boolean _bNeedsPolicyFile = false;
  /** Needs the credentual manager behavior. */
  private boolean _bNeedsCredential = false;
  /** Get and save the platform. */
  private String _sPlatform = null;

  /** Constructor, set all of the defaults and get the platform information. */
  public ControledServerTemplate() {
    // A config failure is swallowed and _sPlatform stays null. Nothing in this class reads
    // _sPlatform afterwards.
    try {
      MonitorConfig mcConfig = MonitorConfig.getConfig();
      _sPlatform = mcConfig.findPlatform();
    } catch (MonitorException me) {
    }
  }

  /** Set the name of this server. */
  public void setServerName(String sServerName) {
    // This template holds only the tunable settings. It has no host, RMI handle, commands or
    // runtime state, which live in ControledServer.
    _sServerName = sServerName;
  }
  /** Set the delay after time in milliseconds to wait for connecting to 
    * this server. */
  public void setDelayAfter(int iDelayAfter) {
    _iDelayAfter = iDelayAfter;
  }
  /** Set the delay before time in milliseconds to wait between servers. */
  public void setDelayBefore(int iDelayBefore) {
    _iDelayBefore = iDelayBefore;
  }
  /** Set the wait time in milliseconds before trying to connect after calling
    * startService. */
  public void setStartWait(int iStartWait) {
    _iStartWait = iStartWait;
  }
  /** Tell if this server should be restarted are not. */
  public void setCanRestart(boolean bCanRestart) {
    // This only records the flag. Restart behaviour is decided by whatever code reads
    // getCanRestart().
    _bCanRestart = bCanRestart;
  }
  /** Flag it if you can restart this server by sending a hup signal. */
  public void setCanReload(boolean bCanReload) {
    _bCanReload = bCanReload;
  }
  /** Flag it if you want to MonitorStart/StopServer to control and monitor
    * this server. */
  public void setMonitorControl(boolean bMonitorControl) {
    _bMonitorControl = bMonitorControl;
  }
 /** Flag it if you want to MonitorStartServer to start and monitor
    * this server. */
  public void setMonitorStart(boolean bMonitorStart) {
    _bMonitorStart = bMonitorStart;
  }
  /** Flag it if you want to MonitorStopServer to stop and monitor
    * this server. */
  public void setMonitorStop(boolean bMonitorStop) {
    _bMonitorStop = bMonitorStop;
  }
  /** Flag it if you want this server monitored as part of the server monitor
    * process. */
  public void setMonitorStatus(boolean bMonitorStatus) {
    _bMonitorStatus = bMonitorStatus;
  }
  /** Flag it if you want the server to be started with a defined 
    * java.securit.policy file. */
  public void setNeedsPolicyFile(boolean bNeedsPolicyFile) {
    _bNeedsPolicyFile = bNeedsPolicyFile;
  }
  /** Flag it if the server is to be started with the credential manager 
    * behavor, calls setSecurityManager. */
  public void setNeedsCredential(boolean bNeedsCredential) {
    _bNeedsCredential = bNeedsCredential;
  }
  /** Get the flag the indicates if this server uses the java.security.policy
    * on startup. */
  public boolean getNeedsPolicyFile() {
    return _bNeedsPolicyFile;
  }
  public boolean getNeedsCredential() {
    return _bNeedsCredential;
  }
  public String getServerName() {
    return _sServerName;
  }
  public int getDelayAfter() {
    return _iDelayAfter;
  }
  public int getDelayBefore() {
    return _iDelayBefore;
  }
  public int getStartWait() {
    return _iStartWait;
  }
  public boolean getCanRestart() {
    return _bCanRestart;
  }
  public boolean getCanReload() {
    return _bCanReload;
  }

  /** Must this service exist, or die. */
  public boolean getMustExist() {
    return _bMustExist;
  }
  
  /**
   * This is a plain setter with no checks, so any value read from the config is taken as it
   * stands.
   */
  public void setMustExist(boolean bMustExist) {
    _bMustExist = bMustExist;
  }

  /** Set the maximum number of retrys for this server before quitting. */
  public void setRMIRetryMax(int iRMIRetryMax) {
    // Only the retry limit is kept here. The running retry count exists only on ControledServer.
    _iRMIRetryMax = iRMIRetryMax;
  }
  /** Get the maximum number of retrys for this server before quitting. */
  public int getRMIRetryMax() {
    return _iRMIRetryMax;
  }

  public boolean getMonitorControl() {
    return _bMonitorControl;
  }

  /** Should this server be started by the MonitorStartServer program. */
  public boolean getMonitorStart() {
    return _bMonitorStart;
  }
  /** Should this server be stopped by the MonitorStopServer program. */
  public boolean getMonitorStop() {
    return _bMonitorStop;
  }
  /** Should this server be monitored to make sure its status is up. */
  public boolean getMonitorStatus() {
    return _bMonitorStatus;
  }
}
