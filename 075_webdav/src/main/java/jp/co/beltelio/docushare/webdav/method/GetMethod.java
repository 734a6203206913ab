/*
 * runImpl answers 404 for a path that does not exist, resolves the path to a resource and branches
 * on its object: a document is sent through copy, with headers built by getETag and from its
 * modification date, while a resource with no object or an object of any other class goes to
 * listMembers. printBody is fixed at construction and decides in both branches whether anything
 * follows the headers and status. An IOException from either branch is logged and becomes a 500.
 */
package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

/**
 * Handles the WebDAV GET request: the content of a document, with its type, length, entity tag
 * and modification date; for a collection, a plain HTML list of its members. HEAD (printBody
 * false) sends the same headers without the content.
 */
public class GetMethod extends AbstractWebdavMethod {

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "GetMethod.";

    /**
     * copy moves the content in chunks of this many bytes instead of reading it whole.
     */
    private static final int BUFFER_SIZE = 8192;

    /** Whether the content is sent; false for HEAD. */
    protected boolean printBody;

    public GetMethod(WebdavMethodManager manager) {
        this(manager, true);
    }

    /**
     * The public constructor passes true; a subclass passes false to send headers only.
     */
    protected GetMethod(WebdavMethodManager manager, boolean printBody) {
        super(manager);
        this.printBody = printBody;
    }

    @Override
    protected void runImpl() throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "runImpl: ";
        String pathInfo = WebdavUtils.getPathInfo(request);
        if (!resourceManager.isExist(session, pathInfo)) {
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND);
        }
        WebdavResource target = resourceManager.getResource(session, pathInfo, resourceManager.getURL(request));
        DSObject dsobject = target.getInnerObject();
        // Added before the branch, so documents and listings both carry it.
        response.addHeader("DocuShare-Version", methodManager.getVersion());
        try {
            if (dsobject != null && dsobject.isTypeOf("Document")) {
                DSDocument dsdoc = (DSDocument) dsobject;
                response.setContentType(dsdoc.getContentType());
                // The ETag joins size and modification time with a dash: a size of 1024 and a time
                // of 5000 give 1024-5000.
                response.setHeader("ETag", getETag(dsdoc.getSize(), dsdoc.getModifiedDate().getTime()));
                response.setDateHeader("Last-Modified", dsdoc.getModifiedDate().getTime());
                // Only the first content element is sent. It is opened before its length is read,
                // and it is closed on both paths: copy closes it after streaming, and the
                // headers-only path closes it here.
                DSContentElement content = dsdoc.getContentElements()[0];
                content.open();
                // The length is written as a string from a long, so lengths beyond the int range
                // still fit the header.
                response.setHeader("Content-Length", Long.toString(content.getContentLength()));
                // The status is set before the body is written, because once output starts the
                // headers can no longer change.
                response.setStatus(HttpServletResponse.SC_OK);
                if (printBody) {
                    copy(dsdoc, content, response.getOutputStream());
                } else {
                    content.close();
                }
            } else {
                listMembers(target);
            }
        } catch (IOException e) {
            _dscLog.debug(LOG_HEADER + "IO EXCEPTION, reason: " + e.getMessage());
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failure while sending the content");
        }
    }

    /**
     * A plain HTML page with a link to each member of the collection (or server root).
     */
    private void listMembers(WebdavResource target) throws DSException, IOException {
        // The type and status are set before the printBody check, so a headers-only request gets
        // the same headers as a full one.
        response.setContentType("text/html; charset=UTF-8");
        response.setStatus(HttpServletResponse.SC_OK);
        if (!printBody) {
            return;
        }
        // The writer encodes in UTF-8 to match the charset in the Content-Type set above.
        PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(response.getOutputStream(), "UTF-8"));
        out.println("<html><body><ul>");
        // Only the title is selected, because the title is the only property the list prints.
        ObjectResourceIterator children = target.children(new DSSelectSet("title"));
        if (children != null) {
            try {
                while (children.hasNext()) {
                    WebdavResource child = children.nextResource();
                    // escape turns a null title or URL into an empty string instead of the text
                    // null.
                    String title = child.getInnerObject().getTitle();
                    out.println("<li><a href=\"" + escape(child.getUrl()) + "\">" + escape(title) + "</a></li>");
                }
            } finally {
                // The iterator is closed in finally, even when writing a member fails.
                children.close();
            }
        }
        out.println("</ul></body></html>");
        // The PrintWriter buffers its output, so without this flush the list may never reach the
        // response; the writer itself is not closed.
        out.flush();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        // The ampersand is replaced first so that the entities added afterwards are not escaped
        // again: a<b gives a&lt;b, not a&amp;lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The entity tag of content of that length and date: "length-date", as the getetag property.
     */
    protected String getETag(long contentLength, long date) {
        return contentLength + "-" + date;
    }

    /**
     * Sends the content of the document (or of one of its renditions) to the client and closes
     * the content.
     */
    protected void copy(DSDocument dsdoc, InputStream in, ServletOutputStream out) throws IOException {
        final String LOG_HEADER = LOG_CLASS_NAME + "copy: ";
        long total = 0;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            // read may fill less than the whole buffer, so only n bytes are written each time; -1
            // marks the end of the content.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            out.flush();
        } finally {
            // The content is closed even when a write to the client fails, as the headers-only
            // path closes it directly.
            in.close();
        }
        // Logged only after a complete copy; total is the number of bytes written.
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "sent " + total + " bytes of " + dsdoc.getHandle());
        }
    }
}
