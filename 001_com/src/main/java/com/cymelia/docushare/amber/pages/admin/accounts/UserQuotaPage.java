/*
 * Lists users or groups and applies document-count and content-size quotas to the selected ones.
 * Each call to process acts on the first of three request parameters it finds: submit applies
 * quotas to the handles in users, showAll lists every User or Group instance, and go runs a
 * wildcard search. The init parameter clears any earlier list first. Both list paths pass an
 * iterator to a getMatching overload, which drops excluded handles and returns a locale-sorted
 * array of handle-string and full-name pairs. Results and status live in instance fields: matching
 * survives across requests until init or a successful submit clears it, while the success flag and
 * the three error strings are reset on every call.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.AttributeComparator;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class UserQuotaPage extends DSObjectPage
{
    /**
     * Set to true only after the quota calls that apply have returned; every early return leaves
     * it false.
     */
    protected boolean printCompletedSuccessfully = false;
    /**
     * Sorted handle and name pairs from the last showAll or go request, kept between calls until
     * cleared.
     */
    protected Attribute[] matching = null;
    /**
     * Attributes requested with each User listing or query; groups need only their title.
     */
    private static DSSelectSet userSelectSet = new DSSelectSet(new String[] { "first_name", "last_name", "username", "User.domain", "userLevel", "modified_date" });
    private static DSSelectSet groupSelectSet = new DSSelectSet( new String[] { "title" } );
    
    /**
     * Each holds a localized message for one kind of failure; at most one is set per call, because
     * every failure returns at once.
     */
    protected String errorMessage = null;
    protected String numDocsError = null;
    protected String contentSizeError = null;
	/**
	 * This page handles the display for the admin console
	 * "User Quota" page
	 * 
	 * @param  aRequest The HttpServletRequest of the user request.
	 * @param  aResponse The HttpServletResponse of the server response.
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
		throws ServletException, RedirectionException
	{
        try
        {        
            // Status fields are reset on each request but matching is not, so the previous list
            // stays unless init or a successful submit clears it.
            printCompletedSuccessfully = false;
            errorMessage = null;
            numDocsError = null;
            contentSizeError = null;
            String init = aRequest.getParameter("init");
            if ((init != null) && (init.length() > 0))
            {
                matching = null;
            }
            
            // Branches are tried in the order submit, showAll, go; a request with none of them
            // gets only the resets above.
            if (aRequest.getParameter("submit") != null)
            {
                String numDocuments = aRequest.getParameter("numDocuments");
                String contentSize = aRequest.getParameter("contentSize");
                aRequest.getParameter("classname");
                String[] toBeChanged = aRequest.getParameterValues("users");
                
                //verify that the user has selected at least one
                if ( (toBeChanged == null) ||
                     (toBeChanged.length == 0) )
                {
                    // With no handles there is nothing to change, so the error is reported before
                    // either quota choice is parsed.
                    printCompletedSuccessfully = false;
                    errorMessage = MessageDB.get("noUsersSelected", mLocale);
                    return;
                }
                
                // Codes taken from the radio values: -1 for unlimited, -2 for not set, and 0 or
                // more for a limit. -3 marks unchanged and is never sent, because the calls below
                // skip that case.
                int numDocsSetting = -1;
                int contentSizeSetting = -1;
                                
                //determine which radio button was checked
                if ("unchanged".equalsIgnoreCase(numDocuments))
                {
                    numDocsSetting = -3;
                }
                else if ("unlimited".equalsIgnoreCase(numDocuments))
                {
                	numDocsSetting = -1;
                }
                else if ("notset".equalsIgnoreCase(numDocuments))
                {
                	numDocsSetting = -2;
                }
                else
                {
                	//must have selected the Limit_to radio button, so get the text field value
                	String numDocumentsValue = aRequest.getParameter("numDocuments_value");
                	// Any other radio value, including a missing one (equalsIgnoreCase(null) is
                	// false), is treated as a limit and needs a number in numDocuments_value.
                	if ((numDocumentsValue == null) || (numDocumentsValue.length() <= 0))
                	{
                		numDocsError = MessageDB.get("numDocsInvalid", mLocale);
                		// Returning here skips the contentSize checks and every quota call, so an
                		// invalid count leaves both quotas untouched.
                		return;
                	}
                	else
                	{
                		try
                		{
                			numDocsSetting = Integer.parseInt(numDocumentsValue);
                		}
                		catch (NumberFormatException nfe)
                		{
                			numDocsError = MessageDB.get("numDocsInvalid", mLocale);
                			return;
                		}
                		
                		// Zero is accepted as a limit, but negatives are rejected, which keeps
                		// typed values apart from the -1, -2 and -3 codes; e.g. "25" gives 25 and
                		// "-2" gives numDocsInvalid.
                		if (numDocsSetting < 0)
                		{
                			numDocsError = MessageDB.get("numDocsInvalid", mLocale);
                			return;                			
                		}
                	}
                }
                
                //determine which radio button was checked for content size
                if ("unchanged".equalsIgnoreCase(contentSize))
                {
                	contentSizeSetting = -3;
                }
                else if ("unlimited".equalsIgnoreCase(contentSize))
                {
                	contentSizeSetting = -1;
                }
                else if ("notset".equalsIgnoreCase(contentSize))
                {
                	contentSizeSetting = -2;
                }
                else
                {
                	//must have selected the Limit_to radio button, so get the text field value
                	String contentSizeValue = aRequest.getParameter("contentSize_value");
                	// Same rules as the count: contentSize_value must be a non-negative integer,
                	// and it is read only when no other radio value matched.
                	if ((contentSizeValue == null) || (contentSizeValue.length() <= 0))
                	{
                		contentSizeError = MessageDB.get("contentSizeInvalid", mLocale);
                		return;
                	}
                	else
                	{
                		try
                		{
                			contentSizeSetting = Integer.parseInt(contentSizeValue);
                		}
                		catch (NumberFormatException nfe)
                		{
                			contentSizeError = MessageDB.get("contentSizeInvalid", mLocale);
                			return;
                		}
                		
                		if (contentSizeSetting < 0)
                		{
                			contentSizeError = MessageDB.get("contentSizeInvalid", mLocale);
                			return;                			
                		}
                	}
                }                
                
                // Make the calls to set the quotas
                DSAdminSession adminSession = mDSSession.getAdminSession();
                // Each selected value becomes a DSHandle, and the same array is used for both
                // quota calls.
                DSHandle[] changeHandles = new DSHandle[toBeChanged.length];
                for (int i = 0; i < toBeChanged.length; i++)
                {
                    changeHandles[i] = new DSHandle(toBeChanged[i]);
                }
                
                // The count quota is applied before the size quota; if the first call throws, the
                // second is not made and the exception goes to redirect.
                if (!"unchanged".equalsIgnoreCase(numDocuments))
                {
                	//set the count quota
                	adminSession.setDocCountQuota(changeHandles, numDocsSetting);
                }
                
                if (!"unchanged".equalsIgnoreCase(contentSize))
                {
                	//set the content quota
                	adminSession.setContentSizeMBQuota(changeHandles, contentSizeSetting);
                }
                
                // matching is cleared after success, so later requests have no list until showAll
                // or go runs again.
                printCompletedSuccessfully = true;
                matching = null;
            }
            else if (aRequest.getParameter("showAll") != null)
            {
                boolean matchingUsers = true;
                String classname = aRequest.getParameter("classname");
                // Only "User", in any case, selects users; any other value, or none at all, lists
                // groups.
                matchingUsers = "User".equalsIgnoreCase(classname);
                DSObjectIterator iterator;
                if (matchingUsers)
                {
                    iterator = mDSSession.instances("User", userSelectSet);
                }
                else
                {
                    iterator = mDSSession.instances("Group", groupSelectSet);
                }
                matching = getMatching(iterator, matchingUsers);
            }
            else if (aRequest.getParameter("go") != null)
            {
                boolean matchingUsers = true;
                String classname = aRequest.getParameter("classname");
                matchingUsers = "User".equalsIgnoreCase(classname);
                String findString = aRequest.getParameter("search");
                DSQuery dsquery;
                              
                // Wraps the search text in * unless it already has one at that end, e.g. "smi" and
                // "*smi" both become "*smi*". A missing search parameter makes startsWith throw,
                // and the catch hands that to redirect.
                StringBuffer buf = new StringBuffer();
            	if (!findString.startsWith("*")) buf.append("*");
                buf.append(findString);
            	if (!findString.endsWith("*")) buf.append("*");
                String searchString = buf.toString();
                
                if (matchingUsers)
                {
                    // A user matches when any of the four attributes matches the pattern, since
                    // the expressions are joined with or.
                    DSQueryExp[] queryExps = {DSQuery.matches("User.last_name", searchString),
                                              DSQuery.matches("User.first_name", searchString),
                                              DSQuery.matches("User.username", searchString),
                                              DSQuery.matches("title", searchString)};
                    DSLogicalExp exp = DSQuery.or(queryExps);
                    dsquery = new DSQuery(exp, 
                                          userSelectSet, null, "User", 
                                          (DSSortSpec)null, 100000);
                }
                else
                {
                    dsquery = new DSQuery(DSQuery.matches("title", searchString), 
                                          groupSelectSet, null, "Group", 
                                          (DSSortSpec)null, 100000);
                }
                DSResultIterator resultIter = mDSSession.search(dsquery).iterator();
                matching = getMatching(resultIter, matchingUsers);
            }
        }
        catch (Exception ex)
        {
            throw redirect(ex);
        }
	}

	/**
	 * Cleans up the page state
	 */
	protected void cleanup()
	{
		super.cleanup();
	}

    /**
     * Reads the iterator to the end, skips excluded handles and sorts with AttributeComparator for
     * the page locale. The DSResultIterator overload below repeats this logic, so a change here is
     * needed there as well.
     */
    private Attribute[] getMatching(DSObjectIterator iterator, boolean matchingUsers)
        throws DSException
    {
        ArrayList theMatches = new ArrayList();
        DSObject curr;
        Attribute[] sortedMatches = null;
        String fullName;
        Attribute currAttribute;
        
        // Get list of users/groups not to be included in the list
        DSHandle currHandle;
        Set doNotInclude = (matchingUsers)?getUserDoNotInclude():getGroupDoNotInclude();
        while (iterator.hasNext())
        {
            curr = (DSObject)iterator.next();
            currHandle = curr.getHandle();
            if (!doNotInclude.contains(currHandle))
            {
                if (matchingUsers)
                {
                    fullName = GenericUtil.getFullName((DSUser)curr, mDSSession, true, false);
                }
                else
                {
                    fullName = GenericUtil.getFullName((DSGroup)curr, mDSSession);
                }
                currAttribute = new Attribute(curr.getHandle().toString(), fullName);
                theMatches.add(currAttribute);
            }
        }
        sortedMatches = (Attribute[])theMatches.toArray(new Attribute[theMatches.size()]);
        Arrays.sort(sortedMatches, new AttributeComparator(mLocale));
        return sortedMatches;
    }
	
    /**
     * Collects the two domain principals that the code holds as admin and guest; both are left out
     * of every user list built here.
     */
    private Set getUserDoNotInclude()
        throws DSException
    {
        Set doNotInclude = new HashSet();
        DSHandle adminHandle = mDSSession.getDomainPrincipal(2);
        DSHandle guestHandle = mDSSession.getDomainPrincipal(1);
        doNotInclude.add(adminHandle);
        doNotInclude.add(guestHandle);
        
        return doNotInclude;
    }
    
    /**
     * Excludes nothing, so every group found is listed; the empty set lets both kinds share the
     * same exclusion check.
     */
    private Set getGroupDoNotInclude()
    {
        Set doNotInclude = new HashSet();
        return doNotInclude;
    }
    
    private Attribute[] getMatching(DSResultIterator iterator, boolean matchingUsers)
        throws DSException
    {
        ArrayList theMatches = new ArrayList();
        DSObject curr;
        Attribute[] sortedMatches = null;
        String fullName;
        Attribute currAttribute;
        
        DSHandle currHandle;
        Set doNotInclude = (matchingUsers)?getUserDoNotInclude():getGroupDoNotInclude();
        while (iterator.hasNext())
        {
            // This is the only step that differs from the other overload: each result is unwrapped
            // to its DSObject before the same filtering.
            curr = iterator.nextObject().getObject();
            currHandle = curr.getHandle();
            if (!doNotInclude.contains(currHandle))
            {
                if (matchingUsers)
                {
                    fullName = GenericUtil.getFullName((DSUser)curr, mDSSession, true, false);
                }
                else
                {
                    fullName = GenericUtil.getFullName((DSGroup)curr, mDSSession);
                }
                currAttribute = new Attribute(curr.getHandle().toString(), fullName);
                theMatches.add(currAttribute);
            }
        }
        sortedMatches = (Attribute[])theMatches.toArray(new Attribute[theMatches.size()]);
        Arrays.sort(sortedMatches, new AttributeComparator(mLocale));
        return sortedMatches;
    }
}
