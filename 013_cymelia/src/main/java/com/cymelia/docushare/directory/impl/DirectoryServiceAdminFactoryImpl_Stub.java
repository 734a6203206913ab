/*
 * Client-side RMI stub for DirectoryServiceAdminFactory. getAdminService packs its two Strings
 * into an argument array, forwards them through the inherited remote reference and casts the reply
 * to DirectoryServiceAdmin. The static initializer resolves the interface Method once, and every
 * call reuses it.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryServiceAdmin;
import com.cymelia.docushare.directory.DirectoryServiceAdminFactory;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DirectoryServiceAdminFactoryImpl_Stub extends RemoteStub
	implements DirectoryServiceAdminFactory, Remote
{
	private static final long serialVersionUID = 2;
	
	private static Method $method_getAdminService_0;
	
	static Class classDirectoryServiceAdminFactory;
	
	static Class classJavaLangString;
	
	static {
		try {
			// Both parameter slots need the String class; the second ternary finds the cache
			// already filled by the first.
			$method_getAdminService_0 = (classDirectoryServiceAdminFactory == null ? (classDirectoryServiceAdminFactory = classForName("com.cymelia.docushare.directory.DirectoryServiceAdminFactory")) : classDirectoryServiceAdminFactory).getMethod("getAdminService", new Class[] { classJavaLangString == null ? (classJavaLangString = classForName("java.lang.String")) : classJavaLangString, classJavaLangString == null ? (classJavaLangString = classForName("java.lang.String")) : classJavaLangString });
		}
		catch (NoSuchMethodException e) {
			// A missing method becomes NoSuchMethodError, which fails class initialization, so no
			// stub instance can be created.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
	
    // constructors
    public DirectoryServiceAdminFactoryImpl_Stub(RemoteRef ref) {
		super(ref);
    }
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an Error, so the static block needs no
			// catch for it and class loading fails instead.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
    // implementation of getAdminService(String, String)
	public DirectoryServiceAdmin getAdminService(String sProvider, String sPassword) throws DirectoryException, RemoteException
	{
		try {
			// The long argument is the method hash the remote side uses to select the operation;
			// it has to match the interface method.
			Object $result = ref.invoke(this, $method_getAdminService_0, new Object[] {sProvider, sPassword}, -7778336987848057565L);
			return ((DirectoryServiceAdmin) $result);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
		catch (DirectoryException e) {
			throw e;
		}
		catch (Exception e) {
			// Any other checked exception is wrapped, because the method may only declare
			// RemoteException and DirectoryException.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
