package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Single-valued reference property holding a DSHandle. count() is 0 when unset and 1 otherwise.
 */
public class FalconReferencePropertyValue extends DSPropertyValue {
    
    private final static Logger log = LoggerFactory.getLogger(DSStringPropertyValue.class);
    private DSHandle _propValue = null;


    /**
     * Creates a reference property value from the text of the given XML node.
     */
    public FalconReferencePropertyValue(DSPropertyName name, NodeInfo propNode, XPath xpath) throws DSException {
        super(name, DSPropertyType.F_REFERENCE);
        try {
            // As a string, text() yields only the first text child. No text or empty text leaves
            // the value unset.
            String value = xpath.evaluate("text()", propNode);
            if (value != null && value.length() > 0)
                _propValue = DSHandle.create(value, "com.cymelia.dsbu.avalon.falcon.Folder", null);
        } catch (XPathExpressionException e) {
            throw new DSException("FalconReferencePropertyValue: XPathExpressionException");
        }
    }
    
    public FalconReferencePropertyValue(DSPropertyName propName) {
        super(propName, DSPropertyType.F_REFERENCE);
    }

    public FalconReferencePropertyValue(DSPropertyName name, DSHandle value) {
        super(name, DSPropertyType.F_REFERENCE);
        _propValue = value;
    }
    
    @Override
    public void appendPropertyValue(Element element) {
        
    }
    
    /**
     * Returns 1 if the property has a non-null value; otherwise, returns zero.
     */
    @Override
    public int count() {
        return ((_propValue == null) ? 0 : 1);
    }

    /**
     * Returns the handle of the reference.
     */
    @Override
    public Object getPropertyValue() {
        return _propValue;
    }
    
    /**
     * Returns the property value as a String object.
     */
    @Override
    public String getPropertyValueAsString() {
        // Unset renders as an empty string, not "null".
        return ((_propValue == null) ? "" : _propValue.toString());
    }
    
    /**
     * Returns the property value in a List.
     */
    @Override
    public List<Object> getPropertyValues() {
        // Returns a new list on each call, empty when unset.
        ArrayList<Object> values = new ArrayList<Object>();
        if (_propValue != null)
            values.add(_propValue);
        return values;
    }

}
