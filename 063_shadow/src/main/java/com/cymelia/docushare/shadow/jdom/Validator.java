package com.cymelia.docushare.shadow.jdom;

import java.net.URI;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Returning true may also mean that no schema was available.
 */
public interface Validator {

    /**
     * Validate a document based on the designated schema.
     * 
     * @param doc        document to validate
     * @param schemaURI  name of the schema to validate against
     * @return true if valid
     */
    boolean validate(Document doc, URI schemaURI);

    /**
     * Validate an element based on the designated schema.
     * 
     * @param elem       element to validate
     * @param schemaURI  name of the schema to validate against
     * @return true if valid
     */
    boolean validate(Element elem, URI schemaURI);

}
