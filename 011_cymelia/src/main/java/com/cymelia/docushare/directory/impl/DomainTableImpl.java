package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.impl.ConfigChangeEvent;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.impl.AuthenticationConfigCommon;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.BackendSessionImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

/**
 ** Domain Table
 **
 ** Reads and provides access to the DocuShare domains.
 **
 ** Row Layout (keyed by domain name)
 ** ----------------------------------
 ** [0]  <domain type> - System, Inactive, External, Internal
 ** [1]  <authentication label>
 ** [2]  <authentication locator>
 ** [3]  <directory label>
 ** [4]  <directory locator>
 ** [5]  <editable> - true, false
 ** [6]  <operation> - [REMOVE], [REMOVEALL], [RENAME]
 ** [7]  <oper. data> - (argument to operation)
 ** [8]  <enableSubtreeSearch> - true, false
 ** [9]  <enableListener> - true, false
 ** [10] <lastUpdate> - GMT time stamp of the last sync with the external directory
 ** [11] <LdapServerConfig>
 **
 ** Method Summary
 ** <p>The following methods are provided </p>
 ** list<enum> refer also getDomainTableRow
 ** getDomainTable
 ** getDomainTableRow
 ** exists
 ** isInactive
 ** isExternal
 ** isInternal
 ** isEnableSubtreeSearch
 ** hasEnableListener
 ** isEnableListener
 ** getLastSyncTimeStamp(domain)
 ** getLdapServer
 ** setAndSaveLastSyncTimeStamp()
 */
public class DomainTableImpl implements DomainTable, ConfigChangeListener {
    /*------------------------------------------------------------------*\
    |* ---- CONSTRUCTORS                                                *|
    \*------------------------------------------------------------------*/

    /**
    ** Constructs a domain table instance.
    **
    ** @exception com.cymelia.docushare.directory.DirectoryException
    **            if the directory service is not running or the configuration cannot be read.
    */
    public
    DomainTableImpl (
    )
    throws DirectoryException
    {
        // Construction is refused only in the exact "Not Running" state; any other state string is
        // accepted.
        String sState = DirectoryService.getState();
        if ("Not Running".equals(sState))
        {
            throw new DirectoryException (1701,
                                          "Domain Table - Invalid service state: " + sState);
        }

        // initialize the directory service configuration
        _dcCommon = DirectoryConfigCommon.getConfig();
    }



    /*------------------------------------------------------------------*\
    |* ---- PUBLIC METHODS                                               *|
    \*------------------------------------------------------------------*/

    /**
    *** This method returns an array of all domains maintained by DocuShare.
    *** Includes inactive domains but not DSI domains
    ***
    *** @return             Array of domains
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String[] listDomains() throws DirectoryException
    {
        return listDomains(TYPE_DOMAINS_ALL);
    }

    /**
    *** This method returns an array of enabled domains.
    *** The system domain is always included; other domains are included when
    *** both their authentication and directory providers are enabled.
    ***
    *** @return             Array of enabled domains
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String[] listDomainsEnabled() throws DirectoryException
    {
        return listDomains(TYPE_DOMAINS_ENABLED);
    }

    /**
    *** This method returns an array of editable domains.
    ***
    *** @return             Array of editable domains
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String[] listDomainsEditable() throws DirectoryException
    {
        return listDomains(TYPE_DOMAINS_EDITABLE);
    }

    /**
    *** This method returns an array of internal domains.
    *** Includes the system domain and all internal domains.
    ***
    *** @return             Array of internal domains
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String[] listDomainsInternal() throws DirectoryException
    {
        return listDomains(TYPE_DOMAINS_INTERNAL);
    }

    /**
    *** This method returns an array of internal domains marked as editable
    *** Includes editable internal domains but no system domain.
    ***
    *** @return             Array of internal domains
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String[] listDomainsInternalEditable() throws DirectoryException
    {
        return listDomains(TYPE_DOMAINS_INTERNAL_EDITABLE);
    }

    /**
    *** This method returns an array of external domains.
    *** Excludes internal and DSI domains.
    ***
    *** @return             Array of externel domains
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String[] listDomainsExternal() throws DirectoryException
    {
        return listDomains(TYPE_DOMAINS_EXTERNAL);
    }

    /**
    *** This method returns an array of inactive domains.
    *** Includes inactive domains and DSI domains.
    ***
    *** @return             Array of inactive domains
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String[] listDomainsInactive() throws DirectoryException
    {
        return listDomains(TYPE_DOMAINS_INACTIVE);
    }

    /**
    *** This method returns domain table.
    ***
    *** @return               Table of domain records.
    *** @exception DirectoryException If the domain table does not exist.
    **/
    @Override
    public Hashtable getDomainTable() throws DirectoryException
    {
        if ( _dcCommon == null )
        {
            throw new DirectoryException (1881,
                        "Unable to obtain directory common config");
        }
        return _dcCommon.getDomainTable();
    }

    @Override
    public String[] getDomainTableRow (String domainname) throws DirectoryException
    {
        return (String[]) getDomainTable().get(domainname);
    }

