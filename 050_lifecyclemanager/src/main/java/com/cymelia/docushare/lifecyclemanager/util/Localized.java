package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Resolves the locale of the UI request or the session, falling back to English when the lookup
 * fails.
 */
public class Localized {
    /**
     * This method will return current ui locale with the help of Amber utility
     * 
     * @param HttppServletRequest
     * @return Locale
     * @see javax.servlet.http.HttpServletRequest
     * @see com.cymelia.docushare.amber.util.AmberUtility
     * @see Locale
     */
    public static Locale getRequestLocale(HttpServletRequest req) {
        // English is returned if AmberUtility throws ServletException; other runtime exceptions
        // are not caught.
        Locale currentUILocale = Locale.ENGLISH;
        try {
            currentUILocale = AmberUtility.getInstance().getLocale(req);
        } catch (ServletException e) {
            LifecycleManagerLogs.logger.error("Exception while getting locale of the UI i.e via request ", e);
        }
        return currentUILocale;
    }

    /**
     * This method will return current locale of the dssession.
     * 
     * @param DSSession
     * @return Locale
     * @see DSSession
     * @see Locale
     */
    public static Locale getDSSessionLocale(DSSession dssession) {
        // English is returned when the session cannot report its locale; a null session throws
        // NullPointerException.
        Locale currentDssessionLocale = Locale.ENGLISH;
        try {
            currentDssessionLocale = dssession.getLocale();
        } catch (DSException e) {
            LifecycleManagerLogs.logger.error("Exception while getting locale from dssession ", e);
        }
        return currentDssessionLocale;
    }

}
