package com.cymelia.docushare.spyglass.dexss;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;

import org.ccil.cowan.tagsoup.XMLWriter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Removes scripting from an HTML fragment: the fragment is read by {@link DeXSSParser} and the
 * content of the body it makes is written back as XHTML, without namespace declarations or XML
 * declaration.
 */
public class DeXSS {

  /**
   * One parser serves every call, so process is synchronized: the listener and content handler are
   * set on it for a single call at a time.
   */
  private final DeXSSParser dexssParser;

  public DeXSS() throws IOException, SAXException {
    dexssParser = new DeXSSParser();
  }

  /**
   * @return the input with the scripting removed; each change is told to the listener
   */
  public synchronized String process(String input, DeXSSChangeListener xssChangeListener)
      throws IOException, SAXException {
    StringWriter out = new StringWriter();
    XMLWriter xmlWriter = new XMLWriter(out);
    // No XML declaration and no indentation, so the output is only the fragment's markup, with its
    // white space as it was.
    xmlWriter.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    xmlWriter.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    xmlWriter.setOutputProperty(OutputKeys.INDENT, "no");
    // A new filter for each call, so its body depth always starts at zero.
    BodyContent bodyContent = new BodyContent();
    bodyContent.setContentHandler(xmlWriter);

    dexssParser.setDeXSSChangeListener(xssChangeListener);
    dexssParser.setContentHandler(bodyContent);
    try {
      dexssParser.parse(new InputSource(new StringReader(input)));
    } finally {
      // Cleared even when parsing fails, so the shared parser keeps no reference to this call's
      // listener or writer.
      dexssParser.setDeXSSChangeListener(null);
      dexssParser.setContentHandler(null);
    }
    return out.toString();
  }

  /**
   * Hands on only what lies inside the body element the HTML parser puts around a fragment, with
   * the elements taken out of the XHTML namespace.
   */
  private static class BodyContent extends XMLFilterImpl {
    /**
     * Zero outside the body, one inside the body element itself, one more per open element below
     * it. For <body><p>x</p></body>: p starts at depth 2, ends at depth 2 and is written; the body
     * end at depth 1 is not written.
     */
    private int bodyDepth;

    /**
     * Mappings are dropped so that the writer declares no namespace.
     */
    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      if (bodyDepth > 0) {
        bodyDepth++;
        // An empty URI with the local name as qName writes the element with no namespace.
        super.startElement("", localName, localName, atts);
      } else if ("body".equalsIgnoreCase(localName)) {
        bodyDepth = 1;
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (bodyDepth > 1) {
        super.endElement("", localName, localName);
      }
      if (bodyDepth > 0) {
        bodyDepth--;
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      if (bodyDepth > 0) {
        super.characters(ch, start, length);
      }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
      if (bodyDepth > 0) {
        super.ignorableWhitespace(ch, start, length);
      }
    }
  }
}
