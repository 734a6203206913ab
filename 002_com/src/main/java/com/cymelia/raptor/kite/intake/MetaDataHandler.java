package com.cymelia.raptor.kite.intake;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MetaDataHandler extends DefaultHandler
{
	private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");
	private static String DOCUMENTS = "documents";
	private static String DOCUMENT = "document";
	private static String KEY = "key";
	private final MetaDataObserver observer;
    private StringBuilder buffer = null;
	
	public MetaDataHandler(MetaDataObserver observer)
	{
		this.observer = observer;
	}
    @Override
    public void startDocument()
        throws SAXException
    {
    	observer.start();
    }
    @Override
    public void endDocument()
        throws SAXException
    {
        observer.end();
    }
    
    private static final Pattern amp = Pattern.compile(
    	      "[\\u0026]");

    private String escapeAmpersand(String s) {
        return amp.matcher(s).replaceAll("&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
        final Attributes attributes)
        throws SAXException
    {
        if (qName.equals(DOCUMENTS)) {
            if (attributes.getLength() == 0) {
            	observer.processAttribute(null);
            } 
            else {
    		    for (int i=0; i<attributes.getLength(); i++) {
    		    	if (attributes.getQName(i).equals(KEY)) {
    			    	Attribute attribute = new Attribute(attributes.getQName(i), attributes.getValue(i));
    			    	observer.processAttribute(attribute);
    			    }
    		    }
            }
    	} 
        if (qName.equals(DOCUMENT)) {  
            buffer = new StringBuilder();  
        }
        if (buffer != null) {
            buffer.append("<"+qName);
            for (int i=0; i<attributes.getLength(); i++) {
                String str = escapeAmpersand(attributes.getValue(i)).replace("'", "&apos;");
                buffer.append(String.format(" %s='%s'",attributes.getQName(i),str));
            }
            buffer.append(">");
        }
    }

    @Override
    public void endElement(
        final String uri, final String localName, final String qName)
        throws SAXException
    {
        if (buffer != null) {
            buffer.append("</"+qName+">");
        }
        if (qName.equals(DOCUMENT)) {
            try
            {
            	Element ele = JDOMUtil.jdomParse(buffer.toString()).getRootElement();
            	observer.processElement(ele);
            	buffer = null;
	        } catch (JDOMException | IOException e)
	        {
	            logger.error("endElement: " + e + "\n" + buffer.toString());
	            throw new SAXException(e);  
	        }
        }
    }
    @Override
    public void characters(final char[] ch, final int start, final int length)
        throws SAXException
    {
    	String str = new String(ch, start, length);
        if (buffer != null) {
            str = escapeAmpersand(str);
            buffer.append(str);
        }
    }
    @Override
	public void warning(SAXParseException e)
		throws SAXException
    {
    	logger.warn("warning: " + e);
    }
    
    @Override
    public void error(SAXParseException e)
    	    throws SAXException
    {
		logger.error("error: " + e);
    }
    
    @Override
    public void fatalError(SAXParseException e)
    	    throws SAXException
    { 
    	logger.fatal("fatalError: " + e);
    }
}
