package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationFactory;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Performs the original work in creating the authentication client API
 * objects.
 * <p>
 */
public final class AuthenticationFactorySpiImpl
	implements AuthenticationFactory.AuthenticationFactorySpi 
{

    /**
     * Caches loaded classes by name. The check and the put below are not one atomic step, so two
     * threads may both load the same class; the last put wins, and this does no harm.
     */
    private static Map _mProviderClasses = Collections.synchronizedMap(new HashMap());

    /**
    * Common log stream
    */
    private static DSLogger _dscLog =
                                    DSLogger.getInstance("com.cymelia.docushare.authentication");
    private static final String LOG_CLASS_NAME = "";


    /**
    * Creates an authentication server object. This is meant to construct the
    * authentication server object based on the domain.
    * Many user management domain can be running on the same server.
    * This method provides a way to construct an authentication server object
    * for a given domain.
    * @return the server, or null if the domain's provider is disabled
    * @throws AuthenticationException Any error that prevents
    * construction of the authentication server object for the supplied
    * domain.
    */
    @Override
    public AuthenticationServer createServer(String sDomain)
        throws AuthenticationException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "createServer: ";
        DomainTableImpl dt = null;
        AuthenticationServer asServer = null;
        try {
            AuthenticationConfigCommon cConfig = AuthenticationConfigCommon.getConfig();

            dt = new DomainTableImpl();
            boolean bExists = dt.exists(sDomain);

            if (bExists)
            {
                String sProviderLabel = dt.getDomainAuthenticationLabel(sDomain);
                Hashtable hProviderTable = cConfig.getProviderTable();
                // A label missing from the table gives a null row, and the NullPointerException it
                // causes is wrapped as 503.
                String [] saTableRow = (String[])hProviderTable.get(sProviderLabel);
                // Only the text "true", in any case, enables a provider; a null or empty value
                // counts as disabled.
                boolean bProviderEnabled = new Boolean(saTableRow[AuthenticationConfigCommon.INDEX_AUTH_PROVIDER_TABLE_ENABLED]).booleanValue();
                if(!bProviderEnabled) {
                    // cannot support this user's authentication scheme
                    return null;
                }
                String sClassName = saTableRow[AuthenticationConfigCommon.INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS];
                if(!_mProviderClasses.containsKey(sClassName)) {
                    _mProviderClasses.put(sClassName,Class.forName(sClassName));
                }
                try {
                    // instantiate the Authentication Server
                    asServer = (AuthenticationServer)
                        ((Class)_mProviderClasses.get(sClassName)).newInstance();
                } catch (Exception e) {
                    // Any exception is rethrown whatever its type; the class-name test only
                    // decides whether it is logged first.
                    if (e.getClass().getName().equals(
                        "com.cymelia.docushare.authentication.AuthenticationException")) {
                        _dscLog.error("Failed to create authentication server: " + e.getMessage());
                    }
                    throw e;
                }
            }
        } catch (Throwable ex) {
            throw new AuthenticationException(503,ex);
        } finally {
            if (dt != null) {
                dt.close();
            }
        }
        // For an unknown domain this returns null. The server returned is the one made by this call.
        return asServer;
    }
}
