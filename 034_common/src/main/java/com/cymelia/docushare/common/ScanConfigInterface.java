package com.cymelia.docushare.common;

import com.cymelia.docushare.config.LoggingSetter;
import com.cymelia.docushare.config.XMLConfigBean;

import java.io.Serializable;
import java.net.URL;

/**
 * ScanConfigInterface model object Interface
 */
public interface ScanConfigInterface extends Serializable, XMLConfigBean, LoggingSetter {


  /**
   * Loads the configuration values; the getters below return what it set.
   */
  public void loadProperties();

  public String getTempDir();

  public void setTempDir(String newValue);

  public String getDSServer();

  public void setDSServer(String newValue);

  public String getCollectionName();

  public void setCollectionName(String newValue);

  public String getTitleRoot();

  public void setTitleRoot(String newValue);

  public String getDefaultPasscode();

  public void setDefaultPasscode(String newValue);

  public boolean getUserReadScans();

  public void setUserReadScans(boolean newValue);

  public boolean getUserReadCollection();

  public void setUserReadCollection(boolean newValue);

  public boolean getJobSpecEnabled();

  public void setJobSpecEnabled(boolean newValue);

  public boolean getDatFileEnabled();

  public void setDatFileEnabled(boolean newValue);

  /**
   * The interval unit is not given by the interface.
   */
  public int getFileExpire();

  public void setFileExpire(int newValue);

  public boolean getRotateImageBuffer();

  public void setRotateImageBuffer(boolean newValue);

  public String getLogLevel();

  public String getWatcherLoglevel();

  public void setLogLevel(String newValue);

  public void setWatcherLoglevel(String newValue);

  public URL getGetResponseSchema();

  public URL getPostRequestSchema();

  public URL getPostResponseSchema();

  /**
   * By its name this is the watcher's sleep interval in minutes.
   */
  public int getWatcherSleepminute();

  public void setWatcherSleepminute(int newValue);

  public String getWatcherWatchedfolder();

  public void setWatcherWatchedfolder(String newValue);

  public String getHttpScanBaseDir();

  public void setHttpScanBaseDir(String newValue);

  public String getCollectionHandle();

  public void setCollectionHandle(String newValue);

  public String getWatcherDomainname();

  public void setWatcherDomainname(String newValue);

  public String getWatcherDomainuser();

  public void setWatcherDomainuser(String newValue);

  /**
   * Domain password for the watcher, returned as a plain String.
   */
  public String getWatcherDomainpassword();

  public void setWatcherDomainpassword(String newValue);

  public String getWatcherDsdomain();

  public void setWatcherDsdomain(String newValue);

  public String getWatcherDsusername();

  public void setWatcherDsusername(String newValue);

  /**
   * Whether the Xerox scan tags are disabled for SMB.
   *
   */
  public boolean getSMBDisableXST();

  /**
   * When true, Xerox scan tags are not added for SMB scans.
   */
  public void setSMBDisableXST(boolean newValue);

  /**
   * Property to enable adding a time stamp to the scanned document name
   *
   */
  public boolean getEnableTimestamp();

  /**
   * Read together with the glyph scan flag when the upload action is set up, through
   * NoXSTUploadAction.init.
   */
  public void setEnableTimestamp(boolean newValue);

  /**
   * Property to enable/disable adding the scan xst to the instance property
   *
   */
  public boolean getAddXSTAsInstProp();

  /**
   * Controls whether the scan tag markup is stored as an instance property of the document.
   */
  public void setAddXSTAsInstProp(boolean newValue);

  /**
   * Property to enable glyph scanning. If enabled, the page number
   * is not added to the scanned document name.
   *
   */
  public boolean getEnableGlyphScan();

  /**
   * Works with GlyphScanUtil.isEnabled(); both must be true before the page number is left out.
   */
  public void setEnableGlyphScan(boolean newValue);

  /**
   * Returns the default passcode used by the watcher.
   */
  public String getWatcherDefaultpasscode();

  /**
   * Watcher-specific passcode, kept apart from getDefaultPasscode.
   */
  public void setWatcherDefaultpasscode(String defaultPasscode);

  /**
   * Sets whether scanning is done with the watcher.
   */
  public void setScanWithWatcher(boolean scanWithWatcher);

  /**
   * Determines whether scanning is done with the watcher.
   */
  public boolean isScanWithWatcher();

  // End of interface
}
