/*
 * Backs a utility object whose methods take named arguments from a java.util.Map and return
 * numbers, strings, lists of name/label VDFSimpleObject entries, or a JDOM document. The
 * constructor captures the session locale, its date symbols and today's year, month and day once,
 * so current_year, current_month, current_day and years() report that snapshot rather than the
 * moment of the call. date_range, days_of_week and formatDate instead build fresh calendars or
 * formats from the stored locale. normalizeArgumentDispatch sends every method except OR to the
 * superclass normalization.
 */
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
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;

public class VDFUtilityImpl extends VDFProxyObjectImpl implements VDFUtility {

    /**
     * Locale month and weekday names used as labels by months() and days_of_week().
     */
    private DateFormatSymbols symbol;
    private java.util.Calendar cal;
    /**
     * Date snapshot taken at construction; currentMonth keeps Calendar's 0-based numbering and is
     * shifted only in current_month().
     */
    private int currentYear;
    private int currentMonth;
    private int currentDate;
    private java.util.Locale locale;
    
    /**
     * A utility created just before midnight keeps reporting the day it was built.
     */
    public VDFUtilityImpl(VDFSession s) throws DSException, DSWebException {
        super();
        locale = s.getDSSession().getLocale();
        symbol = new DateFormatSymbols(locale);
        cal = java.util.Calendar.getInstance(locale);
        currentYear = cal.get(java.util.Calendar.YEAR);
        currentMonth = cal.get(java.util.Calendar.MONTH); // 0-11
        currentDate = cal.get(java.util.Calendar.DATE);
    }

    /**
     * OR's a and b pass through untouched so OR can test the raw values for null or empty string.
     */
    protected Object normalizeArgumentDispatch(String method, 
    		String argname, Object value) throws DSWebException {

        // OR receives its arguments as they are, without normalization.
        if (method.equals("OR")) {
            return value;
        }
        else {
            return super.normalizeArgumentDispatch(method, argname, value);
        }
    }

    /**
     * Builds the inclusive sequence start, start+skip, ... up to end, with skip defaulting to 1:
     * start=1, end=10, skip=3 gives 1, 4, 7, 10, and start greater than end gives an empty list.
     */
    public VDFArrayList range(java.util.Map argmap) throws VDFInvalidArgumentException {
        int start = Utils.getIntArg(argmap, "start");
        int end = Utils.getIntArg(argmap, "end");
        int skip = 1;
        if (argmap.containsKey("skip")) {
            skip = Utils.getIntArg(argmap, "skip");
        }
        
        VDFArrayList list = new VDFArrayList();
        for (int i = start; i <= end; i += skip) {
            list.add(new Integer(i));
        }
        return list;
    }

    /**
     * Splits on StringTokenizer's default whitespace delimiters, so runs of spaces or tabs yield
     * no empty entries; "a  b\tc" becomes a, b, c. A missing list argument is rejected rather than
     * yielding an empty list.
     */
    public VDFArrayList list(java.util.Map argmap) throws VDFInvalidArgumentException {
        String list = (String)argmap.get("list");
        if (list == null) {
            throw new VDFInvalidArgumentException("list", null);
        }
        StringTokenizer tokenizer = new StringTokenizer(list);
        VDFArrayList result_list = new VDFArrayList(tokenizer.countTokens());
        while (tokenizer.hasMoreTokens()) {
            result_list.add(tokenizer.nextToken().trim());
        }
        return result_list;
    }

    public int current_year() {
    	return currentYear;
    }

    /**
     * Calendar.MONTH is 0-based, so this gives 1 for January through 12 for December.
     */
    public int current_month() {
    	return currentMonth +1;
    }

    public int current_day() {
    	return currentDate;
    }
	
    public VDFArrayList years() {
    	return getYearList(currentYear);
    }

    public VDFArrayList years(java.util.Map argmap) throws VDFInvalidArgumentException {
        return getYearList(Utils.getIntArg(argmap, "year"));
    }

