/*
 * A client-side proxy for a remote routing task: each interface method packs its arguments into an
 * Object array and passes them to the RemoteRef held by RemoteStub, together with a cached
 * reflective Method and a fixed long. It then turns the returned Object back into the declared
 * return type. The static initializer has to finish before any call works, because it looks up
 * every Method once, through loadClass and the lazily filled Class fields. Every method follows
 * one exception policy: runtime, remote and DSException failures pass through unchanged, and any
 * other checked exception is wrapped in UnexpectedException. The stub holds no task data of its
 * own, only the reference given to its constructor and the shared static method table.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSAsynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSRoutingTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;
import com.cymelia.docushare.workflow.impl.RemoteDefaultDSAsynchronousTask;

import java.awt.Point;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Date;

/**
 * Final stub that implements four remote interfaces, so one object can be handed out wherever any
 * of those task views is expected. Each call is resolved against the interface that declares it:
 * most go to RemoteDSTask, while the condition, recipient and type accessors go to
 * RemoteDSRoutingTask and the callback accessors go to RemoteDefaultDSAsynchronousTask. Adding a
 * method to one of those interfaces needs a new Method field, a matching lookup in the static
 * block and a forwarding method here.
 */
public final class DralaRoutingTaskImpl_Stub extends RemoteStub implements RemoteDSRoutingTask, RemoteDefaultDSAsynchronousTask, RemoteDSAsynchronousTask, RemoteDSTask {
   /**
    * Fixes the serialized form of the stub. A stub serialized under one build can only be
    * deserialized under another if this value stays the same.
    */
   private static final long serialVersionUID = 2L;
   /**
    * One Method per remote operation, numbered in declaration order and assigned once in the
    * static block. The overloaded setAttribute and setLocation each get two entries (31/32 and
    * 39/40), so the right overload is chosen by which field a forwarding method passes, not by
    * reflection at call time.
    */
   private static Method $method_abort_0;
   private static Method $method_addPredecessor_1;
   private static Method $method_forceDone_2;
   private static Method $method_forceReady_3;
   private static Method $method_getAttribute_4;
   private static Method $method_getCondition_5;
   private static Method $method_getDSGroupRole_6;
   private static Method $method_getDSTaskCallback_7;
   private static Method $method_getDSTaskID_8;
   private static Method $method_getDuration_9;
   private static Method $method_getEarliestStartDate_10;
   private static Method $method_getEndDate_11;
   private static Method $method_getLocation_12;
   private static Method $method_getName_13;
   private static Method $method_getNotes_14;
   private static Method $method_getParent_15;
   private static Method $method_getPredecessors_16;
   private static Method $method_getProgress_17;
   private static Method $method_getRecipient_18;
   private static Method $method_getResource_19;
   private static Method $method_getScopedID_20;
   private static Method $method_getStartDate_21;
   private static Method $method_getState_22;
   private static Method $method_getSuccessors_23;
   private static Method $method_getTemplateId_24;
   private static Method $method_getTemplateUID_25;
   private static Method $method_getType_26;
   private static Method $method_getWorkflow_27;
   private static Method $method_isRoot_28;
   private static Method $method_removeAttribute_29;
   private static Method $method_removePredecessor_30;
   private static Method $method_setAttribute_31;
   private static Method $method_setAttribute_32;
   private static Method $method_setCondition_33;
   private static Method $method_setDSGroupRole_34;
   private static Method $method_setDSTaskCallback_35;
   private static Method $method_setDone_36;
   private static Method $method_setDuration_37;
   private static Method $method_setEarliestStartDate_38;
   private static Method $method_setLocation_39;
   private static Method $method_setLocation_40;
   private static Method $method_setName_41;
   private static Method $method_setNotes_42;
   private static Method $method_setProgress_43;
   private static Method $method_setRecipient_44;
   private static Method $method_setResource_45;
   private static Method $method_setScopedID_46;
   private static Method $method_setType_47;
   /**
    * Class cache shared by all the lookups in the static block. Each field starts null and is
    * filled the first time a conditional expression needs it, so a type named by many lookups,
    * such as RemoteDSTask or String, is resolved through loadClass only once. The names are used
    * exactly as written by the expressions below, so renaming one means editing every expression
    * that reads it.
    */
   static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
   static Class class$com$xerox$docushare$workflow$DSTask;
   static Class class$java$lang$String;
   static Class class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask;
   static Class class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask;
   static Class class$java$io$Serializable;
   static Class class$java$lang$Class;
   static Class class$com$xerox$docushare$DSHandle;
   static Class class$java$util$Date;
   static Class class$java$awt$Point;

