/*
 * Carries the per-request objects of one thread so that page code shared between threads can reach
 * them without using instance fields. MultithreadedPage.doFirst stores the request and response
 * here, and MultithreadedAuthenticatedPage.doFirst adds the HTTP session. Each getter returns
 * whatever was last set on this instance.
 */
package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSSession;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * Plain holder for one thread's request, response, page context, HTTP session, DSSession and
 * locale. Every field is null until set, and nothing is synchronized. JspThreadLocal gives each
 * thread its own instance.
 */
class JspThreadContext {

    private HttpServletRequest mRequest = null;
    private HttpServletResponse mResponse = null;
    private PageContext pageContext;
    private HttpSession mHttpSession = null;
    private DSSession mDSSession = null;
    private Locale mLocale = null;

    public JspThreadContext() {
    }

    public void setMRequest(HttpServletRequest mRequest) {
        this.mRequest = mRequest;
    }

    public void setMResponse(HttpServletResponse mResponse) {
        this.mResponse = mResponse;
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public void setMHttpSession(HttpSession mHttpSession) {
        this.mHttpSession = mHttpSession;
    }

    /**
     * Setters only replace the one reference; they neither check for null nor touch any other
     * field.
     */
    public void setMDSSession(DSSession mDSSession) {
        this.mDSSession = mDSSession;
    }

    public void setMLocale(Locale mLocale) {
        this.mLocale = mLocale;
    }

    /**
     * Returns null if doFirst has not yet stored a request in this thread's context.
     */
    public HttpServletRequest getMRequest() {
        return mRequest;
    }

    public HttpServletResponse getMResponse() {
        return mResponse;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    public HttpSession getMHttpSession() {
        return mHttpSession;
    }

    public DSSession getMDSSession() {
        return mDSSession;
    }

    public Locale getMLocale() {
        return mLocale;
    }
}
