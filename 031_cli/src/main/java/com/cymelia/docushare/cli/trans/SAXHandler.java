/*
 * Parses an XML file with SAX and passes every element start, attribute, element end and character
 * run to a SAXCallback, in document order. When toConsole is set it also echoes the document as
 * XML text to standard output through a UTF-8 writer; otherwise the emit and nl calls write
 * nothing. ParseXML is the entry point, and each handler instance holds its own parser.
 */
package com.cymelia.docushare.cli.trans;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class SAXHandler extends DefaultHandler {

	private SAXCallback callback = null;
	private boolean toConsole = false;
	private Writer out;
	SAXParserFactory factory = SAXParserFactory.newInstance();
	SAXParser saxParser;
	
	public SAXHandler(SAXCallback callback) {
		try {
			out = new OutputStreamWriter(System.out, "UTF8");
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			this.callback = callback;
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void setToConsole(boolean toConsole) {
		this.toConsole = toConsole;
	}

	/**
	 * This is the entry point
	 * @param xml path of the file to parse
	 */
	public void ParseXML(String xml) {

		try {
			// Every exception is rethrown unchecked, so callers can tell that parsing failed.
			// The input stream is not closed here.
			saxParser.parse(new FileInputStream(xml), this);
		} catch (Throwable t) {
			// Wraps checked and unchecked failures alike, with the file path in the message.
			throw new RuntimeException("Failed to parse " + xml, t);
		}
		return;
	}

		
    //===========================================================
    // SAX DocumentHandler methods
    //===========================================================

    /**
     * Emit the XML Declaration.
     */
    public void startDocument()
    throws SAXException
    {
       emit("<?xml version='1.0' encoding='UTF-8'?>");
       nl();
    }


    /**
     * end document
     */
    public void endDocument()
    throws SAXException
    {
        try {
            nl();
            if (toConsole) out.flush();
        }
        catch (IOException e) {
            throw new SAXException("I/O error", e);
        }
    }

    /**
     * start element
     */
    public void startElement(String namespaceURI, String localName,
                             String rawName, Attributes atts)
    throws SAXException
    {
        // localName is empty when the parser is not namespace-aware, which is the SAXParserFactory
        // default, so the raw qualified name is used instead.
        String elemName = localName;

        if ("".equals(elemName)) {
            elemName = rawName;
        }

        emit("<"+elemName);
        callback.startElement(elemName);

        if (atts != null) {
            for (int i = 0; i < atts.getLength(); i++) {

                String aName  = atts.getLocalName(i); // Attr name
                if ("".equals(aName)) {
                    aName = atts.getQName(i);
                }

                emit(" ");
                emit(aName+"=\"" +atts.getValue(i)+"\"");
                // Attributes reach the callback after its startElement call for the same element
                // and in the parser's attribute order.
                callback.attribute(aName, atts.getValue(i));
            }
        }
        emit(">");
    }

    /**
     * end element
     */
    public void endElement(String namespaceURI, String localName,
                           String rawName)
    throws SAXException
    {
        String elemName = localName;

        if ("".equals(elemName)) {
            elemName = rawName;
        }
        emit("</"+elemName+">");
        callback.endElement(elemName);
    }

    /**
     * characters
     */
    public void characters(char[] ch, int start, int length)
    throws SAXException
    {
        String str = null;
    	// A single text node can arrive in several characters calls, so the callback may get it in
    	// pieces, including whitespace between elements.
    	str = new String(ch, start, length);
        emit(str);
        callback.string(str);
    }

    private void emit(String s)
    throws SAXException
    {

        try {
        	if (toConsole) out.write(s);

        	// Flushing after every write keeps console output current at the cost of one flush per
        	// fragment.
        	if (toConsole) out.flush();
        }
        catch (IOException e) {
            throw new SAXException("I/O error", e);
        }

    } // emit(String)


    /**
     * Prints a line separator to the standard output stream when toConsole is set.
     */
    private void nl()
    throws SAXException
    {
        String lineEnd =  System.getProperty("line.separator");
        try {
        	if (toConsole) out.write(lineEnd);
        }
        catch (IOException e) {
            throw new SAXException("I/O error", e);
        }

    } // nl()


}
