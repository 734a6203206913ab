/*
 * Authenticates a user against the password stored in the DocuShare backend. authenticate opens an
 * admin backend session through openSession and looks the user up, rejecting an unknown user with
 * code 504 and an inactive one with 505. It then compares the supplied password with the stored
 * value through AuthenticationUtilities. When the check succeeds and the stored password uses an
 * old encoding, it rewrites that password unless the system is read-only. The session is held in a
 * field: openSession reuses it if set, closeSession clears it after a successful close, and
 * finalize closes any that remains.
 */
package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.RemoteException;

/**
 * DocuShare Implementation for the AuthenticationServer Interface
 * DocuShare is an Authentication Provider
 *
 */
public final class AuthenticationServerImpl implements AuthenticationServer {


    /**
     * Static logger shared by all instances, in the same category as the other authentication
     * servers.
     */
    private static DSLogger _dscLog =
        DSLogger.getInstance( "com.cymelia.docushare.authentication" );


    /**
     * Session shared by openSession, authenticate and closeSession; null means none is open.
     */
    private BackendSession _besBackendSession = null;

    private static final String LOG_CLASS_NAME = "";

    /**
    * Instantiate an AuthenticationServerImpl object
    */
    /* package */ AuthenticationServerImpl() {
    }

    /**
    * Authenticate a user
    *
    * @return boolean
    * @param  sDomain    The user's domain
    * @param  sUsername  The user's unique identifier
    * @param  sPassword  The user's password
    * @exception AuthenticationException
    */
    public boolean authenticate( String sDomain, String sUsername, String sPassword )
    throws AuthenticationException
    {
        final String LOG_HEADER = "authenticate: ";
        _dscLog.debug( LOG_HEADER + "Authenticating internally" );
        String sUserPassword = null;
        DSHandle dshUserHandle = null;
        // The username is trimmed before any use; a null username throws NullPointerException
        // here, before any session is opened.
        sUsername = sUsername.trim(); // remove whitespace

        boolean bValid = false;

        if ( openSession() ) {

            try {

                // A null handle means no such user in the domain and ends the call with code 504.
                dshUserHandle = _besBackendSession.lookupUser( sDomain, sUsername );

                if((dshUserHandle == null) ) {
                    _dscLog.warn(LOG_HEADER + "Failed to find " + sUsername + "in the " + sDomain + "domain.");
                    throw new AuthenticationException( 504,
                                                        "User does not exist"  );
                }

                // Reads username, password and isActive in one backend call; the stored username
                // keeps its own spelling and is used for the first password check.
                String[] saSet = {"username", "password", "isActive"};
                DbResultItem dbriUserProps = _besBackendSession.getObject(dshUserHandle,
                                                                             new DSSelectSet(saSet));
                // isActive is cast to Boolean and unboxed; an inactive account is refused with 505
                // before any password comparison.
                boolean bUserIsActive = ((Boolean) ((dbriUserProps.getProperties()).get("isActive"))).booleanValue();
                if (!bUserIsActive) {
                    _dscLog.warn(LOG_HEADER + "Inactive user:  "+sUsername);
                    throw new AuthenticationException( 505,
                                                  "Inactive User denied access");
                }

                String sCaseSensitiveUsername = (String) ((dbriUserProps.getProperties()).get("username"));
                sUserPassword = (String) ((dbriUserProps.getProperties()).get("password"));

                // The first check passes the stored username and the second the trimmed name as
                // typed, and access is granted if either succeeds; for example, a typed "jsmith"
                // against a stored "JSmith" gets two attempts with different usernames.
                bValid = AuthenticationUtilities.validatePassword( sCaseSensitiveUsername, sPassword, sUserPassword );

                if (!bValid) {
                    bValid = AuthenticationUtilities.validatePassword( sUsername, sPassword, sUserPassword );
                }

                // The rewrite runs only after a successful check, so the supplied password is the
                // right one; it is re-encoded with the stored username's spelling.
                if ( bValid && AuthenticationUtilities.isOldPasswordEncoding(sUserPassword) ) {

                    // Try to update the password encoding; if updating fails, we just continue.
                    try {
                        // mode 2 is read-only
                        if (_besBackendSession.getSystemMode() != 2) {
                            // Both getSystemMode and this update can throw; the catch below logs
                            // at info and leaves bValid true, so a failed rewrite never blocks the
                            // login.
                            _besBackendSession.updatePropertyInternal(
                                    dshUserHandle,
                                    "password",
                                    AuthenticationUtilities.encodePassword(sCaseSensitiveUsername, sPassword) );
                            _dscLog.debug( LOG_HEADER + "Updated old password encoding for " + sUsername + ":" + sDomain );
                        } else {
                            _dscLog.info( LOG_HEADER + "Skipping update of old password encoding for " + sUsername + ":" + sDomain
                                          + " because system is in readOnly mode");
                        }
                    } catch ( Exception e ) {
                        _dscLog.info( LOG_HEADER + "Failed to update password encoding for " + sUsername + ":" + sDomain + ", just continue." );
                    }

                }

                // A wrong password does not throw, so it still reaches here; the session is closed
                // only when no exception occurred.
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

        if ( bValid ) {
            // A granted login is logged only at trace level, while a denial is logged at warn,
            // both as username:domain.
            _dscLog.trace( LOG_HEADER + "User granted access: " + sUsername + ":" + sDomain );
        }
        else {
            _dscLog.warn( LOG_HEADER + "User denied access: " + sUsername + ":" + sDomain );
        }

        return bValid;
    }

    /**
     * Closes a session that was left open when an exception skipped closeSession; errors from
     * close are swallowed.
     */
    protected void finalize() {
        if ( _besBackendSession != null ) {
            try {
               _besBackendSession.close();
               _besBackendSession = null;
            }
            catch ( DSException dse ) {
            }
            catch (java.rmi.RemoteException re) {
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
                // An existing session is reused, including one left open by an earlier call that
                // threw.
                return true;
            }

            BackendServerImpl bsiServer = BackendServerImpl.getInstance();
            BackendCredential bcDsAdminCredential = bsiServer.createCredential(bsiServer.admin_handle);
            // The session is opened under a credential built from the backend server's admin
            // handle.
            _besBackendSession = bsiServer.createSession(bcDsAdminCredential,"DSServer-Long-Lived").getBSession();

            if (_besBackendSession == null) {
                // A null session makes authenticate skip every check and return false instead of
                // throwing.
                return false;
            }
            else {
                _dscLog.debug( LOG_HEADER + "BackendSession open" );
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
               // The field is cleared only if close succeeds, so after a close error the next
               // openSession reuses the same session.
               _besBackendSession = null;
               _dscLog.debug( LOG_HEADER + "BackendSession closed" );
            }
            catch ( DSException de ) {
               _dscLog.error( LOG_HEADER + "DSException: " + de.getMessage() );
            }
            catch (java.rmi.RemoteException re) {
               _dscLog.error( LOG_HEADER + "RemoteException: " + re.getMessage() );
            }
        }
   }


}
