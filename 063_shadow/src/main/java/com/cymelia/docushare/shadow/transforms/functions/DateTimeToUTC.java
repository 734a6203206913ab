package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.DateLocalizer;
import com.cymelia.docushare.shadow.iso8601.DateParser;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.TimeZone;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * XPath extension dateTimeToUTC(dateTime): converts an ISO 8601 timestamp to UTC, taking the
 * user's current offset when none is given.
 */
public class DateTimeToUTC extends TransformFunctionCall implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	private final DateLocalizer dateLocalizer;
	private final Provider<TimeZone> timeZoneProvider;

	@Inject
	DateTimeToUTC(DateLocalizer dateLocalizer, Provider <TimeZone> timeZoneProvider) {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "dateTimeToUTC");
		this.dateLocalizer = dateLocalizer;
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

		String inDateTime = StringValue.class.cast(arguments[0].next()).getStringValue();

		return Value.asIterator(new StringValue(call(inDateTime)));
	}

	/**
	 * Any failure, including input without a T, where substring gets -1 and throws, returns the
	 * input unchanged.
	 */
	private String call(String inDateTime) throws WebSystemException{
		try{
			StringBuffer in = new StringBuffer(inDateTime);
			
			//look at time specifically and see if timezone is included
			String timePlusOffset = inDateTime.substring(inDateTime.indexOf("T"));
			
			// The - test looks only after the T, so the dashes in the date part are not mistaken
			// for an offset.
			if (!timePlusOffset.contains("+") &&  !timePlusOffset.contains("-") &&  !timePlusOffset.contains("Z")) {
					
					//if timezone was not provided by the client then append the time zone
					//set by the server admin
					
					//get user's timezone
					String zoneId = timeZoneProvider.get().getID();
					
					//find DateTime in user's timezone
					OffsetDateTime dateTime;
					try {
						dateTime = LocalDateTime.parse(inDateTime).atZone(ZoneId.of(zoneId)).toOffsetDateTime();
					} catch (DateTimeParseException e) {
						dateTime = OffsetDateTime.now(ZoneId.of(zoneId));
					}
					// The offset is the one in force for the zone on the given date; a value that
					// cannot be read as a local date and time gets today's offset.
					String out = dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
								
					//return only the time offset
					String time = out.substring(out.indexOf("T"));
					
					//append this timezone to the old date and time and return it
					if(time.contains("+")){
						in.append(time.substring(time.indexOf("+")));
					}
					else if(time.contains("-")){
						in.append(time.substring(time.indexOf("-")));
						
					}
					else{
						//a zero offset is written as Z
						in.append("Z");
					}
					
			}
			
			final Calendar c = this.dateLocalizer.stringToCalendar(in.toString());
			
			//finally change to UTC
			c.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			// Only the millisecond instant is formatted, so the result depends on the getIsoDate
			// output, not on the time zone set above.
			String timeAsISO = DateParser.getIsoDate(c.getTimeInMillis());
			
			return timeAsISO;
			
		}catch (Exception e){
			//return the original if encountered problems
			return inDateTime;
		}
		
	}

}
