/*
 * Looks up localized, optionally escaped message strings for the report UI, and holds a few small
 * UI helpers. getWFAutomationMsgObjectFromRequest must run on the request's thread before any
 * getMessage call, because it stores the request locale that those calls read. Each lookup tries
 * the current locale, and when the result equals the key it retries in English. Other helpers
 * derive a market code from a server property, escape quotes, clear user and group search
 * attributes from the HTTP session, and list repository classes as sorted "label[ID]name" strings.
 */
package com.cymelia.docushare.wfAutomation.report.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.wfAutomation.logs.WFAutomationLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Message lookups for the report UI. The bundle is held in a static field shared by all threads;
 * the request locale is kept per thread.
 */
public class ProjectUtils {

	/**
	 * get() returns null on a thread where the request method has not run, so the lookups then
	 * pass a null locale.
	 */
	private static final ThreadLocal<Locale> currentLocale = new ThreadLocal<Locale>();
	private static Locale defaultLocale = null;
	/**
	 * Each call to the request method replaces this bundle for all threads.
	 */
	private static ThirdPartyMessageDB messageObj = null;

    /**
     * @param request
     * @param thirdPartyBundle
     * @return ThirdPartyMessageDB
     */
    public static ThirdPartyMessageDB getWFAutomationMsgObjectFromRequest(HttpServletRequest request,
    		String thirdPartyBundle) {

    	// The locale is kept per thread, so a concurrent request does not change the locale used
    	// by another request's lookups.
    	try {
    		// Builds a new bundle on every call, using the site default locale.
    		defaultLocale = AmberUtility.getInstance().getDefaultLocale();
    		messageObj = new ThirdPartyMessageDB(thirdPartyBundle, defaultLocale);
    		// When this throws, the thread keeps whatever locale it had before. When an earlier
    		// step throws, the bundle from the previous call is returned, or null on the very
    		// first call.
    		currentLocale.set(AmberUtility.getInstance().getLocale(request));
    	} catch (Exception e) {
    		WFAutomationLog.logger.error("Exception while getting locale in getWFAutomationMsgObjectFromRequest()", e);
    	}
    	return messageObj;
    }

    /**
     * @param key
     * @param messageObj
     * @return
     */
    public static String getMessageEscValue(String key, ThirdPartyMessageDB messageObj)
    {
    	// Uses the bundle passed as a parameter, not the static field. A failed lookup leaves "",
    	// which does not match a non-empty key, so no English retry happens in that case.
    	String jsString = "";
    	try {
    		jsString = AmberUtility.escapeValue(messageObj.get(key, currentLocale.get()));
    	} catch (Exception e) {

    	}
    	// A result equal to the key, ignoring case, is treated as untranslated and looked up again
    	// in English.
    	if (jsString.equalsIgnoreCase(key)) {
    		jsString = AmberUtility.escapeValue(messageObj.get(key, Locale.ENGLISH));
    	}
    	return jsString;
    }


    /**
     * @param key
     * @param messageObj
     * @param args
     * @return
     */
    public static String getMessageEscValue(String key, ThirdPartyMessageDB messageObj, String args[])
    {
    	String jsString = "";
    	try {
    		// Same steps as the single-key variant, with args passed on to the bundle for its
    		// parameterized form.
    		jsString = AmberUtility.escapeValue(messageObj.get(key, args, currentLocale.get()));
    	} catch (Exception e) {

    	}
    	if (jsString.equalsIgnoreCase(key)) {
    		jsString = AmberUtility.escapeValue(messageObj.get(key, args, Locale.ENGLISH));
    	}
    	return jsString;
    }

    /**
     * @param key
     * @param messageObj
     * @return
     */
    public static String getMessage(String key, ThirdPartyMessageDB messageObj)
    {
    	String jsString = "";
    	try {
    		// Same two-step lookup without escaping, for text that is not placed into script.
    		jsString = messageObj.get(key, currentLocale.get());
    	} catch (Exception e) {

    	}
    	if (jsString.equalsIgnoreCase(key)) {
    		jsString = messageObj.get(key, Locale.ENGLISH);
    	}
    	return jsString;
    }

	/**
	 * @param dsSession
	 * @return
	 */
    public static String getMarket(DSSession dsSession ) {

    	// Returns "fx" only when the server property companyBrand equals "FX" ignoring case, and
    	// "xrx" otherwise, including when the property read throws.
    	String customerMarket = "xrx";
    	try {

    		String companyBrand = (String) dsSession.getServerProperty("companyBrand");
    		if( companyBrand != null && companyBrand.equalsIgnoreCase("FX") ){
    			customerMarket = "fx";
    		}
    	} catch (DSException e) {
    		WFAutomationLog.logger.error("Exception while getting market:", e);
    	}
    	return customerMarket;
    }


    /**
     * @param str
     * @return
     */
    public static String addEscapeCharacter(String str) {
		//replace " with \"
		str=str.replaceAll("\"", "\\\\\"");
		//replace ' with \'
		str=str.replaceAll("\'", "\\\\\'");
    	// Each quote gains a leading backslash, so the text it's "ok" becomes it\'s \"ok\". A null
    	// input throws.
    	return str;
    }

	/**
	 * @param session
	 */
	public static void resetSessionForUsersAndGroups(HttpSession session) {

		// removeAttribute does nothing for a missing name, so this is safe to call on any session.
		session.removeAttribute("nextOffsetInSession");
		session.removeAttribute("userOrGroupInSession");
		session.removeAttribute("searchStringInSession");

	}


	/**
	 * Each class becomes "label[ID]name", and the label falls back to the class name when getLabel
	 * throws. Sorting ignores case, so the order follows the labels first. If getDSClasses throws,
	 * the list is returned empty.
	 */
	public static List<String> getAllDSClassLabelsWithIDsSorted(DSSession dsSession, Locale obtainUserLocale) {

		List<String> dsClassLabelsWithIDs = new ArrayList<String>();
		try{
			DSClass[] dsClasses = dsSession.getDSClasses();

			for(int k=0; k<dsClasses.length; k++){
				String dsClassNameID = dsClasses[k].getName();
				String dsClassNameLabel = null;
				try{
					dsClassNameLabel = dsClasses[k].getLabel(obtainUserLocale);
				}catch(Exception ex ) {
					dsClassNameLabel = dsClassNameID;
				}
				dsClassLabelsWithIDs.add(dsClassNameLabel+"[ID]"+dsClassNameID);
			}
			Collections.sort(dsClassLabelsWithIDs,String.CASE_INSENSITIVE_ORDER);
		} catch (Exception ex){
			WFAutomationLog.logger.error("Exception in getAllDSClassLabelsWithIDsSorted():", ex);
		}

		return dsClassLabelsWithIDs;

	}
}
