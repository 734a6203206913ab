/*
 * Admin page for finding users and switching them between active and inactive. process acts on the
 * first request parameter it finds among activate, showAll and go. Activate changes the selected
 * handles. showAll lists users, optionally filtered by level. go runs a wildcard search over name,
 * username and title fields. The two getUsers overloads turn the resulting iterators into handle
 * and full-name pairs, leaving out two domain principals and sorting by locale. getFullName picks
 * a message key from the domain setting, whether a first name is present and the active flag. The
 * limit helpers report per-level capacity.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.AttributeComparator;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

public abstract class ActivateUsersPage extends DSObjectPage {

  /**
   * Sorted pairs of handle string and formatted full name. A null value means no list is shown or
   * the list must be rebuilt.
   */
  protected Attribute[] matchingUsers = null;  
  /**
   * Reset to false at the start of each process call, and true only after setIsActive returns.
   */
  protected boolean printCompletedSuccessfully = false;
  protected DSMenuPropDesc levelPropDesc = null;

  protected String[] allUserLevels = null;
  /**
   * Reset at the start of each process call. It is set only for an empty selection or a license
   * error with code 65.
   */
  protected String errorMessage = null;

  // shared across requests to avoid creating a new DSSelectSet each time
  private static DSSelectSet userSelectSet = 
      new DSSelectSet(new String[]{"first_name", "last_name", "username", "User.domain", "userLevel", "isActive", "modified_date"});

  @Override
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
                                             throws ServletException, RedirectionException {

    try { 
 
      printCompletedSuccessfully = false;
      errorMessage = null;
 
      // Must run before getLevelLabel is used, since that method reads levelPropDesc.
      levelPropDesc = (DSMenuPropDesc) mDSSession.getDSClass("User").getPropDesc("userLevel");
      allUserLevels = mDSSession.getUserLevelsExceptGuest();

      // The branches are checked in order. If a request carries both activate and showAll, only
      // the activation happens.
      if (aRequest.getParameter("activate") != null) {

        String[] toBeChanged = aRequest.getParameterValues("activateUsers");
 
        // toBeChanged will be null if no checkbox is selected, so return immediately
        if (toBeChanged == null || toBeChanged.length == 0) {

          printCompletedSuccessfully = false;
          // Returns without touching matchingUsers, so any earlier list stays in place.
          errorMessage = MessageDB.get("noUsersSelected", mLocale);

          return;
        }

        // parseBoolean activates only for "true" in any case. A missing value or anything else,
        // such as "yes", deactivates.
        String activeStatus = aRequest.getParameter("activeStatus");

        DSAdminSession adminSession = mDSSession.getAdminSession();
        DSHandle[] changeHandles = new DSHandle[toBeChanged.length];
        for (int i = 0; i < toBeChanged.length; i++) {
          changeHandles[i] = new DSHandle(toBeChanged[i]);
        }

        adminSession.setIsActive(changeHandles, Boolean.parseBoolean(activeStatus));
 
        printCompletedSuccessfully = true;
        // mark this to be regenerated, since a change has been made
        matchingUsers = null;

      } else if (aRequest.getParameter("showAll") != null) {

        DSObjectIterator iterator = null;
        String userLevel = aRequest.getParameter("userLevel");

        // allow userLevel to be null, to show all
        if (userLevel == null || userLevel.length() == 0 || "all".equalsIgnoreCase(userLevel)) {

          // With no usable level every User instance is listed. Otherwise only instances whose
          // userLevel equals the given value are listed.
          iterator = mDSSession.instances("User", userSelectSet);

        } else {

          iterator = mDSSession.instances("User", userSelectSet, "userLevel", userLevel);
        }

        matchingUsers = getUsers(iterator);

      } else if (aRequest.getParameter("go") != null) { 

        String findUserString = aRequest.getParameter("search");
 
        // WILDCARD support
        StringBuffer buf = new StringBuffer();
        // Makes the term match anywhere. "smith", "*smith" and "smith*" all become "*smith*". An
        // empty term becomes "**".
        if (!findUserString.startsWith("*")) {
          buf.append("*");
        } 
        buf.append(findUserString);
        if (!findUserString.endsWith("*")) {
          buf.append("*");
        } 
        String searchString = buf.toString();
 
        // A user matches if any one of these four fields matches the wrapped term.
        DSQueryExp[] queryExps = { DSQuery.matches("User.last_name",searchString), 
                                   DSQuery.matches("User.first_name",searchString),
                                   DSQuery.matches("User.username",searchString),
                                   DSQuery.matches("title",searchString)};
         
        DSLogicalExp exp = DSQuery.or(queryExps);

        // add User Level to query. 
        String userLevel = aRequest.getParameter("userLevel");
        DSQueryExp userFilter = null;

        // allow userLevel to be null, to show all
        if ((userLevel != null) && (userLevel.length() > 0) && !"all".equalsIgnoreCase(userLevel)) {

          userFilter = DSQuery.matches("User.userLevel", userLevel);
        }

        if(userFilter != null) {
          // The level filter narrows the OR expression. Without a level, all levels match.
          exp = DSQuery.and(exp,userFilter);
        }

        // No sort spec is given, and results are capped at 100000. Ordering is applied afterwards
        // in getUsers.
        DSQuery dsquery = new DSQuery(exp, userSelectSet, null, "User", (DSSortSpec)null, 100000);
        DSResultIterator resultIter = mDSSession.search(dsquery).iterator();

        matchingUsers = getUsers(resultIter); 
    
      } else {
      
        // A request with none of the three actions clears the list.
        matchingUsers = null;
      }

    } catch(DSInvalidLicenseException dse){

      // This catch must stay before the general Exception catch. Error code 65 is shown on the
      // page as an error message, while any other code redirects.
      if (dse.getErrorCode() == 65) {

        printCompletedSuccessfully = false;
        errorMessage = MessageDB.get("unableToChangeStatus", mLocale);
        mLogger.error(dse);
      } else {
        throw redirect(dse);
      }

    } catch(Exception ex) {

      throw redirect(ex);
    }

  }
  
  /**
   * Limit minus current count, never below zero. For example, a limit of 10 with 12 counted gives
   * 0. Levels unknown to getLimit always give 0.
   */
  protected int getStillAvailable(String userLevel) throws DSException {

    int currCount = mDSSession.getUserLevelCount(userLevel, true);
    return Math.max(0, getLimit(userLevel)-currCount );
  }

  protected int getLimit(String userLevel) throws DSException {

    // Level names are matched case-insensitively. Each known level maps to its own enabled limit,
    // and any other level returns 0.
    if("cpx".equalsIgnoreCase(userLevel)) {

      return mDSSession.getEnabledLimit(94L);
    } else if("dsFull".equalsIgnoreCase(userLevel)) {

      return mDSSession.getEnabledLimit(93L);
    } else if ("dsLimited".equalsIgnoreCase(userLevel)) {

      return mDSSession.getEnabledLimit(92L);
    } else if("minimum".equalsIgnoreCase(userLevel)) {

      return mDSSession.getEnabledLimit(90L);
    } else {

      return 0;
    }
  }

  protected String getLevelLabel(String userLevel) {
    String label = null;
    try {
      label = levelPropDesc.getMenuDescLabel(userLevel, mLocale);
    } catch (DSException dse) {
      // Falls back to the raw level string when no menu label can be read.
      label = userLevel;
    }
    return label;
  }


  @Override
  protected void cleanup() {
    // The request-state fields are reassigned at the start of each process call rather than here.
    super.cleanup();
  }


