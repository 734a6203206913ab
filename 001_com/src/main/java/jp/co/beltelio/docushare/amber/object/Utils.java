/*
 * Static helpers for request arguments, dates, XML, escaping and query strings. The typed argument
 * readers look up a name in a map and throw VDFInvalidArgumentException when the value is missing,
 * empty or malformed. Three escaping routines target different outputs: URLs inside HTML,
 * JavaScript strings and HTML text. The UTF-8 percent encoders share one helper for characters
 * above 0xFFFF. The query string parser turns a URL's query into a map in which a repeated name
 * maps to a Set instead of a String.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.ValidateDateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * Argument parsing, escaping and query string utilities
 *
 *
 */
public abstract class Utils
{
    /**
     * The private constructor blocks instantiation, so only the static methods are used.
     */
    private Utils() {
    }


    public static int getIntArg(Map argsmap, String name)
            throws VDFInvalidArgumentException {
        Object value = argsmap.get(name);
        // An empty string counts as missing; other values go through toString, so Integer 5 reads
        // as 5, while " 5" fails to parse and throws.
        if (value == null || value.equals("")) {
            throw new VDFInvalidArgumentException(name, value);
        }
        else {
            try {
                return Integer.parseInt(value.toString());
            }
            catch (NumberFormatException e) {
                throw new VDFInvalidArgumentException(name, value);
            }
        }
    }

    public static boolean getBooleanArg(Map argsmap, String name)
            throws VDFInvalidArgumentException {
        Object value = argsmap.get(name);
        if( value == null ) {
                throw new VDFInvalidArgumentException(name, value);
        }
        
        String v = value.toString();
        // Matching is exact and case-sensitive: only "true" and "false" are accepted, and "TRUE"
        // or "" throws.
        if (v.equals("true"))
        {
            return true;
        } else if (v.equals("false"))
        {
            return false;
        }
        else
        {
            throw new VDFInvalidArgumentException(name, value);
        }
    }

    public static boolean getBooleanArg(Map argsmap, String name,
            boolean defaultValue) throws VDFInvalidArgumentException {
        Object value = argsmap.get(name);
        // Only absence yields the default; a present but invalid value, including "", still
        // throws.
        if (value == null) {
            return defaultValue;
        }
        else {
            String v = value.toString();
            if (v.equals("true")) {
                return true;
            }
            else if (v.equals("false")) {
                return false;
            }
            else {
                throw new VDFInvalidArgumentException(name, value);
            }
        }
    }

    public static String getStringArg(Map argsmap, String name)
            throws VDFInvalidArgumentException {
        Object value = argsmap.get(name);
        if (value == null || value.equals("")) {
            throw new VDFInvalidArgumentException(name, value);
        }
        else {
            return value.toString();
        }
    }

    public static Date getDateArg(Map argsmap, String name)
            throws VDFInvalidArgumentException {
        Object value = argsmap.get(name);
        return getDate(value, name);
    }

