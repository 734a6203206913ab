/*
 * Marks one occurrence of a repeating calendar event as excluded. It loads the event's repeat
 * settings and picks a redirect URL from the first calendar holding the event. It then steps a
 * Calendar forward from the event's start date by the repeat interval until the date matches the
 * year, month and day given in the request. The 1-based position of the matching occurrence is
 * appended to the event's comma-separated exclusions, the event is saved, and the browser is
 * redirected.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSCalendar;
import com.cymelia.docushare.object.DSEvent;

import java.util.Calendar;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFObject;

public class PreviewExcludeEvent implements WebCommand {

    /**
     * Exclude an event from a repeating series.
     *
     * @param request the web request.
     */
    @Override
    public void run(WebRequest request)
        throws DSWebException, DSException {
        DSSession dssession = request.getDSSession();

        String handleString = request.getParameter("handle");
        DSHandle handle = new DSHandle(handleString);

        // Only the properties read below are fetched: repeat menu value, start date, repeat count
        // and current exclusions.
        DSEvent event = (DSEvent) dssession.getObject(handle,
                new DSSelectSet(new String[] {"repeat", "day", "month", "year", "num_repeat", "exclusions"}));
        //find the calendar to go to after we are done.
        DSObjectIterator cals = event.getCalendars(DSSelectSet.NO_PROPERTIES);
        String redirectTo = null;
        if (cals.hasNext()) {
            DSCalendar calObj = (DSCalendar) cals.nextObject();
            VDFSession vdfSession = new VDFSession(dssession, null);
            vdfSession.setWebRequest(request);
            VDFObject vdfObject = vdfSession.getVDFObject(calObj);
            redirectTo = vdfObject.get_url();
        } else {
            //a last ditch effort in case we couldn't find the calendar.
            redirectTo = "HomePage.vdf";
        }
        System.out.println("PreviewExcludeEvent.run.  I'll be redirecting to " + redirectTo);

        String repeat = event.getRepeat();
        int eventDay = event.getDay();
        int eventMonth = event.getMonth();
        int eventYear = event.getYear();

        //Set up a calendar for the day of the event/
        //make sure we are using the session locale for calendar
        Calendar calendar = Calendar.getInstance(dssession.getLocale());
        //set up the first day
        calendar.set(eventYear, eventMonth -1, eventDay);
        System.out.println("PreviewExcludeEvent.run. day of the event is " + calendar.getTime());

        // Missing or non-numeric year, month or day parameters make parseInt throw. The month is
        // 1-based, like the event's stored month.
        int year = Integer.parseInt(request.getParameter("year"));
        int month = Integer.parseInt(request.getParameter("month"));
        int day = Integer.parseInt(request.getParameter("day"));

        //make sure we are using the session locale for Calendar.
        Calendar calendarSkipDay = Calendar.getInstance(dssession.getLocale());
        // Calendar.MONTH counts from 0, so a request month of 5 is set as 4. Time-of-day fields
        // keep their creation values, which is why the match test compares dates only.
        calendarSkipDay.set(year, month -1, day);
        System.out.println("PreviewExcludeEvent.run. day to skip is " + calendarSkipDay.getTime());

        //Now go through and find our instance that we want to exclude
        String newExclusion = "";
        int numRepeat = event.getNumRepeat();
        System.out.println("PreviewExcludeEvent.run. repeat count is " + numRepeat);
        System.out.println("PreviewExcludeEvent.run. repeat menu value is " + repeat);

        // Each loop runs numRepeat+1 times (i from 0 to numRepeat inclusive), so the start date is
        // occurrence 1. Example: a daily event starting 10 March with skip day 12 March fails at
        // i=0 and i=1 and matches at i=2, giving "3". With no match, newExclusion stays an empty
        // string.
        if (repeat.equals("Daily")) {
            for (int i = 0; i <= numRepeat; i++) {
                System.out.println("PreviewExcludeEvent.run. with i of " + i + " the calendar is " + calendar.getTime());
                if (isCalendarEqual(calendar, calendarSkipDay)) {
                    newExclusion = Integer.toString(i+1);
                    break;
                } else {
                    calendar.add(Calendar.DATE, 1);
                }
            }
         } else if (repeat.equals("Weekly")) {
             // Same search as the daily case, but the date advances 7 days per step. Starting 1
             // June, a skip day of 15 June matches at i=2, giving "3".
             for (int i = 0; i <= numRepeat; i++) {
                System.out.println("PreviewExcludeEvent.run. with i of " + i + " the calendar is " + calendar.getTime() + " and the skip day is " + calendarSkipDay.getTime());
                if (isCalendarEqual(calendar, calendarSkipDay)) {
                    newExclusion = Integer.toString(i+1);
                    break;
                } else {
                    calendar.add(Calendar.DATE, 7); //a week from now
                }
             }
        } else if (repeat.equals("Every_2_Weeks")) {
            // Advances 14 days per step, so only every other week from the start date can match.
            for (int i = 0; i <= numRepeat; i++) {
                if (isCalendarEqual(calendar, calendarSkipDay)) {
                    newExclusion = Integer.toString(i+1);
                    break;
                } else {
                    calendar.add(Calendar.DATE, 14); //two weeks from now
                }
            }
        } else if (repeat.equals("Monthly_By_Date")) {
            // Each step is recomputed from the start date instead of added to the previous step,
            // so month-end clamping does not build up. A 31 January start gives 28 or 29 February
            // at i=1 but 31 March at i=2, where repeated one-month adds would give 28 March.
            for (int i = 0; i <= numRepeat; i++) {
                calendar.set(eventYear, eventMonth -1, eventDay);
                calendar.add(Calendar.MONTH, i);
                if (isCalendarEqual(calendar, calendarSkipDay)) {
                    newExclusion = Integer.toString(i+1);
                    break;
                }
            }
        } else if (repeat.equals("Yearly")) {
            // Also recomputed from the start each time: a 29 February start gives 28 February in
            // non-leap years without shifting later years.
            for (int i = 0; i <= numRepeat; i++) {
                calendar.set(eventYear, eventMonth -1, eventDay);
                calendar.add(Calendar.YEAR, i);
                 if (isCalendarEqual(calendar, calendarSkipDay)) {
                    newExclusion = Integer.toString(i+1);
                    break;
                }
           }
        }

        System.out.println("PreviewExcludeEvent.run. newExclusion is " + newExclusion);

        String exclusions  = event.getExclusions();
        System.out.println("PreviewExcludeEvent.run. current exclusions are " + exclusions);
        // With no stored exclusions the new index stands alone. Otherwise it is comma-joined, so
        // "2,5" plus "7" becomes "2,5,7".
        if (exclusions==null)
            exclusions = newExclusion;
        else
            exclusions = exclusions + "," + newExclusion;
        System.out.println("PreviewExcludeEvent.run. setting exclusions to " + exclusions);
        event.setExclusions(exclusions);
        // Persists the updated exclusions before the redirect, so the calendar page reflects them.
        event.save();

        request.sendRedirect (redirectTo);
    }

    /**
     * True when year, month and day of month agree. Time of day, time zone and locale are ignored,
     * so two Calendars created at different instants still match on the same date.
     */
    private boolean isCalendarEqual(Calendar calendar, Calendar calendarSkipDay) {
        boolean answer = false;
        // Do not use the "equals" method since that compares an expensive
        // list of properties like time zones etc.
        if ((calendar.get(Calendar.MONTH) == calendarSkipDay.get(Calendar.MONTH)) //remember that MONTH start at 0
            && (calendar.get(Calendar.DAY_OF_MONTH) == calendarSkipDay.get(Calendar.DAY_OF_MONTH))
            && (calendar.get(Calendar.YEAR) == calendarSkipDay.get(Calendar.YEAR))) {
            answer = true;
            System.out.println("Skipping Month:"+calendarSkipDay.get(Calendar.MONTH) + " Day:"+calendarSkipDay.get(Calendar.DAY_OF_MONTH) + " Year:"+calendarSkipDay.get(Calendar.YEAR));
            
        }
        return answer;
    }
}
