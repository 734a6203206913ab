/*
 * Pairs a property descriptor with one value and a locale, and renders that pair as page text and
 * as JDOM elements for value and schema output. The static createInstance factory switches on the
 * descriptor's numeric type, coerces the raw value (often a form string) to the matching wrapper
 * type, and returns the matching subclass. Other types, and passwords that are not masked, end up
 * as string properties. The three text accessors differ only in treatment: gets cleans,
 * gets_escaped escapes, gets_raw returns the text unchanged. Schema output is built by
 * _addSchemaToJDOM and attached by addSchemaToJDOM, which subclasses may extend.
 */
package com.cymelia.docushare.amber.property;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.error.WebInvalidPropertyException;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSXMLPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Element;
import org.jdom.Namespace;

public class AmberProperty
{
    public static final String STRING = "String";
    public static final String TEXT = "Text";
    public static final String XML = "Xml";
    public static final String BOOLEAN = "Boolean";
	public static final String MENU = "Menu";
    public static final String DATE = "Date";
    public static final String TIME = "Time";
    public static final String INTEGER = "Integer";
    public static final String FLOAT = "Float";	
    public static final String EMAIL = "Email";
	public static final String URL = "URL";
	public static final String LDAP = "LDAP";
	public static final String PASSWORD = "Password";

	/**
	 * Namespace with prefix xsi for the XML Schema instance; dataType uses it to qualify the type
	 * attribute.
	 */
	public static Namespace xsiNamespace;
	static {
		xsiNamespace = Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance");
	}
	
	/**
	 * May hold a wrapper such as Integer or Date, a String, or a String[] for multi-valued string
	 * and xml properties; null means no value.
	 */
	protected Object			value;
	protected DSPropDesc			propDesc;
	protected Locale            locale;


	public AmberProperty(DSPropDesc propDesc, Object value,Locale locale)
	{
		this.propDesc = propDesc;
		this.value = value;
		this.locale = locale;
	}


	public String name()		{ return propDesc.getName(); }

	public String fullname()	{ return propDesc.getFullName(); }

	public String label()
	{
		//The default value is set by "name()".
		String label = null;
		// Any exception from the locale lookup is swallowed, so a missing translation falls back
		// to the name rather than failing the page.
		try
		{
		    label = propDesc.getPropLabel(locale);
		}
		catch(Exception e) {}
		return label != null ? label : name();
	}

	public Object get() 
	{
		return value;
	}
	
	public String gets() 
	{
		// A null value renders as an empty string, never as the text "null".
		if (value == null) {
			return "";
		}

		return xss_safe_value(value.toString());
	}
	
	public String gets_escaped() 
	{
		if (value == null) {
			return "";
		}

		return AmberUtility.escapeValue(value.toString());
	}

	protected String xss_safe_value(String value)
	{
		// Empty input returns before the global switch is read; with the switch off, gets returns
		// the same text as gets_raw for non-null values.
		if(value == null || value.length() == 0)
		{
			return "";
		}
		
		if(AmberUtility.getEnableGetsClean() == false)
		{
			return value;
		}
		

		return AmberUtility.xss_safe_value(value);
	}

	public String gets_raw() 
	{
		// No cleaning or escaping is applied here.
		if (value == null) {
			return "";
		}

		return value.toString();
	}

	public boolean is_system()
	{
		return propDesc.isSystem();
	}

    public String schema_type()
    throws DSException, DSWebException
	{
	    int type = propDesc.getType();
	    // Maps numeric types to schema type names, e.g. a long integer descriptor (23) gives
	    // "long"; string, menu and every other type give "".
	    switch (type) {
	    
	    case 1 : // integer
	        return "integer";
	    case 2 : // float
	        return "double";
	    case 3 : // boolean
	        return "boolean";
	    case 4 : // date
	        return "dateTime";
	    case 22 : // big decimal
	        return "bigdecimal";
	    case 23 : // long integer
	        return "long";
	    default :
			return "";
	    }		
	}
	
    public String dstype()
    {
	    int type = propDesc.getType();
	    // The resulting name is written as the dstype attribute when schema output is
	    // type-decorated.
	    return DSPropTypes.propTypesToString(type);
    }
    	
	public boolean is_read_only()
	{
		return propDesc.isReadOnly();
	}

	public boolean is_external()
	{
	    return propDesc.isExternal();
	}

	public boolean is_external_read_only()
	{
	    return propDesc.isExternalReadonly();
	}
	
	public boolean is_multi_valued()
	{
		return propDesc.isMultiValued();
	}

	public boolean is_required()
	{
		return propDesc.isRequired();
	}

