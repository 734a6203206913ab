package com.cymelia.raptor.kite.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Displays the oauth access token that the content intake service is using.
 * This can be useful if want to use the access token to make calls with from
 * your own apps.
 */
@BaseRoute("/shadow")
@Path("/cim/token")
@Documentation("CimToken.xml")
public class CimToken extends ShadowResource
{
    /**
     * Must match the name the content intake service is registered under in the key-value
     * processor.
     */
    private final String CIM_SERVICE = "com.cymelia.raptor.kite.service.ContentIntakeService";
    @Inject
    private KVServiceProcessor kvServiceProcessor;

    /**
     * Displays the access token of the content intake service.
     *
     * @return a response element containing the token
     * @throws ResourceException
     */
    @Get("xml")
    public Representation represent() throws ResourceException
    {
        Element eRoot = new Element("response");
        Element eToken = new Element("token");
        eToken.addContent(getOwnerAccessToken());
        eRoot.addContent(eToken);
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(eRoot));
    }

    private String getOwnerAccessToken() throws ResourceException
    {
        Element eRequest = new Element("request");
        eRequest.addContent(new Element("command").addContent("requestOAuthAccessToken"));
        // Both a missing or empty token and any lookup failure become an internal server error;
        // the ResourceException thrown just below is caught again and rewrapped by this catch.
        try {
            Document doc = kvServiceProcessor.runCommand(CIM_SERVICE, new Document().addContent(eRequest));
            Element eToken = JDOMUtil.selectElement(doc, "response/requestOAuthAccessToken/accessToken");
            if (null == eToken || eToken.getText().isEmpty()) {
                throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "unable to create access token.");
            }
            return eToken.getText();
        } catch (Exception e) {
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "unable to create access token.", e);
        }
    }
}
