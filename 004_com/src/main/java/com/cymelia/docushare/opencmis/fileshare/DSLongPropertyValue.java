package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;

import net.sf.saxon.om.NodeInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This internal utility class represents a property value of the Long
 * type.  For more on property values, please see {@link DSProperties}.
 *
 */

public class DSLongPropertyValue extends DSPropertyValue
{
	private Long _propValue = null;

	/**
	 * A value that is not a number leaves the property empty rather than failing construction.
	 */
	public DSLongPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath)
	{
		super(name, DSPropertyType.LONG);
		String dsValue = node.getStringValue();
		try
		{
			_propValue = new Long(dsValue);
		}
		catch (NumberFormatException e)
		{
			// Leave the value unset if it is not a number
		}
	}
	
	public DSLongPropertyValue(DSPropertyName propName)
	{
		super(propName, DSPropertyType.LONG);
	}

	public DSLongPropertyValue(DSPropertyName name, Long value)
	{
		super(name, DSPropertyType.LONG);
		_propValue = value;
	}
	
	/**
	 * The number of property values stored in this DSPropertyValue
	 *
	 * @return the number of property values
	 */
	@Override
	public int count()
	{
		// A Long holds one value at most, so the count is 0 or 1.
		return (_propValue == null) ? 0 : 1;
	}
	
	/**
	 * Add new value to DSPropertyValue; previous value (if any) will be discarded
	 *
	 * @param value new value to save
	 */
	public void addValue(Long value)
	{
		_propValue = value;
	}
	
	/**
	 * Append property value to the given element
	 *
	 * @param element the element of the Document that receives the value
	 */
	@Override
	public void appendPropertyValue(Element element)
	{
		// An empty property appends nothing.
		if (_propValue == null)
			return;
		Document document = element.getOwnerDocument();
		Text textNode = document.createTextNode(_propValue.toString());
		element.appendChild(textNode);
	}
	
	/**
	 * Return Long;
	 *
	 * @return the value in a Long
	 */
	@Override
	public Object getPropertyValue() { return _propValue; }
	
	/**
	 * Return Long as String
	 *
	 * @return Long in a String
	 */
	@Override
	public String getPropertyValueAsString()
	{
		// An empty property reads as the empty string, not "null".
		return (_propValue == null) ? "" : Long.toString(_propValue.longValue());
	}
	
	/**
	 * Return Longs in a list
	 *
	 * @return Longs in a list
	 */
	@Override
	public List<Object> getPropertyValues()
	{
		ArrayList<Object> values = new ArrayList<Object>();
		if (_propValue != null)
			values.add(_propValue);
		return values;
	}
}
