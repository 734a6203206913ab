package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.ByteArrayRepresentation;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

/**
 * This class handles all DocumentViewer calls.
 *
 *
 */
@BaseRoute("/shadow")
@Path("/falcon/DocumentViewer/{path}")
@Documentation("documentation.xml")
@PathParameters(parameters = { @PathParameter(name="path", type = Variable.TYPE_URI_PATH) })
public class DocumentViewerResource extends ShadowResource {
	
    // Handlers are keyed by command name. Dispatch also expects the keys "pasHandler",
    // "markupLayerHandler" and "markupBurnerHandler" to be present.
    private final Map<String, DocumentViewerHandler> documentViewerHandlerMap;

    private final JDomRepresentationFactory jdomRepresentationFactory;

    private final DocumentViewerConfig documentViewerConfig;
    
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    /**
     * This constructor uses the DI framework to provide the collaborators.
     *
     * @param jdomRepresentationFactory the JDOM representation factory
     * @param documentViewerHandlerMap A map of available handlers, keyed by
     *                   command name.
     * @param documentViewerConfig the document viewer configuration
     */
    @Inject
    DocumentViewerResource
    (
        JDomRepresentationFactory jdomRepresentationFactory,
        Map<String, DocumentViewerHandler> documentViewerHandlerMap,
        DocumentViewerConfig documentViewerConfig

    )
    {
        this.jdomRepresentationFactory = jdomRepresentationFactory;
        this.documentViewerHandlerMap = documentViewerHandlerMap;
        this.documentViewerConfig = documentViewerConfig;
    }
    /**
     * This method handles Restlet call GET /shadow/falcon/DocumentViewer
     * Requests then are separated into handlers for specific commands.
     *
     * @return a Representation containing the reply to the request.
     * @throws ResourceException
     */
    @Get
    public Representation represent() throws ResourceException {
        return handleRequest();
    }
    /**
     * This method handles Restlet call POST to /shadow/falcon/DocumentViewer
     * Requests then are separated into handlers for specific commands.
     *
     * @param entity The Representation of the body of the request.
     * @return a Representation containing the reply to the request.
     * @throws ResourceException
     */
    @Post("*/*")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        return handleRequest(entity);
    }
    /**
     * This method handles Restlet call PUT to /shadow/falcon/DocumentViewer
     * Requests then are separated into handlers for specific commands.
     *
     * @param representation The Representation of the body of the request.
     * @return a Representation containing the reply to the request.
     * @throws ResourceException
     */
    @Put("*/*")
    public Representation storeRepresentation(Representation representation) throws ResourceException {
        return handleRequest(representation);
    }
    /**
     * This method handles Restlet call DELETE to /shadow/falcon/DocumentViewer
     * Requests then are separated into handlers for specific commands.
     *
     * @param representation The Representation of the body of the request.
     * @return a Representation containing the reply to the request.
     * @throws ResourceException
     */
    @Delete
    public Representation removeRepresentation(Representation representation) throws ResourceException {
        return handleRequest(representation);
    }
    /**
     * This method handles the actual Restlet call.
     * Requests are then separated into handlers for specific commands.
     *
     * @return a Representation containing the reply to the request.
     */
    public Representation handleRequest()
    {
        return handleRequest(null);
    }
    /**
     * This method handles the actual Restlet call.
     * Requests are then separated into handlers for specific commands.
     * It parses the path for the command to be executed against the Accusoft PAS.
     * It then calls the proper handler for the command and returns the resulting
     * Restlet.Representation.  Since it's the master dispatcher DocumentViewerResource 
     * is also responsible for sending config files back to the client.
     *
     * @param entity The Representation of the body of the request.
     * @return a Representation containing the reply to the request.
     */
    public Representation handleRequest(Representation entity) 
    {
    	// The path attribute comes from the {path} route variable.
    	String viewerPath  = (String)getRequest().getAttributes().get("path");
    	logger.debug("DocumentViewerResource.handleRequest path command --> " + viewerPath);
    	logger.debug("DocumentViewerResource.handleRequest " + getRequest().getMethod());

    	// "config" is matched without regard to case and is checked first, so a handler registered
    	// under that name can never be reached.
    	if (viewerPath.equalsIgnoreCase("config")) {
    		return jdomRepresentationFactory.create(MediaType.APPLICATION_XML, documentViewerConfig.getConfig());
    	} else if (documentViewerHandlerMap.containsKey(viewerPath)) {
    		DocumentViewerHandler handler = documentViewerHandlerMap.get(viewerPath);
            Object handlerResponseObj = handler.handle(getRequest(), getResponse(), null);
            logger.debug("DocumentViewerResource.handleRequest handlerResponseObj "+ handlerResponseObj);
            return handleResponseObject(handlerResponseObj);
        } 
        //If it is an endpoint of MarkupLayers , then call the markupLayerHandler
        else if(viewerPath.startsWith("MarkupLayers")) {
            Object handlerResponseObj = documentViewerHandlerMap.get("markupLayerHandler").handle(getRequest(), getResponse(), null);
            return handleResponseObject(handlerResponseObj);
        }
        //If it is a URL related to markupBurnerHandler, then call PAS and execute the markupBurnerHandler handle method
        else if (viewerPath.contains("MarkupBurner")) {
            // The request always goes to PAS first. The markup burner handler then sees the PAS
            // result only for a GET whose last path segment is exactly "Document".
            Object pasHandlerResponseObj = documentViewerHandlerMap.get("pasHandler").handle(getRequest(), getResponse(), null);
            if (Method.GET.equals(getRequest().getMethod())) {
                // If the path has no "/", lastIndexOf returns -1, and adding 1 makes the check use
                // the whole path.
                if (viewerPath.substring(viewerPath.lastIndexOf("/")+1).equals("Document")) {
                    documentViewerHandlerMap.get("markupBurnerHandler").handle(getRequest(), getResponse(), pasHandlerResponseObj);
                }
            }
            // The PAS response is returned as it is; anything the markup burner handler returns is
            // not used.
            return handleResponseObject(pasHandlerResponseObj);
        }
        //If its related to contentConverters, then call PAS and then call the markupBurnerHandler handle method
        else if (viewerPath.contains("contentConverters")) {
            // This follows the same pattern as MarkupBurner, but the trigger is a GET whose path
            // ends with "file".
            Object pasHandlerResponseObj = documentViewerHandlerMap.get("pasHandler").handle(getRequest(), getResponse(), null);
            if (Method.GET.equals(getRequest().getMethod())) {
                if (viewerPath.endsWith("file")) {
                    documentViewerHandlerMap.get("markupBurnerHandler").handle(getRequest(), getResponse(), pasHandlerResponseObj);
                }
            }
            return handleResponseObject(pasHandlerResponseObj);
        }
        //Else call PAS and send the response of PAS back to client, if needed, without any changes
        else {
            // Any path that matches none of the rules above is passed straight through to PAS.
            Object handlerResponseObj = documentViewerHandlerMap.get("pasHandler").handle(getRequest(), getResponse(), null);
            return handleResponseObject(handlerResponseObj);
        }
	}
    /**
     * This method returns the Restlet reply based on the type of the response object.
     *
     * @param responseObj a response object from specific handler
     * @return a Representation containing the reply to the request.
     */	
    public Representation handleResponseObject(Object responseObj) {
        
        // Types are checked in this order: JDOM Document, then JSON, then byte array, and anything
        // else is cast to String. A value of any other type therefore fails with a
        // ClassCastException.
        if(responseObj != null) {
            if(responseObj instanceof Document) {
                logger.debug("DocumentViewerResource.handleResponseObject " + "Document response " + JDOMUtil.jdomToString((Document)responseObj));
                return createJDOMRepresentation(MediaType.APPLICATION_XML, (Document)responseObj);
            } 
            else if(responseObj instanceof JSONObject || responseObj instanceof JSONArray) {
                logger.debug("DocumentViewerResource.handleResponseObject " + "JSON response " + responseObj);
                return new JsonRepresentation(responseObj.toString());
            } 
            else if(responseObj instanceof byte[]) {
                logger.debug("DocumentViewerResource.handleResponseObject " + "byte array response " + responseObj);
                return new ByteArrayRepresentation((byte[])responseObj);
            }
            else {
                return new StringRepresentation((String)responseObj);
            }
        } else {
            logger.debug("DocumentViewerResource.handleResponseObject " + "Empty or null response");
            // Null becomes an empty reply rather than an error.
            return new EmptyRepresentation();
        }
    } 
}
