/*
 * Resolves a domain name to a DirectoryServer instance. The domain table gives the domain's
 * provider label. The provider table row for that label gives an enabled flag and a class name.
 * The class is loaded once, cached in a shared map, and instantiated on every call. The domain
 * table is opened on each call and closed in finally, so it is released on success, on failure and
 * on the early null return.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Factory for creating a directory server.
 */
public
final class DirectoryFactorySpiImpl implements DirectoryFactory.DirectoryFactorySpi
{
    /**
     * Shared by all instances: maps a class name to its loaded Class and is never emptied, so a
     * provider class is normally resolved by Class.forName only on first use.
     */
    private static Map                  _mProviderClasses     = Collections.synchronizedMap(new HashMap());

    private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");
    private static final String LOG_CLASS_NAME = "";


    public
    DirectoryFactorySpiImpl()
    {
        super();
    }

    /**
     * Returns null when the domain's provider is disabled or the domain does not exist. Every failure, including
     * Errors, is wrapped as DirectoryException 1703.
     */
    public DirectoryServer
    createServer(String sDomain)
                 throws DirectoryException
    {
        String                  LOG_HEADER        = "createServer: ";

        DomainTableImpl         dt                = null;
        DirectoryServer         dsServer          = null;

        try{
            DirectoryConfigCommon.getConfig();

            dt = new DomainTableImpl();
            if(dt.exists(sDomain)){
                String  sProviderLabel     = dt.getDomainDirectoryLabel(sDomain);
                Hashtable hProviderTable     = DirectoryConfigCommon.getProviderTable();
                String[]  saTableRow         = (String[])hProviderTable.get(sProviderLabel);
                // new Boolean(String) gives true only for "true" in any letter case; "yes", "1",
                // an empty string or null all count as disabled. A label missing from the provider
                // table leaves saTableRow null, and the resulting NullPointerException ends up as
                // error 1703.
                boolean bProviderEnabled = (new Boolean( saTableRow[3]) ).booleanValue();
                if(!bProviderEnabled)
                    return null;
                String sClassName = saTableRow[1];
                if(!_mProviderClasses.containsKey(sClassName)){
                    Class cClass = Class.forName(sClassName);
                    _mProviderClasses.put(sClassName, cClass);
                }
                try{
                    // newInstance needs a public no-argument constructor, and a class that is not
                    // a DirectoryServer fails the cast here.
                    dsServer = (DirectoryServer)((Class)_mProviderClasses.get(sClassName)).newInstance();
                }catch(Exception e){
                    // Only a DirectoryException thrown by the provider's constructor is logged; it
                    // is still rethrown and rewrapped as 1703 by the outer catch.
                    if (e.getClass().getName().equals("com.cymelia.docushare.directory.DirectoryException")){
                        _dscLog.error("Failed to create directory server: " + e.getMessage());
                    }
                    throw e;
                }
            }
        }catch(Throwable ex){
                throw new DirectoryException(1703, ex);
        }finally{
            if(dt != null)
                dt.close();
        }

        return dsServer;

    }
}
