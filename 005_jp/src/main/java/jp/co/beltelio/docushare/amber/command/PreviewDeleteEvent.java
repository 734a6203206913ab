/*
 * Deletes the calendar event named by the request's handle parameter, then redirects to the URL of
 * the first calendar that holds the event, or to HomePage.vdf if it is in none. The redirect
 * target is worked out before the delete call, while the event can still be asked for its
 * calendars.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSCalendar;
import com.cymelia.docushare.object.DSEvent;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFObject;

public class PreviewDeleteEvent implements WebCommand {

    /**
     * Delete an Event
     */
     @Override
     public void run(WebRequest request) throws DSWebException, DSException {
        DSSession dssession = request.getDSSession();

        String handleString = request.getParameter("handle");
        DSHandle handle = new DSHandle(handleString);

        // The cast requires the handle to name an event. No properties are loaded, because only
        // the calendar link is read.
        DSEvent event = (DSEvent) dssession.makeEmptyObject(handle);
        //find the calendar to go to after we are done.
        DSObjectIterator cals = event.getCalendars(DSSelectSet.NO_PROPERTIES);
        String redirectTo = null;
        // Only the first calendar found is used. The rest are ignored, even when the event appears
        // in several.
        if (cals.hasNext()) {
            DSCalendar calObj = (DSCalendar) cals.nextObject();
            // A throwaway VDFSession built on the same DS session turns the calendar into a web
            // URL for this request.
            VDFSession vdfSession = new VDFSession(dssession, null);
            vdfSession.setWebRequest(request);
            VDFObject vdfObject = vdfSession.getVDFObject(calObj);
            redirectTo = vdfObject.get_url();
        } else {
            //a last ditch effort in case we couldn't find the calendar.
            redirectTo = "HomePage.vdf";
        }


        //delete the event
        dssession.deleteObject(handle, DSSelectSet.NO_PROPERTIES);

        //and redirect
        request.sendRedirect(redirectTo);
     }

}
