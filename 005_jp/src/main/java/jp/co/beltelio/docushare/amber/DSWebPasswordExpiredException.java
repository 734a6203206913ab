/*
 * Reports a login refused because the password expired, on PasswordExpiredError. The
 * password_expired text serves twice: in the default locale as the exception message, and in the
 * request locale for the page.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * Login refused: the password has expired.
 */
public class DSWebPasswordExpiredException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "PasswordExpiredError";
    private static final String MESSAGE_KEY = "password_expired";

    public DSWebPasswordExpiredException()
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
