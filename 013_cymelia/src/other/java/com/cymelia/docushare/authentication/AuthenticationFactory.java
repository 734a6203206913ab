package com.cymelia.docushare.authentication;

import com.cymelia.docushare.authentication.impl.AuthenticationConfigCommon;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * This class supplies an abstracted DocuShare factory.
 */
public final class AuthenticationFactory
{
    /**
     *
     * This interface defines the authentication factory specification.
     */
    public static interface AuthenticationFactorySpi
    {
        /**
         * @return an authentication server for the given domain
         */
        public abstract AuthenticationServer createServer(String sDomain)
            throws AuthenticationException;
    }

    /**
     * @param sDomain the domain to authenticate against
     * @return an authentication server for the domain
     * @exception AuthenticationException if the service is not running, is in
     *            admin mode, or no factory specification is set
    **/
    public static synchronized AuthenticationServer createServer(String sDomain)
     throws AuthenticationException
    {
        String LOG_HEADER = "createServer: ";
        // Enforce DocuShare service requirements to be running
        ServiceStatus ssStatus = AuthenticationService.getStatus();
        // The service state is checked on every call. A server is handed out only while the state
        // is "Running" and the system state is not "Admin".
        if (!ssStatus.getServiceState().
           equals("Running"))
        {
            throw
               new AuthenticationException(
                  501, "Invalid service state");
        }

        if (ssStatus.getServiceSystemState().
           equals("Admin"))
        {
            throw new
               AuthenticationException(
                  502, "Invalid service mode");
        }

        // This is null when the static setup failed and no SPI has been set since; such calls fail
        // with code 17.
        if (_afsFactorySpi == null)
        {
            throw
               new AuthenticationException(
                  17, "No factory spi");
        }

        return _afsFactorySpi.createServer(sDomain);
    }

    /**
    * @return a factory specification
    */
    public static AuthenticationFactorySpi getAuthenticationFactorySpi()
    {
        String LOG_HEADER = "AuthenticationFactorySpi: ";
        return _afsFactorySpi;
    }

    /**
     * Set a authentication factory specification.
     * @exception AuthenticationException if the specification is null
    **/
    public static void setAuthenticationFactorySpi(
       AuthenticationFactorySpi afsFactorySpi) throws AuthenticationException
    {
        String LOG_HEADER = "setAuthenticationFactorySpi: ";
        if (afsFactorySpi == null)
        {
            throw
               new AuthenticationException(
                  8, "Invalid agrument");
        }
        // Replaces the SPI for all later createServer calls. Null is refused, so once an SPI is
        // set it is never cleared.
        _afsFactorySpi = afsFactorySpi;
    }

    private static DSLogger _dscLog =
       (DSLogger)DSLogger.getInstance("com.cymelia.docushare.authentication");

    private final static String LOG_CLASS_NAME = "";

    private static AuthenticationFactorySpi _afsFactorySpi = null;

    /**
     * Caches the loaded Class per name; this class only ever adds the one configured name.
     */
    private static Map _mSpiFactoryClasses =
       Collections.synchronizedMap(new HashMap());

    /**
    *This will activate the correct factory specification
     */
    static
    {
        String LOG_HEADER = "static: ";

        AuthenticationConfigCommon afcConfig = null;
        String sClassName = null;
        try
        {
            afcConfig = AuthenticationConfigCommon.getConfig();
            sClassName = afcConfig.getSpiFactory();

            if (_mSpiFactoryClasses.containsKey(sClassName) == false)
            {
                _mSpiFactoryClasses.
                    put(sClassName, Class.forName(sClassName));
            }
            // The class needs a public no-argument constructor and must implement
            // AuthenticationFactorySpi.
            _afsFactorySpi =
              (AuthenticationFactorySpi)((Class)_mSpiFactoryClasses.get(
                 sClassName)).newInstance();
        }
        catch (Throwable ex)
        {
            // Any failure, including a config failure, is only logged. The class still loads with
            // no SPI.
            _dscLog.error(
                 LOG_HEADER +
                    "Unable to create Authentication SPI factory: " +
                        ex.getMessage());
        }
    } // end: static
}
