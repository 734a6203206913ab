/*
 * Applies a form submission to an event. It first runs the shared property handling inherited from
 * ApplyProps, then sets or clears the event's time span and its calendar date, saves the event and
 * redirects to the Services view. Times are kept as minutes after midnight, built from hour and
 * minute parameters. Unless the locale's messages say the clock is 24-hour, they are shifted by
 * the submitted am/pm choice. A date parameter is required: without one, or when it cannot be
 * read, nothing is saved and an incomplete-input error names the localized event date label.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyPropsEvent extends ApplyProps
{
    /**
     * <p>Constructor for ApplyPropsEvent</p>
     *
     *
     */
    public ApplyPropsEvent()
    {
        super();
    }

    /*      (non-Javadoc)
     * @see jp.co.beltelio.docushare.amber.command.WebCommand#run(jp.co.beltelio.docushare.amber.WebRequest)
     */
    public void run(WebRequest request) throws DSWebException, DSException
    {
        DSHandle handle = request.getHandle();

        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }

        DSSession dsSession = request.getDSSession();
        // makeEmptyObject gives an object for the handle whose type can be checked before anything
        // is applied, and only events get past the check below.
        DSObject dsobj = dsSession.makeEmptyObject(handle);

        if (!(dsobj instanceof DSEvent)) {
            throw new DSWebInfoException("not_proper_object");
        }

        DSEvent dsevent = (DSEvent)dsobj;

        //first set any properties the user may have entered
        setProperties(request, dsevent);

        //now to the Event specific stuff
        String has_time = request.getParameter("has_time");

        // Only the exact string "true" turns on the time span; any other value, or no parameter at
        // all, marks the event as having no time.
        if ((has_time != null) && (has_time.equals("true"))) { //request to set the time?
            dsevent.setHasTime(true);

            // @FIXME: i18n.
            int startTime = getTime(request, "start_hour",
                                             "start_minute");
            int endTime = getTime(request, "end_hour",
                                           "end_minute");
            // @FIXME: i18n.
            boolean im24HourClock = false;

            // The 24-hour setting comes from the localized message table and is matched
            // case-insensitively against "yes", so a missing entry means a 12-hour clock.
            String clock = MessageDB.get("24_hour_clock", dsSession.getLocale());

            if ((clock != null) && (clock.equalsIgnoreCase("yes"))) {
                im24HourClock = true;
            }

            if (!im24HourClock) {
                // The shift adds 720 minutes modulo 1440. For 1:30 pm, 90 is below 720, so it
                // becomes 810. For 12:15 am, 735 is at least 720, so it becomes 15. For 12:15 pm,
                // 735 stays 735.
                if (((startTime >= 720) &&
                            request.getParameter("start_am_pm").equals("am")) ||
                        (request.getParameter("start_am_pm").equals("pm") &&
                        (startTime < 720))) {
                    // i.e. 13,0 - 11,59
                    startTime = (startTime + 720) % 1440;
                }

                if (((endTime >= 720) &&
                            request.getParameter("end_am_pm").equals("am")) ||
                        (request.getParameter("end_am_pm").equals("pm") &&
                        (endTime < 720))) {
                    // i.e. 13,0 - 11,59
                    endTime = (endTime + 720) % 1440;
                }
            }

            // Start and end lie on the same day, so an end earlier than the start is rejected,
            // while equal times pass.
            if (startTime > endTime) {
                throw new DSWebInfoException("invalid_date");
            }

            dsevent.setStartTime(startTime);
            dsevent.setEndTime(endTime);
        } else {
            dsevent.setHasTime(false);
        }

        // only take the month, day, year
        String dateString = request.getParameter("date_value");

        if ((dateString != null) && (dateString.length() > 0)) {
            // Any exception while reading the date or copying its fields into the event is
            // reported as missing event-date input.
            try {
                Date date = request.getDateParameter("date_value");
                Calendar cal = new java.util.GregorianCalendar();
                cal.setTime(date);

                int day = cal.get(Calendar.DATE);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                dsevent.setDay(day);
                // Calendar months count from zero, so one is added: a March date reads as 2 and is
                // stored as 3.
                dsevent.setMonth(month + 1);
                dsevent.setYear(year);
            } catch (Exception e) {
                // @FIXME: Internationalize.
                String event_date = MessageDB.get("event_date", dsSession.getLocale());
                throw new DSWebIncompleteException(event_date);
            }

            // The event is saved whenever a date was read, whether or not setProperties reported a
            // change. A nonzero transaction token is turned into a Date and passed to save; zero
            // selects the plain save.
            long tran_token = request.getTransactionToken();

            if (tran_token != 0) {
                dsevent.save(new Date(tran_token));
            } else {
                dsevent.save();
            }

            // The redirect uses the saved event's own handle, not the request's.
            request.redirectTo("Services", dsevent.getHandle().toExternalForm());
        } else {
            // @FIXME: Internationalize.
            String event_date = MessageDB.get("event_date", dsSession.getLocale());
            throw new DSWebIncompleteException(event_date);
        }
    }

    /**
     * Converts an hour and minute pair into minutes after midnight: hour 13 and minute 5 give 785.
     */
    private int getTime(WebRequest request, String hourName, String minName) throws DSWebException {
        int hour = getIntParameter(request, hourName);
        int minute = getIntParameter(request, minName);

        return (hour * 60) + minute;
    }

    /**
     * Reads a required integer parameter. A missing one raises an incomplete-input error and a
     * non-numeric one an illegal-format error, each naming the parameter.
     */
    private int getIntParameter(WebRequest request, String name) throws DSWebException {
        String value = request.getParameter(name);
        if (value == null) {
            throw new DSWebIncompleteException(name);
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw new DSWebIllegalFormatException(name);
        }
    }
}
