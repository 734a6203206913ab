package com.cymelia.docushare.avalon.elfbase.search.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * The KVService's search resource. Text is sent to this resource that is passed to the SPARQL
 * search. Text should be in the SPARQL format. The results are returned as XML.
 *
 *
 * Example results as XML: <code>
 * <sparql xmlns="http://www.w3.org/2005/sparql-results#" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.w3.org/2001/sw/DataAccess/rf1/result2.xsd">
 *   <head>
 *     <variable name="b" />
 *     <variable name="r" />
 *   </head>
 *   <results distinct="false" ordered="true">
 *     <result>
 *       <binding name="r">
 *         <bnode>a</bnode>
 *       </binding>
 *       <binding name="b">
 *         <literal>a@a.com</literal>
 *       </binding>
 *     </result>
 *   </results>
 * </sparql>
 * </code>
 */
@BaseRoute("/shadow")
@Path("/elf/search")
@Documentation("documentation.xml")
public class ShadowSearch extends ShadowResource {
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");
 
    private final SparqlSearch sparqlSearch;

    @Inject
    public ShadowSearch(SparqlSearch sparqlSearch) {
        this.sparqlSearch = sparqlSearch;
    }
      
    /**
     * Runs the SPARQL text from the query parameter. usePrefixes defaults to true when absent or
     * empty; any value other than "true" (case-insensitive) turns prefixes off, e.g. "yes" gives
     * false.
     */
    @Get("xml")
    public Representation represent() throws ResourceException {
        String query = getQueryParameter("query");
        String usePrefixes = getQueryParameter("usePrefixes");
        boolean prefixes = (usePrefixes != null && !usePrefixes.isEmpty())
                                        ? Boolean.parseBoolean(usePrefixes)
                                        : true;
        return createJDOMRepresentation(MediaType.APPLICATION_XML, sparqlSearch.doSearch(query, prefixes));
    }
    
    /**
     * Runs the request body as SPARQL text, using doSearch's default prefix handling. The stream
     * is closed after the search, and read failures become ResourceException.
     */
    @Post("txt:xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        try (InputStream is = entity.getStream()) {
            return createJDOMRepresentation(MediaType.APPLICATION_XML, sparqlSearch.doSearch(is));
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

}
