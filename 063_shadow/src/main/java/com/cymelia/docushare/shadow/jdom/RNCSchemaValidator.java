package com.cymelia.docushare.shadow.jdom;

import com.google.inject.Inject;
import com.thaiopensource.util.PropertyMap;
import com.thaiopensource.util.PropertyMapBuilder;
import com.thaiopensource.validate.Schema;
import com.thaiopensource.validate.ValidateProperty;
import com.cymelia.docushare.shadow.error.WebSystemException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.SAXOutputter;

/**
 * Validation done with Jing RNC Schema compact notation.
 * Provides validation with the following behaviors:
 * <ul>
 * <li>Loads and caches an RNC schema for a schema URI.</li>
 * <li>Does validation when validate is called</li>
 * <li>After validation, getErrorMessages may be called to return error messages.</li>
 * </ul>
 * 
 */
public class RNCSchemaValidator implements Validator {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    private final RNCSchemaCache rncSchemaCache;
    /**
     * A fresh handler is created for each validate call, so errors and hadError reflect only the
     * latest validation.
     */
    private MyErrorHandler validationErrorHandler;

    /** Inject constructor */
    @Inject
    public RNCSchemaValidator(final RNCSchemaCache rncSchemaCache) {
        this.rncSchemaCache = rncSchemaCache;
        this.validationErrorHandler = new MyErrorHandler();
    }
    
    /**
     * @return the collected validation error messages, one per line
     */
    public String getErrorMessages() {
        return validationErrorHandler.getErrorMessages();
    }

    /**
     * Perform a validation of the given document's root element and set up the getErrorMessages
     * return value.
     * 
     * @param document
     * @param schemaURI
     *            full path to the schema
     * @return true if valid
     */
    public boolean validate(final Document document, final URI schemaURI) {
        Element element;
        try {
            // JDOM throws IllegalStateException when the document has no root element, and that
            // counts as invalid.
            element = document.getRootElement();
        } catch (final IllegalStateException exc) {
            // document was empty
            logger.warn(String.format("Document for schema %s had no content", schemaURI));
            return false;
        }
        return validate(element, schemaURI);
    }

    /**
     * Perform a validation of the given documentElement and set up the getErrorMessages return
     * value.
     * 
     * @param documentElement
     * @param schemaURI
     *            full path to the schema
     * @return true if valid or if no schema is available
     */
    public boolean validate(final Element documentElement, final URI schemaURI) {
        
        final long start = System.currentTimeMillis();
        validationErrorHandler = new MyErrorHandler();
        
        try {
            
            final com.thaiopensource.validate.Validator validator;

            try {
                validator = getValidator(schemaURI);
            } catch (final SchemaCacheException e) {
                // Might happen if schema doesn't exist.
                final String message =
                        e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
                // The cause's message is preferred because it carries the resolver or parser
                // detail; the URI is decoded so the message is readable.
                throw new WebSystemException("RNCSchemaValidator for " + uridecode(schemaURI) + " "
                        + (message == null ? e.getMessage() : message), e);
            } 
            
            // Having no schema counts as a pass, not a failure.
            if (validator == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("No schema available for %s", schemaURI));
                }
                // *** no schema to validate against
                return true;
            }
    
            try {
                final SAXOutputter saxOutputter = new SAXOutputter();
                saxOutputter.setContentHandler(validator.getContentHandler());
                // Serialising the element as SAX events drives the Jing validator, whose problems
                // go to the same shared handler.
                saxOutputter.setErrorHandler(validationErrorHandler);
                saxOutputter.output(documentElement);
            } catch (final JDOMException e) {
                throw new WebSystemException("RNCSchemaValidator for " + uridecode(schemaURI) + " "
                    + e.getMessage(), e);
            } 
    
            // The handler is renewed at the start of each call, so the flag reflects this call only.
            final boolean hasValidationError = validationErrorHandler.hadError;
            if (hasValidationError && logger.isDebugEnabled()) {
                logger.debug(validationErrorHandler.getErrorMessages());
            }
    
            return !hasValidationError;
            
        } finally {
            // Timing goes out at debug level, so it is logged only when debug is enabled.
            if (logger.isInfoEnabled() && logger.isDebugEnabled()) {
                final long delta = System.currentTimeMillis() - start;
                logger.debug(String.format("Validation of %s took %dms", schemaURI, delta));
            }
            
        }
    }
    
    private String uridecode(URI uri) {
        try {
            return URLDecoder.decode(uri.toString(), "UTF-8");
        } catch (UnsupportedEncodingException ueex) {
            throw new WebSystemException(ueex);
        }
    }

    private com.thaiopensource.validate.Validator getValidator(final URI schemaURI) {
        final Schema schema = rncSchemaCache.loadSchema(schemaURI);
        if (schema == null) {
            return null;
        }
        final PropertyMapBuilder builder = new PropertyMapBuilder();
        // Every validator created here reports to the shared handler, which is how validate reads
        // the outcome.
        builder.put(ValidateProperty.ERROR_HANDLER, validationErrorHandler);
        final PropertyMap validatorProperties = builder.toPropertyMap();
        return schema.createValidator(validatorProperties);
    }

}
