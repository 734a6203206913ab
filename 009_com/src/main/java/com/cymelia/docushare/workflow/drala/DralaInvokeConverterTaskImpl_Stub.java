/*
 * Acts as a client-side proxy for a remote converter task. Each method packs its arguments into an
 * Object array, sends the call through the inherited RemoteRef to the matching remote method, and
 * returns the unmarshalled result, cast or unboxed to the declared type. The static initializer at
 * the end of the class resolves one reflective Method per operation into static fields, and each
 * call passes its field with a fixed long hash to RemoteRef.invoke. Every method follows the same
 * error rule: runtime, remote and DSException failures propagate unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSInvokeConverterTask;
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
 * Implements three remote interfaces, but the Method fields are resolved only on RemoteDSTask and
 * RemoteDSInvokeConverterTask; none is looked up on RemoteDSSynchronousTask.
 */
public final class DralaInvokeConverterTaskImpl_Stub extends RemoteStub implements RemoteDSInvokeConverterTask, RemoteDSSynchronousTask, RemoteDSTask
{
  /**
   * Pins the serialized-form version: the stub inherits Serializable from RemoteObject and is
   * itself serialized when passed between peers, so both sides must agree on this value.
   */
  private static final long serialVersionUID = 2L;
  /**
   * One Method per remote operation. Each is assigned only in the static initializer, which runs
   * before any instance exists, so every stub method sees a resolved Method. The numeric suffix
   * keeps overloads apart, such as the two setAttribute and two setLocation fields.
   */
  private static Method $method_abort_0;
  private static Method $method_addPredecessor_1;
  private static Method $method_forceDone_2;
  private static Method $method_forceReady_3;
  private static Method $method_getAttribute_4;
  private static Method $method_getCreatedRenditionHandle_5;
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
  private static Method $method_retainPreferredRendition_28;
  private static Method $method_setAttribute_29;
  /**
   * The three-argument setAttribute overload, told apart from field 29 only by the extra Class
   * parameter in its lookup.
   */
  private static Method $method_setAttribute_30;
  private static Method $method_setConverterName_31;
  private static Method $method_setDSGroupRole_32;
  private static Method $method_setDSObjectHandle_33;
  private static Method $method_setDone_34;
  private static Method $method_setDuration_35;
  private static Method $method_setEarliestStartDate_36;
  private static Method $method_setLocation_37;
  /**
   * The Point overload of setLocation; field 37 holds the two-int overload.
   */
  private static Method $method_setLocation_38;
  private static Method $method_setName_39;
  private static Method $method_setNotes_40;
  private static Method $method_setProgress_41;
  private static Method $method_setRenditionDetail_42;
  private static Method $method_setRenditionType_43;
  private static Method $method_setResource_44;
  private static Method $method_setScopedID_45;
  /**
   * Loads a class by name for the static initializer. It turns the checked ClassNotFoundException
   * into a NoClassDefFoundError, so a missing interface aborts class initialization with an Error
   * instead of needing a catch clause.
   */
  static Class findClass(String className)
  {
    try
    {
      return Class.forName(className); } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * The RemoteRef given here becomes the inherited ref field that every method calls through. The
   * stub keeps no other per-instance state.
   */
  public DralaInvokeConverterTaskImpl_Stub(RemoteRef remoteRef)
  {
    super(remoteRef);
  }

  /**
   * A no-argument, no-result remote call. Any value the remote side returns is discarded. The
   * try/catch layout here repeats in every method below.
   */
  public void abort()
    throws DSException, RemoteException
  {
    try
    {
      // Passes null as the argument array because the method takes no parameters. The long is
      // RemoteRef.invoke's per-method hash and must stay paired with this Method field.
      this.ref.invoke(this, $method_abort_0, null, 3595063641135311172L);
      return;
    }
    catch (RuntimeException e)
    {
      // Runtime failures propagate unchanged. That includes ClassCastException or
      // NullPointerException from casting or unboxing a result in the value-returning methods.
      // These narrower clauses must precede catch (Exception), or Java rejects them as
      // unreachable.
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
      // Any checked exception other than RemoteException or DSException is outside the declared
      // throws clause. It is wrapped so callers only ever see the two declared checked types or an
      // unchecked exception.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Sends the given task as the single argument. Whether it crosses as a copy or as a remote
   * reference depends on how DSTask is marshalled, which RMI decides.
   */
  public void addPredecessor(DSTask task)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_addPredecessor_1, new Object[] { task }, -4056868999967420665L);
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
   * Remote call with no arguments and no result; the only outcome a caller can observe here is
   * normal return or one of the rethrown exceptions.
   */
  public void forceDone()
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_forceDone_2, null, 806606541864827552L);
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
   * Same shape as forceDone, routed to the forceReady Method and its own hash.
   */
  public void forceReady()
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_forceReady_3, null, 6850469515934230198L);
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
   * Returns the remote result uncast as Object. Any Serializable value the server sends, including
   * null, reaches the caller as is.
   */
  public Object getAttribute(String name)
    throws DSException, RemoteException
  {
    try
    {
      Object result = this.ref.invoke(this, $method_getAttribute_4, new Object[] { name }, -7800346774713984066L);

      return result; } catch (RuntimeException e) {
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
   * Casts the result to String. A null result passes through, and a non-String result throws
   * ClassCastException, which the RuntimeException clause rethrows.
   */
  public String getCreatedRenditionHandle()
    throws DSException, RemoteException
  {
    try
    {
      String result = (String)this.ref.invoke(this, $method_getCreatedRenditionHandle_5, null, 4812941282819538315L);

      return result; } catch (RuntimeException e) {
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
   * Resolved on RemoteDSTask, although the result is a DSHandle. A null reply is returned as null.
   */
  public DSHandle getDSGroupRole()
    throws DSException, RemoteException
  {
    try
    {
      DSHandle result = (DSHandle)this.ref.invoke(this, $method_getDSGroupRole_6, null, -7414439970292929908L);

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to DSTaskID; null passes through unchanged.
   */
  public DSTaskID getDSTaskID()
    throws DSException, RemoteException
  {
    try
    {
      DSTaskID result = (DSTaskID)this.ref.invoke(this, $method_getDSTaskID_7, null, -3389127895960926985L);

      return result; } catch (RuntimeException e) {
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
   * The reply arrives boxed as Long and is unboxed with longValue(). A null reply throws
   * NullPointerException, which propagates as a runtime failure instead of yielding zero.
   */
  public long getDuration()
    throws DSException, RemoteException
  {
    try
    {
      long result = ((Long)this.ref.invoke(this, $method_getDuration_8, null, -8674195604702705958L)).longValue();

      return result; } catch (RuntimeException e) {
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
   * Returns the unmarshalled Date reply, or null if the server sent none.
   */
  public Date getEarliestStartDate()
    throws DSException, RemoteException
  {
    try
    {
      Date result = (Date)this.ref.invoke(this, $method_getEarliestStartDate_9, null, 3459002881962925184L);

      return result; } catch (RuntimeException e) {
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
   * Same cast-and-return pattern as getEarliestStartDate, with its own Method and hash.
   */
  public Date getEndDate()
    throws DSException, RemoteException
  {
    try
    {
      Date result = (Date)this.ref.invoke(this, $method_getEndDate_10, null, -4343768589053738267L);

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to java.awt.Point; that class must be loadable on the client for the reply to
   * unmarshal.
   */
  public Point getLocation()
    throws DSException, RemoteException
  {
    try
    {
      Point result = (Point)this.ref.invoke(this, $method_getLocation_11, null, -1822269378855733364L);

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to String.
   */
  public String getName()
    throws DSException, RemoteException
  {
    try
    {
      String result = (String)this.ref.invoke(this, $method_getName_12, null, 6317137956467216454L);

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to String; null passes through.
   */
  public String getNotes()
    throws DSException, RemoteException
  {
    try
    {
      String result = (String)this.ref.invoke(this, $method_getNotes_13, null, 1439440066336720400L);

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to DSTask. Whatever concrete type RMI produces for it must implement DSTask,
   * or the cast throws ClassCastException.
   */
  public DSTask getParent()
    throws DSException, RemoteException
  {
    try
    {
      DSTask result = (DSTask)this.ref.invoke(this, $method_getParent_14, null, -5576154698288760062L);

      return result; } catch (RuntimeException e) {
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
   * Raw ArrayList reply with no element type; callers must cast the elements themselves.
   */
  public ArrayList getPredecessors()
    throws DSException, RemoteException
  {
    try
    {
      ArrayList result = (ArrayList)this.ref.invoke(this, $method_getPredecessors_15, null, -8892609140551249114L);

      return result; } catch (RuntimeException e) {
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
   * Unboxes a Float reply with floatValue(). A null reply throws NullPointerException instead of
   * returning 0.
   */
  public float getProgress()
    throws DSException, RemoteException
  {
    try
    {
      float result = ((Float)this.ref.invoke(this, $method_getProgress_16, null, 7760517389683041827L)).floatValue();

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to DSHandle.
   */
  public DSHandle getResource()
    throws DSException, RemoteException
  {
    try
    {
      DSHandle result = (DSHandle)this.ref.invoke(this, $method_getResource_17, null, 4882999769776515960L);

      return result; } catch (RuntimeException e) {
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
   * Unboxes an Integer reply with intValue(), so a null reply fails with NullPointerException.
   */
  public int getScopedID()
    throws DSException, RemoteException
  {
    try
    {
      int result = ((Integer)this.ref.invoke(this, $method_getScopedID_18, null, 7965220928974192445L)).intValue();

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to Date.
   */
  public Date getStartDate()
    throws DSException, RemoteException
  {
    try
    {
      Date result = (Date)this.ref.invoke(this, $method_getStartDate_19, null, -4207498389847345344L);

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to DSTaskState.
   */
  public DSTaskState getState()
    throws DSException, RemoteException
  {
    try
    {
      DSTaskState result = (DSTaskState)this.ref.invoke(this, $method_getState_20, null, -7122574120112567347L);

      return result; } catch (RuntimeException e) {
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
   * Raw ArrayList reply, as for getPredecessors.
   */
  public ArrayList getSuccessors()
    throws DSException, RemoteException
  {
    try
    {
      ArrayList result = (ArrayList)this.ref.invoke(this, $method_getSuccessors_21, null, -6964904694839780212L);

      return result; } catch (RuntimeException e) {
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
   * Integer reply unboxed with intValue(), with the same null failure as getScopedID.
   */
  public int getTemplateId()
    throws DSException, RemoteException
  {
    try
    {
      int result = ((Integer)this.ref.invoke(this, $method_getTemplateId_22, null, -5863628649201522130L)).intValue();

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to String.
   */
  public String getTemplateUID()
    throws DSException, RemoteException
  {
    try
    {
      String result = (String)this.ref.invoke(this, $method_getTemplateUID_23, null, 3731141152128643650L);

      return result; } catch (RuntimeException e) {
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
   * Casts the reply to DSWorkflow.
   */
  public DSWorkflow getWorkflow()
    throws DSException, RemoteException
  {
    try
    {
      DSWorkflow result = (DSWorkflow)this.ref.invoke(this, $method_getWorkflow_24, null, 5473626389812657762L);

      return result; } catch (RuntimeException e) {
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
   * Boolean reply unboxed with booleanValue(). A null reply throws NullPointerException rather
   * than reading as false.
   */
  public boolean isRoot()
    throws DSException, RemoteException
  {
    try
    {
      boolean result = ((Boolean)this.ref.invoke(this, $method_isRoot_25, null, 7675313907183588990L)).booleanValue();

      return result; } catch (RuntimeException e) {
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
   * Sends the name as the single argument; a null name is sent as null.
   */
  public void removeAttribute(String name)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_removeAttribute_26, new Object[] { name }, 6567373935094810102L);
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
   * Counterpart of addPredecessor, sending the task as the single argument to the
   * removePredecessor Method.
   */
  public void removePredecessor(DSTask task)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_removePredecessor_27, new Object[] { task }, 7356585080390114740L);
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
   * Resolved on RemoteDSInvokeConverterTask with the primitive boolean type.
   */
  public void retainPreferredRendition(boolean retain)
    throws DSException, RemoteException
  {
    try
    {
      // Boxes the flag into the shared Boolean constants, since the argument array can hold only
      // objects.
      this.ref.invoke(this, $method_retainPreferredRendition_28, new Object[] { retain ? Boolean.TRUE : Boolean.FALSE }, -6092322805450573957L);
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
   * Two-argument overload. The value must be Serializable to be marshalled; a null value is sent
   * as null.
   */
  public void setAttribute(String name, Serializable value)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setAttribute_29, new Object[] { name, value }, -1868305656361294420L);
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
   * Three-argument overload. It adds a Class argument, which RMI marshals as a class descriptor,
   * so that class must be resolvable on the receiving side.
   */
  public void setAttribute(String name, Serializable value, Class type)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setAttribute_30, new Object[] { name, value, type }, -1705197839865830924L);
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
   * One of the methods that exist only on RemoteDSInvokeConverterTask, resolved there in the
   * static initializer.
   */
  public void setConverterName(String converterName)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setConverterName_31, new Object[] { converterName }, 8265412118993812667L);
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
   * Sends the DSHandle as the single argument.
   */
  public void setDSGroupRole(DSHandle handle)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setDSGroupRole_32, new Object[] { handle }, 8455760448167682493L);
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
   * Takes the handle as a String, unlike setResource and setDSGroupRole, which take a DSHandle. It
   * is resolved on RemoteDSInvokeConverterTask.
   */
  public void setDSObjectHandle(String handle)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setDSObjectHandle_33, new Object[] { handle }, 7104982885628944074L);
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
   * No-argument call on the setDone Method; nothing comes back but exceptions.
   */
  public void setDone()
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setDone_34, null, 5780135415828257098L);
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
   * Boxes the primitive long, because the Method was resolved with Long.TYPE and the argument
   * array holds objects.
   */
  public void setDuration(long duration)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setDuration_35, new Object[] { new Long(duration) }, -6704128985975431065L);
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
   * Sends the Date as the single argument; null is passed through as null.
   */
  public void setEarliestStartDate(Date date)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setEarliestStartDate_36, new Object[] { date }, 6994499590828868465L);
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
   * Boxes both ints in parameter order x then y, matching the two Integer.TYPE entries used to
   * resolve this overload.
   */
  public void setLocation(int x, int y)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setLocation_37, new Object[] { new Integer(x), new Integer(y) }, 1584955867090452863L);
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
   * Point overload: sends the Point object itself. Field 38 picks it apart from the two-int
   * variant.
   */
  public void setLocation(Point point)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setLocation_38, new Object[] { point }, -5298477244402239479L);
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
   * Sends the name string as the single argument.
   */
  public void setName(String name)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setName_39, new Object[] { name }, 1344297395548290975L);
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
   * Sends the notes string as the single argument.
   */
  public void setNotes(String notes)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setNotes_40, new Object[] { notes }, 8571358273891748051L);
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
   * Boxes the primitive float to match the Float.TYPE lookup.
   */
  public void setProgress(float progress)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setProgress_41, new Object[] { new Float(progress) }, -7148391885744113496L);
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
   * Converter-specific setter resolved on RemoteDSInvokeConverterTask, taking a String.
   */
  public void setRenditionDetail(String detail)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setRenditionDetail_42, new Object[] { detail }, 3194867068518193961L);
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
   * Converter-specific setter resolved on RemoteDSInvokeConverterTask, taking a String.
   */
  public void setRenditionType(String type)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setRenditionType_43, new Object[] { type }, 6955704498317050490L);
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
   * Sends the DSHandle as the single argument.
   */
  public void setResource(DSHandle handle)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setResource_44, new Object[] { handle }, 1458478240053798885L);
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
   * Boxes the int to match the Integer.TYPE lookup.
   */
  public void setScopedID(int id)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_setScopedID_45, new Object[] { new Integer(id) }, -9199472327722417171L);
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
   * Fills every Method field once, when the class is initialized. Each lookup names the declaring
   * interface and the exact parameter types, using primitive TYPE constants for int, long, float
   * and boolean so overloads resolve correctly. Because these lookups run before any stub method
   * can be called, a missing or renamed remote method makes the class unusable instead of failing
   * at call time.
   */
  static
  {
    try
    {
      // An empty Class array selects the no-parameter overload.
      $method_abort_0 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("abort", new Class[0]);

      $method_addPredecessor_1 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("addPredecessor", new Class[] { findClass("com.cymelia.docushare.workflow.DSTask") });

      $method_forceDone_2 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("forceDone", new Class[0]);

      $method_forceReady_3 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("forceReady", new Class[0]);

      $method_getAttribute_4 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getAttribute", new Class[] { findClass("java.lang.String") });

      $method_getCreatedRenditionHandle_5 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSInvokeConverterTask").getMethod("getCreatedRenditionHandle", new Class[0]);

      $method_getDSGroupRole_6 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getDSGroupRole", new Class[0]);

      $method_getDSTaskID_7 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getDSTaskID", new Class[0]);

      $method_getDuration_8 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getDuration", new Class[0]);

      $method_getEarliestStartDate_9 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getEarliestStartDate", new Class[0]);

      $method_getEndDate_10 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getEndDate", new Class[0]);

      $method_getLocation_11 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getLocation", new Class[0]);

      $method_getName_12 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getName", new Class[0]);

      $method_getNotes_13 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getNotes", new Class[0]);

      $method_getParent_14 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getParent", new Class[0]);

      $method_getPredecessors_15 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getPredecessors", new Class[0]);

      $method_getProgress_16 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getProgress", new Class[0]);

      $method_getResource_17 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getResource", new Class[0]);

      $method_getScopedID_18 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getScopedID", new Class[0]);

      $method_getStartDate_19 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getStartDate", new Class[0]);

      $method_getState_20 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getState", new Class[0]);

      $method_getSuccessors_21 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getSuccessors", new Class[0]);

      $method_getTemplateId_22 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getTemplateId", new Class[0]);

      $method_getTemplateUID_23 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getTemplateUID", new Class[0]);

      $method_getWorkflow_24 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("getWorkflow", new Class[0]);

      $method_isRoot_25 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("isRoot", new Class[0]);

      $method_removeAttribute_26 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("removeAttribute", new Class[] { findClass("java.lang.String") });

      $method_removePredecessor_27 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("removePredecessor", new Class[] { findClass("com.cymelia.docushare.workflow.DSTask") });

      $method_retainPreferredRendition_28 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSInvokeConverterTask").getMethod("retainPreferredRendition", new Class[] { Boolean.TYPE });

      // The two setAttribute lookups differ only in the trailing java.lang.Class parameter, which
      // is what sends each overload to its own field.
      $method_setAttribute_29 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setAttribute", new Class[] { findClass("java.lang.String"), findClass("java.io.Serializable") });

      $method_setAttribute_30 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setAttribute", new Class[] { findClass("java.lang.String"), findClass("java.io.Serializable"), findClass("java.lang.Class") });

      $method_setConverterName_31 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSInvokeConverterTask").getMethod("setConverterName", new Class[] { findClass("java.lang.String") });

      $method_setDSGroupRole_32 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setDSGroupRole", new Class[] { findClass("com.cymelia.docushare.DSHandle") });

      $method_setDSObjectHandle_33 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSInvokeConverterTask").getMethod("setDSObjectHandle", new Class[] { findClass("java.lang.String") });

      $method_setDone_34 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setDone", new Class[0]);

      $method_setDuration_35 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setDuration", new Class[] { Long.TYPE });

      $method_setEarliestStartDate_36 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setEarliestStartDate", new Class[] { findClass("java.util.Date") });

      // Integer.TYPE selects the primitive-int overload. Looking up with Integer.class would find
      // no such method.
      $method_setLocation_37 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setLocation", new Class[] { Integer.TYPE, Integer.TYPE });

      $method_setLocation_38 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setLocation", new Class[] { findClass("java.awt.Point") });

      $method_setName_39 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setName", new Class[] { findClass("java.lang.String") });

      $method_setNotes_40 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setNotes", new Class[] { findClass("java.lang.String") });

      $method_setProgress_41 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setProgress", new Class[] { Float.TYPE });

      $method_setRenditionDetail_42 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSInvokeConverterTask").getMethod("setRenditionDetail", new Class[] { findClass("java.lang.String") });

      $method_setRenditionType_43 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSInvokeConverterTask").getMethod("setRenditionType", new Class[] { findClass("java.lang.String") });

      $method_setResource_44 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setResource", new Class[] { findClass("com.cymelia.docushare.DSHandle") });

      $method_setScopedID_45 = findClass("com.cymelia.docushare.workflow.impl.RemoteDSTask").getMethod("setScopedID", new Class[] { Integer.TYPE });
    }
    catch (NoSuchMethodException e)
    {
      // NoSuchMethodError is an Error, so it leaves the static initializer as is, without being
      // wrapped in ExceptionInInitializerError. After that the class is marked erroneous, and
      // later uses fail with NoClassDefFoundError. The original exception and its method name are
      // dropped from this error.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
}
