package com.cymelia.docushare.directory.impl;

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
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
* DomainTableImpl implements the com.cymelia.docushare.directory.DomainTable
* interface.
*<p>
* The Domain Table contains information about the Domains existing on the local
* server. Each domain entry maintains the following information:
*  <ul>
*    <li>Type: "System", "Internal", "External", or "Inactive"
*    <li>Authentication Label: The AS provider label used for this domain
*    <li>Authentication Locator: The host/domain that will be used at login
*    <li>Directory Label: The DS provider label used for this domain
*    <li>Directory Locator: The host/domain that will be used at login
*  </ul>
*
* @see    com.cymelia.docushare.directory.DomainTable
* @see    com.cymelia.docushare.directory.DirectoryService
*/
public class DomainTableImpl implements DomainTable, ConfigChangeListener {

  // private members

  private DirectoryConfigCommon    _dcCommon             = null;
  private BackendSessionImpl        _besBackendSession    = null;
  private static DSLogger          _dscLog               = (DSLogger) DSLogger
                                                         .getInstance("com.cymelia.docushare.directory");
  private static final String      LOG_CLASS_NAME        = "";

  private static final int         TYPE_DOMAINS_ALL               = 0;
  private static final int         TYPE_DOMAINS_EDITABLE          = 1;
  private static final int         TYPE_DOMAINS_INTERNAL          = 2;
  private static final int         TYPE_DOMAINS_INTERNAL_EDITABLE = 3;
  private static final int         TYPE_DOMAINS_EXTERNAL          = 4;
  private static final int         TYPE_DOMAINS_ENABLED           = 5;
  private static final int         TYPE_DOMAINS_INACTIVE          = 6;


  /**
  * The class constructor.
  */
  public DomainTableImpl() throws DirectoryException {

    // The table depends on the directory service; construction is refused only in the "Not
    // Running" state.
    String state = DirectoryService.getState();
    if ( "Not Running".equals(state) ) {
      throw new DirectoryException (
          1701,
          "Domain Table - Invalid service state: " + state);
    }

    _dcCommon = DirectoryConfigCommon.getConfig();
    // Registering lets configChanged refresh _dcCommon. close or finalize must unregister it.
    _dcCommon.addConfigChangeListener(this);
  }


  /**
  * Returns a String array containing the name of every domain, skipping the
  * temporary deleted domains ("_DSI_"). The system domain comes first.
  *
  * @return Array of Strings
  * @exception DirectoryException
  */
  public String[] listDomains() throws DirectoryException {
    return listDomains(TYPE_DOMAINS_ALL);
  }


  /**
  * Returns a String array containing the name of every enabled domain,
  * skipping the temporary deleted domains ("_DSI_"). The system domain comes
  * first.
  *
  * @return Array of Strings
  * @exception DirectoryException
  */
  public String[] listDomainsEnabled() throws DirectoryException {
    return listDomains(TYPE_DOMAINS_ENABLED);
  }


  /**
  * Returns a String array containing the name of every editable domain,
  * skipping the temporary deleted domains ("_DSI_").
  *
  * @return Array of Strings
  * @exception DirectoryException
  */
  public String[] listDomainsEditable() throws DirectoryException {
    return listDomains(TYPE_DOMAINS_EDITABLE);
  }


  /**
  * Return a string array containing the name of every internal domain,
  * skipping the temporary deleted domains ("_DSI_"). The system domain comes
  * first.
  *
  * @return Array of Strings
  * @exception DirectoryException
  */
  public String[] listDomainsInternal() throws DirectoryException {
    return listDomains(TYPE_DOMAINS_INTERNAL);
  }


  /**
  * Returns a string array containing the name of every editable internal
  * domain, skipping the temporary deleted domains ("_DSI_").
  *
  * @return Array of Strings
  * @exception DirectoryException
  */
  public String[] listDomainsInternalEditable() throws DirectoryException {
    return listDomains(TYPE_DOMAINS_INTERNAL_EDITABLE);
  }


