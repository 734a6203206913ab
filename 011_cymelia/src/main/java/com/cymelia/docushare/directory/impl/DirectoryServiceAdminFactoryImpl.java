/*
 * Creates the directory admin service for a named provider over RMI. Once the caller's password
 * passes the credential check, it looks up the provider's row in the shared provider table, takes
 * the class name from the third column, loads that class by reflection and instantiates it with
 * its no-argument constructor. Loaded Class objects are cached in a static synchronized map shared
 * by all factory instances, so a class name found in the map is not loaded again.
 */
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

public class DirectoryServiceAdminFactoryImpl extends UnicastRemoteObject implements DirectoryServiceAdminFactory
{
	DirectoryConfigCommon	_dcCommon = null;
	private static Map		mProviderClasses  = Collections.synchronizedMap(new HashMap()); // Class objects keyed by the class name from the provider table
	private static DSLogger	_dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");
	private static final String LOG_CLASS_NAME = "";
    public DirectoryServiceAdminFactoryImpl() throws RemoteException, DirectoryException {
        super();
        DirectoryConfigCommon.getConfig(); // The config need to be initialized
    }
    

	/**	Returns the DirectoryServiceAdmin object.
	 *					
		*/
    @Override
    public DirectoryServiceAdmin getAdminService( String sProvider, String sPassword) throws RemoteException, DirectoryException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"getAdminService: ";
        DirectoryServiceAdmin dsa = null;
        
        try {
        	Hashtable	_hProviderTable = DirectoryConfigCommon.getProviderTable();

        	// A failed credential check skips creation, so the method returns null instead of
        	// throwing.
        	if (AuthenticationUtilities.validateCredential(sPassword))
        	{
            	// An unknown provider gives a null row, and the indexing below then throws; the
            	// catch turns that into DirectoryException 1716.
            	String saTableRow[] = (String[]) _hProviderTable.get(sProvider);
        		String sClassName = saTableRow[2]; // The class column in providerTable
        		
        		// Load each provider class once, then reuse the cached Class object.
        		
        		if (!mProviderClasses.containsKey(sClassName))
        		{
        			Class cClass = Class.forName(sClassName);
        			mProviderClasses.put(sClassName, cClass);
        		}
        		
				// The reflection (Class methods)
				Class cTempClass = (Class) mProviderClasses.get(sClassName);
				
				if (cTempClass.isInterface())
				{
					_dscLog.error("getAdminService: ERROR INTERFACE: "+sClassName);
				}
				
				// The class needs an accessible no-argument constructor and must implement
				// DirectoryServiceAdmin; otherwise reflection or the cast throws, and the catch
				// wraps that as code 1716 too.
				Object oTempDsa = cTempClass.newInstance();
				dsa = (DirectoryServiceAdmin) oTempDsa;

            
        	}

        }
        catch (Throwable ex)
        {
        	_dscLog.error("getAdminService: ClassNotFoundException:"+ex.getMessage());
        	throw new DirectoryException(1716,ex);
        }
        
        return dsa;
    }

}
