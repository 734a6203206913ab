package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.impl.util.DSLogger;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DirectoryUtils {
	private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("com.cymelia.docushare.directory");
	private static final String LOG_CLASS_NAME = "";

	public String formatDsUserDn(String sDomain, String sUsername) {
		// Builds "name[domain]", e.g. "jsmith[corp]"; getUsername and getDomain split on the first
		// "[", so a username containing "[" will not round-trip.
		return new String(sUsername + "[" + sDomain + "]");
	}

	public String getUsername(String sDsDn) {
		String sUsername = null;

		if (sDsDn != null) {
			int iLeftIndex = sDsDn.indexOf("[");
			if (iLeftIndex != -1)
				sUsername = sDsDn.substring(0, iLeftIndex);
		}

		return sUsername;
	}

	public String getDomain(String sDsDn) {
		String sDomain = null;

		if (sDsDn != null) {
			int iLeftIndex = sDsDn.indexOf("[");
			if (iLeftIndex != -1)
				sDomain = sDsDn.substring(Math.min(iLeftIndex + 1, sDsDn.length() - 1), sDsDn.length() - 1);
		}

		return sDomain;
	}

	public Object convertStringToObject(String sValue, int iType) {
		final String LOG_HEADER = "convertStringToObject: ";
		Object oNewValue = null;

		switch (iType) {
			case 1: {
					try {
						// A null value maps to 0; a malformed number is logged and also becomes 0.
						oNewValue = (sValue != null) ? new Integer(sValue) : new Integer(0);
					} catch (Exception e) {
						_dscLog.error(LOG_HEADER + "Exception: return default integer");
						oNewValue = new Integer(0);
					}

					break;
				}
			case 2: {
					try {
						oNewValue = (sValue != null) ? new Float(sValue) : new Float(0);
					} catch (Exception e) {
						_dscLog.error(LOG_HEADER + "Exception: return default float");
						oNewValue = new Float(0);
					}

					break;
				}
			case 3: {
					try {
						oNewValue = (sValue != null) ? new Boolean(sValue) : new Boolean(false);
					} catch (Exception e) {
						_dscLog.error(LOG_HEADER + "Exception: return default boolean");
						oNewValue = new Boolean(false);
					}

					break;
				}
			case 4: {
					// Stands in for a missing, unparseable or failed date, so callers always get a
					// Date and never null.
					Date dAlmostNever = new Date(4102473600000L); // Jan 1,2100
					// 08:00:00 GMT

					try {
						Date dDate = null;
						if (sValue == null)
							return dAlmostNever;

						SimpleDateFormat sdfFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
						// The parse stops at the first mismatch and yields null when nothing can
						// be read; leftover characters are ignored, so "20240101120000xyz" still
						// parses.
						dDate = sdfFormatter.parse(sValue, new ParsePosition(0));
						oNewValue = (dDate != null) ? dDate : dAlmostNever;
					} catch (Exception e) {
						_dscLog.error(LOG_HEADER + "Exception: return default date");
						oNewValue = dAlmostNever;
					}

					break;
				}
			default: {
					// Any unknown type code, including 10, returns the string itself, with null
					// mapped to "".
					oNewValue = (sValue != null) ? sValue : "";
					break;
				}
		}

		return oNewValue;
	}

    /**
     * Searches for victims (findThis) and replaces them with beautiful models
     * (replaceWithThis).
     * 
     * @param findThis
     *            Substring of s you want to be gleefully replaced
     *            with something else.
     * @param replaceWithThis
     *            String you want to replace every instance of findThis with.
     * @param s
     *            The String on which you want to perform the text switcheroo.
     * @return String with case-sensitive instances of findThis replaced with replaceWithThis.
     */
    
    public static String searchAndReplace(String findThis, String replaceWithThis, String s) {
        //A variable to store the position where findThis was found in s
        int foundHere=s.indexOf(findThis);
        //If s does not contain findThis, return s unchanged
        if(foundHere==-1) return s;

        //Otherwise, set up some variables
        StringBuffer returnThis=new StringBuffer(s.length());
        int start=0;
        int length;

        do {
            //Append the text before findThis, then append replaceWithThis
            returnThis.append(s.substring(start, foundHere));
            returnThis.append(replaceWithThis);
            //Update start and foundHere to look AFTER findThis in s
            start=foundHere+findThis.length();
            // The search resumes after the whole match, so "aaa" with "aa" replaced by "b" gives
            // "ba" and matches never overlap.
            foundHere=s.indexOf(findThis,start);
            //Check to see whether findThis exists in s from start on.
        }while(foundHere!=-1);

        //To be sure you don't skip any text, append everything after the final instance of findThis
        length=s.length();
        // Copies the tail after the last match; when the string ends with a match, nothing is
        // copied.
        if (start < length) returnThis.append(s.substring(start, length));
        return returnThis.toString();
    }
}
