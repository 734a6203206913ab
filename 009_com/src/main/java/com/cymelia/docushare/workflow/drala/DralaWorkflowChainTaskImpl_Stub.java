/*
 * Client-side RMI proxy for a remote workflow chain task: each task operation a caller invokes is
 * forwarded over the RemoteRef given to the constructor instead of running locally. The static
 * initializer resolves one reflective Method per remote operation from the remote interfaces,
 * once, when the class is initialized. Each forwarding method then hands that Method, its
 * arguments boxed into an Object array, and a fixed operation hash to RemoteRef.invoke, and casts
 * or unboxes the Object that comes back to its declared return type. All forwarding methods share
 * one exception policy: runtime, remote and DSException failures pass through unchanged, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.impl.RemoteDSAsynchronousTask;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSWorkflowChainTask;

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
 * Holds no per-instance state of its own beyond the ref inherited from RemoteStub; the operation
 * table lives in static Method fields, so every stub instance, whatever remote task it points at,
 * shares one lookup table. It implements three remote interfaces so a caller can hold it as any of
 * them. The chain-specific operations are resolved through RemoteDSWorkflowChainTask and the
 * remaining ones through RemoteDSTask.
 */
public final class DralaWorkflowChainTaskImpl_Stub extends RemoteStub implements RemoteDSWorkflowChainTask, RemoteDSAsynchronousTask, RemoteDSTask {
   /**
    * Stubs are passed between JVMs by serialization, so this value has to match the copy of the
    * class on the receiving side for a stub to deserialize there.
    */
   private static final long serialVersionUID = 2L;
   /**
    * Each Method field below is written once by the static initializer and read by exactly one
    * forwarding method. It is passed together with a hash literal in the same invoke call, and the
    * two must describe the same remote operation.
    */
   private static Method abortMethod;
   private static Method addPredecessorMethod;
   private static Method forceDoneMethod;
   private static Method forceReadyMethod;
   private static Method getAttributeMethod;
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
   private static Method getTargetWorkflowMethod;
   private static Method getTargetWorkflowIdMethod;
   private static Method getTemplateIdMethod;
   private static Method getTemplateUIDMethod;
   private static Method getWorkflowMethod;
   private static Method isBlockingMethod;
   private static Method isRootMethod;
   private static Method removeAttributeMethod;
   private static Method removePredecessorMethod;
   /**
    * setAttribute is overloaded, so the two-parameter form uses setAttributeMethod and the form
    * with a Class parameter uses the separate setAttributeWithTypeMethod field; each is resolved
    * by its own parameter list.
    */
   private static Method setAttributeMethod;
   private static Method setAttributeWithTypeMethod;
   private static Method setBlockingMethod;
   private static Method setDSGroupRoleMethod;
   private static Method setDoneMethod;
   private static Method setDurationMethod;
   private static Method setEarliestStartDateMethod;
   /**
    * setLocation is overloaded as well: this field is resolved with two int parameters and the
    * next with a single Point, and each public overload forwards through its own field.
    */
   private static Method setLocationXYMethod;
   private static Method setLocationPointMethod;
   private static Method setNameMethod;
   private static Method setNotesMethod;
   private static Method setProgressMethod;
   private static Method setResourceMethod;
   private static Method setScopedIDMethod;
   private static Method setTargetWorkflowMethod;
   private static Method setTargetWorkflowIdMethod;
   // Class objects cached lazily through class$ when the stub is initialized
   static Class class$com$xerox$docushare$workflow$impl$RemoteDSTask;
   /**
    * A null value in one of these fields means the class has not been resolved yet; the first
    * lookup that needs it fills it through class$, and every later lookup in the static block
    * reuses it.
    */
   static Class class$com$xerox$docushare$workflow$DSTask;
   static Class class$java$lang$String;
   static Class class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask;
   static Class class$java$io$Serializable;
   static Class class$java$lang$Class;
   static Class class$com$xerox$docushare$DSHandle;
   static Class class$java$util$Date;
   static Class class$java$awt$Point;
   static Class class$com$xerox$docushare$workflow$DSWorkflow;
   static Class class$com$xerox$docushare$workflow$DSWorkflowID;

