package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base for multithreaded pages. doFirst fills the request, response, logger, server, config and
 * document base. The preprocess, process and postprocess steps follow, and postprocess ends in
 * cleanup.
 */
public abstract class MultithreadedPage extends MultithreadedAmberJspBase {

    protected AmberUtility mAmberUtility = null;
    protected DSLogger mLogger = null;
    protected HttpServletRequest mRequest = null;
    protected HttpServletResponse mResponse = null;
    protected DSServer mServer = null;
    protected ServletConfig mConfig = null;
    protected String mDocumentBase = null;

    /**
     * First processing method before any page specific processing is done. Sets
     * mRequest and mResponse objects and checks if Amber has been initialized,
     * redirecting to the error page if not. Then the logger, server, servlet
     * config and document base are taken from AmberUtility.
     *
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
     */
    @Override
    protected void doFirst(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {

        // The fields serve the pages that get an instance per request; a page that threads share
        // reads the request and response of its thread from JspThreadLocal.
        mResponse = response;
        mRequest = request;

        super.doFirst(request, response);
        JspThreadLocal.get().setMRequest(request);
        JspThreadLocal.get().setMResponse(response);

        try {
            mAmberUtility = AmberUtility.getInstance();
            mAmberUtility.checkInitialized();

        } catch (Exception ex) {
            // On failure the message is put in the HTTP session and the browser is sent to
            // Error.jsp. The request ends there; neither the assignments below nor the page run.
            request.getSession().setAttribute("error", ex.getMessage());
            ex.printStackTrace();
            throw new RedirectionException(XSLTMessage.getDocumentBase() + "jsp/common/Error.jsp", response);
        }

        mLogger = mAmberUtility.getAdminLogger();
        mServer = mAmberUtility.getDSServer();
        mConfig = mAmberUtility.getServletConfig();
        mDocumentBase = mAmberUtility.getAmberSettingsBean().getDocumentBase();
    }

    /**
     * Processing method executed before process.
     *
     * @param aRequest The current request object.
     * @param aResponse The current response object.
     * @return true If processing should immediately continue.
     * @return false If processing should terminate and the JSP should be immediately
     * returned
     * @throws ServletException If an error occurs cleaning up and returning to
     * the JSP, this exception is thrown.
     * @throws DSException If there is a problem with the session.
     */
    protected boolean preprocess(HttpServletRequest aRequest,
            HttpServletResponse aResponse)
            throws ServletException, DSException {

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("In preprocess method");
            mLogger.debug("mServer == null is " + (mServer == null));
        }

        // Always true here; subclasses override it to stop processing early.
        return true;

    }

    /**
     * Processing method executed after an incoming request.
     *
     * @param aRequest The current request object.
     * @param aResponse The current response object.
     * @throws ServletException If an error occurs cleaning up and returning to
     * the JSP, this exception is thrown.
     */
    protected abstract void process(HttpServletRequest aRequest,
            HttpServletResponse aResponse)
            throws ServletException;

    /**
     * Tells whether the page is subject to the URL check.
     */
    protected abstract boolean hasURLCheck();

    /**
     * Post processing method executed after an incoming request.
     *
     * @param aRequest The current request object.
     * @param aResponse The current response object.
     */
    protected void postprocess(HttpServletRequest aRequest,
            HttpServletResponse aResponse) {
        // Subclasses extend cleanup(), not this method, to reset their per-request state.
        cleanup();
    }

    /**
     * Releases the request and response references.
     */
    protected void cleanup() {
        // The references are dropped so the page holds no request or response after processing.
        mRequest = null;
        mResponse = null;
    }
}
