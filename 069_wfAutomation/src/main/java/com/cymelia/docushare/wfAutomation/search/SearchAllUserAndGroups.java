/*
 * Runs a paged, wildcard text search for users or groups whose name-like fields contain the search
 * string and returns the objects found. The query differs by objectType: users are matched on
 * names, username and email and sorted by those fields, while groups are matched on title,
 * keywords and email alias and sorted by title. Alongside each page it stores the unpaged hit
 * count in the static totalCount for callers to read afterwards.
 */
package com.cymelia.docushare.wfAutomation.search;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.wfAutomation.logs.WFAutomationLog;
import com.cymelia.docushare.wfAutomation.report.util.DSUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAllUserAndGroups
{

    /**
     * Shared by all callers and threads. It holds the total from the last search that recomputed
     * it.
     */
    public static long totalCount = 0;

    /**
     * Any objectType other than "User" takes the group branch and is also used as the class to
     * search. Items the session may not open are skipped, so a page can hold fewer than count
     * objects.
     */
    public static List<DSObject> searchForAllMatchingUsers(DSSession session, String objectType, String searchCriteria, int start, int count, String type) {
        List<DSObject> ugroupList = new ArrayList<DSObject>();
        DSQuery q = null;
        try {
            DSLogicalExp qexp = null;

            if (objectType.equals("User")) {
                // Each of last_name, first_name and username is matched as a prefix, a suffix and
                // a bare term. For input smi that means "smi*", "*smi" and "smi". Email is matched
                // only as a prefix.
                qexp = DSQuery.or(new DSQueryExp[] {
                        DSQuery.contains(objectType + ".last_name", searchCriteria + "*"),
                        DSQuery.contains(objectType + ".last_name", searchCriteria),
                        DSQuery.contains(objectType + ".last_name", "*" + searchCriteria),
                        DSQuery.contains(objectType + ".first_name", "*" + searchCriteria),
                        DSQuery.contains(objectType + ".first_name", searchCriteria),
                        DSQuery.contains(objectType + ".first_name", searchCriteria + "*"),
                        DSQuery.contains(objectType + ".username", searchCriteria + "*"),
                        DSQuery.contains(objectType + ".username", "*" + searchCriteria),
                        DSQuery.contains(objectType + ".username", searchCriteria),
                        DSQuery.contains(objectType + ".email", searchCriteria + "*") });
            }
            else {
                // Titles get the same three forms, while keywords and emailAlias are matched only
                // as prefixes.
                qexp = DSQuery.or(new DSQueryExp[] { DSQuery.contains("Object.title", searchCriteria),
                        DSQuery.contains("Object.title", "*" + searchCriteria), DSQuery.contains("Object.title", searchCriteria + "*"),
                        DSQuery.contains("Object.keywords", searchCriteria + "*"), DSQuery.contains("Group.emailAlias", searchCriteria + "*") });

            }

            String classNames[] = { objectType };
            if (objectType.equals("User")) {
                DSSortSpec[] sortSpecs = {
                        new DSSortSpec("User.first_name", 0),
                        new DSSortSpec("User.last_name", 0),
                        new DSSortSpec("User.username", 0),
                        new DSSortSpec("User.email", 0) };

                DSSelectSet ss = new DSSelectSet(new String[] { "Object.title", "User.last_name", "User.first_name", "User.username", "User.email" });
                q = new DSQuery(qexp, ss, null, classNames, sortSpecs, Integer.MAX_VALUE);
            }
            else {
                DSSortSpec[] sortSpecs = { new DSSortSpec("Object.title", 0) };
                DSSelectSet ss = new DSSelectSet(new String[] { "Object.title", "Object.keywords", "Group.emailAlias" });
                q = new DSQuery(qexp, ss, null, classNames, sortSpecs, Integer.MAX_VALUE);
            }
            // start and count select the page handed back by the session.
            DSResultIterator poid = session.search(q, start, count);
            WFAutomationLog.logger.debug("the query:" + q);
            WFAutomationLog.logger
                    .debug("Size of search iterator in searchForAllMatchingUsers() to search: " + searchCriteria + " is " + poid.size());

            while (poid.hasNext()) {

                DSResultItem ri = poid.nextObject();
                // An authorization failure on one item is logged and that item is dropped, without
                // stopping the loop.
                try {
                    ugroupList.add(ri.getObject());
                }
                catch (DSAuthorizationException ae) {
                    WFAutomationLog.logger.error("Authorization exception in searchForAllMatchingUsers : ", ae);
                }
            }
            // A second search over the same query supplies the unconstrained total. It is skipped
            // when type is "more" or "less", which leaves the earlier totalCount in place.
            if (type != "more" && type != "less") {
                totalCount = session.search(q, 0, 0).getUnconstrainedTotal();
                
            }
        }
        catch (Exception e) {
            com.cymelia.docushare.wfAutomation.logs.WFAutomationLog.logger.error("Exception in searchForAllMatchingUsers : ", e);
        }
        return ugroupList;
    }

    /**
     * Runs one sample user search as admin, showing the first page of ten, then exits.
     */
    public static void main(String[] args) {
        DSSession dss = DSUtils.getAdminSession();
        searchForAllMatchingUsers(dss, "User", "sampleuser", 1, 10, "more");
        System.exit(0);
    }
}
