/*
 * Handles the change-owner page for one object, for a list of objects, or for the site, and picks
 * its action by which request parameter is present: sort, filter, show all, show favorites or
 * apply. The four listing actions rebuild the candidate owner list in a UserChooser, which
 * SessionDataManager stores under the request id, and then forward back to the page. Apply sets
 * the chosen owner, either directly or through background jobs that cascade to contents or delete
 * a user. It then removes the chooser and forwards to the next page, or redirects to a
 * background-job result page. For a single object it also updates the cached AclDataSet, and the
 * user-delete path prunes the HTTP session's history queue.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.AclDataSet;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.UserChooser;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;

/**
 * Holds no fields, so all per-request state lives in the request, in SessionDataManager or in the
 * HTTP session.
 */
public class ApplyChangeOwner implements WebCommand {

    /**
     * Constructor
     */
    public ApplyChangeOwner() {
    }

    /**
     * Executes this command
     *
     * @param request the web request
     * @throws DSWebException if the handle is missing or the object does not exist
     * @throws DSException if reassigning owner operation fails on a
     * DocuShare object
     * @throws ServletException if forwarding operation fails
     */
    public void run(WebRequest request) throws DSWebException, DSException, ServletException {
        // A missing handle is reported as an incomplete request naming the "handle" parameter.
        DSHandle handle = request.getHandle();
        DSObject dsobj = null;
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }

        //
        // For checking existence of the object.
        // If handle == "Site", dsobj stays null.
        //
        if ( !handle.toString().equals("Site") ) {
            // The name fields are loaded here because the user-delete path formats the user's
            // personal name from this same object.
            String[] props = new String[] { "last_name", "first_name", "username", "title" };
            dsobj = request.getDSSession().getObject(handle, new DSSelectSet(props));
            if (dsobj == null) {
                throw new DSWebInfoException("not_exist");
            }
        }

        // The chooser is looked up by the request id plus the fixed key from
        // UserChooser.createKey. If nothing is stored there, the body below is skipped and run
        // returns without any redirect or forward.
        SessionDataManager dataMgr = SessionDataManager.getInstance();

        String key = UserChooser.createKey();
        String id = request.getId();

        UserChooser dataset = (UserChooser)dataMgr.get(id, key);

        // Set the scope radio button used if an apply is done to this process.
        String applyScope = request.getParameter("ScopeRadio");
        // The scope is stored only when posted, but the local applyScope is still read below,
        // where only the value "allContents" selects cascading updates.
        if ( applyScope != null ) {
            request.getVDFSession().set_value("ScopeRadio", applyScope);
        }

        // "Single" is compared case-sensitively further down, while "Multi" and
        // "MultiDoingUserDelete" are compared ignoring case.
        String operation = request.getParameter("operation");   //'Single', 'Multi' or 'MultiDoingUserDelete'

        //
        //Background Job for cascade owner change/doing a user delete
        //
        DSBackgroundJobID bg = null;
        StringBuffer bgJobString = null;
        // Collects the id of every background job started during apply; the ids are joined with
        // commas for the result-page URL.
        List<String> bgJobs = new ArrayList<String>();

