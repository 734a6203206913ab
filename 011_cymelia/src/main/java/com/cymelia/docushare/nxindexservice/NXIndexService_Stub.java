/*
 * Client-side proxy for a remote service object reached through Java RMI. Each method packs its
 * arguments into an Object array and hands them, with a reflected Method and a per-method long, to
 * the RemoteRef held by the RemoteStub superclass. It then casts the reply back to the declared
 * return type. The Method objects are looked up once in the static initializer, which must succeed
 * before any call can run. Service-control methods rethrow their declared checked exceptions and
 * remote failures and wrap any other checked exception in UnexpectedException, while configuration
 * methods let every exception through unchanged.
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Instances do nothing useful until a RemoteRef has been supplied through the constructor, since
 * every call goes through it.
 */
public final class NXIndexService_Stub extends RemoteStub implements DSService, IConfigurable, Remote {
   /**
    * RMI passes stubs by value, so a stub serialized on one side deserializes on the other only if
    * both copies of this class carry the same value here.
    */
   private static final long serialVersionUID = 2L;
   /**
    * One reflected interface method per remote operation, filled in by the static block and passed
    * to invoke. The numeric suffix keeps the two startService overloads, and all the others, in
    * distinct fields.
    */
   private static java.lang.reflect.Method $method_canPause_0;
   private static java.lang.reflect.Method $method_canTestConfig_1;
   private static java.lang.reflect.Method $method_changeState_2;
   private static java.lang.reflect.Method $method_getConfig_3;
   private static java.lang.reflect.Method $method_getCredential_4;
   private static java.lang.reflect.Method $method_killService_5;
   private static java.lang.reflect.Method $method_pauseService_6;
   private static java.lang.reflect.Method $method_serviceRestarted_7;
   private static java.lang.reflect.Method $method_setConfig_8;
   private static java.lang.reflect.Method $method_startService_9;
   private static java.lang.reflect.Method $method_startService_10;
   private static java.lang.reflect.Method $method_statusService_11;
   private static java.lang.reflect.Method $method_stopService_12;
   private static java.lang.reflect.Method $method_testConfig_13;
   private static java.lang.reflect.Method $method_updateConfig_14;
   /**
    * Cached Class objects, null until the static block first needs them. Each is tested and
    * assigned in the same expression, so each name goes through Class.forName only once.
    */
   static Class class$com$xerox$docushare$monitor$DSService;
   static Class class$java$lang$String;
   static Class class$com$xerox$docushare$config$IConfigurable;
   static Class class$java$lang$Object;
   static Class class$com$xerox$docushare$monitor$ServiceStatus;
   static Class class$com$xerox$docushare$DSCredential;

