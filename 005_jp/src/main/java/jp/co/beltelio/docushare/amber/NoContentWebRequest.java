/*
 * Request wrapper that adds no parsing or state of its own over URLEncodedWebRequest. Construction
 * runs init, which only delegates to the superclass init, and close is overridden to do nothing.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * Parameter handling is whatever URLEncodedWebRequest provides; this class overrides only init and
 * close.
 */
public class NoContentWebRequest extends URLEncodedWebRequest {
    public NoContentWebRequest(ServletContext servletContext,
                               String sessionId,
                               DSSession session,
                               HttpServletRequest request,
                               HttpServletResponse response,
                               String commandName,
                               String[] targets,
                               String filterPath,
                               VDFManager vdfManager,
                               Locale locale) throws DSException, DSWebException {
        // Setup runs through init rather than through a superclass constructor call, in the same
        // way as the multipart request classes.
        init(servletContext, sessionId, session, request, response, commandName, targets, filterPath, vdfManager, locale);
    }

    protected void init(ServletContext servletContext,
                        String sessionId,
                        DSSession session,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        String commandName,
                        String[] targets,
                        String filterPath,
                        VDFManager vdfManager,
                        Locale locale) throws DSException, DSWebException {
        super.init(servletContext, sessionId, session, request, response, commandName, targets, filterPath, vdfManager, locale);
    }

    /**
     * Empty override, so any cleanup the inherited close would perform is not run for this
     * request.
     */
    public void close() {
    }
}
