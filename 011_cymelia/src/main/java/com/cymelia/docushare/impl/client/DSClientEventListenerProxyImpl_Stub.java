/*
 * Client-side RMI proxy for DSClientEventListenerProxy that forwards each interface method through
 * the inherited RemoteRef as a remote call. The reflective Method objects for both calls are
 * looked up once, when the class initializes. If a lookup fails, class initialization fails with
 * an Error.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.event.DSEventObj;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DSClientEventListenerProxyImpl_Stub extends RemoteStub implements DSClientEventListenerProxy, Remote {

    private static final long serialVersionUID = 2L;

    private static Method doProcessProxyMethod;
    private static Method pingMethod;

    static Class proxyInterfaceClass;
    static Class eventObjClass;
    static {
        try {
            // Class objects are cached in the static fields, so the interface is loaded once and
            // reused for the ping lookup; doProcessProxy is found by its single DSEventObj
            // parameter.
            doProcessProxyMethod = (proxyInterfaceClass != null ? proxyInterfaceClass : (proxyInterfaceClass = loadClass("com.cymelia.docushare.impl.client.DSClientEventListenerProxy"))).getMethod("doProcessProxy", new Class[] {eventObjClass != null ? eventObjClass : (eventObjClass = loadClass("com.cymelia.docushare.event.DSEventObj"))});
            pingMethod = (proxyInterfaceClass != null ? proxyInterfaceClass : (proxyInterfaceClass = loadClass("com.cymelia.docushare.impl.client.DSClientEventListenerProxy"))).getMethod("ping", new Class[] {});
        } catch (NoSuchMethodException e) {
            // Converting the checked exception into an Error makes the static initializer fail,
            // and with it any first use of this class.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public DSClientEventListenerProxyImpl_Stub(RemoteRef ref) {
	super(ref);
    }

    /**
     * Turns a missing class into NoClassDefFoundError so the failure can escape the static
     * initializer, which cannot throw checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // methods from remote interfaces
    public boolean doProcessProxy(DSEventObj eo) throws Exception, RemoteException {
	// The remote result arrives boxed as a Boolean and is unboxed here. Any exception from invoke
	// passes straight through, because the method declares Exception. The fixed long is the
	// identifier RemoteRef.invoke receives for this method.
	return ((Boolean) ref.invoke(this, doProcessProxyMethod, new Object[] {eo}, 790071876025157920L)).booleanValue();
    }

    // methods from remote interfaces
    public void ping() throws RemoteException {
        try {
            // ping takes no arguments, so null is passed as the parameter array, and the returned
            // value is ignored.
            ref.invoke(this, pingMethod, null, 5866401369815527589L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception is not declared by ping, so it is wrapped in
            // UnexpectedException, itself a RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
