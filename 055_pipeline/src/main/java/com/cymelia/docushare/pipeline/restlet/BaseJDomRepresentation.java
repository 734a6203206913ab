/*
 * Wraps a JDOM document as a Restlet output representation and serializes it as XML when Restlet
 * calls write. The two flags only shape the serialized output, so they must be set before writing.
 */
package com.cymelia.docushare.pipeline.restlet;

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
 * RepresentationAccess wrapper around JDom document for eventual serialization.
 *
 */
public class BaseJDomRepresentation extends OutputRepresentation {
	/**
	 * Null when built with the media-type-only constructor, until setDocument is called.
	 */
	private Document document;
	private boolean expandEmptyElements = false;
	private boolean omitXMLDeclaration = false;
	
	public BaseJDomRepresentation(MediaType mt) {
		super(mt);
	}
	
	public BaseJDomRepresentation(MediaType mt, Document doc) {
		super(mt);
		this.document = doc;
	}

	public Document getDocument() {
		return this.document;
	}
	
	public void setDocument(Document doc) {
		this.document = doc;
	}

	public void setOmitXMLDeclaration(boolean bool) {
		this.omitXMLDeclaration = bool;
	}
	
	public boolean getOmitXMLDeclaration() {
		return(this.omitXMLDeclaration);
	}
	
	public void setExpandEmptyElements(boolean bool) {
		this.expandEmptyElements = bool;
	}
	
	public boolean getExpandEmptyElements() {
		return(this.expandEmptyElements);
	}
	
	@Override
	public void write(OutputStream outputStream) throws IOException {
		// The raw format keeps the document's own whitespace. Fixing the line separator to "\n"
		// keeps output the same on every platform.
		Format format = Format.getRawFormat();
		format.setLineSeparator("\n");
		format.setExpandEmptyElements(this.expandEmptyElements);
		format.setOmitDeclaration(this.omitXMLDeclaration);
		XMLOutputter xmlOutputter = new XMLOutputter(format);
		xmlOutputter.output(getDocument(), outputStream);
	}

	/**
	 * Reported as UTF-8 whatever the media type says, to match the serializer's default encoding.
	 */
	@Override
	public CharacterSet getCharacterSet() {
		/* Always output in UTF-8 */
		return(CharacterSet.UTF_8);
	}
	
	/**
	 * Registers each prefix-to-URI pair so that prefixed names in the XPath expression resolve.
	 */
	protected void addNamespaces(XPath xpath, Map<String, String> namespaceDecls) {
		for (Map.Entry<String, String> namespaceDecl : namespaceDecls.entrySet()) {
			xpath.addNamespace(namespaceDecl.getKey(), namespaceDecl.getValue());
		}
	}

	/* 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality is identity only, so two instances wrapping the same document are not equal.
		if (this == obj)
			return true;
		return (this == obj);
	}
}
