/*
 * Collects the user accounts chosen for merging into mMergeUsers and loads the userLevel menu
 * descriptor used to label their levels. The accounts come first from every handle posted as
 * mergeAccounts, then from the numbered selectedUser parameters, leaving out any of the latter
 * that are also posted as removeAccounts. If fewer than two accounts are collected, the request
 * goes back to the redundant accounts page with a localized message. Any exception while loading
 * goes to the error page.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;

import java.util.ArrayList;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class UpdateAccountsPage extends AuthenticatedPage  {

  /**
   * Rebuilt on every process call and holds DSUser objects; a handle posted in both sources is
   * added twice.
   */
  protected ArrayList mMergeUsers	=	null;
  protected DSMenuPropDesc mLevelPropDesc = null;
   
   
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {
    DSSelectSet selectSet = DSSelectSet.ALL_PROPERTIES;
    DSObject dsObject = null;
    DSHandle dsHandle = null;
    DSClass dsClass = null;
    try {
      String[] mergeHandles = mRequest.getParameterValues("mergeAccounts");
      StringBuffer buf = new StringBuffer();
      mMergeUsers =  new ArrayList();
      
      if (mergeHandles != null ) {
        for (int x=0; x < mergeHandles.length; x++) {
          buf.append(x==0?mergeHandles[x]:","+mergeHandles[x]);
          dsHandle = new DSHandle(mergeHandles[x]);
          dsObject = mDSSession.getObject(dsHandle, selectSet);
          // The cast throws for a handle that is not a user, and the catch turns that into an
          // error-page redirect.
          mMergeUsers.add((DSUser)dsObject);
        }
      }
      String[] removeUsers = mRequest.getParameterValues("removeAccounts");
      HashSet rUsers = new HashSet();
      if (removeUsers != null) {
        for (int x=0; x < removeUsers.length; x++) {
          rUsers.add(removeUsers[x]);
        }
      }
      String selectedUser = null;
      int counter=0;
      // Reads selectedUser0, selectedUser1 and onward until the first missing index, so a gap ends
      // the scan.
      while ((selectedUser = mRequest.getParameter("selectedUser"+(counter++))) != null) {
        // The removal set is applied only to selectedUser entries, not to the mergeAccounts
        // handles.
        if (!rUsers.contains(selectedUser)) {
          dsHandle = new DSHandle(selectedUser);
          dsObject = mDSSession.getObject(dsHandle, selectSet);
          mMergeUsers.add((DSUser)dsObject);
        }
      }
      mLevelPropDesc = (DSMenuPropDesc)mDSSession.getDSClass("User").getPropDesc("userLevel");
    } 
    catch(Exception ex){
      throw redirect(mErrorPage, ex);
    }
    // Sits outside the try, so this redirect is not caught and re-routed to the error page.
    if ( mMergeUsers.size() < 2 ) {
      throw redirect(mDocumentBase+"jsp/admin/accounts/RedundantAccountsPage.jsp", new Exception(getMessage("RedundantAccounts.MinimumSelectionNotMet")));
    }
  }

    protected void cleanup() {
	 super.cleanup();

    }

    protected String getUserLevelLabel(String userLevel) 
	    throws DSException {
	// Depends on process having set mLevelPropDesc.
	return mLevelPropDesc.getMenuDescLabel(userLevel, mLocale);
    }

    protected String getUserLevelHeader() 
	    throws DSException {
	return mLevelPropDesc.getPropLabel(mLocale);
    }

    private boolean checkForUserLevel(ArrayList mergeUsers, String userLevel)
    throws DSException {
      for (int i = 0; i < mergeUsers.size(); i++) {
        if (((DSUser)mergeUsers.get(i)).getUserLevel().equals(userLevel)) {
          return true;
        }
      }
      return false;
    }
}
