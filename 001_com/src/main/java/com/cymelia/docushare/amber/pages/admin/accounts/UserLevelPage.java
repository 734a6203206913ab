/*
 * Backs a page for viewing and changing user levels. process branches on which submit parameter is
 * present: changeLevel applies a new level, and optionally activation, to the posted user handles
 * through the admin session; showAll lists users, optionally filtered by active status; go runs a
 * wildcard name search; any other request clears the list. Listed users become sorted Attribute
 * pairs of handle string and full name, with two built-in principals left out. The helper methods
 * give per-level limits, remaining seats and localized labels, and rely on the state that process
 * leaves in the fields.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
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

public abstract class UserLevelPage extends DSObjectPage {

    /**
     * Holds sorted pairs of handle string and full name. It is null when nothing should be listed,
     * including right after a successful level change.
     */
    protected Attribute[] matchingUsers = null;
    /**
     * Reset at the start of every process call and set true only once the level change calls
     * return.
     */
    protected boolean printCompletedSuccessfully = false;
    protected String errorMessage = null;
    protected String[] allUserLevels = null;
    protected DSMenuPropDesc levelPropDesc = null;

    /**
     * Shared by all instances; it loads only the properties needed for listing users and building
     * their names.
     */
    private static DSSelectSet userSelectSet = new DSSelectSet(new String[] {
							     "first_name",
							     "last_name",
							     "username",
							     "User.domain",
							     "userLevel",
							     "modified_date"
							 });

    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {

	try {


	    printCompletedSuccessfully = false;
	    errorMessage = null;

	    // Loaded on every request, whichever branch runs, so getLevelLabel has a descriptor to
	    // use.
	    levelPropDesc = (DSMenuPropDesc)mDSSession.getDSClass("User").getPropDesc("userLevel");

	    allUserLevels = mDSSession.getUserLevelsExceptGuest();


	    if (aRequest.getParameter("changeLevel") != null) {

		String[] toBeChanged = aRequest.getParameterValues("users");

		// An empty selection is reported through errorMessage rather than by a redirect.
		if (toBeChanged == null || toBeChanged.length == 0) {
		    printCompletedSuccessfully = false;
		    errorMessage = MessageDB.get("noUsersSelected", mLocale);
		}
		else {
		    String newLevel = aRequest.getParameter("userLevel");
		    DSHandle[] changeHandles = new DSHandle[toBeChanged.length];

		    // be smart about including the "active" flag if they say so!
		    DSAdminSession adminSession = mDSSession.getAdminSession();

		    for (int i = 0; i < toBeChanged.length; i++) {
			changeHandles[i] = new DSHandle( toBeChanged[i] );
		    }

		    // modify!
		    adminSession.setUserLevel(changeHandles, newLevel );
		    // Activation is a separate call on the same handles, made only after setUserLevel
		    // returns.
		    if (aRequest.getParameter("alsoActivate") != null) {
			adminSession.setIsActive(changeHandles, true);
		    }

		    printCompletedSuccessfully = true;
		    matchingUsers = null;
		}
	    }
	    else if (aRequest.getParameter("showAll") != null) {

		ArrayList<Attribute> theUsers  = new ArrayList<Attribute>();
		String status = aRequest.getParameter("status");

		// search for objects having superclasses matching the User class
		DSObjectIterator iterator = null;

		// A missing or empty status, or "all", lists everyone. "active" selects isActive true, and
		// any other value selects false.
		if (status==null || status.length()==0 || "all".equalsIgnoreCase(status)) {
		    iterator = mDSSession.instances("User", userSelectSet);
		}
		else {
		    iterator = mDSSession.instances("User", userSelectSet, "isActive", 
						    "active".equalsIgnoreCase(status)?Boolean.TRUE:Boolean.FALSE);
		}

		DSHandle adminHandle = mDSSession.getDomainPrincipal(2);
		DSHandle guestHandle = mDSSession.getDomainPrincipal(1);

		while (iterator.hasNext()){
		    DSUser currUser = (DSUser) iterator.next();
		
		    // make sure that Admin and Guest do not make the list
		    DSHandle currUserHandle = currUser.getHandle();

		    if (adminHandle.equals(currUserHandle) || guestHandle.equals(currUserHandle)){
		    }
		    else {
			Attribute currAttribute =
			    new Attribute(currUser.getHandle().toString(), ActivateUsersPage.getFullName(currUser, mDSSession));
			theUsers.add(currAttribute);
		    }
		} // while iterator

		matchingUsers = theUsers.toArray(new Attribute[theUsers.size()]);
		Arrays.sort(matchingUsers, new AttributeComparator(mLocale));
	    }
	    else if (aRequest.getParameter("go") != null) {
		// search for users whose names contain the user-supplied string
	    
		String findUserString = aRequest.getParameter("search");

		StringBuffer buf = new StringBuffer();
		// Wraps the term in wildcards unless they are already there: "smi" becomes "*smi*", and
		// "smi*" also becomes "*smi*".
		if (!findUserString.startsWith ("*")) {buf.append("*");}
		buf.append(findUserString);
		if (!findUserString.endsWith("*")) {buf.append("*");}
	    
		String searchString = buf.toString();

		// OR these together
		DSQueryExp[] queryExps = new DSQueryExp[] { 
		    DSQuery.matches("User.last_name", searchString),
		    DSQuery.matches("User.first_name", searchString),
		    DSQuery.matches("User.username", searchString),
		    DSQuery.matches("title", searchString)
		};
	
		// A user matches if any one of the four fields matches; the title term is not qualified
		// with User.
		DSLogicalExp exp = DSQuery.or(queryExps);

		String status = aRequest.getParameter("status");
		DSQueryExp statusFilter = null;

		if (status!=null && status.length()>0 && !"all".equalsIgnoreCase(status)) {
		    // Compares against the string form of the boolean, "true" or "false"; any value other
		    // than "active" means inactive.
		    statusFilter = DSQuery.matches("User.isActive", String.valueOf("active".equalsIgnoreCase(status)));
		}

		if (statusFilter != null) {
		    exp = DSQuery.and(exp, statusFilter);
		}
	    
		// No sort spec is given here, because getUsers sorts the results afterwards.
		DSQuery dsquery =
		    new DSQuery( exp,
				 userSelectSet,
				 null,
				 "User",
				 (DSSortSpec)null,
				 100000);

		DSResultIterator resultIter = mDSSession.search(dsquery).iterator();
	    
		matchingUsers = getUsers(resultIter);
	    }
	    else {
		matchingUsers = null;
	    }
	}
	catch (DSInvalidLicenseException dse) {
	    // Error code 65 becomes a message on the page instead of a redirect.
	    if (dse.getErrorCode() == 65) {
		printCompletedSuccessfully = false;
		errorMessage = MessageDB.get("unableToChangeStatus", mLocale);
		mLogger.error(dse);
	    }
	    else
		redirect(dse);
	}
	catch (Exception ex) {
	    throw redirect(ex);
	}
    }

    /**
     * Remaining seats for a level, never below zero: with a limit of 10 and 12 counted users it
     * returns 0, not -2.
     */
    protected int getStillAvailable(String userLevel) throws DSException {
	int currCount = mDSSession.getUserLevelCount(userLevel, true);
	return Math.max(0, getLimit(userLevel) - currCount);
    }

    /**
     * Maps the four known level names, case-insensitively, to enabled limits. Any other level gets
     * 0, so getStillAvailable returns 0 for it.
     */
    protected int getLimit(String userLevel) throws DSException {
	if ( "cpx".equalsIgnoreCase(userLevel) ) {
	    return mDSSession.getEnabledLimit(94L);
	}
	else if ( "dsFull".equalsIgnoreCase(userLevel) ) {
	    return mDSSession.getEnabledLimit(93L);
	}
	else if ( "dsLimited".equalsIgnoreCase(userLevel) ) {
	    return mDSSession.getEnabledLimit(92L);
	}
	else if ( "minimum".equalsIgnoreCase(userLevel) ) {
	    return mDSSession.getEnabledLimit(90L);
	}

	return 0;
    }

    
    /**
     * Falls back to the raw level name when the descriptor lookup fails. It expects process to
     * have set levelPropDesc.
     */
    protected String getLevelLabel(String userLevel) {
	String label = null;

	try {
	    label = levelPropDesc.getMenuDescLabel(userLevel, mLocale);
	}
	catch (DSException dse) {
	    label = userLevel;
	}

	return label;
    }

    protected void cleanup() {
	super.cleanup();
    }

    /**
     * Applies the same exclusion and sorting as the showAll branch, but to search results, whose
     * entries are unwrapped with nextObject().getObject().
     */
    private Attribute[] getUsers (DSResultIterator iterator) throws DSException {
	// collect the matching users
	ArrayList theUsers  = new ArrayList();
	Attribute[] sortedUsers = null;

	// cycle through the items returned.  Make sure to exclude Admin and Guest!
	DSHandle adminHandle = mDSSession.getDomainPrincipal(2);
	DSHandle guestHandle = mDSSession.getDomainPrincipal(1);

	while (iterator.hasNext()){
	    DSUser currUser = (DSUser) iterator.nextObject().getObject();
    
	    // make sure that Admin and Guest do not make the list
	    DSHandle currUserHandle = currUser.getHandle();

	    if (adminHandle.equals(currUserHandle) || guestHandle.equals(currUserHandle)){
	    }
	    else {
		Attribute currAttribute =
		    new Attribute(currUser.getHandle().toString(), ActivateUsersPage.getFullName(currUser, mDSSession));
		theUsers.add(currAttribute);
	    }

	} //while iterator

	sortedUsers = (Attribute[])theUsers.toArray(new Attribute[theUsers.size()]);
	Arrays.sort(sortedUsers, new AttributeComparator(mLocale));

	return sortedUsers;
    }
    
}
