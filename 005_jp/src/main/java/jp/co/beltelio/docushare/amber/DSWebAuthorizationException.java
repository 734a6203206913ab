package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * The user may not do what was asked (a guest, or a missing permission); the servlet keeps the
 * request as a bookmark so that the user returns to it after logging in.
 */
public class DSWebAuthorizationException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "AuthorizationError";
    private static final String MESSAGE_KEY = "authorization_error";

    public DSWebAuthorizationException(String msg)
	{
        super(msg);
    }

    /**
     * The user lacks the permission (a DSPermission mask) on the object.
     */
    public DSWebAuthorizationException(int permission)
	{
        // Only the numeric mask goes into this message; getLocalizedMessage still shows the
        // generic authorization_error text.
        super("Missing permission " + permission);
    }

    public DSWebAuthorizationException(String msg, Throwable ex)
	{
        super(msg, ex);
    }

    public String getLocalizedMessage(Locale locale)
	{
        return getResourceString(getMessageKey(), locale);
    }

    /**
     * Subclasses override only the key; the lookup in getLocalizedMessage stays shared.
     */
    protected String getMessageKey()
	{
        return MESSAGE_KEY;
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
