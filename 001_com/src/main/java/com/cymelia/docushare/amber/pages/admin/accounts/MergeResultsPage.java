package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.ListDSObjectPage;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for MergeResults[].jsp
 */
public abstract class MergeResultsPage extends ListDSObjectPage {
	protected ArrayList mMergeUsers = null;
	protected String mHandleList = null;
	protected String mErrorMsg = null;

	/**
	 * Merges the posted source users into the target user and displays the target.
	 * @param aRequest the HttpServletRequest
	 * @param aResponse the HttpServletResponse
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {
		DSSelectSet selectSet = null;
		DSObject dsObject = null;
		DSHandle dsHandle = null;
		DSClass dsClass = null;
		DSCollection targetCollection = null;

		try {
			String mergeToHandle = mRequest.getParameter("mergeTo");
			selectSet = DSSelectSet.ALL_PROPERTIES;
			dsObject = mDSSession.getObject(new DSHandle(mergeToHandle), selectSet);
			DSUser user = (DSUser) dsObject;
			// Look up the target user's associated collection, if any
			DSObjectIterator dsi = user.getDestinations("associatedCollection", 1, selectSet);
			if ((null != dsi) && (dsi.size() > 0)) {
				DSObject dso = dsi.nextObject();
				if (null != dso) {
					targetCollection = (DSCollection)dso;
				}			
			}
			
			// Acquire list of source users
			int counter = 0;
			String mergeUser = null;
			ArrayList mergeFromList = new ArrayList();
			// Source users are read from user0, user1, ... and reading stops at the first missing
			// index, so a gap hides later users.
			while ((mergeUser = mRequest.getParameter("user" + counter++)) != null) {
				DSUser aUser = (DSUser) mDSSession.getObject(new DSHandle(mergeUser), selectSet);
				// If same as the target, then skip
				if (!mergeUser.equals(mergeToHandle)) {
					if (mLogger.isDebugEnabled()) {
						mLogger.debug("mergeToHandle = " + mergeToHandle);
						mLogger.debug("mergeUser = " + mergeUser);
					}
					
					// The domain's system principal cannot be merged away
					if (aUser.getHandle().equals(mDSSession.getDomainPrincipal(2))) {
						String[] params = new String[2];
						params[0] = aUser.getUserName();
						params[1] = aUser.getHandle().toString();
						String msg1 = getMessage("SysResourceExceptionBody1", params);
						String msg2 = msg1 + getMessage("SysResourceExceptionBody3");
						throw new Exception(msg2);
					}					
					// Store other users in a list	
					mergeFromList.add(aUser);				
				}
			}

			//Move collections, reparent and delete source users
			for (int x = 0; x < mergeFromList.size(); x++) {
				DSUser aUser = (DSUser)mergeFromList.get(x);
				DSCollection fromCollection = null;
				
				// Verify if source has a collection
				dsi = aUser.getDestinations("associatedCollection", 1, selectSet);
				if ((null != dsi) && (dsi.size() > 0)) {
					DSObject dso = dsi.nextObject();
					if (null != dso) {
						fromCollection = (DSCollection)dso;
					}			
				}
				
				if (null != fromCollection) {
					// The first source collection becomes the target collection when the target
					// user has none, and later source collections are nested inside it.
					if (null != targetCollection) {
						// move the contents of the source collection to the target
						targetCollection.addChild(fromCollection);	
					} else {
						// add the source collection to the target
						user.addAssociatedCollection(fromCollection);	
						// make it the target going forward
						targetCollection = fromCollection;																			
					}
					// remove the source collection from the user
					aUser.removeAssociatedCollection();
				}
				// Ownership moves to the target before the source user is deleted.
				mDSSession.getAdminSession().changeUser(aUser, user);
				// remove the user
				mDSSession.deleteObject(aUser.getHandle(), selectSet);
			}
			processView(mergeToHandle, 0, 11);
		} catch (DSException dsException) {
			mLogger.error("DSException");
			// Error code 63 is shown as a message linking to the redundant accounts page; earlier
			// merges in the loop are not undone.
			if (dsException.getErrorCode() == 63) {
				mErrorMsg = getMessage("merge.accounts.userLevelMerge", new String[] {XSLTMessage.getDocumentBase()+"jsp/admin/accounts/RedundantAccountsPage.jsp"});
			} else {
				throw redirect(dsException);
			}
		} catch (Exception ex) {
			throw redirect(ex);
		}
	}

	protected void cleanup() {
		super.cleanup();
		mErrorMsg = null;
	}
}
