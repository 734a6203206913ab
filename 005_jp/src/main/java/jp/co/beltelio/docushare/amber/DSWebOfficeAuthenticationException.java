/*
 * Office-integration error for a failed login, shown on OfficeAuthenticationError. Unlike
 * DSWebOfficeException, which prefers the failure's own message, it always shows the
 * authentication_error text in the request locale, the key the browser login error uses too.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * DSWebAuthenticationException for the office integration.
 */
public class DSWebOfficeAuthenticationException extends DSWebOfficeException
{
    private static final String ERROR_PAGE_NAME = "OfficeAuthenticationError";
    private static final String MESSAGE_KEY = "authentication_error";

    public DSWebOfficeAuthenticationException(String msg, Throwable ex)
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
