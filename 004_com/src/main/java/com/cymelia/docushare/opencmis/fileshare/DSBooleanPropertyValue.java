/*
 * Holds at most one Boolean property value, whose text form on the wire is "1" for true and "0"
 * for false. The value is parsed from an XML node's text, passed in directly, or set later with
 * addValue. count and getPropertyValues report 0 or 1 entries. appendPropertyValue writes the
 * "1"/"0" form as a text child of a DOM element and writes nothing when no value is held.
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
 * <code>DSBooleanPropertyValue</code> represents a boolean property value.
 * <p/>
 */
public class DSBooleanPropertyValue extends DSPropertyValue {
    private static final Logger log = LoggerFactory.getLogger(DSStringPropertyValue.class);
    private Boolean _propValue = null;

    /**
     * Parses NodeInfo and sets the value of the BooleanPropertyValue
     * @param name
     * @param node
     * @param xpath
     */
    DSBooleanPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) {
        super(name, DSPropertyType.BOOLEAN);
        String dsValue = node.getStringValue();
        // Only the exact text "1" is true; "0", "true", "" and anything else give false, so this
        // constructor never leaves the value null.
        _propValue = new Boolean(dsValue.equals("1"));
    }

    /**
     * Creates empty BooleanPropertyValue
     * @param propName
     */
    DSBooleanPropertyValue(DSPropertyName propName) {
        super(propName, DSPropertyType.BOOLEAN);
    }

    public DSBooleanPropertyValue(DSPropertyName name, Boolean value) {
        super(name, DSPropertyType.BOOLEAN);
        _propValue = value;
    }

    /**
     * Replaces the held value; passing null empties it so count() returns 0.
     */
    public void addValue(Boolean value) {
        _propValue = value;
    }

    @Override
    public void appendPropertyValue(Element element) {
        if (_propValue == null) return;

        Document document = element.getOwnerDocument();
        // Writes the same "1"/"0" form that the parsing constructor reads back.
        Text textNode = document.createTextNode(_propValue.booleanValue() ? "1" : "0");
        element.appendChild(textNode);
        if (log.isDebugEnabled()) log.debug("boolean.appendPropertyValue called.  My value is " +
                ((_propValue == null) ? "null" : _propValue.toString()));
    }

    @Override
    public int count() {
        return (_propValue == null) ? 0 : 1;
    }

    @Override
    public Object getPropertyValue() {
        return _propValue;
    }

    @Override
    public String getPropertyValueAsString() {
        // Returns "" when empty, otherwise "1" or "0", matching the XML form rather than
        // Boolean.toString.
        return (_propValue == null) ? "" : (_propValue.booleanValue()) ? "1" : "0";
    }

    @Override
    public List<Object> getPropertyValues() {
        ArrayList<Object> values = new ArrayList<Object>();
        if (_propValue != null) values.add(_propValue);
        return values;
    }

}
