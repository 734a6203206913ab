package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.workflow.DSAdminWorkflowManager;
import com.cymelia.docushare.workflow.DSDocumentRoutingBean;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskBean;
import com.cymelia.docushare.workflow.DSTaskFilter;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTemplateID;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowBean;
import com.cymelia.docushare.workflow.DSWorkflowEngineBean;
import com.cymelia.docushare.workflow.DSWorkflowFilter;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.io.File;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;

/**
 * Client-side facade over the workflow manager that the server exposes through RMI. Every
 * RemoteException is rethrown as DSException code 28 with the remote exception as cause. Workflows
 * made by createWorkflow, copyWorkflow or importXML get an "Owner" attribute holding the login
 * principal's handle. hasPermission checks that attribute before activate, abort and the remove
 * calls go ahead.
 */
public class DSWorkflowManagerImpl
    implements DSWorkflowManager,
        DSAdminWorkflowManager {
  /** the local (if the server is local) or remote (if the server is on another machine) workflow manager */
  private RemoteDSWorkflowManager mManager = null;

  /** the ds session */
  private DSSession session = null;

  /**
     * @param DSSession  The DS Session
     * @param DSWorkflowManagerToken a token
     * @throws DSException  If an error occurs
     */
  public DSWorkflowManagerImpl(DSSession aSession, DSWorkflowManagerToken token) throws DSException {

    // A null token is rejected with code 3510 before any server or registry access.
    if (token == null) {
      // invalid initializer
      throw new DSException(3510, "Invalid DSWorkflowManagerToken instance.");
    }

    // The catch takes every Exception, not only RemoteException. A null session, a server that is
    // not a DSServerImpl, a malformed address or a name not bound in the registry all reach the
    // caller as one DSException wrapping the original.
    try {
      // Stored before the lookup. It is needed later for owner stamping and for the site-admin
      // checks.
      this.session = aSession;
      /**
             * The client has all required information to connect to the workflow server.
             * The remote object registered on the server side is the workflow
             * manger. Lookup it from the Naming registry using RMI.
             */

      DSServerImpl serverImpl = (DSServerImpl)session.getServer();
      // The server maps the bound name "WorkflowManager" to a full RMI address, which
      // Naming.lookup then resolves to the remote stub.
      String address = serverImpl.getRMIAddress("WorkflowManager");
      mManager = (RemoteDSWorkflowManager)Naming.lookup(address);
    }
    catch (Exception ex) {
      throw new DSException(ex);
    }
  }

  /**
     * Return RMI remote object associated with the template.
     * @param String The templates name
     * @return DSWorkflow The returned workflow
     *
     */
  public DSWorkflow getTemplateByUID(String name) throws DSException {
    try {
      return mManager.getTemplateByUID(name);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return RMI remote object associated with the template.
     * @param String The templates name
     * @return DSWorkflow The returned workflow
     *
     */
  public DSWorkflow getTemplateByUID(String name, String version) throws DSException {
    try {
      return mManager.getTemplateByUID(name, version);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Add a child (subordinate) task to an existing parent task, essentially linking
     * these two tasks (for which the parent task must already exists) to form a
     * hierarchy.  Both tasks must already exist; the parent task is regarded as the
     * 'owner' of the child task via a has-a relationship.
     * @param parent  Parent Task
     * @param taskClass  Task class
     * @return DSTask  The child task
     * @throws DSException  If an error occurs
     */
  public DSTask addChildTask(DSTask parent, String taskClass) throws DSException {

    try {
      return mManager.addChildTask(parent, taskClass);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * @param parent  Parent Task
     * @param taskClass  Task class
     * @param taskName  Name of task
     * @return DSTask  The child task
     * @throws DSException  If an error occurs
     */
  public DSTask addChildTask(DSTask parent, String taskClass, String taskName) throws DSException {
    try {
      return mManager.addChildTask(parent, taskClass, taskName);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * @param parent  Parent Task
     * @param taskClass  Task class
     * @param taskName  Name of task
     * @param earliestStart  Earliest possible starting date
     * @return DSTask  The child task
     * @throws DSException  If an error occurs
     */
  public DSTask addChildTask(DSTask parent, String taskClass, String taskName, Date earliestStart,
                             DSTask[] predecessors) throws DSException {
    try {
      return mManager.addChildTask(parent, taskClass, taskName, earliestStart, predecessors);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Create a workflow, using the indicated workflow class, and use the indicated class for all member tasks.
     * Once created, copies of the workflow can be instantiated and dispatched for processing.  In the absence
     * of a specified resource, a dummy resource (bean) will instantiated and returned.
     * @param workflowName  Name of the workflow
     * @param workflowClass  Workflow class
     * @param rootTaskClass  Root task class
     * @return DSWorkflow  The workflow
     * @throws DSException If an error occurs
     */
  public DSWorkflow createWorkflow(String workflowName, String workflowClass, String rootTaskClass) throws DSException {
    try {
      DSWorkflow wf = mManager.createWorkflow(workflowName, workflowClass, rootTaskClass);
      // Stamps the caller as owner right after creation. hasPermission compares exactly this
      // string, so a workflow made here can later be activated, aborted or removed by its creator
      // as well as by site admins. If setAttribute throws, the workflow returned by the remote
      // call is left without the Owner set here.
      wf.setAttribute("Owner", session.getLoginPrincipalHandle().toString());
      return wf;
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Create a workflow and specify a resource handle.
     * @param workflowName  Workflow name
     * @param workflowClass  Workflow class
     * @param resource  Workflow resource
     * @param rootTaskClass  Root task class
     * @return DSWorkflow  Create Updated workflow
     * @throws DSException If an error occurs
     */
  public DSWorkflow createWorkflow(String workflowName, String workflowClass, DSHandle resource,
                                   String rootTaskClass) throws DSException {
    try {
      DSWorkflow wf = mManager.createWorkflow(workflowName, workflowClass, resource, rootTaskClass);
      // Same owner stamping as the three-argument createWorkflow, so both creation paths pass the
      // same permission check later.
      wf.setAttribute("Owner", session.getLoginPrincipalHandle().toString());
      return wf;
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Produce a copy of the 'source' workflow and give it the specified new name.
     * Of note, a template workflow may also be copied (this
     * operation is not restricted to copying only instantiations of an existing template).
     * @param from  From workflow
     * @param toName  To workflow
     * @return DSWorkflow  The copied workflow
     * @throws DSException If an error occurs
     */
  public DSWorkflow copyWorkflow(DSWorkflow from, String toName) throws DSException {

    try {
      DSWorkflow wf = mManager.copyWorkflow(from, toName);
      // The copy is owned by the caller, not by whoever owned the source workflow.
      wf.setAttribute("Owner", session.getLoginPrincipalHandle().toString());
      return wf;
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * export workflow
     *
     * @param DSWorkflowID wid
     * @return String  xml representation of workflow
     */
  public String exportXML(DSWorkflowID workflowid) throws DSException {

    try {
      return mManager.exportXML(workflowid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Get a list of all defined workflows (templates and instantiations) managed by the workflow engine on the server.
     * @return DSWorkflowID[]   A list of defined workflow ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getAllWorkflows() throws DSException {
    try {
      return mManager.getAllWorkflows();
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * @param DSTaskId Task id
     * @return DSTask  Defined task
     * @throws DSException  If an error occurs
     */
  public DSTask getTask(DSTaskID taskid) throws DSException {
    try {
      return mManager.getTask(taskid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return the name of the task associated with this id.
     * @param DSTaskID taskid  The Task Id
     * @return String the task name
     * @throws DSException  If an error occurs
     */
  public String getTaskName(DSTaskID taskid) throws DSException {

    try {
      return mManager.getTaskName(taskid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
   * @param DSTaskID taskid  The Task Id
   * @return DSTaskBean the task bean
   * @throws DSException  If an error occurs
   */
  public DSTaskBean getTaskBean(DSTaskID taskid) throws DSException {

    try {
      return mManager.getTaskBean(taskid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * @param DSTaskID taskid  The Task Id
     * @return DSWorkflowID  The workflow id containing the associated task
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID getTaskWorkflow(DSTaskID taskid) throws DSException {
    try {
      return mManager.getTaskWorkflow(taskid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * @param DSWorkflowID workflowid   Workflow Id
     * @return DSWorkflow  The returned workflow
     * @throws DSException  If an error occurs
     */
  public DSWorkflow getWorkflow(DSWorkflowID workflowid) throws DSException {
    try {
      return mManager.getWorkflow(workflowid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * @param workflowid  Workflow id
     * @return DSWorkflowBean  The returned workflow
     * @throws DSException  If an error occurs
     */
  public DSWorkflowBean getWorkflowBean(DSWorkflowID workflowid) throws DSException {
    try {
      return mManager.getWorkflowBean(workflowid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return the name of the workflow associated with this workflow instance
     * @param workflowid  Workflow instance id
     * @return String returned workflow name
     * @throws DSException  If an error occurs
     */
  public String getWorkflowName(DSWorkflowID workflowid) throws DSException {
    try {
      return mManager.getWorkflowName(workflowid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return the workflows matching the given filter.
     * @param DSWorkflowFilter workflowstate   Workflow State
     * @return DSWorkflowID[]  returned workflow ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getWorkflows(DSWorkflowFilter workflowstate) throws DSException {
    try {
      return mManager.getWorkflows(workflowstate);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return the workflows in the given state.
     * @param int workflowstate   Workflow State
     * @return DSWorkflowID[]  returned workflow ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getWorkflows(int workflowstate) throws DSException {
    try {
      return mManager.getWorkflows(workflowstate);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return all workflows that match the wild-card 'namepattern'
     * Example: workflow_management_name_pattern="Approval*"
     * @param namepattern  Name pattern
     * @return DSWorkflowID[]  returned workflow ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getWorkflowsByNamePattern(String namepattern) throws DSException {

    try {
      return mManager.getWorkflowsByNamePattern(namepattern);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * @param DSTemplateID templateid   Template Id
     * @return DSWorkflowID[]  returned workflow ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getWorkflowsFromTemplate(DSTemplateID templateid) throws DSException {

    try {
      return mManager.getWorkflowsFromTemplate(templateid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Get all templates from the manager.
     * @return DSWorkflowID[] returned template ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getWorkflowTemplates() throws DSException {

    try {
      return mManager.getWorkflowTemplates();
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return the workflow with the given unique key (from some external source system).
     * @param uniqueKey  Workflow Unique Key
     * @return DSWorkflowID The workflow associated with the unique key
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID getWorkflowWithUniqueKey(String uniqueKey) throws DSException {

    try {
      return mManager.getWorkflowWithUniqueKey(uniqueKey);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Import a workflow from its XML form and make the logged-in principal its owner.
     * @param String wf
     * @return DSWorkflowID returned workflow id
     * @throws DSException  If an error occurs
     *
     */
  public DSWorkflowID importXML(String wf) throws DSException {

    try {
      // The owner string is read once and used twice: it is passed to the remote import and then
      // set as the "Owner" attribute. This keeps both in agreement with what hasPermission
      // compares.
      String owner = session.getLoginPrincipalHandle().toString();
      DSWorkflowID id = mManager.importXML(wf, owner);
      // importXML returns only an id, so the workflow is fetched again to set its attribute.
      // getWorkflow already turns RemoteException into DSException code 28.
      DSWorkflow workflow = getWorkflow(id);
      workflow.setAttribute("Owner", owner);
      return id;
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Activate workflow.
     * @param workflow  Reference to the DSWorkflow
     * @throws DSException  If an error occurs
     */
  public void activateWorkflow(DSWorkflow workflow) throws DSException {
    // The permission check runs before any remote call, so an unauthorised caller never reaches
    // the engine and gets code 6 instead.
    if (hasPermission(workflow) == false) {
      throw new DSAdminPrivilegeException(6, "Not authorized to perform this call.");
    }

    try {
      mManager.activateWorkflow(workflow);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Abort processing of a running workflow.
     * @param workflow Reference to the DSWorkflow
     * @throws DSException If an error occurs
     */
  public void abortWorkflow(DSWorkflow workflow) throws DSException {

    // Same ownership rule as activateWorkflow: site admins, or the principal recorded in "Owner".
    if (hasPermission(workflow) == false) {
      throw new DSAdminPrivilegeException(6, "Not authorized to perform this call.");
    }

    try {
      mManager.abortWorkflow(workflow);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Get the resource tasks for this resource.
     * @param DSWorkflowID wf    Workflow Id
     * @param DSHandle resource  The resource
     * @throws DSException   If an error occurs
     * @return  DSTaskID[]   the Task Ids
     */
  public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource) throws DSException {

    try {
      return mManager.getResourceTasks(workflowid, resource);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Get the resource tasks for this filterResource and the filterTaskState
     * @param wf  Workflow Id
     * @param resource   The resource
     * @param taskstate   Task state
     * @return DSTaskID[] the Task Ids
     * @throws DSException  If an error occurs
     */
  public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource, DSTaskFilter taskstate)
      throws DSException {

    try {
      return mManager.getResourceTasks(workflowid, resource, taskstate);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Get the resource tasks for this filterResource and the filterTaskState
     * @param DSWorkflowID wf
     * @param DSHandle resource   The resource
     * @param int  The Task State
     * @return DSTaskID[] the Task Ids
     * @throws DSException  If an error occurs
     */
  public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource, int taskstate) throws DSException {

    try {
      return mManager.getResourceTasks(workflowid, resource, taskstate);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return the (current) work list for the identified resource.
     * @param DSHandle resource   The resource
     * @return DSTaskID[]  the Task Ids
     * @throws DSException   If an error occurs
     */
  public DSTaskID[] getResourceWorklist(DSHandle resource) throws DSException {
    // Defaults: leavesOnly false, asyncOnly true.
    return getResourceWorklist(resource, false, true);
  }

  /**
     * Get the work list for the identified resource.
     * If 'leavesOnly' - only tasks that are leaves
     * and which are waiting to be processed will be included
     * @param DSHandle resource   The resource
     * @param boolean  true if Leaves only
     * @return DSTaskID[]  the Task ids
     * @throws DSException   If an error occurs
     */
  public DSTaskID[] getResourceWorklist(DSHandle resource, boolean leavesOnly) throws DSException {
    // asyncOnly defaults to true, matching the one-argument form.
    return getResourceWorklist(resource, leavesOnly, true);
  }

  /**
     * Get the work list for the identified resource.
     * @param DSHandle resource   The resource
     * @param boolean  true if Leaves only
     * @param boolean  true if Async only
     * @return DSTaskID[] the Task Ids
     * @throws DSException  If an error occurs
     */
  public DSTaskID[] getResourceWorklist(DSHandle resource, boolean leavesOnly, boolean asyncOnly) throws DSException {

    try {
      return mManager.getResourceWorklist(resource, leavesOnly, asyncOnly);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Returns the count of work items for the indentified resource.
     * If 'leavesOnly' - only tasks that are leaves and which are waiting to be processed will be included
     * @param DSHandle resource   The resource
     * @param boolean leavesOnly  true if Leaves only
     * @param boolean asyncOnly  true if Async only
     * @return int the work items count
     * @throws DSException  If an error occurs
     */
  public int getResourceWorklistCount(DSHandle resource, boolean leavesOnly, boolean asyncOnly) throws DSException {

    try {
      return mManager.getResourceWorklistCount(resource, leavesOnly, asyncOnly);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Get work items for the indentified resource.
     * If 'leavesOnly' - only tasks that are leaves and which are waiting to be processed will be included
     * @param resource  Resource in consideration
     * @param leavesOnly  indicate that only leaf task ids are to be returned
     * @param asyncOnly  indicate that only asynchronous or resource assigned task ids are to be returned
     * @param startIndex  from location to be included in the set
     * @param pageSize  number of worklist items to be returned
     * @return DSTaskID[] The task Ids
     * @throws DSException  If an error occurs
     */
  public DSTaskID[] getResourceWorklist(DSHandle resource, boolean leavesOnly, boolean asyncOnly, int startIndex,
                                        int pageSize) throws DSException {

    try {
      // Unlike the paged getResourceWorkflows overloads, startIndex and pageSize go to the remote
      // manager without a range check.
      return mManager.getResourceWorklist(resource, leavesOnly, asyncOnly, startIndex, pageSize);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Get all workflows for a given resource.
     * @param DSHandle resource   The resource
     * @return DSWorkflowID[] the Workflow Ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getResourceWorkflows(DSHandle resource) throws DSException {

    try {
      return mManager.getResourceWorkflows(resource);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return all workflows for a given resource.
     * @param DSHandle resource   The resource
     * @param workflowstate   Workflow state
     * @return DSWorkflowID[] the Workflow Ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getResourceWorkflows(DSHandle resource, DSWorkflowFilter workflowstate) throws DSException {
    System.out.println("DSWorkflowManagerImpl.getResourceWorkflows: start");

    System.out.println("DSWorkflowManagerImpl.getResourceWorkflows: go get info");

    try {
      return mManager.getResourceWorkflows(resource, workflowstate);
    }
 catch (RemoteException ex) {
      System.out.println("DSWorkflowManagerImpl.getResourceWorkflows: caught exception " + ex.getMessage());

      throw new DSException(28, ex);
    }
  }

  /**
     * @param DSHandle resource   The resource
     * @param int   Workflow State
     * @return DSWorkflowID[] the Workflow Ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate) throws DSException {
    System.out.println("DSWorkflowManagerImpl.getResourceWorkflows: start");

    System.out.println("DSWorkflowManagerImpl.getResourceWorkflows: resource      >" + resource + "<");
    System.out.println("DSWorkflowManagerImpl.getResourceWorkflows: workflowstate >" + workflowstate + "<");
    System.out.println("DSWorkflowManagerImpl.getResourceWorkflows: mManager      >" + mManager + "<");
    try {
      return mManager.getResourceWorkflows(resource, workflowstate);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Returns an empty array if startIndex is negative or pageSize is not positive.
     * @param DSHandle resource   The resource
     * @param workflowstate   Workflow State
     * @param startIndex  from location to be included in the set
     * @param pageSize  number of resource workflow items to be returned
     * @param isRootTaskOwner  indicate that only root task ids are to be returned
     * @return DSWorkflowID[] the Workflow Ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate, int startIndex, int pageSize,
                                             boolean isRootTaskOwner) throws DSException {

    try {
      // Paging guard. For example, startIndex 0 with pageSize 20 makes the remote call, while
      // startIndex -1 or pageSize 0 makes no call. Inside the try the method either returns or
      // throws, so the empty array below is reached only when the guard fails.
      if (startIndex > -1 && pageSize > 0)
        return mManager.getResourceWorkflows(resource, workflowstate, startIndex, pageSize, isRootTaskOwner);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
    return new DSWorkflowID[] {};
  }

  /**
     * Returns an empty array if startIndex is negative or pageSize is not positive.
     * @param DSHandle resource  The resource
     * @param workflowstate   Workflow state
     * @param startIndex  from location to be included in the set
     * @param pageSize  number of resource workflow items to be returned
     * @param includes
     * @param excludes
     * @return DSWorkflowID[] the Workflow Ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate, int startIndex, int pageSize,
                                             String includes, String excludes) throws DSException {

    try {
      // Same paging guard as the isRootTaskOwner overload: a negative start or a non-positive size
      // yields an empty array with no remote call.
      if (startIndex > -1 && pageSize > 0)
        return mManager.getResourceWorkflows(resource, workflowstate, startIndex, pageSize, includes, excludes);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
    return new DSWorkflowID[] {};
  }

  /**
     * Return all workflows for a given resource.
     * @param resource  The resource
     * @param workflowstate   Workflow state
     * @param isRootTaskOwner  indicate that only root task ids are to be returned
     * @param includes
     * @param excludes
     * @return DSWorkflowID[] the Workflow Ids
     * @throws DSException  If an error occurs
     */
  public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate, boolean isRootTaskOwner,
                                             String includes, String excludes) throws DSException {

    try {
      return mManager.getResourceWorkflows(resource, workflowstate, isRootTaskOwner, includes, excludes);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return true if the indicated resource was used in the definition of the referenced workflow
     * @param DSWorkflowID workflowid    Workflow Id
     * @param DSHandle resource   The resource
     * @return boolean  The resource
     * @throws DSException  If an error occurs
     */
  public boolean hasResource(DSWorkflowID workflowid, DSHandle resource) throws DSException {
    try {
      return mManager.hasResource(workflowid, resource);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Set a named attribute belonging to the specified DSHandle.  Primarily
     * used to associate user-specified information to a particular DSHandle.
     * @param handle  A workflow attribute
     * @param name  Name of the attribute name
     * @param value  Value of this attribute (or null)
     * @throws DSException  If an error occurs
     */
  public void setUserAttribute(DSHandle handle, String name, String value) throws DSException {
    try {
      mManager.setUserAttribute(handle, name, value);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Get a named attribute belonging to the specified DSHandle.  Primarily
     * used to associate user-specified information to a particular DSHandle;
     * this method will retrieve the most recent value added using a call to 'setUserAttribute'.
     * @param handle  Handle of this workflow attribute
     * @param name  Name of the requested attribute
     * @return String  Current value of requested user attribute
     * @throws DSException  If an error occurs
     */
  public String getUserAttribute(DSHandle handle, String name) throws DSException {
    try {
      return mManager.getUserAttribute(handle, name);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Publish the event to the workflow manager.
     * @param event   The event object
     * @throws DSException  If an error occurs
     */
  public void publish(DSEventObj event) throws DSException {
    try {
      mManager.publish(event);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
   * Create an instance of a user workflow. The workflow instance still needs to be activated upon return.
   * The user provides the name for the instantiated workflow.
   * @param from  The workflow from which an instance will be created.
   * @param toName  The name of the new workflow instance. User specified.
   * @return DSWorkflow  The return workflow instance.
   * @throws DSException  Thrown if an error occurs while attempting to instantiate a new workflow from the DSWorkflow.
   * @see #instantiateWorkflow(String, String)
   */
  public DSWorkflow instantiateWorkflow(DSWorkflow from, String toName) throws DSException {
    try {
      // Unlike create, copy and import, this class sets no "Owner" on the new instance. A
      // non-admin therefore fails hasPermission for it unless the attribute gets set some other
      // way.
      return mManager.instantiateWorkflow(from, toName);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
   * Create an instance of a user workflow. The workflow instance still needs to be activated upon return.
   * The user provides the name for the instantiated workflow.
   * @param templateUID  The UID (name) of the workflow from which an instance will be created.
   * @param toName  the name of the new workflow instance. User specified.
   * @return DSWorkflow  The new workflow instance.
   * @throws DSException  Thrown if an error occurs while attempting to instantiate a new workflow from the DSWorkflow.
   * @see #instantiateWorkflow(DSWorkflow, String)
   */
  public DSWorkflow instantiateWorkflow(String templateUID, String toName) throws DSException {
    try {
      // No "Owner" is set here either, so the same permission rule applies as for
      // instantiateWorkflow(DSWorkflow, String).
      return mManager.instantiateWorkflow(templateUID, toName);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return an interface allowing for the execution of administrative-specific operations,
     * restricted to clients having a role of siteadmin.
     * @return AdminWFManager
     * @throws DSException  If an error occurs
     */
  public DSAdminWorkflowManager getAdminWorkflowManager() throws DSException {
    try {
      // Returns this same object, since the class implements DSAdminWorkflowManager itself. The
      // site-admin check happens only here, when the interface is handed out.
      if (session.isAdmin(1) == true)
        return this;

      throw new DSAdminPrivilegeException(6, "Not a siteAdmin.");
    }
 catch (DSException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Remove this task from the workflow.
     * @param taskid   Task Id
     * @throws DSException  If an error occurs
     */
  public void removeTask(DSTaskID taskid) throws DSException {

    // Ownership is recorded on the workflow, not the task, so the task's workflow is looked up and
    // checked. Both lookups already convert remote failures to code 28.
    DSWorkflowID id = getTaskWorkflow(taskid);
    DSWorkflow wf = getWorkflow(id);

    if (hasPermission(wf) == false) {
      throw new DSAdminPrivilegeException(6, "Not authorized to perform this call.");
    }

    try {
      mManager.removeTask(taskid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Remove this workflow and all of its 'children', including all owned tasks.
     * @param workflowid  Workflow Id
     * @throws DSException  If an error occurs
     */
  public void removeWorkflow(DSWorkflowID workflowid) throws DSException {

    // Fetched only to check ownership before removal. A failure here stops the removal before it
    // is sent.
    DSWorkflow wf = getWorkflow(workflowid);

    if (hasPermission(wf) == false) {
      throw new DSAdminPrivilegeException(6, "Not authorized to perform this call.");
    }

    try {
      mManager.removeWorkflow(workflowid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  // site admins may act on any workflow; others only on workflows they own
  private boolean hasPermission(DSWorkflow workflow) throws DSException {
    try {
      // Site admins pass without reading the workflow's attributes.
      if (session.isAdmin(1) == true)
        return true;

      Object val = workflow.getAttribute("Owner");

      // A workflow with no "Owner" attribute can be changed only by site admins.
      if (val == null)
        return false;

      // Exact, case-sensitive match of the two handle strings. It must use the same toString form
      // that the creation methods store.
      return val.toString().equals(session.getLoginPrincipalHandle().toString());
    }
 catch (DSException ex) {
      // Failures from the admin check or the attribute read are rewrapped with code 28, so a
      // failed lookup surfaces as an error rather than a plain refusal.
      throw new DSException(28, ex);
    }
  }

  /**
     * Remove all workflow instances which are older than the given date.
     * @param Date olderThan Remove before this date
     * @throws DSException  If an error occurs
     */
  public void removeOldWorkflows(Date olderThan) throws DSException {

    try {
      mManager.removeOldWorkflows(olderThan);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Remove all workflow instances which are older than the given date.
     * @param Date olderThan Remove before this date
     * @param includeIncomplete whether incomplete workflows are removed as well
     * @throws DSException  If an error occurs
     */
  public void removeOldWorkflows(Date olderThan, boolean includeIncomplete) throws DSException {

    try {
      mManager.removeOldWorkflows(olderThan, includeIncomplete);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * @return the workflow engine bean
     */
  public DSWorkflowEngineBean getDSWorkflowEngineBean() throws DSException {
    try {
      return mManager.getDSWorkflowEngineBean();
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return a JPEG image displaying the high-level workflow definition as a flowchart-like
     * graphic.  Allows workflow clients to create a graphical representation of the current
     * workflow definition and graft it as the appropriate position in any user interface
     */
  public File exportWorkflowAsJPG(DSWorkflow workflow) throws DSException {

    try {
      return mManager.exportWorkflowAsJPG(workflow);
    }
 catch (RemoteException ex) {
      // Only the message text is carried over. The RemoteException's own cause and stack trace are
      // not attached, unlike every other method here.
      throw new DSException(28, new Exception(ex.getMessage()));
    }
  }

  /**
     * Archive the workflows created before the passed in date.
     * @param olderThan the date prior to which the workflows needs to be archived
     * @throws DSException  If an error occurs
     */
  public void archiveWorkflows(Date olderThan) throws DSException {
    try {
      mManager.archiveWorkflows(olderThan);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Get a bean that helps the activating task with routing documents
     * @return a bean containing the 'routing' information
     */
  public DSDocumentRoutingBean getDocRoutingBean(DSWorkflowID workflowid) throws DSException {
    try {
      return mManager.getDocRoutingBean(workflowid);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
   * Ask the workflow manager to load the classes in the jar file.
   * @param jarFile
   * @param className
   * @throws DSException
   */

  public void loadJARFile(URL jarFile, String className) throws DSException {
    try {
      mManager.loadJARFile(jarFile, className);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Returns an array of DSTaskID for every task that matches all the given attributes
     * in the param arrays. 
     * @param attrNames  Array of attribute names 
     * @param attrValues  Array of values 
     * @return DSTaskID[]
     * @throws DSException
     * @see #getWorkflowsByAttributes(String[], String[])
     */
  public DSTaskID[] getTasksByAttributes(String[] attrNames, String[] attrValues) throws DSException {
    try {
      return mManager.getTasksByAttributes(attrNames, attrValues);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
   * returns an array of DSWorkflowID for every workflow that matches all the given attributes
   * in the param arrays.  The attrNames are the names of the attributes and the attrValues
   * are the values of those attributes.
   * @param attrNames  Array of attribute names 
   * @param attrValues  Array of values 
   * @return DSWorkflowID[]
   * @throws DSException
   */
  public DSWorkflowID[] getWorkflowsByAttributes(String[] attrNames, String[] attrValues) throws DSException {
    try {
      return mManager.getWorkflowsByAttributes(attrNames, attrValues);

    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }

  }

  /**
     * Return id of all workflows associated with the supplied document.
     * @param docHandle Document Handle
     * @return DSWorkflowID[] Returned workflow
     * @throws DSException
     */
  public DSWorkflowID[] getWorkflowsForDocument(DSHandle docHandle) throws DSException {
    try {
      return mManager.getWorkflowsForDocument(docHandle);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Return Array of Workflow IDs associated with the supplied document.
     *
     * @param docHandle Document Handle
     * @param workflowstate Workflow State
     * @return DSWorkflowID[] Returned workflow
     * @throws DSException
     */
  public DSWorkflowID[] getWorkflowsForDocument(DSHandle docHandle, int workflowstate) throws DSException {
    try {
      return mManager.getWorkflowsForDocument(docHandle, workflowstate);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
   * Returns the currently defined list of special callback classes.
   *
   * @return map of all callback classes defined to the engine.
   * @throws DSException
   */
  public HashMap getCallbackClassMap() throws DSException {
    try {
      return mManager.getCallbackClassMap();
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

  /**
     * Returns an array of DSTaskID that matches the given filter criteria. Any subset of filter criteria 
     * can be used to filter the tasks.
     *  
     * @param int workflowState
     * @param int taskState
     * @param boolean filterResource
     * @param DSHandle resource
     * @param boolean filterRole
     * @param DSHandle role
     * @return DSTaskID[] tasks
     * @throws DSException
     */
  public DSTaskID[] getTasks(int workflowFilter, int taskFilter, boolean filterResource, DSHandle resource,
                             boolean filterRole, DSHandle role) throws DSException {

    try {
      return mManager.getTasks(workflowFilter, taskFilter, filterResource, resource, filterRole, role);
    }
 catch (RemoteException ex) {
      throw new DSException(28, ex);
    }
  }

}
