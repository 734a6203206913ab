/*
 * Exposes one workflow of the underlying engine, identified by an integer id, as a remote
 * RemoteDSWorkflow object over RMI. The constructor exports the object, and every operation then
 * goes through getWorkflow, which loads the engine Workflow from WorkflowManager on first use and
 * caches it in mWorkflow. Most methods delegate directly and convert engine tasks to DSTask
 * through RemoteUtility. setAttribute stores some strings as a two-element String[] tagged with a
 * marker element, and getAttribute strips that tag again. Document methods also keep a second
 * record in the "Documents" attribute, a brace-wrapped list of name=value pairs, which getDocument
 * and getDocuments fall back on when the engine returns nothing.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Resource;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowManager;
import com.zalbetra.workflow.util.AttributeUtility;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowState;
import com.cymelia.docushare.workflow.drala.util.DSDocumentRoutingUtil;
import com.cymelia.docushare.workflow.impl.RemoteDSWorkflow;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class DralaWorkflowImpl implements RemoteDSWorkflow {
    /**
     * Engine id of the wrapped workflow, fixed at construction; used to load the workflow and to
     * clear the routing cache in setName.
     */
    private int mWorkflowId;
    
    /**
     * Filled lazily by getWorkflow; null until the first call that needs the workflow.
     */
    private Workflow mWorkflow = null;
    
    
    /**
     * Exporting here makes the object reachable over RMI as soon as it is built, although the
     * workflow itself is not loaded yet.
     */
    public DralaWorkflowImpl(int workflowid) throws DSException, RemoteException {
        mWorkflowId = workflowid;
        
        String sFirewall = System.getProperty("com.cymelia.docushare.rmi.firewall");
        // In firewall mode the proxyport property must hold an integer, or parseInt throws
        // NumberFormatException and construction fails. Port 0 in the other branch lets RMI choose
        // any free port.
        if (sFirewall != null && sFirewall.equalsIgnoreCase("true")) {
            String sPort = System.getProperty("com.cymelia.docushare.rmi.proxyport.workflow");
            int iPort = Integer.parseInt(sPort);
            System.out.println("**** workflow starting in firewall mode with port " + iPort + " ****");
            UnicastRemoteObject.exportObject(this, iPort);
        } else {
            UnicastRemoteObject.exportObject(this, 0);
        }
    }
    
    public boolean isActivated() throws DSException, RemoteException {
        return getWorkflow().isActivated();
    }
    
    public boolean isDone() throws DSException, RemoteException {
        return getWorkflow().isDone();
    }
    
    public boolean isTemplate() throws DSException, RemoteException {
        return getWorkflow().isTemplate();
    }
    
    public boolean isValid() throws DSException, RemoteException {
        return getWorkflow().isValid();
    }

    /**
     * Converts each aborted task to a DSTask in the engine iterator's order; an empty iterator
     * yields an empty array, not null.
     */
    public DSTask[] getAbortedTasks() throws DSException, RemoteException {
        Iterator tasks = getWorkflow().getAbortedTasks();
        ArrayList list = new ArrayList();
        while (tasks.hasNext()) {
            list.add(RemoteUtility.getDSTask((com.zalbetra.workflow.Task)tasks.next()));
        }
        
        return (DSTask[])list.toArray(new DSTask[list.size()]);
    }
    public boolean hasAbortedTasks() throws DSException, RemoteException {
        return getWorkflow().hasAbortedTasks();
    }
    
    public DSTask getRootTask() throws DSException, RemoteException {
        com.zalbetra.workflow.Task task = getWorkflow().getRootTask();
        return RemoteUtility.getDSTask(task);
    }
    /**
     * Gives the id of the resource assigned to the root task, or null when the root task has no
     * resource.
     */
    public String getRootTaskOwner() throws DSException, RemoteException {
        com.zalbetra.workflow.Task task = getWorkflow().getRootTask();
        Resource r = task.getResource();
        return r == null ? null : r.getId();
    }

    /**
     * taskid.getValue() is passed on as the engine task id, so a null taskid throws
     * NullPointerException before the engine is asked.
     */
    public DSTask getTask(DSTaskID taskid) throws DSException, RemoteException {
        com.zalbetra.workflow.Task task = getWorkflow().getTask(taskid.getValue());
        return RemoteUtility.getDSTask(task);
    }

    public DSTask getScopedTask(int scopedID) throws DSException, RemoteException {
        com.zalbetra.workflow.Task task = getWorkflow().getScopedTask(scopedID);
        return RemoteUtility.getDSTask(task);
    }

    /**
     * Returns every task of the workflow ordered by ascending engine id, each converted to a
     * DSTask.
     */
    public DSTask[] getTasks() throws DSException, RemoteException {
        // No parent task specified, get the entire workflow
        Iterator tasks = getWorkflow().getTasks();
        ArrayList taskList = new ArrayList();
        while (tasks.hasNext()) {
            Task task = (Task)tasks.next();
            taskList.add(task);
        }
        
        // Sort the tasks

        Task[] dralaTasks = (Task[]) taskList.toArray(new Task[taskList.size()]);

        // incremental sort
        for (int i = 0;  i < dralaTasks.length-1;  i++){
            // Exchange sort: position i is compared with each later task, and whenever a lower id
            // turns up they swap and tid is refreshed, so position i ends with the smallest
            // remaining id. For ids 5, 2, 7, 1, pass i=0 swaps with 2 and then with 1, giving 1,
            // 5, 7, 2. The cost grows with the square of the task count.
            int tid = dralaTasks[i].getId();
            for (int j = i+1; j < dralaTasks.length; j++){
                if (tid > dralaTasks[j].getId()){
                    Task tmp = dralaTasks[i];
                    dralaTasks[i] = dralaTasks[j];
                    dralaTasks[j] = tmp;
                    tid = dralaTasks[i].getId();
                }
            }
        }
        
        DSTask[] dsTasks = new DSTask[dralaTasks.length];
        for (int i = 0; i < dralaTasks.length; i++){
            dsTasks[i] = RemoteUtility.getDSTask(dralaTasks[i]);
        }
        
        return dsTasks;
    }

    /**
     * Maps a DSTaskID to the task name for every task, using the same id ordering as getTasks.
     * Because a HashMap is returned, that ordering does not carry into the result. The ids before
     * and after sorting and the elapsed time are printed to standard output.
     */
    public HashMap<DSTaskID,String> getTasksIDName() throws DSException, RemoteException {
        long t0 = System.currentTimeMillis();
        // No parent task specified, get the entire workflow
        Iterator tasks = getWorkflow().getTasks();
        ArrayList taskList = new ArrayList();
        String sTasks = "ArrayList Tasks ";
        while (tasks.hasNext()) {
            Task task = (Task)tasks.next();
            sTasks += task.getId() +", ";
            taskList.add(task);
        }
        
        // Sort the tasks

        Task[] dralaTasks = (Task[]) taskList.toArray(new Task[taskList.size()]);

        // incremental sort
        for (int i = 0;  i < dralaTasks.length-1;  i++){
            // Same exchange sort as in getTasks.
            int tid = dralaTasks[i].getId();
            for (int j = i+1; j < dralaTasks.length; j++){
                if (tid > dralaTasks[j].getId()){
                    Task tmp = dralaTasks[i];
                    dralaTasks[i] = dralaTasks[j];
                    dralaTasks[j] = tmp;
                    tid = dralaTasks[i].getId();
                }
            }
        }
        
        HashMap dsTasksIDName = new HashMap();
        sTasks += "; Sorted Tasks ";
        for (int i = 0; i < dralaTasks.length; i++){
            sTasks += dralaTasks[i].getId() +", ";
            dsTasksIDName.put( new DSTaskID(dralaTasks[i].getId()), dralaTasks[i].getName());
        }
        
        System.out.println(sTasks);
  
        long t3 = System.currentTimeMillis();
        System.out.println("DralaWorkflowImpl.getTaskIDs(): total takes " + (t3 - t0) + " ms");
        return dsTasksIDName;
    }
    
    public DSWorkflowID getDSWorkflowID() throws DSException, RemoteException {
        return new DSWorkflowID(getWorkflow().getId());
    }

    public void setAttribute(String name, Serializable value)
        throws DSException, RemoteException {
        
        // Attribute names must be legal Java identifiers. Other names are rejected with
        // DSException WORKFLOW_ILLEGAL_ATTRIBUTE_NAME before the workflow is touched.
        if (!AttributeUtility.isLegalJavaIdentifier(name)) {
            throw new DSException(DSException.WORKFLOW_ILLEGAL_ATTRIBUTE_NAME);
        }
        
        Workflow wf = getWorkflow();
        // String values take their own path, because some of them are stored as a two-element
        // String[] whose second element is the marker AR17013. getAttribute recognises this form
        // and unwraps it.
        if (value instanceof String) {
            String sValue = (String)value;
            int length = sValue.length();
            // Strings over 600 characters are only logged and are still stored.
            if (length > 600) {
                System.out.println("DralaWorkflowImpl.setAttribute(" + name + ", length=" + length + ")");
            }
            // attributeExists chooses between addAttribute for a new name and setAttribute for an
            // existing one. Every engine call in this method passes Boolean.FALSE.
            if (!wf.attributeExists(name, Boolean.FALSE)) {
                // RepliesXML is always stored in the wrapped String[] form, declared as
                // java.lang.Object, and a plain String is never tried first.
                if (name.equals("RepliesXML")) {
                    wf.addAttribute(name, new String[] {sValue, "AR17013"}, "java.lang.Object", Boolean.FALSE);
                } else {
                    // Other names are tried as a plain java.lang.String first. If the engine
                    // throws, the value is stored again in the wrapped form, so the caller never
                    // sees that first exception.
                    try {
                        wf.addAttribute(name, value, "java.lang.String", Boolean.FALSE);
                    } catch (Exception e) {
                        System.out.println("addAttribute as String: " + e + ", addAttribute as String[]:");
                        wf.addAttribute(name, new String[] {sValue, "AR17013"}, "java.lang.Object", Boolean.FALSE);
                    }
                }
            } else {
                if (name.equals("RepliesXML")) {
                    wf.setAttribute(name, new String[] {sValue, "AR17013"}, Boolean.FALSE);
                } else {
                    try {
                        wf.setAttribute(name, value, Boolean.FALSE);
                    } catch (Exception e) {
                        System.out.println("setAttribute as String: " + e + ", setAttribute as String[]:");
                        wf.setAttribute(name, new String[] {sValue, "AR17013"}, Boolean.FALSE);
                    }
                }
            }
        } else {
            // Non-string values are added as java.lang.Object or replaced without wrapping.
            if (!wf.attributeExists(name, Boolean.FALSE)) {
                wf.addAttribute(name, value, "java.lang.Object", Boolean.FALSE);
            } else {
                wf.setAttribute(name, value, Boolean.FALSE);
            }
        }
    }
    

    public Object getAttribute(String name)
        throws DSException, RemoteException {
        
        Object value = getWorkflow().retrieveAttribute(name);
        // Undoes the wrapping done by setAttribute: a String[] of length two whose second element
        // equals the marker yields only its first element. Any other value, including other String
        // arrays and null, is returned unchanged.
        if (value instanceof String[]) {
            String[] array = (String[])value;
            if (array.length == 2 && "AR17013".equals(array[1])) {
                return array[0];
            }
        }
        return value;
    }

    /**
     * Appends name=doc to the Documents text. The text is forced to start with '{' and its closing
     * '}' is removed. A ', ' separator is added only when the text is longer than 10 characters
     * and does not already end in a comma, then the pair and a new '}' follow. Example: from null
     * this gives {Contract=X}, and adding Memo=Y then gives {Contract=X, Memo=Y}.
     */
    private void setDocumentsAttribute(String name, Serializable doc) throws DSException, RemoteException {
        String docs = (String)getAttribute("Documents");
        if (docs == null) docs = "";
        if (!docs.startsWith("{")) docs = "{" + docs;
        if (docs.endsWith("}")) docs = docs.substring(0, docs.length()-1).trim();
        if (docs.length() > 10 && !docs.endsWith(",")) docs = docs + ", ";
        docs = docs + name + "=" + doc + "}";
        setAttribute("Documents", docs);
    }    

    
    /**
     * The engine stores the document first, and only then is the Documents attribute updated. If
     * the engine call throws, the attribute is left as it was.
     */
    public void setDocument(String name, Serializable doc) throws DSException, RemoteException {
        getWorkflow().setDocument(name, doc);
        setDocumentsAttribute(name, doc);
    }

    public void setDocument(String name, Serializable doc, String type) throws DSException, RemoteException {
        getWorkflow().setDocument(name, doc, type);
        setDocumentsAttribute(name, doc);
    }

    public void deleteDocument(String name) throws DSException, RemoteException {
        getWorkflow().deleteDocument(name);
        String docs = (String)getAttribute("Documents");
        if (docs == null) return;
        // Finds "name=" or "name =" and cuts from there up to the next comma, or else the closing
        // brace, or else the end of the text. Nothing is written back when the attribute is
        // missing or the name is not found.
        int idx1 = docs.indexOf(name + "=");
        if (idx1 == -1) idx1 = docs.indexOf(name + " =");
        if (idx1 == -1) return;
        int idx2 = docs.indexOf(",", idx1);
        if (idx2 == -1) idx2 = docs.indexOf("}", idx1);
        if (idx2 == -1) idx2 = docs.length();
        docs = docs.substring(0, idx1) + docs.substring(idx2);
        setAttribute("Documents", docs);
    }

    /**
     * The engine's document takes precedence, and the Documents attribute is parsed only when the
     * engine returns null. Braces are stripped and entries are split on commas. The first entry
     * starting with name= or name = yields a DSHandle built from the trimmed text after its first
     * '='.
     */
    public Serializable getDocument(String name) throws DSException, RemoteException {
        Serializable doc = getWorkflow().getDocument(name);
        if (doc != null) return doc;
        String docs = (String)getAttribute("Documents");
        if (docs == null) return null;
        if (docs.startsWith("{")) docs = docs.substring(1);
        if (docs.endsWith("}")) docs = docs.substring(0, docs.length()-1);
        StringTokenizer st = new StringTokenizer(docs, ",");
        while (st.hasMoreTokens()) {
            String docVer = st.nextToken().trim();
            if (docVer.startsWith(name + "=") || docVer.startsWith(name + " =")) {
                String ver = docVer.substring(docVer.indexOf((int)'=') + 1).trim();
                return new DSHandle(ver);
            }
        }
        return null;
    }

    /**
     * Returns the engine's document list when it is non-empty, and otherwise the names held in the
     * Documents attribute.
     */
    public ArrayList getDocuments() throws DSException, RemoteException {
        ArrayList list = new ArrayList();
        Iterator iter = getWorkflow().getDocuments();        
        if (iter != null) {
        	while (iter.hasNext()) {
                list.add(iter.next());
            }
        }
        if (list.size() > 0) return list;
        String docs = (String)getAttribute("Documents");
        if (docs == null) return list;
        // The fallback is skipped, returning the empty list, when the attribute contains no '-' or
        // is shorter than 10 characters.
        if (docs.indexOf((int)'-') == -1 || docs.length() < 10) return list;
        if (docs.startsWith("{")) docs = docs.substring(1);
        if (docs.endsWith("}")) docs = docs.substring(0, docs.length()-1);
        StringTokenizer st = new StringTokenizer(docs, ",");
        while (st.hasMoreTokens()) {
            // Only the part before '=' is kept, so this path returns name strings, while the
            // engine path returns whatever objects its iterator yields.
            String docVer = st.nextToken().trim();
            int idx = docVer.indexOf((int)'=');
            if (idx != -1) docVer = docVer.substring(0, idx).trim();
            list.add(docVer);
        }
        return list;
    }
    
    public String getDocumentType(String name) throws DSException, RemoteException {
        return getWorkflow().getDocumentType(name);
    }

    public String getName() throws DSException, RemoteException {
       return getWorkflow().getName();
    }
    /**
     * After the root task is renamed, the routing cache entry for mWorkflowId is removed.
     */
    public void setName(String name) throws DSException, RemoteException {
        // Drala workflow name = ROOT task name
        getWorkflow().getRootTask().setName(name);
        System.out.println("DralaWorkflowImpl.setName ("+ name + ") for workflow " + mWorkflowId);
        
        DSDocumentRoutingUtil.removeWorkflowCache(mWorkflowId);
    }


    public void setUniqueKey(String identifier) throws DSException, RemoteException {
        getWorkflow().setUniqueKey(identifier);
    }
    
    public void setTemplateUID(String UID) throws DSException, RemoteException {
        getWorkflow().setTemplateUID(UID);
    }
    
    
    public String getUniqueKey() throws DSException, RemoteException {
        return getWorkflow().getUniqueKey();
    }

    /**
     * Engine state ordinals 0 to 4 map to READY, ACTIVE, DONE, ABORT and PASSIVE in that order;
     * any other ordinal gives UNKNOWN.
     */
    public DSWorkflowState getState() throws DSException, RemoteException {
        switch (getWorkflow().getState().getOrd()) {
            case 0: return DSWorkflowState.READY;
            case 1: return DSWorkflowState.ACTIVE;
            case 2: return DSWorkflowState.DONE;
            case 3: return DSWorkflowState.ABORT;
            case 4: return DSWorkflowState.PASSIVE;
            default : return DSWorkflowState.UNKNOWN;
        }
    }
    
    public DSWorkflowID getTemplateId() throws DSException, RemoteException {
        return new DSWorkflowID(getWorkflow().getTemplateId());
    }
    
    public String getTemplateUID() throws DSException, RemoteException{
        return getWorkflow().getTemplateUID();
    }
    
    /**
     * Loads the workflow on the first call and returns the cached instance afterwards without
     * reloading. A RuntimeException from WorkflowManager is logged with the id and rethrown, which
     * leaves mWorkflow null so the next call tries again.
     */
    protected com.zalbetra.workflow.Workflow
            getWorkflow()
    {

        try
        {
            if (mWorkflow == null) mWorkflow = WorkflowManager.getWorkflow(mWorkflowId);
        }
        catch (RuntimeException re)
        {
            System.err.println("getWorkflow(id = " + mWorkflowId);
            re.printStackTrace();
            throw re;
        }
        return mWorkflow;
    }

}
