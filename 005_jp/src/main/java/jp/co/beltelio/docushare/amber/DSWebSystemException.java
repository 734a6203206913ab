package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;

import java.util.Locale;
import java.util.Map;

/**
 * An unexpected failure while serving a request. The SystemError page shows the message with
 * the details of the wrapped exception and its stack trace (posted back to ApplyError).
 */
public class DSWebSystemException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "SystemError";
    private static final String MESSAGE_KEY = "system_error";

    public DSWebSystemException(String msg)
	{
        super(msg);
    }

    public DSWebSystemException(Throwable ex)
	{
        super(ex);
    }

    public DSWebSystemException(String msg, Throwable ex)
	{
        super(msg, ex);
    }

    /**
     * The message given to the constructor (callers pass text already localized), else the text
     * under system_error.
     */
    public String getLocalizedMessage(Locale locale)
	{
        String msg = getMessage();
        // Only a non-empty message wins; an empty one falls through.
        if (msg != null && msg.length() > 0) {
            return msg;
        }
        // The wrapped exception's message is taken even when empty; only null falls through to
        // system_error.
        if (detail != null && detail.getMessage() != null) {
            return detail.getMessage();
        }
        return getResourceString(MESSAGE_KEY, locale);
    }

    public Map getParameterMap(Locale locale)
	{
        Map map = super.getParameterMap(locale);
        // With nothing wrapped, the own message is used as the detail.
        String detailMessage = detail != null ? detail.getMessage() : getMessage();
        map.put("detail_message", detailMessage != null ? detailMessage : "");
        // Always present: with nothing wrapped, it is the trace of this exception.
        map.put("stacktrace", getStackTraceString());
        // dserrorcode is set only when a DSException is wrapped; "dsexception" tells the page
        // whether it is there.
        if (detail instanceof DSException) {
            map.put("dsexception", "yes");
            map.put("dserrorcode", String.valueOf(((DSException) detail).getErrorCode()));
        }
        else {
            map.put("dsexception", "no");
        }
        return map;
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
