/*
 * Handles properties whose text is an XML fragment; its text accessors join String[] entries with
 * ", " just as the string property does. addToJDOM parses the raw text and grafts the parsed root
 * element under an element named after the property, so the value appears as structured XML rather
 * than escaped text. All parsing goes through one lazily created SAXBuilder shared by every
 * instance and guarded by the class lock.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.amber.error.WebInvalidPropertyException;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.property.DSXMLPropDesc;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class AmberXmlProperty extends AmberProperty
{
	public AmberXmlProperty(DSXMLPropDesc propDesc, Object value, Locale locale)
	{
		super(propDesc, value, locale);
	}

	public String gets()
	{
		if (value == null) return "";
		
        // multivalued xml
        if(propDesc.isMultiValued() && (value instanceof String[])){
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < ((String[])value).length; i++){
                buf.append(((String[])value)[i]);
                if(i + 1 < ((String[])value).length){
                    buf.append(", ");
                }
            }
            return xss_safe_value(buf.toString());
        }
		
		return xss_safe_value(value.toString());
	}

	public String gets_escaped() 
	{
		if (value == null) {
			return "";
		}

        // multivalued xml
        if(propDesc.isMultiValued() && (value instanceof String[])){
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < ((String[])value).length; i++){
                buf.append(((String[])value)[i]);
                if(i + 1 < ((String[])value).length){
                    buf.append(", ");
                }
            }
            return AmberUtility.escapeValue(buf.toString());
        }
		
		return AmberUtility.escapeValue(value.toString());
	}
	
	public String gets_raw()
	{
		if (value == null) {
			return "";
		}
		
        // multivalued xml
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
		// Multi-valued descriptors are rejected with a RuntimeException before the value is
		// checked, even when the value is null.
		if(propDesc.isMultiValued()){
			throw new RuntimeException("VDFXMLProperty does not yet support multi-valued");
		}
		if ( value != null )
		{
			// Raw text is parsed, so the cleaning done by gets cannot alter the markup first.
			String svalue = gets_raw();
			
			if ( svalue.length() > 0 )
			{
				Element element = new Element(name());
				// The wrapper element is attached before parsing, so when parsing fails the parent
				// keeps an empty wrapper and a WebInvalidPropertyException carries the property
				// name.
				parent.addContent(element);
				element.addContent("\n");
				try
				{
				    Document tempDocument = jdomParse1(new StringReader(svalue));
				    // The root must be detached from the temporary document, because JDOM will not
				    // add an element that still has a parent.
				    element.addContent(tempDocument.detachRootElement());
				}
				catch (JDOMException je)
				{
					je.printStackTrace(System.out);
					throw new WebInvalidPropertyException(name());  // TODO Check if this is the appropriate exception
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace(System.out);
					throw new WebInvalidPropertyException(name());  // TODO Check if this is the appropriate exception
				}
				element.addContent("\n");
				parent.addContent( "\n" );
			}
		}
		return parent;
	}

	public Document jdomParse1(Reader reader) throws JDOMException, IOException
	{
	   synchronized (AmberXmlProperty.class)
	   {
	      // The class lock serializes parsing across all instances and also covers the lazy
	      // creation inside getPrivateSAXBuilder.
	      return getPrivateSAXBuilder().build(reader);
	   }
	}

    /**
     * The builder is created and used only while holding the class lock, so parsing goes
     * through a single shared instance one call at a time.
     */
    static SAXBuilder privateSAXBuilder = null;
	private static SAXBuilder getPrivateSAXBuilder()
	{
	   // Features are set once when the builder is created, so every later parse uses the same
	   // settings.
	   if(privateSAXBuilder == null)
	   {
	        SAXBuilder builder = new SAXBuilder();
	        // keep property values from pulling in external entities or DTDs
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        privateSAXBuilder = builder;
	   }
	   return privateSAXBuilder;
	}

}