  /**
  * Returns a string array containing the name of every external domain,
  * skipping the temporary deleted domains ("_DSI_").
  *
  * @return Array of Strings
  * @exception DirectoryException
  */
  public String[] listDomainsExternal() throws DirectoryException {
    return listDomains(TYPE_DOMAINS_EXTERNAL);
  }


  /**
  * Returns a string array containing the name of every inactive domain,
  * including the temporary deleted domains ("_DSI_").
  *
  * @return Array of Strings
  * @exception DirectoryException
  */
  public String[] listDomainsInactive() throws DirectoryException {
    return listDomains(TYPE_DOMAINS_INACTIVE);
  }


  /**
  * Returns the complete Hashtable of the Domain Table.  This Hashtable should
  * be iterated though rather than obtaining individual domain table entries.
  * The hashtable will be keyed on the domain name and the value is itself a
  * String array containing the domain table row for the specified domain name.
  *
  * @return Hashtable
  * @exception DirectoryException
  */
  public Hashtable getDomainTable() throws DirectoryException {
    // _dcCommon only gates the call. The table itself comes from the static DirectoryConfigCommon
    // accessor, not from this instance.
    if (_dcCommon != null) {
      return DirectoryConfigCommon.getDomainTable();
    } else {
      throw new DirectoryException(
          1881,
          "Unable to obtain directory common config");
    }
  }


  /**
  * Returns the row in the Domain Table corresponding to the specified
  * domain.  The array is returned null if the supplied domain does not
  * exist.
  *
  * @return String[]
  * @exception DirectoryException
  */
  public String[] getDomainTableRow( String domain )
    throws DirectoryException
  {

    // Rows use fixed columns: 0 type, 1 authentication label, 2 authentication locator, 3
    // directory label, 4 directory locator, 5 editable flag text, 6 current operation, 7 operation
    // data.
    Hashtable domains = getDomainTable();
    return (String[])domains.get(domain);
  }


