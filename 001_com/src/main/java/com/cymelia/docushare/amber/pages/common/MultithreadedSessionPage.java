package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import jp.co.beltelio.docushare.amber.DSSessionManager;

/**
 * Base of the pages that work for a user: the HTTP session, the locale of the request, the
 * DocuShare session (kept per thread), localized messages, and redirects that report an error
 * to the error or login page.
 * The request runs preprocess, then process; postprocess ends it.
 */
public abstract class MultithreadedSessionPage extends MultithreadedPage {

    protected HttpSession mHttpSession = null;
    protected Locale mLocale = null;
    protected String mLoginPage = null;
    protected String mLoginJumpPage = null;
    protected String mErrorPage = null;
    public CharToEntityReference mCharToEntity = CharToEntityReference.getInstance();
    /** The JSP page context of the request (attributes of the page, request and session). */
    protected PageContext pageContext = null;

    /** Settings of the admin pages, from the web UI's configuration. */
    protected HashMap mAdminProperties = null;
    protected HashMap mAdminGroups = null;
    protected HashMap mLDAPSections = null;
    protected HashMap mSparrowSections = null;
    protected HashMap mDomainContentSections = null;

    /**
     * Takes the HTTP session and the locale of the request (the site default when the request
     * names none) and the page names under the document base.
     */
    @Override
    protected void doFirst(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        super.doFirst(request, response);
        // Worked out in locals, so the thread's context never takes another request's values
        // from the shared fields.
        HttpSession httpSession = request.getSession();
        Locale locale = request.getLocale();
        if (locale == null && mAmberUtility != null) {
            locale = mAmberUtility.getDefaultLocale();
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        mHttpSession = httpSession;
        mLocale = locale;
        PageContext pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response, null,
                                                                    true, JspWriter.DEFAULT_BUFFER, true);
        JspThreadContext context = JspThreadLocal.get();
        context.setPageContext(pageContext);
        context.setMHttpSession(httpSession);
        context.setMLocale(locale);
        if (mAmberUtility != null) {
            mAdminProperties = mAmberUtility.getAdminProperties();
            mAdminGroups = mAmberUtility.getAdminGroups();
            mLDAPSections = mAmberUtility.getLDAPSections();
            mSparrowSections = mAmberUtility.getSparrowSections();
            mDomainContentSections = mAmberUtility.getDomainContentSections();
        }
        String base = (mDocumentBase != null) ? mDocumentBase : XSLTMessage.getDocumentBase();
        mErrorPage = base + "jsp/common/Error.jsp";
        mLoginPage = base + "jsp/common/Login.jsp";
        mLoginJumpPage = mLoginPage;
    }