   /**
    * RemoteStub keeps the given RemoteRef in its protected ref field. Every forwarding method
    * sends its call through that field, so a stub built around a ref talks only to the remote
    * object that ref designates.
    */
   public DralaWorkflowChainTaskImpl_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Sends the no-argument abort operation and returns only after RemoteRef.invoke comes back from
    * the remote call. A null argument array stands for "no parameters", and the Object that invoke
    * returns is discarded because the operation is void.
    */
   public void abort() throws DSException, RemoteException {
      try {
         // The long literal is the operation hash that RemoteRef.invoke takes as its last
         // argument. It is fixed for this method signature, so it must stay paired with
         // abortMethod; giving it to another Method would describe a different operation.
         this.ref.invoke(this, abortMethod, (Object[])null, 3595063641135311172L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (Exception e) {
         // RemoteRef.invoke is declared to throw Exception, but this method may only throw
         // DSException, RemoteException or unchecked types. UnexpectedException is a
         // RemoteException subclass, so wrapping stays within the declared contract and keeps the
         // original as the cause.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends the task as the single element of the argument array. The RMI runtime has to marshal
    * it, so it must be serializable or a remote object; otherwise the call fails with a
    * marshalling RemoteException before the server sees it.
    */
   public void addPredecessor(DSTask task) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, addPredecessorMethod, new Object[]{task}, -4056868999967420665L);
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
    * Resolves a class by fully qualified name for the static initializer's cache. A
    * ClassNotFoundException becomes NoClassDefFoundError, an Error, so class initialization stops
    * instead of going on with an unresolved type. Only the message of the original exception is
    * carried over.
    */
   static Class class$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Like abort, carries no arguments. The stub keeps no copy of the task's state, so the effect
    * of this call shows up only through later remote reads such as getState.
    */
   public void forceDone() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, forceDoneMethod, (Object[])null, 806606541864827552L);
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
    * Has the same no-argument shape as forceDone but is sent with its own Method and hash. A
    * DSException thrown on the server reaches the caller as that same type through the DSException
    * branch.
    */
   public void forceReady() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, forceReadyMethod, (Object[])null, 6850469515934230198L);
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
    * Returns the reply as a plain Object with no cast, so the caller must know the attribute's
    * type. A null reply from the server comes back as null.
    */
   public Object getAttribute(String name) throws DSException, RemoteException {
      try {
         return this.ref.invoke(this, getAttributeMethod, new Object[]{name}, -7800346774713984066L);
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
    * The reply is cast to DSHandle. A reply of any other type raises ClassCastException inside the
    * try, and the RuntimeException branch rethrows it unchanged.
    */
   public DSHandle getDSGroupRole() throws DSException, RemoteException {
      try {
         return (DSHandle)this.ref.invoke(this, getDSGroupRoleMethod, (Object[])null, -7414439970292929908L);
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
    * Returns the server's DSTaskID reply, cast. This stub does not cache it, so each call makes
    * its own round trip.
    */
   public DSTaskID getDSTaskID() throws DSException, RemoteException {
      try {
         return (DSTaskID)this.ref.invoke(this, getDSTaskIDMethod, (Object[])null, -3389127895960926985L);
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
    * Primitive results travel boxed: invoke returns a Long, which is unboxed here. A null reply
    * would make longValue throw NullPointerException, and that passes out through the
    * RuntimeException branch.
    */
   public long getDuration() throws DSException, RemoteException {
      try {
         return ((Long)this.ref.invoke(this, getDurationMethod, (Object[])null, -8674195604702705958L)).longValue();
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
    * A Date is an ordinary serializable value, so the caller receives a freshly deserialized copy.
    * Changing that copy does not change the task; setEarliestStartDate sends a new value instead.
    */
   public Date getEarliestStartDate() throws DSException, RemoteException {
      try {
         return (Date)this.ref.invoke(this, getEarliestStartDateMethod, (Object[])null, 3459002881962925184L);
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
    * Read-only here: this stub forwards no setter for the end date. The returned Date is a local
    * copy in the same way as the earliest start date.
    */
   public Date getEndDate() throws DSException, RemoteException {
      try {
         return (Date)this.ref.invoke(this, getEndDateMethod, (Object[])null, -4343768589053738267L);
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
    * Returns a deserialized Point copy. Both setLocation overloads send new coordinates, for
    * example setLocation(10, 20) or setLocation(new Point(10, 20)).
    */
   public Point getLocation() throws DSException, RemoteException {
      try {
         return (Point)this.ref.invoke(this, getLocationMethod, (Object[])null, -1822269378855733364L);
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
    * Casts the reply to String. Each call is a separate round trip, so two successive reads can
    * differ if another client renames the task in between.
    */
   public String getName() throws DSException, RemoteException {
      try {
         return (String)this.ref.invoke(this, getNameMethod, (Object[])null, 6317137956467216454L);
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
    * Same pattern as getName; notes and name are separate remote operations with separate hashes.
    */
   public String getNotes() throws DSException, RemoteException {
      try {
         return (String)this.ref.invoke(this, getNotesMethod, (Object[])null, 1439440066336720400L);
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
    * The reply is cast to DSTask. Whether a null reply is possible depends on the server, and the
    * stub passes any null through.
    */
   public DSTask getParent() throws DSException, RemoteException {
      try {
         return (DSTask)this.ref.invoke(this, getParentMethod, (Object[])null, -5576154698288760062L);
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
    * Returns a raw ArrayList whose element type is not fixed by this signature. The list is a
    * deserialized copy, so adding to or removing from it leaves the task's predecessors unchanged;
    * addPredecessor and removePredecessor make remote changes.
    */
   public ArrayList getPredecessors() throws DSException, RemoteException {
      try {
         return (ArrayList)this.ref.invoke(this, getPredecessorsMethod, (Object[])null, -8892609140551249114L);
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
    * The reply arrives as a Float and is unboxed, so a null reply throws NullPointerException
    * through the RuntimeException branch.
    */
   public float getProgress() throws DSException, RemoteException {
      try {
         return ((Float)this.ref.invoke(this, getProgressMethod, (Object[])null, 7760517389683041827L)).floatValue();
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
    * Cast to DSHandle like getDSGroupRole, but sent as a separate operation with its own Method
    * and hash.
    */
   public DSHandle getResource() throws DSException, RemoteException {
      try {
         return (DSHandle)this.ref.invoke(this, getResourceMethod, (Object[])null, 4882999769776515960L);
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
    * Unboxes an Integer reply; setScopedID sends the value the other way, boxed into an Integer.
    */
   public int getScopedID() throws DSException, RemoteException {
      try {
         return ((Integer)this.ref.invoke(this, getScopedIDMethod, (Object[])null, 7965220928974192445L)).intValue();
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

   public Date getStartDate() throws DSException, RemoteException {
      try {
         return (Date)this.ref.invoke(this, getStartDateMethod, (Object[])null, -4207498389847345344L);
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
    * Casts the reply to DSTaskState. Calls such as abort, forceDone, forceReady and setDone change
    * state only on the server, so this is how a caller observes their effect.
    */
   public DSTaskState getState() throws DSException, RemoteException {
      try {
         return (DSTaskState)this.ref.invoke(this, getStateMethod, (Object[])null, -7122574120112567347L);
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
    * Returns a raw ArrayList copy like getPredecessors. No successor mutator is forwarded by this
    * stub, so from this side successors can only be read.
    */
   public ArrayList getSuccessors() throws DSException, RemoteException {
      try {
         return (ArrayList)this.ref.invoke(this, getSuccessorsMethod, (Object[])null, -6964904694839780212L);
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
    * One of the chain-specific operations, resolved through RemoteDSWorkflowChainTask rather than
    * RemoteDSTask. The reply is cast to DSWorkflow.
    */
   public DSWorkflow getTargetWorkflow() throws DSException, RemoteException {
      try {
         return (DSWorkflow)this.ref.invoke(this, getTargetWorkflowMethod, (Object[])null, -3138657133564294504L);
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
    * Returns the target as a DSWorkflowID rather than as a DSWorkflow. It is a separate remote
    * operation from getTargetWorkflow, with its own hash.
    */
   public DSWorkflowID getTargetWorkflowId() throws DSException, RemoteException {
      try {
         return (DSWorkflowID)this.ref.invoke(this, getTargetWorkflowIdMethod, (Object[])null, 9021754116702172281L);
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
    * Unboxes an Integer reply; getTemplateUID is a separate operation that returns a String.
    */
   public int getTemplateId() throws DSException, RemoteException {
      try {
         return ((Integer)this.ref.invoke(this, getTemplateIdMethod, (Object[])null, -5863628649201522130L)).intValue();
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

   public String getTemplateUID() throws DSException, RemoteException {
      try {
         return (String)this.ref.invoke(this, getTemplateUIDMethod, (Object[])null, 3731141152128643650L);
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
    * This is the workflow operation resolved through RemoteDSTask, distinct from
    * getTargetWorkflow, which is resolved through the chain interface.
    */
   public DSWorkflow getWorkflow() throws DSException, RemoteException {
      try {
         return (DSWorkflow)this.ref.invoke(this, getWorkflowMethod, (Object[])null, 5473626389812657762L);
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
    * Resolved through RemoteDSWorkflowChainTask; the Boolean reply is unboxed, so a null reply
    * would throw NullPointerException.
    */
   public boolean isBlocking() throws DSException, RemoteException {
      try {
         return ((Boolean)this.ref.invoke(this, isBlockingMethod, (Object[])null, -7186544753102580886L)).booleanValue();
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
    * Resolved through RemoteDSTask; unboxed from Boolean in the same way as isBlocking.
    */
   public boolean isRoot() throws DSException, RemoteException {
      try {
         return ((Boolean)this.ref.invoke(this, isRootMethod, (Object[])null, 7675313907183588990L)).booleanValue();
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
    * Sends only the attribute name. What happens for an unknown name is up to the server, and any
    * DSException it throws is rethrown unchanged.
    */
   public void removeAttribute(String name) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, removeAttributeMethod, new Object[]{name}, 6567373935094810102L);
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
    * Mirrors addPredecessor with its own Method and hash; the task argument must be marshallable
    * in the same way.
    */
   public void removePredecessor(DSTask task) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, removePredecessorMethod, new Object[]{task}, 7356585080390114740L);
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
    * The Serializable parameter type matches what RMI needs to marshal the value. A value whose
    * object graph contains a non-serializable field still fails, with a marshalling
    * RemoteException.
    */
   public void setAttribute(String name, Serializable value) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setAttributeMethod, new Object[]{name, value}, -1868305656361294420L);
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
    * The typed overload also sends the Class object as a third argument and uses its own Method
    * and hash, so it is a separate operation from the two-argument setAttribute.
    */
   public void setAttribute(String name, Serializable value, Class type) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setAttributeWithTypeMethod, new Object[]{name, value, type}, -1705197839865830924L);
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
    * Resolved through RemoteDSWorkflowChainTask. The primitive flag is boxed before it goes into
    * the argument array.
    */
   public void setBlocking(boolean blocking) throws DSException, RemoteException {
      try {
         // Chooses between the shared Boolean.TRUE and Boolean.FALSE constants rather than
         // allocating a new Boolean for each call.
         this.ref.invoke(this, setBlockingMethod, new Object[]{blocking ? Boolean.TRUE : Boolean.FALSE}, 6314328128129159385L);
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
    * Sends the handle as the single argument; getDSGroupRole reads it back as a separate remote
    * call.
    */
   public void setDSGroupRole(DSHandle handle) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setDSGroupRoleMethod, new Object[]{handle}, 8455760448167682493L);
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
    * No-argument operation like forceDone, but a different remote method with its own hash.
    */
   public void setDone() throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setDoneMethod, (Object[])null, 5780135415828257098L);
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
    * The long is boxed into a Long because the argument array holds only objects. getDuration
    * unboxes the same type on the way back.
    */
   public void setDuration(long duration) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setDurationMethod, new Object[]{new Long(duration)}, -6704128985975431065L);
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
    * Sends the Date by value, so changing the caller's Date after the call returns does not change
    * what the server received.
    */
   public void setEarliestStartDate(Date date) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setEarliestStartDateMethod, new Object[]{date}, 6994499590828868465L);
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
    * Sends x before y. The array order must match the int, int parameter list used to resolve
    * setLocationXYMethod, for example 10 and 20 become {10, 20}.
    */
   public void setLocation(int x, int y) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setLocationXYMethod, new Object[]{new Integer(x), new Integer(y)}, 1584955867090452863L);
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
    * Sends the whole Point as one argument through the Point overload's own Method and hash.
    */
   public void setLocation(Point point) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setLocationPointMethod, new Object[]{point}, -5298477244402239479L);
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

   public void setName(String name) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setNameMethod, new Object[]{name}, 1344297395548290975L);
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
    * Mirrors setName, forwarding a single String through the setNotes operation.
    */
   public void setNotes(String notes) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setNotesMethod, new Object[]{notes}, 8571358273891748051L);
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
    * Boxes the float into a Float. No range check is made here, so any float value, NaN included,
    * is sent as given and the server decides what to accept.
    */
   public void setProgress(float progress) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setProgressMethod, new Object[]{new Float(progress)}, -7148391885744113496L);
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

   public void setResource(DSHandle handle) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setResourceMethod, new Object[]{handle}, 1458478240053798885L);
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
    * Boxes the int into an Integer, matching the Integer.TYPE parameter used to resolve
    * setScopedIDMethod.
    */
   public void setScopedID(int scopedId) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setScopedIDMethod, new Object[]{new Integer(scopedId)}, -9199472327722417171L);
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
    * Resolved through RemoteDSWorkflowChainTask; the workflow argument must be marshallable like
    * any other RMI argument.
    */
   public void setTargetWorkflow(DSWorkflow workflow) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setTargetWorkflowMethod, new Object[]{workflow}, 8194321719559751497L);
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
    * Sets the target by identifier rather than by workflow object. It is a separate operation from
    * setTargetWorkflow.
    */
   public void setTargetWorkflowId(DSWorkflowID workflowId) throws DSException, RemoteException {
      try {
         this.ref.invoke(this, setTargetWorkflowIdMethod, new Object[]{workflowId}, -1132025686493480543L);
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

   static {
      // Runs once during class initialization, before any stub method can run, so every Method
      // field is set by the time a forwarding method reads it. The JVM's class initialization lock
      // guards this block, so the lazy class caching needs no extra synchronization.
      try {
         // Class.getMethod finds a public method by name and exact parameter types, and for an
         // interface it also searches superinterfaces. A no-argument operation is looked up with
         // the name alone.
         abortMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("abort");
         addPredecessorMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("addPredecessor", class$com$xerox$docushare$workflow$DSTask == null ? (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")) : class$com$xerox$docushare$workflow$DSTask);
         forceDoneMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("forceDone");
         forceReadyMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("forceReady");
         getAttributeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getAttribute", class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String);
         getDSGroupRoleMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getDSGroupRole");
         getDSTaskIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getDSTaskID");
         getDurationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getDuration");
         getEarliestStartDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getEarliestStartDate");
         getEndDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getEndDate");
         getLocationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getLocation");
         getNameMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getName");
         getNotesMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getNotes");
         getParentMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getParent");
         getPredecessorsMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getPredecessors");
         getProgressMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getProgress");
         getResourceMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getResource");
         getScopedIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getScopedID");
         getStartDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getStartDate");
         getStateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getState");
         getSuccessorsMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getSuccessors");
         // The target-workflow and blocking operations are resolved through
         // RemoteDSWorkflowChainTask; all other operations in this block are resolved through
         // RemoteDSTask.
         getTargetWorkflowMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowChainTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask).getMethod("getTargetWorkflow");
         getTargetWorkflowIdMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowChainTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask).getMethod("getTargetWorkflowId");
         getTemplateIdMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getTemplateId");
         getTemplateUIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getTemplateUID");
         getWorkflowMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("getWorkflow");
         isBlockingMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowChainTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask).getMethod("isBlocking");
         isRootMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("isRoot");
         removeAttributeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("removeAttribute", class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String);
         removePredecessorMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("removePredecessor", class$com$xerox$docushare$workflow$DSTask == null ? (class$com$xerox$docushare$workflow$DSTask = class$("com.cymelia.docushare.workflow.DSTask")) : class$com$xerox$docushare$workflow$DSTask);
         setAttributeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setAttribute", class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String, class$java$io$Serializable == null ? (class$java$io$Serializable = class$("java.io.Serializable")) : class$java$io$Serializable);
         // Adding the Class parameter type selects the typed setAttribute overload. Without it,
         // getMethod would return the two-parameter method already stored in setAttributeMethod.
         setAttributeWithTypeMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setAttribute", class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String, class$java$io$Serializable == null ? (class$java$io$Serializable = class$("java.io.Serializable")) : class$java$io$Serializable, class$java$lang$Class == null ? (class$java$lang$Class = class$("java.lang.Class")) : class$java$lang$Class);
         // Primitive parameters are named by Boolean.TYPE, Long.TYPE, Integer.TYPE and Float.TYPE
         // because getMethod matches the declared primitive signature, not the wrapper types used
         // in the argument arrays.
         setBlockingMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowChainTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask).getMethod("setBlocking", Boolean.TYPE);
         setDSGroupRoleMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setDSGroupRole", class$com$xerox$docushare$DSHandle == null ? (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")) : class$com$xerox$docushare$DSHandle);
         setDoneMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setDone");
         setDurationMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setDuration", Long.TYPE);
         setEarliestStartDateMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setEarliestStartDate", class$java$util$Date == null ? (class$java$util$Date = class$("java.util.Date")) : class$java$util$Date);
         // Two Integer.TYPE parameters select the x, y overload of setLocation; the next statement
         // selects the Point overload by its parameter type.
         setLocationXYMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setLocation", Integer.TYPE, Integer.TYPE);
         setLocationPointMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setLocation", class$java$awt$Point == null ? (class$java$awt$Point = class$("java.awt.Point")) : class$java$awt$Point);
         setNameMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setName", class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String);
         setNotesMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setNotes", class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String);
         setProgressMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setProgress", Float.TYPE);
         setResourceMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setResource", class$com$xerox$docushare$DSHandle == null ? (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle")) : class$com$xerox$docushare$DSHandle);
         setScopedIDMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSTask).getMethod("setScopedID", Integer.TYPE);
         setTargetWorkflowMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowChainTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask).getMethod("setTargetWorkflow", class$com$xerox$docushare$workflow$DSWorkflow == null ? (class$com$xerox$docushare$workflow$DSWorkflow = class$("com.cymelia.docushare.workflow.DSWorkflow")) : class$com$xerox$docushare$workflow$DSWorkflow);
         setTargetWorkflowIdMethod = (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask == null ? (class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask = class$("com.cymelia.docushare.workflow.impl.RemoteDSWorkflowChainTask")) : class$com$xerox$docushare$workflow$impl$RemoteDSWorkflowChainTask).getMethod("setTargetWorkflowId", class$com$xerox$docushare$workflow$DSWorkflowID == null ? (class$com$xerox$docushare$workflow$DSWorkflowID = class$("com.cymelia.docushare.workflow.DSWorkflowID")) : class$com$xerox$docushare$workflow$DSWorkflowID);
      } catch (NoSuchMethodException e) {
         // A method missing from a remote interface turns into this Error, which aborts class
         // initialization and leaves the stub class unusable. Each interface therefore has to
         // declare every name and signature looked up above.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }
}