	public boolean is_searchable()
	{
	    return propDesc.isSearchable();
	}

	public boolean is_visible()
	{
	    return propDesc.isVisible();
	}

	public String help()
	{
		String helpText = null;
		// If the lookup throws, the localized "help_unavailable" message from the configuration is
		// used instead; unlike label, a null return from the descriptor is passed through as null.
		try
		{
		    helpText = propDesc.getPropHelpText(locale);
		}
		catch(Exception e) 
		{
	        DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();	        
	        helpText = dsConfig.getMessage("help_unavailable", locale);
		}
		return helpText; 		
	}

    //
    // The following are constructor-like methods
    //

	public static AmberProperty createInstance(DSPropDesc propDesc, Locale locale)
	{
		// The descriptor's default value runs through the same coercion as a caller-supplied
		// value.
		return createInstance(propDesc, propDesc.getDefaultValue(),locale);
	}

	public static AmberProperty createInstance(DSPropDesc propDesc, Object value, Locale locale)
	{
		// Coercion pattern per type: cast to the target type first, and on ClassCastException
		// treat the value as a String, where blank becomes null and other text is parsed. Example
		// for integer: "42" becomes Integer 42, "  " becomes null, and "abc" throws
		// NumberFormatException, which is swallowed so the value stays "abc". A null value passes
		// the first cast and stays null.
		int type = propDesc.getType();
		switch (type)
		{
		case 21 : // xml
		{
		    // A single String on a multi-valued xml descriptor is split on commas without
		    // trimming, so "a, b" gives "a" and " b".
		    if(propDesc.isMultiValued()){
		        if(value instanceof String){
		            if(value != null){
		                String parsingValue = (String) value;
		                String[] values = parsingValue.split(",");
		                value = (Object) values;
		            }
		        }
		    }
			return new AmberXmlProperty
						((DSXMLPropDesc) propDesc, value,locale);
		}

		case 3 : // boolean
		{
			Boolean bValue = null;
			try
			{
				bValue = (Boolean)value;
			}
			catch(Exception e)
			{
				try
				{
					if(((String)value).trim().length() > 0)
					{
						// Boolean parsing is true only for "true" in any case; any other non-blank
						// text such as "yes" becomes false.
						bValue = new Boolean((String)value);
						value = bValue;
					}
					else
					{
						value = (Boolean)null;
					}
				}
				catch(Exception ee) {}
			}

			return new AmberBooleanProperty
						((DSBooleanPropDesc) propDesc, value,locale);
		}
		
		case 20: // menu
			// Menu values are passed through with no coercion.
			return new AmberMenuProperty
						((DSMenuPropDesc) propDesc, value, locale);

		case 1 : // integer
		{
			Integer iValue = null;
			try
			{
				iValue = (Integer)value;
			}
			catch(Exception e)
			{
				try
				{
					if(((String)value).trim().length() > 0)
					{
						iValue = new Integer((String)value);
						value = iValue;
					}
					else
					{
						value = (Integer)null;
					}
				}
				catch(Exception ee) {}
			}

			return new AmberIntegerProperty
						((DSIntegerPropDesc) propDesc, value,locale);
		}

		case 2 : // float
		{
			Float fValue = null;
			try
			{
				fValue = (Float)value;
			}
			catch(Exception e)
			{
				try
				{
					if(((String)value).trim().length() > 0)
					{
						fValue = new Float((String)value);
						value = fValue;
					}
					else
					{
						value = (Float)null;
					}
				}
				catch(Exception ee) {}
			}

			return new AmberFloatProperty
						((DSFloatPropDesc) propDesc, value,locale);
		}

		case 4 : // date
		{
			Date dValue = null;
			try
			{
				// A multi-valued Date[] collapses to its first element; an empty array is kept as
				// the value unchanged.
				if(propDesc.isMultiValued() && (value != null)
				                            && (value instanceof Date[]))
				{
				    if(((Date[])value).length > 0)
			        {
				        dValue = ((Date[])value)[0];
			            value = dValue;
				    }
			    }
			    else
			    {
			        dValue = (Date)value;
			    }
			}
			catch(Exception e)
			{
				try
				{
					if(((String)value).trim().length() > 0)
					{
						// Strings are parsed by GenericUtil.stringToDate using the property's
						// locale.
						value = GenericUtil.stringToDate((String)value,locale);
					}
					else
					{
						value = (Date)null;
					}
				}
				catch(Exception ee) {}
			}

			return new AmberDateProperty
						((DSDatePropDesc) propDesc, value,locale);
		}

		case 22 : // big decimal
		{
			BigDecimal bdValue = null;
			try
			{
				bdValue = (BigDecimal)value;
			}
			catch(Exception e)
			{
				try
				{
					if(((String)value).trim().length() > 0)
					{
						bdValue = new BigDecimal((String)value);
						value = bdValue;
					}
					else
					{
						value = (BigDecimal)null;
					}
				}
				catch(Exception ee) {}
			}

			return new AmberBigDecimalProperty
						((DSBigDecimalPropDesc) propDesc, value,locale);
		}

		case 23 : // long integer
		{
			Long lValue = null;
			try
			{
				lValue = (Long)value;
			}
			catch(Exception e)
			{
				try
				{
					if(((String)value).trim().length() > 0)
					{
						lValue = new Long((String)value);
						value = lValue;
					}
					else
					{
						value = (Long)null;
					}
				}
				catch(Exception ee) {}
			}

			return new AmberLongIntegerProperty
						((DSLongIntegerPropDesc) propDesc, value,locale);
		}
		
		case 13: // password
		{
		    try
		    {
		        // A non-empty password is replaced by one asterisk per character, e.g. "abc"
		        // becomes "***". A null or empty value, or a non-String value whose
		        // ClassCastException is swallowed, reaches the break and the generic string path
		        // below with its original value.
		        String temp = (String)value;
		    
		        StringBuffer buf = new StringBuffer();
		    
		        if(temp != null && temp.length() > 0)
		        {
		            for(int k = 0; k < temp.length(); k++)
		            {
		                buf.append("*");
		            }
		            
		            value = buf.toString();
		            return new AmberStringProperty
						((DSStringPropDesc) propDesc, value,locale);
				}
			}			
			catch(Exception e) {}
		            
			break;
		}
						
		// Every remaining type goes to the generic string path.
		default :
			break;
		}

		// A single String on a multi-valued descriptor is split on commas into a String[], which
		// the string subclass joins back with ", " for display.
		if(propDesc.isMultiValued()){
            if(value instanceof String && value != null){
                String parsingValue = (String) value;
                String[] values = parsingValue.split(",");
                value = (Object) values;
            }
        }
		// The descriptor must be a DSStringPropDesc, or the cast throws ClassCastException.
		return new AmberStringProperty
					((DSStringPropDesc) propDesc, value,locale);
	}

