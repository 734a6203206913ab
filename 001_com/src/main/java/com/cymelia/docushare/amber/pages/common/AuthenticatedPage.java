/*
 * Adds login and admin authorization to every page built on SessionPage. preprocess runs the
 * parent step and then authenticate. That method takes the session from cookies on normal
 * requests, or creates one from the username and password on a login request, and sends any
 * failure to the login page. With a session it optionally writes an access-log entry and then
 * calls authorize. authorize requires at least one of three admin levels, sets the session locale,
 * checks the request path against those levels through validatePrincipal and checks the licence
 * for LicenseCheckPage subclasses. cleanup clears the per-request credentials and admin flags.
 */
package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.ext.DSAccessLog;
import com.cymelia.docushare.impl.util.DSLogger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.DSSessionManager;

public abstract class AuthenticatedPage extends SessionPage {

    /**
     * Copied from request parameters in authenticate; cleanup nulls the username and password.
     */
    private transient String mPassword;
    private transient String mUsername;
    private transient String mDomain;

    /**
     * Filled by authorize, read through the final accessors below and reset to false in cleanup.
     */
    private boolean mIsSiteAdmin    = false;
    private boolean mIsAccountAdmin = false;
    private boolean mIsContentAdmin = false;

    
    protected boolean preprocess(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, DSException, RedirectionException
    {
        // When the parent step declines the request, authentication is skipped and the refusal is
        // passed on.
        if (!super.preprocess(aRequest, aResponse)) {
            return false;
        }

        authenticate();
        return true;
    }

    protected void authenticate() throws DSException, RedirectionException{
        // Without a server there is no session and no authorization, yet preprocess still returns
        // true.
        if(mServer == null) {
            return;
        }
        
        String currentRequest = mRequest.getRequestURI();

        boolean isLicensePage = (currentRequest.indexOf("LicensePage")>0);

        mUsername = mRequest.getParameter("username");
        mPassword = mRequest.getParameter("password");

        // Any LOGIN_PAGE value, even an empty one, selects the credential login; otherwise the
        // session must come from cookies.
        boolean isLoginPage = (mRequest.getParameter("LOGIN_PAGE") != null);
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("isLoginPage = " + isLoginPage);
            // The password is never logged, only the username.
            mLogger.debug("mUsername = " + mUsername);
        }
        if (!isLoginPage) 
        {
            //
            // DocuShare session info is supposed to be in cookies
            //
            mDSSession = getDSSessionFromCookies();
            // A missing or unusable cookie session sends the user to the login page with the
            // InvalidSessionError message.
            if (mDSSession == null) {

                throw redirect(mLoginPage, new Exception(getMessage("InvalidSessionError")));
            }
            
        } 
        else 
        {
            try
            {
                // A login failure is logged here and sent back to the login page.
                mDSSession = getDSSession(); // throws redirect exceptions
            }
            catch(Exception dsex)
            {
                mLogger.error(dsex.getMessage());
                // getDSSession has already sent its redirect; only other failures are redirected here.
                throw (dsex instanceof RedirectionException) ? (RedirectionException) dsex : redirect(mLoginPage, dsex);
            }
        }

        // Access logging and authorization happen only once a session exists.
        if (mDSSession != null) 
        {
            //Log Item here if option is enabled in adminsettings
            if(mAmberUtility.getAmberSettingsBean().getEnableLog()){
                // The access entry records the login principal, User-Agent header, client address
                // and request URI, and is written only when logging is enabled in the settings
                // bean.
                DSHandle userhandle = mDSSession.getLoginPrincipalHandle();
                String browser      = mRequest.getHeader("User-Agent");
                String remoteIP     = mRequest.getRemoteAddr();                        
                DSLogger dsLogger   = DSLogger.getInstance("DocuShare.access");
                DSAccessLog dsal    = new DSAccessLog(userhandle, browser, remoteIP, mRequest.getRequestURI(), null);
                dsLogger.info(dsal);
            }
            // Authorize the user here.
            // throws DSException, redirect exceptions
            authorize();
        }
    }

    /*
     * create a dsession if we have DocuShare server
     */
    private DSSession getDSSession() throws DSException, RedirectionException
    {
        DSSession dssession = null;
        if (mServer != null)
        {
            try
            {
                try
                {
                    // A failure to read the system domain redirects before any session is
                    // attempted.
                    mDomain = mServer.getSystemDomain();
                }
                catch (Exception e)
                {
                    throw redirect(mLoginPage, e);
                }
                
                mLogger.debug(
                    "About to create session with domain=" 
                    + mDomain 
                    + ", user=" 
                    + mUsername 
                    );
                    
                dssession = mServer.createSession(
                    mDomain,    // domain name
                    mUsername,
                    mPassword,
                    "Amber-Long-Lived"); // agent
                    
                DSSessionManager.getInstance();
            } 
            catch (DSException ex) 
            {
                // All three branches redirect to the login page with the same exception; they
                // differ only in the debug text.
                if (((Object) ex) instanceof AuthenticationException)
                {
                    mLogger.debug("Login AuthenticationException. " + ex.getMessage());
                    throw redirect(mLoginPage, ex);
                }
                else if (((Object) ex) instanceof DSInvalidLicenseException)
                {
                    mLogger.debug("Login InvalidLicenseError. " + ex.getMessage());
                    throw redirect(mLoginPage, ex);
                }
                else
                {
                    mLogger.debug("Login DSException. " + ex.getMessage());
                    throw redirect(mLoginPage, ex);
                }
            } catch (Exception e) {
                throw redirect(mLoginPage, e);
            }                
        } 
        return dssession;
    }

