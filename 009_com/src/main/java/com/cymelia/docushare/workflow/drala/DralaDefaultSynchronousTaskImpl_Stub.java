/*
 * Acts as the client-side proxy for a remote workflow task: every public method forwards its call
 * through the RemoteRef inherited from RemoteStub and returns whatever comes back. A static
 * initializer at the end resolves one reflective Method per operation, looked up by name and exact
 * parameter types on the remote task interfaces. It caches each interface or parameter Class it
 * needs in a static field, so each one is loaded at most once. Each call packs its arguments into
 * an Object array, boxing primitives, and passes that array, the matching Method and a fixed long
 * identifier to ref.invoke; it then casts or unboxes the result. Runtime, remote and DSException
 * failures pass through unchanged, while any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Final, so the forwarding in each method cannot be overridden. The class declares no instance
 * fields of its own: the only per-instance state is the reference handed to the constructor, and
 * every operation is relayed through it rather than answered locally.
 */
public final class DralaDefaultSynchronousTaskImpl_Stub extends RemoteStub implements com.cymelia.docushare.workflow.impl.RemoteDefaultDSSynchronousTask, com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask, com.cymelia.docushare.workflow.impl.RemoteDSTask {

  /**
   * Travels with the stub whenever it is serialized; the receiving side's copy of this class must
   * declare the same value, or deserialization fails with InvalidClassException.
   */
  private static final long serialVersionUID = 2L;

  /**
   * RemoteStub stores the given reference in the inherited ref field, which every forwarding
   * method dereferences. A null ref would therefore surface as a NullPointerException on the first
   * call, rethrown unchanged by the RuntimeException clause.
   */
  public DralaDefaultSynchronousTaskImpl_Stub(RemoteRef ref) {
    super(ref);
  }

  /**
   * Cached Class for the RemoteDSTask interface, on which every Method except the two callback
   * accessors is resolved. The static initializer fills it on its first lookup and reuses it on
   * every later one, so forName runs once for it.
   */
  static java.lang.Class remoteDSTaskClass;

  /**
   * Cached Class for DSTask, the single parameter type of the addPredecessor and removePredecessor
   * lookups.
   */
  static java.lang.Class dsTaskClass;

  /**
   * Cached Class for String, shared by every lookup with a String parameter: getAttribute,
   * removeAttribute, setAttribute, setDSTaskCallback, setName and setNotes.
   */
  static java.lang.Class stringClass;

  /**
   * Cached Class for RemoteDefaultDSSynchronousTask; only getDSTaskCallback and setDSTaskCallback
   * are resolved against it.
   */
  static java.lang.Class remoteDefaultDSSynchronousTaskClass;

  /**
   * Cached Class for Serializable, the second parameter type in both setAttribute lookups.
   */
  static java.lang.Class serializableClass;

  /**
   * Cached Class for Class itself, needed only for the third parameter of the three-argument
   * setAttribute.
   */
  static java.lang.Class classClass;

  /**
   * Cached Class for DSHandle, used by the setDSGroupRole and setResource lookups.
   */
  static java.lang.Class dsHandleClass;

  /**
   * Cached Class for Date, used only when resolving setEarliestStartDate.
   */
  static java.lang.Class dateClass;

  /**
   * Cached Class for java.awt.Point, used only by the Point overload of setLocation; the two-int
   * overload is matched with Integer.TYPE instead. None of these cache fields is final, because
   * the conditional assignments in the static initializer write them.
   */
  static java.lang.Class pointClass;

