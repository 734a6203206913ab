package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class is responsible for instantiating an instance of the
 * DirectoryServer interface. The class name which is instantiated is read 
 * from the Directory provider table of the common directory configuration.
 * 
 * @see com.cymelia.docushare.directory.DirectoryFactory
 * @see com.cymelia.docushare.directory.DirectoryFactory.DirectoryFactorySpi
 *
 */
public final class DirectoryFactorySpiImpl implements DirectoryFactory.DirectoryFactorySpi {

    /** Provider classes loaded so far, keyed by class name. */
    private static Map _mProviderClasses = Collections.synchronizedMap(new HashMap());

    /** The singleton for accessing the logger class. */
    private static DSLogger _dscLog =
        (DSLogger) DSLogger.getInstance("com.cymelia.docushare.directory");

    /** The Class Name to be used when logging messages. */
    private static final String LOG_CLASS_NAME = "";

    /**
     * Constructor
     */
    public DirectoryFactorySpiImpl() {  
    }

    /**
     * Method which is responsible for creating an instance of a class which 
     * implements the DirectoryServer interface.
     *
     * @param sDomain Directory domain.
     * @return A class which implements the DirectoryServer interface. A null  
     *      value is returned if the domain's provider is disabled.
     * @exception com.cymelia.docushare.directory.DirectoryException
     *      On any exception or error.
     * @see com.cymelia.docushare.directory.DirectoryFactory#createServer 
     */
    public DirectoryServer createServer(String sDomain)
        throws DirectoryException {
        final String LOG_HEADER = "createServer: ";
        DirectoryServer dsServer = null;

        // Any Throwable below, including a missing provider row, a failed class load or a failed
        // cast, reaches the caller wrapped as DirectoryException 1703.
        try {
            // initialize the directory common package configuration
            DirectoryConfigCommon.getConfig();

            // The configuration must be loaded first, because the domain and provider tables are
            // read from it.
            DomainTable dt = new DomainTableImpl();
            if (dt.exists(sDomain)) {

                String sProviderLabel = dt.getDomainDirectoryLabel(sDomain);
                // Provider rows are keyed by the domain's directory label; a label with no row
                // leaves saTableRow null, and the next line then throws.
                Hashtable hProviderTable =
                    DirectoryConfigCommon.getProviderTable();
                String[] saTableRow =
                    (String[]) hProviderTable.get(sProviderLabel);
                // Column 3 is the enabled flag. Only the text "true", in any letter case, enables
                // the provider; null or any other text disables it.
                boolean bProviderEnabled = new Boolean(saTableRow[3]).booleanValue();

                if (!bProviderEnabled) {
                    return null;
                }

                // Column 1 holds the name of the DirectoryServer implementation class.
                String sClassName = saTableRow[1];

                // Each class is loaded once by name and reused on later calls.
                if (!_mProviderClasses.containsKey(sClassName)) {
                    Class cClass = Class.forName(sClassName);
                    _mProviderClasses.put(sClassName, cClass);
                }

                try {
                    // The class needs an accessible no-argument constructor, and one that does not
                    // implement DirectoryServer fails the cast.
                    dsServer =
                        (DirectoryServer) ( (Class) _mProviderClasses.get(
                            sClassName)).newInstance();
                }
                catch (Exception e) {
                    // Only a DirectoryException is logged here. Every failure is rethrown and then
                    // wrapped by the outer catch.
                    if (e.getClass().getName().equals(
                        "com.cymelia.docushare.directory.DirectoryException"))
                        _dscLog.error("Failed to create directory server: " +
                                      e.getMessage());
                    throw e;
                }
            }
        }
        catch (Throwable ex) {
            throw new DirectoryException(1703, ex);
        }

        return dsServer;
    }

}
