/*
 * Acts as the client-side Java RMI proxy for the remote API that AmberUtilAPIImpl serves; it
 * implements the same two remote interfaces. Each method forwards its call through the RemoteRef
 * given at construction. A call packs its arguments into an Object[], boxing int values, and
 * passes it to ref.invoke with a Method resolved once in the static initializer and a fixed
 * operation hash. It then casts or unboxes the returned Object. Exceptions the method declares are
 * rethrown unchanged, any other checked exception is wrapped in UnexpectedException, and class
 * loading fails outright if a remote method cannot be found by reflection.
 */
package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.common.AmberUtilAPI;
import com.cymelia.docushare.routing.RemoteDSRouting;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class AmberUtilAPIImpl_Stub
    extends RemoteStub
    implements AmberUtilAPI, RemoteDSRouting, Remote
{
    /**
     * Fixed serial version for the stub, which is serialized whenever it is passed around as a
     * remote reference.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Method objects for each remote call, resolved once in the static initializer. The numeric
     * suffix keeps the two getMessage overloads (4 and 5) apart.
     */
    private static Method $method_getDefaultLocale_0;
    private static Method $method_getFullName_1;
    private static Method $method_getLabelLocales_2;
    private static Method $method_getLongName_3;
    private static Method $method_getMessage_4;
    private static Method $method_getMessage_5;
    private static Method $method_getPersonalName_6;
    private static Method $method_getScanJobSequence_7;
    private static Method $method_getShortName_8;
    private static Method $method_hasRegistryAccess_9;
    private static Method $method_setScanJobSequence_10;
    private static Method $method_startJobServer_11;
    
    /**
     * Class caches filled on first use inside the initializer, so each interface or parameter type
     * is looked up by name only once.
     */
    static Class classAmberUtilAPI;
    static Class classDSHandle;
    static Class classDSCredential;
    static Class classString;
    static Class classLocale;
    static Class objectArrayClass;
    
    /**
     * Separate from the others because startJobServer is looked up on RemoteDSRouting rather than
     * AmberUtilAPI.
     */
    static Class classRemoteDSRouting;
    
    static {
        
        try {
        // Each lookup names the method and its exact parameter types. If a remote method's
        // signature changes, this lookup and the matching invoke call must change with it, or
        // class initialization fails.
        $method_getDefaultLocale_0 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("getDefaultLocale", new Class[]{});
        
        $method_getFullName_1 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("getFullName", new Class[]{(classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle"))),(classDSCredential != null ? classDSCredential : (classDSCredential = classForName("com.cymelia.docushare.DSCredential")))});
        
        $method_getLabelLocales_2 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("getLabelLocales", new Class[]{});
        
        $method_getLongName_3 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("getLongName", new Class[]{(classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle"))),(classDSCredential != null ? classDSCredential : (classDSCredential = classForName("com.cymelia.docushare.DSCredential")))});
        
        $method_getMessage_4 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("getMessage", new Class[]{(classString != null ? classString : (classString = classForName("java.lang.String"))),(classLocale != null ? classLocale : (classLocale = classForName("java.util.Locale")))});
        
        // The Object[] parameter type is named by its JVM descriptor, which is the form
        // Class.forName needs to load an array class.
        $method_getMessage_5 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("getMessage", new Class[]{(classString != null ? classString : (classString = classForName("java.lang.String"))),(objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"))),(classLocale != null ? classLocale : (classLocale = classForName("java.util.Locale")))});
        
        $method_getPersonalName_6 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("getPersonalName", new Class[]{(classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle"))),(classDSCredential != null ? classDSCredential : (classDSCredential = classForName("com.cymelia.docushare.DSCredential")))});
        
        $method_getScanJobSequence_7 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("getScanJobSequence", new Class[]{});
        
        $method_getShortName_8 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("getShortName", new Class[]{(classDSHandle != null ? classDSHandle : (classDSHandle = classForName("com.cymelia.docushare.DSHandle"))),(classDSCredential != null ? classDSCredential : (classDSCredential = classForName("com.cymelia.docushare.DSCredential")))});
        
        $method_hasRegistryAccess_9 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("hasRegistryAccess", new Class[]{(classDSCredential != null ? classDSCredential : (classDSCredential = classForName("com.cymelia.docushare.DSCredential")))});
        
        // Primitive parameters use int.class directly, because primitive types cannot be loaded by
        // name.
        $method_setScanJobSequence_10 = 
            (classAmberUtilAPI != null ? classAmberUtilAPI : (classAmberUtilAPI = classForName("com.cymelia.docushare.common.AmberUtilAPI"))).getMethod("setScanJobSequence", new Class[]{int.class});
        
        // Resolved from RemoteDSRouting, the interface that declares startJobServer for this stub.
        $method_startJobServer_11 = 
            (classRemoteDSRouting != null ? classRemoteDSRouting : (classRemoteDSRouting = classForName("com.cymelia.docushare.routing.RemoteDSRouting"))).getMethod("startJobServer", new Class[]{int.class});
        } catch (java.lang.NoSuchMethodException $e) {
            // A missing method becomes an Error, so loading the stub fails at once rather than on
            // the first call. Every later use of the class then fails as well.
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
        
    }
    
    /**
     * RemoteStub keeps this reference in the inherited ref field, which every method below calls.
     */
    public AmberUtilAPIImpl_Stub(RemoteRef $ref) {
        super($ref);
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can be
     * used inline in the field expressions of the static initializer.
     */
    static Class classForName(String $className) {
        try {
            return Class.forName($className);
        } catch (ClassNotFoundException $ex) {
            throw new NoClassDefFoundError($ex.getMessage());
        }
    }
    
    /**
     * A call with no arguments passes null as the argument array. The last argument is the
     * operation hash RemoteRef.invoke takes to identify the call, and it must stay paired with the
     * Method passed beside it.
     */
    public java.util.Locale getDefaultLocale() 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_getDefaultLocale_0, null, 5150040300274086216L);
            return ((java.util.Locale) $result);
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    /**
     * Arguments go out in declared order in a fresh Object[], and the returned Object is cast back
     * to String.
     */
    public java.lang.String getFullName(com.cymelia.docushare.DSHandle $param_DSHandle_1, com.cymelia.docushare.DSCredential $param_DSCredential_2) 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_getFullName_1, new Object[]{$param_DSHandle_1, $param_DSCredential_2}, -3185189406574368502L);
            return ((java.lang.String) $result);
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    public java.util.Locale[] getLabelLocales() 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_getLabelLocales_2, null, -6275229707410872408L);
            // The result is cast to Locale[]; a null result passes the cast and is returned as
            // null.
            return ((java.util.Locale[]) $result);
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    public java.lang.String getLongName(com.cymelia.docushare.DSHandle $param_DSHandle_1, com.cymelia.docushare.DSCredential $param_DSCredential_2) 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_getLongName_3, new Object[]{$param_DSHandle_1, $param_DSCredential_2}, 6670183152291757733L);
            return ((java.lang.String) $result);
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    public java.lang.String getMessage(java.lang.String $param_String_1, java.util.Locale $param_Locale_2) 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_getMessage_4, new Object[]{$param_String_1, $param_Locale_2}, -5014792561670062378L);
            return ((java.lang.String) $result);
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    /**
     * The caller's Object[] is sent as one element of the argument array, not spread out, so the
     * server receives exactly three parameters.
     */
    public java.lang.String getMessage(java.lang.String $param_String_1, java.lang.Object[] $param_arrayOf_Object_2, java.util.Locale $param_Locale_3) 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getMessage_5, new Object[]{$param_String_1, $param_arrayOf_Object_2, $param_Locale_3}, -4661129576664000117L);
            return ((java.lang.String) $result);
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    public java.lang.String getPersonalName(com.cymelia.docushare.DSHandle $param_DSHandle_1, com.cymelia.docushare.DSCredential $param_DSCredential_2) 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_getPersonalName_6, new Object[]{$param_DSHandle_1, $param_DSCredential_2}, -634054645712939791L);
            return ((java.lang.String) $result);
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    /**
     * There is no DSException clause because this method declares only RemoteException, so any
     * other checked exception is wrapped.
     */
    public int getScanJobSequence() 
        throws RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_getScanJobSequence_7, null, -1830532868937517316L);
            // The server's int arrives boxed as an Integer and is unboxed here.
            return ((Integer) $result).intValue();
        } catch (RuntimeException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    public java.lang.String getShortName(com.cymelia.docushare.DSHandle $param_DSHandle_1, com.cymelia.docushare.DSCredential $param_DSCredential_2) 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_getShortName_8, new Object[]{$param_DSHandle_1, $param_DSCredential_2}, 2087186870033883784L);
            return ((java.lang.String) $result);
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    /**
     * The boolean result arrives as a Boolean and is unboxed before returning.
     */
    public boolean hasRegistryAccess(com.cymelia.docushare.DSCredential $param_DSCredential_1) 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_hasRegistryAccess_9, new Object[]{$param_DSCredential_1}, -1452088577879707890L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    /**
     * The int is boxed into an Integer for the argument array. The call is void, so invoke's
     * result is not read.
     */
    public void setScanJobSequence(int $param_int_1) 
        throws RemoteException
    {
        try {
            ref.invoke(this, $method_setScanJobSequence_10, new Object[]{new Integer($param_int_1)}, -8115754628390338958L);
        } catch (RuntimeException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
    
    /**
     * Follows the same path as the AmberUtilAPI calls, although its Method comes from
     * RemoteDSRouting.
     */
    public boolean startJobServer(int $param_int_1) 
        throws com.cymelia.docushare.DSException, RemoteException
    {
        try {
            Object $result = 
                ref.invoke(this, $method_startJobServer_11, new Object[]{new Integer($param_int_1)}, -6860690443516612233L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException $e) {
            throw $e;
        } catch (com.cymelia.docushare.DSException $e) {
            throw $e;
        } catch (RemoteException $e) {
            throw $e;
        } catch (Exception $e) {
            throw new UnexpectedException(
                "undeclared checked exception", $e);
        }
    }
}
