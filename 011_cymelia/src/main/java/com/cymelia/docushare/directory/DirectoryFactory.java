package com.cymelia.docushare.directory;

import com.cymelia.docushare.directory.impl.DirectoryConfigCommon;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>This class provides an interface to the creation of
 * DirectoryServer objects.  This allows the implementation to be
 * decoupled from the specific service.
 * </p><p>
 * This class carries out the behaviour described by the
 * <i>Abstract Factory Pattern</i>.
 * </p>
 */
public final class DirectoryFactory
{
    /**
     * <b>Name:</b> <code>DirectoryFactorySpi</code>
     * </p><p>
     * <b>Description:</b> <code>DirectoryFactorySpi</code> serves as
     * the interface for the abstract factory design
     * pattern.  The Abstract Factory is a software design pattern
     * that provides a way to encapsulate a group of individual
     * factories that have a common theme without specifying their
     * concrete classes. In normal usage, the client software creates
     * a concrete implementation of the Abstract Factory and then uses
     * the generic interfaces to create the concrete objects that are
     * part of the theme.  The client does not know (or care) which
     * concrete objects it gets from each of these internal factories,
     * since it uses only the generic interfaces of their products.
     * </p><hr>
     */
    public static interface DirectoryFactorySpi
    {
        /**
         * <b>Name:</b> <code>createServer</code>
         * </p><p>
         *
         * <b>Description:</b>
         * <code>createServer</code> routine returns a
         * <code>DirectoryServer</code> object for the given domain.
         *
         * </p><hr>
         */

        public abstract DirectoryServer
            createServer(String sDomain)
            throws DirectoryException;
    }


    /**
     * <b>Name:</b> <code>createServer</code>
     * </p><p>
     * <b>Description:</b>
     * <code>createServer</code> routine returns a
     * <code>DirectoryServer</code> object for the given domain.
     *
     * </p><p>
     * <b>Detail:</b>
     * The service must be running and not in Admin mode, and a
     * factory SPI must be available; otherwise an exception is thrown.
     * </p><hr>
     */

    public static synchronized DirectoryServer
        createServer(String sDomain)
        throws DirectoryException
    {

        // The service must be in exactly the "Running" state, which only start() sets. Any other
        // state, including "Initialized" after stop(), is rejected with code 1701.
        ServiceStatus ssStatus = DirectoryService.getStatus();
        if( !ssStatus.getServiceState().equals("Running") )
        {
            throw new DirectoryException(
                1701,
                "Directory Factory - Invalid service state: " + ssStatus.getServiceState()
                );
        }
        // Even a running service refuses to create servers while its system state is "Admin". This
        // check uses a different code (1702) so callers can tell it apart from a stopped service.
        if ( ssStatus.getServiceSystemState().equals("Admin"))
        {
            throw new DirectoryException(
                1702,
                "Invalid service mode");
        }
        // The SPI stays null when the static initializer below failed to load the configured
        // class. That failure is only logged, so it first shows up here as code 17.
        if (  _dfsFactorySpi == null )
            throw new DirectoryException(17,"No factory spi");
        // The domain is passed through unchecked; any validation is left to the SPI
        // implementation.
        return _dfsFactorySpi.createServer(sDomain);
    }


   /** Returns Factory
    */
    public static DirectoryFactorySpi getDirectoryFactorySpi()
    {
        // This may return null if the configured SPI class could not be loaded or instantiated.
        return _dfsFactorySpi;
    }

   /** Sets Factory
     * @param  dfsFactorySpi new factorySPI
     * @exception com.cymelia.docushare.directory.DirectoryException thrown if the given factory SPI is null
    */
    public static void setDirectoryFactorySpi(DirectoryFactorySpi dfsFactorySpi)
                throws DirectoryException
    {
        if( dfsFactorySpi == null )
            throw new DirectoryException( 8, "Invalid Factory SPI" );
        _dfsFactorySpi = dfsFactorySpi;
    }

    /**
     * The logger is declared before the static block, so it is already initialised when the block
     * needs it to log a failure.
     */
    private static Logger _dscLog = com.cymelia.docushare.impl.util.DSLogger.getInstance("com.cymelia.docushare.directory");

    private static final String LOG_CLASS_NAME =
        "" ;

    /**
     * Static initialisers run in textual order, so this null assignment happens before the block
     * below sets the SPI. If the block were moved above this line, this assignment would wipe out
     * the loaded factory.
     */
    private static DirectoryFactorySpi _dfsFactorySpi = null;
    /**
     * This is a cache of loaded classes keyed by class name, so each name is passed to
     * Class.forName only once.
     */
    private static Map _mSpiFactoryClasses = Collections.synchronizedMap(new HashMap());

    /**
     * The configured SPI is loaded once, when the class is first used. Any Throwable here (missing
     * config, unknown class, wrong type, no public no-arg constructor) is logged and swallowed.
     * The class still loads, but with a null SPI.
     */
    static
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "static: ";

        /* Get the config object and instantiate the configured factory SPI */
        try {
            DirectoryConfigCommon dcCommon = DirectoryConfigCommon.getConfig();
            String sClassName = dcCommon.getSpiFactory();
            // The check and the put are two separate calls, so the synchronized map alone does not
            // make them atomic. Here it runs only once, inside class initialisation.
            if( !(_mSpiFactoryClasses.containsKey(sClassName)) )
            {
                _mSpiFactoryClasses.put(sClassName, Class.forName(sClassName));
            }
            // A fresh instance is created from the cached Class. The cast throws
            // ClassCastException if the configured class does not implement DirectoryFactorySpi.
            _dfsFactorySpi = (DirectoryFactorySpi)((Class)_mSpiFactoryClasses.get(sClassName)).newInstance();
        } catch (Throwable ex) {
            _dscLog.error(LOG_HEADER + "Unable to create Directory SPI factory: " + ex.getMessage());
        }
    }
}
