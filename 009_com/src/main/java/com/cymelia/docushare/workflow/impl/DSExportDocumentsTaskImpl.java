/*
 * Exports a set of documents to a target in one call. perform requires the EXPORT_TARGET and
 * DOCUMENT_HANDLES attributes. It resolves each comma-separated handle to itself when it is a
 * document, version or approvable, or to the document-like members of a container. The collected
 * handles go to DSSession.exportContent. The setters forward to the remote stub tTask stored by
 * setRemoteDSTask and wrap RemoteException as DSException with NETWORK_COMMUNICATION_PROBLEM.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSApprovable;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.workflow.DSExportDocumentsTask;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <P>Implementation of the DSExportDocumentsTask interface.
 *
 */
public class DSExportDocumentsTaskImpl
     extends DSSynchronousTaskImpl
     implements DSExportDocumentsTask, Serializable
{

     /**
      * Null until setRemoteDSTask runs; every forwarding method and perform dereference it.
      */
     private RemoteDSExportDocumentsTask tTask	= null;    /* Remote Task of this Task. */

    /**
     * Catch the impl object's stub so that we can get at it later.
     *
     * @param DStask
     *        The DSTask object of this Task object.
     */
    public void setRemoteDSTask(
	RemoteDSTask DStask) {

	super.setRemoteDSTask(DStask);

	// The cast throws ClassCastException if the stub is not a RemoteDSExportDocumentsTask.
	tTask = (RemoteDSExportDocumentsTask) DStask;
    }

    /**
     * Export target
     * @param exportTarget export target
     */
    public void setExportTarget(String exportTarget)
    	throws DSException
    {
	try {
            tTask.setExportTarget(exportTarget);
	} catch(RemoteException ex) {
            throw new DSException(
                DSException.NETWORK_COMMUNICATION_PROBLEM,
                ex
            );
        }
    }

    public void addDocument(
	String docHandle) throws DSException {

    	try {
    	    tTask.addDocument(docHandle);

    	} catch(RemoteException ex) {

    	    throw new DSException(
		DSException.NETWORK_COMMUNICATION_PROBLEM,
		ex
	    );

    	}
    }

    /**
     * Add a collection of Documents to the list
     * @param collectionHandle handle of the collection
     */
    public void addCollection(
        String collectionHandle)
            throws DSException
    {
	try {
            tTask.addCollection(collectionHandle);
        } catch(RemoteException ex) {

            throw new DSException(
                DSException.NETWORK_COMMUNICATION_PROBLEM,
                ex
            );
        }
    }

    /**
     * <P>Nothing is to be loaded.
     *
     * @exception
     *            DSException on error.
     */
    public final void load(
    ) throws DSException {

    }
    /**
     * The loop has no per-handle catch, so one handle that cannot be resolved aborts the whole
     * export. Every exception, including the DSExceptions thrown here, is wrapped again by the
     * outer catch.
     */
    public final void perform(
    ) throws DSException {

        try {
            // Both attributes are checked before any session is opened, so a missing one fails
            // without touching the repository.
            String exportTarget = (String) getAttribute("EXPORT_TARGET");
            if (exportTarget == null) {
                throw new DSException(
                            DSException.WORKFLOW_MISSING_REMOTE_TASK_ATTRIBUTE,
                            "Missing export target");
            } else {
              System.out.println("DSExportDocumentsTaskImpl.perform(): exportTarget = " +
                               exportTarget);
            }
            String docHandles = (String) getAttribute("DOCUMENT_HANDLES");
            if (docHandles == null) {
                throw new DSException(
                            DSException.WORKFLOW_MISSING_REMOTE_TASK_ATTRIBUTE,
                            "Missing document handles");
            }
            System.out.println("docHandles = " + docHandles);

	    // The session is obtained through the remote stub's workflow.
	    DSSession dsSession = WorkflowUtility.getDSSession(tTask.getWorkflow());

	    ArrayList listHandles = new ArrayList();
            if (docHandles != null) {
	        StringTokenizer st = new StringTokenizer(docHandles, ",");
                while (st.hasMoreTokens()) {
                    String handle = st.nextToken().trim();
		    DSObject dsObj = dsSession.getObject(
				new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
                    if (dsObj instanceof DSDocument || dsObj instanceof DSVersion
                    		|| dsObj instanceof DSApprovable) {
			// Direct document-like entries are added by re-parsing the handle text, while
			// container members below use the handle the object reports.
			listHandles.add(new DSHandle(handle));
			System.out.println("listHandles added " + handle);

		    } else {
			// Containers are followed the same way the email task follows them: over "workspace"
			// links for a workspace and "containment" links otherwise. Only document-like members
			// are kept.
			String linkType = "containment";
			if (dsObj instanceof DSWorkspace)
			   linkType = "workspace";
	                DSObjectIterator objItr = dsObj.getDestinations(
				linkType, 1, DSSelectSet.NO_PROPERTIES);
	                while (objItr.hasNext()) {
	                      DSObject obj = objItr.nextObject();
	                      if (obj instanceof DSDocument || obj instanceof DSVersion
                    		|| obj instanceof DSApprovable) {
				  DSHandle dshandle = obj.getHandle();
				  listHandles.add(dshandle);
                                  System.out.println(handle + ": listHandles added " + dshandle.toString());
	                      }
			}
		    }
		}
	    }
	    // Example: handles naming only empty containers leave the list empty, so perform returns
	    // normally without calling exportContent.
	    if (listHandles.size() == 0) {
                    System.out.println("No document to export!");
		    return;
	    }

	    DSHandle[] handles =
	    	(DSHandle[]) listHandles.toArray(new DSHandle[listHandles.size()]);
            // exportContent returns a count, and that count is only printed.
            int did = dsSession.exportContent(handles, exportTarget, true);
	    System.out.println("DSExportDocumentsTaskImpl.perform(): exported "
		+ did + " documents");

        } catch (Exception ex) {
            throw new DSException(ex);
        }
    }	

}  // End of DSExportDocumentsTaskImpl Class.
