/*
 * Client-side proxy for a remote lock-content workflow task: each public method forwards its call
 * over Java RMI through the inherited RemoteRef and returns the remote result. The static
 * initializer runs once, when the class is initialized, and resolves one reflective Method per
 * remote operation. Each forwarding method passes RemoteRef.invoke four things: that Method, its
 * arguments boxed into an Object array (or null when there are none), and a fixed long method
 * hash. Results come back as Object and are cast or unboxed to the declared return type. Every
 * method uses the same exception policy: runtime, remote and DSException failures propagate
 * unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.workflow.impl.RemoteDSLockContentTask;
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
 * Final, so no subclass can change how calls are forwarded. The only instance state is the
 * RemoteRef held by the RemoteStub superclass; all Method handles are static and shared by every
 * instance.
 */
public final class DralaLockContentTaskImpl_Stub extends RemoteStub implements RemoteDSLockContentTask, RemoteDSSynchronousTask, RemoteDSTask {
  /**
   * One static Method per remote operation, shared by all instances. Each is assigned once in the
   * static initializer and passed to RemoteRef.invoke to name the operation being called. The
   * numeric suffix keeps overloads apart, such as the two setAttribute entries and the two
   * setLocation entries.
   */
  private static Method $method_abort_0;
  private static Method $method_addPredecessor_1;
  private static Method $method_forceDone_2;
  private static Method $method_forceReady_3;
  private static Method $method_getAttribute_4;
  private static Method $method_getDSGroupRole_5;
  private static Method $method_getDSTaskID_6;
  private static Method $method_getDuration_7;
  private static Method $method_getEarliestStartDate_8;
  private static Method $method_getEndDate_9;
  private static Method $method_getLocation_10;
  private static Method $method_getName_11;
  private static Method $method_getNotes_12;
  private static Method $method_getParent_13;
  private static Method $method_getPredecessors_14;
  private static Method $method_getProgress_15;
  private static Method $method_getResource_16;
  private static Method $method_getScopedID_17;
  private static Method $method_getStartDate_18;
  private static Method $method_getState_19;
  private static Method $method_getSuccessors_20;
  private static Method $method_getTemplateId_21;
  private static Method $method_getTemplateUID_22;
  private static Method $method_getWorkflow_23;
  private static Method $method_isRoot_24;
  private static Method $method_removeAttribute_25;
  private static Method $method_removePredecessor_26;
  private static Method $method_setAttribute_27;
  /**
   * Two setAttribute handles: this one matches the (String, Serializable) overload and the next
   * matches (String, Serializable, Class). Each must stay paired with its forwarding method below,
   * or a call would be sent with the other overload's Method and hash.
   */
  private static Method $method_setAttribute_28;
  private static Method $method_setDSGroupRole_29;
  private static Method $method_setDSObjectHandle_30;
  private static Method $method_setDone_31;
  private static Method $method_setDuration_32;
  private static Method $method_setEarliestStartDate_33;
  private static Method $method_setLocation_34;
  private static Method $method_setLocation_35;
  private static Method $method_setName_36;
  private static Method $method_setNotes_37;
  private static Method $method_setProgress_38;
  private static Method $method_setResource_39;
  private static Method $method_setScopedID_40;
  /**
   * Fixed serial version for serialized copies of this stub. A serialized stub only deserializes
   * where this value matches, so changing it breaks compatibility with stubs serialized earlier.
   */
  private static final long serialVersionUID = 2;
  /**
   * Caches of Class objects for the static initializer. Each starts null and is filled by class$
   * on first use, so each named class is loaded once and then reused by later lookups. The class
   * actually loaded is decided by the string passed to class$, not by the field name.
   */
  static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
  static Class class$com$xerox$docushare$workflow$DSTask;
  static Class class$java$lang$String;
  static Class class$java$io$Serializable;
  static Class class$java$lang$Class;
  static Class class$com$xerox$docushare$DSHandle;
  static Class class$com$xerox$docushare$workflow$impl$RemoteDSLockContentTask;
  static Class class$java$util$Date;
  static Class class$java$awt$Point;
  