    /**
     * name is the 1-based month number and label the locale's month name; only 12 entries are read
     * because getMonths can return a 13th slot.
     */
    public VDFArrayList months() {
    	VDFArrayList monthList = new VDFArrayList();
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
     * A fixed 1 through 31 with name equal to label, independent of any month or year.
     */
    public VDFArrayList days() {
    	VDFArrayList dayList = new VDFArrayList();
        for (int i = 1; i <= 31; i++) {
            VDFSimpleObject obj = new VDFSimpleObject();
            obj.put("name", String.valueOf(i));
            obj.put("label", String.valueOf(i));
            dayList.add(obj);
        }
    	return dayList;
    }

    /**
     * Starts at the locale's first weekday and steps seven days. name is the Calendar DAY_OF_WEEK
     * value (1 Sunday to 7 Saturday), and that same value indexes getWeekdays(), whose array is
     * 1-based with an empty slot 0. With Monday first, names run 2, 3, 4, 5, 6, 7, 1.
     */
    public VDFArrayList days_of_week() {
    	VDFArrayList dayList = new VDFArrayList();
    	String[] days = symbol.getWeekdays();
    	java.util.Calendar calendar = java.util.Calendar.getInstance(locale);
    	calendar.set(java.util.Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            VDFSimpleObject obj = new VDFSimpleObject();
            int day = calendar.get(java.util.Calendar.DAY_OF_WEEK);
            obj.put("name", String.valueOf(day));
            obj.put("label", days[day]);
            dayList.add(obj);
            calendar.add(java.util.Calendar.DATE, 1);
        }
        
		return dayList;
    }
    
    /**
     * Sixteen years from specifiedYear - 5 to specifiedYear + 10; for 100 that is 95 through 110.
     */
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
     * Builds a <dates> element of consecutive periods between start and end, each <date> with ISO
     * start and end attributes and a locale label; a missing start or end defaults to now. Any
     * period other than day, week, month or year, or any order other than forward or reverse,
     * throws VDFInvalidArgumentException.
     */
    public Document date_range(java.util.Map argmap) throws VDFEvaluateException {

        DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The label pattern comes from GenericUtil for the format argument, and the Thai locale is
        // replaced by th_TH, as in formatDate.
        DateFormat localeDateFormat = new SimpleDateFormat(
        		GenericUtil.getDateTimeStringFormat(Utils.getStringArg(argmap, "format"), locale),
        		locale.toString().equalsIgnoreCase("th") ? new java.util.Locale("th", "TH") : locale);

    	Date start = (argmap.get("start") == null ? new Date() : Utils.getDateArg(argmap, "start"));
    	Date end = (argmap.get("end") == null ? new Date() : Utils.getDateArg(argmap, "end"));

    	java.util.Calendar calendar = java.util.Calendar.getInstance(locale);
    	org.jdom.Element datesElement = new org.jdom.Element("dates");
    	int field = -1;
    	String period = Utils.getStringArg(argmap, "period");
    	if (period.equals("day")) {
    		field = java.util.Calendar.DATE;
    	}
    	else if (period.equals("week")) {
    		field = java.util.Calendar.WEEK_OF_YEAR;
    	}
    	else if (period.equals("month")) {
    		field = java.util.Calendar.MONTH;
    	}
    	else if (period.equals("year")) {
    		field = java.util.Calendar.YEAR;
    	}
    	else {
    		throw new VDFInvalidArgumentException("period", period);
    	}
    	
    	String order = Utils.getStringArg(argmap, "order");
    	// Runs while the cursor is before end, so the last period may extend past end; with
    	// period=month and start on a 1st, each element spans the 1st to that month's last day.
    	if (order.equals("forward")) {
    		calendar.setTime(start);
    		while (calendar.getTime().before(end)) {
    			org.jdom.Element dateElement = new org.jdom.Element("date");
    			java.util.Date a = calendar.getTime();
    			dateElement.setAttribute("start", isoDateFormat.format(a));
    			// Advance a period, step back a day for the inclusive last day, then forward again
    			// so the cursor sits on the next period's first day; without that +1 each later
    			// period would start a day early and overlap.
    			calendar.add(field, 1);
    			calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
    			java.util.Date b = calendar.getTime();
    			calendar.add(java.util.Calendar.DAY_OF_MONTH, +1);
    			dateElement.setAttribute("end", isoDateFormat.format(b));
    			if (field == java.util.Calendar.DATE) {
        			dateElement.addContent(localeDateFormat.format(a));
    			}
    			else {
        			dateElement.addContent(localeDateFormat.format(a) + " - " + localeDateFormat.format(b));
    			}
    			datesElement.addContent(dateElement);
    		}
    	}
    	else if (order.equals("reverse")) {
    		// Walks backward while the cursor is after start, so elements come latest first and
    		// the earliest may begin before start.
    		calendar.setTime(end);
    		while (calendar.getTime().after(start)) {
    			org.jdom.Element dateElement = new org.jdom.Element("date");
    			java.util.Date b = calendar.getTime();
    			dateElement.setAttribute("end", isoDateFormat.format(b));
    			// Back one period and forward a day gives this element's first day, then back a
    			// day again so the next element ends the day before; with period=week, an element
    			// ending on day 14 starts on day 8 and the next ends on day 7.
    			calendar.add(field, -1);
    			calendar.add(java.util.Calendar.DATE, 1);
    			java.util.Date a = calendar.getTime();
    			calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
    			dateElement.setAttribute("start", isoDateFormat.format(a));
    			if (field == java.util.Calendar.DATE) {
        			dateElement.addContent(localeDateFormat.format(a));
    			}
    			else {
        			dateElement.addContent(localeDateFormat.format(a) + " - " + localeDateFormat.format(b));
    			}
    			datesElement.addContent(dateElement);
    		}
    	}
    	else {
    		throw new VDFInvalidArgumentException("order", order);
    	}
    	
        return new Document(datesElement);
	}
    
    /////////////////////// Functions of Generic Information Obtaining
    public int valueof(java.util.Map argmap) throws VDFInvalidArgumentException {
        return Utils.getIntArg(argmap, "value");
    }

    public String toExternalForm() {
	return "[Utility object]";
    }

////// Normal functions

    public String substring(java.util.Map argmap) throws VDFInvalidArgumentException {
        String value = Utils.getStringArg(argmap, "value");
        int start = Utils.getIntArg(argmap, "start");
        if (argmap.containsKey("end")) {
            int end = Utils.getIntArg(argmap, "end");
            return value.substring(start, end);
        }
        else {
            return value.substring(start);
        }
    }
    
    public boolean startsWith(java.util.Map argmap) throws VDFInvalidArgumentException {
    	String value = Utils.getStringArg(argmap, "value");
    	String str = Utils.getStringArg(argmap, "str");
    	return value.startsWith(str);
    }

    public int indexOf(java.util.Map argmap) throws VDFInvalidArgumentException {
    	String value = Utils.getStringArg(argmap, "value");
    	String str = Utils.getStringArg(argmap, "str");
    	return value.indexOf(str);
    }
    
    /**
     * Every entry is an addend whatever its key: {a=2, b=3} gives 5, an empty map gives 0, and int
     * addition wraps on overflow.
     */
    public int intsum(java.util.Map argmap) throws VDFInvalidArgumentException {
        Iterator names = argmap.keySet().iterator();
        int sum = 0;
        while (names.hasNext()) {
            String name = (String)names.next();
            sum += Utils.getIntArg(argmap, name);
        }
        return sum;
    }

    /**
     * Truncates toward zero, so -7 / 2 gives -3; a zero divisor is rejected before
     * ArithmeticException could arise.
     */
    public int idiv(java.util.Map argmap) throws VDFInvalidArgumentException {
        int dividend = Utils.getIntArg(argmap, "dividend");
        int divisor = Utils.getIntArg(argmap, "divisor");
        if (divisor == 0) {
            throw new VDFInvalidArgumentException("divisor", "0");
        }
        else {
            return dividend / divisor;
        }
    }

    /**
     * Sums every value parsed as a double, ignoring keys; an empty map gives 0.0 and one
     * unparsable value aborts the whole sum.
     */
    public double floatsum(java.util.Map argmap) throws VDFInvalidArgumentException {
        Iterator args = argmap.values().iterator();
        double sum = 0.0;
        while (args.hasNext()) {
            String arg = (String)args.next();
            try {
                sum = sum + Double.parseDouble(arg);
            } catch (NumberFormatException nex) {
                throw new VDFInvalidArgumentException("intsum", arg, nex);
            }
        }
        return sum;
    }
    /**
     * Reads yyyy-MM-dd from fixed positions 0-3, 5-6 and 8-9 without checking separators; short or
     * non-numeric input becomes VDFInvalidArgumentException.
     */
    public int daysFromDate(java.util.Map argmap) throws VDFEvaluateException {
        String value = Utils.getStringArg(argmap, "value");
    	int year, month, day;
    	try {
    		year = Integer.parseInt(value.substring(0, 4));
    		month = Integer.parseInt(value.substring(5, 7));
    		day = Integer.parseInt(value.substring(8, 10));
    	}
    	catch (Exception e) {
    		throw new VDFInvalidArgumentException("value", value);
    	}

    	// Uses the default time zone like the epoch calendar below; only HOUR, MINUTE and SECOND
    	// are set, so the current AM/PM and milliseconds remain.
    	GregorianCalendar endCal = new GregorianCalendar();
        endCal.set(Calendar.YEAR, year);
        endCal.set(Calendar.MONTH, month - 1);
        endCal.set(Calendar.DAY_OF_MONTH, day);
        // Sitting hours past midnight stops a one-hour daylight-saving shift from pulling the span
        // below a whole day before truncation; the epoch date itself gives 3 or 15 hours, which
        // divides to 0.
        endCal.set(Calendar.HOUR,3);
        endCal.set(Calendar.MINUTE,0);
        endCal.set(Calendar.SECOND,0);

        GregorianCalendar epochCal = new GregorianCalendar(1970, 0, 1, 0, 0, 0);

        long msPerDay = 24 * 3600 * 1000 ;
        return (int)((endCal.getTimeInMillis() - epochCal.getTimeInMillis()) / msPerDay);
    	
	}

    public String formatDate(java.util.Map argmap) throws VDFInvalidArgumentException {

		Date date = Utils.getDateArg(argmap, "date");
		String format = Utils.getStringArg(argmap, "format");
		DateFormat dateFormat = new SimpleDateFormat(
				GenericUtil.getDateTimeStringFormat(format, locale),
				locale.toString().equalsIgnoreCase("th") ? new java.util.Locale("th", "TH") : locale);

		return dateFormat.format(date);
    }

    /**
     * Returns a unless it is null or "", otherwise b, which may be null: a="" and b="x" gives "x".
     * A non-String a never equals "", so it is returned as is.
     */
    public Object OR(java.util.Map argmap) throws VDFEvaluateException {
        Object a = argmap.get("a");
        Object b = argmap.get("b");
        if (a != null && !a.equals("")) {
            return a;
        } 
        else {
            return b;
        }
    }
    
}
