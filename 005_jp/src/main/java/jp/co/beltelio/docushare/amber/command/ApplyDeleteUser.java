/*
 * Handles the submit buttons of a user's delete page. Apply deletes the user and forwards a count
 * of 1 to the result view. Cancel returns to the user's Services page. Any other submit, such as
 * search, may refresh the candidate list kept in per-session UserDataSet data keyed by the user
 * handle, then shows the Delete page again. Apply and cancel both discard that session data.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.UserDataSet;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplyDeleteUser implements WebCommand {

	private static final String APPLY = "apply";
	private static final String CANCEL = "cancel";
	private static final String SEARCH = "search";
	private static final String SEARCH_STRING = "search_string";
	private static final String DELEGATE_USER = "delegate_user";

	public void run(WebRequest request) 
		throws DSWebException, DSException {

		// check handle
		DSHandle handle = request.getHandle();
		if (handle == null) {
			throw new DSWebIncompleteException("handle");
		}

		// check object type
		DSSession dssession = request.getDSSession();
		DSObject dsobj = dssession.makeEmptyObject(handle);
		// Only User objects are accepted; other objects are sent to the generic delete command.
		if (!dsobj.isTypeOf("User")) {
			throw new DSWebInfoException("not_proper_object");
		}

		SessionDataManager dataMgr = SessionDataManager.getInstance();
		String key = UserDataSet.createKey(handle);
		String applySubmit = request.getParameter(APPLY);
		String cancelSubmit = request.getParameter(CANCEL);
		// Apply is checked before cancel, so a request carrying both deletes the user.
		if (applySubmit != null) {
			dssession.deleteObject(dsobj.getHandle(), new DSSelectSet());

			VDFSimpleObject vresult = new VDFSimpleObject();
			vresult.put("num_deleted", new Integer(1));

			String vdfResult = request.getParameter("vdf_results");
			if (vdfResult == null) {
				vdfResult = "DeleteResult";
			}

			// The session data is removed before forwarding so a later search on this key reports
			// expired_post.
			dataMgr.remove(request.getId(), key);
			request.forwardTo(vdfResult, vresult);
		} else if (cancelSubmit != null) {
			dataMgr.remove(request.getId(), key);
			request.redirectTo("Services", handle.toExternalForm());
		} else {
			String searchSubmit = request.getParameter(SEARCH);
			if (searchSubmit != null) {
				// Missing session data means the delete page's state is gone, so the search cannot
				// proceed.
				UserDataSet dataset = (UserDataSet) dataMgr.get(request.getId(), key);
				if (dataset == null) {
					throw new DSWebInfoException("expired_post");
				}

				String searchString = request.getParameter(SEARCH_STRING);
				// An empty search string clears the candidates instead of searching.
				if (searchString == null || searchString.equals("")) {
					// remove possibles 
					dataset.removePossibles();
				} else {
					// search possibles
					dataset.searchPossibles(searchString, dssession);
				}
			}

			// show the delete page again
			request.redirectTo("Delete", handle.toExternalForm());
		}
	}
}
