/*
 * Client-side proxy for a remote move-document workflow task. Each public method packs its
 * arguments into an Object array and passes them, with a cached java.lang.reflect.Method and a
 * fixed method hash, to the RemoteRef given to the constructor, then casts the reply back to the
 * declared return type. The static initializer must finish before any call can run, because it
 * resolves every Method object those calls pass to invoke. The lazily filled class$ fields are
 * shared across those lookups, so each interface or parameter class is loaded only once. Remote
 * failures that arrive as RuntimeException, RemoteException or DSException are rethrown unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSMoveDocumentTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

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
 * Final subclass of RemoteStub that implements all three remote interfaces, so a caller holding a
 * reference typed as any of them can use this proxy. The Method lookups below target only
 * RemoteDSTask and RemoteDSMoveDocumentTask; none of them names RemoteDSSynchronousTask directly.
 */
public final class DralaMoveDocumentTaskImpl_Stub extends RemoteStub implements RemoteDSMoveDocumentTask, RemoteDSSynchronousTask, RemoteDSTask {
   /**
    * Fixes the serialized form of the proxy, which is itself serializable through RemoteStub and
    * travels between JVMs whenever a reference to the remote task is passed around.
    */
   private static final long serialVersionUID = 2L;
   /**
    * Method handles for the remote calls, one per interface method and overload. The numeric
    * suffix keeps the overload pairs apart: the two setAttribute entries and the two setLocation
    * entries. The static initializer sets each handle once; the methods below only read them.
    */
   private static Method $method_abort_0;
   private static Method $method_addCollectionHandle_1;
   private static Method $method_addPredecessor_2;
   private static Method $method_forceDone_3;
   private static Method $method_forceReady_4;
   private static Method $method_getAttribute_5;
   private static Method $method_getDSGroupRole_6;
   private static Method $method_getDSTaskID_7;
   private static Method $method_getDuration_8;
   private static Method $method_getEarliestStartDate_9;
   private static Method $method_getEndDate_10;
   private static Method $method_getLocation_11;
   private static Method $method_getName_12;
   private static Method $method_getNotes_13;
   private static Method $method_getParent_14;
   private static Method $method_getPredecessors_15;
   private static Method $method_getProgress_16;
   private static Method $method_getResource_17;
   private static Method $method_getScopedID_18;
   private static Method $method_getStartDate_19;
   private static Method $method_getState_20;
   private static Method $method_getSuccessors_21;
   private static Method $method_getTemplateId_22;
   private static Method $method_getTemplateUID_23;
   private static Method $method_getWorkflow_24;
   private static Method $method_isRoot_25;
   private static Method $method_removeAttribute_26;
   private static Method $method_removePredecessor_27;
   private static Method $method_setAttribute_28;
   private static Method $method_setAttribute_29;
   private static Method $method_setDSGroupRole_30;
   private static Method $method_setDSObjectHandle_31;
   private static Method $method_setDone_32;
   private static Method $method_setDuration_33;
   private static Method $method_setEarliestStartDate_34;
   private static Method $method_setLocation_35;
   private static Method $method_setLocation_36;
   private static Method $method_setName_37;
   private static Method $method_setNotes_38;
   private static Method $method_setParentHandleToRemove_39;
   private static Method $method_setProgress_40;
   private static Method $method_setResource_41;
   private static Method $method_setScopedID_42;
   /**
    * Cached Class objects used as lookup targets and parameter types in the static initializer.
    * Each one is tested for null and loaded through classForName on first use, so later lookups in
    * the same block reuse it. Only that block assigns them in this class.
    */
   static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
   static Class class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask;
   static Class class$java$lang$String;
   static Class class$com$xerox$docushare$workflow$DSTask;
   static Class class$java$io$Serializable;
   static Class class$java$lang$Class;
   static Class class$com$xerox$docushare$DSHandle;
   static Class class$java$util$Date;
   static Class class$java$awt$Point;

