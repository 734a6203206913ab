package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * A new password breaks the password policy; the message (already localized by the caller)
 * says which rule.
 */
public class DSWebPasswordPolicyException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "PasswordPolicyError";

    public DSWebPasswordPolicyException(String msg)
	{
        super(msg);
    }

    public String getLocalizedMessage(Locale locale)
	{
        // The locale is ignored and the caller's text is shown as it is; a null msg becomes an
        // empty "message".
        return getMessage();
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
