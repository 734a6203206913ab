/*
 * Serves an activity history as XML or CSV, and subclasses supply only the query resource to
 * search. GET reads the paging, filter and date parameters and validates the dates. It then
 * chooses a format: csv=true forces CSV; otherwise the client's accepted media types decide. XML
 * is produced by building one /elf/search URL and returning what ShadowAccess fetches for it. CSV
 * is delegated to a CSVRepresentation, which pages through the same search while it writes.
 */
package com.cymelia.docushare.avalon.falcon.audit.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.iso8601.DateParser;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.List;

import org.restlet.data.Disposition;
import org.restlet.data.MediaType;
import org.restlet.data.Preference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

public abstract class BaseActivityHistory extends ShadowResource {

    @Inject
    private CSVRepresentationFactory csvRepresentationFactory;

    @Inject
    private ShadowAccess shadowAccess;

    /**
     * Each call must return the path of the audit report query to search. ObjectHistoryResource
     * builds it from the request's handle attribute, so the result may vary by request.
     */
    protected abstract String getQueryResource();

    @Get("xml|csv")
    public Representation represent() throws ResourceException {
        String eventTypeFilter = getQueryParameter("eventType");
        String userFilter = getQueryParameter("user");
        String startParam = getQueryParameter("start");
        String pageSizeParam = getQueryParameter("size");
        // The preference name selects the column set. It is forwarded unchanged to both the XML
        // search and the CSV export.
        String preferenceName = getQueryParameter("preference", "falcon.audit/historyColumns", true);
        // Without start and size the request reads from offset 0 in pages of 500. A non-integer
        // value makes Integer.parseInt throw NumberFormatException.
        int start = ((startParam != null && !startParam.isEmpty()) ? Integer.parseInt(startParam) : 0);
        int pageSize = ((pageSizeParam != null && !pageSizeParam.isEmpty()) ? Integer.parseInt(pageSizeParam) : 500);
        boolean wantCSV = getBooleanParameter("csv", false);
        String startDateParam = getQueryParameter("startDate");
        String endDateParam = getQueryParameter("endDate");
        // The dates are parsed only to reject malformed values with a WebSystemException before
        // any search runs. The raw strings are forwarded.
        try {
            if (startDateParam != null && !startDateParam.isEmpty()) {
                DateParser.toCalendar(startDateParam); // Don't convert it to a calendar. Just make sure it doesn't throw a ParseException.
            }
            if (endDateParam != null && !endDateParam.isEmpty()) {
                DateParser.toCalendar(endDateParam);
            }
        } catch (ParseException e) {
            throw new WebSystemException(e);
        }
        // The csv query parameter overrides the Accept header, which makes CSV reachable from a
        // plain link.
        if (wantCSV) {
            boolean unlimited = (startParam == null || startParam.isEmpty()) &&
                    (pageSizeParam == null || pageSizeParam.isEmpty());
            return createCSVRepresentation(preferenceName, eventTypeFilter, userFilter, start, startParam, pageSize, pageSizeParam, startDateParam, endDateParam);
        }
        List<Preference<MediaType>> accepts = getRequest().getClientInfo().getAcceptedMediaTypes();
        if ((accepts != null) && !accepts.isEmpty()) {
            for (Preference<MediaType> m : accepts) {
                MediaType currAccept = m.getMetadata();
                if (MediaType.TEXT_CSV.equals(currAccept, true)) {
                    return createCSVRepresentation(preferenceName, eventTypeFilter, userFilter, start, startParam, pageSize, pageSizeParam, startDateParam, endDateParam);
                }
                else if (MediaType.ALL.equals(currAccept, true) || MediaType.APPLICATION_XML.equals(currAccept, true)) {
                    return createXMLRepresentation(preferenceName, eventTypeFilter, userFilter, start, startParam, pageSize, pageSizeParam, startDateParam, endDateParam);
                }
            }
            throw new ResourceException(Status.CLIENT_ERROR_NOT_ACCEPTABLE);
        }
        // With no Accept information at all, the response defaults to XML.
        return createXMLRepresentation(preferenceName, eventTypeFilter, userFilter, start, startParam, pageSize, pageSizeParam, startDateParam, endDateParam);
    }

    private Representation createXMLRepresentation(final String preferenceName, final String eventTypeFilter, final String userFilter, final int start, final String startParam, final int pageSize, final String pageSizeParam, final String startDateParam, final String endDateParam) {
        // The inner query is nested inside the search's query parameter. Its own '?' and ';'
        // separators are therefore written percent-encoded as %3F and %3B, and its values are
        // encoded twice. Empty or missing filters and dates are left out entirely.
        StringBuilder sb = new StringBuilder("/elf/search?usePrefixes=false;query=");
        sb.append(getQueryResource());
        sb.append("%3FpreferenceName=");
        sb.append(encodeNestedQueryValue(preferenceName));
        sb.append("%3Bstart=");
        sb.append(start);
        sb.append("%3Bsize=");
        sb.append(pageSize);
        if (userFilter != null && !userFilter.isEmpty()) {
            sb.append("%3Buser=");
            sb.append(encodeNestedQueryValue(userFilter));
        }
        if (eventTypeFilter != null && !eventTypeFilter.isEmpty()) {
            sb.append("%3BeventType=");
            sb.append(encodeNestedQueryValue(eventTypeFilter));
        }
        if (startDateParam != null && !startDateParam.isEmpty()) {
            sb.append("%3BstartDate=");
            sb.append(encodeNestedQueryValue(startDateParam));
        }
        if (endDateParam != null && !endDateParam.isEmpty()) {
            sb.append("%3BendDate=");
            sb.append(encodeNestedQueryValue(endDateParam));
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, shadowAccess.get(sb.toString()));
    }

    /**
     * Values are encoded twice because they are decoded once for the outer URL and again for the
     * nested query. For example, "a b" becomes "a+b" and then "a%2Bb". UTF-8 is a charset every
     * Java platform must support, so the catch branch is not expected to run.
     */
    private static String encodeNestedQueryValue(final String value) {
        try {
            return URLEncoder.encode(URLEncoder.encode(value, "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Representation createCSVRepresentation(final String preferenceName, final String eventTypeFilter, final String userFilter, final int start, final String startParam, final int pageSize, final String pageSizeParam, final String startDate, final String endDate) {
        // Unlimited is true only when neither start nor size was supplied. In that case the CSV
        // writer keeps fetching pages until one comes back short; otherwise it writes a single
        // page.
        boolean unlimited = (startParam == null || startParam.isEmpty()) &&
                (pageSizeParam == null || pageSizeParam.isEmpty());
        Representation rep =  csvRepresentationFactory.create(preferenceName, eventTypeFilter, userFilter, start, pageSize, unlimited, startDate, endDate, getQueryResource());

        // The attachment disposition names the download activityHistory.csv.
        Disposition disposition = new Disposition(Disposition.TYPE_ATTACHMENT);
        disposition.setFilename("activityHistory.csv");
        rep.setDisposition(disposition);

        return rep;
    }
}
