/*
 * Holds the settings for one export job (source and destination objects, flags, base class, ACL,
 * export path, URL property names, and property and menu-item mappings) and converts them to and
 * from a JDOM "DSObject" element. The Element constructor fills the fields from child elements
 * matched by name, getElement writes the same tags back, and toString renders that element through
 * JDOMUtil. Both mapping tables are keyed by destination property name, and getElement nests a
 * menu-item mapping only under a property that also appears in propMappings. equals compares every
 * field and both maps entry by entry.
 */
package com.cymelia.docushare.exporter.ds;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class ExportObjectBean implements Serializable {
	// source object
	private String sourceObject = "";
	//destination object
	private String destinationObject = "";
	// Enable Version Tree labeling, boolean
	private boolean enableVersionTree = false;
	// Export Audit Trail, boolean
	private boolean exportAuditTrail = false;
	// base class name for destination object class 
	private String baseClass = "";
	// acl setting name
	private String aclSetting = "";
	// export local path
	private String exportPath = "";
	// source property used to persist the source URL
	private String saveURLToSourceProperty = "";
	// destination property used to persist the destination URL 
	private String saveURLToDestinationProperty = "";
	// boolean to enable the informative error message 
	private boolean enableInformativeErrorMsg = false;
	// keep the mapping between destination property and source property
	private HashMap<String, String> propMappings = new HashMap<String, String>();
	// menu type properties
	// menuPropMappings = {dest amenu property name : { source menu item name: dest menu item name }}
	// i.e., for dest DS_Status property : Dest_Status1, if the default value is Approved, and value in source object's Status property is Published
	// here Published is the source menu item name, and it should be converted with Dest_Status1 when migrate to destination DS share
	private HashMap<String, HashMap<String,String> > menuPropMappings = new HashMap<String, HashMap<String, String> >();
	
	/**
	 * Seeds propMappings with one entry whose key and value are both empty, so a fresh bean's
	 * getElement emits one DSProperty, and equals sees a map of size 1 rather than an empty one.
	 */
	public ExportObjectBean() {
		propMappings.put("", "");
	}
	
	
	/**
	 * Child elements with unrecognised names are ignored. A tag that appears twice overwrites the
	 * earlier value, except under DSPropertiesMapping, where entries accumulate in the maps.
	 */
	public ExportObjectBean(Element object) {
		
		// load the text value into the bean 
		List<Element> children = object.getChildren();
		HashMap<String, String>	itemMappings;	
		Element menuPropMapping;
		Element menuItemsElement;
		List<Element> menuItems;
		
		for (Element child : children) {
			String name = child.getName();
			
			// Names match case-insensitively, so "dssourceobject" also matches. The tag spellings
			// must stay identical to those written in getElement, or a round trip loses fields.
			if (name.equalsIgnoreCase("DSSourceObject")) {
				sourceObject =  child.getText();
				
			} else if (name.equalsIgnoreCase("DSDestionationObject")) {
				destinationObject = child.getText();
				
			} else if (name.equalsIgnoreCase("DSEnableVersionTree")) {
				// Boolean.valueOf yields true only for the text "true" in any case. Any other
				// text, such as "yes" or "1", gives false.
				enableVersionTree = Boolean.valueOf(child.getText());
			
			} else if (name.equalsIgnoreCase("DSExportAuditTrail")) {
				exportAuditTrail = Boolean.valueOf(child.getText());
			
			} else if (name.equalsIgnoreCase("DSBaseClass")) {
				baseClass = child.getText();
			
			} else if (name.equalsIgnoreCase("DSAcl")) {
				aclSetting = child.getText();
			
			} else if (name.equalsIgnoreCase("DSExportPath")) {
				exportPath = child.getText();
			
			} else if (name.equalsIgnoreCase("DSSourceURLProperty")) {
				saveURLToSourceProperty = child.getText();
			
			} else if (name.equalsIgnoreCase("DSDestinationURLProperty")) {
				saveURLToDestinationProperty = child.getText();
			
			} else if (name.equalsIgnoreCase("DSEnableInformativeErrorMsg")) {
				enableInformativeErrorMsg = Boolean.valueOf(child.getText());
			
			} else if (name.equalsIgnoreCase("DSPropertiesMapping")) {
				List<Element> properties = child.getChildren();
				
				for (Element property : properties) {
					
					// getChildText returns null when the named child is absent, and HashMap
					// accepts null keys and values. A property without DSDestination is therefore
					// stored under the null key.
					String source = property.getChildText("DSSource");
					String dst = property.getChildText("DSDestination");
					// Keyed by destination, so two properties with the same DSDestination keep
					// only the later source.
					propMappings.put(dst, source);
					
					//load the menu type properties into the bean 
					if (property.getChild("DSMenuPropMapping") != null) {
						menuPropMapping = property.getChild("DSMenuPropMapping");
						menuItemsElement = menuPropMapping.getChild("Items");
						menuItems = menuItemsElement.getChildren();
						// A new map is made for each property so item pairs never leak between
						// properties.
						itemMappings = new HashMap<String, String>();
						
						for (Element item : menuItems) {
							
							String sourceItem = item.getChildText("DSSourceItem");
							String destItem = item.getChildText("DSDestItem");
							// For an item with DSSourceItem "A" and DSDestItem "B", the map gets A
							// -> B. A repeated source item keeps the later destination item.
							itemMappings.put(sourceItem, destItem);
							
						}
						
						// Stored under the same destination key used in propMappings, which is how
						// getElement finds it again.
						menuPropMappings.put(dst, itemMappings);
					}
				}
				
			} 
		}
		
	}
	
	
	/**
	 * Writes the scalar fields in a fixed order using the same tag names the Element constructor
	 * reads. HashMap iteration order is unspecified, so DSProperty and Item elements may come out
	 * in any order; the constructor does not depend on that order.
	 */
	public Element getElement() {
		// convert the data from bean to the JDOM Element
		
		Element ds = null;
	
		ds = new Element("DSObject");
		
		ds.addContent(new Element("DSSourceObject").addContent(this.getSourceObject()));
		ds.addContent(new Element("DSDestionationObject").addContent(this.getDestinationObject()));				
		// Booleans are written as "true" or "false", the only forms the constructor maps back
		// exactly.
		ds.addContent(new Element("DSEnableVersionTree").addContent(String.valueOf(this.isEnableVersionTree())));
		ds.addContent(new Element("DSExportAuditTrail").addContent(String.valueOf(this.isExportAuditTrail())));
		ds.addContent(new Element("DSBaseClass").addContent(this.getBaseClass()));
		ds.addContent(new Element("DSAcl").addContent(this.getAclSetting()));
		ds.addContent(new Element("DSExportPath").addContent(this.getExportPath()));
		ds.addContent(new Element("DSSourceURLProperty").addContent(this.getSaveURLToSourceProperty()));
		ds.addContent(new Element("DSDestinationURLProperty").addContent(this.getSaveURLToDestinationProperty()));
		ds.addContent(new Element("DSEnableInformativeErrorMsg").addContent(String.valueOf(this.isEnableInformativeErrorMsg())));
	
		Element mapping = new Element("DSPropertiesMapping");
		
		for(String destinationProp : propMappings.keySet()) {
			Element property = new Element("DSProperty");
			property.addContent(new Element("DSDestination").addContent(destinationProp));
			property.addContent(new Element("DSSource").addContent(propMappings.get(destinationProp)));
			
			// Only destinations with a menu mapping get a DSMenuPropMapping child. Menu mappings
			// keyed by a destination absent from propMappings are never written.
			if (!this.menuPropMappings.isEmpty() && menuPropMappings.containsKey(destinationProp)) {
				
				Element menuPropMappingsElement = new Element ("DSMenuPropMapping");
				Element itemsElement = new Element("Items");
				HashMap<String, String> itemMappings = menuPropMappings.get(destinationProp);
				for (String sourceItem : itemMappings.keySet()) {
					
					Element itemElement = new Element ("Item");
					// DSDestItem is written before DSSourceItem; the constructor looks both up by
					// name, so their order within Item does not matter.
					itemElement.addContent(new Element("DSDestItem").addContent(itemMappings.get(sourceItem)));
					itemElement.addContent(new Element("DSSourceItem").addContent(sourceItem));
					itemsElement.addContent(itemElement);
				}
				
				menuPropMappingsElement.addContent(itemsElement);
				property.addContent(menuPropMappingsElement);
			}
			
			mapping.addContent(property);
		}
		
		ds.addContent(mapping);
		
		
		
		return ds;
	}


	public String getSourceObject() {
		return sourceObject;
	}

	public void setSourceObject(String sourceObject) {
		this.sourceObject = sourceObject;
	}

	public String getDestinationObject() {
		return destinationObject;
	}

	public void setDestinationObject(String destinationObject) {
		this.destinationObject = destinationObject;
	}

	public String getBaseClass() {
		return baseClass;
	}

	public void setBaseClass(String baseClass) {
		this.baseClass = baseClass;
	}

	public String getAclSetting() {
		return aclSetting;
	}

	public void setAclSetting(String aclSetting) {
		this.aclSetting = aclSetting;
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	/**
	 * Returns the bean's own map, so callers that modify it change this bean directly.
	 */
	public HashMap<String, String> getPropMappings() {
		return propMappings;
	}

	/**
	 * Stores the given map by reference; later changes to it by the caller show up in this bean.
	 */
	public void setPropMappings(HashMap<String, String> propMapping) {
		this.propMappings = propMapping;
	}


	public String getSaveURLToSourceProperty() {
		return saveURLToSourceProperty;
	}


	public void setSaveURLToSourceProperty(String saveURLToSourceProperty) {
		this.saveURLToSourceProperty = saveURLToSourceProperty;
	}


	public String getSaveURLToDestinationProperty() {
		return saveURLToDestinationProperty;
	}


	public void setSaveURLToDestinationProperty(String saveURLToDestinationProperty) {
		this.saveURLToDestinationProperty = saveURLToDestinationProperty;
	}


	public boolean isEnableInformativeErrorMsg() {
		return enableInformativeErrorMsg;
	}


	public void setEnableInformativeErrorMsg(boolean enableInformativeErrorMsg) {
		this.enableInformativeErrorMsg = enableInformativeErrorMsg;
	}


	public boolean isEnableVersionTree() {
		return enableVersionTree;
	}


	public void setEnableVersionTree(boolean enableVersionTree) {
		this.enableVersionTree = enableVersionTree;
	}


	public boolean isExportAuditTrail() {
		return exportAuditTrail;
	}


	public void setExportAuditTrail(boolean exportAuditTrail) {
		this.exportAuditTrail = exportAuditTrail;
	}


	public HashMap<String, HashMap<String, String>> getMenuPropMappings() {
		return menuPropMappings;
	}


	public void setMenuPropMappings(
			HashMap<String, HashMap<String, String>> menuPropMappings) {
		this.menuPropMappings = menuPropMappings;
	}
	
	/**
	 * Takes an ExportObjectBean rather than Object, so it overloads and does not override
	 * Object.equals. Collections calling equals(Object) will not use it. A null argument or a null
	 * String field throws NullPointerException.
	 */
	public boolean equals(ExportObjectBean eob) {
		
		if(!this.sourceObject.equals(eob.getSourceObject())) 
			return false;
		
		if(!this.destinationObject.equals(eob.getDestinationObject())) 
			return false;
		
		if (this.enableVersionTree != eob.isEnableVersionTree()) 
			return false;
		
		if (this.exportAuditTrail != eob.isExportAuditTrail()) 
			return false;
		
		if (!this.baseClass.equals(eob.getBaseClass())) 
			return false;
		
		if (!this.aclSetting.equals(eob.getAclSetting())) 
			return false;
		
		if (!this.exportPath.equals(eob.getExportPath())) 
			return false;
		
		if (!this.saveURLToSourceProperty.equals(eob.getSaveURLToSourceProperty())) 
			return false;
		
		if (!this.saveURLToDestinationProperty.equals(eob.getSaveURLToDestinationProperty())) 
			return false;
		
		if (this.enableInformativeErrorMsg != eob.isEnableInformativeErrorMsg()) 
			return false;
		
		HashMap<String, String> hmProps = eob.getPropMappings();
		// Equal sizes, plus every key of this map found in the other with an equal value, means
		// both maps hold the same entries. A key mapped to null in the other map counts as absent
		// and returns false.
		if (this.propMappings.size() != hmProps.size())  {
			return false;
		}
		
		for (String key : this.propMappings.keySet()) {
			if (hmProps.get(key) == null) {
				return false;
			}
			
			if (!this.propMappings.get(key).equals(hmProps.get(key)))
				return false;
		}

		HashMap<String, HashMap<String,String> > hmMenuProps = eob.getMenuPropMappings();
		
		if (this.menuPropMappings.size() != hmMenuProps.size()) 
			return false;
		
		for (String key : this.menuPropMappings.keySet()) {
			if (hmMenuProps.get(key) == null)
				return false;
			
			// Inner item maps are compared with HashMap.equals, so they match when they hold the
			// same source-to-destination pairs in any order.
			if (!this.menuPropMappings.get(key).equals(hmMenuProps.get(key)))
				return false;
		}
		
		return true;
	}

	/**
	 * Renders the text form of the element built by getElement, so printed output uses the same
	 * tags the Element constructor reads.
	 */
	@Override
	public String toString() {
		
		String re = "";
		
		re = JDOMUtil.jdomToString(this.getElement(), true);
		
		return re;
	}
}
