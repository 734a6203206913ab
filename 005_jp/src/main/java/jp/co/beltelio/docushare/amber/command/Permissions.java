package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
* User needs to deside if they want to view/edit the permission table
*/
public class Permissions implements WebCommand {

    /**
     * Forward to the view or edit permissions page.
     *
     * @param request  the Web request object
     */
    @Override
    public void run(WebRequest request)
            throws DSWebException, DSException, ServletException {

        // get object
        DSHandle handle = request.getHandle();
        // A missing handle is reported as an incomplete request before any object is looked up.
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        DSObject dsobj = request.getDSSession().makeEmptyObject(handle);

        // forward to permission page
        String forwardTo = "ViewPermissions/";
        // Users who can manage the object get the edit page; everyone else gets the read-only view
        // of the same handle.
        if (dsobj.canManage()) {
            forwardTo = "EditPermissions/";
        }
        request.forward(forwardTo + handle.toExternalForm());
    }

}
