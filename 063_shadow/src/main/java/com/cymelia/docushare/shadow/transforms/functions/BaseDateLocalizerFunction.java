package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * Base of the one-argument transform functions that format an ISO 8601 string with the
 * session's {@link DateLocalizer}, in the resources extension namespace. The subclass names the
 * function and does the formatting in {@link #call(String, DateLocalizer)}; this class supplies
 * the user's time zone and locale.
 */
public abstract class BaseDateLocalizerFunction extends TransformFunctionCall {

	private static final long serialVersionUID = -1;

	/**
	 * Injected fields let subclasses pass only a local name. Guice fills them after construction,
	 * so they are still null inside constructors.
	 */
	@Inject
	private Provider<DateLocalizer> dateLocalizerProvider;

	@Inject
	private Provider<TimeZone> timeZoneProvider;

	@Inject
	private Provider<Locale> localeProvider;

	protected BaseDateLocalizerFunction(String localName) {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", localName);
	}

	/**
	 * @param arg the function's string argument
	 * @param dateLocalizer the localizer of the current session
	 * @return the function's result
	 */
	public abstract String call(String arg, DateLocalizer dateLocalizer) throws XPathException;

	@Override
	public int getMinimumNumberOfArguments() {
		return 1;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 1;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
			throws XPathException {
		String arg = StringValue.class.cast(arguments[0].next()).getStringValue();
		// The localizer is fetched per call, so the one bound for the current session is used.
		String value = call(arg, dateLocalizerProvider.get());
		// A null from the subclass becomes the empty string, never an empty sequence, which keeps
		// the single-string result type.
		return Value.asIterator(value == null ? StringValue.EMPTY_STRING : new StringValue(value));
	}

	/**
	 * @return the time zone of the current user (the server's when the user has none)
	 */
	protected TimeZone getTimeZone() {
		return timeZoneProvider.get();
	}

	/**
	 * Keeps the instant but moves it into the user's time zone and locale, so that the fields and
	 * the formatting follow the user's wall clock.
	 */
	protected Calendar getCalendarInTimeZone(Calendar c) {
		// For example, 2020-03-01T23:30Z becomes 2020-03-02 00:30 in Europe/Paris, so DAY_OF_MONTH
		// is 2, not 1.
		Calendar inTimeZone = Calendar.getInstance(getTimeZone(), localeProvider.get());
		// Only the instant is copied; the time zone and locale of the calendar passed in are not
		// kept.
		inTimeZone.setTimeInMillis(c.getTimeInMillis());
		return inTimeZone;
	}
}
