/*
 * Escapes the five XML special characters in text as entity references and, when the configuration
 * asks for it, strips characters not allowed in XML, so values can be embedded in generated
 * markup. One shared instance holds the compiled gnu.regexp patterns. Each parse overload turns
 * its input into a string and ends in the string version, which calls parsePoisonXSLTChars last.
 */
package com.cymelia.docushare.amber.util;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

public class CharToEntityReference {

    private RE greaterThan = null;
    private RE lessThan = null;
    private RE ampersand = null;
    private RE quote = null;
    private RE doubleQuote = null;
    private RE containsChars = null;

    /**
     * Created on the first getInstance call and reused afterwards, so the patterns are compiled
     * once.
     */
    private static CharToEntityReference mInstance = null;
    
    private CharToEntityReference() {
        try {
            // set up the regular expressions
            greaterThan = new RE(">");
            lessThan = new RE("<");
            ampersand = new RE("&");
            quote = new RE("'");
            doubleQuote = new RE("\"");
            containsChars = new RE(">|<|&|'|\"");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static CharToEntityReference getInstance() {
        if (mInstance == null) {
            mInstance = new CharToEntityReference();
        }
        return mInstance;
    }

    /**
     * The number is rendered in decimal first, so 42 becomes "42", which holds no special
     * characters.
     */
    public String parse(int input) {
        return parse(Integer.toString(input));
    }

    public String parse(Object input) {
        
        if (input == null)
            return null;

        return parse(input.toString());
    }

    public String parse(String input) {

        if (input == null)
            return null;

        REMatch[] reMatches = null;
        try {
            // A failure while scanning yields null rather than the input.
            reMatches = containsChars.getAllMatches(input);
        } catch (Exception ex) {
            return null;
        }

        if (reMatches == null) {
            return input;
        } else {

            // Ampersands must be replaced first; doing it later would turn the ampersand of &lt;
            // and the other new entities into &amp;.
            String newString = ampersand.substituteAll(input, "&amp;");
            newString = lessThan.substituteAll(newString, "&lt;");
            newString = greaterThan.substituteAll(newString, "&gt;");
            // Apostrophes become the numeric reference &#39;, so "it's" becomes "it&#39;s".
            newString = quote.substituteAll(newString, "&#39;");
            newString = doubleQuote.substituteAll(newString, "&quot;");

            return parsePoisonXSLTChars(newString);
        }
    }

    public String parsePoisonXSLTChars(String in) {
        StringBuffer newbuf = new StringBuffer();
        DSConfig config =
            ConfigManager.getInstance().getDSConfig();
        // When the flag is off, the escaped text is returned untouched.
        boolean parseIllegalChars = config.getParseIllegalCharacters();
        if (parseIllegalChars) {
            for(int i = 0; i < in.length(); i++) {
                char ch = in.charAt(i);
                // Drop control characters other than tab/newline/return, 0xFFFF and surrogates
                if((ch < 0x20 && !(ch == 0xa || ch == 0xd || ch == 0x9)) || ch > 0xFFFE || (ch >= 0xD800 && ch <= 0xDFFF)){
                System.out.println("******* removed an invalid char = " + ch + " from " +  in);
                } else {
                    newbuf.append(ch);
                }
            }
            return newbuf.toString();
        }

        return in;
    }
}