//---------------------------------------------------------------
//  static methods

  protected static String getFullName(DSUser dsUser, DSSession dsSession) throws DSException {

    DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();

    // Names are escaped before going into the message arguments, and the domain is escaped too.
    // The user level is passed as stored.
    String firstName = AmberUtility.escapeValue(dsUser.getFirstName());
    String lastName = AmberUtility.escapeValue(dsUser.getLastName());
    String userName = AmberUtility.escapeValue(dsUser.getUserName());
    String userLevel = dsUser.getUserLevel();
    String fullName;

    String messageSuffix = "";
    // The suffix selects a separate message for inactive users. For example, with domains enabled,
    // no first name and an inactive user, the key is fullNameNoFirstDomainNoSuperInactive.
    if (!dsUser.getIsActive()) {
      messageSuffix = "Inactive";
    }
   
    Object[] args;

    if(dsconfig.isDomainEnabled(dsSession)){

      // A null or empty first name selects the NoFirst key. Its arguments leave out the first
      // name, so the handle moves from index 2 to index 1.
      if (firstName == null || firstName.length() == 0) {

        args = new Object[] {
          lastName,
          dsUser.getHandle().toString(),
          userName,
          AmberUtility.escapeValue(dsUser.getDomain()),
          userLevel,
          GenericUtil.getUserLevelSuffix(userLevel, dsSession) };

        fullName = MessageDB.get(
            "fullNameNoFirstDomainNoSuper" + messageSuffix,
            args,
            dsSession.getLocale());
      } else {

        args = new Object[] {
          lastName,
          firstName,
          dsUser.getHandle().toString(),
          userName,
          AmberUtility.escapeValue(dsUser.getDomain()),
          userLevel,
          GenericUtil.getUserLevelSuffix(userLevel, dsSession) };

        fullName = MessageDB.get(
            "fullNameWithFirstDomainNoSuper" + messageSuffix,
            args,
            dsSession.getLocale());
      }
    } else {

      // Same choice without domains. These argument lists omit the domain, so user level and
      // suffix shift down by one position.
      if (firstName == null || firstName.length() == 0) {

        args = new Object[] {
          lastName,
          dsUser.getHandle().toString(),
          userName,
          userLevel,
          GenericUtil.getUserLevelSuffix(userLevel, dsSession) };

        fullName = MessageDB.get(
            "fullNameNoFirstNoDomainNoSuper" + messageSuffix,
            args,
            dsSession.getLocale());
      } else {

        args = new Object[] {
          lastName,
          firstName,
          dsUser.getHandle().toString(),
          userName,
          userLevel,
          GenericUtil.getUserLevelSuffix(userLevel, dsSession) };

        fullName = MessageDB.get(
            "fullNameWithFirstNoDomainNoSuper" + messageSuffix,
            args,
            dsSession.getLocale());
      }
    }

    return fullName;
  }

  private Attribute[] getUsers(DSObjectIterator iterator) throws DSException {

    ArrayList theUsers = new ArrayList();
    Attribute[] sortedUsers = null;
 
    // The handles of principals 2 and 1 are excluded from the list, so those two accounts never
    // appear for selection.
    DSHandle adminHandle = mDSSession.getDomainPrincipal(2);
    DSHandle guestHandle = mDSSession.getDomainPrincipal(1);

    while (iterator.hasNext()) {

      DSUser currUser = (DSUser)iterator.next();
      DSHandle currUserHandle = currUser.getHandle();

      if (!adminHandle.equals(currUserHandle) && !guestHandle.equals(currUserHandle)) {

        // The handle string becomes the attribute name that the page posts back as activateUsers.
        // The formatted full name is the value used for sorting.
        Attribute currAttribute = new Attribute(currUser.getHandle().toString(), getFullName(currUser, mDSSession));
        theUsers.add(currAttribute);
      }
    }
    sortedUsers = (Attribute[]) theUsers.toArray(new Attribute[theUsers.size()]);
    Arrays.sort(sortedUsers, new AttributeComparator(mLocale));
    return sortedUsers;
  }
 
  /**
   * Same filtering and sorting as the object-iterator version, but each search result is unwrapped
   * with getObject first.
   */
  private Attribute[] getUsers(DSResultIterator iterator) throws DSException {

    ArrayList theUsers = new ArrayList();
    Attribute[] sortedUsers = null;
 
    DSHandle adminHandle = mDSSession.getDomainPrincipal(2);
    DSHandle guestHandle = mDSSession.getDomainPrincipal(1);

    while (iterator.hasNext()) {

      DSUser currUser = (DSUser)iterator.nextObject().getObject();
      DSHandle currUserHandle = currUser.getHandle();

      if (!adminHandle.equals(currUserHandle) && !guestHandle.equals(currUserHandle)) {

        Attribute currAttribute = new Attribute(currUser.getHandle().toString(), getFullName(currUser, mDSSession));
        theUsers.add(currAttribute);
      }
    }
    sortedUsers = (Attribute[]) theUsers.toArray(new Attribute[theUsers.size()]);
    Arrays.sort(sortedUsers, new AttributeComparator(mLocale));
    return sortedUsers;
  }
}
