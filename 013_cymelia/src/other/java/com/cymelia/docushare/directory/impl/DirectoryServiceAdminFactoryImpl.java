package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryServiceAdmin;
import com.cymelia.docushare.directory.DirectoryServiceAdminFactory;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class provides an implementation of the DirectoryServiceAdminFactory RMI  
 * interface. It instantiates and returns an instance of the 
 * DirectoryServiceAdmin interface.
 * 
 * @see com.cymelia.docushare.directory.DirectoryServiceAdminFactory
 * @see com.cymelia.docushare.directory.DirectoryServiceAdmin
 */
public class DirectoryServiceAdminFactoryImpl extends UnicastRemoteObject
         implements DirectoryServiceAdminFactory {
    
    /** Common directory configuration. */
    DirectoryConfigCommon _dcCommon  = null;     

    /** Admin classes loaded so far, keyed by class name. */
     private static Map mProviderClasses = Collections.synchronizedMap(new HashMap());
          
     /** The singleton for accessing the logger class. */
     private static DSLogger _dscLog =
         (DSLogger) DSLogger.getInstance("com.cymelia.docushare.directory");

     /** The Class Name to be used when logging messages. */
     private static final String LOG_CLASS_NAME = "";

    /**
     * Constructor
     *  
     */

    public DirectoryServiceAdminFactoryImpl() 
        throws RemoteException, DirectoryException {

        //Fetch the directory configuration.
        DirectoryConfigCommon.getConfig();    
    }
    
    /**
     * Returns the admin interface into the Directory Server.
     * @param sProvider Provider name. 
     * @param sPassword Credential used to authenticate the caller.
     * @return An instance of the directory server administration interface,
     *   or null if the credential is not valid.
     * @exception java.rmi.RemoteException On a communication problem.
     * @exception com.cymelia.docushare.directory.DirectoryException
     *   On any directory exception or error.
     * @see com.cymelia.docushare.directory.DirectoryServiceAdmin
     */
    public DirectoryServiceAdmin getAdminService(String sProvider,
                                                 String sPassword)
            throws RemoteException, DirectoryException
    {
         final String LOG_HEADER = "getAdminService: ";
         DirectoryServiceAdmin dsa = null;

         try
        {
             DirectoryConfigCommon common = _dcCommon;
             // The provider table is read only after the constructor's getConfig call has loaded
             // the configuration.
             Hashtable _hProviderTable = DirectoryConfigCommon.getProviderTable();
                      
             //authenticates the caller
             if (AuthenticationUtilities.validateCredential(sPassword)) {
               //if authenticated fetches values From provider table
               String [] saTableRow = (String[])_hProviderTable.get(sProvider);
               // Column 2 of a provider row holds the admin class name, while createServer reads
               // column 1 for the server class. An unknown provider leaves saTableRow null, and
               // this line then throws.
               String sClassName = saTableRow[2];
               
               // Each admin class is loaded once by name and reused across calls.
               if(!mProviderClasses.containsKey(sClassName)) {
                 Class cClass = Class.forName(sClassName);
                 mProviderClasses.put(sClassName, cClass);                  
               }
              // instantiate the class using the classname string in the provider table.
                 Class cTempClass = (Class)mProviderClasses.get(sClassName);
                 // An interface is only logged here. Its newInstance call then throws and is
                 // handled by the catch below.
                 if(cTempClass.isInterface()) {
                     _dscLog.error("getAdminService: "
                                  + "ERROR INTERFACE: " + sClassName);
                 }
               //return an instance of the admin class.
                 Object oTempDsa = cTempClass.newInstance();
                 // The class must implement DirectoryServiceAdmin, or the cast throws and the call
                 // fails with code 1716.
                 dsa = (DirectoryServiceAdmin) oTempDsa;
             }
             
         }catch(Throwable ex)
         {
             // Every Throwable is logged with this same text, whatever its type, and is then
             // wrapped as code 1716.
             _dscLog.error("getAdminService: ClassNotFoundException:" + ex.getMessage());

             throw new DirectoryException(1716, ex);
         }

         // The result is null when the credential is rejected, and in that case the provider row
         // is never looked up.
         return dsa; 
    
    }    
}
