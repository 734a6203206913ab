/*
 * Resolves the locale to use, either from a servlet request or from a repository session. Both
 * methods fall back in the same way: first to the site default locale, and if that also fails, to
 * English. Each failure is logged along the way.
 */
package com.cymelia.docushare.wfAutomation.report.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.wfAutomation.logs.WFAutomationLog;

import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class Localized {

	/**
	 * This function returns the locale for the request, falling back to the
	 * site default locale and then to English.
	 * @param request
	 * @return
	 */
	public static Locale getRequestLocale(HttpServletRequest request) {

		Locale locale = null;
		try {
			// Only a ServletException starts the fallback; other runtime exceptions from the
			// utility propagate to the caller.
			locale = AmberUtility.getInstance().getLocale(request);
		} catch (ServletException e) {
			WFAutomationLog.logger.error("Exception while getting locale of the UI i.e via request ",e);
			try	{
				locale = AmberUtility.getInstance().getDefaultLocale();
			}catch (Exception e1) {
			    WFAutomationLog.logger.error("Exception while getting site default locale ",e1);
			    locale = Locale.ENGLISH;
			}
		}
		return locale;
	}
	
	
	/**
	 * Returns the session's locale. If the session throws a DSException, it falls back to the site
	 * default, and to English if that lookup also throws.
	 */
	public static Locale getDSSessionLocale(DSSession dsSession) {
		Locale locale = null;
		try{
			// A session whose getLocale throws anything other than DSException is not handled
			// here.
			locale = dsSession.getLocale();
		}catch (DSException dsE) {
		    WFAutomationLog.logger.error("Exception while getting locale from dssession ",dsE);
	        try {
                locale = AmberUtility.getInstance().getDefaultLocale();
            } catch (Exception e) {
                WFAutomationLog.logger.error("Exception while getting site default locale ",e);
                locale = Locale.ENGLISH;
            }
		}
		return locale;
		
	}
}
