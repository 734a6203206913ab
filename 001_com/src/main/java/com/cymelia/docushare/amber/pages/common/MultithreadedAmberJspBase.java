package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.amber.error.RedirectionException;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

/**
 * Base class of the admin JSPs (named by their page directive's extends). Each request runs
 * doFirst, then handleRequest (the page's Java processing); the JSP body (_jspService) is
 * written only when handleRequest returns true, and doLast runs at the end in any case. A
 * RedirectionException ends the request: the redirect is already sent.
 */
public abstract class MultithreadedAmberJspBase extends HttpServlet implements HttpJspPage {

    /**
     * Final so that a page cannot skip super.init. The page's jspInit runs before _jspInit.
     */
    public final void init(ServletConfig config) throws ServletException {
        super.init(config);
        jspInit();
        _jspInit();
    }

    public void jspInit() {
    }

    public void _jspInit() {
    }

    public final void destroy() {
        jspDestroy();
        _jspDestroy();
    }

    public void jspDestroy() {
    }

    public void _jspDestroy() {
    }

    public final void service(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {
        // A request that is not HTTP fails here with ClassCastException.
        service((HttpServletRequest) request, (HttpServletResponse) response);
    }

    public final void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            doFirst(request, response);
            if (handleRequest(request, response)) {
                _jspService(request, response);
            }
        } catch (RedirectionException re) {
            // the browser has been sent elsewhere
        } finally {
            // doLast runs in finally, so it also runs when an exception other than
            // RedirectionException propagates.
            doLast(request, response);
        }
    }

    /**
     * First step of every request. Clears the page context of this thread.
     */
    protected void doFirst(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Cleared at the start too, because a container thread may still carry the context of an
        // earlier request.
        JspThreadLocal.unset();
    }

    /**
     * The page's own processing; true when the JSP body is to be written.
     */
    protected boolean handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        return true;
    }

    /**
     * Last step of every request, run even when the request failed.
     */
    protected void doLast(HttpServletRequest request, HttpServletResponse response) {
        JspThreadLocal.unset();
    }

    public abstract void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException;
}
