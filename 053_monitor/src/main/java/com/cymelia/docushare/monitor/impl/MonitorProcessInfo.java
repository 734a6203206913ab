package com.cymelia.docushare.monitor.impl;

/**
 * The figures of one operating system process, as read from the process listing by
 * MonitorProcessImpl, and whether the process has been printed in the current report.
 */
public class MonitorProcessInfo {

  /**
   * Every figure is kept as the text read from the listing; nothing here parses or checks it.
   */
  private String _sName = null;
  private String _sExe = null;
  private String _sPID = null;
  private String _sParentPID = null;
  private String _sTreadCount = null;
  private String _sPriorityBase = null;
  private String _sPriorityClass = null;
  private String _sBaseMemory = null;
  private String _sMemory = null;
  private String _sBaseSize = null;
  /**
   * Starts false for each new object; only setPrinted changes it.
   */
  private boolean _bPrinted = false;

  /** The name is the key under which the process is grouped, and the default executable name. */
  public MonitorProcessInfo(String sName) {
    // The executable name starts out equal to the name and stays so until setExe gives another.
    _sName = sName;
    _sExe = sName;
  }

  public String getName() {
    return _sName;
  }
  public void setExe(String sExe) {
    _sExe = sExe;
  }
  public String getExe() {
    return _sExe;
  }
  public void setPID(String sPID) {
    _sPID = sPID;
  }
  public String getPID() {
    return _sPID;
  }
  public void setParentPID(String sParentPID) {
    _sParentPID = sParentPID;
  }
  public String getParentPID() {
    return _sParentPID;
  }
  public void setTreadCount(String sTreadCount) {
    _sTreadCount = sTreadCount;
  }
  public String getTreadCount() {
    return _sTreadCount;
  }
  public void setPriorityBase(String sPriorityBase) {
    _sPriorityBase = sPriorityBase;
  }
  public String getPriorityBase() {
    return _sPriorityBase;
  }
  public void setPriorityClass(String sPriorityClass) {
    _sPriorityClass = sPriorityClass;
  }
  public String getPriorityClass() {
    return _sPriorityClass;
  }
  public void setBaseMemory(String sBaseMemory) {
    _sBaseMemory = sBaseMemory;
  }
  public String getBaseMemory() {
    return _sBaseMemory;
  }
  public void setMemory(String sMemory) {
    _sMemory = sMemory;
  }
  public String getMemory() {
    return _sMemory;
  }
  public void setBaseSize(String sBaseSize) {
    _sBaseSize = sBaseSize;
  }
  public String getBaseSize() {
    return _sBaseSize;
  }
  public void setPrinted(boolean bPrinted) {
    _bPrinted = bPrinted;
  }
  public boolean getPrinted() {
    return _bPrinted;
  }
}
