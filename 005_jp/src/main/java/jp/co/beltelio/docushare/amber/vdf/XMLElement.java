package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.ProblemTracker;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.object.VDFProxyObject;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;

/**
 * Package-protected abstract base class of all XML element specific
 * VDF nodes.
 */
abstract class XMLElement implements VDFNode, ProblemTracker {

    /** VDFNodes which act as children of this element */
    protected ArrayList<VDFNode> children;

    /**
     * Add a new child node. These are added sequentially and
     * there is no support for reordering.
     */
    public void addChild(VDFNode child) throws VDFParseException {
        // The list is created lazily, so a node with no children carries no list at all; every
        // reader must handle null.
        if (children == null) {
            children = new ArrayList();
        }
        children.add(child);
    }

    /**
     * Get the content as a single String, if possible. Returns null
     * unless the content is a single <DataNode>.
     */
    public String getSingletonChild() {
        // Null covers no children, several children, or a single child that is not a DataNode.
        if (children == null) return null;
        if (children.size() != 1) return null;
        Object child = children.get(0);
        if (child instanceof DataNode) {
            // Resolved with a null context, so only a DataNode that needs no context gives a
            // useful value here.
            return ((DataNode) child).resolve(null);
        }
        return null;
    }

    /**
     * Return an iterator over children
     */
    public Iterator getChildren() {
        // Creates the list as a side effect, so a later hasChildren() is still false but children
        // is no longer null.
        if (children == null) {
            children = new ArrayList();
        }
        return children.iterator();
    }

    /**
     * Return true if this node has any children
     */
    public boolean hasChildren() {
        return (children != null) && !children.isEmpty();
    }

    /**
     * Do print processing of each of the children.
     */
    protected void printChildren(Writer pout, VDFContext context)
            throws VDFException, DSWebException, IOException {
        if (hasChildren()) {
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                VDFNode node = (VDFNode) iter.next();
                node.print(pout, context);
            }
        }
    }

    /**
     * Get the content as a String. This returns a plain concatenated
     * string of contents from VDFProxyObject, String and all other
     * types. It does not perform any XML/HTML escaping.
     */
    protected String resolveChildren(VDFContext context)
            throws VDFException, DSWebException {
        // An element with no children resolves to an empty string, never null.
        if (!hasChildren()) {
            return "";
        }
        // We start with a single string, and promote to StringBuffer only when
        // we need to append two or more strings.
        String resultStr = null;
        StringBuffer resultBuf = null;
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            VDFNode node = (VDFNode) iter.next();
            // Children that resolve to null are skipped and add nothing, not even the text "null".
            Object obj = node.resolve(context);
            if (obj != null) {
                // A second non-null value has arrived: move the pending single string into a
                // buffer so that both are kept.
                if (resultStr != null) {
                    resultBuf = new StringBuffer(resultStr);
                    resultStr = null;
                }
                if (obj instanceof VDFProxyObject) {
                    try {
                        // A proxy failure is rewrapped as an evaluation error with the key
                        // "invalid_argument" and the original cause.
                        resultStr = ((VDFProxyObject) obj).toExternalForm();
                    }
                    catch (DSWebException de) {
                        VDFEvaluateException ve = new VDFEvaluateException(
                                    "invalid_argument", de);
                        throw ve;
                    }
                }
                else if (obj instanceof String) {
                    resultStr = (String) obj;
                }
                else {
                    resultStr = obj.toString();
                }
                // Once a buffer exists, each value goes straight into it and resultStr is cleared
                // again.
                if (resultBuf != null) {
                    resultBuf.append(resultStr);
                    resultStr = null;
                }
            }
        }
        if (resultBuf != null) {
            return resultBuf.toString();
        }
        else {
            // With one non-null child its string is returned as it is; if every child resolved to
            // null the result is "".
            return (resultStr == null) ? "" : resultStr;
        }
    }

    /**
     * Get an attribute value from a set of attributes.
     */
    protected static String getAttribute(Attributes attr, String name) {
        // A negative index means the attribute is absent, which is reported as null rather than an
        // empty string.
        int index = attr.getIndex(name);
        if (index >= 0) {
            return attr.getValue(index);
        }
        else {
            return null;
        }
    }

    /** Source location used for problem tracking */
    private String location;

    public void setLocator(String vdf, String fullname, Locator locator) {
        // Gives for example "main.vdf Foo 12:5" for element Foo at line 12, column 5 of main;
        // fullname is not used.
        location = vdf + ".vdf " + getName() + " " + locator.getLineNumber()
                + ":" + locator.getColumnNumber();
    }

    public String getLocation() {
        return location;
    }

    /**
     * Wraps an unchecked failure together with the element name, then adds this element's location
     * to the trace.
     */
    public VDFException reportProblem(RuntimeException e) {
        VDFException ve = new VDFEvaluateException(e, getName());
        ve.addTrace(getLocation());
        return ve;
    }

    /**
     * Adds this location to an existing exception, so an error passing up through nested elements
     * collects one entry per level.
     */
    public VDFException reportProblem(VDFException ve) {
        ve.addTrace(getLocation());
        return ve;
    }

    /**
     * Append an XML start tag for this node onto a StringBuffer.
     */
    protected void toStringStart(StringBuffer result) {
        result.append("<");
        result.append(getName());
        result.append(">");
    }

    /**
     * Append the contents of this node onto a StringBuffer.
     */
    protected void toStringContent(StringBuffer result) {
        if (hasChildren()) {
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                VDFNode node = (VDFNode) iter.next();
                result.append(node.toString());
            }
        }
    }

    /**
     * Return this node as XML: start tag, contents and end tag.
     */
    public String toString() {
        // Child text is appended without escaping, so the result is meant for inspection, not as
        // valid XML.
        StringBuffer result = new StringBuffer();
        toStringStart(result);
        toStringContent(result);
        result.append("</");
        result.append(getName());
        result.append(">");
        return result.toString();
    }

    /**
     * Get the node name without any decoration.
     */
    public abstract String getName();
}
