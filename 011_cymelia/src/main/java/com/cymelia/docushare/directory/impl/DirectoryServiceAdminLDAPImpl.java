package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.impl.ConfigChangeEvent;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryServiceAdmin;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.BackendSessionImpl;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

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
 * Implementation of the DirectoryServiceAdmin interface for LDAP.
 */

public class DirectoryServiceAdminLDAPImpl extends 
    DirectoryServiceAdminCommonImpl 
{

    /**
     * Constructor
     *
     * @exception RemoteException
     * @exception DirectoryException
     */
    public DirectoryServiceAdminLDAPImpl() throws RemoteException,
                                                  DirectoryException
    {
        // Create a DirectoryServerImpl for doing LDAP lookups
        _dsliServer = new DirectoryServerLDAPImpl();

        // Create the DirectoryConfig
        _dcLdap = DirectoryConfigLDAP.getConfig();

        // Create the DirectoryUtils
        _duLdap = new DirectoryUtilsLDAP();

        // Register the DirectoryServiceAdmin as a ConfigChangeListener
        // for the LDAP configuration
        _dcLdap.addConfigChangeListener(this);

        // Configure the LDAP connection
        configureConnection();
        
    }

    /**
     * Test the LDAP connection for the given principal type:
     * 0 anonymous, 1 the configured agent, 2 the given user DN
     * (simple authentication).
     */
    public int testConnection(int iTestPrincipal, String sTestDn, 
                              String sTestPassword) 
        throws RemoteException, DirectoryException
    {
        // The return value is makeConnection's code: 0 connected, 1 authentication failed, 2 name
        // not found, 3 communication failure, 4 other naming error, 256 anything else or no URLs.
        // This method adds 5 when the DN it needs is null or empty.
        final String LOG_HEADER = "testConnection: ";

        if (_dscLog.isInfoEnabled()) {
            _dscLog.info(LOG_HEADER + "Logging level is " + 
                    _dscLog.getPriority());
        }
        
        // Configure the LDAP connection
        configureConnection();

        // Set the correct auth mode for the different testing scenarios
        switch (iTestPrincipal) {

        // Anonymous mode - no id or pwd provided
        case 0:
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + 
                    "Testing ANONYMOUS mode: no DN or Password");
            }

            // Configure non-authenticated ldap connection
            if (_hEnv.containsKey(Context.SECURITY_PRINCIPAL)) {
                // The principal and credentials must be removed because _hEnv is reused. Otherwise
                // an anonymous test would bind with the DN from a previous test.
                _hEnv.remove(Context.SECURITY_PRINCIPAL);
            }
            if (_hEnv.containsKey(Context.SECURITY_CREDENTIALS)) {
                _hEnv.remove(Context.SECURITY_CREDENTIALS);
            }
            break;

        case 1:
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + 
                    "Testing AGENT mode DN: " + sTestDn +
                    " with simple authentication");
            }
            // The agent DN comes from configuration, not from sTestDn, even though sTestDn is
            // logged above.
            if ((_sAgentDn != null) && (_sAgentDn.length() != 0)) {
                // Setting the security principals to property values
                // Set the authentication properties in the jndi environment
                _hEnv.put(Context.SECURITY_PRINCIPAL, _sAgentDn);
                _hEnv.put(Context.SECURITY_CREDENTIALS, _sAgentPassword);
                _hEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
            }
            else {
                return 5;
            }
            break;

        case 2:
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + 
                    "Testing USER mode DN: " + sTestDn + " with simple authentication");
            }
            if ((sTestDn != null) && (sTestDn.length() != 0)) {
                // Setting the security principals to property values
                // Set the authentication properties in the jndi environment
                _hEnv.put(Context.SECURITY_PRINCIPAL, sTestDn);
                _hEnv.put(Context.SECURITY_CREDENTIALS, sTestPassword);
                _hEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
            }
            else {
                return 5;
            }
            break;

        // Any other value tests with the environment exactly as configureConnection left it, plus
        // any principal left by an earlier call.
        default:
            break;
        }

        // Make LDAP connection
        return makeConnection();
    }
    
    /**
     * This should be called as often as possible to reduce the number
     * of connection objects used by this class.
     */
    public void close() 
        throws RemoteException, DirectoryException
    {

        // Closes the LDAP connection
        closeSession();

        // Close the DirectoryServer
        if (_dsliServer != null) {
            _dsliServer.close();
        }

        // Remove ourselves as a listener
        if (_dcLdap != null) {
            DirectoryConfigLDAP ldap = _dcLdap;
            ldap.removeConfigChangeListener(this);
        }

        // Close the DirectoryUtils
        if (_duLdap != null) {
            _duLdap.close();
        }

    }


    /**
     * Used to find all the internal DocuShare users in the directory.
     * @return Returns an ArrayList containing HashMaps of
     * the object properties.
     */
    public ArrayList getInternalDsUsers(String sInternalDomain,
                                        String[] sa_filterKeys,
                                        long lSizeLimit) 
        throws RemoteException, DirectoryException 
    {

	    final String LOG_HEADER = "getInternalDsUsers(s,sa,l): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Make sure all needed properties are set and valid.
        if (sInternalDomain == null) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        // Make sure that the domain is valid and an internal domain
        DomainTable dt = new DomainTableImpl();
        if (!dt.isInternal(sInternalDomain)) {
            _dscLog.debug(LOG_HEADER + sInternalDomain + 
                " is not an internal domain");
            throw new DirectoryException(1867, 
                                         "Not an internal domain");
        }

        // This flag ensures a server is closed only by the method that created it. An instance
        // created by the constructor or the caller stays open for reuse.
        boolean close_dsliServer = false;
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            close_dsliServer = true;
        }

        ArrayList retAL = _dsliServer.getInternalObjectsInDomain(
                              "User", sInternalDomain,
                              DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS, true, null, sa_filterKeys,
                              lSizeLimit);

        if (close_dsliServer && _dsliServer != null) {
            _dsliServer.close();
            _dsliServer = null;
        }

        return retAL;

    }


    /**
     * Used to find all the internal DocuShare users in the directory.
     * @param sInternalDomain Name of the domain to search for users
     * @return Returns an ArrayList containing HashMaps of
     * the object properties.
     * 
     * Deprecated by the method signature using filter arguments: 
     * string (or string array) and size limit.
     */

    public ArrayList getInternalDsUsers(String sInternalDomain) 
        throws RemoteException, DirectoryException 
    {

	    final String LOG_HEADER = "getInternalDsUsers(s): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
        }
        
        return getInternalDsUsers(sInternalDomain, null, 0);
    }


    /**
     * Obtain a list of all external users in LDAP as a list of Maps.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @return Returns an ArrayList of HashMaps containing the requested properties
     * for all the external users in the specified external domain.
     * 
     * @see DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
     */
    public ArrayList getExternalDsUsers(String sExternalDomain, String[] sa_filterKeys, 
                                        long lSizeLimit)
        throws RemoteException, DirectoryException 
    {

		final String LOG_HEADER = "getExternalDsUsers(s,sa,l): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        if (sExternalDomain == null) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        if (!_duLdap.isLDAP(sExternalDomain)) {
            _dscLog.debug(LOG_HEADER + sExternalDomain + 
                        " is not an LDAP domain");
            throw new DirectoryException(1869, 
                                        "Not an LDAP domain");
        }

        boolean close_dsliServer = false;
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            close_dsliServer = true;
        }

        ArrayList retAL = _dsliServer.getInternalObjectsInDomain("User",
                                   sExternalDomain,
                                   DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS, true, null, sa_filterKeys, 
		                           lSizeLimit);

        if (close_dsliServer && _dsliServer != null) {
            _dsliServer.close();
            _dsliServer = null;
        }

        return retAL;

    }


    /**
     * Obtain a list of all external users in LDAP as a list of Maps.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @return Returns an ArrayList of HashMaps containing the requested properties
     * for all the external users in the specified external domain.
     * 
     * Deprecated by the method signature using filter arguments: 
     * string (or string array) and size limit.
     * @see DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
     */
    public ArrayList getExternalDsUsers(String sExternalDomain) 
        throws RemoteException, DirectoryException 
    {

        final String LOG_HEADER = "getExternalDsUsers(s): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
        }

		return getExternalDsUsers(sExternalDomain, null, 0);
    }


    /**
     * Obtain a list of all external DS Groups.
     * @param sExternalDomain Name of the LDAP domain to search
     * @return Returns an ArrayList of HashMaps containing the requested properties
     * for all the external DS Groups in the specified external domain.
     * @see DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS
     */
    public ArrayList getExternalDsGroups(String sExternalDomain, String[] sa_filterKeys, 
                                         long lSizeLimit )
        throws RemoteException, DirectoryException 
    {

	    final String LOG_HEADER = "getExternalDsGroups(s,sa,l): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        if (sExternalDomain == null) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        boolean close_dsliServer = false;
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            close_dsliServer = true;
        }

        ArrayList retAL = _dsliServer.getInternalObjectsInDomain(
                               "Group", sExternalDomain,
                               DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS, false, null, sa_filterKeys,
		                       lSizeLimit);

        if (close_dsliServer && _dsliServer != null) {
            _dsliServer.close();
            _dsliServer = null;
        }

        return retAL;

    }

    /**
     * Obtain a list of all external DS Groups.
     * @param sExternalDomain Name of the LDAP domain to search
     * @return Returns an ArrayList of HashMaps containing the requested properties
     * for all the external DS Groups in the specified external domain.
     * @see DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS
     *
     * Deprecated by the method signature using filter arguments: 
     * string (or string array) and size limit.
     */

    public ArrayList getExternalDsGroups(String sExternalDomain) 
        throws RemoteException, DirectoryException 
    {

	    final String LOG_HEADER = "getExternalDsGroups(s): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
        }

		return getExternalDsGroups(sExternalDomain, null, 0);
    }


    /**
     * Obtain a list of all external DS Users in the specified domain that
     * don't have LDAP entries.  These are the users that have not yet
     * been synchronized with LDAP.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @return Returns an ArrayList of HashMaps containing the object
     * properties for all DS Users that don't currently have an LDAP
     * entry in the specified domain.
     * @see DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
     */
    public ArrayList getExternalDsUsersWithoutLdapAccounts(String sExternalDomain, 
                                String[] sa_filterKeys, long lSizeLimit) 
        throws RemoteException, DirectoryException 
    {

        final String LOG_HEADER = "getExternalDsUsersWithoutLdapAccounts(s, sa, l): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        ArrayList alUsers = new ArrayList();

        ArrayList alAllDsExternalUsers = getExternalDsUsers(sExternalDomain, 
                                                            sa_filterKeys, lSizeLimit);

        Iterator iAllDsExternalUsers = alAllDsExternalUsers.iterator();
        while (iAllDsExternalUsers.hasNext()) {
            HashMap saDsUserInfo = (HashMap)iAllDsExternalUsers.next();

            // The "domain" and "username" entries must be present in every map, because trim is
            // called on them unconditionally.
            String sDomain = ((String)saDsUserInfo.get("domain")).trim();
            String sDsUserName = ((String)saDsUserInfo.get("username")).trim();

            // The server is created and closed per user when none exists, so each user pays for a
            // new connection in that case.
            boolean close_dsliServer = false;
            if (_dsliServer == null) {
                _dsliServer = new DirectoryServerLDAPImpl();
                close_dsliServer = true;
            }

            if (!_dsliServer.existsLdapEntry("User", sDomain, sDsUserName)) {
                alUsers.add(saDsUserInfo);
            }

            if (close_dsliServer && _dsliServer != null) {
                _dsliServer.close();
                _dsliServer = null;
            }

        }

        return alUsers;

    } 

    /**
     * Obtain a list of all external DS Users in the specified domain that
     * don't have LDAP entries.  These are the users that have not yet
     * been synchronized with LDAP.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @return Returns an ArrayList of HashMaps containing the object
     * properties for all DS Users that don't currently have an LDAP
     * entry in the specified domain.
     * @see DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
     *
     * Deprecated by the method signature using filter arguments: 
     * string (or string array) and size limit.
     */
    
    public ArrayList getExternalDsUsersWithoutLdapAccounts(String sExternalDomain)
        throws RemoteException, DirectoryException 
    {

        final String LOG_HEADER = "getExternalDsUsersWithoutLdapAccounts(s): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
        }

        return getExternalDsUsersWithoutLdapAccounts(sExternalDomain, null, 0);   

    }


    /**
     * Obtain a list of all external LDAP users that don't have DocuShare
     * accounts.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @param saProperties Array of properties that are requested for the
     * LDAP users
     * @return Returns an ArrayList of HashMaps containing the requested
     * properties for all LDAP Users in the specified domain that don't
     * have DS accounts.
     * @see DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
     */
    public ArrayList getExternalUsersWithoutDsAccounts(String sExternalDomain, 
                                String[] saProperties, String[] sa_filterKeys, 
                                long lSizeLimit) 
        throws RemoteException, DirectoryException 
    {
        final String LOG_HEADER = "getExternalUsersWithoutDsAccounts(s, sa, sa, l): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED, lLimit: " + lSizeLimit);
        }

        boolean close_dsliServer = false;
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            close_dsliServer = true;
        }

        boolean bLinkByRdnValue = _dsliServer.isBoundUsername();

        // Create the list of users who don't have accounts
        ArrayList alUsersWithoutAccounts = new ArrayList();

        // When users are linked by RDN value, remote_DN must be among the fetched LDAP properties
        // so it can be compared below. With null saProperties nothing is appended, and
        // getExternalUsers falls back to its standard keys.
        if (bLinkByRdnValue) {
            boolean bHasRemoteDn = false;
            if (saProperties != null) {
                for (int i = 0; i < saProperties.length; i++) {
                    if (saProperties[i].equals("remote_DN")) {
                        bHasRemoteDn = true;
                        break;
                    }
                }
                if (!bHasRemoteDn) {
                    String temp[] = new String[saProperties.length + 1];
                    for (int i = 0; i < saProperties.length; i++) {
                        temp[i] = saProperties[i];
                    }
                    temp[saProperties.length] = "remote_DN";
                    saProperties = temp;
                }
            }
        }

        // Get all the external users
        ArrayList alAllExternalUsers = getExternalUsers(sExternalDomain, 
                                                        saProperties, sa_filterKeys, 
                                                        lSizeLimit);

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Processing " + 
                    alAllExternalUsers.size() + " external users");
        }

        // If no backend session can be opened, the method returns an empty list rather than
        // failing.
        if (openSession()) {

            try {

                HashMap hUserInfo = null;
                Iterator iAllExternalUsers = alAllExternalUsers.iterator();
                while (iAllExternalUsers.hasNext()) {
                    hUserInfo = (HashMap)iAllExternalUsers.next();

                    // Do a lookup for a user with this username in this domain
                    DSHandle dshUser = 
                                 _besBackendSession.lookupUser(sExternalDomain, 
                                 (String)hUserInfo.get("username"));
                    
                    // If a user is not found, it has no DS account
                    if (dshUser == null) {
                        alUsersWithoutAccounts.add(hUserInfo);
                    }
                    else {
                        DbResultItem dbriUser = _besBackendSession.getObject(
                                                                  dshUser, 
                            new DSSelectSet(new String[] 
                                                          {"remote_DN",
                                                           "isActive"}));

                        Map mProperties = dbriUser.getProperties();
                        Boolean isActive = 
                            (Boolean)mProperties.get("isActive");
                        // A DS account that exists but is inactive counts as no account, so the
                        // LDAP user is still listed.
                        if (!isActive) {
                            alUsersWithoutAccounts.add(hUserInfo);
                        }
                        else {
                            if (bLinkByRdnValue) {
                                String sExternalRdn = 
                                    (String)hUserInfo.get("remote_DN");
                                String sInternalRdn = 
                                    (String)mProperties.get("remote_DN");
    
                                // The link is compared ignoring case. A username match whose
                                // remote_DN differs counts as having no account.
                                if (!(sExternalRdn.equalsIgnoreCase(sInternalRdn))) {
                                    alUsersWithoutAccounts.add(hUserInfo);
                                }
                            }
                        }
                    }
                }

            }
            catch (DSException dse) {
                _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
                if (close_dsliServer && _dsliServer != null) {
                    _dsliServer.close();
                    _dsliServer = null;
                }
                throw new DirectoryException(2, dse);
            }
        }

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "Returning " + 
                    alUsersWithoutAccounts.size() + " external users without DS accounts");
        }

        if (close_dsliServer && _dsliServer != null) {
            _dsliServer.close();
            _dsliServer = null;
        }

        return alUsersWithoutAccounts;
    }


    /**
     * Obtain a list of all external LDAP users that don't have DocuShare
     * accounts.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @param saProperties Array of properties that are requested for the
     * LDAP users
     * @return Returns an ArrayList of HashMaps containing the requested
     * properties for all LDAP Users in the specified domain that don't
     * have DS accounts.
     * @see DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
     * 
     * Deprecated by the method signature using filter arguments:
     * string (or string array) and size limit.
     */
    public ArrayList getExternalUsersWithoutDsAccounts(String sExternalDomain,
                                String[] saProperties)
        throws RemoteException, DirectoryException 
    {
        final String LOG_HEADER = "getExternalUsersWithoutDsAccounts(s,sa): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
        }

        return getExternalUsersWithoutDsAccounts(sExternalDomain,
                                saProperties, null, 0);
    }


    /**
     * Obtain a list of all external LDAP users in a domain.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @param saProperties Array of properties that are requested for the LDAP users
     * @return Returns an ArrayList of HashMaps containing the requested properties
     * for all external LDAP Users in the specified domain.
     * @see DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
     */
    public ArrayList getExternalUsers(String sExternalDomain, 
                                      String[] saProperties, 
                                      String[] sa_filterKeys,
                                      long lSizeLimit)
        throws RemoteException, DirectoryException 
    {
    	final String LOG_HEADER = "getExternalUsers(s,sa,sa,l): ";
        
        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED, Limit: " + lSizeLimit);
        }

        // Basic parameter checks
        if (sExternalDomain == null) {
            _dscLog.error(LOG_HEADER + 
                          "External Domain can not be null");
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }
        
        // Validate that the domain is for LDAP
        if (!_duLdap.isLDAP(sExternalDomain)) {
            _dscLog.error(LOG_HEADER + sExternalDomain + 
                          " is not an LDAP domain");
            throw new DirectoryException(1869, 
                                         "Not an LDAP domain");
        }

        if (saProperties == null) {
            saProperties = DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS;
        }

        // Obtain an LDAP filter from the configured propertiies and given filter keys
        String sFilter = getFilter("User", sa_filterKeys);


        ArrayList retAL = null;
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            retAL = _dsliServer.getExternalObjectsInDomain("User",
                                       sExternalDomain, saProperties, sFilter,
		                               lSizeLimit);
            _dsliServer.close();
            _dsliServer = null;
        }
        else {
            retAL = _dsliServer.getExternalObjectsInDomain("User",
                                       sExternalDomain, saProperties, sFilter,
		                               lSizeLimit);
        }
        return retAL;
    }


    /**
     * Obtain a list of all external LDAP users in a domain.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @param saProperties Array of properties that are requested for the LDAP users
     * @return Returns an ArrayList of HashMaps containing the requested properties
     * for all external LDAP Users in the specified domain.
     * @see DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
     * Deprecated by the method signature using filter arguments: 
     * string (or string array) and size limit.
     */

    public ArrayList getExternalUsers(String sExternalDomain, 
                                      String[] saProperties)
        throws RemoteException, DirectoryException 
    {
        final String LOG_HEADER = "getExternalUsers(s,sa): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
        }

        return getExternalUsers(sExternalDomain, saProperties, null, 0);
    }


    /**
     * Obtain a list of all external LDAP groups that don't have DocuShare
     * accounts.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @param saProperties Array of properties that are requested
     * for the LDAP groups
     * @return Returns an ArrayList of HashMaps containing the requested
     * properties for all LDAP Groups in the specified domain that don't
     * have DS accounts.
     * @see DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS
     */
    public ArrayList getExternalGroupsWithoutDsAccounts(String sExternalDomain,
                               String[] saProperties,
                               String[] sa_filterKeys,
                               long lSizeLimit)
        throws RemoteException, DirectoryException 
    {

        final String LOG_HEADER = "getExternalGroupsWithoutDsAccounts(s,sa,sa,l): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Remote_DN is a requirement for this method
        String saProps[] = null;
        // remote_DN is required because each group is looked up by it below. Matching here ignores
        // case, unlike the user variant.
        if (saProperties != null) {
            // Check for and add the remote_DN property if it isn't
            // already specified
            boolean bRemoteDnFound = false;
            int iPropertiesLength = saProperties.length;
            for (int i = 0; i < iPropertiesLength; i++) {
                if (saProperties[i].equalsIgnoreCase("remote_DN")) {
                    bRemoteDnFound = true;
                }
            }
            if (bRemoteDnFound) {
                saProps = saProperties;
            } else {
                saProps = new String[iPropertiesLength + 1];
                for (int i = 0; i < iPropertiesLength; i++) {
                    saProps[i] = saProperties[i];
                }
                saProps[iPropertiesLength] = "remote_DN";
            }
        } else {
            // With null properties the standard group keys are used as given, with no check for
            // remote_DN.
            saProps = DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS;
        }
        
        // Create the list of groups without DS accounts
        ArrayList alGroups = new ArrayList();

        // Get a list of external groups
        ArrayList alAllGroups = getExternalGroups(sExternalDomain, saProps, sa_filterKeys, lSizeLimit);

        if (openSession()) {

            boolean needClose_dsliServer = false;

            try {
                Iterator iAllGroups = alAllGroups.iterator();
                HashMap hGroupInfo = null;
                String sGroupDn = null;

                if (_dsliServer == null) {
                    _dsliServer = new DirectoryServerLDAPImpl();
                    needClose_dsliServer = true;
                }
     
                // Iterate through all the external groups and process each one
                while (iAllGroups.hasNext()) {
                    hGroupInfo = (HashMap)iAllGroups.next();
                    sGroupDn = (String)hGroupInfo.get("remote_DN");

                    // _dsliServer.lookupGroup maps the external remote DN to the matching internal group

                    if (_dsliServer.lookupGroup(
                           new RdnSequence(sGroupDn))== null) {
                        alGroups.add(hGroupInfo);
                    }
                }
            } catch (DSException dse) {
                _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
                if (needClose_dsliServer && _dsliServer != null) {
                    _dsliServer.close();
                    _dsliServer = null;
                }
                throw new DirectoryException(2, dse);
            }

            if (needClose_dsliServer && _dsliServer != null) {
                _dsliServer.close();
                _dsliServer = null;
            }
        }

        return alGroups;
    }


    /**
     * Obtain a list of all external LDAP groups that don't have DocuShare
     * accounts.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @param saProperties Array of properties that are requested
     * for the LDAP groups
     * @return Returns an ArrayList of HashMaps containing the requested
     * properties for all LDAP Groups in the specified domain that don't
     * have DS accounts.
     * @see DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS
     * 
     * Deprecated by the method signature using filter arguments:
     * string (or string array) and size limit.
     */
    public ArrayList getExternalGroupsWithoutDsAccounts(String sExternalDomain,
                               String[] saProperties)
        throws RemoteException, DirectoryException 
    {
        final String LOG_HEADER = "getExternalGroupsWithoutDsAccounts(s,sa): ";
        
        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
        }
        
        return getExternalGroupsWithoutDsAccounts(sExternalDomain,
                saProperties, null, 0);
    }


    /**
     * Obtain all the external LDAP groups in a domain.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @param saProperties Array of properties that are requested for the LDAP groups
     * @return Returns an ArrayList of HashMaps containing the requested properties
     * for all exernal LDAP Groups in the specified domain.
     * @see DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS
     */
    public ArrayList getExternalGroups(String sExternalDomain, 
                                       String[] saProperties, 
                                       String[] sa_filterKeys,
                                       long lSizeLimit)
        throws RemoteException, DirectoryException 
    {
        final String LOG_HEADER = "getExternalGroups(s,sa,sa,l): ";
        

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Basic argument checks
        if (sExternalDomain == null) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        // Validate that the domain is for LDAP
        if (!_duLdap.isLDAP(sExternalDomain)) {
            _dscLog.debug(LOG_HEADER + sExternalDomain + 
                          " is not an LDAP domain");
            throw new DirectoryException(1869, 
                                         "Not an LDAP domain");
        }


        if (saProperties == null) {
            saProperties = DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS;
        }

        // Obtain an LDAP filter from the configured propertiies and given filter keys
        String sFilter = getFilter("Group", sa_filterKeys);

        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            ArrayList retAL = _dsliServer.getExternalObjectsInDomain("Group",
                                         sExternalDomain, saProperties, sFilter,
		                                 lSizeLimit);
            _dsliServer.close();
            _dsliServer = null;
            return retAL;
        }
        else {
            return _dsliServer.getExternalObjectsInDomain("Group",
                                         sExternalDomain, saProperties, sFilter,
		                                 lSizeLimit);
        }

    }


    /**
     * Obtain all the external LDAP groups in a domain.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     * @param saProperties Array of properties that are requested for the LDAP groups
     * @return Returns an ArrayList of HashMaps containing the requested properties
     * for all exernal LDAP Groups in the specified domain.
     * @see DirectoryServiceAdmin.STANDARD_GROUP_INFO_KEYS
     */
    public ArrayList getExternalGroups(String sExternalDomain, String[] saProperties)
        throws RemoteException, DirectoryException 
    {
        final String LOG_HEADER = "getExternalGroups(s,sa): ";
        

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED -- DEPRICATED");
        }
        
        
        return getExternalGroups(sExternalDomain, saProperties, null, 0);
    }


    private void synchronize(String sExternalDomain, String sExternalUsername, 
                             boolean forceSync)
    throws RemoteException, DirectoryException
    {
    	final String LOG_HEADER = "synchronize(s, s, b): ";
        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check arguments
        if ((sExternalDomain == null) || (sExternalUsername == null))  {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        // Ensure passed values start and end with no spaces
        sExternalUsername = sExternalUsername.trim();

        // Make sure that the domain is valid and an LDAP domain
        if (!_duLdap.isLDAP(sExternalDomain)) {
            _dscLog.debug(LOG_HEADER + sExternalDomain + 
                        " is not an LDAP domain");
            throw new DirectoryException(1869, 
                                         "Not an LDAP domain");
        }

        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            // The forceSync argument is ignored; the server call always forces sync.
            _dsliServer.synchronize(sExternalDomain,
                                   sExternalUsername, true);
            _dsliServer.close();
            _dsliServer = null;
        } 
        else {
            _dsliServer.synchronize(sExternalDomain,
                                   sExternalUsername, true);
        }
    }


    /**
     * Forces DocuShare to modify an internal user's information to match
     * the information stored in LDAP.
     * @param sExternalDomain Name of the LDAP domain where the user is located
     * @param sExternalUsername Remote DN or Username of the LDAP user
     * depending on the configured mapping of the server
     */
    public void synchronize(String sExternalDomain, String sExternalUsername)
        throws RemoteException, DirectoryException
    {
        final String LOG_HEADER = "synchronize(s, s): ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check arguments
        if ((sExternalDomain == null) || (sExternalUsername == null))  {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        // Ensure passed values start and end with no spaces
        sExternalUsername = sExternalUsername.trim();

        // Make sure that the domain is valid and an LDAP domain
        if (!_duLdap.isLDAP(sExternalDomain)) {
            _dscLog.debug(LOG_HEADER + sExternalDomain + 
                        " is not an LDAP domain");
            throw new DirectoryException(1869, 
                                         "Not an LDAP domain");
        }

        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            _dsliServer.synchronize(sExternalDomain, sExternalUsername);
            _dsliServer.close();
            _dsliServer = null;
        }
        else {
            _dsliServer.synchronize(sExternalDomain, sExternalUsername);
        }
    }


    /**
     * Forces DocuShare to modify the internal users' information to match
     * the information stored in LDAP.
     *
     * @param sExternalDomain Name of the LDAP domain where the users are located
     * @param saExternalUsers Remote DNs or Usernames of the LDAP users
     * depending on the configured mapping of the server
     */
    public void synchronize(String sExternalDomain, String[] saExternalUsers)
        throws RemoteException, DirectoryException
    {
        final String LOG_HEADER = "synchronize(s, sa): ";
        
        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }
        
        // Check arguments
        if ((sExternalDomain == null) || (saExternalUsers == null))  {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }
        
        // Make sure that the domain is valid and an LDAP domain
        if (!_duLdap.isLDAP(sExternalDomain)) {
            _dscLog.debug(LOG_HEADER + sExternalDomain + 
                    " is not an LDAP domain");
            throw new DirectoryException(1869, 
                    "Not an LDAP domain");
        }
        
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            _dsliServer.synchronize(sExternalDomain, saExternalUsers);
            _dsliServer.close();
            _dsliServer = null;
        }
        else {
            _dsliServer.synchronize(sExternalDomain, saExternalUsers);
        }
    }


    /**
     * Synchronizes all DocuShare users and groups in a domain.
     *
     * @param sExternalDomain Name of the LDAP domain to search
     */
    public void synchronizeAll(String sExternalDomain) 
        throws RemoteException, DirectoryException 
    {
        final String LOG_HEADER = "synchronizeAll: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check arguments
        if (sExternalDomain == null)  {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        if (!_duLdap.isLDAP(sExternalDomain)) {
            _dscLog.debug(LOG_HEADER + sExternalDomain + 
                        " is not an LDAP domain");
            throw new DirectoryException(1869, 
                                         "Not an LDAP domain");
        }

        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            _dsliServer.synchronizeAll(sExternalDomain);
            _dsliServer.close();
            _dsliServer = null;
        } else {
            _dsliServer.synchronizeAll(sExternalDomain);
        }

    }


    /**
     * Synchronize a group from the directory server into the DocuShare system.
     * <P>
     * The given group distinguished name is the rdn of the group to synchronize.
     * <p>
     * @param sExternalDomain Name of the LDAP domain to search
     * @param sExternalGroupDn String containing the Relative Distinguished
     * Name of the group to synchronize.
     */
    public void synchronizeGroup(String sExternalDomain, String sExternalGroupDn)
        throws RemoteException, DirectoryException
    {
        final String LOG_HEADER = "synchronizeGroup: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check arguments
        if ((sExternalDomain == null) || (sExternalGroupDn == null))  {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        // Make sure that the domain exists
        DomainTable dt = new DomainTableImpl();
        if (!dt.exists(sExternalDomain)) {
            throw new DirectoryException(1864,
                                         "Domain does not exist: " + 
                                         sExternalDomain);
        }

        RdnSequence rsGroupDn = new RdnSequence(sExternalGroupDn);

        // Perform the synchronization without automatic member creation
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            _dsliServer.synchronizeGroup(rsGroupDn, false);
            _dsliServer.close();
            _dsliServer = null;
        }
        else {
            _dsliServer.synchronizeGroup(rsGroupDn, false);
        }
    }


    /**
     * Synchronize multiple groups from the directory server in the specified
     * domain.
     * <P>
     * The given array of group distinguished names are relative distinguished
     * names that must be unique across objects.
     * <p>
     * @param sExternalDomain Name of the LDAP domain to search
     * @param saExternalGroupDns Array of Strings containing the
     * Relative Distinguished Names of the groups to synchronize
     * @param autoMemberCreation Indicates whether the group members should
     * be created in DocuShare or not.
     */
    public void synchronizeGroups(String sExternalDomain,
              String[] saExternalGroupDns, boolean autoMemberCreation)
        throws RemoteException, DirectoryException
    {
        final String LOG_HEADER = "synchronizeGroups: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check arguments
        if ((sExternalDomain == null) || (saExternalGroupDns == null)) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        // Make sure that the domain exists
        DomainTable dt = new DomainTableImpl();
        // Only existence is checked here, not whether the domain is an LDAP domain.
        if (!dt.exists(sExternalDomain)) {
            throw new DirectoryException(1864,
                                         "Domain does not exist: " + 
                                         sExternalDomain);
        }

        RdnSequence[] rsaGroupDns = new RdnSequence[saExternalGroupDns.length];
        for (int i = 0; i < saExternalGroupDns.length; i++) {
            rsaGroupDns[i] = new RdnSequence(saExternalGroupDns[i]);
        }

        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            _dsliServer.synchronizeGroups(rsaGroupDns, autoMemberCreation);
            _dsliServer.close();
            _dsliServer = null;
        }
        else {
            _dsliServer.synchronizeGroups(rsaGroupDns, autoMemberCreation);
        }
    }


    /**
     * Synchronize all the DS groups in the given domain.
     * <P>
     * The autoMemberCreation flag indicates whether existing users
     * will be added to the server.
     * <p>
     * @param sExternalDomain Name of the LDAP domain to search
     * @param autoMemberCreation Indicates whether the group members should
     * be created in DocuShare or not.
     */
    public void synchronizeGroupsAll(String sExternalDomain, boolean autoMemberCreation)
        throws RemoteException, DirectoryException
    {
        final String LOG_HEADER = "synchronizeAllGroups: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check arguments
        if (sExternalDomain == null) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        // Make sure that the domain exists
        DomainTable dt = new DomainTableImpl();
        if (!dt.exists(sExternalDomain)) {
            throw new DirectoryException(1864,
                                         "Domain does not exist: " + 
                                         sExternalDomain);
        }

        // Retrieve all the external DS Groups
        ArrayList alExternalDsGroups = getExternalDsGroups(sExternalDomain);

        // The array is sized to the group list and filled in the same order. A group without
        // remote_DN gets an RdnSequence built from null.
        RdnSequence[] rsaGroupDns = new RdnSequence[alExternalDsGroups.size()];

        Iterator iExternalDsGroups = alExternalDsGroups.iterator();
        int iIndex = 0;
        HashMap saGroupInfo = null;
        String sRemoteDn = null;
        while(iExternalDsGroups.hasNext()) {
            saGroupInfo = (HashMap)iExternalDsGroups.next();
            sRemoteDn = (String)saGroupInfo.get("remote_DN");
            rsaGroupDns[iIndex++] = new RdnSequence(sRemoteDn);
        }

        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            _dsliServer.synchronizeGroups(rsaGroupDns, autoMemberCreation);
            _dsliServer.close();
            _dsliServer = null;
        }
        else {
            _dsliServer.synchronizeGroups(rsaGroupDns, autoMemberCreation);
        }
    }


    /**
     * Change the username of a user without losing the user's property
     * information.
     *
     * @param sOldExternalDomain The old external domain name
     * @param sOldExternalUsername The old external username
     * @param sNewExternalDomain The new external domain name
     * @param sNewExternalUsername The new external username
     */
    public void changeUserDistinguishedName(String sOldExternalDomain,
                 String sOldExternalUsername,
                 String sNewExternalDomain,
                 String sNewExternalUsername)
        throws RemoteException, DirectoryException
    {
        final String LOG_HEADER = "changeUserDistinguishedName: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check arguments (new username can be null if changing domain)
        if ((sOldExternalDomain == null) || 
            (sOldExternalUsername == null))  {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }
        
        // Ensure passed values start and end with no spaces
        sOldExternalUsername = sOldExternalUsername.trim();

        if (sNewExternalUsername != null) {
            sNewExternalUsername = sNewExternalUsername.trim();
        }

        if (openSession()) {
            try {

                DSHandle dshDsUser = 
                    _besBackendSession.lookupUser(sOldExternalDomain, 
                                                  sOldExternalUsername);

                // Change the user in DocuShare
                _besBackendSession.changeUserDistinguishedName(dshDsUser, 
                                                  sNewExternalDomain, 
                                                  sNewExternalUsername, 
                                                  "INTERNAL_PASSWORD_PLACEHOLDER");

                // Update the user in LDAP
                if (_dsliServer == null) {
                    _dsliServer = new DirectoryServerLDAPImpl();
                    _dsliServer.updateRDN(sNewExternalDomain, 
                                          sNewExternalUsername);
                    _dsliServer.close();
                    _dsliServer = null;
                }
                else {
                    _dsliServer.updateRDN(sNewExternalDomain, 
                                          sNewExternalUsername);
                }

                // Synchronize the user
                if (_besBackendSession.lookupUser(sNewExternalDomain, 
                                                  sNewExternalUsername) != null) {
                    // Sync runs only if the user is found under the new domain and name after the
                    // rename.
                    synchronize(sNewExternalDomain, sNewExternalUsername);
                }
            
            }
            catch (DSException dse) {
                _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
                throw new DirectoryException(2, dse);
            }
        }
    }
    public void changeUserDistinguishedName(String  sDomain,
    		RdnSequence oldRdn,
    		String newRdn,
    		String domainBase) throws RemoteException, DirectoryException {
    	final String LOG_HEADER = "changeGroupDistinguishedName: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }
        
        String rdnKey = _dcLdap.getRdnKey();
        // The "=" is appended so both forms of the configured key, "cn" and "cn=", build the same
        // DN prefix.
        if(!rdnKey.endsWith("=")) rdnKey+="=";

        // Check arguments
        if ((sDomain == null) || 
            (oldRdn == null))  {
            throw new DirectoryException(8,
                                         "Illegal argument values for changeGroupDistinguishedName");
        }
        
        DSHandle dshUser = null;

        if (openSession()) {
            try  {
            	//1. Compare the full DN built from the db remote_DN with oldRdn
            	//   if equal save the DSHandle
            	String[] saSet = { "remote_DN" };
            	DbResultIterator dbriObjects =
                             _besBackendSession.instances(
                             "User", new DSSelectSet(saSet),
                             4,
                             "domain", sDomain);

                // Find the first matching user
                DbResultItem dbriObject = null;
                String sUserDn = null;
                while (dbriObjects.hasNext()) {
                    dbriObject = dbriObjects.next();
                    sUserDn = (String)dbriObject.getProperties().get("remote_DN");
                    // The stored remote_DN is turned into a full DN to compare with oldRdn. With
                    // rdnKey "cn=", remote_DN "bob" and domainBase "dc=ex,dc=com", this gives
                    // "cn=bob,dc=ex,dc=com".
                    sUserDn = rdnKey+sUserDn+ ","+domainBase;
                    _dscLog.info(LOG_HEADER + " oldRdn: "+ oldRdn.toString()+" dbRdn:"+sUserDn + " equal:"+oldRdn.equals(sUserDn));
                    if (oldRdn.equals(sUserDn)) {
                        dshUser = dbriObject.getHandle();
                        break;
                    }
                }
            }
            catch (Exception dse) {
                _dscLog.error(LOG_HEADER + "DSException, REASON: " + dse.getMessage());
                dshUser = null;
            }
            _dscLog.error(LOG_HEADER +" Result: "+ dshUser);
            //2. if dshUser not null
            //  2.1 call changeUserDistinguishedName again
            //  2.2 _dsliServer.updateRDN
            //  2.3 synchronize
            if(dshUser!=null)
            try{
           	  _dscLog.error(LOG_HEADER +" before change DN: "+ dshUser);
         	  _besBackendSession.changeUserDistinguishedName(dshUser, 
                                                 sDomain, 
                                                 newRdn, 
                                                 "INTERNAL_PASSWORD_PLACEHOLDER");
           	  _dscLog.error(LOG_HEADER +" after change DN: "+ dshUser);
              if (_dsliServer == null) {
                  _dsliServer = new DirectoryServerLDAPImpl();
                  _dsliServer.updateRDN(sDomain, newRdn);
                  _dsliServer.close();
                  _dsliServer = null;
              }
              else {
                  _dsliServer.updateRDN(sDomain, newRdn);
              }
              _dscLog.error(LOG_HEADER +" after update db RDN: "+ dshUser);
              synchronize(sDomain,newRdn,true);
              _dscLog.error(LOG_HEADER +" after sync db RDN: "+ dshUser);
           }
           catch (Exception e){
           	_dscLog.error(LOG_HEADER + 
           		"Update group's remote_DN met exception, REASON: "
                  + e.getMessage());
            if (e instanceof DirectoryException) throw (DirectoryException)e;
            if (e instanceof RemoteException) throw (RemoteException)e;
            if (e instanceof DSException) throw new DirectoryException(2, (DSException)e);
            throw new DirectoryException(2, e.getMessage());
            }
         }
    }
    public void changeGroupDistinguishedName(String sOldExternalDomain,
    		RdnSequence oldRdn,
    		RdnSequence newRdn) throws RemoteException, DirectoryException {
    	final String LOG_HEADER = "changeGroupDistinguishedName: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check arguments
        if ((sOldExternalDomain == null) || 
            (oldRdn == null) ||
            (newRdn == null))  {
            throw new DirectoryException(8,
                                         "Illegal argument values for changeGroupDistinguishedName");
        }
        
        String strNewRdn = newRdn.toString();
        DSHandle dshGroup = null;

        if (openSession()) {
            try  {
            	//1. Check the db rdn value vs the sGroupDn value
            	//   if equal save the DSHandle
            	String[] saSet = { "remote_DN" };
            	DbResultIterator dbriObjects =
                             _besBackendSession.instances(
                             "Group", new DSSelectSet(saSet),
                             4,
                             "domain", sOldExternalDomain);

                // Find the first matching group
                DbResultItem dbriObject = null;
                String sGroupDn = null;
                while (dbriObjects.hasNext()) {
                    dbriObject = dbriObjects.next();
                    sGroupDn = (String)dbriObject.getProperties().get(
                                                 "remote_DN");
                    
                    // Unlike the user variant, this compares oldRdn directly with the stored
                    // remote_DN without building a full DN.
                    if (oldRdn.equals(sGroupDn)) {
                        dshGroup = dbriObject.getHandle();
                        break;
                    }
                }
            }
            catch (Exception dse) {
                _dscLog.error(LOG_HEADER + 
                    "DSException, REASON: " + dse.getMessage());
                dshGroup = null;
            }
            if(dshGroup!=null) {
             try{
           	     // The group's stored remote_DN is rewritten in place, so the group keeps its
           	     // handle and its memberships.
           	     _besBackendSession.updatePropertyInternal( dshGroup, "remote_DN", strNewRdn );
           	 }catch (Exception e){ 
           	     _dscLog.error(LOG_HEADER + 
           		     "Update group's remote_DN met exception, REASON: "
                     + e.getMessage());
            }
            // This runs even if updating remote_DN failed above, because that failure is only
            // logged.
            synchronizeGroup(sOldExternalDomain,strNewRdn);
            }
        }
    }
    
    /**
     * Add multiple external users as DocuShare Users.  In addition,
     * optionally will synchronize the users' DS Group memberships.
     *
     * @param sExternalDomain Name of the LDAP domains to search
     * @param saExternalUsernames String array containing the Usernames of the users
     * to add
     * @param bSynchronizeGroups Indicates whether the group memberships
     * of each user should be synchronized
     */
    public void addUsers(String sExternalDomain, String[] saExternalUsernames, 
                         boolean bSynchronizeGroups)
        throws RemoteException, DirectoryException 
    {
        final String LOG_HEADER = "addUsers: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check arguments
        if ((sExternalDomain == null) || (saExternalUsernames == null)) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        // Make sure that the domain is a valid domain
        DomainTable dt = new DomainTableImpl();
        if (!dt.exists(sExternalDomain)) {
            throw new DirectoryException(1864,
                                         "Domain does not exist: " + 
                                         sExternalDomain);
        }

        if (!openSession()) {
            return;
        }

        boolean close_dsliServer = false;
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            close_dsliServer = true;
        }

        // Go through each new username and
        // create a DocuShare object for each matching LDAP entry
        for (int i = 0; i < saExternalUsernames.length; i++) {

            // Check if the external user already has a user with
            // this id in this domain
            DSHandle dshUser = null;
            try {
                dshUser = _besBackendSession.
                                             lookupUser(sExternalDomain, 
                                             saExternalUsernames[i].trim());
            }
            catch (DSException dse) {
                // A failed lookup aborts the operation
                _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
                if (close_dsliServer && _dsliServer != null) {
                    _dsliServer.close();
                    _dsliServer = null;
                }
                throw new DirectoryException(2, dse);
            }

            // If a user is not found create a new user
            if (dshUser == null) {
                // Group membership sync runs only when the principal was actually created.
                if (_dsliServer._createExternalDsPrincipal("User",
                                  sExternalDomain, 
                                  saExternalUsernames[i].trim())) {
                    if (bSynchronizeGroups) {
                        _dsliServer.synchronizeGroupsByUser(sExternalDomain, 
                                  saExternalUsernames[i].trim());
                    }
                }
            }
            else {
                // Reactivate the DocuShare User
                // by setting the IsActive property to true
                try {
                    _besBackendSession.
                        updatePropertyInternal(dshUser,
                             "isActive", new Boolean(true));
                    
                    if (bSynchronizeGroups) {
                        _dsliServer.synchronizeGroupsByUser(sExternalDomain, 
                                  saExternalUsernames[i].trim());
                    }
                }
                catch (Exception be) {
                    _dscLog.error(LOG_HEADER + " change inactive user [" + 
                        dshUser.toString() + "] back to active met exception:" + 
                        be.getMessage());
                }
            }
        }
        
        if (close_dsliServer && _dsliServer != null) {
            _dsliServer.close();
            _dsliServer = null;
        }

    }


    /**
     * Add multiple external groups into DocuShare.
     * <p>
     * @param sExternalDomain Name of the LDAP domain of the groups
     * @param sExternalGroupDns Relative Distinguished Names of the groups to add
     * @param bSynchronize Boolean indicating whether to immediately synchronize
     * this group with the server as specified in the configuration
     * @param bAutoMemberCreation if true, the DocuShare user members will
     * be created if they do not already exist. If false, only the DocuShare
     * groups will be created without any members.  If they already exist,
     * the existing DocuShare members will be added to the group.
     */
    public void addGroups(String sExternalDomain, String[] sExternalGroupDns,
                          boolean bSynchronize, boolean bAutoMemberCreation) 
        throws RemoteException, DirectoryException 
    {
        final String LOG_HEADER = "addGroups: autoMemberCreation=" + bAutoMemberCreation ;

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Check the arguments
        if ((sExternalDomain == null) ||
            (sExternalGroupDns == null)) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        // Make sure that the domain is a valid domain
        DomainTable dt = new DomainTableImpl();
        if (!dt.exists(sExternalDomain)) {
            throw new DirectoryException(1864,
                                         "Domain does not exist: " + 
                                         sExternalDomain);
        }

        boolean close_dsliServer = false;
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            close_dsliServer = true;
        }

        // Go through each external group and create the appropriate DS object
        for (int i = 0; i < sExternalGroupDns.length; i++) {
            DSHandle dshHandle = null;
            
            // Check if the external group already exists
            dshHandle = _dsliServer.lookupGroup(new RdnSequence(sExternalGroupDns[i]));

            // Add a new group if none exists.
            if (dshHandle == null) {
                if (_dsliServer._createExternalDsPrincipal("Group", sExternalDomain, 
		                                       sExternalGroupDns[i])) {
                    if (bSynchronize) {
                        _dsliServer.synchronizeGroup(new RdnSequence(sExternalGroupDns[i]), bAutoMemberCreation);
                    }
                }
            }
        }

        if (close_dsliServer && _dsliServer != null) {
            _dsliServer.close();
            _dsliServer = null;
        }

    }
    
    /**
     * Converts an DS User that doesn't have an LDAP account to
     * an external DS user.  The user will be added as an active user
     * with proper group memeberships.
     * 
     * @param sMatchingProperty external user property for matching
     * @param sInternalDomain User's internal DS domain
     * @param sExternalDomain Domain to add the LDAP user to
     * @param saInternalUsers String array containing internal users to convert
     * 
     * @return Returns an ArrayList of HashMaps containing the user properties
     * of the internal users that were not converted to external users in the
     * order provided.
     * @see DirectoryServiceAdmin.STANDARD_USER_INFO_KEYS
     */
    public ArrayList convertUsersToExternal(String sMatchingProperty,
                         String sInternalDomain,
                         String sExternalDomain,
                         String[] saInternalUsers)
        throws RemoteException, DirectoryException
    {
        final String LOG_HEADER = "convertUsersToExternal: ";
        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED, matching property: " + 
                sMatchingProperty);
        }
        ArrayList alFailedUsers = new ArrayList();

        // Check if we are matching using a property other than the username
        boolean bUseUsername = false;
        // A null, empty or "username" matching property all mean matching on username, and they
        // skip the property validation below.
        if ((sMatchingProperty == null) || (sMatchingProperty.length() == 0) ||
            (sMatchingProperty.equals("username"))) {
            bUseUsername = true;
        }

        // Check arguments
        if ((sInternalDomain == null) && (sExternalDomain == null)) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }
        
        // Make sure that the domain is valid and an internal domain
        DomainTable dt = new DomainTableImpl();
        // When both domains are null this check fails with 1867 before the LDAP check runs.
        if (!dt.isInternal(sInternalDomain)) {
            _dscLog.error(LOG_HEADER + sInternalDomain + 
                " is not an internal domain");
            throw new DirectoryException(1867, 
                                         "Not an internal domain");
        }

        // Make sure that the external domain is valid and an LDAP domain
        if (!_duLdap.isLDAP(sExternalDomain)) {
            _dscLog.error(LOG_HEADER + sExternalDomain + 
                        " is not an LDAP domain");
            throw new DirectoryException(1869, 
                                         "Not an LDAP domain");
        }

        // Check if the matching property is valid
        if (!bUseUsername) {
            try {
                BackendServerImpl bsiServer = BackendServerImpl.getInstance();
                DbClass dbcUserClass = null;
                DbClass[] dbcaClasses = bsiServer.getDSClasses();
                for (int i = 0; i < dbcaClasses.length; i++) {
                    if (dbcaClasses[i].name.equals("User")) {
                        dbcUserClass = dbcaClasses[i];
                        break;
                    }
                }
                boolean bValidProp = false;
                // The matching property must be a declared property of the "User" class. Otherwise
                // code 1823 is thrown before any user is touched.
                for (int i = 0; i < dbcUserClass.propDescs.length; i++) {
                    if (dbcUserClass.propDescs[i].getName().equals(sMatchingProperty)) {
                        bValidProp = true;
                        break;
                    }
                }
                if (!bValidProp) {
                    if (_dscLog.isEnabledFor(DSLevel.ERROR)) {
                        _dscLog.error(LOG_HEADER + 
                            "Invalid property for matching: " + 
                            sMatchingProperty);
                    }
                    throw new DirectoryException(1823, 
                        "Invalid user property for matching");
                }
            }
            catch (DSException dse) {
                throw new DirectoryException(2, dse);
            }
        }

        // In the non-username case the matching property is also fetched for the DS users, so its
        // value is available to build each user's filter.
        String[] saDsSet = null;
        if (bUseUsername) {
            saDsSet = new String[] {"username", "first_name", 
                                    "last_name", "domain"};
        }
        else {
            saDsSet = new String[] {"username", "first_name", 
                                    "last_name", "domain",
                                    sMatchingProperty};
        }

        // Get the internal users associated from the given array of usernames
        boolean close_dsliServer = false;
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
            close_dsliServer = true;
        }
        ArrayList alDsUsers = _dsliServer.getInternalObjectsInDomain("User",
                                  sInternalDomain, saDsSet, true, 
                                  saInternalUsers, null, 0);
        if (close_dsliServer && _dsliServer != null) {
            _dsliServer.close();
            _dsliServer = null;
        }

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "Attempting to convert " + 
                    alDsUsers.size() + " DS Users");
        }

        // Send each user to the convert method and count the number of failed
        // external users.

        String saExternalUserFilters[] = new String[1];
        Iterator iDsUsers = alDsUsers.iterator();
        HashMap hDsUserInfo = null;
        String matchingPropValue = null;
        String username = null;
        int count = 0;
        while(iDsUsers.hasNext()) {
            hDsUserInfo = (HashMap)iDsUsers.next();
			try {
                if (bUseUsername) {
			        username = (String)hDsUserInfo.get("username");
			        if ((username == null) || (username.length() == 0)) {
			            if (_dscLog.isDebugEnabled()) {
			                _dscLog.debug(LOG_HEADER + 
			                    "WARNING: No username for this user, not converting");
			            }
			            alFailedUsers.add(hDsUserInfo);            
			            continue;
			        }
			        // The value is escaped, but the property name is the matching property as
			        // supplied. It has already been checked against the User class's property
			        // names.
			        saExternalUserFilters[0] = "username" + "=" +
			                                   escapeFilterValue(username);
                }
                else {
                    matchingPropValue = 
					    (String)hDsUserInfo.get(sMatchingProperty);
			        if ((matchingPropValue == null) || 
			                 (matchingPropValue.length() == 0)) {
			            if (_dscLog.isDebugEnabled()) {
                            username = (String)hDsUserInfo.get("username");
			                _dscLog.debug(LOG_HEADER + 
			                    "WARNING: No value for matching property [" + 
                                sMatchingProperty + "] for user [" + username + "], not converting");
			            }
			            alFailedUsers.add(hDsUserInfo);            
			            continue;
			        }
			        saExternalUserFilters[0] = sMatchingProperty + "=" +
			                                   escapeFilterValue(matchingPropValue);
                }
                
			    ArrayList alLdapUsers = getExternalUsersWithoutDsAccounts(
			                                      sExternalDomain, 
			                                      saDsSet,
			                                      saExternalUserFilters,
			                                      0);
			    if (_dscLog.isDebugEnabled()) {
				    if(alLdapUsers.size() == 0) {
		                _dscLog.debug(LOG_HEADER + 
		                    "WARNING: No matches found for matching property: " + 
				            saExternalUserFilters[0]);
			        }
			        if(alLdapUsers.size() > 1) {
			            _dscLog.debug(LOG_HEADER + 
			                "WARNING: More than one match found for matching property: " + 
			                saExternalUserFilters[0]); 
			        }
			    }
			    // A DS user is converted only on exactly one LDAP match. Zero or several matches
			    // put the user in the failed list, so an ambiguous match never links anyone.
			    if (alLdapUsers.size() == 1) {
			        HashMap hLdapUserInfo = (HashMap)alLdapUsers.get(0);
			        if (_dscLog.isDebugEnabled()) {
			            _dscLog.debug(LOG_HEADER + "Linking Internal user: " +
			                hDsUserInfo.get("username") + " to External user: " + 
			                hLdapUserInfo.get("username"));
			        }
			        convertUserToExternal(sInternalDomain, 
					                  (String)hDsUserInfo.get("username"), 
					                  sExternalDomain, 
					                  (String)hLdapUserInfo.get("username"));
			        count++;
			    }
			    else {
			        alFailedUsers.add(hDsUserInfo);
			    }
			} catch (Exception e){
			    if (_dscLog.isDebugEnabled()) {
			        _dscLog.debug(LOG_HEADER + 
					    "WARNING: Exception occurred while proccessing user, adding to failed users");
			    }
			    alFailedUsers.add(hDsUserInfo);
			}
        }
        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + count + " users converted");
            _dscLog.trace(LOG_HEADER + 
                "Returning " + alFailedUsers.size() + " Failed to Convert Users");
        }
        
        return alFailedUsers;
    }


    /**
     * Converts a DocuShare Internal user to use
     * an external authentication method.  The user can be 
     * either active or inactive when it is converted back.
     * 
     * @param sDsUsername Username of the user to be converted.
     * @param sDsDomain Domain the user is located.
     * @param sExternalUsername Username of of the user after conversion
     * @param sExternalDomain Domain to move the user to.
     */
    public void convertUserToExternal(String sDsDomain, String sDsUsername,
                                      String sExternalDomain, String sExternalUsername)
        throws RemoteException, DirectoryException
    {
        final String LOG_HEADER = "convertUserToExternal: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Basic argument checks.  Note that External Username can be null
        if ((sDsDomain == null) || (sDsUsername == null)
            || (sExternalDomain == null)) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        sDsUsername = sDsUsername.trim();

        // Determine the username to use in LDAP
        String sLdapUsername = null;
        if (sExternalUsername != null) {
            // Ensure passed values start and end with no spaces
            sExternalUsername = sExternalUsername.trim();

            // Workaround for LDAP server case insensitive behavior
            if (sDsUsername.equalsIgnoreCase(sExternalUsername)) {
                if (!(sDsUsername.equals(sExternalUsername))) {
                    sExternalUsername = sDsUsername;
                }
            }
            // Use the defined new username
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Using external username: " + 
                    sExternalUsername);    
            }
            sLdapUsername = sExternalUsername;    
        }
        else {
            // Use the current DS username
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Using DS username: " + 
                    sDsUsername);
            }
            sLdapUsername = sDsUsername;
        }
        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "Attempting to convert " + sDsUsername + 
                " to " + sLdapUsername);
        }


        boolean close_dsliServer = false;
        BackendSessionImpl localBackendSession = null;
        if (openSession()) {
            try {

                // Get the internal user
                DSHandle dshDsUser = 
                    _besBackendSession.
                    lookupUser(sDsDomain, sDsUsername);
                if (dshDsUser == null) {
                    if (_dscLog.isEnabledFor(DSLevel.ERROR)) {
                        _dscLog.error(LOG_HEADER + 
                            "ERROR: DS User does not exist: " +
                            sDsUsername);
                    }
                    throw new DirectoryException(1821, 
                        "DocuShare Internal User does not exist");
                }

                // Make sure that the external domain is valid and an LDAP domain
                if (!_duLdap.isLDAP(sExternalDomain)) {
                    _dscLog.debug(LOG_HEADER + sExternalDomain + 
                                " is not an LDAP domain");
                    throw new DirectoryException(1869, 
                                                 "Not an LDAP domain");
                }

                if (_dsliServer == null) {
                    _dsliServer = new DirectoryServerLDAPImpl();
                    close_dsliServer = true;
                }

                // Check if an external LDAP entry exists into which we are converting
                if (!(_dsliServer.existsLdapEntry("User", sExternalDomain, sLdapUsername))) {
                    if (_dscLog.isEnabledFor(DSLevel.ERROR)) {
                        _dscLog.error(LOG_HEADER + 
                            "ERROR: LDAP User does not exist: " +
                            sLdapUsername);
                    }
                    // The DirectoryException thrown just below is not a DSException and passes the
                    // catch, so the server this method created has to be closed here first.
                    if (close_dsliServer && _dsliServer != null) {
                        _dsliServer.close();
                        _dsliServer = null;
                    }
                    throw new DirectoryException(1821, 
                        "External User does not exist");
                }


                // Use a session for the configured operator if it isn't the DS Admin
                localBackendSession = _besBackendSession;
                // Without an operator handle every change runs as the DS admin.
                DSHandle operatorHandle = getOperatorHandle();
                if (operatorHandle!=null){
                   //Verify if the current operator is the DS Admin
                   BackendServerImpl bsiServer = BackendServerImpl.getInstance();
                   if (!bsiServer.admin_handle.shortEquals(operatorHandle))
                   {
                            //create a operator
                           BackendCredential bcDsAdminCredential =
                                bsiServer.createCredential(operatorHandle, 0L);
                            localBackendSession = (BackendSessionImpl)
                                bsiServer.createSession(bcDsAdminCredential,
                                "DSServer-Long-Lived").getBSession();
                   }
                }


                // If the user should have the same username as before
                if (sDsUsername.equals(sLdapUsername)) {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "Converting " + sDsUsername + 
                                " [" + dshDsUser.toExternalForm() + "] to the external domain: " + 
                                sExternalDomain);
                    }
                    // Passing null for both username and password changes only the domain. The
                    // password is then replaced separately on the next line.
                    localBackendSession.changeUserDistinguishedName(dshDsUser,
                                               sExternalDomain, null, null);
                    // Change the password to ensure it won't match any other internal user
                    localBackendSession.changePassword(dshDsUser, "INTERNAL_PASSWORD_PLACEHOLDER");
                }
                // Otherwise use the new username
                else {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "Converting " + sDsUsername + 
                                " [" + dshDsUser.toExternalForm() + "] to username " + 
                                sLdapUsername + " in the external domain: " + sExternalDomain);
                    }
                    localBackendSession.changeUserDistinguishedName(dshDsUser, 
                                               sExternalDomain, sLdapUsername, 
                                               "INTERNAL_PASSWORD_PLACEHOLDER");
                }

                // The LDAP side is updated after the DS rename, and then the user is synchronized
                // with forced sync under the new name.
                _dsliServer.updateRDN(sExternalDomain, sLdapUsername);
                synchronize(sExternalDomain,sLdapUsername,true);

                if (_dscLog.isTraceEnabled()) {
                    _dscLog.trace(LOG_HEADER + "User Converted");
                }


                if (close_dsliServer && _dsliServer != null) {
                    _dsliServer.close();
                    _dsliServer = null;
                }

            }
            catch (DSException dse) {
                _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
                if (close_dsliServer && _dsliServer != null) {
                    _dsliServer.close();
                    _dsliServer = null;
                }
                throw new DirectoryException(2, dse);
            }
            finally {
                if (localBackendSession != null && localBackendSession != _besBackendSession) {
                    try {
                        localBackendSession.close();
                    } catch (DSException dse) {
                        _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
                    }
                }
            }
        }

    }

    private DSHandle _operatorHandle = null;
    /**
     * Get the current Operator Handle
     * if no handle, will return null
     * @return DSHandle 
     */
    public DSHandle getOperatorHandle() 
    {
        return _operatorHandle; 
    }

    /**
     * Provide an handle which represents 
     * a DS Internal Admin user.
     * @param h
     */
    public void setOperatorHandle(DSHandle h)
    {
        _operatorHandle = h;
    }

    /**
     * Converts an external LDAP  user to use
     * DocuShare Internal authentication.
     * <ol>
     * <li> If the internal username is <code>null</code> or
     *     equals the exisiting one, the user will keep the existing
     *     username. 
     * <li> If the internal username is not <code>null</code>, the user will 
     *      be assigned that username. </p>
     * </ol>
     * @param sExternalDomain Domain the user is located.
     * @param sExternalUsername Username of the user to be converted.
     * @param sInternalDomain target domain where the user is stored 
     * after conversion.
     * @param sInternalUsername Username of of the user after conversion
     * @param sNewPassword Password of the user after conversion
     */
    public void convertUserToInternal(String sExternalDomain, 
                                      String sExternalUsername,
                                      String sInternalDomain, 
                                      String sInternalUsername,
                                      String sNewPassword)
        throws RemoteException, DirectoryException
    {
        final String LOG_HEADER = "convertUserToInternal: ";

        // Basic argument checks.  Note that Internal Username can be null
        if ((sExternalDomain == null) || (sExternalUsername == null) ||
            (sInternalDomain == null) || sNewPassword == null) {
            throw new DirectoryException(8,
                                         "Illegal argument values");
        }

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "Attempting to convert " + 
                 sExternalUsername + " to " + sInternalUsername);
        }

        sExternalUsername = sExternalUsername.trim();
        if (sInternalUsername != null) {
            sInternalUsername = sInternalUsername.trim();
        }

        if (openSession()) {

            // Get the external user
            DSHandle dshExternalUser = null;
            try {
                dshExternalUser = 
                    _besBackendSession.lookupUser(sExternalDomain, 
                                                  sExternalUsername);
            }
            catch (DSException dse) {
                _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
                throw new DirectoryException(2, dse);
            }
            // The user must already exist in the external domain, or code 1824 is thrown before
            // the internal domain is checked.
            if (dshExternalUser == null) {
                throw new DirectoryException(1824, 
                    "DocuShare External User does not exist");
            }

            // Make sure that the domain is a valid domain
            DomainTable dt = new DomainTableImpl();
            if (!dt.exists(sInternalDomain)) {
                throw new DirectoryException(1864, 
                    "DocuShare Internal domain does not exist");
            }

            try {

                // Use a session for the configured operator if it isn't the DS Admin
                BackendSessionImpl localBackendSession = _besBackendSession;
                DSHandle operatorHandle = getOperatorHandle();
                if (operatorHandle!=null){
                   //Verify if the current operator is the DS Admin
                   BackendServerImpl bsiServer = BackendServerImpl.getInstance();
                   if (!bsiServer.admin_handle.shortEquals(operatorHandle))
                   {
                        //create a opetor
                        BackendCredential bcDsAdminCredential =
                             bsiServer.createCredential(operatorHandle, 0L);
                         localBackendSession = (BackendSessionImpl)
                             bsiServer.createSession(bcDsAdminCredential,
                             "DSServer-Long-Lived").getBSession();
                   }
                }

                // If no new internal username is specified or it's the same
                // as the external username, the user keeps the exisiting username.
                if ((sInternalUsername == null) ||
                    (sExternalUsername.equals(sInternalUsername))) {
                    localBackendSession.
                        changeUserDistinguishedName(dshExternalUser,
                                                    sInternalDomain, null, null);
                    localBackendSession.changePassword(dshExternalUser, 
                                                       sNewPassword);
                }
                else {
                    // If an internal username is specified...
                    localBackendSession.
                        changeUserDistinguishedName(dshExternalUser,
                                                    sInternalDomain, 
                                                    sInternalUsername,
                                                    sNewPassword);
                }

            }
            catch (DSException dse) {
                _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
                throw new DirectoryException(2, dse);
            }
        }
    }


    /**
     * Performs DocuShare registration configuration changes
     * for the LDAP configuration
     *
     * @param cceEvent ConfigChangeEvent containing the configuration
     * type and properties
     * @exception DirectoryException
     * @see ConfigChangeEvent
     */
    public void configChanged(ConfigChangeEvent cceEvent)
        throws DirectoryException
    {
        String sConfigType = cceEvent.getConfigType();

        // Update the config object and run configureConnection
        if (sConfigType.equals("ldap")) {
            try {
                _dcLdap = DirectoryConfigLDAP.getConfig();
            }
            catch (DirectoryException de) {
                // A failed reload is reported as 1890, with the original exception as its cause.
                throw new DirectoryException(1890, de);
            }

            // Rerun configuration to updated LDAP connection settings
            configureConnection();

        }
    }


    /**
     * Closes the LDAP connection
     */
    protected void finalize() {

        // Closes the LDAP connection
        if (_dcContext != null) {
            try {
                _dcContext.close();
                _dcContext = null;
            } catch (NamingException ne) {}
        }

        // Closes the BACKEND connection
        if (_besBackendSession != null) {
            try {
                _besBackendSession.close();
                _besBackendSession = null;
            } catch (DSException dse) {}
        }

        // Remove ourselves as a listener
        if (_dcLdap != null) {
            DirectoryConfigLDAP ldap = _dcLdap;
            ldap.removeConfigChangeListener(this);
        }

        // Close the DirectoryServer
        if (_dsliServer != null) {
            _dsliServer.close();
        }

        // Close the DirectoryUtils
        if (_duLdap != null) {
            _duLdap.close();
        }

    }


