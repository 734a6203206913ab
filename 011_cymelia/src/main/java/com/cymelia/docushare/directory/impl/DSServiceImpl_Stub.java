/*
 * Client-side RMI stub that lets a remote DSService object be called as a local DSService. Each
 * interface method packs its arguments into an Object array. It then forwards them through the
 * inherited RemoteRef with a reflected Method and a fixed long hash. The static initializer
 * resolves all eleven Method objects once, when the class loads. Replies are cast or unboxed to
 * the declared return type, and exceptions are filtered so callers see only declared checked
 * types, runtime exceptions or RemoteException.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * The class is final, and every field it declares is static, so each instance's behaviour depends
 * only on the RemoteRef handed to the constructor.
 */
public final class DSServiceImpl_Stub extends RemoteStub
   implements DSService, Remote {

   /**
    * Fixes the serialization version of the stub, so a serialized stub is accepted on the other
    * side only while both sides carry the same value.
    */
   private static final long serialVersionUID = 2;

   /**
    * There is one reflected DSService method per remote operation, passed to RemoteRef.invoke to
    * name the interface method being called. The two startService fields differ only in their
    * parameter lists.
    */
   private static Method $method_canPause_0;
   private static Method $method_changeState_1;
   private static Method $method_getCredential_2;
   private static Method $method_killService_3;
   private static Method $method_pauseService_4;
   private static Method $method_serviceRestarted_5;
   private static Method $method_startService_6;
   private static Method $method_startService_7;
   private static Method $method_statusService_8;
   private static Method $method_stopService_9;
   private static Method $method_updateConfig_10;

   /**
    * These Class objects are filled in on first use by the static initializer and then reused, so
    * each type is looked up by name at most once per field.
    */
   static Class class$com$xerox$docushare$monitor$DSService;
   static Class class$java$lang$String;
   static Class class$com$xerox$docushare$monitor$ServiceStatus;
   static Class class$com$xerox$docushare$DSCredential;

   static {
      try {
         // Each lookup asks DSService for a public method by exact name and parameter types, for
         // example changeState as (String, ServiceStatus), so these lists must stay in step with
         // the interface.
         $method_canPause_0 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
         $method_changeState_1 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")),class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus : (class$com$xerox$docushare$monitor$ServiceStatus = loadClass("com.cymelia.docushare.monitor.ServiceStatus")) });
         $method_getCredential_2 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
         $method_killService_3 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("killService",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
         $method_pauseService_4 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
         $method_serviceRestarted_5 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")),class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
         $method_startService_6 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")),class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus : (class$com$xerox$docushare$monitor$ServiceStatus = loadClass("com.cymelia.docushare.monitor.ServiceStatus")) });
         // The three-argument startService, which also takes a DSCredential, is resolved
         // separately from the two-argument overload, so each call site sends its own Method.
         $method_startService_7 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")),class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus : (class$com$xerox$docushare$monitor$ServiceStatus = loadClass("com.cymelia.docushare.monitor.ServiceStatus")),class$com$xerox$docushare$DSCredential != null ? class$com$xerox$docushare$DSCredential : (class$com$xerox$docushare$DSCredential = loadClass("com.cymelia.docushare.DSCredential")) });
         $method_statusService_8 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
         $method_stopService_9 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
         $method_updateConfig_10 = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService : (class$com$xerox$docushare$monitor$DSService = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("updateConfig",new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")),class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus : (class$com$xerox$docushare$monitor$ServiceStatus = loadClass("com.cymelia.docushare.monitor.ServiceStatus")),class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
      } catch (NoSuchMethodException nosuchmethodexception) {
         // A missing method makes class initialization fail, so the stub class cannot be used at
         // all rather than failing on the first call.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }

   /**
    * Binds the stub to the remote reference, which RemoteStub keeps in the inherited ref field
    * that every method below calls through.
    */
   public DSServiceImpl_Stub(RemoteRef ref) {
      super(ref);
   } // end of constructor

   /**
    * Asks the remote side whether the named service can be paused. The reply is unboxed from
    * Boolean, so a null reply would end in a NullPointerException, which the RuntimeException
    * handler rethrows.
    */
   public boolean canPause(java.lang.String name)
      throws DSException, MonitorException, RemoteException {
         try {
            // Arguments travel in declaration order inside the Object array. The long literal is
            // the method hash that RemoteRef.invoke sends to identify the operation.
            return ((java.lang.Boolean)ref.invoke(this, $method_canPause_0, new java.lang.Object[] {name}, 3118211230852169439L)).booleanValue();
         } catch (java.lang.RuntimeException e) {
            // Unchecked exceptions and RemoteException are caught first and rethrown untouched, so
            // the final Exception handler never wraps them.
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            // DSException and MonitorException are the checked exceptions the interface declares,
            // so they reach the caller as they are.
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            // Any other checked exception is not allowed by the signature. It is wrapped in
            // UnexpectedException, a RemoteException subclass, with the original kept as the
            // cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method canPause

   /**
    * Sends a name and a ServiceStatus and returns the unboxed Boolean reply, using the same
    * exception filtering as canPause.
    */
   public boolean changeState(java.lang.String name, ServiceStatus status)
      throws DSException, MonitorException, RemoteException {
         try {
            return ((java.lang.Boolean)ref.invoke(this, $method_changeState_1, new java.lang.Object[] {name, status}, 4705396285186975718L)).booleanValue();
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method changeState

   /**
    * Resolves a class by fully qualified name for the static initializer. A static initializer
    * cannot throw the checked ClassNotFoundException, so it becomes NoClassDefFoundError with the
    * same message.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException x) {
         throw new NoClassDefFoundError(x.getMessage());
      }
   }

   /**
    * Unlike the boolean methods, the reply is cast straight to DSCredential. A null reply comes
    * back as null, and a reply of another type fails with ClassCastException.
    */
   public DSCredential getCredential(java.lang.String name)
      throws DSException, MonitorException, RemoteException {
         try {
            return (DSCredential)ref.invoke(this, $method_getCredential_2, new java.lang.Object[] {name}, -4511738979943047053L);
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method getCredential

   public void killService(java.lang.String name)
      throws DSException, MonitorException, RemoteException {
         try {
            // The invoke result is discarded because killService returns nothing, so failure can
            // reach the caller only as an exception.
            ref.invoke(this, $method_killService_3, new java.lang.Object[] {name}, 2916343979435398314L);
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method killService

   /**
    * Forwards a pause request with the name as the sole argument and unboxes the flag the server
    * returns.
    */
   public boolean pauseService(java.lang.String name)
      throws DSException, MonitorException, RemoteException {
         try {
            return ((java.lang.Boolean)ref.invoke(this, $method_pauseService_4, new java.lang.Object[] {name}, 6894792003207173659L)).booleanValue();
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method pauseService

   /**
    * Reason goes first and name second, both in the signature and in the Object array, matching
    * the (String, String) lookup. The compiler would not catch the two being swapped.
    */
   public boolean serviceRestarted(java.lang.String reason, java.lang.String name)
      throws DSException, MonitorException, RemoteException {
         try {
            return ((java.lang.Boolean)ref.invoke(this, $method_serviceRestarted_5, new java.lang.Object[] {reason, name}, 3562836077617272943L)).booleanValue();
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method serviceRestarted

   /**
    * The two-argument overload dispatches through the Method resolved for (String, ServiceStatus)
    * with its own hash, separate from the overload that takes a credential.
    */
   public boolean startService(java.lang.String name, ServiceStatus status)
      throws DSException, MonitorException, RemoteException {
         try {
            return ((java.lang.Boolean)ref.invoke(this, $method_startService_6, new java.lang.Object[] {name, status}, -1636498724858325287L)).booleanValue();
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method startService

   /**
    * Adds a DSCredential as the third argument, which is marshalled with the call like the other
    * arguments.
    */
   public boolean startService(java.lang.String name, ServiceStatus status, DSCredential cred)
      throws DSException, MonitorException, RemoteException {
         try {
            return ((java.lang.Boolean)ref.invoke(this, $method_startService_7, new java.lang.Object[] {name, status, cred}, -3213117047106643894L)).booleanValue();
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method startService

   public ServiceStatus statusService(java.lang.String name)
      throws DSException, MonitorException, RemoteException {
         try {
            // The reply is cast rather than unboxed, so a null status from the server reaches the
            // caller as null.
            return (ServiceStatus)ref.invoke(this, $method_statusService_8, new java.lang.Object[] {name}, 1056663391644090633L);
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method statusService

   /**
    * Forwards a stop request for the named service and unboxes the Boolean the server returns.
    */
   public boolean stopService(java.lang.String name)
      throws DSException, MonitorException, RemoteException {
         try {
            return ((java.lang.Boolean)ref.invoke(this, $method_stopService_9, new java.lang.Object[] {name}, -5451351843098041142L)).booleanValue();
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method stopService

   /**
    * The order here is config, restartForUpdate, name, with the name last unlike most methods
    * here. The Object array and the reflected lookup keep that same order.
    */
   public boolean updateConfig(java.lang.String config, ServiceStatus restartForUpdate, java.lang.String name)
      throws DSException, MonitorException, RemoteException {
         try {
            return ((java.lang.Boolean)ref.invoke(this, $method_updateConfig_10, new java.lang.Object[] {config, restartForUpdate, name}, -259495405950348628L)).booleanValue();
         } catch (java.lang.RuntimeException e) {
            throw e;
         } catch (java.rmi.RemoteException e) {
            throw e;
         } catch (DSException e) {
            throw e;
         } catch (MonitorException e) {
            throw e;
         } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
         }
   } // end of method updateConfig

} // end of class DSServiceImpl_Stub