    /**
    *** This method returns the type of the given domain.
    ***
    *** @param             domain (may not be null)
    ***
    *** @return             Type of domain (empty if undefined)
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String getDomainType(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        // Unknown domains return an empty string. A null name may throw from Hashtable.get.
        return (saDomain != null) ? saDomain[0] : "";
    }

    /**
    *** This method returns the user and group authentication directory label of the given domain.
    ***
    *** @param             domain (may not be null)
    ***
    *** @return             Provider label (empty if undefined)
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String getDomainAuthenticationLabel(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? saDomain[1] : "";
    }
  /**
    *** This method returns the user and group authentication directory locator of the given domain.
    ***
    *** @param             domain (may not be null)
    ***
    *** @return             Provider locator (empty if undefined)
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String getDomainAuthenticationLocator(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? saDomain[2] : "";
    }

    /**
    *** This method returns the user and group retrieval directory label of the given domain.
    ***
    *** @param             domain (may not be null)
    ***
    *** @return             Provider label (empty if undefined)
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String getDomainDirectoryLabel(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? saDomain[3] : "";
    }

    /**
    *** This method returns the user and group retrieval directory locator of the given domain.
    ***
    *** @param             domain (may not be null)
    ***
    *** @return             Provider locator (empty if undefined)
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public String getDomainDirectoryLocator(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? saDomain[4] : "";
    }



    /**
    *** This method returns boolean, indicating whether the domain exists in the domain
    *** table or not.
    ***
    *** @param             domain
    ***
    *** @return             true when domain exists
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public boolean exists(String domain) throws DirectoryException
    {
        // getDomainTable throws rather than returning null when the config is missing, so this
        // check only catches a null table from the config itself.
        if ((getDomainTable() == null) || (domain == null))
        {
            return false;
        }

        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? true : false;
    }

    /**
    *** This method returns boolean, indicating whether the domain was
    *** chosen to enable LDAP URL subtree searching.
    ***
    *** @param             domain
    ***
    *** @return             true when domain enabled
    **/
    @Override
    public boolean isEnableSubtreeSearch(String domain)
    {
      return isFeatureEnabled(domain, 8);
    }

    /**
    ** Whether the realtime sync feature is enabled for an external domain.
    **
    ** @return true if realtime sync is enabled.
    */
    @Override
    public boolean hasEnableListener()
    {
      try
      {
        String[] extDomains = listDomainsExternal();
        for (int i = 0; i < extDomains.length; i++)
        {
          if (isEnableListener(extDomains[i]))
            return true;
        }
        return false;
      }
      catch (Exception e)
      {
        // Any failure while listing or checking is reported as "not enabled".
        return false;
      }
    }
    /**
    ** Whether the realtime sync feature is enabled for a specified external domain.
    **
    ** @return true if realtime sync is enabled.
    */
    @Override
    public boolean isEnableListener(String domain)
    {
      return isFeatureEnabled(domain, 9);
    }

    private boolean isFeatureEnabled(String domain, int index)
    {
      boolean ret = false;
      try
      {
          // Any exception, including a missing table, a short row, or an out-of-range index, is
          // read as "not enabled".
          String[] saDomain = (String[]) getDomainTable().get(domain);
          if (saDomain == null)
              return ret;
          String isEnable = saDomain[index];
          if (isEnable != null)
          {
              // Only the text "true", in any letter case, enables a feature.
              if (isEnable.equalsIgnoreCase("true"))
                  ret = true;
          }
      }
      catch (Exception e) {}

      return ret;
    }

    /**
    *** This method returns the string attribute data for a domain
    **/
    private String getStringAttribute(String domain, int index)
    {
      String attr = "";
      try
      {
          String[] saDomain = (String[]) getDomainTable().get(domain);
          if (saDomain == null)
              return attr;
          attr = saDomain[index];
          // A stored literal "null" is treated as missing, like a real null.
          if (attr == null || attr.equalsIgnoreCase("null"))
            attr = "";
      }
      catch (Exception e) {}

      return attr;
    } // end getStringAttribute

    /**
    *** This method returns the LDAP Server config info
    **/
    @Override
    public String getDomainLdapServerConfig(String domain)
    {
      return getStringAttribute(domain, 11);
    }

    /**
    *** This method returns the last sync time stamp for a domain
    **/
    @Override
    public String getLastSyncTimeStamp(String domain)
    {
      return getStringAttribute(domain, 10);
    } // end getLastSyncTimeStamp

    /**
    *** This method returns the LDAP server config info for a domain
    **/
    @Override
    public String getLdapServer(String domain)
    {
      String ldapConfig;

      ldapConfig = getStringAttribute(domain, 11);

      return ldapConfig;
    } // end method getLdapServer

    //--------------------//--------------------//--------------------//--------------------

    private String getCurrentTimeStamp()
    {
      String ts;
      Date current = new Date();

      // substract 10 minutes
      long theTime = current.getTime();
      // The stamp is set 10 minutes behind now, so a sync started from this stamp also covers
      // changes made just before it. For example, 12:30:00 GMT gives "20xxMMdd122000".
      theTime -= 10 * 60 * 1000;
      current.setTime(theTime);

      // The format is 14 digits with no separators, and it is always in GMT regardless of the
      // server's zone, matching the row layout's [10] column.
      SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

      ts = sdf.format(current);

      return ts;
    }

