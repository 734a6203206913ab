package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.GenericUtil;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Utility object implementation.
 */
public class VDFUtilityImpl extends VDFProxyObjectImpl implements VDFUtility {

	/**
	 * The date fields are captured once, in the constructor, so a long-lived instance keeps
	 * reporting the day it was created.
	 */
	private DateFormatSymbols symbol;
	private Calendar cal;
	private int currentYear;
	private int currentMonth;
	private int currentDate;

	private Locale locale;

    public VDFUtilityImpl(VDFSession session) throws DSException, DSWebException {
		locale = session.getDSSession().getLocale();
		symbol = new DateFormatSymbols(locale);
		cal = Calendar.getInstance(locale);
		
		// get current year/month/date
		currentYear = cal.get(Calendar.YEAR);
		// Stored 0-based; current_month adds 1 when it returns it.
		currentMonth = cal.get(Calendar.MONTH);  // note months start at 0
		currentDate = cal.get(Calendar.DATE);      // 1 thru 31
    }
    
    @Override
    protected Object normalizeArgumentDispatch(String methodName, String name, Object value) throws DSWebException {
        // don't normalize for these methods
        if (methodName.equals("OR")) {
            // Skips normalization so that OR receives a and b exactly as passed and can test them
            // for null or "".
            return value;
        }
        
        // use default normalization for all others
        return super.normalizeArgumentDispatch(methodName, name, value);
    }
    
	/**
	 * Range function.
	 */
	@Override
	public VDFArrayList range(Map argmap) throws VDFInvalidArgumentException {
		// get arguments
		int start = Utils.getIntArg(argmap, "start");
		int end = Utils.getIntArg(argmap, "end");
	    // The step defaults to 1 when "skip" is absent.
	    int skip = 1;
	    if (argmap.containsKey("skip")) {
	    	skip = Utils.getIntArg(argmap, "skip");
	    }
		
	    // populate list
	    VDFArrayList list = new VDFArrayList();
	    // The range includes end. For example, start=1, end=7, skip=3 gives 1, 4, 7. An empty list
	    // results when start > end. A skip of zero or below never advances past end while start <=
	    // end.
	    for (int i = start; i <= end; i += skip) {
	    	list.add(new Integer(i));
	    }
	    
		return list;
	}

	/**
	 * List method.
	 */
	@Override
	public VDFArrayList list(Map argmap) throws VDFInvalidArgumentException {
		String list = (String) argmap.get("list");
		if (list == null) {
			throw new VDFInvalidArgumentException("list", null);
		}
		
		// Splits on whitespace only, so "a, b" yields "a," and "b".
		StringTokenizer tokenizer = new StringTokenizer(list);
		VDFArrayList resultList = new VDFArrayList(tokenizer.countTokens());
		while (tokenizer.hasMoreTokens()) {
			resultList.add(tokenizer.nextToken().trim());
		}
		
		return resultList;
	}


	/**
	 * Get current year.
	 */
	@Override
	public int current_year() {
		return currentYear; 
	}


	/**
	 * Get current month.
	 * Note: return values starting at 1.
	 */
	@Override
	public int current_month() {
		return currentMonth + 1;
	}


	/**
	 * Get current day.
	 */
	@Override
	public int current_day() {
		return currentDate;
	}


	/**
	 * Get a 16 year list starting five years before the current year.
	 */
	@Override
	public VDFArrayList years() {
		// For example, 2020 gives the years 2015 to 2030.
		return getYearList(currentYear);
	}
	

	/**
	 * Get list of years.
	 */
	@Override
	public VDFArrayList years(Map argmap) throws VDFInvalidArgumentException {
		return getYearList(Utils.getIntArg(argmap, "year"));
	}


