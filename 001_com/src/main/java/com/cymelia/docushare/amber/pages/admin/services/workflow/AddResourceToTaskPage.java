/*
 * Loads a workflow and one of its tasks from the wid and tid request parameters, optionally
 * assigns the task a new resource, and collects every User with selected attributes into mUsers.
 * process fills the three protected fields, and cleanup clears them. Any exception along the way
 * becomes a redirect.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AddResourceToTaskPage extends DSObjectPage implements LicenseCheckPage {
    /**
     * These are set by process and cleared by cleanup, so subclasses can read them only between
     * those calls.
     */
    protected DSWorkflow mWorkflow = null;
    protected DSTask mTask = null;
    protected Attribute[] mUsers = null;
    
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
            throws ServletException {
        DSWorkflowManager wfmgr = null;
        try {
            mLogger.info("retrieve DSWorkflowManagerImpl instance...");
            // the admin session gives access to the DSWorkflowManager
            DSAdminSession adminSession = mDSSession.getAdminSession();
	    wfmgr = ((DSSessionImpl)adminSession).getDSWorkflowManager("123");
	    mLogger.info("wfmgr = " + wfmgr);
            // Integer.parseInt throws if wid or tid is missing or not numeric. The catch then
            // redirects, leaving the later fields null.
            mWorkflow = wfmgr.getWorkflow(new DSWorkflowID(Integer.parseInt(
                    mRequest.getParameter("wid"))));
            mTask = mWorkflow.getTask(new DSTaskID(Integer.parseInt(
                 mRequest.getParameter("tid"))));
            
            // set resource if one is available
            if(mRequest.getParameter("resource") != null) {
                // The resource is set before users are listed, so a failing setResource skips the
                // listing and redirects.
                mTask.setResource(new DSHandle(mRequest.getParameter("resource")));
            }
            
            // The select set limits fetched attributes to title, last and first name, username and
            // domain. The result is stored as an Attribute array.
            DSObjectIterator iter = mDSSession.instances("User", new DSSelectSet(
                    new String[] {"Object.title", "User.last_name", "User.first_name",
                    "User.username", "User.domain",}));
            
            mUsers = transformMembers(iter);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw redirect(ex);
        }
    }
    
    public long getDSLicenseCode() {
	return 28L;
    }
    
    /**
     * Clears the per-request fields after the base cleanup has run.
     */
    protected void cleanup()
    {
        super.cleanup();
        mWorkflow = null;
        mTask = null;
        mUsers = null;
    }
}
