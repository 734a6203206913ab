package com.cymelia.docushare.avalon.falcon.export.bean;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.avalon.falcon.export.util.ExportUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Java bean used to instantiate and map properties to the export object.  Required to initialize
 * and store the object mapping details provided in the export configuration.
 */
public class ExportObjectBean {

	/** The source object class type string that this bean will be used to export. */
	private String sourceObjectClassType;

	/** The destination object class type string that this bean will be used to export to. */
	private String destinationObjectClassType;

	/** The target destination path string that the exported object(s) will be created under. */
	private String exportDestinationPath;

	/** The target property mappings (target property name and the corresponding source property
	 * name that it will be mapped to). */
	private HashMap<String,String> propMappings = new HashMap<String,String>();

	/** The target property constants (target property name and the corresponding target property
	 * values that will be used during export). */
	private HashMap<String,ArrayList<String>> propConstants = new HashMap<String,ArrayList<String>>();

	/**
	 * Uses the same logger name as the config classes, so their output goes to one category.
	 */
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	/**
	 * Default Constructor.
	 * @param exportObjectElement JDOM element representing the export object information from the Export configuration file.
	 */
	@Inject
	public ExportObjectBean(@Assisted("exportObjectElement") Element exportObjectElement) {

		// A missing element gives "" through getElementValue, so these three fields are never null
		// after construction.
		sourceObjectClassType = getElementValue(exportObjectElement,"sourceObjectClassType");
		destinationObjectClassType = getElementValue(exportObjectElement,"destinationObjectClassType");
		exportDestinationPath = getElementValue(exportObjectElement,"exportDestinationPath");

		// Mappings load before constants. Unlike propertyConstants, the propertyMappings element
		// is not null-checked, so it must be present.
		initialisePropertyMappings(exportObjectElement);
		initialisePropertyConstants(exportObjectElement);
	}

	/**
	 * Initialize the properties exported object (list of target property name and corresponding source property name that it will be mapped to).
	 * @param exportObjectElement JDOM element representing the export object information from the Export configuration file.
	 */
	public void initialisePropertyMappings( Element exportObjectElement ) {
		// Every child is treated as a mapping keyed by target property. If a targetProp repeats,
		// the last sourceProp wins.
		List<Element> propertyMappingElements = JDOMUtil.selectElement(exportObjectElement,"propertyMappings").getChildren();

		for (Element propMapping : propertyMappingElements) {
			String sourceProp = getElementValue(propMapping,"sourceProp");
			String targetProp = getElementValue(propMapping,"targetProp");
			// A missing sourceProp or targetProp is stored as "" for the value or the key.
			propMappings.put(targetProp, sourceProp);
		}
	}

	/**
	 * Initialize the properties exported object (list of target property name and corresponding target property value that it will be assigned to).
	 * @param exportObjectElement JDOM element representing the export object information from the Export configuration file.
	 */
	@SuppressWarnings("unchecked")
	public void initialisePropertyConstants( Element exportObjectElement ) {
		// propertyConstants is optional; without it the constants map stays empty.
		if( JDOMUtil.selectElement(exportObjectElement,"propertyConstants") != null ) {

			List<Element> propertyConstantElements = JDOMUtil.selectElement(exportObjectElement,"propertyConstants").getChildren();

			for (Element propConstantElement : propertyConstantElements) {

				// If a targetPropName repeats, the later entry replaces the earlier list.
				String targetPropName = getElementValue(propConstantElement,"targetPropName");

				ArrayList<String> targetPropValues = new ArrayList<String>();
				List<Element> propertyConstantValueElements = propConstantElement.getChildren("targetPropValue");

				for ( Element propConstantValueElement : propertyConstantValueElements ) {

					// Empty values are skipped, so a constant can map to an empty list.
					String propConstantValue = ( propConstantValueElement != null ) ? propConstantValueElement.getText() : "";

					if( !propConstantValue.isEmpty() ) {
						// A dateFormat attribute on the constant element applies to every one of
						// its values, converting each to ISO form before it is stored.
						if( propConstantElement.getAttributeValue("dateFormat") != null ) {
							propConstantValue = ExportUtil.convertDateStringToISO(propConstantValue,propConstantElement.getAttributeValue("dateFormat"));
						}

						targetPropValues.add(propConstantValue);
					}
				}
				propConstants.put(targetPropName, targetPropValues);
			}
		}
	}

	/**
	 * Helper method used to abstract the process of getting the actual text/value from the JDOM element/object.
	 * This method will check for null values and log a debug statement before returning the value.
	 * @param rootElement The root JDOM element
	 * @param xPath The Xpath of the element within the rootElement
	 * @return String value from the JDOM element/object (either will be a blank string or the value associated with the xPath in the root element).
	 */
	public String getElementValue(Element rootElement, String xPath) {

		// A missing element gives "", never null.
		String returnValue;
		Element element = JDOMUtil.selectElement(rootElement, xPath);

		if( element != null ) {
			logger.debug("ExportObjectBean.getElementValue setting element with name " + element.getName() + ", with value " + element.getText());
			returnValue = element.getText();
		} else {
			returnValue = "";
			logger.debug("ExportObjectBean.getElementValue element was null for root element " + rootElement.getName() + " and xpath " + xPath );
		}

		return returnValue;
	}

	/**
	 * @return the propMappings
	 */
	public HashMap<String, String> getPropMappings() {
		return propMappings;
	}

	/**
	 * @param propMappings the propMappings to set
	 */
	public void setPropMappings(HashMap<String, String> propMappings) {
		this.propMappings = propMappings;
	}

	/**
	 * @return the propConstants
	 */
	public HashMap<String, ArrayList<String>> getPropConstants() {
		return propConstants;
	}

	/**
	 * @param propConstants the propConstants to set
	 */
	public void setPropConstants(HashMap<String, ArrayList<String>> propConstants) {
		this.propConstants = propConstants;
	}

	/**
	 * @return the sourceObjectClassType
	 */
	public String getSourceObjectClassType() {
		return sourceObjectClassType;
	}

	/**
	 * @param sourceObjectClassType the sourceObjectClassType to set
	 */
	public void setSourceObjectClassType(String sourceObjectClassType) {
		this.sourceObjectClassType = sourceObjectClassType;
	}

	/**
	 * @return the destinationObjectClassType
	 */
	public String getDestinationObjectClassType() {
		return destinationObjectClassType;
	}

	/**
	 * @param destinationObjectClassType the destinationObjectClassType to set
	 */
	public void setDestinationObjectClassType(String destinationObjectClassType) {
		this.destinationObjectClassType = destinationObjectClassType;
	}

	/**
	 * @return the exportDestinationPath
	 */
	public String getExportDestinationPath() {
		return exportDestinationPath;
	}

	/**
	 * @param exportDestinationPath the exportDestinationPath to set
	 */
	public void setExportDestinationPath(String exportDestinationPath) {
		this.exportDestinationPath = exportDestinationPath;
	}

	@Override
	public String toString() {
		return "ExportObjectBean [sourceObjectClassType=" + sourceObjectClassType + ", destinationObjectClassType=" + destinationObjectClassType + ", exportDestinationPath=" + exportDestinationPath + ", propMappings=" + propMappings + ", propConstants=" + propConstants + "]";
	}
}
