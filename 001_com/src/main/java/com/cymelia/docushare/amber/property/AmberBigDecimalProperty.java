/*
 * Wraps a big-decimal property value. The constructor turns a parseable, non-blank String into a
 * BigDecimal, and addSchemaToJDOM adds the shared schema element plus, when decorated, the
 * descriptor's precision and scale.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.property.DSBigDecimalPropDesc;

import java.math.BigDecimal;
import java.util.Locale;

import org.jdom.Element;

public class AmberBigDecimalProperty extends AmberProperty
{
	public AmberBigDecimalProperty (DSBigDecimalPropDesc propDesc, Object value, Locale locale)
	{
		super (propDesc, value, locale);
		if (value != null) {
			BigDecimal bdValue = null;
			try {
				// A BigDecimal passes this cast and is kept as it is; any other type throws
				// ClassCastException and falls through to the String parse below.
				bdValue = (BigDecimal)value;
			} catch (Exception e) {
				try {
					// Blank strings are never parsed. The check trims but new BigDecimal does not,
					// so " 1.5" fails to parse, and any failure or non-String value leaves
					// this.value unreplaced.
					if (((String)value).trim().length() > 0) {
						bdValue = new BigDecimal((String)value);
						this.value = bdValue;
					}
				} catch (Exception ignored) { }			}
		}
	}
	
	public int precision(){
		return ((DSBigDecimalPropDesc)propDesc).getPrecision();
	}
	public int scale(){
		return ((DSBigDecimalPropDesc)propDesc).getScale();
	}
	
    public void dataType(Element element) {
        	element.setAttribute("type", "bigdecimal", xsiNamespace);
    }

	public Element addSchemaToJDOM (Element parent, boolean wantHelp, boolean typeDecorate)
	{
		Element element = _addSchemaToJDOM(wantHelp, typeDecorate);
		if(typeDecorate){
			// Precision and scale are written only when typeDecorate is set.
			Element precision = new Element("precision");
			precision.addContent(Integer.toString(precision()));
			element.addContent(precision);
			Element scale = new Element("scale");
			scale.addContent(Integer.toString(scale()));
			element.addContent(scale);
		}
		 parent.addContent(element);
		 parent.addContent("\n");
		return parent;
	}
}
