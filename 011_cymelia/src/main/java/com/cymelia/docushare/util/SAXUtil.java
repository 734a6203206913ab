package com.cymelia.docushare.util;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Holds one SAX factory shared by all callers, set up once when the class loads.
 */
public abstract class SAXUtil
{
	static private SAXParserFactory saxParserFactory = null;
	
	static
	{
		// The factory itself is shared, but each parser it creates is separate and not
		// thread-safe.
		saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setValidating(false);
		// Keep parsers from resolving external entities.
		try
		{
			// If either feature is unsupported, the factory keeps its defaults instead of failing
			// at class load.
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException pex)
		{
			// features not supported by this parser; keep its defaults
		}
		catch (SAXException sex)
		{
			// features not supported by this parser; keep its defaults
		}
	}

	public static SAXParserFactory getSAXParserFactory()
	{
		return saxParserFactory;
	}

	public static SAXParser newSAXParser() throws ParserConfigurationException, SAXException
	{
		return saxParserFactory.newSAXParser();
	}
}
