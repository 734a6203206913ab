/*
 * Builds empty JDOM root elements and documents. createRootDocument wraps the element that
 * createRootElement prepares, so both get the same namespace setup. Bound as a singleton, and
 * holds no state.
 */
package com.cymelia.docushare.shadow.jdom;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * JDOM Helper
 * 
 */
@Singleton
public class JDOMHelperImpl implements JDOMHelper {

    @Inject
    public JDOMHelperImpl() {
    }

    /** {@inheritDoc} */
    public Document createRootDocument(final String rootElementName) {
        final Document root = new Document(createRootElement(rootElementName));
        return root;
    }

    /** {@inheritDoc} */
    public Element createRootElement(final String rootElementName) {
        final Element element = new Element(rootElementName);
        // Declares the empty namespace and the xsi prefix on the root, so child elements can use
        // xsi attributes without their own declarations.
        element.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        element.addNamespaceDeclaration(Namespace.getNamespace("xsi",
                "http://www.w3.org/2001/XMLSchema-instance"));
        element.addContent("\n");
        return element;
    }

}
