package com.cymelia.docushare.monitor.impl;

/**
 * The commands used to start and stop one controlled server on one platform, as given for that
 * platform in the server entry of the monitor configuration.  A java server is described by its
 * start class, class path and JVM parameters; a native server by its start and stop command lines.
 * Class paths use ';' between entries and may hold the +XXX+ placeholders of ControledServer.
 */
public class ServerCommands {

  /** Platform label, one of ControledServer.PLATFORM_*. */
  private String _sPlatform = null;
  /** Start command line of a native server, or the executable name of a java server. */
  private String _sStart = null;
  /** Stop command line of a native server. */
  private String _sStop = null;
  /** Working directory for the start command. */
  private String _sStartDir = null;
  /** Working directory for the stop command. */
  private String _sStopDir = null;
  /** Main class of a java server. */
  private String _sStartClass = null;
  /** Class path of a java server. */
  private String _sStartClassPath = null;
  /** Class path put before the start class path. */
  private String _sStartPreClassPath = null;
  /** Class path put after the start class path. */
  private String _sStartPostClassPath = null;
  /** JVM parameters of a java server. */
  private String _sStartJVMParams = null;
  /** Vendor of the JVM the server needs. */
  private String _sJVMVendor = null;
  /** Arguments passed to the main class of a java server. */
  private String _sStartParams = null;
  /** Main class run to stop a java server. */
  private String _sStopClass = null;
  /** Class path of the stop class. */
  private String _sStopClassPath = null;
  /** JVM parameters of the stop class. */
  private String _sStopJVMParams = null;
  /** Arguments passed to the stop class. */
  private String _sStopParams = null;
  /** Class paths used by the backup utility when it starts and stops the server. */
  private String _sDSBUStartPreClassPath = null;
  private String _sDSBUStartPostClassPath = null;
  private String _sDSBUStopPreClassPath = null;
  private String _sDSBUStopPostClassPath = null;

  /**
   * Every field starts null and stays null until set, so readers must treat null as not given.
   */
  public ServerCommands() {
  }

  /**
   * Expected to be one of ControledServer.PLATFORM_*, but any string is accepted here.
   */
  public void setPlatform(String sPlatform) {
    _sPlatform = sPlatform;
  }
  public String getPlatform() {
    return _sPlatform;
  }
  public void setStart(String sStart) {
    _sStart = sStart;
  }
  public String getStart() {
    return _sStart;
  }
  public void setStop(String sStop) {
    _sStop = sStop;
  }
  public String getStop() {
    return _sStop;
  }
  public void setStartDir(String sStartDir) {
    _sStartDir = sStartDir;
  }
  public String getStartDir() {
    return _sStartDir;
  }
  public void setStopDir(String sStopDir) {
    _sStopDir = sStopDir;
  }
  public String getStopDir() {
    return _sStopDir;
  }
  public void setStartClass(String sStartClass) {
    _sStartClass = sStartClass;
  }
  public String getStartClass() {
    return _sStartClass;
  }
  /**
   * Entries are separated by ';' and may carry +XXX+ placeholders; the text is stored as given,
   * placeholders unexpanded.
   */
  public void setStartClassPath(String sStartClassPath) {
    _sStartClassPath = sStartClassPath;
  }
  public String getStartClassPath() {
    return _sStartClassPath;
  }
  /**
   * The pre path goes before the start class path and the post path after it, e.g. pre "a.jar",
   * start "b.jar;c.jar" and post "d.jar" give the order a, b, c, d.
   */
  public void setStartPreClassPath(String sStartPreClassPath) {
    _sStartPreClassPath = sStartPreClassPath;
  }
  public String getStartPreClassPath() {
    return _sStartPreClassPath;
  }
  public void setStartPostClassPath(String sStartPostClassPath) {
    _sStartPostClassPath = sStartPostClassPath;
  }
  public String getStartPostClassPath() {
    return _sStartPostClassPath;
  }
  public void setStartJVMParams(String sStartJVMParams) {
    _sStartJVMParams = sStartJVMParams;
  }
  public String getStartJVMParams() {
    return _sStartJVMParams;
  }
  public void setJVMVendor(String sJVMVendor) {
    _sJVMVendor = sJVMVendor;
  }
  public String getJVMVendor() {
    return _sJVMVendor;
  }
  public void setStartParams(String sStartParams) {
    _sStartParams = sStartParams;
  }
  public String getStartParams() {
    return _sStartParams;
  }
  public void setStopClass(String sStopClass) {
    _sStopClass = sStopClass;
  }
  public String getStopClass() {
    return _sStopClass;
  }
  public void setStopClassPath(String sStopClassPath) {
    _sStopClassPath = sStopClassPath;
  }
  public String getStopClassPath() {
    return _sStopClassPath;
  }
  public void setStopJVMParams(String sStopJVMParams) {
    _sStopJVMParams = sStopJVMParams;
  }
  public String getStopJVMParams() {
    return _sStopJVMParams;
  }
  public void setStopParams(String sStopParams) {
    _sStopParams = sStopParams;
  }
  public String getStopParams() {
    return _sStopParams;
  }
  /**
   * Stored as given; none of the four backup utility class paths is checked or expanded here.
   */
  public void setDSBUStartPreClassPath(String s) {
    _sDSBUStartPreClassPath = s;
  }
  public String getDSBUStartPreClassPath() {
    return _sDSBUStartPreClassPath;
  }
  public void setDSBUStartPostClassPath(String s) {
    _sDSBUStartPostClassPath = s;
  }
  public String getDSBUStartPostClassPath() {
    return _sDSBUStartPostClassPath;
  }
  public void setDSBUStopPreClassPath(String s) {
    _sDSBUStopPreClassPath = s;
  }
  public String getDSBUStopPreClassPath() {
    return _sDSBUStopPreClassPath;
  }
  public void setDSBUStopPostClassPath(String s) {
    _sDSBUStopPostClassPath = s;
  }
  public String getDSBUStopPostClassPath() {
    return _sDSBUStopPostClassPath;
  }
}
