/*
 * Builds one CSV line for an error record by reusing the access record's fields, timestamp and
 * column quoting, adding an exception name as the second column. toCSVString rebuilds the whole
 * line rather than calling the parent's version, so any change to the column order in DSAccessLog
 * must be repeated here by hand.
 */
package com.cymelia.docushare.ext;

import com.cymelia.docushare.DSHandle;

/** A class which represents an error log record.  An object of this
  * class serializes itself into a human-readable format for the log
  * writers. */
public class DSErrorLog extends DSAccessLog {

  public static final String DOCUSHARE_ERROR_LOGGER  = "DocuShare.error";
  public static final String HTTPXML_ERROR_LOGGER    = "HTTPXML.error";
  public static final String WEBDAV_ERROR_LOGGER     = "WebDAV.error";

  //------------------------------------------------------------
  // Constructor
  public DSErrorLog(String exceptionName,
                    DSHandle loginPrincipal, String userAgent,
                    String remoteAddress, String commandName, 
                    String[] sessionArgs) {
    // The inherited when field is set while the parent is constructed, so the timestamp marks
    // creation, not formatting.
    super(loginPrincipal, userAgent, remoteAddress, commandName, sessionArgs);
    this.exceptionName = exceptionName;
  }

  //------------------------------------------------------------
  // Fields
  public final String exceptionName;

  //------------------------------------------------------------
  // Conversion to a single line String
  public String toCSVString() {
    StringBuffer buf = new StringBuffer();

    buf.append(columnString(formattedWhen()));
    buf.append(separatorChar);
    // A null exceptionName gives an empty column, and a name containing a comma, such as A,B, is
    // written wrapped in quotes.
    buf.append(columnString(exceptionName));
    buf.append(separatorChar);
    buf.append(columnString(loginPrincipal == null ? "<unknown>" :
			      loginPrincipal.toExternalForm()));
    buf.append(separatorChar);
    buf.append(columnString(userAgent));
    buf.append(separatorChar);
    buf.append(columnString(remoteAddress));
    buf.append(separatorChar);
    buf.append(columnString(commandName));
    // Each argument is its own trailing column, so line width varies; null or empty arrays add
    // none.
    if (sessionArgs != null && sessionArgs.length > 0) {
      for (int idx=0; idx<sessionArgs.length; ++idx) {
        buf.append(separatorChar);
        buf.append(columnString(sessionArgs[idx]));
      }
    }

    return buf.toString();
  }
}
