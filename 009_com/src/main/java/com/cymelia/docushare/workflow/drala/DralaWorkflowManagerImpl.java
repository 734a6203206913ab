package com.cymelia.docushare.workflow.drala;

import com.zalbetra.gui.common.Packer;
import com.zalbetra.workflow.Engine;
import com.zalbetra.workflow.EngineMBean;
import com.zalbetra.workflow.Organization;
import com.zalbetra.workflow.Resource;
import com.zalbetra.workflow.ResourceManager;
import com.zalbetra.workflow.Role;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowBean;
import com.zalbetra.workflow.WorkflowManager;
import com.zalbetra.workflow.WorkflowRuntimeException;
import com.zalbetra.workflow.util.Rendering;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.workflow.DSDocumentRoutingBean;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskBean;
import com.cymelia.docushare.workflow.DSTaskFilter;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSTemplateID;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowBean;
import com.cymelia.docushare.workflow.DSWorkflowEngineBean;
import com.cymelia.docushare.workflow.DSWorkflowFilter;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.WorkflowSearchDto;
import com.cymelia.docushare.workflow.DSWorkflowState;
import com.cymelia.docushare.workflow.drala.event.DralaEvent;
import com.cymelia.docushare.workflow.drala.event.EventUtility;
import com.cymelia.docushare.workflow.drala.util.DSDocumentRoutingUtil;
import com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager;

import java.awt.Point;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.apache.xalan.processor.TransformerFactoryImpl;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This is the RMI-side workflow manager. Each call maps DocuShare handles and ids to the engine's
 * Resource, Task and Workflow objects and converts int id arrays back into DS id types.
 */
public class DralaWorkflowManagerImpl implements RemoteDSWorkflowManager {

    private static final long serialVersionUID = 1142663570665813572L;

    private static Logger mLogger = Logger.getLogger("com.cymelia.docushare.workflow");

    private String mTempDir = null;
    
    /**
     * This maps a workflow id to its "document=version," pair string. It is read and written only
     * inside the synchronized getWorkflowsForDocument.
     */
    private Map<Integer, String> routedDocuments = new HashMap<Integer, String>();
    /**
     * This maps a task id to the date used to order worklists. It is wrapped in a synchronized map
     * because getResourceWorklist is not synchronized and RMI calls may run concurrently.
     */
    private Map<Integer, Date> taskStartDate = Collections.synchronizedMap(new HashMap<Integer, Date>());
    /**
     * This switches on both routedDocuments and taskStartDate, and the owner lookup through
     * DSDocumentRoutingUtil. It is read from routing.properties in the constructor.
     */
    private boolean useWorkflowAPICache = true;

    /**
     * Constructs the RemoteDSWorkflowManager
     */
    public DralaWorkflowManagerImpl()
      throws DSException,
             RemoteException
    {
        // The object is not exported by its constructor. It is exported explicitly below, so the
        // stub can be published under both registry names.
        super();

        try{

        	mLogger.info("DralaWorkflowManagerImpl.constructor: ************* start ************* ");
        	
        	mLogger.info("DralaWorkflowManagerImpl.constructor:  ************* find temp directory  ************* ");
        	// A throwaway temp file is created only to learn the JVM's temp directory, then
        	// deleted. mTempDir is where exportWorkflowAsJPG creates its per-call subdirectories.
        	File veryTempFile = File.createTempFile("workflow", null);
        	mTempDir = veryTempFile.getParent();
        	veryTempFile.delete();
        	
        	//setup the registry for Drala
        	mLogger.info("DralaWorkflowManagerImpl.constructor:  ************* get service locator  ************* ");
        	Properties p = new Properties();
        	p.setProperty("com.cymelia.docushare.config.IServiceLocatorDatastore",
        			"com.cymelia.docushare.config.XMLServiceLocatorDatastoreImpl");
        	System.setProperty("com.cymelia.docushare.config.IServiceLocatorDatastore",
        			"com.cymelia.docushare.config.XMLServiceLocatorDatastoreImpl");
        	
        	mLogger.info("DralaWorkflowManagerImpl.constructor: "+
        		" ************* export workflow server via DSConnect ************* "+
        		">"+"WorkflowServer"+"< >"+0+"<");
        	
        	Remote workflowManager = null;

        	String sFirewall = System.getProperty("com.cymelia.docushare.rmi.firewall");

        	mLogger.info("DralaWorkflowManagerImpl.constructor: " +
        					" ************* firewall " + sFirewall + " ************* ");

        	// Firewall mode exports on the fixed port from
        	// "com.cymelia.docushare.rmi.proxyport.manager". A missing or non-numeric value throws
        	// NumberFormatException, which the catch below turns into a REMOTE_INTERFACE_PROBLEM
        	// DSException.
        	if (sFirewall != null && sFirewall.equalsIgnoreCase("true")) {
        		String sPort = System.getProperty("com.cymelia.docushare.rmi.proxyport.manager");
        		int iPort = Integer.parseInt(sPort);

        		mLogger.info("DralaWorkflowManagerImpl.constructor: " +
        						" ************* export workflow server in firewall mode ("+iPort+") ************* " +
        						">"+"WorkflowServer"+"< " +
        						">"+0+"<");

        		workflowManager = UnicastRemoteObject.exportObject(this, iPort);
        	} else {
        		// Port 0 lets RMI choose any free port.
        		workflowManager = UnicastRemoteObject.exportObject(this, 0);
        	}
        	
        	// The same stub is exported under "WorkflowServer" and "WorkflowManager". Clients
        	// looking up either name reach this instance.
        	DSConnect.export(
        			"WorkflowServer",
        			ServiceLocator.OPS, 
        			workflowManager);

        	DSConnect.export(
        			"WorkflowManager", ServiceLocator.OPS, 
        			workflowManager);
        	
        	mLogger.info("DralaWorkflowManagerImpl.constructor: "+
        		" ************* exported workflow server via DSConnect ************* ");
        }
        catch(Exception ex)
        {
        	mLogger.info("DralaWorkflowManagerImpl.constructor: "+
        			" ************* caught exception trying to export workflow server via DSConnect ************* ");
        	mLogger.info("DralaWorkflowManagerImpl.constructor: "+
        			" ************* >"+ex.getMessage()+"< ************* ");
            throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM,ex.getMessage());
        }
        
