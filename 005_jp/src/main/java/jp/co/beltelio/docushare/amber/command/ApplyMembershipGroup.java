/*
 * Lets the user pick a membership group for an object through a LinkChooser kept in
 * SessionDataManager under the request's id. Depending on which button parameter is present, it
 * either rebuilds the chooser's candidate list (all groups, favorites or a search result) or
 * applies the chosen group by passing it to replaceDestinations for "membershipGroup". The chooser
 * is flagged in use while this runs and released in a finally block. The request is then forwarded
 * to a page path followed by the handle. When no chooser is stored for the session, nothing
 * changes and no forward happens.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.Chooser;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyMembershipGroup implements WebCommand {
    @Override
    public void run(WebRequest request) throws DSWebException,
                                               DSException,
                                               ServletException {
        DSHandle handle = request.getHandle();
        DSObject workspace = null;

        if (handle == null)
            throw new DSWebIncompleteException("handle");

        DSSession dsSession = request.getDSSession();
        workspace = dsSession.getObject(handle, DSSelectSet.NO_PROPERTIES);

        if (workspace == null) {
            throw new DSWebInfoException("not_exist");
        }

        // This is the default target. Only the apply branch changes it, so list refreshes come
        // back to ReassignMembershipGroup/<handle>.
        String redirectTo = "ReassignMembershipGroup";
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = LinkChooser.createKey();
        String id = request.getId();
        LinkChooser dataset = (LinkChooser)dataMgr.get(id, key);
        if (dataset != null) {
            try {
                // The finally block resets this flag even when a DocuShare call throws. The
                // forward comes after that block, so it is skipped on an exception.
                dataset.setInUse(Chooser.true_string);

                String[] args = {handle.toExternalForm()};

                if (request.getParameter("showAll")!=null) {

                    // Each list branch sets the display class to groups and calls initialize
                    // before initAllPossibles, so earlier candidates are cleared first.
                    dataset.setDisplayClass(Chooser.CLASS_GROUPS);
                    dataset.initialize();
                    dataset.initAllPossibles(workspace, true, request.getParameter("sortBy"));

                } else if (request.getParameter("showFavorites")!=null){

                    dataset.setDisplayClass(Chooser.CLASS_GROUPS);
                    DSObject[] collections = dataset.getFavorites(request.getDSSession(), workspace);

                    dataset.initialize();
                    dataset.initAllPossibles(workspace, collections, request.getParameter("sortBy"));

                } else if (request.getParameter("filter")!=null) {

                    String userString = request.getParameter("string_value1");

                    dataset.setDisplayClass(Chooser.CLASS_GROUPS);
                    DSSearchResultSet resultSet = dataset.searchUsersGroups(request.getDSSession(), userString);
                    DSResultIterator resultIter = resultSet.iterator();
                    dataset.initialize();
                    dataset.initAllPossibles(workspace, resultIter, request.getParameter("sortBy"));
                    // The result set is closed only after initAllPossibles has consumed its
                    // iterator. It stays open if that call throws.
                    resultSet.close();

                } else if (request.getParameter("apply")!=null){
                    String groupHandle = request.getParameter("possibleGroup");

                    // A missing or empty possibleGroup leaves the destinations untouched, but the
                    // redirect logic below still runs.
                    if ( groupHandle != null && groupHandle.length() > 0 ) {
                        DSObject newMembershipGroup = dsSession.getObject(new DSHandle(groupHandle), DSSelectSet.NO_PROPERTIES);
                        // A one-element array is passed, so the chosen group is the only object
                        // given for the membershipGroup link type.
                        workspace.replaceDestinations("membershipGroup",
                                                      new DSObject[] { newMembershipGroup });
                     }

                    // For example, redirectSubmitPage="Groups" forwards to Groups/<handle>. A
                    // missing or empty value falls back to Services.
                    String redirectSubmitTo = request.getParameter("redirectSubmitPage");
                    if (redirectSubmitTo != null && redirectSubmitTo.length() > 0) {
                        redirectTo = redirectSubmitTo;
                    }
                    else {
                        redirectTo = "Services";
                    }
                }
            } finally {
                dataset.setInUse(Chooser.false_string);
            }
            request.forward(redirectTo + "/" + handle.toString());
        }
	}
}
