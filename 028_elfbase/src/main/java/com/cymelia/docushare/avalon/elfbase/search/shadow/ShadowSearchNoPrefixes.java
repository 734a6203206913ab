package com.cymelia.docushare.avalon.elfbase.search.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * A version of ShadowSearch that uses no prefixes in the SPARQL search. This is for cases where you know
 * the search has already been qualified and it would be wasteful to add the prefixes.
 */
@BaseRoute("/shadow")
@Path("/elf/search/noPrefixes")
@Documentation("documentation.xml")
public class ShadowSearchNoPrefixes extends ShadowResource {
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    private final SparqlSearch sparqlSearch;

    @Inject
    public ShadowSearchNoPrefixes(SparqlSearch sparqlSearch) {
        this.sparqlSearch = sparqlSearch;
    }

    /**
     * The text body is searched with prefixes turned off, so the query must already use full
     * names. The stream is closed after the search, and read failures become ResourceException.
     */
    @Post("txt")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        try (InputStream is = entity.getStream()) {
            return new JDomRepresentation(MediaType.APPLICATION_XML, sparqlSearch.doSearch(is, false));
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }
}
