/*
 * Reports a failed login to the web UI on the AuthenticationError page. One flag, set at
 * construction, does two jobs: it picks which message key gives the text, and it is passed to the
 * page as the inactive_account parameter. This keeps the page and its text in step.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

/**
 * The login failed: wrong name or password, or an account that is not active.
 */
public class DSWebAuthenticationException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "AuthenticationError";
    private static final String MESSAGE_KEY = "authentication_error";
    private static final String MESSAGE_KEY_INACTIVE = "inactive_account";

    /**
     * Fixed at construction; the two-argument constructor leaves it false, which selects the plain
     * authentication message.
     */
    private boolean inactiveAccount;

    public DSWebAuthenticationException(String msg, Throwable ex)
	{
        this(msg, ex, false);
    }

    public DSWebAuthenticationException(String msg, Throwable ex, boolean inactiveAccount)
	{
        super(msg, ex);
        this.inactiveAccount = inactiveAccount;
    }

    public boolean isInactiveAccount()
	{
        return inactiveAccount;
    }

    public String getLocalizedMessage(Locale locale)
	{
        return getResourceString(inactiveAccount ? MESSAGE_KEY_INACTIVE : MESSAGE_KEY, locale);
    }

    public Map getParameterMap(Locale locale)
	{
        Map map = super.getParameterMap(locale);
        // Written as the string "true" or "false", added to the map that DSWebException already
        // filled with the localized message.
        map.put("inactive_account", String.valueOf(inactiveAccount));
        return map;
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
