/*
 * Backs the administrator pages that edit and test the LDAP directory settings held in an
 * LdapConfigBean. process loads the localized labels into fields, and the other methods read them.
 * Those methods are updateParameters, which copies submitted form values into the bean, and
 * processRequest, which acts on the pressed button. The page itself is built by getDisplayString
 * as one DirectoryConfig XML element from bean values and those labels. Before saving,
 * resetServerTypeRelatedValue rewrites the bean's object classes and attribute mappings when the
 * form reports a server type change. Test results are not returned; they leave processRequest as a
 * ServletException carrying an HTML message.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;

import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base page for the LDAP configuration pages.
 * <p>
 */
public abstract class LdapConfig extends ServicePage implements LicenseCheckPage
{

  /**
   * Set by process from the "directory" configurable, fetched with the argument 2, so subclasses
   * can read it after process has run.
   */
  protected IConfigurable configurable = null;

  /**
   * Localized labels loaded by process and written, entity-escaped, as the *_label attributes of
   * getDisplayString; each stays null until process runs.
   */
  protected String hostsLabel = null;
  protected String portLabel = null;
  protected String isSecureConnectionLabel = null;
  protected String sslPortLabel = null;
  protected String nameSpaceRootLabel = null;
  protected String searchScopeLabel = null;
  protected String serverTypeLabel = null;
  protected String rdnKeyLabel = null;

  protected String agentTypeAnonLabel = null;
  protected String agentTypeAgentLabel = null;
  protected String agentDnLabel = null;
  protected String agentDnHelp = null;
  protected String agentPwdLabel = null;
  protected String agentPwdHelp = null;

  protected String isWriteBackLabel = null;

  protected String scopeBaseLabel = null;
  protected String scopeOneLevelLabel = null;
  protected String scopeSubTreeLabel = null;

  protected String typeActiveDirectoryLabel = null;
  protected String typeSunOneIPlanetLabel = null;

  /**
   * Despite their names, name and password hold the localized labels of the test fields, not
   * credentials. processRequest puts them into the "error.field.blank" message, and
   * getDisplayString emits them as name_label and password_label.
   */
  protected String name = null;
  protected String password = null;
  protected String testUserLabel = null;

  /**
   * Loaded from the key "User" and emitted as the testUser_label attribute.
   */
  protected String synchUserLabel = null;

  /*
    * Called to process the request.
    *
    * @param aRequest The <code>HttpServletRequest</code> requesting the page
    * @param aResponse The <code>HttpServletResponse</code> to write the generated page to
    * @throws ServletException An error has occurred, request can not be completed
    */
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
          throws ServletException
  {
    // All label fields are filled here, so process has to run before processRequest or
    // getDisplayString uses them.
    configurable = getIConfigurable("directory", 2);

    hostsLabel = getMessage("hosts_label");
    portLabel = getMessage("port_label");
    isSecureConnectionLabel = getMessage("useSecureConnection_label");
    sslPortLabel = getMessage("sslPort_label");
    nameSpaceRootLabel = getMessage("nameSpaceRoot_label");
    searchScopeLabel = getMessage("searchScope_label");
    serverTypeLabel = getMessage("serverType_label");
    rdnKeyLabel = getMessage("rdnKey_label");

    agentTypeAnonLabel = getMessage("anonymous_label");
    agentTypeAgentLabel = getMessage("agent_label");
    agentDnLabel = getMessage("agentDN_label");
    agentPwdLabel = getMessage("agentPwd_label");

    isWriteBackLabel = getMessage("isWriteBack_label");

    scopeBaseLabel = getMessage("scopeBase_label");
    scopeOneLevelLabel = getMessage("scopeOneLevel_label");
    scopeSubTreeLabel = getMessage("scopeSubTree_label");

    typeActiveDirectoryLabel = getMessage("typeActiveDirectory_label");
    typeSunOneIPlanetLabel = getMessage("typeSunOneIPlanet_label");

    // The test-user label comes from the key "User", the password label from "password.User_label"
    // and the name label from "form.name".
    synchUserLabel = getMessage("User");
    password = getMessage("password.User_label");

    name = getMessage("form.name");
  }