    /**
    *** This method saves the current time stamp to DSDB
    *** for all external domains with the listener enabled.
    **/
    @Override
    public void setAndSaveLastSyncTimeStamp()
    {
      String ts;
      Hashtable dt;
      String[] saDomain, extDomain;

      ts = getCurrentTimeStamp();
      try {
        // Get all external domains
        dt = getDomainTable();
        extDomain = listDomainsExternal();
        for (int i = 0; i < extDomain.length; i++)
        {
          if (isEnableListener(extDomain[i]))
          {
            saDomain = (String[]) dt.get(extDomain[i]);
            if (saDomain != null)
            {
              // The row array is changed in place inside the table returned by getDomainTable, and
              // that same table is then passed to setDomainTable.
              saDomain[10] = ts;
            }
          }
        }

        // Save the domain table back to the DSDB
        _dcCommon.setDomainTable (dt);
        _dcCommon.save();
        _dcCommon.reload();
      }
      catch (Exception e) {}

    } // end setAndSaveLastSyncTimeStamp

  /**
   *** This method saves the current time stamp to DSDB for a particular external domain
   **/
  @Override
  public void
  setAndSaveLastSyncTimeStamp(
      String domain
      )
  {
    boolean needUpdate = false;
    String ts;
    Hashtable dt;
    String[] saDomain, extDomain;

    ts = getCurrentTimeStamp();
    try {
      // Get all external domains
      dt = getDomainTable();
      extDomain = listDomainsExternal();
      for (int i = 0; i < extDomain.length; i++)
      {
        // Only names returned by listDomainsExternal are matched, so a domain that is not external
        // is never stamped and nothing is saved.
        if (extDomain[i].equals(domain))
        {
          saDomain = (String[]) dt.get(extDomain[i]);
          if (saDomain != null)
          {
            saDomain[10] = ts;
            needUpdate = true;
          }
          break;
        }
      }

      // Nothing is written back unless a matching external row was found and stamped.
      if (needUpdate)
      {
        // Save the domain table back to the DSDB
        _dcCommon.setDomainTable (dt);
        _dcCommon.save();
        _dcCommon.reload();
      }
    }
    catch (Exception e) {}

  } // end setAndSaveLastSyncTimeStamp

    /*------------------------------------------------------------------*\
    |* ---- CHECK METHODS (boolean)                                      *|
    \*------------------------------------------------------------------*/

    /**
    *** This method returns a boolean (true) if the domain is a system domain or false.
    ***
    *** @param             domain
    ***
    *** @return             true if the domain is system, else false
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public boolean isSystem(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? saDomain[0].equals("System") : false;
    }

    /**
    *** This method returns a boolean (true) if the domain is inactive (disabled) or false.
    ***
    *** @param             domain
    ***
    *** @return             true if the domain is inactive, else false
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public boolean isInactive(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        // A name ending in "_DSI_" counts as inactive only when it also has a row, because the row
        // check comes first.
        if (saDomain != null && (saDomain[0].equals("Inactive")
                                 || domain.endsWith("_DSI_")))
          return true;

        return false;
    }

    /**
    *** This method returns a boolean (true) if the domain is external or false.
    ***
    *** @param             domain
    ***
    *** @return             true if the domain is external, else false
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public boolean isExternal(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? saDomain[0].equals("External") : false;
    }

    /**
    *** This method returns a boolean (true) if the domain is internal or false.
    ***
    *** @param             domain
    ***
    *** @return             true if the domain is internal, else false
    *** @exception DirectoryException If the domain table does not exist
    **/
    @Override
    public boolean isInternal(String domain) throws DirectoryException
    {
        // System domain is also internal for our purpose.
        if (isSystem(domain))
            return true;

        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? saDomain[0].equals("Internal") : false;
    }


    /*------------------------------------------------------------------*\
    |* ---- EVENT LISTENING                                              *|
    \*------------------------------------------------------------------*/

    /**
    ** This method listens to directory config change events.
    **
    ** @param cceEvent          Event containing the raw update information.
    **
    ** @exception com.cymelia.docushare.directory.DirectoryException
    ** If error erupts processing change request.
    */
    @Override
    public void configChanged (ConfigChangeEvent cceEvent) throws DirectoryException
    {
        String sConfigType = cceEvent.getConfigType();
        // Only "common" changes reload the config; other types are ignored. A null config type
        // throws here.
        if (sConfigType.equals("common"))
        {
            try
            {
                _dcCommon = DirectoryConfigCommon.getConfig();
            }
            catch (DirectoryException de)
            {
                throw new DirectoryException (1890, de);
            }
        }
    }



    /*------------------------------------------------------------------*\
    |* ---- PROTECTED ALORITHM METHODS                                           *|
    \*------------------------------------------------------------------*/

    /**
    *** This method returns a boolean (true) if the domain is editable or false.
    ***
    *** @param             domain
    ***
    *** @return             true if the domain is editable, else false
    *** @exception DirectoryException If the domain table does not exist
    **/
    protected boolean isEditable(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        // Boolean parses only "true" (ignoring case) as true; any other value, including null,
        // gives false.
        return (saDomain != null) ? new Boolean(saDomain[5]).booleanValue() : false;
    }

    /**
    *** This method returns the operation set against this domain.
    ***
    *** @param             domain
    ***
    *** @return             The operation set against this domain, or empty if the domain is unknown
    *** @exception DirectoryException If the domain table does not exist
    **/
    protected String getDomainOperation(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? saDomain[6] : "";
    }

