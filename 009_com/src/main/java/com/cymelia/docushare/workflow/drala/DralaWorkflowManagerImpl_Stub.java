/*
 * Client-side proxy that forwards each RemoteDSWorkflowManager call over Java RMI to a remote
 * implementation. A static initializer resolves one reflective Method per interface overload and
 * caches the Class objects it needs in static fields; each instance holds the RemoteRef handed to
 * its constructor. Every public method packs its arguments into an Object array, boxing
 * primitives, passes that array, its cached Method and a fixed long method hash to ref.invoke, and
 * then casts or unboxes the returned Object. Runtime, remote and DSException failures reach the
 * caller unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.event.DSEventObj;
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
import com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager;

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Extends RemoteStub, so each instance keeps its remote reference in the inherited ref field and
 * carries it when serialized. Implementing the interface lets callers hold the stub wherever a
 * RemoteDSWorkflowManager is expected, and the final modifier keeps the forwarding fixed.
 */
public final class DralaWorkflowManagerImpl_Stub
    extends RemoteStub
    implements RemoteDSWorkflowManager
{
    /**
     * Pins the version used for serialized stubs. Changing it makes stubs serialized under the old
     * value fail to deserialize against this class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Holds one Method per interface overload. Each is set once in the static initializer and then
     * only read and passed to ref.invoke. The numeric suffix only keeps overloads apart; the
     * fields for one name, such as the three addChildTask entries, differ only in the parameter
     * list they were resolved with.
     */
    private static java.lang.reflect.Method $method_abortWorkflow_0;
    private static java.lang.reflect.Method $method_activateWorkflow_1;
    private static java.lang.reflect.Method $method_addChildTask_2;
    private static java.lang.reflect.Method $method_addChildTask_3;
    private static java.lang.reflect.Method $method_addChildTask_4;
    private static java.lang.reflect.Method $method_archiveWorkflows_5;
    private static java.lang.reflect.Method $method_copyWorkflow_6;
    private static java.lang.reflect.Method $method_createWorkflow_7;
    private static java.lang.reflect.Method $method_createWorkflow_8;
    private static java.lang.reflect.Method $method_exportWorkflowAsJPG_9;
    private static java.lang.reflect.Method $method_exportXML_10;
    private static java.lang.reflect.Method $method_getAllWorkflows_11;
    private static java.lang.reflect.Method $method_getAllWorkflowsTasks_12;
    private static java.lang.reflect.Method $method_getCallbackClassMap_13;
    private static java.lang.reflect.Method $method_getDSWorkflowEngineBean_14;
    private static java.lang.reflect.Method $method_getDocRoutingBean_15;
    /**
     * These three getResourceTasks overloads share the workflow ID and handle parameters. They
     * differ only in the third: none, an int, or a DSTaskFilter.
     */
    private static java.lang.reflect.Method $method_getResourceTasks_16;
    private static java.lang.reflect.Method $method_getResourceTasks_17;
    private static java.lang.reflect.Method $method_getResourceTasks_18;
    /**
     * Six getResourceWorkflows overloads follow, each resolved from a distinct parameter list. A
     * stub method must use the field whose list matches its own signature.
     */
    private static java.lang.reflect.Method $method_getResourceWorkflows_19;
    private static java.lang.reflect.Method $method_getResourceWorkflows_20;
    private static java.lang.reflect.Method $method_getResourceWorkflows_21;
    private static java.lang.reflect.Method $method_getResourceWorkflows_22;
    private static java.lang.reflect.Method $method_getResourceWorkflows_23;
    private static java.lang.reflect.Method $method_getResourceWorkflows_24;
    private static java.lang.reflect.Method $method_getResourceWorklist_25;
    private static java.lang.reflect.Method $method_getResourceWorklist_26;
    private static java.lang.reflect.Method $method_getResourceWorklistCount_27;
    private static java.lang.reflect.Method $method_getTask_28;
    private static java.lang.reflect.Method $method_getTaskBean_29;
    private static java.lang.reflect.Method $method_getTaskName_30;
    private static java.lang.reflect.Method $method_getTaskWorkflow_31;
    private static java.lang.reflect.Method $method_getTasks_32;
    private static java.lang.reflect.Method $method_getTasksByAttributes_33;
    private static java.lang.reflect.Method $method_getTemplateByUID_34;
    private static java.lang.reflect.Method $method_getTemplateByUID_35;
    private static java.lang.reflect.Method $method_getUserAttribute_36;
    private static java.lang.reflect.Method $method_getWorkflow_37;
    private static java.lang.reflect.Method $method_getWorkflowBean_38;
    private static java.lang.reflect.Method $method_getWorkflowName_39;
    private static java.lang.reflect.Method $method_getWorkflowTemplates_40;
    private static java.lang.reflect.Method $method_getWorkflowWithUniqueKey_41;
    private static java.lang.reflect.Method $method_getWorkflows_42;
    private static java.lang.reflect.Method $method_getWorkflows_43;
    private static java.lang.reflect.Method $method_getWorkflowsByAttributes_44;
    private static java.lang.reflect.Method $method_getWorkflowsByNamePattern_45;
    private static java.lang.reflect.Method $method_getWorkflowsForDocument_46;
    private static java.lang.reflect.Method $method_getWorkflowsForDocument_47;
    private static java.lang.reflect.Method $method_getWorkflowsFromTemplate_48;
    private static java.lang.reflect.Method $method_hasResource_49;
    private static java.lang.reflect.Method $method_importXML_50;
    private static java.lang.reflect.Method $method_instantiateWorkflow_51;
    private static java.lang.reflect.Method $method_instantiateWorkflow_52;
    private static java.lang.reflect.Method $method_loadJARFile_53;
    private static java.lang.reflect.Method $method_publish_54;
    private static java.lang.reflect.Method $method_removeOldWorkflows_55;
    private static java.lang.reflect.Method $method_removeOldWorkflows_56;
    private static java.lang.reflect.Method $method_removeTask_57;
    private static java.lang.reflect.Method $method_removeWorkflow_58;
    private static java.lang.reflect.Method $method_setUserAttribute_59;
    /**
     * Declared last with suffix 60, although its stub method sits among the getWorkflows methods
     * further down. Each method names its field directly, so declaration order and method
     * placement have no effect on which Method a call uses.
     */
    private static java.lang.reflect.Method $method_getWorkflowsWithOwnerPrivateTemplate_60;
    
    // class objects cached by the class initializer
    static java.lang.Class remoteWorkflowManagerClass;
    /**
     * Each of these caches starts null and is filled by the first initializer expression that
     * needs it. Class.forName never returns null, so a filled cache is reused and each class name
     * reaches loadClass at most once per initialization.
     */
    static java.lang.Class workflowClass;
    static java.lang.Class taskClass;
    static java.lang.Class stringClass;
    static java.lang.Class dateClass;
    /**
     * Holds the Class for DSTask[]. Class.forName needs the binary array name with the leading
     * bracket and trailing semicolon, rather than the source-style name.
     */
    static java.lang.Class taskArrayClass;
    static java.lang.Class handleClass;
    static java.lang.Class workflowIdClass;
    static java.lang.Class taskFilterClass;
    static java.lang.Class workflowFilterClass;
    static java.lang.Class taskIdClass;
    /**
     * Holds the String[] class; the two attribute lookups below use it twice each.
     */
    static java.lang.Class stringArrayClass;
    static java.lang.Class templateIdClass;
    static java.lang.Class urlClass;
    static java.lang.Class eventObjClass;
    
    static {
	// A single try wraps every lookup, so one missing interface method stops the whole
	// initialization. No Method field is left half-set for later use.
	try {
	    // Looks up methods on the interface, not on an implementation, so getMethod finds exactly
	    // the public remote signatures. The conditional expression loads the interface class on
	    // first use and reuses the cached value in every later line.
	    $method_abortWorkflow_0 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("abortWorkflow",
			  new java.lang.Class[] {
			      (workflowClass != null ? workflowClass : (workflowClass = loadClass("com.cymelia.docushare.workflow.DSWorkflow")))
			  });
	    $method_activateWorkflow_1 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("activateWorkflow",
			  new java.lang.Class[] {
			      (workflowClass != null ? workflowClass : (workflowClass = loadClass("com.cymelia.docushare.workflow.DSWorkflow")))
			  });
	    // getMethod matches parameter types exactly and in order. This overload, with a task and
	    // one String, resolves to a different Method than the three- and five-parameter forms that
	    // follow.
	    $method_addChildTask_2 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("addChildTask",
			  new java.lang.Class[] {
			      (taskClass != null ? taskClass : (taskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_addChildTask_3 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("addChildTask",
			  new java.lang.Class[] {
			      (taskClass != null ? taskClass : (taskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    // The fifth parameter type is the DSTask array class, loaded through its bracketed binary
	    // name into the taskArrayClass cache.
	    $method_addChildTask_4 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("addChildTask",
			  new java.lang.Class[] {
			      (taskClass != null ? taskClass : (taskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date"))), (taskArrayClass != null ? taskArrayClass : (taskArrayClass = loadClass("[Lcom.cymelia.docushare.workflow.DSTask;")))
			  });
	    // Later lookups of Date or String parameters reuse the caches filled here, so only the
	    // first use of each class actually calls loadClass.
	    $method_archiveWorkflows_5 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("archiveWorkflows",
			  new java.lang.Class[] {
			      (dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")))
			  });
	    $method_copyWorkflow_6 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("copyWorkflow",
			  new java.lang.Class[] {
			      (workflowClass != null ? workflowClass : (workflowClass = loadClass("com.cymelia.docushare.workflow.DSWorkflow"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_createWorkflow_7 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("createWorkflow",
			  new java.lang.Class[] {
			      (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_createWorkflow_8 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("createWorkflow",
			  new java.lang.Class[] {
			      (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_exportWorkflowAsJPG_9 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("exportWorkflowAsJPG",
			  new java.lang.Class[] {
			      (workflowClass != null ? workflowClass : (workflowClass = loadClass("com.cymelia.docushare.workflow.DSWorkflow")))
			  });
	    $method_exportXML_10 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("exportXML",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID")))
			  });
	    // An empty Class array selects the zero-parameter overload of getAllWorkflows. The next
	    // three lookups use the same form for their no-argument methods.
	    $method_getAllWorkflows_11 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getAllWorkflows", new java.lang.Class[] {});
	    $method_getAllWorkflowsTasks_12 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getAllWorkflowsTasks", new java.lang.Class[] {});
	    $method_getCallbackClassMap_13 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getCallbackClassMap", new java.lang.Class[] {});
	    $method_getDSWorkflowEngineBean_14 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getDSWorkflowEngineBean", new java.lang.Class[] {});
	    $method_getDocRoutingBean_15 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getDocRoutingBean",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID")))
			  });
	    $method_getResourceTasks_16 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceTasks",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID"))), (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle")))
			  });
	    // Integer.TYPE is the Class for primitive int. Integer.class would match only an Integer
	    // parameter and throw NoSuchMethodException for an int one.
	    $method_getResourceTasks_17 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceTasks",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID"))), (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Integer.TYPE
			  });
	    $method_getResourceTasks_18 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceTasks",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID"))), (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), (taskFilterClass != null ? taskFilterClass : (taskFilterClass = loadClass("com.cymelia.docushare.workflow.DSTaskFilter")))
			  });
	    $method_getResourceWorkflows_19 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceWorkflows",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle")))
			  });
	    $method_getResourceWorkflows_20 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceWorkflows",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Integer.TYPE
			  });
	    $method_getResourceWorkflows_21 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceWorkflows",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Integer.TYPE, Integer.TYPE, Integer.TYPE, (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    // Boolean.TYPE stands for primitive boolean in the same way that Integer.TYPE stands for
	    // int. This overload ends with three ints and a boolean.
	    $method_getResourceWorkflows_22 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceWorkflows",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE
			  });
	    // Differs from the previous overload in both count and order, with a boolean after a
	    // single int. Swapping entries would resolve a different overload or none at all.
	    $method_getResourceWorkflows_23 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceWorkflows",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Integer.TYPE, Boolean.TYPE, (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_getResourceWorkflows_24 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceWorkflows",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), (workflowFilterClass != null ? workflowFilterClass : (workflowFilterClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowFilter")))
			  });
	    $method_getResourceWorklist_25 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceWorklist",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Boolean.TYPE, Boolean.TYPE
			  });
	    $method_getResourceWorklist_26 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceWorklist",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Boolean.TYPE, Boolean.TYPE, Integer.TYPE, Integer.TYPE
			  });
	    $method_getResourceWorklistCount_27 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getResourceWorklistCount",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Boolean.TYPE, Boolean.TYPE
			  });
	    $method_getTask_28 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getTask",
			  new java.lang.Class[] {
			      (taskIdClass != null ? taskIdClass : (taskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")))
			  });
	    $method_getTaskBean_29 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getTaskBean",
			  new java.lang.Class[] {
			      (taskIdClass != null ? taskIdClass : (taskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")))
			  });
	    $method_getTaskName_30 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getTaskName",
			  new java.lang.Class[] {
			      (taskIdClass != null ? taskIdClass : (taskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")))
			  });
	    $method_getTaskWorkflow_31 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getTaskWorkflow",
			  new java.lang.Class[] {
			      (taskIdClass != null ? taskIdClass : (taskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")))
			  });
	    // getTasks takes six parameters that interleave primitives with two DSHandle slots. The
	    // handleClass cache answers both handle positions after the first load.
	    $method_getTasks_32 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getTasks",
			  new java.lang.Class[] {
			      Integer.TYPE, Integer.TYPE, Boolean.TYPE, (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Boolean.TYPE, (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle")))
			  });
	    // Both parameters are String arrays. The second conditional finds stringArrayClass already
	    // set by the first and does not reload it.
	    $method_getTasksByAttributes_33 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getTasksByAttributes",
			  new java.lang.Class[] {
			      (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")))
			  });
	    $method_getTemplateByUID_34 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getTemplateByUID",
			  new java.lang.Class[] {
			      (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_getTemplateByUID_35 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getTemplateByUID",
			  new java.lang.Class[] {
			      (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_getUserAttribute_36 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getUserAttribute",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_getWorkflow_37 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflow",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID")))
			  });
	    $method_getWorkflowBean_38 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowBean",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID")))
			  });
	    $method_getWorkflowName_39 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowName",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID")))
			  });
	    $method_getWorkflowTemplates_40 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowTemplates", new java.lang.Class[] {});
	    $method_getWorkflowWithUniqueKey_41 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowWithUniqueKey",
			  new java.lang.Class[] {
			      (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_getWorkflows_42 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflows",
			  new java.lang.Class[] {
			      Integer.TYPE
			  });
	    $method_getWorkflows_43 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflows",
			  new java.lang.Class[] {
			      (workflowFilterClass != null ? workflowFilterClass : (workflowFilterClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowFilter")))
			  });
	    $method_getWorkflowsByAttributes_44 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowsByAttributes",
			  new java.lang.Class[] {
			      (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")))
			  });
	    $method_getWorkflowsByNamePattern_45 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowsByNamePattern",
			  new java.lang.Class[] {
			      (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_getWorkflowsForDocument_46 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowsForDocument",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle")))
			  });
	    $method_getWorkflowsForDocument_47 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowsForDocument",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), Integer.TYPE
			  });
	    $method_getWorkflowsFromTemplate_48 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowsFromTemplate",
			  new java.lang.Class[] {
			      (templateIdClass != null ? templateIdClass : (templateIdClass = loadClass("com.cymelia.docushare.workflow.DSTemplateID")))
			  });
	    $method_hasResource_49 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("hasResource",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID"))), (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle")))
			  });
	    $method_importXML_50 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("importXML",
			  new java.lang.Class[] {
			      (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    // The two instantiateWorkflow overloads differ only in their first parameter type,
	    // DSWorkflow here and String in the next lookup. Each therefore gets its own Method field.
	    $method_instantiateWorkflow_51 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("instantiateWorkflow",
			  new java.lang.Class[] {
			      (workflowClass != null ? workflowClass : (workflowClass = loadClass("com.cymelia.docushare.workflow.DSWorkflow"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_instantiateWorkflow_52 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("instantiateWorkflow",
			  new java.lang.Class[] {
			      (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_loadJARFile_53 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("loadJARFile",
			  new java.lang.Class[] {
			      (urlClass != null ? urlClass : (urlClass = loadClass("java.net.URL"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    $method_publish_54 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("publish",
			  new java.lang.Class[] {
			      (eventObjClass != null ? eventObjClass : (eventObjClass = loadClass("com.cymelia.docushare.event.DSEventObj")))
			  });
	    $method_removeOldWorkflows_55 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("removeOldWorkflows",
			  new java.lang.Class[] {
			      (dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")))
			  });
	    $method_removeOldWorkflows_56 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("removeOldWorkflows",
			  new java.lang.Class[] {
			      (dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date"))), Boolean.TYPE
			  });
	    $method_removeTask_57 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("removeTask",
			  new java.lang.Class[] {
			      (taskIdClass != null ? taskIdClass : (taskIdClass = loadClass("com.cymelia.docushare.workflow.DSTaskID")))
			  });
	    $method_removeWorkflow_58 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("removeWorkflow",
			  new java.lang.Class[] {
			      (workflowIdClass != null ? workflowIdClass : (workflowIdClass = loadClass("com.cymelia.docushare.workflow.DSWorkflowID")))
			  });
	    $method_setUserAttribute_59 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("setUserAttribute",
			  new java.lang.Class[] {
			      (handleClass != null ? handleClass : (handleClass = loadClass("com.cymelia.docushare.DSHandle"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	    // Resolved last, matching its field declaration, although its stub method appears earlier
	    // in the file.
	    $method_getWorkflowsWithOwnerPrivateTemplate_60 = (remoteWorkflowManagerClass != null ? remoteWorkflowManagerClass : (remoteWorkflowManagerClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowManager"))).
		getMethod("getWorkflowsWithOwnerPrivateTemplate",
			  new java.lang.Class[] {
			      (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
			  });
	} catch (NoSuchMethodException e) {
	    // NoSuchMethodError is an Error, so it leaves the static initializer unwrapped and the
	    // class becomes unusable. Later attempts to use the class then fail with
	    // NoClassDefFoundError. The original exception is not attached as a cause.
	    throw new NoSuchMethodError(
				"stub class initialization failed");
	}
    }
    
    // constructors
    public DralaWorkflowManagerImpl_Stub(RemoteRef ref) {
	// Hands the reference to RemoteStub, which stores it in the protected ref field that every
	// forwarding method reads.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of abortWorkflow(DSWorkflow)
    public void abortWorkflow(DSWorkflow $param_DSWorkflow_1)
	throws DSException, RemoteException
    {
	// The catch clauses below follow the same pattern in every method. RuntimeException,
	// RemoteException and DSException pass through untouched, and only checked exceptions outside
	// the throws clause reach the final clause. The catch-all Exception clause must stay last,
	// because Java rejects a catch that an earlier, broader clause has already made unreachable.
	try {
	    // The method returns void, so the Object from invoke is discarded. The long argument is
	    // the method hash RemoteRef.invoke expects, and it must agree with the hash the receiving
	    // side holds for this exact signature. The Method field and the hash travel together and
	    // must describe the same overload.
	    ref.invoke(this, $method_abortWorkflow_0, new Object[] {
		$param_DSWorkflow_1
	    }, -7453200467578025792L);
	} catch (RuntimeException e) {
	    // Rethrown first, so unchecked failures from the transport or the remote side reach the
	    // caller as themselves rather than being wrapped as unexpected.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    // UnexpectedException is a RemoteException subclass, so callers still see only the
	    // declared exception types. The original exception stays reachable as its cause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of activateWorkflow(DSWorkflow)
    public void activateWorkflow(DSWorkflow $param_DSWorkflow_1)
	throws DSException, RemoteException
    {
	try {
	    // Same shape as abortWorkflow; only the Method field and the hash differ. Copying a line
	    // like this from another method without changing both values would send the call under the
	    // wrong signature.
	    ref.invoke(this, $method_activateWorkflow_1, new Object[] {
		$param_DSWorkflow_1
	    }, -4653067758659825433L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of addChildTask(DSTask, String)
    public DSTask addChildTask(DSTask $param_DSTask_1, String $param_String_2)
	throws DSException, RemoteException
    {
	try {
	    // Arguments go into the array in declaration order, the task and then the String. That
	    // order must match the parameter list $method_addChildTask_2 was resolved with.
	    Object $result = ref.invoke(this, $method_addChildTask_2,
					new Object[] {
					    $param_DSTask_1, $param_String_2
					}, -828112272712544087L);
	    // The cast runs inside the try, so a result of another type raises ClassCastException and
	    // leaves through the RuntimeException clause. A null result passes the cast and is
	    // returned as null.
	    return (DSTask) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of addChildTask(DSTask, String, String)
    public DSTask addChildTask(DSTask $param_DSTask_1,
			       String $param_String_2, String $param_String_3)
	throws DSException, RemoteException
    {
	try {
	    // The three elements follow the parameter order resolved for $method_addChildTask_3, the
	    // task and then both Strings.
	    Object $result = ref.invoke(this, $method_addChildTask_3,
					new Object[] {
					    $param_DSTask_1, $param_String_2,
					    $param_String_3
					}, -8378626978900553557L);
	    return (DSTask) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of addChildTask(DSTask, String, String, Date, DSTask[])
    public DSTask addChildTask(DSTask $param_DSTask_1,
			       String $param_String_2,
			       String $param_String_3, Date $param_Date_4,
			       DSTask[] $param_arrayOf_DSTask_5)
	throws DSException, RemoteException
    {
	try {
	    // The DSTask array is a single element of the argument array; it is not spread into
	    // separate arguments, so the five-element array lines up with the five resolved parameter
	    // types.
	    Object $result = ref.invoke(this, $method_addChildTask_4,
					new Object[] {
					    $param_DSTask_1, $param_String_2,
					    $param_String_3, $param_Date_4,
					    $param_arrayOf_DSTask_5
					}, 2878733617505269626L);
	    return (DSTask) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of archiveWorkflows(Date)
    public void archiveWorkflows(Date $param_Date_1)
	throws DSException, RemoteException
    {
	try {
	    // The one Date argument goes in a one-element array. Unlike the no-argument methods
	    // further down, which pass null, every method with parameters builds a fresh array on each
	    // call.
	    ref.invoke(this, $method_archiveWorkflows_5,
		       new Object[] {
			   $param_Date_1
		       }, 3058946778831802403L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of copyWorkflow(DSWorkflow, String)
    public DSWorkflow copyWorkflow(DSWorkflow $param_DSWorkflow_1,
				   String $param_String_2)
	throws DSException, RemoteException
    {
	try {
	    // Two arguments, the workflow and the String, in the order resolved for
	    // $method_copyWorkflow_6.
	    Object $result = ref.invoke(this, $method_copyWorkflow_6,
					new Object[] {
					    $param_DSWorkflow_1, $param_String_2
					}, 3309385280345479876L);
	    // The returned object is cast to DSWorkflow with no further check. Whether it is the same
	    // workflow or a different one depends entirely on what the remote side returns.
	    return (DSWorkflow) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of createWorkflow(String, String, DSHandle, String)
    public DSWorkflow createWorkflow(String $param_String_1,
				     String $param_String_2,
				     DSHandle $param_DSHandle_3,
				     String $param_String_4)
	throws DSException, RemoteException
    {
	try {
	    // The DSHandle sits third among four arguments. That position is what separates this
	    // overload from the three-String createWorkflow that follows.
	    Object $result =
		ref.invoke(this, $method_createWorkflow_7,
			   new Object[] {
			       $param_String_1, $param_String_2,
			       $param_DSHandle_3, $param_String_4
			   }, -3796003166079589615L);
	    return (DSWorkflow) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of createWorkflow(String, String, String)
    public DSWorkflow createWorkflow(String $param_String_1,
				     String $param_String_2,
				     String $param_String_3)
	throws DSException, RemoteException
    {
	try {
	    // Three Strings in order, matching the three-String list resolved for
	    // $method_createWorkflow_8.
	    Object $result =
		ref.invoke(this, $method_createWorkflow_8,
			   new Object[] {
			       $param_String_1, $param_String_2, $param_String_3
			   }, -5345627134474748011L);
	    return (DSWorkflow) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of exportWorkflowAsJPG(DSWorkflow)
    public File exportWorkflowAsJPG(DSWorkflow $param_DSWorkflow_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the workflow exactly like the other single-argument calls; only the result type
	    // differs.
	    Object $result = ref.invoke(this, $method_exportWorkflowAsJPG_9,
					new Object[] {
					    $param_DSWorkflow_1
					}, 3700393684156866304L);
	    // The result is cast to java.io.File. The cast checks only the object's type, not whether
	    // the path it names exists on this machine.
	    return (File) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of exportXML(DSWorkflowID)
    public String exportXML(DSWorkflowID $param_DSWorkflowID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the workflow ID as the single argument.
	    Object $result = ref.invoke(this, $method_exportXML_10,
					new Object[] {
					    $param_DSWorkflowID_1
					}, 8080104989471509789L);
	    // The String result passes through unchanged; a null result is returned as null.
	    return (String) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getAllWorkflows()
    public DSWorkflowID[] getAllWorkflows()
	throws DSException, RemoteException
    {
	try {
	    // No arguments, so null is passed in place of the argument array. Every zero-parameter
	    // method in this class does the same.
	    Object $result = ref.invoke(this, $method_getAllWorkflows_11, null,
					6840622555323929040L);
	    // Cast to an array of workflow IDs. The array class must match exactly, so an Object[]
	    // holding IDs would fail the cast.
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getAllWorkflowsTasks()
    public List getAllWorkflowsTasks()
	throws DSException, RemoteException
    {
	try {
	    // A zero-argument call like getAllWorkflows, with a different Method field and hash.
	    Object $result = ref.invoke(this, $method_getAllWorkflowsTasks_12,
					null, 2955195299063946441L);
	    // Returned as a raw List. The stub never checks element types, so a mismatch shows up only
	    // when the caller reads an element.
	    return (List) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getCallbackClassMap()
    public HashMap getCallbackClassMap()
	throws DSException, RemoteException
    {
	try {
	    // A zero-argument call; null again stands in for the argument array.
	    Object $result = ref.invoke(this, $method_getCallbackClassMap_13,
					null, -3821708579734327697L);
	    // Cast to the concrete HashMap class rather than Map, so a result of any other Map
	    // implementation fails with ClassCastException.
	    return (HashMap) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getDSWorkflowEngineBean()
    public DSWorkflowEngineBean getDSWorkflowEngineBean()
	throws DSException, RemoteException
    {
	try {
	    // A zero-argument call resolved from the empty parameter array in the initializer.
	    Object $result =
		ref.invoke(this, $method_getDSWorkflowEngineBean_14, null,
			   -5531529407836484815L);
	    // The bean type is the declared return type, and the cast enforces it on whatever object
	    // comes back.
	    return (DSWorkflowEngineBean) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getDocRoutingBean(DSWorkflowID)
    public DSDocumentRoutingBean getDocRoutingBean(DSWorkflowID $param_DSWorkflowID_1)
	throws DSException, RemoteException
    {
	try {
	    // Takes a workflow ID and forwards it as the only element.
	    Object $result = ref.invoke(this, $method_getDocRoutingBean_15,
					new Object[] {
					    $param_DSWorkflowID_1
					}, 852433928680232475L);
	    return (DSDocumentRoutingBean) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceTasks(DSWorkflowID, DSHandle)
    public DSTaskID[] getResourceTasks(DSWorkflowID $param_DSWorkflowID_1,
				       DSHandle $param_DSHandle_2)
	throws DSException, RemoteException
    {
	try {
	    // Two arguments, workflow ID then handle, matching the shortest getResourceTasks overload.
	    Object $result = ref.invoke(this, $method_getResourceTasks_16,
					new Object[] {
					    $param_DSWorkflowID_1,
					    $param_DSHandle_2
					}, -4108313402597937942L);
	    return (DSTaskID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceTasks(DSWorkflowID, DSHandle, int)
    public DSTaskID[] getResourceTasks(DSWorkflowID $param_DSWorkflowID_1,
				       DSHandle $param_DSHandle_2,
				       int $param_int_3)
	throws DSException, RemoteException
    {
	try {
	    // An int cannot sit in an Object array, so it is boxed with new Integer. That creates a
	    // new object on each call, and the resolved Method still declares the parameter as
	    // primitive int.
	    Object $result = ref.invoke(this, $method_getResourceTasks_17,
					new Object[] {
					    $param_DSWorkflowID_1,
					    $param_DSHandle_2,
					    new Integer($param_int_3)
					}, 194167480821939428L);
	    return (DSTaskID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceTasks(DSWorkflowID, DSHandle, DSTaskFilter)
    public DSTaskID[] getResourceTasks(DSWorkflowID $param_DSWorkflowID_1,
				       DSHandle $param_DSHandle_2,
				       DSTaskFilter $param_DSTaskFilter_3)
	throws DSException, RemoteException
    {
	try {
	    // The filter goes third, in the slot that the int occupies in the previous overload. The
	    // stub itself never inspects or validates it.
	    Object $result = ref.invoke(this, $method_getResourceTasks_18,
					new Object[] {
					    $param_DSWorkflowID_1,
					    $param_DSHandle_2,
					    $param_DSTaskFilter_3
					}, 6281249845006554433L);
	    return (DSTaskID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceWorkflows(DSHandle)
    public DSWorkflowID[] getResourceWorkflows(DSHandle $param_DSHandle_1)
	throws DSException, RemoteException
    {
	try {
	    // The single-handle overload: one handle in a one-element array.
	    Object $result = ref.invoke(this, $method_getResourceWorkflows_19,
					new Object[] {
					    $param_DSHandle_1
					}, 482780609922212035L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceWorkflows(DSHandle, int)
    public DSWorkflowID[] getResourceWorkflows(DSHandle $param_DSHandle_1,
					       int $param_int_2)
	throws DSException, RemoteException
    {
	try {
	    // The handle first, then the boxed int, matching the two-parameter list resolved for
	    // $method_getResourceWorkflows_20.
	    Object $result = ref.invoke(this, $method_getResourceWorkflows_20,
					new Object[] {
					    $param_DSHandle_1,
					    new Integer($param_int_2)
					}, -633145824958855197L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceWorkflows(DSHandle, int, int, int, String, String)
    public DSWorkflowID[] getResourceWorkflows(DSHandle $param_DSHandle_1,
					       int $param_int_2,
					       int $param_int_3,
					       int $param_int_4,
					       String $param_String_5,
					       String $param_String_6)
	throws DSException, RemoteException
    {
	try {
	    // The three ints are boxed one by one in order 2, 3, 4, and the two Strings follow.
	    // Reordering the boxed values would send them to the wrong parameters without any error,
	    // since all three are Integer.
	    Object $result =
		ref.invoke(this, $method_getResourceWorkflows_21,
			   new Object[] {
			       $param_DSHandle_1, new Integer($param_int_2),
			       new Integer($param_int_3),
			       new Integer($param_int_4), $param_String_5,
			       $param_String_6
			   }, -143090798408968412L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceWorkflows(DSHandle, int, int, int, boolean)
    public DSWorkflowID[] getResourceWorkflows(DSHandle $param_DSHandle_1,
					       int $param_int_2,
					       int $param_int_3,
					       int $param_int_4,
					       boolean $param_boolean_5)
	throws DSException, RemoteException
    {
	try {
	    // A boolean is boxed by choosing between the shared Boolean.TRUE and Boolean.FALSE
	    // constants, so no new object is created. The remote side receives a Boolean equal to the
	    // flag.
	    Object $result =
		ref.invoke(this, $method_getResourceWorkflows_22,
			   new Object[] {
			       $param_DSHandle_1, new Integer($param_int_2),
			       new Integer($param_int_3),
			       new Integer($param_int_4),
			       $param_boolean_5 ? Boolean.TRUE : Boolean.FALSE
			   }, -4773687183032017237L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceWorkflows(DSHandle, int, boolean, String, String)
    public DSWorkflowID[] getResourceWorkflows(DSHandle $param_DSHandle_1,
					       int $param_int_2,
					       boolean $param_boolean_3,
					       String $param_String_4,
					       String $param_String_5)
	throws DSException, RemoteException
    {
	try {
	    // This overload places the boolean second, after a single int and before two Strings. The
	    // array order must follow that exactly.
	    Object $result =
		ref.invoke(this, $method_getResourceWorkflows_23,
			   new Object[] {
			       $param_DSHandle_1, new Integer($param_int_2),
			       $param_boolean_3 ? Boolean.TRUE : Boolean.FALSE,
			       $param_String_4, $param_String_5
			   }, 5198192874559584837L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceWorkflows(DSHandle, DSWorkflowFilter)
    public DSWorkflowID[] getResourceWorkflows(DSHandle $param_DSHandle_1,
					       DSWorkflowFilter $param_DSWorkflowFilter_2)
	throws DSException, RemoteException
    {
	try {
	    // The workflow filter goes second, after the handle.
	    Object $result = ref.invoke(this, $method_getResourceWorkflows_24,
					new Object[] {
					    $param_DSHandle_1,
					    $param_DSWorkflowFilter_2
					}, -2745562312120575202L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceWorklist(DSHandle, boolean, boolean)
    public DSTaskID[] getResourceWorklist(DSHandle $param_DSHandle_1,
					  boolean $param_boolean_2,
					  boolean $param_boolean_3)
	throws DSException, RemoteException
    {
	try {
	    // Both flags are boxed through the shared Boolean constants, in declaration order after
	    // the handle.
	    Object $result =
		ref.invoke(this, $method_getResourceWorklist_25,
			   new Object[] {
			       $param_DSHandle_1,
			       $param_boolean_2 ? Boolean.TRUE : Boolean.FALSE,
			       $param_boolean_3 ? Boolean.TRUE : Boolean.FALSE
			   }, -5735754954691385063L);
	    return (DSTaskID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceWorklist(DSHandle, boolean, boolean, int, int)
    public DSTaskID[] getResourceWorklist(DSHandle $param_DSHandle_1,
					  boolean $param_boolean_2,
					  boolean $param_boolean_3,
					  int $param_int_4,
					  int $param_int_5)
	throws DSException, RemoteException
    {
	try {
	    // The two flags precede the two boxed ints. The element count of five matches the
	    // five-type list resolved for $method_getResourceWorklist_26.
	    Object $result =
		ref.invoke(this, $method_getResourceWorklist_26,
			   new Object[] {
			       $param_DSHandle_1,
			       $param_boolean_2 ? Boolean.TRUE : Boolean.FALSE,
			       $param_boolean_3 ? Boolean.TRUE : Boolean.FALSE,
			       new Integer($param_int_4),
			       new Integer($param_int_5)
			   }, 3329252909766971926L);
	    return (DSTaskID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResourceWorklistCount(DSHandle, boolean, boolean)
    public int getResourceWorklistCount(DSHandle $param_DSHandle_1,
					boolean $param_boolean_2,
					boolean $param_boolean_3)
	throws DSException, RemoteException
    {
	try {
	    // The same three arguments as the three-parameter getResourceWorklist, sent under a
	    // different Method field and hash.
	    Object $result =
		ref.invoke(this, $method_getResourceWorklistCount_27,
			   new Object[] {
			       $param_DSHandle_1,
			       $param_boolean_2 ? Boolean.TRUE : Boolean.FALSE,
			       $param_boolean_3 ? Boolean.TRUE : Boolean.FALSE
			   }, -6798328963878554728L);
	    // A primitive int is returned by casting the result to Integer and unboxing it. A null
	    // result throws NullPointerException and a non-Integer result throws ClassCastException;
	    // both leave through the RuntimeException clause.
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTask(DSTaskID)
    public DSTask getTask(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards one task ID.
	    Object $result = ref.invoke(this, $method_getTask_28,
					new Object[] {
					    $param_DSTaskID_1
					}, -8843428047476054823L);
	    // Cast to DSTask; a null result is returned as null.
	    return (DSTask) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTaskBean(DSTaskID)
    public DSTaskBean getTaskBean(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    // Same argument as getTask, sent with its own Method field and hash.
	    Object $result = ref.invoke(this, $method_getTaskBean_29,
					new Object[] {
					    $param_DSTaskID_1
					}, 1185971846979840941L);
	    return (DSTaskBean) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTaskName(DSTaskID)
    public String getTaskName(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards one task ID and returns the String as received.
	    Object $result = ref.invoke(this, $method_getTaskName_30,
					new Object[] {
					    $param_DSTaskID_1
					}, -7830413837864657015L);
	    return (String) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTaskWorkflow(DSTaskID)
    public DSWorkflowID getTaskWorkflow(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the task ID and casts the result to a single workflow ID, not an array.
	    Object $result = ref.invoke(this, $method_getTaskWorkflow_31,
					new Object[] {
					    $param_DSTaskID_1
					}, -5713263578096779598L);
	    return (DSWorkflowID) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTasks(int, int, boolean, DSHandle, boolean, DSHandle)
    public DSTaskID[] getTasks(int $param_int_1, int $param_int_2,
			       boolean $param_boolean_3,
			       DSHandle $param_DSHandle_4,
			       boolean $param_boolean_5,
			       DSHandle $param_DSHandle_6)
	throws DSException, RemoteException
    {
	try {
	    // Six arguments, in which the two ints are boxed, the two booleans become the shared
	    // Boolean constants, and the two handles pass as they are. Each handle sits in its own
	    // slot: position 4 and position 6.
	    Object $result =
		ref.invoke(this, $method_getTasks_32,
			   new Object[] {
			       new Integer($param_int_1),
			       new Integer($param_int_2),
			       $param_boolean_3 ? Boolean.TRUE : Boolean.FALSE,
			       $param_DSHandle_4,
			       $param_boolean_5 ? Boolean.TRUE : Boolean.FALSE,
			       $param_DSHandle_6
			   }, 7258706851014904763L);
	    return (DSTaskID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTasksByAttributes(String[], String[])
    public DSTaskID[] getTasksByAttributes(String[] $param_arrayOf_String_1,
					   String[] $param_arrayOf_String_2)
	throws DSException, RemoteException
    {
	try {
	    // Both String arrays pass as two separate elements. The stub does not check whether their
	    // lengths agree.
	    Object $result =
		ref.invoke(this, $method_getTasksByAttributes_33,
			   new Object[] {
			       $param_arrayOf_String_1,
			       $param_arrayOf_String_2
			   }, -3450785170356610391L);
	    return (DSTaskID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTemplateByUID(String)
    public DSWorkflow getTemplateByUID(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    // The single-String getTemplateByUID overload.
	    Object $result = ref.invoke(this, $method_getTemplateByUID_34,
					new Object[] {
					    $param_String_1
					}, 7860199632991645349L);
	    return (DSWorkflow) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getTemplateByUID(String, String)
    public DSWorkflow getTemplateByUID(String $param_String_1,
				       String $param_String_2)
	throws DSException, RemoteException
    {
	try {
	    // The two-String overload. Its separate Method field and hash keep it distinct from the
	    // one-argument form above.
	    Object $result = ref.invoke(this, $method_getTemplateByUID_35,
					new Object[] {
					    $param_String_1, $param_String_2
					}, 1780806512308754116L);
	    return (DSWorkflow) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getUserAttribute(DSHandle, String)
    public String getUserAttribute(DSHandle $param_DSHandle_1,
				   String $param_String_2)
	throws DSException, RemoteException
    {
	try {
	    // The handle then the String, in the order resolved for $method_getUserAttribute_36.
	    Object $result = ref.invoke(this, $method_getUserAttribute_36,
					new Object[] {
					    $param_DSHandle_1, $param_String_2
					}, -5911346419797114102L);
	    return (String) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflow(DSWorkflowID)
    public DSWorkflow getWorkflow(DSWorkflowID $param_DSWorkflowID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the workflow ID and casts the result to DSWorkflow.
	    Object $result = ref.invoke(this, $method_getWorkflow_37,
					new Object[] {
					    $param_DSWorkflowID_1
					}, 2069292780765314330L);
	    return (DSWorkflow) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowBean(DSWorkflowID)
    public DSWorkflowBean getWorkflowBean(DSWorkflowID $param_DSWorkflowID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the workflow ID; the result is cast to DSWorkflowBean.
	    Object $result = ref.invoke(this, $method_getWorkflowBean_38,
					new Object[] {
					    $param_DSWorkflowID_1
					}, -7360577639751884102L);
	    return (DSWorkflowBean) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowName(DSWorkflowID)
    public String getWorkflowName(DSWorkflowID $param_DSWorkflowID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the workflow ID and returns the String as received.
	    Object $result = ref.invoke(this, $method_getWorkflowName_39,
					new Object[] {
					    $param_DSWorkflowID_1
					}, 7137099002719624681L);
	    return (String) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowTemplates()
    public DSWorkflowID[] getWorkflowTemplates()
	throws DSException, RemoteException
    {
	try {
	    // A zero-argument call, so the argument array is null.
	    Object $result =
		ref.invoke(this, $method_getWorkflowTemplates_40, null,
			   437045121788905858L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowWithUniqueKey(String)
    public DSWorkflowID getWorkflowWithUniqueKey(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the String key and casts the result to a single workflow ID.
	    Object $result =
		ref.invoke(this, $method_getWorkflowWithUniqueKey_41,
			   new Object[] {
			       $param_String_1
			   }, 4704701725407680135L);
	    return (DSWorkflowID) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflows(int)
    public DSWorkflowID[] getWorkflows(int $param_int_1)
	throws DSException, RemoteException
    {
	try {
	    // The only argument is an int, boxed with new Integer before it goes into the array.
	    Object $result = ref.invoke(this, $method_getWorkflows_42,
					new Object[] {
					    new Integer($param_int_1)
					}, -7836325907033994539L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflows(DSWorkflowFilter)
    public DSWorkflowID[] getWorkflows(DSWorkflowFilter $param_DSWorkflowFilter_1)
	throws DSException, RemoteException
    {
	try {
	    // The DSWorkflowFilter overload of getWorkflows. It is told apart from the int overload
	    // above only by its Method field and hash.
	    Object $result = ref.invoke(this, $method_getWorkflows_43,
					new Object[] {
					    $param_DSWorkflowFilter_1
					}, 1024569844229663948L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowsByAttributes(String[], String[])
    public DSWorkflowID[] getWorkflowsByAttributes(String[] $param_arrayOf_String_1,
						   String[] $param_arrayOf_String_2)
	throws DSException, RemoteException
    {
	try {
	    // The two String arrays pass as separate elements, as in getTasksByAttributes, but the
	    // result is cast to workflow IDs.
	    Object $result =
		ref.invoke(this, $method_getWorkflowsByAttributes_44,
			   new Object[] {
			       $param_arrayOf_String_1,
			       $param_arrayOf_String_2
			   }, 5173458766413521238L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowsWithOwnerPrivateTemplate(String)
    public List getWorkflowsWithOwnerPrivateTemplate(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    // Uses the field with suffix 60, which is resolved last in the initializer. The pairing of
	    // field and hash is what matters here, not this method's position in the file.
	    Object $result =
		ref.invoke(this, $method_getWorkflowsWithOwnerPrivateTemplate_60,
			   new Object[] {
			       $param_String_1
			   }, -3525016477692918626L);
	    // Returned as a raw List, so the stub does not check element types.
	    return (List) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowsByNamePattern(String)
    public DSWorkflowID[] getWorkflowsByNamePattern(String $param_String_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the pattern String as it is. Any matching rules are applied only by the remote
	    // side.
	    Object $result =
		ref.invoke(this, $method_getWorkflowsByNamePattern_45,
			   new Object[] {
			       $param_String_1
			   }, 4633962288073640416L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowsForDocument(DSHandle)
    public DSWorkflowID[] getWorkflowsForDocument(DSHandle $param_DSHandle_1)
	throws DSException, RemoteException
    {
	try {
	    // The one-argument getWorkflowsForDocument overload.
	    Object $result = ref.invoke(this, $method_getWorkflowsForDocument_46,
					new Object[] {
					    $param_DSHandle_1
					}, -8196362753277687576L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowsForDocument(DSHandle, int)
    public DSWorkflowID[] getWorkflowsForDocument(DSHandle $param_DSHandle_1,
						  int $param_int_2)
	throws DSException, RemoteException
    {
	try {
	    // The handle first, then the boxed int.
	    Object $result =
		ref.invoke(this, $method_getWorkflowsForDocument_47,
			   new Object[] {
			       $param_DSHandle_1, new Integer($param_int_2)
			   }, 4927181726218596797L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWorkflowsFromTemplate(DSTemplateID)
    public DSWorkflowID[] getWorkflowsFromTemplate(DSTemplateID $param_DSTemplateID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the template ID and casts the result to an array of workflow IDs.
	    Object $result =
		ref.invoke(this, $method_getWorkflowsFromTemplate_48,
			   new Object[] {
			       $param_DSTemplateID_1
			   }, -5884192657653033150L);
	    return (DSWorkflowID[]) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of hasResource(DSWorkflowID, DSHandle)
    public boolean hasResource(DSWorkflowID $param_DSWorkflowID_1,
			       DSHandle $param_DSHandle_2)
	throws DSException, RemoteException
    {
	try {
	    // Two arguments, workflow ID then handle.
	    Object $result = ref.invoke(this, $method_hasResource_49,
					new Object[] {
					    $param_DSWorkflowID_1,
					    $param_DSHandle_2
					}, -3200742758383345859L);
	    // Unboxes a Boolean result. A null result throws NullPointerException, which leaves
	    // through the RuntimeException clause instead of being returned as false.
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of importXML(String, String)
    public DSWorkflowID importXML(String $param_String_1,
				  String $param_String_2)
	throws DSException, RemoteException
    {
	try {
	    // Two Strings, in the order resolved for $method_importXML_50.
	    Object $result = ref.invoke(this, $method_importXML_50,
					new Object[] {
					    $param_String_1, $param_String_2
					}, -9223043401738565604L);
	    return (DSWorkflowID) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of instantiateWorkflow(DSWorkflow, String)
    public DSWorkflow instantiateWorkflow(DSWorkflow $param_DSWorkflow_1,
					  String $param_String_2)
	throws DSException, RemoteException
    {
	try {
	    // Workflow and String overload. Its Method field and hash differ from those of the
	    // two-String overload below.
	    Object $result = ref.invoke(this, $method_instantiateWorkflow_51,
					new Object[] {
					    $param_DSWorkflow_1, $param_String_2
					}, -6353532606950986208L);
	    return (DSWorkflow) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of instantiateWorkflow(String, String)
    public DSWorkflow instantiateWorkflow(String $param_String_1,
					  String $param_String_2)
	throws DSException, RemoteException
    {
	try {
	    // Two-String overload of instantiateWorkflow.
	    Object $result = ref.invoke(this, $method_instantiateWorkflow_52,
					new Object[] {
					    $param_String_1, $param_String_2
					}, -965440930584723703L);
	    return (DSWorkflow) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of loadJARFile(URL, String)
    public void loadJARFile(URL $param_URL_1, String $param_String_2)
	throws DSException, RemoteException
    {
	try {
	    // The URL and the String pass as two elements. The method returns void, so only an
	    // exception tells the caller that the call failed.
	    ref.invoke(this, $method_loadJARFile_53,
		       new Object[] {
			   $param_URL_1, $param_String_2
		       }, -6656459620907953305L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of publish(DSEventObj)
    public void publish(DSEventObj $param_DSEventObj_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards the event object as the single argument and discards the result.
	    ref.invoke(this, $method_publish_54, new Object[] {
		$param_DSEventObj_1
	    }, -1862688629169157699L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeOldWorkflows(Date)
    public void removeOldWorkflows(Date $param_Date_1)
	throws DSException, RemoteException
    {
	try {
	    // The one-argument removeOldWorkflows, with just the Date.
	    ref.invoke(this, $method_removeOldWorkflows_55,
		       new Object[] {
			   $param_Date_1
		       }, 481140635965719865L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeOldWorkflows(Date, boolean)
    public void removeOldWorkflows(Date $param_Date_1,
				   boolean $param_boolean_2)
	throws DSException, RemoteException
    {
	try {
	    // The Date followed by the flag, which is boxed as one of the shared Boolean constants.
	    ref.invoke(this, $method_removeOldWorkflows_56,
		       new Object[] {
			   $param_Date_1,
			   $param_boolean_2 ? Boolean.TRUE : Boolean.FALSE
		       }, -3612968951927175456L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeTask(DSTaskID)
    public void removeTask(DSTaskID $param_DSTaskID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards one task ID; the void result is discarded.
	    ref.invoke(this, $method_removeTask_57,
		       new Object[] {
			   $param_DSTaskID_1
		       }, 5901025472609515419L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of removeWorkflow(DSWorkflowID)
    public void removeWorkflow(DSWorkflowID $param_DSWorkflowID_1)
	throws DSException, RemoteException
    {
	try {
	    // Forwards one workflow ID; the void result is discarded.
	    ref.invoke(this, $method_removeWorkflow_58,
		       new Object[] {
			   $param_DSWorkflowID_1
		       }, 6765743025929565387L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setUserAttribute(DSHandle, String, String)
    public void setUserAttribute(DSHandle $param_DSHandle_1,
				 String $param_String_2,
				 String $param_String_3)
	throws DSException, RemoteException
    {
	try {
	    // The handle and two Strings in declared order. This mirrors getUserAttribute with one
	    // extra String at the end.
	    ref.invoke(this, $method_setUserAttribute_59,
		       new Object[] {
			   $param_DSHandle_1, $param_String_2, $param_String_3
		       }, -8530315203932237508L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // class initializer calls this
    static java.lang.Class loadClass(String s) {
	try {
	    // Class.forName(String) uses the defining loader of this class, so every name must be
	    // visible to the loader that loaded the stub.
	    return Class.forName(s);
	} catch (java.lang.ClassNotFoundException ex) {
	    // Converts a missing class into an Error, which escapes the initializer's
	    // NoSuchMethodException handler and aborts class initialization. Only the message is kept;
	    // the ClassNotFoundException itself is not attached as a cause.
	    throw new java.lang.NoClassDefFoundError(
						     ex.getMessage());
	}
    }
    
}