  static {
    // All lookups share one try block, so one missing method fails the whole initializer. Lookups
    // run in order, and each reuses Classes cached by earlier ones: RemoteDSTask is loaded by
    // class$ for abort and read from its field for every later entry.
    try {
      // Zero-argument lookup: getMethod with no parameter types finds the public no-argument abort
      // declared on, or inherited by, the remote task interface.
      $method_abort_0 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("abort");
      
      // Parameter types must match the interface signature exactly. The DSTask type loaded here is
      // cached and reused by the removePredecessor lookup.
      $method_addPredecessor_1 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "addPredecessor", 
        new Class[] {
          (
            (class$com$xerox$docushare$workflow$DSTask == null) 
            ? (class$com$xerox$docushare$workflow$DSTask =
              class$("com.cymelia.docushare.workflow.DSTask")) 
            : class$com$xerox$docushare$workflow$DSTask
          )
        }
      );
      
      $method_forceDone_2 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("forceDone");
      
      $method_forceReady_3 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("forceReady");
      
      // The String class loaded here fills class$java$lang$String. It is reused by
      // removeAttribute, both setAttribute overloads, setDSObjectHandle, setName and setNotes.
      $method_getAttribute_4 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "getAttribute", 
        new Class[] {
          (
            (class$java$lang$String == null) 
            ? (class$java$lang$String =
              class$("java.lang.String")) 
            : class$java$lang$String
          )
        }
      );
      
      $method_getDSGroupRole_5 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getDSGroupRole");
      
      $method_getDSTaskID_6 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getDSTaskID");
      
      $method_getDuration_7 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getDuration");
      
      $method_getEarliestStartDate_8 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getEarliestStartDate");
      
      $method_getEndDate_9 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getEndDate");
      
      $method_getLocation_10 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getLocation");
      
      $method_getName_11 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getName");
      
      $method_getNotes_12 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getNotes");
      
      $method_getParent_13 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getParent");
      
      $method_getPredecessors_14 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getPredecessors");
      
      $method_getProgress_15 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getProgress");
      
      $method_getResource_16 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getResource");
      
      $method_getScopedID_17 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getScopedID");
      
      $method_getStartDate_18 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getStartDate");
      
      $method_getState_19 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getState");
      
      $method_getSuccessors_20 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getSuccessors");
      
      $method_getTemplateId_21 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getTemplateId");
      
      $method_getTemplateUID_22 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getTemplateUID");
      
      $method_getWorkflow_23 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("getWorkflow");
      
      $method_isRoot_24 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("isRoot");
      
