package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/** Class representing a DocuShare License property value. */
public class DSLicensePropertyValue extends DSPropertyValue {
    /**
     * The logger is registered under DSStringPropertyValue, not this class.
     */
    private static final Logger log = LoggerFactory.getLogger(DSStringPropertyValue.class);

    /** License data representing the property value. */
    private DSLicenseData _propValue = null;
    /**
     * Constructor: create LicensePropertyValue from the DocuShare selected property
     * list.
     * @param name - the property name object.
     * @param node - the nodeInfo instance for the license value.
     * @param xpath - the xpath instance reference from the parent object.
     */
    DSLicensePropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) throws DSException {
        super(name, DSPropertyType.LICENSE);
        
    		try {
	        	String startDateString = xpath.evaluate("effectivedates/start/text()", node);
	        	String endDateString = xpath.evaluate("effectivedates/end/text()", node);
	        	Date startDate = null, endDate = null;
	        	try {
		        	// If either date is missing or bad, both remain null and no license data is
		        	// created.
		        	Calendar cal = DatatypeConverter.parseDateTime(startDateString);
		        	startDate = cal.getTime();
		        	cal = DatatypeConverter.parseDateTime(endDateString);
		        	endDate = cal.getTime();
	        	} catch (IllegalArgumentException iae) {
	        		// Ignore
	        	}
	        	if (startDate != null && endDate != null) {
	        		_propValue = new DSLicenseData(startDate, endDate);
	        	}
	        	List<NodeInfo> licenses = (List<NodeInfo>)xpath.evaluate("license", node, XPathConstants.NODESET);
	        	for (NodeInfo license : licenses) {
	        		String licenseTag = xpath.evaluate("tag/text()", license);
	        		String isLicensed = xpath.evaluate("islicensed/text()", license);
	        		// A tag with no data object throws NullPointerException here. Only the text
	        		// "1" counts as enabled.
	        		if (licenseTag.length() > 0) {
	        			_propValue.addLicense(licenseTag, isLicensed.equals("1"));
	        		}
	        	}
    		} catch (XPathExpressionException xpee) {
    			// The message names a different class than this one.
    			throw new DSException("DSHandleListPropertyValue: XPathExpressionException");
    		}
	}
    /**
     * Append this property value as the contents of the specified Element.
     * @param e - specified XML element
     */
    public void appendPropertyValue(Element e) {
	    		if (_propValue == null) return;
    }
    /** @return the number of values contained in the property. */
    public int count() {
        return (_propValue == null) ? 0 : 1;
    }
    /** 
     * @return the internal value of this property.
     */
    public DSLicenseData getDSLicenseData() {
    		return _propValue;
    }
    /**
     * Get internal value of this property.
     * @return the value.
     */
    public Object getPropertyValue() {
        return _propValue;
    }
    /** @return the string for this property value. */
    public String getPropertyValueAsString() {
        // This always gives the empty string; the license data has no text form.
        return (_propValue == null) ? "" : "";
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
