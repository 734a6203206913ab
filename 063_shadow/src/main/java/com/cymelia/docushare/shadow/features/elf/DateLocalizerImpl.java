/*
 * Converts strings to Date or Calendar values and back, using patterns looked up in
 * dateTimeFormat.properties through MessagePropertiesFileUtil, with the JVM's locale styles as
 * fallback. Each Cache pairs a 24-hour and a 12-hour property key with fallback DateFormat styles,
 * and memoizes one SimpleDateFormat per Locale. It hands out clones, because SimpleDateFormat
 * keeps mutable state and callers modify what they receive. The locale comes from the injected
 * provider on every call. Parsing tries ISO 8601 first, then the medium format, then
 * comma-separated patterns from the form.date.formatter keys. clearFormatCache replaces every
 * Cache, and the constructor calls it so no Cache field is null when used.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.DateLocalizer;
import com.cymelia.docushare.shadow.i18n.MessagePropertiesFileUtil;
import com.cymelia.docushare.shadow.iso8601.DateParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Localizes convert (String to Date), Date to String, Calendar to String formatting functions into
 * Java
 */
@Singleton
public class DateLocalizerImpl implements DateLocalizer {

  private final Provider<Locale> localeProvider;
  private final Provider<MessagePropertiesFileUtil> messagePropertiesFileUtil;
  private final static String MESSAGE_PATH = "spyglass/dateformat";
  private final static String MESSAGE_FILE = "dateTimeFormat.properties";
  private final static Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
  /**
   * One Cache per output style; all are assigned in clearFormatCache and replaced together there.
   */
  private Cache full_cache;
  private Cache full_date_cache;
  private Cache regular_cache;
  private Cache medium_cache;
  private Cache short_cache;
  private Cache short2_cache;
  private Cache long_cache;
  private Cache time_cache;
  private Cache time_short_cache;
  private Cache time_short2_cache;
  private Cache time_marker_cache;
  private Cache timezone_cache;
  private Cache timezone_short_cache;

  @Inject
  public DateLocalizerImpl(final Provider<Locale> localeProvider, final Provider<MessagePropertiesFileUtil> messagePropertiesFileUtil) {
    this.localeProvider = localeProvider;
    this.messagePropertiesFileUtil = messagePropertiesFileUtil;
    clearFormatCache();
  }

  /**
   * Inner (non-static) class, because computing a format reads the enclosing instance's locale
   * provider and property lookup.
   */
  private class Cache {
    private final String format12;
    private final String format24;
    private final int dateStyle;
    private final int timeStyle;

    /**
     * The 24-hour key comes first and the 12-hour key second; clearFormatCache passes its
     * arguments in that order.
     */
    Cache(final String format24, final String format12, final int dateStyle, final int timeStyle) {
      this.format12 = format12;
      this.format24 = format24;
      this.dateStyle = dateStyle;
      this.timeStyle = timeStyle;
    }

    /**
     * Clones the memoized format so each caller gets its own copy to set a calendar on or parse
     * with. If the wait is interrupted, the interrupt flag is restored and null is returned, so
     * the caller gets no formatter.
     */
    SimpleDateFormat get() {
      try {
        return (SimpleDateFormat) memo.compute(localeProvider.get()).clone();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      return null;
    }

    private final Computable<Locale, SimpleDateFormat> computer = new Computable<Locale, SimpleDateFormat>() {
      @Override
      public SimpleDateFormat compute(final Locale locale) {
        final boolean im24HourClock;
        // Only "yes" (ignoring case) selects the 24-hour key; a missing or other value selects the
        // 12-hour key.
        final String clock = getDateTimeStringFormat("24_hour_clock");
        String format;
        if (clock != null && clock.equalsIgnoreCase("yes")) {
          im24HourClock = true;
        } else {
          im24HourClock = false;
        }
        if (!im24HourClock) {
          format = getDateTimeStringFormat(format12);
        } else {
          format = getDateTimeStringFormat(format24);
        }
        // A null, empty or "date"-prefixed value falls back to the locale style. For example,
        // medium_cache in 12-hour mode with no usable date_medium value uses
        // DateFormat.getDateTimeInstance(MEDIUM, MEDIUM, locale).toLocalizedPattern().
        if (format == null || format.length() == 0 || format.startsWith("date")) {
          final SimpleDateFormat localeDF = (SimpleDateFormat) DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
          format = localeDF.toLocalizedPattern();
        }
        // The pattern is built with the same locale it was computed for, so month and day names
        // follow that locale.
        return new SimpleDateFormat(format, locale);
      }
    };
    /**
     * The result is computed once per Locale. The clock setting and pattern properties are read
     * only on that first computation, so later property changes take effect only after
     * clearFormatCache.
     */
    private final Computable<Locale, SimpleDateFormat> memo = new Memoizer<Locale, SimpleDateFormat>(computer);
  }

