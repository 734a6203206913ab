package com.cymelia.docushare.ext;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A class which represents an access log record.  An object of this
  * class serializes itself into a human-readable format for the log
  * writers. */
public class DSAccessLog implements Serializable {

  public static final String DOCUSHARE_ACCESS_LOGGER  = "DocuShare.access";
  public static final String HTTPXML_ACCESS_LOGGER    = "HTTPXML.access";
  public static final String WEBDAV_ACCESS_LOGGER     = "WebDAV.access";

  //------------------------------------------------------------
  // Constructor
  public DSAccessLog(DSHandle loginPrincipal, String userAgent,
                     String remoteAddress, String commandName,
                     String[] sessionArgs) {
    this.loginPrincipal = loginPrincipal;
    this.userAgent = userAgent;
    this.remoteAddress = remoteAddress;
    this.commandName = commandName;
    this.sessionArgs = sessionArgs;
  }

  //------------------------------------------------------------
  // Fields
  public final DSHandle loginPrincipal;
  public final String userAgent;
  public final String remoteAddress;
  /**
   * Set when the record is constructed, not when it is written out.
   */
  public final Date when = new Date();
  public final String commandName;
  public final String[] sessionArgs;

  //------------------------------------------------------------
  // Conversion to a single line String
  public String toString() {
    return toCSVString();
  }

  /**
   * Column order: date, principal, user agent, remote address, command, then one column per
   * session argument. A null field gives an empty column, and a null principal is logged as
   * <unknown>.
   */
  public String toCSVString() {
    StringBuffer buf = new StringBuffer();

    buf.append(columnString(formattedWhen()));
    buf.append(separatorChar);
    buf.append(columnString(loginPrincipal == null ? "<unknown>" :
			      loginPrincipal.toExternalForm()));
    buf.append(separatorChar);
    buf.append(columnString(userAgent));
    buf.append(separatorChar);
    buf.append(columnString(remoteAddress));
    buf.append(separatorChar);
    buf.append(columnString(commandName));
    // A null or empty argument array adds no columns, so rows can differ in column count.
    if (sessionArgs != null && sessionArgs.length > 0) {
      for (int idx=0; idx<sessionArgs.length; ++idx) {
        buf.append(separatorChar);
        buf.append(columnString(sessionArgs[idx]));
      }
    }

    return buf.toString();
  }

  /** Formats when with the shared logDateFormat, holding its lock. */
  protected String formattedWhen() {
    synchronized (logDateFormat) {
      return logDateFormat.format(when);
    }
  }

  /**
   * SimpleDateFormat is not thread-safe, and this single shared instance is used by every record,
   * so formattedWhen synchronizes on it while formatting. Locale.US keeps day and month names in English
   * whatever the default locale is.
   */
  public static final SimpleDateFormat logDateFormat = 
	new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy z", Locale.US);
  public static final char separatorChar = ',';
  public static final char quoteChar = '"';

  /**
   * Returns "" for null, the string unchanged when it holds no quote, comma, CR or LF, and
   * otherwise the string in double quotes with each inner quote doubled. For example a,"b becomes
   * "a,""b".
   */
  public static String columnString(String s) {
    if (s == null)
      return "";

    int len = s.length();
    boolean needQuote = false;

    // We need to quote the String if it contains quotes, separators or
    // line breaks; first scan through the string to see if it contains
    // anything which will prevent a token-style String
    for (int idx=0; idx<len; ++idx) {
      switch (s.charAt(idx)) {
        case quoteChar:
        case separatorChar:
        case '\n':
        case '\r':
          needQuote = true;
          break;
      }
    }

    if (needQuote) {
      StringBuffer buf = new StringBuffer();

      buf.append(quoteChar);
      for (int idx = 0; idx < len; ++idx) {
        int c = s.charAt(idx);

        switch (c) {
          // A quote inside a quoted field is written as two quotes, so one field never splits into
          // two on reading.
          case quoteChar:
            buf.append(quoteChar);
            buf.append(quoteChar);
            break;

          default:
            buf.append((char) c);
        }
      }
      buf.append(quoteChar);

      s = buf.toString();
    }

    return s;
  }

}
