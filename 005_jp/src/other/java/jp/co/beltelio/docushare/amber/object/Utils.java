/*
 * Static helpers for request handling that read typed values out of argument maps, parse and
 * format ISO-style dates, parse XML, escape strings for URLs, HTML, JavaScript and XML text, join
 * strings, and split a query string into a map. The argument readers throw
 * VDFInvalidArgumentException carrying the argument name and the offending value when a value is
 * missing or malformed. parseQueryString maps each name to a String, or to a Set when the name
 * repeats. Both percent-encoders hand code points above 0xFFFF to
 * appendPercentEncodedSupplementary. The class has no fields, so nothing is kept between calls,
 * and every date formatter is created per call.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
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
 * Utilities that are shared amongst different klasses.
 */
public abstract class Utils {

    /**
     * Made private to stop accidental instantiation
     */
    private Utils() {
        // not reached
    }
    /**
     * @param argsmap
     *        args Map
     * @param name
     *        argument name
     * @return int
     * @throws VDFInvalidArgumentException
     *         invalid args
     */
    static public int getIntArg( Map argsmap, String name ) throws VDFInvalidArgumentException {
        // Any object is accepted because only its toString is parsed, so an Integer value works as
        // well as the string "12".
        Object value = argsmap.get( name );
        if ( ( value == null ) || value.equals( "" ) ) {
            throw new VDFInvalidArgumentException( name, value );
        }

        try {
            // Integer.parseInt does not trim, so " 12" fails while "-12" gives -12; values beyond
            // the int range fail too and are reported like any other bad value.
            return Integer.parseInt( value.toString() );
        } catch (NumberFormatException e) {
            throw new VDFInvalidArgumentException( name, value );
        }

    }
    /**
     * @param argsmap
     *        args Map
     * @param name
     *        argument name
     * @return boolean
     * @throws VDFInvalidArgumentException
     *         invalid args
     */
    static public boolean getBooleanArg( Map argsmap, String name ) throws VDFInvalidArgumentException {
        Object value = argsmap.get(name);
        // Unlike the three-argument overload, an absent value is an error here rather than a
        // default.
        if ( value == null ) {
            throw new VDFInvalidArgumentException(name, value);
        }

        String v = value.toString();

        // Matching is exact and case-sensitive: "True", "1" and the empty string all reach the
        // throw below.
        if (v.equals("true")) {
            return true;
        }
        if (v.equals("false")) {
            return false;
        }

        throw new VDFInvalidArgumentException(name, value);
    }

    /**
     * @param argsmap
     *        args Map
     * @param name
     *        argument name
     * @param defaultValue boolean
     * @return boolean
     * @throws VDFInvalidArgumentException
     *         invalid args
     */
    static public boolean getBooleanArg( Map argsmap, String name, boolean defaultValue ) throws VDFInvalidArgumentException {
        Object value = argsmap.get(name);
        // Only a missing key falls back to the default; a present but unrecognised value such as
        // "yes" still throws.
        if ( value == null ) {
            return defaultValue;
        }

        String v = value.toString();

        if (v.equals("true")) {
            return true;
        }
        if (v.equals("false")) {
            return false;
        }

        throw new VDFInvalidArgumentException(name, value);
    }

    /**
     * @param argsmap
     *        args Map
     * @param name
     *        argument name
     * @return String
     * @throws VDFInvalidArgumentException
     *         invalid args
     */
    static public String getStringArg( Map argsmap, String name ) throws VDFInvalidArgumentException {
        Object value = argsmap.get(name);
        // Only null and the exact empty string are rejected; a value of spaces passes unchanged,
        // and non-String values come back through toString.
        if ( ( value == null ) || value.equals( "" ) ) {
            throw new VDFInvalidArgumentException( name, value );
        }
        return value.toString();
    }

    /**
     * @param argsmap
     *        args Map
     * @param name
     *        argument name
     * @return Date
     * @throws VDFInvalidArgumentException
     *         invalid args
     */
    static public Date getDateArg( Map argsmap, String name ) throws VDFInvalidArgumentException {
        Object value = argsmap.get( name );
        return getDate( value, name );
    }