  @Override
  public void clearFormatCache() {
    // Each new Cache starts with an empty memo, so every format is recomputed on next use.
    full_cache = new Cache("date_time_full_24", "date_time_full", DateFormat.FULL, DateFormat.FULL);
    full_date_cache = new Cache("date_full", "date_full", DateFormat.FULL, DateFormat.FULL);
    regular_cache = new Cache("date_time_short_24", "date_time_short", DateFormat.SHORT, DateFormat.SHORT);
    medium_cache = new Cache("date_medium_24", "date_medium", DateFormat.MEDIUM, DateFormat.MEDIUM);
    short_cache = new Cache("date_short_4", "date_short_4", DateFormat.SHORT, DateFormat.SHORT);
    short2_cache = new Cache("date_short_2", "date_short_2", DateFormat.SHORT, DateFormat.SHORT);
    long_cache = new Cache("date_long", "date_long", DateFormat.SHORT, DateFormat.SHORT);
    time_cache = new Cache("time", "time_24", DateFormat.LONG, DateFormat.LONG);
    time_short_cache = new Cache("time_short_24", "time_short", DateFormat.SHORT, DateFormat.SHORT);
    time_short2_cache = new Cache("time_short_2", "time_short_2", DateFormat.SHORT, DateFormat.SHORT);
    time_marker_cache = new Cache("time_marker", "time_marker", DateFormat.SHORT, DateFormat.SHORT);
    timezone_cache = new Cache("timezone_24", "timezone", DateFormat.FULL, DateFormat.FULL);
    timezone_short_cache = new Cache("timezone_short_24", "timezone_short", DateFormat.FULL, DateFormat.FULL);
  }

  @Deprecated
  @Override
  public Date stringToDate(final String theDateString) {
    // Tries three stages in order: ISO 8601, the cached medium format, then the
    // form.date.formatter pattern list. The first stage that yields a Date wins.
    final Locale locale = localeProvider.get();
    Date value = null;
    // try iso8601
    value = iso8601StringToDate(theDateString);
    if (value != null) {
      return value;
    }
    final SimpleDateFormat dFormat = medium_cache.get();
    try {
      // default local format
      value = dFormat.parse(theDateString);
      return value;
    } catch (ParseException e) {
      String format;

      boolean im24HourClock = false;
      final String clock = getDateTimeStringFormat("24_hour_clock");
      if (clock != null && clock.equalsIgnoreCase("yes")) {
        im24HourClock = true;
      }

      if (!im24HourClock) {
        format = getDateTimeStringFormat("form.date.formatter");
      } else {
        format = getDateTimeStringFormat("form.date.formatter_24");
      }
      // Same fallback rule as in Cache, but keyed on a "form" prefix, with MEDIUM styles for both
      // date and time.
      if (format == null || format.length() == 0 || format.startsWith("form")) {
        final SimpleDateFormat localeDF = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        format = localeDF.toLocalizedPattern();
      }
      // Each comma-separated piece is tried as its own pattern, in order, and the first that
      // parses is returned.
      final String[] dateFormat = format.split(",");
      for (int i = 0; i < dateFormat.length; i++) {
        final DateFormat df = new SimpleDateFormat(dateFormat[i], locale);
        try {
          value = df.parse(theDateString);
        } catch (ParseException e1) {
          continue;
        }
        if (value != null) {
          return value;
        }
      }
      // Reached only when every pattern threw, so value is still null here.
      return value;
    }
  }

  @Override
  public Calendar stringToCalendar(final String theDateString) {
    // A null zone is passed through to the ISO 8601 parser.
    return stringToCalendar(theDateString, null);
  }

  @Override
  public Calendar stringToCalendar(final String theDateString, final TimeZone tz) {
    final Locale locale;
    Calendar value = null;
    // try iso8601
    value = iso8601StringToCalendar(theDateString, tz);
    if (value != null) {
      return value;
    }
    locale = localeProvider.get();
    final SimpleDateFormat dFormat = medium_cache.get();
    try {
      // getCalendar returns the formatter's own Calendar; the formatter is a per-call copy of the
      // cached one, so no later parse reuses it.
      if (dFormat.parse(theDateString) != null) {
        value = dFormat.getCalendar();
      }
      return value;
    } catch (ParseException e) {
      String format;
      boolean im24HourClock = false;
      final String clock = getDateTimeStringFormat("24_hour_clock");
      if (clock != null && clock.equalsIgnoreCase("yes")) {
        im24HourClock = true;
      }
      if (!im24HourClock) {
        format = getDateTimeStringFormat("form.date.formatter");
      } else {
        format = getDateTimeStringFormat("form.date.formatter_24");
      }
      // Mirrors stringToDate's fallback, so both methods accept the same non-ISO strings.
      if (format == null || format.length() == 0 || format.startsWith("form")) {
        final SimpleDateFormat localeDF = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        // get a locale specific format
        format = localeDF.toLocalizedPattern();
      }
      final String[] dateFormat = format.split(",");
      for (int i = 0; i < dateFormat.length; i++) {
        final DateFormat df = new SimpleDateFormat(dateFormat[i], locale);
        try {
          if (df.parse(theDateString) != null) {
            // Each pattern gets a new SimpleDateFormat, so this Calendar belongs to that formatter
            // alone and is not shared.
            value = df.getCalendar();
          }
        } catch (ParseException e1) {
          continue;
        }
        if (value != null) {
          return value;
        }
      }
      return value;
    }
  }

