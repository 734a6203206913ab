/*
 * Renames each object checked on a multi-rename form, then redirects. Row N is read from cbxN
 * (checked flag), cbxN_obj (handle) and NameN (new title). Each rename is saved on its own, so one
 * failure does not stop the others, and failed handles are collected for the SearchResults result
 * page. A cancel returns to a stored paged-view URI when it belongs to the same handle, and
 * otherwise to the ReturnTo command or the bookmarked page.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;

import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * This class handles the situation where more than one object
 * rename is submitted.
 */
public class MultipleRename implements WebCommand {

	public void run(WebRequest request)
		throws DSWebException, DSException {

		String redirectToHandle = request.getParameter("RedirectToHandle");
		String returnTo = request.getParameter("ReturnTo");
		String total_cbx = request.getParameter("total_cbx");
		// The +1 makes the loop include index total_cbx itself, so a value of "3" yields 4 and
		// checks cbx0 through cbx3.
		int totalCheckBoxes = Integer.parseInt(total_cbx) + 1;

		if (request.getParameter("submit_cancel") != null) {

			if ( returnTo != null && !returnTo.equals("Index") ) {
				SessionDataManager dataMgr = SessionDataManager.getInstance();
				DSPagedObjectBean bean = null;
				try {
					bean = (DSPagedObjectBean) dataMgr.get(request.getId(), DSPagedObjectBean.createKey());
				}
				catch (Exception e) {}
				// The stored page address is reused only when the bean describes the same handle
				// the form came from.
				if (bean != null && bean.getHandle().equals(redirectToHandle)) {
					returnTo = bean.getUri();
					if ( returnTo != null ) {
						request.sendRedirect(returnTo);
						return;
					}
				}
			}
			// A cancel that finds no return target applies no renames and takes the redirect below.
			if ( returnTo != null && redirectToHandle != null ) {
				if("Site".equals(redirectToHandle)){
					request.redirectToBookmarkedPage();}
				else{
					request.redirectTo(returnTo, new String[] {redirectToHandle});
				}
				return;
			}
			totalCheckBoxes = 0;
		}

		DSSession dssession = request.getDSSession();
		int totalRenameCount = 0;
		StringBuffer remarks = new StringBuffer();

		for (int i = 0; i < totalCheckBoxes; i++) {
			String checkBoxChecked = request.getParameter("cbx" + i);
			if (checkBoxChecked != null) {
				String handleString = request.getParameter("cbx" + i + "_obj");

				String newTitle = request.getParameter("Name" + i);
				// An empty title leaves the object untouched, and it is neither counted nor
				// reported.
				if (newTitle.length() > 0) {
					DSObject nextObj = dssession.makeEmptyObject(new DSHandle(handleString));
					try {
						nextObj.setTitle(newTitle);
						nextObj.save();
						++totalRenameCount;
					}
					catch (DSException ex) {
						if (remarks.length() > 0)
							remarks.append(", ");
						remarks.append(handleString);
					}
				}
			}
		}
		String caller = request.getParameter("caller");
		if("SearchResults".equals(caller)){
			 // Remarks joins failed handles with ", ", so two successes and one failed handle H
			 // give RenameResult/2/H.
			 request.sendRedirect(request.getCommandBase() + "RenameResult/" + Integer.toString(totalRenameCount) + "/" + remarks);
		}else if("Favorites".equals(caller)){
			request.redirectTo(caller, new String [] {redirectToHandle});
		}        
		else
	        request.redirectTo(returnTo, new String[] {redirectToHandle});
	}
}
