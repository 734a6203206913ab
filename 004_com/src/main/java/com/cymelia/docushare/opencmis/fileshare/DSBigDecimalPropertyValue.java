/*
 * Holds at most one BigDecimal property value, taken from an XML node's text, passed in directly,
 * or set later. count and getPropertyValues report 0 or 1 entries. appendPropertyValue writes the
 * value as a text child of a DOM element and writes nothing when no value is held.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DSBigDecimalPropertyValue extends DSPropertyValue {
	private static final Logger log = LoggerFactory.getLogger(DSBigDecimalPropertyValue.class);
    private BigDecimal _propValue = null;
    
	/**
	 * Parses NodeInfo and sets the value of the BigDecimalPropertyValue
	 * @param name
	 * @param node
	 * @param xpath
	 */
	public DSBigDecimalPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) {
		super(name, DSPropertyType.BIGDECIMAL);
		// Text that BigDecimal cannot parse leaves the value null, e.g. "12.50" gives 12.50 but
		// "abc" gives null, so count() returns 0 and nothing is appended.
		String dsValue = node.getStringValue();
		try {
			_propValue = new BigDecimal(dsValue);
		} catch (NumberFormatException ex) {
			_propValue = null;
		}
	}
	
    /**
     * Creates empty BigDecimalPropertyValue 
     * @param propName
     */
	public DSBigDecimalPropertyValue(DSPropertyName propName) {
		super(propName, DSPropertyType.BIGDECIMAL);
	}

	/**
	 * Creates BigDecimalPropertyValue with given name and assigns a given value
	 * @param name
	 * @param value
	 */
	public DSBigDecimalPropertyValue(DSPropertyName name, BigDecimal value) {
		super(name, DSPropertyType.BIGDECIMAL);
		_propValue = value;
	}
	
    /**
     * Replaces the held value rather than adding a second one, since this type holds at most one.
     */
    public void addValue(BigDecimal value) {
        _propValue = value;
    }
	
	@Override
	public void appendPropertyValue(Element element) {
		// With no value the element is left without a text child.
		if (_propValue == null) return;

		Document document = element.getOwnerDocument();
		// BigDecimal.toString may use exponent form, e.g. new BigDecimal("1E+3") is written as
		// "1E+3", not "1000".
		Text textNode = document.createTextNode(_propValue.toString());		
		element.appendChild(textNode);
		if (log.isDebugEnabled()) log.debug("bigdecimal.appendPropertyValue called.  My value is " + _propValue.toString());
	}

    @Override
    public int count() {
        return (_propValue == null) ? 0: 1;
    }
    
    @Override
    public Object getPropertyValue() {
        return _propValue;
    }

    @Override
    public String getPropertyValueAsString() {
        // An absent value is reported as "" rather than null.
        return (_propValue == null) ? "" : _propValue.toString();
    }

    @Override
    public List<Object> getPropertyValues() {
        ArrayList<Object> values = new ArrayList<Object>();
        if (_propValue != null) values.add(_propValue);
        return values;
    }

}
