/*
 * Office-integration error for a missing permission, shown on OfficeAuthorizationError. Unlike
 * DSWebOfficeException, which prefers the failure's own message, it always shows the
 * authorization_error text in the request locale, the key the browser authorization error uses
 * too.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * DSWebAuthorizationException for the office integration.
 */
public class DSWebOfficeAuthorizationException extends DSWebOfficeException
{
    private static final String ERROR_PAGE_NAME = "OfficeAuthorizationError";
    private static final String MESSAGE_KEY = "authorization_error";

    public DSWebOfficeAuthorizationException(String msg, Throwable ex)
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
