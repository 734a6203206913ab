/*
 * Handles a button press on the personal trash can list. It overwrites several request parameters,
 * saves the session bookmark, and lets the paging and portlet-state helpers end the request early.
 * Otherwise it acts on the "trashCanAction" value. Restore gathers the checked "cbx" handles into
 * one list of all handles plus separate space and workspace lists. It undeletes them, links
 * parentless objects to the session's associated collection, and gives each restored space or
 * workspace a membership group. Expunge runs as one background job if any selected handle is a
 * Collection, and otherwise runs at once. The background job ID is kept in the HTTP session for
 * the next page.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExpungeReport;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkDeletedIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSSpace;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.property.DSProperties;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
The ApplyPersonalTrashCan class implements an action when buttons on the
Personal Trash Can pages are pressed (Restore or Expunge).

 */
public class ApplyPersonalTrashCan extends ProcessMultipleCommand
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see jp.co.beltelio.docushare.amber.command.WebCommand#run(jp.co.beltelio.docushare.amber.WebRequest)
	 */
	public void run(WebRequest request) throws DSWebException, DSException,
			ServletException
	{
		// Overwrites the collection, page and session-key parameters with fixed values before
		// anything below, including the paging and portlet helpers, reads them.
		request.getParameterMap().put("TheCollection", new String[]
			{ "Site" });
		request.getParameterMap().put("page", new String[]
			{ "MyHomePage" });
		request.getParameterMap().put("sessionKey", new String[]
			{ "com.cymelia.docushare.personaltrashcanlist" });
		String returnStr = request.getParameter("page");
		if (returnStr == null)
			returnStr = "MyHomePage";
		String bookmark = (String) request.getVDFSession().getHttpSession().getAttribute("bookmark");

		// Copies the bookmark before the early returns, so it is saved even when a helper ends the
		// request.
		request.getVDFSession().getHttpSession().setAttribute("multi_process_bookmark", bookmark);

		// When either helper returns true, the method stops here, skipping the action, the
		// sort-order save and the redirect.
		if (setPortletHiddenState(request))
			return;
		if (pagingOperationPressed(request))
			return;
		String actionStr = request.getParameter("trashCanAction");
		String goTrashCanAction = request.getParameter("goTrashCanAction");
		String expungeBgJobId = null;
		// Both the action value and the "goTrashCanAction" parameter must be present. The action
		// is matched case-insensitively, and any value other than Restore or Expunge does nothing.
		if ((goTrashCanAction != null) && (actionStr != null))
		{
			DSSession dsSession = request.getDSSession();
			if (actionStr.equalsIgnoreCase("Restore"))
				restore(dsSession, request);
			else if (actionStr.equalsIgnoreCase("Expunge"))
				expungeBgJobId = expunge(dsSession, request);
			
		}
		HttpSession httpSession = request.getHttpSession();
		// save sort preferences, so we get them back in "TheCollection"
		if (request.getParameter("sortOrder") != null)
			httpSession.setAttribute("com.cymelia.docushare.LastPersonalTrashCanSortOrder",
					request.getParameter("sortOrder"));
		
		// Only a background expunge yields a non-null ID. Any other outcome, a restore included,
		// clears an ID left by an earlier request.
		if (expungeBgJobId != null)
			httpSession.setAttribute("com.cymelia.docushare.PersonalTrashCanJobId",
					expungeBgJobId);
		else
			httpSession.removeAttribute("com.cymelia.docushare.PersonalTrashCanJobId");
		request.sendRedirect(returnStr);
	}

	private void restore(DSSession dsSession, WebRequest request)
			throws DSException
	{

		// Space and workspace handles also go into everyThing, so a single restoreObjects call
		// undeletes all of them. The two type lists only drive the membership-group step.
		ArrayList<DSHandle> spaces = new ArrayList<DSHandle>();
		ArrayList<DSHandle> workspaces = new ArrayList<DSHandle>();
		ArrayList<DSHandle> everyThing = new ArrayList<DSHandle>();

		Iterator parameterIter = request.getParameterNames();
		while (parameterIter.hasNext())
		{
			String parameterName = (String) parameterIter.next();
			// Only parameters whose names start with "cbx" are selections, and each value is
			// parsed as a handle. Workspace is tested before Space and each match continues, so a
			// handle enters at most one type list.
			if (parameterName.startsWith("cbx"))
			{
				String checkBoxValue = request.getParameter(parameterName);
				DSHandle dsHandle = new DSHandle(checkBoxValue);
				if (dsSession.isTypeOf(dsHandle.getClassName(), "Workspace"))
				{
					workspaces.add(dsHandle);
					everyThing.add(dsHandle);
					continue;
				}

				if (dsSession.isTypeOf(dsHandle.getClassName(), "Space"))
				{
					spaces.add(dsHandle);
					everyThing.add(dsHandle);
					continue;
				}
				
				everyThing.add(dsHandle);
			}
		}
		restoreDocuments(dsSession, everyThing, spaces, workspaces);
	}
	
	private String expunge(DSSession dsSession, WebRequest request)
		throws DSException
	{
		// Expunge needs no type split, so each checked handle goes into a single list.
		ArrayList<DSHandle> everyThing = new ArrayList<DSHandle>();
		Iterator parameterIter = request.getParameterNames();
		while (parameterIter.hasNext())
		{
			String parameterName = (String) parameterIter.next();
			if (parameterName.startsWith("cbx"))
			{
				String checkBoxValue = request.getParameter(parameterName);
				DSHandle dsHandle = new DSHandle(checkBoxValue);
				everyThing.add(dsHandle);
			}
		}
		return expungeDocuments(dsSession, everyThing);		
	}

	/**
	 * Scans parentLinks in order and returns the first entry that also appears in sourceLinks, or
	 * null when they share none. For example, parent {"a","b"} and source {"b","a"} gives "a".
	 */
	private String getMatchingLink(String[] parentLinks, String[] sourceLinks)
	{
		/*
		 * loop through parentLink and replace with sourceLink as appropriate.
		 */
		for (int i = 0; i < parentLinks.length; i++)
		{
			for (int j = 0; j < sourceLinks.length; j++)
			{
				if (parentLinks[i].equals(sourceLinks[j]))
				{
					return parentLinks[i];
				}
			}
		}

		return null;
	}

	/**
	 * Restore Objects.
	 *
	 * @param dsSession
	 *            DSSession
	 * @param everyThing
	 *            ArrayList DSHandle
	 * @param spaces
	 *            ArrayList DSHandle
	 * @param workspaces
	 *            ArrayList DSHandle
	 * @throws DSException
	 */
	private void restoreDocuments(DSSession dsSession,
			ArrayList<DSHandle> everyThing, ArrayList<DSHandle> spaces,
			ArrayList<DSHandle> workspaces) throws DSException
	{

		// Find all objects linked to the workspaces to be undeleted.

		if (!workspaces.isEmpty())
		{

			// Adds deleted objects reached from the selected workspaces through "workspace" links,
			// limited to workspace classes. These handles join only the workspaces list, so they
			// get a membership group below but are not passed to restoreObjects.
			DSHandle workspaceHandles[] = workspaces
					.toArray(new DSHandle[workspaces.size()]);

			DSLinkDeletedIterator containedObjects = dsSession
					.getDestinationsLinkPairsDeleted(workspaceHandles,
							new String[]
									{ "workspace" }, 0, true,
							getWorkspaceClasses(dsSession), new DSSelectSet(
									new String[]
											{ "title" }));

			if (containedObjects != null)
			{
				while (containedObjects.hasNext())
				{
					DSHandle handle = containedObjects.nextObject().getLinkedObjectHandle();
					workspaces.add(handle);
				}
			}
		}

		/*
		 * First, undelete the objects. Then restore parent links.
		 */
		if (!everyThing.isEmpty())
		{
			DSHandle everyThingArray[] = everyThing
					.toArray(new DSHandle[everyThing.size()]);
			// Objects are restored first and then re-read, so each one's parent count can be
			// checked.
			dsSession.restoreObjects(everyThingArray);
			DSObjectIterator iter = dsSession.getObjects(everyThingArray,
					new DSSelectSet(new String[]
						{ "title" }));
			while (iter.hasNext())
			{
				DSObject curObject = iter.nextObject();
				int parentCount = curObject.getParentCount();
				// An object with no parent is added under the associated collection, using the
				// first link name that is a container source for the collection's class and a
				// container destination for the object's class. Any exception here is swallowed,
				// so one failure does not stop the remaining objects.
				if (parentCount <= 0)
				{
					/*
					 * No parent links, so restore the object from the association.
					 */

					try
					{
						DSCollection associatedCollection = dsSession
								.getAssociatedCollection(new DSSelectSet(new String[]
									{ "title" }));

						String[] sourceLinks = curObject.getDSClass()
								.getContainerDestinationFor();
						String[] parentLinks = associatedCollection
								.getDSClass().getContainerSourceFor();

						String link = getMatchingLink(parentLinks, sourceLinks);

						curObject.addSource(link, associatedCollection);
					} catch (Exception ex)
					{
						// Just ignore exception and move on.
					}
				}
			}
		}

		// set up Membership group

		if (!workspaces.isEmpty())
		{
			// Each fetched object is cast to DSWorkspace or DSSpace; addMembershipGroup checks the
			// type again anyway.
			DSObjectIterator iter = dsSession.getObjects(workspaces
					.toArray(new DSHandle[workspaces.size()]), new DSSelectSet(
					new String[]
						{ "title" }));

			while (iter.hasNext())
			{
				DSWorkspace curr = (DSWorkspace) iter.nextObject();
				this.addMembershipGroup(dsSession, curr);
			}
		}

		if (!spaces.isEmpty())
		{
			DSObjectIterator iter = dsSession.getObjects(spaces
					.toArray(new DSHandle[spaces.size()]), new DSSelectSet(
					new String[]
						{ "title" }));

			while (iter.hasNext())
			{
				DSSpace curr = (DSSpace) iter.nextObject();
				this.addMembershipGroup(dsSession, curr);
			}
		}
	}

	/**
	 * Expunge Objects.
	 *
	 * @param dsSession
	 *            DSSession
	 * @param everyThing
	 *            ArrayList DSHandle
	 * @throws DSException
	 */
	private String expungeDocuments(DSSession dsSession,
			ArrayList<DSHandle> everyThing) throws DSException
	{
		int mCount = 0;
		DSBackgroundJobID jobID = null;
		String mBgType = null;
		String mBgJobId = null;
		int mBgCount = 0;
		// An empty selection returns null, so run clears the stored job ID.
		if (everyThing.isEmpty())
		{
			mCount = 0;
			return null;
		}

		DSExpungeReport report = null;

		boolean ranInBackground = false;

		try
		{
			DSHandle handles[] = everyThing.toArray(new DSHandle[everyThing.size()]);
			// A single Collection among the selected handles sends the whole array to one
			// background job. For example, [Document, Collection, Document] gives one job that
			// covers all three. The loop stops at the first job started, and a null job ID lets it
			// try at the next Collection.
			for (DSHandle thisHandle : everyThing)
			{
				if (dsSession.isTypeOf(thisHandle.getClassName(), "Collection"))
				{
					String description = MessageDB.get("expungeDescription", dsSession.getLocale());
					jobID = dsSession.expungeObjectsBackground(handles, true, description);
					if (jobID != null)
					{
						DSBackgroundJobInfo info = dsSession.getBackgroundJobInfo(jobID);
						mBgType = info.getDescription();
						mBgJobId = info.getBackgroundID().toString();
						mBgCount = handles.length;
						ranInBackground = true;
						break;
					}
				}
			}

			// The synchronous path leaves mBgJobId null, so run stores no job ID.
			if (ranInBackground == false)
			{
				report = dsSession
						.expungeObjects(handles, DSSelectSet.NO_PROPERTIES, true);

				mCount = report.expungedObjectCount();
			}
			return mBgJobId;
		} catch (DbNoSuchObjectException nex)
		{
			// Object has disappeared. Just ignore it for now.
			System.out.println("Missing object");
			// A vanished object yields null. Other DSExceptions reach run's caller.
			return null;
		} catch (DSException ex)
		{
			throw ex;
		}
	}

	/**
	 * Checks to see if the object is a workspace or a space. If it is, that
	 * makes sure that it has a membership group.
	 *
	 * @param dsSession
	 *            DSSession
	 * @param dsObj
	 *            DSObject
	 * @throws DSException
	 */
	private void addMembershipGroup(DSSession dsSession, DSObject dsObj)
			throws DSException
	{
		DSGroup dsGroup = null;
		// Objects that are neither a Workspace nor a Space are left unchanged.
		if (!dsObj.isTypeOf("Workspace") && !dsObj.isTypeOf("Space"))
		{
			return;
		}

		/*
		 * Look for Membership group
		 */
		try
		{
			// An existing membershipGroup destination means no work is needed. A failed lookup is
			// treated as no group, so a new one is created.
			DSObjectIterator iter = dsObj.getDestinations("membershipGroup", 1,
					DSSelectSet.NO_PROPERTIES);
			if (iter.hasNext())
			{
				return;
			}

		} catch (Exception ex)
		{
			// failure to get group so ....
		}

		String objectTitle = dsObj.getTitle();
		// The group title is a localized message, keyed by object type, with the object's title as
		// its argument.
		String titleKey = (dsObj.isTypeOf("Workspace")) ? "wsGroupTitle"
				: "SpaceMembershipGroup";
		String groupTitle = MessageDB.get(titleKey,
				new Object[]
					{ objectTitle }, dsSession.getLocale());

		DSLoginPrincipal objOwner = dsObj.getOwner();
		DSClass dsclass = dsSession.getDSClass("Group");
		DSProperties props = dsclass.createPrototype();
		props.setPropValue("title", groupTitle);
		// The owner is loaded for its domain, which the new group copies. The cast requires the
		// owner principal to be a DSUser.
		DSUser owner = (DSUser) dsSession.getObject(objOwner.getHandle(),
				new DSSelectSet(new String[]
					{ "domain" }));
		props.setPropValue("domain", owner.getDomain());

		// The group is owned by the object's owner, who also becomes its only member.
		// replaceDestinations then makes it the object's membershipGroup link.
		DSHandle dsGroupHandle = dsSession.createGroup(props, objOwner);
		dsGroup = (DSGroup) dsSession.makeEmptyObject(dsGroupHandle);

		dsGroup.addMember(objOwner);

		dsObj.replaceDestinations("membershipGroup", new DSObject[]
			{ dsGroup });
	}

	/**
	 * Return an array of class names that are derived from then workspace class
	 *
	 * @param dsSession
	 *            DSSession
	 * @throws DSException
	 * @return String[]
	 */
	private String[] getWorkspaceClasses(DSSession dsSession)
			throws DSException
	{
		ArrayList<String> onlyWorkspaces = new ArrayList<String>();

		// Keeps every class name for which isTypeOf "Workspace" holds. The list filters the
		// deleted-link query in restoreDocuments.
		DSClass[] dsClasses = dsSession.getDSClasses();
		for (int i = 0; i < dsClasses.length; i++)
		{
			String thisClassName = dsClasses[i].getName();
			if (dsSession.isTypeOf(thisClassName, "Workspace"))
			{
				onlyWorkspaces.add(thisClassName);
			}
		}
		return onlyWorkspaces.toArray(new String[onlyWorkspaces.size()]);
	}

}
