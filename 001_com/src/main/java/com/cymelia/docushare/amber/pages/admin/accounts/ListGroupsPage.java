/*
 * Builds the locale-sorted array of groups shown on a group listing page. process looks up the
 * group icon in the class-icon configuration and turns it into image markup through a VDFSession.
 * It then queries all Group instances with a fixed select set, keeps every group or only those of
 * the requested domain, and converts each kept one to an Attribute. The results sit in mImageURL,
 * mGroups and mDomainFilter for the page, and cleanup clears all three.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.AttributeComparator;
import com.cymelia.docushare.object.DSGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Base class for ListGroups[].jsp
 */
public abstract class ListGroupsPage extends DSObjectPage {
	protected String mImageURL = null;
	protected Attribute[] mGroups = null;
	protected String mDomainFilter = null;

	/**
	 * Main processing for the page. List application Groups.
	 * @param aRequest the HttpServletRequest
	 * @param aResponse the HttpServletResponse
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {
		IConfigurable classicons =
			getIConfigurable("classicons", 2);
		ClassIconsBean classIcons = null;
		DSSelectSet selectSet = null;
		DSObjectIterator iterator = null;
		DSObject dsObject = null;

		// A missing DomainFilter becomes "All", which skips filtering; any other value must equal
		// a group's domain exactly.
		mDomainFilter = (mRequest.getParameter("DomainFilter") != null) ? mRequest.getParameter("DomainFilter") : "All";

		try {
			VDFSession session = new VDFSession(mDSSession,
								mAmberUtility.getVDFManager(),
								mRequest); 
								
			classIcons = (ClassIconsBean) classicons.getConfig("123");
			
			// mImageURL first holds the relative path "images/" plus the icon name, and is then
			// replaced by the markup that img builds from a map whose only entry is src.
			mImageURL = "images/" + classIcons.retrieveIcon("Group");

			HashMap theMap = new HashMap();
			theMap.put("src", mImageURL);

			mImageURL = session.img(theMap);

			selectSet = new DSSelectSet(new String[] { "Object.title", "Group.domain", "User.domain", "last_name", "first_name", "username" });
			iterator = mDSSession.instances("Group", selectSet);

			if (mDomainFilter.equals("All")) {
				mGroups = transformMembers(iterator);
			} else {
				ArrayList filteredUsers = new ArrayList();
				for (int x = 0; x < iterator.size(); x++) {
					DSGroup group = (DSGroup) iterator.next();
					// A group whose domain is null makes equals throw, which ends in the redirect
					// below.
					if (group.getDomain().equals(mDomainFilter)) {
						filteredUsers.add(transformMember(group));
					}
				}
				mGroups = (Attribute[]) filteredUsers.toArray(new Attribute[filteredUsers.size()]);
			}
			Arrays.sort(mGroups, new AttributeComparator(mLocale));
		} catch (Exception ex) {
			throw redirect(ex);
		}
	}

	protected void cleanup() {
		super.cleanup();
		mImageURL = null;
		mGroups = null;
		mDomainFilter = null;
	}
}
