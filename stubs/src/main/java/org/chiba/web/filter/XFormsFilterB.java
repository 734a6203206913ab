/*
 * Stand-in for org.chiba.web.filter.XFormsFilterB of the Chiba XForms engine, which no public
 * registry serves: the servlet filter that keeps an XFormsSession in the HTTP session and sets
 * its context parameters and base URI before the request goes on. The XForms processing of the
 * response is not part of the stand-in.
 */
package org.chiba.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.chiba.web.session.XFormsSession;

public class XFormsFilterB implements Filter {

    public static final String XFORMS_SESSION = "chiba.xforms.session";

    public void init(FilterConfig config) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (request instanceof HttpServletRequest) {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            HttpSession httpSession = httpRequest.getSession();
            XFormsSession session = (XFormsSession) httpSession.getAttribute(XFORMS_SESSION);
            if (session == null) {
                session = new XFormsSession();
                httpSession.setAttribute(XFORMS_SESSION, session);
            }
            setContextParameters(httpRequest, session);
            setBaseURI(httpRequest, session);
        }
        chain.doFilter(request, response);
    }

    protected void setContextParameters(HttpServletRequest request, XFormsSession session) {
    }

    /**
     * The URL of the request.
     */
    protected void setBaseURI(HttpServletRequest request, XFormsSession session) {
        session.setBaseURI(request.getRequestURL().toString());
    }
}
