/*
 * Office-integration error for a request refused by an access policy, shown on
 * OfficeAccessPolicyError. Its text is always the access_policy entry in the request locale,
 * replacing DSWebOfficeException's preference for the failure's own message.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * DSWebAccessPolicyException for the office integration.
 */
public class DSWebOfficeAccessPolicyException extends DSWebOfficeException
{
    private static final String ERROR_PAGE_NAME = "OfficeAccessPolicyError";
    private static final String MESSAGE_KEY = "access_policy";

    public DSWebOfficeAccessPolicyException(String msg, Throwable ex)
	{
        super(msg, ex);
    }

    public String getLocalizedMessage(Locale locale)
	{
        return getResourceString(MESSAGE_KEY, locale);
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
