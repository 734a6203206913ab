/*
 * Exports the activity history as a downloadable CSV file at
 * /shadow/falcon/analytics/activityHistory. It reads the paging, user, event-type and date
 * parameters and checks that both dates parse. It then hands everything to a CSVRepresentation
 * built by the factory, using the analytics column preference and the system-wide audit query
 * resource. Unlike BaseActivityHistory, there is no XML form and no content negotiation.
 */
package com.cymelia.docushare.avalon.falcon.audit.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.iso8601.DateParser;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.text.ParseException;

import org.restlet.data.Disposition;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/analytics/activityHistory")
@Documentation("documentation.xml")
public class AnalyticsResource extends ShadowResource {
    private final CSVRepresentationFactory csvRepresentationFactory;

    @Inject
    public AnalyticsResource(final CSVRepresentationFactory csvRepresentationFactory) {
        this.csvRepresentationFactory = csvRepresentationFactory;
    }

    @Get("csv")
    public Representation represent() throws ResourceException {
        String eventTypeFilter = getQueryParameter("eventType");
        String userFilter = getQueryParameter("user");
        String startParam = getQueryParameter("start");
        String pageSizeParam = getQueryParameter("size");
        // Missing or empty start and size default to 0 and 500. A value that is not an integer
        // makes Integer.parseInt throw NumberFormatException.
        int start = ((startParam != null && !startParam.isEmpty()) ? Integer.parseInt(startParam) : 0);
        int pageSize = ((pageSizeParam != null && !pageSizeParam.isEmpty()) ? Integer.parseInt(pageSizeParam) : 500);
        // Unlimited is true only when neither start nor size was given. The CSV writer then keeps
        // fetching pages of 500 until a short page. If either parameter is present, only one page
        // is exported.
        boolean unlimited = (startParam == null || startParam.isEmpty()) &&
                (pageSizeParam == null || pageSizeParam.isEmpty());
        String startDate = getQueryParameter("startDate");
        String endDate = getQueryParameter("endDate");
        try {
            // The dates are parsed only to reject malformed values early with a
            // WebSystemException. The original strings, not the parsed calendars, are passed on to
            // the query.
            if (startDate != null && !startDate.isEmpty()) {
                DateParser.toCalendar(startDate); // Don't convert it to a calendar. Just make sure it doesn't throw a ParseException.
            }
            if (endDate != null && !endDate.isEmpty()) {
                DateParser.toCalendar(endDate);
            }
        } catch (ParseException e) {
            throw new WebSystemException(e);
        }
        // This call fixes the column preference to falcon.audit/analyticsColumns and the query
        // resource to the system-wide audit report, whatever the client sends.
        Representation c = csvRepresentationFactory.create("falcon.audit/analyticsColumns", eventTypeFilter, userFilter, start, pageSize, unlimited, startDate, endDate, "/falcon/audit/report/query");
        // An attachment disposition with a file name makes browsers save the response as
        // activityHistory.csv instead of displaying it.
        addContentDisposition(c);
        return c;
    }

    private void addContentDisposition(final Representation rep) {
        Disposition disposition = new Disposition(Disposition.TYPE_ATTACHMENT);
        disposition.setFilename("activityHistory.csv");
        rep.setDisposition(disposition);
    }
}
