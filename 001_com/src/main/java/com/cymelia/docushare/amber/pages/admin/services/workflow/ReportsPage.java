/*
 * Builds the workflow admin report: workflow counts per status code, the number of users, how many
 * cached workflows started within the last hour, day, week and 30 days, and a per-user table of
 * active, done and total assigned tasks. process locks the static workflowStartTime map, reads the
 * counts from the workflow manager, then calls reloadEngineState so the four static maps match the
 * engine before getWorkflowsByTime and the per-user task counters read them. The user table is
 * built only when the request has no sort parameter, and it is stored in the HTTP session inside a
 * ReportsSession. A request with sort reads that stored table back, so it relies on an earlier
 * unsorted request in the same session. Both paths end by sorting the table with
 * ResourceReportComparator.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/************************************************************************
 * Action class for All Reports page.
 ************************************************************************/
public abstract class ReportsPage extends ServicePage implements LicenseCheckPage
{

    // instance fields
    protected int mActiveWorkflows = 0;
    protected int mCompletedWorkflows = 0;
    protected int mUnactivatedWorkflows = 0;
    protected int mAbortedWorkflows = 0;
    protected int mResources = 0;
    /**
     * Each window counter holds how many cached workflows have a root-task start time no older
     * than that window, counted from a single moment taken in process.
     */
    protected int mWorkflowsLastHour = 0;
    protected int mWorkflowsLastDay = 0;
    protected int mWorkflowsLastWeek = 0;
    protected int mWorkflowsLastMonth = 0;

    /**
     * Per-column toggles that flip between 0 and 1 when the sort parameter names that column; the
     * comparator takes its direction from the order request parameter, not from these fields.
     */
    protected int mIdOrder = 0;
    protected int mNameOrder = 0;
    protected int mActiveOrder = 0;
    protected int mCompletedOrder = 0;
    protected int mAssignedOrder = 0;
    /**
     * Rows of the per-user table, either built fresh or taken from the session on each process
     * call; Arrays.sort reorders this array in place.
     */
    protected ResourceReport[] mResourceReport = null;

    /**
     * Fetched again at the start of every process call; reloadEngineState receives it as a
     * parameter rather than reading this field.
     */
    private DSWorkflowManager wfmgr = null;
    /**
     * Session attribute key under which the ReportsSession holding the user table is stored and
     * looked up.
     */
    private static final String REPORTS_SESSION = "REPORTS_SESSION";

    /**
     * These maps are static, so every page instance and every request shares one cache; process
     * holds the lock on workflowStartTime while it reloads and reads them.
     */
    private static java.util.HashMap<DSWorkflowID, Long> workflowStartTime = new java.util.HashMap<DSWorkflowID, Long>();
    /**
     * Task IDs per workflow, recorded only once, when the workflow is first cached; only tasks
     * that had a resource at that time are listed.
     */
    private static java.util.HashMap<DSWorkflowID, java.util.List<DSTaskID>> workflowAssignedTasks = new java.util.HashMap<DSWorkflowID, java.util.List<DSTaskID>>();
    /**
     * Resource handle per assigned task; the three per-user counters start from these keys, so
     * removing a task here drops it from every count.
     */
    private static java.util.HashMap<DSTaskID, DSHandle> taskResource = new java.util.HashMap<DSTaskID, DSHandle>();
    /**
     * Last task state read from the engine; once an entry is DONE it is never queried again.
     */
    private static java.util.HashMap<DSTaskID, DSTaskState> taskState = new java.util.HashMap<DSTaskID, DSTaskState>();

