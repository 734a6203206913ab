/*
 * Streams audit events as UTF-8 CSV by paging through an /elf/search query while the response body
 * is written, so a large history is never held whole. Each page comes back as an XML document
 * whose root children are events. A header line is built from the first event, and one line is
 * written per event. Columns are the eventID, then the audit properties, then for each object
 * under current its handle and its properties. Header and rows line up only when every event has
 * the same classes, properties and objects as the first event.
 */
package com.cymelia.docushare.avalon.falcon.audit.shadow;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.Nullable;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;

public class CSVRepresentation extends OutputRepresentation {
    private final ShadowAccess shadowAccess;
    private final String preferenceName;
    private final String eventTypeFilter;
    private final String userFilter;
    private final int start;
    private final int pageSize;
    private final boolean unlimited;
    private final String startDate;
    private final String endDate;
    private final String queryResource;

    private static final String EVENTID = "eventID";
    private static final String CURRENT = "current";
    private static final String AUDIT = "audit";

    /**
     * Properties of a class or mixin with this name are written without a "class/" prefix in the
     * header. All other classes are prefixed, which keeps same-named properties of different
     * classes apart.
     */
    private static final String AUDIT_ELEMENT_NAME = "com.cymelia.xcm.elf.Audit";

    @Inject
    CSVRepresentation(@Assisted("preferenceName") String preferenceName,
                      @Nullable @Assisted("eventTypeFilter") String eventTypeFilter,
                      @Nullable @Assisted("userFilter") String userFilter,
                      @Assisted("start") int start,
                      @Assisted("pageSize") int pageSize,
                      @Assisted boolean unlimited,
                      @Nullable @Assisted("startDate") String startDate,
                      @Nullable @Assisted("endDate") String endDate,
                      @Assisted("queryResource") String queryResource,
                      ShadowAccess shadowAccess) {
        super(MediaType.TEXT_CSV);
        this.shadowAccess = shadowAccess;
        this.preferenceName = preferenceName;
        this.eventTypeFilter = eventTypeFilter;
        this.userFilter = userFilter;
        this.start = start;
        this.pageSize = pageSize;
        this.unlimited = unlimited;
        this.startDate = startDate;
        this.endDate = endDate;
        this.queryResource = queryResource;
    }

    /**
     * Pages start at the requested offset and advance by pageSize, and the writer is flushed after
     * each page so the client receives data while later pages are still being fetched.
     */
    @Override
    public void write(OutputStream outputStream) throws IOException {
        OutputStreamWriter sw = new OutputStreamWriter(outputStream, "UTF-8");
        int currStart = start;
        boolean done = false;
        boolean needsHeader = true;
        while (!done) {
            Document nextBatch = getNextBatch(currStart, pageSize);
            List<Element> events = JDOMUtil.getElementChildren(nextBatch.getRootElement());
            // The header is written once, from the first event of the first non-empty page. If the
            // search returns nothing, the output is empty, with no header.
            if (needsHeader && !events.isEmpty()) {
                writeLine(sw, getHeaders(events.get(0)));
                needsHeader = false;
            }
            for (Element e : events) {
                writeLine(sw, getOne(e));
            }
            // In a limited export the loop stops after one page. In an unlimited export it stops
            // at the first page shorter than pageSize. With 1,200 events and a size of 500, it
            // fetches offsets 0, 500 and 1000 and stops after 200 rows. With exactly 1,000 events,
            // a fourth fetch at 1500 returns nothing and ends the loop.
            done = (events.size() < pageSize) || (!unlimited);
            currStart += pageSize;
            sw.flush();
        }
    }

    @Override
    public CharacterSet getCharacterSet() {
        return CharacterSet.UTF_8;
    }

    /**
     * Equality is by identity, and hashCode uses the identity hash to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    /**
     * Builds the same nested search URL as BaseActivityHistory, with the page offset and limit as
     * the only parts that change between calls. Filters that are null or empty are omitted.
     */
    protected Document getNextBatch(int start, int limit) {
        StringBuilder sb = new StringBuilder("/elf/search?usePrefixes=false;query=");
        sb.append(queryResource);
        sb.append("%3FpreferenceName=");
        sb.append(encodeNestedQueryValue(preferenceName));
        sb.append("%3Bstart=");
        sb.append(start);
        sb.append("%3Bsize=");
        sb.append(limit);
        if (userFilter != null && !userFilter.isEmpty()) {
            sb.append("%3Buser=");
            sb.append(encodeNestedQueryValue(userFilter));
        }
        if (eventTypeFilter != null && !eventTypeFilter.isEmpty()) {
            sb.append("%3BeventType=");
            sb.append(encodeNestedQueryValue(eventTypeFilter));
        }
        if (startDate != null && !startDate.isEmpty()) {
            sb.append("%3BstartDate=");
            sb.append(encodeNestedQueryValue(startDate));
        }
        if (endDate != null && !endDate.isEmpty()) {
            sb.append("%3BendDate=");
            sb.append(encodeNestedQueryValue(endDate));
        }
        return shadowAccess.get(sb.toString());
    }