	public Element addToJDOM(Element parent)
	throws WebInvalidPropertyException
	{
		// A null value adds nothing. Otherwise one element named after the property holds the
		// cleaned text from gets, followed by a newline text node.
		if ( value != null )
		{
		    parent.addContent( JDOMUtil.addContentXML10(new Element(name()),gets()) );
	        parent.addContent( "\n" );
		}
		return parent;
	}


 	/**
	* Builds the schema element describing this property.
	* @param wantHelp	Whether you want help or not.
	*/
	protected Element _addSchemaToJDOM (boolean wantHelp, boolean typeDecorate)
	{

		// Builds a property element: a name attribute, multivalued and required attributes only
		// when true, xsi:type and dstype when typeDecorate is set, a label child, and a help child
		// only when wantHelp is set.
		Element element = new Element("property");
		element.setAttribute("name", name());
		if ( is_multi_valued() ) element.setAttribute("multivalued",Boolean.TRUE.toString());
		if ( is_required() ) element.setAttribute("required",Boolean.TRUE.toString());

		if (typeDecorate) {
		    dataType(element);
		    element.setAttribute("dstype",dstype());
		}

		Element label = new Element("label");
		label.addContent(label());
		element.addContent(label);
		if ( wantHelp)
		{
			Element help = new Element("help");
			help.addContent(help());
			element.addContent(help);
		}
		return element;
	}

	/**
	* Adds the schema element describing this property to the parent.
	* @param wantHelp	Whether you want help or not.
	*/
	public Element addSchemaToJDOM (Element parent, boolean wantHelp, boolean typeDecorate)
	{
		// Subclasses that add children call _addSchemaToJDOM directly so they can extend the
		// element before it is attached.
		Element element = _addSchemaToJDOM (wantHelp, typeDecorate);
		parent.addContent(element);
		parent.addContent( "\n" );
		return parent;
	}
	
    public void dataType(Element element) {
        // type 15 is the URL property type
        if ( 15 == propDesc.getType()) {
            // Only the URL type gets anyURI; every other type, numbers included, is labelled
            // string, and the finer names from schema_type are not used here.
            element.setAttribute("type", "anyURI", xsiNamespace);
    	} else {
            element.setAttribute("type", "string", xsiNamespace);
    	}
    }
}
