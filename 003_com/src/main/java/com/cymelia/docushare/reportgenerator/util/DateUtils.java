/*
 * Formats Date values as strings, using a short date pattern chosen for a locale taken from the
 * servlet request or, in the four-argument form, from a session locale, with fixed patterns as
 * fallbacks. getDateFormatFromLocaleForJava resolves the pattern after calling initAmberMessageDB.
 * That method re-reads amber.properties and re-creates the MessageDB only when the file's
 * modification time is newer than the last load. Two static fields are shared across all calls:
 * the last load timestamp and the most recent non-null logger, which initAmberMessageDB uses for
 * its error output.
 */
package com.cymelia.docushare.reportgenerator.util;

import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class DateUtils {

  /**
   * Starts at 0; since File.lastModified returns 0 for a missing file, a missing amber.properties
   * makes every call return early without loading.
   */
  private static long lastLoadLocaleTimeStamp = 0;

  /**
   * Remembered from the last call that passed a logger, so initAmberMessageDB can log without
   * taking one as a parameter.
   */
  private static LogWriter cachedLogger = null;

  public static String getStringFromDate(Object objDate, HttpServletRequest request, LogWriter logger) {
    String strDate = "";
    if (logger != null) {
      cachedLogger = logger;
    }
    try {
      // Null, "" and "null" produce an empty string; any other non-Date value fails the cast below
      // and is caught.
      if ((objDate != null) && (!(objDate.equals(""))) && (!(objDate.equals("null")))) {
        SimpleDateFormat datesdf = new SimpleDateFormat("MM/dd/yyyy");
        if (request != null) {
          // The pattern is looked up with the request locale, but a bare "th" locale is widened to
          // th_TH for the formatter itself.
          datesdf = new SimpleDateFormat(getDateFormatFromLocaleForJava(Localized.getRequestLocale(request)), (Localized.getRequestLocale(request).toString().equalsIgnoreCase("th")) ? new Locale("th", "TH")
              : Localized.getRequestLocale(request));
        }
        strDate = datesdf.format((Date) objDate);
      }
    }
    catch (Exception ex) {
      logger.write("Exception in getStringFromDate: ", 1, ex);
    }
    return strDate;
  }

  public static String getStringFromDate(Object objDate, HttpServletRequest request, Locale dssessionLocale, LogWriter logger) {
    String strDate = "";
    if (logger != null) {
      cachedLogger = logger;
    }
    try {
      if ((objDate != null) && (!(objDate.equals(""))) && (!(objDate.equals("null")))) {
        // Fallback pattern differs from the three-argument form; precedence is request locale,
        // then session locale, then this fixed pattern.
        SimpleDateFormat datesdf = new SimpleDateFormat("MMM dd, yyyy");
        if (request != null) {
          datesdf = new SimpleDateFormat(getDateFormatFromLocaleForJava(Localized.getRequestLocale(request)), (Localized.getRequestLocale(request).toString().equalsIgnoreCase("th")) ? new Locale("th", "TH")
              : Localized.getRequestLocale(request));
        }
        else {
          if (dssessionLocale != null) {
            datesdf = new SimpleDateFormat(getDateFormatFromLocaleForJava(dssessionLocale), (dssessionLocale.toString().equalsIgnoreCase("th")) ? new Locale("th", "TH") : dssessionLocale);
          }
        }
        strDate = datesdf.format((Date) objDate);
      }
    }
    catch (Exception ex) {
      logger.write("Exception in getStringFromDate: ", 1, ex);
    }
    return strDate;
  }

  public static String getDateFormatFromLocaleForJava(Locale currentLocale) {

    initAmberMessageDB();

    // The result of the first lookup is used as a message key, which MessageDB.get resolves to the
    // actual pattern for the locale.
    String dateFormat = GenericUtil.getDateTimeStringFormat("date_short_4", currentLocale);
    dateFormat = MessageDB.get(dateFormat, currentLocale);
    return dateFormat;
  }

  private static void initAmberMessageDB() {

    String amberFileName = "amber.properties";

    // If this system property is unset, both paths start with the text "null".
    String mHomeDirectory = System.getProperty("com.cymelia.docushare.install");
    String mAmberHome = mHomeDirectory + File.separator + "amber" + File.separator;
    String mAmberConf = mHomeDirectory + File.separator + "config" + File.separator + amberFileName;

    String filename = mAmberConf;

    Properties props = new Properties();
    try {
      File file = new File(filename);
      long lastdate = file.lastModified();
      // Skips the reload when the file is no newer than the last load.
      if (lastLoadLocaleTimeStamp >= lastdate) {
        /**
         * The amber.properties is the same as cached. don't need to reload it.
         */
        return;
      }
      // Recorded before loading, so a failed load is not retried until the file changes again.
      lastLoadLocaleTimeStamp = lastdate;

      props.load(new FileInputStream(filename));
    }
    catch (FileNotFoundException e) {
      if (cachedLogger != null) {
        cachedLogger.write("DateUtils.initAmberMessageDB: FileNotFoundException: fail to load amber.properties. filename=" + filename + "\n" + e.getMessage());
      }
      else {
        System.err.println("DateUtils.initAmberMessageDB: FileNotFoundException: fail to load amber.properties. filename=" + filename + "\n" + e.getMessage());
      }
    }
    catch (IOException e) {
      if (cachedLogger != null) {
        cachedLogger.write("DateUtils.initAmberMessageDB: IOException: fail to load amber.properties. filename=" + filename + "\n" + e.getMessage());
      }
      else {
        System.err.println("DateUtils.initAmberMessageDB: IOException fail to load amber.properties. filename=" + filename + "\n" + e.getMessage());
      }
    }

    // Setup the default locale.
    String defaultLocaleStr = "en";
    // After a failed load props is empty, so locale_default falls back to "en".
    if (props != null) {
      defaultLocaleStr = props.getProperty("locale_default", defaultLocaleStr);
    }
    String language = defaultLocaleStr;
    String country = "";

    // Splits on "_" or "-" and keeps at most two tokens: "pt_BR" gives language "pt" and country
    // "BR", and "en" gives "en" with an empty country.
    StringTokenizer token = new StringTokenizer(defaultLocaleStr, "_-");
    for (int i = 0; i < 2; i++) {
      if (token.hasMoreTokens()) {
        if (i == 0) {
          language = token.nextToken();
        }
        else if (i == 1) {
          country = token.nextToken();
        }
      }
      else {
        break;
      }
    }

    // The MessageDB built next is not kept; only the effect of its constructor with the amber home
    // directory and this default locale is wanted.
    Locale mDefaultLocale = new Locale(language, country);
    // setup the default locale in amber message database
    new MessageDB(mAmberHome, mDefaultLocale);

  }
}
