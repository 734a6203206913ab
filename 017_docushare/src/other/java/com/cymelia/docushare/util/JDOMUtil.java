package com.cymelia.docushare.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

public abstract class JDOMUtil {

   private static final String SAX_PARSER_CLASSNAME = "com.sun.org.apache.xerces.internal.parsers.SAXParser";

    public static Document jdomParse(String xmlString)
                                        throws JDOMException, IOException {
        // Null or empty input gives null rather than a parse error; callers must check for null.
        if (xmlString == null || xmlString.equals("")) {
            return null;
        }
        // Every jdomParse overload names the same SAX parser class and turns off both external
        // entity features, so no parsed document pulls in outside files or URLs.
        SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = builder.build(new StringReader(xmlString));
        return document;
    }

     public static Document jdomParse(File file)
                                        throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = builder.build(file);
        return document;
    }

     public static Document jdomParse(InputStream is)
                                        throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = builder.build(is);
        return document;
    }

     public static Document jdomParse(URL url)
                                        throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = builder.build(url);
        return document;
    }




    /** 
     * Convenience method outputting the content of an element as a string.
     */
    public static String jdomOutputElementContentString(Element element) {
        return jdomOutputElementContentString(element,false);
    }
    
    
    
    /** 
     * Convenience method outputting the content of an element as a string.
     */
    public static String jdomOutputElementContentString(Element element,
                                                        boolean prettyFormat) {
        StringWriter sw = new StringWriter();
        XMLOutputter outputter = jdomOutputter(prettyFormat);
        try {
            // Writes only the children of the element, not its own start and end tags.
            outputter.outputElementContent(element,sw);
        } catch(IOException ioe) { /* ignore this exception since its the StringWriter */}
        return sw.toString();
    }
    
    

    /** 
     * Converts a Document to a string suitable for regurgitation, using
     * a default outputter.  The results of this method will be a single
     * line of output; use the method accepting a Document and a boolean
     * parameter in order to "pretty print" it into something more human 
     * readable.
     */
    public static String jdomToString(Document document) {
        return jdomToString(document,false);
    }

    
    /** 
     * Converts a Document to a string suitable for regurgitation, using
     * a default outputter.
     */
    public static String jdomToString(Document document,boolean prettyFormat) {
        return ( jdomOutputter(prettyFormat).outputString(document) );
    }
    
    /** 
     * Converts an Element to a string suitable for regurgitation, using
     * a default outputter.  The results of this method will be a single
     * line of output; use the method accepting an Element and a boolean
     * parameter in order to "pretty print" it into something more human 
     * readable.
     */
    public static String jdomToString(Element element) {
        return jdomToString(element,false);
    }

    
    /** 
     * Converts an Element to a string suitable for regurgitation, using
     * a default outputter.
     */
    public static String jdomToString(Element element,boolean prettyFormat) {
        return jdomOutputter(prettyFormat).outputString(element);
    }
    
    
    /** Convenience method to return a default XMLOutputter. */
    public static XMLOutputter jdomOutputter() {
        return jdomOutputter(false);
    }


    
    /** Convenience method to return a XMLOutputter using the 
        new-line character as line separator. */
    public static XMLOutputter jdomOutputter(boolean prettyFormat) {
        // A new Format is built on every call, so setting the line separator here never changes
        // shared state.
        Format format = prettyFormat ? Format.getPrettyFormat() : Format.getRawFormat();
        // Output uses "\n" in both raw and pretty form on every platform, so strings and files
        // match.
        format.setLineSeparator("\n"); // always use Unix line endings
        return new XMLOutputter(format);
    }
    
    
    /** Convenience method to output a Document to a file, without using
        the "pretty" (human readable) format. */
    public static void jdomToFile(Document doc,String fileName) throws IOException {
        jdomToFile(doc,fileName,false);
    }

    
    /** Convenience method to output a Document to a file. */
    public static void jdomToFile(Document doc,String fileName,boolean prettyFormat) throws IOException {
        XMLOutputter outputter = jdomOutputter(prettyFormat);
        FileOutputStream fileOutputStream = null;
        try {
            // The file is overwritten if it exists.
            fileOutputStream = new FileOutputStream(fileName);
            outputter.output(doc,fileOutputStream);
        } finally {
            try {
                if (fileOutputStream!=null) {
                    fileOutputStream.close();
                }
            } catch(IOException ioe) {
                // ignore - just cleanup!
            }
        }
    }

	public static org.w3c.dom.Document jdomToDom (Document document)
	{
		// Converting to W3C DOM goes through the Xerces adapter; a JDOMException is rethrown
		// unchecked.
		DOMOutputter outputter = new DOMOutputter (XercesDOMAdapter.class.getName());
		try
		{ 
			return (outputter.output (document));
		}
		catch (JDOMException e)
		{
			throw new RuntimeException (e);
		}
	}

	public static Document domToJDOM (org.w3c.dom.Document document)
	{
		DOMBuilder builder = new DOMBuilder (XercesDOMAdapter.class.getName());
		return (builder.build (document));
	}
 


    /**  Handling non-xml 1.0 valid characters, version 1.0. */
    private static final Pattern nonXML10 = Pattern.compile("[^\\x09\\x0A\\x0D\\u0020-\\uFFFD]");

    

    /** Removes characters that are invalid in XML 1.0. */
    public static String cleanNonXML10(String s) {
        return nonXML10.matcher(s).replaceAll("");
    }
    
    
    /** @see org.jdom.Element#addContent(String)

        Falls back to the text cleaned of invalid XML 1.0 characters. */
    public static Element addContentXML10(Element e,String s) {

        // The text goes in unchanged when it is valid; only when JDOM rejects it is it cleaned and
        // added again.
        try {

            return e.addContent(s);

        } catch(IllegalDataException iex) {

            // The cleaned text can be shorter than the input, so characters are lost without any
            // notice.
            return e.addContent(cleanNonXML10(s));

        }

    }
    

 
    /**
     * The XPath select helpers below turn JDOMException into RuntimeException. The element and
     * attribute list types are unchecked: if the expression selects other node types, a
     * ClassCastException shows up only when the list is read.
     */
    public static List<Element> selectElements(final Document doc,
	final String expression)
    {
	try{
	    return XPath.selectNodes(doc,expression);
	}catch(JDOMException jde){
	    throw new RuntimeException(jde);
	}
    }

    public static List<Attribute> selectAttributes(final Document doc,
	final String expression)
    {
	try{
	    return XPath.selectNodes(doc,expression);
	}catch(JDOMException jde){
	    throw new RuntimeException(jde);
	}
    }

    public static Element selectElement(final Document doc,
	final String expression)
    {
	try{
	    // selectSingleNode returns null when nothing matches; the cast throws ClassCastException
	    // if the first match is not an Element.
	    return (Element)XPath.selectSingleNode(doc,expression);
	}catch(JDOMException jde){
	    throw new RuntimeException(jde);
	}
    }

    

    
    public static List<Content> selectContents(final Document doc,
                                               final String expression) {
        try {
            return XPath.selectNodes(doc,expression);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }
    
    
    public static List<Content> selectContents(final Element element,
                                               final String expression) {
        try {
            return XPath.selectNodes(element,expression);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }
    
    
    public static Attribute selectAttribute(final Document doc,
                                            final String expression) {
        try {
            // The same holds here: null for no match, ClassCastException for a node of another
            // type.
            return (Attribute)XPath.selectSingleNode(doc,expression);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }
    

    
    /** Convenience method returning the value of the selected attribute,
        or the given default if none is found.
     */
    public static String selectAttributeValue(final Document doc,
                                              final String expression,
                                              final String def) {
        // A missing attribute gives def; a node that is not an Attribute throws ClassCastException
        // instead of giving def.
        Attribute attr;
        try {
            attr = (Attribute)XPath.selectSingleNode(doc,expression);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
        if (attr==null) {
            return def;
        } else {
            return attr.getValue();
        }
    }
    
    
    /** Convenience method returning the value of the selected attribute,
        or the given default if none is found.
     */
    public static String selectAttributeValue(final Element element,
                                              final String expression,
                                              final String def) {
        Attribute attr;
        try {
            attr = (Attribute)XPath.selectSingleNode(element,expression);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
        if (attr==null) {
            return def;
        } else {
            return attr.getValue();
        }
    }

    

    public static List<Element> selectElements(final Element element,
                                               final String expression) {
        try{
            return XPath.selectNodes(element,expression);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }


    
    
    public static List<Attribute> selectAttributes(final Element element,
                                                   final String expression) {
        try {
            return XPath.selectNodes(element,expression);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }
    
    
    public static Element selectElement(final Element element,
                                        final String expression) {
        try {
            return (Element)XPath.selectSingleNode(element, expression);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }

    

    public static Attribute selectAttribute(final Element element,
                                            final String expression) {
        try {
            return (Attribute)XPath.selectSingleNode(element,expression);
        } catch(JDOMException jde) {
            throw new RuntimeException(jde);
        }
    }


    /** Takes an XPath instance to make it easier
        to reuse the same XPath instance. */
    public static List<Attribute> selectAttributes(final Document doc,
                                                   final XPath xpath) {
        // These overloads take a prebuilt XPath, so the expression is compiled once and reused.
        try {
            return (List<Attribute>)xpath.selectNodes(doc);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }

    /** Takes an XPath instance to make it easier
        to reuse the same XPath instance. */
    public static Element selectElement(final Document doc,
                                        final XPath xpath) {
        try {
            return (Element)xpath.selectSingleNode(doc);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }


    /** Takes an XPath instance to make it easier
        to reuse the same XPath instance. */
    public static Attribute selectAttribute(final Document doc,
                                            final XPath xpath) {
        try {
            return (Attribute)xpath.selectSingleNode(doc);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }


    /** Takes an XPath instance to make it easier
        to reuse the same XPath instance. */
    public static List<Element> selectElements(final Document doc,
                                               final XPath xpath) {
        try {
            return (List<Element>)xpath.selectNodes(doc);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }

    /** Takes an XPath instance to make it easier
        to reuse the same XPath instance. */
    public static List<Element> selectElements(final Element element,
                                               final XPath xpath) {
        try {
            return (List<Element>)xpath.selectNodes(element);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }

    /** Takes an XPath instance to make it easier
        to reuse the same XPath instance. */
    public static List<Attribute> selectAttributes(final Element element,
                                                   final XPath xpath) {
        try {
            return (List<Attribute>)xpath.selectNodes(element);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }

    /** Takes an XPath instance to make it easier
        to reuse the same XPath instance. */
    public static Element selectElement(final Element element,
                                        final XPath xpath) {
        try {
            return (Element)xpath.selectSingleNode(element);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }


    /** Takes an XPath instance to make it easier
        to reuse the same XPath instance. */
    public static Attribute selectAttribute(final Element element,
                                            final XPath xpath) {
        try {
            return (Attribute)xpath.selectSingleNode(element);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }


    /** Returns the trimmed text of the selected element or the value of the
        selected attribute, or the given default otherwise.
    */
    public static String ref(final Element el,final XPath xpath,final String def) {
        try {
            Object obtainedNode = xpath.selectSingleNode(el);
            return refalize(obtainedNode,xpath,def);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }

    /** Like "ref(Element,XPath,String)", evaluated against a document.
    */
    public static String ref(final Document doc, final XPath xpath, final String def) {
        try {
            Object resultObject = xpath.selectSingleNode(doc);
            return refalize(resultObject,xpath,def);
        } catch(JDOMException jde) {
            throw new RuntimeException(jde);
        }
    }

    /** Turns the node found by the "ref" methods into its string value.
     */
    private static String refalize(Object resultObject,Object sourceXPath,final String def) {
        // Starts as def and is replaced only for an Element or an Attribute. sourceXPath is passed
        // in but never read.
        String result = def;
        if (resultObject==null) {
            // go with passed-in result
        } else {
            if (resultObject instanceof Element) {
                // Element text is trimmed and attribute values are not: for an element containing
                // " 42 " the result is "42", while an attribute holding " 42 " gives " 42 ".
                result = ((Element)resultObject).getTextTrim();
            } else if (resultObject instanceof Attribute) {
                result = ((Attribute)resultObject).getValue();
            } else {
                // searchResult is unknown type of object not handled by this method
            }
        }

        return result;
    }

    /** Like "ref(Element,XPath,String)", taking the expression as a string.
    */
    public static String ref(final Element el,final String expression,final String def) {
        try {
            Object obtainedNode = XPath.selectSingleNode(el,expression);
            return refalize(obtainedNode,expression,def);
        } catch(JDOMException jde) {
            throw new RuntimeException(jde);
        }
    }

    
    /** Like "ref(Document,XPath,String)", taking the expression as a string.
     */
    public static String ref(final Document doc,final String expression,final String def) {
        try {
            Object resultObject = XPath.selectSingleNode(doc,expression);
            return refalize(resultObject,expression,def);
        } catch(JDOMException jde){
            throw new RuntimeException(jde);
        }
    }
 
 
    public static List<Element> getElementChildren(final Element parent)
    {
        // These return JDOM's live lists, so changes through them change the element.
        return (List<Element>)parent.getChildren();
    }

    public static List<Element> getElementChildren(
	final Element parent, final String name)
    {
        return (List<Element>)parent.getChildren(name);
    }

    public static List<Element> getElementChildren(
	final Element parent, final String name, final Namespace ns)
    {
        return (List<Element>)parent.getChildren(name, ns);
    }

    public static List<Attribute> getAttributes(final Element parent)
    {
        return (List<Attribute>)parent.getAttributes();
    }

    public static void addAttributes(final Element element, final List<Attribute> attrs)
    {
	// Each attribute replaces any existing one with the same name and namespace. An attribute that
	// already has a parent makes JDOM throw.
	Iterator<Attribute> itr = attrs.iterator();
	while (itr.hasNext())
	{
	    Attribute attr = (Attribute)itr.next();
	    element.setAttribute(attr);
	}
    }
    
    /** Convenience method creating an XPath instance with the given variables set. */
    public static XPath newXPathInstance(final String xpath,
                                         final Map<String, ?> variableMap) {
        XPath xpathInstance = newXPathInstance(xpath);
        Map.Entry<String, ?> currEntry;
        // Every entry becomes an XPath variable, so "$id" in the expression reads the value under
        // key "id". A null map throws NullPointerException.
        for (final Iterator<?> it = variableMap.entrySet().iterator(); it.hasNext();) {
            currEntry = (Map.Entry<String, ?>)it.next();
            xpathInstance.setVariable(currEntry.getKey(), currEntry.getValue());
        }
        return xpathInstance;
    }
    
    
    /** Convenience method creating an XPath instance. */
    public static XPath newXPathInstance(final String xpath){
        try {
            return XPath.newInstance(xpath);
        } catch(JDOMException jde) {
            throw new RuntimeException(jde);
        }
    }
    

    
    /**
     * Convenience method, given a string, to return a <code>Boolean</code>
     * object interpreting the string: the string can use "0"/1" or "false"/"true",
     * using case-sensitive comparisons.  If the value is not one of the accepted 
     * values, instead a default passed-in value is returned.
     */
    public static Boolean parseBoolean(final String x, final Boolean defaultValue) {
        Boolean returnValue = defaultValue;
        if (x!=null) {
            // Matching is exact and case-sensitive: "TRUE", " 1" and "yes" all give defaultValue.
            if (x.equals("0") || x.equals("false")) {
                returnValue = Boolean.FALSE;
            } else if (x.equals("1") || x.equals("true")) {
                returnValue = Boolean.TRUE;
            }
        }
        return returnValue;
    }
    
    
    /**
     * Convenience method, given a string, to return a primitive <code>boolean<code>
     * interpreting the string: the string can use "0"/1" or "false"/"true",
     * using case-sensitive comparisons.  If the value is not one of the accepted 
     * values, an exception is thrown.
     */
    public static boolean parseBoolean(final String x) {
        // With null as the default, a null result means the input was not one of the four accepted
        // values, null input included.
        final Boolean resultObject = parseBoolean(x,null);
        boolean result;
        if (resultObject==null) {
            throw new IllegalArgumentException("x is not a valid xsd:boolean");
        } else {
            result = resultObject.booleanValue();
        }
        return result;
    }
}