   // Resolves the remote interface methods once; the invoke calls below refer to them.
   static {
      // Every lookup in this block must succeed for the class to be usable. getMethod resolves
      // against the public interface by name and exact parameter types, so a renamed method or a
      // changed signature in RemoteDSTask or RemoteDSMoveDocumentTask fails here, when the class
      // loads, rather than at the first call.
      try {
         // No parameter types are passed to the varargs getMethod, so only a zero-parameter abort
         // matches. This first lookup also loads and caches RemoteDSTask for the many lookups
         // after it.
         $method_abort_0 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort");
         // addCollectionHandle is declared on the move-document interface, so this lookup targets
         // RemoteDSMoveDocumentTask. The first use of java.lang.String fills its cache field here,
         // and the later String-typed lookups reuse it.
         $method_addCollectionHandle_1 = (class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask : (class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSMoveDocumentTask"))).getMethod("addCollectionHandle", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")));
         // The parameter type must be the DSTask interface exactly, because getMethod does no
         // subtype matching on parameter lists.
         $method_addPredecessor_2 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = classForName("com.cymelia.docushare.workflow.DSTask")));
         $method_forceDone_3 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone");
         $method_forceReady_4 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady");
         $method_getAttribute_5 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")));
         $method_getDSGroupRole_6 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole");
         $method_getDSTaskID_7 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID");
         $method_getDuration_8 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration");
         $method_getEarliestStartDate_9 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate");
         $method_getEndDate_10 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate");
         $method_getLocation_11 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation");
         $method_getName_12 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName");
         $method_getNotes_13 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes");
         $method_getParent_14 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent");
         $method_getPredecessors_15 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors");
         $method_getProgress_16 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress");
         $method_getResource_17 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource");
         $method_getScopedID_18 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID");
         $method_getStartDate_19 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate");
         $method_getState_20 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState");
         $method_getSuccessors_21 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors");
         $method_getTemplateId_22 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId");
         $method_getTemplateUID_23 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID");
         $method_getWorkflow_24 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow");
         $method_isRoot_25 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot");
         $method_removeAttribute_26 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")));
         $method_removePredecessor_27 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", class$com$xerox$docushare$workflow$DSTask != null ? class$com$xerox$docushare$workflow$DSTask : (class$com$xerox$docushare$workflow$DSTask = classForName("com.cymelia.docushare.workflow.DSTask")));
         // This is the two-parameter setAttribute overload (String, Serializable). The
         // three-parameter form on the next line is a separate Method, and the handle passed to
         // invoke decides which overload runs on the remote side.
         $method_setAttribute_28 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = classForName("java.io.Serializable")));
         // This is the three-parameter overload; its extra java.lang.Class parameter is what tells
         // it apart from the previous lookup.
         $method_setAttribute_29 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = classForName("java.io.Serializable")), class$java$lang$Class != null ? class$java$lang$Class : (class$java$lang$Class = classForName("java.lang.Class")));
         $method_setDSGroupRole_30 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = classForName("com.cymelia.docushare.DSHandle")));
         // setDSObjectHandle is another method of the move-document interface, so it is looked up
         // on RemoteDSMoveDocumentTask instead of RemoteDSTask.
         $method_setDSObjectHandle_31 = (class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask : (class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSMoveDocumentTask"))).getMethod("setDSObjectHandle", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")));
         $method_setDone_32 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone");
         // Long.TYPE is the primitive long class. It matches a long parameter, whereas a boxed
         // Long class would not match and getMethod would throw NoSuchMethodException.
         $method_setDuration_33 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", Long.TYPE);
         $method_setEarliestStartDate_34 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = classForName("java.util.Date")));
         // The (int, int) overload of setLocation, found through the primitive Integer.TYPE for
         // both coordinates.
         $method_setLocation_35 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", Integer.TYPE, Integer.TYPE);
         // The Point overload of setLocation. It has the same name as the previous entry but a
         // different parameter list, so it resolves to a separate Method.
         $method_setLocation_36 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", class$java$awt$Point != null ? class$java$awt$Point : (class$java$awt$Point = classForName("java.awt.Point")));
         $method_setName_37 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")));
         $method_setNotes_38 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")));
         // The third method looked up on RemoteDSMoveDocumentTask; like the other two, it takes a
         // single String.
         $method_setParentHandleToRemove_39 = (class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask : (class$com$xerox$docushare$workflow$impl$RemoteDSMoveDocumentTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSMoveDocumentTask"))).getMethod("setParentHandleToRemove", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")));
         // Float.TYPE matches the primitive float parameter of setProgress.
         $method_setProgress_40 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", Float.TYPE);
         $method_setResource_41 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = classForName("com.cymelia.docushare.DSHandle")));
         // Integer.TYPE matches the primitive int parameter of setScopedID.
         $method_setScopedID_42 = (class$com$xerox$docushare$workflow$impl$RemoteDSTask != null ? class$com$xerox$docushare$workflow$impl$RemoteDSTask : (class$com$xerox$docushare$workflow$impl$RemoteDSTask = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", Integer.TYPE);
      } catch (NoSuchMethodException e) {
         // Converts the checked exception into an Error so it can leave a static initializer. An
         // Error thrown there propagates unwrapped, class initialization fails, and any later
         // attempt to use this class gets NoClassDefFoundError.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }

   /**
    * The RemoteRef is the only link to the server-side object. RemoteStub stores it in the
    * inherited ref field, and every method below invokes through that field.
    */
   public DralaMoveDocumentTaskImpl_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Sends no arguments, passing a null array, which invoke accepts for zero-parameter methods.
    * Any reply is ignored because the method is void.
    */
   public void abort() throws DSException, RemoteException {
      try {
         // The long literal is the method hash that the remote side uses to pick the method to
         // run. It has to stay paired with $method_abort_0; pairing it with a different Method
         // would dispatch to the wrong method or fail on the server.
         this.ref.invoke(this, $method_abort_0, (Object[])null, 3595063641135311172L);
      } catch (RuntimeException e) {
         // RuntimeException is caught first so unchecked failures from invoke pass through
         // untouched. Without this clause, the final catch of Exception would wrap them in
         // UnexpectedException.
         throw e;
      } catch (RemoteException e) {
         // RemoteException covers transport and marshalling failures. It is declared by the
         // interface, so it is passed on as is.
         throw e;
      } catch (DSException e) {
         // DSException is the application-level failure that the interface declares, and it
         // reaches the caller unchanged.
         throw e;
      } catch (Exception e) {
         // Any checked exception not declared by the interface ends up here. UnexpectedException
         // is a subclass of RemoteException, so callers still see only the declared exception
         // types, and the original exception is kept as the cause.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The handle string travels as the only element of the argument array. A null handle is
    * marshalled as null, and what the remote implementation does with it is decided there.
    */
   public void addCollectionHandle(String collectionHandle) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_addCollectionHandle_1, new Object[]{collectionHandle}, 9191984386035540244L);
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
    * RMI marshals the DSTask argument by its runtime type: an exported remote object travels as
    * its own stub, and any other object must be Serializable and arrives at the server as a copy.
    */
   public void addPredecessor(DSTask task) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_addPredecessor_2, new Object[]{task}, -4056868999967420665L);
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
    * Turns ClassNotFoundException into NoClassDefFoundError, keeping the original message. The
    * static initializer cannot throw checked exceptions, so a missing interface or parameter class
    * surfaces as an Error during class loading.
    */
   static Class classForName(String className) {
      try {
         // Class.forName with one argument uses the class loader that defined this class, so the
         // interfaces must be visible to that loader.
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Like abort, this sends no arguments and discards any reply. Any effect on the task's state
    * happens on the server; this method only relays the call and any exception.
    */
   public void forceDone() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_forceDone_3, (Object[])null, 806606541864827552L);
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
    * Same shape as forceDone, with its own Method handle and hash. Swapping the two handles or
    * hashes would run the other operation remotely.
    */
   public void forceReady() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_forceReady_4, (Object[])null, 6850469515934230198L);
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
    * The reply is returned as a plain Object with no cast, so whatever the server sends back,
    * including null, reaches the caller as is.
    */
   public Object getAttribute(String name) throws DSException, RemoteException {
      // Starting at null only satisfies definite assignment. Every path that reaches the return
      // has assigned result from invoke, because each catch clause throws.
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getAttribute_5, new Object[]{name}, -7800346774713984066L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return result;
   }

   /**
    * Returns the group role handle as sent by the server, after a cast to DSHandle.
    */
   public DSHandle getDSGroupRole() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getDSGroupRole_6, (Object[])null, -7414439970292929908L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      // The cast sits after the try block, so a reply of another type raises ClassCastException
      // here instead of being wrapped in UnexpectedException. A null reply passes the cast and is
      // returned.
      return (DSHandle)result;
   }

   /**
    * The task ID is whatever object the server sends back, cast to DSTaskID. A null reply is
    * returned as null.
    */
   public DSTaskID getDSTaskID() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getDSTaskID_7, (Object[])null, -3389127895960926985L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (DSTaskID)result;
   }

   /**
    * The duration comes back boxed and is unboxed on return, as the next comment traces.
    */
   public long getDuration() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getDuration_8, (Object[])null, -8674195604702705958L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      // Casting to Long auto-unboxes to the primitive return type, so a null reply raises
      // NullPointerException at this point. For example, a server value of 3600000L arrives as
      // Long 3600000 and is returned as 3600000.
      return (Long)result;
   }

   /**
    * RMI passes the Date by value, so the caller receives its own copy. Changing it does not alter
    * the task held on the server.
    */
   public Date getEarliestStartDate() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getEarliestStartDate_9, (Object[])null, 3459002881962925184L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (Date)result;
   }

   /**
    * Returns the end date as sent by the server, or null if the reply is null. Like the other Date
    * getters, it hands back a copy.
    */
   public Date getEndDate() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getEndDate_10, (Object[])null, -4343768589053738267L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (Date)result;
   }

   /**
    * The Point is serializable and comes back as a copy. To move the task, the caller must call
    * one of the setLocation overloads, because editing the returned Point has no remote effect.
    */
   public Point getLocation() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getLocation_11, (Object[])null, -1822269378855733364L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (Point)result;
   }

   /**
    * A null name from the server is returned as null; the cast to String does not reject it.
    */
   public String getName() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getName_12, (Object[])null, 6317137956467216454L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (String)result;
   }

   /**
    * Same pattern as getName, using the getNotes Method handle and hash.
    */
   public String getNotes() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getNotes_13, (Object[])null, 1439440066336720400L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (String)result;
   }

   /**
    * Whether the caller gets a live proxy for the parent or a copy depends on the runtime type the
    * server returns; this method only casts it to DSTask.
    */
   public DSTask getParent() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getParent_14, (Object[])null, -5576154698288760062L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (DSTask)result;
   }

   /**
    * The cast is to a raw ArrayList, so the element types are not checked here. A mismatch shows
    * up only when the caller reads and casts an element.
    */
   public ArrayList getPredecessors() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getPredecessors_15, (Object[])null, -8892609140551249114L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (ArrayList)result;
   }

   /**
    * Auto-unboxing from Float means a null reply raises NullPointerException. A reply of 0.75f is
    * returned as 0.75.
    */
   public float getProgress() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getProgress_16, (Object[])null, 7760517389683041827L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (Float)result;
   }

   /**
    * Returns the resource handle with the same cast-after-try behavior as getDSGroupRole.
    */
   public DSHandle getResource() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getResource_17, (Object[])null, 4882999769776515960L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (DSHandle)result;
   }

   /**
    * Unboxes an Integer reply to int, so a null reply raises NullPointerException. The value is
    * the one that setScopedID sends boxed.
    */
   public int getScopedID() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getScopedID_18, (Object[])null, 7965220928974192445L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (Integer)result;
   }

   /**
    * Returns the start date as a serialized copy; null passes through.
    */
   public Date getStartDate() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getStartDate_19, (Object[])null, -4207498389847345344L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (Date)result;
   }

   /**
    * The state object arrives through serialization and is cast to DSTaskState; a reply of any
    * other type raises ClassCastException in the caller's thread.
    */
   public DSTaskState getState() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getState_20, (Object[])null, -7122574120112567347L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (DSTaskState)result;
   }

   /**
    * Like getPredecessors, this returns a raw list whose elements are not checked by the cast.
    */
   public ArrayList getSuccessors() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getSuccessors_21, (Object[])null, -6964904694839780212L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (ArrayList)result;
   }

   /**
    * A primitive int result, unboxed from the Integer reply the same way as getScopedID.
    */
   public int getTemplateId() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getTemplateId_22, (Object[])null, -5863628649201522130L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (Integer)result;
   }

   /**
    * A String result; a null reply is returned as null.
    */
   public String getTemplateUID() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getTemplateUID_23, (Object[])null, 3731141152128643650L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (String)result;
   }

   /**
    * The workflow comes back cast to DSWorkflow; as with getParent, its runtime type decides
    * whether it is a remote proxy or a copy.
    */
   public DSWorkflow getWorkflow() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_getWorkflow_24, (Object[])null, 5473626389812657762L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (DSWorkflow)result;
   }

   /**
    * The Boolean reply is auto-unboxed, so a server value of true returns true, while a null reply
    * raises NullPointerException.
    */
   public boolean isRoot() throws DSException, RemoteException {
      Object result = null;

      try {
         result = this.ref.invoke(this, $method_isRoot_25, (Object[])null, 7675313907183588990L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }

      return (Boolean)result;
   }

   /**
    * Sends only the attribute name, with the String-parameter removeAttribute handle.
    */
   public void removeAttribute(String name) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_removeAttribute_26, new Object[]{name}, 6567373935094810102L);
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
    * Mirrors addPredecessor: the DSTask argument is marshalled the same way and is sent with its
    * own Method handle and hash.
    */
   public void removePredecessor(DSTask task) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_removePredecessor_27, new Object[]{task}, 7356585080390114740L);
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
    * Name and value travel in that order, matching the (String, Serializable) parameter list of
    * $method_setAttribute_28. The value must be serializable for marshalling to succeed.
    */
   public void setAttribute(String name, Serializable value) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setAttribute_28, new Object[]{name, value}, -1868305656361294420L);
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
    * Adds the Class argument as a third array element. The three-element array must be paired with
    * the three-parameter Method, because the argument count has to match the parameter list.
    */
   public void setAttribute(String name, Serializable value, Class type) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setAttribute_29, new Object[]{name, value, type}, -1705197839865830924L);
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
    * Sends the group role handle as the single argument.
    */
   public void setDSGroupRole(DSHandle groupRole) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setDSGroupRole_30, new Object[]{groupRole}, 8455760448167682493L);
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
    * One of the three methods forwarded to the move-document interface. The object handle string
    * is the only argument.
    */
   public void setDSObjectHandle(String objectHandle) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setDSObjectHandle_31, new Object[]{objectHandle}, 7104982885628944074L);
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
    * A zero-argument void call like abort, sent with the setDone handle and hash.
    */
   public void setDone() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setDone_32, (Object[])null, 5780135415828257098L);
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
    * The argument array holds objects, so the primitive is boxed first. For example, 5000L is sent
    * as Long 5000 and matched against the long parameter of the cached Method.
    */
   public void setDuration(long duration) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setDuration_33, new Object[]{new Long(duration)}, -6704128985975431065L);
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
    * The Date is serialized when the call is made, so changing the caller's Date afterward does
    * not affect the value the server received.
    */
   public void setEarliestStartDate(Date date) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setEarliestStartDate_34, new Object[]{date}, 6994499590828868465L);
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
    * Both coordinates are boxed and placed in x-then-y order, matching the (int, int) parameter
    * list. For example, setLocation(10, 20) sends Integer 10 and then Integer 20.
    */
   public void setLocation(int x, int y) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setLocation_35, new Object[]{new Integer(x), new Integer(y)}, 1584955867090452863L);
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
    * The Point overload sends a single serialized Point, using the handle for the (Point)
    * signature, not the (int, int) one.
    */
   public void setLocation(Point location) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setLocation_36, new Object[]{location}, -5298477244402239479L);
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
    * Sends the new name as the only element of the argument array.
    */
   public void setName(String name) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setName_37, new Object[]{name}, 1344297395548290975L);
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
    * Same single-String pattern as setName, with the setNotes handle and hash.
    */
   public void setNotes(String notes) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setNotes_38, new Object[]{notes}, 8571358273891748051L);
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
    * The third move-document method. It forwards the parent handle string unchanged.
    */
   public void setParentHandleToRemove(String parentHandle) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setParentHandleToRemove_39, new Object[]{parentHandle}, -9028343113717661321L);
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
    * The float is boxed before sending. For example, 0.5f travels as Float 0.5 and is matched
    * against the float parameter of $method_setProgress_40.
    */
   public void setProgress(float progress) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setProgress_40, new Object[]{new Float(progress)}, -7148391885744113496L);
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
    * Sends the resource handle; getResource reads it back through its own call.
    */
   public void setResource(DSHandle resource) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setResource_41, new Object[]{resource}, 1458478240053798885L);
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
    * The int is boxed into an Integer for the argument array. For example, 7 is sent as Integer 7,
    * and getScopedID unboxes it back to 7.
    */
   public void setScopedID(int scopedID) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, $method_setScopedID_42, new Object[]{new Integer(scopedID)}, -9199472327722417171L);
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
}