  /**
   * @return license code for this page
   */
  public long getDSLicenseCode()
  {
    // Fixed code reported through LicenseCheckPage; every subclass inherits it unless it overrides
    // this method.
    return 31L;
  }

  /*
    * Sub-classes should override if they have objects to be released
    */
  protected void cleanup()
  {
    // Only delegates, so the superclass release steps still run for subclasses that do not
    // override.
    super.cleanup();
  }

  /**
   * Acts only when the form flags a server type change. It then sets the user class, static group
   * class and member attribute for type 1 or type 0, and remaps the first element of each known
   * user and group property entry to the matching directory attribute. Existing entries keep
   * elements 1 and 2. Missing entries are created as {attribute, "true", "10"}, except email
   * ("14") and group description ("11"). For example, type 1 with no "email" entry adds
   * {"mail","true","14"}.
   */
  public static void resetServerTypeRelatedValue(LdapConfigBean dirConfigBean, 
                            HttpServletRequest request)
  {
    // Only the first character of the flag is tested, so "1" or "10" counts as changed, while "0"
    // or a missing parameter leaves the bean untouched.
    String _svrTypeChanged = request.getParameter("_svrTypeChanged");
    String serverType = request.getParameter("serverType");
    
    String svrTypeHidden = request.getParameter("serverType");

    // Declared outside the try so that the set calls after each try block can hand the tables back
    // to the bean.
    Hashtable _hGlobalPropertyMapUsers = null;
    Hashtable _hGlobalPropertyMapGroups = null;

    if((_svrTypeChanged != null) && _svrTypeChanged.startsWith("1"))
    {
      // A leading "1" selects type 1. Any other value, including a missing parameter, falls to the
      // type 0 branch, so "0" gives classes "user", "group" and "member".
      if ((serverType != null) && serverType.startsWith("1"))
      {
        // Type 1 uses lower-case attribute names throughout (uid, givenname, telephonenumber) and
        // maps group summary to description.
        dirConfigBean.setServerType(1);
        dirConfigBean.setUserClass("person");
        dirConfigBean.setStaticGroupClass("groupOfUniqueNames");
        dirConfigBean.setStaticGroupMember("uniquemember");

        try
        {
          // Each table maps a property name to a String[3]: element 0 is the directory attribute,
          // element 1 the text "true", element 2 a number as text. The cast expects String[]
          // values; any exception ends the remaining rewrites of this block.
          _hGlobalPropertyMapUsers = dirConfigBean.getPropertyTableUsers();
          if ((_hGlobalPropertyMapUsers.containsKey("username")) == true)
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("username");
            sa[0] = "uid";
            // The array was already changed in place, so this put stores the same reference again
            // under the same key.
            _hGlobalPropertyMapUsers.put("username", sa);
          }
          else
          {
            // Boolean.toString gives "true" and Integer.toString gives "10", so the new entry is
            // {"uid","true","10"}.
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "uid";
            _hGlobalPropertyMapUsers.put("username", sa);
          }

          if ((_hGlobalPropertyMapUsers.containsKey("first_name")) == true)
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("first_name");
            sa[0] = "givenname";
            _hGlobalPropertyMapUsers.put("first_name", sa);
          }
          else
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "givenname";
            _hGlobalPropertyMapUsers.put("first_name", sa);
          }

          if ((_hGlobalPropertyMapUsers.containsKey("phone")) == true)
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("phone");
            sa[0] = "telephonenumber";
            _hGlobalPropertyMapUsers.put("phone", sa);
          }
          else
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "telephonenumber";
            _hGlobalPropertyMapUsers.put("phone", sa);
          }

          // The test is inverted relative to the entries above, but the outcome matches: a new
          // entry is {"sn","true","10"}, while an existing one only has its attribute set to "sn".
          if ((_hGlobalPropertyMapUsers.containsKey("last_name")) == false)
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "sn";
            _hGlobalPropertyMapUsers.put("last_name", sa);
          }
          else
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("last_name");
            sa[0] = "sn";
            _hGlobalPropertyMapUsers.put("last_name", sa);
          }

          // A new email entry gets "14" in element 2 instead of "10".
          if ((_hGlobalPropertyMapUsers.containsKey("email")) == false)
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[0] = "mail";
            sa[2] = (new Integer(14)).toString();
            _hGlobalPropertyMapUsers.put("email", sa);
          }
          else
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("email");
            sa[0] = "mail";
            _hGlobalPropertyMapUsers.put("email", sa);
          }

          // Group mappings follow the same String[3] layout as the user table.
          _hGlobalPropertyMapGroups = dirConfigBean.getPropertyTableGroups();

          // In type 1, the group summary is read from the description attribute.
          if ((_hGlobalPropertyMapGroups.containsKey("summary")) == true)
          {
            String[] sa = (String[]) _hGlobalPropertyMapGroups.get("summary");
            sa[0] = "description";
            _hGlobalPropertyMapGroups.put("summary", sa);
          }
          else
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "description";
            _hGlobalPropertyMapGroups.put("summary", sa);
          }

          if ((_hGlobalPropertyMapGroups.containsKey("title")) == false)
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "cn";
            _hGlobalPropertyMapGroups.put("title", sa);
          }
          else
          {
            String[] sa = (String[]) _hGlobalPropertyMapGroups.get("title");
            sa[0] = "cn";
            _hGlobalPropertyMapGroups.put("title", sa);
          }

          // A new description entry gets "11" in element 2; an existing one keeps its stored
          // flags.
          if ((_hGlobalPropertyMapGroups.containsKey("description")) == false)
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[0] = "description";
            sa[2] = (new Integer(11)).toString();
            _hGlobalPropertyMapGroups.put("description", sa);
          }
          else
          {
            String[] sa = (String[]) _hGlobalPropertyMapGroups.get("description");
            sa[0] = "description";
            _hGlobalPropertyMapGroups.put("description", sa);
          }
        }
        catch (Exception e)
        {
          // The exception is printed and swallowed. Changes made before it stay in the tables, the
          // setters below still run, and the caller sees no failure.
          e.printStackTrace();
        }

        // Hands the tables, as modified above, back to the bean so that the following persist call
        // stores them.
        dirConfigBean.setPropertyTableUsers(_hGlobalPropertyMapUsers);
        dirConfigBean.setPropertyTableGroups(_hGlobalPropertyMapGroups);
      }
      else
      {
        // Type 0 mirrors the type 1 branch but uses mixed-case attribute names (sAMAccountName,
        // givenName, telephoneNumber), classes "user" and "group", the member attribute "member",
        // and maps group summary to "info".
        dirConfigBean.setServerType(0);
        dirConfigBean.setUserClass("user");
        dirConfigBean.setStaticGroupClass("group");
        dirConfigBean.setStaticGroupMember("member");

        try
        {
          // New user entries in this branch also default to "true" and "10", with email again
          // using "14".
          _hGlobalPropertyMapUsers = dirConfigBean.getPropertyTableUsers();
          if ((_hGlobalPropertyMapUsers.containsKey("username")) == true)
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("username");
            sa[0] = "sAMAccountName";
            _hGlobalPropertyMapUsers.put("username", sa);
          }
          else
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "sAMAccountName";
            _hGlobalPropertyMapUsers.put("username", sa);
          }

          if ((_hGlobalPropertyMapUsers.containsKey("first_name")) == true)
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("first_name");
            sa[0] = "givenName";
            _hGlobalPropertyMapUsers.put("first_name", sa);
          }
          else
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "givenName";
            _hGlobalPropertyMapUsers.put("first_name", sa);
          }

          if ((_hGlobalPropertyMapUsers.containsKey("phone")) == true)
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("phone");
            sa[0] = "telephoneNumber";
            _hGlobalPropertyMapUsers.put("phone", sa);
          }
          else
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "telephoneNumber";
            _hGlobalPropertyMapUsers.put("phone", sa);
          }

          if ((_hGlobalPropertyMapUsers.containsKey("last_name")) == false)
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "sn";
            _hGlobalPropertyMapUsers.put("last_name", sa);
          }
          else
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("last_name");
            sa[0] = "sn";
            _hGlobalPropertyMapUsers.put("last_name", sa);
          }

          // As in type 1, a missing email entry becomes {"mail","true","14"}.
          if ((_hGlobalPropertyMapUsers.containsKey("email")) == false)
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[0] = "mail";
            sa[2] = (new Integer(14)).toString();
            _hGlobalPropertyMapUsers.put("email", sa);
          }
          else
          {
            String[] sa = (String[]) _hGlobalPropertyMapUsers.get("email");
            sa[0] = "mail";
            _hGlobalPropertyMapUsers.put("email", sa);
          }

          _hGlobalPropertyMapGroups = dirConfigBean.getPropertyTableGroups();

          // In type 0, the group summary maps to "info" instead of "description".
          if ((_hGlobalPropertyMapGroups.containsKey("summary")) == true)
          {
            String[] sa = (String[]) _hGlobalPropertyMapGroups.get("summary");
            sa[0] = "info";
            _hGlobalPropertyMapGroups.put("summary", sa);
          }
          else
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "info";
            _hGlobalPropertyMapGroups.put("summary", sa);
          }

          if ((_hGlobalPropertyMapGroups.containsKey("title")) == false)
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[2] = (new Integer(10)).toString();
            sa[0] = "cn";
            _hGlobalPropertyMapGroups.put("title", sa);
          }
          else
          {
            String[] sa = (String[]) _hGlobalPropertyMapGroups.get("title");
            sa[0] = "cn";
            _hGlobalPropertyMapGroups.put("title", sa);
          }

          // A missing description entry becomes {"description","true","11"}, the same as in type
          // 1.
          if ((_hGlobalPropertyMapGroups.containsKey("description")) == false)
          {
            String[] sa = new String[3];
            sa[1] = (new Boolean(true)).toString();
            sa[0] = "description";
            sa[2] = (new Integer(11)).toString();
            _hGlobalPropertyMapGroups.put("description", sa);
          }
          else
          {
            String[] sa = (String[]) _hGlobalPropertyMapGroups.get("description");
            sa[0] = "description";
            _hGlobalPropertyMapGroups.put("description", sa);
          }
        }
        catch (Exception e)
        {
          // Failures are printed and swallowed here too, so the set calls below still run.
          e.printStackTrace();
        }

        // Returns the rewritten tables to the bean before the caller persists it.
        dirConfigBean.setPropertyTableUsers(_hGlobalPropertyMapUsers);
        dirConfigBean.setPropertyTableGroups(_hGlobalPropertyMapGroups);
      }
    }
  }
  
  /**
   * Processes incoming request. Applies, resets or tests the LDAP
   * configuration depending on the button that was pressed.
   *
   * @param dirConfigBean The LdapConfigBean that will be persisted
   * @param dirServiceBean The LdapDirectoryServiceBean that will test the connection (as required)
   * @param request The incoming HttpServletRequest representing the user clicking Apply, Test or Reset
   * @throws ServletException An application specific error occurred (eg. field blank), or the test result
   * @throws Exception An error occurred
   *
   * @see LdapConfigBean
   * @see LdapDirectoryServiceBean
   * @see HttpServletRequest
   * @see Exception
   */
  protected void processRequest(LdapConfigBean dirConfigBean, 
                            LdapDirectoryServiceBean dirServiceBean,
                            HttpServletRequest request)
          throws ServletException, Exception
  {
    /*
    * If the button pressed was to apply changes, then do so
    */
    if (request.getParameter("applyButton") != null)
    {
      // The button parameters are tested in the order apply, reset, Initialize, test, and only the
      // first one present is acted on. With none present, the bean is left as it is.
      String _svrTypeChanged = request.getParameter("_svrTypeChanged");

      boolean bSvrTypeChanged = false;
      if((_svrTypeChanged != null) && _svrTypeChanged.startsWith("1"))
      {
        bSvrTypeChanged = true;
      }

      // The type-dependent defaults must be applied before persisting, or the old attribute
      // mappings would be saved alongside the new server type.
      resetServerTypeRelatedValue(dirConfigBean, request);
      dirConfigBean.persistLdapDataStdAndAdv(bSvrTypeChanged);
    }
    /*
    * If the button pressed was to reset the standard properties, then do so
    */
    else if (request.getParameter("resetButton") != null)
    {
      // resetButton and Initialize both restore the standard settings through resetStd.
      dirConfigBean.resetStd();
    }
    else if (request.getParameter("Initialize") != null)
    {
      dirConfigBean.resetStd();
    }
    /*
    * If the button pressed was to do an LDAP test, then do so
    */
    else if (request.getParameter("testButton") != null)
    {
      // The test branch first saves the form exactly as apply does, so the test runs against the
      // settings just submitted.
      String _svrTypeChanged = request.getParameter("_svrTypeChanged");

      boolean bSvrTypeChanged = false;
      if((_svrTypeChanged != null) && _svrTypeChanged.startsWith("1"))
      {
        bSvrTypeChanged = true;
      }

      resetServerTypeRelatedValue(dirConfigBean, request);
      dirConfigBean.persistLdapDataStdAndAdv(bSvrTypeChanged);

      // Integer.parseInt throws NumberFormatException on a missing or non-numeric testMode, and
      // that propagates out of this method. Mode 0 is anonymous, 1 is the agent and 2 is a named
      // user.
      dirConfigBean.setTestMode(Integer.parseInt(request.getParameter("testMode")));
      // Name and password are taken straight from the request, even when empty, replacing earlier
      // values.
      dirConfigBean.setName(request.getParameter("name"));
      dirConfigBean.setPassword(request.getParameter("password"));

      // test mode 2: a specific user, which needs name and password
      if (dirConfigBean.getTestMode() == 2)
      {
        // Only mode 2 requires both a name and a password. The error messages use the localized
        // labels loaded by process.
        if ((dirConfigBean.getName() == null) || (dirConfigBean.getName().length() == 0))
        {
          throw new ServletException(getMessage("error.field.blank", new Object[]{name}));
        }

        if ((dirConfigBean.getPassword() == null) || (dirConfigBean.getPassword().length() == 0))
        {
          throw new ServletException(getMessage("error.field.blank", new Object[]{password}));
        }
      }

      // The log entry records the mode and name but not the password.
      mLogger.info("Call LDAP Test: mode = " + dirConfigBean.getTestMode() +
              ", name=" + dirConfigBean.getName());
      int status = 0;

      try
      {
        // Any exception from the connection test becomes a redirect, thrown back to the same
        // request URI.
        status = dirServiceBean.testConnection(dirConfigBean.getTestMode(),
                dirConfigBean.getName(),
                dirConfigBean.getPassword(),
                mLocale);
      }
      catch (Exception e)
      {
        throw redirect(request.getRequestURI(), e);
      }

      String retMessage = null;
      String finalMessage = null;

      // Maps status codes 0 to 5 and 256 to their localized result texts.
      switch (status)
      {
        case 0:
          retMessage = getMessage("ldap_success");
          break;
        case 1:
          retMessage = getMessage("ldap_authorization_failure");
          break;
        case 2:
          retMessage = getMessage("ldap_no_object_failure");
          break;
        case 3:
          retMessage = getMessage("ldap_communication_failure");
          break;
        case 4:
          retMessage = getMessage("ldap_naming_failure");
          break;
        case 5:
          retMessage = getMessage("ldap_invalid_arguments_failure");
          break;
        case 256:
          retMessage = getMessage("ldap_unknown_failure");
          break;
      }

      // anonymous connection test
      if (0 == dirConfigBean.getTestMode())
      {
          // The heading depends on the mode: mode 0 uses a plain connection heading, mode 1 names
          // the agent DN, and any other mode names the entered user.
          finalMessage = getMessage("ldap_conn_test_status");
      }
      else if (1 == dirConfigBean.getTestMode())
      {
        finalMessage = getMessage("ldap_user_test_status",
                new String[]{"Agent", dirConfigBean.getAgentDn()});
      }
      else
      {
        // specific user being tested
        finalMessage = getMessage("ldap_user_test_status",
                new String[]{"User", dirConfigBean.getName()});
      }

      // For example, mode 2 with status 1 produces: heading, " = ", the authorization failure
      // text, "<br>", then the auth failure reason and "<br>".
      finalMessage += " = " + retMessage + "<br>";

      if (status != 0)
      {
        // Status 1 in mode 1 appends the agent reason without a trailing "<br>"; other modes
        // append the auth reason with one. Every other non-zero status appends the connection
        // reason.
        if (status == 1)
        {
          finalMessage +=
                  (1 == dirConfigBean.getTestMode() ?
                          getMessage("ldap_agent_fail_reason") :
                          (getMessage("ldap_auth_fail_reason") + "<br>"));
        }
        else
        {
          finalMessage += (getMessage("ldap_conn_fail_reason") + "<br>");
        }
      }

      // if external agent used, then go ahead and test it
      if ((status == 0) &&
              (dirConfigBean.getAgentType() == 1))
      {
        // Runs only when the first test succeeded and the agent type is 1. It repeats the test in
        // mode 1 with an empty name and password.
        String agentRetMessage = null;

        int agentStatus = 0;
        try
        {
          agentStatus = dirServiceBean.testConnection(1,
                  "",
                  "",
                  mLocale);
        }
        catch (Exception e)
        {
          throw redirect(request.getRequestURI(), e);
        }

        // Any non-zero agent status is reported as an authorization failure, whatever the code.
        if (agentStatus != 0)
        {
          agentRetMessage = getMessage("ldap_agent_test_status") +
                  " [" + getMessage("ldap_account") + " " +
                  dirConfigBean.getAgentDn() + "]= " +
                  getMessage("ldap_authorization_failure") + "<br>";

          agentRetMessage += getMessage("ldap_agent_fail_reason");
        }
        else
        {
          agentRetMessage = getMessage("ldap_agent_test_status") +
                  " [" + getMessage("ldap_account") + " " +
                  dirConfigBean.getAgentDn() + "]= " +
                  getMessage("ldap_success");
        }

        finalMessage += agentRetMessage;
      }

      // The message is thrown even on success, so the test branch never returns normally and this
      // message is its only result.
      throw new ServletException(finalMessage);
    }
  }

  /**
   * Returns a String representing the XML  used to render page the elements of
   * the page
   * @param dirConfigBean The LdapConfigBean that represents the configuration of LDAP
   * @param request The <code>HttpServletRequest</code> requesting the page
   * @return a String representing the XML  used to render page the elements of the page
   * @throws Exception an error occurred creating the display XML string*
   */
  protected String getDisplayString(LdapConfigBean dirConfigBean, HttpServletRequest request)
          throws Exception
  {
    // Builds one DirectoryConfig element with every value as an attribute and no child content.
    // String values pass through parseToEntity; numbers are appended directly. The *_help
    // attributes carry key names, not text.
    StringBuffer buf = new StringBuffer();
    buf.append("<DirectoryConfig ");

    buf.append("locale=\"").append(mLocale).append("\" ");
    buf.append("help=\"").append(parseToEntity(getMessage("ldap.site.configuration.help"))).append("\" ");
    buf.append("type=\"").append("LDAP").append("\" ");

    buf.append("hosts=\"").append(parseToEntity(dirConfigBean.getHosts())).append("\" ");
    buf.append("hosts_label=\"").append(parseToEntity(hostsLabel)).append("\" ");
    buf.append("hosts_help=\"").append("hosts_help").append("\" ");

    buf.append("port=\"").append(dirConfigBean.getPort()).append("\" ");
    buf.append("port_label=\"").append(parseToEntity(portLabel)).append("\" ");
    buf.append("port_help=\"").append("port_help").append("\" ");

    // When session feature 81 is enabled, the secure connection and SSL port attributes are left
    // out. updateParameters skips the same fields under the same test, so the two stay in step.
    if (!mDSSession.isEnabled(81L))
    {
      buf.append("isSecureConnection=\"").append(dirConfigBean.getIsSecureConnection()).append("\" ");
      buf.append("isSecureConnection_label=\"").append(parseToEntity(isSecureConnectionLabel)).append("\" ");
      buf.append("isSecureConnection_help=\"").append("useSecureConnection_help").append("\" ");

      buf.append("sslPort=\"").append(dirConfigBean.getSslPort()).append("\" ");
      buf.append("sslPort_label=\"").append(parseToEntity(sslPortLabel)).append("\" ");
      buf.append("sslPort_help=\"").append("sslPort_help").append("\" ");
    }

    buf.append("nameSpaceRoot=\"").append(parseToEntity(dirConfigBean.getNameSpaceRoot())).append("\" ");
    buf.append("nameSpaceRoot_label=\"").append(parseToEntity(nameSpaceRootLabel)).append("\" ");
    buf.append("nameSpaceRoot_help=\"").append("nameSpaceRoot_help").append("\" ");

    buf.append("searchScope=\"").append(dirConfigBean.getSearchScope()).append("\" ");
    buf.append("searchScope_label=\"").append(parseToEntity(searchScopeLabel)).append("\" ");
    buf.append("searchScope_help=\"").append("searchScope_help").append("\" ");
    // Fixed codes 0, 1 and 2 let the page match the current searchScope against each scope choice.
    buf.append("scopeBase=\"").append(0).append("\" ");
    buf.append("scopeOne=\"").append(1).append("\" ");
    buf.append("scopeTree=\"").append(2).append("\" ");

    buf.append("serverType=\"").append(dirConfigBean.getServerType()).append("\" ");
    buf.append("serverType_label=\"").append(parseToEntity(serverTypeLabel)).append("\" ");
    buf.append("serverType_help=\"").append("serverType_help").append("\" ");
    // These codes match resetServerTypeRelatedValue, where a leading "1" selects type 1 and
    // anything else selects type 0.
    buf.append("typeActiveDirectory=\"").append(0).append("\" ");
    buf.append("typeSunOneIPlanet=\"").append(1).append("\" ");

    buf.append("rdnKey=\"").append(parseToEntity(dirConfigBean.getRdnKey())).append("\" ");
    buf.append("rdnKey_label=\"").append(parseToEntity(rdnKeyLabel)).append("\" ");
    buf.append("rdnKey_help=\"").append("rdnKey_help").append("\" ");

    buf.append("agentType=\"").append(dirConfigBean.getAgentType()).append("\" ");
    buf.append("agentTypeAnon_label=\"").append(parseToEntity(agentTypeAnonLabel)).append("\" ");
    buf.append("agentTypeAnon_help=\"").append("anonymous_help").append("\" ");
    buf.append("agentTypeAgent_label=\"").append(parseToEntity(agentTypeAgentLabel)).append("\" ");
    buf.append("agentTypeAgent_help=\"").append("agent_help").append("\" ");
    // Agent type 1 is the value that makes processRequest run the second, agent-only test.
    buf.append("agentAnon=\"").append(0).append("\" ");
    buf.append("agentPrincipal=\"").append(1).append("\" ");

    buf.append("agentDn=\"").append(parseToEntity(dirConfigBean.getAgentDn())).append("\" ");
    buf.append("agentDn_label=\"").append(parseToEntity(agentDnLabel)).append("\" ");
    buf.append("agentDn_help=\"").append("agentDN_help").append("\" ");

    // The agent password is always sent empty. Because updateParameters ignores an empty agentPwd,
    // submitting the blank field keeps the stored password.
    buf.append("agentPwd=\"").append("").append("\" ");
    buf.append("agentPwd_label=\"").append(parseToEntity(agentPwdLabel)).append("\" ");
    buf.append("agentPwd_help=\"").append("agentPwd_help").append("\" ");

    // The test mode codes 0, 1 and 2 are the ones processRequest branches on.
    buf.append("testMode=\"").append(dirConfigBean.getTestMode()).append("\" ");
    buf.append("testAnon=\"").append(0).append("\" ");
    buf.append("testAgent=\"").append(1).append("\" ");
    buf.append("testUser=\"").append(2).append("\" ");
    buf.append("testUser_label=\"").append(parseToEntity(synchUserLabel)).append("\" ");

    buf.append("name=\"").append(parseToEntity(dirConfigBean.getName())).append("\" ");
    buf.append("name_label=\"").append(parseToEntity(name)).append("\" ");
    buf.append("name_help=\"").append("testName_help").append("\" ");

    // The test password entered by the user is echoed back, entity-escaped, so the field keeps its
    // value after a test.
    buf.append("password=\"").append(parseToEntity(dirConfigBean.getPassword())).append("\" ");
    buf.append("password_label=\"").append(parseToEntity(password)).append("\" ");
    // This last attribute closes the start tag, and the end tag follows immediately, so the
    // element stays empty.
    buf.append("password_help=\"").append("testPassword_help").append("\">");

    buf.append("</DirectoryConfig>");
    if (mLogger.isDebugEnabled())
    {
      // the XML holds passwords, so only its size is logged
      mLogger.debug("DirectoryConfig XML built, length=" + buf.length());
    }
    return buf.toString();
  }


  /**
   * Updates the config bean values with parameter values passed into request
   *
   * @param dirConfigBean The LdapConfigBean that represents the configuration of LDAP
   * @param request The <code>HttpServletRequest</code> requesting the page with values
   * @throws Exception an error occurred updating the config bean
   */
  protected void updateParameters(LdapConfigBean dirConfigBean, HttpServletRequest request)
          throws Exception
  {
    // Each text field is copied only when present and non-empty, so a blank field keeps the bean's
    // current value and cannot clear it through this method.
    String value = null;

    if (((value = request.getParameter("hosts")) != null) && (value.length() != 0))
    {
      dirConfigBean.setHosts(value);
    }

    // A non-numeric port such as "abc" sets the port to 0 instead of raising an error; an empty
    // field changes nothing.
    if (((value = request.getParameter("port")) != null) && (value.length() != 0))
    {
      try
      {
        dirConfigBean.setPort(Integer.parseInt(value));
      }
      catch (NumberFormatException e)
      {
        dirConfigBean.setPort(0);
      }
    }

    // Uses the same feature 81 check as getDisplayString, so hidden fields are never read.
    if (!mDSSession.isEnabled(81L))
    {
      // An unchecked checkbox is not submitted at all. The hidden "_isSecureConnection" marks that
      // the checkbox was on the form, so its absence means unchecked. A submitted checkbox sets the
      // value to true.
      if ((request.getParameter("isSecureConnection") == null) && (request.getParameter("_isSecureConnection") != null))
      {
        dirConfigBean.setIsSecureConnection(false);
      }
      else if (request.getParameter("isSecureConnection") != null)
      {
        dirConfigBean.setIsSecureConnection(true);
      }

      // The SSL port follows the port rules: non-numeric text becomes 0 and an empty value is
      // ignored.
      if (((value = request.getParameter("sslPort")) != null) && (value.length() != 0))
      {
        try
        {
          dirConfigBean.setSslPort(Integer.parseInt(value));
        }
        catch (NumberFormatException e)
        {
          dirConfigBean.setSslPort(0);
        }
      }
    }

    if (((value = request.getParameter("nameSpaceRoot")) != null) && (value.length() != 0))
    {
      dirConfigBean.setNameSpaceRoot(value);
    }

    if (((value = request.getParameter("rdnKey")) != null) && (value.length() != 0))
    {
      dirConfigBean.setRdnKey(value);
    }

    if (((value = request.getParameter("agentDn")) != null) && (value.length() != 0))
    {
      dirConfigBean.setAgentDn(value);
    }

    if (((value = request.getParameter("agentPwd")) != null) && (value.length() != 0))
    {
      dirConfigBean.setAgentPwd(value);
    }

    // The test name and password are stored here too; the test branch of processRequest sets them
    // again directly from the request.
    if (((value = request.getParameter("name")) != null) && (value.length() != 0))
    {
      dirConfigBean.setName(value);
    }

    if (((value = request.getParameter("password")) != null) && (value.length() != 0))
    {
      dirConfigBean.setPassword(value);
    }

    // The whole value is parsed, so "1" gives type 1 and text such as "x" falls back to 0.
    if (((value = request.getParameter("serverType")) != null) && (value.length() != 0))
    {
      try
      {
        int serverType = Integer.parseInt(value);
        dirConfigBean.setServerType(serverType);
      }
      catch (NumberFormatException e)
      {
        dirConfigBean.setServerType(0);
      }
    }
  }
}
