/*
 * Stand-in for com.borland.xml.toolkit.XmlUtil (Borland XML data-binding toolkit, not served by a
 * registry): reads an XML document to its root element and writes an element as a document,
 * handing on to JDOM 1.x.
 */
package com.borland.xml.toolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtil
{
    private static String encoding = "UTF-8";

    /**
     * The character encoding of the documents written from now on.
     */
    public static void setEncoding(String enc)
    {
        encoding = enc;
    }

    public static Element getDocRootElement(InputStream in)
    {
        try {
            return root(builder().build(in));
        } catch (JDOMException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public static Element getDocRootElement(Reader reader)
    {
        try {
            return root(builder().build(reader));
        } catch (JDOMException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public static Element getDocRootElement(File file)
    {
        try {
            return root(builder().build(file));
        } catch (JDOMException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the document in the file of that path name; null when it cannot be read or parsed.
     */
    public static Element getDocRootElement(String pathName)
    {
        return getDocRootElement(new File(pathName));
    }

    public static void writeDocument(OutputStream out, Element root, String publicId, String systemId)
        throws IOException
    {
        outputter().output(document(root, publicId, systemId), out);
        out.flush();
    }

    public static void writeDocument(Writer writer, Element root, String publicId, String systemId)
        throws IOException
    {
        outputter().output(document(root, publicId, systemId), writer);
        writer.flush();
    }

    public static void writeDocument(File file, Element root, String publicId, String systemId)
        throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        try {
            writeDocument(out, root, publicId, systemId);
        } finally {
            out.close();
        }
    }

    public static void writeDocument(String pathName, Element root, String publicId, String systemId)
        throws IOException
    {
        writeDocument(new File(pathName), root, publicId, systemId);
    }

    /**
     * A builder whose elements are of the toolkit's Element class; a DTD named by the document
     * is not fetched.
     */
    private static SAXBuilder builder()
    {
        SAXBuilder builder = new SAXBuilder(false);
        builder.setFactory(new org.jdom.DefaultJDOMFactory() {
            public org.jdom.Element element(String name, Namespace namespace) {
                return new Element(name, namespace);
            }
            public org.jdom.Element element(String name) {
                return new Element(name);
            }
            public org.jdom.Element element(String name, String uri) {
                return new Element(name, Namespace.getNamespace(uri));
            }
            public org.jdom.Element element(String name, String prefix, String uri) {
                return new Element(name, Namespace.getNamespace(prefix, uri));
            }
        });
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    private static Element root(Document doc)
    {
        return (Element) doc.getRootElement();
    }

    /**
     * A document type is written only when a system id is given.
     */
    private static Document document(Element root, String publicId, String systemId)
    {
        Document doc = new Document(root);
        if (systemId != null && systemId.length() > 0) {
            DocType docType = new DocType(root.getName(), systemId);
            if (publicId != null && publicId.length() > 0) {
                docType.setPublicID(publicId);
            }
            doc.setDocType(docType);
        }
        return doc;
    }

    private static XMLOutputter outputter()
    {
        return new XMLOutputter(Format.getPrettyFormat().setEncoding(encoding));
    }
}