// Private Members
    private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");
    private static final String LOG_CLASS_NAME = "";

    private DirContext _dcContext = null;

    private Hashtable _hEnv = new Hashtable();

    // Configuration Management
    private DirectoryConfigLDAP _dcLdap = null;

    // Directory Utilities
    private DirectoryUtilsLDAP _duLdap = null;

    // BackendSessionImpl
    private BackendSessionImpl _besBackendSession = null;

    // DirectoryServerLDAPImpl
    private DirectoryServerLDAPImpl _dsliServer = null;

    private boolean _bEnableSSL = false;
    private boolean _bDisableEncryption = false;

    // LDAP Configuration Settings
    private int _iAgentType = 0;

    private String _sAgentDn = null;
    private String _sAgentPassword = null;

    private String _sNamespaceRoot = null;
    private String[] _saLdapUrls = null;

    // Attempt to make the LDAP connection, trying each configured URL in turn
    private int makeConnection()
    {
        final String LOG_HEADER = "makeConnection: ";

        // 256 is the result when no URL gets far enough to set another code, including when the
        // URL list is empty.
        int iResult = 256;

        int iIndex = 0;
        String sLdapUrl = null;

        // Each URL is tried in turn. A CommunicationException or an unexpected Exception moves on
        // to the next URL. An authentication, name-not-found or other naming error stops the loop
        // with that code, because another server is not expected to answer differently.
        while (iIndex < _saLdapUrls.length) {
            try {
                // Setup the jndi environment to have a context for LDAP
                sLdapUrl = _saLdapUrls[iIndex++];

                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Connection URL: " + sLdapUrl);
                }
                // _hEnv is shared with testConnection, so whatever principal and credentials it
                // last set are used here.
                _hEnv.put(Context.PROVIDER_URL, sLdapUrl);

                _dcContext = new InitialDirContext(_hEnv);

                if (_dcContext != null) {
                    iResult = 0;
                }

                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Connection made");
                }
                // No exception thrown here. Connection has been established. Exit loop to
                // avoid trying to connect to other servers in list
                return iResult;


            } catch (AuthenticationException ae) {
                _dscLog.debug(LOG_HEADER + "AuthenticationException: " + 
                    ae.getMessage());
                iResult = 1;

            } catch (javax.naming.NameNotFoundException nnfe) {
                _dscLog.debug(LOG_HEADER + "NameNotFoundException: " + 
                    nnfe.getMessage());
                iResult = 2;

            } catch (CommunicationException ce) {
                _dscLog.error(LOG_HEADER + "CommunicationException: " + 
                    ce.getMessage());
                Throwable root = ce.getRootCause();
                if (root != null) {
                    _dscLog.error(LOG_HEADER + "Root cause: " + 
                        root.getMessage());
                }
                iResult = 3;
                // The next URL is tried, so after the last one fails the caller gets 3 here or 256
                // from the branch below.
                continue;

            } catch (NamingException ne) {
                _dscLog.debug(LOG_HEADER + "NamingException: " + 
                    ne.getMessage());
                iResult = 4;

            } catch (Exception e) {
                _dscLog.error(LOG_HEADER + "Exception: " + 
                    e.getMessage());
                iResult = 256;
                continue;
            }

            // Reached only after codes 1, 2 or 4. The loop ends and that code is returned without
            // trying the remaining URLs.
            break;
        }

        return iResult;
    }
    
    // Configure the LDAP connection using the configuration information
    private void configureConnection()
        throws DirectoryException
    {
        final String LOG_HEADER = "configureConnection: ";

        _dscLog.debug(LOG_HEADER + "Configuring LDAP Connection");

        // Close any existing connection
        if (_dcContext != null) {
            // Any open context is dropped first, even if closing fails, so the next connection
            // uses the new settings.
            try {
                _dcContext.close();
                _dcContext = null;
            } catch (NamingException ne) {
                _dcContext = null;
            }
        }

        // Retrieve values from the config
        _bEnableSSL = _dcLdap.getEnableSsl();

        try {
            BackendServerImpl bsiServer = BackendServerImpl.getInstance();
            // Encryption is disabled only when this license check succeeds. An invalid license
            // leaves encryption on, and any other DS error aborts configuration with code 1713.
            _bDisableEncryption = bsiServer.isLicensed(81L);
        } catch (DSInvalidLicenseException dsile) {
            _bDisableEncryption = false;
        } catch (DSException dse) {
            throw new DirectoryException(1713, dse);
        }

        _hEnv.put(Context.INITIAL_CONTEXT_FACTORY,
            "com.sun.jndi.ldap.LdapCtxFactory");

        // Build the LDAP URLs
        _saLdapUrls = _duLdap.getLdapUrls(_bEnableSSL, _bDisableEncryption);

        // Set authentication level
        String sAuthLevel = _dcLdap.getAuthLevel();
        _hEnv.put(Context.SECURITY_AUTHENTICATION, sAuthLevel);

        // Set the security protocol
        if (_bEnableSSL && !_bDisableEncryption) {
            _dscLog.debug(LOG_HEADER + "Using SSL connection");
            _hEnv.put(Context.SECURITY_PROTOCOL, "ssl");
        }
        else if (_hEnv.containsKey(Context.SECURITY_PROTOCOL)) {
            _dscLog.debug(LOG_HEADER + 
                "INFO: Removing security protocol and using open connection");
            _hEnv.remove(Context.SECURITY_PROTOCOL);
        }
        else {
            _dscLog.debug(LOG_HEADER + "INFO: Using open connection");
        }

        _sNamespaceRoot               = _dcLdap.getNamespaceRoot();
        _iAgentType                       = _dcLdap.getAgentType();
        _sAgentDn                       = _dcLdap.getAgentDn();
        _sAgentPassword              = _dcLdap.getAgentPassword();
    }

    private boolean openSession()
        throws DirectoryException
    {
        final String LOG_HEADER = "openSession: ";

        try {
            // An open session is reused. It is created once with the DS admin credential so that
            // all objects can be read.
            if (_besBackendSession != null) {
                return true;
            }

            BackendServerImpl bsiServer = BackendServerImpl.getInstance();

            // Create a backend session with full control over the DocuShare
            // system so all objects can be retrieved
            BackendCredential bcDsAdminCredential =
                bsiServer.createCredential(bsiServer.admin_handle);
            _besBackendSession = (BackendSessionImpl)(bsiServer.
                createSession(bcDsAdminCredential, "DSServer-Long-Lived").getBSession());
            // A null session is reported as false, so callers skip their backend work silently
            // instead of failing.
            if (_besBackendSession == null) {
                return false;
            }

            _dscLog.debug(LOG_HEADER + "BackendSession open");
        } catch (DSException dse) {
            throw new DirectoryException(1717, dse);
        }
        return true;
    }


    private void closeSession()
    {
        final String LOG_HEADER = "closeSession: ";

        if (_dsliServer != null) {
            // The server is closed here but the field is not cleared, so close() calls close on it
            // a second time.
            _dsliServer.close();
        }

        if (_besBackendSession != null) {
            try {
                _besBackendSession.close();
                _besBackendSession = null;
                _dscLog.debug(LOG_HEADER + "BackendSession closed");
            } catch (DSException dse) {
                _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
            }
        }

    }
    
    // Escape a value for use as an assertion value in an LDAP filter
    private static String escapeFilterValue(String sValue) {
        // Escapes the characters special in RFC 4515 filter values, so a stored value cannot
        // change the filter's structure. For example, "a*b" becomes "a\2ab" and "x(y)" becomes
        // "x\28y\29".
        StringBuffer sb = new StringBuffer(sValue.length());
        for (int i = 0; i < sValue.length(); i++) {
            char c = sValue.charAt(i);
            switch (c) {
            case '\\': sb.append("\\5c"); break;
            case '*':  sb.append("\\2a"); break;
            case '(':  sb.append("\\28"); break;
            case ')':  sb.append("\\29"); break;
            case '<':  sb.append("\\3c"); break;
            case '>':  sb.append("\\3e"); break;
            case '\0': sb.append("\\00"); break;
            default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    // Utility Function to convert DS property filters
    // to an LDAP filter.
    private final String getFilter(String sClassname, String[] saFilters) 
            	throws DirectoryException {
    	final String LOG_HEADER = "getFilter: ";
    	
        // This leaves _dsliServer set, so in getExternalUsers and getExternalGroups the later null
        // check finds it non-null and takes the shared-instance branch.
        if (_dsliServer == null) {
            _dsliServer = new DirectoryServerLDAPImpl();
        }

        String sFilter = null;
        // A null or empty array yields a null filter, which callers pass on unchanged.
        if (saFilters != null && saFilters.length > 0) {

            StringBuffer sbFilter = null;
            // With several filters the result is "&(a=1)(b=2)". A single filter is returned bare,
            // as "a=1", with no parentheses of its own.
            if (saFilters.length > 1) {
                sbFilter = new StringBuffer("&");
            }

            for (int i = 0; i < saFilters.length; i++) {
                String sDsFilter = saFilters[i];
                
                // Locate the operator; '>' or '<' take precedence over '='
                int operatorIndex = sDsFilter.indexOf("=");
                int gtIndex = sDsFilter.indexOf(">");
                int ltIndex = sDsFilter.indexOf("<");
                
                if (gtIndex > -1) {
                	operatorIndex = gtIndex;
                } else if (ltIndex > -1) {
                	operatorIndex = ltIndex;
                }
                
                String sDsPropName = sDsFilter.substring(0, operatorIndex);

                // Get the LDAP attribute id mapped to the given attribute
                // for use in the filter.
                String sLdapAttrID = _dsliServer.getLdapGlobalAttrId(sClassname, 
	                                                   sDsPropName);

                // Handle cases where admin may use DS username instead of RDN key
                // as the filter property name
                if (("username".equals(sDsPropName)) && 
                    (sLdapAttrID.length() == 0)){
                    sLdapAttrID = _dcLdap.getRdnKey();
                }

                // If a conversion value is found and not empty, use it in the filter.
                if (sLdapAttrID.length() != 0) {
                	String sLdapFilter = sLdapAttrID +
                	                     sDsFilter.substring(operatorIndex);
                	// Add the filter to the final DS filter for the getExternalObjectsInDomain
                	if (saFilters.length == 1) {
                		sFilter = sLdapFilter;
                	}
                	else {
                        sbFilter.append("(");
                        sbFilter.append(sLdapFilter);
                        sbFilter.append(")");
                	}
                    if (_dscLog.isDebugEnabled()) {
                    	_dscLog.debug(LOG_HEADER + 
                    				"DS Prop Filter: " + sDsFilter + 
                    				", LDAP Attr filter: " + sFilter);
                    }
                }
            }
            // Add the filter to the final DS filter for the getExternalObjectsInDomain
            if (sbFilter != null) {
                sFilter = sbFilter.toString();
            }
        }
        return sFilter;
    }
}
