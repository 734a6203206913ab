package com.cymelia.docushare.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;

/**
 * Base Representation that uses JDOM to access the document.
 * 
 * Uses an XMLOutputter under the hood and takes parameters that
 * control how that JDOM outputter formats XML. The default is
 * to keep the XML declaration and collapse empty elements.
 * 
 */
public class BaseJDomRepresentation extends OutputRepresentation
{
	private Document document;
	private boolean expandEmptyElements = false;
	private boolean omitXMLDeclaration = false;

	/**
	 * Constructor that sets the MediaType of a representation.
	 * 
	 * @param mediaType the MediaType of the representation
	 */
	public BaseJDomRepresentation(MediaType mediaType)
	{
		super(mediaType);
	}

	/**
	 * Constructor that sets the MediaType of a representation and a JDOM Document.
	 * 
	 * @param mediaType the MediaType of the representation
	 * @param document the Document from which the representation is created
	 */
	public BaseJDomRepresentation(MediaType mediaType, Document document)
	{
		super(mediaType);
		this.document = document;
	}

	/**
	 * Get the Document from which the Representation is created.
	 * 
	 * @return JDOM document
	 */
	public Document getDocument()
	{
		return document;
	}

	/**
	 * Set the Document from which the Representation is created.
	 * 
	 * @param document JDOM document
	 */
	public void setDocument(Document document)
	{
		this.document = document;
	}

	/**
	 * Set if the XML declaration is to be omitted from the
	 * created document.
	 * 
	 * @param omitXMLDeclaration if true, omit XML declaration
	 */
	public void setOmitXMLDeclaration(boolean omitXMLDeclaration)
	{
		this.omitXMLDeclaration = omitXMLDeclaration;
	}

	/**
	 * Get the flag which determines if the XML declaration will be
	 * included in the created document.
	 * 
	 * @return boolean flag for XML declaration
	 */
	public boolean getOmitXMLDeclaration()
	{
		return omitXMLDeclaration;
	}

	/**
	 * Set if empty elements will be expanded, or collapsed
	 * in the created document.
	 * 
	 * @param expandEmptyElements if true, empty elements will be expanded
	 */
	public void setExpandEmptyElements(boolean expandEmptyElements)
	{
		this.expandEmptyElements = expandEmptyElements;
	}

	/**
	 * Get the flag which determines if whether or not empty
	 * elements will be expanded in the created document.
	 * 
	 * @return boolean flag for empty elements
	 */
	public boolean getExpandEmptyElements()
	{
		return expandEmptyElements;
	}

	/* (non-Javadoc)
	 * @see org.restlet.representation.Representation#write(java.io.OutputStream)
	 */
	public void write(OutputStream outputStream) throws IOException
	{
		// Raw format writes no added whitespace or indentation, so text content is emitted exactly
		// as held in the document, and the flags set below are applied on top of it.
		Format format = Format.getRawFormat();
		// Fixes the line separator to a single LF, so output does not depend on the platform
		// default separator.
		format.setLineSeparator("\n");
		format.setExpandEmptyElements(expandEmptyElements);
		format.setOmitDeclaration(omitXMLDeclaration);
		
		XMLOutputter outputter = new XMLOutputter(format);
		// The document is read through getDocument() on every write, so a later setDocument call
		// changes what is written; a document that was never set passes null to the outputter.
		outputter.output(getDocument(), outputStream);
	}

	/* (non-Javadoc)
	 * @see org.restlet.representation.Representation#getCharacterSet()
	 */
	public CharacterSet getCharacterSet()
	{
		// The character set is always reported as UTF-8 whatever the flags, so the header and the
		// bytes the outputter encodes should agree only while the format's encoding stays UTF-8.
		return CharacterSet.UTF_8;
	}

	/**
	 * Add namespaces to an XPath instance.
	 * 
	 * @param xp XPath to add namespaces to.
	 * @param namespaces namespaces map (Name-&gt;Value)
	 */
	protected void addNamespaces(XPath xp, Map<String, String> namespaces) {
		// Each map key is used as a prefix and its value as the namespace URI; a null map throws
		// here, and an empty map adds nothing.
		for (Map.Entry<String, String> entry : namespaces.entrySet()) {
			xp.addNamespace(entry.getKey(), entry.getValue());
		}
	}

	//
	// ---------------------------------------------------------------------
	// Resource administration related methods.
	// ---------------------------------------------------------------------
	//

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object)
	{
		// Equality is identity only, so two representations holding the same document are never
		// equal.
		return this == object;
	}
}
