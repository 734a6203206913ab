package com.cymelia.docushare.util;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

/**
 * Escapes the five characters that are reserved in markup into entity references.
 */
public class CharToEntityReference {

    private RE greaterThan = null;
    private RE lessThan = null;
    private RE ampersand = null;
    private RE quote = null;
    private RE doubleQuote = null;
    private RE containsChars = null;
    //The mInstance object is a singleton
    private static CharToEntityReference mInstance = null;

    private CharToEntityReference() {
        // If any pattern fails to compile, the exception is only printed and that field stays
        // null, so later parse calls would fail.
        try {
	        greaterThan = new RE(">");
	        lessThan = new RE("<");
	        ampersand = new RE("&");
	        quote = new RE("'");
	        doubleQuote = new RE("\"");
	        containsChars = new RE(">|<|&|'|\"");

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * The getInstance method always returns the single instance of this class
	 * @return the shared CharToEntityReference instance
	 */
	public static CharToEntityReference getInstance() {
		// Not synchronized, so concurrent first calls can create more than one instance. The
		// instances are equivalent.
		if( mInstance == null ) {
			mInstance = new CharToEntityReference();
		}
		return mInstance;
	}

	public String parse(int input) {
		return parse(Integer.toString(input));
	}

	/**
	 * Parse takes in an object and converts reserved chars of its string form
	 * to HTML entity references
	 * @param input the object to convert
	 * @return the converted string, or null if input is null
	 */
	public String parse(Object input) {
		if ( input == null )
		{
			return null;
		}
		return parse(input.toString());
	}

	public String parse(String input) {
		if ( input == null )
		{
			return null;
		}

		REMatch[] reMatches = null;
		try {
			reMatches = containsChars.getAllMatches(input);
		} catch(Exception ex) {
			// Any matching failure returns null, the same value returned for null input.
			return null;
		}

		//If the string does not contain chars to converts, return it
		if ( reMatches == null )
		{
			return input;
		}

		// Ampersands must be replaced first, or the "&" in later entities would be escaped again,
		// for example "<" would become "&amp;lt;".
		String newString = ampersand.substituteAll(input, "&amp;");
		newString = lessThan.substituteAll(newString, "&lt;");
		newString = greaterThan.substituteAll(newString, "&gt;");
		newString = quote.substituteAll(newString, "&apos;");
		newString = doubleQuote.substituteAll(newString, "&quot;");

		return newString;
	}
}
