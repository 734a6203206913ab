/*
 * Accepts a login that the client has already authenticated, and checks only that the named user
 * exists in the DocuShare backend, is active and, for an external domain, can be synchronized from
 * its directory server; the password argument is never read. authenticate opens a backend session
 * under the admin credential through openSession, which reuses the session field if it is already
 * set. It runs the lookups on that session and releases it through closeSession once the user
 * passes, while finalize closes any session still held. Each failure surfaces as an
 * AuthenticationException with a numeric code, and the outcome is logged with the user's formatted
 * DN.
 */
package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.directory.impl.DirectoryUtils;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.RemoteException;

/**
 * DocuShare Implementation of the AuthenticationServer Interface
 * Client TrustOnlyMode
 *
 */

public final class AuthenticationServerClientImpl implements AuthenticationServer {

    /**
     * Static, so all instances share this logger; the other authentication servers here log under
     * the same category.
     */
    private static DSLogger _dscLog =
        DSLogger.getInstance("com.cymelia.docushare.authentication");

    private static final String LOG_CLASS_NAME = "";

    /**
     * Session shared between openSession, authenticate and closeSession; null means none is open,
     * which is how openSession decides whether to create one.
     */
    private BackendSession _besBackendSession = null;

    /**
    * Client trust mode.  User is pre-authenticated by the client.  We just verify that the user exists.
    *
    */
    public boolean authenticate( String sDomain, String sUsername, String sPassword )
    throws AuthenticationException
     {
        final String LOG_HEADER = "authenticate: ";
        _dscLog.trace("authenticate: User pre-authenticated by client, verifying user account");

        // Stays false unless every check passes; if openSession returns false, no check runs and
        // the method logs a denial and returns false.
        boolean bValid = false;

        //open the session
        if ( openSession() ) {
            try {

                // Only this lookup uses the trimmed username; synchronize and the access log below
                // receive it as passed, and a null username throws NullPointerException here.
                DSHandle dshUserHandle = _besBackendSession.lookupUser(sDomain, sUsername.trim());

                if((dshUserHandle == null) ) {
                    _dscLog.warn(LOG_HEADER + "Failed to find " + sUsername + "in the " + sDomain + "domain.");
                    // Code 504 means the user was not found, the same code and text the LDAP
                    // server uses.
                    throw new AuthenticationException( 504, "User does not exist" );
                }

                // Only isActive is fetched; its value is cast to Boolean and unboxed to decide
                // access.
                DbResultItem dbriUserProps = _besBackendSession.getObject(dshUserHandle, new DSSelectSet("isActive"));
                boolean bUserIsActive = ((Boolean) ((dbriUserProps.getProperties()).get("isActive"))).booleanValue();

                if (!bUserIsActive) {
                    _dscLog.warn(LOG_HEADER + "Inactive user:  "+sUsername);
                    throw new AuthenticationException( 505, "Inactive User denied access" );
                }

                // Tells whether the domain is backed by an external directory; for an internal
                // domain the lookup and the active check alone grant access.
                DomainTableImpl dt = new DomainTableImpl();

                if (dt.isExternal(sDomain)) {

                    DirectoryServer dServer = null;
                    try {
                        // if external, sync user then if fail, throw exception
                        dServer = DirectoryFactory.createServer( sDomain );
                        if ( dServer == null ) {
                            throw new AuthenticationException(508, "Unable to synchronize user account");
                        }
                        _dscLog.debug(LOG_HEADER + "Synchronizing the user");
                        // A failed synchronization denies the login: a DirectoryException becomes
                        // code 506, while a missing server has already given 508.
                        dServer.synchronize(sDomain, sUsername);
                    } catch (DirectoryException de) {
                            throw new AuthenticationException(
                                    506,
                                    "Unable to synchronize user account",
                                    de );
                    } finally {
                        if(dServer != null) {
                            _dscLog.debug(LOG_HEADER + "Closing external connection");
                            dServer.close();
                        }
                    }

                }
                // Reached only after the existence, active and (for external domains)
                // synchronization checks pass; closeSession runs only on this path.
                bValid=true;
                dt.close();
                closeSession();
            }
            catch ( DSException dse ) {
                // Backend and remote failures both map to the generic code 2, with the cause
                // attached.
                _dscLog.error( LOG_HEADER + "DSException: " + dse.getMessage() );
                throw new AuthenticationException(
                        2,
                        dse );
            }
            catch ( java.rmi.RemoteException re ) {
                _dscLog.error( LOG_HEADER + "RemoteException: " + re.getMessage() );
                throw new AuthenticationException(
                        2,
                        re );
            }

        }

        // The access decision is logged with the DN that DirectoryUtils builds from the domain and
        // username.
        DirectoryUtils du = new DirectoryUtils();
        if ( bValid ) {
            _dscLog.info( LOG_HEADER + "User granted access: " + du.formatDsUserDn(sDomain, sUsername));
        }
        else {
            _dscLog.warn( LOG_HEADER + "User denied access: " + du.formatDsUserDn(sDomain, sUsername));
        }


        return bValid;
    }


    /**
     * Closes a session left open, for example when an exception skipped closeSession; errors from
     * close are swallowed.
     */
    protected void finalize() {
        if (_besBackendSession != null) {
            try {
                _besBackendSession.close();
                _besBackendSession = null;
            } catch (DSException dse) {
            } catch (RemoteException re) {
            }
        }
    }

    /**
    * Method to open a backend session
    *
    * @return                       boolean
    * @throws AuthenticationException
    */
    private boolean openSession( )
    throws AuthenticationException {

        final String LOG_HEADER = "openSession: ";

        try {
            // If already open, just exit
            if ( _besBackendSession != null ) {
                // An existing session is reused, so a session left open by an earlier failed call
                // serves the next one.
                return true;
            }

            BackendServerImpl bsiServer = BackendServerImpl.getInstance();
            // Builds a credential from the server's admin handle and opens a session labelled
            // DSServer-Long-Lived with it.
            BackendCredential bcDsAdminCredential = bsiServer.createCredential(bsiServer.admin_handle);
            _besBackendSession = bsiServer.createSession(bcDsAdminCredential,"DSServer-Long-Lived").getBSession();

            if (_besBackendSession == null) {
                // A null session makes authenticate skip every check and return false instead of
                // throwing.
                return false;
            }
            else {
                _dscLog.debug(LOG_HEADER + "BackendSession open");
                return true;
            }
        }
        catch ( DSException dse ) {
            _dscLog.error( LOG_HEADER + "DSException: " + dse.getMessage() );
            // Code 510 reports that the backend session could not be opened.
            throw new AuthenticationException(
                   510,
                   dse );
        }
    }

    /**
    * Method to close the backend session
    *
    */
    private void closeSession( ) {
        final String LOG_HEADER = "closeSession: ";
        if ( _besBackendSession != null ) {
            try {
               _besBackendSession.close();
                // The field is cleared only if close succeeds; after an error it keeps the old
                // session, which the next openSession reuses.
                _besBackendSession = null;
               _dscLog.debug(LOG_HEADER + "BackendSession closed");
            }
            catch ( DSException de ) {
                _dscLog.error(LOG_HEADER + "DSException: " + de.getMessage() );
            }
            catch (java.rmi.RemoteException re) {
                _dscLog.error(LOG_HEADER + "RemoteException: " + re.getMessage() );
            }
        }
    }

}
