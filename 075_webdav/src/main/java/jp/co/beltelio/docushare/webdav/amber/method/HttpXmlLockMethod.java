package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.util.DOMUtil;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.LockMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a HttpXml Protocol specific class that extends
 * a common protocol LockMethod class for lock operation.
 * 
 * The followings are those protocol specific features or differences.
 *   - checks if the same principal is trying to lock again during Xml lock
 *     If so, returns 200 (OK). Otherwise, 409 (CONFLICT).
 *   
 *   - setLockedStatus() and getLockdiscovery() override the methods.
 */
public class HttpXmlLockMethod extends LockMethod
{
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlLockMethod.";

    /**
     * Calls super class constructor
     */
    public HttpXmlLockMethod(WebdavMethodManager manager) {
        super(manager);
    }
    
    /**
     * Overrides LockMethod class
     * 
     * If the object is already locked by the logged-in principal, the status
     * is set to 200 (OK); otherwise to 409 (CONFLICT).
     * 
     */
    @Override
    protected void setLockedStatus(DSDocument dsdoc) throws DSWebdavException {
        final String LOG_HEADER = LOG_CLASS_NAME + "setLockedStatus: ";
        DSObject lockOwner = null;
        DSHandle loginOwnerHandle = null;
        
        try {				
            // getLockedBy is read without a null check, so this path assumes the document is
            // already locked; an unlocked document would fail below on lockOwner.getHandle().
            lockOwner = dsdoc.getLockedBy(DSSelectSet.NO_PROPERTIES);    
            loginOwnerHandle = session.getLoginPrincipalHandle();
        } catch (DSException e) {
            // Any lookup failure becomes a bare 500, and the DSException cause is not passed on.
            throw new DSWebdavException(500);
        }

        // The comparison is by handle, so a lock held by the same principal is reported as success
        // (200) rather than as a conflict.
        if (lockOwner.getHandle().equals(loginOwnerHandle)) {
            _dscLog.debug(LOG_HEADER + "Setting status to 200 OK - already locked by the same user");
            setStatus(HttpServletResponse.SC_OK);            
        } else {
            _dscLog.debug(LOG_HEADER + "Setting status to 409 CONFLICT - already locked by a different user");
            setStatus(HttpServletResponse.SC_CONFLICT);
        }
    }

    /**
     * Overrides LockMethod.getLockDiscovery()
     * 
     * This will return an XmlDocument with the lockdiscovery
     * element wrapped in a prop element.
     *  
     */
    @Override
    public Document getLockdiscovery(WebdavResource resource)
        throws DSException{
        
        final String LOG_HEADER = LOG_CLASS_NAME + "getLockdiscovery: ";

        Document domDoc = DOMUtil.newDocument();
        Element propElement = domDoc.createElement("prop");

        // The element is created against domDoc so that it can be appended to that document's prop
        // element without importing it.
        Element lockDiscovery = resource.get("lockdiscovery", domDoc);
        propElement.appendChild(lockDiscovery);
        // prop becomes the document root, and lockdiscovery is its only child.
        domDoc.appendChild(propElement);
        
        return domDoc;
    }
}
