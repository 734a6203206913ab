package com.cymelia.docushare.shadow.restlet;

import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;

import java.net.URI;

import org.jdom.Document;
import org.restlet.data.MediaType;

/**
 * This class is a Restlet representation of a JDom Document.
 *
 */
public class JDomRepresentation extends BaseJDomRepresentation {
    
    /**
     * Null means no validation is done by the factory.
     */
    private URI schemaURI = null;
    
    /**
     * Construct a JDomRepresentation from a JDom Document, without a schemaURI.
     * @param mediaType The MediaType of the Representation.
     * @param document  The JDom Document.
     */
    public JDomRepresentation(MediaType mediaType, Document document){
        // Leaves schemaURI null so rncValidate skips validation.
        super(mediaType,document);
    }

    /**
     * Construct a JDomRepresentation from a JDom Document.
     * @param mediaType The MediaType of the Representation.
     * @param document  The JDom Document.
     * @param schemaURI The URI to the schema for validating the Document.
     */
    public JDomRepresentation(MediaType mediaType, Document document, URI schemaURI){
        super(mediaType,document);
        this.schemaURI = schemaURI;
    }

    /**
     * @return the schemaURI
     */
    public URI getSchemaURI() {
        return schemaURI;
    }

    
}
