/*
 * Signals a missing administrator privilege. Every constructor ends in the (message, cause) one,
 * and the class reports the resource text under admin_privilege and the AdminError page.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;

public class DSWebAdminPrivilegeException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "AdminError";
    private static final String MESSAGE_KEY = "admin_privilege";

    public DSWebAdminPrivilegeException(String msg)
	{
        this(msg, null);
    }

    public DSWebAdminPrivilegeException(String msg, Throwable ex)
	{
        super(msg, ex);
    }

    public DSWebAdminPrivilegeException(Throwable ex)
	{
        // Uses the cause's toString as the message, so a null cause throws NullPointerException.
        this(ex.toString(), ex);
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
