package com.cymelia.docushare.cli.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A first pass over an import file that does nothing but let the parser meet
 * every character. It remembers the handle of the last dsobject and the last
 * element (and its name attribute) opened inside it, so that when the parser
 * rejects a character the caller can say which object and property hold it.
 */
public class XMLISOCharHandler extends DefaultHandler
{
	private final String NODETAG = "dsobject";
	private final String HANDLEATTRIBUTE = "handle";
	private final String NAMEATTRIBUTE = "name";

	/**
	 * These start as empty strings, not null, so the getters never return null, even before any
	 * element is seen.
	 */
	private String lastHandle = "";
	private String lastProperty = "";
	private String lastPropName = "";

	public void startElement(String uri, String localName,
					String qName, Attributes attrs)
								throws SAXException
	{
		String eName = localName; // element name
		// localName is empty when the parser is not namespace-aware, so the qualified name is used
		// instead.
		if ("".equals(eName))
			eName = qName; // namespaceAware = false

		// Opening a dsobject clears the property fields, so an error before its first child names
		// only the object.
		if (NODETAG.equals(eName)) {
			String handle = attrs.getValue(HANDLEATTRIBUTE);
			lastHandle = (handle == null) ? "" : handle;
			lastProperty = "";
			lastPropName = "";
		} else {
			String name = attrs.getValue(NAMEATTRIBUTE);
			// No endElement is handled, so these keep the most recently opened element even after
			// it closes. Nested elements overwrite their parent.
			lastProperty = eName;
			lastPropName = (name == null) ? "" : name;
		}
	}

	public String getLastHandle()
	{
		return lastHandle;
	}

	public String getLastProperty()
	{
		return lastProperty;
	}

	public String getLastPropName()
	{
		return lastPropName;
	}
}