   static {
      // Each lookup asks the declaring interface for a public method with exactly these parameter
      // types. Any mismatch with the interface signature raises NoSuchMethodException.
      try {
         $method_canPause_0 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("canPause", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
         $method_canTestConfig_1 = (class$com$xerox$docushare$config$IConfigurable == null ? (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable")) : class$com$xerox$docushare$config$IConfigurable).getMethod("canTestConfig", (Class<?>)(class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object));
         $method_changeState_2 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("changeState", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String), (Class<?>)(class$com$xerox$docushare$monitor$ServiceStatus == null ? (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")) : class$com$xerox$docushare$monitor$ServiceStatus));
         $method_getConfig_3 = (class$com$xerox$docushare$config$IConfigurable == null ? (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable")) : class$com$xerox$docushare$config$IConfigurable).getMethod("getConfig", (Class<?>)(class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object));
         $method_getCredential_4 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("getCredential", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
         $method_killService_5 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("killService", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
         $method_pauseService_6 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("pauseService", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
         $method_serviceRestarted_7 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("serviceRestarted", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String), (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
         $method_setConfig_8 = (class$com$xerox$docushare$config$IConfigurable == null ? (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable")) : class$com$xerox$docushare$config$IConfigurable).getMethod("setConfig", (Class<?>)(class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object), (Class<?>)(class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object));
         $method_startService_9 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("startService", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String), (Class<?>)(class$com$xerox$docushare$monitor$ServiceStatus == null ? (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")) : class$com$xerox$docushare$monitor$ServiceStatus));
         // Same name as the lookup above, but the extra DSCredential parameter makes getMethod
         // pick the three-argument overload, so the two must stay in separate fields.
         $method_startService_10 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("startService", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String), (Class<?>)(class$com$xerox$docushare$monitor$ServiceStatus == null ? (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")) : class$com$xerox$docushare$monitor$ServiceStatus), (Class<?>)(class$com$xerox$docushare$DSCredential == null ? (class$com$xerox$docushare$DSCredential = class$("com.cymelia.docushare.DSCredential")) : class$com$xerox$docushare$DSCredential));
         $method_statusService_11 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("statusService", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
         $method_stopService_12 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("stopService", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
         $method_testConfig_13 = (class$com$xerox$docushare$config$IConfigurable == null ? (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable")) : class$com$xerox$docushare$config$IConfigurable).getMethod("testConfig", (Class<?>)(class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object), (Class<?>)(class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object));
         $method_updateConfig_14 = (class$com$xerox$docushare$monitor$DSService == null ? (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")) : class$com$xerox$docushare$monitor$DSService).getMethod("updateConfig", (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String), (Class<?>)(class$com$xerox$docushare$monitor$ServiceStatus == null ? (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")) : class$com$xerox$docushare$monitor$ServiceStatus), (Class<?>)(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
      } catch (NoSuchMethodException e) {
         // Converting the checked exception into an Error lets it escape the static initializer,
         // so the class fails to initialise and no method can ever run with a null Method field.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }

   /**
    * RemoteStub keeps this reference in the protected ref field that every method below calls
    * through; nothing here checks it for null.
    */
   public NXIndexService_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Sends one string to the remote side and returns its boolean answer. Every service-control
    * method below uses the same try/catch shape.
    */
   public boolean canPause(String s) throws DSException, MonitorException, RemoteException {
      try {
         // RemoteRef.invoke marshals the argument array, performs the call and returns the
         // unmarshalled result. The trailing long is specific to this operation and must stay
         // paired with this Method.
         Object result = super.ref.invoke(this, $method_canPause_0, new Object[]{s}, 3118211230852169439L);
         // The reply arrives as an Object. Casting to Boolean and unboxing means a null reply
         // would raise NullPointerException, which passes straight through the RuntimeException
         // catch.
         return (Boolean)result;
      } catch (RuntimeException e) {
         // This catch comes first so that unchecked failures are rethrown as they are, instead of
         // falling into the final catch-all and being wrapped.
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         // Any other checked exception is not in the throws clause. Wrapping it in
         // UnexpectedException, a RemoteException subclass, lets callers handle it with their
         // remote-failure code, and the original stays reachable as the cause.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Configuration methods declare throws Exception, so they need no catch block and whatever
    * invoke throws reaches the caller unchanged.
    */
   public boolean canTestConfig(Object o) throws Exception {
      Object result = super.ref.invoke(this, $method_canTestConfig_1, new Object[]{o}, -4944908450198161879L);
      return (Boolean)result;
   }

   /**
    * Sends a name plus a ServiceStatus. Both arguments must be serializable (or remote) for invoke
    * to marshal them.
    */
   public boolean changeState(String s, ServiceStatus status) throws DSException, MonitorException, RemoteException {
      try {
         Object result = super.ref.invoke(this, $method_changeState_2, new Object[]{s, status}, 4705396285186975718L);
         return (Boolean)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Resolves a class by fully qualified name for the static block. It converts
    * ClassNotFoundException into NoClassDefFoundError, which needs no throws clause; for example,
    * class$("java.lang.String") returns String.class.
    */
   static Class class$(String s) {
      try {
         return Class.forName(s);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Returns the remote result with no cast, so the caller gets whatever object type the server
    * sent, possibly null.
    */
   public Object getConfig(Object o) throws Exception {
      Object result = super.ref.invoke(this, $method_getConfig_3, new Object[]{o}, -3805450283607135643L);
      return result;
   }

   /**
    * Fetches a DSCredential by name. Unlike the boolean methods, a null reply is simply returned
    * as null, because casting to a reference type does not unbox.
    */
   public DSCredential getCredential(String s) throws DSException, MonitorException, RemoteException {
      try {
         Object result = super.ref.invoke(this, $method_getCredential_4, new Object[]{s}, -4511738979943047053L);
         return (DSCredential)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The result of invoke is ignored here. Success is signalled only by the absence of an
    * exception.
    */
   public void killService(String s) throws DSException, MonitorException, RemoteException {
      try {
         super.ref.invoke(this, $method_killService_5, new Object[]{s}, 2916343979435398314L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Follows the canPause pattern with its own Method and long. Only a thrown exception, never the
    * return value, marks a failed call.
    */
   public boolean pauseService(String s) throws DSException, MonitorException, RemoteException {
      try {
         Object result = super.ref.invoke(this, $method_pauseService_6, new Object[]{s}, 6894792003207173659L);
         return (Boolean)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The two strings go into the array in declaration order, and the remote side reads them in
    * that order, so swapping them would swap the parameters.
    */
   public boolean serviceRestarted(String s, String s1) throws DSException, MonitorException, RemoteException {
      try {
         Object result = super.ref.invoke(this, $method_serviceRestarted_7, new Object[]{s, s1}, 3562836077617272943L);
         return (Boolean)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Two Object arguments and a void result. As with the other configuration methods, exceptions
    * are neither filtered nor wrapped.
    */
   public void setConfig(Object o, Object o1) throws Exception {
      super.ref.invoke(this, $method_setConfig_8, new Object[]{o, o1}, 66399624971867953L);
   }

   /**
    * Two-argument overload bound to $method_startService_9. Each overload keeps its own Method
    * field and long, which must not be shared with the three-argument version.
    */
   public boolean startService(String s, ServiceStatus status) throws DSException, MonitorException, RemoteException {
      try {
         Object result = super.ref.invoke(this, $method_startService_9, new Object[]{s, status}, -1636498724858325287L);
         return (Boolean)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Adds a DSCredential as the third array element, matching the third parameter type used when
    * $method_startService_10 was looked up.
    */
   public boolean startService(String s, ServiceStatus status, DSCredential credential) throws DSException, MonitorException, RemoteException {
      try {
         Object result = super.ref.invoke(this, $method_startService_10, new Object[]{s, status, credential}, -3213117047106643894L);
         return (Boolean)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the remote ServiceStatus as sent, and a null reply comes back as null. Any other
    * reply type fails the cast with ClassCastException, which the RuntimeException catch rethrows.
    */
   public ServiceStatus statusService(String s) throws DSException, MonitorException, RemoteException {
      try {
         Object result = super.ref.invoke(this, $method_statusService_11, new Object[]{s}, 1056663391644090633L);
         return (ServiceStatus)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The boolean comes from the remote side. Remote failures surface as RemoteException, never as
    * a false result.
    */
   public boolean stopService(String s) throws DSException, MonitorException, RemoteException {
      try {
         Object result = super.ref.invoke(this, $method_stopService_12, new Object[]{s}, -5451351843098041142L);
         return (Boolean)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Boolean result with no catch block, so both a null reply's NullPointerException and any
    * checked exception reach the caller unchanged.
    */
   public boolean testConfig(Object o, Object o1) throws Exception {
      Object result = super.ref.invoke(this, $method_testConfig_13, new Object[]{o, o1}, 7791643916182718948L);
      return (Boolean)result;
   }

   /**
    * Three arguments in the order string, status, string, matching the parameter list used when
    * $method_updateConfig_14 was looked up. The remote side reads the array in that order.
    */
   public boolean updateConfig(String s, ServiceStatus status, String s1) throws DSException, MonitorException, RemoteException {
      try {
         Object result = super.ref.invoke(this, $method_updateConfig_14, new Object[]{s, status, s1}, -259495405950348628L);
         return (Boolean)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (DSException e) {
         throw e;
      } catch (MonitorException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
}
