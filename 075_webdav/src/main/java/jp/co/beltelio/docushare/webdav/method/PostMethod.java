/*
 * parseRequest reads the form and fills the inherited fields _sPathInfo, tempFile, fileName, args
 * and fileContentElement, and executeImpl then checks the target and hands over to createDocument,
 * so parseRequest must run first. getBoundary decides whether the body counts as a form at all;
 * its null answer is what turns a request into a 415.
 */
package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.TempFileFactory;
import jp.co.beltelio.docushare.webdav.amber.formdata.Form;
import jp.co.beltelio.docushare.webdav.amber.formdata.FormEntry;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;

/**
 * Handles the WebDAV POST request: a form (multipart/form-data) posted to a collection adds the
 * file of the form to it as a new document, titled with the file's name, as PUT adds its body.
 * A body that is no form gives 415, a form without a file 400, a target that is no collection
 * 405.
 */
public class PostMethod extends PutMethod {

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "PostMethod.";

    public PostMethod(WebdavMethodManager methodManager) {
        super(methodManager);
    }

    /** The value of the boundary parameter of a multipart/form-data content type, or null. */
    static String getBoundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        // params[0] is the media type itself, so the search for the boundary starts at 1.
        String[] params = contentType.split(";");
        for (int i = 1; i < params.length; i++) {
            String param = params[i].trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                String value = param.substring("boundary=".length()).trim();
                // The length check keeps a lone quote from being stripped: for the value ",
                // startsWith and endsWith are both true, and substring(1, 0) would throw.
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        // A form type with no boundary parameter also gives null, and therefore a 415.
        return null;
    }

    protected void parseRequest() throws DSWebdavException {
        final String LOG_HEADER = LOG_CLASS_NAME + "parseRequest: ";
        String boundary = getBoundary(request.getContentType());
        if (boundary == null) {
            throw new DSWebdavException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, "The request body is no form");
        }
        try {
            _sPathInfo = WebdavUtils.getPathInfo(request);
            // The form is read from the request stream using the request's character encoding and
            // a TempFileFactory for the configured temporary directory.
            Form form = new Form(request.getInputStream(), boundary, request.getCharacterEncoding(),
                new TempFileFactory(methodManager.config.getTempDir()));
            FormEntry file = null;
            // The loop stops at the first file entry that has a file; any further file parts are
            // ignored.
            for (Iterator it = form.getFormEntries().values().iterator(); it.hasNext() && file == null;) {
                FormEntry entry = (FormEntry) it.next();
                if (entry.getType() == FormEntry.TYPE_FILE && entry.getFile() != null) {
                    file = entry;
                }
            }
            if (file == null) {
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST, "The form holds no file");
            }
            tempFile = file.getFile();
            // The name is cut after the last slash or backslash, whichever comes later:
            // C:\docs\a.txt gives a.txt. With neither separator, the maximum is -1 and the whole
            // name is kept.
            String name = file.getFileName();
            // browsers may send the whole client path
            fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            // args holds the segments parsePathInfo returns, followed by the file name; a null
            // result leaves args holding the file name alone.
            String[] collection = WebdavUtils.parsePathInfo(_sPathInfo);
            int n = collection == null ? 0 : collection.length;
            args = new String[n + 1];
            if (n > 0) {
                System.arraycopy(collection, 0, args, 0, n);
            }
            args[n] = fileName;
            // The content element reads the temporary file but carries the client's file name.
            fileContentElement = new FileContentElement(tempFile.getPath(), fileName, false);
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "file " + fileName + " posted to " + _sPathInfo);
            }
        } catch (DSWebdavException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    public Document executeImpl() throws DSAuthorizationException, DSWebdavException, DSException {
        // _sPathInfo was set by parseRequest.
        WebdavResource target = resourceManager.getResource(session, _sPathInfo, resourceManager.getURL(request));
        DSObject collection = target == null ? null : target.getInnerObject();
        // Only a missing object or a document is refused; an object of any other class goes on to
        // createDocument.
        if (collection == null || collection.isTypeOf("Document")) {
            throw new DSWebdavException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "POST adds to collections only");
        }
        return createDocument();
    }
}
