/*
 * Drives the admin screen for this server's Federation membership: process reads the request
 * parameters and picks one action (show the create or join form, cancel, create, join, change the
 * Federation properties, or leave), then stores the resulting XML in mXML or redirects.
 * getCreateXML, getJoinXML and getViewXML each build one federationSettings element and share
 * addFederationInformation, addMyServerInformation and addMyContactInformation to append its
 * sections. Membership changes go through a DSMSession taken from mDSSession and its admin
 * session, which is closed at the end of the branch that opened it. Names and descriptions are
 * written as server properties, and refreshMenu records that the membership changed until cleanup
 * resets it.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.federated.DSMAdminSession;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.object.DSUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class FederationMembershipPage extends ServicePage {
  /**
   * Session attribute key under which the servlet path of the last visit to this page is kept; it
   * is built from this class's name, so every subclass writes the same key.
   */
  protected static final String lastPageKey =
      FederationMembershipPage.class.getName();

  /**
   * Used both to read the moderator ID from the join form and as the name of that field in the
   * join XML, so the form and the reader stay in step.
   */
  private static final String moderatorServerIDField = "moderatorServerID";
  /**
   * Set when a request asks for it or when membership changes; cleanup sets it back to false, so
   * it describes only the current request.
   */
  protected boolean refreshMenu = false;

  /**
   * Handles the create, cancel, join, change and remove requests for the
   * Federation membership of this server and builds the resulting XML.
   */
  @Override
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
      throws ServletException {
    try {
      // Stored before any branch runs, so the path is recorded even when the request later fails.
      mHttpSession.setAttribute(lastPageKey, aRequest.getServletPath());
      String refreshRequest = mRequest.getParameter("refreshMenu");
      if (refreshRequest != null && refreshRequest.length() > 0) {
        // Boolean.valueOf yields true only for "true" in any case, so a value such as "yes" sets
        // false; an empty or missing value leaves the flag as it was.
        refreshMenu = Boolean.valueOf(refreshRequest).booleanValue();
      }

      String creatingFederation = mRequest.getParameter("create");
      // Any present create value, even an empty one, shows a blank form and returns before the
      // other actions are checked: "true" gives the create form and any other value gives the join
      // form.
      if (creatingFederation != null) {
        mXML = getXML(Boolean.valueOf(creatingFederation).booleanValue());
        return;
      }

      String cancel = mRequest.getParameter("cancel");
      if (cancel != null && cancel.length() > 0) {
        // mXML is cleared only for a server outside a Federation; the redirect back to the
        // membership page happens in both cases.
        if (!isFederationMember()) {
          mXML = null;
        }
        mResponse.sendRedirect(
          mDocumentBase + "jsp/admin/server/" + "FederationMembershipPage.jsp");
        return;
      }

      String newFederation = mRequest.getParameter("newFederation");
      if (newFederation != null && newFederation.length() > 0) {
        String federationName = mRequest.getParameter("federationName");
        String federationDescription =
            mRequest.getParameter("federationDescription");
        String serverName = mRequest.getParameter("serverName");
        String description = mRequest.getParameter("serverDescription");

        // Federation name and server name are required and the descriptions are optional; when
        // either required value is missing, the form is rebuilt with what was entered and
        // errorIfNull set to true so the empty fields are marked.
        if (federationName == null
            || federationName.length() == 0
            || serverName == null
            || serverName.length() == 0) {
          mXML = getCreateXML(federationName,
                              federationDescription,
                              serverName,
                              description,
                              true);
        } else {

          DSMSession mSession = mDSSession.getMSession();
          DSMAdminSession mAdminSession = mSession.getAdminSession();
          // The Federation is created first, and only then are its name and description and this
          // server's site name and description stored; the view is built with moderator true, so
          // the fields stay editable.
          mAdminSession.createFederation();
          mDSSession.setServerProperty("federationName", federationName);
          mDSSession.setServerProperty("federationDescription",
                                       federationDescription);
          mDSSession.setServerProperty("siteName", serverName);
          mDSSession.setServerProperty("siteDescription", description);
          mXML = getViewXML(true, federationName, federationDescription, false);
          mSession.close();
          refreshMenu = true;
        }
        return;
      }

      String joinFederation = mRequest.getParameter("joinFederation");
      if (joinFederation != null && joinFederation.length() > 0) {
        String moderatorServerID = mRequest
          .getParameter(moderatorServerIDField);
        // Trimming means a value made only of spaces becomes empty and fails the required check
        // below.
        if (moderatorServerID != null) {
          moderatorServerID = moderatorServerID.trim();
        }
        String password = mRequest.getParameter("federationPC");
        String serverName = mRequest.getParameter("serverName");
        String description = mRequest.getParameter("serverDescription");

        // Moderator ID, passcode and server name are all required; the passcode itself is never
        // written back into the rebuilt form.
        if (moderatorServerID == null
            || moderatorServerID.length() == 0
            || password == null
            || password.length() == 0
            || serverName == null
            || serverName.length() == 0) {
          mXML = getJoinXML(moderatorServerID,
                            password,
                            serverName,
                            description,
                            true);
        } else {
          DSMSession mSession = mDSSession.getMSession();
          DSMAdminSession mAdminSession = mSession.getAdminSession();
          // A malformed ID or a refused join throws, and the catch below hands the exception to
          // redirect.
          DSServerID moderatorID = new DSServerID(moderatorServerID);
          mAdminSession.joinFederation(moderatorID, password);
          mDSSession.setServerProperty("siteName", serverName);
          mDSSession.setServerProperty("siteDescription", description);
          DSServer dsServer = mSession.getServer(moderatorID);
          // The Federation name and description come from the moderator server, not from the
          // request, and the view is built with moderator false, so the fields are read-only.
          String federationName = dsServer.getFederationName();
          String federationDescription = dsServer.getFederationDescription();
          mXML = getViewXML(false, federationName, federationDescription, false);
          refreshMenu = true;
          mSession.close();
        }
        return;
      }

      String changeFederation = mRequest.getParameter("changeFederation");
      if (changeFederation != null && changeFederation.length() > 0) {
        String federationName = mRequest.getParameter("federationName");
        String federationDescription =
            mRequest.getParameter("federationDescription");
        // With an empty name the view is rebuilt in moderator mode: the root attribute carries the
        // current name read from the moderator, while the name field keeps the empty submitted
        // value and is flagged because errorIfNull is true.
        if (federationName == null || federationName.length() == 0) {
          DSMSession mSession = mDSSession.getMSession();
          DSServerID moderatorID = mSession.getModeratorID();
          DSServer dsServer = mSession.getServer(moderatorID);
          String currFederationName = dsServer.getFederationName();
          dsServer.getFederationDescription();

          mXML = getViewXML(true,
                            currFederationName,
                            federationName,
                            federationDescription,
                            true);
          mSession.close();
        } else {
          DSMSession mSession = mDSSession.getMSession();
          mSession.getAdminSession();
          // A non-empty name is stored together with the submitted description, which may be
          // empty.
          mDSSession.setServerProperty("federationName", federationName);
          mDSSession.setServerProperty("federationDescription",
                                       federationDescription);
          mXML = getViewXML(true, federationName, federationDescription, false);
          mSession.close();
        }
        return;
      }

      String removeFederation = mRequest.getParameter("removeFederation");
      if (removeFederation != null && removeFederation.length() > 0) {
        DSMSession dsMSession = mDSSession.getMSession();
        DSMAdminSession mAdminSession = dsMSession.getAdminSession();
        // There is no return after leaving, so control falls through to the isFederated check
        // below, and the page shows whatever state that call then reports.
        mAdminSession.leaveFederation();
        dsMSession.close();
        refreshMenu = true;
      }

      // Reached for a plain page visit and after a leave; when the server is not federated, this
      // method leaves mXML as it was.
      if (mDSSession.isFederated()) {
        DSMSession mSession = mDSSession.getMSession();
        DSServerID moderatorID = mSession.getModeratorID();
        DSServer moderatorDSServer = mSession.getServer(moderatorID);
        String fedName = moderatorDSServer.getFederationName();
        String fedDescription = moderatorDSServer.getFederationDescription();
        // The role is decided by whether this server's own ID is the moderator, which selects
        // between the moderator and member attributes in the view.
        boolean moderator =
            mSession.isModerator(mDSSession.getServer().getID());
        mXML = getViewXML(moderator, fedName, fedDescription, false);
        mSession.close();
      }

    } catch (Exception e) {
      // Every exception from the branches above is passed to redirect and the result is thrown.
      throw redirect(e);
    }
  }

  @Override
  protected void cleanup() {
    super.cleanup();
    // Resetting after the request keeps one request's flag from carrying into the next request
    // this instance handles.
    refreshMenu = false;
  }

  // returns an XML for the initial Federation Settings screen based
  // on whether a Federation is being created or joined
  protected String getXML(boolean create) throws DSException, Exception {
    // Only the server name and description are prefilled, from the current site properties; the
    // other fields start empty and errorIfNull is false, so nothing is marked on first display.
    DSServer dsServer = mDSSession.getServer();
    String siteName = dsServer.getSiteName();
    String siteDescription = dsServer.getSiteDescription();
    if (create) {
      return getCreateXML(null, null, siteName, siteDescription, false);
    } else {
      return getJoinXML(null, null, siteName, siteDescription, false);
    }
  }

  /**
   * The cancel branch calls this, so a subclass can change how membership is judged there.
   */
  protected boolean isFederationMember() throws DSException {
    return mDSSession.isFederated();
  }

  // gets the xml to use for creating a new Federation
  private String getCreateXML(String federationName,
                              String federationDescription,
                              String serverName,
                              String serverDescription,
                              boolean errorIfNull)
      throws DSException, Exception {
    StringBuffer buf = new StringBuffer();
    buf.append("<federationSettings " + "heading=\"FederationSettings\" "
               + "subheading=\"federation_create\" "
               + "applyName=\"newFederation\" "
               + "create=\"true\" " + "action=\"FederationJoinPage.jsp\"");
    // This repeats the required-field test from process; with errorIfNull false the root element
    // never gets the error attribute, even when the fields are empty.
    if (errorIfNull
        && (federationName == null
            || federationName.length() == 0
            || serverName == null
            || serverName.length() == 0)) {
      buf.append(" error=\"true\"");
    }
    buf.append(" locale=\"");
    buf.append(mLocale);
    buf.append("\" >");
    // The create form always shows editable Federation fields together with this server's details
    // and the administrator contact section.
    addFederationInformation(buf,
                             "federation_newInfo",
                             "federation_newInfoHelp",
                             federationName,
                             federationDescription,
                             true,
                             errorIfNull);
    addMyServerInformation(buf,
                           serverName,
                           serverDescription,
                           errorIfNull);
    addMyContactInformation(buf);
    buf.append("</federationSettings>");
    return buf.toString();
  }

  // gets the xml to use for letting the server join an existing Federation
  private String getJoinXML(String moderatorServerID,
                            String password,
                            String serverName,
                            String serverDescription,
                            boolean errorIfNull)
      throws DSException, Exception {
    StringBuffer buf = new StringBuffer();
    buf.append("<federationSettings " + "heading=\"FederationSettings\" "
               + "subheading=\"federation_join\" "
               + "applyName=\"joinFederation\" "
               + "create=\"false\" " + "action=\"FederationJoinPage.jsp\"");
    if (errorIfNull
        && (moderatorServerID == null
            || moderatorServerID.length() == 0
            || password == null
            || password.length() == 0
            || serverName == null
            || serverName.length() == 0)) {
      buf.append(" error=\"true\"");
    }
    buf.append(" locale=\"");
    buf.append(mLocale);
    buf.append("\" >");
    // The join section holds the moderator ID and passcode fields in place of the Federation name
    // and description.
    buf.append("<section label=\"federation_joinInfo\" "
               + "help=\"federation_joinInfoHelp\">");
    buf.append("<field name=\"");
    buf.append(moderatorServerIDField);
    buf.append("\" ");
    buf.append("label=\"federation_moderatorServerID\" ");
    buf.append("edit=\"true\" textarea=\"false\"");
    // A non-empty ID is escaped with CharToEntityReference and written as element text; an empty
    // one gets BaseFieldError only when errorIfNull is true.
    if (moderatorServerID != null && moderatorServerID.length() > 0) {
      buf.append(">");
      buf.append(CharToEntityReference.getInstance().parse(moderatorServerID));
    } else {
      if (errorIfNull) {
        buf.append(" error=\"BaseFieldError\">");
      } else {
        buf.append(">");
      }
    }
    buf.append("</field>");
    // The passcode field is a self-closing element that never holds a value, so a re-displayed
    // form always asks for the passcode again.
    buf.append("<field label=\"federation_passcode\" name=\"federationPC\" "
               + "edit=\"true\" textarea=\"false\" obscure=\"true\"");
    if (errorIfNull && (password == null || password.length() == 0)) {
      buf.append(" error=\"BaseFieldError\"");
    }
    buf.append(" />");
    buf.append("</section>");
    addMyServerInformation(buf,
                           serverName,
                           serverDescription,
                           errorIfNull);
    addMyContactInformation(buf);
    buf.append("</federationSettings>");
    return buf.toString();
  }

  // gets the xml for viewing an existing Federation
  private String getViewXML(boolean moderator,
                            String federationName,
                            String federationDescription,
                            boolean errorIfNull)
      throws DSException, Exception {
    // The same name is used for the root attribute and for the editable field; only the empty-name
    // change request passes two different names.
    return getViewXML(moderator,
                      federationName,
                      federationName,
                      federationDescription,
                      errorIfNull);
  }

  private String getViewXML(boolean moderator,
                            String currFederationName,
                            String federationName,
                            String federationDescription,
                            boolean errorIfNull)
      throws DSException, Exception {
    CharToEntityReference charToEntityReference =
        CharToEntityReference.getInstance();
    StringBuffer buf = new StringBuffer();
    buf.append("<federationSettings " + "heading=\"FederationSettings\" "
               + "applyName=\"changeFederation\" "
               + "action=\"FederationMembershipPage.jsp\"");
    // The root element gets an attribute named either moderator or member, holding the escaped
    // current name, which tells the page which role this server has.
    if (moderator) {
      buf.append(" moderator=\"");
      buf.append(charToEntityReference.parse(currFederationName));
      buf.append("\"");
    } else {
      buf.append(" member=\"");
      buf.append(charToEntityReference.parse(currFederationName));
      buf.append("\"");
    }
    buf.append(" editProperties=\"true\"");
    buf.append(" locale=\"");
    buf.append(mLocale);
    buf.append("\" >");
    // The Federation fields are editable only for the moderator, and a null help value leaves the
    // section without a help attribute.
    addFederationInformation(buf,
                             "federation_joinInfo",
                             null,
                             federationName,
                             federationDescription,
                             moderator,
                             errorIfNull);

    buf.append("</federationSettings>");
    return buf.toString();
  }

  // add the xml for information about the Federation
  private void addFederationInformation(StringBuffer buf,
                                        String sectionLabel,
                                        String sectionHelp,
                                        String federationName,
                                        String federationDescription,
                                        boolean editable,
                                        boolean errorIfNull)
      throws Exception {
    CharToEntityReference charToEntityReference =
        CharToEntityReference.getInstance();
    // Label and help are written without escaping and only when not null; the callers pass fixed
    // message keys.
    buf.append("<section ");
    if (sectionLabel != null) {
      buf.append("label=\"");
      buf.append(sectionLabel);
      buf.append("\" ");
    }
    if (sectionHelp != null) {
      buf.append("help=\"");
      buf.append(sectionHelp);
      buf.append("\" ");
    }
    buf.append(">");
    buf.append("<field name=\"federationName\" "
               + "label=\"federation_name\" " + "edit=\"");
    // StringBuffer appends the boolean as the text "true" or "false".
    buf.append(editable);
    buf.append("\" textarea=\"false\"");
    // Only the name field can be flagged; the description is optional, so an empty description
    // just leaves its element empty.
    if (federationName != null && federationName.length() > 0) {
      buf.append(">");
      buf.append(charToEntityReference.parse(federationName));
    } else {
      if (errorIfNull) {
        buf.append(" error=\"BaseFieldError\">");
      } else {
        buf.append(">");
      }
    }
    buf.append("</field>");
    buf.append("<field name=\"federationDescription\" " + "label=\"federation_description\" "
               + "edit=\"");
    buf.append(editable);
    buf.append("\" " + "textarea=\"true\">");
    if (federationDescription != null && federationDescription.length() > 0) {
      buf.append(charToEntityReference.parse(federationDescription));
    }
    buf.append("</field>");
    buf.append("</section>");
  }

  // add the xml for the information about this Server
  private void addMyServerInformation(StringBuffer buf,
                                      String serverName,
                                      String serverDescription,
                                      boolean errorIfNull)
      throws DSException {
    buf.append("<section label=\"federation_membershipId\" "
               + "help=\"federation_membershipIdHelp\">");
    buf.append("<field label=\"federation_serverId\" "
               + "edit=\"false\" textarea=\"false\">");
    // The server ID is shown read-only and is taken from the live session, not from the request.
    buf.append(mDSSession.getServer().getID().toString());
    buf.append("</field>");
    buf.append("<field name=\"serverName\" label=\"federation_friendlyName\" "
               + "edit=\"true\" textarea=\"false\"");
    if (serverName != null && serverName.length() > 0) {
      buf.append(">");
      buf.append(CharToEntityReference.getInstance().parse(serverName));
    } else {
      if (errorIfNull) {
        buf.append(" error=\"BaseFieldError\">");
      } else {
        buf.append(">");
      }
    }
    buf.append("</field>");
    buf.append("<field name=\"serverDescription\" "
               + "label=\"federation_description\" "
               + "edit=\"true\" textarea=\"true\">");
    if (serverDescription != null && serverDescription.length() > 0) {
      buf.append(CharToEntityReference.getInstance().parse(serverDescription));
    }
    buf.append("</field>");
    buf.append("</section>");
  }

  // add the xml for the contact information of the server's administrator
  private void addMyContactInformation(StringBuffer buf)
      throws DSException, Exception {
    // The administrator user is fetched with only these four properties selected.
    DSSelectSet selectSet = new DSSelectSet(new String[] { "last_name",
                                                           "first_name",
                                                           "phone",
                                                           "email" });
    DSUser adminUser =
        (DSUser) mDSSession.getObject(DSUser.admin_handle, selectSet);
    buf.append("<section label=\"federation_serverContact\" "
               + "help=\"federation_serverContactHelp\">");
    buf.append("<field label=\"federation_name\" "
               + "edit=\"false\" textarea=\"false\"");
    buf.append(">");
    buf.append(GenericUtil.getLongName(adminUser, mDSSession));
    buf.append("</field>");
    buf.append("<field label=\"prop.User.email\" "
               + "edit=\"false\" textarea=\"false\">");
    buf.append(adminUser.getEmail());
    buf.append("</field>");
    buf.append("<field label=\"prop.User.phone\" "
               + "edit=\"false\" textarea=\"false\">");
    // A missing phone value leaves the phone field empty rather than writing the text null.
    if (adminUser.get("phone") != null) {
      buf.append(adminUser.get("phone"));
    }
    buf.append("</field>");
    buf.append("</section>");
  }

}
