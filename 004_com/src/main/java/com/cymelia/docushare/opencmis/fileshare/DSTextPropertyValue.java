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
 *   Represents one DS text property value
 */
public class DSTextPropertyValue extends DSPropertyValue
{
	private static final Logger log = LoggerFactory.getLogger(DSTextPropertyValue.class);

	/**
	 * Starts empty, not null, so a value built from the name alone still counts as one.
	 */
	private String _propValue = "";

	/**
	 * Creates a DSTextPropertyValue object from the DS property and/or XML body
	 * 
	 * @param name  the name of the DS text property
	 * @param node  the node to parse for the property value
	 * @param xpath  for XML queries
	 */
	public DSTextPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath)
	{
		super(name, DSPropertyType.TEXT);
		// Reads the node's full text content; xpath is not needed for a single value.
		_propValue = node.getStringValue();
	}
	
	/**
	 * Creates a DSTextPropertyValue object with an empty value
	 */
	public DSTextPropertyValue(DSPropertyName name)
	{
		super(name, DSPropertyType.TEXT);
	}
	
	/**
	 * Creates a DSTextPropertyValue object that contains a DS text property
	 *    name and value
	 * 
	 * @param name  the name of the DS text property
	 * @param value  the DS text property value
	 */
	public DSTextPropertyValue(DSPropertyName name, String value)
	{
		super(name, DSPropertyType.TEXT);
		_propValue = value;
	}

	/**
	 * Overwrites any earlier value; a text property holds at most one.
	 */
	public void addValue(String value)
	{
		_propValue = value;
	}

	@Override
	public void appendPropertyValue(Element element)
	{
		Document document = element.getOwnerDocument();
		Text textNode = document.createTextNode(_propValue);
		element.appendChild(textNode);

		if (log.isDebugEnabled()) { log.debug("text.appendPropertyValue called.  My value is " + _propValue); }
	}

	@Override
	public int count()
	{
		// strings contain one value
		int count = 0;
		// Zero only after a null value was set explicitly.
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
