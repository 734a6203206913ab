/*
 * Applies an edit to a calendar event. The inherited setProperties checks and sets the generic
 * properties, then the time range and date are read from their own parameters, the event is saved
 * once, and the request is redirected to it. The return value of setProperties is ignored, and the
 * record-change map is never submitted here. A date is required: a missing or bad date_value
 * throws before the save, so neither the property changes nor the time changes are stored.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.util.ValidateDateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyPropsEvent extends ApplyProps {

    /**
     * Updates the event's properties, time and date, then redirects to the event.
     * @param      request             The WebRequest.
     */
    public void run(WebRequest request) throws DSWebException, com.cymelia.docushare.DSException {
        DSHandle handle = request.getHandle();

        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        // makeEmptyObject is used instead of a full load; the instanceof check rejects any handle
        // that is not an event.
        DSObject dsobj = request.getDSSession().makeEmptyObject(handle);

        if (!(dsobj instanceof DSEvent)) {
            throw new DSWebInfoException("not_proper_object");
        }
        DSEvent dsevent = (DSEvent)dsobj;
        // Validation errors from setProperties stop the request before the time and date are read;
        // its writes are stored only by the save below.
        setProperties(request, dsevent);

        String has_time = request.getParameter("has_time");
        if (has_time != null && has_time.equals("true")) {
            dsevent.setHasTime(true);
            
            // Times are minutes since midnight, so start_hour 9 and start_minute 30 give 570.
            int startTime = getTime(request, "start_hour", "start_minute");
            int endTime = getTime(request, "end_hour", "end_minute");

            boolean im24HourClock = false;
            // The localized message "24_hour_clock" picks the clock format; any value other than
            // "yes", or a missing one, means a 12-hour clock.
            String clock = MessageDB.get("24_hour_clock", request.getDSSession().getLocale());                           
            if (clock != null && clock.equalsIgnoreCase("yes")) {
                im24HourClock = true;
            }
            if (!im24HourClock) {
                // Times are minutes since midnight; 12-hour input shifts by 720 when the am/pm
                // choice disagrees, so 12:30 am (750) becomes 30 and 1:30 pm (90) becomes 810. A
                // missing am/pm parameter throws NullPointerException.
                if (startTime >= 720 && (request.getParameter("start_am_pm")).equals("am")) {
                    startTime -= 720;
                } else if ((request.getParameter("start_am_pm")).equals("pm") && startTime < 720) {
                    startTime += 720;
                }
                if (endTime >= 720 && (request.getParameter("end_am_pm")).equals("am")) {
                    endTime -= 720;
                } else if ((request.getParameter("end_am_pm")).equals("pm") && endTime < 720) {
                    endTime += 720;
                }
            }
            // An equal start and end are accepted; a start of 810 with an end of 570 is rejected
            // as invalid_date.
            if (startTime > endTime) {
                throw new DSWebInfoException("invalid_date");
            }
            dsevent.setStartTime(startTime);
            dsevent.setEndTime(endTime);
        } else {
            dsevent.setHasTime(false);
        }
        String dateString = request.getParameter("date_value");
        if (dateString != null && dateString.length() > 0) {
            try {
                // Any failure in parsing or validating the date, of any exception type, is
                // reported as a missing event date.
                Date valdate = ValidateDateUtil.validateDate(
                                       request.getDateParameter("date_value"));
                Calendar cal = new GregorianCalendar();
                cal.setTime(valdate);
                int day = cal.get(Calendar.DAY_OF_MONTH);              
                int month = cal.get(Calendar.MONTH);              
                int year = cal.get(Calendar.YEAR);              
                dsevent.setDay(day);
                // Calendar.MONTH is zero-based, so adding 1 stores January as 1.
                dsevent.setMonth(month + 1);
                dsevent.setYear(year);
            } catch (Exception e) {
                String event_date = MessageDB.get("event_date", request.getDSSession().getLocale());
                throw new DSWebIncompleteException(event_date);
            }
            // Same transaction-token rule as the base class: a nonzero token is passed to save as
            // a Date, and zero takes the plain save.
            long tran = request.getTransactionToken();
            if (tran != 0) {
                dsevent.save(new Date (tran));
            } else {
                dsevent.save();
            }
			request.redirectTo("Services", dsevent.getHandle().toExternalForm());
            return;
        } else {
            String event_date = MessageDB.get("event_date", request.getDSSession().getLocale());
            throw new DSWebIncompleteException(event_date);
        }
    }

    /**
     * The parts are not range-checked here; for example, hour 25 and minute 0 give 1500.
     */
    private int getTime(WebRequest request, String hourName, String minName) throws DSWebException {
        int hour = getIntParameter(request, hourName);
        int minute = getIntParameter(request, minName);

        return hour * 60 + minute;
    }
            
    /**
     * A missing parameter is reported as incomplete and a non-numeric one as badly formatted; both
     * errors name the parameter.
     */
    private int getIntParameter(WebRequest request, String name) throws DSWebException {
        String value = request.getParameter(name);
                    
        if (value == null) {
            throw new DSWebIncompleteException(name);
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new DSWebIllegalFormatException(name);
        }
    }
}
