package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.LinkedList;

/**
 * Static helpers that split a CSV line into fields; level 1 handles quoted fields, level 2 splits
 * plain comma lists.
 */
public class FileCabinetCsvParser {
  /********************************************
   *                CONSTANTS
   ********************************************/
  /**
   * HEADER is the level used to parse the header line of the CSV file.
   */
  public static final int HEADER = 0;

  /**
   * CONTENT is the level used to parse a content line of the CSV file.
   */
  public static final int CONTENT = 1;

  /****************************************
   *           CLASS VARIABLES            *
   ****************************************/
  /**
   * DSLogger instance, for logging purpose.
   */
  private static DSLogger mDSLogger ;



  /**
   * Private constructor to avoid FileCabinetCsvParser
   * be instanciated. All methods in this class are static.
   * One must call FileCabinetCsvParser.METHODNAME to call them.
   */
  private FileCabinetCsvParser(){
  }


  /**
   * Parses a CSV line into its individual elements.
   * Each element is decoded before being inserted.
   * This method is called when parsing a line with <code>oneLine</code>
   * a level 1 string ; that is, a line that elements delimited by comma
   * whereby elements may contain comma.
   *
   * @param oneLine          (input) String to be parsed
   * @return LinkedList      where each element is field delimited.
   *                         Field are trimmed to get rid of white space.
   *                         They are coded as stated in RFC4180
   *                         (comma are found at level 2 only,
   *                         doublequotes may be doubled).
   */
  public static LinkedList parseOneLine(String oneLine) {
    // just a call the other parseOneLine method
    // and let it level=1
    int level=1 ;
    // level is fixed at 1, so this always parses at level 1.
    return (parseOneLine(oneLine, level==2)) ;
  } //end of public static LinkedList parseOneLine(String oneLine)



  /**
   * Parses a CSV line into its individual elements.
   * Each element is decoded before being inserted.
   * <code>level2</code> indicates the level to which the line
   * is being parsed: level 1 (<code>level2=false</code>) for "full CSV line",
   * level 2 (<code>level2=true</code>) for a "field of a CSV line".
   *
   * @param oneLine          (input) String to be parsed
   * @param level2           (input) true to parse at level 2, false for level 1.
   * @return LinkedList      where each element is field delimited.
   *                         Field are trimmed if level=1 to get rid of
   *                         white space.
   *                         They are coded as stated in RFC4180
   *                         (comma are found at level 2 only,
   *                         doublequotes may be doubled).
   */
  public static LinkedList parseOneLine(String oneLine, boolean level2) {
    LinkedList result = new LinkedList() ;

    String encoded ;
    // Null and empty input both give an empty list.
    if ((oneLine == null) || (oneLine.length() == 0)) {
      logDebug("FileCabinetCsvParser.parseOneLine("+oneLine+") returns empty LinkedList");
      return (result) ;
    }
    else {
      // loop to extract items
      StringBuffer oneLineSB = new StringBuffer(oneLine) ;
      while (oneLineSB.length() > 0) {
        // Each call consumes one field plus its comma from the front of the buffer.
        encoded = extractEncodedItem(oneLineSB, level2) ;
        // One bad field empties the whole result, so callers cannot tell a malformed line from an
        // empty one.
        if (encoded == null){
          // there was an error, we return an empty linkedlist
          return (new LinkedList());
        } else {
          // item is decoded
          result.addLast(encoded) ;
        }
      }
      logDebug("FileCabinetCsvParser.parseOneLine("+oneLine + ") returns LinkedList (size "+result.size()+"): " + result);
      return (result) ;
    }
  }  // END of public static LinkedList parseOneLine(String oneLine, boolean level2) {



