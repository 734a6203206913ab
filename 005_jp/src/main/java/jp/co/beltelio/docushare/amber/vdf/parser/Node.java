package jp.co.beltelio.docushare.amber.vdf.parser;

public interface Node {

    /** This method is called after the node has been made the current
      node.  It indicates that child nodes can now be added to it. */
    public abstract void jjtOpen();

    /** This method is called after all the child nodes have been
      added. */
    public abstract void jjtClose();

    /**
     * i is the position the child takes among this node's children.
     */
    public abstract void jjtAddChild(Node n, int i);

    public abstract Node jjtGetChild(int i);

    /** Return the number of children this node has. */
    public abstract int jjtGetNumChildren();

    /** Accept the visitor. **/
    public abstract Object jjtAccept(VDFAttributeParserVisitor visitor, Object data);
}
