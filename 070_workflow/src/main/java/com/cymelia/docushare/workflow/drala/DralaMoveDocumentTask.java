/*
 * Moves a repository object into one or more target containers in a synchronous workflow step.
 * With one target and a ParentHandleToRemove rule object, perform first tries to swap the matching
 * parents for the target in a single replaceSources call. Otherwise it links the object to each
 * comma-separated target, stops if no target was reached, and then removes either the parents tied
 * to ParentHandleToRemove or all earlier parents that are not targets.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Key;
import com.zalbetra.workflow.SynchronousTask;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DralaMoveDocumentTask extends SynchronousTask
{

	/**
	 * Static logger shared by every instance of the task.
	 */
	private static Logger mLogger = Logger.getLogger("com.cymelia.docushare.workflow.drala");
	
	public DralaMoveDocumentTask(Key arg0)
	{
		super(arg0);
	}

	public void initialized()
	{
		if (!attributeExists("Task_Initialized", false)) {
			addAttribute("Task_Initialized", "false", "java.lang.String", false);
		}
	}

	public final void perform()
	{
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("DralaMoveDocumentTask.perform()");
		}

		try {
			String docHandle = null;
			docHandle = (String) getAttribute("DSObjectHandle", false);
			if (docHandle == null) {
				mLogger.error("Missing target dsobject handle!");
				return;
			}

			String collectionHandles = (String) getAttribute("CollectionHandles", false);
			if (collectionHandles == null)
			{
				mLogger.error("Missing target collection handle");
				return;
			}

			DSTask dsTask = DSTaskWrapper.wrapTask(this);
			DSWorkflow workflow = dsTask.getWorkflow();
			DSSession dssession = WorkflowUtility.getDSSession(workflow);
			
			// The shortcut needs exactly one target, recognised by the absence of a comma, and a
			// rule handle; otherwise control falls through to the general path below.
			if(!collectionHandles.contains(",")){
				String ruleHandle = (String) getAttribute("ParentHandleToRemove", false);
				if(ruleHandle!=null){
					DSObject ruleObject = dssession.getObject(new DSHandle(ruleHandle));
					DSObject collectionObject = dssession.getObject(new DSHandle(collectionHandles));
					DSObject objectToMove = dssession.getObject(new DSHandle(docHandle));
					
					
					//Check to make sure it's in the parents
					String[] linkTypes = objectToMove.getDSClass().getContainerDestinationFor();

					DSObjectIterator parentsIter = objectToMove.getSources(linkTypes,false,DSSelectSet.NO_PROPERTIES);
					ArrayList<DSHandle> removeParents = new ArrayList<DSHandle>();
					
					boolean punt = false;
					String moveLinkType = null;
					// A parent is collected only if the rule object links to it under one of the
					// object's container link types; once one type has matched, a match under
					// another sets punt and ends the scan.
					while(parentsIter.hasNext() && !punt){
						DSObject nextParent = parentsIter.nextObject();
						for(String linkType : linkTypes){
							if (nextParent.isDestinationFrom(linkType, ruleObject)){
								removeParents.add(nextParent.getHandle());
								if(moveLinkType==null)
									moveLinkType = linkType;
								else if (moveLinkType!=linkType){
									punt = true;
									break;
								}
							}
						}
					}
					parentsIter.close();

					// Runs only when at least one parent matched under a single link type, and
					// uses replaceSources only if the target's class lists that type as a
					// container source; any other outcome continues to the general path with
					// nothing changed.
					if(!punt&&moveLinkType!=null){
						//we've made it this far...now check the End point
						DSClass collectionClass = collectionObject.getDSClass();	
							//get the possible linktypes from the collection class by iterating over them
						String[] destinationLinkTypes = collectionClass.getContainerSourceFor();
						for(String sourceType : destinationLinkTypes){
							if(sourceType.equals(moveLinkType)){
								DSHandle[] newParents = {collectionObject.getHandle()};
								// Swaps all collected parents for the target in one call, then
								// returns, so the add and remove steps below are skipped.
								dssession.replaceSources(objectToMove.getHandle(), removeParents.toArray(new DSHandle[0]), newParents, moveLinkType);
								return;
							}
						}
					}
				}
			}

			DSObject dsObject = dssession.getObject(new DSHandle(docHandle));

			// Earlier collection and workspace parents are fetched before any link is added; the
			// removal loops near the end walk these iterators.
			DSObjectIterator itrCol = dsObject.getSources(new String[] { "containment", "draftContainment" }, false, null);
			DSObjectIterator itrWS = dsObject.getSources("workspace", false, null);

			if (mLogger.isInfoEnabled()) {
				mLogger.info("DralaMoveDocumentTask.perform(): moving document " + docHandle);
			}

			boolean movedCol = false;
			boolean movedWS = false;
			boolean added = false;
			String newContainers = "";
			// Targets are split on commas and trimmed, and each is recorded in brackets before its
			// type is checked, so "A, B" gives newContainers "[A][B]".
			StringTokenizer st = new StringTokenizer(collectionHandles, ",");
			while (st.hasMoreTokens()) {
				String handle = st.nextToken().trim();
				newContainers = newContainers + "[" + handle + "]";
				DSObject container = dssession.getObject(new DSHandle(handle));
				String linkType = null;
				// Collections take a containment link, or draftContainment when the object is a
				// draft document; workspaces take a workspace link; any other target type is
				// skipped and cannot set added.
				if (container.isTypeOf("Collection")) {
					linkType = "containment";
					movedCol = true;
					if (dsObject.isTypeOf("Document") && ((DSDocument) dsObject).isDraft()) {
						linkType = "draftContainment";
					}
				}
				else if (container.isTypeOf("Workspace")) {
					linkType = "workspace";
					movedWS = true;
				}
				if (linkType == null) {
					continue;
				}
				try {
					dsObject.addSource(linkType, container);
					added = true;
					mLogger.info("DralaMoveDocumentTask.perform(): added source to " + container.getHandle());
				}
				catch (Exception ex) {
					mLogger.error(ex);
					// a target that already holds the object counts as reached
					if (dsObject.isDestinationFrom(linkType, container)) added = true;
				}
			}

			// Nothing is removed unless at least one target link exists, so a move in which every
			// add failed leaves the object where it was.
			if (!added) {
				mLogger.error("DralaMoveDocumentTask.perform(): no target added, keeping previous parents of " + docHandle);
				return;
			}

			// With a named parent, only parents tied to it are removed; the iterator is read after
			// the adds, so the new targets are also tested here.
			String parentToRemove = (String) getAttribute("ParentHandleToRemove", false);
			if (parentToRemove!=null) {
				//in this case, we want to remove the parent we came from
				DSHandle parentHandle = new DSHandle(parentToRemove);
				DSObject container = dssession.getObject(parentHandle, DSSelectSet.NO_PROPERTIES);

				String[] linkTypes = dsObject.getDSClass().getContainerDestinationFor();
				DSObjectIterator parentsIter = dsObject.getSources(linkTypes, false,
						DSSelectSet.NO_PROPERTIES);
				while (parentsIter.hasNext()) {
					DSObject possibleParentToRemove = parentsIter.nextObject();
					// A collection parent is dropped when WorkflowUtility.isDestinationFrom
					// matches it against the named container for containment or workspace links,
					// using draftContainment if the object is held that way and containment
					// otherwise.
					if (possibleParentToRemove.isTypeOf("Collection")) {
						if (WorkflowUtility.isDestinationFrom(container, possibleParentToRemove, new String[] {
								"containment", "workspace" })) {
							if (dsObject.isDestinationFrom("draftContainment", possibleParentToRemove)) {
								dsObject.removeSource("draftContainment", possibleParentToRemove);
							}
							else {
								dsObject.removeSource("containment", possibleParentToRemove);
							}
						}
					}
					else if (possibleParentToRemove.isTypeOf("Workspace")) {
						// A workspace parent is dropped when it is itself a workspace-link
						// destination of the named container; other parent types are only logged.
						if (possibleParentToRemove.isDestinationFrom("workspace", container)) {
							dsObject.removeSource("workspace", possibleParentToRemove);
						}
					}else{
						mLogger.error("Linktype unexpected "+possibleParentToRemove);
					}
				}
			} else {
				//remove all collections and workspaces that were a previous container, so long as they are not the new ones.
				for(int i = 0; i < itrCol.size(); i++)
				{
					// Loops itrCol.size() times calling nextObject, removing each old collection
					// parent that is not among the targets through whichever containment link
					// holds it.
					DSObject prevCol = itrCol.nextObject();
					String prevColHandle = prevCol.getHandle().toString();
					// newContainers holds bracketed handles, for example "[A][B]", and each handle
					// is matched with its brackets, so only an old parent that is also a new
					// container is kept.
					if(newContainers.indexOf("[" + prevColHandle + "]") > -1) continue;
					if (dsObject.isDestinationFrom("draftContainment", prevCol)) {
						dsObject.removeSource("draftContainment", prevCol);
					}
					else {
						dsObject.removeSource("containment", prevCol);
					}
					mLogger.info("DralaMoveDocumentTask.perform(): removed previous source to " + prevColHandle);
				}

				// Workspace parents get the same target check and are removed through the
				// workspace link alone.
				for(int i = 0; i < itrWS.size(); i++)
				{
					DSObject prevWS = itrWS.nextObject();
					String prevWSHandle = prevWS.getHandle().toString();
					if(newContainers.indexOf("[" + prevWSHandle + "]") > -1) continue;
					dsObject.removeSource("workspace",  prevWS);
					mLogger.info("DralaMoveDocumentTask.perform(): removed previous source to " + prevWSHandle);
				}
			}
		}
		catch (Exception e) {
			// Any failure is logged and swallowed, so links added before it stay in place and the
			// task still returns normally.
			mLogger.error("DralaMoveDocumentTask.perform(): " + e);
		}
	}
}
