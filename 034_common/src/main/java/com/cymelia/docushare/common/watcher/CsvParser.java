package com.cymelia.docushare.common.watcher;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * A utility to parse comma delimited strings.
 */
public class CsvParser {
	private static Logger logger = Logger.getLogger("com.cymelia.docushare.common");
	private CsvParser() { /*default constructor disabled.*/ }

	public static final int HEADER		= 0;
	public static final int CONTENT		= 1;

	public static LinkedList<String> parseOneLine(String oneLine){
		return parseOneLine(oneLine, false);
	}

	/**
	 * Parse the input string into Token according to RFC4180
	 * @param oneLine	The input string of comma delimited and/or double quoted string
	 * @param level2	The 2nd level comma delimited string
	 */
	public static LinkedList<String> parseOneLine(String oneLine, boolean level2){
		LinkedList<String> result = new LinkedList<String>();
		if (oneLine == null || oneLine.length() == 0) {
			if(logger.isDebugEnabled())
				logger.debug("CsvParser.parseOneLine("+oneLine+") returns empty LinkedList");
			return result;
		} else {
			String encoded;
			StringBuilder oneLineSB = new StringBuilder(oneLine);
			while (oneLineSB.length() > 0){
				encoded = CsvParser.extractEncodedItem(oneLineSB, level2);
				// One malformed item discards every item already parsed and the caller gets an
				// empty list, never a partial one.
				if(encoded == null) return new LinkedList<String>();//reset
				result.addLast(encoded);
			}
			if(logger.isDebugEnabled())
				logger.debug("CsvParser.parseOneLine("+oneLine+") returns LinkedList (size "+result.size()+"): "+result);
			return result;
		}
	}

	/* Returns null if the format/syntax of the input is not valid */
	private static String extractEncodedItem(StringBuilder cleanedSB, boolean level2) {
		String result = "";
		
		// A leading comma is an empty item and yields "" in normal mode; in level2 mode empty
		// items are invalid.
		if (cleanedSB.charAt(0) == ',') { // empty item
			if (level2) {
				if(logger.isInfoEnabled()) {
				    logger.info("Invalid collection title, collection title can not be null or empty.");
				}
				return null;
			}
			cleanedSB= cleanedSB.deleteCharAt(0);
		} else {
			// Uses non-short-circuit &, which is harmless here because both operands are
			// side-effect free; in level2 mode no leading spaces are stripped and quotes are not
			// treated specially.
			while (cleanedSB.length() > 0 && cleanedSB.charAt(0) == ' ' & !level2) {
				cleanedSB.deleteCharAt(0);
			}
			if (cleanedSB.length() == 0) { // only spaces were left
				return result;
			}
			if (cleanedSB.charAt(0) == '"' & !level2) {
				int currentIndex= 1;
				int nextIndex= 1;
				int length = cleanedSB.length();
				while (currentIndex < length) {
					// Searches from currentIndex, so a doubled quote "" is stepped over by the +2
					// below; for example "a""b",x returns a"b and leaves x.
					currentIndex= cleanedSB.toString().indexOf("\"", currentIndex);
					if (currentIndex < 0){ // no closing double-quote
						if(logger.isInfoEnabled()) {
						    logger.info("Problem with invalid format CSV file. Found only one double-quote delimiter.");
						}
						return null;
					}
					// A closing quote as the final character ends the item even if the remaining
					// text lacks a comma.
					if (currentIndex+ 1 == length) { // last char. 
						result= cleanedSB.substring(1, length- 1);
						nextIndex= length ;
						break;
					}
					if (cleanedSB.charAt(currentIndex+ 1) == ',') {
						result= cleanedSB.substring(1, currentIndex);
						if (currentIndex+ 2 == length) {
							nextIndex= length;
						} else {
							nextIndex= currentIndex+ 2;
						}
						break;
					} else if (cleanedSB.charAt(currentIndex+ 1) == '"') {
						currentIndex += 2;
						continue;
					} else if (cleanedSB.charAt(currentIndex+ 1) == ' ') {
						// Spaces between a closing quote and the comma are dropped; the quoted
						// value itself keeps its inner spaces.
						int endQuoteIndex= currentIndex;
						while (currentIndex+ 1 < length && cleanedSB.charAt(currentIndex+ 1) == ' ') {
							currentIndex++;
						}
						if (currentIndex+ 1 == length) { // the last char in this stream
							result= cleanedSB.substring(1, endQuoteIndex);
							nextIndex= length;
						    break;
						} else if (cleanedSB.charAt(currentIndex+ 1) == ',') {
							result= cleanedSB.substring(1, endQuoteIndex);
							if (currentIndex+ 2 == length) {
								nextIndex= length;
							} else {
								nextIndex= currentIndex+ 2;
							}
							break;
						} else {
							// invalid format
							if(logger.isInfoEnabled()) {
								logger.info("Problem with invalid format CSV file. Close double-quote that followed by space, must be further followed by delimiter or space(s) only.");
							}
							return null;
						}
					} else {
						// invalid format
						if(logger.isInfoEnabled()) {
							logger.info("Problem with invalid format CSV file. Double-quote must be in pairs in value.");
						}
						return null;
					}
				}
				result= decodeItem(result);
				cleanedSB= cleanedSB.delete(0, nextIndex);
			} else {
				// Unquoted items, the last one too, are decoded and trimmed only in normal mode.
				if (!(cleanedSB.toString().indexOf(",") < 0)) {
					int nextStartIndex= cleanedSB.toString().indexOf(",")+ 1;
					result= cleanedSB.substring(0, nextStartIndex- 1);
					cleanedSB.delete(0, nextStartIndex);
				} else {
					result= cleanedSB.toString();
					cleanedSB.setLength(0);
				}
				//Collection title should not trim.
				if (!level2) {
					result= decodeItem(result).trim();
				}
			}
		}
		return result;
	}

	/**
	 * Turns each "" into one quote; assumes quotes come in pairs, as a lone trailing quote would
	 * be kept as is.
	 */
	private static String decodeItem(String encoded) {
		if (encoded.indexOf("\"\"") < 0) {
			return encoded;
		}
		StringBuilder resultSB= new StringBuilder();
		char aChar;
		for (int i= 0; i < encoded.length(); i++) {
			aChar= encoded.charAt(i);
			if (aChar == '"') {			
				 // skip the second "
				 i++;
			}
			resultSB.append(aChar);
		}
		return resultSB.toString();
	}
}
