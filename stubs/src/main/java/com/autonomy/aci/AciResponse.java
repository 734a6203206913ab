/*
 * Stand-in for com.autonomy.aci.AciResponse of the search-server (ACI) client library, which
 * no public registry serves: one element of the XML answer to an ACI action, with the ways the
 * callers walk it (first occurrence of a tag, children, siblings, tag values). Tag names are
 * compared without case and with their prefix (autn:hit).
 */
package com.autonomy.aci;

import com.autonomy.aci.exceptions.AciException;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class AciResponse {

    private final Element element;

    AciResponse(Element element) {
        this.element = element;
    }

    /** Parses the XML text of an answer; its root element is returned. */
    static AciResponse parse(String xml) throws AciException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            f.setExpandEntityReferences(false);
            Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            return new AciResponse(doc.getDocumentElement());
        } catch (Exception e) {
            throw new AciException("Unreadable ACI response: " + e.getMessage(), e);
        }
    }

    public String getName() {
        return element.getTagName();
    }

    /** The text of this element. */
    public String getValue() {
        return element.getTextContent();
    }

    /** True when the answer's response element says SUCCESS. */
    public boolean checkForSuccess() {
        Element root = element.getOwnerDocument().getDocumentElement();
        Element response = findIn(root, "response", false);
        return response != null && "SUCCESS".equalsIgnoreCase(response.getTextContent().trim());
    }

    /** The first child element, or null. */
    public AciResponse child() {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return new AciResponse((Element) n);
            }
        }
        return null;
    }

    /** The next sibling element, or null. */
    public AciResponse next() {
        for (Node n = element.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return new AciResponse((Element) n);
            }
        }
        return null;
    }

    /** The next sibling element with the given tag, or null. */
    public AciResponse next(String tag) {
        for (Node n = element.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equalsIgnoreCase(tag)) {
                return new AciResponse((Element) n);
            }
        }
        return null;
    }

    /**
     * The first element with the given tag from this one on in document order: this element,
     * its descendants, then the elements that follow it.
     */
    public AciResponse findFirstOccurrence(String tag) {
        for (Node n = element; n != null; n = n.getNextSibling() != null ? n.getNextSibling() : nextAfterParent(n)) {
            if (n instanceof Element) {
                Element found = findIn((Element) n, tag, true);
                if (found != null) {
                    return new AciResponse(found);
                }
            }
        }
        return null;
    }

    /** The first element with the given tag inside this one (not this one itself). */
    public AciResponse findFirstEnclosedOccurrence(String tag) {
        Element found = findIn(element, tag, false);
        return (found == null) ? null : new AciResponse(found);
    }

    /** The text of the first element with the given tag inside this one, or null. */
    public String getTagValue(String tag) {
        Element found = element.getTagName().equalsIgnoreCase(tag) ? element : findIn(element, tag, false);
        return (found == null) ? null : found.getTextContent();
    }

    /** The text of the first element with the given tag inside this one, or the default. */
    public String getTagValue(String tag, String defaultValue) {
        String value = getTagValue(tag);
        return (value == null) ? defaultValue : value;
    }

    /** The XML of this element. */
    public String toString() {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(element), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            return element.getTextContent();
        }
    }

    private static Node nextAfterParent(Node n) {
        for (Node p = n.getParentNode(); p != null && p instanceof Element; p = p.getParentNode()) {
            if (p.getNextSibling() != null) {
                return p.getNextSibling();
            }
        }
        return null;
    }

    /** Depth-first search below e (and e itself when self is true). */
    private static Element findIn(Element e, String tag, boolean self) {
        if (self && e.getTagName().equalsIgnoreCase(tag)) {
            return e;
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element found = findIn((Element) n, tag, true);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
