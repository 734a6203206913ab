/*
 * Moves a user or group into the domain given by the "domain" parameter and redirects to its
 * Services page. Nothing changes when the new domain equals the current one, or when the object is
 * neither a user nor a group. A name clash raises an info error that names the object; other
 * failures are rethrown as DSException.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyDomain implements WebCommand {

	public void run(WebRequest request) 
		throws DSWebException, DSException {

		DSHandle handle = request.getHandle();
		if (handle == null) {
			throw new DSWebIncompleteException("handle");
		}

		DSSession dssession = request.getDSSession();
		DSObject dsobj = dssession.getObject(handle, 
			new DSSelectSet(new String[] {"domain", "domain", "username"}));

		String domain = request.getParameter("domain");

		if (dsobj instanceof DSUser) {
			DSUser user = (DSUser) dsobj;
			String currentDomain = user.getDomain();

			// The parameter is compared with the current domain, so an absent "domain" parameter
			// still differs from a set domain and setDomain is called with null.
			if (!currentDomain.equals(domain)) {
				try {
					user.setDomain(domain);
				} catch (DSException e) {
					// error code 4: an object with that name already exists
					if (e.errorCode == 4) {
						throw new DSWebInfoException(
							"user_already_exist", user.getUserName()+":"+domain);
					} 
					// Other repository errors are rewrapped keeping their error code;
					// non-repository exceptions are wrapped without one.
					throw new DSException(e.errorCode, e);
				} catch (Exception ex) {
					throw new DSException(ex);
				}
			}
		} else if (dsobj instanceof DSGroup) {
			DSGroup group = (DSGroup) dsobj;
			String currentDomain = group.getDomain();

			if (!currentDomain.equals(domain)) {
				try {
					group.setDomain(domain);
				} catch (DSException e) {
					if (e.errorCode == 4) {
						// Unlike the user branch, the group clash message carries no name.
						throw new DSWebInfoException("group_already_exist");
					} 
					throw new DSException(e.errorCode, e);
				} catch (Exception ex) {
					throw new DSException(ex);
				}
			}
		}

		request.redirectTo("Services", handle.toExternalForm());
	}
}