  /**
   * Parses a String (on StringBuffer format)
   * and return the first encoded (delimited)
   * item within.
   * The string is assumed to be a level2 CSV field value
   * (comma separated values) but may be a level0
   * (without any delimiter or decoding)
   *
   * @param cleanedSB        (input/output) String to be parsed
   * @param level2           (input) true to parse at level 2, false for level 1.
   * @return String          the item, trimmed if in level 1,
   *                         decoded if necessary.
   *                         May be an empty string, eventually
   *                         when there was no item left, or null
   *                         if there was an error.
   */
  private static String extractEncodedItem(StringBuffer cleanedSB, boolean level2) {
    String result = "" ;
    // At level 1 a leading comma yields an empty field, so ",a" gives "" and "a"; at level 2 it
    // rejects the whole line.
    if (cleanedSB.charAt(0) == ',') {
      // special case, the first char is a delimiter, no further
      // parsing should be performed.
      if (level2) {
        // in level 2, an empty value is a nonsense.
        logInfo("Invalid collection title, collection title can not be null or empty.");
        return (null) ;
      } else {
        // 1) returns an empty string, remove the coma
        cleanedSB = cleanedSB.deleteCharAt(0) ;
        result = "" ;
      }

    } else {
      // regular parsing
      // remove first character if blank (ONLY in level 1)
      while ((cleanedSB.length() > 0) && (cleanedSB.charAt(0) == ' ') & (! level2))
        cleanedSB.deleteCharAt(0) ;
      // At level 1 leading spaces are stripped first; an all-space remainder yields an empty
      // field.
      if ((cleanedSB.length() > 0) && (cleanedSB.charAt(0) == '\"') & (! level2)) {
        // a doublequote is found
        // look for next coma not preceded by double quote
        // or end of line
        int currentIndex = 1 ;
        int nextIndex = 1 ; // see if does not have to be 0.
        int length = cleanedSB.length() ;
        while (currentIndex < length) {
          // extract nextItem until doublequote delimiter
          currentIndex = cleanedSB.toString().indexOf("\"", currentIndex) ;
          if (currentIndex < 0) {
            // looks that there is an unmatched double-quote
            logInfo("Problem with invalid format CSV file. Found only one double-quote delimiter.") ;
            return (null) ;
          } else if ((currentIndex+1) == length) {
            // found a double-quote at the end of the string.
            // 3) item is found -> item is set, cut.
            result = cleanedSB.substring (1, length-1) ;
            // Closing quote is the last character, so the whole remainder is consumed.
            nextIndex = length ;
            break ;
          } else if (cleanedSB.charAt(currentIndex+1) == ',') {
            // item is found -> item is set, cut.
            result = cleanedSB.substring (1, currentIndex) ;
            if ((currentIndex+2) == length){
              // A trailing comma after the last field is consumed without adding another empty
              // field, so "\"a\"," yields only "a".
              nextIndex = length ; // if comma is the last character in string
            } else {
              nextIndex = currentIndex+2 ;
            }
            break ;
          } else if (cleanedSB.charAt(currentIndex+1) == '\"') {
            // this is a pair of doublequote
            // continue search
            currentIndex++ ;
            // Skips both quotes of a doubled pair, so "\"a\"\"b\"" continues past the pair and
            // yields a"b.
            currentIndex++ ;
          } else if (cleanedSB.charAt(currentIndex+1) == ' ') {
            // look ahead for any spaces
            // any delimiter removes all content from front of string
            int endQuoteIndex = currentIndex ;
            // Spaces after a closing quote are allowed only before a comma or the end of the line.
            while (((currentIndex+1) < length) &&
                    (cleanedSB.charAt(currentIndex+1) == ' ')) {
              currentIndex++ ;
            }
            if ((currentIndex+1) == length) {
              // only spaces follow the closing double-quote
              result = cleanedSB.substring(1, endQuoteIndex) ;
              nextIndex = length ;
              break ;
            } else if (cleanedSB.charAt(currentIndex+1) == ',') {
              // there was enough space to get rid of
              result = cleanedSB.substring(1, endQuoteIndex) ;
              if ((currentIndex+2) == length){
                nextIndex = length ; // if comma is the last character in string
              } else {
                nextIndex = currentIndex+2 ;
              }
              break ;
            } else {
              // there is a violation
              logInfo("Problem with invalid format CSV file. Close double-quote that followed by space, must be further followed by delimiter or space(s) only.") ;
              return (null) ;
            }

          } else {
            // a lone double-quote inside a quoted value
            logInfo("Problem with invalid format CSV file. Double-quote must be in pairs in value.") ;
            // A single quote inside the value followed by anything else is an error.
            return (null) ;
          }
        } // end of while loop that looks for end of field

        // decode result
        result = decodeItem(result) ;
        // remove nextitem from StringBuffer
        cleanedSB = cleanedSB.delete(0, nextIndex) ;
      } else {
        // this level0 String does not begin by doublequote
        // look for the first comma
        if (cleanedSB.toString().indexOf(",") < 0) {
          // at the end of the string.
          result = cleanedSB.toString() ;
          if (! level2) {
            // no need to trim a "level 2" string
            result = decodeItem(result).trim() ;
          }
          // make sure there will not be any more result to be extracted
          cleanedSB.setLength(0) ;
        } else {
          // there is a comma in part of the buffer.
          // Find it, then extract everything within.
          // cut cleanedSB accordingly
          int nextStartIndex = cleanedSB.toString().indexOf(",") + 1 ;
          // Unquoted field runs up to the first comma; at level 1 it is decoded and trimmed, at
          // level 2 kept as is.
          result = cleanedSB.substring(0, nextStartIndex-1) ;
          if (! level2) {
            // no need to trim a "level 2" string
            result = decodeItem(result).trim() ;
          }
          cleanedSB.delete(0, nextStartIndex) ;
        }
      } // end cases generiques
    } // END of cases with non-empty strings
    // At level 1 the last unquoted field is decoded and trimmed like the others.
    return (result) ;
  }  // END of private static String extractEncodedItem(StringBuffer cleanedSB, boolean level2)


