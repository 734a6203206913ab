/*
 * Wraps an integer property value. The constructor turns a parseable, non-blank String into an
 * Integer, and addSchemaToJDOM adds the shared schema element plus, when decorated, the
 * descriptor's minimum and maximum.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.property.DSIntegerPropDesc;

import java.util.Locale;

import org.jdom.Element;

public class AmberIntegerProperty extends AmberProperty
{
	public AmberIntegerProperty (DSIntegerPropDesc propDesc, Object value, Locale locale)
	{
		super (propDesc, value, locale);
		if (value != null) {
			Integer iValue = null;
			try {
				// An Integer is kept as it is. For a String, the blank check trims but new Integer
				// does not, so " 42" fails to parse and is left unreplaced.
				iValue = (Integer)value;
			} catch (Exception e) {
				try {
					if (((String)value).trim().length() > 0) {
						iValue = new Integer((String)value);
						this.value = iValue;
					}
				} catch (Exception ignored) { }
			}
		}
	}

	public int minValue () {
		return ((DSIntegerPropDesc)propDesc).getMinValue();
	}
	
	public int maxValue () {
		return ((DSIntegerPropDesc)propDesc).getMaxValue();
	}

    public void dataType(Element element) {
        	element.setAttribute("type", "integer", xsiNamespace);
    }

	public Element addSchemaToJDOM (Element parent, boolean wantHelp, boolean typeDecorate)
	{
		Element element = _addSchemaToJDOM(wantHelp, typeDecorate);
		if(typeDecorate){
			// Minimum and maximum are written only when typeDecorate is set. Without it, the
			// element carries only what _addSchemaToJDOM adds.
			Element min = new Element("minimum");
			min.addContent(Integer.toString(minValue()));
			element.addContent(min);
			Element max = new Element("maximum");
			max.addContent(Integer.toString(maxValue()));
			element.addContent(max);
		}
		 parent.addContent(element);
		 parent.addContent("\n");
		return parent;
	}

}
