package com.cymelia.docushare.ext;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * The <code>DSSessionEx</code> interface provides additional functionality
 * to the DSSession interface.
 */
public interface DSSessionEx extends DSSession {

  /**
   * Values returned by getLicenseStatus. Zero alone means valid, and every other value names a
   * distinct failure.
   */
  int LICENSE_VALID = 0;
  int LICENSE_NONE = 1;
  int LICENSE_VERSION_MISMATCH = 2;
  int LICENSE_SERVERID_MISMATCH = 3;
  int LICENSE_EXPIRED = 4;
  int LICENSE_HOST_MISMATCH = 5;
  int LICENSE_HOST_LOOPBACK = 6;

  /** Returns the source objects of the links with the given link
   * type leading to the destination object specified.
   *
   * @param linkName the name of the link
   * @param destination the destination object of the link
   * @return an array in which each element is the handle of
   * a source object of each link.
   */
  public DSHandle[] _sources(String linkName, DSHandle destination)
    throws DSException;

  /** Returns the destination objects of the links with the given link
   * type originating from the source object specified.
   *
   * @param linkName the name of the link
   * @param source the source object of the link
   * @return an array in which each element is the handle of
   * a destination object of each link.
   */
  public DSHandle[] _destinations(String linkName, DSHandle source)
    throws DSException;

  /** Gets a Map containing the configuration variable names and their
   * values.
   */
  public Map getConfig() throws DSException;
  /**
   * Configuration names only. The values come from getConfig, and setConfigValue needs admin
   * privilege.
   */
  public String[] getConfigNames() throws DSException;
  public Object setConfigValue(String name, Object value)
    throws DSException, DSAdminPrivilegeException;

  /** Sets the login principal during the session.  The principal being
    * logged into must match the session's current credentials.  Currently
    * only apps (that already have admin privilege) can use this method to
    * switch to another principal. */
  public void setLoginPrincipal(DSLoginPrincipal principal)
    throws DSException, DSAdminPrivilegeException;

  /** Returns information on all services in the system.  This feature
    * requires the caller to have admin privilege. */
  public ServiceInfo[] getServiceInfos()
    throws DSException, DSAdminPrivilegeException;

  /** Starts a service in the system.  This feature
    * requires the caller to have admin privilege.
    * @return true if successful */
  public boolean startService(String name)
    throws DSException, DSAuthorizationException, DSAdminPrivilegeException;

  /** Stops a service in the system.  This feature
    * requires the caller to have admin privilege.
    * @return true if successful */
  public boolean stopService(String name)
    throws DSException, DSAuthorizationException, DSAdminPrivilegeException;

  /**
    * This method is similar to <code>DSObject.getSubscriptions</code>. The key
    * differences is that this method returns subscriptions on any of the
    * given object's ancestors which are applicable to that object, but 
    * not subscriptions on the given object.
    */
  public DSObjectIterator ancestorSubscriptions(
    DSHandle objHandle, DSSelectSet selectSet)
    throws DSException, DSAdminPrivilegeException;


  /**
   * Gets the number of unsent notification emails.
   */
  public int getUnsentNotificationMailCount()
    throws DSException, DSAdminPrivilegeException;

  /**
   * Resends unsent notification emails in the queue.
   */
  public boolean resendUnsentNotificationMails()
    throws DSException, DSAdminPrivilegeException;

  /**
   * Deletes unsent notification emails in the queue.
   */
  public boolean deleteUnsentNotificationMails()
    throws DSException, DSAdminPrivilegeException;

  /** Returns an <code>InputStream</code> for the user to read the access_log
    * of docushare.
    */
  public InputStream getAccessLogStream()
    throws DSException, DSAdminPrivilegeException;


  /** Returns an <code>InputStream</code> for the user to read the error_log
    * of docushare.
    */
  public InputStream getErrorLogStream()
    throws DSException, DSAdminPrivilegeException;

  /**
    * Returns true if the local instance of DocuShare is in read-only mode.
    */
  public boolean isDocushareReadOnly() throws DSException;


  /**
    * Returns an integer indicating the current license status.
    */
  public int getLicenseStatus() throws DSException;

  /**
    * Returns true if the local instance of DocuShare is licensed to provide the
    * functionality in the specified module codes.
    */
  public boolean licenseHasModules(long moduleCode)
    throws DSException;

  /**
    * Returns the current server ID of the license key.
    * This method requires the caller to have admin priviledge.
    */
  public String getServerLicenseID()
    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;

  /** Returns the license key that is used to activate the system. */
  public String getLicenseKey() throws DSException, DSAdminPrivilegeException;

  /**
    * Sets the license key that is used to activate the system.
    * Use <code>getLicenseStatus()</code> to determine whether the new key
    * was valid. This method requires the caller to have admin priviledge.
    */
  public void setLicenseKey(String key)
    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;


  /**
    * Gets an object describing the current license.
    * This method requires the caller to have admin priviledge.
    */
  public DSLicense getLicense()
    throws DSException, DSAdminPrivilegeException;

  //------------------------------------------------------------
  // ServiceInfo
  //------------------------------------------------------------

  public static class ServiceInfo implements Serializable {
    /**
     * A null name is rejected at once, and status must be SERVICE_RUNNING or SERVICE_STOPPED. Any
     * other value throws IllegalArgumentException, so a built ServiceInfo always holds one of
     * these two.
     */
    public ServiceInfo(String name, boolean controllable, int status) {
      if (name == null)
        throw new NullPointerException();

      switch (status) {
        case SERVICE_RUNNING:
        case SERVICE_STOPPED:
          break;
        default:
          throw new IllegalArgumentException(
            "invalid status: " + status);
      }

      this.name = name;
      this.controllable = controllable;
      this.status = status;
    }

    /**
     * These codes start at 1, so a zero status from an uninitialised int is never accepted.
     */
    public static final int SERVICE_RUNNING = 1;
    public static final int SERVICE_STOPPED = 2;

    public final String name;
    public final boolean controllable;
    public final int status;
  }
}
