package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.NodeInfo;

import org.w3c.dom.Element;

/** Class representing a DocuShare HandleList property value. */
public class DSHandleListPropertyValue extends DSPropertyValue {
    /** DSHandle value representing the property value. */
    private HashSet<DSHandle> _propValue = null;
    /**
     * Constructor: create HandleListPropertyValue from the DocuShare XML information.
     * @param name - the property name object
     */
    public DSHandleListPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) 
    			throws DSException {
        super( name, DSPropertyType.HANDLE_LIST );
        
    		// The set removes duplicate handles, and iteration order is not the document order.
    		_propValue = new HashSet<DSHandle>();
        
        // Selected properties are <dsref> </dsref> nodes.
    		try {
    			List<NodeInfo> dsrefs = (List<NodeInfo>)xpath.evaluate("dsref", node, 
    					XPathConstants.NODESET);
    			for (NodeInfo dsref : dsrefs) {
    				String handle = xpath.evaluate("@handle", dsref);
    				String displayName = xpath.evaluate("displayname", dsref);
    				// A dsref whose handle has no hyphen adds null to the set.
    				_propValue.add(DSHandle.create(handle, displayName));
  			}
    		} catch (XPathExpressionException xpee) {
    			throw new DSException("DSHandleListPropertyValue: XPathExpressionException");
    		}
    }
    /**
     * Constructor: create HandleListPropertyValue
     * @param propName - the property name object
     */
    public DSHandleListPropertyValue(DSPropertyName propName) {
        super( propName, DSPropertyType.HANDLE_LIST );
    }
    /**
     * Append this property value as the contents of the specified Element.
     * @param element - specified XML element
     */
    public void appendPropertyValue(Element element) {
    }
    /** @return the number of values contained in the property. */
    public int count() {
        return (_propValue == null) ? 0 : _propValue.size();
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
        int nHandles = (_propValue == null) ? 0 : _propValue.size();
        ArrayList<Object> values = new ArrayList<Object>(nHandles);
        if (_propValue != null) {
	        	for (DSHandle handle : _propValue) {
	            	values.add(handle);
	        	}
        }
        return values;
    }
}