    /*
     * Authorize the user here. Check if user is an admin level
     */
    private void authorize() throws DSException, RedirectionException
    {
        mLogger.debug("authorize user");

        // Passing any one of the three checks is enough to continue; each flag is kept for
        // validatePrincipal and the accessors.
        mIsSiteAdmin    = mDSSession.isAdmin(9);
        mIsContentAdmin = mDSSession.isAdmin(18);
        mIsAccountAdmin = mDSSession.isAdmin(36);
        
        // A user with none of the three levels is sent back to the login page with the
        // AdministratorExceptionTitle message.
        if(!mIsSiteAdmin && !mIsContentAdmin && !mIsAccountAdmin) 
        {
            throw redirect(mLoginPage, new Exception(getMessage("AdministratorExceptionTitle")));
        }
        
        if (mLogger.isDebugEnabled()) 
        {
            mLogger.debug("isAdmin(SITE_ADMIN)="    + mIsSiteAdmin);
            mLogger.debug("isAdmin(CONTENT_ADMIN)=" + mIsContentAdmin);
            mLogger.debug("isAdmin(ACCOUNT_ADMIN)=" + mIsAccountAdmin);
        }
        
        // Set the session locale
        mLogger.debug("mLocale = " + mLocale.toString());
        // The locale is set only after the admin check has passed.
        mDSSession.setLocale(mLocale);
        
        // Subclasses return false from hasURLCheck to skip the path-based checks; the licence
        // check still runs.
        if(hasURLCheck())
        {
            validatePrincipal();
        }
        // Do license check here
        if (this instanceof LicenseCheckPage)
        {
            mLogger.debug("#### This is a LicenseCheckPage ####");
            // The page itself supplies the licence code; a session without that code enabled is
            // redirected with a DSException carrying code 2104.
            LicenseCheckPage lcp = (LicenseCheckPage) this;
            long code = lcp.getDSLicenseCode();
            mLogger.debug("code = " + code);
            if (!mDSSession.isEnabled(code)) 
            {
                mLogger.error("NotLicensedError");
                throw redirect(mLoginPage, new DSException(2104, getMessage("InvalidLicenseExceptionTitle")));
            }
        }
    }
    
    
    
    /**
     * Default keeps path checks on for every subclass that does not override it.
     */
    protected boolean hasURLCheck()
    {
        return true;
    }

    /**
     * Validate if the current user has the right access to view this page
     */
    protected void validatePrincipal() throws DSException, RedirectionException
    {
        // Each test needs the substring after index 0; for "/app/accounts/Edit.jsp", "/accounts/"
        // starts at 4, so it is an account page and not a site page, while a URI starting with
        // "/object" would not count as an object page.
        String currentRequest = mRequest.getRequestURI();
        
        boolean isObjectPage   = (currentRequest.indexOf("/object")>0);        
        boolean isAccountPage  = (currentRequest.indexOf("/accounts/")>0);        
        boolean isContentPage  = (currentRequest.indexOf("/content/")>0);        
        // A page outside account and content areas counts as a site page and needs site
        // admin.
        boolean isSitePage     = !isAccountPage && !isContentPage;
        
        // Special exception for user/group Access policies page, check for site admin only            
        if (currentRequest.indexOf("AccessPolicies")>0) 
        {
            // This clears only the account flag, so a path that also contains "/content/" still
            // needs content admin below.
            isSitePage     = true;
            isAccountPage  = false;
        }            
        
        if (mLogger.isDebugEnabled()) 
        {
            mLogger.debug("requestPath = " + currentRequest);
            mLogger.debug("accountPage = " + isAccountPage);
            mLogger.debug("contentPage = " + isContentPage);
            mLogger.debug("objectPage  = " + isObjectPage);
            mLogger.debug("sitePage    = " + isSitePage);
        }
            
        // On object pages, site or content admin skips all three checks below.
        if((isObjectPage) && (mIsSiteAdmin || mIsContentAdmin))
        {
            // On object pages the site admin and the content admin have the rights to view/edit
        }
        else if((currentRequest.indexOf("AccessPolicies")>0) && (mDSSession.isAdmin(4)))
        {
            // If the page is the AccessPolicies page then the policy admin has the rights to view/edit it
        }
        else
        {
            // Account pages accept either account or content admin.
            if(isAccountPage && !mIsAccountAdmin && !mIsContentAdmin)
            {
                mLogger.error("NotAccountAdminError");
                throw redirect(mLoginPage, new DSException(DSException.INVALID_CREDENTIALS,getMessage("NotAccountAdminError")));
            }
            // Content pages need content admin, even for a site admin.
            if (isContentPage && !mIsContentAdmin)
            {
                mLogger.error("NotContentAdminError");
                throw redirect(mLoginPage, new DSException(DSException.INVALID_CREDENTIALS,getMessage("NotContentAdminError")));
            }
            // Any path outside the account and content areas, or an AccessPolicies path, needs
            // site admin unless an earlier branch allowed it.
            if (isSitePage && !mIsSiteAdmin)
            {
                mLogger.error("NotSiteAdminError");
                throw redirect(mLoginPage, new DSException(DSException.INVALID_CREDENTIALS,getMessage("NotSiteAdminError")));
            }
        }
    }

    /**
     * Calls the parent cleanup, then drops the credentials and admin flags so a reused instance
     * starts unauthenticated.
     */
    protected void cleanup()
    {
        super.cleanup();
        mPassword = null;
        mUsername = null;
        mIsSiteAdmin = false;
        mIsContentAdmin = false;
        mIsAccountAdmin = false;
    }
    
    /**
     * Final, so subclasses read the flags set in authorize and cannot override them.
     */
    protected final boolean isSiteAdmin(){
        return mIsSiteAdmin;
    }

    protected final boolean isContentAdmin(){
        return mIsContentAdmin;
    }

    protected final boolean isAccountAdmin(){
        return mIsAccountAdmin;
    }
}
