/*
 * Helpers for the export code: Base64 encoding and lenient decoding of text as UTF-8, removal of a
 * default port from a URL string, percent-encoding of a URL's last path segment, conversion of a
 * date string to a UTC ISO timestamp, and building an XPath string literal that can hold both
 * quote kinds. The methods share only the logger and keep no other state. Each failure path logs
 * and hands back the input unchanged instead of throwing.
 */
package com.cymelia.docushare.avalon.falcon.export.util;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ExportUtil {
	public final static String EXPORT_APPLICATION = "falcon/export";
	public final static String MESSAGES = "messages.xml";
	public final static String ISO_DATE_FORMAT = "yyyy-MM-dd";
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	/**
	 * Encodes the UTF-8 bytes with the standard Base64 alphabet and padding, so "ab" becomes
	 * "YWI=".
	 */
	public String encodeBase64(String plainText){
		byte[] bytesEncoded = Base64.getEncoder().encode(plainText.getBytes(Charset.forName("UTF-8")));
		String encodedPassword = new String(bytesEncoded, Charset.forName("UTF-8"));
		return encodedPassword;
	}
	public String decodeBase64(String encodedText) {
    	try {
			// Accepts only standard-alphabet text whose length is a multiple of four, with '='
			// padding allowed only at the end; the final group is mandatory, so an empty string
			// does not match and is returned as given.
			String base64regex = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
			Pattern pattern = Pattern.compile(base64regex);
			Matcher m = pattern.matcher(encodedText);
			if (m.find()) {
				byte[] bytesEncoded = Base64.getDecoder().decode(encodedText.getBytes(Charset.forName("UTF-8")));
				String plainTextPassword = new String(bytesEncoded, Charset.forName("UTF-8"));
				return plainTextPassword;
			} else {
				logger.debug("ExportUtil.decodeBase64: the string "+encodedText+" is not base 64 encoded. Return the same.");
				return encodedText;
			}
    	}catch (IllegalArgumentException iae) {
    		logger.debug("ExportUtil.decodeBase64: the string "+encodedText+" is not base 64 encoded (because IllegalArgumentException was thrown. Return the same. ("+iae+")");
    		return encodedText;
    	}
    	
    }
	public static String removeStandardPort(String s, String protocol, int portNum) {
	    String pn;
	    if (portNum == 80 && (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"))) {
	        pn = ":80";
	    } else if (portNum == 443 && (protocol.equalsIgnoreCase("https"))) {
	        pn = ":443";
	    } else {
	        return s;
	    }
	    // Only the first occurrence of the port text is removed.
	    int idx = s.indexOf(pn);

	    if (idx < 0) {
	        return s;
	    }

	    return s.substring(0, idx) + s.substring(idx + pn.length(), s.length());
	}
	/**
	 * Splits at the last '/', keeps everything up to and including it as is, and encodes only the
	 * remainder; with no '/' the index is -1, so the whole input is encoded.
	 */
	public static String encodingURL(String input) {
		int index = input.lastIndexOf("/");
		String firstPart = input.substring(0, index+1);
		String secondPart = input.substring(index+1);
		String encodedSecondPart = secondPart;
		try {
			// A segment shaped like "name-123?init=true" is kept verbatim, so its '?' and '=' are
			// not percent-encoded.
			if (secondPart.matches("^(.*)-([0-9]+)\\?init=true$")) {
				encodedSecondPart = secondPart;
			}else {
				// URLEncoder uses form encoding, turning spaces into '+'; those become "%20" for a
				// path segment, e.g. "a b.txt" gives "a%20b.txt", while a literal '+' was already
				// encoded as "%2B" and is unaffected.
				encodedSecondPart = URLEncoder.encode(secondPart, "UTF8").replaceAll("\\+", "%20");
			}
		}catch(Exception e) {
			encodedSecondPart = secondPart;
			logger.error("ExportUtil.encode("+secondPart+",UTF8) met exception:"+e.getMessage());
		}
		
		return firstPart+encodedSecondPart;
	}
	public static String convertDateStringToISO(String dateString, String dateFormat) {
		try {
		    // The input is read as UTC and written as UTC, so the instant is not shifted by the
		    // server's time zone; a date-only input comes out with time T00:00:00Z.
		    DateFormat inputDf = new SimpleDateFormat(dateFormat);
		    inputDf.setTimeZone(TimeZone.getTimeZone("UTC"));
		    Date dateValue = inputDf.parse(dateString);
		    DateFormat isoDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		    isoDf.setTimeZone(TimeZone.getTimeZone("UTC"));
		    logger.debug("ExportUtil.convertDateStringToISO: parsed date "+dateString+" having format "+dateFormat+" to ISO "+isoDf.format(dateValue));
		    return dateValue != null ? isoDf.format(dateValue) : dateString;
		} catch (Exception e) {
		    logger.error("ExportUtil.convertDateStringToISO: could not parse the date string "+dateString+" with format "+dateFormat+". Will use original string");
		}
		return dateString;
	}
	public static String concatQuotesForXpath(String inputString) {
		// With no quote of either kind the text is simply wrapped in single quotes, e.g. abc gives
		// 'abc'.
		if (!inputString.contains("'") && !inputString.contains("\"")) {
			return "'" + inputString + "'";
		}
		/*
		 * Breaking up the input string at " or '
		 */
		int quoteIndex = ((inputString.indexOf("'") != -1) ? inputString.indexOf("'") : inputString.indexOf("\""));
		String concatString = "concat(";
	
	    // Each pass emits the text before the quote as a single-quoted literal, then the quote
	    // itself in the opposite quote kind, then drops both from the input; ab'c yields
	    // concat('ab', "'", 'c').
	    while (quoteIndex != -1) {
	      String subString = inputString.substring(0, quoteIndex);
	      concatString += "'" + subString + "', ";
	      if (inputString.charAt(quoteIndex) == '\'') {
	        concatString += "\"\'\", ";
	      } else {
	        concatString += "'\"', ";
	      }
	      inputString = inputString.substring(quoteIndex + 1);
	      // Single quotes are searched first, so a double quote before one stays inside a
	      // single-quoted part, which XPath allows: a"b'c yields concat('a"b', "'", 'c').
	      quoteIndex = ((inputString.indexOf("'") != -1) ? inputString.indexOf("'") : inputString.indexOf("\""));
	    }
	
	    concatString += "'" + inputString + "')";
	    logger.debug("ExportUtil.concatQuotesForXpath: concat string --> " + concatString);
		return concatString;
	}
}
