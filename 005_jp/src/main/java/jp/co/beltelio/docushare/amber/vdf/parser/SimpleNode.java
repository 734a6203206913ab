package jp.co.beltelio.docushare.amber.vdf.parser;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;

/**
 * A node of the parse tree built by VDFAttributeParser. Its kind is one of the constants of
 * VDFAttributeParserTreeConstants (getId); literals, identifiers, strings and integers carry
 * their value (getInfo).
 */
public class SimpleNode implements Node {

    protected Node parent;
    protected Node[] children;
    protected int id;
    protected VDFAttributeParser parser;
    protected Object info;

    public SimpleNode(int i) {
        id = i;
    }

    public SimpleNode(VDFAttributeParser p, int i) {
        this(i);
        parser = p;
    }

    public void jjtOpen() {
    }

    public void jjtClose() {
    }

    public void jjtSetParent(Node n) {
        parent = n;
    }

    public Node jjtGetParent() {
        return parent;
    }

    /**
     * The array grows to exactly i + 1, one copy per growth. The count is the highest index plus
     * one, and skipped slots stay null, which dump passes over.
     */
    public void jjtAddChild(Node n, int i) {
        if (children == null) {
            children = new Node[i + 1];
        } else if (i >= children.length) {
            Node[] c = new Node[i + 1];
            System.arraycopy(children, 0, c, 0, children.length);
            children = c;
        }
        children[i] = n;
    }

    /**
     * Appends n as the last child and makes this node its parent.
     */
    public void addChild(SimpleNode n) {
        jjtAddChild(n, jjtGetNumChildren());
        n.jjtSetParent(this);
    }

    public Node jjtGetChild(int i) {
        // With no children the array is null, so any index fails here.
        return children[i];
    }

    public int jjtGetNumChildren() {
        return (children == null) ? 0 : children.length;
    }

    public Object jjtAccept(VDFAttributeParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    /**
     * Accepts a visitor whose visit may throw the VDF exceptions.
     */
    public Object accept(Visitor visitor, Object data) throws VDFException, DSWebException {
        return visitor.visit(this, data);
    }

    public int getId() {
        return id;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public String toString() {
        // The id must be a valid index into jjtNodeName.
        return VDFAttributeParserTreeConstants.jjtNodeName[id];
    }

    public String toString(String prefix) {
        return prefix + toString();
    }

    /**
     * Prints the tree below this node, one node a line, indented by depth.
     */
    public void dump(String prefix) {
        System.out.println(toString(prefix) + (info != null ? " [" + info + "]" : ""));
        for (int i = 0; i < jjtGetNumChildren(); ++i) {
            SimpleNode n = (SimpleNode) children[i];
            if (n != null) {
                n.dump(prefix + " ");
            }
        }
    }
}