    /**
    *** This method returns the argument of the operation set against this domain.
    ***
    *** @param             domain
    ***
    *** @return             The operation data, or empty if the domain is unknown
    *** @exception DirectoryException If the domain table does not exist
    **/
    protected String getDomainOperationData(String domain) throws DirectoryException
    {
        String[] saDomain = (String[]) getDomainTable().get(domain);
        return (saDomain != null) ? saDomain[7] : "";
    }

    /**
    *** This method provides a boolean (true) if there are objects owned by any user in the domain.
    ***
    *** @param             domain
    *** @return             true if there are objects assigned to any users of the domain, else false
    *** @exception DirectoryException If the domain table does not exist
    **/
    protected boolean hasContentOwners(String domain) throws DirectoryException
    {
        final String LOG_HEADER = "hasContentOwners: ";
        if (openSession() == true)
        {
            try {
                // getUsers reads every User instance and filters by domain on the client, so the
                // cost grows with the total number of users.
                Iterator iUserHandles = getUsers(domain).iterator();
                DSHandle dshUser;
                while (iUserHandles.hasNext())
                {
                    dshUser = (DSHandle)iUserHandles.next();
                    int iContentCount = _besBackendSession.getSourceCount("owner", dshUser, false);
                    // The count must be above 1, not above 0. This mirrors
                    // prepareDomainForDeletion, which skips the user's own handle among its owned
                    // objects, so a count of 1 is taken to be the user alone.
                    if (iContentCount > 1)
                    {
                        return true;
                    }
                }
            }
            catch (DSException dse) {
                throw new DirectoryException(2, dse);
            }
        }
        return false;
    }

    /**
    *** This method provides a boolean (true) if a user of the current domain also exists in the target domain.
    ***
    *** @param             sCurrentDomain
    *** @param             sTargetDomain
    *** @return             true if the user exists in another domain, else false.
    *** @exception DirectoryException If the domain table does not exist.
    **/
    protected boolean userExists(String sCurrentDomain, String sTargetDomain) throws DirectoryException
    {
        final String LOG_HEADER = "userExists: ";
        if (openSession() == true)
        {
            try {
                String[] saUserSet = new String[]{"domain", "username"};
                // All users are scanned. For each user in the current domain, the username is
                // looked up in the target domain, and the first match ends the scan.
                DbResultIterator dbriResults = _besBackendSession.instances("User",
                                               new DSSelectSet(saUserSet),
                                               4, null, null);
                DbResultItem dbriUser;
                while (dbriResults.hasNext())
                {
                    dbriUser = dbriResults.next();
                    String sUserDomain = (String)(dbriUser.getProperties().get("domain"));
                    if ( sCurrentDomain.equals(sUserDomain) )
                    {
                        String sUsername = (String)(dbriUser.getProperties().get("username"));
                        DSHandle dshUser = _besBackendSession.lookupUser(sTargetDomain, sUsername);
                        if ( dshUser != null )
                        {
                            return true;
                        }
                    }
                }
            }
            catch (DSException dse) {
                throw new DirectoryException(2, dse);
            }
        }
        return false;
    }

    /**
    *** This method prepares a domain for deletion/removal.
    *** For [REMOVE] and [REMOVEALL] the users of the domain are deleted (objects they own are
    *** expunged first) and then the groups of the domain are deleted.
    *** Any other operation is handled as a rename to the new domain.
    ***
    *** @param             sOldDomain
    *** @param             sNewDomain
    *** @param             sOperation
    *** @return             true if successfully changed, else false.
    *** @exception DirectoryException If anything goes amiss.
    **/
    protected boolean prepareDomainForDeletion(String sOldDomain, String sNewDomain, String sOperation)
        throws DirectoryException
    {
        final String LOG_HEADER = "deleteDomain: ";
        boolean bSuccess = false;

        if ("[REMOVEALL]".equals(sOperation) || "[REMOVE]".equals(sOperation))
        {
            if (openSession() == true)
            {
                try
                {
                    Iterator iUserHandles = getUsers(sOldDomain).iterator();
                    DSHandle dsHandle;
                    while (iUserHandles.hasNext())
                    {
                        dsHandle = (DSHandle)iUserHandles.next();
                        // Same "more than 1" threshold as hasContentOwners. At or below it, the
                        // user is deleted without any expunge.
                        if (_besBackendSession.getSourceCount("owner",dsHandle,false) > 1)
                        {
                            // expunge the objects owned by the user
                            ArrayList ownedObjList = new ArrayList ();

                            // If fetching the owned objects fails, the error is ignored and the
                            // list stays empty. The expunge then runs with no handles and the user
                            // is still deleted.
                            DbResultIterator ownedObjects = null;
                            try
                            {
                                ownedObjects = _besBackendSession.getOwnedObjects (dsHandle,
                                    new DSSelectSet(new String[]{"title"}));
                            }
                            catch (Exception e)
                            {
                            }

                            if (ownedObjects != null)
                            {
                                while (ownedObjects.hasNext())
                                {
                                    DbResultItem obj = ownedObjects.next();
                                    // skip the user object itself
                                    if (!obj.getHandle().equals(dsHandle))
                                    {
                                        ownedObjList.add (obj.getHandle());
                                    }
                                }
                            }
                            // The owned objects are expunged before the user is deleted, so
                            // nothing is left owned by a deleted user.
                            _besBackendSession.expungeObjects((DSHandle [])ownedObjList.toArray(new DSHandle[0]),
                                    DSSelectSet.NO_PROPERTIES, false);
                            // delete user
                            _besBackendSession.deleteObjects(new DSHandle[]{dsHandle}, (new DSSelectSet()), true);
                        }
                        else
                        {
                            // delete user
                            _besBackendSession.deleteObjects(new DSHandle[]{dsHandle}, (new DSSelectSet()), true);
                        }
                    }

                    // delete the groups of the domain
                    Iterator iGroupHandles = getGroups(sOldDomain).iterator();
                    while (iGroupHandles.hasNext())
                    {
                        dsHandle = (DSHandle)iGroupHandles.next();
                        _besBackendSession.deleteObjects(new DSHandle[]{dsHandle}, (new DSSelectSet()), true);
                    }

                    bSuccess = true;
                }
                catch (DSException dse) {
                    throw new DirectoryException(2, dse);
                }
            }
        }
        else // "[RENAME]"
        {
            bSuccess = prepareDomainForRenaming(sOldDomain, sNewDomain);
        }
        return (bSuccess);
    }

