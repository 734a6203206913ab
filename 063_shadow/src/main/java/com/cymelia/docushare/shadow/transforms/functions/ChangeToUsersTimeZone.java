package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.DateLocalizer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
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
 * XPath extension changeToUsersTimeZone(dateTime): re-expresses an ISO 8601 timestamp in the
 * provided user time zone, written with a colon in the offset.
 */
public class ChangeToUsersTimeZone extends TransformFunctionCall implements ExtensionFunctionDefinition {
	
	private static final long serialVersionUID = -1;
	
	private final DateLocalizer dateLocalizer;
	private final Provider <TimeZone> timeZoneProvider;
	private final Provider <Locale> localeProvider;

	@Inject
	ChangeToUsersTimeZone(DateLocalizer dateLocalizer, Provider<TimeZone> timeZoneProvider, Provider <Locale> localeProvider) {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "changeToUsersTimeZone");
		this.dateLocalizer = dateLocalizer;
		this.timeZoneProvider = timeZoneProvider;
		this.localeProvider = localeProvider;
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
	
	private String call(String in) throws WebSystemException{ 
		
		//if no timezone is included, the timezone set by admin is appended
		String inDateTime = appendUsersTimezone(in);
		
		// When no offset was present, the user's offset for that date has just been appended, so the
		// local time is taken as already in that zone and returned without conversion.
		if (!inDateTime.equals(in)) {
			//the user's timezone was appended, the time is already in it
			return inDateTime;
		}
			
		Calendar c = getCalendarInTimeZone(this.dateLocalizer.stringToCalendar(inDateTime));

		final String isoDateFormat  = "yyyy-MM-dd'T'HH:mm:ssZ";
		
		DateFormat df = new SimpleDateFormat(isoDateFormat);
		df.setCalendar(c);
		
		// SimpleDateFormat's Z pattern writes the offset as +0530; the last two characters are
		// split off to give +05:30, matching ISO 8601 extended form.
		String timeAsISO = df.format(c.getTimeInMillis());
		
		final int length = timeAsISO.length();

		StringBuilder ret = new StringBuilder(timeAsISO.substring(0, length - 2)).append(":").append(timeAsISO.substring(length - 2, length));
		return ret.toString();
		
		
	}
	
	/**
	 * Keeps the same instant but moves it into the provided time zone and locale, so field reads
	 * and formatting use the user's wall clock.
	 */
	protected Calendar getCalendarInTimeZone(Calendar c){
		Calendar tradeCalendar = Calendar.getInstance(this.timeZoneProvider.get(), this.localeProvider.get());
		tradeCalendar.setTimeInMillis(c.getTimeInMillis());
		return tradeCalendar;
	}
	
	/**
	 * Appends the user's offset only when the part from the first T onward has no +, - or Z; a
	 * value with no T is returned as it is.
	 */
	private String appendUsersTimezone(String inDateTime) throws WebSystemException{

			StringBuffer in = new StringBuffer(inDateTime);
			
			//find break in data and time
			int tIndex = inDateTime.indexOf("T");
			if(tIndex != -1){
			
				//substring time portion of the date time formatted string
				String timePlusOffset = inDateTime.substring(tIndex);
			
				//look to see if there is a + or a -.  Is there a need to look for Z
				if(!( timePlusOffset.contains("+") ||  timePlusOffset.contains("-") ||  timePlusOffset.contains("Z"))){
									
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
						// ISO_OFFSET_DATE_TIME writes the offset after the seconds, for example
						// ...T10:15:30+02:00 gives +02:00.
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
				
			}
			else{
				return inDateTime;
			}
				
		return in.toString();
		
	}
	
	

}
