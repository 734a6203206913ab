/*
 * Resubmits a weblog entry for approval. It sets the entry's approval state to resubmitted and
 * starts a moderation workflow through ApplyAdd, using the admin session and a localized
 * "Reapprove: <title>" label. It then stores an info message for the user in the VDF session and
 * redirects to the URL of the weblog that contains the entry.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSWeblog;
import com.cymelia.docushare.object.DSWeblogEntry;

import java.util.HashMap;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFObject;

/**
* Create an approval workflow for the selected weblog entry
*/
public class Reapprove implements WebCommand {

    /**
     * Create an approval workflow for the selected weblog entry.
     * Rejected posts can be resubmitted
     *
     * @param  request the web request.
     *
     */
    @Override
    public void run(WebRequest request)
            throws DSWebException, DSException, ServletException {
        // The handle comes from the raw HTTP parameter named DSHandle, not from the request's
        // command handle.
        String handleString = request.getHttpRequest().getParameter("DSHandle");
        DSHandle weblogEntryHandle = new DSHandle(handleString);
        DSSession dssession = request.getDSSession();
        DSWeblogEntry weblogEntry =
             (DSWeblogEntry) dssession.makeEmptyObject(weblogEntryHandle);
        DSWeblog weblog = weblogEntry.getWeblog(DSSelectSet.NO_PROPERTIES);
        weblogEntry.setApprovalState("resubmitted");
        String reapproveLabel = null;
        // If the message lookup fails or returns null, the English literal below is used, so the
        // workflow label always has a prefix.
        try {
            reapproveLabel = MessageDB.get("Reapprove", dssession.getLocale());
        } catch (Exception ex) {
        }
        if (reapproveLabel == null) reapproveLabel = "Reapprove";
        // The workflow is created through the admin session. The final argument is passed as null.
        ApplyAdd.createModerationWorkflow(weblogEntry, weblog,
                request.getAdminSession(), reapproveLabel + ": " + weblogEntry.getTitle(), null);

        DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
        //Make a message to the user
        HashMap user_msg = new HashMap();
        user_msg.put("provider", "Object Re-approval");
        user_msg.put("type", "info");
        // The entry title goes through AmberUtility.xss_safe_value before it is placed into the
        // configured message, which is formatted for the request locale.
        user_msg.put("message", dsConfig.getMessage(
            "usr_msg.object.reapproval.submitted",
            new Object[]{ AmberUtility.xss_safe_value(weblogEntry.getTitle()) },
            request.getLocale()));
        request.getVDFSession().set_user_msg(user_msg);
        // redirect to the weblog that contains the weblog entry
        VDFSession vdfSession  = new VDFSession(dssession, null);
        vdfSession.setWebRequest(request);
        VDFObject vdfObject = vdfSession.getVDFObject(weblog);
        String redirectTo = vdfObject.get_url();
        request.sendRedirect(redirectTo);
    }
}
