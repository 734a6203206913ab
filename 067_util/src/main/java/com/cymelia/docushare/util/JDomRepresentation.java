package com.cymelia.docushare.util;

import java.net.URI;

import org.jdom.Document;
import org.restlet.data.MediaType;

/**
 * Adds an optional schema URI to the base representation; the URI is only stored and returned, and
 * never written into the output.
 */
public class JDomRepresentation extends BaseJDomRepresentation
{
	/**
	 * An optional URI to a schema for the document.
	 */
	private URI schemaURI = null;
	
	/**
	 * Constructor that sets the <code>MediaType</code> of a representation and a
	 * <code>JDOM Document</code>.
	 * 
	 * @param mediaType the MediaType of the representation
	 * @param document the Document from which the representation is made
	 */
	public JDomRepresentation(MediaType mediaType, Document document)
	{
		super(mediaType, document);
	}

	/**
	 * Constructor that sets the MediaType of a representation, a JDOM Document
	 * and the schema URI.
	 * 
	 * @param mediaType the MediaType of the representation
	 * @param document the Document on which the representation is based
	 * @param schemaURI the URI of the schema associated with this document
	 */
	public JDomRepresentation(MediaType mediaType, Document document, URI schemaURI)
	{
		super(mediaType, document);
		// May be null, and getSchemaURI then returns null, the same as with the two-argument
		// constructor.
		this.schemaURI = schemaURI;
	}

	/**
	 * Get the schema URI of this document.
	 * 
	 * @return URI of the schema associated with this document, or null
	 */
	public URI getSchemaURI()
	{
		return schemaURI;
	}

}