    /**
    *** This method prepares a domain for renaming.
    *** The users and groups of the old domain are moved to the new domain.
    *** Renaming a system domain also requires a schema change on user.domain and group.domain values.
    **
    *** @param             sOldDomain
    *** @param             sNewDomain
    *** @return             true if successfully renamed, else false.
    *** @exception DirectoryException If anything goes amiss.
    **/
    protected boolean prepareDomainForRenaming(String sOldDomain, String sNewDomain) throws DirectoryException
    {
        final String LOG_HEADER = "renameDomain: ";
        // A rename to the same name does nothing and counts as success, without opening a session.
        if (sOldDomain.equals(sNewDomain) == true)
        {
                return true;
        }
        boolean bSuccess = false;
        if (openSession() == true)
        {
            try {
                // assign the new domain to each user of the old domain
                Iterator iUserHandles = getUsers(sOldDomain).iterator();
                DSHandle dshUser;
                while (iUserHandles.hasNext())
                {
                    dshUser = (DSHandle)iUserHandles.next();
                    // Passing null for the last two arguments leaves only the domain part of the
                    // user's name to change.
                    _besBackendSession.changeUserDistinguishedName(dshUser, sNewDomain, null, null);
                }
                // Handle for Group object
                Iterator iGroupHandles = getGroups(sOldDomain).iterator();
                while (iGroupHandles.hasNext())
                {
                    _besBackendSession.changeGroupDomain((DSHandle)iGroupHandles.next(), sNewDomain);
                }

                // For the system domain the default value of the domain property has to change.
                // Inspect the User and Group class schemas from the server, find the domain propdesc,
                // construct a new propdesc and modify the schema.
                if (isSystem(sOldDomain) == true)
                {
                    // Get the DSClasses from the BackendServer
                    BackendServerImpl bsiServer = BackendServerImpl.getInstance();
                    DbClass[] dbcaClasses = bsiServer.getDSClasses();
                    DSPropDesc[] dspdaUser = null;
                    DSPropDesc[] dspdaGroup = null;
                    int i;
                    for (i = 0; i < dbcaClasses.length; i++)
                    {
                        if (dbcaClasses[i].name.equals("User"))
                        {
                            dspdaUser = dbcaClasses[i].propDescs;
                        }
                        else
                        if (dbcaClasses[i].name.equals("Group"))
                        {
                            dspdaGroup = dbcaClasses[i].propDescs;
                        }
                    }

                    DSStringPropDesc dsspdDomainUserOld = null;
                    DSStringPropDesc dsspdDomainGroupOld = null;

                    // If the User or Group class, or its "domain" property, is not found, a null
                    // dereference follows; only DSException is caught below.
                    for (i = 0; i < dspdaUser.length; i ++)
                    {
                        if (dspdaUser[i].getName().equals("domain"))
                        {
                            dsspdDomainUserOld  = (DSStringPropDesc)dspdaUser[i];
                            break;
                        }
                    }
                    for (i = 0; i < dspdaGroup.length; i ++)
                    {
                        if (dspdaGroup[i].getName().equals("domain"))
                        {
                            dsspdDomainGroupOld  = (DSStringPropDesc)dspdaGroup[i];
                            break;
                        }
                    }

                    // Create a new DSStringPropDesc which is essentially identical to the one
                    // returned in the DSClass definition, but modified so that its defaultValue
                    // is set to the new domain name, and use this for purposes of modifying the
                    // user schema.
                    DSPropDesc dspdDomainUserNew = new DSStringPropDesc
                        (dsspdDomainUserOld.getType(),
                         dsspdDomainUserOld.getName(),
                         dsspdDomainUserOld.getDeclaredClassName(),
                         dsspdDomainUserOld.isSystem(),
                         dsspdDomainUserOld.isReadOnly(),
                         dsspdDomainUserOld.isRequired(),
                         dsspdDomainUserOld.isSearchable(),
                         dsspdDomainUserOld.isBasicIdentifier(),
                         dsspdDomainUserOld.isVisible(),
                         dsspdDomainUserOld.isExternal(),
                         dsspdDomainUserOld.isExternalReadonly(),
                         dsspdDomainUserOld.size(),
                         sNewDomain);

                    DSPropDesc dspdDomainGroupNew = new DSStringPropDesc
                        (dsspdDomainGroupOld.getType(),
                         dsspdDomainGroupOld.getName(),
                         dsspdDomainGroupOld.getDeclaredClassName(),
                         dsspdDomainGroupOld.isSystem(),
                         dsspdDomainGroupOld.isReadOnly(),
                         dsspdDomainGroupOld.isRequired(),
                         dsspdDomainGroupOld.isSearchable(),
                         dsspdDomainGroupOld.isBasicIdentifier(),
                         dsspdDomainGroupOld.isVisible(),
                         dsspdDomainGroupOld.isExternal(),
                         dsspdDomainGroupOld.isExternalReadonly(),
                         dsspdDomainGroupOld.size(),
                         sNewDomain);

                    // Use the schema change element passing in new (modified) propdesc defnition.
                    // We can then pass the change spec to the backend's modifySchema specifying the
                    // union of a single element.
                    DSPropDesc[] dspdaModify = new DSPropDesc[1];
                    // The one-element array is reused for the Group change. This works because
                    // each modifySchema call is made before the slot is overwritten.
                    dspdaModify[0] = dspdDomainUserNew;
                    DbConnection.SchemaChangeElement sce = new DbConnection.SchemaChangeElement("User",
                                                dspdaModify, null, null);
                    _besBackendSession.modifySchema
                            (new DbConnection.SchemaChangeElement[]{sce});
                    dspdaModify[0] = dspdDomainGroupNew;
                    sce = new DbConnection.SchemaChangeElement("Group",
                                                dspdaModify, null, null);
                    _besBackendSession.modifySchema
                            (new DbConnection.SchemaChangeElement[]{sce});
                }
                bSuccess = true;
            }
            catch (DSException dse) {
                throw new DirectoryException(2, dse);
            }
        }
        return bSuccess;
    }


