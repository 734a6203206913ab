/*
 * Reads a time attribute's Integer value as seconds since midnight and splits it into hour, minute
 * and second. It also formats it as a localized time string. Each of hour, minute and second
 * re-reads attribute.get(). getTimeString copies those three fields onto a Calendar and formats it
 * with a pattern taken from the session, or with the locale's default style. The "24_hour_clock"
 * message for the locale decides which session pattern key is asked for.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.MessageDB;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Timeプロパティ・オプションの実装
 *
 */
public class VDFTimeAttributeImpl {

    /**
     * The owning wrapper passes itself in here, so every read goes back through its get().
     */
    VDFTimeAttribute attribute;     // プロパティを実装しているインターフェースへの参照
    Locale locale;
    /**
     * Only the session constructor sets this. getTimeString reads it, so the Locale-only
     * constructor serves only hour, minute and second.
     */
    private VDFSession session = null;


    public VDFTimeAttributeImpl(VDFTimeAttribute attribute, Locale locale) {
        this.attribute = attribute;
        this.locale = locale;
    }

    public VDFTimeAttributeImpl(VDFTimeAttribute attribute, VDFSession session) {
        this(attribute, session.getLocale());
        this.session = session;
    }

    public int hour() throws DSWebException, DSException {
        Integer value = (Integer) attribute.get();
        // Integer division by 3600: 45296 seconds gives 12. A null value gives 0 for all three
        // fields.
        return value != null ? value.intValue() / 3600 : 0;
    }

    public int minute() throws DSWebException, DSException {
        Integer value = (Integer) attribute.get();
        // 45296 / 60 = 754 whole minutes, and 754 % 60 = 34.
        return value != null ? (value.intValue() / 60) % 60 : 0;
    }

    public int second() throws DSWebException, DSException {
        Integer value = (Integer) attribute.get();
        // 45296 % 60 = 56, so the example renders as 12:34:56.
        return value != null ? value.intValue() % 60 : 0;
    }

    public String gets() throws DSWebException, DSException {
        return getTimeString(0);
    }

    public String gets(Map argsmap) throws DSWebException, DSException {
        String format = (String) argsmap.get("format");
        if (format == null) {
            return gets();
        } else if (format.equals("short")) {
            return getTimeString(3);
        } else {
            return gets();
        }
    }

    private String getTimeString(int inFormat) throws DSException, DSWebException {
        DateFormat df = null;
        // The Calendar starts at the current date and time, and only the hour, minute and second
        // are replaced; the date part stays today's.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour());
        calendar.set(Calendar.MINUTE, minute());
        calendar.set(Calendar.SECOND, second());

        // Default time format
        boolean im24HourClock = false;
        String clock = MessageDB.get("24_hour_clock", locale);
        if (clock != null && clock.equalsIgnoreCase("yes")) {
            im24HourClock = true;
        }

        DateFormat dateFormat = null;
        String format = null;
        if (inFormat == 0) {
            if (!im24HourClock) {
                format = this.session.getDateTimeStringFormat("time");
            } else {
                format = this.session.getDateTimeStringFormat("time_24");
            }
            // A pattern that is null, empty or starts with "time" is never handed to
            // SimpleDateFormat. The locale's LONG time style is used instead.
            if (format == null
                    || format.startsWith("time")
                    || format.length() == 0) {
                dateFormat = DateFormat.getTimeInstance(DateFormat.LONG, locale);
            }
        } else {
            if (!im24HourClock) {
                format = this.session.getDateTimeStringFormat("time_short");
            } else {
                format = this.session.getDateTimeStringFormat("time_short_24");
            }
            if (format == null
                    || format.startsWith("time")
                    || format.length() == 0) {
                // The short branch falls back the same way, using the locale's SHORT time style.
                dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
            }
        }
        // Reached only when the session gave a usable pattern, which SimpleDateFormat then applies
        // with the attribute's locale.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(format, locale);
        }
        return dateFormat.format(calendar.getTime());
    }
}
