/*
 * Evaluates XPath expressions against a JDOM node and serializes that node for templates;
 * subclasses supply the node through getContext. toExternalForm renders the context into xmlString
 * once and returns that cached string afterwards. Each XPath member reads the expression from the
 * "xpath" map key, registers every other key as a namespace prefix through addNamespaces, and
 * evaluates it against getContext. Node results are wrapped by sanitizeJDOMObject into proxy
 * objects, while numbers and strings are returned as they are.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.amber.util.AmberUtility;

import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.JDOMException;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * VDFXMLProxyObject implementation.
 *
 * Provides a basis for VDFXML* objects.
 * Unless otherwise stated, these objects return null for null
 * input to a member.  When an object is given, a VDFProxyObject is
 * returned, or, if the member returns a scalar, the scalar itself.
 */
public abstract class VDFXMLProxyObjectImpl extends VDFProxyObjectImpl
                                            implements VDFXMLProxyObject
{
    /**
     * The XML string representing this object.
     */
    protected String xmlString;

    /**
     * Returns the JDOM object we represent.
     */
    public abstract Object getJDOMObject() ;


    /**
     * The context is almost always the jdomobject.
     */
    public abstract Object getContext();


    /**
     * {@inheritDoc}
     */
    public String toExternalForm() throws DSWebException
    {
        // The string is built only while xmlString is null, so once set it is returned unchanged
        // on every later call, even if the node has changed since.
        if (xmlString == null) {
            Object o = getContext();
            // An attribute gives its bare value rather than name="value" markup, and is handled
            // before any formatter is built.
            if (o instanceof Attribute) {
                xmlString = ((Attribute) o).getValue();
            } else {
                XMLOutputter outputter = null;
                Format format = null;
                // Retain whitespace.
                format = Format.getRawFormat();
                // Use plain newlines as line separators.
                format.setLineSeparator("\n");
                // Leave out the XML declaration.
                format.setOmitDeclaration(true);
                // A new outputter is built on each first call, with raw whitespace, "\n"
                // separators and no XML declaration.
                outputter = new XMLOutputter(format);
                if (o instanceof Document) {
                    xmlString = outputter.outputString((Document)o);
                } else if (o instanceof Element) {
                    xmlString = outputter.outputString((Element)o);
                } else if (o instanceof Attribute) {
                    // attribute value
                    xmlString = ((Attribute)o).getValue();
                } else if (o instanceof CDATA) {
                    xmlString = outputter.outputString((CDATA) o);
                } else if (o instanceof Comment) {
                    xmlString = outputter.outputString((Comment) o);
                } else if (o instanceof DocType) {
                    xmlString = outputter.outputString((DocType) o);
                } else if (o instanceof EntityRef) {
                    xmlString = outputter.outputString((EntityRef) o);
                } else if (o instanceof ProcessingInstruction) {
                    xmlString = outputter.outputString((ProcessingInstruction) o);
                } else if (o instanceof Text) {
                    // text node
                    xmlString = outputter.outputString((Text)o);
                } else {
                    // Any other context type ends here with an unchecked exception; a null context
                    // reaches this branch too, and o.getClass() then throws a
                    // NullPointerException.
                    throw new RuntimeException("dunno what to do with JDOM object of type "
                        + o.getClass().getName() + ": " + o);
                }
            }
        }
        return xmlString;
    }


    /************************ Member Functions ****************/

    

    /**
    * {@inheritDoc}
    */
    public String valueOf(Map args)
        throws DSWebException
    {
        // The expression must be given under the "xpath" key; without it the argument exception
        // carries a null value.
        String locationpath = (String)args.get("xpath");
        if (locationpath == null) {
            throw new VDFInvalidArgumentException("xpath", null);
        }
        try {
            XPath xpath = XPath.newInstance(locationpath);
            // The same map is passed on, so every entry other than "xpath" becomes a prefix
            // binding; for example {xpath: "x:title", x: "urn:a"} binds x to urn:a before
            // evaluation.
            addNamespaces(xpath, args);
            return xpath.valueOf(getContext());
        } catch (JDOMException jex) {
            // Compile and evaluation errors are both wrapped, and the member name is recorded with
            // the rejected expression.
            throw new VDFInvalidArgumentException("xpath", locationpath, jex, "valueOf");
        }
    }



    /**
    * {@inheritDoc}
    */
    public String urlEscapedValueOf(Map args)
        throws DSWebException
    {
        String value = valueOf(args);
        StringBuffer sb = new StringBuffer();
        // The three optional keys are passed as strings and may be null; because they sit in the
        // same map, valueOf has already registered them as namespace prefixes too.
        Utils.append_or_escape_url(sb, value, (String)args.get("slashEscape"),
                                    (String)args.get("spaceSpecial"),
                                    (String)args.get("otherSpecial"));
        return sb.toString();
    }



    /**
    * {@inheritDoc}
    */
    public String entityEscapedValueOf(Map args)
        throws DSWebException
    {
        String value = valueOf(args);
        StringBuffer sb = new StringBuffer();
        // Entity escaping runs first, and the escaped result is then passed through
        // AmberUtility.untagify_entity.
        Utils.append_or_escape_text(sb, value);
        String strSb = sb.toString();
        return AmberUtility.untagify_entity(strSb);
    }



    /**
    * {@inheritDoc}
    */
    public Number numberValueOf(Map args)
        throws DSWebException
    {
        String locationpath = (String)args.get("xpath");
        if (locationpath == null) {
            throw new VDFInvalidArgumentException("xpath", null);
        }
        try {
            XPath xpath = XPath.newInstance(locationpath);
            addNamespaces(xpath, args);
            // The result follows XPath number() conversion, so a string that is not numeric gives
            // NaN rather than an exception.
            return xpath.numberValueOf(getContext());
        } catch (JDOMException jex) {
            throw new VDFInvalidArgumentException("xpath", locationpath, jex, "numberValueOf");
        }
    }



    /**
    * {@inheritDoc}
    */
    public Integer intValueOf(Map args)
        throws DSWebException
    {
        String locationpath = (String)args.get("xpath");
        if (locationpath == null) {
            throw new VDFInvalidArgumentException("xpath", null);
        }
        try {
            XPath xpath = XPath.newInstance(locationpath);
            addNamespaces(xpath, args);
            Number o = xpath.numberValueOf(getContext());
            if (o == null) {
                return null;
            }
            // intValue truncates toward zero, so 3.7 gives 3 and -3.7 gives -3, and under Java's
            // narrowing rules NaN gives 0.
            return new Integer(o.intValue());
        } catch (JDOMException jex) {
            throw new VDFInvalidArgumentException("xpath", locationpath, jex, "intValueOf");
        }
    }



    /**
    * {@inheritDoc}
    */
    public Object selectSingleNode(Map args)
        throws DSWebException
    {
        String locationpath = (String)args.get("xpath");
        if (locationpath == null) {
            throw new VDFInvalidArgumentException("xpath", null);
        }
        try {
            XPath xpath = XPath.newInstance(locationpath);
            addNamespaces(xpath, args);
            // Only the first matching node is taken, and it is wrapped the same way as the results
            // of selectNodes.
            Object result = xpath.selectSingleNode(getContext());
            return sanitizeJDOMObject(result);
        } catch (JDOMException jex) {
            throw new VDFInvalidArgumentException("xpath", locationpath, jex, "selectSingleNode");
        }
    }



    /**
    * {@inheritDoc}
    */
    public VDFListIterator selectNodes(Map args)
        throws DSWebException
    {
        String locationpath = (String)args.get("xpath");
        if (locationpath == null) {
            throw new VDFInvalidArgumentException("xpath", null);
        }
        try {
            XPath xpath = XPath.newInstance(locationpath);
            addNamespaces(xpath, args);
            // The iterator runs over the raw result list, and the anonymous subclass supplies
            // sanitize as sanitizeJDOMObject so that items can be wrapped in proxies.
            return new VDFListIterator(xpath.selectNodes(getContext()).listIterator()) {
                public Object sanitize(Object o) { return sanitizeJDOMObject(o); }
            };
        } catch (JDOMException jex) {
            throw new VDFInvalidArgumentException("xpath", locationpath, jex, "selectNodes");
        }
    }



    /**
     * Returns a jdom object wrapped in the appropriate proxy object.
     * Numbers and strings are returned as they are.
     * Returns null if the jdom object is null.  Throws a runtime exception if
     * the object is an unsupported type.
     */
    protected Object sanitizeJDOMObject(Object o)
    {
        // A null result passes through as null, which lets selectSingleNode return null when
        // nothing matches.
        if (o == null) {
            return null;
        }
        if (o instanceof Document) {
            return new VDFXMLDocumentProxyObjectImpl((Document)o);
        } else if (o instanceof Element) {
            return new VDFXMLElementProxyObjectImpl((Element)o);
        } else if (o instanceof Attribute) {
            return new VDFXMLAttributeProxyObjectImpl((Attribute)o);
        } else if (o instanceof Text) {
            // CDATA extends Text in JDOM, so a CDATA node matches this branch and becomes a text
            // proxy.
            return new VDFXMLTextProxyObjectImpl((Text)o);
        } else if (o instanceof Comment) {
            return new VDFXMLCommentProxyObjectImpl((Comment)o);
        } else if (o instanceof Number) {
            return o;
        } else if (o instanceof java.lang.String) {
            // what could it be, an xpath text() call?
            return o;
        } else {
            // ProcessingInstruction, DocType and EntityRef nodes, like any other type not handled
            // above, end in an unchecked exception.
            throw new RuntimeException("VDFXMLProcessingInstructionProxyObjectImpl: Unsupported "
                + "what to do with JDOM object of type "
                + o.getClass().getName() + ": " + o);
        }
    }


    /**
     * Add the namespaces in the map to the xpath object, skipping the "xpath" key.
     */
    protected void addNamespaces(XPath xpath, Map namespaces)
    {
        Iterator it = namespaces.keySet().iterator();
        while(it.hasNext()){
          // Each key is cast to String and each value is used as the namespace URI, so a map with
          // a non-String key fails with a ClassCastException.
          String prefix = (String)it.next();
          // "xpath" holds the expression, not a prefix, so it must not be bound as a namespace.
          if(prefix.equals("xpath")) continue;
          String uri =  (String)namespaces.get(prefix);
          xpath.addNamespace(prefix,uri);
        }
    }

}
