/*
 * Renders a boolean property either as plain true/false or as the descriptor's localized labels,
 * and writes its value and schema into JDOM trees. gets and gets_escaped both convert a String
 * value to a Boolean in place, so the value type that addToJDOM sees depends on whether one of
 * them ran first.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.amber.error.WebInvalidPropertyException;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Locale;

import org.jdom.Element;

public class AmberBooleanProperty extends AmberProperty
{
	public AmberBooleanProperty (DSBooleanPropDesc propDesc, Object value, Locale locale)
	{
		super (propDesc, value, locale);
	}

    public String gets_escaped() {
        if (value == null) return "";
        Boolean bValue = null;
        try {
            bValue = (Boolean)value;
        } catch (Exception e) {
            // new Boolean(String) gives true only for "true" in any letter case, so "yes" becomes
            // false. The Boolean then replaces the String for later calls.
            bValue = new Boolean((String)value);
            value = bValue;
        }
        if (bValue != null) {
            if (bValue.booleanValue()) {
                return "true";
            } else {
                return "false";
            }
        } else {
            return "false";
        }
    }

	public String gets ()
	{
        if (value == null) return "";
        Boolean bValue = null;
		try {
			bValue = (Boolean)value;
		} catch (Exception e) {
			bValue = new Boolean((String)value);
        	value = bValue;
		}
		if (bValue != null) {
			if (bValue.booleanValue()) {
				return true_label();
			} else {
				return false_label();
			}
		} else {
			return false_label();
		}
	}
	
	public String true_label(){
		String label = null;
		try {
			// Falls back to name() plus ".true" when the lookup throws, giving "approved.true" for
			// a property named approved, and to "true" when the lookup returns null.
			label = ((DSBooleanPropDesc)propDesc).getTrueLabel(locale);
		} catch (Exception e) {
			label = name()+".true";
		}
		
		if (label ==null) label = "true";
		return label;
	}
	
	public String false_label(){
		String label = null;
		try {
			// Uses the same fallbacks as true_label, with the ".false" suffix and the plain
			// "false" default.
			label = ((DSBooleanPropDesc)propDesc).getFalseLabel(locale);
		} catch (Exception e) {
			label = name()+".false";
		}

		if (label == null) label = "false";
		return label;
	}
	
    public void dataType(Element element) {
        	element.setAttribute("type", "boolean", xsiNamespace);
    }

	public Element addToJDOM (Element parent)
	throws WebInvalidPropertyException
	{
		if(value != null) {

			// Writes the value as stored: a Boolean prints true or false, while a String not yet
			// converted by gets or gets_escaped is written verbatim. A null value adds nothing.
			parent.addContent(JDOMUtil.addContentXML10(new Element(name()), value.toString()));
			parent.addContent("\n");
		} 
		return parent;
	}

	public Element addSchemaToJDOM (Element parent, boolean wantHelp, boolean typeDecorate)
	{
		Element element = _addSchemaToJDOM(wantHelp, typeDecorate);
		
		// Unlike the numeric types, the label block is added whether or not typeDecorate is set.
		Element bool = new Element("boolean");
		Element trueElement = new Element("truelabel");
		trueElement.addContent(true_label());
		bool.addContent(trueElement);
		Element falseElement = new Element("falselabel");
		falseElement.addContent(false_label());
		bool.addContent(falseElement);
		element.addContent(bool);
		
		parent.addContent(element);
		parent.addContent("\n");
		return parent;
	}
}