    public static Date getDate(Object value, String name) throws VDFInvalidArgumentException {
        // The patterns are tried from most to least specific, so a value with only year, month and
        // day fails the first two patterns and matches the third. A failed parse leaves pos at
        // index 0, so each attempt starts at the beginning. The ParseException caught below can
        // come only from validateDate; it is printed, and a VDFInvalidArgumentException is thrown
        // instead.
        if (value == null || value.equals("")) {
            throw new VDFInvalidArgumentException(name, value);
        }
        else {
            ParsePosition pos = new ParsePosition(0);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date date = sdf.parse(value.toString(), pos);
                if (date != null) {
                    return ValidateDateUtil.validateDate(date, sdf, sdf.toPattern(), value.toString());
                } else {
                    sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    date = sdf.parse(value.toString(), pos);
                    if (date != null) {
                        return ValidateDateUtil.validateDate(date, sdf, sdf.toPattern(), value.toString());
                    } else {
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                        date = sdf.parse(value.toString(), pos);
                        if (date != null) {
                            return ValidateDateUtil.validateDate(date, sdf, sdf.toPattern(), value.toString());
                        }
                    }
                }
            }
            catch (ParseException e) {
                e.printStackTrace(System.out);
            }
            throw new VDFInvalidArgumentException(name, value);
        }
    }
    
    /**
     * Each call builds its own formatter, so callers share no SimpleDateFormat state; the time is
     * written in the JVM's default time zone.
     */
    public static String formatISODateTime(Date dateTime) {
    	// Z writes the offset without a colon, for example +0900.
    	DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    	return isoDateFormat.format(dateTime);
    }
    
    public static String formatISODate(Date date) {
    	DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	return isoDateFormat.format(date);
    }


    /**
     * Both parse failures are printed to standard output and rethrown as
     * VDFInvalidArgumentException, carrying the XML text and the parser message.
     */
    public static Document parseXML(String xmlString)
            throws VDFInvalidArgumentException {
        try {
            return JDOMUtil.jdomParse(xmlString);
        }
        catch (JDOMException je) {
            je.printStackTrace(System.out);
            throw new VDFInvalidArgumentException(xmlString, je.getMessage());
        }
        catch (IOException ioe) {
            ioe.printStackTrace(System.out);
            throw new VDFInvalidArgumentException(xmlString, ioe.getMessage());
        }
    }


    /**
     * Same as the five-argument form, with no extra characters forced into percent escapes.
     */
    public static void append_or_escape_url(StringBuffer buffer, String s,
            String slashEscape, String spaceEscape) {
        append_or_escape_url(buffer, s, slashEscape, spaceEscape, null);
    }

    public static void append_or_escape_url(StringBuffer buffer, String s,
            String slashEscape, String spaceEscape, String otherEscape) {
        char c;
        int ch;

        int len = s.length();
        for (int i = 0; i < len; ++i) {
            ch = s.charAt(i);
            c = (char) ch;
            // Characters listed in otherEscape take precedence over every later rule, as lowercase
            // hex escapes; for example otherEscape "?" turns '?' into "%3f".
            if (otherEscape != null && ch < 127 && otherEscape.indexOf(ch) != -1) {
                buffer.append('%');
                buffer.append(Integer.toHexString(ch));
            }
            else if (ch == '<')
                buffer.append("&#60;");
            else if (ch == '>')
                buffer.append("&#62;");
            else if (ch == '&')
                buffer.append("&#38;");
            else if (ch == '"')
                buffer.append("&#34;");
            else if (ch == '\'')
                buffer.append("&#39;");
            else if ('A' <= ch && ch <= 'Z')
                buffer.append(c);
            else if ('a' <= ch && ch <= 'z')
                buffer.append(c);
            else if ('0' <= ch && ch <= '9')
                buffer.append(c);
            else if (ch == ' ') {
                // With a null spaceEscape the space is copied literally, and likewise a null
                // slashEscape keeps '/'.
                if (spaceEscape != null)
                    buffer.append(spaceEscape);
                else
                    buffer.append(' ');
            }
            else if (ch == '/') {
                if (slashEscape != null)
                    buffer.append(slashEscape);
                else
                    buffer.append(c);
            }
            else if (ch == '?') {
                buffer.append(c);
            }
            else if (ch == '=') {
                buffer.append(c);
            }
            else if (ch == '-' || ch == '_' || ch == '.' || ch == '!' ||
                    ch == '~' || ch == '*' || ch == '\'' || ch == '(' ||
                    ch == ')' || ch == ':') {
                buffer.append(c);
            }
            else if (ch <= 0x007f) {
                buffer.append('%');
                buffer.append(Integer.toHexString(ch));
            }
            else if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(s.charAt(i + 1))) {
                appendPercentEncodedSupplementary(buffer, Character.toCodePoint(c, s.charAt(++i)));
            }
            else if (ch <= 0x07FF) {
                // Two-byte UTF-8: 'é' (0xE9) gives 0xc0|3 and 0x80|0x29, that is "%c3%a9".
                buffer.append('%');
                buffer.append(Integer.toHexString(0xc0 | ch >> 6));
                buffer.append('%');
                buffer.append(Integer.toHexString(0x80 | ch & 0x3f));
            }
            else {
                // Three-byte UTF-8 for the rest of the BMP: U+3042 gives "%e3%81%82"; an unpaired
                // surrogate also lands here.
                buffer.append('%');
                buffer.append(Integer.toHexString(0xe0 | ch >> 12));
                buffer.append('%');
                buffer.append(Integer.toHexString(0x80 | ch >> 6 & 0x3f));
                buffer.append('%');
                buffer.append(Integer.toHexString(0x80 | ch & 0x3f));
            }
        }
    }

    /**
     * Escapes text for a JavaScript string literal; escaping '/' turns "</" into "<\/", so the
     * string cannot close an enclosing script element.
     */
    public static void html_to_js_escape(StringBuffer buffer, String s) {
        char c;
        int ch;
        int len = s.length();
        for (int i=0; i < len; ++i) {
            ch = s.charAt(i);
            c = (char) ch;
            if (ch == '/'){
                buffer.append("\\/");
            } else if(ch == '\\') {
                buffer.append("\\\\");
            } else if(ch == '\"') {
                buffer.append("\\\"");
            } else if (ch == '\'') {
                buffer.append("\\'");
            } else if (ch == '\n') {
                buffer.append("\\n");
            } else if (ch == '\r') {
                buffer.append("\\r");
            } else {
                buffer.append(c);
            }
        }
    }

    /**
     * Appends the four percent-encoded UTF-8 bytes of a code point above 0xFFFF.
     */
    private static void appendPercentEncodedSupplementary(StringBuffer buffer, int cp) {
        // For example U+1F600 gives 0xf0, 0x9f, 0x98 and 0x80, that is "%f0%9f%98%80".
        buffer.append('%');
        buffer.append(Integer.toHexString(0xf0 | cp >> 18));
        buffer.append('%');
        buffer.append(Integer.toHexString(0x80 | cp >> 12 & 0x3f));
        buffer.append('%');
        buffer.append(Integer.toHexString(0x80 | cp >> 6 & 0x3f));
        buffer.append('%');
        buffer.append(Integer.toHexString(0x80 | cp & 0x3f));
    }

    /**
     * Percent-encodes the UTF-8 bytes of characters outside the range 0x20-0x7F
     * @param str the string to encode
     * @return the string itself if nothing needs encoding, otherwise the encoded string
     */
    public static String UTF8PercentEncode(String str) {
        // The scan stops at the first character outside 0x20 to 0x7F, and each such character
        // means the string needs encoding; 0x7F itself is kept literal here, unlike
        // append_or_escape_url.
        boolean needEncode = false;
        int ch;
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            ch = str.charAt(i);
            if(ch >= 0x20 && ch <= 0x007F) {
                continue;
            } else if(ch < 0x20) {
                needEncode = true;
            } else if(ch <= 0x07FF) {
                needEncode = true;
            } else {
                needEncode = true;
            }
            break;
        }
        if (! needEncode) {
            // The same instance comes back unchanged, so no buffer is allocated for plain ASCII
            // text.
            return str;
        }
        
        StringBuffer sb = new StringBuffer();
        char c;
        
        for (int i = 0; i < len; ++i) {
            ch = str.charAt(i);
            c = (char) ch;
            if (ch >= 0x20 && ch <= 0x007F) {
                sb.append(c);
            } else if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(str.charAt(i + 1))) {
                appendPercentEncodedSupplementary(sb, Character.toCodePoint(c, str.charAt(++i)));
            } else if (ch <= 0x07FF) {
                sb.append('%');
                sb.append(Integer.toHexString(0xc0 | ch >> 6));
                sb.append('%');
                sb.append(Integer.toHexString(0x80 | ch & 0x3f));
            } else { 
                sb.append('%');
                sb.append(Integer.toHexString(0xe0 | ch >> 12));
                sb.append('%');
                sb.append(Integer.toHexString(0x80 | ch >> 6 & 0x3f));
                sb.append('%');
                sb.append(Integer.toHexString(0x80 | ch & 0x3f));
            }
        }
        return sb.toString();
    }



    /**
     * Only four characters are replaced; a single quote passes through, so the output suits
     * element text and double-quoted attributes.
     */
    public static void append_or_escape_text(StringBuffer buffer, String s) {
        char c;
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            c = s.charAt(i);
            switch (c) {
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '&':
                    buffer.append("&amp;");
                    break;
                case '"':
                    buffer.append("&#34;");
                    break;
                default:
                    buffer.append(c);
            }
        }
    }

    public static String join(String[] parts, String separator) {
        // A null or empty array gives ""; a null separator counts as none, while a null element
        // throws NullPointerException while the length is summed.
        if (parts == null || parts.length == 0) {
            return "";
        }
        int totalLen = 0;
        int separatorLen = separator == null ? 0 : separator.length();
        int partCount = parts.length;
        for (int i=0; i<partCount; ++ i) {
            totalLen += parts[i].length();
        }
        if (partCount > 1) {
            // The exact length is computed up front; for example {"a","b","c"} with ", " sizes the
            // buffer to 3+2*2=7 and yields "a, b, c".
            totalLen += ((partCount - 1) * separatorLen);
        }
        StringBuffer buf = new StringBuffer(totalLen);
        if (separatorLen > 0) {
            for (int j=0; j<partCount; ++ j) {
                if (j > 0) buf.append(separator);
                buf.append(parts[j]);
            }
        }
        else {
            for (int j=0; j<partCount; ++ j) {
                buf.append(parts[j]);
            }
        }
        return buf.toString();
    }
    
    public static Map parseQueryString(String resource) {
        // Without '?' the map is empty. The separator is '&' if it appears anywhere in the query,
        // else ';': "x?a=1;b=2" gives a=1 and b=2, but "x?a=1&b=2;c" gives b="2;c".
        int q = resource.indexOf("?");
        if (q == -1) {
            return new HashMap();
        }
        else {
            String queryString = resource.substring(q+1);
            if (queryString.indexOf("&") == -1) {
                return parseQueryString(queryString, ";");
            }
            else {
                return parseQueryString(queryString, "&");
            }
        }
    }
    
    private static Map parseQueryString(String queryString, String separator) {
        Map map = new HashMap();
        // StringTokenizer drops empty tokens, so "a=1&&b=2" yields two pairs; a pair without '='
        // maps its name to "".
        for (Enumeration en = new StringTokenizer(queryString, separator);
             en.hasMoreElements(); )
        {
            String pair = (String) en.nextElement();
            int split = pair.indexOf('=');
            String name=null, value=null;
            try {
                if (split == -1) {
                    name = URLDecoder.decode(pair, "UTF-8");
                    value = "";
                }
                else {
                    // Only the first '=' splits, so "a=b=c" maps a to "b=c"; URLDecoder also turns
                    // '+' into a space.
                    name = URLDecoder.decode(pair.substring(0, split), "UTF-8");
                    value = URLDecoder.decode(pair.substring(split+1), "UTF-8");
                }
            }
            catch (UnsupportedEncodingException e) {
    			throw new RuntimeException("can't happen: UTF-8 unsupported?"+e);
            }
            // A second value for a name replaces the String with a HashSet, so callers must handle
            // both types. Duplicates collapse and order is lost: "a=1&a=2&a=1" gives {"1","2"}.
            Object oldValue = map.get(name);
            if (oldValue == null) {
                map.put(name, value);
            }
            else {
                if (oldValue instanceof String) {
                    Set set = new HashSet();
                    set.add((String) oldValue);
                    set.add(value);
                    map.put(name, set);
                }
                else if (oldValue instanceof Set) {
                    Set set = (Set) oldValue;
                    set.add(value);
                }
                else {
                    throw new RuntimeException("can't happen: unexpected object "+oldValue+" found in parseQueryString");
                }
            }
        }
        return map;
    }

             
}
