/*
 * Represents a menu property whose value is one choice String or an array of them. gets joins the
 * localized labels of the chosen values, addToJDOM writes the raw values, and addSchemaToJDOM
 * lists every menu item the descriptor offers as label/value pairs. gets and addToJDOM both read
 * the value as an array through getValue.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.amber.error.WebInvalidPropertyException;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Locale;

import org.jdom.Element;

public class AmberMenuProperty extends AmberProperty
{
	public AmberMenuProperty (DSMenuPropDesc propDesc, Object value, Locale locale)
	{
		super (propDesc, value, locale);
		if(propDesc.isMultiValued() && (value != null) && (value instanceof String)){
			value = new String[] { (String)value };
		}
	}

	public String gets ()
	{
		StringBuffer buffer = new StringBuffer();
        if (this.value == null) return buffer.toString();
		String[] values = getValue();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String label = null;
				try {
					// A label lookup that throws or returns null falls back to the raw value. For
					// example, choices {"r","g"} labelled Red and Green give "Red, Green".
					label = ((DSMenuPropDesc)propDesc).getMenuDescLabel(values[i], this.locale);
				} catch (Exception ignored) {
				}
				if (label == null) {
					label = values[i];
				}
				buffer.append(label);
				if (i+1 < values.length) {
					buffer.append(", ");
				}
			}
		}

		return buffer.toString();
	}
	
	public Element addToJDOM (Element parent)
	throws WebInvalidPropertyException
	{
		if(this.value != null) {
	
			String[] values = getValue();
			Element prop = null;
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null){
					// Multi-valued menus get one wrapper named after the property, holding one
					// child element named after each non-empty choice. The wrapper is created at
					// the first non-null entry.
					if(is_multi_valued()) {
						if(prop == null){
							prop = new Element(this.name());
							parent.addContent(prop);
							parent.addContent("\n");
						}
						// Empty choices are skipped here. Each remaining choice becomes an element
						// name, which JDOM rejects if it is not a legal XML name.
						if (values[i].length() > 0){
							prop.addContent(new Element(values[i]));
							prop.addContent("\n");
						}
					} else {
						// Single-valued menus emit one element named after the property for each
						// non-null entry, with the choice as its text, empty strings included.
						parent.addContent(JDOMUtil.addContentXML10(new Element(name()), values[i]));
						parent.addContent("\n");
					}
				}
			}
		}
	
		return parent;
	}

	private String[] getValue()
	{
		// A lone String is wrapped as a one-element array. A null value returns null, so callers
		// check this.value first.
		if (this.value != null && !(this.value instanceof String[])) {
			return new String[] { (String)this.value };
		}
		
		return (String[])this.value;
	}

	public void addMenuItems (Element menu)
	{
		DSMenuPropDesc menuPropDesc = (DSMenuPropDesc)propDesc;
		String[] menuItemStrings = menuPropDesc.getMenuItems();
		for (int i = 0; i < menuItemStrings.length; i++) {
			String label = null;
			String name = menuItemStrings[i];
			try {
				// Here only a thrown lookup falls back to the item name. Each item is written as
				// an item element with label and value children.
				label = menuPropDesc.getMenuDescLabel(name, this.locale);
			} catch (Exception ignored) {
				label = name;
			}
			Element item = new Element("item");
			Element labelElement = new Element("label");
			labelElement.addContent(label);
			item.addContent(labelElement);
			Element valueElement = new Element("value");
			valueElement.addContent(name);
			item.addContent(valueElement);
			menu.addContent(item);
			menu.addContent("\n");
		}
	}



	public Element addSchemaToJDOM (Element parent, boolean wantHelp, boolean typeDecorate)
	{
		Element element = _addSchemaToJDOM(wantHelp, typeDecorate);

		// The menu block is added whether or not typeDecorate is set.
		Element menu = new Element("menu");
		addMenuItems(menu);
		element.addContent(menu);
		
		parent.addContent(element);
		parent.addContent("\n");
		return parent;
	}
}
