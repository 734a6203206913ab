/*
 * Deletes the items checked in a multi-select form, then redirects to a result page, a warning
 * page or a background-job page. A first pass over the parameter names handles per-user actions
 * (ShowAll, DeleteAll, ChangeOwnerAll), and each of these ends run with its own redirect. A second
 * pass over the checkboxes deletes users one at a time and sorts every other object into one of
 * four handle lists. The lists are then deleted in a fixed order, and counts and not-deleted
 * handles are collected across all batches. The not-deleted handles are stored in the session as a
 * HandleDataSet for the result page, and addMembershipGroup and removeDeletedUserFromHistoryQueue
 * serve as helpers.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSDeleteReport;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPermission;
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
 * The MultipleDelete command. Deletes all selected items. If a selected user
 * owns objects, the UserDeleteWarning screen is shown first.
 * 
 */
public class MultipleDelete implements WebCommand {

	WebRequest request = null;

	public MultipleDelete() {
	}

	/**
	 * Perform the multiple delete action.
	 * 
	 * @throws DSWebException
	 *             On any DocuShare server error.
	 * @throws DSException
	 *             On non-DocuShare server errors.
	 */
	public void run(WebRequest request) throws DSWebException, DSException, ServletException {
		this.request = request;
		DSBackgroundJobID jobID = null;
		DSSession dssession = request.getDSSession();

		// An explicit bookmark parameter wins over the request's own bookmark; this value is the
		// return target on cancel or when nothing gets deleted.
		String bookmark = request.getParameter("bookmark");
		if (bookmark == null) {
			bookmark = request.getBookmark();
		}
		try {
			if (bookmark != null) {
				// The leading slash is dropped because the bookmark is appended to
				// getCommandBase(), e.g. "/Services/Subscription" becomes "Services/Subscription".
				if (bookmark.startsWith("/"))
					bookmark = bookmark.substring(1, bookmark.length());
			}
		} catch (Exception ignore) {
		}

		String bookmarkedURL = request.getCommandBase() + bookmark;

		// remarks becomes a path segment of the DeleteResult URL, so its values "Cancelled",
		// "NotCancelled" and "Services" are part of that URL format.
		String remarks = "Cancelled";
		String page = null;
		int totalDeleteCount = 0;
		VDFArrayList notDeletedHandles = new VDFArrayList();

		String redirectHandle = request.getParameter("RedirectToHandle");
		String parentHandleString = null;
		if (redirectHandle != null && redirectHandle.length() > 0) {
			parentHandleString = redirectHandle;
		}

		// An empty string rather than null marks "no parent known", so the later equals("") tests
		// need no null checks.
		if (parentHandleString == null) {
			parentHandleString = "";
		}

		// When a cancel parameter is present, run deletes nothing and only redirects to
		// bookmarkedURL.
		if (request.getParameter("cancel") == null) {
			remarks = "NotCancelled";
			// bookmark pointing to a Subscription page under Services
			if (bookmark != null && (bookmark.indexOf("Subscription") != -1)
					&& (bookmark.indexOf("Services") != -1)){
				// Both words must occur in the bookmark, e.g. "Services/Subscription/User-5".
				remarks = "Services";
			}
			// clear out HandleDataSet before multiple delete.

			SessionDataManager.getInstance().remove(request.getId(),
					HandleDataSet.createKey());

			// First, get the number of check-boxes.
			String total_cbx = request.getParameter("total_cbx");
			// A missing or non-numeric total_cbx makes parseInt throw NumberFormatException, so
			// run ends before any deletion.
			int totalCheckBoxes = Integer.parseInt(total_cbx);

			// Check for go_user_delete_action fields
			for (Iterator iter = request.getParameterNames(); iter
					.hasNext();) {
				String next = (String) iter.next();
				if (next.startsWith("go_user_delete_action")) {
					String sequence;
					String handleString;
					int length = "go_user_delete_action".length();
					// The suffix after the prefix pairs the action with its checkbox, e.g.
					// "go_user_delete_action3" gives sequence "3" and reads cbx3_obj and
					// UserDeleteAction3.
					sequence = next.substring(length, next.length());
					handleString = request
							.getParameter("cbx" + sequence + "_obj");
					if ((handleString != null) && (handleString.length() > 0)) {
						DSHandle nextHandle = new DSHandle(handleString);
						if (nextHandle.getClassName().equals("User")) {
							String userDeleteAction = request
									.getParameter("UserDeleteAction"
											+ sequence);
							if (userDeleteAction != null) {
								// Each handled action returns at once, so at most one user action
								// runs per request, chosen by the iteration order of the parameter
								// names.
								if (userDeleteAction.equals("ShowAll")) {
									request
											.sendRedirect(request
													.getCommandBase()
													+ "UserDeleteWarning/"
													+ nextHandle.toString());
									return;
								} else if (userDeleteAction
										.equals("DeleteAll")) {
									try {
										DSConfig dsconfig = ConfigManager
												.getInstance().getDSConfig();
										String[] props = { "last_name",
												"first_name", "username",
												"title" };
										DSUser user = (DSUser) dssession
												.getObject(nextHandle,
														new DSSelectSet(props));
										String description = dsconfig
												.getMessage(
														"deleteUserAndObjectDescription",
														new Object[] { GenericUtil
																.getPersonalName(
																		user,
																		dssession) },
														dssession.getLocale());
										// The description is built from the user's personal name;
										// the user and the objects they own are then deleted in a
										// background job, and its id goes into the
										// ResultBackgroundJob URL.
										DSBackgroundJobID dsBackgroundJobID = dssession
												.deleteUserAndObjectsBackground(
														nextHandle,
														description);
										removeDeletedUserFromHistoryQueue(
												request, nextHandle
														.toString());
										request
												.sendRedirect(request
														.getCommandBase()
														+ "ResultBackgroundJob/"
														+ dsBackgroundJobID
																.toString());
										return;
									} catch (DSException e1) {
										// Error code 1150 is reported as service_not_enabled
										// together with the localized name of the background job
										// service; any other DSException is rethrown unchanged.
										if (e1.getErrorCode() == 1150) {
											DSConfig config = ConfigManager
													.getInstance()
													.getDSConfig();
											String serviceName = config
													.getMessage(
															"BackgroundJobService",
															request.getLocale());
											throw new DSWebInfoException(
													"service_not_enabled",
													serviceName);
										}
										throw e1;
									}
								} else if (userDeleteAction
										.equals("ChangeOwnerAll")) {
									// The ChangeOwner command gets the user handle plus a marker
									// argument telling it this came from a user delete.
									request.redirectTo("ChangeOwner",
											new String[] {
													nextHandle.toString(),
													"UserDeleteChangeOwnerAll" });
									return;
								}
							}
						}
					}
				}
			}

			// -- check for containment option - delete children too if "ALL"
			// selected
			String command = request.getParameter("delete_option");
			// Cascading happens only when delete_option is exactly "ALL"; a missing or different
			// value means children are kept.
			boolean childrenToo = (command != null && command.equals("ALL"));

			final String membershipDeletion = request
					.getParameter("deleteMembershipGroup");
			final String spaceMembershipDeletion = request
					.getParameter("spaceDeleteMembershipGroup");
			// Each flag is true only for a case-insensitive "true"; the first applies to
			// Workspaces and the second to Spaces.
			final boolean deleteMembershipGroup = (membershipDeletion != null && membershipDeletion
					.length() > 0)
					&& "true".equalsIgnoreCase(membershipDeletion);
			final boolean deleteSpaceMembershipGroup = (spaceMembershipDeletion != null && spaceMembershipDeletion
					.length() > 0)
					&& "true".equalsIgnoreCase(spaceMembershipDeletion);

			// Collections go to a background job, the rest to a direct delete, forced-cascade
			// types to a delete with children, and membership groups to a delete without children.
			ArrayList<DSHandle> deleteCollections = new ArrayList<DSHandle>();
			ArrayList<DSHandle> deleteTheRest = new ArrayList<DSHandle>();
			ArrayList<DSHandle> deleteMembershipGroupOnly = new ArrayList<DSHandle>();
			ArrayList<DSHandle> deleteCascadeOnly = new ArrayList<DSHandle>();

			DSObject dsObject = null;
			// Unchecked boxes send no cbxN parameter and are skipped; dsObject keeps the last
			// checked object, which the DatabaseException handler below uses to choose a message.
			for (int j = 0; j < totalCheckBoxes; j++) {
				String cbxData = request.getParameter("cbx" + j);
				if (cbxData != null) {
					DSHandle nextHandle = new DSHandle(request
							.getParameter("cbx" + j + "_obj"));
					dsObject = dssession.makeEmptyObject(nextHandle);

					// Do permission check.
					if (dsObject.checkPermissions(DSPermission.Manage)) {
						if (nextHandle.getClassName().equals("User")) {
							DSObject userObject = dssession.makeEmptyObject(nextHandle);
							/*
							 * Only count the number of objects owned by the
							 * user, not including the user itself.
							 */

							DSObjectIterator ownedObjects = ((DSUser) userObject)
									.getOwnedObjects(new DSSelectSet(
											new String[] { "isInteract",
													"rendition_type" }));
							boolean ownsStuff = false;
							int ownedObjectCount = 0;
							DSObject obj;
							while (ownedObjects.hasNext()) {
								obj = ownedObjects.nextObject();
								// The owned-object listing can include the user itself, so that
								// entry is not counted.
								if (obj.equals(userObject)) {
									continue;
								}
								ownedObjectCount++;
							}
							ownsStuff = ownedObjectCount > 0;

							// A user who owns anything sends the browser to the warning page;
							// users checked earlier in this loop have already been deleted by
							// then.
							if (ownsStuff) {
								request
										.sendRedirect(request.getCommandBase()
												+ "UserDeleteWarning/"
												+ nextHandle.toString());
								return;
							}

							// Users without owned objects are deleted at once, one by one, and are
							// not part of the batched deletes below.
							DSDeleteReport report = dssession.deleteObject(
									nextHandle, new DSSelectSet(), true);
							totalDeleteCount += report.deletedObjectCount();

							DSObjectIterator notDeletedIter = report
									.getObjectsNotDeleted();
							while (notDeletedIter.hasNext()) {
								notDeletedHandles.add(notDeletedIter
										.nextObject().getHandle());
							}
							HandleDataSet dataset = new HandleDataSet(
									notDeletedHandles);
							String key = HandleDataSet.createKey();
							SessionDataManager.getInstance().put(
									request.getId(), key, dataset);
						} else {
							// If the object being deleted is the redirect target, it cannot be
							// returned to, so a new parent is searched for.
							if (redirectHandle != null
									&& redirectHandle.equals(nextHandle
											.toString())) {
								parentHandleString = "";
							}

							// The parent is looked up only while none is known and the bookmark is
							// not a search, directory or site index page; once found, it is kept
							// for all later items.
							if (parentHandleString.equals("") && bookmark != null
									&& bookmark.indexOf("SearchResults") == -1
									&& bookmark.indexOf("WorkspaceDirectoryResults") == -1
									&& bookmark.indexOf("/Index/Site") == -1) {
								DSHandle parent = request
										.getParentHandleFromBreadcrumb(nextHandle);
								if (parent != null) {
									parentHandleString = parent.toString();
								}

								if (parentHandleString.equals("")) {
									String[] sourceLinks = dsObject
											.getDSClass()
											.getContainerDestinationFor();

									// When the class names no container link types, these four
									// default link names are used.
									if (sourceLinks == null
											|| sourceLinks.length == 0) {
										sourceLinks = new String[] { "containment",
												"bulletin", "event", "workspace" };
									}

									DSObjectIterator parentIter = dsObject
											.getSources(sourceLinks, false,
													DSSelectSet.NO_PROPERTIES);
									String nextParentString;

									// The first source that is not the object itself becomes the
									// parent the browser returns to.
									while (parentIter.hasNext()) {
										nextParentString = (parentIter
												.nextObject().getHandle())
												.toString();
										if (!nextHandle.toString().equals(
												nextParentString)) {
											parentHandleString = nextParentString;
											break;
										}
									}
								}
							}

							/*
							 * These container types are always deleted
							 * together with their children.
							 */
							boolean cascadeThis = false;
							if (dsObject.isTypeOf("BulletinBoard")
									|| dsObject.isTypeOf("Bulletin")
									|| dsObject.isTypeOf("Calendar")
									|| dsObject.isTypeOf("Wiki")
									|| dsObject.isTypeOf("Weblog")
									|| dsObject.isTypeOf("MailMessage")) {
								// They are deleted in their own batch, so other selected items
								// keep the chosen option.
								cascadeThis = true;
							}
							// Example: a Calendar with delete_option other than "ALL" goes to
							// deleteCascadeOnly and is deleted with its children, while a
							// Collection goes to deleteCollections and keeps the user's choice.
							if (cascadeThis && !childrenToo) {
								deleteCascadeOnly.add(nextHandle);
							} else if (dsObject.isTypeOf("Collection")) {
								deleteCollections.add(nextHandle);
							} else {
								deleteTheRest.add(nextHandle);
							}
							// With childrenToo, the membership groups of Workspaces reached
							// through the "workspace" link are collected as well, because those
							// Workspaces are deleted along with their parent.
							if( deleteMembershipGroup && dsObject.isTypeOf("Workspace")) {
								addMembershipGroup(deleteMembershipGroupOnly, dsObject);
								// check children WS too
								if(childrenToo) {
									DSObjectIterator containedObjects = dsObject.getDestinations("workspace", 0, DSSelectSet.NO_PROPERTIES);
									if(containedObjects != null) {
										while(containedObjects.hasNext()){
											final DSObject curr = containedObjects.nextObject();
											if(dssession.isTypeOf(curr.getHandle().getClassName(), "Workspace")) {
												addMembershipGroup(deleteMembershipGroupOnly, curr);
											}
										}
									}
								}
							}
							if( deleteSpaceMembershipGroup && dsObject.isTypeOf("Space")) {
								addMembershipGroup(deleteMembershipGroupOnly, dsObject);
							}
						}
					} // if permissions ok
				}
			}

			try {
				DSDeleteReport report = null;
				DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
				String description = null;
				// The job description text depends on whether children are deleted.
				if (childrenToo) {
					description = dsconfig.getMessage(
							"deleteDescriptionCascade2", dssession.getLocale());
				} else {
					description = dsconfig.getMessage(
							"deleteDescriptionNoCascade", dssession.getLocale());
				}

				// Collections are deleted in the background, so their counts are not added here; a
				// non-null jobID signals that work is still pending.
				if (deleteCollections.size() > 0) {
					jobID = dssession.deleteObjectsBackground(
							deleteCollections
									.toArray(new DSHandle[deleteCollections
											.size()]), childrenToo,
							description);
				}

				// The remaining objects are deleted directly, and their count and not-deleted
				// handles are added to the totals.
				if (deleteTheRest.size() > 0) {
					report = dssession.deleteObjects(deleteTheRest
							.toArray(new DSHandle[deleteTheRest.size()]),
							DSSelectSet.NO_PROPERTIES, childrenToo);
					totalDeleteCount += report.deletedObjectCount();
					DSObjectIterator notDeletedIter = report
							.getObjectsNotDeleted();
					while (notDeletedIter.hasNext()) {
						notDeletedHandles.add(notDeletedIter
								.nextObject().getHandle());
					}
				}

				// These container types are deleted with their children whatever delete_option
				// says.
				if (deleteCascadeOnly.size() > 0) {
					report = dssession.deleteObjects(deleteCascadeOnly
							.toArray(new DSHandle[deleteCascadeOnly.size()]),
							DSSelectSet.NO_PROPERTIES, true);
					totalDeleteCount += report.deletedObjectCount();
					DSObjectIterator notDeletedIter = report
							.getObjectsNotDeleted();
					while (notDeletedIter.hasNext()) {
						notDeletedHandles.add(notDeletedIter
								.nextObject().getHandle());
					}
				}

				// some group membership group need to be deleted -- child ws
				// does not get deleted but its membership is now in
				// deleteMembershipGroupOnly. And be aware that this is a
				// delete with no childrenToo
				if (deleteMembershipGroupOnly.size() > 0) {
					// The groups are deleted without cascading, which leaves the members
					// themselves untouched.
					report = dssession
							.deleteObjects(
									deleteMembershipGroupOnly
											.toArray(new DSHandle[deleteMembershipGroupOnly
													.size()]),
									DSSelectSet.NO_PROPERTIES, false);
					totalDeleteCount += report.deletedObjectCount();
					DSObjectIterator notDeletedIter = report
							.getObjectsNotDeleted();
					while (notDeletedIter.hasNext()) {
						notDeletedHandles.add(notDeletedIter
								.nextObject().getHandle());
					}
				}
			} catch (DSAuthorizationException e) {
				// The authorization failures from any batch are reported with one shared message.
				throw new DSWebInfoException("delete_not_authorized");
			} catch (DatabaseException e) {
				// -- if orig cause of DatabaseException is
				// DSAuthorizationException then throw correct message
				if (e.detail instanceof DSAuthorizationException) {
					throw new DSWebInfoException("delete_not_authorized");
				} else if (e.errorCode == 1520
						&& dsObject.isTypeOf("Version")) {
					throw new DSWebInfoException("cant_delete_preferred_version");
				} else if (e.errorCode == 1520
						&& dsObject.isTypeOf("User")) {
					throw new DSWebInfoException("cant_delete_multiple_users");
				}
				throw e;
			} catch (DSException e1) {
				// Error code 66 is reported as cant_delete_nonempty_space; any other DSException
				// is rethrown.
				if(e1.getErrorCode() == 66 ) {
					throw new DSWebInfoException("cant_delete_nonempty_space");
				}				
				throw e1;
			}
			// The not-deleted handles from every batch are stored in the session for the result
			// page.
			HandleDataSet dataset = new HandleDataSet(notDeletedHandles);
			String key = HandleDataSet.createKey();
			SessionDataManager.getInstance().put(request.getId(), key, dataset);

			// nothing deleted: go back to the bookmark
			if (totalDeleteCount == 0 && jobID == null) {
				// This redirect happens only when nothing was deleted and no background job was
				// started, which includes the case where every checked item lacked permission.
				request.sendRedirect(bookmarkedURL);
				return;
			}
			// clear PageData cache
			SessionDataManager dataMgr = SessionDataManager.getInstance();
			// The cached paged listing and the associated-collection entry for the current space
			// (or "" when there is none) are dropped, so the next listing no longer shows the
			// deleted items.
			dataMgr.remove(request.getId(), DSPagedObjectBean.createKey());
			String associatedCol = "com.cymelia.docushare.associatedCollection"
					+ (dssession.getSpace() == null ? "" : dssession.getSpace());
			dataMgr.remove(request.getId(), associatedCol);

			// Examples of the redirect URLs: base+"ResultBackgroundJobMultiple/<job>" or
			// base+"DeleteResult/NotCancelled/5", each with "/<parent>" appended when a parent
			// handle is known.
			page = "ResultBackgroundJobMultiple/";
			if (parentHandleString.equals("")) {
				if (jobID != null) {
					String location = request.getCommandBase() + page
							+ jobID.toString();
					request.sendRedirect(location);
				} else {
					request.sendRedirect(request.getCommandBase()
							+ "DeleteResult/" + remarks + "/"
							+ Integer.toString(totalDeleteCount));
				}
			} // Parent Handle is not empty
			else {
				if (jobID != null) {
					String location = request.getCommandBase() + page
							+ jobID.toString() + "/" + parentHandleString;
					request.sendRedirect(location);
				} else {
					request.sendRedirect(request.getCommandBase()
							+ "DeleteResult/" + remarks + "/"
							+ Integer.toString(totalDeleteCount) + "/"
							+ parentHandleString);
				}
			}
		} else {
			request.sendRedirect(bookmarkedURL);
			return;
		}
	}// run

