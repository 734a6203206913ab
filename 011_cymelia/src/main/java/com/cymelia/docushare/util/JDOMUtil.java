package com.cymelia.docushare.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Static JDOM helpers; every parse builds a new SAXBuilder with external entity resolution turned
 * off.
 */
public abstract class JDOMUtil
{
	//_____________________________________________________________________________

	private static final String SAX_PARSER_CLASSNAME
		= "com.sun.org.apache.xerces.internal.parsers.SAXParser";

	// Keeps the builder from resolving external entities.
	private static void disableExternalEntities(SAXBuilder builder)
	{
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	/** Creates a JDOM {@link Document} from text in a string.
	*
	* @param xmlString a string containing XML text.
	* @return a {@link Document} object representing <code>xmlString</code>.
	*         Returns null if xmlString is null or empty
	*/
	public static Document jdomParse(String xmlString)
		throws JDOMException, IOException
	{
		Document result = null;
		// Null or empty text yields a null document rather than a parse error.
		if ((xmlString != null) && !xmlString.equals(""))
		{
			SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
			disableExternalEntities(builder);
			result = builder.build(new StringReader(xmlString));
		}
		return result;
	} // end jdomParse()

	/** A builder set up like the ones the jdomParse methods make. */
	public static SAXBuilder newSAXBuilder()
	{
		SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
		disableExternalEntities(builder);
		return builder;
	}

	public static Document jdomParse(SAXBuilder builder, InputStream is)
		throws JDOMException, IOException
	{
		return builder.build(is);
	}

	public static Document jdomParse(SAXBuilder builder, String xmlString)
		throws JDOMException, IOException
	{
		return builder.build(new StringReader(xmlString));
	}

	public static Document jdomParse(File file)
		throws JDOMException, IOException
	{
		SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
		disableExternalEntities(builder);
		return builder.build(file);
	} // end jdomParse()

	public static Document jdomParse(InputStream is)
	throws JDOMException, IOException
	{
		SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
		disableExternalEntities(builder);
		return builder.build(is);
	} // end jdomParse()

	/**
	 * Entity expansion is set after external entities are disabled; the two settings are
	 * independent.
	 */
	public static Document jdomParse(InputStream is, boolean expandEntities)
	throws JDOMException, IOException
	{
		SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
		disableExternalEntities(builder);
		builder.setExpandEntities(expandEntities);
		return builder.build(is);
	} // end jdomParse()

	public static Document jdomParse(URL url)
		throws JDOMException, IOException
	{
		SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
		disableExternalEntities(builder);
		return builder.build(url);
	} // end jdomParse()

	//_____________________________________________________________________________

	/** Returns the content of an element as a string.
	*
	* <p>The XML text content is formatted {@link Format#getRawFormat()}.</p>
	*/
	public static String jdomOutputElementContentString(Element element)
	{
		return jdomOutputElementContentString(element, false);
	} // end jdomOutputElementContentString()

	public static String jdomOutputElementContentString
		(Element element, boolean pretty)
	{
		StringWriter sw = new StringWriter();
		XMLOutputter outputter = jdomOutputter(pretty);
		try
		{
			// A StringWriter does not throw IOException, so the empty catch swallows nothing in
			// practice.
			outputter.outputElementContent(element, sw);
		}
		catch(IOException ioe)
		{
		}
		return sw.toString();
	} // end jdomOutputElementContentString()

	//_____________________________________________________________________________

	/** Returns the textual representation of a {@link Document} object as
	* a string.
	*
	* <p>The XML text is formatted {@link Format#getRawFormat()}.</p>
	*/
	public static String jdomToString(Document doc)
	{
		return jdomToString(doc, false);
	} // end jdomToString()

	/** Like jdomToString(Document, boolean), leaving the XML declaration out when
	* <code>omitDeclaration</code> is true.
	*/
	public static String jdomToString(Document doc, boolean pretty, boolean omitDeclaration)
	{
		XMLOutputter outputter = jdomOutputter(pretty);
		Format format = outputter.getFormat();
		format.setOmitDeclaration(omitDeclaration);
		outputter.setFormat(format);
		return outputter.outputString(doc);
	}

	/** Returns the textual representation of a {@link Document} object as a
	* string.
	*
	* <p>If <code>pretty</code> is
	* <code>false</code>, the XML text is formatted {@link Format#getRawFormat()}.
	* Otherwise, it is formatted {@link Format#getPrettyFormat()}.</p>
	*/
	public static String jdomToString(Document doc, boolean pretty)
	{
		XMLOutputter outputter = jdomOutputter(pretty);
		return outputter.outputString(doc);
	} // end jdomToString()

	public static String jdomToString(Element element)
	{
		return jdomToString(element, false);
	} // end jdomToString()

	public static String jdomToString(Element element, boolean pretty)
	{
		return jdomOutputter(pretty).outputString(element);
	} // end jdomToString()

	//_____________________________________________________________________________

	/** Returns an outputter using {@link Format#getRawFormat()} with
	* <code>"\n"</code> as the line separator.
	*/
	public static XMLOutputter jdomOutputter()
	{
		return jdomOutputter(false);
	} // end jdomOutputter()

	public static XMLOutputter jdomOutputter(boolean pretty)
	{
		// A new Format is obtained on each call, so setting the separator never changes other
		// outputters.
		Format format = pretty ? Format.getPrettyFormat() : Format.getRawFormat();
		// Always use "\n" as the line separator.
		format.setLineSeparator("\n");
		return new XMLOutputter(format);
	}

	//_____________________________________________________________________________

	public static void jdomToFile(Document doc, String fileName)
		throws IOException
	{
		jdomToFile(doc, fileName, false);
	}

	public static void jdomToFile(Document doc, String fileName, boolean pretty)
		throws IOException
	{
		XMLOutputter outputter = jdomOutputter(pretty);

		FileOutputStream fileOutputStream = null;
		try
		{
			// If opening fails, the stream stays null and the finally block skips close.
			fileOutputStream = new FileOutputStream(fileName);
			outputter.output(doc, fileOutputStream);
		}
		finally
		{
			try
			{
				if(fileOutputStream != null)
				{
					// A close failure is swallowed so it does not hide an exception from output.
					fileOutputStream.close();
				}
			}
			catch (IOException err)
			{
				// Do nothing but don't let this exception replace the other one
			}
		}
	}

	//_____________________________________________________________________________

	public static org.w3c.dom.Document jdomToDom(Document document)
	{
		// Always uses the Xerces adapter for the DOM implementation.
		DOMOutputter domOutputter = new DOMOutputter(XercesDOMAdapter.class.getName());
		try
		{
			return domOutputter.output(document);
		}
		catch (JDOMException jdomX)
		{
			// Wrapped unchecked, so callers need not declare JDOMException.
			throw new RuntimeException(jdomX);
		}
	}

	//_____________________________________________________________________________

	public static Document domToJDOM(org.w3c.dom.Document document)
	{
		DOMBuilder domBuilder = new DOMBuilder(XercesDOMAdapter.class.getName());
		return domBuilder.build(document);
	}

	//_____________________________________________________________________________

	private static final Pattern nonXML10 = Pattern.compile("[^\\x09\\x0A\\x0D\\u0020-\\uFFFD]");
	
	public static String cleanNonXML10(String s)
	{
		return nonXML10.matcher(s).replaceAll("");
	}
		
	/**
	 * Tries the text as given first, and strips only when JDOM rejects it, so valid text is added
	 * unchanged.
	 */
	public static Element addContentXML10(Element e, String s)
	{
		try
		{
			return e.addContent(s);
		}
		catch (IllegalDataException iex)
		{
			return e.addContent(cleanNonXML10(s)); 
		}
	}
	
	//_____________________________________________________________________________
	/** Returns a List of results by applying the (XPath) selection <code>path</code> on
	* the {@link Document} <code>document</code>
	*
	*/	
	public static List<Element> selectElements(Document document, String path)
	{
		try
		{
			// Unchecked cast: the list holds whatever nodes the path selects, so a path that does
			// not select only elements gives ClassCastException when items are read.
			return XPath.selectNodes(document, path);
		}
		catch(JDOMException jdomX)
		{
			// A malformed path or evaluation error becomes an unchecked exception.
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns a List of results by applying the (XPath) selection <code>path</code> on
	* the {@link Document} <code>document</code>
	*
	*/	
	public static List<Attribute> selectAttributes(Document document, String path)
	{
		try
		{
			return XPath.selectNodes(document, path);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}	
	//_____________________________________________________________________________
	/** Returns the result of applying the (XPath) selection <code>path</code> on
	* the {@link Document} <code>document</code>
	*
	*/	
	public static Element selectElement(Document document, String path)
	{
		try
		{
			// Returns null when nothing matches; a match of another node type throws
			// ClassCastException here.
			return (Element)XPath.selectSingleNode(document, path);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns a List of results by applying the (XPath) selection <code>path</code> on
	* the {@link Document} <code>document</code>
	*
	*/

	public static List<Content> selectContents(Document document, String path)
	{
		try
		{
			return XPath.selectNodes(document, path);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	
	//_____________________________________________________________________________
	/** Returns a List of results by applying the (XPath) selection <code>path</code> on
	* the {@link Element} <code>element</code>
	*
	*/
	public static List<Content> selectContents(Element element, String path)
	{
		try
		{
			return XPath.selectNodes(element, path);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}		
	//_____________________________________________________________________________
	/** Returns the result of applying the (XPath) selection <code>path</code> on
	* the {@link Document} <code>document</code>
	*
	*/
	public static Attribute selectAttribute(Document document, String path)
	{
		try
		{
			return (Attribute)XPath.selectSingleNode(document, path);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	/** Returns the value of the attribute selected by applying the (XPath) selection
	* <code>path</code> on the {@link Document} <code>document</code>, or <code>def</code>
	* if not found 
	*
	*/	
	public static String selectAttributeValue(Document document, String path, String def)
	{
		Attribute attr;
		try
		{
			// A match that is not an attribute throws ClassCastException rather than returning
			// def.
			attr = (Attribute)XPath.selectSingleNode(document, path);
		}
		catch(JDOMException jdomX) 
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
		// Only a missing match returns def; an attribute with empty value returns "".
		if (attr == null) 
			return def;		
		return attr.getValue();
	}		

	/** Returns the value of the attribute selected by applying the (XPath) selection
	* <code>path</code> on the {@link Element} <code>element</code>, or <code>def</code>
	* if not found 
	*
	*/	
	public static String selectAttributeValue(Element element, String path, String def)
	{
		Attribute attr;
		try
		{
			attr = (Attribute)XPath.selectSingleNode(element, path);
		}
		catch(JDOMException jdomX) 
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
		if (attr == null) 
			return def;		
		return attr.getValue();
	}		

	//_____________________________________________________________________________
	/** Returns a List of results by applying the (XPath) selection <code>path</code> on
	* the {@link Element} <code>element</code>
	*
	*/	
	public static List<Element> selectElements(Element element, String path)
	{
		try
		{
			return XPath.selectNodes(element, path);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns a List of results by applying the (XPath) selection <code>path</code> on
	* the {@link Element} <code>element</code>
	*
	*/	
	public static List<Attribute> selectAttributes(Element element, String path)
	{
		try
		{
			return XPath.selectNodes(element, path);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns the result of applying the (XPath) selection <code>path</code> on
	* the {@link Element} <code>element</code>.
	*
	*/	
	public static Element selectElement(Element element, String path)
	{
		try
		{
			return (Element)XPath.selectSingleNode(element, path);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns the result of applying the (XPath) selection <code>path</code> on
	* the {@link Element} <code>element</code>
	*
	*/
	public static Attribute selectAttribute(Element element, String path)
	{
		try
		{
			return (Attribute)XPath.selectSingleNode(element, path);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}

	//_____________________________________________________________________________
	/** Returns a List of results by applying the (XPath) selection <code>path</code> on
	* the {@link Document} <code>document</code>
	*
	*/
	public static List<Attribute> selectAttributes(Document document, XPath path)
	{
		try
		{
			return path.selectNodes(document);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns the result of applying the (XPath) selection <code>path</code> on
	* the {@link Document} <code>document</code>
	* 
	*/
	public static Element selectElement(Document document, XPath path)
	{
		try
		{
			return (Element)path.selectSingleNode(document);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns the result of applying the (XPath) selection <code>path</code> on
	* the {@link Document} <code>document</code>
	*
	*/
	public static Attribute selectAttribute(Document document, XPath path)
	{
		try
		{
			return (Attribute)path.selectSingleNode(document);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns a List of results by applying the XPath selection <code>path</code> on
	* the {@link Document} <code>document</code>
	*
	*/
	public static List<Element> selectElements(Document document, XPath path)
	{
		try
		{
			return path.selectNodes(document);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}				
	//_____________________________________________________________________________
	/** Returns a List of results by applying the XPath selection <code>path</code> on
	* the {@link Element} <code>element</code>
	*
	*/
	public static List<Element> selectElements(Element element, XPath path)
	{
		try 
		{
			return path.selectNodes(element);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}		
	}				
	//_____________________________________________________________________________
	/**	Returns a List of results by applying the XPath selection <code>path</code> on
	* the {@link Element} <code>element</code>
	*
	*/	
	public static List<Attribute> selectAttributes(Element element, XPath path)
	{
		try
		{
			return path.selectNodes(element);
		}
		catch(JDOMException jdomX)	
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns the result of applying the (XPath) selection <code>path</code> on
	* the {@link Element} <code>element</code>
	*
	*/		
	public static Element selectElement(Element element, XPath path)
	{
		try
		{
			return (Element)path.selectSingleNode(element);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	/** Returns the result of applying the (XPath) selection <code>path</code> on
	* the {@link Element} <code>element</code>
	*
	*/	
	public static Attribute selectAttribute(Element element, XPath path)
	{
		try
		{
			return (Attribute)path.selectSingleNode(element);
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
		}
	}
	//_____________________________________________________________________________
	public static String ref(Element element, XPath path, String def)
	{
		try
		{
			// Nodes other than elements and attributes, such as text or strings, fall back to def.
			return refalize(path.selectSingleNode(element), path, def);
 		}
 		catch(JDOMException jdomX)
 		{
 			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
 		}
	}
	
	//_____________________________________________________________________________
	public static String ref(Document element, XPath path, String def)
	{
		try
		{
			return refalize(path.selectSingleNode(element), path, def);
 		}
 		catch(JDOMException jdomX)
 		{
 			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
 		}
	}
	
	//_____________________________________________________________________________
	public static String ref(Element element, String path, String def)
	{
		try
		{
			return refalize(XPath.selectSingleNode(element, path), path, def);
 		}
 		catch(JDOMException jdomX)
 		{
 			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
 		}
	}
	
	//_____________________________________________________________________________
	public static String ref(Document document, String path, String def)
	{
		try
		{
			return refalize(XPath.selectSingleNode(document, path), path, def);
 		}
 		catch(JDOMException jdomX)
 		{
 			throw new RuntimeException(jdomX);	//Taking the setup that this should not happen
 		}
	}
	
	//_____________________________________________________________________________
	private static String refalize (Object node, Object path, String def){

		if (node == null)
		{
			return def;
		}
			else if (node instanceof Element)
		{
			// Element text is trimmed with inner whitespace collapsed, while attribute values are
			// returned as stored.
			return ((Element)node).getTextTrim();
		}
		else if (node instanceof Attribute)
		{
			return ((Attribute)node).getValue();
		}
		
		return def;
	}

	//_____________________________________________________________________________
	/**
	 * Sets the text of the element, or the value of the attribute, that the path selects. Where
	 * nothing is selected, a path of plain child names (ending in an optional @attribute) is
	 * created below the element.
	 */
	public static void setvalue(Element element, String path, String value)
	{
		try
		{
			Object node = XPath.selectSingleNode(element, path);
			if (node == null)
			{
				node = createPath(element, path);
			}
			if (node instanceof Attribute)
			{
				((Attribute)node).setValue(value);
			}
			else
			{
				((Element)node).setText(value);
			}
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);
		}
	}

	//_____________________________________________________________________________
	public static void setvalue(Document document, String path, String value)
	{
		try
		{
			Object node = XPath.selectSingleNode(document, path);
			if (node == null)
			{
				String relative = path.startsWith("/") ? path.substring(1) : path;
				String rootName = relative.split("/")[0];
				if (!document.getRootElement().getName().equals(rootName))
				{
					throw new IllegalArgumentException("Path " + path + " is not below the root element");
				}
				node = createPath(document.getRootElement(), relative.substring(rootName.length()));
			}
			if (node instanceof Attribute)
			{
				((Attribute)node).setValue(value);
			}
			else
			{
				((Element)node).setText(value);
			}
		}
		catch(JDOMException jdomX)
		{
			throw new RuntimeException(jdomX);
		}
	}

	// Walks the plain child names of the path, adding each child that is missing.
	private static Object createPath(Element element, String path)
	{
		Element current = element;
		for (String step : path.split("/"))
		{
			if (step.length() == 0)
			{
				continue;
			}
			if (step.startsWith("@"))
			{
				current.setAttribute(step.substring(1), "");
				return current.getAttribute(step.substring(1));
			}
			Element child = current.getChild(step);
			if (child == null)
			{
				child = new Element(step);
				current.addContent(child);
			}
			current = child;
		}
		return current;
	}

	//_____________________________________________________________________________
	/**
	 * Every namespace declared on the element and its ancestors, its own namespace and the
	 * additional ones; for each prefix the nearest declaration wins.
	 */
	public static Set<Namespace> getNamespacesInScope(Element e)
	{
		Map<String, Namespace> byPrefix = new LinkedHashMap<String, Namespace>();
		for (Element current = e; current != null; current = current.getParentElement())
		{
			List<Namespace> declared = new java.util.ArrayList<Namespace>();
			declared.add(current.getNamespace());
			declared.addAll(current.getAdditionalNamespaces());
			for (Namespace ns : declared)
			{
				if (!byPrefix.containsKey(ns.getPrefix()))
				{
					byPrefix.put(ns.getPrefix(), ns);
				}
			}
		}
		return new HashSet<Namespace>(byPrefix.values());
	}

	//_____________________________________________________________________________
	public static List<Element> getElementChildren(Element element)
	{
		// Returns JDOM's live list, so changes to it change the element.
		return element.getChildren();
	}
	
	//_____________________________________________________________________________
	public static List<Element> getElementChildren(Element element, String name)
	{
		return element.getChildren(name);
	}	
	//_____________________________________________________________________________
	public static List<Element> getElementChildren(Element element, String name, Namespace ns)
	{
		return element.getChildren(name, ns);
	}	
	//_____________________________________________________________________________
	public static List<Attribute> getAttributes(Element element)
	{
		return element.getAttributes();
	}
	//_____________________________________________________________________________
	public static void addAttributes(Element element, List<Attribute> attributes)
	{
		// JDOM refuses an attribute that already has a parent, so passing attributes taken from
		// another element can throw.
		for (Attribute attribute : attributes)
		{
		     // An attribute with the same name and namespace replaces the existing one.
		     element.setAttribute(attribute);
		}
}
	
	//_____________________________________________________________________________
	public static XPath newXPathInstance(String xString, Map<String, ?> varMap)
	{
		XPath retXPath = newXPathInstance(xString);
		// A null map throws NullPointerException; each entry binds an XPath variable of that name.
		for (Map.Entry<String, ?> currEntry : varMap.entrySet())
		{
			retXPath.setVariable(currEntry.getKey(), currEntry.getValue());
		}
		return retXPath;
	}
	//_____________________________________________________________________________
	public static XPath newXPathInstance(String xString)
	{
		try
		{
			return XPath.newInstance(xString);
		}
		catch(JDOMException jdomX)
		{
 			throw new RuntimeException(jdomX);
		}
	}

	//_____________________________________________________________________________
	// Parses an xsd:boolean lexical value ("0", "1", "false", "true").
	public static Boolean parseBoolean(String x, Boolean defaultValue){
		if(x != null){
			if(x.equals("0") || x.equals("false")) {
				return false;
			} else if (x.equals("1") || x.equals("true")) {
				return true;
			}
		}
		return defaultValue;
	}
	public static boolean parseBoolean(String x){
		// A null default lets an unrecognized value be told apart from a real result.
		Boolean value = parseBoolean(x,null);
		if(value == null){
			throw new IllegalArgumentException("x is not a valid xsd:boolean");
		}
		return value;
	}
}
