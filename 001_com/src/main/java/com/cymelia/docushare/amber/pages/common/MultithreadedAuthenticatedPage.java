package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.error.RedirectionException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.DSSessionManager;

/**
 * Creates a DSSession for the request through the session manager
 * and checks that the user is authorized to execute the page.
 */
public abstract class MultithreadedAuthenticatedPage extends MultithreadedSessionPage
{

    /**
     * Fetched when the page is created, and fetched again in authenticate if it is null.
     */
    DSSessionManager sessionMgr = DSSessionManager.getInstance();

    /**
     * Performs authentication of user against a DSSession.
     *
     * @param request The HttpServletRequest where any user
     * name or password forms are to be taken from.
     */
    protected void authenticate(HttpServletRequest request,
            HttpServletResponse response)
            throws DSException, RedirectionException {
        // Without a server, no session is created and no license check runs.
        if (mServer == null) {
            return;
        }

        request.getRequestURI();

        String user = request.getParameter("username");
        String pass = request.getParameter("password");
        String domain = request.getParameter("domain");

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("mUsername = " + user);
        }

        if (sessionMgr == null) {
            sessionMgr = DSSessionManager.getInstance();
        }
        // The username, password and domain may be null; they are passed to the session manager as
        // received.
        DSSession dss = sessionMgr.createSessionFromRequest(request, response, domain, user, pass, false, false).getSession();
        setMDSSession(dss);

        // checks the license if the page requires one
        authorize();
    }

    /**
     * determines if user is authorized to execute the page
     */
    private void authorize() throws DSException, RedirectionException {
        mLogger.info("authorize user");
        mLogger.info("mLocale = " + mLocale.toString());

        // Only LicenseCheckPage pages are checked. A missing session redirects to login before the
        // license is tested, and an unlicensed code redirects to login with error 2104.
        if (this instanceof LicenseCheckPage) {
            mLogger.debug("#### This is a LicenseCheckPage ####");

            //check license
            LicenseCheckPage page = (LicenseCheckPage) this;

            long code = page.getDSLicenseCode();
            mLogger.debug("code = " + code);

            if (getMDSSession() == null) {
                throw redirect(mLoginPage, new DSException("Not logged in"));
            }

            if (!getMDSSession().isEnabled(code)) {
                mLogger.error("NotLicensedError");
                throw redirect(mLoginPage,
                        new DSException(2104, getMessage("InvalidLicenseExceptionTitle")));
            }
        }
    }

    /**
     * Does nothing here; concrete pages supply the processing.
     */
    @Override
    protected void process(HttpServletRequest aRequest,
            HttpServletResponse aResponse)
            throws ServletException {
    }

    /**
     * Pages of this kind are subject to the URL check.
     */
    @Override
    protected boolean hasURLCheck() {
        return true;
    }

    /**
     * Clears any objects that may take up a lot of memory when the user's
     * session goes idle.
     */
    @Override
    protected void cleanup() {
        super.cleanup();
    }

    /**
     * Stores the HTTP session in the thread context and authenticates
     * the user.
     *
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
     */
    @Override
    protected void doFirst(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {
        super.doFirst(request, response);
        // A failure storing the HTTP session in the thread context is printed and ignored;
        // authentication still runs.
        try {
            JspThreadLocal.get().setMHttpSession(request.getSession());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This must follow super.doFirst, which sets mServer and mLogger, both read during
        // authentication.
        authenticate(request, response);
    }
}