    /**
     * Double encoding survives two rounds of decoding. For example, "x;y" becomes "x%3By" and then
     * "x%253By", so the semicolon cannot split the nested query.
     */
    private static String encodeNestedQueryValue(String value) {
        try {
            return URLEncoder.encode(URLEncoder.encode(value, "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the CSV header line from the audit and current object properties of the given event.
     */
    protected String getHeaders(Element e) {
        // The handle column name appears once for each object under current, just before that
        // object's property columns. This matches getOne, which writes each object's handle value
        // in the same place.
        StringBuilder sb = new StringBuilder(EVENTID);
        boolean needComma = false;
        Element audit = JDOMUtil.selectElement(e, AUDIT);
        String auditPropsHeader = getHeaderProperty(audit);
        if (auditPropsHeader != null && !auditPropsHeader.isEmpty()) {
            sb.append(",");
            sb.append(auditPropsHeader);
        }
        Element current = JDOMUtil.selectElement(e, CURRENT);
        List<Element> objects = JDOMUtil.getElementChildren(current);
        for (Element o : objects) {
            String objectPropsHeader = getHeaderProperty(o);
            if (objectPropsHeader != null && !objectPropsHeader.isEmpty()) {
                sb.append(",");
                sb.append(ShadowConstants.HANDLE);
                sb.append(",");
                sb.append(objectPropsHeader);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the comma-separated property names under every class or mixin child. For example, a
     * class C with properties p and q gives "C/p,C/q", while the audit class gives just "p,q". An
     * element with no properties gives an empty string, and its section is then skipped.
     */
    protected String getHeaderProperty(Element e) {
        List<Element> classOrMixins = JDOMUtil.getElementChildren(e);
        boolean needComma = false;
        StringBuilder sb = new StringBuilder();
        for (Element cm : classOrMixins) {
            String name = cm.getName();
            List<Element> properties = JDOMUtil.getElementChildren(cm);
            for (Element p : properties) {
                if (needComma) {
                    sb.append(",");
                } else {
                    needComma = true;
                }
                // Only the audit class is written bare.
                if (!AUDIT_ELEMENT_NAME.equals(name)) {
                    sb.append(name);// namespace, for non-builtin classes
                    sb.append("/");
                }
                sb.append(p.getName());
            }
        }
        return sb.toString();
    }

    /**
     * Builds one data row in the same order as getHeaders: the event's eventID attribute, the
     * audit values, and then each object's handle attribute followed by its values. An object with
     * no properties adds neither a handle nor values.
     */
    protected String getOne(Element e) {
        StringBuilder sb = new StringBuilder();
        sb.append(e.getAttributeValue(EVENTID));
        Element audit = JDOMUtil.selectElement(e, AUDIT);
        String auditProps = getProperties(audit);
        if (auditProps != null && !auditProps.isEmpty()) {
            sb.append(",");
            sb.append(auditProps);
        }
        Element current = JDOMUtil.selectElement(e, CURRENT);
        List<Element> objects = JDOMUtil.getElementChildren(current);
        for (Element o : objects) {
            String objectProps = getProperties(o);
            if (objectProps != null && !objectProps.isEmpty()) {
                sb.append(",");
                sb.append(o.getAttributeValue(ShadowConstants.HANDLE));
                sb.append(",");
                sb.append(objectProps);
            }
        }
        return sb.toString();
    }

    /**
     * A null element, such as an event with no audit child, yields null, and the caller then skips
     * that section.
     */
    protected String getProperties(Element e) {
        if (e == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        List<Element> classOrMixins = JDOMUtil.getElementChildren(e);
        boolean needComma = false;
        for (Element cm : classOrMixins) {
            List<Element> properties = JDOMUtil.getElementChildren(cm);
            for (Element p : properties) {
                if (needComma) {
                    sb.append(",");
                } else {
                    needComma = true;
                }
                // A property with plain text is written as that text. A property with child
                // elements is written as its first child serialised to a string, and any further
                // children are dropped. Values are CSV-escaped, so "a,b" is written as "a,b"
                // wrapped in double quotes.
                List<Element> children = JDOMUtil.getElementChildren(p);
                if (children.isEmpty()) {
                    sb.append(StringEscapeUtils.escapeCsv(p.getText()));
                } else {
                    sb.append(StringEscapeUtils.escapeCsv(JDOMUtil.jdomToString(children.get(0))));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Empty lines are not written, so an event that yields no columns adds nothing to the file.
     */
    private void writeLine(OutputStreamWriter sw, String line) throws IOException {
        if (!line.isEmpty()) {
            sw.write(line);
            sw.write('\n');
        }
    }
}
