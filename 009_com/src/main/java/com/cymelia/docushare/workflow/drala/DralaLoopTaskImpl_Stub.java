/*
 * Client-side proxy for a remote loop task: each method implemented here forwards its call through
 * the RemoteRef given at construction, and nothing runs locally apart from argument boxing and
 * result casting. When the class is first initialized, its static block resolves one reflective
 * Method per operation from the RemoteDSTask and RemoteDSLoopTask interfaces, caching the
 * interface and parameter Class objects as it goes. Each method then passes its Method, its
 * arguments and a fixed per-method hash to RemoteRef.invoke. Any reply is cast back to the
 * declared return type. Failures are sorted into the exceptions the interfaces declare, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSLoopTask;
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
 * Final stub whose only per-instance state is the RemoteRef inherited from RemoteStub, so two
 * stubs built on the same reference behave the same way. Each call is a blocking round trip
 * through that reference.
 */
public final class DralaLoopTaskImpl_Stub extends RemoteStub implements RemoteDSLoopTask, RemoteDSSynchronousTask, RemoteDSTask {

   /**
    * Stubs are serialized when they are passed between JVMs, so a fixed serialVersionUID keeps a
    * stub's serialized form readable by this class even after its members change.
    */
   private static final long serialVersionUID = 2L;
   /**
    * One Method per remote operation, assigned only by the static initializer below and read by
    * the matching forwarding method as the call descriptor for RemoteRef.invoke.
    */
   private static Method abortMethod;
   private static Method addPredecessorMethod;
   private static Method forceDoneMethod;
   private static Method forceReadyMethod;
   private static Method getAttributeMethod;
   private static Method getConditionalMethod;
   private static Method getDSGroupRoleMethod;
   private static Method getDSTaskIDMethod;
   private static Method getDurationMethod;
   private static Method getEarliestStartDateMethod;
   private static Method getEndDateMethod;
   private static Method getLocationMethod;
   private static Method getNameMethod;
   private static Method getNotesMethod;
   private static Method getParentMethod;
   private static Method getPredecessorsMethod;
   private static Method getProgressMethod;
   private static Method getResourceMethod;
   private static Method getScopedIDMethod;
   private static Method getStartDateMethod;
   private static Method getStateMethod;
   private static Method getSuccessorsMethod;
   private static Method getTargetMethod;
   private static Method getTemplateIdMethod;
   private static Method getTemplateUIDMethod;
   private static Method getWorkflowMethod;
   private static Method isRootMethod;
   private static Method removeAttributeMethod;
   private static Method removePredecessorMethod;
   /**
    * setAttribute is overloaded, so it needs two fields: this one holds the (String, Serializable)
    * form, and the next holds the (String, Serializable, Class) form that getMethod finds by its
    * longer parameter list.
    */
   private static Method setAttributeMethod;
   private static Method setAttributeWithClassMethod;
   private static Method setConditionalMethod;
   private static Method setDSGroupRoleMethod;
   private static Method setDoneMethod;
   private static Method setDurationMethod;
   private static Method setEarliestStartDateMethod;
   /**
    * The (int, int) and the (Point) overloads of setLocation are resolved separately because
    * getMethod matches the exact parameter types, and each overload is sent with its own hash.
    */
   private static Method setLocationMethod;
   private static Method setLocationPointMethod;
   private static Method setNameMethod;
   private static Method setNotesMethod;
   private static Method setProgressMethod;
   private static Method setResourceMethod;
   private static Method setScopedIDMethod;
   private static Method setTargetMethod;
   /**
    * Lazily filled Class caches: each starts null and is set by the first expression in the static
    * initializer that needs it, and every later lookup reuses the cached value instead of calling
    * loadClass again.
    */
   static Class remoteDSTaskClass;
   static Class dsTaskClass;
   static Class stringClass;
   static Class remoteDSLoopTaskClass;
   static Class serializableClass;
   static Class classClass;
   static Class dsHandleClass;
   static Class dateClass;
   static Class pointClass;
   static Class dsTaskIDClass;