        // A missing or unreadable routing.properties is only logged. useWorkflowAPICache then
        // keeps its default of true, and the constructor still succeeds.
        try {
            String configFileName = 
                DSUtil.getConfigLocation("dummy.mismatch.key.value",
                                         "routing.properties");
            mLogger.info("DralaWorkflowManagerImpl.constructor: configFileName >"+configFileName+"<");
            
            Properties valueMap = new Properties();
            valueMap.load(new FileInputStream(new File(configFileName)));
            
            // Only a value equal to "true", ignoring case, enables the cache. An absent key also
            // counts as true, so any other value, such as "yes", turns it off.
            useWorkflowAPICache = "true".equalsIgnoreCase(valueMap.getProperty("useWorkflowAPICache", "true"));
            mLogger.info("DralaWorkflowManagerImpl.constructor: useWorkflowAPICache >" + useWorkflowAPICache + "<");
        }
        catch (Exception ex) {
            mLogger.error("DralaWorkflowManagerImpl.constructor: read routing.properties useWorkflowAPICache: " + ex);
        }
    }

    /**
     * Adds a child task to the task. The task needs to be already added to
     * a workflow in order to add the child task.
     *
     * @param parent The parent of the new task.
     * @param taskClass The fully qualified name of the task class.
     *
     * @return A new DSTask.
     */
    public DSTask addChildTask(DSTask parent, String taskClass)
      throws DSException,
             RemoteException
    {
        // An empty task name is passed when no name is given.
        return addChildTask(parent, taskClass, new String());
    }

    /**
     * Adds a child task to the task. The task needs to be already added to
     * a workflow in order to add the child task.
     *
     * @param parent The parent of the new task.
     * @param taskClass The fully qualified name of the task class.
     * @param taskName The optional task name, otherwise null or a
     *                 zero length string.
     *
     * @return A new DSTask.
     */
    public DSTask addChildTask(DSTask parent, String taskClass, String taskName)
      throws DSException,
             RemoteException
    {
        try
        {
            Class taskType = RemoteUtility.getDSTaskClass(taskClass);

            Task task = WorkflowManager.addChildTask(WorkflowManager.getTask(parent.getDSTaskID().getValue()), 
                                                     taskType, 
                                                     taskName);
            if(task == null)
            {
                return null;
            }
            // The requested class name is stored as the "DSTask" attribute so the DS task type is
            // recorded alongside the engine task.
            task.storeAttribute("DSTask", taskClass, "java.lang.String");
            DSTask rTask = RemoteUtility.getDSTask(task);
            rTask.initialize();
            return rTask;
        }
        catch(Exception ex)
        {
            // Any failure, including an unknown class name or a missing parent, is only printed,
            // and null is returned as when the engine creates no task.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Adds a child task to the task. The task needs to be already added to
     * a workflow in order to add the child task.
     *
     * @param parent The parent of the new task.
     * @param taskClass The fully qualified name of the task class.
     * @param taskName The optional task name, otherwise null or a
     *                 zero length string.
     * @param earliestStart The earliest start for this task
     * @param predecessors The future predecessors of this task.
     *
     * @return A new DSTask.
     */
    public DSTask addChildTask(DSTask parent, String taskClass, String taskName, Date earliestStart, DSTask[] predecessors)
      throws DSException,
             RemoteException
    {
        try
        {
            Class taskType = RemoteUtility.getDSTaskClass(taskClass);
            // predecessors must be non-null. A null array fails here and ends in the catch below,
            // returning null.
            Task tasks[] = new Task[predecessors.length];
            for (int i=0; i<tasks.length; i++) {
                tasks[i] = WorkflowManager.getTask(predecessors[i].getDSTaskID().getValue());
            }

            Task task = WorkflowManager.addChildTask(WorkflowManager.getTask(parent.getDSTaskID().getValue()), 
                                                         taskType, 
                                                         taskName, 
                                                         earliestStart, 
                                                         tasks);
            if(task == null)
            {
                return null;
            }
            task.storeAttribute("DSTask", taskClass, "java.lang.String");
            DSTask rTask = RemoteUtility.getDSTask(task);
            rTask.initialize();
            return rTask;

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a root task for a workflow and also wraps it in a activity.
     *
     * @param workflowName     The name of the workflow.
     * @param workflowClass    The workflow class name.
     * @param rootTaskClass    The root task class name.
     *
     * @return A new unpopulated DSWorkflow.
     */
    public DSWorkflow createWorkflow(String workflowName, String workflowClass, String rootTaskClass)
      throws DSException,
             RemoteException
    {
        return createWorkflow(workflowName, workflowClass, (DSHandle)null, rootTaskClass);
    }

    /**
     * Creates a root task for a workflow and also wraps it in a activity.
     *
     * @param workflowName     The name of the workflow.
     * @param workflowClass    The workflow class name.
     * @param resource         The resource which triggered this workflow.
     * @param rootTaskClass    The root task class name.
     *
     * @return A new unpopulated DSWorkflow.
     */
    public DSWorkflow createWorkflow(String workflowName, String workflowClass, DSHandle resource, String rootTaskClass)
      throws DSException,
             RemoteException
    {
        Class rootTaskType  = null;

        rootTaskType = RemoteUtility.getDSTaskClass(rootTaskClass);

        Resource r = null;

        // The resource is optional. When one is given it must already be known to the
        // ResourceManager, or WORKFLOW_NONEXISTANT_RESOURCE is thrown.
        if (null != resource)
        {
            r = ResourceManager.getResource(resource.toString());
            if(r == null)
            {
                throw new DSException(DSException.WORKFLOW_NONEXISTANT_RESOURCE);
            }
        }

        Workflow workflow = 
            WorkflowManager.createWorkflow(workflowName,
                                           RemoteUtility.getDSWorkflowClass(workflowClass),
                                           r,
                                           rootTaskType);
        if(workflow == null)
        {
            throw new DSException(DSException.WORKFLOW_ERROR_CREATING_WORKFLOW);
        }

        // Store the original task class in a custom property
        Task task = workflow.getRootTask();
        // As for child tasks, the requested root class name is kept in the "DSTask" attribute.
        task.storeAttribute("DSTask", rootTaskClass, "java.lang.String");

        return RemoteUtility.getDSWorkflow(workflow.getId());
    }


    /**
     * Copies the specified workflow into a new workflow given the new name.
     * 
     * @param from The old workflow.
     * @param toName The new workflow name.
     * @return The new workflow.
     */
    public DSWorkflow copyWorkflow(DSWorkflow from, String toName) throws DSException, RemoteException
    {
        Workflow wf    = WorkflowManager.getWorkflow(from.getDSWorkflowID().getValue());
        Workflow newWf = WorkflowManager.copyWorkflow(wf, toName);
        return(RemoteUtility.getDSWorkflow(newWf.getId()));
    }

    /**
     * Gets the XML representation of the workflow.
     *
     * @param workflowid The id of the workflow.
     *
     * @return The XML representation.
     *
     */
    public String exportXML(DSWorkflowID workflowid) throws DSException, RemoteException
    {

        try
        {

            StringWriter writer = new StringWriter();
            Workflow wf = WorkflowManager.getWorkflow(workflowid.getValue());
            if(wf == null)
            {
                // An unknown workflow id yields null rather than an exception.
                return null;
            }
            WorkflowManager.exportXML(writer, wf);

            return writer.toString();

        }
        catch (WorkflowRuntimeException re)
        {
            String message = re.getMessage();
            // Some runtime exceptions carry no message, so toString() is used to keep the
            // DSException text non-null.
            if (null == message) message = re.toString();
            mLogger.error("wrapping exception "+message,re);
            throw new DSException(message);
        }
    }

    /**
     * Returns all the workflow IDs of all the workflows and templates
     * @return An array of DSWorkflowID.
     */
    public DSWorkflowID[] getAllWorkflows() throws DSException, RemoteException
    {
        int[] ids = WorkflowManager.getAllWorkflows();
        DSWorkflowID[] wids = new DSWorkflowID[ids.length];
        for(int i=0; i<ids.length;i++) wids[i] = new DSWorkflowID(ids[i]);
        return wids;
    }

    /**
     * Get All Workflows and their tasks information.
     * Returns a List of HashMaps, one per workflow.
     * Only tasks with a resource are included.
     * Each HashMap has following information:
     *   WorkflowID
     *   WorkflowName
     *   WorkflowState
     *   StartTime
     *   RoutingStatus
     *   WorkflowTaskIDs (array of tasks IDs for this workflow)
     *   <TaskID>_State: DSTaskState
     *   <TaskID>_Resource: DSHandle
     *   <TaskID>_Class
     *
     * @return A List containing HashMaps. Each one of them represents a workflow.
     * @throws DSException, RemoteException
     */
    @SuppressWarnings("unchecked")
	public List<HashMap<String, Object>> getAllWorkflowsTasks() throws DSException, RemoteException {
    	long t0 = System.currentTimeMillis();
        List<HashMap<String, Object>> allWorkflowsTasks = new ArrayList<HashMap<String, Object>>();
        int[] wfId = WorkflowManager.getAllWorkflows();
        for (int i=0; i<wfId.length; i++) {
            HashMap<String, Object> wfTasksProps = new HashMap<String, Object>();
            long t1 = System.currentTimeMillis();
            Workflow wf = WorkflowManager.getWorkflow(wfId[i]);
            wfTasksProps.put("WorkflowID", wfId[i]);
            wfTasksProps.put("WorkflowName", wf.getName());
            wfTasksProps.put("WorkflowState", DSWorkflowState.getState(wf.getState().getOrd()));
            // StartTime is the root task's start date in epoch milliseconds.
            wfTasksProps.put("StartTime", wf.getRootTask().getStartDate().getTime());
            wfTasksProps.put("RoutingStatus", wf.retrieveAttribute("RoutingStatus"));
            ArrayList<Integer> taskIDArray = new ArrayList<Integer>();
            Iterator tasks = wf.getTasks();
            while (tasks.hasNext())
            {
            	Task task = (Task)tasks.next();
            	Resource r = task.getResource();
            	// Tasks without a resource are left out entirely: no state, class or resource
            	// keys, and no entry in WorkflowTaskIDs.
            	if (r == null) continue;
            	
            	int tid = task.getId();
            	taskIDArray.add(tid);
            	wfTasksProps.put(tid + "_Resource", new DSHandle(r.getId()));
            	// The display class name drops a leading "Drala" and a trailing "Task". For
            	// example, "DralaApprovalTask" becomes "Approval" and "ReviewTask" becomes
            	// "Review".
            	String taskClass = task.getClass().getSimpleName();
            	if (taskClass.startsWith("Drala"))
            	{
            		taskClass = taskClass.substring(5);
            	}
            	if (taskClass.endsWith("Task"))
            	{
            		taskClass = taskClass.substring(0,taskClass.length()-4);
            	}
            	wfTasksProps.put(tid + "_Class", taskClass);
            	
            	DSTaskState taskState = DSTaskState.UNKNOWN;
            	// Engine state ordinals map as 0 READY, 1 ACTIVE, 2 DONE, 3 ABORT, 4 PASSIVE. Any
            	// other ordinal is reported as UNKNOWN.
            	int stateOrd = task.getState().getOrd();
            	if (stateOrd == 0) taskState = DSTaskState.READY;
            	else if (stateOrd == 1) taskState = DSTaskState.ACTIVE;
            	else if (stateOrd == 2) taskState = DSTaskState.DONE;
            	else if (stateOrd == 4) taskState = DSTaskState.PASSIVE;
            	else if (stateOrd == 3) taskState = DSTaskState.ABORT;
            	// Per-task keys are prefixed with the task id. For example, task 17 gives
            	// "17_Resource", "17_Class" and "17_State".
            	wfTasksProps.put(tid +"_State", taskState);
            }
            wfTasksProps.put("WorkflowTaskIDs", taskIDArray);
            allWorkflowsTasks.add(wfTasksProps);
        }

        System.out.println("WorkflowManager.getAllWorkflowsTasks() takes " + (System.currentTimeMillis()-t0)/1000.0 +
                " seconds to return " + allWorkflowsTasks.size() + " workflows");
        return(allWorkflowsTasks);
    }

    /**
     * Retrieves the DSTask which has the specified task ID.
     *
     * @param taskid The task ID.
     *
     * @return The DSTask which has the specified task ID.
     */
    public DSTask getTask(DSTaskID taskid)
      throws DSException,
             RemoteException
    {
        // special case alert! It's ok if this thing is null.
        Task task = WorkflowManager.getTask(taskid.getValue());

        return (null == task)
            ? null
            // Wrap the zalbetra task object with a DSTask
            : RemoteUtility.getDSTask(task);
    }

    /**
     * Retrieves the name of the specified task.
     *
     * @param taskid The task ID.
     *
     * @return The name of the specified task.
     */
    public String getTaskName(DSTaskID taskid)
      throws DSException,
             RemoteException
    {
        return WorkflowManager.getTaskName(taskid.getValue());
    }

    /**
     * Shallow task beans are not provided by this implementation.
     *
     * @param taskid The task ID.
     *
     * @return Always null.
     */
    public DSTaskBean getTaskBean(DSTaskID taskid)
      throws DSException,
             RemoteException
    {
    	return null;
    }

    /**
     * Retrieves the workflow of the specified task.
     *
     * @param taskid The task ID.
     *
     * @return The workflow of the specified task.
     */
    public DSWorkflowID getTaskWorkflow(DSTaskID taskid)
      throws DSException,
             RemoteException
    {
        int id = WorkflowManager.getTaskWorkflow(taskid.getValue());
        return new DSWorkflowID(id);
    }

    /**
     * Retrieves the workflow templates which has the specified unique key.
     *
     * @param name The name of the unique key.
     *
     * @return The workflow templates which has the specified unique key.
     */
    public DSWorkflow getTemplateByUID(String name) throws DSException, RemoteException
    {
        Workflow wf = WorkflowManager.getTemplateByUID(name);
        if(wf == null) return(null);
        return(RemoteUtility.getDSWorkflow(wf.getId()));
    }

    /**
     * Retrieves the workflow templates which has the specified unique key.
     *
     * @param name The name of the unique key.
     * @param version The version of the unique key.
     *
     * @return The workflow templates which has the specified unique key.
     */
    public DSWorkflow getTemplateByUID(String name, String version) throws DSException, RemoteException
    {
        Workflow wf = WorkflowManager.getTemplateByUID(name, version);
        if(wf == null) return(null);
        return(RemoteUtility.getDSWorkflow(wf.getId()));
    }

    /**
     * Retrieves the workflow which has the specified workflow ID.
     * A full workflow has all the subtraversals populated.
     *
     * @param workflowid The workflow ID.
     *
     * @return The workflow which has the specified workflow ID.
     */
    public DSWorkflow getWorkflow(DSWorkflowID workflowid)
      throws DSException,
             RemoteException
    {

        try
        {
            int wid = workflowid.getValue();
            // Ids of zero or below return null without asking the engine.
            if(wid<=0) return null;

            Workflow wf = WorkflowManager.getWorkflow(wid);

            return wf == null
                ? null
                : RemoteUtility.getDSWorkflow(wf.getId());
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
            // Every failure, checked or not, reaches the caller as a DSException.
            throw new DSException(ex);
        }
    }

    /**
     * Retrieves the shallow workflow object which has the specified workflow ID.
     * A shallow workflow does not have the sub-traversals populated.
     *
     * @param workflowid The workflow ID.
     *
     * @return The shallow workflow object which has the specified workflow ID.
     */
    public DSWorkflowBean getWorkflowBean(DSWorkflowID workflowid)
      throws DSException,
             RemoteException
    {
		try {

			WorkflowBean wf = WorkflowManager.getShallowWorkflowBean(workflowid.getValue());

			return wf == null
				? null
				: new DSWorkflowBean(new DSWorkflowID(wf.getId()),
									 new DSWorkflowID(wf.getTemplateId()),
									 wf.getType(),
									 wf.getName(),
									 wf.getUniqueKey(),
									 DSWorkflowState.getState(wf.getState().getOrd()),
									 wf.isActivated(),
									 wf.isTemplate(),
									 wf.hasAbortedTasks(),
									 wf.getRootResourceId() == null
									    ? null
									    : new DSHandle(wf.getRootResourceId()),
									 wf.getTemplateUID());
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new DSException(ex);
		}
    }

    /**
     * Retrieves the name of the specified workflow.
     *
     * @param workflowid The workflow ID.
     *
     * @return The name of the specified workflow.
     */
    public String getWorkflowName(DSWorkflowID workflowid)
      throws DSException,
             RemoteException
    {
        return WorkflowManager.getWorkflowName(workflowid.getValue());
    }

    /**
     * Retrieves the workflows which is in any of the specified states.
     *
     * @param workflowstate The list of states.
     *
     * @return The workflows which are in any of the specified states.
     */
    public DSWorkflowID[] getWorkflows(DSWorkflowFilter workflowstate)
      throws DSException,
             RemoteException
    {
        int[] ids = null;

        // Filter values are single state bits (1, 2, 4, 8, 16, 32) or 63 for all six, and each is
        // passed through unchanged.
        switch(workflowstate.getValue())
        {
            case 1:
                ids = WorkflowManager.getWorkflows(1);
                break;
            case 2:
                ids = WorkflowManager.getWorkflows(2);
                break;
            case 4:
                ids = WorkflowManager.getWorkflows(4);
                break;
            case 8:
                ids = WorkflowManager.getWorkflows(8);
                break;
            case 16:
                ids = WorkflowManager.getWorkflows(16);
                break;
            case 32:
                ids = WorkflowManager.getWorkflows(32);
                break;
            case 63:
                ids = WorkflowManager.getWorkflows(63);
                break;
            default:
            	break;
        }

        DSWorkflowID[] rIds = new DSWorkflowID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSWorkflowID(ids[x]);

        return(rIds);
    }

    /**
     * Retrieves the workflows which is in any of the specified states.
     *
     * @param workflowstate The list of states.
     *
     * @return The workflows which are in any of the specified states.
     */
    public DSWorkflowID[] getWorkflows(int workflowstate)
      throws DSException,
             RemoteException
    {
        int[] ids = WorkflowManager.getWorkflows(workflowstate);

        DSWorkflowID[] rIds = new DSWorkflowID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSWorkflowID(ids[x]);

        return(rIds);
    }


    /**
     * Get all workflows whose name match the given pattern.
     *
     * @param namepattern the name or name pattern of the workflow.
     *
     * @return An array of workflows ids.
     */
    @SuppressWarnings("unchecked")
    /**
     * Returns the private routing templates of the user with the given user name: the workflows
     * whose "PrivateTemplate" attribute is TRUE and whose "OwnerName" is that name, each with its
     * template name.
     */
    public List<WorkflowSearchDto> getWorkflowsWithOwnerPrivateTemplate(String principal)
        throws DSException, RemoteException
    {
        List<WorkflowSearchDto> found = new ArrayList<WorkflowSearchDto>();
        for (Workflow wf : WorkflowManager.workflowList()) {
            // The attribute must be Boolean.TRUE itself, so a String "true" does not qualify. A
            // null principal matches nothing and yields an empty list.
            if (Boolean.TRUE.equals(wf.retrieveAttribute("PrivateTemplate"))
                && principal != null && principal.equals(wf.retrieveAttribute("OwnerName"))) {
                Object name = wf.retrieveAttribute("TemplateName");
                // TemplateName is preferred for display, and the workflow name is used when that
                // attribute is absent.
                found.add(new WorkflowSearchDto(wf.getId(), name != null ? name.toString() : wf.getName()));
            }
        }
        return found;
    }

	public DSWorkflowID[] getWorkflowsByNamePattern(String namepattern) 
            throws DSException, RemoteException
    {
        Iterator iter = WorkflowManager.getWorkflowsByNamePattern(namepattern);
        ArrayList<DSWorkflowID> list = new ArrayList<DSWorkflowID>();
        while(iter.hasNext()) {
            Integer val = (Integer) iter.next();
            list.add(new DSWorkflowID(val.intValue()));
        }

        return(list.toArray(new DSWorkflowID[list.size()]));
    }

    /**
     * Retrieves all the workflows which were instantiated from the
     * specifed template.
     *
     * @param templateid The template ID.
     *
     * @return A list of DSWorkflows instantiated from specified template.
     */
    public DSWorkflowID[] getWorkflowsFromTemplate(DSTemplateID templateid)
      throws DSException,
             RemoteException
    {
        int[] ids = WorkflowManager.getWorkflowsFromTemplate(templateid.getValue());

        DSWorkflowID[] rIds = new DSWorkflowID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSWorkflowID(ids[x]);

        return(rIds);
    }

    /**
     * Returns a list of all the templates.
     *
     * @return An array of workflow IDs.
     */
    public DSWorkflowID[] getWorkflowTemplates()
      throws DSException,
             RemoteException
    {
        int[] ids = WorkflowManager.getWorkflowTemplates();
        DSWorkflowID[] rIds = new DSWorkflowID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSWorkflowID(ids[x]);
        return(rIds);
    }


    /**
     * Gets the workflow which has a matching unique key. The uniqueKey is
     * unique across running workflow instances.
     *
     * @param uniqueKey The unique key.
     * @return The workflow id.
     */
    public DSWorkflowID getWorkflowWithUniqueKey(String uniqueKey)
        throws DSException, RemoteException
    {
        int id = WorkflowManager.getWorkflowWithUniqueKey(uniqueKey);
        return(new DSWorkflowID(id));
    }

    //--------------------Implementation----------------------

    //stampResource is an XSL to copy the input XML of the workflow
    //  - to stamp the Owner task attribute every task and shared=false every value
    //  - to add template, priority and date-estimation to a workflow without them
    final String stampResource =
 "<?xml version='1.0'?>\n"
+"<xsl:transform xmlns:xsl='http://www.w3.org/1999/XSL/Transform' version='1.0' >\n"
+"  <xsl:param name='user-handle' select=\"'user-handle'\" />\n"
+"  <xsl:output method='xml' indent='yes' />\n"
+"\n"
+"  <!-- <workflow> starts off this process.  It gets opened and the contents recursively processed in workflow mode. \n"
+"       Content outside <workflow> get copied without alteration.\n"
+"  -->\n"
+"  <xsl:variable name='wfname' select='workflow/task/properties/name'/>\n"
+"  <xsl:template match='workflow'>\n"
+"    <xsl:element name='{name()}'>\n"
+"      <xsl:if test='(not(template))' >\n"
+"        <xsl:choose> \n"
+"\t       <!-- set true in name ends in '.template' -->\n"
+"          <xsl:when test='contains($wfname, \".template\")and ( substring-after($wfname, \".template\") = \"\")'>\n"
+"            <xsl:text>\n"
+"            </xsl:text>\n"
+"            <template>true</template>\n"
+"          </xsl:when>\n"
+"          <xsl:otherwise>\n"
+"\t           <xsl:text>\n"
+"\t           </xsl:text>\n"
+"\t           <template>false</template>\n"
+"\t         </xsl:otherwise>\n"
+"        </xsl:choose>\n"
+"    </xsl:if>\n"
+"      <xsl:if test='(not(priority))' >\n"
+"      <priority>0</priority>\n"
+"      </xsl:if>  \n"
+"      <xsl:if test='(not(date-estimation-enabled))' >\n"
+"      <date-estimation-enabled>true</date-estimation-enabled>\n"
+"      </xsl:if>  \n"
+"      <xsl:copy-of select='@*' />      \n"
+"      <xsl:apply-templates mode='workflow-mode' />\n"
+"    </xsl:element> \n"
+"  </xsl:template>\n"
+"\n"
+"\n"
+"  <!-- if we encounter <task>, or <properties>  we recursively process in either task or properties mode.\n"
+"       There is an premature match condition in which <value> maybe encountered as a child of of\n"
+"       task or attributes, for example, but it's not worth protecting against.\n"
+"  -->\n"
+"\n"
+"  <xsl:template match='task' mode='workflow-mode' >\n"
+"    <xsl:element name='{name()}'>\n"
+"      <xsl:if test='not(attributes)' >\n"
+"      <attributes>  \n"
+"\t<attribute>\n"
+"\t  <name>Owner</name>\n"
+"\t  <type>java.lang.String</type>\n"
+"\t  <value><xsl:value-of select='$user-handle' /></value>\n"
+"\t  <shared>false</shared>\n"
+"\t</attribute>\n"
+"      </attributes>\n"
+"      </xsl:if>\n"
+"      <xsl:copy-of select='@*' />      \n"
+"      <xsl:apply-templates mode='task-mode' />\n"
+"    </xsl:element>\n"
+"  </xsl:template>\n"
+"\n"
+"  <!-- In workflow mode, a <properties> is copied and then we switch to properties-mode -->\n"
+"  <xsl:template match='properties' mode='task-mode'>\n"
+"    <xsl:element name='{name()}'>\n"
+"      <xsl:copy-of select='@*' /> \n"
+"      <xsl:apply-templates mode='properties-mode' />\n"
+"      <xsl:if test='(not(class))' >\n"
+"      <class>com.cymelia.docushare.workflow.drala.DralaAsynchronousTask</class>\n"
+"      </xsl:if>\n"
+"      <xsl:if test='(not(template))' >\n"
+"        <template>false</template>\n"
+"      </xsl:if>\n"
+"      <xsl:if test='../attributes/attribute[name=\"DWE_XPOS\"]/value' >\n"
+"        <xsl:if test='(not(x-location))' >\n"
+"          <x-location><xsl:value-of select='../attributes/attribute[name=\"DWE_XPOS\"]/value' /></x-location>\n"
+"        </xsl:if>\n"
+"      </xsl:if>\n"
+"      <xsl:if test='../attributes/attribute[name=\"DWE_YPOS\"]/value' >\n"
+"        <xsl:if test='(not(y-location))' >\n"
+"          <y-location><xsl:value-of select='../attributes/attribute[name=\"DWE_YPOS\"]/value' /></y-location>\n"
+"        </xsl:if>\n"
+"      </xsl:if>\n"
+"      <xsl:if test='(not(template))' >\n"
+"        <template>false</template>\n"
+"      </xsl:if>\n"
+"    </xsl:element>\n"
+"  </xsl:template>\n"
+"\n"
+"\n"
+"  <!-- if we encounter <attributes>, or <attribute> we recursively process in task mode.\n"
+"       There is an premature match condition in which <value> maybe encountered as a child of of\n"
+"       task or attributes, for example, but it's not worth protecting against.\n"
+"  -->\n"
+"  <xsl:template match='task' mode='task-mode' >\n"
+"    <xsl:element name='{name()}'>\n"
+"      <xsl:if test='not(attributes)' >\n"
+"      <attributes>  \n"
+"\t<attribute>\n"
+"\t  <name>Owner</name>\n"
+"\t  <type>java.lang.String</type>\n"
+"\t  <value><xsl:value-of select='$user-handle' /></value>\n"
+"\t  <shared>false</shared>\n"
+"\t</attribute>\n"
+"      </attributes>\n"
+"      </xsl:if>\n"
+"      <xsl:copy-of select='@*' />      \n"
+"      <xsl:apply-templates mode='task-mode' />\n"
+"    </xsl:element>\n"
+"  </xsl:template>\n"
+"\n"
+"  <xsl:template match='attributes' mode='task-mode' >\n"
+"    <xsl:element name='{name()}'>\n"
+"      <xsl:copy-of select='@*' />      \n"
+"      <xsl:apply-templates mode='workflow-mode' />\n"
+"      <xsl:if test='not(attribute/name=\"Owner\")' >\n"
+"      <attribute>\n"
+"\t<name>Owner</name>\n"
+"\t<type>java.lang.String</type>\n"
+"\t<value><xsl:value-of select='$user-handle' /></value>\n"
+"\t<shared>false</shared>\n"
+"      </attribute>\n"
+"      </xsl:if>\n"
+"      \n"
+"    </xsl:element>\n"
+"  </xsl:template>\n"
+"\n"
+"  <xsl:template match='attribute' mode='task-mode' >\n"
+"    <xsl:element name='{name()}'>\n"
+"      <xsl:copy-of select='@*' />      \n"
+"      <xsl:apply-templates mode='workflow-mode' />\n"
+"    </xsl:element>\n"
+"  </xsl:template>\n"
+"  \n"
+"  \n"
+"  \n"
+"  <!-- In workflow mode, a <value> gets modified. -->\n"
+"  <xsl:template match='value' mode='task-mode'>\n"
+"    <xsl:choose>\n"
+"      <xsl:when test=\"../name='Owner'\">\n"
+"\t<value><xsl:value-of select='$user-handle' /></value>\n"
+"      </xsl:when>\n"
+"      <xsl:otherwise>\n"
+"\t<xsl:copy-of select='.' />\n"
+"      </xsl:otherwise>\n"
+"    </xsl:choose>\n"
+"    <xsl:if test='not(shared)' >\n"
+"    <shared>false</shared>\n"
+"    </xsl:if>\n"
+"  </xsl:template>\n"
+"\n"
+"  <!-- Anything else in workflow mode gets copied without alteration -->\n"
+"  <xsl:template match='*|@*' mode='workflow-mode'>\n"
+"    <xsl:copy-of select='.' />\n"
+"  </xsl:template>\n"
+"  <!-- Anything else in task mode gets copied without alteration -->\n"
+"  <xsl:template match='*|@*' mode='task-mode'>\n"
+"    <xsl:copy-of select='.' />\n"
+"  </xsl:template>\n"
+"\n"
+"  <!-- Anything else in properties mode gets copied without alteration -->\n"
+"  <xsl:template match='*|@*' mode='properties-mode'>\n"
+"    <xsl:copy-of select='.' /> \n"
+"  </xsl:template>\n"
+"\n"
+"  <!-- Copy everything else encountered outside of workflow mode -->\n"
+"  <xsl:template match='*|@*|text()'>\n"
+"    <xsl:copy-of select='.' />\n"
+"  </xsl:template>\n"
+"</xsl:transform>\n";

    /**
     * A new stream is built on every call because a stream can be read only once. The XSL has no
     * encoding declaration, so it is parsed as UTF-8, matching the bytes written here.
     */
    public InputStream getImportTransform()
    {
        return new ByteArrayInputStream(stampResource.getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * The incoming XML passes through stampResource before it is imported. Workflow level: missing
     * template, priority (0) and date-estimation-enabled (true) are added. Task properties: a
     * missing class (DralaAsynchronousTask) and template (false) are added. Every task's Owner
     * attribute is set to the owner handle.
     */
    public DSWorkflowID importXML(String xml, String owner) throws DSException, RemoteException {    
        StringWriter sos = new StringWriter();

        Workflow wf = null;
        try
        {
			InputStream transformStream = getImportTransform();
            //Prepare the output
            Result output = new StreamResult(sos);
            //Create a transformer for the stylsheet.
            TransformerFactory tf = new TransformerFactoryImpl();
            Transformer t = null;
            t = tf.newTransformer(new StreamSource(transformStream));

            // The owner is passed as the XSL parameter "user-handle". It replaces every Owner
            // value and is the value of any Owner attribute the transform adds.
            t.setParameter("user-handle", owner);

            // parse the incoming workflow without resolving external entities
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // External general and parameter entities are switched off before parsing. The
            // workflow XML is therefore read without fetching anything it refers to.
            spf.setNamespaceAware(true);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            XMLReader reader = spf.newSAXParser().getXMLReader();
            // The parse and the stamping happen in one pass. Malformed XML surfaces here as a
            // TransformerException, before any workflow exists.
            t.transform(new SAXSource(reader, new InputSource(new StringReader(xml))), output);

            if(mLogger.isDebugEnabled())
            {
                mLogger.debug("importing wf \n"+sos.toString());
            }
            // The stamped text, not the caller's original XML, is what gets imported.
            wf = WorkflowManager.importXML(sos.toString());
            // The root task is packed right after import, so the imported workflow always gets a
            // computed layout.
            Packer.pack(wf.getRootTask(), true);

            mLogger.trace("Created workflow id = " + wf.getId());
            if(mLogger.isDebugEnabled())
            {
                mLogger.debug("Exported Imported wf = " +
                               WorkflowManager.exportXML(wf));
            }
        }
        catch(TransformerException te)
        {
            // A workflow that was already created is removed when a later step fails. A failed
            // import therefore does not leave a half-built workflow behind.
            if(wf != null) WorkflowManager.removeWorkflow(wf.getId());
            mLogger.error("import failed string "+sos.toString(), te);
            throw new DSException(te);
        }
        catch(ParserConfigurationException | SAXException pe)
        {
            // These come only from creating or configuring the SAX parser, before any workflow
            // exists, so there is nothing to remove.
            mLogger.error("import failed string "+sos.toString(), pe);
            throw new DSException(pe);
        }
        catch(IOException ex)
        {
            try{
                if (wf != null) WorkflowManager.removeWorkflow(wf.getId());
            }
            catch(Exception e){}

            mLogger.error("import failed string "+sos.toString(),ex);
            if (!mLogger.isDebugEnabled() && null != sos)
            {
                mLogger.trace("workflow = " + sos);
            }
            throw new DSException(ex);
        }
        catch(WorkflowRuntimeException wre)
        {
            try
            {if(wf != null) WorkflowManager.removeWorkflow(wf.getId());}
            catch(Exception e){}
            mLogger.error("import failed with workflow runtime exception, workflow = " + sos.toString(), wre);
            // Engine runtime exceptions are rethrown unwrapped after cleanup, so callers see the
            // original type.
            throw wre;
        }
        catch(RuntimeException re)
        {
            try{if(wf != null) WorkflowManager.removeWorkflow(wf.getId());}
            catch(Exception e){}
            mLogger.error("import failed with runtime exception",re);
            if (!mLogger.isDebugEnabled() && null != sos)
            {
                mLogger.trace("workflow = " + sos);
            }
            throw re;
        }

        // Every failure path above either throws or rethrows, so wf is non-null here.
        return(new DSWorkflowID(wf.getId()));
    }

    public void activateWorkflow(DSWorkflow workflow)
      throws DSException,
             RemoteException
    {
        // This uses the protected getWorkflow(int), which returns the engine Workflow rather than
        // a DS wrapper.
        Workflow wf = getWorkflow(workflow.getDSWorkflowID().getValue());

        try {
            Engine.getEngine().activateWorkflow(wf);
        }
        catch(NullPointerException npe) {
            // A NullPointerException from activation is reported as
            // WORKFLOW_ERROR_CREATING_WORKFLOW, which the inline note ties to a workflow that does
            // not exist.
            throw new DSException(DSException.WORKFLOW_ERROR_CREATING_WORKFLOW); // workflow does not exist
        }
    }

    public void abortWorkflow(DSWorkflow workflow)
      throws DSException,
             RemoteException
    {
        Engine.getEngine().abortWorkflow(getWorkflow(workflow.getDSWorkflowID().getValue()));
    }

    /**
     * Retrieves the tasks for the specified workflow which are
     * in worklist of the specified resource.
     *
     * @param workflowid The workflow ID.
     * @param resource The resource handle.
     *
     * @return The tasks of the specified workflow which are in
     * the worklist of the specified resource.
     */
    public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource)
      throws DSException,
             RemoteException
    {
        int[] ids = ResourceManager.getResourceTasks(workflowid.getValue(), new Resource(resource.toString()));
        DSTaskID[] rIds = new DSTaskID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSTaskID(ids[x]);
        return(rIds);
    }

    /**
     * Retrieves the tasks for the specified workflow which are
     * in the worklist of the specified resource and have any of
     * the specified states.
     *
     * @param workflowid The workflow ID.
     * @param resource The resource handle.
     * @param taskstate The task states.
     *
     * @return The tasks of the specified workflow which are in the
     * worklist of the specified resource.
     */
    public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource, DSTaskFilter taskstate) throws DSException, RemoteException
    {
        int[] ids = null;
        int wfid = workflowid.getValue();
        Resource r = new Resource(resource.toString());

        // Task filter values are single state bits, or 31 for all five (1+2+4+8+16).
        switch(taskstate.getValue())
        {
            case 1:
                ids = ResourceManager.getResourceTasks(wfid, r, 1);
                break;
            case 2:
                ids = ResourceManager.getResourceTasks(wfid, r, 2);
                break;
            case 4:
                ids = ResourceManager.getResourceTasks(wfid, r, 4);
                break;
            case 8:
                ids = ResourceManager.getResourceTasks(wfid, r, 8);
                break;
            case 16:
                ids = ResourceManager.getResourceTasks(wfid, r, 16);
                break;
            case 31:
                ids = ResourceManager.getResourceTasks(wfid, r, 31);
                break;
            default:
            	break;
        }

        DSTaskID[] rIds = new DSTaskID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSTaskID(ids[x]);
        return(rIds);
    }

    /**
     * Retrieves the tasks for the specified workflow which are
     * in the worklist of the specified resource and have any of
     * the specified states.
     *
     * @param workflowid The workflow ID.
     * @param resource The resource handle.
     * @param taskstate The task states.
     *
     * @return The tasks of the specified workflow which are in the
     * worklist of the specified resource.
     */
    public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource, int taskstate)
        throws DSException, RemoteException
    {
        int[] ids = null;
        int wfid = workflowid.getValue();
        Resource r = new Resource(resource.toString());
        ids = ResourceManager.getResourceTasks(wfid, r, taskstate);

        DSTaskID[] rIds = new DSTaskID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSTaskID(ids[x]);
        return(rIds);
    }

    /**
     * Get all the "ready" tasks that belong to the resource's worklist.
     *
     * @param resource the resource whose worklist should contain the tasks
     * @param leavesOnly flag indicating whether non leave tasks should be excluded from the search results
     * @param asyncOnly flag indicating whether non asynchronous tasks should be excluded from the search results
     *
     * @return An array of taskIDs.
     */
    public DSTaskID[] getResourceWorklist(DSHandle resource, boolean leavesOnly, boolean asyncOnly)
      throws DSException,
             RemoteException
    {
        int[] ids = ResourceManager.getResourceWorklist(new Resource(resource.toString()), leavesOnly, asyncOnly);

        DSTaskID[] rIds = new DSTaskID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSTaskID(ids[x]);
        return(rIds);
    }

    /**
     * Get the size of all the “ready” tasks that belong to the resource's worklist.
     *
     * @param resource the resource whose worklist should contain the tasks
     * @param leavesOnly flag indicating whether non leave tasks should be excluded from the search results
     * @param asyncOnly flag indicating whether non asynchronous tasks should be excluded from the search results
     *
     * @return The number of tasks.
     */
    public int getResourceWorklistCount(DSHandle resource, boolean leavesOnly, boolean asyncOnly)
      throws DSException,
             RemoteException
    {
        int[] ids = ResourceManager.getResourceWorklist(new Resource(resource.toString()), leavesOnly, asyncOnly);
        return ids.length;
    }

    /**
     * Get all the "ready" tasks that belong to the resource's worklist.
     *
     * @param resource the resource whose worklist should contain the tasks
     * @param leavesOnly flag indicating whether non leave tasks should be excluded from the search results
     * @param asyncOnly flag indicating whether non asynchronous tasks should be excluded from the search results
     * @param startIndex the start position to return from the resulting tasks
     * @param pageSize the maximum number of ids to return
     *
     * @return An array of taskIDs.
     */
    public DSTaskID[] getResourceWorklist(DSHandle resource, boolean leavesOnly, boolean asyncOnly, int startIndex,
                    int pageSize)
      throws DSException,
             RemoteException
    {
        long t0 = System.currentTimeMillis();
        int[] ids = ResourceManager.getResourceWorklist(new Resource(resource.toString()), leavesOnly, asyncOnly);
        long t1 = System.currentTimeMillis();
        System.out.println("  drala getResourceWorklist returned " + ids.length + " tasks, takes " +(t1-t0) + " ms");
        
        // A start index past the last task returns an empty page. This also covers an empty
        // worklist, where ids.length - 1 is -1 and even startIndex 0 is past it.
        if (startIndex > ids.length - 1)
        	return(new DSTaskID[0]);
        
        // get all tasks and sort them by start date
        TaskDateItem[] taskDates = new TaskDateItem[ids.length];
        for (int x=0; x<ids.length; x++) {
        	
        	// Start dates are looked up in the taskStartDate cache first. Once a task id is
        	// stored, its date is reused without reading the task again.
        	Date date = taskStartDate.get(ids[x]);
        	
        	if (date == null) {
        		Task task = WorkflowManager.getTask(ids[x]);
        		// The task's "ActiveTime" attribute is preferred, and the task start date is used
        		// only when that attribute is absent. The date is cached only when
        		// useWorkflowAPICache is true.
        		date = (Date)task.retrieveAttribute("ActiveTime");
        		if (date == null)
        			date = task.getStartDate();
        		
        		if (useWorkflowAPICache)
        			taskStartDate.put(ids[x], date);
        	}
        	
        	taskDates[x] = new TaskDateItem(ids[x], date);
        }
        long t11 = System.currentTimeMillis();
        System.out.println("  loop tasks to get start date takes " +(t11-t1) + " ms");
        
        // sort the array, newest first
        for (int i=0; i<taskDates.length - 1; i++)
        	for (int j=i + 1; j<taskDates.length; j++)
        	{
        		// swap elements if needed
        		if (taskDates[i].date.before(taskDates[j].date))
        		{
        			TaskDateItem tmp = taskDates[i];
        			taskDates[i] = taskDates[j];
        			taskDates[j] = tmp;
        		}
        	}
        long t12 = System.currentTimeMillis();
        System.out.println("  sort tasks by start date takes " +(t12-t11) + " ms");
        
        // The page end is clipped to the list size. For example, with 25 tasks, startIndex 20 and
        // pageSize 10, stop is 25 and 5 ids are returned.
        int stop = (startIndex + pageSize) > ids.length
                   ? ids.length
                   : (startIndex + pageSize);
        int size = stop - startIndex;

        DSTaskID[] rIds = new DSTaskID[size];
        // startIndex advances as the page is copied, so the slice is taskDates[startIndex ..
        // stop-1] of the sorted array.
        for(int x=0; x<size; x++) rIds[x] = new DSTaskID(taskDates[startIndex++].id);
        long t2 = System.currentTimeMillis();
        System.out.println("DS WFAPI getResourceWorklist takes " + (t2-t0) + " ms");
        
        return(rIds);
    }

    /**
     * Retrieves all the workflows that a resource takes part in.
     *
     * @param resource The resource handle.
     *
     * @return Returns all the workflows that a resource takes part in.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource)
      throws DSException,
             RemoteException
    {
        int[] ids = ResourceManager.getResourceWorkflows(new Resource(resource.toString()));
        DSWorkflowID[] rIds = new DSWorkflowID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSWorkflowID(ids[x]);
        return(rIds);
    }

    /**
     * Retrieves the workflows which a particular resource
     * taking part and currently in any one of the states
     * passed in via the second parameter.
     *
     * @param resource The resource handle.
     * @param workflowstate The list of workflow states.
     *
     * @return The workflows which a particular resource
     *         taking part and currently in any one of the states
     *         passed in via the second parameter.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, DSWorkflowFilter workflowstate)
      throws DSException,
             RemoteException
    {
        int[] ids = null;
        Resource r = new Resource(resource.toString());
        switch(workflowstate.getValue())
        {
            case 1:
                ids = ResourceManager.getResourceWorkflows(r, 1);
                break;
            case 2:
                ids = ResourceManager.getResourceWorkflows(r, 2);
                break;
            case 4:
                ids = ResourceManager.getResourceWorkflows(r, 4);
                break;
            case 8:
                ids = ResourceManager.getResourceWorkflows(r, 8);
                break;
            case 16:
                ids = ResourceManager.getResourceWorkflows(r, 16);
                break;
            case 32:
                ids = ResourceManager.getResourceWorkflows(r, 32);
                break;
            case 63:
                ids = ResourceManager.getResourceWorkflows(r, 63);
                break;
            default:
            	break;
        }
        DSWorkflowID[] rIds = new DSWorkflowID[ids.length];
        for(int x=0; x<ids.length; x++) rIds[x] = new DSWorkflowID(ids[x]);
        return(rIds);
    }

    /**
     * Retrieves the workflows which a particular resource
     * taking part and currently in any one of the states
     * passed in via the second parameter.
     *
     * @param resource The resource handle.
     * @param workflowstate The list of workflow states.
     *
     * @return The workflows which a particular resource
     *         taking part and currently in any one of the states
     *         passed in via the second parameter.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate)
        throws DSException, RemoteException
    {
        try {

            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): start");
            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): resource            >"+resource+"<");
            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): workflowstate       >"+workflowstate+"<");

            int[] ids = null;

            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): resource.toString() >"+resource.toString()+"<");

            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): create Resource r");
            Resource r = new Resource(resource.toString());
            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): Resource r created");

            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): call ResourceManager.getResourceWorkflows(r, workflowstate)");
            ids = ResourceManager.getResourceWorkflows(r, workflowstate);
            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): called ResourceManager.getResourceWorkflows(r, workflowstate)");

            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): pack to send back");
            DSWorkflowID[] rIds = new DSWorkflowID[ids.length];
            for(int x=0; x<ids.length; x++) rIds[x] = new DSWorkflowID(ids[x]);

            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): end of line");
            return(rIds);
        }
        catch (Exception e) {
            System.out.println("DralaWorkflowManagerImpl.getResouceWorkflows(DSHandle, int): caught exception "+e.getMessage());
            // Any failure, including a null handle, returns null instead of throwing. Callers must
            // check for null as well as for an empty array.
            return(null);
        }
    }

    /**
     * Retrieves the workflows which the specified resource
     * takes part and currently in any one of the states
     * passed in via the second parameter.
     *
     * @param resource The resource handle.
     * @param workflowstate the workflow states.
     * @param startIndex the offset for the start of the page of workflows to include in the result set
     * @param pageSize the maximum number of workflows to include in the result set
     * @param isRootTaskOwner if true only return the workflows which contain root task owned by the resource
     *
     * @return The workflows which the specified resource
     *         takes part and currently in any one of the states
     *         passed in via the second parameter.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate, int startIndex,
                    int pageSize, boolean isRootTaskOwner)
        throws DSException
    {
        int[] ids = null;
        String rId = resource.toString();
        Resource r = new Resource(rId);
        ids = ResourceManager.getResourceWorkflows(r, workflowstate);
        ArrayList<Integer> list = null;
        if(isRootTaskOwner) {
            list = new ArrayList<Integer>();
            for(int x=0; x<ids.length; x++) {
                // Root ownership is decided by comparing the handle string with the shallow bean's
                // root resource id. A null root resource id never matches.
                if(rId.equals(WorkflowManager.getShallowWorkflowBean(ids[x]).getRootResourceId())) {
                    list.add(new Integer(ids[x]));
                }
            }

            // The owned ids are filtered first and paged afterwards. For example, 40 workflows of
            // which 12 are owned, with startIndex 10 and pageSize 5, gives the 11th and 12th owned
            // ids.
            ids = new int[list.size()];
            for(int x=0; x<ids.length; x++) ids[x] = list.get(x).intValue();
        }

        if (startIndex > ids.length - 1)
        	return(new DSWorkflowID[0]);
        
        int stop = (startIndex + pageSize) > ids.length
                   ? ids.length
                   : (startIndex + pageSize);
        int size = stop - startIndex;

        ArrayList<DSWorkflowID> result = new ArrayList<DSWorkflowID>();
        for(int x=0; x<size; x++) result.add(new DSWorkflowID(ids[startIndex++]));

        return(result.toArray(new DSWorkflowID[result.size()]));
    }

    /**
     * Retrieves the workflows which the specified resource
     * takes part and currently in any one of the states
     * passed in via the second parameter.
     *
     * @param resource The resource handle.
     * @param workflowstate the workflow states.
     * @param startIndex the offset for the start of the page of workflows to include in the result set
     * @param pageSize the maximum number of workflows to include in the result set
     * @param includes regular expression match for the names of workflows to include in the result set.
     * @param excludes regular expression match for the names of workflows to exclude from the result set.
     *
     * @return The workflows which the specified resource
     *         takes part and currently in any one of the states
     *         passed in via the second parameter.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate, int startIndex,
                 int pageSize, String includes, String excludes)
        throws DSException, RemoteException
    {
        int[] ids = null;
        Resource r = new Resource(resource.toString());
        ids = ResourceManager.getResourceWorkflows(r, workflowstate);
        
        // Paging is applied before the name filters. A page can therefore hold fewer than pageSize
        // ids, even when later workflows would have matched.
        if (startIndex > ids.length - 1)
        	return(new DSWorkflowID[0]);
        
        int stop = (startIndex + pageSize) > ids.length
                   ? ids.length
                   : (startIndex + pageSize);
        int size = stop - startIndex;

        // With no filters, the page slice is returned directly, so exactly size ids come back.
        if(includes == null && excludes == null) {
            DSWorkflowID[] wids = new DSWorkflowID[size];
            for(int x=0; x<size; x++) wids[x] = new DSWorkflowID(ids[startIndex++]);
            return(wids);
        }

        ArrayList<DSWorkflowID> list = new ArrayList<DSWorkflowID>();
        // An invalid include or exclude expression throws PatternSyntaxException from
        // Pattern.compile, which propagates to the caller.
        Pattern includesRE = (includes == null ? null : Pattern.compile(includes));
        Pattern excludesRE = (excludes == null ? null : Pattern.compile(excludes));

        for(int x=0; x<size; x++) {
            // startIndex is advanced while reading the name, which is why the id added below is
            // ids[startIndex-1], the same workflow whose name was just tested.
            String wfName = WorkflowManager.getWorkflowName(ids[startIndex++]);
            if(includesRE != null) {
                try {
                    // matches() requires the whole name to match. An include of "Review" does not
                    // accept "Review 1", but "Review.*" does.
                    boolean match = includesRE.matcher(wfName).matches();
                    if(!match) continue;
                }
                catch(Exception e) { }
            }
            if(excludesRE != null) {
                try {
                    boolean match = excludesRE.matcher(wfName).matches();
                    if(match) continue;
                }
                catch(Exception e) { }
            }
            list.add(new DSWorkflowID(ids[startIndex-1]));
        }

        return(list.toArray(new DSWorkflowID[list.size()]));
    }

    /**
     * Retrieves the workflows which the specified resource
     * takes part and currently in any one of the states
     * passed in via the second parameter.
     *
     * @param resource The resource handle.
     * @param workflowstate the workflow states.
     * @param isRootTaskOwner if true only return the workflows which contain root task owned by the resource
     * @param includes regular expression match for the names of workflows to include in the result set.
     * @param excludes regular expression match for the names of workflows to exclude from the result set.
     *
     * @return The workflows which the specified resource
     *         takes part and currently in any one of the states
     *         passed in via the second parameter.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate,
                  boolean isRootTaskOwner, String includes, String excludes)
        throws DSException, RemoteException
    {
    	// owned workflows are looked up through the routing utility when caching is on
    	if (useWorkflowAPICache && isRootTaskOwner) {
    		// With caching on and only owned workflows wanted, the lookup goes to
    		// DSDocumentRoutingUtil. On this path workflowstate is not passed on.
    		return new DSDocumentRoutingUtil().getResourceOwnedWorkflows(resource, includes, excludes);
    	}
    	
    	long t0 = System.currentTimeMillis();
        int[] ids = null;
        String rId = resource.toString();
        Resource r = new Resource(rId);
        ids = ResourceManager.getResourceWorkflows(r, workflowstate);
        long t1 = System.currentTimeMillis();
        System.out.println("  ResourceManager.getResourceWorkflows(" + r + ", " + workflowstate + ") returned " +
        		ids.length + " workflows, takes " +(t1-t0) + " ms");
        ArrayList<Integer> list = null;
        // Without the cache, ownership is checked here one workflow at a time. Unlike the paged
        // overload, no paging is applied.
        if(isRootTaskOwner) {
            list = new ArrayList<Integer>();
            for(int x=0; x<ids.length; x++) {
                if(r.equals(WorkflowManager.getTask(ids[x]).getResource())) {
                    list.add(new Integer(ids[x]));
                }
            }
            ids = new int[list.size()];
            for(int x=0; x<ids.length; x++) ids[x] = list.get(x).intValue();
        }
        long t2 = System.currentTimeMillis();
        System.out.println("  loop all to filter out non-root returned " +
        		ids.length + " workflows, takes " +(t2-t1) + " ms");
        ArrayList<DSWorkflowID> result = new ArrayList<DSWorkflowID>();
        // no need to filter workflows by name
        if(includes == null && excludes == null) {
            for(int x=0; x<ids.length; x++) result.add(new DSWorkflowID(ids[x]));
            return(result.toArray(new DSWorkflowID[result.size()]));
        }
        Pattern includesRE = (includes == null ? null : Pattern.compile(includes));
        Pattern excludesRE = (excludes == null ? null : Pattern.compile(excludes));
        for(int x=0; x<ids.length; x++) {
            String wfName = WorkflowManager.getWorkflowName(ids[x]);
            if(includesRE != null) {
                try {
                    // As in the paged overload, the regex must match the whole name, and a matcher
                    // failure keeps the workflow.
                    boolean match = includesRE.matcher(wfName).matches();
                    if(!match) continue;
                }
                catch(Exception e) { }
            }
            if(excludesRE != null) {
                try {
                    boolean match = excludesRE.matcher(wfName).matches();
                    if(match) continue;
                }
                catch(Exception e) { }
            }
            result.add(new DSWorkflowID(ids[x]));
        }

        long t5 = System.currentTimeMillis();
        System.out.println("  match workflows by name takes " +(t5-t2) + " ms");
        System.out.println("getResourceWorkflows(" + resource + ", " + workflowstate + ", " + 
        		isRootTaskOwner + ", " + includes + ", " + excludes  + ") returned " +
        		result.size() + " workflows, time = " + (t5-t0) + " ms\n");
        
        return(result.toArray(new DSWorkflowID[result.size()]));
    }
    
    /**
     * Returns all workflows owned by the specified resource whose name matches the pattern
     * @param resource the handle of the user owner in the workflow
     * @param workflowNamePattern the name or name pattern of the workflow
     * @return An array of workflows ids.
     * @throws DSException
     * @throws RemoteException
     */
    @SuppressWarnings("unchecked")
	private DSWorkflowID[] getResourceOwnedWorkflows(DSHandle resource, String workflowNamePattern)
    	throws DSException, RemoteException
    {
    	try {
    		long t0 = System.currentTimeMillis();
    
    		String rId = resource.toString();
    		Resource owner = new Resource(rId);
    	    Iterator<Integer> ids = WorkflowManager.getWorkflowsByNamePattern(workflowNamePattern);
    	    long t1 = System.currentTimeMillis();
    	    System.out.println("  WorkflowManager.getWorkflowsByNamePattern(" + workflowNamePattern + 
    	    		") takes " + (t1-t0) + " ms");
    	    
    	    ArrayList<DSWorkflowID> workflows = new ArrayList<DSWorkflowID>();
    	    while (ids.hasNext()) {
	    		int id = ids.next();
	    		// A workflow whose task cannot be read is logged and skipped. Any failure outside
	    		// this loop makes the method return null instead of throwing.
	    		try {
	                Task task = WorkflowManager.getTask(id);
	                if(owner.equals(task.getResource())) {
	                    workflows.add(new DSWorkflowID(id));
	                }
	    		}
	    		catch (Exception ex) {
	    			System.out.println("getResourceOwnedWorkflows check resource for task " + id + ": " + ex);
	    		}
    	    }
    	    long t2 = System.currentTimeMillis();
    	    System.out.println("getResourceOwnedWorkflows(" + resource + ", " + workflowNamePattern + 
    	    		") returned " + workflows.size() + " workflows, takes " + (t2-t0) + " ms\n");
    
    	    return(workflows.toArray(new DSWorkflowID[workflows.size()]));
    	}
    	catch (Exception e) {
    		System.out.println("getResourceOwnedWorkflows: " + e);
    		return(null);
    	}
    }
	
    /**
     * Determines if a resource is involved in a particular workflow.
     *
     * @param workflowid The workflow ID.
     * @param resource The resource handle.
     *
     * @return true if a resource is involved in this workflow.
     */
    public boolean hasResource(DSWorkflowID workflowid, DSHandle resource)
      throws DSException,
             RemoteException
    {
        return ResourceManager.hasResource(workflowid.getValue(), new Resource(resource.toString()));
    }

    /**
     * Sets an attribute for the given resource.
     *
     * @param handle the resource's DSHandle.
     * @param name the attribute name.
     * @param value the attribute value.
     */
    public void setUserAttribute(DSHandle handle, String name, String value)
      throws DSException,
             RemoteException
    {
        Resource r = ResourceManager.getResource(handle.toString());
        r.setAttribute(name, value);
    }

    /**
     * Returns the value of an attribute for a given resource.
     *
     * @param handle the resource's DSHandle.
     * @param name the attribute name.
     * @return the attribute value.
     */
    public String getUserAttribute(DSHandle handle, String name)
      throws DSException,
             RemoteException
    {
        Resource r = ResourceManager.getResource(handle.toString());
        Object obj = r.getAttribute(name);
        // The attribute is cast to String, so a stored value of any other type throws
        // ClassCastException.
        return(obj == null ? null : (String)obj);
    }

    public void publish(DSEventObj event)
      throws DSException,
             RemoteException
    {
        DralaEvent dEvent = EventUtility.getDralaEvent(event);
        // Events with no engine counterpart are dropped without error.
        if (dEvent != null) {
            Engine.getEngine().publish(dEvent);
        }
    }


    /**
     * Instantiates a template workflow with the specified name.
     *
     * @param from The template workflow.
     * @param toName The name of the new workflow.
     *
     * @return The new workflow.
     */
    public DSWorkflow instantiateWorkflow(DSWorkflow from, String toName)
      throws DSException,
             RemoteException
    {
        Workflow wf    = WorkflowManager.getWorkflow(from.getDSWorkflowID().getValue());
        Workflow newWf = WorkflowManager.instantiateWorkflow(wf, toName);
        return(RemoteUtility.getDSWorkflow(newWf.getId()));
    }

    /**
     * Instantiates a template workflow with the specified name.
     *
     * @param from The uniqueKey of the workflow template.
     * @param toName The name of the new workflow.
     *
     * @return The new workflow.
     */
    public DSWorkflow instantiateWorkflow(String from, String toName)
      throws DSException,
             RemoteException
    {
        Workflow newWf = WorkflowManager.instantiateWorkflow(from, toName);
        return(RemoteUtility.getDSWorkflow(newWf.getId()));
    }

    public void removeTask(DSTaskID taskid)
      throws DSException,
             RemoteException
    {
        Workflow wf   = null;
        Task     t    = WorkflowManager.getTask(taskid.getValue());
        wf = t.getWorkflow();
        DSPropSet  pset = new DSPropSet();
        // The name, owner and id are read before removal because they are recorded in the access
        // entry below, and the task is gone afterwards.
        String name = (String)t.getAttribute("name", Boolean.FALSE);
        if(name != null)
        {
            pset.addPropVal("name", 10, name, null, null);
        }
        pset.addPropVal("owner",  10, wf.getAttribute("Owner", Boolean.FALSE), null, null);
        pset.addPropVal("taskid", 10, taskid.getValue()+"", null, null);
        DSSession session = SessionHolder.getDSSession();

        // The access entry is written before removal. If writing it throws, the task is not
        // removed.
        session.addAccessEntry(504,
                               session.getLoginPrincipalHandle(),
                               pset,
                               "removetask");

        WorkflowManager.removeTask(taskid.getValue());
    }

    /**
     * Removes the workflow.
     *
     * @param workflowid The workflow ID.
     */
    public void removeWorkflow(DSWorkflowID workflowid)
      throws DSException,
             RemoteException
    {
        try{
            Workflow wf = null;
            DSPropSet  pset = new DSPropSet();
            wf = WorkflowManager.getWorkflow(workflowid.getValue());
            String name = (String)wf.getAttribute("name", Boolean.FALSE);
            if(name != null)
            {
                pset.addPropVal("name", 10, name, null, null);
            }
            pset.addPropVal("owner",  10, wf.getAttribute("Owner", Boolean.FALSE), null, null);
            DSSession session = SessionHolder.getDSSession();

            // As with removeTask, the access entry comes first. Any failure there or during
            // removal becomes WORKFLOW_RUNTIME_EXCEPTION, and the workflow stays in place.
            session.addAccessEntry(504,
                                   session.getLoginPrincipalHandle(),
                                   pset,
                                   "remove");

            WorkflowManager.removeWorkflow(workflowid.getValue());
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
            throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION, ex.getLocalizedMessage());
        }
    }

    /**
     * Packs the workflow if needed.
     *
     * @param wf The workflow object.
     */
    protected void packIfNeeded(Workflow wf)
    {
        Point p = null;
        Iterator iter = wf.getTasks();
        Task parent = null;
        while(iter.hasNext())
        {
            Task t = (Task)iter.next();
            if(p == null)
            {
                p = t.getLocation();
                parent = t.getParent();
            }
            else
            {
                if(!p.equals(t.getLocation()))
                    return;
                Packer.pack(wf.getRootTask(), true);
            }
        }
        Packer.pack(wf.getRootTask(), true);
    }

    /**
     * Export the workflow as a JPG.
     *
     * @param workflow The workflow.
     *
     * @return The JPG.
     */
    public File exportWorkflowAsJPG(DSWorkflow workflow)
      throws DSException,
             RemoteException
    {
        try{
            Workflow wf = WorkflowManager.getWorkflow(workflow.getDSWorkflowID().getValue());
            packIfNeeded(wf);

            // create a sub directory to the tmp directory
            String dir = mTempDir+File.separator+"ds_"+Long.toString(System.currentTimeMillis());
            File directory = new File(dir);
            // If the directory cannot be created, for example because a second export in the same
            // millisecond already made it, null is returned rather than an exception.
            if(!directory.mkdir()) return null;

            File output = new File(dir+File.separator+workflow.getDSWorkflowID().getValue()+".jpg");
            Rendering.exportWorkflowAsJPG(wf, output);

            return output;
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
            throw new DSException(ex);
        }
    }

    public void loadJARFile(URL jarFile, String className)
        throws DSException, RemoteException
    {
        DralaClassLoader loader = RemoteUtility.getClassLoader();
        // The URL is added to the shared class loader before the class is tried. It stays added
        // even when the class is not found, which is only printed.
        loader.addURL(jarFile);
        try
        {
            Class c = loader.loadClass(className);
            System.out.println("###### class = "+c+" ######");
        }
        catch (ClassNotFoundException ce)
        {
           ce.printStackTrace();
        }
    }

    /**
     * Removes old workflows.
     *
     * @param olderThan The date defining older than.
     */
    public void removeOldWorkflows(Date olderThan)
      throws DSException,
             RemoteException
    {
        WorkflowManager.removeOldWorkflows(olderThan);
    }

    /**
     * Removes old workflows.
     *
     * @param olderThan The date defining older than.
     * @param includeIncomplete true if it should remove
     * 							workflows in a non final state.
     */
    public void removeOldWorkflows(Date olderThan, boolean includeIncomplete)
    	throws DSException, RemoteException
    {
        WorkflowManager.removeOldWorkflows(olderThan, includeIncomplete);
    }


    /**
     * Retrieves the current state of the workflow engine.
     *
     * @return The current state of the workflow engine.
     */
    public DSWorkflowEngineBean getDSWorkflowEngineBean()
        throws DSException, RemoteException
    {
        EngineMBean bean = Engine.getEngine().getEngineMBean();
        DSWorkflowEngineBean rBean = new DSWorkflowEngineBean(bean.getActiveWorkflowCount(),
                                                              bean.getCachedWorkflowCount(),
                                                              bean.getWorkflowCount(),
                                                              bean.getTaskCount(),
                                                              bean.getThreadCount(),
                                                              bean.getDatabaseStatus(),
                                                              bean.getEngineStatus(),
                                                              bean.getVMFreeMemory(),
                                                              bean.getVMTotalMemory());
        return rBean;
    }

    /**
     * This method will archive the workflows.
     *
     * @param olderThan The date defining older than.
     */
    public void archiveWorkflows(Date olderThan)
      throws DSException,
             RemoteException
    {
        WorkflowManager.archiveWorkflows(olderThan);
    }

    /**
     * <p>Method for getting the RoutingBean given a workflow id</p>
     * @param workflowid A Workflow ID
     * @return Returns the DSDocumentRouting object associated with the worklfow
     */
    public DSDocumentRoutingBean getDocRoutingBean(DSWorkflowID workflowid)
    	throws DSException, RemoteException
    {
        return(DSDocumentRoutingUtil.make(workflowid));
    }


    /**
     * Returns an array of workflows which match the specified attributes and
     * attribute values.
     *
     * @param attrNames The attributes' names.
     * @param attrValues The attributes' values.
     *
     * @return An array of workflow ids matching the specified attributes and
     *         attribute values.
     */
    @SuppressWarnings("unchecked")
	public DSWorkflowID[] getWorkflowsByAttributes(String[] attrNames, String[] attrValues)
        throws DSException, RemoteException
    {
        Boolean[] b = new Boolean[attrNames.length];
        // One FALSE flag is passed per attribute name.
        for(int i=0; i<attrNames.length; i++) b[i] = Boolean.FALSE;
        List list = WorkflowManager.getWorkflowsByAttributes(attrNames, attrValues, b);

        DSWorkflowID[] ids = new DSWorkflowID[list.size()];
        for(int x = 0; x < list.size(); x++)
        {
            Integer val = (Integer)list.get(x);
            ids[x] = new DSWorkflowID(val);
        }
        return(ids);
    }

    /**
     * Returns an array of tasks which match the specified attributes and
     * attribute values.
     *
     * @param attrNames The attributes' names.
     * @param attrValues The attributes' values.
     *
     * @return An array of task ids matching the specified attributes and
     *         attribute values.
     */
    @SuppressWarnings("unchecked")
	public DSTaskID[] getTasksByAttributes(String[] attrNames, String[] attrValues)
        throws DSException, RemoteException
    {
        Boolean[] b = new Boolean[attrNames.length];
        // One FALSE flag is passed per attribute name, as in getWorkflowsByAttributes.
        for(int i=0; i<attrNames.length; i++) b[i] = Boolean.FALSE;
        List list = WorkflowManager.getTasksByAttributes(attrNames, attrValues, b);

        DSTaskID[] ids = new DSTaskID[list.size()];
        for(int x = 0; x < list.size(); x++)
        {
            Integer val = (Integer)list.get(x);
            ids[x] = new DSTaskID(val);
        }
        return(ids);
    }


    /**
     * Returns an array of workflows which route the specified document
     * @param docHandle Handle of the document to check
     * @return Array of workflows ids which route this document
     * @throws DSException
     * @throws RemoteException
     */
    public DSWorkflowID[] getWorkflowsForDocument(DSHandle docHandle) 
    	throws DSException, RemoteException
    {	
    	return getWorkflowsForDocument(docHandle, 63);
    }
    
    /**
     * Returns an array of workflows which route the specified document and have any of
     * the given states.
     * @param docHandle Handle of the document to check
     * @param workflowstate One or more workflow state bits, 63 to get all workflows
     * @return Array of workflows ids which route this document
     * @throws DSException
     * @throws RemoteException
     */
    public synchronized DSWorkflowID[] getWorkflowsForDocument(DSHandle docHandle, int workflowstate) 
    	throws DSException, RemoteException
    {
    	// This method is synchronized because routedDocuments is a plain HashMap. It is only read
    	// and written here, so the lock is what keeps concurrent RMI calls from touching the map
    	// at the same time.
    	long t0 = System.currentTimeMillis();

    	int[] wfIDs;
    	// 63 is all six workflow state bits (1+2+4+8+16+32), so it takes the cheaper call that
    	// lists every workflow instead of filtering by state.
    	if (workflowstate == 63)
    	{
    		wfIDs = WorkflowManager.getAllWorkflows();
    		System.out.println("WorkflowManager.getAllWorkflows() = " + (System.currentTimeMillis() - t0) +
    				" ms");
    	}
    	else 
    	{
    		wfIDs = WorkflowManager.getWorkflows(workflowstate);
    		System.out.println("WorkflowManager.getWorkflows(" + workflowstate + ") = " + (System.currentTimeMillis() - t0) +
    				" ms");
    	}

    	ArrayList<DSWorkflowID> v = new ArrayList<DSWorkflowID>();
    	String document = docHandle.toString();
    	t0 = System.currentTimeMillis();
    	for(int i=0; i<wfIDs.length; i++)
        {
    		long ti0 = System.currentTimeMillis();
    		
    		if (useWorkflowAPICache) {
    			// The cache value for a workflow is a flat string of "document=version," pairs,
    			// for example "A-1=B-2,C-3=D-4,". A handle matches when it appears as a key
    			// (followed by "=") or as a version (between "=" and ","). A cached workflow is
    			// answered from this string alone and never reloaded here.
    			String Documents = routedDocuments.get(wfIDs[i]);
    			if (Documents != null) {
    				if (Documents.indexOf(document + "=") > -1
    					|| Documents.indexOf("=" + document + ",") > -1)
    				{
    					v.add(new DSWorkflowID(wfIDs[i]));
    					System.out.println("    Check from cache = " + (System.currentTimeMillis() - ti0) + " ms");
    				}
    				continue;
    			}
    		}
    		
    		Workflow wf = null;
    		// A workflow that cannot be loaded is logged and skipped. It is not cached, so the
    		// next call tries it again.
    		try {
    			wf = WorkflowManager.getWorkflow(wfIDs[i]);
    		}
    		catch (Exception e) {
    			System.out.println("Exception in zalbetra API WorkflowManager.getWorkflow(" + wfIDs[i] + "): " + e);
    		}
    		if (wf != null) {
    			long ti1 = System.currentTimeMillis();
	        	Iterator itr = getDocuments(wf).iterator();
	        	String DocVer = "";
				while (itr.hasNext()) {
	    			String doc = (String)itr.next();
	    			String entry = getDocument(wf, doc);
	    			// The pairs are built in the same "doc=entry," form that the cache check above
	    			// parses. Changing either side means changing both.
	    			DocVer += doc + "=" + entry + ",";
	    			// A workflow matches when the handle equals either the routed document handle
	    			// or the version entry stored for it.
	    			if(document.equals(doc) || document.equals(entry))
		            {
		                v.add(new DSWorkflowID(wfIDs[i]));
		    			long ti2 = System.currentTimeMillis();
		    			System.out.println("    WorkflowManager.getWorkflow = " + (ti1 - ti0) + " ms");
		    			System.out.println("    WorkflowManager.getDocuments(wf) = " + (ti2 - ti1) + " ms");
		            }
				}
				// The pair string is stored whether or not this workflow matched. Later calls for
				// any document can then skip loading the workflow. An empty string is stored for a
				// workflow with no documents, so it is never reloaded either.
				if (useWorkflowAPICache)
					routedDocuments.put(wfIDs[i], DocVer);
    		}
        }
    	System.out.println("getWorkflowsForDocument loop " + wfIDs.length + " workflows to check " + 
    			document + ": " + (System.currentTimeMillis() - t0) + " ms");
    	DSWorkflowID[] found = v.toArray(new DSWorkflowID[v.size()]);

    	return found;
    }

	// this is a fast way to get all document IDs routed by a given workflow.
	// if attribute "Documents" does not exist then do the
	// "slow job" of loading the workflow and extracting its documents.
    @SuppressWarnings("unchecked")
	private ArrayList<String> getDocuments(Workflow workflow) throws DSException, RemoteException
	{
		// "Documents" holds text such as "{A-1=B-2, C-3=D-4}". Only the handles before each "="
		// are returned, here ["A-1", "C-3"]. A token with no "=" is taken whole as a handle.
		String docs = (String)workflow.retrieveAttribute("Documents");
		// With no "Documents" attribute, the documents come from the remote DSWorkflow wrapper.
		// Any failure there reaches the caller as a DSException from getWorkflow.
		if (docs == null) {
			// use a "copy" of a remote DSWorkflow instead of a "real" Workflow object
			DSWorkflow wf = this.getWorkflow(new DSWorkflowID(workflow.getId()));
			return wf.getDocuments();
		}
		else if (docs.indexOf('-') != -1 && docs.length() >= 10) {
	    	// strip the enclosing curly brackets
			if (docs.startsWith("{")) docs = docs.substring(1);
			if (docs.endsWith("}")) docs = docs.substring(0, docs.length() - 1);
	    	StringTokenizer st = new StringTokenizer(docs, ",");
	    	ArrayList<String> list = new ArrayList<String>();
	    	// Text without a '-' or shorter than 10 characters is not parsed, and an empty list is
	    	// returned. A workflow whose attribute is just "{}" therefore routes nothing.
	    	while (st.hasMoreTokens())
	    	{
	    		String docVer = st.nextToken().trim();
	    		int idx = docVer.indexOf('=');
	    		if (idx != -1)
	    			docVer = docVer.substring(0, idx).trim();
	    		list.add(docVer);
	    	}	    	
	    	return list;
		}
		return new ArrayList<String>();
	}
   
	// return the version associated with the given document handle
	@SuppressWarnings("unchecked")
	private String getDocument(Workflow workflow, String doc)
	{
		// This uses the same format as getDocuments. For "{A-1=B-2,C-3=D-4}", doc "A-1" gives
		// "B-2". An unknown doc, or a token with no "=", gives the doc handle back unchanged.
		String docs = (String)workflow.retrieveAttribute("Documents");
		if (docs == null) {
			// use the Workflow object this time, as it is already loaded!
			Serializable routed = workflow.getDocument(doc);
		    // This is the path with no "Documents" attribute. A document that is not routed yields
		    // "" rather than null, so the caller's string concatenation and equals checks stay
		    // null-free.
		    return routed == null ? "" : routed.toString();
		}
		else if (docs.indexOf('-') != -1 && docs.length() >= 10) {
	    	// strip the enclosing curly brackets
			if (docs.startsWith("{")) docs = docs.substring(1);
			if (docs.endsWith("}")) docs = docs.substring(0, docs.length() - 1);
	    	StringTokenizer st = new StringTokenizer(docs, ",");
	    	while (st.hasMoreTokens())
	    	{
	    		String docVer = st.nextToken().trim();
	    		int idx = docVer.indexOf('=');
	    		if (doc.equals(idx != -1 ? docVer.substring(0, idx).trim() : docVer))
	    		{
		    		return idx != -1 ? docVer.substring(idx+1).trim() : doc;    			
	    		}
	    	}	    	
	    	return doc;
		}
		else
			return doc;
	}
	
    public HashMap<String, ArrayList<String>> getCallbackClassMap() throws DSException, RemoteException
    {
        System.out.println("DralaWorkflowManagerImpl.getCallbackClassMap: start");

        // to return all classes grouped by class interface
        HashMap<String, ArrayList<String>> found = new HashMap<String, ArrayList<String>>();

        ArrayList<String> taskList          = new ArrayList<String>();
        ArrayList<String> eventList         = new ArrayList<String>();
        ArrayList<String> multiBranchList   = new ArrayList<String>();
        ArrayList<String> branchList        = new ArrayList<String>();

        try{

        	// When DRALA_DWECONFIG is unset, the path becomes "null" plus the separator and
        	// "exclude.txt", which normally does not exist.
        	String excludeFile = System.getProperty("DRALA_DWECONFIG");
        	excludeFile += File.separator + "exclude.txt";
        	System.out.println("excludeFile = " + excludeFile);

        	File exclude = new File(excludeFile);
        	// Without an exclude file, nothing is scanned and all four keys map to empty lists.
        	if (!exclude.exists())
        	{
                found.put("DSTaskCallback",        taskList);
                found.put("DSEventCallback",       eventList);
                found.put("DSMultiBranchCallback", multiBranchList);
                found.put("DSBranchCallback",      branchList);
        		return found;
        	}
        	
        	DataInputStream dStream = new DataInputStream(new FileInputStream(exclude));
        	String entry = null;
        	ArrayList<String> skip = new ArrayList<String>();
        	// Each line of the exclude file is one jar file name, compared exactly with
        	// File.getName(), for example "foo.jar".
        	while ((entry = dStream.readLine()) != null)
        		skip.add(entry);

            System.out.println("DralaWorkflowManagerImpl.getCallbackClassMap: ready to look for classes");

            String jvmClasspath = System.getProperty("java.class.path");
            System.out.println("DralaWorkflowManagerImpl.getCallbackClassMap: >"+jvmClasspath+"<");

            HashSet<String> scanSet = new HashSet<String>();

            StringTokenizer st;
            // A ';' anywhere in the class path selects Windows-style splitting, and otherwise ':'
            // is used.
            if (jvmClasspath.indexOf(";") > -1) {
                st = new StringTokenizer(jvmClasspath, ";", false);
            } else {
	            st = new StringTokenizer(jvmClasspath, ":", false);
            }

            while(st.hasMoreTokens())
            {
                File file = new File(st.nextToken());
                String fname = file.getName();
                // Only existing jar files are scanned. Each file name is scanned once, even if the
                // same jar appears twice on the class path.
                if(file == null || !file.exists() || file.isDirectory() || fname.indexOf(".jar") == -1 || skip.contains(fname)
                		|| scanSet.contains(fname))
                {
                    continue;
                }
                scanSet.add(fname);
                System.out.println("scanning file "+fname);
                JarFile jFile = new JarFile(file);

                Enumeration<JarEntry> e = jFile.entries();
                while(e.hasMoreElements())
                {
                    ZipEntry o = e.nextElement();
                    String zEntry = o.getName();
                    int i = zEntry.indexOf(".class");
                    if (i > -1)
                    {
                        // found a class file in this jar
                        zEntry = zEntry.substring(0, i);
                        // The entry path becomes a class name. For example, "com/x/Foo.class"
                        // becomes "com.x.Foo" and "com/x/Foo$Bar.class" becomes "com.x.Foo$Bar".
                        zEntry = zEntry.replace('/', '.');

                        /* now create the class */
                        try {
                            // Class.forName initializes each class, so its static initializers
                            // run. Throwable is caught below so that linkage errors from one class
                            // do not stop the scan.
                            Class theClass = Class.forName(zEntry);

                            // getInterfaces() returns only interfaces declared directly on the
                            // class, so a class that inherits a callback interface from a
                            // superclass is not listed.
                            Class[] interfaces = theClass.getInterfaces();
                            for (int x = 0; x < interfaces.length; x++)
                            {
                            	// Abstract classes are skipped. Interfaces count as abstract, so
                            	// they are skipped too.
                            	if(Modifier.isAbstract(theClass.getModifiers()))
                            	{
                            		continue;
                            	}
                                String name = interfaces[x].getName();
                                // Interface names are matched by substring in this order.
                                // "DSTaskCallbackAdapter" already contains "DSTaskCallback", so
                                // the first branch takes it. A class with several matching
                                // interfaces is added once per interface.
                                if (name.indexOf("DSTaskCallback") > -1)
                                    taskList.add(zEntry);
                                else if (name.indexOf("DSTaskCallbackAdapter") > -1)
                                    taskList.add(zEntry);
                                else if (name.indexOf("DSEventCallback") > -1)
                                    eventList.add(zEntry);
                                else if (name.indexOf("DSMultiBranchCallback") > -1)
                                    multiBranchList.add(zEntry);
                                else if (name.indexOf("DSBranchCallback") > -1)
                                    branchList.add(zEntry);
                                else if (name.indexOf("DSAction") > -1)
                                    taskList.add(zEntry);
                                else if (name.indexOf("DSMultiBranchAction") > -1)
                                    multiBranchList.add(zEntry);
                                else if (name.indexOf("DSBranchAction") > -1)
                                    branchList.add(zEntry);
                            }
                        }
                        catch(RuntimeException rex)
                        {
                            System.out.println("getCallbackClassMap() get class info for "+zEntry+": "+rex);
                        }
                        catch (Throwable ex)
                        {
                            System.out.println("getCallbackClassMap() get class info for "+zEntry+": "+ex);
                        }
                    }
                }
            }

            Collections.sort(taskList);
            Collections.sort(eventList);
            Collections.sort(multiBranchList);
            Collections.sort(branchList);

            System.out.println("\ntaskList = "+taskList);
            System.out.println("eventList = "+eventList);
            System.out.println("multiBranchList = "+multiBranchList);
            System.out.println("branchList = "+branchList);

            // The four keys are only set after a completed scan. If the scan throws, the map is
            // returned without them.
            found.put("DSTaskCallback",        taskList);
            found.put("DSEventCallback",       eventList);
            found.put("DSMultiBranchCallback", multiBranchList);
            found.put("DSBranchCallback",      branchList);
        }

        catch (RuntimeException rex2)
        {
            System.out.println("getCallbackClassMap(): "+rex2);
        }

        catch (Throwable tex2)
        {
            System.out.println("getCallbackClassMap(): "+tex2);
        }

        return(found);
    }

    /**
     * Finds all the tasks which are associated with a workflow based on a filter.
     *
     * @param workflowFilter A bit array denoting the list of states the workflows should exist in.
     * @param taskFilter A bit array denoting the list of states the tasks should exist in.
     * @param filterResource Set to true if the returned tasks should be filtered based on the resource as well.
     * @param resource The resource handle to use as a filter.
     * @param filterRole Set to true if the returned tasks should be filtered based on the resource group as well.
     * @param role The role handle to use as a filter.
     *
     * @return An array of task ids which result from the filter.
     */
    @SuppressWarnings("unchecked")
	public DSTaskID[] getTasks(int workflowFilter, int taskFilter, boolean filterResource, DSHandle resource, boolean filterRole, DSHandle role)
        throws DSException, RemoteException
    {
        Resource r = null;
        Role g = null;
        // Each filter needs both its flag and a non-null handle. Otherwise a null Resource or Role
        // goes to the engine.
        if(filterResource && resource != null) r = new Resource(resource.toString());

        if(filterRole && role != null) 
        {
            DSSession session = SessionHolder.getDSSession();
            DSGroup group = (DSGroup)session.getObject(role, new DSSelectSet("domain,title"));
            // The role is resolved through the group's domain and its formatted group name, which
            // serves both as organization name and role name.
            Organization org = ResourceManager.getOrganization(group.getDomain(), DocushareDataAccessorImpl.formatGroupName(group));
            System.out.println("org = "+org.getName());
            g = org.getRole(DocushareDataAccessorImpl.formatGroupName(group));
            System.out.println("role = "+g.getName());
        }
        List list = WorkflowManager.getTasks(workflowFilter, taskFilter, filterResource, r, filterRole, g);
        DSTaskID[] ids = new DSTaskID[list.size()];
        for(int x = 0; x < list.size(); x++)
        {
            Integer i = (Integer)list.get(x);
            ids[x] = new DSTaskID(i);
        }
        return(ids);
    }

    /**
     * This returns the engine Workflow directly, with no check for a missing id.
     */
    protected Workflow getWorkflow(int id)
    {
        return(WorkflowManager.getWorkflow(id));
    }

}
