/*
 * Reports a login refused after too many failed attempts, on TooManyFailedLoginsError. The
 * too_many_failed_logins text serves twice: in the default locale as the exception message, and in
 * the request locale for the page.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * Login refused: too many failed logins.
 */
public class DSWebTooManyFailedLoginsException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "TooManyFailedLoginsError";
    private static final String MESSAGE_KEY = "too_many_failed_logins";

    public DSWebTooManyFailedLoginsException()
	{
        super(getResourceString(MESSAGE_KEY, Locale.getDefault()));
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
