package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.util.DOMUtil;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * WebDAV Unlock method, as defined in RFC2518.
 */
public class UnlockMethod extends AbstractWebdavMethod {
    //  used for logging
    private static DSLogger _dscLog =
        (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME="UnlockMethod.";
    /**
     * The Unlock method.
     *
     *  @param mgr   the MethodManager that is handling requests/responses
     */
    public UnlockMethod( WebdavMethodManager mgr ) {
        super(mgr);
    }

    /**
     * Execute the method.
     *
     *  @return            the XML response document for this request
     *  @exception DSWebdavException   any other problem
     */
    public Document execute() throws DSException,
                                     DSWebdavException,
                                     DSAuthorizationException {
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
        WebdavResource resource = null; // the resource to Unlock
        // Determine the resource to unlock.
        //
        try {
             // The lookup runs with the request's session; an authorization failure becomes a 401
             // rather than escaping as a DSAuthorizationException.
             resource = resourceManager.getResource(session,WebdavUtils.getPathInfo(request),
                            resourceManager.getURL(request));
        } catch (DSAuthorizationException ex ) {
            // throw a 401
            throw new DSWebdavException(401,
                "Not authorized to get resource.");
        }
        DSObject dsObject = resource.getInnerObject();
        // Only DSDocuments are locked-- no other DSObjects may be.
        //
        if (!(dsObject.isTypeOf("Document"))) {
            throw new DSWebdavException(
                           412,
                           "Illegal object type for unlock.");
        }
        // The type check above is what makes this cast hold; anything other than a Document
        // answers 412.
        DSDocument dsDoc = (DSDocument)dsObject;
        // A document that is not locked is not an error: it falls through to the same 204 as a
        // successful unlock.
        if (dsDoc.isLocked()) {
            try {
                dsDoc.unlock();
            } catch (DSAuthorizationException ex) {
                //display the lock owner and its status.
                _dscLog.debug(LOG_HEADER +
                    "WARNING: Logged in user not allowed to unlock this document");
                // A caller without rights to unlock gets 423 plus a multistatus body describing
                // the current lock, so the client can see who holds it.
                setLockedStatus(dsDoc);
                return getLockdiscovery(resource);
           } catch (DSException e) {
                _dscLog.debug(LOG_HEADER +
                    "ERROR: DSException.  Reason: " + e.getMessage());
                // Any other repository failure during unlock is reported as a bare 500 with only
                // the message logged.
                throw new DSWebdavException(
                    500);
           } catch (Exception e) {
                _dscLog.debug(LOG_HEADER +
                   "ERROR: General Exception. Reason: " + e.getMessage());
                throw new DSWebdavException(
                    420);
           }
        }
        // 204 carries no body, which is why null is returned here instead of a document.
        this.setStatus(204);
        return null;
    }

    protected void setLockedStatus(DSDocument dsDoc)
        throws DSWebdavException {
        final String LOG_HEADER = LOG_CLASS_NAME + "setLockedStatus: ";
        // Only sets the status; the document argument is not consulted.
        this.setStatus(423);
    }

    /**
     *  get a DOM for lock discovery XML as defined in RFC2518 of webdav.
     */
    public Document getLockdiscovery(WebdavResource resource) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "getLockdiscovery: ";
        Document doc = DOMUtil.newDocument();

        // the root element is dav:multistatus
        // if the doc namespace is supported, add dav
        Element multistatus = doc.createElement("multistatus");
        // The DAV: default namespace is declared on the root only when the resource manager
        // reports namespace support, so clients may receive unqualified element names.
        if (resourceManager.isSupportedNamespace()) {
            multistatus.setAttribute("xmlns", "DAV:");
        }
        doc.appendChild(multistatus);
        Element lockDiscovery = resource.get("lockdiscovery",doc);
        multistatus.appendChild(lockDiscovery);
        return doc;
    }

}
