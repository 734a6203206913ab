package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/** Class representing a DocuShare HandleRef property value. */
public class DSHandleRefPropertyValue extends DSPropertyValue {
    /**
     * The logger is registered under DSStringPropertyValue, not this class.
     */
    private static final Logger log = LoggerFactory.getLogger(DSStringPropertyValue.class);

    /** DSHandle value representing the property value. */
    private DSHandle _propValue = null;
    /**
     * Constructor: create HandleRefPropertyValue from the DocuShare selected
     * property list.
     * @param name - the property name object.
     * @param node - the nodeInfo instance for the "HandleRef" value.
     * @param xpath - the xpath instance reference from the parent object.
     */
    public DSHandleRefPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) 
    			throws DSException {
        super(name, DSPropertyType.HANDLE_REFERENCE);
        
        // Selected properties are <dsref> </dsref> nodes.
    		try {
    			// An empty handle, which is also what a missing attribute gives, leaves the value
    			// null, so the count is 0.
    			String handle = xpath.evaluate("dsref/@handle", node);
    			String displayName = xpath.evaluate("dsref/displayname", node);
    			if (handle != null && handle.length() > 0) {
    				_propValue = DSHandle.create(handle, displayName);
    			}
    		} catch (XPathExpressionException xpee) {
    			throw new DSException("DSHandleRefPropertyValue: XPathExpressionException");
    		}
    }
    /**
     * Constructor: create HandleRefPropertyValue
     * @param propName - the property name object
     */
    public DSHandleRefPropertyValue(DSPropertyName propName) {
        super( propName, DSPropertyType.HANDLE_REFERENCE );
    }
    /**
     * Constructor: create HandleRefPropertyValue 
     * @param name - the property name object
     * @param value - the property value
     */
    public DSHandleRefPropertyValue(DSPropertyName name, DSHandle value) {
        super(name, DSPropertyType.HANDLE_REFERENCE);
        _propValue = value;
    }
    /**
     * Append this property value as the contents of the specified Element.
     * @param e - specified XML element
     */
    public void appendPropertyValue( Element e ) {
    }
    /** @return the number of values contained in the property. */
    public int count() {
        return (_propValue == null) ? 0 : 1;
    }
    /** @return the internal value of this property. */
    public Object getPropertyValue() {
        return _propValue;
    }
    /** @return the string for this property value. */
    public String getPropertyValueAsString() {
        return (_propValue == null) ? "" : _propValue.toString();
    }
    /** @return the list of this property values. */
    public List<Object> getPropertyValues() {
        ArrayList<Object> values = new ArrayList<Object>();
        if (_propValue != null) {
            values.add(_propValue);
        }
        return values;
    }
}
