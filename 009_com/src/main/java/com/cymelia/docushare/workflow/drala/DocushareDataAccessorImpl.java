package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.License;
import com.zalbetra.workflow.Organization;
import com.zalbetra.workflow.Resource;
import com.zalbetra.workflow.ResourceDataAccessorAdapter;
import com.zalbetra.workflow.Role;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Maps the workflow engine's directory onto DocuShare: resources are DSUser handles, top-level
 * organizations are domains, second-level organizations and roles are DSGroups. Server, session
 * and domain data are static, so every instance shares the last session set.
 */
public class DocushareDataAccessorImpl extends ResourceDataAccessorAdapter {
  private static final String LINE_SEPARATOR = "---------------------------------------------------------";
  private static DSFactory.DSFactorySpi factorySPI = null;
  private static DSServer mDSServer = null;
  private static DSSession mDSSession = null;
  /**
   * Properties preloaded with each user fetched; callers below rely on username, domain and title
   * being available without a second round trip.
   */
  private static DSSelectSet USER_SELECT_SET = new DSSelectSet(new String[] {"Object.title", "User.last_name", "User.first_name", "User.username", "User.domain"});
  private static DSSelectSet GROUP_SELECT_SET = new DSSelectSet(new String[] {"Object.title", "Group.domain"});
  /**
   * Filled only by setDSSession and never cleared, so domains from an earlier session stay in the
   * set.
   */
  private static HashSet mDomainSet = new HashSet();
  private Logger mLogger = Logger.getLogger(DocushareDataAccessorImpl.class);
  private static String[] mDomainNames = null;


