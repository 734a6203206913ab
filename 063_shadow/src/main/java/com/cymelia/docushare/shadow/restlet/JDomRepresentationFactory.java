package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.jdom.RNCSchemaValidator;
import com.cymelia.docushare.shadow.resource.InvalidEntityContentException;

import java.net.URI;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.resource.ResourceException;

/**
 * Factory for creating JDomRepresentations.
 *
 */
public class JDomRepresentationFactory {
    
    /**
     * Statistics receive !THROW_ERRORS, meaning false, as the validation outcome when a document
     * fails.
     */
    private static final boolean THROW_ERRORS = true;
    
    private final Statistics statistics;
    private final RNCSchemaValidator rncSchemaValidator;
    
    @Inject
    public JDomRepresentationFactory(
            final Statistics statistics,
            final RNCSchemaValidator rncSchemaValidator) {
        this.statistics = statistics;
        this.rncSchemaValidator = rncSchemaValidator;
    }
    
    /**
     * Creates a JDomRepresentation without a schema.
     * @param mediaType Restlet MediaType
     * @param document JDom Document
     * @return a new JDomRepresentation instance
     */
    public JDomRepresentation create(final MediaType mediaType, final Document document) {
        return new JDomRepresentation(mediaType, document);
    }
    
    /**
     * Creates a JDomRepresentation with a schema
     * @param mediaType Restlet MediaType
     * @param document JDom Document
     * @param schemaURI URI for a Relax NG schema 
     * @return a new JDomRepresentation instance
     */
    public JDomRepresentation create(
            final MediaType mediaType,
            final Document document,
            final URI schemaURI ) throws ResourceException {
        // Validation runs at creation, so an invalid document never reaches the caller.
        return rncValidate(new JDomRepresentation(mediaType, document, schemaURI), null);
    }
    
    /* 
     * Same as above; the uriPattern is only recorded in the validation statistics.
     */
    public JDomRepresentation create(
            final MediaType mediaType,
            final Document document,
            final URI schemaURI,
            final String uriPattern) throws ResourceException {
        return rncValidate(new JDomRepresentation(mediaType, document, schemaURI), uriPattern);
    }
    
    /**
     * Validates the representation's document against its schema, if it has one.
     * @param representation a JDomRepresent
     * @return JDomRepresentation for chaining
     */
    private JDomRepresentation rncValidate(final JDomRepresentation representation, final String uriPattern)
    throws ResourceException {
        // The elapsed time covers the validator call and error assembly, and it goes to statistics
        // for both outcomes.
        long start = System.currentTimeMillis();
        URI schemaURI = representation.getSchemaURI();
        if (schemaURI != null) {
            Document document = representation.getDocument();
            if (!rncSchemaValidator.validate(document, schemaURI)) {
                String errorMessages = rncSchemaValidator.getErrorMessages();
                // The root can be missing when the document is empty, so the lookup guards against
                // that.
                Element element = safeGetDocumentRoot(document);
                // Handle the cause where the document had no content (no rootElement).
                // TODO: This is not a service problem.  Class should be something like InvalidInputException
                if (element==null) {
                	// Puts an explanatory line in front of the validator messages; uriPattern may
                	// print as "null".
                	errorMessages = String.format("Document for uriPattern=%s schemaURI=%s had no content.%n", uriPattern, schemaURI)+errorMessages;
                }
                statistics.addValidation(element, schemaURI, !THROW_ERRORS, errorMessages, uriPattern,  System.currentTimeMillis() - start);
                // Statistics are recorded before throwing; a failure always raises an exception
                // and never returns.
                throw new InvalidEntityContentException(errorMessages, element);
            } else {
                statistics.addValidation(schemaURI, true, null, null, System.currentTimeMillis() - start);
            }
        }
        return representation;
    }
    
    /**
     * Carefull, this may throw exceptions that would then
     * appear to be a Restlet error.  So we' choose to isolate it.
     * @param document
     * @return the root element, or null if there is none
     */
    private Element safeGetDocumentRoot(Document document) {
    	Element element = null;
    	try {
    		if (document!=null) {
    			// JDom throws IllegalStateException when a document has no root, and this returns
    			// null for that case.
    			element = document.getRootElement();
    		}
    	} catch (IllegalStateException ise) {
    		//no content
    	}
    	return element;
    }
    
    
}
