/*
 * Serves XML resources that parse incoming entities into JDOM documents and check them, and
 * outgoing representations, against RELAX NG compact schemas looked up for the current resource
 * and URI pattern. Request entities go through getValidatedEntityAsDocument, which converts
 * XML-compatible media types, validates the root element against the request schema, and wraps
 * failures in a WebSystemException. Responses are built by createJDOMRepresentation, which passes
 * the response schema to the factory. Each validation outcome is recorded in the injected
 * Statistics. Overriding shouldPerformValidatation to return false switches off all of these
 * checks.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.jdom.RNCSchemaValidator;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;
import com.cymelia.docushare.shadow.restlet.Statistics;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.ResourceException;

/**
 * Shadow resource whose XML entities are validated against RELAX NG compact schemas.
 */
public abstract class RNCValidatedResource extends ShadowWadlResource {
    private static Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    private static final boolean DRACONIAN_MISSING_SCHEMA = false;

    @Inject
    private Statistics statistics;

    @Inject
    private RNCSchemaValidator rncSchemaValidator;

    @Inject
    private JDomRepresentationFactory jdomRepresentationFactory;

    @Inject
    private RepresentationConvert representationConvert;

    public RNCValidatedResource() {
        setNegotiated(false);
        getVariants().add(new Variant(MediaType.APPLICATION_XML));
    }

    /**
     * Returning false skips the request and response schema checks, and with them the
     * per-validation statistics, in every method of this class that consults it.
     */
    protected boolean shouldPerformValidatation() {
        return true;
    }

    /**
     * Returns null rather than throwing for non-XML media types, which lets
     * getValidatedEntityAsDocument decide whether that is an error.
     */
    protected Document getEntityAsDocument(Representation entity) throws ResourceException {
        return isXMLCompatible(entity.getMediaType())
            ? representationConvert.toDocument(entity)
            : null
        ;
    }

    protected boolean isXMLCompatible(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        } else {
            // Accepts types compatible with Restlet's APPLICATION_ALL_XML or with text/xml; a null
            // media type counts as non-XML.
            return mediaType.isCompatible(MediaType.APPLICATION_ALL_XML)
                || mediaType.isCompatible(MediaType.TEXT_XML)
            ;
        }
    }

    /**
     * Narrows isXMLCompatible by excluding XSLT, XHTML and W3C XML Schema types, so entities of
     * those types get false even though they are XML.
     */
    protected boolean shouldValidateMediaType(MediaType mediaType) {
        if (!isXMLCompatible(mediaType)) {
            return false;
        }
        if (MediaType.APPLICATION_W3C_XSLT.isCompatible(mediaType)) {
            return false;
        }
        if (MediaType.APPLICATION_XHTML.isCompatible(mediaType)) {
            return false;
        }
        if (MediaType.APPLICATION_W3C_SCHEMA.isCompatible(mediaType)) {
            return false;
        }
        return true;
    }

    /**
     * With validation on, the factory also receives this resource's response schema URI and URI
     * pattern; with it off, only the media type and document are passed.
     */
    protected JDomRepresentation createJDOMRepresentation(MediaType mediaType, Document document) {
        if (shouldPerformValidatation()) {
            return jdomRepresentationFactory.create(
                mediaType,
                document,
                this.getMethodResponseSchemaURI(),
                this.getUriPattern()
            );
        } else {
            return jdomRepresentationFactory.create(
                mediaType,
                document
            );
        }
    }

    protected JDomRepresentation createJDOMRepresentation(MediaType mediaType, Element element) {
        // Wraps the element in a new Document, which in JDOM requires that the element have no
        // parent.
        return createJDOMRepresentation(mediaType, new Document(element));
    }

    protected Document getValidatedEntityAsDocument(Representation representation)
    throws ResourceException {
        // A missing entity passes through as null, with no schema lookup and no validation.
        if (representation == null) {
            return null;
        }
        Document document = getEntityAsDocument(representation);
        if (shouldPerformValidatation()) {
            URI schemaURI = getMethodRequestSchemaURI();
            // A missing request schema is logged and counted as a failed validation but is not
            // thrown, so the document is returned unvalidated.
            if (schemaURI == null) {
                String message = String.format("Unable to obtain schema for class %s method: %s uriPattern %s",
                        this.getClass().getName(),
                        this.getRequest().getMethod(),
                        this.getUriPattern()
                    );
                statistics.addValidation(null, false, message);
                logger.error(message);
            } else if (document == null) {
                throw new ResourceException(
                    Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE,
                    String.format("Entity media type %s is not XML for uriPattern %s",
                        representation.getMediaType(),
                        this.getUriPattern()
                    )
                );
            } else {
                try {
                    // throwException is true here, so a failed check surfaces as an
                    // InvalidEntityContentException and is rewrapped below with the root name,
                    // schema and pattern.
                    rncValidate(
                        document.getRootElement(),
                        schemaURI,
                        true,
                        this.getUriPattern()
                    );
                } catch (InvalidEntityContentException e) {
                    // A non-XML entity is rejected above, so document is not null here.
                    String message = String.format("Document with root element %s failed to validate by schema %s for uriPattern %s",
                        document.getRootElement().getName(),
                        schemaURI,
                        this.getUriPattern()
                    );
                    throw new WebSystemException(message, e);
                }
            }
        }
        return document;
    }

    protected Representation representValidatedEntityAsRepresentation(Representation representation)
    throws ResourceException {
        return new JDomRepresentation(
            MediaType.APPLICATION_XML,
            getValidatedEntityAsDocument(representation)
        );
    }

    /**
     * Validates the whole document through its root element, converts the checked
     * InvalidEntityContentException into a WebSystemException, and returns the document unchanged.
     */
    protected Document rncValidate(final Document document, URI schemaURI)
    throws ResourceException {
        if (shouldPerformValidatation()) {
            try {
                rncValidate(document.getRootElement(), schemaURI);
            } catch (InvalidEntityContentException e) {
                throw new WebSystemException(e);
            }
        }
        return document;
    }

    protected Element rncValidate(final Element element, URI schemaURI)
    throws ResourceException {
        return rncValidate(element, schemaURI, true, null);
    }

    /**
     * Times the validator call and records the outcome in Statistics. Failures are recorded with
     * the element, error messages and pattern; successes with only the schema, the flag and the
     * elapsed milliseconds. When throwException is false, a failure is only recorded and the
     * element is still returned.
     */
    protected Element rncValidate(final Element element, URI schemaURI, boolean throwException, String uriPattern)
    throws ResourceException {
        if (shouldPerformValidatation()) {
            long start = System.currentTimeMillis();
            if (!rncSchemaValidator.validate(element, schemaURI)) {
                statistics.addValidation(
                    element,
                    schemaURI,
                    false,
                    rncSchemaValidator.getErrorMessages(),
                    uriPattern,
                    System.currentTimeMillis() - start
                );
                if (throwException) {
                    throw new InvalidEntityContentException(
                        rncSchemaValidator.getErrorMessages(),
                        element
                    );
                }
            } else {
                statistics.addValidation(
                    schemaURI,
                    true,
                    null,
                    null,
                    System.currentTimeMillis() - start
                );
            }
        }
        return element;
    }

    /**
     * Builds a shadow-scheme URI from a scheme, a scheme-specific part and no fragment; a
     * URISyntaxException is rethrown as an unchecked WebSystemException.
     */
    protected URI getErrorResponseSchemaURI() {
        try {
            return new URI("shadow", "/asset/tools.rnc/error.rnc", null);
        } catch (URISyntaxException e) {
            throw new WebSystemException(e);
        }
    }
}
