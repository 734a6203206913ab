package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryServiceAdmin;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.BackendSessionImpl;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Interacts primarily with {@link DirectoryServerLDAPImpl
DirectoryServerLDAPImpl} with some simple BackendServer calls to query data
from the perspective of an administrator.
 */
public class DirectoryServiceAdminLDAPImpl
    extends DirectoryServiceAdminCommonImpl
{
  /**
   * Construct a new admin service.
	 *
   * @throws DirectoryException
   */
  public DirectoryServiceAdminLDAPImpl() throws RemoteException,
      DirectoryException
  {
    // The directory server, config and utilities must all exist before configureConnection reads
    // from them.
    _dsliServer = new DirectoryServerLDAPImpl();
    _dcLdap = DirectoryConfigLDAP.getConfig();
    _duLdap = new DirectoryUtilsLDAP();

    // Register Change Listeners
    _dcLdap.addConfigChangeListener(this);
    // Registration happens before the first configuration, so changes made from here on are picked
    // up.
    configureConnection();
  }

  /**
   *
   * Test the connection to the Directory Service.
   *
   *
   *
   * @param   iTestPrincipal  Type of agent to use for testing.<br>
   *                             0 = ANONYMOUS mode, bind will be attempted with no DN or Password<br>
   *                             1 = AGENT mode, bind will be attempted using the agent type and its configured DN and Password<br>
   *                             2 = USER mode, bind will be attempted using the test_dn and test_password
   * @param     sTestDn    DN for USER mode test, should be null for other modes
   * @param     sTestPassword   User's password for USER mode test, should be null for other modes
   * @return The integer equivalent of the constants defined in
   *               {@link com.cymelia.docushare.directory.DirectoryServiceAdmin
   *               DirectoryServiceAdmin} <br>
   *  <ul>
   *  <li> If successful the following will be returned:<br>
   *        0 = LDAP_TEST_CONNECTION_SUCCESS</li>
   *  <li> If there is a problem in the authentication to the server the following will be returned:<br>
   *        1 = LDAP_TEST_CONNECTION_AUTHENTICATION_EXCEPTION</li>
   *  <li> If the name is not found in the namespace you are checking the following will be returned:<br>
   *        2 = LDAP_TEST_CONNECTION_NAME_NOT_FOUND_EXCEPTION</li>
   *  <li> If can't communicate with the server the following will be returned:<br>
   *        3 = LDAP_TEST_CONNECTION_COMMUNICATION_EXCEPTION</li>
   *  <li> If the namespace would not allow teh operation that you are performing the following will be return:<br>
   *        4 = LDAP_TEST_CONNECTION_NAMING_EXCEPTION</li>
   *  <li> If any other tharshable exceptions encountered the following will be returned:<br>
   *        256 = LDAP_TEST_CONNECTION_OTHER_EXCEPTION</li>
   *  <li> If no DN is available for the AGENT or USER mode the following will be returned:<br>
   *        5 = LDAP_TEST_CONNECTION_SSL_ENABLED_EXCEPTION</li>
   *  </ul>
	 *
   * @throws DirectoryException
   */
  public int testConnection(final int iTestPrincipal,
                            final String sTestDn,
                            final String sTestPassword)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "testConnection: ";
    if (_dscLog.isInfoEnabled()) {
      _dscLog.info(LOG_HEADER + "Logging level is " + _dscLog.getPriority());
    }

    int iResult = 0;
    // configureConnection closes any open context and reloads settings, so each test starts from
    // current configuration. It does not clear a principal or credentials left in _hEnv by an
    // earlier test. The anonymous case below removes them explicitly for that reason.
    configureConnection();

    switch (iTestPrincipal) {
      case 1:
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "Testing AGENT mode DN: " + sTestDn
                        + " with simple authentication");
        // Agent mode needs a configured agent DN. Return code 5 is used for a missing DN, as
        // documented above.
        if (_sAgentDn == null || _sAgentDn.length() == 0)
          return 5;
        _hEnv.put(Context.SECURITY_PRINCIPAL, _sAgentDn);
        _hEnv.put(Context.SECURITY_CREDENTIALS, _sAgentPassword);
        // Overrides the configured authentication level for this test. configureConnection puts it
        // back on the next call.
        _hEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
        break;

      case 2:
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "Testing USER mode DN: " + sTestDn
                        + " with simple authentication");

        // User mode needs a DN from the caller. A null password is passed to JNDI as given.
        if (sTestDn == null || sTestDn.length() == 0)
          return 5;
        _hEnv.put(Context.SECURITY_PRINCIPAL, sTestDn);
        _hEnv.put(Context.SECURITY_CREDENTIALS, sTestPassword);
        _hEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
        break;

      case 0:
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "Testing ANONYMOUS mode"
                        + ": no DN or Password");

        // Remove param's
        if (_hEnv.containsKey(Context.SECURITY_PRINCIPAL)) {
          // Leftover credentials from a previous agent or user test would otherwise turn this into
          // an authenticated bind.
          _hEnv.remove(Context.SECURITY_PRINCIPAL);
        }
        if (_hEnv.containsKey(Context.SECURITY_CREDENTIALS)) {
          _hEnv.remove(Context.SECURITY_CREDENTIALS);
        }
        break;

      // Any other mode leaves the environment as configureConnection built it.
      default:
        break;
    }

    // Create new context with config info from querying the LDAP config
    // object
    iResult = makeConnection();
    return iResult;
  }

  /**
   * Get all the DS users within a DS Domain, with info and a filter.
   *
   *
   * @param sInternalDomain Name of the internal domain.
   * @param saFilters  Search Filters. See <code>STANDARD_USER_INFO_KEYS</code> for default response
	 *                    attributes for each user (auth_type, domain, first_name, group_handles,
	 *                    last_name, title, username) or add a LDAP server attribute to the list.<br><li>
	 *                    Server Attribute (You must add a DS mapping from the LDAP attribute to use)
	 *                    This array of String must be key value pairs with the flowing format EX.:
	 *                    attr_name, operator, exp_value.<br><br>
	 *                    <li>Name of LDAP property, {@link java.lang.String String}.<br><br>
	 *                    <li>Operator, one of the following: {@link java.lang.String String}.<li>=
	 *                    <li>><li><<br><br>
	 *                    <li>Expected value, {@link java.lang.String String}. <code>null</code> <br>
	 *                    can be passed as the filters parameter to indicate that no filtering is to <br>
	 *                    be performed.<br><br>
   * @param lLimit <code>Number</code> Limit how many objects you wish to process.
   *           
   * @return {@link java.util.ArrayList ArrayList}
   * @throws DirectoryException
	 *
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_USER_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_USER_INFO_KEYS
   */
  public ArrayList getInternalDsUsers(final String sInternalDomain,
                                      final String[] saFilters, 
                                      final long lLimit)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getInternalDsUsers(s,sa,l): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    ArrayList alResult = new ArrayList();

    if (sInternalDomain == null)
      throw new DirectoryException(8,
                                   "Illegal argument values");

    // If sInternalDomain is not an Internal domain, throw Exception
    DomainTable dt = new DomainTableImpl();
    // Only internal domains are accepted here. External domains go through getExternalDsUsers.
    if (!dt.isInternal(sInternalDomain)) {
      _dscLog.debug(LOG_HEADER + sInternalDomain
                    + " is not an internal domain");
      throw new DirectoryException(1867,
                                   "Not an internal domain");
    }

    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();

    alResult = _dsliServer.getInternalObjectsInDomain("User",
                                                      sInternalDomain,
                                                      DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS,
                                                      true, null,
                                                      saFilters, lLimit);
    return alResult;
  }

  /**
   * Depricated. Get all the DS users within a DS Domain.
	 *
   * @param sInternalDomain Name of the internal domain.
   *
   * @return {@link java.util.ArrayList ArrayList}
	 *
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_USER_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_USER_INFO_KEYS
   */
  public ArrayList getInternalDsUsers(final String sInternalDomain)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getInternalDsUsers(s): ";
    if (_dscLog.isTraceEnabled()) {
      _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
    }
    return getInternalDsUsers(sInternalDomain, null, 0);
  }

  /**
   * Get all the DS users within a DS Domain, with info and a filter.
	 *
   * @param sExternalDomain Name of the external domain.
   * @param saFilters  Search Filters. See <code>STANDARD_USER_INFO_KEYS</code> for default response
	 *                    attributes for each user (auth_type, domain, first_name, group_handles,
	 *                    last_name, title, username) or add a LDAP server attribute to the
	 *                    list.<br><li> Server Attribute (You must add a DS mapping from the LDAP
	 *                    attribute to use) This array of String must be key value pairs with the
	 *                    flowing format EX.: attr_name, operator, exp_value.<br><br>
   * <li>Name of LDAP property, {@link java.lang.String String}.<br><br>
   * <li>Operator, one of the following: {@link java.lang.String String}.<li>=
	 *                    <li>><li><<br><br>
   * <li>Expected value, {@link java.lang.String String}. <code>null</code> <br>
	 *                    can be passed as the filters parameter to indicate that no filtering is to
	 *                    be performed.<br><br>
   * @param lLimit  <code>Number</code> limit how many you want to process.
	 *
   * @return {@link java.util.ArrayList ArrayList}
	 *
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_USER_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_USER_INFO_KEYS
   */
  public ArrayList getExternalDsUsers(final String sExternalDomain,
                                      final String[] saFilters, 
                                      final long lLimit)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalDsUsers(s,sa,l): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    ArrayList alResult = new ArrayList();

    if (sExternalDomain == null)
      throw new DirectoryException(8,
                                   "Illegal argument values");

    // If sExternalDomain is not an LDAP domain, throw Exception
    if (!(_duLdap.isLDAP(sExternalDomain))) {
      _dscLog.debug(LOG_HEADER + sExternalDomain
                    + " is not an LDAP domain");
      throw new DirectoryException(1869,
                                   "Not an LDAP domain");
    }

    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();

    alResult =
       _dsliServer.getInternalObjectsInDomain("User",
                                              sExternalDomain,
                                              DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS,
                                              true, null, saFilters, lLimit);
    return alResult;
  }

  /**
	* Depricated. Convenience method calls the first <code>getExternalDsUsers()</code> method with a
  * null for <code>searchFilters</code>.
	 *
   * @param sExternalDomain
   * @return {@link java.util.ArrayList ArrayList}
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_USER_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_USER_INFO_KEYS
   */
  public ArrayList getExternalDsUsers(final String sExternalDomain)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalDsUsers(s): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");

    return getExternalDsUsers(sExternalDomain,null,0);
  }

  /**
   * Get all the DS groups within a DS Domain, with info and a filter.
	 *
   * @param sExternalDomain Name of the external domain.
   * @param saFilters  Search Filters. See <code>STANDARD_GROUP_INFO_KEYS</code> for default response
	 *                    attributes for each group (auth_type, closure_handles, description,
	 *                    display_name, domain, group, group_handles, member_handles, name,
	 *                    parent_handles) or add a LDAP server attribute to the
	 *                    list.<br><li> Server Attribute (You must add a DS mapping from the LDAP
	 *                    attribute to use) This array of String must be key value pairs with the
   *                    flowing format EX.: attr_name, operator, exp_value.<br><br>
   * <li>Name of LDAP property, {@link java.lang.String String}.<br><br>
   * <li>Operator, one of the following: {@link java.lang.String String}.<li>=
	 *                    <li>><li><<br><br>
   * <li>Expected value, {@link java.lang.String String}. <code>null</code> <br>
   *                  can be passed as the filters parameter to indicate that no filtering
	 *                    is to be performed.<br><br>
   * @param lLimit  <code>Number</code> limit how many you want to process.
	 *
   * @return {@link java.util.ArrayList ArrayList}
	 *
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_GROUP_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_GROUP_INFO_KEYS
   */
  public ArrayList getExternalDsGroups(final String sExternalDomain,
                                       final String[] saFilters, 
                                       final long lLimit)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalDsGroups(s,sa,l): ";
    if (_dscLog.isTraceEnabled()) {
      _dscLog.trace(LOG_HEADER + "CALLED");
    }

    ArrayList alResult = new ArrayList();

    if (sExternalDomain == null)
      throw new DirectoryException(8,
                                   "Illegal argument values");
    if (_dsliServer == null) {
      _dsliServer = new DirectoryServerLDAPImpl();
    }

    alResult =
       _dsliServer.getInternalObjectsInDomain("Group",
                                              sExternalDomain,
                                              DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS,
                                              false, null, saFilters, lLimit);
    return alResult;
  }

  /**
	* Depricated. Get all the DS groups within a DS Domain.
  * <br><br> <code>Note:</code> This method call calls the first <code>getExternalDsGroups()</code>
	* method. <code>null</code> is set for the filters parameter.
	 *
   * @param sExternalDomain
   * @return {@link java.util.ArrayList ArrayList}
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_GROUP_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_GROUP_INFO_KEYS
   */
  public ArrayList getExternalDsGroups(final String sExternalDomain)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalDsGroups(s): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");

    return getExternalDsGroups(sExternalDomain,null,0);
  }

  /**
   * Get all the DS users as a {@link java.util.List List} of HashMaps within a DS Domain that
   * have no entry in the LDAP directory service. A standard set of user info
   * will be returned and the results can be filtered. Please see the
   * getInternalDsUsers method for details on user info and filters.
	 *
   * @param sExternalDomain
   * @param saFilters  Search Filters
   * @param lLimit <code>Number</code> limit how many you want to process.
	 *
   * @return {@link java.util.List List}
	 *
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_USER_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_USER_INFO_KEYS
   */
  public ArrayList getExternalDsUsersWithoutLdapAccounts(final String sExternalDomain,
		                                                     final String[] saFilters,
		                                                     final long lLimit)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalDsUsersWithoutLdapAccounts(s, sa, l): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    ArrayList alUsers = new ArrayList();
    HashMap saDsUserInfo = null;
    String sDomain = null;
    String sDsUserName = null;

    ArrayList alAllDsExternalUsers = getExternalDsUsers(sExternalDomain,saFilters,lLimit);
    Iterator iAllDsExternalUsers = alAllDsExternalUsers.iterator();
    while (iAllDsExternalUsers.hasNext()) {
      saDsUserInfo = (HashMap) iAllDsExternalUsers.next();

      // Every record is expected to carry "domain" and "username". They are trimmed before the
      // LDAP lookup.
      sDomain = ((String) saDsUserInfo.get("domain")).trim();
      sDsUserName = ((String) saDsUserInfo.get("username")).trim();

      // create new _dsliServer if null
      if (_dsliServer == null)
        _dsliServer = new DirectoryServerLDAPImpl();

      // Users whose entry no longer exists in LDAP are the ones returned.
      if (!(_dsliServer.existsLdapEntry("User",
                                        sDomain, sDsUserName)))
      {
        alUsers.add(saDsUserInfo);
      }
    }
    return alUsers;
  }

  /**
	* Depricated. Get all the DS users as a {@link java.util.List List} of HashMaps within a
	* database Domain that have <u>no</u> entry in the LDAP directory service. A standard
  * set of user info will be returned and the default search returns all objects with no filters.
	 *
   * @param sExternalDomain
   * @return {@link java.util.ArrayList ArrayList}
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_USER_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_USER_INFO_KEYS
   */
  public ArrayList getExternalDsUsersWithoutLdapAccounts(final String sExternalDomain)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalDsUsersWithoutLdapAccounts(s): ";
    if (_dscLog.isTraceEnabled()) {
      _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
    }
    return getExternalDsUsersWithoutLdapAccounts(sExternalDomain,null,0);
  }

  /**
   * Get all the LDAP Users within an LDAP Domain that do not already have
   * DocuShare accounts. A {@link java.util.List List} of HashMaps is returned where
   * each HashMap represents a base User with the following mappings of
   * properties: <br>
   * <br>
   * <ul>
   * <li>username -> String
   * <li>domain -> String
   * <li>first_name -> String
   * <li>last_name -> String
   * <li>title -> String
   * </ul>
	 *
   * @param sExternalDomain Domain Name
   * @param saProperties Properties to retrieve or <code>null</code> for
   *           default minimum properties
   * @param saFilters  Search Filters
   * @param lLimit  Limit of how many users to return.
	 *
   * @return List of HashMaps
	 *
   * @throws DirectoryException
   */
  public ArrayList getExternalUsersWithoutDsAccounts(final String sExternalDomain,
                                                     String[] saProperties,
                                                     final String[] saFilters,
                                                     final long lLimit)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalUsersWithoutDsAccounts(s, sa, sa, l): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED, lLimit: " + lLimit);
    
    // determine if the LDAP bound username is the rdn value
    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();
    boolean bLinkByRdnValue = _dsliServer.isBoundUsername();


    ArrayList alUsersWithoutAccounts = new ArrayList();
    ArrayList alAllExternalUsers = new ArrayList();

    // When users are linked by RDN value, a matching username is not enough: the stored remote_DN
    // must also match. So remote_DN is added to the requested properties if the caller left it
    // out. When saProperties is null, getExternalUsers falls back to STANDARD_USER_INFO_KEYS
    // instead.
    if (bLinkByRdnValue) {
      // If linking by the RDN value and user has requested properties to
      // be returned add remote_DN if necessary
      boolean bHasRemoteDn = false;
      if (saProperties != null) {
        // Check existance of 'remote_DN'
        for (int i=0; i<saProperties.length; i++) {
          // This check is case-sensitive. The group variant below compares case-insensitively.
          if (saProperties[i].equals("remote_DN")) {
            bHasRemoteDn = true;
            break;
          }
        }
        // If not found, need to add it
        if (!bHasRemoteDn) {
          // Copies into a new array, so the caller's array is not changed.
          String[] temp = new String[saProperties.length+1];
          for (int i=0; i<saProperties.length; i++) {
            temp[i] = saProperties[i];
          }
          temp[saProperties.length] = "remote_DN";
          saProperties = temp;
        }
      }
    }

    // get all the external users in the given LDAP domain
    alAllExternalUsers = getExternalUsers(sExternalDomain, saProperties, saFilters, lLimit);

    if (_dscLog.isDebugEnabled())
      _dscLog.debug(LOG_HEADER + "Processing "
		      + alAllExternalUsers.size() + " external users");

    // Open the backend session
    if (openSession()) {
      try {
        String sExternalRdn = null;
        String sInternalRdn = null;

        HashMap hUserInfo = null; // user record
        DSHandle dshUser = null;
        Iterator iAllExternalUsers = alAllExternalUsers.iterator();
        while (iAllExternalUsers.hasNext()) {
          hUserInfo = (HashMap) iAllExternalUsers.next();

          // Try and lookup the user in DocuShare with the given
          // username
          dshUser = _besBackendSession.lookupUser(sExternalDomain,
                                                 (String) hUserInfo.get("username"));

          // No DS user with this username means the LDAP entry has no account.
          if (dshUser == null) {
            alUsersWithoutAccounts.add(hUserInfo);

          } else {
            // Need to check the remote_DN if linking by the RDN
            if (bLinkByRdnValue) {
              // Get the remote_DN from the external source
              //  external remote_DN case could be mixed
              sExternalRdn = (String) hUserInfo.get("remote_DN");

              // Get the remote_DN from the internal source
              DbResultItem dbriUser = _besBackendSession.getObject(dshUser,
                    new DSSelectSet(new String[] {"remote_DN"}));
              Map mProperties = dbriUser.getProperties();
              sInternalRdn = (String) mProperties.get("remote_DN");

              // If Dn's do not match, add user to the return results
              if (!(sExternalRdn.equalsIgnoreCase(sInternalRdn)))
                alUsersWithoutAccounts.add(hUserInfo);
            }
          }
        } //  while
      } catch (DSException dse) {
        _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
        throw new DirectoryException(2, dse);
      }
    }

    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "Returning " + alUsersWithoutAccounts.size() 
              + " external users without DS accounts");

    return alUsersWithoutAccounts;
  }

  /**
   * Depricated. Get all the LDAP Users within an LDAP Domain that do not already <br>
   * have DocuShare accounts. A {@link java.util.List List} of HashMaps is returned where<br>
   * each HashMap represents a base User with the following mappings of<br>
   * properties: <br>
   * <ul>
   * <li>username -> String <br>
   * <li>domain -> String <br>
   * <li>first_name -> String <br>
   * <li>last_name -> String <br>
   * <li>title -> String <br>
   * </ul>
	 *
   * @param sExternalDomain Domain Name
   * @param saProperties Properties to retrieve or <code>null</code> for default minimum properties
   *
   * @return List of HashMaps
	 *
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_USER_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_USER_INFO_KEYS
   */
  public ArrayList getExternalUsersWithoutDsAccounts(final String sExternalDomain,
                                                     final String[] saProperties)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalUsersWithoutDsAccounts(s,sa): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");

    return getExternalUsersWithoutDsAccounts(sExternalDomain,
                                             saProperties, null, 0);
  }


    
  /**
   * Get all the External Users from corporate or <u>foreign</u> Directory.  A {@link java.util.List List} of
   * HashMaps is returned where each HashMap represents a base User with the
   * following mappings of properties: <br>
   * <br>
   * <ul>
   * <li>username -> String
   * <li>domain -> String
   * <li>first_name -> String
   * <li>last_name -> String
   * <li>title -> String
   * </ul>
	 *
   * @param sExternalDomain Domain Name
   * @param saProperties Properties to retrieve or <code>null</code> for default
   *           minimum properties
   * @param saFilters Search Filters
   * @param lLimit <code>Number</code> limit how many you want to process.
   * 
   *
   * @return List of HashMaps
	 *
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_USER_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_USER_INFO_KEYS
   */
  public ArrayList getExternalUsers(final String sExternalDomain,
                                    String[] saProperties,
                                    final String[] saFilters, 
                                    final long lLimit)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalUsers(s,sa,sa,l): ";
    if (_dscLog.isTraceEnabled()) {
      _dscLog.trace(LOG_HEADER + "CALLED, Limit: " + lLimit);
    }

    ArrayList alExternalUsers = new ArrayList();

    if (sExternalDomain == null) {
      _dscLog.error(LOG_HEADER + "External Domain can not be null");
      throw new DirectoryException(8, "Illegal argument values");
      // If sExternalDomain is not an LDAP domain, throw Exception
    } else if (!(_duLdap.isLDAP(sExternalDomain))) {
      _dscLog.error(LOG_HEADER + sExternalDomain
                    + " is not an LDAP domain");
      throw new DirectoryException(1869,
                                   "Not an LDAP domain");
    }

    if (saProperties == null)
      saProperties = DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS;
    
    String sFilter = getFilter("User", saFilters);


    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();

    alExternalUsers =
       _dsliServer.getExternalObjectsInDomain("User",
                                              sExternalDomain, saProperties, sFilter, lLimit);

    return alExternalUsers;
  }

  /**
   * Depricated. Get all the External Users from corporate or foreign Directory. The default search
	 * returns all objects with no filters.
	 *
   * @param sExternalDomain Domain Name
   * @param saProperties Properties to retrieve or <code>null</code> for default minimum properties
   *
   * @return List of HashMaps
	 *
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_USER_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_USER_INFO_KEYS
   */
  public ArrayList getExternalUsers(final String sExternalDomain,
                                    final String[] saProperties)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalUsers(s,sa): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");

    return getExternalUsers(sExternalDomain, saProperties, null, 0);
  }

  /**
   * Get all the groups within an external LDAP Domain that are <u>not</u> <br>
   * synchronized with the Directory Service.  A {@link java.util.List List} of HashMaps<br>
   * is returned where each HashMap represents a base group with the<br>
   * following mappings of properties:<br>
   * <ul>
   * <li>display_name -> String<br>
   * <li>name -> String<br>
   * </ul>
	 *
   * @param sExternalDomain Domain Name
   * @param saProperties Properties to retrieve
   * @param saFilters Search Filter
   * @param lLimit <code>Number</code> limit how many you want to process.
	 *
   * @return List of HashMaps
	 *
   * @throws DirectoryException
   */
  public ArrayList getExternalGroupsWithoutDsAccounts(String sExternalDomain,
                                                      String[] saProperties,
                                                      String[] saFilters,
                                                      long lLimit)
      throws RemoteException, DirectoryException
  {

    final String LOG_HEADER = "getExternalGroupsWithoutDsAccounts(s,sa,sa,l): ";
    if (_dscLog.isTraceEnabled()) {
      _dscLog.trace(LOG_HEADER + "CALLED");
    }

    // Check that properties at least contains the remote_DN property
    String[] saProps = null;
    // Group matching needs remote_DN, because each group is looked up in DS by its DN. When no
    // properties are given, STANDARD_GROUP_INFO_KEYS is used as the property set.
    if (saProperties != null) {
      boolean bRemoteDnFound = false;
      int iPropertiesLength = saProperties.length;
      for (int i=0; i<iPropertiesLength; i++) {
        if (saProperties[i].equalsIgnoreCase("remote_DN")) {
          bRemoteDnFound = true;
        }
      }

      if (bRemoteDnFound) {
        saProps = saProperties;
      } else {
        // Add remote_DN to properties
        saProps = new String[iPropertiesLength+1];
        for (int i=0; i<iPropertiesLength; i++) {
          saProps[i] = saProperties[i];
        }
        saProps[iPropertiesLength] = "remote_DN";
      }
    } else {
      saProps = DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS;
    }

    ArrayList alGroups = new ArrayList();

    ArrayList alAllGroups = getExternalGroups(sExternalDomain, saProps,
                                              saFilters, lLimit);

    // Open the backend session
    if (openSession()) {
      try {
        Iterator iAllGroups = alAllGroups.iterator();

        HashMap hGroupInfo = null; // group record
        String sGroupDn = null; // external group Dn
        while (iAllGroups.hasNext()) {
          // Get an external group record
          hGroupInfo = (HashMap) iAllGroups.next();

          // Try and lookup the group in DocuShare with the given
          // groupDN
          if (_dsliServer == null)
            _dsliServer = new DirectoryServerLDAPImpl();
          sGroupDn = (String) hGroupInfo.get("remote_DN");

          // Groups are matched by DN, not by name, so a renamed DS group with the same DN still
          // counts as synchronized.
          if (_dsliServer.lookupGroup(new RdnSequence(sGroupDn)) == null) {
            alGroups.add(hGroupInfo);
          }
        } // while
      } catch (DSException dse) {
        _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
        throw new DirectoryException(2, dse);
      }
    }

    return alGroups;
  }

  /**
	* Depricated. Get all the groups within an external LDAP Domain that are <u>not</u> synchronized
  * with the Directory Service. A {@link java.util.List List} of HashMaps is returned where each
  * HashMap represents a base group with the following mappings of properties:
	 *
   * @param sExternalDomain Domain Name
   * @param saProperties Properties to retrieve
   *
   * @return List of HashMaps
	 *
   * @throws DirectoryException
   */
  public ArrayList getExternalGroupsWithoutDsAccounts(final String sExternalDomain,
                                                      final String[] saProperties)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalGroupsWithoutDsAccounts(s,sa): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");

    return getExternalGroupsWithoutDsAccounts(sExternalDomain, saProperties, null, 0);
  }

  /**
   * Get all the External Groups.  A {@link java.util.List List} of HashMaps is
   * returned where each HashMap represents a base group with the following
   * mappings of properties: <br>
   * <br>
   * <ul>
   * <li>display_name -> String
   * <li>name -> String
   * </ul>
	 *
   * @param sExternalDomain Domain Name
   * @param saProperties Properties to retrieve or <code>null</code> for default
   *           minimum properties
   * @param saFilters Search Filters
   * @param lLimit <code>Number</code> limit how many you want to process.
	 *
   * @return List of HashMaps
	 *
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_GROUP_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_GROUP_INFO_KEYS
   */
  public ArrayList getExternalGroups(final String sExternalDomain,
                                     String[] saProperties,
                                     final String[] saFilters, final long lLimit)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalGroups(s,sa,sa,l): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    ArrayList alExternalGroups = new ArrayList();

    if (sExternalDomain == null) {
      throw new DirectoryException(8,
                                   "Illegal argument values");


      // If sExternalDomain is not an LDAP domain, throw Exception
    } else if (!(_duLdap.isLDAP(sExternalDomain))) {
      _dscLog.debug(LOG_HEADER + sExternalDomain
                    + " is not an LDAP domain");
      throw new DirectoryException(1869,
                                   "Not an LDAP domain");
    }

    if (saProperties == null)
      saProperties = DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS;
    
    String sFilter = getFilter("Group", saFilters);
		
    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();

    alExternalGroups = _dsliServer.getExternalObjectsInDomain("Group",
                                                              sExternalDomain, saProperties, sFilter, lLimit);

    return alExternalGroups;
  }

  /**
	* Depricated. Get all the External Groups from corporate or <u>foreign</u> Directory.  The
	* default search returns all objects with no filters.
	 *
   * @param sExternalDomain Domain Name
   * @param saProperties Properties to retrieve or <code>null</code> for default
   *           minimum properties
   *
   * @return List of HashMaps
	 *
   * @throws DirectoryException
   * @see com.cymelia.docushare.directory.DirectoryServiceAdminCommon#STANDARD_GROUP_INFO_KEYS
   *      DirectoryServiceAdminCommon.STANDARD_GROUP_INFO_KEYS
   */
  public ArrayList getExternalGroups(final String sExternalDomain,
                                     final String[] saProperties)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "getExternalGroups(s,sa): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");

    return getExternalGroups(sExternalDomain, saProperties, null, 0);
  }

  /**
   * Synchronize a single LDAP DS or ACL user with the directory service. The
   * call is designed to upgrade the new user state. This will included
   * synchronization of their current Groups from LDAP with DS
   *
   * @param sExternalDomain Name of the external domain
   * @param sExternalUsername Username to add
   * @throws DirectoryException
   */
  public void synchronize(final String sExternalDomain,
                          String sExternalUsername)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "synchronize(s, s): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    if ((sExternalDomain != null) && (sExternalUsername != null)) {
      // Trailing and leading blanks are stripped so they cannot produce a different username.
      sExternalUsername = sExternalUsername.trim();
      // If sExternalDomain is not an LDAP domain, throw Exception
      if (!(_duLdap.isLDAP(sExternalDomain))) {
        _dscLog.debug(LOG_HEADER + sExternalDomain
                      + " is not an LDAP domain");
        throw new DirectoryException(1869,
                                     "Not an LDAP domain");
      }

      if (_dsliServer == null) {
        _dsliServer = new DirectoryServerLDAPImpl();
      }
      // call the synchonize single user
      _dsliServer.synchronize(sExternalDomain, sExternalUsername);
    } else {
      throw new DirectoryException(8,
                                   "Illegal argument values");
    }
  }

  /**
   * Synchronize multiple LDAP DS or ACL users with the directory service. The
   * call is designed to upgrade the new user state. This will included
   * synchronization of their current Groups from LDAP with DS
   *
   * @param sExternalDomain Domain Name
   * @param saExternalUsers {String[]} of usernames who should have LDAP entries
	 *
   * @throws DirectoryException
   */
  public void synchronize(final String sExternalDomain,
                          final String[] saExternalUsers)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "synchronize(s, sa): ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    if ((sExternalDomain != null) && (saExternalUsers != null)) {
      // If sExternalDomain is not an LDAP domain, throw Exception
      if (!(_duLdap.isLDAP(sExternalDomain))) {
        _dscLog.debug(LOG_HEADER + sExternalDomain
                      + " is not an LDAP domain");
        throw new DirectoryException(1869,
                                     "Not an LDAP domain");
      }

      if (_dsliServer == null) {
        _dsliServer = new DirectoryServerLDAPImpl();
      }
      // call the synchonize for the given users
      _dsliServer.synchronize(sExternalDomain, saExternalUsers);
    } else {
      throw new DirectoryException(8,
                                   "Illegal argument values");
    }

  }

  /**
   * Synchronize all LDAP DS or ACL users with the directory service. The call
   * is designed to upgrade the new user state. This will included
   * synchronization of their current Groups from LDAP with DS
   *
   * @param sExternalDomain Domain Name
   *
   * @throws DirectoryException
   */
  public void synchronizeAll(final String sExternalDomain)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "synchronizeAll: ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    if (sExternalDomain == null) {
      throw new DirectoryException(8,
                                   "Illegal argument values");

      // If sExternalDomain is not an LDAP domain, throw Exception
    } else if (!(_duLdap.isLDAP(sExternalDomain))) {
      _dscLog.debug(LOG_HEADER + sExternalDomain
                    + " is not an LDAP domain");
      throw new DirectoryException(1869,
                                   "Not an LDAP domain");
    }

    // call the synchonize for all users
    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();
    _dsliServer.synchronizeAll(sExternalDomain);
  }

  /**
   * Synchronize a single group stored in the external directory service with
   * the internal directory implementation. Calling with the <code>group_DN</code> will also call the
	 * <code>synchronizeUser</code> call for each user that can be bound to the directory.
   *
   * @param sExternalDomain Name of the external domain from which the group
   *           record was retrieved from.
   * @param sExternalGroupDn Fully DN of the remote LDAP group
	 *
   * @throws DirectoryException
   */
  public void synchronizeGroup(final String sExternalDomain,
                               final String sExternalGroupDn)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "synchronizeGroup: ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    if ((sExternalDomain != null) && (sExternalGroupDn != null)) {
      // Check that the domain exists, throw exception if not
      DomainTable dt = new DomainTableImpl();
      // Only existence is checked here, not whether the domain is LDAP.
      if (!(dt.exists(sExternalDomain))) {
        throw new DirectoryException(1864,
                                  "Domain does not exist: "
                                  + sExternalDomain);
      }
      if (_dsliServer == null) {
        _dsliServer = new DirectoryServerLDAPImpl();
      }
      RdnSequence rsGroupDn = new RdnSequence(sExternalGroupDn);
      _dsliServer.synchronizeGroup(rsGroupDn);

    } else {
      throw new DirectoryException(8,
                                   "Illegal argument values");
    }
  }

  /**
   * Synchronize multiple groups stored in the external directory service to the
   * internal directory implementation. Calling with the <code>group_DN</code> will also call the
	 * <code>synchronizeUser</code> call for each user that can be bound to the directory.
   *
   * @param sExternalDomain Name of the external domain from which the group
   *           record was retrieved from.
   * @param saExternalGroupDns <code>sExternalGroupDn</code> Fully DN of the remote LDAP group
	 *
   * @throws DirectoryException
   */
  public void synchronizeGroups(final String sExternalDomain,
                                final String[] saExternalGroupDns)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "synchronizeGroups: ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    if ((sExternalDomain != null) && (saExternalGroupDns != null)) {
      // Check that the domain exists, throw exception if not
      DomainTable dt = new DomainTableImpl();
      if (!(dt.exists(sExternalDomain))) {
        throw new DirectoryException(1864,
                                  "Domain does not exist: "
                                  + sExternalDomain);
      }
      if (_dsliServer == null) {
        _dsliServer = new DirectoryServerLDAPImpl();
      }

      // Each DN string is wrapped in an RdnSequence so that all groups are synchronized in one
      // call.
      RdnSequence[] rsaGroupDns = new RdnSequence[saExternalGroupDns.length];
      for (int i=0; i<saExternalGroupDns.length; i++)
        rsaGroupDns[i] = new RdnSequence(saExternalGroupDns[i]);
      _dsliServer.synchronizeGroups(rsaGroupDns);

    } else {
      throw new DirectoryException(8,
                                   "Illegal argument values");
    }
  }

  /**
   * Synchronize all groups stored in the external directory service to the
   * internal directory implementation. Calling with the <code>group_DN</code> will also call the
	 * <code>synchronizeUser</code> call for each user that can be bound to the directory.
   *
   * @param sExternalDomain Name of the external domain from which the group
   *           record was retrieved from.
   *
   * @throws DirectoryException
   */
  public void synchronizeGroupsAll(final String sExternalDomain)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "synchronizeAllGroups: ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    if (sExternalDomain == null) {
      throw new DirectoryException(8,
                                   "Illegal argument values");
    }
    // Check that the domain exists, throw exception if not
    DomainTable dt = new DomainTableImpl();
    if (!(dt.exists(sExternalDomain))) {
      throw new DirectoryException(1864,
                                "Domain does not exist: "
                                + sExternalDomain);
    }
    // Get all the external groups
    ArrayList alExternalDsGroups = getExternalDsGroups(sExternalDomain);

    // One RDN sequence is built per DS group from its remote_DN, so the array size equals the
    // number of groups returned.
    RdnSequence[] rsaGroupDns = new RdnSequence[alExternalDsGroups.size()];
    Iterator iExternalDsGroups = alExternalDsGroups.iterator();
    int iIndex = 0;
    HashMap saGroupInfo = null;
    String sRemoteDn = null;
    while (iExternalDsGroups.hasNext()) {
      saGroupInfo = (HashMap)iExternalDsGroups.next();
      sRemoteDn = (String)saGroupInfo.get("remote_DN");
      rsaGroupDns[iIndex++] = new RdnSequence(sRemoteDn);
    }

    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();
    _dsliServer.synchronizeGroups(rsaGroupDns);
  }

  /**
   * This method changes the user's distinguished name in the following ways:
   * case 1: User name changes within DocuShare storing external
   * authentication information existing in ACL <br>
   * case 2: User name changes within DocuShare storing external
   * authentication information not existing in ACL <br>
   * <br>
   * Moving the user to a new base is not supported.
   * <p>
   * <li>case 1 is fairly strait forward where DS updated to match ACL
   * <li>case 2 is more complex the second to step involves<br>
   * syncrhonization one on user.
   *
   * @param sOldExternalDomain Old domain of the user in the DS
   * @param sOldExternalUsername Old Username in the DS
   * @param sNewExternalDomain New AclUser's domain
   * @param sNewExternalUsername New AclUser's Username
	 *
   * @throws DirectoryException
   */
  public void changeUserDistinguishedName(final String sOldExternalDomain,
                                          String sOldExternalUsername,
                                          final String sNewExternalDomain,
                                          String sNewExternalUsername)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "changeUserDistinguishedName: ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    // The new domain and username may be null. Only the old pair is validated.
    if ((sOldExternalDomain != null) && (sOldExternalUsername != null)) {
      sOldExternalUsername = sOldExternalUsername.trim();
      if (sNewExternalUsername != null)
        sNewExternalUsername = sNewExternalUsername.trim();

      if (openSession()) {
        try {
          DSHandle dshDsUser = _besBackendSession.lookupUser(sOldExternalDomain,
                                                            sOldExternalUsername);
          // System maintenence password
          _besBackendSession.changeUserDistinguishedName(dshDsUser,
                                                         sNewExternalDomain,
                                                         sNewExternalUsername,
                                                         "<MASTER_PASSWORD>");

          if (_dsliServer == null)
            _dsliServer = new DirectoryServerLDAPImpl();
          _dsliServer.updateRDN(sNewExternalDomain, sNewExternalUsername);
          // Synchronize the renamed user if it can be found
          if (_besBackendSession.lookupUser(sNewExternalDomain, sNewExternalUsername) != null)
            synchronize(sNewExternalDomain, sNewExternalUsername);
        } catch (DSException dse) {
          _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
          throw new DirectoryException(2, dse);
        }
      }
    } else {
      throw new DirectoryException(8,
                                   "Illegal argument values");
    }
  }


  /**
   * Add DocuShare users from an LDAP sub-tree.
	 *
   * @param sExternalDomain
   * @param saExternalUsernames Usernames to add
   * @param bSynchronizeGroups true = Synchronize with DS group hierarchy
	 *
   * @throws DirectoryException
   */
  public void addUsers(String sExternalDomain,
                       String[] saExternalUsernames,
                       boolean bSynchronizeGroups)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "addUsers: ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    if ((sExternalDomain == null) || (saExternalUsernames == null))
      throw new DirectoryException(8,
                                   "Illegal argument values");
			
    // Check that the domain exists
    DomainTable dt = new DomainTableImpl();
    if (!(dt.exists(sExternalDomain))) {
      throw new DirectoryException(1864,
                                "Domain does not exist: "
                                + sExternalDomain);
    }

    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();

    boolean bResult = false;
    // The names are trimmed before creating the user and syncing its groups. Group sync runs only
    // when creation reported success.
    for (int i                 = 0; i < saExternalUsernames.length; i++) {
      // Create the user
      bResult = _dsliServer._createExternalDsPrincipal("User",
                                                              sExternalDomain,
                                                              saExternalUsernames[i].trim());

      if (bResult && bSynchronizeGroups) {
        // Synchronize with their exsiting groups
        _dsliServer.synchronizeGroupsByUser(sExternalDomain,
                                            saExternalUsernames[i].trim());
      }
    }
  }

  /**
   * Add DocuShare groups from an LDAP domain.
	 *
   * @param sExternalDomain
   * @param sExternalGroupDns <code>groupDN</code> to Sync with
   * @param bSynchronize true = Synchronize with DS owner information
	 *
   * @throws DirectoryException
   */
  public void addGroups(final String sExternalDomain,
                        final String[] sExternalGroupDns,
                        final boolean bSynchronize)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "addGroups: ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    if ((sExternalDomain == null) || (sExternalGroupDns == null))
      throw new DirectoryException(8,
                                   "Illegal argument values");

    // Check that the domain exists
    DomainTable dt = new DomainTableImpl();
    if (!(dt.exists(sExternalDomain))) {
      throw new DirectoryException(1864,
                                "Domain does not exist: "
                                + sExternalDomain);
    }

    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();

    boolean bResult = false;
    for (int i                   = 0; i < sExternalGroupDns.length; i++) {
      // Create the group
      bResult =
            _dsliServer._createExternalDsPrincipal("Group",
                                        sExternalDomain,
                                        sExternalGroupDns[i]);
      // Group synchronization runs only for groups that were actually created here.
      if (bResult && bSynchronize) {
        _dsliServer.synchronizeGroup(new RdnSequence(sExternalGroupDns[i]));
      }

    }
  }

  /**
   * Scan the internal DS users in <code>sInternalDomain</code> and attempt to
   * convert them to external users in <code>sExternalDomain</code> as
   * follows:<br>
   * <ul>
   * <li> If matchingProperty is <code>null</code> or is "username",
   * lookup ldap users in <code>sExternalDomain</code> that are not already
   * tied to a docushare user via a comparison of usernames.
   * Each DocuShare user with a unique match will be converted to an
   * external user via a call to
   * {@link #convertUserToExternal(String,String,String,String) convertUserToExternal()}
   * <li> Otherwise lookup matchingProperty of each DocuShare user to find a
   * unique match in <code>sExternalDomain</code> and create the link
   * </ul>
   *
   * User's who cannot be converted will be returned in the list and there will
   * be logging provided to determine why the user could not be converted.
   *
   * @param sMatchingProperty User property used for matching, or <code>null</code> for username
   * @param sInternalDomain Name of the DocuShare domain from which to convert the users
   * @param sExternalDomain Name of the LDAP domain to search
   * @param saInternalUsers Usernames to convert to External Users
   * @return {@link java.util.ArrayList ArrayList} of HashMaps which contain user info
   * for the Users who couldn't be converted
   */
  public ArrayList convertUsersToExternal(final String sMatchingProperty,
                                          final String sInternalDomain,
                                          final String sExternalDomain,
                                          final String[] saInternalUsers)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "convertUsersToExternal: ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED, matching property: " + sMatchingProperty);

    ArrayList alFailedUsers = new ArrayList();
    boolean bUseUsername = false;

    // A null, empty or "username" matching property all mean matching by username.
    if ((sMatchingProperty == null) || (sMatchingProperty.length() == 0) ||
        (sMatchingProperty.equals("username")))
      bUseUsername = true;


    if ((sInternalDomain == null) && (sExternalDomain == null))
      throw new DirectoryException(8,
                                   "Illegal argument values");

    // If sInternalDomain is not an Internal domain, throw Exception
    DomainTable dt = new DomainTableImpl();
    if (!dt.isInternal(sInternalDomain)) {
      _dscLog.error(LOG_HEADER + sInternalDomain
                    + " is not an internal domain");
      throw new DirectoryException(1867,
                                   "Not an internal domain");
    }

    // If sExternalDomain is not an LDAP domain, throw Exception
    if (!(_duLdap.isLDAP(sExternalDomain))) {
      _dscLog.error(LOG_HEADER + sExternalDomain
                    + " is not an LDAP domain");
      throw new DirectoryException(1869,
                                   "Not an LDAP domain");
    }



    // Any other matching property must be a declared User property, or the conversion fails up
    // front rather than once per user.
    if (!bUseUsername) {
      // if matching by a property other than username, check the property exists
      try {
          BackendServerImpl bsiServer = BackendServerImpl.getInstance();

          // Get the User DbClass object to access the properties supported for a User
          DbClass dbcUserClass = null;
          DbClass[] dbcaClasses = bsiServer.getDSClasses();
          for (int i=0; i<dbcaClasses.length; i++) {
            // This assumes a class named "User" is present among the DS classes. Otherwise
            // dbcUserClass stays null below.
            if (dbcaClasses[i].name.equals("User")) {
              dbcUserClass = dbcaClasses[i];
              break;
            }
          }

          // Check that the property exists
          boolean bValidProp = false;
          for (int i=0; i<dbcUserClass.propDescs.length; i++) {
            if (dbcUserClass.propDescs[i].getName().equals(sMatchingProperty)) {
              bValidProp = true;
              break;
            }
          }

          // If property is not valid,throw exception
          if (!bValidProp) {
            if (_dscLog.isEnabledFor(DSLevel.ERROR))
              _dscLog.error(LOG_HEADER + "Invalid property for matching: " + sMatchingProperty);
            throw new DirectoryException(1823,
                                         "Invalid user property for matching");
          }
      } catch (DSException dse) {
          throw new DirectoryException(2, dse);
      }
    }


    // Determine which DS User Properties should be fetched
    String[] saDsSet = null;
    if (bUseUsername) {
      saDsSet = new String[] { "username", "first_name", "last_name", "domain" };
    }
    else {
      // The matching property is fetched with the standard fields so its value can form the LDAP
      // filter for each user.
      saDsSet = new String[] { "username", "first_name", "last_name", "domain", sMatchingProperty };
    }


    if (_dsliServer == null)
      _dsliServer = new DirectoryServerLDAPImpl();

    // Passing saInternalUsers limits the scan to those usernames. No filters are applied and no
    // limit is set.
    ArrayList alDsUsers = _dsliServer.getInternalObjectsInDomain("User",
                                                                 sInternalDomain,
                                                                 saDsSet,
                                                                 true, saInternalUsers,
                                                                 null, 0);

    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "Attempting to convert " + alDsUsers.size() + " DS Users");


    // User information
    HashMap hLdapUserInfo = null;
    HashMap hDsUserInfo = null;
    String[] saExternalUserFilters = null;

    int count = 0;
    Iterator iDsUsers = alDsUsers.iterator();
    // Each user is handled on its own. Any exception is caught per user, so one failure adds that
    // user to the failed list and the loop continues.
    while (iDsUsers.hasNext()) {
      hDsUserInfo = (HashMap) iDsUsers.next();

      // If exception occurs during the conversion of a user,
      // log a warning and add the user to failed conversion list
      try {
        // Get the external user records for the given DS user
        saExternalUserFilters = new String[1];
        if (bUseUsername) {
          String username = (String)hDsUserInfo.get("username");
          if((username==null)||(username.length()==0)){
            if (_dscLog.isDebugEnabled())
              _dscLog.debug(LOG_HEADER + "WARNING: No username for this user, not converting");
            alFailedUsers.add(hDsUserInfo);
            continue;
          }
          // Builds a single filter such as "username=jsmith". getFilter maps it to the LDAP
          // attribute and escapes the value.
          saExternalUserFilters[0] = "username=" + username;
        }
        else {
          String matchingPropValue = (String)hDsUserInfo.get(sMatchingProperty);
          if ((matchingPropValue == null) || (matchingPropValue.length()==0)) {
            if (_dscLog.isDebugEnabled()) {
              String username = (String)hDsUserInfo.get("username");
              _dscLog.debug(LOG_HEADER + "WARNING: No value for matching property [" +
                        sMatchingProperty + "] for user [" + username + "], not converting");
            }
            alFailedUsers.add(hDsUserInfo);
            continue;
          }
          saExternalUserFilters[0] = sMatchingProperty + "=" + (String)hDsUserInfo.get(sMatchingProperty);
        }

        // Get a list of external user records which match the filter
        // ONLY getting unlinked (no DS account) users
        ArrayList alLdapUsers = getExternalUsersWithoutDsAccounts(sExternalDomain, saDsSet,
                                                                  saExternalUserFilters, 0);

        if (_dscLog.isDebugEnabled()) {
          if (alLdapUsers.size() == 0)
            _dscLog.debug(LOG_HEADER + "WARNING: No matches found for matching property: " + saExternalUserFilters[0]);

          if (alLdapUsers.size() > 1)
            _dscLog.debug(LOG_HEADER + "WARNING: More than one match found for matching property: " + saExternalUserFilters[0]);
        }

        // If one, and only one match was found, link the users
        if (alLdapUsers.size() == 1) {
          hLdapUserInfo = (HashMap) alLdapUsers.get(0); // get the first entry
          if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "Linking Internal user: " + hDsUserInfo.get("username") +
                                       " to External user: "+hLdapUserInfo.get("username"));
          convertUserToExternal(sInternalDomain, (String) hDsUserInfo.get("username"),
                                sExternalDomain, (String) hLdapUserInfo.get("username"));
          count++;
        }
        else {
          alFailedUsers.add(hDsUserInfo);
        }
      }
      catch (Exception e) {
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "WARNING: Exception occurred while proccessing user, adding to failed users");
        alFailedUsers.add(hDsUserInfo);
      }
    }
    if (_dscLog.isTraceEnabled()) {
      _dscLog.trace(LOG_HEADER + count + " users converted");
      _dscLog.trace(LOG_HEADER + "Returning " + alFailedUsers.size() + " Failed to Convert Users");
    }

    return alFailedUsers;
  }


  /**
   * Convert an internal DocuShare user to an external LDAP user. The following
   * conversion operations transpire:
   * <ol>
   * <li>The {@link com.cymelia.docushare.DSPrincipal#remote_DN remote_DN}
   * property is set to the LDAP User's Dn
   * </ol>
	 *
   * If <code>sExternalUsername</code> is <code>null</code>, we check that
   * an LDAP entry exists with the DS username <code>sDsUsername</code> in the
   * <code>sExternalDomain</code>. If one exists, the DS user is moved to the
   * <code>sExternalDomain</code>.<br><br>
   *
   * If <code>sExternalUsername</code> is not <code>null</code>, we check that
   * an LDAP entry exists in the <code>sExternalDomain</code> with the name
   * <code>sExternalUsername</code>. If one exists, the DS user is moved to the
   * <code>sExternalDomain</code> with the username
   * <code>sExternalUsername</code>.<br><br>
   *
   * If no matching LDAP entry exists a DirectoryException is thrown.
   *
   * @param sDsDomain Name of the DocuShare domain
   * @param sDsUsername Name of the DocuShare user
   * @param sExternalDomain Name of the LDAP domain
   * @param sExternalUsername External username to convert to, may be null
   */
  public void convertUserToExternal(String sDsDomain,
                                    String sDsUsername,
                                    String sExternalDomain,
                                    String sExternalUsername)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "convertUserToExternal: ";
    if (_dscLog.isTraceEnabled())
      _dscLog.trace(LOG_HEADER + "CALLED");

    if ((sDsDomain != null) && (sDsUsername != null) && (sExternalDomain != null)) {
      sDsUsername = sDsUsername.trim();

      String sLdapUsername = null;
      if (sExternalUsername != null) {
        sExternalUsername = sExternalUsername.trim();

        // If DS usernames differ only in an alphabetic case, use the internal username
        if (sDsUsername.equalsIgnoreCase(sExternalUsername) && !(sDsUsername.equals(sExternalUsername))) {
          sExternalUsername = sDsUsername;
        }

        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "Using external username: " + sExternalUsername);

        sLdapUsername = sExternalUsername;
      }
      else {
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "Using DS username: " + sDsUsername);

        sLdapUsername = sDsUsername;
      }

      if (_dscLog.isTraceEnabled())
        _dscLog.trace(LOG_HEADER + "Attempting to convert " + sDsUsername + " to " + sLdapUsername);

      if (openSession()) {
        try {
          // Get an handle to the user no matter what type they currently are
          DSHandle dshDsUser = _besBackendSession.lookupUser(sDsDomain, sDsUsername);

          if (dshDsUser == null) {
            if (_dscLog.isEnabledFor(DSLevel.ERROR))
              _dscLog.error(LOG_HEADER + "ERROR: DS User does not exist: " + sDsUsername);
            throw new DirectoryException(1821,
                                         "DocuShare Internal User does not exist");
          }

          // If sExternalDomain is not an LDAP domain, throw Exception
          if (!(_duLdap.isLDAP(sExternalDomain))) {
            _dscLog.debug(LOG_HEADER + sExternalDomain
                          + " is not an LDAP domain");
            throw new DirectoryException(1869,
                                         "Not an LDAP domain");
          }


          if (_dsliServer == null) {
              _dsliServer = new DirectoryServerLDAPImpl();
          }

          // Test to see if external username specified exists in external domain
          if (!(_dsliServer.existsLdapEntry("User",
                                            sExternalDomain,
                                            sLdapUsername)))
          {
              if (_dscLog.isEnabledFor(DSLevel.ERROR))
                _dscLog.error(LOG_HEADER + "ERROR: LDAP User does not exist: " + sLdapUsername);
              throw new DirectoryException(1821,
                                           "External User does not exist");
          }


          // Set the new distinguished name for the DS user
          if (sDsUsername.equals(sLdapUsername)) {
            if (_dscLog.isDebugEnabled()) {
              _dscLog.debug(LOG_HEADER + "Converting " +
                        sDsUsername + " [" + dshDsUser.toExternalForm() +
                        "] to the external domain: " + sExternalDomain);
            }
            _besBackendSession.changeUserDistinguishedName(dshDsUser,
                                                         sExternalDomain, null, null);

            // Explicitly set the password after the domain change
            _besBackendSession.changePassword(dshDsUser, "<MASTER_PASSWORD>");
          }

          else {
            if (_dscLog.isDebugEnabled()) {
              _dscLog.debug(LOG_HEADER + "Converting " +
                        sDsUsername + " [" + dshDsUser.toExternalForm() + "] to username " +
                        sLdapUsername + " in the external domain: " + sExternalDomain);
            }
            _besBackendSession.changeUserDistinguishedName(dshDsUser,
                                                         sExternalDomain, sLdapUsername,
                                                         "<MASTER_PASSWORD>");
          }



          // Notify the DirServer that the user's RDN has changed
          _dsliServer.updateRDN(sExternalDomain, sLdapUsername);

          // Synchronize the converted user
          synchronize(sExternalDomain, sLdapUsername);

          if (_dscLog.isTraceEnabled())
            _dscLog.trace(LOG_HEADER + "User Converted");
        } catch (DSException dse) {
          _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
          throw new DirectoryException(2, dse);
        }
      }
    } else {
      throw new DirectoryException(8,
                                   "Illegal argument values");
    }
  }

  /*
   * Convert an external user to a local account in sInternalDomain,
   * optionally renaming it to sInternalUsername and setting sNewPassword.
   */
  public void convertUserToInternal(String sExternalDomain,
                                    String sExternalUsername,
                                    String sInternalDomain,
                                    String sInternalUsername,
                                    String sNewPassword)
      throws RemoteException, DirectoryException
  {
    final String LOG_HEADER = "convertUserToInternal: ";

    // A new password is required because an internal account authenticates locally.
    // sInternalUsername may be null, which keeps the current username.
    if ((sExternalDomain != null) && (sExternalUsername != null) &&
        (sInternalDomain != null) && (sNewPassword != null)) {
      if (_dscLog.isTraceEnabled())
        _dscLog.trace(LOG_HEADER + "Attempting to convert " +
                  sExternalUsername + " to " + sInternalUsername);

      sExternalUsername = sExternalUsername.trim();
      if (sInternalUsername != null)
        sInternalUsername = sInternalUsername.trim();

      if (openSession()) {
        DSHandle dshExternalUser = null;
        try {
          dshExternalUser = _besBackendSession.lookupUser(sExternalDomain,
                                                         sExternalUsername);
        } catch (DSException dse) {
          _dscLog.error(LOG_HEADER + "DSException: " +
                    dse.getMessage());
          throw new DirectoryException(2,
                                       dse);
        }
        if (dshExternalUser == null) {
          throw new DirectoryException(1824,
                                    "DocuShare External User does not exist");
        }


        // If sInternalDomain does not exist, throw Exception
        DomainTable dt = new DomainTableImpl();
        // Checked after the external user lookup, so a missing user is reported before a missing
        // domain.
        if (!(dt.exists(sInternalDomain))) {
          throw new DirectoryException(1864,
                                    "DocuShare Internal domain does not exist");
        }

        try {
          // A rename sets the password in the same call. Otherwise only the domain changes and the
          // password is set afterwards.
          if ((sInternalUsername != null) &&
              (!(sExternalUsername.equals(sInternalUsername))))
          {
            _besBackendSession.changeUserDistinguishedName(dshExternalUser,
                                                         sInternalDomain,
                                                         sInternalUsername,
                                                         sNewPassword);
          } else {
            _besBackendSession.changeUserDistinguishedName(dshExternalUser,
                                                         sInternalDomain,
                                                         null, null);
            // Explicitly set the password after the domain change
            _besBackendSession.changePassword(dshExternalUser,sNewPassword);
          }
        } catch (DSException dse) {
          _dscLog.error(LOG_HEADER + "DSException: " +
                    dse.getMessage());
          throw new DirectoryException(2,
                                       dse);
        }
      }
    } else {
      throw new DirectoryException(8,
                                   "Illegal argument values");
    }
  }

  /**
   * Close the backend session and stop listening for configuration changes.
   */
  public void close() throws RemoteException, DirectoryException
  {
    // The session is closed before unregistering, so no config event arrives for a closed
    // instance.
    closeSession();
    _dcLdap.removeConfigChangeListener(this);
  }

  /**
   * <code>configChanged</code>
   * method listens for configuration change events, namely
   * changes in LDAP connection related configuration parameters and
   * refreshes the LDAP connection settings.
   * @param cceEvent The general event object passed in from the
   * config system.
   * @exception DirectoryException Thrown when something goes wrong.
   */
  public void configChanged(ConfigChangeEvent cceEvent)
      throws DirectoryException
  {
    final String sConfigType = cceEvent.getConfigType();

    // Get new LDAP Config object if ldap config values have changed
    if (sConfigType.equals("ldap")) {
      // Only "ldap" config events reload settings. A reload failure is rethrown under code 1890.
      try {
        _dcLdap = DirectoryConfigLDAP.getConfig();
      } catch (DirectoryException de) {
        throw new DirectoryException(1890, de);
      }

      configureConnection();
    }
  }

  /**
   * Releases the context and session if close() was never called, and unregisters the listener so
   * the config object keeps no reference.
   */
  protected void finalize()
  {
    if (_dcContext != null) {
        try {
            _dcContext.close();
            _dcContext = null;
        }
        catch (NamingException ne) {
        }
    }

    if (_besBackendSession != null) {
       try {
         _besBackendSession.close();
         _besBackendSession = null;
       } catch (DSException dse) {
       }
    }

    if (_dcLdap != null)
      _dcLdap.removeConfigChangeListener(this);
  }


  private static DSLogger _dscLog = (DSLogger)
       DSLogger.getInstance("com.cymelia.docushare.directory");
  private static final String LOG_CLASS_NAME = "";

  private DirContext _dcContext = null;
  private Hashtable _hEnv = new Hashtable();

  private DirectoryConfigLDAP _dcLdap = null;
  private DirectoryUtilsLDAP _duLdap = null;
  private BackendSessionImpl _besBackendSession = null;
  private DirectoryServerLDAPImpl _dsliServer = null;

  private boolean _bEnableSSL = false;
  private int _iAgentType = 0;
  private String _sAgentDn = null;
  private String _sAgentPassword = null;
  private String _sNamespaceRoot = null;
  private String[] _saLdapUrls = null;


  /**
   * Try to open an LDAP context with the current JNDI environment.
   *
   * @return 0 if a connection was made, otherwise the code of the last error.
   */
  private int makeConnection()
  {
    final String LOG_HEADER = "makeConnection: ";
    int iResult = 256;
    String sLdapUrl = null;

    // Try each configured URL in turn; only communication errors and
    // unexpected exceptions move on to the next URL
    int iIndex = 0;
    while (iIndex < _saLdapUrls.length) {
      try {
        // The index is advanced before the attempt, so a failure on this URL still moves the loop
        // forward.
        sLdapUrl = _saLdapUrls[iIndex++];
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "Connection URL: " + sLdapUrl);

        // Add this URL to the jndi properties and try and make connection
        _hEnv.put(Context.PROVIDER_URL, sLdapUrl);
        // On success the open context is kept in _dcContext. configureConnection or finalize
        // closes it.
        _dcContext = new InitialDirContext(_hEnv);
        if (_dcContext != null)
          iResult = 0;

        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "Connection made");
        // Break out of the loop if we're OK
        break;
      } catch (AuthenticationException ae) {
        _dscLog.debug(LOG_HEADER + "AuthenticationException: " + ae.getMessage());
        iResult = 1;
        break;
      } catch (NameNotFoundException nnfe) {
        _dscLog.debug(LOG_HEADER + "NameNotFoundException: " + nnfe.getMessage());
        iResult = 2;
        break;
      } catch (CommunicationException ce) {
        _dscLog.error(LOG_HEADER + "CommunicationException: " + ce.getMessage());
        Throwable root = ce.getRootCause();
        if (root != null)
          _dscLog.error(LOG_HEADER + "Root cause: " + root.getMessage());
        // No break here: a server that cannot be reached is skipped and the next URL is tried.
        iResult = 3;
      } catch (NamingException ne) {
        _dscLog.debug(LOG_HEADER + "NamingException: " + ne.getMessage());
        iResult = 4;
        break;
      } catch (Exception e) {
        _dscLog.error(LOG_HEADER + "Exception: " + e.getMessage());
        // No break here either: the next URL is tried.
        iResult = 256;
      }
    }

    return iResult;
  }


  /**
   * Close any open context and initialize the JNDI environment and the
   * agent settings from the LDAP configuration.
   */
  private void configureConnection()
  {
    final String LOG_HEADER = "configureConnection: ";
    _dscLog.debug(LOG_HEADER + "Configuring LDAP Connection");

    // Close the current context
    try {
      if (_dcContext != null) {
        _dcContext.close();
        _dcContext = null;
      }
    }
    catch (NamingException ne) {
      // A failed close still drops the reference, so the next connection does not reuse the old
      // context.
      _dcContext = null;
    }

    // Populate the JNDI environment for the connection and authentication
    _bEnableSSL = _dcLdap.getEnableSsl();
    _hEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

    // Get the LDAP urls to try
    _saLdapUrls = _duLdap.getLdapUrls(_bEnableSSL);


    String sAuthLevel = _dcLdap.getAuthLevel();
    _hEnv.put(Context.SECURITY_AUTHENTICATION, sAuthLevel);

    if (_bEnableSSL) {
      _dscLog.debug(LOG_HEADER + "Using SSL connection");
      _hEnv.put(Context.SECURITY_PROTOCOL, "ssl");

    } else if (_hEnv.containsKey(Context.SECURITY_PROTOCOL)) {
      _dscLog.debug(LOG_HEADER + "INFO: Disabling SSL");
      _hEnv.remove(Context.SECURITY_PROTOCOL);
    }

    _sNamespaceRoot     = _dcLdap.getNamespaceRoot();
    _iAgentType         = _dcLdap.getAgentType();
    _sAgentDn           = _dcLdap.getAgentDn();
    _sAgentPassword     = _dcLdap.getAgentPassword();
  }


  /**
   * Open a DS backend session as the administrator, reusing an existing one.
   *
   * @return boolean <code>true</code> if session opened, else otherwise.
   * @throws DirectoryException
   */
  private boolean openSession() throws DirectoryException {
    final String LOG_HEADER = "openSession: ";
    try {
      // Reuse the backend session if one is already open
      if (_besBackendSession != null) {
        return true;
      }

      // Try for a handle to the Backend Server
      BackendServerImpl bsiServer = BackendServerImpl.getInstance();
      BackendCredential bcDsAdminCredential = bsiServer.createCredential(DSUser.admin_handle);
      _besBackendSession = (BackendSessionImpl)bsiServer.createSession(bcDsAdminCredential);

      if (_besBackendSession == null){
        return false;
      } else {
        _dscLog.debug(LOG_HEADER + "BackendSession open");
        return true;
      }
    } catch (DSException dse) {
      throw new DirectoryException(1717, dse);
    }
  }

  /*
   * Close session.
   */
  private void closeSession()
  {
    final String LOG_HEADER = "closeSession: ";

    // Close the DirServerImpl object before the session
    if (_dsliServer != null)
      _dsliServer.close();

    if (_besBackendSession != null) {
      try {
          _besBackendSession.close();
          _besBackendSession = null;
          _dscLog.debug(LOG_HEADER + "BackendSession closed");
      } catch (DSException dse) {
          _dscLog.error(LOG_HEADER + "DSException: " +
                    dse.getMessage());
      }
    }
  }

  /**
   * Translates DS-side filter strings of the form name, operator, value into an LDAP filter string
   * for the given class. One filter gives "attr=value". Several give "&(a=1)(b=2)". Filters whose
   * property has no LDAP mapping are dropped. With no filters the result is null, which lets the
   * search run unfiltered.
   */
  private final String getFilter(String sClassname, String[] saFilters) throws DirectoryException {
    final String LOG_HEADER = "getFilter: ";
    if (_dsliServer == null) {
      _dsliServer = new DirectoryServerLDAPImpl();
    }

    String sFilter = null;
    // Parse the search filter array
    if ((saFilters != null) && (saFilters.length > 0)) {
      int operatorIndex;
      String sDsFilter;
      String sDsPropName;
      String sLdapFilter;
      String sLdapAttrID;
      StringBuffer sbFilter = null;
      int gtIndex;
      int ltIndex;
			
      // If more than one filter prefix with "&"
      if (saFilters.length > 1) {
        sbFilter = new StringBuffer("&");
      }
	
      // Each entry must contain one of '=', '>' or '<'. Otherwise operatorIndex stays -1 and
      // substring throws.
      for (int i = 0; i < saFilters.length; i++) {
        sDsFilter = saFilters[i];

        operatorIndex = sDsFilter.indexOf("=");
        // '>' or '<' takes precedence over '=', so "title>=Mgr" splits after "title" rather than
        // before "=Mgr".
        gtIndex = sDsFilter.indexOf(">");
        ltIndex = sDsFilter.indexOf("<");
        if (gtIndex > -1) {
          operatorIndex = gtIndex;
        } else if (ltIndex > -1) {
          operatorIndex = ltIndex;
        }
        sDsPropName = sDsFilter.substring(0,operatorIndex);

        sLdapAttrID = _dsliServer.getLdapGlobalAttrId(sClassname, sDsPropName);
        // If no attr id is found AND the filter specifies username, use rdn value
        if(("username".equals(sDsPropName)) && (sLdapAttrID.length()==0) ) {
          sLdapAttrID = _dcLdap.getRdnKey();
        }

        // If there is a ldap attr id use the filter
        if (sLdapAttrID.length() != 0) {
          // For "title>=Mgr", operatorIndex is 5 and valueIndex moves from 6 to 7. The operator
          // copied into the LDAP filter is then ">=" and the value is "Mgr". A plain "=" is never
          // extended, so "a==b" keeps "=b" as the value.
          int valueIndex = operatorIndex + 1;
          if ((sDsFilter.charAt(operatorIndex) != '=')
              && (valueIndex < sDsFilter.length())
              && (sDsFilter.charAt(valueIndex) == '=')) {
            valueIndex++;
          }
          // Only the value is escaped. The attribute id and the operator are passed through as
          // they are.
          sLdapFilter = sLdapAttrID + sDsFilter.substring(operatorIndex, valueIndex)
                        + escapeFilterValue(sDsFilter.substring(valueIndex));

          // The length of the input array decides the shape, not the number of mapped filters. So
          // a single input is used bare, while several inputs always go through the "&" buffer.
          if (saFilters.length == 1) {
            sFilter = sLdapFilter;
          }  else {
            sbFilter.append("(");
            sbFilter.append(sLdapFilter);
            sbFilter.append(")");
          }

          if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "DS Prop Filter: "
                            + sDsFilter + ", LDAP Attr filter: " + sFilter);
        }
      }
      if (sbFilter != null) {
        sFilter = sbFilter.toString();
      }
    }

    return sFilter;
  }

  /**
   * Escapes the LDAP filter special characters backslash, '*', '(', ')' and NUL as a backslash
   * plus two hex digits. For example "a*b" becomes "a\2ab", so a value cannot add wildcards or
   * close the filter early.
   */
  private static String escapeFilterValue(String sValue) {
    StringBuffer sbValue = new StringBuffer(sValue.length());
    for (int i = 0; i < sValue.length(); i++) {
      char c = sValue.charAt(i);
      switch (c) {
        case '\\': sbValue.append("\\5c"); break;
        case '*':  sbValue.append("\\2a"); break;
        case '(':  sbValue.append("\\28"); break;
        case ')':  sbValue.append("\\29"); break;
        case '\0': sbValue.append("\\00"); break;
        default:   sbValue.append(c);
      }
    }
    return sbValue.toString();
  }



} // Class
