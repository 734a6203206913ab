package com.cymelia.docushare.avalon.debug.configs.shadow;

import java.util.regex.Pattern;

/**
 * Determines which type of string match to perform.
 * 
 */
public abstract class PatternMatcher
{
    /**
     * Parse the other parameters and create a {@link Pattern}
     * suitable for matching.
     * @param filter a regular expression
     * @param glob a glob expression
     * @param contains the string only needs to contain the contents of this parameter.
     * @return Null if should always return true ( no arguments ) or a regex that must match exactly.
     */
    public static java.util.regex.Pattern parse(String filter, String glob, String contains)
    {
        // If several parameters are set, contains wins over filter, and filter wins over glob. An
        // invalid filter makes Pattern.compile throw PatternSyntaxException.
        if (ArgUtils.isset(contains))
            return java.util.regex.Pattern.compile(parseContains(contains));
        else if (ArgUtils.isset(filter))
            return java.util.regex.Pattern.compile(filter);
        else if (ArgUtils.isset(glob))
            return java.util.regex.Pattern.compile(parseGlob(glob));
        else
            return null;
    }

    /**
     * Convert a simple contains string into a regex.
     * @param contains non-regex string
     * @return a regex that matches any string containing the quoted value
     */
    private static String parseContains(String contains)
    {
        // Quoting makes regex characters literal: "a.b" becomes ".*\Qa.b\E.*", which matches any
        // path containing "a.b".
        return ".*" + java.util.regex.Pattern.quote(contains) + ".*";
    }

    /**
     * Converts a glob pattern into a regex. Only * and ? are supported;
     * everything else is quoted and matched literally.
     * ?="."
     * *=".*"
     * The resulting regex must match the whole string.
     *
     * @param glob
     * @return The regex formed by quoting the non-glob fields
     */
    private static String parseGlob(String glob)
    {
        // For example, "*.xml" becomes "^\Q\E.*\Q.xml\E$". The \E and \Q markers are inserted
        // after the escape step, so they are not escaped themselves.
        String regex = glob;
        // escape the quote terminator found in the glob
        regex = regex.replace("\\E", "\\\\E");
        // close the quote around each wildcard and reopen it afterwards
        regex = regex.replace("*", "\\E.*\\Q");
        regex = regex.replace("?", "\\E.\\Q");
        // wrap in the quote and make sure that the path equals a full match
        return "^\\Q" + regex + "\\E$";
    }
}
