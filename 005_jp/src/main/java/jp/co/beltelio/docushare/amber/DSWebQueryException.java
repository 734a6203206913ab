package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * A search could not be built from the user's entries; the wrapped exception says why.
 */
public class DSWebQueryException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "QueryError";
    private static final String MESSAGE_KEY = "query_error";

    public DSWebQueryException(Exception ex)
	{
        // ex must not be null, since its message is read here. A null or empty message falls back
        // to query_error.
        super(ex.getMessage(), ex);
    }

    /**
     * The reason given by the wrapped exception, else the text under query_error.
     */
    public String getLocalizedMessage(Locale locale)
	{
        String msg = getMessage();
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