    // keeps the workflow and task cache in step with the workflow engine
    private void reloadEngineState( DSWorkflowManager wfm)
    {
        // Start time for the elapsed-seconds message printed at the end of the reload.
        long t0 = System.currentTimeMillis();
        try
        {
            // query all workflows and tasks, with small number of updates
            DSWorkflowID[] wfID = wfm.getAllWorkflows();
            // check and remove deleted workflows and tasks
            java.util.List< DSWorkflowID > deletedWfID = new java.util.ArrayList< DSWorkflowID >();
            // Deleted workflows are only collected during this pass and removed in a second loop,
            // because removing keys from the map while iterating its key-set view would throw
            // ConcurrentModificationException.
            java.util.Set< DSWorkflowID > setWfID = workflowStartTime.keySet();
            java.util.Iterator<  DSWorkflowID > itrWfID = setWfID.iterator();
            while ( itrWfID.hasNext() )
            {
            	try
            	{
	                DSWorkflowID wfIDCache = itrWfID.next();
	                boolean found = false;
	                // Linear search, so this pass costs cached workflows times engine workflows
	                // comparisons.
	                for (int i=0; i < wfID.length; i++)
	                {
	            	    if ( wfIDCache.equals( wfID[ i ] ) )
	            	    {
	            		    found = true;
	            		    break;
	            	    }
	                }
	                if ( !found )
	                {
	                	// The workflow is queued for removal before its tasks are processed, so it
	                	// still leaves the cache even if the task cleanup below throws.
	                	deletedWfID.add( wfIDCache);
	            	    // remove all tasks
	                    java.util.List< DSTaskID > tasksCache = workflowAssignedTasks.get( wfIDCache );
	                    // If no task list was cached for this workflow, the lookup returns null
	                    // and this line throws; the catch below logs the error and the loop moves
	                    // on to the next workflow.
	                    java.util.Iterator< DSTaskID > itrTaskID = tasksCache.iterator();
	                    while ( itrTaskID.hasNext() )
	                    {
	                        DSTaskID taskIDCache = itrTaskID.next();
	                        taskResource.remove( taskIDCache );
	                        taskState.remove( taskIDCache );
	                        System.out.println( "removed deleted task " + taskIDCache.getValue() + " from taskResource and taskState" );
	                    }
	                }
            	}
            	catch (Exception et)
            	{
            		System.out.println( "remove deleted tasks from cache: " + et );
            	}
            }
            				
            // Second pass, made after the key-set iteration has finished, so removing the entries
            // is allowed.
            itrWfID = deletedWfID.iterator();
            while ( itrWfID.hasNext() )
            {
            	DSWorkflowID wfIDCache = itrWfID.next();
            	int wfid = wfIDCache.getValue();
		        try
		        {
		            workflowStartTime.remove( wfIDCache );
		            System.out.println( "removed deleted workflow " + wfid + " from workflowStartTime" );
		            workflowAssignedTasks.remove( wfIDCache );
		            System.out.println( "removed deleted workflow " + wfid + " from workflowAssignedTasks" );
		        }
		        catch (Exception edw)
		        {
		    		System.out.println( "remove deleted workflow " + wfid + " from cache: " + edw );
		        }
            }
            //      checked deleted workflows and tasks and cleaned them
            
            // query non-saved workflows and tasks
            System.out.println( "ReportsPage.reloadEngineState(): query new workflows" );
            for (int i=0; i < wfID.length; i++)
            {
                // Only workflows that are not yet cached are fetched; a cached start time and task
                // list are never refreshed.
                if ( workflowStartTime.get( wfID[ i ] ) == null )
                {
                	try
                	{
	                    DSWorkflow wf = wfm.getWorkflow( wfID[ i ] );
	                    // Start time in milliseconds since the epoch, taken from the root task; if
	                    // this throws, nothing is stored and the workflow is tried again on the
	                    // next reload.
	                    workflowStartTime.put( wfID[ i ], wf.getRootTask().getStartDate().getTime() );
	                    if ( workflowAssignedTasks.get( wfID[ i ] ) == null ) // no assigned task saved
	                    {
	                        java.util.List< DSTaskID > assignedTasks = new java.util.ArrayList< DSTaskID > ();
	                        DSTask[] task = wf.getTasks();
	                        for (int j=0; j<task.length; j++)
	                        {
	                            DSHandle recipient = task[ j ].getResource();
	                            // Tasks without a resource are left out entirely, so they appear
	                            // in no per-user count.
	                            if ( recipient != null )
	                            {
	                                DSTaskID taskID = task[ j ].getDSTaskID();
	                                taskResource.put( taskID, recipient );
	                                assignedTasks.add( taskID );
	                            }
	                        }
	                        workflowAssignedTasks.put( wfID[ i ], assignedTasks );
	                    }
                	}
                    catch ( Exception ew )
                    {
                    	System.out.println( "query new workflow " + wfID[ i ].getValue() + ": " + ew );
                    }
                }
            }

            // update cached task states
            System.out.println( "ReportsPage.reloadEngineState(): query not-done tasks state" );
            // Third pass: refresh the cached states of the assigned tasks in every cached
            // workflow.
            java.util.Iterator< java.util.List< DSTaskID > > itrList = workflowAssignedTasks.values().iterator();
            while ( itrList.hasNext() )
            {
                java.util.List< DSTaskID > taskList = itrList.next();
                java.util.Iterator< DSTaskID > itrTaskID = taskList.iterator();
                while ( itrTaskID.hasNext() )
                {
                    DSTaskID taskID = itrTaskID.next();
                    try
                    {
	                    // update only task states that are not done
	                    DSTaskState stateCached = taskState.get( taskID );
	                    // DONE is treated as final, so finished tasks cost no engine query; a
	                    // missing state, as for a newly cached task, forces a lookup.
	                    if ( stateCached == null || !stateCached.equals( DSTaskState.DONE ) )
	                    {
	                        DSTask task = wfm.getTask( taskID );
	                        // Removing only the resource mapping is enough to drop the task from
	                        // every count; its ID stays in the workflow's list, so it is looked up
	                        // again on the next reload.
	                        if ( task == null ) 
	                        {
	                            // it is deleted
	                            taskResource.remove( taskID );
	                        }
	                        else
	                        {
	                            taskState.put( taskID, task.getState() );
	                        }
	                    }
                    }
                    catch (Exception ex)
                    {
                    	System.out.println( "reloadEngineState() wfm.getTask(" + taskID.getValue() + "): " + ex ); 
                    	// A task whose lookup fails is also dropped from the counts until a later
                    	// reload maps it again.
                    	taskResource.remove( taskID );
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Only a failure outside the inner try blocks, such as in getAllWorkflows, ends the
            // reload early; any cache changes made before it are kept.
            System.out.println( "ReportsPage.reloadEngineState(): " + e );
            e.printStackTrace();
        }
        // statistics: take time
        System.out.println( "ReportsPage.reloadEngineState(): it takes " + ( ( System.currentTimeMillis() - t0 + 500 ) / 1000 ) + " seconds" );
    }
    
    /*************************************************************************
     * Main processing logic for this page.
     *************************************************************************/
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
    {
      try
      {
       // The lock is taken on the static map, so only one request at a time reloads and reads the
       // shared, unsynchronized HashMaps; the reload and the counters are called only from inside
       // this block.
       synchronized (workflowStartTime)
       {

          DSAdminSession adminSession = mDSSession.getAdminSession();
          // Casts the admin session to DSSessionImpl to reach the workflow manager; a session of
          // any other class throws ClassCastException, which the outer catch passes to redirect.
          wfmgr = (( com.cymelia.docushare.impl.client.DSSessionImpl )adminSession).getDSWorkflowManager("123");
          System.out.println("ReportsPage.process: wfmgr >"+wfmgr+"<");
          // Only the length of each returned ID array is used; the integer argument chooses which
          // workflows the manager returns.
          mActiveWorkflows = wfmgr.getWorkflows(2).length;
          System.out.println("ReportsPage.process: mActiveWorkflows >"+mActiveWorkflows+"<");
          mCompletedWorkflows = wfmgr.getWorkflows(4).length;
          System.out.println("ReportsPage.process: mCompletedWorkflows >"+mCompletedWorkflows+"<");
          mUnactivatedWorkflows = wfmgr.getWorkflows(1).length;
          System.out.println("ReportsPage.process: mUnactivatedWorkflows >"+mUnactivatedWorkflows+"<");
          mAbortedWorkflows = wfmgr.getWorkflows(8).length;
          System.out.println("ReportsPage.process: mAbortedWorkflows >"+mAbortedWorkflows+"<");
          // Total number of User instances, independent of whether each user has any tasks.
          mResources = mDSSession.getInstanceCount("User");
          System.out.println("ReportsPage.process: mResources >"+mResources+"<");
          // This must run before the window counts and the user table are built, because both read
          // only the caches.
          reloadEngineState( wfmgr );
          
          // count new workflows within the last hour, day, week and month
          java.util.Date date = new java.util.Date(); // current time
          // One date is shared by all four windows, so they measure from the same moment; one hour
          // is 1000 * 60 * 60 = 3,600,000 ms.
          mWorkflowsLastHour = getWorkflowsByTime( date, 1000 * 60 * 60 );
          System.out.println("ReportsPage.process: mWorkflowsLastHour >"+mWorkflowsLastHour+"<");
          mWorkflowsLastDay = getWorkflowsByTime( date, 1000 * 60 * 60 * 24 );
          System.out.println("ReportsPage.process: mWorkflowsLastDay >"+mWorkflowsLastDay+"<");
          // A week is 604,800,000 ms, which still fits in an int.
          mWorkflowsLastWeek = getWorkflowsByTime( date, 1000 * 60 * 60 * 24 * 7 );
          System.out.println("ReportsPage.process: mWorkflowsLastWeek >"+mWorkflowsLastWeek+"<");
          // 30 days is 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the 1000L
          // makes this multiplication run in long; in int arithmetic it would overflow to a
          // negative number.
          mWorkflowsLastMonth = getWorkflowsByTime( date, 1000L * 60 * 60 * 24 * 30 );
          System.out.println("ReportsPage.process: mWorkflowsLastMonth >"+mWorkflowsLastMonth+"<");
          
          ReportsSession rSession = null;

          String sort = mRequest.getParameter("sort");
          int order = 0;
          // A missing order gives 0, which sorts ascending; a value that is not a number throws
          // NumberFormatException, which ends in redirect.
          if (mRequest.getParameter("order") != null) order = Integer.parseInt(mRequest.getParameter("order"));

          // when sorting, reuse the resource report kept in the session,
          // otherwise build the resource report.
          if (sort != null)
          {
            // Takes the table stored by an earlier request without a sort parameter; the task
            // counts are not recomputed, even though the caches were reloaded above.
            rSession = (ReportsSession)aRequest.getSession().getAttribute(REPORTS_SESSION);
            mResourceReport = rSession.getResourceReport();
            // The column named by sort flips its toggle between 0 and 1, and the other columns
            // keep their values; for example, sort=name with mNameOrder 0 sets it to 1.
            mIdOrder = sort.equals("id") ? (mIdOrder == 0 ? 1:0) : mIdOrder;
            mNameOrder = sort.equals("name") ? (mNameOrder == 0 ? 1:0) : mNameOrder;
            mActiveOrder = sort.equals("active") ? (mActiveOrder == 0 ? 1:0) : mActiveOrder;
            mCompletedOrder = sort.equals("completed") ? (mCompletedOrder == 0 ? 1:0) : mCompletedOrder;
            mAssignedOrder = sort.equals("assigned") ? (mAssignedOrder == 0 ? 1:0) : mAssignedOrder;
          }
          else
          {
              
              ArrayList reports = new ArrayList();
              
              DSSelectSet selectSet	 	 = null;
              DSObjectIterator iterator 	 = null;
              DSObject dsObject		 	 = null;
              // select the user attributes needed for the report
              selectSet = new DSSelectSet(new String [] {"Object.title","User.last_name", "User.first_name", "User.username", "User.domain"});
              iterator = mDSSession.instances("User", selectSet);
              
              // build one report line per user with its task counts
              while (iterator.hasNext())
              {
                  DSUser user = (DSUser)iterator.nextObject();
                  DSHandle handle = user.getHandle();
                  // The attribute name is the user's handle string and its value is the display
                  // label, and these become the row's id and name.
                  Attribute attr = transformMember(user);
                  // Each of the three counters scans the whole taskResource map, so building the
                  // table takes about three times users times cached tasks steps.
                  reports.add(new ResourceReport( attr.getName(), (String)attr.getValue(),
                                                  getActiveTaskCount(handle),
                                                  getDoneTaskCount(handle),
                                                  getTotalTaskCount(handle)
                                                ));
              }
              
              mResourceReport = (ResourceReport [])reports.toArray(new ResourceReport [reports.size()]);
              
              // keep the resource report in the session for later sorting.
              rSession = new ReportsSession(System.getProperty("amber.home.temp"), mLogger);
              rSession.setResourceReport(mResourceReport);
              // The session holds the same array reference as mResourceReport, so the in-place
              // sort that follows also reorders the stored table.
              mRequest.getSession().setAttribute(REPORTS_SESSION, rSession);
          }

          // apply sort options to the resource report.
          Arrays.sort(mResourceReport, new ResourceReportComparator(sort, order));

       }
      }
      catch(Exception ex)
      {
          // Any exception, including one thrown inside the locked block, is passed to redirect,
          // and whatever it returns is thrown.
          throw redirect(ex);
      }
    }    
    
    // counts the workflows started within the given time window before date
    private int getWorkflowsByTime(Date date, long timeWindow) throws DSException
    {
        long now = date.getTime();
        int count = 0;
        java.util.Iterator<  Long > itrTime = workflowStartTime.values().iterator();
        while ( itrTime.hasNext() )
        {
            // The stored Long is unboxed; workflows whose start time failed to load are not in the
            // map and are never counted.
            long startTime = ( long ) itrTime.next();
            // The window is inclusive: a start exactly 3,600,000 ms ago counts for the hour
            // window; a start time later than now gives a negative difference and is counted in
            // every window.
            if ( now - startTime <= timeWindow ) count++;
        }
        return count;
    }
    
    /**
     * Counts the tasks mapped to this resource whose cached state is ACTIVE; a task with no cached
     * state counts toward the total only.
     */
    private int getActiveTaskCount(DSHandle resource) throws DSException
    {
        int count = 0;
        java.util.Iterator<DSTaskID> itrTaskID = taskResource.keySet().iterator();
        while ( itrTaskID.hasNext() )
        {
            DSTaskID taskID = itrTaskID.next();
            // get task 's resource
            if (resource.equals(taskResource.get( taskID ))) 
            {
                if ( DSTaskState.ACTIVE.equals( taskState.get( taskID ) ) ) count++;
            }
        }
        return count;
    }
    
    /**
     * Same scan as getActiveTaskCount, but it counts the tasks whose cached state is DONE.
     */
    private int getDoneTaskCount(DSHandle resource) throws DSException
    {
        int count = 0;
        java.util.Iterator<DSTaskID> itrTaskID = taskResource.keySet().iterator();
        while ( itrTaskID.hasNext() )
        {
            DSTaskID taskID = itrTaskID.next();
            // get task 's resource
            if (resource.equals(taskResource.get( taskID ))) 
            {
                if ( DSTaskState.DONE.equals( taskState.get( taskID ) ) ) count++;
            }
        }
        return count;
    }
    
    /**
     * Counts every task mapped to the resource whatever its state, so the total is at least active
     * plus done.
     */
    private int getTotalTaskCount(DSHandle resource) throws DSException
    {
        int count = 0;
        java.util.Iterator<DSTaskID> itrTaskID = taskResource.keySet().iterator();
        while ( itrTaskID.hasNext() )
        {
            DSTaskID taskID = itrTaskID.next();
            // get task 's resource
            if (resource.equals(taskResource.get( taskID ))) count++;
        }
        return count;
    }
    
    /*************************************************************************
     * Translates a regular DSObject into Amber-Ready Attribute format.
     *
     * @param  member DSObject, the business object that comes from the DS API.
     * @return Attribute that is ready for housing in an Amber collection.
     * @throws Exception Generic Exception, general error.
     *************************************************************************/
    protected Attribute transformMember(DSObject member) throws Exception
    {
        // The handle's string form is the row id; ResourceReportComparator later parses the digits
        // after its first '-' as a number.
        String id = member.getHandle().toString();

        StringBuffer value = new StringBuffer();
        String lastName = (String)member.get("last_name");
        // A missing first name leaves out the comma part; for example, only a last name gives
        // "Last (id)", while both names give "Last, First (id)".
        String firstName = ((member.get("first_name") != null) ? (String)member.get("first_name") : null);

        // StringBuffer.append writes the text "null" when last_name is missing.
        value.append(lastName);
        if (firstName != null)
        {
            value.append(", ");
            value.append(firstName);
        }
        value.append(" (");
        value.append(id);
        // With domains enabled the label becomes "Last, First (id, username:domain)"; this cast
        // requires member to be a DSUser, which process always passes.
        if (isDomainEnabled())
        {
        	DSUser user = (DSUser)member;
            value.append(", ");
            value.append(user.getUserName());
            value.append(":");
            value.append(user.getDomain());
        }
        value.append(")");
        return new Attribute(id, value.toString());

    }

    public final long getDSLicenseCode()
    {
        // Fixed license code reported through LicenseCheckPage; ResourceWorklistPage returns the
        // same value.
        return 28L;
    }

    /*************************************************************************
     * Overrides the cleanup method to null out fields in the Amber bean that
     * are not changed, otherwise there will be strange behaviors between
     * pages.
     *************************************************************************/
    protected void cleanup()
    {
      // The base cleanup runs first; the sort toggles and mResourceReport are not reset here, and
      // process overwrites the table on its next call.
      super.cleanup();

      mActiveWorkflows = 0;
      mCompletedWorkflows = 0;
      mUnactivatedWorkflows = 0;
      mAbortedWorkflows = 0;
      mResources = 0;
      mWorkflowsLastHour = 0;
      mWorkflowsLastDay = 0;
      mWorkflowsLastWeek = 0;
      mWorkflowsLastMonth = 0;
    }

}
