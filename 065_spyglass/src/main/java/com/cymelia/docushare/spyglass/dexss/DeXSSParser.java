package com.cymelia.docushare.spyglass.dexss;

import com.cymelia.docushare.spyglass.dexss.filters.AttributeValueRegexpFilter;
import com.cymelia.docushare.spyglass.dexss.filters.DeXSSFilterImpl;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.LexicalHandler;

/**
 * An XMLReader that reads (possibly malformed) HTML and reports it with the scripting removed:
 * script-bearing elements with their content, event handler attributes, script URLs and style
 * expressions. It has a public no-argument constructor so that it can be named as a SAX driver
 * class (JDOM's SAXBuilder); the change listener is handed in as the property
 * {@link #CHANGE_LISTENER_PROPERTY}.
 */
public class DeXSSParser extends Parser {

  /**
   * A property name, not a URL to fetch; setting it to null clears the listener.
   */
  public static final String CHANGE_LISTENER_PROPERTY =
      "http://www.adoc.cymelia.com/2007/dsbu/dexss/dexss-change-listener";

  private static final String LEXICAL_HANDLER_PROPERTY = "http://xml.org/sax/properties/lexical-handler";

  /** Elements dropped with everything inside them. */
  private static final Set<String> REMOVED_ELEMENTS = new HashSet<String>(Arrays.asList(
      "script", "style", "object", "embed", "applet", "iframe", "frame", "frameset",
      "meta", "link", "base", "xml", "bgsound", "layer", "ilayer"));

  /** Attributes holding a URL, which must not name a scripting scheme. */
  private static final String[] URL_ATTRIBUTES = {
      "href", "src", "lowsrc", "dynsrc", "action", "formaction", "background", "codebase",
      "data", "cite", "longdesc", "usemap", "poster" };

  private static final String[] SCRIPT_SCHEMES = { "javascript:", "vbscript:", "livescript:", "data:" };

  private static final String[] STYLE_SCRIPTS = { "expression(", "javascript:", "vbscript:", "behavior:",
      "-moz-binding", "@import" };

  private DeXSSChangeListener xssChangeListener;

  public DeXSSParser() throws SAXNotRecognizedException, SAXNotSupportedException {
    super();
    // TagSoup would otherwise add the DTD's default attributes (shape="rect"...) to the output.
    setFeature(Parser.defaultAttributesFeature, false);
  }

  public void setDeXSSChangeListener(DeXSSChangeListener xssChangeListener) {
    this.xssChangeListener = xssChangeListener;
  }

