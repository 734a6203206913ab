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
 *    One value of a URL property
 */
public class DSURLPropertyValue extends DSPropertyValue
{
	private static final Logger log = LoggerFactory.getLogger(DSURLPropertyValue.class);

	/**
	 * Empty by default, so count is 1 unless null is set.
	 */
	private String _propValue = "";

	/**
	 * Construct a URL property node
	 * 
	 * @param name the name of DS URL property
	 * @param node this XML node specifies the value of the URL property
	 */
	public DSURLPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath)
	{
		super(name, DSPropertyType.URL);
		// The node's string value becomes the URL as is; xpath is ignored.
		_propValue = node.getStringValue();
	}

	public DSURLPropertyValue(DSPropertyName name)
	{
		super(name, DSPropertyType.URL);
	}

	public DSURLPropertyValue(DSPropertyName name, String value)
	{
		super(name, DSPropertyType.URL);
		_propValue = value;
	}

	/**
	 * Replaces the stored URL; only one value is kept.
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

		if (log.isDebugEnabled()) { log.debug("url.appendPropertyValue called.  My value is " + _propValue); }
	}

	@Override
	public int count()
	{
		// strings contain one value
		int count = 0;
		// Null is the only state that reports no value.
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
