package com.cymelia.raptor.kite.csv;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

/**
 * Parses and prints dates and numbers
 */
public class ParseUtils {

	/**
	 * Parse a date or number string
	 * 
	 * @param type the type string, "date" or "number"
	 * @param format the date pattern; not used for numbers
	 * @param value the string to be parsed
	 * @return the parsed Date or Number
	 * @throws ParseException if the parsing failed
	 */
	public static Object parse(String type, String format, String value) throws ParseException{
		if(type.equals("date")) {
			return parseDate(format, value);
		}
		else if(type.equals("number")) {
			return parseNumber(format, value);
		}
		// Any type other than "date" or "number" fails, with error offset 0.
		throw new ParseException("Cannot parse type "+type, 0);		
	}
	
	
	/**
	 * Uses the default time zone, which is then part of the xsd:date text produced.
	 */
	public static String printDate(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return DatatypeConverter.printDate(cal);
	}
	
	public static String printNumber(Number number){
		// Each type is rebuilt from its toString form and printed in its XML Schema lexical form;
		// Integer is printed through BigInteger.
		if(number instanceof BigDecimal)
			return DatatypeConverter.printDecimal(new BigDecimal(number.toString()));
		else if(number instanceof BigInteger)
			return DatatypeConverter.printInteger(new BigInteger(number.toString()));
		else if(number instanceof Byte)
			return DatatypeConverter.printByte(new Byte(number.toString()));
		else if(number instanceof Double)
			return DatatypeConverter.printDouble(new Double(number.toString()));
		else if(number instanceof Float)
			return DatatypeConverter.printFloat(new Float(number.toString()));
		else if(number instanceof Integer)
			return DatatypeConverter.printInteger(new BigInteger(number.toString()));
		else if(number instanceof Long)
			return DatatypeConverter.printLong(new Long(number.toString()));
		else if(number instanceof Short)
			return DatatypeConverter.printShort(new Short(number.toString()));
		else
			return number.toString();
	}
	
	private static Date parseDate(String format, String value) throws ParseException{
		// SimpleDateFormat is lenient by default, so out-of-range dates roll over instead of
		// failing.
		DateFormat df = new SimpleDateFormat(format);
		return df.parse(value);
	}
	
	private static Number parseNumber(String format, String value) throws ParseException{
		// Uses the default-locale number format; the format argument is ignored, so "1,234" gives
		// 1234 in English locales.
		NumberFormat nf = NumberFormat.getInstance();
		return nf.parse(value);
	}
}
