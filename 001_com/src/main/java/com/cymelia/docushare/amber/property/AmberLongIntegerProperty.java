/*
 * Wraps a long property value. The constructor turns a parseable, non-blank String into a Long,
 * and addSchemaToJDOM adds the shared schema element plus, when decorated, the descriptor's
 * minimum and maximum.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.property.DSLongIntegerPropDesc;

import java.util.Locale;

import org.jdom.Element;

public class AmberLongIntegerProperty extends AmberProperty
{
	public AmberLongIntegerProperty (DSLongIntegerPropDesc propDesc, Object value, Locale locale)
	{
		super (propDesc, value, locale);
		if (value != null) {
			Long lValue = null;
			try {
				// A Long is kept as it is. For a String, the blank check trims but new Long does
				// not, so " 42" fails to parse and is left unreplaced.
				lValue = (Long)value;
			} catch (Exception e) {
				try {
					if (((String)value).trim().length() > 0) {
						lValue = new Long((String)value);
						this.value = lValue;
					}
				} catch (Exception ignored) { }
			}
		}
	}
	
	public long minValue () {
		return ((DSLongIntegerPropDesc)propDesc).getMinValue();
	}

	public long maxValue () {
		return ((DSLongIntegerPropDesc)propDesc).getMaxValue();
	}
    public void dataType(Element element) {
        	element.setAttribute("type", "long", xsiNamespace);
    }

	public Element addSchemaToJDOM (Element parent, boolean wantHelp, boolean typeDecorate)
	{
		Element element = _addSchemaToJDOM(wantHelp, typeDecorate);
		if(typeDecorate){
			// Minimum and maximum are written only when typeDecorate is set. Without it, the
			// element carries only what _addSchemaToJDOM adds.
			Element min = new Element("minimum");
			min.addContent(Long.toString(minValue()));
			element.addContent(min);
			Element max = new Element("maximum");
			max.addContent(Long.toString(maxValue()));
			element.addContent(max);
		}
		 parent.addContent(element);
		 parent.addContent("\n");
		return parent;
	}

}
