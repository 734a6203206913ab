/*
 * Builds the administration menu that the logged-in user may see and renders it as XML. process
 * loads the admin menu configuration and passes it through checkAuthorizedMenus. It then stores
 * the XML from MenuNodeToXML in mMenuXML, together with the JavaScript-menu flag and the LDAP and
 * Sparrow state. checkAuthorizedMenus first keeps the nodes whose license passes and whose section
 * is one the user may see. It then gathers nodes to drop based on session license codes,
 * federation role, whether services can be reached and account-admin rights, and removes them all
 * at the end. cleanup clears the fields that process sets.
 */
package com.cymelia.docushare.amber.pages.admin;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.config.ScanConfigInterface;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.menu.MenuNode;
import com.cymelia.docushare.amber.jmx.menu.MenuNodeToXML;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.finder.FinderServiceConfigBean;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.WebRequest;
import com.cymelia.docushare.config.ServiceLocator;

public abstract class AdministrationMenu extends ServicePage {

  /**
   * Set from the JavascriptMenu admin property; false when the property is absent or is any text
   * other than a case-insensitive "true".
   */
  protected boolean mIsJavascriptMenu = false;

  /**
   * XML of the authorized menu tree, built in process; it stays null if building it throws.
   */
  protected String mMenuXML = null;

  protected boolean mServices = false;

  protected boolean mAdminApplication = false;

  /**
   * Copies of isLDAPEnabled and isSparrowEnabled taken during process; checkAuthorizedMenus asks
   * those methods again rather than reading these fields.
   */
  protected boolean mLdap = false;

  protected boolean mSparrow = false;

  public AdministrationMenu() {
  }