  @Deprecated
  private static Date iso8601StringToDate(final String theDateString) {
    try {
      return DateParser.toDate(theDateString);
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Date string not in ISO8601 format. ", e);
      }
    }
    return null;
  }

  private static Calendar iso8601StringToCalendar(final String theDateString, final TimeZone tz) {
    try {
      return DateParser.toCalendar(theDateString, tz);
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Date string not in ISO8601 format. ", e);
      }
    }
    return null;
  }

  @Deprecated
  @Override
  public String dateToString(final Date theDate) {
    // full_cache.get() returns a fresh clone each time, so formatting here leaves the memoized
    // instance unchanged.
    return full_cache.get().format(theDate);
  }

  @Deprecated
  @Override
  public String dateTimeShortToString(final Date theDate) {
    return regular_cache.get().format(theDate);
  }

  @Deprecated
  @Override
  public String dateToStringMedium(final Date theDate) {
    return medium_cache.get().format(theDate);
  }

  @Deprecated
  @Override
  public String dateToStringShort(final Date theDate) {
    return short_cache.get().format(theDate);
  }

  @Deprecated
  @Override
  public String dateToStringShort2(final Date theDate) {
    return short2_cache.get().format(theDate);
  }

  @Deprecated
  @Override
  public String dateToStringLong(final Date theDate) {
    return long_cache.get().format(theDate);
  }

  @Deprecated
  @Override
  public String dateToStringTime(final Date theDate) {
    // time_cache takes its keys from clearFormatCache in the order given there: "time" as the
    // 24-hour key and "time_24" as the 12-hour key.
    return time_cache.get().format(theDate);
  }

  @Deprecated
  @Override
  public String dateToStringTimeShort(final Date theDate) {
    return time_short_cache.get().format(theDate);
  }

  @Deprecated
  @Override
  public String dateToStringTimeZone(final Date theDate) {
    return timezone_cache.get().format(theDate);
  }

  @Deprecated
  @Override
  public String dateToStringTimeZoneShort(final Date theDate) {
    return timezone_short_cache.get().format(theDate);
  }

  @Override
  public String getDateTimeStringFormat(final String formatKey) {
    try {
      // Every exception from the lookup is rethrown as the unchecked WebSystemException. A failure
      // while computing a Cache format therefore reaches the caller of get.
      return messagePropertiesFileUtil.get().getMessage(MESSAGE_PATH, MESSAGE_FILE, formatKey);
    } catch (Exception e) {
      throw new WebSystemException(e);
    }
  }

  @Override
  public String calendarFullToString(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = full_cache.get();
    // Sets the formatter's calendar so output uses the given calendar's time zone. The formatter
    // is a per-call copy of the cached one, so later callers are not affected.
    simpleDateFormat.setCalendar(calendar);
    // Formats the calendar's instant as milliseconds. The calendar set just above supplies the
    // time zone and calendar fields used for output.
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarFullDateToString(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = full_date_cache.get();
    // Same per-call copy pattern as calendarFullToString; each calendar method below differs only
    // in which Cache it reads.
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarRegularToString(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = regular_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringLong(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = long_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringMedium(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = medium_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringShort(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = short_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringShort2(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = short2_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringTime(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = time_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringTimeShort(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = time_short_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringTimeShort2(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = time_short2_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringTimeMarker(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = time_marker_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringTimeZone(final Calendar calendar) {
    final SimpleDateFormat simpleDateFormat = timezone_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @Override
  public String calendarToStringTimeZoneShort(final Calendar calendar) {
    // Uses the same FULL fallback styles as timezone_cache; only the property keys differ.
    final SimpleDateFormat simpleDateFormat = timezone_short_cache.get();
    simpleDateFormat.setCalendar(calendar);
    return simpleDateFormat.format(calendar.getTimeInMillis());
  }

  @SuppressWarnings("unused")
  private TimeZone getTimeZone() {
    // Returns the JVM default time zone as a fresh Calendar sees it.
    return Calendar.getInstance().getTimeZone();
  }
}
