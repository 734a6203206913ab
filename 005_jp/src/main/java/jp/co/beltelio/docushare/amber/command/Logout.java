package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * The Logout command. Log the current user out.
 */
public class Logout implements WebCommand {
	
	
	/**
	 * Create a new LogOut command object.
	 */
	public Logout()
	{
		super();
	}

	/**
	 * Perform the logout and return to the login screen.
	 *
	 * @param  request The request information object.
	 * @throws DSWebException On any DocuShare server error.
	 * @throws DSException On non-DocuShare server errors.
	 */
	public void run(WebRequest request) throws DSWebException, DSException {
		// The session is ended before the redirect, so the Login page is shown to a logged-out
		// user.
		request.logout();
		request.sendRedirect("Login");
		return;
	}
}
