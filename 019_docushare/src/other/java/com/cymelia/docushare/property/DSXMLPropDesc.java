/*
 * Describes an XML-valued metadata property on top of DSPropDesc. The constructors pass a fixed
 * type code and the flags to the superclass, then turn any default value into a String or String
 * array that matches the multi-valued setting. isValidValue and isValidDefaultValue check that a
 * value has the right Java shape and, when alwaysWellFormed is set, that it parses as XML.
 * getIndexableValue turns a stored XML string into space-separated text for indexing. It reads the
 * XPath given to setIndexableValuePath on every call.
 */
package com.cymelia.docushare.property;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public final class DSXMLPropDesc extends DSPropDesc {
    
    /**
     * XPath used by getIndexableValue to pick the nodes whose text is indexed; null or "/" means
     * the whole root element is read.
     */
    private String xPathExpression = null;
	/**
	 * When false, xmlVerify accepts any string, so validation only checks the value's Java type.
	 */
	private boolean alwaysWellFormed;

    /**
     * Single-valued, well-formedness enforced, no default, copyOnChangeClass false and
     * useDefinedOrder true; runs through the public 14-argument constructor and then the private
     * one.
     */
    public DSXMLPropDesc (
        String name,
        String label,
        boolean system,
        boolean automatic,   
        boolean indexed,
        boolean searchable,
        boolean viewable,
        boolean displayed,
        boolean virtual,
        boolean valueRequested)
    {
        this(
            name,
            label,
            system,
            automatic,
            indexed,
            searchable,
            viewable,
            displayed,
            virtual,
            valueRequested,
            true,
            (Object) null,
            false,
            true);
    }

     /**
      * Same defaults as the constructor above, except that the caller chooses whether values must
      * be well formed.
      */
     public DSXMLPropDesc (
        String name,
        String label,
        boolean system,
        boolean automatic,   
        boolean indexed,
        boolean searchable,
        boolean viewable,
        boolean displayed,
        boolean virtual,
        boolean valueRequested,
        boolean alwaysWellFormed)
    {
        this(
            name,
            label,
            system,
            automatic,
            indexed,
            searchable,
            viewable,
            displayed,
            virtual,
            valueRequested,
            alwaysWellFormed,
            (Object) null,
            false,
            true);
    }
    
    /**
     * Lets the caller choose multiValued; uses the shorter superclass constructor and sets no
     * default value.
     */
    public DSXMLPropDesc (
        String name,
        String label,
        boolean system,
        boolean automatic,   
        boolean multiValued,
        boolean indexed,
        boolean searchable,
        boolean viewable,
        boolean displayed,
        boolean virtual,
        boolean valueRequested,
    	boolean alwaysWellFormed)
    {
        // 21 is the property type code that every constructor in this class passes to DSPropDesc.
        super(
        	21,
        	name,
        	label,
        	system,
        	automatic,
        	multiValued,
        	indexed,
        	searchable,
        	viewable,
        	displayed,
        	virtual,
        	valueRequested);
        	
        this.alwaysWellFormed = alwaysWellFormed;
    }

	/**
	* Public constructor for XML metadata properties which may be multi valued.
	*/
    public DSXMLPropDesc (
        String name,
        String label,
        boolean system,
        boolean automatic,   
        boolean multiValued,
        boolean indexed,
        boolean searchable,
        boolean viewable,
        boolean displayed,
        boolean virtual,
        boolean valueRequested,
    	boolean alwaysWellFormed,
        Object defaultValue,
    	boolean copyOnChangeClass,
    	boolean useDefinedOrder)
    {
        // The superclass gets a null default, so the conversion below alone decides the stored
        // shape.
        super(
        	21,
        	name,
        	label,
        	system,
        	automatic,
        	multiValued,
        	indexed,
        	searchable,
        	viewable,
        	displayed,
        	virtual,
        	valueRequested,
            	null,
        	copyOnChangeClass,
        	useDefinedOrder);
        	
        	this.alwaysWellFormed = alwaysWellFormed;
        	this.multiValued = multiValued;
        	
        	if (defaultValue != null) {
        	    
    	    	// Multi-valued defaults are stored as a one-element array: "<a/>" becomes
    	    	// {"<a/>"}, and {"<a/>","<b/>"} keeps only "<a/>"; an empty array or any other
    	    	// type leaves the default unset.
    	    	if ( multiValued ) {
		    	    if ( defaultValue instanceof String) {
			    	setDefaultValue(new String[] {(String)defaultValue});
		    	    }
		    	    else if ( defaultValue instanceof String[] && ((String[])defaultValue).length > 0) { 
					setDefaultValue(new String[] {((String[])defaultValue)[0]});
				}
		    }
    	    	else {
		    	    // Single-valued defaults become one string: a String is kept, a String array
		    	    // gives its element 0, and any other type gives an empty string.
		    	    if ( defaultValue instanceof String) {
			    	setDefaultValue(defaultValue);
		    	    }
		    	    else if ( defaultValue instanceof String[]) {
			    	setDefaultValue(((String[])defaultValue)[0]);
		    	    }
		    	    else {
					setDefaultValue(new String());
				}
		    }
		}
    }

    /**
     * Single-valued, with a caller-chosen well-formedness flag and default; copyOnChangeClass is
     * false and useDefinedOrder is true.
     */
    public DSXMLPropDesc (
        String name,
        String label,
        boolean system,
        boolean automatic,   
        boolean indexed,
        boolean searchable,
        boolean viewable,
        boolean displayed,
        boolean virtual,
        boolean valueRequested,
    	boolean alwaysWellFormed,
        Object defaultValue)
    {
        this(
            name,
            label,
            system,
            automatic,
            indexed,
            searchable,
            viewable,
            displayed,
            virtual,
            valueRequested,
            alwaysWellFormed,
            defaultValue,
            false,
            true);
    }

	/**
	* Public constructor for XML metadata properties
	*/
    public DSXMLPropDesc (
        String name,
        String label,
        boolean system,
        boolean automatic,   
        boolean indexed,
        boolean searchable,
        boolean viewable,
        boolean displayed,
        boolean virtual,
        boolean valueRequested,
    	boolean alwaysWellFormed,
        Object defaultValue,
    	boolean copyOnChangeClass,
    		boolean useDefinedOrder)
    {
	// Passes ignoreDefaultCheck as false, so the default goes through the conversion in the
	// private constructor rather than being stored raw.
	this(
            name,
            label,
            system,
            automatic,   
            indexed,
            searchable,
            viewable,
            displayed,
            virtual,
            valueRequested,
            alwaysWellFormed,
            defaultValue,
	    false,
	    copyOnChangeClass,
	    useDefinedOrder);
    }

	/**
	* Private constructor for XML metadata properties
	* with extra ignoreDefaultCheck argument. When it is true
	* the default value is stored as given, without conversion.
        */
    private DSXMLPropDesc (
        String name,
        String label,
        boolean system,
        boolean automatic,   
        boolean indexed,
        boolean searchable,
        boolean viewable,
        boolean displayed,
        boolean virtual,
        boolean valueRequested,
	boolean alwaysWellFormed,
        Object defaultValue,
	boolean ignoreDefaultCheck,
    	boolean copyOnChangeClass,
    	boolean useDefinedOrder)
    {
        // Always passes false as the multiValued argument to the superclass.
        super(
        	21,
        	name,
        	label,
        	system,
        	automatic,
        	false,
        	indexed,
        	searchable,
        	viewable,
        	displayed,
        	virtual,
        	valueRequested,
            	null,
        	copyOnChangeClass,
        	useDefinedOrder);
        	
        	this.alwaysWellFormed = alwaysWellFormed;
        	
        	if (defaultValue != null) {
        	    
	    	// Stores the default directly, skipping setDefaultValue and every conversion below.
	    	if (ignoreDefaultCheck) {
		    	this.defaultValue= defaultValue;
	    	}
    	    	else if ( this.multiValued ) {
		    	    // Same conversion as in the multi-valued public constructor, except that an
		    	    // object of another type yields an empty array instead of leaving the default
		    	    // unset.
		    	    if ( defaultValue instanceof String) {
			    	setDefaultValue(new String[] {(String)defaultValue});
		    	    }
		    	    else if ( defaultValue instanceof String[]) { 
					setDefaultValue(new String[] {((String[])defaultValue)[0]});
				}
				else {
					setDefaultValue(new String[0]);
				}
		    }
    	    	else {
		    	    if ( defaultValue instanceof String) {
			    	setDefaultValue(defaultValue);
		    	    }
		    	    else if ( defaultValue instanceof String[]) {
			    	setDefaultValue(((String[])defaultValue)[0]);
		    	    }
		    	    else {
					setDefaultValue(new String());
				}
		    }
		}
    }


	public boolean isAlwaysWellFormed() {
		return alwaysWellFormed;
	}


	/**
	 * Accepts only the shape matching isMultiValued: a String array whose every element passes
	 * xmlVerify (an empty array passes), or a single String; null and other types are rejected.
	 */
	@Override
	public boolean isValidValue(Object val) {
		
		if (isMultiValued()) {
			
			if (val instanceof String[]) {
				String[] valStrArr = (String[])val;
				for (int i=0; i<valStrArr.length; i++) {
				
					if (!xmlVerify(valStrArr[i])) {
						return false;
					}
				}
				return true;
			}
			else {
				return false;
			}
		}
		else {
			
			if (val instanceof String) {
				return xmlVerify((String)val);
			}
			else {
				return false;
			}
		}
	}
	
	private boolean xmlVerify(String val) {

		if (!alwaysWellFormed) return true;	
				
		// Check for "empty" whitespace value.
		  if (!isRequired()) {
	    	  // Optional properties accept an empty value or one made only of spaces, tabs, CR and
	    	  // LF, so " \n\t" passes without parsing; a required property sends such text to the
	    	  // parser, which rejects it because it has no root element.
	    	  if (val.length() == 0) return true;
	    	  
	    	  StringBuffer stringCopy = new StringBuffer();
	    	  for (int i=0; i<val.length(); i++) { 
	            String nextChar = val.substring(i,i+1);
	            if ((!nextChar.equals("\n")) &&
	                 (!nextChar.equals("\r")) &&
	                 (!nextChar.equals("\t")) &&
	                 (!nextChar.equals(" "))) {
	                stringCopy.append(nextChar);
	            } 
	    	  }
	    	  if (stringCopy.toString().length() == 0) return true;
		}
		
		  try {
			  // Uses the named Xerces SAX parser with external general and parameter entities and
			  // external DTD loading switched off, so the parse reads only the given string.
			  XMLReader r = XMLReaderFactory.createXMLReader ("org.apache.xerces.parsers.SAXParser");
			  // Do not resolve external entities or load external DTDs
			  r.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			  r.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			  InputSource inputSource = new InputSource(new StringReader(val));
			  r.parse (inputSource);
			  return true;
		  } catch (Exception e) {
			  // Any exception, including failure to create the reader, counts as not well formed:
			  // "<a>x</a>" passes while "<a>" fails.
			  return false;
		  }
	}
	
	
	@Override
	public boolean isValidDefaultValue(Object val) {
 	    
 	    // Defaults face the same checks as instance values, so when alwaysWellFormed is set a
 	    // default must also parse.
 	    return isValidValue(val);
	}
	
	@Override
	public Object getDefaultValue()  {
	    
	    // Returns a fresh array holding at most the first stored element, so callers cannot change
	    // the stored array through the result; a null or empty default yields an empty array.
	    if (isMultiValued()) {
	    
	    	Object[] dv = (Object[])defaultValue;
	    	if (defaultValue == null || dv.length == 0) {
				return new String[0];
				}
				else {
					String dvVal = (String)dv[0];
					String[] newDefaultValue = new String[1];
					newDefaultValue[0] = dvVal;
					return newDefaultValue;
				}
		}
		else {
		    	// The single-valued default is returned as stored, which may be null.
		    	return defaultValue;
		}
	}
    

	/**
	* Set an XPath expression which will be used to find the
	* indexable wordbag value within the XML instance of this
	* property when indexing. When unset or "/", the indexable
	* wordbag value is taken from the root node of the XML instance.
	*/
	public void setIndexableValuePath(String xPathExpression) {
		this.xPathExpression = xPathExpression;
	}
	
	/**
	* Get the XPath expression which will be used to find the
	* indexable wordbag value within the XML instance of this
	* property when indexing.
	*
	* @return	String xPath expression
	*/
	public String getIndexableValuePath() {
		return xPathExpression;
	}
	
	/**
	* Get the indexable version of this property's value from
	* an instance value
	*
	* @param	instancePropertyValue the value from the instance
	* @return	Object the indexable value
	*/
	@Override
	public Object getIndexableValue(Object instancePropertyValue) {
	
	  try {
			// The value must be a String; a null document, a JDOMException or an IOException makes
			// the method return null instead of text.
			Document doc = JDOMUtil.jdomParse((String)instancePropertyValue);
			if (doc == null) return null;

			StringBuffer sb = new StringBuffer();
			// Example: for <a x="1">hi<b>there</b></a> with no path the result is "hi there ",
			// because attributes are not element content; the path //@x instead gives "1 ".
			if (xPathExpression != null && !xPathExpression.equals("/"))  
			{
				XPath xpath = XPath.newInstance(xPathExpression);			
				List nodes = xpath.selectNodes(doc);

				for (Iterator iter = nodes.iterator(); iter.hasNext();) {
					
					Object node = iter.next();
					
					if (node instanceof Element) {
						appendNodeText(sb, (Element)node);
					}
					else if (node instanceof Attribute) {
						appendNodeText(sb, (Attribute)node);
					}
					else if (node instanceof Comment) {
						appendNodeText(sb, (Comment)node);
					}
					else if (node instanceof Text) {
						appendNodeText(sb, (Text)node);
					}
					else {
						// XPath results other than these four node kinds, such as numbers or
						// strings from a function expression, stop indexing with an exception that
						// names the expression and the input.
						throw new RuntimeException("unknown result from xpath: " + xPathExpression + " object type: " 
							+ node.getClass() + " input " + (String)instancePropertyValue);
					}
				}
			}
			else
			{ 
				appendNodeText(sb, doc.getRootElement());
			}

			return (sb.toString());
		} catch (JDOMException je) {
			return null;
		} catch (IOException ioe) {
		    return null;
		}
	}
	
	/**
	 * Recurses depth first through child content, so text comes out in document order; CDATA
	 * sections are Text subclasses in JDOM and take the Text branch.
	 */
	private void appendNodeText(StringBuffer sb, Element element) {
		
		List nodes = element.getContent();
		
				for (Iterator iter = nodes.iterator(); iter.hasNext();) {
					
					Object node = iter.next();
					
					if (node instanceof Element) {
						appendNodeText(sb, (Element)node);
					}
					else if (node instanceof Attribute) {
						appendNodeText(sb, (Attribute)node);
					}
					else if (node instanceof Comment) {
						appendNodeText(sb, (Comment)node);
					}
					else if (node instanceof Text) {
						appendNodeText(sb, (Text)node);
					}
					else {
					
						throw new RuntimeException("unknown result from xpath: " + xPathExpression + " object type: " + node.getClass());
					}
				}
			}
	
	/**
	 * Each leaf adds its value and then one space so adjacent pieces never run together, which
	 * leaves a trailing space on the result.
	 */
	private void appendNodeText(StringBuffer sb, Attribute attribute) {
		sb.append(attribute.getValue());
			sb.append(" ");
		}
	
	private void appendNodeText(StringBuffer sb, Comment comment) {
		sb.append(comment.getValue());
			sb.append(" ");
		}
	
	private void appendNodeText(StringBuffer sb, Text text) {
		sb.append(text.getValue());
			sb.append(" ");
		}
}
