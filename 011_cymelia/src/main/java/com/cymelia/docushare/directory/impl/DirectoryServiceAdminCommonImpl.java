/*
 * Serves the shared administrative calls of a remote directory admin service, exported over RMI by
 * extending UnicastRemoteObject. Each domain listing method builds a new DomainTableImpl per call
 * and returns one of its lists, so no domain state is kept between calls. A static Properties
 * table, filled once when the class loads, maps provider names to implementation class names, and
 * getUniqueAdminService consults it to decide whether a provider has a unique admin service.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryServiceAdmin;
import com.cymelia.docushare.directory.DirectoryServiceAdminUnique;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * This class implements the common part of DirectoryServiceAdmin
 * interface for the Domain and Entity administrative operations.
 */
public abstract class DirectoryServiceAdminCommonImpl extends UnicastRemoteObject implements DirectoryServiceAdmin,  ConfigChangeListener {

    /** The DS custom logger used to log messages */
    private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");

    private static final String LOG_CLASS_NAME = "";
    /**
     * Maps a provider name to an implementation class name; an entry whose value is the empty
     * string is treated the same as no entry.
     */
    private static Properties	_pUniqueServiceClasses = new Properties();

    static {
        // Providers known to have a unique admin service; no implementation class is registered yet
        _pUniqueServiceClasses.setProperty("DocuShare","");
        _pUniqueServiceClasses.setProperty("LDAP", "");    
    }

    /**
     * The body is empty but DirectoryException is declared, so subclass constructors must declare
     * it too.
     */
    public DirectoryServiceAdminCommonImpl () throws RemoteException, DirectoryException {
    }

    @Override
    public String[] getDomains ()
        throws RemoteException, DirectoryException {

        String LOG_HEADER = LOG_CLASS_NAME+"getDomains: ";

        // A fresh table is built on each call; the other domain getters do the same and differ
        // only in which list they return.
        DomainTable dt = new DomainTableImpl();
        return (dt.listDomains());
    }

    @Override
    public String[] getDomainsEditable ()
        throws RemoteException, DirectoryException {

        String LOG_HEADER = LOG_CLASS_NAME+"getDomainsEditable: ";

        DomainTable dt = new DomainTableImpl();
        return (dt.listDomainsEditable());
    }

    @Override
    public String[] getDomainsInternal ()
        throws RemoteException, DirectoryException {

        String LOG_HEADER = LOG_CLASS_NAME+"getDomainsInternal: ";

        DomainTable dt = new DomainTableImpl();
        return (dt.listDomainsInternal());
    }

    @Override
    public String[] getDomainsInternalEditable ()
        throws RemoteException, DirectoryException {

        String LOG_HEADER = LOG_CLASS_NAME+"getDomainsInternalEditable: ";
        
        DomainTable dt = new DomainTableImpl();
        return (dt.listDomainsInternalEditable());
    }

    @Override
    public String[] getDomainsExternal ()
        throws RemoteException, DirectoryException {

        String LOG_HEADER = LOG_CLASS_NAME+"getDomainsExternal: ";
        
        DomainTable dt = new DomainTableImpl();

        return (dt.listDomainsExternal());

    }

    /**
     * Returns the unique admin service for the given provider, or null
     * when none is available.
     */
    @Override
    public DirectoryServiceAdminUnique getUniqueAdminService (String sProvider)
	    throws RemoteException, DirectoryException {
	    // A null provider fails with code 8, while an unknown provider returns null below, so the
	    // two cases stay distinct.
	    if (sProvider == null)
        {
	        throw new DirectoryException(8, "Illegal argument values");
	    }

		DirectoryServiceAdminUnique dsau = null;

	    // Example: "LDAP" is present but maps to "", so the second test is true and null is
	    // returned; an absent name also gives null. containsKey runs first so getProperty is never
	    // called on a missing key, whose null would fail in equals.
	    if ( 
	    		(!_pUniqueServiceClasses.containsKey(sProvider)) ||
	    		(_pUniqueServiceClasses.getProperty(sProvider).equals(""))	
	    	) 
	    {
	    	return null;
	    }

		return dsau;
	}


} // DirectoryServiceAdminCommonImpl
