/*
 * Handles a checkout request by making sure the requested document is locked for the logged-in
 * user before sending it. runImpl looks up the resource at the request path and reads the
 * DocuShare document behind it. If the document is unlocked, runImpl locks it. If the user already
 * holds the lock, runImpl goes straight on. In both cases it hands off to the parent class's
 * runImpl to send the content. If another principal holds the lock, responseForLocked instead
 * writes a 409 multistatus body that carries the lock details, and nothing is downloaded.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.util.DOMUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.Patch;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.DOMPrinter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CheckoutMethod extends HttpXmlGetMethod {
      
    /**
     * One logger shared by every instance; LOG_CLASS_NAME prefixes each message so the entries can
     * be traced to this class.
     */
    private static DSLogger _dscLog =  DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    
    private static final String LOG_CLASS_NAME = "CheckoutMethod.";
        
    public CheckoutMethod(WebdavMethodManager methodManager) {
        super(methodManager);
    }
    
    /**
     * Creates a HTTP response for a lock attempt on a document that is already locked
     */
    public void responseForLocked(HttpServletResponse response,
                                    WebdavResource resource)
        throws DSException, DSWebdavException {
        
        //Assumption is that if the document is locked by a user other than the logged in user we use a "Conflict" status.
        final String LOG_HEADER = LOG_CLASS_NAME + "responseForLocked: ";
        
        _dscLog.debug(LOG_HEADER + "CALLED");
        // Builds a body of the form <multistatus><lockdiscovery/></multistatus>, with the DAV:
        // namespace attribute added only when the resource manager reports namespace support.
        final Document doc = DOMUtil.newDocument();
        final Element multistatus = doc.createElement("multistatus");
        if (methodManager.getResourceManager().isSupportedNamespace()) {
            multistatus.setAttribute("xmlns", "DAV:");
        }
        doc.appendChild(multistatus);
        
        // If the resource returns no lockdiscovery element, a 500 is thrown before any status or
        // header has been set on the response.
        final Element lockdiscovery = resource.get("lockdiscovery", doc );
        if (lockdiscovery == null) {
            _dscLog.debug(LOG_HEADER + "ERROR: Unable to get lockdiscovery");
            throw new DSWebdavException(500);
        }
        multistatus.appendChild(lockdiscovery);        
        
        // 409 Conflict tells the client that someone else holds the lock; the headers below are
        // added after the status.
        response.setStatus(409);

        //To support DS extended WebDAV, send the DocuShare-Version header
        response.addHeader("DocuShare-Version", methodManager.getVersion());

        // The handle's external form is passed through Patch.toFileHandle before it goes into the
        // DocuShare-handle header.
        String p = resource.getInnerObject().getHandle().toExternalForm();
        
        _dscLog.debug(LOG_HEADER + "Adding handle header for " + p);
        
        //set the proper docushare handle url
        response.addHeader("DocuShare-handle", Patch.toFileHandle(p));
        
        response.setDateHeader("Date", new java.util.Date().getTime());
        if (doc == null) {
            return;
        }
        
        response.setContentType(methodManager.getContentType());
        int length = 0;
        try {
            // The XML goes through the parent class's output stream, encoded with the manager's
            // encoding; any IOException while writing becomes a 500.
            OutputStream outputStream = createOutputStream();
            DOMPrinter printer = methodManager.createDOMPrinter(outputStream);
            printer.generateXMLText(doc, methodManager.getEncodingType());
            printer.sendData();
        } catch(IOException e) {
            throw new DSWebdavException(500);
        }        
    }
    
    /**
     * Implementation of the checkout method. Locks the document if necessary then
     * runs the standard run.
     */
    protected void runImpl() throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "runImpl: ";
        
        _dscLog.debug(LOG_HEADER + "CALLED");
        String pathInfo = WebdavUtils.getPathInfo(request);        
        // Checked first so that a missing path gives 404 rather than a failure from getResource.
        if (!resourceManager.isExist(session, pathInfo)) {            
            throw new DSWebdavException(404);
        }
        
        WebdavResource resource =
            resourceManager.getResource(session, pathInfo, resourceManager.getURL(request));
        // The cast assumes the resource wraps a document; any other object type makes this throw
        // ClassCastException.
        DSDocument dsdoc = (DSDocument)resource.getInnerObject();
        
        DSHandle loginOwnerHandle = session.getLoginPrincipalHandle();
        
        // A lock owned by the same principal, compared with equals on the handles, is not locked
        // again and falls through to the download.
        if (dsdoc.isLocked()) {
            DSHandle lockOwnerHandle = dsdoc.getLockedBy(DSSelectSet.NO_PROPERTIES).getHandle();
            if (!lockOwnerHandle.equals(loginOwnerHandle)) {
                _dscLog.debug(LOG_HEADER + "ERROR: Lock not owner by logged in user");
                //send a response that is locked.. we return here b/c there is no reason to continue
                responseForLocked(response, resource);
                return;
            }
        } else {
            try {
             
                 
               _dscLog.debug(LOG_HEADER + "Locking document for " + loginOwnerHandle);
               
               // The document session's principal is read only for the debug log.
               DSHandle docUserHandle = dsdoc.getSession().getLoginPrincipalHandle();
               
               _dscLog.debug(LOG_HEADER + "Document session caller: " + docUserHandle);
               
               dsdoc.lock();
               
            } catch (com.cymelia.docushare.DSAuthorizationException e) {
            	_dscLog.debug(LOG_HEADER + "ERROR: not authorized to lock document");
                response.setStatus( 401 );	//401 Unauthorized (see HTTP/1.1 Specification)
                return;
            } catch (com.cymelia.docushare.DSException dse) {
            	_dscLog.debug(LOG_HEADER + "ERROR: DSException. Reason: " + dse.getMessage());
            	response.setStatus( 500 );
            	return;
            } catch (Exception e) {
            	_dscLog.debug(LOG_HEADER + "ERROR: General Exception. Reason: " + e.getMessage());
            	response.setStatus( 500 );
            	return;
            }
            
        }
        
        _dscLog.debug(LOG_HEADER + "Document is locked, now downloading the document");
        // Reached only when the document is locked by the current user, either from before or from
        // the lock call just above.
        super.runImpl();
    }
    
}
