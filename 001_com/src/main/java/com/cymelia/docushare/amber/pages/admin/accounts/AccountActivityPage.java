/*
 * Builds the Account Activity list, but only when the request carries a viewMethod parameter.
 * process reads every User instance with its names, domain and last login. It wraps each one in an
 * AccountActivityUser holding the handle, display name, raw date and formatted date. It then sorts
 * the list with one of three comparators picked by viewMethod. The result stays in mUsers until
 * cleanup clears it along with mImageURL.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides the Account Activity page implementation.
 */
public abstract class AccountActivityPage extends DSObjectPage {

  /**
   * Nothing in process assigns this field. cleanup only resets it to null.
   */
  protected String mImageURL = null;

  /**
   * A list of AccountActivityUser objects. It is null when no viewMethod was given, and non-null,
   * possibly empty, after a successful run.
   */
  protected ArrayList mUsers = null;

  /**
   * Collects all users with their last login dates and sorts them
   * according to the requested view method.  Users without a last login
   * get the "NoLastLogin" message as date string.
   */
  @Override
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
                                             throws ServletException, RedirectionException {

    if (mRequest.getParameter("viewMethod") != null) {
      DSSelectSet selectSet = null;
      DSObject dsObject = null;
      DSHandle dsHandle = null;
      DSClass dsClass = null;
      DSObjectIterator iterator = null;
      String viewMethod = mRequest.getParameter("viewMethod");

      try {
        // last_login is requested here because each user's getLastLogin result drives the
        // formatted date string.
        selectSet = new DSSelectSet(
          new String[]{"first_name", "last_name", "username", "User.domain", "modified_date", "last_login"});
        iterator = mDSSession.instances("User", selectSet);

        mUsers = new ArrayList();
        String noLogin = getMessage("NoLastLogin");

        while (iterator.hasNext()) {
          DSObject obj = iterator.nextObject();
          DSUser user = (DSUser)obj;
          // The attribute's name is used as the handle and its value as the display name.
          Attribute at = transformMember(user);
          String handle = at.getName();
          Date lastLogin = user.getLastLogin();
          String name = (String)at.getValue();
          // A null last login gets the NoLastLogin message, while the raw null date is still
          // stored for the comparators. A locale whose string is "th" in any case is widened to
          // th_TH. A locale string such as "th_TH" does not match and is used as is.
          String dateString = (lastLogin == null) ? noLogin :
            GenericUtil.dateToString(lastLogin, mLocale.toString().equalsIgnoreCase("th")?new Locale("th","TH"):mLocale);

          if (mLogger.isDebugEnabled()) {
            mLogger.debug("handle = " + handle);
            mLogger.debug("lastLogin = " + lastLogin);
            mLogger.debug("name = " + name);
          }

          AccountActivityUser accountActivityUser = new AccountActivityUser(handle, lastLogin, name, dateString);
          mUsers.add(accountActivityUser);
        }

        // Only the exact values ByOldDate and ByNewDate select date order. Any other value,
        // including an empty one, sorts by username.
        if (viewMethod.equals("ByOldDate")) {
          Collections.sort(mUsers, new OldestLoginComparator());
        }
        else if (viewMethod.equals("ByNewDate")) {
          Collections.sort(mUsers, new NewestLoginComparator());
        }
        else {
          Collections.sort(mUsers, new UsernameLoginComparator());
        }

      } catch (Exception ex) {
        throw redirect(ex);
      }
    }
  }

  @Override
  protected void cleanup() {
    super.cleanup();
    mImageURL = null;
    mUsers = null;
  }



}
