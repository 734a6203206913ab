package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryService;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Directory Service configuration interface.  This class exports
 * IConfigurable as an RMI interface.
 * 
 * @see com.cymelia.docushare.config.IConfigurable
 */
public class IConfigurableImpl extends UnicastRemoteObject implements IConfigurable {

  public IConfigurableImpl() throws RemoteException { }

  /**
   * Retrieve the directory service configuration properties.
   *
   * This is mostly a straight pass-through to DirectoryConfigCommon and DirectoryConfigLDAP, with some validation
   * that they're initialized before returning config data.
   *
   * @param oCredential - Credentials object that must pass validation
   * @exception Exception on error.  Currently "Invalid credentials" or invalid service state.
   */
  public Object getConfig(Object oCredential) throws Exception {

    // Credentials are checked before the service state, so an unauthenticated caller gets code 16
    // no matter what state the service is in.
    if (false == (AuthenticationUtilities.validateCredential(oCredential))) {
      throw new DirectoryException(16, "Invalid credentials");
    }

    // It's an error for this to be called before the service is initialized or started
    String sState = DirectoryService.getState();
    // Only these three states allow reads; any other state, including one the service has not yet
    // reached, falls through to the 1701 error below.
    if (sState.equals("Initialized") || sState.equals("Running") || sState.equals("Starting")) {

      // Prepare the objects for holding configuration data
      DirectoryPropertyBeanCommon dpbCommon = new DirectoryPropertyBeanCommon();
      // Fresh beans are filled on each call, so the returned snapshot is not tied to later changes
      // made through the config objects.
      DirectoryPropertyBeanLDAP dpbLdap = new DirectoryPropertyBeanLDAP();


      // Pull in our most recent common data...
      DirectoryConfigCommon dcCommon = DirectoryConfigCommon.getConfig();

      // The SPI factory and log level come from the instance returned by getConfig(), while the
      // domain, provider and combo tables are read through static accessors.
      dpbCommon.setSpiFactory(dcCommon.getSpiFactory());
      dpbCommon.setDomainTable(DirectoryConfigCommon.getDomainTable());
      dpbCommon.setProviderTable(DirectoryConfigCommon.getProviderTable());
      dpbCommon.setProviderComboTable(DirectoryConfigCommon.getProviderComboTable());
      // toString() is called on the log level, so a null log level throws here instead of being
      // passed on as null.
      dpbCommon.setLogLevel(dcCommon.getLogLevel().toString());


      // Pull in our most recent LDAP data...
      DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();

      dpbLdap.setAgentDn(dcLdap.getAgentDn());
      // The agent password goes into the returned bean along with the other settings, so it
      // crosses RMI to any caller whose credential validates.
      dpbLdap.setAgentPassword(dcLdap.getAgentPassword());
      dpbLdap.setAuthLevel(dcLdap.getAuthLevel());
      dpbLdap.setGroupSearchFilter(dcLdap.getGroupSearchFilter());
      dpbLdap.setHosts(dcLdap.getHosts());
      dpbLdap.setNamespaceRoot(dcLdap.getNamespaceRoot());
      dpbLdap.setRdnKey(dcLdap.getRdnKey());
      dpbLdap.setUserAccessFilter(dcLdap.getUserAccessFilter());
      dpbLdap.setUserPrivacyFilter(dcLdap.getUserPrivacyFilter());
      dpbLdap.setAgentType(dcLdap.getAgentType());
      dpbLdap.setAuthMode(dcLdap.getAuthMode());
      dpbLdap.setDnFormat(dcLdap.getDnFormat());
      dpbLdap.setPort(dcLdap.getPort());
      dpbLdap.setSearchScope(dcLdap.getSearchScope());
      dpbLdap.setSslPort(dcLdap.getSslPort());
      dpbLdap.setVersion(dcLdap.getVersion());

      dpbLdap.setEnableAutoCreateGroup(dcLdap.getEnableAutoCreateGroup());
      dpbLdap.setEnableAutoCreateUser(dcLdap.getEnableAutoCreateUser());
      dpbLdap.setEnableAutoRemoveGroup(dcLdap.getEnableAutoRemoveGroup());
      dpbLdap.setEnableAutoRemoveUser(dcLdap.getEnableAutoRemoveUser());
      dpbLdap.setEnableDynamicGroups(dcLdap.getEnableDynamicGroups());
      dpbLdap.setEnableGroupSearchFilter(dcLdap.getEnableGroupSearchFilter());
      dpbLdap.setEnableGroups(dcLdap.getEnableGroups());
      dpbLdap.setEnableLoginSynch(dcLdap.getEnableLoginSynch());
      dpbLdap.setEnableSsl(dcLdap.getEnableSsl());
      dpbLdap.setEnableUserAccessFilter(dcLdap.getEnableUserAccessFilter());
      dpbLdap.setEnableUserPrivacyFilter(dcLdap.getEnableUserPrivacyFilter());
      dpbLdap.setEnableWriteback(dcLdap.getEnableWriteback());

      dpbLdap.setGlobalPropertyMapUsers(dcLdap.getGlobalPropertyMapUsers());
      dpbLdap.setGlobalPropertyMapGroups(dcLdap.getGlobalPropertyMapGroups());
      dpbLdap.setObjectDataUser(dcLdap.getObjectDataUser());
      dpbLdap.setObjectDataGroup(dcLdap.getObjectDataGroup());

      // Create a DirectoryPropertyBean to move our data over RMI...
      DirectoryPropertyBean dpb = new DirectoryPropertyBean(dpbCommon, dpbLdap);

      // The common and LDAP halves are returned together in one bean, which setConfig later casts
      // back and unpacks.
      return dpb;
    }
    else {
      throw new DirectoryException(1701,
                                   "IConfigurable - Invalid service state: " + sState);
    }
  }

