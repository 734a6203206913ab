/*
 * Opens a session in a user's own name: the admin session looks up the credential for the given
 * user handle, and the server creates a new session from that credential with the tag "LCM". Any
 * DSException raised while parsing the handle, fetching the credential or creating the session is
 * logged and turns into a null return, so callers must check for null.
 */
package com.cymelia.docushare.lifecyclemanager.session;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

public class UserSession {

	/**
	 * @param adminDSsession
	 * @param userHandle
	 * @param dsServer
	 * @return user's own session, or null if the user's session could not be created
	 */
	public static DSSession getUserDSSession(
			DSAdminSession adminDSsession,
			String userHandle, DSServer dsServer)  {
		DSSession dssessionOfUser = null;
        try{
        DSHandle userHandleObj = new DSHandle(userHandle);
		DSCredential credentialObj = adminDSsession
				.getCredential(userHandleObj);

		 dssessionOfUser = dsServer.createSession(
				credentialObj, "LCM");}
        catch (DSException e) {
        	LifecycleManagerLogs.logger.error("Exception while getting user credentials:", e);
        }
		return dssessionOfUser;
	}

}
