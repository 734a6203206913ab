/*
 * Redirects a user or group handle to a property view page. The request needs at least two path
 * arguments and a handle. With fewer arguments run returns without any redirect, and a missing
 * handle raises DSWebIncompleteException. The object is fetched and cast before the redirect, so a
 * failing fetch or cast stops it.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class Synchronize implements WebCommand {

	private static final String VDFNAME = "vdfname";
	private static final String VIEW_PROPS = "ViewProps";
	private static final String USER_PROPS = "UserProps";

	private static final String GROUP_PROPS = "GroupProps";
	private static final String GROUP_MEMBERS = "Members";

	public void run(WebRequest req) throws DSWebException, DSException {
		DSSession dssession = req.getDSSession();
		String[] args = req.getArguments();

		// Need at least two arguments.
		if (args == null || args.length < 2) return;
		DSHandle handle = null;
		if (((handle = req.getHandle()) == null)) 
			throw new DSWebIncompleteException("handle");
			
		// fetch 'vdfname' and check default
		String vdfname = req.getParameter(VDFNAME);
		// A missing or empty vdfname falls back to ViewProps, which becomes the redirect target.
		if (vdfname == null || vdfname.equals("")) vdfname = VIEW_PROPS;

		// args[1] picks the cast: UserProps expects a DSUser, and any other value a DSGroup.
		String command = args[1];
		DSObject obj = null;


		// switch according to command
		if (command.equals(USER_PROPS)) {

			obj = (DSUser) dssession.getObject(handle);

		} else {

			obj = (DSGroup) dssession.getObject(handle);
		}
		req.redirectTo(vdfname, handle.toExternalForm());
	}

}