    /**
     * @param value
     *        Value
     * @param name
     *        Argument name
     * @return Date
     * @throws VDFInvalidArgumentException
     *         invalid args
     */    static public Date getDate( Object value, String name ) throws VDFInvalidArgumentException {
        if ( ( value == null ) || value.equals( "" ) ) {
            throw new VDFInvalidArgumentException( name, value );
        }

        // One ParsePosition serves all three attempts: a failed SimpleDateFormat.parse leaves the
        // index at 0 and sets only the error index, so each later attempt still starts at the
        // beginning.
        ParsePosition pos = new ParsePosition( 0 );
        
        // ISO dateTime format
        final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
        
        // Patterns go from most to least detailed because parse stops where its pattern ends and
        // ignores the rest; trying the date-only pattern first would match the date and silently
        // drop any time. Parsing is lenient and uses the default time zone.
        Date d = sdf.parse( value.toString(), pos );
        if ( d != null ) {
            return d;
        }
        
        // without seconds
        final SimpleDateFormat sdf1 = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm" );
        
        // Reached when a value ends at the minutes, failing the first pattern at the missing
        // second colon.
        Date d2 = sdf1.parse( value.toString(), pos );
        if ( d2 != null ) {
            return d2;
        }
        
        // without time
        final SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd" );
        
        // A plain year-month-day value fails both earlier patterns at the missing 'T' and is read
        // here as midnight in the default time zone.
        Date d3 = sdf2.parse( value.toString(), pos );
        if ( d3 != null ) {
            return d3;
        }
        // Any value without a leading year-month-day, such as "yesterday", ends up here.
        throw new VDFInvalidArgumentException( name, value );
    }

    static public String formatISODateTime( Date dateTime ) {
        // Z writes the offset without a colon, such as +0900, in the JVM default zone; a formatter
        // per call means no SimpleDateFormat instance is shared across threads.
        DateFormat isoDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ" );
        return isoDateFormat.format( dateTime );
    }

    static public String formatISODate( Date date ) {
        // Rendered in the default time zone, so the same instant can show a different day
        // elsewhere.
        DateFormat isoDateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
        return isoDateFormat.format( date );
    }

    /**
     * @param xmlString
     *        xml string
     * @return Document
     * @throws VDFInvalidArgumentException
     *         invalid xml
     */
    static public Document parseXML( String xmlString ) throws VDFInvalidArgumentException {
        try {
            // Both parse failures become VDFInvalidArgumentException, with the XML text passed
            // where other helpers pass an argument name and the cause's message as the value; the
            // stack trace is printed to standard output first.
            return JDOMUtil.jdomParse( xmlString );
        } catch (JDOMException je) {
            je.printStackTrace(System.out);
            throw new VDFInvalidArgumentException( xmlString, je.getMessage() );
        } catch (IOException ioe) {
            ioe.printStackTrace(System.out);
            throw new VDFInvalidArgumentException( xmlString, ioe.getMessage() );
        }
    }

    static public void append_or_escape_url( StringBuffer buffer, String s, String slashEscape, String spaceEscape ) {
        // Passes no extra characters to percent-encode, so only the fixed rules of the
        // five-argument form apply.
        append_or_escape_url( buffer, s, slashEscape, spaceEscape, null );
    }

