package jp.co.beltelio.docushare.amber.portlet;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * JDOM helpers that wrap parsing, writing and XPath evaluation, converting checked JDOM and IO
 * errors into DSWebException subclasses or RuntimeException.
 */
public class XmlUtil {
    private static final String SAX_PARSER_CLASSNAME = "com.sun.org.apache.xerces.internal.parsers.SAXParser";
    
    public XmlUtil() {
        super();
    }

    /**
     * Any IO or parse failure becomes an unchecked RuntimeException whose message is "lost"
     * followed by the cause's text; the cause itself is not attached.
     */
    public Document parseXML(String xmlString) {
        try {
            return JDOMUtil.jdomParse(xmlString);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("lost"+e);
        } catch (JDOMException e) {
            e.printStackTrace();
            throw new RuntimeException("lost"+e);
        }
    }

    /**
     * Unlike the string overload, the original exception is kept as the cause of the
     * RuntimeException.
     */
    public Document parseXML(File theFile) {
        try {
            return JDOMUtil.jdomParse(theFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JDOMException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Raw format with "\n" line endings writes the document without added indentation, and the
     * same line ending on every platform.
     */
    public void saveXML(Document doc, String fileName) throws DSWebException {
        Format format = Format.getRawFormat();
        format.setLineSeparator("\n");

        XMLOutputter outputter = new XMLOutputter(format);

        Writer writer = null;
        try {
            // The writer uses the same charset as the encoding declared by the outputter.
            writer = new OutputStreamWriter(new FileOutputStream(fileName), format.getEncoding());
            outputter.output(doc, writer);
        } catch (IOException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * Evaluate the path expression against the document and returns the first element that matches.
     * @param document
     * @param path
     * @return the first XML element that matches, or null if none
     */
    public Element selectSingleNode(Object document, String path) throws DSWebException {
        // Compile errors surface from xPathInstance as VDFInvalidArgumentException before
        // evaluation starts.
        XPath x = xPathInstance(path);
        try {
            final List list = x.selectNodes(document);
            // Non-element matches such as attributes or text are skipped, so a path that selects
            // only attributes yields null.
            for (Iterator i=list.iterator(); i.hasNext();) {
                Object next = i.next();
                if (next instanceof Element) {
                    Element e = (Element)next;
                    return e;
                }
            }
            return null;
        } catch (Exception e) {
            System.out.println("+++Error in x.selectNodes("+path+")");
            e.printStackTrace();
            throw new VDFInvalidArgumentException("path",e.getMessage());
        }
    }

    /**
     * Evaluate the path expression and namespace against the document and returns the first element that matches.
     * @param document
     * @param path
     * @param ns
     * @return the first XML element that matches, or null if none
     */
    public Element selectSingleNode(Object document, String path, Namespace ns) throws DSWebException {
        // This overload bypasses the cache, because addNamespace would otherwise change a shared
        // cached instance for later callers.
        XPath x = null;
        try {
            x = XPath.newInstance(path);
        } catch (Exception e) {
            System.out.println("+++Error in XPath.newInstance("+path+")");
            e.printStackTrace();
            throw new VDFInvalidArgumentException("path",e.getMessage());
        }
        x.addNamespace(ns);
        try {
            final List list = x.selectNodes(document);
            for (Iterator i=list.iterator(); i.hasNext();) {
                Object next = i.next();
                if (next instanceof Element) {
                    Element e = (Element)next;
                    return e;
                }
            }
            return null;
        } catch (Exception e) {
            System.out.println("+++Error in x.selectNodes("+path+")");
            e.printStackTrace();
            throw new VDFInvalidArgumentException("path",e.getMessage());
        }
    }

    /**
     * Evaluate the XPath against the given document.
     * @param document
     * @param path
     * @return String value of the attribute or an empty string if it is not found.
     */
    public String getAttributeValue(Object document, String path) throws DSWebException {
        // Called only to validate the path and raise VDFInvalidArgumentException early; the static
        // XPath.selectSingleNode below compiles the path again.
        xPathInstance(path);
        try {
            Object node = XPath.selectSingleNode(document, path);
            
            if (node == null) {
                return "";
            }
            // The path must select an attribute; any other node type causes a ClassCastException
            // that is reported as an invalid path.
            Attribute a = (Attribute)node;
            String value = a.getValue();
            if (value == null) {
                return "";
            }
            return value;
        } catch (Exception e) {
            System.out.println("+++Error in x.getAttributeValue("+path+")");
            e.printStackTrace();
            throw new VDFInvalidArgumentException("path",e.getMessage());
        }
    }

    /**
     * Evaluate the XPath against the given element and returns the text content of the element.
     * 
     * @param element
     * @param path
     * @return element content. If element not found it returns an empty string
     */
    public String getTextContent(Element element, String path) throws DSWebException {
        // Returns the text of the first matching element only; later matches are ignored.
        XPath x = xPathInstance(path);
        try {
            final List list = x.selectNodes(element);
            for (Iterator i=list.iterator(); i.hasNext();) {
                Object next = i.next();
                if (next instanceof Element) {
                    Element e = (Element)next;
                    return e.getText();
                }
            }
            return "";	// if the node doesn't exist, return empty string instead of null.
        } catch (Exception e) {
            e.printStackTrace();
            throw new VDFInvalidArgumentException("path",e.getMessage());
        }
    }

    /**
     * Creates a new Element with the specified name and attribute.
     * @param parent
     * @param elementName
     * @param attrName
     * @param attrValue
     * @return the Element that is creates and added as a child of the parent
     */
    public Element addElementWithAttribute(Element parent, String elementName, String attrName, String attrValue) throws DSWebException {
        // Any failure, including a null parent or an illegal name, is reported as a system error
        // rather than an invalid argument.
        try {
            Element e = new Element(elementName);
            e.setAttribute(attrName, attrValue);
            parent.addContent(e);
            return e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Set the text content of the element. If element is not found, a new element is created with the given value.
     * 
     * @param element
     * @param path
     * @param value
     */
    public Element setTextContent(Element element, String path, String value) throws DSWebException {
        XPath x = xPathInstance(path);
        try {
            final List list = x.selectNodes(element);
            // With no match, the new element is named by the last path step and appended directly
            // to the given element, so a path such as "a/b" creates only "b" under the element,
            // not under "a".
            if (list.isEmpty()) {
                String name;
                int pos = path.lastIndexOf("/");    // TODO deal with predicates and namespaces
                name = path.substring(pos+1);
                Element e = new Element(name);
                e.addContent(value);
                element.addContent(e);
                return e;
            } else {
                // Only the first matching element is updated. When every match is a non-element
                // node, nothing changes and null is returned.
                for (Iterator i=list.iterator(); i.hasNext();) {
                    Object next = i.next();
                    if (next instanceof Element) {
                        Element e = (Element)next;
                        return e.setText(value);
                    }
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new VDFInvalidArgumentException("path",e.getMessage());
        }
    }

    /**
     * Evaluate the path expression and return the list of elements that match.
     * 
     * @param document
     * @param path
     * @return the list of elements, or the empty list if none
     */
    public List selectNodes(Object document, String path) throws DSWebException {
        // The returned list comes straight from JDOM and may contain attributes or text nodes as
        // well as elements.
        XPath x = xPathInstance(path);
        List list = null;
        try {
            list = x.selectNodes(document);
            return list;
        } catch (Exception e) {
            System.out.println("+++Error in x.selectNodes("+path+")");
            e.printStackTrace();
            throw new VDFInvalidArgumentException("selectNodes",e.getMessage());
        }
    }

    /**
     * Evaluate the XPath expression and return the list of elements that match.
     * @param document
     * @param x
     * @return the list of elements, or the empty list if none
     */
    public List selectNodes(Object document, XPath x) throws DSWebException {
        List list = null;
        try {
            list = x.selectNodes(document);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            throw new VDFInvalidArgumentException("selectNodes",e.getMessage());
        }
    }

    /**
     * Remove the named child element from the given element.
     * @param element
     * @param field
     * @throws DSWebException
     */
    public void removeContent(Element element, String field) throws DSWebException {
        if (field == null) {
            throw new VDFInvalidArgumentException("field", "null");
        }
        // Removes only the first direct child with that name in no namespace; returns quietly if
        // none exists.
        element.removeChild(field);
    }

    /**
     * Calls XPath.addNamespace
     * @param x
     * @param prefix
     * @param uri
     */
    public void addNamespace(XPath x, String prefix, String uri) {
        x.addNamespace(prefix, uri);
    }

    /**
     * Returns a String representing the Document.
     * @return the String representation of this Document object.
     */
    public static String toString(Document element) throws DSWebException {
        // Uses JDOM's default format, unlike saveXML's raw format with a fixed line separator.
        XMLOutputter outputter = new XMLOutputter();
        final StringWriter writer = new StringWriter();
        try {
            outputter.output(element, writer);
        } catch (IOException e) {
            throw new DSWebSystemException(e.getMessage(),e);
        }
        return writer.toString();
    }

    /**
     * Parses the string with a non-validating SAX builder.
     * Returns null for a null or empty string.
     */
    public static Document jdomParse(String xmlString) throws JDOMException , IOException {
        // Empty input yields null rather than a parse error, so callers must check the result.
        if (xmlString == null || xmlString.equals("")) return null;
        SAXBuilder builder = new SAXBuilder("com.sun.org.apache.xerces.internal.parsers.SAXParser");
        // do not resolve external entities or load external DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document  document = builder.build(new java.io.StringReader(xmlString));

        return document;
    }

/**
 * Compiled XPath objects are shared by every XmlUtil instance and never removed, so each distinct
 * path string stays cached for the life of the class.
 */
private static Map cache = Collections.synchronizedMap(new HashMap());
public XPath xPathInstance(String path) throws DSWebException {
	XPath x = (XPath)cache.get(path);
	// Two threads may both compile the same path; the later put replaces the earlier one, and
	// either result is equivalent.
	if (x == null) {
		try {
			x = XPath.newInstance(path);
			synchronized (cache) {
				cache.put(path, x);
			}
		} catch (Exception e) {
			System.out.println("+++Error in XPath.newInstance("+path+")");
			e.printStackTrace();
			throw new VDFInvalidArgumentException("path",e.getMessage());
		}
	}
	return x;
}
}
