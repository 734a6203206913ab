/*
 * A client-side proxy that forwards every call of the ingester, service-monitor and configuration
 * interfaces to a remote object through the RemoteRef handed to its constructor. When the class
 * loads, the static initializer resolves one reflective Method per remote operation and keeps them
 * in static fields. Each instance method packs its arguments into an Object array and passes that
 * array to ref.invoke together with its Method and a fixed operation hash. It then casts or
 * unboxes the returned Object to the declared return type. Methods with a narrow throws clause
 * sort failures so that runtime, remote and declared exceptions pass through, and any other
 * checked exception is wrapped in UnexpectedException. Class initialization must succeed before
 * any stub exists, because every call depends on the Method fields being filled.
 */
package com.cymelia.docushare.ingester.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.ingester.IngesterService;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;

public final class IngesterServiceImpl_Stub extends RemoteStub implements IngesterService, DSService, IConfigurable, Remote {

    /**
     * Fixed serialization version for this stub class. A stub serialized on one side can only be
     * read back where the loaded class declares the same value, so changing it breaks exchange
     * with peers that still carry the old value.
     */
    private static final long serialVersionUID = 2;

    /**
     * Each field holds the reflective handle of one remote method. The static initializer fills it
     * once, and one method below passes it to ref.invoke on every call. The fields are numbered in
     * alphabetical order of the method names.
     */
    private static Method $method_canPause_0;
    private static Method $method_canTestConfig_1;
    private static Method $method_changeState_2;
    private static Method $method_getAddBindings_3;
    private static Method $method_getAddUI_4;
    private static Method $method_getCategories_5;
    private static Method $method_getConfig_6;
    private static Method $method_getConfigDocument_7;
    private static Method $method_getCredential_8;
    private static Method $method_getEditBindings_9;
    private static Method $method_getEditUI_10;
    private static Method $method_getEnabledSockets_11;
    /**
     * Handle for getIngesterRootHandles(String), whose remote result is returned as a raw List.
     */
    private static Method $method_getIngesterRootHandles_12;
    private static Method $method_getSocket_13;
    private static Method $method_getTemplate_14;
    private static Method $method_killService_15;
    private static Method $method_pauseService_16;
    private static Method $method_putSocket_17;
    private static Method $method_removeSocket_18;
    private static Method $method_serviceRestarted_19;
    private static Method $method_setConfig_20;
    /**
     * Handle for the two-argument startService(String, ServiceStatus).
     */
    private static Method $method_startService_21;
    /**
     * Handle for the three-argument startService that also takes a DSCredential. Each overload has
     * its own field and its own operation hash, so the two must not be swapped in the calling
     * methods.
     */
    private static Method $method_startService_22;
    private static Method $method_statusService_23;
    private static Method $method_stopService_24;
    private static Method $method_testConfig_25;
    private static Method $method_updateConfig_26;

    /**
     * Lazily filled cache of Class objects used as declaring interfaces and parameter types during
     * static initialization. Each one starts null and is set by the first lookup that needs it, so
     * later lookups reuse it instead of calling loadClass again.
     */
    static Class dsServiceClass;
    /**
     * Parameter type of most remote methods. It is first filled by the canPause lookup.
     */
    static Class stringClass;
    /**
     * Declaring interface of canTestConfig, getConfig, setConfig and testConfig.
     */
    static Class configurableClass;
    /**
     * Parameter type used by every IConfigurable method looked up here, since each of them takes
     * Object arguments.
     */
    static Class objectClass;
    /**
     * Used by changeState, both startService overloads and updateConfig.
     */
    static Class serviceStatusClass;
    /**
     * Declaring interface for the socket, binding, UI, template, category, root-handle and
     * config-document lookups.
     */
    static Class ingesterServiceClass;
    /**
     * Needed only by the credential-taking startService overload.
     */
    static Class dsCredentialClass;

