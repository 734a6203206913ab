/*
 * Loads the authentication configuration and exposes its provider table, plus a sorted array of
 * its keys, for a page to render. When the apply button is submitted, it writes changed provider
 * enabled flags back to the configuration. initialize must run first: it fills in any missing
 * logger or configurable, fetches the property bean, its common bean and the provider table, then
 * sorts the keys. processButtons disables every editable provider, enables each key posted under
 * "Enabled", and saves the bean under the same key it was read with. Each provider row is a String
 * array indexed by the PROV_* constants.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.authentication.impl.AuthenticationConfigCommon;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBean;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBeanCommon;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Bean to load and save authentication data.
 *
 *
 */
public class AuthConfigBean
{

    private DSLogger mLogger = null;
    private IConfigurable configurable = null;
    /**
     * Read and later saved under the same config key; this and commonBean stay null until
     * initialize succeeds, which sortKeys checks.
     */
    private AuthenticationPropertyBean authBean = null;
    private AuthenticationPropertyBeanCommon commonBean = null;

    /**
     * Maps a provider key to a String[] row indexed by the PROV_* constants; after edits it is set
     * back on the common bean before saving.
     */
    public Map providerTable = null;
    /**
     * Keys of providerTable in natural order, rebuilt by sortKeys; for example keys "b" and "a"
     * become ["a", "b"].
     */
    public Object[] sortedKeys = null;

    public static final String docushare = "DocuShare";

    /**
     * Column positions in a provider row; PROV_ENABLED and PROV_EDITABLE hold "true" or "false"
     * strings that are parsed with Boolean.
     */
    public static final int PROV_TYPE         = 0;
    public static final int PROV_SERVER_CLASS = 1;
    public static final int PROV_CLASS        = 2;
    public static final int PROV_ENABLED      = 3;
    public static final int PROV_EDITABLE     = 4;

    // Names of the provider table columns
    public static final String[] provNames = AuthenticationConfigCommon.KEY_PROVIDER_COLUMNS;

    /**
     * Initialize this bean.
     */
    public void initialize( DSLogger logger, IConfigurable config )
            throws ServletException
    {
        mLogger = logger;
        configurable = config;
        if ( mLogger != null && mLogger.isDebugEnabled() )
        {
            mLogger.debug( "<<<AuthConfigBean...Ready to Initialize"  );
        }
        // Values passed in here are kept, because the no-argument initialize only fills in fields
        // that are still null.
        initialize();
    }

    /**
     * Initialize this bean.  This initialize method uses defaults for the
     * service config file as well as the logger.
     *
     * @exception   ServletException
     *
     */
    public void initialize()
            throws ServletException
    {
        // Get and store logging facility if not yet brought in through other method
        if ( mLogger == null )
        {
            // Fallback logger when no logger was passed to the other initialize.
            mLogger = DSLogger.getInstance( "com.cymelia.docushare.amber.pages.admin.accounts" );

            if ( mLogger != null && mLogger.isDebugEnabled() )
            {
                mLogger.debug( "AuthConfigBean reinitialized logger"  );
            }
        }

        if ( configurable == null )
        {
            try
            {
                configurable = ConfigLocatorFactory.getIConfigurable( "auth.config" );

                if ( mLogger != null && mLogger.isDebugEnabled() )
                {
                    mLogger.debug( "AuthConfigBean reinitialized IConfigurable"  );
                }
            }
            catch ( Exception e )
            {
                throw new ServletException( "AuthConfigBean.initialize():" +
                        e.getClass().getName() + " : " + e.getMessage() + ". Can't get auth service " +
                        "configuration data." );
            }
        }

        // Empties the map from any earlier load, so if the reload below fails the page is left
        // with an empty table rather than stale rows.
        if ( providerTable != null )
        {
            providerTable.clear();
        }

        try
        {
            // setConfig uses this same key when saving, so the two keys must stay in step.
            authBean = (AuthenticationPropertyBean)configurable.getConfig( "123" );
            if ( authBean == null )
            {
                throw new ServletException( "error.null.directoryConfig" );
            }

            commonBean = authBean.getPropertyBeanCommon();
            if ( commonBean == null )
            {
                throw new ServletException( "error.null.directoryConfig" );
            }

            providerTable = commonBean.getProviderTable();
            if ( providerTable == null )
            {
                throw new ServletException( "error.null.providerTable" );
            }

            // authBean and commonBean are set by now, so sortKeys does not call initialize again.
            sortKeys();
        }
        catch ( Exception ex )
        {
            // Every failure, including the three null checks above, is logged and rethrown with
            // the message suffix added.
            if ( mLogger.isDebugEnabled() )
            {
                ex.printStackTrace();
            }
            mLogger.error( ex.getMessage() );
            throw new ServletException( ex.getMessage() +
                ". Can't get directory service configuration data." );
       }
    }

    public void processButtons( HttpServletRequest request )
            throws ServletException
    {
        // Apply the chosen provider settings
        if ( request.getParameter( "ApplyAuthProviderButton" ) != null )
        {
            // Only the apply button triggers an update; any other request leaves the table as
            // loaded.
            doAuthenticationServiceProviderUpdates( request );
        }
    }

    // Sort the keys
    public void sortKeys()
        throws ServletException
    {
        // Loads the configuration on demand if called before initialize has succeeded.
        if ( authBean == null || commonBean == null )
        {
            initialize();
        }

        this.sortedKeys = providerTable.keySet().toArray();
        Arrays.sort( this.sortedKeys );
    }

    // Update the authentication service provider table
    private void doAuthenticationServiceProviderUpdates( HttpServletRequest request )
        throws ServletException
    {
        Iterator iter = null;
        String[] row = null;
        String key = null;
        // First pass disables every editable provider, so an editable provider left unchecked in
        // the form ends up disabled; non-editable rows keep their state.
        iter = providerTable.keySet().iterator();
        while ( iter.hasNext() )
        {
            key = (String)iter.next();
            row = (String[])providerTable.get( key );
            // Boolean parsing gives true only for "true" in any case; null or any other text
            // counts as false.
            if ( new Boolean( row[ PROV_EDITABLE ] ).booleanValue() )
            {
                row[ PROV_ENABLED ] = new Boolean( false ).toString();
                providerTable.put( key, row );
            }
        }

        // Second pass enables each posted key, whether or not its row is editable. Example: A is
        // editable and enabled, B is editable and disabled, and only B is posted, so A becomes
        // false and B becomes true.
        String[] results = request.getParameterValues( "Enabled" );
        if ( results != null )
        {
            for ( int i = 0; i < results.length; i++ )
            {
                System.out.println( "results[" + i + "]=" + results[ i ] + "; enabled" );
                row = (String[])providerTable.get( results[ i ] );
                row[ PROV_ENABLED ] = new Boolean( true ).toString();
                providerTable.put( results[i], row );
            }
        }
        // The edited table is pushed into the common bean, and that bean into authBean, before
        // persisting.
        commonBean.setProviderTable( providerTable );
        authBean.setPropertyBeanCommon( commonBean );

        if ( mLogger.isInfoEnabled() )
        {
            mLogger.info( "Request to persist directory service config data " +
                "-- provider table..." );
        }
        try
        {
            // A failure here becomes a ServletException, but the in-memory table already holds the
            // new flags.
            configurable.setConfig( authBean, "123" );
        }
        catch ( Exception e )
        {
            throw new ServletException( e.getMessage() + ". Can't persist changed " +
                "domain data." );
        }
    }
}
