/*
 * Stand-in for net.sf.saxon.option.jdom.NodeWrapper, the JDOM node wrapper of the paid
 * Saxon-PE edition, which no public registry serves. It hands the work on to Saxon-HE's
 * W3C DOM wrapper (net.sf.saxon.dom.NodeWrapper) over a DOM copy of the JDOM document that
 * DocumentWrapper makes; getRealNode() gives back the JDOM node the DOM node was copied from.
 */
package net.sf.saxon.option.jdom;

import org.w3c.dom.Node;

public class NodeWrapper extends net.sf.saxon.dom.NodeWrapper {

    /** Key of the DOM user data that holds the JDOM node a DOM node was copied from. */
    static final String JDOM_NODE = "net.sf.saxon.option.jdom.node";

    protected NodeWrapper(Node node, net.sf.saxon.dom.NodeWrapper parent, int index) {
        super(node, parent, index);
    }

    /**
     * @return the JDOM node (Element, Attribute, Text, Comment, ProcessingInstruction) wrapped
     */
    @Override
    public Object getRealNode() {
        return jdomNode(node);
    }

    @Override
    public Object getUnderlyingNode() {
        return getRealNode();
    }

    @Override
    protected net.sf.saxon.dom.NodeWrapper makeWrapper(Node node, net.sf.saxon.dom.DocumentWrapper docWrapper,
            net.sf.saxon.dom.NodeWrapper parent, int index) {
        return wrap(node, docWrapper, parent, index);
    }

    static Object jdomNode(Node node) {
        Object jdom = node.getUserData(JDOM_NODE);
        return (jdom != null) ? jdom : node;
    }

    /**
     * Wraps one DOM node of the copy; the document node is the document wrapper itself.
     */
    static net.sf.saxon.dom.NodeWrapper wrap(Node node, net.sf.saxon.dom.DocumentWrapper docWrapper,
            net.sf.saxon.dom.NodeWrapper parent, int index) {
        short kind;
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
            return docWrapper;
        case Node.ELEMENT_NODE:
            kind = net.sf.saxon.type.Type.ELEMENT;
            break;
        case Node.ATTRIBUTE_NODE:
            kind = net.sf.saxon.type.Type.ATTRIBUTE;
            break;
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            kind = net.sf.saxon.type.Type.TEXT;
            break;
        case Node.COMMENT_NODE:
            kind = net.sf.saxon.type.Type.COMMENT;
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            kind = net.sf.saxon.type.Type.PROCESSING_INSTRUCTION;
            break;
        default:
            throw new IllegalArgumentException("Unsupported node type in DOM! " + node.getNodeType() + " instance " + node);
        }
        NodeWrapper wrapper = new NodeWrapper(node, parent, index);
        wrapper.nodeKind = kind;
        wrapper.docWrapper = docWrapper;
        return wrapper;
    }
}
