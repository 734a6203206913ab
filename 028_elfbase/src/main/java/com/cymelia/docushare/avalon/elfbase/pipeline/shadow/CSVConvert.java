/*
 * Converts an XML representation into a downloadable CSV one for the pipeline's set of converters.
 * canConvert accepts only the XML-to-CSV pair. handle parses the incoming representation into a
 * JDOM document, picks a download filename from the current request, and wraps both in a
 * CSVRepresentation, whose write method produces the CSV rows. The cache status is injected under
 * the "Dynamic" name and returned unchanged.
 */
package com.cymelia.docushare.avalon.elfbase.pipeline.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.Converter;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;

import org.jdom.Document;
import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Provides representation conversion between xml content and text/csv content.
 */
public class CSVConvert implements Converter {

    private final CacheStatus cacheStatus;
    private final RepresentationConvert representationConvert;
    /**
     * Looked up through the provider on each handle call rather than held as a single Request
     * instance.
     */
    private final Provider<Request> requestProvider;

    @Inject
    CSVConvert(@Named("Dynamic") CacheStatus cacheStatus,
               RepresentationConvert representationConvert, 
               Provider<Request> requestProvider) {
        this.cacheStatus = cacheStatus;
        this.representationConvert = representationConvert;
        this.requestProvider = requestProvider;
    }

    // Converter interface method implementations
    public boolean canConvert(MediaType in, MediaType out) {
        // Matching ignores media-type parameters, so "application/xml; charset=UTF-8" in and
        // "text/csv" out is accepted. Any other pair, including CSV to XML, is refused.
        return in.equals(MediaType.APPLICATION_XML, true) 
                && out.equals(MediaType.TEXT_CSV, true);
    }

    /**
     * Render content as CSV.
     */
    public Representation handle(Representation representation, MediaType mediaType) 
            throws ResourceException {

        Document xmlDoc = representationConvert.toDocument(representation);

        // Name the download after the last segment of the original request,
        // falling back to a default name.
        String lastSegment = requestProvider.get().getOriginalRef().getLastSegment(true);
        // For an original reference whose last segment is "report" the name is "report.csv"; a
        // null or empty segment gives "data.csv".
        String filename = 
                (lastSegment != null && !lastSegment.isEmpty()) ? 
                lastSegment + ".csv" : "data.csv";

        CSVRepresentation rep = new CSVRepresentation(xmlDoc, filename);

        return rep;
    }

    /**
     * Provides Converter cache status.
     */
    public CacheStatus getCacheStatus() {
        return cacheStatus;
    }
}
