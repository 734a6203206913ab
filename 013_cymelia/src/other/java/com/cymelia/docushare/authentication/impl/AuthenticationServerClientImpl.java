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
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DirectoryUtils;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;

import java.rmi.RemoteException;

/**
* AuthenticationService Server
*/

public final class AuthenticationServerClientImpl
	implements AuthenticationServer {

	/******************************************************************************************
	* PRIVATE DATA MEMBERS of Common adapter
	******************************************************************************************/
	private static DSLogger _dscLog =
		(DSLogger)DSLogger.getInstance("com.cymelia.docushare.authentication");
	private static final String LOG_CLASS_NAME =
		"";

	// backend session object
	private BackendSession _besBackendSession = null;

	/******************************************************************************************
	* METHODS IN AUTHENTICATION SERVER
	******************************************************************************************/

	/**
	* Verify the account of a user already authenticated by the client.  The password
	* is not checked.
	*
	* @param sDomain The domain that the user is in.
	* @param sUsername The username of the user.
	* @param sPassword The password of the user (not used).
	* @return boolean whether the user is granted access.
	*/
	public boolean authenticate(String sDomain, String sUsername, String sPassword)
		throws AuthenticationException {

		final String LOG_HEADER = "authenticate: ";
		_dscLog.trace(LOG_HEADER + "User pre-authenticated by client, verifying user account");

		boolean bValid = false;

		// Open Backend Session
		if ( openSession() ) {

			try {
				// check if system has the user registered
				DSHandle dshUserHandle =
					_besBackendSession.lookupUser(sDomain, sUsername.trim());

				if (dshUserHandle == null) {
					_dscLog.warn(LOG_HEADER + "Failed to find "
						+ sUsername + "in the " + sDomain + "domain.");
					throw new AuthenticationException(504, 
					  "User does not exist");
				}

				// check that user is Active
				DbResultItem dbriUserProps =
					_besBackendSession.getObject(dshUserHandle, new DSSelectSet("isActive"));
				// Assumes the isActive property is present and a Boolean; a null value would throw
				// NullPointerException here.
				boolean bUserIsActive =
					((Boolean)dbriUserProps.getProperties().get("isActive")).booleanValue();

				if (!bUserIsActive) {
					_dscLog.warn(LOG_HEADER + "Inactive user:  " + sUsername);
					throw new AuthenticationException(505, 
					  "Inactive User denied access");
				}

				// check if domain external, if so synchronize the user
				DomainTable dt = new DomainTableImpl();

				// Only external domains are synchronized with the directory; internal users are
				// granted access here without any directory call.
				if (dt.isExternal(sDomain) ) {

					// synchronize the user data with the principal store
					DirectoryServer dServer = null;

					try {

						dServer = DirectoryFactory.createServer(sDomain);

						if (dServer == null) {
							// incorrect domain handle
							throw new AuthenticationException(508, "Unable to synchronize user account");
						}

						_dscLog.debug(LOG_HEADER + "Synchronizing the user");
						dServer.synchronize(sDomain, sUsername);

					} catch (DirectoryException de) {

						throw new AuthenticationException(506, "Unable to synchronize user account", de);

					} finally {

						if (dServer != null)  {
							_dscLog.debug(LOG_HEADER + "Closing external connection");
							// The directory connection is closed on every path, including when
							// synchronize throws.
							dServer.close();
						}
					}
				}

				// made it to the end
				bValid = true;
				// The session is closed only on success; after any throw it stays open for reuse
				// by the next call or until finalize.
				closeSession();

			}
			catch (DSException dse) {
				_dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
				throw new AuthenticationException(2, dse);
			}
			catch (RemoteException re) {
				_dscLog.error(LOG_HEADER + "RemoteException: " + re.getMessage());
				throw new AuthenticationException(2, re);
			}
		}

		// A false result is returned only when no session could be opened; every other failure
		// throws before reaching here.
		DirectoryUtils du = new DirectoryUtils();

		if (bValid) {
			_dscLog.info(LOG_HEADER + "User granted access: "
				+ du.formatDsUserDn(sDomain, sUsername));
		}
		else {
			_dscLog.warn(LOG_HEADER + "User denied access: "
				+ du.formatDsUserDn(sDomain, sUsername));
		}

		return bValid;
	}

	/**
	 * A last resort for a session left open after a failed authenticate; close errors are ignored.
	 */
	protected void finalize() {

		// Close a session still left open
		if (_besBackendSession != null) {

			try {
				_besBackendSession.close();
				_besBackendSession = null;
			}
			catch (DSException dse) {}
			catch (RemoteException re) {}
		}
	}

	private boolean openSession() throws AuthenticationException {

		final String LOG_HEADER = "openSession: ";

		try {
			// Use previous session if it exists
			if (_besBackendSession != null)  return true;

			// Open backend Session
			BackendServerImpl bsiServer = BackendServerImpl.getInstance();
			// The session runs with admin credentials, so lookups do not depend on the rights of
			// the user being checked.
			BackendCredential bcDsAdminCredential =
				bsiServer.createCredential(DSUser.admin_handle);
			_besBackendSession = bsiServer.createSession(bcDsAdminCredential);

			if (_besBackendSession == null) {
				return false;
			}

			_dscLog.debug(LOG_HEADER + "BackendSession open");
			return true;

		}
		catch (DSException dse) {
			_dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
			throw new AuthenticationException(510, dse);
		}
	}

	private void closeSession() {

		final String LOG_HEADER = "closeSession: ";

		if (_besBackendSession != null) {

			try {
				_besBackendSession.close();
				_besBackendSession = null;
				_dscLog.debug(LOG_HEADER + "BackendSession closed");
			}
			catch (DSException dse) {
				_dscLog.error(LOG_HEADER + "DSException: " + dse.getMessage());
			}
			catch (RemoteException re) {
				_dscLog.error(LOG_HEADER + "RemoteException: " + re.getMessage());
			}
		}
	}

}
