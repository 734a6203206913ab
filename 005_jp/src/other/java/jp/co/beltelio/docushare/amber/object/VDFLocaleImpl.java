/*
 * Gives templates the user's locale string and the current date and time. The constructor settles
 * one date format from the session's messages and locale, and current_date_time reuses it on each
 * call.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.MessageDB;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFLocaleImpl extends VDFBaseProxyObject implements VDFLocale {

	private DateFormat dateFormat;

	/**
	 * Localeオブジェクトを生成する。
	 *
	 * @param session
	 *	セッション
	 * @exception DSWebException
	 *	WebVDF例外
	 * @exception com.cymelia.docushare.DSException
	 *	DSAPI例外
	 */
	public VDFLocaleImpl(VDFSession session) throws DSWebException, DSException {

		super(session);
		boolean im24HourClock = false;
		// Only a message equal to "yes", ignoring case, selects the "date_time_full_24" pattern;
		// anything else, null included, selects "date_time_full".
		String clock = MessageDB.get("24_hour_clock", session.getLocale());
		if(clock != null && clock.equalsIgnoreCase("yes"))
			im24HourClock = true;
		
		String format = null;
		Locale locale = session.getLocale();
		if(!im24HourClock)
			format = session.getDateTimeStringFormat("date_time_full");
		else
			format = session.getDateTimeStringFormat("date_time_full_24");
		// A null, empty or "date"-prefixed pattern falls back to the locale's FULL date and time
		// style; otherwise the string is used as a SimpleDateFormat pattern.
		if((format == null) || (format.startsWith("date")) || (format.length() == 0))
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
		if(dateFormat == null)
			dateFormat = new SimpleDateFormat(format, locale);

	}

	public String user_lang() throws DSException {
		// Locale.toString form, for example "ja_JP".
		return session.getLocale().toString();
	}

	public String current_date_time() {

		return dateFormat.format(new Date());
	}

	public String toExternalForm() {

		return "[Locale object]";
	}

}
