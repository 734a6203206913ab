package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.ListDSObjectPage;
import com.cymelia.docushare.amber.validation.ErrorMessage;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for ListUserDetail[].jsp
 */
public abstract class ListUserDetailPage extends ListDSObjectPage {
	protected String mImageURL = null;
	protected String mHandle = null;

	/**
	 * Main process for the view. This checks the posted information, edits the
	 * object and visualizes it.
	 * @param aRequest the HttpServletRequest
	 * @param aResponse the HttpServletResponse
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {
		// The handle may be null when the parameter is absent; processView gets it unchanged.
		mHandle = mRequest.getParameter("handle");
		if (mRequest.getParameter("Submit") != null) {
			try {
				ErrorMessage[] errors = processEdit(mHandle);
				// Errors keep the page in edit mode (1) so the user can correct them; success
				// switches to view mode (0).
				if (errors != null) {
					processView(mHandle, 1, 10, errors);
				} else {
					processView(mHandle, 0, 11);
				}
			} catch (Exception ex) {
				throw redirect(ex);
			}
		} else if (mRequest.getParameter("choicemenu") != null) {
			// Only "Edit" changes the display; any other choicemenu value renders nothing from
			// this method.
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
		mHandle = null;
	}
}
