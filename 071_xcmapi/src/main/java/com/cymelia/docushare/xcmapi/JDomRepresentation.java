/*
 * Writes a JDOM document to a Restlet response as XML, always reporting UTF-8 as its character
 * set. Two flags, set before write is called, control whether empty elements are expanded and
 * whether the XML declaration is left out.
 */
package com.cymelia.docushare.xcmapi;

import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;

public class JDomRepresentation extends OutputRepresentation {
	
    /**
     * Stays null after the one-argument constructor until setDocument is called.
     */
    private Document document;
    

    private boolean expandEmptyElements = false;
    private boolean omitXMLDeclaration = false;

    public JDomRepresentation(MediaType mediaType) {
        super(mediaType);
    }
    
    public JDomRepresentation(MediaType mediaType, Document document) {
        super(mediaType);
        this.document = document;
    }

    public Document getDocument() {
        return this.document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * Sets the omit xml declaration flag.
     * 
     * @param omitXMLDeclaration
     *            The omit xml declaration flag.
     */
    public void setOmitXMLDeclaration(boolean omitXMLDeclaration) {
        this.omitXMLDeclaration = omitXMLDeclaration;
    }

    public boolean getOmitXMLDeclaration() {
        return this.omitXMLDeclaration;
    }

    /**
     * Sets the expand empty elements flag.
     * 
     * @param expandEmptyElements
     *            The expand empty elements flag.
     */
    public void setExpandEmptyElements(boolean expandEmptyElements) {
        this.expandEmptyElements = expandEmptyElements;
    }

    public boolean getExpandEmptyElements() {
        return this.expandEmptyElements;
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        // Raw format adds no indentation or extra whitespace; the line separator is fixed to "\n"
        // so output is the same on every platform.
        Format format = Format.getRawFormat();
        format.setLineSeparator("\n");
        format.setExpandEmptyElements(this.expandEmptyElements);
        format.setOmitDeclaration(this.omitXMLDeclaration);

        XMLOutputter outputter = new XMLOutputter(format);
        outputter.output(this.getDocument(), outputStream);
    }

    /**
     * Reports UTF-8 whatever media type was given, matching the encoding the outputter writes by
     * default.
     */
    @Override
    public CharacterSet getCharacterSet() {
        return CharacterSet.UTF_8;
    }
}
