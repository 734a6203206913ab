/*
 * Handles POSTs to /falcon/object/content under the /shadow base route and picks a parser by media
 * type. A multipart/related InputRepresentation goes to MultiPartRelated and multipart/form-data
 * goes to MultiPartFormData, and either document is returned as application/xml. Any other type
 * gets 415 Unsupported Media Type.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/object/content")
@Documentation("documentation.xml")
public class UploadResource extends ShadowResource {

    private static final MediaType MULTIPART_RELATED = new MediaType("multipart/related", "MIME Multipart/Related");

    private final Provider<MultiPartRelated> multipartRelatedProvider;
    private final Provider<MultiPartFormData> multipartFormDataProvider;

    @Inject
    public UploadResource(Provider<MultiPartRelated> multipartRelatedProvider,
            Provider<MultiPartFormData> multipartFormDataProvider) {
        this.multipartRelatedProvider = multipartRelatedProvider;
        this.multipartFormDataProvider = multipartFormDataProvider;
    }

    @Post("*/*")
    public Representation acceptRepresentation(final Representation entity) throws ResourceException {

        // With ignoreParameters set to true only the type is compared, so a boundary parameter
        // does not block the match; the related parser needs an InputRepresentation because it
        // reads the raw stream.
        if (entity instanceof InputRepresentation
                && MULTIPART_RELATED.equals(entity.getMediaType(), true)) {

            Document asXML = multipartRelatedProvider.get().parse(InputRepresentation.class.cast(entity));
            return createJDOMRepresentation(MediaType.APPLICATION_XML, asXML);

        } else if (MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) {

            Document response = multipartFormDataProvider.get().parse(entity);
            return createJDOMRepresentation(MediaType.APPLICATION_XML, response);
        } else {
            // Returning null with the status set sends the 415 response with no body.
            getResponse().setStatus(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE);
            return null;
        }

    }
}