	/**
	 * Adds the membership groups of a Workspace or Space to the list of
	 * objects to delete.
	 * @param deleteMembershipGroupOnly
	 * @param dsObject
	 * @throws DSException
	 * @throws DSWebException
	 */
	private void addMembershipGroup(
			ArrayList<DSHandle> deleteMembershipGroupOnly, final DSObject dsObject)
			throws DSException, DSWebException {
		// Every linked membership group must allow Manage; a single one without it throws, which
		// stops run before any batched delete starts.
		if ((dsObject.isTypeOf("Workspace") || dsObject.isTypeOf("Space"))) {
			DSObjectIterator iter = dsObject.getDestinations(
					"membershipGroup", 1,
					DSSelectSet.NO_PROPERTIES);
			DSObject dsobj;
			while (iter != null && iter.hasNext()) {
				dsobj = iter.nextObject();
				if (dsobj.checkPermissions(DSPermission.Manage)) {
					deleteMembershipGroupOnly.add(dsobj.getHandle());
				} else {
					throw new DSWebInfoException(
							"cant_delete_space_membership_group");
				}
			} // while
		}
	}

	/**
	 * Removes history entries that refer to the deleted user.
	 * @param request
	 * @param userHandleString
	 */
	private void removeDeletedUserFromHistoryQueue(WebRequest request,
			String userHandleString) {
		// All failures are swallowed, so cleaning up the history can never prevent the redirect
		// that follows.
		try {
			HttpSession httpSession = request.getHttpSession();
			if (httpSession == null) {
				return;
			}
			// The queue is read from the HTTP session; without a session or without a queue, there
			// is nothing to clean.
			Queue historyQueue = (Queue) httpSession
					.getAttribute("docushare.historyCircularQueue");

			if (historyQueue == null) {
				return;
			} else {

				ArrayList handleArrayList = new ArrayList();

				// copy objects
				handleArrayList = historyQueue.getQueueMostRecentFirst();
				// Check head most 3 history items for user getting deleted.
				Iterator iter = handleArrayList.iterator();
				int j = 0;
				String[] latestArray;
				// Only the three most recent entries are checked, and each match removes one entry
				// from the head of the queue.
				while (iter.hasNext() && j < 3) {
					VDFIteratorObject gettingToObj = (VDFIteratorObject) iter
							.next();
					String latest = (String) gettingToObj.getEnclosedObject();
					latestArray = latest.split("\n");
					if (latestArray != null && latestArray.length > 0) {
						// Only the first line of an entry is examined, and an entry matches if it
						// contains the user's handle or refers to ProcessMultipleChangeOwner.
						if (latestArray[0].indexOf(userHandleString) != -1) {
							historyQueue.queueRemoveMostRecent();
						} else if (latestArray[0]
								.indexOf("ProcessMultipleChangeOwner") != -1) {
							historyQueue.queueRemoveMostRecent();
						}
					}
					j++;
				}// while
			}

		} catch (Exception e) {

		}

	}
}
