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

/** Class representing a DocuShare Integer property value. */
public class DSIntegerPropertyValue extends DSPropertyValue {
    private static final Logger log = LoggerFactory.getLogger(DSIntegerPropertyValue.class);

    /** Integer value representing the property value. */
    private Integer _propValue = null;
    /**
     * Constructor: create IntegerPropertyValue from the DocuShare selected property
     * list.
     * @param name - the property name object.
     * @param node - the nodeInfo instance for the "IntegerValue" value.
     * @param xpath - the xpath instance reference from the parent object.
     * */
    public DSIntegerPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) {
        super(name, DSPropertyType.INTEGER);
        
        // Whitespace or a non-integer text makes the constructor throw NumberFormatException,
        // which leaves the value null and the count 0.
        String dsValue = node.getStringValue();
        try {
            _propValue = new Integer(dsValue);
        } catch (NumberFormatException nfe) {
            // propValue is null
        }
    }
    /**
     * Constructor: create IntegerPropertyValue
     * @param propName - the property name object
     */
    public DSIntegerPropertyValue(DSPropertyName propName) {
        super( propName, DSPropertyType.INTEGER );
    }
    /** 
     * Constructor:  create IntegerPropertyValue 
     * @param name - the property name object
     * @param value - the initial value of this property
     */
    public DSIntegerPropertyValue(DSPropertyName name, Integer value) {
        super(name, DSPropertyType.INTEGER);
        _propValue = value;
    }
    /** 
     * @param value - the value to append to this property.
     */
    public void addValue(Integer value) {
        // This replaces the single value rather than adding a second one.
        _propValue = value;
    }
    /**
     * Append this property value as the contents of the specified Element.
     * @param e - specified XML element
     */
    public void appendPropertyValue(Element e) {
        // An empty property appends nothing.
        if (_propValue == null) return;
        Document doc = e.getOwnerDocument();
        Text node = doc.createTextNode(_propValue.toString());
        e.appendChild(node);
        if (log.isDebugEnabled()) {
            log.debug("integer.appendPropertyValue called.  My value is " + _propValue.toString());
        }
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
        return (_propValue == null) ? "" : Integer.toString(_propValue.intValue());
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
