/*
 * Serves Amber GET requests for a path that resolves to either a Document or a Rendition. runImpl
 * checks that the path exists, resolves it, and sends Documents to getDocument and Renditions to
 * getRendition. For any other object type it writes nothing and sets no status. Both writers add
 * DocuShare-Version, a DocuShare-handle converted by Patch.toFileHandle, a content type, an ETag
 * built from size and creation time, and Last-Modified. They then set 200 and stream the first
 * content element when printBody is set. getRendition is protected so that GetReprMethod can reuse
 * it for renditions it looks up itself.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.Patch;
import jp.co.beltelio.docushare.webdav.method.GetMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

/**
 * HttpXmlGetMethod is a handler for HTTP GET requests for the Amber client service.
 * It returns the content of a document or of a rendition.
 */
public class HttpXmlGetMethod extends GetMethod {

    /**
     * Static logger shared by every instance, under the same category name as the Amber handlers.
     */
    private static DSLogger _dscLog =
            (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlGetMethod.";

    /**
     * Creates the method for the given manager.
     */
    public HttpXmlGetMethod(WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * Process this get request. Documents and renditions are written to the
     * response; other objects are ignored.
     */
    protected void runImpl()
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "runImpl: ";

        DSDocument dsdoc = null;
        DSObject dsobj = null;

        try {
            String pathInfo = WebdavUtils.getPathInfo(request);

            // This 404 is caught by the DSWebdavException handler below and becomes a status, not
            // a thrown error.
            if (!resourceManager.isExist(session, pathInfo)) {
                throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND, "Resource does not exist");
            }

            WebdavResource target = resourceManager.getResource(
                    session,
                    pathInfo,
                    resourceManager.getURL(request)
            );
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Got resource target, title: displayname");
            }

            // A null inner object causes a NullPointerException in isTypeOf, which the generic
            // catch below turns into 500.
            dsobj = target.getInnerObject();
            // Document is tested before Rendition. Objects of any other type fall through with no
            // headers, no body and no status set here.
            if (dsobj.isTypeOf("Document")) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Getting a document");
                }
                getDocument((DSDocument) dsobj);
            } else if (dsobj.isTypeOf("Rendition")) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Getting a rendition");
                }
                getRendition((DSRendition) dsobj);
            }
        } catch (DSWebdavException ex) {
            // Any DSWebdavException lands here and becomes 404. This includes the 500 exceptions
            // built by getDocument's generic catch.
            _dscLog.debug(LOG_HEADER +
                    "EXCEPTION, reason: " + ex.getMessage());
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (DSException dse) {
            // DSExceptions are rethrown unchanged so the caller decides their status.
            throw dse;
        } catch (Exception e) {
            // Any other exception, including runtime ones, is reported as 500.
            _dscLog.debug(LOG_HEADER +
                    "IO EXCEPTION, reason: " + e.getMessage());
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unknown Exception");
        }
    }

    /**
     * Prints the given document
     */
    private void getDocument(DSDocument dsdoc)
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "getDocument: ";
        try {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER +
                        "Adding DSVersion to header: " + methodManager.getVersion());
            }
            response.addHeader("DocuShare-Version", methodManager.getVersion());
            String handle = dsdoc.getHandle().toExternalForm();
            // The external handle is converted before being sent. getRendition sends the same
            // header from the rendition's parent document.
            response.addHeader("DocuShare-handle", Patch.toFileHandle(handle));

            String contentType = dsdoc.getContentType();
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER +
                        "Setting content type header from the document content type: " + contentType);
            }
            response.setContentType(contentType);

            Date createDate = dsdoc.getCreateDate();
            Date lastModified = dsdoc.getModifiedDate();
            // The ETag is derived from the document size and the creation time in milliseconds, so
            // a change that keeps both unchanged gives the same ETag. Last-Modified carries
            // Date.toString() text.
            response.setHeader("ETag", getETag(dsdoc.getSize(), createDate.getTime()));
            response.addHeader("Last-Modified", lastModified.toString());

            // The status is set before the output stream is obtained and before Content-length is
            // added.
            response.setStatus(HttpServletResponse.SC_OK);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER +
                        "Preparing output stream to return file");
            }
            // The output stream is obtained even when printBody is false.
            ServletOutputStream ostream = response.getOutputStream();

            if (printBody) {
                // Only the first content element is sent. An empty array would throw here and be
                // reported as 500.
                DSContentElement theContent = dsdoc.getContentElements()[0];

                // The element is opened before getContentLength is called.
                theContent.open();
                long contentLength = theContent.getContentLength();
                response.addHeader("Content-length", Long.toString(contentLength));

                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER +
                            "Copying file to response, filename: " + theContent.getPreferredFileName());
                }
                // The content element is passed to copy directly as the input stream. getRendition
                // wraps its element in a BufferedInputStream instead.
                copy(dsdoc, theContent, ostream);
            }
        } catch (DSWebdavException ex) {
            // Any DSWebdavException from the steps above becomes 404 in the response.
            _dscLog.debug(LOG_HEADER +
                    "DSWebdav EXCEPTION, reason: " + ex.getMessage());
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (DSException dse) {
            // DSExceptions are rethrown unchanged to runImpl, which passes them on.
            throw dse;
        } catch (Exception e) {
            _dscLog.debug(LOG_HEADER +
                    "IO EXCEPTION, reason: " + e.getMessage());
            // This 500 exception is caught again by runImpl's DSWebdavException handler.
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unknown Exception");
        }
    }

    /**
     * Handle the output of a specific rendition. If it doesn't exist, then
     * return a 404.
     */
    protected void getRendition(DSRendition dsrend)
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "getRendition: ";
        try {
            // The parent document is reached through the rendition's version, both loaded without
            // properties. It supplies DocuShare-handle and is the object passed to copy.
            DSDocument dsdoc = dsrend.getVersion(DSSelectSet.NO_PROPERTIES).getDocument(DSSelectSet.NO_PROPERTIES);

            response.addHeader("DocuShare-Version", methodManager.getVersion());
            String handle = dsrend.getHandle().toExternalForm();
            // The rendition handle is sent in external form without Patch conversion, unlike
            // DocuShare-handle.
            response.addHeader("docushare-rendition-handle", handle);

            handle = Patch.toFileHandle(dsdoc.getHandle().toExternalForm());
            response.addHeader("DocuShare-handle", handle);
            String contentType = dsrend.getRenditionType();
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER +
                        "Setting content type header from the rendition type: " +
                        contentType);
            }
            response.setContentType(contentType);
            // The ETag and Last-Modified follow the same scheme as getDocument but use the
            // rendition's own size and dates.
            response.setHeader("ETag",
                    getETag(dsrend.getSize(),
                            dsrend.getCreateDate().getTime()));
            response.addHeader("Last-Modified",
                    dsrend.getModifiedDate().toString());
            response.setStatus(HttpServletResponse.SC_OK);
            ServletOutputStream ostream = response.getOutputStream();
            InputStream istream = null;

            if (printBody) {
                // Only the first content element is streamed. The element is opened before its
                // length is read.
                DSContentElement theContent = dsrend.getContentElements()[0];
                theContent.open();
                long contentLength = theContent.getContentLength();
                response.addHeader("Content-length", Long.toString(contentLength));
                istream = new BufferedInputStream(theContent);
                copy(dsdoc, istream, ostream);
            }
        } catch (DSException ex) {
            _dscLog.debug(LOG_HEADER +
                    "EXCEPTION, reason: " + ex.getMessage());
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (IOException ex) {
            // I/O failures while streaming become 500.
            _dscLog.debug(LOG_HEADER +
                    "IO EXCEPTION, reason: " + ex.getMessage());
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unknown IOException");
        }
    }
}
