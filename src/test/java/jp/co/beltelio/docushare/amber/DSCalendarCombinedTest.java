package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.object.DSEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * The dates a calendar view shows for an event, and the first day of the week it shows.
 */
public class DSCalendarCombinedTest {

    /** An event on 31 January 2021 repeating monthly by date, three times. */
    private static DSEvent monthlyFromJanuary31() {
        // Only the methods named below get an answer; any other returns null, which throws
        // NullPointerException for a method declared to return a primitive.
        return (DSEvent) Proxy.newProxyInstance(DSEvent.class.getClassLoader(), new Class[] {DSEvent.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getRepeat": return "Monthly_By_Date";
                    case "getNumRepeat": return 3;
                    case "getYear": return 2021;
                    case "getMonth": return 1;
                    case "getDay": return 31;
                    default: return null;
                }
            });
    }

    @Test
    public void aMonthlyEventKeepsItsDayOfMonth() throws Exception {
        final List dates = new ArrayList();
        DSCalendarCombined calendar = new DSCalendarCombined() {
            protected void registerEvent(int year, int month, int day, DSEvent event) {
                dates.add(year + "-" + month + "-" + day);
            }
        };
        calendar.setNextLink(1, 3, 2021);

        calendar.initEventMap(monthlyFromJanuary31(), Locale.US);

        // Months are counted from 0. February has no 31st, so that date falls on the 28th, and
        // March goes back to the 31st.
        assertEquals(Arrays.asList("2021-0-31", "2021-1-28", "2021-2-31"), dates);
    }

    @Test
    public void aWeekStartingMondayHoldsItsSunday() {
        // The week starts on Monday, so Sunday is its seventh day: 17 - 6 = 11.
        DSCalendarCombined calendar = new DSCalendarCombined() {
        };
        // Sunday the 17th belongs to the week of Monday the 11th
        assertEquals(11, calendar.findDay(17, Calendar.SUNDAY, Calendar.MONDAY));
    }
}
