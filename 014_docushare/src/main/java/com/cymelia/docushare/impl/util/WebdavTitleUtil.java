/*
 * Converts between an item's title, handle and MIME type and a WebDAV file name of the form
 * title(handle).extension. constructWebdavTitle builds that name by turning whitespace into
 * spaces, stripping any extension the title already carries for the content type, optionally
 * sanitising it with sanitizeTitle and stripHtml, then appending the handle in parentheses and an
 * extension chosen through getFileExtensions. parseWebdavTitle splits such a name back into title,
 * handle and extension. All methods are static and share one logger.
 */
package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSMimeType;

public class WebdavTitleUtil {

  /**
   * Debug messages are built only after isDebugEnabled, so the string concatenation is skipped
   * otherwise.
   */
  private static DSLogger _dscLog = DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
  private static final String LOG_CLASS_NAME = "WebdavTitleUtil.";


  /**
   * Returns an array of title, handle and extension, where handle and extension may be null. For
   * Report(Document-12).pdf this gives Report, Document-12 and pdf. For notes(x).tar.gz the last
   * dot gives gz, and notes(x).tar does not end in a parenthesis, so the title is notes(x).tar
   * with a null handle.
   */
  public static String[] parseWebdavTitle(String webdav_title) throws DSException{

    final String LOG_HEADER=LOG_CLASS_NAME+"parseWebdavTitle: ";

    String[] parsedTitle = new String[3];
    String title = null;
    String handle = null;
    String extension = null;

    if (webdav_title == null) {
      throw new DSException(DSException.INVALID_DATA, "webdav_title may not be null");
    }

    if (_dscLog.isDebugEnabled()) {
      _dscLog.debug(LOG_HEADER+"parsing webdav title: "+webdav_title);
    }
    //First parse out the extension
    String titleWithNoExtension = null;

    int lastDotIndex = webdav_title.lastIndexOf(".");
    // Only the last dot counts, so a name without a dot gets a null extension and a trailing dot
    // gives an empty one.
    if (lastDotIndex > -1) {
      extension = webdav_title.substring(lastDotIndex+1);
      titleWithNoExtension = webdav_title.substring(0, lastDotIndex);
    } else {
      titleWithNoExtension = webdav_title;
    }

    if (_dscLog.isDebugEnabled()) {
      _dscLog.debug(LOG_HEADER+"webdav_title with no extension: "+titleWithNoExtension);
    }

    //Now parse out the handle.
    if (titleWithNoExtension.endsWith(")") && titleWithNoExtension.lastIndexOf("(") > -1) {
      // The handle lies between the last '(' and the closing ')' that ends the text, and
      // everything before that '(' is the title.
      int openParensIndex = titleWithNoExtension.lastIndexOf("(");
      int closeParensIndex = titleWithNoExtension.lastIndexOf(")");

      handle = titleWithNoExtension.substring(openParensIndex+1, closeParensIndex);
      title = titleWithNoExtension.substring(0, openParensIndex);
    } else {
      title = titleWithNoExtension;
    }

    if (_dscLog.isDebugEnabled()) {
      _dscLog.debug(LOG_HEADER+"title: "+title+", handle: "+handle+", extension: "+extension);
    }

    parsedTitle[0] = title;
    parsedTitle[1] = handle;
    parsedTitle[2] = extension;
    return parsedTitle;

  }


  /**
   * Inverse of parseWebdavTitle: the title, then (handle) when uniqueFilename is set, then the
   * extension. For title Report.pdf, handle Document-12 and a content type whose extensions are
   * pdf, the known extension is stripped, the handle added and .pdf restored, giving
   * Report(Document-12).pdf.
   */
  public static String constructWebdavTitle(String title, String handle, String contentType, DSMimeType[] mimeTypes, char subChars, char[] disallowedChars, boolean sanitizeTitle, boolean stripHtml, boolean uniqueFilename, boolean autoExtension ) throws DSException{

    final String LOG_HEADER=LOG_CLASS_NAME+"constructWebdavTitle: ";
    if (_dscLog.isDebugEnabled()) {
      _dscLog.debug(LOG_HEADER+"Constructing webdav title with sanitized titles: "+sanitizeTitle +", Unique filename: "+uniqueFilename +", Auto Extension: "+autoExtension);
      if (autoExtension)
        _dscLog.debug(LOG_HEADER+"ContentType: "+contentType);
    }

    if (title == null) {
      throw new DSException(DSException.INVALID_DATA, "title may not be null");
    }
    //replace whitespace characters in the title, they are not wanted in the webdav name
     title = filterSpecialChar(title);

    String[] fileExtensions = getFileExtensions(contentType, mimeTypes);
    String existingExtension = null;

    //If the title already ends with one of the known extensions for the content type, strip it so it is added once at the end.
    //A title ending in an extension not known for the content type keeps it, and may get a second one added.

    StringBuffer sb = new StringBuffer();

    // Only extensions listed for the content type are recognised; the first match in list order
    // wins, and only the text after the last dot is removed.
    if (title.indexOf(".") > -1) {
      if (fileExtensions != null) {
        for (int i = 0; i < fileExtensions.length; i++) {
          if (title.endsWith("."+fileExtensions[i])) {
            existingExtension = fileExtensions[i];
            break;
          }
        }
      }

      if (existingExtension != null) {
          title = title.substring(0, title.lastIndexOf("."));
      }
    }

    // A DSException from sanitizing, such as one for a null disallowedChars array, is swallowed
    // and the unsanitized title is used instead.
    if (sanitizeTitle) {
      try{
        sb.append(sanitizeTitle(title, subChars, disallowedChars, stripHtml));
      }
      catch(DSException dse){
        //fall back to the unsanitized title
        sb.append(title);
      }
    } else {
      sb.append(title);
    }
    if(uniqueFilename){
      sb.append("(");
      sb.append(handle);
      sb.append(")");
    }

    // A stripped extension is always put back, even when autoExtension is false; autoExtension
    // only adds the first known extension when the title had none of them.
    if (existingExtension != null) {
      if(sb.toString().endsWith("."+existingExtension)) {
        //do nothing
      } else {
        sb.append(".");
        sb.append(existingExtension);
      }
    } else if((autoExtension) && (fileExtensions != null)) {
      if(sb.toString().endsWith("."+fileExtensions[0])) {
        //do nothing
      } else {
        sb.append(".");
        sb.append(fileExtensions[0]);
      }
    }

    if (_dscLog.isDebugEnabled()) {
      _dscLog.debug(LOG_HEADER+"webdav_title: "+sb.toString());
    }

    return sb.toString();
  }

