/*
 * Signals an access-policy failure. It keeps DSWebException's constructors, returns the resource
 * text under key access_policy for a given locale, and names AccessPolicyError as its error page.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;

public class DSWebAccessPolicyException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "AccessPolicyError";
    private static final String MESSAGE_KEY = "access_policy";

    public DSWebAccessPolicyException(String msg)
	{
        super(msg);
    }

    public DSWebAccessPolicyException(Throwable ex)
	{
        super(ex);
    }

    public DSWebAccessPolicyException(String msg, Throwable ex)
	{
        super(msg, ex);
    }

    public String getLocalizedMessage(Locale locale)
	{
        String localized = getResourceString(MESSAGE_KEY, locale);
        return localized;
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
