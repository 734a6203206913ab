/*
 * Handles each submit of the ACL pick-user page for one host object, using an AclChooser kept in
 * the session under the request id. The host handle and object must both exist. At most one action
 * then runs (add, remove, sort, filter, show all, show favorites or apply), tested in that order.
 * The request is then forwarded either back to PickUserForACL or, after apply, to the ServicesLib
 * permissions view. The chooser is marked in use while this runs and is released in a finally
 * block.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.AclChooser;
import jp.co.beltelio.docushare.amber.Chooser;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyACLPickUser implements WebCommand {
    @Override
    public void run(WebRequest request)
        throws DSWebException, DSException, ServletException {

        /*
         *  Get the host object's handle.  If you can't get the handle,
         *  then it's an error.
         */
        DSHandle handle = request.getHandle();
        // A missing handle is reported as incomplete input, before any repository call is made.
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }

        /*
         *  See if the host object exists.  If not, throw an exception.
         */

        DSObject dsobj = request.getDSSession().getObject(
            handle,
            new DSSelectSet("title"));

        // The object is fetched with only its title selected; it is used here only to check that
        // it exists and as the host passed to the chooser methods.
        if (dsobj == null) {
            throw new DSWebInfoException("not_exist");
        }

        /*
         * Retrieve the proper chooser from the session
         */

        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = AclChooser.createKey();
        String id = request.getId();
        // AclChooser.createKey gives the session key for the chooser, so each request id holds at
        // most one pick-user chooser.
        AclChooser dataset = (AclChooser) dataMgr.get(id, key);

        // When no chooser is in the session, the method returns without forwarding and without
        // throwing.
        if (dataset != null) {
            try {
                // The in-use flag is set before any change and cleared in the finally block, so it
                // is reset even when an action or the forward throws.
                dataset.setInUse(Chooser.true_string);
                /*
                 * default redirect to ACL Pick User File
                 */

                String[] args = {handle.toExternalForm()};
                // This is the default when no recognised button is present; the resulting path is
                // PickUserForACL/<host handle>.
                String redirectTo = "PickUserForACL";

                // The button parameters are tested in a fixed priority, so if a request carries
                // several of them, only the first match is acted on.
                if (request.getParameterValues("DownArrowAdd") != null) {
                    /*
                     * there's an addParents
                     */
                    String [] addHandleStrings = request.getParameterValues("add_parents");

                    if ((addHandleStrings != null) && (addHandleStrings.length > 0)) {
                        for (int i = 0; i < addHandleStrings.length; i++) {
                            // Empty strings from the multi-select are skipped, so a blank option
                            // never reaches the DSHandle constructor.
                            if (addHandleStrings[i].length() > 0) {
                                dataset.add(new DSHandle(addHandleStrings[i]), dsobj, request);
                            }
                        }
                    }
                } else if (request.getParameterValues("UpArrowRemove") != null) {
                    /*
                     * there's a removeParents
                     */

                    String[] removeHandleStrings = request.getParameterValues("remove_parents");

                    if ((removeHandleStrings != null) && (removeHandleStrings.length > 0)) {
                        for (int i = 0; i < removeHandleStrings.length; i++) {
                            // Removal mirrors the add branch: each non-empty value is parsed as a
                            // handle and passed to the chooser along with the host object.
                            if (removeHandleStrings[i].length() > 0) {
                                dataset.remove(new DSHandle(removeHandleStrings[i]), dsobj, request);
                            }
                        }
                    }
                } else if (request.getParameter("go_sort") != null) {
                    /*
                     * sort the pick list
                     */
                    dataset.sort(request.getDSSession(), request.getParameter("sortBy"));
                } else if (request.getParameter("filter") != null) {
                    /*
                     * filter the pick list
                     */
                    String userString = request.getParameter("string_value1");
                    // The display class is set before the search, so the search and the rebuilt
                    // list both see the new choice.
                    dataset.setDisplayClass(request.getParameter("displayClass"));

                    DSSearchResultSet resultSet = dataset.searchUsersGroups(request.getDSSession(), userString);
                    DSResultIterator resultIter = resultSet.iterator();
                    // initialize clears the chooser before initAllPossibles refills it from the
                    // search iterator. The result set is closed only after the iterator has been
                    // consumed.
                    dataset.initialize();
                    dataset.initAllPossibles(dsobj, resultIter, request.getParameter("sortBy"));
                    resultSet.close();
                } else  if (request.getParameter("showAll") != null ) {
                    /*
                     * display all users and groups
                     */
                    dataset.setDisplayClass(request.getParameter("displayClass"));
                    dataset.initialize();
                    // Unlike the filter branch, this rebuilds the list from every user and group
                    // and not from a search result.
                    dataset.initAllPossibles(dsobj, true, request.getParameter("sortBy"));
                } else if (request.getParameter("showFavorites") != null) {
                    /*
                     * display favorites
                     */
                    dataset.setDisplayClass(request.getParameter("displayClass"));

                    // The favorites are fetched before initialize, which then resets the chooser
                    // so that it holds only these collections' principals.
                    DSObject[] collections = dataset.getFavorites(request.getDSSession(), dsobj);
                    dataset.initialize();
                    dataset.initAllPossibles(dsobj, collections, request.getParameter("sortBy"));
                } else if (request.getParameter("apply") != null) {
                    /*
                     * apply ACL changes
                     */
                    dataset.update(dsobj, request);
                    // After the changes are applied to the host object, the chooser is dropped
                    // from the session so the next visit starts fresh. The finally block still
                    // clears the flag on this detached instance.
                    dataMgr.remove(id, key);
                    // send to services and clear
                    args = new String[] {handle.toExternalForm(), "Permissions", "false"};
                    redirectTo = "ServicesLib";
                }

                // Joins the target with each argument, for example "ServicesLib/" + handle +
                // "/Permissions/false" after apply, or "PickUserForACL/" + handle otherwise.
                StringBuffer forwardBuf = new StringBuffer(redirectTo);
                for (int i = 0; i < args.length; i++) {
                    forwardBuf.append("/");
                    forwardBuf.append(args[i]);
                }
                request.forward(forwardBuf.toString());
            } finally {
                dataset.setInUse(Chooser.false_string);
            }
        }
    }
}
