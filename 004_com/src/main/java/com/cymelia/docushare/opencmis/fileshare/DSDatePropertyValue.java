/*
 * Holds one optional date value of a property. The node constructor parses the server text first
 * as an RFC 1123 date such as Fri, 05 Mar 2010 14:07:09 GMT and then as an XML Schema dateTime;
 * text that matches neither leaves the value null. appendPropertyValue writes the date in a fixed
 * GMT form ending in a literal Z, and getPropertyValueAsString returns an XML Schema dateTime in
 * GMT.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;
import javax.xml.xpath.XPath;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DSDatePropertyValue extends DSPropertyValue
{
   private static final Logger log = LoggerFactory.getLogger(DSDatePropertyValue.class);
   private final static String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";
   private final static String PATTERN_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

   private Date _propValue = null;

   public DSDatePropertyValue(DSPropertyName name, NodeInfo node, XPath xpath)
   {
      super(name, DSPropertyType.DATE);
      String dsDateValue = node.getStringValue();
      // Null or empty text is skipped, so the value stays null and count returns 0.
      if (dsDateValue != null && dsDateValue.length() > 0) {
         // Locale.ENGLISH makes day and month names such as Fri and Mar match English text
         // whatever the default locale is.
         SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_RFC1123, Locale.ENGLISH);
         try {
            _propValue = dateFormat.parse(dsDateValue);
         } catch (ParseException e) {
         }
         // Runs only when the RFC 1123 parse failed; its ParseException is swallowed so that this
         // second format gets a try.
         if (_propValue == null) {
            try {
               Calendar cal = DatatypeConverter.parseDateTime(dsDateValue);
               _propValue = cal.getTime();
            } catch (IllegalArgumentException e) {
            }
         }
      }
   }
   
   public DSDatePropertyValue(DSPropertyName propName)
   {
      super(propName, DSPropertyType.DATE);
   }

   public DSDatePropertyValue(DSPropertyName name, Date value)
   {
      super(name, DSPropertyType.DATE);
      _propValue = value;
   }

   public void addValue(Date value)
   {
      // Replaces the value rather than adding to it; only one date is held, and null clears it.
      _propValue = value;
   }

   /**
    * Writes the value in GMT with a literal 'Z', e.g. 2010-03-05T14:07:09Z; a null value appends
    * nothing.
    */
   public void appendPropertyValue(Element element)
   {
      if (_propValue == null) return;
      Document document = element.getOwnerDocument();
      SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_ISO8601);
      // Setting GMT makes the literal Z correct; the default zone would shift the digits while
      // still printing Z.
      dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      String dateString = dateFormat.format(_propValue);
      Text textNode = document.createTextNode(dateString);
      element.appendChild(textNode);

      if (log.isDebugEnabled()) {
         log.debug("date.appendPropertyValue called.  My value is " + dateString);
      }
      return;
   }

   public int count()
   {
      return (_propValue == null) ? 0 : 1;
   }

   public Object getPropertyValue()
   {
      return _propValue;
   }

   public String getPropertyValueAsString()
   {
      if (_propValue == null)
         return null;
      Calendar c = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
      c.setTime(_propValue);
      // Produces the lexical xs:dateTime form with the GMT offset of the calendar.
      return DatatypeConverter.printDateTime(c);
   }

   /**
    * Returns an empty list when no date is held, otherwise a list with that one date.
    */
   public List<Object> getPropertyValues()
   {
      ArrayList<Object> values = new ArrayList<Object>();
      if (_propValue != null) {
         values.add(_propValue);
      }
      return values;
   }
}
