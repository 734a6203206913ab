package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.directory.DirectoryServiceAdmin;
import com.cymelia.docushare.directory.DirectoryServiceAdminFactory;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * This class gets LDAP direcory service
 * 
 */
public class LdapDirectoryServiceBean {

  private ServiceLocator mServiceLocator = null;
  private DirectoryServiceAdminFactory adminFactory = null;
  private DirectoryServiceAdmin service = null;
  private DSLogger mLogger = null;
  private DSSession mDSSession = null;
  public CharToEntityReference mCharToEntity = null;

  public static final String LIMIT_VALUES = "20,50,100,500,1000";

  public LdapDirectoryServiceBean() {
  }

  public void initialize(DSLogger logger, DSSession dSSession) throws Exception {

    mLogger = logger;
    mDSSession = dSSession;
    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("<<<LdapDirectoryServiceBean...Ready to Initialize");

    // The factory is looked up once and kept; a second call to initialize reuses the same remote
    // factory instead of connecting again.
    if (adminFactory == null)
      adminFactory = getDirectoryServiceAdminFactory("directoryServiceAdminFactory");
    // getDirectoryServiceAdminFactory may return null, so initialization stops here with a message
    // key, which callers can look up as text.
    if (adminFactory == null)
      throw new Exception("error.null.directoryServiceAdminFactory");

    initialize();
  }
  
  /**
   * Connects to the address that the service locator holds for the given key. The locator is built
   * from the JVM system properties on first use and then cached in mServiceLocator.
   */
  private DirectoryServiceAdminFactory getDirectoryServiceAdminFactory(String key) throws Exception {
    if (mServiceLocator == null)
      mServiceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());

    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("Lookup " + mServiceLocator.getAddress(key));

