/*
 * Handles a WebDAV DELETE. execute resolves the request path to a resource and passes it to
 * executeCommon, which checks the lock and then either expunges or deletes the resource's inner
 * object, depending on doExpunge. The status starts at 204. A ResourceException is turned into a
 * 207 multistatus document; a successful removal returns null.
 */
package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.util.DOMUtil;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.ResourceException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeleteMethod extends AbstractMultistatusMethod {

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");

    private static final String LOG_CLASS_NAME = "DeleteMethod.";

    /**
     * Chooses between session.expungeObject and session.deleteObject in executeCommon. It starts
     * false and is only read in this class.
     */
    protected boolean doExpunge = false;
    
    /**
     * Constructor
     * 
     * @param manager WebdavMethodManager.
     */
    public DeleteMethod(final WebdavMethodManager manager) {
        super(manager);
        // 204 stays the status unless a ResourceException in executeCommon switches it to 207.
        setStatus(204);
    }

    /**
     * @see jp.co.beltelio.docushare.webdav.method.WebdavMethod#execute()
     */
    public Document execute() throws DSAuthorizationException, DSWebdavException, DSException {
        
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
        
        // Get the requested resource
        String path = WebdavUtils.getPathInfo(request);
        String requestUrl = resourceManager.getURL(request);
        WebdavResource target = resourceManager.getResource(session, path, requestUrl);
        // A missing resource and one without an inner object both map to 404, since executeCommon
        // dereferences getInnerObject without a check.
        if (target == null || target.getInnerObject() == null) {
            throw new DSWebdavException(404);
        }
        
        return executeCommon(target);
        
    }
    
    /**
     * Deletes or expunges the target resource.
     * 
     * @param target WebdavResource
     */
    public Document executeCommon(WebdavResource target) throws DSAuthorizationException, DSWebdavException, DSException { 
        
        final String LOG_HEADER = LOG_CLASS_NAME + "executeCommon: ";
        
        Document doc = null;
        
        if (_dscLog.isDebugEnabled()) {
            if (doExpunge) {
                _dscLog.debug(LOG_HEADER + "Operation is Expunge for this request.");
            } else {
                _dscLog.debug(LOG_HEADER + "Operation is Delete for this request.");
            }
        }
        
        try {

            // isLocked runs before any removal, so if it throws a ResourceException nothing has
            // been deleted or expunged yet.
            isLocked(target);
 
            if (doExpunge) {
                session.expungeObject(target.getInnerObject().getHandle(), new DSSelectSet());
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + target.getInnerObject().getHandle().toString() + " has been expunged.");
                }
            } else {
                session.deleteObject(target.getInnerObject().getHandle(), new DSSelectSet());
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + target.getInnerObject().getHandle().toString() + " has been deleted.");
                }
            }
            
        } catch (ResourceException ex) {
            // Only ResourceException becomes a response body; DSException and DSWebdavException
            // propagate to the caller unchanged.
            _dscLog.debug(LOG_HEADER + "Resource Exception while trying to expunge the target, reason: " + ex.getMessage());
            doc = DOMUtil.newDocument();
            Element multistatus = doc.createElement("multistatus");
            if (resourceManager.isSupportedNamespace()) {
                multistatus.setAttribute("xmlns", "DAV:");
            }
            doc.appendChild(multistatus);
            createErrorResponse(ex, doc, multistatus);
            setStatus(207);
            return doc;
        }
        
        _dscLog.debug(LOG_HEADER + "returning from execute...");
        
        // doc is still null on this path, so a successful removal returns no document and the 204
        // status set in the constructor stands.
        return doc;
 
    }

}
