/*
 * Adapts unlocking to the HTTP XML protocol: a locked document produces a 409 status with a
 * DocuShare-Error response header, and lock discovery returns the resource's lockdiscovery
 * property wrapped in a prop root element of a new DOM document.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.util.DOMUtil;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.UnlockMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HttpXmlUnlockMethod extends UnlockMethod {
    
    private static DSLogger _dscLog        = DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "UnlockMethod.";

    
    public HttpXmlUnlockMethod(final WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * Sets the status to locked (conflict)
     * @param doc the locked document
     * @throws DSWebdavException if the status cannot be set
     */
    @Override
    protected void setLockedStatus(final DSDocument doc) throws DSWebdavException {
        final String LOG_HEADER = LOG_CLASS_NAME + "setLockedStatus: ";
        _dscLog.debug(LOG_HEADER + "Setting status to CONFLICT");
        // 409 signals the conflict, and the header added below names a lock as its cause.
        setStatus(409);

        // report the error through a response header
        String resultDesc = "DSLockedException Object Locked";
        response.addHeader("DocuShare-Error", resultDesc);
    }
    
    /** Requests the lockdiscovery property from a resource. */
    @Override
    public Document getLockdiscovery(WebdavResource resource) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "getLockdiscovery: ";
        Document domDoc = DOMUtil.newDocument();
        Element propElement = domDoc.createElement("prop");   
        // domDoc is passed in so the returned element can be appended to propElement without
        // importing it, since DOM rejects nodes owned by another document.
        Element lockDiscovery = resource.get("lockdiscovery", domDoc);
        propElement.appendChild(lockDiscovery);
        // The prop element becomes the document's only root element.
        domDoc.appendChild(propElement);
        return domDoc;
    }
}
