package jp.co.beltelio.docushare.amber.object;

import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

abstract public class VDFXMLProxyObjectImpl
    extends VDFProxyObjectImpl
    implements VDFXMLProxyObject
{
	/**
		Cached string form of the XML object.
	*/
	protected String xmlString;
	
    /**
     * The node that XPath expressions run against and that toExternalForm serializes.
     */
    abstract public Object getContext();
    abstract public Object getJDOMObject();
    
    /**
        Create the string representation of the XML object this
        object holds.
		Results are cached after the first call.
    @return External form of XML (omits prologue)
    */    
    public String toExternalForm() throws DSWebException {
		// The cache is filled once and never cleared, so later changes to the wrapped JDOM node
		// are not reflected in the returned string.
		if (xmlString == null) {
			Object o = getContext();
			// An attribute has no markup of its own, so its bare value is used instead of
			// serialized XML.
			if (o instanceof org.jdom.Attribute) {
				xmlString = ((org.jdom.Attribute)o).getValue();
		} else {
			XMLOutputter outputter = null;
			{
				Format f = null;
				// Raw format keeps whitespace as it is in the tree; only line breaks are
				// normalized to a single newline.
				f = org.jdom.output.Format.getRawFormat();
				f.setLineSeparator("\n");
				// Leaving the declaration out lets the result be embedded inside other markup.
				f.setOmitDeclaration(true);
				outputter = new XMLOutputter(f);
			}
			
			if (o instanceof org.jdom.Document) {
				xmlString = outputter.outputString((org.jdom.Document)o);
			} else if (o instanceof org.jdom.Element) {
				xmlString = outputter.outputString((org.jdom.Element)o);
			} else if (o instanceof org.jdom.Attribute) {
				xmlString = ((org.jdom.Attribute)o).getValue();
			} else if (o instanceof org.jdom.CDATA) {
				xmlString = outputter.outputString((org.jdom.CDATA)o);
			} else if (o instanceof org.jdom.Comment) {
				xmlString = outputter.outputString((org.jdom.Comment)o);
			} else if (o instanceof org.jdom.DocType) {
				xmlString = outputter.outputString((org.jdom.DocType)o);
			} else if (o instanceof org.jdom.EntityRef) {
				xmlString = outputter.outputString((org.jdom.EntityRef)o);
			} else if (o instanceof org.jdom.ProcessingInstruction) {
				xmlString = outputter.outputString((org.jdom.ProcessingInstruction)o);
			} else if (o instanceof org.jdom.Text) {
				xmlString = outputter.outputString((org.jdom.Text)o);
			} else {
				// Any other context type is a programming error, reported unchecked rather than as
				// a DSWebException.
				throw new RuntimeException("dunno what to do with JDOM object of type "+o.getClass().getName()+": "+o);
			}
		}
			
		}
		String x = xmlString;
		return x;
    }
    
    /**
        Execute an XPath on the context of the document (or an
        abbreviation if you know what you're doing, i.e. <code>//book</code>)
        and return a string. This is like the standard
        XPath <code>string()</code> function.
        
    	@return Results of XPath
    	@exception DSWebException: System error, session closed
    	@exception VDFInvalidArgumentException: badly formed XPath
    */
    public String valueOf(Map args)
      throws DSWebException
    {
    // The "xpath" key holds the expression; every other key in the map is taken as a namespace
    // prefix, see addNamespaces.
    String locationpath = (String)args.get("xpath");
      if (locationpath == null) {
        throw new VDFInvalidArgumentException("xpath",null);
      }
      try {
        XPath xpath = XPath.newInstance(locationpath);
        addNamespaces(xpath,args);
        return xpath.valueOf(getContext());
      } catch (JDOMException jex) {
        // Parse and evaluation failures are both reported as a bad "xpath" argument, naming the
        // calling method.
        throw new VDFInvalidArgumentException("xpath",locationpath,jex,"valueOf");
      }      
    }
    public String urlEscapedValueOf(Map args)
      throws DSWebException
    {
    // Same argument map as valueOf; the three optional escape keys are passed through as they are,
    // possibly null.
    String value = valueOf(args);
    StringBuffer sb = new StringBuffer();
      Utils.append_or_escape_url(sb,value,
        (String)args.get("slashEscape"),
        (String)args.get("spaceSpecial"),
        (String)args.get("otherSpecial"));
      return sb.toString();
    }
    public String entityEscapedValueOf(Map args)
      throws DSWebException
    {
    String value = valueOf(args);
    StringBuffer sb = new StringBuffer();
      Utils.append_or_escape_text(sb,value);
      return sb.toString();
    }    
    /**
        Execute an XPath on the context of the document (or an
        abbreviation if you know what you're doing, i.e. <code>//book</code>)
        and return a number. This is like the standard
        XPath <code>number()</code> function.
        
    	@return Results of XPath
    	@exception DSWebException: System error, session closed
    	@exception VDFInvalidArgumentException: badly formed XPath
    */
    public Number numberValueOf(Map args)
      throws DSWebException
    {
    String locationpath = (String)args.get("xpath");
      if (locationpath == null) {
        throw new VDFInvalidArgumentException("xpath",null);
      }
      try {
        XPath xpath = XPath.newInstance(locationpath);
        addNamespaces(xpath,args);
        return xpath.numberValueOf(getContext());
      } catch (JDOMException jex) {
        throw new VDFInvalidArgumentException("xpath",locationpath,jex,"numberValueOf");
      }
    }
    /**
        Execute an XPath on the context of the document (or an
        abbreviation if you know what you're doing, i.e. <code>//book</code>)
        and return a number. This is like the standard
        XPath <code>number()</code> function.
        This method makes certain that the result is in integer form.
        
    	@return Results of XPath
    	@exception DSWebException: System error, session closed
    	@exception VDFInvalidArgumentException: badly formed XPath
    */
    public Integer intValueOf(Map args)
      throws DSWebException
    {
    String locationpath = (String)args.get("xpath");
      if (locationpath == null) {
        throw new VDFInvalidArgumentException("xpath",null);
      }
      try {
        XPath xpath = XPath.newInstance(locationpath);
        addNamespaces(xpath,args);
        // A fractional result is truncated toward zero by intValue, e.g. 2.9 becomes 2 and -2.9
        // becomes -2.
        Number o = xpath.numberValueOf(getContext());
        if (o == null) {
          return null;
        }
        return new Integer(o.intValue());
      } catch (JDOMException jex) {
        throw new VDFInvalidArgumentException("xpath",locationpath,jex,"intValueOf");
      }
    }
    
    /**
        Executes an XPath on the context of the document (or an
        abbreviation if you know what you're doing, i.e. <code>//book</code>)
        and returns a single object in the tree or null. The
        return type will be a VDF* XML object
        
    	@return Results of XPath or null
    	@exception DSWebException: System error, session closed
    	@exception VDFInvalidArgumentException: badly formed XPath
    */
    public Object selectSingleNode(Map args)
      throws DSWebException
    {
    String locationpath = (String)args.get("xpath");
      if (locationpath == null) {
        throw new VDFInvalidArgumentException("xpath",null);
      }
      try {
        XPath xpath = XPath.newInstance(locationpath);
        addNamespaces(xpath,args);
        // Raw JDOM results are wrapped before leaving this class, so callers only see proxy
        // objects, numbers or strings.
        Object result = xpath.selectSingleNode(getContext());
        return sanitizeJDOMObject(result);
      } catch (JDOMException jex) {
        throw new VDFInvalidArgumentException("xpath",locationpath,jex,"selectSingleNode");
      }    
    }
    /**
        Executes an XPath on the context of the document (or an
        abbreviation if you know what you're doing, i.e. <code>//book</code>)
        and returns an iterator over the objects in the tree. Each
        object is returned as a VDF* XML object.
        
    	@return Results of XPath
    	@exception DSWebException: System error, session closed
    	@exception VDFInvalidArgumentException: badly formed XPath
    */
    public VDFListIterator selectNodes(Map args)
      throws DSWebException
    {
    String locationpath = (String)args.get("xpath");
      if (locationpath == null) {
        throw new VDFInvalidArgumentException("xpath",null);
      }
      try {
        XPath xpath = XPath.newInstance(locationpath);
        addNamespaces(xpath,args);
        // Wrapping is lazy: each node is converted as the iterator reaches it, not when the list
        // is built.
        return new VDFListIterator(xpath.selectNodes(getContext()).listIterator()) {
          public Object sanitize(Object o) {
            return sanitizeJDOMObject(o);
          }
        };
      } catch (JDOMException jex) {
        throw new VDFInvalidArgumentException("xpath",locationpath,jex,"selectNodes");
      }
    }    
	/**
	 * Maps an XPath result to its proxy type; null stays null. Numbers and strings from non-node
	 * expressions pass through unchanged. CDATA is caught by the Text branch, since it is a Text
	 * subclass.
	 */
	protected Object sanitizeJDOMObject(Object o) {
		if (o == null) {
			return null;
		} else if (o instanceof org.jdom.Document) {
			return new VDFXMLDocumentProxyObjectImpl((org.jdom.Document)o);
		} else if (o instanceof org.jdom.Element) {
			return new VDFXMLElementProxyObjectImpl((org.jdom.Element)o);
		} else if (o instanceof org.jdom.Attribute) {
			return new VDFXMLAttributeProxyObjectImpl((org.jdom.Attribute)o);
		} else if (o instanceof org.jdom.Text) {
			return new VDFXMLTextProxyObjectImpl((org.jdom.Text)o);
		} else if (o instanceof org.jdom.Comment) {
			return new VDFXMLCommentProxyObjectImpl((org.jdom.Comment)o);
		} else if (o instanceof Number) {
			return o;
		} else if (o instanceof String) {
			return o;
		} else {
			// Processing instructions, doc types and entity refs have no proxy and end up here.
			throw new RuntimeException("VDFXMLProcessingInstructionProxyObjectImpl: Unsupported what to do with JDOM object of type "+o.getClass().getName()+": "+o);
		}
	}
    
    /**
     * Every map entry except "xpath" is registered as prefix to URI, so the map must not carry
     * other keys. A non-String value fails the cast.
     */
    protected void addNamespaces(XPath xpath,Map namespaces) {
        for (Iterator it = namespaces.keySet().iterator(); it.hasNext(); ) {
            String prefix = (String) (String)it.next();
            if (prefix.equals("xpath")) {
                continue;
            }
            String uri = (String) (String)namespaces.get(prefix);
            xpath.addNamespace(prefix,uri);
        }
    }     
}
