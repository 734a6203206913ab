/*
 * Serves a GET whose last path segment is a version number, returning the preferred rendition of
 * the matching version of the document at that path. The number is parsed first, the path is then
 * resolved to a resource, and its inner object is used as a DSDocument. The handle and
 * server-version headers are added before the versions are searched. A miss or an internal
 * DSWebdavException ends as a 404 status rather than a thrown exception, while I/O failures become
 * 500.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.Patch;
import jp.co.beltelio.docushare.webdav.method.GetMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

/**
 * GetVersion handles an HTTP GET method request for a custom Amber
 * extension. The version number is taken from the last segment of the url.
 */
public class GetVersionMethod extends GetMethod {

    /**
     * Static logger shared by every instance of this handler.
     */
    private static DSLogger _dscLog =
            (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "GetVersionMethod.";

    /**
     * Creates the method for the given manager.
     */
    public GetVersionMethod(WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * Process this get request. The last segment of the path is treated as a
     * version number, and the preferred rendition of that version is
     * returned.
     */
    protected void runImpl()
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "runImpl: ";

        _dscLog.debug(LOG_HEADER + "Processing GetVersion");
        DSDocument dsdoc = null;

        try {
            String pathInfo = WebdavUtils.getPathInfo(request);
            String[] args = WebdavUtils.parsePathInfo(pathInfo);
            // A non-numeric last segment throws NumberFormatException, which neither catch below
            // handles, so it leaves runImpl.
            int versionId = Integer.parseInt( args[args.length-1] );

            // This 404 is caught by the DSWebdavException handler below and becomes a status, not
            // a thrown error.
            if (!resourceManager.isExist(session, pathInfo)) {
                throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
            }

            WebdavResource target = resourceManager.getResource(
                    session,
                    pathInfo,
                    resourceManager.getURL(request)
            );
            dsdoc = (DSDocument) target.getInnerObject();

            // Only version_number is selected, which is all the comparison below reads.
            DSObjectIterator versions = dsdoc.getVersions(new DSSelectSet("version_number"));

            String handle = dsdoc.getHandle().toExternalForm();
            // These headers are added before the search, so they are also sent with a 404 for an
            // unknown version.
            response.addHeader("DocuShare-handle", Patch.toFileHandle(handle));
            response.addHeader("DocuShare-Version",
                    methodManager.getVersion());

            boolean found = false;
            if (versions != null) {
                // The loop does not stop at a match, so every version carrying the requested
                // number is processed.
                while (versions.hasNext()) {
                    DSVersion version = (DSVersion) versions.nextObject();
                    if (version.getVersionNumber() == versionId) {
                        found = true;
                        DSRendition rend = version.getPreferredRendition(
                                DSSelectSet.NO_PROPERTIES
                        );
                        // The content type comes from the rendition's type, not from the document.
                        response.addHeader("Content-type", rend.getRenditionType());
                        ServletOutputStream ostream = response.getOutputStream();
                        InputStream istream = null;

                        // When printBody is false, only the headers and the status are sent.
                        if (printBody) {
                            // Only the first content element is streamed. The element is opened
                            // before its length is read.
                            DSContentElement theContent = rend.getContentElements()[0];
                            theContent.open();
                            long contentLength = theContent.getContentLength();
                            response.addHeader("Content-length", Long.toString(contentLength));
                            istream = new BufferedInputStream(theContent);
                            // copy is inherited from GetMethod and streams the buffered content
                            // into the response.
                            copy(dsdoc, istream, ostream);
                        }
                        response.setStatus(HttpServletResponse.SC_OK);
                    }
                }
            }
            if (!found) {
                _dscLog.debug(LOG_HEADER + "ERROR: Version not found");
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (DSWebdavException ex) {
            _dscLog.debug(LOG_HEADER +
                    "EXCEPTION, reason: " + ex.getMessage());
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (IOException ex) {
            _dscLog.debug(LOG_HEADER +
                    "IO EXCEPTION, reason: " + ex.getMessage());
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