  /**
   * Takes no arguments, so null goes in place of the argument array. The long constant is sent
   * with the Method to identify the operation, and each method in this class passes a different
   * value.
   */
  public void abort() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
    } catch (RuntimeException e) {
      // RuntimeExceptions are caught first so they leave as-is; otherwise the final Exception
      // clause would wrap them in UnexpectedException.
      throw e;
    } catch (java.rmi.RemoteException e) {
      // RemoteException, which ref.invoke uses for communication failures, is declared by this
      // method and so propagates unchanged.
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      // DSException is the application exception the remote interface declares, so rethrowing it
      // unchanged lets callers still handle it by type.
      throw e;
    } catch (Exception e) {
      // ref.invoke is declared to throw Exception, so any other checked exception ends up here,
      // for example one raised on the far side that this signature does not declare. Wrapping it
      // in UnexpectedException, a RemoteException subclass, keeps the method within its throws
      // clause while keeping the original as the cause.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Assigned once in the static initializer and read on every abort call; the numeric suffix
   * matches its position in that initializer.
   */
  private static java.lang.reflect.Method $method_abort_0;

  /**
   * The DSTask argument is placed as-is in a one-element array, null included; no checking happens
   * on this side before the call.
   */
  public void addPredecessor(com.cymelia.docushare.workflow.DSTask $param_DSTask_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_addPredecessor_1, new java.lang.Object[] {$param_DSTask_0}, -4056868999967420665L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Resolved with DSTask as its only parameter type, the same type removePredecessor uses.
   */
  private static java.lang.reflect.Method $method_addPredecessor_1;

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError, so the static initializer needs no
   * catch for it. Because it is an Error, it escapes the NoSuchMethodException handler and fails
   * class initialization directly. Only the message is carried over; the original exception is not
   * attached as a cause.
   */
  static java.lang.Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Same shape as abort, with no arguments and no result: ref.invoke's return value is simply
   * discarded.
   */
  public void forceDone() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_forceDone_2;

  /**
   * Resolved on RemoteDSTask with an empty parameter list; a DSException reported through
   * ref.invoke reaches the caller as that same type.
   */
  public void forceReady() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_forceReady_3;

  /**
   * The cast to Object changes nothing, so the value keeps whatever runtime type ref.invoke
   * produced, and null comes back as null; callers must narrow it themselves.
   */
  public java.lang.Object getAttribute(java.lang.String $param_String_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getAttribute_4, new java.lang.Object[] {$param_String_0}, -7800346774713984066L);
      return ((java.lang.Object) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getAttribute_4;

  /**
   * If ref.invoke returned something that is not a DSHandle, the cast throws ClassCastException,
   * which as a RuntimeException is rethrown rather than wrapped. A null result passes the cast and
   * is returned.
   */
  public com.cymelia.docushare.DSHandle getDSGroupRole() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getDSGroupRole_5, null, -7414439970292929908L);
      return ((com.cymelia.docushare.DSHandle) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getDSGroupRole_5;

  /**
   * Its Method comes from RemoteDefaultDSSynchronousTask rather than RemoteDSTask; together with
   * setDSTaskCallback, it is one of only two operations resolved there.
   */
  public java.lang.String getDSTaskCallback() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getDSTaskCallback_6, null, 7723871561435254698L);
      return ((java.lang.String) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getDSTaskCallback_6;

  /**
   * Returns the DSTaskID from ref.invoke after a plain reference cast, which lets null through.
   */
  public com.cymelia.docushare.workflow.DSTaskID getDSTaskID() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getDSTaskID_7, null, -3389127895960926985L);
      return ((com.cymelia.docushare.workflow.DSTaskID) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getDSTaskID_7;

  /**
   * The primitive long travels as a Long, so the result is cast and then unboxed. A null result
   * makes longValue throw NullPointerException, which the RuntimeException clause passes through
   * unwrapped.
   */
  public long getDuration() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getDuration_8, null, -8674195604702705958L);
      return ((Long) result).longValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Looked up with an empty parameter list; setDuration has its own Method, resolved with
   * Long.TYPE.
   */
  private static java.lang.reflect.Method $method_getDuration_8;

  /**
   * Counterpart of setEarliestStartDate; the Date comes back through a plain cast, null allowed.
   */
  public java.util.Date getEarliestStartDate() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getEarliestStartDate_9, null, 3459002881962925184L);
      return ((java.util.Date) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getEarliestStartDate_9;

  /**
   * This class has no matching setter for the end date, so through this stub it can only be read.
   */
  public java.util.Date getEndDate() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getEndDate_10, null, -4343768589053738267L);
      return ((java.util.Date) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getEndDate_10;

  /**
   * A single getter returning a Point, while writing goes through either of two setLocation
   * overloads, each resolved to its own Method.
   */
  public java.awt.Point getLocation() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getLocation_11, null, -1822269378855733364L);
      return ((java.awt.Point) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getLocation_11;

  /**
   * String results need only a cast; a null name is returned as null rather than converted to
   * anything.
   */
  public java.lang.String getName() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getName_12, null, 6317137956467216454L);
      return ((java.lang.String) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getName_12;

  /**
   * Paired with setNotes. Like the other String getters, it casts without unboxing.
   */
  public java.lang.String getNotes() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getNotes_13, null, 1439440066336720400L);
      return ((java.lang.String) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getNotes_13;

  /**
   * The result is typed as the DSTask interface, and no cast to a concrete class is made here.
   */
  public com.cymelia.docushare.workflow.DSTask getParent() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getParent_14, null, -5576154698288760062L);
      return ((com.cymelia.docushare.workflow.DSTask) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getParent_14;

  /**
   * Returns a raw ArrayList. Its element types are not checked here, so any mismatch appears only
   * when the caller reads and casts the elements.
   */
  public java.util.ArrayList getPredecessors() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getPredecessors_15, null, -8892609140551249114L);
      return ((java.util.ArrayList) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getPredecessors_15;

  /**
   * Unboxed from Float, so a null result would fail in floatValue with a NullPointerException that
   * the first catch passes through. setProgress sends values the other way, boxed as Float.
   */
  public float getProgress() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getProgress_16, null, 7760517389683041827L);
      return ((Float) result).floatValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getProgress_16;

  /**
   * Reads the DSHandle that setResource sends. The stub caches neither value, so each call goes
   * through ref.invoke again.
   */
  public com.cymelia.docushare.DSHandle getResource() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getResource_17, null, 4882999769776515960L);
      return ((com.cymelia.docushare.DSHandle) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getResource_17;

  /**
   * int results arrive as Integer and are unboxed: a returned Integer 7 yields 7, while a null
   * result yields a NullPointerException instead of 0.
   */
  public int getScopedID() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getScopedID_18, null, 7965220928974192445L);
      return ((Integer) result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getScopedID_18;

  /**
   * A remote operation separate from getEarliestStartDate; nothing in this stub relates the two
   * dates.
   */
  public java.util.Date getStartDate() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getStartDate_19, null, -4207498389847345344L);
      return ((java.util.Date) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getStartDate_19;

  /**
   * Each call fetches the state anew through ref.invoke; the stub stores nothing between calls.
   */
  public com.cymelia.docushare.workflow.DSTaskState getState() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getState_20, null, -7122574120112567347L);
      return ((com.cymelia.docushare.workflow.DSTaskState) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getState_20;

  /**
   * Counterpart of getPredecessors, also returning a raw ArrayList. No method here adds or removes
   * successors directly; only predecessors are edited through this stub.
   */
  public java.util.ArrayList getSuccessors() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getSuccessors_21, null, -6964904694839780212L);
      return ((java.util.ArrayList) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getSuccessors_21;

  /**
   * Unboxed from Integer in the same way as getScopedID; getTemplateUID is a separate operation
   * that returns a String.
   */
  public int getTemplateId() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getTemplateId_22, null, -5863628649201522130L);
      return ((Integer) result).intValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getTemplateId_22;

  /**
   * Plain String cast of the invoke result, with null passed through.
   */
  public java.lang.String getTemplateUID() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getTemplateUID_23, null, 3731141152128643650L);
      return ((java.lang.String) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getTemplateUID_23;

  /**
   * Cast to the DSWorkflow interface type; a value of any other type would surface as a rethrown
   * ClassCastException.
   */
  public com.cymelia.docushare.workflow.DSWorkflow getWorkflow() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_getWorkflow_24, null, 5473626389812657762L);
      return ((com.cymelia.docushare.workflow.DSWorkflow) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_getWorkflow_24;

  /**
   * The boolean arrives as a Boolean and is unboxed with booleanValue; a null result raises
   * NullPointerException rather than reading as false.
   */
  public boolean isRoot() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, $method_isRoot_25, null, 7675313907183588990L);
      return ((Boolean) result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_isRoot_25;

  /**
   * Sends only the key. Since ref.invoke's result is ignored, nothing here tells the caller
   * whether the key was present.
   */
  public void removeAttribute(java.lang.String $param_String_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_removeAttribute_26, new java.lang.Object[] {$param_String_0}, 6567373935094810102L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_removeAttribute_26;

  /**
   * Resolved with the same DSTask parameter type as addPredecessor, so both lookups share the
   * dsTaskClass cache.
   */
  public void removePredecessor(com.cymelia.docushare.workflow.DSTask $param_DSTask_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_removePredecessor_27, new java.lang.Object[] {$param_DSTask_0}, 7356585080390114740L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_removePredecessor_27;

  /**
   * Two-argument overload. It and the three-argument form are distinct Methods with distinct
   * identifiers, and Java's compile-time overload choice decides which remote operation runs. The
   * signature requires the value to be Serializable.
   */
  public void setAttribute(java.lang.String $param_String_0, java.io.Serializable $param_Serializable_1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setAttribute_28, new java.lang.Object[] {$param_String_0, $param_Serializable_1}, -1868305656361294420L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setAttribute_28;

  /**
   * Adds a Class argument in the third array slot, after the key and the value.
   */
  public void setAttribute(java.lang.String $param_String_0, java.io.Serializable $param_Serializable_1, java.lang.Class $param_Class_2) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setAttribute_29, new java.lang.Object[] {$param_String_0, $param_Serializable_1, $param_Class_2}, -1705197839865830924L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setAttribute_29;

  /**
   * Sends the handle in a one-element array; getDSGroupRole is the matching read.
   */
  public void setDSGroupRole(com.cymelia.docushare.DSHandle $param_DSHandle_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setDSGroupRole_30, new java.lang.Object[] {$param_DSHandle_0}, 8455760448167682493L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setDSGroupRole_30;

  /**
   * The second of the two operations resolved on RemoteDefaultDSSynchronousTask; the callback is
   * sent as a String.
   */
  public void setDSTaskCallback(java.lang.String $param_String_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setDSTaskCallback_31, new java.lang.Object[] {$param_String_0}, -8976900836579260719L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setDSTaskCallback_31;

  /**
   * A remote operation separate from forceDone, although both take no arguments and return
   * nothing.
   */
  public void setDone() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setDone_32, null, 5780135415828257098L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setDone_32;

  /**
   * The long is boxed into a Long because the argument array holds Objects. The static lookup
   * still uses Long.TYPE, since the remote method's parameter is the primitive type.
   */
  public void setDuration(long $param_long_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setDuration_33, new java.lang.Object[] {new java.lang.Long($param_long_0)}, -6704128985975431065L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setDuration_33;

  /**
   * The Date is placed in the array as-is, null included.
   */
  public void setEarliestStartDate(java.util.Date $param_Date_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setEarliestStartDate_34, new java.lang.Object[] {$param_Date_0}, 6994499590828868465L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setEarliestStartDate_34;

  /**
   * Both ints are boxed separately and in order, so setLocation(3, 5) sends {Integer 3, Integer
   * 5}. The lookup uses Integer.TYPE twice, which selects this overload rather than the Point one.
   */
  public void setLocation(int $param_int_0, int $param_int_1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setLocation_35, new java.lang.Object[] {new java.lang.Integer($param_int_0), new java.lang.Integer($param_int_1)}, 1584955867090452863L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setLocation_35;

  /**
   * The Point goes into the array unchanged, as a single element.
   */
  public void setLocation(java.awt.Point $param_Point_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setLocation_36, new java.lang.Object[] {$param_Point_0}, -5298477244402239479L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setLocation_36;

  /**
   * Sends the name as the only element; getName is the matching read.
   */
  public void setName(java.lang.String $param_String_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setName_37, new java.lang.Object[] {$param_String_0}, 1344297395548290975L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setName_37;

  /**
   * Same single-String forwarding as setName, against its own Method and identifier.
   */
  public void setNotes(java.lang.String $param_String_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setNotes_38, new java.lang.Object[] {$param_String_0}, 8571358273891748051L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setNotes_38;

  /**
   * The float is boxed into a Float, so 0.5f is sent as Float 0.5; the lookup matches it with
   * Float.TYPE.
   */
  public void setProgress(float $param_float_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setProgress_39, new java.lang.Object[] {new java.lang.Float($param_float_0)}, -7148391885744113496L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setProgress_39;

  /**
   * Sends the handle that getResource later reads back through a separate remote call.
   */
  public void setResource(com.cymelia.docushare.DSHandle $param_DSHandle_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setResource_40, new java.lang.Object[] {$param_DSHandle_0}, 1458478240053798885L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setResource_40;

  /**
   * Boxed into an Integer here and matched by Integer.TYPE in the static lookup.
   */
  public void setScopedID(int $param_int_0) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
    try {
      ref.invoke(this, $method_setScopedID_41, new java.lang.Object[] {new java.lang.Integer($param_int_0)}, -9199472327722417171L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (com.cymelia.docushare.DSException e) {
      throw e;
    } catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method $method_setScopedID_41;

  static {
    // Runs once at class initialization, which happens before any instance can exist, so every
    // Method field is set before the first forwarding call. The block comes after all field
    // declarations, so any initializer added to those fields would run first and be replaced by
    // these lookups.
    try {
      // On this first lookup remoteDSTaskClass is still null, so the conditional loads the
      // interface and stores it; every later line finds it set and reuses it.
      $method_abort_0 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort", new java.lang.Class[] {});
      // The parameter array decides which overload getMethod returns; here DSTask is loaded and
      // cached for removePredecessor to reuse.
      $method_addPredecessor_1 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new java.lang.Class[] {dsTaskClass != null ? dsTaskClass : (dsTaskClass = classForName("com.cymelia.docushare.workflow.DSTask"))});
      $method_forceDone_2 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new java.lang.Class[] {});
      $method_forceReady_3 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady", new java.lang.Class[] {});
      $method_getAttribute_4 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
      $method_getDSGroupRole_5 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new java.lang.Class[] {});
      // Loads RemoteDefaultDSSynchronousTask on first use; the setDSTaskCallback lookup later
      // finds the cached Class.
      $method_getDSTaskCallback_6 = (remoteDefaultDSSynchronousTaskClass != null ? remoteDefaultDSSynchronousTaskClass : (remoteDefaultDSSynchronousTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDefaultDSSynchronousTask"))).getMethod("getDSTaskCallback", new java.lang.Class[] {});
      $method_getDSTaskID_7 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new java.lang.Class[] {});
      $method_getDuration_8 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new java.lang.Class[] {});
      $method_getEarliestStartDate_9 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new java.lang.Class[] {});
      $method_getEndDate_10 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new java.lang.Class[] {});
      $method_getLocation_11 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new java.lang.Class[] {});
      $method_getName_12 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new java.lang.Class[] {});
      $method_getNotes_13 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new java.lang.Class[] {});
      $method_getParent_14 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new java.lang.Class[] {});
      $method_getPredecessors_15 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new java.lang.Class[] {});
      $method_getProgress_16 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new java.lang.Class[] {});
      $method_getResource_17 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new java.lang.Class[] {});
      $method_getScopedID_18 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new java.lang.Class[] {});
      $method_getStartDate_19 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new java.lang.Class[] {});
      $method_getState_20 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new java.lang.Class[] {});
      $method_getSuccessors_21 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new java.lang.Class[] {});
      $method_getTemplateId_22 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new java.lang.Class[] {});
      $method_getTemplateUID_23 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new java.lang.Class[] {});
      $method_getWorkflow_24 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new java.lang.Class[] {});
      $method_isRoot_25 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new java.lang.Class[] {});
      $method_removeAttribute_26 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
      $method_removePredecessor_27 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new java.lang.Class[] {dsTaskClass != null ? dsTaskClass : (dsTaskClass = classForName("com.cymelia.docushare.workflow.DSTask"))});
      // The two setAttribute lookups differ only in their parameter arrays: two entries here,
      // three in the next.
      $method_setAttribute_28 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), serializableClass != null ? serializableClass : (serializableClass = classForName("java.io.Serializable"))});
      $method_setAttribute_29 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), serializableClass != null ? serializableClass : (serializableClass = classForName("java.io.Serializable")), classClass != null ? classClass : (classClass = classForName("java.lang.Class"))});
      $method_setDSGroupRole_30 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new java.lang.Class[] {dsHandleClass != null ? dsHandleClass : (dsHandleClass = classForName("com.cymelia.docushare.DSHandle"))});
      $method_setDSTaskCallback_31 = (remoteDefaultDSSynchronousTaskClass != null ? remoteDefaultDSSynchronousTaskClass : (remoteDefaultDSSynchronousTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDefaultDSSynchronousTask"))).getMethod("setDSTaskCallback", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
      $method_setDone_32 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new java.lang.Class[] {});
      // Primitive parameters are matched with Long.TYPE, Integer.TYPE and Float.TYPE. Passing the
      // boxed classes instead would not match, and getMethod would throw NoSuchMethodException.
      $method_setDuration_33 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new java.lang.Class[] {java.lang.Long.TYPE});
      $method_setEarliestStartDate_34 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new java.lang.Class[] {dateClass != null ? dateClass : (dateClass = classForName("java.util.Date"))});
      // The two setLocation lookups are told apart by their parameters: two Integer.TYPE entries
      // here, one Point in the next.
      $method_setLocation_35 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.Integer.TYPE});
      $method_setLocation_36 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new java.lang.Class[] {pointClass != null ? pointClass : (pointClass = classForName("java.awt.Point"))});
      $method_setName_37 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
      $method_setNotes_38 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
      $method_setProgress_39 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new java.lang.Class[] {java.lang.Float.TYPE});
      $method_setResource_40 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new java.lang.Class[] {dsHandleClass != null ? dsHandleClass : (dsHandleClass = classForName("com.cymelia.docushare.DSHandle"))});
      $method_setScopedID_41 = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = classForName("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new java.lang.Class[] {java.lang.Integer.TYPE});
    } catch (NoSuchMethodException e) {
      // A misspelt name or a wrong parameter list raises NoSuchMethodException, which becomes
      // NoSuchMethodError with a fixed message. Being an Error, it fails class initialization, and
      // any later attempt to use the class then fails too.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
}