        if (dataset != null) {
            // Default path arguments: a listing action forwards to redirectThisPage/<handle>, for
            // example "Page" and handle H give "Page/H".
            String[] args = new String[] { handle.toString() };
            String redirectTo = request.getParameter("redirectThisPage");
            String redirectSubmitTo = request.getParameter("redirectSubmitPage");

            // Only the first matching parameter is acted on, in the order go_sort, filter,
            // showAll, showFavorites, apply.
            if (request.getParameter("go_sort") != null) {
                dataset.sort(request.getDSSession(), request.getParameter("sortBy"));
            } else if (request.getParameter("filter") != null) {
                String userString = request.getParameter("string_value1");

                DSSearchResultSet resultSet= dataset.searchUsersGroups(request.getDSSession(), userString, "com.cymelia.docushare.changeOwner");
                DSResultIterator resultIter = resultSet.iterator();

                // The Site handle has no object, so for it the candidates are built from the
                // session instead of from dsobj.
                if ( dsobj != null ) {
                    dataset.initAllPossibles(dsobj, resultIter, request.getParameter("sortBy"));
                } else {
                    dataset.initAllPossibles(request.getDSSession(), resultIter, request.getParameter("sortBy"));
                }

                resultSet.close();

            } else if (request.getParameter("showAll") != null) {
                if ( dsobj != null ) {
                    dataset.initAllPossibles(dsobj, true, request.getParameter("sortBy"));
                } else {
                    dataset.initAllPossibles(request.getDSSession(), true, request.getParameter("sortBy"));
                }

            } else if ( request.getParameter("showFavorites") != null ) {
                DSObject[] collections = dataset.getFavorites( request.getDSSession(), dsobj, "com.cymelia.docushare.changeOwner");
                // The chooser is reset before it is filled from the favorite collections.
                dataset.initialize();
                dataset.initAllPossibles(dsobj, collections, request.getParameter("sortBy"));

            } else if (request.getParameter("apply") != null) {
                String ownerHandleString = request.getParameter("possible_owners");

                // The whole-user deletion path needs all four conditions, a user handle, "Single"
                // and doing_user_delete. It removes the chooser first and starts one background
                // job that deletes the user and hands its objects to the chosen owner. Then it
                // prunes history and redirects to ResultBackgroundJob/<jobId>, returning before
                // any other step.
                if ( !"Site".equals(handle.toString())
                  && ( request.getDSSession().makeEmptyObject(handle).isTypeOf("User") )
                  && ( "Single".equals(operation) )
                  && ( request.getParameter("doing_user_delete") != null ) ) {
                    // delete the user and reassign its objects in a background job
                    dataMgr.remove(id, key);
                    DSSession dssession = request.getDSSession();
                    DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
                    // The DSUser cast relies on the check above that the handle is a user and not
                    // the Site.
                    String description = dsconfig.getMessage("deleteUserAndReassignObjectsDescription", new Object[]{ GenericUtil.getPersonalName((DSUser) dsobj, dssession) }, dssession.getLocale());
                    DSBackgroundJobID bkgnd = dssession.deleteUserAndReassignObjectsBackground(handle, new DSHandle(ownerHandleString), description);
                    removeDeletedUserFromHistoryQueue(request,handle.toString());
                    request.sendRedirect (request.getCommandBase() + "ResultBackgroundJob/" + bkgnd.toString());
                    return;
                }
                //false by default
                boolean multi = false;
                // Any other operation value, including null, leaves multi false and takes the
                // single-object path.
                if ( "Multi".equalsIgnoreCase(operation) ) {//change owner for multiple objects
                    multi = true;
                } else if ( "MultiDoingUserDelete".equalsIgnoreCase(operation) ) {//doing a user delete for multiple objects
                    multi = true;
                }

                DSObject oldOwner = null;

                HttpSession httpSession = request.getVDFSession().getHttpSession();
                String bookmark = (String)httpSession.getAttribute("multi_process_bookmark");

                if ( multi == false ) {//single object
                    // The Site handle has no object whose owner could change.
                    if ( dsobj == null ) {
                        throw new DSWebInfoException("not_exist");
                    }
                    // The previous owner is captured before any update so that updateAclDataSet
                    // can record it afterwards.
                    oldOwner = dsobj.getOwner();
                    redirectTo = redirectSubmitTo;
                } else { //multiple objects
                    // For multiple objects, an empty or absent bookmark sends the user to
                    // redirectSubmitPage. Otherwise the bookmark is used once and then cleared to
                    // "" so later requests do not reuse it.
                    if ((bookmark == null) || (bookmark.length() == 0)) {
                        redirectTo = redirectSubmitTo;
                    } else {
                        redirectTo = bookmark;
                        httpSession.setAttribute("multi_process_bookmark", "");
                        // A bookmark pointing at SearchContents is replaced by the submit page
                        // plus handle. For example, submit page "View" and handle H give "View/H".
                        if (redirectTo.indexOf("SearchContents") > -1) {
                            redirectTo = redirectSubmitTo + "/" + handle.toString();
                        }
                    }
                }

                String tabLink = request.getParameter("tabLink");
                // With a blank or absent owner, no update happens and the chooser stays in the
                // session, but the redirect or forward logic below still runs.
                if (ownerHandleString != null && ownerHandleString.trim().length() != 0) {
                    if ( multi == false ) {
                        String addOwner = request.getParameter("addOwner");
                        // When addOwner is "yes", the object is first linked to the new owner
                        // through its membership link. Error code 1519 from that call is ignored,
                        // any other DSException is rethrown with the same code and detail, and
                        // other exceptions are wrapped.
                        if ( addOwner != null && addOwner.equals("yes")) {
                            DSObject newOwner = request.getDSSession().makeEmptyObject(new DSHandle(ownerHandleString));
                            try {
                                dsobj.addDestination("membership", newOwner);
                            } catch (DSException e) {
                                if (e.errorCode != 1519 ) {
                                    throw new DSException(e.errorCode, e.detail);
                                }
                            } catch (Exception ex) {
                                throw new DSException(ex);
                            }
                        }
                        // This is reached with doing_user_delete only when the whole-user path
                        // above did not apply. A returned job id is recorded for the result page.
                        if ( request.getParameter("doing_user_delete") != null ) {
                            bg = dataset.updateDoingUserDelete ( request.getDSSession(), dsobj, ownerHandleString );
                            if (bg != null) {
                                bgJobs.add(bg.toString());
                            }
                        } else if ( dsobj.isTypeOf("Document") || dsobj.isTypeOf("Version") || dsobj.isTypeOf("MailMessage") ||  isContainer(dsobj)) {
                            if ( "allContents".equalsIgnoreCase (applyScope) ) {

                                bg = dataset.updateWithCascade ( request.getDSSession(), dsobj, ownerHandleString );
                                if (bg != null) {
                                	bgJobs.add(bg.toString());
                                }
                            } else {
                               dataset.update(request.getDSSession(), dsobj, ownerHandleString );
                            }
                        } else {
                            dataset.update(request.getDSSession(), dsobj, ownerHandleString );
                        }
                    } else if ( multi == true ) {//multiple objects
                        DSSession dssession = request.getDSSession();

                        // get the multiple objects to change owner from the dataset.
                        String datasetKey = HandleDataSet.createKey();
                        // The objects to change come from the HandleDataSet that
                        // SessionDataManager stores under the same request id.
                        HandleDataSet dataSet = (HandleDataSet)SessionDataManager.getInstance().get(request.getId(), datasetKey);

                        List list = dataSet.getHandles();
                        if ( list != null ) {
                            for ( int i = 0; i < list.size(); i++) {
                                DSHandle nextHandle = (DSHandle)list.get(i);

                                // Null entries are skipped. Each remaining handle gets the same
                                // user-delete, cascade or direct choice as a single object, but
                                // without the type check.
                                if ( nextHandle != null ) {
                                    DSObject nextObj = dssession.makeEmptyObject(nextHandle);
                                    if ( request.getParameter("doing_user_delete") != null ) {
                                        bg = dataset.updateDoingUserDelete ( dssession, nextObj, ownerHandleString );
                                        if (bg != null) {
                                            bgJobs.add(bg.toString());
                                        }
                                    } else if ( "allContents".equalsIgnoreCase (applyScope) ) {
                                        bg = dataset.updateWithCascade ( dssession, nextObj, ownerHandleString );
                                        if (bg != null) {
                                        	bgJobs.add(bg.toString());
                                        }
                                    } else {
                                        dataset.update ( dssession, nextObj, ownerHandleString );
                                    }
                                }
                            }
                        }
                    }

                    // The chooser is dropped only after at least one owner update has been
                    // attempted.
                    dataMgr.remove(id, key); // remove the filtered list.

                    if (multi == false) {
                        // The ACL cache is touched only for a single object, since only then is
                        // oldOwner known.
                        updateAclDataSet(dsobj, oldOwner, request);
                    }
                }

                // Example: the job ids J1 and J2 become "J1,J2".
                if ( !bgJobs.isEmpty() ) {
                	bgJobString = new StringBuffer();
                	boolean first = true;
                	for ( String job : bgJobs ) {
                		if ( !first ) {
                			bgJobString.append(",");
                		} else {
                			first = false;
                		}
                		bgJobString.append(job);
                	}
                }

                // A user handle always continues to ProcessMultipleChangeOwner/<handle>, whatever
                // the operation or tabLink.
                if ( !"Site".equals(handle.toString())
                  && ( request.getDSSession().makeEmptyObject(handle).isTypeOf("User") ) ) { //objectHandle=user object
                    //If the handle indicates a user object, redirectTo and tabLink are not needed
                    args = new String[] { handle.toString() };
                    redirectTo = "ProcessMultipleChangeOwner";
                } else {//objectHandle=site/collection/document
                    if ( multi == false ) {
                        // A single object forwards to redirectTo/<handle>/false, or to
                        // redirectTo/<handle>/<tabLink>/false when tabLink is not "None". For
                        // example, "View", handle H and tab T give "View/H/T/false".
                        if ("None".equals(tabLink)) {
                            args = new String[] {  handle.toString(),  "false" };
                        } else {
                            args = new String[] {  handle.toString(), request.getParameter("tabLink"), "false" };
                        }
                    } else if ( multi == true ) {
                        // Multiple non-user objects never reach the forward code below. They
                        // redirect to ResultBackgroundJobMultiple/<ids>/<handle> when jobs were
                        // started, or otherwise to redirectTo with no arguments.
                        if ( !bgJobs.isEmpty() ) { //background job execution.
                            request.sendRedirect( request.getCommandBase() + "ResultBackgroundJobMultiple/"
                                                + bgJobString.toString() + "/" + handle.toString() );
                        } else {
                            request.redirectTo(redirectTo, (String[])null);
                        }
                        return;
                    }
                }
            }

            // Joins redirectTo and args with "/" to form the forward path.
            StringBuffer forwardBuf = new StringBuffer(redirectTo);
            for ( int i=0; i<args.length; i++ ) {
                forwardBuf.append("/");
                forwardBuf.append(args[i]);
            }
            // Appended when a single-object user delete did not take the early-return path.
            if("Single".equals(operation) && request.getParameter("doing_user_delete") != null) {
                forwardBuf.append("/");
                forwardBuf.append("UserDeleteChangeOwnerAll");
            }
            // Started background jobs turn the forward into a redirect to a job result page. The
            // Multiple page is used when redirectTo is "View", and the handle is omitted for the
            // Site.
            if ( !bgJobs.isEmpty() ) {
                String location = null;
                String page = "ResultBackgroundJob/";
                if ( "View".equals(redirectTo) ) {
                    page = "ResultBackgroundJobMultiple/";
                }
                if ("Site".equals(handle.toString())) { //objectHandle=Site
                    location = request.getCommandBase() + page + bgJobString.toString();
                } else { //objectHandle=other objects
                	 location = request.getCommandBase() + page + bgJobString.toString() + "/" + handle.toString();
                }
                request.sendRedirect ( location );
            } else {
                request.forward( forwardBuf.toString() );
            }
        }
    }

    /**
     * An object counts as a container when its class names at least one container-source link. A
     * mail message's class is never consulted, so mail messages always return false here.
     */
    private boolean isContainer ( DSObject dsobj ) throws DSException {
        String[] containerLinks = null;
        if (!dsobj.isTypeOf("MailMessage")) {
            containerLinks = dsobj.getDSClass().getContainerSourceFor();
        }
        if ( containerLinks != null && containerLinks.length > 0 ) {
            return true;
        }
        return false;
    }

    /**
     * Updates ownership objects in AclDataSet.
     *
     * @param dsobj object whose ownership is changed
     * @param oldOwner old owner object
     * @param request the web request
     */
    private void updateAclDataSet(DSObject dsobj, DSObject oldOwner, WebRequest request)
                throws DSWebException, DSException {
        SessionDataManager dataMgr = SessionDataManager.getInstance();

        // The ACL cache key depends on the object's handle, so each object has its own cached
        // AclDataSet.
        String key = AclDataSet.createKey(dsobj.getHandle());
        String id = request.getId();

        AclDataSet dataset = (AclDataSet)dataMgr.get(id, key);

        // This operation is OK even if the AclDataSet does not exist in Session.
        // Do nothing here.
        if (dataset != null) {
	        // Records the old owner in the cached ACL with the permissions it holds on the object
	        // after the ownership change.
	        int permissions = dsobj.getPermissions((DSPrincipal)oldOwner);
    	    dataset.addAclEntry(oldOwner.getHandle(), permissions);
        }
    }

    /**
     * Remove the deleted user or executed 'Change Owner for All' command from the last_viewed.
     *
     * Only the three most recent entries of the history queue are checked.
     * 
     * @param request the web request
     * @param userHandleString deleted user or executed 'Change Owner for All' command handle string
     */
    private void removeDeletedUserFromHistoryQueue(WebRequest request,String userHandleString) {
        // Every exception is swallowed, so pruning the history can never make the delete request
        // fail.
        try {
            HttpSession httpSession = request.getHttpSession();
            if ( httpSession == null ) {
                return;
            }
  
            Queue historyQueue = (Queue)httpSession.getAttribute("docushare.historyCircularQueue");
            if ( historyQueue == null ) {
                return;
            }
            
            ArrayList handleArrayList = new ArrayList();
            handleArrayList = historyQueue.getQueueMostRecentFirst();
            Iterator iter = handleArrayList.iterator();
            // Looks at no more than the three newest entries. The first line of each entry is
            // tested for the handle text or for ProcessMultipleChangeOwner, and each match removes
            // the queue's current most recent entry.
            for ( int j = 0; (iter.hasNext() && j<3 ); j++ ) {
                VDFIteratorObject gettingToObject = (VDFIteratorObject)iter.next();
                String latest  = (String)gettingToObject.getEnclosedObject();
                String[] latestArray = latest.split("\n"); 
                if( latestArray != null && latestArray.length > 0 && 
                    (latestArray[0].indexOf(userHandleString) != -1 || latestArray[0].indexOf("ProcessMultipleChangeOwner") != -1)) {
                    historyQueue.queueRemoveMostRecent();           
                }
            }
        } catch (Exception e){
            //ignore
        }
    }
}
