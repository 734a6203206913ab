/*
 * Client-side RMI proxy for a remote database-update workflow task. Each interface method packs
 * its arguments into an Object array and forwards the call through the inherited RemoteRef,
 * together with a pre-resolved reflective Method and a long operation hash, then casts or unboxes
 * the returned Object. The static initializer must finish before any call can be made: it looks up
 * every Method once, against RemoteDSTask or RemoteDSDBUpdateTask, and stores it in static fields
 * that all instances share. Apart from the inherited ref, instances hold no state of their own.
 * Runtime, remote and DSException failures are rethrown unchanged, and any other checked exception
 * is wrapped in UnexpectedException, so callers never see an undeclared checked exception.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSAsynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.awt.Point;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Date;

/**
 * A stub for com.cymelia.docushare.workflow.drala.DralaDBUpdateTaskImpl
 */
public final class DralaDBUpdateTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSDBUpdateTask, RemoteDSAsynchronousTask, RemoteDSTask
{
    /**
     * Pinned so that a stub serialized on one side deserializes against this class on the other.
     * If the two sides carry different values, deserializing the stub fails with an
     * InvalidClassException, so peers that used to interoperate would reject each other.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles for the remote operations. Each is assigned exactly once in the static
     * initializer and then passed to ref.invoke by the matching method, so every instance reuses
     * the same Method objects. The numeric suffix only keeps overloads such as setAttribute and
     * setLocation apart inside this class.
     */
    private static java.lang.reflect.Method $method_abort_0;
    private static java.lang.reflect.Method $method_addPredecessor_1;
    private static java.lang.reflect.Method $method_forceDone_2;
    private static java.lang.reflect.Method $method_forceReady_3;
    private static java.lang.reflect.Method $method_getAttribute_4;
    /**
     * This group, plus the fields for getErrorLogPath, getTableName and setDSObjectHandle, is
     * resolved against RemoteDSDBUpdateTask. Every other field is resolved against RemoteDSTask.
     */
    private static java.lang.reflect.Method $method_getDBDrive_5;
    private static java.lang.reflect.Method $method_getDBHost_6;
    private static java.lang.reflect.Method $method_getDBKeyColumn_7;
    private static java.lang.reflect.Method $method_getDBName_8;
    private static java.lang.reflect.Method $method_getDBOperation_9;
    private static java.lang.reflect.Method $method_getDBPassword_10;
    private static java.lang.reflect.Method $method_getDBPort_11;
    private static java.lang.reflect.Method $method_getDBUsername_12;
    private static java.lang.reflect.Method $method_getDSDBPropsMap_13;
    private static java.lang.reflect.Method $method_getDSGroupRole_14;
    private static java.lang.reflect.Method $method_getDSTaskID_15;
    private static java.lang.reflect.Method $method_getDuration_16;
    private static java.lang.reflect.Method $method_getEarliestStartDate_17;
    private static java.lang.reflect.Method $method_getEndDate_18;
    private static java.lang.reflect.Method $method_getErrorLogPath_19;
    private static java.lang.reflect.Method $method_getLocation_20;
    private static java.lang.reflect.Method $method_getName_21;
    private static java.lang.reflect.Method $method_getNotes_22;
    private static java.lang.reflect.Method $method_getParent_23;
    private static java.lang.reflect.Method $method_getPredecessors_24;
    private static java.lang.reflect.Method $method_getProgress_25;
    private static java.lang.reflect.Method $method_getResource_26;
    private static java.lang.reflect.Method $method_getScopedID_27;
    private static java.lang.reflect.Method $method_getStartDate_28;
    private static java.lang.reflect.Method $method_getState_29;
    private static java.lang.reflect.Method $method_getSuccessors_30;
    private static java.lang.reflect.Method $method_getTableName_31;
    private static java.lang.reflect.Method $method_getTemplateId_32;
    private static java.lang.reflect.Method $method_getTemplateUID_33;
    private static java.lang.reflect.Method $method_getWorkflow_34;
    private static java.lang.reflect.Method $method_isRoot_35;
    private static java.lang.reflect.Method $method_removeAttribute_36;
    private static java.lang.reflect.Method $method_removePredecessor_37;
    /**
     * The two setAttribute handles differ only in their parameter lists, two arguments here and
     * three in the next field, so each needs its own Method object and its own operation hash.
     */
    private static java.lang.reflect.Method $method_setAttribute_38;
    private static java.lang.reflect.Method $method_setAttribute_39;
    private static java.lang.reflect.Method $method_setDSGroupRole_40;
    private static java.lang.reflect.Method $method_setDSObjectHandle_41;
    private static java.lang.reflect.Method $method_setDone_42;
    private static java.lang.reflect.Method $method_setDuration_43;
    private static java.lang.reflect.Method $method_setEarliestStartDate_44;
    /**
     * Overload taking two ints; the next field holds the overload taking a Point, and each is
     * matched by its exact parameter types.
     */
    private static java.lang.reflect.Method $method_setLocation_45;
    private static java.lang.reflect.Method $method_setLocation_46;
    private static java.lang.reflect.Method $method_setName_47;
    private static java.lang.reflect.Method $method_setNotes_48;
    private static java.lang.reflect.Method $method_setProgress_49;
    private static java.lang.reflect.Method $method_setResource_50;
    private static java.lang.reflect.Method $method_setScopedID_51;
    /**
     * A Class cache that is filled lazily while the static initializer runs. Each lookup
     * expression tests its field for null and only then calls classForName, so a class referenced
     * by many Method lookups is loaded once and then reused from the field.
     */
    static java.lang.Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
    static java.lang.Class class$com$xerox$docushare$workflow$DSTask;
    /**
     * The String class is shared by the lookups for getAttribute, removeAttribute, both
     * setAttribute overloads, setDSObjectHandle, setName and setNotes.
     */
    static java.lang.Class class$java$lang$String;
    static java.lang.Class class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask;
    /**
     * Parameter type for the attribute value in both setAttribute overloads. getMethod needs the
     * declared interface type exactly, not the class of any concrete value.
     */
    static java.lang.Class class$java$io$Serializable;
    /**
     * The Class object for java.lang.Class itself. It is needed only as the third parameter type
     * of the three-argument setAttribute.
     */
    static java.lang.Class class$java$lang$Class;
    /**
     * DSHandle is the parameter type used by setDSGroupRole and setResource.
     */
    static java.lang.Class class$com$xerox$docushare$DSHandle;
    static java.lang.Class class$java$util$Date;
    /**
     * Point is needed only for the setLocation(Point) overload.
     */
    static java.lang.Class class$java$awt$Point;
    
