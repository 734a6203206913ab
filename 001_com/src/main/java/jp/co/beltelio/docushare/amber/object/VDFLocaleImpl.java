package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.MessageDB;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 *  Locale information of the session, exposed to templates.
 */
public class VDFLocaleImpl extends VDFBaseProxyObject implements VDFLocale {
    private DateFormat dateFormat;


    /**
     *  Create the locale
     *
     * @param s    the session whose locale and date format are used
     */
    public VDFLocaleImpl(VDFSession s) throws DSWebException, DSException {
        super(s);

        // The 24-hour choice comes from the "24_hour_clock" message for the locale, and only a
        // case-insensitive "yes" enables it.
        boolean im24HourClock = false;
        /* See if clock is configured for 24 hour mode */
        String clock = MessageDB.get("24_hour_clock", session.getLocale());
        if ( (clock != null) && (clock.equalsIgnoreCase("yes")) )
            im24HourClock = true;

        String format = null;
        Locale locale = session.getLocale();

        if ( !im24HourClock ) {
            format = session.getDateTimeStringFormat("date_time_full");
        } else {
            format = session.getDateTimeStringFormat("date_time_full_24");
        }
       
        // A missing or empty pattern, or one that starts with "date" (presumably the key coming
        // back unresolved), falls back to the locale's FULL date and time style. The "th" locale
        // is widened to th_TH in both branches.
        if ( (format == null) || (format.startsWith("date")) || (format.length() == 0) ) {
            /* If the format is not specified, just use the full format of the locale */
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL,
                (locale.toString().equalsIgnoreCase("th"))?new Locale("th", "TH"):locale);
        }
        
        /* Create a simple date format if a pattern has been specified */
        if ( dateFormat == null ) {
            dateFormat = (DateFormat) new SimpleDateFormat(format,
                (locale.toString().equalsIgnoreCase("th"))?new Locale("th", "TH"):locale);
        }
    }

    /**
     *  Return the users language.
     *
     * @return    String
     */
    public String user_lang() throws DSException {
        return session.getLocale().toString();
    }

    /**
     *  Return the current date and time formatted according to the session's
     *  date format.
     *
     * @return    String
     */
    public String current_date_time() {
        return dateFormat.format(new Date());
    }

    /**
     * Return the external representation of the underlying object
     */
    public String toExternalForm() {
        return "[Locale object]";
    }
}
