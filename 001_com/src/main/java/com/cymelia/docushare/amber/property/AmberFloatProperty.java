/*
 * Wraps a float property value. The constructor turns a parseable, non-blank String into a Float,
 * and addSchemaToJDOM adds the shared schema element plus, when decorated, the descriptor's
 * minimum and maximum.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.property.DSFloatPropDesc;

import java.util.Locale;

import org.jdom.Element;

public class AmberFloatProperty extends AmberProperty
{
	public AmberFloatProperty (DSFloatPropDesc propDesc, Object value, Locale locale)
	{
		super (propDesc, value, locale);
		if (value != null) {
			Float fValue = null;
			try {
				// A Float is kept as it is. Other types fail this cast and try the String parse,
				// where a parse error or a non-String value leaves this.value unreplaced.
				fValue = (Float)value;
			} catch (Exception e) {
				try {
					if (((String)value).trim().length() > 0) {
						fValue = new Float((String)value);
						this.value = fValue;
					}
				} catch (Exception ignored) { }
			}
		}
	}
	
	public float minValue () {
		return ((DSFloatPropDesc)propDesc).getMinValue();
	}

	public float maxValue () {
		return ((DSFloatPropDesc)propDesc).getMaxValue();
	}
	
    public void dataType(Element element) {
        	element.setAttribute("type", "float", xsiNamespace);
    }

	public Element addSchemaToJDOM (Element parent, boolean wantHelp, boolean typeDecorate)
	{
		Element element = _addSchemaToJDOM(wantHelp, typeDecorate);
		if(typeDecorate){
			Element min = new Element("minimum");
			// Float.toString renders 0.5 as "0.5" and large values in exponent form, such as
			// "1.0E10".
			min.addContent(Float.toString(minValue()));
			element.addContent(min);
			Element max = new Element("maximum");
			max.addContent(Float.toString(maxValue()));
			element.addContent(max);
		}
		 parent.addContent(element);
		 parent.addContent("\n");
		return parent;
	}

}
