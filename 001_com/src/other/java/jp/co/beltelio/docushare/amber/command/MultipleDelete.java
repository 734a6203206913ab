/*
 * Deletes the objects checked on a multi-select form and redirects to a result page. A per-user
 * delete action can first divert the request to a warning page, to a background job that removes a
 * user with their objects, or to a change-owner page. Otherwise each permitted selection is
 * handled in one of two ways. A user is deleted as soon as it is reached. Other objects are sorted
 * into batches: collections for a background job, always-cascading types, the rest, and membership
 * groups of workspaces and spaces. Handles that were not deleted are stored in session data,
 * cached paged-view data is dropped, and the redirect is built from the job id, the delete count
 * and a parent handle taken from the request, the breadcrumb or source links.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSDeleteReport;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;

/**
 * Command that handles multiple delete.
 *
 * This class handles the situation where more than one object
 * is selected for deletion.
 */
public class MultipleDelete implements WebCommand {

	/**
	 * Set at the start of each run call. The helper methods take the request as a parameter
	 * instead of reading this field.
	 */
	WebRequest request = null;


	public void run(WebRequest request)
		throws DSWebException, DSException, ServletException {

		this.request = request;

		DSBackgroundJobID jobID = null;  // background job for collection deletes

		DSSession dssession = request.getDSSession();
		String bookmark = request.getParameter("bookmark");
		if (bookmark == null)
			bookmark = request.getBookmark();
		// A leading slash is dropped before the bookmark is appended to the command base, so
		// "/Index/Site" becomes "Index/Site".
		try{
			if (bookmark != null && bookmark.startsWith("/"))
				bookmark = bookmark.substring(1);
		}catch(Exception e){}
		String bookmarkedURL = request.getCommandBase() + bookmark;
		// The remarks value ends up in the DeleteResult URL, where it becomes "NotCancelled", or
		// "Services" for subscription service pages. A cancelled request redirects to the bookmark
		// without it.
		String remarks = "Cancelled";
		int totalDeleteCount = 0;

		VDFArrayList notDeletedHandles = new VDFArrayList();
		String redirectHandle = request.getParameter("RedirectToHandle");
		String parentHandleString = null;
		// An empty string means no parent is known yet. The selection loop below fills it in, and
		// the final redirect picks its URL shape by whether it is still empty.
		if( (redirectHandle != null) && (redirectHandle.length() > 0))
			parentHandleString = redirectHandle;
		if (parentHandleString == null)
			parentHandleString = "";
		boolean deletedObjectsConsistsSubscription = false;

		// Any cancel parameter skips all deletion and goes straight to the bookmark redirect at
		// the end.
		if (request.getParameter("cancel") == null) {
			// go for real this time
			remarks = "NotCancelled";
			if (bookmark != null && bookmark.indexOf("Subscription") != -1 && bookmark.indexOf("Services") != -1)
				remarks = "Services";

			// We'll collect up the handles of the objects that were NOT deleted.
			SessionDataManager.getInstance().remove(request.getId(), HandleDataSet.createKey());

			String total_cbx = request.getParameter("total_cbx");
			int totalCheckBoxes = Integer.parseInt(total_cbx);
			// A parameter named go_user_delete_actionN makes N the row index, so
			// "go_user_delete_action4" reads cbx4_obj and UserDeleteAction4. Only User handles are
			// acted on. The first recognised action redirects and returns, so nothing else on the
			// form is deleted.
			Iterator iter = request.getParameterNames();
			while (iter.hasNext()) {
				String next = (String)iter.next();
				if (next.startsWith("go_user_delete_action")) {
					int l = "go_user_delete_action".length();
					String sequence = next.substring(l);
					String handleString = request.getParameter("cbx" + sequence + "_obj");
					if (handleString != null && handleString.length() > 0) {
						DSHandle nextHandle = new DSHandle(handleString);
						if (nextHandle.getClassName().equals("User")) {
							String userDeleteAction = request.getParameter("UserDeleteAction" + sequence);
							// A null or unrecognised action falls through to the normal selection
							// loop below.
							if (userDeleteAction != null) {
								if (userDeleteAction.equals("ShowAll")) {
									request.sendRedirect(request.getCommandBase() + "UserDeleteWarning/" + nextHandle.toString());
									return;
								}
								else if (userDeleteAction.equals("DeleteAll")) {
									// Start a background job to perform this activity
									try {
										DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();

										// These properties are loaded only to build the user's
										// personal name for the localized job description.
										final String[] USERPROPS = { "last_name", "first_name", "username", "title" };

										DSUser user = (DSUser)dssession.getObject(nextHandle, new DSSelectSet(USERPROPS));
										String description = dsconfig.getMessage("deleteUserAndObjectDescription",
												 new Object[] {GenericUtil.getPersonalName(user, dssession)},
												 dssession.getLocale());
										// The job runs asynchronously. Recent history entries
										// pointing at this user are then removed, and the browser
										// goes to the job result page rather than a delete count.
										DSBackgroundJobID bg = dssession.deleteUserAndObjectsBackground(nextHandle, description);

										// Remove the deleted user from VDF's (docushare.historyCircularQueue) queue.
										this.removeDeletedUserFromHistoryQueue(request, nextHandle.toString());


										request.sendRedirect(request.getCommandBase() + "ResultBackgroundJob/" + bg.toString());
										return;
									}
									catch (DSException e) {
										// The service name is localized with the request locale,
										// while the job description above uses the session locale.
										if (e.getErrorCode() == 1150) {  // Throw exception if service not enabled.
											DSConfig config = ConfigManager.getInstance().getDSConfig();
											String serviceName = config.getMessage("BackgroundJobService", request.getLocale());
											throw new DSWebInfoException("service_not_enabled", serviceName);
										}
										else
											throw e;
									}
								}
								else if (userDeleteAction.equals("ChangeOwnerAll")) {
									request.redirectTo("ChangeOwner", new String[] {nextHandle.toString(), "UserDeleteChangeOwnerAll"});
									return;
								}
							}
						}
					}
				}
			}


			String command = request.getParameter("delete_option");
			// Only the exact value "ALL" cascades to children; the type checks further down
			// cascade only their own objects.
			boolean childrenToo = (command != null && command.equals("ALL"));

			String membershipDeletion	 = request.getParameter("deleteMembershipGroup"); // Deleting workspace deletes associated group
			String spaceMembershipDeletion = request.getParameter("spaceDeleteMembershipGroup");
			boolean deleteMembershipGroup = (membershipDeletion != null && membershipDeletion.length() > 0 && "true".equalsIgnoreCase(membershipDeletion));
			boolean deleteSpaceMembershipGroup = (spaceMembershipDeletion != null && spaceMembershipDeletion.length() > 0 && "true".equalsIgnoreCase(spaceMembershipDeletion));

			int i;

			// Check permissions before anything else!
			// Delete Background Collections
			// Other delete the normal way.
			ArrayList<DSHandle> deleteCollections = new ArrayList<DSHandle>();
			// The rest are deleted at once using the chosen cascade option. Cascade-only objects
			// are always deleted with children, and membership groups are deleted without cascade.
			ArrayList<DSHandle> deleteTheRest = new ArrayList<DSHandle>();
			ArrayList<DSHandle> deleteMembershipGroupOnly = new ArrayList<DSHandle>();
			ArrayList<DSHandle> deleteCascadeOnly = new ArrayList<DSHandle>();

			// Declared outside the loop because the DatabaseException handler tests the type of
			// whichever object the loop examined last.
			DSObject dsObject = null;
			for (i = 0; i < totalCheckBoxes; i++) {
				if (request.getParameter("cbx" + i) == null)
					continue;
				DSHandle nextHandle = new DSHandle(request.getParameter("cbx" + i + "_obj"));
				dsObject = dssession.makeEmptyObject(nextHandle);
				// Objects failing checkPermissions(1) are skipped silently: they are neither
				// counted nor added to the not-deleted list.
				if (dsObject.checkPermissions(1) == false)
					continue;

				if (nextHandle.getClassName().equals("User")) {
					// Handle one user.
					DSObject userObject = dssession.makeEmptyObject(nextHandle);
					DSObjectIterator ownedObjects = ((DSUser)userObject).getOwnedObjects(new DSSelectSet(new String[] {"isInteract", "rendition_type"}));
					int ownedObjectCount = 0;
					// The user itself may appear among its own owned objects, so it is excluded
					// from the count.
					while (ownedObjects.hasNext()) {
						DSObject obj = ownedObjects.nextObject();
						if (obj.equals(userObject) == false)
							++ownedObjectCount;
					}

					// If User owns something, return an error page
					boolean ownsStuff = ownedObjectCount > 0;
					// Users earlier on the form have already been deleted by this point, because
					// each user is deleted when reached, not batched.
					if (ownsStuff) {
						request.sendRedirect(request.getCommandBase() + "UserDeleteWarning/" + nextHandle.toString());
						return;
					}

					// Delete the user.

					DSDeleteReport deleteReport = dssession.deleteObject(nextHandle, new DSSelectSet(), true);
					totalDeleteCount += deleteReport.deletedObjectCount();
					DSObjectIterator notDeletedIter = deleteReport.getObjectsNotDeleted();
					while(notDeletedIter.hasNext())
						notDeletedHandles.add(notDeletedIter.nextObject().getHandle());
					// The session list is stored after each user deletion and overwritten later
					// with the same accumulated list.
					HandleDataSet dataset = new HandleDataSet(notDeletedHandles);
					String key = HandleDataSet.createKey();
					SessionDataManager.getInstance().put(request.getId(), key, dataset);
				}
				else {

					// When the object being deleted is the redirect target, the parent is cleared
					// so that a parent is looked up instead.
					if((redirectHandle != null) && redirectHandle.equals(nextHandle.toString()))
						parentHandleString = "";

					// Multi Delete must not go to the parent container
					// if the delete happens at space level
					if (parentHandleString.equals("") && (bookmark != null) &&
							(!bookmark.startsWith("Favorites/")) &&
								(!(bookmark.indexOf("SearchResults") > -1) && (!(bookmark.indexOf("WorkspaceDirectoryResults") > -1))
										&&	(!(bookmark.indexOf("/Index/Site") > -1)))
											) {
						// The breadcrumb parent is preferred. Failing that, the first source over
						// the class's container link types, or the fallback four, that is not the
						// object itself is used. This runs only while the parent is empty, so the
						// first object that resolves one sets it for the whole request.
						DSHandle parent = request.getParentHandleFromBreadcrumb(nextHandle);
						if (parent != null) {
							parentHandleString = parent.toString();
						}
						if (parentHandleString.equals("")) {
							String [] sourceLinks = dsObject.getDSClass().getContainerDestinationFor();
							if (sourceLinks == null || sourceLinks.length == 0)
								sourceLinks = new String [] { "containment", "bulletin", "event", "workspace" } ;

							for (DSObjectIterator parentIter = dsObject.getSources(sourceLinks,  //which sources must we ask for?
									         false,
									         DSSelectSet.NO_PROPERTIES);
								 parentIter.hasNext();
                            )
                        {
                            String nextParentString =
                                                      parentIter.nextObject().
                                                      getHandle().toString();
                            if (nextHandle.toString().equals(nextParentString)) {
                                // do nothing
                            } else {
                                parentHandleString = nextParentString;
                                break;
                            }
                        }
						}
					}

					// Read later to send the user back to CRManager when a subscription was among
					// the deletions.
					if (dsObject.isTypeOf("Subscription") &&
							deletedObjectsConsistsSubscription == false) {
						deletedObjectsConsistsSubscription = true;
					}

					// These types always cascade. They are deleted in their own batch, so other
					// selected objects keep the chosen option.
					boolean cascadeThis = false;
					// With delete option "ALL", these types are routed like any other object,
					// since every batch then cascades anyway. Otherwise, for example, a Bulletin
					// goes to deleteCascadeOnly, a Collection to deleteCollections, and other
					// types to deleteTheRest.
					if (dsObject.isTypeOf("BulletinBoard") ||
						dsObject.isTypeOf("Bulletin") ||
						dsObject.isTypeOf("Calendar") ||
						dsObject.isTypeOf("Wiki") ||
						dsObject.isTypeOf("Weblog") ||
						dsObject.isTypeOf("MailMessage")
						)
						cascadeThis = true;
					// Collections are deleted by a background job
					if (cascadeThis && !childrenToo)
						deleteCascadeOnly.add(nextHandle);
					else if (dsObject.isTypeOf("Collection"))
						deleteCollections.add(nextHandle);
					else
						deleteTheRest.add(nextHandle);

					// Deleting workspace deletes associated group
					if ( deleteMembershipGroup && (dsObject.isTypeOf("Workspace")) ) {
						 // With cascade on, the groups of workspaces directly inside this one are
						 // queued too. A group without permission throws, which stops the request
						 // before any batch runs.
						 addMembershipGroup(deleteMembershipGroupOnly, dsObject);
						// Also handle the directly contained workspaces
						if ( childrenToo ) {
							DSObjectIterator containedObjects = dsObject.getDestinations("workspace", 0, DSSelectSet.NO_PROPERTIES);
							if ( containedObjects != null ) {
								while ( containedObjects.hasNext() ) {
									DSObject curr = containedObjects.nextObject();
									if ( dssession.isTypeOf(curr.getHandle().getClassName(), "Workspace")) {
										addMembershipGroup(deleteMembershipGroupOnly, curr);
									}
								}
							}
						}
					}
					if ( deleteSpaceMembershipGroup && (dsObject.isTypeOf("Space")) ) {
						addMembershipGroup(deleteMembershipGroupOnly, dsObject);
					}
				}
			}

			try {
				DSDeleteReport deleteReport = null;
				DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
				String description = null;
				// The description is used only for the background collection job.
				if (childrenToo)
					description = dsconfig.getMessage("deleteDescriptionCascade2", dssession.getLocale());
				else
					description = dsconfig.getMessage("deleteDescriptionNoCascade", dssession.getLocale());

				// The collection job is started before the synchronous batches. Its id, not a
				// count, decides the result page.
				if (deleteCollections.size() > 0) {  // Start a background collection object delete
					jobID = dssession.deleteObjectsBackground(deleteCollections.toArray(new DSHandle[deleteCollections.size()]), childrenToo, description);
				}
				if (deleteTheRest.size() > 0) {
					deleteReport = dssession.deleteObjects(deleteTheRest.toArray(new DSHandle[deleteTheRest.size()]), DSSelectSet.NO_PROPERTIES, childrenToo);
					totalDeleteCount += deleteReport.deletedObjectCount();
					DSObjectIterator notDeletedIter = deleteReport.getObjectsNotDeleted();
					while(notDeletedIter.hasNext())
						notDeletedHandles.add(notDeletedIter.nextObject().getHandle());
				}
				if (deleteCascadeOnly.size() > 0) {
					deleteReport = dssession.deleteObjects(deleteCascadeOnly.toArray(new DSHandle[deleteCascadeOnly.size()]), DSSelectSet.NO_PROPERTIES, true);
					totalDeleteCount += deleteReport.deletedObjectCount();
					DSObjectIterator notDeletedIter = deleteReport.getObjectsNotDeleted();
					while(notDeletedIter.hasNext())
						notDeletedHandles.add(notDeletedIter.nextObject().getHandle());
				}

				// Deleting Workspace memebership group also (if chosen)
				if (deleteMembershipGroupOnly.size() > 0) {
					deleteReport = dssession.deleteObjects(deleteMembershipGroupOnly.toArray(new DSHandle[deleteMembershipGroupOnly.size()]), DSSelectSet.NO_PROPERTIES, false);
					totalDeleteCount += deleteReport.deletedObjectCount();
					DSObjectIterator notDeletedIter = deleteReport.getObjectsNotDeleted();
					while(notDeletedIter.hasNext())
						notDeletedHandles.add(notDeletedIter.nextObject().getHandle());
				}
			}
			catch (DSAuthorizationException e) {
				throw new DSWebInfoException("delete_not_authorized");
			}
			catch (DatabaseException e) {
				if (e.detail instanceof DSAuthorizationException)
					throw new DSWebInfoException("delete_not_authorized");
				// Error 1520 is mapped using the type of the last object examined in the selection
				// loop, not necessarily the one that failed.
				if (e.errorCode == 1520 && dsObject.isTypeOf("Version"))
					throw new DSWebInfoException("cant_delete_preferred_version");

				if (e.errorCode == 1520 && dsObject.isTypeOf("User"))
					throw new DSWebInfoException("cant_delete_multiple_users");

				// Re-thow
				throw e;
			}
			catch (DSException e) {
				// Error 66 becomes the non-empty space message; other errors propagate unchanged.
				if (e.getErrorCode() == 66)
					throw new DSWebInfoException("cant_delete_nonempty_space");

				// Re-thow
				throw e;
			}

            // add the list of handles that were not deleted to the
            // session data manager
            HandleDataSet dataset = new HandleDataSet(notDeletedHandles);
            String key = HandleDataSet.createKey();
            SessionDataManager.getInstance().put(request.getId(), key, dataset);

            // With nothing deleted and no job started, the cached page data is kept and the user
            // goes back to the bookmark.
            if (totalDeleteCount == 0 && jobID == null) {
                request.sendRedirect(bookmarkedURL);
                return;
			}

			//
			// Remove the PagedObjectBean from the session, because it is now
			// stale data.  If any child objects were deleted, then any pages
			// that were in previous pages now have changed, and the user will
			// see objects move backwards to fill in blank space.
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            dataMgr.remove(request.getId(), DSPagedObjectBean.createKey());

			// The cached associated-collection entry is keyed per space, so the current space name
			// is appended before removal.
			String associatedCol = "com.cymelia.docushare.associatedCollection";
			if (dssession.getSpace() != null)
				associatedCol += dssession.getSpace();
			dataMgr.remove(request.getId(), associatedCol);

			String page = "ResultBackgroundJobMultiple/";

			// Try to return back to CRManager, if we are on one.
			if ((bookmarkedURL.contains("CRManager")) && deletedObjectsConsistsSubscription) {
				System.out.println("Redirecting to CRManager after deleting... " + (request.getCommandBase() + "CRManager"));
				request.sendRedirect(request.getCommandBase() + "CRManager");
				return;
			}

			// For example, with no job, remarks "NotCancelled", three deletions and parent P, the
			// redirect is DeleteResult/NotCancelled/3/P. When a job was started, the URL is
			// ResultBackgroundJobMultiple/jobId, followed by /P when a parent is known.
			if(parentHandleString.equals(""))
		    {
			   if (jobID != null) {
						String location = request.getCommandBase() + page + jobID.toString();
						request.sendRedirect(location);
			   }
			   else
				   request.sendRedirect(request.getCommandBase() + "DeleteResult/" + remarks + "/" + Integer.toString(totalDeleteCount));
            }
			else
			{
				if (jobID != null){
					String location = request.getCommandBase() + page + jobID.toString() + "/" + parentHandleString;
					request.sendRedirect(location);
				}
				else
				  request.sendRedirect(request.getCommandBase() + "DeleteResult/" + remarks + "/" + Integer.toString(totalDeleteCount) + "/" + parentHandleString);
			}
			return;
		}
		request.sendRedirect(bookmarkedURL);
	}

