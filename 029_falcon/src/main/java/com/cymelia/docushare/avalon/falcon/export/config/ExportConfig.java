package com.cymelia.docushare.avalon.falcon.export.config;

import com.google.common.collect.ImmutableMap;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.util.JDOMUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.restlet.data.Status;

/**
 * This class knows how to initialize the name and type that are common to every export configuration.
 */
public abstract class ExportConfig {

	/** The name. */
	String name;
	
	/** The type. */
	String type;
	
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	
	/**
	 * Initializes this object using JDOM.
	 * @param exportTargetElement the export target element
	 */
	public void initialize(Element exportTargetElement) {
        // This is the root of the initialize chain, and each subclass calls it before reading its
        // own elements.
        try {
            this.name = getElementValue(exportTargetElement, "name");
            this.type = getElementValue(exportTargetElement, "type");     
        } catch (Exception ex) {
            // configType is left empty because name and type belong to no specific config section.
            throw new WebUserException("falcon/export", "messages.xml", "error_invalid_export_config", ImmutableMap.of("configType", ""), ex, Status.CLIENT_ERROR_BAD_REQUEST);
        }		
	}
	
	/**
	 * Gets the name.
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the type.
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/** 
	 * Helper method used to abstract the process of getting the actual text/value from the JDOM element/object.
	 * This method will check for null values and log a debug statement before returning the value.
	 * The value itself is not logged, since configuration elements may hold credentials.
	 * @param rootElement The root JDOM element
	 * @param xPath The Xpath of the element within the rootElement.
	 * @return String value from the JDOM element/object (either will be a blank string or the value associated with the xPath in the root element).
	 */ 
	public String getElementValue( Element rootElement, String xPath ) {
			
		// Defaults to "" so callers can call string methods without a null check. A present but
		// empty element also gives "".
		String returnValue = "";
		
		Element element = JDOMUtil.selectElement(rootElement, xPath);
		
		if( element != null ) {
			// Only the element name is logged.
			logger.debug("ExportObjectBean.getElementValue setting element with name " + element.getName());
			returnValue = element.getText();
		} else {
			logger.debug("ExportObjectBean.getElementValue element was null for root element " + rootElement.getName() + " and xpath " + xPath );
		}
		
		return returnValue;
	}

	@Override
	public String toString() {
		return "ExportConfig [name=" + name + ", type=" + type + "]";
	}
}
