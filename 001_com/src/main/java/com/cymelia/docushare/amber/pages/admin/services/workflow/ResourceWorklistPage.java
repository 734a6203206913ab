/*
 * Lists the workflow tasks assigned to one user, named by the id request parameter, and builds
 * that user's display title. The title has the same format as ReportsPage.transformMember. The
 * Ready, Active, Done, Aborted and Passive checkboxes are combined into a bit mask. The page then
 * asks the workflow manager for the user's workflows, and in each one for the user's tasks that
 * match the mask. It makes one TaskReport per task, holding the task ID, task name, workflow ID
 * and workflow name. Each request queries the manager directly and does not use the static caches
 * of ReportsPage.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/************************************************************************
 * Action class for the Workflow Resource Worklist page.
 ************************************************************************/
public abstract class ResourceWorklistPage extends ServicePage implements LicenseCheckPage
{

    // instance fields
    private DSWorkflowManager wfmgr = null;
    protected TaskReport[] mTaskReport = null;
    protected String mUserTitle = null;
    protected String mHandle = null;
    /**
     * Each flag is true when the matching checkbox parameter is present; the view can read them to
     * show which states were chosen.
     */
    protected boolean mShowReady = false;
    protected boolean mShowActive = false;
    protected boolean mShowDone = false;
    protected boolean mShowAborted = false;
    protected boolean mShowPassive = false;

    /*************************************************************************
     * Main processing logic for this page.
     *************************************************************************/
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
    {
      try
      {
        DSAdminSession adminSession = mDSSession.getAdminSession();
        // Same cast as in ReportsPage: a session of any other class throws ClassCastException, and
        // the outer catch passes it to redirect.
        wfmgr = (( com.cymelia.docushare.impl.client.DSSessionImpl )adminSession).getDSWorkflowManager("123");
      	mHandle          = mRequest.getParameter("id");
         
        // The user handle is built straight from the id parameter, which is also used as the id
        // shown in the title.
        DSHandle userHandle	= new DSHandle(mHandle);
        // An object that is not a user throws ClassCastException here, which ends in redirect.
        DSUser user = (DSUser)mDSSession.getObject(userHandle);
        
        StringBuffer value = new StringBuffer();
        String lastName = (String)user.get("last_name");
        String firstName = ((user.get("first_name") != null) ? (String)user.get("first_name") : null);
        value.append(lastName);
        if (firstName != null)
        {
            value.append(", ");
            value.append(firstName);
        }
        value.append(" (");
        value.append(mHandle.toString());
        if (isDomainEnabled())
        {
            value.append(", ");
            value.append(user.getUserName());
            value.append(":");
            value.append(user.getDomain());
        }
        value.append(")");
        mUserTitle = value.toString();

        // get the criteria
        mShowReady = aRequest.getParameter("Ready") != null ? true : false;
        mShowActive = aRequest.getParameter("Active") != null ? true : false;
        mShowDone = aRequest.getParameter("Done") != null ? true : false;
        mShowAborted = aRequest.getParameter("Aborted") != null ? true : false;
        mShowPassive = aRequest.getParameter("Passive") != null ? true : false;

        // task state mask: ready 1, active 2, done 4, aborted 8, passive 0x10
        int display = 0;
        if (mShowReady)
        {
            // For example, with Ready and Done checked the mask is 1 | 4 = 5.
            display |= 1;
        }
        if (mShowActive)
        {
            display |= 2;
        }
        if (mShowDone)
        {
            display |= 4;
        }
        if (mShowAborted)
        {
            display |= 8;
        }
        if (mShowPassive)
        {
            display |= 0x10;
        }


        DSWorkflowID[] wfids = wfmgr.getResourceWorkflows(userHandle);
        ArrayList taskList = new ArrayList();
        for (int i=0; i < wfids.length; i++)
        {
            // The mask is passed on, so only this user's tasks in the chosen states are returned
            // for each workflow.
            DSTaskID[] tasks = wfmgr.getResourceTasks(wfids[i], userHandle, display);
            for (int x=0; x < tasks.length; x++)
            {
                // The workflow is looked up again for each task, and its name is fetched per task,
                // so each task costs three more manager calls.
                DSWorkflowID wfId =  wfmgr.getTaskWorkflow(tasks[x]);
                String wfName = wfmgr.getWorkflowName(wfId);
                taskList.add(new TaskReport(tasks[x].getValue(), wfmgr.getTaskName(tasks[x]), wfId.getValue(), wfName));
            }
        }
        // Converts the raw list into the typed array that the page exposes.
        mTaskReport = (TaskReport [])taskList.toArray(new TaskReport [taskList.size()]);
        return;
      }
      catch(Exception ex)
      {
          // Any failure in the lookups or casts is passed to redirect, and whatever it returns is
          // thrown.
          throw redirect(ex);
      }
    }

    public final long getDSLicenseCode()
    {
        // Same fixed license code as ReportsPage.
        return 28L;
    }

    /*************************************************************************
     * Overrides the cleanup method to null out fields in the Amber bean that
     * are not changed, otherwise there will be strange behaviors between
     * pages.
     *************************************************************************/
    protected void cleanup()
    {
      // mUserTitle and mHandle are not reset here; process overwrites them on its next call.
      super.cleanup();

      mTaskReport = null;
      mShowReady = false;
      mShowActive = false;
      mShowDone = false;
      mShowAborted = false;
      mShowPassive = false;
    }

}