  /**
  * Returns the type (System, Internal, External, or Inactive) corresponding
  * to the specified domain.  The return value is an empty string if the
  * supplied domain does not exist.
  *
  * @return String
  * @exception DirectoryException
  */
  public String getDomainType( String domain ) throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[0];
    }
    // An empty string, not null, signals an unknown domain. The same holds for the other column
    // getters.
    return "";
  }


  /**
  * Returns the AuthenticationLabel corresponding to the specified domain.
  * The return value is an empty string if the supplied domain does not exist.
  *
  * @return String
  * @exception DirectoryException
  */
  public String getDomainAuthenticationLabel( String domain )
    throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[1];
    }
    return "";
  }


  /**
  * Returns the Authentication Locator corresponding to the specified domain.
  * The return value is an empty string if the supplied domain does not exist.
  *
  * @return String
  * @exception DirectoryException
  */
  public String getDomainAuthenticationLocator( String domain )
    throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[2];
    }
    return "";
  }


  /**
  * Returns the DirectoryLabel associated with the specified domain.  The
  * return value is an empty string if the supplied domain does not exist.
  *
  * @return String
  * @exception DirectoryException
  */
  public String getDomainDirectoryLabel( String domain )
    throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[3];
    }
    return "";
  }

  /**
  * Returns the Directory Locator corresponding to the specified domain.  The
  * return value is an empty string if the supplied domain does not exist.
  *
  * @return String
  * @exception DirectoryException
  */
  public String getDomainDirectoryLocator( String domain )
    throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[4];
    }
    return "";
  }


  /**
  * Determine if the specified domain exists in the domain table.
  *
  * @return boolean - true if present, false otherwise
  * @exception DirectoryException
  */
  public boolean exists( String domain ) throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return true;
    }
    return false;
  }


  /**
  * Determine if the specified domain is a System domain type.
  *
  * @return boolean - true to indicate a System type domain
  * @exception DirectoryException
  */
  public boolean isSystem( String domain ) throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[0].
        equals("System");
    }
    return false;
  }


  /**
  * Determine if the specified domain is an inactive domain type.
  *
  * @return boolean - true to indicate an inactive domain type
  * @exception DirectoryException
  */
  public boolean isInactive( String domain ) throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      if ( row[0].
           equals("Inactive") ||
           domain.endsWith("_DSI_") )
      {
        // inactive or deleted domain type
        return true;
      }
    }
    return false;
  }


  /**
  * Determine if the specified domain is an external domain type.
  *
  * @return boolean - true to indicate an external domain type
  * @exception DirectoryException
  */
  public boolean isExternal( String domain ) throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[0].
        equals("External");
    }
    return false;
  }


  /**
  * Determine if the specified domain is an internal domain type.
  *
  * @return boolean - true to indicate an internal domain type
  * @exception DirectoryException
  */
  public boolean isInternal( String domain ) throws DirectoryException {

    // System domains are counted as internal before the row's type text is examined.
    if ( isSystem(domain) ) {
      // a system domain is considered to be an internal domain
      return true;
    }

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[0].
        equals("Internal");
    }
    return false;
  }


  /**
  * This method implements the configChanged interface which is utilized for
  * utilizing config change notification.
  *
  * @exception DirectoryException
  */
  public void configChanged( ConfigChangeEvent cce ) throws DirectoryException
  {

    String configType = cce.getConfigType();

    // Only "common" changes affect this class; other config types are ignored.
    if ( configType.equals("common") ) {
      // need to reset common config info
      try {
        _dcCommon = DirectoryConfigCommon.getConfig();
      } catch ( DirectoryException de ) {
        throw new DirectoryException(
           1890,
           de);
      }
    }
  }


  /**
  * Determine if the specified domain is editable given its current state.
  *
  * @param domain  The name of the domain to check
  * @return boolean - true if the domain is considered editable
  * @exception DirectoryException
  */
  protected boolean isEditable( String domain ) throws DirectoryException {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return new Boolean(
          row[5]).booleanValue();
    }
    return false;
  }


  /**
  * Return the operation currently being performed on the specified domain.
  *
  * @param domain  The name of the domain to check
  * @return String
  * @exception DirectoryException
  */
  protected String getDomainOperation( String domain ) throws DirectoryException
  {
    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[6];
    }
    return "";
  }


  /**
  * Return the operation data currently being performed on the specified domain.
  *
  * @param domain  The name of the domain to check
  * @return String
  * @exception DirectoryException
  */
  protected String getDomainOperationData( String domain )
    throws DirectoryException
  {

    String[] row = (String[])getDomainTable().get(domain);
    if ( row != null ) {
      // found a domain matching the one specified
      return row[7];
    }
    return "";
  }


  /**
  * Check user entries in the domain to be reassigned and determine if any
  * has ownership of content other than themselves.
  *
  * @param oldDomain The name of the domain to be deleted.
  * @exception DirectoryException
  */
  protected boolean hasContentOwners( String oldDomain )
    throws DirectoryException
  {

    String LOG_HEADER = "hasContentOwners: ";

    if (openSession()) {

      // open a session & scan the users of the domain to find if
      // any of them owns content besides themselves

      try {
        // loop for users in this domain

        Iterator userIt = getUsers(oldDomain).iterator();
        while ( userIt.hasNext() ) {
          DSHandle userHandle = (DSHandle)userIt.next();
          // A user is counted as an owner of its own object, so only a count above 1 means the
          // user owns other content.
          int count = _besBackendSession.getSourceCount(
              "owner", userHandle, false);
          // Returns on the first owner found; the remaining users are not scanned.
          if ( count > 1 ) {
            return true;
          }
        }
        return false;
      }
      catch ( DSException dse ) {
        throw new DirectoryException(
             2, dse);
      }
    }
    // Reached only when no backend session could be created, which reads as "no owners".
    return false;
  }


  /**
  * Checks whether any user of the old domain already exists under the same
  * username in the new domain.
  *
  * @param oldDomain The name of the domain whose users are checked.
  * @param newDomain The name of the domain to look the usernames up in.
  * @exception DirectoryException
  */
  protected boolean userExists( String oldDomain, String newDomain)
    throws DirectoryException
  {

    String LOG_HEADER = "userExists: ";

    if (openSession()) {

      try {
        // Look at all the User instances in the DB
        String selectBuf[] = {"domain", "username"};
        // Every User instance is scanned and filtered in memory by its "domain" property. Cost
        // grows with the total user count, not the domain size.
        DbResultIterator usersIt = _besBackendSession.instances(
                                 "User",
                                 new DSSelectSet(selectBuf),
                                 4,
                                 null, null);

        // check every user of the old domain to see if the same username
        // is already taken in the new domain

        while (usersIt.hasNext()) {

          DbResultItem dri = usersIt.next();
          String domain = (String)dri.getProperties().get("domain");
          if ( oldDomain.equals(domain) ) {
            // check if the same user exists in the new domain
            String username = (String)dri.getProperties().get("username");
            DSHandle tempUserHandle =
              _besBackendSession.lookupUser(newDomain, username);
            // A non-null handle from lookupUser means the username is already taken in the new
            // domain. The first clash ends the scan.
            if ( tempUserHandle != null ) {
              return true;
            }
          }
        }
        return false;
      }
      catch ( DSException dse ) {
        throw new DirectoryException(
             2, dse);
      }
    }
    return false;
  }


  /**
  * Perform action on user/group entries in the domain to be deleted.
  *
  * @param oldDomain The name of the domain to move users from.
  * @param newDomain The name of the domain to move users to.
  * @param operation "[REMOVE]" removes the users and groups of the domain;
  *                  any other value renames the domain.
  * @return boolean  True upon successful update of object.
  * @exception DirectoryException
  */
  protected boolean prepareDomainForDeletion(
    String oldDomain, String newDomain, String operation )
    throws DirectoryException
  {

    String LOG_HEADER = "deleteDomain: ";
    ArrayList handles;
    boolean   performed = false;

    // The match is exact and case-sensitive; any other value, including null, takes the rename
    // path.
    if ( "[REMOVE]".equals(operation) ) {
      // user choose to remove the domain and its users from the system
      if (openSession()) {
        try {
          // delete all the users in this domain

          Iterator userIt = getUsers(oldDomain).iterator();
          while ( userIt.hasNext() ) {
            DSHandle userHandle = (DSHandle)userIt.next();
            int count = _besBackendSession.getSourceCount(
                "owner", userHandle, false);
            // Users who own content are kept so that content keeps an owner. They are deactivated
            // and moved to newDomain instead of being deleted.
            if ( count > 1 ) {
              // user having content--deactivate them
              Map attr = new Properties();
              // Deactivation is saved before the domain change, so a failure in between leaves the
              // user inactive but still in oldDomain.
              attr.put("isActive", new Boolean(false));
              _besBackendSession.saveProperties(userHandle, attr);
              // change this users domain
              _besBackendSession.changeUserDistinguishedName(
                  userHandle, newDomain, null, null);
            } else {
              // user having no content--must be deleted
              handles = new ArrayList();
              handles.add(userHandle);
              // Users are deleted one at a time, so a DSException partway leaves the earlier users
              // already deleted.
              _besBackendSession.deleteObjects(
                  (DSHandle[])handles.toArray(new DSHandle[0]),
                  new DSSelectSet(), true);
              handles.clear();
            }
          }

          // now delete all the groups in this domain
          handles = getGroups(oldDomain);
          Iterator groupIt = handles.iterator();
          while ( groupIt.hasNext() ) {
            // Groups are deleted only after every user is handled. Like users, they go one per
            // call, so a failure leaves earlier deletions in place.
            _besBackendSession.deleteObjects(
                new DSHandle[] {(DSHandle)groupIt.next()}, new DSSelectSet(), true);
          }
          performed = true;
        }
        catch ( DSException dse ) {
          throw new DirectoryException(
              2, dse);
        }
      }
    } else {
      // handle renaming of the specified domain
      performed = prepareDomainForRenaming(oldDomain, newDomain);
    }

    return performed;
  }


  /**
  * Move the user/group entries of the domain to be renamed to the new domain.
  *
  * @param oldDomain The name of the domain to move users from.
  * @param newDomain The name of the domain to move users to.
  * @return boolean  True upon successful update of object.
  * @exception DirectoryException
  */
  protected boolean prepareDomainForRenaming( String oldDomain,
      String newDomain ) throws DirectoryException
  {

    String LOG_HEADER = "renameDomain: ";

    // ensure the domains are actually different
    if ( oldDomain.equals(newDomain) ) {
      // Renaming a domain to its own name is a no-op that reports success without opening a
      // session.
      return true;
    }

    boolean performed = false;
    if (openSession()) {
      try {
        // change intrinsic domain property on all users/groups in the domain

        Iterator userIt = getUsers(oldDomain).iterator();
        while ( userIt.hasNext() ) {
          DSHandle userHandle = (DSHandle)userIt.next();
          // Users and groups are moved before the schema change. A failure midway leaves some
          // objects already under newDomain.
          _besBackendSession.changeUserDistinguishedName(
              userHandle, newDomain, null, null);
        }

        Iterator groupIt = getGroups(oldDomain).iterator();
        while ( groupIt.hasNext() ) {
          _besBackendSession.changeGroupDomain(
              (DSHandle)groupIt.next(), newDomain);
        }

        // For the system domain the User and Group "domain" property descriptors are rebuilt. The
        // rebuilt descriptors carry newDomain in their final argument and copy every other
        // attribute from the current descriptor.
        if (isSystem(oldDomain)) {
          // replace the 'domain' property descriptors of User and Group
          // with ones carrying the new domain name
          BackendServerImpl bsiServer   = BackendServerImpl.getInstance();
          DbClass           dbcClasses[] = bsiServer.getDSClasses();

          // find the old domain property descriptors
          DSPropDesc[] dspdaUser = null;
          DSPropDesc[] dspdaGroup = null;

          // find user and group dsprops
          for (int i = 0; i < dbcClasses.length; i++) {
            if (dbcClasses[i].name.equals("User")) {
              dspdaUser = dbcClasses[i].propDescs;
            } else if
            (dbcClasses[i].name.equals("Group")) {
              dspdaGroup = dbcClasses[i].propDescs;
            }
          }

          // the current domain property descriptors of user and group
          DSStringPropDesc dsspdDomainUserOld  = null;
          DSStringPropDesc dsspdDomainGroupOld = null;

          // find the domain properties from user and group dsprops
          for (int i = 0; i < dspdaUser.length; i++) {
            if (dspdaUser[i].getName().equals("domain")) {
              dsspdDomainUserOld = (DSStringPropDesc)dspdaUser[i];
              break;
            }
          }
          // need group desc properties
          for (int i = 0; i < dspdaGroup.length; i++) {
            if (dspdaGroup[i].getName().equals("domain")) {
              dsspdDomainGroupOld = (DSStringPropDesc)dspdaGroup[i];
              break;
            }
          }

          // create the new user property descriptor for domain
          DSPropDesc dspdDomainUserNew = new DSStringPropDesc (
            dsspdDomainUserOld.getType(),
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
            newDomain);

          // create the new group property descriptor for domain
          DSPropDesc dspdDomainGroupNew = new DSStringPropDesc(
            dsspdDomainGroupOld.getType(),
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
            newDomain);


          // apply new user desc prop to ds

          DSPropDesc[] tempdspdaModify = new DSPropDesc[1];
          tempdspdaModify[0] = dspdDomainUserNew;

          DbConnection.SchemaChangeElement sce =
            new DbConnection.SchemaChangeElement(
              "User",
              tempdspdaModify, null, null);

          // User and Group schema changes are applied in two separate calls, so a failure on Group
          // leaves the User descriptor already changed.
          _besBackendSession.modifySchema(
              new DbConnection.SchemaChangeElement[] {sce});

          // apply new group desc prop

          tempdspdaModify[0] = dspdDomainGroupNew;

          sce = new DbConnection.SchemaChangeElement(
              "Group",
              tempdspdaModify, null, null);

          _besBackendSession.modifySchema(
              new DbConnection.SchemaChangeElement[] {sce});
        }
        performed = true;
      }
      catch ( DSException dse ) {
        throw new DirectoryException(
            2, dse);
      }
    }

    return performed;
  }


  /**
  * This method closes the backend session to the DocuShare repository.
  */
  protected void close() {

    // The session is closed before unregistering, so the listener stays registered if closeSession
    // logs an error.
    closeSession();

    // removing listener from notify list
    _dcCommon.removeConfigChangeListener(this);
  }


  /**
  * This method is a last resort if close was not invoked by client.
  */
  protected void finalize() {

    // Mirrors close for clients that never called it; close errors are dropped here because
    // nothing can handle them.
    if ( _besBackendSession != null ) {
      try {
        _besBackendSession.close();
        _besBackendSession = null;
      }
      catch ( DSException dse ) {
        // exception ignored since leaving code anyway
      }
    }

    if ( _dcCommon != null ) {
      // removing listener from notify list
      _dcCommon.removeConfigChangeListener(this);
    }
  }


  /**
   * Builds the name list for one of the TYPE_DOMAINS_* selectors. The buffer is sized to the whole
   * table, so no selector can overflow it. Only slot 0 has a fixed meaning: the system domain. All
   * other names follow Hashtable enumeration order, which is unspecified. An unknown selector
   * returns null instead of throwing.
   */
  private String[] listDomains( int type ) throws DirectoryException {

    Hashtable domainTable = getDomainTable();
    String[]  buffer = new String[domainTable.size()];
    int       count = 0;

    switch (type) {

      case TYPE_DOMAINS_ALL: {

        // reserve the first slot of the array for the system domain
        count++;

        Enumeration keys = domainTable.keys();
        while ( keys.hasMoreElements() ) {
          String domain = (String)keys.nextElement();
          // skip the temporary deleted user domains
          if ( !domain.endsWith("_DSI_") ) {
            String domainType = getDomainType(domain);
            if ( domainType.equals("System") ) {
              buffer[0] = domain;
            } else {
              buffer[count++] = domain;
            }
          }
        }
        break;
      }

      case TYPE_DOMAINS_EDITABLE: {

        Enumeration keys = domainTable.keys();
        while ( keys.hasMoreElements() ) {
          String domain = (String)keys.nextElement();
          // skip the temporary deleted user domains
          if ( !domain.endsWith("_DSI_") ) {
            String[] row = (String[])domainTable.get(domain);
            // The Boolean(String) constructor yields true only for "true", ignoring case. A null
            // or any other text in column 5 counts as not editable.
            if ( new Boolean(
                 row[5]).
                 booleanValue() )
            {
              buffer[count++] = domain;
            }
          }
        }
        break;
      }

      case TYPE_DOMAINS_INTERNAL: {

        // reserve the first slot of the array for the system domain
        count++;

        Enumeration keys = domainTable.keys();
        while ( keys.hasMoreElements() ) {
          String domain = (String)keys.nextElement();
          // skip the temporary deleted user domains
          if ( !domain.endsWith("_DSI_") ) {
            String domainType = getDomainType(domain);
            if ( domainType.equals("System") ) {
              buffer[0] = domain;
            }
            if ( domainType.equals("Internal") ) {
              buffer[count++] = domain;
            }
          }
        }
        break;
      }

      case TYPE_DOMAINS_INTERNAL_EDITABLE: {

        Enumeration keys = domainTable.keys();
        while ( keys.hasMoreElements() ) {
          String domain = (String)keys.nextElement();
          // skip the temporary deleted user domains
          if ( !domain.endsWith("_DSI_") ) {
            String domainType = getDomainType(domain);
            if ( domainType.equals("Internal") ) {
              String[] row = (String[])domainTable.get(domain);
              if ( new Boolean(
                   row[5]).
                   booleanValue() )
              {
                buffer[count++] = domain;
              }
            }
          }
        }
        break;
      }

      case TYPE_DOMAINS_EXTERNAL: {

        Enumeration keys = domainTable.keys();
        while ( keys.hasMoreElements() ) {
          String domain = (String)keys.nextElement();
          // skip the temporary deleted user domains
          if ( !domain.endsWith("_DSI_") ) {
            String domainType = getDomainType(domain);
            if ( domainType.equals("External") ) {
              buffer[count++] = domain;
            }
          }
        }
        break;
      }

      case TYPE_DOMAINS_ENABLED: {

        // reserve the first slot of the array for the system domain
        count++;

        Enumeration keys = domainTable.keys();
        while ( keys.hasMoreElements() ) {
          String domain = (String)keys.nextElement();
          // skip the temporary deleted user domains
          if ( !domain.endsWith("_DSI_") ) {
            String domainType = getDomainType(domain);
            if ( domainType.equals("System") ) {
              buffer[0] = domain;
            } else if ( isEnabled(domain) ) {
              buffer[count++] = domain;
            }
          }
        }
        break;
      }
      case TYPE_DOMAINS_INACTIVE: {

        Enumeration keys = domainTable.keys();
        while ( keys.hasMoreElements() ) {
          String domain = (String)keys.nextElement();
          // Unlike every other selector, this one includes the "_DSI_" entries rather than
          // skipping them.
          if ( getDomainType(domain).equals("Inactive") ||
                domain.endsWith("_DSI_") ) {
            buffer[count++] = domain;
          }
        }
        break;
      }
      default: {
        // unknown type
        return null;
      }
    }

    // Example: a table of 5 entries, one System and one ending in "_DSI_", listed with ALL. count
    // starts at 1, the system name goes to slot 0, and three others raise count to 4. Since 4 < 5,
    // a 4-element copy is returned. When count equals the table size, the buffer already holds
    // exactly the wanted set and is returned as is.
    if ( count < domainTable.size() ) {
      // reduce array size to match count since it is a subset of domains in
      // the table
      String[] arrayCopy = new String[count];
      for (int i = 0; i < count; i++) {
        arrayCopy[i] = buffer[i];
      }
      return arrayCopy;
    }

    // total domains in domain table is the desired set for this type
    return buffer;
  }

  /**
   * A non-system domain is enabled only if both its authentication provider and its directory
   * provider are enabled. A provider label absent from its table is an error, not a false result.
   */
  private boolean isEnabled( String domain ) throws DirectoryException {

    String LOG_HEADER = "isEnabled: ";
    String provider = null;
    Hashtable providers = null;
    String[] row = null;

    if ( isSystem(domain) ) {
      // system domain is always enabled
      return true;
    }

    // first need to verify whether the domains authentication provider
    // is enabled
    provider = getDomainAuthenticationLabel(domain);
    // The authentication config is fetched on every call, so provider enable changes are seen
    // without a config event.
    AuthenticationConfigCommon acCommon = null;
    try {
      acCommon = AuthenticationConfigCommon.getConfig();
    }
    catch ( AuthenticationException ae ) {
      throw new DirectoryException(
          681, ae);
    }
    providers = acCommon.getProviderTable();
    if ( providers != null && providers.containsKey(provider) ) {
      row = (String[])providers.get(provider);
      // Column 3 of a provider table row holds the enabled flag as text. Anything but "true" (any
      // case) reads as disabled.
      if ( !new Boolean(row[3]).booleanValue() ) {
        // authentication provider listed is disabled
        return false;
      }
      // at this point, continue checking Directory providers state
      provider = getDomainDirectoryLabel(domain);
      // The directory provider table comes from the cached _dcCommon, which configChanged
      // refreshes on "common" events.
      providers = _dcCommon.getProviderTable();
      if ( providers != null && providers.containsKey(provider) ) {
        row = (String[])providers.get(provider);
        if ( !new Boolean(row[3]).booleanValue() ) {
          // directory provider listed is disabled
          return false;
        }
      } else {
        throw new DirectoryException(
            1891,
            "Unable to locate provider in the Directory Service provider table");
      }
    } else {
      throw new DirectoryException(
          689,
          "Unable to locate provider in the Authentication provider table");
    }
    // if get here, domain is enabled
    return true;
  }

  /**
   * Returns handles of every User whose "domain" property equals domainName exactly. The list is
   * empty when no session could be opened.
   */
  private ArrayList getUsers( String domainName ) throws DirectoryException {

    String LOG_HEADER = "getUsers: ";
    ArrayList userHandles = new ArrayList();
    String userDomain;

    if (openSession()) {

      try {
        // Look at all the User instances in the DB
        String selectBuf[] = {"domain"};
        DbResultIterator usersIt = _besBackendSession.
          instances(
                   "User",
                   new DSSelectSet(selectBuf),
                   4,
                   null, null);

        // parse out users which belong to this domain
        while (usersIt.hasNext()) {

          DbResultItem dri = usersIt.next();
          userDomain = (String)dri.getProperties().get("domain");
          // domainName.equals guards against users whose "domain" property is null.
          if ( domainName.equals(userDomain) ) {
            // collect the DSHandle of each matching item
            // so they can be individually processed.
            userHandles.add(dri.getHandle());
          }
        }
      }
      catch ( DSException dse ) {
        throw new DirectoryException(
           2, dse);
      }
    }
    return userHandles;
  }

  /**
   * Same in-memory filtering as getUsers, applied to Group instances.
   */
  private ArrayList getGroups( String domainName ) throws DirectoryException {

    String LOG_HEADER = "getGroups: ";
    ArrayList groupHandles = new ArrayList();
    String groupDomain;

    if (openSession()) {
      try {
        // look at all the Group instances in the DB
        String selectBuf[] = {"domain"};
        DbResultIterator groupsIt = _besBackendSession.
          instances(
                   "Group",
                   new DSSelectSet(selectBuf),
                   4,
                   null, null);

        // parse out groups which belong to the specified domain
        while ( groupsIt.hasNext() ) {

          DbResultItem dri = groupsIt.next();
          groupDomain = (String)dri.getProperties().get("domain");
          if ( domainName.equals(groupDomain) ) {
            // collect the DSHandle of each matching item
            // so they can be individually processed.
            groupHandles.add(dri.getHandle());
          }
        }
      }
      catch ( DSException dse ) {
        throw new DirectoryException(
           2, dse);
      }
    }
    return groupHandles;
  }

  /**
   * Opens the admin-credential backend session lazily and reuses it until closeSession. A false
   * result means createSession gave no session; callers then skip their work.
   */
  private boolean openSession() throws DirectoryException {

    String LOG_HEADER = "openSession: ";
    if (_besBackendSession != null) {
      return true;
    }
    try {
      BackendServerImpl bsiServer =
        BackendServerImpl.getInstance();
      // open the session with the admin credential
      BackendCredential bcDsAdminCredential =
        bsiServer.createCredential(DSUser.admin_handle);
      // The session is assigned to the field before the null check, so a null result leaves the
      // field null and the next call retries.
      _besBackendSession = (BackendSessionImpl)
        bsiServer.createSession(bcDsAdminCredential);
      if (_besBackendSession == null) {
        return false;
      } else {
        _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "BackendSession open");
      }
    } catch (DSException dse) {
      throw new DirectoryException(
         1717,
         dse);
    }
    return true;
  }


  /**
  * This function closes the session to the repository
  */
  private void closeSession() {

    String LOG_HEADER = "closeSession: ";

    // Clearing the field only after a successful close means a failed close leaves the session
    // set.
    if ( _besBackendSession != null ) {
      try  {
        _besBackendSession.close();
        _besBackendSession = null;
        _dscLog.debug(LOG_CLASS_NAME + LOG_HEADER + "BackendSession closed");
      }
      catch ( DSException dse ) {
        _dscLog.error(
            LOG_CLASS_NAME + LOG_HEADER + "DSException: " + dse.getMessage());
      }
    }
  }
}