    /**
     * Closes the backend session and stops listening to config changes. The instance can still
     * reopen a session lazily afterwards.
     */
    public void close ()
    {
        closeSession();
        if (_dcCommon != null)
        {
            _dcCommon.removeConfigChangeListener (this);
        }
    }

    /**
    *** Finalize
    **/
    @Override
    protected void finalize()
    {
        // Cleanup at garbage collection mirrors close() in case close() was never called.
        if (_besBackendSession != null)
        {
            try
            {
                _besBackendSession.close();
                _besBackendSession = null;
            }
            catch (DSException dse) { /* ignore */ }
        }
        if (_dcCommon != null)
        {
            _dcCommon.removeConfigChangeListener (this);
        }
    }

    /*------------------------------------------------------------------*\
    |* ---- PRIVATE ALGORITHM METHODS                                    *|
    \*------------------------------------------------------------------*/

    private String[] listDomains(int iType) throws DirectoryException
    {
        // get domain table
        Hashtable hDomainTable = getDomainTable();
        // The buffer is sized to the whole table because no list can hold more names than there
        // are rows; unused tail slots stay null until the array is trimmed below.
        String[] saDomainBuffer = new String[hDomainTable.size()];
        int iDomainCount = 0;
        switch(iType)
        {
        // Slot 0 is reserved for the system domain, so the other names start at index 1. If the
        // table has no system row, slot 0 stays null in the result.
        case TYPE_DOMAINS_ALL:
            // reserve the first slot of the array for the system domain
            iDomainCount++;
            // Iterate on keys and pick the values.
            Enumeration eKeys = hDomainTable.keys();
            while (eKeys.hasMoreElements() == true)
            {
                String sDomain = (String)eKeys.nextElement();
                if (sDomain.endsWith("_DSI_") == false)
                {
                    String sDomainType = getDomainType(sDomain);
                    if(sDomainType.equals("System"))
                    {
                        // TYPE_DOMAINS_ALL is 0, so this index is the reserved first slot;
                        // changing the constant's value would move the system domain elsewhere.
                        saDomainBuffer[TYPE_DOMAINS_ALL] = sDomain;
                        continue;
                    }
                    // When there is no system row, this loop can fill every slot from 1 upward. A
                    // table of N non-DSI rows would then need N+1 slots, one more than the buffer
                    // has.
                    saDomainBuffer[iDomainCount++] = sDomain;
                }
            }
            break;
        case TYPE_DOMAINS_EDITABLE:
            // Iterate on keys - pick values
            Enumeration eKeys2 = hDomainTable.keys();
            while (eKeys2.hasMoreElements() == true)
            {
                String sDomain = (String)eKeys2.nextElement();
                if (sDomain.endsWith("_DSI_") == false)
                {
                    String[] saRow = (String[])hDomainTable.get(sDomain);
                    if (new Boolean(saRow[5]).booleanValue() == true)
                    {
                        saDomainBuffer[iDomainCount++] = sDomain;
                    }
                }
            }
            break;
        // Slot 0 is held for the system domain here too. Only "System" and "Internal" rows are
        // placed; every other type is skipped.
        case TYPE_DOMAINS_INTERNAL:
            // Find and place all internal domains - reserve the first slot for the system domain.
            // Iterate on keys.
            iDomainCount++;
            Enumeration eKeys3 = hDomainTable.keys();
            while (eKeys3.hasMoreElements() == true)
            {
                String sDomain = (String)eKeys3.nextElement();
                if (sDomain.endsWith("_DSI_") == false)
                {
                    String sDomainType = getDomainType(sDomain);
                    if(sDomainType.equals("System"))
                    {
                        saDomainBuffer[0] = sDomain;
                    }
                    if (sDomainType.equals("Internal"))
                    {
                        saDomainBuffer[iDomainCount++] = sDomain;
                    }
                }
            }

            break;
        case TYPE_DOMAINS_INTERNAL_EDITABLE:
            // Iterate on keys.
            Enumeration eKeys4 = hDomainTable.keys();
            while (eKeys4.hasMoreElements() == true)
            {
                String sDomain = (String)eKeys4.nextElement();

                if (sDomain.endsWith("_DSI_") == false && getDomainType(sDomain).equals("Internal"))
                {
                    String[] saRow = (String[])hDomainTable.get(sDomain);
                    if (new Boolean(saRow[5]).booleanValue() == true)
                    {
                        saDomainBuffer[iDomainCount++] = sDomain;
                    }
                }
            }
            break;

        case TYPE_DOMAINS_EXTERNAL:
            // Find and place all external domains.
            // Iterate on keys.
            Enumeration eKeys5 = hDomainTable.keys();
            while (eKeys5.hasMoreElements() == true)
            {
                String sDomain = (String)eKeys5.nextElement();
                if (sDomain.endsWith("_DSI_") == false && getDomainType(sDomain).equals("External"))
                {
                    saDomainBuffer[iDomainCount++] = sDomain;
                }
            }
            break;
        case TYPE_DOMAINS_ENABLED:
            // Iterate on keys
            iDomainCount++; // system always enabled
            Enumeration eKeys6 = hDomainTable.keys();
            while (eKeys6.hasMoreElements() == true)
            {
                String sDomain = (String)eKeys6.nextElement();
                if (sDomain.endsWith("_DSI_") == false)
                {
                    String sDomainType = getDomainType(sDomain);
                    if (sDomainType.equals("System"))
                    {
                        // TYPE_DOMAINS_ALL is 0, so this writes the reserved first slot, just as
                        // in the ALL case.
                        saDomainBuffer[TYPE_DOMAINS_ALL] = sDomain;
                        continue;
                    }
                    // isEnabled may throw when a domain's provider label is missing from a
                    // provider table, and that exception aborts the whole listing.
                    if (isEnabled(sDomain))
                    {
                        saDomainBuffer[iDomainCount++] = sDomain;
                    }
                }
            }
            break;
        case TYPE_DOMAINS_INACTIVE:
            // Pick inactive domains and DSI domains.
            // Iterate on keys.
            Enumeration eKeys7 = hDomainTable.keys();
            while (eKeys7.hasMoreElements() == true)
            {
                String sDomain = (String)eKeys7.nextElement();

                // A name ending in "_DSI_" is listed here whatever its type column says. This is
                // the only list that includes such domains.
                if (getDomainType(sDomain).equals("Inactive") == false &&
                        (sDomain.endsWith("_DSI_") == false))
                {
                    continue;
                }
                saDomainBuffer[iDomainCount++] = sDomain;
            }
            break;

        // An unknown type code returns null rather than an empty array.
        default:
            return null;
        }

        // Consolidate array if fewer domains were picked than the table holds.
        if (iDomainCount < hDomainTable.size())
        {
            String[] saDomains = new String[iDomainCount];
            for (int i = 0; i < iDomainCount; i++)
            {
                saDomains[i] = saDomainBuffer[i];
            }
            return saDomains;
        }
        return saDomainBuffer;
    } // end listDomains

