/*
 * Serves a GET whose path has exactly three segments, the third naming a rendition type either as
 * a short keyword or as a literal type string. The path is resolved to a resource whose inner
 * object must be a Document. The document's preferred version is then asked for a rendition of
 * that type, using the original rendition's properties as a template. If that request fails after
 * the version was loaded, it is retried through the admin session. The rendition found is passed
 * to the inherited getRendition, which writes the headers and the content.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSConversionException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

/**
 * GetReprMethod is a handler for HTTP GET requests for a custom Amber service.
 * It returns a rendition of the preferred version of a document, of the type
 * named in the last segment of the path.
 *
 */
public class GetReprMethod extends HttpXmlGetMethod {

    /**
     * Static logger shared by every instance, under the same category name the other handlers in
     * this package use.
     */
    private static DSLogger _dscLog =
            (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "GetReprMethod.";

    /**
     * Creates the method for the given manager.
     */
    public GetReprMethod(WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * Process this get request. The path must have three segments, the last
     * one naming the rendition type. Only documents are accepted.
     */
    protected void runImpl()
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "runImpl: ";

        String pathInfo = WebdavUtils.getPathInfo(request);
        String[] pathArgs = WebdavUtils.parsePathInfo(pathInfo);
        // Exactly three segments from parsePathInfo are required, so two or four give 400. For
        // segments a, b and html, "html" is mapped to "text/html" just below.
        if (pathArgs.length != 3) {
            _dscLog.debug(LOG_HEADER + "ERROR: Wrong number of arguments: " + pathArgs.length);
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST);
        }
        // The type is mapped before the existence check, so a wrong segment count always wins over
        // a missing resource.
        String type = getRenditionType(pathArgs[2]);

        // Existence is tested on the full path, including the rendition type segment.
        if (!resourceManager.isExist(session, pathInfo)) {
            _dscLog.debug(LOG_HEADER + "ERROR: Resource does not exist");
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        }

        WebdavResource target = resourceManager.getResource(
                session,
                pathInfo,
                resourceManager.getURL(request)
        );
        DSObject dsobj = target.getInnerObject();
        // A resource with no inner object is reported as 404, the same as a missing path.
        if (dsobj == null) {
            _dscLog.debug(LOG_HEADER + "ERROR: Unable to obtain dsobject from resource");
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        }

        // Only Documents are served here, so a Rendition path gets 400, unlike HttpXmlGetMethod,
        // which accepts renditions directly.
        if (dsobj.isTypeOf("Document")) {
            getRendition((DSDocument) dsobj, type);
        } else {
            _dscLog.debug(LOG_HEADER + "ERROR: DSHandle type must be File");
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    private void getRendition(DSDocument dsdoc, String type)
            throws DSAuthorizationException, DSWebdavException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "runImpl: ";
        DSVersion dsver = null;
        DSRendition dsrend = null;
        DSProperties props = null;
        try {
            // dsver stays null if this call fails, and the catch below uses that to decide whether
            // an admin retry is possible.
            dsver = dsdoc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            DSRendition original = dsver.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
            // The original rendition's full property set is copied, and its rendition_type is
            // overwritten with the requested type. The result becomes the template for the new
            // rendition.
            props = original.toProperties(true);
            props.setPropValue("rendition_type", type);
            dsrend = dsver.getRendition(type, DSSelectSet.NO_PROPERTIES, true, props);

        } catch (DSConversionException e) {
            _dscLog.debug(LOG_HEADER + "ERROR: conversion failed.  Reason: " + e.getMessage());
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (DSException amIGuest) {
            // The version was never obtained, so there is nothing to reload as admin and the error
            // is rethrown unchanged.
            if (dsver == null) {
                throw amIGuest;
            }
            _dscLog.debug(LOG_HEADER + "WARNING: Unable to fulfil request as current principal, attempting to fulfil request as admin");
            DSSession adminSession = dsdoc.getSession().getAdminSession();
            // The same version is reloaded by handle in the admin session. props is reused as is
            // and is still null if the failure came before toProperties returned.
            DSVersion adminsVersionObject = (DSVersion) adminSession.getObject(dsver.getHandle(), DSSelectSet.NO_PROPERTIES);

            try {
                dsrend = adminsVersionObject.getRendition(type, DSSelectSet.NO_PROPERTIES, true, props);
            } catch (DSConversionException e) {
                _dscLog.debug(LOG_HEADER + "ERROR: conversion failed.  Reason: " + e.getMessage());
                throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
        // A null result from either attempt means no rendition of this type, reported as 404.
        if (dsrend == null) {
            _dscLog.debug(LOG_HEADER + "ERROR: Unable to obtain rendition for this type: " + type);
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        }

        super.getRendition(dsrend);
    }

    /**
     * Four keywords are mapped to rendition type strings, e.g. "thumb" becomes
     * "docushare/thumbnail". Any other segment, such as "pdf", is returned unchanged as the type.
     */
    private String getRenditionType(String type) {
        if ("html".equals(type)) {
            return "text/html";
        }  else if ("text".equals(type)) {
            return "text/plain";
        } else if ("thumb".equals(type)) {
            return "docushare/thumbnail";
        } else if ("abstract".equals(type)) {
            return "docushare/abstract";
        } else {
            return type;
        }
    }
}
