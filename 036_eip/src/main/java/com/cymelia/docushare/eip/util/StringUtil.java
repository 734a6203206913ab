package com.cymelia.docushare.eip.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class StringUtil {

    private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

    /**
     *
     * @param string representing a String
     * @return "" if string is null otherwise String.toString()
     */
    public static String notNull(String string) {
        return (string != null?string.toString():"");
    }

    /**
     *
     * @param string representing a Integer
     * @return "" if string is null otherwise Integer.toString()
     */
    public static String notNull(Integer string) {
        return (string != null?string.toString():"");
    }

    /**
     *
     * @param string representing a float
     * @return "" if string is null otherwise Float.toString()
     */
    public static String notNull(Float string) {
        return (string != null?string.toString():"");
    }

    /**
     *
     * @param string representing a date
     * @return "" if string is null otherwise Date.toString()
     */
    public static String notNull(Date string) {
        return (string != null?string.toString():"");
    }

    /**
     *
     * @param string representing a boolean
     * @return "" if string is null otherwise Boolean.toString()
     */
    public static String notNull(Boolean string) {
        return (string != null?string.toString():"");
    }

    /**
     *
     * @param string String to be checked for null-ness
     * @param defaultString String to assign if string "String to be checked" is null
     * @return defaultString if string is null otherwise string
     */
    public static String notNull(String string, String defaultString) {
        return (string != null?string:defaultString);
    }

    /**
     *
     * @param string String to be checked for null-ness
     * @return -1 if *string* is null, the parsed int otherwise
     */
    public static int notNullInt(String string) {
        return (string != null?Integer.valueOf(string):-1);
    }

    /**
     *
     * @param string String to be parsed
     * @param defaultInt int to return if string cannot be parsed
     * @return defaultInt if string is not a valid int, the parsed int otherwise
     */
    public static int notNullInt(String string, int defaultInt) {
        int value = defaultInt;
        try {
            value = Integer.valueOf(string).intValue();
        } catch(Exception e) {
            logger.debug(e);
        }
        return value;
    }

    /**
     *
     * @param string String to be parsed
     * @return true if *string* equals "true" ignoring case, false otherwise (also when null)
     */
    public static boolean notNullBoolean(String string) {
        return (Boolean.valueOf(string));
    }

    /**
     *
     * @param string
     * @return the extension of the string passed as parameter
     */
    public static String getFileExtension(String string) {
        StringBuffer extension = new StringBuffer(string);
        extension.reverse();
        String tmp = extension.substring(0, extension.indexOf("."));
        extension = new StringBuffer(tmp);
        return extension.reverse().toString();
    }

    /**
     *
     * @param s String to be checked
     * @param defaultString return defaultString if "" or null
     * @return s, or defaultString if s is null or ""
     */
    public static String notNullOrEmpty(String s, String defaultString) {
        s = notNull(s, defaultString);
        return (s.equals("") ? defaultString : s);
    }

    /**
     *
     * @param s Object to be checked
     * @return true if s is null, "" or "null" (any case), false otherwise
     */
    public static boolean isNullOrEmpty(Object s) {
        if (s == null)
            return (true);
        String st = (String)s;
        if (st.toLowerCase().equals("null")) {
            logger.debug("Take care! Variable has StringValue: >" + s + "<");
            return (true);
        }
        if (s.equals(""))
        {
            logger.debug("Take care! Variable has StringValue: >" + s + "<");
            return (true);
        }
        return (false);
    }

    /**
     * Escape all the usual XML markup, including '&' and html entities.  This ensures that the output will be safe for
     * use in an XML (or HTML) document.  All chars > 127 are encoded as XML character references.
     * @param s The String to escape (String)
     * @return The escaped String.
     */
    public static String escapeXml(String s)
    {
        return StringEscapeUtils.escapeXml(s);
    }

    /**
     * Escape all the usual XML markup, including '&' and html entities.  This ensures that the output will be safe for
     * use in an XML (or HTML) document.  All chars > 127 are encoded as XML character references.
     * @param s The String[] to escape (String)
     * @return The escaped String[].
     */
    public static String[] escapeXml(String[] s)
    {
        if (s!=null)
            for (int i=0; i<s.length; i++)
                s[i]=StringEscapeUtils.escapeXml(s[i]);

        return s;
    }

    /**
     * Unescape all the usual XML markup, including XML character references, to UTF-16.
     * @param s The String to unescape (String).
     * @return The unescaped String.
     */
    public static String unescapeXml(String s)
    {
        return	StringEscapeUtils.unescapeXml(s);
    }

    /**
     * Unescape all the usual XML markup, including XML character references, to UTF-16.
     * @param s The String[] to unescape (String).
     * @return The unescaped String[].
     */
    public static String[] unescapeXml(String[] s)
    {
        if (s!=null)
            for (int i=0; i<s.length; i++)
                s[i]=StringEscapeUtils.unescapeXml(s[i]);

        return s;
    }

    /**
     * Escape the String in a format suitable for Javascript. Escapes any values it finds in the string "\'\"",
     * and escapes any non-ascii characters found.  This guarantees that your output is safe for use in
     * Javascript code. Note that strings with just an ampersand are better handled via escapeXml().
     * @param s The String to escape (String)
     * @return The escaped String.
     */
    public static String escapeJavaScript(String s)
    {
        return StringEscapeUtils.escapeJavaScript(s);
    }

    /**
     * Escape the String in a format suitable for Javascript. Escapes any values it finds in the string "\'\"",
     * and escapes any non-ascii characters found.  This guarantees that your output is safe for use in
     * Javascript code. Note that strings with just an ampersand are better handled via escapeXml().
     * @param s The String[] to escape (String)
     * @return The escaped String[].
     */
    public static String[] escapeJavaScript(String[] s)
    {
        if (s!=null)
            for (int i=0; i<s.length; i++)
                s[i]=StringEscapeUtils.escapeJavaScript(s[i]);

        return s;
    }

    /**
     * Unescape the java-style String.  (The inverse of escapeJavaScript()).  Returns a new String with escaped
     * characters replaced. Note that \r becomes 13 which is decimal for carriage return; \n becomes 10 which is
     * decimal for a new line.
     * @param s The String to unescape (String)
     * @return The unescaped String.
     */
    public static String unescapeJavaScript(String s)
    {
        return StringEscapeUtils.unescapeJavaScript(s);
    }

    /**
     * Unescape the java-style String.  (The inverse of escapeJavaScript(String[])).  Replaces each s[i] with its
     * unescaped version. Note that \r becomes 13 which is decimal for carriage return; \n becomes 10 which
     * is decimal for a new line.
     * @param s The String[] to unescape (String)
     * @return The unescaped String[].
     */
    public static String[] unescapeJavaScript(String[] s)
    {
        if (s!=null)
            for (int i=0; i<s.length; i++)
                s[i]=StringEscapeUtils.unescapeJavaScript(s[i]);

        return s;
    }

    /**
     * Encode the String. This simply calls URLEncoder.encode(..) using the UTF-8 encoding scheme.
     * @param s The String to encode (String)
     * @return The encoded String, or null if s is null.
     */
    public static String uriEncode(String s)
    {
        if (s!=null)
        {
            try {
                s=URLEncoder.encode(s,"utf-8");
            }
            catch (UnsupportedEncodingException e) {/* will never happen */}
        }

        return s;
    }

    /**
     * Encode the String[]. This simply calls URLEncoder.encode(..) for each item in the array using the UTF-8
     * encoding scheme.  Replaces each s[i] with its encoded version.
     * @param s The String[] to encode (String)
     * @return The same array, with encoded items.
     */
    public static String[] uriEncode(String[] s)
    {
        if (s!=null)
        {
            for (int i=0; i<s.length; i++)
            {
                try {
                    s[i]=URLEncoder.encode(s[i],"utf-8");
                }
                catch (UnsupportedEncodingException e) {/* will never happen */}
            }
        }
        return s;
    }

    /**
     * Unescape the String. That is, convert % XX to the character represented by the hex value XX. Decoding is done by
     * the URLDecoder.decode(String, String) method using the UTF-8 encoding scheme.
     * @param s The String to decode (String)
     * @return The unescaped String, or null if s is null.
     */
    public static String uriDecode(String s)
    {
        if (s!=null)
        {
            try {
                s=URLDecoder.decode(s,"utf-8");
            }
            catch (UnsupportedEncodingException e) {/* will never happen */}
        }

        return s;
    }

    /**
     * Unescape the String[]. That is, convert % XX to the character represented by the hex value XX. Decoding is done
     * by the URLDecoder.decode(String, String) method using the UTF-8 encoding scheme.  Replaces each s[i] with its
     * decoded version.
     * @param s The String[] to decode (String)
     * @return The same array, with unescaped items.
     */
    public static String[] uriDecode(String[] s)
    {
        if (s!=null)
        {
            for (int i=0; i<s.length; i++)
            {
                try {
                    s[i]=URLDecoder.decode(s[i],"utf-8");
                }
                catch (UnsupportedEncodingException e) {/* will never happen */}
            }
        }

        return s;
    }
    /**
     * Strips the domain from a remote user of the form DOMAIN_NAME\USERNAME and returns USERNAME.
     * @param s The remote user name
     * @return the part after the first backslash, or s unchanged if it has none
     */
    public static String getRemoteUserWithoutDomain(String s)
    {
        if (s ==null) return s;
        if(s.contains("\\")){
          return s.substring(s.indexOf("\\") + 1);
        }
        return s;
    }
}