    /**
     ** This method provides a boolean (true) if the domain is enabled (usable within this DocuShare instance).
     ** Accomplished by verifying that
     ** <pre>
     ** System Domain Always enabled.
     ** Other Domains If the authentication provider AND the directory provider of the domain are enabled.
     ** </pre>
     ***
     ** @return             true if the domain is enabled, else false
     ** @exception DirectoryException If a provider cannot be located
     */
    private boolean isEnabled (String sDomain) throws DirectoryException
    {
        final String LOG_HEADER = "isEnabled: ";
        String            sProvider = null;
        AuthenticationConfigCommon acCommon = null;
        Hashtable        hProviders = null;
        String[]        saRow = null;

        // system domain is always enabled
        if (isSystem(sDomain) == true)
        {
            return true;
        }

        // get the authentication config common for this domain
        sProvider = getDomainAuthenticationLabel(sDomain);

        try
        {
            acCommon = AuthenticationConfigCommon.getConfig();
        }
        catch (AuthenticationException ae)
        {
            throw new DirectoryException (681, ae);
        }

        // determine if authentication provider is usable
        hProviders = acCommon.getProviderTable();
        // A missing provider label is an error, not a "disabled" result, so listDomainsEnabled
        // fails as a whole.
        if (hProviders == null || hProviders.containsKey(sProvider) == false)
        {
            throw new DirectoryException (689,
                        "Unable to locate provider in the Authentication provider table");
        }
        else
        {
            saRow = (String[])hProviders.get(sProvider);
            // Column 3 of a provider row is read as its enabled flag. Anything other than "true"
            // (ignoring case) disables the domain.
            if (new Boolean(saRow[3]).booleanValue() == false)
            {
                return false;
            }
        }

        // get the directory service config common for this domain
        sProvider = getDomainDirectoryLabel(sDomain);

        // determine if directory provider is usable
        hProviders = _dcCommon.getProviderTable();
        if ( hProviders == null || hProviders.containsKey(sProvider) == false)
        {
            throw new DirectoryException (1891,
                        "Unable to locate provider in the Directory Service provider table");
        }
        else
        {
            saRow = (String[])hProviders.get(sProvider);
            if (new Boolean(saRow[3]).booleanValue() == false)
            {
                return false;
            }
        }

        return true;
    }

