package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * A failure of a request made by the office integration (file picker, login and search from an
 * office application). It is shown on the office error page rather than the browser one.
 */
public class DSWebOfficeException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "OfficeError";
    private static final String MESSAGE_KEY = "office_error";

    public DSWebOfficeException(String msg)
	{
        super(msg);
    }

    public DSWebOfficeException(Throwable ex)
	{
        super(ex);
    }

    public DSWebOfficeException(String msg, Throwable ex)
	{
        super(msg, ex);
    }

    /**
     * The message of the failure, else the text under office_error.
     */
    public String getLocalizedMessage(Locale locale)
	{
        String msg = getMessage();
        // An empty message counts as absent, like null, and the wrapped exception's message is
        // tried next.
        if ((msg == null || msg.length() == 0) && detail != null) {
            msg = detail.getMessage();
        }
        // Order: own message, then the wrapped one, then office_error. A failure without any text
        // still shows something.
        if (msg == null || msg.length() == 0) {
            msg = getResourceString(MESSAGE_KEY, locale);
        }
        return msg;
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
