package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a compound create list (the objects to create together, e.g. a new space with its
 * collection and groups) from an XML file in the DocuShare objects format.
 */
public class CompoundCreateListUtil {

	/**
	 * Must equal the element's namespace exactly, including the trailing slash.
	 */
	private static final String DSOBJECTS_NS = "http://www.docushare.cymelia.com/dsobjects/";

	/**
	 * The list of the compound_create element of the file; null when the file has none.
	 */
	public static DSCompoundCreateList readFromXML(DSSession session, String filename) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Needed so endElement gets the namespace URI and local name the match below depends on.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		// external entities are not resolved
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// The content handler is set on the DocuShare reader, which wraps the SAX reader.
		final DSXMLReader dsReader = DSXMLFactory.createXMLReader(reader, session);
		// A one-element array so the anonymous handler can store the result.
		final DSCompoundCreateList[] result = new DSCompoundCreateList[1];
		dsReader.setContentHandler(new DefaultHandler() {
			public void endElement(String uri, String localName, String qName) {
				if (DSOBJECTS_NS.equals(uri) && "compound_create".equals(localName)) {
					// With several compound_create elements, the list read at the last one is
					// kept.
					result[0] = dsReader.getCompoundCreateList();
				}
			}
		});
		InputStream in = new FileInputStream(new File(filename));
		try {
			dsReader.parse(new InputSource(in));
		} finally {
			// Closed even when parsing throws.
			in.close();
		}
		// null when the file has no compound_create element in that namespace.
		return result[0];
	}
}
