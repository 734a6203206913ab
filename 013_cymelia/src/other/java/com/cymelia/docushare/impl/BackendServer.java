package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.event.impl.DSEventListener;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** remote interface of a remote DocuShare server back end.
  * The APIVersionNumber format is nn.mm.pp, nn major, mm minor, pp patch.
  */
public interface BackendServer extends Backend, Remote {
  /**
   * The format is nn.mm.pp with zero padding, so every part keeps two digits and versions with
   * equal digit counts line up. assureAPICompatibility takes the back end's version string for
   * comparison against this one.
   */
  public static final String APIVersionNumber = "04.00.01";

  public void assureAPICompatibility(String beAPIVersion)
        throws DSException, RemoteException;

  public String getHost()
        throws DSException, RemoteException;

  public DSServerID getID()
        throws DSException, RemoteException;

  /**
   * Each overload can throw DSInvalidLicenseException, so an invalid license can block session
   * creation. The no-argument form takes no credentials at all.
   */
  public BackendSession createSession()
        throws DSException, DSInvalidLicenseException, RemoteException;

  public BackendSession createSession(
        String userName, String pw, String domainName)
        throws DSException, DSAuthenticationException, 
                DSInvalidLicenseException, RemoteException;

  public BackendSession createSession(DSCredential dsCredential)
        throws DSException, DSAuthenticationException, 
                DSInvalidLicenseException, RemoteException;

  public int getActiveGuestCount()
        throws DSException, RemoteException;

  public int getGuestLimitExceededCount()
        throws DSException, RemoteException;

  public long getConnectionRequestCount() 
        throws DSException, RemoteException;

  public String getSystemDomain()
        throws DSException, RemoteException;

  public String[] getDomainNames(boolean userDomainsOnly)
        throws DSException, RemoteException;

  public String[] getInternalDomainNames()
        throws DSException, RemoteException;

  public DbClass[] getDSClasses()
        throws DSException, RemoteException;

  /**
   * An overload that takes a caller-supplied DbConnection in place of the one chosen by the
   * server.
   */
  public DbClass[] getDSClasses(DbConnection dbCon)
        throws DSException, RemoteException;

  public DbClassLabels getLabels(String className, Locale locale)
        throws DSException, RemoteException;

  public DbLinkDesc[] getLinkDescs()
        throws DSException, RemoteException;

  public Map getLinkLabels(Locale locale)
        throws DSException, RemoteException;

  public String getErrorCodeString(int errorCode, Locale locale) 
        throws DSException, RemoteException;

  /**
   * isLicensed and getLimit take the same long module code. getLimit returns an int limit for that
   * code.
   */
  public boolean isLicensed(long code)
        throws DSException, RemoteException;

  public int getLimit(long code)
        throws DSException, RemoteException;

  public Date[] getEffectiveDate()
        throws DSException, RemoteException;

  public String getEffectiveVersion()
        throws DSException, RemoteException;

  public boolean isLicenseValid()
        throws DSException, RemoteException;

  public String getConfigLocation(String configName)
        throws DSException, RemoteException;

  /**
   * Each method also throws RemoteException, because this interface extends Remote and RMI
   * requires it for calls that may fail in transport.
   */
  public String getRMIAddress(String name)
        throws DSException, RemoteException;

  /**
   * Registers the listener with the system so that it receives event 
   * notifications for events that occur on the repository.  Methods on the
   * notifier will be invoked asynchronously to notify the listener of 
   * events. DSEventListener must be implemented by the app to handle the 
   * event.
   */
  public void addEventListener(DSEventListener listener,
                               int filter)
    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException,
	   RemoteException;

  /**
   * Unregisters a listener as the recipient of event notifications. DSEvents
   * will no longer be delivered to this listener.
   */
  public void removeEventListener(DSEventListener listener)
    throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException,
	   RemoteException;

}