    // Resolves the remote interface methods once; looked-up classes are cached in the static fields above.
    static
    {
        // Every block below follows the same pattern. It takes the declaring interface and the
        // parameter types from the cache fields, or loads them, and then asks that interface for
        // the public method with exactly those parameter types. getMethod matches the exact
        // parameter list, so any type that differs from the declared one ends in
        // NoSuchMethodException.
        try
        {
            // canPause is declared on DSService and takes one String. This block is where
            // dsServiceClass and stringClass are first filled.
            Class canPauseOwner;
            if (dsServiceClass != null) {
                canPauseOwner = dsServiceClass;
            } else {
                canPauseOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class canPauseArg;
            if (stringClass != null) {
                canPauseArg = stringClass;
            } else {
                canPauseArg = stringClass = loadClass("java.lang.String");
            }
            $method_canPause_0 = canPauseOwner.getMethod("canPause", canPauseArg); 
         
            
            // canTestConfig comes from IConfigurable and takes a single Object parameter. This
            // block first fills configurableClass and objectClass.
            Class canTestConfigOwner;
            if (configurableClass != null) {
                canTestConfigOwner = configurableClass;
            } else {
                canTestConfigOwner = configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable");
            }
            Class canTestConfigArg;
            if (objectClass != null) {
                canTestConfigArg = objectClass;
            } else {
                canTestConfigArg = objectClass = loadClass("java.lang.Object");
            }
            $method_canTestConfig_1 = canTestConfigOwner.getMethod("canTestConfig", canTestConfigArg);
           
            
            // changeState is on DSService with parameters (String, ServiceStatus), and it is the
            // first lookup that needs serviceStatusClass.
            Class changeStateOwner;
            if (dsServiceClass != null) {
                changeStateOwner = dsServiceClass;
            } else {
                changeStateOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class changeStateArg1;
            if (stringClass != null) {
                changeStateArg1 = stringClass;
            } else {
                changeStateArg1 = stringClass = loadClass("java.lang.String");
            }
            Class changeStateArg2;
            if (serviceStatusClass != null) {
                changeStateArg2 = serviceStatusClass;
            } else {
                changeStateArg2 = serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus");
            }
            $method_changeState_2 = changeStateOwner.getMethod(
                "changeState",
                changeStateArg1, changeStateArg2);
            
            // getAddBindings(String) is resolved on IngesterService. This is the first lookup that
            // fills ingesterServiceClass.
            Class getAddBindingsOwner;
            if (ingesterServiceClass != null) {
                getAddBindingsOwner = ingesterServiceClass;
            } else {
                getAddBindingsOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class getAddBindingsArg;
            if (stringClass != null) {
                getAddBindingsArg = stringClass;
            } else {
                getAddBindingsArg = stringClass = loadClass("java.lang.String");
            }     
            $method_getAddBindings_3 = getAddBindingsOwner.getMethod("getAddBindings", getAddBindingsArg);

            // getAddUI takes two String parameters, and both slots read the same cached
            // stringClass.
            Class getAddUIOwner;
            if (ingesterServiceClass != null) {
                getAddUIOwner = ingesterServiceClass;
            } else {
                getAddUIOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class getAddUIArg1;
            if (stringClass != null) {
                getAddUIArg1 = stringClass;
            } else {
                getAddUIArg1 = stringClass = loadClass("java.lang.String");
            }
            Class getAddUIArg2;
            if (stringClass != null) {
                getAddUIArg2 = stringClass;
            } else {
                getAddUIArg2 = stringClass = loadClass("java.lang.String");
            }
            $method_getAddUI_4 = getAddUIOwner.getMethod(
                "getAddUI",
                getAddUIArg1, getAddUIArg2);

            // getCategories takes one String and is declared on IngesterService.
            Class getCategoriesOwner;
            if (ingesterServiceClass != null) {
                getCategoriesOwner = ingesterServiceClass;
            } else {
                getCategoriesOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class getCategoriesArg;
            if (stringClass != null) {
                getCategoriesArg = stringClass;
            } else {
                getCategoriesArg = stringClass = loadClass("java.lang.String");
            }
            $method_getCategories_5 = getCategoriesOwner.getMethod(
                "getCategories",
                getCategoriesArg);
           
            // getConfig takes one Object and is declared on IConfigurable.
            Class getConfigOwner;
            if (configurableClass != null) {
                getConfigOwner = configurableClass;
            } else {
                getConfigOwner = configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable");
            }
            Class getConfigArg;
            if (objectClass != null) {
                getConfigArg = objectClass;
            } else {
                getConfigArg = objectClass = loadClass("java.lang.Object");
            }
            $method_getConfig_6 = getConfigOwner.getMethod(
                "getConfig",
                getConfigArg);

            // getConfigDocument has no parameters, so getMethod receives only the name. The
            // matching call below passes null instead of an argument array.
            Class getConfigDocumentOwner;
            if (ingesterServiceClass != null) {
                getConfigDocumentOwner = ingesterServiceClass;
            } else {
                getConfigDocumentOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            $method_getConfigDocument_7 = getConfigDocumentOwner.getMethod(
                "getConfigDocument");

            // getCredential takes one String and is declared on DSService. Its remote result is
            // later cast to DSCredential.
            Class getCredentialOwner;
            if (dsServiceClass != null) {
                getCredentialOwner = dsServiceClass;
            } else {
                getCredentialOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class getCredentialArg;
            if (stringClass != null) {
                getCredentialArg = stringClass;
            } else {
                getCredentialArg = stringClass = loadClass("java.lang.String");
            }
            $method_getCredential_8 = getCredentialOwner.getMethod(
                "getCredential",
                getCredentialArg);
            
            // getEditBindings takes one String and is declared on IngesterService.
            Class getEditBindingsOwner;
            if (ingesterServiceClass != null) {
                getEditBindingsOwner = ingesterServiceClass;
            } else {
                getEditBindingsOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class getEditBindingsArg;
            if (stringClass != null) {
                getEditBindingsArg = stringClass;
            } else {
                getEditBindingsArg = stringClass = loadClass("java.lang.String");
            }
            $method_getEditBindings_9 = getEditBindingsOwner.getMethod(
                "getEditBindings",
                getEditBindingsArg);

            // getEditUI has parameters (String, String) and mirrors getAddUI.
            Class getEditUIOwner;
            if (ingesterServiceClass != null) {
                getEditUIOwner = ingesterServiceClass;
            } else {
                getEditUIOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class getEditUIArg1;
            if (stringClass != null) {
                getEditUIArg1 = stringClass;
            } else {
                getEditUIArg1 = stringClass = loadClass("java.lang.String");
            }
            Class getEditUIArg2;
            if (stringClass != null) {
                getEditUIArg2 = stringClass;
            } else {
                getEditUIArg2 = stringClass = loadClass("java.lang.String");
            }
            $method_getEditUI_10 = getEditUIOwner.getMethod(
                "getEditUI",
                getEditUIArg1, getEditUIArg2);

            // getEnabledSockets takes no parameters, so only the name is passed.
            Class getEnabledSocketsOwner;
            if (ingesterServiceClass != null) {
                getEnabledSocketsOwner = ingesterServiceClass;
            } else {
                getEnabledSocketsOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            $method_getEnabledSockets_11 = getEnabledSocketsOwner.getMethod(
                "getEnabledSockets");

            // getIngesterRootHandles takes one String and is declared on IngesterService.
            Class getIngesterRootHandlesOwner;
            if (ingesterServiceClass != null) {
                getIngesterRootHandlesOwner = ingesterServiceClass;
            } else {
                getIngesterRootHandlesOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class getIngesterRootHandlesArg;
            if (stringClass != null) {
                getIngesterRootHandlesArg = stringClass;
            } else {
                getIngesterRootHandlesArg = stringClass = loadClass("java.lang.String");
            }
            $method_getIngesterRootHandles_12 = getIngesterRootHandlesOwner.getMethod(
                "getIngesterRootHandles",
                getIngesterRootHandlesArg);
            
            // getSocket takes one String and is declared on IngesterService.
            Class getSocketOwner;
            if (ingesterServiceClass != null) {
                getSocketOwner = ingesterServiceClass;
            } else {
                getSocketOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class getSocketArg;
            if (stringClass != null) {
                getSocketArg = stringClass;
            } else {
                getSocketArg = stringClass = loadClass("java.lang.String");
            }
            $method_getSocket_13 = getSocketOwner.getMethod(
                "getSocket",
                getSocketArg);
            
            // getTemplate takes one String and is declared on IngesterService.
            Class getTemplateOwner;
            if (ingesterServiceClass != null) {
                getTemplateOwner = ingesterServiceClass;
            } else {
                getTemplateOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class getTemplateArg;
            if (stringClass != null) {
                getTemplateArg = stringClass;
            } else {
                getTemplateArg = stringClass = loadClass("java.lang.String");
            }
            $method_getTemplate_14 = getTemplateOwner.getMethod(
                "getTemplate",
                getTemplateArg);

            // killService takes one String and is declared on DSService.
            Class killServiceOwner;
            if (dsServiceClass != null) {
                killServiceOwner = dsServiceClass;
            } else {
                killServiceOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class killServiceArg;
            if (stringClass != null) {
                killServiceArg = stringClass;
            } else {
                killServiceArg = stringClass = loadClass("java.lang.String");
            }
            $method_killService_15 = killServiceOwner.getMethod(
                "killService",
                killServiceArg);
           
            // pauseService takes one String and is declared on DSService.
            Class pauseServiceOwner;
            if (dsServiceClass != null) {
                pauseServiceOwner = dsServiceClass;
            } else {
                pauseServiceOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class pauseServiceArg;
            if (stringClass != null) {
                pauseServiceArg = stringClass;
            } else {
                pauseServiceArg = stringClass = loadClass("java.lang.String");
            }
            $method_pauseService_16 = pauseServiceOwner.getMethod(
                "pauseService",
                pauseServiceArg);
            
            // The second parameter of putSocket is the primitive boolean, so boolean.class is
            // passed directly rather than a cache field. Asking for Boolean.class would not match
            // the declared signature.
            Class putSocketOwner;
            if (ingesterServiceClass != null) {
                putSocketOwner = ingesterServiceClass;
            } else {
                putSocketOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class putSocketArg;
            if (stringClass != null) {
                putSocketArg = stringClass;
            } else {
                putSocketArg = stringClass = loadClass("java.lang.String");
            }
            $method_putSocket_17 = putSocketOwner.getMethod(
                "putSocket",
                putSocketArg, boolean.class);
            
            // removeSocket takes one String and is declared on IngesterService.
            Class removeSocketOwner;
            if (ingesterServiceClass != null) {
                removeSocketOwner = ingesterServiceClass;
            } else {
                removeSocketOwner = ingesterServiceClass = loadClass("com.cymelia.docushare.ingester.IngesterService");
            }
            Class removeSocketArg;
            if (stringClass != null) {
                removeSocketArg = stringClass;
            } else {
                removeSocketArg = stringClass = loadClass("java.lang.String");
            }
            $method_removeSocket_18 = removeSocketOwner.getMethod(
                "removeSocket",
                removeSocketArg);

            // serviceRestarted has parameters (String, String) and is declared on DSService.
            Class serviceRestartedOwner;
            if (dsServiceClass != null) {
                serviceRestartedOwner = dsServiceClass;
            } else {
                serviceRestartedOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class serviceRestartedArg1;
            if (stringClass != null) {
                serviceRestartedArg1 = stringClass;
            } else {
                serviceRestartedArg1 = stringClass = loadClass("java.lang.String");
            }
            Class serviceRestartedArg2;
            if (stringClass != null) {
                serviceRestartedArg2 = stringClass;
            } else {
                serviceRestartedArg2 = stringClass = loadClass("java.lang.String");
            }
            $method_serviceRestarted_19 = serviceRestartedOwner.getMethod(
                "serviceRestarted",
                serviceRestartedArg1, serviceRestartedArg2);

            // setConfig has parameters (Object, Object) and is declared on IConfigurable.
            Class setConfigOwner;
            if (configurableClass != null) {
                setConfigOwner = configurableClass;
            } else {
                setConfigOwner = configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable");
            }
            Class setConfigArg1;
            if (objectClass != null) {
                setConfigArg1 = objectClass;
            } else {
                setConfigArg1 = objectClass = loadClass("java.lang.Object");
            }
            Class setConfigArg2;
            if (objectClass != null) {
                setConfigArg2 = objectClass;
            } else {
                setConfigArg2 = objectClass = loadClass("java.lang.Object");
            }
            $method_setConfig_20 = setConfigOwner.getMethod(
                "setConfig",
                setConfigArg1, setConfigArg2);
           
            // This is the two-argument startService. Getting the overload right depends only on
            // the parameter list passed to getMethod.
            Class startServiceOwner;
            if (dsServiceClass != null) {
                startServiceOwner = dsServiceClass;
            } else {
                startServiceOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class startServiceArg1;
            if (stringClass != null) {
                startServiceArg1 = stringClass;
            } else {
                startServiceArg1 = stringClass = loadClass("java.lang.String");
            }
            Class startServiceArg2;
            if (serviceStatusClass != null) {
                startServiceArg2 = serviceStatusClass;
            } else {
                startServiceArg2 = serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus");
            }
            $method_startService_21 = startServiceOwner.getMethod(
                "startService",
                startServiceArg1, startServiceArg2);
            
            // This is the credential overload of startService: the same name with a third
            // DSCredential parameter. It is the only lookup that fills dsCredentialClass.
            Class startServiceWithCredentialOwner;
            if (dsServiceClass != null) {
                startServiceWithCredentialOwner = dsServiceClass;
            } else {
                startServiceWithCredentialOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class startServiceWithCredentialArg1;
            if (stringClass != null) {
                startServiceWithCredentialArg1 = stringClass;
            } else {
                startServiceWithCredentialArg1 = stringClass = loadClass("java.lang.String");
            }
            Class startServiceWithCredentialArg2;
            if (serviceStatusClass != null) {
                startServiceWithCredentialArg2 = serviceStatusClass;
            } else {
                startServiceWithCredentialArg2 = serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus");
            }
            Class startServiceWithCredentialArg3;
            if (dsCredentialClass != null) {
                startServiceWithCredentialArg3 = dsCredentialClass;
            } else {
                startServiceWithCredentialArg3 = dsCredentialClass = loadClass("com.cymelia.docushare.DSCredential");
            }
            $method_startService_22 = startServiceWithCredentialOwner.getMethod(
                "startService",
                startServiceWithCredentialArg1, startServiceWithCredentialArg2, startServiceWithCredentialArg3);
          
            // statusService takes one String and is declared on DSService.
            Class statusServiceOwner;
            if (dsServiceClass != null) {
                statusServiceOwner = dsServiceClass;
            } else {
                statusServiceOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class statusServiceArg;
            if (stringClass != null) {
                statusServiceArg = stringClass;
            } else {
                statusServiceArg = stringClass = loadClass("java.lang.String");
            }
            $method_statusService_23 = statusServiceOwner.getMethod(
                "statusService",
                statusServiceArg);
            
            // stopService takes one String and is declared on DSService.
            Class stopServiceOwner;
            if (dsServiceClass != null) {
                stopServiceOwner = dsServiceClass;
            } else {
                stopServiceOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class stopServiceArg;
            if (stringClass != null) {
                stopServiceArg = stringClass;
            } else {
                stopServiceArg = stringClass = loadClass("java.lang.String");
            }
            $method_stopService_24 = stopServiceOwner.getMethod(
                "stopService",
                stopServiceArg);
          
            // testConfig has parameters (Object, Object) and is declared on IConfigurable.
            Class testConfigOwner;
            if (configurableClass != null) {
                testConfigOwner = configurableClass;
            } else {
                testConfigOwner = configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable");
            }
            Class testConfigArg1;
            if (objectClass != null) {
                testConfigArg1 = objectClass;
            } else {
                testConfigArg1 = objectClass = loadClass("java.lang.Object");
            }
            Class testConfigArg2;
            if (objectClass != null) {
                testConfigArg2 = objectClass;
            } else {
                testConfigArg2 = objectClass = loadClass("java.lang.Object");
            }
            $method_testConfig_25 = testConfigOwner.getMethod(
                "testConfig",
                testConfigArg1, testConfigArg2);
           
            // updateConfig is looked up on DSService, not IConfigurable, with parameters (String,
            // ServiceStatus, String).
            Class updateConfigOwner;
            if (dsServiceClass != null) {
                updateConfigOwner = dsServiceClass;
            } else {
                updateConfigOwner = dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService");
            }
            Class updateConfigArg1;
            if (stringClass != null) {
                updateConfigArg1 = stringClass;
            } else {
                updateConfigArg1 = stringClass = loadClass("java.lang.String");
            }
            Class updateConfigArg2;
            if (serviceStatusClass != null) {
                updateConfigArg2 = serviceStatusClass;
            } else {
                updateConfigArg2 = serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus");
            }
            Class updateConfigArg3;
            if (stringClass != null) {
                updateConfigArg3 = stringClass;
            } else {
                updateConfigArg3 = stringClass = loadClass("java.lang.String");
            }
            $method_updateConfig_26 = updateConfigOwner.getMethod(
                "updateConfig",
                updateConfigArg1, updateConfigArg2, updateConfigArg3);
          
        }
        catch (NoSuchMethodException $e)
        {
            // A missing remote method becomes NoSuchMethodError, which aborts initialization of
            // this class. Any later attempt to use the class then fails with NoClassDefFoundError.
            // The message of the original exception is not kept, only this fixed text.
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }

    /**
     * Hands the reference to RemoteStub, where it becomes the inherited ref field. Every method
     * below sends its call through that field, and the stub does no work of its own.
     */
    public IngesterServiceImpl_Stub(RemoteRef $ref)
    {
        super($ref);
    }

    /**
     * Sends the service name to the remote canPause and returns its boolean answer. The try block
     * sorts failures so that only exceptions this signature can throw escape unwrapped.
     */
    public boolean canPause(String param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            // The long argument is the operation hash that RemoteRef.invoke sends with the call.
            // Each hash belongs to one method signature and must stay paired with the Method field
            // beside it.
            Object $result = ref.invoke(this, $method_canPause_0, new Object[] {
                param_String_1
            }, 3118211230852169439L);

            // The result arrives as an Object, so it is cast to Boolean and unboxed. A null result
            // would raise NullPointerException, which the RuntimeException branch passes on
            // unchanged.
            return ((Boolean) $result).booleanValue();
        }
        catch (RuntimeException $e)
        {
            // RuntimeException is caught before the general Exception branch. Unchecked failures,
            // including a ClassCastException from the cast above, therefore reach the caller as
            // they are instead of being wrapped.
            throw $e;
        }
        catch (RemoteException $e)
        {
            // Transport and remote-side failures are already RemoteException and are passed on
            // without change.
            throw $e;
        }
        catch (DSException $e)
        {
            // DSException is declared by canPause, so it is rethrown as it is.
            throw $e;
        }
        catch (MonitorException $e)
        {
            // MonitorException is also declared and passes through untouched.
            throw $e;
        }
        catch (Exception $e)
        {
            // Any other checked exception cannot be thrown through this signature. It is wrapped
            // in UnexpectedException, which is itself a RemoteException, and keeps the original as
            // its cause.
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Declares throws Exception, so no sorting is needed and whatever ref.invoke throws reaches
     * the caller directly.
     */
    public boolean canTestConfig(Object param_Object_1)
        throws Exception
    {
        Object $result = ref.invoke(this, $method_canTestConfig_1, new Object[] {
            param_Object_1
        }, -4944908450198161879L);

        // Unboxes the remote Boolean. A null result would throw NullPointerException straight to
        // the caller.
        return ((Boolean) $result).booleanValue();
    }

    /**
     * Sends the service name and the target ServiceStatus, and returns the remote boolean.
     * Exceptions are sorted exactly as in canPause.
     */
    public boolean changeState(String $param_String_1,ServiceStatus $param_ServiceStatus_2)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_changeState_2,
                new Object[] { $param_String_1, $param_ServiceStatus_2 }, 4705396285186975718L);

            return ((Boolean) $result).booleanValue();
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Resolves a class by name with Class.forName, which uses the defining loader of this class. A
     * ClassNotFoundException becomes NoClassDefFoundError carrying only the message. Because the
     * static initializer is the caller, a missing interface or parameter type aborts class
     * initialization.
     */
    static Class loadClass(String $name)
    {
        try
        {
            return Class.forName($name);
        }
        catch (ClassNotFoundException $e)
        {
            throw new NoClassDefFoundError($e.getMessage());
        }
    }

    /**
     * Returns the remote String for one String argument. The signature declares only DSException
     * besides RemoteException, so it has no MonitorException branch, and any other checked
     * exception is wrapped.
     */
    public String getAddBindings(String $param_String_1)
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getAddBindings_3, new Object[] {
                $param_String_1
            }, -6258141454186674270L);

            // The cast lets a null result through as null. A result of another type raises
            // ClassCastException, which the next branch rethrows unwrapped.
            return ((String) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Sends two Strings in declared order and returns the remote String. The array order must
     * match the parameter order of the resolved Method.
     */
    public String getAddUI(String $param_String_1,String $param_String_2)
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getAddUI_4,
                new Object[] { $param_String_1, $param_String_2 },
                -7787651656024198928L);

            return ((String) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Same single-String-in, String-out pattern as getAddBindings, bound to the getCategories
     * handle and hash.
     */
    public String getCategories(String $param_String_1)
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getCategories_5, new Object[]
                {
                    $param_String_1
                }, -6031423127053249702L);

            return ((String) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Returns the remote result without any cast, so whatever object the server sends comes back
     * as it is. Declares throws Exception, so nothing is wrapped.
     */
    public Object getConfig(Object $param_Object_1)
        throws Exception
    {
        Object $result = ref.invoke(this, $method_getConfig_6, new Object[] {
            $param_Object_1
        }, -3805450283607135643L);

        return $result;
    }

    /**
     * Passes null as the argument array because the method has no parameters. Declares throws
     * Exception and returns the result cast to String.
     */
    public String getConfigDocument()
        throws Exception
    {
        Object $result = ref.invoke(this, $method_getConfigDocument_7, null,
            381988056897078420L);

        return ((String) $result);
    }

    /**
     * Declares MonitorException as well, so this method has the full four-branch translation. The
     * result is cast to DSCredential.
     */
    public DSCredential getCredential(String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getCredential_8, new Object[]
                {
                    $param_String_1
                }, -4511738979943047053L);

            return ((DSCredential) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Single-String call returning a String, with DSException and RemoteException passed through.
     */
    public String getEditBindings(String $param_String_1)
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getEditBindings_9, new Object[]
                {
                    $param_String_1
                }, -7252241367270925989L);

            return ((String) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Two Strings are sent in parameter order, as in getAddUI, but bound to the edit handle and
     * hash.
     */
    public String getEditUI(String $param_String_1,String $param_String_2)
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getEditUI_10,
                new Object[] { $param_String_1, $param_String_2 },
                -3890497531218508448L);

            return ((String) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * No arguments are sent, so the array is null. The result is cast to String[], and a null
     * result stays null.
     */
    public String[] getEnabledSockets()
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getEnabledSockets_11, null,
                4732350576464348970L);

            return ((String[]) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Returns the remote result as a raw List, so callers receive no element type from this stub.
     */
    public List getIngesterRootHandles(String $param_String_1)
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getIngesterRootHandles_12,
                new Object[] { $param_String_1 }, 8100958198111695660L);

            return ((List) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Single-String call returning a String, bound to the getSocket handle and hash.
     */
    public String getSocket(String $param_String_1)
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getSocket_13, new Object[]
                {
                    $param_String_1
                }, -6778214944191042185L);

            return ((String) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Single-String call returning a String, bound to the getTemplate handle and hash.
     */
    public String getTemplate(String $param_String_1)
        throws DSException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_getTemplate_14, new Object[]
                {
                    $param_String_1
                }, -593804649185801458L);

            return ((String) $result);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * The return value of ref.invoke is ignored because the method is void. Only the exception
     * handling carries information back to the caller.
     */
    public void killService(String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_killService_15, new Object[] {
                $param_String_1
            }, 2916343979435398314L);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Unboxes the remote Boolean and sorts exceptions with the four-branch pattern because
     * MonitorException is declared.
     */
    public boolean pauseService(String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_pauseService_16, new Object[]
                {
                    $param_String_1
                }, 6894792003207173659L);

            return ((Boolean) $result).booleanValue();
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Sends a socket name and a flag. The method returns nothing and declares no MonitorException.
     */
    public void putSocket(String $param_String_1, boolean $param_boolean_2)
        throws DSException, RemoteException
    {
        try
        {
            // The Object array cannot hold a primitive, so the flag is boxed into the shared
            // Boolean.TRUE or Boolean.FALSE instance before sending.
            ref.invoke(this, $method_putSocket_17, new Object[] {
                $param_String_1, $param_boolean_2 ? 
                    Boolean.TRUE : 
                    Boolean.FALSE
            }, -5848274711943688752L);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Void single-String call. The remote return value is discarded.
     */
    public void removeSocket(String $param_String_1)
        throws DSException, RemoteException
    {
        try
        {
            ref.invoke(this, $method_removeSocket_18, new Object[] {
                $param_String_1
            }, 4062678674047952035L);
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Sends two Strings in parameter order and unboxes the Boolean answer.
     */
    public boolean serviceRestarted(String $param_String_1,String $param_String_2)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_serviceRestarted_19,
                new Object[] { $param_String_1, $param_String_2 },
                3562836077617272943L);

            return ((Boolean) $result).booleanValue();
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Void call that declares throws Exception. Both Object arguments are sent as given and
     * nothing is caught.
     */
    public void setConfig(Object $param_Object_1,Object paramObject_2)
        throws Exception
    {
        ref.invoke(this, $method_setConfig_20, new Object[] {
            $param_Object_1,paramObject_2
        }, 66399624971867953L);
    }

    /**
     * Uses the two-argument handle, field 21, together with its own hash. Mixing it up with the
     * credential overload would invoke the wrong remote method.
     */
    public boolean startService(String $param_String_1,ServiceStatus $param_ServiceStatus_2)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_startService_21,
                new Object[] { $param_String_1, $param_ServiceStatus_2 },
                -1636498724858325287L);
            return ((Boolean) $result).booleanValue();
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Sends name, status and credential in that order, using handle 22 and its own hash.
     */
    public boolean startService(String $param_String_1,ServiceStatus $param_ServiceStatus_2,DSCredential $param_DSCredential_3)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_startService_22,
                new Object[] { $param_String_1, $param_ServiceStatus_2, $param_DSCredential_3 },
                -3213117047106643894L);

            return ((Boolean) $result).booleanValue();
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * The result is cast to ServiceStatus without unboxing, so a null result is returned as null
     * rather than raising an exception.
     */
    public ServiceStatus statusService(String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_statusService_23, new Object[]
                {
                    $param_String_1
                }, 1056663391644090633L);

            return (ServiceStatus) $result;
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Unboxes the remote Boolean, with the full four-branch exception translation.
     */
    public boolean stopService(String $param_String_1)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_stopService_24, new Object[]
                {
                    $param_String_1
                }, -5451351843098041142L);

            return ((Boolean) $result).booleanValue();
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }

    /**
     * Declares throws Exception and sends both Objects unchanged. The result is unboxed from
     * Boolean, so a null result raises NullPointerException to the caller.
     */
    public boolean testConfig(Object $param_Object_1,Object paramObject_2)
        throws Exception
    {
        Object $result = ref.invoke(this, $method_testConfig_25, new Object[] {
            $param_Object_1,paramObject_2
        }, 7791643916182718948L);

        return ((Boolean) $result).booleanValue();
    }

    /**
     * Sends String, ServiceStatus and String in declared order through the DSService-resolved
     * handle, then unboxes the remote Boolean.
     */
    public boolean updateConfig(String $param_String_1,ServiceStatus $param_ServiceStatus_2,String $param_String_3)
        throws DSException, MonitorException, RemoteException
    {
        try
        {
            Object $result = ref.invoke(this, $method_updateConfig_26,
                new Object[] { $param_String_1, $param_ServiceStatus_2, $param_String_3 },
                -259495405950348628L);

            return ((Boolean) $result).booleanValue();
        }
        catch (RuntimeException $e)
        {
            throw $e;
        }
        catch (RemoteException $e)
        {
            throw $e;
        }
        catch (DSException $e)
        {
            throw $e;
        }
        catch (MonitorException $e)
        {
            throw $e;
        }
        catch (Exception $e)
        {
            throw new UnexpectedException("undeclared checked exception", $e);
        }
    }
}
