package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.zone.ZoneRules;
import java.util.TimeZone;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * XPath extension appendUsersTimeZone(dateTime): an ISO 8601 date-time without an offset gets
 * the user's offset at that date and time appended ("+hh:mm", or "Z" for zero), so that it is
 * read in the user's time zone. A value that has an offset already, or no time part, is returned
 * as it is.
 */
public class AppendUsersTimeZone extends TransformFunctionCall implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	private final Provider<TimeZone> timeZoneProvider;

	@Inject
	AppendUsersTimeZone(Provider<TimeZone> timeZoneProvider) {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "appendUsersTimeZone");
		this.timeZoneProvider = timeZoneProvider;
	}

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
	public SequenceType getResultType(final SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) throws XPathException {
		String dateTime = StringValue.class.cast(arguments[0].next()).getStringValue();
		return Value.asIterator(new StringValue(call(dateTime)));
	}

	private String call(String dateTime) {
		// A date without a 'T' has no time part and is returned as it is.
		int tIndex = dateTime.indexOf('T');
		if (tIndex == -1) {
			return dateTime;
		}
		// Only the time part is looked at, so the dashes of the date are not taken for an offset.
		String time = dateTime.substring(tIndex);
		// Examples: "2020-07-01T10:00" in Europe/Paris gets "+02:00"; "2020-07-01T10:00-05:00" and
		// "2020-07-01T10:00Z" are left untouched.
		if (time.contains("+") || time.contains("-") || time.contains("Z")) {
			return dateTime;
		}
		// SHORT_IDS maps three-letter TimeZone ids such as "PST", which ZoneId.of otherwise
		// rejects.
		ZoneRules rules = ZoneId.of(timeZoneProvider.get().getID(), ZoneId.SHORT_IDS).getRules();
		ZoneOffset offset;
		try {
			// The offset in force at that date and time, so daylight saving is taken into account.
			offset = rules.getOffset(LocalDateTime.parse(dateTime));
		} catch (DateTimeParseException e) {
			// A time that does not parse falls back to today's offset, which can differ from the
			// value's own date across a daylight-saving change.
			offset = rules.getOffset(Instant.now());
		}
		// ZoneOffset.getId gives "Z" for zero and "+hh:mm" (or "+hh:mm:ss") otherwise.
		return dateTime + offset.getId();
	}
}
