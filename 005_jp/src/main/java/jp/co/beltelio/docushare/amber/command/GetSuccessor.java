/*
 * Redirects a request for a document or mail message handle either to a ShowSuccessor page or to
 * the object's own URL. Users holding RM role 1 go to ShowSuccessor when the records session
 * reports successors for the handle. In that case the successor list is fetched and stored in the
 * HTTP session under a fixed attribute key for that page to read. All other users, and RM users
 * whose handle has no successors, are redirected to the URL of the Document or MailMessage wrapper
 * built for the handle.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.rm.DSRMSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFDocumentImpl;
import jp.co.beltelio.docushare.amber.object.VDFMailMessageImpl;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFRecordImpl;

public class GetSuccessor implements WebCommand {

    private DSLogger mLogger = DSLogger.getInstance(Get.class);

    public void run(WebRequest request) throws DSWebException, DSException {

        DSRMSession rmSession = null;
        request.getArguments();

        // The record wrapper is used only to ask the RM session about successors of the handle.
        VDFRecordImpl record = new VDFRecordImpl(request.getVDFSession());

        DSHandle handle = request.getHandle();
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        String url=null;

        // The type checks choose the wrapper whose get_url() supplies the fallback redirect
        // target.
        DSObject dsObject = request.getDSSession().makeEmptyObject(handle);
        VDFObject obj=null;
        if (dsObject.isTypeOf("Document")) {
            obj = new VDFDocumentImpl((DSDocument)dsObject, request.getVDFSession());
        }
        else if (dsObject.isTypeOf("MailMessage")) {
            obj = new VDFMailMessageImpl((DSMailMessage)dsObject, request.getVDFSession());
        }

        // Cleared before the role check, so a list stored for an earlier handle is not left behind
        // when this handle has no successors or the user lacks the RM role.
        request.getHttpSession().removeAttribute("com.cymelia.docushare.successor_list");

        // the successor list is only looked up for users with the RM role
        if (request.getLoginPrincipal().hasRMRole(1) ) {

            rmSession = request.getDSSession().getRMSession();

            boolean hasSuccessors = record.hasSuccessors(rmSession, handle );
            if (hasSuccessors) {
                // For a handle whose string form is Document-12, this yields the command base
                // followed by "ShowSuccessor/Document-12".
                url = request.getCommandBase() +
                            "ShowSuccessor/"+handle.toString();
                // Stored under the same key that was removed above, so the session holds at most
                // the list for the latest handle.
                VDFArrayList list = record.getSuccessors(rmSession, handle );
                request.getHttpSession().setAttribute("com.cymelia.docushare.successor_list",
                        list);
            } else {
                url = obj.get_url();
            }

        } else {
            url = obj.get_url();
        }

        request.sendRedirect(url);
    }

}
