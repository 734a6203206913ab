/*
 * Moves a document from its current parent collections or workspaces to one or more target
 * containers, as a synchronous workflow task. The setters forward the document handle, the target
 * handles and an optional parent to remove to the remote task. perform reads these back as the
 * attributes DSObjectHandle, CollectionHandles and ParentHandleToRemove. With a single target and
 * a parent to remove, perform first tries one replaceSources call. Otherwise, or if that cannot
 * apply, it links the document to each target and then unlinks old parents. Failures are logged,
 * not thrown.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.workflow.DSMoveDocumentTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DSMoveDocumentTaskImpl extends DSSynchronousTaskImpl
    implements DSMoveDocumentTask, Serializable {

    /**
     * Shared by all instances; the debug, info and error output of perform goes here.
     */
    private static Logger mLogger = Logger.getLogger("com.cymelia.docushare.workflow.drala");
    /**
     * Typed view of the remote task, set in setRemoteDSTask; the three setters need it set first
     * or they dereference null.
     */
    private RemoteDSMoveDocumentTask tTask = null;

    /**
     * Keeps the base-class reference plus a cast copy; a remote task of another type fails here
     * with ClassCastException.
     */
    public void setRemoteDSTask(RemoteDSTask remoteTask) {
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDSMoveDocumentTask) remoteTask;
    }

    /**
     * Each setter forwards one value to the remote task and turns a RemoteException into a
     * DSException flagged as a network problem.
     */
    public void setDSObjectHandle(String dshandle)
        throws DSException {
        try {
            tTask.setDSObjectHandle( dshandle );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    public void addCollectionHandle(String dshandle)
        throws DSException {
        try {
            tTask.addCollectionHandle( dshandle );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    /**
     * Optional: when set, perform unlinks only parents tied to this handle instead of every old
     * parent.
     */
    public void setParentHandleToRemove(String dshandle)
            throws DSException {
        try {
            tTask.setParentHandleToRemove( dshandle );
        } catch ( RemoteException ex )  {
            throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, ex );
        }
    }

    /**
     * Nothing to load; all input is read from task attributes in perform.
     */
    public final void load() throws DSException {
    }

    public final void perform() throws DSException {
       if( mLogger.isDebugEnabled() )
        mLogger.debug("DralaMoveDocumentTask.perform()");

    	try {
    	    String docHandle = null;

    	    // A missing document or target list only logs an error, and perform returns without
    	    // throwing.
    	    docHandle = (String) getAttribute("DSObjectHandle");
    	    if (docHandle == null) {
    	        mLogger.error("Missing target dsobject handle!");
    	        return;
    	    }

            String collectionHandles = (String) getAttribute("CollectionHandles");
            if (collectionHandles == null) {
                mLogger.error("Missing target collection handle");
                return;
            }

    	    DSTask dsTask=this;
            DSWorkflow workflow = dsTask.getWorkflow();
            DSSession dssession = WorkflowUtility.getDSSession(workflow);
    	    // Fast path for moving
    	    //
            String sfrom = (String) getAttribute("ParentHandleToRemove");
            mLogger.info("Object to move " + docHandle + " from " + sfrom + " to " + collectionHandles);
    	    // Fast path only for exactly one target (no comma) plus a parent to remove; for
    	    // example "h1" with a parent qualifies, while "h1,h2" goes straight to the general
    	    // move.
    	    if (!collectionHandles.contains(",") && sfrom != null) {

                DSObject ruleObject = dssession.getObject(new DSHandle(sfrom));

                DSObject to = dssession.getObject((new DSHandle(collectionHandles)));

                // From

                DSObject objectToMove = dssession.getObject(new DSHandle(docHandle));
                // The link types over which this document's class can sit in a container; its
                // parents are looked up over all of them.
                String[] linkTypes = objectToMove.getDSClass().getContainerDestinationFor();
                DSObjectIterator parentsIter =
                    objectToMove.getSources(linkTypes, false, DSSelectSet.NO_PROPERTIES);
                ArrayList<DSHandle> removeParents = new ArrayList<DSHandle>();
                // replaceSources works over one link type, so a mix of types among qualifying
                // parents ends the fast path.
                boolean punt = false;
                String moveLinkType = null;

                // The outer loop stops once punt is set; the inner break only leaves the link-type
                // loop.
                for (; parentsIter.hasNext() && !punt; ) {
                    DSObject nextParent = parentsIter.nextObject();
                    for (String linkType : linkTypes) {
                        // A parent qualifies when it is ruleObject itself joined over this link
                        // type, or when ruleObject is among its sources over this link type, as
                        // tested by the helper below.
                        if ((nextParent.getHandle().equals(ruleObject.getHandle())
                             && objectToMove.isDestinationFrom(linkType, nextParent))
                            || isDestinationFrom(ruleObject, nextParent, linkType)) {
                            removeParents.add(nextParent.getHandle());
                            if (moveLinkType == null) {
                                moveLinkType = linkType;
                            } else if (moveLinkType != linkType) {
				// If there are a mix of link types
				// we punt on the fast move
                                mLogger.info("Punting fast method too many destination types");
                                punt = true;
                                break;
                            }
                        }
                    }
                }
                parentsIter.close();

                // Needs one shared link type and a target whose class accepts that type as a
                // container source; if no parent qualified or no type matches, control falls
                // through to the general move.
                if (!punt && moveLinkType != null) {
                    DSClass cl = to.getDSClass();
        
                    for (String ty : cl.getContainerSourceFor()) {
                        if (ty.equals(moveLinkType)) {
                            DSHandle nparents[] = new DSHandle[] { to.getHandle() };
                            mLogger.debug("Have " +
                                          removeParents.toArray(new DSHandle[removeParents.size()]));
                            mLogger.debug("also " + nparents);
                            // Swaps all qualifying parents for the single target in one call, then
                            // returns without running the general path.
                            dssession.replaceSources(objectToMove.getHandle(),
                                                     removeParents.toArray(new DSHandle[removeParents.size()]),
                                                     nparents,
                                                     moveLinkType);
                            return;
                        }
                    }
                }
                // fall through to the general move below
            }

    	    // Fetched again here because the fast path may not have run or may have fallen
    	    // through.
    	    DSObject dsObject = dssession.getObject( new DSHandle( docHandle ) );

        	// get current containers or workspaces
        	DSObjectIterator itrCol = dsObject.getSources(new String[] { "containment", "draftContainment" }, false, null);
        	// Both lists are requested before the adds below and are walked only in the final
        	// branch, when no parent to remove is given.
        	DSObjectIterator itrWS = dsObject.getSources("workspace", false, null);

    	    if( mLogger.isInfoEnabled() )
        	    mLogger.info("DralaMoveDocumentTask.perform(): moving document "+docHandle);

        	boolean movedCol = false;
        	boolean movedWS = false;
        	boolean added = false;
        	// add new containers or workspaces
    		String newContainers = "";
    		// Handles of targets that are collections or workspaces; parents in this set are kept
    		// in the ParentHandleToRemove branch.
    		HashSet<String> newParents = new HashSet<String>();
    	    StringTokenizer st = new StringTokenizer(collectionHandles, ",");
    	    while (st.hasMoreTokens()) {
    	        // Tokens are trimmed, so "a, b" and "a,b" name the same targets.
    	        String handle = st.nextToken().trim();
    	        newContainers += "[" + handle + "]";
        	    DSObject container = dssession.getObject( new DSHandle( handle ) );

        	    String linkType=null;
        	    if(container.isTypeOf("Collection")) {
        	        linkType="containment";
                    newParents.add(handle);
                    movedCol = true;
                    // Drafts are linked into a collection over draftContainment instead of
                    // containment.
                    if (dsObject.isTypeOf("Document") && ((DSDocument)dsObject).isDraft()) {
                        linkType = "draftContainment";
                    }
    		    }  else if(container.isTypeOf("Workspace")) {
    		        linkType="workspace";
    		        movedWS = true;
                    newParents.add(handle);
    		    }
        	    // A target that is neither a collection nor a workspace is skipped and does not
        	    // count as added, though its handle stays in the bracketed list.
        	    if (linkType == null)
        	        continue;
        	    try {
        		    dsObject.addSource(linkType, container );
        		    added = true;
        		    mLogger.info("DralaMoveDocumentTask.perform(): added source to "+container.getHandle());
        	    } catch(Exception ex) {
        	        mLogger.error( ex );
        	        // a target that already holds the document counts as reached
        	        if (dsObject.isDestinationFrom(linkType, container)) added = true;
        	    }

    	    }

            // Old parents are removed only after at least one target was linked, so a move with no
            // usable target leaves the document where it was.
            if (!added) {
                mLogger.error("DralaMoveDocumentTask.perform(): no target added, keeping previous parents of " + docHandle);
                return;
            }

            // With a parent handle given, only parents tied to it are unlinked; otherwise every
            // old parent that is not a target is.
            String parentToRemove = (String) getAttribute("ParentHandleToRemove");
            if (parentToRemove != null) {
                DSHandle parentHandle = new DSHandle(parentToRemove);
                DSObject container = dssession.getObject(parentHandle, DSSelectSet.NO_PROPERTIES);

                // This lookup runs after the adds, so new targets appear among the parents; the
                // newParents checks keep them.
                String[] linkTypes = dsObject.getDSClass().getContainerDestinationFor();
                DSObjectIterator parentsIter =
                    dsObject.getSources(linkTypes, false, DSSelectSet.NO_PROPERTIES);

                for (; parentsIter.hasNext(); ) {
                    DSObject possibleParentToRemove = parentsIter.nextObject();
                    mLogger.info("possible parent " + possibleParentToRemove);
                    if (possibleParentToRemove.isTypeOf("Collection")) {
                        // A collection parent qualifies when it is the given parent itself or
                        // WorkflowUtility.isDestinationFrom reports a link between them over
                        // containment or workspace.
                        if (container.equals(possibleParentToRemove) ||
                            WorkflowUtility.isDestinationFrom(container, possibleParentToRemove,
                                                              new String[] { "containment", "workspace" })) {
                            if (!newParents.contains(
                                possibleParentToRemove.getHandle().toString())) {
                                // Unlinks over whichever link type the document actually uses for
                                // that parent.
                                if (dsObject.isDestinationFrom("draftContainment", possibleParentToRemove)) {
                                    dsObject.removeSource("draftContainment", possibleParentToRemove);
                                } else {
                                    dsObject.removeSource("containment", possibleParentToRemove);
                                }
                            }
                        } else {
                            mLogger.info("skip1");
                        }
                    } else if (possibleParentToRemove.isTypeOf("Workspace")) {
                        // Workspace parents use the local helper over the workspace link type
                        // only.
                        if (container.equals(possibleParentToRemove) ||
                            isDestinationFrom(container, possibleParentToRemove, "workspace")) {
                            if (!newParents.contains(
                                possibleParentToRemove.getHandle().toString())) {
                                dsObject.removeSource("workspace", possibleParentToRemove);
                            }
                        } else {
                            mLogger.info("skip2");
                        }
                    } else {
                        mLogger.error("Linktype unexpected " + possibleParentToRemove);
                    }
                }
            } else {
                // remove previous containers
                for (int i = 0; i < itrCol.size(); i++) {
                    // Each loop runs size() times, advancing with nextObject over the parents
                    // found before the adds.
                    DSObject prevCol = itrCol.nextObject();
                    String prevColHandle = prevCol.getHandle().toString();
                    // This is an exact test against the bracketed list, so only a handle that is
                    // itself a target counts as kept.
                    if (newContainers.indexOf("[" + prevColHandle + "]") <= -1) {
                        if (dsObject.isDestinationFrom("draftContainment", prevCol)) {
                            dsObject.removeSource("draftContainment", prevCol);
                        } else {
                            dsObject.removeSource("containment", prevCol);
                        }
                        mLogger.info("DralaMoveDocumentTask.perform(): removed previous source to " + prevColHandle);
                    }
                }
                // remove previous workspaces
                for (int i = 0; i < itrWS.size(); i++) {
                    // Same exact bracket test as for collections, e.g. with "[a][b]" a workspace
                    // "a" stays and "c" is unlinked.
                    DSObject prevWS = itrWS.nextObject();
                    String prevWSHandle = prevWS.getHandle().toString();
                    if (newContainers.indexOf("[" + prevWSHandle + "]") <= -1) {
                        dsObject.removeSource("workspace", prevWS);
                        mLogger.info("DralaMoveDocumentTask.perform(): removed previous source to " + prevWSHandle);
                    }
                }
            }

    	} catch (Exception e) {
    	    // Any failure, even after some links have already changed, is printed and logged but
    	    // not rethrown.
    	    e.printStackTrace();
            mLogger.error("DralaMoveDocumentTask.perform(): " + e);
    	}
    }

    /**
     * True when uparent's handle appears among iparent's sources over link type ld; a DSException
     * becomes a RuntimeException, which perform's catch logs.
     */
    private boolean isDestinationFrom(DSObject uparent, DSObject iparent, String ld) {
        try {
            DSObjectIterator iter =
                iparent.getSources(ld, true, DSSelectSet.NO_PROPERTIES);

            for (; iter.hasNext(); ) {
                DSObject t = iter.nextObject();
                if (t.getHandle().equals(uparent.getHandle())) {
                    return true;
                }
            }

            return false;
        }
        catch(DSException dse) {
            dse.printStackTrace();
            throw new RuntimeException("got unexpected DSException");
        }
    }

}