   // Resolve the remote interface methods once for the RMI invocations below.
   static {
      try {
         // The first lookup loads RemoteDSTask and stores it in remoteDSTaskClass, and every
         // following line that tests that field then finds it non-null. No-arg operations pass an
         // empty parameter array so that getMethod selects the zero-parameter overload.
         abortMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod( "abort", new Class[] {});
         // getMethod needs the declared parameter type itself, so the DSTask interface is loaded
         // here and not the class of some argument; a lookup by an implementing class would throw
         // NoSuchMethodException.
         addPredecessorMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("addPredecessor", new Class[] {dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
         forceDoneMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("forceDone", new Class[] {});
         forceReadyMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod( "forceReady", new Class[] {});
         getAttributeMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod( "getAttribute", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
         // The four loop-specific operations, getConditional, getTarget, setConditional and
         // setTarget, are looked up on RemoteDSLoopTask, and every other operation is looked up on
         // RemoteDSTask.
         getConditionalMethod = (remoteDSLoopTaskClass != null ? remoteDSLoopTaskClass : (remoteDSLoopTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSLoopTask"))).getMethod("getConditional", new Class[] {});
         getDSGroupRoleMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSGroupRole", new Class[] {});
         getDSTaskIDMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDSTaskID", new Class[] {});
         getDurationMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getDuration", new Class[] {});
         getEarliestStartDateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEarliestStartDate", new Class[] {});
         getEndDateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getEndDate", new Class[] {});
         getLocationMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getLocation", new Class[] {});
         getNameMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getName", new Class[] {});
         getNotesMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getNotes", new Class[] {});
         getParentMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getParent", new Class[] {});
         getPredecessorsMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getPredecessors", new Class[] {});
         getProgressMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getProgress", new Class[] {});
         getResourceMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getResource", new Class[] {});
         getScopedIDMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getScopedID", new Class[] {});
         getStartDateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getStartDate", new Class[] {});
         getStateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getState", new Class[] {});
         getSuccessorsMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass( "com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getSuccessors", new Class[] {});
         getTargetMethod = (remoteDSLoopTaskClass != null ? remoteDSLoopTaskClass : (remoteDSLoopTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSLoopTask"))).getMethod("getTarget", new Class[] {});
         getTemplateIdMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateId", new Class[] {});
         getTemplateUIDMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getTemplateUID", new Class[] {});
         getWorkflowMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("getWorkflow", new Class[] {});
         isRootMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("isRoot", new Class[] {});
         removeAttributeMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass( "com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removeAttribute", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
         removePredecessorMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass( "com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("removePredecessor", new Class[] {dsTaskClass != null ? dsTaskClass : (dsTaskClass = loadClass("com.cymelia.docushare.workflow.DSTask"))});
         // The parameter array must list the declared types exactly, here String then
         // Serializable, because getMethod does no widening; passing Object.class for the value
         // would not match.
         setAttributeMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] { stringClass != null ? stringClass :(stringClass = loadClass("java.lang.String")), serializableClass != null ? serializableClass : (serializableClass = loadClass("java.io.Serializable"))});
         // Class is needed as the third parameter type to pick the three-argument setAttribute
         // overload, and its cache field is filled here on first use.
         setAttributeWithClassMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass( "com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setAttribute", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),serializableClass != null ? serializableClass : (serializableClass =loadClass("java.io.Serializable")), classClass != null ?classClass :(classClass = loadClass("java.lang.Class"))});
         // Primitive parameters are described by the TYPE constants: Boolean.TYPE is
         // boolean.class, which differs from Boolean.class, so using the wrapper class here would
         // make getMethod fail.
         setConditionalMethod = (remoteDSLoopTaskClass != null ? remoteDSLoopTaskClass :(remoteDSLoopTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSLoopTask"))).getMethod("setConditional", new Class[] {Boolean.TYPE});
         setDSGroupRoleMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDSGroupRole", new Class[] {dsHandleClass != null ? dsHandleClass :(dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
         setDoneMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDone", new Class[] {});
         // Long.TYPE matches the primitive long parameter of setDuration; the forwarding method
         // boxes the value before the call.
         setDurationMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setDuration", new Class[] {Long.TYPE});
         setEarliestStartDateMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setEarliestStartDate", new Class[] {dateClass != null ? dateClass :(dateClass = loadClass("java.util.Date"))});
         // Two Integer.TYPE entries select setLocation(int, int) rather than setLocation(Point),
         // which is resolved on the next line.
         setLocationMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {Integer.TYPE, Integer.TYPE});
         setLocationPointMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setLocation", new Class[] {pointClass != null ? pointClass :(pointClass = loadClass("java.awt.Point"))});
         setNameMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setName", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
         setNotesMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setNotes", new Class[] {stringClass != null ? stringClass :(stringClass = loadClass("java.lang.String"))});
         setProgressMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setProgress", new Class[] {Float.TYPE});
         setResourceMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setResource", new Class[] {dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle"))});
         setScopedIDMethod = (remoteDSTaskClass != null ? remoteDSTaskClass : (remoteDSTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSTask"))).getMethod("setScopedID", new Class[] {Integer.TYPE});
         setTargetMethod = (remoteDSLoopTaskClass != null ? remoteDSLoopTaskClass : (remoteDSLoopTaskClass = loadClass("com.cymelia.docushare.workflow.impl.RemoteDSLoopTask"))).getMethod("setTarget", new Class[] {dsTaskIDClass != null ? dsTaskIDClass : (dsTaskIDClass = loadClass("com.cymelia.docushare.workflow.DSTaskID"))});
      } catch (NoSuchMethodException e) {
         // A missing method aborts class initialization. Because NoSuchMethodError is an Error it
         // leaves the initializer unwrapped, and any later use of this class fails with
         // NoClassDefFoundError. Errors raised by loadClass leave the initializer the same way.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }

   /**
    * The reference addresses the exported server object, and RemoteStub keeps it in the ref field
    * that every forwarding method reads.
    */
   public DralaLoopTaskImpl_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * No-arg operations pass null as the argument array, and the value returned by invoke is
    * discarded because the remote method is void.
    */
   @Override
   public void abort() throws DSException, RemoteException {
      try {
         // The long constant is the method hash the RMI call carries to identify the operation on
         // the server side. It has to stay paired with this Method, so a changed remote signature
         // with an unchanged hash would fail to dispatch.
         this.ref.invoke(this, abortMethod, null, 3595063641135311172L);
      } catch (RuntimeException e) {
         // RuntimeException is caught first so that unchecked failures, ClassCastException among
         // them, pass through unchanged rather than falling into the final catch-all.
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         // The interface declares only DSException and RemoteException, so any other checked
         // exception is wrapped in UnexpectedException, a RemoteException subclass, with the
         // original as its cause.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The task argument is packed into a one-element array, and RMI marshals it according to its
    * own type before the call is sent.
    */
   @Override
   public void addPredecessor(DSTask dstask) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, addPredecessorMethod, new Object[] {dstask}, -4056868999967420665L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         // The same four-way sorting is repeated in every method: unchecked and declared
         // exceptions are rethrown as they are, and anything else is wrapped.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Class.forName here uses the class loader that loaded this stub. A missing class becomes
    * NoClassDefFoundError carrying only the exception message, so it can be thrown from the static
    * initializer, which may not throw checked exceptions.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * A void, no-arg operation that is forwarded like abort, with its own Method and hash.
    */
   @Override
   public void forceDone() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, forceDoneMethod, null, 806606541864827552L);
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
    * Forwarded the same way as forceDone; it differs only in the resolved Method and the hash.
    */
   @Override
   public void forceReady() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, forceReadyMethod, null, 6850469515934230198L);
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
    * The attribute name travels as the only argument, and the reply is returned as a plain Object
    * with no cast, so callers must narrow the type themselves.
    */
   @Override
   public Object getAttribute(String s) throws DSException, RemoteException {
      try {
         Object returnValue = this.ref.invoke(this, getAttributeMethod, new Object[] {s}, -7800346774713984066L);
         return returnValue;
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
    * The remote boolean comes back boxed, since invoke always returns Object.
    */
   @Override
   public boolean getConditional() throws DSException, RemoteException {
      try {
         Object returnValue = this.ref.invoke(this, getConditionalMethod, null, 1964324486517600694L);
         // Casting to Boolean and then auto-unboxing produces the primitive the interface
         // declares.
         return ((Boolean)returnValue);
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
    * The cast happens on the client. A reply of another type raises ClassCastException, which the
    * first catch rethrows unchanged.
    */
   @Override
   public DSHandle getDSGroupRole() throws DSException, RemoteException {
      try {
         return (DSHandle)this.ref.invoke(this, getDSGroupRoleMethod, null, -7414439970292929908L);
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
    * Returns the task's identifier as sent back by the server, cast to DSTaskID.
    */
   @Override
   public DSTaskID getDSTaskID() throws DSException, RemoteException {
      try {
         return (DSTaskID)this.ref.invoke(this, getDSTaskIDMethod, null, -3389127895960926985L);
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
    * The reply is a boxed Long that is unboxed to long on return, the counterpart of the boxing in
    * setDuration.
    */
   @Override
   public long getDuration() throws DSException, RemoteException {
      try {
         Object returnValue = this.ref.invoke(this, getDurationMethod, null, -8674195604702705958L);
         return ((Long)returnValue);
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
    * The Date reply is cast and returned as it arrives from invoke.
    */
   @Override
   public Date getEarliestStartDate() throws DSException, RemoteException {
      try {
         return (Date)this.ref.invoke(this, getEarliestStartDateMethod, null, 3459002881962925184L);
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
    * Same pattern as getEarliestStartDate, with a separate Method and hash.
    */
   @Override
   public Date getEndDate() throws DSException, RemoteException {
      try {
         return (Date)this.ref.invoke(this, getEndDateMethod, null, -4343768589053738267L);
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
    * The location arrives as a java.awt.Point, which matches the Point overload of setLocation.
    */
   @Override
   public Point getLocation() throws DSException, RemoteException {
      try {
         return (Point)this.ref.invoke(this, getLocationMethod, null, -1822269378855733364L);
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
    * The name string is returned as received, and setName sends the value it replaces.
    */
   @Override
   public String getName() throws DSException, RemoteException {
      try {
         return (String)this.ref.invoke(this, getNameMethod, null, 6317137956467216454L);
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
    * Notes are fetched like the name, with a different Method and hash.
    */
   @Override
   public String getNotes() throws DSException, RemoteException {
      try {
         return (String)this.ref.invoke(this, getNotesMethod, null, 1439440066336720400L);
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
    * The parent arrives as whatever object RMI unmarshals and is then cast to the DSTask
    * interface.
    */
   @Override
   public DSTask getParent() throws DSException, RemoteException {
      try {
         return (DSTask)this.ref.invoke(this, getParentMethod, null, -5576154698288760062L);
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
    * The raw ArrayList is returned without checking element types, so any cast of the elements
    * happens at the caller.
    */
   @Override
   public ArrayList getPredecessors() throws DSException, RemoteException {
      try {
         return (ArrayList)this.ref.invoke(this, getPredecessorsMethod, null, -8892609140551249114L);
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
    * A boxed Float is unboxed to the declared float, the counterpart of the boxing in setProgress.
    */
   @Override
   public float getProgress() throws DSException, RemoteException {
      try {
         Object returnValue = this.ref.invoke(this, getProgressMethod, null, 7760517389683041827L);
         return ((Float)returnValue);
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
    * Returns the resource handle, the value that setResource writes.
    */
   @Override
   public DSHandle getResource() throws DSException, RemoteException {
      try {
         return (DSHandle)this.ref.invoke(this, getResourceMethod, null, 4882999769776515960L);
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
    * The Integer reply is unboxed to int, the counterpart of setScopedID.
    */
   @Override
   public int getScopedID() throws DSException, RemoteException {
      try {
         Object returnValue = this.ref.invoke(this, getScopedIDMethod, null, 7965220928974192445L);
         return ((Integer)returnValue);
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
    * The start date is cast from the invoke result like the other date getters.
    */
   @Override
   public Date getStartDate() throws DSException, RemoteException {
      try {
         return (Date)this.ref.invoke(this, getStartDateMethod, null, -4207498389847345344L);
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
    * The task state is cast to DSTaskState after the round trip.
    */
   @Override
   public DSTaskState getState() throws DSException, RemoteException {
      try {
         return (DSTaskState)this.ref.invoke(this, getStateMethod, null, -7122574120112567347L);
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
    * Successors come back as a raw ArrayList, as predecessors do.
    */
   @Override
   public ArrayList getSuccessors() throws DSException, RemoteException {
      try {
         return (ArrayList)this.ref.invoke(this, getSuccessorsMethod, null, -6964904694839780212L);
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
    * A loop-specific read resolved on RemoteDSLoopTask that returns the DSTaskID written by
    * setTarget.
    */
   @Override
   public DSTaskID getTarget() throws DSException, RemoteException {
      try {
         return (DSTaskID)this.ref.invoke(this, getTargetMethod, null, -1597782053333967677L);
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
    * The template id comes back as an Integer and is unboxed to int.
    */
   @Override
   public int getTemplateId() throws DSException, RemoteException {
      try {
         Object returnValue = this.ref.invoke(this, getTemplateIdMethod, null, -5863628649201522130L);
         return ((Integer)returnValue);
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
    * The template UID is a String and is cast directly, without unboxing.
    */
   @Override
   public String getTemplateUID() throws DSException, RemoteException {
      try {
         return (String)this.ref.invoke(this, getTemplateUIDMethod, null, 3731141152128643650L);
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
    * The owning workflow is cast to DSWorkflow after unmarshalling.
    */
   @Override
   public DSWorkflow getWorkflow() throws DSException, RemoteException {
      try {
         return (DSWorkflow)this.ref.invoke(this, getWorkflowMethod, null, 5473626389812657762L);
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
    * The boolean reply is unboxed in the same way as getConditional.
    */
   @Override
   public boolean isRoot() throws DSException, RemoteException {
      try {
         Object returnValue = this.ref.invoke(this, isRootMethod, null, 7675313907183588990L);
         return ((Boolean)returnValue);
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
    * The single String argument names the attribute, and the result of invoke is ignored because
    * the method is void.
    */
   @Override
   public void removeAttribute(String s) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, removeAttributeMethod, new Object[] {s}, 6567373935094810102L);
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
    * The mirror of addPredecessor: the same argument shape, sent with a different Method and hash.
    */
   @Override
   public void removePredecessor(DSTask dstask) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, removePredecessorMethod, new Object[] {dstask}, 7356585080390114740L);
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
    * Arguments are passed in declared order, name then value, matching the parameter array used to
    * resolve setAttributeMethod.
    */
   @Override
   public void setAttribute(String s, Serializable serializable) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setAttributeMethod, new Object[] { s, serializable }, -1868305656361294420L);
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
    * The Class argument goes as the third array element and is marshalled with the others. This
    * overload uses setAttributeWithClassMethod and its own hash, so the server can tell it apart
    * from the two-argument form.
    */
   @Override
   public void setAttribute(String s, Serializable serializable, Class class1) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setAttributeWithClassMethod, new Object[] {s, serializable, class1}, -1705197839865830924L);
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
    * A loop-specific write resolved on RemoteDSLoopTask and paired with getConditional.
    */
   @Override
   public void setConditional(boolean flag) throws DSException, RemoteException {
      try {
         // The primitive flag must be boxed to go into the Object array, and the shared
         // Boolean.TRUE and Boolean.FALSE constants do that without allocating.
         this.ref.invoke(this, setConditionalMethod, new Object[] {flag ? Boolean.TRUE : Boolean.FALSE}, 561868521895619L);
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
    * The handle is sent as the only argument and replaces the role that getDSGroupRole reports.
    */
   @Override
   public void setDSGroupRole(DSHandle dshandle) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setDSGroupRoleMethod, new Object[] {dshandle}, 8455760448167682493L);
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
    * A no-arg void call forwarded with a null argument array.
    */
   @Override
   public void setDone() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setDoneMethod, null, 5780135415828257098L);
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
    * The forwarding call has to box the primitive long.
    */
   @Override
   public void setDuration(long l) throws DSException, RemoteException {
      try {
         // A new Long is made on each call; the parameter array used to resolve setDurationMethod
         // still says long, and RMI unboxes the value when matching the remote signature.
         this.ref.invoke(this, setDurationMethod, new Object[] {new Long(l)}, -6704128985975431065L);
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
    * The Date is passed as received, with no client-side check.
    */
   @Override
   public void setEarliestStartDate(Date date) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setEarliestStartDateMethod, new Object[] {date}, 6994499590828868465L);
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
    * Setting the location from two coordinates uses the (int, int) Method, which is separate from
    * the Point overload.
    */
   @Override
   public void setLocation(int i, int j) throws DSException, RemoteException {
      try {
         // Both coordinates are boxed in order, i then j. For example, setLocation(10, 20) sends
         // {10, 20}, and swapping them would swap the axes on the server.
         this.ref.invoke(this, setLocationMethod, new Object[] {new Integer(i), new Integer(j)}, 1584955867090452863L);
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
    * The Point overload sends the whole object as one argument, under its own Method and hash.
    */
   @Override
   public void setLocation(Point point) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setLocationPointMethod, new Object[] {point}, -5298477244402239479L);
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
    * The new name goes as the single argument, and any checks on it happen remotely.
    */
   @Override
   public void setName(String s) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setNameMethod, new Object[] {s}, 1344297395548290975L);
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
    * Sent like setName, through setNotesMethod.
    */
   @Override
   public void setNotes(String s) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setNotesMethod, new Object[] {s}, 8571358273891748051L);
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
    * The primitive float is boxed into a new Float for the argument array.
    */
   @Override
   public void setProgress(float f) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setProgressMethod, new Object[] {new Float(f)}, -7148391885744113496L);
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
    * The handle is sent as is and paired with getResource.
    */
   @Override
   public void setResource(DSHandle dshandle) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setResourceMethod, new Object[] {dshandle}, 1458478240053798885L);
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
    * The int is boxed with new Integer before it is sent, and getScopedID returns it unboxed.
    */
   @Override
   public void setScopedID(int i) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setScopedIDMethod, new Object[] {new Integer(i)}, -9199472327722417171L);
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
    * The last loop-specific write: it sends the DSTaskID that getTarget later returns.
    */
   @Override
   public void setTarget(DSTaskID dstaskid) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setTargetMethod, new Object[] {dstaskid}, -1078436594565471795L);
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
