/*
 * Authenticates a user by handing the password check to the directory server that DirectoryFactory
 * creates for the domain. If that check passes, login synchronization is enabled in the LDAP
 * configuration and the service is not in ReadOnly mode, it then synchronizes the user's data from
 * the directory. The directory server is created and closed within each call. Directory codes 504
 * and 505 pass through as the same authentication codes; other authentication failures become 509,
 * a failed synchronization becomes 506, and any other DirectoryException becomes 2.
 */
package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.authentication.AuthenticationService;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.directory.impl.DirectoryConfigLDAP;
import com.cymelia.docushare.directory.impl.DirectoryUtils;
import com.cymelia.docushare.impl.util.DSLogger;

/**
 * DocuShare Implementation of the AuthenticationServer Interface
 * External version
 * Standard DocuShare Authentication with synchronization hooks
 *
 */

public final class AuthenticationServerLDAPImpl implements AuthenticationServer {

    /**
     * Static logger in the same category as the other authentication servers.
     */
    private static DSLogger _dscLog =
        DSLogger.getInstance("com.cymelia.docushare.authentication");

    private static final String LOG_CLASS_NAME = "";

    /**
    * Authenticate a user against LDAP
    *
    * @return boolean
    * @param  sDomainName  The domain as known by DocuShare
    * @param  sUsername    The user's unique identifier
    * @param  sPassword    The user's password
    * @exception AuthenticationException
    */
    public boolean authenticate( String sDomainName, String sUsername, String sPassword )
    throws AuthenticationException
    {

        final String LOG_HEADER = "authenticate: ";

        // Stays false if the directory rejects the password without throwing; then no
        // synchronization runs and a denial is logged.
        boolean bValid = false;
        DirectoryServer dsServer = null;

        try {
            _dscLog.debug(LOG_HEADER + "Authenticating via external LDAP service");
            // A new directory server is created for each call and closed in the finally block on
            // every exit path.
            dsServer = DirectoryFactory.createServer( sDomainName );
            if ( dsServer == null ) {
                // Code 508 means no directory server could be created for this domain.
                throw new AuthenticationException( 508,
                                                   "Unable to obtain external provider service" );
            }

            try {

                bValid = dsServer.authenticate( sDomainName, sUsername, sPassword );

            } catch (DirectoryException de) {

                // Maps the directory's error code: 504 and 505 keep their meaning and text, and
                // any other code becomes 509.
                if (de.errorCode == 504) {

                    throw new AuthenticationException( 504,
                                                       "User does not exist",
                                                       de );

                } else if (de.errorCode == 505) {

                    throw new AuthenticationException( 505,
                                                       "Inactive User denied access",
                                                       de);

                } else {

                    throw new AuthenticationException( 509,
                                                       "Unable to authenticate user account",
                                                       de);
                }

            }

            if ( bValid ) {

                DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();

                // Login synchronization is switched by the global LDAP directory configuration and
                // applies only after a successful password check.
                if (dcLdap.getEnableLoginSynch()) {

                    // If the server is READ-ONLY we don't synchronize user data.
                    if (AuthenticationService.getMode().equals( "ReadOnly" )) {

                        // The mode is compared exactly with "ReadOnly"; in that mode the login
                        // still succeeds, only without synchronization.
                        _dscLog.warn(LOG_HEADER + "Server is READ_ONLY, "
                                   + "user data will not be synchronized.");

                    } else {
                        // Synchronize user data between DocuShare and external service.

                        if ( _dscLog.isDebugEnabled() ) {
                            _dscLog.debug(LOG_HEADER + "Synchronizing the user during login");
                        }

                        // Unlike the client-trust server, this call passes skipLastSyncCheck, so
                        // every successful login triggers a full resynchronization.
                        try {
                            // skipLastSyncCheck: synchronize without checking the last sync time.
                            dsServer.synchronize(sDomainName, sUsername, "skipLastSyncCheck");

                        } catch (DirectoryException de) {

                            throw new AuthenticationException(
                                    506,
                                    "Unable to authenticate user account",
                                    de );
                        }
                        // If synchronize() fails, throw exception and deny login.
                    }

                } else {

                    if ( _dscLog.isDebugEnabled() ) {
                        _dscLog.debug(LOG_HEADER + "User synchronization is disabled");
                    }

                }

            }

        } catch (DirectoryException de) {

            _dscLog.error( LOG_HEADER + "DirectoryException: " + de.getMessage() );

            // Catches directory errors raised outside the inner handlers, such as from
            // createServer, and reports them with the generic code 2.
            throw new AuthenticationException( 2,
                                               "Unable to authenticate or synchronize user account",
                                               de );
        } finally {
            // The connection is closed even when an AuthenticationException is propagating.
            if(dsServer != null) {
                _dscLog.debug(LOG_HEADER + "Closing external connection");
                dsServer.close();
            }
        }

        // The access decision is logged with the DN that DirectoryUtils builds from the domain
        // name and username.
        DirectoryUtils du = new DirectoryUtils();
        if ( bValid ) {
            _dscLog.info( LOG_HEADER + "User granted access: " + du.formatDsUserDn(sDomainName, sUsername));
        }
        else {
            _dscLog.warn( LOG_HEADER + "User denied access: " + du.formatDsUserDn(sDomainName, sUsername) );
        }


        return bValid;
    }
}
