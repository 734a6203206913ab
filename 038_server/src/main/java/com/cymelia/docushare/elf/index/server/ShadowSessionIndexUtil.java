/*
 * Carries out one index-server request inside a shadow session. body reads the command name from
 * the map, takes that command's parameters from the same map, and hands them to the matching
 * feature obtained from its injected Provider when the command runs. Results come back as a JDOM
 * Document, an Integer, a File, whatever getShadowAccess returns, or null. Instances come from the
 * assisted-injection factory, which supplies the token and map while Guice supplies the four
 * providers.
 */
package com.cymelia.docushare.elf.index.server;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.session.WithShadowSession;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import org.jdom.Document;

/**
 * ShadowSessionIndexUtil runs a single command within a shadow session:
 *  reading or committing events in the index queue, searching the
 *  database, getting or posting resources, setting properties, or
 *  fetching the content file of an object.
 */
public class ShadowSessionIndexUtil extends WithShadowSession {
    private final String  token;
    /**
     * Keys read by body are command plus numberOfEvents, eventsDoc, query, uri, xml or propsDoc,
     * depending on the command; values are cast without type checks, so a wrong type throws
     * ClassCastException.
     */
    private final Map map; // command name and its parameters

    /**
     * getEvents and commitEvents both use this one queue, so events read here are committed back
     * to the same queue.
     */
    private final String queueName = "com.cymelia.xcm.elf.IndexEventTrigger";

    private final Provider<SparqlSearch> sparqlSearchProvider;
    private final Provider<Events> eventsProvider;
    private final Provider<ObjectOperations> objectOperationsProvider;
    private final Provider<ResourceAccess> resourceAccessProvider;

    private static final String PROPERTIES_RESOURCE = "/elf/properties";
    private static final String PATH_RESOURCE_FORMAT    =
        "/object/{%s}/elf/content/path";


    @Inject
    public ShadowSessionIndexUtil( @Assisted String token, 
				   @Assisted Map map, 
                                   Provider<Events> eventsProvider,
                                   Provider<ObjectOperations> objectOperationsProvider,
				   Provider<SparqlSearch> sparqlSearchProvider,
				   Provider<ResourceAccess> resourceAccessProvider)
	throws Exception {
	this.token = token;
	this.map = map;
	this.eventsProvider = eventsProvider;
	this.objectOperationsProvider = objectOperationsProvider;
	this.sparqlSearchProvider = sparqlSearchProvider;
	this.resourceAccessProvider = resourceAccessProvider;
    }

    @Override
    public Object body() throws Exception {
        try {
	    String command = (String) map.get("command");
	    if ((command == null) || (command.length() == 0)) {
		System.out.println("ShadowSessionIndexUtil.body: "
				+ "Invalid parameter.");
		throw new Exception("ShadowSessionIndexUtil.body: "
				    + "Invalid parameter.");
	    }
	    
	    if (command.equals("getEvents")) {
		// numberOfEvents must be an Integer; if it is missing, intValue throws
		// NullPointerException.
		int count = ((Integer)map.get("numberOfEvents")).intValue();
		Document events = 
		    eventsProvider.get()
		    .getEvents(queueName, count, -1);
		return events;
	    }
	    
	    if (command.equals("commitEvents")) {
		Document edoc = (Document)map.get("eventsDoc");
		// A missing eventsDoc returns null rather than throwing, so callers must tell null apart
		// from a committed count of 0.
		if (edoc != null) {
		    int committed = 
			eventsProvider.get().
			commitEvents(queueName, edoc);
		    return new Integer(committed);
		}
		return null;
	    }
	    
	    if (command.equals("searchdb")) {
		InputStream spqlStream = (InputStream) map.get("query");
		if (spqlStream != null) {
		    Document doc = sparqlSearchProvider.get()
			.doSearch(spqlStream);
		    return doc;
		}
		return null;
	    }
	    if (command.equals("get")) {
		String uri = (String)map.get("uri");
		return getShadowAccess().get(uri);
	    }
	    if (command.equals("post")) {
		String uri = (String)map.get("uri");
		String xml = (String)map.get("xml");
		return getShadowAccess().post(uri, xml);
	    }

            if (command.equals("setProperties")) {
                Document propsdoc = (Document)map.get("propsDoc");
                if (propsdoc != null) {
                    Stuple response =  resourceAccessProvider.get()
                        .postStuple(PROPERTIES_RESOURCE, propsdoc);
                    // An error status is rethrown as a RuntimeException carrying the response's
                    // throwable; success and a missing propsDoc both return null.
                    if (response.status.isError())
                        throw new RuntimeException(response.status.getThrowable());
                }
               return null;
            }

	    if (command.equals("getContentFile")) {
		URI uri = (URI)map.get("uri");

		if (uri == null) 
		    return null;
		File file = 
		    objectOperationsProvider.get()
		    .getContentFile(uri);

		return file;
	    }

	    // An unrecognised command returns null without error, unlike a null or empty command,
	    // which throws.
	    return null;
	}
        catch (Exception e) {
            // Every failure, including the invalid-parameter one above, is printed with its stack
            // trace and rethrown unchanged to the session caller.
            System.out.println("ShadowSessionIndexUtil.body: caught "
			       + "exception: " + e);
	    e.printStackTrace();
	    throw e;
	}
    }
    
    public String getToken() {
	return this.token;
    }
    

}
