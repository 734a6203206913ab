package com.cymelia.docushare.opencmis.fileshare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.input.TeeInputStream;
import org.slf4j.Logger;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Shared helpers for the HTTP XML requests: response logging and conversion between the Document-
 * and File- handle prefixes.
 */
public class DSMethodHttpXml
{
	/**
	 * Utility method to serialize XML rooted at the specified node
	 * into a String
	 *
	 * @param node the root of the Node containing the XML to dump
	 * @return the XML dumped into a String
	 */
	protected String logNodeContents(Node node)
	{
	    String xmlString = null;
	    
	    TransformerFactory factory = TransformerFactory.newInstance();
	     
	    // Serialization errors are swallowed, and the result is then null.
	    try
	    {
	      Transformer tf = factory.newTransformer();
	    	
	      // Omit XML declaration and indent the output
	      tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	      tf.setOutputProperty(OutputKeys.INDENT, "yes");

	      StringWriter sw = new StringWriter();
	      StreamResult result = new StreamResult(sw);
	      DOMSource source = new DOMSource(node);

	      tf.transform(source, result);
	      xmlString = sw.toString();
	    }
	    catch (TransformerConfigurationException e)
	    {
	    }
	    catch (TransformerException e)
	    {
	    }

	    return xmlString;
	}
	
	/**
	 * Utility method to dump XML coming in on the specified input
	 * stream into the log at trace level; the dumped XML is returned
	 * so that it can be subsequently used by a XML parser
	 *
	 * @param iStream the InputStream containing the XML to dump
	 * @param log the Logger to which the XML will be output
	 * @return a new InputStream containing the dumped XML
	 * @throws DSException
	 */
	protected InputStream logStream(InputStream iStream, Logger log) throws DSException
	{
		TeeInputStream tee = null;
		
		// Use a TeeInputStream to clone the InputStream so that we can
		// dump it
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Every byte the transformer reads is copied into os, so the same XML can be parsed again
		// later.
		tee = new TeeInputStream(iStream, os);
		
		// Same transformation as in logNodeContents above
		TransformerFactory factory = TransformerFactory.newInstance();
	     
	    try
	    {
	      Transformer tf = factory.newTransformer();
	    	
	      // Omit XML declaration and indent the output
	      tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	      tf.setOutputProperty(OutputKeys.INDENT, "yes");

	      StringWriter sw = new StringWriter();
	      StreamResult result = new StreamResult(sw);
	      InputSource input = new InputSource(tee);
	      SAXSource source = new SAXSource(createXMLReader(), input);

	      // Reads the tee to the end; if parsing fails partway, os holds only the bytes read so
	      // far.
	      tf.transform(source, result);
    	  String xmlString = sw.toString();
    	  if (xmlString != null)
    		  log.trace(xmlString);
	    }
	    catch (TransformerConfigurationException e)
	    {
	    }
	    catch (TransformerException e)
	    {
	    }
	    catch (ParserConfigurationException e)
	    {
	    }
	    catch (SAXException e)
	    {
	    }
	    
        try
        {
            // The original stream is done with once copied, so it is closed here and the caller
            // gets the in-memory copy.
            iStream.close();
        }
        catch (IOException e)
        {
        }

		// Create a byte array which we can pass to the parsing XML code
		return new ByteArrayInputStream(os.toByteArray());
	}
	
	/**
	 * External entities and DTD loading are turned off, as in the parser used for the LINKFIND
	 * response.
	 */
	private XMLReader createXMLReader() throws ParserConfigurationException, SAXException
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return spf.newSAXParser().getXMLReader();
	}
	
	/**
	 * Convert DocuShare XML http resource (ie, File-1234) to DocuShare
	 * resource anatomy (ie, Document-1234)
	 *
	 * @param httpXmlResource the DocuShare XML http resource
	 * (ie, File-1234)
	 * @return the DocuShare resource anatomy
	 */
	protected static String ConvertFromHttpXmlResource(String httpXmlResource)
	{
		// Expected resource name is always <class>-<handle> where
		// <class> is of class DSDocument or a class derived from that
		final String filePrefix = "File-";
		
		// Null passes through unchanged; "File-1234" becomes "Document-1234" and other prefixes
		// stay as they are.
		return ((httpXmlResource != null) && httpXmlResource.startsWith(filePrefix)) ? "Document-" + httpXmlResource.substring(filePrefix.length()) : httpXmlResource;
	}
	

	/**
	 * Convert DocuShare resource anatomy (ie, Document-1234) to DocuShare
	 * XML http resource (ie, File-1234)
	 *
	 * @param resource the DocuShare resource anatomy (ie, Document-1234)
	 * @return the DocuShare XML http resource (ie, File-1234)
	 */
	protected String ConvertToHttpXmlResource(String resource)
	{
		// Expected resource name is always <class>-<handle> where
		// <class> is of class DSDocument or a class derived from that
		final String documentPrefix = "Document-";
		
		// Unlike the reverse conversion, a null resource here throws NullPointerException.
		return (resource.startsWith(documentPrefix)) ? "File-" + resource.substring(documentPrefix.length()) : resource;
	}
}
