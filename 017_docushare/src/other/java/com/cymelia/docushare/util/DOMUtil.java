/*
 * Builds W3C DOM documents, either empty or parsed from an input source, stream, URI or file,
 * using one shared, lazily created factory. The factory is non-validating and namespace-aware, and
 * it turns off external general and parameter entities when the parser supports those features.
 * Each parse gets a new builder, while newDocument reuses one cached builder.
 */
package com.cymelia.docushare.util;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class DOMUtil {

  /**
   * Set once by getDocumentBuilderFactory; every builder here comes from it, so its settings
   * govern all parsing.
   */
  static DocumentBuilderFactory documentBuilderFactory;
  /**
   * Used only by newDocument; created on the first call and reset on later calls.
   */
  static DocumentBuilder privateDocumentBuilder;

  public static Document newDocument() {
    return getPrivateDocumentBuilder().newDocument();
  }

  public static Document domParse(InputSource source)
    throws SAXException, IOException {
    // A new builder for each parse means parse calls share no builder state.
    return newDocumentBuilder().parse(source);
  }

  public static Document domParse(InputStream stream)
    throws SAXException, IOException {
    return newDocumentBuilder().parse(stream);
  }

  public static Document domParse(String uri)
    throws SAXException, IOException {
    return newDocumentBuilder().parse(uri);
  }

  public static Document domParse(File file)
    throws SAXException, IOException {
    return newDocumentBuilder().parse(file);
  }

  public static DocumentBuilderFactory getDocumentBuilderFactory() {
    // the factory is created lazily and shared, so synchronize
    synchronized (DOMUtil.class) {
      if (null == documentBuilderFactory) {
        // Instantiating the JDK's internal Xerces factory directly skips the provider lookup that
        // DocumentBuilderFactory.newInstance would do.
        documentBuilderFactory = new DocumentBuilderFactoryImpl();
        documentBuilderFactory.setValidating(false);
        documentBuilderFactory.setNamespaceAware(true);
        // resolve the entity
        documentBuilderFactory.setExpandEntityReferences(true);
        // keep external entities out of parsed documents
        try {
          // If this setFeature throws, the next line is skipped as well.
          documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException pex) {
          // features not supported by this parser; go on without them
        }
      }
      return documentBuilderFactory;
    }
  }

  public static DocumentBuilder newDocumentBuilder() {
    try {
      return getDocumentBuilderFactory().newDocumentBuilder();
    }
    catch (ParserConfigurationException pex) {
      pex.printStackTrace(System.out);
      System.out.println(pex.getMessage());
      // The exception is printed to standard output and rethrown unchecked, carrying only its
      // message.
      throw new RuntimeException(pex.getMessage());
    }
  }

  private static DocumentBuilder getPrivateDocumentBuilder() {
    if (null == privateDocumentBuilder) {
      try {
        privateDocumentBuilder = getDocumentBuilderFactory().newDocumentBuilder();
      }
      catch (ParserConfigurationException pex) {
        pex.printStackTrace(System.out);
        System.out.println(pex.getMessage());
        throw new RuntimeException(pex.getMessage());
      }
    }
    else {
      // Returns the cached builder to its factory settings before it is reused.
      privateDocumentBuilder.reset();
    }
    return privateDocumentBuilder;
  }

}
