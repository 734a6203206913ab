package com.cymelia.docushare.monitor.impl;

import java.io.Serializable;

/**
 * The monitor settings handed over RMI by MonitorIConfigurableImpl: read with getConfig, changed
 * and handed back with setConfig.  The host id is shown only; it is not written back.
 */
public class MonitorServicePropertyBean implements Serializable {

  /**
   * Fixed so both ends of the RMI call read the same serialized form; a field one side lacks
   * arrives as its default.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Every string setting stays null until set, and null is handed over as it is.
   */
  private String _sConfigDir = null;
  private String _sHostID = null;
  private String _sLicenseKey = null;
  private String _sLogDir = null;
  private String _sLoggingLevel = null;
  private String _sLoggingMaxFileSize = null;
  /**
   * Zero until set; getConfig always sets it from the monitor config.
   */
  private int _iLoggingMaxBackupIndex = 0;

  public void setConfigDir(String sConfigDir) {
    _sConfigDir = sConfigDir;
  }
  public String getConfigDir() {
    return _sConfigDir;
  }
  public void setHostID(String sHostID) {
    _sHostID = sHostID;
  }
  public String getHostID() {
    return _sHostID;
  }
  public void setLicenseKey(String sLicenseKey) {
    _sLicenseKey = sLicenseKey;
  }
  public String getLicenseKey() {
    return _sLicenseKey;
  }
  public void setLogDir(String sLogDir) {
    _sLogDir = sLogDir;
  }
  public String getLogDir() {
    return _sLogDir;
  }
  /** The level's name, e.g. "INFO". */
  public void setLoggingLevel(String sLoggingLevel) {
    _sLoggingLevel = sLoggingLevel;
  }
  public String getLoggingLevel() {
    return _sLoggingLevel;
  }
  /** A log4j file size, e.g. "500KB" or "1MB". */
  public void setLoggingMaxFileSize(String sLoggingMaxFileSize) {
    _sLoggingMaxFileSize = sLoggingMaxFileSize;
  }
  public String getLoggingMaxFileSize() {
    return _sLoggingMaxFileSize;
  }
  public void setLoggingMaxBackupIndex(int iLoggingMaxBackupIndex) {
    _iLoggingMaxBackupIndex = iLoggingMaxBackupIndex;
  }
  public int getLoggingMaxBackupIndex() {
    return _iLoggingMaxBackupIndex;
  }
}
