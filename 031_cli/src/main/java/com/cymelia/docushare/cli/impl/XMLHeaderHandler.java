package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The header handler only returns the immediate
 * children of the root element, other than dsobject elements.
 */
public class XMLHeaderHandler extends DefaultHandler
{
	private static DSLogger cat = DSLogger.getInstance(XMLHeaderHandler.class);
	private int   nodeDepth = 0;
	private String   foundTag = null;
	private StringBuffer  foundTagValue = new StringBuffer();
	private Map resultMap = new Hashtable();

	//
	// ContentHandler methods
	//
	public void startElement(String uri, String localName,
					String qName, Attributes attrs)
								throws SAXException
	{
		// Depth 1 is the root, so depth 2 holds its direct children.
		nodeDepth++;   // works at start of level 1
		String eName = localName; // element name
		if ("".equals(eName))
			eName = qName; // namespaceAware = false

		// Nested elements under a depth-2 element also add their text to foundTag's value, and the
		// first end tag stores it.
		if ( (nodeDepth == 2) && !("dsobject".equals(eName)) )
		{
			foundTag = eName;
			cat.debug("nodeDepth=[" + nodeDepth + "] eName=[" + eName + "]");
		}
		return;
	}

	public void characters (char ch[], int start, int length)
											throws SAXException {
		if (foundTag != null) {
			String newValue = new String(ch, start, length);
			// Each chunk is trimmed on its own, so text the parser splits across calls can lose
			// inner spaces.
			foundTagValue.append(newValue.trim());
		}
	}

	public void  endElement(String uri, String localName, String qName)   throws SAXException {
		if (foundTag != null)
		{
			// A repeated tag overwrites the earlier value.
			resultMap.put( foundTag, foundTagValue.toString() );
			foundTag=null;
			foundTagValue.setLength(0);
		}

		nodeDepth--;   // works at start of level 1
	}

	public Map getResult()
	{
		return resultMap;
	}
}
