package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSSession;

import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * Plain holder for one thread's page context, HTTP session, DSSession and locale. Every field is
 * null until set, and nothing is synchronized. JspThreadLocal gives each thread its own instance.
 */
class JspThreadContext {

    private PageContext pageContext;
    private HttpSession mHttpSession = null;
    private DSSession mDSSession = null;
    private Locale mLocale = null;

    public JspThreadContext() {
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public void setMHttpSession(HttpSession mHttpSession) {
        this.mHttpSession = mHttpSession;
    }

    public void setMDSSession(DSSession mDSSession) {
        this.mDSSession = mDSSession;
    }

    public void setMLocale(Locale mLocale) {
        this.mLocale = mLocale;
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
