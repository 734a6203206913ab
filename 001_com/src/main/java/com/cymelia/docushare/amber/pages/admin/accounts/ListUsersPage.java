/*
 * Builds the locale-sorted array of users shown on a user listing page, filtered by domain and
 * active status. process renders an 18-by-18 borderless user icon through a VDFSession stored in
 * vdfSession, and queries all User instances with a fixed select set. It then picks one of four
 * paths from the DomainFilter and StatusFilter parameters, converting each kept user to an
 * Attribute. The page reads mImageURL and mUsers, and any exception during the work becomes a
 * redirect.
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
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Base class for ListUserPage[].jsp
 */
public abstract class ListUsersPage extends DSObjectPage {
	protected String mImageURL = null;
	protected Attribute[] mUsers = null;
	protected String mDomainFilter = null;
	protected VDFSession vdfSession = null;
	/**
	 * StatusFilter value: "ListAllUsers" keeps all users, "ListActiveUsers" keeps active ones, and
	 * any other value keeps inactive ones.
	 */
	protected String mStatusFilter = null;

	/**
	 * Main processing for the page. Perform edit on the object being
	 * visualized. Displays the object, or errors if necessary.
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

		mDomainFilter = (mRequest.getParameter("DomainFilter") != null) ? mRequest.getParameter("DomainFilter") : "All";
		// Missing parameters default to "All" and "ListAllUsers", the one case that passes the
		// iterator to transformMembers unfiltered.
		mStatusFilter = (mRequest.getParameter("StatusFilter") != null) ? mRequest.getParameter("StatusFilter") : "ListAllUsers";

		try {
			//VDFSession objects are not shared, but rather new instances are created
			//based on data that most likely did not change between page visualizations.
			//So, the objects are kept in the page object. There must be one per page!!!
			vdfSession = new VDFSession(	mDSSession,
																		mAmberUtility.getVDFManager(),
																		mRequest); 
								
			classIcons = (ClassIconsBean) classicons.getConfig("123");
			
			mImageURL = "images/" + classIcons.retrieveIcon("User");
			
			HashMap theMap = new HashMap();
			theMap.put("src", mImageURL);
			theMap.put("title", "User");
			theMap.put("width", "18");
			theMap.put("height", "18");
			theMap.put("border", "0");
			mImageURL = vdfSession.img(theMap);

			selectSet =
				new DSSelectSet(
					new String[] {
						"Object.title",
						"User.last_name",
						"User.first_name",
						"User.username",
						"User.domain",
						"User.isActive" });
			iterator = mDSSession.instances("User", selectSet);
			// A null iterator is turned into a redirect before any filtering loop can use it.
			if (iterator == null)
				throw redirect(new Exception("null iterator"));
			if (mDomainFilter.equals("All")) {
				if(mStatusFilter.equals("ListAllUsers")) {
				mUsers = transformMembers(iterator);
				} else {
					// target is true only for "ListActiveUsers"; for example "ListInactiveUsers"
					// gives false, so only users whose getIsActive() is false are kept.
					boolean target = mStatusFilter.equals("ListActiveUsers") ? true : false;
					ArrayList filteredUsers = new ArrayList();
					while (iterator.hasNext()) {
						DSUser user = (DSUser) iterator.nextObject();
						if (user.getIsActive() == target) {
							filteredUsers.add(transformMember(user));
						}
					}
			
					mUsers = (Attribute[]) filteredUsers.toArray(new Attribute[filteredUsers.size()]);
				}
			} else {
				ArrayList filteredUsers = new ArrayList();
				if(mStatusFilter.equals("ListAllUsers")) {
					while (iterator.hasNext()) {
						DSUser user = (DSUser) iterator.nextObject();
						// Domain matching is exact and case-sensitive, so with DomainFilter
						// "Sales" a user in "sales" is dropped.
						if (user.getDomain().equals(mDomainFilter)) {
							filteredUsers.add(transformMember(user));
						}
					}
				} else {
					boolean target = mStatusFilter.equals("ListActiveUsers") ? true : false;
					while (iterator.hasNext()) {
						DSUser user = (DSUser) iterator.nextObject();
						// Both conditions must hold; a user in the right domain with the wrong
						// active state is skipped.
						if (user.getDomain().equals(mDomainFilter) && user.getIsActive() == target) {
							filteredUsers.add(transformMember(user));
						}
					}			
				}
				mUsers = (Attribute[]) filteredUsers.toArray(new Attribute[filteredUsers.size()]);
			}
			// Every path ends here, so an empty result is an empty array that sorts without error.
			Arrays.sort(mUsers, new AttributeComparator(mLocale));
		} catch (Exception ex) {
			throw redirect(ex);
		}
	}

	protected void cleanup() {
		super.cleanup();
		mImageURL = null;
		mUsers = null;
		mDomainFilter = null;
	}
}
