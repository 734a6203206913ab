/*
 * Gathers the distinct email addresses of every user in a group, including users of nested groups,
 * for a group mail page. process resolves the session's domain and reads the mail list delimiter
 * from that domain's settings. It then loads the group named by the handle parameter, records its
 * title and fills mEmailAddresses through recursiveEmailList. Any exception becomes a redirect,
 * and cleanup clears the page fields.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for MailToGroup[].jsp
 */
public abstract class MailToGroupPage extends ServicePage {
	protected String mImageURL = null;
	protected String mHandle = null;
	protected String mGroupName = null;
	protected String mDelimiter = null;
	protected HashSet mEmailAddresses = null;

	/**
	 * Main processing for the view.
	 * @param aRequest the HttpServletRequest
	 * @param aResponse the HttpServletResponse
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {
		String domain = null;
		try {
			// The domain is needed first because it selects the configuration read below.
			domain = mDSSession.getDomain();
		} catch (Exception ex) {
			throw redirect(ex);
		}
		IConfigurable config =
			getAmberIConfigurable(domain);
		AmberSettingsBean amberSettings = null;

		mHandle = mRequest.getParameter("handle");
		DSSelectSet selectSet = null;
		DSObject dsObject = null;
		DSHandle dsHandle = null;
		DSClass dsClass = null;

		try {
			amberSettings = (AmberSettingsBean) config.getConfig("123");

			mDelimiter = amberSettings.getMailListDelimiter();
			selectSet = new DSSelectSet();

			dsHandle = new DSHandle(mHandle);
			dsObject = mDSSession.getObject(dsHandle, selectSet);

			DSGroup group = (DSGroup) dsObject;
			mGroupName = group.getTitle();
			mEmailAddresses = new HashSet();
			// recursiveEmailList fills the set it is given and returns that same set.
			mEmailAddresses = recursiveEmailList(group, mEmailAddresses, selectSet);
		} catch (Exception ex) {
			throw redirect(ex);
		}
	}
    
	/**
	 * Walks members depth-first, descending into each member group and casting every other member
	 * to DSUser. Null or empty emails are skipped, and the HashSet drops duplicates, so an address
	 * held in both a group and its nested group is listed once.
	 */
	private HashSet recursiveEmailList(DSGroup group, HashSet emailAddress, DSSelectSet selectSet) throws Exception {
		DSObjectIterator iter = group.getMembers(selectSet);
		
		while (iter.hasNext() ) {
			DSObject obj = iter.nextObject();
			if (obj instanceof DSGroup) {
				recursiveEmailList((DSGroup)obj, emailAddress, selectSet);
			} else {
				DSUser user = (DSUser) obj;
				String email = user.getEmail();
				if (email != null && email.length() > 0) {
					if (mLogger.isDebugEnabled())
					   mLogger.debug(email);
					emailAddress.add(email);
				}		
			}
		} 		
		return emailAddress;	
	}
	
	protected void cleanup() {
		super.cleanup();
		mImageURL = null;
		mHandle = null;
		mEmailAddresses = null;
		mGroupName = null;
		mDelimiter = null;
	}
}