  @Override
  public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
    if (CHANGE_LISTENER_PROPERTY.equals(name)) {
      // Null is allowed and means no listener; any other type is rejected as the SAX contract
      // asks.
      if (value != null && !(value instanceof DeXSSChangeListener)) {
        throw new SAXNotSupportedException("The value of " + name + " must be a DeXSSChangeListener");
      }
      this.xssChangeListener = (DeXSSChangeListener) value;
    } else {
      super.setProperty(name, value);
    }
  }

  @Override
  public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
    if (CHANGE_LISTENER_PROPERTY.equals(name)) {
      return xssChangeListener;
    }
    return super.getProperty(name);
  }

  /**
   * Parses through the DeXSS filter chain into the content handler set on this reader; comments
   * are kept from the lexical handler, since browsers act on conditional comments.
   */
  @Override
  public void parse(InputSource input) throws IOException, SAXException {
    // The caller's handler is read before the chain replaces it and put back afterwards. Otherwise
    // a second parse would build its chain on top of the first one.
    ContentHandler target = getContentHandler();
    LexicalHandler lexicalHandler = (LexicalHandler) super.getProperty(LEXICAL_HANDLER_PROPERTY);
    super.setContentHandler(createFilterChain(target));
    if (lexicalHandler != null) {
      // Comments stop here: the wrapper hands on every lexical event except comments.
      super.setProperty(LEXICAL_HANDLER_PROPERTY, new CommentRemover(lexicalHandler));
    }
    try {
      super.parse(input);
    } finally {
      super.setContentHandler(target);
      if (lexicalHandler != null) {
        super.setProperty(LEXICAL_HANDLER_PROPERTY, lexicalHandler);
      }
    }
  }

  /**
   * Builds the filters in the order the events pass them and returns the first one.
   */
  private ContentHandler createFilterChain(ContentHandler target) {
    // Two removers, one filter per URL attribute and one for style: 13 + 3 = 16. Change this if a
    // filter is added.
    DeXSSFilterImpl[] filters = new DeXSSFilterImpl[URL_ATTRIBUTES.length + 3];
    int n = 0;
    // The element remover comes first, so attributes of dropped elements are never checked or
    // logged.
    filters[n++] = new ElementRemover(xssChangeListener);
    filters[n++] = new EventHandlerRemover(xssChangeListener);
    for (String attribute : URL_ATTRIBUTES) {
      // Case-insensitive, so "JavaScript:" and "DATA:" match as well.
      AttributeValueRegexpFilter filter = new AttributeValueRegexpFilter(xssChangeListener, attribute,
          Pattern.CASE_INSENSITIVE);
      for (String scheme : SCRIPT_SCHEMES) {
        // Schemes are anchored to the start of the value, while the style patterns below match
        // anywhere in it.
        filter.add("^" + spaced(scheme));
      }
      filters[n++] = filter;
    }
    AttributeValueRegexpFilter style = new AttributeValueRegexpFilter(xssChangeListener, "style",
        Pattern.CASE_INSENSITIVE);
    for (String script : STYLE_SCRIPTS) {
      style.add(spaced(script));
    }
    filters[n++] = style;
    for (int i = 0; i < n - 1; i++) {
      filters[i].setContentHandler(filters[i + 1]);
    }
    // The last filter hands its events to the caller's handler.
    filters[n - 1].setContentHandler(target);
    return filters[0];
  }

  /**
   * A pattern matching the text literally, with any white space or control characters allowed
   * before and between its characters ("java\tscript:" is still a script URL to a browser).
   */
  private static String spaced(String text) {
    // spaced("ab") gives [\s\p{Cntrl}]*\Qa\E[\s\p{Cntrl}]*\Qb\E[\s\p{Cntrl}]*. Quoting keeps "("
    // and ":" literal.
    StringBuilder sb = new StringBuilder("[\\s\\p{Cntrl}]*");
    for (char c : text.toCharArray()) {
      sb.append(Pattern.quote(String.valueOf(c))).append("[\\s\\p{Cntrl}]*");
    }
    return sb.toString();
  }

  /**
   * Drops the elements of {@link #REMOVED_ELEMENTS} and all that they hold.
   */
  private static class ElementRemover extends DeXSSFilterImpl {
    /**
     * Counts every element nested in a dropped one, whatever its name, so only the dropped
     * element's own end tag resumes output. For <object><embed></embed></object> the depth goes 1,
     * 2, 1, 0.
     */
    private int removedDepth;

    ElementRemover(DeXSSChangeListener xssChangeListener) {
      super(xssChangeListener);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      if (removedDepth > 0) {
        removedDepth++;
      } else if (REMOVED_ELEMENTS.contains(localName.toLowerCase())) {
        logXSSChange("Removing element", localName);
        removedDepth = 1;
      } else {
        super.startElement(uri, localName, qName, atts);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (removedDepth > 0) {
        removedDepth--;
      } else {
        super.endElement(uri, localName, qName);
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      if (removedDepth == 0) {
        super.characters(ch, start, length);
      }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
      if (removedDepth == 0) {
        super.ignorableWhitespace(ch, start, length);
      }
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
      // Processing instructions are never handed on, wherever they occur.
      logXSSChange("Removing processing instruction", target);
    }
  }

  /**
   * Drops the event handler attributes (onclick, onload...).
   */
  private static class EventHandlerRemover extends DeXSSFilterImpl {
    EventHandlerRemover(DeXSSChangeListener xssChangeListener) {
      super(xssChangeListener);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      // Walks backwards, so removing index i does not shift the attributes still to be checked.
      for (int i = atts.getLength() - 1; i >= 0; i--) {
        String name = atts.getLocalName(i);
        // Falls back to the qName when the parser gives no local name.
        if (name == null || name.isEmpty()) {
          name = atts.getQName(i);
        }
        // Every attribute whose name begins with "on", in any case, is removed.
        if (name.toLowerCase().startsWith("on")) {
          atts = Utils.removeAttribute(atts, i);
          logXSSChange("Removing attribute", localName, name);
        }
      }
      super.startElement(uri, localName, qName, atts);
    }
  }

  /**
   * Hands on the lexical events but the comments.
   */
  private class CommentRemover implements LexicalHandler {
    private final LexicalHandler handler;

    CommentRemover(LexicalHandler handler) {
      this.handler = handler;
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
      handler.startDTD(name, publicId, systemId);
    }

    public void endDTD() throws SAXException {
      handler.endDTD();
    }

    public void startEntity(String name) throws SAXException {
      handler.startEntity(name);
    }

    public void endEntity(String name) throws SAXException {
      handler.endEntity(name);
    }

    public void startCDATA() throws SAXException {
      handler.startCDATA();
    }

    public void endCDATA() throws SAXException {
      handler.endCDATA();
    }

    /**
     * Reads the parser's current listener when the event arrives, which is why this class is not
     * static. Nothing is handed on.
     */
    public void comment(char[] ch, int start, int length) throws SAXException {
      if (xssChangeListener != null) {
        xssChangeListener.logXSSChange("Removing comment");
      }
    }
  }
}