  /**
   * Store a directory service configuration using the passed configuration values.
   *
   * This is essentially a pass-through to DirectoryConfigCommon and/or DirectoryConfigLdap after
   * a little basic validation.
   * 
   * @param oConfigData DirectoryPropertyBean (contains both DirectoryPropertyBeanCommon 
   *	and DirectoryPropertyBeanLdap).
   * @param oCredential credentials object that must pass validation
   * @exception Exception on error
   */
  public void setConfig(Object oConfigData, Object oCredential) throws Exception {

    // This uses the same credential and state checks as getConfig, so reads and writes are allowed
    // in exactly the same service states.
    if (false == (AuthenticationUtilities.validateCredential(oCredential))) {
      throw new DirectoryException(16, "Invalid credentials");
    }

    String sState = DirectoryService.getState();
    if (sState.equals("Initialized") || sState.equals("Running") || sState.equals("Starting")) {

      // The passed configuration data is a DirectoryPropertyBean
      DirectoryPropertyBean dpb = (DirectoryPropertyBean)oConfigData;

      DirectoryPropertyBeanCommon dpbCommon = null;
      DirectoryPropertyBeanLDAP dpbLdap = null;


      // Each half is applied and saved only when its updated flag is set, so a caller can change
      // the LDAP settings without resubmitting the common tables.
      if ( dpb.isCommonUpdated() ) {
        dpbCommon = dpb.getPropertyBeanCommon();

        // Validate that the new domain table contains the System domain
        Hashtable hDomainTable = dpbCommon.getDomainTable(); // New domain table to check

        // Each value in the domain table is expected to be a String[] with the domain name at
        // index 0. A null table or a value of another type throws before anything is written.
        Enumeration iDomainRows = hDomainTable.elements();
        boolean bSystemFound = false;

        while (iDomainRows.hasMoreElements()) {
          String [] saDomain = (String [])iDomainRows.nextElement();
          if (saDomain[0].equals("System")) {
            bSystemFound = true;
          }
        }

        // Validation runs before any setter is called, so a table without the System domain leaves
        // the stored common config unchanged.
        if (!bSystemFound) {
          // The System domain is required
          throw new DirectoryException(1865, "Invalid data: System Domain is missing");
        }

        // Pull in our most recent common data...
        DirectoryConfigCommon dcCommon = DirectoryConfigCommon.getConfig();

        // Set our updates...
        dcCommon.setSpiFactory(dpbCommon.getSpiFactory());
        DirectoryConfigCommon.setDomainTable(hDomainTable);
        // The provider combo table is read by getConfig but not written back here; only the SPI
        // factory, domain table, provider table and log level are updated.
        DirectoryConfigCommon.setProviderTable(dpbCommon.getProviderTable());
        dcCommon.setLogLevel(dpbCommon.getLogLevel());

        // Commit our changes...
        dcCommon.save();
      }

      // Common data is saved before LDAP data, so a failure in the LDAP half leaves the common
      // changes already committed.
      if ( dpb.isLdapUpdated() ) {
        dpbLdap = dpb.getPropertyBeanLdap();

        // Pull in our most recent LDAP data...
        DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();

        // And set our updates...
        dcLdap.setAgentDn(dpbLdap.getAgentDn());
        dcLdap.setAgentPassword(dpbLdap.getAgentPassword());
        dcLdap.setAuthLevel(dpbLdap.getAuthLevel());
        dcLdap.setGroupSearchFilter(dpbLdap.getGroupSearchFilter());
        dcLdap.setHosts(dpbLdap.getHosts());
        dcLdap.setNamespaceRoot(dpbLdap.getNamespaceRoot());
        dcLdap.setRdnKey(dpbLdap.getRdnKey());
        dcLdap.setUserAccessFilter(dpbLdap.getUserAccessFilter());
        dcLdap.setUserPrivacyFilter(dpbLdap.getUserPrivacyFilter());
        dcLdap.setAgentType(dpbLdap.getAgentType());
        dcLdap.setAuthMode(dpbLdap.getAuthMode());
        dcLdap.setDnFormat(dpbLdap.getDnFormat());
        dcLdap.setPort(dpbLdap.getPort());
        dcLdap.setSearchScope(dpbLdap.getSearchScope());
        dcLdap.setSslPort(dpbLdap.getSslPort());
        dcLdap.setVersion(dpbLdap.getVersion());

        dcLdap.setEnableAutoCreateGroup(dpbLdap.getEnableAutoCreateGroup());
        dcLdap.setEnableAutoCreateUser(dpbLdap.getEnableAutoCreateUser());
        dcLdap.setEnableAutoRemoveGroup(dpbLdap.getEnableAutoRemoveGroup());
        dcLdap.setEnableAutoRemoveUser(dpbLdap.getEnableAutoRemoveUser());
        dcLdap.setEnableDynamicGroups(dpbLdap.getEnableDynamicGroups());
        dcLdap.setEnableGroupSearchFilter(dpbLdap.getEnableGroupSearchFilter());
        dcLdap.setEnableGroups(dpbLdap.getEnableGroups());
        dcLdap.setEnableLoginSynch(dpbLdap.getEnableLoginSynch());
        dcLdap.setEnableSsl(dpbLdap.getEnableSsl());
        dcLdap.setEnableUserAccessFilter(dpbLdap.getEnableUserAccessFilter());
        dcLdap.setEnableUserPrivacyFilter(dpbLdap.getEnableUserPrivacyFilter());
        dcLdap.setEnableWriteback(dpbLdap.getEnableWriteback());

        dcLdap.setGlobalPropertyMapUsers(dpbLdap.getGlobalPropertyMapUsers());
        dcLdap.setGlobalPropertyMapGroups(dpbLdap.getGlobalPropertyMapGroups());
        dcLdap.setObjectDataUser(dpbLdap.getObjectDataUser());
        dcLdap.setObjectDataGroup(dpbLdap.getObjectDataGroup());

        // save() is called only after every field has been copied, so a setter that throws leaves
        // this save undone.
        dcLdap.save();
      }

    }
    else {
      throw new DirectoryException(1701,
                                      "IConfigurable - Invalid service state: " + sState);
    }
  }
}
