/*
 * Stand-in for net.sf.saxon.option.jdom.DocumentWrapper, the JDOM document wrapper of the paid
 * Saxon-PE edition, which no public registry serves. It copies the JDOM document into a
 * W3C DOM document and hands the work on to Saxon-HE's DOM wrapper
 * (net.sf.saxon.dom.DocumentWrapper); every DOM node remembers the JDOM node it was copied
 * from, so wrap() takes JDOM nodes and getRealNode() gives JDOM nodes back. The copy is taken
 * when the wrapper is made: later changes to the JDOM document are not seen through it.
 */
package net.sf.saxon.option.jdom;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.saxon.Configuration;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.w3c.dom.Node;

public class DocumentWrapper extends net.sf.saxon.dom.DocumentWrapper {

    private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";
    private static final String JDOM_TO_DOM = "net.sf.saxon.option.jdom.map";

    private final org.jdom.Document jdomDocument;
    private final Map<Object, Node> jdomToDom;

    /**
     * @param doc the JDOM document to wrap
     * @param baseURI its base URI, or null
     * @param config the Saxon configuration
     */
    @SuppressWarnings("unchecked")
    public DocumentWrapper(org.jdom.Document doc, String baseURI, Configuration config) {
        super(toDom(doc), baseURI, config);
        this.jdomDocument = doc;
        this.jdomToDom = (Map<Object, Node>) node.getUserData(JDOM_TO_DOM);
    }

    /**
     * @param node a node of the wrapped JDOM document (the document itself, an Element, an
     *            Attribute or other content)
     * @return its Saxon node
     */
    public net.sf.saxon.dom.NodeWrapper wrap(Object node) {
        if (node == jdomDocument) {
            return this;
        }
        Node domNode = jdomToDom.get(node);
        if (domNode == null) {
            throw new IllegalArgumentException("DocumentWrapper#wrap: supplied node does not belong to the wrapped JDOM document");
        }
        return super.wrap(domNode);
    }

    @Override
    public Object getRealNode() {
        return jdomDocument;
    }

    @Override
    public Object getUnderlyingNode() {
        return jdomDocument;
    }

    @Override
    protected net.sf.saxon.dom.NodeWrapper makeWrapper(Node node, net.sf.saxon.dom.DocumentWrapper docWrapper,
            net.sf.saxon.dom.NodeWrapper parent, int index) {
        return NodeWrapper.wrap(node, docWrapper, parent, index);
    }

    private static org.w3c.dom.Document toDom(org.jdom.Document doc) {
        org.w3c.dom.Document dom;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            dom = factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Map<Object, Node> map = new IdentityHashMap<Object, Node>();
        for (Object content : doc.getContent()) {
            Node child = copy(dom, content, new HashMap<String, String>(), map);
            if (child != null) {
                dom.appendChild(child);
            }
        }
        dom.setUserData(JDOM_TO_DOM, map, null);
        return dom;
    }

    private static Node copy(org.w3c.dom.Document dom, Object content, Map<String, String> inScope, Map<Object, Node> map) {
        Node result;
        if (content instanceof Element) {
            result = copyElement(dom, (Element) content, inScope, map);
        } else if (content instanceof CDATA) {
            result = dom.createCDATASection(((CDATA) content).getText());
        } else if (content instanceof Text) {
            result = dom.createTextNode(((Text) content).getText());
        } else if (content instanceof Comment) {
            result = dom.createComment(((Comment) content).getText());
        } else if (content instanceof ProcessingInstruction) {
            ProcessingInstruction pi = (ProcessingInstruction) content;
            result = dom.createProcessingInstruction(pi.getTarget(), pi.getData());
        } else {
            // DocType and unexpanded entity references have no node in the XPath data model.
            return null;
        }
        remember(result, content, map);
        return result;
    }

    private static Node copyElement(org.w3c.dom.Document dom, Element element, Map<String, String> parentScope,
            Map<Object, Node> map) {
        Map<String, String> inScope = new HashMap<String, String>(parentScope);
        org.w3c.dom.Element result = dom.createElementNS(uri(element.getNamespace()), element.getQualifiedName());

        declare(result, element.getNamespace(), inScope);
        for (Object ns : element.getAdditionalNamespaces()) {
            declare(result, (Namespace) ns, inScope);
        }
        for (Object a : element.getAttributes()) {
            Attribute attribute = (Attribute) a;
            if (!"".equals(attribute.getNamespacePrefix())) {
                declare(result, attribute.getNamespace(), inScope);
            }
            result.setAttributeNS(uri(attribute.getNamespace()), attribute.getQualifiedName(), attribute.getValue());
            remember(result.getAttributeNodeNS(uri(attribute.getNamespace()), attribute.getName()), attribute, map);
        }
        for (Object content : (List<?>) element.getContent()) {
            Node child = copy(dom, content, inScope, map);
            if (child != null) {
                result.appendChild(child);
            }
        }
        return result;
    }

    /** Adds an xmlns declaration where the binding is not yet in scope. */
    private static void declare(org.w3c.dom.Element element, Namespace ns, Map<String, String> inScope) {
        String prefix = ns.getPrefix();
        String uri = ns.getURI();
        if ("xml".equals(prefix)) {
            return;
        }
        String current = inScope.get(prefix);
        if (current == null ? uri.isEmpty() : current.equals(uri)) {
            return;
        }
        inScope.put(prefix, uri);
        element.setAttributeNS(XMLNS_URI, prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix, uri);
    }

    private static String uri(Namespace ns) {
        return ns.getURI().isEmpty() ? null : ns.getURI();
    }

    private static void remember(Node domNode, Object jdomNode, Map<Object, Node> map) {
        domNode.setUserData(NodeWrapper.JDOM_NODE, jdomNode, null);
        map.put(jdomNode, domNode);
    }
}
