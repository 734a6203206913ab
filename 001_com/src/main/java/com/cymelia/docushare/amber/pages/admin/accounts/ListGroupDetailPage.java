/*
 * Handles requests for a group's detail page, choosing from the request parameters between
 * applying a submitted edit, opening the edit view and plain display. On submit, processEdit
 * validates the posted edit. With no errors, the group then gets the posted member additions and
 * removals and an optional change to its own access entry, and is displayed. A DatabaseException
 * anywhere in the submit path is shown as a remove-members error on the edit view, while any other
 * exception becomes a redirect.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.ListDSObjectPage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.object.DSGroup;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for ListGroupDetailPage[].jsp
 */
public abstract class ListGroupDetailPage extends ListDSObjectPage {
	protected String mImageURL = null;
	protected String mHandle = null;
	protected String mGroupName = null;

	/**
	 * Main processing for the page. Perform edit on the object being
	 * visualized. Displays the object, or errors if necessary.
	 * @param aRequest the HttpServletRequest
	 * @param aResponse the HttpServletResponse
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {
		mHandle = mRequest.getParameter("handle");
		mGroupName = mRequest.getParameter("groupname");
		// Submit is checked first, so a request that also carries choicemenu is handled as a
		// submit.
		if (mRequest.getParameter("Submit") != null) {
			try {
				ErrorMessage[] errors = processEdit(mHandle);
				// Non-null errors send the page back to the edit view and skip every membership
				// and access change below.
				if (errors != null) {
					processView(mHandle, 1, 10, errors);
				} else {
					DSGroup group = (DSGroup) mDSSession.getObject(new DSHandle(mHandle));

					// Each posted value is a handle that is fetched and cast to DSPrincipal;
					// additions run before removals, so a handle posted in both lists is added and
					// then removed.
					String[] addChildren = mRequest.getParameterValues("add_members");
					if (addChildren != null) {
						for (int i=0; i<addChildren.length; i++) {
							mLogger.debug("addChildren["+i+"]=" + addChildren[i]);
							DSObject child = mDSSession.getObject(new DSHandle(addChildren[i]));
							group.addMember((DSPrincipal)child);
						}
					}
					String[] removeChildren = mRequest.getParameterValues("remove_members");
					if (removeChildren != null) {
						for (int i=0; i<removeChildren.length; i++) {
							mLogger.debug("removeChildren["+i+"]=" + removeChildren[i]);
							DSObject child = mDSSession.getObject(new DSHandle(removeChildren[i]));
							group.removeMember((DSPrincipal)child);
						}
					}
					// The value "owner" removes the group's own ACL entry by passing its handle as
					// the removal list; any other value adds an entry for that handle; no
					// parameter leaves access as it is.
					String changeAccess = mRequest.getParameter("change_access");
					if (changeAccess != null) {
						DSHandle groupHandle = group.getHandle();
						if (changeAccess.equals("owner")) {
							// Owner - Remove ACE Class
							DSAclEntry[] removeEntry = new DSAclEntry[1];
							DSHandle[] removeHand = {groupHandle};

							group.modifyAclEntries(null, null, removeHand, false, false);
						} else {
							// Other - ACE Class with extended access
							DSAclEntry[] entries = new DSAclEntry[1];
							entries[0] = new DSAclEntry(groupHandle, 14);
							group.modifyAclEntries(entries, null, null, false, false);
						}
					}
					processView(mHandle, 0, 11);

				}
			} catch (DatabaseException eex) {
				ErrorMessage[] errors = new ErrorMessage[1];
				errors[0] = new ErrorMessage(getMessage("rem_members_label"), getMessage("error.removeOwnerOFGroup"));
				processView(mHandle, 1, 10, errors);
				
			} catch (Exception ex) {
				throw redirect(ex);
			}
		} else if (mRequest.getParameter("choicemenu") != null) {
			// A choicemenu value other than "Edit" calls no processView.
			if (mRequest.getParameter("choicemenu").equals("Edit")) {
				processView(mHandle, 1, 11);
			}
		} else {
			processView(mHandle, 0, 11);
		}
	}

	protected void cleanup() {
		super.cleanup();
		mImageURL = null;
	}
}
