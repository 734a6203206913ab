package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.impl.util.DSLogger;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Miscellaneous utility methods for Directory Service implementation.
 */
public final class DirectoryUtils {

    private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");
    private static final String LOG_CLASS_NAME = "";

    /**
     * Return the directory server username given the domain name and
     * Docushare username. This method is used in all directory
     * service calls.
     * @param sDomain Docushare domain
     * @param sUsername Docushare username
     */
    public String formatDsUserDn (String sDomain, String sUsername) {
        // Example: domain "Sales" and user "jdoe" give "jdoe[Sales]"; getUsername and getDomain
        // parse this form.
        return new String(sUsername + "[" + sDomain + "]");
    }

    /**
     * Extracts the Docushare username from a directory server
     * username.
     * @param sDsDn Username formatted for the directory server
     * containing Docushare username and domain name.
     */
    public String getUsername (String sDsDn) {
        String sUsername = null;
        if (sDsDn != null) {
            // The first '[' splits the name, so a username that itself contains '[' is cut short.
            // Returns null when there is no '['.
            int iLeftIndex = sDsDn.indexOf("[");
            if (iLeftIndex != -1) {
                sUsername = sDsDn.substring(0, iLeftIndex);
            }
        }
        return (sUsername);
    }

    /**
     * Extracts the Docushare domain from a directory server username.
     * @param sDsDn Username formatted for the directory server
     * containing Docushare username and domain name.
     */
    public String getDomain (String sDsDn) {
        String sDomain = null;
        if (sDsDn != null) {
            int iLeftIndex = sDsDn.indexOf("[");
            if (iLeftIndex != -1) {
                // Drops the last character, assumed to be ']': "jdoe[Sales]" gives "Sales".
                // Math.max keeps the end index valid for input like "jdoe[", which gives an empty
                // string.
                sDomain = sDsDn.substring(iLeftIndex+1, Math.max(iLeftIndex+1, sDsDn.length()-1));
            }
        }
        return (sDomain);
    }
    
    /** Convert a String value to an Object based on a type code.
     * 
     * @param iType 1 integer, 2 float, 3 boolean, 4 date, 22 BigDecimal, 23 long; any other is a string.
     */
    public Object convertStringToObject ( String sValue, int iType) {
        String LOG_HEADER = LOG_CLASS_NAME+"convertStringToObject: ";
        
        Object oValue = null;
        // Null input maps to the type's zero value, and unparsable input is logged and also maps
        // to that default, so this never returns null.
        switch (iType) {
        case 1:
            try {
                oValue = (sValue != null) ? (Object)(new Integer(sValue)) : (Object)(new Integer(0));
            }
            catch (Exception e) {
                _dscLog.error(LOG_HEADER + "Exception: return default integer");
                oValue = new Integer(0);
            }
            break;

        case 2:
            try {
                oValue = (sValue != null) ? (Object)(new Float(sValue)) : (Object)(new Float(0.0F));
            }
            catch (Exception e) {
                _dscLog.error(LOG_HEADER + "Exception: return default float");
                oValue = new Float(0.0F);
            }
            break;

        case 23:
            try {
                oValue = (sValue != null) ? (Object)(new Long(sValue)) : (Object)(new Long(0L));
            }
            catch (Exception e) {
                _dscLog.error(LOG_HEADER + "Exception: return default long");
                oValue = new Long(0L);
            }
            break;

        case 22:
            try {
                oValue = (sValue != null) ? (Object)(new BigDecimal(sValue)) : (Object)(new BigDecimal("0.0"));
            }
            catch (Exception e) {
                _dscLog.error(LOG_HEADER + "Exception: return default BigDecimal");
                oValue = new BigDecimal("0.0");
            }
            break;

        case 3:
            try {
               // The Boolean string constructor does not throw; any text other than "true", in any
               // case, gives false.
               oValue = (sValue != null) ? (Object)(new Boolean(sValue)) : (Object)(new Boolean(false));
            }
            catch (Exception e) {
                _dscLog.error(LOG_HEADER + "Exception: return default boolean");
               oValue = new Boolean(false);
            }
            break;

        case 4:
            // Fallback used for null or unparsable dates; the comment marks it as a "never" value.
            Date d = new Date(4102473600000L); // "never"
            try {
            	if (sValue == null)
            	{
            		oValue = d;
            		break;
            	}
            	
                Date dTemp = null;
                SimpleDateFormat sdfFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
                // Parsing with a ParsePosition returns null instead of throwing on bad input, and
                // only a matching prefix is needed, so trailing characters are ignored. Example:
                // "20240131235959" parses as that local date and time.
                dTemp = sdfFormatter.parse(sValue, new ParsePosition(0));
                oValue = (dTemp != null) ? (Object)dTemp : (Object)d;
            }
            catch (Exception e) {
                _dscLog.error(LOG_HEADER + "Exception: return default date");
               oValue = d;
            }
            break;

            default:
            // Unknown type codes return the string as is, with null becoming an empty string.
            oValue = (sValue != null) ? sValue: "";
            break;
            
        } // switch
        return oValue;
    } // convertStringToObject
    
      /**
       * Replaces all occurrences in a string with another string
       */
      public static String searchAndReplace( String findThis, 
                                             String replaceWithThis, 
                                             String s ) {
          int foundHere = s.indexOf( findThis );
          // An empty search string returns the input unchanged; without this check the loop would
          // never advance. A null argument throws.
          if ( foundHere == -1 || findThis.length() == 0 ) {
              return s;
          }
      	int start = 0;
      	StringBuffer returnThis = new StringBuffer(s.length());
      	do
      	{
      		returnThis.append(s.substring(start, foundHere));
      		returnThis.append(replaceWithThis);
      		// Searching resumes after the replaced text, so a replacement containing the search
      		// string is not replaced again. Example: replace "a" with "aa" in "aba" gives "aabaa".
      		start = foundHere + findThis.length();
              foundHere = s.indexOf( findThis, start);
          } while ( foundHere != -1 );
      	int length = s.length();
      	if (start < length)
      		returnThis.append(s.substring(start, length));
      	return returnThis.toString();
      }
 
} // DirectoryUtils