    return (DirectoryServiceAdminFactory) DSConnect.connect(mServiceLocator.getAddress(key));
  }

  /**
   * Initialize the the DirectoryServiceAdmin (remote object)
   */
  public void initialize() throws Exception {
    // A logger is created only when none was given, so a bean used without initialize(logger,
    // session) still logs debug output.
    if (mLogger == null) {
      mLogger = DSLogger.getInstance("com.cymelia.docushare.amber.pages.admin.accounts");
      if (mLogger != null && mLogger.isDebugEnabled())
        mLogger.debug("LdapConfigBean reinitialized logger");
    }

    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("<<<LdapDirectoryServiceBean...Initializing...");

    if (adminFactory == null)
      adminFactory = getDirectoryServiceAdminFactory("directoryServiceAdminFactory");

    // When the lookup returns null, this block is skipped and service stays null without an
    // exception. Methods that check service and call initialize() again would then fail on the
    // null service.
    if (adminFactory != null) {
      if (mLogger != null && mLogger.isDebugEnabled())
        mLogger.debug("About to call factory.getAdminService for provider=LDAP");
      // The second argument is passed as a fixed literal; its meaning is set by the factory and is
      // not interpreted here.
      service = adminFactory.getAdminService("LDAP", "123");
      if (service == null)
        throw new Exception("error.null.directoryServiceAdmin");

      // Runs only when a factory was found. It needs a non-null session with a credential, so the
      // no-argument initialize() cannot be the first call unless mDSSession was set earlier
      // through initialize(logger, session); otherwise this throws a NullPointerException.
      service.setOperatorHandle(mDSSession.getCredential().getLoginPrincipalHandle());
    }
  }

  /**
   * Returns limit select values, a comman seperated string list
   */
  public String getLimitValues() {
    return LIMIT_VALUES;
  }

  /**
   * Returns the internal domains that are defined in DocuShare to be used as a
   * <select> field in XML format
   */
  public String getDomainsInternalAsXML(String selectedIntDomain) throws Exception {

    // Unlike the user and group queries below, the domain methods start the remote service lazily
    // when it is missing.
    if (service == null)
      initialize();

    StringBuffer buf = new StringBuffer();
    String[] intDomains = null;

    intDomains = service.getDomainsInternal();

    // An array with a null first element counts as empty. Only the first entry is checked, so a
    // null entry later in the array would make escape or equals fail.
    if (intDomains != null && intDomains.length > 0 && intDomains[0] != null) {
      for (int i = 0; i < intDomains.length; i++) {
        buf.append("<Domain name=\"");
        buf.append(escape(intDomains[i])).append("\" pick=\"");
        // The pick attribute marks the entry equal to the selected name. For example, domains
        // {"a","b"} with "b" selected give pick="false" for a and pick="true" for b. A null
        // selection marks every entry false.
        if (intDomains[i].equals(selectedIntDomain))
          buf.append(new Boolean("true").toString());
        else
          buf.append(new Boolean("false").toString());
        buf.append("\"></Domain>");
      }
    } else {
      // An empty Domain element stands in when there are no domains, so the output is never an
      // empty string.
      buf.append("<Domain></Domain>");
    }

    return buf.toString();
  }

  /**
   * Returns the internal domains that are defined in DocuShare to be used as a
   * <select> field in XML format
   */
  public String getDomainsInternalAsXML() throws Exception {

    if (service == null)
      initialize();

    StringBuffer buf = new StringBuffer();
    String[] intDomains = null;

    intDomains = service.getDomainsInternal();

    if (intDomains != null && intDomains.length > 0 && intDomains[0] != null) {
      for (int i = 0; i < intDomains.length; i++) {
        buf.append("<Domain name=\"");
        buf.append(escape(intDomains[i]));
        buf.append("\"></Domain>");
      }
    } else {
      buf.append("<Domain></Domain>");
    }

    return buf.toString();
  }

  /**
   * Returns the external domains that are defined in DocuShare to be used as a
   * <select> field in XML format
   */
  public String getDomainsExternalAsXML(String selectedExtDomain) throws Exception {

    if (service == null)
      initialize();

    StringBuffer buf = new StringBuffer();
    String[] extDomains = null;

    extDomains = service.getDomainsExternal();

    if (extDomains != null && extDomains.length > 0 && extDomains[0] != null) {
      for (int i = 0; i < extDomains.length; i++) {
        buf.append("<Domain name=\"");
        buf.append(escape(extDomains[i])).append("\" pick=\"");
        if (extDomains[i].equals(selectedExtDomain))
          buf.append(new Boolean("true").toString());
        else
          buf.append(new Boolean("false").toString());
        buf.append("\"></Domain>");
      }
    } else {
      buf.append("<Domain></Domain>");
    }

    return buf.toString();
  }

 /**
   * Returns the external domains that are defined in DocuShare to be used as a
   * <select> field in XML format
   */
  public String getDomainsExternalAsXML() throws Exception {

    if (service == null)
      initialize();

    StringBuffer buf = new StringBuffer();
    String[] extDomains = null;

    extDomains = service.getDomainsExternal();

    if (extDomains != null && extDomains.length > 0 && extDomains[0] != null) {
      for (int i = 0; i < extDomains.length; i++) {
        buf.append("<Domain name=\"");
        buf.append(escape(extDomains[i]));
        buf.append("\"></Domain>");
      }
    } else {
      buf.append("<Domain></Domain>");
    }

    return buf.toString();
  }

  /**
   * Returns the external DocuShare users that are found in external directory to be used as a
   * <select> field in XML format
   * 
   * @return A String value of a list of external DS users
   */
  public String getExternalDsUsersAsXML(String extDomain, Locale locale) throws Exception {

    // From here on the methods do not call initialize(). A non-blank domain with a null service
    // throws a NullPointerException, so one of the initialize methods must have run first.
    ArrayList extDsUsers = null;
    // A null or blank domain skips the remote call, so the builder gets null and returns its
    // single empty placeholder item.
    if (extDomain != null && extDomain.trim().length() > 0)
      extDsUsers = service.getExternalDsUsers(extDomain);

    String results = buildUserListAsXML(extDsUsers, locale);

    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("External DS Users = " + results + ", external domain = " + extDomain);

    return results;
  }

  /**
   * Returns the external DocuShare users that are found in external directory to be used as a
   * <select> field in XML format
   * 
   * @return A String value of a list of external DS users
   */
  public String getExternalDsUsersAsXML(String extDomain, String[] filters, long limit, Locale locale)
      throws Exception {

    ArrayList extDsUsers = null;
    // filters and limit go to the service unchanged; a null filters array is only guarded in the
    // logging below.
    if (extDomain != null && extDomain.trim().length() > 0)
      extDsUsers = service.getExternalDsUsers(extDomain, filters, limit);

    String results = buildUserListAsXML(extDsUsers, locale);

    if (mLogger != null && mLogger.isDebugEnabled()) {
      if (filters != null) {
        for (int i = 0; i < filters.length; i++)
          mLogger.debug("LDAP getExternalDsUsers filter[" + i + "]=" + filters[i] + ", limit="
              + Long.toString(limit));
      }
      mLogger.debug("External DS Users = " + results + ", external domain = " + extDomain);
    }

    return results;
  }

  /**
   * Returns the external DS users which have no DocuShare accounts (dn no-match) as XML
   * 
   * @return a String representation of the list of usernames
   */
  public String getExternalUsersWithoutDsAccountsAsXML(String extDomain, Locale locale)
      throws Exception {

    ArrayList extUsers = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extUsers = service.getExternalUsersWithoutDsAccounts(extDomain, null);

    String results = buildUserListAsXML(extUsers, locale);

    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("External Users without DS accounts = " + results
          + ", for external domain = " + extDomain);

    return results;
  }

  /**
   * Returns the external DS users which have no DocuShare accounts (dn no-match)
   * 
   * @return list of external DS users without DS accounts
   */
  public String getExternalUsersWithoutDsAccountsAsXML(String extDomain, String[] filters,
      long limit, Locale locale) throws Exception {

    ArrayList extUsers = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extUsers = service.getExternalUsersWithoutDsAccounts(extDomain, null, filters, limit);

    String results = buildUserListAsXML(extUsers, locale);

    if (mLogger != null && mLogger.isDebugEnabled()) {
      if (filters != null) {
        for (int i = 0; i < filters.length; i++)
          mLogger.debug("LDAP getExternalUsersWithoutDsAccounts filter[" + i + "]=" + filters[i]);
      }
      mLogger.debug("External Users without DS accounts = " + results
          + ", for external domain = " + extDomain + ", limit=" + Long.toString(limit));
    }

    return results;
  }

  /**
   * Returns the external DS users which have no DocuShare accounts (dn no-match)
   * 
   * @return a map of usernames to display labels
   */
  public Map getExternalUsersWithoutDsAccounts(String extDomain, Locale locale) throws Exception {

    ArrayList extUsers = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extUsers = service.getExternalUsersWithoutDsAccounts(extDomain, null);

    // A blank domain gives an empty map rather than null.
    Map results = buildUserList(extUsers, locale);

    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("External Users without DS accounts = " + results
          + ", for external domain = " + extDomain);

    return results;
  }

  /**
   * Returns the external DS users which have no DocuShare accounts (dn no-match)
   * 
   * @return list of external DS users without DS accounts
   */
  public Map getExternalUsersWithoutDsAccounts(String extDomain, String[] filters, long limit,
      Locale locale) throws Exception {

    ArrayList extUsers = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extUsers = service.getExternalUsersWithoutDsAccounts(extDomain, null, filters, limit);

    Map results = buildUserList(extUsers, locale);

    if (mLogger != null && mLogger.isDebugEnabled()) {
      if (filters != null) {
        for (int i = 0; i < filters.length; i++)
          mLogger.debug("LDAP getExternalUsersWithoutDsAccounts filter[" + i + "]=" + filters[i]);
      }
      mLogger.debug("External Users without DS accounts = " + results
          + ", for external domain = " + extDomain + ", limit=" + Long.toString(limit));
    }

    return results;
  }

  /**
   * Returns the external DocuShare users which have no LDAP accounts (dn no-match)
   * 
   * @return list of external DS users without external accounts
   */
  public String getExternalDsUsersWithoutLdapAccountsAsXML(String extDomain, Locale locale)
      throws Exception {

    ArrayList extUsers = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extUsers = service.getExternalDsUsersWithoutLdapAccounts(extDomain);

    String results = buildUserListAsXML(extUsers, locale);

    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("External DS Users without LDAP accounts = " + results
          + ", for external domain = " + extDomain);

    return results;
  }

  /**
   * Returns the external DocuShare users which have no LDAP accounts (dn no-match)
   * 
   * @return list of external DS users without external accounts
   */
  public String getExternalDsUsersWithoutLdapAccountsAsXML(String extDomain, String[] filters,
      long limit, Locale locale) throws Exception {

    ArrayList extUsers = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extUsers = service.getExternalDsUsersWithoutLdapAccounts(extDomain, filters, limit);

    String results = buildUserListAsXML(extUsers, locale);

    if (mLogger != null && mLogger.isDebugEnabled()) {
      if (filters != null) {
        for (int i = 0; i < filters.length; i++)
          mLogger.debug("LDAP getExternalDsUsersWithoutLdapAccounts filter[" + i + "]="
              + filters[i]);
      }
      mLogger.debug("External DS Users without LDAP accounts = " + results
          + ", for external domain = " + extDomain);
    }

    return results;
  }

  /**
   * Returns the internal DocuShare users of a domain to be used as a
   * <select> field in XML format
   * 
   * @return A String value of a list of internal DS users
   */
  public String getInternalDsUsersAsXML(String intDomain, Locale locale) throws Exception {

    ArrayList intUsers = null;
    if (intDomain != null && intDomain.trim().length() > 0)
      intUsers = service.getInternalDsUsers(intDomain);

    String results = buildUserListAsXML(intUsers, locale);

    return results;
  }

  /**
   * Returns the internal DocuShare users of a domain to be used as a
   * <select> field in XML format
   * 
   * @return A String value of a list of internal DS users
   */
  public String getInternalDsUsersAsXML(String intDomain, String[] filters, long limit,
      Locale locale) throws Exception {

    ArrayList intUsers = null;
    if (intDomain != null && intDomain.trim().length() > 0)
      intUsers = service.getInternalDsUsers(intDomain, filters, limit);

    String results = buildUserListAsXML(intUsers, locale);

    if (mLogger != null && mLogger.isDebugEnabled() && filters != null) {
      for (int i = 0; i < filters.length; i++)
        mLogger.debug("LDAP getInternalDsUsers filter[" + i + "]=" + filters[i] + ", limit="
            + Long.toString(limit) + ", domain=" + intDomain);
    }

    return results;
  }

  /**
   * Returns the external Groups that are found in external directory to be used as a <select>
   * field in XML format
   * 
   * @return A String value of a list of external groups
   */
  public String getExternalGroupsAsXML(String extDomain) throws Exception {

    ArrayList extGroups = null;
    // Unlike the other group queries, only null is rejected here, so a blank domain still reaches
    // the service.
    if (extDomain != null)
      extGroups = service.getExternalGroups(extDomain, null);

    String results = buildGroupListAsXML(extGroups);

    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("External Groups = " + results + ", for external domain = " + extDomain);

    return results;
  }

  /**
   * Returns the external DS Groups that are found in external directory to be used as a <select>
   * field in XML format
   * 
   * @return A String value of a list of external Ds groups
   */
  public String getExternalDsGroupsAsXML(String extDomain) throws Exception {

    ArrayList extGroups = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extGroups = service.getExternalDsGroups(extDomain);

    String results = buildGroupListAsXML(extGroups);

    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("External DS Groups = " + results + ", for external domain = " + extDomain);

    return results;
  }

  /**
   * Returns the external DS Groups that are found in external directory to be used as a <select>
   * field in XML format
   * 
   * @return A String value of a list of external Ds groups
   */
  public String getExternalDsGroupsAsXML(String extDomain, String[] filters, long limit)
      throws Exception {

    ArrayList extGroups = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extGroups = service.getExternalDsGroups(extDomain, filters, limit);

    String results = buildGroupListAsXML(extGroups);

    if (mLogger != null && mLogger.isDebugEnabled()) {
      if (filters != null) {
        for (int i = 0; i < filters.length; i++)
          mLogger.debug("LDAP getExternalDsGroups filter[" + i + "]=" + filters[i] + ", limit="
              + Long.toString(limit));
      }
      mLogger.debug("External DS Groups = " + results + ", for external domain = " + extDomain);
    }

    return results;
  }

  /**
   * Returns the external group which have no DocuShare accounts (dn no-match) as XML
   * 
   * @return list of external groups without DS accounts
   */
  public String getExternalGroupsWithoutDsAccountsAsXML(String extDomain) throws Exception {

    ArrayList extGroups = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extGroups = service.getExternalGroupsWithoutDsAccounts(extDomain, null);

    String results = buildGroupListAsXML(extGroups);
    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("External groups without DS accounts= " + results
          + ", for external domain = " + extDomain);

    return results;
  }

  /**
   * Returns the external group which have no DocuShare accounts (dn no-match)
   * 
   * @return list of external groups without DS accounts
   */
  public Map getExternalGroupsWithoutDsAccounts(String extDomain) throws Exception {

    ArrayList extGroups = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extGroups = service.getExternalGroupsWithoutDsAccounts(extDomain, null);

    Map results = buildGroupList(extGroups);
    if (mLogger != null && mLogger.isDebugEnabled())
      mLogger.debug("External groups without DS accounts= " + results
          + ", for external domain = " + extDomain);

    return results;
  }

  /**
   * Returns the external group which have no DocuShare accounts (dn no-match)
   * 
   * @return list of external groups without DS accounts
   */
  public Map getExternalGroupsWithoutDsAccounts(String extDomain, String[] filters, long limit)
      throws Exception {

    ArrayList extGroups = null;
    if (extDomain != null && extDomain.trim().length() > 0)
      extGroups = service.getExternalGroupsWithoutDsAccounts(extDomain, null, filters, limit);

    Map results = buildGroupList(extGroups);
    if (mLogger != null && mLogger.isDebugEnabled()) {
      if (filters != null) {
        for (int i = 0; i < filters.length; i++)
          mLogger.debug("LDAP getExternalGroupsWithoutDsAccounts filter[" + i + "]=" + filters[i]);
      }
      mLogger.debug("External groups without DS accounts= " + results
          + ", for external domain = " + extDomain + ", limit=" + Long.toString(limit));
    }
    return results;
  }

  /**
   * add external users
   * 
   * @param extDomain a domain
   * @param extUsers a group of LDAP users
   * @param synchronizeGroups boolean to indicate whether to synchronize groups
   */
  public void addUsers(String extDomain, String[] extUsers, boolean synchronizeGroups)
      throws Exception {

    // This block builds nothing and has no effect; the users are logged only after a successful
    // add below.
    if (mLogger != null && mLogger.isDebugEnabled() && extUsers != null) {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < extUsers.length; i++) {}
    }

    // Null, blank or empty input is ignored silently, with no call and no error. The same guard
    // pattern is used in the group and synchronize methods.
    if (extDomain != null && extDomain.trim().length() > 0 && extUsers != null && extUsers.length != 0) {
      // Logging comes after the remote call, so a failed add throws before anything is logged.
      service.addUsers(extDomain, extUsers, synchronizeGroups);
      if (mLogger != null && mLogger.isDebugEnabled()) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < extUsers.length; i++) {
          buf.append(extUsers[i]);
          if (i != extUsers.length - 1)
            buf.append(", ");
        }
        mLogger.debug("LdapDirectoryServiceBean.addUsers extDomain=" + extDomain + ", extUsers="
            + buf.toString());
      }
    }
  }

  /**
   * add external groups
   * 
   * @param extDomain a domain
   * @param extGroups a group of LDAP group
   * @param synchronizeGroups a boolean to indicate whether to synchronize groups
   * @param autoMemberCreation a boolean to indicate whether to synchronize members
   */
  public void addGroups(String extDomain, String[] extGroups, boolean synchronizeGroups,
      boolean autoMemberCreation) throws Exception {

    if (extDomain != null && extDomain.trim().length() > 0 && extGroups != null
        && extGroups.length != 0) {
      service.addGroups(extDomain, extGroups, synchronizeGroups, autoMemberCreation);
      if (mLogger != null && mLogger.isDebugEnabled()) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < extGroups.length; i++) {
          buf.append(extGroups[i]);
          if (i != extGroups.length - 1)
            buf.append(", ");
        }
        mLogger.debug("LdapDirectoryServiceBean.addGroups extDomain=" + extDomain + ", extGroups="
            + buf.toString());
      }
    }
  }

  /**
   * Synchronizes external users
   * 
   * @param extDomain a domain
   * @param extUsers the external users to synchronize
   */
  public void synchronize(String extDomain, String[] extUsers) throws Exception {

    // Only the listed users are synchronized; an empty array does nothing rather than meaning all
    // users. Use synchronizeAll for every user.
    if (extDomain != null && extDomain.trim().length() > 0 && extUsers != null && extUsers.length != 0) {
      service.synchronize(extDomain, extUsers);
      if (mLogger != null && mLogger.isDebugEnabled()) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < extUsers.length; i++) {
          buf.append(extUsers[i]);
          if (i != extUsers.length - 1)
            buf.append(", ");
        }
        mLogger.debug("LdapDirectoryServiceBean.synchronize extDomain=" + extDomain + ", extUsers="
            + buf.toString());
      }
    }
  }

  /**
   * Synchronizes all external users
   * 
   * @param extDomain a domain
   */
  public void synchronizeAll(String extDomain) throws Exception {

    if (extDomain != null && extDomain.trim().length() > 0) {
      service.synchronizeAll(extDomain);
      if (mLogger != null && mLogger.isDebugEnabled()) {
        mLogger.debug("LdapDirectoryServiceBean.synchronizeAll extDomain=" + extDomain + ".");
      }
    }
  }

  /**
   * Synchronizes groups
   * 
   * @param extDomain a domain
   * @param extGroupDns a group of lDAP group distingushed names
   * @param autoMemberCreation whether or creat the group members automatically
   */
  public void synchronizeGroups(String extDomain, String[] extGroupDns, boolean autoMemberCreation)
      throws Exception {

    if (extDomain != null && extDomain.trim().length() > 0 && extGroupDns != null
        && extGroupDns.length != 0) {
      service.synchronizeGroups(extDomain, extGroupDns, autoMemberCreation);
      if (mLogger != null && mLogger.isDebugEnabled()) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < extGroupDns.length; i++) {
          buf.append(extGroupDns[i]);
          if (i != extGroupDns.length - 1)
            buf.append(", ");
        }
        mLogger.debug("LdapDirectoryServiceBean.synchronizeGroups extDomain=" + extDomain
            + ", extGroupDns=" + buf.toString());
      }
    }
  }

  /**
   * Synchronizes all groups
   * 
   * @param extDomain a domain
   * @param autoMemberCreation whether or creat the group members automatically
   */
  public void synchronizeGroupsAll(String extDomain, boolean autoMemberCreation) throws Exception {

    if (extDomain != null && extDomain.trim().length() > 0) {
      service.synchronizeGroupsAll(extDomain, autoMemberCreation);
      if (mLogger != null && mLogger.isDebugEnabled()) {
        mLogger.debug("LdapDirectoryServiceBean.synchronizeGroupsAll extDomain=" + extDomain + ".");
      }
    }
  }

  /**
   * Promotes a DS user to external user by setting its authentication role to external
   * 
   * @param dsDomain the domain of the DS user
   * @param dsUsername the DS username to be promoted to LDAP user
   * @param extDomain the source LDAP domain
   * @param extUsername the name of the LDAP user
   */
  public void convertUserToExternal(String dsDomain, String dsUsername, String extDomain,
      String extUsername) throws Exception {

    // dsDomain, dsUsername and extUsername are only checked for null, and blank values are passed
    // through. Only extDomain must be non-blank.
    if (dsDomain != null && extDomain != null && extDomain.trim().length() > 0
        && dsUsername != null && extUsername != null) {
      service.convertUserToExternal(dsDomain, dsUsername, extDomain, extUsername);
      if (mLogger != null && mLogger.isDebugEnabled()) {
        mLogger.debug("convertUserToExternal DS domain=" + dsDomain + ", extDomain=" + extDomain
            + ", DS user=" + dsUsername + ", ext user=" + extUsername + ".");
      }
    }
  }

  /**
   * Promotes multiple DS users to external users by setting their authentication roles to external
   * 
   * @param dsDomain the domain of the DS user
   * @param dsUsers list of usernames to be promoted to LDAP user
   * @param extDomain the source LDAP domain
   * @param matchingProperty the name of the LDAP user property to be matched with the DS username
   * @return list of the users which could not be converted
   */
  public ArrayList convertUsersToExternal(String dsDomain, String[] dsUsers, String extDomain,
      String matchingProperty) throws Exception {

    // If the guard fails, the result is an empty list, which means "nothing failed", and not null.
    ArrayList failedList = new ArrayList();
    if (dsDomain != null && extDomain != null && extDomain.trim().length() > 0) {
      // The argument order changes here: the matching property comes first in the remote call.
      // dsUsers may be null; only the log loop checks it.
      failedList = service.convertUsersToExternal(matchingProperty, dsDomain, extDomain, dsUsers);
      if (mLogger != null && mLogger.isDebugEnabled() && dsUsers != null) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < dsUsers.length; i++) {
          buf.append(dsUsers[i]);
          if (i != dsUsers.length - 1)
            buf.append(", ");
        }
        mLogger.debug("LdapDirectoryServiceBean.convertUsersToExternal dsDomain=" + dsDomain
            + ", dsUsers=" + buf.toString() + ", extDomain=" + extDomain);
      }
    }

    return failedList;
  }

  /**
   * Demotes external user to internal user by setting its authentication role to internal
   * 
   * @param extDomain the external domain externl user belongs to
   * @param extUsername the name of user
   * @param dsDomain the internal domain to which this demoted user to belong to
   * @param dsUsername the ds username of this user
   * @param pwd the password of this user
   */
  public void convertUserToInternal(String extDomain, String extUsername, String dsDomain,
      String dsUsername, String pwd) throws Exception {

    // dsUsername is not checked, so a null name can reach the service. pwd must be non-null but
    // may be blank.
    if (dsDomain != null && extDomain != null && extDomain.trim().length() > 0
        && extUsername != null && pwd != null) {
      service.convertUserToInternal(extDomain, extUsername, dsDomain, dsUsername, pwd);
      if (mLogger != null && mLogger.isDebugEnabled()) {
        // The password is left out of this message on purpose, and must stay out of the debug log.
        mLogger.debug("convertUserToInternal DS domain=" + dsDomain + ", extDomain=" + extDomain
            + ", DS user=" + dsUsername + ", ext user=" + extUsername + ".");
      }
    }
  }

  /**
   * Changes user's Distinguished Name (Remote_DN property value)
   * 
   * @param extFromDomain the domain of source directory
   * @param fromUser the username of existing user to be synced with directory
   * @param extToDomain the destination domain
   * @param toUser a DS user's username
   */
  public void changeUserDistinguishedName(String extFromDomain, String fromUser, String extToDomain,
      String toUser) throws Exception {

    // toUser is not checked and may be null.
    if (extFromDomain != null && fromUser != null && extToDomain != null) {
      service.changeUserDistinguishedName(extFromDomain, fromUser, extToDomain, toUser);
      if (mLogger != null && mLogger.isDebugEnabled())
        mLogger.debug("changeUserDistinguishedName extFromDomain=" + extFromDomain
            + ", fromUser=" + fromUser + ", extToDomain=" + extToDomain + ", toUser="
            + toUser + ".");
    }
  }

  /**
   * Returns status of the connection
   * 
   * @param mode connection type; mode 2 requires a user name and a password
   * @param dn name of the user
   * @param pwd the password
   * @return status of connection as reported by the directory service
   * @throws Exception if an internal error occurs
   */
  public int testConnection(int mode, String dn, String pwd, Locale locale) throws Exception,
      ServletException {

    if (service == null)
      initialize();

    // Only mode 2 needs credentials. Blank values throw a localized "field blank" error before any
    // remote call, with the name checked before the password. Other modes pass dn and pwd through
    // unchecked.
    if (mode == 2) {
      if (dn == null || dn.trim().length() == 0) {
        throw new ServletException(MessageDB
            .get("error.field.blank", new Object[] { MessageDB.get("form.name", locale) }, locale));
      } else if (pwd == null || pwd.trim().length() == 0) {
        throw new ServletException(MessageDB.get("error.field.blank", new Object[] { MessageDB.get(
            "password.User_label", locale) }, locale));
      }
    }
    // The return value is the service's status code, returned as is.
    return service.testConnection(mode, dn, pwd);
  }

  /**
   * Builds user list in XML format to be used as a <select> field
   * 
   * @return A String value of a list of users in XML format
   */
  private String buildUserListAsXML(ArrayList list, Locale locale) {
    StringBuffer buf = new StringBuffer();
    Map map = null;
    String username = null;
    String lastname = null;
    String firstname = null;
    String displayLabel = null;

    if (list != null) {

      if (mLogger != null && mLogger.isDebugEnabled())
        mLogger.debug("in LdapDirectoryServiceBean.buildUserList() size=" + list.size() + ".");
      for (int i = 0; i < list.size(); i++) {
        map = (Map) list.get(i);
        username = (String) map.get("username");
        lastname = (String) map.get("last_name");
        firstname = (String) map.get("first_name");
        // An empty or missing first name selects the shorter format, so the label has no blank
        // first-name slot.
        if (firstname != null && firstname.length() != 0)
          displayLabel = MessageDB.get("format.userString", new Object[] { username, lastname,
              firstname }, locale);
        else
          displayLabel = MessageDB.get("format.userStringNoFirstName", new Object[] { username,
              lastname }, locale);
        buf.append("<Item value=\"");
        // Both the value and the label are escaped, because names can contain quote or markup
        // characters that would break the attribute.
        buf.append(escape(username)).append("\" label=\"").append(escape(displayLabel)).append(
            "\"></Item>");
      }
      // An empty list and a null list give the same single blank item, so the select always has at
      // least one option.
      if (list.size() == 0)
        buf.append("<Item value=\"\" label=\"\"></Item>");
    } else {
      buf.append("<Item value=\"\" label=\"\"></Item>");
    }
    return buf.toString();
  }

  /**
   * Builds user list to be used as a field
   * 
   * @return A map of usernames to display labels
   */
  private Map buildUserList(ArrayList list, Locale locale) {
    StringBuffer buf = new StringBuffer();
    Map map = null;
    Map entries = new HashMap();
    String username = null;
    String lastname = null;
    String firstname = null;
    String displayLabel = null;

    if (list != null) {

      if (mLogger != null && mLogger.isDebugEnabled())
        mLogger.debug("in LdapDirectoryServiceBean.buildUserList() size=" + list.size() + ".");
      for (int i = 0; i < list.size(); i++) {
        map = (Map) list.get(i);
        username = (String) map.get("username");
        lastname = (String) map.get("last_name");
        firstname = (String) map.get("first_name");
        if (firstname != null && firstname.length() != 0)
          displayLabel = MessageDB.get("format.userString", new Object[] { username, lastname,
              firstname }, locale);
        else
          displayLabel = MessageDB.get("format.userStringNoFirstName", new Object[] { username,
              lastname }, locale);
        entries.put(username, displayLabel);
      }
    }
    return entries;
  }

  /**
   * Builds ldap group list in XML format to be used as a <select> field
   * 
   * @return A String value of a list of ldap groups in XML format
   */
  private String buildGroupListAsXML(ArrayList list) {
    StringBuffer buf = new StringBuffer();
    Map map = null;
    String title = null;
    String remote_DN = null;
    String displayLabel = null;

    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        map = (Map) list.get(i);
        // Null elements are skipped. A list of only nulls therefore gives an empty string, not the
        // placeholder, because the placeholder depends on size 0.
        if (map != null) {
          title = (String) map.get("title");
          remote_DN = (String) map.get("remote_DN");
          buf.append("<Item value=\"");
          // The value is the group DN and the label is the title, so a selection submits the DN.
          buf.append(escape(remote_DN)).append("\" label=\"").append(escape(title)).append(
              "\"></Item>");
        }
      }
      if (list.size() == 0)
        buf.append("<Item value=\"\" label=\"\"></Item>");
    } else {
      buf.append("<Item value=\"\" label=\"\"></Item>");
    }

    return buf.toString();
  }

  /**
   * Builds ldap group list
   * 
   * @return A HashMap of ldap groups
   */
  private Map buildGroupList(ArrayList list) {
    StringBuffer buf = new StringBuffer();
    Map map = null;
    Map entries = new HashMap();
    String title = null;
    String remote_DN = null;
    String displayLabel = null;

    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        map = (Map) list.get(i);
        if (map != null) {
          title = (String) map.get("title");
          remote_DN = (String) map.get("remote_DN");
          // Keys are DNs, so two groups with the same DN collapse into one entry.
          entries.put(remote_DN, title);
        }
      }
    }

    return entries;
  }

  /**
   * Converts special characters in the key into entity references using the shared
   * CharToEntityReference instance, which is stored in the public field mCharToEntity on every
   * call.
   */
  public String escape(String key) {
    mCharToEntity = CharToEntityReference.getInstance();
    return mCharToEntity.parse(key);
  };

}
