package com.cymelia.docushare.shadow.jdom;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Utility interface used to create JDOM objects
 * 
 */
public interface JDOMHelper {

    /**
     * Create a JDOM root document with the rootElementName as the root element's name
     * 
     * @param rootElementName
     *            the name of the root element
     * @return JDOM Document
     */
    Document createRootDocument(String rootElementName);

    /**
     * Create a JDOM root element which has been initialized with what you need for the root element
     * 
     * @param rootElementName
     *            the name of this element
     * @return JDOM Element
     */
    Element createRootElement(String rootElementName);

}
