/*
 * Gives line-oriented text parsers the SAX XMLReader interface so they can feed a ContentHandler
 * such as a transformer. Handlers, features and properties are only stored and handed back, with
 * no check of their names. parse turns whichever InputSource form is present into a BufferedReader
 * and passes it to parseImplementation, where subclasses emit their SAX events.
 */
package com.cymelia.raptor.kite.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public abstract class AbstractXMLReader implements XMLReader {

	/**
	 * Handlers are kept under fixed string keys; Hashtable rejects null values, so passing a null
	 * handler to a setter throws NullPointerException.
	 */
	private Hashtable<String,Object> handlers = new Hashtable<String,Object>();
	private Hashtable<String,Object> properties = new Hashtable<String,Object>();
	private Hashtable<String,Boolean> features = new Hashtable<String,Boolean>();
	
	public void setContentHandler(ContentHandler handler) {
		handlers.put("ContentHandler", handler);
	}
	public void setDTDHandler(DTDHandler handler) {
		handlers.put("DTDHandler", handler);
	}
	public void setEntityResolver(EntityResolver handler) {
		handlers.put("EntityResolver", handler);
	}
	public void setErrorHandler(ErrorHandler handler) {
		handlers.put("ErrorHandler", handler);
	}
	public ContentHandler getContentHandler() {
		return (ContentHandler)handlers.get("ContentHandler");
	}
	public DTDHandler getDTDHandler() {
		return (DTDHandler)handlers.get("DTDHandler");
	}
	public EntityResolver getEntityResolver() {
		return (EntityResolver)handlers.get("EntityResolver");
	}
	public ErrorHandler getErrorHandler() {
		return (ErrorHandler)handlers.get("ErrorHandler");
	}
	
	public void setFeature (String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
		features.put(name, new Boolean(value));
	}
	
	public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		Boolean value = features.get(name);
		return value.booleanValue();
	}

	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
		properties.put(name, value);
	}
	
	/**
	 * The system id is opened as a URL, so it needs a scheme such as file:; a bare path fails with
	 * MalformedURLException.
	 */
	public void parse(String systemId) throws IOException, SAXException {
		parse(new InputSource(systemId));
	}
	public void parse(InputSource input) throws IOException, SAXException {
		
		BufferedReader br=null;
		
		// Sources are tried in SAX order: character stream first, then byte stream, then system
		// id, so a source that carries several uses only the first one found.
		if(input.getCharacterStream()!=null) {
		
			br = new BufferedReader(input.getCharacterStream());
			
		} else if(input.getByteStream()!=null) {
		
			// Bytes are decoded with the platform default charset; the InputSource encoding is not
			// consulted.
			br = new BufferedReader(new InputStreamReader(input.getByteStream()));
			
		} else if(input.getSystemId()!=null) {
		
			URL url = new URL(input.getSystemId());
			br = new BufferedReader(new InputStreamReader(url.openStream()));
			
		} else {
			throw new SAXException("Invalid InputSource object");
		}
		
		parseImplementation(br);
	}
	
	public abstract void parseImplementation(BufferedReader br) throws IOException, SAXException;
}
