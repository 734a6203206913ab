/*
 * Client-side RMI proxy for the index server, exposing the IndexServer, DSService and
 * IConfigurable operations to code that holds only a remote reference. The static initializer
 * resolves one java.lang.reflect.Method per remote operation, looked up on the interface that
 * declares it, and keeps them in static fields shared by all instances. Each call packs its
 * arguments into an Object array and hands them, that Method and a per-operation long constant to
 * RemoteRef.invoke; the result is then cast and unboxed to the declared return type. Checked
 * exceptions the interface method does not declare are wrapped in UnexpectedException, while
 * declared and unchecked ones propagate unchanged.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.index.IndexStats;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Locale;
import java.util.Vector;

/**
 * Final proxy whose only instance state is the RemoteRef inherited from RemoteStub; all remote
 * work goes through that reference, so any number of stubs can share the static Method table
 * below.
 */
public final class IndexServerImpl_Stub extends RemoteStub
  implements IndexServer, DSService, IConfigurable, Remote
{
  /**
   * Class objects for parameter and declaring types, cached lazily: each stays null until the
   * static initializer first needs it, then holds the result of class$ so later lookups reuse it
   * instead of calling Class.forName again.
   */
  static Class classIndexServer;
  static Class classString;
  static Class classObject;
  static Class classDSService;
  static Class classIConfigurable;
  static Class classServiceStatus;
  static Class classVector;
  static Class classLocale;
  static Class classBoolean;
  static Class classDSCredential;
  /**
   * Method handles passed to RemoteRef.invoke to name the remote operation; each is assigned
   * exactly once in the static initializer, and overloads get separate fields (numbered 2 and 3)
   * because they differ only in parameter lists.
   */
  private static Method methodCanIndex;
  private static Method methodCanPause;
  private static Method methodCanTestConfig;
  private static Method methodChangeState;
  private static Method methodCloseReindexAll;
  private static Method methodCreateIndex;
  private static Method methodDelete;
  private static Method methodDeleteIndex;
  private static Method methodExecute;
  private static Method methodGetConfig;
  private static Method methodGetCredential;
  private static Method methodGetIndexStats;
  private static Method methodGetReindexAllStatus;
  private static Method methodIndex;
  private static Method methodIndex2;
  private static Method methodInit;
  private static Method methodKillService;
  private static Method methodOptimizeIndex;
  private static Method methodPauseService;
  private static Method methodRedoUpdateSummary;
  private static Method methodReindexAll;
  private static Method methodReindexAll2;
  private static Method methodReindexAll3;
  private static Method methodResetIndex;
  private static Method methodServiceRestarted;
  private static Method methodSetConfig;
  private static Method methodStartService;
  private static Method methodStartService2;
  private static Method methodStatusService;
  private static Method methodStopReindexAll;
  private static Method methodStopService;
  private static Method methodTestConfig;
  private static Method methodUpdateConfig;
  /**
   * RemoteStub is Serializable, so the stub itself is sent to clients; this value pins its
   * serialized form so both sides must agree on it when deserializing.
   */
  private static final long serialVersionUID = 2L;

  // Resolve the remote interface methods once; looked-up classes are cached in the static fields.
  static
  {
    // Any lookup below failing means this stub's signatures no longer match the interfaces, so the
    // whole block is treated as one unit and aborts class initialization.
    try
    {
      // Trace of the lazy caching: the first operand finds classIndexServer null, loads it through
      // class$ and stores it; the first classString test loads String, and the second test on the
      // same line already sees it non-null and reuses it. getMethod then needs an exact public
      // match for (String, String, Object) on IndexServer.
      methodCanIndex = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("canIndex", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      // Lifecycle operations such as canPause are looked up on DSService rather than IndexServer,
      // so the Method's declaring interface matches where the operation is declared.
      methodCanPause = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("canPause", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      // Configuration operations come from IConfigurable; their stub methods below declare throws
      // Exception and so forward failures without wrapping.
      methodCanTestConfig = (classIConfigurable == null ? (classIConfigurable = IndexServerImpl_Stub.class$("com.cymelia.docushare.config.IConfigurable")) : classIConfigurable).getMethod("canTestConfig", new Class[] { classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      methodChangeState = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("changeState", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classServiceStatus == null ? (classServiceStatus = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.ServiceStatus")) : classServiceStatus });
      methodCloseReindexAll = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("closeReindexAll", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      methodCreateIndex = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("createIndex", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      // delete and index share the same (String, Vector, Locale, Object) parameter shape, but they
      // are distinct Methods, so each must keep its own field and its own long constant in the
      // call.
      methodDelete = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("delete", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classVector == null ? (classVector = IndexServerImpl_Stub.class$("java.util.Vector")) : classVector, classLocale == null ? (classLocale = IndexServerImpl_Stub.class$("java.util.Locale")) : classLocale, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      methodDeleteIndex = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("deleteIndex", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      methodExecute = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("execute", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      methodGetConfig = (classIConfigurable == null ? (classIConfigurable = IndexServerImpl_Stub.class$("com.cymelia.docushare.config.IConfigurable")) : classIConfigurable).getMethod("getConfig", new Class[] { classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      methodGetCredential = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("getCredential", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      methodGetIndexStats = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("getIndexStats", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      methodGetReindexAllStatus = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("getReindexAllStatus", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      // The four-argument index overload; the five-argument one on the next line adds a Boolean
      // and must stay in a separate field, because getMethod resolves overloads only by the exact
      // parameter list.
      methodIndex = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("index", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classVector == null ? (classVector = IndexServerImpl_Stub.class$("java.util.Vector")) : classVector, classLocale == null ? (classLocale = IndexServerImpl_Stub.class$("java.util.Locale")) : classLocale, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      // Boolean here is the boxed class java.lang.Boolean, not boolean, so the matching stub
      // method takes a Boolean that may be null.
      methodIndex2 = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("index", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classVector == null ? (classVector = IndexServerImpl_Stub.class$("java.util.Vector")) : classVector, classLocale == null ? (classLocale = IndexServerImpl_Stub.class$("java.util.Locale")) : classLocale, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject, classBoolean == null ? (classBoolean = IndexServerImpl_Stub.class$("java.lang.Boolean")) : classBoolean });
      methodInit = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("init", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      methodKillService = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("killService", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      methodOptimizeIndex = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("optimizeIndex", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      methodPauseService = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("pauseService", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      methodRedoUpdateSummary = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("redoUpdateSummary", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classVector == null ? (classVector = IndexServerImpl_Stub.class$("java.util.Vector")) : classVector });
      // Three reindexAll overloads are resolved by parameter count: (String), (String, int) and
      // (String, int, Object).
      methodReindexAll = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("reindexAll", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      // Integer.TYPE is the Class for primitive int, so this finds reindexAll(String, int) and not
      // an overload taking java.lang.Integer; the stub later boxes the int only to fit it in the
      // argument array.
      methodReindexAll2 = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("reindexAll", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, Integer.TYPE });
      methodReindexAll3 = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("reindexAll", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, Integer.TYPE, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      methodResetIndex = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("resetIndex", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      methodServiceRestarted = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("serviceRestarted", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      methodSetConfig = (classIConfigurable == null ? (classIConfigurable = IndexServerImpl_Stub.class$("com.cymelia.docushare.config.IConfigurable")) : classIConfigurable).getMethod("setConfig", new Class[] { classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      // startService has two overloads, the second adding a DSCredential, resolved on the next
      // line into methodStartService2.
      methodStartService = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("startService", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classServiceStatus == null ? (classServiceStatus = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.ServiceStatus")) : classServiceStatus });
      methodStartService2 = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("startService", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classServiceStatus == null ? (classServiceStatus = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.ServiceStatus")) : classServiceStatus, classDSCredential == null ? (classDSCredential = IndexServerImpl_Stub.class$("com.cymelia.docushare.DSCredential")) : classDSCredential });
      methodStatusService = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("statusService", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      methodStopReindexAll = (classIndexServer == null ? (classIndexServer = IndexServerImpl_Stub.class$("com.cymelia.docushare.index.IndexServer")) : classIndexServer).getMethod("stopReindexAll", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      methodStopService = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("stopService", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
      methodTestConfig = (classIConfigurable == null ? (classIConfigurable = IndexServerImpl_Stub.class$("com.cymelia.docushare.config.IConfigurable")) : classIConfigurable).getMethod("testConfig", new Class[] { classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject, classObject == null ? (classObject = IndexServerImpl_Stub.class$("java.lang.Object")) : classObject });
      // updateConfig is resolved on DSService, not IConfigurable, despite its name, and takes
      // (String, ServiceStatus, String).
      methodUpdateConfig = (classDSService == null ? (classDSService = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.DSService")) : classDSService).getMethod("updateConfig", new Class[] { classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString, classServiceStatus == null ? (classServiceStatus = IndexServerImpl_Stub.class$("com.cymelia.docushare.monitor.ServiceStatus")) : classServiceStatus, classString == null ? (classString = IndexServerImpl_Stub.class$("java.lang.String")) : classString });
    }
    catch (NoSuchMethodException localNoSuchMethodException)
    {
      // NoSuchMethodException is checked and cannot leave a static initializer, so it is turned
      // into an Error; class initialization then fails and the stub class cannot be used at all.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  /**
   * The RemoteRef is the transport handle for one remote object; RemoteStub stores it in the
   * protected ref field that every method below calls through.
   */
  public IndexServerImpl_Stub(RemoteRef paramRemoteRef)
  {
    super(paramRemoteRef);
  }

  /**
   * Asks the server through invoke whether indexing is possible for the given arguments; the
   * answer comes back boxed as a Boolean.
   */
  public boolean canIndex(String paramString1, String paramString2, Object paramObject)
    throws DSException, RemoteException
  {
    try
    {
      // Arguments travel in declaration order, so their positions in this array must match the
      // parameter list of methodCanIndex. The long is the operation number RemoteRef.invoke sends
      // with this call; each operation uses its own, and reusing one for another Method would
      // mismatch the call.
      Boolean localBoolean = (Boolean)this.ref.invoke(this, methodCanIndex, new Object[] { paramString1, paramString2, paramObject }, 8763740141122055834L);
      // The cast and unboxing happen inside the try, so a ClassCastException, or a
      // NullPointerException from a null result, is caught by the RuntimeException clause and
      // rethrown as is.
      return localBoolean.booleanValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      // Unchecked exceptions are rethrown before the generic Exception clause can catch them, so
      // they reach the caller unwrapped.
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      // RemoteException signals transport or server-side RMI failure and is declared by this
      // method, so it passes through unchanged.
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      // invoke is declared to throw Exception, so any checked exception the interface method does
      // not declare must be wrapped to compile; UnexpectedException is itself a RemoteException,
      // keeping the throws clause valid. This clause must stay last because Java forbids catching
      // a subclass after its superclass.
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Same forwarding pattern as canIndex, but DSService also declares MonitorException, so the stub
   * adds a catch that passes it through instead of wrapping it.
   */
  public boolean canPause(String paramString)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      // The single String argument is boxed into a one-element array; invoke always receives an
      // array even for one parameter.
      Boolean localBoolean = (Boolean)this.ref.invoke(this, methodCanPause, new Object[] { paramString }, 3118211230852169439L);
      return localBoolean.booleanValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      // Without this clause a MonitorException from the server would fall into the Exception
      // clause and reach the caller as an UnexpectedException instead of its own type.
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * IConfigurable declares throws Exception here, so no try block is needed: every failure from
   * invoke, checked or not, propagates to the caller unchanged.
   */
  public boolean canTestConfig(Object paramObject)
    throws Exception
  {
    // A non-Boolean result fails the cast with ClassCastException, which also propagates directly
    // since nothing here catches it.
    Boolean localBoolean = (Boolean)this.ref.invoke(this, methodCanTestConfig, new Object[] { paramObject }, -4944908450198161879L);
    return localBoolean.booleanValue();
  }

  /**
   * Sends the service name and target ServiceStatus to the remote DSService and returns its
   * boolean answer; DSException and MonitorException keep their types.
   */
  public boolean changeState(String paramString, ServiceStatus paramServiceStatus)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      // Argument order is String then ServiceStatus, matching the lookup of methodChangeState.
      Boolean localBoolean = (Boolean)this.ref.invoke(this, methodChangeState, new Object[] { paramString, paramServiceStatus }, 4705396285186975718L);
      return localBoolean.booleanValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Loads a class by fully qualified name for the static caches above, using the defining loader
   * of this class as Class.forName does by default.
   */
  static Class class$(String paramString)
  {
    try
    {
      // Called only while the static initializer runs, so a failure here also aborts class
      // initialization.
      return Class.forName(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      // ClassNotFoundException is checked and cannot escape the initializer, so it becomes
      // NoClassDefFoundError carrying the original message.
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  /**
   * Void remote call: the value returned by invoke is ignored, and the method completes normally
   * once the server call returns.
   */
  public void closeReindexAll(String paramString)
    throws DSException, RemoteException
  {
    try
    {
      // No result is cast, so the only failures come from invoke itself and go through the catch
      // clauses below.
      this.ref.invoke(this, methodCloseReindexAll, new Object[] { paramString }, 2966120008467044297L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Forwards the index name and an opaque Object argument to the server; the Object must be
   * serializable for RMI to send it.
   */
  public void createIndex(String paramString, Object paramObject)
    throws DSException, RemoteException
  {
    try
    {
      // Two-element array in declaration order (String, Object), matching methodCreateIndex.
      this.ref.invoke(this, methodCreateIndex, new Object[] { paramString, paramObject }, -291376439164742324L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Passes the Vector and Locale with the name and Object; all four are marshalled by RMI, so
   * changes the server makes to the Vector are not seen in the caller's copy.
   */
  public void delete(String paramString, Vector paramVector, Locale paramLocale, Object paramObject)
    throws DSException, RemoteException
  {
    try
    {
      // The four positions must stay in the order String, Vector, Locale, Object used when
      // methodDelete was resolved.
      this.ref.invoke(this, methodDelete, new Object[] { paramString, paramVector, paramLocale, paramObject }, -9135276606345073352L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Same exception handling as the other IndexServer calls: RuntimeException, RemoteException and
   * DSException pass through, anything else is wrapped.
   */
  public void deleteIndex(String paramString, Object paramObject)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, methodDeleteIndex, new Object[] { paramString, paramObject }, -8836397477906693900L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Forwards two Strings and two Objects to the server; the method returns nothing, so any outcome
   * other than normal return arrives as an exception.
   */
  public void execute(String paramString1, String paramString2, Object paramObject1, Object paramObject2)
    throws DSException, RemoteException
  {
    try
    {
      // Argument order is (String, String, Object, Object), matching methodExecute.
      this.ref.invoke(this, methodExecute, new Object[] { paramString1, paramString2, paramObject1, paramObject2 }, 2637193170820056358L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Like the other IConfigurable methods, declares throws Exception and so forwards all failures
   * without wrapping.
   */
  public Object getConfig(Object paramObject)
    throws Exception
  {
    // The result is returned as whatever Object the server sent, with no cast, so the caller
    // decides its type.
    Object localObject = this.ref.invoke(this, methodGetConfig, new Object[] { paramObject }, -3805450283607135643L);
    return localObject;
  }

  /**
   * Returns the credential the remote service reports for the given name; DSService declares
   * MonitorException too, so it has its own pass-through clause.
   */
  public DSCredential getCredential(String paramString)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      // The result is cast to DSCredential; a null result passes the cast and is returned as null.
      DSCredential localDSCredential = (DSCredential)this.ref.invoke(this, methodGetCredential, new Object[] { paramString }, -4511738979943047053L);
      return localDSCredential;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Fetches statistics for the named index; the IndexStats object comes back by value through RMI
   * serialization.
   */
  public IndexStats getIndexStats(String paramString)
    throws DSException, RemoteException
  {
    try
    {
      // A cast to IndexStats with no unboxing, so a null result is returned as is.
      IndexStats localIndexStats = (IndexStats)this.ref.invoke(this, methodGetIndexStats, new Object[] { paramString }, -6366559581907107639L);
      return localIndexStats;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Returns the server's current reindex-all status object for the given name.
   */
  public DSReindexAllStatus getReindexAllStatus(String paramString)
    throws DSException, RemoteException
  {
    try
    {
      // The cast is inside the try, so a mismatched result type surfaces as ClassCastException
      // through the RuntimeException clause.
      DSReindexAllStatus localDSReindexAllStatus = (DSReindexAllStatus)this.ref.invoke(this, methodGetReindexAllStatus, new Object[] { paramString }, 4194931127694778194L);
      return localDSReindexAllStatus;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Four-argument index overload; it uses methodIndex and its own constant, distinct from the
   * five-argument overload below.
   */
  public void index(String paramString, Vector paramVector, Locale paramLocale, Object paramObject)
    throws DSException, RemoteException
  {
    try
    {
      // The argument order String, Vector, Locale, Object must match methodIndex, or the server
      // would receive values in the wrong positions.
      this.ref.invoke(this, methodIndex, new Object[] { paramString, paramVector, paramLocale, paramObject }, 7895231122517158173L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Five-argument index overload; the extra Boolean is sent boxed and may be null, since it is
   * never unboxed here.
   */
  public void index(String paramString, Vector paramVector, Locale paramLocale, Object paramObject, Boolean paramBoolean)
    throws DSException, RemoteException
  {
    try
    {
      // Uses methodIndex2 and its own long constant; pairing this array with methodIndex would
      // name the wrong overload.
      this.ref.invoke(this, methodIndex2, new Object[] { paramString, paramVector, paramLocale, paramObject, paramBoolean }, -7193396758329834003L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Sends an initialization request with a String and an Object; IndexServer declares only
   * DSException beyond RemoteException.
   */
  public void init(String paramString, Object paramObject)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, methodInit, new Object[] { paramString, paramObject }, 3981151119828689236L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Void lifecycle call on DSService; DSException and MonitorException keep their types, other
   * checked exceptions become UnexpectedException.
   */
  public void killService(String paramString)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      this.ref.invoke(this, methodKillService, new Object[] { paramString }, 2916343979435398314L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Forwards an optimize request for the named index along with an opaque Object argument.
   */
  public void optimizeIndex(String paramString, Object paramObject)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, methodOptimizeIndex, new Object[] { paramString, paramObject }, 2560153222408269548L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Returns the server's boolean answer to a pause request, unboxed from the Boolean invoke
   * returns.
   */
  public boolean pauseService(String paramString)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      Boolean localBoolean = (Boolean)this.ref.invoke(this, methodPauseService, new Object[] { paramString }, 6894792003207173659L);
      return localBoolean.booleanValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * The only operation returning int: the server sends an Integer, which is cast and unboxed here.
   */
  public int redoUpdateSummary(String paramString, Vector paramVector)
    throws DSException, RemoteException
  {
    try
    {
      // Arguments are (String, Vector); the Vector is serialized, so the server works on its own
      // copy.
      Integer localInteger = (Integer)this.ref.invoke(this, methodRedoUpdateSummary, new Object[] { paramString, paramVector }, -744092697426957575L);
      // A null Integer would throw NullPointerException on unboxing, caught and rethrown as is by
      // the RuntimeException clause.
      return localInteger.intValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Single-argument reindexAll overload, sent with methodReindexAll and its own constant.
   */
  public void reindexAll(String paramString)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, methodReindexAll, new Object[] { paramString }, -2686327735381338070L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Two-argument reindexAll overload taking a primitive int.
   */
  public void reindexAll(String paramString, int paramInt)
    throws DSException, RemoteException
  {
    try
    {
      // invoke takes Object[], so the int is boxed into an Integer; the Method was resolved with
      // Integer.TYPE, so the server still sees the int overload. For example, reindexAll("x", 5)
      // sends {"x", Integer 5}.
      this.ref.invoke(this, methodReindexAll2, new Object[] { paramString, new Integer(paramInt) }, -5867104238878411785L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Three-argument reindexAll overload, adding an Object after the int.
   */
  public void reindexAll(String paramString, int paramInt, Object paramObject)
    throws DSException, RemoteException
  {
    try
    {
      // The int is boxed the same way as in the two-argument overload; the Object follows it in
      // third position.
      this.ref.invoke(this, methodReindexAll3, new Object[] { paramString, new Integer(paramInt), paramObject }, -4650298160972159215L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Forwards a reset request for the named index with an opaque Object argument.
   */
  public void resetIndex(String paramString, Object paramObject)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, methodResetIndex, new Object[] { paramString, paramObject }, -7543409135802283470L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Sends two Strings to the remote DSService and returns its boolean reply; MonitorException is
   * passed through like DSException.
   */
  public boolean serviceRestarted(String paramString1, String paramString2)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      Boolean localBoolean = (Boolean)this.ref.invoke(this, methodServiceRestarted, new Object[] { paramString1, paramString2 }, 3562836077617272943L);
      return localBoolean.booleanValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * IConfigurable call that declares throws Exception: there is no try block and the result of
   * invoke is discarded.
   */
  public void setConfig(Object paramObject1, Object paramObject2)
    throws Exception
  {
    // Argument order (Object, Object) matches methodSetConfig; both values must be serializable to
    // be sent.
    this.ref.invoke(this, methodSetConfig, new Object[] { paramObject1, paramObject2 }, 66399624971867953L);
  }

  /**
   * Two-argument startService overload, sent with methodStartService.
   */
  public boolean startService(String paramString, ServiceStatus paramServiceStatus)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      Boolean localBoolean = (Boolean)this.ref.invoke(this, methodStartService, new Object[] { paramString, paramServiceStatus }, -1636498724858325287L);
      return localBoolean.booleanValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Three-argument startService overload that adds a DSCredential; it is serialized along with the
   * other arguments and uses methodStartService2.
   */
  public boolean startService(String paramString, ServiceStatus paramServiceStatus, DSCredential paramDSCredential)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      // Using methodStartService here instead would name the two-argument overload and no longer
      // match this three-element array.
      Boolean localBoolean = (Boolean)this.ref.invoke(this, methodStartService2, new Object[] { paramString, paramServiceStatus, paramDSCredential }, -3213117047106643894L);
      return localBoolean.booleanValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Returns the remote service's status object; the ServiceStatus is cast but not unboxed, so null
   * comes back as null.
   */
  public ServiceStatus statusService(String paramString)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      // A single-element array carries the service name, as in the other one-String DSService
      // calls.
      ServiceStatus localServiceStatus = (ServiceStatus)this.ref.invoke(this, methodStatusService, new Object[] { paramString }, 1056663391644090633L);
      return localServiceStatus;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Void IndexServer call with a single String argument, forwarded with methodStopReindexAll.
   */
  public void stopReindexAll(String paramString)
    throws DSException, RemoteException
  {
    try
    {
      this.ref.invoke(this, methodStopReindexAll, new Object[] { paramString }, -144779753560045688L);
      return;
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Returns the server's boolean answer to a stop request; DSService exceptions pass through
   * unchanged.
   */
  public boolean stopService(String paramString)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      Boolean localBoolean = (Boolean)this.ref.invoke(this, methodStopService, new Object[] { paramString }, -5451351843098041142L);
      return localBoolean.booleanValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * IConfigurable call without wrapping: any exception from invoke, or a ClassCastException from
   * the cast, reaches the caller directly.
   */
  public boolean testConfig(Object paramObject1, Object paramObject2)
    throws Exception
  {
    Boolean localBoolean = (Boolean)this.ref.invoke(this, methodTestConfig, new Object[] { paramObject1, paramObject2 }, 7791643916182718948L);
    return localBoolean.booleanValue();
  }

  /**
   * Declared by DSService, so it handles MonitorException like the other lifecycle calls.
   */
  public boolean updateConfig(String paramString1, ServiceStatus paramServiceStatus, String paramString2)
    throws DSException, MonitorException, RemoteException
  {
    try
    {
      // Argument order is String, ServiceStatus, String, matching the parameter list used to
      // resolve methodUpdateConfig.
      Boolean localBoolean = (Boolean)this.ref.invoke(this, methodUpdateConfig, new Object[] { paramString1, paramServiceStatus, paramString2 }, -259495405950348628L);
      return localBoolean.booleanValue();
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (DSException localDSException)
    {
      throw localDSException;
    }
    catch (MonitorException localMonitorException)
    {
      throw localMonitorException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
}
