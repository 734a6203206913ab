/*
 * Client-side proxy for a remote asynchronous workflow task. It forwards every operation of
 * RemoteDSTask over Java RMI through the RemoteRef given to the constructor. The static block runs
 * once per class load and resolves one java.lang.reflect.Method for each of the forty operations.
 * While doing so it loads parameter types through loadClass and caches them in shared static Class
 * fields. Each public method puts its arguments into an Object array, boxing primitives, then
 * calls ref.invoke with the matching Method and an operation hash, and casts or unboxes the reply.
 * Failures are filtered the same way in every method: runtime, remote and DSException failures
 * pass through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSAsynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Implements both remote interfaces, so a client can cast it to either one. Every method lookup
 * below is made on RemoteDSTask, though, so calls are identified by that interface's signatures.
 * RemoteStub supplies the inherited ref field and the equals and hashCode behaviour of
 * RemoteObject, which compares stubs by remote reference rather than by local instance.
 */
public final class DralaAsynchronousTaskImpl_Stub extends RemoteStub implements RemoteDSAsynchronousTask, RemoteDSTask {
  /**
   * Fixes the serialized form of the stub, which crosses between virtual machines whenever a task
   * reference is passed or returned. Changing it can leave stubs written by one side unreadable by
   * the other.
   */
  private static final long serialVersionUID = 2;
  
  /**
   * One reflective handle per remote operation, assigned only in the static block below. The
   * numeric suffix keeps overloads apart: setAttribute_27 and _28, and setLocation_33 and _34,
   * name different signatures, and each must stay paired with its own public method.
   */
  private static java.lang.reflect.Method $method_abort_0;
  private static java.lang.reflect.Method $method_addPredecessor_1;
  private static java.lang.reflect.Method $method_forceDone_2;
  private static java.lang.reflect.Method $method_forceReady_3;
  private static java.lang.reflect.Method $method_getAttribute_4;
  private static java.lang.reflect.Method $method_getDSGroupRole_5;
  private static java.lang.reflect.Method $method_getDSTaskID_6;
  private static java.lang.reflect.Method $method_getDuration_7;
  private static java.lang.reflect.Method $method_getEarliestStartDate_8;
  private static java.lang.reflect.Method $method_getEndDate_9;
  private static java.lang.reflect.Method $method_getLocation_10;
  private static java.lang.reflect.Method $method_getName_11;
  private static java.lang.reflect.Method $method_getNotes_12;
  private static java.lang.reflect.Method $method_getParent_13;
  private static java.lang.reflect.Method $method_getPredecessors_14;
  private static java.lang.reflect.Method $method_getProgress_15;
  private static java.lang.reflect.Method $method_getResource_16;
  private static java.lang.reflect.Method $method_getScopedID_17;
  private static java.lang.reflect.Method $method_getStartDate_18;
  private static java.lang.reflect.Method $method_getState_19;
  private static java.lang.reflect.Method $method_getSuccessors_20;
  private static java.lang.reflect.Method $method_getTemplateId_21;
  private static java.lang.reflect.Method $method_getTemplateUID_22;
  private static java.lang.reflect.Method $method_getWorkflow_23;
  private static java.lang.reflect.Method $method_isRoot_24;
  private static java.lang.reflect.Method $method_removeAttribute_25;
  private static java.lang.reflect.Method $method_removePredecessor_26;
  private static java.lang.reflect.Method $method_setAttribute_27;
  private static java.lang.reflect.Method $method_setAttribute_28;
  private static java.lang.reflect.Method $method_setDSGroupRole_29;
  private static java.lang.reflect.Method $method_setDone_30;
  private static java.lang.reflect.Method $method_setDuration_31;
  private static java.lang.reflect.Method $method_setEarliestStartDate_32;
  private static java.lang.reflect.Method $method_setLocation_33;
  private static java.lang.reflect.Method $method_setLocation_34;
  private static java.lang.reflect.Method $method_setName_35;
  private static java.lang.reflect.Method $method_setNotes_36;
  private static java.lang.reflect.Method $method_setProgress_37;
  private static java.lang.reflect.Method $method_setResource_38;
  private static java.lang.reflect.Method $method_setScopedID_39;

  /**
   * Lazily filled Class caches shared by the static block. Each stays null until the first lookup
   * that needs it calls loadClass, and later lookups reuse the stored Class. They are static, so
   * one set serves every stub instance.
   */
  static java.lang.Class remoteDSTaskClass;
  static java.lang.Class dsTaskClass;
  static java.lang.Class stringClass;
  static java.lang.Class serializableClass;
  static java.lang.Class classClass;
  static java.lang.Class dsHandleClass;
  static java.lang.Class dateClass;
  static java.lang.Class pointClass;

