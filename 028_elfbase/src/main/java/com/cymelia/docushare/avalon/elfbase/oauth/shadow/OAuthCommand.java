/*
 * Exposes the OAuth service's command interface over HTTP at /shadow/elf/oauth/command/{command},
 * handing each request to KVServiceProcessor.runCommand with OAUTH_SERVICE as the target.
 * represent builds a request document from the path's command and the query parameters and returns
 * the reply as XML. acceptRepresentation takes an XML body and either runs it as one request or,
 * when the root is requests, runs each child request in turn. Both methods map KVException code 6
 * to 400, 1051 to 403 and anything else to 500.
 */
package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/oauth/command/{command}")
@Documentation("Documentation.xml")
public class OAuthCommand extends BaseObjectResource {

    private final KVServiceProcessor kvServiceProcessor;

    @Inject
    public OAuthCommand(KVServiceProcessor kvServiceProcessor) {
        this.kvServiceProcessor = kvServiceProcessor;
    }
    /**
     * The OAuth service name, also used by the token observer and by CreateServiceAccounts to
     * recognise the OAuth service account and to address the service.
     */
    public static final String OAUTH_SERVICE = "com.cymelia.elf.oauth.KVServiceImpl";

    @Get
    public Representation represent() throws ResourceException {
        Form queryForm = getQueryAsForm();
        String command = (String) getRequest().getAttributes().get("command");
        // This check sits before the try, so the 400 reaches the caller as is.
        if (command == null || command.length() == 0) {
            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST);
        }
        Element eRequest = new Element("request");
        eRequest.addContent(new Element("command").addContent(command));
        // Each query parameter becomes a child of data named after it, holding only its first
        // value: ?a=1&a=2&b=3 yields a with 1 and b with 3. With no parameters the data element is
        // left out.
        if (queryForm.getNames().size() > 0) {
            Element eData = new Element("data");
            for (String name : queryForm.getNames()) {
                eData.addContent(new Element(name).addContent(queryForm.getFirstValue(name)));
            }
            eRequest.addContent(eData);
        }
        try {
            Document doc = kvServiceProcessor.runCommand(OAUTH_SERVICE, new Document().addContent(eRequest));
            return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);
        } catch (KVException kve) {
            switch (kve.getErrorCode()) {
                case 6:
                    throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, kve);
                case 1051:
                    throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN, kve);
                default:
                    throw new ResourceException(Status.SERVER_ERROR_INTERNAL, kve);
            }
        } catch (Exception e) {
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
        }
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        Document doc;
        String command = (String) getRequest().getAttributes().get("command");
        Document document = getValidatedEntityAsDocument(entity);
        try {
            // For a requests root, each request child is cloned, since JDOM lets an element join a
            // new Document only when it has no parent. The path's command is appended after the
            // child's own content. Replies are discarded and an empty response is returned; if one
            // request fails, the ones before it have already run.
            if (JDOMUtil.selectElement(document, "/requests") != null) {
                List<Element> eRequest = JDOMUtil.selectElements(document, "/requests/request");
                for (Element e : eRequest) {
                    Element er = (Element) e.clone();
                    er.addContent(new Element("command").addContent(command));
                    kvServiceProcessor.runCommand(OAUTH_SERVICE, new Document(er));
                }
                return new EmptyRepresentation();
            } else {
                // A single request is the cloned root with the command appended, and its reply is
                // returned as XML.
                Element e = (Element) document.getRootElement().clone();
                e.addContent(new Element("command").addContent(command));
                doc = kvServiceProcessor.runCommand(OAUTH_SERVICE, new Document(e));
                return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);
            }
        } catch (KVException kve) {
            switch (kve.getErrorCode()) {
                case 6:
                    throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, kve);
                case 1051:
                    throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN, kve);
                default:
                    throw new ResourceException(Status.SERVER_ERROR_INTERNAL, kve);
            }
        } catch (Exception e) {
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
        }
    }
}
