/*
 * Builds iCalendar (RFC 2445) meeting-request files and formats times in that standard's UTC form.
 * getTimeZone maps a raw millisecond offset to a zone, convertToRFC2445Time shifts a Calendar's
 * instant to Greenwich and formats it through getRFC2445Time and convertIntToString, and
 * createRFC2445CalendarFile writes those strings into a VEVENT. test() runs the whole path in
 * order: it picks a zone, converts the start, end and creation times, writes the file, mails it as
 * an attachment and then deletes it.
 */
package com.cymelia.docushare.amber.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class ICanlendarUtil {
	
	 /**
	  * Returns the first zone, in the order TimeZone.getAvailableIDs lists them, whose raw offset
	  * (milliseconds, ignoring daylight saving) equals rowOffset. For example, -8 hours gives
	  * -28,800,000. If no zone matches, it returns the "PST" zone.
	  */
	 public static TimeZone getTimeZone(int rowOffset){
		      
		      String[] timeZoneID = TimeZone.getAvailableIDs();
		      
		      int timeZoneIDLength = timeZoneID.length;
		      
		      for(int curTimeZoneIndex=0;curTimeZoneIndex<timeZoneIDLength;curTimeZoneIndex++)
		      {
		         String curTimeZoneID = timeZoneID[curTimeZoneIndex];
		         
		         TimeZone curTimeZone = TimeZone.getTimeZone(curTimeZoneID);
		         
		         int curTimeZoneOffset = curTimeZone.getRawOffset();
		        
		         // The match must be exact to the millisecond, so an offset that no zone has falls
		         // through to the fallback.
		         if(rowOffset==curTimeZoneOffset)
		         {
		            return curTimeZone;
		         }
		       }	 
		       TimeZone defaultTimeZone = TimeZone.getTimeZone("PST");
		       return defaultTimeZone;
		   }
	 
	 
	 /**
	  * Joins the fields as yyyyMMdd'T'HHmmss'Z'. Month must be 1-based, and the trailing Z marks
	  * UTC, so callers must pass UTC fields. For example, month 7, day 4 and hour 9 become "07",
	  * "04" and "09".
	  */
	 public static String getRFC2445Time(int year,int month,int day,int hour,int minute,int second){
		 
		    String yearStr = Integer.toString(year);
		    String monthStr = convertIntToString(month);
	        String dayStr = convertIntToString(day);
		    String hourStr = convertIntToString(hour);
		    String minuteStr = convertIntToString(minute);
		    String secondStr = convertIntToString(second);
		    // The year is not padded, so only a four-digit year keeps the fixed-width form.
		    return yearStr+monthStr+dayStr+"T"+hourStr+minuteStr+secondStr+"Z";
	 }
		 
		
	 /**
	  * Reads the fields from a Greenwich calendar holding the same instant, so the output is UTC
	  * whatever zone localCalendar uses.
	  */
	 public static String convertToRFC2445Time(Calendar localCalendar)
	 {
		 
			Calendar GreenwichCalendar = new GregorianCalendar(TimeZone.getTimeZone("Greenwich"));
			// Copying the milliseconds keeps the instant and changes only the zone the fields are
			// read in.
			GreenwichCalendar.setTimeInMillis(localCalendar.getTimeInMillis());

		    int startYear = GreenwichCalendar.get(Calendar.YEAR);
		    // Calendar.MONTH is zero-based, so January (0) becomes 1 before formatting.
		    int startMonth = GreenwichCalendar.get(Calendar.MONTH)+1;
		    int startDay = GreenwichCalendar.get(Calendar.DAY_OF_MONTH);
		    int startHour = GreenwichCalendar.get(Calendar.HOUR_OF_DAY);
		    int startMinute = GreenwichCalendar.get(Calendar.MINUTE);
		    int startSecond = GreenwichCalendar.get(Calendar.SECOND);
		    return getRFC2445Time(startYear,startMonth,startDay,startHour,startMinute,startSecond);
	 
	 }    
	 
	 /**
	  * Adds one leading zero below 10: 7 gives "07" and 12 gives "12".
	  */
	 public static String convertIntToString(int value)
	 {
		 if(value<10) return "0"+Integer.toString(value);
		 else return Integer.toString(value); 	 
	 }
	 
	 /**
	  * Writes one VCALENDAR with a single VEVENT and METHOD:REQUEST. The three times are expected
	  * in convertToRFC2445Time form. Each property key of receiverUserProperties is an attendee
	  * email and its value the display name. Any exception is printed and swallowed, so the caller
	  * gets no signal of failure.
	  */
	 public static void createRFC2445CalendarFile(String startTime, String endTime, String createTime,File calendarFile, Properties receiverUserProperties,
			 String senderName, String senderEmail,String eventSummary,String eventDescription){
		 
		 try{
			 String prodId = ":-//Example Corp//Example Product//EN";
			 String priority = "5";
			 // The UID is the current time in milliseconds followed by a fixed domain part.
			 String uid = Long.toString(System.currentTimeMillis())+"@calendar.example";

			 
			 // FileOutputStream replaces any existing content of calendarFile.
			 FileOutputStream fos = new FileOutputStream(calendarFile);
		     PrintStream outFile = new PrintStream(fos);
			 
			 
			 outFile.println("BEGIN:VCALENDAR");		 
			 outFile.println("PRODID:"+prodId);
			 outFile.println("VERSION:2.0");
			 outFile.println("METHOD:REQUEST");
			 outFile.println("BEGIN:VEVENT");

			 
		     outFile.println("ORGANIZER;CN="+senderName+":MAILTO:"+senderEmail);
		     

		     // Writes one ATTENDEE line per key, in whatever order Properties enumerates them.
		     Enumeration userEmailEnu = receiverUserProperties.propertyNames();
		     while(userEmailEnu.hasMoreElements()){
		    	 String userEmail = (String)userEmailEnu.nextElement();
		    	 String userName = (String)receiverUserProperties.get(userEmail);
		    	 String userEntry = "ATTENDEE;CN="+userName+";ROLE=REQ-PARTICIPANT;RSVP=TRUE:MAILTO:"+userEmail;	
		    	 outFile.println(userEntry);
		     }
		     
		     
		     // The time strings go out unchecked, so they must already be in RFC 2445 form.
		     outFile.println("DTSTART:"+startTime);
		     outFile.println("DTEND:"+endTime);
		     outFile.println("DTSTAMP:"+createTime);
		     outFile.println("TRANSP:OPAQUE");
		     outFile.println("SEQUENCE:0");
		     outFile.println("UID:"+uid);
		     outFile.println("DESCRIPTION:"+eventDescription);
		     outFile.println("SUMMARY:"+eventSummary);
		     outFile.println("PRIORITY:"+priority);
		     outFile.println("X-MICROSOFT-CDO-IMPORTANCE:1");
		     outFile.println("CLASS:PUBLIC");
		     outFile.println("END:VEVENT");				
		     outFile.println("END:VCALENDAR");	
		     
		     outFile.close();
		     
		 }
		 catch(Exception e){e.printStackTrace();}
		 
	 }
	 
	 public static void test(){
		 try {
			 
			// get the timezone
			 int hourOffset = -8;
			 int minuteOffset = 0;
			 
			 // Converts the hour and minute offset to milliseconds: -8 hours and 0 minutes give
			 // -28,800,000, the form getTimeZone compares against.
			 int rowOffSet = hourOffset*60*60*1000+minuteOffset*60*1000;
			 TimeZone timeZone = getTimeZone(rowOffSet);
			 Calendar meetingCalendar = new GregorianCalendar(timeZone);
			 
			 
			 // 2008/01/31 4:00PM	
			 meetingCalendar.set(2008,0,31,16,0,0);
			 
			 // The start must be converted before the calendar is moved, because the same object
			 // is reused for the end time.
			 String startTime = convertToRFC2445Time(meetingCalendar);
			 int durationMinute = 30;
			 
			 long startMilliSecond = meetingCalendar.getTimeInMillis();
			 // The end is 30 × 60 × 1000 = 1,800,000 ms after the start.
			 long endMilliSecond = startMilliSecond+durationMinute*60*1000;
			 meetingCalendar.setTimeInMillis(endMilliSecond);
			 String endTime = convertToRFC2445Time(meetingCalendar);
			 
			 // A calendar in the default zone holds the current time, which becomes the DTSTAMP
			 // after conversion to UTC.
			 Calendar createCalendar = new GregorianCalendar();
			 String createTime = convertToRFC2445Time(createCalendar);
			 
			 Properties receiverUserProperties = new Properties();
			 // The key is the attendee email and the value the display name, as
			 // createRFC2445CalendarFile expects.
			 receiverUserProperties.setProperty("sample.user@mail.example", "User, Sample");
			 
			 String senderName = "Sample User";
			 String senderEmail = "sample.user@mail.example";
			 
			 
			 
			 File calendarFile = new File("calendar.ics");
			 createRFC2445CalendarFile(startTime, endTime, createTime, calendarFile, receiverUserProperties,
					   senderName, senderEmail,"this is summary","This is description");
			 
				 
			
			 Properties props = new Properties();
			 props.clear();
			 
			 try {
				 
				 // ------- assign properties -------
				 props.put("mail.smtp.host", "mailhost.example");
				 props.put("mail.smtp.port", "25");
				
	
				 // get Session
				 Session.getInstance(props,null);
				 Session session = Session.getInstance(props, null);
				 MimeMessage message = new MimeMessage(session);
				 message.setFrom(new InternetAddress("sample.user@mail.example"));
				 message.addRecipient(Message.RecipientType.TO,
	                             new InternetAddress("sample.user@mail.example"));
				 message.setSubject("Hello JavaMail Attachment");
				
				 //----------
				 // Create the message part
				 MimeBodyPart messageBodyPart = new MimeBodyPart();
	
				 // Fill the message
				 messageBodyPart.setText("Hi");
				
				 // The message has two parts: a plain text body first, then the .ics file.
				 Multipart multipart = new MimeMultipart();
				 multipart.addBodyPart(messageBodyPart);
	
				 // Part two is attachment
				 messageBodyPart = new MimeBodyPart();
				 // The attachment reads the file just written, so the file must exist until
				 // Transport.send completes.
				 DataSource source = new FileDataSource(calendarFile);
				 messageBodyPart.setDataHandler(new DataHandler(source));
				 messageBodyPart.setFileName(calendarFile.getName());
				 multipart.addBodyPart(messageBodyPart);
	
				 // Put parts in message
				 message.setContent(multipart);
				 // Send the message
				 Transport.send(message);
			}
			 catch (MessagingException me) {
				 me.printStackTrace();
				    Exception ex = null;
				    // A MessagingException may carry a chained cause, which is printed as well.
				    if ((ex = me.getNextException()) != null) {
					ex.printStackTrace();
				    }
			}
			 catch (Exception e) { e.printStackTrace();}
			 
			 // Runs whether or not sending succeeded, because the inner catches absorb every
			 // exception.
			 calendarFile.delete();
		 }
		 catch(Exception e){System.out.println("Error:"+e);}
				 
	 }

}