	/**
     * Get list of months (January thru December).
     */
	@Override
	public VDFArrayList months() {

		VDFArrayList monthList = new VDFArrayList();
		// Only the first 12 entries are used; DateFormatSymbols may supply a 13th, which is often
		// empty.
		String[] months = symbol.getMonths();
		for (int i = 0; i < 12; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i + 1));
			obj.put("label", months[i]);
			monthList.add(obj);
		} 
		
		return monthList;
	}


	/**
     * Get list of days (1 thru 31).
     */
	@Override
	public VDFArrayList days() {

		VDFArrayList dayList = new VDFArrayList();
		// Always 31 entries, whatever the month.
		for (int i = 1; i <= 31; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", String.valueOf(i));
			dayList.add(obj);
		}
		
		return dayList;
	}	                                             

	 
	/**
     * Get list of weekdays (using locale order).
     */
	@Override
	public VDFArrayList days_of_week() {
		
		VDFArrayList dayList = new VDFArrayList();
		String[] days = symbol.getWeekdays();
		Calendar calendar = Calendar.getInstance(locale);
		// Starts from the locale's first weekday, such as Sunday or Monday. Each name is the
		// Calendar DAY_OF_WEEK value (1 to 7), which also indexes days[]; index 0 of that array is
		// unused.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

		for (int i = 0; i < 7; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			obj.put("name", String.valueOf(day));
			obj.put("label", days[day]);
			dayList.add(obj);   

			calendar.add(Calendar.DATE, 1);
		}

		return dayList;
	}
     
	
	// worker method to create year list
	private VDFArrayList getYearList(int specifiedYear) {
		
		VDFArrayList yearList = new VDFArrayList();
		for (int i = 0; i < 16; i++) {
			int year = specifiedYear - 5 + i;
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(year));
			obj.put("label", String.valueOf(year));
			yearList.add(obj);
		}
		
		return yearList;
	}
	
   
     /**
	  * Get a range of dates.
	  */
	 @Override
	 public Document date_range(Map args) throws VDFEvaluateException {
	     DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	     DateFormat localeDateFormat = new SimpleDateFormat(
				GenericUtil.getDateTimeStringFormat(Utils.getStringArg(args, "format"), locale), 
				locale);
	     
	     // A missing start or end means now, so omitting both yields no entries.
	     Date start = (args.get("start") == null) ? new Date() : Utils.getDateArg(args, "start");
	     Date end = (args.get("end") == null) ? new Date() : Utils.getDateArg(args, "end");
	     
	     Calendar calendar = Calendar.getInstance(locale);
	     Element datesElement = new Element("dates");
	     
	     // get field
	     int field = -1;
	     String period = Utils.getStringArg(args, "period");
	     if (period.equals("day")) {
	         field = Calendar.DATE;
	     } else if (period.equals("week")) {
	         field = Calendar.WEEK_OF_YEAR;
	     } else if (period.equals("month")) {
	         field = Calendar.MONTH;
	     } else if (period.equals("year")) {
	         field = Calendar.YEAR;
	     } else {
	         throw new VDFInvalidArgumentException("period", period);
	     }
	     
	     // get order and construct list
	     String order = Utils.getStringArg(args, "order");
	     if (order.equals("forward")) {
	         calendar.setTime(start);
	         // Because the loop condition is a strict before, the last period may extend past end.
	         while (calendar.getTime().before(end)) {
	             Element dateElement = new Element("date");
	             Date a = calendar.getTime();
	             dateElement.setAttribute("start", isoDateFormat.format(a));
	             // Adding one period and then stepping back a day gives an inclusive end. For
	             // example, a month starting Jan 15 ends Feb 14. The cursor is then moved forward
	             // to the next period's start.
	             calendar.add(field, 1);
	             calendar.add(Calendar.DATE, -1);
	             Date b = calendar.getTime();
	             calendar.add(Calendar.DATE, 1);
	             dateElement.setAttribute("end", isoDateFormat.format(b));
	             if (field == Calendar.DATE) {
	                 dateElement.addContent(localeDateFormat.format(a));
	             } else {
	                 dateElement.addContent(localeDateFormat.format(a) + " - " + localeDateFormat.format(b));
	             }
	             datesElement.addContent(dateElement);
	         }
	     } else if (order.equals("reverse")) {
	         calendar.setTime(end);
	         while (calendar.getTime().after(start)) {
	             Element dateElement = new Element("date");
	             Date b = calendar.getTime();
	             dateElement.setAttribute("end", isoDateFormat.format(b));
	             // This mirrors the forward case. For example, a week ending on the 14th starts on
	             // the 8th, and the cursor moves to the 7th, the previous period's end.
	             calendar.add(field, -1);
	             calendar.add(Calendar.DATE, 1);
	             Date a = calendar.getTime();
	             calendar.add(Calendar.DATE, -1);
	             dateElement.setAttribute("start", isoDateFormat.format(a));
	             if (field == Calendar.DATE) {
	                 dateElement.addContent(localeDateFormat.format(a));
	             } else {
	                 dateElement.addContent(localeDateFormat.format(a) + " - " + localeDateFormat.format(b));
	             }
	             datesElement.addContent(dateElement);
	         }
	     } else {
	         throw new VDFInvalidArgumentException("order", order);
	     }
	     
	     // return list
	     return new Document(datesElement);        
	 }
	 
	/**
	 * Return an int value.
	 */
	@Override
	public int valueof(Map argmap) throws VDFInvalidArgumentException {
		return Utils.getIntArg(argmap, "value");
	}
	
	
	/**
	 * Return a readable form of this object.
	 */
	@Override
	public String toExternalForm() {
		return "[Utility object]";
	}

    
	/**
	 * string.substring method
	 */
	 @Override
	 public String substring(Map argmap) throws VDFInvalidArgumentException {
		String value = Utils.getStringArg(argmap, "value");
		int start = Utils.getIntArg(argmap, "start");
		if (argmap.containsKey("end")) {
			int end = Utils.getIntArg(argmap, "end");
		    return value.substring(start, end);
		} else {
			return value.substring(start);
		}
	 }
	 
	 
	/**
	 * startsWith method
	 */
	 @Override
	 public boolean startsWith(Map argmap) throws VDFInvalidArgumentException {
		String value = Utils.getStringArg(argmap, "value");
		String str = Utils.getStringArg(argmap, "str");
		return value.startsWith(str);
	}
	 

	/**
	 * indexOf method
	 */
	 @Override
	 public int indexOf(Map argmap) throws VDFInvalidArgumentException {
		String value = Utils.getStringArg(argmap, "value");
		String str = Utils.getStringArg(argmap, "str");
		return value.indexOf(str);
	}
	 
     
	/**
	 * Sum of integers method
	 */
	 @Override
	 public int intsum(Map argmap) throws VDFInvalidArgumentException {
		// Every entry in the map is summed, so any key that holds a non-integer fails the whole
		// call.
		Iterator names = argmap.keySet().iterator();
		int sum = 0;
		while (names.hasNext()) {
			String name = (String) names.next();
			sum += Utils.getIntArg(argmap, name);
		}
		return sum;
	}


	/**
	 * Integer division method
	 */
	 @Override
	 public int idiv(Map argmap) throws VDFInvalidArgumentException {
		// Java integer division truncates toward zero, so -7 / 2 gives -3.
		int dividend = Utils.getIntArg(argmap, "dividend");
		int divisor = Utils.getIntArg(argmap, "divisor");
		
		if (divisor != 0) {
		    return (dividend / divisor);
		} 
		else {
			throw new VDFInvalidArgumentException("divisor", "0");
		}

	}
     
     
	/**
     * Sum of floats method
	 */
	 @Override
	 public double floatsum(Map argmap) throws VDFInvalidArgumentException {
		// Each value must be a String, or the cast fails. A parse failure is reported under the
		// argument name "intsum".
		Iterator values = argmap.values().iterator();
		double sum = 0;
		while (values.hasNext()) {
			String value = (String) values.next();
			try {
				sum += Double.parseDouble(value);
			} catch (NumberFormatException nex) {
				throw new VDFInvalidArgumentException("intsum", value, nex);
			}
		}
		return sum;
	 }


 
	/**
	 * Calculates days since January 1, 1970.
	 *  
	 * where value is a string with the format "yyyy-mm-dd".
	 * 
	 * CONCEPT: to calculate the number of days between two dates, first set up a 
	 * GregorianCalendar for each date.  To calculate the days between the two, subtract 
	 * the two time values in milliseconds and convert that to days by dividing by the 
	 * number of milliseconds in each day, which is (1000 * 60 * 60 * 24) = 86400000.  
	 * (Note that there might be issues such as daylight savings but these are not relevant here.)
	 * 
	 * Note: The number of days returned will be off by one if the target date is prior to January 1, 1970.
	 */
	@Override
	public int daysFromDate(Map argmap) throws VDFEvaluateException {

		int year;
		int month;
		int day;

		String value = Utils.getStringArg(argmap, "value");
		try {
		    // Fixed positions are read, so the format must be exactly "yyyy-mm-dd" with single
		    // separator characters at indexes 4 and 7.
		    year = Integer.parseInt(value.substring(0, 4));
		    month = Integer.parseInt(value.substring(5, 7));
		    day = Integer.parseInt(value.substring(8, 10));
		} catch (Exception e) {
			throw new VDFInvalidArgumentException("value", value);
		}
 
		GregorianCalendar endCal = new GregorianCalendar();  // defaults to now
		
		// Set the targeted date; the 1-based month is converted to the 0-based field
		endCal.set (GregorianCalendar.YEAR, year);
		endCal.set (GregorianCalendar.MONTH, month - 1);
		endCal.set (GregorianCalendar.DATE, day);
		// HOUR is the 12-hour field, so whether this lands at 3 am or 3 pm depends on the AM_PM
		// value of the current time. Milliseconds also keep their current value.
		endCal.set (GregorianCalendar.HOUR, 3);  // set this to 3 am to adjust for daylight savings changes
		endCal.set (GregorianCalendar.MINUTE, 0);
		endCal.set (GregorianCalendar.SECOND, 0);
		 
		GregorianCalendar beginCal = new GregorianCalendar(1970, 0, 1, 0, 0, 0);  // January 1, 1970

		long msecPerDay = 86400000;
		// The division truncates toward zero, which is why dates before the epoch come out one day
		// off.
		int daysSince = (int) ((endCal.getTimeInMillis() - beginCal.getTimeInMillis()) / msecPerDay);
		 
		return daysSince;
	}
	
	
	/**
	 * Format a date according to a format string.
	 * @param argmap The arguments
	 * @return The formatted date.
	 */
	@Override
	public String formatDate(Map argmap) throws VDFInvalidArgumentException {
		Date date = Utils.getDateArg(argmap, "date");
		String format = Utils.getStringArg(argmap, "format");
	
		DateFormat dateFormat = new SimpleDateFormat(
				GenericUtil.getDateTimeStringFormat(format, locale), 
				locale);

		return dateFormat.format(date);
	}

	
    /**
     * Logical OR: returns a unless it is null or empty, otherwise b.
     */
    @Override
    public Object OR(Map argmap) throws VDFEvaluateException {
        Object a = argmap.get("a"); 
        Object b = argmap.get("b");
        
        // Compares with "" by equals, so only an empty String counts as empty; whitespace or other
        // objects are returned as a.
        if (a == null || a.equals("")) {
            return b;
        } else {
            return a;
        }
    }


}
