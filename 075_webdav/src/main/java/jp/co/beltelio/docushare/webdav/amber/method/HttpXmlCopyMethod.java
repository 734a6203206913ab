package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.CopyMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.ResourceException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;

/**
 * HttpXmlCopyMethod class is an extension of the CopyMethod for the
 * DocuShare Amber Client.
 *
 */
public class HttpXmlCopyMethod extends CopyMethod {

    private static DSLogger _dscLog =
            (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlCopyMethod.";


    /**
     * Creates the method for the given manager.
     */
    public HttpXmlCopyMethod(WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * Execute the copy method. If deep is specified, perform a normal
     * copy. Otherwise create a link for a shallow copy.
     */
    public Document execute()
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "execute: ";

        String requestUrl = resourceManager.getURL(request);
        String srcUri = WebdavUtils.getPathInfo(request);

        // A source URI is required
        WebdavResource src = resourceManager.getResource(session, srcUri, requestUrl);
        if (src == null) {
            _dscLog.debug(LOG_HEADER + "Source resource not found");
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        }

        // Validate the destination header
        String destination = request.getHeader("destination");
        // A missing destination header is answered with 404, not 400.
        if (destination == null) {
            _dscLog.debug(LOG_HEADER + "ERROR: Destination not found");
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        }
        _dscLog.debug(LOG_HEADER + "Destination: " + destination);

        // Create a DSHandle and lookup destination resource
        DSObject destObject = session.getObject(new DSHandle(destination));
        WebdavResource dest = resourceManager.getResource(destObject, destination);
        if (dest == null) {
            _dscLog.debug(LOG_HEADER + "Destination resource not found");
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        }

        // Make certain that the destination is different than the source
        if (src.equals(dest)) {
            _dscLog.debug(LOG_HEADER + "ERROR: Can't copy to the same place");
            throw new DSWebdavException(HttpServletResponse.SC_FORBIDDEN);
        }

        // If a Deep copy is specified, use the WebDav implementation of
        // a Copy. Otherwise, create a link.
        String deep = request.getHeader("deep");
        // Only the exact value "1" selects a deep copy. A missing header or any other value
        // creates a link.
        if (deep != null && deep.equals("1")) {
            super.copy(src, dest);
        } else {
            // This calls the override below, not CopyMethod.copy.
            copy(src, dest);
        }

        // Copy was successful
        setStatus(HttpServletResponse.SC_NO_CONTENT);
        // No body is returned; the 204 status alone reports success.
        return null;
    }

    /**
     * Perform a shallow copy by creating a link to the object to be
     * copied.
     */
    protected void copy(
            WebdavResource srcResource,
            WebdavResource destResource
    )
            throws ResourceException, DSException, DSAuthorizationException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "copy (WebdavResource, WebdavResource): ";
        _dscLog.debug(LOG_HEADER + "Shallow copy...adding a new link.");
        DSObject objectToBeCopied = srcResource.getInnerObject();
        DSObject placeToCopyTheObject = destResource.getInnerObject();
        // The link type is chosen from the destination object and the class of the source object.
        String linkType = WebdavUtils.getLinkType(
                placeToCopyTheObject,
                objectToBeCopied.getDSClass(),
                null
        );
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "LinkType: " + linkType);
        }
        // The source is linked into the destination and nothing is duplicated, so both paths reach
        // the same object.
        placeToCopyTheObject.addDestination(linkType, objectToBeCopied);
    }

}