	private void addMembershipGroup(ArrayList<DSHandle> deleteMembershipGroupOnly, DSObject dsObject) throws DSException, DSWebException {
		// Other types add nothing. For a workspace or space, each membershipGroup destination is
		// queued, but the first group failing checkPermissions(1) throws, and groups queued before
		// it stay in the list.
		if ( (dsObject.isTypeOf("Workspace")) ||  (dsObject.isTypeOf("Space")) ) {
			DSObjectIterator iter = dsObject.getDestinations("membershipGroup", 1, DSSelectSet.NO_PROPERTIES);
			while ( (iter != null) && (iter.hasNext()) ) {
				DSObject dsobj = iter.nextObject();
				if ( dsobj.checkPermissions(1) == true )
					deleteMembershipGroupOnly.add(dsobj.getHandle());
				else
					throw new DSWebInfoException("cant_delete_space_membership_group");
			}
		}
	}
	/**
	 *	Removes the deleted user info from the VDF's history queue, checking
	 *	the most recent entries only.
	 *
	 *	Entries stored in the "docushare.historyCircularQueue" object are
	 *  expected to be of type VDFIteratorObject.
	 */
	private void removeDeletedUserFromHistoryQueue(WebRequest request, String userHandleString) {
		try {
			HttpSession httpSession = request.getHttpSession();
			if(httpSession == null)
				return;

			Queue historyQueue = (Queue) httpSession.getAttribute("docushare.historyCircularQueue");
			if(historyQueue == null)
				return;

			ArrayList handleArrayList = new ArrayList();
			handleArrayList = historyQueue.getQueueMostRecentFirst();
			Iterator iter = handleArrayList.iterator();
			// Only the three most recent entries are examined, and only the first line of each.
			for (int j=0; iter.hasNext() && j < 3; j++) {
				VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
				String latest = (String) gettingToObject.getEnclosedObject();
				String[] latestArray = latest.split("\n");

				// A match removes the most recent queue entry rather than the matched one. Entries
				// naming ProcessMultipleChangeOwner are removed as well.
				if(latestArray != null && latestArray.length > 0 && ((latestArray[0].indexOf(userHandleString) != -1) || (latestArray[0].indexOf("ProcessMultipleChangeOwner") != -1)))
					historyQueue.queueRemoveMostRecent();
			}
		}
		catch(Exception e) {
			return;
		}
	}
}