    /**
     * Append or escape URI syntactical components
     */
    static public void append_or_escape_url( StringBuffer buffer, String s, String slashEscape, String spaceEscape, String otherEscape ) {
        // Each character takes the first matching branch: listed otherEscape characters are
        // percent-encoded, then <, >, &, " and ' become numeric entities, letters, digits and a
        // fixed set of marks pass through, and the rest is percent-encoded as UTF-8. A null
        // spaceEscape or slashEscape keeps that character as is. For example "a b/c&d" with "+"
        // and "%2F" becomes "a+b%2Fc&#38;d". s must not be null.
        int len = s.length();
        for ( int i = 0; i < len; i++ ) {
            int ch = s.charAt( i );
            char c = (char)ch;

            // Being tested first, otherEscape overrides every later rule for characters below
            // 0x7f, for example forcing '/' to %2f whatever slashEscape says.
            if ( (otherEscape != null) && (ch < 0x7f) && (otherEscape.indexOf(ch) != -1) ) { buffer.append('%'); buffer.append(Integer.toHexString(ch));

            } else if ( ch == '<'  ) { buffer.append( "&#60;" );
            } else if ( ch == '>'  ) { buffer.append( "&#62;" );
            } else if ( ch == '&'  ) { buffer.append( "&#38;" );
            } else if ( ch == '"'  ) { buffer.append( "&#34;" );
            } else if ( ch == '\'' ) { buffer.append( "&#39;" );

            } else if ( 0x41 <= ch && ch <= 0x5a ) { buffer.append( c );          // alpha
            } else if ( 0x61 <= ch && ch <= 0x7a ) { buffer.append( c );          // alpha
            } else if ( 0x30 <= ch && ch <= 0x39 ) { buffer.append( c );          // digit
            } else if ( ch == 0x20 ) { if (spaceEscape != null) { buffer.append( spaceEscape ); } else { buffer.append( ' ' ); }
            } else if ( ch == 0x2f ) { if (slashEscape != null) { buffer.append( slashEscape ); } else { buffer.append( c ); }
            } else if ( ch == 0x3f ) { buffer.append( c );                        // ?
            } else if ( ch == 0x3d ) { buffer.append( c );                        // =
            } else if ( ch == 0x2d ) { buffer.append( c );                        // -
            } else if ( ch == 0x5f ) { buffer.append( c );                        // _
            } else if ( ch == 0x2e ) { buffer.append( c );                        // .
            } else if ( ch == 0x21 ) { buffer.append( c );                        // !
            } else if ( ch == 0x7e ) { buffer.append( c );                        // ~
            } else if ( ch == 0x2a ) { buffer.append( c );                        // *
            } else if ( ch == 0x27 ) { buffer.append( c );                        // '
            } else if ( ch == 0x28 ) { buffer.append( c );                        // (
            } else if ( ch == 0x29 ) { buffer.append( c );                        // )
            } else if ( ch == 0x3a ) { buffer.append( c );                        // :

            } else if ( ch <= 0x7f ) {
                // Remaining ASCII becomes % plus lowercase hex: '#' (0x23) gives %23 and '%' gives
                // %25.
                buffer.append('%');
                buffer.append(Integer.toHexString(ch));

            } else if ( ch <= 0x7ff ) {
                // Two-byte UTF-8: the high bits go in a 110xxxxx lead byte and the low six in a
                // 10xxxxxx byte, so é (0xE9) gives %c3%a9.
                buffer.append('%');
                buffer.append(Integer.toHexString(0xc0 | ( ch >> 6)));
                buffer.append('%');
                buffer.append(Integer.toHexString(0x80 | ( ch & 0x3f)));

            } else if ( Character.isHighSurrogate( c ) && i + 1 < len && Character.isLowSurrogate( s.charAt( i + 1 ) ) ) {
                // A valid surrogate pair is combined into one code point and i is advanced past
                // the low half, so the pair yields one four-byte sequence rather than two
                // three-byte ones.
                appendPercentEncodedSupplementary( buffer, Character.toCodePoint( c, s.charAt( ++i ) ) );

            } else {
                // Other characters up to 0xFFFF take three UTF-8 bytes: € (0x20AC) gives
                // %e2%82%ac.
                buffer.append('%');
                buffer.append(Integer.toHexString(0xe0 | (ch >> 12)));
                buffer.append('%');
                buffer.append(Integer.toHexString(0x80 | ( ( ch >> 6) & 0x3f)));
                buffer.append('%');
                buffer.append(Integer.toHexString(0x80 | ( ch & 0x3f)));
            }
        }
    }

    /**
     * Appends the four percent-encoded UTF-8 bytes of a code point above 0xFFFF.
     */
    static private void appendPercentEncodedSupplementary( StringBuffer buffer, int cp ) {
        // Splits the code point into 3+6+6+6 bits behind an 11110xxx lead byte, so U+1F600 gives
        // %f0%9f%98%80. Both callers pass code points built from a valid surrogate pair, so cp is
        // at most 0x10FFFF.
        buffer.append('%');
        buffer.append(Integer.toHexString(0xf0 | (cp >> 18)));
        buffer.append('%');
        buffer.append(Integer.toHexString(0x80 | ( ( cp >> 12) & 0x3f)));
        buffer.append('%');
        buffer.append(Integer.toHexString(0x80 | ( ( cp >> 6) & 0x3f)));
        buffer.append('%');
        buffer.append(Integer.toHexString(0x80 | ( cp & 0x3f)));
    }