      $method_removeAttribute_25 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "removeAttribute", 
        new Class[] {
          (
            (class$java$lang$String == null) 
            ? (class$java$lang$String =
              class$("java.lang.String")) 
            : class$java$lang$String
          )
        }
      );
      
      $method_removePredecessor_26 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "removePredecessor", 
        new Class[] {
          (
            (class$com$xerox$docushare$workflow$DSTask == null) 
            ? (class$com$xerox$docushare$workflow$DSTask =
              class$("com.cymelia.docushare.workflow.DSTask")) 
            : class$com$xerox$docushare$workflow$DSTask
          )
        }
      );
      
      // First setAttribute overload, taking (String, Serializable). getMethod tells the two
      // overloads apart only by this parameter array.
      $method_setAttribute_27 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setAttribute", 
        new Class[] {
          (
            (class$java$lang$String == null) 
            ? (class$java$lang$String =
              class$("java.lang.String")) 
            : class$java$lang$String
          ), 
          (
            (class$java$io$Serializable == null) 
            ? (class$java$io$Serializable =
              class$("java.io.Serializable")) 
            : class$java$io$Serializable
          )
        }
      );
      
      // Second overload adds a Class parameter, so its array has three entries. Loading
      // java.lang.Class here fills class$java$lang$Class, which no other lookup uses.
      $method_setAttribute_28 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setAttribute", 
        new Class[] {
          (
            (class$java$lang$String == null) 
            ? (class$java$lang$String =
              class$("java.lang.String")) 
            : class$java$lang$String
          ), 
          (
            (class$java$io$Serializable == null) 
            ? (class$java$io$Serializable =
              class$("java.io.Serializable")) 
            : class$java$io$Serializable
          ), 
          (
            (class$java$lang$Class == null) 
            ? (class$java$lang$Class =
              class$("java.lang.Class")) 
            : class$java$lang$Class
          )
        }
      );
      
      // The DSHandle type loaded here is cached and reused by the setResource lookup.
      $method_setDSGroupRole_29 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setDSGroupRole", 
        new Class[] {
          (
            (class$com$xerox$docushare$DSHandle == null) 
            ? (class$com$xerox$docushare$DSHandle =
              class$("com.cymelia.docushare.DSHandle")) 
            : class$com$xerox$docushare$DSHandle
          )
        }
      );
      
      // The only lookup done on the lock-content interface instead of the general task interface,
      // with its own cached Class field. If setDSObjectHandle were moved to another interface,
      // this line would need the matching class name.
      $method_setDSObjectHandle_30 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSLockContentTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSLockContentTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSLockContentTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSLockContentTask
      ).getMethod(
        "setDSObjectHandle", 
        new Class[] {
          (
            (class$java$lang$String == null) 
            ? (class$java$lang$String =
              class$("java.lang.String")) 
            : class$java$lang$String
          )
        }
      );
      
      $method_setDone_31 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod("setDone");
      
      // Primitive parameters use Long.TYPE, the Class of primitive long. Using Long.class would
      // find no method and abort initialization.
      $method_setDuration_32 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setDuration", 
        new Class[] {Long.TYPE}
      );
      
      $method_setEarliestStartDate_33 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setEarliestStartDate", 
        new Class[] {
          (
            (class$java$util$Date == null) 
            ? (class$java$util$Date =
              class$("java.util.Date")) 
            : class$java$util$Date
          )
        }
      );
      
      // Two-int overload of setLocation. The Integer.TYPE entries select the primitive signature,
      // which keeps it apart from the Point overload below.
      $method_setLocation_34 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setLocation", 
        new Class[] {Integer.TYPE, Integer.TYPE}
      );
      
      // Point overload. java.awt.Point is loaded here during initialization, so it must be on the
      // client's class path even if only the int overload is ever called.
      $method_setLocation_35 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setLocation", 
        new Class[] {
          (
            (class$java$awt$Point == null) 
            ? (class$java$awt$Point =
              class$("java.awt.Point")) 
            : class$java$awt$Point
          )
        }
      );
      
      $method_setName_36 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setName", 
        new Class[] {
          (
            (class$java$lang$String == null) 
            ? (class$java$lang$String =
              class$("java.lang.String")) 
            : class$java$lang$String
          )
        }
      );
      
      $method_setNotes_37 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setNotes", 
        new Class[] {
          (
            (class$java$lang$String == null) 
            ? (class$java$lang$String =
              class$("java.lang.String")) 
            : class$java$lang$String
          )
        }
      );
      
      // Float.TYPE matches the primitive float parameter of setProgress; the wrapper Float.class
      // would not.
      $method_setProgress_38 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setProgress", 
        new Class[] {Float.TYPE}
      );
      
      $method_setResource_39 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setResource", 
        new Class[] {
          (
            (class$com$xerox$docushare$DSHandle == null) 
            ? (class$com$xerox$docushare$DSHandle =
              class$("com.cymelia.docushare.DSHandle")) 
            : class$com$xerox$docushare$DSHandle
          )
        }
      );
      
      // Last lookup; setScopedID takes a primitive int, hence Integer.TYPE.
      $method_setScopedID_40 = (
        (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null) 
        ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask =
          class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) 
        : class$com$xerox$docushare$workflow$impl$RemoteDSTask
      ).getMethod(
        "setScopedID", 
        new Class[] {Integer.TYPE}
      );
      
    } catch (NoSuchMethodException e) {
      // Rethrowing the checked NoSuchMethodException as an Error aborts class initialization, so
      // the stub cannot be used at all if any listed method is absent. The message does not say
      // which method was missing. Later attempts to use the class then fail with
      // NoClassDefFoundError.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
  
  /**
   * RMI builds the stub from the reference to the exported server object. RemoteStub keeps that
   * reference in the inherited ref field, which every forwarding method uses.
   */
  public DralaLockContentTaskImpl_Stub(RemoteRef $ref) {
    super($ref);
  }
  
  /**
   * Void call with no arguments, so null goes where the argument array would be. The long after it
   * is the method hash RemoteRef.invoke takes to identify the operation; it must match the hash
   * the server side expects for this signature.
   */
  public void abort()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_abort_0, null,
        3595063641135311172L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The task goes in a one-element Object array. The array's length and order must match the
   * single DSTask parameter of the addPredecessor handle.
   */
  public void addPredecessor(
    com.cymelia.docushare.workflow.DSTask $param_DSTask_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_addPredecessor_1, new Object[] {
        $param_DSTask_1 }, -4056868999967420665L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Loads a class by fully qualified name for the static initializer, using Class.forName with
   * this class's own loader. A missing class is rethrown as NoClassDefFoundError with the original
   * message; that unchecked Error aborts initialization, so the initializer need not handle a
   * checked exception.
   */
  static java.lang.Class class$(java.lang.String $className) {
    try {
      return java.lang.Class.forName($className);
    } catch (java.lang.ClassNotFoundException $ex) {
      throw (new NoClassDefFoundError($ex.getMessage()));
    }
  }
  
  /**
   * Same shape as abort, with its own handle and hash. The value returned by invoke is ignored
   * because the method is void.
   */
  public void forceDone()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Void, argument-free call. Only the Method handle and hash distinguish it from forceDone, so
   * swapping the two handles would silently call the other operation.
   */
  public void forceReady()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_forceReady_3, null,
        6850469515934230198L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The result is returned as Object with no conversion, so whatever value the server returns,
   * null included, reaches the caller unchanged.
   */
  public Object getAttribute(String $param_String_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getAttribute_4, new Object[] {
        $param_String_1 }, -7800346774713984066L);
      return ((Object) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The cast to DSHandle is the only local work. A result of another type throws
   * ClassCastException, which the RuntimeException clause passes on unwrapped.
   */
  public com.cymelia.docushare.DSHandle getDSGroupRole()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getDSGroupRole_5, null,
        -7414439970292929908L);
      return ((com.cymelia.docushare.DSHandle) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The task ID is produced remotely; this stub only casts the Object that invoke returns.
   */
  public com.cymelia.docushare.workflow.DSTaskID getDSTaskID()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getDSTaskID_6, null,
        -3389127895960926985L);
      return ((com.cymelia.docushare.workflow.DSTaskID) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * invoke returns Object, so a primitive long comes back boxed and is unboxed here. Example: a
   * remote duration of 3600 arrives as Long 3600 and is returned as 3600L. A null result would
   * throw NullPointerException at longValue, which the RuntimeException clause rethrows.
   */
  public long getDuration()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getDuration_7, null,
        -8674195604702705958L);
      return ((Long) $result).longValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns the remote Date as received. A null result passes straight through, since a reference
   * cast accepts null.
   */
  public Date getEarliestStartDate()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getEarliestStartDate_8, null,
        3459002881962925184L);
      return ((Date) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same cast-only path as the other date getter, with its own handle and hash.
   */
  public Date getEndDate()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getEndDate_9, null,
        -4343768589053738267L);
      return ((Date) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The result is cast to java.awt.Point, which is why that class is imported for both this getter
   * and the Point overload of setLocation.
   */
  public Point getLocation()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getLocation_10, null,
        -1822269378855733364L);
      return ((Point) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Cast-only String getter; a null name from the server is returned as null.
   */
  public String getName()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getName_11, null,
        6317137956467216454L);
      return ((String) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns the remote notes string unchanged apart from the cast.
   */
  public String getNotes()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getNotes_12, null,
        1439440066336720400L);
      return ((String) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Casts the result to DSTask. Whether a root task yields null here is decided remotely, not in
   * this stub.
   */
  public com.cymelia.docushare.workflow.DSTask getParent()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getParent_13, null,
        -5576154698288760062L);
      return ((com.cymelia.docushare.workflow.DSTask) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns a raw ArrayList with no element checks, so callers must cast each element themselves.
   * An element of an unexpected type fails only when the caller casts it.
   */
  public ArrayList getPredecessors()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getPredecessors_14, null,
        -8892609140551249114L);
      return ((ArrayList) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Unboxes a Float; for example, a remote 0.5f arrives as Float 0.5 and is returned as 0.5f. A
   * boxed value of another numeric type would throw ClassCastException.
   */
  public float getProgress()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getProgress_15, null,
        7760517389683041827L);
      return ((Float) $result).floatValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Cast to DSHandle, like getDSGroupRole, but through its own handle and hash.
   */
  public com.cymelia.docushare.DSHandle getResource()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getResource_16, null,
        4882999769776515960L);
      return ((com.cymelia.docushare.DSHandle) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Unboxes an Integer; for example, a remote 7 comes back as Integer 7 and is returned as int 7.
   * A null result throws NullPointerException.
   */
  public int getScopedID()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getScopedID_17, null,
        7965220928974192445L);
      return ((Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Cast-only Date getter, resolved through the getStartDate handle.
   */
  public Date getStartDate()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getStartDate_18, null,
        -4207498389847345344L);
      return ((Date) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Casts to DSTaskState; the state value itself is computed by the server.
   */
  public com.cymelia.docushare.workflow.DSTaskState getState()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getState_19, null,
        -7122574120112567347L);
      return ((com.cymelia.docushare.workflow.DSTaskState) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Raw ArrayList like getPredecessors. The two lists come from separate remote calls, so they are
   * not guaranteed to reflect one consistent moment.
   */
  public ArrayList getSuccessors()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getSuccessors_20, null,
        -6964904694839780212L);
      return ((ArrayList) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Integer result unboxed to int; it is distinct from getTemplateUID, which returns a String.
   */
  public int getTemplateId()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getTemplateId_21, null,
        -5863628649201522130L);
      return ((Integer) $result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns the template UID string exactly as invoke delivers it.
   */
  public String getTemplateUID()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getTemplateUID_22, null,
        3731141152128643650L);
      return ((String) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Casts the result to DSWorkflow; any lookup of the owning workflow happens remotely.
   */
  public com.cymelia.docushare.workflow.DSWorkflow getWorkflow()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getWorkflow_23, null,
        5473626389812657762L);
      return ((com.cymelia.docushare.workflow.DSWorkflow) $result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Boolean result unboxed. A null result would throw NullPointerException, not return false.
   */
  public boolean isRoot()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_isRoot_24, null,
        7675313907183588990L);
      return ((Boolean) $result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Void call with a single String argument; the name is passed through without local checks, so
   * null or empty names reach the server as given.
   */
  public void removeAttribute(String $param_String_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_removeAttribute_25, new Object[] {
        $param_String_1 }, 6567373935094810102L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Mirror of addPredecessor: same argument layout, but a different handle and hash select the
   * removal operation.
   */
  public void removePredecessor(
    com.cymelia.docushare.workflow.DSTask $param_DSTask_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_removePredecessor_26, new Object[] {
        $param_DSTask_1 }, 7356585080390114740L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Two arguments packed in declaration order; this overload must use the two-parameter handle,
   * whose types are (String, Serializable).
   */
  public void setAttribute(String $param_String_1,
                           Serializable $param_Serializable_2)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setAttribute_27, new Object[] {
        $param_String_1, $param_Serializable_2 }, -1868305656361294420L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The three-argument overload; the Class argument is the third array element, matching the
   * three-entry parameter array used in its lookup.
   */
  public void setAttribute(String $param_String_1,
                           Serializable $param_Serializable_2,
                           Class $param_Class_3)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setAttribute_28, new Object[] {
        $param_String_1, $param_Serializable_2,
        $param_Class_3 }, -1705197839865830924L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Sends the handle as the single argument; no local validation is done, so a null handle is
   * forwarded as null.
   */
  public void setDSGroupRole(com.cymelia.docushare.DSHandle $param_DSHandle_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setDSGroupRole_29, new Object[] {
        $param_DSHandle_1 }, 8455760448167682493L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The only call made through the handle resolved on the lock-content interface. The String
   * argument is forwarded unchanged.
   */
  public void setDSObjectHandle(String $param_String_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setDSObjectHandle_30, new Object[] {
        $param_String_1 }, 7104982885628944074L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Void, argument-free call; only its handle and hash separate it from forceDone.
   */
  public void setDone()
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setDone_31, null, 5780135415828257098L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The primitive long must be boxed to fit the Object array. Its box must be a Long to match the
   * Long.TYPE parameter of the handle; for example, 3600 becomes Long 3600.
   */
  public void setDuration(long $param_long_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setDuration_32,
        new Object[] { new Long($param_long_1) },
        -6704128985975431065L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setEarliestStartDate(Date $param_Date_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setEarliestStartDate_33, new Object[] {
        $param_Date_1 }, 6994499590828868465L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Both ints are boxed and placed in parameter order. Swapping the two array elements would swap
   * the values the server receives.
   */
  public void setLocation(int $param_int_1, int $param_int_2)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setLocation_34, new Object[] {
        Integer.valueOf($param_int_1),
        Integer.valueOf($param_int_2) }, 1584955867090452863L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The Point object is the single argument. This overload uses a different handle and hash from
   * the two-int overload above.
   */
  public void setLocation(Point $param_Point_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setLocation_35, new Object[] {
        $param_Point_1 }, -5298477244402239479L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Forwards the new name unchanged, with no local trimming or null check.
   */
  public void setName(String $param_String_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setName_36, new Object[] {
        $param_String_1 }, 1344297395548290975L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same single-String forwarding as setName, routed through the notes handle.
   */
  public void setNotes(String $param_String_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setNotes_37, new Object[] {
        $param_String_1 }, 8571358273891748051L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The primitive float is boxed as a Float to match the Float.TYPE lookup; for example, 0.25f
   * becomes Float 0.25. No local range check is done on the value.
   */
  public void setProgress(float $param_float_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setProgress_38,
        new Object[] { new Float($param_float_1) },
        -7148391885744113496L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Forwards the resource handle as given, sharing the DSHandle parameter type with
   * setDSGroupRole.
   */
  public void setResource(com.cymelia.docushare.DSHandle $param_DSHandle_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setResource_39, new Object[] {
        $param_DSHandle_1 }, 1458478240053798885L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The int is boxed with Integer.valueOf to fill the one-element array expected by the
   * Integer.TYPE handle.
   */
  public void setScopedID(int $param_int_1)
    throws com.cymelia.docushare.DSException, RemoteException {
    try {
      ref.invoke(this, $method_setScopedID_40, new Object[] {
        Integer.valueOf($param_int_1) }, -9199472327722417171L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
}