  @Override
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
      throws ServletException, RedirectionException {
    // Fails before any menu work so that no session or configuration is touched without a server;
    // the redirect carries the localized error text.
    if (mServer == null) {
      throw redirect(mLoginJumpPage, getMessage("serverNotAvailable_error"));
    }

    // Any exception in this block is printed and swallowed, so the request still completes and
    // mMenuXML keeps whatever value it held before.
    try {
      mIsJavascriptMenu = !mAdminProperties.containsKey("JavascriptMenu") ? false
          : Boolean.valueOf((String) mAdminProperties.get("JavascriptMenu")).booleanValue();
      ArrayList menus = null;

      menus = (ArrayList) mAmberUtility.getAdminMenuConfig();

      mLdap = isLDAPEnabled();
      mSparrow = isSparrowEnabled();

      String userAgent = null;
      String l_name = null;

      // Header names are matched case-insensitively, so "User-Agent" and "user-agent" are both
      // found; the loop stops at the first match.
      Enumeration l_enum = mRequest.getHeaderNames();
      while (l_enum.hasMoreElements()) {
        l_name = (String) l_enum.nextElement();
        if (l_name.equalsIgnoreCase("user-agent")) {
          userAgent = mRequest.getHeader(l_name);
          break;
        }
      }

      if (mLogger.isDebugEnabled()) {
        mLogger.debug("userAgent = " + userAgent);
      }

      // The menu list must already be filtered here, because MenuNodeToXML only renders what it is
      // given.
      mMenuXML = MenuNodeToXML.generateXML(checkAuthorizedMenus(menus), mLocale);

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (mLogger.isDebugEnabled()) {
      mLogger.debug("mIsAppletMenu = " + mIsJavascriptMenu);
      mLogger.debug(mMenuXML);
    }
  }

  /**
   * Get a list of sections for which the logged in user is
   * authorized.
   * 
   * @return the authorized section names
   * @throws DSException
   */
  private HashSet getSections()
      throws DSException {
    // An empty object built from the login principal's handle is enough to query its admin rights
    // and groups.
    DSUser principal = (DSUser) mDSSession.makeEmptyObject(mDSSession.getLoginPrincipalHandle());

    HashSet sectionSet = new HashSet();
    // Admins with right 16, when session feature 41 is enabled, get every section in
    // mDomainContentSections, but the built-in admin account is excluded from this branch.
    if (principal.isAdmin(16) && mDSSession.isEnabled(41L)
        && !principal.getHandle().equals(DSUser.admin_handle)) {

      Iterator iter = mDomainContentSections.keySet().iterator();

      while (iter.hasNext()) {
        String section = (String) iter.next();
        sectionSet.add(section);
      }
    } else if (principal.isAdmin(7)) {
      DSObjectIterator iterator = principal.getGroups(new DSSelectSet());

      for (int x = 0; x < iterator.size(); x++) {
        DSObject dsObject = (DSObject) iterator.next();
        DSHandle dsHandle = dsObject.getHandle();

        if (mAdminGroups.containsKey(dsHandle)) {
          String[] sections = (String[]) mAdminGroups.get(dsHandle);

          for (int y = 0; y < sections.length; y++) {
            sectionSet.add(sections[y]);
          }

          if (mLogger.isDebugEnabled()) {
            Iterator iter = sectionSet.iterator();

            while (iter.hasNext()) {
              mLogger.debug("Authorized for section " + (String) iter.next());
            }
          }
        }
      }
    }

    return sectionSet;
  }

  /**
   * Check the license codes associated with the menus and verify if the menu
   * should be displayed.
   * 
   * @param menuNodes
   * @return the menus the user may see
   */
  protected ArrayList checkAuthorizedMenus(ArrayList menuNodes)
      throws DSException {
    HashSet sectionSet = getSections();

    ArrayList authorizedMenus = new ArrayList();

    HashMap menuMap = new HashMap();

    boolean isAdmin = mDSSession.getLoginPrincipalHandle().equals(DSUser.admin_handle);
    // A node passes the first filter only if it has no license, an empty license, or a license the
    // session holds, and its section is in sectionSet.
    for (int x = 0; x < menuNodes.size(); x++) {
      MenuNode node = (MenuNode) menuNodes.get(x);

      String license = node.getLicense();

      if (license == null || license.isEmpty() || WebRequest.is_licensed(mDSSession, license)) {
        // A category spelled "null" means the node is its own section: id "Workflow" with category
        // "null" gives section "Workflow", while category "Services" gives "Services".
        String section = node.getCategory().equals("null") ? node.getId() : node.getCategory();

        if (sectionSet.contains(section)) {
          authorizedMenus.add(node);
          // menuMap only holds authorized nodes keyed by id, so every later menuMap.get returns
          // null for a node that was filtered out; those nulls are skipped in the final loop.
          menuMap.put(node.getId(), node);
        }
      } else {
        mLogger.debug("Not licensed: " + license);
      }
    }

    //Remove Menu Option If LDAP Not Enabled
    ArrayList removeMenus = new ArrayList();
    if (!isLDAPEnabled()) {
      mLogger.debug("LDAP is disabled");

      for (int x = 0; x < authorizedMenus.size(); x++) {
        MenuNode node = (MenuNode) authorizedMenus.get(x);

        // Only a node listed in mLDAPSections, or a direct child of one, is matched; deeper
        // descendants would need their own entries.
        if (mLDAPSections.containsKey(node.getId()) || mLDAPSections.containsKey(node.getParentId())) {
          removeMenus.add(node);
        }
      }
    }

    //Remove Menu Option if sparrow Not Enabled
    if (!isSparrowEnabled()) {
      mLogger.debug("Sparrow is disabled");

      for (int z = 0; z < authorizedMenus.size(); z++) {
        MenuNode node = (MenuNode) authorizedMenus.get(z);

        // The null checks let nodes without an id or parent id, and a missing mSparrowSections,
        // pass through without being removed.
        if ((node != null) && (mSparrowSections != null) && ((node.getId() != null && mSparrowSections.containsKey(node.getId()))
            || (node.getParentId() != null && mSparrowSections.containsKey(node.getParentId())))) {
          removeMenus.add(node);
        }
      }
    }

    if (!mDSSession.isEnabled(28L)) {
      mLogger.debug("DSLicenseCodes.BASIC_WORKFLOW_SERVICE is disabled");

      // The ids named in the log messages tie these license checks to features; each lookup adds
      // null when that id was not authorized.
      removeMenus.add((MenuNode) menuMap.get("Workflow"));
      removeMenus.add((MenuNode) menuMap.get("WorkflowServer"));
      removeMenus.add((MenuNode) menuMap.get("WorkflowManager"));
      removeMenus.add((MenuNode) menuMap.get("ListWorkflows"));
      removeMenus.add((MenuNode) menuMap.get("Dashboard"));
      removeMenus.add((MenuNode) menuMap.get("Reports"));
    }

    if (!mDSSession.isEnabled(64L)) {
      mLogger.debug("DSLicenseCodes.ARCHIVING_CLIENT is disabled");
      removeMenus.add((MenuNode) menuMap.get("Archive"));
    }

    if (!mDSSession.isEnabled(36L)) {
      mLogger.debug("DSLicenseCodes.MAIL_INTEGRATION is disabled");

      removeMenus.add((MenuNode) menuMap.get("EmailAgent"));

      if (!mDSSession.isEnabled(54L)) {
        removeMenus.add((MenuNode) menuMap.get("MailMessage"));
      }
    } else {
      if (mDSSession.isEnabled(81L)) {
        removeMenus.add(menuMap.get("EmailAgentCertificate"));
      }
    }

    if (!mDSSession.isEnabled(34L)) {
      mLogger.debug("DSLicenseCodes.RECORDS_MANAGEMENT is disabled");
      removeMenus.add((MenuNode) menuMap.get("RecordsManagement"));
      removeMenus.add((MenuNode) menuMap.get("RecordsManagementRoles"));
    }

    // Code 44 gates all federation menus; when it is enabled, only the federation member pages
    // depend on the server being federated and on moderator status.
    if (mDSSession.isEnabled(44L)) {
      if (mDSSession.isFederated()) {
        //Pending members page is shown to moderators only
        DSMSession mSession = mDSSession.getMSession();
        if (!mSession.isModerator(mDSSession.getServer().getID())) {
          removeMenus.add((MenuNode) menuMap.get("FederationPendingMembers"));
        }
        // The federated session is closed right after the moderator check because it is used for
        // nothing else here.
        mSession.close();
      } else {
        //not federated, don't show the member menus
        removeMenus.add((MenuNode) menuMap.get("FederationListMembers"));
        removeMenus.add((MenuNode) menuMap.get("FederationPendingMembers"));
      }
    } else {
      //licensing disabled; don't show any related menus
      removeMenus.add((MenuNode) menuMap.get("FederationManagement"));
      removeMenus.add((MenuNode) menuMap.get("MembershipSettings"));
      removeMenus.add((MenuNode) menuMap.get("FederationListMembers"));
      removeMenus.add((MenuNode) menuMap.get("FederationPendingMembers"));
    }

    if (!mDSSession.isEnabled(42L) || !mDSSession.isEnabled(46L)) {
      removeMenus.add((MenuNode) menuMap.get("NXIndex"));
    }

    if (!mDSSession.isEnabled(24L)) {
      removeMenus.add((MenuNode) menuMap.get("HTMLConversion"));
    }

    if (!mDSSession.isEnabled(45L)) {
      removeMenus.add((MenuNode) menuMap.get("PDFConversion"));
    }

    if (!mDSSession.isEnabled(57L)) {
      removeMenus.add((MenuNode) menuMap.get("WebDAV"));
    }

    if (!mDSSession.isEnabled(121L)) {
      removeMenus.add((MenuNode) menuMap.get("SharepointConnectorConfiguration"));
    }

    if (!mDSSession.isEnabled(46L)) {
      removeMenus.add((MenuNode) menuMap.get("Workspace"));
      removeMenus.add((MenuNode) menuMap.get("WebEx"));
      removeMenus.add((MenuNode) menuMap.get("Document Export Locations"));
      removeMenus.add((MenuNode) menuMap.get("Applications"));
    } else {
      if (!mDSSession.isEnabled(68L)) {
        removeMenus.add((MenuNode) menuMap.get("WebEx"));
      }
    }

    removeMenus.add((MenuNode) menuMap.get("ImageManager"));

    if (mDSSession.isEnabled(87L)) {
      removeMenus.add((MenuNode) menuMap.get("Weblog"));
      removeMenus.add((MenuNode) menuMap.get("WeblogEntry"));
      removeMenus.add((MenuNode) menuMap.get("Wiki"));
      removeMenus.add((MenuNode) menuMap.get("WikiPage"));
    }

    if (!mDSSession.isEnabled(74L)) {
      removeMenus.add((MenuNode) menuMap.get("VFS"));
    }

    if (!mDSSession.isEnabled(67L) && !mDSSession.getServer().hasSpaces()) {
      removeMenus.add((MenuNode) menuMap.get("SpaceCreation"));
    }

    if (!mDSSession.isEnabled(82L)) {
      removeMenus.add((MenuNode) menuMap.get("Content Store Partitions"));
    }

    boolean showScan = true;
    boolean showFtpScan = true;
    boolean showFinder = true;

    // Probe each service; if it cannot be reached its menu is hidden
    try {
      // Each probe connects to a config service and reads one config; any exception, including a
      // failed cast, hides that service's menu.
      IConfigurable configurable = (IConfigurable) DSConnect.connect("smbscan", ServiceLocator.CONFIG);
      ScanConfigInterface bean = (ScanConfigInterface) configurable.getConfig("123");
    } catch (Exception ex) {
      showScan = false;
    }

    try {
      IConfigurable configurable = (IConfigurable) DSConnect.connect("ftpscan", ServiceLocator.CONFIG);
      ScanConfigInterface bean = (ScanConfigInterface) configurable.getConfig("123");
    } catch (Exception ex) {
      showFtpScan = false;
    }

    try {
      IConfigurable configurable = (IConfigurable) DSConnect.connect("finder", ServiceLocator.CONFIG);
      FinderServiceConfigBean bean = (FinderServiceConfigBean) configurable.getConfig("123");
    } catch (Exception ex) {
      showFinder = false;
    }

    // The Scan menu stays visible if either the smbscan or the ftpscan probe succeeds; it is
    // removed only when both fail.
    if (!showScan && !showFtpScan) {
      removeMenus.add((MenuNode) menuMap.get("Scan"));
    }

    if (!showFinder) {
      removeMenus.add((MenuNode) menuMap.get("Finder"));
    }

    boolean removeAddUserAndGroup = false;

    // AccessPolicies needs either site-admin rights or the built-in admin account.
    if (!isSiteAdmin() && !isAdmin) {
      removeMenus.add((MenuNode) menuMap.get("AccessPolicies"));
    }

    if (!isAccountAdmin()) {
      removeMenus.add((MenuNode) menuMap.get("MergeAccounts"));

      // Iterating menuMap means only authorized nodes are checked; within "Account Management" it
      // drops Domains, plus LDAP Accounts and Providers with their direct children.
      Iterator entries = menuMap.values().iterator();

      while (entries.hasNext()) {
        MenuNode node = (MenuNode) entries.next();

        if (node.getCategory().equals("Account Management")) {
          if (node.getId().equals("Domains")) {
            removeMenus.add(node);
          } else if (node.getId().equals("LDAP Accounts") || node.getParentId().equals("LDAP Accounts")) {
            removeMenus.add(node);
          } else if (node.getId().equals("Providers") || node.getParentId().equals("Providers")) {
            removeMenus.add(node);
          }
        }
      }
    }

    if (mDSSession.isEnabled(85L)) {
      removeMenus.add((MenuNode) menuMap.get("Custom Object"));
    }

    // Removal runs after all checks so that every rule sees the same authorizedMenus list;
    // remove(Object) drops one matching node, so a node listed twice is removed once and the
    // second attempt does nothing.
    for (int x = 0; x < removeMenus.size(); x++) {
      MenuNode node = (MenuNode) removeMenus.get(x);

      if (node != null) {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Removing link " + node.getLink());
        }

        authorizedMenus.remove(node);
      }
    }

    return authorizedMenus;
  }

  @Override
  protected boolean hasURLCheck() {
    return false;
  }

  @Override
  protected void cleanup() {
    mMenuXML = null;
    mIsJavascriptMenu = false;
    mServices = false;
    mAdminApplication = false;
    mLdap = false;
    mSparrow = false;
    super.cleanup();
  }
}