    /**
     * Escape entities in HTML so they can be written into a Javascript string
     */
    static public void html_to_js_escape( StringBuffer buffer, String s ) {
        int len = s.length();
        for ( int i = 0; i < len; i++ ) {
            int ch = s.charAt( i );
            char c = (char)ch;

            // Backslash-escapes slash, backslash, both quote kinds, LF and CR so the text can sit
            // inside a single- or double-quoted JavaScript literal; escaping '/' turns "</script>"
            // into "<\/script>". Tabs, < and every other character are copied unchanged.
            if ( ch == 0x2f ) { buffer.append( "\\/" );
            } else if ( ch == 0x5c ) { buffer.append( "\\\\" );
            } else if ( ch == 0x22 ) { buffer.append( "\\\"" );
            } else if ( ch == 0x27 ) { buffer.append( "\\\'" );
            } else if ( ch == 0x0a ) { buffer.append( "\\n" );
            } else if ( ch == 0x0d ) { buffer.append( "\\r" );
            } else { buffer.append( c ); }
        }
    }

    /**
     * Percent-encode characters outside printable ASCII as UTF-8 byte sequences;
     * a string made only of printable ASCII is returned unchanged.
     */
    static public String UTF8PercentEncode( String s ) {

        // Check to see if the string is OK

        boolean ok = true;

        // The first pass only looks for a character below 0x20 or above 0x7f; every branch clears
        // ok and stops there, so input of printable ASCII, 0x7f included, comes back as the same
        // String object.
        int len = s.length();
        for ( int i = 0; i < len; i++ ) {
            int ch = s.charAt( i );
            if ( ch < 0x20 || ch > 0x7f ) {
                if ( ch < 0x20 ) {

                    // control characters must be escaped
                    ok = false;
                    break;

                } else if ( ch <= 0x7ff ) {

                    // non-ASCII characters are encoded as "%<hex><hex>" UTF-8 escapes
                    ok = false;

                } else {
                    ok = false;
                }
                break;
            }
        }

        // All is OK, so return what was passed in (which is not necessarily what would be returned from below)

        if ( ok ) return s;

        // Not OK, so we must process the URI

        StringBuffer sb = new StringBuffer();
        // Printable ASCII such as spaces and % is copied unchanged, so "café 1" becomes "caf%c3%a9
        // 1".
        for ( int i = 0; i < len; i++ ) {
            int ch = s.charAt(i);
            char c = (char)ch;
            if ( ch < 0x20 || ch > 0x7f ) {
                // Same byte layout as append_or_escape_url: ñ (0xF1) gives %c3%b1, a surrogate
                // pair goes through appendPercentEncodedSupplementary, and other characters take
                // three bytes.
                if ( ch <= 0x7ff ) {
                    sb.append('%');
                    sb.append(Integer.toHexString(0xc0 | ( ch >> 6)));
                    sb.append('%');
                    sb.append(Integer.toHexString(0x80 | ( ch & 0x3f)));
                } else if ( Character.isHighSurrogate( c ) && i + 1 < len && Character.isLowSurrogate( s.charAt( i + 1 ) ) ) {
                    appendPercentEncodedSupplementary( sb, Character.toCodePoint( c, s.charAt( ++i ) ) );
                } else {
                    sb.append('%');
                    sb.append(Integer.toHexString(0xe0 | (ch >> 12)));
                    sb.append('%');
                    sb.append(Integer.toHexString(0x80 | ( ( ch >> 6) & 0x3f)));
                    sb.append('%');
                    sb.append(Integer.toHexString(0x80 | ( ch & 0x3f)));
                }
            } else {
                sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * Escape XML special characters in text.
     * @param buffer the buffer

     * @param s the text
     */
    static public void append_or_escape_text( StringBuffer buffer, String s ) {
        // Only <, > and & get named entities and " becomes &#34;; the apostrophe is copied
        // unchanged, unlike in append_or_escape_url, which writes &#39;.
        int len = s.length();
        for ( int i = 0; i < len; i++ ) {
            char c = s.charAt( i );
            switch ( c ) {
            case '<':
                buffer.append( "&lt;" );
                break;
            case '>':
                buffer.append( "&gt;" );
                break;
            case '&':
                buffer.append( "&amp;" );
                break;
            case '"':
                buffer.append( "&#34;" );
                break;
            default:
                buffer.append( c );
            }
        }
    }

    static public String join( String[] parts, String separator ) {
        // A null or empty array gives the empty string; elements must not be null, since each
        // one's length is read below.
        if (parts == null) {
            return "";
        }

        if (parts.length == 0) {
            return "";
        }

        int totalLen = 0;
        // A null separator counts as length 0, and any zero-length separator takes the plain
        // concatenation loop.
        int separatorLen = (separator == null)?0:separator.length();
        int partCount = parts.length;
        for( int i = 0; i < partCount; i++ ) {
            totalLen += parts[i].length();
        }

        // The buffer is sized exactly: {"a","bc","d"} with ", " needs 4 characters of parts plus 2
        // separators of 2, so capacity 8 for "a, bc, d".
        if (partCount > 1) {
            totalLen += (partCount - 1) * separatorLen;
        }

        StringBuffer buf = new StringBuffer(totalLen);
        if (separatorLen > 0) {
            for( int i = 0; i < partCount; i++ ) {
                if (i > 0) {
                    buf.append(separator);
                }
                buf.append(parts[i]);
            }
        } else {
            for( int i = 0; i < partCount; i++ ) {
                buf.append(parts[i]);
            }
        }

        return buf.toString();
    }

    static public Map parseQueryString( String resource ) {
        // Only text after the first '?' is parsed; a resource without '?' yields an empty, mutable
        // map.
        int q = resource.indexOf("?");
        if (q == -1) {
            return new HashMap();
        }

        String queryString = resource.substring(q+1);

        // ';' splits pairs only when no '&' occurs at all, so "x?a=1;b=2" gives {a=1, b=2}, while
        // "x?a=1;b=2&c=3" splits on '&' and leaves a with the value "1;b=2".
        if ( queryString.indexOf("&") == -1 ) {
            return parseQueryString( queryString, ";" );
        } else {
            return parseQueryString( queryString, "&" );
        }

    }

    static private Map parseQueryString( String queryString, String separator ) {

        Map map = new HashMap();
        // StringTokenizer drops empty tokens, so "a=1&&b=2" or a trailing separator adds no entry;
        // splitting happens before decoding, so an encoded %26 stays inside its value.
        Enumeration en = new StringTokenizer( queryString, separator );
        while (en.hasMoreElements()) {
            String pair = (String) en.nextElement();
            // Splits at the first '=', so "k=a=b" gives k the value "a=b"; URLDecoder also turns
            // '+' into a space.
            int split = pair.indexOf( '=' );
            String name = null;
            String value = null;
            try {
                if ( split == -1 ) {
                    // not an error, though broadly does not comply with
                    // anything specified in rfc3986 or for x-www-form-urlencoded
                    name = URLDecoder.decode( pair, "UTF-8" );
                    value = "";
                } else {
                    name = URLDecoder.decode( pair.substring( 0, split ), "UTF-8" );
                    value = URLDecoder.decode( pair.substring(split + 1), "UTF-8" );
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new RuntimeException("can't happen: UTF-8 unsupported?" + e);
            }

            // A repeated name turns the entry into a HashSet: "a=1&a=2&a=1" leaves a mapped to {1,
            // 2}, losing order and duplicates, so readers of the map must handle either a String
            // or a Set.
            Object oldValue = map.get( name );
            if ( oldValue == null ) {
                map.put( name, value );
            } else if ( oldValue instanceof String ) {
                Set set = new HashSet();
                set.add( (String)oldValue );
                set.add( value );
                map.put( name, set );
            } else if ( oldValue instanceof Set ) {
                Set set = (Set)oldValue;
                set.add( value );
            } else {
                // Only Strings and Sets are ever stored, so this branch cannot be reached.
                throw new RuntimeException("can't happen: unexpected object " + oldValue + " found in parseQueryString");
            }
        }

        return map;
    }


}
