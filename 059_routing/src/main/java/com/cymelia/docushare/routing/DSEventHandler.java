package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.event.DSChangeUserEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTemplateID;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to handle changes that may affect multiple workflows.
 *
 */
public class DSEventHandler {

    /** DSWorkflowManager for the content we're working with */
    static DSWorkflowManager dswfm = null;
    static DSLogger logger = null;

    /**
     * Constructor
     */
    public DSEventHandler(final DSSession mAdminSession) {
        dswfm = DSRouting.dswfm;
        //
        // monitor DSConfigEvent.CONFIG_CHANGED events
        //
        try {
            mAdminSession.addEventListener(new DSListener() {
                public boolean doProcess(DSEventObj dse)
                    throws Exception {
                    // CONFIG_CHANGED is the event type this listener is registered for below. Only a config
                    // change described as "Amber" reloads the date format.
                    if (dse.getType() == DSEventObj.CONFIG_CHANGED) {
                        DSConfigEvent event = (DSConfigEvent)dse;
                        String description = event.getDescription();
                        if (!description.equals("Amber")) {
                            return true;
                        }
                        // reload the date format configuration
                        RoutingUtil.readAmberDateFormat();
                    }
                    return true;
                }
            }, new int[] {DSEventObj.CONFIG_CHANGED},
             "RoutingReadDateFormat");
            log("DSEventHandler added CONFIG_CHANGED listener");
        } catch (Exception e) {
            err("add CONFIG_CHANGED listener: " + e);
        }
        //
        // monitor DSChangeUserEvent events
        //
        try {
            mAdminSession.addEventListener(new DSListener() {
                public boolean doProcess(DSEventObj dse)
                    throws Exception {
                    log("DSEventHandler: DSChangeUserEvent listener");
                    if (dse instanceof DSChangeUserEvent) {
                        // get User objects involved
                        DSChangeUserEvent event = (DSChangeUserEvent)dse;
                        DSHandle old_user = event.getFromUser();
                        DSHandle new_user = event.getToUser();
                        log("DSChangeUserEvent: oldUser = " + old_user +
                                           ", newUser = " + new_user);
                        // change ownership of any templates belonging
                        // to the old user
                        reassignTemplates(old_user, new_user);
                        // change assignment of active tasks
                        reassignActiveTasks(old_user, new_user);
                        // replace old user id in StepXML and RepliesXML
                        // attributes with new user id
                        replaceStepXML(old_user, new_user);
                    }
                    return true;
                }
            }, new int[] {DSEventObj.CHANGE_USER},
             "RoutingChangeUser");
            log("DSEventHandler added DSChangeUserEvent listener");
        } catch (Exception e) {
            err("add DSChangeUserEvent listener: " + e);
        }
        //
        // monitor DSLinkEvent.LINK_EVENTS events so we can deal with
        // group membership changes
        //
        try {
            mAdminSession.addEventListener(new DSListener() {
                public boolean doProcess(DSEventObj dse)
                    throws Exception {

                    log("DSEventHandler LINK_EVENTS listener: Type = " +
                            dse.getType() +", Class = " + dse.getClass().getName());
                    log("LINK_EVENTS " + dse.getBatchID() + " start ...");

                    if (!(dse instanceof DSLinkEvent)) {
                        return true;
                    }

                    // check for change type
                    DSLinkEvent event = (DSLinkEvent)dse;
                    int changeType = event.getChangeType();
                    String[] changeTypeStrings = { "LINK_DESTINATION_WAS_ADDED",
                                                   "LINK_DESTINATION_WAS_REMOVED",
                                                   "LINK_DESTINATION_WAS_REPLACED",
                                                   "LINK_SOURCE_WAS_ADDED",
                                                   "LINK_SOURCE_WAS_REMOVED" };
                    // A change type outside 0..4 throws ArrayIndexOutOfBoundsException here,
                    // before any checks.
                    log("ChangeType = " + changeTypeStrings[changeType]);
                    String[] types = event.getLinkTypes();
                    if (types == null || types.length == 0) {
                        return true;
                    }
                    // is it a group membership event ?
                    boolean does_contain_membership_link = false;
                    for(String theType : types) {
                        if ("membership".equals(theType)) {
                            does_contain_membership_link = true;
                            break;
                        }
                    }
                    if (!does_contain_membership_link) {
                        return true;
                    }
                    DSHandle[] group  = event.getSourceHandles();
                    DSHandle[] member = event.getDestinationHandles();
                    // a removed source (change type 4) may come without destination handles
                    if (types.length == 0 || group.length == 0 ||
                            (changeType != 4 && member.length == 0)) {
                        return true;
                    }
                    String groupHandle = group[0].toString();
                    DSHandle theGroup = group[0];
                    DSHandle theMember = member.length > 0 ? member[0] : null;
                    log("type = " + types[0] + ", group = "+groupHandle + ", groupSize="+group.length
                        + ", member = "+theMember + " memberSize="+member.length);
                    // The tasks returned for the group are narrowed to template tasks only. Tasks
                    // of running workflows, and tasks whose lookup throws, are dropped from "a".
                    DSTaskID taskIDs[] = dswfm.getTasks(63,31,false,null,true,theGroup);
                    //
                    // For each affected DSWorkflow, seeing if we need to change
                    // any subordinate tasks.
                    //
                    log("affected tasks size: " + taskIDs.length);
                    ArrayList<DSTaskID> a = new ArrayList<DSTaskID>();
                    for (DSTaskID id: taskIDs) {
                        a.add(id);
                    }
                    List<DSWorkflowID> wids = new ArrayList<DSWorkflowID>();
                    for (DSTaskID id: taskIDs) {
                        try {
                            DSTask task = dswfm.getTask(id);
                            DSWorkflow wf = task.getWorkflow();
                            if (wf != null) {
                                if (!wf.isTemplate()) {
                                    a.remove(id);
                                } else {
                                    DSWorkflowID wid = wf.getDSWorkflowID();
                                    // Each template is listed once, however many of its tasks
                                    // refer to the group.
                                    if (wids.isEmpty() || !wids.contains(wid)) {
                                        wids.add(wid);
                                        log("affected workflow template id: " + wid.getValue()
                                            + " added");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            a.remove(id);
                            log("Loop taskIDs met exception " + e.getMessage()
                                + ". Remove it from taskIDsList and skip it!"
                                + " taskID=" + id.getValue());
                        }
                    }
                    if (wids.isEmpty()) {
                        log("no workflow tempalte affected by this event");
                        return true;
                    } else {
                        log("start to check affected wf " + wids.size());
                    }
                    for (int i = 0; i < wids.size(); i++){
                        DSWorkflow wf = dswfm.getWorkflow(wids.get(i));
                        if (wf == null ) {
                            continue;
                        }
                        int cid = wf.getDSWorkflowID().getValue();
                        log("before get dsTasksIDName " + cid + ": " + wf.getName());
                        HashMap dsTasksIDName =	wf.getTasksIDName();
                        log("after get dsTasksIDName " + cid + " task length: " + dsTasksIDName.size());
                        // For each task belonging to this DSWorkflow ...
                        Set set = dsTasksIDName.entrySet();
                        Iterator it = set.iterator();
                        // A new member gets one copy of the first matching group task in the
                        // template, wired to the same predecessors and successors. The break below
                        // means only that first match is used per template.
                        if (changeType == 0) { // LINK_DESTINATION_WAS_ADDED
                            DSTask root = wf.getRootTask();
                            while (it.hasNext()) {
                                Map.Entry subEntry = (Map.Entry)it.next();
                                if (!a.contains((DSTaskID)subEntry.getKey())) {
                                    continue;
                                }
                                String tName = subEntry.getValue().toString();
                                DSTaskID subTaskID = (DSTaskID) subEntry.getKey();
                                    for (DSHandle resource: member) {
                                        try {
                                            DSRoutingTask newTask = (DSRoutingTask)dswfm.addChildTask(root, "com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl", tName);
                                            // The task type is the part of the name before the
                                            // first space. A name without a space throws
                                            // StringIndexOutOfBoundsException, which is not caught
                                            // here.
                                            newTask.setType(tName.substring(0,tName.indexOf(' ')));
                                            newTask.setRecipient(resource);
                                            newTask.setDSGroupRole(theGroup);
                                            newTask.setDSTaskCallback("com.cymelia.docushare.routing.RoutingCallback");
                                            log("LINK_DESTINATION_WAS_ADDED Updating template " + cid + ": " + wf.getName());
                                            log("LINK_DESTINATION_WAS_ADDED created DSRoutingTask: "
                                                                + newTask.getDSTaskID().getValue());
                                            // give the new task the same predecessors and successors as the existing task
                                            DSTask succOld = wf.getTask(subTaskID);
                                            for (DSTask preTask : (ArrayList<DSTask>)succOld.getPredecessors()) {
                                                newTask.addPredecessor(preTask);
                                            }
                                            for (DSTask succTask : (ArrayList<DSTask>)succOld.getSuccessors()) {
                                                String orgName = succTask.getName();
                                                // Successors named "Re: " are per-recipient progress
                                                // notifications, so the new task gets its own
                                                // notification instead of sharing the existing one.
                                                if (orgName.startsWith("Re: ")) {
                                                    DefaultDSAsynchronousTask xTask = (DefaultDSAsynchronousTask) dswfm.addChildTask(root,"com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl", "Re: " + newTask.getDSTaskID().getValue());
                                                    xTask.setResource(succTask.getResource());
                                                    xTask.setDSTaskCallback("com.cymelia.docushare.routing.NotifyCallback");
                                                    xTask.addPredecessor(newTask);
                                                    log("LINK_DESTINATION_WAS_ADDED created progress notification Task: "
                                                        + xTask.getDSTaskID().getValue());
                                                } else {
                                                    succTask.addPredecessor(newTask);
                                                }
                                            }
                                            // Adding a recipient can change the reply count needed
                                            // by a later Stage Out or Branch step.
                                            reCalculateNumberReply(newTask, dswfm, false);
                                        } catch (DSException e) {
                                            int errorCode = e.getErrorCode();
                                            err("LINK_DESTINATION_WAS_ADDED DSException: " + e.getMessage() + ", "
                                                + RoutingUtil.DSExceptionCodeName(errorCode));
                                        } //catch
                                    } //for each resource wrt a tempate
                                    log("LINK_DESTINATION_WAS_ADDED processed template " + cid);
                                    break; //while loop
                            } //loop all tasks of this template
                        } else if (changeType == 1) { // LINK_DESTINATION_WAS_REMOVED
                            while (it.hasNext()) {
                                Map.Entry subEntry = (Map.Entry)it.next();
                                if (!a.contains((DSTaskID)subEntry.getKey())) {
                                    continue;
                                }
                                DSTask task = wf.getTask((DSTaskID)subEntry.getKey());
                                boolean taskFound = false;
                                DSHandle res = task.getResource();
                                // Only the group task whose recipient is one of the removed
                                // members is deleted.
                                for (DSHandle resource: member) {
                                    if (resource.equals(res)) {
                                        taskFound = true;
                                        break;
                                    }
                                }
                                if (taskFound) {
                                    log("LINK_DESTINATION_WAS_REMOVED Updating template " + cid + ": " + wf.getName());
                                    removeDSRoutingTaskAndNotification(task, dswfm);
                                }
                            } //loop all tasks
                            log("LINK_DESTINATION_WAS_REMOVED processed template " + cid);
                        } else if (changeType == 4) { // LINK_SOURCE_WAS_REMOVED
                            DSTask predecessorOfExTask = null;
                            DSTask successorOfNotifictaion = null;
                            // The first predecessor and the first non-notification successor seen
                            // across the group's tasks are kept. After all the group's tasks are
                            // removed, they are joined so the flow is not left broken.
                            while (it.hasNext()) {
                                Map.Entry subEntry = (Map.Entry)it.next();
                                if (!a.contains((DSTaskID)subEntry.getKey())) {
                                    continue;
                                }
                                DSTask task = wf.getTask((DSTaskID)subEntry.getKey());
                                try {
                                    if (predecessorOfExTask == null) {
                                        Collection predecessors = task.getPredecessors();
                                        Iterator predecessorsIter = predecessors.iterator();
                                        if (predecessorsIter.hasNext()) {
                                            predecessorOfExTask = (DSTask)predecessorsIter.next();
                                        }
                                    }
                                    if (successorOfNotifictaion == null) {
                                        log("LINK_SOURCE_WAS_REMOVED Updating template " + cid + ": " + wf.getName());
                                        Collection successors = task.getSuccessors();
                                        Iterator successorsIter = successors.iterator();
                                        // take the first successor that is not a progress notification
                                        while (successorsIter.hasNext()) {
                                            // If every successor is a "Re: " notification, the
                                            // last one is kept, and the removed task's
                                            // notification is then used as the link target.
                                            successorOfNotifictaion = (DSTask)successorsIter.next();
                                            String orgName = successorOfNotifictaion.getName();
                                            if (!orgName.startsWith("Re: ")) {
                                                break;
                                            }
                                        }
                                    }
                                    //remove a DSRoutingTask
                                    removeDSRoutingTaskAndNotification(task, dswfm);
                                } catch (Exception e) {
                                    err("LINK_SOURCE_WAS_REMOVED: remove group members DSRoutingTask: " + e);
                                }
                            }
                            if ((predecessorOfExTask != null) && (successorOfNotifictaion != null)) {
                                successorOfNotifictaion.addPredecessor(predecessorOfExTask);
                            }
                            log("LINK_SOURCE_WAS_REMOVED processed template " + cid);
                        }
                    }
                    log("LINK_EVENTS " + dse.getBatchID() + " done");
                    return true;
                }
            }, new int[] {DSEventObj.LINK_CHANGED},
            "RoutingLinkChanged");
            log("DSEventHandler added LINK_EVENTS listener");
        } catch (Exception e) {
            err("add LINK_EVENTS listener: " + e);
        }
        try {
            mAdminSession.addEventListener(new DSListener() {
                public boolean doProcess(DSEventObj dse)
                    throws Exception {
                    //
                    // monitor User objects for changes of username
                    //
                    log("DSEventHandler: DSObjectEvent listener is called ");
                    if (dse instanceof DSObjectEvent) {
                        DSObjectEvent event = (DSObjectEvent)dse;
                        DSHandle objectHandle = event.getObjectHandle();
                        // Only a change to a User's username updates template OwnerName
                        // attributes.
                        if (objectHandle.getClassName().equalsIgnoreCase("User")) {
                            String[] propertyNames = event.getPropertyNames();
                            for (String propertyName : propertyNames) {
                                // change workflow templates for user whose name changed
                                if (propertyName.equalsIgnoreCase("username")) {
                                    changeTemplateOwnerName(objectHandle, mAdminSession);
                                }
                            }
                        }
                    }
                    return true;
                }
            }, new int[] {DSEventObj.OBJECT_PROP_CHANGED},
         "RoutingUsernameChanged");
          log("DSEventHandler added DSObjectEvent listener");
        } catch (Exception e) {
            err("add DSObjectEvent listener: " + e);
        } // catch
	} // constructor

    /**
     * remove the DSRoutingTask and notification for group members and the progress notification.
     */
	private void removeDSRoutingTaskAndNotification(DSTask task, DSWorkflowManager dswfm)
	{
	    DSTaskID theTaskID = null;

        try {
            theTaskID = task.getDSTaskID();

            //remove the progress notification
            Collection successors = task.getSuccessors();
            String orgName = null;
            for (DSTask notificationTask : (ArrayList<DSTask>)successors ) {
                // Progress notifications are told apart from other successors only by the "Re: "
                // name prefix.
                orgName = notificationTask.getName();
                if (orgName.startsWith("Re: ")) {
                    // Each instance copy is repaired before its template task is removed, so the
                    // instances stay tied to this template task by scoped id.
                    fixTemplateID(notificationTask, dswfm);
                    dswfm.removeTask(notificationTask.getDSTaskID());
                }
            }
            //remove the DSRoutingTask for the group member.
            fixTemplateID(task, dswfm);
            //reCalculate the NumberOfReply for below step instances.
            reCalculateNumberReply(task, dswfm, true);
            dswfm.removeTask(theTaskID);
            log("removed Task " + theTaskID.getValue());
        } catch (Exception e) {
            // theTaskID is null if getDSTaskID threw, and then this line itself throws a
            // NullPointerException.
            err("removeDSRoutingTaskAndNotification("+theTaskID.getValue()+"): "+e);
        }
	}

    /**
     * tie up NumberReply for removing group member.
     *
     * @param delTask the task added or about to be removed
     * @param isRemove true if the task is about to be removed
     */
    private void reCalculateNumberReply(DSTask delTask, DSWorkflowManager dswfm, boolean isRemove)
    {
        try {
            //for the later Gather Replies step, need to reCalculate the NumberReply
            Collection successors = delTask.getSuccessors();
            for (DSTask theNumberTask : (ArrayList<DSTask>)successors ) {
                if (theNumberTask.getName().startsWith("Stage Out (")
                    || theNumberTask.getName().startsWith("Branch (")) {
                    Integer NumberReply = (Integer)theNumberTask.getAttribute("NumberReply");
                    log("NumberReply=" + NumberReply + " theNumberTask.getName()=" + theNumberTask.getName());
                    if (NumberReply == null) {
                        continue;
                    }
                    String rate = getReplyRate(theNumberTask);
                    if (rate == null || rate.length() < 1) {
                        continue;
                    }
                    // "1" with a stored count of 1 is the ANY case and "100%" is the ALL case;
                    // neither count changes when members are added or removed. A missing stage
                    // number or step entry gives an empty or null rate and the step is skipped;
                    // a rate that is not numeric throws and ends the whole recalculation.
                    if ((rate.equalsIgnoreCase("1") && NumberReply.intValue() == 1) || rate.equals("100%")) {
                        //it's ALL or ANY case, not need to process it
                        continue;
                    }
                    Collection predecessors = theNumberTask.getPredecessors();
                    int preSize = predecessors.size();
                    // When removing, the task is still a predecessor at this point, so it is
                    // counted out ahead of time. This only works because the caller runs this
                    // before removeTask.
                    if (isRemove == true) {
                        preSize = preSize - 1;
                    }
                    Integer NumberReplyTemp = new Integer(preSize);
                    if (rate.endsWith("%")) {
                        if (rate.startsWith(">")) {
                            // A rate like ">50%" means more than the percentage, so one is added
                            // to the integer share. Example: 5 predecessors at ">50%" gives 1 +
                            // 5*50/100 = 1 + 2 = 3.
                            NumberReplyTemp = new Integer(1+preSize*Integer.parseInt(rate.substring(1, rate.length()-1))/100);
                        } else {
                            // A plain percentage is truncated by integer division. Example: 5
                            // predecessors at "60%" gives 5*60/100 = 3, and 1 predecessor at "50%"
                            // gives 0.
                            NumberReplyTemp = new Integer(preSize*Integer.parseInt(rate.substring(0, rate.length()-1))/100);
                        }
                    } else {
                        // A rate without '%' is a fixed reply count and does not depend on the
                        // number of predecessors.
                        NumberReplyTemp = new Integer(Integer.parseInt(rate));
                    }
                    if (NumberReply.intValue() != NumberReplyTemp.intValue()) {
                        // update workflowTemplate attribute.
                        theNumberTask.setAttribute("NumberReply", NumberReplyTemp);
                        // update the NumberReply in all instantiated templates attributes.
                        updateInstantiatedNumberReply(theNumberTask, dswfm, rate);

                        log("reCalculateNumberReply decide change NumberReply from " + NumberReply + " to " + NumberReplyTemp);
                    }
                }
            }
        } catch (DSException dse) {
            log("reCalculateNumberReply on task " + delTask
                    + " isRemove=" + isRemove
                    + " met exception:" + dse.getMessage());
        }
    }

    /**
     * Writes the recomputed NumberReply onto the matching task in every unfinished workflow made
     * from this template. Each copy uses its own predecessor count and is not reduced by one.
     */
    private void updateInstantiatedNumberReply(DSTask delItemTask, DSWorkflowManager dswfm, String rate)
    {
        try {
            int scopeID = delItemTask.getDSTaskID().getValue();
            DSWorkflow dsWorkflow = delItemTask.getWorkflow();
            int tid = dsWorkflow.getDSWorkflowID().getValue();
            DSWorkflowID[] ids =
                dswfm.getWorkflowsFromTemplate(new DSTemplateID(tid));
            int preSize = 0;
            Integer NumberReplyTemp = new Integer(preSize);
            for(DSWorkflowID theWorkflowID : ids) {
                DSWorkflow currentDSWorkflow = dswfm.getWorkflow(theWorkflowID);
                // Finished workflows keep the reply count they ran with.
                if (currentDSWorkflow.isDone()) {
                    //it's been done, not process it
                } else {
                    // For each task belonging to this DSWorkflow to ...
                    Object[] allTasks = currentDSWorkflow.getTasks();
                    for (Object subEntry : allTasks) {
                        DSTask task = (DSTask)subEntry;
                        // insure that this task is the matched one wrt tid and scope id.
                        if (task.getScopedID() == scopeID) {
                            // For "100%" the stored count is left alone.
                            if (rate.equals("100%")) {
                                //it's ALL case, not need to process it
                                continue;
                            }
                            //collect corresponded info
                            Collection predecessors = task.getPredecessors();
                            preSize = predecessors.size();
                            NumberReplyTemp = new Integer(preSize);
                            if (rate.endsWith("%")) {
                                if (rate.startsWith(">")) {
                                    NumberReplyTemp = new Integer(1+preSize*Integer.parseInt(rate.substring(1, rate.length()-1))/100);
                                } else {
                                    NumberReplyTemp = new Integer(preSize*Integer.parseInt(rate.substring(0, rate.length()-1))/100);
                                }
                            } else {
                                NumberReplyTemp = new Integer(Integer.parseInt(rate));
                            }
                            // update workflowTemplate attribute.
                            task.setAttribute("NumberReply", NumberReplyTemp);
                            log("updateInstantiatedNumberReply save NumberReply for " + task.getDSTaskID().getValue() + " to " + NumberReplyTemp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log("updateInstantiatedNumberReply: Meet exception e2=" + e.getMessage());
        }
    }

    /**
     * get the reply rate from step xml attribute.
     *
     * The StepXML attribute holds &lt;stepData&gt; elements; the rate is the
     * &lt;replyRate&gt; value of the element whose &lt;step_no&gt; matches the
     * stage number in the task name.
     *
     * @return String, the rate value, or "" if the task name has no stage number.
     */
    private String getReplyRate(DSTask theNumberTask) {
        String rate = "";

        try {
            DSWorkflow wf = theNumberTask.getWorkflow();
            String StepXML = (String) wf.getAttribute("StepXML");

            String stageNo = getStageNo(theNumberTask.getName());

            HashMap theXml = convertStepXML2Map(StepXML);
            // The map is built before the stage number is checked, so a null StepXML throws in the
            // matcher even for tasks with no stage number.
            if (stageNo == null || stageNo.length() < 1) {
                return rate;
            }
            rate = (String) theXml.get(stageNo);
        } catch (DSException dse) {
            log("getReplyRate on task " + theNumberTask + " met exception:" + dse.getMessage());
        }

        return rate;
    }

    public static String getStageNo(String name)
    {
        String stageNo = "";
        String preString = "";
        int first = 0;
        int last = 0;

        if (name.startsWith("Branch (")) {
            preString = "Branch (";
            first = name.indexOf(preString) + preString.length();
            // The stage number runs from just after the prefix up to the first '.'. Example:
            // "Stage Out (3.1)" gives "3". With no '.', last ends up as first - 1 and the result
            // stays "".
            last = name.substring(first).indexOf(".") + first;
            if (last > first) {
                stageNo = name.substring(first, last);
            }
        } else if (name.startsWith("Stage Out (")) {
            preString = "Stage Out (";
            first = name.indexOf(preString) + preString.length();
            last = name.substring(first).indexOf(".") + first;
            if (last > first) {
                stageNo = name.substring(first, last);
            }
        }
        return stageNo;
    }

    /**
     * Maps each <stepData> element's <step_no> text to its <replyRate> text. A missing tag maps as
     * "". With duplicate step numbers the later element wins. The patterns do not let '.' match
     * newlines, so an element that spans lines is not found.
     */
    public static HashMap<String, String> convertStepXML2Map(String xml)
    {
        HashMap<String, String> map = new HashMap<String, String>();

        Pattern stepHeadPattern = Pattern.compile("<stepData>(.*?)</stepData>");
        Matcher stepHeadMatcher = stepHeadPattern.matcher(xml);
        while(stepHeadMatcher.find()){
            String step_no = "";
            String rate = "";

            String stepBody = stepHeadMatcher.group(1);

            Pattern stepNoPattern = Pattern.compile("<step_no>(.*?)</step_no>");
            Matcher stepNoMatcher = stepNoPattern.matcher(stepBody);
            if (stepNoMatcher.find()) {
                 step_no = stepNoMatcher.group(1);
            }
            Pattern ratePattern = Pattern.compile("<replyRate>(.*?)</replyRate>");
            Matcher rateMatcher = ratePattern.matcher(stepBody);
            if (rateMatcher.find()) {
                 rate = rateMatcher.group(1);
            }
            map.put(step_no, rate);
        }//while loop

        return map;
    }

    /**
     * For every workflow created from this task's template, finds the copy whose scoped id equals
     * this template task's id. It resets the copy's callback, resource, DSTask class attribute and
     * scoped id, then writes its Template_Id and Scoped_Id to the database.
     */
    private void fixTemplateID(DSTask delItemTask, DSWorkflowManager dswfm)
    {
        //process all workflow instantiated from this template.
        try {
            int scopeID = delItemTask.getDSTaskID().getValue();
            DSWorkflow dsWorkflow = delItemTask.getWorkflow();
            int tid = dsWorkflow.getDSWorkflowID().getValue();
            DSWorkflowID[] ids =
                dswfm.getWorkflowsFromTemplate(new DSTemplateID(tid));
            //for each workflow wrt tid
            for(int i= 0, size=ids.length;i<size;i++) {
                DSWorkflow currentDSWorkflow = dswfm.getWorkflow(ids[i]);
                // For each task belonging to this DSWorkflow to ...
                for (DSTask task: currentDSWorkflow.getTasks()) {
                    // insure that this task is the matched one wrt tid and scope id.
                    if (task.getScopedID() == scopeID) {
                        String nameStr = task.getName();
						if (nameStr.startsWith("Re: ")) {
						    DefaultDSAsynchronousTask acTask = (DefaultDSAsynchronousTask)task;
                            log("fixTemplateID: process notification task " +
                                task.getDSTaskID().getValue() + " setResource=" + task.getResource().toExternalForm() +
                                " setDSTaskCallback=com.cymelia.docushare.routing.NotifyCallback " +
                                " set DSTask attr=" + "com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl");
                            acTask.setResource(task.getResource());
                            acTask.setDSTaskCallback("com.cymelia.docushare.routing.NotifyCallback");
						    acTask.setAttribute("DSTask", "com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl");
						    acTask.setScopedID(task.getDSTaskID().getValue());
						} else {
						    DSRoutingTask routeTask = (DSRoutingTask)task;
                            log("fixTemplateID: process route task " +
                                task.getDSTaskID().getValue() + " " +
                                " set type to " + nameStr.substring(0, nameStr.indexOf(' ')) +
                                " setRecipient=" + task.getResource().toExternalForm() +
                                " setDSTaskCallback=com.cymelia.docushare.routing.RoutingCallback " +
                                " set DSTask attr=" + "com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl");
                            // Like the routing tasks created on member add, the type is the text
                            // of the name before the first space. A name with no space makes
                            // indexOf return -1 and substring throw.
                            routeTask.setType(nameStr.substring(0, nameStr.indexOf(' ')));
                            routeTask.setRecipient(task.getResource());
                            routeTask.setDSTaskCallback("com.cymelia.docushare.routing.RoutingCallback");
						    routeTask.setAttribute("DSTask","com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl");
						    routeTask.setScopedID(task.getDSTaskID().getValue());
						}
                        //fix the wrong template id and scope id in "DWE_Tasks" table
						boolean setupFailed = false;
						String sErr = "";
						int scopedID = task.getDSTaskID().getValue();
                        try {
                            // create the SQL statement for the DWE_Tasks table
                            String sql = "UPDATE DWE_Tasks set Template_Id = " + scopedID +
                                         ", Scoped_Id = " + scopedID + " WHERE Id=" + scopedID + ";";
                            File f = null;
                            try {
                                // write the statements to a file
                                f = File.createTempFile("FixTempID_", "xxx");
                                String loc = f.getPath();
                                setupFailed = false;
                                BufferedWriter writer = new BufferedWriter(new FileWriter(f));
                                writer.write(sql);
                                writer.close();
                                // collect the output of the database setup
                                ByteArrayOutputStream js_errs = new java.io.ByteArrayOutputStream();
                                // Call the static createTables method with the file
                                setupDatabase.createTables(loc, new PrintStream(js_errs));
                                if (js_errs != null)
                                    sErr = js_errs.toString();
                                if (sErr == null)
                                    sErr = "";
                                setupFailed = false;
                                f.delete();
                                log("fixTemplateID: fix DWE_Tasks result:" + sErr);
                            } catch (Exception e) {
                                setupFailed  = true;
								log("fixTemplateID: Meet exception:"+e.getMessage());
                                // f is still null if createTempFile threw, and then this call
                                // throws into the outer catch.
                                f.delete();
                            }
                            if (setupFailed) {
                                f.delete();
                                log("fixTemplateID: Get database exception: " + sErr + "!");
                            }
                        } catch (Exception e1) {
                            log("fixTemplateID: Meet exception e=" + e1.getMessage());
                        }
                    }
                }//for all tasks
            }//for all wf from same template id
        } catch (Exception e2) {
            log("fixTemplateID: Meet exception e2=" + e2.getMessage());
        }
    }

    /**
     * Local log method
     *
     * @param s String to be output
     */
    private static void log(String s) {
        if (logger == null) {
            logger = DSRouting.getLogger();
        }
        logger.info("#DSEventHandler# " + s);
    }

    /**
     * Local error logging method
     *
     * @param s String to be output
     */
    private static void err(String s) {
        if (logger == null) {
            logger = DSRouting.getLogger();
        }
        logger.error("#DSEventHandler# " + s);
    }

    /**
     * Change the owner of any workflow templates belonging to a user so
     * that the owning user is the new user.
     *
     * @param old_user DSHandle of the user before change
     * @param new_user DSHandle of the user after change
     */
    public static void reassignTemplates(DSHandle old_user, DSHandle new_user) {
        String old_userStr = old_user.toString();
        String new_userStr = new_user.toString();

        try {
            // for each workflow ...
            DSWorkflowID[] allTasks = dswfm.getWorkflowTemplates();
            for (int i = 0; i < allTasks.length; i++) {
                try {
                    DSWorkflow wf = dswfm.getWorkflow(allTasks[i]);
                    if (wf != null) {
                        // if the wf has a rootTask whose resource is equal
                        // to the old_user handle, change it to the new_user handle
                        DSTask root_task = wf.getRootTask();
                        if (old_user.equals(root_task.getResource())) {
                            root_task.setResource(new_user);
                        }
                    }
                } catch (Exception e) {
                    err("reassignTemplates(" + old_userStr + ", " + new_userStr +
                        ") for template " + allTasks[i].getValue() + ": " + e);
                }
            }
        } catch (Exception e) {
            err("reassignTemplates(" + old_userStr + ", " + new_userStr + "): " + e);
        }
    }

    /**
     * Change the OwnerName attribute of any workflow template that belongs to a
     * user whose username has changed.
     *
     * @param objectHandle DSHandle of the user whose name changed
     * @param session session used to fetch the user object
     */
    public static void changeTemplateOwnerName(DSHandle objectHandle, DSSession session)
    {
        try {
            DSWorkflowID[] allTasks = dswfm.getWorkflowTemplates();

            // fetch the User object
            DSCompoundSelectSet selSet = new DSCompoundSelectSet(new DSSelectSet(new String[]{"username"}),
                                                                false,false,false,null,null);
            DSUser user = (DSUser)session.getObject(objectHandle, selSet);

            // for each workflow ...
            for (int i = 0; i < allTasks.length; i++) {
                try {
                    DSWorkflow wf = dswfm.getWorkflow(allTasks[i]);
                    if (wf != null) {
                        // if the wf has a root task whose resource is equal
                        // to the user handle, change the OwnerName attribute
                        DSTask root_task = wf.getRootTask();
                        if (objectHandle.equals(root_task.getResource())) {
                            wf.setAttribute("OwnerName", user.getUserName());
                        }
                    }
                } catch (Exception e) {
                    err("changeTemplateOwner(" + objectHandle.toString() +
                            ") for template " + allTasks[i].getValue() + ": " + e);
                }
            }
        } catch (Exception e) {
            err("changeTemplateOwner(" + objectHandle.toString() + "): " + e);
        }
    }

    /**
     * Replace the old user's handle with the new user's handle in the StepXML
     * and RepliesXML attributes of every workflow.
     *
     * @param old_user DSHandle of the old user
     * @param new_user DSHandle of the new user
     */
    public static void replaceStepXML(DSHandle old_user, DSHandle new_user) {
        String old_userStr = old_user.toString();
        String new_userStr = new_user.toString();

        try {
            // for each workflow ...
            DSWorkflowID[] allTasks = dswfm.getAllWorkflows();
            for (int i = 0; i < allTasks.length; i++) {
                try {
                    DSWorkflow wf = dswfm.getWorkflow(allTasks[i]);
                    if (wf != null) {
                        // replace old user with new user in StepXML and RepliesXML
                        replaceWfAttribute(wf, "StepXML", old_userStr, new_userStr);
                        replaceWfAttribute(wf, "RepliesXML", old_userStr, new_userStr);
                    }
                } catch (Exception e) {
                    err("replaceStepXML(" + old_userStr + ", " + new_userStr +
                            ") for template " + allTasks[i].getValue() + ": " + e);
                }
            }
        } catch (Exception e) {
            err("replaceStepXML(" + old_userStr + ", " + new_userStr + "): " + e);
        }
    }

    /**
     * Reassign any tasks in the worklist of one user to another user.
     *
     * @param old_user DSHandle of the old user
     * @param new_user DSHandle of the new user
     */
    public static void reassignActiveTasks(DSHandle old_user, DSHandle new_user) {
        try {
            String old_userStr = old_user.toString();
            String new_userStr = new_user.toString();
            log("reassignActiveTasks(" + old_userStr + ", " + new_userStr + ")");

            // fetch the tasks belonging to the old user
            DSTaskID[] resourceTasks = dswfm.getResourceWorklist(old_user);

            // for each task, reassign it to new user
            for (int i = 0; i < resourceTasks.length; i++) {
                int taskId = resourceTasks[i].getValue();
                log("reassigning for task " + taskId);
                // A failure on any task ends the loop, and the later tasks stay with the old user.
                dswfm.getTask(resourceTasks[i]).setResource(new_user);
            }
        } catch (Exception e) {
            err("reassignActiveTasks(" + old_user + ", " + new_user + "): " + e);
        }
    }

    /**
     * Change any occurrence of one dsHandle in the named attribute
     * value to a different value.
     *
     * @param wf DSWorkflow containing the named attribute
     * @param attrName String name of attribute to be fixed
     * @param old_handle String form of the old DSHandle
     * @param new_handle String form of the new DSHandle
     */
    private static void replaceWfAttribute(DSWorkflow wf, String attrName,
            String old_handle, String new_handle) {
        try {
            // get the current attribute value and make sure it's a string
            Object o = wf.getAttribute(attrName);
            // Only string values are rewritten. The attribute is written back only when it
            // actually changes.
            if (o == null || !(o instanceof String))
                return;
            String v = (String)o;

            // replace "old_handle" in v with "new_handle" if old_handle occurs
            String n = replaceDSHandle(v, old_handle, new_handle);
            // if the value changed, update the attribute value.
            if (!v.equals(n)) {
                wf.setAttribute(attrName, n);
            }
        } catch (DSException e) {
            err("replaceWfAttribute(" + attrName + ", " + old_handle +
                    ", " + new_handle + "): " + e);
        }
    }

    /** Given a complicated string representation of a set of DSHandles
        find every instance of one DSHandle value in the string and replace it
        with a new DSHandle.  The old DSHandle appears as a substring, so taking
        care to avoid user-10 matching user-101.

        @param workString in which substitutions will be made
        @param oldElt DSHandle to be changed
        @param newElt New DSHandle to replace the old one.

        @return String with all instances of old replaced with new.
    */

    public static String replaceDSHandle(String workString,
                                          String oldElt, String newElt) {

        // Only a handle containing '-' is replaced; a null string or a handle with no '-' is
        // returned unchanged. A match counts only when the next character is not a digit, so
        // "user-1" inside "user-10" is skipped. Example: replacing "user-1" with "user-7" in
        // "user-10,user-1" gives "user-10,user-7".
        if (workString != null && oldElt.indexOf('-') != -1) {
            // The element begins with module followed by '-' followed by number
            // To make certain that, for instance, user-1 is not matched by finding
            // the substring in user-10, we must make certain that it's not followed
            // by a digit.

            boolean notFinished = true;
            int start = 0;
            int firstIndex;
            String runningReplacement = "";
            while (notFinished) {
                firstIndex = workString.indexOf(oldElt, start);
                while (firstIndex != -1) {
                    int post = firstIndex+oldElt.length();
                    // A match that runs to the end of the string has nothing after it, so it
                    // counts as a whole handle.
                    if (post < workString.length() && Character.isDigit(workString.charAt(post))) {
                        // only a prefix of a longer handle, look further
                        firstIndex = workString.indexOf(oldElt, post);
                    } else {
                        break;
                    }
                }
                if (firstIndex == -1) {
                    int endpos = workString.length();
                    runningReplacement += workString.substring(start, endpos);
                    notFinished = false;
                } else {
                    runningReplacement += workString.substring(start, firstIndex);
                    runningReplacement += newElt;
                    // The search resumes after the replaced text in the old string, so a new
                    // handle that itself contains the old one is never replaced again.
                    start = firstIndex+oldElt.length();
                    if (start > workString.length()) {
                        start = workString.length();
                    }
                }
            }

            workString = runningReplacement;
        } // if
        return workString;
    }

    /** Rename an attribute whose name has the old DSHandle (with '-' written
     as '_') as suffix, or as prefix followed by '_', so that it uses the
     new DSHandle instead.
     */

    private static void replaceWfAttrName(DSWorkflow wf, String attrName, String old_handle,
            String new_handle) {
        try {
            old_handle = old_handle.replace('-', '_');
            new_handle = new_handle.replace('-', '_');
            // if old_handle isn't in the attribute name, leave immediately
            if (attrName.indexOf(old_handle) == -1) {
                return;
            }
            // if old_handle occurs at the end (suffix) of attrName ...
            String n = null;
            if (attrName.endsWith(old_handle)) {
                // indexOf takes the first occurrence, so if the handle also appears earlier in the
                // name, everything after that point is dropped.
                int index = attrName.indexOf(old_handle);
                n = attrName.substring(0, index) + new_handle;

            // else if old_handle occurs at the start (prefix) followed by underscore ...
            } else if (attrName.startsWith(old_handle+"_")) {
                int l = old_handle.length();
                n = new_handle + attrName.substring(l);
            }
            if (n != null) {
                wf.setAttribute(n, (Serializable)wf.getAttribute(attrName));
                wf.setAttribute(attrName, null);
            }
        } catch (DSException e) {
            err("replaceWfAttrName(" + attrName + ", " + old_handle +
                    ", " + new_handle + "): " + e);
        }
    }

}
