package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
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
 * XPath extension beginningOfWeek(): the instant the current week began for the user, that is
 * midnight of the first day of the week (as the user's locale counts weeks) in the user's time
 * zone, written in UTC, e.g. "2020-03-01T23:00:00Z".
 */
public class BeginningOfWeek extends TransformFunctionCall implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	private final Provider<TimeZone> timeZoneProvider;
	private final Provider<Locale> localeProvider;

	@Inject
	BeginningOfWeek(Provider<TimeZone> timeZoneProvider, Provider<Locale> localeProvider) {
		this("beginningOfWeek", timeZoneProvider, localeProvider);
	}

	/**
	 * Lets a subclass register under its own name and override format while sharing the week
	 * calculation.
	 */
	protected BeginningOfWeek(String localName, Provider<TimeZone> timeZoneProvider, Provider<Locale> localeProvider) {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", localName);
		this.timeZoneProvider = timeZoneProvider;
		this.localeProvider = localeProvider;
	}

	@Override
	public int getMinimumNumberOfArguments() {
		return 0;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 0;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[0];
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
			throws XPathException {
		return Value.asIterator(new StringValue(format(beginningOfWeek())));
	}

	/**
	 * @return midnight of the first day of the current week, in the user's time zone
	 */
	protected ZonedDateTime beginningOfWeek() {
		ZoneId zone = ZoneId.of(timeZoneProvider.get().getID(), ZoneId.SHORT_IDS);
		// The locale decides the first day: Sunday for Locale.US, Monday for Locale.FRANCE.
		WeekFields week = WeekFields.of(localeProvider.get());
		// previousOrSame keeps today when today is the first day. Example: Wednesday 2020-03-04
		// 15:30 in Paris with a French locale gives Monday 2020-03-02T00:00+01:00.
		return ZonedDateTime.now(zone)
				.with(TemporalAdjusters.previousOrSame(week.getFirstDayOfWeek()))
				.truncatedTo(ChronoUnit.DAYS);
	}

	protected String format(ZonedDateTime beginning) {
		// ISO_INSTANT writes UTC, so the Monday midnight above prints as "2020-03-01T23:00:00Z".
		return DateTimeFormatter.ISO_INSTANT.format(beginning.toInstant());
	}
}