    static {
        // A NoSuchMethodException from any getMethod call aborts class initialization. Because the
        // catch turns it into an Error, the JVM propagates that Error without wrapping it, and
        // later attempts to use this class fail with NoClassDefFoundError.
        try {
            // getMethod searches public members, including those inherited from superinterfaces.
            // The name and the empty parameter array must therefore match a public no-argument
            // abort visible on RemoteDSTask.
            $method_abort_0 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new java.lang .Class[] {});
            // The single parameter type must equal the declared DSTask type exactly. getMethod
            // does not match by subtype, so naming a concrete task class here would make the
            // lookup throw.
            $method_addPredecessor_1
                = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
                   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
                   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
                      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		  .getMethod("addPredecessor",
			     (new java.lang.Class[]
			      { (class$com$xerox$docushare$workflow$DSTask != null
				 ? class$com$xerox$docushare$workflow$DSTask
				 : (class$com$xerox$docushare$workflow$DSTask
				    = classForName("com.cymelia.docushare.workflow.DSTask"))) }));
            // No-argument lookup. An empty Class array and a null one are both treated by
            // getMethod as "no parameters".
            $method_forceDone_2
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("forceDone", new java.lang.Class[] {});
            // Resolved against the same RemoteDSTask class object, which the first lookup already
            // cached, so classForName is not called again here.
            $method_forceReady_3
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("forceReady", new java.lang.Class[] {});
            // Matched on a single String parameter; the Object return type plays no part in the
            // lookup.
            $method_getAttribute_4
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getAttribute",
				 (new java.lang.Class[]
				  { (class$java$lang$String != null
				     ? class$java$lang$String
				     : (class$java$lang$String
					= classForName("java.lang.String"))) }));
            // The first lookup on RemoteDSDBUpdateTask. This is where that interface's cache field
            // gets filled, and the later DB getters reuse it.
            $method_getDBDrive_5
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getDBDrive", new java.lang.Class[] {});
            $method_getDBHost_6
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getDBHost", new java.lang.Class[] {});
            $method_getDBKeyColumn_7
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getDBKeyColumn", new java.lang.Class[] {});
            $method_getDBName_8
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getDBName", new java.lang.Class[] {});
            $method_getDBOperation_9
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getDBOperation", new java.lang.Class[] {});
            // Same shape as the other DB getters. The value it fetches comes back as a plain
            // String through getDBPassword below.
            $method_getDBPassword_10
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getDBPassword", new java.lang.Class[] {});
            $method_getDBPort_11
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getDBPort", new java.lang.Class[] {});
            $method_getDBUsername_12
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getDBUsername", new java.lang.Class[] {});
            // Although the name suggests a map, the method below casts the result to String, so
            // the server must return a String or the call fails with ClassCastException.
            $method_getDSDBPropsMap_13
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getDSDBPropsMap", new java.lang.Class[] {});
            $method_getDSGroupRole_14
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getDSGroupRole", new java.lang.Class[] {});
            $method_getDSTaskID_15
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getDSTaskID", new java.lang.Class[] {});
            $method_getDuration_16
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getDuration", new java.lang.Class[] {});
            $method_getEarliestStartDate_17
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getEarliestStartDate", new java.lang.Class[] {});
            $method_getEndDate_18
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getEndDate", new java.lang.Class[] {});
            // Resolved on RemoteDSDBUpdateTask like the DB connection getters, not on
            // RemoteDSTask.
            $method_getErrorLogPath_19
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getErrorLogPath", new java.lang.Class[] {});
            $method_getLocation_20
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getLocation", new java.lang.Class[] {});
            $method_getName_21
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getName", new java.lang.Class[] {});
            $method_getNotes_22
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getNotes", new java.lang.Class[] {});
            $method_getParent_23
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getParent", new java.lang.Class[] {});
            $method_getPredecessors_24
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getPredecessors", new java.lang.Class[] {});
            $method_getProgress_25
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getProgress", new java.lang.Class[] {});
            $method_getResource_26
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getResource", new java.lang.Class[] {});
            $method_getScopedID_27
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getScopedID", new java.lang.Class[] {});
            $method_getStartDate_28
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getStartDate", new java.lang.Class[] {});
            $method_getState_29
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getState", new java.lang.Class[] {});
            $method_getSuccessors_30
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getSuccessors", new java.lang.Class[] {});
            // Another RemoteDSDBUpdateTask lookup; a name missing from that interface's public
            // methods would throw NoSuchMethodException and abort class loading.
            $method_getTableName_31
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("getTableName", new java.lang.Class[] {});
            $method_getTemplateId_32
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getTemplateId", new java.lang.Class[] {});
            $method_getTemplateUID_33
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getTemplateUID", new java.lang.Class[] {});
            $method_getWorkflow_34
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("getWorkflow", new java.lang.Class[] {});
            $method_isRoot_35
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("isRoot", new java.lang.Class[] {});
            // Takes a String key, the same parameter shape as getAttribute.
            $method_removeAttribute_36
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("removeAttribute",
				 (new java.lang.Class[]
				  { (class$java$lang$String != null
				     ? class$java$lang$String
				     : (class$java$lang$String
					= classForName("java.lang.String"))) }));
            // Mirrors addPredecessor, with the same exact DSTask parameter type.
            $method_removePredecessor_37
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("removePredecessor",
				 (new java.lang.Class[]
				  { (class$com$xerox$docushare$workflow$DSTask != null
				     ? class$com$xerox$docushare$workflow$DSTask
				     : (class$com$xerox$docushare$workflow$DSTask
					= classForName("com.cymelia.docushare.workflow.DSTask"))) }));
            // The two-parameter setAttribute, matched on (String, Serializable). Its
            // three-parameter sibling follows and is told apart only by the extra Class parameter.
            $method_setAttribute_38
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setAttribute",
				 (new java.lang.Class[]
				  { (class$java$lang$String != null
				     ? class$java$lang$String
				     : (class$java$lang$String
					= classForName("java.lang.String"))),
				    (class$java$io$Serializable != null
				     ? class$java$io$Serializable
				     : (class$java$io$Serializable
					= classForName("java.io.Serializable"))) }));
            // The three-parameter overload (String, Serializable, Class). It needs the
            // java.lang.Class cache field, which no other lookup uses.
            $method_setAttribute_39
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setAttribute",
				 (new java.lang.Class[]
				  { (class$java$lang$String != null
				     ? class$java$lang$String
				     : (class$java$lang$String
					= classForName("java.lang.String"))),
				    (class$java$io$Serializable != null
				     ? class$java$io$Serializable
				     : (class$java$io$Serializable
					= classForName("java.io.Serializable"))),
				    (class$java$lang$Class != null
				     ? class$java$lang$Class
				     : (class$java$lang$Class
					= classForName("java.lang.Class"))) }));
            $method_setDSGroupRole_40
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setDSGroupRole",
				 (new java.lang.Class[]
				  { (class$com$xerox$docushare$DSHandle != null
				     ? class$com$xerox$docushare$DSHandle
				     : (class$com$xerox$docushare$DSHandle
					= classForName("com.cymelia.docushare.DSHandle"))) }));
            // Resolved on RemoteDSDBUpdateTask and matched on a String parameter, not on a
            // DSHandle.
            $method_setDSObjectHandle_41
		= (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSDBUpdateTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask")))
		      .getMethod("setDSObjectHandle",
				 (new java.lang.Class[]
				  { (class$java$lang$String != null
				     ? class$java$lang$String
				     : (class$java$lang$String
					= classForName("java.lang.String"))) }));
            $method_setDone_42
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setDone", new java.lang.Class[] {});
            // Long.TYPE is the primitive long class, which getMethod treats as distinct from
            // Long.class. A setDuration(Long) declaration would therefore not match.
            $method_setDuration_43
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setDuration",
				 (new java.lang.Class[]
				  { Long.TYPE }));
            // Single Date parameter. The Date class is cached for this lookup only.
            $method_setEarliestStartDate_44
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setEarliestStartDate",
				 (new java.lang.Class[]
				  { (class$java$util$Date != null ? class$java$util$Date
				     : (class$java$util$Date
					= classForName("java.util.Date"))) }));
            // Two Integer.TYPE entries select the setLocation(int, int) overload, in declared
            // order.
            $method_setLocation_45
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setLocation",
				 (new java.lang.Class[]
				  { Integer.TYPE, Integer.TYPE }));
            // The Point parameter selects the other setLocation overload.
            $method_setLocation_46
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setLocation",
				 (new java.lang.Class[]
				  { (class$java$awt$Point != null ? class$java$awt$Point
				     : (class$java$awt$Point
					= classForName("java.awt.Point"))) }));
            $method_setName_47
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setName",
				 (new java.lang.Class[]
				  { (class$java$lang$String != null
				     ? class$java$lang$String
				     : (class$java$lang$String
					= classForName("java.lang.String"))) }));
            $method_setNotes_48
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setNotes",
				 (new java.lang.Class[]
				  { (class$java$lang$String != null
				     ? class$java$lang$String
				     : (class$java$lang$String
					= classForName("java.lang.String"))) }));
            // Float.TYPE matches only a primitive float parameter.
            $method_setProgress_49
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setProgress",
				 (new java.lang.Class[]
				  { Float.TYPE }));
            $method_setResource_50
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
		      .getMethod("setResource",
				 (new java.lang.Class[]
				  { (class$com$xerox$docushare$DSHandle != null
				     ? class$com$xerox$docushare$DSHandle
				     : (class$com$xerox$docushare$DSHandle
					= classForName("com.cymelia.docushare.DSHandle"))) }));
            // Uses Integer.TYPE directly because a primitive type needs no classForName lookup.
            $method_setScopedID_51
		= (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null
		   ? class$com$xerox$docushare$workflow$impl$RemoteDSTask
		   : (class$com$xerox$docushare$workflow$impl$RemoteDSTask
		      = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask")))
                      .getMethod("setScopedID", new Class[] {
                          Integer.TYPE
                      });
        } catch (java.lang.NoSuchMethodException ex) {
            // The replacement Error carries only this fixed text, not the name of the missing
            // method.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * Constructor for RemoteStub; 
     *
     * @param ref the remote ref
     */
    public DralaDBUpdateTaskImpl_Stub(RemoteRef ref) { super(ref); }
    
    /**
     * A no-argument call: a null parameter array is sent, and the null that invoke returns for a
     * void method is discarded.
     */
    public void abort() throws DSException, RemoteException {
        try {
            // The long is the operation hash that RemoteRef.invoke sends along with the call. The
            // server side picks the target method by this value, so it has to agree with the hash
            // the server holds for the abort() signature.
            ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
        } catch (RuntimeException ex0) {
            // Unchecked exceptions pass straight through, including ones the remote method threw
            // and that RMI re-raised on this side.
            throw ex0;
        } catch (RemoteException ex1) {
            // Transport and marshalling failures arrive as RemoteException and are rethrown as
            // they are. This catch must come before the catch of Exception below, or those
            // failures would be wrapped.
            throw ex1;
        } catch (DSException ex2) {
            // An application failure raised by the remote task keeps its own type, because the
            // interface declares DSException.
            throw ex2;
        } catch (Exception ex3) {
            // invoke is declared to throw Exception. Any checked exception outside the declared
            // pair is wrapped, because this method may only throw DSException, RemoteException or
            // unchecked exceptions. UnexpectedException is itself a RemoteException.
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The task argument is marshalled by RMI. An exported remote task travels as its stub; any
     * other task must be serializable, otherwise the call fails with a RemoteException before it
     * reaches the server.
     */
    public void addPredecessor(DSTask task) throws DSException, RemoteException {
        try {
            // A one-element argument array whose order must line up with the parameter types
            // stored in $method_addPredecessor_1.
            ref.invoke(this, $method_addPredecessor_1, new Object[] { task }, -4056868999967420665L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Used only inside the static initializer's lookup expressions. There a checked
     * ClassNotFoundException could not escape the block, which catches only NoSuchMethodException.
     */
    static java.lang.Class classForName(java.lang.String string) {
        try {
            // Class.forName(String) loads through the class loader that defined this stub, so the
            // interfaces must be visible to that loader.
            return java.lang.Class.forName(string);
        } catch (java.lang.ClassNotFoundException ex) {
            // Converting to an Error lets the failure escape static initialization, keeping only
            // the original message text.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * Like abort, this sends a null argument array; the call only returns once the remote side has
     * replied.
     */
    public void forceDone() throws DSException, RemoteException {
        try {
            // A different operation hash from forceReady. The two share a signature shape but have
            // different names, and each hash must match the server's entry for its own method.
            ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * No-argument state change on the remote task; any result the call returns is ignored.
     */
    public void forceReady() throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The remote value is returned as is, with no cast. Whatever object the server sent is
     * deserialized and handed back, so callers must check its type themselves.
     */
    public Object getAttribute(java.lang.String string)
        throws DSException, RemoteException
    {
        try {
            // The String key is the only element of the argument array, in the position the
            // Method's single parameter expects.
            Object object = ref.invoke(this, $method_getAttribute_4,
                                       new Object[] { string },
                                       -7800346774713984066L);
            return object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The result is cast to String. If the server returned some other type, the cast would throw
     * ClassCastException, which the RuntimeException catch rethrows unwrapped rather than turning
     * it into UnexpectedException.
     */
    public java.lang.String getDBDrive() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDBDrive_5, null, 7692352088445122223L);
            // A null remote result casts to null, so a missing drive value reaches the caller as
            // null.
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Same round-trip as getDBDrive: a null argument array goes out, and a String or null comes
     * back.
     */
    public java.lang.String getDBHost() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDBHost_6, null, 2493314473534479209L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Returns the key column name as sent by the server. No trimming or validation happens here.
     */
    public java.lang.String getDBKeyColumn() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDBKeyColumn_7, null, 1697811053921159591L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Remote String getter; each call costs a full network round trip and nothing is cached on
     * this side.
     */
    public java.lang.String getDBName() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDBName_8, null, 5331001120980566632L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The operation value comes back as a String; this class does not interpret it.
     */
    public java.lang.String getDBOperation() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDBOperation_9, null, -54880840873852096L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Fetched on every call; this stub keeps no copy between calls.
     */
    public java.lang.String getDBPassword() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDBPassword_10, null, 7957913236305756710L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Returned as a String, not an int, so the caller must parse it if a number is needed.
     */
    public java.lang.String getDBPort() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDBPort_11, null, -3619952334449044928L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Plain String round-trip like the other DB getters.
     */
    public java.lang.String getDBUsername() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDBUsername_12, null, -2021452338522436671L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Cast to String; a map-typed result from the server would fail here with ClassCastException.
     */
    public java.lang.String getDSDBPropsMap() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDSDBPropsMap_13, null, -5211395170691548064L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Returns a DSHandle deserialized from the reply. Whether it is a copy or a remote reference
     * depends on how DSHandle is marshalled.
     */
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDSGroupRole_14, null, -7414439970292929908L);
            return (DSHandle) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The task identifier comes back as a DSTaskID object, cast without further checks.
     */
    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDSTaskID_15, null, -3389127895960926985L);
            return (DSTaskID) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Primitive returns come back boxed. A null reply would make longValue throw
     * NullPointerException, which the first catch passes through unwrapped.
     */
    public long getDuration() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getDuration_16, null, -8674195604702705958L);
            return ((Long) object).longValue();
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A Date reply is deserialized into a fresh local object, so changing it does not change the
     * remote task.
     */
    public java.util.Date getEarliestStartDate() throws DSException, RemoteException {
        try {
            Object object
                = ref.invoke(this, $method_getEarliestStartDate_17, null,
                             3459002881962925184L);
            return (Date) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A null reply casts to null; no default date is supplied.
     */
    public java.util.Date getEndDate() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getEndDate_18, null, -4343768589053738267L);
            return (Date) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * One more RemoteDSDBUpdateTask getter, with the same cast-to-String handling.
     */
    public java.lang.String getErrorLogPath() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getErrorLogPath_19, null, -1610699803399425424L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Point is serializable rather than remote, so a local copy arrives. Moving it has no effect
     * until it is sent back through setLocation.
     */
    public Point getLocation() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getLocation_20, null, -1822269378855733364L);
            return (Point) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The name is fetched remotely on each call.
     */
    public java.lang.String getName() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getName_21, null, 6317137956467216454L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The notes String is returned as sent, or null.
     */
    public java.lang.String getNotes() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getNotes_22, null, 1439440066336720400L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The parent comes back as a DSTask. If the server side exports it as a remote object, the
     * caller receives a stub for it, not a local object.
     */
    public DSTask getParent() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getParent_23, null, -5576154698288760062L);
            return (DSTask) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A raw ArrayList whose element types are not checked here. The whole list is deserialized as
     * a copy.
     */
    public java.util.ArrayList getPredecessors() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getPredecessors_24, null, -8892609140551249114L);
            return (ArrayList) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The float reply arrives boxed as a Float and is unboxed; a null reply would throw
     * NullPointerException.
     */
    public float getProgress() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getProgress_25, null, 7760517389683041827L);
            return ((Float) object).floatValue();
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Returns the resource handle cast to DSHandle.
     */
    public DSHandle getResource() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getResource_26, null, 4882999769776515960L);
            return (DSHandle) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The Integer reply is unboxed to int.
     */
    public int getScopedID() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getScopedID_27, null, 7965220928974192445L);
            return ((Integer) object).intValue();
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Start date as a deserialized Date, or null.
     */
    public java.util.Date getStartDate() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getStartDate_28, null, -4207498389847345344L);
            return (Date) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The state object is cast to DSTaskState; the stub does not inspect which state it is.
     */
    public DSTaskState getState() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getState_29, null, -7122574120112567347L);
            return (DSTaskState) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Successor list with the same raw-ArrayList handling as getPredecessors.
     */
    public java.util.ArrayList getSuccessors() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getSuccessors_30, null, -6964904694839780212L);
            return (ArrayList) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Table name fetched from the remote DB-update task.
     */
    public java.lang.String getTableName() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getTableName_31, null, 7587689846357075491L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Unboxed like getScopedID, so a null reply would fail with NullPointerException.
     */
    public int getTemplateId() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getTemplateId_32, null, -5863628649201522130L);
            return ((Integer) object).intValue();
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * String template identifier, separate from the int returned by getTemplateId.
     */
    public java.lang.String getTemplateUID() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getTemplateUID_33, null, 3731141152128643650L);
            return (String) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The owning workflow is cast to DSWorkflow. A ClassCastException here surfaces as a
     * RuntimeException.
     */
    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_getWorkflow_34, null, 5473626389812657762L);
            return (DSWorkflow) object;
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The Boolean reply is unboxed; a null would throw NullPointerException instead of yielding
     * false.
     */
    public boolean isRoot() throws DSException, RemoteException {
        try {
            Object object = ref.invoke(this, $method_isRoot_35, null, 7675313907183588990L);
            return ((Boolean) object).booleanValue();
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends the key to the remote task; the void reply is discarded.
     */
    public void removeAttribute(java.lang.String string)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_removeAttribute_36,
                       new Object[] { string }, 6567373935094810102L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Counterpart of addPredecessor, with the same marshalling rule for the task argument.
     */
    public void removePredecessor(DSTask task)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_removePredecessor_37,
                       new Object[] { task }, 7356585080390114740L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The value must be Serializable to be marshalled. An object that is declared Serializable but
     * holds non-serializable fields fails at call time with a RemoteException.
     */
    public void setAttribute(java.lang.String string, Serializable serializable)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setAttribute_38,
                       new Object[] { string, serializable },
                       -1868305656361294420L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The Class argument is serialized by name. The receiving side must be able to load that
     * class, or unmarshalling fails there.
     */
    public void setAttribute(java.lang.String string,
			     Serializable serializable,
			     java.lang.Class type)
        throws DSException, RemoteException
    {
        try {
            // The array order string, value, type must match the parameter order in
            // $method_setAttribute_39.
            ref.invoke(this, $method_setAttribute_39,
                       new Object[] { string, serializable, type },
                       -1705197839865830924L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The handle is marshalled at call time; later changes to the caller's object do not reach the
     * server.
     */
    public void setDSGroupRole(DSHandle handle)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setDSGroupRole_40,
                       new Object[] { handle }, 8455760448167682493L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Takes the handle as a String, not as a DSHandle object.
     */
    public void setDSObjectHandle(java.lang.String string)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setDSObjectHandle_41,
                       new Object[] { string }, 7104982885628944074L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * No-argument remote call; unlike forceDone it uses its own Method and operation hash.
     */
    public void setDone() throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_setDone_42, null, 5780135415828257098L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * invoke takes only objects, so the primitive is boxed. The Method's long parameter type tells
     * marshalling which primitive it stands for.
     */
    public void setDuration(long l)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setDuration_43,
                       new Object[] { new Long(l) },
                       -6704128985975431065L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The Date is marshalled as a copy when the call is made; null is forwarded as is.
     */
    public void setEarliestStartDate(java.util.Date date)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setEarliestStartDate_44,
                       new Object[] { date }, 6994499590828868465L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Both coordinates are boxed in x, y order. For example, setLocation(10, 20) sends Integer 10,
     * then Integer 20.
     */
    public void setLocation(int x, int y)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setLocation_45,
                       new Object[] { new Integer(x), new Integer(y) },
                       1584955867090452863L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The Point overload; its hash differs from that of the int pair, so the server can tell the
     * two calls apart.
     */
    public void setLocation(Point point)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setLocation_46,
                       new Object[] { point }, -5298477244402239479L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The new name is forwarded as the single argument.
     */
    public void setName(java.lang.String string)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setName_47,
                       new Object[] { string }, 1344297395548290975L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Notes string forwarded as is, with no trimming or length check here.
     */
    public void setNotes(java.lang.String string)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setNotes_48,
                       new Object[] { string }, 8571358273891748051L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The float is boxed into a Float for the argument array, and no range check happens on this
     * side.
     */
    public void setProgress(float f)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setProgress_49,
                       new Object[] { new Float(f) }, -7148391885744113496L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Forwards the resource handle; the remote implementation decides what a null handle means.
     */
    public void setResource(DSHandle handle)
        throws DSException, RemoteException
    {
        try {
            ref.invoke(this, $method_setResource_50,
                       new Object[] { handle }, 1458478240053798885L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The int is boxed into an Integer, matching the Integer.TYPE parameter resolved for this
     * method.
     */
    public void setScopedID(int i)
        throws DSException, RemoteException
    {
        try {
            // The final operation hash; it must match the server's hash for setScopedID(int).
            ref.invoke(this, $method_setScopedID_51,
                       new Object[] { new Integer(i) },
                       -9199472327722417171L);
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex1) {
            throw ex1;
        } catch (DSException ex2) {
            throw ex2;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
}