    /**
     * preprocess, then process; a DSException is reported on the error page.
     */
    @Override
    protected boolean handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            if (!preprocess(request, response)) {
                return false;
            }
        } catch (DSException ex) {
            throw redirect(ex);
        }
        process(request, response);
        return true;
    }

    @Override
    protected void doLast(HttpServletRequest request, HttpServletResponse response) {
        postprocess(request, response);
        JspThreadContext context = JspThreadLocal.get();
        PageContext pageContext = context.getPageContext();
        if (pageContext != null) {
            JspFactory.getDefaultFactory().releasePageContext(pageContext);
            context.setPageContext(null);
        }
        super.doLast(request, response);
    }

    // ------------------------------------------------------------------
    // DocuShare session
    // ------------------------------------------------------------------

    public DSSession getMDSSession() {
        return JspThreadLocal.get().getMDSSession();
    }

    public void setMDSSession(DSSession session) {
        JspThreadLocal.get().setMDSSession(session);
    }

    /**
     * The DocuShare session that the cookies of the request name, or null.
     */
    protected DSSession getDSSessionFromCookies() throws DSException {
        try {
            HTTPServletDSSessionAuthData data =
                DSSessionManager.getInstance().createSessionFromRequest(JspThreadLocal.get().getMRequest(),
                                                                        JspThreadLocal.get().getMResponse(), false);
            return (data == null) ? null : data.getSession();
        } catch (DSException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSException(ex.getMessage(), ex);
        }
    }

    /**
     * Whether the site is licensed for LDAP directories.
     */
    protected boolean isLDAPEnabled() {
        return mAmberUtility != null && mAmberUtility.isLDAPLicensed();
    }

    /**
     * Whether the site is licensed for the Interact (Sparrow) forms.
     */
    protected boolean isSparrowEnabled() {
        DSSession session = getMDSSession();
        try {
            return session != null && session.isEnabled(32L);
        } catch (DSException ex) {
            return false;
        }
    }

    /**
     * Whether the site is licensed for more than one domain.
     */
    protected boolean isDomainEnabled() {
        DSSession session = getMDSSession();
        try {
            return session != null && session.isEnabled(41L);
        } catch (DSException ex) {
            return false;
        }
    }

    // ------------------------------------------------------------------
    // Messages
    // ------------------------------------------------------------------

    protected String getMessage(String key) {
        return XSLTMessage.getMessage(key, JspThreadLocal.get().getMLocale());
    }

    protected String getMessage(String key, Object[] args) {
        return XSLTMessage.getMessage(key, args, JspThreadLocal.get().getMLocale());
    }

    protected String getMessage(String key, Locale locale) {
        return XSLTMessage.getMessage(key, locale);
    }

    /**
     * The server's text for a DocuShare error code.
     */
    protected String getMessage(int errorCode) {
        try {
            if (mServer != null) {
                return mServer.getErrorCodeString(errorCode, JspThreadLocal.get().getMLocale());
            }
        } catch (Exception ex) {
            // fall through to the plain code
        }
        return String.valueOf(errorCode);
    }

    /**
     * The label of the property (className.propName) of the class for the locale of the
     * request; propName when there is none.
     */
    protected String getPropLabel(String className, String propName) {
        try {
            DSClass dsClass = getMDSSession().getDSClass(className);
            String label = (dsClass == null) ? null : dsClass.getPropLabel(className + "." + propName, JspThreadLocal.get().getMLocale());
            return (label == null) ? propName : label;
        } catch (Exception ex) {
            return propName;
        }
    }

    /**
     * The help text of the property (className.propName) of the class; propName when there is
     * none.
     */
    protected String getHelpLabel(String className, String propName) {
        try {
            DSClass dsClass = getMDSSession().getDSClass(className);
            String help = (dsClass == null) ? null : dsClass.getPropHelpText(className + "." + propName, JspThreadLocal.get().getMLocale());
            return (help == null) ? propName : help;
        } catch (Exception ex) {
            return propName;
        }
    }

    /**
     * The label of the access operation (its number); the message of the key when it is no
     * number.
     */
    protected String getOpLabel(String key) {
        try {
            return getMDSSession().getAccessOpLabel(Integer.parseInt(key), JspThreadLocal.get().getMLocale());
        } catch (Exception ex) {
            return getMessage(key);
        }
    }

    /**
     * The help text of the access operation: the message of the key.
     */
    protected String getOpHelpLabel(String key) {
        return getMessage(key);
    }

    /**
     * Replaces the characters that are special in XML/HTML by entity references.
     */
    protected String parseToEntity(String text) {
        return (text == null) ? null : mCharToEntity.parse(text);
    }

    protected String parseToEntity(Object value) {
        return (value == null) ? null : parseToEntity(value.toString());
    }

    // ------------------------------------------------------------------
    // Redirects
    // ------------------------------------------------------------------

    /**
     * Shows the error on the error page.
     */
    protected RedirectionException redirect(Exception ex) {
        return redirect(mErrorPage, ex);
    }

    /**
     * Sends the browser to url with the error kept in the HTTP session ("error") for that page.
     */
    protected RedirectionException redirect(String url, Exception ex) {
        if (mLogger != null) {
            mLogger.error("Redirecting to " + url + " because of: " + ex.getMessage(), ex);
        }
        JspThreadLocal.get().getMHttpSession().setAttribute("error", ex);
        return new RedirectionException(url, JspThreadLocal.get().getMResponse());
    }

    protected RedirectionException redirect(String url, String message) {
        return redirect(url, new Exception(message));
    }

    /**
     * Shows the error on the error page with a link to url, labelled resetMessage, that starts
     * the task afresh.
     */
    protected RedirectionException redirect(String url, Exception ex, String resetMessage) {
        HttpSession httpSession = JspThreadLocal.get().getMHttpSession();
        httpSession.removeAttribute("retryURL");
        httpSession.setAttribute("resetURL", url);
        httpSession.setAttribute("resetMessage", resetMessage);
        return redirect(mErrorPage, ex);
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        mHttpSession = null;
    }
}
