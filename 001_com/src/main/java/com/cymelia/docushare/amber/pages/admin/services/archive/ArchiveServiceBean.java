package com.cymelia.docushare.amber.pages.admin.services.archive;

/** The bean used in XML generation for archive service page */
public class ArchiveServiceBean {

  /**
   * Defaults to false until the constructor or setter assigns it; the archive page fills it from
   * the common property bean, not the archive one.
   */
  private boolean mEnableArchiving = false;
  /**
   * @return the enableArchiving
   */
  public boolean getEnableArchiving() {
    return mEnableArchiving;
  }
  /**
   * @param aEnableArchiving sets the enableArchiving
   */
  public void setEnableArchiving(boolean aEnableArchiving) {
    this.mEnableArchiving = aEnableArchiving;
  }
  
  /**
   * @param port The RMIPort to set.
   */
  public void setRMIPort(int port) {
    // The page only builds this bean with a parsed port: the submitted value after validation, or
    // the default 1099 when the stored address has no colon.
    this.mRMIPort = port;
  }
  /**
   * @return Returns the mRMIPort.
   */
  public int getRMIPort() {
    return mRMIPort;
  }
  
  /**
   * Kept as an int, while the page holds the raw request string; parsing between them happens in
   * the page, so a non-numeric value never reaches this field there.
   */
  private int mRMIPort;
  private String mHostname;
  private String mArchiveDateProp;
  private int mArchiveCheckInterval;
  /**
   * Held as given, with no masking; the page passes it back into the generated XML as a field of
   * type password_no_confirm.
   */
  private String mPassword;
  private String mAdminDomainName;
  private String mAdminUserName;

  
  /**
   * ArchiveServiceBean Constructor
   * @param rmiPort
   * @param hostname
   * @param archiveDateProp
   * @param archiveCheckInterval
   * @param password
   * @param adminDomainName
   * @param adminUserName
   * @param enableArchiving
   */
  public ArchiveServiceBean (int rmiPort, String hostname, String archiveDateProp, 
    int archiveCheckInterval, String password,
    String adminDomainName, String adminUserName,
    boolean enableArchiving) {
    // Every field is copied as passed, including null strings; no value is checked or trimmed
    // here.
    this.mRMIPort = rmiPort;
    this.mHostname = hostname;
    this.mArchiveDateProp = archiveDateProp;
    this.mArchiveCheckInterval = archiveCheckInterval;
    this.mPassword = password;
    this.mAdminDomainName = adminDomainName;
    this.mAdminUserName = adminUserName;
    // Archiving is set last, but the order has no effect since assignments are independent.
    this.mEnableArchiving = enableArchiving;
  }
  
  /**
   * @return Returns the mAdminDomainName.
   */
  public String getAdminDomainName() {
    return mAdminDomainName;
  }
  
  /**
   * @param adminDomainName The adminDomainName to set.
   */
  public void setAdminDomainName(String adminDomainName) {
    this.mAdminDomainName = adminDomainName;
  }
  
  /**
   * @return Returns the mAdminUserName.
   */
  public String getAdminUserName() {
    return mAdminUserName;
  }
  
  /**
   * @param adminUserName The adminUserName to set.
   */
  public void setAdminUserName(String adminUserName) {
    this.mAdminUserName = adminUserName;
  }
  
  /**
   * @return Returns the mArchiveCheckInterval.
   */
  public int getArchiveCheckInterval() {
    return mArchiveCheckInterval;
  }
  
  /**
   * @param checkInterval The archiveCheckInterval to set.
   */
  public void setArchiveCheckInterval(int checkInterval) {
    this.mArchiveCheckInterval = checkInterval;
  }
  
  /**
   * @return Returns the mArchiveDateProp.
   */
  public String getArchiveDateProp() {
    return mArchiveDateProp;
  }
  
  /**
   * @param dateProp The archiveDateProp to set.
   */
  public void setArchiveDateProp(String dateProp) {
    this.mArchiveDateProp = dateProp;
  }
  
  /**
   * @return Returns the mHostname.
   */
  public String getHostname() {
    return mHostname;
  }
  
  /**
   * @param hostname The hostname to set.
   */
  public void setHostname(String hostname) {
    this.mHostname = hostname;
  }
  
  /**
   * @return Returns the mPassword.
   */
  public String getPassword() {
    return mPassword;
  }
  
  /**
   * @param password The password to set.
   */
  public void setPassword(String password) {
    this.mPassword = password;
  }
}
