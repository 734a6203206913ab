package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Static helpers for building JDOM documents and elements. Every element made here starts with the
 * same two namespace declarations.
 */
public class AmberUtil
{
	/**
	 * Main logger instance.
	 */
	public static DSLogger loggerInstance() {
		// Looks the logger up by the name in AmberConstants on every call.
		return DSLogger.getInstance(AmberConstants.AMBER_LOGGER_INSTANCE_NAME);
	}



	/**
	 * Creates an <code>(XmlDocument) Document</code>.
	 *
	 * @param elementName a String that represents the Namespace-qualified name of this element.
	 * @return Document a Document that represents the root element.
	 * @see    #createRootElement(String)
	 * @see    Document
	 *
	 */
	static public Document createRoot(String elementName) {
		return new Document( createRootElement(elementName) );
	}

	/**
	 * Creates an <code>(XmlRootElement) Element</code> associated with an <code>Document</code>.
	 *
	 * @param elementName a String that represents the Namespace-qualified name of this element.
	 * @return Element an Element that represents the root element.
	 * @see    #createRoot(String)
	 * @see    Document
	 * @see    Element
	 *
	 */
	static public Element createRootElement(String elementName) {
		// The element itself is in no namespace. The declarations below only add the empty default
		// namespace and the xsi prefix.
		Element rootElement = new org.jdom.Element(elementName);

		rootElement.addNamespaceDeclaration(org.jdom.Namespace.NO_NAMESPACE);
		rootElement.addNamespaceDeclaration( org.jdom.Namespace.getNamespace("xsi", "http://www.w3.org/2000/10/XMLSchema-instance"));

		return rootElement;
	}

	/**
	 * Creates an <code>(DSObject) Element</code> element value.
	 *
	 * @param elementName a String that represents the Namespace-qualified name of this element.
	 * @param dsObject    a DSObject that represents the Object.
	 * @return Element an Element that represents the Object.
	 * @see    #createRoot(String)
	 * @see    Document
	 * @see    Element
	 * @see    DSObject
	 *
	 */
	static public Element createDSObjectElement(String elementName, DSObject dsObject)
	  throws DSException
	{
		Element dsObjectElement = new org.jdom.Element(elementName);

		dsObjectElement.addNamespaceDeclaration(org.jdom.Namespace.NO_NAMESPACE);
		dsObjectElement.addNamespaceDeclaration( org.jdom.Namespace.getNamespace("xsi", "http://www.w3.org/2000/10/XMLSchema-instance"));
		// dsObject must not be null. Each getter may throw DSException, which passes to the
		// caller. setAttribute replaces any attribute already present with the same name.
		dsObjectElement.setAttribute(new org.jdom.Attribute(AmberConstants.CLASS, dsObject.getDSClass().getName()));
		dsObjectElement.setAttribute(new org.jdom.Attribute(AmberConstants.HANDLE, dsObject.getHandle().toString()));
		dsObjectElement.setAttribute(new org.jdom.Attribute(AmberConstants.ORIGINAL_CLASS, dsObject.getDSClass().getOriginalClassName()));

		return dsObjectElement;
	}


}
