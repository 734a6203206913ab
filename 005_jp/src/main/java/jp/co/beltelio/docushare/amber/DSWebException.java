package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.amber.error.WebException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the errors that the web UI reports to the user. Each kind names the error page
 * (a VDF) that shows it through getErrorPageName, and fills that page from getParameterMap.
 * The wrapped exception is kept in detail (see WebException) and is also the cause.
 */
public abstract class DSWebException extends WebException
{
    public DSWebException(String msg)
	{
        // Goes through the two-argument constructor with a null cause, so no cause is set.
        this(msg, null);
    }

    public DSWebException(Throwable ex)
	{
        super(ex);
        // Skipped for null: initCause(null) would fix the cause as null, and any later initCause
        // would then throw.
        if (ex != null) {
            initCause(ex);
        }
    }

    public DSWebException(String msg, Throwable ex)
	{
        super(msg, ex);
        if (ex != null) {
            initCause(ex);
        }
    }

    /**
     * Parameters for the error page: "message" holds the text localized for the locale.
     * Subclasses add their own entries to the map they get from here.
     */
    public Map getParameterMap(Locale locale)
	{
        Map map = new HashMap();
        String message = getLocalizedMessage(locale);
        // A null localized text becomes an empty string, so the page never gets a null "message".
        map.put("message", message != null ? message : "");
        return map;
    }

    /**
     * The stack trace of the wrapped exception, or of this one when nothing is wrapped.
     */
    protected String getStackTraceString()
	{
        // Built in memory; nothing goes to a log or the console.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
