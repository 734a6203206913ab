/*
 * Acts as the client-side RMI proxy for a remote synchronous workflow task. Each task operation is
 * forwarded through the RemoteRef handed to the constructor, which sends the arguments to the
 * server object and returns its reply. The static initializer resolves one
 * java.lang.reflect.Method per remote operation from RemoteDSTask before any instance exists. Each
 * public method then passes its cached Method, an argument array and a fixed long hash to
 * RemoteRef.invoke. Replies for primitive return types arrive boxed and are unboxed here. Runtime
 * exceptions, RemoteException and DSException reach callers unchanged, while any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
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
 * Implements both remote interfaces so a client can hold it as either type. Every method this
 * final class must provide for either interface is implemented below, and all of them invoke
 * through Method objects looked up on RemoteDSTask.
 */
public final class DralaSynchronousTaskImpl_Stub
    extends RemoteStub
    implements RemoteDSSynchronousTask, RemoteDSTask {
  /**
   * RemoteStub instances are serializable, so this value fixes the stream version of the stub; a
   * stub written with one value and read against a class with another fails with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 2;
  
  /**
   * Each of these Method fields names one remote operation and is passed to RemoteRef.invoke by
   * its matching public method. All are assigned in the static initializer, so none is null once
   * the class has initialized.
   */
  private static Method kABORT;
  
  private static Method kADD_PREDECESSOR;
  
  private static Method kFORCE_DONE;
  
  private static Method kFORCE_READY;
  
  private static Method kGET_ATTRIBUTE;
  
  private static Method kGET_DS_GROUP_ROLE;
  
  private static Method kGET_DS_TASK_ID;
  
  private static Method kGET_DURATION;
  
  private static Method kGET_EARLIEST_START_DATE;
  
  private static Method kGET_END_DATE;
  
  private static Method kGET_LOCATION;
  
  private static Method kGET_NAME;
  
  private static Method kGET_NOTES;
  
  private static Method kGET_PARENT;
  
  private static Method kGET_PREDECESSORS;
  
  private static Method kGET_PROGRESS;
  
  private static Method kGET_RESOURCE;
  
  private static Method kGET_SCOPED_ID;
  
  private static Method kGET_START_DATE;
  
  private static Method kGET_STATE;
  
  private static Method kGET_SUCCESSORS;
  
  private static Method kGET_TEMPLATE_ID;
  
  private static Method kGET_TEMPLATE_UID;
  
  private static Method kGET_WORKFLOW;
  
  private static Method kIS_ROOT;
  
  private static Method kREMOVE_ATTRIBUTE;
  
  private static Method kREMOVE_PREDECESSOR;
  
  /**
   * The two-argument setAttribute(String, Serializable); the trailing digit in these names counts
   * parameters, which is what separates it from kSET_ATTRIBUTE3.
   */
  private static Method kSET_ATTRIBUTE2;
  
  private static Method kSET_ATTRIBUTE3;
  
  private static Method kSET_DONE;
  
  private static Method kSET_DS_GROUP_ROLE;
  
  private static Method kSET_DURATION;
  
  private static Method kSET_EARLIEST_START_DATE;
  
  /**
   * kSET_LOCATION1 holds the single-Point overload and kSET_LOCATION2 the (int, int) overload,
   * again numbered by parameter count; swapping them would send a call under the other signature.
   */
  private static Method kSET_LOCATION1;
  
  private static Method kSET_LOCATION2;
  
  private static Method kSET_NAME;
  
  private static Method kSET_NOTES;
  
  private static Method kSET_PROGRESS;
  
  private static Method kSET_RESOURCE;
  
  private static Method kSET_SCOPED_ID;
  
  /**
   * The static initializer fills these Class caches lazily: each use tests for null, and only if
   * it is null calls loadClass and stores the result. Each name is therefore loaded at most once,
   * even though it appears in many lookups.
   */
  static Class kREMOTE_DS_TASK_CLASS;
  
  static Class kDS_TASK_CLASS;
  
  static Class kSTRING_CLASS;
  
  static Class kSERIALIZABLE_CLASS;
  
  static Class kCLASS_CLASS;
  
  static Class kDS_HANDLE_CLASS;
  
  static Class kDATE_CLASS;
  
  static Class kPOINT_CLASS;
  // Resolves the remote interface methods once, for use in RMI invocations
  static
  {
    // A method missing from RemoteDSTask surfaces as NoSuchMethodException from getMethod and is
    // converted below. A missing class surfaces from loadClass as NoClassDefFoundError and is not
    // caught here. Either way the error escapes the initializer, so this class fails to initialize
    // and no stub can be built.
    try
    {
      // getMethod matches on name plus the exact parameter types, so no-argument operations such
      // as abort pass no type array. It searches public members, which includes every interface
      // method.
      kABORT = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("abort");
      // Parameter types must equal the interface declaration exactly. addPredecessor is looked up
      // with DSTask, and a subtype or supertype in its place would raise NoSuchMethodException.
      kADD_PREDECESSOR = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] {kDS_TASK_CLASS != null ? kDS_TASK_CLASS : (kDS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.DSTask"))});
      kFORCE_DONE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone");
      kFORCE_READY = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceReady");
      kGET_ATTRIBUTE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getAttribute", new Class[] {kSTRING_CLASS != null ? kSTRING_CLASS : (kSTRING_CLASS = loadClass("java.lang.String"))});
      kGET_DS_GROUP_ROLE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole");
      kGET_DS_TASK_ID = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID");
      kGET_DURATION = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration");
      kGET_EARLIEST_START_DATE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate");
      kGET_END_DATE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate");
      kGET_LOCATION = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation");
      kGET_NAME = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName");
      kGET_NOTES = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes");
      kGET_PARENT = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent");
      kGET_PREDECESSORS = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors");
      kGET_PROGRESS = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress");
      kGET_RESOURCE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource");
      kGET_SCOPED_ID = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID");
      kGET_START_DATE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate");
      kGET_STATE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState");
      kGET_SUCCESSORS = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors");
      kGET_TEMPLATE_ID = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId");
      kGET_TEMPLATE_UID = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID");
      kGET_WORKFLOW = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow");
      kIS_ROOT = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot");
      // removeAttribute takes the same single String parameter as getAttribute, so the two lookups
      // differ only by method name.
      kREMOVE_ATTRIBUTE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] {kSTRING_CLASS != null ? kSTRING_CLASS : (kSTRING_CLASS = loadClass("java.lang.String"))});
      
      kREMOVE_PREDECESSOR = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] {kDS_TASK_CLASS != null ? kDS_TASK_CLASS : (kDS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.DSTask"))});
      
      // Both setAttribute overloads share a name, so only the Class arrays tell them apart:
      // kSET_ATTRIBUTE2 gets two entries, and kSET_ATTRIBUTE3 gets three, ending with
      // java.lang.Class.
      kSET_ATTRIBUTE2 = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {kSTRING_CLASS != null ? kSTRING_CLASS : (kSTRING_CLASS = loadClass("java.lang.String")), kSERIALIZABLE_CLASS != null ? kSERIALIZABLE_CLASS : (kSERIALIZABLE_CLASS = loadClass("java.io.Serializable"))});
      
      kSET_ATTRIBUTE3 = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {kSTRING_CLASS != null ? kSTRING_CLASS : (kSTRING_CLASS = loadClass("java.lang.String")), kSERIALIZABLE_CLASS != null ? kSERIALIZABLE_CLASS : (kSERIALIZABLE_CLASS = loadClass("java.io.Serializable")), kCLASS_CLASS != null ? kCLASS_CLASS : (kCLASS_CLASS = loadClass("java.lang.Class"))});
      
      kSET_DONE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone");
      kSET_DS_GROUP_ROLE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] {kDS_HANDLE_CLASS != null ? kDS_HANDLE_CLASS : (kDS_HANDLE_CLASS = loadClass("com.cymelia.docushare.DSHandle"))});
      
      // Primitive parameters are named by their TYPE constants, such as Long.TYPE for long. Using
      // Long.class would search for a setDuration(Long) overload instead of the long one.
      kSET_DURATION = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] {Long.TYPE});
      kSET_EARLIEST_START_DATE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] {kDATE_CLASS != null ? kDATE_CLASS : (kDATE_CLASS = loadClass("java.util.Date"))});
      
      // Two Integer.TYPE entries select setLocation(int, int) for kSET_LOCATION2, while the next
      // line resolves the Point overload into kSET_LOCATION1. The order of these two lookups has
      // no effect.
      kSET_LOCATION2 = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {Integer.TYPE, Integer.TYPE});
      kSET_LOCATION1 = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {kPOINT_CLASS != null ? kPOINT_CLASS : (kPOINT_CLASS = loadClass("java.awt.Point"))});
      
      kSET_NAME = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] {kSTRING_CLASS != null ? kSTRING_CLASS : (kSTRING_CLASS = loadClass("java.lang.String"))});
      
      kSET_NOTES = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] {kSTRING_CLASS != null ? kSTRING_CLASS : (kSTRING_CLASS = loadClass("java.lang.String"))});
      
      // Float.TYPE selects setProgress(float), and Integer.TYPE does the same job for setScopedID
      // below.
      kSET_PROGRESS = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] {Float.TYPE});
      kSET_RESOURCE = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] {kDS_HANDLE_CLASS != null ? kDS_HANDLE_CLASS : (kDS_HANDLE_CLASS = loadClass("com.cymelia.docushare.DSHandle"))});
      
      kSET_SCOPED_ID = (kREMOTE_DS_TASK_CLASS != null ? kREMOTE_DS_TASK_CLASS : (kREMOTE_DS_TASK_CLASS = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] {Integer.TYPE});
    }
    catch (NoSuchMethodException e)
    {
      // Rethrown as an Error because a static initializer cannot throw a checked exception. The
      // error stops class initialization, so later uses of this class fail as well.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
  
  /**
   * Wraps an existing remote reference. RemoteStub keeps it in the inherited ref field, which
   * every method below calls invoke on, so the stub holds no other per-instance state.
   */
  public DralaSynchronousTaskImpl_Stub(RemoteRef ref)
  {
    super(ref);
  }
  
  /**
   * Forwards abort with a null argument array, as each no-argument method does, and discards
   * invoke's result because the operation returns nothing.
   */
  public void abort()
    throws DSException, RemoteException
  {
    try
    {
      // The final argument is the operation hash sent with the call, which the receiving side uses
      // to choose the method. Each constant belongs to one Method here and must stay paired with
      // it.
      this.ref.invoke(this, kABORT, null, 3595063641135311172L);
      return;
    }
    catch (RuntimeException e)
    {
      // Unchecked exceptions, including those thrown on the server and rethrown locally by invoke,
      // pass through untouched. This clause precedes the catch of Exception so they are not
      // wrapped.
      throw e;
    }
    catch (RemoteException e)
    {
      // RemoteException covers transport and marshalling failures as well as remote ones. It is
      // declared by the method, so it is rethrown as is.
      throw e;
    }
    catch (DSException e)
    {
      // DSException is the other declared checked type, so it too is rethrown unchanged for
      // callers to handle.
      throw e;
    }
    catch (Exception e)
    {
      // Any remaining checked exception is not declared by abort, so it is wrapped in
      // UnexpectedException, a RemoteException subclass, which lets it leave the method. Every
      // method below repeats these four clauses in the same order.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Sends the task inside a one-element array. The argument must be serializable or a remote
   * object for invoke to marshal it; otherwise the failure arrives as a RemoteException subclass
   * and is rethrown by the second clause.
   */
  public void addPredecessor(DSTask task)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, kADD_PREDECESSOR, new Object[] { task }, -4056868999967420665L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Resolves a class by name with Class.forName, which uses the loader that defined this stub
   * class. Within this class only the static initializer calls it.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // ClassNotFoundException is checked, so it becomes NoClassDefFoundError with the same
      // message, an Error that can leave the static initializer without a throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  public void forceDone()
    throws DSException, RemoteException
  {
    try
    {
      // Has the same shape as abort: no arguments and no result, so only failures ever reach the
      // caller.
      this.ref.invoke(this, kFORCE_DONE, null, 806606541864827552L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void forceReady()
    throws DSException, RemoteException
  {
    try
    {
      // forceReady likewise sends no arguments, and its only observable outcome is normal return
      // or one of the exceptions filtered below.
      this.ref.invoke(this, kFORCE_READY, null, 6850469515934230198L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Passes the name in a one-element array and returns the reply without a cast, since the
   * declared type is Object; a null reply is returned as null.
   */
  public Object getAttribute(String name)
    throws DSException, RemoteException
  {
    try
    {
      Object result = 
      
        this.ref.invoke(this, kGET_ATTRIBUTE, new Object[] { name }, -7800346774713984066L);
      
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public DSHandle getDSGroupRole()
    throws DSException, RemoteException
  {
    try
    {
      // invoke returns Object, so the reply is cast to DSHandle. A reply of another type raises
      // ClassCastException, which the RuntimeException clause passes on unwrapped.
      DSHandle result = 
      
        (DSHandle)this.ref.invoke(this, kGET_DS_GROUP_ROLE, null, -7414439970292929908L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public DSTaskID getDSTaskID()
    throws DSException, RemoteException
  {
    try
    {
      // The reply is cast to DSTaskID the same way; the cast happens after the remote call has
      // finished, so a mismatch is detected only on the client.
      DSTaskID result = 
      
        (DSTaskID)this.ref.invoke(this, kGET_DS_TASK_ID, null, -3389127895960926985L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public long getDuration()
    throws DSException, RemoteException
  {
    try
    {
      // Primitive results come back boxed, here as a Long, and are unboxed before returning. For
      // example, a server value of 3600 arrives as Long 3600 and is returned as the long 3600.
      Long result = 
      
        (Long)this.ref.invoke(this, kGET_DURATION, null, -8674195604702705958L);
      // A null reply would raise NullPointerException here, which leaves through the
      // RuntimeException clause like any other unchecked failure.
      return result.longValue();
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public Date getEarliestStartDate()
    throws DSException, RemoteException
  {
    try
    {
      // Date is serializable, so the reply is a Date object received from the stream and cast
      // here; a null reply is passed through as null.
      Date result = 
      
        (Date)this.ref.invoke(this, kGET_EARLIEST_START_DATE, null, 3459002881962925184L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public Date getEndDate()
    throws DSException, RemoteException
  {
    try
    {
      Date result = 
      
        (Date)this.ref.invoke(this, kGET_END_DATE, null, -4343768589053738267L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public Point getLocation()
    throws DSException, RemoteException
  {
    try
    {
      // java.awt.Point is serializable, so the location travels as a value and is cast back to
      // Point on arrival.
      Point result = 
      
        (Point)this.ref.invoke(this, kGET_LOCATION, null, -1822269378855733364L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public String getName()
    throws DSException, RemoteException
  {
    try
    {
      String result = 
      
        (String)this.ref.invoke(this, kGET_NAME, null, 6317137956467216454L);
      
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public String getNotes()
    throws DSException, RemoteException
  {
    try
    {
      String result = 
      
        (String)this.ref.invoke(this, kGET_NOTES, null, 1439440066336720400L);
      
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public DSTask getParent()
    throws DSException, RemoteException
  {
    try
    {
      DSTask result = 
      
        (DSTask)this.ref.invoke(this, kGET_PARENT, null, -5576154698288760062L);
      
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public ArrayList getPredecessors()
    throws DSException, RemoteException
  {
    try
    {
      // The raw ArrayList is returned as received. Its element types are not checked here, so
      // callers must cast each entry themselves.
      ArrayList result = 
      
        (ArrayList)this.ref.invoke(this, kGET_PREDECESSORS, null, -8892609140551249114L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public float getProgress()
    throws DSException, RemoteException
  {
    try
    {
      // The progress arrives boxed as a Float.
      Float result = 
      
        (Float)this.ref.invoke(this, kGET_PROGRESS, null, 7760517389683041827L);
      // Unboxed to the primitive float the interface declares; a non-Float reply fails at the cast
      // above with ClassCastException.
      return result.floatValue();
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public DSHandle getResource()
    throws DSException, RemoteException
  {
    try
    {
      DSHandle result = 
      
        (DSHandle)this.ref.invoke(this, kGET_RESOURCE, null, 4882999769776515960L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public int getScopedID()
    throws DSException, RemoteException
  {
    try
    {
      // Integer replies, such as the scoped ID here and the template id below, are cast and then
      // unboxed with intValue.
      Integer result = 
      
        (Integer)this.ref.invoke(this, kGET_SCOPED_ID, null, 7965220928974192445L);
      return result.intValue();
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public Date getStartDate()
    throws DSException, RemoteException
  {
    try
    {
      Date result = 
      
        (Date)this.ref.invoke(this, kGET_START_DATE, null, -4207498389847345344L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public DSTaskState getState()
    throws DSException, RemoteException
  {
    try
    {
      // The task state comes back as a DSTaskState object and is cast, not converted, so its type
      // must match exactly or ClassCastException follows.
      DSTaskState result = 
      
        (DSTaskState)this.ref.invoke(this, kGET_STATE, null, -7122574120112567347L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public ArrayList getSuccessors()
    throws DSException, RemoteException
  {
    try
    {
      // Successors use the same raw ArrayList handling as predecessors, with their own Method and
      // hash.
      ArrayList result = 
      
        (ArrayList)this.ref.invoke(this, kGET_SUCCESSORS, null, -6964904694839780212L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public int getTemplateId()
    throws DSException, RemoteException
  {
    try
    {
      Integer result = 
      
        (Integer)this.ref.invoke(this, kGET_TEMPLATE_ID, null, -5863628649201522130L);
      
      return result.intValue();
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public String getTemplateUID()
    throws DSException, RemoteException
  {
    try
    {
      String result = 
      
        (String)this.ref.invoke(this, kGET_TEMPLATE_UID, null, 3731141152128643650L);
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public DSWorkflow getWorkflow()
    throws DSException, RemoteException
  {
    try
    {
      DSWorkflow result = 
      
        (DSWorkflow)this.ref.invoke(this, kGET_WORKFLOW, null, 5473626389812657762L);
      
      return result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public boolean isRoot()
    throws DSException, RemoteException
  {
    try
    {
      // The boolean answer arrives as a Boolean.
      Boolean result = 
      
        (Boolean)this.ref.invoke(this, kIS_ROOT, null, 7675313907183588990L);
      
      // Unboxed with booleanValue; for example Boolean.TRUE from the server returns true.
      return result.booleanValue();
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void removeAttribute(String name)
    throws DSException, RemoteException
  {
    try
    {
      // removeAttribute sends only the name; like every setter here it ignores invoke's return
      // value.
      this.ref.invoke(this, kREMOVE_ATTRIBUTE, new Object[] { name }, 6567373935094810102L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void removePredecessor(DSTask task)
    throws DSException, RemoteException
  {
    try
    {
      // removePredecessor marshals its DSTask argument the same way addPredecessor does, but under
      // a different Method and hash.
      this.ref.invoke(this, kREMOVE_PREDECESSOR, new Object[] { task }, 7356585080390114740L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setAttribute(String name, Serializable value)
    throws DSException, RemoteException
  {
    try
    {
      // Packs name and value in declaration order. The array order must match the Method's
      // parameter list, because arguments are matched by position.
      this.ref.invoke(this, kSET_ATTRIBUTE2, new Object[] { name, value }, -1868305656361294420L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setAttribute(String name, Serializable value, Class type)
    throws DSException, RemoteException
  {
    try
    {
      // The three-argument overload adds a Class object, which is itself serializable and so can
      // be sent with the call in the third slot.
      this.ref.invoke(this, kSET_ATTRIBUTE3, new Object[] { name, value, type }, -1705197839865830924L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setDSGroupRole(DSHandle groupRole)
    throws DSException, RemoteException
  {
    try
    {
      // The group role handle is sent as the single argument of kSET_DS_GROUP_ROLE.
      this.ref.invoke(this, kSET_DS_GROUP_ROLE, new Object[] { groupRole }, 8455760448167682493L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setDone()
    throws DSException, RemoteException
  {
    try
    {
      // setDone takes no arguments, so it passes a null array like abort and forceDone, each under
      // its own hash.
      this.ref.invoke(this, kSET_DONE, null, 5780135415828257098L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setDuration(long duration)
    throws DSException, RemoteException
  {
    try
    {
      // The long is boxed into a Long because invoke takes an Object array; the matching Method
      // declares a long parameter, so the box only carries the value into the call.
      this.ref.invoke(this, kSET_DURATION, new Object[] { new Long(duration) }, -6704128985975431065L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setEarliestStartDate(Date date)
    throws DSException, RemoteException
  {
    try
    {
      // The Date is sent as the single argument; passing null sends a null entry in the array.
      this.ref.invoke(this, kSET_EARLIEST_START_DATE, new Object[] { date }, 6994499590828868465L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setLocation(int x, int y)
    throws DSException, RemoteException
  {
    try
    {
      // Both coordinates are boxed in x, y order to match setLocation(int, int). For x = 10 and y
      // = 20 the array is {Integer 10, Integer 20}, sent under kSET_LOCATION2.
      this.ref.invoke(this, kSET_LOCATION2, new Object[] { new Integer(x), new Integer(y) }, 1584955867090452863L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setLocation(Point location)
    throws DSException, RemoteException
  {
    try
    {
      // The Point overload goes through kSET_LOCATION1 with its own hash, so the two setLocation
      // calls reach different server methods even though they share a name.
      this.ref.invoke(this, kSET_LOCATION1, new Object[] { location }, -5298477244402239479L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setName(String name)
    throws DSException, RemoteException
  {
    try
    {
      // setName and setNotes each send a single String under their own Method and hash, so which
      // one runs depends only on that pairing.
      this.ref.invoke(this, kSET_NAME, new Object[] { name }, 1344297395548290975L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setNotes(String notes)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, kSET_NOTES, new Object[] { notes }, 8571358273891748051L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setProgress(float progress)
    throws DSException, RemoteException
  {
    try
    {
      // The float is boxed into a Float for the argument array; for example 0.5f is sent as Float
      // 0.5 and matched to setProgress(float) through kSET_PROGRESS.
      this.ref.invoke(this, kSET_PROGRESS, new Object[] { new Float(progress) }, -7148391885744113496L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setResource(DSHandle resource)
    throws DSException, RemoteException
  {
    try
    {
      // The resource handle is passed as given.
      this.ref.invoke(this, kSET_RESOURCE, new Object[] { resource }, 1458478240053798885L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setScopedID(int scopedID)
    throws DSException, RemoteException
  {
    try
    {
      // The int is boxed into an Integer for the argument array and is sent under kSET_SCOPED_ID,
      // the last of the lookups made by the static initializer.
      this.ref.invoke(this, kSET_SCOPED_ID, new Object[] { new Integer(scopedID) }, -9199472327722417171L);
      
      return;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (DSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
