/*
 * Holds a single string value of a property of type STRING, taken from an XML node's text, from a
 * given string, or left empty, and writes it back into a DOM element as a text node. The value
 * behaves as a list of at most one item: a non-null value, including the empty default, counts as
 * one, and only a null value gives a count of zero and an empty list.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 
 *    One value of a string property
 */
public class DSStringPropertyValue extends DSPropertyValue
{
	private static final Logger log = LoggerFactory.getLogger(DSStringPropertyValue.class);

	/**
	 * Starts as the empty string, so the name-only constructor yields count 1 with value "".
	 */
	private String _propValue = "";

	/**
	 * Construct a string property node
	 * 
	 * @param name the name of DS string property
	 * @param node this XML node specifies the value of the string property
	 */
	public DSStringPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath)
	{
		super(name, DSPropertyType.STRING);
		// Takes the node's whole string value; the xpath argument is not consulted.
		_propValue = node.getStringValue();
	}

	public DSStringPropertyValue(DSPropertyName name)
	{
		super(name, DSPropertyType.STRING);
	}

	public DSStringPropertyValue(DSPropertyName name, String value)
	{
		super(name, DSPropertyType.STRING);
		_propValue = value;
	}

	public void addValue(String value)
	{
		// Replaces the single value, so a second call overwrites the first.
		_propValue = value;
	}

	@Override
	public void appendPropertyValue(Element element)
	{
		Document document = element.getOwnerDocument();
		// The text node is created in the element's own owner document so it can be appended to
		// it.
		Text textNode = document.createTextNode(_propValue);
		element.appendChild(textNode);

		if (log.isDebugEnabled()) { log.debug("string.appendPropertyValue called.  My value is " + _propValue); }
	}

	@Override
	public int count()
	{
		// strings contain one value
		int count = 0;
		if (_propValue != null)
		{
			count = 1;
		}
		return count;
	}

	@Override
	public Object getPropertyValue()
	{
		return _propValue;
	}

	@Override
	public String getPropertyValueAsString()
	{
		return _propValue;
	}

	@Override
	public List<Object> getPropertyValues()
	{
		ArrayList<Object> values = new ArrayList<Object>();
		if (_propValue != null)
		{
			values.add(_propValue);
		}
		return values;
	}
}
