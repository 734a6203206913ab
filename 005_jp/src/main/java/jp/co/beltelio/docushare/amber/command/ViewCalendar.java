/*
 * Reads year, month and a view type from the request and redirects to a month or week calendar
 * view of the handle. It fails as incomplete when no handle is present.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Takes values in from the calendar view request and reformats 
 * them into a request for a CalendarMonth or CalendarWeek command.  
 */
public class ViewCalendar implements WebCommand {

    public void run(WebRequest req) throws DSWebException, DSException {
        DSHandle handle;
        if (((handle = req.getHandle()) == null)) 
        throw new DSWebIncompleteException("handle");
        
        
        final String RETURN_URI = "vdf_result";
        final String VIEW_TYPE = "view_type";
        final String YEAR = "year";
        final String MONTH = "month";
        
       
        final String return_vdf = req.getParameter(RETURN_URI);
        final String view_type = req.getParameter(VIEW_TYPE);
        final String year = req.getParameter(YEAR);
        final String month = req.getParameter(MONTH);
        // Only the exact value month picks CalendarMonth, giving H/year/month. Any other view type
        // goes to CalendarWeek with the extra date parameter, giving H/year/month/date.
        if (view_type.equals("month")) {
            req.redirectTo("CalendarMonth",
                            handle.toExternalForm() + "/" + year + "/" + month);
        } else {
            final String DATE = "date";
            final String date = req.getParameter(DATE);
            req.redirectTo("CalendarWeek", handle.toExternalForm() + "/" + year + "/" + month + "/" + date);
        }
        
    }

}