  /**
   * Decodes the String. Thus replaces double-quote
   * with a single double quote.
   * this function is used only for decoding level1
   * string.
   *
   * @param encoded           (input) String
   * @return String           level 1 CSV decoded String.
   */
  private static String decodeItem(String encoded) {
    if (encoded.indexOf("\"\"") < 0) {
      // includes case with no quote
      return (encoded) ;
    } else {
      // there are DQ pairs, decode them
      StringBuffer resultSB = new StringBuffer() ;
      char aChar ;
      for (int i=0; i < encoded.length(); i++) {
        aChar = encoded.charAt(i) ;
        // Skipping the character after any quote turns each doubled quote into one; a lone quote
        // also swallows the next character.
        if (aChar == '\"') i++ ;
        resultSB.append(aChar) ;
      }
      return (resultSB.toString()) ;
    }
  }  // END of private static String decodeItem(String encoded)




  /********************************************
  *                LOGGING Methods             *
  ********************************************/

  /**
  * This method sets the DSLogger destination we may used
  * for debugging or issue report to the customer.
  *
  * @param l                (input) DSLogger instance.
  */
  public static void setDSLogger(DSLogger l) {
    // A null argument keeps the current logger rather than clearing it.
    if (l != null)
      mDSLogger = l ;
  } // END of public static void setDSLogger(DSLogger l)

  /**
   * This method logs durable information.
   * Nothing is logged if no DSLogger was set.
   *
   * @param str              (input) String message
   */
  private static void logInfo(String str) {
    if (mDSLogger != null) {
      mDSLogger.info(str) ;
    }
  } // END of private static void logInfo(String str)




  /**
   * This method logs debug level information.
   * The message will not be printed if there us no
   * specified DSLogger.
   *
   * @param str              (input) String message
   */
  private static void logDebug(String str) {
    if (mDSLogger != null) {
      mDSLogger.debug(str) ;
    }
  } // END of private static void logDebug(String str)




}
