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
 * Common base for the providers' administrative interfaces. Provides
 * listings of the domains defined on the server and lookup of
 * provider specific administration services.
 * 
 * @see com.cymelia.docushare.directory.DirectoryServiceAdmin
 */
public abstract class DirectoryServiceAdminCommonImpl extends UnicastRemoteObject
    implements DirectoryServiceAdmin, ConfigChangeListener
{ 
    /** The singleton for accessing the logger class. */
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("com.cymelia.docushare.directory");

    /** The Class Name to be used when logging messages. */
    private static final String LOG_CLASS_NAME = "";
    
    /** Provider name to unique admin service class name; empty means none. */
    private static Properties _pUniqueServiceClasses = new Properties();
    
    static
    {
        // Both known providers map to an empty class name, which marks them as having no unique
        // admin service.
        _pUniqueServiceClasses.setProperty("DocuShare", "");
        _pUniqueServiceClasses.setProperty("LDAP", "");
    }

    /**
     * Constructor
     *  
     */

    public DirectoryServiceAdminCommonImpl() 
            throws RemoteException, DirectoryException {
            
    }

    /**
     * Returns a list of the valid domains defined on the server.
     * Manages - No.
     *
     * @return A list of search scope resources on the server. 
     * Null if no defined domains exist.
     * @exception java.rmi.RemoteException
     *      On any network exception or error.
     * @exception com.cymelia.docushare.directory.DirectoryException
     *      On any general exception or error.
     */
    public String [] getDomains()
        throws RemoteException, DirectoryException {

      final String LOG_HEADER = "getDomains: ";
     
      // A new DomainTableImpl is made on every call, and nothing is cached in this class. The
      // other domain listings below follow the same pattern.
      DomainTable dt = new DomainTableImpl();
      return dt.listDomains();      
    }

    /**
     * Returns a Array of editable domains defined on the server.
     * Manages - No.
     *
     * @return An array of all search-scope resources that are enabled
     * and editable on the server. 
     * Null if no defined domains exist.
     * @exception java.rmi.RemoteException
     *      On any network exception or error.
     * @exception com.cymelia.docushare.directory.DirectoryException
     *      On any general exception or error.
     */
    public String [] getDomainsEditable()
        throws RemoteException, DirectoryException {
        final String LOG_HEADER = "getDomainsEditable: ";
        
        DomainTable dt = new DomainTableImpl();
        return dt.listDomainsEditable();      
    }

    /**
     * Returns a list of the domains defined on the server,
     * restricting results to the constant DOMAIN_INTERNAL.
     * Manages - No.
     *
     * @return A list of internal search-scope resources on the server. 
     * Null if no defined domains exist.
     * @exception java.rmi.RemoteException
     *      On any network exception or error.
     * @exception com.cymelia.docushare.directory.DirectoryException
     *      On any general exception or error.
     */
    public String [] getDomainsInternal()
        throws RemoteException, DirectoryException {

      final String LOG_HEADER = "getDomainsInternal: ";
     
      DomainTable dt = new DomainTableImpl();
      return dt.listDomainsInternal();      
    }

    /**
     * Returns a list of the editable domains defined on the server,
     * restricting results to the constant DOMAIN_INTERNAL.
     * Manages - No.
     *
     * @return A list of search scope resources on the server. 
     * Null if no defined domains exist.
     * @exception java.rmi.RemoteException
     *      On any network exception or error.
     * @exception com.cymelia.docushare.directory.DirectoryException
     *      On any general exception or error.
     */
    public String [] getDomainsInternalEditable()
        throws RemoteException, DirectoryException {
        final String LOG_HEADER = "getDomainsInternalEditable: ";
        
        DomainTable dt = new DomainTableImpl();
        return dt.listDomainsInternalEditable();
    }

    /**
     * Returns a list of the domains defined on the server
     * restricting results to the constant DOMAIN_EXTERNAL.
     * Manages - No.
     *
     * @return A list of search scope resources on the server. 
     * Null if no defined domains exist.
     * @exception java.rmi.RemoteException
     *      On any network exception or error.
     * @exception com.cymelia.docushare.directory.DirectoryException
     *      On any general exception or error.
     */
    public String [] getDomainsExternal()
        throws RemoteException, DirectoryException {
        final String LOG_HEADER = "getDomainsExternal: ";
        
        DomainTable dt = new DomainTableImpl();
        return dt.listDomainsExternal();
    }
    
    public DirectoryServiceAdminUnique getUniqueAdminService(String sProvider)
            throws RemoteException, DirectoryException
    {
        // A null provider is rejected with code 8 before any lookup. An unknown name does not
        // throw; it returns null.
        if(sProvider == null)
            throw new DirectoryException(8, "Illegal argument values");
        
        DirectoryServiceAdminUnique dsau = null;
        
        // Provider names must match the keys from the static block exactly, including letter case.
        if(_pUniqueServiceClasses.containsKey(sProvider)){
            if(!_pUniqueServiceClasses.getProperty(sProvider).equals("")){
                return dsau;
            }
            else return null;
        }
        else
            return null;
    }
}