    /**
    *** This method provides an arraylist of UserHandles for a domain.
    ***
    *** @param             sDomain    targetDomain
    *** @return             An arraylist of UserHandles in domain
    *** @exception DirectoryException If the backend access fails
    **/
    private ArrayList getUsers(String sDomain) throws DirectoryException
    {
        final String LOG_HEADER = "getUsers: ";
        ArrayList alUserHandles = new ArrayList();
        if (openSession() == true)
        {
            try {
                String[] saUserSet = new String[]{"domain"};
                // Only the domain property is fetched; every User is read and filtered on the
                // client.
                DbResultIterator dbriResults = _besBackendSession.instances("User",
                                               new DSSelectSet(saUserSet),
                                               4, null, null);
                DbResultItem dbriUser;
                while (dbriResults.hasNext())
                {
                    dbriUser = dbriResults.next();
                    String sUserDomain = (String)(dbriUser.getProperties().get("domain"));
                    if (sDomain.equals(sUserDomain) == true)
                    {
                        alUserHandles.add(dbriUser.getHandle());
                    }
                }
            }
            catch (DSException dse) {
                throw new DirectoryException(2, dse);
            }
        }
        return alUserHandles;
    }

    /**
    *** This method provides an arraylist of GroupHandles for a domain.
    ***
    *** @param             sDomain
    *** @return             An arraylist of GroupHandles in domain
    *** @exception DirectoryException If the backend access fails
    **/
    private ArrayList getGroups(String sDomain) throws DirectoryException
    {
        final String LOG_HEADER = "getGroups: ";
        ArrayList alGroupHandles = new ArrayList();
        if (openSession() == true)
        {
            try {
                String[] saGroupSet = new String[]{"domain"};
                DbResultIterator dbriResults = _besBackendSession.instances("Group",
                                               new DSSelectSet(saGroupSet),
                                               4, null, null);
                DbResultItem dbriGroup;
                while (dbriResults.hasNext())
                {
                    dbriGroup = dbriResults.next();
                    String sGroupDomain = (String)(dbriGroup.getProperties().get("domain"));
                    if (sDomain.equals(sGroupDomain) == true)
                    {
                        alGroupHandles.add(dbriGroup.getHandle());
                    }
                }
            }
            catch (DSException dse) {
                throw new DirectoryException(2, dse);
            }
        }
        return alGroupHandles;
    }

    private boolean openSession() throws DirectoryException
    {
        final String LOG_HEADER = "openSession: ";

        // is a backend session already open?
        if (_besBackendSession != null)
        {
            return true;
        }

        // create a backend admin credential
        try {
            BackendServerImpl bsiServer = BackendServerImpl.getInstance();
            BackendCredential bcDsAdminCredential = bsiServer.createCredential(bsiServer.admin_handle);
            // One admin session is opened lazily and reused by every backend call until close() or
            // finalize() releases it.
            _besBackendSession = (BackendSessionImpl)bsiServer.createSession(bcDsAdminCredential, "DSServer-Long-Lived").getBSession();
            if (_besBackendSession == null)
            {
                // A null session returns false, so the callers quietly do nothing and report false
                // or an empty list.
                return false;
            }
            _dscLog.debug(LOG_HEADER + "BackendSession open");
            return true;
        }
        catch (DSException dse)
        {
            throw new DirectoryException(1717, dse);
        }
    }

    private void closeSession()
    {
        final String LOG_HEADER = "closeSession: ";
        if (_besBackendSession != null)
        {
            try {
                _besBackendSession.close();
                // The field is cleared only after close() succeeds. If close throws, the stale
                // session stays and openSession keeps reusing it.
                _besBackendSession = null;
                _dscLog.debug(LOG_HEADER + "BackendSession closed");
            }
            catch (DSException dse) {
                _dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
            }
        }
    }


    /*------------------------------------------------------------------*\
    |* ---- INSTANCE VARIABLES                                          *|
    \*------------------------------------------------------------------*/

    private DirectoryConfigCommon _dcCommon = null;
    private BackendSessionImpl _besBackendSession = null;
    private static DSLogger _dscLog = DSLogger.getInstance( "com.cymelia.docushare.directory" );

    /*------------------------------------------------------------------*\
    |* ---- PRIVATE STATIC DECLARATIONS                                  *|
    \*------------------------------------------------------------------*/

    private static final String LOG_CLASS_NAME = "";

    private static final int TYPE_DOMAINS_ALL = 0;
    private static final int TYPE_DOMAINS_EDITABLE = 1;
    private static final int TYPE_DOMAINS_INTERNAL = 2;
    private static final int TYPE_DOMAINS_INTERNAL_EDITABLE = 3;
    private static final int TYPE_DOMAINS_EXTERNAL = 4;
    private static final int TYPE_DOMAINS_ENABLED = 5;
    private static final int TYPE_DOMAINS_INACTIVE = 6;

}
