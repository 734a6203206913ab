/*
 * Handles string-backed properties whose value is a single String or, for multi-valued
 * descriptors, a String[] made by the factory's comma split. Each text accessor joins array
 * entries with ", " before cleaning, escaping or returning them raw. addToJDOM instead emits one
 * element per entry. Type-decorated schema output adds a size child taken from the descriptor.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.amber.error.WebInvalidPropertyException;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Locale;

import org.jdom.Element;

public class AmberStringProperty extends AmberProperty
{
	public AmberStringProperty(DSStringPropDesc propDesc, Object value, Locale locale)
	{
		super(propDesc, value ,locale);
	}
	public String gets()
	{
		if (value == null) {
			return "";
		}

        // multivalued string
        if(propDesc.isMultiValued() && (value instanceof String[])){
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < ((String[])value).length; i++){
                buf.append(((String[])value)[i]);
                if(i + 1 < ((String[])value).length){
                    buf.append(", ");
                }
            }
            // Example: ["a","b","c"] becomes "a, b, c", and that joined text is what gets cleaned.
            return xss_safe_value(buf.toString());
        }
		
		return xss_safe_value(value.toString());
	}
	
	public String gets_escaped() 
	{
		if (value == null) {
			return "";
		}

        // escape multivalued string
        if(propDesc.isMultiValued() && (value instanceof String[])){
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < ((String[])value).length; i++){
                buf.append(((String[])value)[i]);
                if(i + 1 < ((String[])value).length){
                    buf.append(", ");
                }
            }
            // The joined text is escaped as a whole, so the ", " separators pass through escaping
            // too.
            return AmberUtility.escapeValue(buf.toString());
        }
        
		return AmberUtility.escapeValue(value.toString());
	}
	
	public String gets_raw()
	{
		if (value == null) {
			return "";
		}
		
        // multivalued string
        if(propDesc.isMultiValued() && (value instanceof String[])){
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < ((String[])value).length; i++){
                buf.append(((String[])value)[i]);
                if(i + 1 < ((String[])value).length){
                    buf.append(", ");
                }
            }
            return buf.toString();
        }

		return value.toString();
	}
	
	public Element addToJDOM(Element parent)
	throws WebInvalidPropertyException
	{
		// Each non-null entry becomes its own sibling element, e.g. ["a",null,"b"] yields two
		// elements, while a single String yields one.
		if ( value != null )
		{
		    // multiValued
		    String[] values = getValue();
		    for(int i = 0; i < values.length; i++){
		        if(values[i] != null){
		            parent.addContent( JDOMUtil.addContentXML10(new Element(name()),values[i]) );
		            parent.addContent( "\n" );
		        }
		    }
		    
		}
		return parent;
	}
	
	private String[] getValue(){
	    // Wraps a lone value in a one-element array; a value that is neither String nor String[]
	    // throws ClassCastException here.
	    if(value != null && (!(value instanceof String[]))){
		    String myValue = (String)value;
		    String[] values = new String[1];
		    values[0] = myValue;
		    return values;
		} else {
		    return (String[])value;
		}
	}
	
	
 	/**
	* Adds the schema element describing this property to the parent.
	* @param wantHelp	Whether you want help or not.
	*/
	public Element addSchemaToJDOM (Element parent, boolean wantHelp, boolean typeDecorate)
	{
		Element element = _addSchemaToJDOM (wantHelp, typeDecorate);
		if (typeDecorate)
		{
			Element size = new Element("size");
			// The size comes from the string descriptor and is written only with type decoration,
			// after the base label and help children.
			size.addContent(Integer.toString(((DSStringPropDesc)propDesc).size()));
			element.addContent(size);
		}
		parent.addContent(element);
		parent.addContent( "\n" );

		return parent;
	}

}
