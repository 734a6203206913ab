/*
 * Loads a locale's subscription message file from the installation's messages directory as a
 * property resource bundle, and formats messages and dates from it. The constructor sets the
 * locale first, because setSDF reads its date patterns from the bundle that setLocale loads.
 * Messages are looked up by key, single quotes are doubled so MessageFormat keeps them literally,
 * and a missing key yields a caller-supplied default. Debug output goes to standard output and is
 * gated by isLoggable against one static level shared by all instances. A separate label map
 * translates keys to display labels, falling back to the key itself.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.impl.DSMainConstants;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.Level;

public class MessageFileImpl {
  static final Level       _DEBUG      = Level.DEBUG;
  static final Level       _TRACE      = Level.TRACE;
  static final Level       _ERROR      = Level.ERROR;
  static final Level       _WARN       = Level.WARN;
  static final Level       _INFO       = Level.INFO;
  private static Level     _logLevel   = Level.INFO;
  protected static final String messageBase = DSMainConstants.DOCUSHARE_DIR +
      File.separator + "messages" + File.separator + "SubscriptionMessages";
  private static final String _pfix = "";

  private PropertyResourceBundle _res = null;
  private Locale _locale =  null;
  private String mfilename = ""; // for debug
  private SimpleDateFormat sdf      = null;
  private SimpleDateFormat sdsf     = null;

  // all labels
  private HashMap labelMap = new HashMap();
  /**
   * Names and labels are paired by index, so lbls must be at least as long as clss; a null label
   * maps the name to itself.
   */
  protected void resetLabels(String[] clss, String[] lbls) {
    labelMap.clear();
    for( int i = 0; i < clss.length; i++)
      labelMap.put(clss[i], (lbls[i]==null?clss[i]:lbls[i]));
  }
  protected String getLabel( String key) {
    String l = (String)labelMap.get(key);
    return (l==null?key:l);
  }

  public static void setLogger(Level level) {
    _logLevel = level;
    System.out.print( " MessageFileImpl loglevel set to "
                      +level.toString() + ".");
  }

  public MessageFileImpl(String l) {
    setLocale(l);
    // initial for date format for this locale
    setSDF(l);
  }

  protected String getMessage(String key) {
    // A null locale first loads the file for the JVM default locale. A missing key throws
    // MissingResourceException, which the formatting overloads turn into their default.
    if (_locale == null) setLocale(Locale.getDefault().toString());
    return _res.getString(key);
   
  }

  protected String getMessage(String key, String value) {
    return getMessage(key, new Object[] { value },key);
  }

  protected String getMessage(String key, String value, String def ) {
    return getMessage(key, new Object[] { value },def);
  }
  
   protected String getMessage(String key, Object[] params) {
    return getMessage(key, params,key);
  }
  protected Locale getLocale() {
    if (_locale==null) setLocale(Locale.getDefault().toString());
    return _locale;
  }
  public static boolean isLoggable( Level p) {
    // With TRACE set, only DEBUG is suppressed; with INFO, both DEBUG and TRACE are suppressed;
    // any other level lets everything through. Levels are compared by identity against the log4j
    // constants.
    if (_logLevel == Level.TRACE)
      if (p == Level.DEBUG) return false;
    if (_logLevel == Level.INFO) { // default info: debug/trace are not logged
      if (p == Level.DEBUG || p == Level.TRACE) return false;
    }
    return true;
  }

  public void setSDF(String l) { // load specific date/time format title
    String en_sdf = "";
    if (l == null) {
      if (isLoggable( _DEBUG))
        System.out.println("*1249** dbg.MsgImpl.setSDF() null locale, skip alter date format.");
      return;
    }
    // Only en_US uses the dedicated patterns. If either key is missing, the exception is printed
    // and control falls through to the generic patterns.
    if (l.equalsIgnoreCase("en_US")) {
      if (isLoggable( _DEBUG))
        System.out.println("*1249** dbg.MsgImpl.setSDF(enUS) locale is set to " + l);
      try {
        sdf  = new SimpleDateFormat (_res.getString(en_sdf+"intro.text.date_time_format_en_US"), getLocale());
        sdsf = new SimpleDateFormat (_res.getString(en_sdf+"intro.text.date_short_format_en_US"), getLocale());
        return;
      }
      catch (Exception exp) {
        System.out.println("*1249** err.MsgImpl.setSDF(enUS) caught "+exp.toString());
      }
    }
    // fall back to use locale.property date format
    if (isLoggable( _TRACE))
      System.out.println("*1249** tr.MsgImpl.setSDF(" + l
        + ") use messagefile's default date/time format - "+en_sdf+"intro.text.date_time_format." );
    // These generic keys must exist; if they don't, the exception propagates to the caller.
    sdf = new SimpleDateFormat(_res.getString(en_sdf+"intro.text.date_time_format"), getLocale() );
    sdsf = new SimpleDateFormat(_res.getString(en_sdf+"intro.text.date_short_format"), getLocale());
  }

  public SimpleDateFormat getSDF() { return  sdf; }
  public SimpleDateFormat getSDSF() { return  sdsf; }

  protected boolean setLocale(String l) {
    int us = l.indexOf('_');
    // The string is split at the first underscore, so "fr_CA" becomes language fr with country CA,
    // and "de" becomes language de only.
    _locale = (us < 0) ? new Locale(l) : new Locale(l.substring(0, us), l.substring(us + 1));
    String filename = "";
    File mf = null;
    // Only the language part picks the file: for "fr_CA" it tries
    // SubscriptionMessages_fr.properties, then SubscriptionMessages.properties, then
    // SubscriptionMessages_en.properties unless l itself is "en".
    filename = messageBase + "_" + _locale.getLanguage()+".properties";
    mf = new File(filename);
    if (mf.exists()) {
      if (isLoggable( _DEBUG)) System.out.println
        ("mfile.setLocale(setMFileBundle) find localized "
          +filename + " as property resource bundle.");
    }
    else { // look without local
      if (isLoggable( _DEBUG)) System.out.println
        ("mfile.setLocale(setMFileBundle) fail to find localized mf=" + filename);
      System.out.println("mfile.setLocale() failed to locate "
        +filename + ", try without language specific one");
      filename = messageBase+".properties";
      mf = new File(filename);
      if (mf.exists()) {
        if (isLoggable( _DEBUG)) System.out.println
          ("mfile.setLocale() find default "+ filename + " as property resource bundle.");
      }
      else {
        // The check is on the raw string, so "en_US" still reaches the English fallback while "en"
        // does not.
        if (!l.equalsIgnoreCase("en") ) { // if it is EN (default) no need to go further
          if (isLoggable( _TRACE)) System.out.println
            ("mfile.setLocale() failed to locate "
               +filename + ", try English language one.");
          filename = messageBase+"_en.properties"; // use English version
          mf = new File(filename);
          if (mf.exists()) {
            if (isLoggable( _DEBUG)) System.out.println
              ("mfile.setLocale() found English version of "
                 +filename + " as property resource bundle.");
          }
        }
      }
    }
    if (isLoggable( _DEBUG)) System.out.println
      ("tr.mfile.setLocale() ****locale="+getLocale().toString()
        + ", message resource is " + filename);
    // If no candidate existed, the last filename tried is still opened. That failure is caught,
    // false is returned, and _res keeps its previous bundle.
    try {
      FileInputStream fstream = new FileInputStream(filename);
      try {
        _res = new PropertyResourceBundle(fstream);
      } finally {
        // The stream is closed whether or not the bundle parses.
        fstream.close();
      }
      return true;
    } catch (Exception exp) {
      if (isLoggable( _DEBUG)) System.out.println
        ("MessageFileImpl.setLocale() caught "+exp.toString());
    }
    return false;
  }                        

  protected String getMessage(String key, Object[] params, String def ) {
    try {
      // String parameters are passed as they are; MessageFormat prints them literally.
      MessageFormat msgFormat = new MessageFormat(parseQuote(getMessage(key)));
      return msgFormat.format(params);
    }
    catch (MissingResourceException e) {
      return def;
    }
  }

  protected static String parseQuote(String text) {
    int idx = text.indexOf("'");
    if (idx < 0) { // no single quote - no need to transform!
      return text;
    } else {
    if (isLoggable( _DEBUG))
      System.out.println("***dbg.parseQuote() dupe single quote for formating >"+text+"<");
    } // every single quote has to be doubled otherwise it might be interpreted as starting a pattern by MessageFormat
    // Returning the delimiters as tokens lets each quote be seen and doubled: "don't {0}" becomes
    // "don''t {0}", which MessageFormat prints as "don't" while still filling {0}.
    StringTokenizer tkns = new StringTokenizer(text, "'", true);
    String tkn;
    String tmp ="";
    while (tkns.hasMoreTokens()) {
      tkn = tkns.nextToken();
      tmp += tkn;
      if (tkn.length()==1 && tkn.equals("'")) tmp+= tkn;
    }
    return tmp;
  }
}
