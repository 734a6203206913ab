/*
 * Wraps failures from reading a VDF (SAX errors, VDF parser errors and I/O errors) as one
 * exception type whose message key sits under the "vdf_parse." prefix, or as an error carrying
 * only a key of its own. getLocalizedMessage picks the text to show, and getParameterMap fills the
 * parameters for the "ParseError" page named by getErrorPageName.
 */
package jp.co.beltelio.docushare.amber;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.vdf.parser.ParseException;

import org.xml.sax.SAXParseException;

/**
 * This class encapsulates specific parsing exceptions.
 *
 */
public class VDFParseException extends VDFException {

    /**
     * Name used to access errors page.
     */
    public static final String PAGE_NAME = "ParseError";

    /** I18N key prefix for VDF parsing exception messages */
    private static final String KEY_PREFIX = "vdf_parse.";

    // Errors

    public static final String invalid_cdata = "invalid_cdata";

    public static final String illegal_child = "illegal_child";

    public static final String no_viewdef = "no_viewdef";

    public static final String double_else = "double_else";

    public static final String io_exception = "io_exception";

    public static final String parse_exception = "parse_exception";

    private String vdfTrace;


    public VDFParseException(String messageKey) {
        super(KEY_PREFIX, messageKey);
    }

    public VDFParseException(SAXParseException ex, String vdfName) {
        // SAX errors pass on their line and column numbers; the ParseException and IOException
        // constructors pass 0 for both.
        super(ex, KEY_PREFIX, parse_exception, vdfName, ex.getLineNumber(), ex.getColumnNumber());
    }

    public VDFParseException(ParseException ex, String vdfName) {
        super(ex, KEY_PREFIX, parse_exception, vdfName, 0, 0);
    }

    public VDFParseException(ParseException ex) {
        super(ex, KEY_PREFIX, parse_exception, null, 0, 0);
    }

    public VDFParseException(IOException ex, String vdfName) {
        super(ex, KEY_PREFIX, parse_exception, null, 0, 0);
    }

    public String getLocalizedMessage(Locale locale) {
        // A wrapped detail's own message wins, then the localized text for the message key, and
        // only then the superclass message.
        if (detail != null) {
            return detail.getMessage();
        }
        if (getMessageKey() != null) {
            return getResourceString(KEY_PREFIX, getMessageKey(), locale);
        }
        return super.getMessage();
    }

    public String getErrorPageName() {
        return PAGE_NAME;
    }

    /** Returns parameters used to create the error page */
    public Map getParameterMap(Locale locale) {
        Map map = super.getParameterMap(locale);
        Throwable t = getDetail();
        if ((t != null) && (t instanceof Exception)) {
            Exception e = (Exception)t;
            map.put("detail", e);
            // SAX errors are shown with toString rather than getMessage, unlike other wrapped
            // exceptions.
            if (e instanceof SAXParseException) {
                map.put("detail_message", e.toString());
            }
            else {
                map.put("detail_message", e.getMessage());
            }
        }
        else {
            // When there is no wrapped Exception, the page still receives a detail_message key,
            // set to an empty string.
            map.put("detail_message", "");
        }
        return map;
    }
}