   static {
      // The lookups run in order inside one try. The first failed getMethod skips the rest,
      // leaving the remaining Method fields null, and ends in the error thrown by the catch.
      try {
         // abort takes no parameters, so an empty Class array is passed. That matches only the
         // zero-argument overload, if one exists.
         $method_abort_0 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new Class[0]);
         // The parameter is looked up as the DSTask interface. getMethod needs the exact declared
         // parameter type, so a subtype here would not match.
         $method_addPredecessor_1 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[]{class$com$xerox$docushare$workflow$DSTask != null?class$com$xerox$docushare$workflow$DSTask:(class$com$xerox$docushare$workflow$DSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))});
         $method_forceDone_2 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[0]);
         $method_forceReady_3 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new Class[0]);
         $method_getAttribute_4 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[]{class$java$lang$String != null?class$java$lang$String:(class$java$lang$String = loadClass("java.lang.String"))});
         // getCondition is found on RemoteDSRoutingTask rather than on RemoteDSTask. The lookup
         // has to use an interface that actually declares or inherits the method, or
         // NoSuchMethodException ends initialization.
         $method_getCondition_5 = (class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask:(class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSRoutingTask"))).getMethod("getCondition", new Class[0]);
         $method_getDSGroupRole_6 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[0]);
         // The callback getter, like its setter at $method_setDSTaskCallback_35, comes from
         // RemoteDefaultDSAsynchronousTask.
         $method_getDSTaskCallback_7 = (class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask != null?class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask:(class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDefaultDSAsynchronousTask"))).getMethod("getDSTaskCallback", new Class[0]);
         $method_getDSTaskID_8 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[0]);
         $method_getDuration_9 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[0]);
         $method_getEarliestStartDate_10 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[0]);
         $method_getEndDate_11 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[0]);
         $method_getLocation_12 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[0]);
         $method_getName_13 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[0]);
         $method_getNotes_14 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[0]);
         $method_getParent_15 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[0]);
         $method_getPredecessors_16 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[0]);
         $method_getProgress_17 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[0]);
         $method_getRecipient_18 = (class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask:(class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSRoutingTask"))).getMethod("getRecipient", new Class[0]);
         $method_getResource_19 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[0]);
         $method_getScopedID_20 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[0]);
         $method_getStartDate_21 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[0]);
         $method_getState_22 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[0]);
         $method_getSuccessors_23 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[0]);
         $method_getTemplateId_24 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[0]);
         $method_getTemplateUID_25 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[0]);
         $method_getType_26 = (class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask:(class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSRoutingTask"))).getMethod("getType", new Class[0]);
         $method_getWorkflow_27 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[0]);
         $method_isRoot_28 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[0]);
         $method_removeAttribute_29 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[]{class$java$lang$String != null?class$java$lang$String:(class$java$lang$String = loadClass("java.lang.String"))});
         $method_removePredecessor_30 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[]{class$com$xerox$docushare$workflow$DSTask != null?class$com$xerox$docushare$workflow$DSTask:(class$com$xerox$docushare$workflow$DSTask = loadClass("com.cymelia.docushare.workflow.DSTask"))});
         // The first setAttribute overload takes (String, Serializable). It is distinguished from
         // the next entry only by the length and types of the parameter array.
         $method_setAttribute_31 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{class$java$lang$String != null?class$java$lang$String:(class$java$lang$String = loadClass("java.lang.String")), class$java$io$Serializable != null?class$java$io$Serializable:(class$java$io$Serializable = loadClass("java.io.Serializable"))});
         // The second setAttribute overload adds a Class parameter. It goes to
         // $method_setAttribute_32 and is used only by the three-argument forwarding method.
         $method_setAttribute_32 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[]{class$java$lang$String != null?class$java$lang$String:(class$java$lang$String = loadClass("java.lang.String")), class$java$io$Serializable != null?class$java$io$Serializable:(class$java$io$Serializable = loadClass("java.io.Serializable")), class$java$lang$Class != null?class$java$lang$Class:(class$java$lang$Class = loadClass("java.lang.Class"))});
         // Boolean.TYPE, the primitive boolean class, is needed because setCondition takes a
         // boolean. Passing Boolean.class would fail to match and throw NoSuchMethodException.
         $method_setCondition_33 = (class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask:(class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSRoutingTask"))).getMethod("setCondition", new Class[]{Boolean.TYPE});
         $method_setDSGroupRole_34 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[]{class$com$xerox$docushare$DSHandle != null?class$com$xerox$docushare$DSHandle:(class$com$xerox$docushare$DSHandle = loadClass("com.cymelia.docushare.DSHandle"))});
         $method_setDSTaskCallback_35 = (class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask != null?class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask:(class$com$xerox$docushare$workflow$impl$RemoteDefaultDSAsynchronousTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDefaultDSAsynchronousTask"))).getMethod("setDSTaskCallback", new Class[]{class$java$lang$String != null?class$java$lang$String:(class$java$lang$String = loadClass("java.lang.String"))});
         $method_setDone_36 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[0]);
         // Long.TYPE selects setDuration(long). The forwarding method still sends a boxed Long,
         // because invoke takes Object arguments.
         $method_setDuration_37 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[]{Long.TYPE});
         $method_setEarliestStartDate_38 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[]{class$java$util$Date != null?class$java$util$Date:(class$java$util$Date = loadClass("java.util.Date"))});
         // The two-int setLocation overload. The Point overload on the next line is a separate
         // Method, and each forwarding method passes its own field.
         $method_setLocation_39 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{Integer.TYPE, Integer.TYPE});
         $method_setLocation_40 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[]{class$java$awt$Point != null?class$java$awt$Point:(class$java$awt$Point = loadClass("java.awt.Point"))});
         $method_setName_41 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[]{class$java$lang$String != null?class$java$lang$String:(class$java$lang$String = loadClass("java.lang.String"))});
         $method_setNotes_42 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[]{class$java$lang$String != null?class$java$lang$String:(class$java$lang$String = loadClass("java.lang.String"))});
         // Float.TYPE matches setProgress(float). A Float.class lookup would not find this method.
         $method_setProgress_43 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[]{Float.TYPE});
         $method_setRecipient_44 = (class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask:(class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSRoutingTask"))).getMethod("setRecipient", new Class[]{class$com$xerox$docushare$DSHandle != null?class$com$xerox$docushare$DSHandle:(class$com$xerox$docushare$DSHandle = loadClass("com.cymelia.docushare.DSHandle"))});
         $method_setResource_45 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[]{class$com$xerox$docushare$DSHandle != null?class$com$xerox$docushare$DSHandle:(class$com$xerox$docushare$DSHandle = loadClass("com.cymelia.docushare.DSHandle"))});
         // Integer.TYPE matches the primitive int parameter of setScopedID.
         $method_setScopedID_46 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSTask:(class$com$xerox$docushare$workflow$impl$RemoteDSTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[]{Integer.TYPE});
         $method_setType_47 = (class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask != null?class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask:(class$com$xerox$docushare$workflow$impl$RemoteDSRoutingTask = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSRoutingTask"))).getMethod("setType", new Class[]{class$java$lang$String != null?class$java$lang$String:(class$java$lang$String = loadClass("java.lang.String"))});
      } catch (NoSuchMethodException e) {
         // Turns a failed lookup into an Error, so class initialization fails and the stub cannot
         // be used at all; once a class fails to initialize, later attempts to use it raise
         // NoClassDefFoundError. The original exception is not attached, so its method name is
         // lost.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }

   /**
    * Forwards abort with no arguments and no result. The four catch clauses that follow appear in
    * every method of this class, and their order matters: the specific types must come before
    * Exception, and RuntimeException is rethrown first so it is never wrapped. UnexpectedException
    * is itself a RemoteException, so callers that handle RemoteException also see wrapped
    * undeclared exceptions.
    */
   public void abort() throws DSException, RemoteException {
      try {
         // A null argument array stands for a call with no parameters. The last argument is the
         // operation hash RemoteRef.invoke uses to identify the method on the server; it belongs
         // to this signature and must change only together with it.
         this.ref.invoke(this, $method_abort_0, (Object[])null, 3595063641135311172L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         // Only a checked exception that abort does not declare reaches this clause. It is wrapped
         // so that it still fits the throws clause of abort.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends the given task to the remote side as the single argument. Whether it travels as a
    * remote reference or as a serialized copy depends on the object's type under RMI's rules, not
    * on this stub.
    */
   public void addPredecessor(DSTask task) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_addPredecessor_1, new Object[]{task}, -4056868999967420665L);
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

   /**
    * Helper for the static block. It loads a class by name through Class.forName, using this
    * class's loader, and turns ClassNotFoundException into NoClassDefFoundError carrying only the
    * message. Because that is an Error, it is not caught by the NoSuchMethodException handler and
    * aborts initialization directly.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Forwards forceDone with no arguments. The remote side decides the state change; nothing on
    * this side changes.
    */
   public void forceDone() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_forceDone_2, (Object[])null, 806606541864827552L);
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

   /**
    * Forwards forceReady as a parameterless void call, with the same pass-through and wrapping of
    * failures as abort.
    */
   public void forceReady() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_forceReady_3, (Object[])null, 6850469515934230198L);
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

   /**
    * Returns whatever object the remote side sent back, without a cast, because the declared
    * return type is Object. A null result is returned as null.
    */
   public Object getAttribute(String name) throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getAttribute_4, new Object[]{name}, -7800346774713984066L);
         return result;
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

   /**
    * The remote result arrives boxed. The cast and booleanValue unbox it, and a null or
    * non-Boolean result would raise a runtime exception that the first catch rethrows unchanged.
    */
   public boolean getCondition() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getCondition_5, (Object[])null, 104560514920006340L);
         return ((Boolean)result).booleanValue();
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

   /**
    * Casts the result to DSHandle. A result of another type raises ClassCastException, which
    * passes through as a RuntimeException.
    */
   public DSHandle getDSGroupRole() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getDSGroupRole_6, (Object[])null, -7414439970292929908L);
         return (DSHandle)result;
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

   /**
    * Reads the callback string set through setDSTaskCallback. The value is looked up on the
    * asynchronous task interface, not on RemoteDSTask.
    */
   public String getDSTaskCallback() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getDSTaskCallback_7, (Object[])null, 7723871561435254698L);
         return (String)result;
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

   /**
    * Returns the remote task's identifier object, cast to DSTaskID.
    */
   public DSTaskID getDSTaskID() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getDSTaskID_8, (Object[])null, -3389127895960926985L);
         return (DSTaskID)result;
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

   /**
    * The duration comes back as a boxed Long and is unboxed with longValue. It is the counterpart
    * of setDuration, which boxes on the way out.
    */
   public long getDuration() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getDuration_9, (Object[])null, -8674195604702705958L);
         return ((Long)result).longValue();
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

   /**
    * Returns the earliest start date cast to Date; a null result passes through as null.
    */
   public Date getEarliestStartDate() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getEarliestStartDate_10, (Object[])null, 3459002881962925184L);
         return (Date)result;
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

   /**
    * Returns the end date cast to Date, in the same way as the other Date getters.
    */
   public Date getEndDate() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getEndDate_11, (Object[])null, -4343768589053738267L);
         return (Date)result;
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

   /**
    * Returns the task's position as a Point; setLocation has two overloads that write it, one with
    * an int pair and one with a Point.
    */
   public Point getLocation() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getLocation_12, (Object[])null, -1822269378855733364L);
         return (Point)result;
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

   /**
    * Forwards getName and casts the reply to String.
    */
   public String getName() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getName_13, (Object[])null, 6317137956467216454L);
         return (String)result;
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

   /**
    * Forwards getNotes and casts the reply to String. It is the read side of setNotes.
    */
   public String getNotes() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getNotes_14, (Object[])null, 1439440066336720400L);
         return (String)result;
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

   /**
    * Returns the parent task cast to DSTask. Whether this is another stub or a local object
    * depends on what the remote side sent.
    */
   public DSTask getParent() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getParent_15, (Object[])null, -5576154698288760062L);
         return (DSTask)result;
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

   /**
    * Returns the raw ArrayList sent back by the remote side. Its element types are not checked
    * here, so callers cast each element themselves.
    */
   public ArrayList getPredecessors() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getPredecessors_16, (Object[])null, -8892609140551249114L);
         return (ArrayList)result;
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

   /**
    * Unboxes a Float reply. It is paired with setProgress, which boxes the float it sends.
    */
   public float getProgress() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getProgress_17, (Object[])null, 7760517389683041827L);
         return ((Float)result).floatValue();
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

   /**
    * Reads the routing recipient handle, which is looked up on RemoteDSRoutingTask, and casts it
    * to DSHandle.
    */
   public DSHandle getRecipient() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getRecipient_18, (Object[])null, -7587149758838257358L);
         return (DSHandle)result;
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

   /**
    * Forwards getResource and casts the reply to DSHandle. It is paired with setResource.
    */
   public DSHandle getResource() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getResource_19, (Object[])null, 4882999769776515960L);
         return (DSHandle)result;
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

   /**
    * Unboxes an Integer reply into an int. A null reply would raise a runtime exception during
    * unboxing.
    */
   public int getScopedID() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getScopedID_20, (Object[])null, 7965220928974192445L);
         return ((Integer)result).intValue();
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

   /**
    * Returns the start date cast to Date.
    */
   public Date getStartDate() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getStartDate_21, (Object[])null, -4207498389847345344L);
         return (Date)result;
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

   /**
    * Returns the task state cast to DSTaskState.
    */
   public DSTaskState getState() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getState_22, (Object[])null, -7122574120112567347L);
         return (DSTaskState)result;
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

   /**
    * Returns the successors as an unchecked ArrayList, in the same way as getPredecessors.
    */
   public ArrayList getSuccessors() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getSuccessors_23, (Object[])null, -6964904694839780212L);
         return (ArrayList)result;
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

   /**
    * Unboxes an Integer template id; it is resolved against RemoteDSTask like most getters.
    */
   public int getTemplateId() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getTemplateId_24, (Object[])null, -5863628649201522130L);
         return ((Integer)result).intValue();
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

   /**
    * Returns the template UID cast to String.
    */
   public String getTemplateUID() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getTemplateUID_25, (Object[])null, 3731141152128643650L);
         return (String)result;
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

   /**
    * Reads the routing type string; the lookup for this call uses RemoteDSRoutingTask.
    */
   public String getType() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getType_26, (Object[])null, 6339767745089472097L);
         return (String)result;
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

   /**
    * Returns the owning workflow cast to DSWorkflow.
    */
   public DSWorkflow getWorkflow() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getWorkflow_27, (Object[])null, 5473626389812657762L);
         return (DSWorkflow)result;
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

   /**
    * Unboxes a Boolean reply into the root flag, in the same way as getCondition.
    */
   public boolean isRoot() throws DSException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_isRoot_28, (Object[])null, 7675313907183588990L);
         return ((Boolean)result).booleanValue();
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

   /**
    * Forwards the attribute name as the only argument and discards any result.
    */
   public void removeAttribute(String name) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_removeAttribute_29, new Object[]{name}, 6567373935094810102L);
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

   /**
    * Mirror of addPredecessor: it sends the task to be unlinked as the single argument.
    */
   public void removePredecessor(DSTask task) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_removePredecessor_30, new Object[]{task}, 7356585080390114740L);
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

   /**
    * Two-argument setAttribute. It uses $method_setAttribute_31, so the remote side runs the
    * (String, Serializable) overload.
    */
   public void setAttribute(String name, Serializable value) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setAttribute_31, new Object[]{name, value}, -1868305656361294420L);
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

   /**
    * Three-argument setAttribute. The Class argument is sent along with the value, and
    * $method_setAttribute_32 selects the overload that takes it.
    */
   public void setAttribute(String name, Serializable value, Class type) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setAttribute_32, new Object[]{name, value, type}, -1705197839865830924L);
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

   /**
    * Boxes the flag into the shared Boolean constants, so setCondition(true) sends Boolean.TRUE,
    * which the remote side unboxes for its boolean parameter.
    */
   public void setCondition(boolean condition) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setCondition_33, new Object[]{condition?Boolean.TRUE:Boolean.FALSE}, 6206404304545876674L);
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

   /**
    * Sends the group role handle as the single argument; null is passed on unchanged.
    */
   public void setDSGroupRole(DSHandle groupRole) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setDSGroupRole_34, new Object[]{groupRole}, 8455760448167682493L);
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

   /**
    * Sets the callback string on the asynchronous task interface. getDSTaskCallback reads it back.
    */
   public void setDSTaskCallback(String callback) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setDSTaskCallback_35, new Object[]{callback}, -8976900836579260719L);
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

   /**
    * Forwards setDone with no arguments. It uses a different Method and hash from forceDone, so
    * the two reach different remote methods.
    */
   public void setDone() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setDone_36, (Object[])null, 5780135415828257098L);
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

   /**
    * Wraps the long in a new Long before sending; for example setDuration(3600) sends {Long 3600},
    * which the remote side unboxes for its long parameter.
    */
   public void setDuration(long duration) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setDuration_37, new Object[]{new Long(duration)}, -6704128985975431065L);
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

   /**
    * Sends the Date as given.
    */
   public void setEarliestStartDate(Date date) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setEarliestStartDate_38, new Object[]{date}, 6994499590828868465L);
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

   /**
    * Boxes both coordinates; for example setLocation(10, 20) sends {Integer 10, Integer 20} and,
    * through $method_setLocation_39, reaches the two-int overload rather than the Point one.
    */
   public void setLocation(int x, int y) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setLocation_39, new Object[]{new Integer(x), new Integer(y)}, 1584955867090452863L);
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

   /**
    * Sends the Point as given and uses $method_setLocation_40. The x/y pair is not unpacked here.
    */
   public void setLocation(Point location) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setLocation_40, new Object[]{location}, -5298477244402239479L);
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

   /**
    * Forwards the new name as the single String argument.
    */
   public void setName(String name) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setName_41, new Object[]{name}, 1344297395548290975L);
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

   /**
    * Forwards the notes text as the single String argument.
    */
   public void setNotes(String notes) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setNotes_42, new Object[]{notes}, 8571358273891748051L);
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

   /**
    * Boxes the float into a Float; for example setProgress(0.5f) sends {Float 0.5}.
    */
   public void setProgress(float progress) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setProgress_43, new Object[]{new Float(progress)}, -7148391885744113496L);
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

   /**
    * Sets the routing recipient through the RemoteDSRoutingTask method; getRecipient reads it
    * back.
    */
   public void setRecipient(DSHandle recipient) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setRecipient_44, new Object[]{recipient}, 6641932703265213280L);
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

   /**
    * Sends the resource handle as the single argument.
    */
   public void setResource(DSHandle resource) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setResource_45, new Object[]{resource}, 1458478240053798885L);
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

   /**
    * Boxes the int id; for example setScopedID(7) sends {Integer 7}.
    */
   public void setScopedID(int scopedId) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setScopedID_46, new Object[]{new Integer(scopedId)}, -9199472327722417171L);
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

   /**
    * Sets the routing type string, looked up on RemoteDSRoutingTask and read back by getType.
    */
   public void setType(String type) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setType_47, new Object[]{type}, -7420919874034755300L);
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

   /**
    * Stores the remote reference in RemoteStub's ref field, which every forwarding method reads.
    * All calls go through this reference, so it must refer to the remote task this stub stands
    * for.
    */
   public DralaRoutingTaskImpl_Stub(RemoteRef ref) {
      super(ref);
   }
}
