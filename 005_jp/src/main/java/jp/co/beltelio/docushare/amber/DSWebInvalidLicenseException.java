package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * The licence refuses the request (invalid, expired or over its limit). The caller may pass the
 * text to show, localized from the error code.
 */
public class DSWebInvalidLicenseException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "NotLicensedError";
    private static final String MESSAGE_KEY = "invalid_license";

    private String localizedMessage;

    public DSWebInvalidLicenseException(String msg, Throwable ex)
	{
        // No caller text: getLocalizedMessage falls back to the invalid_license text.
        this(msg, null, ex);
    }

    public DSWebInvalidLicenseException(String msg, String localizedMessage, Throwable ex)
	{
        super(msg, ex);
        this.localizedMessage = localizedMessage;
    }

    public String getLocalizedMessage(Locale locale)
	{
        // An empty string counts as absent, like null. The caller's text is returned as given,
        // whatever the locale.
        if (localizedMessage != null && localizedMessage.length() > 0) {
            return localizedMessage;
        }
        return getResourceString(MESSAGE_KEY, locale);
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