  /**
   * Storing the session comes before the domain preload, so a failure loading domains still leaves
   * the session usable but the domain set and names may stay empty or null.
   */
  protected static void setDSSession(DSSession session) {
    mDSSession = session;
    //preload a few things
    try {
      DSServer server = mDSSession.getServer();

      //domain set
      mDomainNames = server.getDomainNames(true);
      for (int x = 0; x < mDomainNames.length; x++) {
        mDomainSet.add(mDomainNames[x]);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  protected static void setDSServer(DSServer server) {
    mDSServer = server;
  }

  /**
   * Reads connection settings from system properties; a missing or non-numeric port makes
   * Integer.parseInt throw before any server call.
   */
  private void createDSSession() throws Exception {
    //get config info
    String username = System.getProperty("docushare.username");
    String password = System.getProperty("docushare.password");
    String hostname = System.getProperty("docushare.hostname");
    String port = System.getProperty("docushare.port");
    String domain = System.getProperty("docushare.domain");

    mLogger.debug("check DSLicenseCodes.FULL_WORKFLOW_SERVICE license code");
    DSServer server = DSFactory.createServer(hostname, Integer.parseInt(port));
    setDSServer(server);
    // The license check runs before a session is created, so no login is attempted without the
    // workflow license.
    if (!server.isLicensed(DSLicenseCodes.FULL_WORKFLOW_SERVICE)) {
      throw new DSInvalidLicenseException(3509, "Missing DSLicenseCodes.FULL_WORKFLOW_SERVICE key.");
    }
    mLogger.debug("license okay");

    DSSession session = server.createSession(domain, username, password);
    setDSSession(session);
  }

  /**
   * A session already held by SessionHolder is reused; otherwise one is created, and any failure
   * ends the JVM with exit status 1.
   */
  public DocushareDataAccessorImpl() {
    //set the workflow engine license
    String key = "YOUR_LICENSE_KEY";
    License.set(key);


    //init logging
    mLogger.setLevel(Level.DEBUG);
    mLogger.info("***** Logging level is at " + mLogger.getLevel() + " *****");

    //init DS connection
    if (SessionHolder.getDSSession() == null) {
      try {
        createDSSession();
      }
      catch (DSAuthenticationException aex) {
        mLogger.debug("Invalid username/password.  Please check dwe.xml settings.");
        aex.printStackTrace();
        System.exit(1);
      }
      catch (DSInvalidLicenseException lex) {
        mLogger.debug("License exception.  Please contact DocuShare administrator.");
        lex.printStackTrace();
        System.exit(1);
      }
      catch (DSException dex) {
        dex.printStackTrace();
        System.exit(1);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        System.exit(1);
      }
    }
    else {
      setDSSession(SessionHolder.getDSSession());
    }
  }

  /**
   * Does a resource exist?
   * @param resourceId String
   * @return boolean
   */
  public boolean resourceExists(String resourceId) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("in resourceExists(resourceId)");
    }
    return true;
  }

  /**
   * Get all resources in the system
   * @return String[]
   */
  public String[] getResources() {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("in getResources()");
    }
    DSObjectIterator iter = null;
    String[] results = null;
    try {
      // The array is sized from iter.size() and filled with exactly that many next() calls, so the
      // iterator's size must match its contents.
      iter = mDSSession.instances("User", USER_SELECT_SET);
      results = new String[iter.size()];
      for (int x = 0; x < results.length; x++) {
        DSUser user = (DSUser)iter.next();
        results[x] = user.getHandle().toString();
      }
      return results;
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * Get count of all resources in the system
   * @return int
   */
  public int getResourceCount() {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("in getResourceCount");
    }
    try {
      // Counts User instances; the true flag is passed through to the server. Any failure is
      // reported as zero.
      return mDSSession.getInstanceCount("User", true);
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      return 0;
    }
  }

  /**
   * Get 'userid' of resource
   * @param r Resource
   * @return String
   */
  public String getUserId(Resource r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("in getUserId");
    }
    DSUser user = null;
    try {
      user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()), new DSSelectSet("username"));
      return user.getUserName();
    }
    catch (Exception ex) {
    }
    return null;
  }

  /**
   * Get resource's full name
   * @param r Resource
   * @return String
   */
  public String getName(Resource r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("in getName()");
    }
    DSUser user = null;
    try {
      user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()), new DSSelectSet(new String[] {"first_name", "last_name"}));
      String lastName = user.getLastName();
      String firstName = user.getFirstName();
      if ((firstName != null) && (firstName.length() > 0)) {
        // Example: first name "Jane", last name "Doe" gives "J. Doe". With no first name the id is
        // appended, e.g. "Doe (User-12)".
        return firstName.substring(0, 1) + ". " + lastName;
      }
      else {
        return lastName + " (" + r.getId() + ")";
      }
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      // On failure the raw resource id stands in as the name, so callers always get a non-null
      // string here.
      return r.getId();
    }
  }

  /**
   * Get resource's last name
   * @param r Resource
   * @return String
   */
  public String getLastName(Resource r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("in getLastName");
    }
    DSUser user = null;
    try {
      user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()), new DSSelectSet("last_name"));
      return user.getLastName();
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * Get resource's first name
   * @param r Resource
   * @return String
   */
  public String getFirstName(Resource r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("in getFirstName");
    }
    DSUser user = null;
    try {
      user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()), new DSSelectSet("first_name"));
      return user.getFirstName();
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * Get resource's email address
   * @param r Resource
   * @return String
   */
  public String getEmailAddress(Resource r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("in getEmailAddress");
    }
    DSUser user = null;
    try {
      user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()), new DSSelectSet("email"));
      return user.getEmail();
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * Authenticate the resource
   * @param userId String
   * @param password String
   * @return boolean
   */
  public boolean authenticate(String userId, String password) {
    // Looks up the username by handle, then checks the password by opening a new session in the
    // "DocuShare" domain; any exception, including a bad lookup, means false.
    try {
      //first retrieve username
      DSUser user = (DSUser)mDSSession.getObject(new DSHandle(userId), new DSSelectSet("username"));
      mDSServer.createSession("DocuShare", user.getUserName(), password);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Get a named attribute for the resource given.
   * @param r Resource
   * @param attrName String
   * @return Object
   */
  public Object getAttribute(Resource r, String attrName) {
    DSUser user = null;
    try {
      user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()));
      return user.get(attrName);
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * Set a named attribute for the resource given.
   * @param r Resource
   * @param attrName String
   * @param value Serializable
   */
  public void setAttribute(Resource r, String attrName, Serializable value) {
    DSUser user = null;
    try {
      user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()));
      // The value is stored as its string form and saved immediately; a null value throws and is
      // swallowed, leaving the user unchanged.
      user.set(attrName, value.toString());
      user.save();
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Get the values of all of the resource's stored properties.
   * @param r Resource
   * @return String[]
   */
  public String[] getAttributes(Resource r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getAttributes");
    }
    DSUser user = null;

    try {
      user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()));
      DSProperties properties = user.toProperties(true);
      String[] propNames = properties.getPropNames();
      String[] values = new String[propNames.length];

      for (int x = 0; x < propNames.length; x++) {
        // Values come back in property-name order with no names, so callers must know that order;
        // a null property value gives a null entry.
        Object value = properties.getPropValue(propNames[x]);
        values[x] = (value == null) ? null : value.toString();
      }
      return values;
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * Get the organization's fully qualified name.
   * @param o Organization
   * @return String
   */
  public String getFullyQualifiedName(Organization o) {
    // Example: parent "DocuShare", name "Staff (Group-5)" gives "DocuShare:Staff (Group-5)"; with
    // no parent the name itself is returned.
    String result = (o.getParentName() == null) ? o.getName() : o.getParentName() + ":" + o.getName();
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getFullyQualifiedName");
      mLogger.debug("o.getParentName() = " + o.getParentName());
      mLogger.debug("o.getName() = " + o.getName());
      mLogger.debug("result =[" + result + "]");
    }
    return result;
  }

  /**
   * Get the parent organization name.
   * @param fullName String
   * @return String
   */
  public String getParentOrgName(String fullName) {
    int colon = fullName.indexOf(":");
    // Example: "Domain:Group" gives "Domain"; without a colon the whole string is returned.
    String result = (colon > -1) ? fullName.substring(0, colon) : fullName;
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getParentOrgName(fullName)");
      mLogger.debug("fullName = " + fullName);
      mLogger.debug("result =[" + result + "]");
    }
    return result;
  }

  /**
   * Get the organization name from a full name.
   * @param fullName String
   * @return String
   */
  public String getOrgName(String fullName) {
    int colon = fullName.indexOf(":");
    // Example: "Domain:Group" gives "Group"; only the first colon splits.
    String result = (colon > -1) ? fullName.substring(colon + 1, fullName.length()) : fullName;
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getOrgName(String fullName)");
      mLogger.debug("fullName = " + fullName);
      mLogger.debug("result =[" + result + "]");
    }
    return result;
  }


  /**
   * Does the organization exist?
   * @param parentName String
   * @param orgName String
   * @return boolean
   */
  public boolean organizationExists(String parentName, String orgName) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in organizationExists(String parentName, String orgName)");
      mLogger.debug("parentName = [" + parentName + "]");
      mLogger.debug("orgName = [" + orgName + "]");
    }

    // Only domain membership is checked; for a nested organization just the parent domain must
    // exist, not the group itself.
    if (parentName == null) {
      return mDomainSet.contains(orgName);
    }
    return mDomainSet.contains(parentName);
  }

  /**
   * Does the organization exist? Always true.
   * @param fullName String
   * @return boolean
   */
  public boolean organizationExists(String fullName) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in organizationExists(String fullName)");
      mLogger.debug("fullName = " + fullName);
    }
    return true;
  }

  /**
   * Get all primary/top level organizations in the system.
   * @return String[]
   */
  public String[] getPrimaryOrganizations() {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getPrimaryOrganizations()");
    }
    try {
      //domains are first level orgs in DS
      if (mLogger.isDebugEnabled()) {
        for (int x = 0; x < mDomainNames.length; x++) {
          mLogger.debug("mDomainNames[" + x + "] = " + mDomainNames[x]);
        }
      }
      return mDomainNames;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Get organization's children.
   * @param org Organization
   * @return String[]
   */
  public String[] getChildOrganizations(Organization org) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getChildOrganizations(Organization org)");
    }
    // A parent that is a domain means this org is a group, and groups are given no child
    // organizations.
    if (mDomainSet.contains(org.getParentName())) {
      //organizations below a domain have no children
      return null;
    }

    ArrayList list = new ArrayList();
    DSObjectIterator iter = null;
    DSGroup group = null;
    String name = null;
    try {
      name = org.getName();
      iter = mDSSession.instances("Group", GROUP_SELECT_SET);

      //we need to check the domain to only return those groups within the domain of the org
      while (iter.hasNext()) {
        group = (DSGroup)iter.nextObject();
        // Scans every group on the server and keeps those whose domain equals this org's name,
        // formatted as "title (handle)".
        if (group.getDomain().equals(name)) {
          list.add(formatGroupName(group));
        }
      }
      return (String[])list.toArray(new String[list.size()]);
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
    return null;
  }

  /**
   * Is there a child organization?
   * @param org Organization
   * @param child String
   * @return boolean
   */
  public boolean childOrganizationExists(Organization org, String child) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in childOrganizationExists(Organization org, String child)");
      mLogger.debug("org.getParentName() = " + org.getParentName());
      mLogger.debug("org.getName() = " + org.getName());
      mLogger.debug("child = " + child);
    }

    return mDomainSet.contains(org.getName());
  }

  /**
   * Get resources for an organization.
   * @param org Organization
   * @return String[]
   */
  public String[] getResources(Organization org) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getResources(Organization org)");
      mLogger.debug("org.getParentName() = " + org.getParentName());
      mLogger.debug("org.getName() = " + org.getName());
    }
    String name = org.getName();

    // Top level, parentless and a known domain: resources are all users in that domain. Anything
    // else is treated as a group named "title (handle)".
    if ((org.getParentName() == null) && (mDomainSet.contains(name))) {
      //return set of users resources for the given domain
      DSObjectIterator iter = null;
      try {
        iter = mDSSession.instances("User", USER_SELECT_SET);

        //we need to check the domain to only return those users within the domain of the org
        DSUser user = null;
        ArrayList results = new ArrayList();
        while (iter.hasNext()) {
          user = (DSUser)iter.next();
          if (user.getDomain().equals(name)) {
            results.add(user.getHandle().toString());
          }
        }
        return (String[])results.toArray(new String[results.size()]);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        return null;
      }
    }

    //else, second level orgs are DSGroup's
    HashSet resources = null;
    try {
      // The handle is parsed from the trailing parentheses of the name, so the name must end in
      // "(handle)".
      DSGroup group = (DSGroup)mDSSession.getObject(getGroupAsDSHandle(org.getName()), DSSelectSet.NO_PROPERTIES);
      DSObjectIterator iter = group.getMembers(USER_SELECT_SET);

      //members may be users or nested groups; nested groups are resolved recursively
      DSObject obj = null;
      resources = new HashSet();
      while (iter.hasNext()) {
        obj = iter.nextObject();
        if (obj instanceof DSUser) {
          resources.add(obj.getHandle().toString());
        }

        if (obj instanceof DSGroup) {
          DSGroup theGroup = (DSGroup)obj;
          //add users for this group
          //NOTE: Pass a new Organization object with groupName, so that the Handle and NOT the 
          //fullName is used to get the group, i.e., we need to use "(5)`' and not 'ROLE:DS Administrator (5)'
          String[] users = getResources(new Organization(org.getParentName(), formatGroupName(theGroup)));
          // The recursive call never returns null, so the loop is safe on an empty nested group.
          for (int x = 0; x < users.length; x++) {
            resources.add(users[x]);
          }
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
    }

    //only return an empty array if there are no resources
    if (resources == null || resources.size() == 0) {
      return new String[0];
    }
    return (String[])resources.toArray(new String[resources.size()]);
  }

  /**
   * Does a resource belong to an organization?
   * @param o Organization
   * @param uid String
   * @return boolean
   */
  public boolean hasResource(Organization o, String uid) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in hasResource(Organization o, String uid)");
    }
    try {
      //check user's domain
      if (o.getParentName() == null) {
        DSUser user = (DSUser)mDSSession.getObject(new DSHandle(uid), new DSSelectSet("domain"));
        if (user == null) {
          return false;
        }
        return user.getDomain().equals(o.getName());
      }
      else {
        DSGroup group = (DSGroup)mDSSession.getObject(getGroupAsDSHandle(o.getName()), DSSelectSet.NO_PROPERTIES);
        DSUser user = (DSUser)mDSSession.getObject(new DSHandle(uid), DSSelectSet.NO_PROPERTIES);
        return group.containsMember(user);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
    return false;
  }

  /**
   * Get an organization that a resource belongs to.
   * @param r Resource
   * @return Organization
   */
  public Organization getOrganization(Resource r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getOrganization(Resource r)");
    }
    try {
      DSUser user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()), new DSSelectSet("domain"));

      //the organization is the domain principal group with id 1002, not the domain itself
      DSGroup group = (DSGroup)mDSSession.getObject(mDSSession.getDomainPrincipal(1002), new DSSelectSet("title"));
      return new Organization(user.getDomain(), formatGroupName(group));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Get the organizations for a resource.
   * @param r Resource
   * @return Organization[]
   */
  public Organization[] getOrganizations(Resource r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getOrganizations(Resource r)");
    }
    Organization[] orgArray = null;
    DSUser user = null;
    ArrayList orgs = null;
    try {
      user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()), DSSelectSet.NO_PROPERTIES);
      // orgArray is sized but never filled; the result comes from the list built below.
      orgArray = new Organization[user.getGroupCount()];
      DSObjectIterator iter = user.getGroups(GROUP_SELECT_SET);

      //one organization for each of the user's groups
      orgs = new ArrayList();
      DSGroup group = null;
      while (iter.hasNext()) {
        group = (DSGroup)iter.nextObject();
        Organization o = new Organization(group.getDomain(), formatGroupName(group));
        orgs.add(o);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
    }

    // Unlike getResources(Organization), no groups yields null rather than an empty array.
    if (orgs == null || orgs.size() == 0) {
      return null;
    }
    return (Organization[])orgs.toArray(new Organization[orgs.size()]);
  }

  /**
   * Does a role exist? Always true.
   * @param org Organization
   * @param roleName String
   * @return boolean
   */
  public boolean roleExists(Organization org, String roleName) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in roleExists");
      mLogger.debug("roleName = " + roleName);
    }
    return true;
  }

  /**
   * Get a resource's roles.
   * @param r Resource
   * @return Role[]
   */
  public Role[] getRoles(Resource r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getRoles(Resource r)");
    }
    DSObjectIterator iter = null;
    ArrayList results = new ArrayList();
    try {
      DSUser user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()), USER_SELECT_SET);
      iter = user.getGroups(GROUP_SELECT_SET);
      DSGroup group = null;
      while (iter.hasNext()) {
        group = (DSGroup)iter.nextObject();
        Organization org = new Organization(group.getDomain(), formatGroupName(group));
        // The role name is the group's handle string, which getResources(Role) and satisfiesRole
        // read back as a handle.
        results.add(new Role(org, group.getHandle().toString()));
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }

    // No groups gives null, as does any failure.
    if (results.size() == 0) {
      return null;
    }
    return (Role[])results.toArray(new Role[results.size()]);
  }

  /**
   * Get all DocuShare resources (User's) for a role (DSGroup).
   * @param r Role
   * @return String[]
   */
  public String[] getResources(Role r) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getResources(Role r)");
    }
    DSObjectIterator iter = null;
    String[] results = null;
    try {
      DSGroup group = (DSGroup)mDSSession.getObject(new DSHandle(getGroupAsString(r.getName())), GROUP_SELECT_SET);
      // Only direct user members are returned; nested groups among members are skipped.
      ArrayList list = new ArrayList();
      iter = group.getMembers(USER_SELECT_SET);
      DSObject obj = null;
      while (iter.hasNext()) {
        obj = iter.nextObject();
        if (obj instanceof DSUser) {
          list.add(obj.getHandle().toString());
        }
      }
      results = (String[])list.toArray(new String[list.size()]);
      return results;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Does a resource have a role.
   * @param r Resource
   * @param role Role
   * @return boolean
   */
  public boolean satisfiesRole(Resource r, Role role) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in satisfiesRole(Resource r, Role role)");
    }
    DSObjectIterator iter = null;
    // Accepts either a bare handle or a "title (handle)" name; both reduce to the handle for
    // comparison.
    String roleName = getGroupAsString(role.getName());
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("roleName = " + roleName);
    }
    try {
      DSUser user = (DSUser)mDSSession.getObject(new DSHandle(r.getId()), USER_SELECT_SET);
      iter = user.getGroups(GROUP_SELECT_SET);
      int count = 0;
      DSGroup group = null;
      while (iter.hasNext()) {
        //compare each group's handle with the handle taken from the role name
        group = (DSGroup)iter.nextObject();
        if (group.getHandle().toString().equals(roleName)) {
          return true;
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
    return false;
  }

  /**
   * Get an array of roles defined for the organization.
   * @param o Organization
   * @return String[]
   */
  public String[] getRoles(Organization o) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug(LINE_SEPARATOR);
      mLogger.debug("in getRoles(Organization o)");
      mLogger.debug("returning roles[0] = {" + o.getName() + "}");
    }
    // Each organization has exactly one role, named after the organization itself.
    String[] roles = new String[1];
    roles[0] = o.getName();
    return roles;
  }

  /**
   * Is a resource active?
   * @param resourceId String
   * @return boolean
   */
  public boolean isActive(String resourceId) {
    DSObject obj = null;

    try {
      obj = mDSSession.getObject(new DSHandle(resourceId), new DSSelectSet("isActive"));
      DSUser user = (DSUser)obj;
      // A missing or non-Boolean value throws and is reported as inactive.
      return ((Boolean)(user.get("isActive"))).booleanValue();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Set a resource as active.
   * @param resourceId String
   * @param active boolean
   */
  public void setActive(String resourceId, boolean active) {
    DSObject obj = null;
    try {
      obj = mDSSession.getObject(new DSHandle(resourceId), new DSSelectSet("isActive"));
      DSUser user = (DSUser)obj;
      // The flag is set on the fetched object and saved.
      user.setIsActive(active);
      user.save();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Concatenates the group name and handle.
   * @param group DSGroup
   * @return String
   */
  public static final String formatGroupName(DSGroup group) {
    try {
      // Example: title "Staff" and handle "Group-5" give "Staff (Group-5)". The getGroup helpers
      // parse this form back.
      return group.getTitle() + " (" + group.getHandle() + ")";
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  private DSHandle getGroupAsDSHandle(String groupName) {
    // Takes the text between the last "(" and the final character, e.g. "Staff (Group-5)" gives
    // "Group-5". Without "(" the index is -1, so the substring starts at 0 and the last character
    // is dropped.
    int index = groupName.lastIndexOf("(");
    String groupHandle = groupName.substring(index + 1, groupName.length() - 1);
    return new DSHandle(groupHandle);
  }

  private String getGroupAsString(String orgName) {
    int index = orgName.lastIndexOf("(");
    // Example: "Staff (Group-5)" gives "Group-5"; a name without "(" is returned whole.
    return  (index > -1) ? orgName.substring(index + 1, orgName.length() - 1) : orgName;
  }
}
