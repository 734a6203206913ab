package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Command to check out a document for downloading.
 */
public class CheckOut implements WebCommand {

    /**
     * Enters a document for editing.  If the document has not already been
     * locked, lock it.  The user can then download the document or check it in.
     *
     * @param request the web request
     * @throws DSWebException from this class
     * @throws DSException from DocuShare
     *
     * @see DSDocument#lock()
     * @see DSDocument#getContentElements()
     * @see DSDocument#getContentType()
     */
    public void run(WebRequest request) throws DSWebException, DSException {
        DSHandle handle = request.getHandle();
        if (handle == null)
            throw new DSWebIncompleteException("handle");
        DSSession dssession = request.getDSSession();
        String classname = handle.getClassName();
        // Document and classes cloned from Document are accepted; any other class is rejected
        // before the object is fetched.
        if (!classname.equals("Document")) {
            DSClass dsclass = dssession.getDSClass(classname);
            DSClass docclass = dssession.getDSClass("Document");
            if (!dsclass.isClonedFrom(docclass)) {
                throw new DSWebInfoException("not_proper_object");
            }
        }
       
        // Only content_type is selected, since that is the only property read below.
        DSDocument dsdoc = (DSDocument)dssession.getObject(handle, new DSSelectSet("content_type"));
        // Write access is checked before locking, so a user without it never locks the document.
        if (!dsdoc.canWriteObject())
            throw new DSAuthorizationException("");
        // An existing lock is left as it is rather than taken again.
        if (!dsdoc.isLocked())
            dsdoc.lock();
        // Only the first content element is sent.
        DSContentElement contentElement = dsdoc.getContentElements()[0];
        
        String contentType = dsdoc.getContentType();
        // The internal thumbnail type is sent as image/jpeg so the response carries a standard
        // MIME type.
        if (contentType.equals("docushare/thumbnail"))
           contentType = "image/jpeg";

        request.sendBinary(contentElement, contentType);
    }
}
