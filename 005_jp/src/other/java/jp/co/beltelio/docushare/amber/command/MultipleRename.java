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
 * Change property name of multiple objects.
 */
public class MultipleRename implements WebCommand {

    /**
     * Rename multiple objects.
     *
     * @param request  the Web request object
     */
    @Override
    public void run(WebRequest request)
        throws DSWebException, DSException {
        // get parameters
        String redirectToHandle = request.getParameter("RedirectToHandle");

        String returnTo = request.getParameter("ReturnTo");
        String total_cbx = request.getParameter("total_cbx");
        // total_cbx is the highest checkbox index, not a count, so one is added. For example, "4"
        // covers rows cbx0 through cbx4. It is parsed before the cancel check, so a missing or
        // non-numeric value throws NumberFormatException even when the user cancels.
        int totalCheckBoxes = Integer.parseInt(total_cbx) + 1;
        // If the user clicks "Cancel", then take them to the bookmarked page,
        // if one exists
        if (request.getParameter("submit_cancel") != null) {
            if (returnTo != null && !returnTo.equals("Index")) {
                SessionDataManager dataMgr = SessionDataManager.getInstance();
                DSPagedObjectBean Instance = null;
                try {
                    Instance =
                            (DSPagedObjectBean) dataMgr.get(request.getId(), DSPagedObjectBean.createKey());
                } catch (Exception ex) {
                }

                // The stored paged view is reused only when it belongs to the handle being
                // returned to. A lookup that throws leaves it null, and the code falls through to
                // the plain redirect.
                if (Instance != null && Instance.getHandle().equals(redirectToHandle)) {
                    returnTo = Instance.getUri();
                    if (returnTo != null) {
                        request.sendRedirect(returnTo);
                        return;
                    }
                }
            }
            if (returnTo != null && redirectToHandle != null) {
                // If user chooses to delete the Site folder then redirect
                // to the page that the user bookmarked
                if ("Site".equals(redirectToHandle)) {
                    request.redirectToBookmarkedPage();
                } else {
                    // redirect to the parent view
                    request.redirectTo(returnTo, new String[] { redirectToHandle});
                }

                return;
            }
            // Zero iterations means a cancel without both return parameters renames nothing, but
            // it still reaches the redirect at the end.
            totalCheckBoxes = 0;
        }

        // get target parents
        DSSession dssession = request.getDSSession();

        // rename objects
        int totalRenameCount = 0;
        StringBuffer remarks = new StringBuffer();
        for (int i = 0; i < totalCheckBoxes; i++) {
            //the checkboxes are from cbx0 to cbx<total_cbx>
            String checkBoxChecked = request.getParameter("cbx" + i);
            if (checkBoxChecked != null) {
                //get the object's handle
                String handleString = request.getParameter("cbx" + i + "_obj");
                String newTitle = request.getParameter("Name" + i);

                // A checked row must also send Name<i>. An empty title leaves that object
                // untouched, and the object is neither counted nor reported.
                if (newTitle.length() > 0) {
                    DSObject nextObj = dssession.makeEmptyObject(new DSHandle(handleString));
                    // Only setTitle and save are guarded. A failed save is recorded and the loop
                    // continues with the remaining rows.
                    try {
                        nextObj.setTitle(newTitle);
                        nextObj.save();
                        totalRenameCount++;
                    }  catch (DSException ex) {
                        if (remarks.length() > 0) {
                            remarks.append(", ");
                        }
                        remarks.append(handleString);
                    }
                }
            }
        }

        final String caller = request.getParameter("caller");
        //Now check how you want to redirect.  Depending on the caller send to the
        //appropriate screen.
        if ("SearchResults".equals(caller)) {
            // The count and the failed handles go into the path as they are. Two renames with
            // handles A and B failing gives "RenameResult/2/A, B", and with no failures the URL
            // ends in a slash.
            request.sendRedirect(request.getCommandBase()
                    + "RenameResult/"
                    + Integer.toString(totalRenameCount)
                    + "/"
                    + remarks);
        } else {
            // redirect back to the view
            request.redirectTo(returnTo, new String[] { redirectToHandle});

        }
    }
}
