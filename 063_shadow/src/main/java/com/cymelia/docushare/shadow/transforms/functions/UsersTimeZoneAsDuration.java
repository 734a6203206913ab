/*
 * Gives XSLT the user's current UTC offset as an xs:duration string, using the TimeZone the
 * provider supplies on each call. The offset is taken from an ISO_OFFSET_DATE_TIME rendering of
 * the present moment in that zone. The daylight-saving rule in force when the function runs
 * therefore decides the result.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class UsersTimeZoneAsDuration extends TransformFunctionCall implements ExtensionFunctionDefinition {
	private static final long serialVersionUID = -1;

	private Provider<TimeZone> timeZoneProvider;

	@Inject
	UsersTimeZoneAsDuration(
		Provider<TimeZone> timeZoneProvider) {

			super(
				"",
				"http://www.cymelia.com/2011/docushare/extensions/resources",
				"usersTimeZoneAsDuration"
			);

			this.timeZoneProvider = timeZoneProvider;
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
		return new SequenceType[] { };
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(
			SequenceIterator<? extends Item>[] arguments,
			XPathContext xPathContext) throws XPathException {
			String value = this.call();
			return Value.asIterator(
					value == null ?
							StringValue.EMPTY_STRING : new StringValue(value));
	}

	/**
	 * Returns xs:duration textual representation of user's timezone.
	 * Will come back in the form: -PT07H00M | PT08H00M | PT0H
	 * Duration is the format PnYnMnDTnHnMnS for years,
	 * months, days, hours, minutes and seconds.
	 * Any unit can be dropped, so only hours and minutes
	 * are written.
	 */
	private String call() {
		String zoneId = timeZoneProvider.get().getID();
		// The offset is read at the current instant, not for any date found in the document being
		// transformed.
		OffsetDateTime dateTime = OffsetDateTime.now(ZoneId.of(zoneId));
		String out = dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		// ISO_OFFSET_DATE_TIME writes a zero offset as "Z" rather than "+00:00", so that case
		// returns before any index arithmetic.
		if (out.indexOf("Z") != -1)
			return "PT0H";
		// Cutting at "T" drops the date part, whose hyphens would otherwise be mistaken for a
		// negative sign.
		String time = out.substring(out.indexOf("T"));
        StringBuilder sb = (time.indexOf("-") != -1) ? new StringBuilder("-PT") : new StringBuilder("PT");
		int tzIndex = time.indexOf("-") != -1 ? time.indexOf("-") : time.indexOf("+");
        // Offset digits sit at fixed places after the sign. For "T10:15:30-07:00", tzIndex points
        // at "-", the two characters after it give "07" and the characters at offsets 4 and 5 give
        // "00", so the result is "-PT07H00M". Seconds in an offset such as "+05:30:15" are
        // dropped.
        sb.append(time.substring(tzIndex + 1, tzIndex + 3));
		sb.append("H");
        sb.append(time.substring(tzIndex + 4, tzIndex + 6));
		sb.append("M");
		return sb.toString();
	}
}
