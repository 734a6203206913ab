/*
 * Serves an XML list of the registered ContentUploader types. The injected map from key to
 * provider is walked once per request. Each provider is asked for an uploader only to read its
 * description label, which becomes the text of an uploader element named by the map key.
 */
package com.cymelia.raptor.kite.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.raptor.kite.intake.ContentUploader;

import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Displays information about registered ContentUploader types.
 */
@BaseRoute("/shadow")
@Path("/cim/uploaders")
@Documentation("UploaderTypes.xml")
public class UploaderTypes extends ShadowResource
{
    private final Map<String, Provider<ContentUploader>> contentUploaderProviders;

    @Inject
    public UploaderTypes(Map<String, Provider<ContentUploader>> contentUploaderProviders)
    {
        this.contentUploaderProviders = contentUploaderProviders;
    }

    @Get("xml")
    public Representation represent() throws ResourceException
    {
        Document result = getContentUploaders();
        return createJDOMRepresentation(MediaType.APPLICATION_XML, result);
    }

    /**
     * @return all ContentUploaderProviders registered to the ContentIntakeService
     */
    private Document getContentUploaders()
    {
        Element eRoot = new Element("uploaders");
        // An empty map yields only an empty uploaders root; key "xpim" with label L gives an
        // uploader element with name="xpim" and text L.
        for (Map.Entry<String, Provider<ContentUploader>> entry : contentUploaderProviders.entrySet()) {
            String key = entry.getKey();
            // The provider is called for every entry on every request, so building an uploader
            // happens once per listed type per call.
            ContentUploader uploader = entry.getValue().get();
            Element ele = new Element("uploader").setAttribute("name", key).addContent(uploader.getDescriptionLabel());
            eRoot.addContent(ele);
        }
        return new Document().addContent(eRoot);
    }
}
