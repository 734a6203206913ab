package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This internal utility class represents a single property value of
 * the DocuShare menu type.  For more on property values, please see
 * {@link DSProperties}.  As noted in the description of
 * {@link DSMenuItem}, a DocuShare menu item can have both an id and a
 * position.  Because CMIS allows only strings to be stored as menu
 * values, the id and position are packed into a string
 * (see {@link DSMenuItem} for details).
 *
 */

public class DSMenuPropertyValue extends DSPropertyValue
{
	private static final Logger log = LoggerFactory.getLogger(DSMenuPropertyValue.class);

	private DSMenuItem _propValue = null;

	public DSMenuPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) throws DSException
	{
		super(name, DSPropertyType.MENU);
		
		try
		{
			// XPath to get the ID
			String id = xpath.evaluate("value/@ID", node);
			// An absent attribute evaluates to the empty string, so the lowercase name is tried
			// only when the uppercase one is missing or empty.
			if (id.length() == 0)	// Fall back to the lowercase attribute name
				id = xpath.evaluate("value/@id", node);
			
			// XPath to get the position
			String position = xpath.evaluate("value/text()", node);
			
			// No position text means no menu item; the id alone is then dropped.
			if ((position != null) && (position.length() > 0))
				_propValue = new DSMenuItem(Integer.valueOf(position), id);
		}
		catch (XPathExpressionException e)
		{
			log.info("XPathExpressionException", e);
			throw new DSException("DSMenuPropertyValue: XPathExpressionException");
		}
	}
	
	public DSMenuPropertyValue(DSPropertyName propName)
	{
		super(propName, DSPropertyType.MENU);
	}

	public DSMenuPropertyValue(DSPropertyName name, DSMenuItem value)
	{
		super(name, DSPropertyType.MENU);
		_propValue = value;
	}
	
	/**
	 * Add new value to DSPropertyValue; previous value (if any) will be discarded
	 *
	 * @param cmisMenuValue new value to save in a CMIS compatible string
	 */
	public void addValue(String cmisMenuValue)
	{
		// Parses "<position>$<id>" strings and replaces any earlier value.
		_propValue = DSMenuItem.create(cmisMenuValue);
	}
	
	/**
	 * Append property value as a <value> child of the given element
	 *
	 * @param element the element of the Document that receives the value
	 */
	@Override
	public void appendPropertyValue(Element element)
	{
		if (_propValue == null)
			return;
		
		Document document = element.getOwnerDocument();
		Element valueElement = document.createElement("value");
		// Only the position is written back; the id is not sent to the server.
		Text textNode = document.createTextNode(_propValue.getPosition().toString());
		valueElement.appendChild(textNode);
		element.appendChild(valueElement);
	}
	
	@Override
	public int count()
	{
		return (_propValue == null) ? 0 : 1;
	}
	
	/**
	 * Return the position of the menu item as a string
	 *
	 * @return String containing the position
	 */
	public String getPosition() {
		return (_propValue == null) ? "" : _propValue.getPosition().toString();
	}
	
	/**
	 * Return DSMenuItem;
	 *
	 * @return menu item value in a DSMenuItem
	 */
	@Override
	public Object getPropertyValue() { return _propValue; }
	
	/**
	 * Return menu item as String
	 *
	 * @return menu item value in a CMIS compatible string
	 */
	@Override
	public String getPropertyValueAsString()
	{
		return (_propValue == null) ? "" : _propValue.getCMISValue();
	}
	
	/**
	 * Return menu item in a list (though the list always holds at most one item)
	 *
	 * @return the DSMenuItem in a list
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
