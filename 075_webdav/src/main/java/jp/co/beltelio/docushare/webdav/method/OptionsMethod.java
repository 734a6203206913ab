/*
 * Answers WebDAV OPTIONS requests by advertising DAV compliance classes 1 and 2 and an Allow list
 * chosen from what the request path resolves to. With path segments it resolves the object, and a
 * guest refused access still gets the full list when the class name can be found from the path,
 * while other users get the authorization error. Without segments the resource comes from the URL
 * alone. When nothing is found, only methods that create or probe a target are listed, and
 * collections additionally get PUT.
 */
package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;

import javax.servlet.http.HttpUtils;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

public class OptionsMethod extends AbstractWebdavMethod {

    // MEMBER DATA =============================================================

    private static DSLogger _dscLog;
    private static final String LOG_CLASS_NAME = "OptionsMethod.";

    static {
        _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    }

    // CONSTRUCTOR =============================================================

    public OptionsMethod(WebdavMethodManager manager) {
        super(manager);
    } // constructor

    // RUN METHOD ==============================================================

    /**
     * TODO: abstract out the WebDAV headers being used (DAV, etc)
     */
    @Override
    protected void runImpl() throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "runImpl: ";
System.out.println("OptionsMethod.runImpl");
        String url = HttpUtils.getRequestURL(request).toString();
        _dscLog.debug(LOG_HEADER + "WebDAV OPTIONS run method called; URL: " + url);

        String methods = null;
        WebdavResource resource = null;
        response.addHeader("DAV", "1,2");

        String dsClassName = null;

        // pathArray holds the request's path segments; a null or empty array means the request
        // addresses the root URL.
        if (pathArray != null && pathArray.length != 0) {
            _dscLog.debug(LOG_HEADER + "getting resource from dsobject and url");
            DSObject dsobject = null;

            try {
                dsobject = methodManager.getResolver().resolve(session, pathArray);
            } catch (DSAuthorizationException ae) {

                // Get the login user
                DSUser loginUser = (DSUser) session.makeEmptyObject(session.getLoginPrincipalHandle());
                // Only the guest user gets past an authorization failure; for any other login user
                // the error is rethrown.
                if (!loginUser.isGuestUser()) {
                    throw ae;
                } //if

                // A non-null class name lets the guest see the full method list without the object
                // being readable.
                dsClassName = WebdavUtils.getOriginalClassNameFromPath(session, null, pathArray);
                if (dsClassName == null ) {
                    if(_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "OPTIONS is throwing DSAuthorizationException");
                    } //if

                    throw ae;
                } //if

            } // try

            // A null resolve result leaves resource null, which selects the short creation list
            // below.
            if (dsobject != null) {
                resource = resourceManager.getResource(dsobject, url);
            } // if
        } else {
            _dscLog.debug(LOG_HEADER + "getting resource from url only");
            resource = resourceManager.getResource(session, null, url);
        } // if

        if (dsClassName != null) {
            // Set the methods to the 'unauthenticated resource' methods
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Resolved to handle while not authenticated");
            } // if

            methods = "OPTIONS, GET, HEAD, POST, DELETE, TRACE, " +
                      "PROPFIND, PROPPATCH, COPY, MOVE, LOCK, UNLOCK";

            // PUT is added only for the exact class name Collection, mirroring the isCollection
            // check for readable resources.
            if (dsClassName.equals("Collection")) {
                methods += ", PUT";
            } // if

        } else if (resource == null) {
            // A path naming nothing yet, for example a new folder name, gets PUT, MKCOL, OPTIONS,
            // LOCK, HEAD, so clients can create it.
            methods = "PUT, MKCOL, OPTIONS, LOCK, HEAD";

        } else {
            methods = "OPTIONS, GET, HEAD, POST, DELETE, TRACE, " +
                      "PROPFIND, PROPPATCH, COPY, MOVE, LOCK, UNLOCK";

            if (resource.isCollection()) {
                methods += ", PUT";
            } // if
        } // if

        _dscLog.debug(LOG_HEADER + "WebDAV OPTIONS methods: " + methods);
        response.addHeader("Allow", methods);
        response.addHeader("MS-Author-Via", "DAV");  // MS WebDAV client compatibility
    } // runImpl

} // class OptionsMethod