  static {
    try {
      // Each Method is taken from the RemoteDSTask interface rather than from this class, so it
      // carries the interface's declared signature. An empty Class array selects the no-argument
      // form.
      $method_abort_0 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("abort", new java.lang.Class[] {});
      // getMethod matches parameter types exactly, with no widening. Looking up addPredecessor
      // with a subtype of DSTask instead of DSTask would throw NoSuchMethodException.
      $method_addPredecessor_1 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("addPredecessor", new java.lang.Class[] {(dsTaskClass != null) ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
      $method_forceDone_2 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("forceDone", new java.lang.Class[] {});
      $method_forceReady_3 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("forceReady", new java.lang.Class[] {});
      $method_getAttribute_4 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getAttribute", new java.lang.Class[] {(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
      $method_getDSGroupRole_5 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getDSGroupRole", new java.lang.Class[] {});
      $method_getDSTaskID_6 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getDSTaskID", new java.lang.Class[] {});
      $method_getDuration_7 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getDuration", new java.lang.Class[] {});
      $method_getEarliestStartDate_8 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getEarliestStartDate", new java.lang.Class[] {});
      $method_getEndDate_9 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getEndDate", new java.lang.Class[] {});
      $method_getLocation_10 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getLocation", new java.lang.Class[] {});
      $method_getName_11 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getName", new java.lang.Class[] {});
      $method_getNotes_12 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getNotes", new java.lang.Class[] {});
      $method_getParent_13 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getParent", new java.lang.Class[] {});
      $method_getPredecessors_14 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getPredecessors", new java.lang.Class[] {});
      $method_getProgress_15 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getProgress", new java.lang.Class[] {});
      $method_getResource_16 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getResource", new java.lang.Class[] {});
      $method_getScopedID_17 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getScopedID", new java.lang.Class[] {});
      $method_getStartDate_18 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getStartDate", new java.lang.Class[] {});
      $method_getState_19 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getState", new java.lang.Class[] {});
      $method_getSuccessors_20 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getSuccessors", new java.lang.Class[] {});
      $method_getTemplateId_21 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getTemplateId", new java.lang.Class[] {});
      $method_getTemplateUID_22 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getTemplateUID", new java.lang.Class[] {});
      $method_getWorkflow_23 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("getWorkflow", new java.lang.Class[] {});
      $method_isRoot_24 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("isRoot", new java.lang.Class[] {});
      $method_removeAttribute_25 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("removeAttribute", new java.lang.Class[] {(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
      $method_removePredecessor_26 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("removePredecessor", new java.lang.Class[] {(dsTaskClass != null) ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
      // The two setAttribute lookups differ only by the trailing Class parameter. getMethod picks
      // the overload from this exact type list, so each public overload gets its own Method.
      $method_setAttribute_27 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setAttribute", new java.lang.Class[] {(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (serializableClass != null) ? serializableClass : (serializableClass = loadClass("java.io.Serializable"))});
      $method_setAttribute_28 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setAttribute", new java.lang.Class[] {(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (serializableClass != null) ? serializableClass : (serializableClass = loadClass("java.io.Serializable")), (classClass != null) ? classClass : (classClass = loadClass("java.lang.Class"))});
      $method_setDSGroupRole_29 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setDSGroupRole", new java.lang.Class[] {(dsHandleClass != null) ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
      $method_setDone_30 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setDone", new java.lang.Class[] {});
      // Primitive parameters use class literals such as long.class directly, because Class.forName
      // cannot resolve primitive names and loadClass would fail for them.
      $method_setDuration_31 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setDuration", new java.lang.Class[] {long.class});
      $method_setEarliestStartDate_32 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setEarliestStartDate", new java.lang.Class[] {(dateClass != null) ? dateClass : (dateClass = loadClass("java.util.Date"))});
      // The int, int form of setLocation is resolved here and the Point form on the next line.
      // Both share a name, so only the Class arrays tell them apart.
      $method_setLocation_33 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setLocation", new java.lang.Class[] {int.class, int.class});
      $method_setLocation_34 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setLocation", new java.lang.Class[] {(pointClass != null) ? pointClass : (pointClass = loadClass("java.awt.Point"))});
      $method_setName_35 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setName", new java.lang.Class[] {(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
      $method_setNotes_36 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setNotes", new java.lang.Class[] {(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))});
      $method_setProgress_37 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setProgress", new java.lang.Class[] {float.class});
      $method_setResource_38 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setResource", new java.lang.Class[] {(dsHandleClass != null) ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
      $method_setScopedID_39 = ((remoteDSTaskClass != null) ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))) .getMethod("setScopedID", new java.lang.Class[] {int.class});
    } catch (java.lang.NoSuchMethodException e) {
      // Throwing an Error aborts class initialization: the Error leaves the static block
      // unwrapped, the class is left unusable, and later attempts to use it raise
      // NoClassDefFoundError. A failed loadClass escapes the same way, since its
      // NoClassDefFoundError is not caught here.
      throw new java.lang.NoSuchMethodError("stub class initialization failed");
    }
  }

  /**
   * RemoteStub stores the given reference in the inherited ref field, which every method below
   * calls through; the stub keeps no other per-instance state. If null is passed, construction
   * still succeeds, but each later call fails with NullPointerException, and the RuntimeException
   * branch rethrows it.
   */
  public DralaAsynchronousTaskImpl_Stub(RemoteRef ref) {
    super(ref);
  }

  public void abort()
      throws DSException, RemoteException {
    try {
      // A no-argument call passes null as the argument array. The long literal is the operation
      // hash that RemoteRef.invoke takes with the Method to identify the operation, so it belongs
      // to this exact signature. For a void operation the returned object is discarded.
      ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (DSException e) {
      // DSException is declared by the interface, so a DSException arriving from the call reaches
      // the caller as the same type a direct call would throw.
      throw e;
    } catch (Exception e) {
      // RemoteRef.invoke is declared to throw Exception, so a catch-all is required for this
      // method to keep its narrower throws clause. Any other checked failure becomes
      // UnexpectedException, a RemoteException subclass, which keeps the declared contract.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void addPredecessor(DSTask $param_DSTask_1)
      throws DSException, RemoteException {
    try {
      // The task argument goes in a one-element array and is marshalled by RMI. It must therefore
      // be serializable or an exported remote object, or marshalling fails before the server is
      // reached.
      ref.invoke(this, $method_addPredecessor_1, new java.lang.Object[] {$param_DSTask_1}, -4056868999967420665L);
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

  // Resolves a class by name for the remote method lookups.
  static java.lang.Class loadClass(java.lang.String className) {
    // Class.forName with one argument resolves through the loader that defined this stub, so every
    // name must be visible from there.
    try {
      return java.lang.Class.forName(className);
    } catch (java.lang.ClassNotFoundException e) {
      // ClassNotFoundException is checked and cannot leave a static initializer, so it becomes
      // NoClassDefFoundError with the same message. Like the NoSuchMethodError above, this stops
      // class initialization.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

  public void forceDone()
      throws DSException, RemoteException {
    try {
      // Follows the same pattern as abort: no arguments and the reply is ignored. Only the Method
      // and the hash distinguish the two calls, so they must stay paired with each other.
      ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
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

  public void forceReady()
      throws DSException, RemoteException {
    try {
      // A third no-argument void operation, with its own Method and hash.
      ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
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

  public java.lang.Object getAttribute(java.lang.String $param_String_1)
      throws DSException, RemoteException {
    try {
      // The cast to Object cannot fail. The result is whatever object the call returns for the
      // attribute name, after unmarshalling, and may be null.
      return (java.lang.Object) ref.invoke(this, $method_getAttribute_4, new java.lang.Object[] {$param_String_1}, -7800346774713984066L);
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

  public DSHandle getDSGroupRole()
      throws DSException, RemoteException {
    try {
      // The cast only checks that the unmarshalled reply is a DSHandle. Any other type raises
      // ClassCastException, which leaves through the RuntimeException branch.
      return (DSHandle) ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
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

  public DSTaskID getDSTaskID()
      throws DSException, RemoteException {
    try {
      // DSTaskID replies are checked the same way, by a plain cast with no further validation.
      return (DSTaskID) ref.invoke(this, $method_getDSTaskID_6, null, -3389127895960926985L);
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

  public long getDuration()
      throws DSException, RemoteException {
    try {
      // The reply is cast to Long and then auto-unboxed to the primitive return type. A null reply
      // throws NullPointerException here and a non-Long reply throws ClassCastException; both are
      // rethrown unchanged.
      return (Long) ref.invoke(this, $method_getDuration_7, null, -8674195604702705958L);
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

  public java.util.Date getEarliestStartDate()
      throws DSException, RemoteException {
    try {
      // Date replies are cast directly. A null Date passes through to the caller as null, because
      // no unboxing is involved.
      return (java.util.Date) ref.invoke(this, $method_getEarliestStartDate_8, null, 3459002881962925184L);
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

  public java.util.Date getEndDate()
      throws DSException, RemoteException {
    try {
      return (java.util.Date) ref.invoke(this, $method_getEndDate_9, null, -4343768589053738267L);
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

  public java.awt.Point getLocation()
      throws DSException, RemoteException {
    try {
      // The reply is a java.awt.Point, so that class must be loadable on the client for the reply
      // to unmarshal.
      return (java.awt.Point) ref.invoke(this, $method_getLocation_10, null, -1822269378855733364L);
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

  public java.lang.String getName()
      throws DSException, RemoteException {
    try {
      return (java.lang.String) ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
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

  public java.lang.String getNotes()
      throws DSException, RemoteException {
    try {
      return (java.lang.String) ref.invoke(this, $method_getNotes_12, null, 1439440066336720400L);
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

  public DSTask getParent()
      throws DSException, RemoteException {
    try {
      // The parent arrives as a DSTask. If the object sent back is an exported remote object, RMI
      // hands the client a stub for it, and calls on the parent cross the network in turn.
      return (DSTask) ref.invoke(this, $method_getParent_13, null, -5576154698288760062L);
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

  public java.util.ArrayList getPredecessors()
      throws DSException, RemoteException {
    try {
      // Only the list type is checked here; elements are not inspected. A wrong element type shows
      // up later, when the caller casts an element.
      return (java.util.ArrayList) ref.invoke(this, $method_getPredecessors_14, null, -8892609140551249114L);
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

  public float getProgress()
      throws DSException, RemoteException {
    try {
      // A Float reply is auto-unboxed the same way getDuration unboxes a Long, with the same null
      // and type failures.
      return (Float) ref.invoke(this, $method_getProgress_15, null, 7760517389683041827L);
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

  public DSHandle getResource()
      throws DSException, RemoteException {
    try {
      return (DSHandle) ref.invoke(this, $method_getResource_16, null, 4882999769776515960L);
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

  public int getScopedID()
      throws DSException, RemoteException {
    try {
      // Here the unboxing is written out as intValue on a separate result variable. It behaves
      // like the auto-unboxing in getDuration, failing with ClassCastException or
      // NullPointerException on a wrong or null reply.
      Object $result = ref.invoke(this, $method_getScopedID_17, null, 7965220928974192445L);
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

  public java.util.Date getStartDate()
      throws DSException, RemoteException {
    try {
      return (java.util.Date) ref.invoke(this, $method_getStartDate_18, null, -4207498389847345344L);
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

  public DSTaskState getState()
      throws DSException, RemoteException {
    try {
      // The state object is cast as it was unmarshalled, with no conversion done on this side.
      return (DSTaskState) ref.invoke(this, $method_getState_19, null, -7122574120112567347L);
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

  public java.util.ArrayList getSuccessors()
      throws DSException, RemoteException {
    try {
      // Mirrors getPredecessors, with the same unchecked element types.
      return (java.util.ArrayList) ref.invoke(this, $method_getSuccessors_20, null, -6964904694839780212L);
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

  public int getTemplateId()
      throws DSException, RemoteException {
    try {
      // Unwraps an Integer exactly as getScopedID does, and can fail on the same wrong or null
      // replies.
      Object $result = ref.invoke(this, $method_getTemplateId_21, null, -5863628649201522130L);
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

  public java.lang.String getTemplateUID()
      throws DSException, RemoteException {
    try {
      return (java.lang.String) ref.invoke(this, $method_getTemplateUID_22, null, 3731141152128643650L);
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

  public DSWorkflow getWorkflow()
      throws DSException, RemoteException {
    try {
      // The reply must implement DSWorkflow on the client; otherwise the cast throws
      // ClassCastException.
      return (DSWorkflow) ref.invoke(this, $method_getWorkflow_23, null, 5473626389812657762L);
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

  public boolean isRoot()
      throws DSException, RemoteException {
    try {
      Object $result = ref.invoke(this, $method_isRoot_24, null, 7675313907183588990L);
      // A Boolean reply is unwrapped with booleanValue. A null reply throws NullPointerException
      // before any result reaches the caller.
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

  public void removeAttribute(java.lang.String $param_String_1)
      throws DSException, RemoteException {
    try {
      // The argument array always has one slot. A null name is placed in it and marshalled as
      // null, because the stub checks no argument before the call.
      ref.invoke(this, $method_removeAttribute_25, new java.lang.Object[] {$param_String_1}, 6567373935094810102L);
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

  public void removePredecessor(DSTask $param_DSTask_1)
      throws DSException, RemoteException {
    try {
      // Counterpart of addPredecessor, with its own Method and hash. The task is marshalled the
      // same way, so the same serializable-or-remote requirement applies.
      ref.invoke(this, $method_removePredecessor_26, new java.lang.Object[] {$param_DSTask_1}, 7356585080390114740L);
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

  public void setAttribute(java.lang.String $param_String_1, java.io.Serializable $param_Serializable_2)
      throws DSException, RemoteException {
    try {
      // Two-argument overload. The value is typed Serializable, matching the parameter list
      // resolved for setAttribute_27, and travels with the name in a two-element array.
      ref.invoke(this, $method_setAttribute_27, new java.lang.Object[] {$param_String_1, $param_Serializable_2}, -1868305656361294420L);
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

  public void setAttribute(java.lang.String $param_String_1, java.io.Serializable $param_Serializable_2, java.lang.Class $param_Class_3)
      throws DSException, RemoteException {
    try {
      // The three-argument overload also sends a Class object through marshalling. The class it
      // names must therefore be resolvable on the receiving side.
      ref.invoke(this, $method_setAttribute_28, new java.lang.Object[] {$param_String_1, $param_Serializable_2, $param_Class_3}, -1705197839865830924L);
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

  public void setDSGroupRole(DSHandle $param_DSHandle_1)
      throws DSException, RemoteException {
    try {
      // The handle is marshalled as a single argument; no check is made here on what it refers to.
      ref.invoke(this, $method_setDSGroupRole_29, new java.lang.Object[] {$param_DSHandle_1}, 8455760448167682493L);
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

  public void setDone()
      throws DSException, RemoteException {
    try {
      // No-argument void call, dispatched by its own Method and hash like abort and forceDone.
      ref.invoke(this, $method_setDone_30, null, 5780135415828257098L);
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

  public void setDuration(long $param_long_1)
      throws DSException, RemoteException {
    try {
      // The primitive is boxed into a Long because the argument array holds only objects. The
      // Method resolved with long.class records the declared parameter type for the reference.
      ref.invoke(this, $method_setDuration_31, new java.lang.Object[] {new java.lang.Long($param_long_1)}, -6704128985975431065L);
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

  public void setEarliestStartDate(java.util.Date $param_Date_1)
      throws DSException, RemoteException {
    try {
      // A null date is passed along as null; the stub does not validate it.
      ref.invoke(this, $method_setEarliestStartDate_32, new java.lang.Object[] {$param_Date_1}, 6994499590828868465L);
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

  public void setLocation(int $param_int_1, int $param_int_2)
      throws DSException, RemoteException {
    try {
      // Both ints are boxed separately and kept in parameter order, matching the int, int
      // signature held by setLocation_33.
      ref.invoke(this, $method_setLocation_33, new java.lang.Object[] {new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2)}, 1584955867090452863L);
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

  public void setLocation(java.awt.Point $param_Point_1)
      throws DSException, RemoteException {
    try {
      // This overload sends the Point object itself through marshalling, rather than two boxed
      // integers, and uses the separate setLocation_34 handle.
      ref.invoke(this, $method_setLocation_34, new java.lang.Object[] {$param_Point_1}, -5298477244402239479L);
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

  public void setName(java.lang.String $param_String_1)
      throws DSException, RemoteException {
    try {
      // A single String argument travels in a one-element array, the same pattern setNotes uses
      // below with a different Method and hash.
      ref.invoke(this, $method_setName_35, new java.lang.Object[] {$param_String_1}, 1344297395548290975L);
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

  public void setNotes(java.lang.String $param_String_1)
      throws DSException, RemoteException {
    try {
      ref.invoke(this, $method_setNotes_36, new java.lang.Object[] {$param_String_1}, 8571358273891748051L);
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

  public void setProgress(float $param_float_1)
      throws DSException, RemoteException {
    try {
      // The float is boxed into a Float so it fits the object array. The stub places no range
      // check on the progress value.
      ref.invoke(this, $method_setProgress_37, new java.lang.Object[] {new java.lang.Float($param_float_1)}, -7148391885744113496L);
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

  public void setResource(DSHandle $param_DSHandle_1)
      throws DSException, RemoteException {
    try {
      // The resource handle is marshalled like the group-role handle in setDSGroupRole, with its
      // own Method and hash.
      ref.invoke(this, $method_setResource_38, new java.lang.Object[] {$param_DSHandle_1}, 1458478240053798885L);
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

  public void setScopedID(int $param_int_1)
      throws DSException, RemoteException {
    try {
      // The int is boxed into an Integer for the argument array, the same way setLocation boxes
      // its coordinates.
      ref.invoke(this, $method_setScopedID_39, new java.lang.Object[] {new java.lang.Integer($param_int_1)}, -9199472327722417171L);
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