  /**
   * Replaces each regex whitespace character (space, tab, newline, carriage return, form feed,
   * vertical tab) with a plain space, logging at info level only when something changed.
   */
  private static String filterSpecialChar(String entry)
  {
      final String LOG_HEADER=LOG_CLASS_NAME+"filterSpecialChar(): ";

      String title= entry;

      //replace all whitespace characters by space character
      title   = entry.replaceAll("\\s", " ");

      if (!entry.equals(title))
      {
         _dscLog.info(LOG_HEADER+"Removed special char, new title: "+title);
      }

      return title;
  }



  /**
   * Removes each '<' together with everything up to the next '>' after it, rescanning from the
   * start after each cut: a<b>c<d>e becomes ace. An unmatched '<' stops the loop and stays in the
   * result, along with everything after it.
   */
  public static String stripHtml(String title) throws DSException {

    String stripped_title = title;

    if (title == null) {
      throw new DSException(DSException.INVALID_DATA, "title may not be null");
    }

    //remove each '<' up to the next '>' after it
    int startChar = stripped_title.indexOf('<');
    int endChar = stripped_title.indexOf('>', startChar);
    while ((startChar > -1) && (endChar > -1)) {

		stripped_title = stripped_title.substring(0, startChar) + stripped_title.substring(endChar + 1);
		startChar = stripped_title.indexOf('<');
		endChar = stripped_title.indexOf('>', startChar);

    }

    return stripped_title;

  }

  /**
   * Strips tags first when stripHtml is set, then replaces every occurrence of each disallowed
   * character with subChar, in array order. A null title is rejected by stripHtml with
   * INVALID_DATA, or, without stripping and with at least one disallowed character, fails in the
   * loop and is rethrown as INTERNAL_ERROR.
   */
  public static String sanitizeTitle(String title, char subChar, char[] disallowedChars, boolean stripHtml) throws DSException{

    final String LOG_HEADER=LOG_CLASS_NAME+"sanitizeTitle: ";

    String sanitized_title = title;

    if (disallowedChars == null) {
      throw new DSException(DSException.INVALID_DATA, "disallowed characters may not be null");
    }

    if (stripHtml) {
      sanitized_title = stripHtml(sanitized_title);
    }

    try {
      for (int i = 0; i < disallowedChars.length; i ++) {
        sanitized_title = sanitized_title.replace(disallowedChars[i], subChar);
      }
    } catch(Exception e) {
      if (_dscLog.isEnabledFor(DSLevel.ERROR)) {
        _dscLog.error(LOG_HEADER+"Exception thrown while sanitizing the title, reason: "+e.getMessage());
      }
      throw new DSException(DSException.INTERNAL_ERROR, "Exception thrown while sanitizing the title, reason: "+e.getMessage());
    }

    return sanitized_title;
  }

  /**
   * Returns the extensions of the first mime type whose type equals contentType, or null if there
   * is none or mimeTypes is null.
   */
  public static String[] getFileExtensions(String contentType, DSMimeType[] mimeTypes) {
    String[] fileExtensions = null;

    if ((mimeTypes != null)) {
      for (int i = 0; i < mimeTypes.length; i++) {
        // Exact, case-sensitive match on the type; the first match ends the search, and no match
        // leaves the result null.
        if (mimeTypes[i].getType().equals(contentType)) {
          fileExtensions = mimeTypes[i].getExtensions();
          break;
        }

      }

      //for msword, swap the last "doc" entry into the first position
      if(("application/msword".equalsIgnoreCase(contentType)) && (fileExtensions != null) && (!fileExtensions[0].equals("doc"))){
        int docIndex = 0;
        for (int i = 0; i < fileExtensions.length; i++) {
          if(fileExtensions[i].equals("doc")){
            docIndex = i;
          }
        }
        if(docIndex >0 ){
          String firstExtension = fileExtensions[0];
          fileExtensions[0] = fileExtensions[docIndex];
          fileExtensions[docIndex] = firstExtension;
        }
      }
    } else {
      return fileExtensions;
    }
    return fileExtensions;
  }

}
